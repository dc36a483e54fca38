/*
 * Builds the game's images, sprites and animations once, as constants of an interface, so any
 * class that implements or names it can read them directly. Each image comes from a resource
 * through Util.loadImage, each Sprite cuts a rectangle out of one image, and each Animation
 * combines a Sprite array with an array of indices into it, a delay array and, for some, a fourth
 * int array. Fields are initialized in the order written when the interface is first initialized,
 * so a field may only use fields declared above it. Several index and delay arrays are shared
 * between animations.
 */
import javax.microedition.lcdui.Image;

public interface GameSprites extends GameConstants {
    /**
     * Interface fields are final, but array contents are not: this index array and
     * playerFrameDelays are passed to all three player animations below, so writing into either
     * changes all three.
     */
    int[] playerFrameIndex = new int[] {0};
    long[] playerFrameDelays = new long[] {100000};

    Image player1Image = Util.loadImage("/player1.png");
    /**
     * All three player ships use the same 12 by 12 rectangle at the origin of their own image, so
     * the three animations differ only in image.
     */
    Sprite player1Frames[] = new Sprite[] { new Sprite(player1Image, 0, 0, 12, 12) };
    Image player2Image = Util.loadImage("/player2.png");
    Sprite player2Frames[] = new Sprite[] { new Sprite(player2Image, 0, 0, 12, 12) };
    Image player3Image = Util.loadImage("/player3.png");
    Sprite player3Frames[] = new Sprite[] { new Sprite(player3Image, 0, 0, 12, 12) };

    /**
     * Entries follow player1, player2 and player3 in that order, so index 0 is built from
     * player1Image.
     */
    Animation[] playerAnimations = new Animation[] {
            new Animation(player1Frames, playerFrameIndex, playerFrameDelays),
            new Animation(player2Frames, playerFrameIndex, playerFrameDelays),
            new Animation(player3Frames, playerFrameIndex, playerFrameDelays)
    };

    //Shild section
    Image shieldImage = Util.loadImage("/shield.png");
    /**
     * Eight steps alternating between frame 0 and frame 1 of shieldFrames; shieldFrameIndices,
     * shieldFrameDelays and shieldFrameFlags each have eight entries.
     */
    int[] shieldFrameIndices = new int[] {0, 1,0,1,0,1,0,1};

    long[] shieldFrameDelays = new long[] {10, 10,10,10,10,10,10,10};

    int[] shieldFrameFlags = new int[] {0,0,0,0,0,0,0,0};

    /**
     * The two 16 by 16 frames sit side by side: the second starts at 16, exactly one width past
     * the first.
     */
    Sprite shieldFrames[] = new Sprite[] {
        new Sprite( shieldImage,  0, 0, 16, 16),
        new Sprite( shieldImage,  16, 0, 16, 16)
    };

    Animation[] shieldAnimation = new Animation[] {
        new Animation( shieldFrames, shieldFrameIndices, shieldFrameDelays, shieldFrameFlags)
    };

    //USUAL FIRE
    Image fire1Image = Util.loadImage("/ammo/fire1.png");
    int[] fire1Indices = new int[] {0};
    long[] fire1Delays = new long[] {100000};
    Sprite[] fire1Frames = new Sprite[] { new Sprite( fire1Image,  0, 0, 4, 4) };
    /**
     * A single index 0 with a single delay, the pattern every one-frame animation in this
     * interface follows.
     */
    Animation fire1Animation = new Animation( fire1Frames, fire1Indices, fire1Delays );

    //USUAL ROCKET section
    Image rocketImage = Util.loadImage("/ammo/rocket1.png");
    int[] rocketIndices = new int[] {0};
    long[] rocketDelays = new long[] {100000};
    Sprite[] rocketFrames = new Sprite[] { new Sprite( rocketImage,  0, 0, 3, 12)};
    /**
     * Same origin in rocketImage as the short rocket but 17 rows tall instead of 12; it reuses
     * rocketIndices and rocketDelays.
     */
    Sprite[] longRocketFrames =  new Sprite[] {new Sprite( rocketImage,  0, 0,3, 17)} ;
    Animation rocketAnimation = new Animation( rocketFrames, rocketIndices, rocketDelays );
    Animation longRocketAnimation = new Animation( longRocketFrames, rocketIndices, rocketDelays);


