/*
 * Checks GameData's gear bookkeeping and bag limit on fresh instances. Taking off three pieces of
 * gear, in a different order from how they were put on, returns column 1 of the stats exactly. A
 * full bag refuses more, and removing bag items moves the worn indices with them.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class GameDataTest {
    /**
     * Column 1 of all 11 stats, the part gear changes, is taken as one snapshot so the before and
     * after states compare as whole arrays.
     */
    private static short[] gearColumn(GameData data) {
        short[] column = new short[11];
        for (int stat = 0; stat < 11; stat++) {
            column[stat] = data.getStat(stat, 1);
        }
        return column;
    }

    @Test
    public void equippingAndTakingOffRestoresTheStatsExactly() {
        GameData data = new GameData();
        short[] before = gearColumn(data);
        data.equip(0, true);
        data.equip(1, true);
        data.equip(2, true);
        assertEquals(5, data.getStat(0, 1));
        assertEquals(20, data.getStat(6, 1));
        assertEquals(10, data.getStat(7, 1));
        data.equip(1, false);
        data.equip(0, false);
        data.equip(2, false);
        assertArrayEquals(before, gearColumn(data));
        assertArrayEquals(new short[]{-1, -1, -1}, data.equipped);
    }

    @Test
    public void aFullBagRefusesMore() {
        GameData data = new GameData();
        while (data.getItemCount() < GameUtil.maxPages * GameUtil.itemsPerPage) {
            data.addItem(30, 1, false);
        }
        assertFalse(data.addItem(30, 1, false));
        assertEquals(GameUtil.maxPages * GameUtil.itemsPerPage, data.getItemCount());
    }

    @Test
    public void removingAnItemKeepsTheWornIndicesRight() {
        GameData data = new GameData();
        data.equip(1, true);
        data.equip(3, true);
        // addItem with count -1 on index 0 removes the first bag item; the two worn indices each
        // drop by one, giving slots {2, 0, -1}, and slot 0 still holds 玄铁剑.
        data.addItem(0, -1, false);
        assertArrayEquals(new short[]{2, 0, -1}, data.equipped);
        assertEquals("玄铁剑", data.getItem(data.equipped[0]).name);
        // This time index 0 is itself worn, so its slot empties and its stat 1 bonus goes, while
        // the other worn index drops from 2 to 1.
        data.addItem(0, -1, false);
        assertArrayEquals(new short[]{1, -1, -1}, data.equipped);
        assertEquals(0, data.getStat(1, 1));
        assertEquals(15, data.getStat(0, 1));
    }
}
