/*
 * Turns the left and right soft-key commands into simulated key presses: commandAction matches the
 * command against the shared ones and passes the matching soft key id to pressSoftKey. On first
 * use, pressSoftKey reads the platform property once and turns emulation off for two platform
 * names. While emulation stays on, it starts a DelayedAction thread for the id. Exceptions in
 * command handling are printed, not thrown.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class LevelSelector extends GameCanvas implements CommandListener {
	public static int pendingSoftKey;

	@Override
	public final synchronized void commandAction(Command command, Displayable displayable) {
		try {
			if (command == GlobalState.leftCommand) {
				pressSoftKey(GlobalState.leftSoftKeyId);
			} else {
				if (command == GlobalState.rightCommand) {
					pressSoftKey(GlobalState.rightSoftKeyId);
				}
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void paint(Graphics graphics) {
	}

	public final void pressSoftKey(int softKeyId) {
		// A failing property lookup is ignored, and the check is not repeated.
		if (GlobalState.platformCheckPending) {
			try {
				String platform = System.getProperty("microedition.platform");
				if (platform != null
						&& (platform.equals("GX25") || platform.equals("GX15"))) {
					GlobalState.emulateSoftKeys = false;
				}
			} catch (Throwable e) {

			}
			GlobalState.platformCheckPending = false;
		}
		if (GlobalState.emulateSoftKeys) {
			pendingSoftKey = softKeyId;
			new Thread(new DelayedAction(pendingSoftKey)).start();
		}
	}
}
