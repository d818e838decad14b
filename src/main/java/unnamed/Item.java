package unnamed;

/**
 * An item: stats holds 0 the name colour (0..3), 1 the price, 2 the icon cell, 3..13 the bonus
 * to stats 0..10 and 14 the level needed. craftData holds triples of attribute, level and
 * maximum level (null: cannot be forged); sockets holds 0 for an empty socket or a seal's id
 * (null: no sockets). Types: 0..2 gear by slot, 3 seal, 4 changes the base stats, 5 cannot be
 * used, 6 takes the player back to town.
 */
public final class Item {
    public int id;
    public String name;
    public String description;
    public int type;
    public short[] stats;
    public short[] craftData;
    public short[] sockets;

    /**
     * The arrays are kept as given; copy() is what gives a caller its own.
     */
    public Item(int id, String name, String description, int type, short[] stats, short[] craftData, short[] sockets) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.type = type;
        this.stats = stats;
        this.craftData = craftData;
        this.sockets = sockets;
    }

    /** An own copy: forging and seals change the copy, never the template. */
    final Item copy() {
        return new Item(id, name, description, type, copyOf(stats), copyOf(craftData), copyOf(sockets));
    }

    static short[] copyOf(short[] values) {
        // null stays null, which keeps "cannot be forged" and "no sockets" on the copy.
        if (values == null) {
            return null;
        }
        short[] copy = new short[values.length];
        System.arraycopy(values, 0, copy, 0, values.length);
        return copy;
    }
}
