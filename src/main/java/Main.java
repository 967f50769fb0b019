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

public class Main extends MIDlet implements PlayerListener, Runnable {
    private boolean progressPending;
    private boolean initPending;
    private boolean appInitDone;
    private boolean runStatePending;
    public static int loadTimeSlice;
    public static GameScreen gameCanvas;
    public static Display display;
    public static Main instance;
    public static final Object lock;
    public static Graphics screenGraphics;
    public static int screenWidth;
    public static int screenHeight;
    private static int[] clipStack;
    private static int clipStackTop;
    public static int clipOriginX;
    public static int clipOriginY;
    public static final int[] entryOffsets;
    private static boolean allowSfx;
    private static boolean allowMusic;
    private static final byte[] trackFlags;
    public static final Object[] playerCache;
    public static final int[] parentIndex;
    private static int currentSlot;
    private static Object activePlayer;
    public static int pendingSlot;
    private static boolean audioLoaded;
    private static boolean deferred;
    public static int soundVolume;
    private static int savedVolume;
    private static final String[] labelTexts;
    private static final int[] labelOffsets;
    private static String currentText;
    public static final int[] sineTable;
    private static boolean namesReady;
    private static boolean imagesReady;
    private static boolean tracksReady;
    private static boolean stepsReady;
    public static DataInputStream dataStream;
    public static int loadMask;
    public static int streamIndex;
    public static int streamPosition;
    public static int loadGroup;
    public static int loadIndex;
    private static long loadStartTime;
    public static int[] loadCounts;
    public static final byte[] gameBuffer;
    private static boolean loadStarted;
    private static byte[][] frameData;
    private static byte[][] imageEntries;
    private static byte[][] bodyData;
    private static int bodyCount;
    private static Image[] iconImages;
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
    private static final TextPager[] screenPagers;
    private static short[] wrapLengths;
    private static String alignTag;
    public static int skirmishLevel;
    public static int challengeLevel;
    public static int helpPage;
    public static int modeChoice;
    public static int infoChoice;
    private static Thread[] workerThreads;
    private static Image[] splashImages;
    private static int splashIndex;
    private static int splashShownAt;
    public static int tickCount;
    public static volatile int gameState;
    private static boolean isGameOver;
    private static long[] screenActionMasks;
    private static int[] screenValues;
    private static final StopWatch timer;
    private static int currentScreen;
    private static int pendingKey;
    private static int[] keySlots;
    private static int[] listKeys;
    private static int listKeyCount;
    private static int screenStartTime;
    private static int screenDeadline;
    private static int lastRenderTime;
    private static boolean redrawRequested;
    private static boolean screenChanged;
    private static boolean fullRedraw;
    private static TextPager activePager;
    private static int choiceCount;
    private static int choiceIndex;
    private static boolean enterActionDone;
    private static boolean enterTaskStarted;
    private static boolean screenDrawn;
    private static boolean changingScreen;
    private static int pagerKey;
    private static int[] returnScreens;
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
    public static char[] digitBuffer;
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
    public static int animStep;
    public static int[] scores;
    public static int[] scoreFlags;
    private static int doneMask;
    public static int drawEnabled;
    public static final int[] scoreTable;
    public static int bonusTimer;
    public static int bonus;
    public static int comboTotal;
    public static boolean hasContinue;
    public static int gameMode;
    public static boolean modeFlag;
    public static int cursorY2;
    public static int enemyCount;
    public static StringBuffer textBuffer;
    public static int levelTimer;
    public static int levelIndex;
    public static int phase;
    public static final int[] axisA;
    public static final int[] axisB;
    public static final int[] axisC;
    public static final int unitCount;
    public static final int entityLimit;
    public static final int[] costTable;
    public static final int[] damageTable;
    public static final int[] costTable2;
    public static final int[] enemyCount2;
    public static final int[] buildCost;
    public static final int[] powerupDuration;
    public static final int[] attackCost;
    public static final int[] bulletSizes;
    public static int itemCount;
    public static int activeEnemies;
    public static boolean itemFlag;
    public static int bossHealth;
    public static int bossPhase;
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
    public static byte[] effectType;
    public static int[] effectRadius;
    public static int[] effectSprite;
    public static int[] entityFallSpeed;
    public static int[] entityX;
    public static int[] entityY;
    public static int[] entityHeight;
    public static int[] bonusChance;
    public static int cursorX2;
    public static int cursorY3;
    public static int hitCount2;
    public static int currentMessageId;
    public static boolean isBoss;
    public static boolean finishedFlag;
    public static boolean fogEnabled;
    public static int bonusTimer2;
    public static int bonusX;
    public static int bonusY;
    public static int attackTimer;
    public static int attackLimit;
    public static int bonusCombo;
    public static int bonusChain;
    public static int bonusMulti;
    public static int bonusBase;
    public static boolean attackFlag;
    public static boolean moveFlag;
    public static int bonusTime;
    public static int lastLives;
    public static int lastBonus;
    public static int lastStage;
    public static int clockOffset;
    public static boolean flagBW;
    public static boolean canContinue;
    public static boolean flagBY;
    public static boolean endFlag;
    public static boolean flagCA;
    public static boolean flagCB;
    public static int selectedTower;
    public static int selectTime;
    public static String nameCE;
    public static int cameraOriginX;
    public static int cameraOriginY;
    public static int valueCH;
    public static int pulseTimer;
    public static int lastScore;
    public static int explosionTime;
    public static int explosionX;
    public static int explosionY;
    public static int shotSeedA;
    public static int shotSeedB;
    public static int cursorIndex;
    public static int commandX;
    public static int commandY;
    public static int charCount;
    public static String nameCT;
    public static int bestScore;
    public static byte[][] levelRows;
    public static StopWatch clock;
    public static int menuTick;
    public static int frameCount;
    public static boolean debugMode;
    private static int baseX;
    private static int baseY;
    private static int pushX;
    private static int pushY;
    private static int drag;
    private static boolean dirtyFlag;
    public boolean cheatEnabled;
    public static int currentLevel;
    public static int currentStage;
    public static final int[] menuOptions;
    public static int[] drawOrder;
    private static int menuTimer;
    public static int frameTicks;
    public static int dialogStage;
    public static int effectCount;
    public static final int[] colorPalette;
    public boolean flagCJ;

    public final void pressA() {
        if (updateFrame(39)) {
            setPendingKey(43);
        }
    }

    public final void pressB() {
        if (updateFrame(39)) {
            setPendingKey(43);
        }
    }

    public final void pressC() {
        if (updateFrame(7 | bulletSizes[bestScore])) {
            setPendingKey(43);
        }
    }

    public final void pressD() {
        if (updateFrame(1)) {
            setPendingKey(43);
        }
    }

    public final void pressE() {
        if (updateFrame(11)) {
            setPendingKey(43);
        }
    }

    public final void pressF() {
        if (updateFrame(33)) {
            setPendingKey(43);
        }
    }

    public final void pressG() {
        if (updateFrame(16)) {
            setPendingKey(43);
        }
    }

    public final void pressH() {
        if (updateFrame(43)) {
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
        scores = new int[6];
        scoreFlags = new int[6];
        scoreTable = new int[]{2500, 5000, 5000, 10000, 1000, 10000, 500, 1000, -2500, 2500, 5000, 100, 1500, 3000, 1000, 0};
        textBuffer = new StringBuffer();
        axisA = new int[]{0, 1, 2, 1, 2, 0};
        axisB = new int[]{2, 0, 1, 0, 2, 1};
        axisC = new int[]{1, 2, 0, 1, 2, 0};
        unitCount = ScreenConfig.maxUnits;
        entityLimit = unitCount + 4 + 8;
        costTable = new int[]{450, 400, 600, 600, 800, 200, 20000, 1200};
        damageTable = new int[]{10, 10, 12, 14, 20, 0, 0, 20};
        costTable2 = new int[]{128, 64, 70, 76, 83, 32, 64, 76};
        enemyCount2 = new int[]{1, 1, 1, 3, 2};
        buildCost = new int[]{10, 5, 30, 10, 10};
        powerupDuration = new int[]{20, 20, 30, 15, 20};
        attackCost = new int[]{30, 30, 0, 15, 30};
        bulletSizes = new int[]{64, 128, 256};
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
        menuTick = 0;
        frameCount = 0;
        debugMode = false;
        currentStage = 0;
        menuOptions = new int[]{50, 95, 40, 60, 25, 85, 5, 45, 35, 70};
        drawOrder = new int[entityLimit];
        for (int i = 0; i < entityLimit; i++) {
            drawOrder[i] = i;
        }
        frameTicks = 0;
        dialogStage = 0;
        effectCount = 1;
        colorPalette = new int[20];
        fillGradient(0, 4473924, colorPalette);
        visibleRows = Layout.listH / Layout.rowH;
        listTop = (Layout.listH - visibleRows * Layout.rowH) / 2;
    }

    // Runs one pending load step per call; true once none is left.
    public final boolean processLoadSteps() {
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
        return !initPending && !progressPending && !runStatePending;
    }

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
        if ((mask & 4) != 0 && currentLevel < 2) {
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

    public final int readRecord(String name, byte[] data, int offset) {
        if (name.equals("gamedata")) {
            setVolume(data[offset++]);
            return readGameData(data, offset);
        }
        return 0;
    }

    public final int writeRecord(String name, byte[] data, int offset) {
        if (name.equals("gamedata")) {
            data[offset++] = (byte) getVolume();
            return writeGameData(data, offset);
        }
        return 0;
    }

    private boolean readBoolProperty(String key, String result, boolean def) {
        String value = getAppProperty(key);
        if (value == null) {
            return def;
        }
        return result.equals(value.trim());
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

    public final boolean isSoundOnly() {
        return defaultSound && !defaultVolume && isMusicEnabled();
    }

    public final boolean isMusicOnly() {
        return defaultSound && !defaultVolume && !isMusicEnabled();
    }

    public final void toggleSound() {
        setMusicEnabled(!isMusicEnabled());
        markDirty();
    }

    public final void enableSound() {
        setMusicEnabled(true);
    }

    public final void disableSound() {
        setMusicEnabled(false);
    }

    public final void cycleOption() {
        int delta = deltaX(getFirstPressedKey());
        if (delta == 0) return;
        if (getValueAt(getCurrentValue()) != 18) return;

        int value = delta + getVolume();
        if (value >= 5) value = 0;
        if (value < 0) value = 4;

        setMusicEnabled(value != 0);
        setVolume(value);
        
        if (value != 0 && getCurrentSlot() != -1) {
            playTrack(getCurrentSlot());
        }
        
        clearPressedMask();
        requestScreenUpdate(false);
    }

    public final void resetOption() {
        playTrack(0);
    }

    public final void restartLevel() {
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

    public final boolean canPlayDemo() {
        if (!isDirty) {
            return true;
        }
        if (gameMode == 0) {
            return true;
        }
        return gameMode == 1 && !modeFlag && activeSlot == 0;
    }

    public final void resetMenuCursor() {
        currentStage = 0;
    }

    public final void moveMenuCursor() {
        int state = currentStage;
        if (isPressed(2)) {
            state--;
            clearPressed(2);
        }
        if (isPressed(5)) {
            state++;
            clearPressed(5);
        }
        if (state == -1) state = 4;
        if (state == 5) state = 0;

        if (state != currentStage) {
            currentStage = state;
            TextPager pager = peekScreen();
            if (pager != null) {
                pager.setText(getAboutText());
            }
            requestScreenUpdate(true);
        }
    }

    public final void tickFrame() {
        if (++frameTicks == 90) {
            frameTicks = 0;
            if (++dialogStage == 3) {
                setPendingKey(43);
            }
        }
    }

    public final boolean hasCheat() {
        return pspOptions && isMaskSet(0);
    }

    public final String optionLabel() {
        return pspOptions ? getName(128) : getName(127);
    }

    public static final void startGame(Main midlet) {
        instance = midlet;
        display = Display.getDisplay(midlet);
        gameCanvas = new GameScreen();
        Bootstrap.attach(gameCanvas);
    }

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

    public static final void popClip() {
        clipStackTop -= 2;
        int originDiff = clipStack[--clipStackTop];
        int cursorDiff = clipStack[--clipStackTop];
        int y = clipStack[--clipStackTop];
        int x = clipStack[--clipStackTop];
        screenHeight = clipStack[clipStackTop - 1];
        screenWidth = clipStack[clipStackTop - 2];
        screenGraphics.translate(-x, -y);
        setClip(screenGraphics, 0, 0, screenWidth, screenHeight);
        clipOriginX -= cursorDiff;
        clipOriginY -= originDiff;
    }

    public static final void fillScreen(int color) {
        screenGraphics.setColor(color);
        screenGraphics.fillRect(0, 0, screenWidth, screenHeight);
    }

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
    private static final void pushClip(int x, int y, int width, int height, int cursorDiff, int originDiff) {
        clipStack[clipStackTop++] = x;
        clipStack[clipStackTop++] = y;
        clipStack[clipStackTop++] = cursorDiff;
        clipStack[clipStackTop++] = originDiff;
        clipStack[clipStackTop++] = width;
        screenWidth = width;
        clipStack[clipStackTop++] = height;
        screenHeight = height;
        screenGraphics.translate(x, y);
        setClip(screenGraphics, 0, 0, width, height);
        clipOriginX += cursorDiff;
        clipOriginY += originDiff;
    }

    // Packs x, y, width and height into 16-bit fields, x in the highest.
    public static final long packRect(int x, int y, int w, int h) {
        return (long) x << 48 | (long) y << 32 | w << 16 | h;
    }

    public static final int rectY(long rect) {
        return (int) (rect >> 16) & 0xFFFF;
    }

    public static final int rectX(long rect) {
        return (int) rect & 0xFFFF;
    }

    private static final void resetClip() {
        clipStackTop = 0;
        clipOriginX = 0;
        clipOriginY = 0;
        screenWidth = clipStack[clipStackTop++] = ScreenConfig.designWidth;
        screenHeight = clipStack[clipStackTop++] = ScreenConfig.screenHeight;
    }

    public static final void clearPlayer() {
        if (activePlayer != null) {
            instance.stopPlayer(activePlayer);
            instance.removeListener(activePlayer);
            activePlayer = null;
        }
        pendingSlot = -1;
        currentSlot = -1;
    }

    public static final void playTrack(int id) {
        if (getPlayerAt(id) == null) {
            return;
        }

        if (isTrackLooped(id)) {
            if (isActiveSlot(id)) {
                return;
            }
            if (currentSlot != -1 && playerCache[id] == playerCache[currentSlot]
                    && isActiveSlot(currentSlot) && isTrackLooped(currentSlot)) {
                currentSlot = id;
                return;
            }
        }

        clearPlayer();
        if (deferred) {
            if (isTrackQueued(id)) {
                pendingSlot = id;
            }
            return;
        }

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
        if (activePlayer != null && instance.isPlayerReady(activePlayer)) {
            instance.applyVolume(activePlayer);
        }
    }

    public static final boolean isTrackLooped(int id) {
        return (trackFlags[id] & 1) == 1;
    }

    public static final boolean isTrackQueued(int id) {
        return (trackFlags[id] & 2) != 0;
    }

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
                    offset += 3;
                    entryOffsets[i] = offset;
                    if (parent == -1) {
                        int length = dis.readUnsignedShort();
                        dis.skipBytes(length);
                        offset += 2 + length;
                    } else {
                        playerCache[i] = playerCache[parent];
                    }
                    parentIndex[i] = parent;
                }
            }
            dis.close();
        } catch (Exception e) {
        }

        audioLoaded = true;
    }

