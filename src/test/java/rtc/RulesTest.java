/*
 * Tests single rules on one emulator shared by the whole class. startFight brings up a fight once
 * and sets pausedFlag, so each test paints its own frames through Phone.frame or press. Before
 * each test, resetGame runs and screen 11 is restored with the round clock on. Methods such as
 * applyHit, checkKnockout and the punch checks are called by name through reflection, and fields
 * are set directly to build each case. Some tests put statics such as currentLevel and difficulty
 * back at their end.
 */
package rtc;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the jobs rest on, on one phone whose game loop is paused: the tests paint the frames.
 */
public class RulesTest {

    static FightCanvas game;

    @BeforeClass
    public static void startFight() {
        game = Phone.fight();
        // With pausedFlag set, the game loop stops painting, so counts and timed screens hold
        // still between a test's calls.
        Phone.set("pausedFlag", true);
    }

    @Before
    public void newRound() {
        Phone.call("resetGame");
        // Screen and clock are set in one queued step, so no frame can fall between the two.
        Phone.onPhone(() -> {
            FightCanvas.menuScreen = 11;
            game.roundTimerRunning = true;
        });
    }

    @Test
    public void multiTapTyping() {
        // The entry canvas is driven through processKey directly, without display events.
        TextEntryCanvas entry = new TextEntryCanvas(game.midlet);
        // Three '2's give C. Two more '2's keep cycling the same letter, through a fourth entry
        // and back to A, and '3' then starts a new letter, D.
        type(entry, new int[]{'2', '2', '2'});
        assertEquals("C", entry.text);
        type(entry, new int[]{'2', '2', '3'});
        assertEquals("AD", entry.text);
        type(entry, new int[]{Phone.RIGHT, '3', '3', '#', '*'});
        assertEquals("ADE#+", entry.text);
        // LEFT followed by key -5 removes the last character, the '+' that '*' typed.
        type(entry, new int[]{Phone.LEFT, -5});
        assertEquals("ADE#", entry.text);
        type(entry, new int[]{'3', '0', '0', Phone.DOWN, '3'});
        assertEquals("ADE#D D", entry.text);
        type(entry, new int[]{Phone.LEFT_SOFT, Phone.RIGHT, '0', '0'});
        assertEquals(" ", entry.text);
        // Five '9's end on the digit 9, the entry after the key's four letters.
        type(entry, new int[]{'9', '9', '9', '9', '9', Phone.RIGHT, '1', '1', Phone.RIGHT});
        assertEquals(" 9. ", entry.text);
        // The right soft key ends entry, sets entryDone and trims the spaces at both ends, so " 9.
        // " becomes "9.".
        type(entry, new int[]{Phone.RIGHT_SOFT});
        assertEquals("9.", entry.text);
        assertTrue(entry.entryDone);
        // Eight keys start eight letters, but drawing the input screen leaves seven, "GJMPTWA".
        type(entry, new int[]{Phone.LEFT_SOFT, '4', '5', '6', '7', '8', '9', '2', '3'});
        entry.drawInputScreen(Image.createImage(128, 128).getGraphics());
        assertEquals("GJMPTWA", entry.text);
    }

