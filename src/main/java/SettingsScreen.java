/*
 * Shows a settings list of five items (three difficulty levels, sound and auto fire) and keeps the
 * chosen values in an RMS record store. Left and right move a wrapping cursor, fire or the left
 * soft key applies the item under it, and render draws each item with its checkbox state. Settings
 * are read from record 1 on entry and written back on exit by deleting and recreating the store.
 * The read order must match the write order: a boolean sound flag, an int difficulty, then a
 * boolean auto-fire flag.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SettingsScreen extends Screen implements GameSprites {
   /**
    * The instance is created on the first call, so the settings stay in memory between visits to
    * the screen.
    */
   public static SettingsScreen getInstance() {
        if( instance == null ) {
            instance = new SettingsScreen();
        }
        return instance;
    }

    public boolean isAutoFire() {
        return autoFire;
    }

    /**
     * 0, 1 and 2 stand for the first three items, Easy, Medium and Hard.
     */
    public int getDifficulty() {
        return difficulty;
    }

    public void onEnter() throws Exception {
        needsRedraw = true;

        //load settings
        Util.log("load_settings");
        RecordStore rs = null;
        try {
            // When no store exists, the fields keep their current values, which on first use are
            // difficulty 0 and auto fire off.
            if( Util.hasRecordStore( recordStoreName ) ) {
                rs = RecordStore.openRecordStore( recordStoreName, false );
                //load settings
                ByteArrayInputStream bais = new ByteArrayInputStream( rs.getRecord( 1 ) );
                DataInputStream dis = new DataInputStream( bais );

                SoundPlayer.setSoundEnabled( dis.readBoolean() ); //1
                difficulty = dis.readInt(); //5
                autoFire = dis.readBoolean(); //6
                rs.closeRecordStore();
            }
        }
        catch( Exception e ) {
            // On failure the store is closed only if it was opened, and fields read before the
            // error keep their new values.
            try {
                if( rs != null )
                    rs.closeRecordStore();
            }
            catch(RecordStoreException re ) {
                
            }
            e.printStackTrace();
        }
    }

    public void onExit() throws Exception {
        Util.log("save_settings");

        RecordStore rs = null;
        try{
            // Deleting the store first means the recreated store holds exactly one record, whose
            // ID is 1, the one onEnter reads.
            try {
                if( Util.hasRecordStore(recordStoreName) )
                    RecordStore.deleteRecordStore(recordStoreName);
            }
            catch( RecordStoreException rse ) {
                rse.printStackTrace();
            }
            rs = RecordStore.openRecordStore(recordStoreName, true);
            // The record is 6 bytes long; 20 is only the starting capacity of the buffer.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(20);
            DataOutputStream dos = new DataOutputStream(baos);
            dos.writeBoolean(SoundPlayer.isSoundEnabled()); //1
            dos.writeInt(difficulty); //5
            dos.writeBoolean(autoFire); //6
            byte[] buff = baos.toByteArray();

            rs.addRecord(buff, 0, baos.size());
            rs.closeRecordStore();
        }
        catch( Exception e ) {
            e.printStackTrace();
            Util.closeRecordStore( rs );
        }

    }

    public void reset() {
        SoundPlayer.toggleSound();
        // dirty records that a setting has changed.
        dirty = true;
        needsRedraw = true;
    }

    public void moveLeft() throws Exception {
        // Wraps around: from item 0 the cursor moves to item 4, because itemCount is 5.
        if( cursor <= 0 )
            cursor = itemCount - 1;
        else
            --cursor;

        // No redraw flag is set here, because render repaints every item on each call.
        GameConstants.silentSound.play();
    }

    public void moveRight() throws Exception {
        // Wraps around: from item 4 the cursor moves back to item 0.
        if( cursor == itemCount - 1 )
            cursor = 0;
        else
            ++cursor;

        GameConstants.silentSound.play();
    }

    public void onFire() throws Exception {
        // Items 0 to 2 select that difficulty; picking the level already chosen changes nothing.
        if( cursor < 3 ) { //difficulty level
            if( difficulty != cursor ) {
                difficulty = cursor;
                dirty = true;
            }
        }
        else if( cursor == 3 ) {
            // Item 3 is the sound entry and toggles sound through reset.
            reset();
            dirty = true;
        }
        else if( cursor == 4 ) {
            // Item 4 flips auto fire.
            autoFire = !autoFire;
            dirty = true;
        }

        GameConstants.clickSound.play();
    }

    public void onSoftLeft() throws Exception {
        // Does the same as onFire, so either key applies the item under the cursor.
        if( cursor < 3 ) { //difficulty level
            if( difficulty != cursor ) {
                difficulty = cursor;
                dirty = true;
            }
        }
        else if( cursor == 3 ) {
            reset();
            dirty = true;
        }
        else if( cursor == 4 ) {
            autoFire = !autoFire;
            dirty = true;
        }

        GameConstants.clickSound.play();
    }

    public void onSoftRight() throws Exception {
        GameCanvas.getInstance().setScene(MainMenu.getInstance());
    }

    protected void drawItem( Graphics g, int item, int y, boolean selected ) {
        // h is the current font height plus 2, so each box (h - 2 tall) is exactly one font height
        // high.
        int h = g.getFont().getHeight() + 2;
        // Grey levels: an unselected item is 50 + item*30 (110 for item 2), and a selected one is
        // item*20 (40 for item 2), so the selection shows darker.
        int c = selected ? -item*10: 50;
        g.setColor( c + item*30, c + item*30, c + item*30 );
        g.fillRoundRect( 15, y - 1, 71, h - 2, 10,10 );
        g.setStrokeStyle( Graphics.SOLID );
        g.setColor( 0,0,0 );
        g.drawRoundRect( 15, y - 1, 71, h - 2, 10,10 );
        // A light outline one pixel left of the black one; item 4 gives 220.
        g.setColor( 100 + item*30, 100 + item*30, 100 + item*30 );
        g.drawRoundRect( 14, y - 1, 71, h - 2, 10,10 );
        int color = item == cursor ? 0xffff00 : 0xffffff;
        //draw item state
        int state;
        if( item < 3 ) { //difficulty levels
            state = (item == difficulty) ? 1: 2;
        }
        else if( item == 3 ) { //sound
            state = SoundPlayer.isSoundEnabled() ? 1: 0;
        }
        else { // 4 auto fire
            state = autoFire? 1: 0;            
        }
        GameConstants.checkboxes[ state ].draw( g, 20, y -1, 0,0, SCREEN_RECT );
        Util.clipScreen(g);
        // The label x position follows the checkbox width and sits 22 pixels past it.
        Util.drawText( labels[item], g, 5 + GameConstants.checkboxes[ state ].bounds.width() + 15 + 2, y, 0, color);
    }

    public void render( Graphics g, Rect rect ) throws Exception{
        // Row pitch is the small font height plus 1; with a 10-pixel font, rows start at 14, 25,
        // 36, 47 and 58.
        int h = GameConstants.smallFont.getHeight() + 1;
        if( needsRedraw ) {
            Util.clipScreen( g );
            g.setColor(0xffff00);
            g.drawRect( 1,1, 100, 79);
            g.setColor(0x000000);
            g.drawRect( 0,0, 100, 79);
            for( int i = 1; i < 79; i+= 2 ) {
                g.setColor( i, i/2, i/2);
                g.drawRect( 0, i, 101, i);
            }
            for( int i = 2; i < 79; i+= 2 ) {
                g.setColor( 20 + i, (20+i)/2, (20+i)/2);
                g.drawRect( 0, i, 101, i);
            }
            Util.drawTitle("SETTINGS",g );
            Util.drawRightText("MENU",g );
            g.setFont(GameConstants.smallFont);

            for( int i = 0; i < itemCount; ++i ) {
                drawItem(g, i, 14 + i*h, i == cursor );
            }
            // Clearing the flag sends later calls to the branch below, which repaints only the
            // items.
            needsRedraw = false;
        } else {
            // Items are repainted on every call, so cursor and checkbox changes show without a
            // full redraw.
            g.setFont(GameConstants.smallFont);

            for( int i = 0; i < itemCount; ++i ) {
                drawItem(g, i, 14 + i*h, i == cursor );
            }
        }
    }

    /**
     * Requests a full background repaint; it is set on entry and by reset.
     */
    private boolean needsRedraw = true;
    private static String recordStoreName = "SETTINGS";
    private boolean dirty = false;
    private int difficulty = 0;
    private int cursor = 0;
    /**
     * Indexes match cursor positions, and the first three also match the difficulty values.
     */
    private static String[] labels = new String[]{ "Easy", "Medium", "Hard", "Sound", "Auto Fire"};
    /**
     * Five items, so the cursor runs from 0 to 4.
     */
    private int itemCount = labels.length;
    private boolean autoFire = false;
    private static SettingsScreen instance = null;

}
