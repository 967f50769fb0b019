/*
 * Sets volume 1, quits from menu entry 4 through confirmation screen 28, and checks that the
 * MIDlet is gone and that record 1 of the save store starts with that volume.
 */
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

public class QuitTest {
    @Test
    public void quittingFromTheMenuSavesAndEndsTheMidlet() throws Exception {
        Phone.toMainMenu(0);
        Main.setVolume(1);
        Phone.select(4);
        Phone.press(Phone.FIRE);
        Phone.awaitScreen(28, 2000);
        Phone.pressLeftSoft(37);
        Thread.sleep(500);

        assertNotSame(Main.instance, MIDletBridge.getCurrentMIDlet());
        RecordStore store = RecordStore.openRecordStore("gamedata", false);
        assertEquals(1, store.getRecord(1)[0]);
    }
}
