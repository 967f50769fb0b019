/*
 * Types digit codes on the keypad. One code, typed in the menu, unlocks map 4; another, typed
 * during a level, sets levelEndTime at once and the level then leaves screen 13 for result screen
 * 24 or 25.
 */
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CheatTest {
    /**
     * Each char is passed to press as its numeric value, so a digit is sent as the key code for
     * that character.
     */
    private static void type(String code) throws Exception {
        for (int i = 0; i < code.length(); i++) {
            Phone.press(code.charAt(i));
        }
    }

    @Test
    public void codesTypedOnTheKeypadUnlockTheMissionsAndFinishTheLevel() throws Exception {
        Phone.toMainMenu(0);
        assertFalse(Main.isMapUnlocked(4));
        type("9915");
        assertTrue(Main.isMapUnlocked(4));
        Phone.awaitScreen(16, 2000);

        Phone.select(0);
        Phone.press(Phone.FIRE);
        Phone.awaitScreen(17, 2000);
        Phone.startLevel();
        Phone.awaitScreen(13, 15000);
        // The pause gives the level time to run before the code is typed; after it, the loop
        // allows up to ten seconds for the screen change.
        Thread.sleep(1500);
        type("7832");
        assertTrue(Main.levelEndTime != 0);
        long end = System.currentTimeMillis() + 10000;
        while (Main.getCurrentScreen() == 13 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(Main.getCurrentScreen() == 24 || Main.getCurrentScreen() == 25);
    }
}
