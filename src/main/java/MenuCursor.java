/**
 * Scrolls a text pager by one line or one page from direction keys, rate-limited against the last
 * update time; a negative result from getDirectionKey means no move is due yet.
 */
public final class MenuCursor extends TextPager {
	public boolean byPage;

	public MenuCursor() {
		byPage = false;
	}

	public final void handleInput() {
		int now = Main.getDirectionKey(TextPager.lastUpdate, 800);
		if (now < 0) {
			return;
		}

		int key = Main.getPressedDirection();
		int previous = TextPager.firstLine;
		if (key == 1) {
			if (byPage) {
				pageUp();
			} else {
				TextPager.firstLine = TextPager.firstLine - 1;
			}
		} else if (key == 4) {
			if (byPage) {
				TextPager.firstLine = TextPager.firstLine + TextPager.pageLines;
			} else {
				TextPager.firstLine = TextPager.firstLine + 1;
			}
		}

		key = TextPager.firstLine < 0 ? 0 : ((TextPager.firstLine > previous) && (!hasTextBelow())) ? previous : TextPager.firstLine;

		TextPager.firstLine = key;

		if (TextPager.firstLine != previous) {
			layoutPage();
			Main.requestScreenUpdate(true);
			TextPager.lastUpdate = now;
		}
	}
}
