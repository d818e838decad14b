/*
 * Runs a shop screen with a main menu, a list of shop items bought with gold, a list of the
 * player's bag items sold for half price, and a stat comparison view for one item. keyPressed only
 * raises one-shot flags for the current mode, update consumes them to move the cursor, page or
 * mode and then clears them, and paint draws whatever the mode fields describe. The cursor, page
 * and pageCount fields are shared by every list, so each mode change resets them. A timed message
 * overlay blocks all keys until update hides it. load must run before paint, because every image
 * field is read unguarded.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game field and mapKey come from Page. The playerData and session fields are reached through
 * a GameApp cast.
 */
public final class InventoryScreen extends Page {
    
    // 商店出售的物品列表
    public Vector items = new Vector();
    
    // 状态常量
    private static final byte MODE_MAIN_MENU = 0;      // 主菜单模式
    /**
     * The bag list uses MODE_EQUIPMENT_LIST. The shop list uses MODE_ITEM_LIST. The names of these
     * constants do not match what the lists hold.
     */
    private static final byte MODE_ITEM_LIST = 1;      // 物品列表模式
    private static final byte MODE_EQUIPMENT_LIST = 2; // 装备列表模式
    private static final byte MODE_ITEM_STATS = 3;     // 物品属性模式
    
    private static final byte SUBMODE_LIST_NAV = 0;    // 列表导航子模式
    private static final byte SUBMODE_LIST_ACTION = 1; // 列表操作子模式
    
    // 选择索引
    private int selectedIndex = 0;
    /**
     * Computed as ceil(count / itemsPerPage) when a list opens and again after each sale. With 6
     * rows per page, 13 items give 13 / 6 = 2 with remainder 1, so 3 pages. An empty list gives 0.
     */
    private byte pageCount = 0;
    private byte page = 0;                   // 当前页
    
    // 状态变量
    private byte mode = MODE_MAIN_MENU;
    /**
     * listMode belongs to the shop list and detailMode to the bag list. Each one switches its list
     * between row navigation and the two-button popup.
     */
    private byte listMode = SUBMODE_LIST_NAV;
    private byte detailMode = SUBMODE_LIST_NAV;
    /**
     * Set when the stats view opens. Back returns to this mode, and paint uses it to choose
     * whether selectedIndex points into items or into playerData.
     */
    private byte previousMode = MODE_MAIN_MENU;
    
    // 位置坐标
    private short[][] menuPositions = {{49, 89}, {49, 109}};
    /**
     * Cursor spots for the six list rows, 21 px apart. These match the row origins 32 + i * 21
     * used in paint, so cursor stays in 0..5 on a list page.
     */
    private short[][] listCursors = {{5, 30}, {5, 51}, {5, 72}, {5, 93}, {5, 114}, {5, 135}};
    /**
     * Cursor spots for the two popup buttons. drawStatsPanel indexes this table with cursor, so
     * cursor stays in 0..1 while the popup is open.
     */
    private short[][] buttonPositions = {{58, 87}, {58, 104}};
    
    // 动画状态
    private short animCounter = 0;
    /**
     * Toggles between 0 and 1 to pick which half of cursorImage drawSelector shows.
     */
    private short animFrame = 0;
    /**
     * One cursor shared by the main menu, the list rows and the popup buttons. It indexes
     * whichever position table the current mode draws.
     */
    private short cursor = 0;
    /**
     * Holds the list row while the popup borrows cursor for its buttons, and is written back when
     * the popup closes.
     */
    private short savedCursor = 0;
    
    // 图像资源
    private Image cursorImage = null;        // 光标图像
    private Image tabImage = null;           // 标签图像
    private Image pageArrowImage = null;     // 页面箭头
    /**
     * paint uses index 2 for small digits and index 3 for gold and stat totals. compareStats
     * returns 3, 4 or 5, which selects the digit strip for a compared stat.
     */
    private Image[] icons = null;            // 图标数组
    private Image itemIcon = null;           // 物品图标
    
    // 提示消息
    private boolean exitOnClose = false;
    private boolean messageVisible = false;
    /**
     * Counts update calls while a message is showing.
     */
    private short messageTimer = 0;
    private String message = "";
    
    // 布局定义
    private short[][] mainLayout = {
        {1, 10, 19, 2},
        {1, 11, 32, 2},
        {1, 12, 45, 2},
        {1, 13, 75, 90},
        {1, 14, 88, 90},
        {1, 15, 75, 110},
        {1, 16, 88, 110},
        {0, 12, 12, 193},
        {0, 13, 25, 193},
        {0, 14, 141, 193},
        {0, 15, 154, 193}
    };
    
    /**
     * Each row is handed whole to GameUtil.drawLayout, which gives the four values their meaning.
     * The main, item and equip tables differ only in their first rows.
     */
    private short[][] itemLayout = {
        {1, 13, 19, 2},
        {1, 14, 32, 2},
        {0, 12, 12, 193},
        {0, 13, 25, 193},
        {0, 14, 141, 193},
        {0, 15, 154, 193}
    };
    
    private short[][] equipLayout = {
        {1, 15, 19, 2},
        {1, 16, 32, 2},
        {0, 12, 12, 193},
        {0, 13, 25, 193},
        {0, 14, 141, 193},
        {0, 15, 154, 193}
    };
    
    /**
     * Drawn by drawStatsPanel behind the popup. The y values 89 and 106 sit beside the button
     * cursor spots at 87 and 104.
     */
    private short[][][] actionLayouts = {
        {{5, 7, 82, 89}, {5, 8, 95, 89}},
        {{5, 9, 82, 106}, {5, 10, 95, 106}}
    };
    
    /**
     * Static decoration for the stats view, drawn before the item-specific numbers.
     */
    private short[][] statLayout = {
        {1, 19, 12, 70},
        {2, 0, 25, 70},
        {2, 5, 12, 112},
        {2, 6, 25, 112},
        {2, 13, 12, 128},
        {2, 14, 25, 128},
        {2, 15, 12, 143},
        {2, 16, 25, 143},
        {3, 12, 12, 157},
        {3, 13, 25, 157},
        {3, 17, 12, 171},
        {3, 18, 25, 171},
        {3, 16, 91, 128},
        {3, 12, 104, 128},
        {3, 14, 91, 143},
        {3, 15, 104, 143},
        {3, 19, 91, 157},
        {4, 0, 104, 157},
        {4, 1, 91, 171},
        {4, 2, 104, 171},
        {0, 4, 19, 2},
        {0, 5, 32, 2},
        {0, 14, 141, 193},
        {0, 15, 154, 193}
    };
    