    //mega ray
    Image megaShootImage = Util.loadImage("/ammo/megashoot.png");
    int[] megaShootIndices = new int[] {0};
    long[] megaShootDelays = new long[] {100000};
    /**
     * A 60 by 10 rectangle, the widest sprite cut in this interface.
     */
    Sprite[] megaShootFrames = new Sprite[] { new Sprite( megaShootImage,  0, 0, 60, 10)};
    Animation megaShootAnimation = new Animation( megaShootFrames, megaShootIndices, megaShootDelays );

    //bonus life
    Sprite heartFrame = new Sprite( Util.loadImage("/heart.png"),  0, 0, 12, 11);

    //ALL BONUSESS
    //bonus ids
    int BONUS_LIFE = 0;
    /**
     * Bonus ids run from 0 to 7 and are positions in both bonusLabels and bonusFrames, which each
     * have eight entries; a new bonus needs an entry at the same position in both.
     */
    int BONUS_SHIELD = 1;
    int BONUS_ROCKET = 2;
    int BONUS_MEGA_FIRE = 3;
    int BONUS_MULTI_FIRE_2 = 4;
    int BONUS_MULTI_FIRE_3 = 5;
    int BONUS_MULTI_FIRE_4 = 6;
    int BONUS_MULTI_FIRE_5 = 7;
    String[] bonusLabels = new String[] { "Life or Energy", "Shield", "Rocket", "Mega Fire","Multi Fire (x2)", "Multi Fire (x3)","Multi Fire (x4)", "Multi Fire (x5)" };
    
    Image bonusesImage = Util.loadImage("/bonuses.png");

    /**
     * Position 0 is heartFrame, a 12 by 11 cut from its own image; ids 1 to 7 cut 10 by 10 squares
     * from bonusesImage at a left offset of (id - 1) * 10, so BONUS_SHIELD (1) starts at 0 and
     * BONUS_MULTI_FIRE_5 (7) at 60.
     */
    Sprite bonusFrames[] = new Sprite[]{
        heartFrame,
        new Sprite( bonusesImage, 0,0,  10,  10),
        new Sprite( bonusesImage, 10,0,  10,  10),
        new Sprite( bonusesImage, 20,0,  10,  10),
        new Sprite( bonusesImage, 30,0,  10,  10),
        new Sprite( bonusesImage, 40,0,  10,  10),
        new Sprite( bonusesImage, 50,0,  10,  10),
        new Sprite( bonusesImage, 60,0,  10,  10)
    };

    //ENEMY SPRITES

    //core ammo
    int[] coreIndices = new int[] {0};
    /**
     * coreIndices and coreDelays are also passed to the red and blue fireball, bomb and big rocket
     * animations below, so changing them changes all of those.
     */
    long[] coreDelays = new long[] {100000};
    Image coreImage = Util.loadImage("/enemy_ammo/core.png");
    Sprite[] coreFrames = new Sprite[] { new Sprite( coreImage,  0, 0, 5, 5)};
    Animation coreAnimation = new Animation( coreFrames, coreIndices, coreDelays);


    //toxic ammo
    int[] toxicIndices = new int[] {0,0,0,0};
    long[] toxicDelays = new long[] {25,25, 25,25};
    /**
     * All four toxicIndices are 0, so each step uses the single sprite in toxicFrames; the steps
     * differ only in the values of toxicOrder, passed as the fourth array.
     */
    int[] toxicOrder = new int[] {0,3,2,1};
    Image toxicImage = Util.loadImage("/enemy_ammo/Toxic_fire.png");
    Sprite[] toxicFrames = new Sprite[] { new Sprite( toxicImage,  0, 0, 10, 10)};
    Animation toxicAnimation = new Animation( toxicFrames, toxicIndices, toxicDelays, toxicOrder);

