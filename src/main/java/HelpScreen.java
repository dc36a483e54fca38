/*
 * Shows a six-page help viewer. The arrow handlers step a page index that is clamped to 0..5, play
 * a click sound and request a redraw. render paints a striped frame, a rounded panel, the title
 * and soft-key label, and page arrows, then the text or bonus icons of the current page inside a
 * clipping rectangle. The singleton keeps its page across visits because onEnter only requests a
 * redraw. The right soft key returns to the main menu, and reset toggles sound.
 */
import javax.microedition.lcdui.Graphics;

public class HelpScreen extends Screen implements GameSprites {
    private int page = 0;
    /**
     * Number of help pages, so valid page indexes run from 0 to 5; it drives both the clamping and
     * the arrow indicators.
     */
    private static int tabCount = 6;
    /**
     * Clip rectangle for the page content; its left and top edges are also where the first line of
     * text starts.
     */
    private static Rect bounds = new Rect( 5, 15, 99, 66);
    /**
     * render paints only while this is true, and every input handler sets it again.
     */
    public boolean needsRedraw = true;
    private static HelpScreen instance = null;

    /**
     * The instance is created on the first call and reused afterwards, so the page index survives
     * leaving and re-entering the screen.
     */
    public static HelpScreen getInstance() {
        if( instance == null ) {
            instance = new HelpScreen();
        }
        return instance;
    }

    public void onEnter() throws Exception {
        // Keeps the current page and only forces the next render to repaint.
        needsRedraw = true;
    }

    public void onExit() throws Exception {
    }

    public void reset() {
        // Toggles sound through SoundPlayer and repaints, leaving the page unchanged.
        SoundPlayer.toggleSound();
        needsRedraw = true;
    }

    public void moveUp() throws Exception {
        GameConstants.clickSound.play();
        needsRedraw = true;
        // Clamps at the first page instead of wrapping: from page 0, max(0, -1) stays 0.
        page = Math.max( 0, page - 1);
    }

    public void moveDown() throws Exception {
        GameConstants.clickSound.play();
        needsRedraw = true;
        // Clamps at the last page: from page 5, min(5, 6) stays 5.
        page = Math.min(tabCount - 1, page + 1);
    }

    public void moveLeft() throws Exception {
        GameConstants.clickSound.play();
        needsRedraw = true;
        // Left behaves exactly like up, so both keys page backward.
        page = Math.max( 0, page - 1);
    }

    public void moveRight() throws Exception {
        GameConstants.clickSound.play();
        needsRedraw = true;
        // Right behaves exactly like down, so both keys page forward.
        page = Math.min(tabCount - 1, page + 1);
    }

    public void onSoftRight() throws Exception {
        // Leaves the page index as it is, so returning to help shows the same page.
        GameCanvas.getInstance().setScene(MainMenu.getInstance());
    }

