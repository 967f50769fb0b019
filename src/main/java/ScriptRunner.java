/**
 * Interprets level scripts as bytecode run by up to eight cooperative threads over one 768-byte
 * buffer. appendScript copies script bytes in and starts a thread at their first byte; each logic
 * step then calls runThreads, which steps every thread opcode by opcode until it meets a wait that
 * still holds, reaches position 768, or an opcode ends the whole pass. execOne hands each opcode
 * to five handler groups: jumps, waits, group actions, settings and events. Scripts name unit
 * groups and threads by slot numbers 0 to 127, mapped through slotGroup and slotThread, and
 * spawnGroup and splitGroup create groups and place their units.
 */
public final class ScriptRunner {
	/**
	 * Read position of each thread in script; 768, the buffer length, marks a free or finished
	 * thread.
	 */
	public static int[] threadPos = new int[8];
	/**
	 * Condition code passed to testCondition for each thread, or -1 when the thread is not
	 * waiting.
	 */
	public static byte[] threadWaitCond = new byte[8];
	/**
	 * Argument used with the thread's wait condition, such as the game time a timed wait ends at.
	 */
	public static int[] threadWaitArg = new int[8];
	/**
	 * Slot to group index, set by spawnGroup and -1 there when no group was free; handlers check
	 * for -1 before use.
	 */
	public static byte[] slotGroup = new byte[128];
	/**
	 * Slot to thread index, set when op 2 starts a thread for a slot, so op 3 can end that thread
	 * later.
	 */
	public static byte[] slotThread = new byte[128];
	/**
	 * Holds all loaded script code; op 4 also writes its loop counters back into it at run time.
	 */
	public static byte[] script = new byte[768];

	/**
	 * Next free index in script; appendScript adds bytes from here.
	 */
	public static int scriptTop;

	/**
	 * Empties the script buffer and frees all eight threads; a thread's wait state is set again by
	 * allocThread when it is reused.
	 */
	public static final void reset() {
		scriptTop = 0;

		for (int thread = 0; thread < 8; thread++) {
			threadPos[thread] = 768;
		}
	}

	/**
	 * Appends gameBuffer bytes from 0 up to the offset returned for this level and starts a thread
	 * on them.
	 */
	public static final void loadLevel(int level) {
		appendScript(0, Main.findResourceOffset("levels", level, false));
	}

	/**
	 * Copies gameBuffer[from, to) to the end of script and starts a thread at the first copied
	 * byte; input longer than the space left after scriptTop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static final void appendScript(int from, int to) {
		int start = scriptTop;
		for (int pos = from; pos < to; pos++) {
			script[scriptTop++] = Main.gameBuffer[pos];
		}

		allocThread(-1, start);
	}

	/**
	 * Starts a thread at pos in the lowest-numbered free thread and clears its wait; slot -1
	 * records no slot mapping.
	 */
	public static final void allocThread(int slot, int pos) {
		int freeThread = -1;

		for (int thread = 0; thread < 8;
				thread++) {
			if (threadPos[thread] == 768) {
				freeThread = thread;
				break;
			}
		}

		// With all eight threads busy the request is dropped silently.
		if (freeThread == -1) {
			return;
		}

		if (slot != -1) {
			slotThread[slot] = (byte) freeThread;
		}

		threadPos[freeThread] = pos;
		threadWaitCond[freeThread] = -1;
	}