    private static void type(TextEntryCanvas entry, int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            entry.processKey(keys[i]);
        }
    }

    @Test
    public void highScoreSavedAndReadBackPerLevel() {
        // Of the two saves for level 1, BO with 400 is the one read back. Level 2 is never saved,
        // so it reads *** and 270, as an empty slot does.
        save(1, "AL", 300);
        save(1, "BO", 400);
        save(3, "CY", 500);
        game.loadHighScores();
        assertEquals("BO", game.highScoreNames[0]);
        assertEquals(400, game.highScoreValues[0]);
        assertEquals("***", game.highScoreNames[1]);
        assertEquals(270, game.highScoreValues[1]);
        assertEquals("CY", game.highScoreNames[2]);
        assertEquals(500, game.highScoreValues[2]);
        // After resetHighScores, levels 1 and 3 read *** and 270 again.
        FightCanvas.resetHighScores();
        game.loadHighScores();
        assertEquals("***", game.highScoreNames[0]);
        assertEquals(270, game.highScoreValues[2]);
        FightCanvas.currentLevel = 2;
    }

    private static void save(int level, String name, int score) {
        FightCanvas.currentLevel = (short) level;
        FightCanvas.pendingName = name;
        FightCanvas.lastScore = score;
        Phone.call("saveHighScore");
    }

    @Test
    public void optionsSavedAgainAndLevelLockedWhileAGameCanContinue() {
        // Saving option 0 first as 0 and then as 1 must leave sound on, so the second save
        // replaces the first; option 1 saved as 0 turns vibration off.
        game.saveOption(0, 0);
        game.saveOption(0, 1);
        game.saveOption(1, 0);
        game.loadSettings();
        assertTrue(game.soundOption);
        assertFalse(game.vibraOption);
        FightCanvas.menuScreen = 6;
        game.menuIndex = 3;
        // While continueScreen is set, '5' on the difficulty item leaves difficulty at 2. Once it
        // is cleared, two presses step it to 3 and then wrap it to 1.
        Phone.set("continueScreen", (byte) 11);
        Phone.press('5');
        assertEquals(2, Phone.get("difficulty"));
        Phone.set("continueScreen", (byte) 0);
        Phone.press('5');
        Phone.press('5');
        assertEquals(1, Phone.get("difficulty"));
        Phone.set("difficulty", 2);
    }

    @Test
    public void punchesReachOnlyWithinRangeAndFourteenPixelsApart() {
        // With the player at x 40, the right punch reaches opponent x 39 to 53 and the left 21 to
        // 35. The opponent's punch 3 reaches 39 to 53 and its punch 4 reaches 26 to 40.
        game.playerX = 40;
        // punch, opponent x, reaches: the player's right (4) and left (3) punch
        assertReach("playerPunchConnects", new int[][]{
            {4, 39, 1}, {4, 38, 0}, {4, 53, 1}, {4, 54, 0},
            {3, 35, 1}, {3, 36, 0}, {3, 21, 1}, {3, 20, 0},
        });
        assertReach("enemyPunchConnects", new int[][]{
            {3, 39, 1}, {3, 38, 0}, {3, 53, 1}, {3, 54, 0},
            {4, 40, 1}, {4, 41, 0}, {4, 26, 1}, {4, 25, 0},
        });
        // At x 45 the opponent lies inside both x ranges, yet at y 49 neither punch connects, so
        // reach also depends on the vertical gap.
        game.enemyX = 45;
        game.enemyY = 49;
        assertEquals(false, Phone.call("playerPunchConnects", 4));
        assertEquals(false, Phone.call("enemyPunchConnects", 3));
    }

    private static void assertReach(String method, int[][] cases) {
        for (int i = 0; i < cases.length; i++) {
            game.enemyX = cases[i][1];
            assertEquals(method + " case " + i, cases[i][2] == 1, Phone.call(method, cases[i][0]));
        }
    }

    @Test
    public void damageFillsTheBarsAndAFullBarKnocksDown() {
        // 183 damage fills the opponent's bar to 45 without a knockdown. One more point makes 46
        // and brings screen 14 with a rise count of 2 to 4.
        hit(false, 183);
        assertEquals(45, game.enemyDamageBar);
        assertEquals(11, FightCanvas.menuScreen);
        hit(false, 1);
        assertEquals(46, game.enemyDamageBar);
        assertEquals(14, FightCanvas.menuScreen);
        assertTrue(game.counterResult >= 2 && game.counterResult <= 4);

        FightCanvas.menuScreen = 11;
        // The player's bar needs 275 damage to reach the same 45, and one more point brings screen
        // 12 with riseBarLevel 27.
        hit(true, 275);
        assertEquals(45, game.playerDamageBar);
        assertEquals(11, FightCanvas.menuScreen);
        hit(true, 1);
        assertEquals(12, FightCanvas.menuScreen);
        assertEquals(27, game.riseBarLevel);

        // With playerHealth at 36 before the knockdown, riseBarLevel is 1 instead of 27.
        game.playerHealth = 36;
        hit(true, 1);
        assertEquals(1, game.riseBarLevel);
    }

    @Test
    public void opponentStaysDownAtItsLastKnockdownOrWithLittleLeft() {
        // knockdownCount one below the limit in fighterStats[1][0][12] makes this knockdown the
        // last, so counterResult is 10.
        Phone.set("knockdownCount", (byte) (game.fighterStats[1][0][12] - 1));
        hit(false, 200);
        assertEquals(10, game.counterResult);

        Phone.set("knockdownCount", (byte) 0);
        // Health also decides it: with enemyHealth at 28 before a 1-point hit the count stays
        // under 10, while at 27 it is 10.
        game.enemyHealth = 28;
        hit(false, 1);
        assertTrue(game.counterResult < 10);
        Phone.set("knockdownCount", (byte) 0);
        game.enemyHealth = 27;
        hit(false, 1);
        assertEquals(10, game.counterResult);
    }

    private static void hit(boolean player, int damage) {
        Phone.call("applyHit", player, (short) damage, (short) 0);
        Phone.call("checkKnockout", player);
    }

    @Test
    public void combosMatchToTheirSpecial() {
        // Each combo, pressed with full power, must set specialKind to its row index plus one, set
        // specialReady and use up the power.
        int[][] combos = {
            {Phone.DOWN, Phone.LEFT, Phone.UP, '1'},
            {Phone.DOWN, Phone.RIGHT, Phone.UP, '3'},
            {Phone.UP, Phone.LEFT, Phone.DOWN, Phone.RIGHT, Phone.UP, '3'},
            {Phone.UP, Phone.RIGHT, Phone.DOWN, Phone.LEFT, Phone.UP, '1'},
        };
        for (int i = 0; i < combos.length; i++) {
            game.playerPowerFull = true;
            game.specialReady = false;
            for (int k = 0; k < combos[i].length; k++) {
                Phone.press(combos[i][k]);
            }
            assertEquals(i + 1, game.specialKind);
            assertTrue(game.specialReady);
            assertFalse(game.playerPowerFull);
        }
        // After DOWN, LEFT, holding '6' breaks the combo: actionState becomes 2, comboIndex
        // returns to 0 and the power stays full.
        game.playerPowerFull = true;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        Phone.display().keyPressed('6');
        Phone.onPhone(null);
        assertEquals(2, game.actionState);
        assertEquals((byte) 0, Phone.get("comboIndex"));
        assertTrue(game.playerPowerFull);
        // The key is released after the checks so it does not stay held into the next test.
        Phone.display().keyReleased('6');
    }

    @Test
    public void lastRoundIsDecidedOnDamageAndTheLastStageEndsAtTheMenuBelowTheHighScore() {
        // At round 5, a player bar of 11 against the opponent's 10 gives screen 17, and at stage 3
        // a 10 to 10 tie gives screen 16.
        decide(11, 10);
        assertEquals(17, FightCanvas.menuScreen);
        game.stageNumber = 3;
        // With highScoreValues[1] raised to 100000, the win stays below it, so screen 16 leads to
        // the menu at screen 2 and stageNumber returns to 1.
        game.highScoreValues[1] = 100000;
        decide(10, 10);
        assertEquals(16, FightCanvas.menuScreen);
        game.timeStart = 1L;
        Phone.frame();
        assertEquals(2, FightCanvas.menuScreen);
        assertEquals(1, game.stageNumber);
        assertEquals("", Phone.errors());
    }

    private static void decide(final int playerDamage, final int opponentDamage) {
        // The enemy, Rocky1 and font images are loaded on the queue before the result frame draws.
        Phone.call("loadEnemyImages", 1);
        Phone.call("loadRocky1Image");
        Phone.call("loadFontImage");
        Phone.onPhone(() -> {
            // Screen 20 at round 5 with timeStart 1 ends its wait on the next frame, which decides
            // the fight from the two damage bars.
            FightCanvas.menuScreen = 20;
            game.roundNumber = 5;
            game.playerDamageBar = (short) playerDamage;
            game.enemyDamageBar = (short) opponentDamage;
            game.timeStart = 1L;
        });
        Phone.frame();
    }
}
