/*
 * Drives the game screen through Phone's reflection helpers, reading and writing the game's state
 * fields by name while the game runs on its own thread. newGame and play set the inherited phone
 * and the game field, which phase and clock then read, so either must run before those two. Most
 * checks wait for a phase value, or for a field the game thread changes, instead of sleeping for a
 * fixed time. Several tests copy values onto game objects on every poll, because the game thread
 * keeps overwriting them between polls.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class GameTest extends PhoneTest {
    /**
     * Values of state.phase that the tests wait for or compare with.
     */
    private static final int LEVEL_START = 1, LEVEL_DONE = 2, GET_READY = 3, PLAYING = 4, GAME_OVER = 6;
    /**
     * The GameScreen instance; it is null until newGame or a test assigns it.
     */
    private Object game;

    private int phase() {
        return phone.num(game, "state.phase");
    }

    private long clock() {
        // The call comes back boxed, so it is cast to Long.
        return (Long) phone.call(game, "elapsedGameTime");
    }

    /** Starts a new game with the first ship. */
    private Object newGame() {
        // Each game starts on a fresh phone stored in the inherited field, so PhoneTest's @After
        // stops it.
        phone = Phone.start();
        phone.open("New Game");
        phone.key(Phone.SELECT);
        game = phone.screen("GameScreen");
        return phone.get(game, "state");
    }

    /** Starts a new game and waits until it is played. */
    private Object play() throws Exception {
        newGame();
        // waitForGame rather than waitFor, so a scene has also been painted after PLAYING is
        // reached and key presses land in play.
        phone.waitForGame(() -> phase() == PLAYING);
        return phone.get(game, "state");
    }

    @Test
    public void shipSelectionStartsLevelOneWithTheChosenShipOrGoesBack() {
        phone = Phone.start();
        phone.open("New Game");
        Object select = phone.screen("PlayerSelectScreen");
        phone.key(Phone.LEFT);
        // LEFT is expected to move the selection to index 2.
        assertEquals(2, phone.num(select, "selectedIndex"));
        // SOFT_RIGHT leaves the selection for the main menu.
        phone.key(Phone.SOFT_RIGHT);
        assertSame(phone.screen("MainMenu"), phone.scene());
        phone.open("New Game");
        // SOFT_LEFT confirms the selection, as SELECT does in newGame.
        phone.key(Phone.RIGHT, Phone.RIGHT, Phone.SOFT_LEFT);
        game = phone.screen("GameScreen");
        assertSame(game, phone.scene());
        assertEquals(1, phone.num(game, "state.player.lives"));
        assertEquals(0, phone.num(game, "state.level"));
        assertEquals(0, phone.num(game, "state.difficulty"));
    }

    @Test
    public void playGetsReadyThenShootsCatchesBonusesAndDestroysEnemies() throws Exception {
        Object state = newGame();
        Phone.waitFor(() -> phase() == GET_READY);
        Phone.waitFor(() -> phase() == PLAYING);
        Object ship = phone.get(state, "player");
        Vector<?> shots = (Vector<?>) phone.get(state, "shots");
        // Fires only once levelPhase reads 1, so that the SELECT press is expected to add a shot.
        phone.waitForGame(() -> phone.num(state, "levelPhase") == 1);
        phone.key(Phone.SELECT);
        assertFalse(shots.isEmpty());

        Object bonus = phone.get(state, "bonus");
        // Each poll sets the bonus's stage to 1 and copies the ship's bonus field, and its
        // multiplier less 8, onto the bonus. It repeats until shieldIndex reads 0, because the
        // game thread moves the bonus between polls.
        Phone.waitFor(() -> {
            phone.set(bonus, "stage", 1);
            phone.set(bonus, "bonus", phone.get(ship, "bonus"));
            phone.set(bonus, "multiplier", phone.num(ship, "multiplier") - 8);
            return phone.num(state, "shieldIndex") == 0;
        });

        Vector<?> ground = (Vector<?>) phone.get(state, "groundEnemies");
        Vector<?> flying = (Vector<?>) phone.get(state, "flyEnemies");
        Phone.waitFor(() -> !ground.isEmpty() || !flying.isEmpty());
        // Uses whichever vector holds an enemy, checking the ground enemies first.
        Vector<?> enemies = ground.isEmpty() ? flying : ground;
        Object enemy = enemies.firstElement();
        phone.set(enemy, "combo", 1);
        // While no shot exists, SELECT fires one; otherwise the first shot's bonus and multiplier
        // are copied onto the enemy. This repeats until the enemy has left its vector.
        Phone.waitFor(() -> {
            if (shots.isEmpty()) {
                phone.key(Phone.SELECT);
            } else {
                Object shot = shots.firstElement();
                phone.set(enemy, "bonus", phone.get(shot, "bonus"));
                phone.set(enemy, "multiplier", phone.get(shot, "multiplier"));
            }
            return !enemies.contains(enemy);
        });
        assertTrue(phone.num(state, "score") > 0);

        // Setting levelPhase to 15 is expected to end the level; HighScoreTest's win does the
        // same.
        phone.set(state, "levelPhase", 15);
        Phone.waitFor(() -> phase() == LEVEL_DONE);
        Phone.waitFor(() -> phase() == LEVEL_START);
        assertEquals(1, phone.num(state, "level"));
    }

    @Test
    public void pauseStopsAndResumesTheGameClock() throws Exception {
        play();
        // SOFT_RIGHT pauses and a second press resumes; clock must hold still for 100 ms while
        // paused and grow after resuming.
        phone.key(Phone.SOFT_RIGHT);
        long paused = clock();
        Thread.sleep(100);
        assertEquals(paused, clock());
        phone.key(Phone.SOFT_RIGHT);
        Thread.sleep(100);
        assertTrue(clock() > paused);
    }

    @Test
    public void menuKeySavesTheGameAndTheMenuOffersToContinue() throws Exception {
        play();
        phone.key(Phone.SOFT_LEFT);
        Object menu = phone.screen("MainMenu");
        assertSame(menu, phone.scene());
        // hasSave is static, so it is called on the class rather than on an instance.
        assertTrue((Boolean) phone.call(phone.type("GameScreen"), "hasSave"));
        // Expects the menu's selected item to be the continue entry, spelled as the game spells
        // it.
        assertEquals("Countinue", ((String[]) phone.get(menu, "items"))[phone.num(menu, "selected")]);
    }

    @Test
    public void continueGoesOnWithTheSavedGameAfterARestart() throws Exception {
        Object state = play();
        phone.set(state, "level", 3);
        phone.set(state, "score", 1234);
        phone.key(Phone.SOFT_LEFT);
        // The score and bonus are read after the save key, so they match what the state held when
        // it was saved.
        int score = phone.num(state, "score");
        int x = phone.num(state, "player.bonus");
        // The restart loads fresh classes on the same record stores, so only the saved record
        // carries the game over.
        phone.restart();
        // SELECT takes the menu item the previous test shows to be selected after a save.
        phone.key(Phone.SELECT);
        game = phone.screen("GameScreen");
        Phone.waitFor(() -> phone.scene() == game);
        assertEquals(3, phone.num(game, "state.level"));
        assertEquals(score, phone.num(game, "state.score"));
        assertEquals(x, phone.num(game, "state.player.bonus"));
        // The game resumes straight in PLAYING, with no level start or get-ready phase.
        assertEquals(PLAYING, phase());
    }

    @Test
    public void lastLifeLostEndsInGameOverAndAZeroScoreBeatsNoTable() throws Exception {
        Object state = play();
        // A score of 0 is expected to reach no high-score entry, so the game stays on its own
        // screen.
        phone.set(state, "score", 0);
        Object ship = phone.get(state, "player");
        phone.set(ship, "combo", 1);
        Vector<?> bullets = (Vector<?>) phone.get(state, "enemyShots");
        // Each poll sets lives to 0 and shieldStart to a far past time. If an enemy shot exists,
        // the first one is given the ship's bonus and multiplier. This repeats until the phase is
        // GAME_OVER.
        Phone.waitFor(() -> {
            // a life or a shield caught meanwhile is taken back; the game itself ends the shield
            phone.set(state, "lives", 0);
            phone.set(state, "shieldStart", Long.MIN_VALUE / 2);
            if (!bullets.isEmpty()) {
                Object bullet = bullets.firstElement();
                phone.set(bullet, "bonus", phone.get(ship, "bonus"));
                phone.set(bullet, "multiplier", phone.get(ship, "multiplier"));
            }
            return phase() == GAME_OVER;
        });
        // After 3.5 s the scene is still the game screen, now auto-paused.
        Thread.sleep(3500);
        assertSame(game, phone.scene());
        assertTrue((Boolean) phone.get(game, "autoPaused"));
        phone.key(Phone.SOFT_LEFT);
        assertSame(phone.screen("MainMenu"), phone.scene());
        // After the game is over, leaving by SOFT_LEFT leaves no save behind.
        assertFalse((Boolean) phone.call(phone.type("GameScreen"), "hasSave"));
    }
}
