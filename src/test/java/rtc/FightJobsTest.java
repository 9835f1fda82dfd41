/*
 * Drives whole games through the Phone helper: each test starts a fresh emulator at the menu or in
 * a round, then presses keys or sets fields on the display queue. It then waits for
 * FightCanvas.menuScreen to pass through the expected screen numbers in order. Knockdowns are
 * forced by calling applyHit and then checkKnockout directly. countTo and Phone.skipWait set
 * timeStart to 1, so a count or a timed screen moves on at its next frame instead of after its
 * normal delay. Most tests end by checking that nothing was printed to System.err, where the game
 * reports its caught exceptions.
 */
package rtc;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 3 to 8 and 14: a game, from the stage intro to the name entry after the last stage. */
public class FightJobsTest {

    @Test
    public void newGameShowsStageIntroRoundAndFight() {
        FightCanvas game = Phone.menu();
        Phone.set("totalScore", 260); // what a won stage leaves after a later fight is lost
        Phone.press('5');
        // This test does not skip the timed screens, so the 3000 to 5000 ms limits leave room for
        // them to run at their own pace.
        Phone.waitForScreen(10, 3000);
        assertEquals(1, game.stageNumber);
        // Starting a new game must clear the 260 set above, so the stale total never reaches stage
        // 1.
        assertEquals(0, Phone.get("totalScore"));
        Phone.waitForScreen(18, 5000);
        assertEquals(1, game.roundNumber);
        Phone.waitForScreen(19, 4000);
        Phone.waitForScreen(11, 4000);
        // Once screen 11 shows after the intro screens, the round clock must be running.
        assertTrue(game.roundTimerRunning);
        assertEquals("", Phone.errors());
    }

    @Test
    public void fightMovesBlocksPunchesAndTimesRounds() {
        final FightCanvas game = Phone.fight();
        int x = game.playerX;
        // hold keeps the key down for one painted frame, so '6' must move the player right by at
        // least one step and the LEFT arrow back left.
        Phone.hold('6');
        assertTrue(game.playerX > x);
        x = game.playerX;
        Phone.hold(Phone.LEFT);
        assertTrue(game.playerX < x);
        // Press and release of '2' are posted with a queue flush after each, because actionState
        // stays 0 while the key is down and becomes 7 only on release.
        Phone.display().keyPressed('2');
        Phone.onPhone(null);
        assertEquals(0, game.actionState);
        Phone.display().keyReleased('2');
        Phone.onPhone(null);
        assertEquals(7, game.actionState);
        // Each try places the opponent 6 pixels right of and 14 above the player and sets aiAction
        // and bonusCountA before a '3' punch. The loop stops at the first damage or after 60
        // tries.
        for (int i = 0; i < 60 && game.enemyDamageTotal == 0; i++) {
            Phone.onPhone(() -> {
                game.enemyX = game.playerX + 6;
                game.enemyY = game.playerY - 14;
                game.aiAction = 1;
                game.bonusCountA = 100;
            });
            Phone.hold('3');
        }
        assertTrue(game.enemyDamageTotal > 0);
        // A seconds value of 60 ends the round, so screen 20 and then screen 18 must follow, with
        // roundNumber at 2.
        game.seconds = 60;
        Phone.waitForScreen(20, 2000);
        Phone.waitForScreen(18, 3000);
        assertEquals(2, game.roundNumber);
        assertEquals("", Phone.errors());
    }

    @Test
    public void opponentRisesThenIsCountedOutAndTheNextStageFollows() {
        final FightCanvas game = Phone.fight();
        // After the forced knockdown the game reaches screen 15 and picks counterResult, the count
        // at which the opponent rises, here 2 to 4.
        knockDownOpponent();
        Phone.waitForScreen(15, 4000);
        int count = game.counterResult;
        assertTrue(count >= 2 && count <= 4);
        // Jumping the count to that number lets the next frame reach it, and the rise must show
        // screen 19 within 700 ms with enemyDamageTotal at 100.
        countTo(count);
        Phone.waitForScreen(19, 700);
        assertEquals(100, game.enemyDamageTotal);
        Phone.waitForScreen(11, 3000);
        // The second knockdown is set up as the stage's last, so the count runs out, stageNumber
        // becomes 2 and totalScore is positive.
        countOutOpponent();
        Phone.waitForScreen(10, 3000);
        assertEquals(2, game.stageNumber);
        assertTrue(((Integer) Phone.get("totalScore")).intValue() > 0);
        assertEquals("", Phone.errors());
    }

    @Test
    public void playerRisesByPressingFiveElseBlueWins() {
        final FightCanvas game = Phone.fight();
        knockDownPlayer();
        Phone.waitForScreen(13, 4000);
        // Pressing '5' again and again, for at most 12 seconds while screen 13 shows, is what gets
        // the player up; each press flushes the queue before menuScreen is read again.
        long end = System.currentTimeMillis() + 12000;
        while (FightCanvas.menuScreen == 13 && System.currentTimeMillis() < end) {
            Phone.press('5');
        }
        Phone.waitForScreen(19, 1000);
        assertEquals(75, game.playerDamageTotal);
        Phone.waitForScreen(11, 3000);
        knockDownPlayer();
        Phone.waitForScreen(13, 4000);
        // Jumping the count to 11 leaves the player down, so screen 17 follows, and skipping its
        // wait must return to the menu at screen 2.
        countTo(11);
        Phone.waitForScreen(17, 3000);
        Phone.skipWait();
        Phone.waitForScreen(2, 3000);
        assertEquals("", Phone.errors());
    }

