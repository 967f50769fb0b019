import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {
   public static int frameDelay = 120;
   public static Display display;
   public static Main instance;
   public static final Object lock = new Object();
   public static int pressedKeys;
   public static int releasedKeys;
   public static int heldKeys;
   public static int soundVolume = 3;
   public static DataInputStream dataStream;
   public static int dataOffset;
   public static int dataLength;
   public static int menuIndex;
   public static int menuCount;
   public static int menuScroll;
   public static int[] menuSelection = new int[2];
   public static final byte[] dataBuffer = new byte[2846];
   public static int[][] spriteFrames;
   public static int[] spriteOffsets;
   public String statusText;
   public static int skirmishLevel;
   public static int challengeLevel;
   public static int unlockedSkirmish;
   public static int unlockedChallenge;
   public static int fontHeight;
   public static int screenWidth;
   public static int screenHeight;
   public static Graphics bufferGraphics;
   private static int textOffset;
   public static int stateTimer;
   private static int textLength;
   public static int nextState;
   public static int currentState;
   public static boolean stateChanged;
   public static int gameMode;
   public static boolean altCampaign;
   public static int timeLimit;
   public static int enemyBudget;
   public static StringBuffer textBuffer = new StringBuffer();
   public static int loadTimer;
   public static int loadStage;
   public static int battleState;
   public static final int[] campaignTerrain = {0, 1, 2, 1, 2, 0};
   public static final int[] skirmishTerrain = {2, 0, 1, 0, 2, 1};
   public static final int[] challengeTerrain = {1, 2, 0, 1, 2, 0};
   public static final int unitLimit = Settings.UNIT_LIMIT;
   // Units come first, followed by 4 effect slots and 8 further entries.
   public static final int entityLimit = Main.unitLimit + 4 + 8;
   public static final int[] unitRanges = {450, 400, 600, 600, 800, 200, 20000, 1200};
   public static final int[] unitSpeeds = {128, 64, 70, 76, 83, 32, 64, 76};
   public static int campaignLevel;
   public static int playerCount;
   public static boolean levelComplete;
   public static int mapOffsetX;
   public static int mapOffsetY;
   public static int[] groupX = new int[12];
   public static int[] groupY = new int[12];
   public static boolean[] groupSelected = new boolean[12];
   public static byte[] groupFormation = new byte[12];
   public static int[] groupDirX = new int[12];
   public static int[] groupDirY = new int[12];
   public static byte[] groupSize = new byte[12];
   public static byte[] groupRanks = new byte[12];
   public static byte[] groupUnitCount = new byte[12];
   public static int[] groupTargetX = new int[12];
   public static int[] groupTargetY = new int[12];
   public static byte[] groupTeam = new byte[12];
   public static byte[] groupType = new byte[12];
   public static byte[] groupOrder = new byte[12];
   public static byte[] unitGroup = new byte[Main.unitLimit];
   public static int[] unitState = new int[Main.unitLimit];
   public static byte[] unitDirection = new byte[Main.unitLimit];
   public static short[] unitHealth = new short[Main.unitLimit];
   public static int[] unitTimer = new int[Main.unitLimit];
   public static int[] unitCounter = new int[Main.unitLimit];
   public static byte[] unitVisibility = new byte[Main.unitLimit];
   public static byte[] unitHitFlags = new byte[Main.unitLimit];
   public static byte[] unitSlot = new byte[Main.unitLimit];
   public static byte[] unitType = new byte[Main.unitLimit];
   public static int[] unitFlags = new int[Main.unitLimit];
   public static int[] unitMoveX = new int[Main.unitLimit];
   public static int[] unitMoveY = new int[Main.unitLimit];
   public static byte[] formationOrder = new byte[Main.unitLimit];
   public static byte[] effectTypes = new byte[4];
   public static int[] effectRadii = new int[4];
   public static int[] effectTimes = new int[4];
   public static int[] entityX = new int[Main.entityLimit];
   public static int[] entityY = new int[Main.entityLimit];
   public static int[] entityStates = new int[Main.entityLimit];
   public static int[] spawnCounters = new int[8];
   public static int reinforcementBase;
   public static int reinforcementDue;
   public static int bonusTimer;
   public static int reinforcementTime;
   public static boolean vibrationEnabled;
   public static boolean alarmRaised;
   public static boolean fastReinforcements;
   public static int enemyCount;
   public static int enemyLosses;
   public static int specialCount;
   public static int specialLosses;
   public static int leaderCount;
   public static int leaderLosses;
   public static int effectCount;
   public static int eventIndex;
   public static int timeMarker;
   public static boolean orderPending;
   public static boolean ordersChanged;
   public static int exitSides;
   public static int hostilityMask;
   public static int aggression;
   public static int selectedGroup;
   public static int hoverGroup;
   public static boolean resultLocked;
   public static boolean controlsEnabled;
   public static boolean objectiveReached;
   public static boolean inputLocked;
   public static boolean running;
   public static boolean firstFrame;
   public static int lastEvent;
   public static int messageTimer;
   public static String messageText;
   public static int targetGroup;
   public static int attackGroup;
   public static int focusGroup;
   public static int scoreBonus;
   public static int score;
   public static int killCount;
   public static int terrainSpriteBase;
   public static byte[][] terrainMap = new byte[4][24];
   public static Clock clock = new Clock(getTickInterval());
   public static int gameTime = 0;
   public static int tickCount = 0;
   public static boolean clockRunning = false;
   private static int scrollX;
   private static int scrollY;
   private static int lastKey;
   private static int keyRepeat;
   private static int repeatDelay;
   private static boolean repeatActive;
   private static int hintIndex;

   // Loading text with a percentage blended between the previous and the current stage.
   public static final String getLoadingText() {
      textBuffer.setLength(0);
      textBuffer.append(getText(90));
      int previousPercent = loadStage == 0 ? 0 : stagePercent(0, loadStage - 1);
      int currentPercent = stagePercent(0, loadStage);
      int blend = min(loadTimer / 6, 100);
      replaceParam(textBuffer, 0, Integer.toString((previousPercent * (100 - blend) + currentPercent * blend) / 100));
      return textBuffer.toString();
   }

   public static final String getEmptyText() {
      return "";
   }

   public final String getStatusText() {
      return composeText();
   }

   public final String getCaptionText() {
      return composeText();
   }

   public final String getHintText() {
      return composeText();
   }

   public final String getLabelText() {
      return composeText();
   }

   public final String getPromptText() {
      return composeText();
   }

   public final String getMessageText() {
      return composeText();
   }

   public final void startLoading() {
      loadTimer = 0;
      loadStage = altCampaign ? -1 : 0;
      scheduleRepaint(0);
   }

   public final void finishLoading() {
      if (loadStage != -1) {
         loadStage = -1;
         getPanel().setText(composeText());
      }
      scheduleRepaint(0);
   }

   public final void updateLoading() {
      loadTimer += 120;
      if (loadTimer >= 1200 && loadStage != -1) {
         loadStage++;
         loadTimer = 0;
         getPanel().setText(composeText());
      }
      if (loadStage == -1) {
         changeState(43);
      }
   }

   public static final void resetGroups() {
      for (int group = 0; group < 12; group++) {
         groupX[group] = 5280;
         groupY[group] = 5280;
         groupSelected[group] = false;
         groupFormation[group] = 0;
         groupDirX[group] = 0;
         groupDirY[group] = 0;
         groupSize[group] = 0;
         groupRanks[group] = 1;
         groupUnitCount[group] = 0;
         groupTeam[group] = 0;
         groupType[group] = 0;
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
         setLastOrderTime(player, 0);
         setAlertTime(player, 0);
         setOrderActive(player, false);
         setGroupMask(player, 15);
         setMarker(player, 0);
         setScore(player, 0);
         setUnitCount(player, 0);
         for (int stat = 0; stat < 16; stat++) {
            setStat(player, stat, 0);
         }
      }
   }

   public static final void initLevel() {
      if (gameMode == 1) {
         campaignLevel = getCampaignLevel(altCampaign);
      }
      playerCount = 1;
      resetGroups();
      resetPlayers();
      for (int i = 0; i < entityLimit; i++) {
         entityStates[i] = 0;
      }
      for (int i = 0; i < 4; i++) {
         effectTypes[i] = 0;
      }
      for (int i = 0; i < 8; i++) {
         spawnCounters[i] = 0;
      }
      controlsEnabled = true;
      battleState = 1;
      resultLocked = false;
      orderPending = false;
      ordersChanged = false;
      exitSides = 0;
      objectiveReached = false;
      inputLocked = true;
      running = false;
      firstFrame = true;
      reinforcementBase = 0;
      reinforcementDue = 0;
      reinforcementTime = 0;
      alarmRaised = false;
      fastReinforcements = false;
      enemyCount = 0;
      enemyLosses = 0;
      specialCount = 0;
      specialLosses = 0;
      leaderCount = 0;
      leaderLosses = 0;
      score = 0;
      bonusTimer = 0;
      lastEvent = -1;
      effectCount = 0;
      killCount = 0;
      eventIndex = 0;
      targetGroup = -1;
      attackGroup = -1;
      focusGroup = -1;
      scoreBonus = 0;
      timeMarker = -1;
      selectedGroup = -1;
      enemyBudget = 500;
      hostilityMask = hostilityBit(0, 2) | hostilityBit(1, 2);
      aggression = 6;
      timeLimit = 62144;
      levelComplete = false;
      for (int unit = 0; unit < unitLimit; unit++) {
         resetUnit(unit);
      }
      MapData.clear();
      MapData.select(getLevelIndex());
      MapData.setEnabled(true);
      drawTerrain(getLevelIndex());
   }

   // Renders the 4x24 terrain cells with their side walls into the buffer.
   public static final void drawTerrain(int variant) {
      Graphics g = bufferGraphics;
      int topSprite = 21 + terrainSpriteBase;
      int sideSprite;
      int sideHeight = getSpriteHeight(sideSprite = 24 + terrainSpriteBase);
      for (int row = 0; row < 24; row++) {
         for (int column = 0; column < 4; column++) {
            byte cell;
            int tile = (cell = terrainMap[column][row]) >> 4 & 0xf;
            int height;
            if ((height = cell & 0xf) != 15) {
               int x = (column * 2 + row % 2) * 17;
               int y = row * 6 - scaledSin(abs(column - 2) * 90 / 4 + abs(row - 12) * 90 / 24, height * 6)
                     - (column * 17 + row * 3 + variant * 7 >> 1) % 2 - 2;
               int belowHeight = 15;
               if (row < 22) {
                  belowHeight = terrainMap[column][row + 2] & 0xf;
               }
               if (belowHeight == 15 || belowHeight < height - 1) {
                  for (int step = 0; step < 6; step++) {
                     drawSprite(g, sideSprite, x, y + 1 + 6 + sideHeight * step, 0);
                  }
               }
               drawSprite(g, topSprite, x, y, tile);
            }
         }
      }
   }

   public static final void loadTerrain(int level) {
      int length = loadData("levels", level, false);
      for (int row = 0; row < 24; row++) {
         for (int column = 0; column < 4; column++) {
            terrainMap[column][row] = dataBuffer[row * 4 + column];
         }
      }
      MapData.parse(96, length);
   }

   public static final int getLevelIndex() {
      switch (gameMode) {
         case 0:
            return 5;
         case 1:
            return 6 + getCampaignLevel(altCampaign) + (altCampaign ? 6 : 0);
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
            return campaignTerrain[getCampaignLevel(altCampaign)];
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
      return 1 << team * 4 + other | 1 << other * 4 + team;
   }

   public final boolean isEarlyLevel() {
      if (campaignLevel < 5) {
         return true;
      }
      return false;
   }

   public static final void addEffect(int type, int time, int radiusPercent, int xPercent, int yPercent) {
      if (effectCount == 4) {
         return;
      }
      int slot = effectCount++;
      effectTypes[slot] = (byte) type;
      effectRadii[slot] = 10560 * radiusPercent / 100;
      effectTimes[slot] = time;
      entityX[unitLimit + slot] = 10560 * xPercent / 100;
      entityY[unitLimit + slot] = 10560 * yPercent / 100;
   }

   public static final int findFreeUnit() {
      for (int unit = 0; unit < unitLimit; unit++) {
         if (unitState[unit] == -2000) {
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
      for (int unit = 0; unit < unitLimit; unit++) {
         if (unitGroup[unit] == source && unitState[unit] == 0) {
            unitGroup[unit] = (byte) target;
            unitSlot[unit] = -1;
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
      for (int unit = 0; unit < unitLimit; unit++) {
         if (unitGroup[unit] == group && unitState[unit] == 0) {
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
      for (int unit = 0; unit < unitLimit; unit++) {
         if (unitGroup[unit] == group && unitState[unit] == 0 && groupFormation[group] == 1) {
            int side = 704 * (unitSlot[unit] / groupRanks[group] * 2 - groupSize[group] / groupRanks[group] + 1) / 2;
            int depth = 704 * (unitSlot[unit] % groupRanks[group]);
            setEntityPosition(unit, groupX[group] + fixMul(groupDirY[group], side) - fixMul(groupDirX[group], depth),
                  groupY[group] - fixMul(groupDirX[group], side) - fixMul(groupDirY[group], depth));
            faceDirection(unit, groupDirX[group], groupDirY[group]);
         }
      }
   }

   public static final void faceDirection(int unit, int dx, int dy) {
      int absX = abs(dx);
      int absY = abs(dy);
      if (absX * 2 < absY) {
         dx = 0;
      }
      if (absY * 2 < absX) {
         dy = 0;
      }
      int direction;
      if ((direction = directionOf(dx, dy)) != 0) {
         unitDirection[unit] = (byte) direction;
      }
   }

   public static final void clearUnitHits() {
      for (int unit = 0; unit < unitLimit; unit++) {
         unitHitFlags[unit] = 0;
      }
   }

   public static final void resetUnit(int unit) {
      unitState[unit] = -2000;
      unitHealth[unit] = 0;
      unitTimer[unit] = 0;
      unitCounter[unit] = 0;
      unitSlot[unit] = -1;
      unitType[unit] = 0;
      entityX[unit] = -64;
      entityY[unit] = -64;
      unitMoveX[unit] = 0;
      unitMoveY[unit] = 0;
   }

   public static final void removeUnit(int unit) {
      if (gameMode == 0 && unit == 0) {
         return;
      }
      if (entityY[unit] < 0) {
         exitSides |= 1;
      }
      if (entityX[unit] > 10560) {
         exitSides |= 2;
      }
      if (entityY[unit] > 10560) {
         exitSides |= 4;
      }
      if (entityX[unit] < 0) {
         exitSides |= 8;
      }
      unitState[unit] = -2000;
      byte group = unitGroup[unit];
      groupUnitCount[group]--;
      if (groupTeam[group] < 2) {
         setUnitCount(groupTeam[group], getUnitCount(groupTeam[group]) - 1);
         return;
      }
      if (unitType[unit] == 6) {
         specialCount--;
         return;
      }
      if (unitType[unit] == 5) {
         leaderCount--;
         return;
      }
      enemyCount--;
   }

   public static final int toScreenX(int x) {
      return toPixels(x) + mapOffsetX;
   }

   public static final int toScreenY(int y) {
      return toPixels(y) + mapOffsetY;
   }

   public static final int scaleCount(int count) {
      if (count <= 2) {
         return count;
      }
      return 2 + (count - 1) * 19 / 100;
   }

   public static final int getGameTime() {
      return gameTime;
   }

   public static final int getClockTicks() {
      return clock.ticks;
   }

   public static final void startClock() {
      clock.start();
      clockRunning = true;
   }

   public static final void stopClock() {
      clock.stop();
      clockRunning = false;
   }

   public static final void resetClock() {
      clock.reset();
      gameTime = 0;
      clockRunning = false;
   }

   // Advances the game time; the time marker is cleared once the time passes it.
   public static final void tickClock() {
      clock.update();
      if (clockRunning) {
         if (timeMarker != -1) {
            int wasAhead = timeMarker > gameTime ? 1 : 0;
            gameTime += 60;
            if (((timeMarker > gameTime ? 1 : 0) ^ wasAhead) != 0) {
               timeMarker = -1;
            }
         } else {
            gameTime += 60;
         }
      }
      tickCount++;
   }

   public static final void updateInput() {
      if (!running) {
         return;
      }
      handleFormationKeys();
      expireMarkers();
      updateMapOffset();
      moveCursor();
      updateSelection();
   }

   public static final void updateGame() {
      if (!running) {
         return;
      }
      if (tickCount % 4 == 0) {
         clearUnitHits();
      }
      updateUnits();
      updateGroups();
      updateCombat();
      updateEffects();
      updateSpawns();
      updateReinforcements();
      updateVisibility();
      updateBattleState();
   }

   public static final void updateBattleState() {
      if (resultLocked) {
         return;
      }
      if (battleState != 1) {
         if (getUnitCount(0) == 0 && getUnitCount(1) == 0) {
            return;
         }
         if (getUnitCount(0) != 1 && getUnitCount(1) != 1) {
            if (getActiveFormation(0) == 3 && getUnitCount(0) != 0 || getActiveFormation(1) == 3 && getUnitCount(1) != 0) {
               battleState = 3;
               return;
            }
            if (getActiveFormation(0) == 1 && getUnitCount(0) != 0 || getActiveFormation(1) == 1 && getUnitCount(1) != 0) {
               battleState = 6;
               return;
            }
            if (getActiveFormation(0) != 2 && getUnitCount(0) != 0 || getActiveFormation(1) != 2 && getUnitCount(1) != 0) {
               battleState = 2;
               return;
            }
            return;
         }
         battleState = 4;
         return;
      }
   }

   public static final void alertEnemies() {
      for (int group = 0; group < 12; group++) {
         if (groupTeam[group] == 2) {
            groupOrder[group] = 3;
         }
      }
      for (int unit = 0; unit < unitLimit; unit++) {
         if (unitState[unit] == 0 && groupTeam[unitGroup[unit]] == 2) {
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
      for (int unit = 0; unit < unitLimit; unit++) {
         int dx = entityX[unit] - targetX;
         int dy = entityY[unit] - targetY;
         if ((hostilityMask & hostilityBit(groupTeam[unitGroup[unit]], team)) != 0 && radius != -1) {
            if (isWithinRadius(dx, dy, radius) && isOnMap(unit)) {
               unitVisibility[unit] |= 1 << team;
               if (groupFormation[group] != 1) {
                  spotted++;
               }
            } else {
               unitVisibility[unit] &= ~(1 << team);
            }
         } else if (unitGroup[unit] == group && groupFormation[group] == 1) {
            if (unitState[unit] == 0) {
               unitSlot[unit] = (byte) slot++;
            } else {
               unitSlot[unit] = -1;
            }
         }
      }
      int dx = groupTargetX[group] - groupX[group];
      int dy = groupTargetY[group] - groupY[group];
      int distance;
      if ((distance = isqrt(fixMul(dx, dx) + fixMul(dy, dy))) > 32) {
         groupDirX[group] = fixDiv(dx, distance);
         groupDirY[group] = fixDiv(dy, distance);
      }
      if (groupFormation[group] == 1) {
         groupSize[group] = (byte) slot;
         groupRanks[group] = (byte) ((slot - 1) / 10 + 1);
      }
      if (groupFormation[group] == 1) {
         sortFormation(group);
      }
      return spotted;
   }

   // Reassigns formation slots so units are ordered across the line, then within each rank block.
   private static final void sortFormation(int group) {
      for (int unit = 0; unit < unitLimit; unit++) {
         if (unitGroup[unit] == group && unitState[unit] == 0) {
            formationOrder[unitSlot[unit]] = (byte) unit;
         }
      }
      boolean sorted;
      do {
         sorted = true;
         for (int slot = 0; slot < groupSize[group] - 1; slot++) {
            byte first = formationOrder[slot];
            byte second = formationOrder[slot + 1];
            if (fixMul(entityX[first], groupDirY[group]) - fixMul(entityY[first], groupDirX[group])
                  > fixMul(entityX[second], groupDirY[group]) - fixMul(entityY[second], groupDirX[group])) {
               formationOrder[slot] = second;
               formationOrder[slot + 1] = first;
               sorted = false;
            }
         }
      } while (!sorted);
      if (groupRanks[group] > 1) {
         for (int start = 0; start < groupSize[group]; start += groupRanks[group]) {
            boolean blockSorted;
            do {
               blockSorted = true;
               for (int offset = 0; offset < groupRanks[group] - 1 && start + offset < groupSize[group] - 1; offset++) {
                  byte first = formationOrder[start + offset];
                  byte second = formationOrder[start + offset + 1];
                  if (fixMul(entityX[first], groupDirX[group]) + fixMul(entityY[first], groupDirY[group])
                        < fixMul(entityX[second], groupDirX[group]) + fixMul(entityY[second], groupDirY[group])) {
                     formationOrder[start + offset] = second;
                     formationOrder[start + offset + 1] = first;
                     blockSorted = false;
                  }
               }
            } while (!blockSorted);
         }
      }
      for (int slot = 0; slot < groupSize[group]; slot++) {
         unitSlot[formationOrder[slot]] = (byte) slot;
      }
   }

   public static final void scheduleReinforcements() {
      if (reinforcementDue != 0) {
         reinforcementTime = getGameTime() + 8000 + reinforcementBase;
         if (fastReinforcements) {
            reinforcementTime -= 6000;
         }
         if (reinforcementDue != reinforcementBase) {
            reinforcementTime += delayFor(reinforcementDue - reinforcementBase);
            return;
         }
      } else {
         reinforcementTime = 0;
      }
   }

   public static final void cycleFormation(int player) {
      if (!inputLocked && running && controlsEnabled) {
         if (getRequestedFormation(player) != 3) {
            setRequestedFormation(player, (getRequestedFormation(player) + 1) % 3);
            setFormationTime(player, getGameTime());
            ordersChanged = true;
         }
         return;
      }
   }

   private static final void updateMapOffset() {
      mapOffsetX = (screenWidth - toPixels(10560)) / 2;
      mapOffsetY = (screenHeight - toPixels(10560)) / 2;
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
      int direction;
      if ((direction = getDirectionKey()) != 0) {
         setCursorX(0, getCursorX(0) + directionX(direction) * 640);
         setCursorY(0, getCursorY(0) + directionY(direction) * 640);
      }
      for (int player = 0; player < playerCount; player++) {
         setCursorX(player, clamp(getCursorX(player), toWorld(screenWidth / 11 - mapOffsetX), toWorld(screenWidth * 10 / 11 - mapOffsetX)));
         setCursorY(player, clamp(getCursorY(player), toWorld(screenHeight / 11 - mapOffsetY), toWorld(screenHeight * 10 / 11 - mapOffsetY)));
      }
   }

   private static final boolean isWithinRadius(int dx, int dy, int radius) {
      if (fixMul(dx, dx) + fixMul(dy, dy) <= fixMul(radius, radius)) {
         return true;
      }
      return false;
   }
}
