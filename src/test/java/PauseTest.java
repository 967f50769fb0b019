/*
 * Checks two ways of pausing a level. Hiding the game canvas behind another displayable stops game
 * time and draws the overlay, and showing the canvas again resumes play; the left key toggles the
 * same pause. A second test checks StopWatch arithmetic against a parent whose elapsed time is set
 * by hand.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PauseTest {
    /**
     * Paints one frame into a 128 by 160 image and returns the colour at the centre column, 51
     * pixels above the bottom, where the pause overlay is checked.
     */
    private static int overlayPixel() {
        Image image = Image.createImage(128, 160);
        Main.paintFrame(image.getGraphics(), 128, 160);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 64, 160 - 53 + 2, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void hidingTheGamePausesTheLevelAndShowingItGoesOnWhereItStopped() throws Exception {
        Phone.toMainMenu(0);
        Phone.select(0);
        Phone.press(Phone.FIRE);
        Phone.awaitScreen(16, 2000);
        Phone.press(Phone.FIRE);
        Phone.awaitScreen(17, 2000);
        Phone.startLevel();
        Phone.awaitScreen(13, 15000);
        Thread.sleep(1500);

        Display display = Display.getDisplay(Main.instance);
        // Showing an empty Form hides the canvas; game time must then stay still for half a
        // second.
        display.setCurrent(new Form(""));
        Thread.sleep(300);
        assertTrue(Main.enterActionDone());
        int pausedAt = Main.getGameTime();
        Thread.sleep(500);
        assertEquals(pausedAt, Main.getGameTime());
        assertEquals(0xCCCCCC, overlayPixel());

        display.setCurrent(Main.gameCanvas);
        Thread.sleep(500);
        assertFalse(Main.enterActionDone());
        assertTrue(Main.getGameTime() > pausedAt);
        assertEquals(13, Main.getCurrentScreen());

        assertEquals("Pause", Main.getLeftSoftKeyLabel());
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Main.enterActionDone());
        assertEquals(0xCCCCCC, overlayPixel());
        pausedAt = Main.getGameTime();
        Phone.press(Phone.LEFT_SOFT);
        Thread.sleep(300);
        assertFalse(Main.enterActionDone());
        assertTrue(Main.getGameTime() > pausedAt);
    }

    /**
     * The watch runs only from 150 to 200 and from 400 to 450, so it reaches 100. The pause before
     * the start and the second pause add nothing.
     */
    @Test
    public void aWatchPausedBeforeItsStartOrTwiceCountsOnlyItsRunningTime() {
        StopWatch parent = new StopWatch(null);
        StopWatch watch = new StopWatch(parent);
        parent.elapsed = 100;
        watch.pause();
        parent.elapsed = 150;
        watch.start();
        parent.elapsed = 200;
        watch.pause();
        parent.elapsed = 300;
        watch.pause();
        parent.elapsed = 400;
        watch.start();
        parent.elapsed = 450;
        watch.updateElapsed();
        assertEquals(100, watch.elapsed);
    }
}
