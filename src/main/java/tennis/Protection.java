package tennis;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

/**
 * Protection:
 * Performs protection on application use via a registration code.
 * The registration code is tied to an application code, which is
 * generated the first time the program is executed.
 * Registration is performed by providing a valid box code.
 */

public class Protection {

    private Canv canvas = null;
    private boolean Ok = false;
    private boolean Back = false;

    Random rand = new Random ( );

    /**
     * Checks if the continue key is pressed.
     * Returns true if pressed, false otherwise.
     * Continue keys (KeyState indices): 5, 32 (space), 13 (enter), 42 ('*').
     */
    private boolean ContinueKeyPressed ( ) {

        // Only the first pressed key found is consumed per call. Clearing its flag makes one press
        // count once.
        if ( canvas.KeyState [ 5 ] ) {
            canvas.KeyState [ 5 ] = false;
            return true;
        } else if ( canvas.KeyState [ 32 ] ) {
            canvas.KeyState [ 32 ] = false;
            return true;
        } else if ( canvas.KeyState [ 13 ] ) {
            canvas.KeyState [ 13 ] = false;
            return true;
        } else if ( canvas.KeyState [ Math.abs ( 42 ) ] ) {
            canvas.KeyState [ Math.abs ( 42 ) ] = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Constructor.
     * param str: a three character string that is to be shown in the
     * application code.
     */
    public Protection ( Canv canv, String str ) {

        RecordStore store = null;
        String code;

        canvas = canv;

        // store for keeping registration code:
        try {
            // Creates "PR" if absent so that isUnlocked and UnlockApp can open it without create.
            // An empty "PR" means locked.
            store = RecordStore.openRecordStore ( "PR", true );
        } catch ( Exception e ) {
            return;
        }
        try {
            store.closeRecordStore ( );
        } catch ( Exception e ) { }

        // store for keeping code used in creation of the
        // application code (record should only have one
        // field with length 7):
        try {
            store = RecordStore.openRecordStore ( "PAC", true );
        } catch ( Exception e ) {
            return;
        }
        // A code is written only while "PAC" is empty, so the app code stays fixed across runs. A
        // failed count gives -1, and then nothing is written.
        if ( NumRecords ( store ) == 0 ) {
            // generate new application code:
            code = GenerateAppCode ( str );
            try {
                Append ( code, store );
            } catch ( Exception e ) {
                return;
            }
        }
        try {
            store.closeRecordStore ( );
        } catch ( Exception e ) { }
    }

    /**
     * Returns the number of records in the record store.
     * Returns -1 on errors.
     */
    private int NumRecords ( RecordStore r ) {

        int nr = -1;

        try {
            nr = r.getNumRecords ( );
        } catch ( Exception e ) { }

        return nr;
    }

    /**
     * Writes a record into the record store.
     * param code: the string to be written.
     * param r: the open RecordStore object.
     */
    private void Append ( String code, RecordStore r ) throws Exception {

        byte buffer [] = new byte [ code.length ( ) ];

        // getBytes replaces the preallocated array, so the record length is the encoded byte
        // count.
        buffer = code.getBytes ( );
        r.addRecord ( buffer, 0, buffer.length );
    }

    /**
     * Reads (returns) the last record in the record store as a string.
     */
    private String Read ( RecordStore store ) throws Exception {

        byte buffer [] = new byte [ 150 ];
        String line;
        int id;
        int max;

        line = "";
        // Takes the record with id one below the next id. This relies on "PAC" holding its single
        // record under sequential ids.
        id = store.getNextRecordID ( );
        buffer = store.getRecord ( id - 1 );
        max = buffer.length;
        for ( int i = 0; i < max; i++ ) {
            line += (char) buffer [ i ];
        }

        return line;
    }

    /**
     * Return a random number between 0..(maximum-1).
     */
    private long Rand ( long maximum ) {

        long minimum = 0;
        long max = 2147483647;
        long x;

        x = rand.nextInt ( );
        if ( x < 0 ) x = -x;

        // Scales the non-negative random int into the requested range, e.g. x = 1073741823 with
        // maximum 10 gives 10737418230 / 2147483647 = 4.
        return ( maximum - minimum ) * x / max;
    }

    /**
     * Transforms a single integer digit to a character.
     */
    private char Num2Char ( byte i ) {

        if ( i <= 9 )  {
            return (char) ( i + (byte) '0' );
        } else {
            return '?';
        }
    }

    /**
     * Transforms a (decimal) digit character to a byte.
     * Returns -1 on any non digit character.
     */
    private byte Char2Num ( char c ) {

        byte i = (byte) c;

        if ( i >= '0' && i <= '9' ) {
            return (byte) ( i - '0' );
        } else {
            return -1;
        }
    }

    /**
     * Produces a seven digit application code.
     * Returns "0000000" if the supplied string is not of length 3.
     */
    private String GenerateAppCode ( String str ) {

        // content of the string (string given first + random number string):
        String content;
        int sum;
        char chars [];
        int max;
        byte num;

        sum = 0;
        content = "";

        if ( str.length ( ) != 3 ) return "0000000";

        content = str;

        // produce 3 random numbers:
        for ( int i = 0; i < 3; i++ ) {
            // Three random digits follow str, and their sum feeds the check digit.
            num = (byte) Rand ( 10 );
            sum += num;
            content += Num2Char ( num );
        }

        // produce check sum:
        chars = new char [ str.length ( ) ];
        chars = str.toCharArray ( );

        max = chars.length;
        for ( int j = 0; j < max; j++ ) {
            // Non-digit characters add -1 each. For str "123" and random digits 4, 5, 6: sum = 15
            // + 6 = 21, check digit 1, code "1234561".
            sum += Char2Num ( chars [ j ] );
        }
        num = (byte) ( sum % 10 );
        content += Num2Char ( num );

        return content;
    }

    /**
     * Returns the application code.
     */
    public String RetrieveAppCode ( ) throws Exception {

        RecordStore store = null;
        String content;
        int i;

        // Opened without create, so a missing store throws to the caller.
        store = RecordStore.openRecordStore ( "PAC", false );
        i = store.getNextRecordID ( );
        content = Read ( store );
        store.closeRecordStore ( );

        return content;
    }

    /**
     * Produces registration code from box code and application code.
     */
    private String ComputeRegCode ( String boxcode, String appcode ) {

        byte b1 [] = new byte [ boxcode.length ( ) ];
        byte b2 [] = new byte [ appcode.length ( ) ];
        byte b3 [] = new byte [ 16 ];  // code in byte format
        // calculate code from this starting fix string:
        String str = "2754318209768193";
        // same for string in byte format:
        byte b4 [] = new byte [ str.length ( ) ];
        String reg;

        // Input typed on the form is digits only, so "NULL" can never equal a registration code.
        if ( boxcode.length ( ) < 12 || appcode.length ( ) < 7 ) {
            return "NULL";
        }
        b1 = boxcode.toUpperCase ( ).getBytes ( );
        b2 = appcode.getBytes ( );
        b4 = str.getBytes ( );
        for ( int i = 0; i < 4; i++ ) {
            // Each group of four takes three box code digits plus app code digit i+3. Digits 3 to
            // 6 are the random digits and the check digit.
            b3 [ 4 * i ] = Char2Num ( (char) b1 [ 3 * i ] );
            b3 [ 4 * i + 1 ] = Char2Num ( (char) b1 [ 3 * i + 1 ] );
            b3 [ 4 * i + 2 ] = Char2Num ( (char) b1 [ 3 * i + 2 ] );
            b3 [ 4 * i + 3 ] = Char2Num ( (char) b2 [ i + 3 ] );
        }
        for ( int i = 0; i < 16; i++ ) {
            // Adds the fixed digit string position by position, modulo 10.
            b3 [ i ] = (byte) ( ( b3 [ i ] + Char2Num ( (char) b4 [ i ] ) ) % 10 );
        }
        reg = "";
        for ( int i = 0; i < 8; i++ ) {
            // Folds the 16 digits pairwise into an 8 digit code.
            reg += Num2Char ( (byte) ( ( b3 [ 2 * i ] + b3 [ 2 * i + 1 ] ) % 10 ) );
        }

        return reg;
    }

    /**
     * Returns true if application is already unlocked.
     */
    public boolean isUnlocked ( ) {

        RecordStore store = null;
        int r;
        boolean unlocked;

        try {
            store = RecordStore.openRecordStore ( "PR", false );
        } catch ( Exception e ) {
            return false;
        }
        r = NumRecords ( store );
        // Any non-zero record count counts as unlocked. The record's content is never checked.
        if ( r == 0 ) {
            unlocked = false;
        } else {
            unlocked = true;
        }
        try {
            store.closeRecordStore ( );
        } catch ( Exception e ) { }

        return unlocked;
    }

    /**
     * Unlocks application. The string 'Odalys' is just written into the
     * database.
     */
    private void UnlockApp ( ) {

        RecordStore store = null;
        int r;

        try {
            store = RecordStore.openRecordStore ( "PR", false );
        } catch ( Exception e ) {
            return;
        }
        r = NumRecords ( store );
        // Appends only into an empty store, so repeated unlocks leave one record.
        if ( r == 0 ) {
            try {
                Append ( "Odalys", store );
            } catch ( Exception e ) {
                return;
            }
        }
        try {
            store.closeRecordStore ( );
        } catch ( Exception e ) { }
    }

    /**
     * Prints text horizontally centred at cx, with its top at cy.
     */
    private void CentreText ( int cx, int cy, String text, boolean cursor ) {

        Font f;
        int w;

        f = Font.getFont ( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL );
        canvas.h.setFont ( f );
        canvas.h.drawString ( text, cx, cy, canvas.h.HCENTER | canvas.h.TOP );
        w = f.stringWidth ( text );
        if ( cursor == true ) {
            // Blinks the cursor: drawn in two of every three 200 ms slots, about 400 ms on and 200
            // ms off.
            if ( ( ( System.currentTimeMillis ( ) ) / 200 ) % 3 > 0 ) {
                canvas.h.setColor ( 0, 0, 0 );
                canvas.h.drawLine ( cx + w / 2, cy + 9, cx + w / 2 + 7, cy + 9 );
            }
        }
    }

    /**
     * ShowRegistrationScreen:
     * Prints text in rounded rectangle window; allows to enter integers
     * if 'form' set true.
     */
    private String ShowRegistrationScreen ( String text1, String text2, boolean form ) {

        // left margin, spaces between forms and left margin of forms:
        int mar, off, left, top, w, h;
        String input = "";

        mar = 5;
        off = 2;
        left = mar + off;
        w = 120;
        h = 128;
        // Centres the fixed 120x128 window on screen, e.g. MaxX 176 gives left = 88 - 60 = 28.
        left = canvas.MaxX / 2 - w / 2;
        top = canvas.MaxY / 2 - h / 2;
        // clear screen:
        canvas.drawing = true;
        canvas.h.setColor ( 255, 255, 255 );
        canvas.h.fillRect ( 0, 0, canvas.MaxX, canvas.MaxY );

        // Redraws the window and polls KeyState on every pass until a continue key or '*' ends the
        // loop.
        do {

            // fill window box:
            canvas.h.setColor ( 255, 204, 51 );
            canvas.h.fillRoundRect ( left, top, w, h, 10, 10 );
            // print rectangle frame:
            canvas.h.setColor ( 0, 0, 0 );
            canvas.h.drawRoundRect ( left, top, w, h, 10, 10 );

            if ( form == true ) {
                CentreText ( left + w / 2, top + 6, text1, false );
                canvas.h.drawLine ( left, top + 20, left + w, top + 20 );
                canvas.h.drawLine ( left, top + 22, left + w, top + 22 );
                CentreText ( left + w / 2, top + 40, "#  TO DELETE", false );
                CentreText ( left + w / 2, top + 60, "*  TO CONFIRM", false );

                // print input:
                CentreText ( left + w / 2, top + 90, input, true );
            } else {
                CentreText ( left + w / 2, top + 40, text1, false );
                CentreText ( left + w / 2, top + 60, text2, false );
            }
            canvas.UpdateIMC ( );

            // get number (key codes '0'..'9'):
            if ( canvas.KeyState [ 48 ] ) { canvas.KeyState [ 48 ] = false; input += "0"; }
            if ( canvas.KeyState [ 49 ] ) { canvas.KeyState [ 49 ] = false; input += "1"; }
            if ( canvas.KeyState [ 50 ] ) { canvas.KeyState [ 50 ] = false; input += "2"; }
            if ( canvas.KeyState [ 51 ] ) { canvas.KeyState [ 51 ] = false; input += "3"; }
            if ( canvas.KeyState [ 52 ] ) { canvas.KeyState [ 52 ] = false; input += "4"; }
            if ( canvas.KeyState [ 53 ] ) { canvas.KeyState [ 53 ] = false; input += "5"; }
            if ( canvas.KeyState [ 54 ] ) { canvas.KeyState [ 54 ] = false; input += "6"; }
            if ( canvas.KeyState [ 55 ] ) { canvas.KeyState [ 55 ] = false; input += "7"; }
            if ( canvas.KeyState [ 56 ] ) { canvas.KeyState [ 56 ] = false; input += "8"; }
            if ( canvas.KeyState [ 57 ] ) { canvas.KeyState [ 57 ] = false; input += "9"; }
            // Key 5, space, enter and '*' all end input. ContinueKeyPressed clears whichever it
            // finds.
            if ( ContinueKeyPressed ( ) ) break;

            // '*' confirms:
            if ( canvas.KeyState [ Math.abs ( 42 ) ] ) {
                break;
            }

            // '#' deletes the last digit:
            if ( canvas.KeyState [ Math.abs ( 35 ) ] ) {
                canvas.KeyState [ Math.abs ( 35 ) ] = false;
                // Ignores '#' when nothing has been entered yet.
                if ( input.length ( ) > 0 ) {
                    input = input.substring ( 0, input.length ( ) - 1 );
                }
            }
        } while ( true );

        // Clears '*' so that a held confirm key does not also end the next screen.
        canvas.KeyState [ Math.abs ( 42 ) ] = false;

        return input;
    }

    /**
     * Obtains info via a data form.
     */
    private String GetCodeWithForm ( String text ) {

        String str;
        str = ShowRegistrationScreen ( text, "", true );

        return str;
    }

    private void ShowMessage ( String t1, String t2 ) {

        String str;
        str = ShowRegistrationScreen ( t1, t2, false );
    }

    /**
     * Displays the application code until a continue key is pressed.
     */
    public void ShowAppCode ( ) {

        String code;

        try {
            code = RetrieveAppCode ( );
        } catch ( Exception e ) {
            // If "PAC" cannot be read, no screen is shown.
            return;
        }
        ShowMessage ( "YOUR APP.CODE IS", code );
    }

    /**
     * Asks for box code + registration code to provide registration.
     */
    public void ShowRegistrationForm ( ) {

        String boxcode = "????";
        String appcode;
        String regcode;

        try {
            appcode = RetrieveAppCode ( );
        } catch ( Exception e ) {
            return;
        }
        // The app code is shown first because the registration code is derived from it.
        ShowMessage ( "YOUR APP.CODE IS", appcode );
        boxcode = GetCodeWithForm ( "ENTER BOX.CODE" );
        regcode = GetCodeWithForm ( "ENTER REG.CODE" );

        // compare:
        if ( ComputeRegCode ( boxcode, appcode ).equals ( regcode.toUpperCase ( ) ) ) {
            UnlockApp ( );
            ShowMessage ( "APPLICATION", "REGISTERED" );
        } else {
            ShowMessage ( "INVALID", "REGISTRATION" );
        }
    }
}
