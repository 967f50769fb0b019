import java.io.DataInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet implements PlayerListener, Runnable {
    private boolean paused;

	// Bubble sort of the draw order by ascending depth key
	private static final void sortByKey()
	{
	    boolean sorted;
	    do
	    {
	        sorted = true;
	        for (int i = 0; i < bufSize - 1; i++)
	        {
	            int a = activeSprites[i];
	            int b = activeSprites[i + 1];
	            if (depthKeys[a] > depthKeys[b])
	            {
	                activeSprites[i] = b;
	                activeSprites[i + 1] = a;
	                sorted = false;
	            }
	        }
	    } while (!sorted);
	}

	public static final void drawWave(int color, int seed, int age, int x, int y)
	{
	    if (drawEnabled != 0)
	    {
	        if (age > 600)
	        {
	            return;
	        }
	        y -= 3;
	        Graphics g = screenGraphics;
	        g.setColor(color);
	        for (int i = 0; i < 12; i++)
	        {
	            int py = age - i * 20;
	            if (py >= 0 && py < 600)
	            {
	                int t = 90 * py / 600;
	                int amp = sinScaled(t, 14);
	                int px = seed + i * 133;
	                int cx = x + cosScaled(px, amp);
	                if (i < 5)
	                {
	                    g.fillRect(cx, y + sinScaled(px, amp) - sinScaled(180 * py / 600, amp / 2), 2, 2);
	                }
	                else
	                {
	                    g.fillRect(cx, y + sinScaled(px, amp) - sinScaled(180 * py / 600, amp), 0, 0);
	                }
	            }
	        }
	    }
	}

	public static final int directionToAngle(int direction)
	{
	    switch (direction)
	    {
	    case 1:
	        return 90;
	    case 2:
	        return 0;
	    case 3:
	        return 45;
	    case 4:
	        return 270;
	    case 6:
	        return 315;
	    case 8:
	        return 180;
	    case 9:
	        return 135;
	    case 12:
	        return 225;
	    default:
	        return 0;
	    }
	}

	public static final void drawParticles(int color, int seed, int age, int x, int y, int direction)
	{
	    if (drawEnabled == 0 || age > 200)
	    {
	        return;
	    }

	    int angle = directionToAngle(direction);
	    int count = 6 + seed * 17 % 12;
	    int top = y - (seed * 2093) % 4;

	    Graphics g = screenGraphics;
	    g.setColor(color);
	    for (int i = 0; i < count; i++)
	    {
	        int py = age - i * 20;
	        if (py < 0 || py >= 200)
	        {
	            continue;
	        }
	        int t = 90 * py / 200;
	        int amp = sinScaled(t, 7);
	        // spread the particles around the direction angle
	        int px = angle + (seed + i * 133) % 90 - 45;
	        int cx = cosScaled(px, amp);
	        int sy = sinScaled(px, amp);
	        if (i < 5)
	        {
	            int scale = sinScaled(180 * py / 200, amp / 2);
	            g.fillRect(x + cx, top + sy - scale, 2, 2);
	        }
	        else
	        {
	            int scale = sinScaled(180 * py / 200, amp);
	            g.fillRect(x + cx, top + sy - scale, 0, 0);
	        }
	    }
	}

    public final int getBonus(int index)
    {
		return 0;
    }

    public static final void showMessagePanel(String message)
    {
        int index = getCurrentIndex();
        updateMask(Layout.MESSAGE_TITLE);
        String rank = getRankLabel(index);
        drawText(screenGraphics, 0, 0, screenWidth, screenHeight, rank, 
            1, 1, 3);
        popClip();
        updateMask(Layout.MESSAGE_BODY);
        int rankIndex = getRankOf(index);
        if (rankIndex < 0)
        {
            message = getName(130);
        }
        drawText(screenGraphics, 0, 0, screenWidth, screenHeight, message, 
            3, 3, 17);
        popClip();
        updateMask(Layout.ARROW_UP);
        drawUpArrow();
        popClip();
        updateMask(Layout.ARROW_DOWN);
        drawDownArrow();
        popClip();
    }

    public static final void updateScrollWindow()
    {
        int current = getCurrentIndex();
        int total = getItemCount();
        if (current < scrollTop)
        {
            scrollTop = current;
        }
        if (current >= scrollTop + visibleRows)
        {
            scrollTop = current - visibleRows + 1;
        }
        if (scrollTop + visibleRows > total)
        {
            scrollTop = max(0, total - visibleRows);
        }
        int visible = min(visibleRows, getItemCount());
        for (int i = 0; i < visible; i++)
        {
            drawListRow(i + scrollTop, i);
        }
        if (scrollTop > 0)
        {
            updateMask(Layout.ARROW_UP);
            drawUpArrow();
            popClip();
        }
        if (scrollTop < getItemCount() - visibleRows)
        {
            updateMask(Layout.ARROW_DOWN);
            drawDownArrow();
            popClip();
        }
    }

    private static final void drawListRow(int index, int row)
    {
        int y = row * Layout.ROW_HEIGHT + listTop;
        String label = getRankLabel(index);
        setClipAt(Layout.LIST_ROW, 0, y);
        int color = 3;
        int current = getCurrentIndex();
        if (index == current)
        {
            color = 1;
        }
        int rankIndex = getRankOf(index);
        if (rankIndex < 0)
        {
            label = "???";
        }
        int value = -128;
        if (getValueCount() > 0)
        {
            value = getValueAt(getCurrentValue());
        }
        if (current == index && value == 18)
        {
            int width = measureText(color, label);
            int startX = screenWidth / 2 - width / 2;
            int cursorX = startX - (getOutfitWidth(29) / 2 + 2);
            cursorX += drawString(color, label, cursorX, 
                screenHeight / 2, 6);
            cursorX += 4;
            drawSpriteAt(screenGraphics, 29, cursorX, 
                (screenHeight - getOutfitHeight(29)) / 2, getVolume());
        }
        else
        {
            drawAligned(color, label, 3);
        }
        popClip();
    }

    public static final void drawBackdrop()
    {
        int remaining = getRemainingTime();
        int elapsed = getElapsedTime();
        drawGradientBar(blendColor(0, remaining, 0, elapsed), 
            blendColor(0, remaining, 4473924, elapsed), colorPalette);
        drawFooter();
    }

    public static final void drawHeaderBar()
    {
        if (Options.fancyHeader)
        {
            setClipRect(boxX, boxY + boxHeight, boxWidth, Layout.PANEL_BOTTOM - boxHeight);
            fillScreen(3878179);
            Graphics g = screenGraphics;
            g.setColor(14057994);
            g.fillRect(0, 0, screenWidth, 2);
            g.setColor(16568411);
            g.fillRect(0, 2, screenWidth, 1);
            g.setColor(4930351);
            g.fillRect(0, 3, screenWidth, 2);
            g.fillRect(0, screenHeight - 2, screenWidth, 2);
            g.setColor(3155744);
            g.fillRect(0, 5, screenWidth, 1);
            popClip();
        }
        else
        {
            updateMask(Layout.BACKGROUND);
            fillScreen(0);
            popClip();
        }
    }

    public static final void drawFooter()
    {
        updateMask(Layout.BACKGROUND);
        drawColorBar(colorPalette, 20, screenHeight - screenHeight / 3, 
            screenHeight - screenHeight / 16);
        popClip();
    }

    public static final void drawOverlayText(String text)
    {
        if (text != null)
        {
            updateMask(Layout.OVERLAY_TEXT);
            drawText(screenGraphics, 0, 0, screenWidth, screenHeight, text, 
                1, 1, 3);
            popClip();
        }
    }

    public static final void drawDialog(String text)
    {
        updateMask(Layout.DIALOG);
        Graphics g = screenGraphics;
        updateMask(Layout.SCENE);
        if (text == null)
        {
            if (getImage(4, 0) != null)
            {
                drawImageBox(g, 4, 0, 0, screenWidth, screenHeight, 0);
            }
        }
        else if (getImage(5, 0) != null)
        {
            drawImageBox(g, 5, 0, 0, screenWidth, screenHeight, 0);
        }
        popClip();
        if (text != null)
        {
            updateMask(Layout.OVERLAY_TEXT);
            int color = 3;
            if (text.charAt(0) == 123)
            {
                color = 20;
            }
            drawText(g, 0, 0, screenWidth, screenHeight, text, 
                1, 1, color);
            popClip();
        }
        popClip();
    }

    public static final void drawTimerIcon(int intSpeed, int textSize)
    {
        Graphics g = screenGraphics;
        updateMask(Layout.TIMER_LEFT);
        drawImageBox(g, 7, -(tickCount % 10) / 5, 0, screenWidth, 
            screenHeight, 0);
        popClip();
        updateMask(Layout.TIMER_RIGHT);
        drawImageBox(g, 7, tickCount % 10 / 5, 0, screenWidth, 
            screenHeight, 1);
        popClip();
    }

    public static final void drawPauseMenu()
    {
        updateMask(Layout.POPUP);
        if (isAnimating())
        {
            drawFrameBorder();
        }
        drawCurrentScreen();
        popClip();
    }

    public static final void drawHud()
    {
        updateMask(Layout.POPUP);
        drawCurrentScreen();
        popClip();
    }

    public static final void drawActiveScreen()
    {
        TextPager page = getScreen();
        page.draw(screenGraphics);
    }

    public static final void drawFooterStats()
    {
        updateMask(Layout.FOOTER);
        String key = getFirstLabel();
        String value = getSecondLabel();
        int y = 6;
        drawAligned(3, key, y);
        y += 4;
        drawAligned(3, value, y);
        popClip();
    }

    public static final void drawNotice(String text)
    {
        updateMask(Layout.NOTICE);
        drawAligned(1, text, 3);
        popClip();
        updateMask(Layout.PROGRESS_BAR);
        int h;
        if ((h = pairBuffer[0]) != 0)
        {
            int w = pairBuffer[1];
            fillScreen(5588019);
            screenWidth = screenWidth * (w + 2) / (h + 2);
            fillScreen(16764074);
        }
        popClip();
    }

    public static final void drawCurrentScreen()
    {
        TextPager page = getScreen();
        if (page != null)
        {
            page.draw(screenGraphics);
            if (page.isActive())
            {
                drawFirstHint();
            }
            if (page.hasContent())
            {
                drawSecondHint();
            }
        }
    }

    public static final void drawFirstHint()
    {
        updateMask(Layout.POPUP_ARROW_UP);
        drawUpArrow();
        popClip();
    }

    public static final void drawSecondHint()
    {
        updateMask(Layout.POPUP_ARROW_DOWN);
        drawDownArrow();
        popClip();
    }

    public static final void drawScrollingCaption()
    {
        int now = getTicks();
        if (captionStart != 0 && captionStart > now - 2300)
        {
            setClipRect(-boxWidth * 2, boxY, boxWidth * 5, boxHeight);
            Graphics g = screenGraphics;
            int spread = now - captionStart;
            // letters fly apart at the start and the end, and close up in between
            spread = boxWidth * max(0, max(spread - 1800, 500 - spread)) / 500;
            int x = boxWidth * 2 + (boxWidth - measureText(1, captionText) - spread) / 2;
            int mid = captionText.length() / 2 - 1;
            for (int i = 0; i < mid; i++)
            {
                x -= spread / (mid - i + 1);
            }
            for (int i = 0; i < captionText.length(); i++)
            {
                char ch;
                if ((ch = captionText.charAt(i)) != 32)
                {
                    x += drawSubstring(1, g, captionText, i, 1, x, boxHeight / 2, 
                        6);
                }
                x += spread / (absValue(mid - i) + 1) + getCharKerning(1, ch);
            }
            popClip();
        }
    }

    public static final void fillBandRow(int bandState)
    {
        Graphics g = screenGraphics;
        drawSpriteAt(g, 16, 0, 0, bandState);
    }

    public static final void drawStatusLine(boolean first)
    {
        updateMask(Layout.STATUS_ICON);
        if (first)
        {
            fillScreen(0);
        }
		fillBandRow(getStatusFrame(0));
        popClip();
    }

    public static final void drawBottomBar(boolean clear)
    {
        Graphics g = screenGraphics;
        updateMask(Layout.SCORE_LEFT);
        if (clear)
        {
            fillScreen(0);
        }
        int width = formatInt(digitBuffer, getLevelStat(0, lastBonus));
        drawChars(1, g, digitBuffer, 8 - width, width, 0, 
            screenHeight / 2, 6);
        popClip();
        if (playerCount > 1)
        {
            updateMask(Layout.SCORE_RIGHT);
            if (clear)
            {
                fillScreen(0);
            }
            width = formatInt(digitBuffer, getLevelStat(1, lastBonus));
            drawChars(1, g, digitBuffer, 8 - width, width, screenWidth, 
                screenHeight / 2, 10);
            popClip();
        }
    }

    public static final void drawTimeLeft(boolean first)
    {
        if (bonusBase != -1)
        {
            Graphics g = screenGraphics;
            updateMask(Layout.TIME_LEFT);
            if (first)
            {
                fillScreen(0);
            }
            int n = absValue(getTicks() - bonusBase);
            int timeout = 999;
            int len = writeTime(digitBuffer, (n + timeout) / 1000);
            drawChars(1, g, digitBuffer, 8 - len, len, screenWidth / 2, 
                screenHeight / 2, 3);
            popClip();
        }
    }

    public static final void drawCurvedText()
    {
        if (dialogStage < 3)
        {
            setClipRect(-Layout.CAPTION_UNIT * 2, 0, Layout.CAPTION_UNIT * 5, Layout.CAPTION_HEIGHT);
            Graphics g = screenGraphics;
            String first = getName(140 + dialogStage * 2);
            String second = getName(141 + dialogStage * 2);
            int r = Layout.CAPTION_UNIT * 5 / 2;
            int progress1 = frameTicks * r * 9 / 8 / 90;
            int progress2 = frameTicks * r * 9 / 8 / 90 - r / 8;
            // cubic easing of the slide-in offset
            int shift1 = (progress1 * progress1 * progress1 * 6 / (r * r) - progress1 * progress1 * 9 / r + progress1 * 5) / 2;
            int shift2 = (progress2 * progress2 * progress2 * 6 / (r * r) - progress2 * progress2 * 9 / r + progress2 * 5) / 2;
            int x1 = Layout.CAPTION_UNIT * 4 - shift1 - Layout.CAPTION_UNIT / 4;
            int x2 = shift2 + Layout.CAPTION_UNIT;
            int d = getLineHeight(1);
            drawSubstring(3, g, first, 0, first.length(), x1, Layout.CAPTION_HEIGHT / 2 - d / 2, 3);
            drawSubstring(3, g, second, 0, second.length(), x2, Layout.CAPTION_HEIGHT / 2 + d / 2, 3);
            popClip();
        }
    }

    private static void drawBlurLine(int y, int height)
    {
        Graphics g = screenGraphics;
        fillBand(g, 0, y, screenWidth, height);
        drawImageBox(g, 5, 0, 0, screenWidth, screenHeight, 0);
    }

    private static void drawSpreadLine(int first, int second, int height)
    {
        Graphics g = screenGraphics;
        if (absValue(first - second) < height)
        {
            int depth = max(first, second);
            int wave = height - absValue(first - second);
            fillBand(g, 0, depth, screenWidth, wave);
            drawImageBox(g, 4, 0, 0, screenWidth, screenHeight, 0);
        }
    }

    private static void drawWaveBackground()
    {
        Graphics g = screenGraphics;
        clearBackground(g);
        int m1 = absValue(screenHeight - tickCount * 2 / 3 % (screenHeight * 2));
        int m2 = absValue(screenHeight - tickCount * 1 / 1 % (screenHeight * 2));
        int m3 = absValue(screenHeight - tickCount * 3 / 2 % (screenHeight * 2));
        int m4 = absValue(screenHeight - tickCount * 5 / 4 % (screenHeight * 2));
        drawBlurLine(m1, effectCount);
        drawBlurLine(m2, effectCount);
        drawBlurLine(m3, effectCount);
        drawBlurLine(m4, effectCount);
        drawSpreadLine(m1, m2, effectCount);
        drawSpreadLine(m1, m3, effectCount);
        drawSpreadLine(m1, m4, effectCount);
        drawSpreadLine(m2, m3, effectCount);
        drawSpreadLine(m2, m4, effectCount);
        drawSpreadLine(m3, m4, effectCount);
        drawWaveOverlay(g);
    }

    public static final void drawWinEffect()
    {
        updateMask(Layout.SCENE);
        if (getElapsedTime() > getTotalTime() / 2)
        {
            effectCount = 1;
            drawWaveBackground();
        }
        popClip();
    }

    public static final void drawLoseEffect()
    {
        updateMask(Layout.SCENE);
        int state = frameTicks;
        int thickness = 0;
        thickness = state + dialogStage * 90;
        effectCount = thickness * 10 / 270 + 2;
        drawWaveBackground();
        popClip();
    }

    public static final void drawEndScreen()
    {
        int elapsed = getElapsedTime();
        int length = getTotalTime();
        Graphics g = screenGraphics;
        updateMask(Layout.SCENE);
        drawWaveBackground();
        drawSurfaceStrip(g, 0, 0, screenWidth, screenHeight * elapsed / length);
        drawImageBox(g, 4, 0, 0, screenWidth, screenHeight, 0);
        popClip();
    }

    public static final void drawScoreHeader()
    {
        drawFooter();
        drawFooterStats();
    }

    public static final void drawTitledMessage(String message)
    {
        drawFooter();
        drawNotice(message);
    }

    public static final void drawInfoBox(String message)
    {
        drawFooter();
        drawDialog(message);
        updateScrollWindow();
        drawFooterStats();
    }

    public static final void drawGameFrame()
    {
        if (Options.overlayHud)
        {
            if (isAnimating())
            {
                drawHeaderBar();
                drawFooterStats();
            }

            drawGameScene();

            if (getCurrentScreen() == 13)
            {
                drawScrollingCaption();
            }

            drawStatusLine(true);
            drawBottomBar(false);
            drawTimeLeft(true);
        }
        else if (Options.fancyHeader && isAnimating())
        {
            drawHeaderBar();
            drawGameScene();

            if (getCurrentScreen() == 13)
            {
                drawScrollingCaption();
            }

            drawFooterStats();
            drawStatusLine(false);
            drawBottomBar(false);
            drawTimeLeft(false);
        }
        else
        {
            drawGameScene();

            if (getCurrentScreen() == 13)
            {
                drawScrollingCaption();
            }

            drawFooterStats();
            drawStatusLine(false);
            drawBottomBar(false);
            drawTimeLeft(false);
        }
    }

    public static final void drawEventLog(String message)
    {
        drawGameFrame();
        drawOverlayText(message);
        updateScrollWindow();
    }

    public static final void drawAlertBox(String message)
    {
        if (isAnimating())
        {
            drawGameFrame();
            drawOverlayText(message);
        }
        drawPauseMenu();
    }

    public static final void drawSidePanel()
    {
        if (isAnimating())
        {
            drawGameFrame();
        }
        drawActiveScreen();
    }

    public static final void drawDualTitle(String title, String message)
    {
        drawFooter();
        drawDialog(title);
        drawFooterStats();
        showMessagePanel(message);
    }

    public static final void drawSubtitle(String title)
    {
        drawFooter();
        drawDialog(title);
        drawFooterStats();
        drawCurrentScreen();
    }

    public static final void drawLabelAt(String title, int intSpeed, int textSize)
    {
        drawFooter();
        drawDialog(title);
        drawTimerIcon(intSpeed, textSize);
        drawFooterStats();
        drawCurrentScreen();
    }

    public static final void drawFooterNote(String title)
    {
        if (isAnimating())
        {
            drawFooter();
            drawDialog(title);
            drawFooterStats();
        }
        drawPauseMenu();
    }

    public static final void drawPreview(String message)
    {
        if (isAnimating())
        {
            drawFooter();
            drawFooterStats();
        }
        drawHud();
    }

    public static final void drawIntroPanel()
    {
        drawFooter();
        drawFooterStats();
        drawWinEffect();
    }

    public static final void drawResultPanel()
    {
        drawFooter();
        drawFooterStats();
        drawLoseEffect();
        drawCurvedText();
    }

    public static final void drawSummary()
    {
        drawFooter();
        drawEndScreen();
    }

    public final void drawBackground()
    {
        drawBackdrop();
    }

    public final void showTitleMessage()
    {
        drawTitledMessage(getName(123));
    }

    public final void showIntroMessage()
    {
        drawTitledMessage(getName(123));
    }

    public final void showRestartMessage()
    {
        drawTitledMessage(getName(123));
    }

    public final void openIntroPage()
    {
        drawIntroPanel();
    }

    public final void openResultPage()
    {
        drawResultPanel();
    }

    public final void openSummaryPage()
    {
        drawSummary();
    }

    public final void showEmptyMessage()
    {
        drawInfoBox(null);
    }

    public final void showErrorPrompt()
    {
        drawFooterNote(null);
    }

    public final void showWarningPrompt()
    {
        drawFooterNote(null);
    }

    public final void showConfirmPrompt()
    {
        drawFooterNote(null);
    }

    public final void showCancelPrompt()
    {
        drawFooterNote(null);
    }

    public final void showSaveMessage()
    {
        drawTitledMessage(getName(124));
    }

    public final void openHelpPage()
    {
        drawScoreHeader();
    }

    public final void showLevelTitle()
    {
        drawLabelAt(getName(70 + currentStage), currentStage, 5);
    }

    public final void showStageMessage()
    {
        drawTitledMessage(getName(124));
    }

    public final void showPauseMessage()
    {
        drawTitledMessage(getName(123));
    }

    public final void showExitPrompt()
    {
        drawGameFrame();
    }

    public final void openMenuPage()
    {
        drawAlertBox(null);
    }

    public final void showVersionInfo()
    {
        drawSidePanel();
    }

    public final void showAboutText()
    {
        drawDualTitle(getName(76), getSlotSummary());
    }

    public final void showScorePanel()
    {
        drawInfoBox(getName(93));
    }

    public final void showRankPanel()
    {
        drawSubtitle(getScoreText());
    }

    public final void showBestPanel()
    {
        drawSubtitle(getScoreText());
    }

    public final void showHistoryPanel()
    {
        drawSubtitle(getScoreText());
    }

    public final void showHintPanel()
    {
        drawSubtitle(getScoreText());
    }

    public final void showCreditsPrompt()
    {
        drawTitledMessage(getName(124));
    }

    public final void showStatsPrompt()
    {
        drawFooterNote(getName(76));
    }

    public final void showGoalPrompt()
    {
        drawSubtitle(getName(88));
    }

    public final void showLinkPrompt()
    {
        drawInfoBox(getName(89));
    }

    public final void showTipPrompt()
    {
        drawFooterNote(getName(91));
    }

    public final void showBestScore()
    {
        drawInfoBox(getName(91));
    }

    public final void showBestTime()
    {
        drawSubtitle(getHintText(hintIndex));
    }

    public final void showLastScore()
    {
        drawSubtitle(getTipText(bonusCount));
    }

    public final void showLastTime()
    {
        drawAlertBox(getHintText(hintIndex));
    }

    public final void showTipAlert()
    {
        drawAlertBox(getTipText(bonusCount));
    }

    public final void showRecordPrompt()
    {
        drawInfoBox(getName(78));
    }

    public final void showNoRecordPrompt()
    {
        drawInfoBox(getName(-1));
    }

    public final void showNextPrompt()
    {
        drawEventLog(getName(79));
    }

    public final void showPrevPrompt()
    {
        drawEventLog(getName(78));
    }

    public final void showNoNextPrompt()
    {
        drawEventLog(getName(-1));
    }

    public final void showSettingsPrompt()
    {
        drawSubtitle(getName(83));
    }

    public final void showCurrentName()
    {
        drawSubtitle(getSubMenuLabel());
    }

    public final void showNamePrompt()
    {
        drawInfoBox(getName(80));
    }

    public final void showLevelPrompt()
    {
        drawSubtitle(getName(81));
    }

    public final void showSaveConfirm()
    {
        drawAlertBox(getName(79));
    }

    public final void showCompareText()
    {
        drawDualTitle(getName(82), getName(96 + getCurrentIndex()));
    }

    public final void showRetryPrompt()
    {
        drawFooterNote(getName(80));
    }

    public final void showSkipPrompt()
    {
        drawPreview(getName(92));
    }

    public final void drawIntroBanner()
    {
        drawScoreHeader();
    }

    public final void showPausePrompt()
    {
        drawSubtitle(getName(84));
    }

    public final void showTimePrompt()
    {
        drawSubtitle(getScoreText());
    }

    public final void showDatePrompt()
    {
        drawSubtitle(getScoreText());
    }

    public final void showBackPrompt()
    {
        drawTitledMessage(getName(124));
    }

    public final void showQuitPrompt()
    {
        drawSubtitle(getName(85));
    }

    public final void showHelpText()
    {
        drawFooterNote(getName(82));
    }

    public static final boolean isDebugMode(String text)
    {
        return false;
    }

    public final void startApp()
    {
        if (started)
        {
            return;
        }
        started = true;
        // resume sound that was interrupted while the application was hidden
        if (Sound.interrupted)
        {
            Sound.interrupted = false;
            try
            {
                Sound.resume();
            }
            catch (MediaException e1)
            {
                System.err.println("MediaException on resuming sound in showNotify.");
            }
        }
        beginGame();
    }

    public static int frameDelay = 120;
    public static Display display;
    public static Main instance;
    public static final Object lock = new Object();
    public static Graphics screenGraphics;
    public static int screenWidth;
    public static int screenHeight;
    private static int[] clipStack = new int[96 * 3 / 4];
    private static int clipStackTop;
    public static int cursor;
    private static boolean allowSfx = true;
    private static boolean allowMusic = true;
    private static final byte[] saveBuffer = new byte[7];
    private static int currentSlot = -1;
    private static Object activePlayer;
    private static boolean audioLoaded;
    private static boolean deferred;
    public static int difficulty = 3;
    private static int savedVolume = 3;
    private static final String[] labelTexts = new String[201];
    private static final int[] labelValues = new int[201];
    private static String currentText;
    private static boolean hasSaveData;
    private static boolean assetsOk;
    private static boolean saveDirty;
    private static boolean checkOk;
    public static DataInputStream dataStream;
    public static int cursorRow;
    public static int cursorCol;
    public static int dataOffset;
    public static int dataLength;
    private static long startTime;
    public static int[] pairBuffer = new int[2];
    private static boolean isInitialized = false;
    private static byte[][] frameData = new byte[360 * 1 / 12][];
    private static byte[][] levelData;
    private static byte[][] bodyData;
    private static int bodyCount;
    private static Image[] iconImages;
    private static byte[] imageFlags;
    private static int fileOffset;
    private static boolean isAutoPlay;
    private static int cameraX;
    private static int cameraY;
    private static int cameraW;
    private static int cameraH;
    private static boolean cameraDirty;
    private static byte[][] fontData;
    private static byte[][] fontBlobs = new byte[7][];
    private static Font[] fonts = new Font[7];
    private static int currentFont = -1;
    private static long lastFrameTime;
    private static long frameStartTime;
    private static long heldLow; 
    private static long heldHigh;
    private static long musicStartTime;
    private static long musicElapsed;
    private static int lastPressTick;
    private static int lastReleaseTick;
    private static int menuPage;
    public static int[][] tileGrid;
    private int instanceCounter;
    private static int playerX;
    private static int playerY;
    private static int playerDir;
    private static int playerState;
    private static final TextPager[] screenStack = new TextPager[12 * 1 / 3];
    private static short[] shortBuffer = new short[(48 / 12 * 5)];
    private static String pendingMessage;
    public static int cursorY;
    public static int hintIndex;
    public static int bonusCount;
    public static int cursorX;
    private static Thread[] workerThreads = new Thread[3];
    private static Image[] hudImages;
    private static int hudX;
    private static int hudY;
    public static int tickCount;
    public static volatile int gameState = 0;
    private static boolean isGameOver;
    private static long[] levelMasks = new long[60];
    private static int[] durations = new int[60];
    private static final StopWatch timer = new StopWatch(null);
    private static int selectedLevel = 0;
    private static int lastInput = -1;
    private static int[] hitCounts = new int[6];
    private static int[] inputButtons = new int[16];
    private static int leftBound;
    private static int nextInputY;
    private static int minDistance = Integer.MAX_VALUE;
    private static int maxDistance;
    private static boolean isFading;
    private static boolean dragActive;
    private static boolean isLocked;
    private static TextPager activeScreen;
    private static int activeCol;
    private static int activeRow;
    private static boolean isPaused;
    private static boolean redrawPending;
    private static boolean fireFlag;
    private static boolean hitFlag = false;
    private static int hitValue = -128;
    private static int[] hitTimes = new int[60];
    public static int visibleRows;
    public static int listTop;
    public static int boxX;
    public static int boxY;
    public static int boxWidth;
    public static int boxHeight;
    public static long baseTime;
    public static Image backBuffer;
    public static char[] digitBuffer = new char[8];
    public static boolean isDirty;
    public static int activeId;
    public static int[] scores = new int[6];
    public static int drawEnabled;
    public static int gameMode;
    public static final int bufSize = unitCount + 4 + 8;
    public static final int[] costTable = new int[]
    {
      450, 400, 600, 600,
      800, 200, 20000, 1200
    };
    public static final int[] bulletSizes = new int[]
    {
    	64, 128, 256
    };
    public static int playerCount;
    public static int[] homeY = new int[12];
    public static byte[] enemyFlags = new byte[12];
    public static int[] enemyY = new int[12];
    public static byte[] enemyTypes = new byte[12];
    public static byte[] itemStates = new byte[12];
    public static byte[] hitCount = new byte[12];
    public static int[] enemyHealth = new int[12];
    public static byte[] entityTypes = new byte[unitCount];
    public static int[] entityHealth = new int[unitCount];
    public static byte[] entityOwners = new byte[unitCount];
    public static byte[] attackerIndex = new byte[unitCount];
    public static byte[] entityStates = new byte[unitCount];
    public static byte[] entityFrames = new byte[unitCount];
    public static byte[] entityTimers = new byte[unitCount];
    public static int[] bodyIndex = new int[unitCount];
    public static int[] depthKeys = new int[bufSize];
    public static int[] depthOffsets = new int[bufSize];
    public static int currentMessageId;
    public static int bonusY;
    public static int bonusMulti;
    public static int bonusBase;
    public static int lastBonus;
    public static int clockOffset;
    public static int captionStart;
    public static String captionText;
    public boolean cheatEnabled;
    public static int currentLevel;
    public static int currentStage = 0;
    public static int[] activeSprites = new int[bufSize];
    private static int scrollTop;
    public static int frameTicks;
    public static int dialogStage;
    public static int effectCount;
    public static final int[] colorPalette;
    public boolean started = false;
}
