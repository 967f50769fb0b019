import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {
   public static int frameDelay = 120;
   public static Display display;
   public static Main instance;
   public static int screenHeight;
   public static int cursor;
   public static int difficulty;
   public static int dataIndexT;
   public static int bestScore2;
   public static int dataIndexV;
   public static int[] pairBuffer;
   public static int selectedIndex;
   public static int cursorY;
   public static int flags;
   public static int cursorX;
   public static int tickCount;
   public static volatile int gameState;
   public static int gold;
   public static int boxHeight;
   public static long baseTime;
   public static Graphics graphics;
   public static int bonus;
   public static int cursorY2;
   public static int enemyCount;
   public static StringBuffer textBuffer;
   public static int levelTimer;
   public static final int[] axisA = new int[]{0, 1, 2, 1, 2, 0};
   public static final int unitCount = Config.unitCount;
   public static final int[] costTable2 = new int[]{128, 64, 70, 76, 83, 32, 64, 76};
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
   public static byte[] attackerIndex;
   public static int[] lastActionTime;
   public static byte[] immunityMask;
   public static byte[] byteBufJ;
   public static byte[] byteBufK;
   public static byte[] byteBufM;
   public static int[] intBufO;
   public static int[] intBufP;
   public static byte[] byteBufSmall;
   public static int[] cornerX;
   public static int[] gridA;
   public static int[] gridB;
   public static int[] gridC;
   public static int[] gridD;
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
   public static boolean endFlag;
   public static String nameCE;
   public static int cameraOriginX;
   public static int cameraOriginY;
   public static int explosionTime;
   public static int explosionX;
   public static int explosionY;
   public static int shotSeedA;
   public static int shotSeedB;
   public static int cursorIndex;
   public static int commandX;
   public static int commandY;
   private static int baseX;
   private static int baseY;
   private static int pushX;
   private static int pushY;
   private static int drag;
   private static boolean dirtyFlag;
   private static int menuTimer;
   public int appFlags;

   private static final void moveUnit(int slot) {
      int now = getTicks();
      setValueC(slot, -getValueC(slot));
      attackFlag = true;
      setValueD(slot, getClockValue());
      int levelLimit;
      int levelDamage;
      int reach = (levelLimit = getValueF2(slot)) + 128;
      setValueE(slot, levelLimit);
      int nearestDistance = 0;

      for(int i = 0; i < 12; ++i) {
         if (enemyTypes[i] == slot) {
            if (unitType[i] == 2) {
               unitType[i] = getByteC(slot);
               setByteA(slot, getByteC(slot));
               setActiveLevel(slot, now - 700);
            }

            nearestDistance = selectTarget(i, getValueA(slot), getValueB(slot), reach);
         }
      }

      if (getValueF2(slot) > 960) {
         levelDamage = getValueF2(slot) - min(nearestDistance, 3) * 960 / 3;
         setValueF(slot, levelDamage);
      }

      if (getValueF2(slot) < 960) {
         setValueF(slot, 960);
      }

   }

   private static final void updateLeader() {
      if (!endFlag) {
         boolean z;
         if (getValueF2(0) < 3520) {
            setValueF(0, getValueF2(0) + 32);
         }

         if ((z = isPressed(8)) && getValueL(0) > 0) {
            clearPressed(8);
            moveUnit(0);
         }

      }
   }

   public static final void startRaid() {
      markUnits();
      hitCount2 = getTicks();
      isBoss = false;
      updateScore();

      int i;
      int slot;
      for(i = 0; i < 8; ++i) {
         slot = i + unitCount + 4;
         gridD[slot] = -64;
      }

      if (fogEnabled) {
         hitCount2 -= 6000;
      } else {
         for(i = 0; i < 8; ++i) {
            slot = i + unitCount + 4;
            gridA[slot] = -768 - randomMod(768);
            gridB[slot] = randomMod(5280) + 2640;
            gridC[slot] = randomMod(5280) + 2640;
            gridD[slot] = 10560 + randomMod(10560) * 2;
         }
      }

   }

   private static final void updateRaid() {
      int now = getTicks();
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
               if (gridD[slot] > 0) {
                  gridA[slot] -= 64;
                  gridD[slot] += gridA[slot];
                  if (gridD[slot] <= 0) {
                     screenX = getScreenX(gridB[slot]);
                     screenY = getScreenY(gridC[slot]);
                     graphics.setColor(0);
                     drawBar(graphics, screenX, screenY - 3, screenY);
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
                  if (enemyTypes[i] < 2 && enemyFlags[i] > 0) {
                     avgX += unitX[i];
                     avgY += unitY[i];
                     ++count;
                  }
               }

               avgX /= count;
               avgY /= count;

               for(i = 0; i < 8; ++i) {
                  slot = i + unitCount + 4;
                  gridB[slot] = avgX + randomMod(6336) - 3168;
                  gridC[slot] = avgY + randomMod(6336) - 3168;
                  gridD[slot] = 10560 + randomMod(10560) / 3;
                  gridA[slot] = -768 - randomMod(768);
               }

               isBoss = true;
            } else {
               for(i = 0; i < 8; ++i) {
                  slot = i + unitCount + 4;
                  if (gridD[slot] > 0) {
                     gridA[slot] -= 64;
                     gridD[slot] += gridA[slot];
                     if (gridD[slot] <= 0) {
                        triggerNearbyUnits(gridB[slot], gridC[slot], 3200);
                        drawSprite(graphics, 19, scaleUp(gridB[slot]), scaleUp(gridC[slot]));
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
            if (entityHealth[i] == 0 && byteBufK[i] != 0) {
               int dx = gridB[i] - cameraOriginX;
               int dy = gridC[i] - cameraOriginY;
               if (absValue(dx) < 544 && absValue(dy) < 1184) {
                  drawWave(i, gridB[i], gridC[i], 0, 1088);
                  lastActionTime[i] = getTicks();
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

            if (entityHealth[lastStage] == 0) {
               boolean delete = hasSlotFlag(lastStage, 256);
               if (delete) {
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
         int elapsed;
         if ((elapsed = getTicks() - explosionTime) > 8000) {
            explosionTime = 0;
         } else if (!(elapsed > 1200)) {
            explosionX += shotSeedA;
            explosionY += shotSeedB;
         }
      }

   }

   private static final void triggerNearbyUnits(int x, int y, int range) {
      for(int i = 0; i < unitCount; ++i) {
         if (entityHealth[i] == 0 && withinRange(gridB[i] - x, gridC[i] - y, range)) {
            if (randomMod(5) == 0) {
               fireAtTarget(i);
            }
         }
      }

   }

   private static final void updateUnitPhysics() {
      int sumX = 0;
      int sumY = 0;
      int count = 0;

      int dirX;
      int dirY;
      int maxSpeed;
      int sepX;
      int sepY;
      for(int i = 0; i < 12; ++i) {
         if (enemyFlags[i] != 0) {
            dirX = 0;
            if (unitType[i] != 2) {
               if (unitType[i] == 1) {
                  dirX = enemyX[i] - unitX[i];
                  dirY = enemyY[i] - unitY[i];
                  maxSpeed = 64;
               } else if (enemyTypes[i] >= 2 && itemStates[i] != 1) {
                  if (itemStates[i] == 3) {
                     dirX = unitX[i] - 5280;
                     dirY = unitY[i] - 5280;
                     maxSpeed = costTable2[4] * 2;
                  } else if (itemStates[i] == 2) {
                     dirX = unitX[slotFlagE[i]] - unitX[i];
                     dirY = unitY[slotFlagE[i]] - unitY[i];
                     maxSpeed = costTable2[4];
                  } else {
                     dirX = unitX[slotFlagE[i]] - unitX[i];
                     dirY = unitY[slotFlagE[i]] - unitY[i];
                     maxSpeed = costTable2[4];
                  }
               } else {
                  dirX = enemyX[i] - unitX[i];
                  dirY = enemyY[i] - unitY[i];
                  if (enemyTypes[i] < 2) {
                     maxSpeed = 320;
                  } else {
                     maxSpeed = costTable2[4];
                  }
               }

               for(int k = 0; k < 4; ++k) {
                  if (byteBufSmall[k] != 0 && byteBufSmall[k] != 2) {
                     sepX = unitX[i] - gridB[unitCount + k];
                     sepY = (unitY[i] - gridC[unitCount + k]) * 3 / 2;
                     int sepR = 1088 + cornerX[k];
                     if (withinRange(sepX, sepY, sepR)) {
                        int dist2 = scaleMul(sepX, sepX) + scaleMul(sepY, sepY);
                        int push = fixedDiv(scaleMul(sepR, sepR) - dist2, sepR * 32);
                        int len = isqrt(dist2);
                        int nx = sepX / len;
                        int ny = sepY / len;
                        dirX += nx * push;
                        dirY += ny * push;
                     }
                  }
               }

               int speedFactor = max(16, 64 - scaleOffset(hitCount[i]) / (enemyFlags[i] * 2));
               int speedLimit = scaleMul(scaleMul(maxSpeed, enemyHealth[i]), speedFactor);
               hitCount[i] = 0;
               int scale = clampedVelocity(dirX, dirY, speedLimit);
               unitX[i] += fixedDiv(dirX, scale);
               unitY[i] += fixedDiv(dirY, scale);
            }
         }
      }

   }

   private static final int clampedVelocity(int x, int y, int limit) {
      int mx = absValue(x);
      int my = absValue(y);
      int len;
      if ((len = max((mx + my) * 2 / 3, max(mx, my))) > limit) {
         return fixedDiv(len, limit);
      } else {
         return 64;
      }
   }

   // Octagonal approximation of the length of (x, y)
   private static final int distanceEstimate(int x, int y) {
      int mx = absValue(x);
      int my = absValue(y);
      int len;
      return len = max((mx + my) * 2 / 3, max(mx, my));
   }

   private static final int pushOffset(int a, int b) {
      if (b > 0) {
         return max(0, a - b);
      } else {
         return b < 0 ? min(0, -a - b) : 0;
      }
   }

   public static final void releaseUnitsOf(int type, int count) {
      if (enemyFlags[type] <= count) {
         return;
      }

      for(int i = 0; i < unitCount; ++i) {
         if (entityTypes[i] == type && entityHealth[i] == 0) {
            killUnit(-1, i);
            if (enemyFlags[type] <= count) {
               return;
            }
         }
      }

   }

   private static final void resetStuckUnit(int slot) {
      if (entityHealth[slot] < getClockValue() - 1200 && entityHealth[slot] != -2000) {
         entityHealth[slot] = -2000;
         setSlotPosition(slot, -64, -64);
      }

   }

   private static final void steerTowardTarget(int slot) {
      int range = 0;
      if (cursorIndex < 90) {
         range = scaleOffset(cursorIndex);
      }

      int dx = commandX - gridB[slot];
      int dy = commandY - gridC[slot];
      if (withinRange(dx, dy, range) && !withinRange(dx, dy, range / 2)) {
         int len = clampedVelocity(dx, dy, 256);
         setSlotPosition(slot, gridB[slot] - fixedDiv(dx, len), gridC[slot] - fixedDiv(dy, len));
      }

   }

   private static final void applyGravity(int slot) {
      gridC[slot] += gridA[slot];
      gridA[slot] += 192;
      if (gridC[slot] >= 11648) {
         gridC[slot] = 11648;
         killUnit(byteBufM[slot], slot);
      }

   }

   private static final void computeFormationA(int slot) {
      byte type = entityTypes[slot];
      if (byteBufJ[slot] != -1) {
         if (byteBufJ[slot] % bufferQ[type] > 0) {
            for(int j = 0; j < unitCount; ++j) {
               if (entityTypes[j] == type && byteBufJ[j] == byteBufJ[slot] - 1) {
                  if (entityHealth[j] != 0) {
                     --byteBufJ[slot];
                     ++byteBufJ[j];
                  }
                  break;
               }
            }
         }

         drag = costTable2[byteBufK[slot]];
         if (enemyTypes[type] < 2) {
            drag *= 2;
         }

         int offY = 704 * (byteBufJ[slot] / bufferQ[type] * 2 - rallyGroup[type] / bufferQ[type] + 1) / 2;
         int offX = 704 * (byteBufJ[slot] % bufferQ[type]);
         int tx = unitX[type] + scaleMul(homeY[type], offY) - scaleMul(homeX[type], offX);
         int ty = unitY[type] - scaleMul(homeX[type], offY) - scaleMul(homeY[type], offX);
         offX = tx - baseX;
         offY = ty - baseY;
         int dot;
         if ((dot = scaleMul(offX, homeX[type]) + scaleMul(offY, homeY[type])) < 0) {
            offX = (offX - scaleMul(dot, homeX[type])) / 4;
            offY = (offY - scaleMul(dot, homeY[type])) / 4;
         }

         offX /= 5;
         offY /= 5;
         int len = clampedVelocity(offX, offY, drag / 2);
         pushX = fixedDiv(offX, len);
         pushY = fixedDiv(offY, len);
      }

   }

   private static final void computeFormationB(int slot) {
      byte type = entityTypes[slot];
      if (byteBufJ[slot] != -1) {
         drag = costTable2[byteBufK[slot]] * 2;
         if (enemyTypes[type] < 2) {
            drag *= 2;
         }

         int offX = 1088 * (byteBufJ[slot] / bufferQ[type] * 2 - bufferQ[type] + 1) / 2;
         int offY = 1088 * (byteBufJ[slot] % bufferQ[type] * 2 - bufferQ[type] + 1) / 2;
         int tx = unitX[type] + scaleMul(homeY[type], offX) - scaleMul(homeX[type], offY);
         int ty = unitY[type] - scaleMul(homeX[type], offX) - scaleMul(homeY[type], offY);
         offX = tx - baseX;
         offY = ty - baseY;
         offX /= 5;
         offY /= 5;
         int len = clampedVelocity(offX, offY, costTable2[byteBufK[slot]] * 2);
         pushX = fixedDiv(offX, len);
         pushY = fixedDiv(offY, len);
      }

   }

   private static final void computeWanderTarget(int slot) {
      byte type = entityTypes[slot];
      int dx = unitX[type] - baseX + scaleOffset(slot * 17 % 21 - 10);
      int dy = unitY[type] - baseY + scaleOffset(slot * 3 % 21 - 10);
      int div = unitType[type] == 3 ? 10 : 20;
      drag = unitType[type] == 3 ? 384 : costTable2[byteBufK[slot]];
      if (enemyTypes[type] < 2) {
         drag *= 2;
      }

      int len = clampedVelocity(dx / div, dy / div, drag);
      pushX = fixedDiv(dx / div, len);
      pushY = fixedDiv(dy / div, len);
   }

   private static final void startSiege(int slot) {
      byte type = entityTypes[slot];
      byte target = slotFlagE[type];
      int dx = unitX[target] - baseX;
      int dy = unitY[target] - baseY;
      drag = costTable2[byteBufK[slot]];
      if (enemyTypes[type] < 2) {
         drag *= 2;
      }

      int len = clampedVelocity(dx / 20, dy / 20, costTable2[byteBufK[slot]]);
      pushX = fixedDiv(dx / 20, len);
      pushY = fixedDiv(dy / 20, len);
      if (explosionTime == 0 && withinRange(dx, dy, 3840)) {
         explosionTime = getTicks();
         explosionX = gridB[slot];
         explosionY = gridC[slot];
         shotSeedA = (dx + randomMod(1280) - 640) / 30;
         shotSeedB = (dy + randomMod(1280) - 640) / 30;
         setSlotFlag(slot, 4, true);
         attackerIndex[slot] = (byte)findSlotOf(target);
      }

   }

   private static final void computeRallyTarget(int slot) {
      byte target;
      int dx;
      int dy;
      if ((target = attackerIndex[slot]) == -1) {
         dx = baseX - 5280;
         dy = baseY - 5280;
      } else {
         dx = baseX - gridB[target];
         dy = baseY - gridC[target];
      }

      drag = costTable2[byteBufK[slot]] * 2;
      int len = clampedVelocity(dx, dy, costTable2[byteBufK[slot]] * 2);
      pushX = fixedDiv(dx, len);
      pushY = fixedDiv(dy, len);
   }

   private static final void clearStaleTarget(int slot) {
      byte type = entityTypes[slot];
      if (enemyTypes[type] < 2) {
         int dx = unitX[type] - baseX;
         int dy = unitY[type] - baseY;
         int len = clampedVelocity(dx / 10, dy / 10, 64);
         pushX = fixedDiv(dx / 10, len);
         pushY = fixedDiv(dy / 10, len);
      }

      if (entityHealth[attackerIndex[slot]] != 0) {
         attackerIndex[slot] = -1;
      }

   }

   private static final void applySeparation(int slot) {
      int sumX = 0;
      byte type = entityTypes[slot];

      for(int j = 0; j < unitCount; ++j) {
         if (slot != j && entityHealth[j] == 0 && absValue(gridB[j] - baseX) <= 1280 && absValue(gridC[j] - baseY) <= 1280) {
            int dx = baseX - gridB[j];
            int dy = baseY - gridC[j];
            byte other;
            if ((other = entityTypes[j]) != type) {
               int dot = scaleMul(dx, homeX[type]) + scaleMul(dy, homeY[type]);
               if (withinRange(dx, dy, 1088)) {
                  if (dot < 0) {
                     intBufO[j] -= scaleOffset(signOf(dx));
                     intBufP[j] -= scaleOffset(signOf(dy));
                     setSlotPosition(j, gridB[j] - scaleOffset(signOf(dx)), gridC[j] - scaleOffset(signOf(dy)));
                     setSlotFlag(j, 16, true);
                     byteBufM[j] = (byte)type;
                  }

                  if (withinRange(dx, dy, 816)) {
                     pushX += scaleOffset(signOf(dx)) / 2;
                     pushY += scaleOffset(signOf(dy)) / 2;
                  }
               }

               if (absValue(dx) < 1280 && absValue(dy) < 1280 && dot < 0 && (lastLives & pairMask(enemyTypes[type], enemyTypes[other])) != 0) {
                  attackEnemy(slot, j);
               }
            } else if (withinRange(dx, dy, 544)) {
               pushX += scaleOffset(signOf(dx)) / 2;
               pushY += scaleOffset(signOf(dy)) / 2;
            }
         }
      }

   }

   private static final void flagRedraw(int slot) {
      dirtyFlag = true;
   }

   private static final void engageNearby(int slot) {
      byte type = entityTypes[slot];

      for(int j = 0; j < unitCount; ++j) {
         if (slot != j && entityHealth[j] == 0) {
            int dx = baseX - gridB[j];
            int dy = baseY - gridC[j];
            if (absValue(dx) <= 1280 && absValue(dy) <= 1280) {
               int range;
               if (hasSlotFlag(slot, 16) && byteBufM[slot] == entityTypes[j]) {
                  range = 272;
               } else {
                  range = 816;
               }

               if (withinRange(dx, dy, range)) {
                  killUnit(type, j);
               }

               if (unitType[entityTypes[j]] == 3) {
                  setSlotFlag(slot, 4, true);
                  attackerIndex[slot] = (byte)j;
                  setSlotFlag(slot, 16, true);
                  byteBufM[slot] = entityTypes[j];
               }

               dirtyFlag = true;
            }
         }
      }

   }

   private static final void separateFromAllies(int slot) {
      byte type = entityTypes[slot];
      int sumX = 0;

      for(int j = 0; j < unitCount; ++j) {
         if (slot != j && entityHealth[j] == 0) {
            byte other = entityTypes[j];
            int dx = baseX - gridB[j];
            int dy = baseY - gridC[j];
            if (type == other) {
               if (withinRange(dx, dy, 1360)) {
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
                  if (attackerIndex[slot] != j) {
                     if (mx < 1088 && my < 1088) {
                        pushX += pushOffset(1088, dx) / 16;
                        pushY += pushOffset(1088, dy) / 16;
                     }

                     if (attackerIndex[slot] == -1 && byteBufK[slot] != 5 && (lastLives & pairMask(enemyTypes[type], enemyTypes[other])) != 0 && (enemyTypes[type] >= 2 || (immunityMask[j] & 1 << type) != 0)) {
                        attackerIndex[slot] = (byte)j;
                        dirtyFlag = true;
                     }
                  } else {
                     dirtyFlag = true;
                     moveUnitThrottled(slot, -dx, -dy);
                     if (absValue(dx) <= 1280 && absValue(dy) <= 1280) {
                        if (absValue(dx) < 1280 && absValue(dy) < 1280) {
                           attackEnemy(slot, j);
                        } else {
                           pushX -= 2 * scaleOffset(signOf(dx));
                           pushY -= 2 * scaleOffset(signOf(dy));
                        }
                     } else {
                        attackerIndex[slot] = -1;
                     }
                  }
               }
            }
         }
      }

   }

   static {
      textBuffer = new StringBuffer();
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
      attackerIndex = new byte[unitCount];
      lastActionTime = new int[unitCount];
      immunityMask = new byte[unitCount];
      byteBufJ = new byte[unitCount];
      byteBufK = new byte[unitCount];
      byteBufM = new byte[unitCount];
      intBufO = new int[unitCount];
      intBufP = new int[unitCount];
      byteBufSmall = new byte[4];
      cornerX = new int[4];
      gridA = new int[bufSize];
      gridB = new int[bufSize];
      gridC = new int[bufSize];
      gridD = new int[bufSize];
      difficulty = 3;
      gameState = 0;
      pairBuffer = new int[2];
   }
}
