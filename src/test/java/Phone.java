/*
 * Starts the game headless in a 128 by 160 emulator, loading Main through the system class loader
 * so that tests read the same static fields the game uses. It sends key events through the
 * emulator's display, and it polls the screen number and soft key labels until an expected value
 * appears or time runs out. awaitScreen, select and awaitSecondLabel assert after their wait;
 * start, pressLeftSoft and awaitLevel just carry on.
 */
import java.io.File;
import java.io.FileWriter;

import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;

// Runs the MIDlet in MicroEmulator and presses its keys as a player does.
public final class Phone {
    /**
     * Arrow, fire and soft keys are sent as these negative codes; positive values such as '1' are
     * sent as given.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Extra options go after the MIDlet class name. The call waits up to ten seconds for the
     * MIDlet to exist and show a displayable.
     */
    public static void start(String... options) throws Exception {
        String[] args = new String[6 + options.length];
        args[0] = "--resizableDevice";
        args[1] = "128";
        args[2] = "160";
        args[3] = "--appclassloader";
        args[4] = "system";
        args[5] = "Main";
        System.arraycopy(options, 0, args, 6, options.length);
        Headless.main(args);
        long end = System.currentTimeMillis() + 10000;
        while ((Main.instance == null || Display.getDisplay(Main.instance).getCurrent() == null) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    public static void startWith(String properties) throws Exception {
        // The JAD carries the required MIDlet attributes followed by the caller's properties, so
        // each property must end with a newline.
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Battle, , Main\nMIDlet-Name: Battle\nMIDlet-Vendor: Northwind Interactive\n"
                + "MIDlet-Version: 1.0.2\n" + properties);
        out.close();
        start("--propertiesjad", jad.getPath());
    }

    /**
     * The key is held for 150 ms, then released with a 250 ms pause, so the game sees both events
     * before the next step.
     */
    public static void press(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        Thread.sleep(150);
        display.keyReleased(key);
        Thread.sleep(250);
    }

    public static void awaitScreen(int screen, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (Main.getCurrentScreen() != screen && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(screen, Main.getCurrentScreen());
    }

    /**
     * Presses down at most 20 times, so the entry must be reachable by moving down, with wrapping
     * if needed.
     */
    public static void select(int index) throws Exception {
        for (int i = 0; i < 20 && Main.getSelection() != index; i++) {
            press(DOWN);
        }
        assertEquals(index, Main.getSelection());
    }

    /**
     * Waits up to ten seconds for the left key to read text number label, then presses it either
     * way.
     */
    public static void pressLeftSoft(int label) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!Main.getName(label).equals(Main.getLeftSoftKeyLabel()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        press(LEFT_SOFT);
    }

    public static void startLevel() throws Exception {
        pressLeftSoft(29);
        awaitScreen(34, 3000);
        press(LEFT_SOFT);
    }

    public static void awaitSecondLabel(int label) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!Main.getName(label).equals(Main.getRightSoftKeyLabel()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(Main.getName(label), Main.getRightSoftKeyLabel());
    }

    /**
     * languagesDown moves down the first screen's list before confirming; 0 keeps the first
     * language.
     */
    public static void toMainMenu(int languagesDown) throws Exception {
        start();
        for (int i = 0; i < languagesDown; i++) {
            press(DOWN);
        }
        press(LEFT_SOFT);
        skipToMenu();
        Thread.sleep(300);
    }

    public static void skipToMenu() throws Exception {
        awaitScreen(22, 20000);
        pressLeftSoft(37);
        awaitScreen(39, 3000);
        pressLeftSoft(32);
        awaitScreen(3, 2000);
    }

    /**
     * After screen 13 appears, waits up to ten more seconds for input to unlock and for the player
     * to have units.
     */
    public static void awaitLevel() throws Exception {
        awaitScreen(13, 15000);
        long end = System.currentTimeMillis() + 10000;
        while ((Main.inputLocked || Main.getUnitCount(0) == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }
}
