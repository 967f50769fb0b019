/*
 * Runs a MIDP game: a table-driven screen machine, step-by-step asset loading, MIDI playback, text
 * layout and a fixed-point squad battle, all on shared static state. Each frame, renderFrame
 * advances the timer, runs the screen's command from table 0 and draws through renderScreen. Key
 * events set bitmasks under lock, and performKey turns them into a condition test, a command and a
 * result from table 1. stepLoadingSet feeds images, tracks and strings through one shared stream,
 * one kind at a time. Order matters: startGame sets instance, loadTables precedes any table
 * lookup, loadOutfits precedes sprite drawing and createViewBuffer precedes initLevel.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Also serves as the PlayerListener for every Player it starts and as the Runnable body of each
 * worker thread. A worker finds its task through its own slot in workerThreads.
 */
public class Main extends MIDlet implements PlayerListener, Runnable {
    /**
     * Load steps queued by requestLoad and consumed one per call, in the order init, progress, run
     * state, by processLoadSteps. appInitDone keeps the init step from being queued a second time.
     */
    private boolean progressPending;
    private boolean initPending;
    private boolean appInitDone;
    private boolean runStatePending;
    /**
     * Milliseconds that one stepLoadingSet call may spend running load steps before it returns, so
     * the frame can still be drawn.
     */
    public static int loadTimeSlice;
    public static GameScreen gameCanvas;
    public static Display display;
    public static Main instance;
    /**
     * Monitor shared by the key handlers, painting, initialization, pause and destroyApp, so input
     * never changes state while a frame is being processed or drawn.
     */
    public static final Object lock;
    public static Graphics screenGraphics;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Clip stack. resetClip puts the full-screen width and height in the first two ints, and each
     * pushClip adds a six-int frame, so 72 ints hold the root plus eleven nested clips.
     */
    private static int[] clipStack;
    private static int clipStackTop;
    /**
     * Sum of the origin deltas of all pushed clips. applyClipAt subtracts it, so layout rectangles
     * given in screen coordinates land correctly inside a translated clip.
     */
    public static int clipOriginX;
    public static int clipOriginY;
    /**
     * Per track slot, the byte offset in /audio of its 16-bit data length, as counted by
     * loadTrackTable and sought by loadNextAudio.
     */
    public static final int[] entryOffsets;
    private static boolean allowSfx;
    private static boolean allowMusic;
    /**
     * Per track slot: bit 1 is set for looping tracks and the low bits come from the byte read
     * after the loop flag. isTrackKeptPlaying tests bit 0.
     */
    private static final byte[] trackFlags;
    /**
     * Loaded Player per slot. A slot that shares another's data holds the same Player object,
     * which lets playTrack keep one sound running when a sharing slot is requested.
     */
    public static final Object[] playerCache;
    /**
     * -2 for an absent slot, -1 for a slot with its own data, otherwise the index of the slot
     * whose data it reuses.
     */
    public static final int[] parentIndex;
    /**
     * Slot last asked to play, or -1 for none. It is kept even while sound is off, so refreshSlot
     * can start it later.
     */
    private static int currentSlot;
    private static Object activePlayer;
    /**
     * Looping slot to restart when a deferral ends, or -1 for none.
     */
    public static int pendingSlot;
    private static boolean audioLoaded;
    /**
     * True while audio is held back, for example during a pause. playTrack then only records
     * looping tracks in pendingSlot.
     */
    private static boolean deferred;
    /**
     * Volume step 0..4, where zero also means music off. savedVolume keeps the step to restore
     * when sound is switched back on.
     */
    public static int soundVolume;
    private static int savedVolume;
    /**
     * Localized strings by id and, for each, the offset of its length field in the language
     * resource. An offset of 0 means the id has no entry in this language.
     */
    private static final String[] labelTexts;
    private static final int[] labelOffsets;
    private static String currentText;
    /**
     * Sine of 0..90 degrees in 16.16 fixed point, 65536 being 1.0. sinScaled folds every other
     * angle onto it.
     */
    public static final int[] sineTable;
    /**
     * Readiness of the four kinds of work stepLoadingSet runs. All four must be true before a load
     * is reported done.
     */
    private static boolean namesReady;
    private static boolean imagesReady;
    private static boolean tracksReady;
    private static boolean stepsReady;
    /**
     * Single stream shared by image, track and string loading. Each loader opens it when null and
     * closes it when done, so runNextLoad finishes one kind before starting the next.
     */
    public static DataInputStream dataStream;
    /**
     * Bitmask of the asset set now wanted. An image, track or string is kept when column 0 of its
     * row in table 6, 7 or 5 shares a bit with it.
     */
    public static int loadMask;
    /**
     * Next entry to read and the byte position reached in dataStream. Loaders skip forward by the
     * difference, since the stream is only read forward.
     */
    public static int streamIndex;
    public static int streamPosition;
    /**
     * Group and index passed along with loadMask. stepLoadingSet starts a new load whenever any of
     * the three differs from the previous call.
     */
    public static int loadGroup;
    public static int loadIndex;
    private static long loadStartTime;
    /**
     * Progress counters shown by drawLoadingProgress: [0] is the total units of work counted at
     * the start, [1] those done so far.
     */
    public static int[] loadCounts;
    /**
     * Shared scratch buffer for the save record, the /db tables, level blocks and
     * findResourceOffset. Each user must finish with it before the next one writes.
     */
    public static final byte[] gameBuffer;
    private static boolean loadStarted;
    /**
     * Outfit descriptors by id, as packed by loadOutfits: 16-bit header length, header, 16-bit
     * frame count, then one 16-bit body index per frame.
     */
    private static byte[][] frameData;
    private static byte[][] imageEntries;
    /**
     * Body parts as triples of image index, x offset and y offset, indexed by the per-frame body
     * numbers in frameData.
     */
    private static byte[][] bodyData;
    private static int bodyCount;
    private static Image[] iconImages;
    /**
     * 1 marks an image that countDirtyImages found wanted but not yet decoded; loadNextImage
     * clears it.
     */
    private static byte[] imageFlags;
    private static int imageCount;
    private static boolean isAutoPlay;
    private static int cameraX;
    private static int cameraY;
    private static int cameraW;
    private static int cameraH;
    private static boolean cameraDirty;
    private static byte[][] fontData;
    private static byte[][] fontBlobs;
    private static Font[] fonts;
    private static int currentFont;
    private static long lastFrameTime;
    private static long frameStartTime;
    private static long heldLow;
    private static long heldHigh;
    private static long musicStartTime;
    private static long musicElapsed;
    private static int lastPressTick;
    private static int lastReleaseTick;
    private static int menuPage;
    /**
     * Tables loaded from /db as row-major ints; dbColumnCounts gives each table's width for
     * getTableCell.
     */
    public static int[][] dbTables;
    public static int[] dbColumnCounts;
    private int languageCount;
    public String languageCode;
    public int languageIndex;
    private boolean choosingLanguage;
    private static int savedClipX;
    private static int savedClipY;
    private static int savedClipWidth;
    private static int savedClipHeight;
    /**
     * Text pagers by slot, filled by initScreens. Column 2 of table 0 picks a screen's slot.
     */
    private static final TextPager[] screenPagers;
    /**
     * Character counts of the wrapped lines measured by measureLines, with -1 after the last line.
     */
    private static short[] wrapLengths;
    /**
     * Alignment tag in effect for the text being wrapped or drawn, as found by scanStyleTag; null
     * when there is none.
     */
    private static String alignTag;
    public static int skirmishLevel;
    public static int challengeLevel;
    public static int helpPage;
    public static int modeChoice;
    public static int infoChoice;
    /**
     * Running worker per slot. The slot index is also the task number that runTask executes.
     */
    private static Thread[] workerThreads;
    private static Image[] splashImages;
    private static int splashIndex;
    private static int splashShownAt;
    public static int tickCount;
    /**
     * 0 before initialize, 1 running, 2 paused. It is volatile because worker threads and event
     * callbacks read it.
     */
    public static volatile int gameState;
    private static boolean isGameOver;
    /**
     * Per screen, which of its action rows passed their condition when actions were last built. -1
     * forces the next refreshActions to rebuild.
     */
    private static long[] screenActionMasks;
    /**
     * Highlighted row per screen, so returning to a screen restores its menu position.
     */
    private static int[] screenValues;
    private static final StopWatch timer;
    private static int currentScreen;
    /**
     * Action to perform after the next draw, or -1 for none. setPendingKey sets it and
     * firePendingKey fires it.
     */
    private static int pendingKey;
    /**
     * Six soft-key slots holding action keys, -128 when empty. Slots 0 and 5 feed the left label,
     * slots 1 and 3 the right.
     */
    private static int[] keySlots;
    /**
     * Action keys of the current screen's menu rows, in table order, at most 16.
     */
    private static int[] listKeys;
    private static int listKeyCount;
    private static int screenStartTime;
    /**
     * Time at which the screen's timeout action 41 fires; Integer.MAX_VALUE when the screen has no
     * timeout.
     */
    private static int screenDeadline;
    private static int lastRenderTime;
    /**
     * redrawRequested asks for a frame and screenChanged asks that the frame be a full redraw.
     * fullRedraw carries that request while the frame is drawn.
     */
    private static boolean redrawRequested;
    private static boolean screenChanged;
    private static boolean fullRedraw;
    private static TextPager activePager;
    /**
     * Size of the current selection list and the row that the up and down keys move, kept in step
     * with setSelection.
     */
    private static int choiceCount;
    private static int choiceIndex;
    /**
     * Per-screen flags reset by enterScreen. The enter command and the screen task each run once,
     * and only after the first draw has happened.
     */
    private static boolean enterActionDone;
    private static boolean enterTaskStarted;
    private static boolean screenDrawn;
    private static boolean changingScreen;
    /**
     * Advance action of the active pager now placed in the soft-key slots, or -128 for none.
     */
    private static int pagerKey;
    /**
     * For each screen, the screen it was entered from, used by result -4 to go back.
     */
    private static int[] returnScreens;
    /**
     * Number of whole menu rows that fit in the list area, and the top margin that centres them.
     */
    public static int visibleRows;
    public static int listTop;
    public static int mapViewX;
    public static int mapViewY;
    public static int mapViewWidth;
    public static int mapViewHeight;
    public static long baseTime;
    public static Image backBuffer;
    public static Graphics backGraphics;
    private static String queuedMessage;
    private static String currentMessage;
    private static boolean queuedMessageHold;
    /**
     * Eight-char scratch for formatInt and writeTime, which both fill it right-aligned.
     */
    public static char[] digitBuffer;
    /**
     * Set from the Demo-Mode property and read by isDemoMode and canPlayDemo.
     */
    public static boolean isDirty;
    public static boolean defaultSound;
    public static boolean defaultVolume;
    public static boolean getMoreEnabled;
    public static boolean pspOptions;
    public static int goreLevel;
    private static boolean activeFlag;
    private static int activeLevel;
    private static byte byteA;
    private static byte byteB;
    private static byte byteC;
    private static int valueA;
    private static int stageX;
    private static int stageY;
    private static int stageW;
    private static int stageH;
    private static int gameTick;
    private static int gameTickB;
    private static int gameTickC;
    private static boolean boolFlagH;
    private static int scrollX;
    private static int scrollY;
    private static int scrollXB;
    private static int scrollYB;
    private static int[] levelStats;
    private static int stepIndex;
    private static int maskO;
    public static int activeSlot;
    public static int secondCampaignProgress;
    public static int[] bestScores;
    public static int[] bestTimes;
    private static int unlockMask;
    public static int bloodLevel;
    /**
     * Points per level stat index, summed by computeStats into stat 15.
     */
    public static final int[] scoreTable;
    public static int levelEndTime;
    public static int bonus;
    public static int comboTotal;
    public static boolean hasContinue;
    public static int gameMode;
    public static boolean modeFlag;
    public static int cursorY2;
    public static int enemyCount;
    public static StringBuffer textBuffer;
    public static int loadingStageTime;
    public static int loadingStage;
    public static int phase;
    /**
     * Terrain type per level for campaign, skirmish and challenge; getLevelTerrain picks from
     * these.
     */
    public static final int[] campaignTerrain;
    public static final int[] skirmishTerrain;
    public static final int[] challengeTerrain;
    /**
     * Number of unit slots as configured. The entity arrays also hold 4 obstacle slots and 8 drop
     * slots after the units, hence entityLimit.
     */
    public static final int unitCount;
    public static final int entityLimit;
    /**
     * Per unit kind: starting hit points, base damage and speed in 1/64 units per update.
     */
    public static final int[] kindHitPoints;
    public static final int[] kindDamage;
    public static final int[] kindSpeed;
    /**
     * Per formation 0..4: attacker multiplier, damage factor used by attackEnemy in each facing
     * case, and raid damage per blast.
     */
    public static final int[] formationAttackFactor;
    public static final int[] formationFrontFactor;
    public static final int[] formationRearFactor;
    public static final int[] formationRaidDamage;
    /**
     * Load mask bit added for each terrain type when a level is loaded.
     */
    public static final int[] terrainLoadMask;
    public static int missionIndex;
    public static int playerCount;
    public static boolean itemFlag;
    public static int mapOffsetX;
    public static int mapOffsetY;
    /**
     * Group state for 12 groups. Positions are in 1/64 units on a map 10560 wide, centred on 5280.
     */
    public static int[] groupX;
    public static int[] groupY;
    public static boolean[] alerted;
    public static byte[] groupFormation;
    public static int[] groupDirX;
    public static int[] groupDirY;
    public static byte[] groupSlots;
    public static byte[] groupRanks;
    public static byte[] groupUnitCount;
    public static int[] groupTargetX;
    public static int[] groupTargetY;
    public static byte[] groupTeam;
    public static byte[] targetGroup;
    public static byte[] groupOrder;
    public static byte[] groupHits;
    public static int[] groupSpeed;
    /**
     * Per-unit state. unitDeathTime is 0 while alive, the clock time of death while dying, and
     * -2000 for a free slot.
     */
    public static byte[] unitGroup;
    public static int[] unitDeathTime;
    public static byte[] unitFacing;
    public static byte[] unitTarget;
    public static short[] hitPoints;
    public static int[] unitHitTime;
    public static byte[] unitHitDirection;
    public static int[] unitTurnTime;
    public static byte[] unitMarkedBy;
    public static byte[] unitHitStreak;
    public static byte[] formationSlot;
    public static byte[] unitKind;
    public static int[] unitFlags;
    public static byte[] unitPushedBy;
    public static byte[] unitBonus;
    public static int[] unitVelX;
    public static int[] unitVelY;
    public static byte[] sortedUnits;
    /**
     * Up to four obstacles or pickups. Their positions sit in the entity arrays at unitCount plus
     * their slot.
     */
    public static byte[] effectType;
    public static int[] effectRadius;
    public static int[] effectSprite;
    /**
     * Entity state for units, obstacles and raid drops; entityHeight and entityFallSpeed drive the
     * falling drops.
     */
    public static int[] entityFallSpeed;
    public static int[] entityX;
    public static int[] entityY;
    public static int[] entityHeight;
    public static int[] bonusChance;
    /**
     * Raid timing in game milliseconds. nextRaidTime 0 means no raid is scheduled, and
     * raidStartTime 0 means none is running.
     */
    public static int raidMinDelay;
    public static int raidMaxDelay;
    public static int raidStartTime;
    public static int nextRaidTime;
    public static boolean raidAimed;
    public static boolean raidSkipAimed;
    public static boolean raidAimedOnly;
    public static int enemyUnitsLeft;
    public static int enemyUnitsKilled;
    public static int enemyKind6Left;
    public static int enemyKind6Killed;
    public static int enemyKind5Left;
    public static int enemyKind5Killed;
    public static int obstacleCount;
    public static int rainIntensity;
    /**
     * -1 when no countdown runs; otherwise drawTimeLeft shows the distance to it and tickClock
     * clears it once the game time passes it.
     */
    public static int countdownEnd;
    public static boolean orderGiven;
    public static boolean formationChanged;
    public static int exitEdgeMask;
    public static int hostilityMask;
    public static int scoreStat;
    public static int killSweepUnit;
    public static int killSweepGroup;
    public static boolean phaseLocked;
    public static boolean formationChangeAllowed;
    public static boolean levelEnded;
    public static boolean inputLocked;
    public static boolean levelStarted;
    public static boolean flagCB;
    /**
     * Unit whose highlight blinks, or -1 for none.
     */
    public static int highlightUnit;
    public static int highlightTime;
    public static String highlightCaption;
    /**
     * Position of a sweep moving up the map, with sweepX -1 when none runs.
     */
    public static int sweepX;
    public static int sweepY;
    public static int trailTime;
    public static int trailX;
    public static int trailY;
    /**
     * Start of the projectile and smoke effect, 0 when none runs.
     */
    public static int explosionTime;
    public static int explosionX;
    public static int explosionY;
    public static int explosionDx;
    public static int explosionDy;
    /**
     * Radius in pixels of the growing command pulse, 0 when none.
     */
    public static int pulseRadius;
    public static int pulseX;
    public static int pulseY;
    public static int statusTime;
    public static String statusText;
    public static int terrainIndex;
    /**
     * Terrain cells per column and row: high nibble is the tile frame, low nibble the height, with
     * 15 meaning no cell.
     */
    public static byte[][] levelRows;
    /**
     * Game clock built on the application timer, so it stops while that timer is paused.
     */
    public static StopWatch clock;
    public static int gameMillis;
    public static int frameCount;
    public static boolean clockRunning;
    /**
     * Scratch values shared by updateUnit and its helpers: the unit's working position, its push
     * vector, its speed cap and whether it keeps its target.
     */
    private static int baseX;
    private static int baseY;
    private static int pushX;
    private static int pushY;
    private static int speedCap;
    private static boolean keepTarget;
    public boolean cheatEnabled;
    public static int lifecycleStage;
    public static int aboutPage;
    /**
     * Per-puff distance and timing offsets for the smoke drawn by drawExplosion.
     */
    public static final int[] puffOffsets;
    /**
     * Entity indexes in draw order, kept sorted by y from frame to frame by sortByKey.
     */
    public static int[] drawOrder;
    private static int listTopRow;
    public static int introTick;
    public static int introStage;
    public static int waveThickness;
    /**
     * 20 gradient steps used by drawFooter, rebuilt by drawBackdrop.
     */
    public static final int[] gradientColors;
    public boolean appStarted;

    /**
     * Each of these entry points steps the loading of one fixed asset mask per frame. Once the set
     * is ready and has been shown for a second, it queues action 43.
     */
    public final void loadMenuAssets() {
        if (stepLoading(39)) {
            setPendingKey(43);
        }
    }

    public final void reloadMenuAssets() {
        if (stepLoading(39)) {
            setPendingKey(43);
        }
    }

    /**
     * Adds the current terrain's bit to the fixed bits, so only that terrain's assets stay loaded.
     * terrainIndex must already be set, as loadProgress does.
     */
    public final void loadLevelAssets() {
        if (stepLoading(7 | terrainLoadMask[terrainIndex])) {
            setPendingKey(43);
        }
    }

    public final void loadBootAssets() {
        if (stepLoading(1)) {
            setPendingKey(43);
        }
    }

    public final void pressE() {
        if (stepLoading(11)) {
            setPendingKey(43);
        }
    }

    public final void pressF() {
        if (stepLoading(33)) {
            setPendingKey(43);
        }
    }

    public final void pressG() {
        if (stepLoading(16)) {
            setPendingKey(43);
        }
    }

    public final void pressH() {
        if (stepLoading(43)) {
            setPendingKey(43);
        }
    }

    static {
        loadTimeSlice = 120;
        lock = new Object();
        clipStack = new int[72];
        entryOffsets = new int[7];
        allowSfx = true;
        allowMusic = true;
        trackFlags = new byte[7];
        playerCache = new Object[7];
        parentIndex = new int[7];
        currentSlot = -1;
        pendingSlot = -1;
        soundVolume = 3;
        savedVolume = 3;
        labelTexts = new String[201];
        labelOffsets = new int[201];
        sineTable = new int[]{0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252, 11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161, 20252, 21336, 22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753, 30767, 31772, 32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243, 42126, 42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703, 49461, 50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963, 55578, 56175, 56756, 57319, 57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183, 61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332, 64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526, 65536};
        loadCounts = new int[2];
        gameBuffer = new byte[2846];
        loadStarted = false;
        frameData = new byte[30][];
        fontBlobs = new byte[7][];
        fonts = new Font[7];
        currentFont = -1;
        screenPagers = new TextPager[4];
        wrapLengths = new short[20];
        workerThreads = new Thread[3];
        gameState = 0;
        screenActionMasks = new long[60];
        screenValues = new int[60];
        // Must be created before clock below, since getTimer returns this object.
        timer = new StopWatch(null);
        currentScreen = 0;
        pendingKey = -1;
        keySlots = new int[6];
        listKeys = new int[16];
        screenDeadline = Integer.MAX_VALUE;
        changingScreen = false;
        pagerKey = -128;
        returnScreens = new int[60];
        digitBuffer = new char[8];
        levelStats = new int[16];
        bestScores = new int[6];
        bestTimes = new int[6];
        scoreTable = new int[]{2500, 5000, 5000, 10000, 1000, 10000, 500, 1000, -2500, 2500, 5000, 100, 1500, 3000, 1000, 0};
        textBuffer = new StringBuffer();
        campaignTerrain = new int[]{0, 1, 2, 1, 2, 0};
        skirmishTerrain = new int[]{2, 0, 1, 0, 2, 1};
        challengeTerrain = new int[]{1, 2, 0, 1, 2, 0};
        unitCount = ScreenConfig.maxUnits;
        // For example, 40 unit slots give 52 entity slots: 0..39 units, 40..43 obstacles and
        // 44..51 raid drops.
        entityLimit = unitCount + 4 + 8;
        kindHitPoints = new int[]{450, 400, 600, 600, 800, 200, 20000, 1200};
        kindDamage = new int[]{10, 10, 12, 14, 20, 0, 0, 20};
        kindSpeed = new int[]{128, 64, 70, 76, 83, 32, 64, 76};
        formationAttackFactor = new int[]{1, 1, 1, 3, 2};
        formationFrontFactor = new int[]{10, 5, 30, 10, 10};
        formationRearFactor = new int[]{20, 20, 30, 15, 20};
        formationRaidDamage = new int[]{30, 30, 0, 15, 30};
        terrainLoadMask = new int[]{64, 128, 256};
        groupX = new int[12];
        groupY = new int[12];
        alerted = new boolean[12];
        groupFormation = new byte[12];
        groupDirX = new int[12];
        groupDirY = new int[12];
        groupSlots = new byte[12];
        groupRanks = new byte[12];
        groupUnitCount = new byte[12];
        groupTargetX = new int[12];
        groupTargetY = new int[12];
        groupTeam = new byte[12];
        targetGroup = new byte[12];
        groupOrder = new byte[12];
        groupHits = new byte[12];
        groupSpeed = new int[12];
        unitGroup = new byte[unitCount];
        unitDeathTime = new int[unitCount];
        unitFacing = new byte[unitCount];
        unitTarget = new byte[unitCount];
        hitPoints = new short[unitCount];
        unitHitTime = new int[unitCount];
        unitHitDirection = new byte[unitCount];
        unitTurnTime = new int[unitCount];
        unitMarkedBy = new byte[unitCount];
        unitHitStreak = new byte[unitCount];
        formationSlot = new byte[unitCount];
        unitKind = new byte[unitCount];
        unitFlags = new int[unitCount];
        unitPushedBy = new byte[unitCount];
        unitBonus = new byte[unitCount];
        unitVelX = new int[unitCount];
        unitVelY = new int[unitCount];
        sortedUnits = new byte[unitCount];
        effectType = new byte[4];
        effectRadius = new int[4];
        effectSprite = new int[4];
        entityFallSpeed = new int[entityLimit];
        entityX = new int[entityLimit];
        entityY = new int[entityLimit];
        entityHeight = new int[entityLimit];
        bonusChance = new int[8];
        levelRows = new byte[4][24];
        clock = new StopWatch(getTimer());
        gameMillis = 0;
        frameCount = 0;
        clockRunning = false;
        aboutPage = 0;
        puffOffsets = new int[]{50, 95, 40, 60, 25, 85, 5, 45, 35, 70};
        drawOrder = new int[entityLimit];
        // Starts as the identity order; sortByKey then reorders it in place.
        for (int i = 0; i < entityLimit; i++) {
            drawOrder[i] = i;
        }
        introTick = 0;
        introStage = 0;
        waveThickness = 1;
        gradientColors = new int[20];
        // Black to grey in 20 steps, until drawBackdrop recomputes it.
        fillGradient(0, 4473924, gradientColors);
        // For example, a 100-pixel list with 12-pixel rows gives 8 rows and a 2-pixel top margin.
        visibleRows = Layout.listH / Layout.rowH;
        listTop = (Layout.listH - visibleRows * Layout.rowH) / 2;
    }

    // Runs one pending load step per call; true once none is left.
    public final boolean processLoadSteps() {
        // At most one step runs per call, so stepLoadingSet can check its time slice between
        // steps.
        if (initPending) {
            initApp();
            initPending = false;
            appInitDone = true;
        } else if (progressPending) {
            loadProgress();
            progressPending = false;
        } else if (runStatePending) {
            enterRunState();
            runStatePending = false;
        }
        // True only when no step is left, which is also what condition 11 reports.
        return !initPending && !progressPending && !runStatePending;
    }

    /**
     * Queues the steps named by the mask and returns how many, which seeds the progress total. For
     * example, mask 7 on a fresh start queues init (bit 2) and run state (bit 4) and returns 2.
     * Once appInitDone and lifecycleStage 2 are reached, it returns 0.
     */
    public final int requestLoad(int mask) {
        int count = 0;
        if ((mask & 2) != 0 && !appInitDone) {
            initPending = true;
            count++;
        }
        if ((mask & 0x20) != 0) {
            progressPending = true;
            count++;
        }
        if ((mask & 4) != 0 && lifecycleStage < 2) {
            runStatePending = true;
            count++;
        }
        return count;
    }

    public final void resetRecord(String name) {
        if (name.equals("gamedata")) {
            resetGameData();
        }
    }

    /**
     * Record layout: a volume byte, then the game data from readGameData. Returns the offset after
     * the last byte read.
     */
    public final int readRecord(String name, byte[] data, int offset) {
        if (name.equals("gamedata")) {
            setVolume(data[offset++]);
            return readGameData(data, offset);
        }
        return 0;
    }

    /**
     * Mirror of readRecord. The returned offset is the record length that storeRecord writes.
     */
    public final int writeRecord(String name, byte[] data, int offset) {
        if (name.equals("gamedata")) {
            data[offset++] = (byte) getVolume();
            return writeGameData(data, offset);
        }
        return 0;
    }

    /**
     * A missing property yields the default; otherwise only an exact match after trimming counts
     * as true.
     */
    private boolean readBoolProperty(String key, String expected, boolean def) {
        String value = getAppProperty(key);
        if (value == null) {
            return def;
        }
        return expected.equals(value.trim());
    }

    private int readIntProperty(String key, int def) {
        String value = getAppProperty(key);
        if (value == null) {
            return def;
        }
        return Integer.parseInt(value.trim());
    }

    public final void loadProperties() {
        cheatEnabled = readBoolProperty("Default-Cheat", "1", true);
        defaultSound = readBoolProperty("Default-Sound", "1", true);
        defaultVolume = readBoolProperty("Default-Volume", "1", true);
        getMoreEnabled = readBoolProperty("Get-More", "1", false);
        isDirty = readBoolProperty("Demo-Mode", "1", false);
        pspOptions = readBoolProperty("PSP-Options", "1", true);
        // Clamped so goreLevel stays 0..2, the range that raiseBloodLevel climbs to.
        goreLevel = clamp(readIntProperty("Gore-Level", 2), 0, 2);
    }

    public final boolean isGoreHigh() {
        return goreLevel == 2;
    }

    public final boolean isSoundOn() {
        return defaultSound;
    }

    public final boolean isVolumeOn() {
        return defaultVolume;
    }

    /**
     * These two are only true when sound is on by default but volume control is off. They differ
     * by whether music is on right now.
     */
    public final boolean isSoundToggleOn() {
        return defaultSound && !defaultVolume && isMusicEnabled();
    }

    public final boolean isSoundToggleOff() {
        return defaultSound && !defaultVolume && !isMusicEnabled();
    }

    public final void toggleSound() {
        setMusicEnabled(!isMusicEnabled());
        refreshActions();
    }

    public final void enableSound() {
        setMusicEnabled(true);
    }

    public final void disableSound() {
        setMusicEnabled(false);
    }

    /**
     * Reacts only to a left or right press while the highlighted row's action is 18, the volume
     * row.
     */
    public final void adjustVolume() {
        int delta = deltaX(getPressedDirection());
        if (delta == 0) return;
        if (getMenuAction(getMenuRow()) != 18) return;

        // Wraps through 0..4: 4 plus right gives 0 (off), and 0 plus left gives 4.
        int value = delta + getVolume();
        if (value >= 5) value = 0;
        if (value < 0) value = 4;

        setMusicEnabled(value != 0);
        setVolume(value);
        
        // Restarts the current slot so the new level is heard at once.
        if (value != 0 && getCurrentSlot() != -1) {
            playTrack(getCurrentSlot());
        }
        
        // Drops the latched press so the same key is not applied again this frame.
        clearPressedMask();
        requestScreenUpdate(false);
    }

    public final void playJingle() {
        playTrack(0);
    }

    public final void stopMusic() {
        clearPlayer();
    }

    public final boolean isGetMore() {
        return getMoreEnabled;
    }

    public final boolean isDemoMode() {
        return isDirty;
    }

    public final boolean isDemoUrl() {
        return isDebugMode(getProperty("Demo-Url", ""));
    }

    /**
     * Outside demo mode anything may be played. In demo mode only the tutorial and the first
     * mission of the first campaign may be played.
     */
    public final boolean canPlayDemo() {
        if (!isDirty) {
            return true;
        }
        if (gameMode == 0) {
            return true;
        }
        return gameMode == 1 && !modeFlag && activeSlot == 0;
    }

    public final void resetAboutPage() {
        aboutPage = 0;
    }

    /**
     * Left (game action 2) and right (5) turn pages 0..4 with wrap-around. Only a real change
     * refreshes the pager text and redraws.
     */
    public final void turnAboutPage() {
        int page = aboutPage;
        if (isPressed(2)) {
            page--;
            clearPressed(2);
        }
        if (isPressed(5)) {
            page++;
            clearPressed(5);
        }
        if (page == -1) page = 4;
        if (page == 5) page = 0;

        if (page != aboutPage) {
            aboutPage = page;
            TextPager pager = getScreenPager();
            if (pager != null) {
                pager.setText(getAboutText());
            }
            requestScreenUpdate(true);
        }
    }

    /**
     * Each caption stage lasts 90 calls. After the third stage, action 43 is queued to leave the
     * intro.
     */
    public final void tickIntroCaptions() {
        if (++introTick == 90) {
            introTick = 0;
            if (++introStage == 3) {
                setPendingKey(43);
            }
        }
    }

    public final boolean hasCheat() {
        return pspOptions && isMaskSet(0);
    }

    public final String getQuitQuestion() {
        return pspOptions ? getName(128) : getName(127);
    }

    /**
     * Must run before anything that uses instance, display or gameCanvas.
     */
    public static final void startGame(Main midlet) {
        instance = midlet;
        display = Display.getDisplay(midlet);
        gameCanvas = new GameScreen();
        Bootstrap.attach(gameCanvas);
    }

    /**
     * Resets the clip stack to the full screen for each frame, and clears to black when the frame
     * is a full redraw.
     */
    public final void paintScreen(Graphics g) {
        screenGraphics = g;
        resetClip();
        if (isRedrawPending()) {
            screenGraphics.setColor(0);
            screenGraphics.fillRect(0, 0, ScreenConfig.designWidth, ScreenConfig.screenHeight);
        }
    }

    public final void releaseGraphics() {
        screenGraphics = null;
    }

    /**
     * Fewer than six ints means only the root entry is on the stack, so the whole screen is the
     * clip. Otherwise the innermost frame's x, y, width and height are packed.
     */
    public static final long currentClipRect() {
        int top = clipStackTop;
        if (top < 6) {
            return packRect(0, 0, ScreenConfig.designWidth, ScreenConfig.screenHeight);
        }
        return packRect(
                clipStack[top - 6],
                clipStack[top - 5],
                clipStack[top - 2],
                clipStack[top - 1]
        );
    }

    public static final void applyClip(long rect) {
        applyClipAt(rect, 0, 0);
    }

    /**
     * Layout rectangles are absolute; subtracting the accumulated clip origin makes them relative
     * to the current translation. dx and dy shift only the translation. For example, drawListRow
     * moves each row down by its y while the origin delta stays the rectangle's own position.
     */
    public static final void applyClipAt(long rect, int dx, int dy) {
        int height = (int) rect & 0xFFFF;
        int width = (int) (rect >> 16) & 0xFFFF;
        int y = (int) (rect >> 32) & 0xFFFF;
        int x = (int) (rect >> 48) & 0xFFFF;
        x -= clipOriginX;
        y -= clipOriginY;
        pushClip(x + dx, y + dy, width, height, x, y);
    }

    public static final void setClipRect(int x, int y, int width, int height) {
        pushClip(x, y, width, height, x, y);
    }

