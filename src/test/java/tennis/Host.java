package tennis;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Runs the game in MicroEmulator in this JVM, as ../shared/HOST.md shows, and presses its keys. */
class Host {

    static {
        // On the phone, as in MicroEmulator's window, the game's own thread belongs to its MIDlet. With the
        // system class loader MicroEmulator can't tell, so each thread here takes the MIDlet of the thread that made it.
        try {
            // Threads made by the game's thread then find its MIDlet context. This is a static
            // block, so it runs before start can launch any MIDlet.
            Field contexts = MIDletBridge.class.getDeclaredField("threadMIDletContexts");
            contexts.setAccessible(true);
            contexts.set(null, new InheritableThreadLocal<>());
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static MIDlet1 start() {
        // Runs on a fresh thread so that thread, not the test thread, holds the MIDlet context.
        // "--rms file" keeps records on disk, so stored data outlasts a restart.
        onNewThread(() -> Headless.main(new String[] {"--usesystemclassloader", "--rms", "file", "tennis.MIDlet1"}));
        waitFor("MIDlet1 running", () -> MIDletBridge.getCurrentMIDlet() instanceof MIDlet1);
        return (MIDlet1) MIDletBridge.getCurrentMIDlet();
    }

    /** Calls into MicroEmulator from a new thread: it keeps a MIDlet context for each thread that calls it. */
    static void onNewThread(Runnable r) {
        Thread t = new Thread(r);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the game and confirms each registration screen with nothing typed, as a player without a code does. */
    static Canv startToMenu() {
        Canv c = start().objCanv;
        waitFor("menu", () -> {
            if (onRegistrationScreen(c)) {
                // Key 42 ('*') is pressed on every poll, so each registration screen in turn is
                // confirmed.
                press(c, 42);
            }
            return inMenu(c);
        });
        return c;
    }

    static boolean onRegistrationScreen(Canv c) {
        // Screens are told apart by a single pixel's colour, so a change in the game's images
        // breaks this check.
        return c.offscreen != null && pixel(c, 10, 110) == 0xffcc33;
    }

    /** Waits until a match has started and player 0 holds the ball to serve. */
    static void waitForServe(Canv c) {
        waitFor("serve", () -> !c.FlagMenu && c.human[0] != null && c.human[0].comporta == 6);
    }

    static boolean inMenu(Canv c) {
        return c.init && c.FlagMenu && c.Bob[68] != null && c.offscreen != null && pixel(c, 125, 125) == 0x143c6e;
    }

    static int pixel(Canv c, int x, int y) {
        int[] rgb = new int[1];
        c.offscreen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Drops the alpha byte so callers compare plain 0xRRGGBB values.
        return rgb[0] & 0xffffff;
    }

    /** Whether the colour rgb stands anywhere from (x0, y0) to before (x1, y1) on the game's screen. */
    static boolean shows(Canv c, int rgb, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (pixel(c, x, y) == rgb) {
                    return true;
                }
            }
        }
        return false;
    }

    static void press(Canv c, int key) {
        // The pauses let the game's own thread read the key while it is down and again after it is
        // up.
        c.keyPressed(key);
        sleep(250);
        c.keyReleased(key);
        sleep(150);
    }

    /** Ends a game still running, so that the next test starts its own. */
    static void end(Canv c) {
        // Sets exitFlag and clears FlagMenu. Then, only while MIDlet1 is still current, it is
        // ended from a new thread so fxEnd runs in its own context.
        c.exitFlag = true;
        c.FlagMenu = false;
        if (MIDletBridge.getCurrentMIDlet() instanceof MIDlet1) {
            onNewThread(unnamed.iMidlet::fxEnd);
        }
        sleep(300);
    }

    static void waitFor(String what, BooleanSupplier done) {
        waitFor(what, 15, done);
    }

    static void waitFor(String what, int seconds, BooleanSupplier done) {
        // The 1000L keeps the product in long; the default of 15 gives a deadline 15000 ms ahead.
        long until = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            // Checked only after done fails, so a condition already true never times out.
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
