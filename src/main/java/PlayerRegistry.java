/*
 * Keeps a static list of LoopingPlayer wrappers. createPlayer builds a media player for a stream,
 * wraps it, records the wrapper and returns it instead of the raw player. startPolling sets up a
 * timer that runs PlayerPollTask every 2000 ms after an initial 2000 ms delay, and that task reads
 * the same list. stopOtherPlayers stops every registered player except the given one, and
 * removePlayer drops entries equal to it by identity.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class PlayerRegistry {
	public static boolean soundInterrupted = false;
	public static Vector players = new Vector();
	public static PlayerPollTask pollTask;
	public static Timer pollTimer;

	public static final void removePlayer(LoopingPlayer player) {
		for (int index = 0; index < players.size(); index++) {
			LoopingPlayer entry = (LoopingPlayer) players.elementAt(index);
			if (entry == player) {
				players.removeElementAt(index);
			}
		}

	}

	public static final Player createPlayer(InputStream stream, String contentType) throws IOException, MediaException {
		Player player = Manager.createPlayer(stream, contentType);
		if (player != null) {
			LoopingPlayer looping = new LoopingPlayer(player);
			players.addElement(looping);
			player = looping;
		}

		return player;
	}

	public static final Vector getPlayers() {
		return players;
	}

	public static final void startPolling() throws MediaException {
		pollTimer = new Timer();
		pollTask = new PlayerPollTask();
		pollTimer.schedule(pollTask, 2000L, 2000L);
	}

	public static final void stopOtherPlayers(LoopingPlayer player) throws MediaException {
		for (int index = 0; index < players.size(); index++) {
			LoopingPlayer entry = (LoopingPlayer) players.elementAt(index);
			if (entry != player) {
				entry.stop();
			}
		}
	}
}
