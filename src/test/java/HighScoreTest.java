/*
 * Checks the high-score screen: entering a name after a winning game, the record it stores, and
 * showing a table read from storage. win reaches the name entry by forcing the state to a final
 * level and letting the game finish it. stored reads back the record, which holds a UTF name
 * followed by an int score for each entry, the same layout
 * tableShowsTheStoredScoresAndGoesBackToTheMenu writes by hand.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class HighScoreTest extends PhoneTest {
    /** Plays a new game from the menu to YOU WIN with the score given; returns the name entry. */
    private Object win(int score) throws Exception {
        phone.open("New Game");
        phone.key(Phone.SELECT);
        Object game = phone.screen("GameScreen");
        // Phase 4 is PLAYING, as in GameTest; the fields are only set once play has begun.
        Phone.waitFor(() -> phone.num(game, "state.phase") == 4);
        Object state = phone.get(game, "state");
        phone.set(state, "score", score);
        // Level 9 with levelPhase 15 is expected to finish the game, reaching phase 7, the win.
        phone.set(state, "level", 9);
        phone.set(state, "levelPhase", 15);
        Phone.waitFor(() -> phone.num(game, "state.phase") == 7);
        Object entry = phone.screen("HighScoreScreen");
        phone.waitForGame(() -> phone.scene() == entry);
        // State 1 is the name-entry mode; state 0 after DONE ends it.
        assertEquals(1, phone.num(entry, "state"));
        return entry;
    }

    private DataInputStream stored() throws Exception {
        // Opens the store without creating it, so the store must already exist; record 1 holds the
        // whole table.
        RecordStore store = RecordStore.openRecordStore("HIGHSCORES", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        return in;
    }

    @Test
    public void aWinningScoreIsEnteredWithJoystickAndKeypadAndStored() throws Exception {
        phone = Phone.start();
        Object entry = win(500);
        // The joystick and soft keys together with the keypad letters are expected to build the
        // name "ABCD".
        phone.key(Phone.SOFT_LEFT, Phone.DOWN, Phone.SOFT_LEFT, '2', '2', '2', '3');
        Phone.waitFor(() -> "ABCD".equals(phone.get(entry, "name").toString()));
        phone.key('#', '*');
        // After # and * the name is expected to be "ABC" and sound to be off.
        assertEquals("ABC", phone.get(entry, "name").toString());
        assertFalse((Boolean) phone.call(phone.type("SoundPlayer"), "isSoundEnabled"));
        phone.key(Phone.SOFT_RIGHT);
        // SOFT_RIGHT is DONE: it stores the entry and leaves the entry state.
        assertEquals(0, phone.num(entry, "state"));
        DataInputStream in = stored();
        assertEquals("ABC", in.readUTF());
        assertEquals(500, in.readInt());

        // the next entry starts empty; a pending letter ends before SELECT, # and DONE
        phone.key(Phone.SOFT_RIGHT);
        win(600);
        phone.key('3', Phone.SOFT_LEFT, '2', '#', '4', Phone.SOFT_RIGHT);
        in = stored();
        // The name typed for 600 is expected to be "DBG", and it goes first because 600 beats 500,
        // which moves to second place.
        assertEquals("DBG", in.readUTF());
        assertEquals(600, in.readInt());
        assertEquals("ABC", in.readUTF());
    }

    @Test
    public void tableShowsTheStoredScoresAndGoesBackToTheMenu() throws Exception {
        phone = Phone.start();
        String[] names = {"ANN", "BOB", "CY", "DI", "ED"};
        int[] scores = {900, 700, 500, 300, 100};
        // Builds a five-entry record in the layout stored reads: writeUTF name, then writeInt
        // score.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < 5; i++) {
            out.writeUTF(names[i]);
            out.writeInt(scores[i]);
        }
        RecordStore store = RecordStore.openRecordStore("HIGHSCORES", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();

        phone.open("High Scores");
        Class<?> table = phone.type("HighScoreScreen");
        assertSame(phone.screen("HighScoreScreen"), phone.scene());
        // names and scores are static arrays on HighScoreScreen, filled from the record once the
        // screen is opened.
        assertArrayEquals(names, (String[]) phone.get(table, "names"));
        assertArrayEquals(scores, (int[]) phone.get(table, "scores"));
        phone.key(Phone.SOFT_RIGHT);
        assertSame(phone.screen("MainMenu"), phone.scene());
    }
}
