/*
 * Drives the game's display on its own thread. The constructor prepares the menu, the settings, an
 * off-screen buffer, the logo image and the start music, then starts run. Run shows a loading
 * screen, releases the music and installs the main menu as the current scene. From then on, run
 * keeps rendering the scene into the buffer and requesting repaints, while paint copies that
 * buffer to the screen according to a static state. Key events are translated to game actions and
 * passed to the scene. setScene swaps scenes and resets the shown and painted flags that run uses
 * to call onShow and then onResume once per scene.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameCanvas extends Canvas implements Runnable, GameConstants {
    private boolean hasError = false;
    /**
     * Single instance, assigned at the start of the constructor so that getInstance calls made
     * during construction, such as from Util.loadImage, return this object instead of building
     * another.
     */
    private static GameCanvas instance = null;
    private Screen scene = null;
    private boolean visible = true;
    /**
     * Set by markActivity, setScene and the timeout checks; cleared by run once a shown scene has
     * been drawn.
     */
    private boolean needsRedraw = true;
    /**
     * sceneShown becomes true on the first run pass after setScene, which calls onShow, and
     * scenePainted on the second pass, which calls onResume. The key handlers ignore input until
     * sceneShown is true.
     */
    private boolean sceneShown = false;
    private boolean scenePainted = false;
    /**
     * Long.MIN_VALUE marks that no timer is pending for either time.
     */
    private long lastTouchTime = Long.MIN_VALUE;
    private long lastKeyTime = Long.MIN_VALUE;
    /**
     * Off-screen image of 101 by 80 pixels that run renders the scene into and paint copies to the
     * screen.
     */
    private Image buffer;
    public static Image logo;

    public static final int KEY_NONE = -1;
    public static final int KEY_BACK = -4;

    public static Thread thread;
    private static final int STATE_LOADING_START = -3;
    private static final int STATE_LOADING = -2;
    private static final int STATE_IDLE = -1;

    private static int state = STATE_IDLE;
    public static int loadProgress = 0;
    /**
     * Divisor for the loading percentage. loadProgress rises by one per image loaded in
     * Util.loadImage, so 14 loaded images show 50%.
     */
    private int loadTotal = 28;

    private static SoundPlayer music;

    public GameCanvas() {
        instance = this;
        // One try covers every step, so a failure in any step skips the remaining ones and is only
        // reported on the console.
        try {
            MainMenu.getInstance();
            MainMenu.paused = GameScreen.hasSave();
            SettingsScreen.getInstance().onEnter();
            buffer = Image.createImage(101, 80);
            logo = Image.createImage("/logo.png");

            music = new SoundPlayer("start.mid");
            startSound.play();
        } catch (Exception e) {
            System.out.println("Buffer image error");
        }
        // Set after the try so the canvas starts idle, drawing only the logo, even when a loading
        // step failed; run later moves it to the other states.
        state = STATE_IDLE;
        thread = new Thread(this);
        thread.start();
    }

    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    /**
     * Records a touch so that checkTimeouts forces another redraw 500 ms later.
     */
    public void markActivity() {
        lastTouchTime = System.currentTimeMillis();
        needsRedraw = true;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean needsRedraw() {
        return needsRedraw;
    }

    public boolean isSceneShown() {
        return sceneShown;
    }

    public boolean isScenePainted() {
        return scenePainted;
    }

    public Screen getScene() {
        return scene;
    }

    /**
     * The old scene's onExit runs before the swap and the new scene's onEnter after it. Exceptions
     * from either are logged, so the swap always completes. onShow and onResume are not called
     * here but by the run loop on its next passes, after the flags below are reset.
     */
    public void setScene(Screen s) {
        try {
            // Collection is requested before and after the swap so the old scene's memory can be
            // reclaimed before the new one loads.
            Runtime.getRuntime().gc();
            if (scene != null) {
                try {
                    scene.onExit();
                } catch (Exception e) {
                    Util.log(e.toString());
                    e.printStackTrace();
                }
            }

            scene = s;
            sceneShown = scenePainted = false;

            Util.log("setScene " + scene);
            needsRedraw = true;
            Runtime.getRuntime().gc();

            if (scene != null) {
                try {
                    scene.onEnter();
                } catch (Exception e) {
                    Util.log(e.toString());
                    e.printStackTrace();
                }
            }

        } finally {
            Util.log(" free=" + Runtime.getRuntime().freeMemory() +
                    " total=" + Runtime.getRuntime().totalMemory());
        }

    }

    /**
     * Number keys 2, 4, 6, 8 and 5 map to UP, LEFT, RIGHT, DOWN and FIRE regardless of the
     * device's own mapping. Star maps to 0, which matches no game action, so it only triggers the
     * key-code switch in keyPressed.
     */
    private int translateKey(int keyCode) {
        int action;
        if (keyCode == KEY_NUM2) {
            action = UP;
        } else if (keyCode == KEY_NUM6) {
            action = RIGHT;
        } else if (keyCode == KEY_NUM4) {
            action = LEFT;
        } else if (keyCode == KEY_NUM8) {
            action = DOWN;
        } else if (keyCode == KEY_NUM5) {
            action = FIRE;
        } else if (keyCode == KEY_STAR) {
            action = 0;
        } else {
            action = getGameAction(keyCode);
        }
        return action;
    }

    protected void showNotify() {
        visible = true;
    }

    protected void hideNotify() {
        visible = false;
    }

    protected void keyPressed(int keyCode) {
        // Key code -8 opens the heap overlay for one second (see renderHeapInfo); this runs even
        // before the scene is shown.
        if (keyCode == -8) {
            // remember the time for the heap info overlay
            repaint();
            lastKeyTime = System.currentTimeMillis();
        }

        if (!sceneShown) {
            return;
        }

        try {
            int action = translateKey(keyCode);
            // Any callback below can call setScene, which clears sceneShown. Each recheck stops
            // dispatching to a scene that is no longer current until run shows the new one.
            scene.onKeyPressed(keyCode, action);

            if (!sceneShown) {
                return;
            }

            switch (action) {
                case UP:
                    scene.moveUp();
                    break;

                case RIGHT:
                    scene.moveRight();
                    break;

                case LEFT:
                    scene.moveLeft();
                    break;

                case DOWN:
                    scene.moveDown();
                    break;

                case FIRE:
                    // Soft-key codes -1 and -4 never trigger onFire, even if the device maps them
                    // to FIRE; the key-code switch handles them instead.
                    if (keyCode != KEY_NONE && keyCode != KEY_BACK) {
                        scene.onFire();
                    }
                    break;
                default:
                    break;
            }
            if (!sceneShown) {
                return;
            }

            switch (keyCode) {
                case KEY_BACK:
                    scene.onSoftRight();
                    break;

                case KEY_STAR:
                    scene.reset();
                    break;

                case KEY_NONE:
                    scene.onSoftLeft();
                    break;
                default:
                    break;
            }

            if (sceneShown) {
                // onUpdate runs after every handled press, once both the direction dispatch and
                // the key-code dispatch are done.
                scene.onUpdate();
            }
        } catch (Exception e) {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }

    protected void keyReleased(int keyCode) {
        if (!sceneShown) {
            return;
        }

        try {
            int action = translateKey(keyCode);
            scene.onKeyReleased(keyCode, action);

            if (!sceneShown) {
                return;
            }

            // Released keys use a separate mapping: directions and FIRE call these scene callbacks
            // rather than the move methods used on press.
            switch (action) {
                case UP:
                    scene.onShow();
                    break;

                case RIGHT:
                    scene.onStart();
                    break;

                case LEFT:
                    scene.onLoad();
                    break;

                case DOWN:
                    scene.onHide();
                    break;

                case FIRE:
                    scene.onStop();
                    break;
                default:
                    break;
            }

            if (!sceneShown) {
                return;
            }

            switch (keyCode) {
                case KEY_NONE:
                    scene.onDispose();
                    break;

                case KEY_BACK:
                    scene.onRefresh();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            Util.log(e.toString());
            e.printStackTrace();
        }
    }

    protected void keyRepeated(int keyCode) {
        if (!sceneShown) {
            return;
        }
        try {
            int action = translateKey(keyCode);
            scene.onKeyRepeated(keyCode, action);

            if (!sceneShown) {
                return;
            }
            // Replays the press so that holding a key repeats movement and fire; keyPressed
            // rechecks sceneShown itself.
            keyPressed(keyCode);
        } catch (Exception e) {
            Util.log(e.toString());
            e.printStackTrace();
        }

    }

    private void renderLoading(Graphics g) {
        Util.setClipBounds(g, SCREEN_RECT);

        g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xffffff);
        g.setFont(smallFont);
        // Integer percentage: for example, loadProgress 7 of 28 gives 700 / 28 = 25%. Align 5
        // centers the text on (50, 75).
        Util.drawText("" + loadProgress * 100 / (loadTotal) + '%',
                g, 50, 75, 5, 0xd0d0d0);
        System.out.println(" " + loadProgress + '%');
    }

    protected void drawScene() {
        try {
            scene.render(buffer.getGraphics(), SCREEN_RECT);
        } catch (Exception e) {
            hasError = true;
            e.printStackTrace();
        }
    }

    /**
     * Only draws; the scene is rendered into buffer on the run thread. In STATE_LOADING, which
     * holds once the main menu is set, the buffer is copied and the heap overlay drawn. The other
     * states draw the logo, with the loading percentage added in STATE_LOADING_START.
     */
    protected void paint(Graphics g) {
        switch (state) {
            case STATE_LOADING_START:
                renderLoading(g);
                break;
            case STATE_LOADING:
                if (buffer == null) {
                    return;
                }
                Util.log("Painting");
                try {
                    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                    renderOverlay(g);
                } catch (Exception e) {
                    hasError = true;
                    e.printStackTrace();
                    return;
                }
                break;
            case STATE_IDLE:
                g.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
                break;
        }
    }

    private void renderOverlay(Graphics g) throws Exception {
        renderHeapInfo(g);
    }

    private void checkTimeouts() throws Exception {
        // Fires once, 500 ms after markActivity, then clears the time so it does not repeat.
        if ((lastTouchTime != Long.MIN_VALUE) &&
                ((System.currentTimeMillis() - lastTouchTime) > 500)) {
            lastTouchTime = Long.MIN_VALUE;
            needsRedraw = true;
            repaint();
        }
    }

    private void renderHeapInfo(Graphics g) throws Exception {
        try {
            // Outside the one-second window after key -8, the overlay is skipped and the time
            // cleared, but a repaint is still requested.
            if ((lastKeyTime == Long.MIN_VALUE) ||
                    (System.currentTimeMillis() - lastKeyTime > 1000)) {
                lastKeyTime = Long.MIN_VALUE;
                needsRedraw = true;
                repaint();
                return;
            }
            Util.clipScreen(g);
            g.setFont(smallFont);
            g.setColor(0x0);
            g.fillRect(27, 0, 55, 15);
            g.setColor(0xffffff);
            // Total and free heap in kilobytes, rounded up: 1025 bytes shows as 2K.
            Util.drawText((Runtime.getRuntime().totalMemory() + 1023) / 1024 +
                    "K/" +
                    (Runtime.getRuntime().freeMemory() + 1023) / 1024 + "K    ",
                    g, 30, 0, 0, 0xffffff);

        } catch (Exception e) {
            // The rethrown exception reaches paint's catch, which records the failure in hasError.
            throw new Exception(">render_heap_info " + e.toString());
        }
    }


    public void run() {
        // Minimum time the loading screen stays up, in ms.
        final int LOADING_STEP_MS = 0;
        long start = System.currentTimeMillis();

        loadProgress = 1;
        state = STATE_LOADING_START;
        repaint();
        try {
            // The short sleep gives the system a chance to paint the loading screen before loading
            // continues.
            Thread.sleep(1);
        } catch (Exception e) {
        }

        try {
            long elapsed = System.currentTimeMillis() - start;
            int frameCount = GameSprites.playerFrameDelays.length;
            final int OUTRO_ANIM_STEP = 1;
            // Sleeps only for whatever remains of the minimum loading time.
            if (elapsed < LOADING_STEP_MS) {
                Thread.sleep(LOADING_STEP_MS - elapsed);
            }
        } catch (Exception e) {
            Util.log(e.toString());
            e.printStackTrace();
        }

        // The start music is released before the menu appears.
        music.release();

        System.gc();

        Util.log("set scene main menu");

        // When a saved game exists, the menu's first item and both selection indices are reset to
        // 0 before the menu is shown.
        if (MainMenu.paused) {
            MainMenu.getInstance().firstItem = 0;
            MainMenu.getInstance().selected = MainMenu.getInstance().firstItem;
            MainMenu.getInstance().previousSelected = MainMenu.getInstance().firstItem;
        }
        getInstance().setScene(MainMenu.getInstance());

        // From here on, paint copies the buffer instead of drawing the logo.
        state = STATE_LOADING;
        while (!Midlet.destroyed) {
            if (isShown()) {
                // Once an error is flagged, the thread sleeps in one-second steps until
                // interrupted; the interrupt clears the flag and the loop resumes.
                if (hasError) {
                    try {
                        while (true) {
                            Thread.sleep(1000);
                        }
                    } catch (InterruptedException e) {
                        Util.log(e.toString());
                        e.printStackTrace();
                        hasError = false;
                    }
                }
                try {
                    Screen sceneSaved;

                    if (scene == null) {
                        return;
                    }

                    try {
                        checkTimeouts();
                    } catch (Exception e) {
                        hasError = true;
                        e.printStackTrace();
                        return;
                    }

                    try {
                        // The first pass after a scene change calls onShow and the second calls
                        // onResume. If onResume switched scenes, continue skips this pass's draw,
                        // but the finally block still renders the new scene.
                        if (!sceneShown) {
                            sceneShown = true;
                            Util.log("onShow " + scene);
                            scene.onShow();
                        } else if (!scenePainted) {
                            scenePainted = true;

                            sceneSaved = scene;
                            Util.log("onPainted " + scene);
                            scene.onResume();

                            if (scene != sceneSaved) {
                                continue;
                            }
                        }
                    } catch (Exception e) {
                        Util.log(e.toString());
                        e.printStackTrace();
                    }

                    try {
                        drawScene();
                        repaint();
                        // serviceRepaints blocks until the pending paint has run, so the buffer
                        // shown matches this pass.
                        serviceRepaints();
                    } catch (Exception e) {
                        hasError = true;
                        e.printStackTrace();
                        return;
                    }

                    if (sceneShown) {
                        needsRedraw = false;
                    }
                } finally {
                    // Runs on every exit from the try, including continue and the returns above,
                    // so each pass ends with another render and repaint.
                    try {
                        drawScene();
                        repaint();
                        Thread.yield();
                    } catch (Exception e) {
                        Util.log(e.toString());
                        e.printStackTrace();
                    }
                }
            }

            try {
                Thread.currentThread().yield();
                // A 5 ms pause between passes, which also applies while the canvas is hidden.
                Thread.currentThread().sleep(5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
