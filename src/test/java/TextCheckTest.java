/*
 * Opens the "Check texts" entry of the options screen and uses it to check the label texts of all
 * five languages, then checks that one label made too wide is reported. A passing check leaves
 * currentText empty and draws a green report. A failing check draws a red report and leaves the
 * label's index as text. Private fields of Main are read by reflection.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class TextCheckTest {
    @BeforeClass
    public static void toTheCheckEntry() throws Exception {
        Phone.toMainMenu(0);
        Phone.select(1);
        Phone.press(Phone.FIRE);
        Phone.awaitScreen(1, 2000);
        assertEquals("Check texts", Main.getSelectionLabel(2));
        Phone.select(2);
    }

    private static void check() throws Exception {
        Phone.press(Phone.FIRE);
    }

    private static int reportColor() {
        Image image = Image.createImage(128, 160);
        Main.drawErrorReport(image.getGraphics(), 128, 160);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 10, 1, 1);
        // Reads one pixel at (0, 10) and masks off the alpha byte, so the colour can be compared
        // as 0xRRGGBB.
        return pixel[0] & 0xFFFFFF;
    }

    private static Object field(String name) throws Exception {
        Field field = Main.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void theShippedTextsFitAndATooWideOneIsReportedByItsId() throws Exception {
        for (int language = 4; language >= 0; language--) {
            Main.instance.languageIndex = language;
            Main.instance.updateLanguageCode();
            Main.loadNameOffsets();
            java.util.Arrays.fill((String[]) field("labelTexts"), null);
            check();
            assertEquals(Main.instance.languageCode, "", field("currentText"));
            assertEquals(0x00FF00, reportColor());
            // Each check press is followed by a second press, as in the finally block, so the next
            // check starts from the entry.
            check();
        }

        String[] texts = (String[]) field("labelTexts");
        String back = texts[9];
        texts[9] = "Back to the previous screen";
        try {
            check();
            assertEquals(0xFF0000, reportColor());
            assertEquals("9", field("currentText"));
        } finally {
            check();
            texts[9] = back;
        }
    }
}