    @Test
    public void specialsStartWithFullPower() {
        final FightCanvas game = Phone.fight();
        // With 0 damage this hit cannot knock down, but its last argument of 300 is enough for
        // checkKnockout to leave playerPowerFull set.
        Phone.call("applyHit", true, (short) 0, (short) 300);
        Phone.call("checkKnockout", true);
        assertTrue(game.playerPowerFull);
        // DOWN, LEFT, UP, '1' is the combo that RulesTest maps to specialKind 1. Screen 24 shows
        // while it runs, and specialKind must drop back to 0 after screen 11 returns.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.UP);
        Phone.press('1');
        Phone.waitForScreen(24, 2000);
        assertEquals(1, game.specialKind);
        Phone.waitForScreen(11, 3000);
        assertTrue(Phone.waitFor(() -> game.specialKind == 0, 3000));
        assertTrue(game.enemyDamageTotal > 0);

        Phone.call("applyHit", false, (short) 0, (short) 1000);
        Phone.call("checkKnockout", false);
        assertTrue(game.enemyPowerFull);
        // aiAction 9 with enemyY 17, set on the queue, is followed by screen 25 and, back at
        // screen 11, a positive bonusKindA.
        Phone.onPhone(() -> {
            game.aiAction = 9;
            game.enemyY = 17;
        });
        Phone.waitForScreen(25, 2000);
        Phone.waitForScreen(11, 3000);
        assertTrue(game.bonusKindA > 0);
        assertEquals("", Phone.errors());
    }

    @Test
    public void pauseAndLeaveThenContinueTheFight() throws InterruptedException {
        final FightCanvas game = Phone.fight();
        // The left soft key pauses, so frameTick must not change over 300 ms. A second press
        // resumes, and frameTick must then be nonzero within a second.
        Phone.press(Phone.LEFT_SOFT);
        int tick = game.frameTick;
        Thread.sleep(300);
        assertEquals(tick, game.frameTick);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(() -> game.frameTick != 0, 1000));
        // The right soft key leaves to the menu with the round clock stopped, and '5' there must
        // return straight to screen 11 with the clock running.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitForScreen(2, 2000);
        assertFalse(game.roundTimerRunning);
        Phone.press('5');
        assertEquals(11, FightCanvas.menuScreen);
        assertTrue(game.roundTimerRunning);
        Phone.frame();
        assertEquals("", Phone.errors());
    }

    @Test
    public void nameEntryAfterTheLastStageSavesTheHighScore() {
        FightCanvas game = Phone.fight();
        // With stageNumber at 3, this count-out wins the last stage, so screen 23 follows instead
        // of a next stage intro.
        game.stageNumber = 3;
        countOutOpponent();
        Phone.waitForScreen(23, 3000);
        Phone.frame();
        // Same-key presses cycle letters: 2,2 gives B, 6,6,6 gives O, RIGHT closes it so the next
        // 6,6,6 makes a second O, 7 four times gives S, and the last RIGHT adds a space, which
        // makes "BOOS ".
        int[] keys = {'2', '2', '6', '6', '6', Phone.RIGHT, '6', '6', '6', '7', '7', '7', '7', Phone.RIGHT};
        for (int i = 0; i < keys.length; i++) {
            Phone.press(keys[i]);
        }
        assertEquals("BOOS ", game.textRenderer.text);
        // The right soft key ends entry and trims the trailing space, so "BOOS" is stored.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(2, FightCanvas.menuScreen);
        // 8, 8, 5 opens the high score screen, and the frame after it fills highScoreNames and
        // highScoreValues from storage.
        Phone.press('8');
        Phone.press('8');
        Phone.press('5');
        Phone.frame();
        assertEquals("BOOS", game.highScoreNames[1]);
        assertEquals(FightCanvas.lastScore, game.highScoreValues[1]);
        // The saved score must beat 270, the value an empty table holds.
        assertTrue(FightCanvas.lastScore > 270);
        assertEquals("", Phone.errors());
    }

    private static void knockDownOpponent() {
        // A hit of 1000 on the opponent, checked at once, must bring screen 14.
        Phone.call("applyHit", false, (short) 1000, (short) 0);
        Phone.call("checkKnockout", false);
        assertEquals(14, FightCanvas.menuScreen);
    }

    /** The stage's last knockdown: the opponent is counted out, RED WIN, and the win is scored. */
    private static void countOutOpponent() {
        FightCanvas game = Phone.game;
        // knockdownCount one below the stage's limit in fighterStats[1][stageNumber - 1][12] makes
        // this knockdown the last, so counterResult is 10, which the count of 11 then passes.
        Phone.set("knockdownCount", (byte) (game.fighterStats[1][game.stageNumber - 1][12] - 1));
        knockDownOpponent();
        Phone.waitForScreen(15, 4000);
        assertEquals(10, game.counterResult);
        countTo(11);
        Phone.waitForScreen(16, 3000);
        Phone.skipWait();
    }

    private static void knockDownPlayer() {
        Phone.call("applyHit", true, (short) 1000, (short) 0);
        Phone.call("checkKnockout", true);
        assertEquals(12, FightCanvas.menuScreen);
    }

    /** The count shows count; its next second comes on the next frame. */
    private static void countTo(final int count) {
        Phone.onPhone(() -> {
            Phone.game.countNumber = count;
            // A timeStart of 1 is also how skipWait ends a timed screen's wait.
            Phone.game.timeStart = 1L;
        });
    }
}