    // 按键状态标志
    private boolean confirmPressed = false;
    /**
     * These flags are consumed by one update call. They are cleared at the end of update and on
     * any key release, so a held key acts only once.
     */
    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean backPressed = false;
    private boolean infoPressed = false;
    /**
     * Marquee state for long descriptions. A positive value is a hold time counted down by 1 per
     * paint. At zero or below, it is the x shift of the text, moving 3 px left per paint. List
     * moves set it to 30 to restart the hold.
     */
    private short scrollOffset = 20;
    
    /**
     * Resets the mode, cursor and message state. page and pageCount are set only when a list is
     * entered from the menu, so they are not reset here.
     */
    public final void load() {
        mode = MODE_MAIN_MENU;
        listMode = SUBMODE_LIST_NAV;
        detailMode = SUBMODE_LIST_NAV;
        animCounter = 0;
        cursor = 0;
        selectedIndex = 0;
        previousMode = MODE_MAIN_MENU;
        messageVisible = false;
        
        // One try block covers every image, so a failure leaves that image and all later ones in
        // the block null, with no error raised.
        try {
            tabImage = Image.createImage("/system/12.png");
            cursorImage = Image.createImage("/system/5.png");
            pageArrowImage = Image.createImage("/system/13.png");
            icons = new Image[6];
            icons[0] = Image.createImage("/system/6.png");
            icons[1] = Image.createImage("/system/7.png");
            icons[2] = Image.createImage("/system/8.png");
            icons[3] = Image.createImage("/system/9_0.png");
            icons[4] = Image.createImage("/system/9_1.png");
            icons[5] = Image.createImage("/system/9_2.png");
            itemIcon = Image.createImage("/system/14.png");
        } catch (Exception e) {}
    }
    
    /**
     * Releases the image references. paint reads them without null checks, so load must run again
     * before the screen is painted.
     */
    public final void unload() {
        tabImage = null;
        cursorImage = null;
        icons = null;
        pageArrowImage = null;
        itemIcon = null;
    }
    
