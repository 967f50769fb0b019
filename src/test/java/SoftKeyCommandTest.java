/*
 * Drives the game canvas after opening the main menu, first by calling its left and right
 * commands, then by mapping keypad characters to game actions and pressing them. Each step waits
 * up to two seconds for the expected screen, and both tests end back on screen 3.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SoftKeyCommandTest {
    @BeforeClass
    public static void toMainMenu() throws Exception {
        Phone.toMainMenu(0);
    }

    @Test
    public void theCommandsOfTheGameScreenPressItsSoftKeys() throws Exception {
        assertTrue(GlobalState.screen == Main.gameCanvas);
        Phone.select(4);
        // Calls the command listener directly, just as the display would, so the left command must
        // bring up screen 28.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(GlobalState.leftCommand, Main.gameCanvas);
        Phone.awaitScreen(28, 2000);
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(GlobalState.rightCommand, Main.gameCanvas);
        Phone.awaitScreen(3, 2000);
    }

    @Test
    public void keypadKeysBecomeTheirGameActions() throws Exception {
        // Keypad '2' must map to UP and '5' to FIRE, so pressing '5' below acts as fire.
        assertEquals(Canvas.UP, KeyMapper.toGameAction(Main.gameCanvas, '2'));
        assertEquals(Canvas.FIRE, KeyMapper.toGameAction(Main.gameCanvas, '5'));
        Phone.select(3);
        Phone.press('5');
        Phone.awaitScreen(49, 2000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitScreen(3, 2000);
    }
}
