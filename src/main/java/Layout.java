/**
 * Screen layout rectangles. Each packed box holds x, y, width and height
 * as 16-bit parts (x in the top bits, height in the lowest).
 */
public final class Layout {

    public static long box23;
    public static long box13;
    public static long box7;
    public static long box6;
    public static long box3;
    public static int box28Y;
    public static int box27H;
    public static int box6H;
    public static long box28;
    public static long box4;
    public static int box18W;
    public static long box16;
    public static int box3Y;
    public static int box11W;
    public static int box23X;
    public static long box5;
    public static long box29;
    public static long box9;
    public static long box8;
    public static int box1H;
    public static int baseX;
    public static int baseY;
    public static int baseW;
    public static int baseH;
    public static long baseBox;
    public static int box1X;
    public static int box1Y;
    public static int box1W;
    public static long box1;
    public static int box2X;
    public static int box2Y;
    public static int box2W;
    public static int box2H;
    public static long box2;
    public static int box3X;
    public static int box3W;
    public static int box3H;
    public static int box4X;
    public static int box4Y;
    public static int box4W;
    public static int box4H;
    public static int box5X;
    public static int box5Y;
    public static int box5W;
    public static int box5H;
    public static int box6X;
    public static int box6Y;
    public static int box6W;
    public static int box7X;
    public static int box7Y;
    public static int box7W;
    public static int box7H;
    public static int box8X;
    public static int box8Y;
    public static int box8W;
    public static int box8H;
    public static int box9X;
    public static int box9Y;
    public static int box9W;
    public static int box9H;
    public static int box10X;
    public static int box10Y;
    public static int box10W;
    public static int box10H;
    public static long box10;
    public static int box11X;
    public static int box11Y;
    public static int box11H;
    public static long box11;
    public static int box12X;
    public static int box12Y;
    public static int box12W;
    public static int box12H;
    public static int box13X;
    public static int box13Y;
    public static int box13W;
    public static int box13H;
    public static int box14X;
    public static int box14Y;
    public static int box14W;
    public static int box14H;
    public static long box14;
    public static int box15X;
    public static int box15Y;
    public static int box15W;
    public static int box15H;
    public static long box15;
    public static int box16X;
    public static int box16Y;
    public static int box16W;
    public static int box16H;
    public static int box17X;
    public static int box17Y;
    public static int box17W;
    public static int box17H;
    public static int box18X;
    public static int box18Y;
    public static int box18H;
    public static int box19X;
    public static int box19Y;
    public static int box19W;
    public static int box19H;
    public static long box19;
    public static int box21OriginX;
    public static int box21OriginY;
    public static int box21OriginW;
    public static int box21OriginH;
    public static int box21X;
    public static int box21Y;
    public static int box21W;
    public static int box21H;
    public static long box21;
    public static int box22X;
    public static int box22Y;
    public static int box22W;
    public static int box22H;
    public static int box23Y;
    public static int box23W;
    public static int box23H;
    public static int box24X;
    public static int box24Y;
    public static int box24W;
    public static int box24H;
    public static long box24;
    public static int box25X;
    public static int box25Y;
    public static int box25W;
    public static int box25H;
    public static long box25;
    public static int box26X;
    public static int box26Y;
    public static int box26W;
    public static int box26H;
    public static long box26;
    public static int box27X;
    public static int box27Y;
    public static int box27W;
    public static int box28X;
    public static int box28W;
    public static int box28H;
    public static int box29X;
    public static int box29Y;
    public static int box29W;
    public static int box29H;

