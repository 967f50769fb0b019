/**
 * Simulates a short key press on the shared screen: soft key 1 or 2 selects a key code that is
 * pressed, held 200 ms, then released; any other value does nothing.
 */
public final class DelayedAction implements Runnable {
	private int softKey;

	public DelayedAction(int softKey) {
		this.softKey = softKey;
	}

	public final void run() {
		BaseScreen screen = GlobalState.screen;
		if (softKey == 1) {
			screen.pressKey(-6);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			screen.releaseKey(-6);
			return;
		}
		if (softKey == 2) {
			screen.pressKey(-7);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			screen.releaseKey(-7);
		}
	}
}
