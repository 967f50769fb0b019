/*
 * Game canvas that routes platform callbacks to Main: paint draws a frame at the logical size from
 * BaseScreen, showing and hiding the screen request resume and pause, and key presses and releases
 * are forwarded as key codes. GlobalState.inKeyEvent is true only while a press is being handled.
 */
import javax.microedition.lcdui.Graphics;

public final class GameScreen extends BaseScreen {
    @Override
    public final void paint(Graphics g) {
        Main.paintFrame(g, getWidth(), getHeight());
    }

    @Override
    public final void showNotify() {
        Main.requestResume();
    }

    @Override
    public final void hideNotify() {
        Main.requestPause();
    }

    private void onKeyDown(int key) {
        Main.onKeyPressed(key);
    }

    private void onKeyUp(int key) {
        Main.onKeyReleased(key);
    }

    public final void refresh() {
        repaint();
    }

    @Override
    public final void keyPressed(int keyCode) {
        int key = filterKey(keyCode);
        GlobalState.inKeyEvent = true;
        onKeyDown(key);
        GlobalState.inKeyEvent = false;
    }

    @Override
    public final void keyReleased(int keyCode) {
        onKeyUp(filterKey(keyCode));
    }

    @Override
    public final void keyRepeated(int keyCode) {
        // repeats are not forwarded; only the key-event flag is toggled
        GlobalState.inKeyEvent = true;
        GlobalState.inKeyEvent = false;
    }

    /**
     * Both branches return the code unchanged, so Main receives the platform key code as
     * delivered.
     */
    public final int filterKey(int keyCode) {
        if (GlobalState.inKeyEvent) {
            return keyCode;
        }
        return keyCode;
    }
}
