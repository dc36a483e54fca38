/*
 * Draws the About scene: a framed panel over a reddish striped background, a shadowed rounded box,
 * the ABOUT title and a MENU label, then credit lines chosen by the MIDlet-Vendor application
 * property. The right soft key returns to the main menu, and one instance is created lazily and
 * reused.
 */
import javax.microedition.lcdui.Graphics;

public class AboutScreen extends Screen implements GameConstants {
	public static final int MODE_FIRST = 0;
	public static final int MODE_SECOND = 1;
	public static final int MODE_THIRD = 2;
	public static final int MODE_FOURTH = 3;
	
	/**
	 * Evaluated once, when the single instance is built; any vendor value other than the fixed
	 * name selects the two-credit developer and publisher layout.
	 */
	private final boolean isThirdPartyBuild = !Midlet.getInstance().getAppProperty("MIDlet-Vendor").equals("Brightloop");
	
	private static AboutScreen instance = null;

	public static AboutScreen getInstance() {
		if (instance == null) {
			instance = new AboutScreen();
		}
		return instance;
	}

	public void onEnter() throws Exception {
	}

	public void onExit() throws Exception {
	}
	
	public void reset(){
		SoundPlayer.toggleSound();
	}

	public void onSoftRight() throws Exception {
		GameCanvas.getInstance().setScene(MainMenu.getInstance());
	}

	public void render(Graphics g, Rect clipRect) throws Exception {
		Util.clipScreen(g);
				
		g.setColor(COLOR_YELLOW);
		g.drawRect(1, 1, PANEL_WIDTH, PANEL_HEIGHT);
		
		g.setColor(0x000000);
		g.drawRect(0, 0, PANEL_WIDTH, PANEL_HEIGHT);
		
		// Odd rows get red equal to the row index and half that in green and blue, e.g. row 1 is
		// (1,0,0); the even rows below add 20 first, e.g. row 2 is (22,11,11), so the two passes
		// interleave into a striped gradient.
		for (int i = 1; i < PANEL_HEIGHT; i += 2) {
			g.setColor(i, i / 2, i / 2);
			g.drawLine(0, i, SCREEN_WIDTH, i);
		}
		
		for (int i = 2; i < PANEL_HEIGHT; i += 2) {
			g.setColor(i + 20, (i + 20) / 2, (i + 20) / 2);
			g.drawLine(0, i, SCREEN_WIDTH, i);
		}
		
		g.setColor(COLOR_SHADOW);		
		// Shadow fill first, then a black outline one pixel down and right, then a gray outline
		// over the fill's own edge.
		g.fillRoundRect(2, 12, 95, 56, 10, 10);
		g.setColor(0x000000);		
		g.drawRoundRect(3, 13, 95, 56, 10, 10);
		g.setColor(0x808080);		
		g.drawRoundRect(2, 12, 95, 56, 10, 10);				

		Util.drawTitle("ABOUT", g);
		Util.drawRightText("MENU", g);

		g.setFont(GameConstants.smallFont);		

		if(isThirdPartyBuild) {
			Util.drawText ("(c) Developer:", g, CENTER_X, 19, 5, COLOR_WHITE);
			Util.drawText ("Brightloop.example", g, CENTER_X, 19 + 10, 5, COLOR_WHITE);
			
			Util.drawText ("(c) Publisher:", g, CENTER_X, 42 + 1, 5, COLOR_WHITE);
			Util.drawText ("Farpoint-Games", g, CENTER_X, 42 + 10 + 1, 5, COLOR_WHITE);
			Util.drawText (".example", g, CENTER_X, 42 + 20 + 1, 5, COLOR_WHITE);
		} else {
			Util.drawText ("(c) by Brightloop (TM)", g, CENTER_X, 40, 5, COLOR_WHITE);
		}
	}
}
