package unnamed;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Shared drawing helpers, the panel frames and word sheets, the game's constants and the sound
 * setting kept in the RMS.
 */
public final class GameUtil {
    /** Text colour on the body panels. */
    public static final int textColor = 0xFFE7A5;
    /** Rows in every list page. */
    public static final int itemsPerPage = 6;
    /** Pages of the bag; the page marks show the first, a middle and the last. */
    public static final int maxPages = 3;
    /** Pixels of one map tile. */
    public static final int tileSize = 16;
    /** Pixels of one row. */
    public static final int rowHeight = 16;
    public static int leftLimit = 0;
    public static int rightLimit = 176;
    /** Where the title draws its menu strip. */
    public static final int IMAGE_X = 56;
    public static final int IMAGE_Y = 150;
    /** Forging cost by attribute and current level. */
    public static final int[][] craftCost = {
        {100, 200, 400, 800, 1600, 3200}, {100, 200, 400, 800, 1600, 3200},
        {100, 200, 400, 800, 1600, 3200}, {100, 200, 400, 800, 1600, 3200},
        {150, 300, 600, 1200, 2400, 4800}, {150, 300, 600, 1200, 2400, 4800},
        {80, 160, 320, 640, 1280, 2560}, {80, 160, 320, 640, 1280, 2560},
        {120, 240, 480, 960, 1920, 3840}, {120, 240, 480, 960, 1920, 3840},
        {120, 240, 480, 960, 1920, 3840}};
    /** What one forging step adds to an attribute. */
    public static final int[] craftGain = {2, 2, 2, 2, 3, 3, 20, 20, 1, 1, 1};
    /** Price of inlaying a seal. */
    public static final int forgeGold = 500;
    /** Price of removing a seal. */
    public static final int printGold = 300;

    /** Panel frames by drawPanel's style: 1 the 17-px bars, 2 the body, 3 the boxes. */
    public static final TileImage headerImage = new TileImage("/ui/frame1.png", 8, 8);
    public static final TileImage bodyImage = new TileImage("/ui/frame2.png", 8, 8);
    public static final TileImage frameImage = new TileImage("/ui/frame3.png", 8, 8);
    /** Word sheets: the screens' labels, 13-px word tiles. */
    private static final TileImage[] words = new TileImage[6];

    static {
        for (int sheet = 0; sheet < words.length; sheet++) {
            // Sheets word0 to word5. A drawLayout row's sheet must stay below 6.
            words[sheet] = new TileImage("/ui/word" + sheet + ".png", 13, 13);
        }
    }

    public static DataInputStream dataStream;
    private static final Random random = new Random();

    /**
     * A frame of the frame image's 3x3 tiles: corners, edges repeated along the sides and the
     * middle tile repeated inside.
     */
    public static void drawPanel(Graphics g, int x, int y, int w, int h, TileImage frame, byte style) {
        // Tiles are taken to be square: the frame's width serves in both directions.
        int tile = frame.getWidth();
        for (int ty = y; ty < y + h; ty += tile) {
            // A 17-px bar with 8-px tiles gets rows at y (top), y+8 (middle) and a bottom row
            // drawn at y+9. A panel no taller than one tile draws only the top row.
            int row = ty == y ? 0 : (ty + tile >= y + h ? 2 : 1);
            for (int tx = x; tx < x + w; tx += tile) {
                int column = tx == x ? 0 : (tx + tile >= x + w ? 2 : 1);
                // The last row and column are drawn flush with the far edges.
                frame.draw(g, row * 3 + column, column == 2 ? x + w - tile : tx, row == 2 ? y + h - tile : ty);
            }
        }
    }

    /** Each row {sheet, tile, x, y} draws word tile `tile` of word sheet `sheet`. */
    public static void drawLayout(Graphics g, short[][] rows) {
        for (int i = 0; i < rows.length; i++) {
            words[rows[i][0]].draw(g, rows[i][1], rows[i][2], rows[i][3]);
        }
    }

    /** Draws a number from a 10-glyph strip, glyphs w by h, placed at (x, y) by the anchor. */
    public static void drawDigits(Graphics g, Image strip, int value, int x, int y, int w, int h, int anchor) {
        String digits = String.valueOf(value);
        int width = digits.length() * w;
        // Three digits of 7-px glyphs are 21 px wide. RIGHT moves x back 21 px and HCENTER 10 px.
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= h;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= h / 2;
        }
        for (int i = 0; i < digits.length(); i++) {
            // Digit n is cut from n*w pixels into the strip.
            DrawUtil.drawClippedImage(g, strip, x + i * w, y, (digits.charAt(i) - '0') * w, 0, w, h, anchor);
        }
    }

    /** Dims the title behind its sound page and draws that page's panels. */
    public static void drawBackdrop(Graphics g) {
        g.setColor(0);
        DrawUtil.fillScreenAlpha(g, 0, 8);
        drawPanel(g, 0, 0, 176, 17, headerImage, (byte) 1);
        drawPanel(g, 2, 45, 172, 54, frameImage, (byte) 3);
        drawPanel(g, 0, 191, 176, 17, headerImage, (byte) 1);
    }

    /**
     * The sound setting, 1 on and 0 off, kept in the RMS. Writing stores value; reading applies
     * the stored setting to the music (on when nothing is stored).
     */
    public static void soundSetting(boolean write, GameCanvas canvas, int value) {
        try {
            // With create true, the store is made on first use.
            RecordStore store = RecordStore.openRecordStore("sound", true);
            if (write) {
                byte[] record = {(byte) value};
                // Record ids start at 1, so the one setting always lives in record 1.
                if (store.getNumRecords() == 0) {
                    store.addRecord(record, 0, 1);
                } else {
                    store.setRecord(1, record, 0, 1);
                }
            } else if (store.getNumRecords() != 0) {
                // Any byte other than 0 means on.
                canvas.music.setMuted(store.getRecord(1)[0] == 0);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            logError("soundSetting:" + e);
        }
    }

    /** Opens a resource into dataStream. */
    public static void openNewsFile(String path) {
        // A missing resource gives a null stream, so the failure shows only at the first read.
        dataStream = new DataInputStream(GameUtil.class.getResourceAsStream(path));
    }

    public static int randomIndex(int n) {
        // The result is 0..n-1; n must be positive or nextInt throws.
        return random.nextInt(n);
    }

    /** Pulls current blood and qi down to their maximum after a job change. */
    public static void refreshStats(GameData data) {
        for (int stat = 6; stat <= 7; stat++) {
            // The maximum is base plus gear: 120 base and 20 from gear give 140. A value already
            // below this is left as it is.
            int max = data.getStat(stat, 0) + data.getStat(stat, 1);
            if (data.getStat(stat, 2) > max) {
                data.setStat(stat, 2, max, true);
            }
        }
    }

    public static void logError(String message) {
        System.err.println(message);
    }
}
