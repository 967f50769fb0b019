/*
 * Canvas base that reports a fixed logical size: getWidth is always ScreenConfig.designWidth, and
 * getHeight is ScreenConfig.screenHeight while full-screen mode was last set on, otherwise the
 * superclass height. pressKey and releaseKey feed given key codes through the overridable key
 * handlers.
 */
import javax.microedition.lcdui.Graphics;

public class BaseScreen extends GameCanvas {
    public static boolean defaultFullScreen = true;
    private boolean fullScreenSet = false;

    public BaseScreen() {
        setFullScreenMode(defaultFullScreen);
    }

    public void paint(Graphics g) {}

    public final void pressKey(int keyCode) {
        keyPressed(keyCode);
    }

    public final void releaseKey(int keyCode) {
        keyReleased(keyCode);
    }

    public final void setFullScreenMode(boolean value) {
        fullScreenSet = value;
        super.setFullScreenMode(value);
    }

    public final int getHeight() {
        if (fullScreenSet) {
            return ScreenConfig.screenHeight;
        }
        return super.getHeight();
    }

    public final int getWidth() {
        return ScreenConfig.designWidth;
    }

    public void hideNotify() {
        super.hideNotify();
    }

    public void showNotify() {
        super.showNotify();
    }
}
