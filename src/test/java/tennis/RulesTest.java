/*
 * Calls the game's rule methods directly on one shared canvas. The game starts once for the class
 * and waits in its menu, and before each test newMatch puts in fresh players, ball and shadow and
 * clears the flags, so the tests don't depend on their order. Scoring runs through games,
 * controlSet and Match, a landing through checkPoint, flight through CalcBall, shots through
 * CheckHit with KeyState, and the computer's run through CalcComputer; each check sets fields,
 * calls one method and reads what it changed.
 */
package tennis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that a match rests on, called on the running game's canvas while its menu waits for a key. */
public class RulesTest {

    /**
     * Shared by all the tests; only the fields reset in newMatch are made fresh.
     */
    static Canv c;

    @BeforeClass
    public static void start() {
        c = Host.startToMenu();
    }

    @AfterClass
    public static void end() {
        Host.end(c);
    }

    /**
     * Slots 63 and 64 are the images of the ball and its shadow.
     */
    @Before
    public void newMatch() {
        c.human[0] = new Human();
        c.human[1] = new Human();
        c.ball = new Ball(63);
        c.ombra = new Ball(64);
        c.servitore = 0;
        c.dxsn = 0;
        c.tieBreak = c.gamewon = c.setwon = c.matchwon = c.punto = c.servFlag = false;
        c.SoundOnFlag = false;
        c.level = c.campoIcon = c.e = c.driCounter = 0;
    }

    /**
     * Sets both point counts and lets games turn them into the gamepoint strings and, on a win, a
     * game.
     */
    void points(int p0, int p1) {
        c.human[0].point = p0;
        c.human[1].point = p1;
        c.games();
    }

    /**
     * Sets both game counts and lets controlSet decide a set or a tie-break.
     */
    void games(int g0, int g1) {
        c.human[0].games = g0;
        c.human[1].games = g1;
        c.controlSet();
    }

    String score() {
        return c.human[0].gamepoint + "-" + c.human[1].gamepoint;
    }

    @Test
    public void gamesCountsPointsDeuceAdvantageAndTheGame() {
        String[] shown = {"0", "15", "30", "40"};
        // For p from 0 to 3 the score reads shown[p]-shown[3 - p], so p = 1 gives 15-30.
        for (int p = 0; p < 4; p++) {
            points(p, 3 - p);
            assertEquals(shown[p] + "-" + shown[3 - p], score());
        }
        points(3, 3);
        assertEquals("40-40", score());
        // From 40-40, 4-3 reads adv-40 and 4-5 reads 40-adv; 6-4, two ahead, gives player 0 the
        // game, zeroes both points and passes the serve to servitore 1, and the next game, 2-4,
        // goes to the computer and hands the serve back to 0.
        points(4, 3);
        assertEquals("adv-40", score());
        points(4, 5);
        assertEquals("40-adv", score());
        assertFalse(c.gamewon);
        points(6, 4);
        assertTrue(c.gamewon);
        assertEquals(1, c.human[0].games);
        assertEquals(0, c.human[0].point + c.human[1].point);
        assertEquals("the serve changes hands", 1, c.servitore);
        c.gamewon = false;
        points(2, 4);
        assertEquals(1, c.human[1].games);
        assertEquals(0, c.servitore);
    }

    @Test
    public void setsNeedSixGamesByTwoSevenFiveOrTheTiebreak() {
        // 6-4 wins the set and zeroes the games; 5-6 does not, but 5-7 does; 6-6 starts the
        // tie-break, where points show as plain numbers, 7-6 is not yet a game, and 6-8 takes the
        // set and ends the tie-break.
        games(6, 4);
        assertEquals(1, c.human[0].sets);
        assertEquals(0, c.human[0].games);
        c.setwon = false;
        games(5, 6);
        assertFalse(c.setwon);
        games(5, 7);
        assertEquals(1, c.human[1].sets);
        c.setwon = false;
        games(6, 6);
        assertTrue(c.tieBreak);
        points(7, 6);
        assertEquals("7-6", score());
        assertFalse(c.gamewon);
        points(6, 8);
        assertTrue(c.setwon);
        assertEquals(2, c.human[1].sets);
        assertFalse(c.tieBreak);
        assertEquals(0, c.human[0].games + c.human[1].games);
    }

