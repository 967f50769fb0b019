import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {
	private boolean primaryFlag;
	private boolean secondaryFlag;
	public static int refreshInterval = 120;
	public static GameCanvas gameCanvas;
	public static Display display;
	public static Main instance;
	public static final Object lock = new Object();
	public static Graphics screenGraphics;
	public static int tempValue;
	public static int tempIndex;
	public static int versionCursor;
	public static int spareCursor;
	public static int recordCursor;
	public static int noRecordCursor;
	public static int aboutCursor;

	private static Thread[] workerThreads = new Thread[3];
	private static Image[] splashImages;
	private static int splashIndex;
	private static int splashShownAt;

	public static int frameCounter;

	public static volatile int gameState = 0;

	private static boolean isGameOver;

	private static int[] durations = new int[60];
	private static final StopWatch timer = new StopWatch(null);

	private static int currentScreen = 0;
	private static int lastInput = -1;
	private static int[] hitCounts = new int[6];
	private static int[] inputButtons = new int[16];
	private static int leftBound;
	private static int startTime;

	private static int deadline = Integer.MAX_VALUE;
	private static int screenTime;

	private static boolean isFading;
	private static boolean dragActive;
	private static boolean isLocked;
	private static TextPager activeScreen;
	private static int activeCol;
	private static int activeRow;

	private static boolean enterActionDone;
	private static boolean enterTaskStarted;
	private static boolean fireFlag;

	private static boolean changingScreen = false;

	private static int hitValue = -128;
	private static int[] hitTimes = new int[60];

	public static int boxHeight;

	public static long baseTime;

	public static Image backBuffer;
	public static Graphics backGraphics;
	public static char[] digitBuffer = new char[8];
	public static boolean isDirty;
	public static boolean dirty;
	public static boolean hasSave;
	public static boolean getMoreEnabled;
	public static boolean isLoaded;

	public static int activeId;

	private static byte stateByte;

	private static int stageX;
	private static int stageY;
	private static int stageW;
	private static int stageH;
	private static int gameTick;
	private static int animationTick;
	private static int effectTick;

	private static int scrollX;
	private static boolean scrollActive;
	private static int scrollY;
	private static int scrollSpeed;

	public static int gameMode;

	public static int animStep;
	public static int[] scores = new int[6];

	public static int[] scoreFlags = new int[6];

	public static int drawEnabled;

	public static int bonus;

	public static int comboTotal;

	public static int levelTimer;

	public static final int[] powerupDuration = {
		20,
		20,
		30,
		15,
		20
	};

	public static final int[] attackCost = {
		30,
		30,
		0,
		15,
		30
	};

	public static final int[] bulletSizes = {
		64,
		128,
		256
	};

	public static int itemCount;

	public static int activeEnemies;

	public static boolean itemFlag;

	public static int bossHealth;

	public static int bossPhase;

	public static int[] unitX = new int[12];
	public static int[] unitY = new int[12];
	public static boolean[] alerted = new boolean[12];
	public static byte[] unitType = new byte[12];

	public static int[] homeX = new int[12];
	public static int[] homeY = new int[12];
	public static byte[] rallyGroup = new byte[12];
	public static byte[] unitFacing = new byte[12];

	public static byte[] enemyFlags = new byte[12];
	public static int[] enemyX = new int[12];
	public static int[] enemyY = new int[12];
	public static byte[] enemyTypes = new byte[12];
	public static byte[] enemyStates = new byte[12];
	public static byte[] itemStates = new byte[12];
	public static byte[] hitCount = new byte[12];
	public static int[] enemyHealth = new int[12];
	public static byte[] entityTypes = new byte[Main.maxEntities];
	public static int[] entityHealth = new int[Main.maxEntities];
	public static byte[] entityOwners = new byte[Main.maxEntities];
	public static byte[] attackerIndex = new byte[Main.maxEntities];
	public static short[] hitPoints = new short[Main.maxEntities];
	public static int[] lastActionTime = new int[Main.maxEntities];
	public static byte[] lastDirection = new byte[Main.maxEntities];
	public static int[] lastMoveTime = new int[Main.maxEntities];
	public static byte[] immunityMask = new byte[Main.maxEntities];
	public static int[] bodyIndex = new int[Main.maxEntities];
	public static byte[] entityMarks = new byte[Main.maxEntities];
	public static int[] markerX = new int[Main.maxMarkers];
	public static int[] markerY = new int[Main.maxMarkers];
	public static int[] markerState = new int[Main.maxMarkers];
	public static int[] directionBuffer = new int[8];
	public static int cursorX;
	public static int cursorY;
	public static boolean finishedFlag;
	public static boolean fogEnabled;
	public static int bonusTimer;
	public static int bonusX;
	public static int bonusY;
	public static int attackTimer;
	public static byte[][] levelRows = new byte[4][24];
	public static StopWatch clock = new StopWatch(getTimer());
	public static int menuTick = 0;
	public static int frameCount = 0;
	public static int currentStage = 0;
	public static final int[] menuOptions = {
		50,
		95,
		40,
		60,
		25,
		85,
		5,
		45,
		35,
		70
	};

	public static int[] activeSprites = new int[Main.maxMarkers];
	public static int frameTicks;

	public final String getScreenText() {
		switch (getCurrentScreen()) {
			case 6:
				return infoScreenText();
			case 12:
				return currentNameText();
			case 16:
				return scorePanelText();
			case 17:
				return rankPanelText();
			case 24:
				return timePromptText();
			case 25:
				return datePromptText();
			case 28:
				return quitPromptText();
			case 34:
				return bestPanelText();
			case 35:
				return historyPanelText();
			case 36:
				return statsPromptText();
			case 37:
				return exitPromptText();
			case 38:
				return menuPageText();
			case 43:
				return confirmPromptText();
			case 47:
				return bestScoreText();
			case 48:
				return bestTimeText();
			case 49:
				return levelTitleText();
			case 52:
				return lastScoreText();
			case 53:
				return lastTimeText();
			case 57:
				return errorPromptText();
			default:
				return null;
		}
	}

	public static final int getSelection() {
		switch (getCurrentScreen()) {
			case 9:
				return aboutCursor;
			case 30:
				return versionCursor;
			case 45:
				return recordCursor;
			case 46:
				return noRecordCursor;
			case 50:
				return recordCursor;
			case 51:
				return noRecordCursor;
			default:
				return getCurrentValue();
		}
	}

	public static final void setSelection(int value) {
		int previous = getSelection();
		switch (getCurrentScreen()) {
			case 9:
				aboutCursor = value;
				break;
			case 30:
				versionCursor = value;
				break;
			case 45:
				recordCursor = value;
				break;
			case 46:
				noRecordCursor = value;
				break;
			case 50:
				recordCursor = value;
				break;
			case 51:
				noRecordCursor = value;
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
				return instance.aboutOptionCount();
			case 30:
				return instance.versionOptionCount();
			case 45:
				return instance.recordOptionCount();
			case 46:
				return instance.noRecordOptionCount();
			case 50:
				return instance.recordOptionCount();
			case 51:
				return instance.noRecordOptionCount();
			default:
				return getValueCount();
		}
	}

	public static final int getSelectionValue(int index) {
		switch (getCurrentScreen()) {
			case 30:
				return instance.versionOptionValue(index);
			default:
				return instance.optionValue(index);
		}
	}

	public static final String getSelectionLabel(int index) {
		switch (getCurrentScreen()) {
			case 9:
				return instance.aboutOptionLabel(index);
			case 30:
				return instance.versionOptionLabel(index);
			case 45:
				return instance.recordOptionLabel(index);
			case 46:
				return instance.noRecordOptionLabel(index);
			case 50:
				return instance.recordOptionLabel(index);
			case 51:
				return instance.noRecordOptionLabel(index);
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
			if ((index = findThreadIndex()) == -1) {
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
			persistData();
		}
	}

	public final void initialize() {
		synchronized (lock) {
			if (gameState == 0) {
				gameState = 2;
				registerMidlet(this);
				loadConfiguration();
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
		loadImages();
		loadSettings();
		loadTexts();
		loadLevelData();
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
				screenGraphics.drawImage(splashImages[splashIndex], ScreenSize.width / 2, ScreenSize.height / 2, 3);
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
		setClip(screenGraphics, 0, 0, ScreenSize.width, ScreenSize.height);
		screenGraphics.setColor(0);
		screenGraphics.fillRect(0, 0, ScreenSize.width, ScreenSize.height);
	}

	public final void pauseApp() {}

	public static final void countFrame() {
		frameCounter++;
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
			instance.paintContent(graphics, x, y);
			if (isPaused()) {
				drawPauseOverlay(graphics);
			}
			paintForeground(graphics, x, y);
		}
	}

	private static final void drawPauseOverlay(Graphics graphics) {
		int barHeight = max(44, ScreenSize.height / 3);
		graphics.setColor(0);
		graphics.fillRect(0, ScreenSize.height - barHeight, ScreenSize.width, barHeight);
		graphics.setColor(13421772);
		drawLine(graphics, 1, ScreenSize.height - barHeight + 2, ScreenSize.width - 2, ScreenSize.height - barHeight + 2);
		graphics.setFont(getMenuFont());
		graphics.drawString(pickLocalized("Paused,Pausiert,En pausa,Pause,In pausa", instance.language, ','), ScreenSize.width / 2, ScreenSize.height - barHeight + 6, 17);
		graphics.drawString(pickLocalized("Resume,Weiter,Seguir,Retour,Riprendi", instance.language, ','), 2, ScreenSize.height - 2, 36);
	}

	public static final boolean isPaused() {
		return (gameState == 2);
	}

	public static final void resumeGame() {
		resetInputState();
		clearHeldMasks();
		if (gameState == 2) {
			gameState = 1;
			resumeTimer();
			resumeSound();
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
			pauseSound();
			requestScreenUpdate(true);
			pauseTimer();
			gameCanvas.refresh();
		}
	}

	public static final int getTime() {
		return timer.elapsed;
	}

	public static final int getElapsed() {
		return min(getTime() - startTime, deadline - startTime);
	}

	public static final int getRemaining() {
		return max(deadline - getTime(), 0);
	}

	public static final int getDuration() {
		return deadline - startTime;
	}

	public static final int getCurrentScreen() {
		return currentScreen;
	}

	public static final StopWatch getTimer() {
		return timer;
	}

	public static final String getFirstLabel() {
		int slot = hitCounts[0];
		if (slot == -128) {
			slot = hitCounts[5];
		}
		if (slot == -128) {
			return null;
		} else {
			return getNameAt(slot);
		}
	}

	public static final String getSecondLabel() {
		int slot = hitCounts[1];
		if (slot == -128) {
			slot = hitCounts[3];
		}
		if (slot == -128) {
			return null;
		} else {
			return getNameAt(slot);
		}
	}

	public static final boolean tryKey(int index) {
		int slot = hitCounts[index];
		if (slot == -128) return false;
		performKey(slot);
		return true;
	}

	public static final int getValueCount() {
		return leftBound;
	}

	public static final int getCurrentValue() {
		return durations[currentScreen];
	}

	public static final void setCurrentValue(int value) {
		durations[currentScreen] = value;
		requestScreenUpdate(false);
	}

	public static final String getCommandLabel(int index) {
		return getNameAt(inputButtons[index]);
	}

	public static final int getValueAt(int index) {
		if (leftBound < index) return -128;
		return inputButtons[index];
	}

	public static final void requestScreenUpdate(boolean changed) {
		isFading = true;
		dragActive = (dragActive || changed);
	}

	private static final boolean shouldRender() {
		int flags = readSlotBits(0, currentScreen, 1);
		boolean cond2 = ((flags & 255) != 0);
		return ((isFading) || (cond2) || (isPaused()));
	}

	public static final boolean isRedrawPending() {
		return ((isLocked) || (isPaused()));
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
			hitTimes[toScreen] = fromScreen;
		}
		changingScreen = true;
		saveState();
		currentScreen = toScreen;
		restoreState();
		changingScreen = false;
		requestScreenUpdate(fromScreen != toScreen);
	}

	private static final boolean pressKey(int index) {
		if (hitCounts[index] != -128) {
			tryKey(index);
			clearHeldMasks();
			return true;
		}
		return false;
	}

	public static final boolean handleKey(int key) {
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
		lastInput = keyCode;
	}

	public static final boolean firePendingKey() {
		if (lastInput != -1) {
			return performKey(lastInput);
		}
		return false;
	}

	public static final boolean performKey(int key) {
		lastInput = -1;
		if (activeCol > 0) {
			int prevRow = activeRow;
			activeRow = stepIndex(activeRow, activeCol, true);
			if (activeRow != prevRow) {
				requestScreenUpdate(false);
				setSelection(activeRow);
			}
		}
		if ((activeScreen != null) && (activeScreen.getPageWidth() == key)) {
			activeScreen.advance();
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
				instance.loadBestScore();
				break;
			case 44:
				instance.restartLevel();
				break;
			case 41:
				instance.decreaseValue();
				break;
			case 22:
				instance.nextItem();
				break;
			case 24:
				instance.finishLevel();
				break;
			case 18:
				instance.leavePlayState();
				break;
			case 40:
				instance.increaseValue();
				break;
			case 19:
				instance.leaveRunState();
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
				instance.showMainMenu();
				break;
			case 37:
				instance.moveMenuCursor();
				break;
			case 2:
				instance.startNewGame();
				break;
			case 11:
				instance.enterIdleState();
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
				instance.advanceLevelTimer();
				break;
			case 17:
				instance.enterPauseState();
				break;
			case 20:
				instance.leaveAllStates();
				break;
			case 27:
				instance.toggleSound();
				break;
			case 16:
				instance.playMusicIfIdle();
				break;
			case 14:
				instance.enterPlayState();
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
				instance.previousItem();
				break;
			case 23:
				instance.resetLevelTimer();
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
		int cursor = durations[currentScreen];
		int key = inputButtons[cursor];
		performKey(key);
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
			goToScreen(hitTimes[currentScreen], true);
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
		int startSlot = readSlotBits(2, jumpIndex - 60, 0);
		int i = startSlot;
		for (;;) {
			int cmd = readSlotBits(3, i, 0);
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
				result = instance.isAvailable();
				break;
			case 8:
				result = instance.isVolumeOn();
				break;
			case 4:
				result = instance.hasResult();
				break;
			case 14:
				result = instance.hasUnlocks();
				break;
			case 18:
				result = instance.canPlayDemo();
				break;
			case 10:
				result = instance.isMusicOnly();
				break;
			case 11:
				result = instance.isModeOneReady();
				break;
			case 1:
				result = instance.isGetMore();
				break;
			case 12:
				result = instance.isEarlyPhase();
				break;
			case 7:
				result = instance.isSoundOn();
				break;
			case 5:
				result = instance.canResume();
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
				result = instance.isGameFinished();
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
		screenTime = getTime();
		if (!shouldRender()) return;
		isFading = false;
		isLocked = dragActive;
		dragActive = false;
		instance.paintScreen(g);
		int screen = getCurrentScreen();
		if (screen != 3) {
			switch (screen) {
				case 1:
					instance.showMenuScreen();
					break;
				case 2:
					instance.showLoadingScreen();
					break;
				case 4:
					instance.showOptionsScreen();
					break;
				case 5:
					instance.showGameScreen();
					break;
				case 6:
					instance.showInfoScreen();
					break;
				case 8:
					instance.showPlayView();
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
					instance.handleTick();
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
					instance.drawBackground();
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
		isLocked = false;
		fireFlag = true;
	}

	public static final void updateTimer() {
		timer.updateElapsed();
	}

	public static final void processFrame() {
		int time = screenTime;
		if (time >= deadline) {
			performKey(41);
		}
		int cmd = readSlotBits(0, currentScreen, 0);
		dispatchCmd(cmd & 255);
		if (fireFlag) {
			if (!enterActionDone) {
				enterActionDone = true;
				dispatchCmd(cmd >>> 24);
			}
			if (!enterTaskStarted) {
				enterTaskStarted = true;
				queueAction(readSlotBits(0, currentScreen, 1) >> 8 & 255);
			}
		}
		if (activeScreen != null) {
			activeScreen.handleInput();
			refreshPending();
		}
	}

	private static void refreshPending() {
		if (activeScreen != null) {
			int key = activeScreen.getPageWidth();
			if (hitValue != key) {
				clearSlot(hitCounts[0]);
				clearSlot(hitCounts[5]);
				if (key != -128) {
					hitValue = key;
					setSlot(key);
				} else {
					hitValue = -128;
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
}
