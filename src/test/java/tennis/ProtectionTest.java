/*
 * Checks the registration guard at start-up: the app code it makes and keeps, a wrong registration
 * code, and demo mode. Each test starts its own game and keeps its canvas in c for the @After hook
 * to end, and builds Protection on that canvas with the prefix 213.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class ProtectionTest {

    Canv c;

    @After
    public void end() {
        Host.end(c);
    }

    /**
     * Stops at the registration screen, where Host.startToMenu would confirm it.
     */
    Canv startToRegistration() {
        c = Host.start().objCanv;
        Host.waitFor("registration screen", () -> Host.onRegistrationScreen(c));
        return c;
    }

    /**
     * Each character goes to keyPressed as its own key code, so digits, '*' and '#' arrive as MIDP
     * phone keys.
     */
    void type(String keys) {
        for (char k : keys.toCharArray()) {
            Host.press(c, k);
        }
    }

    /**
     * Deletes depth-first, since File.delete does nothing on a directory that still has entries.
     */
    static void delete(File f) {
        File[] inside = f.listFiles();
        if (inside != null) {
            for (File g : inside) {
                delete(g);
            }
        }
        f.delete();
    }

    @Test
    public void theFirstStartMakesASevenDigitAppCodeThatStays() throws Exception {
        // Deleting the .microemulator folder in the user's home clears the files that
        // MicroEmulator keeps, so the game starts with nothing saved.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        startToRegistration();
        String code = new Protection(c, "213").RetrieveAppCode();
        assertTrue(code, code.matches("213[0-9]{4}"));
        // The seventh digit is the sum of the first six mod 10: for 2130456, 2+1+3+0+4+5 = 15, so
        // the code must end in 5.
        int sum = 0;
        for (int i = 0; i < 6; i++) {
            sum += code.charAt(i) - '0';
        }
        assertEquals("check digit", sum % 10, code.charAt(6) - '0');
        Host.end(c);

        // A second start must read back the same code, not make a new one.
        startToRegistration();
        assertEquals(code, new Protection(c, "213").RetrieveAppCode());
    }

    @Test
    public void aWrongRegistrationCodeLeavesTheGameLockedInDemoMode() throws Exception {
        startToRegistration();
        // The code typed is not a valid one, so the game returns to the registration screen, and
        // the last '*' goes on to a demo menu that isUnlocked still reports as locked.
        type("*");
        type("12345678901#2*");
        type("12345678*");
        Host.waitFor("invalid registration", () -> Host.onRegistrationScreen(c));
        type("*");
        Host.waitFor("menu", () -> Host.inMenu(c));
        assertTrue(c.demo);
        assertFalse(new Protection(c, "213").isUnlocked());
    }

    @Test
    public void theDemoMenuBlinksDemoAndAMatchEndsAfterTwoGames() {
        c = Host.startToMenu();
        MIDlet1 m = (MIDlet1) MIDletBridge.getCurrentMIDlet();
        // White from (60, 80) to (100, 95) is the demo mark on the menu; in demo, winning a second
        // game sets demoend, and the MIDlet must end within 30 s.
        Host.waitFor("demo on the menu", () -> Host.shows(c, 0xffffff, 60, 80, 100, 95));
        Host.press(c, 48);
        Host.waitForServe(c);
        Host.press(c, 55);
        Host.waitFor("rally", () -> c.ball.zs > 0);
        c.human[0].games = 1;
        c.human[0].point = 4;
        Host.waitFor("demo end", () -> c.demoend);
        Host.waitFor("the MIDlet ends", 30, () -> MIDletBridge.getCurrentMIDlet() != m);
    }
}
