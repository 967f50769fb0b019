import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.app.Headless;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

public class MainStartTest {
    @Test
    public void startAppPutsTheGameCanvasOnTheDisplay() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Main"});
        long end = System.currentTimeMillis() + 10000;
        while ((Main.instance == null || Display.getDisplay(Main.instance).getCurrent() == null) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertNotNull(Main.gameCanvas);
        assertSame(Main.gameCanvas, Display.getDisplay(Main.instance).getCurrent());
    }
}