    @Test
    public void threeSetsWinTheMatch() {
        c.human[0].sets = 3;
        c.Match();
        assertTrue(c.matchwon);
        assertEquals(1, c.human[0].match);
    }

    @Test
    public void pariTellsEvenTotals() {
        // Pari is true for the even totals 0, 2 and 4 and false for 1 and 3.
        assertTrue(c.Pari(0) && c.Pari(2) && c.Pari(4));
        assertFalse(c.Pari(1) || c.Pari(3));
    }

    /**
     * Puts the ball on the ground at (x, z) and lets checkPoint judge the landing.
     */
    void land(int x, int z) {
        c.ball.xs = x;
        c.ball.zs = z;
        c.ball.ys = 0;
        c.checkPoint();
    }

    @Test
    public void aRallyBallBouncingOnTheHittersSideOrOutLosesThePoint() {
        // z 3000 is on the computer's side: if the computer hit last, a landing there gives player
        // 0 the point; if player 0 hit last, the first landing sets rimbalzo and the second wins
        // player 0 the point; x 4000 is out wide, so the computer takes it.
        c.human[1].lastHit = true;
        land(1000, 3000);
        assertTrue(c.punto);
        assertEquals(1, c.human[0].point);

        newMatch();
        c.human[0].lastHit = true;
        land(1000, 3000);
        assertTrue("a good ball bounces", c.ball.rimbalzo && !c.punto);
        land(1000, 3000);
        assertEquals("a second bounce wins it", 1, c.human[0].point);

        newMatch();
        c.human[0].lastHit = true;
        land(4000, 3000);
        assertEquals("out wide", 1, c.human[1].point);
    }

    @Test
    public void aServeMustLandInTheBoxThatDxsnPicks() {
        // With dxsn 0 a first serve to (1000, 3000) is good; with dxsn 1 the same landing is a
        // missed serve that sets nserv to 2 and gives no point, and a second miss at (-1000, 7000)
        // gives the receiver the point; the computer's serves into the net do the same for player
        // 0.
        c.servFlag = true;
        c.human[0].lastHit = true;
        c.human[0].nserv = 1;
        land(1000, 3000);
        assertFalse("in the box", c.punto);

        newMatch();
        c.servFlag = true;
        c.human[0].lastHit = true;
        c.human[0].nserv = 1;
        c.dxsn = 1;
        land(1000, 3000);
        assertTrue("fault", c.punto);
        assertEquals("second serve", 2, c.human[0].nserv);
        assertEquals(0, c.human[1].point);

        c.punto = false;
        c.servFlag = true;
        c.ball.rimbalzo = false;
        land(-1000, 7000);
        assertEquals("double fault", 1, c.human[1].point);

        newMatch();
        c.servitore = 1;
        c.human[1].lastHit = true;
        c.human[1].nserv = 1;
        intoTheNet();
        assertTrue("the computer's serve in the net", c.punto);
        assertEquals(2, c.human[1].nserv);
        assertEquals(0, c.human[0].point);
        intoTheNet();
        assertEquals("double fault", 1, c.human[0].point);
    }

    /**
     * Puts the ball 500 high at zs 100 on the computer's side during a serve, flying toward the
     * net at Vz -300, so that CalcBall's net check catches it.
     */
    void intoTheNet() {
        c.servFlag = true;
        c.punto = false;
        c.ball.zs = 100;
        c.ball.ys = 500;
        c.ball.Vz = -300;
        c.ball.Vy = 0;
        c.CalcBall();
    }

    @Test
    public void calcBallBouncesAtNineTenthsStopsAtTheNetAndClamps() {
        // A ball 10 high falling at Vy -5000 ends at ys 0 with Vy 5580; from zs -100, 500 high and
        // moving +400, it stays at -100 with Vz -200; from xs 5900 moving +400 it clamps to 6000
        // with Vx -200.
        c.ball.ys = 10;
        c.ball.Vy = -5000;
        c.ball.zs = -5000;
        c.CalcBall();
        assertEquals(0, c.ball.ys);
        assertEquals(5580, c.ball.Vy);

        c.ball.xs = 0;
        c.ball.zs = -100;
        c.ball.ys = 500;
        c.ball.Vz = 400;
        c.ball.Vy = 0;
        c.CalcBall();
        assertEquals("put back on its side", -100, c.ball.zs);
        assertEquals("and sent back", -200, c.ball.Vz);

        c.ball.xs = 5900;
        c.ball.zs = -5000;
        c.ball.ys = 2000;
        c.ball.Vx = 400;
        c.ball.Vz = 0;
        c.CalcBall();
        assertEquals(6000, c.ball.xs);
        assertEquals(-200, c.ball.Vx);
    }

