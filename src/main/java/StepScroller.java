public final class StepScroller extends TextPager {
	public StepScroller() {
		scrollable = true;
	}

	public final boolean isPaged() {
		boolean onLastLine = TextPager.lineCursor == TextPager.lineCount + TextPager.lineChars - 1;
		boolean lineComplete = TextPager.pendingLength >= TextPager.lineLengths[TextPager.lineCursor];
		if (onLastLine && lineComplete) {
			return true;
		}

		return false;
	}

	public final void handleInput() {
		if (!isPaged()) {
			resetLineLengths();
		}
	}

	private void resetLineLengths() {
		if (TextPager.pendingLength >= TextPager.lineLengths[TextPager.lineCursor]) {
			TextPager.pendingLength = 0;
			int lineWidth = Main.styleAt(-1, TextPager.text, TextPager.accumulatedLength, originY, originX);
			TextPager.highlightOffset = TextPager.highlightOffset + Main.getLineHeight(lineWidth);
			TextPager.accumulatedLength = TextPager.accumulatedLength + TextPager.lineLengths[TextPager.lineCursor];
			TextPager.lineCursor = TextPager.lineCursor + 1;
		} else {
			// one more character is revealed every 30 time units
			int now = Main.getTime();
			int elapsed = (now - TextPager.lastUpdate) / 30;
			TextPager.pendingLength = Main.min(TextPager.pendingLength + elapsed, TextPager.lineLengths[TextPager.lineCursor]);
			if (elapsed > 0) {
				TextPager.lastUpdate = now;
			}
		}

		if (isPaged()) {
			Main.markDirty();
			Main.requestScreenUpdate(true);
			return;
		}
		Main.requestScreenUpdate(false);
	}
}
