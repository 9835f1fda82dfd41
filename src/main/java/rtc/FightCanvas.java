/*
 * Runs a boxing game on a full-screen canvas. A thread started in the constructor requests a
 * repaint about every 80 ms, and each paint goes through paintFrame to drawScreen, which draws the
 * screen numbered by the static menuScreen and moves on to another when a timer or event fires.
 * The key handlers change menuScreen, the menu cursor and the player's actionState. In each fight
 * frame updateEnemy and updateHits set the opponent's aiAction and apply damage and power through
 * applyHit. Fighter numbers come from fighterStats and staminaTable, indexed by currentLevel - 1
 * and stageNumber - 1. Images are dropped and loaded around screen changes, and high scores and
 * the sound and vibra settings persist in record stores.
 */
package rtc;

import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The canvas is its own Runnable. run only requests repaints, while paint and the key callbacks
 * are called by the platform, and all of them work on the same fields, above all menuScreen,
 * actionState and aiAction.
 */
public class FightCanvas extends FullCanvas implements Runnable {

    final int codeAbs;
    final int codeAddRecord;
    final int codeAppend;
    final int codeCloseRecordStore;
    final int codeDrawNext;
    final int codeCreateImage;
    final int codeCurrentTimeMillis;
    final int codeDeleteRecordStore;
    final int codeDrawImage;
    final int codeDrawString;
    final int codeTimeStep;
    final int codeDeleteLast;
    final int codeDeleteMid;
    final int codeEquals;
    final int codeFillRect;
    final int codeFlashLights;
    final int codeGc;
    final byte codeGetClass;
    final byte codeGetDirectGraphics;
    final byte codeGetFont;
    final byte codeGetHeight;
    final byte codeGetInstance;
    final byte codeGetNumRecords;
    final byte codeGetRecord;
    final byte codeGetState;
    final byte codeGetTime;
    final byte codeGetWidth;
    final int codeInit;
    final int codeNextInt;
    final int codeOpenRecordStore;
    final int codeOut;
    final int codePlay;
    final int codePrintStackTrace;
    final int codePrintln;
    final int codeReadBoolean;
    final int codeReadInt;
    final int codeReadUTF;
    final int codeLoad;
    final int codeOutput;
    final int codeSetARGBColor;
    final int codeSetClip;
    final int codeSetColor;
    final int codeSetFont;
    private final byte[] tickTone;
    private final int gainLevel;
    private final byte[] fallTone;
    final int codeSleep;
    private final int startCode;
    final int codeStartVibra;
    final int screenReserved;
    final int codeStop;
    final int codeStopVibra;
    final int codeToByteArray;
    final int codeToString;
    /**
     * The screen fields hold the same numbers that drawScreen and the key handlers use as literals
     * for menuScreen, for example screenRound 18, screenFight 19, screenTimeout 20 and
     * screenNameEntry 23.
     */
    final int screenStageIntro;
    private final byte[] punchTone;
    final int codeWriteBoolean;
    final int codeWriteInt;
    final int hitLevelG;
    final int codeWriteUTF;
    final int roundLimitC;
    final int hitLevelB;
    final int hitLevelC;
    final int hitLevelD;
    final int hitLevelE;
    final int hitLevelF;
    final int roundLimitA;
    final int roundLimitB;
    static String saveKeyA;
    static String saveKeyB;
    static String saveKeyC;
    final int idleRowA;
    final byte idleRowB;
    final byte idleRowC;
    final byte idleRowD;
    final byte idleRowE;
    final int screenKnockdownCount;
    final int screenPlayerDown;
    /**
     * The action numbers match actionState as the code sets it. 1 and 2 move, 3 is the key 1 punch
     * and 4 the key 3 punch. 5 and 6 are the reactions to the opponent's punches 3 and 4, and 7 is
     * idle. The block, 0, has no named field.
     */
    final int actionHitLeft;
    final int actionHitRight;
    final int actionMoveLeft;
    final int actionMoveRight;
    final int actionLeftPunch;
    final int actionRightPunch;
    final int actionIdle;
    final int screenRedWin;
    /**
     * The MIDlet that owns the canvas. It is passed to each new TextEntryCanvas, and screen 9
     * calls its quit.
     */
    Champion midlet;
    final int screenNameEntry;
    private final byte[] musicTone;
    final int screenOptions;
    final int screenSpecialBlue;
    final int screenSpecialRed;
    final int screenFight;
    final int screenRound;
    static String settingsStoreName;
    static String boxSettingsStoreName;
    final int screenTimeout;
    final int screenTitle;
    private final int zoneA;
    private final int zoneB;
    private final int zoneC;
    /**
     * Draws menu text and handles name entry. Fight screens set it to null, and the transitions
     * back to text screens create a new one, so a screen that calls it must be reached through one
     * of those transitions.
     */
    TextEntryCanvas textRenderer;
    Random randomSource;
    String countryNames[];
    String heightTexts[];
    String fighterNames[];
    /**
     * Opponent figures per [level][stage] row. The columns read here are: 0 stamina, also its
     * power cap; 2 damage it takes from a plain player punch; 3 damage its punch does; 5 percent
     * of health kept on rising; 6 power gained per point of damage taken; 7 power gained per
     * second; 8 damage factor while its power is full; 10 connecting punches it evades; 11 hit
     * reactions after which that evasion resets; 12 knockdowns after which it stays down.
     */
    short fighterStats[][][];
    String weightTexts[];
    /**
     * While this is true, drawScreen counts seconds and refills both power bars, and the three key
     * handlers act on fight keys in screen 11.
     */
    boolean roundTimerRunning;
    int startLevel;
    int bgColor;
    private final byte[] bonusData;
    /**
     * The opponent's scripted move while bonusActive is set: 1 runs enemyJumpStep, 2 enemyRushStep
     * and 3 enemyStrikeStep, while 0 means none. Screen 25 picks it as frameTick % 3 + 1.
     */
    short bonusKindA;
    /**
     * The opponent's action, read by drawFighters and updateHits. 0 is a one-frame pose after a
     * punch that does no damage, 1 and 2 walk left and right, 3 and 4 punch, and 5 and 6 react to
     * hits. 7 stands still, 8 and 9 move down and up, 10 and 11 drop diagonally left and right,
     * and 12 and 13 rise diagonally.
     */
    int aiAction;
    Image koImage;
    int animSpeed;
    /**
     * Fill of the get-up bar on screen 13. drawKoBar's clamp and keyPressed's cap keep it in
     * 0..58. It drops one step every animSpeed frames, and the player rises when it reads 58 at a
     * count tick.
     */
    int riseBarLevel;
    Image knockoutImageA;
    Image knockoutImageB;
    Image knockoutImageC;
    Image enemyImageA;
    Image enemyImageB;
    Image enemyImageC;
    Image enemyImageD;
    Image enemyImageE;
    Image enemyImageF;
    short enemyHealth;
    short enemyPowerMax;
    /**
     * Opponent damage in bar pixels: enemyDamageTotal / enemyHealthScale, capped at
     * enemyHealthWidth. When it reaches the width, checkKnockout scores a knockdown.
     */
    short enemyDamageBar;
    short enemyDamageTotal;
    /**
     * Only checkKnockout sets this, when enemyPowerTotal equals enemyPowerMax. While it is set,
     * the opponent's punches use fighterStats column 8, and a hit on the opponent sends it
     * jumping.
     */
    boolean enemyPowerFull;
    short enemyHealthWidth;
    short enemyPowerWidth;
    /**
     * Frames the opponent's hit reaction (aiAction 5 or 6) has lasted. updateEnemy ends the
     * reaction at 2.
     */
    int counterTicks;
    int counterResult;
    /**
     * Pixels the opponent moves per frame. The player's step is moveSpeed, 5.
     */
    int moveStep;
    int stageNumber;
    /**
     * Stamina points per bar pixel: fighterStats column 0 divided by enemyHealthWidth with integer
     * division. Normal stage 2 gives 350 / 46 = 7.
     */
    short enemyHealthScale;
    /**
     * Frames an opponent punch pose (aiAction 3 or 4) has lasted. At 2, updateEnemy sends the
     * opponent walking again.
     */
    int blockTicks;
    short enemyPowerBar;
    short enemyPowerTotal;
    short enemyPowerScale;
    /**
     * drawFighters draws the opponent at enemyX, enemyY and the player at playerX, playerY.
     * The opponent stands at y 50 and the player at 64, and punches only connect at that 14-pixel
     * difference.
     */
    int enemyX;
    int enemyY;
    Image champImage;
    Image bgImageA;
    Image speedLineImage;
    /**
     * The count shown on screens 13 and 15, raised once a second. 10 is drawn as two digits, 11 is
     * drawn as KO, and reaching 12 ends the count.
     */
    int countNumber;
    /**
     * Shared frame counter used for sprite frames (frameTick % spriteCycle), blinking and the
     * scrolling backgrounds. Many screen changes reset it to 0, and drawFighters wraps it at
     * 10000.
     */
    int frameTick;
    /**
     * Player punches that have connected since the last reset. While it is at most fighterStats
     * column 10, the opponent evades them instead of taking damage.
     */
    short bonusCountA;
    /**
     * Hit reactions the opponent has finished. When it reaches fighterStats column 11, both it and
     * bonusCountA go back to 0, so evasion starts over.
     */
    private byte bonusCountB;
    private byte knockdownCount;
    /**
     * Score for the whole game. Screen 16 adds to it on each stage win, and resetGame and the end
     * of name entry clear it.
     */
    private int totalScore;
    boolean wideScreen;
    Image bgImageB;
    /**
     * Number of animation frames cycled through frameTick % spriteCycle. At 2, idle sprites
     * alternate between frames 0 and 1.
     */
    int spriteCycle;
    /**
     * While this is set, run stops requesting repaints, so the fight, its clock included, freezes
     * on the last frame.
     */
    private boolean pausedFlag;
    /**
     * Set when a game is started or continued from the menu. The soft keys -6 and -7 only pause or
     * leave a fight while it is set.
     */
    private boolean menuArmed;
    Image bgImageC;
    private byte knockdownLimit;
    /**
     * Minutes in a round. Screen 11 ends the round when minutes reaches this value, so with 1 a
     * round lasts one minute.
     */
    int roundCount;
    /**
     * Rounds in a stage fight; resetGame sets it to 5. After the last round, screen 20 decides the
     * winner by damage.
     */
    int roundsPerFight;
    Image nameImage;
    int centerX;
    int centerY;
    /**
     * The screen left through -7, or 0 when there is no game to continue. While it is nonzero, the
     * first menu entry reads Continue and the options screen will not change the difficulty.
     */
    private byte continueScreen;
    /**
     * While bonusActive is set, updateEnemy runs one step of the opponent's bonus move each frame;
     * specialActive does the same for the player's special.
     */
    private boolean bonusActive;
    private boolean specialActive;
    Image barImage;
    private byte comboIndex;
    /**
     * Divisor for nextRandom. It is set to 3 when a game starts, so every roll is 0, 1 or 2.
     */
    int randomRange;
    // One generator for all rolls: a new one per roll repeats its value within a millisecond.
    private Random random = new Random();
    int punchTimer;
    /**
     * The comboKeys row + 1 that the player completed: 1 and 2 are the plain combos, 3 and 4 the
     * special combos, and 0 means none. It picks the step method in updateEnemy and the damage
     * factor for hits.
     */
    short specialKind;
    /**
     * The player's action: 0 block, 1 and 2 move, 3 and 4 punch, 5 and 6 hit reactions, 7 idle.
     * Keys set it, and drawFighters returns it to 7 after a few frames.
     */
    int actionState;
    Image rocky2Image;
    Image rocky1Image;
    Image rocky3Image;
    /**
     * The player's stamina for the next rise. It starts at staminaTable column 0 and is cut to
     * column 1 percent each time the player gets up. Damage is counted separately in
     * playerDamageTotal.
     */
    short playerHealth;
    /**
     * Power cap, staminaTable column 0. checkKnockout compares playerPowerTotal with it to decide
     * full power.
     */
    short playerPowerMax;
    short playerDamageBar;
    short playerDamageTotal;
    /**
     * Only checkKnockout sets this, when playerPowerTotal equals playerPowerMax. While it is set,
     * keyPressed matches keys against comboKeys first.
     */
    boolean playerPowerFull;
    /**
     * Bar lengths in pixels: 46 for health and 44 for power (playerPowerWidth). The opponent's
     * bars use the same lengths.
     */
    short playerHealthWidth;
    short playerPowerWidth;
    /**
     * Frames the player's hit reaction has lasted. drawFighters ends the reaction at 2.
     */
    int animCount;
    boolean guardFlag;
    int moveSpeed;
    short playerHealthScale;
    /**
     * Frames a block or punch pose has lasted before drawFighters returns the player to idle.
     */
    int idleCount;
    short playerPowerBar;
    short playerPowerTotal;
    short playerPowerScale;
    /**
     * Player position. Movement keys keep x in 0..86, and y stays at 64 except during the
     * knockdown fall.
     */
    int playerX;
    int playerY;
    int screenHeight;
    Image iconImage;
    Image iconImageB;
    Image iconImageC;
    Image tileImage;
    Image iconImageD;
    /**
     * Round within the current stage, from 1 up to roundsPerFight, drawn at the top right.
     */
    int roundNumber;
    int screenWidth;
    int ringOffset;
    /**
     * keyPressed sets this when a combo completes. Screen 11 then switches to the special scene 24
     * and clears it.
     */
    boolean specialReady;
    /**
     * Frames of the fall on screens 12 and 14. At 20 the count screen follows.
     */
    int koTicks;
    boolean soundOn;
    /**
     * Set by -7 during a fight. drawScreen handles it at the start of the next frame by returning
     * to the menu.
     */
    private boolean exitRequested;
    boolean loadedFlag;
    /**
     * Start of the current second of fight time; it is 0 until the next frame sets it. timeStampB
     * is the latest reading.
     */
    long timeStampA;
    long timeStampB;
    /**
     * Chosen level: 1 easy, 2 normal, 3 hard. It is copied into currentLevel when a game starts
     * and put back to 2 when a game ends.
     */
    private int difficulty;
    Image fontImage;
    /**
     * Step number, 1..10, of a running bonus move or special. updateEnemy advances it each frame
     * and ends the move at 11.
     */
    private byte phase;
    /**
     * Priority of the sound last started. While the current sound is in state 0, only a sound of
     * higher priority replaces it.
     */
    private volatile int soundPriority;
    static boolean saveLoaded;
    protected int keyDownCode;
    static String pendingName;
    protected int keySelectCode;
    Font menuFont;
    /**
     * Number of the screen on show. drawScreen switches on it, and the key handlers read it to
     * decide what a key means.
     */
    static int menuScreen;
    int layoutHeight;
    private volatile boolean soundMuted;
    public boolean drawEnabled;
    Image titleImage;
    protected int keyLeftCode;
    /**
     * Level row of both stat tables, 1..3; reads use currentLevel - 1. It also picks the store
     * that saveHighScore writes.
     */
    static short currentLevel;
    /**
     * False while paintFrame runs. run only schedules the next frame when it is true.
     */
    volatile boolean paintDone;
    /**
     * Which splash image paintFrame loads next, 0..4.
     */
    int loadStep;
    long timeNowA;
    /**
     * Start time of the current screen's timer. 0 means not started: each timer sets it on its
     * first frame and clears it when it fires.
     */
    long timeStart;
    String levelNames[];
    private Champion championRef;
    /**
     * Together with seconds, the fight clock for the current round. drawClock rolls 60 seconds
     * into a minute.
     */
    int minutes;
    static byte[] saveBytesA;
    static int saveRecordIdB;
    static String pendingPlayerName;
    /**
     * Length of each comboKeys row, filled in the constructor. keyPressed uses it to skip rows
     * that have no entry at comboIndex.
     */
    private int[] comboLengths;
    /**
     * One row per combo, in the order of the combos page: Down, Left, Up, key 1; Down, Right, Up,
     * key 3; Up, Left, Down, Right, Up, key 3; Up, Right, Down, Left, Up, key 1. -1..-4 are the
     * arrow codes, and 49 and 51 are keys 1 and 3. Each row ends in a punch key, and matching it
     * completes the combo.
     */
    private int[][] comboKeys;
    /**
     * Player figures per [level][stage]. 0 is stamina and power cap. 1 is the percent of health
     * kept on getting up. 2 is power gained per point of damage taken, and 3 power gained per
     * second. 4 is the damage factor for combos 1 and 2, and for reaction frames during any
     * special. 5 is the damage factor updateHits uses for specialKind 3 and 4.
     */
    short staminaTable[][][];
    /**
     * A single store handle shared by every load and save. Each method opens, uses and closes it
     * in turn.
     */
    static RecordStore recordStore = null;
    protected int keyRightCode;
    /**
     * Best name per level, at index currentLevel - 1; highScoreValues holds the matching scores.
     * loadHighScores refreshes both.
     */
    String highScoreNames[];
    private RecordStore recordStoreB;
    int highScoreValues[];
    /**
     * Score shown on the name-entry screen, which saveHighScore writes.
     */
    static int lastScore;
    static byte[] saveBytesB;
    static int saveRecordIdA;
    /**
     * The last integer read back from a store, by loadHighScores, saveHighScore or saveOption.
     */
    static int savedScore;
    /**
     * Cursor row: 0..5 in the main menu and 0..4 in the options. Returning to the main menu puts
     * the cursor on the entry just left.
     */
    int menuIndex;
    boolean fightOver;
    /**
     * The single Sound object. playSound reuses it while it is in state 0 and makes a new one
     * otherwise.
     */
    private Sound soundPlayer;
    /**
     * Persisted sound setting, true when sound is on; getOption(2) reads it.
     */
    boolean soundOption;
    short vibraPending;
    boolean roundDone;
    int idleTicks;
    Thread gameThread;
    public int gameSpeed;
    int seconds;
    Image titleBgImage = null;
    protected int keyUpCode;
    /**
     * Persisted vibra setting; getOption(1) reads it.
     */
    boolean vibraOption;
    int colorWhite;
    int layoutWidth;
    int halfSide;

    static {
        // Store names: Settings holds the sound option, BoxSettings the vibra option, and
        // saveKeyA, saveKeyB and saveKeyC hold the high score of each level. saveRecordIdA and
        // saveRecordIdB are the ids of the score record and the name record. currentLevel starts
        // at 2, the normal level.
        settingsStoreName = "Settings";
        saveRecordIdA = 1;
        boxSettingsStoreName = "BoxSettings";
        saveKeyA = "k11";
        saveKeyB = "k22";
        saveKeyC = "k33";
        pendingPlayerName = "***";
        saveRecordIdB = 2;
        saveLoaded = false;
        lastScore = 0;
        pendingName = "";
        currentLevel = 2;
    }

