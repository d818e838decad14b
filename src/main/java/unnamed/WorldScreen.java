package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Page 3, a plain stand-in for the game's world: the world map, its events and its battles are
 * not in this code. It lists what the world's events open and opens it, starts and ends a battle
 * (no enemies, no damage), leaves to the title on back, and holds the map state.
 */
public final class WorldScreen extends Page {
    public boolean canSave = true;
    public int mapX = 0;
    public int mapY = 0;
    public int direction = 0;
    /** A line for the player, such as the SMS shop's answer. */
    public String notice = "";
    private InventoryScreen shop;
    private JobSelectScreen jobChange;
    private String[] entries = {"菜单", "商店", "锻造", "转职", "短信商城", "战斗"};
    /**
     * Parallel to entries: entry i opens page entryPages[i]. Page 3 is this page, so 战斗 toggles
     * the battle instead of switching.
     */
    private byte[] entryPages = {1, 2, 4, 5, 6, 3};
    /**
     * Item ids put into the shop's list each time 商店 is chosen; nine ids give the shop nine items.
     */
    private int[] stock = {1, 2, 3, 4, 10, 11, 20, 30, 40};
    /**
     * One cursor position per entry, 21 px apart, matching the rows drawn at y = 30 + i * 21.
     */
    private short[][] cursorPositions = {{5, 30}, {5, 51}, {5, 72}, {5, 93}, {5, 114}, {5, 135}};
    private Image cursorImage = null;
    private short cursor = 0;
    private boolean okPressed = false;
    private boolean upPressed = false;
    private boolean downPressed = false;
    private boolean backPressed = false;

    public WorldScreen(InventoryScreen shop, JobSelectScreen jobChange) {
        this.shop = shop;
        this.jobChange = jobChange;
    }

    public final void load() {
        // Every visit starts on the first entry.
        cursor = 0;
        // A skill used on the menu's skill page is left for the battle to run.
        if (game.gameScreen.actionDone) {
            // Cleared before reading, so one action is named only once.
            game.gameScreen.actionDone = false;
            notice = ItemRegistry.find(game.playerData.bags[game.playerData.currentRole].items[game.gameScreen.selectedSlot]).name;
        }
        try {
            cursorImage = Image.createImage("/system/5.png");
        } catch (Exception e) {
        }
    }

    public final void unload() {
        cursorImage = null;
    }

    public final void paint(Graphics g) {
        GameUtil.drawPanel(g, 0, 0, 176, 17, GameUtil.headerImage, (byte) 1);
        GameUtil.drawPanel(g, 0, 17, 176, 174, GameUtil.bodyImage, (byte) 2);
        GameUtil.drawPanel(g, 0, 191, 176, 17, GameUtil.headerImage, (byte) 1);
        g.setColor(GameUtil.textColor);
        g.drawString("世界", 88, 2, 17);
        for (int i = 0; i < entries.length; i++) {
            g.drawString(entries[i], 40, 30 + i * 21, 20);
        }
        g.drawString(Companion.active ? "战斗中 " + notice : notice, 88, 170, 17);
        g.drawString("返回", 171, 193, 24);
        // The cursor image holds two frames side by side; the clip shows only the left half.
        g.setClip(cursorPositions[cursor][0], cursorPositions[cursor][1], cursorImage.getWidth() / 2, cursorImage.getHeight());
        g.drawImage(cursorImage, cursorPositions[cursor][0], cursorPositions[cursor][1], 20);
        // Restores the full 176 x 208 clip so later drawing is not cut to the cursor.
        g.setClip(0, 0, 176, 208);
    }

    public final void update() {
        if (upPressed) {
            // Adding length - 1 keeps the value non-negative: from 0 with six entries, (0 + 5) % 6
            // = 5, the last entry.
            cursor = (short) ((cursor + entries.length - 1) % entries.length);
        } else if (downPressed) {
            cursor = (short) ((cursor + 1) % entries.length);
        } else if (okPressed) {
            // A confirm clears the last message, so it shows only until the next choice.
            notice = "";
            if (entryPages[cursor] == 3) {
                Companion.setActive(!Companion.active);
            } else {
                if (entryPages[cursor] == 2) {
                    // Emptied first so repeated visits do not pile the stock up twice.
                    shop.items.removeAllElements();
                    for (int i = 0; i < stock.length; i++) {
                        shop.items.addElement(ItemRegistry.get(stock[i]));
                    }
                } else if (entryPages[cursor] == 5) {
                    // One job stays closed, so the job change shows both answers.
                    jobChange.jobActive = new byte[]{1, 1, 0};
                }
                game.session.goTo(entryPages[cursor]);
            }
        } else if (backPressed) {
            game.back();
        }
        // Keys are cleared after every update, so a held key acts once per press.
        clearKeys();
    }

    public final void keyPressed(int keyCode) {
        switch (mapKey(keyCode)) {
        case 1:
            upPressed = true;
            break;
        case 6:
            downPressed = true;
            break;
        // -6 and 8 both confirm.
        case -6:
        case 8:
            okPressed = true;
            break;
        case -7:
            backPressed = true;
            break;
        }
    }

    public final void keyReleased(int keyCode) {
        clearKeys();
    }

    private void clearKeys() {
        okPressed = upPressed = downPressed = backPressed = false;
    }

    /** Moves the map to pixel (x, y), facing direction. */
    public final void moveTo(int x, int y, int direction) {
        mapX = x;
        mapY = y;
        this.direction = direction;
    }
}
