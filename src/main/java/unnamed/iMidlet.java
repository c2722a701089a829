package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * iMidlet:
 * Holds the running MIDlet so that any class can end the application.
 */
public class iMidlet {

    public static MIDlet midlet = null;

    /**
     * Ends the running MIDlet.
     */
    public static void fxEnd ( ) {
        if ( midlet != null ) {
            midlet.notifyDestroyed ( );
        }
    }
}
