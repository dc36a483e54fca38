/*
 * Runs one game session of a scrolling shooter as a single canvas scene. render is both the draw
 * entry point and the tick entry point. Each call draws the current phase (level intro, get ready,
 * playing, hit, game over, win, level done). Unless paused, it then moves the player, shots,
 * enemies, boss, falling pickup and effects and resolves their collisions. All game data lives in
 * one GameState: setState switches phases and resets the per-phase flags and timers, while
 * updateLevelPhase drives the wave script inside a level and calls setState when the level ends.
 * Game time is kept apart from the wall clock as stored milliseconds plus a running start stamp,
 * so pausing and saving freeze shield, fire-rate and effect timers, and saveGame and loadGame
 * store the whole state as the single record of one record store.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main gameplay controller.
 *
 * <p>This scene owns the active player state, current phase, menu callbacks,
 * level transitions, collision checks, and the weighted objects stored in
 * {@link GameState}.</p>
 */
public class GameScreen extends Screen implements GameConfig
{
    /**
     * Width in pixels of each side wall. renderBackground paints both walls from it, and
     * updateBonus keeps the falling pickup between them on a playfield that the code treats as 101
     * pixels wide.
     */
    private int wallWidth = 15;
    /**
     * Quiet gap in wall-clock milliseconds. The fire sound and the click for survived hits play
     * only when both the last kill sound and the last pickup sound are older than this. A pickup
     * sound plays only when the last kill sound is older than this.
     */
    private static int spawnGapMs = 750;
    /**
     * Shared scene instance, created on the first getInstance call and returned by every later
     * call.
     */
    private static GameScreen instance = null;
    /** Record store name of the single-slot save. */
    public static final String saveName = "GAME";
    public static final int MAX_LIVES = 3;
    /**
     * Phase values stored in state.phase. onSoftLeft saves only while the phase is below
     * PHASE_OVER and deletes the save otherwise, so the two end phases must keep the two highest
     * numbers.
     */
    public static final int PHASE_LEVEL_START = 1;
    public static final int PHASE_LEVEL_DONE = 2;
    public static final int PHASE_GET_READY = 3;
    public static final int PHASE_PLAYING = 4;
    public static final int PHASE_DEAD = 5;
    public static final int PHASE_OVER = 6;
    public static final int PHASE_WON = 7;
    public static final int ACTION_0 = 0;
    public static final int ACTION_1 = 1;
    public static final int ACTION_2 = 2;
    public static final int ACTION_3 = 3;
    public static final int ACTION_4 = 4;
    public static final int ACTION_5 = 5;
    public static final int ACTION_6 = 6;
    public static final int ACTION_7 = 7;
    public static final int ACTION_8 = 8;
    public static final int ACTION_9 = 9;
    public static final int ACTION_10 = 10;
    public static final int ACTION_11 = 11;
    public static final int ACTION_12 = 12;
    public static final int ACTION_13 = 13;
    public static final int ACTION_14 = 14;
    public static final int LEVEL_DELAY_A = 1000;
    public static final int LEVEL_DELAY_B = 2000;
    public static final int GET_READY_MS = 1500;
    public static final int LEVEL_DELAY_C = 2000;
    public static final int LEVEL_DELAY_D = 3000;
    public static final int SHOW_MS = 3000;
    public static final int BONUS_LIMIT = 10;
    public static final int BONUS_MAX = 20;
    public static final int SCORE_STEP = 100;
    public static final int SCORE_MAX = 100;
    /**
     * Number of rockets added to state.rocketCount by each rocket pickup in onBonusCatched, before
     * the count is clamped.
     */
    public static int bonusAmmoStep = 25;
    /**
     * Number of mega-fire shots added to state.megaFireCount by each mega-fire pickup in
     * onBonusCatched.
     */
    public static int bonusShotStep = 1;
    public static final int MIN_STEP = 1;
    public static final int PAUSE_MS = 3000;
    public static final int PAUSE_SHORT_MS = 400;
    public static final int ZERO_VALUE = 0;
    public static final int DELAY_A = 1000;
    public static final int DELAY_B = 2000;
    public static final int DELAY_C = 3000;
    public static final int DELAY_D = 5000;
    /**
     * Cleared by onSoftLeft before saving, so any frame drawn meanwhile shows only the save notice
     * and runs no updates. startNewGame and continueGame set it again.
     */
    public boolean canRender = true;
    /** Toggles every frame while the player explodes, used for blinking */
    private int blink = 0;
    /**
     * Score shown on screen. renderScore eases it toward state.score every frame. startNewGame and
     * continueGame reset it to the real score, so the counter does not climb from an old value.
     */
    private int animatedScore = 0;
    /** Time the current state was entered */
    private long stateStartTime = Long.MIN_VALUE;
    /** Set once the current state has run for a short while */
    private boolean timeUp = false;
    /**
     * Set by markDeactivated once the game-over or win screen has waited 3000 ms and the score did
     * not qualify for the high-score table, so that check runs only once. setState clears it.
     */
    private boolean autoPaused = false;
    /**
     * Wall-clock stamp from which running game time is counted. Long.MIN_VALUE means the clock is
     * stopped, and then state.time alone holds the elapsed game time.
     */
    private long levelStart = Long.MIN_VALUE;
    /**
     * When set, elapsedGameTime counts only up to this wall-clock moment instead of up to now. The
     * clock methods reset it to Long.MIN_VALUE.
     */
    private long pauseStart = Long.MIN_VALUE;
    /**
     * True in the get-ready, playing and dead phases. Every movement and fire handler ignores
     * input while it is false. setState clears it before the phase switch, and loadGame derives it
     * again from the loaded phase.
     */
    private boolean gameStarted = false;
    /**
     * Shield length in game milliseconds, indexed by state.shieldIndex. A shield pickup sets index
     * 0, which gives 30000 ms.
     */
    public static long[] shieldDurations = {30000L};
    /**
     * Copied into state.player.lives when a new game starts. There it indexes playerAnimations,
     * enemyScores, levelLives and levelTimes for the player.
     */
    public static int startDifficulty = 0;
    /**
     * Holds all per-game data that the update and render methods share. saveGame writes it with
     * toBytes, and loadGame reads it back with load.
     */
    private GameState state = new GameState();
    public static final int SLOT_COUNT = 10;
    private int dirtyCount = 0;
    private final Rect[] dirtyRects = new Rect[200];
    /**
     * Wall-clock time of the last kill sound: an enemy or boss destroyed, or the player's energy
     * used up. It is measured against spawnGapMs before the fire, click and pickup sounds play,
     * and since it is not game time, pausing does not hold it.
     */
    private long lastStrikeTime = System.currentTimeMillis();
    /**
     * Wall-clock time of the last pickup sound. The fire sound and the click for survived hits
     * also wait spawnGapMs after it.
     */
    private long lastBonusTime = System.currentTimeMillis();

    /**
     * Returns the shared scene, creating it when no instance exists yet.
     */
    public static GameScreen getInstance()
    {
        if (instance == null)
        {
            instance = new GameScreen();
        }
        return instance;
    }

    /**
     * A save exists exactly when the record store named saveName exists. setState deletes it on
     * game over and on a win.
     */
    public static boolean hasSave()
    {
        return Util.hasRecordStore(saveName);
    }

    public static void deleteSave()
    {
        Util.deleteRecordStore(saveName);
    }

    /**
     * The order matters: loadGame must fill state before continueGameTime restarts counting on top
     * of the loaded state.time, and before animatedScore copies the loaded score. When no save
     * exists, loadGame starts a new game instead, and the remaining lines then run on that fresh
     * state.
     */
    public void continueGame()
    {
        Util.log("continueGame()");
        loadGame();
        continueGameTime();
        animatedScore = state.score;
        canRender = true;
        GameCanvas.getInstance().setScene(this);
    }

    /**
     * setState runs right after initialize, so its level-start setup works on the fresh state. The
     * clock is zeroed only after that. The difficulty comes from the settings screen. The player's
     * type index comes from startDifficulty and sets both full energy (ammo) and current energy
     * (combo) from the enemyScores table.
     */
    public void startNewGame()
    {
        Util.log("startNewGame()");
        state.initialize();
        setState(PHASE_LEVEL_START);
        startGameTime();
        state.difficulty = SettingsScreen.getInstance().getDifficulty();
        state.player.lives = startDifficulty;
        state.player.ammo = enemyScores[state.player.lives];
        state.player.combo = state.player.ammo;
        animatedScore = state.score;
        canRender = true;
        GameCanvas.getInstance().setScene(this);
    }

    /**
     * Adds one life while there are fewer than three. At three or more it instead refills the
     * player's current energy (combo) to the enemyScores value for the player's type. Example:
     * with 3 lives, a level end or a life pickup refills energy and leaves the life count at 3.
     */
    private void restorePlayerLife()
    {
        if (state.lives < 3)
        {
            state.lives++;
        }
        else
        {
            state.player.combo = enemyScores[state.player.lives];
        }
    }

    /**
     * Starts game time at zero from now. startNewGame is its only caller in this class.
     */
    private final void startGameTime()
    {
        Util.log("startGameTime()");
        state.time = 0L;
        levelStart = System.currentTimeMillis();
        pauseStart = Long.MIN_VALUE;
    }

    /**
     * Resumes counting from now on top of the stored state.time, so time spent paused or saved is
     * not counted as game time.
     */
    private final void continueGameTime()
    {
        Util.log("continueGameTime()");
        levelStart = System.currentTimeMillis();
        pauseStart = Long.MIN_VALUE;
    }

    /**
     * Folds the running stretch into state.time and stops the clock. saveGame calls it first so
     * that the serialized time is current. The clock then stays stopped until continueGameTime
     * runs.
     */
    private final void pauseGameTime()
    {
        Util.log("pauseGameTime()");
        state.time = elapsedGameTime();
        levelStart = Long.MIN_VALUE;
        pauseStart = Long.MIN_VALUE;
    }

    /**
     * Game time is state.time plus the stretch since levelStart. Example: state.time 5000 with
     * levelStart 1000 ms ago and no pause gives 6000. With levelStart unset it returns state.time
     * unchanged, and with pauseStart set it stops counting at that moment.
     */
    private final long elapsedGameTime()
    {
        if (levelStart == Long.MIN_VALUE)
        {
            return state.time;
        }
        if (pauseStart == Long.MIN_VALUE)
        {
            return System.currentTimeMillis() - levelStart + state.time;
        }
        return pauseStart - levelStart + state.time;
    }

    /**
     * Switches the phase and first resets the per-phase values. stateElapsed restarts at zero,
     * timeUp and autoPaused become false, and input is blocked until a case below sets gameStarted
     * again. Each case then does the setup and sound for that phase, and the scene is set on the
     * canvas again. The garbage collections and memory logs around it do not change game state.
     */
    private final void setState(int phase)
    {
        Util.log(new StringBuffer().append("Game.setState(").append(phase).append(")").toString());
        System.gc();
        Util.log(new StringBuffer().append("mem:  ").append(Runtime.getRuntime().freeMemory()).append("/").append(Runtime.getRuntime().totalMemory()).toString());
        state.phase = phase;
        stateStartTime = System.currentTimeMillis();
        timeUp = false;
        autoPaused = false;
        gameStarted = false;
        switch (state.phase)
        {
            case PHASE_LEVEL_START:
            {
                // Marks the boss as absent with combo -1. renderSuperBoss and updateSuperBoss skip
                // a negative combo, and wave phase 13 spawns the boss only after seeing it.
                state.reset();
                state.superBoss.combo = -1;
                // On level 5 the round toggles. (round + 1) & 1 turns 0 into 1 and 1 into 0. The
                // round picks the wall colors, the boss image and whether enemy shots get the
                // extra speed.
                if (state.level == 5)
                {
                    state.round = state.round + 1 & 1;
                }
                state.paused = false;
                GameConstants.silentSound.play();
                break;
            }
            case PHASE_LEVEL_DONE:
            {
                state.reset();
                GameConstants.winLevelSound.play();
                break;
            }
            case PHASE_GET_READY:
            {
                // Each new life restarts with energy refilled for the player's type, weapon row 0,
                // spread (column) 1, and no rockets or mega-fire left. ticks starts at -10, and
                // playerFire refuses only when ticks is above zero, so up to eleven single shots
                // can be in flight at once: -10 rises to 0 after ten shots, and the eleventh still
                // fires.
                gameStarted = true;
                state.megaFireCount = 0;
                state.rocketCount = 0;
                state.player.ammo = enemyScores[state.player.lives];
                state.player.combo = state.player.ammo;
                state.player.row = 0;
                state.player.column = 1;
                state.player.ticks = -10;
                GameConstants.silentSound.play();
                break;
            }
            case PHASE_PLAYING:
            {
                gameStarted = true;
                GameConstants.silentSound.play();
                break;
            }
            case PHASE_DEAD:
            {
                gameStarted = true;
                GameConstants.dieFishSound.play();
                break;
            }
            case PHASE_OVER:
            {
                // Ending the game deletes the save, so hasSave reports false afterwards. The win
                // case below does the same.
                deleteSave();
                GameConstants.endLevelSound.play();
                break;
            }
            case PHASE_WON:
            {
                deleteSave();
                GameConstants.winLevelSound.play();
                break;
            }
            default:
            {
                break;
            }
        }
        GameCanvas.getInstance().setScene(this);
        System.gc();
        Util.log(new StringBuffer().append("mem:  ").append(Runtime.getRuntime().freeMemory()).append("/").append(Runtime.getRuntime().totalMemory()).toString());
    }

    /**
     * Returns elapsed time since the current game phase started.
     */
    private final long stateElapsed()
    {
        return System.currentTimeMillis() - stateStartTime;
    }

    /**
     * Called from onUpdate. Once the phase has run 750 ms of wall-clock time it latches timeUp
     * until the next setState. The intro and level-done screens in render accept that flag in
     * place of their longer delays.
     */
    private final void checkTimeout()
    {
        if (stateElapsed() > 750L)
        {
            timeUp = true;
        }
    }

    private final boolean isTimeUp()
    {
        return timeUp;
    }

    private final boolean isDeactivated()
    {
        return autoPaused;
    }

    /**
     * Latches autoPaused, so the end-of-game high-score check in render runs only once per phase.
     */
    private final void markDeactivated()
    {
        Util.log("Game.setStateDissactivated()");
        autoPaused = true;
    }

