/*
 * Pages wrapped text inside one rectangle: layoutPage measures lines lazily into a 100-entry cache
 * of line lengths and decides how many fit from firstLine, while advance, pageUp and handleInput
 * move firstLine and run layout again. The text, the line cache and the page position are static
 * fields, so every TextPager instance shares them. init must run before setText, which resets and
 * lays out the first page; drawAt then paints the current page through Main, clipped to the box.
 */
import javax.microedition.lcdui.Graphics;

public class TextPager {
    /**
     * Returned by getAdvanceAction unless the page is final and revealed, or auto-scroll is on;
     * set by init.
     */
    private int advanceAction;
    private static boolean textBelow;
    private boolean centered = false;
    public long boxRect;
    public boolean partialLastLine = false;
    public boolean typewriter = false;
    public boolean autoScroll = false;
    public boolean startBelowBox = false;
    public boolean stopAtMarker = true;
    public int bodyFont;
    public int headerFont;
    private int wrapWidth;
    private int pageHeight;
    public static String text;
    public static int firstLine;
    public static int textPos;
    /**
     * Cached character count of each wrapped line, indexed by absolute line number; -1 means not
     * yet measured. No line past index 99 is laid out.
     */
    public static short[] lineLengths = new short[100];
    public static int pageLines;
    public static int lastUpdate;
    public static int pageTopY;
    public static int scrollPos;
    public static int revealedChars;
    public static int revealLine;
    public static int revealLineStart;
    public static int revealLineY;

    public final void setAutoScroll(boolean enabled) {
        autoScroll = enabled;
        lastUpdate = Main.getTime();
    }

    public final void draw(Graphics g) {
        drawAt(g, 0, 0);
    }

    public final void drawAt(Graphics g, final int offsetX, final int offsetY) {
        Main.applyClipAt(boxRect, offsetX, offsetY);
        int align = centered ? 17 : 20;
        // isPageRevealed always returns true in this class, so this typewriter branch runs only if
        // an override reports false.
        if (typewriter && !isPageRevealed()) {
            if (Main.isRedrawPending()) {
                Main.drawLineRuns(
                        g,
                        0,
                        0,
                        text,
                        textPos,
                        lineLengths,
                        firstLine,
                        revealLine - firstLine,
                        headerFont,
                        bodyFont,
                        align);
            }
            // The current line's cached length is cut to revealedChars just for this call and
            // restored afterwards, so only the revealed prefix is drawn and the cache that
            // layoutPage uses stays intact.
            final short savedLen = lineLengths[revealLine];
            lineLengths[revealLine] = (short) revealedChars;
            Main.drawLineRuns(
                    g,
                    0,
                    revealLineY,
                    text,
                    revealLineStart,
                    lineLengths,
                    revealLine,
                    1,
                    headerFont,
                    bodyFont,
                    align);
            lineLengths[revealLine] = savedLen;
        } else {
            // With pageTopY at its usual -1, the page is drawn at y = scrollPos, so text started
            // below the box by reset (scrollPos = pageHeight) is drawn one box height down.
            Main.drawLineRuns(
                    g,
                    0,
                    pageTopY + scrollPos + 1,
                    text,
                    textPos,
                    lineLengths,
                    firstLine,
                    pageLines,
                    headerFont,
                    bodyFont,
                    align);
        }
        Main.popClip();
    }

    public final void advance() {
        if (!isPageRevealed()) {
            // Finishing the reveal: revealLineStart moves past every line up to the page's last,
            // and that last line is shown in full.
            for (int i = revealLine; i < firstLine + pageLines - 1; i++) {
                revealLineStart += lineLengths[i];
            }
            revealLine = firstLine + pageLines - 1;
            revealedChars = lineLengths[revealLine];
        } else {
            // An auto-scrolling page that has not reached scroll position 0 jumps there first;
            // only a later call turns the page.
            if (autoScroll && scrollPos > 0) {
                scrollPos = 0;
            } else {
                firstLine = firstLine + pageLines;
                if (typewriter) {
                    revealedChars = 0;
                    for (int i = revealLine; i < firstLine; i++) {
                        revealLineStart += lineLengths[i];
                    }
                    revealLine = firstLine;
                    revealLineY = 0;
                }
                // A partially shown last line is not consumed by layoutPage, so stepping back one
                // line puts it at the top of the next page; for example firstLine 0 with pageLines
                // 4 becomes 3.
                if (partialLastLine) {
                    pageTopY = -1;
                    firstLine--;
                }
            }
            layoutPage();
        }
        lastUpdate = Main.getTime();
        Main.requestScreenUpdate(true);
    }

    public boolean isPageRevealed() {
        return true;
    }

    public final boolean hasTextBelow() {
        return textBelow;
    }

    public final boolean hasTextAbove() {
        return firstLine > 0 || pageTopY < -1;
    }