    public static final int countTracks() {
        int available = 1;
        for (int i = 0; i < 7; i++) {
            if (isSlotAvailable(i)) {
                for (int j = i + 1; j < 7; j++) {
                    if (parentIndex[j] == i && playerCache[j] != null) {
                        playerCache[i] = playerCache[j];
                        break;
                    }
                }
                if (playerCache[i] == null) {
                    available++;
                }
            } else {
                clearPlayerSlot(i);
                for (int j = i + 1; j < 7; j++) {
                    if (parentIndex[j] == i) {
                        clearPlayerSlot(j);
                    }
                }
            }
        }
        return available;
    }

    private static long pressedLow;
    private static long pressedHigh;
    private static int cheatKeys;

    public static final void resetGameData() {
        animStep = 0;
        activeSlot = 0;
        doneMask = 0;
        for (int i = 0; i < 6; i++) {
            scores[i] = 0;
            scoreFlags[i] = 0;
        }
    }

    public static final int readGameData(byte[] data, int offset) {
        animStep = data[offset++];
        activeSlot = data[offset++];
        doneMask = readIntLE(data, offset);
        offset += 4;
        for (int i = 0; i < 6; i++) {
            scores[i] = readIntLE(data, offset);
            scoreFlags[i] = readIntLE(data, offset + 4);
            offset += 8;
        }
        return offset;
    }

    public static final int writeGameData(byte[] data, int offset) {
        data[offset++] = (byte) animStep;
        data[offset++] = (byte) activeSlot;
        offset = writeIntLE(data, offset, doneMask);
        for (int i = 0; i < 6; i++) {
            offset = writeIntLE(data, offset, scores[i]);
            offset = writeIntLE(data, offset, scoreFlags[i]);
        }
        return offset;
    }

    public static final int readIntLE(byte[] data, int offset) {
        return (data[offset] & 255) | (data[offset + 1] & 255) << 8 | (data[offset + 2] & 255) << 16 | (data[offset + 3] & 255) << 24;
    }

    public static final boolean isMaskSet(int bit) {
        return (loadMask & 1 << bit) != 0;
    }

