import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {
    private boolean hasFocus;
    private boolean isRunning;
    private boolean soundEnabled;
    private boolean paused;
    public static int frameDelay;
    public static GameScreen gameCanvas;
    public static Display display;
    public static Main instance;
    public static final Object lock;
    public static Graphics screenGraphics;
    public static int screenWidth;
    public static int screenHeight;
    private static int[] clipStack;
    private static int clipStackTop;
    public static int cursor;
    public static int originY;
    public static final int[] entryOffsets;
    private static boolean allowSfx;
    private static boolean allowMusic;
    private static final byte[] saveBuffer;
    public static final Object[] playerCache;
    public static final int[] parentIndex;
    private static int currentSlot;
    private static Object activePlayer;
    public static int pendingSlot;
    private static boolean audioLoaded;
    private static boolean deferred;
    public static int difficulty;
    private static int savedVolume;
    private static final String[] labelTexts;
    private static final int[] labelValues;
    private static String currentText;
    public static final int[] sineTable;
    private static boolean flagDb;
    private static boolean assetsOk;
    private static boolean flagDd;
    private static boolean checkOk;
    public static DataInputStream dataStream;
    public static int cursorRow;
    public static int cursorCol;
    public static int dataIndexT;
    public static int bestScore2;
    public static int dataIndexV;
    private static long startTime;
    public static int[] pairBuffer;
    public static final byte[] gameBuffer;
    private static boolean isInitialized;
    private static byte[][] frameData;
    private static byte[][] levelData;
    private static byte[][] bodyData;
    private static int bodyCount;
    private static Image[] iconImages;
    private static byte[] imageFlags;
    private static int fileOffset;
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
    public static int[][] tileGrid;
    public static int[] rowCounts;
    private int instanceCounter;
    public String playerName;
    public int appFlags;
    private static int playerX;
    private static int playerY;
    private static int playerDir;
    private static int playerState;
    private static final TextPager[] screenStack;
    private static short[] shortBuffer;
    private static String pendingMessage;
    public static int selectedIndex;
    public static int cursorY;
    public static int flags;
    public static int bonusCount;
    public static int cursorX;
    private static Thread[] workerThreads;
    private static Image[] hudImages;
    private static int hudX;
    private static int hudY;
    public static int tickCount;
    public static volatile int gameState;
    private static boolean isGameOver;
    private static long[] levelMasks;
    private static int[] durations;
    private static final StopWatch timer;
    private static int currentLevel2;
    private static int lastInput;
    private static int[] hitCounts;
    private static int[] inputButtons;
    private static int leftBound;
    private static int nextInputY;
    private static int minDistance;
    private static int maxDistance;
    private static boolean isFading;
    private static boolean dragActive;
    private static boolean isLocked;
    private static TextPager activeScreen;
    private static int activeCol;
    private static int activeRow;
    private static boolean isPaused;
    private static boolean dirtyFlag2;
    private static boolean fireFlag;
    private static boolean hitFlag;
    private static int hitValue;
    private static int[] hitTimes;
    public static int gold;
    public static int keyRepeat;
    public static int boxX;
    public static int boxY;
    public static int boxWidth;
    public static int boxHeight;
    public static long baseTime;
    public static Image backBuffer;
    public static Graphics backGraphics;
    private static String pendingMessage2;
    private static String currentMessage;
    private static boolean busy;
    public static char[] digitBuffer;
    public static boolean isDirty;
    public static boolean dirty;
    public static boolean hasSave;
    public static boolean getMoreEnabled;
    public static boolean isLoaded;
    public static int activeId;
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
    public static final int bufSize;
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
    public static int[] unitX;
    public static int[] unitY;
    public static boolean[] alerted;
    public static byte[] unitType;
    public static int[] homeX;
    public static int[] homeY;
    public static byte[] rallyGroup;
    public static byte[] bufferQ;
    public static byte[] enemyFlags;
    public static int[] enemyX;
    public static int[] enemyY;
    public static byte[] enemyTypes;
    public static byte[] slotFlagE;
    public static byte[] itemStates;
    public static byte[] hitCount;
    public static int[] enemyHealth;
    public static byte[] entityTypes;
    public static int[] entityHealth;
    public static byte[] entityOwners;
    public static byte[] attackerIndex;
    public static short[] hitPoints;
    public static int[] lastActionTime;
    public static byte[] lastDirection;
    public static int[] lastMoveTime;
    public static byte[] immunityMask;
    public static byte[] byteBufI;
    public static byte[] byteBufJ;
    public static byte[] byteBufK;
    public static int[] bodyIndex;
    public static byte[] byteBufM;
    public static byte[] byteBufN;
    public static int[] intBufO;
    public static int[] intBufP;
    public static byte[] byteBufQ;
    public static byte[] byteBufSmall;
    public static int[] cornerX;
    public static int[] cornerY;
    public static int[] gridA;
    public static int[] gridB;
    public static int[] gridC;
    public static int[] gridD;
    public static int[] inputBuffer;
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
    public static int[] activeSprites;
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
        frameDelay = 120;
        lock = new Object();
        clipStack = new int[72];
        entryOffsets = new int[7];
        allowSfx = true;
        allowMusic = true;
        saveBuffer = new byte[7];
        playerCache = new Object[7];
        parentIndex = new int[7];
        currentSlot = -1;
        pendingSlot = -1;
        difficulty = 3;
        savedVolume = 3;
        labelTexts = new String[201];
        labelValues = new int[201];
        sineTable = new int[]{0, 1144, 2287, 3430, 4572, 5712, 6850, 7987, 9121, 10252, 11380, 12505, 13626, 14742, 15855, 16962, 18064, 19161, 20252, 21336, 22415, 23486, 24550, 25607, 26656, 27697, 28729, 29753, 30767, 31772, 32768, 33754, 34729, 35693, 36647, 37590, 38521, 39441, 40348, 41243, 42126, 42995, 43852, 44695, 45525, 46341, 47143, 47930, 48703, 49461, 50203, 50931, 51643, 52339, 53020, 53684, 54332, 54963, 55578, 56175, 56756, 57319, 57865, 58393, 58903, 59396, 59870, 60326, 60764, 61183, 61584, 61966, 62328, 62672, 62997, 63303, 63589, 63856, 64104, 64332, 64540, 64729, 64898, 65048, 65177, 65287, 65376, 65446, 65496, 65526, 65536};
        pairBuffer = new int[2];
        gameBuffer = new byte[2846];
        isInitialized = false;
        frameData = new byte[30][];
        fontBlobs = new byte[7][];
        fonts = new Font[7];
        currentFont = -1;
        screenStack = new TextPager[4];
        shortBuffer = new short[20];
        workerThreads = new Thread[3];
        gameState = 0;
        levelMasks = new long[60];
        durations = new int[60];
        timer = new StopWatch(null);
        currentLevel2 = 0;
        lastInput = -1;
        hitCounts = new int[6];
        inputButtons = new int[16];
        minDistance = Integer.MAX_VALUE;
        hitFlag = false;
        hitValue = -128;
        hitTimes = new int[60];
        digitBuffer = new char[8];
        levelStats = new int[16];
        scores = new int[6];
        scoreFlags = new int[6];
        scoreTable = new int[]{2500, 5000, 5000, 10000, 1000, 10000, 500, 1000, -2500, 2500, 5000, 100, 1500, 3000, 1000, 0};
        textBuffer = new StringBuffer();
        axisA = new int[]{0, 1, 2, 1, 2, 0};
        axisB = new int[]{2, 0, 1, 0, 2, 1};
        axisC = new int[]{1, 2, 0, 1, 2, 0};
        unitCount = ScreenConfig.barHeight;
        bufSize = unitCount + 4 + 8;
        costTable = new int[]{450, 400, 600, 600, 800, 200, 20000, 1200};
        damageTable = new int[]{10, 10, 12, 14, 20, 0, 0, 20};
        costTable2 = new int[]{128, 64, 70, 76, 83, 32, 64, 76};
        enemyCount2 = new int[]{1, 1, 1, 3, 2};
        buildCost = new int[]{10, 5, 30, 10, 10};
        powerupDuration = new int[]{20, 20, 30, 15, 20};
        attackCost = new int[]{30, 30, 0, 15, 30};
        bulletSizes = new int[]{64, 128, 256};
        unitX = new int[12];
        unitY = new int[12];
        alerted = new boolean[12];
        unitType = new byte[12];
        homeX = new int[12];
        homeY = new int[12];
        rallyGroup = new byte[12];
        bufferQ = new byte[12];
        enemyFlags = new byte[12];
        enemyX = new int[12];
        enemyY = new int[12];
        enemyTypes = new byte[12];
        slotFlagE = new byte[12];
        itemStates = new byte[12];
        hitCount = new byte[12];
        enemyHealth = new int[12];
        entityTypes = new byte[unitCount];
        entityHealth = new int[unitCount];
        entityOwners = new byte[unitCount];
        attackerIndex = new byte[unitCount];
        hitPoints = new short[unitCount];
        lastActionTime = new int[unitCount];
        lastDirection = new byte[unitCount];
        lastMoveTime = new int[unitCount];
        immunityMask = new byte[unitCount];
        byteBufI = new byte[unitCount];
        byteBufJ = new byte[unitCount];
        byteBufK = new byte[unitCount];
        bodyIndex = new int[unitCount];
        byteBufM = new byte[unitCount];
        byteBufN = new byte[unitCount];
        intBufO = new int[unitCount];
        intBufP = new int[unitCount];
        byteBufQ = new byte[unitCount];
        byteBufSmall = new byte[4];
        cornerX = new int[4];
        cornerY = new int[4];
        gridA = new int[bufSize];
        gridB = new int[bufSize];
        gridC = new int[bufSize];
        gridD = new int[bufSize];
        inputBuffer = new int[8];
        levelRows = new byte[4][24];
        clock = new StopWatch(getTimer());
        menuTick = 0;
        frameCount = 0;
        debugMode = false;
        currentStage = 0;
        menuOptions = new int[]{50, 95, 40, 60, 25, 85, 5, 45, 35, 70};
        activeSprites = new int[bufSize];
        for (int i = 0; i < bufSize; i++) {
            activeSprites[i] = i;
        }
        frameTicks = 0;
        dialogStage = 0;
        effectCount = 1;
        colorPalette = new int[20];
        fillColors(0, 4473924, colorPalette);
    }

    // Runs one pending load step per call; true once none is left.
    public final boolean processLoadSteps() {
        if (isRunning) {
            loadPermanentData();
            isRunning = false;
            soundEnabled = true;
        } else if (hasFocus) {
            loadTransientData();
            hasFocus = false;
        } else if (paused) {
            loadExtraData();
            paused = false;
        }
        return !isRunning && !hasFocus && !paused;
    }

    public final int requestLoad(int mask) {
        int count = 0;
        if ((mask & 2) != 0 && !soundEnabled) {
            isRunning = true;
            count++;
        }
        if ((mask & 0x20) != 0) {
            hasFocus = true;
            count++;
        }
        if ((mask & 4) != 0 && currentLevel < 2) {
            paused = true;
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
        dirty = readBoolProperty("Default-Sound", "1", true);
        hasSave = readBoolProperty("Default-Volume", "1", true);
        getMoreEnabled = readBoolProperty("Get-More", "1", false);
        isDirty = readBoolProperty("Demo-Mode", "1", false);
        isLoaded = readBoolProperty("PSP-Options", "1", true);
        activeId = clampValue(readIntProperty("Gore-Level", 2), 2);
    }

    public final boolean isGoreHigh() {
        return activeId == 2;
    }

    public final boolean isSoundOn() {
        return dirty;
    }

    public final boolean isVolumeOn() {
        return hasSave;
    }

    public final boolean isSoundOnly() {
        return dirty && !hasSave && isMusicEnabled();
    }

    public final boolean isMusicOnly() {
        return dirty && !hasSave && !isMusicEnabled();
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
        
        if (value != 0 && currentTrack() != -1) {
            playTrack(currentTrack());
        }
        
        clearPressedMask();
        refreshMenu(false);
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
        return isDebugMode(getPropertyOrDefault("Demo-Url", ""));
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
            TextPager pager = currentPager();
            if (pager != null) {
                pager.setText(getInfoText());
            }
            refreshMenu(true);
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
        return isLoaded && isMaskSet(0);
    }

    public final String optionLabel() {
        return isLoaded ? getName(128) : getName(127);
    }

    public static final void startGame(Main midlet) {
        instance = midlet;
        display = Display.getDisplay(midlet);
        gameCanvas = new GameScreen();
    }

    public final void paintScreen(Graphics g) {
        screenGraphics = g;
        resetClip();
        if (shouldClearScreen()) {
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
        x -= cursor;
        y -= originY;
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
        restoreViewport(screenGraphics, 0, 0, screenWidth, screenHeight);
        cursor -= cursorDiff;
        originY -= originDiff;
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
        setViewport(screenGraphics, 0, 0, width, height);
        cursor += cursorDiff;
        originY += originDiff;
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
        cursor = 0;
        originY = 0;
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
        if (getTrackAsset(id) == null) {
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
        return difficulty;
    }

    public static final void setVolume(int volume) {
        difficulty = volume;
        if (activePlayer != null && instance.isPlayerReady(activePlayer)) {
            instance.applyVolume(activePlayer);
        }
    }

    public static final boolean isTrackLooped(int id) {
        return (saveBuffer[id] & 1) == 1;
    }

    public static final boolean isTrackQueued(int id) {
        return (saveBuffer[id] & 2) != 0;
    }

    public static final void setMusicEnabled(boolean enabled) {
        if (enabled == isMusicEnabled()) {
            return;
        }

        if (enabled) {
            difficulty = savedVolume;
        } else {
            savedVolume = difficulty;
            difficulty = 0;
        }
        refreshSlot();
    }

    public static final boolean isMusicEnabled() {
        return difficulty > 0;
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
                    saveBuffer[i] = (byte) ((looped ? 2 : 0) | volume);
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
                releaseTrack(i);
                for (int j = i + 1; j < 7; j++) {
                    if (parentIndex[j] == i) {
                        releaseTrack(j);
                    }
                }
            }
        }
        return available;
    }

}
