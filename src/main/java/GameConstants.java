/*
 * Shared constants for every class that implements this interface: screen geometry, colors, keypad
 * codes, fonts, power-up names, checkbox sprites and sound players. The fonts, the checkbox image
 * and the sound players are created once, when the interface is first initialized, and are then
 * shared by all users.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public interface GameConstants {
	public static final int STATE_1 = 1;
	public static final int STATE_2 = 2;

	public static final int STATE_3 = 3;

	public static final int STEP_ONE = 1;
	public static final int STEP_TWO = 1;

	public static final int FRAME_DELAY = 5000;
	public static final int SCREEN_WIDTH = 101;
	public static final int SCREEN_HEIGHT = 80;
	/**
	 * Integer division: 101 / 2 gives 50.
	 */
	public static final int CENTER_X = SCREEN_WIDTH / 2;
	public static final int GAP_40 = 40;

	/**
	 * One less than the screen size because drawRect covers width + 1 pixels, so drawRect(0, 0,
	 * 100, 79) spans exactly the 101x80 screen.
	 */
	public static final int PANEL_WIDTH = SCREEN_WIDTH - 1;
	public static final int PANEL_HEIGHT = SCREEN_HEIGHT - 1;

	public static final Rect SCREEN_RECT = new Rect(0, 0, SCREEN_WIDTH,
			SCREEN_HEIGHT);

	public static final int COLOR_WHITE = 0xFFFFFF;
	public static final int COLOR_YELLOW = 0xFFFF00;
	public static final int COLOR_BLUE_DARK = 0x40A0A0;
	public static final int COLOR_GRAY_DARK = 0x202020;
	public static final int COLOR_SHADOW = 0x404040;
	public static final int COLOR_GRAY_LIGHT = 0xd0d0d0;

	public static final int ANCHOR_TOP = 1;
	public static final int ANCHOR_BOTTOM = 2;
	public static final int ANCHOR_LEFT = 4;
	public static final int ANCHOR_RIGHT = 8;

	public static final int COUNT_5 = 5;
	/**
	 * Key codes are the keypad digit characters, so '4' is 52, the same value MIDP uses for the
	 * numeric keypad key 4.
	 */
	public static final int KEY_LEFT = '4';
	public static final int KEY_RIGHT = '6';
	public static final int KEY_UP = '2';
	public static final int KEY_DOWN = '8';
	public static final int KEY_FIRE = '5';

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_SMALL);
	public static final Font mediumFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static final Font mediumBoldFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_LARGE);
	public static final Font largeBoldFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_BOLD, Font.SIZE_LARGE);

	/**
	 * Display names in power-up order; indexes 4 to 7 are the multi-fire levels x2 to x5.
	 */
	public static final String[] powerUpNames = { "Life or Energy", "Shield",
			"Rocket", "Mega Fire", "Multi Fire (x2)", "Multi Fire (x3)",
			"Multi Fire (x4)", "Multi Fire (x5)" };

	public static final Image checkboxesImage = Util
			.loadImage("/checkboxes.png");
	/**
	 * Three 11x11 cells taken side by side from one image, at x offsets 0, 11 and 22.
	 */
	public static final Sprite[] checkboxes = { new Sprite(checkboxesImage, 0,
			0, 11, 11), new Sprite(checkboxesImage, 11, 0, 11, 11),
			new Sprite(checkboxesImage, 22, 0, 11, 11), };

	/**
	 * silentSound is built with the no-argument constructor and so names no file.
	 */
	public static SoundPlayer silentSound = new SoundPlayer();
	public static SoundPlayer bonusSound = new SoundPlayer("bonus.mid");
	public static SoundPlayer clickSound = new SoundPlayer("click.mid");
	public static SoundPlayer dieFishSound = new SoundPlayer("diefish.mid");
	public static SoundPlayer endLevelSound = new SoundPlayer("endlevel.mid");
	public static SoundPlayer evSound = new SoundPlayer("ev.mid");
	public static SoundPlayer jertvaSound = new SoundPlayer("jertva.mid");
	public static SoundPlayer winLevelSound = new SoundPlayer("winlevel.mid");
	public static SoundPlayer fireSound = new SoundPlayer("fire0.mid");
	public static SoundPlayer startSound = new SoundPlayer("start.mid");

	// fire sounds
	public static SoundPlayer[] fireSounds = { fireSound, fireSound, fireSound,
			fireSound };

}