    public final void layoutPage() {
        int height = pageTopY + 1;
        pageLines = 0;
        sumLineLengths();

        int pos = textPos;
        int lineFont = -1;
        while (pos < text.length() && height < pageHeight && firstLine + pageLines < 100) {
            lineFont = Main.styleAt(lineFont, text, pos, headerFont, bodyFont);
            if (lineLengths[firstLine + pageLines] < 0) {
                lineLengths[firstLine + pageLines] =
                        (short)Main.wrapLineLength(lineFont, wrapWidth, text, pos);
            }

            height += Main.getLineHeight(lineFont);
            // Without partialLastLine, a line counts only if it fits fully; with it, a cut-off
            // line is still counted, but its characters are consumed only if it ends above the
            // bottom. With 12-pixel lines and a 40-pixel page, the first mode gives 3 lines and
            // the second gives 4, with pos past 3.
            if (partialLastLine ? height < pageHeight : height <= pageHeight) {
                pos += lineLengths[firstLine + pageLines];
                if (!partialLastLine) {
                    pageLines++;
                }
            }
            if (partialLastLine) {
                pageLines++;
            }
            // The line just counted spans [lineStart, pos); a {p} inside it ends the page after
            // that line when stopAtMarker is set.
            final int lineStart = pos - lineLengths[firstLine + pageLines - 1];
            final int markerPos = text.indexOf("{p}", lineStart);
            if (markerPos >= lineStart && markerPos < pos) {
                if (stopAtMarker) {
                    break;
                }
            }
        }
        // Text remains below only if the loop stopped on height or a marker; reaching the 100-line
        // cap reports no text below.
        if (pos < text.length() && firstLine + pageLines < 100) {
            setTextBelow(true);
            return;
        }
        if (partialLastLine && startBelowBox && textPos < text.length()) {
            setTextBelow(true);
            return;
        }
        setTextBelow(false);
    }

    public final int getAdvanceAction() {
        // Evaluates as (!hasTextBelow() && isPageRevealed()) || autoScroll, and returns -128 in
        // those cases.
        return !hasTextBelow() && isPageRevealed() || autoScroll ? -128 : advanceAction;
    }

    public final void sumLineLengths() {
        // Relies on every line before firstLine having been measured by an earlier layoutPage,
        // since unmeasured entries hold -1.
        textPos = 0;
        for (int i = 0; i < firstLine; i++) {
            textPos = textPos + lineLengths[i];
        }
    }

    /**
     * Steps firstLine back while the summed heights of the lines fit in pageHeight, starting from
     * textPos, which must match firstLine as the last layoutPage left it. With stopAtMarker, the
     * first {p} crossed is allowed and a second one stops the walk.
     */
    public final void pageUp() {
        int seenMarker = 0;
        int pos = textPos;
        int noStyle = -1;
        int height = 0;
        for (height = height + Main.getLineHeight(Main.styleAt(noStyle, text, pos, headerFont, bodyFont));
                height <= pageHeight && firstLine > 0;
                height += Main.getLineHeight(Main.styleAt(noStyle, text, pos, headerFont, bodyFont))) {
            final int lineStart = pos - lineLengths[firstLine - 1];
            final int markerPos = text.indexOf("{p}", lineStart);
            if (markerPos >= lineStart && markerPos < pos) {
                if (stopAtMarker) {
                    if (seenMarker != 0) {
                        break;
                    }
                    seenMarker = 1;
                }
            }
            firstLine--;
            pos = lineStart;
        }
    }

    public final void init(long bounds, int bodyFontId, int headerFontId, int nextPageAction) {
        boxRect = bounds;
        wrapWidth = Main.rectWidth(bounds);
        pageHeight = Main.rectHeight(bounds);
        bodyFont = bodyFontId;
        headerFont = headerFontId;
        firstLine = 0;
        textPos = 0;
        textBelow = true;
        advanceAction = nextPageAction;
        resetLineLengths();
    }

    public final void setText(String text) {
        this.text = text;
        resetLineLengths();
        reset();
        layoutPage();
    }

    public final void clearText() {
        // After this, setText must run before layoutPage, pageUp or any draw, all of which read
        // text.
        text = null;
    }

    public void handleInput() {
        final int key = Main.getPressedDirection();
        int previous = firstLine;
        if (key == 1) {
            pageUp();
        } else if (key == 4) {
            firstLine = firstLine + pageLines;
        }
        // A forward move is undone using hasTextBelow from the previous layout, so paging forward
        // works only when that page had more text.
        if (firstLine < 0) {
            firstLine = 0;
        } else if (firstLine > previous && !hasTextBelow()) {
            firstLine = previous;
        }
        if (firstLine != previous) {
            layoutPage();
            Main.requestScreenUpdate(true);
            Main.clearPressedMask();
        }
    }

    private void setTextBelow(boolean value) {
        if (value != textBelow) {
            textBelow = value;
            Main.refreshActions();
        }
    }

    private void resetLineLengths() {
        for (int i = 0; i < 100; i++) {
            lineLengths[i] = -1;
        }
    }

    private void reset() {
        firstLine = 0;
        textPos = 0;
        textBelow = true;
        pageTopY = -1;
        // Start-below mode places the text one box height down and turns on auto-scroll, which
        // also stamps lastUpdate.
        if (startBelowBox) {
            scrollPos = pageHeight;
            setAutoScroll(true);
        } else {
            scrollPos = 0;
        }
        revealedChars = 0;
        revealLine = 0;
        revealLineStart = 0;
        revealLineY = 0;
        lastUpdate = Main.getTime();
    }
}
