/*
 * Checks that the volume, a best score, a best time, campaign progress and unlocked missions are
 * written to the "gamedata" record store and read back after being changed in memory. It then
 * checks that deleting the store and loading again gives the zero defaults.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SavedDataTest {
    @Test
    public void volumeRecordsAndProgressComeBackFromTheRecordStore() throws Exception {
        Phone.toMainMenu(0);
        assertEquals(0, Main.bestScores[2]);
        assertFalse(Main.isMapUnlocked(4));

        Main.setVolume(2);
        Main.bestScores[2] = 4200;
        Main.bestTimes[2] = 95000;
        Main.promote(false);
        Main.unlockAllMissions();
        Main.instance.destroyApp(true);

        // The volume and game data are changed before loading, so the asserts below pass only if
        // loadRecord reads the stored values back.
        Main.setVolume(4);
        Main.resetGameData();
        Main.loadRecord("gamedata");
        assertEquals(2, Main.getVolume());
        assertEquals(4200, Main.bestScores[2]);
        assertEquals(95000, Main.bestTimes[2]);
        assertEquals(1, Main.getCampaignLevel(false));
        assertTrue(Main.isMapUnlocked(4));

        RecordStore.deleteRecordStore("gamedata");
        Main.loadRecord("gamedata");
        assertEquals(0, Main.bestScores[2]);
        assertEquals(0, Main.getCampaignLevel(false));
        assertFalse(Main.isMapUnlocked(4));
    }
}
