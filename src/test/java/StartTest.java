import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Checks that a fresh start finishes loading, with loadProgress reaching 28, and shows the main
 * menu with New Game selected.
 */
public class StartTest extends PhoneTest {
    @Test
    public void startLoadsTheImagesAndOpensTheMainMenu() {
        phone = Phone.start();
        assertSame(phone.screen("MainMenu"), phone.scene());
        assertEquals(28, phone.num(phone.type("GameCanvas"), "loadProgress"));
        assertEquals("New Game", ((String[]) phone.get(phone.scene(), "items"))[phone.num(phone.scene(), "selected")]);
    }
}
