package unnamed;

import java.io.DataInputStream;
import javax.microedition.lcdui.Graphics;

// Map "/maps/<name>.map" (big-endian): int16 width, int16 height (tiles), int8 tile width, int8 tile height,
// int8 layer count, then per layer width*height int8 collision kinds (row by row; 0 open, 1 solid,
// 8 solid for the hero only); then int16 object count and per object: int16 type, int16 x, int16 y (pixels),
// int8 attribute count and per attribute int16 id, int16 value.
public final class TileMapReader {
    private int viewWidth;
    private int viewHeight;
    private byte[][] layers;
    private int layer;
    public int mapWidth;
    public int mapHeight;
    public int tileWidth;
    public int tileHeight;
    public int layerCount;
    public int entryCount;
    public short[] types;
    public int[] xs;
    public int[] ys;
    public int[] attrCounts;
    public short[][] attrIds;
    public byte[][] intValues;
    public byte[][] byteValues;
    public short[][] shortValues;
    public Object[] extras;
    public Object[] extraValues;

    public TileMapReader(int viewWidth, int viewHeight) {
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    // Each attribute value goes into all three value arrays; Level reads the one its id needs.
    public final void load(String name) {
        try {
            DataInputStream in = new DataInputStream(this.getClass().getResourceAsStream("/maps/" + name + ".map"));
            this.mapWidth = in.readShort();
            this.mapHeight = in.readShort();
            this.tileWidth = in.readByte();
            this.tileHeight = in.readByte();
            this.layerCount = in.readByte();
            this.layers = new byte[this.layerCount][this.mapWidth * this.mapHeight];
            for (int i = 0; i < this.layerCount; ++i) {
                in.readFully(this.layers[i]);
            }

            this.entryCount = in.readShort();
            this.types = new short[this.entryCount];
            this.xs = new int[this.entryCount];
            this.ys = new int[this.entryCount];
            this.attrCounts = new int[this.entryCount];
            this.attrIds = new short[this.entryCount][];
            this.intValues = new byte[this.entryCount][];
            this.byteValues = new byte[this.entryCount][];
            this.shortValues = new short[this.entryCount][];
            for (int entry = 0; entry < this.entryCount; ++entry) {
                this.types[entry] = in.readShort();
                this.xs[entry] = in.readShort();
                this.ys[entry] = in.readShort();
                this.attrCounts[entry] = in.readByte();
                this.attrIds[entry] = new short[this.attrCounts[entry]];
                this.intValues[entry] = new byte[this.attrCounts[entry]];
                this.byteValues[entry] = new byte[this.attrCounts[entry]];
                this.shortValues[entry] = new short[this.attrCounts[entry]];
                for (int attr = 0; attr < this.attrCounts[entry]; ++attr) {
                    this.attrIds[entry][attr] = in.readShort();
                    this.shortValues[entry][attr] = in.readShort();
                    this.intValues[entry][attr] = (byte) this.shortValues[entry][attr];
                    this.byteValues[entry][attr] = (byte) this.shortValues[entry][attr];
                }
            }

            in.close();
        } catch (Exception ex) {}
    }

    // The format has no animated tiles: seek and advance have nothing to do.
    public final void seek(int frame) {
    }

    public final void advance(int frames, boolean loop) {
    }

    // Selects the layer tileAt reads.
    public final void setLayer(int layer) {
        this.layer = layer;
    }

    public final void release() {
        this.layers = null;
    }

    // Fills the solid tiles of a layer in grey (drawn only when the level has no background stage).
    public final void draw(Graphics g, int layer, int scrollX, int scrollY) {
        g.setColor(0x404040);
        for (int row = Math.max(scrollY / this.tileHeight, 0); row < this.mapHeight && row * this.tileHeight < scrollY + this.viewHeight; ++row) {
            for (int col = Math.max(scrollX / this.tileWidth, 0); col < this.mapWidth && col * this.tileWidth < scrollX + this.viewWidth; ++col) {
                if (this.layers[layer][row * this.mapWidth + col] != 0) {
                    g.fillRect(col * this.tileWidth - scrollX, row * this.tileHeight - scrollY, this.tileWidth, this.tileHeight);
                }
            }
        }
    }

    // Collision kind at a tile; outside the map it is open, so units may walk in from off the map.
    public final int tileAt(int col, int row) {
        if (col < 0 || row < 0 || col >= this.mapWidth || row >= this.mapHeight) {
            return 0;
        }

        return this.layers[this.layer][row * this.mapWidth + col];
    }
}