	/**
	 * Advances the clock, then returns true without running logic when a message is flushed or the
	 * level or mission end check fires; otherwise updates the world and runs the threads, and
	 * returns false even when that work threw.
	 */
	public static final boolean runLogicStep() {
		Main.tickClock();

		if (Main.flushMessage()) {
			return true;
		}

		if (Main.checkLevelEnd(Main.getGameTime())) {
			return true;
		}

		if (Main.checkMissionEnd(Main.getGameTime())) {
			return true;
		}
		Main.levelStarted = true;

		try {
			Main.updateLogic();
			runThreads(false);
			// Cleared after the threads run, so a flag set during updateLogic is seen by wait
			// codes 11 to 13 in this step only.
			Main.orderGiven = false;
			Main.formationChanged = false;
			Main.exitEdgeMask = 0;
			Main.requestScreenUpdate(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Runs up to two logic steps per tick; the second is skipped when the first stopped early.
	 */
	public static final void runTick() {
		if (runLogicStep()) {
			return;
		}

		runLogicStep();
	}

	/**
	 * Returns true while a waiting thread must keep waiting, comparing a game counter with value;
	 * e.g. code 0 holds until game time reaches value and code 1 while more than value enemy units
	 * remain. Unknown codes return false, ending the wait at once.
	 */
	public static final boolean testCondition(int condition, int value) {
		switch (condition) {
			case 0:
				if (value > Main.getGameTime()) {
					return true;
				}
				return false;
			case 1:
				if (Main.enemyUnitsLeft > value) {
					return true;
				}
				return false;
			case 2:
				if (Main.enemyUnitsKilled < value) {
					return true;
				}
				return false;
			case 3:
				if (Main.enemyKind6Left > value) {
					return true;
				}
				return false;
			case 4:
				if (Main.enemyKind6Killed < value) {
					return true;
				}
				return false;
			case 5:
				if (Main.enemyKind5Left > value) {
					return true;
				}
				return false;
			case 6:
				if (Main.enemyKind5Killed < value) {
					return true;
				}
				return false;
			case 7:
				if (Main.getUnitCount(0) > value) {
					return true;
				}
				return false;
			case 8:
				if (Main.getUnitCount(1) > value) {
					return true;
				}
				return false;
			case 9:
				if ((Main.getUnitCount(0) + Main.getUnitCount(1)) > value) {
					return true;
				}
				return false;
			// Holds only while both team 0 and team 1 have more than value units.
			case 10:
				if ((Main.getUnitCount(0) > value) && (Main.getUnitCount(1) > value)) {
					return true;
				}
				return false;
			case 11:
				if (!Main.orderGiven) {
					return true;
				}
				return false;
			case 12:
				if (!Main.formationChanged) {
					return true;
				}
				return false;
			case 13:
				if ((Main.exitEdgeMask & value) == 0) {
					return true;
				}
				return false;
		}
		return false;
	}

	/**
	 * Steps threads 0 to 7 in order; an opcode returning true abandons the rest of the pass, so
	 * later threads wait for the next one. Unless force is set, nothing runs once the level has
	 * ended.
	 */
	public static final void runThreads(boolean force) {
		if (Main.levelEnded && !force) {
			return;
		}

		// Highlight phases: while highlightTime is set the pass is skipped until it is over 1000
		// old, then the caption is queued; on the following pass highlightTime is -1, so the
		// highlight is cleared and threads run again.
		if (Main.highlightUnit != -1 && !force) {
			if (Main.highlightTime != -1) {
				if (Main.highlightTime < (Main.getGameTime() - 1000)) {
					if (Main.highlightCaption != null) {
						Main.queueMessage(Main.highlightCaption, true);
					}
					Main.highlightCaption = null;
					Main.highlightTime = -1;
				}
				return;
			} else {
				Main.highlightUnit = -1;
			}
		}

		for (int thread = 0; thread < 8;
				thread++) {
			while (threadPos[thread] < 768) {
				if (threadWaitCond[thread] != -1) {
					// the thread keeps waiting while its condition still holds
					if (testCondition(threadWaitCond[thread], threadWaitArg[thread])) {
						break;
					}
					// The condition no longer holds, so the thread goes straight on to its next
					// opcode in this pass.
					threadWaitCond[thread] = -1;
				}

				// A true result stops the whole pass, including threads not yet reached.
				if (execOne(thread)) {
					return;
				}
			}
		}
	}

	/**
	 * Returns the signed byte at the thread's position and advances it by one, so operands range
	 * from -128 to 127.
	 */
	public static final int readByte(int thread) {
		int pos = threadPos[thread];
		threadPos[thread] = threadPos[thread] + 1;
		return script[pos];
	}

	/**
	 * Like readByte but masked to 0..255, for bytes that are joined into 16-bit values.
	 */
	public static final int readUnsignedByte(int thread) {
		int pos = threadPos[thread];
		threadPos[thread] = threadPos[thread] + 1;
		pos = script[pos] & 0xFF;
		return pos;
	}

	/**
	 * Handles control-flow opcodes, with signed offsets added to base, so a target lies at most
	 * 128 bytes back or 127 forward. Op 1 jumps, 2 starts a thread at the target for a slot, 5
	 * ends this thread, and 80, 110 and 81 jump only when their test succeeds. Every case returns
	 * false, so these ops never end a pass.
	 */
	public static final boolean execJump(int thread, int op, int base) {
		switch (op) {
			case 3:
				// Ending a thread just sets its position to 768, which also frees it for
				// allocThread.
				threadPos[slotThread[readByte(thread)]] = 768;
				break;
			case 5:
				threadPos[thread] = 768;
				break;
			case 1:
				base = base + readByte(thread);
				threadPos[thread] = base;
				break;
			case 2:
				base = base + readByte(thread);
				allocThread(readByte(thread), base);
				break;
			case 4:
				// inline loop counter: jump back while it is non-zero, else reload it from the next byte and go on
				base = base + readByte(thread);
				// Example: bytes [4, -5, 2, 2] with counter 2 jump back twice as it counts to 0;
				// the third time the counter is reloaded with 2 and both bytes are skipped, so the
				// loop body runs three times in all and is ready to loop again.
				if (script[threadPos[thread]] != 0) {
					int counterPos = threadPos[thread];
					script[counterPos] = (byte) (script[counterPos] - 1);
					threadPos[thread] = base;
				} else {
					script[threadPos[thread]] = script[threadPos[thread] + 1];
					threadPos[thread] += 2;
				}
				break;
			case 80:
				base = base + readByte(thread);
				byte groupIndex = slotGroup[readByte(thread)];
				int expectedFormation = readByte(thread);
				// A missing group (-1) falls through instead of jumping.
				if ((groupIndex != -1) && (Main.groupFormation[groupIndex] != expectedFormation)) {
					threadPos[thread] = base;
					return false;
				}
				break;
			case 110:
				base = base + readByte(thread);
				int team = readByte(thread);
				int minCount = readByte(thread);
				// Jumps while the team has fewer than minCount units.
				if (Main.getUnitCount(team) < minCount) {
					threadPos[thread] = base;
					return false;
				}
				break;
			case 81:
				base = base + readByte(thread);
				if (Main.randomMod(100) < readByte(thread)) {
					threadPos[thread] = base;
					return false;
				}
				break;
			default:
				return false;
		}
		return false;
	}

	/**
	 * Handles opcodes that set a wait: each stores a condition code and argument and returns
	 * false, so runThreads tests the wait before this thread's next opcode and usually stops the
	 * thread there.
	 */
	public static final boolean execWait(int thread, int op, int base) {
		int first;
		int second;
		switch (op) {
			case 65:
				first = readByte(thread);
				second = readByte(thread);
				threadWaitCond[thread] = 0;
				// Minutes then seconds: operands 1 and 30 give a deadline 60000 + 30000 = 90000
				// units after now.
				threadWaitArg[thread] = Main.getGameTime() + (first * 60000) + (second * 1000);
				return false;
			case 90:
				first = readByte(thread);
				second = readByte(thread);
				threadWaitCond[thread] = 0;
				// Random deadline between first and second seconds; operands 2 and 5 give 2000
				// plus randomMod(3001).
				threadWaitArg[thread] = Main.getGameTime() + (first * 1000) + Main.randomMod((second - first) * 1000 + 1);
				return false;
			case 98:
				// Java reads the operands left to right, so minutes come first; a zero delay only
				// sets countdownEnd to now and does not wait.
				int delay = readByte(thread) * 60000 + readByte(thread) * 1000;
				Main.countdownEnd = Main.getGameTime() + delay;
				if (delay != 0) {
					threadWaitCond[thread] = 0;
					threadWaitArg[thread] = Main.countdownEnd;
				}
				return false;
			case 67:
				threadWaitCond[thread] = 2;
				// Two unsigned bytes form a big-endian count, e.g. 0x01 and 0x2C give 300, which
				// is scaled and then waited on until that many enemies have been killed.
				first = readUnsignedByte(thread);
				threadWaitArg[thread] = first;
				threadWaitArg[thread] = threadWaitArg[thread] << 8;
				first = readUnsignedByte(thread);
				second = threadWaitArg[thread] | first;
				threadWaitArg[thread] = Main.scaleCount(second);
				return false;
			case 66:
				// Waits while more enemy units are left than the scaled operand.
				threadWaitCond[thread] = 1;
				first = readByte(thread);
				threadWaitArg[thread] = Main.scaleCount(first);
				return false;
			case 91:
				// Ops 91, 92, 94 and 95 wait on kind-6 and kind-5 enemy counts with the raw
				// operand, unlike 66 and 67, which scale it.
				threadWaitCond[thread] = 3;
				first = readByte(thread);
				threadWaitArg[thread] = first;
				return false;
			case 95:
				threadWaitCond[thread] = 6;
				first = readByte(thread);
				threadWaitArg[thread] = first;
				return false;
			case 92:
				threadWaitCond[thread] = 4;
				first = readByte(thread);
				threadWaitArg[thread] = first;
				return false;
			case 94:
				threadWaitCond[thread] = 5;
				first = readByte(thread);
				threadWaitArg[thread] = first;
				return false;
			case 82:
				// Operand 0 to 3 picks code 7 to 10 (team 0, team 1, their sum, or both teams),
				// waiting while that count is above the scaled second operand.
				threadWaitCond[thread] = (byte) (7 + readByte(thread));
				threadWaitArg[thread] = Main.scaleCount(readByte(thread));
				return false;
			case 102:
				// Ops 102 and 103 wait while orderGiven or formationChanged stays false.
				threadWaitCond[thread] = 11;
				return false;
			case 103:
				threadWaitCond[thread] = 12;
				return false;
			case 106:
				// Waits until exitEdgeMask shares a bit with the operand mask.
				threadWaitCond[thread] = 13;
				first = readByte(thread);
				threadWaitArg[thread] = first;
				return false;
		}
		return false;
	}

	/**
	 * Handles group opcodes; slot operands map through slotGroup, and when a group is -1 the
	 * opcode does nothing, but its operands have already been read, so the thread's position stays
	 * aligned. Every case returns false.
	 */
	public static final boolean execAction(int thread, int op, int base) {
		byte groupIndex;
		byte otherGroup;
		int value;
		int x;
		int y;
		switch (op) {
			case 64:
				int owner = readByte(thread);
				int newSlot = readByte(thread);
				int kind = readByte(thread);
				int minCount = Main.scaleCount(readByte(thread));
				int maxCount = Main.scaleCount(readByte(thread));
				// Positions are percentages of 10560, e.g. 25 gives 2640 and 50 gives 5280, the
				// centre point spawnGroup faces.
				x = 10560 * readByte(thread) / 100;
				y = 10560 * readByte(thread) / 100;
				// The size is drawn between the scaled minimum and maximum, both inclusive.
				spawnGroup(owner, newSlot, kind, minCount + Main.randomMod(maxCount - minCount + 1), x, y);
				return false;
			case 77:
				groupIndex = slotGroup[readByte(thread)];
				otherGroup = slotGroup[readByte(thread)];
				if ((groupIndex != -1) && (otherGroup != -1)) {
					Main.groupOrder[groupIndex] = 2;
					Main.targetGroup[groupIndex] = otherGroup;
				}
				return false;
			case 79:
				groupIndex = slotGroup[readByte(thread)];
				value = Main.scaleCount(readByte(thread));
				if (groupIndex != -1) {
					Main.releaseUnitsOf(groupIndex, value);
				}
				return false;
			case 93:
				groupIndex = slotGroup[readByte(thread)];
				int moveSlot = readByte(thread);
				value = Main.scaleCount(readByte(thread));
				int order = readByte(thread);
				if (groupIndex == -1) {
					return false;
				}
				splitGroup(groupIndex, moveSlot, value, order);
				return false;
			case 78:
				groupIndex = slotGroup[readByte(thread)];
				if (groupIndex != -1) {
					Main.arrangeFormation(groupIndex);
				}
				return false;
			case 74:
				groupIndex = slotGroup[readByte(thread)];
				x = 10560 * readByte(thread) / 100;
				y = 10560 * readByte(thread) / 100;
				// Speed as a percentage of 64, the default spawnGroup sets: 50 gives (50 << 6) /
				// 100 = 32.
				value = (readByte(thread) << 6) / 100;
				if (groupIndex == -1) {
					return false;
				}
				Main.orderGroup(groupIndex, x, y, 0);
				Main.groupSpeed[groupIndex] = value;
				return false;
			case 76:
				groupIndex = slotGroup[readByte(thread)];
				otherGroup = slotGroup[readByte(thread)];
				if ((groupIndex != -1) && (otherGroup != -1)) {
					Main.mergeGroups(groupIndex, otherGroup);
				}
				return false;
			case 73:
				groupIndex = slotGroup[readByte(thread)];
				value = readByte(thread);
				if (groupIndex == -1) {
					return false;
				}
				Main.groupFormation[groupIndex] = (byte) value;
				// For teams 0 and 1, the formation is also pushed to the team's requested and
				// active formation and the special start time is reset; formation 3 also selects
				// that team.
				if (Main.groupTeam[groupIndex] < 2) {
					Main.setRequestedFormation(Main.groupTeam[groupIndex], Main.groupFormation[groupIndex]);
					Main.setActiveFormation(Main.groupTeam[groupIndex], Main.groupFormation[groupIndex]);
					Main.formationChanged = false;
					if (value == 3) {
						Main.selectTeam(Main.groupTeam[groupIndex]);
					}
					Main.setSpecialStartTime(Main.groupTeam[groupIndex], -1);
					Main.refreshActions();
				}
				return false;
		}
		return false;
	}

	/**
	 * Handles setting opcodes; only 111, which loads terrain, returns true and so ends the pass.
	 */
	public static final boolean execMisc(int thread, int op, int base) {
		int chanceFactor;
		switch (op) {
			case 86:
				Main.addEffect(1, 0, readByte(thread), readByte(thread), readByte(thread));
				return false;
			case 88:
				Main.addEffect(3, 0, readByte(thread), readByte(thread), readByte(thread));
				return false;
			case 87:
				// the four operand bytes are skipped
				readByte(thread);
				readByte(thread);
				readByte(thread);
				readByte(thread);
				return false;
			case 99:
				// A factor followed by eight bytes; each product becomes a bonus chance that
				// initUnit tests against randomMod(10000).
				chanceFactor = readByte(thread);
				for (int index = 0; index < 8;
						index++) {
					Main.bonusChance[index] = chanceFactor * readByte(thread);
				}
				return false;
			case 100:
				// Two unsigned bytes form a big-endian 16-bit value.
				Main.cursorY2 = readUnsignedByte(thread) << 8;
				Main.cursorY2 |= readUnsignedByte(thread);
				return false;
			case 89:
				Main.rainIntensity = readByte(thread);
				return false;
			case 113:
				Main.phase = readByte(thread);
				return false;
			case 114:
				Main.phase = readByte(thread);
				Main.phaseLocked = true;
				return false;
			case 112:
				Main.enemyCount = readByte(thread) * 10;
				return false;
			case 109:
				Main.scoreStat = readByte(thread);
				return false;
			case 111:
				Main.loadTerrain(readByte(thread));
				return true;
		}
		return false;
	}

	/**
	 * Handles level events; ops 83, 84, 85 and 70 return true, so the pass stops after ending the
	 * level, queueing a message or starting a highlight, and the rest return false.
	 */
	public static final boolean execEvent(int thread, int op, int base) {
		switch (op) {
			case 104:
				Main.setShield(readByte(thread), true);
				return false;
			case 105:
				Main.raidSkipAimed = true;
				Main.raidAimedOnly = false;
				return false;
			case 101:
				// Text operands index names from 162 upward.
				Main.setStatusText(Main.getName(162 + readByte(thread)));
				return false;
			case 83:
				Main.levelEnded = true;
				Main.finishLevel(Main.getGameTime());
				return true;
			case 84:
				Main.levelEnded = true;
				// Game mode 1 finishes a mission instead of a level.
				if (Main.gameMode == 1) {
					Main.finishMission(Main.getGameTime());
				} else {
					Main.finishLevel(Main.getGameTime());
				}
				return true;
			case 85:
				Main.queueMessage(Main.getName(162 + readByte(thread)), false);
				return true;
			case 75:
				Main.alertEnemies();
				return false;
			case 116:
				Main.formationChangeAllowed = false;
				Main.refreshActions();
				return false;
			case 117:
				Main.formationChangeAllowed = true;
				Main.refreshActions();
				return false;
			case 96:
				Main.raidSkipAimed = false;
				Main.raidAimedOnly = true;
				return false;
			case 97:
				// Moves the sweep point to a unit found in the slot's group; when none is found
				// the point is left as it was.
				int leadUnit = Main.findGroupUnit(slotGroup[readByte(thread)]);
				if (leadUnit == -1) {
					return false;
				}
				Main.sweepX = Main.entityX[leadUnit];
				Main.sweepY = Main.entityY[leadUnit];
				return false;
			case 69:
				Main.raidMinDelay = readByte(thread) * 1000;
				Main.raidMaxDelay = readByte(thread) * 1000;
				Main.scheduleNextRaid();
				return false;
			case 68:
				Main.startRaid();
				return false;
			case 71:
				Main.inputLocked = true;
				Main.refreshActions();
				return false;
			case 72:
				// Before unlocking input, moves each team's cursor to a group of that team, if it
				// has one.
				for (int team = 0; team < Main.playerCount;
						team++) {
					int group = Main.findTeamGroup(team);
					if (group != -1) {
						Main.setCursorX(team, Main.groupX[group]);
						Main.setCursorY(team, Main.groupY[group]);
					}
				}
				Main.inputLocked = false;
				Main.refreshActions();
				return false;
			case 107:
				Main.hostilityMask |= Main.hostilityBit(readByte(thread), readByte(thread));
				return false;
			case 115:
				Main.computeStats(Main.getGameTime());
				Main.setStatusText(Main.getEmptyText());
				return false;
			case 70:
				// If no unit is found, highlightUnit becomes -1 and runThreads shows nothing, but
				// the name operand is still read and the pass still stops.
				Main.highlightUnit = Main.findGroupUnit(slotGroup[readByte(thread)]);
				int nameIndex = readByte(thread);
				if (Main.highlightUnit != -1) {
					Main.highlightTime = Main.getGameTime();
					Main.highlightCaption = Main.getName(162 + nameIndex);
				}
				return true;
		}
		return false;
	}

	/**
	 * Executes one opcode; the op sets of the five handlers do not overlap, so at most one acts,
	 * and an unknown op consumes only its own byte. Returns true when the handler ends the pass.
	 */
	public static final boolean execOne(int thread) {
		// jump offsets are relative to the position of the opcode
		int base = threadPos[thread];
		int op = readByte(thread);
		return (execJump(thread, op, base) || execWait(thread, op, base) || execAction(thread, op, base) || execMisc(thread, op, base)) || execEvent(thread, op, base);
	}

	/**
	 * Resets the unit's fields, adds it to group and places it at x, y; unit -1 is ignored. Teams
	 * 0 and 1 raise their unit count, other owners raise the kind-6 or kind-5 counter, and any
	 * other kind raises enemyUnitsLeft and may get a bonus.
	 */
	public static final void initUnit(int unit, int kind, int group, int x, int y) {

		if (unit == -1) {
			return;
		}

		Main.unitGroup[unit] = (byte) group;
		Main.groupUnitCount[group] = (byte) (Main.groupUnitCount[group] + 1);
		Main.unitDeathTime[unit] = 0;
		Main.unitFacing[unit] = 4;
		Main.unitTarget[unit] = -1;
		Main.hitPoints[unit] = (short) Main.kindHitPoints[kind];
		Main.unitHitTime[unit] = -2000;
		Main.unitTurnTime[unit] = 0;
		Main.unitMarkedBy[unit] = 0;
		Main.formationSlot[unit] = -1;
		Main.unitKind[unit] = (byte) kind;
		Main.unitFlags[unit] = 0;
		Main.unitPushedBy[unit] = -1;
		Main.unitBonus[unit] = -1;

		if (Main.groupTeam[group] < 2) {
			Main.setUnitCount(Main.groupTeam[group], Main.getUnitCount(Main.groupTeam[group]) + 1);
		} else if (kind == 6) {
			Main.enemyKind6Left++;
		} else if (kind == 5) {
			Main.enemyKind5Left++;
		} else {
			// Each bonus except 3 gets its own draw out of 10000; when several succeed, the
			// highest index wins because later ones overwrite.
			for (int bonus = 0; bonus < 8; bonus++) {
				if ((Main.bonusChance[bonus] != 0) && (bonus != 3) && (Main.randomMod(10000) < Main.bonusChance[bonus])) {
					Main.unitBonus[unit] = (byte) bonus;
				}
			}
			Main.enemyUnitsLeft++;
		}

		Main.setEntityPosition(unit, x, y);
	}

	/**
	 * Moves up to count living units of group into a new group made for slot. Candidates are
	 * sorted by y for even orders or by x for odd ones; orders 0 and 3 take the low end, others
	 * the high end, e.g. order 2 takes the units with the largest y.
	 */
	public static final void splitGroup(int group, int slot, int count, int order) {
		// Count 0 places no units and leaves the new group's unit count at 0 until it is set at
		// the end.
		spawnGroup(Main.groupTeam[group], slot, 0, 0, Main.groupX[group], Main.groupY[group]);

		byte newGroup = slotGroup[slot];
		if (newGroup == -1) {
			return;
		}

		int found = 0;

		for (int unit = 0; unit < Main.unitCount;
				unit++) {
			// initUnit sets unitDeathTime to 0, so 0 marks a living unit here.
			if ((Main.unitGroup[unit] == group) && (Main.unitDeathTime[unit] == 0)) {
				Main.sortedUnits[found++] = (byte) unit;
			}

		}

		// When fewer are found than requested, all of them move.
		int moved = Main.min(count, found);

		// bubble sort the candidates by column or by row, depending on the order bit
		boolean sorted;
		do {
			sorted = true;
			for (int index = 0; index < found - 1; index++) {
				byte current = Main.sortedUnits[index];
				byte next = Main.sortedUnits[index + 1];
				boolean swap;
				if ((order & 1) == 0) {
					swap = Main.entityY[current] > Main.entityY[next];
				} else {
					swap = Main.entityX[current] > Main.entityX[next];
				}
				if (swap) {
					Main.sortedUnits[index] = next;
					Main.sortedUnits[index + 1] = current;
					sorted = false;
				}
			}
		} while (!sorted);

		if ((order != 0) && (order != 3)) {
			for (int index = 0; index < moved; index++) {
				byte unit = Main.sortedUnits[found - 1 - index];
				Main.unitGroup[unit] = newGroup;
				Main.formationSlot[unit] = -1;
			}
		} else {
			for (int index = 0; index < moved; index++) {
				byte unit = Main.sortedUnits[index];
				Main.unitGroup[unit] = newGroup;
				Main.formationSlot[unit] = -1;
			}
		}

		// Units are moved directly without initUnit, so team and enemy totals do not change.
		Main.groupUnitCount[newGroup] = (byte) moved;
		Main.groupUnitCount[group] -= moved;
	}

	/**
	 * Claims the first of 12 groups with no units and records it for slot, or -1 if none is free,
	 * then sets its position, target, speed 64 and order and places count units in a grid facing
	 * the map centre. Groups of owner 2 or more also target a group of a random team, or group 0
	 * when none is found.
	 */
	public static final void spawnGroup(int owner, int slot, int kind, int count, int x, int y) {
		int group = -1;

		for (int index = 0; index < 12; index++) {
			if (Main.groupUnitCount[index] == 0) {
				group = index;
				break;
			}
		}

		slotGroup[slot] = (byte) group;
		if (group == -1) {
			return;
		}

		Main.groupTeam[group] = (byte) owner;
		Main.groupX[group] = x;
		Main.groupY[group] = y;
		Main.groupTargetX[group] = x;
		Main.groupTargetY[group] = y;
		Main.groupHits[group] = 0;
		Main.groupSpeed[group] = 64;
		Main.groupOrder[group] = 0;

		if (owner >= 2) {
			Main.targetGroup[group] = (byte) Main.max(0, Main.findTeamGroup(Main.randomMod(Main.playerCount)));
		}

		int columns = Main.isqrt(count);

		if (kind == 2) {
			Main.groupFormation[group] = 4;
		} else {
			Main.groupFormation[group] = 0;
		}

		Main.groupSlots[group] = (byte) count;
		Main.groupRanks[group] = (byte) columns;
		// direction from the group towards the map centre
		int dx = 5280 - Main.groupX[group];
		int dy = 5280 - Main.groupY[group];
		int distance = Main.fixedRoot(Main.scaleMul(dx, dx) + Main.scaleMul(dy, dy));

		// Groups this close to the centre get a fixed default direction instead of dividing by a
		// near-zero distance.
		if (distance > 64) {
			Main.groupDirX[group] = Main.divideFixed(dx, distance);
			Main.groupDirY[group] = Main.divideFixed(dy, distance);
		} else {
			Main.groupDirX[group] = 0;
			Main.groupDirY[group] = -64;

		}

		// probe the unit slots in a scrambled order and fill free ones in a grid formation
		int unit = Main.randomMod(Main.unitCount);
		// At most unitCount slots are probed, and only those with unitDeathTime -2000 are used, so
		// the group can end with fewer than count units.
		if (count > 0) {
			for (int step = 0; step < Main.unitCount;
					step++) {
				unit = ((Main.unitCount / 2 + 1) * unit + Main.unitCount - 1) % Main.unitCount;
				if (Main.unitDeathTime[unit] == -2000) {
					byte index = Main.groupUnitCount[group];
					// Grid offsets centred on the group, 1088 apart; with 4 columns, index 6 gives
					// along 1088 * (2 - 4 + 1) / 2 = -544 and across 1088 * (4 - 4 + 1) / 2 = 544.
					int along = 1088 * ((index / columns * 2 - columns) + 1) / 2;
					int across = 1088 * ((index % columns * 2 - columns) + 1) / 2;

					initUnit(unit, kind, group, x + Main.scaleMul(Main.groupDirY[group], along) - Main.scaleMul(Main.groupDirX[group], across),
							y - Main.scaleMul(Main.groupDirX[group], along) - Main.scaleMul(Main.groupDirY[group], across));

					// initUnit raises the group's unit count, and placement ends once it reaches
					// count.
					Main.formationSlot[unit] = index;
					if (Main.groupUnitCount[group] == count) {
						return;
					}
				}
			}
		}
	}
}
