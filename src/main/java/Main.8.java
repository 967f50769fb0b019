import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {
    private boolean paused;
    private boolean hasFocus;
    private boolean running;
    private boolean soundEnabled;
    public static int frameDelay = 120;
    public static Display display;
    public static Main instance;
    public static Graphics screenGraphics;
    public static int screenWidth;
    public static int screenHeight;
    private static int[] clipStack = new int[72];
    private static int clipStackTop;
    public static int tickCount;
    private static boolean allowSfx = true;
    public static int difficulty = 3;
    public static DataInputStream dataStream;
    public static int enemyCount;
    public static int resourceIndex;
    public static int[] pairBuffer = new int[2];
    public static int levelIndex;
    public static int challengeIndex;
    public static int difficultyIndex;
    public static int soundIndex;
    public static int viewOffsetX;
    public static int viewOffsetY;
    public static int viewWidth;
    public static int viewHeight;
    public static long baseTime;
    public static Image backBuffer;
    public static Graphics backGraphics;
    public static char[] digitBuffer = new char[8];
    public static int startLevel;
    public static int reachedLevel;
    public static int[] bestScores = new int[6];
    public static int[] bestRecords = new int[6];
    public static int bonusPoints;
    public static int titleIndex;
    public static int gameMode;
    public static boolean versusMode;
    public static int menuSelection;
    public static StringBuffer textBuffer = new StringBuffer();
    public static int bonusCount;
    public static int musicTrack;
    public static final int[] axisA = {0, 1, 2, 1, 2, 0};
    public static final int[] axisC = {1, 2, 0, 1, 2, 0};
    public static final int unitCount = GameData.unitCount;
    // Units, then four pickups, then eight shots.
    public static final int slotCount = Main.unitCount + 4 + 8;
    public static final int[] costTable = {450, 400, 600, 600, 800, 200, 20000, 1200};
    public static final int[] costTable2 = {128, 64, 70, 76, 83, 32, 64, 76};
    public static final int[] unitsPerType = {1, 1, 1, 3, 2};
    public static final int[] buildCost = {10, 5, 30, 10, 10};
    public static final int[] attackCost = {30, 30, 0, 15, 30};
    public static final int[] bulletSizes = {64, 128, 256};
    public static int missionIndex;
    public static int playerCount;
    public static boolean pauseSuppressed;
    public static int waveIndex;
    public static byte[] playerStates = new byte[12];
    public static byte[] playerTeams = new byte[12];
    public static byte[] playerFlags = new byte[12];
    public static int[] markerX = new int[12];
    public static int[] markerY = new int[12];
    public static byte[] playerTypes = new byte[12];
    public static int[] playerScores = new int[12];
    public static byte[] unitOwners = new byte[Main.unitCount];
    public static int[] unitDeathTimes = new int[Main.unitCount];
    public static byte[] unitHeadings = new byte[Main.unitCount];
    public static byte[] unitTargets = new byte[Main.unitCount];
    public static short[] unitHealth = new short[Main.unitCount];
    public static int[] unitHitTimes = new int[Main.unitCount];
    public static byte[] unitDamage = new byte[Main.unitCount];
    public static int[] unitTimers = new int[Main.unitCount];
    public static byte[] unitSelection = new byte[Main.unitCount];
    public static byte[] unitKinds = new byte[Main.unitCount];
    public static byte[] unitIcons = new byte[Main.unitCount];
    public static byte[] pickupStates = new byte[4];
    public static int[] pickupSprites = new int[4];
    public static int[] slotX = new int[Main.slotCount];
    public static int[] slotY = new int[Main.slotCount];
    public static int[] slotHeight = new int[Main.slotCount];
    public static int shotCount;
    public static boolean useShotSprite;
    public static int rainIntensity;
    public static boolean attackFlag;
    public static int bonusTime;
    public static int clockOffset;
    public static boolean canContinue;
    public static boolean introRunning;
    public static boolean levelOver;
    public static boolean debugOverlay;
    public static int selectedUnit;
    public static int selectionTime;
    public static int waypointX;
    public static int waypointY;
    public static int lastScore;
    public static int scoreTime;
    public static int explosionTime;
    public static int explosionX;
    public static int explosionY;
    public static int debrisDx;
    public static int debrisDy;
    public static int pulseRadius;
    public static int pulseX;
    public static int pulseY;
    public static int cursorIndex;
    public static String playerName;
    public static int bestScore;
    public static byte[][] levelRows = new byte[4][24];
    public static StopWatch clock = new StopWatch(getTimer());
    public static int menuTick = 0;
    public static int blinkCounter = 0;
    public static boolean debugMode = false;
    public boolean cheatsEnabled;
    public static int lifecycleState;
    public static int aboutPage = 0;
    public static final int[] smokeSpread = {50, 95, 40, 60, 25, 85, 5, 45, 35, 70};
    public static int[] drawOrder = new int[Main.slotCount];
    public static int dialogStage;
    public static int dialogLine;
    public static int dialogTime;
    public static final int[] colorPalette;
    public boolean messageActive = false;

    // Key sequences that trigger cheats.
    public final void handleCheat(int code) {
        if (cheatsEnabled) {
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
                startLevel = clamp((code & 0xf) - 1, 0, 6);
                reachedLevel = startLevel;
            }
            if (getScreenState() == 13) {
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
                    debugOverlay = !debugOverlay;
                }
                if (gameMode == 1) {
                    if (code == 30802) {
                        finishMission(getGameTime());
                        return;
                    }
                    if (code == 30758) {
                        while (getRank(versusMode) < 5) {
                            promote(versusMode);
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
        initSystems();
        lifecycleState = 1;
    }

    public final void loadProgress() {
        bestScore = readBestScore();
        loadSettings();
    }

    public final void loadResources() {
        if (lifecycleState < 1) {
            initApp();
        }
        loadAssets();
        lifecycleState = 2;
    }

    public final void playMenuMusic() {
        playMusic(1);
    }

    public final void startGame() {
        if (lifecycleState < 2) {
            loadResources();
        }
        buildLevel();
        resetPlayers();
        beginLevel();
        lifecycleState = 3;
    }

    public final void resumeMusic() {
        playMusic(musicTrack);
        SoundPlayer.resume();
    }

    public final void pauseGame() {
        suspendLevel();
        lifecycleState = 4;
    }

    public final void onHide() {
        if (!pauseSuppressed) {
            showMenu(0);
        }
    }

    public final void stopGame() {
        closeLevel();
        lifecycleState = 2;
    }

    public final void leaveGame() {
        if (lifecycleState >= 3) {
            stopGame();
        }
        lifecycleState = 1;
    }

    public final void shutdown() {
        if (lifecycleState >= 2) {
            leaveGame();
        }
        lifecycleState = 0;
    }

    public final boolean isGameWon() {
        if (versusMode && !levelOver) {
            return true;
        }
        return false;
    }

    public final boolean isGameLost() {
        if (!versusMode && !levelOver && canContinue && getPlayerState(0) != 3) {
            return true;
        }
        return false;
    }

    public final String getProperty(String key, String fallback) {
        String appProperty;
        if ((appProperty = getAppProperty(key)) != null) {
            return appProperty;
        }
        return fallback;
    }

    public final String getGameName() {
        return getText(59 + titleIndex);
    }

    public final String getGameTitle() {
        return getText(59 + titleIndex);
    }

    public final String getModeName() {
        return getModeTitle();
    }

    // Inserts '|' break marks after the first dot and after every slash of a long URL.
    public static final String wrapUrl(String url) {
        if (stringWidth(3, url) < Layout.maxLineWidth) {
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
        if (aboutPage == 0) {
            String url = wrapUrl(getProperty("MIDlet-Info-URL", ""));
            textBuffer.setLength(0);
            textBuffer.append(getText(42));
            replaceArgument(textBuffer, 0, "Northwind Interactive");
            replaceArgument(textBuffer, 1, getProperty("MIDlet-Version", "1.0.2"));
            replaceArgument(textBuffer, 2, url);
            return textBuffer.toString();
        }
        return getText(42 + aboutPage);
    }

    public static final String getModeTitle() {
        int textId = 0;
        switch (gameMode) {
            case 0:
                textId = 129;
                break;
            case 1:
                textId = 117 + missionIndex;
                break;
            case 2:
                textId = 111 + levelIndex;
                break;
            case 3:
                textId = 117 + challengeIndex;
                break;
            default:
                break;
        }
        return getText(textId);
    }

    public static final String getModeDescription() {
        int textId = 0;
        switch (gameMode) {
            case 0:
                textId = 86;
                break;
            case 1:
                textId = 105 + missionIndex;
                break;
            case 2:
                textId = 99 + levelIndex;
                break;
            case 3:
                textId = 105 + challengeIndex;
                break;
            default:
                break;
        }
        return getText(textId);
    }

    public static final String getResultText() {
        textBuffer.setLength(0);
        textBuffer.append(getText(125));
        replaceArgument(textBuffer, 0, Integer.toString(bestScores[levelIndex]));
        replaceArgument(textBuffer, 1, formatTime(bestRecords[levelIndex]));
        replaceArgument(textBuffer, 2, isNewRecord(levelIndex) ? getText(126) : "");
        return textBuffer.toString();
    }

    public final String getDifficultyName() {
        return getText(66 + difficultyIndex);
    }

    public final String getDifficultyLabel() {
        return getDifficultyName();
    }

    public final String getSoundName() {
        return getText(70 + soundIndex);
    }

    public final String getSoundLabel() {
        return getSoundName();
    }

    public static final String getOptionText(int index) {
        return getText(62 + index);
    }

    public static final String getSoundOptionText(int index) {
        return getText(70 + index);
    }

    public final int getModeCount() {
        return 6;
    }

    public final String getModeOptionName(int index) {
        return getText(99 + index);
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
        return getText(39 + index);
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
        int span;
        int bandHeight = (span = bottom - top) / count + 1;
        for (int band = 0; band < count; band++) {
            int bandY = top + span * band / count;
            graphics.setColor(colors[band]);
            graphics.fillRect(0, bandY, screenWidth, bandHeight);
            drawHorizontalLine(graphics, 0, bandY - 2, screenWidth - 1);
        }
        graphics.setColor(colors[0]);
        graphics.fillRect(0, 0, screenWidth, top);
        graphics.setColor(colors[count - 1]);
        graphics.fillRect(0, bottom, screenWidth, screenHeight - bottom);
    }

    public static final void drawFrame() {
        clearScreen(0);
        screenGraphics.setColor(4456448);
        screenGraphics.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
        screenGraphics.setColor(10027008);
        screenGraphics.drawRect(1, 1, screenWidth - 3, screenHeight - 3);
        screenGraphics.setColor(4456448);
        screenGraphics.drawRect(2, 2, screenWidth - 5, screenHeight - 5);
    }

    public static final void drawMenuOverlayLit() {
        drawSprite(screenGraphics, 6, 0, 0, 1);
    }

    public static final void drawMenuOverlay() {
        drawSprite(screenGraphics, 6, 0, 0, 0);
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
        if (getScreenState() == 13) {
            drawPlayerCursors();
        }
        drawRain();
        drawHud();
    }

    private static final boolean isSelectedBy(int unit, int player) {
        if ((unitSelection[unit] & 1 << player) != 0 && (playerStates[player] == 0 || playerStates[player] == 3)) {
            return true;
        }
        return false;
    }

    private static final void drawBackground() {
        Graphics graphics = Main.screenGraphics;
        graphics.drawImage(backBuffer, 0, 0, 20);
        if (rainIntensity > 0 && lifecycleState == 3) {
            graphics.setColor(8413248);
            int splashes = rainIntensity * 50 / 1000;
            for (int splash = 0; splash < splashes; splash++) {
                graphics.drawArc(random(viewWidth) - 5 - 1, random(viewHeight) - 5 - 1, 2, 2, 0, 360);
            }
        }
    }

    private static final void drawEntities() {
        Graphics graphics = Main.screenGraphics;
        sortDrawOrder();
        int renderTime = getRenderTime();
        int gameTime = getGameTime();
        int sinceCommand0 = renderTime - getCommandTime(0);
        int sinceCommand1 = renderTime - getCommandTime(1);
        for (int order = 0; order < slotCount; order++) {
            int slot;
            if ((slot = drawOrder[order]) < unitCount) {
                int x = toScreenX(slotX[slot]);
                int y = toScreenY(slotY[slot]);
                if (x >= -8 && y >= 0 && x <= viewWidth + 8 && y <= viewHeight + 17) {
                    byte kind = unitKinds[slot];
                    byte owner = unitOwners[slot];
                    byte ownerType;
                    int friendly = (ownerType = playerTypes[owner]) < 2 ? 1 : 0;
                    int sprite = ownerType == 1 ? -1 : 8 + kind;
                    if (friendly != 0 && getFlashState(ownerType) != 0) {
                        sprite = (blinkCounter + ownerType) % 4 == 0 ? -1 : 8;
                    }
                    int framesPerPose = (sprite != -1 ? getFrameCount(sprite) : 0) / (kind == 0 ? 3 : 2);
                    int baseFrame;
                    int poseCount;
                    if (kind == 6) {
                        baseFrame = 0;
                        framesPerPose = 1;
                        poseCount = 4;
                    } else if (framesPerPose == 4) {
                        baseFrame = 6 - getHeading(unitHeadings[slot]) / 2 & 3;
                        poseCount = 2;
                    } else {
                        baseFrame = 12 - getHeading(unitHeadings[slot]) & 7;
                        poseCount = 2;
                    }
                    int color = friendly != 0 ? 15623935 : 14483456;
                    if (unitDeathTimes[slot] != 0) {
                        int elapsed;
                        if ((elapsed = renderTime - unitDeathTimes[slot]) < 600 && sprite != -1) {
                            drawBurst(color, unitDeathTimes[slot], elapsed, x, y - 4);
                            pushClip(graphics);
                            // The dying unit sinks out of its clip box.
                            int sink = getSpriteHeight(sprite) * elapsed / 600;
                            clipTo(graphics, x - 16, y - 32, 32, 32);
                            drawSprite(graphics, sprite, x, y + sink, baseFrame + (renderTime / 200 + slot) % poseCount * framesPerPose);
                            popClip(graphics);
                            drawBurst(color, unitDeathTimes[slot], elapsed, x, y - 13);
                        }
                    } else {
                        if (sprite != -1) {
                            if (hasUnitFlag(slot, 1)) {
                                drawSprite(graphics, sprite, x, y, baseFrame + framesPerPose * 2);
                            } else if (playerStates[owner] != 2 && hasUnitFlag(slot, 2)) {
                                drawSprite(graphics, sprite, x, y, baseFrame + (renderTime + slot * 19) / 200 % poseCount * framesPerPose);
                            } else {
                                drawSprite(graphics, sprite, x, y, baseFrame + (renderTime + slot * 59) / 2000 % poseCount * framesPerPose);
                            }
                        }
                        if (kind == 6) {
                            int turretX = x + getHeadingOffset(unitHeadings[slot]);
                            if (hasUnitFlag(slot, 2)) {
                                drawSprite(graphics, 27, turretX, y, baseFrame + (renderTime + slot * 19) / 100 % 8);
                            } else {
                                drawSprite(graphics, 27, turretX, y, baseFrame + (renderTime + slot * 59) / 1000 % 8);
                            }
                        }
                        byte icon;
                        if ((icon = unitIcons[slot]) != -1) {
                            int fromColor = Icons.primaryColors[icon];
                            int toColor = Icons.secondaryColors[icon];
                            int weight = magnitude(250 - renderTime % 500);
                            graphics.setColor(blendColors(fromColor, weight, toColor, 250 - weight));
                            graphics.fillRect(x - 2, y - 20 - 2, 5, 5);
                            int iconFrame = 0;
                            if (icon == 7) {
                                iconFrame = 1;
                            }
                            if (icon == 6) {
                                iconFrame = 2;
                            }
                            drawSprite(graphics, 20, x, y - 20, iconFrame);
                        }
                        if (isSelectedBy(slot, 0) && sinceCommand0 >= 250 || isSelectedBy(slot, 1) && sinceCommand1 >= 250) {
                            graphics.setColor(16764108);
                            drawLine(graphics, x - 2, y - 2 - 21, x + 2, y - 2 - 21);
                            drawLine(graphics, x - 1, y - 1 - 21, x + 1, y - 1 - 21);
                            drawLine(graphics, x, y - 21, x, y - 21);
                        }
                        if (selectedUnit == slot) {
                            if (selectionTime == -1 || (gameTime - selectionTime) % 500 < 250) {
                                drawImage(graphics, 17, x, y - 18);
                            }
                        } else if (friendly != 0 && unitHitTimes[slot] >= gameTime - 200) {
                            drawString(3, "!!", x, y - 18, 33);
                        }
                        int sinceHit;
                        if ((sinceHit = gameTime - unitHitTimes[slot]) < 200 && unitHitTimes[slot] != 0 && kind != 6) {
                            drawDamage(14483456, unitHitTimes[slot], sinceHit, x, y - 8, unitDamage[slot]);
                        }
                    }
                }
            } else if (slot < unitCount + 4) {
                int pickup = slot - unitCount;
                if (pickupStates[pickup] == 2) {
                    drawImage(graphics, pickupSprites[pickup], toScreenX(slotX[slot]), toScreenY(slotY[slot]));
                }
            } else if (shotCount > 0 && slotHeight[slot] > 0) {
                if (useShotSprite) {
                    drawImage(graphics, 18, toScreenX(slotX[slot]), toScreenY(slotY[slot] - slotHeight[slot]));
                } else {
                    int shotX = toScreenX(slotX[slot]);
                    int shotY = toScreenY(slotY[slot] - slotHeight[slot]);
                    graphics.setColor(0);
                    drawVerticalLine(graphics, shotX, shotY - 3, shotY + 3);
                }
            }
        }
        if (waypointX != -1) {
            int markX = toScreenX(waypointX);
            int markY = toScreenY(waypointY);
            graphics.setColor(0);
            drawVerticalLine(graphics, markX, markY - 3, markY + 3);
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
                int age;
                int drop = (age = gameTime - explosionTime - 400) * age / 32000;
                graphics.setColor(16752640);
                graphics.fillRect(x - toPixels(debrisDx * 2), y - toPixels(debrisDy * 2) - age / 150 - 20 + drop, 1, 1);
                graphics.fillRect(x - toPixels(debrisDx), y - toPixels(debrisDy) - age / 300 - 20 + drop, 2, 2);
                graphics.fillRect(x, y - 20 + drop, 3, 3);
                return;
            }
            int step = (gameTime - explosionTime - 1200) / 14;
            int spread = 500 - (step - 500) * (step - 500) / 500;
            for (int puff = 0; puff < 10; puff++) {
                int distance = spread * smokeSpread[puff] / 1000;
                int dx = polarX(puff * 36, distance);
                int dy = polarY(puff * 36, distance);
                int size;
                if ((size = 9 - magnitude(9 - (step + smokeSpread[9 - puff]) * 18 / 500)) > 0) {
                    graphics.setColor(3355443);
                    graphics.fillArc(x + dx - size + 1, y + dy - size + 1, size * 2, size * 2, 0, 360);
                    graphics.setColor(5592405);
                    graphics.fillArc(x + dx - size - 1, y + dy - size - 1, size * 2, size * 2, 0, 360);
                }
            }
        }
    }

    private static final void drawPlayerCursors() {
        int renderTime = getRenderTime();
        Graphics graphics = Main.screenGraphics;
        if (!levelOver && !introRunning) {
            for (int player = 0; player < playerCount; player++) {
                if (getCursorShown(player) != 0) {
                    int opening = (1 + toPixels(oscillate(getCursorPhase(player), 51))) * 8 / 56;
                    int x = toScreenX(getCursorX(player));
                    int y = toScreenY(getCursorY(player));
                    pushClip(graphics);
                    clipTo(graphics, x - 8, y - 8, 16, 8);
                    drawSprite(graphics, 28, x, y - opening, 0);
                    popClip(graphics);
                    pushClip(graphics);
                    clipTo(graphics, x - 8, y, 16, 8);
                    drawSprite(graphics, 28, x, y + opening - 8, 1);
                    popClip(graphics);
                    int popup;
                    if ((popup = getPopupValue(player)) != 0) {
                        int length = formatNumber(digitBuffer, popup);
                        int font = 3;
                        if (popup >= 5) {
                            font = 3;
                        }
                        if (popup >= 9) {
                            font = 1;
                        }
                        int popupY = y - 8 - (getGameTime() - getPopupTime(player)) * 8 / 480;
                        drawChars(font, graphics, digitBuffer, 8 - length, length, x, popupY, 33);
                    }
                    int sinceCommand = renderTime - getCommandTime(player);
                    if (renderTime - getCommandTime(player) < 500 && getCommandRadius(player) > 0) {
                        int radius = toPixels(getCommandRadius(player));
                        int target;
                        if ((target = getCommandTarget(player)) != -1) {
                            graphics.setColor(10066329);
                            int targetX = toScreenX(markerX[target]);
                            int targetY = toScreenY(markerY[target]);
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
        if (rainIntensity > 0 && lifecycleState == 3) {
            graphics.setColor(6316128);
            int drops = rainIntensity * 50 / 1000;
            for (int drop = 0; drop < drops; drop++) {
                int x = random(viewWidth) - 5;
                int y = random(viewHeight) - 5;
                int length = viewHeight / 14 - random(max(1, (viewHeight - y) / 20));
                drawLine(graphics, x, y, x + length, y + length);
            }
        }
    }
}
