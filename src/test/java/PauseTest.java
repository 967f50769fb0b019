import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PauseTest {
    private static int overlayPixel() {
        Image image = Image.createImage(128, 160);
        Main.paintFrame(image.getGraphics(), 128, 160);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 64, 160 - 53 + 2, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void hidingTheGamePausesItAndShowingItResumesWhereItStopped() throws Exception {
        Phone.toMainMenu(0);
        Display display = Display.getDisplay(Main.instance);
        display.setCurrent(new Form(""));
        Thread.sleep(300);
        assertTrue(Main.isPaused());
        int pausedAt = Main.getTime();
        Thread.sleep(500);
        assertEquals(pausedAt, Main.getTime());
        assertEquals(0xCCCCCC, overlayPixel());

        display.setCurrent(Main.gameCanvas);
        Thread.sleep(500);
        assertFalse(Main.isPaused());
        assertTrue(Main.getTime() > pausedAt);
        assertTrue(Main.getTime() < pausedAt + 800);
        assertEquals(3, Main.getCurrentScreen());
    }
}
