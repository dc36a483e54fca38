import javax.microedition.lcdui.Graphics;

/**
 * Represents a movie composed of {@link Sprite} frames in a specified order with
 * some specified timing between individual frames.
 */
public class Animation {
    /**
     * Sentinel duration that holds a frame indefinitely; updateTimed never advances past a frame
     * whose duration is this value.
     */
    public static final int FOREVER = -1;

    /** All frames displayed by this animation. */
    public final Sprite[] frames;

    /** The order in which frames will be displayed, specified as indices of {@link #frames}
     * for convenience and compactness. */
    public final int[] frameOrder;

    /** The amount of time each displayed frame will remain visible, in ms, or
     * {@link #FOREVER} to keep it indefinitely (see {@link #updateTimed}).
     * Indexed like {@link #frameOrder}.
     */
    public final long[] frameDurations;

    /** Max width (right) and height (bottom) of all frames in this animation. */
    public final Rect bounds = new Rect(0, 0, 0, 0);

    /** The time we displayed the current frame, for {@link #updateTimed}. */
    private long lastFrameTime = Long.MIN_VALUE;

    /** The index within {@link #frameDurations} (and also {@link #frameOrder}) of the
     * current frame. */
    private int currentIndex = 0;

    /** Per-frame draw modes that replace the mode passed to {@link #paintFrame} (optional). */
    public final int[] frameModes;


    public Animation(Sprite[] frames, int[] frameOrder, long[] frameDurations) {
        this(frames, frameOrder, frameDurations, null);
    }

    /**
     * The arrays are stored as given. frameDurations and frameModes are indexed by position in
     * frameOrder, not by sprite index, and frameModes may be null to keep the caller's mode.
     */
    public Animation(Sprite[] frames, int[] frameOrder, long[] frameDurations, int[] frameModes) {
        this.frames = frames;
        this.frameOrder = frameOrder;
        this.frameDurations = frameDurations;
        this.frameModes = frameModes;

        // Width and height are maximised independently, so the result can exceed every single
        // frame: frames 10x20 and 30x5 give bounds 30x20. With no frames the bounds stay 0x0.
        bounds.clear();
        for (int i = 0; i < frames.length; ++i) {
            Rect spriteBounds = frames[i].bounds;
            if (spriteBounds.width() > bounds.right) {
                bounds.right = spriteBounds.width();
            }
            if (spriteBounds.height() > bounds.bottom) {
                bounds.bottom = spriteBounds.height();
            }
        }
    }

    public int getFrameCount() {
        return frameOrder.length;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public Sprite getCurrentFrame() {
        return getFrame(currentIndex);
    }

    /**
     * Returns null, after logging, when index or the stored frame index is out of range.
     */
    public Sprite getFrame(int index) {
        Sprite sprite = null;

        try{
        sprite = this.frames[this.frameOrder[index]];
        }catch (Exception e){
            Util.log(e.toString());
            e.printStackTrace();
        }
        return sprite;
    }

    /**
     * Like the other size getters, yields 0 instead of throwing when the frame is missing.
     */
    public int getCurrentFrameWidth() {
        int width = 0;
        try{
            width = getFrame(currentIndex).getWidth();
        }catch (Exception e){
            Util.log(e.toString() + "_iActiveFrame=" + currentIndex);
            e.printStackTrace();
        }
        return width;
    }

    public int getFrameWidth(int index) {
        int width = 0;
        try{
            width = getFrame(index).getWidth();
        }catch (Exception e){
            Util.log(e.toString());
            e.printStackTrace();
        }
        return width;
    }

    public int getCurrentFrameHeight() {
        int height = 0;

        try {
            height = getFrame(currentIndex).getHeight();
        }catch (Exception e){
            Util.log(e.toString() + "_iActiveFrame=" + currentIndex );
            e.printStackTrace();
        }
        return height;
    }

    public int getFrameHeight(int index) {
        int height = 0;
        try {
            height = getFrame(index).getHeight();
        }catch (Exception e){
            Util.log(e.toString());
            e.printStackTrace();
        }

        return height;
    }

    /**
     * Paints the current frame of this animation at the specified location.
     *
     * @param graphics The graphics context to draw on.
     * @param x     The destination X-coordinate.
     * @param y     The destination Y-coordinate.
     * @param anchor The drawing anchor point.
     * @param mode The sprite effect to apply to each frame.
     * @param clip   Clipping rectangle.
     */
    public void paint(Graphics graphics, int x, int y, int anchor, int mode, Rect clip) {
        paintFrame(currentIndex, graphics, x, y, anchor, mode, clip);
    }

    /**
     * Paints an arbitrary frame of this animation at the specified location.
     *
     * @param index The index of the frame to display.
     * @param graphics The graphics context to draw on.
     * @param x     The destination X-coordinate.
     * @param y     The destination Y-coordinate.
     * @param anchor The drawing anchor point.
     * @param mode The sprite effect to apply to each frame.
     * @param clip   Clipping rectangle.
     */
    public void paintFrame(int index, Graphics graphics, int x, int y, int anchor, int mode, Rect clip) {
        try{
            // A per-frame mode replaces the caller's mode; it is looked up by order position.
            if (null != frameModes) {
                mode = frameModes[index];
            }

            frames[frameOrder[index]].draw(graphics, x, y, anchor, mode, clip);
        }catch(Exception e){
            Util.log(e.toString());
            e.printStackTrace();
        }

    }

    /**
     * Advances the animation to the next frame (wrapping around when we reach the end).
     */
    public void advance() {
        // Wraps to 0 after the last position. An empty frameOrder keeps the index at 0.
        if (currentIndex < (frameOrder.length - 1)) {
            ++currentIndex;
        } else {
            currentIndex = 0;
        }
    }

    /**
     * Checks whether the current frame is shown indefinitely.
     *
     * @return {@code true} iff the duration of the current frame is {@link #FOREVER}.
     */
    public boolean isFinished() {
        return (frameDurations[currentIndex] == FOREVER);
    }

    /**
     * Updates the animation frame according to the timings specified in
     * {@link #frameDurations}.
     *
     * @return {@code true} iff the animation frame changed.
     */
    public boolean updateTimed() {
        boolean advanced = false;
        try {
            // A FOREVER frame stops all further advancing, and the timestamp is left untouched.
            if (frameDurations[currentIndex] != FOREVER) {
                long now = System.currentTimeMillis();
                // The first call always advances at once and starts the clock. Later calls compare
                // against the duration of the frame being left, measured from the previous
                // advance.
                if ((lastFrameTime == Long.MIN_VALUE)
                    || ((now - lastFrameTime) >= frameDurations[currentIndex])) {
                    lastFrameTime = now;
                    advance();
                    advanced = true;
                }
            }
        } catch (Exception e){
            Util.log(e.toString());
            e.printStackTrace();
        }
        return advanced;
    }
}
