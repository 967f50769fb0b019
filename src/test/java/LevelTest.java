/*
 * Plays mode 0's first level and the first skirmish level, steering either with keys or by writing
 * the game's arrays directly; those writes are made while holding Main.lock. Shared helpers find
 * the player's first live group and the first live unit of either side, counting teams 2 and up as
 * enemies. Each test ends by winning or losing and returning to screen 3, so the next test can
 * reuse the single emulator start.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

// Plays the tutorial (mode 0, level 5): a group of three of the player's against one enemy unit.
public class LevelTest {
    /**
     * Guards the one emulator start for the whole class; later tests enter again from screen 3.
     */
    private static boolean started;

    /**
     * Presses up at most ten times until the entry is selected, fails if it never is, then
     * confirms it with fire.
     */
    private static void choose(int index) throws Exception {
        for (int i = 0; i < 10 && Main.getSelection() != index; i++) {
            Phone.press(Phone.UP);
        }
        assertEquals(index, Main.getSelection());
        Phone.press(Phone.FIRE);
    }

    private static void toModes() throws Exception {
        if (!started) {
            Phone.toMainMenu(0);
            started = true;
        }
        Phone.awaitScreen(3, 5000);
        choose(0);
        Phone.awaitScreen(16, 3000);
    }

    /**
     * Checks the starting numbers the other tests rely on: level 5, three player units and one
     * enemy.
     */
    private static void startTutorial() throws Exception {
        toModes();
        choose(0);
        Phone.awaitScreen(17, 3000);
        assertEquals(0, Main.gameMode);
        play();
        assertEquals(5, Main.getLevelIndex());
        assertEquals(3, Main.getUnitCount(0));
        assertEquals(1, Main.enemyUnitsLeft);
    }

    /**
     * startLevel gets past screen 34; awaitLevel then returns once input is unlocked and the
     * player has units, and input must be free by then.
     */
    private static void play() throws Exception {
        Phone.startLevel();
        Phone.awaitLevel();
        assertFalse(Main.inputLocked);
    }

    /**
     * Scans groups 0 to 11 and returns the first team-0 group with units left, or -1 if there is
     * none.
     */
    private static int playerGroup() {
        for (int group = 0; group < 12; group++) {
            if (Main.groupTeam[group] == 0 && Main.groupUnitCount[group] > 0) {
                return group;
            }
        }
        return -1;
    }

    /**
     * A death time of 0 marks a live unit. The side test compares "team 2 or more" with enemy, so
     * teams 0 and 1 count as the player's side.
     */
    private static int liveUnit(boolean enemy) {
        for (int unit = 0; unit < Main.unitCount; unit++) {
            if (Main.unitDeathTime[unit] == 0 && (Main.groupTeam[Main.unitGroup[unit]] >= 2) == enemy) {
                return unit;
            }
        }
        return -1;
    }

    /**
     * The extra 300 ms lets the new screen set its commands before the test presses keys.
     */
    private static void awaitScreen(int screen, long millis) throws Exception {
        Phone.awaitScreen(screen, millis);
        Thread.sleep(300);
    }

    @Test
    public void theTutorialIsPlayedWithTheKeysUntilItIsWon() throws Exception {
        // Each pass sends a single key: first y, then x, is brought within 960 of the first live
        // enemy, then it fires. For example, dy = -2000 presses UP, while dx = 500 with dy = 100
        // presses FIRE. The loop stops when screen 13 is left or after 90 seconds.
        startTutorial();
        long end = System.currentTimeMillis() + 90000;
        while (Main.getCurrentScreen() == 13 && System.currentTimeMillis() < end) {
            int enemy = liveUnit(true);
            // If no enemy is alive but the screen is still 13, the win is still being handled, so
            // the loop waits instead of pressing keys.
            if (enemy == -1) {
                Thread.sleep(100);
                continue;
            }
            int dx = Main.entityX[enemy] - Main.getCursorX(0);
            int dy = Main.entityY[enemy] - Main.getCursorY(0);
            if (Math.abs(dy) > 960) {
                Phone.press(dy < 0 ? Phone.UP : Phone.DOWN);
            } else if (Math.abs(dx) > 960) {
                Phone.press(dx < 0 ? Phone.LEFT : Phone.RIGHT);
            } else {
                Phone.press(Phone.FIRE);
            }
        }
        awaitScreen(24, 10000);
        // After a win, stat 15 must be positive and stat 6 must be 1; the loss in the next test
        // leaves stat 15 at 0.
        assertTrue(Main.getLevelStat(0, 15) > 0);
        assertEquals(1, Main.getLevelStat(0, 6));
        assertEquals(0, Main.enemyUnitsLeft);
        Phone.pressLeftSoft(13);
        awaitScreen(3, 3000);
    }

    @Test
    public void formationsOrdersDeathsAndTheLossFollowTheRules() throws Exception {
        startTutorial();
        int group = playerGroup();
        assertTrue(group >= 0);

        // Key '1' advances the requested formation modulo 3, so 2 wraps to 0. The group's own
        // formation follows only later, which is why the loop polls for up to five seconds.
        int formation = Main.getRequestedFormation(0);
        Phone.press('1');
        assertEquals((formation + 1) % 3, Main.getRequestedFormation(0));
        long end = System.currentTimeMillis() + 5000;
        while (Main.groupFormation[group] != Main.getRequestedFormation(0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(Main.getRequestedFormation(0), Main.groupFormation[group]);

        // Up lowers the cursor's y. Fire then copies the cursor point into the group's target and
        // sets its order to 1.
        int cursorY = Main.getCursorY(0);
        Phone.press(Phone.UP);
        assertTrue(Main.getCursorY(0) < cursorY);
        Phone.press(Phone.FIRE);
        assertEquals(Main.getCursorX(0), Main.groupTargetX[group]);
        assertEquals(Main.getCursorY(0), Main.groupTargetY[group]);
        assertEquals(1, Main.groupOrder[group]);

        // Killing one of three player units with killer -1 leaves two and brings stat 8 to 1,
        // while the level stays on screen 13.
        synchronized (Main.lock) {
            int unit = liveUnit(false);
            Main.killUnit(-1, unit);
            assertTrue(Main.unitDeathTime[unit] != 0);
            assertEquals(2, Main.getUnitCount(0));
            assertEquals(1, Main.getLevelStat(0, 8));
        }
        Thread.sleep(300);
        assertEquals(13, Main.getCurrentScreen());

        // With the last two player units dead, none are left, and the level goes to the loss
        // screen 25 with stat 15 at 0.
        synchronized (Main.lock) {
            Main.killUnit(-1, liveUnit(false));
            Main.killUnit(-1, liveUnit(false));
            assertEquals(0, Main.getUnitCount(0));
        }
        awaitScreen(25, 5000);
        assertEquals(0, Main.getLevelStat(0, 15));
        Phone.pressLeftSoft(13);
        awaitScreen(3, 3000);
    }

    /**
     * Kills the one live enemy, crediting the player's group, so the level is won; then returns
     * from screen 24 to screen 3.
     */
    private static void winAndReturnToTheMenu() throws Exception {
        synchronized (Main.lock) {
            Main.killUnit(playerGroup(), liveUnit(true));
        }
        awaitScreen(24, 10000);
        Phone.pressLeftSoft(13);
        awaitScreen(3, 3000);
    }

    /**
     * Waits up to three seconds for the current slot to match, then requires that slot's player to
     * be a LoopingPlayer in the STARTED state.
     */
    private static void awaitTrack(int track) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (Main.getCurrentSlot() != track && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(track, Main.getCurrentSlot());
        assertEquals(javax.microedition.media.Player.STARTED, ((LoopingPlayer) Main.getPlayerAt(track)).getState());
    }

    @Test
    public void theMusicFollowsTheBattlePhaseAndTheMenuTrackReturnsAfterTheLevel() throws Exception {
        // The level starts in phase 1 on slot 1. One player death raises the phase, the slot
        // follows the new phase number, and after the win slot 1 plays again.
        startTutorial();
        assertEquals(1, Main.phase);
        assertEquals(1, Main.getCurrentSlot());
        synchronized (Main.lock) {
            Main.killUnit(-1, liveUnit(false));
        }
        Thread.sleep(300);
        assertTrue(Main.phase > 1);
        awaitTrack(Main.phase);
        winAndReturnToTheMenu();
        awaitTrack(1);
    }

    /**
     * Draws the caption into a new mutable image (white in MIDP) and returns the distance between
     * the leftmost and rightmost non-white columns. statusTime is moved back by 1000 before
     * drawing, and the text is cleared again before the lock is released.
     */
    private static int captionWidth(String text) {
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(128, 160);
        synchronized (Main.lock) {
            Main.setStatusText(text);
            Main.statusTime -= 1000;
            Main.screenGraphics = image.getGraphics();
            Main.drawScrollingCaption();
            Main.setStatusText(null);
        }
        int[] pixels = new int[128 * 160];
        image.getRGB(pixels, 0, 128, 0, 0, 128, 160);
        int left = 128, right = -1;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) != 0xFFFFFF) {
                left = Math.min(left, i % 128);
                right = Math.max(right, i % 128);
            }
        }
        return right - left;
    }

    @Test
    public void theCaptionOverALevelShowsTheSpacesOfItsText() throws Exception {
        startTutorial();
        // If spaces are drawn, the two widths differ by exactly the width font 1 gives a single
        // space.
        assertEquals(captionWidth("Groupselected") + Main.measureText(1, " "), captionWidth("Group selected"));
        winAndReturnToTheMenu();
    }

    /**
     * Waits for game time to grow by 60 per tick (180 for 3 ticks) for at most five seconds; the
     * level must still be on screen 13 afterwards.
     */
    private static void awaitTicks(int ticks) throws Exception {
        int end = Main.getGameTime() + ticks * 60;
        long deadline = System.currentTimeMillis() + 5000;
        while (Main.getGameTime() < end && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(Main.getGameTime() >= end);
        assertEquals(13, Main.getCurrentScreen());
    }

    @Test
    public void theCameraSweepOverAUnitNearTheTopWithGoreOnSpattersTheMapAndTheLevelGoesOn() throws Exception {
        toModes();
        choose(0);
        Phone.awaitScreen(17, 3000);
        // Screen 34 holds the blood setting before the level, and one right press must leave
        // bloodLevel at 1.
        Phone.pressLeftSoft(29);
        Phone.awaitScreen(34, 3000);
        Phone.press(Phone.RIGHT);
        assertEquals(1, Main.bloodLevel);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitLevel();
        // Moves the enemy to y 320 and starts a sweep at its position; the sweep counts as done
        // once sweepX is back to -1.
        synchronized (Main.lock) {
            int enemy = liveUnit(true);
            Main.entityY[enemy] = 320;
            Main.sweepX = Main.entityX[enemy];
            Main.sweepY = 320;
        }
        awaitTicks(3);
        assertEquals(-1, Main.sweepX);
        // Counts back-buffer pixels of two dark red colours; at least one must be present after
        // the sweep.
        int[] pixels = new int[Main.mapViewWidth * Main.mapViewHeight];
        Main.backBuffer.getRGB(pixels, 0, Main.mapViewWidth, 0, 0, Main.mapViewWidth, Main.mapViewHeight);
        int blood = 0;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xFFFFFF) == 0x330000 || (pixels[i] & 0xFFFFFF) == 0x550000) {
                blood++;
            }
        }
        assertTrue(blood > 0);
        winAndReturnToTheMenu();
    }

    @Test
    public void aGroupAndItsUnitsOnAnObstacleCentreArePushedAndTheLevelGoesOn() throws Exception {
        startTutorial();
        int group = playerGroup();
        // After addEffect, the position stored at index unitCount, just past the units, becomes
        // the group centre and the position of each of its live units. The level must keep running
        // for five ticks.
        synchronized (Main.lock) {
            Main.addEffect(1, 0, 10, 50, 50);
            int x = Main.entityX[Main.unitCount], y = Main.entityY[Main.unitCount];
            Main.groupX[group] = x;
            Main.groupY[group] = y;
            for (int unit = 0; unit < Main.unitCount; unit++) {
                if (Main.unitDeathTime[unit] == 0 && Main.unitGroup[unit] == group) {
                    Main.entityX[unit] = x;
                    Main.entityY[unit] = y;
                }
            }
        }
        awaitTicks(5);
        winAndReturnToTheMenu();
    }

    @Test
    public void killingTheLastEnemyWinsTheLevel() throws Exception {
        startTutorial();
        synchronized (Main.lock) {
            Main.killUnit(playerGroup(), liveUnit(true));
            assertEquals(0, Main.enemyUnitsLeft);
        }
        awaitScreen(24, 10000);
        assertTrue(Main.getLevelStat(0, 15) > 0);
        assertEquals(1, Main.getLevelStat(0, 6));
        Phone.pressLeftSoft(13);
        awaitScreen(3, 3000);
    }

    /**
     * Round 0 loses skirmish level 12: best score stays 0 and map 1 stays locked. Round 1 wins it:
     * stat 15 becomes the best score, the record is flagged as new, text 126 is on screen and map
     * 1 unlocks. The finally block deletes the save even if an assert fails.
     */
    @Test
    public void aSkirmishLevelIsChosenLostAndWonAndItsRecordIsKept() throws Exception {
        try {
            for (int round = 0; round < 2; round++) {
                toModes();
                choose(2);
                Phone.awaitScreen(30, 3000);
                assertEquals(2, Main.gameMode);
                // The list has six entries; entry 1 has no left command, so the test goes back to
                // entry 0 before starting.
                assertEquals(6, Main.getSelectionCount());
                assertEquals(Main.getName(99), Main.getSelectionLabel(0));
                Phone.press(Phone.DOWN);
                assertEquals(1, Main.skirmishLevel);
                assertEquals(null, Main.getLeftSoftKeyLabel());
                Phone.press(Phone.UP);
                assertEquals(0, Main.skirmishLevel);
                Phone.pressLeftSoft(8);
                Phone.awaitScreen(17, 3000);
                play();
                assertEquals(12, Main.getLevelIndex());
                assertEquals(3, Main.getUnitCount(0));
                assertEquals(2, Main.enemyUnitsLeft);
                synchronized (Main.lock) {
                    if (round == 0) {
                        // Player units are killed with no killer until none are left; the winning
                        // round instead kills every enemy, credited to the player's group.
                        while (Main.getUnitCount(0) > 0) {
                            Main.killUnit(-1, liveUnit(false));
                        }
                    } else {
                        while (Main.enemyUnitsLeft > 0) {
                            Main.killUnit(playerGroup(), liveUnit(true));
                        }
                    }
                }
                if (round == 0) {
                    awaitScreen(25, 10000);
                    assertEquals(0, Main.bestScores[0]);
                    assertFalse(Main.isMapUnlocked(1));
                } else {
                    awaitScreen(24, 10000);
                    assertTrue(Main.bestScores[0] > 0);
                    assertEquals(Main.getLevelStat(0, 15), Main.bestScores[0]);
                    assertTrue(Main.isNewRecord(0));
                    assertTrue(Main.instance.getScreenText().indexOf(Main.getName(126)) >= 0);
                    assertTrue(Main.isMapUnlocked(1));
                }
                Phone.pressLeftSoft(13);
                awaitScreen(3, 3000);
            }
        } finally {
            try {
                javax.microedition.rms.RecordStore.deleteRecordStore("gamedata");
            } catch (javax.microedition.rms.RecordStoreNotFoundException e) {
            }
        }
    }
}
