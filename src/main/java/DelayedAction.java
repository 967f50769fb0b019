public final class DelayedAction implements Runnable {
	private int mode;

	public DelayedAction(int mode) {
		this.mode = mode;
	}

	public final void run() {
		BaseScreen screen = GlobalState.screen;
		if (mode == 1) {
			screen.pressKey(-6);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			screen.releaseKey(-6);
			return;
		}
		if (mode == 2) {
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
