/**
 * Screen layout rectangles. Each packed box holds x, y, width and height
 * as 16-bit parts (x in the top bits, height in the lowest).
 */
public final class Layout {

    /**
     * All fields are filled once, at class load, from ScreenConfig, so a later change to
     * ScreenConfig moves no box. Some regions (message, list, row, footer area, footer left, right
     * status icon) keep only separate ints and have no packed box.
     */
    public static long panelBox;
    public static long messageBodyBox;
    public static long noticeBox;
    public static long progressBarBox;
    public static long timerRightBox;
    public static int scoreLeftY;
    public static int statusIconRightH;
    public static int progressBarH;
    public static long scoreLeftBox;
    public static long timerLeftBox;
    public static int rowW;
    public static long messageTitleBox;
    public static int timerRightY;
    public static int popupTextW;
    public static int panelX;
    public static long overlayTextBox;
    public static long sceneBox;
    public static long popupArrowDownBox;
    public static long popupBox;
    public static int viewH;
    public static int baseX;
    public static int baseY;
    public static int baseW;
    public static int baseH;
    public static long baseBox;
    public static int viewX;
    public static int viewY;
    public static int viewW;
    public static long viewBox;
    public static int dialogX;
    public static int dialogY;
    public static int dialogW;
    public static int dialogH;
    public static long dialogBox;
    public static int timerRightX;
    public static int timerRightW;
    public static int timerRightH;
    public static int timerLeftX;
    public static int timerLeftY;
    public static int timerLeftW;
    public static int timerLeftH;
    public static int overlayTextX;
    public static int overlayTextY;
    public static int overlayTextW;
    public static int overlayTextH;
    public static int progressBarX;
    public static int progressBarY;
    public static int progressBarW;
    public static int noticeX;
    public static int noticeY;
    public static int noticeW;
    public static int noticeH;
    public static int popupX;
    public static int popupY;
    public static int popupW;
    public static int popupH;
    public static int popupArrowDownX;
    public static int popupArrowDownY;
    public static int popupArrowDownW;
    public static int popupArrowDownH;
    public static int popupArrowUpX;
    public static int popupArrowUpY;
    public static int popupArrowUpW;
    public static int popupArrowUpH;
    public static long popupArrowUpBox;
    public static int popupTextX;
    public static int popupTextY;
    public static int popupTextH;
    public static long popupTextBox;
    public static int messageX;
    public static int messageY;
    public static int messageW;
    public static int messageH;
    public static int messageBodyX;
    public static int messageBodyY;
    public static int messageBodyW;
    public static int messageBodyH;
    public static int arrowUpX;
    public static int arrowUpY;
    public static int arrowUpW;
    public static int arrowUpH;
    public static long arrowUpBox;
    public static int arrowDownX;
    public static int arrowDownY;
    public static int arrowDownW;
    public static int arrowDownH;
    public static long arrowDownBox;
    public static int messageTitleX;
    public static int messageTitleY;
    public static int messageTitleW;
    public static int messageTitleH;
    public static int listX;
    public static int listY;
    public static int listW;
    public static int listH;
    public static int rowX;
    public static int rowY;
    public static int rowH;
    public static int listRowX;
    public static int listRowY;
    public static int listRowW;
    public static int listRowH;
    public static long listRowBox;
    public static int footerAreaX;
    public static int footerAreaY;
    public static int footerAreaW;
    public static int footerAreaH;
    public static int footerX;
    public static int footerY;
    public static int footerW;
    public static int footerH;
    public static long footerBox;
    public static int footerLeftX;
    public static int footerLeftY;
    public static int footerLeftW;
    public static int footerLeftH;
    public static int panelY;
    public static int panelW;
    public static int panelH;
    public static int statusIconX;
    public static int statusIconY;
    public static int statusIconW;
    public static int statusIconH;
    public static long statusIconBox;
    public static int scoreRightX;
    public static int scoreRightY;
    public static int scoreRightW;
    public static int scoreRightH;
    public static long scoreRightBox;
    public static int timeLeftX;
    public static int timeLeftY;
    public static int timeLeftW;
    public static int timeLeftH;
    public static long timeLeftBox;
    public static int statusIconRightX;
    public static int statusIconRightY;
    public static int statusIconRightW;
    public static int scoreLeftX;
    public static int scoreLeftW;
    public static int scoreLeftH;
    public static int sceneX;
    public static int sceneY;
    public static int sceneW;
    public static int sceneH;