    /**
     * Draws the current mode's content first and the message overlay last, so the message covers
     * everything below it.
     */
    public final void paint(Graphics graphics) {
        Item item;
        
        switch (mode) {
            case MODE_MAIN_MENU: // 主菜单
                // 绘制面板
                GameUtil.drawPanel(graphics, 0, 0, 176, 17, 
                    GameUtil.headerImage, (byte) 1);
                GameUtil.drawPanel(graphics, 0, 17, 176, 174, 
                    GameUtil.bodyImage, (byte) 2);
                GameUtil.drawPanel(graphics, 0, 191, 176, 17, 
                    GameUtil.headerImage, (byte) 1);
                GameUtil.drawPanel(graphics, 32, 88, 112, 17, 
                    GameUtil.headerImage, (byte) 1);
                GameUtil.drawPanel(graphics, 32, 108, 112, 17, 
                    GameUtil.headerImage, (byte) 1);
                
                // 绘制布局元素
                GameUtil.drawLayout(graphics, mainLayout);
                
                // 绘制选择光标
                drawSelector(graphics, menuPositions);
                break;
                
            case MODE_ITEM_LIST: // 物品列表
                // 绘制面板
                GameUtil.drawPanel(graphics, 0, 0, 176, 17, 
                    GameUtil.headerImage, (byte) 1);
                GameUtil.drawPanel(graphics, 0, 17, 176, 174, 
                    GameUtil.bodyImage, (byte) 2);
                GameUtil.drawPanel(graphics, 0, 191, 176, 17, 
                    GameUtil.headerImage, (byte) 1);
                GameUtil.drawPanel(graphics, 2, 154, 172, 35, 
                    GameUtil.frameImage, (byte) 3);
                
                // 绘制布局元素
                GameUtil.drawLayout(graphics, itemLayout);
                
                // 绘制金钱
                drawTab(graphics, (byte)4, 158, 1);
                // The digit image is cut into ten equal cells (width / 10). Anchor 24 is RIGHT |
                // TOP, so the gold value ends at x 158.
                GameUtil.drawDigits(graphics, icons[3], 
                    ((GameApp)game).playerData.gold, 158, 5, 
                    icons[3].getWidth() / 10, icons[3].getHeight(), 24);
                
                // 绘制物品列表
                for (int i = 0; i < GameUtil.itemsPerPage 
                    && i + page * GameUtil.itemsPerPage < items.size(); i++) {
                    
                    item = (Item)items.elementAt(i + page * GameUtil.itemsPerPage);
                    
                    // 设置物品颜色
                    switch (((Item)items.elementAt(i + page * GameUtil.itemsPerPage))
                        .stats[0]) {
                        case 0: graphics.setColor(0xffffff); break;
                        case 1: graphics.setColor(0xccff00); break;
                        case 2: graphics.setColor(0xe3ff); break;
                        case 3: graphics.setColor(0xdc87ff); break;
                    }
                    
                    // 绘制物品图标
                    graphics.setClip(25, 32 + i * 21, 14, 14);
                    graphics.drawImage(itemIcon, 25 - item.stats[2] * 14, 
                        32 + i * 21, 20);
                    graphics.setClip(0, 0, 176, 208);
                    graphics.drawString(item.name, 40, 30 + i * 21, 20);
                    // stats[1] is the price, drawn right-aligned at x 170.
                    GameUtil.drawDigits(graphics, icons[2], item.stats[1], 170, 
                        35 + i * 21, icons[2].getWidth() / 10, 
                        icons[2].getHeight(), 24);
                }
                
                // 绘制页面箭头
                drawPageArrows(graphics);
                
                // 绘制子模式内容
                switch (listMode) {
                    case SUBMODE_LIST_NAV:
                        // When page is not below pageCount, the page has no rows (for example, an
                        // empty shop has pageCount 0). Skipping here avoids reading an item that
                        // does not exist for the description and cursor.
                        if (page < pageCount) {
                            drawItemName(graphics);
                            drawSelector(graphics, listCursors);
                        }
                        break;
                    // The popup replaces the description and row cursor. It is drawn on top of the
                    // list.
                    case SUBMODE_LIST_ACTION:
                        drawStatsPanel(graphics);
                        break;
                }
                break;
                
            case MODE_EQUIPMENT_LIST: // 装备列表
                // 绘制面板
                GameUtil.drawPanel(graphics, 0, 0, 176, 17, 
                    GameUtil.headerImage, (byte) 1);
                GameUtil.drawPanel(graphics, 0, 17, 176, 174, 
                    GameUtil.bodyImage, (byte) 2);
                GameUtil.drawPanel(graphics, 0, 191, 176, 17, 
                    GameUtil.headerImage, (byte) 1);
                GameUtil.drawPanel(graphics, 2, 154, 172, 35, 
                    GameUtil.frameImage, (byte) 3);
                
                // 绘制布局元素
                GameUtil.drawLayout(graphics, equipLayout);
                
                // 绘制金钱
                drawTab(graphics, (byte)4, 158, 1);
                GameUtil.drawDigits(graphics, icons[3], 
                    ((GameApp)game).playerData.gold, 158, 5, 
                    icons[3].getWidth() / 10, icons[3].getHeight(), 24);
                
                // 绘制装备列表
                for (int i = 0; i < GameUtil.itemsPerPage 
                    && i + page * GameUtil.itemsPerPage < ((GameApp)game).playerData.getItemCount(); i++) {
                    
                    // Bag rows come from playerData. The index is the absolute bag position, the
                    // same value that equipped[] stores.
                    item = ((GameApp)game).playerData.getItem(i + page * GameUtil.itemsPerPage);
                    
                    // 设置物品颜色
                    switch (((Item)((GameApp)game).playerData.getItem(
                        i + page * GameUtil.itemsPerPage)).stats[0]) {
                        case 0: graphics.setColor(0xffffff); break;
                        case 1: graphics.setColor(0xccff00); break;
                        case 2: graphics.setColor(0xe3ff); break;
                        case 3: graphics.setColor(0xdc87ff); break;
                    }
                    
                    // 检查装备状态
                    for (int k = 0; k < ((GameApp)game).playerData.equipped.length; k++) {
                        // Rows whose absolute index appears in playerData.equipped get an extra marker
                        // tab.
                        if (i + page * GameUtil.itemsPerPage == ((GameApp)game).playerData.equipped[k]) {
                            drawTab(graphics, (byte)14, 120, 32 + i * 21);
                        }
                    }
                    
                    // 绘制物品信息
                    graphics.setClip(25, 32 + i * 21, 14, 14);
                    graphics.drawImage(itemIcon, 25 - item.stats[2] * 14, 
                        32 + i * 21, 20);
                    graphics.setClip(0, 0, 176, 208);
                    graphics.drawString(item.name, 40, 30 + i * 21, 20);
                    // Shows half of stats[1] with integer division, which is what selling pays. A
                    // price of 15 shows 7.
                    GameUtil.drawDigits(graphics, icons[2], item.stats[1] / 2, 
                        170, 35 + i * 21, icons[2].getWidth() / 10, 
                        icons[2].getHeight(), 24);
                }
                
                // Restores the full-screen clip left narrowed by the icon drawing, before the
                // arrows are drawn.
                graphics.setClip(0, 0, 176, 208);
                
                // 绘制页面箭头
                drawPageArrows(graphics);
                
                // 绘制子模式内容
                switch (detailMode) {
                    case SUBMODE_LIST_NAV:
                        // In the bag list, page can reach GameUtil.maxPages - 1, which may be past
                        // pageCount. In that case an empty page is shown with no description or
                        // cursor.
                        if (page < pageCount) {
                            drawItemName(graphics);
                            drawSelector(graphics, listCursors);
                        }
                        break;
                    case SUBMODE_LIST_ACTION:
                        drawStatsPanel(graphics);
                        break;
                }
                break;
                
            case MODE_ITEM_STATS: // 物品属性
                // 获取物品
                if (previousMode == MODE_ITEM_LIST) {
                    // selectedIndex was set when the view opened. It is an index into items or
                    // into the bag, depending on which list opened the view.
                    item = (Item)items.elementAt(selectedIndex);
                } else {
                    item = ((GameApp)game).playerData.getItem(selectedIndex);
                }
                
                // 属性名称数组
                String[] statNames = {
                    "外功", "身法", "内功", "内力", "伤害", 
                    "防御", "血气", "真气", "命中", "会心", "躲闪"
                };
                
                // 绘制面板
                GameUtil.drawPanel(graphics, 0, 0, 176, 17, 
                    GameUtil.headerImage, (byte) 1);
                GameUtil.drawPanel(graphics, 0, 17, 176, 174, 
                    GameUtil.bodyImage, (byte) 2);
                GameUtil.drawPanel(graphics, 0, 191, 176, 17, 
                    GameUtil.headerImage, (byte) 1);
                GameUtil.drawPanel(graphics, 2, 62, 172, 127, 
                    GameUtil.frameImage, (byte) 3);
                
                // 绘制布局元素
                GameUtil.drawLayout(graphics, statLayout);
                
                // 绘制属性加成
                if (item.type == 0 || item.type == 1 || item.type == 2) {
                    if (item.craftData != null) {
                        // craftData is read in groups of three: a statNames index, then two
                        // numbers. Each group gets its own column, 80 px to the right of the one
                        // before. The second group (i = 3) puts its name at x 105 and its first
                        // number ending at x 140. The length must be a multiple of three.
                        for (int i = 0; i < item.craftData.length; i += 3) {
                            graphics.setColor(0xffffff);
                            graphics.drawString(statNames[item.craftData[i]], 
                                25 + i / 3 * 80, 89, 17);
                            GameUtil.drawDigits(graphics, icons[2], 
                                item.craftData[i + 1], 60 + i / 3 * 80, 95, 
                                icons[2].getWidth() / 10, 
                                icons[2].getHeight(), 24);
                            drawTab(graphics, (byte)12, 57 + i / 3 * 80, 91);
                            GameUtil.drawDigits(graphics, icons[2], 
                                item.craftData[i + 2], 70 + i / 3 * 80, 95, 
                                icons[2].getWidth() / 10, 
                                icons[2].getHeight(), 20);
                        }
                    }
                    
                    // 绘制插槽
                    if (item.sockets != null) {
                        // Each socket gets a slot 15 px apart starting at x 45. An empty socket
                        // (0) uses tab cell 7 and a filled one uses cell 6.
                        for (int i = 0; i < item.sockets.length; i++) {
                            if (item.sockets[i] == 0) {
                                drawTab(graphics, (byte)7, 45 + i * 15, 110);
                            } else {
                                drawTab(graphics, (byte)6, 45 + i * 15, 110);
                            }
                        }
                    }
                }
                
                // 绘制物品名称
                switch (item.stats[0]) {
                    case 0: graphics.setColor(0xffffff); break;
                    case 1: graphics.setColor(0xccff00); break;
                    case 2: graphics.setColor(0xe3ff); break;
                    case 3: graphics.setColor(0xdc87ff); break;
                }
                // Anchor 17 is HCENTER | TOP, so the name is centered on x 88.
                graphics.drawString(item.name, 89, 34, 17);
                
                // 绘制基础属性
                for (int i = 0; i < 4; i++) {
                    drawTab(graphics, (byte)13, 55, 128 + i * 14);
                }
                for (int i = 0; i < 4; i++) {
                    drawTab(graphics, (byte)13, 134, 128 + i * 14);
                }
                
                // 与当前装备比较属性
                short bloodAttr = item.stats[9];
                // The comparison baseline is the item in the same equipment slot, found through
                // playerData.equipped[item.type]; -1 means the slot is empty, so the baseline is
                // 0. This relies on the stats view being reachable only for categories 0 to 2,
                // which the info key handlers enforce.
                short bloodEquipped = (((GameApp)game).playerData.equipped[item.type] == -1) 
                    ? 0 
                    : ((GameApp)game).playerData.getItem(((GameApp)game).playerData.equipped[item.type])
                        .stats[9];
                // The shown total is getStat(n, 0) plus getStat(n, 1) for one stat; the second
                // number drawn is that total plus (new - current). For example, total 50, item 12,
                // equipped 8 draws 54 in the "higher" strip.
                int totalBlood = ((GameApp)game).playerData.getStat(6, 0) + ((GameApp)game).playerData.getStat(6, 1);
                
                // Left number: the current total in the plain strip (icons[3]). Right number: the
                // predicted total in the strip chosen by compareStats. If the viewed bag item is
                // the one already in its slot, both stat values are equal, so the right number
                // repeats the left one in icons[3].
                GameUtil.drawDigits(graphics, icons[3], totalBlood, 38, 132, 
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                GameUtil.drawDigits(graphics, icons[compareStats(bloodAttr, bloodEquipped)], 
                    totalBlood + (bloodAttr - bloodEquipped), 67, 132,
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                
                // Each block pairs one item stat with one getStat index: stats[10] with 7 here.
                // The other pairs are stats[3] with 0, stats[6] with 3, stats[5] with 2, stats[4]
                // with 1, stats[7] with 4 and stats[8] with 5.
                short qiAttr = item.stats[10];
                short qiEquipped = (((GameApp)game).playerData.equipped[item.type] == -1) 
                    ? 0 
                    : ((GameApp)game).playerData.getItem(((GameApp)game).playerData.equipped[item.type])
                        .stats[10];
                int totalQi = ((GameApp)game).playerData.getStat(7, 0) + ((GameApp)game).playerData.getStat(7, 1);
                
                GameUtil.drawDigits(graphics, icons[3], totalQi, 38, 146, 
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                GameUtil.drawDigits(graphics, icons[compareStats(qiAttr, qiEquipped)], 
                    totalQi + (qiAttr - qiEquipped), 67, 146,
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                
                short outerSkillAttr = item.stats[3];
                short outerSkillEquipped = (((GameApp)game).playerData.equipped[item.type] == -1) 
                    ? 0 
                    : ((GameApp)game).playerData.getItem(((GameApp)game).playerData.equipped[item.type])
                        .stats[3];
                int totalOuterSkill = ((GameApp)game).playerData.getStat(0, 0) + ((GameApp)game).playerData.getStat(0, 1);
                
                GameUtil.drawDigits(graphics, icons[3], totalOuterSkill, 38, 160, 
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                GameUtil.drawDigits(graphics, icons[compareStats(outerSkillAttr, outerSkillEquipped)], 
                    totalOuterSkill + (outerSkillAttr - outerSkillEquipped), 67, 160,
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                
                short innerForceAttr = item.stats[6];
                short innerForceEquipped = (((GameApp)game).playerData.equipped[item.type] == -1) 
                    ? 0 
                    : ((GameApp)game).playerData.getItem(((GameApp)game).playerData.equipped[item.type])
                        .stats[6];
                int totalInnerForce = ((GameApp)game).playerData.getStat(3, 0) + ((GameApp)game).playerData.getStat(3, 1);
                
                GameUtil.drawDigits(graphics, icons[3], totalInnerForce, 38, 174, 
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                GameUtil.drawDigits(graphics, icons[compareStats(innerForceAttr, innerForceEquipped)], 
                    totalInnerForce + (innerForceAttr - innerForceEquipped), 67, 174,
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                
                short innerSkillAttr = item.stats[5];
                short innerSkillEquipped = (((GameApp)game).playerData.equipped[item.type] == -1) 
                    ? 0 
                    : ((GameApp)game).playerData.getItem(((GameApp)game).playerData.equipped[item.type])
                        .stats[5];
                int totalInnerSkill = ((GameApp)game).playerData.getStat(2, 0) + ((GameApp)game).playerData.getStat(2, 1);
                
                // The second column shows four more stats. Current totals end at x 117 and
                // predicted totals at x 147, on the same rows as the first column.
                GameUtil.drawDigits(graphics, icons[3], totalInnerSkill, 117, 132, 
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                GameUtil.drawDigits(graphics, icons[compareStats(innerSkillAttr, innerSkillEquipped)], 
                    totalInnerSkill + (innerSkillAttr - innerSkillEquipped), 147, 132,
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                
                short movementAttr = item.stats[4];
                short movementEquipped = (((GameApp)game).playerData.equipped[item.type] == -1) 
                    ? 0 
                    : ((GameApp)game).playerData.getItem(((GameApp)game).playerData.equipped[item.type])
                        .stats[4];
                int totalMovement = ((GameApp)game).playerData.getStat(1, 0) + ((GameApp)game).playerData.getStat(1, 1);
                
                GameUtil.drawDigits(graphics, icons[3], totalMovement, 117, 146, 
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                GameUtil.drawDigits(graphics, icons[compareStats(movementAttr, movementEquipped)], 
                    totalMovement + (movementAttr - movementEquipped), 147, 146,
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                
                short damageAttr = item.stats[7];
                short damageEquipped = (((GameApp)game).playerData.equipped[item.type] == -1) 
                    ? 0 
                    : ((GameApp)game).playerData.getItem(((GameApp)game).playerData.equipped[item.type])
                        .stats[7];
                int totalDamage = ((GameApp)game).playerData.getStat(4, 0) + ((GameApp)game).playerData.getStat(4, 1);
                
                GameUtil.drawDigits(graphics, icons[3], totalDamage, 117, 160, 
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                GameUtil.drawDigits(graphics, icons[compareStats(damageAttr, damageEquipped)], 
                    totalDamage + (damageAttr - damageEquipped), 147, 160,
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                
                short defenseAttr = item.stats[8];
                short defenseEquipped = (((GameApp)game).playerData.equipped[item.type] == -1) 
                    ? 0 
                    : ((GameApp)game).playerData.getItem(((GameApp)game).playerData.equipped[item.type])
                        .stats[8];
                int totalDefense = ((GameApp)game).playerData.getStat(5, 0) + ((GameApp)game).playerData.getStat(5, 1);
                
                GameUtil.drawDigits(graphics, icons[3], totalDefense, 117, 174, 
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                GameUtil.drawDigits(graphics, icons[compareStats(defenseAttr, defenseEquipped)], 
                    totalDefense + (defenseAttr - defenseEquipped), 147, 174,
                    icons[3].getWidth() / 10, icons[3].getHeight(), 20);
                break;
        }
        
        // 绘制提示消息
        if (messageVisible) {
            // Width is estimated at 12 px per character and centered on x 88. A 4-character
            // message is 48 px wide, so it starts at x 64 and its panel spans x 59 to 117.
            String msg = message;
            int msgLength = msg.length();
            int msgWidth = msgLength * 12;
            int msgX = 88 - msgWidth / 2;
            
            GameUtil.drawPanel(graphics, msgX - 5, 93, msgWidth + 10, 23, 
                GameUtil.bodyImage, (byte) 2);
            graphics.setColor(0xffffff);
            graphics.drawString(msg, 88, 98, 17);
        }
    }
    
    /**
     * tabImage is a strip of 15 equal cells. The clip shows one cell, and the image is shifted
     * left by index cell widths to bring the wanted cell under it. The cell width and the image
     * height are narrowed to byte, so both must stay below 128.
     */
    private void drawTab(Graphics g, byte index, int x, int y) {
        byte tabWidth = (byte)(tabImage.getWidth() / 15);
        g.setClip(x, y, tabWidth, (byte)tabImage.getHeight());
        g.drawImage(tabImage, x - index * tabWidth, y, 20);
        g.setClip(0, 0, 176, 208);
    }
    
    /**
     * The else-if chains act on one flag per tick, checked in the order up, down, left, right,
     * info, confirm, back. clearKeyFlags then discards any other flags raised in the same tick.
     */
    public final void update() {
        switch (mode) {
            case MODE_MAIN_MENU: // 主菜单模式
                if (upPressed) {
                    cursor--;
                    if (cursor < 0) {
                        // Up from the first menu row wraps to the last row, and down from the last
                        // row wraps to the first.
                        cursor = (byte)(menuPositions.length - 1);
                    }
                } else if (downPressed) {
                    cursor++;
                    if (cursor > menuPositions.length - 1) {
                        cursor = 0;
                    }
                } else if (confirmPressed) {
                    // Row 0 opens the shop stock and row 1 opens the bag. Both compute pageCount
                    // as a rounded-up division and start at page 0, row 0.
                    switch (cursor) {
                        case 0: // 物品列表
                            pageCount = (byte)(items.size() 
                                % GameUtil.itemsPerPage == 0 
                                ? items.size() / GameUtil.itemsPerPage 
                                : items.size() / GameUtil.itemsPerPage + 1);
                            mode = MODE_ITEM_LIST;
                            listMode = SUBMODE_LIST_NAV;
                            cursor = 0;
                            page = 0;
                            break;
                        case 1: // 装备列表
                            pageCount = (byte)(((GameApp)game).playerData.getItemCount() 
                                % GameUtil.itemsPerPage == 0 
                                ? ((GameApp)game).playerData.getItemCount() / GameUtil.itemsPerPage 
                                : ((GameApp)game).playerData.getItemCount() / GameUtil.itemsPerPage + 1);
                            mode = MODE_EQUIPMENT_LIST;
                            detailMode = SUBMODE_LIST_NAV;
                            cursor = 0;
                            page = 0;
                            break;
                    }
                } else if (backPressed) {
                    ((GameApp)game).session.run(
                        new String[]{"stage", "3", "0"}, false);
                }
                break;
                
            case MODE_ITEM_LIST: // 物品列表模式
                switch (listMode) {
                    case SUBMODE_LIST_NAV:
                        if (upPressed) {
                            cursor--;
                            scrollOffset = 30;
                            // On a full page, wrapping up lands on row 5. On the last page it
                            // lands on the last real item. With 13 items and 6 per page, page 2
                            // wraps to 13 - 12 - 1 = 0.
                            if (cursor < 0 && page != pageCount - 1) {
                                cursor = (byte)(listCursors.length - 1);
                            }
                            if (cursor < 0 && page == pageCount - 1) {
                                cursor = (byte)(items.size() 
                                    - page * GameUtil.itemsPerPage - 1);
                            }
                        } else if (downPressed) {
                            cursor++;
                            scrollOffset = 30;
                            // Down wraps to row 0 after row 5, and also after the last real item
                            // on a partial page.
                            if (cursor > listCursors.length - 1) {
                                cursor = 0;
                            } else if (cursor 
                                + page * GameUtil.itemsPerPage >= items.size()) {
                                cursor = 0;
                            }
                        } else if (leftPressed) {
                            if (page <= 0) return;
                            page--;
                            scrollOffset = 30;
                        } else if (rightPressed) {
                            if (page >= pageCount - 1) return;
                            page++;
                            scrollOffset = 30;
                            // Stepping onto the last page pulls the cursor up if its row does not
                            // exist there. With 8 items, row 4 on page 1 gives absolute index 10,
                            // which is past 7, so the cursor becomes 8 - 6 - 1 = 1.
                            if (cursor + page * GameUtil.itemsPerPage 
                                > items.size() - 1 
                                && page == pageCount - 1) {
                                cursor = (byte)(items.size() 
                                    - page * GameUtil.itemsPerPage - 1);
                            }
                        } else if (infoPressed) {
                            // An empty list has no row to show.
                            if (page >= pageCount) return;
                            Item item = (Item)items.elementAt(cursor 
                                + page * GameUtil.itemsPerPage);
                            
                            // Only categories 0 to 2 can open the stats view. Any other item shows
                            // a message and stays in the list.
                            if (item.type != 0 && item.type != 1 
                                && item.type != 2) {
                                message = "无法查看";
                                messageVisible = true;
                                return;
                            }
                            
                            // previousMode is saved so that back returns here and paint knows
                            // which list to read.
                            previousMode = mode;
                            mode = MODE_ITEM_STATS;
                            selectedIndex = cursor + GameUtil.itemsPerPage * page;
                        } else if (confirmPressed) {
                            // The row is saved in savedCursor because cursor is reused as the
                            // button index while the popup is open.
                            if (page >= pageCount) return;
                            selectedIndex = cursor + GameUtil.itemsPerPage * page;
                            savedCursor = cursor;
                            cursor = 0;
                            listMode = SUBMODE_LIST_ACTION;
                        } else if (backPressed) {
                            cursor = 0;
                            mode = MODE_MAIN_MENU;
                        }
                        break;
                        
                    case SUBMODE_LIST_ACTION:
                        if (upPressed) {
                            cursor--;
                            if (cursor < 0) {
                                // The popup buttons wrap the same way the menu rows do.
                                cursor = (byte)(buttonPositions.length - 1);
                            }
                        } else if (downPressed) {
                            cursor++;
                            if (cursor > buttonPositions.length - 1) {
                                cursor = 0;
                            }
                        } else if (confirmPressed) {
                            // Only button 0 has a case. Confirming button 1 falls straight through
                            // to restoring the row, the same as back.
                            switch (cursor) {
                                case 0: // 购买
                                    // Buying needs gold of at least stats[1]. On a shortfall the
                                    // message is flagged so that closing it exits through
                                    // session.goTo(6), the SMS shop.
                                    if (((GameApp)game).playerData.gold 
                                        < ((Item)items.elementAt(selectedIndex)).stats[1]) {
                                        messageVisible = true;
                                        message = "金钱不足";
                                        exitOnClose = true;
                                        return;
                                    }
                                    
                                    // Gold is deducted only when addItem accepts the item. A full
                                    // bag shows a message instead, and it exits on close only when
                                    // GameUtil.maxPages is 3.
                                    if (((GameApp)game).playerData.addItem(
                                        ((Item)items.elementAt(selectedIndex)).id, 
                                        1, false)) {
                                        ((GameApp)game).playerData.addGold(
                                            -((Item)items.elementAt(selectedIndex))
                                                .stats[1]);
                                    } else {
                                        messageVisible = true;
                                        message = "背包满了";
                                        if (GameUtil.maxPages == 3) {
                                            exitOnClose = true;
                                        }
                                        return;
                                    }
                                    break;
                            }
                            
                            // Reached after a successful purchase or after button 1. Both return
                            // to navigation on the saved row.
                            cursor = savedCursor;
                            listMode = SUBMODE_LIST_NAV;
                        } else if (backPressed) {
                            cursor = savedCursor;
                            listMode = SUBMODE_LIST_NAV;
                        }
                        break;
                }
                break;
                
            case MODE_EQUIPMENT_LIST: // 装备列表模式
                switch (detailMode) {
                    case SUBMODE_LIST_NAV:
                        if (upPressed) {
                            cursor--;
                            scrollOffset = 30;
                            // Same wrap rule as the shop list, counted against the bag size.
                            if (cursor < 0 && page != pageCount - 1) {
                                cursor = (byte)(listCursors.length - 1);
                            }
                            if (cursor < 0 && page == pageCount - 1) {
                                cursor = (byte)(((GameApp)game).playerData.getItemCount() 
                                    - page * GameUtil.itemsPerPage - 1);
                            }
                        } else if (downPressed) {
                            cursor++;
                            scrollOffset = 30;
                            if (cursor > listCursors.length - 1) {
                                cursor = 0;
                            } else if (cursor + page * GameUtil.itemsPerPage 
                                >= ((GameApp)game).playerData.getItemCount()) {
                                cursor = 0;
                            }
                        } else if (leftPressed) {
                            if (page <= 0) return;
                            page--;
                            scrollOffset = 30;
                            // After stepping left, if the cursor row is past the last item and the
                            // new page is the last one, the cursor is pulled up to the last item.
                            // For example, this happens after a sale has emptied the page being
                            // left.
                            if (cursor + page * GameUtil.itemsPerPage 
                                > ((GameApp)game).playerData.getItemCount() - 1 
                                && page == pageCount - 1) {
                                cursor = (byte)(((GameApp)game).playerData.getItemCount()
                                    - page * GameUtil.itemsPerPage - 1);
                            }
                        } else if (rightPressed) {
                            // This bound uses GameUtil.maxPages, not pageCount as the shop list
                            // does, so paging here follows that value.
                            if (page >= GameUtil.maxPages - 1) return;
                            page++;
                            scrollOffset = 3;
                            if (cursor + page * GameUtil.itemsPerPage 
                                > ((GameApp)game).playerData.getItemCount() - 1 
                                && page == pageCount - 1) {
                                cursor = (byte)(((GameApp)game).playerData.getItemCount()
                                    - page * GameUtil.itemsPerPage - 1);
                            }
                        } else if (infoPressed) {
                            if (page >= pageCount) return;
                            Item item = ((GameApp)game).playerData.getItem(
                                cursor + page * GameUtil.itemsPerPage);
                            
                            // The same category check as the shop list, applied to the bag item
                            // under the cursor.
                            if (item.type != 0 && item.type != 1 
                                && item.type != 2) {
                                message = "无法查看";
                                messageVisible = true;
                                return;
                            }
                            
                            previousMode = mode;
                            mode = MODE_ITEM_STATS;
                            selectedIndex = cursor + GameUtil.itemsPerPage * page;
                        } else if (confirmPressed) {
                            if (page >= pageCount) return;
                            
                            selectedIndex = cursor + GameUtil.itemsPerPage * page;
                            // An equipped item cannot be sold. The type <= 2 test runs first, and
                            // because && stops at a false result, equipped[] is indexed only with
                            // types 0 to 2.
                            if (((GameApp)game).playerData.getItem(selectedIndex)
                                .type <= 2 
                                && selectedIndex == ((GameApp)game).playerData.equipped[
                                    ((GameApp)game).playerData.getItem(selectedIndex).type]) {
                                message = "请先卸下装备";
                                messageVisible = true;
                                return;
                            }
                            
                            // Saves the row and opens the sell popup, with cursor reused for the
                            // buttons.
                            savedCursor = cursor;
                            cursor = 0;
                            detailMode = SUBMODE_LIST_ACTION;
                        } else if (backPressed) {
                            cursor = 0;
                            mode = MODE_MAIN_MENU;
                        }
                        break;
                        
                    case SUBMODE_LIST_ACTION:
                        if (upPressed) {
                            cursor--;
                            if (cursor < 0) {
                                cursor = (byte)(buttonPositions.length - 1);
                            }
                        } else if (downPressed) {
                            cursor++;
                            if (cursor > buttonPositions.length - 1) {
                                cursor = 0;
                            }
                        } else if (confirmPressed) {
                            switch (cursor) {
                                // Gold is added before the removal because getItem(selectedIndex)
                                // must still return the sold item to read its price. pageCount is
                                // then recomputed because the bag may have lost a page.
                                case 0: // 出售
                                    ((GameApp)game).playerData.addGold(
                                        ((GameApp)game).playerData.getItem(selectedIndex)
                                            .stats[1] / 2);
                                    ((GameApp)game).playerData.addItem(
                                        selectedIndex, -1, false);
                                    pageCount = (byte)(((GameApp)game).playerData
                                        .getItemCount() % GameUtil.itemsPerPage == 0 
                                        ? ((GameApp)game).playerData.getItemCount() / GameUtil.itemsPerPage 
                                        : ((GameApp)game).playerData.getItemCount() / GameUtil.itemsPerPage + 1);
                                    break;
                            }
                            
                            // Keeps the restored row on a real item after a sale. With 7 items and
                            // 6 per page, selling row 0 of page 1 leaves 6 items. Row 0 is now
                            // past 6 - 6 - 1 = -1, so page drops to 0 and cursor becomes 5. If
                            // page would fall below 0, it is held at 0.
                            cursor = savedCursor;
                            if (cursor > ((GameApp)game).playerData.getItemCount() 
                                - page * GameUtil.itemsPerPage - 1) {
                                if (cursor == 0) page--;
                                if (page >= 0) {
                                    cursor = (short)(((GameApp)game).playerData
                                        .getItemCount() - page * GameUtil.itemsPerPage - 1);
                                } else {
                                    page = 0;
                                }
                            }
                            detailMode = SUBMODE_LIST_NAV;
                        } else if (backPressed) {
                            cursor = savedCursor;
                            detailMode = SUBMODE_LIST_NAV;
                        }
                        break;
                }
                break;
                
            case MODE_ITEM_STATS: // 物品属性模式
                // Back restores the list that opened the view. That list's cursor and page were
                // never changed, so the same row is selected again.
                if (backPressed) {
                    mode = previousMode;
                }
                break;
        }
        
        // 重置按键状态
        clearKeyFlags();
        
        // 消息计时
        if (messageVisible) {
            // messageTimer is compared before it is incremented, so starting from 0 the message
            // hides on the 32nd update call. The timer is then reset to 0 for the next message.
            if (messageTimer++ > 30) {
                messageTimer = 0;
                messageVisible = false;
                if (exitOnClose) {
                    exitOnClose = false;
                    ((GameApp)game).session.goTo(6);
                }
            }
        }
    }
    
    /**
     * While a message is showing, every key is ignored. Each mode accepts only the keys its update
     * branch handles, translated through mapKey. The info key is matched on the raw code 48, the
     * MIDP code for the 0 key.
     */
    public final void keyPressed(int keyCode) {
        if (messageVisible) return;
        
        // 按键码: -6/8 确认, 1 上, 6 下, 2 左, 5 右, -7 返回, 48 查看
        switch (mode) {
            case MODE_MAIN_MENU:
                switch (mapKey(keyCode)) {
                    case -6:
                    case 8:
                        confirmPressed = true;
                        break;
                    case 6:
                        downPressed = true;
                        break;
                    case 1:
                        upPressed = true;
                        break;
                    case -7:
                        backPressed = true;
                        break;
                }
                break;
                
            case MODE_ITEM_LIST:
                switch (listMode) {
                    case SUBMODE_LIST_NAV:
                        switch (mapKey(keyCode)) {
                            case -6:
                            case 8:
                                confirmPressed = true;
                                break;
                            case 6:
                                downPressed = true;
                                break;
                            case 1:
                                upPressed = true;
                                break;
                            case 2:
                                leftPressed = true;
                                break;
                            case 5:
                                rightPressed = true;
                                break;
                            case -7:
                                backPressed = true;
                                break;
                        }
                        switch (keyCode) {
                            case 48:
                                infoPressed = true;
                                break;
                        }
                        break;
                        
                    case SUBMODE_LIST_ACTION:
                        switch (mapKey(keyCode)) {
                            case -6:
                            case 8:
                                confirmPressed = true;
                                break;
                            case 6:
                                downPressed = true;
                                break;
                            case 1:
                                upPressed = true;
                                break;
                            case -7:
                                backPressed = true;
                                break;
                        }
                        break;
                }
                break;
                
            case MODE_EQUIPMENT_LIST:
                switch (detailMode) {
                    case SUBMODE_LIST_NAV:
                        switch (mapKey(keyCode)) {
                            case -6:
                            case 8:
                                confirmPressed = true;
                                break;
                            case 6:
                                downPressed = true;
                                break;
                            case 1:
                                upPressed = true;
                                break;
                            case 2:
                                leftPressed = true;
                                break;
                            case 5:
                                rightPressed = true;
                                break;
                            case -7:
                                backPressed = true;
                                break;
                        }
                        switch (keyCode) {
                            case 48:
                                infoPressed = true;
                                break;
                        }
                        break;
                        
                    case SUBMODE_LIST_ACTION:
                        switch (mapKey(keyCode)) {
                            case -6:
                            case 8:
                                confirmPressed = true;
                                break;
                            case 6:
                                downPressed = true;
                                break;
                            case 1:
                                upPressed = true;
                                break;
                            case -7:
                                backPressed = true;
                                break;
                        }
                        break;
                }
                break;
                
            case MODE_ITEM_STATS:
                switch (mapKey(keyCode)) {
                    case -7:
                        backPressed = true;
                        break;
                }
                break;
        }
    }
    
    /**
     * Any release clears every flag, so a press takes effect only if update runs between the press
     * and the release.
     */
    public final void keyReleased(int keyCode) {
        clearKeyFlags();
    }
    
    /**
     * cursorImage holds two frames side by side. animCounter counts calls to this method, not
     * time, and every third call flips animFrame. The cursor must be a valid index into positions.
     */
    private void drawSelector(Graphics g, short[][] positions) {
        animCounter++;
        g.setClip(positions[cursor][0], 
            positions[cursor][1], 
            cursorImage.getWidth() / 2, cursorImage.getHeight());
        g.drawImage(cursorImage, 
            positions[cursor][0] 
            - animFrame * (cursorImage.getWidth() / 2), 
            positions[cursor][1], 20);
        
        if (animCounter % 3 == 0) {
            animCounter = 0;
            if (animFrame == 1) {
                animFrame = 0;
            } else {
                animFrame = 1;
            }
        }
    }
    
    /**
     * The popup panel, its two layout rows and the button cursor at buttonPositions[cursor]. The
     * full-screen clip is restored afterwards.
     */
    private void drawStatsPanel(Graphics g) {
        GameUtil.drawPanel(g, 42, 80, 90, 47, 
            GameUtil.bodyImage, (byte) 2);
        GameUtil.drawLayout(g, actionLayouts[0]);
        GameUtil.drawLayout(g, actionLayouts[1]);
        drawSelector(g, buttonPositions);
        g.setClip(0, 0, 176, 208);
    }
    
    private void clearKeyFlags() {
        confirmPressed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        backPressed = false;
        infoPressed = false;
    }
    
    /**
     * Case 1 reads the shop stock and case 2 reads the bag, both at the cursor row. Text wider
     * than 176 px (12 px per character) scrolls like a marquee. Shorter text is drawn fixed at x
     * 5, and scrollOffset is left unchanged.
     */
    private void drawItemName(Graphics g) {
        g.setColor(0xffffff);
        g.setClip(5, 154, 166, 35);
        switch (mode) {
            case 1:
                if (((Item)items.elementAt(page * GameUtil.itemsPerPage + cursor))
                    .description.length() * 12 > 176) {
                    // A 20-character description is 240 px wide, so the limit is 240 - 176 + 20 =
                    // 84. The offset moves 0, -3, ... down to -87, which passes 84 and resets to
                    // 0. Because 0 still counts as scrolling, the text restarts at once with no
                    // hold.
                    if (scrollOffset <= 0) {
                        g.drawString(((Item)items.elementAt(
                            page * GameUtil.itemsPerPage + cursor)).description, 
                            5 + scrollOffset, 164, 20);
                        scrollOffset -= 3;
                        if (-scrollOffset > ((Item)items.elementAt(
                            page * GameUtil.itemsPerPage + cursor))
                            .description.length() * 12 - 176 + 20) {
                            scrollOffset = 0;
                        }
                        return;
                    }
                    // Hold phase: the text stays at x 5 while the positive offset counts down 1
                    // per paint. After a list move sets the offset to 30, scrolling starts 30
                    // paints later.
                    g.drawString(((Item)items.elementAt(
                        page * GameUtil.itemsPerPage + cursor)).description, 
                        5, 164, 20);
                    scrollOffset--;
                    return;
                }
                g.drawString(((Item)items.elementAt(
                    page * GameUtil.itemsPerPage + cursor)).description, 
                    5, 164, 20);
                break;
                
            case 2:
                if (((GameApp)game).playerData.getItem(
                    page * GameUtil.itemsPerPage + cursor)
                    .description.length() * 12 > 176) {
                    if (scrollOffset <= 0) {
                        g.drawString(((GameApp)game).playerData.getItem(
                            page * GameUtil.itemsPerPage + cursor)
                            .description, 5 + scrollOffset, 164, 20); 
                        scrollOffset -= 3;
                        if (-scrollOffset > ((GameApp)game).playerData.getItem(
                            page * GameUtil.itemsPerPage + cursor)
                            .description.length() * 12 - 176 + 20) {
                            scrollOffset = 0;
                        }
                        return;
                    }
                    g.drawString(((GameApp)game).playerData.getItem(
                        page * GameUtil.itemsPerPage + cursor)
                        .description, 5, 164, 20); 
                    scrollOffset--;
                    return;
                }
                g.drawString(((GameApp)game).playerData.getItem(
                    page * GameUtil.itemsPerPage + cursor)
                    .description, 5, 164, 20); 
                break;
        }
    }
    
    private void drawPageArrows(Graphics g) {
        // First draws the whole arrow image at x 140, clipped to 33x12.
        g.setClip(140, 16, 33, 12);
        g.drawImage(pageArrowImage, 140, 16, 20);
        int xOffset;
        
        // 计算页面指示箭头的X坐标
        if (page == 0) {
            xOffset = 0;  // 第一页
        } else if (page == (mode == MODE_ITEM_LIST ? pageCount : GameUtil.maxPages) - 1) {
            xOffset = 10; // 最后一页
        } else {
            xOffset = 5;  // 中间页面
        }
        
        // The image moves together with its 5 px clip, so image columns 33..37 always show, at
        // screen x 149, 154 or 159 depending on xOffset.
        g.setClip(xOffset + 149, 16, 5, 12);
        g.drawImage(pageArrowImage, xOffset + 116, 16, 20);
        g.setClip(0, 0, 176, 208);
    }
    
    /**
     * The result is used directly as an index into icons. A higher value selects strip 4, a lower
     * value strip 5, and an equal value strip 3, the same strip used for the plain totals.
     */
    private static byte compareStats(int value1, int value2) {
        if (value1 > value2) {
            return 4; // 提升
        } else if (value1 < value2) {
            return 5; // 下降
        } else {
            return 3; // 不变
        }
    }
}
