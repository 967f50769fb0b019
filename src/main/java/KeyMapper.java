/*
 * Translates key codes to game actions, either through the canvas directly or through a fixed
 * table of negative platform codes and keypad characters that is tried before the canvas. 999 is
 * returned when the canvas rejects a key.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapper {
    public static final int[][] keyMap;
    public static boolean useNativeKeys;

    public static final int toGameAction(Canvas canvas, int key) {
        if (useNativeKeys) {
            try {
                return canvas.getGameAction(key);
            } catch (Exception e) {
                System.out.println("invalid getGameAction key");
                return 999;
            }
        }
        int i;
        // The first matching row wins; for example key '8' yields Canvas.DOWN, and rows mapped to
        // 0 give no game action, as getGameAction does for an unmapped key.
        for (i = 0; i < keyMap.length; i++) {
            if (keyMap[i][0] == key) {
                return keyMap[i][1];
            }
        }
        // Keys missing from the table fall back to the canvas, and 999 is kept if that call
        // throws.
        i = 999;
        try {
            i = canvas.getGameAction(key);
        } catch (Exception e) {
        }

        return i;
    }

    static {
        keyMap = new int[][]{
                {-1, Canvas.UP},
                {-4, Canvas.RIGHT},
                {-2, Canvas.DOWN},
                {-3, Canvas.LEFT},
                {-6, 0},
                {-7, 0},
                {-5, Canvas.FIRE},
                {-10, Canvas.FIRE},
                {'1', 0},
                {'2', Canvas.UP},
                {'3', 0},
                {'4', Canvas.LEFT},
                {'5', Canvas.FIRE},
                {'6', Canvas.RIGHT},
                {'7', Canvas.GAME_A},
                {'8', Canvas.DOWN},
                {'9', Canvas.GAME_B},
                {'0', 0},
                {'*', Canvas.GAME_C},
                {'#', Canvas.GAME_D}
        };
        useNativeKeys = false;
    }
}
