import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class MenuTest {
    private Phone phone;

    @After
    public void stop() throws Exception {
        phone.stop();
    }

    @Test
    public void clearKeyShowsTheHeapOverlayForAboutASecond() throws Exception {
        phone = Phone.start();
        int logo = phone.frame()[14 * 101 + 80];
        phone.key(Phone.CLEAR);
        int[] shown = phone.frame();
        assertEquals(0x000000, shown[14 * 101 + 80]);
        boolean text = false;
        for (int y = 0; y < 15; y++) {
            for (int x = 27; x < 82; x++) {
                text |= shown[y * 101 + x] == 0xffffff;
            }
        }
        assertTrue(text);
        Thread.sleep(1100);
        assertEquals(logo, phone.frame()[14 * 101 + 80]);
    }
}
