import javax.microedition.lcdui.Graphics;

public class TextPager {
    private int pageWidth;
    private static boolean active;
    private boolean alignRight = false;
    public long styleKey;
    public boolean wrapWords = false;
    public boolean scrollable = false;
    public boolean autoScroll = false;
    public boolean startAtEnd = false;
    public boolean stopAtMarker = true;
    public int originX;
    public int originY;
    private int pageStart;
    private int pageEnd;
    public static String text;
    public static int lineCount;
    public static int textPos;
    public static short[] lineLengths = new short[100];
    public static int lineChars;
    public static int lastUpdate;
    public static int cursorIndex;
    public static int scrollPos;
    public static int pendingLength;
    public static int lineCursor;
    public static int accumulatedLength;
    public static int highlightOffset;

    public final void setAutoScroll(boolean enabled) {
        autoScroll = enabled;
        lastUpdate = Main.getTime();
    }

    public final void draw(Graphics g) {
        drawAt(g, 0, 0);
    }

    public final void drawAt(Graphics g, final int offsetX, final int offsetY) {
        Main.applyClipAt(styleKey, offsetX, offsetY);
        int align = alignRight ? 17 : 20;
        if (scrollable && !isPaged()) {
            if (Main.isRedrawPending()) {
                Main.drawLineRuns(
                        g,
                        0,
                        0,
                        text,
                        textPos,
                        lineLengths,
                        lineCount,
                        lineCursor - lineCount,
                        originY,
                        originX,
                        align);
            }
            final short savedLen = lineLengths[lineCursor];
            lineLengths[lineCursor] = (short) pendingLength;
            Main.drawLineRuns(
                    g,
                    0,
                    highlightOffset,
                    text,
                    accumulatedLength,
                    lineLengths,
                    lineCursor,
                    1,
                    originY,
                    originX,
                    align);
            lineLengths[lineCursor] = savedLen;
        } else {
            Main.drawLineRuns(
                    g,
                    0,
                    cursorIndex + scrollPos + 1,
                    text,
                    textPos,
                    lineLengths,
                    lineCount,
                    lineChars,
                    originY,
                    originX,
                    align);
        }
        Main.popClip();
    }

    public final void advance() {
        if (!isPaged()) {
            for (int i = lineCursor; i < lineCount + lineChars - 1; i++) {
                accumulatedLength += lineLengths[i];
            }
            lineCursor = lineCount + lineChars - 1;
            pendingLength = lineLengths[lineCursor];
        } else {
            if (autoScroll && scrollPos > 0) {
                scrollPos = 0;
            } else {
                lineCount = lineCount + lineChars;
                if (scrollable) {
                    pendingLength = 0;
                    for (int i = lineCursor; i < lineCount; i++) {
                        accumulatedLength += lineLengths[i];
                    }
                    lineCursor = lineCount;
                    highlightOffset = 0;
                }
                if (wrapWords) {
                    cursorIndex = -1;
                    lineCount--;
                }
            }
            layoutPage();
        }
        lastUpdate = Main.getTime();
        Main.requestScreenUpdate(true);
    }

    public boolean isPaged() {
        return true;
    }

    public final boolean isActive() {
        return active;
    }

    public final boolean hasContent() {
        return lineCount > 0 || cursorIndex < -1;
    }

    public final void layoutPage() {
        int height = cursorIndex + 1;
        lineChars = 0;
        sumLineLengths();

        int pos = textPos;
        int breakInfo = -1;
        while (pos < text.length() && height < pageEnd && lineCount + lineChars < 100) {
            breakInfo = Main.styleAt(breakInfo, text, pos, originY, originX);
            if (lineLengths[lineCount + lineChars] < 0) {
                lineLengths[lineCount + lineChars] =
                        (short)Main.wrapLineLength(breakInfo, pageStart, text, pos);
            }

            height += Main.getLineHeight(breakInfo);
            if (wrapWords ? height < pageEnd : height <= pageEnd) {
                pos += lineLengths[lineCount + lineChars];
                if (!wrapWords) {
                    lineChars++;
                }
            }
            if (wrapWords) {
                lineChars++;
            }
            final int nlPos = pos - lineLengths[lineCount + lineChars - 1];
            final int markerPos = text.indexOf("{p}", nlPos);
            if (markerPos >= nlPos && markerPos < pos) {
                if (stopAtMarker) {
                    break;
                }
            }
        }
        if (pos < text.length() && lineCount + lineChars < 100) {
            setActive(true);
            return;
        }
        if (wrapWords && startAtEnd && textPos < text.length()) {
            setActive(true);
            return;
        }
        setActive(false);
    }

    public final int getPageWidth() {
        return !isActive() && isPaged() || autoScroll ? -128 : pageWidth;
    }

    public final void sumLineLengths() {
        textPos = 0;
        for (int i = 0; i < lineCount; i++) {
            textPos = textPos + lineLengths[i];
        }
    }

    public final void backOneLine() {
        int seenMarker = 0;
        int pos = textPos;
        int startBreak = -1;
        int height = 0;
        for (height = height + Main.getLineHeight(Main.styleAt(startBreak, text, pos, originY, originX));
                height <= pageEnd && lineCount > 0;
                height += Main.getLineHeight(Main.styleAt(startBreak, text, pos, originY, originX))) {
            final int nlPos = pos - lineLengths[lineCount - 1];
            final int markerPos = text.indexOf("{p}", nlPos);
            if (markerPos >= nlPos && markerPos < pos) {
                if (stopAtMarker) {
                    if (seenMarker != 0) {
                        break;
                    }
                    seenMarker = 1;
                }
            }
            lineCount--;
            pos = nlPos;
        }
    }

    public final void init(long bounds, int x, int y, int width) {
        styleKey = bounds;
        pageStart = Main.rectY(bounds);
        pageEnd = Main.rectX(bounds);
        originX = x;
        originY = y;
        lineCount = 0;
        textPos = 0;
        active = true;
        pageWidth = width;
        resetLineLengths();
    }

    public final void setText(String text) {
        this.text = text;
        resetLineLengths();
        reset();
        layoutPage();
    }

    public final void clearText() {
        text = null;
    }

    public void handleInput() {
        final int key = Main.getFirstPressedKey();
        int previous = lineCount;
        if (key == 1) {
            backOneLine();
        } else if (key == 4) {
            lineCount = lineCount + lineChars;
        }
        if (lineCount < 0) {
            lineCount = 0;
        } else if (lineCount > previous && !isActive()) {
            lineCount = previous;
        }
        if (lineCount != previous) {
            layoutPage();
            Main.requestScreenUpdate(true);
            Main.clearPressedMask();
        }
    }

    private void setActive(boolean value) {
        if (value != active) {
            active = value;
            Main.markDirty();
        }
    }

    private void resetLineLengths() {
        for (int i = 0; i < 100; i++) {
            lineLengths[i] = -1;
        }
    }

    private void reset() {
        lineCount = 0;
        textPos = 0;
        active = true;
        cursorIndex = -1;
        if (startAtEnd) {
            scrollPos = pageEnd;
            setAutoScroll(true);
        } else {
            scrollPos = 0;
        }
        pendingLength = 0;
        lineCursor = 0;
        accumulatedLength = 0;
        highlightOffset = 0;
        lastUpdate = Main.getTime();
    }
}
