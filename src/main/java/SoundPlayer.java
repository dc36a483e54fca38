/*
 * Wraps one media player per sound, created from a file under sounds/ and prefetched once. Static
 * state is shared by all instances: a global sound switch and the player last started. play stops
 * that last player before starting its own, so starting one sound stops the previous one.
 */
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;

public class SoundPlayer {
    private static boolean soundEnabled = true;
    /**
     * Player last started by play; stopCurrent clears it even if stop throws.
     */
    private static Player currentPlayer = null;
    private Player p = null;

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void toggleSound() {
        soundEnabled = !soundEnabled;
    }

    public static void setSoundEnabled(boolean enabled) {
        soundEnabled = enabled;
    }

    public static void stopCurrent() {
        if (currentPlayer != null) {
            try {
                currentPlayer.stop();
            } catch (Exception e) {
                // ignore
            }
            currentPlayer = null;
        }
    }

    public SoundPlayer() {
    }

    public SoundPlayer(String filename) {
        try {
            // Any failure here leaves p null, which makes play and release do nothing.
            p = Manager.createPlayer("sounds/" + filename);
            p.setLoopCount(1);
            p.prefetch();
            System.gc();
        } catch (Exception e) {
            // Sound not available or not supported
        }
    }

    public void release() {
        if (p != null) {
            p.close();
        }
        p = null;
    }

    public void play() {
        stopCurrent();
        if (p != null && soundEnabled) {
            try {
                p.prefetch();
                p.start();
                currentPlayer = p;
            } catch (Exception e) {
                // Sound playback failed
            }
        }
    }
}
