/*
 * Starts the game, checks that the splash image in slot 10 is freed and that the canvas is on the
 * display, then pauses the MIDlet through MicroEmulator and checks that it stays current without
 * setting exitFlag.
 */
package tennis;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {

    @Test
    public void startReachesTheMenuAndPauseKeepsTheMidlet() throws Exception {
        Canv c = Host.startToMenu();
        MIDlet1 m = (MIDlet1) MIDletBridge.getCurrentMIDlet();
        assertNull("the splash image is released", c.Bob[10]);
        assertSame(c, Display.getDisplay(m).getCurrent());
        MIDletBridge.getMIDletAccess(m).pauseApp();
        Host.sleep(300);
        assertSame(m, MIDletBridge.getCurrentMIDlet());
        assertFalse(c.exitFlag);
        Host.end(c);
    }
}
