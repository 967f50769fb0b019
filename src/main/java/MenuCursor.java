public final class MenuCursor extends TextPager {
	public boolean reversed;

	public MenuCursor() {
		reversed = false;
	}

	public final void handleInput() {
		int now = Main.getDirectionKey(TextPager.lastUpdate, 800);
		if (now < 0) {
			return;
		}

		int key = Main.getFirstPressedKey();
		int previous = TextPager.lineCount;
		if (key == 1) {
			if (reversed) {
				backOneLine();
			} else {
				TextPager.lineCount = TextPager.lineCount - 1;
			}
		} else if (key == 4) {
			if (reversed) {
				TextPager.lineCount = TextPager.lineCount + TextPager.lineChars;
			} else {
				TextPager.lineCount = TextPager.lineCount + 1;
			}
		}

		key = TextPager.lineCount < 0 ? 0 : ((TextPager.lineCount > previous) && (!isActive())) ? previous : TextPager.lineCount;

		TextPager.lineCount = key;

		if (TextPager.lineCount != previous) {
			layoutPage();
			Main.requestScreenUpdate(true);
			TextPager.lastUpdate = now;
		}
	}
}
