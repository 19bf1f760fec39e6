package unnamed;

public final class ItemEntry {

    public int itemIndex;                                                   // Index in the item table

    /**
     * Creates an item entry; the values array must match the catalog's item count.
     *
     * @param catalog      the item catalog used to validate the array size
     * @param itemIndex    index into the game's item table
     * @param positions    per-item values (length must equal ScrollList.getItemCount(catalog))
     */
    public ItemEntry(ScrollList catalog, int itemIndex, int[] positions) {
        if (positions.length != ScrollList.getItemCount(catalog)) {
            System.out.println("add item error.");
            return;
        }
        this.itemIndex = itemIndex;
    }
}
