/*
 * Lets the player pick one of the playerAnimations entries and hands the chosen index to
 * GameScreen. Left and right move selectedIndex with wraparound and remember the previous index.
 * Fire or the left soft key store the index in GameScreen.startDifficulty and call startNewGame,
 * while the right soft key returns to the main menu. render paints the whole screen while redraw
 * is set; otherwise it recolours the old and new selected rows.
 */
import javax.microedition.lcdui.Graphics;

public class PlayerSelectScreen extends Screen implements GameSprites
{
    private static PlayerSelectScreen instance = null;

    /**
     * selectedIndex ranges over all of playerAnimations, while the full paint draws rows 0 to 2.
     * previousIndex is the row that the next incremental render repaints in unselected colours.
     */
    public int     selectedIndex   = 0;
    public int     previousIndex   = 0;

    public boolean redraw          = true;

    /**
     * direction is -1 after a left move and 1 after a right move. Every left move sets wrapped and
     * every right move sets moved, whether or not the index wrapped.
     */
    public int  direction = 0;
    public boolean wrapped   = false;
    public boolean moved     = false;

    public PlayerSelectScreen() {
    }

    public static PlayerSelectScreen getInstance() {
        if (instance == null) { instance = new PlayerSelectScreen(); }
        return instance;
    }

    public void onEnter() throws Exception {
        redraw = true;
    }

    public void onExit() throws Exception {
    }

    // SCREEN CONTROLS
    @Override
    public void reset()
    {
        SoundPlayer.toggleSound();
        redraw = true;
    }

    // GAME CONTROLS
    @Override
    public void moveLeft() throws Exception
    {
        GameConstants.clickSound.play();

        previousIndex = selectedIndex;
        if ( selectedIndex > 0 )
        {
            selectedIndex--;
        }
        else
        {

            // From 0 the selection wraps to the last entry.
            selectedIndex = playerAnimations.length-1;
        }

        direction = -1;
        wrapped = true;
    }

    @Override
    public void moveRight() throws Exception
    {
        GameConstants.clickSound.play();

        previousIndex = selectedIndex;
        if ( selectedIndex < playerAnimations.length - 1 )
        {
            selectedIndex++;
        }
        else
        {
            // From the last entry the selection wraps to 0.
            selectedIndex = 0;
        }

        direction = 1;
        moved = true;
    }

    @Override
    public void onFire() throws Exception {
        GameConstants.bonusSound.play();

        // getInstance runs before startDifficulty is written, so anything it does on first use
        // happens before the assignment.
        GameScreen.getInstance();
        GameScreen.startDifficulty = selectedIndex;

        GameScreen.getInstance().startNewGame();
    }

    @Override
    public void onSoftLeft() throws Exception {
        GameConstants.bonusSound.play();

        GameScreen.getInstance();
        GameScreen.startDifficulty = selectedIndex;

        GameScreen.getInstance().startNewGame();
    }

    @Override
    public void onSoftRight() throws Exception
    {
        GameCanvas.getInstance().setScene(MainMenu.getInstance());
    }

    @Override
    public void render(Graphics graphics, Rect clip) throws Exception {
        if ( redraw ) {
            // Rows start at y 15 and step 18 pixels, giving 15, 33 and 51 for rows 0 to 2.
            final int y = 15;

            Util.clipScreen(graphics);
            graphics.setColor(0xffff00);
            graphics.drawRect(1, 1, 100, 79);

            graphics.setColor(0x000000);
            graphics.drawRect(0, 0, 100, 79);

            for (int x=1; x<79; x+=2) {
                graphics.setColor(x, x/2, x/2);
                graphics.drawRect(0, x, 101, x);
            }

            for (int x=2; x<79; x+=2) {
                graphics.setColor(x + 20, (x+20)/2, (x+20)/2);
                graphics.drawRect(0, x, 101, x);
            }

            Util.drawText("Select Player", graphics, 50,  3, 1, 0xffffff);

            Util.drawText("Start",  graphics,  1, 79, 8, 0xffffff);
            Util.drawText("Menu",   graphics, 98, 79, 10, 0xffffff);

            // Each row is two caps at x 31 and x 60, then a centre fill at x 35 drawn over them,
            // then the sprite centred at x 50, y0 + 9.
            for (int i=0, normal=0x202020, select=0xb0b0b0, y0=y; i<3; i++, y0+=18)
            {
                final int background = i == selectedIndex ? 0x404040 : normal;
                final int border     = i == selectedIndex ? 0xffffff : select;

                Util.clipScreen(graphics);

                graphics.setColor(border);
                graphics.fillRoundRect( 31, y0, 10, 18, 10, 18);

                graphics.setColor(border);
                graphics.fillRoundRect( 60, y0, 10, 18, 10, 18);

                graphics.setColor(background);
                graphics.fillRoundRect( 35, y0, 31, 18, 10, 18);

                playerAnimations[i].paint( graphics, 50, y0 + 9, 5, 0, GameConstants.SCREEN_RECT);
            }

            // Returning here skips the incremental code below after a full paint.
            return;
        }

        // Only the previously and currently selected rows are repainted
        if (previousIndex != selectedIndex) {
            final int NORMAL = 0xb0b0b0;
            final int SELECT = 0x202020;

            int i = previousIndex;
            int y0 = 15 + i*18;

            Util.clipScreen(graphics);

            // The old row gets the unselected colours: border 0xb0b0b0 and fill 0x202020.
            graphics.setColor(NORMAL);
            graphics.fillRoundRect( 31, y0, 10, 18, 10, 18);

            graphics.setColor(NORMAL);
            graphics.fillRoundRect( 60, y0, 10, 18, 10, 18);

            graphics.setColor(SELECT);
            graphics.fillRoundRect( 35, y0, 31, 18, 10, 18);

            playerAnimations[i].paint( graphics, 50, y0 + 9, 5, 0, GameConstants.SCREEN_RECT);

            // Syncing previousIndex stops later renders from repainting the old row again.
            previousIndex = selectedIndex;
        }

        {
            int i = selectedIndex;

            int y0 = 15 + i*18;

            Util.clipScreen(graphics);

            graphics.setColor(0xffffff);
            graphics.fillRoundRect( 31, y0, 10, 18, 10, 18);

            graphics.setColor(0xffffff);
            graphics.fillRoundRect( 60, y0, 10, 18, 10, 18);

            // The selected row is filled with 0x707070 here, which is lighter than the 0x404040
            // used in the full paint.
            graphics.setColor(0x707070);
            graphics.fillRoundRect( 35, y0, 31, 18, 10, 18);

            playerAnimations[i].paint( graphics, 50, y0 + 9, 5, 0, GameConstants.SCREEN_RECT);
        }
    }
}
