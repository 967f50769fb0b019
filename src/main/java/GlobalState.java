/*
 * Process-wide static state: the active screen, soft-key commands and ids, and flags; loading the
 * class constructs a Bootstrap and then sets initialized to true.
 */
import javax.microedition.lcdui.Command;

public final class GlobalState
{
    public static boolean emulateSoftKeys = true;
    public static BaseScreen screen;
    public static Command leftCommand;
    public static Command rightCommand;
    public static int rightSoftKeyId = 2;
    public static int leftSoftKeyId = 1;
    public static boolean initialized;
    public static boolean inKeyEvent;
    public static boolean platformCheckPending;

    static
    {
        new Bootstrap();
        initialized = true;
        inKeyEvent = false;
    }
}
