import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {
    public static int frameInterval = 120;
    public static int viewWidth;
    public static int viewHeight;
    public static int defaultSetting = 3;
    public static DataInputStream dataIn;
    public static int[] pairBuffer = new int[2];
    public static int currentLevel;
    public static int keyStates;
    public static int heldKeys;
    public static int lastFrameTime;
    public static int menuCursor;
    public static Image backBuffer;
    public static Graphics graphics;
    public static int pendingValue;
    public static int viewOffset;
    public static boolean soundEnabled;
    public static int playerState;
    public static volatile int phase = 0;
    public static boolean modeFlag;
    public static int gameMode;
    public static int selectedIndex;
    public static Main instance;
    public static String statusText;
    public static int statusTime;
    public static final int[] axisC = {1, 2, 0, 1, 2, 0};
    public static int drawEnabled;
    public static final byte[] gameBuffer = new byte[2846];
    public static int[][] tileGrid;
    public static int[] rowCounts;
    public static final int unitCount = ScreenConfig.barHeight;
    public String playerName;
    public static final Object lock = new Object();

    public static final int bufSize = unitCount + 4 + 8;
    public static final int[] costTable = {450, 400, 600, 600, 800, 200, 20000, 1200};
    public static final int[] costTable2 = {128, 64, 70, 76, 83, 32, 64, 76};
    public static final int[] enemyCount2 = {1, 1, 1, 3, 2};
    public static final int[] damageTable = {10, 10, 12, 14, 20, 0, 0, 20};
    public static final int[] buildCost = {10, 5, 30, 10, 10};
    public static final int[] powerupDuration = {20, 20, 30, 15, 20};
    public static final int[] attackCost = {30, 30, 0, 15, 30};
    public static int[] unitX = new int[12];
    public static int[] unitY = new int[12];
    public static boolean[] alerted = new boolean[12];
    public static byte[] unitType = new byte[12];
    public static int[] homeX = new int[12];
    public static int[] homeY = new int[12];
    public static byte[] rallyGroup = new byte[12];
    public static byte[] enemyFlags = new byte[12];
    public static byte[] enemyTypes = new byte[12];
    public static byte[] targetGroup = new byte[12];
    public static byte[] itemStates = new byte[12];
    public static byte[] hitCount = new byte[12];
    public static int[] enemyHealth = new int[12];
    public static byte[] entityTypes = new byte[unitCount];
    public static int[] entityHealth = new int[unitCount];
    public static byte[] entityOwners = new byte[unitCount];
    public static byte[] attackerIndex = new byte[unitCount];
    public static short[] hitPoints = new short[unitCount];
    public static int[] lastActionTime = new int[unitCount];
    public static byte[] lastDirection = new byte[unitCount];
    public static int[] lastMoveTime = new int[unitCount];
    public static byte[] immunityMask = new byte[unitCount];
    public static byte[] hitStreak = new byte[unitCount];
    public static byte[] unitKind = new byte[unitCount];
    public static byte[] deathCommand = new byte[unitCount];
    public static int[] stepX = new int[unitCount];
    public static int[] stepY = new int[unitCount];
    public static byte[] byteBufSmall = new byte[4];
    public static int[] cornerX = new int[4];
    public static int[] posZ = new int[bufSize];
    public static int[] gridB = new int[bufSize];
    public static int[] gridC = new int[bufSize];
    public static boolean fogEnabled;
    public static int bonusTimer2;
    public static int bonusBase;
    public static int bonusX;
    public static int bonusY;
    public static int attackTimer;
    public static int attackLimit;
    public static int spawnTimer;
    public static int spawnCount;
    public static int spawnLimit;
    public static boolean spawnEnabled;
    public static boolean bossSpawned;
    public static int waveIndex;
    public static int waveTimer;
    public static int waveSize;
    public static boolean moveFlag;
    public static int selectedTower;
    public static int selectTime;
    public static String selectText;
    public static int trailTime;
    public static int pulseTimer;
    public static int lastScore;
    public static int explosionTime;
    public static int explosionX;
    public static int explosionY;

    private static final void selectNextUnit(int type) {
        clearAreaFor(type);

        int idx, endType = 0;
        for (idx = 0; idx < unitCount; idx++) {
            if (enemyTypes[entityTypes[idx]] == type && entityHealth[idx] == 0) {
                hitPoints[idx] = (short) costTable[unitKind[idx]];
                endType = idx;
                selectedTower = endType;

                selectTime = getTicks() + 1000;
                selectText = null;
                break;
            }
        }

        for (int i = 0; i < unitCount; i++) {
            if (entityHealth[i] != 0 || enemyTypes[entityTypes[i]] < 2 || !withinRange(gridB[i] - gridB[endType], gridC[i] - gridC[endType], 3200)) {
                continue;
            }
            setSlotFlag(i, 4, true);
            attackerIndex[i] = (byte) (endType);
        }

        setStatusText(getName(132));
    }

    public static final void selectTeam(int type) {
        clearAreaFor(type);

        int endType = 0;
        for (int idx = 0; idx < unitCount; idx++) {
            if (enemyTypes[entityTypes[idx]] == type && entityHealth[idx] == 0) {
                hitPoints[idx] = (short) costTable[unitKind[idx]];
                endType = idx;
            }
        }

        for (int i = 0; i < unitCount; i++) {
            if (entityHealth[i] != 0 || enemyTypes[entityTypes[i]] < 2 || !withinRange(gridB[i] - gridB[endType], gridC[i] - gridC[endType], 3200)) {
                continue;
            }
            setSlotFlag(i, 4, true);
            attackerIndex[i] = (byte) (endType);
        }

        setStatusText(getName(131));
    }

    public static final void setStatusText(String text) {
        statusText = text;
        if (text == null) {
            statusTime = 0;
            return;
        }
        statusTime = getTicks();
    }

    public static final void drawExplosion(Graphics gfx, int x, int y, int dx, int dy) {
        int count = 4 + randomMod(5);

        for (int i = 0; i < count; i++) {
            int r = 3 - i * 3 / count;
            gfx.fillArc(scaleUp(x) - r, scaleUp(y) - r, 2 * r, 2 * r, 0, 360);
            dx += randomMod(384) - 192;
            dy += randomMod(384) - 192;

            int s = max(absValue(dx), absValue(dy)) / r;
            if (s != 0) {
                dx = applyRatio(dx, s);
                dy = applyRatio(dy, s);
            }
            x += dx;
            y += dy;
        }

        if (trailTime == -1) {
            trailTime = getTicks();
            pulseTimer = x;
            lastScore = y;
        }
    }

    // Draws the trail left by the last hit; inside a pit it runs straight down until it leaves the field
    public static final void drawTrail() {
        if (trailTime != -1) {
            Graphics gfx = graphics;
            boolean inPit = false;
            for (int i = 0; i < 4; i++) {
                if (byteBufSmall[i] == 3 && withinRange(pulseTimer - gridB[i + unitCount], lastScore - gridC[i + unitCount], cornerX[i])) {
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
                    trailTime = -1;
                }
            } else {
                gfx.setColor(0x550000);
                nextY = lastScore + 64;
                nextX = pulseTimer + randomMod(64) * 2 - 64;
                if (getTicks() - trailTime > 2250) {
                    trailTime = -1;
                }
            }
            gfx.fillRect(scaleUp(pulseTimer), scaleUp(lastScore), scaleUp(absValue(nextX - pulseTimer) + 128), scaleUp(absValue(nextY - lastScore) + 64));
            pulseTimer = nextX;
            lastScore = nextY;
        }
    }

    public static final void drawSparks(int idx, int x, int y, int dx, int dy) {
        if (drawEnabled != 0) {
            Graphics gfx = graphics;
            gfx.setColor(randomMod(2) == 0 ? 0x330000 : 0x550000);
            if (drawEnabled != 1) {
                drawExplosion(gfx, x, y, -dx, -dy);
            }
            int sx = scaleUp(x);
            int sy = scaleUp(y);
            int tx = -scaleUp(dx);
            int ty = -scaleUp(dy);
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
        entityHealth[slot] = getClockValue();

        if (playerState == 1 || playerState == 5) {
            playerState = 2;
        }

        byte t = entityTypes[slot];
        int cleared = 0;
        enemyFlags[t]--;

        byte type = enemyTypes[t];

        byte killerType;
        if (killer != -1 && (killerType = enemyTypes[killer]) < 2) {
            setSlotFlag(slot, 64, true);
            if (deathCommand[slot] != -1) {
                handleCommand(killer, deathCommand[slot], gridB[slot], gridC[slot]);
            }
            if (getLives(killerType) == 1) {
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

            setLastKillTime(killerType, getTicks());
            setKillStreak(killerType, getKillStreak(killerType) + 1);
            setLevelStat(killerType, 14, max(getLevelStat(killerType, 14), getKillStreak(killerType)));
            if (getKillStreak(killerType) == 5) {
                addLevelStat(killerType, 12, 1);
                setStatusText(getName(138));
            }

            if (getKillStreak(killerType) == 9) {
                addLevelStat(killerType, 13, 1);
                setStatusText(getName(139));
            }
        }

        if (type < 2) {
            setLives(type, getLives(type) - 1);
            addLevelStat(type, 8, 1);
            if (getLives(type) == 1) {
                selectNextUnit(type);
            } else if (getLives(type) == 2 && unitType[t] != 3) {
                selectTeam(type);
            } else if (getLives(type) == 0) {
                setLevelStat(type, 11, getTicks() / 1000);
                setStatusText(null);
            }
        } else {
            if (unitKind[slot] == 6) {
                bonusX--;
                bonusY++;
            } else if (unitKind[slot] == 5) {
                attackTimer--;
                attackLimit++;
            } else {
                bonusTimer2--;
                bonusBase++;
                for (int i = 0; i < unitCount; i++) {
                    if (entityHealth[i] == 0 && entityTypes[i] == t) {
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
                        if (enemyFlags[t] < max) {
                            setSlotFlag(i, 4, true);
                            attackerIndex[i] = (byte) (findSlotOf(killer));
                        }
                    }
                }

            }
        }

        int x = scaleUp(gridB[slot]);
        int y = scaleUp(gridC[slot]);

        if (drawEnabled != 0) {
            Graphics gfx = graphics;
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

        Object emptySlot = null;
        if (gameMode == 0 && getLives(0) == 0) {
            setPendingKey(45);
        }
    }

    public static final void attackEnemy(int killer, int slot) {
        if (hasSlotFlag(slot, 1 << 3)) {
            return;
        }

        int time = getTicks();

        byte t = entityTypes[killer];

        byte t2 = entityTypes[slot];
        int dx = gridB[killer] - gridB[slot];
        int dy = gridC[killer] - gridC[slot];

        hitCount[t2]++;
        int dir = directionFlags(-dx, -dy);

        boolean front = absValue(angleDelta(entityOwners[slot], dir)) < 3;

        byte slotType2 = enemyTypes[t2];
        if (slotType2 < 2) {
            if ((immunityMask[killer] & (1 << t2)) != 0) {
                hitStreak[slot]++;

            } else {
                hitStreak[slot] += 2;
            }
            if (hitStreak[slot] < 2 || getShieldTime(slotType2) != 0 || hasShield(slotType2)) {
                return;
            }
        }

        if (hitStreak[slot] < 2 && !front && unitKind[slot] == 0 && unitType[t] != 3) {
            return;
        }

        if (time - lastActionTime[slot] < 200) {
            return;
        }
        lastActionTime[slot] = time;
        lastDirection[slot] = (byte) dir;

        if (unitKind[slot] != 6) {
            attackerIndex[slot] = (byte) killer;
            drawSparks(slot, gridB[slot], gridC[slot], dx, dy);
        }

        int contrib = 0;
        if (front) {
            contrib = powerupDuration[unitType[t2]] * (enemyCount2[unitType[t]]) * damageTable[unitKind[killer]];
        } else {
            contrib = buildCost[unitType[t2]] * (enemyCount2[unitType[t]]) * damageTable[unitKind[killer]];
        }

        if ((immunityMask[killer] & (1 << t2)) != 0) {
            contrib /= 2;
        }

        if ((immunityMask[slot] & (1 << t)) != 0 || unitType[t] == 1) {
            contrib *= 2;
        }

        if (contrib > 0) {
            hitPoints[slot] -= (contrib / 2 + randomMod(contrib));
        }

        if (hitPoints[slot] <= 0) {
            killUnit(t, slot);
            attackerIndex[killer] = -1;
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
        if (hasSlotFlag(slot, 1 << 3)) {
            return;
        }
        int contrib = attackCost[unitType[entityTypes[slot]]] * 10;
        if (contrib == 0) {
            return;
        }
        byte type = enemyTypes[entityTypes[slot]];
        if (type < 2 && (getShieldTime(type) != 0 || hasShield(type))) {
            return;
        }

        contrib = randomMod(contrib * 2);
        if (contrib > 0) {
            drawSparks(slot, gridB[slot], gridC[slot], 0, 0);
            hitStreak[slot] += 3;
            lastActionTime[slot] = getTicks();

            if (!fogEnabled || enemyFlags[entityTypes[slot]] > (modeFlag ? 1 : 2)) {
                hitPoints[slot] -= (contrib);
            }
            if (hitPoints[slot] <= 0) {
                killUnit(-1, slot);
            }
        }
    }

    public static final void clearAreaFor(int type) {
        for (int i = 0; i < 12; i++) {
            if (enemyTypes[i] == type) {
                unitType[i] = 3;
            }
        }
        if (getControlMode(type) != 3 && getControlMode(type) != 2) {
            setSavedControlMode(type, getControlMode(type));
        }

        setMoveMode(type, 3);
        setControlMode(type, 3);
        setCountdown(type, 3520);
        setCountdownStart(type, getTicks());
        markDirty();
    }

    public static int frameCount = 0;

    private static final void updateUnit(int slot) {
        byte t = entityTypes[slot];

        byte slotType = enemyTypes[t];

        pushX = 0;
        pushY = 0;

        drag = 64;
        byte type = unitType[t];
        byte utype = unitKind[slot];

        int cx = gridB[slot];
        int cy = gridC[slot];
        baseX = cx;
        baseY = cy;

        boolean isExploding = false;

        if (slotType < 2) {
            int t2 = getTicks();
            if (unitType[t] == 2) {
                if (getActiveLevel(enemyTypes[t]) < (t2 - 700 - slot * 3)) {
                    setSlotFlag(slot, 1, true);
                }
            } else if (getActiveLevel(enemyTypes[t]) < (t2 - 700 - slot * 6)) {
                setSlotFlag(slot, 1, false);
            }
            int dx = cx - explosionX;
            int dy = cy - explosionY;
            isExploding = (explosionTime != 0) && withinRange(dx, dy, 2240);
            setSlotFlag(slot, 1 << 7, isExploding);
        }
        if (!hasSlotFlag(slot, 1)) {
            if (hasSlotFlag(slot, 4)) {
                computeRallyTarget(slot);
            } else if (utype == 5) {
                startSiege(slot);
            } else if (type == 1) {
                computeFormationA(slot);
            } else if (type == 4) {
                computeFormationB(slot);
            } else if (type != 2) {
                if (attackerIndex[slot] == -1) {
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
        } else if (hasSlotFlag(slot, 1 << 2)) {
            flagRedraw(slot);
        } else if (type == 1) {
            applySeparation(slot);
        } else if (type != 2) {
            separateFromAllies(slot);
        }

        if (!dirtyFlag) {
            attackerIndex[slot] = -1;
        }

        applySteering(slot);

        if (isExploding) {
            int dx = baseX - explosionX;
            int dy = baseY - explosionY;
            int dist = distanceEstimate(dx, dy);
            int f = 4500 - absValue(getTicks() - explosionTime - 4500);
            int power = scaleMul(costTable2[unitKind[slot]] * 3 * f / 4500, min(64, 2 * (64 - scaleDiv(dist, 2240))));
            pushX += dx * power / dist;
            pushY += dy * power / dist;
        }

        drag = min(drag, scaleMul(enemyHealth[t], 20 * 64 / 4));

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

        setSlotFlag(slot, 1 << 1, absValue(pushX) > 1 << 4 || absValue(pushY) > 1 << 4);

        stepX[slot] = scaleDiv(pushX, speed);
        stepY[slot] = scaleDiv(pushY, speed);

        if (hasSlotFlag(slot, 1 << 2)) {
            moveUnitThrottled(slot, pushX, pushY);
        } else if (unitType[t] == 1) {
            moveUnitThrottled(slot, homeX[t], homeY[t]);
        } else {
            if (attackerIndex[slot] == -1) {
                if (slotType < 2) {
                    moveUnitThrottled(slot, pushX, pushY);
                } else {
                    moveUnitThrottled(slot, unitX[targetGroup[t]] - cx, unitY[targetGroup[t]] - cy);
                }
            }
        }

        if (hasSlotFlag(slot, (1 << 2) | (1 << 5))) {
            boolean inside = cx > -1280 &&
                    cx < 11840 &&
                    cy > -1280 && cy < 11840;
            if (!inside) {
                removeSlot(slot);
            }
        } else {
            boolean inside = cx > 0 && cx < 10560 && cy > 0 && cy < 10560;
            if (inside) {
                setSlotFlag(slot, 1 << 5, true);
            }
        }
    }

    public static final void moveUnitThrottled(int slot, int dx, int dy) {
        int t;
        if ((t = getTicks()) - lastMoveTime[slot] < 200) {
            return;
        }
        lastMoveTime[slot] = t;
        setDirection(slot, dx, dy);
    }

    private static int baseX, baseY;
    private static int pushX, pushY;
    private static int drag;
    private static boolean dirtyFlag;

    // Pushes the unit away from the four obstacles; type 3 obstacles are pits the unit can fall into
    private final static void applySteering(int slot) {
        int fleeCount = 0;
        for (int i = 0; i < 4; i++) {
            if (byteBufSmall[i] == 0) {
                continue;
            }

            int dx = baseX - gridB[unitCount+i];
            int dy = 3*(baseY - gridC[unitCount+i])/2;
            int radius = 17*32 + cornerX[i];
            if (withinRange(dx, dy, radius)) {
                if (byteBufSmall[i]==3) {
                    if (withinRange(dx, dy, radius*4/5)) {
                        setSlotFlag(slot, 1<<3, true);
                        posZ[slot] = -64;
                        return;
                    }
                    if (hasSlotFlag(slot, 1<<2)) return;
                    if (hasSlotFlag(slot, 1<<4)) {
                        setSlotFlag(slot, 1<<4, false);
                        return;
                    }
                }

                int force = scaleMul(dx, dx) + scaleMul(dy, dy);
                int val = scaleDiv(scaleMul(radius, radius) - force, radius * 4);
                int dist = isqrt(force);
                int dx2 = scaleDiv(dx, dist);
                int dy2 = scaleDiv(dy, dist);

                int tx = pushX;
                int ty = pushY;

                int trans = scaleMul(dx2, tx) + scaleMul(dy2, ty);
                pushX += scaleMul(dx2, val - trans/2)/2;
                pushY += scaleMul(dy2, val - trans/2)/2;

                if (byteBufSmall[i]==3) continue;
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
            if (entityHealth[i] != 0) {
                resetStuckUnit(i);
            } else if (cursorIndex > 0 && enemyTypes[entityTypes[i]] >= 2) {
                moveToCommand(i);
            } else if (hasSlotFlag(i, 1 << 3)) {
                applyGravity(i);
            } else {
                if ((frameCount + i) % 4 == 0) {
                    updateUnit(i);
                }

                // Physics integration: pos += vel
                setSlotPosition(i, gridB[i] + stepX[i], gridC[i] + stepY[i]);
            }
        }
    }

    public static final void playSpawnEffect(int slot, int x, int y) {
        setStatusText(getName(136));
        int spawned = 0;
        addLevelStat(enemyTypes[slot], 10, 2);
        for (int i=0;i<2;i++)
            ScriptRunner.initUnit(findFreeSlot(), 0, slot, x, y);
    }

    public static int cursorIndex;
    public static int commandX;
    public static int commandY;
    public static final void startCommand(int x, int y) {
        setStatusText(getName(133));
        cursorIndex = 1;
        commandX = x;
        commandY = y;
    }

    public static final void showUnitMessage(int slot) {
        setStatusText(getName(135));
        setBonusTime(slot, getTicks());
    }

    public static int clockOffset;
    public static int lastStage;

    public static final void endCommand(int v) {
        setStatusText(getName(137));

        for (int i = 0; i < unitCount; i++) {
            if (entityHealth[i] == 0 && enemyTypes[entityTypes[i]] >= 2) {
                setSlotFlag(i, 1 << 8, true);
            }
        }

        clockOffset = v;
        lastStage = 0;
    }

    public static final void handleCommand(int slot, int command, int x, int y) {
        setCountdown(enemyTypes[slot], 3520);
        switch (command) {
            case 0:
                selectTeam(enemyTypes[slot]);
                break;
            case 1:
                startCommand(x, y);
                break;
            case 2:
                showUnitMessage(enemyTypes[slot]);
                break;
            case 4:
                playSpawnEffect(slot, x, y);
                break;
            case 5:
                endCommand(slot);
                break;
            case 6:
                addLevelStat(enemyTypes[slot], 0, 1);
                break;
            case 7:
                addLevelStat(enemyTypes[slot], 1, 1);
                break;
        }
    }

}
