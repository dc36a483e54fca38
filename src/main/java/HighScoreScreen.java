/*
 * Keeps a five-entry high-score table in static arrays, stores it as one RecordStore record, and
 * runs either a table view or a name-entry view, as chosen by state. qualifiesForHighScore loads
 * the table on first use and stores the candidate score. The player then types a name in one of
 * two ways: by moving a cursor over an 8-by-4 letter grid and pressing the left soft key, or by
 * multi-tap on the number keys. The right soft key inserts the entry through addScore, rewrites
 * the store and switches to the table view. A multi-tap letter stays pending until another key, a
 * soft key or a 500 ms pause commits it. render checks that timeout and repaints the entry view
 * either in full or, after the first pass, only the name line and cursor boxes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class HighScoreScreen extends Screen implements GameSprites {


    /**
     * The 32 characters form 8 columns by 4 rows, read at index col + row*8. A to Z fill indexes
     * 0-25, five spaces fill 26-30, and '<' sits at 31, which is cell (7,3) and the cell that
     * onSoftLeft treats as delete.
     */
    private static final String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ     <";
    /**
     * cursorCol ranges 0-7 and cursorRow 0-3. The prev pair holds the position before the latest
     * move so that the incremental render can erase the old box.
     */
    private int cursorCol = 0;
    private int cursorRow = 0;
    private int prevCursorCol = 0;
    private int prevCursorRow = 0;
    private final int labelX = 12;
    private final int labelY = 13;
    private final int cellSize = 10;
    private final int gridTop = 30;
    private final StringBuffer name = new StringBuffer("");
    private final int maxNameLength = 8;



    /**
     * These are the multi-tap letters for each number key, indexed by key code minus KEY_NUM0. Key
     * 0 yields a space at once, and key 1 has no letters and yields nothing.
     */
    private static final String[] keyLetters = new String[] {
        " ",      // 0 - Space
        "",       // 1 - No letters
        "ABC",    // 2
        "DEF",    // 3
        "GHI",    // 4
        "JKL",    // 5
        "MNO",    // 6
        "PQRS",   // 7
        "TUV",    // 8
        "WXYZ"    // 9
    };

    /**
     * pendingKey is the digit being cycled, or -1 when none is. pendingIndex is the offset into
     * that digit's letters. lastKeyTime is the time of the last digit press, which render uses for
     * the 500 ms commit timeout.
     */
    private int pendingKey = -1;
    private int pendingIndex = -1;
    private long lastKeyTime = Long.MIN_VALUE;

    /**
     * Reused on every frame to build the shown name plus any pending letter, instead of creating a
     * new buffer each time.
     */
    final StringBuffer displayBuffer = new StringBuffer();

    public static final String     recordName   = "HIGHSCORES";

    private boolean loaded = false;

    public static final int     MAX_SCORES  = 5;
    /**
     * These arrays are static, so the table is shared by all instances. addScore keeps them in
     * descending score order, with names[i] paired with scores[i].
     */
    private static String[] names  = new String[MAX_SCORES];
    private static int[]    scores = new int[MAX_SCORES];

    /**
     * insertIndex is the row the latest addScore filled, which render highlights, and it is -1
     * after qualifiesForHighScore. currentScore is the candidate score that addScore inserts.
     */
    private int insertIndex  = -1;
    private int currentScore = 0;

    private static final Rect[] pool = new Rect[100];
    public boolean needsRedraw  = true;
    /**
     * onKeyPressed sets keyConsumed for digits 2, 4, 5, 6 and 8 so that the move call for the same
     * press is ignored. Every move call clears it again, as does the left soft key.
     */
    public boolean keyConsumed = false;

    public static final int VIEW_SCORES = 0;
    public static final int VIEW_ENTRY  = 1;

    public int state = VIEW_SCORES;


    // ------------------------------------------------------------------------
    // SINGLETON
    // ------------------------------------------------------------------------

    private static HighScoreScreen instance = null;

    /**
     * If the instance exists return it, otherwise create it, initialize
     * the rect pool and the score tables and then return it.
     */
    public static HighScoreScreen getInstance() {
        // The Rect pool and the table defaults are filled only when the singleton is first
        // created; calling the public constructor directly does neither.
        if (instance == null) {
            instance = new HighScoreScreen();

            for (int i=0; i<pool.length; i++) {
                pool[i] = new Rect();
            }

            for (int i=0; i<MAX_SCORES; i++) {
                names[i]  = "";
                scores[i] = 0;
            }
        }

        return instance;
    }

    public HighScoreScreen() {
    }

    // ------------------------------------------------------------------------
    // STATE OPERATIONS
    // ------------------------------------------------------------------------

    public void onEnter() throws Exception {
        needsRedraw = true;
        loadScores();
    }

    /**
     * Finds the first row whose score is strictly below currentScore, shifts the later rows down
     * one place (dropping the last row), and writes the entry there. Example: with scores
     * 500,400,300,200,100 and currentScore 350, insertIndex is 2, rows 4 and 3 take 200 and 300,
     * and the table becomes 500,400,350,300,200. A score equal to an existing one lands below it.
     * The search depends on qualifiesForHighScore having stored a currentScore above the lowest
     * entry.
     */
    public void addScore (String name)
    {
        for (int i=0; i<MAX_SCORES; i++) {
            if (currentScore > scores[i]) {
                insertIndex = i;
                break;
            }
        }

        for (int i=MAX_SCORES-1; i>insertIndex; i--)
        {
            names [i] = names [i-1];
            scores[i] = scores[i-1];
        }

        names [insertIndex] = name;
        scores[insertIndex] = currentScore;
    }


    private void loadScores()
    {
        Util.log("load_highscores()");
        // With no store yet, the defaults from getInstance stay in place and loaded stays false,
        // so the next qualifiesForHighScore tries again.
        if ( ! Util.hasRecordStore( recordName ) ) {
            return;
        }

        ByteArrayInputStream bais = null;
        DataInputStream      dais = null;

        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(recordName, false);

            // The whole table is record 1: five pairs of a writeUTF name and a writeInt score, in
            // the order saveScores writes them.
            bais = new ByteArrayInputStream ( store.getRecord(1) );
            dais = new DataInputStream      ( bais               );

            for (int i=0; i<MAX_SCORES; i++)
            {
                names [i] = dais.readUTF();
                scores[i] = dais.readInt();
            }

            store.closeRecordStore();

            // loaded is set only after all five entries are read. A failure part way leaves the
            // entries already read in place and loaded still false.
            loaded = true;
        }
        catch (Exception e)
        {
            Util.log( e.toString() );
            e.printStackTrace();
            // Util.closeRecordStore is given the store, which is still null if openRecordStore
            // itself failed.
            Util.closeRecordStore( store );
        }
    }

    private void saveScores()
    {
        Util.log("save_highscores()");
        // Deleting the store first means the new store holds a single record. The first record
        // added to a new RecordStore gets ID 1, which is the ID loadScores reads.
        Util.deleteRecordStore( recordName );

        ByteArrayOutputStream baos = null;
        DataOutputStream      daos = null;

        RecordStore store = null;

        try {
            store = RecordStore.openRecordStore(recordName, true);

            // 200 is only the starting capacity; the stream grows if the names need more room.
            baos = new ByteArrayOutputStream(200);
            daos = new DataOutputStream(baos);

            for (int i=0; i<MAX_SCORES; i++) 
            {
                daos.writeUTF(names [i]);
                daos.writeInt(scores[i]);
            }

            store.addRecord(baos.toByteArray(), 0, baos.size());
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            Util.log( e.toString() );
            e.printStackTrace();
            Util.closeRecordStore( store );
        }
    }

    public boolean qualifiesForHighScore (int score)
    {
        boolean result = false;
        // The table loads lazily, so this check works even before the screen has been entered.
        if (!loaded) { loadScores(); }

        // Clearing insertIndex removes the highlight of any earlier entry from the table view.
        insertIndex = -1;
        // The last row holds the lowest score, and a tie with it does not qualify. With a lowest
        // score of 100, a score of 100 returns false and leaves currentScore unchanged, while 101
        // returns true.
        if (score > scores[MAX_SCORES - 1]) {
            currentScore = score;
            result       = true;
        }

        return result;
    }

    public void onExit() throws Exception {
    }

    public void onPause() throws Exception {
    }

    public void onResume() throws Exception {
    }

    // ------------------------------------------------------------------------
    // INPUT OPERATIONS
    // ------------------------------------------------------------------------

    public void reset() 
    {
        SoundPlayer.toggleSound();
        // A full repaint is needed because the incremental entry render draws only the name line
        // and cursor boxes.
        needsRedraw = true;
    }

    public void moveUp() throws Exception {
        switch (state) {
        case VIEW_ENTRY:
            if ( ! keyConsumed ) {
                prevCursorCol = cursorCol;
                prevCursorRow = cursorRow;
                // moveUp and moveDown step cursorCol between 0 and 7 with wraparound, while
                // moveLeft and moveRight step cursorRow between 0 and 3 in the same way. Each
                // saves the old position first so the incremental render can erase it.
                if (cursorCol <= 0) { cursorCol = 7; }
                else                { cursorCol--;   }
                GameConstants.fireSound.play();
            }
            break;
        default: break;
        }
        // The flag is cleared in every state, so it never carries over to a later move.
        keyConsumed = false;
    }

    public void moveDown() throws Exception {
        switch (state) {
        case VIEW_ENTRY:
            if ( ! keyConsumed ) {
                prevCursorCol = cursorCol;
                prevCursorRow = cursorRow;
                if (cursorCol == 7) { cursorCol = 0; }
                else                { cursorCol++;   }
                GameConstants.fireSound.play();
            }
            break;
        default: break;
        }
        keyConsumed = false;
    }

    public void moveLeft() throws Exception {
        switch (state) {
        case VIEW_ENTRY:
            if ( ! keyConsumed ) {
                prevCursorCol = cursorCol;
                prevCursorRow = cursorRow;
                if (cursorRow <= 0) { cursorRow = 3; }
                else                { cursorRow--;   }
                GameConstants.fireSound.play();
            }
            break;
        default: break;
        }
        keyConsumed = false;
    }

    public void moveRight() throws Exception {
        switch (state) {
        case VIEW_ENTRY:
            if ( ! keyConsumed ) {
                prevCursorCol = cursorCol;
                prevCursorRow = cursorRow;
                if (cursorRow == 3) { cursorRow = 0; }
                else                { cursorRow++;   }
                GameConstants.fireSound.play();
            }
            break;
        default: break;
        }
        keyConsumed = false;
    }

    public void onSoftLeft() throws Exception {
        switch (state) {
        case VIEW_ENTRY:
            // Committing first keeps the typed order, so a pending multi-tap letter lands before
            // the grid letter. Example: cursorCol 2 and cursorRow 1 give index 2 + 8 = 10, which
            // is 'K'.
            commitPendingChar();
            int c = cursorCol;
            int r = cursorRow;

            // The last cell of the grid deletes a character
            if ( (c == 7 ) && (r == 3) ) {
                if (name.length() > 0) {
                    name.deleteCharAt(name.length() - 1);
                }
            }
            else {
                // Names stop at maxNameLength, which is 8; further selections are ignored but
                // still play the click.
                if ( name.length() < maxNameLength ) {
                    name.append(alphabet.charAt(c + r*8));
                }
            }
            GameConstants.clickSound.play();
            break;
        default: break;
        }
        keyConsumed = false;
    }

    public void onSoftRight() throws Exception
    {
        switch (state) {
        // The table view repaints fully on every render, so no needsRedraw change is needed here.
        case VIEW_SCORES:
            GameConstants.clickSound.play();
            GameCanvas.getInstance().setScene(MainMenu.getInstance());
            break;
        case VIEW_ENTRY:
            GameConstants.clickSound.play();
            // The order matters: the pending letter must join name before addScore reads it, and
            // name is cleared only after the score is stored.
            commitPendingChar();
            addScore(name.toString());
            saveScores();
            name.setLength(0);
            state = VIEW_SCORES;
            break;
        default: break;
        }
    }


    public void onKeyPressed(int key_code, int time) throws Exception {
        if ( state == VIEW_ENTRY ) {
            // Keys that double as directions: the following move event is skipped
            if      (key_code == Canvas.KEY_NUM4 ) { keyConsumed = true; }
            else if (key_code == Canvas.KEY_NUM6 ) { keyConsumed = true; }
            else if (key_code == Canvas.KEY_NUM2 ) { keyConsumed = true; }
            else if (key_code == Canvas.KEY_NUM8 ) { keyConsumed = true; }
            else if (key_code == Canvas.KEY_NUM5 ) { keyConsumed = true; }

            // Delete character
            if      (key_code == Canvas.KEY_POUND) {
                // Delete works even at 8 characters because it runs before the length check below.
                // The pending letter is committed first, so it is the character removed.
                commitPendingChar();
                if (name.length() > 0) {
                    name.deleteCharAt(name.length() - 1);
                }
            }

            // At 8 characters the digit keys do nothing, so no letter can become pending.
            if (name.length() < maxNameLength) {

               // KEY_NUM0 to KEY_NUM9 are consecutive codes, so key_code - KEY_NUM0 gives the
               // digit 0-9.
               if        ( ( key_code >= Canvas.KEY_NUM0 ) && (key_code <= Canvas.KEY_NUM9) ) {
                  // Another key ends the pending letter
                  if (pendingKey != key_code - Canvas.KEY_NUM0) {
                     // A different digit commits the previous key's letter and resets pendingKey
                     // to -1, so the branch below starts a fresh cycle. With nothing pending, the
                     // commit does nothing.
                     commitPendingChar();
                  }
                  // Start new key cycle
                  if (pendingKey == -1) {
                     // Example: pressing 7 makes P pending. Key 0 has one letter, so its space is
                     // committed at once. Key 1 has none and adds nothing.
                     int index = key_code - Canvas.KEY_NUM0;
                     int len   = keyLetters[index].length();

                     if (len > 0) {
                        pendingKey = index;
                        pendingIndex = 0;
                        if (len == 1) {
                           commitPendingChar();
                        }
                     }
                     else {
                        commitPendingChar();
                     }
                  }
                  // Advance to new key cycle
                  else {
                     // Pressing the same digit again steps to its next letter with wraparound:
                     // four presses of 7 give P, Q, R, S, and a fifth returns to P.
                     int index = key_code - Canvas.KEY_NUM0;
                     int len   = keyLetters[index].length();

                     if (len > 0) {
                        if (pendingIndex == len - 1) {
                           pendingIndex =  0;
                        }
                        else {
                           pendingIndex++;
                        }
                     }
                  }
                  // Each digit press restarts the 500 ms window after which render commits the
                  // pending letter.
                  lastKeyTime = System.currentTimeMillis();
               }
            }

        }
    }
    /**
     * Appends the pending letter when there is room and always clears pendingKey, so a letter past
     * the limit is dropped. pendingIndex is left as it is and is not read again until a new key
     * sets it.
     */
    private void commitPendingChar()
    {
       if (pendingKey != -1) {
          if (name.length() < maxNameLength) {
             name.append( keyLetters[pendingKey].charAt(pendingIndex) );
          }
          pendingKey = -1;
       }
    }

    // ------------------------------------------------------------------------
    // RENDERING OPERATIONS
    // ------------------------------------------------------------------------

    public void render(Graphics graphics, Rect clip) throws Exception {
        switch (state) {
        case VIEW_SCORES:
            Util.clipScreen( graphics );

            graphics.setColor( 0xffff00 );
            graphics.drawRect( 1, 1, 100, 79 );

            graphics.setColor( 0 );
            graphics.drawRect( 0, 0, 100, 79 );

            for (int x=1; x<79; x+=2) {
                graphics.setColor(x, x/2, x/2);
                graphics.drawRect(0, x, 101, x);
            }

            for (int x=2; x<79; x+=2) {
                graphics.setColor(x + 20, (x+20)/2, (x+20)/2);
                graphics.drawRect(0, x, 101, x);
            }

            Util.drawTitle  ( "HIGH SCORES", graphics );
            Util.drawRightText( "MENU",      graphics );

            graphics.setFont(GameConstants.smallFont);

            // Rows start at y 15 and are one font height plus one pixel apart.
            final int sh = graphics.getFont().getHeight()+1;
            for (int i=0; i<MAX_SCORES; i++) {
                final int y0 = 15 + i*sh;

                String score = "" + scores[i];
                String name  = names[i];

                int fontColor  = 0xffffff;
                int colorValue = 50;

                // The row just added is drawn in yellow over a darker fill. colorValue -10*i plus
                // i*15 gives 5*i, so row 2 gets 10 instead of the normal 80.
                if (i == insertIndex) {
                    fontColor  = 0xffff00;
                    colorValue = -10*i;
                }

                graphics.setColor(colorValue + i*15, colorValue + i*15, colorValue + i*15);
                graphics.fillRoundRect(5, y0 - 1, 91, sh - 1, 10, 10);

                graphics.setStrokeStyle(Graphics.SOLID);

                graphics.setColor(0);
                graphics.drawRoundRect(5, y0 - 1, 91, sh - 1, 10, 10);

                graphics.setColor(100 + i*15, 100 + i*15, 100 + i*15);
                graphics.drawRoundRect(4, y0 - 2, 91, sh - 1, 10, 10);

                Util.drawText("" + (i + 1), graphics, 20, y0, 2, fontColor);
                Util.drawText( name,        graphics, 25, y0, 0, fontColor);
                Util.drawText( score,       graphics, 91, y0, 2, fontColor);

                // A dotted line joins the end of the name to the start of the score, staying 4
                // pixels clear of each. Both widths are measured in smallBoldFont.
                int ppxa = 25 + GameConstants.smallBoldFont.stringWidth(name);
                int ppxb = 91 - GameConstants.smallBoldFont.stringWidth(score);

                ppxa += 4;
                ppxb -= 4;

                // Draw dot lines...
                graphics.setStrokeStyle(Graphics.DOTTED);
                graphics.drawLine( ppxa, y0 + sh - 4, ppxb, y0 + sh - 4 );
            }
            break;
        case VIEW_ENTRY:
            // needsRedraw is set by onEnter and by reset, and it paints the whole entry view once.
            // After that, only the name line and the cursor boxes are redrawn.
            if ( needsRedraw ) {
                Util.clipScreen( graphics );
                graphics.setColor( 0xffff00 );
                graphics.drawRect( 1, 1, 100, 79 );
                graphics.setColor( 0 );
                graphics.drawRect( 0, 0, 100, 79 );

                for (int x=1; x<79; x+=2) {
                    graphics.setColor(x, x/2, x/2);
                    graphics.drawRect(0, x, 101, x);
                }

                for (int x=2; x<79; x+=2) {
                    graphics.setColor(x + 20, (x+20)/2, (x+20)/2);
                    graphics.drawRect(0, x, 101, x);
                }

                Util.drawTitle  ( "GAME OVER", graphics );

                graphics.setColor( 0x404040 );
                graphics.fillRect( 3, 22, 92, 48 );

                graphics.setColor( 0 );
                graphics.fillRect( 11, 12, 83, 8 );

                graphics.setFont( GameConstants.smallBoldFont );

                try {
                    // The multi-tap timeout is checked here, so a pending letter is committed on
                    // the first render that comes more than 500 ms after the last digit press.
                    if ( (pendingKey != -1) && (System.currentTimeMillis() - lastKeyTime > 500) ) {
                        commitPendingChar();
                    }
                }
                catch (Exception e) {
                    Util.log( e.toString() + "1" );
                    e.printStackTrace();
                }

                displayBuffer.setLength(0);
                displayBuffer.append(name);

                try {
                    // The pending letter is shown after the name but is not yet part of it.
                    if (pendingKey != -1) {
                        displayBuffer.append( keyLetters[pendingKey].charAt(pendingIndex) );
                    }
                }
                catch (Exception e) {
                    Util.log( e.toString() + "2" );
                    e.printStackTrace();
                }

                Util.drawText( displayBuffer.toString(), graphics, labelX, labelY, 0, 0xffffff );

                graphics.setFont( GameConstants.smallFont );
                // k runs from 0 to 31 across 4 rows of 8, which matches the 32-character alphabet
                // and the col + row*8 index that onSoftLeft uses.
                for (int y=0, k=0; y<4; y++) {
                    for (int x=0; x<8; x++, k++) {
                        String symbol = alphabet.substring(k, k + 1);
                        Util.drawText( symbol, graphics, 10 + x*11, gridTop + y*11, 5, 0xffffff );
                    }
                }

                Util.drawText("-", graphics, 90, 63, 5, 0xffffff);

                // The cursor box starts at x 3 and y gridTop - 8 and steps 11 pixels per column
                // and per row, so cell (7,3) gives (80, 55).
                int sx = 10 - 7 + cursorCol*11;
                int sy = gridTop - 6 + cursorRow*11 - 2;

                graphics.setColor(0);
                graphics.drawRoundRect(sx + 1, sy + 1, 12, 12, 4, 4);
                graphics.setColor(0xffffff);
                graphics.drawRoundRect(sx, sy, 12, 12, 4, 4);

                Util.drawTitle  ( "GAME OVER", graphics );

                Util.drawHud("SELECT", graphics);
                Util.drawRightText( "DONE",     graphics );

                needsRedraw = false;
            }
            else {
                graphics.setColor(0);
                // The name line is cleared before it is redrawn, so a deleted letter does not stay
                // on screen.
                graphics.fillRect(11, 12, 83, 10);

                graphics.setFont( GameConstants.smallBoldFont );

                try {
                    if ( (pendingKey != -1) && (System.currentTimeMillis() - lastKeyTime > 500) ) {
                        commitPendingChar();
                    }
                }
                catch (Exception e) {
                    Util.log( e.toString() + "_1" );
                    e.printStackTrace();
                }

                displayBuffer.setLength(0);
                displayBuffer.append(name);

                try {
                    if (pendingKey != -1) {
                        displayBuffer.append( keyLetters[pendingKey].charAt(pendingIndex) );
                    }
                }
                catch (Exception e) {
                    Util.log( e.toString() + "_2" );
                    e.printStackTrace();
                }

                Util.drawText( displayBuffer.toString(), graphics, labelX, labelY, 0, 0xffffff );


                int x0 = 10 - 7 + prevCursorCol*11;
                int y0 = gridTop - 6 + prevCursorRow*11 - 2;

                // The old box is drawn over in the panel colour 0x404040 to erase it. If the
                // cursor has not moved, the new box is then drawn on the same spot.
                graphics.setColor(0x404040);
                graphics.drawRoundRect(x0 + 1, y0 + 1, 12, 12, 4, 4);
                graphics.drawRoundRect(x0, y0, 12, 12, 4, 4);

                int x1 = 10 - 7 + cursorCol*11;
                int y1 = gridTop - 6 + cursorRow*11 - 2;

                graphics.setColor(0);
                graphics.drawRoundRect(x1 + 1, y1 + 1, 12, 12, 4, 4);
                graphics.setColor(0xffffff);
                graphics.drawRoundRect(x1, y1, 12, 12, 4, 4);

                Util.drawHud("SELECT", graphics);
                Util.drawRightText( "DONE",     graphics );
            }
            break;
        default: break;
        }
    }
}
