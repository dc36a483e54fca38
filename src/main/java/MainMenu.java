/*
 * Runs the main menu scene: one item at a time is shown in a strip beneath the logo, navigation
 * keys move the selection with wrap-around and start a sideways slide, and fire opens the chosen
 * scene or ends the MIDlet. Moves and activation are ignored while animFrame is non-zero; render
 * alone advances the slide and returns it to 0. needsRedraw makes the next render repaint the full
 * background.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMenu extends Screen implements GameSprites {
	public static boolean paused = false;
	private int direction = 1;
	/**
	 * With firstItem at its initial 1, moves wrap between New Game and Exit and never land on
	 * Continue at index 0.
	 */
	public int firstItem = MENU_NEW_GAME;
	public int selected = firstItem;
	public int previousSelected = firstItem;
	public String[] items = { "Countinue", "New Game", "High Scores",
			"Settings", "Help", "About", "Exit" };
	/**
	 * animFrame counts 1 to animSteps during a slide and is 0 when idle.
	 */
	private int animSteps = 5;
	private int animFrame = 0;

	private static MainMenu instance = null;

	public static final int MENU_CONTINUE = 0;
	public static final int MENU_NEW_GAME = 1;
	public static final int MENU_HIGH_SCORES = 2;
	public static final int MENU_SETTINGS = 3;
	
	public boolean needsRedraw = true;

	public static MainMenu getInstance() {
		if (instance == null) {
			instance = new MainMenu();
		}
		return instance;
	}

	public void onEnter() throws Exception {
		GameConstants.startSound.play();
		needsRedraw = true;
	}

	public void onExit() throws Exception {
	}

	private static final int ITEM_CONTINUE = 0;
	private static final int ITEM_NEW_GAME = 1;
	private static final int ITEM_HIGH_SCORES = 2;
	private static final int ITEM_SETTINGS = 3;
	private static final int ITEM_HELP = 4;
	private static final int ITEM_ABOUT = 5;
	private static final int ITEM_EXIT = 6;

	/**
	 * Ignored mid-slide, so a fire press during the animation does nothing.
	 */
	private void activateItem() {
		if (this.animFrame == 0) {
			GameConstants.bonusSound.play();

			switch (this.selected) {
			case ITEM_CONTINUE:
				GameScreen.getInstance().continueGame();
				break;

			case ITEM_NEW_GAME:

				GameCanvas.getInstance().setScene(
						PlayerSelectScreen.getInstance());

				break;

			case ITEM_HIGH_SCORES:
				HighScoreScreen.getInstance().state = 0;
				GameCanvas.getInstance().setScene(HighScoreScreen.getInstance());
				break;

			case ITEM_SETTINGS:
				GameCanvas.getInstance().setScene(SettingsScreen.getInstance());
				break;

			case ITEM_HELP:
				
				
				GameCanvas.getInstance().setScene(HelpScreen.getInstance());
				break;

			case ITEM_ABOUT:
				GameCanvas.getInstance().setScene(AboutScreen.getInstance());
				break;

			case ITEM_EXIT:
				try {
					Midlet.getInstance().destroyApp(true);
				} catch (MIDletStateChangeException e) {
					Util.log (e.toString());
		    		e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Calls the shared sound toggle and forces a full repaint on the next render.
	 */
	public void reset() {
		SoundPlayer.toggleSound();
		needsRedraw = true;
	}

	/**
	 * Left, up and the left soft key step back with direction 1; right, down and the right soft
	 * key step forward with direction -1. Stepping back from firstItem wraps to the last item, and
	 * stepping forward from the last wraps to firstItem.
	 */
	public void moveUp() throws Exception {
		if (this.animFrame == 0) {

			GameConstants.clickSound.play();

			this.animFrame++;
			this.direction = 1;
			this.previousSelected = this.selected;
			if (this.selected > this.firstItem) {

				this.selected--;
			} else {
				this.selected = this.items.length - 1;
			}
		}
	}

	public void moveDown() throws Exception {
		if (this.animFrame == 0) {

			GameConstants.clickSound.play();
			this.direction = -1;
			this.animFrame++;
			this.previousSelected = this.selected;
			if (this.selected < this.items.length - 1) {
				this.selected++;
			} else {
				this.selected = this.firstItem;
			}
		}
	}

	public void moveLeft() throws Exception {
		if (this.animFrame == 0) {
			GameConstants.clickSound.play();
			this.animFrame++;
			this.direction = 1;
			this.previousSelected = this.selected;
			if (this.selected > this.firstItem) {
				this.selected--;
			} else {
				this.selected = this.items.length - 1;
			}
		}
	}

	public void moveRight() throws Exception {
		if (this.animFrame == 0) {
			GameConstants.clickSound.play();
			this.animFrame++;
			this.direction = -1;
			this.previousSelected = this.selected;
			if (this.selected < this.items.length - 1) {
				this.selected++;
			} else {
				this.selected = this.firstItem;
			}
		}
	}

	public void onFire() throws Exception {
		activateItem();
	}

	public void onSoftLeft() throws Exception {

		if (this.animFrame == 0) {
			GameConstants.clickSound.play();
			this.animFrame++;
			this.direction = 1;
			this.previousSelected = this.selected;
			if (this.selected > this.firstItem) {
				this.selected--;
			} else {
				this.selected = this.items.length - 1;
			}
		}

	}

	public void onSoftRight() throws Exception {

		if (this.animFrame == 0) {
			GameConstants.clickSound.play();
			this.animFrame++;
			this.direction = -1;
			this.previousSelected = this.selected;
			if (this.selected < this.items.length - 1) {
				this.selected++;
			} else {
				this.selected = this.firstItem;
			}
		}

	}

	public void render(Graphics g, Rect clipRect) throws Exception {
		int itemY = 69;
		int spacing = 70;
		int margin = 15;
		int white = 0xFFFFFF;
		int highlight = 0xF0F0F0;
		
		
		// the whole screen is drawn once, afterwards only the item strip
		if( needsRedraw ){
			// This call draws no item text; the text first appears on the following render.
			g.drawImage( GameCanvas.logo, 0, 0, 0 );
			g.drawImage( menuImage, 0, itemY-2, 0 );
			needsRedraw = false;
		} else {

		// Later frames are clipped to the item strip, x 15 to 86 and 15 pixels tall from y 69, so
		// the logo and menu image redraw only there.
		g.setClip(margin, itemY, GameConstants.SCREEN_WIDTH - 2 * margin, 15);
		

		g.drawImage( GameCanvas.logo, 0, 0, 0 );

		g.drawImage( menuImage, 0, itemY-2, 0 );

		g.setFont(GameConstants.smallFont);		

		// slide the previous and the new item sideways, one step per frame
		if (this.animFrame > 0) {
			// Evaluated left to right as (direction * animFrame * 70) / 5. Moving down (direction
			// -1) at frame 2 puts the old item at 50 - 28 = 22 and the new one 70 further right at
			// 92; at frame 5 the new item reaches the centre at 50.
			Util.drawText(this.items[this.previousSelected], g, GameConstants.CENTER_X
					+ this.direction * this.animFrame * spacing
					/ this.animSteps, itemY, 1 | 0x10, highlight);
			Util.drawText(this.items[this.selected], g, GameConstants.CENTER_X
					+ this.direction * this.animFrame * spacing
					/ this.animSteps - this.direction * spacing, itemY,
					1 | 0x10, highlight);

			// Blocks the rendering thread for 200 ms per step, so a full five-step slide takes
			// about one second.
			Thread.sleep(200L);

			this.animFrame++;
			// After the step drawn with frame 5 the counter passes animSteps and returns to 0, so
			// the next render shows the selection centred in white.
			if (this.animFrame > this.animSteps) {
				this.animFrame = 0;
			}
		} else {
			Util.drawText(this.items[this.selected], g, GameConstants.CENTER_X, itemY,
					1 | 0x10, white);
		}
		}
	}
}
