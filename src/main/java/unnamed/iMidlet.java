package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * iMidlet:
 * Holds the running MIDlet so that any class can end the application.
 */
public class iMidlet {

    public static MIDlet midlet = null;

    /**
     * Ends the running MIDlet, once: the host's destroyApp that follows calls here again.
     */
    public static void fxEnd ( ) {
        MIDlet running = midlet;
        // Cleared before notifyDestroyed, so the second call from destroyApp finds null and does
        // nothing.
        midlet = null;
        if ( running != null ) {
            running.notifyDestroyed ( );
        }
    }
}
