import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {
	public static int frameDelay = 120;
	public static Display display;
	public static Main instance;
	public static final Object lock = new Object();
	public static int screenWidth;
	public static int screenHeight;
	public static int cursor;
	public static final int[] entryOffsets = new int[7];
	private static boolean allowSfx = true;
	private static boolean allowMusic = true;
	public static final Object[] playerCache = new Object[7];
	public static final int[] parentIndex = new int[7];
	private static int currentSlot = -1;
	private static Object activePlayer;
	public static int pendingSlot = -1;
	private static boolean audioLoaded;
	private static boolean deferred;
	public static int difficulty = 3;
	private static final String[] labelTexts = new String[201];
	private static final int[] labelValues = new int[201];
	private static String currentText;
	private static boolean namesReady;
	private static boolean assetsOk;
	private static boolean tracksReady;
	private static boolean checkOk;
	public static DataInputStream dataStream;
	public static int cursorRow;
	public static int cursorCol;
	public static int streamPosition;
	public static int bestScore2;
	public static int loadIndex;
	private static long startTime;
	public static int[] pairBuffer = new int[2];
	public static final byte[] gameBuffer = new byte[2846];
	private static boolean isInitialized = false;
	private static byte[][] frameData = new byte[30][];
	private static byte[][] levelData;
	private static byte[][] bodyData;
	private static int bodyCount;
	private static Image[] iconImages;
	private static byte[] imageFlags;
	private static int fileOffset;
	public static int scrollOffset;
	public static int gold;
	public static int keyRepeat;
	public static int boxX;
	public static int boxY;
	public static int boxWidth;
	public static int boxHeight;
	public static long baseTime;
	public static Image backBuffer;
	public static Graphics graphics;
	private static String currentMessage;
	private static boolean busy;
	public static char[] digitBuffer = new char[8];
	public static boolean isDirty;
	public static boolean dirty;
	public static boolean hasSave;
	public static boolean getMoreEnabled;
	public static boolean isLoaded;
	public static int activeId;
	public static int activeSlot;
	public static int[] scores = new int[6];
	public static int[] bodyIndex = new int[Main.unitCount];
	public static byte[] unitFlags = new byte[Main.unitCount];
	public static byte[] unitStates = new byte[Main.unitCount];
	public static int[] unitValues = new int[Main.unitCount];
	public static int[] cornerX = new int[4];
	public static int charCount;

	private static boolean isSlotAvailable(int i) {
		if (parentIndex[i] == -1) {
			if ((requiredMask(7, i, 0) & cursorRow) != 0) {
				return true;
			}

			for (int i2 = i + 1; i2 < 7; i2++) {
				if (parentIndex[i2] == i && (requiredMask(7, i2, 0) & cursorRow) != 0) {
					return true;
				}
			}
		}

		return false;
	}

	public static final void openAudioStream() {
		if (dataStream == null) {
			dataStream = new DataInputStream(instance.getClass().getResourceAsStream("/audio"));
			streamPosition = 0;
			cursorCol = 0;
		}
	}

	public static final void closeAudioStream() {
		if (dataStream != null) {
			try {
				dataStream.close();
			} catch (Exception ignored) {
			}

			dataStream = null;
		}
	}

	public static final boolean loadNextAudio() {
		if (cursorCol < 7) {
			try {
				if (isSlotAvailable(cursorCol) && playerCache[cursorCol] == null) {
					dataStream.skipBytes(entryOffsets[cursorCol] - streamPosition);
					int length = dataStream.readUnsignedShort();
					playerCache[cursorCol] = instance.loadPlayer(cursorCol, dataStream, length);
					streamPosition = entryOffsets[cursorCol] + 2 + length;
					pairBuffer[1]++;
				}

				++cursorCol;
			} catch (Exception ignored) {
			}
		}

		if (cursorCol == 7) {
			closeAudioStream();

			// drop unused tracks and let shared slots point to their parent's player
			for (int slot = 6; slot >= 0; --slot) {
				if ((requiredMask(7, slot, 0) & cursorRow) == 0) {
					if (parentIndex[slot] == -1) {
						clearPlayerSlot(slot);
					}
				} else if (parentIndex[slot] >= 0) {
					playerCache[slot] = playerCache[parentIndex[slot]];
				}
			}

			++pairBuffer[1];
			return true;
		} else {
			return false;
		}
	}

	public static final Object getPlayerAt(int i) {
		return playerCache[i];
	}

	public static final void clearPlayerSlot(int i) {
		playerCache[i] = null;
	}

	public static final int getCurrentSlot() {
		return currentSlot;
	}

	public static final void deferSlot() {
		if (!audioLoaded && currentSlot == -1) {
			deferred = true;
		} else {
			int i = currentSlot;
			clearPlayer();
			if (i != -1 && isTrackQueued(i)) {
				pendingSlot = i;
			}

			deferred = true;
		}
	}

	public static final void flushDeferred() {
		if (!audioLoaded) {
			deferred = false;
		} else {
			if (!deferred) {
				deferSlot();
			}

			deferred = false;
			if (pendingSlot != -1) {
				playTrack(pendingSlot);
			}

			pendingSlot = -1;
		}
	}

	public static final void refreshSlot() {
		if (currentSlot != -1) {
			if (isSlotEnabled(currentSlot)) {
				if (isTrackQueued(currentSlot)) {
					int i = currentSlot;
					clearPlayer();
					playTrack(i);
				}
			} else if (activePlayer != null) {
				instance.stopPlayer(activePlayer);
				instance.removeListener(activePlayer);
				activePlayer = null;
			}
		}
	}

	private static final boolean isActiveSlot(int i) {
		if (currentSlot == i && activePlayer != null) {
			if (isTrackQueued(i)) {
				return true;
			} else if (instance.isPlayerReady(activePlayer)) {
				return true;
			}
		}

		return false;
	}

	private static final boolean isSlotEnabled(int i) {
		if (!isMusicEnabled()) {
			return false;
		} else {
			return isTrackLooped(i) ? allowSfx : allowMusic;
		}
	}

	public final void reloadAssets() {
		loadTrackTable();
	}

	public final Object loadPlayer(int i, DataInputStream dataInputStream, int i2) {
		try {
			byte[] bs = new byte[i2];
			Main.readFullyInto(dataInputStream, bs, 0, i2);
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bs);
			Player player = playerRegistry.createPlayer(byteArrayInputStream, "audio/midi");
			configurePlayer(player, isTrackQueued(i));
			return player;
		} catch (Exception e) {
			return null;
		}
	}

	public final Object startPlayer(int i) {
		Player player = this.createPlayer(i);
		if (player != null) {
			try {
				player.start();
			} catch (Exception ignored) {
			}
		}

		return player;
	}

	public final void stopPlayer(Object o) {
		Player player = (Player) o;

		try {
			player.stop();
			player.deallocate();
		} catch (Exception ignored) {
		}

	}

	public final void removeListener(Object o) {
		Player player = (Player) o;
		player.removePlayerListener(this);
	}

	public final void applyVolume(Object o) {
		Player player = (Player) o;
		Control control;
		if ((control = ((Controllable) player).getControl("VolumeControl")) != null) {
			VolumeControl volumeControl = (VolumeControl) control;
			volumeControl.setLevel(difficulty * 100 / 4);
		}

	}

	public final boolean isPlayerReady(Object o) {
		return ((Player) o).getState() == 400;
	}

	public final void playerUpdate(Player player, String string, Object object) {
		if ("deviceAvailable".equals(string)) {
			refreshSlot();
		} else {
			if ("deviceUnavailable".equals(string)) {
			}

		}
	}

	private final Player createPlayer(int i) {
		Player player = null;

		try {
			player = (Player) getPlayerAt(i);
			player.prefetch();
			player.addPlayerListener(this);
			this.applyVolume(player);
		} catch (Exception ignored) {
		}

		return player;
	}

	private final void configurePlayer(Player player, boolean looped) {
		player.setLoopCount(looped ? -1 : 1);

		try {
			player.realize();
		} catch (Exception ignored) {
		}
	}

	public static final String getName(int i) {
		if (i < 0) {
			return null;
		} else {
			return labelTexts[i];
		}
	}

	public static final String getNameAt(int i) {
		return labelTexts[0 + i];
	}

	public static final void loadNameOffsets() {
		try {
			DataInputStream stream = new DataInputStream(instance.getClass().getResourceAsStream('/' + instance.playerName));
			stream.readUnsignedByte();
			stream.readUnsignedByte();
			stream.readUnsignedByte();
			int count = stream.readUnsignedShort();
			int offset = 5;

			for (int n = 0; n < count; ++n) {
				int id = stream.readUnsignedShort();
				offset += 2;
				labelValues[id] = offset;
				int length = stream.readUnsignedShort();
				stream.skipBytes(length);
				offset += 2 + length;
			}

			stream.close();
		} catch (Exception ignored) {
		}

	}

	public static final int countPendingNames() {
		int pending = 0;

		for (int i = 0; i < 201; i++) {
			if ((requiredMask(5, i, 0) & cursorRow) != 0) {
				if (labelTexts[i] == null && labelValues[i] != 0) {
					++pending;
				}
			} else {
				labelTexts[i] = null;
			}
		}

		return pending;
	}

	public static final void openNameStream() {
		if (dataStream == null) {
			dataStream = new DataInputStream(instance.getClass().getResourceAsStream('/' + instance.playerName));
			streamPosition = 0;
			cursorCol = -1;
			advanceIndex();
		}
	}

	public static final boolean readNextName() {
		boolean done = false;

		while (cursorCol < 201 && !done) {
			try {
				dataStream.skipBytes(labelValues[cursorCol] - streamPosition);
				int length = dataStream.readUnsignedShort();
				if (labelTexts[cursorCol] == null) {
					labelTexts[cursorCol] = dataStream.readUTF();
					++pairBuffer[1];
					done = true;
				} else {
					dataStream.skipBytes(length);
				}

				streamPosition = labelValues[cursorCol] + 2 + length;
				advanceIndex();
			} catch (Exception ignored) {
			}
		}

		if (cursorCol == 201) {
			try {
				dataStream.close();
			} catch (Exception ignored) {
			}

			dataStream = null;
			return true;
		} else {
			return false;
		}
	}

	public static final void buildErrorReport() {
		if (currentText != null) {
			currentText = null;
			requestRepaint(true);
		} else {
			int savedMask = cursorRow;
			cursorRow = -1;
			countPendingNames();
			openNameStream();

			while (!readNextName()) {
			}

			StringBuffer report = new StringBuffer();

			try {
				DataInputStream dataInputStream = new DataInputStream(instance.getClass().getResourceAsStream("/$check"));

				for (short id = dataInputStream.readShort(); id != -1; id = dataInputStream.readShort()) {
					int maxWidth = dataInputStream.readUnsignedShort();
					int font = dataInputStream.readUnsignedByte();
					boolean wrapped = dataInputStream.readBoolean();
					String text;
					if ((text = getName(id)) != null && !checkEntry(text, maxWidth, font, wrapped)) {
						if (report.length() != 0) {
							report.append(", ");
						}

						report.append(id);
					}
				}

				dataInputStream.close();
				System.gc();

				try {
					Thread.sleep(50L);
				} catch (Exception ignored) {
				}
			} catch (Exception ignored) {
			}

			cursorRow = savedMask;
			countPendingNames();
			openNameStream();

			while (!readNextName()) {
			}

			currentText = report.toString();
		}
	}

	public static final void drawErrorReport(Graphics g, int width, int height) {
		if (currentText != null) {
			if (currentText.length() > 0) {
				g.setColor(16711680);
				g.fillRect(0, 0, width, height / 2);
				g.setColor(16777215);
				g.drawString(currentText, 0, 0, 0);
			} else {
				g.setColor(65280);
				g.fillRect(0, 0, width, height / 2);
			}
		}
	}

	private static void advanceIndex() {
		++cursorCol;

		while (cursorCol < 201 && ((requiredMask(5, cursorCol, 0) & cursorRow) == 0 || labelValues[cursorCol] == 0)) {
			++cursorCol;
		}

	}

	private static final boolean checkEntry(String string, int i, int i1, boolean b) {
		if (getFontType(i1) == 1 && hasMissingGlyph(string, i1)) {
			return false;
		} else if (b) {
			return wrapsCleanly(string, i, i1);
		} else {
			int width;
			if ((width = measureText(i1, string)) > i) {
				return false;
			}

			return true;
		}
	}

	// every wrapped line has to break right after a space, '-', '_' or '|'
	private static final boolean wrapsCleanly(String string, int maxWidth, int font) {
		int length = string.length();
		int pos = 0;
		int fitted;
		while (pos < length && (fitted = fitChars(font, maxWidth, string, pos)) != 0 && (pos += fitted) < length) {
			char last;
			if ((last = string.charAt(pos - 1)) != ' ' && last != '-' && last != '_' && last != '|') {
				return false;
			}
		}

		return true;
	}

	public static final int signum(int i) {
		return i == 0 ? 0 : (i < 0 ? -1 : 1);
	}

	public static final int absValue(int i) {
		return i < 0 ? -i : i;
	}

	public static final int max(int i, int j) {
		return i > j ? i : j;
	}

	public static final int min(int i, int j) {
		return i < j ? i : j;
	}

	public static final int clamp(int i, int j, int k) {
		return i < j ? j : (i > k ? k : i);
	}

	// integer square root, two bits of the input per step
	public static final int isqrt(int value) {
		int remainder = 0;
		int candidate = 0;
		int root = 0;

		for (int step = 0; step < 16; ++step) {
			root <<= 1;
			remainder = (remainder << 2) + (value >>> 30);
			value <<= 2;
			if ((candidate = (root << 1) + 1) <= remainder) {
				remainder -= candidate;
				++root;
			}
		}

		return root;
	}

	public static final int cosScaled(int i, int i1) {
		return sinScaled(i + 90, i1);
	}

	// sine of an angle in degrees from a quarter-wave 16.16 table, times scale
	public static final int sinScaled(int i, int i1) {
		int angle = i % 360;
		long sine = 0L;
		if (angle < 0) {
			angle = 360 + angle;
		}

		switch (angle / 90) {
		case 0:
			sine = (long) sineTable[angle];
			break;
		case 1:
			sine = (long) sineTable[180 - angle];
			break;
		case 2:
			sine = -((long) sineTable[angle - 180]);
			break;
		case 3:
			sine = -((long) sineTable[360 - angle]);
		}

		return (int) (sine * (long) i1 >> 16);
	}

	public static final int randomMod(int i) {
		return absValue(stopWatch.randomInt()) % i;
	}

	public static final int formatInt(char[] digits, int value) {
		int length = 0;

		for (int pos = digits.length - 1; pos >= 0; --pos) {
			if (value > 0) {
				++length;
			}

			digits[pos] = (char) ('0' + value % 10);
			value /= 10;
		}

		return max(1, length);
	}

	public static final void replacePlaceholder(StringBuffer stringBuffer, int index, String string) {
		for (int pos = 0; pos < stringBuffer.length() - 1; ++pos) {
			char open;
			if ((open = stringBuffer.charAt(pos)) == '{') {
				char digit = stringBuffer.charAt(pos + 1);
				char close = stringBuffer.charAt(pos + 2);
				if (digit >= '0' && digit <= '9' && digit == 48 + index && close == '}') {
					stringBuffer.delete(pos, pos + 3);
					stringBuffer.insert(pos, string);
					pos += string.length();
				}
			}
		}

	}

	public static final String splitField(String text, int index, char separator) {
		int length = text.length();
		int end;

		for (int start = 0; start < length - 1; start = end + 1) {
			if ((end = text.indexOf(separator, start)) == -1) {
				end = length;
			}

			if (index == 0) {
				return text.substring(start, end);
			}

			--index;
		}

		return null;
	}

	public static final int directionFlags(int dx, int dy) {
		int flags = 0;
		if (dx < 0) {
			flags = 8;
		} else if (dx > 0) {
			flags = 2;
		}

		if (dy < 0) {
			flags |= 1;
		} else if (dy > 0) {
			flags |= 4;
		}

		return flags;
	}

	public static final int toIndex(int i) {
		switch (i) {
		case 1:
			return 0;
		case 2:
			return 2;
		case 3:
			return 1;
		case 4:
			return 4;

		case 6:
			return 3;
		case 8:
			return 6;
		case 9:
			return 7;

		case 12:
			return 5;
		default:
			return -1;
		}
	}

	public static final int deltaX(int flags) {
		return ((flags & 2) == 0 ? 0 : 1) + ((flags & 8) == 0 ? 0 : -1);
	}

	public static final int deltaY(int flags) {
		return ((flags & 4) == 0 ? 0 : 1) + ((flags & 1) == 0 ? 0 : -1);
	}

	public static final boolean updateFrame(int mask) {
		return updateState(mask, -1, -1, true, false);
	}

	// steps the loading of the given set; true once everything is ready and has been shown for a second
	private static final boolean updateState(int mask, int group, int index, boolean wait, boolean collect) {
		long now = System.currentTimeMillis();
		if (!isInitialized) {
			int pending;
			checkOk = (pending = instance.updateMask(mask)) == 0;
			if (!checkOk) {
				pairBuffer[0] = pending;
				pairBuffer[1] = 0;
			}

			isInitialized = true;
		}

		if (mask == cursorRow && group == bestScore2 && index == loadIndex) {
			if (namesReady && assetsOk && tracksReady && checkOk) {
				if (now - startTime < 1000L) {
					return false;
				}

				isInitialized = false;
				return true;
			}

			int delay = frameDelay;

			while (runNextLoad() && wait && System.currentTimeMillis() - now < (long) delay) {
			}

			return false;
		}

		cursorRow = mask;
		bestScore2 = group;
		loadIndex = index;
		startTime = now;
		if (checkOk) {
			pairBuffer[0] = 0;
			pairBuffer[1] = 0;
		}

		int images = countDirtyImages();
		assetsOk = images == 0;
		int tracks = countTracks();
		tracksReady = tracks == 0;
		int names = countPendingNames();
		namesReady = names == 0;
		pairBuffer[0] += images + tracks + names;
		if (collect) {
			System.gc();
		}

		return false;
	}

	public static final int readResourceInto(String string) {
		int length = 0;

		try {
			DataInputStream dataInputStream = new DataInputStream(instance.getClass().getResourceAsStream(string));
			length = dataInputStream.read(gameBuffer);
			dataInputStream.close();
		} catch (Exception ignored) {
		}

		return length;
	}

	public static final int findResourceOffset(String string, int i, boolean b) {
		int result = 0;

		try {
			DataInputStream dataInputStream = new DataInputStream(instance.getClass().getResourceAsStream(string));
			if (b) {
				dataInputStream.skipBytes(3);
			}

			int length;
			result = length = dataInputStream.readUnsignedShort();

			for (int n = 0; length > 0; ++n) {
				if (n == i) {
					dataInputStream.readFully(gameBuffer, 0, length);
					break;
				}

				dataInputStream.skipBytes(length);
				result = length = dataInputStream.readUnsignedShort();
			}

			dataInputStream.close();
		} catch (Exception ignored) {
		}

		return result;
	}

	public static final int readFullyInto(DataInputStream stream, byte[] buf, int off, int len) throws Exception {
		stream.readFully(buf, off, len);
		return len;
	}

	private static boolean runNextLoad() {
		if (!assetsOk) {
			assetsOk = loadNextImage();
			return true;
		} else if (!tracksReady) {
			openAudioStream();
			tracksReady = loadNextAudio();
			return true;
		} else if (!namesReady) {
			openNameStream();
			namesReady = readNextName();
			return true;
		} else if (!checkOk) {
			checkOk = instance.isFinished();
			return true;
		} else {
			return false;
		}
	}

	public static final void drawSprite(Graphics g, int i, int x, int y) {
		drawSpriteAt(g, i, x, y, 0);
	}

	public static final void drawSpriteAt(Graphics graphics, int i, int x, int y, int flags) {
		Main.renderFrame(graphics, i, frameData[i], x, y, flags);
	}

	public static final void drawAligned(Graphics g, int id, int x, int y, int width, int height, int flags) {
		byte anchor;
		if (((anchor = frameData[id][2]) & 8) > 0) {
			x += width;
		} else if ((anchor & 1) > 0) {
			x += width >> 1;
		}

		if ((anchor & 32) > 0) {
			y += height;
		} else if ((anchor & 2) > 0) {
			y += height >> 1;
		}

		Main.renderFrame(g, id, frameData[id], x, y, flags);
	}

	public static final boolean hasOutfit(int i) {
		return frameData[i] != null;
	}

	public static final int getOutfitFlags(int i2) {
		return frameData[i2][8] & 255;
	}

	public static final int getOutfitWidth(int id) {
		int width;
		return (width = frameData[id][6] & 255) == 0 ? getImage(id, 0).getWidth() : width;
	}

	public static final int getOutfitHeight(int id) {
		int height;
		return (height = frameData[id][7] & 255) == 0 ? getImage(id, 0).getHeight() : height;
	}

	public static final Image getImage(int id, int frame) {
		int index = getFrameIndex(id, frame);
		return iconImages[index];
	}

	public static final void loadOutfits() {
		try {
			DataInputStream dataInputStream = new DataInputStream(instance.getClass().getResourceAsStream("/outfits"));
			dataInputStream.skipBytes(3);
			int count = dataInputStream.readUnsignedShort();

			for (int i = 0; i < count; ++i) {
				int id = dataInputStream.readUnsignedShort();
				int headerLength;
				byte[] header = new byte[headerLength = dataInputStream.readUnsignedShort()];
				Main.readFullyInto(dataInputStream, header, 0, headerLength);
				int pointCount;
				byte[] points = new byte[(pointCount = dataInputStream.readUnsignedShort()) * 2];
				Main.readFullyInto(dataInputStream, points, 0, pointCount * 2);
				// packed as: header length, header, point count, points
				byte[] packed = new byte[4 + headerLength + pointCount * 2];
				frameData[id] = packed;
				packed[0] = (byte) (headerLength >> 8);
				packed[1] = (byte) headerLength;
				System.arraycopy(header, 0, packed, 2, headerLength);
				packed[2 + headerLength] = (byte) (pointCount >> 8);
				packed[3 + headerLength] = (byte) pointCount;
				System.arraycopy(points, 0, packed, 4 + headerLength, pointCount * 2);
			}

			bodyCount = dataInputStream.readUnsignedShort();
			bodyData = new byte[bodyCount][];

			int length;
			for (int i = 0; i < bodyCount; ++i) {
				byte[] body = new byte[length = dataInputStream.readUnsignedShort() * 3];
				Main.readFullyInto(dataInputStream, body, 0, length);
				bodyData[i] = body;
			}

			fileOffset = dataInputStream.readUnsignedShort();
			levelData = new byte[fileOffset][];
			imageFlags = new byte[fileOffset];
			iconImages = new Image[fileOffset];

			for (int i = 0; i < fileOffset; ++i) {
				byte[] entry = new byte[5];
				Main.readFullyInto(dataInputStream, entry, 0, 5);
				levelData[i] = entry;
			}

			dataInputStream.close();
		} catch (Exception ignored) {
		}
	}
}
