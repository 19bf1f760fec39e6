/*
 * Keeps a growable list of rows that each hold one text per column, and works out for each stored
 * text how many leading characters fit with a trailing ellipsis in its column width. init sets the
 * row height, column widths and view height. It must run before addItems, which reads the widths
 * and the static font. The text, offset and ellipsis tables are static, so every instance draws
 * slots from one pool, and each row keeps only slot indexes into it.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class ScrollList {
    public ItemEntry[] items;
    private static String[] texts;
    private static int[] textOffsets;
    /**
     * Per text slot, the prefix length to show before the ellipsis, or 0 when the whole text fits.
     */
    private static int[] ellipsisIndexes;
    private static Font font;
    private int[] widths;
    public int selected;
    public int topIndex;
    private int viewHeight;
    private int scrollOffset;
    public int rowHeight;
    private int columnCount;
    public int count;
    public int pageCount;

    public ScrollList() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        init(240, 320, font, 240, Math.max(20, font.getHeight() + 2), 0, null);
    }

    public final void init(int x, int y, Font font, int width, int height, int dropPath, int[] columnWidths) {
        ScrollList.font = font;
        topIndex = 0;
        selected = 0;
        rowHeight = height;
        scrollOffset = 0;
        count = 0;
        columnCount = 0;
        if (columnWidths != null) {
            columnCount = columnWidths.length;
        }
        this.widths = columnWidths;
        this.items = new ItemEntry[10];
        viewHeight = y;
        // With scrollOffset just cleared, this is viewHeight / rowHeight; the default constructor
        // gives 320 / 20 = 16 rows for any font 18 pixels high or less.
        pageCount = (viewHeight + scrollOffset) / (rowHeight + scrollOffset);
    }

    public final void addItems(int index, String[] labels) {
        if (count == this.items.length) {
            ItemEntry[] expanded = new ItemEntry[this.items.length + 10];
            System.arraycopy(this.items, 0, expanded, 0, this.items.length);
            this.items = expanded;
        }
        int[] textSlots = new int[columnCount];
        for (int i = columnCount - 1; i >= 0; i--) {
            String text = labels[i];
            int width = widths[i];
            int slot = -1;
            if (textOffsets != null) {
                // Reuses the highest-indexed empty slot. A fresh table fills slot 0 first and then
                // searches from the top, so the next texts land in slots 9, 8 and down to 1; after
                // that the three tables grow together by 10.
                for (int j = texts.length - 1; j >= 0; j--) {
                    if (texts[j] == null) {
                        slot = j;
                        break;
                    }
                }
                if (slot == -1) {
                    slot = texts.length;
                    String[] textsExpanded = new String[slot + 10];
                    System.arraycopy(texts, 0, textsExpanded, 0, slot);
                    texts = textsExpanded;
                    int[] ellipsisExpanded = new int[slot + 10];
                    System.arraycopy(ellipsisIndexes, 0, ellipsisExpanded, 0, slot);
                    ellipsisIndexes = ellipsisExpanded;
                    int[] offsetsExpanded = new int[slot + 10];
                    System.arraycopy(textOffsets, 0, offsetsExpanded, 0, slot);
                    textOffsets = offsetsExpanded;
                }
            } else {
                texts = new String[10];
                ellipsisIndexes = new int[10];
                textOffsets = new int[10];
                slot = 0;
            }
            texts[slot] = text;
            textOffsets[slot] = 0;
            // Binary search for the longest prefix that fits with "..." appended.
            if (font.stringWidth(texts[slot]) > width) {
                int first = 1;
                int last = texts[slot].length() - 1;
                // Shift binds after addition, so the first guess is half the length. For example,
                // 11 characters give 5; if 5 is too wide the next guess is 3; if 3 fits, 4 comes
                // next; if 4 is too wide, 3 comes back and the search stops keeping 3, because the
                // low bound meets the guess.
                ellipsisIndexes[slot] = last + 1 >> 1;
                int currentWidth = font.stringWidth(texts[slot].substring(0, ellipsisIndexes[slot]).concat("..."));
                while (currentWidth != width) {
                    if (currentWidth > width && first < ellipsisIndexes[slot]) {
                        last = ellipsisIndexes[slot];
                    } else if (first == ellipsisIndexes[slot]) {
                        break;
                    } else {
                        first = ellipsisIndexes[slot];
                    }
                    ellipsisIndexes[slot] = first + last >> 1;
                    currentWidth = font.stringWidth(texts[slot].substring(0, ellipsisIndexes[slot]).concat("..."));
                }
            } else {
                ellipsisIndexes[slot] = 0;
            }
            textSlots[i] = slot;
        }
        this.items[count++] = new ItemEntry(this, index, textSlots);
        // Moves the selection along when the view sits at the second-to-last row; e.g. topIndex 0,
        // pageCount 1, selected 0: adding the second row makes 0 + 1 < 2 true, so selected becomes
        // 1.
        if (topIndex == count - 2 && selected + pageCount < count) {
            selected++;
        }
    }

    static int getColumnCount(ScrollList s) {
        return s.columnCount;
    }
}
