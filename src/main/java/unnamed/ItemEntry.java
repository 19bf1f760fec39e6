package unnamed;

public final class ItemEntry {

    public int itemIndex;                                                   // Index in the item table

    /**
     * Creates an item entry; the text slot array must match the catalog's column count.
     *
     * @param catalog      the item catalog used to validate the array size
     * @param itemIndex    index into the game's item table
     * @param textSlots    per-column slots in the list's text table (length must equal ScrollList.getColumnCount(catalog))
     */
    public ItemEntry(ScrollList catalog, int itemIndex, int[] textSlots) {
        // On a size mismatch, itemIndex stays 0. textSlots is only checked, never stored.
        if (textSlots.length != ScrollList.getColumnCount(catalog)) {
            System.out.println("add item error.");
            return;
        }
        this.itemIndex = itemIndex;
    }
}
