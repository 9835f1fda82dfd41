/*
 * Checks the menu side of the game, on a fresh emulator for each test: the splash and title timing
 * with music, main menu movement with wrap-around, and the controls, high score, options, about
 * and exit screens it opens. Phone.press returns only after the game has handled both press and
 * release, so each assertion after it reads settled state. Menu items are reached by counting
 * presses from index 0, so the tests rest on the menu's order of six items, 0 to 5.
 */
package rtc;

import com.nokia.mid.sound.Sound;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** Jobs 1, 2 and 9 to 13: start, the main menu and the screens it opens. */
public class MenuJobsTest {

    @Test
    public void startShowsTheSplashThenTheTitleWithMusic() {
        long started = System.currentTimeMillis();
        Phone.restart();
        // restart returns as soon as the canvas shows at screen 0, and screen 1 must not come
        // before 3.5 seconds have passed since the call.
        assertEquals(0, FightCanvas.menuScreen);
        Phone.waitForScreen(1, 10000);
        assertTrue(System.currentTimeMillis() - started >= 3500);
        // The Sound stub reports state 0 while playing, so the title's music is on.
        assertEquals(0, ((Sound) Phone.get("soundPlayer")).getState());
    }

    @Test
    public void mainMenuMovesWithWrapAroundAndSelects() {
        FightCanvas game = Phone.menu();
        // UP from index 0 wraps to 5 and DOWN wraps back to 0; '8' and '2' move like DOWN and UP.
        Phone.press(Phone.UP);
        assertEquals(5, game.menuIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, game.menuIndex);
        Phone.press('8');
        Phone.press('8');
        Phone.press('2');
        assertEquals(1, game.menuIndex);
        // The left soft key selects as '5' does, so at index 1 it opens screen 4.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(4, FightCanvas.menuScreen);
    }

    @Test
    public void gameControlsShowThreePagesThenTheMenu() {
        FightCanvas game = Phone.menu();
        Phone.press('8');
        Phone.press('5');
        assertEquals(4, FightCanvas.menuScreen);
        // From screen 4 the controls take screens 21 and 22 before returning to the menu, with
        // menuIndex still 1.
        Phone.press('5');
        assertEquals(21, FightCanvas.menuScreen);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(22, FightCanvas.menuScreen);
        Phone.press('5');
        assertEquals(2, FightCanvas.menuScreen);
        assertEquals(1, game.menuIndex);
    }

    @Test
    public void highScoresShowEachLevelFromTheRecordStores() throws Exception {
        FightCanvas game = Phone.menu();
        // A score saved for level 3 before the table opens must show in slot 2, while the other
        // levels keep *** and 270.
        FightCanvas.currentLevel = 3;
        FightCanvas.lastScore = 512;
        FightCanvas.pendingName = "ANNA";
        Phone.call("saveHighScore");
        Phone.press('8');
        Phone.press('8');
        Phone.press('5');
        // The extra frame lets screen 5 paint once, after which the table holds the stored values.
        Phone.frame();
        assertEquals(5, FightCanvas.menuScreen);
        assertEquals("***", game.highScoreNames[0]);
        assertEquals(270, game.highScoreValues[1]);
        assertEquals("ANNA", game.highScoreNames[2]);
        assertEquals(512, game.highScoreValues[2]);
        Phone.press('5');
        assertEquals(2, FightCanvas.menuScreen);
    }

    @Test
    public void optionsToggleSaveResetAndGoBack() {
        FightCanvas game = Phone.menu();
        // Three UPs from index 0 wrap to index 3, the options item.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press('5');
        assertEquals(6, FightCanvas.menuScreen);
        // The first option turns sound off and stops the music, which the stub reports as state 1.
        Phone.press('5');
        assertEquals(false, game.soundOption);
        assertEquals(1, ((Sound) Phone.get("soundPlayer")).getState());
        Phone.press(Phone.DOWN);
        Phone.press('5');
        assertEquals(false, game.vibraOption);
        // Reset is checked by saving 999, reading it back, and then selecting the third option,
        // which puts the current level's score back to 270.
        FightCanvas.lastScore = 999;
        Phone.call("saveHighScore");
        Phone.call("loadHighScores");
        assertEquals(999, game.highScoreValues[FightCanvas.currentLevel - 1]);
        Phone.press(Phone.DOWN);
        Phone.press('5');
        assertEquals(270, game.highScoreValues[FightCanvas.currentLevel - 1]);
        // The fourth option steps difficulty from 2 to 3, and the fifth returns to the menu with
        // menuIndex at 3.
        Phone.press(Phone.DOWN);
        Phone.press('5');
        assertEquals(3, Phone.get("difficulty"));
        Phone.press(Phone.DOWN);
        Phone.press('5');
        assertEquals(2, FightCanvas.menuScreen);
        assertEquals(3, game.menuIndex);
        // Setting both flags true and then reloading shows that the off values were written to
        // storage, not just held in the fields.
        game.soundOption = true;
        game.vibraOption = true;
        game.loadSettings();
        assertEquals(false, game.soundOption);
        assertEquals(false, game.vibraOption);
    }

    @Test
    public void aboutOpensAndReturns() {
        FightCanvas game = Phone.menu();
        // Two UPs reach index 4, where the left soft key opens screen 8 and a second press
        // returns.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(8, FightCanvas.menuScreen);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(2, FightCanvas.menuScreen);
        assertEquals(4, game.menuIndex);
    }

    @Test
    public void exitEndsTheMidlet() {
        final FightCanvas game = Phone.menu();
        Phone.press(Phone.UP);
        Phone.press('5');
        // Exit is seen from outside: within 3 seconds the emulator's current MIDlet must no longer
        // be this game's.
        assertTrue(Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game.midlet, 3000));
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