    static {
        int startX = 0;
        int startY = 0;
        int width = ScreenConfig.designWidth;
        int height = ScreenConfig.screenHeight;
        baseX = 0;
        baseW = Math.max(0, width - 0 - 0);
        baseY = 0;
        baseH = Math.max(0, height - 0 - 0);
        baseBox = (long) baseX << 48 | (long) baseY << 32 | baseW << 16 | (long) baseH;
        box1X = baseX + 0;
        box1W = Math.max(0, baseW - 0 - 0);
        box1Y = baseY + 15;
        box1H = Math.max(0, baseH - 15 - 13);
        box1 =
                (long) box1X << 48
                        | (long) box1Y << 32
                        | box1W << 16
                        | (long) box1H;
        box2X = baseX + 0;
        box2W = Math.max(0, baseW - 0 - 0);
        box2Y = baseY + 0;
        box2H = 43;
        box2 =
                (long) box2X << 48
                        | (long) box2Y << 32
                        | box2W << 16
                        | (long) box2H;
        box3X = box2X + box2W - 3 - 6;
        box3W = 6;
        box3Y = box2Y + 23;
        box3H = 10;
        box3 =
                (long) box3X << 48
                        | (long) box3Y << 32
                        | box3W << 16
                        | (long) box3H;
        box4X = box2X + 3;
        box4W = 6;
        box4Y = box2Y + 23;
        box4H = 10;
        box4 =
                (long) box4X << 48
                        | (long) box4Y << 32
                        | box4W << 16
                        | (long) box4H;
        box5X = box2X + 8;
        box5W = Math.max(0, box2W - 8 - 8);
        box5Y = box2Y + 16;
        box5H = 24;
        box5 =
                (long) box5X << 48
                        | (long) box5Y << 32
                        | box5W << 16
                        | (long) box5H;
        box6X = baseX + 32;
        box6W = Math.max(0, baseW - 32 - 32);
        box6Y = baseY + 56;
        box6H = 6;
        box6 =
                (long) box6X << 48
                        | (long) box6Y << 32
                        | box6W << 16
                        | (long) box6H;
        box7X = box6X - 28;
        box7W = Math.max(0, box6W - -28 - -28);
        box7Y = box6Y + box6H - 7 - 13;
        box7H = 13;
        box7 =
                (long) box7X << 48
                        | (long) box7Y << 32
                        | box7W << 16
                        | (long) box7H;
        box8X = baseX + 2;
        box8W = Math.max(0, baseW - 2 - 2);
        box8Y = baseY + 38;
        box8H = Math.max(0, baseH - 38 - 15);
        box8 =
                (long) box8X << 48
                        | (long) box8Y << 32
                        | box8W << 16
                        | (long) box8H;
        int span = box8W - 8;
        int offset = span * 58 / 116;
        box9X = box8X + offset;
        box9W = 8;
        box9Y = box8Y + box8H - 0 - 5;
        box9H = 5;
        box9 =
                (long) box9X << 48
                        | (long) box9Y << 32
                        | box9W << 16
                        | (long) box9H;
        span = box8W - 8;
        offset = span * 58 / 116;
        box10X = box8X + offset;
        box10W = 8;
        box10Y = box8Y + 0;
        box10H = 5;
        box10 =
                (long) box10X << 48
                        | (long) box10Y << 32
                        | box10W << 16
                        | (long) box10H;
        box11X = box8X + 5;
        box11W = Math.max(0, box8W - 5 - 5);
        box11Y = box8Y + 5;
        box11H = Math.max(0, box8H - 5 - 5);
        box11 =
                (long) box11X << 48
                        | (long) box11Y << 32
                        | box11W << 16
                        | (long) box11H;
        box12X = baseX + 0;
        box12W = Math.max(0, baseW - 0 - 0);
        box12Y = baseY + 43;
        box12H = Math.max(0, baseH - 43 - 14);
        box13X = box12X + 7;
        box13W = Math.max(0, box12W - 7 - 7);
        box13Y = box12Y + 28;
        box13H = Math.max(0, box12H - 28 - 6);
        box13 =
                (long) box13X << 48
                        | (long) box13Y << 32
                        | box13W << 16
                        | (long) box13H;
        span = box12W - 8;
        offset = span * 60 / 120;
        box14X = box12X + offset;
        box14W = 8;
        box14Y = box12Y + 1;
        box14H = 5;
        box14 =
                (long) box14X << 48
                        | (long) box14Y << 32
                        | box14W << 16
                        | (long) box14H;
        span = box12W - 8;
        offset = span * 60 / 120;
        box15X = box12X + offset;
        box15W = 8;
        box15Y = box12Y + box12H - 1 - 5;
        box15H = 5;
        box15 =
                (long) box15X << 48
                        | (long) box15Y << 32
                        | box15W << 16
                        | (long) box15H;
        box16X = box12X + 3;
        box16W = Math.max(0, box12W - 3 - 3);
        box16Y = box12Y + 5;
        box16H = 24;
        box16 =
                (long) box16X << 48
                        | (long) box16Y << 32
                        | box16W << 16
                        | (long) box16H;
        box17X = box12X + 3;
        box17W = Math.max(0, box12W - 3 - 3);
        box17Y = box12Y + 8;
        box17H = Math.max(0, box12H - 8 - 6);
        box18X = box17X + 0;
        box18W = Math.max(0, box17W - 0 - 0);
        box18Y = box17Y - 1;
        box18H = 13;
        box19X = box17X + 0;
        box19W = Math.max(0, box17W - 0 - 0);
        box19Y = box17Y + 0;
        box19H = 12;
        box19 =
                (long) box19X << 48
                        | (long) box19Y << 32
                        | box19W << 16
                        | (long) box19H;
        box21OriginX = baseX + 0;
        box21OriginW = Math.max(0, baseW - 0 - 0);
        box21OriginY = baseY + baseH - 0 - 14;
        box21OriginH = 14;
        box21X = box21OriginX + 3;
        box21W = Math.max(0, box21OriginW - 3 - 3);
        span = box21OriginH - 12;
        offset = span * 1 / 2;
        box21Y = box21OriginY + offset;
        box21H = 12;
        box21 =
                (long) box21X << 48
                        | (long) box21Y << 32
                        | box21W << 16
                        | (long) box21H;
        box22X = box21X + 0;
        box22W = Math.max(0, box21W - 0 - 61);
        span = box21H - 12;
        offset = span / 2;
        box22Y = box21Y + offset;
        box22H = 12;
        box23X = baseX + 0;
        box23W = Math.max(0, baseW - 0 - 0);
        box23Y = baseY + 0;
        box23H = Math.max(0, baseH - 0 - 0);
        box23 =
                (long) box23X << 48
                        | (long) box23Y << 32
                        | box23W << 16
                        | (long) box23H;
        box24X = box23X + 2;
        box24W = 13;
        box24Y = box23Y + 2;
        box24H = 13;
        box24 =
                (long) box24X << 48
                        | (long) box24Y << 32
                        | box24W << 16
                        | (long) box24H;
        box25X = box23X + box23W - 2 - 37;
        box25W = 37;
        box25Y = box23Y + 15;
        box25H = 12;
        box25 =
                (long) box25X << 48
                        | (long) box25Y << 32
                        | box25W << 16
                        | (long) box25H;
        span = box23W - 72;
        offset = span * 28 / 56;
        box26X = box23X + offset;
        box26W = 72;
        box26Y = box23Y + 0;
        box26H = 12;
        box26 =
                (long) box26X << 48
                        | (long) box26Y << 32
                        | box26W << 16
                        | (long) box26H;
        box27X = box23X + box23W - 2 - 13;
        box27W = 13;
        box27Y = box23Y + 2;
        box27H = 13;
        box28X = box23X + 2;
        box28W = 37;
        box28Y = box23Y + 15;
        box28H = 12;
        box28 =
                (long) box28X << 48
                        | (long) box28Y << 32
                        | box28W << 16
                        | (long) box28H;
        span = baseW - 86;
        offset = span * 21 / 42;
        box29X = baseX + offset;
        box29W = 86;
        box29Y = baseY + 0;
        box29H = 43;
        box29 =
                (long) box29X << 48
                        | (long) box29Y << 32
                        | box29W << 16
                        | (long) box29H;
    }
}
