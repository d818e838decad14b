/*
 * Drives the menu's pages, the shop, the forge and the job change through key presses on the one
 * headless game. Each test puts a fresh GameData into the canvas and turns battle off first, so
 * nothing carries over between tests. The tests then check the player data, the screens' messages
 * and the private cursors and modes that result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu's pages, the shop, the forge and the job change, each through its own keys. */
public class PlayerTest {
    /**
     * Shared across test classes, because Game.start starts the emulator only while its canvas is
     * still null.
     */
    private static GameCanvas canvas;
    private GameData data;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Game.start();
    }

    /** A new game: 铁剑, 布衣, 玉佩, 玄铁剑 (level 5), 力之印, 大力丸, 旧信, 回城符; 2000 gold. */
    @Before
    public void newGame() {
        Companion.active = false;
        // Swapping the canvas's player data gives each test the new-game bag listed above without
        // restarting the emulator.
        data = canvas.playerData = new GameData();
    }

    private static void openMenuRow(int row) throws Exception {
        // Page 1 is the menu; key 6 moves down the rows and key 8 opens the chosen row.
        Game.show(1);
        Game.press(6, row);
        Game.press(8);
    }

    @Test
    public void statusPageShowsTheLevel() throws Exception {
        openMenuRow(0);
        assertEquals(1, canvas.gameScreen.state);
        Image screen = Image.createImage(176, 208);
        canvas.gameScreen.paint(screen.getGraphics());
        assertEquals(0xFFFFFF, Game.pixel(screen, 83, 33));
    }

    @Test
    public void itemPageEquipsRefusesBelowTheLevelAndUnequips() throws Exception {
        openMenuRow(1);
        // Two presses of key 8 on the first bag item, 铁剑, put it in worn slot 0 and raise stat 0's
        // gear column to 5.
        Game.press(8, 2);
        assertEquals(0, data.equipped[0]);
        assertEquals(5, data.getStat(0, 1));
        // Three rows down is 玄铁剑, which needs level 5; the wear is refused with 等级不足 and 铁剑 stays
        // in slot 0.
        Game.press(6, 3);
        Game.press(8, 2);
        assertEquals("等级不足", Game.field(canvas.gameScreen, "messageText"));
        assertEquals(0, data.equipped[0]);
        // Gives the message its frames to end before the next key is read.
        Game.frames(33);
        Game.press(-7);
        // After back, three rows up returns to 铁剑, and choosing it again takes it off, which
        // empties the slot and stat 0's gear column.
        Game.press(1, 3);
        Game.press(8, 2);
        assertEquals(-1, data.equipped[0]);
        assertEquals(0, data.getStat(0, 1));
    }

    @Test
    public void itemPageUsesDiscardsAndShowsDetail() throws Exception {
        openMenuRow(1);
        // Row 5 is 大力丸; using it raises base stat 0 to 13 and uses it up, so the bag drops from 8
        // to 7.
        Game.press(6, 5);
        Game.press(8, 2);
        assertEquals(13, data.getStat(0, 0));
        assertEquals(7, data.getItemCount());
        // The cursor now rests on 旧信, which key 8, key 6 and key 8 discard, so 回城符 moves up to
        // index 5.
        Game.press(8);
        Game.press(6);
        Game.press(8);
        assertEquals(6, data.getItemCount());
        assertEquals("回城符", data.getItem(5).name);
        // Key 48 on 铁剑 opens the detail view, focusMode 2, and painting that view must not throw.
        Game.press(1, 5);
        Game.press(48);
        assertEquals((byte) 2, Game.field(canvas.gameScreen, "focusMode"));
        canvas.gameScreen.paint(Image.createImage(176, 208).getGraphics());
    }

    @Test
    public void itemPageShowsNoDetailOnAnEmptyPageAndPagesBackOntoAnItem() throws Exception {
        openMenuRow(1);
        // pressInUpdate runs the page's update here, so an exception from key 48 on the empty page
        // fails this test, and focusMode stays 0.
        Game.press(5, 2);
        Game.pressInUpdate(48);
        assertEquals((byte) 0, Game.field(canvas.gameScreen, "focusMode"));
        Game.press(1);
        Game.press(2);
        // Going back a page leaves the cursor on row 1, an existing item.
        assertEquals((short) 1, Game.field(canvas.gameScreen, "cursor"));
    }

    @Test
    public void skillPageBindsARowToKeys() throws Exception {
        openMenuRow(2);
        // Row 2 opens the skill page, state 3; key 51 binds the row 1 skill to slot [0][1].
        assertEquals(3, canvas.gameScreen.state);
        Game.press(6);
        Game.press(51);
        assertEquals(1, data.slots[0][1]);
        // Key 49 moves the same skill to slot [0][0] and clears [0][1], so each skill is bound to
        // only one key at a time.
        Game.press(49);
        assertEquals(1, data.slots[0][0]);
        assertEquals(-1, data.slots[0][1]);
    }

    private static void openFromWorld(int row) throws Exception {
        // Page 3 is the world; row picks its entry, and the final idle waits until the entry's
        // page has loaded.
        Game.show(3);
        Game.press(6, row);
        Game.press(8);
        Game.idle();
    }

    @Test
    public void shopBuysUntilGoldRunsOutThenOpensTheSmsShop() throws Exception {
        // Row 1 of the world fills the shop with its 9 stock items; three presses of key 8 buy one
        // of them, which costs 200 gold (300 down to 100) and takes the bag from 8 to 9 items.
        data.gold = 300;
        openFromWorld(1);
        InventoryScreen shop = (InventoryScreen) Game.page();
        assertEquals(9, shop.items.size());
        Game.press(8, 3);
        assertEquals(100, data.gold);
        assertEquals(9, data.getItemCount());
        // The next buy fails on gold, and once the message's frames pass the shop moves on to the
        // SMS page, an IntroScreen.
        Game.press(8, 2);
        assertEquals("金钱不足", Game.field(shop, "message"));
        Game.frames(33);
        assertTrue(Game.page() instanceof IntroScreen);
    }

    @Test
    public void shopRefusesAFullBag() throws Exception {
        // The loop fills the bag with item 30 until addItem refuses, so the purchase below finds
        // no room and no gold is charged.
        while (data.addItem(30, 1, false)) {
        }
        openFromWorld(1);
        Game.press(8, 3);
        assertEquals("背包满了", Game.field(Game.page(), "message"));
        assertEquals(GameUtil.maxPages * GameUtil.itemsPerPage, data.getItemCount());
        assertEquals(2000, data.gold);
    }

    @Test
    public void shopSellsOnlyWhatIsNotWornAndShowsStats() throws Exception {
        // With 铁剑 worn, the sell list's first row is refused; row 1, 布衣, sells for 75, so gold
        // goes from 2000 to 2075 and 玉佩 moves up to index 1.
        data.equip(0, true);
        openFromWorld(1);
        Game.press(6);
        Game.press(8);
        Game.press(8);
        assertEquals("请先卸下装备", Game.field(Game.page(), "message"));
        Game.frames(33);
        Game.press(6);
        Game.press(8, 2);
        assertEquals(2075, data.gold);
        assertEquals("玉佩", data.getItem(1).name);
        // Key 48 on a sell row sets the shop's mode to 3.
        Game.press(48);
        assertEquals((byte) 3, Game.field(Game.page(), "mode"));
    }

    /** The sell list; then the stock list, left empty. */
    @Test
    public void shopListsShowNothingOnAnEmptyPageAndPageBackOntoAnItem() throws Exception {
        openFromWorld(1);
        InventoryScreen shop = (InventoryScreen) Game.page();
        // Key 6 then key 8 opens the sell list, as in the sell test above.
        Game.press(6);
        Game.press(8);
        Game.press(5, 2);
        Game.pressInUpdate(48);
        Game.press(1);
        Game.press(2);
        assertEquals((short) 1, Game.field(shop, "cursor"));
        // Back leaves the sell list, and emptying the stock makes the next list open with nothing
        // in it, where key 48 and key 8 must not throw and listMode stays 0.
        Game.press(-7);
        shop.items.removeAllElements();
        Game.press(8);
        Game.pressInUpdate(48);
        Game.press(8);
        assertEquals((byte) 0, Game.field(shop, "listMode"));
    }

    /** The forge's list, the inlay's gear and seal lists, the seal removal's list. */
    @Test
    public void forgeListsPageBackOntoTheLastItem() throws Exception {
        // Each row of keys opens one forge list from the forge menu, and the matching count is how
        // many back presses return to that menu.
        int[][] openings = {{8}, {6, 8, 8}, {6, 8, 5, 8}, {6, 6, 8}};
        int[] backToTheForgeMenu = {1, 2, 2, 1};
        Game.show(4);
        for (int i = 0; i < openings.length; i++) {
            for (int key : openings[i]) {
                Game.press(key);
            }
            Game.press(5, 2);
            Game.press(1);
            Game.press(2);
            assertEquals((byte) 1, Game.field(Game.page(), "cursor"));
            Game.press(-7, backToTheForgeMenu[i]);
        }
    }

    @Test
    public void forgeRaisesAnAttributeUntilItsMaximum() throws Exception {
        data.gold = 5000;
        Game.show(4);
        // Four presses of key 8 forge 铁剑 once for 100 gold: its craft count becomes 1 and stat 3
        // becomes 7.
        Game.press(8, 4);
        Item sword = data.getItem(0);
        assertEquals(4900, data.gold);
        assertEquals(1, sword.craftData[1]);
        assertEquals(7, sword.stats[3]);
        Game.frames(33);
        // Setting the craft count to its limit, craftData[2], reaches the full case without paying
        // for each level.
        sword.craftData[1] = sword.craftData[2];
        Game.press(8, 2);
        assertEquals("锻造已满", Game.field(Game.page(), "message"));
        assertEquals(4900, data.gold);
        assertEquals(7, sword.stats[3]);
    }

    @Test
    public void forgeInlaysASealAndRemovesIt() throws Exception {
        Game.show(4);
        Game.press(6);
        // These keys inlay 力之印 into 铁剑's first socket for 500 gold; the seal leaves the bag (8 to
        // 7) and adds 3 to stats 3 and 7.
        Game.press(8, 3);
        Game.press(5);
        Game.press(8);
        Game.press(6, 4);
        Game.press(8);
        Game.press(5, 2);
        Game.press(8);
        Item sword = data.getItem(0);
        assertEquals(8, sword.stats[3]);
        assertEquals(11, sword.stats[7]);
        assertEquals(10, sword.sockets[0]);
        assertEquals(7, data.getItemCount());
        assertEquals(1500, data.gold);
        Game.frames(33);
        // The removal menu takes the seal out for 300 gold, which empties the socket and takes
        // stats 3 and 7 back down by 3 each, to 5 and 8.
        Game.press(-7);
        Game.press(6, 2);
        Game.press(8, 4);
        assertEquals(5, sword.stats[3]);
        assertEquals(8, sword.stats[7]);
        assertEquals(0, sword.sockets[0]);
        assertEquals(1200, data.gold);
    }

    @Test
    public void jobChangePreviewsRefusesAClosedJobAndReappliesGear() throws Exception {
        data.equip(0, true);
        // Row 3 of the world opens the job change with jobActive {1, 1, 0}, so key 5 twice
        // previews job 2, which is closed and refused.
        openFromWorld(3);
        JobSelectScreen jobs = (JobSelectScreen) Game.page();
        Game.press(5, 2);
        assertEquals(2, data.currentRole);
        Game.press(8);
        assertEquals("职业未激活", Game.field(jobs, "message"));
        Game.frames(33);
        // Key 2 back to job 1 and key 8 changes the job there. The gear bonus moves from job 0's
        // stats to job 1's, and 铁剑 stays worn.
        Game.press(2);
        Game.press(8);
        assertEquals("转职成功", Game.field(jobs, "message"));
        assertEquals(1, data.currentRole);
        assertEquals(1, data.activeJob);
        assertEquals(0, data.jobs[0].stats[0][1]);
        assertEquals(5, data.jobs[1].stats[0][1]);
        assertEquals(0, data.equipped[0]);
    }
}
