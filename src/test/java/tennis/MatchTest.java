/*
 * Drives whole matches on the running game. JUnit makes a new instance for each test, so each test
 * gets a fresh canvas at the menu from the field below, starts a match with play, and the @After
 * hook ends the game so that the next test starts its own. Most tests press or hold keys, set
 * players' score fields directly to jump ahead, and then poll with Host.waitFor for fields or
 * screen colours that the game changes on its own thread.
 */
package tennis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class MatchTest {

    /**
     * Colours looked for on the screen as 0xRRGGBB, since Host.pixel drops the alpha byte: MORO
     * marks player 0, BIONDO is read on the point banner and MIRINO is the landing marker.
     */
    static final int MORO = 0x141e8c, BIONDO = 0xf0dc3c, MIRINO = 0xff0000;

    Canv c = Host.startToMenu();

    @After
    public void end() {
        Host.end(c);
    }

    /**
     * Key 48 on the menu starts a match, and the wait ends once player 0 reaches comporta 6, which
     * waitForServe takes as holding the ball to serve.
     */
    void play() {
        Host.press(c, 48);
        Host.waitForServe(c);
    }

    /**
     * Key 55 is held until player 0's lastHit shows that the swing took the ball, however long
     * that takes, and only then released.
     */
    void serve() {
        c.keyPressed(55);
        Host.waitFor("swing", () -> c.human[0].lastHit);
        c.keyReleased(55);
    }

    @Test
    public void playNowLoadsTheMatchAndSetsUpPlayerZerosServe() {
        play();
        assertNull("menu images freed", c.Bob[68]);
        // Image slots that the match loads; slots 63 and 64 are also the ones RulesTest gives the
        // ball and its shadow.
        for (int slot : new int[] {0, 3, 11, 17, 23, 27, 30, 31, 37, 43, 47, 50, 63, 64, 65}) {
            assertNotNull("match image " + slot, c.Bob[slot]);
        }
        assertTrue(c.human[0].serve && c.servFlag && !c.human[1].serve);
        // Player 0 starts on the negative side at zs -12000 and the computer at 12500, with the
        // net between them at zs 0.
        assertEquals(-12000, c.human[0].zs);
        assertEquals(12500, c.human[1].zs);
        Host.waitFor("player 0 on screen", () -> Host.shows(c, MORO, 0, 0, 130, 130));
    }

    @Test
    public void sevenServesOverTheNetAndTheComputerChasesAndAnswers() {
        play();
        c.keyPressed(55);
        // While 55 is held the power bar grows, and a maxCount above 1 shows that it has started
        // before the swing.
        Host.waitFor("power bar", () -> c.maxCount > 1);
        Host.waitFor("swing", () -> c.human[0].lastHit);
        c.keyReleased(55);
        Host.waitFor("ball over the net", () -> c.ball.zs > 0);
        Host.waitFor("computer runs", () -> c.human[1].comporta == 2);
        // The computer's answer shows as its own lastHit, with the ball's Vz turned negative, back
        // toward player 0.
        Host.waitFor("computer answers", () -> c.human[1].lastHit && c.ball.Vz < 0);
    }

    @Test
    public void theComputerServesByItself() {
        play();
        serve();
        Host.waitFor("point", () -> c.punto);
        // Forcing servitore to 1 while the point is shown makes the next serve the computer's, and
        // no key is pressed for it.
        c.servitore = 1;
        Host.waitFor("computer to serve", () -> !c.punto && c.human[1].serve);
        Host.waitFor("computer serve", () -> c.human[1].lastHit && c.ball.Vz < 0);
    }

    @Test
    public void keysMovePlayerZeroWithinItsHalf() {
        play();
        serve();
        // The movement checks start only after comporta has left the swing and reached 1.
        Host.waitFor("swing over", () -> c.human[0].comporta == 1);
        int x = c.human[0].xs;
        // Key 53 moves player 0 left to a smaller xs and shows frame 16 or 17, key 62 moves it
        // right, and key 60 moves it back to a smaller zs.
        Host.press(c, 53);
        assertTrue(c.human[0].xs < x);
        assertTrue(c.human[0].CurrFrame == 16 || c.human[0].CurrFrame == 17);
        x = c.human[0].xs;
        Host.press(c, 62);
        assertTrue(c.human[0].xs > x);
        int z = c.human[0].zs;
        Host.press(c, 60);
        assertTrue(c.human[0].zs < z);
        // While key 49 is held player 0 runs forward until zs stops at -2000, and the extra 300 ms
        // shows that it stays there.
        c.keyPressed(49);
        Host.waitFor("player at the net", () -> c.human[0].zs == -2000);
        Host.sleep(300);
        assertEquals(-2000, c.human[0].zs);
        c.keyReleased(49);
    }

    @Test
    public void aBallInReachIsHitBackAndTheMarkerShowsItsLanding() {
        play();
        serve();
        Host.waitFor("computer answers", () -> c.human[1].lastHit);
        c.keyPressed(49);
        Host.waitFor("player 0 hits", () -> {
            // On every poll player 0 is put under the ball's xs, so that the swing is sure to
            // reach it.
            c.human[0].xs = c.ball.xs;
            return c.human[0].lastHit;
        });
        // With key 49 held, the return leaves at Vz 1250, toward the computer's side.
        assertEquals(1250, c.ball.Vz);
        c.keyReleased(49);
        Host.waitFor("landing marker", () -> Host.shows(c, MIRINO, 0, 0, 130, 130));
    }

    @Test
    public void aPointShowsTheScoreAndAGameItsWinner() {
        play();
        serve();
        Host.waitFor("point", () -> c.punto);
        String score = c.human[0].gamepoint + "-" + c.human[1].gamepoint;
        // One point from 0-0 reads 15-0 or 0-15, depending on who won the rally.
        assertTrue(score, score.equals("15-0") || score.equals("0-15"));
        Host.waitFor("players on the point banner", () -> Host.pixel(c, 92, 52) == BIONDO);
        // If the score was 15-0 or 0-15, player 0 has at most 1 point, so the computer's forced 4
        // is at least three ahead and the next scoring gives it the game.
        c.human[1].point = 4;
        Host.waitFor("game winner on the banner",
                () -> c.gamewon && c.human[1].games == 1 && Host.pixel(c, 62, 52) == BIONDO);
    }

    @Test
    public void playerZerosThirdSetCountsOneMatchAndTheNextStartsAtNoSets() {
        play();
        serve();
        Host.waitFor("point", () -> c.punto);
        // Two sets, five games and four points put player 0 one game from a third set, so the next
        // scoring takes it to the match, and both players' sets are then cleared for the next one.
        c.human[0].sets = 2;
        c.human[0].games = 5;
        c.human[0].point = 4;
        Host.waitFor("next serve", () -> !c.punto);
        // The extra second leaves the game time to carry the count through to the match and the
        // reset.
        Host.sleep(1000);
        assertEquals(1, c.human[0].match);
        assertEquals(0, c.human[0].sets + c.human[1].sets);
    }

    @Test
    public void hashGoesBackToTheMenuAndPlayNowStartsAgain() {
        play();
        // Key 35 during a match goes back to the menu and frees the match images, slot 11 among
        // them, and play must then reach a serve again.
        Host.press(c, 35);
        Host.waitFor("menu", () -> Host.inMenu(c));
        assertNull("match images freed", c.Bob[11]);
        play();
    }

    @Test
    public void threeSetsToTheComputerEndTheMatchInTheMenu() {
        play();
        // Three sets to the computer end the match with no key pressed, and the game falls back to
        // its menu.
        c.human[1].sets = 3;
        Host.waitFor("menu", () -> Host.inMenu(c));
    }
}