    /**
     * Reads record 1, the single record saveGame writes, into state. With no save present it
     * starts a new game and returns. Only RecordStoreException is caught: it is logged and the
     * store is closed through Util.closeRecordStore. gameStarted is set again from the loaded
     * phase, because input handling depends on it.
     */
    private void loadGame()
    {
        Util.log("load_game()");
        if (hasSave() == false)
        {
            startNewGame();
            return;
        }
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(saveName, false);
            state.load(store.getRecord(1));
            store.closeRecordStore();
            gameStarted = state.phase == PHASE_GET_READY || state.phase == PHASE_PLAYING || state.phase == PHASE_DEAD;
        }
        catch (RecordStoreException e)
        {
            Util.log(e.toString());
            e.printStackTrace();
            Util.closeRecordStore(store);
        }
    }

    /**
     * Stops the clock first so the saved time is current. It then deletes the old store and
     * creates a new one, so the state lands in record 1 of a fresh store, which is the record
     * loadGame reads. The clock stays stopped afterwards, and continueGame restarts it.
     */
    private void saveGame()
    {
        Util.log("save_game()");
        pauseGameTime();
        deleteSave();
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore(saveName, true);
            byte data[] = state.toBytes();
            store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        }
        catch (RecordStoreException e)
        {
            Util.log(e.toString());
            e.printStackTrace();
            Util.closeRecordStore(store);
        }
    }

    public void onEnter()
    {
    }

    public void onExit()
    {
    }

    /**
     * Leaves for the main menu. While the game is still running (phase below PHASE_OVER) it saves
     * and flags the menu as paused. After game over or a win it deletes the save instead.
     * canRender is cleared before saving, so frames drawn meanwhile show the save notice and
     * advance nothing.
     */
    public void onSoftLeft()
    {
        canRender = false;
        if (state.phase < PHASE_OVER)
        {
            saveGame();
            MainMenu.paused = true;
        }
        else
        {
            deleteSave();
            MainMenu.paused = false;
        }
        if (MainMenu.paused)
        {
            // Sets the menu's first, selected and previous item to the same index before the menu
            // becomes the scene.
            MainMenu.getInstance().firstItem = 0;
            MainMenu.getInstance().selected = MainMenu.getInstance().firstItem;
            MainMenu.getInstance().previousSelected = MainMenu.getInstance().firstItem;
        }
        GameCanvas.getInstance().setScene(MainMenu.getInstance());
    }

    /**
     * Toggles pause and freezes or resumes game time with it. Shield duration, fire-rate limits
     * and effect lifetimes all use elapsedGameTime, so they stop during the pause. render skips
     * the updates while state.paused is set.
     */
    public void onSoftRight()
    {
        state.paused = !state.paused;
        if (state.paused)
        {
            pauseGameTime();
        }
        else
        {
            continueGameTime();
        }
    }

    /**
     * Only advances the timeUp latch. All movement and phase changes happen in render.
     */
    public void onUpdate()
    {
        checkTimeout();
    }
    public void onKeyPressed(int key_code, int action){}

    /**
     * Sets the player's vertical speed (health) to minus the levelLives entry for the player's
     * type. updatePlayer adds it to y every tick, so the player moves up until the top limit
     * clamps it and zeroes the speed. It is ignored while paused or before gameStarted.
     */
    public void moveUp()
    {
        if (state.paused)
        {
            return;
        }
        if (gameStarted == false)
        {
            return;
        }
        state.player.health = -levelLives[state.player.lives];
    }

    /**
     * Same as moveUp with a positive speed, so the player moves down until the bottom limit clamps
     * it.
     */
    public void moveDown()
    {
        if (state.paused)
        {
            return;
        }
        if (gameStarted == false)
        {
            return;
        }
        state.player.health = levelLives[state.player.lives];
    }

    /**
     * Sets the horizontal speed (timer) to minus the levelLives entry, moving the player left
     * until updatePlayer clamps it at the left limit.
     */
    public void moveLeft()
    {
        if (state.paused)
        {
            return;
        }
        if (gameStarted == false)
        {
            return;
        }
        state.player.timer = -levelLives[state.player.lives];
    }

    /**
     * Sets a positive horizontal speed, moving the player right until the right limit stops it.
     */
    public void moveRight()
    {
        if (state.paused)
        {
            return;
        }
        if (gameStarted == false)
        {
            return;
        }
        state.player.timer = levelLives[state.player.lives];
    }

    /**
     * Manual fire works only in the playing phase, while movement also works during get-ready and
     * the hit phase. Autofire in updatePlayer calls tryFire directly, and tryFire applies its own
     * checks.
     */
    public void onFire() throws Exception
    {
        if (state.phase != PHASE_PLAYING)
        {
            return;
        }
        if (state.paused)
        {
            return;
        }
        if (gameStarted == false)
        {
            return;
        }
        try
        {
            tryFire();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Wraps the cause's text behind a marker that names this method. Most methods here use
            // the same pattern, so a chain of markers in the final message shows the call path to
            // the failure.
            throw new Exception(new StringBuffer().append(">onPressedFire ").append(e.toString()).toString());
        }
    }
    /**
     * Zeroes the player's vertical speed so vertical movement stops. onHide does the same.
     */
    public void onShow()
    {
        if (state.paused)
        {
            return;
        }
        if (gameStarted == false)
        {
            return;
        }
        state.player.health = 0;
    }
    public void onHide()
    {
        if (state.paused)
        {
            return;
        }
        if (gameStarted == false)
        {
            return;
        }
        state.player.health = 0;
    }
    /**
     * Zeroes the player's horizontal speed so sideways movement stops. onStart does the same.
     */
    public void onLoad()
    {
        if (state.paused)
        {
            return;
        }
        if (gameStarted == false)
        {
            return;
        }
        state.player.timer = 0;
    }
    public void onStart()
    {
        if (state.paused)
        {
            return;
        }
        if (gameStarted == false)
        {
            return;
        }
        state.player.timer = 0;
    }
    public void onStop()
    {
        if (gameStarted == false)
        {
            return;
        }
    }
    /**
     * Calls SoundPlayer.toggleSound. No game state is touched.
     */
    public void reset()
    {
        SoundPlayer.toggleSound();
    }

    /**
     * Draws and advances the current phase in one call, so the game runs at the canvas frame rate.
     * Each case draws first and updates afterwards, so this frame's movement shows on the next
     * frame. Phase changes made here go through setState after the draw.
     */
    public void render(Graphics g, Rect dirty) throws Exception
    {
        try
        {
            // While the game is being saved, only the notice is drawn and nothing is updated.
            if (canRender == false)
            {
                Util.drawText("Save Game...", g, 50, 40, Graphics.HCENTER | Graphics.TOP, 0xFFFFFF);
            }
            else
            {
                switch (state.phase)
                {
                    case PHASE_LEVEL_START:
                    {
                        renderLevelIntro(g, dirty);
                        // The intro lasts over 1000 ms, or only about 750 ms when onUpdate runs
                        // and latches timeUp first.
                        if (stateElapsed() > 1000L || isTimeUp())
                        {
                            setState(PHASE_GET_READY);
                        }
                        break;
                    }
                    case PHASE_LEVEL_DONE:
                    {
                        // After 2000 ms, or after timeUp, the level number rises and
                        // restorePlayerLife adds a life or refills energy. The next intro then
                        // starts, and the toggle of the round for level 5 happens inside setState.
                        renderLevelCompleted(g, dirty);
                        if (stateElapsed() > 2000L || isTimeUp())
                        {
                            state.level++;
                            restorePlayerLife();
                            setState(PHASE_LEVEL_START);
                        }
                        break;
                    }
                    case PHASE_GET_READY:
                    {
                        // Pushes the pickup far below the screen. updateBonus and doInteractions
                        // treat a y of 80 or more as off screen, so when playing starts a fresh
                        // pickup is rolled.
                        state.bonus.multiplier = Integer.MAX_VALUE;
                        renderReady(g, dirty);
                        if (state.paused == false)
                        {
                            // Get-ready runs the world without updateBonus and with
                            // doInteractions(false). Shots still hit enemies and each other, but
                            // neither the pickup nor enemy shots touch the player.
                            updateLevelPhase();
                            updateTime();
                            updateLevelTimer();
                            updatePlayer();
                            updateShield();
                            updatePlayerAmmo();
                            updateEnemyAmmo();
                            updateGroundEnemies();
                            updateFlyEnemies();
                            updateSuperBoss();
                            updateEffects();
                            doInteractions(false);
                        }
                        // Get-ready ends after 1500 ms and ignores timeUp. stateElapsed uses the
                        // wall clock, so this delay keeps running while paused.
                        if (stateElapsed() > 1500L)
                        {
                            setState(PHASE_PLAYING);
                        }
                        break;
                    }
                    case PHASE_PLAYING:
                    {
                        renderPlaying(g, dirty);
                        // While paused the frame is still drawn with the PAUSED label, but nothing
                        // moves.
                        if (state.paused == true)
                        {
                            break;
                        }
                        // The update order lets the wave script spawn waves or change phase before
                        // anything moves. The player moves before its shots, enemies and the boss
                        // move next, and collisions are resolved last on the moved positions.
                        updateLevelPhase();
                        updateTime();
                        updateLevelTimer();
                        updatePlayer();
                        updateShield();
                        updatePlayerAmmo();
                        updateBonus();
                        updateEnemyAmmo();
                        updateEffects();
                        updateGroundEnemies();
                        updateFlyEnemies();
                        updateSuperBoss();
                        doInteractions(true);
                        break;
                    }
                    case PHASE_DEAD:
                    {
                        renderOuch(g, dirty);
                        // The world keeps running behind the hit text, with collisions limited as
                        // in get-ready. updatePlayer still runs, but hitPlayer zeroed the speeds,
                        // and tryFire refuses to fire with no energy left.
                        if (state.paused == false)
                        {
                            updateLevelPhase();
                            updateTime();
                            updateLevelTimer();
                            updatePlayer();
                            updateShield();
                            updatePlayerAmmo();
                            updateBonus();
                            updateEnemyAmmo();
                            updateEffects();
                            updateGroundEnemies();
                            updateFlyEnemies();
                            updateSuperBoss();
                            doInteractions(false);
                        }
                        // With lives left, one is spent after 2000 ms and get-ready starts a new
                        // life. Example: 1 life left becomes 0 and play resumes, while 0 lives
                        // becomes -1 and the game ends on the very first frame of this phase.
                        if (state.lives > 0)
                        {
                            if (stateElapsed() > 2000L)
                            {
                                state.lives--;
                                setState(PHASE_GET_READY);
                            }
                        }
                        else
                        {
                            state.lives--;
                            setState(PHASE_OVER);
                        }
                        break;
                    }
                    case PHASE_OVER:
                    {
                        // The world keeps moving behind the Game Over text, but updateLevelPhase
                        // and doInteractions are not called, so no waves spawn and nothing
                        // collides.
                        renderGameOver(g, dirty);
                        if (state.paused == false)
                        {
                            updateTime();
                            updateLevelTimer();
                            updatePlayer();
                            updateShield();
                            updatePlayerAmmo();
                            updateBonus();
                            updateEnemyAmmo();
                            updateGroundEnemies();
                            updateFlyEnemies();
                            updateSuperBoss();
                            updateEffects();
                        }
                        // After 3000 ms a qualifying score opens the high-score screen with its
                        // state set to 1. Otherwise markDeactivated stops the check from
                        // repeating, and the scene stays until the player leaves through the menu
                        // key.
                        if (isDeactivated() == false && stateElapsed() >= 3000L)
                        {
                            if (HighScoreScreen.getInstance().qualifiesForHighScore(state.score))
                            {
                                HighScoreScreen.getInstance().state = 1;
                                GameCanvas.getInstance().setScene(HighScoreScreen.getInstance());
                            }
                            else
                            {
                                markDeactivated();
                            }
                        }
                        break;
                    }
                    case PHASE_WON:
                    {
                        // The win screen works like game over: the world keeps moving without
                        // waves or collisions, then the same one-time high-score check runs after
                        // 3000 ms.
                        renderWin(g, dirty);
                        if (state.paused == false)
                        {
                            updateTime();
                            updateLevelTimer();
                            updatePlayer();
                            updateShield();
                            updatePlayerAmmo();
                            updateBonus();
                            updateEnemyAmmo();
                            updateGroundEnemies();
                            updateFlyEnemies();
                            updateSuperBoss();
                            updateEffects();
                        }
                        if (isDeactivated() == false && stateElapsed() >= 3000L)
                        {
                            if (HighScoreScreen.getInstance().qualifiesForHighScore(state.score))
                            {
                                HighScoreScreen.getInstance().state = 1;
                                GameCanvas.getInstance().setScene(HighScoreScreen.getInstance());
                            }
                            else
                            {
                                markDeactivated();
                            }
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">Game.render ").append(e.toString()).toString());
        }
    }

    /**
     * Paints the two side walls in a color set by round and level, a grey lane between them, ten
     * dark streaks that scroll with state.scrollPosition, and a white center line at x 50.
     * Everything is drawn within the first 80 rows.
     */
    private void renderBackground(Graphics g, Rect dirty) throws Exception
    {
        try
        {
            Util.clipScreen(g);
            if (state.round == 0)
            {
                // Round 0 walls are olive: level 3 gives 96 + (48 & 127) = 144 for red and green,
                // and level 8 wraps back to 96 because 128 & 127 is 0.
                g.setColor(96 + (state.level * 16 & 0x7f), 96 + (state.level * 16 & 0x7f), 0);
            }
            else
            {
                // Round 1 walls are green only. Levels count from 5 here, so level 5 gives 96 and
                // level 7 gives 96 + 42 = 138.
                g.setColor(0, 96 + ((state.level - 5) * 21 & 0x7f), 0);
            }
            g.fillRect(0, 0, wallWidth, 80);
            g.fillRect(101 - wallWidth, 0, wallWidth, 80);
            if (state.round == 0)
            {
                g.setColor(96, 96, 96);
            }
            else
            {
                g.setColor(96, 96, 96);
            }
            g.fillRect(wallWidth, 0, 101 - 2 * wallWidth, 80);
            // Streak i is 5 + 2i pixels tall. Its x is scrollPosition / 128 plus 13·i², and its y
            // is scrollPosition·i / 2, both wrapped into 0 to 127, so higher i streaks move faster
            // and streak 0 does not move vertically.
            for (int i = 0; i < 10; i++)
            {
                g.setColor(0, 0, 0);
                int h = 5 + i * 2;
                int x = (int)((state.scrollPosition / 128L + i * i * 13) % 128L);
                int y = (int)(state.scrollPosition * i / 2L % 128L) - h;
                g.drawLine(x, y, x, y + h);
            }
            g.setColor(0xFFFFFF);
            g.drawLine(50, 0, 50, 80);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Exception(new StringBuffer().append(">render_background ").append(e.toString()).toString());
        }
    }

    /**
     * While playing, scrollSpeed eases toward 1 by scrollStep per tick. With a positive step it
     * never passes 1: speed 20 and step 5 give 15, 10, 5, 1. In other phases the speed is kept,
     * and the scroll position still advances.
     */
    private void updateTime()
    {
        if (state.phase == PHASE_PLAYING)
        {
            if (state.scrollSpeed > 1)
            {
                state.scrollSpeed = Math.max(1, state.scrollSpeed - state.scrollStep);
            }
            else if (state.scrollSpeed < 1)
            {
                state.scrollSpeed = Math.min(1, state.scrollSpeed + state.scrollStep);
            }
        }
        // A negative step, as set for the exit (speed 2, step -2), makes the first branch raise
        // the speed instead: 4, 6, 8 and so on, until wave phase 14 sees 75.
        state.scrollPosition += state.scrollSpeed;
    }

    /**
     * Shows the 1-based level number over the background. Draw errors are only logged, so the
     * phase-change check in render still runs.
     */
    private void renderLevelIntro(Graphics g, Rect dirty)
    {
        try
        {
            renderBackground(g, dirty);
            Util.setClipBounds(g, dirty);
            Util.drawCenterLarge(new StringBuffer().append("Level ").append(state.level + 1).toString(), g);
            Util.drawHud("MENU", g);
        }
        catch (Exception e)
        {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }

    private void renderLevelCompleted(Graphics g, Rect dirty)
    {
        try
        {
            renderBackground(g, dirty);
            Util.setClipBounds(g, dirty);
            Util.drawCenterLarge(new StringBuffer().append("Level ").append(state.level + 1).append(" completed").toString(), g);
            Util.drawHud("MENU", g);
        }
        catch (Exception e)
        {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Later calls paint over earlier ones. The background and enemies come first, then shots, the
     * player, the shield and effects, and finally the HUD and the GET READY label. The falling
     * pickup is not drawn here.
     */
    private void renderReady(Graphics g, Rect dirty)
    {
        try
        {
            renderBackground(g, dirty);
            if (state.round == 0)
            {
                renderBonusSlot(g, dirty);
            }
            renderGroundEnemies(g, dirty);
            if (state.round == 1)
            {
                renderBonusOverlay(g, dirty);
            }
            renderFlyEnemies(g, dirty);
            renderSuperBoss(g, dirty);
            renderEnemyAmmo(g, dirty);
            renderAmmo(g, dirty);
            renderPlayer(g, dirty);
            renderShield(g, dirty);
            renderEffects(g, dirty);
            renderBonusInfo(g, dirty);
            renderLives(g, dirty);
            renderScore(g, dirty);
            renderEmpty(g, dirty);
            Util.setClipBounds(g, dirty);
            Util.drawCenterLarge("GET READY", g);
            Util.setClipBounds(g, dirty);
            Util.drawHud("MENU", g);
        }
        catch (Exception e)
        {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Uses the same layering as renderReady and adds the falling pickup. While paused, the PAUSED
     * label is drawn before the clip is reset for the soft-key labels.
     */
    private void renderPlaying(Graphics g, Rect dirty) throws Exception
    {
        try
        {
            {
                renderBackground(g, dirty);
                if (state.round == 0)
                {
                    renderBonusSlot(g, dirty);
                }
                renderGroundEnemies(g, dirty);
                if (state.round == 1)
                {
                    renderBonusOverlay(g, dirty);
                }
                renderFlyEnemies(g, dirty);
                renderSuperBoss(g, dirty);
                renderEnemyAmmo(g, dirty);
                renderAmmo(g, dirty);
                renderPlayer(g, dirty);
                renderShield(g, dirty);
                renderEffects(g, dirty);
                renderBonus(g, dirty);
                renderBonusInfo(g, dirty);
                renderLives(g, dirty);
                renderScore(g, dirty);
                renderEmpty(g, dirty);
                // Only the label changes when paused. render still calls this method so the frame
                // stays visible.
                if (state.paused == true)
                {
                    Util.drawCenterLarge("PAUSED", g);
                }
                Util.setClipBounds(g, dirty);
                Util.drawHud("MENU", g);
                Util.drawRightText("PAUSE", g);
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">render_Playing ").append(e.toString()).toString());
        }
    }

    /**
     * The player and shield are not drawn here. Instead, every second frame spawnBurst adds
     * fifteen effects at the player, so the hit shows as flashing debris. Because this runs in the
     * draw path, the effects are added to state during rendering.
     */
    private void renderOuch(Graphics g, Rect dirty)
    {
        try
        {
            renderBackground(g, dirty);
            if (state.round == 0)
            {
                renderBonusSlot(g, dirty);
            }
            renderGroundEnemies(g, dirty);
            if (state.round == 1)
            {
                renderBonusOverlay(g, dirty);
            }
            renderFlyEnemies(g, dirty);
            renderSuperBoss(g, dirty);
            renderEnemyAmmo(g, dirty);
            renderAmmo(g, dirty);
            // blink alternates 1, 0, 1, 0 on successive frames. renderLives reads it for the
            // flashing life counter.
            blink = blink + 1 & 1;
            if (blink == 0)
            {
                spawnBurst(state.player);
            }
            renderEffects(g, dirty);
            renderBonus(g, dirty);
            renderBonusInfo(g, dirty);
            renderLives(g, dirty);
            renderScore(g, dirty);
            renderEmpty(g, dirty);
            Util.setClipBounds(g, dirty);
            Util.drawCenterLarge("Ouch!", g);
            Util.drawHud("MENU", g);
        }
        catch (Exception e)
        {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }

    private void renderGameOver(Graphics g, Rect dirty)
    {
        try
        {
            renderBackground(g, dirty);
            if (state.round == 0)
            {
                renderBonusSlot(g, dirty);
            }
            renderGroundEnemies(g, dirty);
            if (state.round == 1)
            {
                renderBonusOverlay(g, dirty);
            }
            renderFlyEnemies(g, dirty);
            renderSuperBoss(g, dirty);
            renderEnemyAmmo(g, dirty);
            renderAmmo(g, dirty);
            renderPlayer(g, dirty);
            renderShield(g, dirty);
            renderEffects(g, dirty);
            renderBonus(g, dirty);
            renderBonusInfo(g, dirty);
            renderLives(g, dirty);
            renderScore(g, dirty);
            renderEmpty(g, dirty);
            Util.setClipBounds(g, dirty);
            Util.drawCenterLarge("Game Over", g);
            Util.drawHud("MENU", g);
        }
        catch (Exception e)
        {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }

    private void renderWin(Graphics g, Rect dirty)
    {
        try
        {
            renderBackground(g, dirty);
            if (state.round == 0)
            {
                renderBonusSlot(g, dirty);
            }
            renderGroundEnemies(g, dirty);
            if (state.round == 1)
            {
                renderBonusOverlay(g, dirty);
            }
            renderFlyEnemies(g, dirty);
            renderFlyEnemies(g, dirty);
            renderEnemyAmmo(g, dirty);
            renderAmmo(g, dirty);
            renderPlayer(g, dirty);
            renderShield(g, dirty);
            renderEffects(g, dirty);
            renderBonus(g, dirty);
            renderBonusInfo(g, dirty);
            renderLives(g, dirty);
            renderScore(g, dirty);
            renderEmpty(g, dirty);
            Util.setClipBounds(g, dirty);
            Util.drawCenterLarge("YOU WIN", g);
            Util.drawHud("MENU", g);
        }
        catch (Exception e)
        {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }

    private void renderEmpty(Graphics g, Rect dirty)
    {
    }

    /**
     * Up to three lives are drawn as hearts 15 pixels apart. More than three are shown as a number
     * beside a single heart. A negative count, as reached on the way to game over, draws no
     * hearts.
     */
    private void renderLives(Graphics g, Rect dirty) throws Exception
    {
        try
        {
            if (state.lives <= 3)
            {
                int lives = state.lives;
                // In the hit phase the last heart disappears on frames where blink is 1, so it
                // flashes.
                if (state.phase == PHASE_DEAD && blink != 0)
                {
                    lives--; /* flash */
                }
                for (int i = 0; i < lives; i++)
                {
                    GameSprites.heartFrame.draw(g, 1 + i * 15, 0, 0, 0, GameConstants.SCREEN_RECT);
                }
            }
            else
            {
                // In the hit phase the number and heart are hidden on frames where blink is 1, so
                // they flash.
                boolean b = true;
                if (state.phase == PHASE_DEAD)
                {
                    b = blink == 0; /* flash */
                }
                if (b)
                {
                    int lives = state.lives;
                    Util.setClipBounds(g, dirty);
                    g.setFont(GameConstants.smallFont);
                    Util.drawText(new StringBuffer().append("").append(lives).toString(), g, 35, 1, 0, 0xFF2020);
                    GameSprites.heartFrame.draw(g, 43, 0, 0, 0, GameConstants.SCREEN_RECT);
                }
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">render_lifes ").append(e.toString()).toString());
        }
    }

    /**
     * Adds a tenth of the points, rounded up for positive values: 1 and 10 both add 1, and 11 adds
     * 2. Zero adds nothing.
     */
    private void addScore(int points)
    {
        state.score += (points + 9) / 10;
    }

    /**
     * Eases the shown score in the draw path, so it moves only while frames are drawn.
     */
    private void renderScore(Graphics g, Rect dirty) throws Exception
    {
        try
        {
            // Moves a quarter of the way to the real score each frame, in integer math. Example:
            // shown 0 and real 100 give 25, then 43, then 57.
            animatedScore = animatedScore * 3 / 4 + state.score * 1 / 4;
            Util.setClipBounds(g, dirty);
            String s = new StringBuffer().append("").append(animatedScore).toString();
            g.setFont(GameConstants.mediumBoldFont);
            Util.drawText(s, g, 100, 1, 2, 0xFFFFFF);
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">render_scores ").append(e.toString()).toString());
        }
    }

    /**
     * Draws a bar centered on centerX. When not full, a black strip 2 pixels high is drawn first.
     * A 1-pixel colored fill then covers current / full of the width. Nothing is drawn when full
     * is zero or less, which also keeps the division safe from zero, and a negative current draws
     * no fill.
     */
    private void renderEnergyBar(Graphics g, Rect dirty, int full, int current, int centerX, int barY, int barWidth)
    {
        if (full <= 0)
        {
            return;
        }
        if (current < 0)
        {
            current = 0;
        }
        int fullWidth = barWidth;
        int halfWidth = fullWidth / 2;
        Util.setClipBounds(g, dirty);
        if (current < full)
        {
            g.setColor(0x000000);
            g.fillRect(centerX - halfWidth, barY, fullWidth, 2);
        }
        if (current > 0)
        {
            int color;
            // The color steps down as energy falls. Example: full 200, current 120 and width 20
            // give yellow, since 120 is above 100 but not above 150, with a fill 12 pixels wide.
            if (current > full * 3 / 4)
            {
                color = 0x00FF00;
            }
            else if (current > full / 2)
            {
                color = 0xFFFF00;
            }
            else if (current > full / 4)
            {
                color = 0xFF8000;
            }
            else
            {
                color = 0xFF0000;
            }
            g.setColor(color);
            g.fillRect(centerX - halfWidth, barY, current * fullWidth / full, 1);
        }
    }

    /**
     * The player's x is kept in bonus and its y in multiplier. The energy bar sits 3 pixels above
     * the top of the current frame and uses ammo as full energy and combo as current energy.
     */
    private void renderPlayer(Graphics g, Rect dirty) throws Exception
    {
        try
        {
            int startX = state.player.bonus;
            int startY = state.player.multiplier;
            Animation anim = GameSprites.playerAnimations[state.player.lives];
            anim.paint(g, startX, startY, 5, 0, GameConstants.SCREEN_RECT);
            renderEnergyBar(g, dirty, state.player.ammo, state.player.combo, startX, startY - anim.getCurrentFrameHeight() / 2 - 3, 20);
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">render_player ").append(e.toString()).toString());
        }
    }

    /**
     * Advances the player one tick: animation, then position from its speeds (timer for x, health
     * for y). The position is clamped to allowed limits, and the speed is zeroed at a limit so the
     * player stops there. s records the last step reached and appears in the error text.
     */
    private void updatePlayer() throws Exception
    {
        int s = -1;
        try
        {
            s = 0;
            Animation anim = GameSprites.playerAnimations[state.player.lives];
            s = 1;
            anim.updateTimed();
            s = 2;
            int currentFrameHeight = anim.getCurrentFrameHeight();
            s = 3;
            int w = anim.getCurrentFrameWidth() / 2;
            s = 4;
            int h = currentFrameHeight / 2;
            // The horizontal limits keep the center at least half the frame width plus 15 from
            // either side of a 100-pixel span. Example: a frame 16 wide gives minWidth 23, so x
            // stays between 23 and 77.
            int minWidth = w + 15;
            state.player.bonus += state.player.timer;
            if (state.player.bonus > 100 - minWidth)
            {
                state.player.bonus = 100 - minWidth;
                state.player.timer = 0;
            }
            else if (state.player.bonus < minWidth)
            {
                state.player.bonus = minWidth;
                state.player.timer = 0;
            }
            // From wave phase 12 on (the boss intermission, the boss fight and the exit), the
            // player cannot go above y 40. Before that the top limit is 10 plus half the frame
            // height. The bottom limit is 79 minus half the height minus 10.
            int minHeight = state.levelPhase >= 12 ? 40 : 10 + h;
            int maxHeight = 79 - h - 10;
            state.player.multiplier += state.player.health;
            if (state.player.multiplier > maxHeight)
            {
                state.player.multiplier = maxHeight;
                state.player.health = 0;
            }
            else if (state.player.multiplier < minHeight)
            {
                state.player.multiplier = minHeight;
                state.player.health = 0;
            }
            if (state.player.timer == 0 && state.player.health == 0)
            {
            }
            // When Util.randomInt(3) returns 3, the player's direction value shifts by
            // Util.randomInt(2) - 1 and is clamped to 10..20. New shots copy this value.
            if (Util.randomInt(3) == 3)
            {
                state.player.direction = Math.max(10, Math.min(20, state.player.direction + Util.randomInt(2) - 1));
            }
            s = 27;
            // With autofire on, a shot is attempted every tick, also during get-ready and the hit
            // phase. tryFire and playerFire decide whether one is actually made.
            if (SettingsScreen.getInstance().isAutoFire())
            {
                s = 28;
                tryFire();
                s = 29;
            }
            s = 30;
            // The player trails effects that grow more frequent as its energy drops, using the
            // same rules as the enemies.
            spawnHitSparks(state.player);
            s = 31;
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">update_player s=").append(s).append(" ").append(e.toString()).toString());
        }
    }

    /**
     * During get-ready, index 0 is returned whatever state.shieldIndex holds, so a new life shows
     * the first shield animation. Otherwise it returns state.shieldIndex, where -1 means no
     * shield.
     */
    private int currentShieldIndex()
    {
        int i;
        if (state.phase == PHASE_GET_READY)
        {
            i = 0;
        }
        else
        {
            i = state.shieldIndex;
        }
        return i;
    }

    private void renderShield(Graphics g, Rect dirty) throws Exception
    {
        try
        {
            int i = currentShieldIndex();
            if (i != -1)
            {
                int x = state.player.bonus;
                int y = state.player.multiplier;
                GameSprites.shieldAnimation[i].paint(g, x, y, 5, 0, dirty);
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">render_shield ").append(e.toString()).toString());
        }
    }

    /**
     * Ends the shield once more game time than its duration has passed since shieldStart. Example:
     * picked up at game time 10000 with 30000 ms, it ends on the first tick after 40000. Paused
     * time is not counted.
     */
    private void updateShield() throws Exception
    {
        try
        {
            if (state.shieldIndex != -1)
            {
                // The saved index selects the duration, so shieldDurations needs an entry for
                // every index that onBonusCatched can set.
                if (elapsedGameTime() - state.shieldStart > shieldDurations[state.shieldIndex])
                {
                    state.shieldIndex = -1;
                }
            }
            int shieldIndex = currentShieldIndex();
            if (shieldIndex != -1)
            {
                GameSprites.shieldAnimation[shieldIndex].updateTimed();
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">update_shield ").append(e.toString()).toString());
        }
    }

    private void renderAmmo(Graphics g, Rect dirty) throws Exception
    {
        // Declared outside the try so the error text can name the stage of the shot that failed.
        SaveData o = null;
        try
        {
            for (int i = 0; i < state.shots.size(); i++)
            {
                o = (SaveData)state.shots.elementAt(i);
                int x = o.bonus;
                int y = o.multiplier;
                shotSprites[o.stage].paint(g, x, y, 5, 0, dirty);
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">render_ammo ").append(e.toString()).append(" o.iType=").append(o.stage).toString());
        }
    }

    /**
     * Walks the list backwards so that removeAmmo can drop the current shot without skipping the
     * next one. Each shot moves by its speeds (timer for x, health for y) and advances its
     * animation.
     */
    private void updatePlayerAmmo() throws Exception
    {
        try
        {
            for (int i = state.shots.size() - 1; i >= 0; i--)
            {
                SaveData o = (SaveData)state.shots.elementAt(i);
                Animation anim = shotSprites[o.stage];
                anim.updateTimed();
                o.bonus += o.timer;
                o.multiplier += o.health;
                Sprite f = anim.getCurrentFrame();
                int w = (f.getWidth() + 1) / 2;
                int h = (f.getHeight() + 1) / 2;
                // A shot is dropped once it is fully outside the playfield. The bounds are x from
                // -w to 101 + w and y from 10 - h to 70 + h, where w and h are half the current
                // frame size, rounded up. removeAmmo also lowers the in-flight count that gates
                // playerFire.
                if (o.bonus < -w
                        || o.bonus > 101 + w
                        || o.multiplier < -h + 10
                        || o.multiplier > 70 + h)
                {
                    removeAmmo(i);
                    continue;
                }
                // Shots of stages 0, 2 and 3 only jitter the player's direction value, using the
                // same rule as updatePlayer.
                switch (o.stage)
                {
                    case 0:
                    case 2:
                    case 3:
                    {
                        if (Util.randomInt(3) == 3)
                        {
                            state.player.direction = Math.max(10, Math.min(20, state.player.direction + Util.randomInt(2) - 1));
                        }
                        break;
                    }
                    // Stage 1 shots count their own direction down by 4 per tick to a floor of 1.
                    // At 1 they turn into stage 2 and take stage 2's speed and power. Example:
                    // direction 15 goes 11, 7, 3, 1 and switches on the fourth tick.
                    case 1:
                    {
                        o.direction = Math.max(1, o.direction - 4);
                        if (o.direction == 1)
                        {
                            o.stage = 2;
                            o.health = -itemDurations[o.stage];
                            o.combo = levelTimes[o.lives][o.stage];
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">update_PlayerAmmo ").append(e.toString()).toString());
        }
    }

    /**
     * Creates one shot at the player, or returns null when blocked. A shot is blocked while ticks
     * is above zero or within 1500 ms of game time after the last one. The weapon row may fall
     * back to a lower row when its counters are used up, and the new shot uses the row in effect
     * after that. tryFire adds any spread copies.
     */
    private SaveData playerFire() throws Exception
    {
        int s = -1;
        SaveData objPlayer = null;
        SaveData o = null;
        try
        {
            s = 0;
            objPlayer = state.player;
            s = 1;
            if (objPlayer.ticks > 0)
            {
                Util.log("player fire: failed [count]");
                return null;
            }
            // Long.MIN_VALUE in lastTime means no earlier shot. The limit uses game time, so
            // pausing does not shorten it.
            if (objPlayer.lastTime != Long.MIN_VALUE
                    && elapsedGameTime() - objPlayer.lastTime < 1500L)
            {
                Util.log("player fire: failed [time interval]");
                return null;
            }
            objPlayer.lastTime = elapsedGameTime();
            s = 2;
            // Rows 1 and 2 spend one rocket per shot. With none left the player falls back to row
            // 0 with spread 1.
            switch (objPlayer.row)
            {
                case 1:
                case 2:
                {
                    s = 3;
                    if (state.rocketCount > 0)
                    {
                        s = 4;
                        state.rocketCount--;
                        s = 5;
                    }
                    else
                    {
                        s = 6;
                        objPlayer.row = 0;
                        objPlayer.column = 1;
                        s = 7;
                    }
                    s = 8;
                    break;
                }
                // Row 3 spends mega-fire first. Otherwise it falls back to row 1 while rockets
                // remain, without spending one for this shot, or else to row 0 keeping the spread.
                // Example: row 3 with megaFireCount 0 and rocketCount 5 fires a row 1 shot and
                // leaves 5 rockets.
                case 3:
                {
                    s = 9;
                    if (state.megaFireCount > 0)
                    {
                        s = 10;
                        state.megaFireCount--;
                        s = 11;
                    }
                    else if (state.rocketCount > 0)
                    {
                        s = 12;
                        objPlayer.row = 1;
                        s = 13;
                    }
                    else
                    {
                        s = 14;
                        objPlayer.row = 0;
                        s = 15;
                    }
                    s = 16;
                    break;
                }
            }
            s = 17;
            Animation anim = GameSprites.playerAnimations[objPlayer.lives];
            s = 18;
            o = new SaveData();
            s = 19;
            o.stage = objPlayer.row;
            s = 20;
            o.level = 1;
            s = 21;
            o.bonus = objPlayer.bonus;
            s = 22;
            // The shot starts above the player's center. The code subtracts half of
            // getCurrentFrame().getHeight(), half of getCurrentFrameHeight() and 5 more from the
            // player's y.
            o.multiplier = objPlayer.multiplier - anim.getCurrentFrame().getHeight() / 2 - anim.getCurrentFrameHeight() / 2 - 5;
            s = 23;
            o.timer = 0;
            s = 24;
            // The shot moves up at the itemDurations speed for its row and has no sideways speed.
            // Its power (combo) comes from levelTimes by player type and row.
            o.health = -itemDurations[objPlayer.row];
            s = 25;
            o.direction = state.player.direction;
            s = 26;
            o.startTime = elapsedGameTime();
            s = 27;
            o.combo = levelTimes[state.player.lives][o.stage];
            s = 28;
            state.shots.addElement(o);
            s = 29;
            // Counts the shot as in flight. removeAmmo takes it back when the shot leaves or hits.
            objPlayer.ticks++;
            s = 30;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Exception(new StringBuffer().append(">__player_fire s=").append(s).append(" ").append(e.toString()).toString());
        }
        return o;
    }

    /**
     * Fires only when the player has energy and the wave phase allows it. After a shot it sets the
     * scroll speed from that shot. With spread (column) above 1 it adds column - 1 copies fanned
     * around the first shot, for rows 0 and 1 only. It returns true when at least the first shot
     * was made.
     */
    private boolean tryFire() throws Exception
    {
        int s = -1;
        SaveData o = null;
        try
        {
            s = 0;
            SaveData objPlayer = state.player;
            s = 1;
            if (objPlayer.combo <= 0)
            {
                Util.log("player fire: failed [player energy <= 0]");
                return false;
            }
            s = 2;
            // No fire during the intermissions (phases 0, 2, 4, 6 and 8) or during the exit (phase
            // 14).
            switch (state.levelPhase)
            {
                case 0:
                case 2:
                case 4:
                case 6:
                case 8:
                case 14:
                {
                    s = 3;
                    return false;
                }
                default:
                {
                    s = 4;
                    o = playerFire();
                    s = 5;
                    if (o == null)
                    {
                        Util.log("player fire: failed [objFire == null]");
                        return false;
                    }
                    s = 6;
                    // The fire sound is held back for spawnGapMs after a kill or pickup sound.
                    if (System.currentTimeMillis() - lastStrikeTime > spawnGapMs && System.currentTimeMillis() - lastBonusTime > spawnGapMs)
                    {
                        s = 7;
                        GameConstants.fireSound.play();
                        s = 8;
                    }
                    // Each shot also sets scrollSpeed, which updateTime then eases back to 1.
                    // Example: in phase 10, power 40 with spread 3 gives 40·3/20 = 6, and in
                    // phases up to 8 power 100 gives 100/50 = 2. Stage 3 shots set a fixed 20 or
                    // 10.
                    if (state.levelPhase > 8)
                    {
                        s = 9;
                        if (o.stage == 3)
                        {
                            s = 10;
                            state.scrollSpeed = 20;
                            s = 11;
                        }
                        else
                        {
                            s = 12;
                            state.scrollSpeed = o.combo * objPlayer.column / 20;
                            s = 13;
                        }
                        s = 14;
                    }
                    else
                    {
                        s = 15;
                        if (o.stage == 3)
                        {
                            s = 16;
                            state.scrollSpeed = 10;
                            s = 17;
                        }
                        else
                        {
                            s = 18;
                            state.scrollSpeed = o.combo / 50;
                            s = 19;
                        }
                        s = 20;
                    }
                    s = 21;
                    // Spread 1 means a single shot, so no copies are added.
                    if (objPlayer.column <= 1)
                    {
                        return true;
                    }
                    s = 22;
                    // count is the number of copies. Only rows 0 and 1 are handled below, so other
                    // rows fire a single shot whatever the spread.
                    int count = objPlayer.column - 1;
                    s = 23;
                    switch (objPlayer.row)
                    {
                        case 0:
                        {
                            s = 24;
                            // Copies are fanned by index around the middle, skipping offset 0, and
                            // sit 5 pixels lower than the first shot. For count 2 the offsets are
                            // -1 and +1, giving x speeds -1 and +1 and x positions 5 pixels left
                            // and right, with the original shot left at the center. Every copy
                            // also counts as in flight.
                            for (int i = 0; i < count; i++)
                            {
                                s = 25;
                                SaveData obj = new SaveData();
                                o.copyTo(obj);
                                if ((count & 1) == 1)
                                {
                                    if (i < count / 2)
                                    {
                                        obj.timer = (i - count / 2) * 1;
                                    }
                                    else
                                    {
                                        obj.timer = (i - count / 2 + 1) * 1;
                                    }
                                }
                                else
                                {
                                    if (i < count / 2)
                                    {
                                        obj.timer = (i - count / 2) * 1;
                                    }
                                    else
                                    {
                                        obj.timer = (i - count / 2 + 1) * 1;
                                    }
                                }
                                if ((count & 1) == 1)
                                {
                                    if (i < count / 2)
                                    {
                                        obj.bonus = o.bonus + (i - count / 2) * 5;
                                    }
                                    else
                                    {
                                        obj.bonus = o.bonus + (i - count / 2 + 1) * 5;
                                    }
                                }
                                else
                                {
                                    if (i < count / 2)
                                    {
                                        obj.bonus = o.bonus + (i - count / 2) * 5;
                                    }
                                    else
                                    {
                                        obj.bonus = o.bonus + (i - count / 2 + 1) * 5;
                                    }
                                }
                                obj.multiplier = o.multiplier + 5;
                                state.shots.addElement(obj);
                                objPlayer.ticks++;
                            }
                            s = 26;
                            // For an odd count the original shot moves to the outer left slot.
                            // Example: count 3 gives copies at -1, +1 and +2, and the original
                            // moves to -2, so the four shots sit at -10, -5, +5 and +10 pixels
                            // with matching x speeds.
                            if ((count & 1) == 1)
                            {
                                s = 27;
                                o.bonus += (-1 - count / 2) * 5;
                                o.multiplier += 5;
                                s = 28;
                            }
                            s = 29;
                            if ((count & 1) == 1)
                            {
                                s = 31;
                                o.timer = (-1 - count / 2) * 1;
                                s = 32;
                            }
                            s = 33;
                            s = 34;
                            break;
                        }
                        case 1:
                        {
                            s = 35;
                            s = 36;
                            // Row 1 copies are spaced 8 pixels apart and keep the original's
                            // sideways speed of 0, so they fly in parallel. For an odd count the
                            // original shot again moves to the outer left slot.
                            for (int i = 0; i < count; i++)
                            {
                                s = 37;
                                SaveData obj = new SaveData();
                                o.copyTo(obj);
                                s = 38;
                                if ((count & 1) == 1)
                                {
                                    if (i < count / 2)
                                    {
                                        obj.bonus = o.bonus + (i - count / 2) * 8;
                                    }
                                    else
                                    {
                                        obj.bonus = o.bonus + (i - count / 2 + 1) * 8;
                                    }
                                }
                                else
                                {
                                    if (i < count / 2)
                                    {
                                        obj.bonus = o.bonus + (i - count / 2) * 8;
                                    }
                                    else
                                    {
                                        obj.bonus = o.bonus + (i - count / 2 + 1) * 8;
                                    }
                                }
                                obj.multiplier = o.multiplier + 5;
                                s = 39;
                                state.shots.addElement(obj);
                                objPlayer.ticks++;
                                s = 40;
                            }
                            s = 41;
                            if ((count & 1) == 1)
                            {
                                s = 42;
                                o.bonus += (-1 - count / 2) * 8;
                                o.multiplier += 5;
                                s = 43;
                            }
                            s = 44;
                            break;
                        }
                    }
                    break;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Exception(new StringBuffer().append(">doPlayerFire s=").append(s).append(" ").append(e.toString()).toString());
        }
        s = 46;
        return true;
    }

    private void renderBonusSlot(Graphics g, Rect dirty) throws Exception
    {
    }

    private void renderBonusOverlay(Graphics g, Rect dirty) throws Exception
    {
    }

    private void updateLevelTimer() throws Exception
    {
    }

    /**
     * Draws the power-up status. The left column shows the shield icon with its seconds left, and
     * below it the spread icon when spread is above 1. The right column, starting at y 1, shows
     * the mega-fire and rocket icons with their counts. Each icon uses the same bonusFrames index
     * as the pickup type that grants it.
     */
    private void renderBonusInfo(Graphics g, Rect dirty) throws Exception
    {
        try
        {
            int x = 1;
            int y = 3;
            if (state.shieldIndex != -1)
            {
                Sprite spr = GameSprites.bonusFrames[1];
                y += spr.getHeight();
                spr.draw(g, x + 2, y, 0, 0, GameConstants.SCREEN_RECT);
                Util.setClipBounds(g, dirty);
                g.setFont(GameConstants.smallFont);
                long durationMs = shieldDurations[state.shieldIndex];
                // Whole seconds left, rounded up by adding 999 before dividing: 1 ms left shows 1,
                // and exactly 2000 ms shows 2.
                long remainingTimeMs = durationMs - (elapsedGameTime() - state.shieldStart) + 999L;
                long remainingTimeSecs = remainingTimeMs / 1000L;
                y += spr.getHeight();
                Util.drawText(new StringBuffer().append("").append(remainingTimeSecs).toString(), g, x, y, 0, 0xFFFFFF);
            }
            if (state.player.column > 1)
            {
                // Spread 2 to 5 map to frames 4 to 7, the same indices as the pickup types that
                // set them in onBonusCatched.
                Sprite spr = GameSprites.bonusFrames[4 + state.player.column - 2];
                spr.draw(g, x + 2, y + spr.getHeight(), 0, 0, GameConstants.SCREEN_RECT);
            }
            y = 1;
            // The right-column y resets to 1, and each shown counter moves it down by two sprite
            // heights, so the rocket counter sits below the mega-fire counter when both are shown.
            if (state.megaFireCount > 0)
            {
                Sprite spr = GameSprites.bonusFrames[3];
                y += spr.getHeight();
                spr.draw(g, 101 - spr.getHeight() - 3, y, 0, 0, GameConstants.SCREEN_RECT);
                Util.setClipBounds(g, dirty);
                g.setFont(GameConstants.smallFont);
                y += spr.getHeight();
                Util.drawText(new StringBuffer().append("").append(state.megaFireCount).toString(), g, 101 - spr.getHeight() - 5, y, 0, 0xFFFFFF);
            }
            if (state.rocketCount > 0)
            {
                Sprite spr = GameSprites.bonusFrames[2];
                y += spr.getHeight();
                spr.draw(g, 101 - spr.getHeight() - 3, y, 0, 0, GameConstants.SCREEN_RECT);
                Util.setClipBounds(g, dirty);
                g.setFont(GameConstants.smallFont);
                y += spr.getHeight();
                Util.drawText(new StringBuffer().append("").append(state.rocketCount).toString(), g, 101 - spr.getHeight() - 5, y, 0, 0xFFFFFF);
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">render_bonus_info ").append(e.toString()).toString());
        }
    }

    /**
     * Draws the falling pickup only when its stage is a valid bonusFrames index and its y lies in
     * 0..79.
     */
    private void renderBonus(Graphics g, Rect dirty) throws Exception
    {
        SaveData o = null;
        try
        {
            o = state.bonus;
            if (o.stage < 0 || o.stage >= GameSprites.bonusFrames.length)
            {
                return;
            }
            Sprite spr = GameSprites.bonusFrames[o.stage];
            int h = spr.getHeight();
            if (o.multiplier < 0 || o.multiplier >= 80)
            {
                return;
            }
            spr.draw(g, o.bonus, o.multiplier, 5, 0, dirty);
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">render_bonus o.iType=").append(o.stage).append(" ").append(e.toString()).toString());
        }
    }

    /**
     * While the pickup's y is below 80, it falls by scrollSpeed plus its own speed and drifts
     * sideways at random between the walls. A pickup found outside the walls is snapped back onto
     * them.
     */
    private void updateBonus() throws Exception
    {
        try
        {
            SaveData o = state.bonus;
            Sprite spr = GameSprites.bonusFrames[o.stage];
            int h = spr.getHeight();
            int w = spr.getWidth();
            if (o.multiplier < 80)
            {
                o.multiplier += state.scrollSpeed + o.health;
                if (o.bonus > wallWidth && o.bonus < 101 - wallWidth)
                {
                    o.bonus += Util.randomInt(2) - 1;
                }
                else if (o.bonus < wallWidth)
                {
                    o.bonus = wallWidth;
                }
                else if (o.bonus > 101 - wallWidth)
                {
                    o.bonus = 101 - wallWidth;
                }
            }
            else
            {
                Util.log("update bonus");
                // Once y reaches 80 (fallen out, caught, or pushed away by get-ready), a new
                // pickup is rolled. The type comes from Util.randomInt(bonusFrames.length - 1),
                // and the start lies above the top by half its height plus up to 80 more, so its
                // arrival is delayed by a varying time.
                o.stage = Util.randomInt(GameSprites.bonusFrames.length - 1);
                spr = GameSprites.bonusFrames[o.stage];
                w = spr.getWidth();
                h = spr.getHeight();
                // The random x keeps the whole sprite between the walls. Example: width 10 and
                // walls 15 give Util.randomInt(61) + 5 + 15, so the left-most center is 20.
                o.bonus = Util.randomInt(101 - w - 2 * wallWidth) + w / 2 + wallWidth;
                o.multiplier = -h / 2 - Util.randomInt(80);
                o.health = 1;
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">update_bonus ").append(e.toString()).toString());
        }
    }

    /**
     * Applies effects for collected bonuses.
     *
     * @param iType index of the collected bonus
     */
    void onBonusCatched(int iType) throws Exception
    {
        try
        {
            // Type 0 restores a life or energy, type 1 starts shield index 0 from the current game
            // time, type 3 switches to row 3 and adds mega-fire, and types 4 to 7 set spread 2 to
            // 5.
            switch (iType)
            {
                case 0:
                {
                    restorePlayerLife();
                    break;
                }
                case 1:
                {
                    state.shieldIndex = 0;
                    state.shieldStart = elapsedGameTime();
                    break;
                }
                // A rocket pickup switches to row 1 and resets the spread to 1. This does not
                // happen when the player is already in row 1, or when row 3 still has mega-fire
                // left.
                case 2:
                {
                    if (state.player.row != 3 || state.megaFireCount <= 0)
                    {
                        if (state.player.row != 1)
                        {
                            state.player.column = 1;
                            state.player.row = 1;
                        }
                    }
                    state.rocketCount += bonusAmmoStep;
                    // The rocket count is clamped once it goes above 100. Example: 90 + 25 = 115
                    // becomes 99.
                    if (state.rocketCount > 100)
                    {
                        state.rocketCount = 99;
                    }
                    break;
                }
                case 3:
                {
                    state.player.row = 3;
                    state.megaFireCount += bonusShotStep;
                    break;
                }
                case 4:
                {
                    state.player.column = 2;
                    break;
                }
                case 5:
                {
                    state.player.column = 3;
                    break;
                }
                case 6:
                {
                    state.player.column = 4;
                    break;
                }
                case 7:
                {
                    state.player.column = 5;
                    break;
                }
            }
            // The pickup sound plays, and lastBonusTime is stamped, only when no kill sound played
            // within spawnGapMs.
            if (System.currentTimeMillis() - lastStrikeTime > spawnGapMs)
            {
                GameConstants.bonusSound.play();
                lastBonusTime = System.currentTimeMillis();
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">bonus_catched ").append(e.toString()).toString());
        }
    }

    /**
     * Treats both positions as centers. Two boxes overlap when the centers differ by less than
     * half the summed widths and less than half the summed heights. Example: widths 10 and 6 give
     * a limit of 8, so centers 7 apart collide and 8 apart do not.
     */
    private boolean collides(int left, int top, Sprite sta, int left2, int top2, Sprite picB)
    {
        boolean b = false;
        int wA = sta.getWidth();
        int hA = sta.getHeight();
        int wB = picB.getWidth();
        int hB = picB.getHeight();
        int dx = Math.abs(left - left2);
        int dy = Math.abs(top - top2);
        int w = (wA + wB) / 2;
        int h = (hA + hB) / 2;
        if (dx < w && dy < h)
        {
            b = true; /* Collision detected */
        }
        return b;
    }

    private void removeEffect(int i)
    {
        state.effects.removeElementAt(i);
    }

    /**
     * Keeps the player's in-flight count in step with the shot list. Each removal of a player shot
     * in this class goes through here, which lets playerFire fire again.
     */
    private void removeAmmo(int i)
    {
        state.player.ticks--;
        state.shots.removeElementAt(i);
    }

    /**
     * Removes an enemy shot and lowers the in-flight count of the shooter whose lives id equals
     * the shot's sequence. It checks the first matching ground enemy, the first matching flying
     * enemy, and the boss. Ground ids start at 0, flying ids at 1000 and the boss uses 5000, which
     * keeps the groups apart. A shot whose shooter died matches none.
     */
    private void removeEnemy(int i)
    {
        SaveData o = (SaveData)state.enemyShots.elementAt(i);
        for (int ii = 0; ii < state.groundEnemies.size(); ii++)
        {
            SaveData t = (SaveData)state.groundEnemies.elementAt(ii);
            if (t.lives == o.sequence)
            {
                t.ticks--;
                break;
            }
        }
        for (int ii = 0; ii < state.flyEnemies.size(); ii++)
        {
            SaveData t = (SaveData)state.flyEnemies.elementAt(ii);
            if (t.lives == o.sequence)
            {
                t.ticks--;
                break;
            }
        }
        if (state.superBoss.lives == o.sequence)
        {
            state.superBoss.ticks--;
        }
        state.enemyShots.removeElementAt(i);
    }

    /**
     * Called when a shooter dies. It sets the sequence of that shooter's remaining shots to
     * Integer.MIN_VALUE, so removeEnemy later matches no enemy that reuses the same id in a later
     * wave.
     */
    private void clearEnemyTarget(int iId)
    {
        for (int i = 0; i < state.enemyShots.size(); i++)
        {
            SaveData o = (SaveData)state.enemyShots.elementAt(i);
            if (o.sequence == iId)
            {
                o.sequence = Integer.MIN_VALUE;
            }
        }
    }

    /**
     * Removes the enemy and scores five times its full energy through addScore. Example: full
     * energy 200 passes 1000, which adds 100.
     */
    private void killGroundEnemy(int iId)
    {
        SaveData o = (SaveData)state.groundEnemies.elementAt(iId);
        clearEnemyTarget(o.lives);
        state.groundEnemies.removeElementAt(iId);
        addScore(o.ammo * 5);
    }

    /**
     * Same as killGroundEnemy for the flying list.
     */
    private void killFlyEnemy(int iId)
    {
        SaveData o = (SaveData)state.flyEnemies.elementAt(iId);
        clearEnemyTarget(o.lives);
        state.flyEnemies.removeElementAt(iId);
        addScore(o.ammo * 5);
    }

    /**
     * Five spreads of three type-0 effects each, fifteen in all, scattered by random offsets
     * around the origin's position.
     */
    private void spawnBurst(SaveData origin)
    {
        for (int i = 0; i < 5; i++)
        {
            spawnSpread(0, origin, origin, Util.randomInt(20) - 10, Util.randomInt(20) - 10);
        }
    }

    /**
     * @param bullet the enemy shot whose points are removed from the player
     * @return true if the player was destroyed
     */
    private boolean hitPlayer(SaveData bullet)
    {
        SaveData origin = state.player;
        // Subtracts the shot's power from the player's energy. At zero or below, the player stops,
        // bursts into fifteen effects and the kill sound stamps lastStrikeTime. doInteractions
        // then switches to the hit phase.
        origin.combo -= bullet.combo;
        boolean result = false;
        if (origin.combo <= 0)
        {
            result = true;
            origin.timer = 0;
            origin.health = 0;
            spawnBurst(origin);
            GameConstants.clickSound.play();
            lastStrikeTime = System.currentTimeMillis();
        }
        else
        {
            // A survived hit leaves one effect at the shot's position. It clicks only when no kill
            // or pickup sound is recent.
            spawnEffect(0, origin, bullet, 0, 0);
            if (System.currentTimeMillis() - lastStrikeTime > spawnGapMs && System.currentTimeMillis() - lastBonusTime > spawnGapMs)
            {
                GameConstants.clickSound.play();
            }
        }
        return result;
    }

    /**
     * @param position index of the ground enemy
     * @param bullet the player shot whose points are removed from the target
     * @return true if the enemy was destroyed
     */
    private boolean damageGround(int position, SaveData bullet)
    {
        SaveData origin = (SaveData)state.groundEnemies.elementAt(position);
        // A hit removes the shot's power from the enemy. At zero or below, the enemy is removed
        // and scored. Three debris effects spawn, or nine from wave phase 9 on. The local
        // reference keeps the removed enemy usable for the effects.
        origin.combo -= bullet.combo;
        boolean result = false;
        if (origin.combo <= 0)
        {
            result = true;
            killGroundEnemy(position);
            if (state.levelPhase > 8)
            {
                for (int i = 0; i < 3; i++)
                {
                    spawnSpread(2, origin, bullet, Util.randomInt(20), Util.randomInt(20));
                }
            }
            else
            {
                spawnSpread(2, origin, bullet, 0, 0);
            }
            lastStrikeTime = System.currentTimeMillis();
            GameConstants.clickSound.play();
        }
        else
        {
            // A survived hit scores a tenth of the shot's power, rounded up, and leaves one hit
            // effect, or three from wave phase 9 on.
            addScore(bullet.combo);
            if (state.levelPhase > 8)
            {
                for (int i = 0; i < 3; i++)
                {
                    spawnEffect(0, origin, bullet, Util.randomInt(20), Util.randomInt(20));
                }
            }
            else
            {
                spawnEffect(0, origin, bullet, 0, 0);
            }
            GameConstants.clickSound.play();
        }
        return result;
    }

    /**
     * Spawns three effects of the given type at source's position plus (dx, dy), each with an
     * extra jitter of Util.randomInt(10) - 5 on both axes, and returns that count.
     */
    private int spawnSpread(int type, SaveData parent, SaveData source, int dx, int dy)
    {
        int impactCount = 3;
        for (int i = 0; i < impactCount; i++)
        {
            spawnEffect(type, parent, source, dx + Util.randomInt(10) - 5, dy + Util.randomInt(10) - 5);
        }
        return impactCount;
    }

    /**
     * Creates an aimed enemy shot, or returns null when the shooter cannot fire. Firing is refused
     * when its row is -1 or when a shot of its own is still in flight.
     */
    private SaveData fireEnemyAt(SaveData origin)
    {
        SaveData objGunner = origin;
        if (objGunner.row == -1)
        {
            return null; /* Weapon is disabled */
        }
        if (objGunner.ticks > 0)
        {
            return null; /* Previous shot still in flight */
        }
        // The wait is 2000 ms minus 500 per difficulty step of game time. Example: difficulty 2
        // allows one shot per 1000 ms, while at difficulty 4 or more the wait is zero or less and
        // only the in-flight rule limits the rate.
        if (objGunner.lastTime != Long.MIN_VALUE)
        {
            if (elapsedGameTime() - objGunner.lastTime < 2000 - state.difficulty * 500)
            {
                return null; /* Max shoot rate reached */
            }
        }
        objGunner.lastTime = elapsedGameTime();
        SaveData obj = new SaveData();
        // The shot carries the shooter's id, so removeEnemy can free the shooter's in-flight slot
        // later. Its stage comes from the shooter's row.
        obj.sequence = objGunner.lives;
        obj.stage = objGunner.row;
        obj.level = 14;
        obj.bonus = objGunner.bonus;
        int nHeight = 0;
        // The shooter's kind sets its image height and the shot's power. Flying enemies (11) add
        // 10 per difficulty step to the tileHeights value for the stage, the boss (100) adds 15,
        // and ground enemies (12) add 5. Any other kind returns null.
        switch (objGunner.level)
        {
            case 11:
            {
                nHeight = flyEnemySprites[objGunner.stage].getCurrentFrameHeight();
                obj.combo = tileHeights[obj.stage] + 10 * state.difficulty;
                break;
            }
            case 100:
            {
                int iBoss = state.round;
                nHeight = bossFrames[iBoss].getHeight();
                obj.combo = tileHeights[obj.stage] + 15 * state.difficulty;
                break;
            }
            case 12:
            {
                nHeight = enemySprites[objGunner.stage].getCurrentFrameHeight();
                obj.combo = tileHeights[obj.stage] + 5 * state.difficulty;
                break;
            }
            default:
            {
                return null;
            }
        }
        /* Aim the shot at the player */
        int deltaX = (state.player.bonus - objGunner.bonus);
        int deltaY = (state.player.multiplier - objGunner.multiplier);
        // For a player below or above, the vertical speed is the tileWidths value for the row,
        // pointed at the player, and the sideways speed keeps the line: vx = dx·vy/dy. Example:
        // speed 4 with the player 20 right and 40 below gives vx 2. The shot starts at the
        // shooter's lower or upper edge, shifted up by 10.
        if (deltaY > 0)
        {
            obj.health = tileWidths[objGunner.row];
            obj.timer = (deltaX * obj.health) / deltaY;
            obj.multiplier = objGunner.multiplier + nHeight / 2 - 10;
        }
        else if (deltaY < 0)
        {
            obj.health = -tileWidths[objGunner.row];
            obj.timer = (deltaX * obj.health) / deltaY;
            obj.multiplier = objGunner.multiplier - nHeight / 2 - 10;
        }
        else
        {
            // On the same row, the shot moves sideways at a quarter of that speed, rounded up,
            // with no vertical speed. With the player exactly on top of the shooter, it moves
            // straight down.
            if (deltaX > 0)
            {
                obj.timer = (tileWidths[objGunner.row] + 3) / 4;
                obj.health = (deltaY * obj.timer) / deltaX;
                obj.multiplier = objGunner.multiplier;
            }
            else if (deltaX < 0)
            {
                obj.timer = -(tileWidths[objGunner.row] + 3) / 4;
                obj.health = (deltaY * obj.timer) / deltaX;
                obj.multiplier = objGunner.multiplier;
            }
            else
            {
                obj.health = tileWidths[objGunner.row];
                obj.timer = 0;
                obj.multiplier = objGunner.multiplier;
            }
        }
        obj.direction = objGunner.direction;
        obj.startTime = elapsedGameTime();
        state.enemyShots.addElement(obj);
        objGunner.ticks++;
        return obj;
    }

    /**
     * Each shot is drawn from enemyShotSprites by its stage. The fourth paint argument is 0 for
     * shots with positive vertical speed and 1 otherwise.
     */
    private void renderEnemyAmmo(Graphics g, Rect dirty) throws Exception
    {
        try
        {
            for (int i = 0; i < state.enemyShots.size(); i++)
            {
                SaveData o = (SaveData)state.enemyShots.elementAt(i);
                int x = o.bonus;
                int y = o.multiplier;
                enemyShotSprites[o.stage].paint(g, x, y, 5, o.health > 0 ? 0 : 1, dirty);
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">render_enemy_ammo ").append(e.toString()).toString());
        }
    }

    /**
     * Walks the list backwards so removeEnemy can drop the current shot. Shots move by their
     * speeds and, in round 1, get one extra pixel per tick in their vertical direction.
     */
    private void updateEnemyAmmo() throws Exception
    {
        try
        {
            for (int i = state.enemyShots.size() - 1; i >= 0; i--)
            {
                SaveData o = (SaveData)state.enemyShots.elementAt(i);
                Animation anim = enemyShotSprites[o.stage];
                anim.updateTimed();
                o.bonus += o.timer;
                o.multiplier += o.health;
                if (state.round == 1)
                {
                    if (o.health > 0)
                    {
                        o.multiplier++; /* Faster shots in the second round */
                    }
                    else if (o.health < 0)
                    {
                        o.multiplier--;
                    }
                }
                Sprite f = anim.getCurrentFrame();
                int w = (f.getWidth() + 1) / 2;
                int h = (f.getHeight() + 1) / 2;
                // Uses the same out-of-playfield bounds as the player's shots. A shot that leaves
                // them is removed, and its shooter's in-flight slot is freed.
                if (o.bonus < -w
                        || o.bonus > 101 + w
                        || o.multiplier < -h + 10
                        || o.multiplier > 70 + h)
                {
                    removeEnemy(i);
                }
                // Stage 4 and 6 shots count direction down by 2 per tick to 1, then become stage 5
                // or 7, taking that stage's speed while keeping their vertical sign. Example:
                // direction 14 goes 12, 10 and so on, and switches on the seventh tick.
                switch (o.stage)
                {
                    case 4:
                    {
                        o.direction = Math.max(1, o.direction - 2);
                        if (o.direction == 1)
                        {
                            o.stage = 5;
                            o.health = o.health >= 0 ? tileWidths[o.stage] : -tileWidths[o.stage];
                        }
                        break;
                    }
                    case 6:
                    {
                        o.direction = Math.max(1, o.direction - 2);
                        if (o.direction == 1)
                        {
                            o.stage = 7;
                            o.health = o.health >= 0 ? tileWidths[o.stage] : -tileWidths[o.stage];
                        }
                        break;
                    }
                    // Stage 7 shots steer one pixel per tick toward the player's x.
                    case 7:
                    {
                        if (state.player.bonus < o.bonus)
                        {
                            o.timer = -1;
                        }
                        else if (state.player.bonus > o.bonus)
                        {
                            o.timer = 1;
                        }
                        else if (state.player.bonus == o.bonus)
                        {
                            o.timer = 0;
                        }
                        if (Util.randomInt(3) == 3)
                        {
                            o.direction = Math.max(10, Math.min(20, o.direction + Util.randomInt(2) - 1));
                        }
                        break;
                    }
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 5:
                    {
                        if (Util.randomInt(3) == 3)
                        {
                            o.direction = Math.max(10, Math.min(20, o.direction + Util.randomInt(2) - 1));
                        }
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">update_EnemyAmmo ").append(e.toString()).toString());
        }
    }

    /**
     * Skips enemies more than half a frame outside rows 0..79. The fourth paint argument is 0 when
     * the player is below the enemy and 1 otherwise.
     */
    private void renderGroundEnemies(Graphics g, Rect dirty) throws Exception
    {
        int size = state.groundEnemies.size();
        for (int i = 0; i < size; i++)
        {
            SaveData o = (SaveData)state.groundEnemies.elementAt(i);
            Animation anim = enemySprites[o.stage];
            int nHeight = anim.getCurrentFrameHeight();
            if (o.multiplier < -nHeight / 2)
            {
                continue; /* Do not draw */
            }
            else if (o.multiplier > 79 + nHeight / 2)
            {
                continue;
            }
            // The energy bar width follows the wave phase: 10 pixels, 15 from phase 9 on, and 20
            // in the boss phase 13.
            boolean b = state.player.multiplier - o.multiplier > 0;
            anim.paint(g, o.bonus, o.multiplier, 5, b ? 0 : 1, GameConstants.SCREEN_RECT);
            int maxwidth = 0;
            if (state.levelPhase == 13)
            {
                maxwidth = 20;
            }
            else if (state.levelPhase >= 9)
            {
                maxwidth = 15;
            }
            else
            {
                maxwidth = 10;
            }
            renderEnergyBar(g, dirty, o.ammo, o.combo, o.bonus, o.multiplier - anim.getCurrentFrameHeight() / 2 - 3, maxwidth);
        }
    }

    /**
     * Moves ground enemies. At most one shot per tick is fired for the whole group, by the first
     * enemy whose fireEnemyAt succeeds. Enemies with no energy left are skipped. The sideways
     * speed is left as spawnGround set it.
     */
    private void updateGroundEnemies() throws Exception
    {
        try
        {
            if (enemySprites.length == 0)
            {
                return;
            }
            int size = state.groundEnemies.size();
            boolean bFired = false;
            for (int i = 0; i < size; i++)
            {
                SaveData o = (SaveData)state.groundEnemies.elementAt(i);
                if (o.combo <= 0)
                {
                    continue;
                }
                Animation anim = enemySprites[o.stage];
                int nHeight = anim.getCurrentFrameHeight();
                int euclDist = (state.player.multiplier - o.multiplier);
                int nSpeed = state.scrollSpeed;
                // After its shot the shooter backs away from the player vertically at speed 5. The
                // rules below can replace that speed in the same tick.
                if (!bFired)
                {
                    SaveData bull = fireEnemyAt(o);
                    if (bull != null)
                    {
                        bFired = true;
                        if (euclDist > 0)
                        {
                            o.health = -5;
                        }
                        else
                        {
                            o.health = 5;
                        }
                    }
                }
                // When the enemy and the player are both below y 40, the enemy moves up at 7. When
                // both are above, it moves down at 7. Otherwise an enemy near or past the top or
                // bottom edge is pushed back inside at the scroll speed.
                if (o.multiplier > 40 && state.player.multiplier > 40)
                {
                    o.health = -7;
                }
                else if (o.multiplier < 40 && state.player.multiplier < 40)
                {
                    o.health = 7;
                }
                else if (o.multiplier < -nHeight / 2)
                {
                    o.health = nSpeed;
                    o.multiplier = -nHeight / 2;
                }
                else if (o.multiplier > 79 + nHeight / 2)
                {
                    o.health = -nSpeed;
                    o.multiplier = 79 + nHeight / 2;
                }
                else if (o.multiplier < nHeight / 2)
                {
                    o.health = nSpeed;
                }
                else if (o.multiplier > 79 - nHeight / 2)
                {
                    o.health = -nSpeed;
                }
                // Position, animation and damage trail are updated after the speed is chosen, so
                // the speed set this tick applies at once.
                o.bonus += o.timer;
                o.multiplier += o.health;
                anim.updateTimed();
                spawnHitSparks(o);
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">update_ground_enemies ").append(e.toString()).toString());
        }
    }

    /**
     * Draws flying enemies with the same visibility, paint-argument and energy-bar rules as the
     * ground enemies.
     */
    private void renderFlyEnemies(Graphics g, Rect dirty) throws Exception
    {
        try
        {
            int size = state.flyEnemies.size();
            for (int i = 0; i < size; i++)
            {
                SaveData o = (SaveData)state.flyEnemies.elementAt(i);
                Animation anim = flyEnemySprites[o.stage];
                int nHeight = anim.getCurrentFrameHeight();
                if (o.multiplier < -nHeight / 2)
                {
                    continue; /* Do not draw */
                }
                else if (o.multiplier > 79 + nHeight / 2)
                {
                    continue;
                }
                boolean b = state.player.multiplier - o.multiplier > 0;
                anim.paint(g, o.bonus, o.multiplier, 5, b ? 0 : 1, GameConstants.SCREEN_RECT);
                int maxwidth = 0;
                if (state.levelPhase == 13)
                {
                    maxwidth = 20;
                }
                else if (state.levelPhase >= 9)
                {
                    maxwidth = 15;
                }
                else
                {
                    maxwidth = 10;
                }
                renderEnergyBar(g, dirty, o.ammo, o.combo, o.bonus, o.multiplier - anim.getCurrentFrameHeight() / 2 - 3, maxwidth);
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">render_fly_enemies ").append(e.toString()).toString());
        }
    }

    /**
     * The level has level % enemySprites.length + 1 ground waves, because the count is done only
     * once it exceeds the remainder. Example: 4 types on level 6 give remainder 2, so three waves.
     */
    private boolean groundWaveDone()
    {
        return state.groundWaves > state.level % enemySprites.length;
    }

    /**
     * Same rule for flying waves, using the length of flyEnemySprites.
     */
    private boolean flyWaveDone()
    {
        return state.flyWaves > state.level % flyEnemySprites.length;
    }

    /* Returns true once enough ground and flying waves have been spawned in this level. */
    public boolean isWaveDone()
    {
        return groundWaveDone() && flyWaveDone();
    }

    /**
     * True on the last level of each cycle as long as the longer sprite table. Example: with 5
     * types, levels 4, 9 and 14.
     */
    public boolean isLastWave()
    {
        int max = Math.max(enemySprites.length, flyEnemySprites.length);
        return state.level % max == max - 1;
    }

    /**
     * Spawns a row of count ground enemies. Each starts above the top at a random extra depth of
     * up to 40 pixels and falls at speed 1. Their ids are 0 to count - 1, which removeEnemy and
     * clearEnemyTarget match.
     */
    private void spawnGround(int count, boolean bExtra)
    {
        int nType = state.level % enemySprites.length;
        // Normal waves use the wave number as the type until it passes the level's highest type,
        // then a random lower type. An extra wave uses the next type up.
        nType = bExtra ? (nType + 1) % enemySprites.length : state.groundWaves <= nType ? state.groundWaves : Util.randomInt(nType);
        int h = enemySprites[nType].getCurrentFrameHeight();
        for (int i = 0; i < count; i++)
        {
            SaveData o = new SaveData();
            o.lives = i;
            o.level = 12;
            o.stage = nType;
            // Spacing divides 91 pixels evenly. Example: count 3 gives x = 22 + 5, 45 + 5 and 68 +
            // 5, which is 27, 50 and 73.
            o.bonus = (i + 1) * (101 - 10) / (count + 1) + 5;
            o.multiplier = -h / 2 - Util.randomInt(40);
            o.timer = 0;
            o.health = 1;
            o.direction = 1;
            o.ticks = 0;
            o.row = enemyDelays2[o.stage];
            // Energy is the enemySpeeds value for the type plus 100 per difficulty step, times 20
            // for an extra wave. The row, which becomes the shot stage in fireEnemyAt, comes from
            // enemyDelays2.
            o.ammo = (enemySpeeds[o.stage] + 100 * state.difficulty) * (bExtra ? 20 : 1);
            o.combo = o.ammo;
            o.startTime = elapsedGameTime();
            state.groundEnemies.addElement(o);
        }
        state.groundWaves++;
    }

    /**
     * Works like spawnGround with ids from 1000. Each enemy gets a starting sideways speed from
     * enemyMinLevels and a direction value of 10 plus Util.randomInt(10). The shot row comes from
     * enemyCounts, and an extra wave gets 25 times the energy.
     */
    private void spawnFly(int count, boolean bExtra)
    {
        int nType = state.level % flyEnemySprites.length;
        nType = bExtra ? (nType + 1) % flyEnemySprites.length : state.flyWaves <= nType ? state.flyWaves : Util.randomInt(nType);
        int h = flyEnemySprites[nType].getCurrentFrameHeight();
        for (int i = 0; i < count; i++)
        {
            SaveData o = new SaveData();
            o.lives = 1000 + i;
            o.level = 11;
            o.stage = nType;
            o.bonus = (i + 1) * (101 - 10) / (count + 1) + 5;
            o.multiplier = -h / 2 - Util.randomInt(40);
            o.timer = enemyMinLevels[o.stage];
            o.health = 1;
            o.direction = 10 + Util.randomInt(10);
            o.ticks = 0;
            o.row = enemyCounts[o.stage];
            o.ammo = (enemyRanges[o.stage] + 100 * state.difficulty) * (bExtra ? 25 : 1);
            o.combo = o.ammo;
            o.startTime = elapsedGameTime();
            state.flyEnemies.addElement(o);
        }
        state.flyWaves++;
    }

    /**
     * Drawn only in the boss phase while combo is zero or more. Its energy bar is as wide as the
     * boss image.
     */
    private void renderSuperBoss(Graphics g, Rect dirty) throws Exception
    {
        if (state.levelPhase != 13)
        {
            return;
        }
        if (state.superBoss.combo < 0)
        {
            return;
        }
        try
        {
            int i = state.round;
            SaveData superBoss = state.superBoss;
            Sprite spr = bossFrames[i];
            spr.draw(g, superBoss.bonus, superBoss.multiplier, 5, 0, dirty);
            renderEnergyBar(g, dirty, superBoss.ammo, superBoss.combo, superBoss.bonus, superBoss.multiplier - spr.getHeight() / 2 - 3, spr.getWidth());
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">render_super_boss ").append(e.toString()).toString());
        }
    }

    /**
     * Moves the boss by its speeds, jitters its direction value within 5..40, and tries to fire
     * every tick, limited by fireEnemyAt.
     */
    private void updateSuperBoss() throws Exception
    {
        if (state.levelPhase != 13)
        {
            return;
        }
        if (state.superBoss.combo < 0)
        {
            return;
        }
        int s = -1;
        try
        {
            int i = state.round;
            s = 0;
            SaveData superBoss = state.superBoss;
            superBoss.bonus += superBoss.timer;
            superBoss.multiplier += superBoss.health;
            s = 9;
            superBoss.direction = Math.max(5, Math.min(40, superBoss.direction + Util.randomInt(2) - 1));
            s = 10;
            Sprite spr = bossFrames[i];
            int w = spr.getWidth() * 2;
            int h = spr.getHeight();
            int wa = w / 2;
            int ha = h / 2;
            // wa equals the image width. Within that distance of the left or right edge, the
            // sideways speed steps by 1 toward the inside, capped at 2 either way, so the boss
            // turns over a few ticks.
            if (superBoss.bonus < wa)
            {
                superBoss.timer = Math.min(2, superBoss.timer + 1);
            }
            else if (superBoss.bonus > 100 - wa)
            {
                superBoss.timer = Math.max(-2, superBoss.timer - 1);
            }
            s = 19;
            // Near the top the vertical speed steps toward +1, and below y 26 it steps toward -1,
            // keeping the boss in the upper band. Its starting speed of 2 holds until one of these
            // applies.
            if (superBoss.multiplier < ha)
            {
                superBoss.health = Math.min(1, superBoss.health + 1);
            }
            else if (superBoss.multiplier > 26)
            {
                superBoss.health = Math.max(-1, superBoss.health - 1);
            }
            s = 20;
            // The returned shot is ignored, because fireEnemyAt has already added it to the enemy
            // shot list.
            fireEnemyAt(superBoss);
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">update_super_boss s=").append(s).append(" ").append(e.toString()).toString());
        }
    }

    /**
     * Places the boss at x 50 moving right 3 and down 2, with its start y taken from the
     * bonusFrames height for the round. Id 5000 links its shots back to it. Energy is the
     * levelGoals entry plus 5000 per difficulty step. Level 100 makes fireEnemyAt and
     * doInteractions treat it as the boss.
     */
    private void spawnSuperBoss()
    {
        int nBoss = state.round;
        int magnitudeES = 10 + Util.randomInt(10);
        SaveData superBoss = state.superBoss;
        superBoss.lives = 5000;
        superBoss.level = 100;
        superBoss.bonus = 50;
        superBoss.multiplier = GameSprites.bonusFrames[nBoss].getHeight();
        superBoss.timer = 3;
        superBoss.health = 2;
        superBoss.direction = magnitudeES;
        superBoss.ticks = 0;
        superBoss.row = levelCounts[nBoss];
        superBoss.column = 1;
        superBoss.ammo = levelGoals[nBoss] + state.difficulty * 5000;
        superBoss.combo = state.superBoss.ammo;
        superBoss.startTime = elapsedGameTime();
        superBoss.lastTime = Long.MIN_VALUE;
        superBoss.endTime = Long.MIN_VALUE;
        // Raising bossWaves tells wave phase 13 that the boss was spawned, so its death leads to
        // the exit instead of a second boss.
        state.bossWaves++;
    }

    /**
     * Moves to the next wave phase and clears all wave counters. Speed 10 with step 5 eases to 1
     * in two ticks (5, then 1), and the intermission phases wait for exactly 1.
     */
    private void nextPhase()
    {
        state.levelPhase++;
        state.scrollSpeed = 10;
        state.scrollStep = 5;
        state.bossWaves = 0;
        state.groundWaves = 0;
        state.flyWaves = 0;
    }

    /* Controls the wave progression of a level and spawns new enemies
     * once the previous ones are gone. */
    private void updateLevelPhase()
    {
        // Phases run 0 to 15 in order, except that phase 8 branches. Levels below 4 go to 9,
        // levels 4 and 9 go to 11, and other levels go to 10. Phases 9, 10 and 13 jump to 14. Wave
        // phases spawn nothing until both their enemies and all enemy shots are gone.
        switch (state.levelPhase)
        {
            // Unlike the later phases, this one has no PHASE_PLAYING check, so it can also advance
            // during get-ready and the hit phase.
            case 0: /* Intermission before the ground waves */
            {
                if (state.scrollSpeed == 1)
                {
                    nextPhase();
                }
                break;
            }
            case 1: /* Ground waves */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                if (state.groundEnemies.size() > 0)
                {
                    break; /* Wait until all enemies are killed */
                }
                else if (state.enemyShots.size() > 0)
                {
                    break; /* Wait until enemy shots are gone */
                }
                // After the last ground wave, speed 20 with step 1 gives the following
                // intermission 19 ticks before the speed reaches 1.
                if (groundWaveDone())
                {
                    state.levelPhase++;
                    state.scrollSpeed = 20;
                    state.scrollStep = 1;
                }
                else
                {
                    // Each new wave sets speed 15 with step 1, which eases to 1 while the wave is
                    // fought.
                    state.scrollSpeed = 15;
                    state.scrollStep = 1;
                    spawnGround(2 + state.difficulty, false);
                }
                break;
            }
            case 2: /* Intermission */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                if (state.scrollSpeed == 1)
                {
                    nextPhase();
                }
                break;
            }
            case 3: /* Flying waves */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                if (state.flyEnemies.size() > 0)
                {
                    break; /* Wait until all enemies are killed */
                }
                else if (state.enemyShots.size() > 0)
                {
                    break; /* Wait until enemy shots are gone */
                }
                if (flyWaveDone())
                {
                    state.levelPhase++;
                    state.scrollSpeed = 20;
                    state.scrollStep = 1;
                }
                else
                {
                    state.scrollSpeed = 15;
                    state.scrollStep = 1;
                    spawnFly(2 + state.difficulty, false);
                }
                break;
            }
            case 4: /* Intermission */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                if (state.scrollSpeed == 1)
                {
                    nextPhase();
                }
                break;
            }
            case 5: /* Mixed waves, one kind at a time */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                if (state.enemyShots.size() > 0)
                {
                    break;
                }
                else if (state.groundEnemies.size() > 0)
                {
                    break;
                }
                else if (state.flyEnemies.size() > 0)
                {
                    break;
                }
                if (isWaveDone())
                {
                    state.levelPhase++;
                    state.scrollSpeed = 20;
                    state.scrollStep = 1;
                }
                else
                {
                    state.scrollSpeed = 15;
                    state.scrollStep = 1;
                    // Alternates kinds. A ground wave spawns whenever ground waves are not ahead
                    // of flying ones: 0 and 0 give ground, and 1 and 0 give flying.
                    if (state.groundWaves <= state.flyWaves)
                    {
                        spawnGround(2 + state.difficulty, false);
                    }
                    else
                    {
                        spawnFly(2 + state.difficulty, false);
                    }
                }
                break;
            }
            case 6: /* Intermission */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                if (state.scrollSpeed == 1)
                {
                    nextPhase();
                }
                break;
            }
            case 7: /* Mixed waves, both kinds at once */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                if (state.enemyShots.size() > 0)
                {
                    break;
                }
                else if (state.groundEnemies.size() > 0)
                {
                    break;
                }
                else if (state.flyEnemies.size() > 0)
                {
                    break;
                }
                if (isWaveDone())
                {
                    state.levelPhase++;
                    // Speed 50 gives this intermission 49 ticks before the branch to the extra
                    // wave.
                    state.scrollSpeed = 50;
                    state.scrollStep = 1;
                    GameConstants.winLevelSound.play();
                }
                else
                {
                    state.scrollSpeed = 15;
                    state.scrollStep = 1;
                    spawnGround(1 + state.difficulty, false);
                    spawnFly(1 + state.difficulty, false);
                }
                break;
            }
            case 8: /* Intermission before the extra wave */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                if (state.scrollSpeed == 1)
                {
                    GameConstants.winLevelSound.play();
                    nextPhase();
                    // nextPhase has just set phase 9 and cleared the counters. The assignments
                    // below pick the actual target.
                    if (state.level == 4 || state.level == 9)
                    {
                        state.levelPhase = 11; /* Extra wave of both kinds, then the boss */
                    }
                    else if (state.level < 4)
                    {
                        state.levelPhase = 9; /* Extra ground wave */
                    }
                    else
                    {
                        state.levelPhase = 10; /* Extra flying wave */
                    }
                }
                break;
            }
            case 9: /* Extra ground wave */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                if (state.enemyShots.size() > 0)
                {
                    break;
                }
                else if (state.groundEnemies.size() > 0)
                {
                    break;
                }
                else if (state.groundWaves == 0)
                {
                    spawnGround(2 + state.difficulty, true);
                }
                else
                {
                    // Speed 2 with step -2 makes updateTime raise the speed by 2 per tick, so
                    // phase 14 reaches 75 after about 37 ticks.
                    state.levelPhase = 14; /* Prepare exit */
                    state.scrollSpeed = 2;
                    state.scrollStep = -2;
                }
                break;
            }
            case 10: /* Extra flying wave */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                if (state.enemyShots.size() > 0)
                {
                    break;
                }
                else if (state.flyEnemies.size() > 0)
                {
                    break;
                }
                if (state.flyWaves == 0)
                {
                    spawnFly(2 + state.difficulty, true);
                }
                else
                {
                    state.levelPhase = 14; /* Prepare exit */
                    state.scrollSpeed = 2;
                    state.scrollStep = -2;
                }
                break;
            }
            case 11: /* Extra wave of both kinds */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                if (state.enemyShots.size() > 0)
                {
                    break;
                }
                else if (state.groundEnemies.size() > 0)
                {
                    break;
                }
                else if (state.flyEnemies.size() > 0)
                {
                    break;
                }
                // Both kinds spawn together here, so checking flyWaves alone shows whether the
                // combined extra wave has been spawned.
                if (state.flyWaves == 0)
                {
                    spawnGround(1 + state.difficulty, true);
                    spawnFly(1 + state.difficulty, true);
                }
                else
                {
                    state.levelPhase++; /* Go to boss attack */
                    state.scrollSpeed = 50;
                    state.scrollStep = 1;
                    GameConstants.winLevelSound.play();
                }
                break;
            }
            case 12: /* Intermission before boss attack */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                if (state.scrollSpeed == 1)
                {
                    GameConstants.winLevelSound.play();
                    nextPhase();
                    state.levelPhase = 13;
                }
                break;
            }
            case 13: /* Boss attack */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                if (state.enemyShots.size() > 0)
                {
                    break;
                }
                else if (state.superBoss.combo >= 0)
                {
                    break; /* Wait until the boss is killed */
                }
                else if (state.bossWaves == 0)
                {
                    Util.log("[CALL _data._iEnemyGroup]");
                    spawnSuperBoss();
                }
                else
                {
                    state.levelPhase = 14; /* Prepare exit */
                    state.scrollSpeed = 2;
                    state.scrollStep = -2;
                }
                break;
            }
            case 14: /* Prepare exit */
            {
                if (state.phase != PHASE_PLAYING)
                {
                    return;
                }
                // The exit ends once the rising scroll speed reaches 75.
                if (state.scrollSpeed >= 75)
                {
                    state.levelPhase++;
                }
                break;
            }
            default: /* Level is completed */
            {
                // Phase 15 ends the level. From level 9 on the game is won, and earlier levels go
                // to the level-done screen, which raises the level.
                if (state.level >= 9)
                {
                    setState(PHASE_WON);
                }
                else
                {
                    setState(PHASE_LEVEL_DONE);
                }
                break;
            }
        }
    }

    /**
     * Moves flying enemies with the same one-shot-per-tick rule as ground enemies. They also
     * bounce sideways at speed 5 off the edges.
     */
    private void updateFlyEnemies() throws Exception
    {
        try
        {
            if (flyEnemySprites.length == 0)
            {
                return;
            }
            boolean bFired = false;
            int size = state.flyEnemies.size();
            for (int i = 0; i < size; i++)
            {
                SaveData o = (SaveData)state.flyEnemies.elementAt(i);
                if (o.combo <= 0)
                {
                    continue;
                }
                Animation anim = flyEnemySprites[o.stage];
                int nWidth = anim.getCurrentFrameWidth();
                int nHeight = anim.getCurrentFrameHeight();
                int euclDist = (state.player.multiplier - o.multiplier);
                if (!bFired)
                {
                    SaveData bull = fireEnemyAt(o);
                    if (bull != null)
                    {
                        bFired = true;
                        if (euclDist > 0)
                        {
                            o.health = -2;
                        }
                        else
                        {
                            o.health = 2;
                        }
                    }
                }
                // The sideways bounce uses half the frame width as the margin on a 100-pixel span.
                if (o.bonus < nWidth / 2)
                {
                    o.timer = 5;
                }
                else if (o.bonus > 100 - nWidth / 2)
                {
                    o.timer = -5;
                }
                // Same vertical rules as the ground enemies, but with speed 10 for the shared-half
                // case and a fixed 2 for edge corrections and recoil.
                if (o.multiplier > 40 && state.player.multiplier > 40)
                {
                    o.health = -10;
                }
                else if (o.multiplier < 40 && state.player.multiplier < 40)
                {
                    o.health = 10;
                }
                else if (o.multiplier < -nHeight / 2)
                {
                    o.health = 2;
                    o.multiplier = -nHeight / 2;
                }
                else if (o.multiplier > 79 + nHeight / 2)
                {
                    o.health = -2;
                    o.multiplier = 79 + nHeight / 2;
                }
                else if (o.multiplier < nHeight / 2)
                {
                    o.health = 2;
                }
                else if (o.multiplier > 79 - nHeight / 2)
                {
                    o.health = -2;
                }
                o.bonus += o.timer;
                o.multiplier += o.health;
                anim.updateTimed();
                spawnHitSparks(o);
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">update_fly_enemies ").append(e.toString()).toString());
        }
    }

    private void resetSuperBossAttack()
    {
        state.superBoss.combo = -1; /* Marks the boss as gone */
    }

    /**
     * @param bullet the player shot whose points are removed from the boss
     * @return true if the boss was destroyed
     */
    private boolean damageSuperBoss(SaveData bullet)
    {
        SaveData origin = state.superBoss;
        // A hit removes the shot's power from the boss. At zero or below, three debris effects
        // spawn, or twenty-four (eight spreads) from wave phase 9 on, and combo -1 lets phase 13
        // move to the exit. Killing the boss adds no score here, but survived hits score a tenth
        // of the shot's power.
        origin.combo -= bullet.combo;
        boolean result = false;
        if (origin.combo <= 0)
        {
            result = true;
            if (state.levelPhase > 8)
            {
                for (int i = 0; i < 8; i++)
                {
                    spawnSpread(2, origin, bullet, Util.randomInt(30), Util.randomInt(30));
                }
            }
            else
            {
                spawnSpread(2, origin, bullet, 0, 0);
            }
            resetSuperBossAttack();
            lastStrikeTime = System.currentTimeMillis();
            GameConstants.clickSound.play();
        }
        else
        {
            addScore(bullet.combo);
            if (state.levelPhase > 8)
            {
                for (int i = 0; i < 3; i++)
                {
                    spawnEffect(0, origin, bullet, Util.randomInt(20), Util.randomInt(20));
                }
            }
            else
            {
                spawnEffect(0, origin, bullet, 0, 0);
            }
            GameConstants.clickSound.play();
        }
        return result;
    }

    /**
     * @param position index of the flying enemy
     * @param bullet the player shot whose points are removed from the target
     * @return true if the enemy was destroyed
     */
    private boolean damageFly(int position, SaveData bullet)
    {
        // Same rules as damageGround, applied to the flying list.
        SaveData origin = (SaveData)state.flyEnemies.elementAt(position);
        origin.combo -= bullet.combo;
        boolean result = false;
        if (origin.combo <= 0)
        {
            result = true;
            killFlyEnemy(position);
            if (state.levelPhase > 8)
            {
                for (int i = 0; i < 3; i++)
                {
                    spawnSpread(2, origin, bullet, Util.randomInt(20), Util.randomInt(20));
                }
            }
            else
            {
                spawnSpread(2, origin, bullet, 0, 0);
            }
            lastStrikeTime = System.currentTimeMillis();
            GameConstants.clickSound.play();
        }
        else
        {
            addScore(bullet.combo);
            if (state.levelPhase > 8)
            {
                for (int i = 0; i < 3; i++)
                {
                    spawnEffect(0, origin, bullet, Util.randomInt(20), Util.randomInt(20));
                }
            }
            else
            {
                spawnEffect(0, origin, bullet, 0, 0);
            }
            GameConstants.clickSound.play();
        }
        return result;
    }

    /**
     * Resolves collisions in a fixed order. Player shots are checked against ground and flying
     * enemies, then against the boss, then against enemy shots. Only when bPlaying is set do the
     * pickup and enemy shots meet the player. Lists are walked backwards so removals by index do
     * not skip elements.
     */
    private void doInteractions(boolean bPlaying) throws Exception
    {
        try
        {
            Sprite playerSprite = GameSprites.playerAnimations[state.player.lives].getCurrentFrame();
            int px = state.player.bonus;
            int py = state.player.multiplier;
            // A shot damages every enemy it overlaps in the same tick. It is then removed with a
            // hit effect, except stage 3 shots, which pass through and keep flying.
            for (int i = state.shots.size() - 1; i >= 0; i--)
            {
                SaveData playerBullet = (SaveData)state.shots.elementAt(i);
                Sprite stateBullet = shotSprites[playerBullet.stage].getCurrentFrame();
                boolean flag = false;
                for (int ii = state.groundEnemies.size() - 1; ii >= 0; ii--)
                {
                    SaveData o = (SaveData)state.groundEnemies.elementAt(ii);
                    Sprite f = enemySprites[o.stage].getCurrentFrame();
                    if (collides(o.bonus, o.multiplier, f, playerBullet.bonus, playerBullet.multiplier, stateBullet))
                    {
                        flag = true;
                        damageGround(ii, playerBullet);
                    }
                }
                for (int ii = state.flyEnemies.size() - 1; ii >= 0; ii--)
                {
                    SaveData o = (SaveData)state.flyEnemies.elementAt(ii);
                    Sprite f = flyEnemySprites[o.stage].getCurrentFrame();
                    if (collides(o.bonus, o.multiplier, f, playerBullet.bonus, playerBullet.multiplier, stateBullet))
                    {
                        flag = true;
                        damageFly(ii, playerBullet);
                    }
                }
                if (flag && playerBullet.stage != 3)
                {
                    removeAmmo(i);
                    spawnEffect(0, playerBullet, playerBullet, 0, 0);
                }
            }
            // The boss is tested only in phase 13 while its combo is above zero. Each overlapping
            // shot deals damage, and stage 3 shots again survive the hit.
            if (state.superBoss.combo > 0 && state.levelPhase == 13)
            {
                for (int i = state.shots.size() - 1; i >= 0; i--)
                {
                    SaveData playerBullet = (SaveData)state.shots.elementAt(i);
                    Sprite stateBullet = shotSprites[playerBullet.stage].getCurrentFrame();
                    boolean flag = false;
                    int i2 = state.round;
                    if (state.superBoss.level == 100)
                    {
                        Sprite f = bossFrames[i2];
                        if (collides(state.superBoss.bonus, state.superBoss.multiplier, f, playerBullet.bonus, playerBullet.multiplier, stateBullet))
                        {
                            flag = true;
                            if (damageSuperBoss(playerBullet))
                            {
                            }
                        }
                    }
                    if (flag && playerBullet.stage != 3)
                    {
                        removeAmmo(i);
                        spawnEffect(0, playerBullet, playerBullet, 0, 0);
                    }
                }
            }
            // Shots cancel each other. An enemy shot touching any player shot is destroyed and
            // scores a tenth of its power. The player shot is used up unless it is stage 3.
            for (int i = state.enemyShots.size() - 1; i >= 0; i--)
            {
                SaveData o = (SaveData)state.enemyShots.elementAt(i);
                Sprite f = enemyShotSprites[o.stage].getCurrentFrame();
                boolean flag = false;
                for (int i2 = state.shots.size() - 1; i2 >= 0; i2--)
                {
                    SaveData playerBullet = (SaveData)state.shots.elementAt(i2);
                    Sprite stateBullet = shotSprites[playerBullet.stage].getCurrentFrame();
                    if (collides(o.bonus, o.multiplier, f, playerBullet.bonus, playerBullet.multiplier, stateBullet))
                    {
                        if (playerBullet.stage != 3)
                        {
                            removeAmmo(i2);
                            spawnEffect(0, playerBullet, o, 0, 0);
                        }
                        flag = true;
                    }
                }
                if (flag)
                {
                    removeEnemy(i);
                    spawnEffect(0, o, o, 0, 0);
                    addScore(o.combo);
                    if (System.currentTimeMillis() - lastStrikeTime > spawnGapMs && System.currentTimeMillis() - lastBonusTime > spawnGapMs)
                    {
                        GameConstants.clickSound.play();
                    }
                }
            }
            if (bPlaying == false)
            {
                return; /* Bonus and player hits are disabled */
            }
            // Catching moves the pickup's y to 80 before its effect is applied, so updateBonus
            // rolls a new one on the next tick.
            if (state.bonus.multiplier < 80)
            {
                if (collides(px, py, playerSprite, state.bonus.bonus, state.bonus.multiplier, GameSprites.bonusFrames[state.bonus.stage]))
                {
                    state.bonus.multiplier = 80;
                    onBonusCatched(state.bonus.stage);
                }
                // An enemy shot touching the player is removed. Without a shield it costs energy,
                // and a fatal hit switches to the hit phase and ends the checks for this tick.
                // With a shield it only leaves a type-1 effect and a possible click.
                for (int i = state.enemyShots.size() - 1; i >= 0; i--)
                {
                    SaveData o = (SaveData)state.enemyShots.elementAt(i);
                    Sprite f = enemyShotSprites[o.stage].getCurrentFrame();
                    if (collides(px, py, playerSprite, o.bonus, o.multiplier, f))
                    {
                        removeEnemy(i);
                        if (state.shieldIndex == -1)
                        {
                            if (hitPlayer(o))
                            {
                                setState(PHASE_DEAD);
                                return;
                            }
                        }
                        else
                        {
                            spawnEffect(1, state.player, o, 0, 0);
                            if (System.currentTimeMillis() - lastStrikeTime > spawnGapMs && System.currentTimeMillis() - lastBonusTime > spawnGapMs)
                            {
                                GameConstants.clickSound.play();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">doWordlInteraction ").append(e.toString()).toString());
        }
    }

    /**
     * Each effect is drawn from effectSprites by its type at its own position.
     */
    private void renderEffects(Graphics g, Rect dirty) throws Exception
    {
        try
        {
            for (int i = 0; i < state.effects.size(); i++)
            {
                SaveData o = (SaveData)state.effects.elementAt(i);
                int x = o.bonus;
                int y = o.multiplier;
                effectSprites[o.stage].paint(g, x, y, 5, 0, dirty);
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">render_effects ").append(e.toString()).toString());
        }
    }

    /**
     * Each effect animation advances once per tick and is shared by all effects of that type, so
     * effects of one type show the same frame.
     */
    private void updateEffects() throws Exception
    {
        try
        {
            for (int i = 0; i < effectSprites.length; i++)
            {
                effectSprites[i].updateTimed(); /* Advance every effect animation */
            }
            for (int i = state.effects.size() - 1; i >= 0; i--)
            {
                SaveData o = (SaveData)state.effects.elementAt(i);
                // Effects live 500 ms of game time. Only damage trails get a speed (scrollSpeed +
                // 1 downward), and effects that leave the playfield bounds are removed early.
                if (elapsedGameTime() - o.startTime > 500L)
                {
                    removeEffect(i);
                }
                else
                {
                    Animation anim = effectSprites[o.stage];
                    o.bonus += o.timer;
                    o.multiplier += o.health;
                    Sprite f = anim.getCurrentFrame();
                    int w = (f.getWidth() + 1) / 2;
                    int h = (f.getHeight() + 1) / 2;
                    if (o.bonus < -w
                            || o.bonus > 101 + w
                            || o.multiplier < -h + 10
                            || o.multiplier > 70 + h)
                    {
                        removeEffect(i);
                        continue;
                    }
                }
            }
        }
        catch (Exception e)
        {
            throw new Exception(new StringBuffer().append(">update_effects ").append(e.toString()).toString());
        }
    }

    /**
     * @param dest target to generate impacts from
     */
    private void spawnHitSparks(SaveData dest) throws Exception
    {
        int s = -1;
        try
        {
            s = 0;
            // No trail above three quarters of full energy. Above half there is one per 500 ms,
            // above a quarter one per 250 ms, and below that one per 125 ms. Example: full 400 and
            // current 150 fall in the quarter-to-half band, so one trail effect spawns every 250
            // ms.
            if (dest.combo > (dest.ammo * 3) / 4)
            {
                s = 1;
            }
            else if (dest.combo > dest.ammo / 2)
            {
                s = 2;
                if (dest.endTime == Long.MIN_VALUE
                        || elapsedGameTime() - dest.endTime > 500L)
                {
                    s = 3;
                    SaveData o = spawnEffect(2, dest, dest, Util.randomInt(10) - 5, Util.randomInt(10) - 5);
                    s = 4;
                    o.health = state.scrollSpeed + 1;
                    s = 5;
                    dest.endTime = elapsedGameTime();
                    s = 6;
                }
                s = 7;
            }
            else if (dest.combo > dest.ammo / 4)
            {
                s = 8;
                if (dest.endTime == Long.MIN_VALUE
                        || elapsedGameTime() - dest.endTime > 250L)
                {
                    s = 9;
                    SaveData o = spawnEffect(2, dest, dest, Util.randomInt(10) - 5, Util.randomInt(10) - 5);
                    s = 10;
                    o.health = state.scrollSpeed + 1;
                    s = 11;
                    dest.endTime = elapsedGameTime();
                    s = 12;
                }
                s = 13;
            }
            else
            {
                s = 14;
                if (dest.endTime == Long.MIN_VALUE
                        || elapsedGameTime() - dest.endTime > 125L)
                {
                    s = 15;
                    SaveData o = spawnEffect(2, dest, dest, Util.randomInt(10) - 5, Util.randomInt(10) - 5);
                    s = 16;
                    o.health = state.scrollSpeed + 1;
                    s = 17;
                    dest.endTime = elapsedGameTime();
                    s = 18;
                }
                s = 19;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new Exception(new StringBuffer().append(">generateDiim s=").append(s).append(" ").append(e.toString()).toString());
        }
        s = 20;
    }

    /**
     * Creates an effect of the given type at source's position plus (bx, by), tagged with parent's
     * id and stamped with the current game time for the 500 ms lifetime in updateEffects. It is
     * returned so that callers can give it a speed.
     */
    private SaveData spawnEffect(int type, SaveData parent, SaveData source, int bx, int by)
    {
        SaveData obj = new SaveData();
        obj.sequence = parent.lives;
        obj.stage = type;
        obj.bonus = source.bonus + bx;
        obj.multiplier = source.multiplier + by;
        obj.startTime = elapsedGameTime();
        state.effects.addElement(obj);
        return obj;
    }
}
