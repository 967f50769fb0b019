/**
 * Reveals pager text like a typewriter. Each handleInput call, until the page's last line is
 * complete, either adds characters to the current line by elapsed time or, once that line is full,
 * moves to the next line's start and its y position. When the page becomes fully revealed, it
 * refreshes actions and requests a screen update with true; otherwise it requests one with false.
 */
public final class StepScroller extends TextPager {
	public StepScroller() {
		typewriter = true;
	}

	public final boolean isPageRevealed() {
		boolean onLastLine = TextPager.revealLine == TextPager.firstLine + TextPager.pageLines - 1;
		boolean lineComplete = TextPager.revealedChars >= TextPager.lineLengths[TextPager.revealLine];
		if (onLastLine && lineComplete) {
			return true;
		}

		return false;
	}

	public final void handleInput() {
		if (!isPageRevealed()) {
			revealStep();
		}
	}

	private void revealStep() {
		if (TextPager.revealedChars >= TextPager.lineLengths[TextPager.revealLine]) {
			TextPager.revealedChars = 0;
			int lineStyle = Main.styleAt(-1, TextPager.text, TextPager.revealLineStart, headerFont, bodyFont);
			TextPager.revealLineY = TextPager.revealLineY + Main.getLineHeight(lineStyle);
			TextPager.revealLineStart = TextPager.revealLineStart + TextPager.lineLengths[TextPager.revealLine];
			TextPager.revealLine = TextPager.revealLine + 1;
		} else {
			// one more character is revealed every 30 time units
			int now = Main.getTime();
			int charsDue = (now - TextPager.lastUpdate) / 30;
			TextPager.revealedChars = Main.min(TextPager.revealedChars + charsDue, TextPager.lineLengths[TextPager.revealLine]);
			// Time builds up across calls until a character is due; e.g. calls 20 apart reveal one
			// character every second call.
			if (charsDue > 0) {
				TextPager.lastUpdate = now;
			}
		}

		if (isPageRevealed()) {
			Main.refreshActions();
			Main.requestScreenUpdate(true);
			return;
		}
		Main.requestScreenUpdate(false);
	}
}
