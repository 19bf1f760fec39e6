package unnamed;

public final class Item {
    public byte tier;
    public byte category;
    public byte bonus;
    public byte[] effects = new byte[8];
    public byte effectCount;
    public int count;
}
