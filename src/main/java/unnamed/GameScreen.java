/*
 * Runs the in-game menu: a main list of five entries that leads to a stats page, a paged item list
 * with an action popup and a stat comparison view, a per-role bag list with number-key hotkeys, a
 * task text page and a system menu for saving, loading, sound and quitting. The page that is drawn
 * and the keys that are read depend on state, with focusMode splitting the item list and subState
 * splitting the system menu. keyPressed only sets boolean flags, update acts on them once and
 * clears them, and paint draws the current page from the same state, cursor and page fields. Short
 * pop-up messages are raised by setting messageText and showMessage, and update times them out.
 * Save-slot timestamps are held in saveTimes and kept in a record store by saveDateRecord and
 * loadDateRecord.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Overrides Page's load, unload, paint, update, keyPressed and keyReleased, and casts game to
 * GameApp throughout to reach playerData, session, dialog and map.
 */
public final class GameScreen extends Page {
	/**
	 * While true, keyPressed drops every key and paint draws messageText in a centred box over the
	 * page; update clears it once messageTimer has passed 30.
	 */
	private boolean showMessage = false;
	private String messageText = "";
	/**
	 * Static, so every instance shares it. The main menu's fourth entry hands it to the dialog
	 * only when it is non-null and not empty, and opens the task page either way.
	 */
	public static String taskText = null;
	/**
	 * Drawn centred at the top of the task page when non-null; nothing in this class sets it.
	 */
	public static String taskTitle = null;
	/**
	 * Counts updates while a message is visible and goes back to 0 when the message is cleared.
	 */
	private byte messageTimer = 0;
	/**
	 * Two-frame cursor sprite. drawCursor shows half of its width at a time.
	 */
	private Image arrowImage = null;
	/**
	 * A row of 15 equal-width icons, which drawIcon cuts out by index.
	 */
	private Image iconSheet = null;
	/**
	 * Three-frame strip on the stats page, one frame per value of currentRole.
	 */
	private Image barImage = null;
	/**
	 * Six digit strips. Each is passed to GameUtil.drawDigits with a tenth of its width per glyph.
	 * Indices 3 to 5 are also the values compareValues returns, so their order must match its
	 * mapping: 4 for higher, 5 for lower, 3 for equal.
	 */
	private Image[] digitImages = null;
	/**
	 * Page-indicator strip: drawScrollArrows shows its first 33 pixel columns as the frame and
	 * columns 33 to 37 as the page marker.
	 */
	private Image scrollImage;
	/**
	 * Strip of 14-pixel frames; drawItemList picks the frame for each row from the item's
	 * stats[2].
	 */
	private Image rowIcon = null;
	/**
	 * Six-frame gauge on the bag page, chosen from the selected entry's kind.
	 */
	private Image gaugeImage = null;
	/**
	 * Drawn whole beside the gauge on the bag page.
	 */
	private Image detailImage = null;

	/**
	 * Page selector read by paint, update and keyPressed: 0 main menu, 1 stats, 2 item list, 3
	 * bag, 4 task text, 6 system menu, 7 numbered list. keyPressed drops every key in state 5.
	 */
	public byte state = 0;
	/**
	 * Set to true when a bag entry is used from the bag page while Companion.active is set.
	 * Nothing in this class clears it.
	 */
	public boolean actionDone = false;
	/**
	 * The bag row used in that same action, copied from cursor.
	 */
	public byte selectedSlot = -1;
	/**
	 * System-menu sub-page used in state 6. 0 is the menu, 1 runs the stage command on every
	 * update, 2 and 3 are the save and load slots, 4 is the sound choice, 5 waits for cancel in
	 * keyPressed, and 6 calls back() on the next update.
	 */
	private byte subState = 0;
	/**
	 * Item-list mode used in state 2: 0 is browsing, 1 the two-row action popup and 2 the stat
	 * comparison page.
	 */
	private byte focusMode = 0;

	/**
	 * Counts drawCursor calls. Every third call flips animFrame, so the blink rate depends on how
	 * often paint runs.
	 */
	private short animTick = 0;
	private short animFrame = 0;
	/**
	 * Row index into the position table of the current page. On the item list it is relative to
	 * the page, so the absolute item is page * GameUtil.itemsPerPage + cursor.
	 */
	private short cursor = 0;
	/**
	 * The list row to go back to when the action popup closes, because the popup uses cursor for
	 * its own two rows.
	 */
	private short savedCursor = 0;

	/**
	 * Cursor anchor points as {x, y}, read by drawCursor. The length of each table also sets where
	 * cursor wraps on that page.
	 */
	private short[][] mainMenuPositions = new short[][] { { 47, 49 },
			{ 47, 69 }, { 47, 89 }, { 47, 109 }, { 47, 129 } };
	/**
	 * Six rows for the system menu, one more than the main menu, 20 pixels apart.
	 */
	private short[][] configMenuPositions = new short[][] { { 49, 49 },
			{ 49, 69 }, { 49, 89 }, { 49, 109 }, { 49, 129 }, { 49, 149 } };
	/**
	 * One anchor per save slot, 47 pixels apart, lined up with the three slot frames.
	 */
	private short[][] saveSlotPositions = new short[][] { { 6, 49 },
			{ 6, 96 }, { 6, 143 } };
	/**
	 * Two choices side by side on the sound page, which is why that page moves with left and right
	 * instead of up and down.
	 */
	private short[][] systemMenuPositions = new short[][] { { 26, 79 },
			{ 93, 79 } };
	/**
	 * Six list rows 21 pixels apart, the same row height that drawItemList and the bag page use.
	 */
	private short[][] listPositions = new short[][] { { 5, 30 }, { 5, 51 },
			{ 5, 72 }, { 5, 93 }, { 5, 114 }, { 5, 135 } };
	/**
	 * The two rows of the action popup.
	 */
	private short[][] equipPositions = new short[][] { { 58, 87 }, { 58, 104 } };
	/**
	 * Five rows of the numbered list in state 7; the row count also sets how many numbers paint
	 * prints.
	 */
	private short[][] tabPositions = new short[][] { { 5, 30 }, { 5, 51 },
			{ 5, 72 }, { 5, 93 }, { 5, 114 } };

	/**
	 * Pages needed for the item list, rounded up. It is recomputed after each popup action that
	 * can change the item count.
	 */
	private byte pageCount = 0;
	/**
	 * Item-list page. The right key lets it go up to GameUtil.maxPages - 1, past pageCount, and
	 * such a page shows no rows.
	 */
	private byte page = 0;
	/**
	 * Absolute item index that the popup and the comparison page work on.
	 */
	private int selectedIndex = 0;

	/**
	 * Display text for the three save slots, indexed by slot - 1. loadDateRecord and
	 * saveDateRecord replace it.
	 */
	public String[] saveTimes = { "无", "无", "无" };

	/**
	 * One-shot input flags. keyPressed sets them, update reads them, and resetKeyFlags clears them
	 * at the end of update and on any key release.
	 */
	private boolean okPressed = false;
	private boolean upPressed = false;
	private boolean downPressed = false;
	private boolean leftPressed = false;
	private boolean rightPressed = false;
	private boolean cancelPressed = false;
	private boolean infoPressed = false;
	private boolean starPressed = false;
	private boolean key1Pressed = false;
	private boolean key3Pressed = false;
	private boolean key7Pressed = false;
	private boolean key9Pressed = false;

	/**
	 * Layout tables of four shorts per row, passed as they are to GameUtil.drawLayout. load builds
	 * them and unload drops them.
	 */
	private short[][] mainTiles;
	private short[][] statusTiles;
	private short[][] equipTiles;
	private short[][] inventoryTiles;
	private short[][] detailTiles;
	private short[][] configTiles;
	private short[][] saveTiles;
	private short[][] systemTiles;
	private short[][] skillTiles;
	/**
	 * Three two-row layouts for the action popup. [0] and [1] are alternative first rows, chosen
	 * by whether the item is already equipped, and [2] is always drawn as well.
	 */
	private short[][][] formationTiles;
	private short[][] infoTiles;
	private short[][] pageTiles;
	/**
	 * Horizontal offset for long descriptions. On the item list, positive values count down as a
	 * pause before scrolling starts.
	 */
	private short textScroll = 20;

