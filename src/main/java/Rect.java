/*
 * An integer rectangle whose left and top edges are inside it and whose right and bottom edges lie
 * just past it, so width and height are plain differences. Its methods change the object in place.
 * readFrom and writeTo move the four ints in the same left, top, right, bottom order, so they read
 * back what they write.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Rect {
	public int left;
	public int top;
	public int right;
	public int bottom;

	public Rect() {
		left = top = right = bottom = 0;
	}

	public Rect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public final void clear() {
		left = top = right = bottom = 0;
	}

	/**
	 * The parameter hides the right field, so this.right is needed on that one line.
	 */
	public final void copyFrom(Rect right) {
		left = right.left;
		top = right.top;
		this.right = right.right;
		bottom = right.bottom;
	}

	public final void set(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	/**
	 * For example, (2, 3, 4, 5) gives right 6 and bottom 8.
	 */
	public final void setPositionAndSize(int left, int top, int width,
			int height) {
		this.left = left;
		this.top = top;
		right = left + width;
		bottom = top + height;
	}

	public final void translate(int dx, int dy) {
		left += dx;
		right += dx;
		top += dy;
		bottom += dy;
	}

	/**
	 * Each side moves outward, so the width grows by twice dx.
	 */
	public final void inflate(int dx, int dy) {
		left -= dx;
		right += dx;
		top -= dy;
		bottom += dy;
	}

	public final int width() {
		return right - left;
	}

	public final int height() {
		return bottom - top;
	}

	public final boolean isEmpty() {
		return left >= right || top >= bottom;
	}

	/**
	 * Rects that only share an edge do not count: 0..10 against 10..20 fails the right <= r.left
	 * test.
	 */
	public final boolean intersects(Rect r) {
		if (this.top >= r.bottom)
			return false;
		if (this.left >= r.right)
			return false;
		if (this.right <= r.left)
			return false;
		if (this.bottom <= r.top)
			return false;
		return true;
	}

	/**
	 * All arguments are computed before set runs, so out may be a or b.
	 */
	public static boolean intersect(Rect a, Rect b, Rect out) {
		out.set(Math.max(a.left, b.left), Math.max(a.top, b.top), Math.min(
				a.right, b.right), Math.min(a.bottom, b.bottom));
		return !out.isEmpty();
	}

	/**
	 * If a read fails partway, fields already read keep their new values and the rest keep their
	 * old ones.
	 */
	public void readFrom(DataInputStream dis) {
		try {
			this.left = dis.readInt();
			this.top = dis.readInt();
			this.right = dis.readInt();
			this.bottom = dis.readInt();
		} catch (IOException e) {
			Util.log (e.toString());
    		e.printStackTrace();
		}
	}

	public void writeTo(DataOutputStream dos) {
		try {
			dos.writeInt(this.left);
			dos.writeInt(this.top);
			dos.writeInt(this.right);
			dos.writeInt(this.bottom);
		} catch (IOException e) {
	    	Util.log (e.toString());
    		e.printStackTrace();
		}
	}
}