    public void render( Graphics g, Rect rect ) throws Exception{
        if( needsRedraw ) {
            Util.clipScreen( g );
            g.setColor(0xffff00);
            g.drawRect( 1,1, 100, 79);
            g.setColor(0x000000);
            g.drawRect( 0,0, 100, 79);
            // Odd rows get a dark red ramp, for example (1,0,0) at row 1 and (77,38,38) at row 77.
            for( int i = 1; i < 79; i+= 2 ) {
                g.setColor( i, i/2, i/2);
                g.drawLine( 0, i, 101, i);
            }
            // Even rows run 20 brighter, from (22,11,11) at row 2 to (98,49,49) at row 78, which
            // gives alternating stripes.
            for( int i = 2; i < 79; i+= 2 ) {
                g.setColor( 20 + i, (20+i)/2, (20+i)/2);
                g.drawLine( 0, i, 101, i);
            }

            Util.clipScreen( g );
            g.setColor( 0x404040 );
            g.fillRoundRect(2, 12, 95, 56, 10,10);

            // A black outline offset one pixel right and down, then a grey one at the fill
            // position, gives the panel a bevelled edge.
            g.setColor(0x000000);
            g.drawRoundRect(3, 13, 95, 56, 10,10);
            g.setColor(0x808080);
            g.drawRoundRect(2, 12, 95, 56, 10,10);

            Util.drawTitle("HELP",g );
            Util.drawRightText("MENU",g );
            //which page present?
            if( page > 0 ) {
                // The back arrow is drawn on pages 1 to 5, that is, whenever there is an earlier
                // page.
                Util.clipScreen( g );
                g.setFont(GameConstants.smallBoldFont);
                Util.drawText( "<<<", g, 15, 15, 1, 0xffff00);
            }
            // The forward arrow is drawn on pages 0 to 4, that is, whenever there is a later page.
            if( page < tabCount - 1 ) {
                Util.clipScreen( g );
                g.setFont(GameConstants.smallBoldFont);
                Util.drawText( ">>>", g, 85, 15, 1, 0xffff00);
            }
            // Page content is clipped to bounds, and y moves down by the font height plus a small
            // gap after each line so the lines stack.
            Util.setClipBounds( g, bounds );
            int x = bounds.left;
            int y = bounds.top;

            switch( page ) {
                case 0 : {
                    g.setFont(GameConstants.smallBoldFont);
                    Util.drawText( "CONTROLS", g, 50, y, Graphics.HCENTER, 0xffffff);
                    y += g.getFont().getHeight() + 3;
                    g.setFont(GameConstants.smallFont);
                    Util.drawText( "Left - key left, 4", g, x, y, 0, 0xffffff);
                    y += g.getFont().getHeight() + 1;
                    Util.drawText( "Right-key right,6", g, x, y, 0, 0xffffff);
                    y += g.getFont().getHeight() + 1;
                    Util.drawText( "Forward-key up,2", g, x, y, 0, 0xffffff);
                    y += g.getFont().getHeight() + 1;
                    break;
                }
                case 1: {
                    g.setFont(GameConstants.smallBoldFont);
                    Util.drawText( "CONTROLS", g, 50, y, Graphics.HCENTER, 0xffffff);
                    y += g.getFont().getHeight() + 3;
                    g.setFont(GameConstants.smallFont);
                    Util.drawText( "Fire-key fire, 5", g, x, y, 0, 0xffffff);
                    y += g.getFont().getHeight() + 1;
                    Util.drawText( "Back-key down, 8", g, x, y, 0, 0xffffff);
                    y += g.getFont().getHeight() + 1;
                    Util.drawText( "ERASE SYMBOL - #", g, x, y, 0, 0xffffff);
                    // The extra 15 pixels leave a gap between the control list and the HOT KEYS
                    // heading drawn by the next case.
                    y += g.getFont().getHeight() + 15;
                    // falls through: the hot keys follow below
                }
                // When page 2 is shown directly, the hot keys sit at the top of the area; coming
                // from page 1, they follow the control list.
                case 2: {
                    g.setFont(GameConstants.smallBoldFont);
                    Util.drawText( "HOT KEYS", g, 50, y, Graphics.HCENTER, 0xffffff);
                    y += g.getFont().getHeight() + 3;
                    g.setFont(GameConstants.smallFont);
                    Util.drawText( "SOUND ON/OFF - *", g, x, y, 0, 0xffffff);
                    y += g.getFont().getHeight() + 1;
                    break;
                }
                case 3 : {
                    g.setFont(GameConstants.smallBoldFont);
                    Util.drawText( "BONUSES", g, 50, y, Graphics.HCENTER, 0xffffff);
                    y += g.getFont().getHeight() + 2;
                    g.setFont(GameConstants.smallFont);
                    int s = 0;
                    // If drawing one of the first three bonuses fails, the error is logged and
                    // printed, and whatever was drawn before it stays on screen.
                    try {
                        for( int i = 0; i < 3; ++i) {
                            // Each icon is drawn 2 pixels higher than its label's y.
                            bonusFrames[i].draw(g, x, y - 2, 0, 0, bounds);
                            Util.setClipBounds( g, bounds );
                            // The label starts 5 pixels past the icon's width, so a wider icon
                            // pushes its text further right.
                            int textX = x + bonusFrames[i].bounds.width() + 5;
                            Util.drawText( bonusLabels[i], g, textX, y, 0, 0xffffff);
                            y += g.getFont().getHeight() + 3;
                        }
                    }
                    catch( Exception e ) {
                        Util.log( e.toString() + " s=" + s );
                        e.printStackTrace();
                    }
                    break;
                }
                case 4 : {
                    g.setFont(GameConstants.smallBoldFont);
                    Util.drawText( "BONUSES", g, 50, y, Graphics.HCENTER, 0xffffff);
                    y += g.getFont().getHeight() + 2;
                    g.setFont(GameConstants.smallFont);
                    // Page 4 shows bonus entries 3 to 5 with the same icon-and-label layout as
                    // page 3.
                    for( int i = 3; i < 6; ++i) {
                        bonusFrames[i].draw(g, x, y - 2, 0, 0, bounds);
                        Util.setClipBounds( g, bounds );
                        int textX = x + bonusFrames[i].bounds.width() + 5;
                        Util.drawText( bonusLabels[i], g, textX, y, 0, 0xffffff);
                        y += g.getFont().getHeight() + 3;
                    }
                    break;
                }

                case 5 : {
                    g.setFont(GameConstants.smallBoldFont);
                    Util.drawText( "BONUSES", g, 50, y, Graphics.HCENTER, 0xffffff);
                    y += g.getFont().getHeight() + 2;
                    g.setFont(GameConstants.smallFont);
                    // Page 5 shows every remaining entry from index 6 to the end of bonusFrames
                    // and reads bonusLabels at the same index, so bonusLabels must be at least as
                    // long as bonusFrames.
                    for( int i = 6; i < bonusFrames.length; ++i) {
                        bonusFrames[i].draw(g, x, y - 2, 0, 0, bounds);
                        Util.setClipBounds( g, bounds );
                        int textX = x + bonusFrames[i].bounds.width() + 5;
                        Util.drawText( bonusLabels[i], g, textX, y, 0, 0xffffff);
                        y += g.getFont().getHeight() + 3;
                    }
                    break;
                }
            }
        }
    }
}
