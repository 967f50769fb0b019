/*
 * Timer task that walks the registered looping players and asks each to restart if looping; a
 * media error from one player is ignored so the rest still run.
 */
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.MediaException;

public final class PlayerPollTask extends TimerTask {
	@Override
	public final void run() {
		Vector players = PlayerRegistry.getPlayers();
		for (int index = 0; index < players.size();
				index++) {
			LoopingPlayer player = (LoopingPlayer) players.elementAt(index);
			if (player != null) {
				try {
					player.restartIfLooping();
				} catch (MediaException e) {

				}
			}
		}

	}
}
