/**
 * Static display settings: design width 128, and screenHeight, which the static block leaves at
 * 160.
 */
public final class ScreenConfig {
    public static int designWidth = 128;
    public static int screenHeight;
    public static boolean compactMode = false;
    public static boolean lowMemoryMode = false;
    public static int maxUnits = 24;

    static {
        screenHeight = 128;
        screenHeight = 160;
    }
}
