package unnamed;

import javax.microedition.lcdui.Image;

/** A skill: kind 1..5 or 10 picks the gauge frame, price is its qi cost. */
public final class ItemInfo {
    public String name;
    public Image icon;
    public int kind;
    public String description;
    public int price;

    /**
     * ItemRegistry.find builds one per skill id and then hands out that same object.
     */
    public ItemInfo(String name, Image icon, int kind, String description, int price) {
        this.name = name;
        this.icon = icon;
        this.kind = kind;
        this.description = description;
        this.price = price;
    }
}
