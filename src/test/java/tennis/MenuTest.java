/*
 * Walks the start menu. Each test begins at the menu through a per-instance Host.startToMenu,
 * moves the row held in inc with keys, confirms with key 48, checks fields or pixel colours, and
 * the @After hook ends the game. As the tests use them, row 0 starts a match, 1 changes the court,
 * 2 the difficulty, 3 the sound, 4 shows the key list and 5 exits.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.microedition.lcdui.Command;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    /**
     * MENU is the colour of the menu background; CLAY and HARD are court icon colours read at (86,
     * 10), and HARD also at the top right of the match screen.
     */
    static final int MENU = 0x143c6e, CLAY = 0xd45030, HARD = 0x6080c4;

    Canv c = Host.startToMenu();

    @After
    public void end() {
        Host.end(c);
    }

    /**
     * Key 52 steps one row down until inc equals row; key 48 then confirms it.
     */
    void select(int row) {
        while (c.inc != row) {
            Host.press(c, 52);
        }
        Host.press(c, 48);
    }

    @Test
    public void oneAndFourMoveTheRowRoundTheMenu() {
        // From row 0, key 52 goes to row 1; after 49 and 59 the row is 5, the last one, and 60
        // wraps it back to 0.
        Host.press(c, 52);
        assertEquals(1, c.inc);
        Host.press(c, 49);
        Host.press(c, 59);
        assertEquals(5, c.inc);
        Host.press(c, 60);
        assertEquals(0, c.inc);
    }

    @Test
    public void courtChangesTheIconAndTheMatchCourt() {
        // Selecting row 1 moves campoIcon from 0 to 1, two more presses take it through 2 back to
        // 0, and one more sets 1 again, so a match then shows the HARD court.
        assertEquals(CLAY, Host.pixel(c, 86, 10));
        select(1);
        Host.waitFor("second court icon", () -> Host.pixel(c, 86, 10) == HARD);
        Host.press(c, 48);
        Host.press(c, 48);
        assertEquals(0, c.campoIcon);
        Host.press(c, 48);
        select(0);
        Host.waitFor("match on the second court", () -> !c.FlagMenu && Host.pixel(c, 128, 2) == HARD);
    }

    @Test
    public void difficultyCyclesOneTwoThree() {
        // select(2) presses 48 once, so level starts at 0 and goes 1, 2, then back to 0.
        select(2);
        assertEquals(1, c.level);
        Host.press(c, 48);
        assertEquals(2, c.level);
        Host.press(c, 48);
        assertEquals(0, c.level);
    }

    @Test
    public void soundOnPlaysHitAndBounceSoundOffPlaysNone() {
        // With sound on, one serve must play sound 3 for the hit and then sound 4 for the bounce,
        // each alone.
        select(0);
        Host.waitForServe(c);
        Host.press(c, 55);
        Host.waitFor("hit sound", () -> c.PlayingSoundMMAPI(3) && !c.PlayingSoundMMAPI(4));
        Host.waitFor("bounce sound", () -> c.PlayingSoundMMAPI(4) && !c.PlayingSoundMMAPI(3));
        Host.end(c);

        c = Host.startToMenu();
        // In a fresh game row 3 turns the sound off, and for about 3 s after the serve (100 checks
        // 30 ms apart) neither sound may play.
        select(3);
        assertFalse(c.SoundOnFlag);
        select(0);
        Host.waitForServe(c);
        Host.press(c, 55);
        for (int i = 0; i < 100; i++) {
            assertFalse(c.PlayingSoundMMAPI(3) || c.PlayingSoundMMAPI(4));
            Host.sleep(30);
        }
    }

    @Test
    public void keysShowsTheListUntilAKeyIsPressed() {
        select(4);
        // The key list covers the icon spot with the MENU colour, and it is still there after 500
        // ms, so only a key press brings back the menu.
        Host.waitFor("key list", () -> Host.pixel(c, 86, 10) == MENU);
        Host.sleep(500);
        assertEquals(MENU, Host.pixel(c, 86, 10));
        Host.press(c, 55);
        Host.waitFor("menu back", () -> Host.pixel(c, 86, 10) == CLAY);
    }

    @Test
    public void exitHashExitAppQuitAppAndExitCommandEndTheMidlet() {
        // Five ways to end the game: the exit row, key 35, exitApp, the static quitApp and an EXIT
        // command; after each the MIDlet must stop being current, and a new game is started for
        // the next way.
        List<Consumer<MIDlet1>> ways = Arrays.asList(
            m -> select(5),
            m -> Host.press(c, 35),
            m -> Host.onNewThread(m::exitApp),
            m -> Host.onNewThread(MIDlet1::quitApp),
            m -> Host.onNewThread(() -> m.commandAction(new Command("exit", Command.EXIT, 1), c)));
        for (Consumer<MIDlet1> way : ways) {
            MIDlet1 m = (MIDlet1) MIDletBridge.getCurrentMIDlet();
            way.accept(m);
            Host.waitFor("end", () -> MIDletBridge.getCurrentMIDlet() != m);
            Host.end(c);
            c = Host.startToMenu();
        }
    }
}
