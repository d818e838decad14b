package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The player. Each job has its own stats[15][3]: rows 0..10 the attributes (6 blood, 7 qi), 12
 * the level, 13 the experience, 14 the job's id; columns 0 base, 1 from gear, 2 current blood and
 * qi. Gold and the bag of items are shared by the jobs.
 */
public final class GameData {
    public static final class Job {
        public short[][] stats = new short[15][3];
    }

    public static final class Bag {
        /** Skill ids; 0 ends the list. */
        public short[] items;
    }

    /**
     * Indexed by job 0..2; currentRole picks the job that getStat and setStat use.
     */
    public Job[] jobs = new Job[3];
    public Bag[] bags = new Bag[3];
    /** Per job, the skill rows bound to keys 1, 3, 7 and 9, or -1. */
    public short[][] slots = new short[3][4];
    /** By item type 0..2, the bag index of the worn item, or -1. */
    public short[] equipped = {-1, -1, -1};
    public byte currentRole;
    public byte activeJob;
    public int gold;
    public int posX;
    public int posY;
    private Vector items = new Vector();

    /** A new game. */
    public GameData() {
        short[][] base = {
            {12, 8, 6, 6, 10, 6, 120, 40, 8, 5, 5, 0, 1, 0, 0},
            {8, 12, 8, 8, 8, 5, 100, 60, 10, 6, 10, 0, 1, 0, 1},
            {6, 6, 12, 12, 6, 8, 90, 90, 6, 8, 6, 0, 1, 0, 2}};
        short[][] skills = {{1, 2, 0, 0, 0, 0}, {3, 4, 0, 0, 0, 0}, {5, 6, 0, 0, 0, 0}};
        for (int job = 0; job < 3; job++) {
            jobs[job] = new Job();
            bags[job] = new Bag();
            bags[job].items = skills[job];
            for (int stat = 0; stat < 15; stat++) {
                jobs[job].stats[stat][0] = base[job][stat];
            }
            // Current blood and qi start full at the base value, since gear adds nothing yet.
            jobs[job].stats[6][2] = base[job][6];
            jobs[job].stats[7][2] = base[job][7];
            for (int key = 0; key < 4; key++) {
                slots[job][key] = -1;
            }
        }
        gold = 2000;
        int[] start = {1, 2, 3, 4, 10, 20, 30, 40};
        for (int i = 0; i < start.length; i++) {
            // Eight starting items. The bag holds 6 rows by 3 pages, so 18 in all.
            addItem(start[i], 1, false);
        }
    }

    public final short getStat(int stat, int column) {
        return jobs[currentRole].stats[stat][column];
    }

    /** absolute: set the value; otherwise add it. */
    public final void setStat(int stat, int column, int value, boolean absolute) {
        short[] row = jobs[currentRole].stats[stat];
        // The cast keeps 16 bits, so a sum past 32767 wraps to a negative value.
        row[column] = (short) (absolute ? value : row[column] + value);
    }

    /** The experience, drawn beside the level. */
    public final int getTotal() {
        return getStat(13, 0);
    }

    public final void addGold(int delta) {
        gold += delta;
    }

    public final int getItemCount() {
        return items.size();
    }

    public final Item getItem(int index) {
        return (Item) items.elementAt(index);
    }

    /**
     * A positive count adds that many copies of item id, false when the bag has no room; a count
     * of -1 removes the item at index, taking it off first when it is worn.
     */
    public final boolean addItem(int idOrIndex, int count, boolean quiet) {
        // A worn item at this index is taken off first, so its bonus leaves column 1. Worn indices
        // above it move down one, as the Vector's elements do.
        if (count < 0) {
            for (int slot = 0; slot < equipped.length; slot++) {
                if (equipped[slot] == idOrIndex) {
                    equip(idOrIndex, false);
                } else if (equipped[slot] > idOrIndex) {
                    equipped[slot]--;
                }
            }
            items.removeElementAt(idOrIndex);
            return true;
        }
        // All or nothing: with 16 items and a count of 3, nothing is added to the 18 places.
        if (items.size() + count > GameUtil.maxPages * GameUtil.itemsPerPage) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            // Each copy is its own object, so forging one never changes another. An id the
            // registry lacks gives null here, and that throws.
            items.addElement(ItemRegistry.get(idOrIndex).copy());
        }
        return true;
    }

    /** Puts on or takes off the item at index: its stats[3..13] go to or from column 1. */
    public final void equip(int index, boolean on) {
        Item item = getItem(index);
        for (int stat = 0; stat <= 10; stat++) {
            // Item stats 3..13 go to player stats 0..10. Taking the item off subtracts the same
            // values, so every put-on must be matched by one take-off, or column 1 drifts.
            setStat(stat, 1, on ? item.stats[stat + 3] : -item.stats[stat + 3], false);
        }
        equipped[item.type] = on ? (short) index : -1;
    }

    /**
     * load reads these fields in exactly this order; any change here needs the same change there,
     * or older saves no longer read.
     */
    final void save(DataOutputStream out) throws IOException {
        out.writeByte(currentRole);
        out.writeByte(activeJob);
        out.writeInt(gold);
        out.writeInt(posX);
        out.writeInt(posY);
        for (int job = 0; job < 3; job++) {
            for (int stat = 0; stat < 15; stat++) {
                writeShorts(out, jobs[job].stats[stat]);
            }
            writeShorts(out, bags[job].items);
            writeShorts(out, slots[job]);
        }
        writeShorts(out, equipped);
        out.writeShort(items.size());
        for (int i = 0; i < items.size(); i++) {
            Item item = getItem(i);
            out.writeInt(item.id);
            // Stored as the id plus the item's own arrays, so forged stats and inlaid seals
            // survive a reload.
            writeShorts(out, item.stats);
            writeShorts(out, item.craftData);
            writeShorts(out, item.sockets);
        }
    }

    final void load(DataInputStream in) throws IOException {
        currentRole = in.readByte();
        activeJob = in.readByte();
        gold = in.readInt();
        posX = in.readInt();
        posY = in.readInt();
        for (int job = 0; job < 3; job++) {
            for (int stat = 0; stat < 15; stat++) {
                // Each row comes back at its saved length, not at a fixed 3.
                jobs[job].stats[stat] = readShorts(in);
            }
            bags[job].items = readShorts(in);
            slots[job] = readShorts(in);
        }
        equipped = readShorts(in);
        items.removeAllElements();
        for (int i = in.readShort(); i > 0; i--) {
            // The template supplies name, text and type, and the saved arrays replace the rest. An
            // id missing from the registry throws, and that aborts the load.
            Item item = ItemRegistry.get(in.readInt()).copy();
            item.stats = readShorts(in);
            item.craftData = readShorts(in);
            item.sockets = readShorts(in);
            items.addElement(item);
        }
    }

    /** A length, -1 for null, then the values. */
    private static void writeShorts(DataOutputStream out, short[] values) throws IOException {
        // -1 marks null, so a missing craft or socket array comes back as null, not as an empty
        // array.
        out.writeShort(values == null ? -1 : values.length);
        for (int i = 0; values != null && i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    private static short[] readShorts(DataInputStream in) throws IOException {
        int length = in.readShort();
        if (length < 0) {
            return null;
        }
        short[] values = new short[length];
        for (int i = 0; i < length; i++) {
            values[i] = in.readShort();
        }
        return values;
    }
}