    /**
     * Fills the constants and tables, computes the layout, starts the frame thread, reads the key
     * codes, loads the saved scores and options, and records each combo's length.
     */
    FightCanvas(Champion champion) {
        titleImage = null;
        champImage = null;
        fontImage = null;
        tileImage = null;
        iconImageC = null;
        iconImageD = null;
        iconImageB = null;
        enemyImageA = null;
        enemyImageB = null;
        enemyImageC = null;
        enemyImageD = null;
        enemyImageE = null;
        enemyImageF = null;
        knockoutImageA = null;
        knockoutImageB = null;
        knockoutImageC = null;
        koImage = null;
        nameImage = null;
        speedLineImage = null;
        codeToByteArray = 0;
        screenTitle = 1;
        codeToString = 2;
        codeStopVibra = 3;
        codeSetClip = 4;
        codeStop = 5;
        screenOptions = 6;
        screenReserved = 7;
        codeAbs = 8;
        codeSleep = 9;
        screenStageIntro = 10;
        codeStartVibra = 11;
        screenPlayerDown = 12;
        screenKnockdownCount = 13;
        codeNextInt = 14;
        codeInit = 15;
        screenRedWin = 16;
        codeSetARGBColor = 17;
        screenRound = 18;
        screenFight = 19;
        screenTimeout = 20;
        codeSetColor = 21;
        codeSetFont = 22;
        screenNameEntry = 23;
        screenSpecialRed = 24;
        screenSpecialBlue = 25;
        specialReady = false;
        rocky1Image = null;
        rocky2Image = null;
        rocky3Image = null;
        hitLevelC = 0;
        hitLevelB = 1;
        hitLevelF = 2;
        codeWriteUTF = 3;
        hitLevelG = 4;
        hitLevelE = 5;
        codeWriteBoolean = 6;
        codeWriteInt = 0;
        hitLevelD = 1;
        roundLimitA = 0;
        roundLimitB = 1;
        roundLimitC = 2;
        codeDeleteRecordStore = 1;
        codeDeleteMid = 2;
        codeDeleteLast = 3;
        codeCurrentTimeMillis = 0;
        codeTimeStep = 1;
        codeCreateImage = 2;
        codeDrawString = 3;
        codeDrawImage = 0;
        codeDrawNext = 1;
        codeCloseRecordStore = 2;
        codeAddRecord = 0;
        codeAppend = 1;
        idleRowA = 0;
        actionMoveLeft = 1;
        actionMoveRight = 2;
        actionLeftPunch = 3;
        actionRightPunch = 4;
        actionHitLeft = 5;
        actionHitRight = 6;
        actionIdle = 7;
        codeGc = 0;
        codeReadBoolean = 1;
        codeReadInt = 2;
        codeReadUTF = 3;
        codeLoad = 4;
        codeOpenRecordStore = 5;
        codeOut = 6;
        codeOutput = 7;
        codePlay = 8;
        codeEquals = 9;
        codePrintStackTrace = 10;
        codePrintln = 11;
        codeFillRect = 12;
        codeFlashLights = 13;
        punchTimer = 0;
        loadedFlag = false;
        counterResult = 10;
        countNumber = 0;
        roundCount = 1;
        soundOn = false;
        playerPowerFull = false;
        enemyPowerFull = false;
        randomSource = null;
        vibraPending = 1;
        bonusCountA = 0;
        // Indexed by [level][stage]
        fighterStats = new short[][][]{
            // Easy
            {
                // Stage 1
                {
                    150, 2, 3, 3, 1, 50, 2, 1, 2, 2, 1, 3, 1
                },
                // Stage 2
                {
                    250, 5, 6, 5, 2, 50, 2, 1, 2, 2, 2, 2, 2
                },
                // Stage 3
                {
                    350, 7, 10, 10, 3, 50, 1, 1, 2, 2, 3, 1, 3
                }
            },
            // Normal
            {
                // Stage 1
                {
                    200, 2, 3, 4, 1, 50, 2, 1, 2, 2, 2, 3, 2
                },
                // Stage 2
                {
                    350, 5, 6, 8, 2, 50, 2, 1, 2, 2, 3, 2, 3
                },
                // Stage 3
                {
                    500, 7, 10, 12, 3, 50, 1, 1, 2, 2, 4, 1, 4
                }
            },
            // Hard
            {
                // Stage 1
                {
                    250, 2, 3, 5, 1, 50, 3, 2, 2, 2, 3, 3, 3
                },
                // Stage 2
                {
                    450, 5, 6, 10, 2, 50, 3, 2, 2, 2, 4, 2, 4
                },
                // Stage 3
                {
                    650, 7, 10, 15, 3, 50, 3, 1, 2, 2, 5, 1, 4
                }
            }
        };

        // All nine rows hold the same values, so the player's figures do not depend on level or
        // stage.
        staminaTable = new short[][][]{
            // Easy
            {
                {
                    300, 75, 3, 1, 2, 4
                },
                {
                    300, 75, 3, 1, 2, 4
                },
                {
                    300, 75, 3, 1, 2, 4
                }
            },
            // Normal
            {
                {
                    300, 75, 3, 1, 2, 4
                },
                {
                    300, 75, 3, 1, 2, 4
                },
                {
                    300, 75, 3, 1, 2, 4
                }
            },
            // Hard
            {
                {
                    300, 75, 3, 1, 2, 4
                },
                {
                    300, 75, 3, 1, 2, 4
                },
                {
                    300, 75, 3, 1, 2, 4
                }
            }
        };
        // The name, weight, height and country tables have one entry per opponent and are indexed
        // by stageNumber - 1. levelNames is indexed by currentLevel - 1.
        fighterNames = new String[]{
            "Jacky", "Bruce", "Tiger"
        };
        weightTexts = new String[]{
            "100", "125", "150"
        };
        heightTexts = new String[]{
            "185", "190", "200"
        };
        countryNames = new String[]{
            "Czech", "Cuba", "Russia"
        };
        levelNames = new String[]{
            "Level easy", "Level Normal", "Level hard"
        };
        gainLevel = 80;
        // Normal until the options screen changes it.
        difficulty = 2;
        totalScore = 0;
        textRenderer = null;
        codeGetClass = 1;
        codeGetFont = 2;
        codeGetHeight = 3;
        codeGetInstance = 4;
        codeGetNumRecords = 5;
        codeGetRecord = 6;
        codeGetState = 7;
        codeGetTime = 8;
        codeGetWidth = 9;
        codeGetDirectGraphics = 10;
        idleRowB = 1;
        idleRowC = 2;
        idleRowD = 3;
        idleRowE = 4;
        phase = 1;
        comboIndex = 0;
        // Replaced with fighterStats column 12 when each stage begins.
        knockdownLimit = 3;
        bonusActive = false;
        specialActive = false;
        comboKeys = new int[][]{
            {
                -2, -3, -1, 49
            },
            {
                -2, -4, -1, 51
            },
            {
                -1, -3, -2, -4, -1, 51
            },
            {
                -1, -4, -2, -3, -1, 49
            }
        };
        comboLengths = new int[]{
            0, 0, 0, 0
        };
        soundMuted = false;
        soundPlayer = null;
        soundPriority = 0;
        zoneC = 1;
        zoneB = 2;
        zoneA = 0;
        startCode = 1;
        bonusData = new byte[]{
            84, 70
        };
        recordStoreB = null;
        championRef = null;
        drawEnabled = false;
        gameSpeed = 1;
        // Tone data for Sound format 1: punchTone for punches, fallTone for falls, tickTone
        // for count ticks and round starts, musicTone for the looping music.
        punchTone = new byte[]{
            2, 74, 58, 64, 4, 0, 7, 40, -125, -115, 0
        };
        fallTone = new byte[]{
            2, 74, 58, 64, 4, 0, 7, 40, -126, -55, 0
        };
        tickTone = new byte[]{
            2, 74, 58, 64, 4, 0, 9, 40, -126, 40, 36, -64, 0
        };
        musicTone = new byte[]{
            2, 74, 58, 64, 4, 1, 47, 18, -125, 49, 51, 66, -16, 50, -61, -108,
            51, 68, -110, -94, 12, -48, -68, 12, -60, -51, 11, -64, -53, 18,
            94, -124, -88, 78, -124, -88, -125, -112, 51, 19, 52, 47, 3, 44,
            57, 67, 52, 73, 42, 32, -51, 11, -63, 36, -102, -126, -20, 51,
            3, -116, 51, 19, 52, 47, 3, 44, 57, 67, 52, 73, 42, 32, -51, 11,
            -64, -52, 76, -48, -68, 12, -79, 37, -24, 74, -124, -24, 74, -120,
            57, 3, 49, 51, 66, -16, 50, -61, -108, 51, 68, -110, -94, 12, -48,
            -68, 18, 73, -88, 46, -61, 48, 56, -61, 49, 51, 66, -16, 50, -61,
            -108, 51, 68, -110, -94, 12, -48, -68, 12, -60, -51, 11, -64, -53,
            18, 94, -124, -88, 78, -124, -88, -125, -112, 51, 19, 52, 47, 3,
            44, 57, 67, 52, 73, 42, 32, -51, 11, -64, -128, 8, 0, -126, 18,
            70, -124, -88, 70, -120, 55, 68, -111, -94, 13, -48, -67, 10, 80,
            -128, 8, 0, -55, 8, 0, -128, 8, 0, -128, 8, 0, -128, 8, 0, -128,
            8, 0, -128, 8, 0, -124, 8, 81, 38, 96, 78, 36, -94, -125, -111,
            47, 16, 0
        };
        // Starts true so that run schedules the first frame.
        paintDone = true;
        fightOver = false;
        wideScreen = false;
        bgColor = 2254506;
        colorWhite = 16777215;
        startLevel = 0;
        // Drawing coordinates assume a 128 by 128 area. wideScreen records a display wider than
        // that.
        layoutWidth = 128;
        layoutHeight = 128;
        halfSide = layoutWidth >> 1;
        screenWidth = getWidth();
        screenHeight = getHeight();
        if (layoutWidth < screenWidth) {
            wideScreen = true;
        }
        // Minus binds tighter than >>, so this is (screenWidth - 128) / 2; a 176-pixel screen
        // gives 24.
        centerX = screenWidth - layoutWidth >> 1;
        centerY = screenHeight - layoutHeight >> 1;
        midlet = champion;
        gameThread = new Thread(this);
        gameThread.start();
        // Font.getFont(0, 0, 8) is the system face, plain style, small size.
        menuFont = Font.getFont(0, 0, 8);
        timeStart = 0L;
        menuScreen = 0;
        titleBgImage = null;
        titleImage = null;
        ringOffset = 0;
        stageNumber = 1;
        moveSpeed = 5;
        moveStep = 2;
        frameTick = 0;
        spriteCycle = 2;
        idleTicks = 0;
        playerHealthWidth = 46;
        playerPowerWidth = 44;
        enemyHealthWidth = 46;
        enemyPowerWidth = 44;
        roundDone = false;
        menuIndex = 0;
        // -6 is the key that selects in menus and pauses fights, and -7 leaves a fight.
        keySelectCode = -6;
        // The arrow codes come from getKeyCode, so they follow the device. The handlers also
        // accept the fixed codes -1..-4.
        keyUpCode = getKeyCode(UP);
        keyDownCode = getKeyCode(DOWN);
        keyLeftCode = getKeyCode(LEFT);
        keyRightCode = getKeyCode(RIGHT);
        // One entry per level, filled by loadHighScores.
        highScoreValues = new int[3];
        highScoreNames = new String[3];
        loadHighScores();
        loadSettings();
        pausedFlag = false;
        menuArmed = false;
        exitRequested = false;
        continueScreen = 0;
        // Records each row's length so that keyPressed can bound comboIndex per row.
        int length = comboKeys.length;
        for (int i = 0; i < length; i++) {
            comboLengths[i] = comboKeys[i].length;
        }
    }

    /**
     * Returns the remainder of nextInt made non-negative, so the result is 0..randomRange - 1.
     * With randomRange 3, a remainder of -2 becomes 2.
     */
    private int nextRandom() {
        return Math.abs(random.nextInt() % randomRange);
    }

    /**
     * Drops the ring images. The other four are released only when bgImageA is set, since
     * loadBackground loads all five together. iconImage doubles as the menu cursor, so menu
     * transitions load icon box.png back into it afterwards.
     */
    private void freeBackground() {
        if (bgImageA != null) {
            bgImageA = null;
            while (bgImageA != null) {}
            if (bgImageC != null) {
                bgImageC = null;
                while (bgImageC != null) {}
            }
            if (iconImage != null) {
                iconImage = null;
                while (iconImage != null) {}
            }
            if (bgImageB != null) {
                bgImageB = null;
                while (bgImageB != null) {}
            }
            if (barImage != null) {
                barImage = null;
                while (barImage != null) {}
            }
        }
    }

    /**
     * Each free method sets its fields to null so the images can be collected. Callers follow a
     * batch of them with System.gc and a short sleep before loading the next screen's images.
     */
    private void freeKoBar() {
        if (koImage != null) {
            koImage = null;
            while (koImage != null) {}
        }
    }

    private void freeKnockoutImages() {
        if (knockoutImageA != null) {
            knockoutImageA = null;
            while (knockoutImageA != null) {}
        }
        if (knockoutImageB != null) {
            knockoutImageB = null;
            while (knockoutImageB != null) {}
        }
        if (knockoutImageC != null) {
            knockoutImageC = null;
            while (knockoutImageC != null) {}
        }
    }

    /**
     * Standing sheets. enemyImageA is the base for every stage, and B or C is the overlay for
     * stage 1 or 2.
     */
    private void freeEnemyIdleImages() {
        if (enemyImageA != null) {
            enemyImageA = null;
            while (enemyImageA != null) {}
        }
        if (enemyImageB != null) {
            enemyImageB = null;
            while (enemyImageB != null) {}
        }
        if (enemyImageC != null) {
            enemyImageC = null;
            while (enemyImageC != null) {}
        }
    }

    /**
     * Hit-reaction sheets, laid out like the standing ones: D is the base, E and F the overlays.
     */
    private void freeEnemyHitImages() {
        if (enemyImageD != null) {
            enemyImageD = null;
            while (enemyImageD != null) {}
        }
        if (enemyImageE != null) {
            enemyImageE = null;
            while (enemyImageE != null) {}
        }
        if (enemyImageF != null) {
            enemyImageF = null;
            while (enemyImageF != null) {}
        }
    }

    private void freeChampImage() {
        if (champImage != null) {
            champImage = null;
            while (champImage != null) {}
        }
    }

    private void freeNameImage() {
        if (nameImage != null) {
            nameImage = null;
            while (nameImage != null) {}
        }
    }

    private void freeRocky2Image() {
        if (rocky2Image != null) {
            rocky2Image = null;
            while (rocky2Image != null) {}
        }
    }

    private void freeRocky1Image() {
        if (rocky1Image != null) {
            rocky1Image = null;
            while (rocky1Image != null) {}
        }
    }

    private void freeRocky3Image() {
        if (rocky3Image != null) {
            rocky3Image = null;
            while (rocky3Image != null) {}
        }
    }

    private void freeTileImage() {
        if (tileImage != null) {
            tileImage = null;
            while (tileImage != null) {}
        }
    }

    /**
     * Releases titleBgImage, not titleImage.
     */
    private void freeTitleImage() {
        if (titleBgImage != null) {
            titleBgImage = null;
            while (titleBgImage != null) {}
        }
    }

