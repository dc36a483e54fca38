import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Checks that the joystick and the 4, 6, 2 and 8 keys move the ship, and that releasing a key
 * stops it. steer compares the signs of the ship's bonus and multiplier changes with the expected
 * dx and dy.
 */
public class SteeringTest extends PhoneTest {
    private Object ship;

    @Test
    public void joystickAndKeypadMoveTheShipAsHelpSaysAndReleaseStopsIt() throws Exception {
        phone = Phone.start();
        // SELECT opens New Game from the menu, then RIGHT and SELECT pick a ship.
        phone.key(Phone.SELECT, Phone.RIGHT, Phone.SELECT);
        Object game = phone.screen("GameScreen");
        phone.waitForGame(() -> (Boolean) phone.get(game, "gameStarted"));
        ship = phone.get(game, "state.player");
        steer(Phone.LEFT, -1, 0);
        steer(Phone.RIGHT, 1, 0);
        steer(Phone.UP, 0, -1);
        steer(Phone.DOWN, 0, 1);
        steer('4', -1, 0);
        steer('6', 1, 0);
        steer('2', 0, -1);
        steer('8', 0, 1);
    }

    private void steer(int key, int dx, int dy) throws Exception {
        int x = phone.num(ship, "bonus");
        int y = phone.num(ship, "multiplier");
        phone.press(key);
        // Waits until each field has moved in the expected direction, with 0 meaning no change.
        Phone.waitFor(() -> Integer.signum(phone.num(ship, "bonus") - x) == dx
                && Integer.signum(phone.num(ship, "multiplier") - y) == dy);
        phone.release(key);
        int releasedX = phone.num(ship, "bonus");
        int releasedY = phone.num(ship, "multiplier");
        // After release, both fields must stay the same for 100 ms.
        Thread.sleep(100);
        assertEquals(releasedX, phone.num(ship, "bonus"));
        assertEquals(releasedY, phone.num(ship, "multiplier"));
    }
}
