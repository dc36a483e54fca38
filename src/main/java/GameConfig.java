/**
 * Holds the game's tuning tables and integer codes as interface fields, which Java makes public,
 * static and final, so any implementing class reads them by bare name. Extending GameSprites lets
 * the sprite arrays name its animations directly. Several tables share an index: the five
 * enemySprites entries line up with the five-entry speed, delay, count, range and level-bound
 * arrays, and the four shotSprites entries with the four itemDurations entries. Only the array
 * references are final, so a write to an element at run time is seen by every implementer.
 */
public interface GameConfig extends GameSprites{

    // ------------------------------------------------------------------------
    // SCORING CONSTANTS
    // ------------------------------------------------------------------------

    int[] enemyScores = new int[] {
        200, 300, 150
    };

    // ------------------------------------------------------------------------
    // STARTING CONSTANTS
    // ------------------------------------------------------------------------

    int[] levelLives = new int[] {
        5, // Level 0
        3, // Level 1
        7  // Level 2
    };

    /**
     * The mode codes 0 to 2 cover the same range as the three entries of levelLives and the three
     * rows of levelTimes.
     */
    int MODE_DEFAULT = 0;
    int MODE_FAST    = 1;
    int MODE_SLOW    = 2;

    // ------------------------------------------------------------------------
    // ITEM CONSTANTS
    // ------------------------------------------------------------------------

    Animation[] effectSprites = new Animation[] {
        blast1Animation,
        blast2Animation,
        blast3Animation
   };

    /**
     * Item codes 0 to 3 fall inside the four-entry shotSprites and itemDurations arrays and inside
     * each four-column row of levelTimes.
     */
    int ITEM_SHIELD = 0;
    int ITEM_SPEED  = 1;
    int ITEM_BOMB   = 2;
    int ITEM_EXTRA  = 3;

    Animation[] shotSprites = new Animation[] {
        fire1Animation,
        rocketAnimation,
        longRocketAnimation,
        megaShootAnimation
    };

    int[] itemDurations = new int[] {
        6,  // Duration0
        6,  // Duration1
        10, // Duration2
        10  // Duration3
    };

    /**
     * Each row rises left to right. Row 1 is row 0 times 1.5, so 20 becomes 30 and 400 becomes
     * 600. Row 2 is row 0 times 0.75, so 20 becomes 15 and 400 becomes 300.
     */
    int[][] levelTimes = new int[][] {
        { 20, 40, 100, 400 },   // Times0
        { 30, 60, 150, 600 },   // Times1
        { 15, 30, 75,  300 }    // Times2
    };

    /**
     * -1 lies outside every array index here, so it cannot match a real entry.
     */
    int NO_SELECTION = -1;

    // ------------------------------------------------------------------------

    // DIRECTION CONSTANTS
    int DIR_NONE  = 0;
    /**
     * Direction codes 0 to 4 and tile codes 5 to 7 do not overlap.
     */
    int DIR_UP    = 1;
    int DIR_DOWN  = 2;
    int DIR_LEFT  = 3;
    int DIR_RIGHT = 4;

    // TILE CONSTANTS
    int TILE_WALL  = 5;
    int TILE_FLOOR = 6;
    int TILE_GOAL  = 7;

    Animation[] enemyShotSprites = new Animation[] {
        coreAnimation,
        blueFireballAnimation,
        fireballAnimation,
        toxicAnimation,
        bombAnimation,
        bombTallAnimation,
        bigRocketAnimation,
        bigRocketTallAnimation
    };

    /**
     * tileWidths and tileHeights each have eight entries, the same count as enemyShotSprites.
     */
    int[] tileWidths = new int[] {
        6, 6, 6, 6,
        5, 6, 5, 6
    };

    int[] tileHeights = new int[] {
        10, 10, 15, 20,
        15, 25, 20, 30
    };

    // ------------------------------------------------------------------------

    // Enemy Tank Base Constants
    Animation[] enemySprites = new Animation[] {
        tankAnimation0,
        tankAnimation1,
        tankAnimation2,
        tankAnimation3,
        tankAnimation4
    };

    int[] enemySpeeds  = new int[] { 50,  75,  100, 125, 150 }; // Speeds
    int[] enemyDelays2 = new int[] {  0,   0,   0,    5,   5  }; // Delays
    int[] enemyCounts  = new int[] {  1,   1,   2,    3,   4  }; // Counts

    int[] enemyRanges = new int[] { 40, 50, 60, 75, 100 }; // Range
    int[] enemyMinLevels = new int[] { 1, 1, 1, 1, 1 }; // Min Levels
    int[] enemyMaxLevels = new int[] { 2, 2, 2, 2, 2 }; // Max Levels

    // ------------------------------------------------------------------------
    // STAGE CONSTANTS
    // ------------------------------------------------------------------------

    Animation[] flyEnemySprites = new Animation[] {
        enemy0Animation,
        enemy1Animation,
        enemy2Animation,
        enemy3Animation,
        enemy4Animation
    };

    Sprite[] bossFrames = new Sprite[] {
        bossFrame1,
        bossFrame2,
    };

    // Level Goals
    int[] levelGoals = new int[] {
        5000,  // Level 1
        10000  // Level 2
    };

    // Level Enemy Counts
    int[] levelCounts = new int[] {
        6, // Level 1
        7  // Level 2
    };
};
