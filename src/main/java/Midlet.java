/*
 * MIDlet entry point: the constructor stores the single instance and its Display in static fields
 * for other code to reach, startApp shows the GameCanvas singleton, logging any exception instead
 * of aborting, and destroyApp raises a static flag.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Midlet extends MIDlet implements GameConstants {
    public static int tickCount = 0;
    public static boolean destroyed = false;

    private static Midlet instance = null;
    public static Display display = null;

    public Midlet() {
        Util.log("akim.Midlet()");
        instance = this;
        display = Display.getDisplay(this);
    }

    public static Midlet getInstance() {
        return instance;
    }

    public static Display getDisplay() {
        return display;
    }

    protected void startApp() throws MIDletStateChangeException {
        Util.log("startApp()");
        try {
            Util.log("_dispaly=" + display);
            // The platform calls startApp again on resume after a pause, so the canvas is made
            // current on every call.
            display.setCurrent(GameCanvas.getInstance());
        } catch (Exception e) {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }

    protected void pauseApp() {
        Util.log("pauseApp()");
        notifyPaused();
    }

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        Util.log("destroyApp(" + unconditional + ")");
        // The flag is set before notifyDestroyed, so it already reads true once the platform
        // treats the MIDlet as destroyed.
        destroyed = true;
        notifyDestroyed();
    }
}
