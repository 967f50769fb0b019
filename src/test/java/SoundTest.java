/*
 * Checks the menu music in slot 1, which loops with no end (loopCount -1) and plays again after it
 * is stopped directly. It keeps playing while the volume row is lowered by one step. It stops once
 * the volume reaches zero and music is disabled, and starts again when the volume is raised back.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SoundTest {
    /**
     * Polls every 50 ms until the player reaches the state or the time runs out, then asserts, so
     * a timeout fails with the last state read.
     */
    private static void awaitState(LoopingPlayer player, int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (player.getState() != state && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals(state, player.getState());
    }

    @Test
    public void theMenuMusicPlaysLoopsAndTheVolumeRowSetsAndStopsIt() throws Exception {
        Phone.toMainMenu(0);
        assertTrue(Main.isMusicEnabled());
        assertEquals(1, Main.getCurrentSlot());
        LoopingPlayer menu = (LoopingPlayer) Main.getPlayerAt(1);
        assertNotNull(menu);
        assertEquals(-1, menu.loopCount);
        awaitState(menu, Player.STARTED, 1000);

        // Stopping the wrapped player directly checks that the looping player gets back to STARTED
        // within five seconds.
        menu.player.stop();
        awaitState(menu, Player.STARTED, 5000);

        Phone.select(1);
        Phone.press(Phone.FIRE);
        Phone.awaitScreen(1, 2000);
        Phone.select(0);
        int volume = Main.getVolume();
        assertTrue(volume > 0);
        Phone.press(Phone.LEFT);
        assertEquals(volume - 1, Main.getVolume());
        assertEquals(Player.STARTED, menu.getState());
        for (int i = 1; i < volume; i++) {
            Phone.press(Phone.LEFT);
        }
        assertEquals(0, Main.getVolume());
        assertTrue(!Main.isMusicEnabled());
        assertTrue(menu.getState() != Player.STARTED);
        // Waiting 2.5 s checks that the muted player stays stopped and is not started again.
        Thread.sleep(2500);
        assertTrue(menu.getState() != Player.STARTED);

        // Raising the volume by the same number of steps as it was lowered must give back the
        // starting value and restart the music.
        for (int i = 0; i < volume; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(volume, Main.getVolume());
        awaitState(menu, Player.STARTED, 1000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitScreen(3, 2000);
    }
}
