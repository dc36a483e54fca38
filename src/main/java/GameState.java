/*
 * Holds the whole mutable state of a game session and turns it into a byte array and back. The
 * constructor fills the fixed-size slot arrays; initialize sets per-game values such as lives and
 * score and then calls reset, which clears the per-round values, timers, shot lists and enemy
 * lists. toBytes and load walk the fields in the same fixed order, writing each Vector as a count
 * followed by its entries and each slot array as its length followed by its entries, so any field
 * added to one must be added to the other at the same point.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class GameState
        implements GameConfig {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_OVER = 3;
    public static final int SPRITE_ROCKET = 11;
    public static final int SPRITE_EXPLOSION = 12;
    public static final int SPRITE_SHIP = 13;
    public static final int SPRITE_COUNT = 14;
    public static final int MAX_HEALTH = 100;
    public static final int MAX_ENERGY = 200;
    public static final int ITEM_A = 1;
    public static final int ITEM_B = 1;
    public static final int ITEM_D = 4;
    public static final int ITEM_COUNT = 10;
    public static final int ITEM_C = 3;
    /**
     * Play area below a title strip; its position and size are computed in initialize from the
     * small bold font height.
     */
    public Rect panelRect = new Rect();
    public int phase;
    public long time;
    public boolean paused;
    public int round;
    public int difficulty;
    public int level;
    public int lives;
    public int score;
    public SaveData player = new SaveData();
    public int rocketCount;
    public int megaFireCount;
    public SaveData bonus = new SaveData();
    public long scrollPosition;
    public long endTime;
    public int scrollSpeed;
    public int scrollStep;
    public int shieldIndex;
    public long shieldStart;
    public Vector shots = new Vector();
    public Vector enemyShots = new Vector();

    /**
     * Fixed-size slot pools; every entry is created once in the constructor and afterwards only
     * overwritten in place, never replaced.
     */
    public SaveData[] rockets = new SaveData[1];
    public SaveData[] shields = new SaveData[1];
    public SaveData[] fireBalls = new SaveData[4];
    public SaveData[] powerUps = new SaveData[10];
    public SaveData[] extraLives = new SaveData[3];
    public int bossWaves;

    public SaveData superBoss = new SaveData();
    public int groundWaves;
    public Vector groundEnemies = new Vector();
    public int flyWaves;
    public Vector flyEnemies = new Vector();
    public Vector effects = new Vector();
    public long lastHit;
    public int levelPhase;

    /**
     * Entries must exist before load runs, because readArray fills items[i] in place and never
     * allocates.
     */
    public GameState() {
        for (int i = 0; i < this.rockets.length; i++) {
            SaveData entry = new SaveData();
            // Each slot's lives field holds its own index within its array.
            entry.lives = i;
            // Integer.MAX_VALUE here matches what reset writes back to every slot.
            entry.multiplier = Integer.MAX_VALUE;
            this.rockets[i] = entry;
        }
        for (int i = 0; i < this.shields.length; i++) {
            SaveData entry = new SaveData();
            entry.lives = i;
            entry.multiplier = Integer.MAX_VALUE;
            this.shields[i] = entry;
        }
        for (int i = 0; i < this.fireBalls.length; i++) {
            SaveData entry = new SaveData();
            entry.lives = i;
            entry.multiplier = Integer.MAX_VALUE;
            this.fireBalls[i] = entry;
        }
        for (int i = 0; i < this.powerUps.length; i++) {
            SaveData entry = new SaveData();
            entry.lives = i;
            entry.multiplier = Integer.MAX_VALUE;
            this.powerUps[i] = entry;
        }
        for (int i = 0; i < this.extraLives.length; i++) {
            SaveData entry = new SaveData();
            entry.lives = i;
            entry.multiplier = Integer.MAX_VALUE;
            this.extraLives[i] = entry;
        }

        initialize();
    }

    /**
     * Restores per-round values only: phase, time, round, difficulty, level, lives, score and the
     * player's lives, level, stage and direction are left as they are.
     */
    public void reset() {
        this.paused = false;
        this.scrollPosition = 0L;
        this.endTime = 0L;
        this.scrollSpeed = 50;
        this.scrollStep = 2;

        this.player.bonus = 50;
        this.player.multiplier = 60;
        this.player.timer = 0;
        this.player.health = 0;
        // Ammo comes from the enemyScores table indexed by player.lives, so player.lives must be a
        // valid index there; initialize sets it to 0 before calling here.
        this.player.ammo = GameConfig.enemyScores[this.player.lives];
        this.player.combo = this.player.ammo;
        this.player.ticks = 0;
        this.player.row = 0;
        this.player.column = 1;
        // Long.MIN_VALUE lies below any real clock reading.
        this.player.endTime = Long.MIN_VALUE;
        this.player.lastTime = Long.MIN_VALUE;
        this.player.startTime = Long.MIN_VALUE;

        this.superBoss.combo = -1;
        this.superBoss.endTime = Long.MIN_VALUE;
        this.superBoss.lastTime = Long.MIN_VALUE;
        this.superBoss.startTime = Long.MIN_VALUE;

        this.rocketCount = 0;
        this.megaFireCount = 0;

        // -1 lies outside every array index.
        this.shieldIndex = -1;
        this.shieldStart = 0L;

        this.bonus.multiplier = Integer.MAX_VALUE;

        // The same Vector objects are emptied and reused, so any other holder of these references
        // sees the cleared lists.
        this.shots.removeAllElements();
        this.enemyShots.removeAllElements();

        // Slots keep their lives index but go back to stage 0 and multiplier Integer.MAX_VALUE,
        // the same state the constructor leaves them in.
        for (int i = 0; i < this.rockets.length; i++) {
            this.rockets[i].stage = 0;
            this.rockets[i].multiplier = Integer.MAX_VALUE;
        }
        for (int i = 0; i < this.shields.length; i++) {
            this.shields[i].stage = 0;
            this.shields[i].multiplier = Integer.MAX_VALUE;
        }
        for (int i = 0; i < this.fireBalls.length; i++) {
            this.fireBalls[i].stage = 0;
            this.fireBalls[i].multiplier = Integer.MAX_VALUE;
        }
        for (int i = 0; i < this.powerUps.length; i++) {
            this.powerUps[i].stage = 0;
            this.powerUps[i].multiplier = Integer.MAX_VALUE;
        }
        for (int i = 0; i < this.extraLives.length; i++) {
            this.extraLives[i].stage = 0;
            this.extraLives[i].multiplier = Integer.MAX_VALUE;
        }

        this.bossWaves = 0;

        this.groundWaves = 0;

        this.groundEnemies.removeAllElements();

        this.flyWaves = 0;
        this.flyEnemies.removeAllElements();
        this.effects.removeAllElements();
        this.lastHit = Long.MIN_VALUE;

        this.levelPhase = 0;
    }

    public void initialize() {
        int height = GameConstants.smallBoldFont.getHeight();
        // Example: with a font height of 12 the panel starts at y 14 and is 80 - 28 = 52 pixels
        // high; the width is fixed at 404.
        this.panelRect.setPositionAndSize(0, height + 2, 404, 80 - 2 * (height + 2));

        this.phase = 0;
        this.time = 0L;
        this.round = 0;
        this.difficulty = 0;
        this.level = 0;
        this.lives = 3;
        this.score = 0;

        this.player.lives = 0;
        this.player.level = 0;
        this.player.stage = 0;
        this.player.direction = 5;
        this.player.startTime = Long.MIN_VALUE;

        // Must come last: reset reads player.lives, which is set just above.
        reset();
    }

    /**
     * Reads fields in exactly the order toBytes writes them. On an IOException, such as an
     * EOFException from short data, it logs and returns, so fields read so far keep their new
     * values and the rest keep their old ones.
     */
    public void load(byte[] data) {
        try {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteIn);

            this.panelRect.readFrom(in);

            this.phase = in.readInt();
            this.time = in.readLong();
            this.paused = in.readBoolean();
            this.round = in.readInt();
            this.difficulty = in.readInt();
            this.level = in.readInt();
            this.lives = in.readInt();
            this.score = in.readInt();

            this.scrollPosition = in.readLong();
            this.endTime = in.readLong();

            this.scrollSpeed = in.readInt();
            this.scrollStep = in.readInt();

            this.player.readFrom(in);
            // timer and health are zeroed right after reading, so their saved values are never
            // restored.
            this.player.timer = 0;
            this.player.health = 0;

            this.rocketCount = in.readInt();
            this.megaFireCount = in.readInt();

            this.bonus.readFrom(in);

            this.shieldIndex = in.readInt();
            this.shieldStart = in.readLong();

            readList(in, this.shots);
            readList(in, this.enemyShots);

            readArray(in, this.rockets);
            readArray(in, this.shields);
            readArray(in, this.fireBalls);
            readArray(in, this.powerUps);
            readArray(in, this.extraLives);

            this.bossWaves = in.readInt();

            this.superBoss.readFrom(in);
            this.groundWaves = in.readInt();

            readList(in, this.groundEnemies);

            this.flyWaves = in.readInt();

            readList(in, this.flyEnemies);
            readList(in, this.effects);

            this.lastHit = in.readLong();

            this.levelPhase = in.readInt();
        } catch (IOException e) {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns null if an IOException is caught, otherwise a new array; the 1000-byte capacity is
     * only a starting size and the buffer grows as needed.
     */
    public byte[] toBytes() {
        byte[] result = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream(1000);
            DataOutputStream out = new DataOutputStream(byteOut);

            this.panelRect.writeTo(out);

            out.writeInt(this.phase);
            out.writeLong(this.time);
            out.writeBoolean(this.paused);
            out.writeInt(this.round);
            out.writeInt(this.difficulty);
            out.writeInt(this.level);
            out.writeInt(this.lives);
            out.writeInt(this.score);

            out.writeLong(this.scrollPosition);
            out.writeLong(this.endTime);

            out.writeInt(this.scrollSpeed);
            out.writeInt(this.scrollStep);

            this.player.writeTo(out);

            out.writeInt(this.rocketCount);
            out.writeInt(this.megaFireCount);

            this.bonus.writeTo(out);

            out.writeInt(this.shieldIndex);
            out.writeLong(this.shieldStart);

            writeList(out, this.shots);
            writeList(out, this.enemyShots);

            writeArray(out, this.rockets);
            writeArray(out, this.shields);
            writeArray(out, this.fireBalls);
            writeArray(out, this.powerUps);
            writeArray(out, this.extraLives);

            out.writeInt(this.bossWaves);

            this.superBoss.writeTo(out);
            out.writeInt(this.groundWaves);

            writeList(out, this.groundEnemies);

            out.writeInt(this.flyWaves);

            writeList(out, this.flyEnemies);
            writeList(out, this.effects);

            out.writeLong(this.lastHit);

            out.writeInt(this.levelPhase);

            // Only reached when every write succeeded.
            result = byteOut.toByteArray();
        } catch (IOException e) {
            Util.log(e.toString());
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Overwrites existing entries in place, so the stored count must not exceed items.length;
     * writeArray always stores items.length, so data written by toBytes for arrays of the same
     * sizes meets this.
     */
    public void readArray(DataInputStream in, SaveData[] items)
            throws IOException {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            items[i].readFrom(in);
        }
    }

    public void writeArray(DataOutputStream out, SaveData[] items)
            throws IOException {
        out.writeInt(items.length);
        for (int i = 0; i < items.length; i++) {
            items[i].writeTo(out);
        }
    }

    /**
     * Replaces the list's contents with freshly built entries; a count of zero leaves it empty.
     */
    public void readList(DataInputStream in, Vector list) throws IOException {
        list.removeAllElements();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            SaveData entry = new SaveData();
            entry.readFrom(in);
            list.addElement(entry);
        }
    }

    /**
     * Every element must be a SaveData, or the cast throws ClassCastException.
     */
    public void writeList(DataOutputStream out, Vector list) throws IOException {
        out.writeInt(list.size());
        for (int i = 0; i < list.size(); i++)
            ((SaveData) list.elementAt(i)).writeTo(out);
    }
}
