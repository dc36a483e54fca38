/*
 * Checks game rules apart from the menus. The save test starts a phone so that GameState and
 * SaveData come from the emulator's class loader, and it stops that phone itself in finally, since
 * this class does not extend PhoneTest. The high-score, animation and rect tests call the game's
 * classes directly, and use a Phone with no MIDlet only to reach private fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class RulesTest {

    @Test
    public void gameStateComesBackFromItsSaveBytesWithTheShipAtRest() throws Exception {
        Phone phone = Phone.start();
        try {
            Class<?> type = phone.type("GameState");
            // newInstance needs GameState to have a no-argument constructor.
            Object saved = type.newInstance();
            Object ship = phone.get(saved, "player");
            phone.set(saved, "score", 4321);
            phone.set(saved, "levelPhase", 13);
            phone.set(saved, "lastHit", 99L);
            phone.set(ship, "bonus", 33);
            Object shot = phone.type("SaveData").newInstance();
            phone.set(shot, "multiplier", 12);
            phone.set(shot, "endTime", 5L);
            ((Vector<Object>) phone.get(saved, "shots")).addElement(shot);
            // Element 9 of powerUps must exist, so the array holds at least ten entries.
            phone.set(((Object[]) phone.get(saved, "powerUps"))[9], "stage", 6);
            // These bytes are taken before timer and health are changed, so they serve as the
            // expected result.
            byte[] atRest = (byte[]) phone.call(saved, "toBytes");
            phone.set(ship, "timer", 5);
            phone.set(ship, "health", -5);

            Object loaded = type.newInstance();
            // Loads bytes saved after timer and health changed; re-saving the loaded state must
            // give atRest, so those two values do not carry over.
            phone.call(loaded, "load", phone.call(saved, "toBytes"));
            assertArrayEquals(atRest, (byte[]) phone.call(loaded, "toBytes"));
        } finally {
            phone.stop();
        }
    }

    @Test
    public void highScoresKeepTheBestFiveInOrder() {
        HighScoreScreen table = HighScoreScreen.getInstance();
        Phone reach = new Phone();
        // With loaded set to true, the table works on the arrays set below.
        reach.set(table, "loaded", true);
        String[] names = (String[]) reach.get(HighScoreScreen.class, "names");
        int[] scores = (int[]) reach.get(HighScoreScreen.class, "scores");
        System.arraycopy(new int[] {500, 400, 300, 200, 100}, 0, scores, 0, 5);
        System.arraycopy(new String[] {"A", "B", "C", "D", "E"}, 0, names, 0, 5);

        assertTrue(table.qualifiesForHighScore(350));
        // addScore takes only a name; it uses the score passed to the last qualifiesForHighScore
        // call. Here 350 goes in between 400 and 300, and 100 drops off the end.
        table.addScore("X");
        assertTrue(table.qualifiesForHighScore(600));
        table.addScore("Y");
        assertTrue(table.qualifiesForHighScore(301));
        table.addScore("Z");
        // After Z the lowest score is 301, and an equal score does not qualify.
        assertFalse(table.qualifiesForHighScore(301));
        assertArrayEquals(new int[] {600, 500, 400, 350, 301}, scores);
        assertArrayEquals(new String[] {"Y", "A", "B", "X", "Z"}, names);
    }

    @Test
    public void animationShowsEachFrameForItsTimeStopsOnForeverAndWraps() throws Exception {
        Sprite small = new Sprite(null, 0, 0, 4, 6);
        Sprite wide = new Sprite(null, 0, 0, 9, 3);
        Animation timed = new Animation(new Sprite[] {small, wide}, new int[] {0, 1, 0},
                new long[] {100, 100, Animation.FOREVER});
        // The bounds take the widest frame's width (9) and the tallest frame's height (6).
        assertEquals(9, timed.bounds.width());
        assertEquals(6, timed.bounds.height());

        // The first update moves to index 1, the wide sprite.
        assertTrue(timed.updateTimed());
        assertEquals(1, timed.getCurrentIndex());
        assertFalse(timed.updateTimed());
        Thread.sleep(120);
        // After 120 ms the 100 ms frame is over: index 2 shows sprite 0, the small one, and its
        // FOREVER time marks the animation finished.
        assertTrue(timed.updateTimed());
        assertSame(small, timed.getCurrentFrame());
        assertTrue(timed.isFinished());
        Thread.sleep(120);
        // A FOREVER frame never times out, so no update changes it.
        assertFalse(timed.updateTimed());

        // advance moves on past the last index and wraps to 0.
        timed.advance();
        assertEquals(0, timed.getCurrentIndex());
    }

    @Test
    public void rectsIntersectOnlyWhereTheyOverlap() {
        Rect a = new Rect(0, 0, 10, 10);
        Rect out = new Rect();
        // Overlap on a single cell, (9, 9) to (10, 10), is enough.
        assertTrue(a.intersects(new Rect(9, 9, 20, 20)));
        // The overlap is clipped to both rects: left 5 and right 10, top 0 and bottom 8.
        assertTrue(Rect.intersect(a, new Rect(5, -5, 20, 8), out));
        assertEquals(5, out.left);
        assertEquals(0, out.top);
        assertEquals(10, out.right);
        assertEquals(8, out.bottom);
        // Right and bottom edges are exclusive, so rects that only touch at x = 10 or y = 10 do
        // not intersect.
        assertFalse(a.intersects(new Rect(10, 0, 20, 10)));
        assertFalse(a.intersects(new Rect(0, 10, 10, 20)));
        assertFalse(Rect.intersect(a, new Rect(10, 0, 20, 10), out));
    }
}
