/*
 * Runs an equipment workshop screen on a 176x208 canvas with a main menu and three flows: raising
 * one attribute level of an item for gold, merging a type-3 item's stats and id into a free socket
 * of a type 0 or 1 item, and emptying a socket while subtracting that item's stats again.
 * keyPressed only sets pressed flags, and only for keys the current state accepts; it ignores all
 * input while a popup message is shown. update reads those flags once per tick, moves cursors,
 * changes state or changes playerData, then clears them. paint draws from the same mode fields.
 * load must run before paint or update because it creates the layouts, selectedPair and images
 * both of them dereference, and unload nulls them again.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CraftScreen extends Page
{
	/**
	 * Top-level state read by paint, update and keyPressed: 0 main menu, 1 attribute upgrade, 2
	 * socketing, 3 socket removal.
	 */
	private byte mode;
	/**
	 * Inside mode 1: 0 shows the paged item list, 1 shows the attribute panel for selectedIndex.
	 */
	private byte subMode;
	/**
	 * Inside mode 2: 0 is the three-box pairing panel, 1 is the list that picks selectedPair[0], 2
	 * is the list that picks selectedPair[1].
	 */
	private byte craftMode;
	/**
	 * Inside mode 3: 0 shows the paged item list, 1 shows the socket row of selectedIndex.
	 */
	private byte removeMode;
	/**
	 * Top-left {x, y} points for the animated cursor, indexed by cursor; the length of this table
	 * (3) is also the wrap limit of the main menu.
	 */
	private short mainMenuPos[][] = 
	{
		{
			49, 79
		}, {
			49, 99
		}, {
			49, 119
		}
	};
	/**
	 * One cursor point per socket, 15 px apart, lined up with the socket icons that paint draws at
	 * 62 + i * 15.
	 */
	private short removeCursorPos[][] =
	{
		{
			61, 43
		}, {
			76, 43
		}, {
			91, 43
		}, {
			106, 43
		}, {
			121, 43
		}
	};
	/**
	 * Six list rows 21 px apart, matching the rows drawItemList draws at 32 + i * 21; update uses
	 * its length as the row count for up/down wrapping.
	 */
	private short itemSlotPos[][] =
	{
		{
			5, 30
		}, {
			5, 51
		}, {
			5, 72
		}, {
			5, 93
		}, {
			5, 114
		}, {
			5, 135
		}
	};
	/**
	 * Attribute rows of the upgrade panel, matching the craftData triples that paint draws at y 46
	 * + row * 21.
	 */
	private short weaponCursorPos[][] =
	{
		{
			15, 43
		}, {
			15, 64
		}, {
			15, 85
		}
	};
	/**
	 * The single confirm position used whenever subCursor is 1.
	 */
	private short confirmCursorPos[][] =
	{
		{
			44, 89
		}
	};
	/**
	 * Three boxes cycled with left/right: 0 opens the list that picks the receiving item, 1 opens
	 * the list that picks the type-3 item, 2 performs the socketing.
	 */
	private short forgeCursorPos[][] = 
	{
		{
			44, 20
		}, {
			111, 20
		}, {
			78, 73
		}
	};
	/**
	 * drawCursor increments this on every call and flips animFrame between 0 and 1 every third
	 * call; animFrame picks which half of cursorImage is shown.
	 */
	private short animTick;
	private short animFrame;
	/**
	 * Shared index into whatever menu, list row or socket the current state shows; each state
	 * change resets it to 0 because the position tables have different lengths.
	 */
	private byte cursor;
	private Image cursorImage;
	private Image tabImage;
	private Image pageImage;
	private Image socketImage;
	/**
	 * Entries 2 and 3 are digit strips handed to GameUtil.drawDigits with a digit width of
	 * getWidth() / 10.
	 */
	private Image itemImages[];
	private Image selectImage;
	/**
	 * Number of filled pages, ceil(itemCount / itemsPerPage); it is computed in load and again
	 * after socketing consumes an item.
	 */
	private byte pageCount;
	private byte page;
	/**
	 * Absolute inventory index, page * itemsPerPage + cursor, of the item chosen in the current
	 * flow.
	 */
	private byte selectedIndex;
	/**
	 * While true, keyPressed drops every key and paint overlays message; update clears it once
	 * messageTimer passes 30.
	 */
	private boolean messageShown;
	private short messageTimer;
	/**
	 * Set only together with a gold-shortage message, so that update can switch screens when that
	 * message closes.
	 */
	private boolean notEnoughGold;
	/**
	 * Copy of cursor on the attribute rows. It stays put when cursor resets to 0 for the confirm
	 * step, so paint keeps showing the cost of the chosen attribute.
	 */
	private byte craftCursor;
	private String message;
	/**
	 * Description of the socketed item under the removal cursor, or "" for an empty socket.
	 */
	private String slotHint;
	/**
	 * In the upgrade flow this is the craftData offset cursor * 3 of the chosen triple; in the
	 * removal flow it is the chosen socket index.
	 */
	private int selectedSlot;
	/**
	 * Second-level step shared by the upgrade panel and the socket row: 0 chooses a row or socket,
	 * 1 waits for confirm.
	 */
	private int subCursor;
	/**
	 * Row tables for GameUtil.drawLayout, one per screen shape; they are built in load and nulled
	 * in unload.
	 */
	private short mainLayout[][];
	private short inlayLayout[][];
	private short craftLayout[][];
	private short chooseLayout[][];
	private short removeLayout[][];
	/**
	 * Indexed by the first value of each craftData triple; the same value plus 3 indexes the
	 * item's stats, so attribute k is shown from stats[k + 3].
	 */
	private final String attributeNames[] =
	{
		"\u5916\u529f", "\u8eab\u6cd5", "\u5185\u529f", "\u5185\u529b", "\u4f24\u5bb3", "\u9632\u5fa1",
		"\u8840\u6c14", "\u771f\u6c14", "\u547d\u4e2d", "\u4f1a\u5fc3", "\u8eb2\u95ea"
	};
	/**
	 * keyPressed sets these flags and update consumes them. clearKeys resets them at the end of
	 * update and on keyReleased, so a press acts on a single tick, unless an update branch returns
	 * early and the flag survives until release.
	 */
	private boolean pressedOk;
	private boolean pressedUp;
	private boolean pressedDown;
	boolean pressedLeft;
	private boolean pressedRight;
	private boolean pressedBack;
	/**
	 * [0] holds the inventory index of the item that receives the socket and [1] that of the
	 * type-3 item; -1 means not chosen yet.
	 */
	private short selectedPair[];
	/**
	 * Scroll state for drawScrollText. Every cursor or page move resets it to 20, so new text
	 * holds still for 20 frames before it starts to scroll.
	 */
	private short scrollOffset;
	/** Cleared by ScreenTransition's kind 5, a battle transition that this code never starts. */
	boolean expanded;

	/**
	 * Sets only the starting values; layouts, images and selectedPair exist only after load.
	 */
	public CraftScreen()
	{
		mode = 0;
		subMode = 0;
		craftMode = 0;
		removeMode = 0;
		animTick = 0;
		animFrame = 0;
		cursor = 0;
		cursorImage = null;
		selectImage = null;
		itemImages = null;
		pageCount = 0;
		page = 0;
		selectedIndex = 0;
		messageShown = false;
		messageTimer = 0;
		notEnoughGold = false;
		craftCursor = 0;
		message = "";
		slotHint = "";
		selectedSlot = 0;
		subCursor = 0;
		pressedUp = false;
		pressedDown = false;
		pressedLeft = false;
		pressedRight = false;
		pressedBack = false;
		// Matches the reset value used on every cursor move, so the first text also holds for 20
		// frames.
		scrollOffset = 20;
	}

	/**
	 * Rebuilds the per-screen tables and selection, returns all flow states to the main menu,
	 * recomputes pageCount and loads the images.
	 */
	public final void load()
	{
		// Each row is four shorts interpreted by GameUtil.drawLayout; the rows in the 193 column
		// sit on the footer strip that every screen draws.
		mainLayout = (new short[][]
				{
					{
						1, 19, 19, 2
					}, {
						2, 0, 32, 2
					}, {
						1, 12, 45, 2
					}, {
						1, 19, 75, 80
					}, {
						2, 0, 88, 80
					}, {
						2, 5, 75, 100
					}, {
						2, 3, 88, 100
					}, {
						2, 7, 75, 120
					}, {
						2, 3, 88, 120
					}, {
						0, 12, 12, 193
					}, {
						0, 13, 25, 193
					}, {
						0, 14, 141, 193
					}, {
						0, 15, 154, 193
					}
				});
		inlayLayout = (new short[][]
				{
					{
						0, 4, 19, 2
					}, {
						0, 5, 32, 2
					}, {
						0, 12, 12, 193
					}, {
						0, 13, 25, 193
					}, {
						0, 14, 141, 193
					}, {
						0, 15, 154, 193
					}
				});
		craftLayout = (new short[][]
				{
					{
						1, 19, 19, 2
					}, {
						2, 0, 32, 2
					}, {
						1, 12, 45, 2
					}, {
						1, 19, 75, 90
					}, {
						2, 0, 88, 90
					}, {
						0, 12, 12, 193
					}, {
						0, 13, 25, 193
					}, {
						0, 14, 141, 193
					}, {
						0, 15, 154, 193
					}
				});
		chooseLayout = (new short[][]
				{
					{
						1, 19, 19, 2
					}, {
						2, 0, 32, 2
					}, {
						1, 12, 45, 2
					}, {
						2, 5, 75, 89
					}, {
						2, 6, 88, 89
					}, {
						0, 12, 12, 193
					}, {
						0, 13, 25, 193
					}, {
						0, 14, 141, 193
					}, {
						0, 15, 154, 193
					}
				});
		removeLayout = (new short[][]
				{
					{
						1, 19, 19, 2
					}, {
						2, 0, 32, 2
					}, {
						1, 12, 45, 2
					}, {
						2, 3, 36, 62
					}, {
						2, 4, 49, 62
					}, {
						2, 7, 74, 90
					}, {
						2, 8, 87, 90
					}, {
						0, 12, 12, 193
					}, {
						0, 13, 25, 193
					}, {
						0, 14, 141, 193
					}, {
						0, 15, 154, 193
					}
				});
		// Both slots start as -1, the value paint and the socketing checks treat as "nothing
		// chosen".
		selectedPair = new short[2];
        selectedPair[0] = -1;
        selectedPair[1] = -1;
        mode = 0;
        subMode = 0;
        craftMode = 0;
        removeMode = 0;
        messageTimer = 0;
        animTick = 0;
        page = 0;
        messageShown = false;
        message = "";
        slotHint = "";
        // Ceiling division: 13 items at 6 per page gives 13 % 6 = 1, so 13 / 6 + 1 = 3 pages; 12
        // items give exactly 2. With an empty inventory pageCount is 0, so every page >= pageCount
        // guard holds and OK does nothing.
        pageCount = (byte)(((GameApp)game).playerData.getItemCount() % GameUtil.itemsPerPage == 0 ? ((GameApp)game).playerData.getItemCount() / GameUtil.itemsPerPage : ((GameApp)game).playerData.getItemCount() / GameUtil.itemsPerPage + 1);
        // An exception from any createImage is swallowed, so the images after the one that failed
        // are not assigned, and paint dereferences them later.
        try
        {
            cursorImage = Image.createImage("/system/5.png");
            tabImage = Image.createImage("/system/12.png");
            itemImages = new Image[6];
            itemImages[0] = Image.createImage("/system/6.png");
            itemImages[1] = Image.createImage("/system/7.png");
            itemImages[2] = Image.createImage("/system/8.png");
            itemImages[3] = Image.createImage("/system/9_0.png");
            itemImages[4] = Image.createImage("/system/9_1.png");
            itemImages[5] = Image.createImage("/system/9_2.png");
            pageImage = Image.createImage("/system/13.png");
            socketImage = Image.createImage("/system/14.png");
            selectImage = Image.createImage("/system/15.png");
        }
        catch(Exception _ex) { }
	}

	/**
	 * Drops the tables and images; load must run again before this screen is painted or updated.
	 */
	public final void unload()
	{
		selectedPair = null;
		selectImage = null;
		tabImage = null;
		socketImage = null;
		cursorImage = null;
		itemImages = null;
		pageImage = null;
		mainLayout = null;
		inlayLayout = null;
		craftLayout = null;
		chooseLayout = null;
		removeLayout = null;
	}

	/**
	 * Draws the current state's screen from scratch each frame and draws the popup last so that it
	 * lies on top.
	 */
	public final void paint(Graphics graphics)
	{
		switch(mode)
		{
		case 0: // '\0'
			
        	// Header, body and footer strips covering the full 176x208 screen; every state starts
        	// with these three panels.
        	GameUtil.drawPanel(graphics, 0, 0, 176, 17, GameUtil.headerImage, (byte)1);
        	GameUtil.drawPanel(graphics, 0, 17, 176, 174, GameUtil.bodyImage, (byte)2);
        	GameUtil.drawPanel(graphics, 0, 191, 176, 17, GameUtil.headerImage, (byte)1);
        	// Three bars behind the three main-menu entries, 20 px apart like mainMenuPos.
        	GameUtil.drawPanel(graphics, 32, 78, 112, 17, GameUtil.headerImage, (byte)1);
        	GameUtil.drawPanel(graphics, 32, 98, 112, 17, GameUtil.headerImage, (byte)1);
        	GameUtil.drawPanel(graphics, 32, 118, 112, 17, GameUtil.headerImage, (byte)1);
			GameUtil.drawLayout(graphics, mainLayout);
			drawCursor(graphics, mainMenuPos);
			break;

		case 1: // '\001'
			switch(subMode)
			{
			case 0: // '\0'
				
				GameUtil.drawPanel(graphics, 0, 0, 176, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174, GameUtil.bodyImage, (byte)2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 2, 154, 172, 35, GameUtil.frameImage, (byte)3);
				// Player gold drawn in the header at x 158 with the digit strip at index 3.
				GameUtil.drawDigits(graphics, itemImages[3], ((GameApp)game).playerData.gold, 158, 5, itemImages[3].getWidth() / 10, itemImages[3].getHeight(), 24);
				GameUtil.drawLayout(graphics, inlayLayout);
				drawArrow(graphics, (byte)4, 158, 1);
				drawItemList(graphics);
				drawPageIndicator(graphics);
				// The right key can move past the last filled page, and such a page has no item
				// under the cursor, so the description and cursor are skipped.
				if(page >= pageCount)
					break;
				// The description of the highlighted item scrolls in the footer box.
				drawScrollText(graphics, 5, ((GameApp)game).playerData.getItem(page * GameUtil.itemsPerPage + cursor).description);
				drawCursor(graphics, itemSlotPos);
				break;

			case 1: // '\001'
				
				GameUtil.drawPanel(graphics, 0, 0, 176, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174, GameUtil.bodyImage, (byte)2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 2, 135, 172, 54, GameUtil.frameImage, (byte)3);
				GameUtil.drawPanel(graphics, 63, 88, 47, 17, GameUtil.headerImage, (byte)1);
				graphics.setColor(0xffffff);
				graphics.drawString("\u953b\u9020\u9700\u8981\uff1a             \u91d1", 88, 114, 17);
				// Cost is craftCost[attribute][current level] for the triple at craftCursor;
				// craftCursor 1 reads craftData[3] and craftData[4].
				GameUtil.drawDigits(
					graphics,
					itemImages[2],
					GameUtil.craftCost[((GameApp)game).playerData.getItem(selectedIndex).craftData[craftCursor * 3]][((GameApp)game).playerData.getItem(selectedIndex).craftData[craftCursor * 3 + 1]],
					130,	
					119,	
					itemImages[2].getWidth() / 10,		  
					itemImages[2].getHeight(),			  
					24);	
				graphics.setColor(0xffffff);
				graphics.drawString("\u953b\u9020\u53ef\u5f3a\u5316\u88c5\u5907", 88, 155, 17);
				drawArrow(graphics, (byte)4, 158, 1);
				GameUtil.drawDigits(graphics, itemImages[3], ((GameApp)game).playerData.gold, 158, 5, itemImages[3].getWidth() / 10, itemImages[3].getHeight(), 24);
				GameUtil.drawLayout(graphics, craftLayout);
				// Colours the item name by stats[0], with one colour each for 0 to 3; other values
				// keep whatever colour is current.
				switch(((GameApp)game).playerData.getItem(selectedIndex).stats[0])
				{
				case 0: // '\0'
					graphics.setColor(0xffffff);
					break;

				case 1: // '\001'
					graphics.setColor(0xccff00);
					break;

				case 2: // '\002'
					graphics.setColor(0x00e3ff);
					break;
				case 3: // '\003'
					graphics.setColor(0xdc87ff);
					break;
				}
				graphics.drawString(((GameApp)game).playerData.getItem(selectedIndex).name, 89, 24, 17);
				graphics.setColor(0xffffff);
				// Walks craftData in triples {attribute, current level, level cap}, one row per
				// triple, and shows the attribute name, the current stat value, then the level and
				// the cap with tab frames 11 and 12 between them.
				for(int i = 0; i < ((GameApp)game).playerData.getItem(selectedIndex).craftData.length; i += 3)
				{
					graphics.drawString(attributeNames[((GameApp)game).playerData.getItem(selectedIndex).craftData[i]], 52, 46 + (i / 3) * 21, 17);
					GameUtil.drawDigits(
						graphics,
						itemImages[2],
						((GameApp)game).playerData.getItem(selectedIndex).stats[((GameApp)game).playerData.getItem(selectedIndex).craftData[i] + 3],
						79,	
						50 + (i / 3) * 21, 
						itemImages[2].getWidth() / 10,			  
						itemImages[2].getHeight(),			  
						20);	
					drawArrow(graphics, (byte)11, 105, 46 + (i / 3) * 21);
					GameUtil.drawDigits(graphics, itemImages[2], ((GameApp)game).playerData.getItem(selectedIndex).craftData[i + 1], 137, 50 + (i / 3) * 21, itemImages[2].getWidth() / 10, itemImages[2].getHeight(), 24);
					drawArrow(graphics, (byte)12, 132, 46 + (i / 3) * 21);
					GameUtil.drawDigits(graphics, itemImages[2], ((GameApp)game).playerData.getItem(selectedIndex).craftData[i + 2], 142, 50 + (i / 3) * 21, itemImages[2].getWidth() / 10, itemImages[2].getHeight(), 20);
				}

				// The cursor sits on the attribute rows while choosing and on the confirm spot
				// once a row is picked.
				switch(subCursor)
				{
				case 0: // '\0'
					drawCursor(graphics, weaponCursorPos);
					break;

				case 1: // '\001'
					drawCursor(graphics, confirmCursorPos);
					break;
				}
				break;
			}
			break;

		case 2: // '\002'
			switch(craftMode)
			{
			case 0: // '\0'
				
				GameUtil.drawPanel(graphics, 0, 0, 176, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174, GameUtil.bodyImage, (byte)2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17, GameUtil.headerImage, (byte)1);
				// Two boxes for the chosen pair and a bar for the confirm box, matching the three
				// forgeCursorPos targets.
				GameUtil.drawPanel(graphics, 31, 34, 42, 38, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 99, 34, 42, 38, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 63, 87, 47, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 2, 135, 172, 54, GameUtil.frameImage, (byte)3);
				// The fixed socketing price, GameUtil.forgeGold, shown in the middle text line.
				GameUtil.drawDigits(graphics, itemImages[2], GameUtil.forgeGold, 124, 119, itemImages[2].getWidth() / 10, itemImages[2].getHeight(), 24);
				graphics.setColor(0xffffff);
				graphics.drawString("\u9576\u5d4c\u9700\u8981\uff1a         \u91d1", 88, 114, 17);
				// One prompt per forgeCursorPos entry, picked by cursor (0 to 2).
				String _ftitle[] = 
				{
					"\u8bf7\u9009\u62e9\u6b66\u5668", "\u8bf7\u9009\u62e9\u5370\u8bb0", "\u786e\u8ba4\u952e\u9576\u5d4c\u5370\u8bb0"
				};
				graphics.drawString(_ftitle[cursor], 88, 155, 17);
				drawArrow(graphics, (byte)4, 158, 1);
				GameUtil.drawDigits(graphics, itemImages[3], ((GameApp)game).playerData.gold, 158, 5, itemImages[3].getWidth() / 10, itemImages[3].getHeight(), 24);
				GameUtil.drawLayout(graphics, chooseLayout);
				drawCursor(graphics, forgeCursorPos);
				// selectImage is a strip of three equal frames, and the clip shows one of them:
				// frame 0 when the receiving item is type 0, frame 1 otherwise.
				if(selectedPair[0] != -1)
				{
					graphics.setClip(40, 40, selectImage.getWidth() / 3, selectImage.getHeight());
					if(((GameApp)game).playerData.getItem(selectedPair[0]).type == 0)
						graphics.drawImage(selectImage, 40, 40, 20);
					else
						graphics.drawImage(selectImage, 40 - selectImage.getWidth() / 3, 40, 20);
				}
				if(selectedPair[1] != -1)
				{
					graphics.setClip(107, 40, selectImage.getWidth() / 3, selectImage.getHeight());
					// Shifting the strip left by twice the frame width (<< 1) shows frame 2 for
					// the type-3 item.
					graphics.drawImage(selectImage, 107 - (selectImage.getWidth() / 3 << 1), 40, 20);
				}
				// Restores the full-screen clip so later drawing is not cut to the marker box.
				graphics.setClip(0, 0, 176, 208);
				break;

			// Picker list for the receiving item; it draws exactly like craftMode 2, and only
			// update applies different checks.
			case 1: // '\001'
				
				GameUtil.drawPanel(graphics, 0, 0, 176, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174, GameUtil.bodyImage, (byte)2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 2, 154, 172, 35, GameUtil.frameImage, (byte)3);
				GameUtil.drawDigits(graphics, itemImages[3], ((GameApp)game).playerData.gold, 158, 5, itemImages[3].getWidth() / 10, itemImages[3].getHeight(), 24);
				GameUtil.drawLayout(graphics, inlayLayout);
				drawArrow(graphics, (byte)4, 158, 1);
				drawItemList(graphics);
				drawPageIndicator(graphics);
				if(page >= pageCount)
					break;
				drawScrollText(graphics, 5, ((GameApp)game).playerData.getItem(page * GameUtil.itemsPerPage + cursor).description);
				drawCursor(graphics, itemSlotPos);
				break;

			case 2: // '\002'
				
				GameUtil.drawPanel(graphics, 0, 0, 176, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174, GameUtil.bodyImage, (byte)2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 2, 154, 172, 35, GameUtil.frameImage, (byte)3);
				GameUtil.drawDigits(graphics, itemImages[3], ((GameApp)game).playerData.gold, 158, 5, itemImages[3].getWidth() / 10, itemImages[3].getHeight(), 24);
				GameUtil.drawLayout(graphics, inlayLayout);
				drawArrow(graphics, (byte)4, 158, 1);
				drawItemList(graphics);
				drawPageIndicator(graphics);
				if(page >= pageCount)
					break;
				drawScrollText(graphics, 5, ((GameApp)game).playerData.getItem(page * GameUtil.itemsPerPage + cursor).description);
				drawCursor(graphics, itemSlotPos);
				break;
			}
			break;

		case 3: // '\003'
			switch(removeMode)
			{
			case 0: // '\0'
				
				GameUtil.drawPanel(graphics, 0, 0, 176, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174, GameUtil.bodyImage, (byte)2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 2, 154, 172, 35, GameUtil.frameImage, (byte)3);
				GameUtil.drawDigits(graphics, itemImages[3], ((GameApp)game).playerData.gold, 158, 5, itemImages[3].getWidth() / 10, itemImages[3].getHeight(), 24);
				GameUtil.drawLayout(graphics, inlayLayout);
				drawArrow(graphics, (byte)4, 158, 1);
				drawItemList(graphics);
				drawPageIndicator(graphics);
				if(page >= pageCount)
					break;
				drawScrollText(graphics, 5, ((GameApp)game).playerData.getItem(page * GameUtil.itemsPerPage + cursor).description);
				drawCursor(graphics, itemSlotPos);
				break;

			case 1: // '\001'
				
				GameUtil.drawPanel(graphics, 0, 0, 176, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 0, 17, 176, 174, GameUtil.bodyImage, (byte)2);
				GameUtil.drawPanel(graphics, 0, 191, 176, 17, GameUtil.headerImage, (byte)1);
				GameUtil.drawPanel(graphics, 2, 135, 172, 54, GameUtil.frameImage, (byte)3);
				GameUtil.drawPanel(graphics, 2, 57, 172, 22, GameUtil.frameImage, (byte)3);
				GameUtil.drawPanel(graphics, 63, 88, 47, 17, GameUtil.headerImage, (byte)1);
				// The fixed removal price, GameUtil.printGold, shown in the middle text line.
				GameUtil.drawDigits(graphics, itemImages[2], GameUtil.printGold, 124, 119, itemImages[2].getWidth() / 10, itemImages[2].getHeight(), 24);
				graphics.setColor(0xffffff);
				graphics.drawString("\u6d88\u5370\u9700\u8981\uff1a         \u91d1", 88, 114, 17);
				// Shows the description of the socketed item under the cursor, prepared by update.
				drawScrollText(graphics, 5, slotHint);
				drawArrow(graphics, (byte)4, 158, 1);
				GameUtil.drawDigits(graphics, itemImages[3], ((GameApp)game).playerData.gold, 158, 5, itemImages[3].getWidth() / 10, itemImages[3].getHeight(), 24);
				GameUtil.drawLayout(graphics, removeLayout);
				
				// One icon per socket at x 62 + i * 15, one pixel right of the matching
				// removeCursorPos; frame 7 marks an empty socket (0) and frame 6 a filled one.
				for(int i = 0; i < ((GameApp)game).playerData.getItem(selectedIndex).sockets.length; i++)
					if(((GameApp)game).playerData.getItem(selectedIndex).sockets[i] == 0)
						drawArrow(graphics, (byte)7, 62 + i * 15, 61);
					else
						drawArrow(graphics, (byte)6, 62 + i * 15, 61);

				switch(subCursor)
				{
				case 0: // '\0'
					drawCursor(graphics, removeCursorPos);
					break;

				case 1: // '\001'
					drawCursor(graphics, confirmCursorPos);
					break;
				}
				break;
			}
			break;
		}
		// The box width is estimated at 12 px per character plus 10, centred on x 88. A
		// 4-character message gives width 58 starting at 88 - 24 - 5 = 59.
		if(messageShown)
		{
			String _msg = message;
			GameUtil.drawPanel(graphics, 88 - _msg.length() * 12 / 2 - 5, 93, _msg.length() * 12 + 10, 23, GameUtil.bodyImage, (byte)2);
			graphics.setColor(0xffffff);
			graphics.drawString(_msg, 88, 98, 17);
		}
	}

	/**
	 * Acts on the pressed flags for the current state. It handles at most one key per tick because
	 * the key checks form an else-if chain.
	 */
	public final void update()
	{
		switch(mode)
		{
		case 0: // '\0'
			
			// Up and down wrap around the three entries: up from 0 goes to 2, down from 2 goes to
			// 0.
			if(pressedUp)
			{
				cursor--;
				if(cursor < 0)
					cursor = (byte)(mainMenuPos.length - 1);
			} 
			else
			if(pressedDown)
			{
				cursor++;
				if(cursor > mainMenuPos.length - 1)
					cursor = 0;
			} 
			else
			if(pressedOk)
			{
				// Each flow starts at its first sub-state with cursor 0. The socketing flow also
				// clears selectedPair so that earlier choices do not carry over.
				switch(cursor)
				{
				case 0: // '\0'
					mode = 1;
					page = 0;
					cursor = 0;
					subMode = 0;
					break;

				case 1: // '\001'
					selectedPair[0] = -1;
					selectedPair[1] = -1;
					mode = 2;
					craftMode = 0;
					cursor = 0;
					break;

				case 2: // '\002'
					mode = 3;
					removeMode = 0;
					page = 0;
					cursor = 0;
					break;
				}
			} 
			else if(pressedBack) 
			{
				((GameApp)game).session.run(new String[] { "stage", "3", "0" }, false);
			}
			break;

		case 1: // '\001'
			switch(subMode)
			{
			case 0: // '\0'
				
				// List navigation, repeated unchanged in three other list states. Up from row 0
				// goes to the last row on a full page, and on the last filled page it goes to the
				// last real item: 14 items at 6 per page on page 2 gives 14 - 12 - 1 = 1.
				if(pressedUp)
				{
					cursor--;
					scrollOffset = 20;
					if(cursor < 0 && page != pageCount - 1)
						cursor = (byte)(itemSlotPos.length - 1);
					if(cursor < 0 && page == pageCount - 1)
						cursor = (byte)(((GameApp)game).playerData.getItemCount() - page * GameUtil.itemsPerPage - 1);
				} 
				else
				if(pressedDown)
				{
					// Down wraps to row 0 past the row count; the break skips the item-count
					// check, which is unneeded because row 0 is always valid there.
					cursor++;
					scrollOffset = 20;
					if(cursor > itemSlotPos.length - 1)
					{
						cursor = 0;
						break;
					}
					// On a short last page, moving below the last item also wraps to row 0.
					if(cursor + page * GameUtil.itemsPerPage >= ((GameApp)game).playerData.getItemCount())
						cursor = 0;
				} else
				if(pressedLeft)
				{
					// At page 0 this returns before clearKeys and the message timer run for this
					// tick.
					if(page <= 0)
					{
						return;
					}
					else
					{
						page--;
						scrollOffset = 20;
					}
					// When landing on the last filled page with cursor below its last item, cursor
					// is pulled back to that item.
					if(cursor + page * GameUtil.itemsPerPage > ((GameApp)game).playerData.getItemCount() - 1 && page == pageCount - 1)
						cursor = (byte)(((GameApp)game).playerData.getItemCount() - page * GameUtil.itemsPerPage - 1);
				} else
				if(pressedRight)
				{
					// Paging right stops at GameUtil.maxPages - 1, not at pageCount, so empty
					// pages past the inventory can be shown.
					if(page >= GameUtil.maxPages - 1)
					{
						return;
					}
					else
					{
						page++;
						scrollOffset = 20;
					}
					if(cursor + page * GameUtil.itemsPerPage > ((GameApp)game).playerData.getItemCount() - 1 && page == pageCount - 1)
						cursor = (byte)(((GameApp)game).playerData.getItemCount() - page * GameUtil.itemsPerPage - 1);
				} else
				if(pressedOk)
				{
					// The checks run in order: the item needs craftData, its type must be 0, 1 or
					// 2, and it must not be equipped. The first failing check shows its message
					// and stays on the list.
					if(page >= pageCount)
					{
						return;
					}
					else
					{
						selectedIndex = (byte)(page * GameUtil.itemsPerPage + cursor);
						if(((GameApp)game).playerData.getItem(selectedIndex).craftData == null)
						{
							message = "\u6b64\u7269\u54c1\u65e0\u953b\u9020\u5c5e\u6027";
							messageShown = true;
							return;
						}
						if(((GameApp)game).playerData.getItem(selectedIndex).type != 0 && ((GameApp)game).playerData.getItem(selectedIndex).type != 1 && ((GameApp)game).playerData.getItem(selectedIndex).type != 2)
						{
							message = "\u65e0\u6cd5\u953b\u9020\u7684\u7269\u54c1";
							messageShown = true;
							return;
						}
						// equipped is indexed by item type and holds inventory indices, so this
						// compares the chosen index with the one equipped in the slot for the
						// item's type.
						if(selectedIndex == ((GameApp)game).playerData.equipped[((GameApp)game).playerData.getItem(selectedIndex).type])
						{
							message = "\u8bf7\u5148\u5378\u4e0b\u88c5\u5907";
							messageShown = true;
							return;
						}
						subCursor = 0;
						subMode = 1;
						cursor = 0;
					}
				} else
				if(pressedBack)
				{
					mode = 0;
					cursor = 0;
				}
				break;

			case 1: // '\001'
				switch(subCursor)
				{
				case 0: // '\0'
					
					// Rows wrap over craftData.length / 3 triples, and craftCursor follows so the
					// cost shown matches the row.
					if(pressedUp)
					{
						cursor--;
						if(cursor < 0)
							cursor = (byte)(((GameApp)game).playerData.getItem(selectedIndex).craftData.length / 3 - 1);
						craftCursor = cursor;
					} else
					if(pressedDown)
					{
						cursor++;
						if(cursor > ((GameApp)game).playerData.getItem(selectedIndex).craftData.length / 3 - 1)
							cursor = 0;
						craftCursor = cursor;
					} else
					if(pressedOk)
					{
						// Keeps the offset of the chosen triple and moves the cursor to the
						// confirm spot.
						subCursor = 1;
						selectedSlot = cursor * 3;
						cursor = 0;
					} else
					if(pressedBack)
					{
						subMode = 0;
						cursor = 0;
						craftCursor = 0;
					}
					break;

				case 1: // '\001'
					
					// Gold is checked before the level cap, then the cost is deducted, the level
					// rises by one and the stat grows by craftGain[attribute]. For the triple {2,
					// 1, 5}: cost craftCost[2][1], the level becomes 2 and stats[5] +=
					// craftGain[2].
					if(pressedOk)
					{	
						Item _item = ((GameApp)game).playerData.getItem(selectedIndex);
						if(((GameApp)game).playerData.gold < GameUtil.craftCost[_item.craftData[selectedSlot]][_item.craftData[selectedSlot + 1]])
						{
							messageShown = true;
							notEnoughGold = true;
							message = "\u91d1\u94b1\u4e0d\u8db3";
							return;
						}
						if(_item.craftData[selectedSlot + 1] >= _item.craftData[selectedSlot + 2])
						{
							message = "\u953b\u9020\u5df2\u6ee1";
							messageShown = true;
							return;
						}
						((GameApp)game).playerData.addGold(-GameUtil.craftCost[_item.craftData[selectedSlot]][_item.craftData[selectedSlot + 1]]);
						
						_item.craftData[selectedSlot + 1]++;
						_item.stats[_item.craftData[selectedSlot] + 3] += GameUtil.craftGain[_item.craftData[selectedSlot]];
						
						// After success the panel returns to the attribute rows at row 0 with the
						// success message shown.
						subCursor = 0;
						message = "\u953b\u9020\u6210\u529f";
						notEnoughGold = false;
						cursor = 0;
						craftCursor = 0;
						messageShown = true;
					} else
					if(pressedBack)
					{
						subCursor = 0;
						cursor = 0;
						craftCursor = 0;
					}
					break;
				}
				break;
			}
			break;

		case 2: // '\002'
			switch(craftMode)
			{
			case 0: // '\0'
				
				// Left and right wrap around the three boxes.
				if(pressedLeft)
				{
					cursor--;
					if(cursor < 0)
						cursor = (byte)(forgeCursorPos.length - 1);
				} else
				if(pressedRight)
				{
					cursor++;
					if(cursor > forgeCursorPos.length - 1)
						cursor = 0;
				} else
				if(pressedOk)
				{
					switch(cursor)
					{
					case 0: // '\0'
						craftMode = 1;
						cursor = 0;
						page = 0;
						break;

					case 1: // '\001'
						craftMode = 2;
						cursor = 0;
						page = 0;
						break;

					case 2: // '\002'
						// Gold is checked first, then that both items are chosen; either failure
						// leaves the selection in place.
						if(((GameApp)game).playerData.gold < GameUtil.forgeGold)
						{
							messageShown = true;
							notEnoughGold = true;
							message = "\u91d1\u94b1\u4e0d\u8db3";
							return;
						}
						if(selectedPair[0] == -1 || selectedPair[1] == -1)
						{
							message = "\u6761\u4ef6\u4e0d\u8db3\u65e0\u6cd5\u9576\u5d4c";
							messageShown = true;
							return;
						}
						
						// Both items are read by inventory index before the type-3 item is
						// removed.
						Item _target = ((GameApp)game).playerData.getItem(selectedPair[0]);
						Item _seal = ((GameApp)game).playerData.getItem(selectedPair[1]);
						// Adds stats[3] to stats[12] of the type-3 item onto the receiver; removal
						// subtracts the same range, so the two steps undo each other.
						for(int i = 3; i < 13; i++)
							_target.stats[i] += _seal.stats[i];
						// The item id goes into the first socket holding 0.
						for(int i = 0; i < _target.sockets.length; i++)
						{
							if(_target.sockets[i] == 0)
							{
								_target.sockets[i] = (short)((GameApp)game).playerData.getItem(selectedPair[1]).id;
								break;
							}
						}
						
						((GameApp)game).playerData.addItem(selectedPair[1], -1, false);
						// The inventory has just changed, so the page count is recomputed before
						// the next list is drawn.
						pageCount = (byte)(((GameApp)game).playerData.getItemCount() % GameUtil.itemsPerPage == 0 ? ((GameApp)game).playerData.getItemCount() / GameUtil.itemsPerPage : ((GameApp)game).playerData.getItemCount() / GameUtil.itemsPerPage + 1);
						// Clears both choices so the next socketing starts empty.
						selectedPair[0] = -1;
						selectedPair[1] = -1;
						((GameApp)game).playerData.addGold(-GameUtil.forgeGold);
						message = "\u9576\u5d4c\u6210\u529f";
						messageShown = true;
						break;
					}
				} else
				if(pressedBack)
				{
					cursor = 0;
					mode = 0;
				}
				break;
			
			case 1: // '\001'
				
				if(pressedUp)
				{
					cursor--;
					scrollOffset = 20;
					if(cursor < 0 && page != pageCount - 1)
						cursor = (byte)(itemSlotPos.length - 1);
					if(cursor < 0 && page == pageCount - 1)
						cursor = (byte)(((GameApp)game).playerData.getItemCount() - page * GameUtil.itemsPerPage - 1);
				} else
				if(pressedDown)
				{
					cursor++;
					scrollOffset = 20;
					if(cursor > itemSlotPos.length - 1)
					{
						cursor = 0;
						break;
					}
					if(cursor + page * GameUtil.itemsPerPage >= ((GameApp)game).playerData.getItemCount())
						cursor = 0;
				} else
				if(pressedLeft)
				{
					if(page <= 0)
					{
						return;
					}
					else
					{
						page--;
						scrollOffset = 20;
					}
					if(cursor + page * GameUtil.itemsPerPage > ((GameApp)game).playerData.getItemCount() - 1 && page == pageCount - 1)
						cursor = (byte)(((GameApp)game).playerData.getItemCount() - page * GameUtil.itemsPerPage - 1);
				} else
				if(pressedRight)
				{
					if(page >= GameUtil.maxPages - 1)
					{
						return;
					}
					else
					{
						page++;
						scrollOffset = 20;
					}
					if(cursor + page * GameUtil.itemsPerPage > ((GameApp)game).playerData.getItemCount() - 1 && page == pageCount - 1)
						cursor = (byte)(((GameApp)game).playerData.getItemCount() - page * GameUtil.itemsPerPage - 1);
				} else
				if(pressedOk)
				{
					// The receiver must be type 0 or 1, must not be equipped, must have sockets
					// and must have at least one empty socket.
					selectedIndex = (byte)(page * GameUtil.itemsPerPage + cursor);
					if(page >= pageCount)
					{
						return;
					}
					else
					{
						if(((GameApp)game).playerData.getItem(selectedIndex).type != 0 && ((GameApp)game).playerData.getItem(selectedIndex).type != 1)
						{
							message = "\u65e0\u6cd5\u9576\u5d4c\u7684\u7269\u54c1";
							messageShown = true;
							return;
						}
						if(selectedIndex == ((GameApp)game).playerData.equipped[((GameApp)game).playerData.getItem(selectedIndex).type])
						{
							message = "\u8bf7\u5148\u5378\u4e0b\u88c5\u5907";
							messageShown = true;
							return;
						}
						if(((GameApp)game).playerData.getItem(selectedIndex).sockets == null)
						{
							message = "\u6b64\u7269\u54c1\u65e0\u63d2\u69fd";
							messageShown = true;
							return;
						}
						boolean _fullSlots = true;
						// A socket holding 0 counts as empty; a single empty socket is enough.
						for(int i = 0; i < ((GameApp)game).playerData.getItem(selectedIndex).sockets.length; i++)
							if(((GameApp)game).playerData.getItem(selectedIndex).sockets[i] == 0)
								_fullSlots = false;
						if(_fullSlots)
						{
							message = "\u63d2\u69fd\u5df2\u6ee1";
							messageShown = true;
							return;
						}
						// Records the receiver and returns to the pairing panel.
						selectedPair[0] = (short)selectedIndex;
						craftMode = 0;
						cursor = 0;
					}
				} else
				if(pressedBack)
				{
					craftMode = 0;
					cursor = 0;
				}
				break;

			case 2: // '\002'
				
				if(pressedUp)
				{
					cursor--;
					scrollOffset = 20;
					if(cursor < 0 && page != pageCount - 1)
						cursor = (byte)(itemSlotPos.length - 1);
					if(cursor < 0 && page == pageCount - 1)
						cursor = (byte)(((GameApp)game).playerData.getItemCount() - page * GameUtil.itemsPerPage - 1);
				} else
				if(pressedDown)
				{
					cursor++;
					scrollOffset = 20;
					if(cursor > itemSlotPos.length - 1)
					{
						cursor = 0;
						break;
					}
					if(cursor + page * GameUtil.itemsPerPage >= ((GameApp)game).playerData.getItemCount())
						cursor = 0;
				} else
				if(pressedLeft)
				{
					if(page <= 0)
					{
						return;
					}
					else
					{
						page--;
						scrollOffset = 20;
					}
					if(cursor + page * GameUtil.itemsPerPage > ((GameApp)game).playerData.getItemCount() - 1 && page == pageCount - 1)
						cursor = (byte)(((GameApp)game).playerData.getItemCount() - page * GameUtil.itemsPerPage - 1);
				} else
				if(pressedRight)
				{
					if(page >= GameUtil.maxPages - 1)
					{
						return;
					}
					else
					{
						page++;
						scrollOffset = 20;
					}
					if(cursor + page * GameUtil.itemsPerPage > ((GameApp)game).playerData.getItemCount() - 1 && page == pageCount - 1)
						cursor = (byte)(((GameApp)game).playerData.getItemCount() - page * GameUtil.itemsPerPage - 1);
				} else
				if(pressedOk)
				{
					if(page >= pageCount)
					{
						return;
					}
					else
					{
						selectedIndex = (byte)(page * GameUtil.itemsPerPage + cursor);
						// Only type-3 items can fill the second slot.
						if(((GameApp)game).playerData.getItem(selectedIndex).type != 3)
						{
							message = "\u53ea\u80fd\u9009\u62e9\u5370\u8bb0";
							messageShown = true;
							return;
						}
						// The seal's stats[14] is a required value compared against
						// playerData.getStat(12, 0).
						if(((GameApp)game).playerData.getStat(12, 0) < ((GameApp)game).playerData.getItem(selectedIndex).stats[14])
						{
							message = "\u7b49\u7ea7\u4e0d\u8db3";
							messageShown = true;
							return;
						}
						
						// Records the type-3 item and returns to the pairing panel.
						selectedPair[1] = (short)selectedIndex;
						craftMode = 0;
						cursor = 0;
					}
				} else
				if(pressedBack)
				{
					craftMode = 0;
					cursor = 0;
				}
				break;
			}
			break;

		case 3: // '\003'
			switch(removeMode)
			{
			case 0: // '\0'
				
				if(pressedUp)
				{
					cursor--;
					scrollOffset = 20;
					if(cursor < 0 && page != pageCount - 1)
						cursor = (byte)(itemSlotPos.length - 1);
					if(cursor < 0 && page == pageCount - 1)
						cursor = (byte)(((GameApp)game).playerData.getItemCount() - page * GameUtil.itemsPerPage - 1);
				} else
				if(pressedDown)
				{
					cursor++;
					scrollOffset = 20;
					if(cursor > itemSlotPos.length - 1)
					{
						cursor = 0;
						break;
					}
					if(cursor + page * GameUtil.itemsPerPage >= ((GameApp)game).playerData.getItemCount())
						cursor = 0;
				} else
				if(pressedLeft)
				{
					if(page <= 0)
					{
						return;
					}
					else
					{
						page--;
						scrollOffset = 20;
					}
					if(cursor + page * GameUtil.itemsPerPage > ((GameApp)game).playerData.getItemCount() - 1 && page == pageCount - 1)
						cursor = (byte)(((GameApp)game).playerData.getItemCount() - page * GameUtil.itemsPerPage - 1);
				} else
				if(pressedRight)
				{
					if(page >= GameUtil.maxPages - 1)
					{
						return;
					}
					else
					{
						page++;
						scrollOffset = 20;
					}
					if(cursor + page * GameUtil.itemsPerPage > ((GameApp)game).playerData.getItemCount() - 1 && page == pageCount - 1)
						cursor = (byte)(((GameApp)game).playerData.getItemCount() - page * GameUtil.itemsPerPage - 1);
				} else
				if(pressedOk)
				{
					
					// The item must be type 0 or 1, must have sockets, must have at least one
					// filled socket and must not be equipped, checked in that order.
					boolean _filled = false;
					selectedIndex = (byte)(page * GameUtil.itemsPerPage + cursor);
					if(page >= pageCount)
					{
						return;
					}
					else
					{
						if(((GameApp)game).playerData.getItem(selectedIndex).type != 0 && ((GameApp)game).playerData.getItem(selectedIndex).type != 1)
						{
							message = "\u65e0\u6cd5\u6d88\u5370\u7684\u7269\u54c1";
							messageShown = true;
							return;
						}
						if(((GameApp)game).playerData.getItem(selectedIndex).sockets != null)
						{
							int _slotCount = ((GameApp)game).playerData.getItem(selectedIndex).sockets.length;
							for(int i = 0; i < _slotCount; i++)
							{
								if(((GameApp)game).playerData.getItem(selectedIndex).sockets[i] != 0)
								{
									_filled = true;
									break;
								}
							}
							if(!_filled)
							{
								message = "\u63d2\u69fd\u662f\u7a7a\u7684";
								messageShown = true;
								return;
							}
							if(selectedIndex == ((GameApp)game).playerData.equipped[((GameApp)game).playerData.getItem(selectedIndex).type])
							{
								message = "\u8bf7\u5148\u5378\u4e0b\u7269\u54c1";
								messageShown = true;
								return;
							}
							// The socket row opens on socket 0, so the hint is taken from socket
							// 0.
							cursor = 0;
							
							// Sockets hold item ids, which are looked up through ItemRegistry and
							// not in the inventory.
							if(((GameApp)game).playerData.getItem(selectedIndex).sockets[0] != 0)
								slotHint = ItemRegistry.get(((GameApp)game).playerData.getItem(selectedIndex).sockets[0]).description;
							else
								slotHint = "";
							removeMode = 1;
							subCursor = 0;
						} else
						{
							message = "\u6b64\u88c5\u5907\u65e0\u63d2\u69fd";
							messageShown = true;
							return;
						}
					}
				} else
				if(pressedBack)
				{
					mode = 0;
					cursor = 0;
				}
				break;

			case 1: // '\001'
				switch(subCursor)
				{
				case 0: // '\0'
					
					// Left and right wrap over sockets.length and refresh the hint for the socket
					// now under the cursor.
					if(pressedLeft)
					{
						cursor--;
						scrollOffset = 20;
						if(cursor < 0)
							cursor = (byte)(((GameApp)game).playerData.getItem(selectedIndex).sockets.length - 1);
						if(((GameApp)game).playerData.getItem(selectedIndex).sockets[cursor] != 0)
							slotHint = ItemRegistry.get(((GameApp)game).playerData.getItem(selectedIndex).sockets[cursor]).description;
						else
							slotHint = "";
					} else
					if(pressedRight)
					{
						cursor++;
						scrollOffset = 20;
						if(cursor > ((GameApp)game).playerData.getItem(selectedIndex).sockets.length - 1)
							cursor = 0;
						if(((GameApp)game).playerData.getItem(selectedIndex).sockets[cursor] != 0)
							slotHint = ItemRegistry.get(((GameApp)game).playerData.getItem(selectedIndex).sockets[cursor]).description;
						else
							slotHint = "";
					} else
					if(pressedOk)
					{
						// Only a filled socket can be confirmed.
						if(((GameApp)game).playerData.getItem(selectedIndex).sockets[cursor] == 0)
						{
							message = "\u63d2\u69fd\u662f\u7a7a\u7684";
							messageShown = true;
							return;
						}
						selectedSlot = cursor;
						subCursor = 1;
						cursor = 0;
					} else
					if(pressedBack)
					{
						removeMode = 0;
						cursor = 0;
					}
					break;

				case 1: // '\001'
					
					// Subtracts stats[3] to stats[12] of the registry item in the chosen socket
					// from the host item, sets that socket to 0 and deducts printGold.
					if(pressedOk)
					{
						// No notEnoughGold flag is set here, so this message closes without opening
						// the SMS shop.
						if(((GameApp)game).playerData.gold < GameUtil.printGold)
						{
							messageShown = true;
							message = "\u91d1\u94b1\u4e0d\u8db3";
							return;
						}
						
						Item _t = ((GameApp)game).playerData.getItem(selectedIndex);
						Item _e = ItemRegistry.get(((GameApp)game).playerData.getItem(selectedIndex).sockets[selectedSlot]);
						for(int i = 3; i < 13; i++)
						_t.stats[i] -= _e.stats[i];
						((GameApp)game).playerData.getItem(selectedIndex).sockets[selectedSlot] = 0;
						((GameApp)game).playerData.addGold(-GameUtil.printGold);
						// Back to socket choice with cursor unchanged, so the emptied socket stays
						// highlighted.
						subCursor = 0;
						message = "\u6d88\u5370\u6210\u529f";
						messageShown = true;
					} else
					if(pressedBack)
                    {
                    	subCursor = 0;
                    }
					break;
				}
				break;
			}
			break;
		}
		// Runs only when no branch above returned early.
		clearKeys();
		if(messageShown)
		{
			// Hide the message once the timer has run past 30 ticks
			if(messageTimer++ > 30)
			{
				// Resetting the timer here lets the next message count a full 30 ticks again.
				messageTimer = 0;
				messageShown = false;
				// The SMS shop opens only when an insufficient-gold message closes. The
				// not-enough-gold branch in the remove flow does not set this flag, so it stays
				// here.
				if(notEnoughGold)
				{
					// Cleared before switching screens so that the switch happens once per
					// shortage message.
					notEnoughGold = false;
					((GameApp)game).session.goTo(6);
				}
			}
		}
	}

	/**
	 * Sets only the flags that the current state handles: mapKey values 1, 6, 2 and 5 set up,
	 * down, left and right, 8 or -6 sets OK, and -7 sets back. Any other value is ignored, as is
	 * any key the state does not use.
	 */
	public final void keyPressed(int keyCode)
    {
		if(messageShown)
			return;
		
        switch(mode)
        {
        // The main menu is vertical, so left and right are not accepted here.
        case 0: // '\0'
        	
            switch(mapKey(keyCode))
            {
            case -7:
            	pressedBack = true;
            	break;

            case -6:
            case 8:
                pressedOk = true;
                break;

            case 1: // '\001'
            	pressedUp = true;
                break;

            case 6: // '\006'
            	pressedDown = true;
                break;
            }
            break;

        case 1: // '\001'
        	
            switch(subMode)
            {
            case 0: // '\0'
            	
                switch(mapKey(keyCode))
                {
                case -7:
                	pressedBack = true;
                	break;

                case -6:
                case 8:
                	pressedOk = true;
                	break;

                case 1: // '\001'
                	pressedUp = true;
                	break;

                case 6: // '\006'
                	pressedDown = true;
                	break;

                case 2: // '\002'
                	pressedLeft = true;
                	break;

                case 5: // '\005'
                	pressedRight = true;
                	break;
                }
                break;

            case 1: // '\001'
            	
            	switch(subCursor)
            	{
            	case 0:
            		switch(mapKey(keyCode))
            		{
            		case -7:
	                	pressedBack = true;
	                	break;
	
	                case -6:
	                case 8:
	                	pressedOk = true;
	                	break;
	
	                case 1: // '\001'
	                	pressedUp = true;
	                	break;
	
	                case 6: // '\006'
	                	pressedDown = true;
	                	break;
            		}
            		break;
            		
            	// On the confirm step only OK and back are accepted.
            	case 1:
            		switch(mapKey(keyCode))
            		{
            		case -7:
	                	pressedBack = true;
	                	break;
	
	                case -6:
	                case 8:
	                	pressedOk = true;
	                	break;
            		}
            		break;
            	}
                break;
            }
            break;

        case 2: // '\002'
        	
            switch(craftMode)
            {
	            case 1: // '\001'
	            	
	                switch(mapKey(keyCode))
	                {
	                case -7:
	                	pressedBack = true;
	                	break;
	
	                case -6:
	                case 8:
	                	pressedOk = true;
	                	break;
	
	                case 1: // '\001'
	                	pressedUp = true;
	                	break;
	
	                case 2: // '\002'
	                	pressedLeft = true;
	                	break;
	
	                case 5: // '\005'
	                	pressedRight = true;
	                	break;
	
	                case 6: // '\006'
	                	pressedDown = true;
	                	break;
	                }
	                break;
	            	
	            case 2: // '\002'
	            	
	                switch(mapKey(keyCode))
	                {
	                case -7:
	                	pressedBack = true;
	                	break;
	
	                case -6:
	                case 8:
	                	pressedOk = true;
	                	break;
	
	                case 1: // '\001'
	                	pressedUp = true;
	                	break;
	
	                case 2: // '\002'
	                	pressedLeft = true;
	                	break;
	
	                case 5: // '\005'
	                	pressedRight = true;
	                	break;
	
	                case 6: // '\006'
	                	pressedDown = true;
	                	break;
	                }
	                break;
	                
            	// The pairing panel is horizontal, so up and down are not accepted here.
            	case 0: // '\0'
            	
                switch(mapKey(keyCode))
                {
                case -7:
                	pressedBack = true;
                	break;

                case -6:
                case 8:
                	pressedOk = true;
                		break;

                case 2: // '\002'
                	pressedLeft = true;
                	break;

                case 5: // '\005'
                	pressedRight = true;
                	break;
                }
                break;

            }
            break;

        case 3: // '\003'
        	
            switch(removeMode)
            {
            case 0: // '\0'
            	
                switch(mapKey(keyCode))
                {
                case -7:
                	pressedBack = true;
                	break;

                case -6:
                case 8:
                	pressedOk = true;
                	break;

                case 1: // '\001'
                	pressedUp = true;
                	break;

                case 2: // '\002'
                	pressedLeft = true;
                	break;

                case 5: // '\005'
                	pressedRight = true;
                	break;

                case 6: // '\006'
                	pressedDown = true;
                	break;
                }
                break;

            case 1: // '\001'
            	
            	switch(subCursor)
            	{
            	case 0:
            		switch(mapKey(keyCode))
            		{
            			case -7:
            				pressedBack = true;
            				break;
            				
            			case -6:
            			case 8:
            				pressedOk = true;
            				break;
            				
            			case 2:
            				pressedLeft = true;
            				break;
            				
            			case 5:
            				pressedRight = true;
            				break;
            		}
            		break;
            	
            	case 1:
            		switch(mapKey(keyCode))
            		{
            			case -7:
            				pressedBack = true;
            				break;
            				
            			case -6:
            			case 8:
            				pressedOk = true;
            				break;
            		}
            		break;
            	}
                break;
            }
            break;
        }
    }

	/**
	 * Clearing on release also removes flags left set by update branches that returned before
	 * clearKeys.
	 */
	public final void keyReleased(int keyCode)
	{
		clearKeys();
	}

	// Draws frame `tab` of the 15-frame strip in tabImage at (x, y)
	private void drawArrow(Graphics g, byte tab, int x, int y)
	{
		// tabImage is a strip of 15 equal frames: clipping to one frame width and shifting the
		// strip left by tab frames shows only frame tab. With a 150 px strip, frame 4 is drawn
		// with the image at x - 40.
		byte PAGE_NUMBER = (byte)(tabImage.getWidth() / 15);
		g.setClip(x, y, PAGE_NUMBER, (byte)tabImage.getHeight());
		g.drawImage(tabImage, x - tab * PAGE_NUMBER, y, 20);
		g.setClip(0, 0, 176, 208);
	}

	private void drawPageIndicator(Graphics graphics)
	{
		// First draws the left 33 px of pageImage as the base.
		graphics.setClip(140, 16, 33, 12);
		graphics.drawImage(pageImage, 140, 16, 20);
		int _xOffset;
		// The overlay moves 0, 5 or 10 px for the first page, the last page (maxPages - 1) or any
		// page between.
		if(page == 0)
			_xOffset = 0;
		else
		if(page == GameUtil.maxPages - 1)
			_xOffset = 10;
		else
			_xOffset = 5;
		// The window starts at x + 149 and the image origin at x + 116, so image columns 33 to 37
		// always show, moved right by _xOffset.
		graphics.setClip(_xOffset + 149, 16, 5, 12);
		graphics.drawImage(pageImage, _xOffset + 116, 16, 20);
		graphics.setClip(0, 0, 176, 208);
	}

	private void drawCursor(Graphics graphics, short position[][])
	{
		// The animation advances once per call, so its speed follows how often paint runs.
		animTick++;
		// cursorImage holds two frames side by side; the clip shows one frame and animFrame shifts
		// the image to choose which.
		graphics.setClip(0 + position[cursor][0], 0 + position[cursor][1], cursorImage.getWidth() / 2, cursorImage.getHeight());
		graphics.drawImage(cursorImage, 0 + position[cursor][0] - animFrame * (cursorImage.getWidth() / 2), 0 + position[cursor][1], 20);
		
		// Every third call resets the tick count and toggles between the two frames.
		if(animTick % 3 == 0)
		{
			animTick = 0;
			if(animFrame == 1)
				animFrame = 0;
			else
				
				animFrame = 1;
		}
		graphics.setClip(0, 0, 176, 208);
	}

	/**
	 * Draws s in the footer box, scrolling when its 12 px-per-character width exceeds 176. It
	 * returns on null, and the clip stays set to the footer box afterwards.
	 */
	private void drawScrollText(Graphics graphics, int i, String s)
	{
		if(s == null)
			return;

		String _txt = s;
		graphics.setColor(0xffffff);
		graphics.setClip(5, 154, 166, 35);
		// A 20-character text is 240 px, which overflows by 64 px, so it scrolls.
		if(_txt.length() * 12 > 176)
		{
			// While the offset is positive the text stays put and the offset counts down from 20
			// to 0, giving the pause.
			if(scrollOffset > 0)
			{
				graphics.drawString(_txt, 5, 164, 20);
				scrollOffset--;
			} else
			{
				// The text then moves 3 px left per frame. With the 64 px overflow the limit is
				// 84, reached after 29 steps (-87), when the offset returns to 0 and scrolling
				// starts again.
				graphics.drawString(_txt, 5 + scrollOffset, 164, 20);
				scrollOffset -= 3;
				if(-scrollOffset > _txt.length() * 12 - 176 + 20)
					scrollOffset = 0;
			}
		} else
		{
			graphics.drawString(_txt, 5, 164, 20);
		}
	}

	/**
	 * Draws one page of the inventory, stopping as soon as an index passes the item count; row i
	 * shows absolute item i + page * itemsPerPage.
	 */
	private void drawItemList(Graphics graphics)
	{
		for(int i = 0; i < GameUtil.itemsPerPage; i++)
		{
			if(i + page * GameUtil.itemsPerPage >= ((GameApp)game).playerData.getItemCount())
				return;
			
			Item _entry = ((GameApp)game).playerData.getItem(i + page * GameUtil.itemsPerPage);
			// Same stats[0] colour scheme as the item name on the upgrade panel.
			switch(_entry.stats[0])
			{
			case 0: // '\0'
				graphics.setColor(0xffffff);
				break;

			case 1: // '\001'
				graphics.setColor(0xccff00);
				break;

			case 2: // '\002'
				graphics.setColor(0x00e3ff);
				break;
			case 3: // '\003'
				graphics.setColor(0xdc87ff);
				break;
			}
			// Tab frame 14 marks the row if its index appears in any equipped slot.
			for(int j = 0; j < ((GameApp)game).playerData.equipped.length; j++)
				if(i + page * GameUtil.itemsPerPage == ((GameApp)game).playerData.equipped[j])
					drawArrow(graphics, (byte)14, 120, 32 + i * 21);

			
			// socketImage holds 14 px icons side by side, and stats[2] chooses which icon shows in
			// the 14x14 clip.
			graphics.setClip(25, 32 + i * 21, 14, 14);
			graphics.drawImage(socketImage, 25 - _entry.stats[2] * 14, 32 + i * 21, 20);
			graphics.setClip(0, 0, 176, 208);

			graphics.drawString(_entry.name, 40, 30 + i * 21, 20);
			// stats[1] is drawn at the right edge of the row with the index-2 digit strip.
			GameUtil.drawDigits(graphics, itemImages[2], _entry.stats[1], 170, 35 + i * 21, itemImages[2].getWidth() / 10, itemImages[2].getHeight(), 24);
		}
		graphics.setClip(0, 0, 176, 208);
	}

	/**
	 * Resets all six flags at once, so no press stays pending into the next tick.
	 */
	private void clearKeys()
	{
		pressedOk = false;
		pressedUp = false;
		pressedDown = false;
		pressedLeft = false;
		pressedRight = false;
		pressedBack = false;
	}
}
