package unnamed;

/** The town return point: map, x, y (in tiles) and facing. */
public final class SceneData {
    /**
     * Map 0, tile (10, 12), facing 0.
     */
    public static int[] values = {0, 10, 12, 0};
}