	/**
	 * Rebuilds the layout tables and resets navigation on every call. Each image is loaded only
	 * while its field is still null, so images survive unload and repeated loads.
	 */
	@Override
	public final void load() {
		// Clears any key flags left over from an earlier visit, so the first update does not act
		// on a stale press.
		resetKeyFlags();

		mainTiles = new short[][] { { 0, 0, 19, 2 }, { 0, 1, 32, 2 },
				{ 0, 2, 83, 50 }, { 0, 3, 96, 50 }, { 0, 4, 83, 70 },
				{ 0, 5, 96, 70 }, { 0, 6, 83, 90 }, { 0, 7, 96, 90 },
				{ 0, 8, 83, 110 }, { 0, 9, 96, 110 }, { 0, 10, 83, 130 },
				{ 0, 11, 96, 130 }, { 0, 12, 12, 193 }, { 0, 13, 25, 193 },
				{ 0, 14, 141, 193 }, { 0, 15, 154, 193 } };

		skillTiles = new short[][] { { 0, 10, 19, 2 }, { 0, 11, 32, 2 },
				{ 0, 18, 75, 50 }, { 0, 19, 88, 50 }, { 0, 16, 101, 50 },
				{ 0, 17, 114, 50 }, { 1, 0, 75, 70 }, { 1, 1, 88, 70 },
				{ 0, 16, 101, 70 }, { 0, 17, 114, 70 }, { 1, 2, 75, 90 },
				{ 1, 3, 88, 90 }, { 0, 16, 101, 90 }, { 0, 17, 114, 90 },
				{ 1, 4, 88, 110 }, { 1, 5, 101, 110 }, { 1, 6, 88, 130 },
				{ 1, 7, 101, 130 }, { 0, 14, 75, 150 }, { 0, 15, 88, 150 },
				{ 0, 0, 101, 150 }, { 0, 1, 114, 150 }, { 0, 12, 12, 193 },
				{ 0, 13, 25, 193 }, { 0, 14, 141, 193 }, { 0, 15, 154, 193 } };

		statusTiles = new short[][] { { 0, 2, 19, 2 }, { 0, 3, 32, 2 },
				{ 2, 9, 54, 27 }, { 2, 10, 67, 27 }, { 2, 11, 100, 27 },
				{ 2, 12, 113, 27 }, { 2, 10, 126, 27 }, { 2, 13, 54, 43 },
				{ 2, 14, 67, 43 }, { 2, 15, 54, 59 }, { 2, 16, 67, 59 },
				{ 3, 12, 16, 79 }, { 3, 13, 29, 79 }, { 3, 17, 16, 93 },
				{ 3, 18, 29, 93 }, { 3, 16, 16, 107 }, { 5, 16, 29, 107 },
				{ 3, 14, 95, 79 }, { 3, 15, 108, 79 }, { 3, 19, 95, 93 },
				{ 4, 0, 108, 93 }, { 4, 1, 95, 107 }, { 4, 2, 108, 107 },
				{ 2, 17, 16, 130 }, { 2, 18, 29, 130 }, { 2, 19, 16, 151 },
				{ 3, 0, 29, 151 }, { 3, 1, 16, 171 }, { 0, 5, 29, 171 },
				{ 0, 14, 141, 193 }, { 0, 15, 154, 193 } };

		pageTiles = new short[][] { { 5, 14, 19, 2 }, { 5, 15, 32, 2 },
				{ 0, 12, 12, 193 }, { 0, 13, 25, 193 }, { 0, 14, 141, 193 },
				{ 0, 15, 154, 193 } };

		equipTiles = new short[][] { { 0, 4, 19, 2 }, { 0, 5, 32, 2 },
				{ 0, 12, 12, 193 }, { 0, 13, 25, 193 }, { 0, 14, 141, 193 },
				{ 0, 15, 154, 193 } };

		inventoryTiles = new short[][] { { 0, 6, 19, 2 }, { 0, 7, 32, 2 },
				{ 0, 12, 12, 193 }, { 0, 13, 25, 193 }, { 0, 14, 141, 193 },
				{ 0, 15, 154, 193 } };

		detailTiles = new short[][] { { 0, 8, 19, 2 }, { 0, 9, 32, 2 },
				{ 0, 14, 141, 193 }, { 0, 15, 154, 193 } };

		infoTiles = new short[][] { { 1, 19, 12, 70 }, { 2, 0, 25, 70 },
				{ 2, 5, 12, 112 }, { 2, 6, 25, 112 }, { 2, 13, 12, 128 },
				{ 2, 14, 25, 128 }, { 2, 15, 12, 143 }, { 2, 16, 25, 143 },
				{ 3, 12, 12, 157 }, { 3, 13, 25, 157 }, { 3, 17, 12, 171 },
				{ 3, 18, 25, 171 }, { 3, 16, 91, 128 }, { 5, 16, 104, 128 },
				{ 3, 14, 91, 143 }, { 3, 15, 104, 143 }, { 3, 19, 91, 157 },
				{ 4, 0, 104, 157 }, { 4, 1, 91, 171 }, { 4, 2, 104, 171 },
				{ 0, 4, 19, 2 }, { 0, 5, 32, 2 }, { 0, 14, 141, 193 },
				{ 0, 15, 154, 193 } };

		configTiles = new short[][] { { 1, 0, 19, 2 }, { 1, 1, 32, 2 },
				{ 0, 12, 12, 193 }, { 0, 13, 25, 193 }, { 0, 14, 141, 193 },
				{ 0, 15, 154, 193 } };

		saveTiles = new short[][] { { 1, 2, 19, 2 }, { 1, 3, 32, 2 },
				{ 0, 12, 12, 193 }, { 0, 13, 25, 193 }, { 0, 14, 141, 193 },
				{ 0, 15, 154, 193 } };

		systemTiles = new short[][] { { 1, 4, 19, 2 }, { 1, 5, 32, 2 },
				{ 0, 12, 12, 193 }, { 0, 13, 25, 193 }, { 0, 14, 141, 193 },
				{ 0, 15, 154, 193 }, { 3, 2, 64, 53 }, { 3, 3, 77, 53 },
				{ 3, 4, 90, 53 }, { 3, 5, 103, 53 }, { 3, 4, 49, 80 },
				{ 3, 5, 118, 80 } };

		formationTiles = new short[][][] { { { 3, 6, 82, 89 }, { 3, 7, 95, 89 } },
				{ { 3, 8, 82, 89 }, { 3, 9, 95, 89 } },
				{ { 3, 10, 82, 106 }, { 3, 11, 95, 106 } } };

		state = 0;
		subState = 0;
		animTick = 0;
		// Ceiling division of the item count by GameUtil.itemsPerPage. For example, at 6 per page,
		// 13 items give 13 / 6 + 1 = 3 pages and 12 items give exactly 2.
		pageCount = (byte) (((GameApp) game).playerData.getItemCount()
				% GameUtil.itemsPerPage == 0 ? ((GameApp) game).playerData
				.getItemCount() / GameUtil.itemsPerPage
				: ((GameApp) game).playerData.getItemCount()
				/ GameUtil.itemsPerPage + 1);
		page = 0;
		cursor = 0;
		savedCursor = 0;
		showMessage = false;
		messageTimer = 0;
		selectedIndex = 0;

		// A failed image load ends this block silently. That image and the ones after it in the
		// block stay as they were, null on a first load.
		try {
			if (digitImages == null) {
				// The order matters: indices 3 to 5 must be the strips that compareValues names.
				digitImages = new Image[6];
				digitImages[0] = Image.createImage("/system/6.png");
				digitImages[1] = Image.createImage("/system/7.png");
				digitImages[2] = Image.createImage("/system/8.png");
				digitImages[3] = Image.createImage("/system/9_0.png");
				digitImages[4] = Image.createImage("/system/9_1.png");
				digitImages[5] = Image.createImage("/system/9_2.png");
			}
			if (gaugeImage == null) {
				gaugeImage = Image.createImage("/system/11.png");
			}
			if (arrowImage == null) {
				arrowImage = Image.createImage("/system/5.png");
			}
			if (iconSheet == null) {
				iconSheet = Image.createImage("/system/12.png");
			}
			if (barImage == null) {
				barImage = Image.createImage("/system/30.png");
			}
			if (scrollImage == null) {
				scrollImage = Image.createImage("/system/13.png");
			}
			if (rowIcon == null) {
				rowIcon = Image.createImage("/system/14.png");
			}
			if (detailImage == null) {
				detailImage = Image.createImage("/system/27.png");
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Releases only the layout tables. Images, pageTiles, cursor state and saveTimes are kept.
	 */
	@Override
	public final void unload() {
		mainTiles = null;
		statusTiles = null;
		equipTiles = null;
		inventoryTiles = null;
		detailTiles = null;
		configTiles = null;
		saveTiles = null;
		systemTiles = null;
		skillTiles = null;
		formationTiles = null;
		infoTiles = null;
	}

	/**
	 * Draws the page chosen by state and then the pop-up message on top. Each clipped sprite draw
	 * is followed by a reset to the full 176 by 208 clip, so later drawing is not cut off.
	 */
	@Override
	public final void paint(Graphics graphics) {
		switch (state) {
		case 0:
			// Header bar, body and footer panels, which each drawn page starts with.
			GameUtil.drawPanel(graphics, 0, 0, 176, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawPanel(graphics, 0, 17, 176, 174,
					GameUtil.bodyImage, (byte) 2);
			GameUtil.drawPanel(graphics, 0, 191, 176, 17,
					GameUtil.headerImage, (byte) 1);
			// One 17-pixel button panel per main-menu row, 20 pixels apart to match
			// mainMenuPositions.
			GameUtil.drawPanel(graphics, 32, 48, 112, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawPanel(graphics, 32, 68, 112, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawPanel(graphics, 32, 88, 112, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawPanel(graphics, 32, 108, 112, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawPanel(graphics, 32, 128, 112, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawLayout(graphics, mainTiles);
			drawCursor(graphics, mainMenuPositions);
			break;
		case 1:
			GameUtil.drawPanel(graphics, 0, 0, 176, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawPanel(graphics, 0, 17, 176, 174,
					GameUtil.bodyImage, (byte) 2);
			GameUtil.drawPanel(graphics, 0, 191, 176, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawPanel(graphics, 8, 26, 43, 38,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawPanel(graphics, 2, 75, 172, 48,
					GameUtil.frameImage, (byte) 3);
			GameUtil.drawLayout(graphics, statusTiles);
			drawIcon(graphics, (byte) 4, 158, 1);
			drawIcon(graphics, (byte) 9, 112, 42);
			drawIcon(graphics, (byte) 10, 111, 60);
			// The frame order is reversed: role 0 shows frame 2 and role 2 shows frame 0. The clip
			// shows one third of the strip while the image is shifted left by jobFrame thirds.
			byte jobFrame = (byte) (2 - ((GameApp) game).playerData.currentRole);
			graphics.setClip(15, 30, (byte) (barImage.getWidth() / 3),
					(byte) barImage.getHeight());
			graphics
					.drawImage(barImage, 15 - jobFrame
							* (byte) (barImage.getWidth() / 3), 30,
							Graphics.TOP | Graphics.LEFT);
			// Restores the full-screen clip before the number strips are drawn.
			graphics.setClip(0, 0, 176, 208);

			// Stat 12 is the value that equipping compares with an item's stats[14].
			short stat12 = ((GameApp) game).playerData.getStat(12, 0);
			GameUtil.drawDigits(graphics, digitImages[2], stat12, 82, 31,
					digitImages[2].getWidth() / 10,
					digitImages[2].getHeight(), Graphics.TOP | Graphics.LEFT);

			// Gold is drawn right-aligned so that it ends at x 158, just left of icon 4 in the
			// header.
			int gold = ((GameApp) game).playerData.gold;
			GameUtil.drawDigits(graphics, digitImages[3], gold, 158, 5,
					digitImages[3].getWidth() / 10,
					digitImages[3].getHeight(), Graphics.TOP
							| Graphics.RIGHT);

			// playerData.getTotal() is drawn to the right of stat 12 on the same line.
			int exp = ((GameApp) game).playerData.getTotal();
			GameUtil.drawDigits(graphics, digitImages[2], exp, 140, 31,
					digitImages[2].getWidth() / 10,
					digitImages[2].getHeight(), Graphics.TOP | Graphics.LEFT);

			// Column 2 of stat 6 is drawn right-aligned before x 114, and the sum of columns 0 and
			// 1 is drawn left-aligned from x 122, around the icon drawn at x 112. Stat 7 follows
			// the same pattern one row lower.
			short stat6 = ((GameApp) game).playerData.getStat(6, 2);
			GameUtil.drawDigits(graphics, digitImages[0], stat6, 114, 42,
					digitImages[0].getWidth() / 10,
					digitImages[0].getHeight(), Graphics.TOP
							| Graphics.RIGHT);

			int stat6b = ((GameApp) game).playerData.getStat(6, 0)
					+ ((GameApp) game).playerData.getStat(6, 1);
			GameUtil.drawDigits(graphics, digitImages[0], stat6b, 122,
					42, digitImages[0].getWidth() / 10,
					digitImages[0].getHeight(), Graphics.TOP | Graphics.LEFT);

			short stat7Curr = ((GameApp) game).playerData.getStat(7, 2);
			GameUtil.drawDigits(graphics, digitImages[1], stat7Curr, 114,
					60, digitImages[1].getWidth() / 10,
					digitImages[1].getHeight(), Graphics.TOP
							| Graphics.RIGHT);

			int stat7Max = ((GameApp) game).playerData.getStat(7, 0)
					+ ((GameApp) game).playerData.getStat(7, 1);
			GameUtil.drawDigits(graphics, digitImages[1], stat7Max, 122,
					60, digitImages[1].getWidth() / 10,
					digitImages[1].getHeight(), Graphics.TOP | Graphics.LEFT);

			// Each stat's total is the sum of its columns 0 and 1, the same base the comparison
			// page uses.
			int stat0 = ((GameApp) game).playerData.getStat(0, 0)
					+ ((GameApp) game).playerData.getStat(0, 1);
			GameUtil.drawDigits(graphics, digitImages[3], stat0, 46, 83,
					digitImages[3].getWidth() / 10,
					digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

			int stat3 = ((GameApp) game).playerData.getStat(3, 0)
					+ ((GameApp) game).playerData.getStat(3, 1);
			GameUtil.drawDigits(graphics, digitImages[3], stat3, 46, 96,
					digitImages[3].getWidth() / 10,
					digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

			int stat2 = ((GameApp) game).playerData.getStat(2, 0)
					+ ((GameApp) game).playerData.getStat(2, 1);
			GameUtil.drawDigits(graphics, digitImages[3], stat2, 46, 110,
					digitImages[3].getWidth() / 10,
					digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

			int stat1 = ((GameApp) game).playerData.getStat(1, 0)
					+ ((GameApp) game).playerData.getStat(1, 1);
			GameUtil.drawDigits(graphics, digitImages[3], stat1, 125, 83,
					digitImages[3].getWidth() / 10,
					digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

			// Stat 4 also gets a quarter of stat 0's total, rounded down by the shift. For
			// example, a stat 0 total of 50 adds 50 >> 2 = 12.
			int stat4 = ((GameApp) game).playerData.getStat(4, 0)
					+ ((GameApp) game).playerData.getStat(4, 1)
					+ ((((GameApp) game).playerData.getStat(0, 0) + ((GameApp) game).playerData
							.getStat(0, 1)) >> 2);
			GameUtil.drawDigits(graphics, digitImages[3], stat4, 125, 96,
					digitImages[3].getWidth() / 10,
					digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

			int stat5 = ((GameApp) game).playerData.getStat(5, 0)
					+ ((GameApp) game).playerData.getStat(5, 1);
			GameUtil.drawDigits(graphics, digitImages[3], stat5, 125, 110,
					digitImages[3].getWidth() / 10,
					digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

			// Names of the three equip slots on rows 20 pixels apart from y 130. Slots holding -1
			// are skipped.
			for (int i = 0; i < 3; i++) {
				if (((GameApp) game).playerData.equipped[i] != -1) {
					// stats[0] picks one of four name colours. Any other value keeps the colour
					// that was last set.
					switch (((GameApp) game).playerData.getItem(
							((GameApp) game).playerData.equipped[i]).stats[0]) {
					case 0:
						graphics.setColor(0xFFFFFF);
						break;
					case 1:
						graphics.setColor(0xCCFF00);
						break;
					case 2:
						graphics.setColor(0x00E3FF);
						break;
					case 3:
						graphics.setColor(0xDC87FF);
						break;
					}

					graphics
							.drawString(
									((GameApp) game).playerData
											.getItem(((GameApp) game).playerData.equipped[i]).name,
									45, 130 + i * 20, Graphics.TOP |
									Graphics.LEFT);
				}
			}
			break;
		case 2:
			// All three item-list modes redraw the list underneath. Modes 1 and 2 add the popup or
			// replace the list with the comparison page.
			switch (focusMode) {
			case 0:
				GameUtil.drawPanel(graphics, 0, 0, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174,
						GameUtil.bodyImage, (byte) 2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 2, 154, 172, 35,
						GameUtil.frameImage, (byte) 3);
				GameUtil.drawLayout(graphics, equipTiles);
				drawIcon(graphics, (byte) 4, 158, 1);
				drawItemList(graphics);
				drawScrollArrows(graphics);

				int gold2 = ((GameApp) game).playerData.gold;
				GameUtil.drawDigits(graphics, digitImages[3], gold2, 158,
						5, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP
								| Graphics.RIGHT);

				// Only a page that holds items gets a description and a cursor. A page at or past
				// pageCount shows just the frame.
				if (page < pageCount) {
					graphics.setColor(0xFFFFFF);
					graphics.setClip(5, 154, 166, 35);

					// Width is estimated at 12 pixels per character, and text wider than the
					// 176-pixel screen scrolls.
					if (((GameApp) game).playerData
							.getItem(page * GameUtil.itemsPerPage + cursor).description
							.length()
							* 12 > 176) {
						// Offsets of 0 or less scroll 3 pixels per frame. Once the text has moved
						// 20 pixels past its overflow, the offset returns to 0 and scrolling
						// starts again without a pause. For example, 20 characters make 240
						// pixels, 64 too wide, so the reset happens when textScroll first goes
						// below -84, at -87.
						if (textScroll <= 0) {
							graphics
									.drawString(
											((GameApp) game).playerData
													.getItem(page
															* GameUtil.itemsPerPage
															+ cursor).description,
											5 + textScroll, 164, Graphics.TOP
													| Graphics.LEFT);
							textScroll -= 3;
							if (-textScroll > ((GameApp) game).playerData
									.getItem(page * GameUtil.itemsPerPage
											+ cursor).description.length()
									* 12 - 176 + 20) {
								textScroll = 0;
							}
						} else {
							// A positive offset is the pause: the text stays at x 5 while
							// textScroll counts down by one per frame from the 20 that each move
							// sets.
							graphics
									.drawString(
											((GameApp) game).playerData
													.getItem(page
															* GameUtil.itemsPerPage
															+ cursor).description,
											5, 164, Graphics.TOP |
											Graphics.LEFT);
							textScroll--;
						}
					} else {
						graphics
								.drawString(
										((GameApp) game).playerData
												.getItem(page
														* GameUtil.itemsPerPage
														+ cursor).description,
										5, 164, Graphics.TOP
												| Graphics.LEFT);
					}

					drawCursor(graphics, listPositions);
				}
				break;
			case 1:
				GameUtil.drawPanel(graphics, 0, 0, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174,
						GameUtil.bodyImage, (byte) 2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 2, 154, 172, 35,
						GameUtil.frameImage, (byte) 3);
				GameUtil.drawLayout(graphics, equipTiles);
				drawIcon(graphics, (byte) 4, 158, 1);
				drawItemList(graphics);
				drawScrollArrows(graphics);

				int gold3 = ((GameApp) game).playerData.gold;
				GameUtil.drawDigits(graphics, digitImages[3], gold3, 158,
						5, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP
								| Graphics.RIGHT);

				// Popup body drawn over the middle of the list.
				GameUtil.drawPanel(graphics, 42, 80, 90, 47,
						GameUtil.bodyImage, (byte) 2);

				// For types 0 to 2, layout [1] is used when equipped[type] already holds this
				// index, otherwise [0]. Types 3 to 6 always use [0]. Any other type gets only the
				// popup body and cursor.
				switch (((GameApp) game).playerData.getItem(selectedIndex).type) {
				case 0:
				case 1:
				case 2:
					if (((GameApp) game).playerData.equipped[((GameApp) game).playerData
							.getItem(selectedIndex).type] == selectedIndex) {
						GameUtil.drawLayout(graphics,
								formationTiles[1]);
						GameUtil.drawLayout(graphics,
								formationTiles[2]);
					} else {
						GameUtil.drawLayout(graphics,
								formationTiles[0]);
						GameUtil.drawLayout(graphics,
								formationTiles[2]);
					}
					break;
				case 3:
				case 5:
					GameUtil.drawLayout(graphics, formationTiles[0]);
					GameUtil.drawLayout(graphics, formationTiles[2]);
					break;
				case 4:
				case 6:
					GameUtil.drawLayout(graphics, formationTiles[0]);
					GameUtil.drawLayout(graphics, formationTiles[2]);
					break;
				}

				drawCursor(graphics, equipPositions);
				// Resets the clip left by the description scroller, which drawCursor does not
				// reset for this popup path.
				graphics.setClip(0, 0, 176, 208);
				break;
			case 2:
				// Labels indexed by the entries at positions 0, 3, 6 and so on of an item's
				// craftData.
				String[] bonusLabels = { "外功", "身法", "内功", "内力", "伤害",
						"防御", "血气", "真气", "命中", "会心", "躲闪" };
				GameUtil.drawPanel(graphics, 0, 0, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174,
						GameUtil.bodyImage, (byte) 2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 2, 62, 172, 127,
						GameUtil.frameImage, (byte) 3);
				GameUtil.drawLayout(graphics, infoTiles);

				// Craft bonuses and sockets are shown for types 0 to 2, the only types that the
				// info key lets into this page.
				if (((GameApp) game).playerData.getItem(selectedIndex).type == 0
						|| ((GameApp) game).playerData.getItem(selectedIndex).type == 1
						|| ((GameApp) game).playerData.getItem(selectedIndex).type == 2) {
					if (((GameApp) game).playerData.getItem(selectedIndex).craftData != null) {
						// craftData is read in triples: a label index and two numbers. Each triple
						// gets a column 80 pixels wide. The first places its label at x 25 and its
						// numbers at 60 and 70, and the second at 105, 140 and 150, with icon 12
						// between the numbers.
						for (int i = 0; i < ((GameApp) game).playerData
								.getItem(selectedIndex).craftData.length; i += 3) {
							graphics.setColor(0xFFFFFF);
							graphics
									.drawString(
											bonusLabels[((GameApp) game).playerData
													.getItem(selectedIndex).craftData[i]],
											25 + (i / 3) * 80, 89, Graphics.TOP |
											Graphics.HCENTER);
							GameUtil
									.drawDigits(
											graphics,
											digitImages[2],
											((GameApp) game).playerData
													.getItem(selectedIndex).craftData[i + 1],
											60 + (i / 3) * 80, 95,
											digitImages[2].getWidth() / 10,
											digitImages[2].getHeight(),
											Graphics.TOP | Graphics.RIGHT);
							drawIcon(graphics, (byte) 12, 57 + (i / 3)
									* 83, 91);
							GameUtil.drawDigits(graphics, digitImages[2],
									((GameApp) game).playerData.getItem(selectedIndex).craftData[i + 2],
									70 + (i / 3) * 80, 95,
									digitImages[2].getWidth() / 10,
									digitImages[2].getHeight(),
									Graphics.TOP | Graphics.LEFT);
						}
					}

					// One icon per socket, 15 pixels apart from x 45 on the row at y 110: icon 7
					// for a zero entry and icon 6 for any other value.
					if (((GameApp) game).playerData.getItem(selectedIndex).sockets != null) {
						for (int i = 0; i < ((GameApp) game).playerData
								.getItem(selectedIndex).sockets.length; i++) {
							if (((GameApp) game).playerData.getItem(selectedIndex).sockets[i] == 0) {
								drawIcon(graphics, (byte) 7, 45 + i * 15,
										110);
							} else {
								drawIcon(graphics, (byte) 6, 45 + i * 15,
										110);
							}
						}
					}
				}

				switch (((GameApp) game).playerData.getItem(selectedIndex).stats[0]) {
				case 0:
					graphics.setColor(0xFFFFFF);
					break;
				case 1:
					graphics.setColor(0xCCFF00);
					break;
				case 2:
					graphics.setColor(0x00E3FF);
					break;
				case 3:
					graphics.setColor(0xDC87FF);
					break;
				}

				graphics.drawString(
						((GameApp) game).playerData
								.getItem(selectedIndex).name, 89, 34,
						Graphics.TOP | Graphics.HCENTER);

				// Eight separator icons, four in each column, one beside each compared stat row.
				for (int i = 0; i < 4; i++) {
					drawIcon(graphics, (byte) 13, 55, 128 + i * 14);
				}
				for (int i = 0; i < 4; i++) {
					drawIcon(graphics, (byte) 13, 134, 128 + i * 14);
				}

				// Each of the eight rows compares the selected item with whatever is equipped in
				// the same type slot, taking 0 when the slot is empty. The left number is the
				// current total and the right is total + gain - base, in the strip that
				// compareValues picks. For example, a total of 100, an item value of 15 and an
				// equipped value of 10 give 105 in strip 4.
				short bloodGain = ((GameApp) game).playerData
						.getItem(selectedIndex).stats[9];
				// Indexing equipped by the item's type relies on this page being reached only for
				// types 0 to 2.
				short bloodBase = (((GameApp) game).playerData.equipped[((GameApp) game).playerData
						.getItem(selectedIndex).type] == -1) ? (short) 0
						: ((GameApp) game).playerData
								.getItem(
										((GameApp) game).playerData.equipped[((GameApp) game).playerData
												.getItem(selectedIndex).type])
								.stats[9];
				// Item stats are paired with player stats as follows: stats[9] with stat 6,
				// stats[10] with 7, stats[3] with 0, stats[6] with 3, stats[5] with 2, stats[4]
				// with 1, stats[7] with 4 and stats[8] with 5.
				int baseBloodStat = ((GameApp) game).playerData.getStat(6, 0)
						+ ((GameApp) game).playerData.getStat(6, 1);
				GameUtil.drawDigits(graphics, digitImages[3], baseBloodStat,
						38, 132, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
				GameUtil.drawDigits(graphics, digitImages[compareValues(
						bloodGain, bloodBase)], baseBloodStat
						+ (bloodGain - bloodBase), 67, 132, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

				short qiGain = ((GameApp) game).playerData
						.getItem(selectedIndex).stats[10];
				short qiBase = (((GameApp) game).playerData.equipped[((GameApp) game).playerData
						.getItem(selectedIndex).type] == -1) ? (short) 0
						: ((GameApp) game).playerData
								.getItem(
										((GameApp) game).playerData.equipped[((GameApp) game).playerData
												.getItem(selectedIndex).type])
								.stats[10];
				int baseQiStat = ((GameApp) game).playerData.getStat(7, 0)
						+ ((GameApp) game).playerData.getStat(7, 1);
				GameUtil.drawDigits(graphics, digitImages[3], baseQiStat,
						38, 146, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
				GameUtil.drawDigits(graphics, digitImages[compareValues(
						qiGain, qiBase)], baseQiStat
						+ (qiGain - qiBase), 67, 146, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

				short outerSkillGain = ((GameApp) game).playerData
						.getItem(selectedIndex).stats[3];
				short outerSkillBase = (((GameApp) game).playerData.equipped[((GameApp) game).playerData
						.getItem(selectedIndex).type] == -1) ? (short) 0
						: ((GameApp) game).playerData
								.getItem(
										((GameApp) game).playerData.equipped[((GameApp) game).playerData
												.getItem(selectedIndex).type])
								.stats[3];
				int baseOuterSkillStat = ((GameApp) game).playerData.getStat(0, 0)
						+ ((GameApp) game).playerData.getStat(0, 1);
				GameUtil.drawDigits(graphics, digitImages[3], baseOuterSkillStat,
						38, 160, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
				GameUtil.drawDigits(graphics, digitImages[compareValues(
						outerSkillGain, outerSkillBase)], baseOuterSkillStat
						+ (outerSkillGain - outerSkillBase), 67, 160, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

				short innerForceGain = ((GameApp) game).playerData
						.getItem(selectedIndex).stats[6];
				short innerForceBase = (((GameApp) game).playerData.equipped[((GameApp) game).playerData
						.getItem(selectedIndex).type] == -1) ? (short) 0
						: ((GameApp) game).playerData
								.getItem(
										((GameApp) game).playerData.equipped[((GameApp) game).playerData
												.getItem(selectedIndex).type])
								.stats[6];
				int baseInnerForceStat = ((GameApp) game).playerData.getStat(3, 0)
						+ ((GameApp) game).playerData.getStat(3, 1);
				GameUtil.drawDigits(graphics, digitImages[3], baseInnerForceStat,
						38, 174, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
				GameUtil.drawDigits(graphics, digitImages[compareValues(
						innerForceGain, innerForceBase)], baseInnerForceStat
						+ (innerForceGain - innerForceBase), 67, 174, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

				short innerSkillGain = ((GameApp) game).playerData
						.getItem(selectedIndex).stats[5];
				short innerSkillBase = (((GameApp) game).playerData.equipped[((GameApp) game).playerData
						.getItem(selectedIndex).type] == -1) ? (short) 0
						: ((GameApp) game).playerData
								.getItem(
										((GameApp) game).playerData.equipped[((GameApp) game).playerData
												.getItem(selectedIndex).type])
								.stats[5];
				int baseInnerSkillStat = ((GameApp) game).playerData.getStat(2, 0)
						+ ((GameApp) game).playerData.getStat(2, 1);
				GameUtil.drawDigits(graphics, digitImages[3], baseInnerSkillStat,
						117, 132, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
				GameUtil.drawDigits(graphics, digitImages[compareValues(
						innerSkillGain, innerSkillBase)], baseInnerSkillStat
						+ (innerSkillGain - innerSkillBase), 147, 132, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

				short movementGain = ((GameApp) game).playerData
						.getItem(selectedIndex).stats[4];
				short movementBase = (((GameApp) game).playerData.equipped[((GameApp) game).playerData
						.getItem(selectedIndex).type] == -1) ? (short) 0
						: ((GameApp) game).playerData
								.getItem(
										((GameApp) game).playerData.equipped[((GameApp) game).playerData
												.getItem(selectedIndex).type])
								.stats[4];
				int baseMovementStat = ((GameApp) game).playerData.getStat(1, 0)
						+ ((GameApp) game).playerData.getStat(1, 1);
				GameUtil.drawDigits(graphics, digitImages[3], baseMovementStat,
						117, 146, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
				GameUtil.drawDigits(graphics, digitImages[compareValues(
						movementGain, movementBase)], baseMovementStat
						+ (movementGain - movementBase), 147, 146, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

				short damageGain = ((GameApp) game).playerData
						.getItem(selectedIndex).stats[7];
				short damageBase = (((GameApp) game).playerData.equipped[((GameApp) game).playerData
						.getItem(selectedIndex).type] == -1) ? (short) 0
						: ((GameApp) game).playerData
								.getItem(
										((GameApp) game).playerData.equipped[((GameApp) game).playerData
												.getItem(selectedIndex).type])
								.stats[7];
				// The same damage total as the stats page: stat 4 plus a quarter of stat 0.
				int baseDamageStat = ((GameApp) game).playerData.getStat(4, 0)
						+ ((GameApp) game).playerData.getStat(4, 1)
						+ ((((GameApp) game).playerData.getStat(0, 0) + ((GameApp) game).playerData
								.getStat(0, 1)) >> 2);
				GameUtil.drawDigits(graphics, digitImages[3], baseDamageStat,
						117, 160, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
				GameUtil.drawDigits(graphics, digitImages[compareValues(
						damageGain, damageBase)], baseDamageStat
						+ (damageGain - damageBase), 147, 160, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);

				short defenseGain = ((GameApp) game).playerData
						.getItem(selectedIndex).stats[8];
				short defenseBase = (((GameApp) game).playerData.equipped[((GameApp) game).playerData
						.getItem(selectedIndex).type] == -1) ? (short) 0
						: ((GameApp) game).playerData
								.getItem(
										((GameApp) game).playerData.equipped[((GameApp) game).playerData
												.getItem(selectedIndex).type])
								.stats[8];
				int baseDefenseStat = ((GameApp) game).playerData.getStat(5,
						0) + ((GameApp) game).playerData.getStat(5, 1);
				GameUtil.drawDigits(graphics, digitImages[3],
						baseDefenseStat, 117, 174,
						digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP | Graphics.LEFT);
				GameUtil.drawDigits(
						graphics,
						digitImages[compareValues(defenseGain,
								defenseBase)], baseDefenseStat
								+ (defenseGain - defenseBase), 147,
						174, digitImages[3].getWidth() / 10,
						digitImages[3].getHeight(), Graphics.TOP
								| Graphics.LEFT);
				break;
			}
			break;
		case 3:
			GameUtil.drawPanel(graphics, 0, 0, 176, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawPanel(graphics, 0, 17, 176, 174,
					GameUtil.bodyImage, (byte) 2);
			GameUtil.drawPanel(graphics, 0, 191, 176, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawPanel(graphics, 2, 154, 172, 35,
					GameUtil.frameImage, (byte) 3);
			GameUtil.drawLayout(graphics, inventoryTiles);

			// The role's bag is a run of item ids that ends at the first 0 or at the end of the
			// array. Each id is looked up in ItemRegistry for its name and icon, one row every 21
			// pixels.
			for (int i = 0; i < ((GameApp) game).playerData.bags[((GameApp) game).playerData.currentRole].items.length
					&& ((GameApp) game).playerData.bags[((GameApp) game).playerData.currentRole].items[i] != 0; i++) {
				ItemInfo item = ItemRegistry
						.find(((GameApp) game).playerData.bags[((GameApp) game).playerData.currentRole].items[i]);
				graphics.setColor(GameUtil.textColor);
				graphics.drawString(item.name, 40, 30 + i * 21,
						Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(item.icon, 25, 32 + i * 21,
						Graphics.TOP | Graphics.LEFT);
			}

			ItemInfo selectedItem;
			// When the registry finds nothing for the entry under the cursor, paint returns at
			// once. The cursor, gauge, description and pop-up message are then all skipped for
			// that frame.
			if ((selectedItem = ItemRegistry
					.find(((GameApp) game).playerData.bags[((GameApp) game).playerData.currentRole].items[cursor])) == null) {
				return;
			} else {
				drawCursor(graphics, listPositions);
				int level = 0;
				// Kinds 1 to 5 select gauge frames 0 to 4 and kind 10 selects frame 5. Any other
				// kind keeps frame 0.
				switch (selectedItem.kind) {
				case 1:
					level = 0;
					break;
				case 2:
					level = 1;
					break;
				case 3:
					level = 2;
					break;
				case 4:
					level = 3;
					break;
				case 5:
					level = 4;
					break;
				case 10:
					level = 5;
					break;
				}

				// The clip shows one sixth of the gauge while the image is shifted left by level
				// sixths.
				graphics.setClip(120, 35, gaugeImage.getWidth() / 6,
						gaugeImage.getHeight());
				graphics.drawImage(gaugeImage, 120 - level
						* gaugeImage.getWidth() / 6, 35, Graphics.TOP
						| Graphics.LEFT);

				graphics.setColor(GameUtil.textColor);
				graphics.setClip(5, 154, 166, 35);

				// On this page the description scrolls one pixel per frame from wherever
				// textScroll stands, with no pause. It returns to 0 once it has moved 20 pixels
				// past its overflow.
				if (selectedItem.description.length() * 12 > 176) {
					graphics.drawString(selectedItem.description,
							5 + textScroll, 164, Graphics.TOP | Graphics.LEFT);
					textScroll--;
					if (-textScroll > selectedItem.description.length() * 12
							- 176 + 20) {
						textScroll = 0;
					}
				} else {
					graphics.drawString(selectedItem.description, 5, 164,
							Graphics.TOP | Graphics.LEFT);
				}

				// Hotkey digits for slots 0 to 3. Each slot that is not -1 holds a bag row, so its
				// digit is drawn at x 23 on that row.
				byte[] numIndices = { 1, 3, 7, 9 };
				for (int i = 0; i < ((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole].length; i++) {
					if (((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][i] != -1) {
						short slotIndex = ((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][i];
						GameUtil.drawDigits(graphics, digitImages[2],
								numIndices[i], 23, 30 + slotIndex * 21,
								digitImages[2].getWidth() / 10,
								digitImages[2].getHeight(), Graphics.TOP
										| Graphics.LEFT);
					}
				}

				graphics.drawImage(detailImage, 120, 88, Graphics.TOP
						| Graphics.LEFT);
				break;
			}

		// The task page shows the static title and the dialog box that update feeds with up and
		// down keys.
		case 4:
			GameUtil.drawPanel(graphics, 0, 0, 176, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawPanel(graphics, 0, 17, 176, 174,
					GameUtil.bodyImage, (byte) 2);
			GameUtil.drawPanel(graphics, 0, 191, 176, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawLayout(graphics, detailTiles);
			graphics.setColor(GameUtil.textColor);

			if (taskTitle != null) {
				graphics.drawString(taskTitle, 88, 24, Graphics.TOP |
						Graphics.HCENTER);
			}

			// The dialog is painted until it reports done. Closing the page also sets
			// dialog.current to null in update.
			if (!((GameApp) game).dialog.isDone()) {
				((GameApp) game).dialog.paint(graphics);
			}
			break;
		case 6:
			switch (subState) {
			case 0:
				GameUtil.drawPanel(graphics, 0, 0, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174,
						GameUtil.bodyImage, (byte) 2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 32, 48, 112, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 32, 68, 112, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 32, 88, 112, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 32, 108, 112, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 32, 128, 112, 17,
						GameUtil.headerImage, (byte) 1);
				// The extra sixth button is why this menu needs configMenuPositions instead of the
				// five main-menu rows.
				GameUtil.drawPanel(graphics, 32, 148, 112, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawLayout(graphics, skillTiles);
				drawCursor(graphics, configMenuPositions);
				break;
			case 2:
				GameUtil.drawPanel(graphics, 0, 0, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174,
						GameUtil.bodyImage, (byte) 2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 2, 35, 172, 43,
						GameUtil.frameImage, (byte) 3);
				GameUtil.drawPanel(graphics, 2, 82, 172, 43,
						GameUtil.frameImage, (byte) 3);
				GameUtil.drawPanel(graphics, 2, 130, 172, 43,
						GameUtil.frameImage, (byte) 3);
				GameUtil.drawLayout(graphics, configTiles);
				// Save and load pages print the same three timestamps, centred in their slot
				// frames.
				graphics.setColor(0xFFFFFF);
				graphics.drawString(saveTimes[0], 88, 49, Graphics.TOP |
						Graphics.HCENTER);
				graphics.drawString(saveTimes[1], 88, 96, Graphics.TOP |
						Graphics.HCENTER);
				graphics.drawString(saveTimes[2], 88, 144, Graphics.TOP |
						Graphics.HCENTER);
				drawCursor(graphics, saveSlotPositions);
				break;
			case 3:
				GameUtil.drawPanel(graphics, 0, 0, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174,
						GameUtil.bodyImage, (byte) 2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 2, 35, 172, 43,
						GameUtil.frameImage, (byte) 3);
				GameUtil.drawPanel(graphics, 2, 82, 172, 43,
						GameUtil.frameImage, (byte) 3);
				GameUtil.drawPanel(graphics, 2, 130, 172, 43,
						GameUtil.frameImage, (byte) 3);
				GameUtil.drawLayout(graphics, saveTiles);
				graphics.setColor(0xFFFFFF);
				graphics.drawString(saveTimes[0], 88, 49, Graphics.TOP |
						Graphics.HCENTER);
				graphics.drawString(saveTimes[1], 88, 96, Graphics.TOP |
						Graphics.HCENTER);
				graphics.drawString(saveTimes[2], 88, 144, Graphics.TOP |
						Graphics.HCENTER);
				drawCursor(graphics, saveSlotPositions);
				break;
			case 4:
				GameUtil.drawPanel(graphics, 0, 0, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174,
						GameUtil.bodyImage, (byte) 2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17,
						GameUtil.headerImage, (byte) 1);
				GameUtil.drawPanel(graphics, 2, 134, 172, 54,
						GameUtil.frameImage, (byte) 3);
				GameUtil.drawLayout(graphics, systemTiles);
				drawCursor(graphics, systemMenuPositions);
				break;
			}
			break;
		case 7:
			GameUtil.drawPanel(graphics, 0, 0, 176, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawPanel(graphics, 0, 17, 176, 174,
					GameUtil.bodyImage, (byte) 2);
			GameUtil.drawPanel(graphics, 0, 191, 176, 17,
					GameUtil.headerImage, (byte) 1);
			GameUtil.drawLayout(graphics, pageTiles);
			drawCursor(graphics, tabPositions);

			// Five centred rows, each showing a number from 1 to 5 followed by a fixed suffix.
			for (int i = 0; i < tabPositions.length; i++) {
				graphics.drawString((i + 1) + "分", 88, 30 + i * 21,
						Graphics.TOP | Graphics.HCENTER);
			}
			break;
		default:
			break;
		}

		// The box is 12 pixels per character plus 5 on each side, centred on x 88. For example, a
		// 4-character message gives a box 58 pixels wide that starts at x 59.
		if (showMessage) {
			String msg = messageText;
			int msgWidth = msg.length() * 12 + 10;
			int msgHeight = 23;
			GameUtil.drawPanel(graphics, 88 - msg.length() * 12 / 2 - 5,
					93, msgWidth, msgHeight, GameUtil.bodyImage, (byte) 2);
			graphics.setColor(0xFFFFFF);
			graphics.drawString(msg, 88, 98, Graphics.TOP | Graphics.HCENTER);
		}
	}

	/**
	 * Draws the arrow at positions[cursor]. It clips to one half-width frame and shifts the image
	 * left by animFrame frames, so cursor must be a valid index into the table passed in.
	 */
	private void drawCursor(Graphics graphics, short[][] positions) {
		animTick++;
		graphics.setClip(0 + positions[cursor][0],
				0 + positions[cursor][1],
				arrowImage.getWidth() / 2, arrowImage.getHeight());
		graphics.drawImage(arrowImage, 0 + positions[cursor][0]
				- animFrame * (arrowImage.getWidth() / 2), 0 + positions[cursor][1],
				Graphics.TOP | Graphics.LEFT);
		// Flips frames on every third call. Resetting animTick keeps it from growing past 3.
		if (animTick % 3 == 0) {
			animTick = 0;
			if (animFrame == 1) {
				animFrame = 0;
			} else {
				animFrame = 1;
			}
		}
		graphics.setClip(0, 0, 176, 208);
	}

	/**
	 * Cuts icon index out of the 15-cell sheet. The clip covers one cell at (x, y) and the sheet
	 * is shifted left by index cells. For example, on a 150-pixel sheet each cell is 10 pixels,
	 * and icon 4 is drawn with the sheet at x - 40.
	 */
	private void drawIcon(Graphics graphics, byte index,
			int x, int y) {
		byte iconWidth = (byte) (iconSheet.getWidth() / 15);
		graphics.setClip(x, y, iconWidth,
				(byte) iconSheet.getHeight());
		graphics.drawImage(iconSheet, x - index * iconWidth,
				y, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 176, 208);
	}

	/**
	 * Draws the 33-pixel page frame from the scroll strip, then a 5-pixel marker whose position
	 * shows where page lies.
	 */
	private void drawScrollArrows(Graphics graphics) {
		byte markerWidth = 5;
		byte frameWidth = 33;
		byte frameHeight = 12;
		graphics.setClip(140, 16, frameWidth, frameHeight);
		graphics.drawImage(scrollImage, 140, 16, Graphics.TOP |
				Graphics.LEFT);

		// frame of the page marker: first, last or middle page
		byte markerOffset;
		// Clip x minus image x is always 33, so the marker is always image columns 33 to 37. Only
		// its screen position changes: x 149 on page 0, 159 on page maxPages - 1 and 154 in
		// between.
		if (page == 0) {
			markerOffset = 0;
		} else if (page == GameUtil.maxPages - 1) {
			markerOffset = 10;
		} else {
			markerOffset = 5;
		}
		graphics.setClip(markerOffset + 149, 16, markerWidth, frameHeight);
		graphics.drawImage(scrollImage, markerOffset + 116, 16,
				Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 176, 208);
	}

	/**
	 * Draws up to GameUtil.itemsPerPage rows of the current page and stops at the first absolute
	 * index at or past getItemCount. Each row gets a name colour from stats[0], an equipped mark,
	 * an icon frame from stats[2] and the number in stats[1] right-aligned at x 170.
	 */
	private void drawItemList(Graphics graphics) {
		int rowTop = 32;
		byte rowHeight = 21;

		for (int j = 0; j < GameUtil.itemsPerPage; j++) {
			if (j + page * GameUtil.itemsPerPage >= ((GameApp) game).playerData
					.getItemCount()) {
				return;
			}

			Item item = ((GameApp) game).playerData.getItem(j + page
					* GameUtil.itemsPerPage);

			switch (item.stats[0]) {
			case 0:
				graphics.setColor(0xFFFFFF);
				break;
			case 1:
				graphics.setColor(0xCCFF00);
				break;
			case 2:
				graphics.setColor(0x00E3FF);
				break;
			case 3:
				graphics.setColor(0xDC87FF);
				break;
			}

			// Icon 14 marks a row whose absolute index equals any entry of equipped.
			for (int k = 0; k < ((GameApp) game).playerData.equipped.length; k++) {
				if (j + page * GameUtil.itemsPerPage == ((GameApp) game).playerData.equipped[k]) {
					drawIcon(graphics, (byte) 14, 120, rowTop + j * rowHeight);
				}
			}

			// Clips to one 14 by 14 cell and shifts the strip left by stats[2] cells.
			graphics.setClip(25, rowTop + j * rowHeight, 14, 14);
			graphics.drawImage(rowIcon, 25
					- item.stats[2] * 14, rowTop + j * rowHeight,
					Graphics.TOP | Graphics.LEFT);
			graphics.setClip(0, 0, 176, 208);
			graphics.drawString(item.name, 40, rowTop - 2 + j * rowHeight,
					Graphics.TOP | Graphics.LEFT);
			GameUtil.drawDigits(graphics, digitImages[2], item.stats[1],
					170, rowTop + 3 + j * rowHeight, digitImages[2].getWidth() / 10,
					digitImages[2].getHeight(), Graphics.TOP |
					Graphics.RIGHT);
		}

		graphics.setClip(0, 0, 176, 208);
	}

	/**
	 * Acts on the flags that keyPressed set for the current page, then clears them and steps the
	 * message timer. A return inside the switch skips both of those steps for that call.
	 */
	@Override
	public final void update() {
		switch (state) {
		case 0:
			if (upPressed) {
				cursor--;
				if (cursor < 0) {
					// Moving up from the first row wraps to the last row, and moving down from the
					// last row wraps to the first.
					cursor = (byte) (mainMenuPositions.length - 1);
				}
			} else if (downPressed) {
				cursor++;
				if (cursor > mainMenuPositions.length - 1) {
					cursor = 0;
				}
			} else if (okPressed) {
				switch (cursor) {
				case 0:
					state = 1;
					break;
				case 1:
					state = 2;
					cursor = 0;
					page = 0;
					focusMode = 0;
					break;
				case 2:
					state = 3;
					cursor = 0;
					break;
				// The task page opens either way, but the dialog is started only when taskText
				// holds text.
				case 3:
					if (taskText != null && !taskText.equals("")) {
						((GameApp) game).dialog.show(taskText, 5, 45, 165,
								140, GameUtil.textColor, Graphics.TOP | Graphics.LEFT);
					}
					state = 4;
					break;
				case 4:
					state = 6;
					cursor = 0;
					break;
				}
			} else if (cancelPressed) {
				((GameApp) game).session
						.run(new String[] { "stage", "3", "0" }, false);
			}
			break;
		case 1:
			if (cancelPressed) {
				state = 0;
			}
			break;
		case 2:
			switch (focusMode) {
			case 0:
				if (upPressed) {
					cursor--;
					// Every cursor or page move restarts the description pause at 20.
					textScroll = 20;
					// Moving up from row 0 goes to the last row of a full page, but to the last
					// item on the final page. For example, with 13 items at 6 per page, page 2
					// holds one item, so cursor becomes 13 - 12 - 1 = 0.
					if (cursor < 0 && page != pageCount - 1) {
						cursor = (byte) (listPositions.length - 1);
					}
					if (cursor < 0 && page == pageCount - 1) {
						cursor = (byte) (((GameApp) game).playerData
								.getItemCount()
								- page * GameUtil.itemsPerPage - 1);
					}
				} else if (downPressed) {
					cursor++;
					textScroll = 20;
					// Moving down past the last row, or past the last item on a short page, wraps
					// to row 0.
					if (cursor > listPositions.length - 1) {
						cursor = 0;
					} else {
						if (cursor + page * GameUtil.itemsPerPage >= ((GameApp) game).playerData
								.getItemCount()) {
							cursor = 0;
						}
					}
				} else if (leftPressed) {
					if (page <= 0) {
						return;
					}
					page--;
					textScroll = 20;
					// Stepping onto the final page pulls the cursor back to that page's last item
					// if it pointed past it.
					if (cursor + page * GameUtil.itemsPerPage > ((GameApp) game).playerData
							.getItemCount() - 1
							&& page == pageCount - 1) {
						cursor = (byte) (((GameApp) game).playerData
								.getItemCount()
								- page * GameUtil.itemsPerPage - 1);
					}
				} else if (rightPressed) {
					// Right stops at GameUtil.maxPages - 1, not at pageCount, so pages with no
					// items can be shown.
					if (page >= GameUtil.maxPages - 1) {
						return;
					} else {
						page++;
						textScroll = 20;
						if (cursor + page * GameUtil.itemsPerPage > ((GameApp) game).playerData
								.getItemCount() - 1
								&& page == pageCount - 1) {
							cursor = (byte) (((GameApp) game).playerData
									.getItemCount()
									- page * GameUtil.itemsPerPage - 1);
						}
					}
				} else if (okPressed) {
					// An empty page has no item to open the popup for.
					if (page >= pageCount) {
						return;
					}

					// The list row is saved before cursor is reused for the popup's two rows.
					selectedIndex = cursor + page * GameUtil.itemsPerPage;
					focusMode = 1;
					savedCursor = cursor;
					cursor = 0;
				} else if (cancelPressed) {
					state = 0;
					cursor = 0;
				} else if (infoPressed) {
					// An empty page has no item to show.
					if (page >= pageCount) {
						return;
					}
					// Only types 0 to 2 have a comparison page. Other types show a message and
					// stay in the list.
					if (((GameApp) game).playerData.getItem(cursor + page
							* GameUtil.itemsPerPage).type != 0
							&& ((GameApp) game).playerData.getItem(cursor + page
									* GameUtil.itemsPerPage).type != 1
							&& ((GameApp) game).playerData.getItem(cursor + page
									* GameUtil.itemsPerPage).type != 2) {
						messageText = "无法查看";
						showMessage = true;
						return;
					} else {
						focusMode = 2;
						selectedIndex = cursor + page * GameUtil.itemsPerPage;
					}
				}
				break;
			case 1:
				if (upPressed) {
					cursor--;
					if (cursor < 0) {
						cursor = (byte) (equipPositions.length - 1);
					}
				} else if (downPressed) {
					cursor++;
					if (cursor > equipPositions.length - 1) {
						cursor = 0;
					}
				} else if (okPressed) {
					switch (cursor) {
					case 0:
						switch (((GameApp) game).playerData.getItem(selectedIndex).type) {
						case 0:
						case 1:
						case 2:
							// Equipping needs stat 12 of at least the item's stats[14]. On failure
							// it returns with the popup still open.
							if (((GameApp) game).playerData.getStat(12, 0) < ((GameApp) game).playerData
									.getItem(selectedIndex).stats[14]) {
								messageText = "等级不足";
								showMessage = true;
								return;
							} else if (((GameApp) game).playerData.equipped[((GameApp) game).playerData
									.getItem(selectedIndex).type] == -1) {
								((GameApp) game).playerData.equip(selectedIndex,
										true);
							} else {
								// Choosing the item already in its slot unequips it. Choosing
								// another item first unequips the old one and then equips the new
								// one.
								if (((GameApp) game).playerData.equipped[((GameApp) game).playerData
										.getItem(selectedIndex).type] == selectedIndex) {
									((GameApp) game).playerData
											.equip(((GameApp) game).playerData.equipped[((GameApp) game).playerData
													.getItem(selectedIndex).type],
													false);
									// Column 2 of stats 6 and 7 is capped at the new sum of
									// columns 0 and 1, because removing gear can drop that sum
									// below the current value. For example, a current value of 120
									// with a new maximum of 100 is set to 100.
									if (((GameApp) game).playerData.getStat(6, 2) > ((GameApp) game).playerData
											.getStat(6, 0)
											+ ((GameApp) game).playerData.getStat(
													6, 1)) {
										((GameApp) game).playerData
												.setStat(
														6,
														2,
														((GameApp) game).playerData
																.getStat(6, 0)
																+ ((GameApp) game).playerData
																		.getStat(
																				6,
																				1),
														true);
									}

									if (((GameApp) game).playerData.getStat(7, 2) > ((GameApp) game).playerData
											.getStat(7, 0)
											+ ((GameApp) game).playerData.getStat(
													7, 1)) {
										((GameApp) game).playerData
												.setStat(
														7,
														2,
														((GameApp) game).playerData
																.getStat(7, 0)
																+ ((GameApp) game).playerData
																		.getStat(
																				7,
																				1),
														true);
									}
									break;
								} else {
									((GameApp) game).playerData
											.equip(((GameApp) game).playerData.equipped[((GameApp) game).playerData
													.getItem(selectedIndex).type],
													false);
									((GameApp) game).playerData.equip(
											selectedIndex, true);
									if (((GameApp) game).playerData.getStat(6, 2) > ((GameApp) game).playerData
											.getStat(6, 0)
											+ ((GameApp) game).playerData.getStat(
													6, 1)) {
										((GameApp) game).playerData
												.setStat(
														6,
														2,
														((GameApp) game).playerData
																.getStat(6, 0)
																+ ((GameApp) game).playerData
																		.getStat(
																				6,
																				1),
														true);
									}

									if (((GameApp) game).playerData.getStat(7, 2) > ((GameApp) game).playerData
											.getStat(7, 0)
											+ ((GameApp) game).playerData.getStat(
													7, 1)) {
										((GameApp) game).playerData
												.setStat(
														7,
														2,
														((GameApp) game).playerData
																.getStat(7, 0)
																+ ((GameApp) game).playerData
																		.getStat(
																				7,
																				1),
														true);
									}
									break;
								}
							}
							break;
						// Types 3 and 5 only show a message, but they still fall through to the
						// cursor and page refresh below.
						case 3:
						case 5:
							messageText = "无法使用";
							showMessage = true;
							break;
						case 4:
							// Type 4 has the same level check. Item stats[3] to stats[13] are then
							// passed in order to setStat with false: column 0 of stats 0 to 5,
							// column 2 of stats 6 and 7, and column 0 of stats 8 to 10. After
							// that, 6 and 7 are capped like the equip path and addItem is called
							// with -1.
							if (((GameApp) game).playerData.getStat(12, 0) < ((GameApp) game).playerData
									.getItem(selectedIndex).stats[14]) {
								messageText = "等级不足";
								showMessage = true;
								return;
							} else {
								((GameApp) game).playerData
										.setStat(
												0,
												0,
												((GameApp) game).playerData
														.getItem(selectedIndex).stats[3],
												false);
								((GameApp) game).playerData
										.setStat(
												1,
												0,
												((GameApp) game).playerData
														.getItem(selectedIndex).stats[4],
												false);
								((GameApp) game).playerData
										.setStat(
												2,
												0,
												((GameApp) game).playerData
														.getItem(selectedIndex).stats[5],
												false);
								((GameApp) game).playerData
										.setStat(
												3,
												0,
												((GameApp) game).playerData
														.getItem(selectedIndex).stats[6],
												false);
								((GameApp) game).playerData
										.setStat(
												4,
												0,
												((GameApp) game).playerData
														.getItem(selectedIndex).stats[7],
												false);
								((GameApp) game).playerData
										.setStat(
												5,
												0,
												((GameApp) game).playerData
														.getItem(selectedIndex).stats[8],
												false);
								((GameApp) game).playerData
										.setStat(
												6,
												2,
												((GameApp) game).playerData
														.getItem(selectedIndex).stats[9],
												false);
								((GameApp) game).playerData
										.setStat(
												7,
												2,
												((GameApp) game).playerData
														.getItem(selectedIndex).stats[10],
												false);
								((GameApp) game).playerData
										.setStat(
												8,
												0,
												((GameApp) game).playerData
														.getItem(selectedIndex).stats[11],
												false);
								((GameApp) game).playerData
										.setStat(
												9,
												0,
												((GameApp) game).playerData
														.getItem(selectedIndex).stats[12],
												false);
								((GameApp) game).playerData
										.setStat(
												10,
												0,
												((GameApp) game).playerData
														.getItem(selectedIndex).stats[13],
												false);

								if (((GameApp) game).playerData.getStat(6, 2) > ((GameApp) game).playerData
										.getStat(6, 0) + ((GameApp) game).playerData.getStat(6, 1)) {
									((GameApp) game).playerData
											.setStat(
													6,
													2,
													((GameApp) game).playerData
															.getStat(6, 0)
															+ ((GameApp) game).playerData
																	.getStat(6,
																			1),
													true);
								}
								if (((GameApp) game).playerData.getStat(7, 2) > ((GameApp) game).playerData
										.getStat(7, 0) + ((GameApp) game).playerData.getStat(7, 1)) {
									((GameApp) game).playerData
											.setStat(
													7,
													2,
													((GameApp) game).playerData
															.getStat(7, 0)
															+ ((GameApp) game).playerData
																	.getStat(7,
																			1),
													true);
								}

								((GameApp) game).playerData.addItem(selectedIndex,
										-1, false);
								// With Companion.active set, using this item also moves the map to
								// the player's tile position, times GameUtil.tileSize, and sends
								// the session to 3.
								if (Companion.active) {
									Companion.setActive(true);
									((GameApp) game).map
											.moveTo(
													((GameApp) game).playerData.posX
															* GameUtil.tileSize,
													((GameApp) game).playerData.posY
															* GameUtil.tileSize,
													Companion.positions[1]);
									((GameApp) game).session.goTo(3);
								}
							}
							break;
						// Type 6 works only while Companion.active is set. It goes to session 3,
						// runs a scene command built from SceneData.values[0..3] and a recover
						// command, and calls addItem with -1.
						case 6:
							if (Companion.active) {
								((GameApp) game).session.goTo(3);
								((GameApp) game).session
										.run(new String[] {
												"scene",
												"0",
												SceneData.values[0] + "",
												SceneData.values[1] + "",
												SceneData.values[2] + "",
												SceneData.values[3] + "", }, false);
								((GameApp) game).session
										.run(new String[] { "recover" }, false);
								((GameApp) game).playerData.addItem(selectedIndex,
										-1, false);
							} else {
								messageText = "当前不可用";
								showMessage = true;
							}
							break;
						}

						// If the list now ends at selectedIndex, the used entry was the last one
						// and is gone, so the cursor moves to the page's new last row, floored at
						// 0. For example, with 13 items at 6 per page, using up index 12 on page 2
						// gives 12 - 12 - 1 = -1, so 0. Otherwise the saved row is restored.
						if (selectedIndex == ((GameApp) game).playerData.getItemCount()) {
							cursor = (short) (((GameApp) game).playerData
									.getItemCount()
									- page * GameUtil.itemsPerPage - 1);
							cursor = (short) (cursor < 0 ? 0 : cursor);
						} else {
							cursor = savedCursor;
						}

						// Recomputes the rounded-up page count after the item count may have
						// changed.
						pageCount = (byte) (((GameApp) game).playerData
								.getItemCount()
								% GameUtil.itemsPerPage == 0 ? ((GameApp) game).playerData
								.getItemCount() / GameUtil.itemsPerPage
								: ((GameApp) game).playerData.getItemCount()
										/ GameUtil.itemsPerPage + 1);
						focusMode = 0;
						break;
					// The second popup row calls addItem with -1 for the item and then refreshes
					// the cursor and page count the same way.
					case 1:
						((GameApp) game).playerData.addItem(selectedIndex, -1,
								false);
						if (selectedIndex == ((GameApp) game).playerData.getItemCount()) {
							cursor = (short) (((GameApp) game).playerData
									.getItemCount()
									- page * GameUtil.itemsPerPage - 1);
							cursor = (short) (cursor < 0 ? 0 : cursor);
						} else {
							cursor = savedCursor;
						}

						pageCount = (byte) (((GameApp) game).playerData
								.getItemCount()
								% GameUtil.itemsPerPage == 0 ? ((GameApp) game).playerData
								.getItemCount() / GameUtil.itemsPerPage
								: ((GameApp) game).playerData.getItemCount()
										/ GameUtil.itemsPerPage + 1);
						focusMode = 0;
						break;
					}
				} else if (cancelPressed) {
					// Cancel leaves the popup and returns to the saved list row.
					focusMode = 0;
					cursor = savedCursor;
				}
				break;
			case 2:
				if (cancelPressed) {
					focusMode = 0;
				}
				break;
			}
			break;
		case 3:
			// Counts the role's bag entries the way paint walks them: up to the first 0 id.
			int itemCount = 0;

			for (int i = 0; i < ((GameApp) game).playerData.bags[((GameApp) game).playerData.currentRole].items.length
					&& ((GameApp) game).playerData.bags[((GameApp) game).playerData.currentRole].items[i] != 0; i++) {
				itemCount++;
			}

			// Keys 1, 3, 7 and 9 bind the cursor row to slots 0 to 3. Any slot that already holds
			// this row is cleared first, so a row has at most one hotkey. For example, if row 2 is
			// on key 1 and key 3 is pressed, slot 0 becomes -1 and slot 1 becomes 2.
			if (key1Pressed) {
				for (int k = 0; k < ((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole].length; k++) {
					if (((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][k] == cursor) {
						((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][k] = -1;
					}
				}
				((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][0] = cursor;
			}
			if (key3Pressed) {
				for (int k = 0; k < ((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole].length; k++) {
					if (((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][k] == cursor) {
						((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][k] = -1;
					}
				}
				((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][1] = cursor;
			}
			if (key7Pressed) {
				for (int k = 0; k < ((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole].length; k++) {
					if (((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][k] == cursor) {
						((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][k] = -1;
					}
				}
				((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][2] = cursor;
			}
			if (key9Pressed) {
				for (int k = 0; k < ((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole].length; k++) {
					if (((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][k] == cursor) {
						((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][k] = -1;
					}
				}
				((GameApp) game).playerData.slots[((GameApp) game).playerData.currentRole][3] = cursor;
			}

			// An empty bag leaves the cursor where it is instead of wrapping to -1.
			if (upPressed && itemCount != 0) {
				cursor--;
				// Unlike the item list, bag moves set textScroll to 0, so the description starts
				// scrolling at once.
				textScroll = 0;
				if (cursor < 0) {
					cursor = (byte) (itemCount - 1);
				}
			} else if (downPressed && itemCount != 0) {
				cursor++;
				textScroll = 0;
				if (cursor > itemCount - 1) {
					cursor = 0;
				}
			} else if (starPressed && Companion.active) {
				((GameApp) game).session.run(new String[] { "stage", "3", "0" }, false);
			} else if (okPressed) {
				if (itemCount == 0) {
					return;
				}

				// Using a bag entry needs Companion.active and a column 2 value of stat 7 that
				// covers the entry's price. Without Companion.active the key does nothing, and
				// without enough stat 7 a message is shown.
				if (Companion.active) {
					selectedSlot = (byte) cursor;
					if (ItemRegistry
							.find(((GameApp) game).playerData.bags[((GameApp) game).playerData.currentRole].items[selectedSlot]).price > ((GameApp) game).playerData
							.getStat(7, 2)) {
						messageText = "真气不足";
						showMessage = true;
						return;
					}

					// Marks the action and passes minus the price to setStat for column 2 of stat
					// 7 before running the stage command.
					actionDone = true;
					((GameApp) game).playerData
							.setStat(
									7,
									2,
									-ItemRegistry
											.find(((GameApp) game).playerData.bags[((GameApp) game).playerData.currentRole].items[selectedSlot]).price,
									false);
					((GameApp) game).session
							.run(new String[] { "stage", "3", "0" }, false);
				}
			} else if (cancelPressed) {
				state = 0;
				cursor = 0;
			}

			break;
		// handleKey receives 1 for up and 6 for down. rightPressed, which keyPressed sets from the
		// cancel key on this page, clears the dialog and returns to the main menu.
		case 4:
			if (upPressed) {
				((GameApp) game).dialog.handleKey(1);
			} else if (downPressed) {
				((GameApp) game).dialog.handleKey(6);
			} else if (rightPressed) {
				((GameApp) game).dialog.current = null;
				state = 0;
			}
			break;
		case 6:
			switch (subState) {
			case 0:
				if (upPressed) {
					cursor--;
					if (cursor < 0) {
						cursor = (byte) (configMenuPositions.length - 1);
					}
				} else if (downPressed) {
					cursor++;
					if (cursor > configMenuPositions.length - 1) {
						cursor = 0;
					}
				} else if (okPressed) {
					switch (cursor) {
					case 0:
						subState = 1;
						break;
					// Saving opens only when Companion.active is false and the map's canSave is
					// set. Otherwise a message is shown.
					case 1:
						if (!Companion.active
								&& ((GameApp) game).map.canSave) {
							subState = 2;
							cursor = 0;
						} else {
							messageText = "此处无法使用";
							showMessage = true;
							return;
						}
						break;
					case 2:
						subState = 3;
						cursor = 0;
						break;
					case 3:
						// The sound page opens with the cursor on the choice that matches the
						// current mute state.
						subState = 4;
						// The sound page's cursor opens on the second choice (off) while the music
						// is off, and on the first (on) otherwise.
						if (game.music.isMuted()) {
							cursor = 1;
						} else {
							cursor = 0;
						}
						break;
					case 4:
						game.setQuit(true);
						break;
					case 5:
						// The actual back() call happens in sub-page 6 on the next update.
						subState = 6;
						break;
					}
				} else if (cancelPressed) {
					state = 0;
					cursor = 0;
				}
				break;
			// Runs the stage command on every update while this sub-page is open. keyPressed
			// ignores all keys here.
			case 1:
				((GameApp) game).session.run(new String[] { "stage", "3", "0" }, false);
				break;
			case 2:
				if (upPressed) {
					cursor--;
					if (cursor < 0) {
						cursor = (byte) (saveSlotPositions.length - 1);
					}
				} else if (downPressed) {
					cursor++;
					if (cursor > saveSlotPositions.length - 1) {
						cursor = 0;
					}
				} else if (okPressed) {
					// All three cases do the same thing: save to slot cursor + 1, so slot numbers
					// run from 1 to 3. The confirmation appears only when save returns true.
					switch (cursor) {
					case 0:
						if (((GameApp) game).session.save(cursor + 1)) {
							messageText = "保存成功";
							showMessage = true;
						}
						break;
					case 1:
						if (((GameApp) game).session.save(cursor + 1)) {
							messageText = "保存成功";
							showMessage = true;
						}
						break;
					case 2:
						if (((GameApp) game).session.save(cursor + 1)) {
							messageText = "保存成功";
							showMessage = true;
						}
						break;
					}
				} else if (cancelPressed) {
					subState = 0;
					cursor = 0;
				}
				break;
			case 3:
				if (upPressed) {
					cursor--;
					if (cursor < 0) {
						cursor = (byte) (saveSlotPositions.length - 1);
					}
				} else if (downPressed) {
					cursor++;
					if (cursor > saveSlotPositions.length - 1) {
						cursor = 0;
					}
				} else if (okPressed) {
					// Loads slot cursor + 1, numbered 1 to 3 like the save page.
					switch (cursor) {
					case 0:
						((GameApp) game).session.load(cursor + 1);
						break;
					case 1:
						((GameApp) game).session.load(cursor + 1);
						break;
					case 2:
						((GameApp) game).session.load(cursor + 1);
						break;
					}
				} else if (cancelPressed) {
					subState = 0;
					cursor = 0;
				}
				break;
			case 4:
				// Left and right move between the two side-by-side choices and wrap at either end.
				if (leftPressed) {
					cursor--;
					if (cursor < 0) {
						cursor = (byte) (systemMenuPositions.length - 1);
					}
				} else if (rightPressed) {
					cursor++;
					if (cursor > systemMenuPositions.length - 1) {
						cursor = 0;
					}
				} else if (okPressed) {
					switch (cursor) {
					case 0:
						// The first choice turns the music on and plays its current track again.
						// The second turns it off.
						game.music.setMuted(false);
						game.music.setTrack(
								game.music.track,
								game.music.loops);
						game.music.refresh();
						GameUtil.soundSetting(true, game, 1);
						break;
					case 1:
						game.music.setMuted(true);
						GameUtil.soundSetting(true, game, 0);
						break;
					}
				} else if (cancelPressed) {
					subState = 0;
					cursor = 0;
				}
				break;
			// Returns through GameApp.back() on the first update after the menu's last entry is
			// chosen.
			case 6:
				((GameApp) game).back();
				break;
			}
			break;
		}

		// Reached only when no case returned early, so each handled press is used by exactly one
		// update.
		resetKeyFlags();

		// The post-increment means the check sees 0, 1 and so on, and it fires when it sees 31. A
		// message therefore stays up for 31 updates, is cleared on the 32nd, and the timer goes
		// back to 0.
		if (showMessage && messageTimer++ > 30) {
			messageTimer = 0;
			showMessage = false;
		}
	}

	// game actions from mapKey: -7 cancel, -6/8 accept, 1 up, 6 down, 2 left, 5 right
	@Override
	public final void keyPressed(int keyCode) {
		// While a message is showing, every key is dropped, so the message cannot be dismissed
		// early.
		if (showMessage) {
			return;
		}

		// Each page accepts only the keys it lists: mapKey results for directions, accept and
		// cancel, plus raw key codes where number keys matter. Keys a page does not list are
		// ignored.
		switch (state) {
		case 0:
			switch (mapKey(keyCode)) {
			case 1:
				upPressed = true;
				break;
			case 6:
				downPressed = true;
				break;
			case -7:
				cancelPressed = true;
				break;
			case -6:
			case 8:
				okPressed = true;
				break;
			}
			return;
		case 1:
			switch (mapKey(keyCode)) {
			case -7:
				cancelPressed = true;
				break;
			}
			return;
		case 2:
			switch (focusMode) {
			case 0:
				switch (mapKey(keyCode)) {
				case 1:
					upPressed = true;
					break;
				case 6:
					downPressed = true;
					break;
				case 2:
					leftPressed = true;
					break;
				case 5:
					rightPressed = true;
					break;
				case -7:
					cancelPressed = true;
					break;
				case -6:
				case 8:
					okPressed = true;
					break;
				}

				// Raw code 48 is the MIDP number 0 key (Canvas.KEY_NUM0). It opens the comparison
				// page.
				switch (keyCode) {
				case 48:
					infoPressed = true;
					break;
				}
				return;
			case 1:
				switch (mapKey(keyCode)) {
				case 1:
					upPressed = true;
					break;
				case 6:
					downPressed = true;
					break;
				case -7:
					cancelPressed = true;
					return;
				case -6:
				case 8:
					okPressed = true;
					return;
				}
				return;
			case 2:
				switch (mapKey(keyCode)) {
				case -7:
					cancelPressed = true;
					return;
				}
				return;
			}
			return;
		case 3:
			switch (mapKey(keyCode)) {
			case 1:
				upPressed = true;
				break;
			case 6:
				downPressed = true;
				break;
			case -7:
				cancelPressed = true;
				break;
			case -6:
			case 8:
				okPressed = true;
				break;
			}

			// Raw MIDP codes: 42 is the star key, and 49, 51, 55 and 57 are the number keys 1, 3,
			// 7 and 9.
			switch (keyCode) {
			case 42:
				starPressed = true;
				break;
			case 49:
				key1Pressed = true;
				break;
			case 51:
				key3Pressed = true;
				break;
			case 55:
				key7Pressed = true;
				break;
			case 57:
				key9Pressed = true;
				break;
			}

			return;
		case 4:
			switch (mapKey(keyCode)) {
			case 1:
				upPressed = true;
				break;
			case 6:
				downPressed = true;
				break;
			// Cancel on the task page sets rightPressed, which update treats as closing the page.
			// Accept is swallowed.
			case -7:
				rightPressed = true;
				return;
			case -6:
				return;
			}
			return;
		// State 5 takes no keys at all.
		case 5:
			return;
		case 6:
			switch (subState) {
			case 0:
				switch (mapKey(keyCode)) {
				case 1:
					upPressed = true;
					break;
				case 6:
					downPressed = true;
					break;
				case -7:
					cancelPressed = true;
					break;
				case -6:
				case 8:
					okPressed = true;
					return;
				}
				return;
			// Sub-page 1 takes no keys, because update runs its command without input.
			case 1:
				break;
			case 2:
				switch (mapKey(keyCode)) {
				case 1:
					upPressed = true;
					break;
				case 6:
					downPressed = true;
					break;
				case -7:
					cancelPressed = true;
					break;
				case -6:
				case 8:
					okPressed = true;
					return;
				}
				return;
			case 3:
				switch (mapKey(keyCode)) {
				case 1:
					upPressed = true;
					break;
				case 6:
					downPressed = true;
					break;
				case -7:
					cancelPressed = true;
					break;
				case -6:
				case 8:
					okPressed = true;
					return;
				}
				return;
			case 4:
				switch (mapKey(keyCode)) {
				case 2:
					leftPressed = true;
					return;
				case 5:
					rightPressed = true;
					return;
				case -7:
					cancelPressed = true;
					break;
				case -6:
				case 8:
					okPressed = true;
					return;
				}
				return;
			case 5:
				switch (mapKey(keyCode)) {
				case -7:
					// Cancel on sub-page 5 goes back to the menu here, without waiting for update.
					subState = 0;
					cursor = 0;
					return;
				}
				return;
			}
			return;
		case 7:
			switch (mapKey(keyCode)) {
			case 1:
				upPressed = true;
				break;
			case 6:
				downPressed = true;
				break;
			case -7:
				cancelPressed = true;
				break;
			case -6:
			case 8:
				okPressed = true;
				return;
			}
			return;
		}
	}

	/**
	 * Clears every one-shot flag. It is called from load, at the end of update and on each key
	 * release.
	 */
	private void resetKeyFlags() {
		okPressed = false;
		upPressed = false;
		downPressed = false;
		leftPressed = false;
		rightPressed = false;
		cancelPressed = false;
		infoPressed = false;
		starPressed = false;
		key1Pressed = false;
		key3Pressed = false;
		key7Pressed = false;
		key9Pressed = false;
	}

	// digit image index: 4 when higher, 5 when lower, 3 when equal
	private static byte compareValues(int val1, int val2) {
		// Only the sign of val1 - val2 matters: 7 against 5 gives 4, 5 against 7 gives 5, and
		// equal values give 3.
		if (val1 > val2) {
			return 4;
		}
		return val1 < val2 ? (byte) 5 : (byte) 3;
	}

	/**
	 * Releasing any key clears all flags, so a press and release that both land between two
	 * updates is lost.
	 */
	@Override
	public final void keyReleased(int keyCode) {
		resetKeyFlags();
	}

	/**
	 * Stamps save slot slot, from 1 to 3, with the current time in the fixed GMT+8 zone, then
	 * writes all three stamps to record 1 of the RmsDateInfo store. Any exception ends it
	 * silently, possibly after saveTimes has already changed.
	 */
	public final void saveDateRecord(int slot) {
		try {
			Calendar calendar = Calendar
					.getInstance(TimeZone.getTimeZone("GMT+8"));
			// MONTH counts from 0, hence the + 1.
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			// Minutes are zero-padded and hours are not, so hour 9 and minute 5 give 9:05.
			String str = minute >= 10 ? minute + "" : "0" + minute;
			str = year + "/" + month + "/" + day + "  " + hour + ":" + str;

			// A slot outside 1 to 3 throws here and is caught before anything is written.
			saveTimes[slot - 1] = str;

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DataOutputStream dataOutput = new DataOutputStream(output);

			// All three stamps are written as UTF strings in slot order, the layout that
			// loadDateRecord reads back.
			for (int index = 0; index < saveTimes.length; index++) {
				dataOutput.writeUTF(saveTimes[index]);
			}

			byte[] byteArray = output.toByteArray();
			RecordStore recordStore = RecordStore.openRecordStore(
					"RmsDateInfo", true);

			// In a new store the first addRecord gets record id 1, so setRecord then overwrites
			// record 1 whether the store was new or not.
			if (recordStore.getNumRecords() < 1) {
				recordStore.addRecord(byteArray, 0, byteArray.length);
			}

			recordStore.setRecord(1, byteArray, 0, byteArray.length);
			recordStore.closeRecordStore();

			dataOutput.close();
			output.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads the three stamps back from record 1 in the same order. With an empty store, saveTimes
	 * keeps its current values. A read that fails partway leaves the earlier slots replaced and
	 * the later ones unchanged.
	 */
	public final void loadDateRecord() {
		try {
			RecordStore recordStore = RecordStore.openRecordStore(
					"RmsDateInfo", true);

			if (recordStore.getNumRecords() != 0) {
				byte[] byteArray = recordStore.getRecord(1);
				ByteArrayInputStream input = new ByteArrayInputStream(
						byteArray);
				DataInputStream dataInput = new DataInputStream(input);

				for (int i = 0; i < saveTimes.length; i++) {
					saveTimes[i] = dataInput.readUTF();
				}

				dataInput.close();
				input.close();
			}
			recordStore.closeRecordStore();
		} catch (Exception ex) {
		}
	}
}
