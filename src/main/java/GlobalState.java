import javax.microedition.lcdui.Command;

public final class GlobalState
{
    public static boolean soundEnabled = true;
    public static BaseScreen screen;
    public static Command leftCommand;
    public static Command rightCommand;
    public static int maxLevel = 2;
    public static int minLevel = 1;
    public static boolean initialized;
    public static boolean inKeyEvent;
    public static boolean ready;

    static
    {
        new Bootstrap();
        initialized = true;
        inKeyEvent = false;
    }
}
