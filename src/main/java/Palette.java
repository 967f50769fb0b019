/**
 * Two parallel eight-entry tables of int colour values, primary and secondary, matched by
 * position.
 */
public final class Palette {
    public static final int[] primaryColors = {
        16711680, 255, 16777215, 16733440, 65280, 16711680, 16763904, 16763904
    };
    public static final int[] secondaryColors = {
        16746496, 8947967, 8947848, 16768256, 34816, 0, 16776960, 16776960
    };
}
