/*
 * Checks the options, help, about and pre-level blood screens, starting from one main menu reached
 * before any test. Each test opens screens by selecting an entry and pressing fire, then backs out
 * with the right key to screen 3, so the next test starts from the same menu. Texts are checked in
 * the first language, because no down press is sent on the language screen.
 */
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class MenuScreensTest {
    @BeforeClass
    public static void toMainMenu() throws Exception {
        Phone.toMainMenu(0);
    }

    private static String labels() {
        StringBuffer labels = new StringBuffer();
        for (int i = 0; i < Main.getSelectionCount(); i++) {
            labels.append(i == 0 ? "" : ", ").append(Main.getSelectionLabel(i));
        }
        return labels.toString();
    }

    /**
     * Selects the entry, confirms it and asserts that the expected screen appears within two
     * seconds.
     */
    private static void open(int entry, int screen) throws Exception {
        Phone.select(entry);
        Phone.press(Phone.FIRE);
        Phone.awaitScreen(screen, 2000);
    }

    private static void back(int screen) throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitScreen(screen, 2000);
    }

    /**
     * Draws sprite 29 with the volume as its last argument into a 16 by 11 image, reads row 8, and
     * counts a bar as lit when column 1 of its 4-pixel slot has the given colour. For example,
     * volume 3 should light columns 1, 5 and 9.
     */
    private static int litVolumeBars() {
        Image row = Image.createImage(16, 11);
        Main.drawSpriteAt(row.getGraphics(), 29, 0, 0, Main.getVolume());
        int[] pixels = new int[16];
        row.getRGB(pixels, 0, 16, 0, 8, 16, 1);
        int lit = 0;
        for (int bar = 0; bar < 4; bar++) {
            if ((pixels[bar * 4 + 1] & 0xFFFFFF) == 16764074) {
                lit++;
            }
        }
        return lit;
    }

    @Test
    public void optionsShowTheVolumeRowWhoseLevelTheArrowsChange() throws Exception {
        open(1, 1);
        assertEquals("Volume, Reset records, Check texts", labels());
        int volume = Main.getVolume();
        Phone.select(0);
        // Left lowers the volume by one, and the drawn row shows exactly that many lit bars.
        Phone.press(Phone.LEFT);
        assertEquals(volume - 1, Main.getVolume());
        assertEquals(volume - 1, litVolumeBars());
        Phone.press(Phone.RIGHT);
        assertEquals(volume, Main.getVolume());
        back(3);
    }

    @Test
    public void helpOpensTheChosenTopicsPage() throws Exception {
        open(2, 45);
        assertEquals("Controls, Formations, Goals", labels());
        // Topic 1 opens on page 1. Right goes to page 2, and two lefts reach page 0. Down scrolls
        // one line; after five more the pager has nothing below, a further down keeps the line,
        // and up moves back one line.
        open(1, 48);
        assertTrue(TextPager.text.startsWith("Your groups march"));
        Phone.press(Phone.RIGHT);
        assertTrue(TextPager.text.startsWith("Win a level"));
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(0, Main.helpPage);
        assertTrue(TextPager.text.startsWith("Move the cursor"));
        Phone.press(Phone.DOWN);
        assertEquals(1, TextPager.firstLine);
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        assertFalse(Main.getScreenPager().hasTextBelow());
        int last = TextPager.firstLine;
        Phone.press(Phone.DOWN);
        assertEquals(last, TextPager.firstLine);
        Phone.press(Phone.UP);
        assertEquals(last - 1, TextPager.firstLine);
        back(45);
        back(3);
    }

    @Test
    public void theBloodLevelIsChosenBeforeALevelUpToTheBuildsLimit() throws Exception {
        open(0, 16);
        open(0, 17);
        Phone.pressLeftSoft(29);
        Phone.awaitScreen(34, 2000);
        // The setting starts off, and three right presses end on high. Since one left then gives
        // 1, high must be 2 and the third right press is held at that limit: 0, 1, 2, 2, then back
        // to 1.
        assertEquals("Blood: off", TextPager.text);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        assertEquals("Blood: high", TextPager.text);
        Phone.press(Phone.LEFT);
        assertEquals(1, Main.bloodLevel);
        back(17);
        back(16);
        back(3);
    }

    @Test
    public void aboutShowsTheVersionAndTurnsItsPages() throws Exception {
        open(3, 49);
        assertTrue(TextPager.text.startsWith("Northwind Interactive. Version 1.0.2."));
        Phone.press(Phone.RIGHT);
        assertEquals("Design and code: the Northwind team.", TextPager.text);
        back(3);
    }

    @Test
    public void resettingTheRecordsAsksFirstAndClearsThem() throws Exception {
        // The record is set directly to 100. Backing out of confirmation screen 26 keeps it;
        // confirming with label 37 clears it and returns to options screen 1.
        Main.bestScores[0] = 100;
        open(1, 1);
        open(1, 26);
        back(1);
        assertEquals(100, Main.bestScores[0]);
        open(1, 26);
        // The confirmation starts without a left command, so pressLeftSoft has to wait for label
        // 37 before pressing.
        assertNull(Main.getLeftSoftKeyLabel());
        Phone.pressLeftSoft(37);
        Phone.awaitScreen(1, 2000);
        assertEquals(0, Main.bestScores[0]);
        back(3);
    }
}