    //red fire
    Image fireballImage = Util.loadImage("/enemy_ammo/Fireball.png");
    Sprite[] fireballFrames = new Sprite[] { new Sprite( fireballImage,  0, 0, 5, 10)};
    Animation fireballAnimation = new Animation( fireballFrames, coreIndices, coreDelays);

    //blue fire
    Image blueFireballImage = Util.loadImage("/enemy_ammo/Fireball_blue.png");
    Sprite[] blueFireballFrames = new Sprite[] { new Sprite( blueFireballImage,  0, 0, 5, 10)};
    Animation blueFireballAnimation = new Animation( blueFireballFrames, coreIndices, coreDelays);

    //bomb
    Image bombImage = Util.loadImage("/enemy_ammo/bomb.png");
    /**
     * The bomb rectangle starts 6 rows down and is 11 tall, so it ends at row 17, the same bottom
     * edge as the 17-tall rectangle in bombTallFrames; the short frame is the lower part of the
     * tall one.
     */
    Sprite[] bombFrames = new Sprite[] { new Sprite( bombImage,  0, 6, 9, 11)};
    Animation bombAnimation = new Animation( bombFrames, coreIndices, coreDelays);
    Sprite[] bombTallFrames = new Sprite[] { new Sprite( bombImage,  0, 0, 9, 17)};
    Animation bombTallAnimation = new Animation( bombTallFrames, coreIndices, coreDelays);

    //rockets
    Image bigRocketImage = Util.loadImage("/enemy_ammo/big_rocket.png");
    /**
     * Same layout as the bomb: starting at 9 with height 18 ends at 27, the height of the
     * bigRocketTallFrames cut, so the short frame is the lower part of the tall one.
     */
    Sprite[] bigRocketFrames = new Sprite[] { new Sprite( bigRocketImage,  0, 9, 11, 18)};
    Animation bigRocketAnimation = new Animation( bigRocketFrames, coreIndices, coreDelays);
    Sprite[] bigRocketTallFrames = new Sprite[] { new Sprite( bigRocketImage,  0, 0, 11, 27)};
    Animation bigRocketTallAnimation = new Animation( bigRocketTallFrames, coreIndices, coreDelays);

    //enemies index, delay
    int[] enemyIndices = new int[] {0};
    /**
     * Shared by every ship and tank animation below, so changing them changes all of those.
     */
    long[] enemyDelays = new long[] {100000};
    
    //ships
    Image enemy0Image = Util.loadImage("/enemy0.png");
    Sprite[] enemy0Frames = new Sprite[] { new Sprite( enemy0Image,  0, 0, 5, 6)};
    Animation enemy0Animation = new Animation( enemy0Frames, enemyIndices, enemyDelays);

    //ships
    Image enemy1Image = Util.loadImage("/enemy1.png");
    Sprite[] enemy1Frames = new Sprite[] { new Sprite( enemy1Image,  0, 0, 7, 9)};
    Animation enemy1Animation = new Animation( enemy1Frames, enemyIndices, enemyDelays);

    //ships
    Image enemy2Image = Util.loadImage("/enemy2.png");
    Sprite[] enemy2Frames = new Sprite[] { new Sprite( enemy2Image,  0, 0, 8, 9)};
    Animation enemy2Animation = new Animation( enemy2Frames, enemyIndices, enemyDelays);

    //ships
    Image enemy3Image = Util.loadImage("/enemy3.png");
    Sprite[] enemy3Frames = new Sprite[] { new Sprite( enemy3Image,  0, 0, 8, 7)};
    Animation enemy3Animation = new Animation( enemy3Frames, enemyIndices, enemyDelays);


    //ships
    Image enemy4Image = Util.loadImage("/enemy4.png");
    Sprite[] enemy4Frames = new Sprite[] { new Sprite( enemy4Image,  0, 0, 8, 9)};
    Animation enemy4Animation = new Animation( enemy4Frames, enemyIndices, enemyDelays);

