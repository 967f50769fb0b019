import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class Main extends MIDlet implements PlayerListener, Runnable {

    public static int frameDelay = 120;
    public static GameScreen gameCanvas;
    public static Display display;
    public static Main instance;
    public static final Object lock = new Object();
    public static Graphics screenGraphics;
    public static int screenHeight;
    public static int cursorRow;
    public static final byte[] gameBuffer = new byte[2846];
    public static int[][] tileGrid;
    public static int[] rowCounts;
    private int instanceCounter;
    public String playerName;
    public int appFlags;
    private static int playerX;
    private static int playerY;
    private static int playerDir;
    private static int playerState;
    private static final TextPager[] screenStack = new TextPager[4];
    private static short[] shortBuffer = new short[20];
    private static String pendingMessage;
    public static int bonusCount;
    public static int cursorX;
    public static int tickCount;
    public static volatile int gameState = 0;
    public static int gold;
    public static int keyRepeat;
    public static int boxX;
    public static int boxY;
    public static int boxWidth;
    public static boolean hasSave;
    private static byte byteA;
    private static byte byteB;
    public static int drawEnabled;
    public static int cursorY2;
    public static  StringBuffer textBuffer = new StringBuffer();
    public static int levelTimer;
    public static int levelIndex;
    public static int phase;
    public static final int[] axisA = {0, 1, 2, 1, 2, 0};
    public static final int[] axisB = {2, 0, 1, 0, 2, 1};
    public static final int[] axisC = {1, 2, 0, 1, 2, 0};
    public static final int unitCount = ScreenConfig.maxUnits;
    public static final int bufSize = Main.unitCount + 4 + 8;
    public static final int[] costTable = {450, 400, 600, 600, 800, 200, 20000, 1200};
    public static final int[] damageTable = {10, 10, 12, 14, 20, 0, 0, 20};
    public static final int[] costTable2 = {128, 64, 70, 76, 83, 32, 64, 76};
    public static final int[] enemyCount2 = {1, 1, 1, 3, 2};
    public static final int[] buildCost = {10, 5, 30, 10, 10};
    public static final int[] powerupDuration = {20, 20, 30, 15, 20};
    public static int[] unitX = new int[12];
    public static byte[] unitType = new byte[12];
    public static int[] homeX = new int[12];
    public static byte[] enemyTypes = new byte[12];
    public static int[] lastActionTime = new int[Main.unitCount];
    public static byte[] lastDirection = new byte[Main.unitCount];
    public static int[] lastMoveTime = new int[Main.unitCount];
    public static int[] cornerX = new int[4];

    public static final void loadRecord(String recordName) {
        try {
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore(recordName, false)) == null) {
                instance.onCommand(recordName);
                return;
            }
            if (rs.getNumRecords() == 0) {
                instance.onCommand(recordName);
                return;
            }
            rs.getRecord(1, gameBuffer, 0);
            instance.restoreGameData(recordName, gameBuffer, 0);
            rs.closeRecordStore();
            return;
        } catch (Exception ex) {
            instance.onCommand(recordName);
        }
    }

    public static final void loadGameData() {
        storeRecord("gamedata");
    }

    public static final void storeRecord(String recordName) {
        try {
            int i = 0;
            int length = instance.saveGameData(recordName, gameBuffer, 0);
            RecordStore rs;
            if ((rs = RecordStore.openRecordStore(recordName, true)).getNumRecords() == 0) {
                rs.addRecord(gameBuffer, 0, length);
            } else {
                rs.setRecord(1, gameBuffer, 0, length);
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
            return;
        }
    }

    public static final int writeIntLE(byte[] buffer, int offset, int value) {
        int pos = offset;
        buffer[pos++] = (byte) (value & 255);
        int value2 = value >> 8;
        buffer[pos++] = (byte) (value2 & 255);
        int value3 = value2 >> 8;
        buffer[pos++] = (byte) (value3 & 255);
        buffer[pos++] = (byte) ((value3 >> 8) & 255);
        return pos;
    }

    public static final int getTile(int tableIndex, int row, int column) {
        return tileGrid[tableIndex][rowCounts[tableIndex] * row + column];
    }

    public static final int getTileCount(int tableIndex) {
        return tileGrid[tableIndex].length / rowCounts[tableIndex];
    }

    // Table count at byte 3; each table lists its column byte widths, a 16-bit row count
    // and then the cells, big-endian with a signed first byte.
    public static final void loadTileTable() {
        readResourceInto("/db");
        int pos = 3;
        byte[] b = gameBuffer;
        pos++;
        int numTables;
        tileGrid = new int[numTables = b[3]][];
        rowCounts = new int[numTables];
        for (int t = 0; t < numTables; t++) {
            byte cols;
            byte[] colWidths = new byte[cols = gameBuffer[pos++]];
            for (int c = 0; c < cols; c++) {
                colWidths[c] = gameBuffer[pos++];
            }
            int rows;
            int[] table = new int[(rows = ((gameBuffer[pos++] & 255) << 8) | (gameBuffer[pos++] & 255)) * cols];
            int cellIndex = 0;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < cols; c++) {
                    int value = 0;
                    for (int b2 = 0; b2 < colWidths[c]; b2++) {
                        int shifted = value << 8;
                        int b3 = gameBuffer[pos++];
                        if (b2 > 0) {
                            b3 &= 255;
                        }
                        value = shifted | b3;
                    }
                    table[cellIndex++] = value;
                }
            }
            tileGrid[t] = table;
            rowCounts[t] = cols;
        }
    }

    public static final int toCell(int v) {
        return v >> 6;
    }

    public static final int fromCell(int cell) {
        return cell << 6;
    }

    public static final int divideFixed(int a, int b) {
        return (int) (((long) a << 6) / b);
    }

 
	// Square root in 6-bit fixed point by Newton iteration.
	public static final int fixedRoot(int value)
	{
		int result   = divideFixed(value + 64, 128);
	
		for (int i=0; i<14;i++) {
			 int next = divideFixed(result + divideFixed(value,result), 128);
			if (absValue(result-next)<2) return next;
			
			result = next;
		}
		return result;
	}
    public static final Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
        }
        return null;
    }

    public static final Image createImageFromBytes(byte[] data, int length) {
        return Image.createImage(data, 0, length);
    }

    public static final void drawTiledImage(Graphics graphics, int x, int y, int tileWidth, int tileHeight, Image image, int tile, int unused) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipW = graphics.getClipWidth();
        int clipH = graphics.getClipHeight();
        int imageW;
        int tilesPerRow = (imageW = image.getWidth()) / tileWidth;
        int tileX = (tile % tilesPerRow) * tileWidth;
        int tileY = (tile / tilesPerRow) * tileHeight;
        int left = max(x, clipX);
        int top = max(y, clipY);
        setClip(graphics, left, top, min(x + tileWidth, clipX + clipW) - left, min(y + tileHeight, clipY + clipH) - top);
        graphics.drawImage(image, x - tileX, y - tileY, 20);
        setClip(graphics, clipX, clipY, clipW, clipH);
    }

    public final void renderFrame(Graphics graphics, int width, int height) {
        int time = (int) System.currentTimeMillis();
        if (!isRunning()) {
            incrementTick();
            updateTimer();
            processFrame();
            clearPendingMasks();
        }
        gameCanvas.refresh();
        setClip(graphics, 0, 0, width, height);
        drawFrameEffects(graphics);
        firePendingKey();
        int sleep;
        if ((sleep = 120 - ((int) System.currentTimeMillis() - time)) > 10) {
            try {
                Thread.sleep(sleep);
            } catch (Exception ex) {
            }
        }
    }

    public final boolean handleKey(int keyCode) {
        if (isRunning()) {
            if (keyCode == -6) {
                pauseSync();
            }
            return true;
        }
        if (keyCode == -6) {
            if (tryKey(0)) {
                return true;
            }
            tryKey(5);
        } else {
            if (keyCode == -7) {
                if (tryKey(1)) {
                    return true;
                }
                tryKey(3);
            } else {
                if (keyCode != 0) {
                    return false;
                }
                tryKey(3);
            }
        }
        return true;
    }

    public final void drawLanguageMenu() {
        Graphics graphics = screenGraphics;
        int width = ScreenConfig.designWidth;
        int height = ScreenConfig.screenHeight;
        setClip(graphics, 0, 0, width, height);
        graphics.setColor(0);
        graphics.fillRect(0, 0, width, height);
        Font font;
        int rowHeight = (font = getDefaultFont()).getHeight() + 2;
        int totalHeight = height - rowHeight;
        int itemHeight = min(rowHeight, totalHeight / (instanceCounter == 0 ? 1 : instanceCounter));
        graphics.setFont(font);
        int start = 0;
        int top = totalHeight / 2 - (instanceCounter * itemHeight) / 2;
        for (int i = 0; i < instanceCounter; i++) {
            int comma;
            if ((comma = "English,Deutsch,Espa\u00f1ol,Fran\u00e7ais,Italiano".indexOf(44, start)) == -1) {
                comma = "English,Deutsch,Espa\u00f1ol,Fran\u00e7ais,Italiano".length();
            }
            int length = 0;
            if (appFlags == i) {
                graphics.setColor(13421772);
                graphics.fillRect(0, top, width, itemHeight);
                graphics.setColor(0);
            } else {
                graphics.setColor(13421772);
            }
            graphics.drawSubstring("English,Deutsch,Espa\u00f1ol,Fran\u00e7ais,Italiano", start, comma - start, width / 2, top + 1, 17);
            top += itemHeight;
            start = comma + 1;
        }
        graphics.setColor(13421772);
        if (ScreenConfig.designWidth < 120) {
            graphics.drawChar('>', 2, ScreenConfig.screenHeight - 2, 36);
            return;
        }
        String leftText = splitField("Select,W\u00e4hlen,Selecc.,S\u00e9lect.,Selez.", appFlags, ',');
        String rightText = splitField("Exit,Been.,Salir,Quit.,Esci", appFlags, ',');
        graphics.drawString(leftText, 2, ScreenConfig.screenHeight - 2, 36);
        graphics.drawString(rightText, ScreenConfig.designWidth - 2, ScreenConfig.screenHeight - 2, 40);
    }

    public final void updateLanguageCode() {
        playerName = splitField("en,de,es,fr,it", appFlags, ',');
    }

    private String getDefaultLanguage() {
        return null;
    }

    private void countLanguages() {
        int start = 0;
        int count = 1;
        for (int comma = "en,de,es,fr,it".indexOf(44, start); comma != -1; comma = "en,de,es,fr,it".indexOf(44, comma + 1)) {
            count++;
        }
        instanceCounter = count;
    }

    public final void nextLanguage() {
        appFlags++;
        if (appFlags >= instanceCounter) {
            appFlags = 0;
        }
        applyLanguage(true);
    }

    public final void previousLanguage() {
        appFlags--;
        if (appFlags < 0) {
            appFlags = instanceCounter - 1;
        }
        applyLanguage(true);
    }

    public final void resolveLanguage() {
        String s1 = "MIDlet-Single-Language-Only";
        MIDlet midlet = this;
        Object object = null;
        String s2;
        if ("true".equals(s2 = new StringBuffer().append(midlet.getAppProperty(s1)).append(false).toString())) {
            playerName = ((MIDlet) this).getAppProperty("MIDlet-Single-Language-Code");
        } else {
            playerName = getDefaultLanguage();
        }
        if (playerName == null) {
            return;
        }
        while (!playerName.equals(splitField("en,de,es,fr,it", appFlags, ','))) {
            appFlags++;
        }
    }

    public final void refreshLanguage() {
        countLanguages();
    }

    public final boolean needsLanguageChoice() {
        resolveLanguage();
        if (playerName == null) {
            return true;
        }
        return false;
    }

    public static final void saveClip(Graphics g) {
        playerX = g.getClipX();
        playerY = g.getClipY();
        playerDir = g.getClipWidth();
        playerState = g.getClipHeight();
    }

    public static final void restoreClip(Graphics g) {
        setClip(g, playerX, playerY, playerDir, playerState);
    }

    public static final void setClip(Graphics g, int x, int y, int w, int h) {
        g.setClip(x, y, w, h);
    }

    public static final void intersectClip(Graphics g, int x, int y, int w, int h) {
        g.clipRect(x, y, w, h);
    }

    public static final void drawLineSegment(Graphics g, int x1, int y1, int x2, int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public static final void drawHLine(Graphics g, int x1, int y, int x2) {
        g.drawLine(x1, y, x2, y);
    }

    public static final void drawVLine(Graphics g, int x, int y1, int y2) {
        g.drawLine(x, y1, x, y2);
    }

    public static final int blendColor(int color1, int w1, int color2, int w2) {
        int r1 = redOf(color1);
        int g1 = greenOf(color1);
        int b1 = blueOf(color1);
        int r2 = redOf(color2);
        int g2 = greenOf(color2);
        int b2 = blueOf(color2);
        int totalWeight;
        return packRgb((r1 * w1 + r2 * w2) / (totalWeight = w1 + w2), (g1 * w1 + g2 * w2) / totalWeight, (b1 * w1 + b2 * w2) / totalWeight);
    }

    public static final int redOf(int color) {
        return (color >> 16) & 255;
    }

    public static final int greenOf(int color) {
        return (color >> 8) & 255;
    }

    public static final int blueOf(int color) {
        return color & 255;
    }

    public static final int packRgb(int r, int g, int b) {
        return (r << 16) | (g << 8) | b;
    }

    public static final void fillGradient(int color1, int color2, int[] out) {
        int n = out.length - 1;
        for (int i = 0; i <= n; i++) {
            out[i] = blendColor(color1, n - i, color2, i);
        }
    }

    public static final TextPager peekScreen() {
        int data;
        if (((data = getTile(0, getCurrentScreen(), 2)) & 255) != 1) {
            return null;
        }
        return screenStack[(data >> 8) & 255];
    }

    public static final TextPager createScreen() {
        TextPager screen = peekScreen();
        int nameId = (getTile(0, getCurrentScreen(), 2) >> 16) & 255;
        screen.setText(nameId == 0 ? instance.createRootScreen() : getName(46 + nameId));
        return screen;
    }

    public static final void registerScreen(TextPager screen, int slot, long param1, int param2, int limit, int param4) {
        screen.init(param1, param2, limit, param4);
        screenStack[slot] = screen;
    }

    public static final void drawWrappedText(Graphics graphics, int x, int y, int width, int height, String text, int headerStyle, int bodyStyle, int anchor) {
        int totalHeight = measureLines(width, height, text, headerStyle, bodyStyle);
        int pos = 0;
        int style = -1;
        for (int i = 0; i < 20; i++) {
            short runLength;
            if ((runLength = shortBuffer[i]) < 0) {
                return;
            }
            int lineHeight = getLineHeight(style = styleAt(style, text, pos, headerStyle, bodyStyle)) + 0;
            if (i == 0) {
                if ((anchor & 2) != 0) {
                    y = y + height / 2 - totalHeight / 2 + lineHeight / 2;
                } else if ((anchor & 32) != 0) {
                    y = height - totalHeight + lineHeight;
                }
            }
            drawStyledRun(graphics, style, text, pos, runLength, x, y, anchor, false, width);
            y += lineHeight;
            pos += runLength;
        }
    }

    public static final int wrapLineLength(int font, int limit, String text, int start) {
        int totalLength;
        if ((totalLength = text.length()) < 1 || start >= totalLength) {
            return 0;
        }
        int breakPos = -1;
        boolean finished = false;
        int pos = start;
        int lastChar = 0;
        scanStyleTag(text, start - 2);
        int width = "{i}".equals(pendingMessage) ? ScreenConfig.designWidth / 10 : 0;
        while (!finished && width < limit && pos < totalLength) {
            width += lastChar;
            char ch = text.charAt(pos);
            lastChar = getCharKerning(font, ch);
            if (ch == '{') {
                pos++;
                for (; ch != '}' && pos < totalLength; pos++) {
                    if ((ch = text.charAt(pos)) == 't') {
                        int tabSize = ScreenConfig.designWidth / 10;
                        width = (width / tabSize + 1) * tabSize;
                    }
                }
                if (pos < totalLength) {
                    width += lastChar;
                    ch = text.charAt(pos);
                    lastChar = getCharKerning(font, ch);
                    width += getCharAdvance(font, ch);
                }
            } else {
                width += getCharAdvance(font, ch);
            }
            if (ch != ' ' && ch != '\t') {
                if (ch == '-' && width < limit) {
                    breakPos = pos;
                    pos++;
                } else if (ch == '|') {
                    finished = true;
                    pos++;
                } else if (0 < width && width < limit) {
                    pos++;
                }
            } else {
                char peek;
                if (pos < totalLength - 1) {
                    if ((peek = text.charAt(pos + 1)) >= '0' && peek <= '9') {
                        char prev;
                        if (pos > 0 && ((prev = text.charAt(pos - 1)) < '0' || prev > '9')) {
                            breakPos = pos;
                        }
                    } else if (peek != ':' && peek != '?' && peek != '!') {
                        breakPos = pos;
                    }
                } else {
                    breakPos = pos;
                }
                pos++;
            }
        }
        if (!finished && pos < totalLength) {
            char ch;
            if ((ch = text.charAt(pos)) == ' ' || ch == '\t') {
                while ((ch == ' ' || ch == '\t') && pos < totalLength) {
                    ch = text.charAt(pos);
                    pos++;
                }
            } else if (breakPos > -1) {
                pos = breakPos + 1;
            }
        }
        return pos - start;
    }

    public static final void drawLineRuns(Graphics graphics, int x, int y, String text, int start, short[] runLengths, int runOffset, int runCount, int headerStyle, int bodyStyle, int anchor) {
        int pos = start;
        int style = -1;
        for (int i = 0; i < runCount; i++) {
            short runLength = runLengths[runOffset + i];
            scanStyleTag(text, pos + runLength - 2);
            style = styleAt(style, text, pos, headerStyle, bodyStyle);
            drawStyledRun(graphics, style, text, pos, runLength, x, y, anchor, false, rectWidth(getTextBounds()));
            y = y + getLineHeight(style) + 0;
            pos += runLength;
        }
    }

    public static final int styleAt(int style, String text, int pos, int headerStyle, int bodyStyle) {
        if (style < 0) {
            if (text.length() - pos > 2) {
                char a = text.charAt(pos + 1);
                char b = text.charAt(pos + 2);
                for (int i = pos; i >= 0; i--) {
                    char c;
                    if ((c = text.charAt(i)) == '{' && a == 'h' && b == '}') {
                        return headerStyle;
                    }
                    if (c == '|') {
                        return bodyStyle;
                    }
                    b = a;
                    a = c;
                }
            }
            return bodyStyle;
        }
        if (pos > 0 && text.charAt(pos - 1) != '|') {
            return style;
        }
        if (text.length() - pos > 2 && text.charAt(pos) == '{' && text.charAt(pos + 1) == 'h' && text.charAt(pos + 2) == '}') {
            return headerStyle;
        }
        return bodyStyle;
    }

    private static final int measureLines(int width, int height, String text, int headerStyle, int bodyStyle) {
        int totalHeight = 0;
        int count = 0;
        int pos = 0;
        int style = -1;
        while (count < 20 && pos < text.length() && totalHeight < height) {
            int lineHeight = getLineHeight(style = styleAt(style, text, pos, headerStyle, bodyStyle)) + 0;
            shortBuffer[count] = (short) wrapLineLength(style, width, text, pos);
            totalHeight += lineHeight;
            pos += shortBuffer[count];
            count++;
        }
        while (count < 20) {
            shortBuffer[count] = -1;
            count++;
        }
        return totalHeight;
    }

    private static final void drawStyledRun(Graphics graphics, int font, String text, int pos, int runLength, int left, int top, int right, boolean u, int bottom) {
        char peek;
        for (; runLength > 0 && ((peek = text.charAt(pos + runLength - 1)) == ' ' || peek == '\t' || peek == '|'); runLength--) {
        }
        int length = pos + runLength;
        int rPos;
        if ((rPos = text.indexOf("{r}", pos)) >= pos && rPos < length) {
            length = rPos + "{r}".length();
        }
        if (pendingMessage != null) {
            int leftPos;
            if (pendingMessage.equals("{c}")) {
                int flags;
                flags = leftPos = right | 1;
                right = flags & -13;
            } else {
                int flags;
                flags = leftPos = right | 4;
                right = flags & -10;
                if (pendingMessage.equals("{i}")) {
                    left += ScreenConfig.designWidth / 10;
                }
            }
        }
        if ((right & 1) != 0) {
            left += bottom / 2;
        } else {
            if ((right & 8) != 0) {
                left += bottom;
            }
        }
        int p2 = pos;
        int tPos;
        while ((tPos = text.indexOf(123, p2)) >= 0 && tPos < length) {
            int tabWidth;
            left += drawObject(font, graphics, text, p2, tPos - p2, left, top, right);
            if ((p2 = text.indexOf(125, p2)) < 0 || p2 >= length) {
                p2 = length;
                break;
            }
            if (text.charAt(p2 - 1) == 't') {
                tabWidth = ScreenConfig.designWidth / 10;
                left = (left / tabWidth + 1) * tabWidth;
            }
            p2++;
        }
        drawObject(font, graphics, text, p2, length - p2, left, top, right);
        if (length < pos + runLength) {
            drawStyledRun(graphics, font, text, length, (pos + runLength) - length, 0, top, 24, u, bottom);
        }
    }

    private static final void scanStyleTag(String text, int pos) {
        for (int i = pos; i >= 0; i--) {
            char c;
            if ((c = text.charAt(i)) == '|') {
                pendingMessage = null;
                return;
            }
            if (c == '}' && i > 1 && text.charAt(i - 2) == '{') {
                char kind;
                if ((kind = text.charAt(i - 1)) == 'l') {
                    pendingMessage = "{l}";
                    return;
                }
                if (kind == 'c') {
                    pendingMessage = "{c}";
                    return;
                }
                if (kind == 'i') {
                    pendingMessage = "{i}";
                    return;
                }
            }
        }
        pendingMessage = null;
    }

    public final TextPager createMenuCursor() {
        return new MenuCursor();
    }

    public final TextPager createReversedCursor() {
        MenuCursor cursor;
        (cursor = new MenuCursor()).reversed = true;
        return cursor;
    }

    public final TextPager createStepScroller() {
        return new StepScroller();
    }

    public final void initScreens() {
        registerScreen(instance.createMenuCursor(), 0, Layout.box11, 3, 3, 11);
        registerScreen(instance.createMenuCursor(), 1, Layout.box11, 3, 3, 11);
        registerScreen(instance.createReversedCursor(), 2, Layout.box11, 3, 3, 11);
        registerScreen(instance.createStepScroller(), 3, Layout.box11, 3, 3, 11);
    }
}
