/*
 * Base class for every scene. Each lifecycle, input and render hook is an empty method, so a
 * subclass overrides only the ones it handles. The three final queries read the GameCanvas
 * singleton: isCurrent checks that a scene is shown and that it is this one, while isTransitioning
 * and isFinished return the canvas's needsRedraw and isScenePainted results.
 */
import javax.microedition.lcdui.Graphics;

public class Screen
{
    public static final int STATE_IDLE    = 0;
    public static final int STATE_ACTIVE  = 1;
    public static final int STATE_PAUSED  = 2;
    public static final int STATE_DONE    = 3;

    public void onEnter()  throws Exception {}
    public void onExit()   throws Exception {}
    public void onPause()  throws Exception {}
    public void onResume() throws Exception {}

    public void reset() {}

    // GAME CONTROLS
    public void moveUp() throws Exception {}
    public void moveDown() throws Exception {}
    public void moveLeft() throws Exception {}
    public void moveRight() throws Exception {}
    public void onFire() throws Exception {}
    public void onSoftLeft() throws Exception {}
    
    public void onSoftRight() throws Exception {}

    public void onUpdate() throws Exception {}

    public void onKeyPressed(int key_code, int time) throws Exception {}
    public void onKeyReleased(int key_code, int time) throws Exception {}
    public void onKeyRepeated(int key_code, int time) throws Exception {}

    public void onShow() throws Exception {}
    public void onHide() throws Exception {}

    public void onLoad() throws Exception {}
    public void onStart() throws Exception {}
    public void onStop() throws Exception {}
    public void onDispose() throws Exception {}

    public void onRefresh() throws Exception {}
    public void render(Graphics graphics, Rect clip) throws Exception {}

    public final boolean isCurrent() {
        GameCanvas canvas = GameCanvas.getInstance();
        // Both conditions must hold, so a screen that is set as the canvas scene while no scene is
        // shown does not count as current.
        return ( ( canvas.isSceneShown() ) && ( canvas.getScene() == this ) );
    }

    public final boolean isTransitioning() {
        GameCanvas canvas = GameCanvas.getInstance();
        return canvas.needsRedraw();
    }

    public final boolean isFinished() {
        GameCanvas canvas = GameCanvas.getInstance();
        return canvas.isScenePainted();
    }

};