    //tanks
    Image tanksImage = Util.loadImage("/tanks.png");

    /**
     * The five tank frames are packed left to right with no gap, each offset being the previous
     * one plus its width: 0+7=7, 7+7=14, 14+8=22, 22+8=30, so resizing one frame shifts every
     * later offset.
     */
    Sprite[] tankFrame0 = new Sprite[] { new Sprite( tanksImage,  0, 0, 7, 9)};
    Animation tankAnimation0 = new Animation( tankFrame0, enemyIndices, enemyDelays);
    Sprite[] tankFrame1 = new Sprite[] { new Sprite( tanksImage,  7, 0, 7, 9)};
    Animation tankAnimation1 = new Animation( tankFrame1, enemyIndices, enemyDelays);
    Sprite[] tankFrame2 = new Sprite[] { new Sprite( tanksImage,  14, 0, 8, 7)};
    Animation tankAnimation2 = new Animation( tankFrame2, enemyIndices, enemyDelays);
    Sprite[] tankFrame3 = new Sprite[] { new Sprite( tanksImage,  22, 0, 8, 9)};
    Animation tankAnimation3 = new Animation( tankFrame3, enemyIndices, enemyDelays);
    Sprite[] tankFrame4 = new Sprite[] { new Sprite( tanksImage,  30, 0, 7, 9)};
    Animation tankAnimation4 = new Animation( tankFrame4, enemyIndices, enemyDelays);



    //blasts indices, delays, flags

    int[] blastIndices = new int[] {0,1,0,1,0,1,0,1,0,1,0,1};
    /**
     * Twelve steps alternating frames 0 and 1; blastIndices, blastDelays and blastFlags each have
     * twelve entries and are shared by all three blast animations.
     */
    long[] blastDelays = new long[] {25,25, 25, 25, 25, 25, 25, 25, 25, 25,25, 25};
    int[] blastFlags = new int[] {0,0,0,0, 0, 0, 0, 0,0, 0, 0, 0};

    //blast frames
    Image blast1Image = Util.loadImage("/fx/blast1.png");
    /**
     * The first frame is 12 by 11 at the left edge; the second, 15 by 15, starts at 12, right
     * after the first frame's width. The same two cuts are repeated for blast2Image and
     * blast3Image.
     */
    Sprite[] blast1Frames = new Sprite[] { new Sprite( blast1Image,  0, 0, 12, 11),
                                         new Sprite( blast1Image,  12, 0, 15, 15)
                                         };
    Animation blast1Animation = new Animation( blast1Frames, blastIndices, blastDelays, blastFlags );


    Image blast2Image = Util.loadImage("/fx/blast2.png");
    Sprite[] blast2Frames = new Sprite[] { new Sprite( blast2Image,  0, 0, 12, 11),
                                         new Sprite( blast2Image,  12, 0, 15, 15)
                                                                              };
    Animation blast2Animation = new Animation( blast2Frames, blastIndices, blastDelays, blastFlags );


    Image blast3Image = Util.loadImage("/fx/blast3.png");
    Sprite[] blast3Frames = new Sprite[] { new Sprite( blast3Image,  0, 0, 12, 11),
                                         new Sprite( blast3Image,  12, 0, 15, 15)
                                                                              };
    Animation blast3Animation = new Animation( blast3Frames, blastIndices, blastDelays, blastFlags );


    //boss
    Image bossImage1 = Util.loadImage("/boss1.png");
    /**
     * Boss frames are plain Sprites with no Animation, one 39 by 20 rectangle per boss image.
     */
    Sprite bossFrame1 = new Sprite( bossImage1, 0,0,39, 20 );
    Image bossImage2 = Util.loadImage("/boss2.png");
    Sprite bossFrame2 = new Sprite( bossImage2, 0,0,39, 20 );
    /**
     * menuImage stays a whole Image and is not cut into a Sprite.
     */
    Image menuImage = Util.loadImage("/menu.png");
}