    private void freeFontImage() {
        try {
            if (fontImage != null) {
                fontImage = null;
                while (fontImage != null) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds damage to one side and recomputes that side's bar as total / scale; a zero argument
     * leaves that side alone. Example, Normal stage 1: the opponent's scale is 200 / 46 = 4, so
     * plain punches of 3 give totals 3, 6, 9, 12 and bars 0, 1, 2, 3, and the bar is full at 184.
     */
    private void addDamage(short playerDamage, short enemyDamage) {
        if (playerDamage != 0) {
            playerDamageTotal += playerDamage;
            playerDamageBar = (short) (playerDamageTotal / playerHealthScale);
            // The total is capped at column 0 of its table and the bar at the bar width, so
            // drawHealthBars never draws past the bar.
            if (playerDamageTotal > staminaTable[currentLevel - 1][stageNumber - 1][0]) {
                playerDamageTotal = staminaTable[currentLevel - 1][stageNumber - 1][0];
            }
            if (playerDamageBar > playerHealthWidth) {
                playerDamageBar = playerHealthWidth;
            }
        }
        if (enemyDamage != 0) {
            enemyDamageTotal += enemyDamage;
            enemyDamageBar = (short) (enemyDamageTotal / enemyHealthScale);
            if (enemyDamageTotal > fighterStats[currentLevel - 1][stageNumber - 1][0]) {
                enemyDamageTotal = fighterStats[currentLevel - 1][stageNumber - 1][0];
            }
            if (enemyDamageBar > enemyHealthWidth) {
                enemyDamageBar = enemyHealthWidth;
            }
        }
    }

    /**
     * Every menu page starts from the scrolling tiled background.
     */
    private final void drawMenuBackground(Graphics graphics) {
        drawTiledBackground(graphics);
    }

    /**
     * Fills the screen grey, draws the bar frame, then the two name labels: the player's from the
     * first row of nameImage at x 2, the opponent's from row stageNumber at x 83.
     */
    private void drawFightBackground(Graphics graphics) {
        graphics.setColor(41, 41, 41);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        graphics.drawImage(barImage, 0, 0, 0);
        drawName(graphics, stageNumber, true, 2, 10);
        drawName(graphics, stageNumber, false, 83, 10);
    }

    /**
     * Draws the get-up bar at x, y and covers its top 58 - level pixels with a solid rectangle, so
     * the bar's visible part grows as level rises. Level 27 leaves 31 pixels covered.
     */
    private void drawKoBar(Graphics graphics, int x, int y, int level) {
        if (level >= 58) {
            level = 58;
        }
        if (level < 0) {
            level = 0;
        }
        graphics.drawImage(koImage, x, y, 4 | 0x10);
        graphics.setColor(163, 98, 9);
        graphics.fillRect(x + 1, y + 1, 7, 58 - level);
    }

    /**
     * Shows one frame of the knocked-down opponent by clipping to the frame's window and drawing
     * the sheet shifted left by the frame's offset. Frames 0 and 1 are 64 wide, at offsets 0 and
     * 64. knockoutImageA is the base for every stage, stage 1 draws knockoutImageB over it and
     * stage 2 knockoutImageC, and stage 3 uses the base alone.
     */
    private void drawEnemyKnockout(Graphics graphics, int frame, int x, int y, int stage) {
        int width = 48;
        int height = 64;
        int offset = 0;
        switch (frame) {
            case 0:
                offset = 0;
                width = 64;
                break;
            case 1:
                offset = 64;
                width = 64;
                break;
            default:
                break;
        }
        graphics.setClip(x, y, width, height);
        graphics.drawImage(knockoutImageA, x - offset, y, 4 | 0x10);
        if (stage == 1) {
            graphics.drawImage(knockoutImageB, x - offset, y, 4 | 0x10);
        } else if (stage == 2) {
            graphics.drawImage(knockoutImageC, x - offset, y, 4 | 0x10);
        }
        // Restores the full-canvas clip so that later drawing is not cut off.
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Same clip-and-shift method on the standing sheets, 96 pixels high. Frames 0..2 are cut at
     * offsets 0, 51 and 96. Frame 3 draws the sheets with transform 8192 and cuts at offset 1.
     */
    private void drawEnemy(Graphics graphics, int frame, int x, int y, int stage) {
        int width = 48;
        int height = 96;
        int offset = 0;
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        switch (frame) {
            case 0:
                offset = 0;
                width = 45;
                break;
            case 1:
                offset = 51;
                width = 45;
                break;
            case 2:
                offset = 96;
                width = 45;
                break;
            case 3:
                offset = 1;
                width = 46;
                break;
            default:
                break;
        }
        graphics.setClip(x, y, width, height);
        // Frame 3 is frame 0 mirrored horizontally
        if (frame == 3) {
            directGraphics.drawImage(enemyImageA, x - offset, y, 4 | 0x10, 8192);
            if (stage == 1) {
                directGraphics.drawImage(enemyImageB, x - offset, y, 4 | 0x10, 8192);
            } else if (stage == 2) {
                directGraphics.drawImage(enemyImageC, x - offset, y, 4 | 0x10, 8192);
            }
        } else {
            graphics.drawImage(enemyImageA, x - offset, y, 4 | 0x10);
            if (stage == 1) {
                graphics.drawImage(enemyImageB, x - offset, y, 4 | 0x10);
            } else if (stage == 2) {
                graphics.drawImage(enemyImageC, x - offset, y, 4 | 0x10);
            }
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Hit-reaction frames, 86 pixels high: frame 0 at offset 0 and frame 2 at 48 are drawn as they
     * are, and frame 1 at offset 47 with transform 8192. drawFighters uses frame 1 for the
     * reaction to a key 1 punch, 0 for a key 3 punch, and 2 for aiAction 0.
     */
    private void drawEnemyHit(Graphics graphics, int frame, int x, int y, int stage) {
        int width = 48;
        int height = 86;
        int offset = 0;
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        switch (frame) {
            case 0:
                offset = 0;
                width = 46;
                break;
            case 1:
                offset = 47;
                width = 49;
                break;
            case 2:
                offset = 48;
                width = 45;
                break;
            default:
                break;
        }
        graphics.setClip(x, y, width, height);
        if (frame == 1) {
            directGraphics.drawImage(enemyImageD, x - offset, y, 4 | 0x10, 8192);
            if (stage == 1) {
                directGraphics.drawImage(enemyImageE, x - offset, y, 4 | 0x10, 8192);
            } else if (stage == 2) {
                directGraphics.drawImage(enemyImageF, x - offset, y, 4 | 0x10, 8192);
            }
        } else {
            graphics.drawImage(enemyImageD, x - offset, y, 4 | 0x10);
            if (stage == 1) {
                graphics.drawImage(enemyImageE, x - offset, y, 4 | 0x10);
            } else if (stage == 2) {
                graphics.drawImage(enemyImageF, x - offset, y, 4 | 0x10);
            }
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Draws champImage with its top-left corner at x, y. The stage 3 intro and the stage 3 win
     * show it.
     */
    private void drawChamp(Graphics graphics, int x, int y) {
        graphics.drawImage(champImage, x, y, 4 | 0x10);
    }

    /**
     * First of three help pages, screens 4, 21 and 22, which the select key steps through. Lines
     * sit lineHeight apart and are drawn a few pixels above y.
     */
    private void drawControlsPage(Graphics graphics) {
        drawMenuBackground(graphics);
        int y = 20;
        int lineHeight = 13;
        int x = 9;
        textRenderer.drawCentered(graphics, 1, 5, "Game controls");
        textRenderer.drawText(graphics, 2, x, y - 3, "Left Soft - Select");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 5, "Number Keys");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 5, "Num 1 - Left punch");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 5, "Num 2 - Block");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 5, "Num 3 - Right punch");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 5, "Num 4 - Move left");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 5, "Num 5 - Power up");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 5, "Num 6 - Move right");
        textRenderer.drawText(graphics, 0, 5, 117, "More");
    }

    private void drawControlsPage2(Graphics graphics) {
        drawMenuBackground(graphics);
        int y = 20;
        int lineHeight = 13;
        int x = 9;
        textRenderer.drawCentered(graphics, 1, 5, "Game controls");
        textRenderer.drawText(graphics, 0, x, y - 2, "Arrow Keys");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 7, "Left - Move left");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 7, "Right - Move right");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 7, "Up - Move Up");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 7, "Down - Move Down");
        y += lineHeight;
        textRenderer.drawText(graphics, 0, x, y - 2, "Soft Keys");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 7, "Left - Pause");
        textRenderer.drawText(graphics, 2, x, y + lineHeight - 7, "Right - Main menu");
        textRenderer.drawText(graphics, 0, 5, 117, "Menu");
    }

    /**
     * The four combos listed here are the rows of comboKeys, in the same order. LPunch is key 1
     * and RPunch key 3.
     */
    private void drawCombosPage(Graphics graphics) {
        drawMenuBackground(graphics);
        int y = 20;
        int lineHeight = 10;
        int x = 9;
        textRenderer.drawCentered(graphics, 1, 5, "Game Combos");
        textRenderer.drawText(graphics, 0, x, y - 7, "Combo 1");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 10, "Down,Left,Up,LPunch");
        y += lineHeight;
        textRenderer.drawText(graphics, 0, x, y - 7, "Combo 2");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 10, "Down,Right,Up,RPunch");
        y += lineHeight;
        textRenderer.drawText(graphics, 0, x, y - 7, "Special Combo 1");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 10, "Up,Left,Down,Right");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 13, "Up,RPunch");
        y += lineHeight;
        textRenderer.drawText(graphics, 0, x, y - 7, "Special Combo 2");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 10, "Up,Right,Down,Left");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x, y - 13, "Up,LPunch");
        textRenderer.drawText(graphics, 0, 5, 117, "Menu");
    }

    public final void drawAbout(Graphics graphics) {
        drawMenuBackground(graphics);
        int y = 20;
        int lineHeight = 13;
        int x = 9;
        textRenderer.drawCentered(graphics, 1, 5, "About");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x - 2, y - 7, "Road to Champion");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x - 2, y - 7, "( version 1.0 )");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x - 2, y - 7, "January 2005");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x - 2, y - 7, "Sample Studio");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x - 2, y - 7, "Example Holdings");
        y += lineHeight;
        textRenderer.drawText(graphics, 2, x - 2, y - 7, "Copyright 2004");
        textRenderer.drawText(graphics, 0, 5, 117, "Menu");
    }

    /**
     * Six entries 15 pixels apart from y 10. Each is drawn with drawText's second argument 1, then
     * the entry at menuIndex is drawn again with 2 over it, and the cursor icon sits to its left.
     */
    private void drawMainMenu(Graphics graphics) {
        drawMenuBackground(graphics);
        graphics.setColor(255, 0, 0);
        graphics.setFont(Font.getFont(0, 1, 8));
        int x = 25;
        int y = 10;
        int lineHeight = 15;
        // The icon follows the cursor row: x is 25 - 15 - 3 = 7, and row 2 gives y 10 + 30 - 5 =
        // 35.
        graphics.drawImage(iconImage, x - 15 - 3, y + lineHeight * menuIndex - 3 - 2, 0x10 | 4);
        graphics.setColor(255, 0, 0);
        // Entry 0 reads Continue while a left fight is waiting; selecting it then returns to that
        // fight instead of starting a new game.
        if (continueScreen != 0) {
            textRenderer.drawText(graphics, 1, x, y, "Continue");
        } else {
            textRenderer.drawText(graphics, 1, x, y, "New game");
        }
        textRenderer.drawText(graphics, 1, x, y + lineHeight * 1, "Game controls");
        textRenderer.drawText(graphics, 1, x, y + lineHeight * 2, "High scores");
        textRenderer.drawText(graphics, 1, x, y + lineHeight * 3, "Options");
        textRenderer.drawText(graphics, 1, x, y + lineHeight * 4, "About");
        textRenderer.drawText(graphics, 1, x, y + lineHeight * 5, "Exit");
        switch (menuIndex) {
            case 0:
                if (continueScreen != 0) {
                    textRenderer.drawText(graphics, 2, x, y, "Continue");
                    break;
                }
                textRenderer.drawText(graphics, 2, x, y, "New game");
                break;
            case 1:
                textRenderer.drawText(graphics, 2, x, y + lineHeight * 1, "Game controls");
                break;
            case 2:
                textRenderer.drawText(graphics, 2, x, y + lineHeight * 2, "High scores");
                break;
            case 3:
                textRenderer.drawText(graphics, 2, x, y + lineHeight * 3, "Options");
                break;
            case 4:
                textRenderer.drawText(graphics, 2, x, y + lineHeight * 4, "About");
                break;
            case 5:
                textRenderer.drawText(graphics, 2, x, y + lineHeight * 5, "Exit");
                break;
            default:
                break;
        }
        textRenderer.drawText(graphics, 0, 5, 117, "Select");
    }

    /**
     * nameImage is a column of 7-pixel rows, shown through a 25 by 7 clip. The player always gets
     * row 0. The opponent gets row stage by shifting the sheet up stage * 7, so stage 2 draws from
     * y - 14.
     */
    private void drawName(Graphics graphics, int stage, boolean first, int x, int y) {
        graphics.setClip(x, y, 25, 7);
        if (first) {
            graphics.drawImage(nameImage, x, y, 4 | 0x10);
        } else {
            graphics.drawImage(nameImage, x, y - stage * 7, 4 | 0x10);
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Blacks out the damaged part of each health bar. The player's ends at x 46 and the opponent's
     * at 127, so a player damage bar of 10 covers x 36..45.
     */
    private void drawHealthBars(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(46 - playerDamageBar, 0, playerDamageBar, 6);
        graphics.fillRect(127 - enemyDamageBar, 0, enemyDamageBar, 6);
    }

    /**
     * Two frames of the downed player from rocky2Image, 43 wide at offsets 2 and 51, for the count
     * screen.
     */
    private void drawPlayerDown(Graphics graphics, int frame, int x, int y) {
        int width = 48;
        int height = 64;
        int offset = 0;
        switch (frame) {
            case 0:
                offset = 2;
                width = 43;
                break;
            case 1:
                offset = 51;
                width = 43;
                break;
            default:
                break;
        }
        graphics.setClip(x, y, width, height);
        graphics.drawImage(rocky2Image, x - offset, y, 4 | 0x10);
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Player frames from rocky1Image. 0 and 1 are the same cell drawn one pixel left or right, for
     * the idle sway. 2 and 3 are the key 3 and key 1 punches, 4 and 5 the hit reactions, and 6 the
     * block. The clip moves with the shift, so the whole cell stays visible.
     */
    private void drawPlayer(Graphics graphics, int frame, int x, int y) {
        int width = 40;
        int height = 64;
        int offset = 0;
        int shift = 0;
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        if (frame == 0) {
            shift = -1;
        } else if (frame == 1) {
            shift = 1;
        }
        switch (frame) {
            case 0:
            case 1:
                offset = 3;
                width = 43;
                break;
            case 2:
                offset = 48;
                width = 35;
                break;
            case 3:
                offset = 108;
                width = 35;
                break;
            case 4:
                offset = 96;
                width = 42;
                break;
            case 5:
                offset = 53;
                width = 42;
                break;
            case 6:
                offset = 150;
                width = 35;
                break;
            default:
                break;
        }
        graphics.setClip(x + shift, y, width, height);
        // Frames 3 and 5 are mirrored copies of frames 2 and 4
        if (frame != 3 && frame != 5) {
            graphics.drawImage(rocky1Image, x - offset + shift, y, 4 | 0x10);
        } else {
            directGraphics.drawImage(rocky1Image, x - offset + shift, y, 4 | 0x10, 8192);
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Result poses from rocky3Image: frame 1 for the player's win on screen 16, frame 2 for the
     * loss on screen 17.
     */
    private void drawPlayerResult(Graphics graphics, int frame, int x, int y) {
        int width = 48;
        int height = 96;
        int offset = 0;
        switch (frame) {
            case 0:
                offset = 2;
                width = 43;
                break;
            case 1:
                offset = 48;
                width = 48;
                break;
            case 2:
                offset = 98;
                width = 43;
                break;
            default:
                break;
        }
        graphics.setClip(x, y, width, height);
        graphics.drawImage(rocky3Image, x - offset, y, 4 | 0x10);
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Fills a 128-wide band with an ARGB colour through DirectGraphics, as the strip behind banner
     * text. Each call also requests garbage collection.
     */
    private void fillOverlay(Graphics graphics, int x, int y, int argbColor, int height) {
        DirectUtils.getDirectGraphics(graphics).setARGBColor(argbColor);
        graphics.fillRect(x, y, 128, height);
        System.gc();
    }

    /**
     * Draws a 5 by 5 grid of 32-pixel tiles from x -32, shifted right and up by frameTick.
     * frameTick wraps at 32, one tile width, so the scroll loops without a jump. Then it centres
     * titleBgImage and covers the screen with a fixed ARGB fill. It advances frameTick itself, so
     * every menu page scrolls.
     */
    private void drawTiledBackground(Graphics graphics) {
        int tileWidth = 32;
        int tileHeight = 32;
        int startX = -32;
        int startY = 0;
        for (int row = 0; row < 5; row++) {
            for (int col = 0; col < 5; col++) {
                graphics.drawImage(tileImage, startX + tileWidth * col + frameTick, startY + tileHeight * row - frameTick, 4 | 0x10);
            }
        }
        frameTick++;
        if (frameTick >= 32) {
            frameTick = 0;
        }
        graphics.drawImage(titleBgImage, (screenWidth - titleBgImage.getWidth()) / 2, (screenHeight - titleBgImage.getHeight()) / 2, 4 | 0x10);
        DirectUtils.getDirectGraphics(graphics).setARGBColor(-1862270978);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Anchor 24 is TOP | RIGHT, so the number ends at x.
     */
    private void drawRoundNumber(Graphics graphics, int x, int y) {
        graphics.setColor(0, 0, 0);
        graphics.setFont(Font.getFont(64, 1, 8));
        graphics.drawString(new StringBuffer().append("").append(roundNumber).toString(), x, y, 24);
    }

    /**
     * offset is ringOffset, so the ring shifts left as the player moves right. Drawing is clipped
     * to the 128 × 128 area.
     */
    private void drawRing(Graphics graphics, int offset) {
        // The floor strip is drawn 48 times, 2 pixels apart, from x 16 to 110 before the offset is
        // applied.
        graphics.setClip(0, 0, layoutWidth, layoutHeight);
        graphics.drawImage(bgImageA, 16 - offset, 31, 0);
        graphics.drawImage(bgImageC, -16 - offset, 16, 0);
        graphics.drawImage(iconImage, 112 - offset, 16, 0);
        for (int x = 0; x < 96; x += 2) {
            graphics.drawImage(bgImageB, 16 + x - offset, 80, 0);
        }
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * Five rows, 17 pixels apart, starting at y 32 (top + lineHeight). The cursor icon sits on row
     * menuIndex + 1, so the Level row (menuIndex 3) puts it at 15 + 68 - 5 = 78.
     */
    private void drawOptions(Graphics graphics) {
        drawMenuBackground(graphics);
        int top = 15;
        int lineHeight = 17;
        textRenderer.drawCentered(graphics, 1, 7, "Options");
        if (soundOption) {
            textRenderer.drawText(graphics, 1, 25, top + lineHeight, "Sound (On)");
        } else {
            textRenderer.drawText(graphics, 1, 25, top + lineHeight, "Sound (Off)");
        }
        if (vibraOption) {
            textRenderer.drawText(graphics, 1, 25, top + lineHeight * 2, "Vibra (On)");
        } else {
            textRenderer.drawText(graphics, 1, 25, top + lineHeight * 2, "Vibra (Off)");
        }
        textRenderer.drawText(graphics, 1, 25, top + lineHeight * 3, "Reset High scores");
        if (difficulty == 1) {
            textRenderer.drawText(graphics, 1, 25, top + lineHeight * 4, "Level (Easy)");
        } else if (difficulty == 2) {
            textRenderer.drawText(graphics, 1, 25, top + lineHeight * 4, "Level (Normal)");
        } else if (difficulty == 3) {
            textRenderer.drawText(graphics, 1, 25, top + lineHeight * 4, "Level (Hard)");
        }
        textRenderer.drawText(graphics, 1, 25, top + lineHeight * 5, "Menu");
        graphics.drawImage(iconImage, 7, top + lineHeight * (menuIndex + 1) - 5, 0x10 | 4);
        switch (menuIndex) {
            case 0:
                if (soundOption) {
                    textRenderer.drawText(graphics, 2, 25, top + lineHeight * 1, "Sound (On)");
                    break;
                }
                textRenderer.drawText(graphics, 2, 25, top + lineHeight * 1, "Sound (Off)");
                break;
            case 1:
                if (vibraOption) {
                    textRenderer.drawText(graphics, 2, 25, top + lineHeight * 2, "Vibra (On)");
                    break;
                }
                textRenderer.drawText(graphics, 2, 25, top + lineHeight * 2, "Vibra (Off)");
                break;
            case 2:
                textRenderer.drawText(graphics, 2, 25, top + lineHeight * 3, "Reset High scores");
                break;
            case 3:
                if (difficulty == 1) {
                    textRenderer.drawText(graphics, 2, 25, top + lineHeight * 4, "Level (Easy)");
                    break;
                }
                if (difficulty == 2) {
                    textRenderer.drawText(graphics, 2, 25, top + lineHeight * 4, "Level (Normal)");
                    break;
                }
                if (difficulty == 3) {
                    textRenderer.drawText(graphics, 2, 25, top + lineHeight * 4, "Level (Hard)");
                }
                break;
            case 4:
                textRenderer.drawText(graphics, 2, 25, top + lineHeight * 5, "Menu");
                break;
            default:
                break;
        }
        textRenderer.drawText(graphics, 0, 5, layoutHeight - 11, "Select");
    }

    /**
     * Blacks out the empty part of each power bar: with playerPowerBar 20, the rectangle starts at
     * x 21 and is 24 wide. A full bar is painted white on even frames only, so it blinks.
     */
    private void drawPowerBars(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(1 + playerPowerBar, 6, playerPowerWidth - playerPowerBar, 4);
        graphics.fillRect(82 + enemyPowerBar, 6, enemyPowerWidth - enemyPowerBar, 4);
        if (frameTick % 2 == 0) {
            graphics.setColor(255, 255, 255);
            if (playerPowerFull) {
                graphics.fillRect(1, 6, playerPowerBar, 4);
            }
            if (enemyPowerFull) {
                graphics.fillRect(82, 6, enemyPowerBar, 4);
            }
        }
    }

    /**
     * Carries 60 seconds over into a minute while drawing. In screen 11 this runs before the
     * end-of-round check on minutes. Anchor 24 right-aligns the text, and 7 seconds prints as
     * 0:07.
     */
    private void drawClock(Graphics graphics, int x, int y) {
        graphics.setColor(0, 0, 0);
        graphics.setFont(Font.getFont(64, 1, 8));
        if (seconds > 59) {
            minutes++;
            seconds = 0;
        }
        if (seconds < 10) {
            graphics.drawString(new StringBuffer().append("").append(minutes).append(":0").append(seconds).toString(), x, y, 24);
        } else {
            graphics.drawString(new StringBuffer().append("").append(minutes).append(":").append(seconds).toString(), x, y, 24);
        }
    }

    /**
     * Title screen: the title bar image at x 0 and again at 64 with transform 8192, then
     * titleBgImage and rocky1Image centred, and titleImage at the bottom. At this point
     * rocky1Image holds rocky.png from the splash loads, not the fight sheet.
     */
    private void drawTitle(Graphics graphics) {
        graphics.setColor(94, 15, 15);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        directGraphics.drawImage(bgImageC, 0, 80, 0x10 | 4, 0);
        directGraphics.drawImage(bgImageC, 64, 80, 0x10 | 4, 8192);
        graphics.drawImage(titleBgImage, (screenWidth - titleBgImage.getWidth()) / 2, 0, 4 | 0x10);
        graphics.drawImage(rocky1Image, (screenWidth - rocky1Image.getWidth()) / 2, 27, 0x10 | 4);
        graphics.drawImage(titleImage, 0, 122, 4 | 0x10);
    }

    /**
     * Like fillOverlay, but as wide as the canvas. Screens 12 and 14 also pass getWidth() as the
     * height, which covers a square.
     */
    private void fillOverlayFull(Graphics graphics, int x, int y, int argbColor, int height) {
        DirectUtils.getDirectGraphics(graphics).setARGBColor(argbColor);
        graphics.fillRect(x, y, getWidth(), height);
        System.gc();
    }

    // Draws a word or digit cut out of the big font sheet
    private void drawBigText(Graphics graphics, String text, int x, int y) {
        // Sheet rows: ROUND and FIGHT at y 0, digits at 13, VS, KO and OK at 26, TIMEOUT at 39,
        // and WIN, RED and BLUE at 52. Text not in the list leaves a 0 by 0 clip, so nothing is
        // drawn; 10 needs two calls.
        int width = 0;
        int height = 0;
        int sourceX = 0;
        int sourceY = 0;
        if (text.equals("ROUND")) {
            width = 58;
            height = 13;
            sourceX = 0;
            sourceY = 0;
        } else if (text.equals("FIGHT")) {
            width = 57;
            height = 13;
            sourceX = 65;
            sourceY = 0;
        } else if (text.equals("0")) {
            width = 13;
            height = 13;
            sourceX = 117;
            sourceY = 13;
        } else if (text.equals("1")) {
            width = 12;
            height = 13;
            sourceX = 0;
            sourceY = 13;
        } else if (text.equals("2")) {
            width = 14;
            height = 13;
            sourceX = 12;
            sourceY = 13;
        } else if (text.equals("3")) {
            width = 13;
            height = 13;
            sourceX = 26;
            sourceY = 13;
        } else if (text.equals("4")) {
            width = 13;
            height = 13;
            sourceX = 39;
            sourceY = 13;
        } else if (text.equals("5")) {
            width = 13;
            height = 13;
            sourceX = 52;
            sourceY = 13;
        } else if (text.equals("6")) {
            width = 13;
            height = 13;
            sourceX = 65;
            sourceY = 13;
        } else if (text.equals("7")) {
            width = 13;
            height = 13;
            sourceX = 78;
            sourceY = 13;
        } else if (text.equals("8")) {
            width = 13;
            height = 13;
            sourceX = 91;
            sourceY = 13;
        } else if (text.equals("9")) {
            width = 13;
            height = 13;
            sourceX = 104;
            sourceY = 13;
        } else if (text.equals("VS")) {
            width = 23;
            height = 13;
            sourceX = 1;
            sourceY = 26;
        } else if (text.equals("KO")) {
            width = 26;
            height = 13;
            sourceX = 38;
            sourceY = 26;
        } else if (text.equals("OK")) {
            width = 25;
            height = 13;
            sourceX = 77;
            sourceY = 26;
        } else if (text.equals("TIMEOUT")) {
            width = 78;
            height = 13;
            sourceX = 0;
            sourceY = 39;
        } else if (text.equals("WIN")) {
            width = 40;
            height = 13;
            sourceX = 0;
            sourceY = 52;
        } else if (text.equals("RED")) {
            width = 40;
            height = 13;
            sourceX = 45;
            sourceY = 52;
        } else if (text.equals("BLUE")) {
            width = 42;
            height = 13;
            sourceX = 84;
            sourceY = 52;
        }
        // The clip is the glyph's box at x, y, and the sheet is shifted by the glyph's source
        // corner so that only that box shows.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(fontImage, x - sourceX, y - sourceY, 0);
        graphics.setClip(0, 0, getWidth(), getHeight());
    }

    // Advances the current screen's state and draws it
    private void drawScreen(Graphics graphics) {
        try {
            // Fight time. Once a second has passed, the clock advances and both power totals grow:
            // the player's by staminaTable column 3, the opponent's by fighterStats column 7.
            // timeStampA is reset to 0 each second, so the next second starts from the following
            // frame.
            if (roundTimerRunning) {
                if (timeStampA == 0L) {
                    timeStampA = Calendar.getInstance().getTime().getTime();
                }
                timeStampB = Calendar.getInstance().getTime().getTime();
                if (timeStampB - timeStampA > 1000L) {
                    timeStampA = 0L;
                    seconds++;
                    playerPowerTotal += staminaTable[currentLevel - 1][stageNumber - 1][3];
                    // Example, Normal stage 1: 1 power a second with scale 300 / 44 = 6 moves the
                    // player's bar one pixel every 6 seconds. Full power is only flagged later, by
                    // checkKnockout after a hit.
                    playerPowerBar = (short) (playerPowerTotal / playerPowerScale);
                    if (playerPowerBar >= playerPowerWidth) {
                        playerPowerBar = playerPowerWidth;
                    }
                    if (playerPowerTotal >= playerPowerMax) {
                        playerPowerTotal = playerPowerMax;
                    }
                    enemyPowerTotal += fighterStats[currentLevel - 1][stageNumber - 1][7];
                    enemyPowerBar = (short) (enemyPowerTotal / enemyPowerScale);
                    if (enemyPowerBar >= enemyPowerWidth) {
                        enemyPowerBar = enemyPowerWidth;
                    }
                    if (enemyPowerTotal >= enemyPowerMax) {
                        enemyPowerTotal = enemyPowerMax;
                    }
                }
            }
            // Leaving a fight for the menu. continueScreen remembers the screen, so menu entry 0
            // reads Continue and returns to it. The menu images replace the fight images.
            if (exitRequested) {
                freeEnemyIdleImages();
                freeEnemyHitImages();
                freeRocky1Image();
                freeNameImage();
                freeBackground();
                System.gc();
                try {
                    Thread.sleep(300L);
                } catch (Exception e) {}
                if (textRenderer == null) {
                    textRenderer = new TextEntryCanvas(midlet);
                }
                while (textRenderer == null) {}
                // The menu needs titleBgImage for its background and the cursor icon back in
                // iconImage, which loadBackground had replaced.
                titleBgImage = Image.createImage("/res/rtc/title champ.png");
                iconImage = Image.createImage("/res/rtc/icon box.png");
                loadTileImage();
                continueScreen = (byte) menuScreen;
                menuScreen = 2;
                exitRequested = false;
                roundTimerRunning = false;
                playMusic();
            }
            switch (menuScreen) {
                // Splash: shows the first logo for 3.5 seconds, then loads into titleImage the
                // image the title screen draws at its bottom, and starts the music.
                case 0:
                    graphics.fillRect(0, 0, layoutWidth, 18);
                    graphics.drawImage(titleImage, 0, 0, 20);
                    // Timer pattern used by every timed screen: timeStart is set on the first
                    // frame and the elapsed time is checked on each frame. When the timer fires,
                    // timeStart goes back to 0 so the next screen's timer starts fresh.
                    if (timeStart == 0L) {
                        timeStart = Calendar.getInstance().getTime().getTime();
                    }
                    timeNowA = Calendar.getInstance().getTime().getTime();
                    if (timeNowA - timeStart > 3500L) {
                        menuScreen = 1;
                        timeStart = 0L;
                        titleImage = null;
                        while (titleImage != null) {}
                        System.gc();
                        Thread.sleep(500L);
                        if (titleImage == null) {
                            titleImage = Image.createImage("/res/rtc/aim2004.png");
                        }
                        playMusic();
                    }
                    break;
                case 1:
                    drawTitle(graphics);
                    break;
                case 2:
                    drawMainMenu(graphics);
                    break;
                case 4:
                    drawControlsPage(graphics);
                    break;
                // Reads all three scores from the record stores again on every frame this page is
                // shown.
                case 5:
                    try {
                        loadHighScores();
                        drawHighScores(graphics);
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                case 6:
                    drawOptions(graphics);
                    break;
                case 8:
                    drawAbout(graphics);
                    break;
                // Exit: resets the menu state, then calls the MIDlet's quit.
                case 9:
                    menuScreen = 2;
                    menuIndex = 0;
                    midlet.quit();
                    break;
                // Stage intro: shows the opponent's name, height, weight and country for 3
                // seconds. frameTick is advanced here and again inside drawTiledBackground, so it
                // steps by two per frame.
                case 10:
                    try {
                        frameTick++;
                        drawTiledBackground(graphics);
                        fillOverlay(graphics, 0, 0, -856529630, 20);
                        textRenderer.drawCentered(graphics, 1, 7, new StringBuffer().append("STAGE ").append(stageNumber).toString());
                        if (stageNumber == 3) {
                            drawChamp(graphics, 10, 90);
                        }
                        drawEnemy(graphics, frameTick % spriteCycle, 75, 30, stageNumber);
                        textRenderer.drawText(graphics, 0, 5, 40, levelNames[currentLevel - 1]);
                        textRenderer.drawText(graphics, 2, 5, 50, fighterNames[stageNumber - 1]);
                        textRenderer.drawText(graphics, 1, 5, 60, "Hht :");
                        textRenderer.drawText(graphics, 2, 37, 60, new StringBuffer().append(heightTexts[stageNumber - 1]).append(" Cm.").toString());
                        textRenderer.drawText(graphics, 1, 5, 70, "Wht :");
                        textRenderer.drawText(graphics, 2, 37, 70, new StringBuffer().append(weightTexts[stageNumber - 1]).append(" Kg.").toString());
                        textRenderer.drawText(graphics, 1, 5, 80, "From:");
                        textRenderer.drawText(graphics, 2, 37, 80, countryNames[stageNumber - 1]);
                        if (timeStart == 0L) {
                            timeStart = Calendar.getInstance().getTime().getTime();
                        }
                        timeNowA = Calendar.getInstance().getTime().getTime();
                        if (timeNowA - timeStart > 3000L) {
                            // When the intro ends, the menu images and textRenderer are dropped
                            // for the fight images, and the round banner (18) follows.
                            roundDone = true;
                            menuScreen = 18;
                            timeStart = 0L;
                            frameTick = 0;
                            freeTileImage();
                            freeChampImage();
                            freeRocky1Image();
                            freeFontImage();
                            freeTitleImage();
                            textRenderer = null;
                            while (textRenderer != null) {}
                            System.gc();
                            Thread.sleep(500L);
                            loadBackground();
                            loadFontImage();
                            loadRocky1Image();
                            // The opponent starts at 70, 50, and the round clock and both power
                            // bars start from zero.
                            enemyY = 50;
                            enemyX = 70;
                            roundNumber = 1;
                            enemyPowerBar = 0;
                            playerPowerBar = 0;
                            playHitSound();
                            minutes = 0;
                            seconds = 0;
                            // knockdownLimit is the number of knockdowns after which the opponent
                            // stays down in this stage. The stage begins at round 1, 0:00.
                            knockdownLimit = (byte) fighterStats[currentLevel - 1][stageNumber - 1][12];
                            knockdownCount = 0;
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                // Fight frame: draws the arena, lets updateEnemy pick the opponent's action and
                // updateHits resolve punches, then drawFighters moves and draws both fighters. Any
                // of these can change menuScreen, which takes effect on the next frame.
                case 11:
                    try {
                        drawFightBackground(graphics);
                        drawHealthBars(graphics);
                        drawPowerBars(graphics);
                        drawRoundNumber(graphics, 81, 1);
                        drawClock(graphics, 72, 7);
                        drawRing(graphics, ringOffset);
                        updateEnemy(true);
                        updateHits();
                        drawFighters(graphics);
                        // With roundCount 1, a round lasts one minute. The clock resets, the font
                        // sheet is loaded, and the timeout banner (20) follows.
                        if (minutes == roundCount) {
                            minutes = 0;
                            seconds = 0;
                            roundTimerRunning = false;
                            freeFontImage();
                            freeEnemyHitImages();
                            System.gc();
                            Thread.sleep(500L);
                            loadFontImage();
                            menuScreen = 20;
                            break;
                        }
                        // Only a completed combo (specialReady) or an opponent bonus (screen 25,
                        // set by updateEnemy) gets past here. Both swap the fight images for those
                        // of the special scene.
                        if (menuScreen != 25 && !specialReady) {
                            break;
                        }
                        freeRocky1Image();
                        freeEnemyIdleImages();
                        freeEnemyHitImages();
                        freeBackground();
                        freeSpeedLines();
                        System.gc();
                        Thread.sleep(200L);
                        if (specialReady) {
                            if (tileImage == null) {
                                // Here tileImage holds rocky.png, which drawSpecialScene blinks
                                // for the special combos.
                                tileImage = Image.createImage("/res/rtc/rocky.png");
                            }
                            while (tileImage == null) {}
                            loadSpeedLines(true);
                            loadRocky1Image();
                            // Screen 24 is the player's special scene. For screen 25, menuScreen
                            // stays as it is and the opponent's images are loaded instead.
                            menuScreen = 24;
                            specialReady = false;
                        } else if (menuScreen == 25) {
                            loadSpeedLines(false);
                            loadEnemyImages(stageNumber);
                        }
                        frameTick = 0;
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                // Fall after a knockdown: 12 is the player, 14 the opponent. The clock stops and
                // drawFighters moves the falling fighter one pixel a frame for 20 frames. Then 12
                // leads to the player's get-up count (13) and 14 to the opponent's count (15).
                case 12:
                case 14:
                    drawFightBackground(graphics);
                    drawHealthBars(graphics);
                    drawPowerBars(graphics);
                    drawRoundNumber(graphics, 81, 1);
                    drawClock(graphics, 72, 7);
                    drawRing(graphics, ringOffset);
                    fillOverlayFull(graphics, 0, 0, -1, getWidth());
                    koTicks++;
                    roundTimerRunning = false;
                    drawFighters(graphics);
                    if (koTicks == 20) {
                        koTicks = 0;
                        freeEnemyIdleImages();
                        freeEnemyHitImages();
                        freeRocky1Image();
                        freeKnockoutImages();
                        freeRocky2Image();
                        freeFontImage();
                        System.gc();
                        Thread.sleep(500L);
                        loadFontImage();
                        if (menuScreen == 12) {
                            // The get-up screen needs textRenderer for its prompt, rocky2Image and
                            // the bar. playerY goes back to 64 after the fall moved it.
                            menuScreen = 13;
                            freeKoBar();
                            System.gc();
                            Thread.sleep(500L);
                            if (textRenderer == null) {
                                textRenderer = new TextEntryCanvas(midlet);
                            }
                            loadRocky2Image();
                            loadKoBar();
                            playerY = 64;
                            break;
                        }
                        menuScreen = 15;
                        loadKnockoutImages(stageNumber);
                        loadRocky1Image();
                        // enemyY 30 is where screen 15 draws the knockout sprite.
                        enemyY = 30;
                    }
                    break;
                // Player's count: the bar drains one step every animSpeed frames while presses of
                // 5 raise it (keyPressed), and the count rises once a second.
                case 13:
                    frameTick++;
                    drawFightBackground(graphics);
                    drawHealthBars(graphics);
                    drawPowerBars(graphics);
                    drawRoundNumber(graphics, 81, 1);
                    drawClock(graphics, 72, 7);
                    drawRing(graphics, ringOffset);
                    if (frameTick % animSpeed == 0) {
                        riseBarLevel--;
                    }
                    drawPlayerDown(graphics, frameTick % spriteCycle, playerX, playerY);
                    graphics.setColor(0, 0, 0);
                    graphics.setFont(Font.getFont(64, 1, 8));
                    if (frameTick % 2 == 0) {
                        textRenderer.drawCentered(graphics, 0, 100, "PRESS 5");
                    }
                    drawKoBar(graphics, 10, 64, riseBarLevel);
                    if (countNumber == 10) {
                        fillOverlay(graphics, 0, 32, -856529630, 20);
                        drawBigText(graphics, "1", 51, 35);
                        drawBigText(graphics, "0", 65, 35);
                    } else if (countNumber == 11) {
                        fillOverlay(graphics, 0, 32, -856529630, 20);
                        drawBigText(graphics, "KO", 51, 35);
                    } else {
                        fillOverlay(graphics, 0, 32, -856529630, 20);
                        drawBigText(graphics, String.valueOf(countNumber), 57, 35);
                    }
                    if (timeStart == 0L) {
                        timeStart = Calendar.getInstance().getTime().getTime();
                    }
                    timeNowA = Calendar.getInstance().getTime().getTime();
                    if (timeNowA - timeStart > 1000L) {
                        playHitSound();
                        countNumber++;
                        timeStart = 0L;
                        // The bar is checked only when the count ticks, so a bar that reaches 58
                        // between ticks still waits for the next tick. Getting up at count 10 or
                        // earlier returns to the FIGHT banner (19).
                        if (riseBarLevel == 58 && countNumber <= 10) {
                            menuScreen = 19;
                            freeRocky2Image();
                            freeKoBar();
                            if (textRenderer != null) {
                                textRenderer = null;
                            }
                            System.gc();
                            Thread.sleep(500L);
                            loadEnemyImages(stageNumber);
                            loadRocky1Image();
                            countNumber = 0;
                            frameTick = 0;
                            enemyY = 50;
                            playerPowerBar = 0;
                            enemyPowerBar = 0;
                            riseBarLevel = 27;
                            // Getting up keeps staminaTable column 1 percent of playerHealth and
                            // counts the rest as damage. Example: 300 * 75 / 100 = 225, so
                            // playerDamageTotal is 75 and the bar shows 75 / 6 = 12 pixels. The
                            // next rise gives health 168, damage 132 and a bar of 22.
                            playerHealth = (short) (playerHealth * staminaTable[currentLevel - 1][stageNumber - 1][1] / 100);
                            playerDamageTotal = (short) (staminaTable[currentLevel - 1][stageNumber - 1][0] - playerHealth);
                            playerDamageBar = (short) (playerDamageTotal / playerHealthScale);
                            if (playerDamageBar >= playerHealthWidth) {
                                playerDamageBar = playerHealthWidth;
                            }
                            break;
                        }
                        // The count reaches 12 without the player getting up: the opponent wins
                        // (17).
                        if (countNumber == 12) {
                            menuScreen = 17;
                            roundTimerRunning = false;
                            freeRocky2Image();
                            freeRocky3Image();
                            freeEnemyIdleImages();
                            if (textRenderer != null) {
                                textRenderer = null;
                            }
                            System.gc();
                            Thread.sleep(500L);
                            loadRocky3Image();
                            countNumber = 0;
                            frameTick = 0;
                        }
                    }
                    break;
                // Opponent's count, drawn like the player's but without a bar. Whether the
                // opponent gets up depends only on counterResult.
                case 15:
                    try {
                        frameTick++;
                        drawFightBackground(graphics);
                        drawHealthBars(graphics);
                        drawPowerBars(graphics);
                        drawRoundNumber(graphics, 81, 1);
                        drawClock(graphics, 72, 7);
                        drawRing(graphics, ringOffset);
                        drawEnemyKnockout(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
                        drawPlayer(graphics, 0, playerX, playerY);
                        if (countNumber == 10) {
                            fillOverlay(graphics, 0, 32, -856529630, 20);
                            drawBigText(graphics, "1", 51, 35);
                            drawBigText(graphics, "0", 65, 35);
                        } else if (countNumber == 11) {
                            fillOverlay(graphics, 0, 32, -856529630, 20);
                            drawBigText(graphics, "KO", 51, 35);
                        } else {
                            fillOverlay(graphics, 0, 32, -856529630, 20);
                            drawBigText(graphics, String.valueOf(countNumber), 57, 35);
                        }
                        if (timeStart == 0L) {
                            timeStart = Calendar.getInstance().getTime().getTime();
                        }
                        timeNowA = Calendar.getInstance().getTime().getTime();
                        if (timeNowA - timeStart > 1000L) {
                            playHitSound();
                            countNumber++;
                            timeStart = 0L;
                            // countNumber is the number shown. The opponent rises on the tick after
                            // counterResult: with counterResult 3 the count shows 0, 1, 2, 3 and
                            // the opponent gets up at 4. With counterResult 10 the count runs
                            // through 10 and KO, and at 12 the player wins the stage.
                            if (countNumber == counterResult + 1 && counterResult != 10) {
                                menuScreen = 19;
                                roundTimerRunning = true;
                                freeKnockoutImages();
                                freeRocky1Image();
                                System.gc();
                                Thread.sleep(500L);
                                loadEnemyImages(stageNumber);
                                loadRocky1Image();
                                countNumber = 0;
                                frameTick = 0;
                                enemyY = 50;
                                // The opponent rises keeping fighterStats column 5 percent of its
                                // previous total, and the rest counts as damage. Example, Normal
                                // stage 1: 200 * 50 / 100 = 100, so enemyDamageTotal = 100 and the bar
                                // shows 100 / 4 = 25 pixels of damage.
                                enemyHealth = (short) (enemyHealth * fighterStats[currentLevel - 1][stageNumber - 1][5] / 100);
                                enemyDamageTotal = (short) (fighterStats[currentLevel - 1][stageNumber - 1][0] - enemyHealth);
                                enemyDamageBar = (short) (enemyDamageTotal / enemyHealthScale);
                                if (enemyDamageBar >= enemyHealthWidth) {
                                    enemyDamageBar = enemyHealthWidth;
                                }
                                break;
                            }
                            if (countNumber == 12) {
                                // The player wins the stage (16). champImage is loaded, and the
                                // result screen draws it on stage 3.
                                menuScreen = 16;
                                roundTimerRunning = false;
                                freeRocky1Image();
                                freeRocky3Image();
                                System.gc();
                                Thread.sleep(500L);
                                loadRocky3Image();
                                loadChampImage();
                                countNumber = 0;
                                frameTick = 0;
                            }
                        }
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                // Player wins the stage. After 3 seconds the score is added, stageNumber moves on,
                // and the next stage intro (10) is prepared.
                case 16:
                    frameTick++;
                    drawFightBackground(graphics);
                    drawHealthBars(graphics);
                    drawPowerBars(graphics);
                    drawRoundNumber(graphics, 81, 1);
                    drawClock(graphics, 72, 7);
                    drawRing(graphics, ringOffset);
                    drawEnemyKnockout(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
                    fillOverlay(graphics, 0, 32, -856529630, 37);
                    drawBigText(graphics, "RED", 40, 35);
                    drawBigText(graphics, "WIN", 48, 50);
                    drawPlayerResult(graphics, 1, playerX, playerY);
                    if (stageNumber == 3) {
                        drawChamp(graphics, playerX, playerY - 4);
                    }
                    // If the clock reads 0:00, as after a win on points at a timeout, minutes is
                    // set to roundCount before the score is computed.
                    if (minutes == 0 && seconds == 0) {
                        minutes = roundCount;
                        seconds = 0;
                    }
                    if (timeStart == 0L) {
                        timeStart = Calendar.getInstance().getTime().getTime();
                    }
                    timeNowA = Calendar.getInstance().getTime().getTime();
                    if (timeNowA - timeStart > 3000L) {
                        // Adds 60 * roundCount * roundsPerFight, 300 with the defaults, minus a
                        // time term built from roundNumber, minutes and seconds.
                        totalScore += 60 * roundCount * roundsPerFight - (60 * roundCount * (roundNumber - 1) + (minutes - 1) * 60 + seconds);
                        stageNumber++;
                        roundDone = false;
                        roundTimerRunning = false;
                        menuScreen = 10;
                        freeEnemyIdleImages();
                        freeKnockoutImages();
                        freeEnemyHitImages();
                        freeRocky1Image();
                        freeRocky2Image();
                        freeRocky3Image();
                        freeTileImage();
                        freeChampImage();
                        freeNameImage();
                        freeFontImage();
                        freeBackground();
                        freeKoBar();
                        System.gc();
                        try {
                            Thread.sleep(500L);
                        } catch (Exception e) {}
                        textRenderer = new TextEntryCanvas(midlet);
                        loadNameImage();
                        loadTileImage();
                        loadChampImage();
                        loadEnemyImages(stageNumber);
                        titleBgImage = Image.createImage("/res/rtc/title champ.png");
                        // After the third stage the game is over. A score at least equal to the
                        // level's best goes to name entry (23); otherwise the game returns to the
                        // menu.
                        if (stageNumber == 4) {
                            freeBackground();
                            freeKnockoutImages();
                            freeRocky3Image();
                            System.gc();
                            if (totalScore >= highScoreValues[currentLevel - 1]) {
                                menuScreen = 23;
                            } else {
                                iconImage = Image.createImage("/res/rtc/icon box.png");
                                difficulty = 2;
                                menuScreen = 2;
                            }
                            // stageNumber goes back to 1 before the reads below, which index the
                            // tables with stageNumber - 1 and have only three stages.
                            stageNumber = 1;
                        }
                        timeStart = 0L;
                        menuIndex = 0;
                        playerDamageBar = 0;
                        playerDamageTotal = 0;
                        enemyDamageBar = 0;
                        enemyDamageTotal = 0;
                        playerPowerBar = 0;
                        playerPowerTotal = 0;
                        enemyPowerBar = 0;
                        enemyPowerTotal = 0;
                        actionState = 7;
                        // New stage: health and power caps come from column 0 of each table, and
                        // the scales from integer division by the bar widths. Normal stage 2 gives
                        // 350 / 46 = 7 and 350 / 44 = 7.
                        playerHealth = staminaTable[currentLevel - 1][stageNumber - 1][0];
                        playerPowerMax = staminaTable[currentLevel - 1][stageNumber - 1][0];
                        enemyHealth = fighterStats[currentLevel - 1][stageNumber - 1][0];
                        enemyPowerMax = fighterStats[currentLevel - 1][stageNumber - 1][0];
                        playerHealthScale = (short) (playerHealth / playerHealthWidth);
                        enemyHealthScale = (short) (enemyHealth / enemyHealthWidth);
                        playerPowerScale = (short) (playerPowerMax / playerPowerWidth);
                        enemyPowerScale = (short) (enemyPowerMax / enemyPowerWidth);
                        enemyPowerFull = false;
                        playerPowerFull = false;
                        playMusic();
                    }
                    break;
                // Opponent wins. After 3 seconds the game returns to the main menu, with the menu
                // images loaded and the difficulty back at 2.
                case 17:
                    {
                        frameTick++;
                        drawFightBackground(graphics);
                        drawHealthBars(graphics);
                        drawPowerBars(graphics);
                        drawRoundNumber(graphics, 81, 1);
                        drawClock(graphics, 72, 7);
                        drawRing(graphics, ringOffset);
                        fillOverlay(graphics, 0, 32, -856529630, 37);
                        drawBigText(graphics, "BLUE", 40, 35);
                        drawBigText(graphics, "WIN", 48, 50);
                        drawPlayerResult(graphics, 2, playerX, playerY);
                        if (timeStart == 0L) {
                            timeStart = Calendar.getInstance().getTime().getTime();
                        }
                        timeNowA = Calendar.getInstance().getTime().getTime();
                        if (timeNowA - timeStart > 3000L) {
                            freeBackground();
                            freeRocky3Image();
                            freeFontImage();
                            freeTileImage();
                            System.gc();
                            Thread.sleep(500L);
                            textRenderer = new TextEntryCanvas(midlet);
                            roundDone = false;
                            roundTimerRunning = false;
                            menuScreen = 2;
                            timeStart = 0L;
                            menuIndex = 0;
                            playerDamageBar = 0;
                            enemyDamageBar = 0;
                            playerPowerBar = 0;
                            enemyPowerBar = 0;
                            actionState = 7;
                            loadTileImage();
                            difficulty = 2;
                            titleBgImage = Image.createImage("/res/rtc/title champ.png");
                            iconImage = Image.createImage("/res/rtc/icon box.png");
                            playMusic();
                        }
                        break;
                    }
                // Round banner for 2 seconds, then FIGHT (19). A bonus or special still pending
                // from the last round is cleared here, and again at 19.
                case 18:
                    frameTick++;
                    drawFightBackground(graphics);
                    drawHealthBars(graphics);
                    drawPowerBars(graphics);
                    drawRoundNumber(graphics, 81, 1);
                    drawClock(graphics, 72, 7);
                    drawRing(graphics, ringOffset);
                    drawEnemy(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
                    drawPlayer(graphics, 0, playerX, playerY);
                    fillOverlay(graphics, 0, 32, -856529630, 20);
                    drawBigText(graphics, "ROUND", 23, 35);
                    drawBigText(graphics, String.valueOf(roundNumber), 85, 35);
                    if (timeStart == 0L) {
                        timeStart = Calendar.getInstance().getTime().getTime();
                    }
                    timeNowA = Calendar.getInstance().getTime().getTime();
                    if (timeNowA - timeStart > 2000L) {
                        playPunchSound();
                        timeStart = 0L;
                        menuScreen = 19;
                        frameTick = 0;
                        playerPowerBar = 0;
                        enemyPowerBar = 0;
                        if (bonusKindA != 0) {
                            phase = 1;
                            bonusKindA = 0;
                            bonusActive = false;
                            enemyPowerFull = false;
                            enemyPowerTotal = 0;
                            break;
                        }
                        if (specialKind != 0) {
                            phase = 1;
                            specialKind = 0;
                            specialActive = false;
                            playerPowerFull = false;
                            playerPowerTotal = 0;
                            actionState = 7;
                        }
                    }
                    break;
                // FIGHT banner for 1 second, then the fight (11), with the opponent walking left
                // (aiAction 1), the player idle, the clock running and the evasion counters
                // cleared.
                case 19:
                    drawFightBackground(graphics);
                    drawHealthBars(graphics);
                    drawPowerBars(graphics);
                    drawRoundNumber(graphics, 81, 1);
                    drawClock(graphics, 72, 7);
                    drawRing(graphics, ringOffset);
                    frameTick++;
                    drawEnemy(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
                    drawPlayer(graphics, 0, playerX, playerY);
                    fillOverlay(graphics, 0, 32, -856529630, 20);
                    drawBigText(graphics, "FIGHT", 35, 35);
                    if (timeStart == 0L) {
                        timeStart = Calendar.getInstance().getTime().getTime();
                    }
                    timeNowA = Calendar.getInstance().getTime().getTime();
                    if (timeNowA - timeStart > 1000L) {
                        playPunchSound();
                        timeStart = 0L;
                        freeFontImage();
                        freeEnemyHitImages();
                        System.gc();
                        Thread.sleep(500L);
                        loadEnemyHitImages(stageNumber);
                        menuScreen = 11;
                        aiAction = 1;
                        actionState = 7;
                        roundTimerRunning = true;
                        frameTick = 0;
                        bonusCountA = 0;
                        bonusCountB = 0;
                        enemyY = 50;
                        if (bonusKindA != 0) {
                            phase = 1;
                            bonusKindA = 0;
                            bonusActive = false;
                            enemyPowerFull = false;
                            enemyPowerTotal = 0;
                            break;
                        }
                        if (specialKind != 0) {
                            phase = 1;
                            specialKind = 0;
                            specialActive = false;
                            playerPowerFull = false;
                            playerPowerTotal = 0;
                            actionState = 7;
                        }
                    }
                    break;
                // Timeout. After 1 second both power bars are cleared. Before the last round, the
                // next round's banner follows. After the last round, the fighter with less damage
                // wins, and a tie goes to the player.
                case 20:
                    frameTick++;
                    drawFightBackground(graphics);
                    drawHealthBars(graphics);
                    drawPowerBars(graphics);
                    drawRoundNumber(graphics, 81, 1);
                    drawClock(graphics, 72, 7);
                    drawRing(graphics, ringOffset);
                    drawEnemy(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
                    drawPlayer(graphics, 0, playerX, playerY);
                    fillOverlay(graphics, 0, 32, -856529630, 20);
                    drawBigText(graphics, "TIMEOUT", 25, 35);
                    if (timeStart == 0L) {
                        timeStart = Calendar.getInstance().getTime().getTime();
                    }
                    timeNowA = Calendar.getInstance().getTime().getTime();
                    if (timeNowA - timeStart > 1000L) {
                        playerPowerBar = 0;
                        playerPowerTotal = 0;
                        enemyPowerBar = 0;
                        enemyPowerTotal = 0;
                        playerPowerFull = false;
                        enemyPowerFull = false;
                        timeStart = 0L;
                        menuScreen = 18;
                        frameTick = 0;
                        if (roundNumber == roundsPerFight) {
                            if (playerDamageBar <= enemyDamageBar) {
                                menuScreen = 16;
                                freeRocky1Image();
                                freeRocky3Image();
                                freeKnockoutImages();
                                freeEnemyIdleImages();
                                freeEnemyHitImages();
                                freeFontImage();
                                System.gc();
                                Thread.sleep(500L);
                                loadKnockoutImages(stageNumber);
                                loadRocky3Image();
                                loadChampImage();
                                loadFontImage();
                                countNumber = 0;
                                frameTick = 0;
                            } else {
                                menuScreen = 17;
                                freeRocky1Image();
                                freeRocky3Image();
                                freeKnockoutImages();
                                freeEnemyIdleImages();
                                freeEnemyHitImages();
                                System.gc();
                                Thread.sleep(500L);
                                loadRocky3Image();
                                countNumber = 1;
                                frameTick = 0;
                            }
                            // roundNumber is back at 1 for the next stage.
                            roundNumber = 1;
                            break;
                        }
                        roundNumber++;
                    }
                    break;
                case 21:
                    drawControlsPage2(graphics);
                    break;
                case 22:
                    drawCombosPage(graphics);
                    break;
                // Name entry shows the score and the entry field; keyPressed passes the keys to
                // textRenderer.
                case 23:
                    drawScoreEntry(graphics);
                    textRenderer.drawInputScreen(graphics);
                    break;
                // Special scene for 1.5 seconds, then back to the fight (11) with the move
                // started: 24 turns on the player's special, 25 the opponent's bonus move.
                case 24:
                case 25:
                    drawSpecialScene(graphics, 0);
                    if (timeStart == 0L) {
                        timeStart = Calendar.getInstance().getTime().getTime();
                    }
                    timeNowA = Calendar.getInstance().getTime().getTime();
                    if (timeNowA - timeStart > 1500L) {
                        timeStart = 0L;
                        roundTimerRunning = true;
                        if (menuScreen == 24) {
                            specialActive = true;
                            phase = 1;
                        } else {
                            // drawSpecialScene has advanced frameTick by 3 a frame, and its
                            // remainder picks the move: 57 gives 1, the jump.
                            bonusKindA = (short) (frameTick % 3 + 1);
                            bonusActive = true;
                            phase = 1;
                            actionState = 7;
                        }
                        menuScreen = 11;
                        freeRocky1Image();
                        freeEnemyIdleImages();
                        freeEnemyHitImages();
                        freeBackground();
                        freeSpeedLines();
                        freeTileImage();
                        System.gc();
                        Thread.sleep(200L);
                        loadRocky1Image();
                        loadEnemyImages(stageNumber);
                        loadEnemyHitImages(stageNumber);
                        loadBackground();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds power the same way addDamage adds damage: totals are capped at column 0 of their table
     * and bars at 44 pixels. The player's cap equals playerPowerMax, so once the total is capped,
     * checkKnockout sets playerPowerFull.
     */
    private void addPower(short playerPower, short enemyPower) {
        if (playerPower != 0) {
            playerPowerTotal += playerPower;
            playerPowerBar = (short) (playerPowerTotal / playerPowerScale);
            if (playerPowerTotal >= staminaTable[currentLevel - 1][stageNumber - 1][0]) {
                playerPowerTotal = staminaTable[currentLevel - 1][stageNumber - 1][0];
            }
            if (playerPowerBar >= playerPowerWidth) {
                playerPowerBar = playerPowerWidth;
            }
        }
        if (enemyPower != 0) {
            enemyPowerTotal += enemyPower;
            enemyPowerBar = (short) (enemyPowerTotal / enemyPowerScale);
            if (enemyPowerTotal >= fighterStats[currentLevel - 1][stageNumber - 1][0]) {
                // enemyPowerMax holds this same table value from the start of the stage.
                enemyPowerTotal = enemyPowerMax;
            }
            if (enemyPowerBar >= enemyPowerWidth) {
                enemyPowerBar = enemyPowerWidth;
            }
        }
    }

    /**
     * Range test for the player's punches. Punch 4 (key 3) needs the opponent -1..13 pixels right
     * of the player's x. Punch 3 (key 1) needs the player 5..19 pixels right of the opponent's x.
     * From playerX 42 and enemyX 50, key 3 connects (8) and key 1 does not (-8). Any other punch
     * value returns false.
     */
    private boolean playerPunchConnects(int punch) {
        boolean hit = false;
        if (punch == 4) {
            int distance = enemyX - playerX;
            if (playerY - enemyY == 14 && (distance >= -1 && distance <= 13)) {
                hit = true;
            }
        } else if (punch == 3) {
            int distance = playerX - enemyX;
            if (playerY - enemyY == 14 && (distance >= 5 && distance <= 19)) {
                hit = true;
            }
        }
        return hit;
    }

    /**
     * The opponent's ranges: its punch 3 needs enemyX - playerX in -1..13, and punch 4 needs
     * playerX - enemyX in 0..14. updateEnemy throws a punch only when one of these holds.
     */
    private boolean enemyPunchConnects(int punch) {
        boolean hit = false;
        if (punch == 3) {
            int distance = enemyX - playerX;
            if (playerY - enemyY == 14 && (distance >= -1 && distance <= 13)) {
                hit = true;
            }
        } else if (punch == 4) {
            int distance = playerX - enemyX;
            if (playerY - enemyY == 14 && (distance >= 0 && distance <= 14)) {
                hit = true;
            }
        }
        return hit;
    }

    /**
     * Loads the five ring images together. iconImage is taken over by sc02.png, so the menu cursor
     * must be loaded again on the way back to the menu.
     */
    private void loadBackground() {
        try {
            bgImageA = null;
            bgImageC = null;
            iconImage = null;
            bgImageB = null;
            barImage = null;
            System.gc();
            if (barImage == null) {
                bgImageA = Image.createImage("/res/rtc/sc03.png");
                bgImageC = Image.createImage("/res/rtc/sc01.png");
                iconImage = Image.createImage("/res/rtc/sc02.png");
                bgImageB = Image.createImage("/res/rtc/sc04.png");
                barImage = Image.createImage("/res/rtc/bar-box.png");
                while (barImage == null) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each load method loads only into a null field, so calling it again keeps the image already
     * loaded. A failure prints the exception and leaves the field null.
     */
    private void loadKoBar() {
        try {
            if (koImage == null) {
                koImage = Image.createImage("/res/rtc/bar ko.png");
                while (koImage == null) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the base sheet, plus the overlay for stage 1 or stage 2; stage 3 has no overlay.
     */
    private void loadKnockoutImages(int stage) {
        try {
            if (knockoutImageA == null) {
                knockoutImageA = Image.createImage("/res/rtc/knockout3.png");
                while (knockoutImageA == null) {}
            }
            if (stage == 1) {
                if (knockoutImageB == null) {
                    knockoutImageB = Image.createImage("/res/rtc/knockout1.png");
                    while (knockoutImageB == null) {}
                }
            } else if (stage == 2 && knockoutImageC == null) {
                knockoutImageC = Image.createImage("/res/rtc/knockout2.png");
                while (knockoutImageC == null) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadEnemyImages(int stage) {
        try {
            if (enemyImageA == null) {
                enemyImageA = Image.createImage("/res/rtc/enemy31.png");
                while (enemyImageA == null) {}
            }
            if (stage == 1) {
                if (enemyImageB == null) {
                    enemyImageB = Image.createImage("/res/rtc/enemy11.png");
                    while (enemyImageB == null) {}
                }
            } else if (stage == 2 && enemyImageC == null) {
                enemyImageC = Image.createImage("/res/rtc/enemy21.png");
                while (enemyImageC == null) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadEnemyHitImages(int stage) {
        try {
            if (enemyImageD == null) {
                enemyImageD = Image.createImage("/res/rtc/enemy32.png");
                while (enemyImageD == null) {}
            }
            if (stage == 1) {
                if (enemyImageE == null) {
                    enemyImageE = Image.createImage("/res/rtc/enemy12.png");
                    while (enemyImageE == null) {}
                }
            } else if (stage == 2 && enemyImageF == null) {
                enemyImageF = Image.createImage("/res/rtc/enemy22.png");
                while (enemyImageF == null) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadChampImage() {
        try {
            if (champImage == null) {
                champImage = Image.createImage("/res/rtc/champ.png");
                while (champImage == null) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadNameImage() {
        try {
            if (nameImage == null) {
                nameImage = Image.createImage("/res/rtc/name.png");
                while (nameImage == null) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRocky2Image() {
        try {
            if (rocky2Image == null) {
                rocky2Image = Image.createImage("/res/rtc/rocky2.png");
                while (rocky2Image == null) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRocky1Image() {
        try {
            if (rocky1Image == null) {
                rocky1Image = Image.createImage("/res/rtc/rocky1.png");
                while (rocky1Image == null) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadRocky3Image() {
        try {
            if (rocky3Image == null) {
                rocky3Image = Image.createImage("/res/rtc/rocky3.png");
                while (rocky3Image == null) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The menu background tile. During special scenes tileImage holds rocky.png, and freeTileImage
     * runs before the tile is loaded again.
     */
    private void loadTileImage() {
        try {
            if (tileImage == null) {
                tileImage = Image.createImage("/res/rtc/bg-tile01.png");
                while (tileImage == null) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The sheet that drawBigText cuts its words and digits from.
     */
    private void loadFontImage() {
        try {
            if (fontImage == null) {
                fontImage = Image.createImage("/res/rtc/font boxing1.png");
                while (fontImage == null) {}
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bonus move 1, one step per frame. Phase 1 puts the opponent above the player at y 15, phases
     * 2 and 6..8 drop it 5 pixels each, and phases 9 and 10 put it on the floor at 50. Odd phases
     * punch with 3 and even phases with 4, and updateHits applies each punch unless the player is
     * blocking or punching.
     */
    private void enemyJumpStep() {
        switch (phase) {
            case 1:
                enemyX = playerX;
                enemyY = 15;
                break;
            case 2:
                enemyY += 5;
                break;
            case 6:
            case 7:
            case 8:
                enemyY += 5;
                break;
            case 9:
                enemyY = 50;
                break;
            case 10:
                enemyY = 50;
                break;
            default:
                break;
        }
        if (phase % 2 == 0) {
            aiAction = 4;
        } else {
            aiAction = 3;
        }
    }

    /**
     * Combo 1, one step per frame. The player punches 4 and 3 in turn while the opponent shows the
     * matching reaction, and in phases 2..8 the opponent moves up 5 pixels a step, 35 in all.
     * drawFighters applies a hit on each reaction frame, and phase 10 ends with the opponent
     * rising (aiAction 9).
     */
    private void playerComboStep() {
        switch (phase) {
            case 1:
                actionState = 4;
                aiAction = 6;
                enemyY = 50;
                break;
            case 2:
                actionState = 3;
                aiAction = 5;
                enemyY -= 5;
                break;
            case 3:
                actionState = 4;
                aiAction = 6;
                enemyY -= 5;
                break;
            case 4:
                actionState = 3;
                aiAction = 5;
                enemyY -= 5;
                break;
            case 5:
                actionState = 4;
                aiAction = 6;
                enemyY -= 5;
                break;
            case 6:
                actionState = 3;
                aiAction = 5;
                enemyY -= 5;
                break;
            case 7:
                actionState = 4;
                aiAction = 6;
                enemyY -= 5;
                break;
            case 8:
                actionState = 3;
                aiAction = 5;
                enemyY -= 5;
                break;
            case 9:
                actionState = 4;
                aiAction = 6;
                break;
            case 10:
                actionState = 3;
                aiAction = 9;
                break;
            default:
                break;
        }
    }

    /**
     * Bonus move 2: the opponent jumps to the player's x, then to x 0, then moves 10 pixels right
     * each phase from phase 3, reaching 80 at phase 10, and punches on every step.
     */
    private void enemyRushStep() {
        switch (phase) {
            case 1:
                enemyX = playerX;
                enemyY = 50;
                break;
            case 2:
                enemyX = 0;
                break;
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                enemyX += 10;
                break;
            default:
                break;
        }
        if (phase % 2 == 0) {
            aiAction = 4;
        } else {
            aiAction = 3;
        }
    }

    /**
     * Combo 2: like combo 1, but playerX is set directly each step, switching sides and closing in
     * from 100 and 0 to 60 and 40. drawFighters clamps x to 0..86 only while the player is moving,
     * so these positions are used as given.
     */
    private void playerZigzagStep() {
        switch (phase) {
            case 1:
                actionState = 4;
                aiAction = 6;
                playerX = 100;
                enemyY = 50;
                break;
            case 2:
                actionState = 3;
                aiAction = 5;
                playerX = 0;
                enemyY -= 5;
                break;
            case 3:
                actionState = 4;
                aiAction = 6;
                playerX = 90;
                enemyY -= 5;
                break;
            case 4:
                actionState = 3;
                aiAction = 5;
                playerX = 10;
                enemyY -= 5;
                break;
            case 5:
                actionState = 4;
                aiAction = 6;
                playerX = 80;
                enemyY -= 5;
                break;
            case 6:
                actionState = 3;
                aiAction = 5;
                playerX = 20;
                enemyY -= 5;
                break;
            case 7:
                actionState = 4;
                aiAction = 6;
                playerX = 70;
                enemyY -= 5;
                break;
            case 8:
                actionState = 3;
                aiAction = 5;
                playerX = 30;
                enemyY -= 5;
                break;
            case 9:
                actionState = 4;
                aiAction = 6;
                playerX = 60;
                break;
            case 10:
                actionState = 3;
                aiAction = 9;
                playerX = 40;
                break;
            default:
                break;
        }
    }

    /**
     * Bonus move 3: the opponent appears on the floor at the player's x and punches, without
     * moving, for the remaining phases.
     */
    private void enemyStrikeStep() {
        switch (phase) {
            case 1:
                enemyX = playerX;
                enemyY = 50;
                break;
            default:
                break;
        }
        if (phase % 2 == 0) {
            aiAction = 4;
        } else {
            aiAction = 3;
        }
    }

    /**
     * Steps for the special combos, specialKind 3 and 4. The sequence is the same as in
     * playerComboStep.
     */
    private void playerSuperStep() {
        switch (phase) {
            case 1:
                actionState = 4;
                aiAction = 6;
                enemyY = 50;
                break;
            case 2:
                actionState = 3;
                aiAction = 5;
                enemyY -= 5;
                break;
            case 3:
                actionState = 4;
                aiAction = 6;
                enemyY -= 5;
                break;
            case 4:
                actionState = 3;
                aiAction = 5;
                enemyY -= 5;
                break;
            case 5:
                actionState = 4;
                aiAction = 6;
                enemyY -= 5;
                break;
            case 6:
                actionState = 3;
                aiAction = 5;
                enemyY -= 5;
                break;
            case 7:
                actionState = 4;
                aiAction = 6;
                enemyY -= 5;
                break;
            case 8:
                actionState = 3;
                aiAction = 5;
                enemyY -= 5;
                break;
            case 9:
                actionState = 4;
                aiAction = 6;
                break;
            case 10:
                actionState = 3;
                aiAction = 9;
                break;
            default:
                break;
        }
    }

    /**
     * Flashes the display lights for 100 ms and sets light 0 to level 100.
     */
    private final void lightUp() {
        DeviceControl.flashLights(100L);
        DeviceControl.setLights(0, 100);
    }

    // Resolves punches that landed this frame
    private void updateHits() {
        // A single roll of 0..2 per frame decides both the evasions and the damage below.
        byte roll = (byte) nextRandom();
        // A key 1 punch counts only against a walking opponent (aiAction 1 or 2) in range. For the
        // first fighterStats column 10 such punches the opponent evades: roll 0 sends it up (9), 1
        // walks left and 2 walks right. After that, roll 2 lands the punch, and 0 or 1 gives
        // aiAction 0 with no damage. Example, Normal stage 1 (column 10 is 2): the first two
        // connecting punches are evaded, and from the third one in three lands.
        if (actionState == 3 && (aiAction == 1 || aiAction == 2) && playerPunchConnects(actionState)) {
            if (++bonusCountA <= fighterStats[currentLevel - 1][stageNumber - 1][10]) {
                switch (roll) {
                    case 0:
                        aiAction = 9;
                        break;
                    case 1:
                        aiAction = 1;
                        break;
                    case 2:
                        aiAction = 2;
                        break;
                    default:
                        aiAction = 9;
                        break;
                }
            } else if (roll != 0 && roll != 1) {
                aiAction = 5;
                // A plain punch deals fighterStats column 2 damage and gives the opponent column 2
                // * column 6 power: 3 and 6 on Normal stage 1. While specialKind is set, the
                // damage is multiplied by staminaTable column 5 for specialKind 3 and 4, or column
                // 4 otherwise.
                if (specialKind != 0) {
                    if (specialKind >= 3) {
                        applyHit(false, (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * staminaTable[currentLevel - 1][stageNumber - 1][5]),
                                (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * staminaTable[currentLevel - 1][stageNumber - 1][5] * fighterStats[currentLevel - 1][stageNumber - 1][6]));
                    } else {
                        applyHit(false, (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * staminaTable[currentLevel - 1][stageNumber - 1][4]),
                                (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * staminaTable[currentLevel - 1][stageNumber - 1][4] * fighterStats[currentLevel - 1][stageNumber - 1][6]));
                    }
                } else {
                    applyHit(false, fighterStats[currentLevel - 1][stageNumber - 1][2], (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * fighterStats[currentLevel - 1][stageNumber - 1][6]));
                }
                checkKnockout(false);
            } else {
                aiAction = 0;
            }
        }
        // The key 3 punch follows the same rules, with reaction 6 instead of 5.
        if (actionState == 4 && (aiAction == 1 || aiAction == 2) && playerPunchConnects(actionState)) {
            if (++bonusCountA <= fighterStats[currentLevel - 1][stageNumber - 1][10]) {
                switch (roll) {
                    case 0:
                        aiAction = 9;
                        break;
                    case 1:
                        aiAction = 1;
                        break;
                    case 2:
                        aiAction = 2;
                        break;
                    default:
                        aiAction = 9;
                        break;
                }
            } else if (roll != 0 && roll != 1) {
                aiAction = 6;
                if (specialKind != 0) {
                    if (specialKind >= 3) {
                        applyHit(false, (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * staminaTable[currentLevel - 1][stageNumber - 1][5]),
                                (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * staminaTable[currentLevel - 1][stageNumber - 1][5] * fighterStats[currentLevel - 1][stageNumber - 1][6]));
                    } else {
                        applyHit(false, (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * staminaTable[currentLevel - 1][stageNumber - 1][4]),
                                (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * staminaTable[currentLevel - 1][stageNumber - 1][4] * fighterStats[currentLevel - 1][stageNumber - 1][6]));
                    }
                } else {
                    applyHit(false, fighterStats[currentLevel - 1][stageNumber - 1][2], (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * fighterStats[currentLevel - 1][stageNumber - 1][6]));
                }
                checkKnockout(false);
            } else {
                aiAction = 0;
            }
        }
        // The opponent's punch hurts only a player who is moving or idle; blocking (0) or punching
        // avoids it. No range check is made here, because aiAction 3 and 4 are set only after
        // enemyPunchConnects or by a bonus move.
        if (aiAction == 3 && (actionState == 1 || actionState == 2 | actionState == 7)) {
            actionState = 5;
            playPunchSound();
            vibrate();
            // Damage is fighterStats column 3, times column 8 while the opponent's power is full.
            // The player gains that damage times staminaTable column 2 in power. Normal stage 1: 4
            // damage and 12 power, or 8 and 24.
            if (enemyPowerFull) {
                applyHit(true, (short) (fighterStats[currentLevel - 1][stageNumber - 1][3] * fighterStats[currentLevel - 1][stageNumber - 1][8]),
                        (short) (fighterStats[currentLevel - 1][stageNumber - 1][3] * fighterStats[currentLevel - 1][stageNumber - 1][8] * staminaTable[currentLevel - 1][stageNumber - 1][2]));
                checkKnockout(true);
            } else {
                applyHit(true, fighterStats[currentLevel - 1][stageNumber - 1][3], (short) (fighterStats[currentLevel - 1][stageNumber - 1][3] * staminaTable[currentLevel - 1][stageNumber - 1][2]));
                checkKnockout(true);
            }
        } else if (aiAction == 4 && (actionState == 1 || actionState == 2 | actionState == 7)) {
            actionState = 6;
            playPunchSound();
            vibrate();
            if (enemyPowerFull) {
                applyHit(true, (short) (fighterStats[currentLevel - 1][stageNumber - 1][3] * fighterStats[currentLevel - 1][stageNumber - 1][8]),
                        (short) (fighterStats[currentLevel - 1][stageNumber - 1][3] * fighterStats[currentLevel - 1][stageNumber - 1][8] * staminaTable[currentLevel - 1][stageNumber - 1][2]));
                checkKnockout(true);
            } else {
                applyHit(true, fighterStats[currentLevel - 1][stageNumber - 1][3], (short) (fighterStats[currentLevel - 1][stageNumber - 1][3] * staminaTable[currentLevel - 1][stageNumber - 1][2]));
                checkKnockout(true);
            }
        }
    }

    private void freeSpeedLines() {
        if (speedLineImage != null) {
            speedLineImage = null;
        }
        while (speedLineImage != null) {}
    }

    /**
     * Runs once per fight frame, before updateHits. It turns the opponent at the ring edges, ends
     * jumps and timed poses, may start a punch, ends a finished bonus move or special, and runs
     * the next scripted step.
     */
    public final void updateEnemy(boolean active) {
        if (menuScreen == 14) {
            return;
        }
        // Walking turns at the edges: walking left stops at x 0 and turns right, walking right
        // stops at 82 and turns left.
        if (aiAction == 1 && enemyX <= 0) {
            enemyX = 0;
            aiAction = 2;
        } else if (aiAction == 2 && enemyX >= 82) {
            enemyX = 82;
            aiAction = 1;
        } else if (aiAction == 9 && enemyY <= 15) {
            enemyY = 15;
            if (playerX < enemyX) {
                aiAction = 10;
            } else if (playerX >= enemyX) {
                aiAction = 11;
            }
            if (enemyPowerFull && !playerPowerFull) {
                menuScreen = 25;
                aiAction = 7;
                timeStart = 0L;
                roundTimerRunning = false;
            }
        } else if ((aiAction == 8 || aiAction == 10 || aiAction == 11) && enemyY >= 50) {
            enemyY = 50;
            if (playerX < enemyX) {
                aiAction = 1;
            } else if (playerX >= enemyX) {
                aiAction = 2;
            }
        }
        // A hit reaction lasts 2 frames, then the opponent walks away from the punch: after 5 it
        // goes right, after 6 left. Every fighterStats column 11 reactions, both evasion counters
        // reset.
        if (aiAction == 5) {
            counterTicks++;
            if (counterTicks == 2) {
                if (++bonusCountB == fighterStats[currentLevel - 1][stageNumber - 1][11]) {
                    bonusCountA = 0;
                    bonusCountB = 0;
                }
                aiAction = 2;
                counterTicks = 0;
            }
        } else if (aiAction == 6) {
            counterTicks++;
            if (counterTicks == 2) {
                if (++bonusCountB == fighterStats[currentLevel - 1][stageNumber - 1][11]) {
                    bonusCountA = 0;
                    bonusCountB = 0;
                }
                aiAction = 1;
                counterTicks = 0;
            }
        } else if (enemyPunchConnects(3)) {
            if (nextRandom() == 2) {
                aiAction = 3;
            }
        } else if (enemyPunchConnects(4) && nextRandom() == 2) {
            aiAction = 4;
        }
        // A punch pose lasts 2 frames, counting the frame that started it, then the opponent walks
        // on: after 3 it goes left, after 4 right.
        if (aiAction == 3) {
            if (menuScreen != 12) {
                blockTicks++;
                if (blockTicks == 2) {
                    aiAction = 1;
                    blockTicks = 0;
                }
            }
        } else if (aiAction == 4) {
            if (menuScreen != 12) {
                blockTicks++;
                if (blockTicks == 2) {
                    aiAction = 2;
                    blockTicks = 0;
                }
            }
        } else if (aiAction == 0) {
            int parity = frameTick % 2;
            if (parity == 0) {
                aiAction = 1;
            } else if (parity == 1) {
                aiAction = 2;
            }
        }
        // Phase 11 means all ten steps have run: the move ends, and the side that used it loses
        // its full power.
        if (phase == 11 && bonusKindA != 0) {
            phase = 1;
            bonusKindA = 0;
            bonusActive = false;
            enemyPowerFull = false;
            enemyPowerTotal = 0;
        } else if (phase == 11 && specialKind != 0) {
            phase = 1;
            specialKind = 0;
            specialActive = false;
            playerPowerFull = false;
            playerPowerTotal = 0;
            actionState = 7;
        }
        // The player's special takes precedence over the opponent's bonus. Each step method sets
        // positions and actions for this phase, then phase moves on.
        if (specialActive) {
            switch (specialKind) {
                case 1:
                    playerComboStep();
                    phase++;
                    break;
                case 2:
                    playerZigzagStep();
                    phase++;
                    break;
                case 3:
                case 4:
                    playerSuperStep();
                    phase++;
                    break;
                default:
                    break;
            }
        } else if (bonusActive) {
            switch (bonusKindA) {
                case 1:
                    enemyJumpStep();
                    phase++;
                    break;
                case 2:
                    enemyRushStep();
                    phase++;
                    break;
                case 3:
                    enemyStrikeStep();
                    phase++;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Applies one hit. With playerHit true the player takes the damage and gains the power; with
     * false the opponent does. Both additions run while holding the canvas's lock.
     */
    public final synchronized void applyHit(boolean playerHit, short damage, short power) {
        if (playerHit) {
            addDamage(damage, (short) 0);
            addPower(power, (short) 0);
        } else {
            addDamage((short) 0, damage);
            addPower((short) 0, power);
        }
    }

    /**
     * Special scene: red for the player's special (24) and blue for the opponent's bonus (25). A
     * white band as high as the shown sprite crosses the middle, and two rows of five speed-line
     * strips slide left by frameTick, the lower row drawn with transform 16384.
     */
    private void drawSpecialScene(Graphics graphics, int offset) {
        try {
            int x = 0;
            int y = 0;
            int width = speedLineImage.getWidth();
            int height = speedLineImage.getHeight();
            int bandHeight;
            if (menuScreen == 24) {
                bandHeight = rocky1Image.getHeight();
            } else {
                bandHeight = enemyImageA.getHeight();
            }
            if (menuScreen == 24) {
                graphics.setColor(250, 0, 0);
            } else {
                graphics.setColor(0, 0, 250);
            }
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, (screenHeight - bandHeight) / 2, screenWidth, bandHeight);
            DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
            for (int i = 0; i < 5; i++) {
                graphics.drawImage(speedLineImage, x - frameTick, y + 5 + offset, 0x10 | 4);
                directGraphics.drawImage(speedLineImage, x - frameTick - 2, y + height + 15 + offset, 0x10 | 4, 16384);
                x += width;
            }
            // The special combos blink tileImage, combos 1 and 2 show the player's punch frames 3
            // and 2, and the bonus shows the opponent's frame 3. frameTick then grows by 3, so the
            // strips move 3 pixels a frame.
            if (menuScreen == 24) {
                if (specialKind >= 3) {
                    if (frameTick % 2 == 0) {
                        graphics.drawImage(tileImage, (screenWidth - tileImage.getWidth()) / 2, 27, 4 | 0x10);
                    }
                } else if (specialKind == 1) {
                    drawPlayer(graphics, 3, playerX, playerY);
                } else {
                    drawPlayer(graphics, 2, playerX, playerY);
                }
            } else {
                drawEnemy(graphics, 3, enemyX, enemyY, stageNumber);
            }
            frameTick += 3;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the game's score over the menu background and copies it to lastScore, which
     * saveHighScore stores with the entered name.
     */
    protected final void drawScoreEntry(Graphics graphics) {
        drawMenuBackground(graphics);
        textRenderer.drawCentered(graphics, 1, 50, new StringBuffer().append(totalScore).append("").toString());
        lastScore = totalScore;
    }

    /**
     * paintDone stays false while the frame is drawn, so run waits. The splash loading branch runs
     * until titleBgImage exists.
     */
    public final void paintFrame(Graphics graphics) {
        paintDone = false;
        // The splash screen loads one image per frame until the title is ready
        if (titleBgImage == null && menuScreen == 0) {
            try {
                // Steps 0..4 load one image each, and step 4 sets titleBgImage, which ends this
                // branch on the next paint. A failed load is printed and retried on the next
                // paint, since loadStep only advances after a success.
                if (loadStep == 0) {
                    titleImage = Image.createImage("/res/rtc/aim.png");
                }
                if (loadStep == 1) {
                    iconImage = Image.createImage("/res/rtc/icon box.png");
                }
                if (loadStep == 2) {
                    bgImageC = Image.createImage("/res/rtc/titlebar.png");
                }
                if (loadStep == 3) {
                    rocky1Image = Image.createImage("/res/rtc/rocky.png");
                }
                if (loadStep == 4) {
                    titleBgImage = Image.createImage("/res/rtc/title champ.png");
                }
                loadStep++;
            } catch (IOException e) {
                System.out.println("Error loading images");
            }
        } else {
            drawScreen(graphics);
        }
        paintDone = true;
    }

    /**
     * Reads the best score and name of each level from its store, creating an empty store if none
     * exists. The record at saveRecordIdA holds a boolean and the score, and the record at
     * saveRecordIdB a boolean and the name. An empty store gives *** and 270. An exception stops
     * the loop and leaves the later entries as they were.
     */
    public final void loadHighScores() {
        try {
            try {
                for (int i = 0; i < 3; i++) {
                    if (i == 0) {
                        recordStore = RecordStore.openRecordStore(saveKeyA, true);
                    } else if (i == 1) {
                        recordStore = RecordStore.openRecordStore(saveKeyB, true);
                    } else if (i == 2) {
                        recordStore = RecordStore.openRecordStore(saveKeyC, true);
                    }
                    if (recordStore.getNumRecords() > 0) {
                        saveBytesB = recordStore.getRecord(saveRecordIdA);
                        DataInputStream scoreStream = new DataInputStream(new ByteArrayInputStream(saveBytesB));
                        scoreStream.readBoolean();
                        savedScore = scoreStream.readInt();
                        saveBytesA = recordStore.getRecord(saveRecordIdB);
                        DataInputStream nameStream = new DataInputStream(new ByteArrayInputStream(saveBytesA));
                        nameStream.readBoolean();
                        pendingPlayerName = nameStream.readUTF();
                        recordStore.closeRecordStore();
                    } else {
                        pendingPlayerName = "***";
                        savedScore = 270;
                        recordStore.closeRecordStore();
                    }
                    highScoreNames[i] = pendingPlayerName;
                    highScoreValues[i] = savedScore;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the sound option from Settings and the vibra option from BoxSettings. Each record is a
     * boolean followed by an int, where 0 means off. An empty store means on.
     */
    public final void loadSettings() {
        try {
            try {
                recordStore = RecordStore.openRecordStore(settingsStoreName, true);
                if (recordStore.getNumRecords() > 0) {
                    saveBytesB = recordStore.getRecord(saveRecordIdA);
                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(saveBytesB));
                    stream.readBoolean();
                    if (stream.readInt() == 0) {
                        soundOption = false;
                    } else {
                        soundOption = true;
                    }
                } else {
                    soundOption = true;
                }
                recordStore.closeRecordStore();
                recordStore = RecordStore.openRecordStore(boxSettingsStoreName, true);
                if (recordStore.getNumRecords() > 0) {
                    saveBytesB = recordStore.getRecord(saveRecordIdA);
                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(saveBytesB));
                    stream.readBoolean();
                    if (stream.readInt() == 0) {
                        vibraOption = false;
                    } else {
                        vibraOption = true;
                    }
                } else {
                    vibraOption = true;
                }
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
                System.out.println(new StringBuffer().append("ERROR").append(e).toString());
            }
        } catch (IOException e) {
            System.out.println(new StringBuffer().append("ERROR1").append(e).toString());
        }
    }

    /**
     * Wraps getOption so that any failure reads as off.
     */
    private final boolean isSoundEnabled() {
        try {
            return getOption(2);
        } catch (Exception e) {
            return false;
        }
    }

    private final boolean isVibraEnabled() {
        try {
            return getOption(1);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Option 2 is sound and 1 is vibra; any other number returns false.
     */
    public final boolean getOption(int option) {
        boolean enabled = false;
        if (option == 2) {
            enabled = soundOption;
        } else if (option == 1) {
            enabled = vibraOption;
        }
        return enabled;
    }

    protected final void hideNotify() {}

    /**
     * Key presses by screen. During a fight, the soft key -6 pauses or resumes and -7 asks to
     * leave, both only once menuArmed is set. Other screens move a cursor, drive the player, raise
     * the get-up bar or feed the name entry.
     */
    protected final void keyPressed(int keyCode) {
        if (keyCode == -6 && menuArmed && menuScreen == 11) {
            pausedFlag = !pausedFlag;
        } else if (keyCode == -7 && menuArmed && menuScreen == 11) {
            exitRequested = true;
            pausedFlag = false;
            menuArmed = false;
        } else if (menuScreen == 2) {
            // Up is keyUpCode, key 2 (50) or -1, and moves the cursor up. Down is keyDownCode,
            // key 8 (56) or -2. The six entries wrap around.
            if (keyCode != keyUpCode && keyCode != 50 && keyCode != -1) {
                if (keyCode == keyDownCode || keyCode == 56 || keyCode == -2) {
                    menuIndex++;
                    if (menuIndex > 5) {
                        menuIndex = 0;
                    }
                }
            } else {
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 5;
                }
            }
        } else if (menuScreen == 6) {
            // Options: five entries, wrapping at both ends.
            if (keyCode != keyUpCode && keyCode != 50 && keyCode != -1) {
                if (keyCode == keyDownCode || keyCode == 56 || keyCode == -2) {
                    menuIndex++;
                    if (menuIndex > 4) {
                        menuIndex = 0;
                    }
                }
            } else {
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 4;
                }
            }
        } else if (menuScreen == 3) {
            if (keyCode != keyUpCode && keyCode != 50 && keyCode != -1 && !getKeyName(keyCode).equals("2")) {
                if (keyCode == keyDownCode || keyCode == 56 || keyCode == -2) {
                    menuIndex++;
                    if (menuIndex > 2) {
                        menuIndex = 0;
                    }
                }
            } else {
                menuIndex--;
                if (menuIndex < 0) {
                    menuIndex = 2;
                }
            }
        } else if (menuScreen == 11 && roundTimerRunning) {
            // While the player's power is full (playerPowerFull), each key is first tried as the
            // next step of a combo. comboIndex is one position shared by all four rows, and the
            // first row whose entry at that position equals the key advances it. A matched step is
            // used up and does not move or punch. A matched punch (49 or 51) completes the combo
            // and sets specialKind to row + 1. A key that matches no row resets comboIndex and is
            // then handled as a normal action.
            if (playerPowerFull) {
                // Match the key against the next step of each combo
                int length = comboKeys.length;
                int combo = 0;
                try {
                    for (combo = 0; combo < length; combo++) {
                        if (comboLengths[combo] - 1 >= comboIndex && keyCode == comboKeys[combo][comboIndex]) {
                            comboIndex++;
                            if (keyCode != 49 && keyCode != 51) {
                                break;
                            }
                            specialKind = (short) (combo + 1);
                            specialReady = true;
                            comboIndex = 0;
                            playerPowerFull = false;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // combo reaches length only when no row matched; a matched step leaves the loop
                // early.
                if (combo == length) {
                    comboIndex = 0;
                    // Unmatched keys act as usual: key 2 blocks, keys 1 and 3 punch, and left or
                    // right (arrow code, key 4 or 6, or the device's code) move.
                    if (getKeyName(keyCode).equals("2")) {
                        actionState = 0;
                    } else if (getKeyName(keyCode).equals("1")) {
                        actionState = 3;
                    } else if (getKeyName(keyCode).equals("3")) {
                        actionState = 4;
                    } else if (keyCode != -3 && !getKeyName(keyCode).equals("4") && keyCode != keyLeftCode) {
                        if (keyCode == -4 || getKeyName(keyCode).equals("6") || keyCode == keyRightCode) {
                            actionState = 2;
                        }
                    } else {
                        actionState = 1;
                    }
                }
            } else if (getKeyName(keyCode).equals("2")) {
                actionState = 0;
            } else if (getKeyName(keyCode).equals("1")) {
                actionState = 3;
            } else if (getKeyName(keyCode).equals("3")) {
                actionState = 4;
            } else if (keyCode != -3 && !getKeyName(keyCode).equals("4") && keyCode != keyLeftCode) {
                if (keyCode == -4 || getKeyName(keyCode).equals("6") || keyCode == keyRightCode) {
                    actionState = 2;
                }
            } else {
                actionState = 1;
            }
        } else if (menuScreen == 13) {
            // Each press of 5 or the select key adds one step to the get-up bar, up to 58. The bar
            // loses one step every animSpeed frames, so pressing more often than that makes
            // progress.
            if (keyCode == 53 || keyCode == keySelectCode) {
                riseBarLevel++;
                if (riseBarLevel >= 58) {
                    riseBarLevel = 58;
                }
            }
        } else if (menuScreen == 23) {
            // When textRenderer reports entryDone, its text is saved with lastScore. Then the
            // fight images are dropped, the score is cleared, and the menu returns with its cursor
            // icon.
            textRenderer.processKey(keyCode);
            if (textRenderer.entryDone) {
                pendingName = textRenderer.text;
                saveHighScore();
                textRenderer.entryDone = false;
                freeEnemyIdleImages();
                freeKnockoutImages();
                freeEnemyHitImages();
                freeRocky1Image();
                freeRocky2Image();
                freeRocky3Image();
                freeChampImage();
                freeNameImage();
                freeFontImage();
                freeBackground();
                freeKoBar();
                totalScore = 0;
                System.gc();
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                difficulty = 2;
                menuScreen = 2;
                try {
                    iconImage = Image.createImage("/res/rtc/icon box.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Key releases by screen. Menu choices act on the release of 5 or -6, and during a fight
     * releasing a block, move or punch key returns the player to idle.
     */
    protected final void keyReleased(int keyCode) {
        // Title screen: drops the title images and enters the main menu with the tiled background
        // and a text renderer.
        if (menuScreen == 1) {
            if (keyCode == 53 || keyCode == -6) {
                freeRocky1Image();
                freeBackground();
                titleImage = null;
                while (titleImage != null) {}
                try {
                    Thread.sleep(500L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadTileImage();
                if (textRenderer == null) {
                    textRenderer = new TextEntryCanvas(midlet);
                }
                while (textRenderer == null) {}
                menuScreen = 2;
                menuIndex = 0;
                frameTick = 0;
            }
        } else if (menuScreen == 2) {
            if (keyCode == 53 || keyCode == -6) {
                // Menu choices: 0 new game or continue, 1 controls (4), 2 high scores (5), 3
                // options (6), 4 about (8), 5 exit (9).
                switch (menuIndex) {
                    case 0:
                        if (continueScreen != 0) {
                            // continueScreen holds the screen that was left, in practice the fight
                            // (11), since exit is only accepted there.
                            menuScreen = continueScreen;
                            break;
                        }
                        menuScreen = 10;
                        break;
                    case 1:
                        menuScreen = 4;
                        break;
                    case 2:
                        menuScreen = 5;
                        break;
                    case 3:
                        menuScreen = 6;
                        break;
                    case 4:
                        menuScreen = 8;
                        break;
                    case 5:
                        menuScreen = 9;
                        break;
                    default:
                        break;
                }
                // Starting or continuing a game: the chosen difficulty becomes currentLevel, rolls
                // use range 3, and all images are dropped before the next screen's images are
                // loaded.
                if (menuIndex == 0) {
                    switch (difficulty) {
                        case 1:
                            currentLevel = 1;
                            randomRange = 3;
                            break;
                        case 2:
                            currentLevel = 2;
                            randomRange = 3;
                            break;
                        case 3:
                            currentLevel = 3;
                            randomRange = 3;
                            break;
                        default:
                            break;
                    }
                    freeEnemyIdleImages();
                    freeKnockoutImages();
                    freeEnemyHitImages();
                    freeRocky1Image();
                    freeRocky2Image();
                    freeRocky3Image();
                    freeTileImage();
                    freeChampImage();
                    freeNameImage();
                    freeFontImage();
                    freeBackground();
                    freeKoBar();
                    System.gc();
                    try {
                        Thread.sleep(500L);
                    } catch (Exception e) {}
                    // New game: scores are reloaded for the end-of-game check, the state is reset,
                    // and the images for the stage intro are loaded.
                    if (continueScreen == 0) {
                        loadHighScores();
                        resetGame();
                        loadNameImage();
                        loadTileImage();
                        loadChampImage();
                        loadEnemyImages(stageNumber);
                    } else {
                        freeTitleImage();
                        if (textRenderer != null) {
                            textRenderer = null;
                        }
                        while (textRenderer != null) {}
                        System.gc();
                        try {
                            Thread.sleep(200L);
                        } catch (Exception e) {}
                        loadBackground();
                        loadEnemyImages(stageNumber);
                        loadEnemyHitImages(stageNumber);
                        loadRocky1Image();
                        loadNameImage();
                        roundTimerRunning = true;
                        continueScreen = 0;
                    }
                    // Arms the soft keys for pause and exit during the fight.
                    menuArmed = true;
                }
                // The cursor starts at the top of whichever screen comes next.
                menuIndex = 0;
            }
        } else if (menuScreen == 4) {
            // The help pages chain 4, 21, 22 and return to the menu with the cursor on Game
            // controls.
            if (keyCode == 53 || keyCode == -6) {
                menuScreen = 21;
            }
        } else if (menuScreen == 21) {
            if (keyCode == 53 || keyCode == -6) {
                menuScreen = 22;
            }
        } else if (menuScreen == 22) {
            if (keyCode == 53 || keyCode == -6) {
                menuScreen = 2;
                menuIndex = 1;
            }
        } else if (menuScreen == 5) {
            if (keyCode == 53 || keyCode == -6) {
                menuScreen = 2;
                menuIndex = 2;
            }
        } else if (menuScreen == 6) {
            // Options. Sound and vibra toggles are saved at once, sound as option 0 and vibra as 1
            // in saveOption. Reset deletes the score stores and reloads the defaults. Level cycles
            // 1, 2, 3 only while there is no game to continue. Menu returns with the cursor on
            // Options.
            if (keyCode == 53 || keyCode == -6) {
                switch (menuIndex) {
                    case 0:
                        soundOption = !soundOption;
                        if (soundOption) {
                            saveOption(0, 1);
                            enableSound();
                            break;
                        }
                        saveOption(0, 0);
                        setMusicStopped(true);
                        break;
                    case 1:
                        vibraOption = !vibraOption;
                        if (vibraOption) {
                            saveOption(1, 1);
                            stopVibration(false);
                            break;
                        }
                        saveOption(1, 0);
                        stopVibration(true);
                        break;
                    case 2:
                        resetHighScores();
                        loadHighScores();
                        break;
                    case 3:
                        if (continueScreen == 0) {
                            difficulty++;
                            if (difficulty == 4) {
                                difficulty = 1;
                            }
                        }
                        break;
                    case 4:
                        menuScreen = 2;
                        menuIndex = 3;
                        break;
                    default:
                        break;
                }
            }
        } else if (menuScreen == 8) {
            if (keyCode == 53 || keyCode == -6) {
                menuScreen = 2;
                menuIndex = 4;
            }
        } else if (menuScreen == 11 && roundTimerRunning) {
            // During a fight, releasing any of these keys returns the player to idle (7).
            // Releasing 1 or 3 also clears guardFlag.
            if (getKeyName(keyCode).equals("2")) {
                actionState = 7;
            } else if (keyCode != -3 && !getKeyName(keyCode).equals("4") && keyCode != keyLeftCode) {
                if (keyCode != -4 && !getKeyName(keyCode).equals("6") && (keyCode != keyRightCode || !roundTimerRunning)) {
                    if (getKeyName(keyCode).equals("1")) {
                        actionState = 7;
                        guardFlag = false;
                    } else if (getKeyName(keyCode).equals("3")) {
                        actionState = 7;
                        guardFlag = false;
                    }
                } else {
                    actionState = 7;
                }
            } else {
                actionState = 7;
            }
        }
    }

    /**
     * Holding 2 keeps setting the block again, which drawFighters would otherwise end after 2
     * frames. Holding left or right keeps the player moving.
     */
    protected final void keyRepeated(int keyCode) {
        if (menuScreen == 11 && roundTimerRunning) {
            if (getKeyName(keyCode).equals("2")) {
                actionState = 0;
            } else if (keyCode != -3 && !getKeyName(keyCode).equals("4") && keyCode != keyLeftCode) {
                if (keyCode == -4 || getKeyName(keyCode).equals("6") || keyCode == keyRightCode) {
                    actionState = 2;
                }
            } else {
                actionState = 1;
            }
        }
    }

    /**
     * The red strips (speedline.png) are for the player's special; the other set is for the
     * opponent's bonus.
     */
    private void loadSpeedLines(boolean red) {
        try {
            if (speedLineImage == null) {
                if (red) {
                    speedLineImage = Image.createImage("/res/rtc/speedline.png");
                } else {
                    speedLineImage = Image.createImage("/res/rtc/speedline2.png");
                }
            }
            while (speedLineImage == null) {}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to paintFrame and prints any exception, so a failing frame does not propagate out
     * of paint.
     */
    protected final void paint(Graphics graphics) {
        try {
            paintFrame(graphics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves and draws both fighters for one fight or fall frame: the opponent by aiAction, the
     * player by actionState. It also ends short poses by counting frames, and applies
     * special-combo damage on reaction frames.
     */
    public final void drawFighters(Graphics graphics) {
        frameTick++;
        if (frameTick == 10000) {
            frameTick = 0;
        }
        // Walking moves moveStep, 2 pixels, per frame. Actions 10 and 11 also move down, and 12
        // and 13 move up.
        if (aiAction == 1) {
            enemyX -= moveStep;
            drawEnemy(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
        } else if (aiAction == 2) {
            enemyX += moveStep;
            drawEnemy(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
        } else if (aiAction == 10) {
            enemyX -= moveStep;
            enemyY += moveStep;
            drawEnemy(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
        } else if (aiAction == 11) {
            enemyX += moveStep;
            enemyY += moveStep;
            drawEnemy(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
        } else if (aiAction == 12) {
            enemyX -= moveStep;
            enemyY -= moveStep;
            drawEnemy(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
        } else if (aiAction == 13) {
            enemyX += moveStep;
            enemyY -= moveStep;
            drawEnemy(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
        } else if (aiAction == 0) {
            // Poses: aiAction 0 shows hit frame 2, and punches 3 and 4 show standing frames 2 and
            // 3.
            drawEnemyHit(graphics, 2, enemyX, enemyY, stageNumber);
        } else if (aiAction == 3) {
            drawEnemy(graphics, 2, enemyX, enemyY, stageNumber);
        } else if (aiAction == 4) {
            drawEnemy(graphics, 3, enemyX, enemyY, stageNumber);
        } else if (aiAction == 5) {
            // On screen 14, the knocked-down opponent moves up one pixel a frame with the fall
            // sound.
            if (menuScreen == 14) {
                playFallSound();
                drawEnemyHit(graphics, 1, enemyX, --enemyY, stageNumber);
            } else {
                playPunchSound();
                drawEnemyHit(graphics, 1, enemyX, enemyY - 5, stageNumber);
                // A hit while the opponent's power is full sends it up (9), which can lead to its
                // bonus scene. During a special, each reaction frame applies a hit using
                // staminaTable column 4 and checks for a knockdown.
                if (enemyPowerFull && specialKind == 0) {
                    aiAction = 9;
                }
                if (specialKind != 0) {
                    applyHit(false, (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * staminaTable[currentLevel - 1][stageNumber - 1][4]),
                            (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * staminaTable[currentLevel - 1][stageNumber - 1][4] * fighterStats[currentLevel - 1][stageNumber - 1][6]));
                    checkKnockout(false);
                }
            }
        } else if (aiAction == 6) {
            if (menuScreen == 14) {
                playFallSound();
                drawEnemyHit(graphics, 0, enemyX, --enemyY, stageNumber);
            } else {
                playPunchSound();
                drawEnemyHit(graphics, 0, enemyX, enemyY - 5, stageNumber);
                if (enemyPowerFull && specialKind == 0) {
                    aiAction = 9;
                }
                if (specialKind != 0) {
                    applyHit(false, (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * staminaTable[currentLevel - 1][stageNumber - 1][4]),
                            (short) (fighterStats[currentLevel - 1][stageNumber - 1][2] * staminaTable[currentLevel - 1][stageNumber - 1][4] * fighterStats[currentLevel - 1][stageNumber - 1][6]));
                    checkKnockout(false);
                }
            }
        } else if (aiAction == 9) {
            enemyY -= moveStep;
            drawEnemy(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
        } else if (aiAction == 8) {
            enemyY += moveStep;
            drawEnemy(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
        } else {
            drawEnemy(graphics, frameTick % spriteCycle, enemyX, enemyY, stageNumber);
        }
        // Moving also scrolls the ring through ringOffset by the same step, clamped to ±16
        // pixels. The player stays within x 0..86.
        if (actionState == 1) {
            playerX -= moveSpeed;
            if (playerX < 0) {
                playerX = 0;
            }
            ringOffset -= moveSpeed;
            if (ringOffset < -16) {
                ringOffset = -16;
            }
            drawPlayer(graphics, frameTick % spriteCycle, playerX, playerY);
        } else if (actionState == 2) {
            playerX += moveSpeed;
            if (playerX > 86) {
                playerX = 86;
            }
            ringOffset += moveSpeed;
            if (ringOffset > 16) {
                ringOffset = 16;
            }
            drawPlayer(graphics, frameTick % spriteCycle, playerX, playerY);
        } else if (actionState == 0) {
            if (aiAction == 4) {
                drawPlayer(graphics, 6, playerX + 5, playerY + 3);
            } else if (aiAction == 3) {
                drawPlayer(graphics, 6, playerX - 5, playerY + 3);
            } else {
                drawPlayer(graphics, 6, playerX, playerY);
            }
            idleCount++;
            if (idleCount == 2) {
                actionState = 7;
                idleCount = 0;
            }
        } else if (actionState == 3) {
            drawPlayer(graphics, 3, playerX, playerY);
            if (menuScreen != 14) {
                idleCount++;
                if (idleCount == 1) {
                    actionState = 7;
                    idleCount = 0;
                }
            }
        } else if (actionState == 4) {
            drawPlayer(graphics, 2, playerX, playerY);
            if (menuScreen != 14) {
                idleCount++;
                if (idleCount == 1) {
                    actionState = 7;
                    idleCount = 0;
                }
            }
        } else if (actionState == 5) {
            if (menuScreen == 12) {
                playFallSound();
                drawPlayer(graphics, 4, playerX - 5, ++playerY);
            } else {
                drawPlayer(graphics, 4, playerX - 5, playerY + 5);
                animCount++;
                if (animCount == 2) {
                    actionState = 7;
                    animCount = 0;
                }
            }
        } else if (actionState == 6) {
            if (menuScreen == 12) {
                playFallSound();
                drawPlayer(graphics, 4, playerX - 5, ++playerY);
            } else {
                drawPlayer(graphics, 5, playerX + 5, playerY + 5);
                animCount++;
                if (animCount == 2) {
                    actionState = 7;
                    animCount = 0;
                }
            }
        } else {
            // Idle alternates frames 0 and 1.
            drawPlayer(graphics, frameTick % spriteCycle, playerX, playerY);
        }
    }

    private final void playHitSound() {
        playSound(3, 1, tickTone);
    }

    private final void playFallSound() {
        playSound(3, 1, fallTone);
    }

    private final void playPunchSound() {
        playSound(4, 1, punchTone);
    }

    /**
     * Priorities: punch 4, tick and fall 3, music 2, with the music looped 199 times. Effects can
     * therefore cut into the music, and a punch can cut into a tick.
     */
    private final void playMusic() {
        playSound(2, 199, musicTone);
    }

    // A sound with a higher priority interrupts the one that is playing
    private void playSound(int priority, int loops, byte[] data) {
        if (!soundMuted && isSoundEnabled()) {
            try {
                // The current player is reused only while its state is 0, and then only for a
                // higher priority. In any other state a new Sound is made, whatever the priority.
                // A failure sets soundPriority to 0 so that the next sound is not blocked.
                if (soundPlayer != null && soundPlayer.getState() == 0) {
                    if (priority > soundPriority) {
                        soundPlayer.stop();
                        soundPlayer.init(data, 1);
                        soundPlayer.play(loops);
                        soundPriority = priority;
                    }
                } else {
                    soundPlayer = new Sound(data, 1);
                    soundPlayer.setGain(64);
                    soundPlayer.play(loops);
                    soundPriority = priority;
                }
            } catch (Exception e) {
                soundPriority = 0;
            }
        }
    }

    /**
     * Deletes the three score stores. One try covers all three, so a failure skips the stores
     * after it. loadHighScores then creates them empty and shows the defaults.
     */
    public static final void resetHighScores() {
        try {
            RecordStore.deleteRecordStore(saveKeyA);
            RecordStore.deleteRecordStore(saveKeyB);
            RecordStore.deleteRecordStore(saveKeyC);
        } catch (Exception e) {
            System.out.println("Error Resing highScore");
        }
    }

    /**
     * Clears the mute, then resumes or restarts the music.
     */
    private final void enableSound() {
        soundMuted = false;
        setMusicStopped(false);
    }

    /**
     * Frame loop: repaint and serviceRepaints draw one frame unless the game is paused, then the
     * thread sleeps for the rest of 80 ms. A 30 ms frame sleeps 50 ms, and frames of 80 ms or more
     * get no sleep.
     */
    public final void run() {
        while (gameThread != null) {
            if (paintDone) {
                long frameStart = System.currentTimeMillis();
                if (!pausedFlag) {
                    repaint();
                    serviceRepaints();
                }
                long elapsed = System.currentTimeMillis() - frameStart;
                try {
                    if (elapsed < 80L) {
                        Thread.sleep(80 - elapsed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes lastScore and pendingName into the store for currentLevel. The store is opened
     * without creating it, and a missing store, or any store or I/O error, ends the method without
     * output. A store that already has records is deleted and recreated, so it ends with one score
     * record and one name record, whose ids go into saveRecordIdA and saveRecordIdB.
     */
    private static final void saveHighScore() {
        saveLoaded = false;
        int score = lastScore;
        pendingPlayerName = pendingName;
        try {
            try {
                String name = pendingPlayerName;
                if (currentLevel == 1) {
                    recordStore = RecordStore.openRecordStore(saveKeyA, false);
                } else if (currentLevel == 2) {
                    recordStore = RecordStore.openRecordStore(saveKeyB, false);
                } else {
                    recordStore = RecordStore.openRecordStore(saveKeyC, false);
                }
                ByteArrayOutputStream nameBytes = new ByteArrayOutputStream();
                DataOutputStream nameOut = new DataOutputStream(nameBytes);
                ByteArrayOutputStream scoreBytes = new ByteArrayOutputStream();
                DataOutputStream scoreOut = new DataOutputStream(scoreBytes);
                try {
                    nameOut.writeBoolean(true);
                    nameOut.writeUTF(name);
                    saveBytesA = nameBytes.toByteArray();
                    scoreOut.writeBoolean(true);
                    scoreOut.writeInt(score);
                    saveBytesB = scoreBytes.toByteArray();
                    if (recordStore.getNumRecords() == 0) {
                        saveRecordIdA = recordStore.addRecord(saveBytesB, 0, saveBytesB.length);
                        saveRecordIdB = recordStore.addRecord(saveBytesA, 0, saveBytesA.length);
                    } else {
                        recordStore.closeRecordStore();
                        if (currentLevel == 1) {
                            RecordStore.deleteRecordStore(saveKeyA);
                            recordStore = RecordStore.openRecordStore(saveKeyA, true);
                        } else if (currentLevel == 2) {
                            RecordStore.deleteRecordStore(saveKeyB);
                            recordStore = RecordStore.openRecordStore(saveKeyB, true);
                        } else {
                            RecordStore.deleteRecordStore(saveKeyC);
                            recordStore = RecordStore.openRecordStore(saveKeyC, true);
                        }
                        saveRecordIdA = recordStore.addRecord(saveBytesB, 0, saveBytesB.length);
                        saveRecordIdB = recordStore.addRecord(saveBytesA, 0, saveBytesA.length);
                    }
                    // Reads the pair back into savedScore and pendingPlayerName.
                    saveBytesB = recordStore.getRecord(saveRecordIdA);
                    DataInputStream scoreStream = new DataInputStream(new ByteArrayInputStream(saveBytesB));
                    scoreStream.readBoolean();
                    savedScore = scoreStream.readInt();
                    saveBytesA = recordStore.getRecord(saveRecordIdB);
                    DataInputStream nameStream = new DataInputStream(new ByteArrayInputStream(saveBytesA));
                    nameStream.readBoolean();
                    pendingPlayerName = nameStream.readUTF();
                    recordStore.closeRecordStore();
                } catch (IOException e) {}
            } catch (RecordStoreNotFoundException e) {}
        } catch (RecordStoreException e) {}
    }

    /**
     * Same replace-by-recreate scheme for one option: 0 writes Settings, and any other number
     * BoxSettings. The value read back lands in savedScore.
     */
    public final void saveOption(int option, int value) {
        try {
            try {
                if (option == 0) {
                    recordStore = RecordStore.openRecordStore(settingsStoreName, false);
                } else {
                    recordStore = RecordStore.openRecordStore(boxSettingsStoreName, false);
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(bytes);
                try {
                    out.writeBoolean(true);
                    out.writeInt(value);
                    saveBytesB = bytes.toByteArray();
                    if (recordStore.getNumRecords() == 0) {
                        saveRecordIdA = recordStore.addRecord(saveBytesB, 0, saveBytesB.length);
                    } else {
                        recordStore.closeRecordStore();
                        if (option == 0) {
                            RecordStore.deleteRecordStore(settingsStoreName);
                            recordStore = RecordStore.openRecordStore(settingsStoreName, true);
                        } else {
                            RecordStore.deleteRecordStore(boxSettingsStoreName);
                            recordStore = RecordStore.openRecordStore(boxSettingsStoreName, true);
                        }
                        saveRecordIdA = recordStore.addRecord(saveBytesB, 0, saveBytesB.length);
                    }
                    saveBytesB = recordStore.getRecord(saveRecordIdA);
                    DataInputStream stream = new DataInputStream(new ByteArrayInputStream(saveBytesB));
                    stream.readBoolean();
                    savedScore = stream.readInt();
                    recordStore.closeRecordStore();
                } catch (IOException e) {}
            } catch (RecordStoreNotFoundException e) {}
        } catch (RecordStoreException e) {}
    }

    /**
     * Start of a new game: player at 42, 64 and opponent at 70, 50, 14 pixels apart in y as the
     * punch tests require. Both are idle and all bars empty, at round 1 of stage 1, with five
     * rounds per stage, and the get-up bar at 27, draining every 5 frames.
     */
    private void resetGame() {
        playerX = 42;
        playerY = 64;
        enemyX = 70;
        enemyY = 50;
        frameTick = 0;
        idleTicks = 0;
        actionState = 7;
        aiAction = 7;
        animCount = 0;
        counterTicks = 0;
        guardFlag = false;
        idleCount = 0;
        blockTicks = 0;
        playerHealth = staminaTable[currentLevel - 1][stageNumber - 1][0];
        playerPowerMax = staminaTable[currentLevel - 1][stageNumber - 1][0];
        enemyHealth = fighterStats[currentLevel - 1][stageNumber - 1][0];
        enemyPowerMax = fighterStats[currentLevel - 1][stageNumber - 1][0];
        playerHealthScale = (short) (playerHealth / playerHealthWidth);
        enemyHealthScale = (short) (enemyHealth / enemyHealthWidth);
        playerPowerScale = (short) (playerPowerMax / playerPowerWidth);
        enemyPowerScale = (short) (enemyPowerMax / enemyPowerWidth);
        playerDamageTotal = 0;
        playerPowerTotal = 0;
        enemyDamageTotal = 0;
        enemyPowerTotal = 0;
        playerHealthWidth = 46;
        playerDamageBar = 0;
        playerPowerBar = 0;
        playerPowerWidth = 44;
        enemyHealthWidth = 46;
        enemyDamageBar = 0;
        enemyPowerBar = 0;
        enemyPowerWidth = 44;
        roundNumber = 1;
        roundDone = false;
        roundTimerRunning = false;
        seconds = 0;
        minutes = 0;
        menuIndex = 0;
        koTicks = 0;
        roundsPerFight = 5;
        riseBarLevel = 27;
        animSpeed = 5;
        timeStampA = 0L;
        timeStampB = 0L;
        playerPowerFull = false;
        enemyPowerFull = false;
        phase = 1;
        comboIndex = 0;
        stageNumber = 1;
        totalScore = 0;
    }

    /**
     * Called after each hit. A damage bar at full width knocks that side down: the player goes to
     * the fall screen 12, and the opponent to 14 with counterResult chosen. Then either side whose
     * power total equals its cap is flagged as full.
     */
    private void checkKnockout(boolean playerHit) {
        if (playerHit) {
            if (playerHealthWidth <= playerDamageBar) {
                // playerHealth / playerHealthScale is the health left in bar pixels. At 6 or less,
                // the get-up bar restarts at 1, so getting up takes 57 steps more than it drains.
                if (playerHealth / playerHealthScale <= 6) {
                    riseBarLevel = 1;
                }
                menuScreen = 12;
            }
        } else if (!playerHit && enemyHealthWidth <= enemyDamageBar) {
            // knockdownCount counts the opponent's knockdowns in this stage. counterResult is the
            // count at which the opponent gets back up; 10 means it stays down and the stage is
            // won. From the knockdownLimit-th knockdown on (fighterStats column 12) the result is
            // always 10.
            knockdownCount++;
            if (knockdownCount >= knockdownLimit) {
                counterResult = 10;
            } else if (knockdownCount == 1) {
                // Roll results: on the first knockdown 0 gives 2, 1 gives 4 and 2 gives 3; on the
                // second 5, 7 and 6; on the third 7, 8 and 9. Example, Normal stage 1 (column 12
                // is 2): after the first knockdown the opponent gets up at 3, 4 or 5, and the
                // second knockdown is final.
                int roll = nextRandom();
                if (roll == 0) {
                    counterResult = 2;
                } else if (roll == 2) {
                    counterResult = 3;
                } else {
                    counterResult = 4;
                }
            } else if (knockdownCount == 2) {
                int roll = nextRandom();
                if (roll == 0) {
                    counterResult = 5;
                } else if (roll == 2) {
                    counterResult = 6;
                } else {
                    counterResult = 7;
                }
            } else if (knockdownCount == 3) {
                int roll = nextRandom();
                if (roll == 0) {
                    counterResult = 7;
                } else if (roll == 1) {
                    counterResult = 8;
                } else {
                    counterResult = 9;
                }
            }
            // Little health left makes any knockdown final. On Hard stage 3 (scale 650 / 46 = 14),
            // health falls 650, 325, 162, 81 over three rises, and 81 / 14 = 5 makes the fourth
            // knockdown final.
            if (enemyHealth / enemyHealthScale <= 6) {
                counterResult = 10;
            }
            if (enemyDamageBar >= enemyHealthWidth) {
                enemyDamageBar = enemyHealthWidth;
            }
            menuScreen = 14;
        }
        // Both caps equal column 0 of their table, and addPower and the clock clamp the totals to
        // them, so a total that reaches its cap matches exactly. The full flags are set only here,
        // so power filled by the clock is flagged at the next hit.
        if (enemyPowerMax == enemyPowerTotal) {
            enemyPowerFull = true;
        }
        if (playerPowerMax == playerPowerTotal) {
            playerPowerFull = true;
        }
    }

    /**
     * One block per level, 30 pixels apart: the label at y 20, 50, 80, the name at 30, 60, 90 and
     * the score at 40, 70, 100.
     */
    public final void drawHighScores(Graphics graphics) {
        drawMenuBackground(graphics);
        textRenderer.drawText(graphics, 2, 45, 20, "Easy");
        textRenderer.drawText(graphics, 2, 45, 50, "Normal");
        textRenderer.drawText(graphics, 2, 45, 80, "Hard");
        for (int i = 0; i < 3; i++) {
            textRenderer.drawText(graphics, 1, 45, 30 * (i + 1), new StringBuffer().append("Name ").append(highScoreNames[i]).toString());
            int score = highScoreValues[i];
            textRenderer.drawText(graphics, 2, 45, 40 + 30 * i, new StringBuffer().append("Scores ").append(score).toString());
        }
        textRenderer.drawCentered(graphics, 1, 4, "High score");
        textRenderer.drawText(graphics, 0, 5, layoutHeight - 12, "Menu");
    }

    /**
     * Runs each time the canvas is shown, and turns the lights on.
     */
    protected final void showNotify() {
        lightUp();
    }

    /**
     * true stops the current sound. false resumes it with 199 loops when a player exists and sound
     * is on; otherwise it starts the music through playMusic, which checks the option itself.
     */
    private final void setMusicStopped(boolean stop) {
        if (stop) {
            if (soundPlayer != null) {
                soundPlayer.stop();
            }
        } else if (soundPlayer != null && isSoundEnabled()) {
            soundPlayer.play(199);
        } else {
            playMusic();
        }
    }

    /**
     * Only stops a running vibration. Turning vibra on does nothing until vibrate is called.
     */
    private final void stopVibration(boolean stop) {
        if (stop) {
            DeviceControl.stopVibra();
        }
    }

    /**
     * Vibrates for 100 ms with frequency argument 50 when the option is on, ignoring any
     * exception.
     */
    private final void vibrate() {
        if (isVibraEnabled()) {
            try {
                DeviceControl.startVibra(50, 100L);
            } catch (Exception e) {}
        }
    }
}
