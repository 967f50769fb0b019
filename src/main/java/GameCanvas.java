/*
 * Canvas base that paints nothing and passes key and visibility callbacks to the platform, but
 * always reports a fixed design width and, while full-screen mode set through this class is on, a
 * configured screen height instead of the platform's.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas {
	@Override
	public void paint(Graphics graphics) {
	}

	@Override
	public int getWidth() {
		return ScreenConfig.designWidth;
	}

	@Override
	public void hideNotify() {
		super.hideNotify();
	}

	@Override
	public void keyPressed(int keyCode) {
		super.keyPressed(keyCode);
	}

	@Override
	public void keyReleased(int keyCode) {
		super.keyReleased(keyCode);
	}

	@Override
	public void keyRepeated(int keyCode) {
		super.keyRepeated(keyCode);
	}

	@Override
	public void showNotify() {
		super.showNotify();
	}

	/**
	 * Records the mode before delegating so getHeight knows which height source to use.
	 */
	@Override
	public void setFullScreenMode(boolean mode) {
		fullScreen = mode;
		super.setFullScreenMode(mode);
	}

	public boolean fullScreen = false;

	@Override
	public int getHeight() {
		if (fullScreen) {
			return ScreenConfig.screenHeight;
		}
		return super.getHeight();
	}
}
