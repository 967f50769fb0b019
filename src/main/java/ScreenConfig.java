public final class ScreenConfig {
    public static int designWidth = 128;
    public static int screenHeight;
    public static boolean compactMode = false;
    public static boolean lowMemoryMode = false;
    public static int barHeight = 24;

    static {
        int count = 0;
        Object current = null;
        Object previous = null;
        screenHeight = 128;
        screenHeight = 160;
    }
}
