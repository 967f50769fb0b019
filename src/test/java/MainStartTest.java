/*
 * Starts the emulator with no options and walks from screen 0 through the language choice and the
 * intro screens to the main menu, checking state at each step. Moving down once on screen 0
 * selects German, so every later text is German, and the right key on the sound question turns
 * music off.
 */
import javax.microedition.lcdui.Display;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MainStartTest {
    @Test
    public void startsThroughTheLanguageChooserAndTheSplashToTheMainMenu() throws Exception {
        Phone.start();
        assertNotNull(Main.gameCanvas);
        assertSame(Main.gameCanvas, Display.getDisplay(Main.instance).getCurrent());
        assertEquals(0, Main.getCurrentScreen());

        // Down on screen 0 moves to the second language, whose code is de.
        Phone.press(Phone.DOWN);
        assertEquals("de", Main.instance.languageCode);
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitScreen(18, 5000);
        Phone.awaitScreen(2, 15000);
        Phone.awaitScreen(22, 10000);
        assertEquals("Ton einschalten?", TextPager.text);
        assertTrue(Main.isMusicEnabled());
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(Main.isMusicEnabled());
        Phone.awaitScreen(39, 3000);
        Phone.awaitScreen(40, 3000);
        assertEquals(0, Main.introStage);
        Phone.pressLeftSoft(32);
        Phone.awaitScreen(3, 2000);
        Thread.sleep(300);

        assertEquals(5, Main.getSelectionCount());
        String[] labels = new String[5];
        for (int i = 0; i < 5; i++) {
            labels[i] = Main.getSelectionLabel(i);
        }
        assertEquals("[Spielen, Optionen, Hilfe, Info, Beenden]", java.util.Arrays.asList(labels).toString());
        assertEquals("Wählen", Main.getLeftSoftKeyLabel());
        assertEquals(0, Main.getSelection());
        Phone.press(Phone.DOWN);
        assertEquals(1, Main.getSelection());
        // Up from entry 0 wraps to the last of the five entries, so two ups from 1 land on 4.
        Phone.press(Phone.UP);
        Phone.press(Phone.UP);
        assertEquals(4, Main.getSelection());
    }
}