    @Test
    public void trasf3dProjectsTheOriginToItsWorkedExample() {
        // The world origin lands on screen point (49, 43).
        assertArrayEquals(new int[] {49, 43}, c.trasf3d(0, 0, 0));
    }

    @Test
    public void mirinoFindsWhereTheBallComesDown() {
        // From (0, 1000, 0) with velocities (100, 1200, 200) the mark comes out at (1600, 3200),
        // 16 times Vx and Vz; from height 0 it stays at the start point (5, 7).
        c.mirino(0, 1000, 0, 100, 1200, 200);
        assertEquals(1600, c.mirinoX);
        assertEquals(3200, c.mirinoZ);
        c.mirino(5, 0, 7, 100, 1200, 200);
        assertEquals(5, c.mirinoX);
        assertEquals(7, c.mirinoZ);
    }

    /**
     * For s 0 player 0 stands at zs -8000 with the ball coming at Vz -800; for s 1 player 1 stands
     * at 8000 with Vz 800; dx puts the ball 1000 high to the player's right when positive and left
     * when negative.
     */
    void ballComesTo(int s, int dx) {
        Human h = c.human[s];
        h.xs = 1000;
        h.zs = 16000 * s - 8000;
        c.ball.xs = h.xs + dx;
        c.ball.zs = h.zs;
        c.ball.ys = 1000;
        c.ball.Vz = 1600 * s - 800;
    }

    /**
     * CheckHit reads KeyState for the shot, so the key is held only around the one call.
     */
    void hit(int key) {
        c.KeyState[key] = true;
        c.CheckHit(0);
        c.KeyState[key] = false;
    }

    @Test
    public void playerZeroHitsForehandOrBackhandWithTheShotOfTheKeysHeld() {
        // A ball at +500 is a forehand (comporta 4), and key 0 sends it at Vz 800 and Vy 7000; at
        // -500 it is a backhand (5), and key 60 lobs it at Vz 300 and Vy 18000; key 62 adds spin,
        // Vx 32.
        ballComesTo(0, 500);
        hit(0);
        assertTrue(c.human[0].lastHit);
        assertEquals("forehand", 4, c.human[0].comporta);
        assertEquals(800, c.ball.Vz);
        assertEquals(7000, c.ball.Vy);

        newMatch();
        ballComesTo(0, -500);
        hit(60);
        assertEquals("backhand", 5, c.human[0].comporta);
        assertEquals("lob", 300, c.ball.Vz);
        assertEquals(18000, c.ball.Vy);

        newMatch();
        ballComesTo(0, 500);
        hit(62);
        assertEquals("spin", 32, c.ball.Vx);
    }

    @Test
    public void theComputerChasesTheLandingPointAndAnswersFromTheZones() {
        // Chasing the landing mark (2000, 6000), the computer moves 250 on each axis in one step,
        // from (0, 12500) to (250, 12250).
        c.human[0].lastHit = true;
        c.human[1].xs = 0;
        c.human[1].zs = 12500;
        c.ball.Vz = 800;
        c.mirinoX = 2000;
        c.mirinoZ = 6000;
        c.CalcComputer();
        assertEquals(250, c.human[1].xs);
        assertEquals(12250, c.human[1].zs);

        newMatch();
        // With player 0 at (-1000, -2000), a ball reaching the computer deep is answered from zone
        // s2a at Vz -1084 and Vy 700; from zs 6000, near the net, it is lobbed from s4a at Vy
        // 20000.
        c.human[0].xs = -1000;
        c.human[0].zs = -2000;
        ballComesTo(1, 500);
        c.CheckHit(1);
        assertEquals("s2a", c.stato);
        assertEquals(-1084, c.ball.Vz);
        assertEquals(700, c.ball.Vy);

        newMatch();
        c.human[0].xs = -1000;
        c.human[0].zs = -2000;
        ballComesTo(1, 500);
        c.human[1].zs = c.ball.zs = 6000;
        c.CheckHit(1);
        assertEquals("lob from the net", "s4a", c.stato);
        assertEquals(20000, c.ball.Vy);
    }
}