    static {
        // Every value below follows from these two inputs; with the configured 128 by 160 screen,
        // the worked numbers in these comments hold.
        int width = ScreenConfig.designWidth;
        int height = ScreenConfig.screenHeight;
        baseX = 0;
        // Insets follow the pattern X = parent X + left, W = max(0, parent W - left - right), so a
        // parent that is too small gives a zero size rather than a negative one.
        baseW = Math.max(0, width - 0 - 0);
        baseY = 0;
        baseH = Math.max(0, height - 0 - 0);
        // baseBox packs 0, 0, 128, 160 as 128 << 16 | 160 = 8388768; every packed box below uses
        // the same shift layout.
        baseBox = (long) baseX << 48 | (long) baseY << 32 | baseW << 16 | (long) baseH;
        viewX = baseX + 0;
        viewW = Math.max(0, baseW - 0 - 0);
        // The view leaves a 15-pixel strip at the top and 13 at the bottom: Y 15, height 160 - 28
        // = 132.
        viewY = baseY + 15;
        viewH = Math.max(0, baseH - 15 - 13);
        viewBox =
                (long) viewX << 48
                        | (long) viewY << 32
                        | viewW << 16
                        | (long) viewH;
        // The dialog is a full-width band 43 pixels tall, fixed at the top of the base area
        // whatever the screen height.
        dialogX = baseX + 0;
        dialogW = Math.max(0, baseW - 0 - 0);
        dialogY = baseY + 0;
        dialogH = 43;
        dialogBox =
                (long) dialogX << 48
                        | (long) dialogY << 32
                        | dialogW << 16
                        | (long) dialogH;
        // Right-anchored: X = parent right edge - margin 3 - width 6, giving 128 - 9 = 119; both
        // timers sit 23 pixels below the dialog top.
        timerRightX = dialogX + dialogW - 3 - 6;
        timerRightW = 6;
        timerRightY = dialogY + 23;
        timerRightH = 10;
        timerRightBox =
                (long) timerRightX << 48
                        | (long) timerRightY << 32
                        | timerRightW << 16
                        | (long) timerRightH;
        // Mirror of the right timer, 3 pixels in from the dialog's left edge.
        timerLeftX = dialogX + 3;
        timerLeftW = 6;
        timerLeftY = dialogY + 23;
        timerLeftH = 10;
        timerLeftBox =
                (long) timerLeftX << 48
                        | (long) timerLeftY << 32
                        | timerLeftW << 16
                        | (long) timerLeftH;
        // Inset 8 on each side of the dialog: X 8, width 112, Y 16, height 24, so it ends at 40
        // inside the 43-pixel dialog.
        overlayTextX = dialogX + 8;
        overlayTextW = Math.max(0, dialogW - 8 - 8);
        overlayTextY = dialogY + 16;
        overlayTextH = 24;
        overlayTextBox =
                (long) overlayTextX << 48
                        | (long) overlayTextY << 32
                        | overlayTextW << 16
                        | (long) overlayTextH;
        // Inset 32 on both sides: X 32, width 64, at Y 56.
        progressBarX = baseX + 32;
        progressBarW = Math.max(0, baseW - 32 - 32);
        progressBarY = baseY + 56;
        progressBarH = 6;
        progressBarBox =
                (long) progressBarX << 48
                        | (long) progressBarY << 32
                        | progressBarW << 16
                        | (long) progressBarH;
        noticeX = progressBarX - 28;
        // Negative insets widen instead of shrink: 64 - -28 - -28 = 120 wide, starting at 32 - 28
        // = 4.
        noticeW = Math.max(0, progressBarW - -28 - -28);
        // Anchored to the bar's bottom minus 7: 56 + 6 - 7 - 13 = 42, so the notice covers rows 42
        // to 54, just above the bar at 56.
        noticeY = progressBarY + progressBarH - 7 - 13;
        noticeH = 13;
        noticeBox =
                (long) noticeX << 48
                        | (long) noticeY << 32
                        | noticeW << 16
                        | (long) noticeH;
        // Popup is inset 2 left and right, 38 from the top and 15 from the bottom: 2, 38, 124,
        // 107.
        popupX = baseX + 2;
        popupW = Math.max(0, baseW - 2 - 2);
        popupY = baseY + 38;
        popupH = Math.max(0, baseH - 38 - 15);
        popupBox =
                (long) popupX << 48
                        | (long) popupY << 32
                        | popupW << 16
                        | (long) popupH;
        // Centering: span is the free width (124 - 8 = 116), and span * 58 / 116 takes half of it,
        // 58, so the arrow starts at X 60; multiplying before dividing keeps integer precision.
        int span = popupW - 8;
        int offset = span * 58 / 116;
        popupArrowDownX = popupX + offset;
        popupArrowDownW = 8;
        // Bottom-anchored: popup bottom 38 + 107 = 145 minus 5 gives Y 140, so the down arrow
        // touches the popup's lower edge.
        popupArrowDownY = popupY + popupH - 0 - 5;
        popupArrowDownH = 5;
        popupArrowDownBox =
                (long) popupArrowDownX << 48
                        | (long) popupArrowDownY << 32
                        | popupArrowDownW << 16
                        | (long) popupArrowDownH;
        // Same centering as the down arrow, so both arrows share X 60; the up arrow sits on the
        // popup's top edge at Y 38.
        span = popupW - 8;
        offset = span * 58 / 116;
        popupArrowUpX = popupX + offset;
        popupArrowUpW = 8;
        popupArrowUpY = popupY + 0;
        popupArrowUpH = 5;
        popupArrowUpBox =
                (long) popupArrowUpX << 48
                        | (long) popupArrowUpY << 32
                        | popupArrowUpW << 16
                        | (long) popupArrowUpH;
        // Text is inset 5 on every side, so it does not overlap the 5-pixel-high arrows: 7, 43,
        // 114, 97.
        popupTextX = popupX + 5;
        popupTextW = Math.max(0, popupW - 5 - 5);
        popupTextY = popupY + 5;
        popupTextH = Math.max(0, popupH - 5 - 5);
        popupTextBox =
                (long) popupTextX << 48
                        | (long) popupTextY << 32
                        | popupTextW << 16
                        | (long) popupTextH;
        // Message area starts below the 43-pixel dialog band and stops 14 above the bottom, the
        // footer area's height: Y 43, height 103.
        messageX = baseX + 0;
        messageW = Math.max(0, baseW - 0 - 0);
        messageY = baseY + 43;
        messageH = Math.max(0, baseH - 43 - 14);
        // Body is inset 7 sideways, 28 from the top and 6 from the bottom: 7, 71, 114, 69.
        messageBodyX = messageX + 7;
        messageBodyW = Math.max(0, messageW - 7 - 7);
        messageBodyY = messageY + 28;
        messageBodyH = Math.max(0, messageH - 28 - 6);
        messageBodyBox =
                (long) messageBodyX << 48
                        | (long) messageBodyY << 32
                        | messageBodyW << 16
                        | (long) messageBodyH;
        // span * 60 / 120 is again half the free width: (128 - 8) / 2 = 60, so the up arrow is at
        // X 60, one pixel below the message top.
        span = messageW - 8;
        offset = span * 60 / 120;
        arrowUpX = messageX + offset;
        arrowUpW = 8;
        arrowUpY = messageY + 1;
        arrowUpH = 5;
        arrowUpBox =
                (long) arrowUpX << 48
                        | (long) arrowUpY << 32
                        | arrowUpW << 16
                        | (long) arrowUpH;
        span = messageW - 8;
        offset = span * 60 / 120;
        arrowDownX = messageX + offset;
        arrowDownW = 8;
        // One pixel above the message bottom: 43 + 103 - 1 - 5 = 140.
        arrowDownY = messageY + messageH - 1 - 5;
        arrowDownH = 5;
        arrowDownBox =
                (long) arrowDownX << 48
                        | (long) arrowDownY << 32
                        | arrowDownW << 16
                        | (long) arrowDownH;
        // Title box comes out as X 3, width 122, Y 48, height 24.
        messageTitleX = messageX + 3;
        messageTitleW = Math.max(0, messageW - 3 - 3);
        messageTitleY = messageY + 5;
        messageTitleH = 24;
        messageTitleBox =
                (long) messageTitleX << 48
                        | (long) messageTitleY << 32
                        | messageTitleW << 16
                        | (long) messageTitleH;
        // List is inset 3 sideways, 8 from the top and 6 from the bottom: 3, 51, 122, 89.
        listX = messageX + 3;
        listW = Math.max(0, messageW - 3 - 3);
        listY = messageY + 8;
        listH = Math.max(0, messageH - 8 - 6);
        rowX = listX + 0;
        rowW = Math.max(0, listW - 0 - 0);
        // The row box starts one pixel above the list (Y 50) and is 13 tall, one pixel taller than
        // the 12-pixel list row at Y 51.
        rowY = listY - 1;
        rowH = 13;
        listRowX = listX + 0;
        listRowW = Math.max(0, listW - 0 - 0);
        listRowY = listY + 0;
        listRowH = 12;
        listRowBox =
                (long) listRowX << 48
                        | (long) listRowY << 32
                        | listRowW << 16
                        | (long) listRowH;
        // Footer area is bottom-anchored: 160 - 14 = 146, full width, 14 tall.
        footerAreaX = baseX + 0;
        footerAreaW = Math.max(0, baseW - 0 - 0);
        footerAreaY = baseY + baseH - 0 - 14;
        footerAreaH = 14;
        footerX = footerAreaX + 3;
        footerW = Math.max(0, footerAreaW - 3 - 3);
        // Vertically centers a 12-pixel footer in the 14-pixel area: span 2, offset 1, so Y 147.
        span = footerAreaH - 12;
        offset = span * 1 / 2;
        footerY = footerAreaY + offset;
        footerH = 12;
        footerBox =
                (long) footerX << 48
                        | (long) footerY << 32
                        | footerW << 16
                        | (long) footerH;
        footerLeftX = footerX + 0;
        // The left part stops 61 pixels short of the footer's right edge, so it is 122 - 61 = 61
        // wide; its span is 0, so it shares Y 147.
        footerLeftW = Math.max(0, footerW - 0 - 61);
        span = footerH - 12;
        offset = span / 2;
        footerLeftY = footerY + offset;
        footerLeftH = 12;
        // Panel covers the whole base area, 0, 0, 128, 160; the status icons and scores below are
        // placed relative to it.
        panelX = baseX + 0;
        panelW = Math.max(0, baseW - 0 - 0);
        panelY = baseY + 0;
        panelH = Math.max(0, baseH - 0 - 0);
        panelBox =
                (long) panelX << 48
                        | (long) panelY << 32
                        | panelW << 16
                        | (long) panelH;
        // Icons are 13 by 13 with a 2-pixel margin from the panel's top-left corner.
        statusIconX = panelX + 2;
        statusIconW = 13;
        statusIconY = panelY + 2;
        statusIconH = 13;
        statusIconBox =
                (long) statusIconX << 48
                        | (long) statusIconY << 32
                        | statusIconW << 16
                        | (long) statusIconH;
        // Right-anchored score: 128 - 2 - 37 = 89, placed 15 below the panel top, just under the 2
        // + 13 icon row.
        scoreRightX = panelX + panelW - 2 - 37;
        scoreRightW = 37;
        scoreRightY = panelY + 15;
        scoreRightH = 12;
        scoreRightBox =
                (long) scoreRightX << 48
                        | (long) scoreRightY << 32
                        | scoreRightW << 16
                        | (long) scoreRightH;
        // Centered with the half-span pattern: span 128 - 72 = 56, 56 * 28 / 56 = 28, so X 28,
        // width 72, on the panel's top row.
        span = panelW - 72;
        offset = span * 28 / 56;
        timeLeftX = panelX + offset;
        timeLeftW = 72;
        timeLeftY = panelY + 0;
        timeLeftH = 12;
        timeLeftBox =
                (long) timeLeftX << 48
                        | (long) timeLeftY << 32
                        | timeLeftW << 16
                        | (long) timeLeftH;
        // Right icon mirrors the left one: 128 - 2 - 13 = 113.
        statusIconRightX = panelX + panelW - 2 - 13;
        statusIconRightW = 13;
        statusIconRightY = panelY + 2;
        statusIconRightH = 13;
        // Left score mirrors the right one at X 2, Y 15.
        scoreLeftX = panelX + 2;
        scoreLeftW = 37;
        scoreLeftY = panelY + 15;
        scoreLeftH = 12;
        scoreLeftBox =
                (long) scoreLeftX << 48
                        | (long) scoreLeftY << 32
                        | scoreLeftW << 16
                        | (long) scoreLeftH;
        // Centered the same way: span 128 - 86 = 42, offset 21, giving X 21, width 86, and height
        // 43, the same as the dialog band.
        span = baseW - 86;
        offset = span * 21 / 42;
        sceneX = baseX + offset;
        sceneW = 86;
        sceneY = baseY + 0;
        sceneH = 43;
        sceneBox =
                (long) sceneX << 48
                        | (long) sceneY << 32
                        | sceneW << 16
                        | (long) sceneH;
    }
}
