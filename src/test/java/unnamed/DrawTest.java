/*
 * Checks four drawing paths against the one headless game that Game.start brings up. The first is
 * the help overlay opened from the title. The other three use off-screen images read back pixel by
 * pixel: the Dialog text box's wrapping and scrolling, TileImage drawing of an untiled image, and
 * where GameUtil.drawDigits places each digit for its anchor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class DrawTest {
    private static GameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Game.start();
    }

    @Test
    public void helpOverlayOpensFromTheTitleScrollsAndCloses() throws Exception {
        // The test expects two presses of key 6 and then key 8 on the title to open the overlay,
        // with the help text wrapped into more than one line.
        Game.show(0);
        Game.press(6, 2);
        Game.press(8);
        assertNotNull(canvas.dialog.current);
        assertTrue(canvas.dialog.lines.size() > 1);
        Game.press(6);
        assertEquals(1, canvas.dialog.top);
        Game.press(1);
        assertEquals(0, canvas.dialog.top);
        // After back, one more frame has to pass before the overlay's current text is gone; the
        // key 6 after that reaches the title page itself, so its selection moves on to 3.
        Game.press(-7);
        Game.frames(1);
        assertNull(canvas.dialog.current);
        Game.press(6);
        assertEquals(3, Game.field(Game.page(), "selectedIndex"));
    }

    @Test
    public void textBoxWrapsToItsWidthAndScrollsWithinItsLines() throws Exception {
        Dialog box = new Dialog();
        // The box is 60 wide and the check below gives each character 12 pixels, so a line holds
        // at most 5 characters. The twenty characters before the newline make 4 lines and "ab"
        // makes the fifth, 5 in all.
        box.show("一二三四五六七八九十一二三四五六七八九十\nab", 0, 0, 60, 40, 0, 20);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < box.lines.size(); i++) {
            String line = (String) box.lines.elementAt(i);
            assertTrue(line.length() * 12 <= 60 || line.equals("ab"));
            joined.append(line);
        }
        assertEquals("一二三四五六七八九十一二三四五六七八九十ab", joined.toString());
        assertEquals(5, box.lines.size());
        // Key 1 at the first line leaves top at 0 rather than going negative.
        box.handleKey(1);
        assertEquals(0, box.top);
        // rows is private, so it is read by reflection; ten presses of key 6 overshoot, and top
        // stops at lines minus rows so that the last line stays in view.
        int rows = ((Integer) Game.field(box, "rows")).intValue();
        for (int i = 0; i < 10; i++) {
            box.handleKey(6);
        }
        assertEquals(box.lines.size() - rows, box.top);
    }

    @Test
    public void anUntiledImageDrawsAsOneTile() {
        // A 4 by 4 opaque red image drawn at (2, 2) covers pixels 2 to 5, so (5, 5) is red and (6,
        // 6) keeps the new mutable image's white.
        int[] red = new int[4 * 4];
        Arrays.fill(red, 0xFFFF0000);
        Image target = Image.createImage(8, 8);
        new TileImage(Image.createRGBImage(red, 4, 4, false)).draw(target.getGraphics(), 0, 2, 2);
        assertEquals(0xFF0000, Game.pixel(target, 5, 5));
        assertEquals(0xFFFFFF, Game.pixel(target, 6, 6));
    }

    @Test
    public void digitsArePlacedByTheirAnchor() {
        // The strip holds ten glyphs, each 3 pixels wide, and every pixel of glyph g is (g + 1) *
        // 0x101010, so a pixel's grey level tells which glyph was drawn there.
        int[] glyphs = new int[30 * 2];
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = 0xFF000000 | ((i % 30) / 3 + 1) * 0x101010;
        }
        Image strip = Image.createRGBImage(glyphs, 30, 2, true);
        Image target = Image.createImage(40, 10);
        // 305 anchored top-right at x 30 fills x 21 to 29: '3' (glyph value 4) starts at 21, '0'
        // (value 1) lies at 24, '5' (value 6) ends at 29, and x 20 and x 30 stay white.
        GameUtil.drawDigits(target.getGraphics(), strip, 305, 30, 4, 3, 2, Graphics.TOP | Graphics.RIGHT);
        assertEquals(4 * 0x101010, Game.pixel(target, 21, 4));
        assertEquals(0x101010, Game.pixel(target, 24, 5));
        assertEquals(6 * 0x101010, Game.pixel(target, 29, 4));
        assertEquals(0xFFFFFF, Game.pixel(target, 30, 4));
        assertEquals(0xFFFFFF, Game.pixel(target, 20, 4));
        // A single 7 anchored top-left at (2, 0) puts glyph 7, value 8, at (2, 1).
        GameUtil.drawDigits(target.getGraphics(), strip, 7, 2, 0, 3, 2, Graphics.TOP | Graphics.LEFT);
        assertEquals(8 * 0x101010, Game.pixel(target, 2, 1));
    }
}
