package tennis;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator in this JVM, as ../shared/HOST.md shows, and presses its keys. */
class Host {

    static MIDlet1 start() {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "tennis.MIDlet1"});
        waitFor("MIDlet1 running", () -> MIDletBridge.getCurrentMIDlet() instanceof MIDlet1);
        return (MIDlet1) MIDletBridge.getCurrentMIDlet();
    }

    static Canv startToMenu() {
        Canv c = start().objCanv;
        waitFor("menu", () -> inMenu(c));
        return c;
    }

    static boolean inMenu(Canv c) {
        return c.init && c.FlagMenu && c.Bob[68] != null && c.offscreen != null && pixel(c, 125, 125) == 0x143c6e;
    }

    static int pixel(Canv c, int x, int y) {
        int[] rgb = new int[1];
        c.offscreen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static void press(Canv c, int key) {
        c.keyPressed(key);
        sleep(250);
        c.keyReleased(key);
        sleep(150);
    }

    /** Ends a game still running, so that the next test starts its own. */
    static void end(Canv c) {
        c.exitFlag = true;
        c.FlagMenu = false;
        unnamed.iMidlet.fxEnd();
        sleep(300);
    }

    static void waitFor(String what, BooleanSupplier done) {
        long until = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < until);
            sleep(20);
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