    /**
     * Undoes the last pushClip. It drops width and height, reads the origin deltas and
     * translation, restores the parent frame's size from just below, then untranslates and
     * reclips. Each pop must match a push, and the root entry is never popped.
     */
    public static final void popClip() {
        clipStackTop -= 2;
        int originDy = clipStack[--clipStackTop];
        int originDx = clipStack[--clipStackTop];
        int y = clipStack[--clipStackTop];
        int x = clipStack[--clipStackTop];
        screenHeight = clipStack[clipStackTop - 1];
        screenWidth = clipStack[clipStackTop - 2];
        screenGraphics.translate(-x, -y);
        setClip(screenGraphics, 0, 0, screenWidth, screenHeight);
        clipOriginX -= originDx;
        clipOriginY -= originDy;
    }

    public static final void fillScreen(int color) {
        screenGraphics.setColor(color);
        screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Picks the anchor point inside the current clip, then lets drawString shift by the text size.
     * For example, RIGHT|BOTTOM in a 100x20 clip draws the text so it ends at x 100 with its
     * bottom at y 20.
     */
    public static final int drawAligned(int font, String text, int anchor) {
        if (text == null) return 0;

        int x = 0;
        int y = 0;

        if ((anchor & Graphics.RIGHT) != 0) {
            x = screenWidth;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x = screenWidth / 2;
        }

        if ((anchor & Graphics.BOTTOM) != 0) {
            y = screenHeight;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y = screenHeight / 2;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y = getAscent(font);
        }

        return drawString(font, text, x, y, anchor);
    }

    // Each clip frame holds x, y, the origin deltas, width and height.
    private static final void pushClip(int x, int y, int width, int height, int originDx, int originDy) {
        clipStack[clipStackTop++] = x;
        clipStack[clipStackTop++] = y;
        clipStack[clipStackTop++] = originDx;
        clipStack[clipStackTop++] = originDy;
        clipStack[clipStackTop++] = width;
        screenWidth = width;
        clipStack[clipStackTop++] = height;
        screenHeight = height;
        screenGraphics.translate(x, y);
        setClip(screenGraphics, 0, 0, width, height);
        clipOriginX += originDx;
        clipOriginY += originDy;
    }

    // Packs x, y, width and height into 16-bit fields, x in the highest.
    public static final long packRect(int x, int y, int w, int h) {
        // Each value must fit in 16 bits without a sign; rectWidth and rectHeight mask them back
        // out. For example, packRect(10, 20, 100, 30) gives width 100 and height 30.
        return (long) x << 48 | (long) y << 32 | w << 16 | h;
    }

    public static final int rectWidth(long rect) {
        return (int) (rect >> 16) & 0xFFFF;
    }

    public static final int rectHeight(long rect) {
        return (int) rect & 0xFFFF;
    }

    /**
     * The root entry holds only the screen width and height, so popping the first frame can
     * restore them.
     */
    private static final void resetClip() {
        clipStackTop = 0;
        clipOriginX = 0;
        clipOriginY = 0;
        screenWidth = clipStack[clipStackTop++] = ScreenConfig.designWidth;
        screenHeight = clipStack[clipStackTop++] = ScreenConfig.screenHeight;
    }

    /**
     * Stops and detaches the active Player and forgets both the current and the pending slot.
     */
    public static final void clearPlayer() {
        if (activePlayer != null) {
            instance.stopPlayer(activePlayer);
            instance.removeListener(activePlayer);
            activePlayer = null;
        }
        pendingSlot = -1;
        currentSlot = -1;
    }

    /**
     * Does nothing for a slot without a loaded Player.
     */
    public static final void playTrack(int id) {
        if (getPlayerAt(id) == null) {
            return;
        }

        // Tracks with bit 0 continue rather than restart. The same slot still playing is left
        // alone, and a slot sharing the current slot's Player just takes over currentSlot.
        if (isTrackKeptPlaying(id)) {
            if (isActiveSlot(id)) {
                return;
            }
            if (currentSlot != -1 && playerCache[id] == playerCache[currentSlot]
                    && isActiveSlot(currentSlot) && isTrackKeptPlaying(currentSlot)) {
                currentSlot = id;
                return;
            }
        }

        clearPlayer();
        // While deferred nothing starts; a looping track is remembered so flushDeferred can start
        // it later.
        if (deferred) {
            if (isLoopingTrack(id)) {
                pendingSlot = id;
            }
            return;
        }

        // Recorded before the enabled check, so a slot that is muted now can be restarted by
        // refreshSlot once sound returns.
        currentSlot = id;
        if (!isSlotEnabled(id)) {
            return;
        }
        activePlayer = instance.startPlayer(id);
    }

    public static final int getVolume() {
        return soundVolume;
    }

    public static final void setVolume(int volume) {
        soundVolume = volume;
        // Applies at once only to a Player in the started state; createPlayer applies the volume
        // to others before they start.
        if (activePlayer != null && instance.isPlayerReady(activePlayer)) {
            instance.applyVolume(activePlayer);
        }
    }

    public static final boolean isTrackKeptPlaying(int id) {
        return (trackFlags[id] & 1) == 1;
    }

    public static final boolean isLoopingTrack(int id) {
        return (trackFlags[id] & 2) != 0;
    }

    /**
     * Switching off stores the step and sets 0; switching on restores it. For example, 3 → off
     * (saved 3, now 0) → on (3). refreshSlot then stops or restarts the current slot.
     */
    public static final void setMusicEnabled(boolean enabled) {
        if (enabled == isMusicEnabled()) {
            return;
        }

        if (enabled) {
            soundVolume = savedVolume;
        } else {
            savedVolume = soundVolume;
            soundVolume = 0;
        }
        refreshSlot();
    }

    public static final boolean isMusicEnabled() {
        return soundVolume > 0;
    }

    // Each entry: presence flag, then a flag, a flags byte and the index of the entry whose
    // data it shares (-1 when its own length-prefixed data follows).
    public static final void loadTrackTable() {
        // -2 marks every slot absent until the table lists it.
        for (int i = 0; i < 7; i++) {
            parentIndex[i] = -2;
        }

        DataInputStream dis = null;
        try {
            InputStream is = instance.getClass().getResourceAsStream("/audio");
            if (is == null) {
                return;
            }
            dis = new DataInputStream(is);
            // offset mirrors the stream position: the 3 skipped bytes plus the count byte make 4.
            dis.skipBytes(3);
            int entryCount = dis.readUnsignedByte();
            int offset = 4;
            for (int i = 0; i < entryCount; i++) {
                offset += 1;
                boolean available = dis.readBoolean();
                if (available) {
                    boolean looped = dis.readBoolean();
                    int volume = dis.readUnsignedByte();
                    trackFlags[i] = (byte) ((looped ? 2 : 0) | volume);
                    int parent = dis.readByte();
                    // The offset now points at the length field. For example, the first entry,
                    // with its own data, starts at 4: the presence byte brings it to 5 and three
                    // more bytes to 8, so entryOffsets[0] is 8 and the next entry starts at 10
                    // plus the data length.
                    offset += 3;
                    entryOffsets[i] = offset;
                    if (parent == -1) {
                        int length = dis.readUnsignedShort();
                        dis.skipBytes(length);
                        offset += 2 + length;
                    } else {
                        // A shared entry has no data of its own and reuses whatever Player its
                        // parent holds at this point.
                        playerCache[i] = playerCache[parent];
                    }
                    parentIndex[i] = parent;
                }
            }
            dis.close();
        } catch (Exception e) {
        }

        // Set even when the resource is missing or unreadable, so the deferral logic treats audio
        // as settled.
        audioLoaded = true;
    }

    /**
     * Counts the tracks still to load plus one; the extra unit matches the final increment
     * loadNextAudio makes when it finishes.
     */
    public static final int countTracks() {
        int pending = 1;
        for (int i = 0; i < 7; i++) {
            if (isSlotAvailable(i)) {
                // A wanted slot can borrow a Player already loaded for a slot that shares its
                // data, instead of reading it again.
                for (int j = i + 1; j < 7; j++) {
                    if (parentIndex[j] == i && playerCache[j] != null) {
                        playerCache[i] = playerCache[j];
                        break;
                    }
                }
                if (playerCache[i] == null) {
                    pending++;
                }
            } else {
                // An unwanted slot and every slot sharing its data lose their Player.
                clearPlayerSlot(i);
                for (int j = i + 1; j < 7; j++) {
                    if (parentIndex[j] == i) {
                        clearPlayerSlot(j);
                    }
                }
            }
        }
        return pending;
    }

    private static long pressedLow;
    private static long pressedHigh;
    private static int cheatKeys;

    public static final void resetGameData() {
        secondCampaignProgress = 0;
        activeSlot = 0;
        unlockMask = 0;
        for (int i = 0; i < 6; i++) {
            bestScores[i] = 0;
            bestTimes[i] = 0;
        }
    }

    /**
     * Bytes are read signed, which holds for progress values 0..6; the int fields are
     * little-endian.
     */
    public static final int readGameData(byte[] data, int offset) {
        secondCampaignProgress = data[offset++];
        activeSlot = data[offset++];
        unlockMask = readIntLE(data, offset);
        offset += 4;
        for (int i = 0; i < 6; i++) {
            bestScores[i] = readIntLE(data, offset);
            bestTimes[i] = readIntLE(data, offset + 4);
            offset += 8;
        }
        return offset;
    }

    public static final int writeGameData(byte[] data, int offset) {
        data[offset++] = (byte) secondCampaignProgress;
        data[offset++] = (byte) activeSlot;
        offset = writeIntLE(data, offset, unlockMask);
        for (int i = 0; i < 6; i++) {
            offset = writeIntLE(data, offset, bestScores[i]);
            offset = writeIntLE(data, offset, bestTimes[i]);
        }
        return offset;
    }

    /**
     * For example, bytes 04 03 02 01 give 0x01020304.
     */
    public static final int readIntLE(byte[] data, int offset) {
        return (data[offset] & 255) | (data[offset + 1] & 255) << 8 | (data[offset + 2] & 255) << 16 | (data[offset + 3] & 255) << 24;
    }

    public static final boolean isMaskSet(int bit) {
        return (loadMask & 1 << bit) != 0;
    }

    /**
     * Runs under lock, so a frame never sees half-updated key state.
     */
    public static final void onKeyPressed(int key) {
        synchronized (lock) {
            int action = KeyMapper.toGameAction(gameCanvas, key);
            lastPressTick = getTime();
            // Marks both the raw key code and, for codes that map to game actions 1..12, the
            // action, so callers can test either one.
            markKey(key, true);
            if (action > 0 && action <= Canvas.GAME_D) {
                markKey(action, true);
            }
            if (key >= '0' && key <= '9') {
                // Keeps the last four digit keys, four bits each; for example, keys 5, 0, 7 leave
                // 0x507.
                cheatKeys = (cheatKeys << 4 | key - '0') & 0xFFFF;
                instance.handleCheat(cheatKeys);
            }
            // Soft keys, the language chooser and pause take priority. Anything else reaches
            // handleMenuKey only for FIRE or for negative key codes.
            if (instance.handleSoftKey(key)) {
                return;
            }
            if (action == Canvas.FIRE) {
                handleMenuKey(action);
            } else if (key < 0) {
                handleMenuKey(key);
            }
        }
    }

    public static final void onKeyReleased(int key) {
        synchronized (lock) {
            int action = KeyMapper.toGameAction(gameCanvas, key);
            lastReleaseTick = getTime();
            markKey(key, false);
            if (action > 0 && action <= Canvas.GAME_D) {
                markKey(action, false);
            }
        }
    }

    // bit (key & 63) of the low masks for keys 0-63 (game actions, digits, '*', '#'),
    // of the high masks for 64-127 (negative key codes wrap to the top)
    private static final void markKey(int key, boolean down) {
        // For example, key -6: -6 & 64 is 64 and -6 & 63 is 58, so it uses bit 58 of the high
        // masks.
        long bit = 1L << (key & 63);
        if ((key & 64) == 0) {
            if (down) {
                heldLow |= bit;
                pressedLow |= bit;
            } else {
                heldLow &= ~bit;
            }
        } else if (down) {
            heldHigh |= bit;
            pressedHigh |= bit;
        } else {
            heldHigh &= ~bit;
        }
    }

    /**
     * True from the press until clearPressed or clearPressedMask, even if the key has been
     * released.
     */
    public static final boolean isPressed(int key) {
        return (((key & 64) == 0 ? pressedLow : pressedHigh) & 1L << (key & 63)) != 0;
    }

    public static final boolean isKeyDown(int key) {
        return (((key & 64) == 0 ? heldLow : heldHigh) & 1L << (key & 63)) != 0;
    }

    public static final void clearPressed(int key) {
        if ((key & 64) == 0) {
            pressedLow &= ~(1L << (key & 63));
        } else {
            pressedHigh &= ~(1L << (key & 63));
        }
    }

    public static final void clearPressedMask() {
        pressedLow = 0;
        pressedHigh = 0;
    }

    public static final void clearPendingMasks() {
        clearPressedMask();
    }

    public static final void clearHeldMasks() {
        heldLow = 0;
        heldHigh = 0;
    }

    /**
     * Clears latched presses and cheat digits and restarts the press and release times, so stale
     * input is not replayed after a pause or resume.
     */
    public static final void resetInputState() {
        clearPendingMasks();
        cheatKeys = 0;
        lastPressTick = getTime();
        lastReleaseTick = lastPressTick;
    }

    // direction flags as deltaX/deltaY read them: 1 up, 2 right, 4 down, 8 left
    private static final int directionBits(long mask) {
        int flags = 0;
        if ((mask & 1L << Canvas.UP) != 0) {
            flags |= 1;
        }
        if ((mask & 1L << Canvas.RIGHT) != 0) {
            flags |= 2;
        }
        if ((mask & 1L << Canvas.DOWN) != 0) {
            flags |= 4;
        }
        if ((mask & 1L << Canvas.LEFT) != 0) {
            flags |= 8;
        }
        return flags;
    }

    public static final int getPressedDirection() {
        int flags = directionBits(pressedLow);
        // flags & -flags keeps only the lowest set bit, so one direction wins: up plus right (3)
        // gives up (1).
        return flags & -flags;
    }

    public static final int getDirectionKey() {
        return directionBits(heldLow);
    }

    // time now if a direction was pressed, or has been held for delay since the last step
    // (then it counts as pressed again); -1 otherwise
    public static final int getDirectionKey(int since, int delay) {
        // For example, with delay 200 and the last step at 1100, a held key gives -1 at 1250. At
        // 1300 the held directions are latched again and 1300 is returned, for the caller to pass
        // as since next time.
        int now = getTime();
        if (directionBits(pressedLow) != 0) {
            return now;
        }
        if (directionBits(heldLow) == 0 || now - max(since, lastPressTick) < delay) {
            return -1;
        }
        pressedLow |= heldLow & (1L << Canvas.UP | 1L << Canvas.RIGHT | 1L << Canvas.DOWN | 1L << Canvas.LEFT);
        return now;
    }


	/**
	 * Only slots with their own data can be available. Such a slot is wanted when its table 7
	 * mask, or that of any slot sharing its data, meets loadMask.
	 */
	private static boolean isSlotAvailable(int slot) {
		if (parentIndex[slot] == -1) {
			if ((getTableCell(7, slot, 0) & loadMask) != 0) {
				return true;
			}

			for (int child = slot + 1; child < 7; child++) {
				if (parentIndex[child] == slot && (getTableCell(7, child, 0) & loadMask) != 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Opens /audio only if no stream is open, and restarts reading at slot 0.
	 */
	public static final void openAudioStream() {
		if (dataStream == null) {
			dataStream = new DataInputStream(instance.getClass().getResourceAsStream("/audio"));
			streamPosition = 0;
			streamIndex = 0;
		}
	}

	public static final void closeDataStream() {
		if (dataStream != null) {
			try {
				dataStream.close();
			} catch (Exception ignored) {
			}

			dataStream = null;
		}
	}

	/**
	 * Loads at most one track per call so the time slice is kept. Slots that are not wanted or are
	 * already loaded are passed over.
	 */
	public static final boolean loadNextAudio() {
		if (streamIndex < 7) {
			try {
				if (isSlotAvailable(streamIndex) && playerCache[streamIndex] == null) {
					// Moves forward from streamPosition to the slot's length field, since the
					// stream is read in one direction only.
					dataStream.skipBytes(entryOffsets[streamIndex] - streamPosition);
					int length = dataStream.readUnsignedShort();
					playerCache[streamIndex] = instance.loadPlayer(streamIndex, dataStream, length);
					streamPosition = entryOffsets[streamIndex] + 2 + length;
					loadCounts[1]++;
				}

				++streamIndex;
			} catch (Exception ignored) {
			}
		}

		// After the last slot the stream is closed and the extra progress unit counted by
		// countTracks is added.
		if (streamIndex == 7) {
			closeDataStream();

			// drop unused tracks and let shared slots point to their parent's player
			for (int slot = 6; slot >= 0; --slot) {
				if ((getTableCell(7, slot, 0) & loadMask) == 0) {
					if (parentIndex[slot] == -1) {
						clearPlayerSlot(slot);
					}
				} else if (parentIndex[slot] >= 0) {
					// Shared slots take their parent's Player only now, after the loading pass has
					// reached every parent.
					playerCache[slot] = playerCache[parentIndex[slot]];
				}
			}

			++loadCounts[1];
			return true;
		} else {
			return false;
		}
	}

	public static final Object getPlayerAt(int slot) {
		return playerCache[slot];
	}

	public static final void clearPlayerSlot(int slot) {
		playerCache[slot] = null;
	}

	public static final int getCurrentSlot() {
		return currentSlot;
	}

	/**
	 * Before any audio is loaded and with nothing playing, only the flag is set. Otherwise the
	 * current track is stopped and, if it loops, kept as pendingSlot.
	 */
	public static final void deferSlot() {
		if (!audioLoaded && currentSlot == -1) {
			deferred = true;
		} else {
			int slot = currentSlot;
			clearPlayer();
			if (slot != -1 && isLoopingTrack(slot)) {
				pendingSlot = slot;
			}

			deferred = true;
		}
	}

	/**
	 * Ends a deferral. The current track is stopped if it was not already deferred, then any
	 * pending looping track is started again.
	 */
	public static final void flushDeferred() {
		if (!audioLoaded) {
			deferred = false;
		} else {
			if (!deferred) {
				deferSlot();
			}

			deferred = false;
			if (pendingSlot != -1) {
				playTrack(pendingSlot);
			}

			pendingSlot = -1;
		}
	}

	/**
	 * Applies a change of volume or permission to the current slot. An allowed looping track
	 * restarts; a disallowed one is stopped while currentSlot is kept.
	 */
	public static final void refreshSlot() {
		if (currentSlot != -1) {
			if (isSlotEnabled(currentSlot)) {
				if (isLoopingTrack(currentSlot)) {
					int slot = currentSlot;
					clearPlayer();
					playTrack(slot);
				}
			} else if (activePlayer != null) {
				instance.stopPlayer(activePlayer);
				instance.removeListener(activePlayer);
				activePlayer = null;
			}
		}
	}

	/**
	 * Looping tracks count as active whenever a Player is held; one-shot tracks only while
	 * started.
	 */
	private static final boolean isActiveSlot(int slot) {
		if (currentSlot == slot && activePlayer != null) {
			if (isLoopingTrack(slot)) {
				return true;
			} else if (instance.isPlayerReady(activePlayer)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Music off silences everything. Otherwise tracks with bit 0 follow allowSfx and the rest
	 * follow allowMusic.
	 */
	private static final boolean isSlotEnabled(int slot) {
		if (!isMusicEnabled()) {
			return false;
		} else {
			return isTrackKeptPlaying(slot) ? allowSfx : allowMusic;
		}
	}

	public final void reloadTrackTable() {
		loadTrackTable();
	}

	/**
	 * Reads exactly the track's bytes, so the shared stream stays aligned for the next slot, then
	 * builds a MIDI Player. Any failure yields null, and the slot then counts as not loaded.
	 */
	public final Object loadPlayer(int slot, DataInputStream dataInputStream, int length) {
		try {
			byte[] data = new byte[length];
			Main.readFullyInto(dataInputStream, data, 0, length);
			Player player = PlayerRegistry.createPlayer(new ByteArrayInputStream(data), "audio/midi");
			configurePlayer(player, isLoopingTrack(slot));
			return player;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Fetches the slot's cached Player, readies it and starts it; start failures are ignored.
	 */
	public final Object startPlayer(int slot) {
		Player player = this.createPlayer(slot);
		if (player != null) {
			try {
				player.start();
			} catch (Exception ignored) {
			}
		}

		return player;
	}

	/**
	 * Deallocates as well as stopping, so the Player gives up its prefetched resources; errors are
	 * ignored.
	 */
	public final void stopPlayer(Object handle) {
		Player player = (Player) handle;

		try {
			player.stop();
			player.deallocate();
		} catch (Exception ignored) {
		}

	}

	public final void removeListener(Object handle) {
		((Player) handle).removePlayerListener(this);
	}

	/**
	 * Maps steps 0..4 to levels 0..100; for example, 3 gives 75.
	 */
	public final void applyVolume(Object handle) {
		Control control = ((Player) handle).getControl("VolumeControl");
		if (control != null) {
			((VolumeControl) control).setLevel(soundVolume * 100 / 4);
		}

	}

	/**
	 * 400 is the value of Player.STARTED.
	 */
	public final boolean isPlayerReady(Object handle) {
		return ((Player) handle).getState() == 400;
	}

	/**
	 * When the audio device becomes available again, the current slot is re-applied, which
	 * restarts a looping track.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		if ("deviceAvailable".equals(event)) {
			refreshSlot();
		} else {
			if ("deviceUnavailable".equals(event)) {
			}

		}
	}

	/**
	 * prefetch readies playback, and the listener and volume are set before start. Exceptions
	 * leave the Player as it is.
	 */
	private final Player createPlayer(int slot) {
		Player player = null;

		try {
			player = (Player) getPlayerAt(slot);
			player.prefetch();
			player.addPlayerListener(this);
			this.applyVolume(player);
		} catch (Exception ignored) {
		}

		return player;
	}

	/**
	 * -1 loops forever and 1 plays once. realize is attempted here and a failure is ignored.
	 */
	private final void configurePlayer(Player player, boolean looped) {
		player.setLoopCount(looped ? -1 : 1);

		try {
			player.realize();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Negative ids give null, which screens use for having no title.
	 */
	public static final String getName(int id) {
		if (id < 0) {
			return null;
		} else {
			return labelTexts[id];
		}
	}

	public static final String getNameAt(int id) {
		return labelTexts[id];
	}

	/**
	 * Reads only the index of the language resource: 3 header bytes and a 16-bit count, then per
	 * entry a 16-bit id, a 16-bit length and that many bytes. offset tracks the stream position,
	 * so each id records where its length field starts; the first is at 7.
	 */
	public static final void loadNameOffsets() {
		try {
			DataInputStream stream = new DataInputStream(instance.getClass().getResourceAsStream('/' + instance.languageCode));
			stream.readUnsignedByte();
			stream.readUnsignedByte();
			stream.readUnsignedByte();
			int count = stream.readUnsignedShort();
			int offset = 5;

			for (int n = 0; n < count; ++n) {
				int id = stream.readUnsignedShort();
				offset += 2;
				labelOffsets[id] = offset;
				int length = stream.readUnsignedShort();
				stream.skipBytes(length);
				offset += 2 + length;
			}

			stream.close();
		} catch (Exception ignored) {
		}

	}

	/**
	 * Counts wanted strings that exist in this language but are not loaded yet, and frees strings
	 * outside the mask.
	 */
	public static final int countPendingNames() {
		int pending = 0;

		for (int i = 0; i < 201; i++) {
			if ((getTableCell(5, i, 0) & loadMask) != 0) {
				if (labelTexts[i] == null && labelOffsets[i] != 0) {
					++pending;
				}
			} else {
				labelTexts[i] = null;
			}
		}

		return pending;
	}

	/**
	 * Opens the language resource and positions streamIndex on the first wanted id.
	 */
	public static final void openNameStream() {
		if (dataStream == null) {
			dataStream = new DataInputStream(instance.getClass().getResourceAsStream('/' + instance.languageCode));
			streamPosition = 0;
			streamIndex = -1;
			advanceIndex();
		}
	}

	/**
	 * Reads one missing string per call, passing over wanted ones already loaded. Returns true,
	 * and closes the stream, once every id is done.
	 */
	public static final boolean readNextName() {
		boolean done = false;

		while (streamIndex < 201 && !done) {
			try {
				dataStream.skipBytes(labelOffsets[streamIndex] - streamPosition);
				int length = dataStream.readUnsignedShort();
				if (labelTexts[streamIndex] == null) {
					// The payload after the entry length is itself a readUTF record with its own
					// 16-bit length. streamPosition then moves past the whole entry using the
					// outer length.
					labelTexts[streamIndex] = dataStream.readUTF();
					++loadCounts[1];
					done = true;
				} else {
					dataStream.skipBytes(length);
				}

				streamPosition = labelOffsets[streamIndex] + 2 + length;
				advanceIndex();
			} catch (Exception ignored) {
			}
		}

		if (streamIndex == 201) {
			try {
				dataStream.close();
			} catch (Exception ignored) {
			}

			dataStream = null;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A second call hides a report that is shown. Otherwise every string is loaded with an
	 * all-ones mask, and each /$check record (id, width limit, font, wrapped flag) up to id -1 is
	 * tested, listing the failing ids. Then the saved mask is restored and strings are reloaded,
	 * so those outside it are dropped again.
	 */
	public static final void buildErrorReport() {
		if (currentText != null) {
			currentText = null;
			requestScreenUpdate(true);
		} else {
			int savedMask = loadMask;
			loadMask = -1;
			countPendingNames();
			openNameStream();

			while (!readNextName()) {
			}

			StringBuffer report = new StringBuffer();

			try {
				DataInputStream dataInputStream = new DataInputStream(instance.getClass().getResourceAsStream("/$check"));

				for (short id = dataInputStream.readShort(); id != -1; id = dataInputStream.readShort()) {
					int maxWidth = dataInputStream.readUnsignedShort();
					int font = dataInputStream.readUnsignedByte();
					boolean wrapped = dataInputStream.readBoolean();
					String text = getName(id);
					if (text != null && !checkEntry(text, maxWidth, font, wrapped)) {
						if (report.length() != 0) {
							report.append(", ");
						}

						report.append(id);
					}
				}

				dataInputStream.close();
				System.gc();

				try {
					Thread.sleep(50L);
				} catch (Exception ignored) {
				}
			} catch (Exception ignored) {
			}

			loadMask = savedMask;
			countPendingNames();
			openNameStream();

			while (!readNextName()) {
			}

			currentText = report.toString();
		}
	}

	/**
	 * Draws over the top half: the failing ids on one fill colour, or a different fill with no
	 * text when the report is empty.
	 */
	public static final void drawErrorReport(Graphics g, int width, int height) {
		if (currentText != null) {
			if (currentText.length() > 0) {
				g.setColor(16711680);
				g.fillRect(0, 0, width, height / 2);
				g.setColor(16777215);
				g.drawString(currentText, 0, 0, 0);
			} else {
				g.setColor(65280);
				g.fillRect(0, 0, width, height / 2);
			}
		}
	}

	/**
	 * Moves to the next id that is both wanted and present, or to 201 when none is left.
	 */
	private static void advanceIndex() {
		++streamIndex;

		while (streamIndex < 201 && ((getTableCell(5, streamIndex, 0) & loadMask) == 0 || labelOffsets[streamIndex] == 0)) {
			++streamIndex;
		}

	}

	/**
	 * Font type 1, the system font, is first checked for characters it cannot draw. Then wrapped
	 * text must break cleanly and plain text must fit on one line.
	 */
	private static final boolean checkEntry(String text, int maxWidth, int font, boolean wrapped) {
		if (getFontType(font) == 1 && hasMissingGlyph(text, font)) {
			return false;
		} else if (wrapped) {
			return wrapsCleanly(text, maxWidth, font);
		} else {
			if (measureText(font, text) > maxWidth) {
				return false;
			}

			return true;
		}
	}

	// every wrapped line has to break right after a space, '-', '_' or '|'
	private static final boolean wrapsCleanly(String text, int maxWidth, int font) {
		int length = text.length();
		int pos = 0;
		int fitted;
		// Stops when a line fits no characters or the end is reached; each break inside the text
		// must follow a break character.
		while (pos < length && (fitted = wrapLineLength(font, maxWidth, text, pos)) != 0 && (pos += fitted) < length) {
			char last = text.charAt(pos - 1);
			if (last != ' ' && last != '-' && last != '_' && last != '|') {
				return false;
			}
		}

		return true;
	}

	public static final int signum(int i) {
		return i == 0 ? 0 : (i < 0 ? -1 : 1);
	}

	public static final int absValue(int i) {
		return i < 0 ? -i : i;
	}

	public static final int max(int i, int j) {
		return i > j ? i : j;
	}

	public static final int min(int i, int j) {
		return i < j ? i : j;
	}

	public static final int clamp(int value, int lo, int hi) {
		return value < lo ? lo : (value > hi ? hi : value);
	}

	// integer square root, two bits of the input per step
	public static final int isqrt(int value) {
		int remainder = 0;
		int candidate = 0;
		int root = 0;

		for (int step = 0; step < 16; ++step) {
			root <<= 1;
			remainder = (remainder << 2) + (value >>> 30);
			value <<= 2;
			candidate = (root << 1) + 1;
			if (candidate <= remainder) {
				remainder -= candidate;
				++root;
			}
		}

		return root;
	}

	/**
	 * Shifts the angle by 90 degrees, so cosScaled(0, s) is s.
	 */
	public static final int cosScaled(int degrees, int scale) {
		return sinScaled(degrees + 90, scale);
	}

	// sine of an angle in degrees from a quarter-wave 16.16 table, times scale
	public static final int sinScaled(int degrees, int scale) {
		// For example, sinScaled(150, 100) lands in quadrant 1 and reads table[30] = 32768, giving
		// 50. -30 folds to 330 and gives -50.
		int angle = degrees % 360;
		long sine = 0L;
		if (angle < 0) {
			angle = 360 + angle;
		}

		switch (angle / 90) {
		case 0:
			sine = (long) sineTable[angle];
			break;
		case 1:
			sine = (long) sineTable[180 - angle];
			break;
		case 2:
			sine = -((long) sineTable[angle - 180]);
			break;
		case 3:
			sine = -((long) sineTable[360 - angle]);
		}

		return (int) (sine * (long) scale >> 16);
	}

	/**
	 * Folds StopWatch.randomInt into 0..bound-1 by taking its absolute value and the remainder.
	 */
	public static final int randomMod(int bound) {
		return absValue(StopWatch.randomInt()) % bound;
	}

	/**
	 * Writes the number right-aligned and zero-padded over the whole array and returns its digit
	 * count, at least 1. For example, 305 in 8 chars gives 00000305 and 3, so callers draw from
	 * index 5.
	 */
	public static final int formatInt(char[] digits, int value) {
		int length = 0;

		for (int pos = digits.length - 1; pos >= 0; --pos) {
			if (value > 0) {
				++length;
			}

			digits[pos] = (char) ('0' + value % 10);
			value /= 10;
		}

		return max(1, length);
	}

	/**
	 * Replaces every {n} whose digit equals index. Scanning resumes after the inserted text, so
	 * placeholders inside the replacement are left alone. Only indexes 0..9 can be expressed.
	 */
	public static final void replacePlaceholder(StringBuffer stringBuffer, int index, String replacement) {
		for (int pos = 0; pos < stringBuffer.length() - 1; ++pos) {
			if (stringBuffer.charAt(pos) == '{') {
				char digit = stringBuffer.charAt(pos + 1);
				char close = stringBuffer.charAt(pos + 2);
				if (digit >= '0' && digit <= '9' && digit == 48 + index && close == '}') {
					stringBuffer.delete(pos, pos + 3);
					stringBuffer.insert(pos, replacement);
					pos += replacement.length();
				}
			}
		}

	}

	/**
	 * Returns the field at index, for example splitField("en,de,es", 1, ',') is "de", or null past
	 * the last field.
	 */
	public static final String splitField(String text, int index, char separator) {
		int length = text.length();
		int end;

		for (int start = 0; start < length - 1; start = end + 1) {
			end = text.indexOf(separator, start);
			if (end == -1) {
				end = length;
			}

			if (index == 0) {
				return text.substring(start, end);
			}

			--index;
		}

		return null;
	}

	/**
	 * Signs of dx and dy as direction flags: 1 up, 2 right, 4 down, 8 left. For example, (-3, 5)
	 * gives 12.
	 */
	public static final int directionFlags(int dx, int dy) {
		int flags = 0;
		if (dx < 0) {
			flags = 8;
		} else if (dx > 0) {
			flags = 2;
		}

		if (dy < 0) {
			flags |= 1;
		} else if (dy > 0) {
			flags |= 4;
		}

		return flags;
	}

	/**
	 * Numbers the eight directions clockwise from up: up 0, up-right 1, right 2 and so on to
	 * up-left 7. Zero and other combinations give -1.
	 */
	public static final int toIndex(int flags) {
		switch (flags) {
		case 1:
			return 0;
		case 2:
			return 2;
		case 3:
			return 1;
		case 4:
			return 4;

		case 6:
			return 3;
		case 8:
			return 6;
		case 9:
			return 7;

		case 12:
			return 5;
		default:
			return -1;
		}
	}

	/**
	 * Right counts +1 and left -1, so both together cancel to 0.
	 */
	public static final int deltaX(int flags) {
		return ((flags & 2) == 0 ? 0 : 1) + ((flags & 8) == 0 ? 0 : -1);
	}

	public static final int deltaY(int flags) {
		return ((flags & 4) == 0 ? 0 : 1) + ((flags & 1) == 0 ? 0 : -1);
	}

	/**
	 * Plain loads always use group and index -1, keep working inside the time slice and skip
	 * garbage collection.
	 */
	public static final boolean stepLoading(int mask) {
		return stepLoadingSet(mask, -1, -1, true, false);
	}

	// steps the loading of the given set; true once everything is ready and has been shown for a second
	private static final boolean stepLoadingSet(int mask, int group, int index, boolean wait, boolean collect) {
		long now = System.currentTimeMillis();
		// requestLoad runs once per load. Steps found pending replace the progress counters here,
		// so the later reset only applies when no steps were queued.
		if (!loadStarted) {
			int pending = instance.requestLoad(mask);
			stepsReady = pending == 0;
			if (!stepsReady) {
				loadCounts[0] = pending;
				loadCounts[1] = 0;
			}

			loadStarted = true;
		}

		// Same set as the last call. Finished work returns true only after the set has been on
		// show for a second; otherwise more work runs within the time slice.
		if (mask == loadMask && group == loadGroup && index == loadIndex) {
			if (namesReady && imagesReady && tracksReady && stepsReady) {
				if (now - loadStartTime < 1000L) {
					return false;
				}

				loadStarted = false;
				return true;
			}

			int delay = loadTimeSlice;

			while (runNextLoad() && wait && System.currentTimeMillis() - now < (long) delay) {
			}

			return false;
		}

		// A new set: remember it, then count what it needs. Nothing is loaded on this call.
		loadMask = mask;
		loadGroup = group;
		loadIndex = index;
		loadStartTime = now;
		if (stepsReady) {
			loadCounts[0] = 0;
			loadCounts[1] = 0;
		}

		// Counting also frees assets that the new mask no longer wants.
		int images = countDirtyImages();
		imagesReady = images == 0;
		int tracks = countTracks();
		tracksReady = tracks == 0;
		int names = countPendingNames();
		namesReady = names == 0;
		loadCounts[0] += images + tracks + names;
		if (collect) {
			System.gc();
		}

		return false;
	}

	/**
	 * Fills gameBuffer from the resource with one read call and returns its result, or 0 if
	 * opening failed.
	 */
	public static final int readResourceInto(String path) {
		int length = 0;

		try {
			DataInputStream dataInputStream = new DataInputStream(instance.getClass().getResourceAsStream(path));
			length = dataInputStream.read(gameBuffer);
			dataInputStream.close();
		} catch (Exception ignored) {
		}

		return length;
	}

	/**
	 * The resource is a chain of blocks, each led by a 16-bit length and ended by a zero length.
	 * Block index is copied into gameBuffer and its length returned; an index past the end returns
	 * 0.
	 */
	public static final int findResourceOffset(String path, int index, boolean skipHeader) {
		int result = 0;

		try {
			DataInputStream dataInputStream = new DataInputStream(instance.getClass().getResourceAsStream(path));
			if (skipHeader) {
				dataInputStream.skipBytes(3);
			}

			int length;
			result = length = dataInputStream.readUnsignedShort();

			for (int n = 0; length > 0; ++n) {
				if (n == index) {
					dataInputStream.readFully(gameBuffer, 0, length);
					break;
				}

				dataInputStream.skipBytes(length);
				result = length = dataInputStream.readUnsignedShort();
			}

			dataInputStream.close();
		} catch (Exception ignored) {
		}

		return result;
	}

	public static final int readFullyInto(DataInputStream stream, byte[] buf, int off, int len) throws Exception {
		stream.readFully(buf, off, len);
		return len;
	}

	/**
	 * Serves one unit of work from the first unfinished kind: images, then tracks, then strings,
	 * then steps. Returns false when everything is ready, which stops the caller's loop.
	 */
	private static boolean runNextLoad() {
		if (!imagesReady) {
			imagesReady = loadNextImage();
			return true;
		} else if (!tracksReady) {
			openAudioStream();
			tracksReady = loadNextAudio();
			return true;
		} else if (!namesReady) {
			openNameStream();
			namesReady = readNextName();
			return true;
		} else if (!stepsReady) {
			stepsReady = instance.processLoadSteps();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The last argument of drawSpriteAt is the frame number, passed through to renderFrame.
	 */
	public static final void drawSprite(Graphics g, int id, int x, int y) {
		drawSpriteAt(g, id, x, y, 0);
	}

	public static final void drawSpriteAt(Graphics graphics, int id, int x, int y, int flags) {
		Main.renderFrame(graphics, id, frameData[id], x, y, flags);
	}

	/**
	 * Moves x and y to the anchor point of a width by height box, using the Graphics bits (8
	 * right, 1 horizontal centre, 32 bottom, 2 vertical centre). renderFrame's anchor subtraction
	 * then places the sprite inside the box. For example, a right-anchored sprite in a 100-wide
	 * box at x 0 ends with its right edge at 100.
	 */
	public static final void drawAligned(Graphics g, int id, int x, int y, int width, int height, int flags) {
		byte anchor = frameData[id][2];
		if ((anchor & 8) > 0) {
			x += width;
		} else if ((anchor & 1) > 0) {
			x += width >> 1;
		}

		if ((anchor & 32) > 0) {
			y += height;
		} else if ((anchor & 2) > 0) {
			y += height >> 1;
		}

		Main.renderFrame(g, id, frameData[id], x, y, flags);
	}

	public static final boolean hasOutfit(int id) {
		return frameData[id] != null;
	}

	/**
	 * Header byte 6: nonzero for outfits drawn by drawWidget instead of from images.
	 */
	public static final int getOutfitFlags(int id) {
		return frameData[id][8] & 255;
	}

	/**
	 * Header bytes 4 and 5 hold width and height. 0 means take the value from the first frame's
	 * image, which must then be loaded.
	 */
	public static final int getOutfitWidth(int id) {
		int width = frameData[id][6] & 255;
		return width == 0 ? getImage(id, 0).getWidth() : width;
	}

	public static final int getOutfitHeight(int id) {
		int height = frameData[id][7] & 255;
		return height == 0 ? getImage(id, 0).getHeight() : height;
	}

	public static final Image getImage(int id, int frame) {
		return iconImages[getFrameIndex(id, frame)];
	}

	/**
	 * /outfits holds 3 skipped bytes and a 16-bit count, then per outfit a 16-bit id, a header and
	 * its frame body indexes. After that come the bodies as 3-byte parts and the 5-byte image
	 * entries. The images themselves are decoded later by loadNextImage.
	 */
	public static final void loadOutfits() {
		try {
			DataInputStream dataInputStream = new DataInputStream(instance.getClass().getResourceAsStream("/outfits"));
			dataInputStream.skipBytes(3);
			int count = dataInputStream.readUnsignedShort();

			for (int i = 0; i < count; ++i) {
				int id = dataInputStream.readUnsignedShort();
				int headerLength = dataInputStream.readUnsignedShort();
				byte[] header = new byte[headerLength];
				Main.readFullyInto(dataInputStream, header, 0, headerLength);
				int pointCount = dataInputStream.readUnsignedShort();
				byte[] points = new byte[pointCount * 2];
				Main.readFullyInto(dataInputStream, points, 0, pointCount * 2);
				// packed as: header length, header, point count, points
				byte[] packed = new byte[4 + headerLength + pointCount * 2];
				frameData[id] = packed;
				packed[0] = (byte) (headerLength >> 8);
				packed[1] = (byte) headerLength;
				System.arraycopy(header, 0, packed, 2, headerLength);
				packed[2 + headerLength] = (byte) (pointCount >> 8);
				packed[3 + headerLength] = (byte) pointCount;
				System.arraycopy(points, 0, packed, 4 + headerLength, pointCount * 2);
			}

			bodyCount = dataInputStream.readUnsignedShort();
			bodyData = new byte[bodyCount][];

			int length;
			for (int i = 0; i < bodyCount; ++i) {
				length = dataInputStream.readUnsignedShort() * 3;
				byte[] body = new byte[length];
				Main.readFullyInto(dataInputStream, body, 0, length);
				bodyData[i] = body;
			}

			imageCount = dataInputStream.readUnsignedShort();
			imageEntries = new byte[imageCount][];
			imageFlags = new byte[imageCount];
			iconImages = new Image[imageCount];

			for (int i = 0; i < imageCount; ++i) {
				byte[] entry = new byte[5];
				Main.readFullyInto(dataInputStream, entry, 0, 5);
				imageEntries[i] = entry;
			}

			dataInputStream.close();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Reads the track table, then asks PlayerRegistry to start polling, ignoring any failure.
	 */
	public static final void initSound() {
		loadTrackTable();

		try {
			PlayerRegistry.startPolling();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Flags wanted images that are not decoded yet and frees unwanted ones. The count adds to the
	 * progress total.
	 */
	public static final int countDirtyImages() {
		int pending = 0;

		for (int i = 0; i < imageCount; i++) {
			if ((getTableCell(6, i, 0) & loadMask) != 0) {
				if (iconImages[i] == null) {
					imageFlags[i] = 1;
					++pending;
				}
			} else {
				iconImages[i] = null;
				imageFlags[i] = 0;
			}
		}

		return pending;
	}

	// each image entry: 24-bit offset of its data in /images, 16-bit length
	public static final boolean loadNextImage() {
		// Picks the lowest flagged image, so successive calls take images in index order.
		int i = 0;
		while (i < imageCount && imageFlags[i] == 0) {
			++i;
		}

		if (i == imageCount) {
			closeDataStream();
			return true;
		}

		try {
			if (dataStream == null) {
				dataStream = new DataInputStream(instance.getClass().getResourceAsStream("/images"));
				streamPosition = 0;
			}

			byte[] entry = imageEntries[i];
			int offset = (entry[0] & 255) << 16 | (entry[1] & 255) << 8 | entry[2] & 255;
			int length = (entry[3] & 255) << 8 | entry[4] & 255;
			// Seeks forward from the last position. The entry's flag is cleared after the try even
			// when reading or decoding fails, so the loading loop ends.
			dataStream.skipBytes(offset - streamPosition);
			byte[] data = new byte[length];
			Main.readFullyInto(dataStream, data, 0, length);
			streamPosition = offset + length;
			iconImages[i] = createImageFromBytes(data, length);
			++loadCounts[1];
		} catch (Exception ignored) {
		}

		imageFlags[i] = 0;
		return false;
	}

	/**
	 * The frame count sits right after the header.
	 */
	public static final int getFrameCount(int id) {
		byte[] data = frameData[id];
		int pos = 2 + ((data[0] & 255) << 8 | data[1] & 255);
		return (data[pos] & 255) << 8 | data[pos + 1] & 255;
	}

	// a frame's point is the index of its body: parts of 3 bytes (image, dx, dy)
	private static final byte[] getFrameBody(byte[] data, int frame) {
		int pos = 4 + ((data[0] & 255) << 8 | data[1] & 255) + frame * 2;
		return bodyData[(data[pos] & 255) << 8 | data[pos + 1] & 255];
	}

	/**
	 * Image index of the first part of the frame's body.
	 */
	public static final int getFrameIndex(int id, int frame) {
		return getFrameBody(frameData[id], frame)[0] & 255;
	}

	/**
	 * Shifts x and y from the anchor point to the top-left corner, then draws either the widget or
	 * every part of the body. Parts whose image is not loaded are skipped. 20 is TOP|LEFT.
	 */
	public static final void renderFrame(Graphics g, int id, byte[] data, int x, int y, int frame) {
		byte anchor = data[2];
		if ((anchor & 8) > 0) {
			x -= getOutfitWidth(id);
		} else if ((anchor & 1) > 0) {
			x -= getOutfitWidth(id) >> 1;
		}

		if ((anchor & 32) > 0) {
			y -= getOutfitHeight(id);
		} else if ((anchor & 2) > 0) {
			y -= getOutfitHeight(id) >> 1;
		}

		if (getOutfitFlags(id) != 0) {
			instance.drawWidget(g, id, x, y, getOutfitWidth(id), getOutfitHeight(id), frame);
			return;
		}
		byte[] body = getFrameBody(data, frame);
		for (int i = 0; i < body.length; i += 3) {
			Image image = iconImages[body[i] & 255];
			if (image != null) {
				g.drawImage(image, x + body[i + 1], y + body[i + 2], 20);
			}
		}
	}

    /**
     * Only record 1 is used. A missing store, an empty store or any failure falls back to the
     * resetRecord defaults.
     */
    public static final void loadRecord(String recordName) {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordName, false);
            if (rs == null) {
                instance.resetRecord(recordName);
                return;
            }
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                instance.resetRecord(recordName);
                return;
            }
            rs.getRecord(1, gameBuffer, 0);
            instance.readRecord(recordName, gameBuffer, 0);
            rs.closeRecordStore();
            return;
        } catch (Exception ex) {
            instance.resetRecord(recordName);
        }
    }

    public static final void saveGameData() {
        storeRecord("gamedata");
    }

    /**
     * Serializes into gameBuffer first, then creates the store if needed and adds or overwrites
     * record 1. Failures are ignored.
     */
    public static final void storeRecord(String recordName) {
        try {
            int length = instance.writeRecord(recordName, gameBuffer, 0);
            RecordStore rs = RecordStore.openRecordStore(recordName, true);
            if (rs.getNumRecords() == 0) {
                rs.addRecord(gameBuffer, 0, length);
            } else {
                rs.setRecord(1, gameBuffer, 0, length);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Little-endian, the inverse of readIntLE; returns the offset after the four bytes.
     */
    public static final int writeIntLE(byte[] buffer, int offset, int value) {
        int pos = offset;
        buffer[pos++] = (byte) (value & 255);
        int shifted8 = value >> 8;
        buffer[pos++] = (byte) (shifted8 & 255);
        int shifted16 = shifted8 >> 8;
        buffer[pos++] = (byte) (shifted16 & 255);
        buffer[pos++] = (byte) ((shifted16 >> 8) & 255);
        return pos;
    }

    /**
     * Row-major: cell (row, column) is at row times the table width plus column.
     */
    public static final int getTableCell(int tableIndex, int row, int column) {
        return dbTables[tableIndex][dbColumnCounts[tableIndex] * row + column];
    }

    public static final int getTableRowCount(int tableIndex) {
        return dbTables[tableIndex].length / dbColumnCounts[tableIndex];
    }

    // Table count at byte 3; each table lists its column byte widths, a 16-bit row count
    // and then the cells, big-endian with a signed first byte.
    public static final void loadTables() {
        // The whole /db resource is read into gameBuffer, so it must fit in its 2846 bytes.
        readResourceInto("/db");
        int pos = 3;
        // Steps past byte 3, which holds the table count read next.
        pos++;
        int numTables = gameBuffer[3];
        dbTables = new int[numTables][];
        dbColumnCounts = new int[numTables];
        for (int t = 0; t < numTables; t++) {
            byte cols = gameBuffer[pos++];
            byte[] colWidths = new byte[cols];
            for (int c = 0; c < cols; c++) {
                colWidths[c] = gameBuffer[pos++];
            }
            int rows = ((gameBuffer[pos++] & 255) << 8) | (gameBuffer[pos++] & 255);
            int[] table = new int[rows * cols];
            int cellIndex = 0;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    int value = 0;
                    // Cells are big-endian and only the first byte keeps its sign. For example, a
                    // two-byte cell FF 10 gives -240, and 01 FF gives 511.
                    for (int byteIndex = 0; byteIndex < colWidths[c]; byteIndex++) {
                        int shifted = value << 8;
                        int cellByte = gameBuffer[pos++];
                        if (byteIndex > 0) {
                            cellByte &= 255;
                        }
                        value = shifted | cellByte;
                    }
                    table[cellIndex++] = value;
                }
            }
            dbTables[t] = table;
            dbColumnCounts[t] = cols;
        }
    }

    /**
     * Positions carry 6 fraction bits: toCell(10560) is 165 and fromCell(3) is 192.
     */
    public static final int toCell(int v) {
        return v >> 6;
    }

    public static final int fromCell(int cell) {
        return cell << 6;
    }

    /**
     * 6-bit fixed-point quotient computed in long. For example, divideFixed(128, 64) is 128, that
     * is 2.0 divided by 1.0.
     */
    public static final int divideFixed(int a, int b) {
        return (int) (((long) a << 6) / b);
    }

 
	// Square root in 6-bit fixed point by Newton iteration.
	public static final int fixedRoot(int value)
	{
		// Starts near half the input and averages result and value/result until the change is
		// under 2, for at most 14 rounds. For example, 256 (4.0) goes 160, 131, 128 and returns
		// 128 (2.0).
		int result   = divideFixed(value + 64, 128);
	
		for (int i=0; i<14;i++) {
			 int next = divideFixed(result + divideFixed(value,result), 128);
			if (absValue(result-next)<2) return next;
			
			result = next;
		}
		return result;
	}
    public static final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
        }
        return null;
    }

    public static final Image createImageFromBytes(byte[] data, int length) {
        return Image.createImage(data, 0, length);
    }

    /**
     * Draws one tile of a row-major sheet. It clips to the tile cell inside the current clip,
     * draws the whole sheet offset so the tile lands at x, y, then restores the clip. For example,
     * a 64-wide sheet of 16-wide tiles has 4 per row, so tile 5 is taken from (16, 16).
     */
    public static final void drawTiledImage(Graphics graphics, int x, int y, int tileWidth, int tileHeight, Image image, int tile, int unused) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        int tilesPerRow = image.getWidth() / tileWidth;
        int tileX = (tile % tilesPerRow) * tileWidth;
        int tileY = (tile / tilesPerRow) * tileHeight;
        int left = max(x, clipX);
        int top = max(y, clipY);
        setClip(graphics, left, top, min(x + tileWidth, clipX + clipW) - left, min(y + tileHeight, clipY + clipH) - top);
        graphics.drawImage(image, x - tileX, y - tileY, 20);
        setClip(graphics, clipX, clipY, clipW, clipH);
    }

    /**
     * Per frame, while not paused: advance the counters, run the screen's logic and drop latched
     * presses. Then draw and fire any queued action. The frame is padded to 120 ms; for example,
     * 30 ms of work sleeps 90, and waits of 10 ms or less are skipped.
     */
    public final void renderFrame(Graphics graphics, int width, int height) {
        int time = (int) System.currentTimeMillis();
        if (!enterActionDone()) {
            countFrame();
            updateTimer();
            processFrame();
            clearPendingMasks();
        }
        gameCanvas.refresh();
        setClip(graphics, 0, 0, width, height);
        renderScreen(graphics);
        firePendingKey();
        int sleep = 120 - ((int) System.currentTimeMillis() - time);
        if (sleep > 10) {
            try {
                Thread.sleep(sleep);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Returns true when the key is consumed. The language chooser takes every key, and while
     * paused only the left soft key (-6) resumes.
     */
    public final boolean handleSoftKey(int keyCode) {
        if (choosingLanguage) {
            int action = KeyMapper.toGameAction(gameCanvas, keyCode);
            if (keyCode == -6 || action == Canvas.FIRE) {
                choosingLanguage = false;
                applyLanguage(true);
            } else if (keyCode == -7) {
                notifyDestroyed();
            } else if (action == Canvas.UP) {
                previousLanguage();
            } else if (action == Canvas.DOWN) {
                nextLanguage();
            }
            return true;
        }
        if (enterActionDone()) {
            if (keyCode == -6) {
                requestResume();
            }
            return true;
        }
        // The left soft key runs slot 0, else slot 5. The right one (-7) runs slot 1, else slot 3.
        // Key code 0 runs slot 3. Other keys are left for handleMenuKey.
        if (keyCode == -6) {
            if (tryKey(0)) {
                return true;
            }
            tryKey(5);
        } else {
            if (keyCode == -7) {
                if (tryKey(1)) {
                    return true;
                }
                tryKey(3);
            } else {
                if (keyCode != 0) {
                    return false;
                }
                tryKey(3);
            }
        }
        return true;
    }

    /**
     * Draws from fixed strings with the device's default font.
     */
    public final void drawLanguageMenu() {
        Graphics graphics = screenGraphics;
        int width = ScreenConfig.designWidth;
        int height = ScreenConfig.screenHeight;
        setClip(graphics, 0, 0, width, height);
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        Font font = getDefaultFont();
        int rowHeight = font.getHeight() + 2;
        int totalHeight = height - rowHeight;
        // Rows shrink so all languages fit above the soft-key row. For example, height 160 with a
        // 14-pixel font gives 16-pixel rows, and 5 languages start at y 32.
        int itemHeight = min(rowHeight, totalHeight / (languageCount == 0 ? 1 : languageCount));
        graphics.setFont(font);
        int start = 0;
        int top = totalHeight / 2 - (languageCount * itemHeight) / 2;
        for (int i = 0; i < languageCount; i++) {
            int comma = "English,Deutsch,Espa\u00f1ol,Fran\u00e7ais,Italiano".indexOf(44, start);
            if (comma == -1) {
                comma = "English,Deutsch,Espa\u00f1ol,Fran\u00e7ais,Italiano".length();
            }
            if (languageIndex == i) {
                graphics.setColor(13421772);
                graphics.fillRect(0, top, width, itemHeight);
                graphics.setColor(0);
            } else {
                graphics.setColor(13421772);
            }
            graphics.drawSubstring("English,Deutsch,Espa\u00f1ol,Fran\u00e7ais,Italiano", start, comma - start, width / 2, top + 1, 17);
            top += itemHeight;
            start = comma + 1;
        }
        graphics.setColor(13421772);
        // Narrow screens show only a '>' marker instead of the soft-key words. 36 anchors
        // BOTTOM|LEFT and 40 anchors BOTTOM|RIGHT.
        if (ScreenConfig.designWidth < 120) {
            graphics.drawChar('>', 2, ScreenConfig.screenHeight - 2, 36);
            return;
        }
        String leftText = splitField("Select,W\u00e4hlen,Selecc.,S\u00e9lect.,Selez.", languageIndex, ',');
        String rightText = splitField("Exit,Been.,Salir,Quit.,Esci", languageIndex, ',');
        graphics.drawString(leftText, 2, ScreenConfig.screenHeight - 2, 36);
        graphics.drawString(rightText, ScreenConfig.designWidth - 2, ScreenConfig.screenHeight - 2, 40);
    }

    public final void updateLanguageCode() {
        languageCode = splitField("en,de,es,fr,it", languageIndex, ',');
    }

    private String getDefaultLanguage() {
        return null;
    }

    /**
     * Counts the fields of the language code list: commas plus one.
     */
    private void countLanguages() {
        int start = 0;
        int count = 1;
        for (int comma = "en,de,es,fr,it".indexOf(44, start); comma != -1; comma = "en,de,es,fr,it".indexOf(44, comma + 1)) {
            count++;
        }
        languageCount = count;
    }

    public final void nextLanguage() {
        languageIndex++;
        if (languageIndex >= languageCount) {
            languageIndex = 0;
        }
        applyLanguage(true);
    }

    public final void previousLanguage() {
        languageIndex--;
        if (languageIndex < 0) {
            languageIndex = languageCount - 1;
        }
        applyLanguage(true);
    }

    /**
     * Only a single-language build names its code in a property. A missing property prints as
     * "null" through StringBuffer and so does not match "true". The code found must be one of the
     * listed codes for the index search to stop.
     */
    public final void resolveLanguage() {
        if ("true".equals(new StringBuffer().append(getAppProperty("MIDlet-Single-Language-Only")).toString())) {
            languageCode = getAppProperty("MIDlet-Single-Language-Code");
        } else {
            languageCode = getDefaultLanguage();
        }
        if (languageCode == null) {
            return;
        }
        while (!languageCode.equals(splitField("en,de,es,fr,it", languageIndex, ','))) {
            languageIndex++;
        }
    }

    public final void refreshLanguage() {
        countLanguages();
    }

    /**
     * A choice is needed whenever no code was resolved.
     */
    public final boolean needsLanguageChoice() {
        resolveLanguage();
        if (languageCode == null) {
            return true;
        }
        return false;
    }

    /**
     * Holds one saved rectangle only, so save and restore pairs cannot nest.
     */
    public static final void saveClip(Graphics g) {
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
    }

    public static final void restoreClip(Graphics g) {
        setClip(g, savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    public static final void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static final void intersectClip(Graphics g, int x, int y, int w, int h) {
        g.clipRect(x, y, w, h);
    }

    public static final void drawLineSegment(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public static final void drawHLine(Graphics g, int x1, int y, int x2) {
        g.drawLine(x1, y, x2, y);
    }

    public static final void drawVLine(Graphics g, int x, int y1, int y2) {
        g.drawLine(x, y1, x, y2);
    }

    /**
     * Per-channel weighted average; for example, black with weight 1 and white with weight 3 give
     * 191 in each channel. The two weights must not both be 0.
     */
    public static final int blendColor(int color1, int w1, int color2, int w2) {
        int r1 = redOf(color1);
        int g1 = greenOf(color1);
        int b1 = blueOf(color1);
        int r2 = redOf(color2);
        int g2 = greenOf(color2);
        int b2 = blueOf(color2);
        int totalWeight = w1 + w2;
        return packRgb((r1 * w1 + r2 * w2) / totalWeight, (g1 * w1 + g2 * w2) / totalWeight, (b1 * w1 + b2 * w2) / totalWeight);
    }

    public static final int redOf(int color) {
        return (color >> 16) & 255;
    }

    public static final int greenOf(int color) {
        return (color >> 8) & 255;
    }

    public static final int blueOf(int color) {
        return color & 255;
    }

    public static final int packRgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    /**
     * out[0] is color1 and the last entry is color2, with even steps between them.
     */
    public static final void fillGradient(int color1, int color2, int[] out) {
        int n = out.length - 1;
        for (int i = 0; i <= n; i++) {
            out[i] = blendColor(color1, n - i, color2, i);
        }
    }

    /**
     * Column 2 of table 0: the low byte is 1 when the screen has a pager, the second byte is its
     * slot, and the third byte is a string offset used by preparePager.
     */
    public static final TextPager getScreenPager() {
        int pagerInfo = getTableCell(0, getCurrentScreen(), 2);
        if ((pagerInfo & 255) != 1) {
            return null;
        }
        return screenPagers[(pagerInfo >> 8) & 255];
    }

    public static final TextPager preparePager() {
        TextPager pager = getScreenPager();
        int nameId = (getTableCell(0, getCurrentScreen(), 2) >> 16) & 255;
        // 0 takes the screen's computed text; any other value takes string 46 plus that value.
        pager.setText(nameId == 0 ? instance.getScreenText() : getName(46 + nameId));
        return pager;
    }

    public static final void registerScreen(TextPager pager, int slot, long bounds, int bodyFontId, int headerFontId, int nextPageAction) {
        pager.init(bounds, bodyFontId, headerFontId, nextPageAction);
        screenPagers[slot] = pager;
    }

    /**
     * Measures the lines first so vertical anchors can place the block: 2 centres it in the
     * height, and 32 puts its last line at the bottom.
     */
    public static final void drawWrappedText(Graphics graphics, int x, int y, int width, int height, String text, int headerStyle, int bodyStyle, int anchor) {
        int totalHeight = measureLines(width, height, text, headerStyle, bodyStyle);
        int pos = 0;
        int style = -1;
        for (int i = 0; i < 20; i++) {
            short runLength = wrapLengths[i];
            if (runLength < 0) {
                return;
            }
            int lineHeight = getLineHeight(style = styleAt(style, text, pos, headerStyle, bodyStyle));
            if (i == 0) {
                if ((anchor & 2) != 0) {
                    y = y + height / 2 - totalHeight / 2 + lineHeight / 2;
                } else if ((anchor & 32) != 0) {
                    y = height - totalHeight + lineHeight;
                }
            }
            drawStyledRun(graphics, style, text, pos, runLength, x, y, anchor, false, width);
            y += lineHeight;
            pos += runLength;
        }
    }

    /**
     * Returns how many characters from start fit in limit pixels. Tags in braces add no width
     * except {t}, which jumps to the next tenth of the screen, and '|' ends the line and is
     * consumed. Breaks are preferred after spaces and hyphens; with none, the line is cut where
     * the width ran out.
     */
    public static final int wrapLineLength(int font, int limit, String text, int start) {
        int totalLength = text.length();
        if (totalLength < 1 || start >= totalLength) {
            return 0;
        }
        int breakPos = -1;
        boolean finished = false;
        int pos = start;
        int lastKerning = 0;
        // Finds the tag in effect where the line starts, so an {i} indent is counted in its width.
        scanStyleTag(text, start - 2);
        int width = "{i}".equals(alignTag) ? ScreenConfig.designWidth / 10 : 0;
        while (!finished && width < limit && pos < totalLength) {
            // Spacing for the previous char is added only when another char follows, so a trailing
            // space costs nothing.
            width += lastKerning;
            char ch = text.charAt(pos);
            lastKerning = getCharKerning(font, ch);
            if (ch == '{') {
                pos++;
                for (; ch != '}' && pos < totalLength; pos++) {
                    ch = text.charAt(pos);
                    if (ch == 't') {
                        int tabSize = ScreenConfig.designWidth / 10;
                        width = (width / tabSize + 1) * tabSize;
                    }
                }
                if (pos < totalLength) {
                    width += lastKerning;
                    ch = text.charAt(pos);
                    lastKerning = getCharKerning(font, ch);
                    width += getCharAdvance(font, ch);
                }
            } else {
                width += getCharAdvance(font, ch);
            }
            // A visible char is kept only while the width stays under limit. Once it goes over,
            // pos stays on that char and the loop ends.
            if (ch != ' ' && ch != '\t') {
                if (ch == '-' && width < limit) {
                    breakPos = pos;
                    pos++;
                } else if (ch == '|') {
                    finished = true;
                    pos++;
                } else if (0 < width && width < limit) {
                    pos++;
                }
            } else {
                // A blank is a break point unless it comes before ':', '?' or '!', or sits between
                // two digits, so numbers split by a space stay together.
                char peek;
                if (pos < totalLength - 1) {
                    peek = text.charAt(pos + 1);
                    if (peek >= '0' && peek <= '9') {
                        char prev;
                        if (pos > 0 && ((prev = text.charAt(pos - 1)) < '0' || prev > '9')) {
                            breakPos = pos;
                        }
                    } else if (peek != ':' && peek != '?' && peek != '!') {
                        breakPos = pos;
                    }
                } else {
                    breakPos = pos;
                }
                pos++;
            }
        }
        // After an overflow, trailing blanks are swallowed into this line; otherwise the line
        // backs up to just after the last break point.
        if (!finished && pos < totalLength) {
            char ch = text.charAt(pos);
            if (ch == ' ' || ch == '\t') {
                while ((ch == ' ' || ch == '\t') && pos < totalLength) {
                    ch = text.charAt(pos);
                    pos++;
                }
            } else if (breakPos > -1) {
                pos = breakPos + 1;
            }
        }
        return pos - start;
    }

    /**
     * Draws precomputed runs, each starting where the previous one ended, one line height apart.
     * The clip width serves as the line width.
     */
    public static final void drawLineRuns(Graphics graphics, int x, int y, String text, int start, short[] runLengths, int runOffset, int runCount, int headerStyle, int bodyStyle, int anchor) {
        int pos = start;
        int style = -1;
        for (int i = 0; i < runCount; i++) {
            short runLength = runLengths[runOffset + i];
            scanStyleTag(text, pos + runLength - 2);
            style = styleAt(style, text, pos, headerStyle, bodyStyle);
            drawStyledRun(graphics, style, text, pos, runLength, x, y, anchor, false, rectWidth(currentClipRect()));
            y = y + getLineHeight(style);
            pos += runLength;
        }
    }

    /**
     * For the first line (style < 0) it scans back from pos to the previous '|' for an {h} tag.
     * Later lines keep the current style unless they start a paragraph by following a '|'; then
     * {h} at their start picks the header style.
     */
    public static final int styleAt(int style, String text, int pos, int headerStyle, int bodyStyle) {
        if (style < 0) {
            if (text.length() - pos > 2) {
                char a = text.charAt(pos + 1);
                char b = text.charAt(pos + 2);
                for (int i = pos; i >= 0; i--) {
                    char c = text.charAt(i);
                    if (c == '{' && a == 'h' && b == '}') {
                        return headerStyle;
                    }
                    if (c == '|') {
                        return bodyStyle;
                    }
                    b = a;
                    a = c;
                }
            }
            return bodyStyle;
        }
        if (pos > 0 && text.charAt(pos - 1) != '|') {
            return style;
        }
        if (text.length() - pos > 2 && text.charAt(pos) == '{' && text.charAt(pos + 1) == 'h' && text.charAt(pos + 2) == '}') {
            return headerStyle;
        }
        return bodyStyle;
    }

    /**
     * Fills wrapLengths with up to 20 lines while height remains, marks the rest -1 and returns
     * the summed line heights. The total can exceed height by the last line.
     */
    private static final int measureLines(int width, int height, String text, int headerStyle, int bodyStyle) {
        int totalHeight = 0;
        int count = 0;
        int pos = 0;
        int style = -1;
        while (count < 20 && pos < text.length() && totalHeight < height) {
            int lineHeight = getLineHeight(style = styleAt(style, text, pos, headerStyle, bodyStyle));
            wrapLengths[count] = (short) wrapLineLength(style, width, text, pos);
            totalHeight += lineHeight;
            pos += wrapLengths[count];
            count++;
        }
        while (count < 20) {
            wrapLengths[count] = -1;
            count++;
        }
        return totalHeight;
    }

    /**
     * Trailing blanks and '|' are not drawn. Text after {r} is drawn in a second pass, anchored
     * right at the line's end.
     */
    private static final void drawStyledRun(Graphics graphics, int font, String text, int pos, int runLength, int left, int top, int anchor, boolean unused, int width) {
        char peek;
        for (; runLength > 0 && ((peek = text.charAt(pos + runLength - 1)) == ' ' || peek == '\t' || peek == '|'); runLength--) {
        }
        int length = pos + runLength;
        int rPos = text.indexOf("{r}", pos);
        if (rPos >= pos && rPos < length) {
            length = rPos + "{r}".length();
        }
        // {c} forces horizontal centring. Any other tag forces left alignment, and {i} also
        // indents by a tenth of the screen.
        if (alignTag != null) {
            if (alignTag.equals("{c}")) {
                anchor = (anchor | 1) & -13;
            } else {
                anchor = (anchor | 4) & -10;
                if (alignTag.equals("{i}")) {
                    left += ScreenConfig.designWidth / 10;
                }
            }
        }
        if ((anchor & 1) != 0) {
            left += width / 2;
        } else {
            if ((anchor & 8) != 0) {
                left += width;
            }
        }
        int segStart = pos;
        int tagStart;
        // Draws the text between tags; a tag ending in t advances to the next tab stop.
        while ((tagStart = text.indexOf(123, segStart)) >= 0 && tagStart < length) {
            int tabWidth;
            left += drawSubstring(font, graphics, text, segStart, tagStart - segStart, left, top, anchor);
            segStart = text.indexOf(125, segStart);
            if (segStart < 0 || segStart >= length) {
                segStart = length;
                break;
            }
            if (text.charAt(segStart - 1) == 't') {
                tabWidth = ScreenConfig.designWidth / 10;
                left = (left / tabWidth + 1) * tabWidth;
            }
            segStart++;
        }
        drawSubstring(font, graphics, text, segStart, length - segStart, left, top, anchor);
        if (length < pos + runLength) {
            // 24 is TOP|RIGHT, so the {r} part ends at the right edge.
            drawStyledRun(graphics, font, text, length, (pos + runLength) - length, 0, top, 24, unused, width);
        }
    }

    /**
     * Searches back from pos toward the start of the paragraph for the nearest {l}, {c} or {i}.
     * Reaching a '|' or the start of the string first leaves no tag.
     */
    private static final void scanStyleTag(String text, int pos) {
        for (int i = pos; i >= 0; i--) {
            char c = text.charAt(i);
            if (c == '|') {
                alignTag = null;
                return;
            }
            if (c == '}' && i > 1 && text.charAt(i - 2) == '{') {
                char kind = text.charAt(i - 1);
                if (kind == 'l') {
                    alignTag = "{l}";
                    return;
                }
                if (kind == 'c') {
                    alignTag = "{c}";
                    return;
                }
                if (kind == 'i') {
                    alignTag = "{i}";
                    return;
                }
            }
        }
        alignTag = null;
    }

    public final TextPager createMenuCursor() {
        return new MenuCursor();
    }

    /**
     * Same cursor, with byPage set.
     */
    public final TextPager createReversedCursor() {
        MenuCursor cursor = new MenuCursor();
        cursor.byPage = true;
        return cursor;
    }

    public final TextPager createStepScroller() {
        return new StepScroller();
    }

    /**
     * Four pager slots over the popup text box, with body and header font 3, advancing on action
     * 11.
     */
    public final void initScreens() {
        registerScreen(instance.createMenuCursor(), 0, Layout.popupTextBox, 3, 3, 11);
        registerScreen(instance.createMenuCursor(), 1, Layout.popupTextBox, 3, 3, 11);
        registerScreen(instance.createReversedCursor(), 2, Layout.popupTextBox, 3, 3, 11);
        registerScreen(instance.createStepScroller(), 3, Layout.popupTextBox, 3, 3, 11);
    }

    public final void applyLanguage(boolean redraw) {
        updateLanguageCode();
        if (redraw) {
            gameCanvas.refresh();
        }
    }

    public static final int[] fontStyles = {Font.SIZE_SMALL, Font.SIZE_MEDIUM | Font.STYLE_BOLD, Font.SIZE_SMALL | Font.STYLE_BOLD, Font.SIZE_MEDIUM, Font.SIZE_LARGE | Font.STYLE_BOLD, Font.SIZE_SMALL, Font.SIZE_MEDIUM};
    public static final int[] fontColors = {16777215, 16763904, 13421772, 13421772, 16777215, 8421504, 16724736};
    public static final int[] fontSpacing = {0, 0, 0, 0, 1, 0, 0};

    public static final Font fontOf(int font) {
        if (fonts[font] == null) {
            int style = fontStyles[font];
            // Style bits (bold, italic, underline) are the low three and size bits are 8 and 16.
            // Each font is created once per index and cached.
            fonts[font] = Font.getFont(Font.FACE_PROPORTIONAL, style & 7, style & 24);
        }
        return fonts[font];
    }

    public static final Font getDefaultFont() {
        return Font.getDefaultFont();
    }

    /**
     * 1 when no bitmap blob is held for the index, which means the system font is used.
     */
    public static final int getFontType(int font) {
        return fontBlobs[font] == null ? 1 : 0;
    }

    public static final boolean hasMissingGlyph(String text, int font) {
        Font f = fontOf(font);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // A visible char other than '|' with no width cannot be drawn in this font.
            if (ch > ' ' && ch != '|' && f.charWidth(ch) <= 0) {
                return true;
            }
        }
        return false;
    }

    public static final int getLineHeight(int font) {
        return fontOf(font).getHeight();
    }

    public static final int getAscent(int font) {
        return fontOf(font).getBaselinePosition();
    }

    /**
     * A space's width counts as spacing rather than advance, and every char also gets the font's
     * extra spacing. measureSubstring adds both, so each char costs its width plus spacing.
     */
    public static final int getCharAdvance(int font, char ch) {
        return ch == ' ' ? 0 : fontOf(font).charWidth(ch);
    }

    public static final int getCharKerning(int font, char ch) {
        return ch == ' ' ? fontOf(font).charWidth(ch) + fontSpacing[font] : fontSpacing[font];
    }

    public static final int measureText(int font, String text) {
        return measureSubstring(font, text, 0, text.length());
    }

    public static final int measureSubstring(int font, String text, int start, int length) {
        int width = 0;
        for (int i = start; i < start + length; i++) {
            char ch = text.charAt(i);
            width += getCharAdvance(font, ch) + getCharKerning(font, ch);
        }
        return width;
    }

    public static final int drawString(int font, String text, int x, int y, int anchor) {
        return drawSubstring(font, screenGraphics, text, 0, text.length(), x, y, anchor);
    }

    public static final int drawChars(int font, Graphics g, char[] chars, int offset, int length, int x, int y, int anchor) {
        return drawSubstring(font, g, new String(chars, offset, length), 0, length, x, y, anchor);
    }

    // Text anchors as for Graphics, VCENTER included; returns the width drawn.
    public static final int drawSubstring(int font, Graphics g, String text, int start, int length, int x, int y, int anchor) {
        // Chars are drawn one at a time so the extra spacing is applied between them.
        int width = measureSubstring(font, text, start, length);
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= getLineHeight(font) / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= getLineHeight(font);
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= getAscent(font);
        }
        g.setFont(fontOf(font));
        g.setColor(fontColors[font]);
        for (int i = start; i < start + length; i++) {
            char ch = text.charAt(i);
            g.drawChar(ch, x, y, Graphics.TOP | Graphics.LEFT);
            x += getCharAdvance(font, ch) + getCharKerning(font, ch);
        }
        return width;
    }

	/**
	 * Text source per screen for its pager; null for screens without computed text.
	 */
	public final String getScreenText() {
		switch (getCurrentScreen()) {
			case 6:
				return getLoadingText();
			case 12:
				return getSelectedAboutLabel();
			case 16:
				return getEmptyText();
			case 17:
				return getLevelDescription();
			case 24:
				return getResultText();
			case 25:
				return getLevelName();
			case 28:
				return getQuitQuestion();
			case 34:
				return getBloodLevelName();
			case 35:
				return getBloodLevelLabel();
			case 36:
				return getStatusText();
			case 37:
				return getCaptionText();
			case 38:
				return getHintText();
			case 43:
				return getLabelText();
			case 47:
				return getEmptyText();
			case 48:
				return getName(47 + helpPage);
			case 49:
				return getAboutText();
			case 52:
				return getModeSummaryLabel();
			case 53:
				return getPromptText();
			case 57:
				return getMessageText();
			default:
				return null;
		}
	}

	/**
	 * Selection sources differ by screen; any other screen uses its highlighted menu row.
	 */
	public static final int getSelection() {
		switch (getCurrentScreen()) {
			case 9:
				return infoChoice;
			case 30:
				return gameMode == 3 ? challengeLevel : skirmishLevel;
			case 45:
				return helpPage;
			case 46:
				return modeChoice;
			case 50:
				return helpPage;
			case 51:
				return modeChoice;
			default:
				return getMenuRow();
		}
	}

	/**
	 * Screen 16 updates both modeChoice and the menu row. A real change rebuilds actions, since
	 * conditions such as isUnlocked depend on the selection.
	 */
	public static final void setSelection(int value) {
		int previous = getSelection();
		switch (getCurrentScreen()) {
			case 9:
				infoChoice = value;
				break;
			case 16:
				modeChoice = value;
				setMenuRow(value);
				break;
			case 30:
				if (gameMode == 3) {
					challengeLevel = value;
				} else {
					skirmishLevel = value;
				}
				break;
			case 45:
				helpPage = value;
				break;
			case 46:
				modeChoice = value;
				break;
			case 50:
				helpPage = value;
				break;
			case 51:
				modeChoice = value;
				break;
			default:
				setMenuRow(value);
				break;
		}
		if (value != previous) {
			refreshActions();
		}
	}

	public static final int getSelectionCount() {
		switch (getCurrentScreen()) {
			case 9:
				return instance.getAboutTitleCount();
			case 30:
				return instance.getMapCount();
			case 45:
				return instance.getHelpPageCount();
			case 46:
				return instance.getOptionCount();
			case 50:
				return instance.getHelpPageCount();
			case 51:
				return instance.getOptionCount();
			default:
				return getMenuItemCount();
		}
	}

	/**
	 * Negative means locked. Screen 17 is locked past campaign mission 5, or when demo rules
	 * forbid play.
	 */
	public static final int getSelectionLock(int index) {
		switch (getCurrentScreen()) {
			case 17:
				return gameMode == 1 && missionIndex > 5 || !instance.canPlayDemo() ? -1 : 0;
			case 30:
				return instance.getMapLock(index);
			default:
				return instance.getItemLock(index);
		}
	}

	public static final String getSelectionLabel(int index) {
		switch (getCurrentScreen()) {
			case 9:
				return instance.getAboutTitleName(index);
			case 30:
				return instance.getMapName(index);
			case 45:
				return instance.getHelpPageTitle(index);
			case 46:
				return instance.getOptionName(index);
			case 50:
				return instance.getHelpPageTitle(index);
			case 51:
				return instance.getOptionName(index);
			default:
				return getCommandLabel(index);
		}
	}

	/**
	 * Task 1 loads the saved data and resources. The task number is the worker's slot.
	 */
	public final void runTask(int task) {
		switch (task) {
			case 0:
				return;
			case 1:
				loadResources();
				break;
			default:
				break;
		}
	}

	/**
	 * Finds its own slot under the workerThreads lock; a thread that is not registered exits.
	 * Afterwards the slot is cleared only if no newer thread has taken it.
	 */
	public final void run() {
		int index;
		synchronized (workerThreads) {
			index = findThreadIndex();
			if (index == -1) {
				return;
			}
		}
		try {
			runTask(index);
		} catch (Exception ignored) {}
		synchronized (workerThreads) {
			if (!isThreadStale(index)) {
				clearThreadSlot(index);
			}
		}
	}

	public static final boolean isThreadStale(int index) {
		synchronized (workerThreads) {
			return (workerThreads[index] != Thread.currentThread());
		}
	}

	public static final void clearThreadSlot(int index) {
		synchronized (workerThreads) {
			workerThreads[index] = null;
		}
	}

	public static final void launchThread(int threadId) {
		startWorker(threadId, 1);
	}

	/**
	 * Registered before start, so run can always find its slot. Priority 1 is Thread.MIN_PRIORITY.
	 */
	public static final void startWorker(int threadId, int priority) {
		Thread t = new Thread(instance);
		t.setPriority(priority);
		synchronized (workerThreads) {
			workerThreads[threadId] = t;
		}
		t.start();
	}

	private static final int findThreadIndex() {
		Thread current = Thread.currentThread();
		for (int i = 0; i < 3; i++) {
			if (workerThreads[i] == current) return i;
		}
		return -1;
	}

	/**
	 * Saves unless the current screen is 18, the splash screen drawn by tickSplash.
	 */
	public final void destroyApp(boolean unconditional) {
		synchronized (lock) {
			stopTimer();
			if (getCurrentScreen() == 18) {
				return;
			}
			saveGameData();
		}
	}

	/**
	 * Runs once. gameState becomes 2 first, so resumeGame then moves it to running. Tables load
	 * before the pagers and before any screen is entered.
	 */
	public final void initialize() {
		synchronized (lock) {
			if (gameState == 0) {
				gameState = 2;
				startGame(this);
				loadTables();
				initScreens();
				resumeGame();
				display.setCurrent(gameCanvas);
				loadSplash();
			}
		}
	}

	public final void tickSplash() {
		drawSplashFrame();
	}

	/**
	 * Worker task. After a short delay it loads the save data, string index, outfits and sound,
	 * then performs action 49 under lock.
	 */
	public final void loadResources() {
		try {
			Thread.sleep(500L);
		} catch (Exception ignored) {}
		loadRecord("gamedata");
		loadNameOffsets();
		loadOutfits();
		initSound();
		// Keep the splash screens up for at least six seconds in total
		int remaining = 6000 - getElapsed();
		// For example, if loading finishes at 2500 ms it sleeps 3500; with under 100 ms left it
		// continues at once.
		if (remaining >= 100) {
			try {
				Thread.sleep(remaining);
			} catch (Exception ignored) {}
		}
		synchronized (lock) {
			performKey(49);
		}
	}

	/**
	 * Loads "/splash.png" and then "/splash.png2".
	 */
	public static final void loadSplash() {
		splashImages = new Image[2];
		splashImages[0] = loadImage("/splash.png");
		for (int i = 1; i < 2; i++) {
			splashImages[i] = loadImage("/splash.png" + (i + 1));
		}
		repaintNow(gameCanvas);
	}

	/**
	 * Each splash image is drawn once and then released, and later frames only clear on a full
	 * redraw. After 3 s the next image follows, and once both are done the screen is cleared each
	 * frame.
	 */
	private static final void drawSplashFrame() {
		if (splashIndex < 2) {
			int now = getElapsed();
			if (splashImages[splashIndex] != null) {
				clearScreen();
				screenGraphics.drawImage(splashImages[splashIndex], ScreenConfig.designWidth / 2, ScreenConfig.screenHeight / 2, 3);
				splashImages[splashIndex] = null;
				splashShownAt = now;
			} else {
				if (isRedrawPending()) {
					clearScreen();
				}
				if (now - splashShownAt > 3000) {
					splashIndex++;
				}
			}
			return;
		}
		clearScreen();
	}

	private static final void clearScreen() {
		setClip(screenGraphics, 0, 0, ScreenConfig.designWidth, ScreenConfig.screenHeight);
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, ScreenConfig.designWidth, ScreenConfig.screenHeight);
	}

	public final void pauseApp() {}

	public static final void countFrame() {
		tickCount++;
	}

	/**
	 * Blocks until whoever holds lock releases it.
	 */
	public static final void awaitLock() {
		synchronized (lock) {}
	}

	public static final void requestPause() {
		synchronized (lock) {
			pauseGame();
		}
	}

	public static final void requestResume() {
		resumeGame();
	}

	/**
	 * The language chooser replaces all drawing until a language is picked. Otherwise it draws the
	 * normal frame, the pause overlay when paused, and the string check report.
	 */
	public static final void paintFrame(Graphics graphics, int width, int height) {
		synchronized (lock) {
			if (instance.choosingLanguage) {
				screenGraphics = graphics;
				instance.drawLanguageMenu();
				return;
			}
			instance.renderFrame(graphics, width, height);
			if (enterActionDone()) {
				drawPauseOverlay(graphics);
			}
			drawErrorReport(graphics, width, height);
		}
	}

	/**
	 * The bar is at least 44 pixels or a third of the height. Its texts come from fixed lists
	 * chosen by languageIndex.
	 */
	private static final void drawPauseOverlay(Graphics graphics) {
		int barHeight = max(44, ScreenConfig.screenHeight / 3);
		graphics.setColor(0);
		graphics.fillRect(0, ScreenConfig.screenHeight - barHeight, ScreenConfig.designWidth, barHeight);
		graphics.setColor(13421772);
		drawLineSegment(graphics, 1, ScreenConfig.screenHeight - barHeight + 2, ScreenConfig.designWidth - 2, ScreenConfig.screenHeight - barHeight + 2);
		graphics.setFont(getDefaultFont());
		graphics.drawString(splitField("Paused,Pausiert,En pausa,Pause,In pausa", instance.languageIndex, ','), ScreenConfig.designWidth / 2, ScreenConfig.screenHeight - barHeight + 6, 17);
		graphics.drawString(splitField("Resume,Weiter,Seguir,Retour,Riprendi", instance.languageIndex, ','), 2, ScreenConfig.screenHeight - 2, 36);
	}

	/**
	 * True while gameState is 2, paused or not yet started. The static field of the same name is a
	 * separate flag.
	 */
	public static final boolean enterActionDone() {
		return (gameState == 2);
	}

	/**
	 * Input is cleared first so keys from before the pause are not replayed. The rest runs only
	 * when leaving the paused state.
	 */
	public static final void resumeGame() {
		resetInputState();
		clearHeldMasks();
		if (gameState == 2) {
			gameState = 1;
			resumeTimer();
			flushDeferred();
			requestScreenUpdate(true);
			gameCanvas.refresh();
		}
	}

	/**
	 * Ignored once isGameOver is set. Defers audio, stops the timer and forces a full redraw.
	 */
	public static final void pauseGame() {
		if (isGameOver) return;
		if (gameState == 1) {
			gameState = 2;
			resetInputState();
			clearHeldMasks();
			deferSlot();
			requestScreenUpdate(true);
			pauseTimer();
			gameCanvas.refresh();
		}
	}

	public static final int getTime() {
		return timer.elapsed;
	}

	/**
	 * Time spent on the current screen, capped at its timeout.
	 */
	public static final int getElapsed() {
		return min(getTime() - screenStartTime, screenDeadline - screenStartTime);
	}

	public static final int getRemaining() {
		return max(screenDeadline - getTime(), 0);
	}

	public static final int getDuration() {
		return screenDeadline - screenStartTime;
	}

	public static final int getCurrentScreen() {
		return currentScreen;
	}

	public static final StopWatch getTimer() {
		return timer;
	}

	/**
	 * Slot 0 wins over slot 5, and -128 in both gives no label.
	 */
	public static final String getLeftSoftKeyLabel() {
		int slot = keySlots[0];
		if (slot == -128) {
			slot = keySlots[5];
		}
		if (slot == -128) {
			return null;
		} else {
			return getNameAt(slot);
		}
	}

	public static final String getRightSoftKeyLabel() {
		int slot = keySlots[1];
		if (slot == -128) {
			slot = keySlots[3];
		}
		if (slot == -128) {
			return null;
		} else {
			return getNameAt(slot);
		}
	}

	public static final boolean tryKey(int index) {
		int slot = keySlots[index];
		if (slot == -128) return false;
		performKey(slot);
		return true;
	}

	public static final int getMenuItemCount() {
		return listKeyCount;
	}

	public static final int getMenuRow() {
		return screenValues[currentScreen];
	}

	public static final void setMenuRow(int value) {
		screenValues[currentScreen] = value;
		requestScreenUpdate(false);
	}

	public static final String getCommandLabel(int index) {
		return getNameAt(listKeys[index]);
	}

	/**
	 * -128 when index is past the list.
	 */
	public static final int getMenuAction(int index) {
		if (listKeyCount < index) return -128;
		return listKeys[index];
	}

	/**
	 * changed asks for a full redraw. The request accumulates until a frame is drawn.
	 */
	public static final void requestScreenUpdate(boolean changed) {
		redrawRequested = true;
		screenChanged = (screenChanged || changed);
	}

	/**
	 * A nonzero low byte in column 1 of table 0 means the screen redraws every frame.
	 */
	private static final boolean shouldRender() {
		boolean alwaysRedraw = ((getTableCell(0, currentScreen, 1) & 255) != 0);
		return ((redrawRequested) || (alwaysRedraw) || (enterActionDone()));
	}

	public static final boolean isRedrawPending() {
		return ((fullRedraw) || (enterActionDone()));
	}

	public static final void resumeTimer() {
		timer.start();
	}

	public static final void pauseTimer() {
		timer.pause();
	}

	public static final void stopTimer() {
		timer.reset();
	}

	/**
	 * Going forward records the previous screen for result -4; returning does not, so back chains
	 * work. changingScreen keeps refreshActions from running during the switch.
	 */
	private static final void goToScreen(int toScreen, boolean returning) {
		int fromScreen = currentScreen;
		if (!returning) {
			returnScreens[toScreen] = fromScreen;
		}
		changingScreen = true;
		leaveScreen();
		currentScreen = toScreen;
		enterScreen();
		changingScreen = false;
		requestScreenUpdate(fromScreen != toScreen);
	}

	/**
	 * Held keys are cleared so a long press does not repeat into the new screen.
	 */
	private static final boolean pressKey(int index) {
		if (keySlots[index] != -128) {
			tryKey(index);
			clearHeldMasks();
			return true;
		}
		return false;
	}

	/**
	 * FIRE (8) uses slot 5 and key code -8 uses slot 4. Anything else is looked up as an action
	 * keyed by the negated code; for example, -5 becomes action 5.
	 */
	public static final boolean handleMenuKey(int key) {
		if (key == 8 && pressKey(5)) {
			return true;
		}
		if (key == -8 && pressKey(4)) {
			return true;
		}
		if (performKey(-key)) {
			return true;
		}
		return false;
	}

	public static final void setPendingKey(int keyCode) {
		pendingKey = keyCode;
	}

	/**
	 * Fires the queued action once, since performKey clears pendingKey first.
	 */
	public static final boolean firePendingKey() {
		if (pendingKey != -1) {
			return performKey(pendingKey);
		}
		return false;
	}

	/**
	 * Every call first applies up and down presses to the choice list. A key matching the pager's
	 * advance action turns the page instead of being looked up.
	 */
	public static final boolean performKey(int key) {
		pendingKey = -1;
		if (choiceCount > 0) {
			int prevRow = choiceIndex;
			choiceIndex = stepIndex(choiceIndex, choiceCount, true);
			if (choiceIndex != prevRow) {
				requestScreenUpdate(false);
				setSelection(choiceIndex);
			}
		}
		if ((activePager != null) && (activePager.getAdvanceAction() == key)) {
			activePager.advance();
			refreshPending();
			return true;
		}
		int prevScreen = currentScreen;
		// Low byte: condition, second byte: command, upper bits: result
		int cmd = getSlotValue(key);
		// For example, 0x110400: condition 0 passes, command 4 opens the selected item, and result
		// 17 goes to screen 17. A key with no row gives 0, which does nothing and returns false.
		if (!checkCondition(cmd & 255)) return false;
		dispatchCmd(cmd >> 8 & 255);
		// The result is ignored when the command itself changed the screen.
		if (prevScreen == currentScreen) {
			return handleResult(cmd >> 16);
		}
		return false;
	}

	/**
	 * Command ids come from the tables; 0 and unlisted ids do nothing.
	 */
	private static final void dispatchCmd(int cmdId) {
		switch (cmdId) {
			case 45:
				instance.loadProperties();
				break;
			case 21:
				instance.loadProgress();
				break;
			case 44:
				instance.stopMusic();
				break;
			case 41:
				instance.lowerBloodLevel();
				break;
			case 22:
				instance.nextLanguage();
				break;
			case 24:
				instance.finishLoading();
				break;
			case 18:
				instance.stopGame();
				break;
			case 40:
				instance.raiseBloodLevel();
				break;
			case 19:
				instance.leaveGame();
				break;
			case 5:
				instance.closeCurrentItem();
				break;
			case 4:
				instance.openSelectedItem();
				break;
			case 6:
				instance.selectNextPage();
				break;
			case 7:
				instance.selectPreviousPage();
				break;
			case 43:
				instance.playJingle();
				break;
			case 8:
				instance.applyPageChoice();
				break;
			case 26:
				instance.selectTutorial();
				break;
			case 12:
				instance.enterRunState();
				break;
			case 13:
				instance.playMenuMusic();
				break;
			case 37:
				instance.turnAboutPage();
				break;
			case 2:
				instance.startNewGame();
				break;
			case 11:
				instance.initApp();
				break;
			case 1:
				instance.adjustVolume();
				break;
			case 42:
				instance.applySelection();
				break;
			case 10:
				instance.restoreSelection();
				break;
			case 25:
				instance.updateLoading();
				break;
			case 17:
				instance.enterPauseState();
				break;
			case 20:
				instance.shutdown();
				break;
			case 27:
				instance.toggleSound();
				break;
			case 16:
				instance.resumeMusic();
				break;
			case 14:
				instance.startGame();
				break;
			case 28:
				instance.enableSound();
				break;
			case 29:
				instance.disableSound();
				break;
			case 3:
				instance.resetStats();
				break;
			case 31:
				instance.resetIntroCaptions();
				break;
			case 36:
				instance.resetAboutPage();
				break;
			case 15:
				instance.selectSkirmish();
				break;
			case 9:
				instance.saveSelection();
				break;
			case 38:
				instance.onResize();
				break;
			case 30:
				instance.selectCampaign();
				break;
			case 32:
				instance.recordLevelResult();
				break;
			case 34:
				instance.clearLevelScore();
				break;
			case 33:
				instance.selectSecondCampaign();
				break;
			case 35:
				instance.tickIntroCaptions();
				break;
			case 39:
				instance.previousLanguage();
				break;
			case 23:
				instance.startLoading();
				break;
			case 46:
				instance.loadMenuAssets();
				break;
			case 47:
				instance.reloadMenuAssets();
				break;
			case 48:
				instance.loadLevelAssets();
				break;
			case 49:
				instance.loadBootAssets();
				break;
			case 50:
				instance.pressE();
				break;
			case 51:
				instance.pressF();
				break;
			case 52:
				instance.pressG();
				break;
			case 53:
				instance.pressH();
				break;
			case 54:
				// After a script tick, the music follows phase when phase names another slot that
				// has a loaded Player.
				ScriptRunner.runTick();
				if (phase != currentSlot && getPlayerAt(phase) != null) {
					instance.resumeMusic();
				}
				break;
			case 55:
				requestPause();
				break;
			case 56:
				buildErrorReport();
				break;
			default:
				break;
		}
	}

	/**
	 * 0xff means no task; otherwise the id is both a worker slot and runTask's task number.
	 */
	private static final void startScreenTask(int actionId) {
		if (actionId == 0xff) return;
		launchThread(actionId);
	}

	/**
	 * Performs the action of the highlighted menu row.
	 */
	private static final void triggerStoredKey() {
		performKey(listKeys[screenValues[currentScreen]]);
	}

	// 0: nothing, -3: handled, -2: run the stored selection, -1: quit,
	// -4: back to the previous screen, 60 and up: jump table, else a screen id
	private static final boolean handleResult(int result) {
		if (result == 0) return false;
		if (result == -3) return true;
		if (result == -2) {
			triggerStoredKey();
		} else if (result == -1) {
			quitApp();
		} else if (result == -4) {
			goToScreen(returnScreens[currentScreen], true);
		} else if (result >= 60) {
			followJump(result);
		} else {
			goToScreen(result, false);
		}
		return true;
	}

	private static final void quitApp() {
		currentScreen = 0;
		clearSlots();
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	/**
	 * Table 2 gives the first row in table 3. Rows are tried in order and the first whose
	 * condition passes is run, so each chain must end in a row that always passes. The result is
	 * taken unsigned here.
	 */
	private static final void followJump(int jumpIndex) {
		int row = getTableCell(2, jumpIndex - 60, 0);
		for (;;) {
			int cmd = getTableCell(3, row, 0);
			if (checkCondition(cmd & 255)) {
				dispatchCmd(cmd >> 8 & 255);
				handleResult(cmd >>> 16);
				return;
			}
			row++;
		}
	}

	// Condition ids above 127 test the negated condition
	private static final boolean checkCondition(int condId) {
		boolean invert = false;
		if (condId > 127) {
			// Subtracts 127, so for example 131 tests the negation of condition 4 and 128 that of
			// condition 1. 0 and unknown ids pass.
			condId -= 127;
			invert = true;
		}
		boolean result = true;
		switch (condId) {
			case 3:
				result = instance.isGoreHigh();
				break;
			case 20:
				result = instance.isTrialMode();
				break;
			case 17:
				result = instance.isDemoUrl();
				break;
			case 2:
				result = instance.needsLanguageChoice();
				break;
			case 8:
				result = instance.isVolumeOn();
				break;
			case 4:
				result = instance.hasResult();
				break;
			case 14:
				result = instance.hasExtraMenu();
				break;
			case 18:
				result = instance.canPlayDemo();
				break;
			case 10:
				result = instance.isSoundToggleOff();
				break;
			case 11:
				result = instance.processLoadSteps();
				break;
			case 1:
				result = instance.isGetMore();
				break;
			case 12:
				result = instance.isEarlyLevel();
				break;
			case 7:
				result = instance.isSoundOn();
				break;
			case 5:
				result = instance.isGameLost();
				break;
			case 15:
				result = instance.isUnlocked();
				break;
			case 9:
				result = instance.isSoundToggleOn();
				break;
			case 13:
				result = instance.isNewRecordFlag();
				break;
			case 6:
				result = instance.isGameWon();
				break;
			case 16:
				result = instance.isDemoMode();
				break;
			case 19:
				result = instance.hasCheat();
				break;
			default:
				result = true;
				break;
		}
		if (invert) {
			return (!result);
		}
		return result;
	}

	/**
	 * Records the time even when nothing is drawn, since processFrame compares it with the screen
	 * deadline.
	 */
	public static final void renderScreen(Graphics g) {
		lastRenderTime = getTime();
		if (!shouldRender()) return;
		redrawRequested = false;
		// fullRedraw holds whether this frame redraws everything, while screenChanged collects new
		// requests.
		fullRedraw = screenChanged;
		screenChanged = false;
		instance.paintScreen(g);
		int screen = getCurrentScreen();
		if (screen != 3) {
			switch (screen) {
				case 1:
					instance.drawOptionsScreen();
					break;
				case 2:
					instance.drawMenuLoadingScreen();
					break;
				case 4:
					instance.drawOptionsPopupScreen();
					break;
				case 5:
					instance.drawPausedMenuScreen();
					break;
				case 6:
					instance.showWarningPrompt();
					break;
				case 8:
					instance.drawModePopupScreen();
					break;
				case 9:
					instance.showAboutText();
					break;
				case 10:
					instance.drawIntroBanner();
					break;
				case 11:
					instance.showPauseMessage();
					break;
				case 12:
					instance.drawModeSummaryScreen();
					break;
				case 13:
					instance.drawLevelScreen();
					break;
				case 14:
					instance.drawPausedPopupScreen();
					break;
				case 15:
					instance.drawModeChoiceScreen();
					break;
				case 16:
					instance.drawModesScreen();
					break;
				case 17:
					instance.drawLevelInfoScreen();
					break;
				case 18:
					instance.tickSplash();
					break;
				case 19:
					instance.showSkipPrompt();
					break;
				case 20:
					instance.drawRecordsPopupScreen();
					break;
				case 21:
					instance.showLinkPrompt();
					break;
				case 22:
					instance.drawSoundQuestionScreen();
					break;
				case 23:
					instance.drawLevelLoadingScreen();
					break;
				case 24:
					instance.drawWonScreen();
					break;
				case 25:
					instance.drawLostScreen();
					break;
				case 26:
					instance.drawResetRecordsScreen();
					break;
				case 27:
					instance.showPausePrompt();
					break;
				case 28:
					instance.showQuitPrompt();
					break;
				case 29:
					instance.drawChoosePopupScreen();
					break;
				case 30:
					instance.drawLevelSelectScreen();
					break;
				case 31:
					instance.drawMenuReloadingScreen();
					break;
				case 32:
					instance.showHintPanel();
					break;
				case 33:
					instance.showRestartMessage();
					break;
				case 34:
					instance.drawBloodLevelScreen();
					break;
				case 35:
					instance.showHistoryPanel();
					break;
				case 36:
					instance.drawInfoPopupScreen();
					break;
				case 37:
					instance.drawLevelScreen();
					break;
				case 38:
					instance.openMenuPage();
					break;
				case 39:
					instance.drawIntroWavesScreen();
					break;
				case 40:
					instance.drawIntroCaptionsScreen();
					break;
				case 41:
					instance.drawIntroPictureScreen();
					break;
				case 42:
					instance.showCancelPrompt();
					break;
				case 43:
					instance.showConfirmPrompt();
					break;
				case 44:
					instance.showLevelPrompt();
					break;
				case 45:
					instance.drawHelpTopicsScreen();
					break;
				case 46:
					instance.showNoRecordPrompt();
					break;
				case 47:
					instance.drawRecordsMenuScreen();
					break;
				case 48:
					instance.drawHelpPageScreen();
					break;
				case 49:
					instance.drawAboutScreen();
					break;
				case 50:
					instance.drawHelpMenuScreen();
					break;
				case 51:
					instance.showNoNextPrompt();
					break;
				case 52:
					instance.drawModePageScreen();
					break;
				case 53:
					instance.drawHelpPopupScreen();
					break;
				case 54:
					instance.drawBackdropScreen();
					break;
				case 55:
					instance.showTitleMessage();
					break;
				case 56:
					instance.showIntroMessage();
					break;
				case 57:
					instance.showErrorPrompt();
					break;
				case 58:
					instance.showSaveMessage();
					break;
				case 59:
					instance.openHelpPage();
					break;
			}
		} else {
			instance.drawMainMenuScreen();
		}
		instance.releaseGraphics();
		fullRedraw = false;
		screenDrawn = true;
	}

	public static final void updateTimer() {
		timer.updateElapsed();
	}

	/**
	 * Uses the screen's row of table 0. In column 0, the low byte is a command run every frame and
	 * the top byte one run once after the first draw. Column 1's second byte names a worker task
	 * started once after that draw.
	 */
	public static final void processFrame() {
		if (lastRenderTime >= screenDeadline) {
			performKey(41);
		}
		int cmd = getTableCell(0, currentScreen, 0);
		dispatchCmd(cmd & 255);
		if (screenDrawn) {
			if (!enterActionDone) {
				enterActionDone = true;
				dispatchCmd(cmd >>> 24);
			}
			if (!enterTaskStarted) {
				enterTaskStarted = true;
				startScreenTask(getTableCell(0, currentScreen, 1) >> 8 & 255);
			}
		}
		if (activePager != null) {
			activePager.handleInput();
			refreshPending();
		}
	}

	/**
	 * When the pager's advance action changes, it replaces whatever sits in soft-key slots 0 and
	 * 5. When it goes away, the normal actions are rebuilt.
	 */
	private static void refreshPending() {
		if (activePager != null) {
			int key = activePager.getAdvanceAction();
			if (pagerKey != key) {
				clearSlot(keySlots[0]);
				clearSlot(keySlots[5]);
				if (key != -128) {
					pagerKey = key;
					setSlot(key);
				} else {
					pagerKey = -128;
					refreshActions();
				}
				requestScreenUpdate(true);
			}
		}
	}

	/**
	 * Rebuilds only when some action condition changed, and never in the middle of a screen
	 * switch.
	 */
	public static final void refreshActions() {
		if (!changingScreen) {
			if (!hasPendingChange()) return;
			clearSlots();
			rebuildActions();
			requestScreenUpdate(true);
		}
	}

	public static final void repaintNow(GameScreen screen) {
		screen.refresh();
	}

	/**
	 * Searches this screen's rows of table 1, starting at the row in column 4, for the count in
	 * column 5.
	 */
	private static final int findAction(int key) {
		int first = getTableCell(0, currentScreen, 4);
		int count = getTableCell(0, currentScreen, 5);
		for (int i = first; i < first + count; i++) {
			if (getTableCell(1, i, 0) == key) return i;
		}
		return -1;
	}

	public static final int getSlotValue(int key) {
		int row = findAction(key);
		if (row < 0) return 0;
		return getTableCell(1, row, 1);
	}

	/**
	 * A column 2 value below 6 names a soft-key slot; higher values append to the menu, capped at
	 * 16.
	 */
	public static final void setSlot(int key) {
		int row = findAction(key);
		if (row < 0) return;
		int slot = getTableCell(1, row, 2);
		if (slot < 6) {
			keySlots[slot] = key;
		} else if (listKeyCount < 16) {
			listKeys[listKeyCount++] = key;
		}
	}

	/**
	 * Removes the key from both the soft keys and the menu, and marks the mask stale so the next
	 * refreshActions rebuilds.
	 */
	public static final void clearSlot(int key) {
		if (key == -128) return;
		screenActionMasks[currentScreen] = -1L;
		for (int i = 0; i < 6; i++) {
			if (keySlots[i] == key) keySlots[i] = -128;
		}
		int kept = 0;
		for (int i = 0; i < listKeyCount; i++) {
			if (listKeys[i] != key) listKeys[kept++] = listKeys[i];
		}
		listKeyCount = kept;
	}

	public static final void clearSlots() {
		for (int i = 0; i < 6; i++) {
			keySlots[i] = -128;
		}
		listKeyCount = 0;
	}

	/**
	 * Bit i is set when row i's condition passes, so a screen can have at most 64 rows.
	 */
	private static final long conditionMask() {
		int first = getTableCell(0, currentScreen, 4);
		int count = getTableCell(0, currentScreen, 5);
		long mask = 0;
		for (int i = 0; i < count; i++) {
			if (checkCondition(getTableCell(1, first + i, 1) & 255)) mask |= 1L << i;
		}
		return mask;
	}

	public static final boolean hasPendingChange() {
		long mask = conditionMask();
		if (mask == screenActionMasks[currentScreen]) return false;
		screenActionMasks[currentScreen] = mask;
		return true;
	}

	/**
	 * Adds actions in table order, so menu order follows the table. Then it puts back the pager's
	 * key and clamps the selection to the list.
	 */
	public static final void rebuildActions() {
		int first = getTableCell(0, currentScreen, 4);
		int count = getTableCell(0, currentScreen, 5);
		long mask = screenActionMasks[currentScreen];
		for (int i = 0; i < count; i++) {
			if ((mask & (1L << i)) != 0) setSlot(getTableCell(1, first + i, 0));
		}
		if (pagerKey != -128) setSlot(pagerKey);
		choiceCount = getSelectionCount();
		choiceIndex = min(getSelection(), max(choiceCount - 1, 0));
	}

	/**
	 * Up (1) and down (6) presses; with wrap, moving past either end jumps to the other end.
	 */
	private static final int stepIndex(int index, int count, boolean wrap) {
		int next = index;
		if (isPressed(1)) next--;
		if (isPressed(6)) next++;
		if (next < 0) next = wrap ? count - 1 : 0;
		if (next >= count) next = wrap ? 0 : count - 1;
		return next;
	}

	private static final void leaveScreen() {
		clearSlots();
		activePager = null;
		choiceCount = 0;
		pagerKey = -128;
	}

	/**
	 * Resets the per-screen flags and sets the deadline from column 3, where 0 means none. Then it
	 * sets the pager text and builds the first action set.
	 */
	private static final void enterScreen() {
		enterActionDone = false;
		enterTaskStarted = false;
		screenDrawn = false;
		screenStartTime = getTime();
		int timeout = getTableCell(0, currentScreen, 3);
		screenDeadline = timeout > 0 ? screenStartTime + timeout : Integer.MAX_VALUE;
		if (getScreenPager() != null) {
			activePager = preparePager();
		}
		screenActionMasks[currentScreen] = conditionMask();
		rebuildActions();
		refreshPending();
	}

	private static int savedSelection;

	private final void refreshPage() {
		TextPager pager = getScreenPager();
		if (pager != null) {
			pager.setText(getScreenText());
		}
		requestScreenUpdate(true);
	}

	private static final void moveSelection(int value) {
		choiceIndex = value;
		setSelection(value);
		requestScreenUpdate(true);
	}

	public final void lowerBloodLevel() {
		if (bloodLevel > 0) {
			bloodLevel--;
			refreshPage();
		}
	}

	public final void raiseBloodLevel() {
		if (bloodLevel < goreLevel) {
			bloodLevel++;
			refreshPage();
		}
	}

	/**
	 * aboutPage doubles as the index of the opened item; closeCurrentItem moves the selection back
	 * to it.
	 */
	public final void openSelectedItem() {
		aboutPage = getSelection();
		refreshPage();
	}

	public final void closeCurrentItem() {
		moveSelection(aboutPage);
		aboutPage = 0;
	}

	public final void selectNextPage() {
		helpPage = (helpPage + 1) % getHelpPageCount();
		refreshPage();
	}

	/**
	 * Adds count minus one to wrap; for example, it goes from page 0 of 3 to page 2.
	 */
	public final void selectPreviousPage() {
		helpPage = (helpPage + getHelpPageCount() - 1) % getHelpPageCount();
		refreshPage();
	}

	public final void applyPageChoice() {
		helpPage = choiceIndex;
		refreshPage();
	}

	public final void selectTutorial() {
		gameMode = 0;
		modeFlag = false;
	}

	public final void selectCampaign() {
		gameMode = 1;
		modeFlag = false;
		missionIndex = getCampaignLevel(modeFlag);
	}

	public final void selectSecondCampaign() {
		gameMode = 1;
		modeFlag = true;
		missionIndex = getCampaignLevel(modeFlag);
	}

	/**
	 * Steps back to the nearest unlocked map, stopping at map 0.
	 */
	public final void selectSkirmish() {
		gameMode = 2;
		while (skirmishLevel > 0 && !isMapUnlocked(skirmishLevel)) {
			skirmishLevel--;
		}
	}

	public final void applySelection() {
		gameMode = modeChoice;
	}

	public final void startNewGame() {
		if (lifecycleStage >= 3) {
			stopGame();
		}
		startGame();
	}

	public final void saveSelection() {
		savedSelection = getSelection();
	}

	public final void restoreSelection() {
		moveSelection(min(savedSelection, max(getSelectionCount() - 1, 0)));
	}

	public final void resetStats() {
		resetGameData();
		activeSlot = 0;
		saveGameData();
		refreshActions();
	}

	public final void resetIntroCaptions() {
		introTick = 0;
		introStage = 0;
	}

	public final void onResize() {
		if (lifecycleStage >= 2) {
			createViewBuffer();
		}
		requestScreenUpdate(true);
	}

	/**
	 * Campaigns advance their progress. Skirmish stores score and time only when the score beats
	 * the best.
	 */
	public final void recordLevelResult() {
		int score = getLevelStat(0, 15);
		if (gameMode == 1) {
			promote(modeFlag);
		} else if (gameMode == 2 && score > bestScores[skirmishLevel]) {
			bestScores[skirmishLevel] = score;
			bestTimes[skirmishLevel] = getLevelStat(0, 11);
		}
		saveGameData();
	}

	public final void clearLevelScore() {
		setLevelStat(0, 15, 0);
	}

	public final boolean isTrialMode() {
		return isDemoMode() && getCampaignLevel(false) > 0;
	}

	public final boolean hasResult() {
		return getLevelStat(0, 15) != 0;
	}

	public final boolean isUnlocked() {
		return getSelectionLock(getSelection()) >= 0;
	}

	public final boolean isNewRecordFlag() {
		return gameMode == 2 && isNewRecord(skirmishLevel);
	}

   // Loading text with a percentage blended between the previous and the current stage.
   public static final String getLoadingText() {
      textBuffer.setLength(0);
      textBuffer.append(getName(90));
      int previousPercent = loadingStage == 0 ? 0 : stagePercent(0, loadingStage - 1);
      int currentPercent = stagePercent(0, loadingStage);
      int blend = min(loadingStageTime / 6, 100);
      replacePlaceholder(textBuffer, 0, Integer.toString((previousPercent * (100 - blend) + currentPercent * blend) / 100));
      return textBuffer.toString();
   }

   public static final String getEmptyText() {
      return "";
   }

   public final String getStatusText() {
      return getLoadingText();
   }

   public final String getCaptionText() {
      return getLoadingText();
   }

   public final String getHintText() {
      return getLoadingText();
   }

   public final String getLabelText() {
      return getLoadingText();
   }

   public final String getPromptText() {
      return getLoadingText();
   }

   public final String getMessageText() {
      return getLoadingText();
   }

   /**
    * The second campaign skips the stages and starts done.
    */
   public final void startLoading() {
      loadingStageTime = 0;
      loadingStage = modeFlag ? -1 : 0;
      requestScreenUpdate(false);
   }

   public final void finishLoading() {
      if (loadingStage != -1) {
         loadingStage = -1;
         getScreenPager().setText(getScreenText());
      }
      requestScreenUpdate(false);
   }

   /**
    * Called once per 120 ms frame. Every 1200 ms the stage advances and the text is refreshed;
    * once done, action 43 is queued.
    */
   public final void updateLoading() {
      loadingStageTime += 120;
      if (loadingStageTime >= 1200 && loadingStage != -1) {
         loadingStage++;
         loadingStageTime = 0;
         getScreenPager().setText(getScreenText());
      }
      if (loadingStage == -1) {
         setPendingKey(43);
      }
   }

   /**
    * Groups are parked at the map centre with one rank and no units.
    */
   public static final void resetGroups() {
      for (int group = 0; group < 12; group++) {
         groupX[group] = 5280;
         groupY[group] = 5280;
         alerted[group] = false;
         groupFormation[group] = 0;
         groupDirX[group] = 0;
         groupDirY[group] = 0;
         groupSlots[group] = 0;
         groupRanks[group] = 1;
         groupUnitCount[group] = 0;
         groupTeam[group] = 0;
         targetGroup[group] = 0;
      }
   }

   /**
    * Only player 0 is reset: cursor at the centre, full view range 3520, group mask 15.
    */
   public static final void resetPlayers() {
      for (int player = 0; player < 1; player++) {
         setCursorX(player, 5280);
         setCursorY(player, 5280);
         setMoveX(player, 0);
         setMoveY(player, 0);
         setViewRange(player, 3520);
         setFormationKeyHeld(player, false);
         setFormationTime(player, 0);
         setRequestedFormation(player, 0);
         setActiveFormation(player, 0);
         setPreviousFormation(player, 0);
         setCommandTime(player, 0);
         setAlertTime(player, 0);
         setShield(player, false);
         setGroupMask(player, 15);
         setMarker(player, 0);
         setScore(player, 0);
         setUnitCount(player, 0);
         for (int stat = 0; stat < 16; stat++) {
            setLevelStat(player, stat, 0);
         }
      }
   }

   /**
    * Needs createViewBuffer first, since terrain is drawn into backGraphics. Order: reset groups,
    * players, entities and units; load the level with its script; run the script's threads once;
    * draw the terrain.
    */
   public static final void initLevel() {
      if (gameMode == 1) {
         missionIndex = getCampaignLevel(modeFlag);
      }
      playerCount = 1;
      resetGroups();
      resetPlayers();
      for (int i = 0; i < entityLimit; i++) {
         entityHeight[i] = 0;
      }
      for (int i = 0; i < 4; i++) {
         effectType[i] = 0;
      }
      for (int i = 0; i < 8; i++) {
         bonusChance[i] = 0;
      }
      formationChangeAllowed = true;
      phase = 1;
      phaseLocked = false;
      orderGiven = false;
      formationChanged = false;
      exitEdgeMask = 0;
      levelEnded = false;
      inputLocked = true;
      levelStarted = false;
      flagCB = true;
      raidMinDelay = 0;
      raidMaxDelay = 0;
      nextRaidTime = 0;
      raidSkipAimed = false;
      raidAimedOnly = false;
      enemyUnitsLeft = 0;
      enemyUnitsKilled = 0;
      enemyKind6Left = 0;
      enemyKind6Killed = 0;
      enemyKind5Left = 0;
      enemyKind5Killed = 0;
      trailY = 0;
      raidStartTime = 0;
      highlightUnit = -1;
      obstacleCount = 0;
      explosionTime = 0;
      rainIntensity = 0;
      sweepX = -1;
      sweepY = -1;
      trailTime = -1;
      trailX = 0;
      countdownEnd = -1;
      killSweepUnit = -1;
      enemyCount = 500;
      // Teams 0 and 1 are each hostile to team 2 only.
      hostilityMask = hostilityBit(0, 2) | hostilityBit(1, 2);
      scoreStat = 6;
      cursorY2 = 62144;
      itemFlag = false;
      for (int unit = 0; unit < unitCount; unit++) {
         resetUnit(unit);
      }
      ScriptRunner.reset();
      loadTerrain(getLevelIndex());
      ScriptRunner.runThreads(true);
      drawTerrain(getLevelIndex());
   }

   // Renders the 4x24 terrain cells with their side walls into the buffer.
   public static final void drawTerrain(int variant) {
      Graphics g = backGraphics;
      int topSprite = 21 + terrainIndex;
      int sideSprite = 24 + terrainIndex;
      int sideHeight = getOutfitHeight(sideSprite);
      for (int row = 0; row < 24; row++) {
         for (int column = 0; column < 4; column++) {
            byte cell = levelRows[column][row];
            int tile = cell >> 4 & 0xf;
            int height = cell & 0xf;
            if (height != 15) {
               // Rows alternate offset by 17 pixels and columns are 34 apart. The lift grows with
               // distance from centre column 2 and row 12: it is 0 there and the full height times
               // 6 at angle 90, as for column 0 row 0. A 0 or 1 jitter follows.
               int x = (column * 2 + row % 2) * 17;
               int y = row * 6 - sinScaled(absValue(column - 2) * 90 / 4 + absValue(row - 12) * 90 / 24, height * 6)
                     - (column * 17 + row * 3 + variant * 7 >> 1) % 2 - 2;
               int belowHeight = 15;
               if (row < 22) {
                  belowHeight = levelRows[column][row + 2] & 0xf;
               }
               // The cell two rows down has the same stagger. A side wall is drawn when that cell
               // is missing or more than one step lower.
               if (belowHeight == 15 || belowHeight < height - 1) {
                  for (int step = 0; step < 6; step++) {
                     drawSpriteAt(g, sideSprite, x, y + 1 + 6 + sideHeight * step, 0);
                  }
               }
               drawSpriteAt(g, topSprite, x, y, tile);
            }
         }
      }
   }

   /**
    * Level blocks come from findResourceOffset. The first 96 bytes are 24 rows of 4 cells, and
    * ScriptRunner is given offset 96 and the block length.
    */
   public static final void loadTerrain(int level) {
      int length = findResourceOffset("levels", level, false);
      for (int row = 0; row < 24; row++) {
         for (int column = 0; column < 4; column++) {
            levelRows[column][row] = gameBuffer[row * 4 + column];
         }
      }
      ScriptRunner.appendScript(96, length);
   }

   /**
    * Block numbers: tutorial 5, first campaign 6 plus progress, second campaign 12 plus progress,
    * skirmish 12 plus map, challenge 18 plus level.
    */
   public static final int getLevelIndex() {
      switch (gameMode) {
         case 0:
            return 5;
         case 1:
            return 6 + getCampaignLevel(modeFlag) + (modeFlag ? 6 : 0);
         case 2:
            return 12 + skirmishLevel;
         case 3:
            return 18 + challengeLevel;
         default:
            return -1;
      }
   }

   public static final int getLevelTerrain() {
      switch (gameMode) {
         case 0:
            return 1;
         case 1:
            return campaignTerrain[getCampaignLevel(modeFlag)];
         case 2:
            return skirmishTerrain[skirmishLevel];
         case 3:
            return challengeTerrain[challengeLevel];
         default:
            return -1;
      }
   }

   // Symmetric bit marking two teams as hostile to each other.
   public static final int hostilityBit(int team, int other) {
      // For example, teams 0 and 2 give bits 2 and 8, that is 260.
      return 1 << team * 4 + other | 1 << other * 4 + team;
   }

   public final boolean isEarlyLevel() {
      if (gameMode == 1 && missionIndex < 5) {
         return true;
      }
      return false;
   }

   /**
    * Ignored when all four slots are used. Radius and position are percentages of the 10560 map;
    * for example, 50 gives 5280.
    */
   public static final void addEffect(int type, int sprite, int radiusPercent, int xPercent, int yPercent) {
      if (obstacleCount == 4) {
         return;
      }
      int slot = obstacleCount++;
      effectType[slot] = (byte) type;
      effectRadius[slot] = 10560 * radiusPercent / 100;
      effectSprite[slot] = sprite;
      entityX[unitCount + slot] = 10560 * xPercent / 100;
      entityY[unitCount + slot] = 10560 * yPercent / 100;
   }

   /**
    * -1 when every slot is taken.
    */
   public static final int findFreeUnit() {
      for (int unit = 0; unit < unitCount; unit++) {
         if (unitDeathTime[unit] == -2000) {
            return unit;
         }
      }
      return -1;
   }

   public static final void setEntityPosition(int entity, int x, int y) {
      entityX[entity] = x;
      entityY[entity] = y;
   }

   public static final void setUnitFlag(int unit, int flag, boolean set) {
      if (set) {
         unitFlags[unit] |= flag;
         return;
      }
      unitFlags[unit] &= ~flag;
   }

   public static final boolean hasUnitFlag(int unit, int flag) {
      if ((unitFlags[unit] & flag) != 0) {
         return true;
      }
      return false;
   }

   /**
    * Only groups of the same team merge. Moved units lose their formation slot until the next
    * orderGroup reassigns one.
    */
   public static final void mergeGroups(int target, int source) {
      if (groupTeam[target] != groupTeam[source]) {
         return;
      }
      for (int unit = 0; unit < unitCount; unit++) {
         if (unitGroup[unit] == source && unitDeathTime[unit] == 0) {
            unitGroup[unit] = (byte) target;
            formationSlot[unit] = -1;
         }
      }
      groupX[target] = (groupX[target] + groupX[source]) / 2;
      groupY[target] = (groupY[target] + groupY[source]) / 2;
      groupUnitCount[target] += groupUnitCount[source];
      groupUnitCount[source] = 0;
   }

   public static final int findGroupUnit(int group) {
      if (group == -1) {
         return -1;
      }
      for (int unit = 0; unit < unitCount; unit++) {
         if (unitGroup[unit] == group && unitDeathTime[unit] == 0) {
            return unit;
         }
      }
      return -1;
   }

   public static final int findTeamGroup(int team) {
      for (int group = 0; group < 12; group++) {
         if (groupTeam[group] == team && groupUnitCount[group] > 0) {
            return group;
         }
      }
      return -1;
   }

   // Places each unit of a group in formation by its slot, facing the group direction.
   public static final void arrangeFormation(int group) {
      for (int unit = 0; unit < unitCount; unit++) {
         if (unitGroup[unit] == group && unitDeathTime[unit] == 0 && groupFormation[group] == 1) {
            // For example, 6 slots in 2 ranks: files 0..2 sit at -704, 0 and 704 across the
            // direction, and rank 1 is one 704 step behind.
            int side = 704 * (formationSlot[unit] / groupRanks[group] * 2 - groupSlots[group] / groupRanks[group] + 1) / 2;
            int depth = 704 * (formationSlot[unit] % groupRanks[group]);
            setEntityPosition(unit, groupX[group] + scaleMul(groupDirY[group], side) - scaleMul(groupDirX[group], depth),
                  groupY[group] - scaleMul(groupDirX[group], side) - scaleMul(groupDirY[group], depth));
            faceDirection(unit, groupDirX[group], groupDirY[group]);
         }
      }
   }

   /**
    * A component under half the other is dropped, so (10, 3) faces right. A zero vector keeps the
    * old facing.
    */
   public static final void faceDirection(int unit, int dx, int dy) {
      int absX = absValue(dx);
      int absY = absValue(dy);
      if (absX * 2 < absY) {
         dx = 0;
      }
      if (absY * 2 < absX) {
         dy = 0;
      }
      int direction = directionFlags(dx, dy);
      if (direction != 0) {
         unitFacing[unit] = (byte) direction;
      }
   }

   public static final void clearUnitHits() {
      for (int unit = 0; unit < unitCount; unit++) {
         unitHitStreak[unit] = 0;
      }
   }

   /**
    * Frees the slot and parks it off the map.
    */
   public static final void resetUnit(int unit) {
      unitDeathTime[unit] = -2000;
      hitPoints[unit] = 0;
      unitHitTime[unit] = 0;
      unitTurnTime[unit] = 0;
      formationSlot[unit] = -1;
      unitKind[unit] = 0;
      entityX[unit] = -64;
      entityY[unit] = -64;
      unitVelX[unit] = 0;
      unitVelY[unit] = 0;
   }

   /**
    * Unit 0 of the tutorial is never removed. exitEdgeMask collects the edges units left through,
    * using direction flag bits: 1 top, 2 right, 4 bottom, 8 left.
    */
   public static final void removeUnit(int unit) {
      if (gameMode == 0 && unit == 0) {
         return;
      }
      if (entityY[unit] < 0) {
         exitEdgeMask |= 1;
      }
      if (entityX[unit] > 10560) {
         exitEdgeMask |= 2;
      }
      if (entityY[unit] > 10560) {
         exitEdgeMask |= 4;
      }
      if (entityX[unit] < 0) {
         exitEdgeMask |= 8;
      }
      unitDeathTime[unit] = -2000;
      byte group = unitGroup[unit];
      groupUnitCount[group]--;
      if (groupTeam[group] < 2) {
         setUnitCount(groupTeam[group], getUnitCount(groupTeam[group]) - 1);
         return;
      }
      if (unitKind[unit] == 6) {
         enemyKind6Left--;
         return;
      }
      if (unitKind[unit] == 5) {
         enemyKind5Left--;
         return;
      }
      enemyUnitsLeft--;
   }

   public static final int toScreenX(int x) {
      return toCell(x) + mapOffsetX;
   }

   public static final int toScreenY(int y) {
      return toCell(y) + mapOffsetY;
   }

   /**
    * Counts above 2 grow slowly; for example, 10 gives 2 + 9*19/100 = 3.
    */
   public static final int scaleCount(int count) {
      if (count <= 2) {
         return count;
      }
      return 2 + (count - 1) * 19 / 100;
   }

   public static final int getGameTime() {
      return gameMillis;
   }

   public static final int getClockTicks() {
      return clock.elapsed;
   }

   public static final void startClock() {
      clock.start();
      clockRunning = true;
   }

   public static final void stopClock() {
      clock.pause();
      clockRunning = false;
   }

   public static final void resetClock() {
      clock.reset();
      gameMillis = 0;
      clockRunning = false;
   }

   // Advances the game time; the time marker is cleared once the time passes it.
   public static final void tickClock() {
      clock.updateElapsed();
      if (clockRunning) {
         if (countdownEnd != -1) {
            // Each tick adds a fixed 60 ms. Crossing countdownEnd clears it, for example with end
            // 1000 and the time going from 980 to 1040.
            int wasAhead = countdownEnd > gameMillis ? 1 : 0;
            gameMillis += 60;
            if (((countdownEnd > gameMillis ? 1 : 0) ^ wasAhead) != 0) {
               countdownEnd = -1;
            }
         } else {
            gameMillis += 60;
         }
      }
      frameCount++;
   }

   public static final void updateInput() {
      if (!levelStarted) {
         return;
      }
      handleFormationKeys();
      expireMarkers();
      updateMapOffset();
      moveCursor();
      updateOrderInput();
   }

   public static final void updateGame() {
      if (!levelStarted) {
         return;
      }
      // Hit streaks are cleared every fourth frame.
      if (frameCount % 4 == 0) {
         clearUnitHits();
      }
      updateAllUnits();
      moveGroups();
      updatePendingKills();
      updateExplosion();
      updateCameraScroll();
      updateRaid();
      drawTrail();
      updateBattleState();
   }

   /**
    * phase also picks the music slot played by resumeMusic. It stays 1 until the first death sets
    * it to 2. After that, exactly one unit on either side gives 4, formation 3 gives 3, formation
    * 1 gives 6, and any formation other than 2 gives 2.
    */
   public static final void updateBattleState() {
      if (phaseLocked) {
         return;
      }
      if (phase != 1) {
         if (getUnitCount(0) == 0 && getUnitCount(1) == 0) {
            return;
         }
         if (getUnitCount(0) != 1 && getUnitCount(1) != 1) {
            if (getActiveFormation(0) == 3 && getUnitCount(0) != 0 || getActiveFormation(1) == 3 && getUnitCount(1) != 0) {
               phase = 3;
               return;
            }
            if (getActiveFormation(0) == 1 && getUnitCount(0) != 0 || getActiveFormation(1) == 1 && getUnitCount(1) != 0) {
               phase = 6;
               return;
            }
            if (getActiveFormation(0) != 2 && getUnitCount(0) != 0 || getActiveFormation(1) != 2 && getUnitCount(1) != 0) {
               phase = 2;
               return;
            }
            return;
         }
         phase = 4;
         return;
      }
   }

   /**
    * Team 2 groups get order 3, which moveGroups turns into moving away from the centre, and their
    * units get flag 32.
    */
   public static final void alertEnemies() {
      for (int group = 0; group < 12; group++) {
         if (groupTeam[group] == 2) {
            groupOrder[group] = 3;
         }
      }
      for (int unit = 0; unit < unitCount; unit++) {
         if (unitDeathTime[unit] == 0 && groupTeam[unitGroup[unit]] == 2) {
            setUnitFlag(unit, 32, true);
         }
      }
   }

   public static final boolean isOnMap(int entity) {
      if (entityX[entity] > 0 && entityX[entity] < 10560 && entityY[entity] > 0 && entityY[entity] < 10560) {
         return true;
      }
      return false;
   }

   // Sends a group to a target; returns how many hostile units were spotted within the radius.
   public static final int orderGroup(int group, int targetX, int targetY, int radius) {
      // Also marks hostile units within radius with the ordering team's bit and clears it for
      // those outside; radius -1 skips marking. In a line formation the group's living units get
      // slots 0, 1 and so on in index order, and dead ones get -1.
      groupTargetX[group] = targetX;
      groupTargetY[group] = targetY;
      groupOrder[group] = 1;
      int slot = 0;
      int spotted = 0;
      byte team = groupTeam[group];
      for (int unit = 0; unit < unitCount; unit++) {
         int dx = entityX[unit] - targetX;
         int dy = entityY[unit] - targetY;
         if ((hostilityMask & hostilityBit(groupTeam[unitGroup[unit]], team)) != 0 && radius != -1) {
            if (isWithinRadius(dx, dy, radius) && isOnMap(unit)) {
               unitMarkedBy[unit] |= 1 << team;
               if (groupFormation[group] != 1) {
                  spotted++;
               }
            } else {
               unitMarkedBy[unit] &= ~(1 << team);
            }
         } else if (unitGroup[unit] == group && groupFormation[group] == 1) {
            if (unitDeathTime[unit] == 0) {
               formationSlot[unit] = (byte) slot++;
            } else {
               formationSlot[unit] = -1;
            }
         }
      }
      int dx = groupTargetX[group] - groupX[group];
      int dy = groupTargetY[group] - groupY[group];
      int distance = fixedRoot(scaleMul(dx, dx) + scaleMul(dy, dy));
      // The direction is only renewed when the target is more than half a cell away, which keeps
      // the divisor above zero.
      if (distance > 32) {
         groupDirX[group] = divideFixed(dx, distance);
         groupDirY[group] = divideFixed(dy, distance);
      }
      if (groupFormation[group] == 1) {
         groupSlots[group] = (byte) slot;
         // One more rank per ten units; for example, 25 units give 3.
         groupRanks[group] = (byte) ((slot - 1) / 10 + 1);
      }
      if (groupFormation[group] == 1) {
         sortFormation(group);
      }
      return spotted;
   }

   // Reassigns formation slots so units are ordered across the line, then within each rank block.
   private static final void sortFormation(int group) {
      for (int unit = 0; unit < unitCount; unit++) {
         if (unitGroup[unit] == group && unitDeathTime[unit] == 0) {
            sortedUnits[formationSlot[unit]] = (byte) unit;
         }
      }
      // Bubble sort by position across the direction, that is the cross product with it. Then each
      // block of groupRanks slots is sorted by position along the direction, frontmost first.
      boolean sorted;
      do {
         sorted = true;
         for (int slot = 0; slot < groupSlots[group] - 1; slot++) {
            byte first = sortedUnits[slot];
            byte second = sortedUnits[slot + 1];
            if (scaleMul(entityX[first], groupDirY[group]) - scaleMul(entityY[first], groupDirX[group])
                  > scaleMul(entityX[second], groupDirY[group]) - scaleMul(entityY[second], groupDirX[group])) {
               sortedUnits[slot] = second;
               sortedUnits[slot + 1] = first;
               sorted = false;
            }
         }
      } while (!sorted);
      if (groupRanks[group] > 1) {
         for (int start = 0; start < groupSlots[group]; start += groupRanks[group]) {
            boolean blockSorted;
            do {
               blockSorted = true;
               for (int offset = 0; offset < groupRanks[group] - 1 && start + offset < groupSlots[group] - 1; offset++) {
                  byte first = sortedUnits[start + offset];
                  byte second = sortedUnits[start + offset + 1];
                  if (scaleMul(entityX[first], groupDirX[group]) + scaleMul(entityY[first], groupDirY[group])
                        < scaleMul(entityX[second], groupDirX[group]) + scaleMul(entityY[second], groupDirY[group])) {
                     sortedUnits[start + offset] = second;
                     sortedUnits[start + offset + 1] = first;
                     blockSorted = false;
                  }
               }
            } while (!blockSorted);
         }
      }
      for (int slot = 0; slot < groupSlots[group]; slot++) {
         formationSlot[sortedUnits[slot]] = (byte) slot;
      }
   }

   public static final void scheduleNextRaid() {
      if (raidMaxDelay != 0) {
         nextRaidTime = getGameTime() + 8000 + raidMinDelay;
         if (raidAimedOnly) {
            nextRaidTime -= 6000;
         }
         if (raidMaxDelay != raidMinDelay) {
            nextRaidTime += randomMod(raidMaxDelay - raidMinDelay);
            return;
         }
      } else {
         nextRaidTime = 0;
      }
   }

   public static final void cycleFormation(int player) {
      if (!inputLocked && levelStarted && formationChangeAllowed) {
         if (getRequestedFormation(player) != 3) {
            setRequestedFormation(player, (getRequestedFormation(player) + 1) % 3);
            setFormationTime(player, getGameTime());
            formationChanged = true;
         }
         return;
      }
   }

   private static final void updateMapOffset() {
      mapOffsetX = (mapViewWidth - toCell(10560)) / 2;
      mapOffsetY = (mapViewHeight - toCell(10560)) / 2;
   }

   private static final void handleFormationKeys() {
      if (inputLocked) {
         return;
      }
      int now = getGameTime();
      if (isKeyDown(49) && getUnitCount(0) > 0) {
         if (!isFormationKeyHeld(0)) {
            cycleFormation(0);
            setFormationKeyHeld(0, true);
         }
      } else {
         setFormationKeyHeld(0, false);
      }
      for (int player = 0; player < 1; player++) {
         // Formation 3 falls back to the previous one after 15 seconds.
         if (getActiveFormation(player) == 3 && getSpecialStartTime(player) != -1
               && getSpecialStartTime(player) < now - 15000 && getUnitCount(player) > 2) {
            setRequestedFormation(player, getPreviousFormation(player));
            setActiveFormation(player, getPreviousFormation(player));
            setFormationTime(player, getSpecialStartTime(player));
            notifyOrderChange();
         }
         if (getAlertTime(player) != 0 && getAlertTime(player) < now - 10000) {
            setAlertTime(player, 0);
         }
      }
      for (int group = 0; group < 12; group++) {
         if (groupTeam[group] < 2 && getUnitCount(groupTeam[group]) > 0 && now - getFormationTime(groupTeam[group]) > 700
               && groupFormation[group] != getRequestedFormation(groupTeam[group])) {
            setPreviousFormation(groupTeam[group], groupFormation[group]);
            groupFormation[group] = getRequestedFormation(groupTeam[group]);
            setActiveFormation(groupTeam[group], getRequestedFormation(groupTeam[group]));
            orderGroup(group, groupTargetX[group], groupTargetY[group], -1);
            notifyOrderChange();
         }
      }
   }

   private static final void expireMarkers() {
      for (int player = 0; player < playerCount; player++) {
         if (getMarker(player) != 0 && getGameTime() - getMarkerTime(player) > 1500) {
            setMarker(player, 0);
         }
      }
   }

   private static final void moveCursor() {
      if (inputLocked) {
         return;
      }
      int direction = getDirectionKey();
      if (direction != 0) {
         setCursorX(0, getCursorX(0) + deltaX(direction) * 640);
         setCursorY(0, getCursorY(0) + deltaY(direction) * 640);
      }
      for (int player = 0; player < playerCount; player++) {
         setCursorX(player, clamp(getCursorX(player), fromCell(mapViewWidth / 11 - mapOffsetX), fromCell(mapViewWidth * 10 / 11 - mapOffsetX)));
         setCursorY(player, clamp(getCursorY(player), fromCell(mapViewHeight / 11 - mapOffsetY), fromCell(mapViewHeight * 10 / 11 - mapOffsetY)));
      }
   }

   private static final boolean isWithinRadius(int dx, int dy, int radius) {
      if (scaleMul(dx, dx) + scaleMul(dy, dy) <= scaleMul(radius, radius)) {
         return true;
      }
      return false;
   }

   public static int[] playerMoveX = new int[2];
   public static int[] playerMoveY = new int[2];
   public static boolean[] playerFormationKeyHeld = new boolean[2];
   public static int[] playerGroupMask = new int[2];
   public static int[] playerScore = new int[2];

   public static final void setMoveX(int team, int value) {
      playerMoveX[team] = value;
   }

   public static final void setMoveY(int team, int value) {
      playerMoveY[team] = value;
   }

   public static final boolean isFormationKeyHeld(int team) {
      return playerFormationKeyHeld[team];
   }

   public static final void setFormationKeyHeld(int team, boolean held) {
      playerFormationKeyHeld[team] = held;
   }

   public static final void setGroupMask(int team, int mask) {
      playerGroupMask[team] = mask;
   }

   public static final void setScore(int team, int value) {
      playerScore[team] = value;
   }

   public static final int getCampaignLevel(boolean second) {
      return second ? secondCampaignProgress : activeSlot;
   }

   // Each loading stage covers half of what is left; a negative stage means loading is done.
   public static final int stagePercent(int start, int stage) {
      if (stage < 0) {
         return 100;
      }
      return 100 - ((100 - start) >> stage + 1);
   }

   public static final void notifyOrderChange() {
      formationChanged = true;
   }

   private static final void orderTeamToCursor(int team) {
      int now = getGameTime();
      setCursorPhase(team, -getCursorPhase(team));
      orderGiven = true;
      setCommandTime(team, getClockTicks());
      int viewRange = getViewRange(team);
      int reach = viewRange + 128;
      setCommandRadius(team, viewRange);
      int spotted = 0;

      for(int i = 0; i < 12; ++i) {
         if (groupTeam[i] == team) {
            if (groupFormation[i] == 2) {
               groupFormation[i] = getPreviousFormation(team);
               setRequestedFormation(team, getPreviousFormation(team));
               setFormationTime(team, now - 700);
            }

            spotted = orderGroup(i, getCursorX(team), getCursorY(team), reach);
         }
      }

      if (getViewRange(team) > 960) {
         setViewRange(team, getViewRange(team) - min(spotted, 3) * 960 / 3);
      }

      if (getViewRange(team) < 960) {
         setViewRange(team, 960);
      }

   }

   private static final void updateOrderInput() {
      if (!inputLocked) {
         if (getViewRange(0) < 3520) {
            setViewRange(0, getViewRange(0) + 32);
         }

         if (isPressed(8) && getUnitCount(0) > 0) {
            clearPressed(8);
            orderTeamToCursor(0);
         }

      }
   }

   public static final void startRaid() {
      alertEnemies();
      raidStartTime = getGameTime();
      raidAimed = false;
      scheduleNextRaid();

      int i;
      int slot;
      for(i = 0; i < 8; ++i) {
         slot = i + unitCount + 4;
         entityHeight[slot] = -64;
      }

      if (raidAimedOnly) {
         raidStartTime -= 6000;
      } else {
         for(i = 0; i < 8; ++i) {
            slot = i + unitCount + 4;
            entityFallSpeed[slot] = -768 - randomMod(768);
            entityX[slot] = randomMod(5280) + 2640;
            entityY[slot] = randomMod(5280) + 2640;
            entityHeight[slot] = 10560 + randomMod(10560) * 2;
         }
      }

   }

   private static final void updateRaid() {
      int now = getGameTime();
      if (raidStartTime == 0) {
         if (nextRaidTime == 0) {
            return;
         }

         if (nextRaidTime >= now) {
            return;
         }

         startRaid();
      }

      int screenX;
      int screenY;
      int i;
      int slot;
      if (raidStartTime < now - 8000) {
         raidStartTime = 0;
      } else if (raidStartTime > now - 2000) {
         return;
      } else {
         if (raidStartTime > now - 6000) {
            for(i = 0; i < 8; ++i) {
               slot = i + unitCount + 4;
               if (entityHeight[slot] > 0) {
                  entityFallSpeed[slot] -= 64;
                  entityHeight[slot] += entityFallSpeed[slot];
                  if (entityHeight[slot] <= 0) {
                     screenX = toScreenX(entityX[slot]);
                     screenY = toScreenY(entityY[slot]);
                     backGraphics.setColor(0);
                     drawVLine(backGraphics, screenX, screenY - 3, screenY);
                  }
               }
            }
         } else if (raidSkipAimed) {
            raidStartTime = 0;
         } else {
            int avgX;
            int avgY;
            int count;
            if (!raidAimed) {
               // aim the drops around the centre of the living player-side groups
               avgX = 5280;
               avgY = 5280;
               count = 1;

               for(i = 0; i < 12; ++i) {
                  if (groupTeam[i] < 2 && groupUnitCount[i] > 0) {
                     avgX += groupX[i];
                     avgY += groupY[i];
                     ++count;
                  }
               }

               avgX /= count;
               avgY /= count;

               for(i = 0; i < 8; ++i) {
                  slot = i + unitCount + 4;
                  entityX[slot] = avgX + randomMod(6336) - 3168;
                  entityY[slot] = avgY + randomMod(6336) - 3168;
                  entityHeight[slot] = 10560 + randomMod(10560) / 3;
                  entityFallSpeed[slot] = -768 - randomMod(768);
               }

               raidAimed = true;
            } else {
               for(i = 0; i < 8; ++i) {
                  slot = i + unitCount + 4;
                  if (entityHeight[slot] > 0) {
                     entityFallSpeed[slot] -= 64;
                     entityHeight[slot] += entityFallSpeed[slot];
                     if (entityHeight[slot] <= 0) {
                        damageNearbyUnits(entityX[slot], entityY[slot], 3200);
                        drawSprite(backGraphics, 19, toCell(entityX[slot]), toCell(entityY[slot]));
                     }
                  }
               }
            }
         }
      }

   }

   private static final void updateCameraScroll() {
      if (sweepX != -1) {
         sweepY -= 320;

         for(int i = 0; i < unitCount; ++i) {
            if (unitDeathTime[i] == 0 && unitKind[i] != 0) {
               int dx = entityX[i] - sweepX;
               int dy = entityY[i] - sweepY;
               if (absValue(dx) < 544 && absValue(dy) < 1184) {
                  drawSparks(i, entityX[i], entityY[i], 0, 1088);
                  unitHitTime[i] = getGameTime();
               }
            }
         }

         if (sweepY < 0) {
            sweepX = -1;
         }
      }

   }

   private static final void updatePendingKills() {
      if (killSweepUnit != -1) {
         int count = 0;

         do {
            if (count >= 1) {
               return;
            }

            if (unitDeathTime[killSweepUnit] == 0) {
               if (hasUnitFlag(killSweepUnit, 256)) {
                  killUnit(killSweepGroup, killSweepUnit);
                  ++count;
               }
            }
         } while(++killSweepUnit != unitCount);

         killSweepUnit = -1;
      }

   }

   private static final void updateExplosion() {
      if (explosionTime != 0) {
         int elapsed = getGameTime() - explosionTime;
         if (elapsed > 8000) {
            explosionTime = 0;
         } else if (!(elapsed > 1200)) {
            explosionX += explosionDx;
            explosionY += explosionDy;
         }
      }

   }

   private static final void damageNearbyUnits(int x, int y, int range) {
      for(int i = 0; i < unitCount; ++i) {
         if (unitDeathTime[i] == 0 && isWithinRadius(entityX[i] - x, entityY[i] - y, range)) {
            if (randomMod(5) == 0) {
               takeBlastHit(i);
            }
         }
      }

   }

   private static final void moveGroups() {
      int dirX;
      int dirY;
      int maxSpeed;
      int sepX;
      int sepY;
      for(int i = 0; i < 12; ++i) {
         if (groupUnitCount[i] != 0) {
            dirX = 0;
            if (groupFormation[i] != 2) {
               if (groupFormation[i] == 1) {
                  dirX = groupTargetX[i] - groupX[i];
                  dirY = groupTargetY[i] - groupY[i];
                  maxSpeed = 64;
               } else if (groupTeam[i] >= 2 && groupOrder[i] != 1) {
                  if (groupOrder[i] == 3) {
                     dirX = groupX[i] - 5280;
                     dirY = groupY[i] - 5280;
                     maxSpeed = kindSpeed[4] * 2;
                  } else if (groupOrder[i] == 2) {
                     dirX = groupX[targetGroup[i]] - groupX[i];
                     dirY = groupY[targetGroup[i]] - groupY[i];
                     maxSpeed = kindSpeed[4];
                  } else {
                     dirX = groupX[targetGroup[i]] - groupX[i];
                     dirY = groupY[targetGroup[i]] - groupY[i];
                     maxSpeed = kindSpeed[4];
                  }
               } else {
                  dirX = groupTargetX[i] - groupX[i];
                  dirY = groupTargetY[i] - groupY[i];
                  if (groupTeam[i] < 2) {
                     maxSpeed = 320;
                  } else {
                     maxSpeed = kindSpeed[4];
                  }
               }

               for(int k = 0; k < 4; ++k) {
                  if (effectType[k] != 0 && effectType[k] != 2) {
                     sepX = groupX[i] - entityX[unitCount + k];
                     sepY = (groupY[i] - entityY[unitCount + k]) * 3 / 2;
                     int sepR = 1088 + effectRadius[k];
                     if (isWithinRadius(sepX, sepY, sepR)) {
                        int dist2 = scaleMul(sepX, sepX) + scaleMul(sepY, sepY);
                        int push = divideFixed(scaleMul(sepR, sepR) - dist2, sepR * 32);
                        int len = max(1, isqrt(dist2));
                        int nx = sepX / len;
                        int ny = sepY / len;
                        dirX += nx * push;
                        dirY += ny * push;
                     }
                  }
               }

               int speedFactor = max(16, 64 - fromCell(groupHits[i]) / (groupUnitCount[i] * 2));
               int speedLimit = scaleMul(scaleMul(maxSpeed, groupSpeed[i]), speedFactor);
               groupHits[i] = 0;
               int scale = clampedVelocity(dirX, dirY, speedLimit);
               groupX[i] += divideFixed(dirX, scale);
               groupY[i] += divideFixed(dirY, scale);
            }
         }
      }

   }

   private static final int clampedVelocity(int x, int y, int limit) {
      int mx = absValue(x);
      int my = absValue(y);
      int len = max((mx + my) * 2 / 3, max(mx, my));
      if (len > limit) {
         return divideFixed(len, limit);
      } else {
         return 64;
      }
   }

   // Octagonal approximation of the length of (x, y)
   private static final int distanceEstimate(int x, int y) {
      int mx = absValue(x);
      int my = absValue(y);
      return max((mx + my) * 2 / 3, max(mx, my));
   }

   private static final int pushOffset(int reach, int delta) {
      if (delta > 0) {
         return max(0, reach - delta);
      } else {
         return delta < 0 ? min(0, -reach - delta) : 0;
      }
   }

   public static final void releaseUnitsOf(int group, int count) {
      if (groupUnitCount[group] <= count) {
         return;
      }

      for(int i = 0; i < unitCount; ++i) {
         if (unitGroup[i] == group && unitDeathTime[i] == 0) {
            killUnit(-1, i);
            if (groupUnitCount[group] <= count) {
               return;
            }
         }
      }

   }

   private static final void freeDeadUnit(int slot) {
      if (unitDeathTime[slot] < getClockTicks() - 1200 && unitDeathTime[slot] != -2000) {
         unitDeathTime[slot] = -2000;
         setEntityPosition(slot, -64, -64);
      }

   }

   private static final void pushAwayFromCommand(int slot) {
      int range = 0;
      if (pulseRadius < 90) {
         range = fromCell(pulseRadius);
      }

      int dx = pulseX - entityX[slot];
      int dy = pulseY - entityY[slot];
      if (isWithinRadius(dx, dy, range) && !isWithinRadius(dx, dy, range / 2)) {
         int len = clampedVelocity(dx, dy, 256);
         setEntityPosition(slot, entityX[slot] - divideFixed(dx, len), entityY[slot] - divideFixed(dy, len));
      }

   }

   private static final void applyGravity(int slot) {
      entityY[slot] += entityFallSpeed[slot];
      entityFallSpeed[slot] += 192;
      if (entityY[slot] >= 11648) {
         entityY[slot] = 11648;
         killUnit(unitPushedBy[slot], slot);
      }

   }

   private static final void computeLineTarget(int slot) {
      byte group = unitGroup[slot];
      if (formationSlot[slot] != -1) {
         if (formationSlot[slot] % groupRanks[group] > 0) {
            for(int j = 0; j < unitCount; ++j) {
               if (unitGroup[j] == group && formationSlot[j] == formationSlot[slot] - 1) {
                  if (unitDeathTime[j] != 0) {
                     --formationSlot[slot];
                     ++formationSlot[j];
                  }
                  break;
               }
            }
         }

         speedCap = kindSpeed[unitKind[slot]];
         if (groupTeam[group] < 2) {
            speedCap *= 2;
         }

         int offY = 704 * (formationSlot[slot] / groupRanks[group] * 2 - groupSlots[group] / groupRanks[group] + 1) / 2;
         int offX = 704 * (formationSlot[slot] % groupRanks[group]);
         int tx = groupX[group] + scaleMul(groupDirY[group], offY) - scaleMul(groupDirX[group], offX);
         int ty = groupY[group] - scaleMul(groupDirX[group], offY) - scaleMul(groupDirY[group], offX);
         offX = tx - baseX;
         offY = ty - baseY;
         int dot = scaleMul(offX, groupDirX[group]) + scaleMul(offY, groupDirY[group]);
         if (dot < 0) {
            offX = (offX - scaleMul(dot, groupDirX[group])) / 4;
            offY = (offY - scaleMul(dot, groupDirY[group])) / 4;
         }

         offX /= 5;
         offY /= 5;
         int len = clampedVelocity(offX, offY, speedCap / 2);
         pushX = divideFixed(offX, len);
         pushY = divideFixed(offY, len);
      }

   }

   private static final void computeBlockTarget(int slot) {
      byte group = unitGroup[slot];
      if (formationSlot[slot] != -1) {
         speedCap = kindSpeed[unitKind[slot]] * 2;
         if (groupTeam[group] < 2) {
            speedCap *= 2;
         }

         int offX = 1088 * (formationSlot[slot] / groupRanks[group] * 2 - groupRanks[group] + 1) / 2;
         int offY = 1088 * (formationSlot[slot] % groupRanks[group] * 2 - groupRanks[group] + 1) / 2;
         int tx = groupX[group] + scaleMul(groupDirY[group], offX) - scaleMul(groupDirX[group], offY);
         int ty = groupY[group] - scaleMul(groupDirX[group], offX) - scaleMul(groupDirY[group], offY);
         offX = tx - baseX;
         offY = ty - baseY;
         offX /= 5;
         offY /= 5;
         int len = clampedVelocity(offX, offY, kindSpeed[unitKind[slot]] * 2);
         pushX = divideFixed(offX, len);
         pushY = divideFixed(offY, len);
      }

   }

   private static final void computeWanderTarget(int slot) {
      byte group = unitGroup[slot];
      int dx = groupX[group] - baseX + fromCell(slot * 17 % 21 - 10);
      int dy = groupY[group] - baseY + fromCell(slot * 3 % 21 - 10);
      int div = groupFormation[group] == 3 ? 10 : 20;
      speedCap = groupFormation[group] == 3 ? 384 : kindSpeed[unitKind[slot]];
      if (groupTeam[group] < 2) {
         speedCap *= 2;
      }

      int len = clampedVelocity(dx / div, dy / div, speedCap);
      pushX = divideFixed(dx / div, len);
      pushY = divideFixed(dy / div, len);
   }

   private static final void startSiege(int slot) {
      byte group = unitGroup[slot];
      byte target = targetGroup[group];
      int dx = groupX[target] - baseX;
      int dy = groupY[target] - baseY;
      speedCap = kindSpeed[unitKind[slot]];
      if (groupTeam[group] < 2) {
         speedCap *= 2;
      }

      int len = clampedVelocity(dx / 20, dy / 20, kindSpeed[unitKind[slot]]);
      pushX = divideFixed(dx / 20, len);
      pushY = divideFixed(dy / 20, len);
      if (explosionTime == 0 && isWithinRadius(dx, dy, 3840)) {
         explosionTime = getGameTime();
         explosionX = entityX[slot];
         explosionY = entityY[slot];
         explosionDx = (dx + randomMod(1280) - 640) / 30;
         explosionDy = (dy + randomMod(1280) - 640) / 30;
         setUnitFlag(slot, 4, true);
         unitTarget[slot] = (byte)findGroupUnit(target);
      }

   }

   private static final void computeFleeTarget(int slot) {
      byte target = unitTarget[slot];
      int dx;
      int dy;
      if (target == -1) {
         dx = baseX - 5280;
         dy = baseY - 5280;
      } else {
         dx = baseX - entityX[target];
         dy = baseY - entityY[target];
      }

      speedCap = kindSpeed[unitKind[slot]] * 2;
      int len = clampedVelocity(dx, dy, kindSpeed[unitKind[slot]] * 2);
      pushX = divideFixed(dx, len);
      pushY = divideFixed(dy, len);
   }

   private static final void clearStaleTarget(int slot) {
      byte group = unitGroup[slot];
      if (groupTeam[group] < 2) {
         int dx = groupX[group] - baseX;
         int dy = groupY[group] - baseY;
         int len = clampedVelocity(dx / 10, dy / 10, 64);
         pushX = divideFixed(dx / 10, len);
         pushY = divideFixed(dy / 10, len);
      }

      if (unitDeathTime[unitTarget[slot]] != 0) {
         unitTarget[slot] = -1;
      }

   }

   private static final void applySeparation(int slot) {
      byte group = unitGroup[slot];

      for(int j = 0; j < unitCount; ++j) {
         if (slot != j && unitDeathTime[j] == 0 && absValue(entityX[j] - baseX) <= 1280 && absValue(entityY[j] - baseY) <= 1280) {
            int dx = baseX - entityX[j];
            int dy = baseY - entityY[j];
            byte otherGroup = unitGroup[j];
            if (otherGroup != group) {
               int dot = scaleMul(dx, groupDirX[group]) + scaleMul(dy, groupDirY[group]);
               if (isWithinRadius(dx, dy, 1088)) {
                  if (dot < 0) {
                     unitVelX[j] -= fromCell(signum(dx));
                     unitVelY[j] -= fromCell(signum(dy));
                     setEntityPosition(j, entityX[j] - fromCell(signum(dx)), entityY[j] - fromCell(signum(dy)));
                     setUnitFlag(j, 16, true);
                     unitPushedBy[j] = group;
                  }

                  if (isWithinRadius(dx, dy, 816)) {
                     pushX += fromCell(signum(dx)) / 2;
                     pushY += fromCell(signum(dy)) / 2;
                  }
               }

               if (absValue(dx) < 1280 && absValue(dy) < 1280 && dot < 0 && (hostilityMask & hostilityBit(groupTeam[group], groupTeam[otherGroup])) != 0) {
                  attackEnemy(slot, j);
               }
            } else if (isWithinRadius(dx, dy, 544)) {
               pushX += fromCell(signum(dx)) / 2;
               pushY += fromCell(signum(dy)) / 2;
            }
         }
      }

   }

   private static final void setKeepTarget(int slot) {
      keepTarget = true;
   }

   private static final void engageNearby(int slot) {
      byte group = unitGroup[slot];

      for(int j = 0; j < unitCount; ++j) {
         if (slot != j && unitDeathTime[j] == 0) {
            int dx = baseX - entityX[j];
            int dy = baseY - entityY[j];
            if (absValue(dx) <= 1280 && absValue(dy) <= 1280) {
               int range;
               if (hasUnitFlag(slot, 16) && unitPushedBy[slot] == unitGroup[j]) {
                  range = 272;
               } else {
                  range = 816;
               }

               if (isWithinRadius(dx, dy, range)) {
                  killUnit(group, j);
               }

               if (groupFormation[unitGroup[j]] == 3) {
                  setUnitFlag(slot, 4, true);
                  unitTarget[slot] = (byte)j;
                  setUnitFlag(slot, 16, true);
                  unitPushedBy[slot] = unitGroup[j];
               }

               keepTarget = true;
            }
         }
      }

   }

   private static final void separateFromAllies(int slot) {
      byte group = unitGroup[slot];

      for(int j = 0; j < unitCount; ++j) {
         if (slot != j && unitDeathTime[j] == 0) {
            byte otherGroup = unitGroup[j];
            int dx = baseX - entityX[j];
            int dy = baseY - entityY[j];
            if (group == otherGroup) {
               if (isWithinRadius(dx, dy, 1360)) {
                  int dist = distanceEstimate(dx, dy);
                  int room = 1360 - dist;
                  if (dist > 0 && room > 0) {
                     pushX += dx * room / dist / 16;
                     pushY += dy * room / dist / 16;
                  }
               }
            } else {
               int mx = absValue(dx);
               int my = absValue(dy);
               if (mx <= 1280 && my <= 1280) {
                  if (unitTarget[slot] != j) {
                     if (mx < 1088 && my < 1088) {
                        pushX += pushOffset(1088, dx) / 16;
                        pushY += pushOffset(1088, dy) / 16;
                     }

                     if (unitTarget[slot] == -1 && unitKind[slot] != 5 && (hostilityMask & hostilityBit(groupTeam[group], groupTeam[otherGroup])) != 0 && (groupTeam[group] >= 2 || (unitMarkedBy[j] & 1 << group) != 0)) {
                        unitTarget[slot] = (byte)j;
                        keepTarget = true;
                     }
                  } else {
                     keepTarget = true;
                     moveUnitThrottled(slot, -dx, -dy);
                     if (absValue(dx) <= 1280 && absValue(dy) <= 1280) {
                        if (absValue(dx) < 1280 && absValue(dy) < 1280) {
                           attackEnemy(slot, j);
                        } else {
                           pushX -= 2 * fromCell(signum(dx));
                           pushY -= 2 * fromCell(signum(dy));
                        }
                     } else {
                        unitTarget[slot] = -1;
                     }
                  }
               }
            }
         }
      }

   }

   public static int[] playerCursorX = new int[2];
   public static int[] playerCursorY = new int[2];
   public static int[] playerCursorPhase = new int[2];
   public static int[] playerCommandTime = new int[2];
   public static int[] playerCommandRadius = new int[2];
   public static int missionTimer;

   public static final int getViewRange(int team) {
      return playerViewRange[team];
   }

   public static final int getCursorX(int team) {
      return playerCursorX[team];
   }

   public static final void setCursorX(int team, int x) {
      playerCursorX[team] = x;
   }

   public static final int getCursorY(int team) {
      return playerCursorY[team];
   }

   public static final void setCursorY(int team, int y) {
      playerCursorY[team] = y;
   }

   public static final int getCursorPhase(int team) {
      return playerCursorPhase[team];
   }

   public static final void setCursorPhase(int team, int phase) {
      playerCursorPhase[team] = phase;
   }

   public static final int getCommandTime(int team) {
      return playerCommandTime[team];
   }

   public static final void setCommandTime(int team, int time) {
      playerCommandTime[team] = time;
   }

   public static final int getCommandRadius(int team) {
      return playerCommandRadius[team];
   }

   public static final void setCommandRadius(int team, int radius) {
      playerCommandRadius[team] = radius;
   }

   public static final void updateLogic() {
      updateInput();
      updateGame();
   }

   public static final void queueMessage(String text, boolean hold) {
      queuedMessage = text;
      queuedMessageHold = hold;
   }

   public static final boolean flushMessage() {
      if (queuedMessage == null) {
         return false;
      }

      setStatusText(queuedMessage);
      queuedMessage = null;
      return queuedMessageHold;
   }

   public static final void finishLevel(int now) {
      levelEndTime = now;
   }

   public static final void finishMission(int now) {
      missionTimer = now;
   }

   public static final boolean checkLevelEnd(int now) {
      if (levelEndTime == 0 || now - levelEndTime < 3000) {
         return false;
      }

      levelEndTime = 0;
      setPendingKey(43);
      return true;
   }

   public static final boolean checkMissionEnd(int now) {
      if (missionTimer == 0 || now - missionTimer < 3000) {
         return false;
      }

      missionTimer = 0;
      setPendingKey(43);
      return true;
   }

   public static final void computeStats(int now) {
      for(int team = 0; team < playerCount; ++team) {
         if (getUnitCount(team) > 0) {
            setLevelStat(team, 11, now / 1000);
         }

         int total = 0;

         for(int stat = 0; stat < 15; ++stat) {
            total += getLevelStat(team, stat) * scoreTable[stat];
         }

         setLevelStat(team, 15, total);
      }

   }

    private static final void selectNextUnit(int team) {
        enterSpecialFormation(team);

        int idx, survivor = 0;
        for (idx = 0; idx < unitCount; idx++) {
            if (groupTeam[unitGroup[idx]] == team && unitDeathTime[idx] == 0) {
                hitPoints[idx] = (short) kindHitPoints[unitKind[idx]];
                survivor = idx;
                highlightUnit = survivor;

                highlightTime = getGameTime() + 1000;
                highlightCaption = null;
                break;
            }
        }

        for (int i = 0; i < unitCount; i++) {
            if (unitDeathTime[i] != 0 || groupTeam[unitGroup[i]] < 2 || !isWithinRadius(entityX[i] - entityX[survivor], entityY[i] - entityY[survivor], 3200)) {
                continue;
            }
            setUnitFlag(i, 4, true);
            unitTarget[i] = (byte) (survivor);
        }

        setStatusText(getName(132));
    }

    public static final void selectTeam(int team) {
        enterSpecialFormation(team);

        int lastUnit = 0;
        for (int idx = 0; idx < unitCount; idx++) {
            if (groupTeam[unitGroup[idx]] == team && unitDeathTime[idx] == 0) {
                hitPoints[idx] = (short) kindHitPoints[unitKind[idx]];
                lastUnit = idx;
            }
        }

        for (int i = 0; i < unitCount; i++) {
            if (unitDeathTime[i] != 0 || groupTeam[unitGroup[i]] < 2 || !isWithinRadius(entityX[i] - entityX[lastUnit], entityY[i] - entityY[lastUnit], 3200)) {
                continue;
            }
            setUnitFlag(i, 4, true);
            unitTarget[i] = (byte) (lastUnit);
        }

        setStatusText(getName(131));
    }

    public static final void setStatusText(String text) {
        statusText = text;
        if (text == null) {
            statusTime = 0;
            return;
        }
        statusTime = getGameTime();
    }

    public static final void drawExplosion(Graphics gfx, int x, int y, int dx, int dy) {
        int count = 4 + randomMod(5);

        for (int i = 0; i < count; i++) {
            int r = 3 - i * 3 / count;
            gfx.fillArc(toCell(x) - r, toCell(y) - r, 2 * r, 2 * r, 0, 360);
            dx += randomMod(384) - 192;
            dy += randomMod(384) - 192;

            int scale = max(absValue(dx), absValue(dy)) / r;
            if (scale != 0) {
                dx = divideFixed(dx, scale);
                dy = divideFixed(dy, scale);
            }
            x += dx;
            y += dy;
        }

        if (trailTime == -1) {
            trailTime = getGameTime();
            trailX = x;
            trailY = y;
        }
    }

    // Draws the trail left by the last hit; inside a pit it runs straight down until it leaves the field
    public static final void drawTrail() {
        if (trailTime != -1) {
            Graphics gfx = backGraphics;
            boolean inPit = false;
            for (int i = 0; i < 4; i++) {
                if (effectType[i] == 3 && isWithinRadius(trailX - entityX[i + unitCount], trailY - entityY[i + unitCount], effectRadius[i])) {
                    inPit = true;
                    break;
                }
            }
            int nextY;
            int nextX;
            if (inPit) {
                gfx.setColor(0x440000);
                nextY = trailY + 192;
                nextX = trailX + randomMod(64) - 32;
                if (trailY > 10560) {
                    trailTime = -1;
                }
            } else {
                gfx.setColor(0x550000);
                nextY = trailY + 64;
                nextX = trailX + randomMod(64) * 2 - 64;
                if (getGameTime() - trailTime > 2250) {
                    trailTime = -1;
                }
            }
            gfx.fillRect(toCell(trailX), toCell(trailY), toCell(absValue(nextX - trailX) + 128), toCell(absValue(nextY - trailY) + 64));
            trailX = nextX;
            trailY = nextY;
        }
    }

    public static final void drawSparks(int unit, int x, int y, int dx, int dy) {
        if (bloodLevel != 0) {
            Graphics gfx = backGraphics;
            gfx.setColor(randomMod(2) == 0 ? 0x330000 : 0x550000);
            if (bloodLevel != 1) {
                drawExplosion(gfx, x, y, -dx, -dy);
            }
            int sx = toCell(x);
            int sy = toCell(y);
            int tx = -toCell(dx);
            int ty = -toCell(dy);
            for (int i = 0; i < 2; i++) {
                int percent = randomMod(100);
                gfx.fillRect(sx + randomMod(13) - 6 + tx * percent / 100,
                        sy + randomMod(13) - 6 + ty * percent / 100,
                        2, 2);
            }

            for (int i = 0; i < 4; i++) {
                int percent = randomMod(100);
                gfx.fillRect(sx + randomMod(15) - 7 + tx * percent / 100,
                        sy + randomMod(15) - 7 + ty * percent / 100,
                        1, 1);
            }
        }
    }

    public static final void killUnit(int killerGroup, int slot) {
        unitDeathTime[slot] = getClockTicks();

        if (phase == 1 || phase == 5) {
            phase = 2;
        }

        byte group = unitGroup[slot];
        groupUnitCount[group]--;

        byte team = groupTeam[group];

        byte killerTeam;
        if (killerGroup != -1 && (killerTeam = groupTeam[killerGroup]) < 2) {
            setUnitFlag(slot, 64, true);
            if (unitBonus[slot] != -1) {
                handleCommand(killerGroup, unitBonus[slot], entityX[slot], entityY[slot]);
            }
            if (getUnitCount(killerTeam) == 1) {
                addLevelStat(killerTeam, 7, 1);
            }

            if (unitKind[slot] == 6) {
                addLevelStat(killerTeam, 2, 1);
            } else if (unitKind[slot] == 5) {
                addLevelStat(killerTeam, 3, 1);
            } else if (unitKind[slot] == 4) {
                addLevelStat(killerTeam, 4, 1);
            }

            if (unitKind[slot] == 0) {
                addLevelStat(killerTeam, 5, 1);
            } else {
                addLevelStat(killerTeam, 6, 1);
            }

            setMarkerTime(killerTeam, getGameTime());
            setMarker(killerTeam, getMarker(killerTeam) + 1);
            setLevelStat(killerTeam, 14, max(getLevelStat(killerTeam, 14), getMarker(killerTeam)));
            if (getMarker(killerTeam) == 5) {
                addLevelStat(killerTeam, 12, 1);
                setStatusText(getName(138));
            }

            if (getMarker(killerTeam) == 9) {
                addLevelStat(killerTeam, 13, 1);
                setStatusText(getName(139));
            }
        }

        if (team < 2) {
            setUnitCount(team, getUnitCount(team) - 1);
            addLevelStat(team, 8, 1);
            if (getUnitCount(team) == 1) {
                selectNextUnit(team);
            } else if (getUnitCount(team) == 2 && groupFormation[group] != 3) {
                selectTeam(team);
            } else if (getUnitCount(team) == 0) {
                setLevelStat(team, 11, getGameTime() / 1000);
                setStatusText(null);
            }
        } else {
            if (unitKind[slot] == 6) {
                enemyKind6Left--;
                enemyKind6Killed++;
            } else if (unitKind[slot] == 5) {
                enemyKind5Left--;
                enemyKind5Killed++;
            } else {
                enemyUnitsLeft--;
                enemyUnitsKilled++;
                for (int i = 0; i < unitCount; i++) {
                    if (unitDeathTime[i] == 0 && unitGroup[i] == group) {
                        int threshold = 0;
                        if (unitKind[i] == 1) {
                            threshold = randomMod(4) + 1;
                        }
                        if (unitKind[i] == 2) {
                            threshold = randomMod(3) + 1;
                        }
                        if (unitKind[i] == 3) {
                            threshold = randomMod(2) + 1;
                        }
                        if (groupUnitCount[group] < threshold) {
                            setUnitFlag(i, 4, true);
                            unitTarget[i] = (byte) (findGroupUnit(killerGroup));
                        }
                    }
                }

            }
        }

        int x = toCell(entityX[slot]);
        int y = toCell(entityY[slot]);

        if (bloodLevel != 0) {
            Graphics gfx = backGraphics;
            if (bloodLevel != 1) {
                gfx.setColor(0x330000);
                gfx.fillArc(x - 2, y - 2, 4, 4, 0, 360);
            }
            gfx.setColor(randomMod(2) == 0 ? 0x330000 : 0x550000);
            for (int i = 0; i < 5; i++) {
                gfx.fillRect(x + randomMod(15) - 7, y + randomMod(15) - 7, 2, 2);
            }

            for (int i = 0; i < 10; i++) {
                gfx.fillRect(x + randomMod(19) - 9, y + randomMod(19) - 9, 1, 1);
            }
        }

        if (gameMode == 0 && getUnitCount(0) == 0) {
            setPendingKey(45);
        }
    }

    public static final void attackEnemy(int killer, int slot) {
        if (hasUnitFlag(slot, 1 << 3)) {
            return;
        }

        int time = getGameTime();

        byte attackerGroup = unitGroup[killer];

        byte victimGroup = unitGroup[slot];
        int dx = entityX[killer] - entityX[slot];
        int dy = entityY[killer] - entityY[slot];

        groupHits[victimGroup]++;
        int dir = directionFlags(-dx, -dy);

        boolean front = absValue(angleDelta(unitFacing[slot], dir)) < 3;

        byte victimTeam = groupTeam[victimGroup];
        if (victimTeam < 2) {
            if ((unitMarkedBy[killer] & (1 << victimGroup)) != 0) {
                unitHitStreak[slot]++;

            } else {
                unitHitStreak[slot] += 2;
            }
            if (unitHitStreak[slot] < 2 || getAlertTime(victimTeam) != 0 || hasShield(victimTeam)) {
                return;
            }
        }

        if (unitHitStreak[slot] < 2 && !front && unitKind[slot] == 0 && groupFormation[attackerGroup] != 3) {
            return;
        }

        if (time - unitHitTime[slot] < 200) {
            return;
        }
        unitHitTime[slot] = time;
        unitHitDirection[slot] = (byte) dir;

        if (unitKind[slot] != 6) {
            unitTarget[slot] = (byte) killer;
            drawSparks(slot, entityX[slot], entityY[slot], dx, dy);
        }

        int damage = 0;
        if (front) {
            damage = formationRearFactor[groupFormation[victimGroup]] * (formationAttackFactor[groupFormation[attackerGroup]]) * kindDamage[unitKind[killer]];
        } else {
            damage = formationFrontFactor[groupFormation[victimGroup]] * (formationAttackFactor[groupFormation[attackerGroup]]) * kindDamage[unitKind[killer]];
        }

        if ((unitMarkedBy[killer] & (1 << victimGroup)) != 0) {
            damage /= 2;
        }

        if ((unitMarkedBy[slot] & (1 << attackerGroup)) != 0 || groupFormation[attackerGroup] == 1) {
            damage *= 2;
        }

        if (damage > 0) {
            hitPoints[slot] -= (damage / 2 + randomMod(damage));
        }

        if (hitPoints[slot] <= 0) {
            killUnit(attackerGroup, slot);
            unitTarget[killer] = -1;
        }
    }

    private static final int angleDelta(int a, int b) {
        int d = toIndex(a) - toIndex(b);
        if (d < -4) {
            d += 8;
        }
        if (d > 4) {
            d -= 8;
        }

        return d;
    }

    public static final void takeBlastHit(int slot) {
        if (hasUnitFlag(slot, 1 << 3)) {
            return;
        }
        int damage = formationRaidDamage[groupFormation[unitGroup[slot]]] * 10;
        if (damage == 0) {
            return;
        }
        byte team = groupTeam[unitGroup[slot]];
        if (team < 2 && (getAlertTime(team) != 0 || hasShield(team))) {
            return;
        }

        damage = randomMod(damage * 2);
        if (damage > 0) {
            drawSparks(slot, entityX[slot], entityY[slot], 0, 0);
            unitHitStreak[slot] += 3;
            unitHitTime[slot] = getGameTime();

            if (!raidAimedOnly || groupUnitCount[unitGroup[slot]] > (modeFlag ? 1 : 2)) {
                hitPoints[slot] -= (damage);
            }
            if (hitPoints[slot] <= 0) {
                killUnit(-1, slot);
            }
        }
    }

    public static final void enterSpecialFormation(int team) {
        for (int i = 0; i < 12; i++) {
            if (groupTeam[i] == team) {
                groupFormation[i] = 3;
            }
        }
        if (getActiveFormation(team) != 3 && getActiveFormation(team) != 2) {
            setPreviousFormation(team, getActiveFormation(team));
        }

        setRequestedFormation(team, 3);
        setActiveFormation(team, 3);
        setViewRange(team, 3520);
        setSpecialStartTime(team, getGameTime());
        refreshActions();
    }


    private static final void updateUnit(int slot) {
        byte group = unitGroup[slot];

        byte team = groupTeam[group];

        pushX = 0;
        pushY = 0;

        speedCap = 64;
        byte formation = groupFormation[group];
        byte kind = unitKind[slot];

        int cx = entityX[slot];
        int cy = entityY[slot];
        baseX = cx;
        baseY = cy;

        boolean isExploding = false;

        if (team < 2) {
            int now = getGameTime();
            if (groupFormation[group] == 2) {
                if (getFormationTime(groupTeam[group]) < (now - 700 - slot * 3)) {
                    setUnitFlag(slot, 1, true);
                }
            } else if (getFormationTime(groupTeam[group]) < (now - 700 - slot * 6)) {
                setUnitFlag(slot, 1, false);
            }
            int dx = cx - explosionX;
            int dy = cy - explosionY;
            isExploding = (explosionTime != 0) && isWithinRadius(dx, dy, 2240);
            setUnitFlag(slot, 1 << 7, isExploding);
        }
        if (!hasUnitFlag(slot, 1)) {
            if (hasUnitFlag(slot, 4)) {
                computeFleeTarget(slot);
            } else if (kind == 5) {
                startSiege(slot);
            } else if (formation == 1) {
                computeLineTarget(slot);
            } else if (formation == 4) {
                computeBlockTarget(slot);
            } else if (formation != 2) {
                if (unitTarget[slot] == -1) {
                    computeWanderTarget(slot);
                } else {
                    clearStaleTarget(slot);
                }
            }
        }

        baseX += (pushX);
        baseY += (pushY);

        keepTarget = false;
        if (kind == 6) {
            engageNearby(slot);
        } else if (hasUnitFlag(slot, 1 << 2)) {
            setKeepTarget(slot);
        } else if (formation == 1) {
            applySeparation(slot);
        } else if (formation != 2) {
            separateFromAllies(slot);
        }

        if (!keepTarget) {
            unitTarget[slot] = -1;
        }

        applySteering(slot);

        if (isExploding) {
            int dx = baseX - explosionX;
            int dy = baseY - explosionY;
            int dist = distanceEstimate(dx, dy);
            int strength = 4500 - absValue(getGameTime() - explosionTime - 4500);
            int power = scaleMul(kindSpeed[unitKind[slot]] * 3 * strength / 4500, min(64, 2 * (64 - divideFixed(dist, 2240))));
            pushX += dx * power / dist;
            pushY += dy * power / dist;
        }

        speedCap = min(speedCap, scaleMul(groupSpeed[group], 20 * 64 / 4));

        if (team < 2) {
            if (absValue((cx + pushX) - 5280) > absValue(cx - 5280)) {
                pushX = (pushX) * 3 / 4;
            }

            if (absValue((cy + pushY) - 5280) > absValue(cy - 5280)) {
                pushY = (pushY) * 3 / 4;
            }
        }

        int mult = 1;
        if (isExploding) {
            mult = 2;
        }

        int speed = mult * clampedVelocity(pushX, pushY, speedCap);

        setUnitFlag(slot, 1 << 1, absValue(pushX) > 1 << 4 || absValue(pushY) > 1 << 4);

        unitVelX[slot] = divideFixed(pushX, speed);
        unitVelY[slot] = divideFixed(pushY, speed);

        if (hasUnitFlag(slot, 1 << 2)) {
            moveUnitThrottled(slot, pushX, pushY);
        } else if (groupFormation[group] == 1) {
            moveUnitThrottled(slot, groupDirX[group], groupDirY[group]);
        } else {
            if (unitTarget[slot] == -1) {
                if (team < 2) {
                    moveUnitThrottled(slot, pushX, pushY);
                } else {
                    moveUnitThrottled(slot, groupX[targetGroup[group]] - cx, groupY[targetGroup[group]] - cy);
                }
            }
        }

        if (hasUnitFlag(slot, (1 << 2) | (1 << 5))) {
            boolean inside = cx > -1280 &&
                    cx < 11840 &&
                    cy > -1280 && cy < 11840;
            if (!inside) {
                removeUnit(slot);
            }
        } else {
            boolean inside = cx > 0 && cx < 10560 && cy > 0 && cy < 10560;
            if (inside) {
                setUnitFlag(slot, 1 << 5, true);
            }
        }
    }

    public static final void moveUnitThrottled(int slot, int dx, int dy) {
        int now = getGameTime();
        if (now - unitTurnTime[slot] < 200) {
            return;
        }
        unitTurnTime[slot] = now;
        faceDirection(slot, dx, dy);
    }


    // Pushes the unit away from the four obstacles; type 3 obstacles are pits the unit can fall into
    private final static void applySteering(int slot) {
        for (int i = 0; i < 4; i++) {
            if (effectType[i] == 0) {
                continue;
            }

            int dx = baseX - entityX[unitCount+i];
            int dy = 3*(baseY - entityY[unitCount+i])/2;
            int radius = 17*32 + effectRadius[i];
            if (isWithinRadius(dx, dy, radius)) {
                if (effectType[i]==3) {
                    if (isWithinRadius(dx, dy, radius*4/5)) {
                        setUnitFlag(slot, 1<<3, true);
                        entityFallSpeed[slot] = -64;
                        return;
                    }
                    if (hasUnitFlag(slot, 1<<2)) return;
                    if (hasUnitFlag(slot, 1<<4)) {
                        setUnitFlag(slot, 1<<4, false);
                        return;
                    }
                }

                int distSq = scaleMul(dx, dx) + scaleMul(dy, dy);
                int push = divideFixed(scaleMul(radius, radius) - distSq, radius * 4);
                int dist = max(1, isqrt(distSq));
                int nx = divideFixed(dx, dist);
                int ny = divideFixed(dy, dist);

                int tx = pushX;
                int ty = pushY;

                int normalPush = scaleMul(nx, tx) + scaleMul(ny, ty);
                pushX += scaleMul(nx, push - normalPush/2)/2;
                pushY += scaleMul(ny, push - normalPush/2)/2;

                if (effectType[i]==3) continue;
                int side = signum(scaleMul(ny, tx) - scaleMul(nx, ty));
                if (normalPush<0) {
                    pushX -= scaleMul(ny, normalPush)*side/8/2;
                    pushY += scaleMul(nx, normalPush)*side/8/2;
                }
            }
        }
    }

    private static final void updateAllUnits() {
        if (pulseRadius>0) {
            pulseRadius+=5;
            if (pulseRadius>100) pulseRadius = 0;
        }

        for (int i = 0; i < unitCount; i++) {
            if (unitDeathTime[i] != 0) {
                freeDeadUnit(i);
            } else if (pulseRadius > 0 && groupTeam[unitGroup[i]] >= 2) {
                pushAwayFromCommand(i);
            } else if (hasUnitFlag(i, 1 << 3)) {
                applyGravity(i);
            } else {
                if ((frameCount + i) % 4 == 0) {
                    updateUnit(i);
                }

                // Physics integration: pos += vel
                setEntityPosition(i, entityX[i] + unitVelX[i], entityY[i] + unitVelY[i]);
            }
        }
    }

    public static final void spawnReinforcements(int group, int x, int y) {
        setStatusText(getName(136));
        addLevelStat(groupTeam[group], 10, 2);
        for (int i=0;i<2;i++)
            ScriptRunner.initUnit(findFreeUnit(), 0, group, x, y);
    }

    public static final void startCommand(int x, int y) {
        setStatusText(getName(133));
        pulseRadius = 1;
        pulseX = x;
        pulseY = y;
    }

    public static final void showUnitMessage(int team) {
        setStatusText(getName(135));
        setAlertTime(team, getGameTime());
    }


    public static final void killAllEnemies(int killerGroup) {
        setStatusText(getName(137));

        for (int i = 0; i < unitCount; i++) {
            if (unitDeathTime[i] == 0 && groupTeam[unitGroup[i]] >= 2) {
                setUnitFlag(i, 1 << 8, true);
            }
        }

        killSweepGroup = killerGroup;
        killSweepUnit = 0;
    }

    public static final void handleCommand(int group, int command, int x, int y) {
        setViewRange(groupTeam[group], 3520);
        switch (command) {
            case 0:
                selectTeam(groupTeam[group]);
                break;
            case 1:
                startCommand(x, y);
                break;
            case 2:
                showUnitMessage(groupTeam[group]);
                break;
            case 4:
                spawnReinforcements(group, x, y);
                break;
            case 5:
                killAllEnemies(group);
                break;
            case 6:
                addLevelStat(groupTeam[group], 0, 1);
                break;
            case 7:
                addLevelStat(groupTeam[group], 1, 1);
                break;
        }
    }

    public static int[] playerUnitCount = new int[2];
    public static int[] playerMarker = new int[2];
    public static int[] playerMarkerTime = new int[2];
    public static int[][] playerStats = new int[2][16];
    public static int[] playerViewRange = new int[2];
    public static byte[] playerRequestedFormation = new byte[2];
    public static byte[] playerActiveFormation = new byte[2];
    public static byte[] playerPreviousFormation = new byte[2];
    public static int[] playerFormationTime = new int[2];
    public static int[] playerSpecialStartTime = new int[2];
    public static int[] playerAlertTime = new int[2];
    public static boolean[] playerShield = new boolean[2];

    public static final int scaleMul(int a, int b) {
        return a * b >> 6;
    }

    public static final int getUnitCount(int team) {
        return playerUnitCount[team];
    }

    public static final void setUnitCount(int team, int count) {
        playerUnitCount[team] = count;
    }

    public static final int getMarker(int team) {
        return playerMarker[team];
    }

    public static final void setMarker(int team, int value) {
        playerMarker[team] = value;
    }

    public static final int getMarkerTime(int team) {
        return playerMarkerTime[team];
    }

    public static final void setMarkerTime(int team, int time) {
        playerMarkerTime[team] = time;
    }

    public static final int getLevelStat(int team, int stat) {
        return playerStats[team][stat];
    }

    public static final void setLevelStat(int team, int stat, int value) {
        playerStats[team][stat] = value;
    }

    public static final void addLevelStat(int team, int stat, int value) {
        playerStats[team][stat] += value;
    }

    public static final void setViewRange(int team, int range) {
        playerViewRange[team] = range;
    }

    public static final byte getRequestedFormation(int team) {
        return playerRequestedFormation[team];
    }

    public static final void setRequestedFormation(int team, int formation) {
        playerRequestedFormation[team] = (byte) formation;
    }

    public static final byte getActiveFormation(int team) {
        return playerActiveFormation[team];
    }

    public static final void setActiveFormation(int team, int formation) {
        playerActiveFormation[team] = (byte) formation;
    }

    public static final byte getPreviousFormation(int team) {
        return playerPreviousFormation[team];
    }

    public static final void setPreviousFormation(int team, int formation) {
        playerPreviousFormation[team] = (byte) formation;
    }

    public static final int getFormationTime(int team) {
        return playerFormationTime[team];
    }

    public static final void setFormationTime(int team, int time) {
        playerFormationTime[team] = time;
    }

    public static final int getSpecialStartTime(int team) {
        return playerSpecialStartTime[team];
    }

    public static final void setSpecialStartTime(int team, int time) {
        playerSpecialStartTime[team] = time;
    }

    public static final int getAlertTime(int team) {
        return playerAlertTime[team];
    }

    public static final void setAlertTime(int team, int time) {
        playerAlertTime[team] = time;
    }

    public static final boolean hasShield(int team) {
        return playerShield[team];
    }

    public static final void setShield(int team, boolean on) {
        playerShield[team] = on;
    }

    // Key sequences that trigger cheats.
    public final void handleCheat(int code) {
        if (cheatEnabled) {
            if (code == 39200) {
                unlockEpisode(0);
                unlockEpisode(1);
                unlockEpisode(2);
                return;
            }
            if (code == 39189) {
                unlockAllMissions();
                return;
            }
            if ((code & 0xfff0) == 4656) {
                activeSlot = clamp((code & 0xf) - 1, 0, 6);
                secondCampaignProgress = activeSlot;
            }
            if (getCurrentScreen() == 13) {
                if (code == 30770) {
                    finishLevel(getGameTime());
                    return;
                }
                if (code == 13976) {
                    refillResources(0);
                }
                if (code == 13974) {
                    repairUnits(0);
                }
                if (code == 38160) {
                    flagCB = !flagCB;
                }
                if (gameMode == 1) {
                    if (code == 30802) {
                        finishMission(getGameTime());
                        return;
                    }
                    if (code == 30758) {
                        while (getCampaignLevel(modeFlag) < 5) {
                            promote(modeFlag);
                        }
                        missionIndex = 5;
                        finishMission(getGameTime());
                        return;
                    }
                }
            }
        }
    }

    public final void initApp() {
        reloadTrackTable();
        lifecycleStage = 1;
    }

    public final void loadProgress() {
        terrainIndex = getLevelTerrain();
        loadRecord("gamedata");
    }

    public final void enterRunState() {
        if (lifecycleStage < 1) {
            initApp();
        }
        createViewBuffer();
        lifecycleStage = 2;
    }

    public final void playMenuMusic() {
        playTrack(1);
    }

    public final void startGame() {
        if (lifecycleStage < 2) {
            enterRunState();
        }
        initLevel();
        resetPlayers();
        beginLevel();
        lifecycleStage = 3;
    }

    public final void resumeMusic() {
        playTrack(phase);
        flushDeferred();
    }

    public final void enterPauseState() {
        suspendLevel();
        lifecycleStage = 4;
    }

    public final void onHide() {
        if (!itemFlag) {
            tryKey(0);
        }
    }

    public final void stopGame() {
        closeLevel();
        lifecycleStage = 2;
    }

    public final void leaveGame() {
        if (lifecycleStage >= 3) {
            stopGame();
        }
        lifecycleStage = 1;
    }

    public final void shutdown() {
        if (lifecycleStage >= 2) {
            leaveGame();
        }
        lifecycleStage = 0;
    }

    public final boolean isGameWon() {
        if (modeFlag && !inputLocked) {
            return true;
        }
        return false;
    }

    public final boolean isGameLost() {
        if (!modeFlag && !inputLocked && formationChangeAllowed && getRequestedFormation(0) != 3) {
            return true;
        }
        return false;
    }

    public final String getProperty(String key, String fallback) {
        String appProperty = getAppProperty(key);
        if (appProperty != null) {
            return appProperty;
        }
        return fallback;
    }

    public final String getBloodLevelName() {
        return getName(59 + bloodLevel);
    }

    public final String getBloodLevelLabel() {
        return getName(59 + bloodLevel);
    }

    public final String getLevelName() {
        return getLevelTitle();
    }

    // Inserts '|' break marks after the first dot and after every slash of a long URL.
    public static final String wrapUrl(String url) {
        if (measureText(3, url) < ScreenConfig.designWidth) {
            return url;
        }
        textBuffer.setLength(0);
        int dotSeen = 0;
        for (int pos = 0; pos < url.length(); pos++) {
            char ch = url.charAt(pos);
            textBuffer.append(ch);
            if (ch == '.' && dotSeen == 0) {
                dotSeen = 1;
                textBuffer.append('|');
            }
            if (ch == '/') {
                textBuffer.append('|');
            }
        }
        return textBuffer.toString();
    }

    public final String getAboutText() {
        if (aboutPage == 0) {
            String url = wrapUrl(getProperty("MIDlet-Info-URL", ""));
            textBuffer.setLength(0);
            textBuffer.append(getName(42));
            replacePlaceholder(textBuffer, 0, "Northwind Interactive");
            replacePlaceholder(textBuffer, 1, getProperty("MIDlet-Version", "1.0.2"));
            replacePlaceholder(textBuffer, 2, url);
            return textBuffer.toString();
        }
        return getName(42 + aboutPage);
    }

    public static final String getLevelTitle() {
        int textId = 0;
        switch (gameMode) {
            case 0:
                textId = 129;
                break;
            case 1:
                textId = 117 + missionIndex;
                break;
            case 2:
                textId = 111 + skirmishLevel;
                break;
            case 3:
                textId = 117 + challengeLevel;
                break;
            default:
                break;
        }
        return getName(textId);
    }

    public static final String getLevelDescription() {
        int textId = 0;
        switch (gameMode) {
            case 0:
                textId = 86;
                break;
            case 1:
                textId = 105 + missionIndex;
                break;
            case 2:
                textId = 99 + skirmishLevel;
                break;
            case 3:
                textId = 105 + challengeLevel;
                break;
            default:
                break;
        }
        return getName(textId);
    }

    public static final String getResultText() {
        textBuffer.setLength(0);
        textBuffer.append(getName(125));
        replacePlaceholder(textBuffer, 0, Integer.toString(bestScores[skirmishLevel]));
        replacePlaceholder(textBuffer, 1, formatTime(bestTimes[skirmishLevel]));
        replacePlaceholder(textBuffer, 2, isNewRecord(skirmishLevel) ? getName(126) : "");
        return textBuffer.toString();
    }

    public final String getModeSummary() {
        return getName(66 + modeChoice);
    }

    public final String getModeSummaryLabel() {
        return getModeSummary();
    }

    public final String getSelectedAboutTitle() {
        return getName(70 + infoChoice);
    }

    public final String getSelectedAboutLabel() {
        return getSelectedAboutTitle();
    }

    public static final String getOptionText(int index) {
        return getName(62 + index);
    }

    public static final String getAboutTitleText(int index) {
        return getName(70 + index);
    }

    public final int getMapCount() {
        return 6;
    }

    public final String getMapName(int index) {
        return getName(99 + index);
    }

    public final int getMapLock(int index) {
        if (isMapUnlocked(index)) {
            return 0;
        }
        return -1;
    }

    public final int getOptionCount() {
        return 4;
    }

    public final String getOptionName(int index) {
        return getOptionText(index);
    }

    public final int getAboutTitleCount() {
        return 2;
    }

    public final String getAboutTitleName(int index) {
        return getAboutTitleText(index);
    }

    public final boolean hasExtraMenu() {
        return false;
    }

    public final int getHelpPageCount() {
        return 3;
    }

    public final String getHelpPageTitle(int index) {
        return getName(39 + index);
    }

    public final String getMoreGamesUrl() {
        return getProperty("Get-More-URL", "");
    }

    public final String getDemoUrl() {
        return getProperty("Demo-Url", "");
    }

    // Fills the screen with horizontal bands of the given colors between top and bottom.
    public static final void drawGradient(int[] colors, int count, int top, int bottom) {
        Graphics graphics = Main.screenGraphics;
        int span = bottom - top;
        int bandHeight = span / count + 1;
        for (int band = 0; band < count; band++) {
            int bandY = top + span * band / count;
            graphics.setColor(colors[band]);
            graphics.fillRect(0, bandY, screenWidth, bandHeight);
            drawHLine(graphics, 0, bandY - 2, screenWidth - 1);
        }
        graphics.setColor(colors[0]);
        graphics.fillRect(0, 0, screenWidth, top);
        graphics.setColor(colors[count - 1]);
        graphics.fillRect(0, bottom, screenWidth, screenHeight - bottom);
    }

    public static final void drawFrame() {
        fillScreen(0);
        screenGraphics.setColor(4456448);
        screenGraphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
        screenGraphics.setColor(10027008);
        screenGraphics.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
        screenGraphics.setColor(4456448);
        screenGraphics.drawRect(2, 2, screenWidth - 5, screenHeight - 5);
    }

    public static final void drawDownArrow() {
        drawSpriteAt(screenGraphics, 6, 0, 0, 1);
    }

    public static final void drawUpArrow() {
        drawSpriteAt(screenGraphics, 6, 0, 0, 0);
    }

    public final void drawWidget(Graphics graphics, int type, int x, int y, int width, int height, int level) {
        switch (type) {
            case 29:
                {
                    // Four bars, growing from right to left; bars up to level are lit.
                    int barWidth = width / 4;
                    int step = (height - 3) / 4;
                    int barX = x + 3 * barWidth;
                    for (int bar = 4; bar > 0; bar--) {
                        graphics.setColor(0);
                        graphics.fillRect(barX - 1, y + 1, barWidth + 1, height - 2);
                        graphics.setColor(bar <= level ? 16764074 : 5588019);
                        graphics.fillRect(barX, y + 2, barWidth - 1, height - 4);
                        barX -= barWidth;
                        y += step;
                        height -= step;
                    }
                    break;
                }
            default:
                break;
        }
    }

    public static final void drawScene() {
        beginFrame(baseTime);
        drawBackground();
        drawEntities();
        drawExplosion();
        if (getCurrentScreen() == 13) {
            drawPlayerCursors();
        }
        drawRain();
        drawPopupPager();
    }

    private static final boolean isSelectedBy(int unit, int player) {
        if ((unitMarkedBy[unit] & 1 << player) != 0 && (groupFormation[player] == 0 || groupFormation[player] == 3)) {
            return true;
        }
        return false;
    }

    private static final void drawBackground() {
        Graphics graphics = Main.screenGraphics;
        graphics.drawImage(backBuffer, 0, 0, 20);
        if (rainIntensity > 0 && lifecycleStage == 3) {
            graphics.setColor(8413248);
            int splashes = rainIntensity * 50 / 1000;
            for (int splash = 0; splash < splashes; splash++) {
                graphics.drawArc(randomMod(mapViewWidth) - 5 - 1, randomMod(mapViewHeight) - 5 - 1, 2, 2, 0, 360);
            }
        }
    }

    private static final void drawEntities() {
        Graphics graphics = Main.screenGraphics;
        sortByKey();
        int renderTime = getClockTicks();
        int gameTime = getGameTime();
        int sinceCommand0 = renderTime - getCommandTime(0);
        int sinceCommand1 = renderTime - getCommandTime(1);
        for (int order = 0; order < entityLimit; order++) {
            int slot = drawOrder[order];
            if (slot < unitCount) {
                int x = toScreenX(entityX[slot]);
                int y = toScreenY(entityY[slot]);
                if (x >= -8 && y >= 0 && x <= mapViewWidth + 8 && y <= mapViewHeight + 17) {
                    byte kind = unitKind[slot];
                    byte owner = unitGroup[slot];
                    byte ownerTeam = groupTeam[owner];
                    int friendly = ownerTeam < 2 ? 1 : 0;
                    int sprite = ownerTeam == 1 ? -1 : 8 + kind;
                    if (friendly != 0 && getAlertTime(ownerTeam) != 0) {
                        sprite = (frameCount + ownerTeam) % 4 == 0 ? -1 : 8;
                    }
                    int framesPerPose = (sprite != -1 ? getFrameCount(sprite) : 0) / (kind == 0 ? 3 : 2);
                    int baseFrame;
                    int poseCount;
                    if (kind == 6) {
                        baseFrame = 0;
                        framesPerPose = 1;
                        poseCount = 4;
                    } else if (framesPerPose == 4) {
                        baseFrame = 6 - toIndex(unitFacing[slot]) / 2 & 3;
                        poseCount = 2;
                    } else {
                        baseFrame = 12 - toIndex(unitFacing[slot]) & 7;
                        poseCount = 2;
                    }
                    int color = friendly != 0 ? 15623935 : 14483456;
                    if (unitDeathTime[slot] != 0) {
                        int elapsed = renderTime - unitDeathTime[slot];
                        if (elapsed < 600 && sprite != -1) {
                            drawWave(color, unitDeathTime[slot], elapsed, x, y - 4);
                            saveClip(graphics);
                            // The dying unit sinks out of its clip box.
                            int sink = getOutfitHeight(sprite) * elapsed / 600;
                            intersectClip(graphics, x - 16, y - 32, 32, 32);
                            drawSpriteAt(graphics, sprite, x, y + sink, baseFrame + (renderTime / 200 + slot) % poseCount * framesPerPose);
                            restoreClip(graphics);
                            drawWave(color, unitDeathTime[slot], elapsed, x, y - 13);
                        }
                    } else {
                        if (sprite != -1) {
                            if (hasUnitFlag(slot, 1)) {
                                drawSpriteAt(graphics, sprite, x, y, baseFrame + framesPerPose * 2);
                            } else if (groupFormation[owner] != 2 && hasUnitFlag(slot, 2)) {
                                drawSpriteAt(graphics, sprite, x, y, baseFrame + (renderTime + slot * 19) / 200 % poseCount * framesPerPose);
                            } else {
                                drawSpriteAt(graphics, sprite, x, y, baseFrame + (renderTime + slot * 59) / 2000 % poseCount * framesPerPose);
                            }
                        }
                        if (kind == 6) {
                            int turretX = x + deltaX(unitFacing[slot]);
                            if (hasUnitFlag(slot, 2)) {
                                drawSpriteAt(graphics, 27, turretX, y, baseFrame + (renderTime + slot * 19) / 100 % 8);
                            } else {
                                drawSpriteAt(graphics, 27, turretX, y, baseFrame + (renderTime + slot * 59) / 1000 % 8);
                            }
                        }
                        byte icon = unitBonus[slot];
                        if (icon != -1) {
                            int fromColor = Palette.primaryColors[icon];
                            int toColor = Palette.secondaryColors[icon];
                            int weight = absValue(250 - renderTime % 500);
                            graphics.setColor(blendColor(fromColor, weight, toColor, 250 - weight));
                            graphics.fillRect(x - 2, y - 20 - 2, 5, 5);
                            int iconFrame = 0;
                            if (icon == 7) {
                                iconFrame = 1;
                            }
                            if (icon == 6) {
                                iconFrame = 2;
                            }
                            drawSpriteAt(graphics, 20, x, y - 20, iconFrame);
                        }
                        if (isSelectedBy(slot, 0) && sinceCommand0 >= 250 || isSelectedBy(slot, 1) && sinceCommand1 >= 250) {
                            graphics.setColor(16764108);
                            drawLineSegment(graphics, x - 2, y - 2 - 21, x + 2, y - 2 - 21);
                            drawLineSegment(graphics, x - 1, y - 1 - 21, x + 1, y - 1 - 21);
                            drawLineSegment(graphics, x, y - 21, x, y - 21);
                        }
                        if (highlightUnit == slot) {
                            if (highlightTime == -1 || (gameTime - highlightTime) % 500 < 250) {
                                drawSprite(graphics, 17, x, y - 18);
                            }
                        } else if (friendly != 0 && unitHitTime[slot] >= gameTime - 200) {
                            drawString(3, "!!", x, y - 18, 33);
                        }
                        int sinceHit = gameTime - unitHitTime[slot];
                        if (sinceHit < 200 && unitHitTime[slot] != 0 && kind != 6) {
                            drawParticles(14483456, unitHitTime[slot], sinceHit, x, y - 8, unitHitDirection[slot]);
                        }
                    }
                }
            } else if (slot < unitCount + 4) {
                int pickup = slot - unitCount;
                if (effectType[pickup] == 2) {
                    drawSprite(graphics, effectSprite[pickup], toScreenX(entityX[slot]), toScreenY(entityY[slot]));
                }
            } else if (raidStartTime > 0 && entityHeight[slot] > 0) {
                if (raidAimed) {
                    drawSprite(graphics, 18, toScreenX(entityX[slot]), toScreenY(entityY[slot] - entityHeight[slot]));
                } else {
                    int shotX = toScreenX(entityX[slot]);
                    int shotY = toScreenY(entityY[slot] - entityHeight[slot]);
                    graphics.setColor(0);
                    drawVLine(graphics, shotX, shotY - 3, shotY + 3);
                }
            }
        }
        if (sweepX != -1) {
            int markX = toScreenX(sweepX);
            int markY = toScreenY(sweepY);
            graphics.setColor(0);
            drawVLine(graphics, markX, markY - 3, markY + 3);
        }
        if (Main.pulseRadius > 0) {
            int radius = Main.pulseRadius;
            graphics.setColor(5263440);
            graphics.drawArc(toScreenX(pulseX) - radius, toScreenY(pulseY) - radius, 2 * radius, 2 * radius, 0, 360);
        }
    }

    private static final void drawExplosion() {
        Graphics graphics = Main.screenGraphics;
        int gameTime = getGameTime();
        if (explosionTime != 0) {
            int x = toScreenX(explosionX);
            int y = toScreenY(explosionY);
            if (explosionTime > gameTime - 1200) {
                int age = gameTime - explosionTime - 400;
                int drop = age * age / 32000;
                graphics.setColor(16752640);
                graphics.fillRect(x - toCell(explosionDx * 2), y - toCell(explosionDy * 2) - age / 150 - 20 + drop, 1, 1);
                graphics.fillRect(x - toCell(explosionDx), y - toCell(explosionDy) - age / 300 - 20 + drop, 2, 2);
                graphics.fillRect(x, y - 20 + drop, 3, 3);
                return;
            }
            int step = (gameTime - explosionTime - 1200) / 14;
            int spread = 500 - (step - 500) * (step - 500) / 500;
            for (int puff = 0; puff < 10; puff++) {
                int distance = spread * puffOffsets[puff] / 1000;
                int dx = cosScaled(puff * 36, distance);
                int dy = sinScaled(puff * 36, distance);
                int size = 9 - absValue(9 - (step + puffOffsets[9 - puff]) * 18 / 500);
                if (size > 0) {
                    graphics.setColor(3355443);
                    graphics.fillArc(x + dx - size + 1, y + dy - size + 1, size * 2, size * 2, 0, 360);
                    graphics.setColor(5592405);
                    graphics.fillArc(x + dx - size - 1, y + dy - size - 1, size * 2, size * 2, 0, 360);
                }
            }
        }
    }

    private static final void drawPlayerCursors() {
        int renderTime = getClockTicks();
        Graphics graphics = Main.screenGraphics;
        if (!inputLocked && !levelEnded) {
            for (int player = 0; player < playerCount; player++) {
                if (getUnitCount(player) != 0) {
                    int opening = (1 + toCell(scaleMul(getCursorPhase(player), 51))) * 8 / 56;
                    int x = toScreenX(getCursorX(player));
                    int y = toScreenY(getCursorY(player));
                    saveClip(graphics);
                    intersectClip(graphics, x - 8, y - 8, 16, 8);
                    drawSpriteAt(graphics, 28, x, y - opening, 0);
                    restoreClip(graphics);
                    saveClip(graphics);
                    intersectClip(graphics, x - 8, y, 16, 8);
                    drawSpriteAt(graphics, 28, x, y + opening - 8, 1);
                    restoreClip(graphics);
                    int streak = getMarker(player);
                    if (streak != 0) {
                        int length = formatInt(digitBuffer, streak);
                        int font = 3;
                        if (streak >= 5) {
                            font = 3;
                        }
                        if (streak >= 9) {
                            font = 1;
                        }
                        int popupY = y - 8 - (getGameTime() - getMarkerTime(player)) * 8 / 480;
                        drawChars(font, graphics, digitBuffer, 8 - length, length, x, popupY, 33);
                    }
                    int sinceCommand = renderTime - getCommandTime(player);
                    if (renderTime - getCommandTime(player) < 500 && getCommandRadius(player) > 0) {
                        int radius = toCell(getCommandRadius(player));
                        int group = findTeamGroup(player);
                        if (group != -1) {
                            graphics.setColor(10066329);
                            int targetX = toScreenX(groupTargetX[group]);
                            int targetY = toScreenY(groupTargetY[group]);
                            if (sinceCommand < 250) {
                                int sweep = 360 * sinceCommand / 250;
                                graphics.drawArc(targetX - radius, targetY - radius, 2 * radius, 2 * radius, 0, sweep);
                                graphics.drawArc(targetX - radius - 1, targetY - radius - 1, 2 * radius + 2, 2 * radius + 2, 0, sweep);
                            } else {
                                int sweep = 360 * (sinceCommand - 250) / 250;
                                graphics.drawArc(targetX - radius, targetY - radius, 2 * radius, 2 * radius, sweep, 360 - sweep);
                                graphics.drawArc(targetX - radius - 1, targetY - radius - 1, 2 * radius + 2, 2 * radius + 2, sweep, 360 - sweep);
                            }
                        }
                    }
                }
            }
        }
    }

    private static final void drawRain() {
        Graphics graphics = Main.screenGraphics;
        if (rainIntensity > 0 && lifecycleStage == 3) {
            graphics.setColor(6316128);
            int drops = rainIntensity * 50 / 1000;
            for (int drop = 0; drop < drops; drop++) {
                int x = randomMod(mapViewWidth) - 5;
                int y = randomMod(mapViewHeight) - 5;
                int length = mapViewHeight / 14 - randomMod(max(1, (mapViewHeight - y) / 20));
                drawLineSegment(graphics, x, y, x + length, y + length);
            }
        }
    }

    public static final void promote(boolean second) {
        if (second) {
            secondCampaignProgress = min(secondCampaignProgress + 1, 6);
        } else {
            activeSlot = min(activeSlot + 1, 6);
        }
    }

    public static final void unlockEpisode(int episode) {
        unlockMask |= 1 << episode;
    }

    public static final void unlockAllMissions() {
        unlockMask |= 0x3f << 3;
    }

    public static final boolean isMapUnlocked(int index) {
        return index == 0 || bestScores[index - 1] != 0 || (unlockMask & 1 << 3 + index) != 0;
    }

    public static final boolean isNewRecord(int level) {
        return bestScores[level] != 0 && getLevelStat(0, 15) == bestScores[level];
    }

    public static final String formatTime(int seconds) {
        int length = writeTime(digitBuffer, seconds);
        return new String(digitBuffer, 8 - length, length);
    }

    public static final void repairUnits(int team) {
        for (int unit = 0; unit < unitCount; unit++) {
            if (unitDeathTime[unit] == 0 && groupTeam[unitGroup[unit]] == team) {
                hitPoints[unit] = (short) kindHitPoints[unitKind[unit]];
            }
        }
    }

    public static final void refillResources(int team) {
        setViewRange(team, 3520);
    }

    public static final void createViewBuffer() {
        mapViewX = Layout.viewX;
        mapViewY = Layout.viewY;
        mapViewWidth = Layout.viewW;
        mapViewHeight = Layout.viewH;
        backBuffer = Image.createImage(mapViewWidth, mapViewHeight);
        backGraphics = backBuffer.getGraphics();
    }

    public static final void beginLevel() {
        startClock();
    }

    public static final void suspendLevel() {
        stopClock();
    }

    public static final void closeLevel() {
        resetClock();
    }

    public static final void beginFrame(long time) {
        frameStartTime = time;
        clock.updateElapsed();
    }

	// Bubble sort of the draw order by ascending depth key
	private static final void sortByKey()
	{
	    boolean sorted;
	    do
	    {
	        sorted = true;
	        for (int i = 0; i < entityLimit - 1; i++)
	        {
	            int a = drawOrder[i];
	            int b = drawOrder[i + 1];
	            if (entityY[a] > entityY[b])
	            {
	                drawOrder[i] = b;
	                drawOrder[i + 1] = a;
	                sorted = false;
	            }
	        }
	    } while (!sorted);
	}

	public static final void drawWave(int color, int seed, int age, int x, int y)
	{
	    if (bloodLevel != 0)
	    {
	        if (age > 600)
	        {
	            return;
	        }
	        y -= 3;
	        Graphics g = screenGraphics;
	        g.setColor(color);
	        for (int i = 0; i < 12; i++)
	        {
	            int particleAge = age - i * 20;
	            if (particleAge >= 0 && particleAge < 600)
	            {
	                int ampAngle = 90 * particleAge / 600;
	                int amp = sinScaled(ampAngle, 14);
	                int particleAngle = seed + i * 133;
	                int cx = x + cosScaled(particleAngle, amp);
	                if (i < 5)
	                {
	                    g.fillRect(cx, y + sinScaled(particleAngle, amp) - sinScaled(180 * particleAge / 600, amp / 2), 2, 2);
	                }
	                else
	                {
	                    g.fillRect(cx, y + sinScaled(particleAngle, amp) - sinScaled(180 * particleAge / 600, amp), 0, 0);
	                }
	            }
	        }
	    }
	}

	public static final int directionToAngle(int direction)
	{
	    switch (direction)
	    {
	    case 1:
	        return 90;
	    case 2:
	        return 0;
	    case 3:
	        return 45;
	    case 4:
	        return 270;
	    case 6:
	        return 315;
	    case 8:
	        return 180;
	    case 9:
	        return 135;
	    case 12:
	        return 225;
	    default:
	        return 0;
	    }
	}

	public static final void drawParticles(int color, int seed, int age, int x, int y, int direction)
	{
	    if (bloodLevel == 0 || age > 200)
	    {
	        return;
	    }

	    int angle = directionToAngle(direction);
	    int count = 6 + seed * 17 % 12;
	    int top = y - (seed * 2093) % 4;

	    Graphics g = screenGraphics;
	    g.setColor(color);
	    for (int i = 0; i < count; i++)
	    {
	        int particleAge = age - i * 20;
	        if (particleAge < 0 || particleAge >= 200)
	        {
	            continue;
	        }
	        int ampAngle = 90 * particleAge / 200;
	        int amp = sinScaled(ampAngle, 7);
	        // spread the particles around the direction angle
	        int particleAngle = angle + (seed + i * 133) % 90 - 45;
	        int cx = cosScaled(particleAngle, amp);
	        int sy = sinScaled(particleAngle, amp);
	        if (i < 5)
	        {
	            int lift = sinScaled(180 * particleAge / 200, amp / 2);
	            g.fillRect(x + cx, top + sy - lift, 2, 2);
	        }
	        else
	        {
	            int lift = sinScaled(180 * particleAge / 200, amp);
	            g.fillRect(x + cx, top + sy - lift, 0, 0);
	        }
	    }
	}

    public final int getItemLock(int index)
    {
		return 0;
    }

    public static final void showMessagePanel(String message)
    {
        int index = getSelection();
        applyClip(Layout.messageTitleBox);
        String label = getSelectionLabel(index);
        drawWrappedText(screenGraphics, 0, 0, screenWidth, screenHeight, label, 
            1, 1, 3);
        popClip();
        applyClip(Layout.messageBodyBox);
        if (getSelectionLock(index) < 0)
        {
            message = getName(130);
        }
        drawWrappedText(screenGraphics, 0, 0, screenWidth, screenHeight, message, 
            3, 3, 17);
        popClip();
        applyClip(Layout.arrowUpBox);
        drawUpArrow();
        popClip();
        applyClip(Layout.arrowDownBox);
        drawDownArrow();
        popClip();
    }

    public static final void drawMenuList()
    {
        int current = getSelection();
        int total = getSelectionCount();
        if (current < listTopRow)
        {
            listTopRow = current;
        }
        if (current >= listTopRow + visibleRows)
        {
            listTopRow = current - visibleRows + 1;
        }
        if (listTopRow + visibleRows > total)
        {
            listTopRow = max(0, total - visibleRows);
        }
        int visible = min(visibleRows, getSelectionCount());
        for (int i = 0; i < visible; i++)
        {
            drawListRow(i + listTopRow, i);
        }
        if (listTopRow > 0)
        {
            applyClip(Layout.arrowUpBox);
            drawUpArrow();
            popClip();
        }
        if (listTopRow < getSelectionCount() - visibleRows)
        {
            applyClip(Layout.arrowDownBox);
            drawDownArrow();
            popClip();
        }
    }

    private static final void drawListRow(int index, int row)
    {
        int y = row * Layout.rowH + listTop;
        String label = getSelectionLabel(index);
        applyClipAt(Layout.listRowBox, 0, y);
        int color = 3;
        int current = getSelection();
        if (index == current)
        {
            color = 1;
        }
        if (getSelectionLock(index) < 0)
        {
            label = "???";
        }
        int action = -128;
        if (getMenuItemCount() > 0)
        {
            action = getMenuAction(getMenuRow());
        }
        if (current == index && action == 18)
        {
            int width = measureText(color, label);
            int startX = screenWidth / 2 - width / 2;
            int cursorX = startX - (getOutfitWidth(29) / 2 + 2);
            cursorX += drawString(color, label, cursorX, 
                screenHeight / 2, 6);
            cursorX += 4;
            drawSpriteAt(screenGraphics, 29, cursorX, 
                (screenHeight - getOutfitHeight(29)) / 2, getVolume());
        }
        else
        {
            drawAligned(color, label, 3);
        }
        popClip();
    }

    public static final void drawBackdrop()
    {
        int remaining = getRemaining();
        int elapsed = getElapsed();
        fillGradient(blendColor(0, remaining, 0, elapsed), 
            blendColor(0, remaining, 4473924, elapsed), gradientColors);
        drawFooter();
    }

    public static final void drawHeaderBar()
    {
        if (ScreenConfig.compactMode)
        {
            setClipRect(mapViewX, mapViewY + mapViewHeight, mapViewWidth, Layout.panelH - mapViewHeight);
            fillScreen(3878179);
            Graphics g = screenGraphics;
            g.setColor(14057994);
            g.fillRect(0, 0, screenWidth, 2);
            g.setColor(16568411);
            g.fillRect(0, 2, screenWidth, 1);
            g.setColor(4930351);
            g.fillRect(0, 3, screenWidth, 2);
            g.fillRect(0, screenHeight - 2, screenWidth, 2);
            g.setColor(3155744);
            g.fillRect(0, 5, screenWidth, 1);
            popClip();
        }
        else
        {
            applyClip(Layout.baseBox);
            fillScreen(0);
            popClip();
        }
    }

    public static final void drawFooter()
    {
        applyClip(Layout.baseBox);
        drawGradient(gradientColors, 20, screenHeight - screenHeight / 3, 
            screenHeight - screenHeight / 16);
        popClip();
    }

    public static final void drawOverlayText(String text)
    {
        if (text != null)
        {
            applyClip(Layout.overlayTextBox);
            drawWrappedText(screenGraphics, 0, 0, screenWidth, screenHeight, text, 
                1, 1, 3);
            popClip();
        }
    }

    public static final void drawDialog(String text)
    {
        applyClip(Layout.dialogBox);
        Graphics g = screenGraphics;
        applyClip(Layout.sceneBox);
        if (text == null)
        {
            if (getImage(4, 0) != null)
            {
                drawAligned(g, 4, 0, 0, screenWidth, screenHeight, 0);
            }
        }
        else if (getImage(5, 0) != null)
        {
            drawAligned(g, 5, 0, 0, screenWidth, screenHeight, 0);
        }
        popClip();
        if (text != null)
        {
            applyClip(Layout.overlayTextBox);
            int color = 3;
            if (text.charAt(0) == 123)
            {
                color = 20;
            }
            drawWrappedText(g, 0, 0, screenWidth, screenHeight, text, 
                1, 1, color);
            popClip();
        }
        popClip();
    }

    public static final void drawSideArrows(int intSpeed, int textSize)
    {
        Graphics g = screenGraphics;
        applyClip(Layout.timerLeftBox);
        drawAligned(g, 7, -(tickCount % 10) / 5, 0, screenWidth, 
            screenHeight, 0);
        popClip();
        applyClip(Layout.timerRightBox);
        drawAligned(g, 7, tickCount % 10 / 5, 0, screenWidth, 
            screenHeight, 1);
        popClip();
    }

    public static final void drawFramedPopup()
    {
        applyClip(Layout.popupBox);
        if (isRedrawPending())
        {
            drawFrame();
        }
        drawCurrentScreen();
        popClip();
    }

    public static final void drawPopupPager()
    {
        applyClip(Layout.popupBox);
        drawCurrentScreen();
        popClip();
    }

    public static final void drawActiveScreen()
    {
        getScreenPager().draw(screenGraphics);
    }

    public static final void drawSoftKeyLabels()
    {
        applyClip(Layout.footerBox);
        String leftLabel = getLeftSoftKeyLabel();
        String rightLabel = getRightSoftKeyLabel();
        int y = 6;
        drawAligned(3, leftLabel, y);
        y += 4;
        drawAligned(3, rightLabel, y);
        popClip();
    }

    public static final void drawLoadingProgress(String text)
    {
        applyClip(Layout.noticeBox);
        drawAligned(1, text, 3);
        popClip();
        applyClip(Layout.progressBarBox);
        int total = loadCounts[0];
        if (total != 0)
        {
            int loaded = loadCounts[1];
            fillScreen(5588019);
            screenWidth = screenWidth * (loaded + 2) / (total + 2);
            fillScreen(16764074);
        }
        popClip();
    }

    public static final void drawCurrentScreen()
    {
        TextPager page = getScreenPager();
        if (page != null)
        {
            page.draw(screenGraphics);
            if (page.hasTextBelow())
            {
                drawPopupUpArrow();
            }
            if (page.hasTextAbove())
            {
                drawPopupDownArrow();
            }
        }
    }

    public static final void drawPopupUpArrow()
    {
        applyClip(Layout.popupArrowUpBox);
        drawUpArrow();
        popClip();
    }

    public static final void drawPopupDownArrow()
    {
        applyClip(Layout.popupArrowDownBox);
        drawDownArrow();
        popClip();
    }

    public static final void drawScrollingCaption()
    {
        int now = getGameTime();
        if (statusTime != 0 && statusTime > now - 2300)
        {
            setClipRect(-mapViewWidth * 2, mapViewY, mapViewWidth * 5, mapViewHeight);
            Graphics g = screenGraphics;
            int spread = now - statusTime;
            // letters fly apart at the start and the end, and close up in between
            spread = mapViewWidth * max(0, max(spread - 1800, 500 - spread)) / 500;
            int x = mapViewWidth * 2 + (mapViewWidth - measureText(1, statusText) - spread) / 2;
            int mid = statusText.length() / 2 - 1;
            for (int i = 0; i < mid; i++)
            {
                x -= spread / (mid - i + 1);
            }
            for (int i = 0; i < statusText.length(); i++)
            {
                char ch = statusText.charAt(i);
                if (ch != 32)
                {
                    x += drawSubstring(1, g, statusText, i, 1, x, mapViewHeight / 2, 
                        6);
                }
                x += spread / (absValue(mid - i) + 1) + getCharKerning(1, ch);
            }
            popClip();
        }
    }

    public static final void drawFormationIcon(int formation)
    {
        drawSpriteAt(screenGraphics, 16, 0, 0, formation);
    }

    public static final void drawStatusLine(boolean first)
    {
        applyClip(Layout.statusIconBox);
        if (first)
        {
            fillScreen(0);
        }
		drawFormationIcon(getRequestedFormation(0));
        popClip();
    }

    public static final void drawBottomBar(boolean clear)
    {
        Graphics g = screenGraphics;
        applyClip(Layout.scoreLeftBox);
        if (clear)
        {
            fillScreen(0);
        }
        int digitCount = formatInt(digitBuffer, getLevelStat(0, scoreStat));
        drawChars(1, g, digitBuffer, 8 - digitCount, digitCount, 0, 
            screenHeight / 2, 6);
        popClip();
        if (playerCount > 1)
        {
            applyClip(Layout.scoreRightBox);
            if (clear)
            {
                fillScreen(0);
            }
            digitCount = formatInt(digitBuffer, getLevelStat(1, scoreStat));
            drawChars(1, g, digitBuffer, 8 - digitCount, digitCount, screenWidth, 
                screenHeight / 2, 10);
            popClip();
        }
    }

    public static final void drawTimeLeft(boolean first)
    {
        if (countdownEnd != -1)
        {
            Graphics g = screenGraphics;
            applyClip(Layout.timeLeftBox);
            if (first)
            {
                fillScreen(0);
            }
            int remaining = absValue(getGameTime() - countdownEnd);
            int roundUp = 999;
            int len = writeTime(digitBuffer, (remaining + roundUp) / 1000);
            drawChars(1, g, digitBuffer, 8 - len, len, screenWidth / 2, 
                screenHeight / 2, 3);
            popClip();
        }
    }

    public static final void drawIntroCaptions()
    {
        if (introStage < 3)
        {
            setClipRect(-Layout.baseW * 2, 0, Layout.baseW * 5, Layout.baseH);
            Graphics g = screenGraphics;
            String first = getName(140 + introStage * 2);
            String second = getName(141 + introStage * 2);
            int travel = Layout.baseW * 5 / 2;
            int progress1 = introTick * travel * 9 / 8 / 90;
            int progress2 = introTick * travel * 9 / 8 / 90 - travel / 8;
            // cubic easing of the slide-in offset
            int shift1 = (progress1 * progress1 * progress1 * 6 / (travel * travel) - progress1 * progress1 * 9 / travel + progress1 * 5) / 2;
            int shift2 = (progress2 * progress2 * progress2 * 6 / (travel * travel) - progress2 * progress2 * 9 / travel + progress2 * 5) / 2;
            int x1 = Layout.baseW * 4 - shift1 - Layout.baseW / 4;
            int x2 = shift2 + Layout.baseW;
            int lineHeight = getLineHeight(1);
            drawSubstring(3, g, first, 0, first.length(), x1, Layout.baseH / 2 - lineHeight / 2, 3);
            drawSubstring(3, g, second, 0, second.length(), x2, Layout.baseH / 2 + lineHeight / 2, 3);
            popClip();
        }
    }

    private static void drawBlurLine(int y, int height)
    {
        Graphics g = screenGraphics;
        setClip(g, 0, y, screenWidth, height);
        drawAligned(g, 5, 0, 0, screenWidth, screenHeight, 0);
    }

    private static void drawSpreadLine(int first, int second, int height)
    {
        Graphics g = screenGraphics;
        if (absValue(first - second) < height)
        {
            int top = max(first, second);
            int overlap = height - absValue(first - second);
            setClip(g, 0, top, screenWidth, overlap);
            drawAligned(g, 4, 0, 0, screenWidth, screenHeight, 0);
        }
    }

    private static void drawWaveBackground()
    {
        Graphics g = screenGraphics;
        saveClip(g);
        int y1 = absValue(screenHeight - tickCount * 2 / 3 % (screenHeight * 2));
        int y2 = absValue(screenHeight - tickCount * 1 / 1 % (screenHeight * 2));
        int y3 = absValue(screenHeight - tickCount * 3 / 2 % (screenHeight * 2));
        int y4 = absValue(screenHeight - tickCount * 5 / 4 % (screenHeight * 2));
        drawBlurLine(y1, waveThickness);
        drawBlurLine(y2, waveThickness);
        drawBlurLine(y3, waveThickness);
        drawBlurLine(y4, waveThickness);
        drawSpreadLine(y1, y2, waveThickness);
        drawSpreadLine(y1, y3, waveThickness);
        drawSpreadLine(y1, y4, waveThickness);
        drawSpreadLine(y2, y3, waveThickness);
        drawSpreadLine(y2, y4, waveThickness);
        drawSpreadLine(y3, y4, waveThickness);
        restoreClip(g);
    }

    public static final void drawRisingWaves()
    {
        applyClip(Layout.sceneBox);
        if (getElapsed() > getDuration() / 2)
        {
            waveThickness = 1;
            drawWaveBackground();
        }
        popClip();
    }

    public static final void drawWideningWaves()
    {
        applyClip(Layout.sceneBox);
        int progress = introTick + introStage * 90;
        waveThickness = progress * 10 / 270 + 2;
        drawWaveBackground();
        popClip();
    }

    public static final void drawPictureReveal()
    {
        int elapsed = getElapsed();
        int duration = getDuration();
        Graphics g = screenGraphics;
        applyClip(Layout.sceneBox);
        drawWaveBackground();
        intersectClip(g, 0, 0, screenWidth, screenHeight * elapsed / duration);
        drawAligned(g, 4, 0, 0, screenWidth, screenHeight, 0);
        popClip();
    }

    public static final void drawBlankLayout()
    {
        drawFooter();
        drawSoftKeyLabels();
    }

    public static final void drawLoadingLayout(String message)
    {
        drawFooter();
        drawLoadingProgress(message);
    }

    public static final void drawMenuLayout(String message)
    {
        drawFooter();
        drawDialog(message);
        drawMenuList();
        drawSoftKeyLabels();
    }

    public static final void drawGameFrame()
    {
        if (ScreenConfig.lowMemoryMode)
        {
            if (isRedrawPending())
            {
                drawHeaderBar();
                drawSoftKeyLabels();
            }

            drawScene();

            if (getCurrentScreen() == 13)
            {
                drawScrollingCaption();
            }

            drawStatusLine(true);
            drawBottomBar(false);
            drawTimeLeft(true);
        }
        else if (ScreenConfig.compactMode && isRedrawPending())
        {
            drawHeaderBar();
            drawScene();

            if (getCurrentScreen() == 13)
            {
                drawScrollingCaption();
            }

            drawSoftKeyLabels();
            drawStatusLine(false);
            drawBottomBar(false);
            drawTimeLeft(false);
        }
        else
        {
            drawScene();

            if (getCurrentScreen() == 13)
            {
                drawScrollingCaption();
            }

            drawSoftKeyLabels();
            drawStatusLine(false);
            drawBottomBar(false);
            drawTimeLeft(false);
        }
    }

    public static final void drawGameMenuLayout(String message)
    {
        drawGameFrame();
        drawOverlayText(message);
        drawMenuList();
    }

    public static final void drawGamePopupLayout(String message)
    {
        if (isRedrawPending())
        {
            drawGameFrame();
            drawOverlayText(message);
        }
        drawFramedPopup();
    }

    public static final void drawGamePageLayout()
    {
        if (isRedrawPending())
        {
            drawGameFrame();
        }
        drawActiveScreen();
    }

    public static final void drawChoiceLayout(String title, String message)
    {
        drawFooter();
        drawDialog(title);
        drawSoftKeyLabels();
        showMessagePanel(message);
    }

    public static final void drawPageLayout(String title)
    {
        drawFooter();
        drawDialog(title);
        drawSoftKeyLabels();
        drawCurrentScreen();
    }

    public static final void drawArrowPageLayout(String title, int intSpeed, int textSize)
    {
        drawFooter();
        drawDialog(title);
        drawSideArrows(intSpeed, textSize);
        drawSoftKeyLabels();
        drawCurrentScreen();
    }

    public static final void drawMenuPopupLayout(String title)
    {
        if (isRedrawPending())
        {
            drawFooter();
            drawDialog(title);
            drawSoftKeyLabels();
        }
        drawFramedPopup();
    }

    public static final void drawPopupLayout(String message)
    {
        if (isRedrawPending())
        {
            drawFooter();
            drawSoftKeyLabels();
        }
        drawPopupPager();
    }

    public static final void drawIntroPanel()
    {
        drawFooter();
        drawSoftKeyLabels();
        drawRisingWaves();
    }

    public static final void drawIntroCaptionPanel()
    {
        drawFooter();
        drawSoftKeyLabels();
        drawWideningWaves();
        drawIntroCaptions();
    }

    public static final void drawIntroRevealPanel()
    {
        drawFooter();
        drawPictureReveal();
    }

    public final void drawBackdropScreen()
    {
        drawBackdrop();
    }

    public final void showTitleMessage()
    {
        drawLoadingLayout(getName(123));
    }

    public final void showIntroMessage()
    {
        drawLoadingLayout(getName(123));
    }

    public final void showRestartMessage()
    {
        drawLoadingLayout(getName(123));
    }

    public final void drawIntroWavesScreen()
    {
        drawIntroPanel();
    }

    public final void drawIntroCaptionsScreen()
    {
        drawIntroCaptionPanel();
    }

    public final void drawIntroPictureScreen()
    {
        drawIntroRevealPanel();
    }

    public final void drawMainMenuScreen()
    {
        drawMenuLayout(null);
    }

    public final void showErrorPrompt()
    {
        drawMenuPopupLayout(null);
    }

    public final void showWarningPrompt()
    {
        drawMenuPopupLayout(null);
    }

    public final void showConfirmPrompt()
    {
        drawMenuPopupLayout(null);
    }

    public final void showCancelPrompt()
    {
        drawMenuPopupLayout(null);
    }

    public final void showSaveMessage()
    {
        drawLoadingLayout(getName(124));
    }

    public final void openHelpPage()
    {
        drawBlankLayout();
    }

    public final void drawAboutScreen()
    {
        drawArrowPageLayout(getName(70 + aboutPage), aboutPage, 5);
    }

    public final void drawMenuLoadingScreen()
    {
        drawLoadingLayout(getName(124));
    }

    public final void showPauseMessage()
    {
        drawLoadingLayout(getName(123));
    }

    public final void drawLevelScreen()
    {
        drawGameFrame();
    }

    public final void openMenuPage()
    {
        drawGamePopupLayout(null);
    }

    public final void drawLevelSelectScreen()
    {
        drawGamePageLayout();
    }

    public final void showAboutText()
    {
        drawChoiceLayout(getName(76), getSelectedAboutTitle());
    }

    public final void drawModesScreen()
    {
        drawMenuLayout(getName(93));
    }

    public final void drawLevelInfoScreen()
    {
        drawPageLayout(getLevelTitle());
    }

    public final void drawBloodLevelScreen()
    {
        drawPageLayout(getLevelTitle());
    }

    public final void showHistoryPanel()
    {
        drawPageLayout(getLevelTitle());
    }

    public final void showHintPanel()
    {
        drawPageLayout(getLevelTitle());
    }

    public final void drawMenuReloadingScreen()
    {
        drawLoadingLayout(getName(124));
    }

    public final void drawInfoPopupScreen()
    {
        drawMenuPopupLayout(getName(76));
    }

    public final void drawResetRecordsScreen()
    {
        drawPageLayout(getName(88));
    }

    public final void showLinkPrompt()
    {
        drawMenuLayout(getName(89));
    }

    public final void drawRecordsPopupScreen()
    {
        drawMenuPopupLayout(getName(91));
    }

    public final void drawRecordsMenuScreen()
    {
        drawMenuLayout(getName(91));
    }

    public final void drawHelpPageScreen()
    {
        drawPageLayout(getHelpPageTitle(helpPage));
    }

    public final void drawModePageScreen()
    {
        drawPageLayout(getOptionText(modeChoice));
    }

    public final void drawHelpPopupScreen()
    {
        drawGamePopupLayout(getHelpPageTitle(helpPage));
    }

    public final void drawModePopupScreen()
    {
        drawGamePopupLayout(getOptionText(modeChoice));
    }

    public final void drawHelpTopicsScreen()
    {
        drawMenuLayout(getName(78));
    }

    public final void showNoRecordPrompt()
    {
        drawMenuLayout(getName(-1));
    }

    public final void drawPausedMenuScreen()
    {
        drawGameMenuLayout(getName(79));
    }

    public final void drawHelpMenuScreen()
    {
        drawGameMenuLayout(getName(78));
    }

    public final void showNoNextPrompt()
    {
        drawGameMenuLayout(getName(-1));
    }

    public final void drawSoundQuestionScreen()
    {
        drawPageLayout(getName(83));
    }

    public final void drawModeSummaryScreen()
    {
        drawPageLayout(getModeSummary());
    }

    public final void drawOptionsScreen()
    {
        drawMenuLayout(getName(80));
    }

    public final void showLevelPrompt()
    {
        drawPageLayout(getName(81));
    }

    public final void drawPausedPopupScreen()
    {
        drawGamePopupLayout(getName(79));
    }

    public final void drawModeChoiceScreen()
    {
        drawChoiceLayout(getName(82), getName(96 + getSelection()));
    }

    public final void drawOptionsPopupScreen()
    {
        drawMenuPopupLayout(getName(80));
    }

    public final void showSkipPrompt()
    {
        drawPopupLayout(getName(92));
    }

    public final void drawIntroBanner()
    {
        drawBlankLayout();
    }

    public final void showPausePrompt()
    {
        drawPageLayout(getName(84));
    }

    public final void drawWonScreen()
    {
        drawPageLayout(getLevelTitle());
    }

    public final void drawLostScreen()
    {
        drawPageLayout(getLevelTitle());
    }

    public final void drawLevelLoadingScreen()
    {
        drawLoadingLayout(getName(124));
    }

    public final void showQuitPrompt()
    {
        drawPageLayout(getName(85));
    }

    public final void drawChoosePopupScreen()
    {
        drawMenuPopupLayout(getName(82));
    }

    public static final boolean isDebugMode(String text)
    {
        return false;
    }

    public final void startApp()
    {
        if (appStarted)
        {
            return;
        }
        appStarted = true;
        // resume sound that was interrupted while the application was hidden
        if (PlayerRegistry.soundInterrupted)
        {
            PlayerRegistry.soundInterrupted = false;
            try
            {
                PlayerRegistry.startPolling();
            }
            catch (MediaException e1)
            {
                System.err.println("MediaException on resuming sound in showNotify.");
            }
        }
        beginGame();
    }

    public final void beginGame()
    {
        refreshLanguage();
        choosingLanguage = needsLanguageChoice();
        initialize();
    }

    public static final int writeTime(char[] digits, int seconds)
    {
        int pos = digits.length;
        digits[--pos] = (char) ('0' + seconds % 10);
        digits[--pos] = (char) ('0' + seconds / 10 % 6);
        digits[--pos] = ':';
        int minutes = seconds / 60;
        do
        {
            digits[--pos] = (char) ('0' + minutes % 10);
            minutes /= 10;
        } while (minutes > 0 && pos > 0);
        return digits.length - pos;
    }
}
