package unnamed;

import javax.microedition.lcdui.Font;

public final class ScrollList {
    public ItemEntry[] items;
    private static String[] texts;
    private static int[] textOffsets;
    private static int[] snakeIdx;
    private static Font font;
    private int[] widths;
    public int selected;
    public int topIndex;
    private int viewHeight;
    private int scrollOffset;
    public int rowHeight;
    private int itemCount;
    public int count;
    public int pageCount;

    public ScrollList() {
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        init(240, 320, font, 240, Math.max(20, font.getHeight() + 2), 0, null);
    }

    public final void init(int x, int y, Font font, int width, int height, int dropPath, int[] items) {
        ScrollList.font = font;
        topIndex = 0;
        selected = 0;
        rowHeight = height;
        scrollOffset = 0;
        count = 0;
        itemCount = 0;
        if (items != null) {
            itemCount = items.length;
        }
        this.widths = items;
        this.items = new ItemEntry[10];
        viewHeight = y;
        pageCount = (viewHeight + scrollOffset) / (rowHeight + scrollOffset);
    }

    public final void addItems(int index, String[] items) {
        if (count == this.items.length) {
            ItemEntry[] expanded = new ItemEntry[this.items.length + 10];
            System.arraycopy(this.items, 0, expanded, 0, this.items.length);
            this.items = expanded;
        }
        int[] ids = new int[itemCount];
        for (int i = itemCount - 1; i >= 0; i--) {
            int fragmentWrapThreshold = i;
            String text = items[i];
            int width = widths[i];
            int rail = -1;
            if (textOffsets != null) {
                for (int j = texts.length - 1; j >= 0; j--) {
                    if (texts[j] == null) {
                        rail = j;
                        break;
                    }
                }
                if (rail == -1) {
                    rail = texts.length;
                    String[] textsExpanded = new String[rail + 10];
                    System.arraycopy(texts, 0, textsExpanded, 0, rail);
                    texts = textsExpanded;
                    int[] snakeExpanded = new int[rail + 10];
                    System.arraycopy(snakeIdx, 0, snakeExpanded, 0, rail);
                    snakeIdx = snakeExpanded;
                    int[] offsetsExpanded = new int[rail + 10];
                    System.arraycopy(textOffsets, 0, offsetsExpanded, 0, rail);
                    textOffsets = offsetsExpanded;
                }
            } else {
                texts = new String[10];
                snakeIdx = new int[10];
                textOffsets = new int[10];
                rail = 0;
            }
            texts[rail] = text;
            textOffsets[rail] = 0;
            // Binary search for the longest prefix that fits with "..." appended.
            if (font.stringWidth(texts[rail]) > width) {
                int first = 1;
                int last = texts[rail].length() - 1;
                snakeIdx[rail] = last + 1 >> 1;
                int currentWidth = font.stringWidth(texts[rail].substring(0, snakeIdx[rail]).concat("..."));
                while (currentWidth != width) {
                    if (currentWidth > width && first < snakeIdx[rail]) {
                        last = snakeIdx[rail];
                    } else if (first == snakeIdx[rail]) {
                        break;
                    } else {
                        first = snakeIdx[rail];
                    }
                    snakeIdx[rail] = first + last >> 1;
                    currentWidth = font.stringWidth(texts[rail].substring(0, snakeIdx[rail]).concat("..."));
                }
            } else {
                snakeIdx[rail] = 0;
            }
            ids[fragmentWrapThreshold] = rail;
        }
        this.items[count++] = new ItemEntry(this, index, ids);
        if (topIndex == count - 2 && selected + pageCount < count) {
            selected++;
        }
    }

    static int getItemCount(ScrollList s) {
        return s.itemCount;
    }
}
