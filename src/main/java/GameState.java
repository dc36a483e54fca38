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
    public Rect panelRect = new Rect();
    public int score;
    public long time;
    public boolean gameOver;
    public int round;
    public int stage;
    public int wave;
    public int lives;
    public int difficulty;
    public SaveData player = new SaveData();
    public int kills;
    public int hits;
    public SaveData boss = new SaveData();
    public long startTime;
    public long endTime;
    public int energy;
    public int ammo;
    public int levelIndex;
    public long elapsed;
    public Vector enemies = new Vector();
    public Vector bullets = new Vector();

    public SaveData[] rockets = new SaveData[1];
    public SaveData[] shields = new SaveData[1];
    public SaveData[] fireBalls = new SaveData[4];
    public SaveData[] powerUps = new SaveData[10];
    public SaveData[] extraLives = new SaveData[3];
    public int combo;

    public SaveData playerBullet = new SaveData();
    public int multiplier;
    public Vector explosions = new Vector();
    public int bonusCount;
    public Vector pickups = new Vector();
    public Vector messages = new Vector();
    public long lastHit;
    public int checksum;

    public GameState() {
        for (int i = 0; i < this.rockets.length; i++) {
            SaveData entry = new SaveData();
            entry.lives = i;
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

    public void reset() {
        this.gameOver = false;
        this.startTime = 0L;
        this.endTime = 0L;
        this.energy = 50;
        this.ammo = 2;

        this.player.bonus = 50;
        this.player.multiplier = 60;
        this.player.timer = 0;
        this.player.health = 0;
        this.player.ammo = GameConfig.enemyScores[this.player.lives];
        this.player.combo = this.player.ammo;
        this.player.ticks = 0;
        this.player.row = 0;
        this.player.column = 1;
        this.player.endTime = Long.MIN_VALUE;
        this.player.lastTime = Long.MIN_VALUE;
        this.player.startTime = Long.MIN_VALUE;

        this.playerBullet.combo = -1;
        this.playerBullet.endTime = Long.MIN_VALUE;
        this.playerBullet.lastTime = Long.MIN_VALUE;
        this.playerBullet.startTime = Long.MIN_VALUE;

        this.kills = 0;
        this.hits = 0;

        this.levelIndex = -1;
        this.elapsed = 0L;

        this.boss.multiplier = Integer.MAX_VALUE;

        this.enemies.removeAllElements();
        this.bullets.removeAllElements();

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

        this.combo = 0;

        this.multiplier = 0;

        this.explosions.removeAllElements();

        this.bonusCount = 0;
        this.pickups.removeAllElements();
        this.messages.removeAllElements();
        this.lastHit = -9223372036854775808L;

        this.checksum = 0;
    }

    public void initialize() {
        int height = GameConstants.smallBoldFont.getHeight();
        this.panelRect.setPositionAndSize(0, height + 2, 404, 80 - 2 * (height + 2));

        this.score = 0;
        this.time = 0L;
        this.round = 0;
        this.stage = 0;
        this.wave = 0;
        this.lives = 3;
        this.difficulty = 0;

        this.player.lives = 0;
        this.player.level = 0;
        this.player.stage = 0;
        this.player.direction = 5;
        this.player.startTime = -9223372036854775808L;

        reset();
    }

    public void load(byte[] data) {
        try {
            ByteArrayInputStream byteIn = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(byteIn);

            this.panelRect.readFrom(in);

            this.score = in.readInt();
            this.time = in.readLong();
            this.gameOver = in.readBoolean();
            this.round = in.readInt();
            this.stage = in.readInt();
            this.wave = in.readInt();
            this.lives = in.readInt();
            this.difficulty = in.readInt();

            this.startTime = in.readLong();
            this.endTime = in.readLong();

            this.energy = in.readInt();
            this.ammo = in.readInt();

            this.player.readFrom(in);
            this.player.timer = 0;
            this.player.health = 0;

            this.kills = in.readInt();
            this.hits = in.readInt();

            this.boss.readFrom(in);

            this.levelIndex = in.readInt();
            this.elapsed = in.readLong();

            readList(in, this.enemies);
            readList(in, this.bullets);

            readArray(in, this.rockets);
            readArray(in, this.shields);
            readArray(in, this.fireBalls);
            readArray(in, this.powerUps);
            readArray(in, this.extraLives);

            this.combo = in.readInt();

            this.playerBullet.readFrom(in);
            this.multiplier = in.readInt();

            readList(in, this.explosions);

            this.bonusCount = in.readInt();

            readList(in, this.pickups);
            readList(in, this.messages);

            this.lastHit = in.readLong();

            this.checksum = in.readInt();
        } catch (IOException e) {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }

    public byte[] toBytes() {
        byte[] result = null;
        try {
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream(1000);
            DataOutputStream out = new DataOutputStream(byteOut);

            this.panelRect.writeTo(out);

            out.writeInt(this.score);
            out.writeLong(this.time);
            out.writeBoolean(this.gameOver);
            out.writeInt(this.round);
            out.writeInt(this.stage);
            out.writeInt(this.wave);
            out.writeInt(this.lives);
            out.writeInt(this.difficulty);

            out.writeLong(this.startTime);
            out.writeLong(this.endTime);

            out.writeInt(this.energy);
            out.writeInt(this.ammo);

            this.player.writeTo(out);

            out.writeInt(this.kills);
            out.writeInt(this.hits);

            this.boss.writeTo(out);

            out.writeInt(this.levelIndex);
            out.writeLong(this.elapsed);

            writeList(out, this.enemies);
            writeList(out, this.bullets);

            writeArray(out, this.rockets);
            writeArray(out, this.shields);
            writeArray(out, this.fireBalls);
            writeArray(out, this.powerUps);
            writeArray(out, this.extraLives);

            out.writeInt(this.combo);

            this.playerBullet.writeTo(out);
            out.writeInt(this.multiplier);

            writeList(out, this.explosions);

            out.writeInt(this.bonusCount);

            writeList(out, this.pickups);
            writeList(out, this.messages);

            out.writeLong(this.lastHit);

            out.writeInt(this.checksum);

            result = byteOut.toByteArray();
        } catch (IOException e) {
            Util.log(e.toString());
            e.printStackTrace();
        }
        return result;
    }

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

    public void readList(DataInputStream in, Vector list) throws IOException {
        list.removeAllElements();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            SaveData entry = new SaveData();
            entry.readFrom(in);
            list.addElement(entry);
        }
    }

    public void writeList(DataOutputStream out, Vector list) throws IOException {
        out.writeInt(list.size());
        for (int i = 0; i < list.size(); i++)
            ((SaveData) list.elementAt(i)).writeTo(out);
    }
}
