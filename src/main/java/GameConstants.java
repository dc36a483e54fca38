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
	public static final int CENTER_X = SCREEN_WIDTH / 2;
	public static final int GAP_40 = 40;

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

	public static final String[] powerUpNames = { "Life or Energy", "Shield",
			"Rocket", "Mega Fire", "Multi Fire (x2)", "Multi Fire (x3)",
			"Multi Fire (x4)", "Multi Fire (x5)" };

	public static final Image checkboxesImage = Util
			.loadImage("/checkboxes.png");
	public static final Sprite[] checkboxes = { new Sprite(checkboxesImage, 0,
			0, 11, 11), new Sprite(checkboxesImage, 11, 0, 11, 11),
			new Sprite(checkboxesImage, 22, 0, 11, 11), };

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

	// start sound
	public static SoundPlayer startRef = startSound;

	// click sound
	public static SoundPlayer clickRefA = clickSound;

	// bonus sound
	public static SoundPlayer bonusRef = bonusSound;

	// silent sound
	public static SoundPlayer silentRefA = silentSound;

	// winlevel
	public static SoundPlayer winRef = winLevelSound;

	// silent sound

	public static SoundPlayer silentRefB = silentSound;

	// silent sound
	public static SoundPlayer silentRefC = silentSound;

	// die fish sound
	public static SoundPlayer dieFishRef = dieFishSound;

	// end-level sound
	public static SoundPlayer endLevelRef = endLevelSound;

	// winlevel
	public static SoundPlayer winRefB = winLevelSound;

	// silent sound
	public static SoundPlayer silentRefD = silentSound;

	// bonus sound
	public static SoundPlayer bonusRefB = bonusSound;

	// click sound
	public static SoundPlayer clickRefB = clickSound;

	// fire sound
	public static SoundPlayer fireRef = fireSound;

	// silent sound
	public static SoundPlayer silentRefE = silentSound;

	// click sound
	public static SoundPlayer clickRefC = clickSound;

	// click sound
	public static SoundPlayer clickRefD = clickSound;

	// silent sound
	public static SoundPlayer silentRefF = silentSound;

	// click sound
	public static SoundPlayer clickRefE = clickSound;

	// fire sounds
	public static SoundPlayer[] fireSounds = { fireSound, fireSound, fireSound,
			fireSound };

	// win level sound
	public static SoundPlayer winRefC = winLevelSound;

	// click sound
	public static SoundPlayer clickRefF = clickSound;

	// click sound
	public static SoundPlayer clickRefG = clickSound;

	// click sound
	public static SoundPlayer clickRefH = clickSound;

	// click sound
	public static SoundPlayer clickRefI = clickSound;

	// click sound
	public static SoundPlayer clickRefJ = clickSound;

	// click sound
	public static SoundPlayer clickRefK = clickSound;

	// bonus sound

	public static SoundPlayer bonusRefC = bonusSound;

}
