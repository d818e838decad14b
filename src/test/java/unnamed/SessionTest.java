/*
 * Runs saves and loads, session commands, the world page, the SMS page and items used in and out
 * of battle on the shared headless game. Each test gets a fresh GameData, and battle is turned off
 * after each one. Most tests end on the world page and check what the player data and the world's
 * notice hold.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Commands, saves, the world page and the SMS shop. */
public class SessionTest {
    private static GameCanvas canvas;
    private GameData data;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Game.start();
    }

    @Before
    public void newGame() {
        data = canvas.playerData = new GameData();
    }

    @After
    public void noBattle() {
        Companion.active = false;
    }

    @Test
    public void menuSavesASlotThatLoadsBackIntoTheWorld() throws Exception {
        // The save carries gold, a bag with the first item gone so 布衣 leads it, and the static
        // task fields; the slot's time text must no longer read 无.
        data.gold = 1234;
        data.addItem(0, -1, false);
        GameScreen.taskTitle = "旧案";
        GameScreen.taskText = "查明旧案";
        Game.show(1);
        Game.press(6, 4);
        Game.press(8);
        Game.press(6);
        Game.press(8);
        Game.press(6);
        Game.press(8);
        assertEquals("保存成功", Game.field(canvas.gameScreen, "messageText"));
        assertNotEquals("无", canvas.gameScreen.saveTimes[1]);
        Game.frames(33);

        // Replacing the data and the task text before loading shows that the values read back
        // afterwards come from the saved slot.
        canvas.playerData = new GameData();
        GameScreen.taskTitle = GameScreen.taskText = "别的";
        Game.press(-7);
        Game.press(6, 2);
        Game.press(8);
        Game.press(6);
        Game.press(8);
        Game.frames(10);
        assertTrue(Game.page() instanceof WorldScreen);
        assertEquals(1234, canvas.playerData.gold);
        assertEquals(7, canvas.playerData.getItemCount());
        assertEquals("布衣", canvas.playerData.getItem(0).name);
        // Menu row 3 shows the loaded task, and its text opens in the dialog.
        Game.show(1);
        Game.press(6, 3);
        Game.press(8);
        assertEquals("旧案", GameScreen.taskTitle);
        assertEquals("查明旧案", canvas.dialog.current);
        Game.press(5);
    }

    @Test
    public void anEmptySlotLoadsNothing() throws Exception {
        Game.show(1);
        // Slot 3 was never saved here, so load returns false, keeps the same data object and
        // leaves busyCount at 0.
        assertFalse(canvas.session.load(3));
        assertSame(data, canvas.playerData);
        assertEquals(0, canvas.session.busyCount);
    }

    @Test
    public void stageSwitchHoldsInputUntilItsTransitionEnds() throws Exception {
        IntroScreen shop = (IntroScreen) Game.show(6);
        // The stage command raises busyCount to 1. A key 6 pressed during the transition leaves
        // the SMS page's cursor at 0, and after 9 frames the world is up with both counts back to
        // 0.
        canvas.session.run(new String[]{"stage", "3", "0"}, false);
        assertEquals(1, canvas.session.busyCount);
        Game.press(6);
        assertEquals((short) 0, Game.field(shop, "cursor"));
        Game.frames(9);
        assertTrue(Game.page() instanceof WorldScreen);
        assertEquals(0, canvas.session.busyCount);
        assertEquals(0, canvas.session.transitionCount);
    }

    @Test
    public void smsPurchaseIsAnsweredUnpaidAndGrantsNothing() throws Exception {
        // Row 1 of the SMS page gets the unpaid answer in the world's notice, with the gold and
        // the 8-item bag unchanged.
        Game.show(6);
        Game.press(6);
        Game.press(8);
        assertEquals(1, canvas.session.selectedIndex);
        assertEquals("购买未成功", canvas.map.notice);
        Game.frames(10);
        assertTrue(Game.page() instanceof WorldScreen);
        assertEquals(2000, data.gold);
        assertEquals(8, data.getItemCount());
    }

    @Test
    public void townReturnWorksOnlyInBattleAndRecovers() throws Exception {
        // Setting stats 6 and 7 of column 2 low makes the refill visible; out of battle the charm
        // is refused and kept.
        data.setStat(6, 2, 10, true);
        data.setStat(7, 2, 1, true);
        useTownReturn();
        assertEquals("当前不可用", Game.field(canvas.gameScreen, "messageText"));
        assertEquals(8, data.getItemCount());
        Game.frames(33);

        // In battle the charm moves the player to SceneData's position, with mapX in pixels as
        // tiles times tileSize. It refills column 2 to base plus gear and is used up.
        startBattle();
        useTownReturn();
        Game.idle();
        assertTrue(Game.page() instanceof WorldScreen);
        assertEquals(SceneData.values[1] * GameUtil.tileSize, canvas.map.mapX);
        assertEquals(SceneData.values[2], data.posY);
        assertEquals(data.getStat(6, 0) + data.getStat(6, 1), data.getStat(6, 2));
        assertEquals(data.getStat(7, 0) + data.getStat(7, 1), data.getStat(7, 2));
        assertEquals(7, data.getItemCount());
    }

    @Test
    public void aSkillUsedInBattleCostsItsQiAndTheWorldNamesIt() throws Exception {
        // The menu leaves the used skill for the battle. WorldScreen.load finds actionDone set,
        // clears it and puts the skill's name in the notice, after 5 qi has been spent from 40.
        startBattle();
        Game.press(6);
        Game.press(8);
        Game.press(6, 2);
        Game.press(8);
        Game.press(8);
        Game.frames(10);
        assertTrue(Game.page() instanceof WorldScreen);
        assertEquals(40 - 5, data.getStat(7, 2));
        assertEquals("基础剑法", canvas.map.notice);
        assertFalse(canvas.gameScreen.actionDone);
        assertTrue(Companion.active);
    }

    /** The world page's last entry, 战斗. */
    private static void startBattle() throws Exception {
        // Key 1 from row 0 wraps to (0 + 6 - 1) % 6 = 5, 战斗, which toggles battle on rather than
        // opening a page, since each test ends with battle off.
        Game.show(3);
        Game.press(1);
        Game.press(8);
        assertTrue(Companion.active);
    }

    /** The menu's item page, its second page, the town-return charm. */
    private static void useTownReturn() throws Exception {
        Game.show(1);
        Game.press(6);
        Game.press(8);
        Game.press(5);
        Game.press(6);
        Game.press(8, 2);
    }
}
