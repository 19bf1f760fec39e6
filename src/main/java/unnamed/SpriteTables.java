/*
 * Holds static state for the game: the current sprite, bonus levels, counters, limits, inventory
 * and equipment; clearAll nulls the sprite and gives counts and limits fresh one-element arrays.
 */
package unnamed;

public final class SpriteTables {
    public static Sprite current;
    public static byte[][] bonusLevels = {new byte[3], new byte[3], new byte[3]};
    public static int[] counts;
    public static int[] limits;
    public static Item[][] inventory;
    public static Item[][] equipment;

    /**
     * Clears the current sprite and reallocates the counter arrays.
     */
    public static void clearAll() {
        current = null;
        counts = new int[1];
        limits = new int[1];
    }
}