    public static final void onKeyPressed(int key) {
        synchronized (lock) {
            int action = KeyMapper.toGameAction(gameCanvas, key);
            lastPressTick = getTime();
            markKey(key, true);
            if (action > 0 && action <= Canvas.GAME_D) {
                markKey(action, true);
            }
            if (key >= '0' && key <= '9') {
                cheatKeys = (cheatKeys << 4 | key - '0') & 0xFFFF;
                instance.handleCheat(cheatKeys);
            }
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

    public static final int getFirstPressedKey() {
        int flags = directionBits(pressedLow);
        return flags & -flags;
    }

    public static final int getDirectionKey() {
        return directionBits(heldLow);
    }

    // time now if a direction was pressed, or has been held for delay since the last step
    // (then it counts as pressed again); -1 otherwise
    public static final int getDirectionKey(int since, int delay) {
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


	private static boolean isSlotAvailable(int i) {
		if (parentIndex[i] == -1) {
			if ((getTile(7, i, 0) & loadMask) != 0) {
				return true;
			}

			for (int i2 = i + 1; i2 < 7; i2++) {
				if (parentIndex[i2] == i && (getTile(7, i2, 0) & loadMask) != 0) {
					return true;
				}
			}
		}

		return false;
	}

	public static final void openAudioStream() {
		if (dataStream == null) {
			dataStream = new DataInputStream(instance.getClass().getResourceAsStream("/audio"));
			streamPosition = 0;
			streamIndex = 0;
		}
	}

	public static final void closeAudioStream() {
		if (dataStream != null) {
			try {
				dataStream.close();
			} catch (Exception ignored) {
			}

			dataStream = null;
		}
	}

	public static final boolean loadNextAudio() {
		if (streamIndex < 7) {
			try {
				if (isSlotAvailable(streamIndex) && playerCache[streamIndex] == null) {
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

		if (streamIndex == 7) {
			closeAudioStream();

			// drop unused tracks and let shared slots point to their parent's player
			for (int slot = 6; slot >= 0; --slot) {
				if ((getTile(7, slot, 0) & loadMask) == 0) {
					if (parentIndex[slot] == -1) {
						clearPlayerSlot(slot);
					}
				} else if (parentIndex[slot] >= 0) {
					playerCache[slot] = playerCache[parentIndex[slot]];
				}
			}

			++loadCounts[1];
			return true;
		} else {
			return false;
		}
	}

	public static final Object getPlayerAt(int i) {
		return playerCache[i];
	}

	public static final void clearPlayerSlot(int i) {
		playerCache[i] = null;
	}

	public static final int getCurrentSlot() {
		return currentSlot;
	}

	public static final void deferSlot() {
		if (!audioLoaded && currentSlot == -1) {
			deferred = true;
		} else {
			int i = currentSlot;
			clearPlayer();
			if (i != -1 && isTrackQueued(i)) {
				pendingSlot = i;
			}

			deferred = true;
		}
	}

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

	public static final void refreshSlot() {
		if (currentSlot != -1) {
			if (isSlotEnabled(currentSlot)) {
				if (isTrackQueued(currentSlot)) {
					int i = currentSlot;
					clearPlayer();
					playTrack(i);
				}
			} else if (activePlayer != null) {
				instance.stopPlayer(activePlayer);
				instance.removeListener(activePlayer);
				activePlayer = null;
			}
		}
	}

	private static final boolean isActiveSlot(int i) {
		if (currentSlot == i && activePlayer != null) {
			if (isTrackQueued(i)) {
				return true;
			} else if (instance.isPlayerReady(activePlayer)) {
				return true;
			}
		}

		return false;
	}

	private static final boolean isSlotEnabled(int i) {
		if (!isMusicEnabled()) {
			return false;
		} else {
			return isTrackLooped(i) ? allowSfx : allowMusic;
		}
	}

	public final void reloadAssets() {
		loadTrackTable();
	}

	public final Object loadPlayer(int i, DataInputStream dataInputStream, int i2) {
		try {
			byte[] bs = new byte[i2];
			Main.readFullyInto(dataInputStream, bs, 0, i2);
			Player player = PlayerRegistry.createPlayer(new ByteArrayInputStream(bs), "audio/midi");
			configurePlayer(player, isTrackQueued(i));
			return player;
		} catch (Exception e) {
			return null;
		}
	}

	public final Object startPlayer(int i) {
		Player player = this.createPlayer(i);
		if (player != null) {
			try {
				player.start();
			} catch (Exception ignored) {
			}
		}

		return player;
	}

	public final void stopPlayer(Object o) {
		Player player = (Player) o;

		try {
			player.stop();
			player.deallocate();
		} catch (Exception ignored) {
		}

	}

	public final void removeListener(Object o) {
		((Player) o).removePlayerListener(this);
	}

	public final void applyVolume(Object o) {
		Control control = ((Player) o).getControl("VolumeControl");
		if (control != null) {
			((VolumeControl) control).setLevel(soundVolume * 100 / 4);
		}

	}

	public final boolean isPlayerReady(Object o) {
		return ((Player) o).getState() == 400;
	}

	public final void playerUpdate(Player player, String string, Object object) {
		if ("deviceAvailable".equals(string)) {
			refreshSlot();
		} else {
			if ("deviceUnavailable".equals(string)) {
			}

		}
	}

	private final Player createPlayer(int i) {
		Player player = null;

		try {
			player = (Player) getPlayerAt(i);
			player.prefetch();
			player.addPlayerListener(this);
			this.applyVolume(player);
		} catch (Exception ignored) {
		}

		return player;
	}

	private final void configurePlayer(Player player, boolean looped) {
		player.setLoopCount(looped ? -1 : 1);

		try {
			player.realize();
		} catch (Exception ignored) {
		}
	}

	public static final String getName(int i) {
		if (i < 0) {
			return null;
		} else {
			return labelTexts[i];
		}
	}

	public static final String getNameAt(int i) {
		return labelTexts[i];
	}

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

	public static final int countPendingNames() {
		int pending = 0;

		for (int i = 0; i < 201; i++) {
			if ((getTile(5, i, 0) & loadMask) != 0) {
				if (labelTexts[i] == null && labelOffsets[i] != 0) {
					++pending;
				}
			} else {
				labelTexts[i] = null;
			}
		}

		return pending;
	}

	public static final void openNameStream() {
		if (dataStream == null) {
			dataStream = new DataInputStream(instance.getClass().getResourceAsStream('/' + instance.languageCode));
			streamPosition = 0;
			streamIndex = -1;
			advanceIndex();
		}
	}

	public static final boolean readNextName() {
		boolean done = false;

		while (streamIndex < 201 && !done) {
			try {
				dataStream.skipBytes(labelOffsets[streamIndex] - streamPosition);
				int length = dataStream.readUnsignedShort();
				if (labelTexts[streamIndex] == null) {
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

	private static void advanceIndex() {
		++streamIndex;

		while (streamIndex < 201 && ((getTile(5, streamIndex, 0) & loadMask) == 0 || labelOffsets[streamIndex] == 0)) {
			++streamIndex;
		}

	}

	private static final boolean checkEntry(String string, int i, int i1, boolean b) {
		if (getFontType(i1) == 1 && hasMissingGlyph(string, i1)) {
			return false;
		} else if (b) {
			return wrapsCleanly(string, i, i1);
		} else {
			if (measureText(i1, string) > i) {
				return false;
			}

			return true;
		}
	}

	// every wrapped line has to break right after a space, '-', '_' or '|'
	private static final boolean wrapsCleanly(String string, int maxWidth, int font) {
		int length = string.length();
		int pos = 0;
		int fitted;
		while (pos < length && (fitted = wrapLineLength(font, maxWidth, string, pos)) != 0 && (pos += fitted) < length) {
			char last = string.charAt(pos - 1);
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

	public static final int clamp(int i, int j, int k) {
		return i < j ? j : (i > k ? k : i);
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

	public static final int cosScaled(int i, int i1) {
		return sinScaled(i + 90, i1);
	}

	// sine of an angle in degrees from a quarter-wave 16.16 table, times scale
	public static final int sinScaled(int i, int i1) {
		int angle = i % 360;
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

		return (int) (sine * (long) i1 >> 16);
	}

	public static final int randomMod(int i) {
		return absValue(StopWatch.randomInt()) % i;
	}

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

	public static final void replacePlaceholder(StringBuffer stringBuffer, int index, String string) {
		for (int pos = 0; pos < stringBuffer.length() - 1; ++pos) {
			if (stringBuffer.charAt(pos) == '{') {
				char digit = stringBuffer.charAt(pos + 1);
				char close = stringBuffer.charAt(pos + 2);
				if (digit >= '0' && digit <= '9' && digit == 48 + index && close == '}') {
					stringBuffer.delete(pos, pos + 3);
					stringBuffer.insert(pos, string);
					pos += string.length();
				}
			}
		}

	}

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

	public static final int toIndex(int i) {
		switch (i) {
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

	public static final int deltaX(int flags) {
		return ((flags & 2) == 0 ? 0 : 1) + ((flags & 8) == 0 ? 0 : -1);
	}

	public static final int deltaY(int flags) {
		return ((flags & 4) == 0 ? 0 : 1) + ((flags & 1) == 0 ? 0 : -1);
	}

	public static final boolean updateFrame(int mask) {
		return updateState(mask, -1, -1, true, false);
	}

	// steps the loading of the given set; true once everything is ready and has been shown for a second
	private static final boolean updateState(int mask, int group, int index, boolean wait, boolean collect) {
		long now = System.currentTimeMillis();
		if (!loadStarted) {
			int pending = instance.requestLoad(mask);
			stepsReady = pending == 0;
			if (!stepsReady) {
				loadCounts[0] = pending;
				loadCounts[1] = 0;
			}

			loadStarted = true;
		}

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

		loadMask = mask;
		loadGroup = group;
		loadIndex = index;
		loadStartTime = now;
		if (stepsReady) {
			loadCounts[0] = 0;
			loadCounts[1] = 0;
		}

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

	public static final int readResourceInto(String string) {
		int length = 0;

		try {
			DataInputStream dataInputStream = new DataInputStream(instance.getClass().getResourceAsStream(string));
			length = dataInputStream.read(gameBuffer);
			dataInputStream.close();
		} catch (Exception ignored) {
		}

		return length;
	}

	public static final int findResourceOffset(String string, int i, boolean b) {
		int result = 0;

		try {
			DataInputStream dataInputStream = new DataInputStream(instance.getClass().getResourceAsStream(string));
			if (b) {
				dataInputStream.skipBytes(3);
			}

			int length;
			result = length = dataInputStream.readUnsignedShort();

			for (int n = 0; length > 0; ++n) {
				if (n == i) {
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

	public static final void drawSprite(Graphics g, int i, int x, int y) {
		drawSpriteAt(g, i, x, y, 0);
	}

	public static final void drawSpriteAt(Graphics graphics, int i, int x, int y, int flags) {
		Main.renderFrame(graphics, i, frameData[i], x, y, flags);
	}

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

	public static final boolean hasOutfit(int i) {
		return frameData[i] != null;
	}

	public static final int getOutfitFlags(int i2) {
		return frameData[i2][8] & 255;
	}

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

	public static final void initSound() {
		loadTrackTable();

		try {
			PlayerRegistry.startPolling();
		} catch (Exception ignored) {
		}
	}

	public static final int countDirtyImages() {
		int pending = 0;

		for (int i = 0; i < imageCount; i++) {
			if ((getTile(6, i, 0) & loadMask) != 0) {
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
		int i = 0;
		while (i < imageCount && imageFlags[i] == 0) {
			++i;
		}

		if (i == imageCount) {
			closeAudioStream();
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

	public static final int getFrameIndex(int id, int frame) {
		return getFrameBody(frameData[id], frame)[0] & 255;
	}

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

    public static final void loadGameData() {
        storeRecord("gamedata");
    }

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

    public static final int writeIntLE(byte[] buffer, int offset, int value) {
        int pos = offset;
        buffer[pos++] = (byte) (value & 255);
        int value2 = value >> 8;
        buffer[pos++] = (byte) (value2 & 255);
        int value3 = value2 >> 8;
        buffer[pos++] = (byte) (value3 & 255);
        buffer[pos++] = (byte) ((value3 >> 8) & 255);
        return pos;
    }

    public static final int getTile(int tableIndex, int row, int column) {
        return dbTables[tableIndex][dbColumnCounts[tableIndex] * row + column];
    }

    public static final int getTileCount(int tableIndex) {
        return dbTables[tableIndex].length / dbColumnCounts[tableIndex];
    }

    // Table count at byte 3; each table lists its column byte widths, a 16-bit row count
    // and then the cells, big-endian with a signed first byte.
    public static final void loadTileTable() {
        readResourceInto("/db");
        int pos = 3;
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
                    for (int b2 = 0; b2 < colWidths[c]; b2++) {
                        int shifted = value << 8;
                        int b3 = gameBuffer[pos++];
                        if (b2 > 0) {
                            b3 &= 255;
                        }
                        value = shifted | b3;
                    }
                    table[cellIndex++] = value;
                }
            }
            dbTables[t] = table;
            dbColumnCounts[t] = cols;
        }
    }

    public static final int toCell(int v) {
        return v >> 6;
    }

    public static final int fromCell(int cell) {
        return cell << 6;
    }

    public static final int divideFixed(int a, int b) {
        return (int) (((long) a << 6) / b);
    }

 
	// Square root in 6-bit fixed point by Newton iteration.
	public static final int fixedRoot(int value)
	{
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

    public final boolean needsLanguageChoice() {
        resolveLanguage();
        if (languageCode == null) {
            return true;
        }
        return false;
    }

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

    public static final void fillGradient(int color1, int color2, int[] out) {
        int n = out.length - 1;
        for (int i = 0; i <= n; i++) {
            out[i] = blendColor(color1, n - i, color2, i);
        }
    }

    public static final TextPager peekScreen() {
        int data = getTile(0, getCurrentScreen(), 2);
        if ((data & 255) != 1) {
            return null;
        }
        return screenPagers[(data >> 8) & 255];
    }

    public static final TextPager createScreen() {
        TextPager screen = peekScreen();
        int nameId = (getTile(0, getCurrentScreen(), 2) >> 16) & 255;
        screen.setText(nameId == 0 ? instance.getScreenText() : getName(46 + nameId));
        return screen;
    }

    public static final void registerScreen(TextPager screen, int slot, long param1, int param2, int limit, int param4) {
        screen.init(param1, param2, limit, param4);
        screenPagers[slot] = screen;
    }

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

    public static final int wrapLineLength(int font, int limit, String text, int start) {
        int totalLength = text.length();
        if (totalLength < 1 || start >= totalLength) {
            return 0;
        }
        int breakPos = -1;
        boolean finished = false;
        int pos = start;
        int lastChar = 0;
        scanStyleTag(text, start - 2);
        int width = "{i}".equals(alignTag) ? ScreenConfig.designWidth / 10 : 0;
        while (!finished && width < limit && pos < totalLength) {
            width += lastChar;
            char ch = text.charAt(pos);
            lastChar = getCharKerning(font, ch);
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
                    width += lastChar;
                    ch = text.charAt(pos);
                    lastChar = getCharKerning(font, ch);
                    width += getCharAdvance(font, ch);
                }
            } else {
                width += getCharAdvance(font, ch);
            }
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

    public static final void drawLineRuns(Graphics graphics, int x, int y, String text, int start, short[] runLengths, int runOffset, int runCount, int headerStyle, int bodyStyle, int anchor) {
        int pos = start;
        int style = -1;
        for (int i = 0; i < runCount; i++) {
            short runLength = runLengths[runOffset + i];
            scanStyleTag(text, pos + runLength - 2);
            style = styleAt(style, text, pos, headerStyle, bodyStyle);
            drawStyledRun(graphics, style, text, pos, runLength, x, y, anchor, false, rectY(currentClipRect()));
            y = y + getLineHeight(style);
            pos += runLength;
        }
    }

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

    private static final void drawStyledRun(Graphics graphics, int font, String text, int pos, int runLength, int left, int top, int right, boolean u, int bottom) {
        char peek;
        for (; runLength > 0 && ((peek = text.charAt(pos + runLength - 1)) == ' ' || peek == '\t' || peek == '|'); runLength--) {
        }
        int length = pos + runLength;
        int rPos = text.indexOf("{r}", pos);
        if (rPos >= pos && rPos < length) {
            length = rPos + "{r}".length();
        }
        if (alignTag != null) {
            if (alignTag.equals("{c}")) {
                right = (right | 1) & -13;
            } else {
                right = (right | 4) & -10;
                if (alignTag.equals("{i}")) {
                    left += ScreenConfig.designWidth / 10;
                }
            }
        }
        if ((right & 1) != 0) {
            left += bottom / 2;
        } else {
            if ((right & 8) != 0) {
                left += bottom;
            }
        }
        int p2 = pos;
        int tPos;
        while ((tPos = text.indexOf(123, p2)) >= 0 && tPos < length) {
            int tabWidth;
            left += drawSubstring(font, graphics, text, p2, tPos - p2, left, top, right);
            p2 = text.indexOf(125, p2);
            if (p2 < 0 || p2 >= length) {
                p2 = length;
                break;
            }
            if (text.charAt(p2 - 1) == 't') {
                tabWidth = ScreenConfig.designWidth / 10;
                left = (left / tabWidth + 1) * tabWidth;
            }
            p2++;
        }
        drawSubstring(font, graphics, text, p2, length - p2, left, top, right);
        if (length < pos + runLength) {
            drawStyledRun(graphics, font, text, length, (pos + runLength) - length, 0, top, 24, u, bottom);
        }
    }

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

    public final TextPager createReversedCursor() {
        MenuCursor cursor = new MenuCursor();
        cursor.byPage = true;
        return cursor;
    }

    public final TextPager createStepScroller() {
        return new StepScroller();
    }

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
            fonts[font] = Font.getFont(Font.FACE_PROPORTIONAL, style & 7, style & 24);
        }
        return fonts[font];
    }

    public static final Font getDefaultFont() {
        return Font.getDefaultFont();
    }

    public static final int getFontType(int font) {
        return fontBlobs[font] == null ? 1 : 0;
    }

    public static final boolean hasMissingGlyph(String text, int font) {
        Font f = fontOf(font);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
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

	public final String getScreenText() {
		switch (getCurrentScreen()) {
			case 6:
				return getLoadingText();
			case 12:
				return getSoundLabel();
			case 16:
				return getEmptyText();
			case 17:
				return getModeDescription();
			case 24:
				return getResultText();
			case 25:
				return getModeName();
			case 28:
				return optionLabel();
			case 34:
				return getGameName();
			case 35:
				return getGameTitle();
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
				return getDifficultyLabel();
			case 53:
				return getPromptText();
			case 57:
				return getMessageText();
			default:
				return null;
		}
	}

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
				return getCurrentValue();
		}
	}

	public static final void setSelection(int value) {
		int previous = getSelection();
		switch (getCurrentScreen()) {
			case 9:
				infoChoice = value;
				break;
			case 16:
				modeChoice = value;
				setCurrentValue(value);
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
				setCurrentValue(value);
				break;
		}
		if (value != previous) {
			markDirty();
		}
	}

	public static final int getSelectionCount() {
		switch (getCurrentScreen()) {
			case 9:
				return instance.getSoundOptionCount();
			case 30:
				return instance.getModeCount();
			case 45:
				return instance.getHelpPageCount();
			case 46:
				return instance.getOptionCount();
			case 50:
				return instance.getHelpPageCount();
			case 51:
				return instance.getOptionCount();
			default:
				return getValueCount();
		}
	}

	public static final int getSelectionValue(int index) {
		switch (getCurrentScreen()) {
			case 17:
				return gameMode == 1 && itemCount > 5 || !instance.canPlayDemo() ? -1 : 0;
			case 30:
				return instance.getModeLock(index);
			default:
				return instance.getBonus(index);
		}
	}

	public static final String getSelectionLabel(int index) {
		switch (getCurrentScreen()) {
			case 9:
				return instance.getSoundOptionName(index);
			case 30:
				return instance.getModeOptionName(index);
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

	public final void destroyApp(boolean unconditional) {
		synchronized (lock) {
			stopTimer();
			if (getCurrentScreen() == 18) {
				return;
			}
			loadGameData();
		}
	}

	public final void initialize() {
		synchronized (lock) {
			if (gameState == 0) {
				gameState = 2;
				startGame(this);
				loadTileTable();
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
		if (remaining >= 100) {
			try {
				Thread.sleep(remaining);
			} catch (Exception ignored) {}
		}
		synchronized (lock) {
			performKey(49);
		}
	}

	public static final void loadSplash() {
		splashImages = new Image[2];
		splashImages[0] = loadImage("/splash.png");
		for (int i = 1; i < 2; i++) {
			splashImages[i] = loadImage("/splash.png" + (i + 1));
		}
		repaintNow(gameCanvas);
	}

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

	public static final void paintFrame(Graphics graphics, int x, int y) {
		synchronized (lock) {
			if (instance.choosingLanguage) {
				screenGraphics = graphics;
				instance.drawLanguageMenu();
				return;
			}
			instance.renderFrame(graphics, x, y);
			if (enterActionDone()) {
				drawPauseOverlay(graphics);
			}
			drawErrorReport(graphics, x, y);
		}
	}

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

	public static final boolean enterActionDone() {
		return (gameState == 2);
	}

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

	public static final String getFirstLabel() {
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

	public static final String getSecondLabel() {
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

	public static final int getValueCount() {
		return listKeyCount;
	}

	public static final int getCurrentValue() {
		return screenValues[currentScreen];
	}

	public static final void setCurrentValue(int value) {
		screenValues[currentScreen] = value;
		requestScreenUpdate(false);
	}

	public static final String getCommandLabel(int index) {
		return getNameAt(listKeys[index]);
	}

	public static final int getValueAt(int index) {
		if (listKeyCount < index) return -128;
		return listKeys[index];
	}

	public static final void requestScreenUpdate(boolean changed) {
		redrawRequested = true;
		screenChanged = (screenChanged || changed);
	}

	private static final boolean shouldRender() {
		boolean cond2 = ((getTile(0, currentScreen, 1) & 255) != 0);
		return ((redrawRequested) || (cond2) || (enterActionDone()));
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

	private static final void goToScreen(int toScreen, boolean returning) {
		int fromScreen = currentScreen;
		if (!returning) {
			returnScreens[toScreen] = fromScreen;
		}
		changingScreen = true;
		saveState();
		currentScreen = toScreen;
		restoreState();
		changingScreen = false;
		requestScreenUpdate(fromScreen != toScreen);
	}

	private static final boolean pressKey(int index) {
		if (keySlots[index] != -128) {
			tryKey(index);
			clearHeldMasks();
			return true;
		}
		return false;
	}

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

	public static final boolean firePendingKey() {
		if (pendingKey != -1) {
			return performKey(pendingKey);
		}
		return false;
	}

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
		if (!checkCondition(cmd & 255)) return false;
		dispatchCmd(cmd >> 8 & 255);
		if (prevScreen == currentScreen) {
			return handleResult(cmd >> 16);
		}
		return false;
	}

	private static final void dispatchCmd(int cmdId) {
		switch (cmdId) {
			case 45:
				instance.loadProperties();
				break;
			case 21:
				instance.loadProgress();
				break;
			case 44:
				instance.restartLevel();
				break;
			case 41:
				instance.decreaseValue();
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
				instance.increaseValue();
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
				instance.resetOption();
				break;
			case 8:
				instance.applyPageChoice();
				break;
			case 26:
				instance.setModeIdle();
				break;
			case 12:
				instance.enterRunState();
				break;
			case 13:
				instance.playMenuMusic();
				break;
			case 37:
				instance.moveMenuCursor();
				break;
			case 2:
				instance.startNewGame();
				break;
			case 11:
				instance.initApp();
				break;
			case 1:
				instance.cycleOption();
				break;
			case 42:
				instance.applySelection();
				break;
			case 10:
				instance.restoreCounter();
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
				instance.resetTurns();
				break;
			case 36:
				instance.resetMenuCursor();
				break;
			case 15:
				instance.showLevelSelect();
				break;
			case 9:
				instance.saveCounter();
				break;
			case 38:
				instance.onResize();
				break;
			case 30:
				instance.setModeOne();
				break;
			case 32:
				instance.confirmAction();
				break;
			case 34:
				instance.cancelAction();
				break;
			case 33:
				instance.setModeTwo();
				break;
			case 35:
				instance.tickFrame();
				break;
			case 39:
				instance.previousLanguage();
				break;
			case 23:
				instance.startLoading();
				break;
			case 46:
				instance.pressA();
				break;
			case 47:
				instance.pressB();
				break;
			case 48:
				instance.pressC();
				break;
			case 49:
				instance.pressD();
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

	private static final void queueAction(int actionId) {
		if (actionId == 0xff) return;
		launchThread(actionId);
	}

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

	private static final void followJump(int jumpIndex) {
		int i = getTile(2, jumpIndex - 60, 0);
		for (;;) {
			int cmd = getTile(3, i, 0);
			if (checkCondition(cmd & 255)) {
				dispatchCmd(cmd >> 8 & 255);
				handleResult(cmd >>> 16);
				return;
			}
			i++;
		}
	}

	// Condition ids above 127 test the negated condition
	private static final boolean checkCondition(int condId) {
		boolean invert = false;
		if (condId > 127) {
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
				result = instance.isMusicOnly();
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
				result = instance.isSoundOnly();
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

	public static final void renderScreen(Graphics g) {
		lastRenderTime = getTime();
		if (!shouldRender()) return;
		redrawRequested = false;
		fullRedraw = screenChanged;
		screenChanged = false;
		instance.paintScreen(g);
		int screen = getCurrentScreen();
		if (screen != 3) {
			switch (screen) {
				case 1:
					instance.showNamePrompt();
					break;
				case 2:
					instance.showStageMessage();
					break;
				case 4:
					instance.showRetryPrompt();
					break;
				case 5:
					instance.showNextPrompt();
					break;
				case 6:
					instance.showWarningPrompt();
					break;
				case 8:
					instance.showTipAlert();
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
					instance.showCurrentName();
					break;
				case 13:
					instance.showExitPrompt();
					break;
				case 14:
					instance.showSaveConfirm();
					break;
				case 15:
					instance.showCompareText();
					break;
				case 16:
					instance.showScorePanel();
					break;
				case 17:
					instance.showRankPanel();
					break;
				case 18:
					instance.tickSplash();
					break;
				case 19:
					instance.showSkipPrompt();
					break;
				case 20:
					instance.showTipPrompt();
					break;
				case 21:
					instance.showLinkPrompt();
					break;
				case 22:
					instance.showSettingsPrompt();
					break;
				case 23:
					instance.showBackPrompt();
					break;
				case 24:
					instance.showTimePrompt();
					break;
				case 25:
					instance.showDatePrompt();
					break;
				case 26:
					instance.showGoalPrompt();
					break;
				case 27:
					instance.showPausePrompt();
					break;
				case 28:
					instance.showQuitPrompt();
					break;
				case 29:
					instance.showHelpText();
					break;
				case 30:
					instance.showVersionInfo();
					break;
				case 31:
					instance.showCreditsPrompt();
					break;
				case 32:
					instance.showHintPanel();
					break;
				case 33:
					instance.showRestartMessage();
					break;
				case 34:
					instance.showBestPanel();
					break;
				case 35:
					instance.showHistoryPanel();
					break;
				case 36:
					instance.showStatsPrompt();
					break;
				case 37:
					instance.showExitPrompt();
					break;
				case 38:
					instance.openMenuPage();
					break;
				case 39:
					instance.openIntroPage();
					break;
				case 40:
					instance.openResultPage();
					break;
				case 41:
					instance.openSummaryPage();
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
					instance.showRecordPrompt();
					break;
				case 46:
					instance.showNoRecordPrompt();
					break;
				case 47:
					instance.showBestScore();
					break;
				case 48:
					instance.showBestTime();
					break;
				case 49:
					instance.showLevelTitle();
					break;
				case 50:
					instance.showPrevPrompt();
					break;
				case 51:
					instance.showNoNextPrompt();
					break;
				case 52:
					instance.showLastScore();
					break;
				case 53:
					instance.showLastTime();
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
			instance.showEmptyMessage();
		}
		instance.releaseGraphics();
		fullRedraw = false;
		screenDrawn = true;
	}

	public static final void updateTimer() {
		timer.updateElapsed();
	}

	public static final void processFrame() {
		if (lastRenderTime >= screenDeadline) {
			performKey(41);
		}
		int cmd = getTile(0, currentScreen, 0);
		dispatchCmd(cmd & 255);
		if (screenDrawn) {
			if (!enterActionDone) {
				enterActionDone = true;
				dispatchCmd(cmd >>> 24);
			}
			if (!enterTaskStarted) {
				enterTaskStarted = true;
				queueAction(getTile(0, currentScreen, 1) >> 8 & 255);
			}
		}
		if (activePager != null) {
			activePager.handleInput();
			refreshPending();
		}
	}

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
					markDirty();
				}
				requestScreenUpdate(true);
			}
		}
	}

	public static final void markDirty() {
		if (!changingScreen) {
			if (!hasPendingChange()) return;
			clearSlots();
			resetLevelState();
			requestScreenUpdate(true);
		}
	}

	public static final void repaintNow(GameScreen screen) {
		screen.refresh();
	}

	private static final int findAction(int key) {
		int first = getTile(0, currentScreen, 4);
		int count = getTile(0, currentScreen, 5);
		for (int i = first; i < first + count; i++) {
			if (getTile(1, i, 0) == key) return i;
		}
		return -1;
	}

	public static final int getSlotValue(int key) {
		int row = findAction(key);
		if (row < 0) return 0;
		return getTile(1, row, 1);
	}

	public static final void setSlot(int key) {
		int row = findAction(key);
		if (row < 0) return;
		int slot = getTile(1, row, 2);
		if (slot < 6) {
			keySlots[slot] = key;
		} else if (listKeyCount < 16) {
			listKeys[listKeyCount++] = key;
		}
	}

	public static final void clearSlot(int key) {
		if (key == -128) return;
		screenActionMasks[currentScreen] = -1L;
		for (int i = 0; i < 6; i++) {
			if (keySlots[i] == key) keySlots[i] = -128;
		}
		int n = 0;
		for (int i = 0; i < listKeyCount; i++) {
			if (listKeys[i] != key) listKeys[n++] = listKeys[i];
		}
		listKeyCount = n;
	}

	public static final void clearSlots() {
		for (int i = 0; i < 6; i++) {
			keySlots[i] = -128;
		}
		listKeyCount = 0;
	}

	private static final long conditionMask() {
		int first = getTile(0, currentScreen, 4);
		int count = getTile(0, currentScreen, 5);
		long mask = 0;
		for (int i = 0; i < count; i++) {
			if (checkCondition(getTile(1, first + i, 1) & 255)) mask |= 1L << i;
		}
		return mask;
	}

	public static final boolean hasPendingChange() {
		long mask = conditionMask();
		if (mask == screenActionMasks[currentScreen]) return false;
		screenActionMasks[currentScreen] = mask;
		return true;
	}

	public static final void resetLevelState() {
		int first = getTile(0, currentScreen, 4);
		int count = getTile(0, currentScreen, 5);
		long mask = screenActionMasks[currentScreen];
		for (int i = 0; i < count; i++) {
			if ((mask & (1L << i)) != 0) setSlot(getTile(1, first + i, 0));
		}
		if (pagerKey != -128) setSlot(pagerKey);
		choiceCount = getSelectionCount();
		choiceIndex = min(getSelection(), max(choiceCount - 1, 0));
	}

	private static final int stepIndex(int index, int count, boolean wrap) {
		int next = index;
		if (isPressed(1)) next--;
		if (isPressed(6)) next++;
		if (next < 0) next = wrap ? count - 1 : 0;
		if (next >= count) next = wrap ? 0 : count - 1;
		return next;
	}

	private static final void saveState() {
		clearSlots();
		activePager = null;
		choiceCount = 0;
		pagerKey = -128;
	}

	private static final void restoreState() {
		enterActionDone = false;
		enterTaskStarted = false;
		screenDrawn = false;
		screenStartTime = getTime();
		int timeout = getTile(0, currentScreen, 3);
		screenDeadline = timeout > 0 ? screenStartTime + timeout : Integer.MAX_VALUE;
		if (peekScreen() != null) {
			activePager = createScreen();
		}
		screenActionMasks[currentScreen] = conditionMask();
		resetLevelState();
		refreshPending();
	}

	private static int savedSelection;

	private final void refreshPage() {
		TextPager pager = peekScreen();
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

	public final void decreaseValue() {
		if (drawEnabled > 0) {
			drawEnabled--;
			refreshPage();
		}
	}

	public final void increaseValue() {
		if (drawEnabled < goreLevel) {
			drawEnabled++;
			refreshPage();
		}
	}

	public final void openSelectedItem() {
		currentStage = getSelection();
		refreshPage();
	}

	public final void closeCurrentItem() {
		moveSelection(currentStage);
		currentStage = 0;
	}

	public final void selectNextPage() {
		helpPage = (helpPage + 1) % getHelpPageCount();
		refreshPage();
	}

	public final void selectPreviousPage() {
		helpPage = (helpPage + getHelpPageCount() - 1) % getHelpPageCount();
		refreshPage();
	}

	public final void applyPageChoice() {
		helpPage = choiceIndex;
		refreshPage();
	}

	public final void setModeIdle() {
		gameMode = 0;
		modeFlag = false;
	}

	public final void setModeOne() {
		gameMode = 1;
		modeFlag = false;
		itemCount = getCampaignLevel(modeFlag);
	}

	public final void setModeTwo() {
		gameMode = 1;
		modeFlag = true;
		itemCount = getCampaignLevel(modeFlag);
	}

	public final void showLevelSelect() {
		gameMode = 2;
		while (skirmishLevel > 0 && !isModeUnlocked(skirmishLevel)) {
			skirmishLevel--;
		}
	}

	public final void applySelection() {
		gameMode = modeChoice;
	}

	public final void startNewGame() {
		if (currentLevel >= 3) {
			stopGame();
		}
		startGame();
	}

	public final void saveCounter() {
		savedSelection = getSelection();
	}

	public final void restoreCounter() {
		moveSelection(min(savedSelection, max(getSelectionCount() - 1, 0)));
	}

	public final void resetStats() {
		resetGameData();
		activeSlot = 0;
		loadGameData();
		markDirty();
	}

	public final void resetTurns() {
		frameTicks = 0;
		dialogStage = 0;
	}

	public final void onResize() {
		if (currentLevel >= 2) {
			loadAssets();
		}
		requestScreenUpdate(true);
	}

	public final void confirmAction() {
		int score = getLevelStat(0, 15);
		if (gameMode == 1) {
			promote(modeFlag);
		} else if (gameMode == 2 && score > scores[skirmishLevel]) {
			scores[skirmishLevel] = score;
			scoreFlags[skirmishLevel] = getLevelStat(0, 11);
		}
		loadGameData();
	}

	public final void cancelAction() {
		setLevelStat(0, 15, 0);
	}

	public final boolean isTrialMode() {
		return isDemoMode() && getCampaignLevel(false) > 0;
	}

	public final boolean hasResult() {
		return getLevelStat(0, 15) != 0;
	}

	public final boolean isUnlocked() {
		return getSelectionValue(getSelection()) >= 0;
	}

	public final boolean isNewRecordFlag() {
		return gameMode == 2 && isNewRecord(skirmishLevel);
	}

   // Loading text with a percentage blended between the previous and the current stage.
   public static final String getLoadingText() {
      textBuffer.setLength(0);
      textBuffer.append(getName(90));
      int previousPercent = levelIndex == 0 ? 0 : stagePercent(0, levelIndex - 1);
      int currentPercent = stagePercent(0, levelIndex);
      int blend = min(levelTimer / 6, 100);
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

   public final void startLoading() {
      levelTimer = 0;
      levelIndex = modeFlag ? -1 : 0;
      requestScreenUpdate(false);
   }

   public final void finishLoading() {
      if (levelIndex != -1) {
         levelIndex = -1;
         peekScreen().setText(getScreenText());
      }
      requestScreenUpdate(false);
   }

   public final void updateLoading() {
      levelTimer += 120;
      if (levelTimer >= 1200 && levelIndex != -1) {
         levelIndex++;
         levelTimer = 0;
         peekScreen().setText(getScreenText());
      }
      if (levelIndex == -1) {
         setPendingKey(43);
      }
   }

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

   public static final void initLevel() {
      if (gameMode == 1) {
         itemCount = getCampaignLevel(modeFlag);
      }
      activeEnemies = 1;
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
      canContinue = true;
      phase = 1;
      flagBW = false;
      attackFlag = false;
      moveFlag = false;
      bonusTime = 0;
      flagBY = false;
      endFlag = true;
      flagCA = false;
      flagCB = true;
      cursorX2 = 0;
      cursorY3 = 0;
      currentMessageId = 0;
      finishedFlag = false;
      fogEnabled = false;
      bonusTimer2 = 0;
      bonusX = 0;
      bonusY = 0;
      attackTimer = 0;
      attackLimit = 0;
      bonusCombo = 0;
      lastScore = 0;
      hitCount2 = 0;
      selectedTower = -1;
      bonusChain = 0;
      explosionTime = 0;
      bonusMulti = 0;
      cameraOriginX = -1;
      cameraOriginY = -1;
      valueCH = -1;
      pulseTimer = 0;
      bonusBase = -1;
      lastStage = -1;
      enemyCount = 500;
      lastLives = hostilityBit(0, 2) | hostilityBit(1, 2);
      lastBonus = 6;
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
      int topSprite = 21 + bestScore;
      int sideSprite = 24 + bestScore;
      int sideHeight = getOutfitHeight(sideSprite);
      for (int row = 0; row < 24; row++) {
         for (int column = 0; column < 4; column++) {
            byte cell = levelRows[column][row];
            int tile = cell >> 4 & 0xf;
            int height = cell & 0xf;
            if (height != 15) {
               int x = (column * 2 + row % 2) * 17;
               int y = row * 6 - sinScaled(absValue(column - 2) * 90 / 4 + absValue(row - 12) * 90 / 24, height * 6)
                     - (column * 17 + row * 3 + variant * 7 >> 1) % 2 - 2;
               int belowHeight = 15;
               if (row < 22) {
                  belowHeight = levelRows[column][row + 2] & 0xf;
               }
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

   public static final void loadTerrain(int level) {
      int length = findResourceOffset("levels", level, false);
      for (int row = 0; row < 24; row++) {
         for (int column = 0; column < 4; column++) {
            levelRows[column][row] = gameBuffer[row * 4 + column];
         }
      }
      ScriptRunner.appendScript(96, length);
   }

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
            return axisA[getCampaignLevel(modeFlag)];
         case 2:
            return axisB[skirmishLevel];
         case 3:
            return axisC[challengeLevel];
         default:
            return -1;
      }
   }

   // Symmetric bit marking two teams as hostile to each other.
   public static final int hostilityBit(int team, int other) {
      return 1 << team * 4 + other | 1 << other * 4 + team;
   }

   public final boolean isEarlyLevel() {
      if (gameMode == 1 && itemCount < 5) {
         return true;
      }
      return false;
   }

   public static final void addEffect(int type, int time, int radiusPercent, int xPercent, int yPercent) {
      if (bonusChain == 4) {
         return;
      }
      int slot = bonusChain++;
      effectType[slot] = (byte) type;
      effectRadius[slot] = 10560 * radiusPercent / 100;
      effectSprite[slot] = time;
      entityX[unitCount + slot] = 10560 * xPercent / 100;
      entityY[unitCount + slot] = 10560 * yPercent / 100;
   }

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
            int side = 704 * (formationSlot[unit] / groupRanks[group] * 2 - groupSlots[group] / groupRanks[group] + 1) / 2;
            int depth = 704 * (formationSlot[unit] % groupRanks[group]);
            setEntityPosition(unit, groupX[group] + scaleMul(groupDirY[group], side) - scaleMul(groupDirX[group], depth),
                  groupY[group] - scaleMul(groupDirX[group], side) - scaleMul(groupDirY[group], depth));
            faceDirection(unit, groupDirX[group], groupDirY[group]);
         }
      }
   }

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

   public static final void removeUnit(int unit) {
      if (gameMode == 0 && unit == 0) {
         return;
      }
      if (entityY[unit] < 0) {
         bonusTime |= 1;
      }
      if (entityX[unit] > 10560) {
         bonusTime |= 2;
      }
      if (entityY[unit] > 10560) {
         bonusTime |= 4;
      }
      if (entityX[unit] < 0) {
         bonusTime |= 8;
      }
      unitDeathTime[unit] = -2000;
      byte group = unitGroup[unit];
      groupUnitCount[group]--;
      if (groupTeam[group] < 2) {
         setUnitCount(groupTeam[group], getUnitCount(groupTeam[group]) - 1);
         return;
      }
      if (unitKind[unit] == 6) {
         bonusY--;
         return;
      }
      if (unitKind[unit] == 5) {
         attackLimit--;
         return;
      }
      bonusTimer2--;
   }

   public static final int toScreenX(int x) {
      return toCell(x) + bossHealth;
   }

   public static final int toScreenY(int y) {
      return toCell(y) + bossPhase;
   }

   public static final int scaleCount(int count) {
      if (count <= 2) {
         return count;
      }
      return 2 + (count - 1) * 19 / 100;
   }

   public static final int getGameTime() {
      return menuTick;
   }

   public static final int getClockTicks() {
      return clock.elapsed;
   }

   public static final void startClock() {
      clock.start();
      debugMode = true;
   }

   public static final void stopClock() {
      clock.pause();
      debugMode = false;
   }

   public static final void resetClock() {
      clock.reset();
      menuTick = 0;
      debugMode = false;
   }

   // Advances the game time; the time marker is cleared once the time passes it.
   public static final void tickClock() {
      clock.updateElapsed();
      if (debugMode) {
         if (bonusBase != -1) {
            int wasAhead = bonusBase > menuTick ? 1 : 0;
            menuTick += 60;
            if (((bonusBase > menuTick ? 1 : 0) ^ wasAhead) != 0) {
               bonusBase = -1;
            }
         } else {
            menuTick += 60;
         }
      }
      frameCount++;
   }

   public static final void updateInput() {
      if (!flagCA) {
         return;
      }
      handleFormationKeys();
      expireMarkers();
      updateMapOffset();
      moveCursor();
      updateLeader();
   }

   public static final void updateGame() {
      if (!flagCA) {
         return;
      }
      if (frameCount % 4 == 0) {
         clearUnitHits();
      }
      updateAllUnits();
      updateUnitPhysics();
      updatePendingSelection();
      updateCooldown();
      updateCameraScroll();
      updateRaid();
      drawTrail();
      updateBattleState();
   }

   public static final void updateBattleState() {
      if (flagBW) {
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
      groupTargetX[group] = targetX;
      groupTargetY[group] = targetY;
      groupOrder[group] = 1;
      int slot = 0;
      int spotted = 0;
      byte team = groupTeam[group];
      for (int unit = 0; unit < unitCount; unit++) {
         int dx = entityX[unit] - targetX;
         int dy = entityY[unit] - targetY;
         if ((lastLives & hostilityBit(groupTeam[unitGroup[unit]], team)) != 0 && radius != -1) {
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
      if (distance > 32) {
         groupDirX[group] = divideFixed(dx, distance);
         groupDirY[group] = divideFixed(dy, distance);
      }
      if (groupFormation[group] == 1) {
         groupSlots[group] = (byte) slot;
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

   public static final void scheduleReinforcements() {
      if (cursorY3 != 0) {
         currentMessageId = getGameTime() + 8000 + cursorX2;
         if (fogEnabled) {
            currentMessageId -= 6000;
         }
         if (cursorY3 != cursorX2) {
            currentMessageId += randomMod(cursorY3 - cursorX2);
            return;
         }
      } else {
         currentMessageId = 0;
      }
   }

   public static final void cycleFormation(int player) {
      if (!endFlag && flagCA && canContinue) {
         if (getRequestedFormation(player) != 3) {
            setRequestedFormation(player, (getRequestedFormation(player) + 1) % 3);
            setFormationTime(player, getGameTime());
            moveFlag = true;
         }
         return;
      }
   }

   private static final void updateMapOffset() {
      bossHealth = (mapViewWidth - toCell(10560)) / 2;
      bossPhase = (mapViewHeight - toCell(10560)) / 2;
   }

   private static final void handleFormationKeys() {
      if (endFlag) {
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
      for (int player = 0; player < activeEnemies; player++) {
         if (getMarker(player) != 0 && getGameTime() - getMarkerTime(player) > 1500) {
            setMarker(player, 0);
         }
      }
   }

   private static final void moveCursor() {
      if (endFlag) {
         return;
      }
      int direction = getDirectionKey();
      if (direction != 0) {
         setCursorX(0, getCursorX(0) + deltaX(direction) * 640);
         setCursorY(0, getCursorY(0) + deltaY(direction) * 640);
      }
      for (int player = 0; player < activeEnemies; player++) {
         setCursorX(player, clamp(getCursorX(player), fromCell(mapViewWidth / 11 - bossHealth), fromCell(mapViewWidth * 10 / 11 - bossHealth)));
         setCursorY(player, clamp(getCursorY(player), fromCell(mapViewHeight / 11 - bossPhase), fromCell(mapViewHeight * 10 / 11 - bossPhase)));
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
      return second ? animStep : activeSlot;
   }

   // Each loading stage covers half of what is left; a negative stage means loading is done.
   public static final int stagePercent(int start, int stage) {
      if (stage < 0) {
         return 100;
      }
      return 100 - ((100 - start) >> stage + 1);
   }

   public static final void notifyOrderChange() {
      moveFlag = true;
   }

   private static final void moveUnit(int slot) {
      int now = getGameTime();
      setCursorPhase(slot, -getCursorPhase(slot));
      attackFlag = true;
      setCommandTime(slot, getClockTicks());
      int levelLimit = getViewRange(slot);
      int reach = levelLimit + 128;
      setCommandRadius(slot, levelLimit);
      int nearestDistance = 0;

      for(int i = 0; i < 12; ++i) {
         if (groupTeam[i] == slot) {
            if (groupFormation[i] == 2) {
               groupFormation[i] = getPreviousFormation(slot);
               setRequestedFormation(slot, getPreviousFormation(slot));
               setFormationTime(slot, now - 700);
            }

            nearestDistance = orderGroup(i, getCursorX(slot), getCursorY(slot), reach);
         }
      }

      if (getViewRange(slot) > 960) {
         setViewRange(slot, getViewRange(slot) - min(nearestDistance, 3) * 960 / 3);
      }

      if (getViewRange(slot) < 960) {
         setViewRange(slot, 960);
      }

   }

   private static final void updateLeader() {
      if (!endFlag) {
         if (getViewRange(0) < 3520) {
            setViewRange(0, getViewRange(0) + 32);
         }

         if (isPressed(8) && getUnitCount(0) > 0) {
            clearPressed(8);
            moveUnit(0);
         }

      }
   }

   public static final void startRaid() {
      alertEnemies();
      hitCount2 = getGameTime();
      isBoss = false;
      scheduleReinforcements();

      int i;
      int slot;
      for(i = 0; i < 8; ++i) {
         slot = i + unitCount + 4;
         entityHeight[slot] = -64;
      }

      if (fogEnabled) {
         hitCount2 -= 6000;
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
      if (hitCount2 == 0) {
         if (currentMessageId == 0) {
            return;
         }

         if (currentMessageId >= now) {
            return;
         }

         startRaid();
      }

      int screenX;
      int screenY;
      int i;
      int slot;
      if (hitCount2 < now - 8000) {
         hitCount2 = 0;
      } else if (hitCount2 > now - 2000) {
         return;
      } else {
         if (hitCount2 > now - 6000) {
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
         } else if (finishedFlag) {
            hitCount2 = 0;
         } else {
            int avgX;
            int avgY;
            int count;
            if (!isBoss) {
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

               isBoss = true;
            } else {
               for(i = 0; i < 8; ++i) {
                  slot = i + unitCount + 4;
                  if (entityHeight[slot] > 0) {
                     entityFallSpeed[slot] -= 64;
                     entityHeight[slot] += entityFallSpeed[slot];
                     if (entityHeight[slot] <= 0) {
                        triggerNearbyUnits(entityX[slot], entityY[slot], 3200);
                        drawSprite(backGraphics, 19, toCell(entityX[slot]), toCell(entityY[slot]));
                     }
                  }
               }
            }
         }
      }

   }

   private static final void updateCameraScroll() {
      if (cameraOriginX != -1) {
         cameraOriginY -= 320;

         for(int i = 0; i < unitCount; ++i) {
            if (unitDeathTime[i] == 0 && unitKind[i] != 0) {
               int dx = entityX[i] - cameraOriginX;
               int dy = entityY[i] - cameraOriginY;
               if (absValue(dx) < 544 && absValue(dy) < 1184) {
                  drawSparks(i, entityX[i], entityY[i], 0, 1088);
                  unitHitTime[i] = getGameTime();
               }
            }
         }

         if (cameraOriginY < 0) {
            cameraOriginX = -1;
         }
      }

   }

   private static final void updatePendingSelection() {
      if (lastStage != -1) {
         int count = 0;

         do {
            if (count >= 1) {
               return;
            }

            if (unitDeathTime[lastStage] == 0) {
               if (hasUnitFlag(lastStage, 256)) {
                  killUnit(clockOffset, lastStage);
                  ++count;
               }
            }
         } while(++lastStage != unitCount);

         lastStage = -1;
      }

   }

   private static final void updateCooldown() {
      if (explosionTime != 0) {
         int elapsed = getGameTime() - explosionTime;
         if (elapsed > 8000) {
            explosionTime = 0;
         } else if (!(elapsed > 1200)) {
            explosionX += shotSeedA;
            explosionY += shotSeedB;
         }
      }

   }

   private static final void triggerNearbyUnits(int x, int y, int range) {
      for(int i = 0; i < unitCount; ++i) {
         if (unitDeathTime[i] == 0 && isWithinRadius(entityX[i] - x, entityY[i] - y, range)) {
            if (randomMod(5) == 0) {
               fireAtTarget(i);
            }
         }
      }

   }

   private static final void updateUnitPhysics() {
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
                     maxSpeed = costTable2[4] * 2;
                  } else if (groupOrder[i] == 2) {
                     dirX = groupX[targetGroup[i]] - groupX[i];
                     dirY = groupY[targetGroup[i]] - groupY[i];
                     maxSpeed = costTable2[4];
                  } else {
                     dirX = groupX[targetGroup[i]] - groupX[i];
                     dirY = groupY[targetGroup[i]] - groupY[i];
                     maxSpeed = costTable2[4];
                  }
               } else {
                  dirX = groupTargetX[i] - groupX[i];
                  dirY = groupTargetY[i] - groupY[i];
                  if (groupTeam[i] < 2) {
                     maxSpeed = 320;
                  } else {
                     maxSpeed = costTable2[4];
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

   private static final int pushOffset(int a, int b) {
      if (b > 0) {
         return max(0, a - b);
      } else {
         return b < 0 ? min(0, -a - b) : 0;
      }
   }

   public static final void releaseUnitsOf(int type, int count) {
      if (groupUnitCount[type] <= count) {
         return;
      }

      for(int i = 0; i < unitCount; ++i) {
         if (unitGroup[i] == type && unitDeathTime[i] == 0) {
            killUnit(-1, i);
            if (groupUnitCount[type] <= count) {
               return;
            }
         }
      }

   }

   private static final void resetStuckUnit(int slot) {
      if (unitDeathTime[slot] < getClockTicks() - 1200 && unitDeathTime[slot] != -2000) {
         unitDeathTime[slot] = -2000;
         setEntityPosition(slot, -64, -64);
      }

   }

   private static final void steerTowardTarget(int slot) {
      int range = 0;
      if (cursorIndex < 90) {
         range = fromCell(cursorIndex);
      }

      int dx = commandX - entityX[slot];
      int dy = commandY - entityY[slot];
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

   private static final void computeFormationA(int slot) {
      byte type = unitGroup[slot];
      if (formationSlot[slot] != -1) {
         if (formationSlot[slot] % groupRanks[type] > 0) {
            for(int j = 0; j < unitCount; ++j) {
               if (unitGroup[j] == type && formationSlot[j] == formationSlot[slot] - 1) {
                  if (unitDeathTime[j] != 0) {
                     --formationSlot[slot];
                     ++formationSlot[j];
                  }
                  break;
               }
            }
         }

         drag = costTable2[unitKind[slot]];
         if (groupTeam[type] < 2) {
            drag *= 2;
         }

         int offY = 704 * (formationSlot[slot] / groupRanks[type] * 2 - groupSlots[type] / groupRanks[type] + 1) / 2;
         int offX = 704 * (formationSlot[slot] % groupRanks[type]);
         int tx = groupX[type] + scaleMul(groupDirY[type], offY) - scaleMul(groupDirX[type], offX);
         int ty = groupY[type] - scaleMul(groupDirX[type], offY) - scaleMul(groupDirY[type], offX);
         offX = tx - baseX;
         offY = ty - baseY;
         int dot = scaleMul(offX, groupDirX[type]) + scaleMul(offY, groupDirY[type]);
         if (dot < 0) {
            offX = (offX - scaleMul(dot, groupDirX[type])) / 4;
            offY = (offY - scaleMul(dot, groupDirY[type])) / 4;
         }

         offX /= 5;
         offY /= 5;
         int len = clampedVelocity(offX, offY, drag / 2);
         pushX = divideFixed(offX, len);
         pushY = divideFixed(offY, len);
      }

   }

   private static final void computeFormationB(int slot) {
      byte type = unitGroup[slot];
      if (formationSlot[slot] != -1) {
         drag = costTable2[unitKind[slot]] * 2;
         if (groupTeam[type] < 2) {
            drag *= 2;
         }

         int offX = 1088 * (formationSlot[slot] / groupRanks[type] * 2 - groupRanks[type] + 1) / 2;
         int offY = 1088 * (formationSlot[slot] % groupRanks[type] * 2 - groupRanks[type] + 1) / 2;
         int tx = groupX[type] + scaleMul(groupDirY[type], offX) - scaleMul(groupDirX[type], offY);
         int ty = groupY[type] - scaleMul(groupDirX[type], offX) - scaleMul(groupDirY[type], offY);
         offX = tx - baseX;
         offY = ty - baseY;
         offX /= 5;
         offY /= 5;
         int len = clampedVelocity(offX, offY, costTable2[unitKind[slot]] * 2);
         pushX = divideFixed(offX, len);
         pushY = divideFixed(offY, len);
      }

   }

   private static final void computeWanderTarget(int slot) {
      byte type = unitGroup[slot];
      int dx = groupX[type] - baseX + fromCell(slot * 17 % 21 - 10);
      int dy = groupY[type] - baseY + fromCell(slot * 3 % 21 - 10);
      int div = groupFormation[type] == 3 ? 10 : 20;
      drag = groupFormation[type] == 3 ? 384 : costTable2[unitKind[slot]];
      if (groupTeam[type] < 2) {
         drag *= 2;
      }

      int len = clampedVelocity(dx / div, dy / div, drag);
      pushX = divideFixed(dx / div, len);
      pushY = divideFixed(dy / div, len);
   }

   private static final void startSiege(int slot) {
      byte type = unitGroup[slot];
      byte target = targetGroup[type];
      int dx = groupX[target] - baseX;
      int dy = groupY[target] - baseY;
      drag = costTable2[unitKind[slot]];
      if (groupTeam[type] < 2) {
         drag *= 2;
      }

      int len = clampedVelocity(dx / 20, dy / 20, costTable2[unitKind[slot]]);
      pushX = divideFixed(dx / 20, len);
      pushY = divideFixed(dy / 20, len);
      if (explosionTime == 0 && isWithinRadius(dx, dy, 3840)) {
         explosionTime = getGameTime();
         explosionX = entityX[slot];
         explosionY = entityY[slot];
         shotSeedA = (dx + randomMod(1280) - 640) / 30;
         shotSeedB = (dy + randomMod(1280) - 640) / 30;
         setUnitFlag(slot, 4, true);
         unitTarget[slot] = (byte)findGroupUnit(target);
      }

   }

   private static final void computeRallyTarget(int slot) {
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

      drag = costTable2[unitKind[slot]] * 2;
      int len = clampedVelocity(dx, dy, costTable2[unitKind[slot]] * 2);
      pushX = divideFixed(dx, len);
      pushY = divideFixed(dy, len);
   }

   private static final void clearStaleTarget(int slot) {
      byte type = unitGroup[slot];
      if (groupTeam[type] < 2) {
         int dx = groupX[type] - baseX;
         int dy = groupY[type] - baseY;
         int len = clampedVelocity(dx / 10, dy / 10, 64);
         pushX = divideFixed(dx / 10, len);
         pushY = divideFixed(dy / 10, len);
      }

      if (unitDeathTime[unitTarget[slot]] != 0) {
         unitTarget[slot] = -1;
      }

   }

   private static final void applySeparation(int slot) {
      byte type = unitGroup[slot];

      for(int j = 0; j < unitCount; ++j) {
         if (slot != j && unitDeathTime[j] == 0 && absValue(entityX[j] - baseX) <= 1280 && absValue(entityY[j] - baseY) <= 1280) {
            int dx = baseX - entityX[j];
            int dy = baseY - entityY[j];
            byte other = unitGroup[j];
            if (other != type) {
               int dot = scaleMul(dx, groupDirX[type]) + scaleMul(dy, groupDirY[type]);
               if (isWithinRadius(dx, dy, 1088)) {
                  if (dot < 0) {
                     unitVelX[j] -= fromCell(signum(dx));
                     unitVelY[j] -= fromCell(signum(dy));
                     setEntityPosition(j, entityX[j] - fromCell(signum(dx)), entityY[j] - fromCell(signum(dy)));
                     setUnitFlag(j, 16, true);
                     unitPushedBy[j] = type;
                  }

                  if (isWithinRadius(dx, dy, 816)) {
                     pushX += fromCell(signum(dx)) / 2;
                     pushY += fromCell(signum(dy)) / 2;
                  }
               }

               if (absValue(dx) < 1280 && absValue(dy) < 1280 && dot < 0 && (lastLives & hostilityBit(groupTeam[type], groupTeam[other])) != 0) {
                  attackEnemy(slot, j);
               }
            } else if (isWithinRadius(dx, dy, 544)) {
               pushX += fromCell(signum(dx)) / 2;
               pushY += fromCell(signum(dy)) / 2;
            }
         }
      }

   }

   private static final void flagRedraw(int slot) {
      dirtyFlag = true;
   }

   private static final void engageNearby(int slot) {
      byte type = unitGroup[slot];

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
                  killUnit(type, j);
               }

               if (groupFormation[unitGroup[j]] == 3) {
                  setUnitFlag(slot, 4, true);
                  unitTarget[slot] = (byte)j;
                  setUnitFlag(slot, 16, true);
                  unitPushedBy[slot] = unitGroup[j];
               }

               dirtyFlag = true;
            }
         }
      }

   }

   private static final void separateFromAllies(int slot) {
      byte type = unitGroup[slot];

      for(int j = 0; j < unitCount; ++j) {
         if (slot != j && unitDeathTime[j] == 0) {
            byte other = unitGroup[j];
            int dx = baseX - entityX[j];
            int dy = baseY - entityY[j];
            if (type == other) {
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

                     if (unitTarget[slot] == -1 && unitKind[slot] != 5 && (lastLives & hostilityBit(groupTeam[type], groupTeam[other])) != 0 && (groupTeam[type] >= 2 || (unitMarkedBy[j] & 1 << type) != 0)) {
                        unitTarget[slot] = (byte)j;
                        dirtyFlag = true;
                     }
                  } else {
                     dirtyFlag = true;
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
      bonusTimer = now;
   }

   public static final void finishMission(int now) {
      missionTimer = now;
   }

   public static final boolean checkBonusTimer(int now) {
      if (bonusTimer == 0 || now - bonusTimer < 3000) {
         return false;
      }

      bonusTimer = 0;
      setPendingKey(43);
      return true;
   }

   public static final boolean checkWaitTimer(int now) {
      if (missionTimer == 0 || now - missionTimer < 3000) {
         return false;
      }

      missionTimer = 0;
      setPendingKey(43);
      return true;
   }

   public static final void computeStats(int now) {
      for(int team = 0; team < activeEnemies; ++team) {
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

    private static final void selectNextUnit(int type) {
        clearAreaFor(type);

        int idx, endType = 0;
        for (idx = 0; idx < unitCount; idx++) {
            if (groupTeam[unitGroup[idx]] == type && unitDeathTime[idx] == 0) {
                hitPoints[idx] = (short) costTable[unitKind[idx]];
                endType = idx;
                selectedTower = endType;

                selectTime = getGameTime() + 1000;
                nameCE = null;
                break;
            }
        }

        for (int i = 0; i < unitCount; i++) {
            if (unitDeathTime[i] != 0 || groupTeam[unitGroup[i]] < 2 || !isWithinRadius(entityX[i] - entityX[endType], entityY[i] - entityY[endType], 3200)) {
                continue;
            }
            setUnitFlag(i, 4, true);
            unitTarget[i] = (byte) (endType);
        }

        setStatusText(getName(132));
    }

    public static final void selectTeam(int type) {
        clearAreaFor(type);

        int endType = 0;
        for (int idx = 0; idx < unitCount; idx++) {
            if (groupTeam[unitGroup[idx]] == type && unitDeathTime[idx] == 0) {
                hitPoints[idx] = (short) costTable[unitKind[idx]];
                endType = idx;
            }
        }

        for (int i = 0; i < unitCount; i++) {
            if (unitDeathTime[i] != 0 || groupTeam[unitGroup[i]] < 2 || !isWithinRadius(entityX[i] - entityX[endType], entityY[i] - entityY[endType], 3200)) {
                continue;
            }
            setUnitFlag(i, 4, true);
            unitTarget[i] = (byte) (endType);
        }

        setStatusText(getName(131));
    }

    public static final void setStatusText(String text) {
        nameCT = text;
        if (text == null) {
            charCount = 0;
            return;
        }
        charCount = getGameTime();
    }

    public static final void drawExplosion(Graphics gfx, int x, int y, int dx, int dy) {
        int count = 4 + randomMod(5);

        for (int i = 0; i < count; i++) {
            int r = 3 - i * 3 / count;
            gfx.fillArc(toCell(x) - r, toCell(y) - r, 2 * r, 2 * r, 0, 360);
            dx += randomMod(384) - 192;
            dy += randomMod(384) - 192;

            int s = max(absValue(dx), absValue(dy)) / r;
            if (s != 0) {
                dx = divideFixed(dx, s);
                dy = divideFixed(dy, s);
            }
            x += dx;
            y += dy;
        }

        if (valueCH == -1) {
            valueCH = getGameTime();
            pulseTimer = x;
            lastScore = y;
        }
    }

    // Draws the trail left by the last hit; inside a pit it runs straight down until it leaves the field
    public static final void drawTrail() {
        if (valueCH != -1) {
            Graphics gfx = backGraphics;
            boolean inPit = false;
            for (int i = 0; i < 4; i++) {
                if (effectType[i] == 3 && isWithinRadius(pulseTimer - entityX[i + unitCount], lastScore - entityY[i + unitCount], effectRadius[i])) {
                    inPit = true;
                    break;
                }
            }
            int nextY;
            int nextX;
            if (inPit) {
                gfx.setColor(0x440000);
                nextY = lastScore + 192;
                nextX = pulseTimer + randomMod(64) - 32;
                if (lastScore > 10560) {
                    valueCH = -1;
                }
            } else {
                gfx.setColor(0x550000);
                nextY = lastScore + 64;
                nextX = pulseTimer + randomMod(64) * 2 - 64;
                if (getGameTime() - valueCH > 2250) {
                    valueCH = -1;
                }
            }
            gfx.fillRect(toCell(pulseTimer), toCell(lastScore), toCell(absValue(nextX - pulseTimer) + 128), toCell(absValue(nextY - lastScore) + 64));
            pulseTimer = nextX;
            lastScore = nextY;
        }
    }

    public static final void drawSparks(int idx, int x, int y, int dx, int dy) {
        if (drawEnabled != 0) {
            Graphics gfx = backGraphics;
            gfx.setColor(randomMod(2) == 0 ? 0x330000 : 0x550000);
            if (drawEnabled != 1) {
                drawExplosion(gfx, x, y, -dx, -dy);
            }
            int sx = toCell(x);
            int sy = toCell(y);
            int tx = -toCell(dx);
            int ty = -toCell(dy);
            for (int i = 0; i < 2; i++) {
                int t = randomMod(100);
                gfx.fillRect(sx + randomMod(13) - 6 + tx * t / 100,
                        sy + randomMod(13) - 6 + ty * t / 100,
                        2, 2);
            }

            for (int i = 0; i < 4; i++) {
                int t = randomMod(100);
                gfx.fillRect(sx + randomMod(15) - 7 + tx * t / 100,
                        sy + randomMod(15) - 7 + ty * t / 100,
                        1, 1);
            }
        }
    }

    public static final void killUnit(int killer, int slot) {
        unitDeathTime[slot] = getClockTicks();

        if (phase == 1 || phase == 5) {
            phase = 2;
        }

        byte t = unitGroup[slot];
        groupUnitCount[t]--;

        byte type = groupTeam[t];

        byte killerType;
        if (killer != -1 && (killerType = groupTeam[killer]) < 2) {
            setUnitFlag(slot, 64, true);
            if (unitBonus[slot] != -1) {
                handleCommand(killer, unitBonus[slot], entityX[slot], entityY[slot]);
            }
            if (getUnitCount(killerType) == 1) {
                addLevelStat(killerType, 7, 1);
            }

            if (unitKind[slot] == 6) {
                addLevelStat(killerType, 2, 1);
            } else if (unitKind[slot] == 5) {
                addLevelStat(killerType, 3, 1);
            } else if (unitKind[slot] == 4) {
                addLevelStat(killerType, 4, 1);
            }

            if (unitKind[slot] == 0) {
                addLevelStat(killerType, 5, 1);
            } else {
                addLevelStat(killerType, 6, 1);
            }

            setMarkerTime(killerType, getGameTime());
            setMarker(killerType, getMarker(killerType) + 1);
            setLevelStat(killerType, 14, max(getLevelStat(killerType, 14), getMarker(killerType)));
            if (getMarker(killerType) == 5) {
                addLevelStat(killerType, 12, 1);
                setStatusText(getName(138));
            }

            if (getMarker(killerType) == 9) {
                addLevelStat(killerType, 13, 1);
                setStatusText(getName(139));
            }
        }

        if (type < 2) {
            setUnitCount(type, getUnitCount(type) - 1);
            addLevelStat(type, 8, 1);
            if (getUnitCount(type) == 1) {
                selectNextUnit(type);
            } else if (getUnitCount(type) == 2 && groupFormation[t] != 3) {
                selectTeam(type);
            } else if (getUnitCount(type) == 0) {
                setLevelStat(type, 11, getGameTime() / 1000);
                setStatusText(null);
            }
        } else {
            if (unitKind[slot] == 6) {
                bonusY--;
                attackTimer++;
            } else if (unitKind[slot] == 5) {
                attackLimit--;
                bonusCombo++;
            } else {
                bonusTimer2--;
                bonusX++;
                for (int i = 0; i < unitCount; i++) {
                    if (unitDeathTime[i] == 0 && unitGroup[i] == t) {
                        int max = 0;
                        if (unitKind[i] == 1) {
                            max = randomMod(4) + 1;
                        }
                        if (unitKind[i] == 2) {
                            max = randomMod(3) + 1;
                        }
                        if (unitKind[i] == 3) {
                            max = randomMod(2) + 1;
                        }
                        if (groupUnitCount[t] < max) {
                            setUnitFlag(i, 4, true);
                            unitTarget[i] = (byte) (findGroupUnit(killer));
                        }
                    }
                }

            }
        }

        int x = toCell(entityX[slot]);
        int y = toCell(entityY[slot]);

        if (drawEnabled != 0) {
            Graphics gfx = backGraphics;
            if (drawEnabled != 1) {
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

        byte t = unitGroup[killer];

        byte t2 = unitGroup[slot];
        int dx = entityX[killer] - entityX[slot];
        int dy = entityY[killer] - entityY[slot];

        groupHits[t2]++;
        int dir = directionFlags(-dx, -dy);

        boolean front = absValue(angleDelta(unitFacing[slot], dir)) < 3;

        byte slotType2 = groupTeam[t2];
        if (slotType2 < 2) {
            if ((unitMarkedBy[killer] & (1 << t2)) != 0) {
                unitHitStreak[slot]++;

            } else {
                unitHitStreak[slot] += 2;
            }
            if (unitHitStreak[slot] < 2 || getAlertTime(slotType2) != 0 || hasShield(slotType2)) {
                return;
            }
        }

        if (unitHitStreak[slot] < 2 && !front && unitKind[slot] == 0 && groupFormation[t] != 3) {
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

        int contrib = 0;
        if (front) {
            contrib = powerupDuration[groupFormation[t2]] * (enemyCount2[groupFormation[t]]) * damageTable[unitKind[killer]];
        } else {
            contrib = buildCost[groupFormation[t2]] * (enemyCount2[groupFormation[t]]) * damageTable[unitKind[killer]];
        }

        if ((unitMarkedBy[killer] & (1 << t2)) != 0) {
            contrib /= 2;
        }

        if ((unitMarkedBy[slot] & (1 << t)) != 0 || groupFormation[t] == 1) {
            contrib *= 2;
        }

        if (contrib > 0) {
            hitPoints[slot] -= (contrib / 2 + randomMod(contrib));
        }

        if (hitPoints[slot] <= 0) {
            killUnit(t, slot);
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

    public static final void fireAtTarget(int slot) {
        if (hasUnitFlag(slot, 1 << 3)) {
            return;
        }
        int contrib = attackCost[groupFormation[unitGroup[slot]]] * 10;
        if (contrib == 0) {
            return;
        }
        byte type = groupTeam[unitGroup[slot]];
        if (type < 2 && (getAlertTime(type) != 0 || hasShield(type))) {
            return;
        }

        contrib = randomMod(contrib * 2);
        if (contrib > 0) {
            drawSparks(slot, entityX[slot], entityY[slot], 0, 0);
            unitHitStreak[slot] += 3;
            unitHitTime[slot] = getGameTime();

            if (!fogEnabled || groupUnitCount[unitGroup[slot]] > (modeFlag ? 1 : 2)) {
                hitPoints[slot] -= (contrib);
            }
            if (hitPoints[slot] <= 0) {
                killUnit(-1, slot);
            }
        }
    }

    public static final void clearAreaFor(int type) {
        for (int i = 0; i < 12; i++) {
            if (groupTeam[i] == type) {
                groupFormation[i] = 3;
            }
        }
        if (getActiveFormation(type) != 3 && getActiveFormation(type) != 2) {
            setPreviousFormation(type, getActiveFormation(type));
        }

        setRequestedFormation(type, 3);
        setActiveFormation(type, 3);
        setViewRange(type, 3520);
        setSpecialStartTime(type, getGameTime());
        markDirty();
    }


    private static final void updateUnit(int slot) {
        byte t = unitGroup[slot];

        byte slotType = groupTeam[t];

        pushX = 0;
        pushY = 0;

        drag = 64;
        byte type = groupFormation[t];
        byte utype = unitKind[slot];

        int cx = entityX[slot];
        int cy = entityY[slot];
        baseX = cx;
        baseY = cy;

        boolean isExploding = false;

        if (slotType < 2) {
            int t2 = getGameTime();
            if (groupFormation[t] == 2) {
                if (getFormationTime(groupTeam[t]) < (t2 - 700 - slot * 3)) {
                    setUnitFlag(slot, 1, true);
                }
            } else if (getFormationTime(groupTeam[t]) < (t2 - 700 - slot * 6)) {
                setUnitFlag(slot, 1, false);
            }
            int dx = cx - explosionX;
            int dy = cy - explosionY;
            isExploding = (explosionTime != 0) && isWithinRadius(dx, dy, 2240);
            setUnitFlag(slot, 1 << 7, isExploding);
        }
        if (!hasUnitFlag(slot, 1)) {
            if (hasUnitFlag(slot, 4)) {
                computeRallyTarget(slot);
            } else if (utype == 5) {
                startSiege(slot);
            } else if (type == 1) {
                computeFormationA(slot);
            } else if (type == 4) {
                computeFormationB(slot);
            } else if (type != 2) {
                if (unitTarget[slot] == -1) {
                    computeWanderTarget(slot);
                } else {
                    clearStaleTarget(slot);
                }
            }
        }

        baseX += (pushX);
        baseY += (pushY);

        dirtyFlag = false;
        if (utype == 6) {
            engageNearby(slot);
        } else if (hasUnitFlag(slot, 1 << 2)) {
            flagRedraw(slot);
        } else if (type == 1) {
            applySeparation(slot);
        } else if (type != 2) {
            separateFromAllies(slot);
        }

        if (!dirtyFlag) {
            unitTarget[slot] = -1;
        }

        applySteering(slot);

        if (isExploding) {
            int dx = baseX - explosionX;
            int dy = baseY - explosionY;
            int dist = distanceEstimate(dx, dy);
            int f = 4500 - absValue(getGameTime() - explosionTime - 4500);
            int power = scaleMul(costTable2[unitKind[slot]] * 3 * f / 4500, min(64, 2 * (64 - divideFixed(dist, 2240))));
            pushX += dx * power / dist;
            pushY += dy * power / dist;
        }

        drag = min(drag, scaleMul(groupSpeed[t], 20 * 64 / 4));

        if (slotType < 2) {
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

        int speed = mult * clampedVelocity(pushX, pushY, drag);

        setUnitFlag(slot, 1 << 1, absValue(pushX) > 1 << 4 || absValue(pushY) > 1 << 4);

        unitVelX[slot] = divideFixed(pushX, speed);
        unitVelY[slot] = divideFixed(pushY, speed);

        if (hasUnitFlag(slot, 1 << 2)) {
            moveUnitThrottled(slot, pushX, pushY);
        } else if (groupFormation[t] == 1) {
            moveUnitThrottled(slot, groupDirX[t], groupDirY[t]);
        } else {
            if (unitTarget[slot] == -1) {
                if (slotType < 2) {
                    moveUnitThrottled(slot, pushX, pushY);
                } else {
                    moveUnitThrottled(slot, groupX[targetGroup[t]] - cx, groupY[targetGroup[t]] - cy);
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
        int t = getGameTime();
        if (t - unitTurnTime[slot] < 200) {
            return;
        }
        unitTurnTime[slot] = t;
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

                int force = scaleMul(dx, dx) + scaleMul(dy, dy);
                int val = divideFixed(scaleMul(radius, radius) - force, radius * 4);
                int dist = max(1, isqrt(force));
                int dx2 = divideFixed(dx, dist);
                int dy2 = divideFixed(dy, dist);

                int tx = pushX;
                int ty = pushY;

                int trans = scaleMul(dx2, tx) + scaleMul(dy2, ty);
                pushX += scaleMul(dx2, val - trans/2)/2;
                pushY += scaleMul(dy2, val - trans/2)/2;

                if (effectType[i]==3) continue;
                int sg = signum(scaleMul(dy2, tx) - scaleMul(dx2, ty));
                if (trans<0) {
                    pushX -= scaleMul(dy2, trans)*sg/8/2;
                    pushY += scaleMul(dx2, trans)*sg/8/2;
                }
            }
        }
    }

    private static final void updateAllUnits() {
        if (cursorIndex>0) {
            cursorIndex+=5;
            if (cursorIndex>100) cursorIndex = 0;
        }

        for (int i = 0; i < unitCount; i++) {
            if (unitDeathTime[i] != 0) {
                resetStuckUnit(i);
            } else if (cursorIndex > 0 && groupTeam[unitGroup[i]] >= 2) {
                steerTowardTarget(i);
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

    public static final void playSpawnEffect(int slot, int x, int y) {
        setStatusText(getName(136));
        addLevelStat(groupTeam[slot], 10, 2);
        for (int i=0;i<2;i++)
            ScriptRunner.initUnit(findFreeUnit(), 0, slot, x, y);
    }

    public static final void startCommand(int x, int y) {
        setStatusText(getName(133));
        cursorIndex = 1;
        commandX = x;
        commandY = y;
    }

    public static final void showUnitMessage(int slot) {
        setStatusText(getName(135));
        setAlertTime(slot, getGameTime());
    }


    public static final void endCommand(int v) {
        setStatusText(getName(137));

        for (int i = 0; i < unitCount; i++) {
            if (unitDeathTime[i] == 0 && groupTeam[unitGroup[i]] >= 2) {
                setUnitFlag(i, 1 << 8, true);
            }
        }

        clockOffset = v;
        lastStage = 0;
    }

    public static final void handleCommand(int slot, int command, int x, int y) {
        setViewRange(groupTeam[slot], 3520);
        switch (command) {
            case 0:
                selectTeam(groupTeam[slot]);
                break;
            case 1:
                startCommand(x, y);
                break;
            case 2:
                showUnitMessage(groupTeam[slot]);
                break;
            case 4:
                playSpawnEffect(slot, x, y);
                break;
            case 5:
                endCommand(slot);
                break;
            case 6:
                addLevelStat(groupTeam[slot], 0, 1);
                break;
            case 7:
                addLevelStat(groupTeam[slot], 1, 1);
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
                animStep = activeSlot;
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
                        itemCount = 5;
                        finishMission(getGameTime());
                        return;
                    }
                }
            }
        }
    }

    public final void initApp() {
        reloadAssets();
        currentLevel = 1;
    }

    public final void loadProgress() {
        bestScore = getLevelTerrain();
        loadRecord("gamedata");
    }

    public final void enterRunState() {
        if (currentLevel < 1) {
            initApp();
        }
        loadAssets();
        currentLevel = 2;
    }

    public final void playMenuMusic() {
        playTrack(1);
    }

    public final void startGame() {
        if (currentLevel < 2) {
            enterRunState();
        }
        initLevel();
        resetPlayers();
        beginLevel();
        currentLevel = 3;
    }

    public final void resumeMusic() {
        playTrack(phase);
        flushDeferred();
    }

    public final void enterPauseState() {
        suspendLevel();
        currentLevel = 4;
    }

    public final void onHide() {
        if (!itemFlag) {
            tryKey(0);
        }
    }

    public final void stopGame() {
        closeLevel();
        currentLevel = 2;
    }

    public final void leaveGame() {
        if (currentLevel >= 3) {
            stopGame();
        }
        currentLevel = 1;
    }

    public final void shutdown() {
        if (currentLevel >= 2) {
            leaveGame();
        }
        currentLevel = 0;
    }

    public final boolean isGameWon() {
        if (modeFlag && !endFlag) {
            return true;
        }
        return false;
    }

    public final boolean isGameLost() {
        if (!modeFlag && !endFlag && canContinue && getRequestedFormation(0) != 3) {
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

    public final String getGameName() {
        return getName(59 + drawEnabled);
    }

    public final String getGameTitle() {
        return getName(59 + drawEnabled);
    }

    public final String getModeName() {
        return getModeTitle();
    }

    // Inserts '|' break marks after the first dot and after every slash of a long URL.
    public static final String wrapUrl(String url) {
        if (measureText(3, url) < ScreenConfig.designWidth) {
            return url;
        }
        textBuffer.setLength(0);
        int dotSeen = 0;
        for (int pos = 0; pos < url.length(); pos++) {
            char charAt = url.charAt(pos);
            textBuffer.append(charAt);
            if (charAt == '.' && dotSeen == 0) {
                dotSeen = 1;
                textBuffer.append('|');
            }
            if (charAt == '/') {
                textBuffer.append('|');
            }
        }
        return textBuffer.toString();
    }

    public final String getAboutText() {
        if (currentStage == 0) {
            String url = wrapUrl(getProperty("MIDlet-Info-URL", ""));
            textBuffer.setLength(0);
            textBuffer.append(getName(42));
            replacePlaceholder(textBuffer, 0, "Northwind Interactive");
            replacePlaceholder(textBuffer, 1, getProperty("MIDlet-Version", "1.0.2"));
            replacePlaceholder(textBuffer, 2, url);
            return textBuffer.toString();
        }
        return getName(42 + currentStage);
    }

    public static final String getModeTitle() {
        int textId = 0;
        switch (gameMode) {
            case 0:
                textId = 129;
                break;
            case 1:
                textId = 117 + itemCount;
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

    public static final String getModeDescription() {
        int textId = 0;
        switch (gameMode) {
            case 0:
                textId = 86;
                break;
            case 1:
                textId = 105 + itemCount;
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
        replacePlaceholder(textBuffer, 0, Integer.toString(scores[skirmishLevel]));
        replacePlaceholder(textBuffer, 1, formatTime(scoreFlags[skirmishLevel]));
        replacePlaceholder(textBuffer, 2, isNewRecord(skirmishLevel) ? getName(126) : "");
        return textBuffer.toString();
    }

    public final String getDifficultyName() {
        return getName(66 + modeChoice);
    }

    public final String getDifficultyLabel() {
        return getDifficultyName();
    }

    public final String getSoundName() {
        return getName(70 + infoChoice);
    }

    public final String getSoundLabel() {
        return getSoundName();
    }

    public static final String getOptionText(int index) {
        return getName(62 + index);
    }

    public static final String getSoundOptionText(int index) {
        return getName(70 + index);
    }

    public final int getModeCount() {
        return 6;
    }

    public final String getModeOptionName(int index) {
        return getName(99 + index);
    }

    public final int getModeLock(int index) {
        if (isModeUnlocked(index)) {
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

    public final int getSoundOptionCount() {
        return 2;
    }

    public final String getSoundOptionName(int index) {
        return getSoundOptionText(index);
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

    public static final void drawMenuOverlayLit() {
        drawSpriteAt(screenGraphics, 6, 0, 0, 1);
    }

    public static final void drawMenuOverlay() {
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
        drawHud();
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
        if (bonusMulti > 0 && currentLevel == 3) {
            graphics.setColor(8413248);
            int splashes = bonusMulti * 50 / 1000;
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
                    byte ownerType = groupTeam[owner];
                    int friendly = ownerType < 2 ? 1 : 0;
                    int sprite = ownerType == 1 ? -1 : 8 + kind;
                    if (friendly != 0 && getAlertTime(ownerType) != 0) {
                        sprite = (frameCount + ownerType) % 4 == 0 ? -1 : 8;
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
                        if (selectedTower == slot) {
                            if (selectTime == -1 || (gameTime - selectTime) % 500 < 250) {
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
            } else if (hitCount2 > 0 && entityHeight[slot] > 0) {
                if (isBoss) {
                    drawSprite(graphics, 18, toScreenX(entityX[slot]), toScreenY(entityY[slot] - entityHeight[slot]));
                } else {
                    int shotX = toScreenX(entityX[slot]);
                    int shotY = toScreenY(entityY[slot] - entityHeight[slot]);
                    graphics.setColor(0);
                    drawVLine(graphics, shotX, shotY - 3, shotY + 3);
                }
            }
        }
        if (cameraOriginX != -1) {
            int markX = toScreenX(cameraOriginX);
            int markY = toScreenY(cameraOriginY);
            graphics.setColor(0);
            drawVLine(graphics, markX, markY - 3, markY + 3);
        }
        if (Main.cursorIndex > 0) {
            int radius = Main.cursorIndex;
            graphics.setColor(5263440);
            graphics.drawArc(toScreenX(commandX) - radius, toScreenY(commandY) - radius, 2 * radius, 2 * radius, 0, 360);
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
                graphics.fillRect(x - toCell(shotSeedA * 2), y - toCell(shotSeedB * 2) - age / 150 - 20 + drop, 1, 1);
                graphics.fillRect(x - toCell(shotSeedA), y - toCell(shotSeedB) - age / 300 - 20 + drop, 2, 2);
                graphics.fillRect(x, y - 20 + drop, 3, 3);
                return;
            }
            int step = (gameTime - explosionTime - 1200) / 14;
            int spread = 500 - (step - 500) * (step - 500) / 500;
            for (int puff = 0; puff < 10; puff++) {
                int distance = spread * menuOptions[puff] / 1000;
                int dx = cosScaled(puff * 36, distance);
                int dy = sinScaled(puff * 36, distance);
                int size = 9 - absValue(9 - (step + menuOptions[9 - puff]) * 18 / 500);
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
        if (!endFlag && !flagBY) {
            for (int player = 0; player < activeEnemies; player++) {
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
                    int popup = getMarker(player);
                    if (popup != 0) {
                        int length = formatInt(digitBuffer, popup);
                        int font = 3;
                        if (popup >= 5) {
                            font = 3;
                        }
                        if (popup >= 9) {
                            font = 1;
                        }
                        int popupY = y - 8 - (getGameTime() - getMarkerTime(player)) * 8 / 480;
                        drawChars(font, graphics, digitBuffer, 8 - length, length, x, popupY, 33);
                    }
                    int sinceCommand = renderTime - getCommandTime(player);
                    if (renderTime - getCommandTime(player) < 500 && getCommandRadius(player) > 0) {
                        int radius = toCell(getCommandRadius(player));
                        int target = findTeamGroup(player);
                        if (target != -1) {
                            graphics.setColor(10066329);
                            int targetX = toScreenX(groupTargetX[target]);
                            int targetY = toScreenY(groupTargetY[target]);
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
        if (bonusMulti > 0 && currentLevel == 3) {
            graphics.setColor(6316128);
            int drops = bonusMulti * 50 / 1000;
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
            animStep = min(animStep + 1, 6);
        } else {
            activeSlot = min(activeSlot + 1, 6);
        }
    }

    public static final void unlockEpisode(int episode) {
        doneMask |= 1 << episode;
    }

    public static final void unlockAllMissions() {
        doneMask |= 0x3f << 3;
    }

    public static final boolean isModeUnlocked(int index) {
        return index == 0 || scores[index - 1] != 0 || (doneMask & 1 << 3 + index) != 0;
    }

    public static final boolean isNewRecord(int level) {
        return scores[level] != 0 && getLevelStat(0, 15) == scores[level];
    }

    public static final String formatTime(int seconds) {
        int length = writeTime(digitBuffer, seconds);
        return new String(digitBuffer, 8 - length, length);
    }

    public static final void repairUnits(int team) {
        for (int unit = 0; unit < unitCount; unit++) {
            if (unitDeathTime[unit] == 0 && groupTeam[unitGroup[unit]] == team) {
                hitPoints[unit] = (short) costTable[unitKind[unit]];
            }
        }
    }

    public static final void refillResources(int team) {
        setViewRange(team, 3520);
    }

    public static final void loadAssets() {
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
	    if (drawEnabled != 0)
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
	            int py = age - i * 20;
	            if (py >= 0 && py < 600)
	            {
	                int t = 90 * py / 600;
	                int amp = sinScaled(t, 14);
	                int px = seed + i * 133;
	                int cx = x + cosScaled(px, amp);
	                if (i < 5)
	                {
	                    g.fillRect(cx, y + sinScaled(px, amp) - sinScaled(180 * py / 600, amp / 2), 2, 2);
	                }
	                else
	                {
	                    g.fillRect(cx, y + sinScaled(px, amp) - sinScaled(180 * py / 600, amp), 0, 0);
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
	    if (drawEnabled == 0 || age > 200)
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
	        int py = age - i * 20;
	        if (py < 0 || py >= 200)
	        {
	            continue;
	        }
	        int t = 90 * py / 200;
	        int amp = sinScaled(t, 7);
	        // spread the particles around the direction angle
	        int px = angle + (seed + i * 133) % 90 - 45;
	        int cx = cosScaled(px, amp);
	        int sy = sinScaled(px, amp);
	        if (i < 5)
	        {
	            int scale = sinScaled(180 * py / 200, amp / 2);
	            g.fillRect(x + cx, top + sy - scale, 2, 2);
	        }
	        else
	        {
	            int scale = sinScaled(180 * py / 200, amp);
	            g.fillRect(x + cx, top + sy - scale, 0, 0);
	        }
	    }
	}

    public final int getBonus(int index)
    {
		return 0;
    }

    public static final void showMessagePanel(String message)
    {
        int index = getSelection();
        applyClip(Layout.messageTitleBox);
        String rank = getSelectionLabel(index);
        drawWrappedText(screenGraphics, 0, 0, screenWidth, screenHeight, rank, 
            1, 1, 3);
        popClip();
        applyClip(Layout.messageBodyBox);
        if (getSelectionValue(index) < 0)
        {
            message = getName(130);
        }
        drawWrappedText(screenGraphics, 0, 0, screenWidth, screenHeight, message, 
            3, 3, 17);
        popClip();
        applyClip(Layout.arrowUpBox);
        drawMenuOverlay();
        popClip();
        applyClip(Layout.arrowDownBox);
        drawMenuOverlayLit();
        popClip();
    }

    public static final void updateScrollWindow()
    {
        int current = getSelection();
        int total = getSelectionCount();
        if (current < menuTimer)
        {
            menuTimer = current;
        }
        if (current >= menuTimer + visibleRows)
        {
            menuTimer = current - visibleRows + 1;
        }
        if (menuTimer + visibleRows > total)
        {
            menuTimer = max(0, total - visibleRows);
        }
        int visible = min(visibleRows, getSelectionCount());
        for (int i = 0; i < visible; i++)
        {
            drawListRow(i + menuTimer, i);
        }
        if (menuTimer > 0)
        {
            applyClip(Layout.arrowUpBox);
            drawMenuOverlay();
            popClip();
        }
        if (menuTimer < getSelectionCount() - visibleRows)
        {
            applyClip(Layout.arrowDownBox);
            drawMenuOverlayLit();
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
        if (getSelectionValue(index) < 0)
        {
            label = "???";
        }
        int value = -128;
        if (getValueCount() > 0)
        {
            value = getValueAt(getCurrentValue());
        }
        if (current == index && value == 18)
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
            blendColor(0, remaining, 4473924, elapsed), colorPalette);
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
        drawGradient(colorPalette, 20, screenHeight - screenHeight / 3, 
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

    public static final void drawTimerIcon(int intSpeed, int textSize)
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

    public static final void drawPauseMenu()
    {
        applyClip(Layout.popupBox);
        if (isRedrawPending())
        {
            drawFrame();
        }
        drawCurrentScreen();
        popClip();
    }

    public static final void drawHud()
    {
        applyClip(Layout.popupBox);
        drawCurrentScreen();
        popClip();
    }

    public static final void drawActiveScreen()
    {
        peekScreen().draw(screenGraphics);
    }

    public static final void drawFooterStats()
    {
        applyClip(Layout.footerBox);
        String key = getFirstLabel();
        String value = getSecondLabel();
        int y = 6;
        drawAligned(3, key, y);
        y += 4;
        drawAligned(3, value, y);
        popClip();
    }

    public static final void drawNotice(String text)
    {
        applyClip(Layout.noticeBox);
        drawAligned(1, text, 3);
        popClip();
        applyClip(Layout.progressBarBox);
        int h = loadCounts[0];
        if (h != 0)
        {
            int w = loadCounts[1];
            fillScreen(5588019);
            screenWidth = screenWidth * (w + 2) / (h + 2);
            fillScreen(16764074);
        }
        popClip();
    }

    public static final void drawCurrentScreen()
    {
        TextPager page = peekScreen();
        if (page != null)
        {
            page.draw(screenGraphics);
            if (page.hasTextBelow())
            {
                drawFirstHint();
            }
            if (page.hasTextAbove())
            {
                drawSecondHint();
            }
        }
    }

    public static final void drawFirstHint()
    {
        applyClip(Layout.popupArrowUpBox);
        drawMenuOverlay();
        popClip();
    }

    public static final void drawSecondHint()
    {
        applyClip(Layout.popupArrowDownBox);
        drawMenuOverlayLit();
        popClip();
    }

    public static final void drawScrollingCaption()
    {
        int now = getGameTime();
        if (charCount != 0 && charCount > now - 2300)
        {
            setClipRect(-mapViewWidth * 2, mapViewY, mapViewWidth * 5, mapViewHeight);
            Graphics g = screenGraphics;
            int spread = now - charCount;
            // letters fly apart at the start and the end, and close up in between
            spread = mapViewWidth * max(0, max(spread - 1800, 500 - spread)) / 500;
            int x = mapViewWidth * 2 + (mapViewWidth - measureText(1, nameCT) - spread) / 2;
            int mid = nameCT.length() / 2 - 1;
            for (int i = 0; i < mid; i++)
            {
                x -= spread / (mid - i + 1);
            }
            for (int i = 0; i < nameCT.length(); i++)
            {
                char ch = nameCT.charAt(i);
                if (ch != 32)
                {
                    x += drawSubstring(1, g, nameCT, i, 1, x, mapViewHeight / 2, 
                        6);
                }
                x += spread / (absValue(mid - i) + 1) + getCharKerning(1, ch);
            }
            popClip();
        }
    }

    public static final void fillBandRow(int bandState)
    {
        drawSpriteAt(screenGraphics, 16, 0, 0, bandState);
    }

    public static final void drawStatusLine(boolean first)
    {
        applyClip(Layout.statusIconBox);
        if (first)
        {
            fillScreen(0);
        }
		fillBandRow(getRequestedFormation(0));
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
        int width = formatInt(digitBuffer, getLevelStat(0, lastBonus));
        drawChars(1, g, digitBuffer, 8 - width, width, 0, 
            screenHeight / 2, 6);
        popClip();
        if (activeEnemies > 1)
        {
            applyClip(Layout.scoreRightBox);
            if (clear)
            {
                fillScreen(0);
            }
            width = formatInt(digitBuffer, getLevelStat(1, lastBonus));
            drawChars(1, g, digitBuffer, 8 - width, width, screenWidth, 
                screenHeight / 2, 10);
            popClip();
        }
    }

    public static final void drawTimeLeft(boolean first)
    {
        if (bonusBase != -1)
        {
            Graphics g = screenGraphics;
            applyClip(Layout.timeLeftBox);
            if (first)
            {
                fillScreen(0);
            }
            int n = absValue(getGameTime() - bonusBase);
            int timeout = 999;
            int len = writeTime(digitBuffer, (n + timeout) / 1000);
            drawChars(1, g, digitBuffer, 8 - len, len, screenWidth / 2, 
                screenHeight / 2, 3);
            popClip();
        }
    }

    public static final void drawCurvedText()
    {
        if (dialogStage < 3)
        {
            setClipRect(-Layout.baseW * 2, 0, Layout.baseW * 5, Layout.baseH);
            Graphics g = screenGraphics;
            String first = getName(140 + dialogStage * 2);
            String second = getName(141 + dialogStage * 2);
            int r = Layout.baseW * 5 / 2;
            int progress1 = frameTicks * r * 9 / 8 / 90;
            int progress2 = frameTicks * r * 9 / 8 / 90 - r / 8;
            // cubic easing of the slide-in offset
            int shift1 = (progress1 * progress1 * progress1 * 6 / (r * r) - progress1 * progress1 * 9 / r + progress1 * 5) / 2;
            int shift2 = (progress2 * progress2 * progress2 * 6 / (r * r) - progress2 * progress2 * 9 / r + progress2 * 5) / 2;
            int x1 = Layout.baseW * 4 - shift1 - Layout.baseW / 4;
            int x2 = shift2 + Layout.baseW;
            int d = getLineHeight(1);
            drawSubstring(3, g, first, 0, first.length(), x1, Layout.baseH / 2 - d / 2, 3);
            drawSubstring(3, g, second, 0, second.length(), x2, Layout.baseH / 2 + d / 2, 3);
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
            int depth = max(first, second);
            int wave = height - absValue(first - second);
            setClip(g, 0, depth, screenWidth, wave);
            drawAligned(g, 4, 0, 0, screenWidth, screenHeight, 0);
        }
    }

    private static void drawWaveBackground()
    {
        Graphics g = screenGraphics;
        saveClip(g);
        int m1 = absValue(screenHeight - tickCount * 2 / 3 % (screenHeight * 2));
        int m2 = absValue(screenHeight - tickCount * 1 / 1 % (screenHeight * 2));
        int m3 = absValue(screenHeight - tickCount * 3 / 2 % (screenHeight * 2));
        int m4 = absValue(screenHeight - tickCount * 5 / 4 % (screenHeight * 2));
        drawBlurLine(m1, effectCount);
        drawBlurLine(m2, effectCount);
        drawBlurLine(m3, effectCount);
        drawBlurLine(m4, effectCount);
        drawSpreadLine(m1, m2, effectCount);
        drawSpreadLine(m1, m3, effectCount);
        drawSpreadLine(m1, m4, effectCount);
        drawSpreadLine(m2, m3, effectCount);
        drawSpreadLine(m2, m4, effectCount);
        drawSpreadLine(m3, m4, effectCount);
        restoreClip(g);
    }

    public static final void drawWinEffect()
    {
        applyClip(Layout.sceneBox);
        if (getElapsed() > getDuration() / 2)
        {
            effectCount = 1;
            drawWaveBackground();
        }
        popClip();
    }

    public static final void drawLoseEffect()
    {
        applyClip(Layout.sceneBox);
        int thickness = frameTicks + dialogStage * 90;
        effectCount = thickness * 10 / 270 + 2;
        drawWaveBackground();
        popClip();
    }

    public static final void drawEndScreen()
    {
        int elapsed = getElapsed();
        int length = getDuration();
        Graphics g = screenGraphics;
        applyClip(Layout.sceneBox);
        drawWaveBackground();
        intersectClip(g, 0, 0, screenWidth, screenHeight * elapsed / length);
        drawAligned(g, 4, 0, 0, screenWidth, screenHeight, 0);
        popClip();
    }

    public static final void drawScoreHeader()
    {
        drawFooter();
        drawFooterStats();
    }

    public static final void drawTitledMessage(String message)
    {
        drawFooter();
        drawNotice(message);
    }

    public static final void drawInfoBox(String message)
    {
        drawFooter();
        drawDialog(message);
        updateScrollWindow();
        drawFooterStats();
    }

    public static final void drawGameFrame()
    {
        if (ScreenConfig.lowMemoryMode)
        {
            if (isRedrawPending())
            {
                drawHeaderBar();
                drawFooterStats();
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

            drawFooterStats();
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

            drawFooterStats();
            drawStatusLine(false);
            drawBottomBar(false);
            drawTimeLeft(false);
        }
    }

    public static final void drawEventLog(String message)
    {
        drawGameFrame();
        drawOverlayText(message);
        updateScrollWindow();
    }

    public static final void drawAlertBox(String message)
    {
        if (isRedrawPending())
        {
            drawGameFrame();
            drawOverlayText(message);
        }
        drawPauseMenu();
    }

    public static final void drawSidePanel()
    {
        if (isRedrawPending())
        {
            drawGameFrame();
        }
        drawActiveScreen();
    }

    public static final void drawDualTitle(String title, String message)
    {
        drawFooter();
        drawDialog(title);
        drawFooterStats();
        showMessagePanel(message);
    }

    public static final void drawSubtitle(String title)
    {
        drawFooter();
        drawDialog(title);
        drawFooterStats();
        drawCurrentScreen();
    }

    public static final void drawLabelAt(String title, int intSpeed, int textSize)
    {
        drawFooter();
        drawDialog(title);
        drawTimerIcon(intSpeed, textSize);
        drawFooterStats();
        drawCurrentScreen();
    }

    public static final void drawFooterNote(String title)
    {
        if (isRedrawPending())
        {
            drawFooter();
            drawDialog(title);
            drawFooterStats();
        }
        drawPauseMenu();
    }

    public static final void drawPreview(String message)
    {
        if (isRedrawPending())
        {
            drawFooter();
            drawFooterStats();
        }
        drawHud();
    }

    public static final void drawIntroPanel()
    {
        drawFooter();
        drawFooterStats();
        drawWinEffect();
    }

    public static final void drawResultPanel()
    {
        drawFooter();
        drawFooterStats();
        drawLoseEffect();
        drawCurvedText();
    }

    public static final void drawSummary()
    {
        drawFooter();
        drawEndScreen();
    }

    public final void drawBackdropScreen()
    {
        drawBackdrop();
    }

    public final void showTitleMessage()
    {
        drawTitledMessage(getName(123));
    }

    public final void showIntroMessage()
    {
        drawTitledMessage(getName(123));
    }

    public final void showRestartMessage()
    {
        drawTitledMessage(getName(123));
    }

    public final void openIntroPage()
    {
        drawIntroPanel();
    }

    public final void openResultPage()
    {
        drawResultPanel();
    }

    public final void openSummaryPage()
    {
        drawSummary();
    }

    public final void showEmptyMessage()
    {
        drawInfoBox(null);
    }

    public final void showErrorPrompt()
    {
        drawFooterNote(null);
    }

    public final void showWarningPrompt()
    {
        drawFooterNote(null);
    }

    public final void showConfirmPrompt()
    {
        drawFooterNote(null);
    }

    public final void showCancelPrompt()
    {
        drawFooterNote(null);
    }

    public final void showSaveMessage()
    {
        drawTitledMessage(getName(124));
    }

    public final void openHelpPage()
    {
        drawScoreHeader();
    }

    public final void showLevelTitle()
    {
        drawLabelAt(getName(70 + currentStage), currentStage, 5);
    }

    public final void showStageMessage()
    {
        drawTitledMessage(getName(124));
    }

    public final void showPauseMessage()
    {
        drawTitledMessage(getName(123));
    }

    public final void showExitPrompt()
    {
        drawGameFrame();
    }

    public final void openMenuPage()
    {
        drawAlertBox(null);
    }

    public final void showVersionInfo()
    {
        drawSidePanel();
    }

    public final void showAboutText()
    {
        drawDualTitle(getName(76), getSoundName());
    }

    public final void showScorePanel()
    {
        drawInfoBox(getName(93));
    }

    public final void showRankPanel()
    {
        drawSubtitle(getModeTitle());
    }

    public final void showBestPanel()
    {
        drawSubtitle(getModeTitle());
    }

    public final void showHistoryPanel()
    {
        drawSubtitle(getModeTitle());
    }

    public final void showHintPanel()
    {
        drawSubtitle(getModeTitle());
    }

    public final void showCreditsPrompt()
    {
        drawTitledMessage(getName(124));
    }

    public final void showStatsPrompt()
    {
        drawFooterNote(getName(76));
    }

    public final void showGoalPrompt()
    {
        drawSubtitle(getName(88));
    }

    public final void showLinkPrompt()
    {
        drawInfoBox(getName(89));
    }

    public final void showTipPrompt()
    {
        drawFooterNote(getName(91));
    }

    public final void showBestScore()
    {
        drawInfoBox(getName(91));
    }

    public final void showBestTime()
    {
        drawSubtitle(getHelpPageTitle(helpPage));
    }

    public final void showLastScore()
    {
        drawSubtitle(getOptionText(modeChoice));
    }

    public final void showLastTime()
    {
        drawAlertBox(getHelpPageTitle(helpPage));
    }

    public final void showTipAlert()
    {
        drawAlertBox(getOptionText(modeChoice));
    }

    public final void showRecordPrompt()
    {
        drawInfoBox(getName(78));
    }

    public final void showNoRecordPrompt()
    {
        drawInfoBox(getName(-1));
    }

    public final void showNextPrompt()
    {
        drawEventLog(getName(79));
    }

    public final void showPrevPrompt()
    {
        drawEventLog(getName(78));
    }

    public final void showNoNextPrompt()
    {
        drawEventLog(getName(-1));
    }

    public final void showSettingsPrompt()
    {
        drawSubtitle(getName(83));
    }

    public final void showCurrentName()
    {
        drawSubtitle(getDifficultyName());
    }

    public final void showNamePrompt()
    {
        drawInfoBox(getName(80));
    }

    public final void showLevelPrompt()
    {
        drawSubtitle(getName(81));
    }

    public final void showSaveConfirm()
    {
        drawAlertBox(getName(79));
    }

    public final void showCompareText()
    {
        drawDualTitle(getName(82), getName(96 + getSelection()));
    }

    public final void showRetryPrompt()
    {
        drawFooterNote(getName(80));
    }

    public final void showSkipPrompt()
    {
        drawPreview(getName(92));
    }

    public final void drawIntroBanner()
    {
        drawScoreHeader();
    }

    public final void showPausePrompt()
    {
        drawSubtitle(getName(84));
    }

    public final void showTimePrompt()
    {
        drawSubtitle(getModeTitle());
    }

    public final void showDatePrompt()
    {
        drawSubtitle(getModeTitle());
    }

    public final void showBackPrompt()
    {
        drawTitledMessage(getName(124));
    }

    public final void showQuitPrompt()
    {
        drawSubtitle(getName(85));
    }

    public final void showHelpText()
    {
        drawFooterNote(getName(82));
    }

    public static final boolean isDebugMode(String text)
    {
        return false;
    }

    public final void startApp()
    {
        if (flagCJ)
        {
            return;
        }
        flagCJ = true;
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
