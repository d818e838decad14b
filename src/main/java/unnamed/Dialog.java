package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The text box: wraps a text into its box, shows as many lines as fit and scrolls a line at a
 * time, with slant marks where more text lies above or below.
 */
public final class Dialog {
    /** The text shown; null closes the box. */
    public String current;
    final Vector lines = new Vector();
    int top;
    private int x;
    private int y;
    private int width;
    private int rows;
    private int colour;
    private int anchor;

    public final void show(String text, int x, int y, int w, int h, int colour, int anchor) {
        current = text;
        this.x = x;
        this.y = y;
        width = w;
        // Only whole rows count: a 40-px box with a 14-px font (16 px a line) shows 2 rows. A box
        // lower than one line shows none.
        rows = h / lineHeight();
        this.colour = colour;
        this.anchor = anchor;
        top = 0;
        lines.removeAllElements();
        if (text == null) {
            return;
        }
        int start = 0;
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // The newline itself is dropped, and two newlines in a row give an empty line.
            if (c == '\n') {
                lines.addElement(text.substring(start, i));
                start = i + 1;
                lineWidth = 0;
            } else if (lineWidth + Page.charWidth(c) > w) {
                lines.addElement(text.substring(start, i));
                start = i;
                lineWidth = Page.charWidth(c);
            } else {
                lineWidth += Page.charWidth(c);
            }
        }
        // The tail is always added, so an empty text gives one empty line and a trailing newline
        // gives an empty last line.
        lines.addElement(text.substring(start));
    }

    /** 1 scrolls up a line and 6 down a line, never past either end. */
    public final void handleKey(int action) {
        if (action == 1 && top > 0) {
            top--;
        } else if (action == 6 && top + rows < lines.size()) {
            top++;
        }
    }

    public final void paint(Graphics g) {
        if (current == null) {
            return;
        }
        g.setColor(colour);
        for (int row = 0; row < rows && top + row < lines.size(); row++) {
            String line = (String) lines.elementAt(top + row);
            int charX = x;
            for (int i = 0; i < line.length(); i++) {
                Page.drawChar(g, line.charAt(i), charX, y + row * lineHeight(), anchor);
                charX += Page.charWidth(line.charAt(i));
            }
        }
        if (top > 0) {
            // The up mark sits 5 px above the box and the down mark 4 px below its last row.
            DrawUtil.drawSlantLines(g, x + width / 2, y - 5, 8, 4, 1);
        }
        if (top + rows < lines.size()) {
            DrawUtil.drawSlantLines(g, x + width / 2, y + rows * lineHeight() + 4, 8, 4, 2);
        }
    }

    /** Once the box is closed, lets go of its lines. */
    public final void update() {
        // Emptied lazily, on the frame after current becomes null.
        if (current == null) {
            lines.removeAllElements();
            top = 0;
        }
    }

    public final boolean isDone() {
        return current == null;
    }

    private static int lineHeight() {
        return GameCanvas.font.getHeight() + 2;
    }
}
