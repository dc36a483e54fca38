/*
 * Checks the main menu and the screens it opens through the emulated phone: the heap overlay, the
 * sliding selection, Help, About and sound. selected waits for the slide animation to stop before
 * reading the index, since keys start an animation that runs on the game thread. Pixels are read
 * from frame, a 101 by 80 image, at index y * 101 + x.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class MenuTest extends PhoneTest {
    @Test
    public void clearKeyShowsTheHeapOverlayForAboutASecond() throws Exception {
        phone = Phone.start();
        // Reads pixel (80, 14) before CLEAR so it can be compared with the same pixel after the
        // overlay goes away.
        int logo = phone.frame()[14 * 101 + 80];
        phone.key(Phone.CLEAR);
        int[] shown = phone.frame();
        assertEquals(0x000000, shown[14 * 101 + 80]);
        boolean text = false;
        // Any white pixel in columns 27 to 81 of rows 0 to 14 counts as overlay text.
        for (int y = 0; y < 15; y++) {
            for (int x = 27; x < 82; x++) {
                text |= shown[y * 101 + x] == 0xffffff;
            }
        }
        assertTrue(text);
        // Waits 1.1 s, a little over the second the overlay is expected to last.
        Thread.sleep(1100);
        assertEquals(logo, phone.frame()[14 * 101 + 80]);
    }

    private int selected(Object menu) {
        Phone.waitFor(() -> phone.num(menu, "animFrame") == 0);
        return phone.num(menu, "selected");
    }

    @Test
    public void joystickAndSoftKeysSlideThroughTheItemsAndExitEndsTheMidlet() {
        phone = Phone.start();
        Object menu = phone.screen("MainMenu");
        phone.key(Phone.DOWN);
        // Right after DOWN the slide is still running, so animFrame is above zero.
        assertTrue(phone.num(menu, "animFrame") > 0);
        assertEquals(2, selected(menu));
        int[] frame = phone.frame();
        // the item strip keeps the menu image drawn under it at the first frame
        assertEquals(frame[67 * 101 + 16], frame[78 * 101 + 16]);
        phone.key(Phone.SOFT_RIGHT);
        assertEquals(3, selected(menu));
        phone.key(Phone.SOFT_LEFT);
        assertEquals(2, selected(menu));
        phone.key(Phone.UP);
        assertEquals(1, selected(menu));
        phone.key(Phone.UP);
        // UP from index 1 is expected to wrap to index 6.
        assertEquals(6, selected(menu));
        // send, not key, because the MIDlet ends and no key release could be handled after it.
        phone.send(Phone.SELECT);
        Phone.waitFor(() -> (Boolean) phone.get(phone.type("Midlet"), "destroyed"));
    }

    @Test
    public void helpPagesThroughSixPagesAndGoesBack() {
        phone = Phone.start();
        phone.open("Help");
        Object help = phone.screen("HelpScreen");
        phone.key(Phone.DOWN, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        // Six forward presses are expected to leave page 5; the two back presses then leave page
        // 3.
        assertEquals(5, phone.num(help, "page"));
        phone.key(Phone.UP, Phone.LEFT);
        assertEquals(3, phone.num(help, "page"));
        phone.key(Phone.SOFT_RIGHT);
        assertSame(phone.screen("MainMenu"), phone.scene());
    }

    @Test
    public void aboutShowsTheCreditsForTheVendorGiven() throws Exception {
        phone = Phone.start();
        phone.open("About");
        assertFalse((Boolean) phone.get(phone.scene(), "isThirdPartyBuild"));
        phone.key(Phone.SOFT_RIGHT);
        assertSame(phone.screen("MainMenu"), phone.scene());
        // The phone is stopped here, so the second start gets new properties; PhoneTest's @After
        // stops that second phone.
        phone.stop();

        File jad = File.createTempFile("publisher", ".jad");
        jad.deleteOnExit();
        String manifest = new String(Files.readAllBytes(new File(System.getProperty("midlet.properties")).toPath()), "UTF-8");
        // Copies the build's properties to a temp JAD with only the MIDlet-Vendor line changed, so
        // isThirdPartyBuild is expected to turn true.
        Files.write(jad.toPath(), manifest.replace("MIDlet-Vendor: Brightloop", "MIDlet-Vendor: Farpoint-Games").getBytes("UTF-8"));
        phone = Phone.start(jad.getPath());
        phone.open("About");
        assertTrue((Boolean) phone.get(phone.scene(), "isThirdPartyBuild"));
    }

    @Test
    public void soundsPlayThroughTheSiemensPlayerAndStarTurnsThemOffAndOn() {
        phone = Phone.start();
        Class<?> sound = phone.type("SoundPlayer");
        Object menu = phone.screen("MainMenu");
        phone.key(Phone.DOWN);
        assertNotNull(phone.get(sound, "currentPlayer"));
        // The player is the stub com.siemens.mp.media.Player, which hands calls on to
        // MicroEmulator's media player.
        assertEquals("com.siemens.mp.media.Player", phone.get(sound, "currentPlayer").getClass().getName());
        selected(menu);
        // selected is called first so that the slide is over; '*' then turns sound off, and the
        // next DOWN plays nothing, leaving currentPlayer null.
        phone.key('*', Phone.DOWN);
        assertFalse((Boolean) phone.call(sound, "isSoundEnabled"));
        assertNull(phone.get(sound, "currentPlayer"));
        selected(menu);
        phone.key('*', Phone.DOWN);
        assertNotNull(phone.get(sound, "currentPlayer"));
    }
}
