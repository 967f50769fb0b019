/*
 * Drives the campaign and challenge modes in the emulator and checks which levels get played,
 * unlocked or refused. The helpers work together: the emulator is started once per class through a
 * static flag, a mode is opened from screen 3, a level is awaited until it is playable, and it is
 * ended by killing units directly under Main.lock. The save store is deleted after each test, so
 * every test starts with no progress.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

// The campaign's missions follow one another; the challenges are chosen on the level select.
public class CampaignTest {
    /**
     * Set by the first toModes call so that later tests reuse the running MIDlet instead of
     * starting the emulator again.
     */
    private static boolean started;

    /**
     * Expects screen 3 to be reachable, then confirms entry 0 and entry mode of screen 16; callers
     * wait for whatever screen that mode opens.
     */
    private static void toModes(int mode) throws Exception {
        if (!started) {
            Phone.toMainMenu(0);
            started = true;
        }
        Phone.awaitScreen(3, 3000);
        Phone.select(0);
        Phone.press(Phone.FIRE);
        Phone.awaitScreen(16, 3000);
        Phone.select(mode);
        Phone.press(Phone.FIRE);
    }

    private static void play(int level) throws Exception {
        Phone.awaitLevel();
        assertEquals(level, Main.getLevelIndex());
    }

    /**
     * On a win, every live enemy (group team 2 or more) is killed and credited to the
     * highest-numbered team-0 group that still has units. On a loss, every live non-enemy unit is
     * killed with killer -1. It then waits for screen 24 or 25 and for left label 13, so the
     * result screen has its commands before the caller reads state.
     */
    private static void end(boolean won) throws Exception {
        synchronized (Main.lock) {
            int killer = -1;
            for (int group = 0; group < 12; group++) {
                if (won && Main.groupTeam[group] == 0 && Main.groupUnitCount[group] > 0) {
                    killer = group;
                }
            }
            for (int unit = 0; unit < Main.unitCount; unit++) {
                boolean enemy = Main.groupTeam[Main.unitGroup[unit]] >= 2;
                if (Main.unitDeathTime[unit] == 0 && enemy == won) {
                    Main.killUnit(killer, unit);
                }
            }
        }
        Phone.awaitScreen(won ? 24 : 25, 10000);
        long end = System.currentTimeMillis() + 5000;
        while (!Main.getName(13).equals(Main.getLeftSoftKeyLabel()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /**
     * A store that was never created is ignored, so a test that saved nothing still passes
     * cleanup.
     */
    @After
    public void forgetProgress() throws Exception {
        try {
            RecordStore.deleteRecordStore("gamedata");
        } catch (RecordStoreNotFoundException e) {
        }
    }

    @Test
    public void aWonMissionUnlocksTheNextOneAndALostOneIsRetried() throws Exception {
        toModes(1);
        Phone.awaitScreen(17, 3000);
        assertEquals(1, Main.gameMode);
        assertEquals(Main.getName(117), Main.getLevelTitle());
        // Winning level 6 moves the campaign to 1, while the title still names the finished
        // mission until the right key moves on to level 7.
        Phone.startLevel();
        play(6);
        end(true);
        assertEquals(1, Main.getCampaignLevel(false));
        assertEquals(Main.getName(117), Main.getLevelTitle());
        Phone.awaitSecondLabel(19);
        Phone.press(Phone.RIGHT_SOFT);
        play(7);
        assertEquals(Main.getName(118), Main.getLevelTitle());
        // A loss keeps the campaign at 1 and offers label 28 on the right key, which replays level
        // 7 rather than going back.
        end(false);
        assertEquals(1, Main.getCampaignLevel(false));
        Phone.awaitSecondLabel(28);
        Phone.press(Phone.RIGHT_SOFT);
        play(7);
        end(true);
        assertEquals(2, Main.getCampaignLevel(false));
        Phone.pressLeftSoft(13);
        Phone.awaitScreen(3, 3000);
        Thread.sleep(300);
        // With activeSlot at 6, screen 17 offers no left command, and pressing it stays on 17. The
        // slot is reset to 0 before backing out, so later screens see the normal slot.
        Main.activeSlot = 6;
        toModes(1);
        Phone.awaitScreen(17, 3000);
        Phone.awaitSecondLabel(9);
        assertNull(Main.getLeftSoftKeyLabel());
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(500);
        assertEquals(17, Main.getCurrentScreen());
        Main.activeSlot = 0;
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitScreen(16, 3000);
        Phone.press(Phone.RIGHT_SOFT);
    }

    @Test
    public void aChallengeIsChosenAndPlayedToItsResultAndALockedOneRefuses() throws Exception {
        toModes(3);
        Phone.awaitScreen(30, 3000);
        assertEquals(3, Main.gameMode);
        // Challenge 1 has no left command and pressing it keeps screen 30, so the test steps back
        // up to challenge 0 to start one.
        Phone.press(Phone.DOWN);
        assertEquals(1, Main.challengeLevel);
        assertNull(Main.getLeftSoftKeyLabel());
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(300);
        assertEquals(30, Main.getCurrentScreen());
        Phone.press(Phone.UP);
        Phone.pressLeftSoft(8);
        Phone.awaitScreen(17, 3000);
        assertEquals(Main.getName(105), Main.getLevelDescription());
        Phone.startLevel();
        play(18);
        // After the challenge is won, the mode stays 3 and no right command is offered, so left
        // label 13 is the only way on.
        end(true);
        assertEquals(3, Main.gameMode);
        assertNull(Main.getRightSoftKeyLabel());
        Phone.pressLeftSoft(13);
        Phone.awaitScreen(3, 3000);
    }
}
