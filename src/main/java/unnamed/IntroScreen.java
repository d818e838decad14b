/*
 * Shows a scrolling list of up to twenty entries read from application properties, seven rows at a
 * time, each with an icon and a blinking cursor beside the chosen row. load fills the list and
 * unload empties it. paint draws the window of rows that starts at scrollOffset. update polls
 * KeyState to move the cursor, to scroll, or on confirm to store the chosen index in the session
 * and run two session commands, and it acts only while the session's busyCount is zero.
 */
package unnamed;

import Engine.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IntroScreen extends Page {
    private Vector lines = new Vector();
    private short[][] markers = null;
    private short cursor = 0;
    private Image cursorImage = null;
    private Image icons = null;
    private short frame = 0;
    private short frameToggle = 0;
    /**
     * Top-left corner of the cursor for each of the seven visible rows; the y values step by 21,
     * like the rows drawn in paint.
     */
    private short[][] cursorPositions = new short[][]{{5, 30}, {5, 51}, {5, 72}, {5, 93}, {5, 114}, {5, 135}, {5, 156}};
    /**
     * Largest scrollOffset: lineCount minus 7, or 0 when there are seven lines or fewer.
     */
    private byte maxScroll = 0;
    private byte lineCount = 0;
    private byte scrollOffset = 0;

    public final void load() {
        try {
            this.markers = new short[][]{{0, 12, 12, 193}, {0, 13, 25, 193}, {0, 14, 141, 193}, {0, 15, 154, 193}};
            this.cursorImage = Image.createImage("/system/5.png");
            this.icons = Image.createImage("/system/14.png");

            String entry = null;

            // Reads SMS-Intro0, SMS-Intro1 and so on, stopping at the first missing property or
            // after twenty.
            for(byte index = 0; index < 20; ++index) {
                entry = Midlet.midlet.getAppProperty("SMS-Intro" + index);
                if (entry == null) {
                    break;
                }

                // Each entry has four space-separated fields and ends at ';', so "3 1 Name 50;"
                // gives icon 3, color 1, title Name and value 50, and a title cannot contain a
                // space. A malformed entry makes substring throw, which ends loading with the
                // earlier lines kept and maxScroll left at 0.
                int firstSpace = entry.indexOf(32);
                int secondSpace = entry.indexOf(32, firstSpace + 1);
                int thirdSpace = entry.indexOf(32, secondSpace + 1);
                int end = entry.indexOf(';');
                String icon = entry.substring(0, firstSpace);
                String color = entry.substring(firstSpace + 1, secondSpace);
                String title = entry.substring(secondSpace + 1, thirdSpace);
                String value = entry.substring(thirdSpace + 1, end);
                this.lines.addElement(new String[]{icon, color, title, value});
                ++this.lineCount;
            }

            this.maxScroll = this.lineCount - 7 <= 0 ? 0 : (byte)(this.lineCount - 7);
        } catch (Exception e) {
        }

    }

    public final void unload() {
        this.lines.removeAllElements();
        this.maxScroll = 0;
        this.lineCount = 0;
        this.markers = null;
        this.cursorImage = null;
        this.cursor = 0;
        this.scrollOffset = 0;
        this.icons = null;
    }

    public final void paint(Graphics graphics) {
        GameUtil.drawPanel(graphics, 0, 0, 176, 17, GameUtil.headerImage, (byte)1);
        GameUtil.drawPanel(graphics, 0, 17, 176, 174, GameUtil.bodyImage, (byte)2);
        GameUtil.drawPanel(graphics, 0, 191, 176, 17, GameUtil.headerImage, (byte)1);
        GameUtil.drawLayout(graphics, this.markers);
        if (this.lineCount != 0) {
            byte visibleLines = this.lineCount >= 7 ? (byte)7 : this.lineCount;

            for(int row = 0; row < visibleLines; ++row) {
                int icon = Integer.parseInt(((String[])this.lines.elementAt(row + this.scrollOffset))[0]);
                int color = Integer.parseInt(((String[])this.lines.elementAt(row + this.scrollOffset))[1]);
                String title = ((String[])this.lines.elementAt(row + this.scrollOffset))[2];
                String value = ((String[])this.lines.elementAt(row + this.scrollOffset))[3];
                // Codes 0 to 3 pick one of four title colors; any other code keeps the color set
                // for the previous row.
                switch(color) {
                case 0:
                    graphics.setColor(16777215);
                    break;
                case 1:
                    graphics.setColor(13434624);
                    break;
                case 2:
                    graphics.setColor(58367);
                    break;
                case 3:
                    graphics.setColor(14452735);
                }

                // The icon sheet is a strip of 14-pixel cells; clipping to one cell and shifting
                // the sheet left by icon * 14 shows that cell, so icon 2 draws the sheet at x =
                // -3.
                graphics.setClip(25, 32 + row * 21, 14, 14);
                graphics.drawImage(this.icons, 25 - icon * 14, 32 + row * 21, 20);
                graphics.setClip(0, 0, 176, 208);
                graphics.drawString(title, 40, 30 + row * 21, 20);
                graphics.setColor(GameUtil.textColor);
                graphics.drawString(value, 140, 30 + row * 21, 20);
            }
        }

        short[][] positions = this.cursorPositions;
        if (this.lineCount != 0) {
            // frame counts paints, and every third paint flips frameToggle, which picks the left
            // or right half of the cursor image; the blink rate therefore follows the paint rate.
            ++this.frame;
            graphics.setClip(0 + positions[this.cursor][0], 0 + positions[this.cursor][1], this.cursorImage.getWidth() / 2, this.cursorImage.getHeight());
            graphics.drawImage(this.cursorImage, 0 + positions[this.cursor][0] - this.frameToggle * (this.cursorImage.getWidth() / 2), 0 + positions[this.cursor][1], 20);
            if (this.frame % 3 == 0) {
                this.frame = 0;
                if (this.frameToggle == 1) {
                    this.frameToggle = 0;
                } else {
                    this.frameToggle = 1;
                }
            }

            graphics.setClip(0, 0, 176, 208);
        }

    }

    /**
     * The cursor moves within the visible rows first, and the list scrolls only when the cursor is
     * already on the top or bottom row; each call acts on at most one key group.
     */
    public final void update() {
        if (game.session.busyCount == 0) {
            byte visibleLines = this.lineCount >= 7 ? (byte)7 : this.lineCount;
            if (KeyState.isHeld(KeyState.UP | KeyState.UP_ALT)) {
                if (this.cursor > 0) {
                    --this.cursor;
                    return;
                }

                if (this.scrollOffset > 0) {
                    --this.scrollOffset;
                    return;
                }
            } else if (KeyState.isHeld(KeyState.DOWN | KeyState.DOWN_ALT)) {
                if (this.cursor < visibleLines - 1) {
                    ++this.cursor;
                    return;
                }

                if (this.scrollOffset < this.maxScroll) {
                    ++this.scrollOffset;
                    return;
                }
            } else {
                if (KeyState.isHeld(KeyState.OK | KeyState.FIRE | KeyState.SOFT_KEY) && this.lineCount != 0) {
                    // cursor plus scrollOffset indexes the chosen line, so cursor 2 at offset 3
                    // selects the sixth line.
                    game.session.selectedIndex = this.cursor + this.scrollOffset;
                    String[] command = new String[]{"stage", "3", "0"};
                    game.session.run(command, false);
                    command = new String[]{"trigger", "100"};
                    game.session.run(command, false);
                    return;
                }

                if (KeyState.isHeld(KeyState.BACK)) {
                    game.session.goTo(3);
                }

            }
        }
    }

    /**
     * Does nothing, because update reads the keys from KeyState, which GameCanvas fills before
     * calling this.
     */
    public final void keyPressed(int keyCode) {
    }

    public final void keyReleased(int keyCode) {
    }
}
