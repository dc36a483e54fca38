/*
 * Static helpers shared across the game. They cover resource checks, and image loading that also
 * advances the loading counter on GameCanvas. They also handle clipping, aligned text with a
 * one-pixel black shadow at fixed screen placements, key-code mapping, record store lookup and
 * deletion, and bounded random numbers. log discards its argument, so the logging calls only build
 * strings.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Util implements GameConstants {
    /**
     * Seeded from the clock so each run gives a different sequence.
     */
    private static Random random = new Random(System.currentTimeMillis());

    // Logging is disabled.
    public static void log(String s) {
    }

    /**
     * Opens the resource stream only to test that it exists, then closes it at once; any exception
     * counts as missing.
     */
    public static boolean resourceExists(Class clz, String resourceName) {
        boolean exists = false;
        try {
            InputStream in = clz.getResourceAsStream(resourceName);
            exists = (null != in);
            if (exists) {
                in.close();
            }
        } catch (Exception e) {
        }
        return exists;
    }

    /**
     * Returns null if the image cannot be read. Each successful load adds one to
     * GameCanvas.loadProgress and repaints, which advances the loading percentage, then sleeps 1
     * ms so the paint can run.
     */
    public static Image loadImage(String name) {
        Image img = null;
        try{
            System.gc();
            long free = Runtime.getRuntime().freeMemory();
            Util.log("loading image: " + name +
                    " " + Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory());


            img = Image.createImage(name);
            System.gc();

            ++GameCanvas.getInstance().loadProgress;
            try {
                GameCanvas.getInstance().repaint();
                Thread.sleep(1);
            } catch (Exception e) {
            }

            Util.log("loaded image: " + name +
                " " + Runtime.getRuntime().freeMemory() + "/" + Runtime.getRuntime().totalMemory() +
                " used=" + (free - Runtime.getRuntime().freeMemory()));

            Util.log("");
        }catch (IOException e){
            Util.log(e.toString());
            e.printStackTrace();
        }
        return img;
    }

    public static void clipScreen(Graphics g) {
        g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public static void setClipBounds(Graphics g, Rect clip) {
        g.setClip(clip.left, clip.top, clip.width(), clip.height());
    }

    // Bit 0 centers the size on the position, bit 1 moves it fully before the position.
    public static int alignOffset(int align, int size) {
        int offset;
        if ((align & 1) != 0) {
            // Integer division rounds toward zero, so size 41 gives an offset of -20.
            offset = -size / 2;
        } else if ((align & 2) != 0) {
            offset = -size;
        } else {
            offset = 0;
        }
        return offset;
    }

    // Horizontal alignment in bits 0-1, vertical alignment in bits 2-3.
    public static void drawText(String s, Graphics g, int x, int y, int align, int color) {
        Font f = g.getFont();
        int height = f.getHeight();
        int width = f.stringWidth(s);

        // The low bits align horizontally and the value shifted right by two aligns vertically:
        // align 5 centers both ways, 8 is left and bottom, and 10 is right and bottom.
        x += alignOffset(align, width);
        y += alignOffset(align >> 2, height);

        //paint shadow
        g.setColor(0x0);
        // The shadow is drawn one pixel down and to the right first, so the colored text covers
        // it.
        g.drawString(s, x + 1, y + 1, Graphics.LEFT | Graphics.TOP);

        g.setColor(color);
        g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
    }

    public static void drawTitle(String s, Graphics g) {
        g.setFont(mediumBoldFont);
        drawText(s, g, CENTER_X, 1, 1, COLOR_WHITE);
    }

    public static void drawHud(String s, Graphics g) {
        g.setFont(smallBoldFont);
        // Align 8 puts the text's bottom at y 79 on the left edge; drawRightText uses 10 to
        // right-align it at x 98 instead.
        drawText(s, g, 2, 79, 8, COLOR_WHITE);
    }

    public static void drawRightText(String s, Graphics g) {
        g.setFont(smallBoldFont);
        drawText(s, g, 98, 79, 10, COLOR_WHITE);
    }

    public static void drawCenterSmall(String s, Graphics g) {
        g.setFont(mediumBoldFont);
        drawText(s, g, CENTER_X, 40, 5, 0xb0b0ff);
    }

    public static void drawCenterLarge(String s, Graphics g) {
        g.setFont(mediumFont);
        drawText(s, g, CENTER_X, 40, 5, 0xb0b0ff);
    }

    /**
     * Returns MIDP game-action values directly: 8 is FIRE, 6 DOWN, 1 UP, 2 LEFT and 5 RIGHT, while
     * 0 means no action. Other codes fall back to the canvas's own mapping.
     */
    public static int mapKey(int keyCode, Canvas c) {
        switch (keyCode) {
            case -1:
            case 53: // '5'
                return 8;

            case -12:
            case -4:
                return 0;

            case 56: // '8'
                return 6;

            case 50: // '2'
                return 1;

            case 52: // '4'
                return 2;

            case 54: // '6'
                return 5;
        }
        return c.getGameAction(keyCode);
    }

    public static void deleteRecordStore(String storeName) {
        log("deleteRS(" + storeName + ")");
        try {
            // Existence is checked first, so deleting a missing store is never attempted.
            if (hasRecordStore(storeName)) {
                RecordStore.deleteRecordStore(storeName);
            }
        } catch (RecordStoreException e) {
            log(e.toString());
            e.printStackTrace();
        }
    }

    // Closes a record store left open by a failed read or write.
    public static void closeRecordStore(RecordStore store) {
        try {
            if (store != null) {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
        }
    }

    /**
     * A linear scan of the store names. listRecordStores returns null when the suite has no
     * stores, and any exception leaves the result false.
     */
    public static boolean hasRecordStore(String storeName) {
        log("hasRS(" + storeName + ")");
        boolean exists = false;
        try {
            String stores[] = RecordStore.listRecordStores();
            if (stores != null) {
                for (int i = 0; i < stores.length; ++i) {
                    if (stores[i].equals(storeName)) {
                        exists = true;
                        break;
                    }
                }
            }
        }catch (Exception e){
            log(e.toString());
            e.printStackTrace();
        }

        log("hasRS() return " + exists);
        return exists;
    }

    public static int randomInt(int max) {
        if(max < 0){
            return 0;
        }

        // Masking the sign bit keeps the value non-negative before the modulus, which gives 0 to
        // max inclusive: max 5 yields 0 through 5.
        return (random.nextInt() & 0x7fffffff) % (max + 1);
    }
}
