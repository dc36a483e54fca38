/*
 * Draws one rectangular cell of a shared image at an aligned position, optionally picking a frame
 * from a vertical strip. draw positions the cell, intersects it with the caller's clip, sets the
 * Graphics clip to that area and offsets the whole image so only the cell shows.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite implements GameConstants {
	public final Image image;
	private final Rect clip = new Rect();
	public final Rect bounds = new Rect();
	private final int frameCount;

	public Sprite(Image image, int x, int y, int width, int height) {
		this(image, x, y, width, height, 1);
	}

	public Sprite(Image image, int x, int y, int width, int height,
			int framesOnStrip) {
		this.image = image;
		bounds.setPositionAndSize(x, y, width, height);
		frameCount = framesOnStrip;
	}

	public final int getWidth() {
		return bounds.width();
	}

	public final int getHeight() {
		return bounds.height();
	}

	public final void computeBounds(int x, int y, int align, int frame,
			Rect outBounds) {
		outBounds.setPositionAndSize(x + Util.alignOffset(align, bounds.width()),
				y + Util.alignOffset(align >> 2, bounds.height()),
				bounds.width(), bounds.height());
	}

	/**
	 * Synchronized because the clip field is reused across calls. Example: an image 44 pixels high
	 * with 4 frames gives frameHeight 11, so frame 2 shifts the image up 22 pixels; if the areas
	 * don't intersect, nothing is drawn.
	 */
	public synchronized void draw(Graphics g, int x, int y, int align,
			int frame, Rect clipRect) {
		int originX = x + Util.alignOffset(align, bounds.width());
		int originY = y + Util.alignOffset(align >> 2, bounds.height());

		computeBounds(x, y, align, frame, this.clip);

		if (Rect.intersect(this.clip, clipRect, this.clip)) {
			g.setClip(this.clip.left, this.clip.top, this.clip.width(),
					this.clip.height());

			int frameHeight = image.getHeight() / frameCount;
			int srcX = -bounds.left;
			int srcY = -bounds.top;

			g.drawImage(image, originX + srcX, originY + srcY - frameHeight
					* frame, Graphics.LEFT | Graphics.TOP);
		}
	}
}
