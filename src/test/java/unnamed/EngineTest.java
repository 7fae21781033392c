/*
 * Checks the engine's text helpers against the game's real small font, loaded through a running
 * Phone. Line widths, the pixels where text lands and keypad entry results are all measured with
 * that font.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import engine.Canvas;
import engine.Font;
import engine.TextBox;

/**
 * The engine's text: wrapping, alignment and keypad entry, with the game's own fonts.
 */
public class EngineTest {
    private static Phone phone;
    private static Font font;

    /**
     * One Phone is shared by every test in the class and stopped once at the end.
     */
    @BeforeClass
    public static void start() {
        phone = new Phone();
        font = phone.resources.smallFont;
    }

    @AfterClass
    public static void stop() {
        phone.stop();
    }

    @Test
    public void wrapBreaksAtSpacesAndNewlinesWithinTheWidth() {
        // Joining the lines with "|" shows the breaks. "\n\n" shows up as "||", and the trailing
        // '\n' as a final "|". Putting spaces back into the first paragraph must rebuild it word
        // for word.
        String text = "the dealer draws to sixteen and stands on seventeen\n\nfinal words\n";
        Vector lines = Canvas.wrapText(text, font, 80);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, font.stringWidth(line) <= 80);
            joined.append(i == 0 ? "" : "|").append(line);
        }
        assertTrue(lines.size() > 4);
        assertTrue(joined.toString().endsWith("|seventeen||final words|"));
        assertEquals("the dealer draws to sixteen and stands on seventeen", joined.toString().substring(0, joined.indexOf("||")).replace('|', ' '));
        // A single word wider than 5 pixels still comes back as one line.
        assertEquals("unbreakable", Canvas.wrapText("unbreakable", font, 5).elementAt(0));
    }

    @Test
    public void alignedTextEndsAtCentresOnOrStartsFromX() {
        assertEquals(-1, side(1));
        assertEquals(0, side(0));
        assertEquals(1, side(-1));
    }

    /** Draws at x 120 and tells where the ink is: -1 all left of x, 1 all right, 0 both. */
    private static int side(int align) {
        // A new mutable MIDP image is filled white and smallFont draws in black, so every pixel
        // that is not white is text.
        Image image = Image.createImage(240, 20);
        font.drawAligned(image.getGraphics(), "WWW", 120, 0, align, false);
        int[] rgb = new int[240 * 20];
        image.getRGB(rgb, 0, 240, 0, 0, 240, 20);
        boolean left = false, right = false;
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xFFFFFF) != 0xFFFFFF) {
                left |= i % 240 < 120;
                right |= i % 240 >= 120;
            }
        return left && right ? 0 : left ? -1 : 1;
    }

    @Test
    public void keypadTapsCycleLettersAndLeftErases() {
        TextBox box = new TextBox(font, 180, 5, false);
        // Two quick taps on '2' give B. Three more go to C, then 2, then back to A. '0' adds a
        // space, '9' adds W, and -82 is ignored.
        box.handleKey('2');
        box.handleKey('2');
        assertEquals("B", box.getText());
        box.handleKey('2');
        box.handleKey('2');
        box.handleKey('2');
        assertEquals("A", box.getText());
        box.handleKey('0');
        box.handleKey('9');
        box.handleKey(-82);
        assertEquals("A W", box.getText());
        set(box, "lastTime", Long.valueOf(0));
        box.handleKey('9');
        box.handleKey('7');
        box.handleKey('7');
        assertEquals("A WWQ", box.getText());
        // With five letters already in place the maxLength of 5 drops the '3', and the two erases
        // remove Q and W.
        box.handleKey('3');
        assertEquals("A WWQ", box.getText());
        box.handleKey(-80);
        box.handleKey(-80);
        assertEquals("A W", box.getText());

        // A numeric box appends the pressed digit itself, so a repeated 5 is not cycled.
        TextBox digits = new TextBox(font, 180, 5, true);
        digits.handleKey('5');
        digits.handleKey('5');
        assertEquals("55", digits.getText());
    }
}
