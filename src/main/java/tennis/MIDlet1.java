/*
 * Acts as the application's entry point: the constructor publishes this instance through
 * iMidlet.midlet, startApp shows the Canv canvas, and destroyApp, quitApp and an EXIT command all
 * end through iMidlet.fxEnd.
 */
package tennis;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.iMidlet;

public class MIDlet1 extends MIDlet {
    private Display display = Display.getDisplay ( this );
    /**
     * The canvas receives this MIDlet at field initialisation, before the constructor body runs.
     */
    public Canv objCanv = new Canv ( this );

    public MIDlet1 ( ) {
        iMidlet.midlet = this;
    }

    public void commandAction (Command c, Displayable d ) {
        if ( c.getCommandType ( ) == Command.EXIT ) {
            exitApp ( );
        }
    }

    public void startApp () {
        try {
             // Any exception is discarded, so a failed setCurrent leaves the previous screen
             // shown.
             display.setCurrent ( objCanv );
        } catch ( Exception e ) { }
    }

    public void pauseApp ( ) {
        notifyPaused();
    }

    public void destroyApp ( boolean unc ) {
        // The unconditional flag is ignored.
        iMidlet.fxEnd ( );
    }

    public static void quitApp ( ) {
        iMidlet.fxEnd ( );
    }

    public void exitApp ( ) {
        iMidlet.fxEnd ( );
    }
}
