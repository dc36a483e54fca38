import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Checks that leaving Settings writes the SETTINGS record and that a restarted MIDlet starts with
 * those settings: difficulty, sound and auto fire.
 */
public class SettingsTest extends PhoneTest {
    @Test
    public void leavingSettingsStoresThemAndTheyAreInForceFromTheNextStart() throws Exception {
        phone = Phone.start();
        phone.open("Settings");
        // Hard, then Sound off and Auto Fire on, with select and with the left soft key
        phone.key(Phone.RIGHT, Phone.RIGHT, Phone.SELECT, Phone.RIGHT, Phone.SOFT_LEFT, Phone.RIGHT, Phone.SELECT);
        // SOFT_RIGHT leaves Settings, which stores the record checked next.
        phone.key(Phone.SOFT_RIGHT);
        RecordStore store = RecordStore.openRecordStore("SETTINGS", false);
        // Record 1 is expected to hold exactly these six bytes.
        assertArrayEquals(new byte[] {0, 0, 0, 0, 2, 1}, store.getRecord(1));
        store.closeRecordStore();

        // The restart keeps the record stores, so the new MIDlet reads the stored settings.
        phone.restart();
        phone.open("New Game");
        phone.key(Phone.SELECT);
        Object game = phone.screen("GameScreen");
        Phone.waitFor(() -> phone.scene() == game);
        assertEquals(2, phone.num(game, "state.difficulty"));
        assertFalse((Boolean) phone.call(phone.type("SoundPlayer"), "isSoundEnabled"));
        assertTrue((Boolean) phone.call(phone.screen("SettingsScreen"), "isAutoFire"));
    }
}
