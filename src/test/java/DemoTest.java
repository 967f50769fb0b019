/*
 * Writes a JAD with the demo property set, then checks that mode 4 cannot be started while mode 1
 * still reaches level 6.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

// A demo build (Demo-Mode: 1) plays the first campaign's first mission and nothing else.
public class DemoTest {
    /**
     * Expects screen 3, opens entry mode of screen 16, and waits for screen 17's right key to read
     * label 9, so its commands are ready.
     */
    private static void openMode(int mode) throws Exception {
        Phone.select(0);
        Phone.press(Phone.FIRE);
        Phone.awaitScreen(16, 3000);
        Phone.select(mode);
        Phone.press(Phone.FIRE);
        Phone.awaitScreen(17, 3000);
        Phone.awaitSecondLabel(9);
    }

    @Test
    public void aModeOutsideTheDemoCantBeStarted() throws Exception {
        Phone.startWith("Demo-Mode: 1\nDemo-Url: http://localhost/buy\n");
        Phone.press(Phone.LEFT_SOFT);
        Phone.skipToMenu();
        Thread.sleep(300);
        assertTrue(Main.instance.isDemoMode());

        // Mode 4's level screen shows no left command; pressing it keeps screen 17, and two right
        // presses lead back to screen 3.
        openMode(4);
        assertNull(Main.getLeftSoftKeyLabel());
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(500);
        assertEquals(17, Main.getCurrentScreen());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitScreen(16, 3000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitScreen(3, 3000);

        openMode(1);
        Phone.startLevel();
        Phone.awaitScreen(13, 15000);
        assertEquals(6, Main.getLevelIndex());
    }
}
