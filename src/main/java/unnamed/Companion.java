package unnamed;

/** The battle state; the battle is not in this code, so the world page's 战斗 entry starts and ends one. */
public final class Companion {
    public static boolean active = false;
    /** positions[1]: the facing the map takes back after a battle. */
    public static int[] positions = new int[2];

    /**
     * true starts the battle state, false ends it.
     */
    public static void setActive(boolean on) {
        active = on;
    }
}
