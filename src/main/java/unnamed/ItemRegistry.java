/*
 * Holds the item templates in a fixed array and builds the skills on demand from parallel arrays
 * indexed by skill id. get scans the templates by id and returns the shared template itself, which
 * GameData.addItem copies before use. find creates a skill the first time its id is asked for,
 * loading its icon, and caches it so later lookups return the same object.
 */
package unnamed;

/** The item templates and the skills, by id. */
public final class ItemRegistry {
    /** stats: colour, price, icon, 外功 身法 内功 内力 伤害 防御 血气 真气 命中 会心 躲闪, level. */
    private static final Item[] items = {
        new Item(1, "铁剑", "寻常铁匠打造的长剑", 0,
            new short[]{0, 200, 0, 5, 0, 0, 0, 8, 0, 0, 0, 2, 0, 0, 1}, new short[]{0, 0, 5, 4, 0, 5}, new short[]{0, 0}),
        new Item(2, "布衣", "粗布缝制的衣衫，聊胜于无", 1,
            new short[]{0, 150, 1, 0, 0, 0, 0, 0, 5, 20, 0, 0, 0, 0, 1}, new short[]{5, 0, 3, 6, 0, 3}, new short[]{0}),
        new Item(3, "玉佩", "温润的玉佩，佩之身轻", 2,
            new short[]{1, 300, 2, 0, 3, 0, 0, 0, 0, 0, 10, 0, 3, 3, 1}, new short[]{9, 0, 3}, null),
        new Item(4, "玄铁剑", "以玄铁铸成，非高手不能驾驭的重剑", 0,
            new short[]{2, 1500, 0, 15, 0, 0, 0, 20, 0, 0, 0, 5, 2, 0, 5}, new short[]{0, 0, 5}, new short[]{0, 0, 0}),
        new Item(10, "力之印", "镶嵌后增加外功与伤害", 3,
            new short[]{1, 400, 3, 3, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 1}, null, null),
        new Item(11, "体之印", "镶嵌后增加血气", 3,
            new short[]{1, 400, 3, 0, 0, 0, 0, 0, 0, 30, 0, 0, 0, 0, 1}, null, null),
        new Item(20, "大力丸", "服下后外功与血气永久提升", 4,
            new short[]{1, 500, 4, 1, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 1}, null, null),
        new Item(30, "旧信", "一封字迹模糊的旧信", 5,
            new short[]{0, 10, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, null, null),
        new Item(40, "回城符", "战斗中使用，返回城镇", 6,
            new short[]{0, 50, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1}, null, null)};

    /**
     * Index 0 stays null, and ids 1..6 are filled by find, matching the parallel arrays below,
     * whose entry 0 is unused.
     */
    private static final ItemInfo[] skills = new ItemInfo[7];
    private static final String[] skillNames = {null, "基础剑法", "疾风斩", "吐纳术", "五雷掌", "回春术", "金钟罩"};
    private static final String[] skillTexts = {null, "最基础的剑招，消耗少量真气", "快若疾风的连斩，一击伤敌两次",
        "调息吐纳，恢复血气", "掌带雷霆，伤害随内功提升", "以内力疗伤，恢复大量血气", "护体真气，减少所受伤害"};
    /**
     * Kind and qi cost by skill id; for example skill 2 has kind 2 and costs 12 qi.
     */
    private static final int[] skillKinds = {0, 1, 2, 10, 3, 10, 4};
    private static final int[] skillPrices = {0, 5, 12, 8, 15, 20, 10};

    /** The template of item id, or null. */
    public static Item get(int id) {
        // The ids are not contiguous (1..4, 10, 11, 20, 30, 40), so an id cannot be used as an
        // index. For example, get(10) returns the fifth template and get(5) returns null.
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == id) {
                return items[i];
            }
        }
        return null;
    }

    /** The skill id, or null (0 ends a skill list). */
    public static ItemInfo find(int id) {
        // Keeps the lookup inside the arrays: 0 ends a skill list, and ids past 6 have no entry.
        if (id <= 0 || id >= skills.length) {
            return null;
        }
        // The icon image is loaded only once per skill.
        if (skills[id] == null) {
            skills[id] = new ItemInfo(skillNames[id], GameCanvas.loadImage("/skill/" + id + ".png"), skillKinds[id],
                skillTexts[id], skillPrices[id]);
        }
        return skills[id];
    }
}
