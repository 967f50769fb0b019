import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class LevelSelector extends GameCanvas implements CommandListener {
	public static int pendingLevel;

	@Override
	public final synchronized void commandAction(Command command, Displayable displayable) {
		try {
			if (command == GlobalState.leftCommand) {
				selectLevel(GlobalState.minLevel);
			} else {
				if (command == GlobalState.rightCommand) {
					selectLevel(GlobalState.maxLevel);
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

	public final void selectLevel(int level) {
		if (GlobalState.ready) {
			try {
				String platform = System.getProperty("microedition.platform");
				if (platform != null
						&& (platform.equals("GX25") || platform.equals("GX15"))) {
					GlobalState.soundEnabled = false;
				}
			} catch (Throwable e) {

			}
			GlobalState.ready = false;
		}
		if (GlobalState.soundEnabled) {
			pendingLevel = level;
			new Thread(new DelayedAction(pendingLevel)).start();
		}
	}
}
