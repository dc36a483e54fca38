/*
 * Holds one snapshot of game state in public fields, which copyTo duplicates into another instance
 * and writeTo and readFrom move through a binary stream. The stream layout is sixteen ints
 * followed by three longs, 16×4 + 3×8 = 88 bytes, so writeTo and readFrom must list fields in the
 * same order or every later value shifts.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SaveData {

    /**
     * Starts at Integer.MIN_VALUE, so a new, unloaded instance can be told apart from one that has
     * been read or assigned.
     */
    public        int       sequence = Integer.MIN_VALUE;

    public int lives; // LIVES
    public int level; // LEVEL
    public int stage; // SUBLEVEL
    public int speed; // SPEED
    public int score; // Score

    public int bonus;      // BONUS
    public int multiplier; // MULTIPLIER

    public int timer;      // Timer Count
    public int health;     // Ship Health
    public int combo;      // Hit Combo
    public int ammo;

    public int ticks;      // Update Ticks for Timer
    public int row;        // Player Row
    public int column;     // Player Col
    public int direction;

    /**
     * The three times default to Long.MIN_VALUE as a not-yet-set marker, and they are copied and
     * serialized like any other field.
     */
    public long startTime = Long.MIN_VALUE;
    public long endTime   = Long.MIN_VALUE;
    public long lastTime  = Long.MIN_VALUE;

    public SaveData() {
        speed = 0;      // Speed
        score = 0;      // Score
    }

    /**
     * Overwrites every field of the target, including the marker values, so afterwards the target
     * equals this instance; a null target throws NullPointerException.
     */
    public void copyTo(SaveData data) {
        data.sequence   = this.sequence;
        data.lives      = this.lives;
        data.level      = this.level;
        data.stage      = this.stage;
        data.speed      = this.speed;
        data.score      = this.score;
        data.bonus      = this.bonus;
        data.multiplier = this.multiplier;
        data.timer      = this.timer;
        data.health     = this.health;
        data.combo      = this.combo;
        data.ammo       = this.ammo;
        data.ticks      = this.ticks;
        data.row        = this.row;
        data.column     = this.column;
        data.direction  = this.direction;
        data.startTime  = this.startTime;
        data.endTime    = this.endTime;
        data.lastTime   = this.lastTime;
    }

    /**
     * Reads the 88-byte layout; a stream that ends early throws EOFException after the fields
     * before that point have already been overwritten.
     */
    public void readFrom(DataInputStream data) throws IOException {
        this.sequence   = data.readInt();
        this.lives      = data.readInt();
        this.level      = data.readInt();
        this.stage      = data.readInt();
        this.speed      = data.readInt();
        this.score      = data.readInt();
        this.bonus      = data.readInt();
        this.multiplier = data.readInt();
        this.timer      = data.readInt();
        this.health     = data.readInt();
        this.combo      = data.readInt();
        this.ammo       = data.readInt();
        this.ticks      = data.readInt();
        this.row        = data.readInt();
        this.column     = data.readInt();
        this.direction  = data.readInt();
        // The stream holds startTime, lastTime, endTime, which is not declaration order; writeTo
        // writes them in this same order.
        this.startTime  = data.readLong();
        this.lastTime   = data.readLong();
        this.endTime    = data.readLong();
    }

    public void writeTo(DataOutputStream data) throws IOException {
        data.writeInt(this.sequence);
        data.writeInt(this.lives);
        data.writeInt(this.level);
        data.writeInt(this.stage);
        data.writeInt(this.speed);
        data.writeInt(this.score);
        data.writeInt(this.bonus);
        data.writeInt(this.multiplier);
        data.writeInt(this.timer);
        data.writeInt(this.health);
        data.writeInt(this.combo);
        data.writeInt(this.ammo);
        data.writeInt(this.ticks);
        data.writeInt(this.row);
        data.writeInt(this.column);
        data.writeInt(this.direction);
        // Must match readFrom, with lastTime written before endTime.
        data.writeLong(this.startTime);
        data.writeLong(this.lastTime);
        data.writeLong(this.endTime);
    }
}
