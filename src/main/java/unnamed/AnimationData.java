package unnamed;

import java.io.IOException;

final class AnimationData {
    private byte frameCount;
    private int[] frameIds;
    private int flags;
    private short partCount;
    private byte[] partTypes;
    private short[] partX;
    private short[] partY;
    private short[] partWidth;
    private short[] partHeight;
    private short cellCount;
    private byte[] cellIndex;
    private byte[] cellFlags;
    private byte[] cellLayerCount;
    private byte[][] layerIds;
    private byte[][] layerX;
    private byte[][] layerY;
    private byte[][] layerFlags;
    private byte[] cellSubCount;
    private byte[][] subIds;
    private byte[][] subX;
    private byte[][] subY;
    private short[][] subWidth;
    private short[][] subHeight;
    private int hitboxCount;
    private short[] hitboxX;
    private short[] hitboxY;
    private short[][] hitboxWidths;
    private short[][] hitboxHeights;
    private ResourceLoader reader;

    private AnimationData(ResourceLoader input, int flags) {
        this.reader = input;
        this.flags = flags;
    }

    static byte getFrameCount(AnimationData data) {
        return data.frameCount;
    }

    static int[] getFrameIds(AnimationData data) {
        return data.frameIds;
    }

    AnimationData(ResourceLoader input, int flags, AnimationData unused) {
        this(input, flags);
    }

    // Reads frames, parts, cells and hitbox lists from the loader's stream.
    static void read(AnimationData data) throws IOException {
        AnimationData anim = data;
        data.frameCount = ResourceLoader.getStream(anim.reader).readByte();
        anim.frameIds = new int[anim.frameCount];

        for (int i = 0; i < anim.frameCount; ++i) {
            anim.frameIds[i] = ImageBank2.register(ResourceLoader.getEntry(anim.reader, ResourceLoader.getStream(anim.reader).readShort() - 3), anim.flags);
        }

        anim.partCount = (short) ResourceLoader.getStream(anim.reader).readUnsignedByte();
        anim.partTypes = new byte[anim.partCount];
        anim.partX = new short[anim.partCount];
        anim.partY = new short[anim.partCount];
        anim.partWidth = new short[anim.partCount];
        anim.partHeight = new short[anim.partCount];

        for (int i = 0; i < anim.partCount; ++i) {
            anim.partTypes[i] = ResourceLoader.getStream(anim.reader).readByte();
            anim.partX[i] = (short) ResourceLoader.getStream(anim.reader).readUnsignedByte();
            anim.partY[i] = (short) ResourceLoader.getStream(anim.reader).readUnsignedByte();
            anim.partWidth[i] = (short) ResourceLoader.getStream(anim.reader).readUnsignedByte();
            anim.partHeight[i] = (short) ResourceLoader.getStream(anim.reader).readUnsignedByte();
        }

        anim.cellCount = ResourceLoader.getStream(anim.reader).readShort();
        anim.cellIndex = new byte[anim.cellCount];
        anim.cellFlags = new byte[anim.cellCount];
        anim.cellSubCount = new byte[anim.cellCount];
        anim.subIds = new byte[anim.cellCount][];
        anim.subX = new byte[anim.cellCount][];
        anim.subY = new byte[anim.cellCount][];
        anim.subWidth = new short[anim.cellCount][];
        anim.subHeight = new short[anim.cellCount][];
        anim.cellLayerCount = new byte[anim.cellCount];
        anim.layerIds = new byte[anim.cellCount][];
        anim.layerX = new byte[anim.cellCount][];
        anim.layerY = new byte[anim.cellCount][];
        anim.layerFlags = new byte[anim.cellCount][];

        for (int cell = 0; cell < anim.cellCount; ++cell) {
            anim.cellIndex[cell] = ResourceLoader.getStream(anim.reader).readByte();
            anim.cellFlags[cell] = ResourceLoader.getStream(anim.reader).readByte();
            anim.cellSubCount[cell] = ResourceLoader.getStream(anim.reader).readByte();
            if (anim.cellSubCount[cell] > 0) {
                anim.subIds[cell] = new byte[anim.cellSubCount[cell]];
                anim.subX[cell] = new byte[anim.cellSubCount[cell]];
                anim.subY[cell] = new byte[anim.cellSubCount[cell]];
                anim.subWidth[cell] = new short[anim.cellSubCount[cell]];
                anim.subHeight[cell] = new short[anim.cellSubCount[cell]];

                for (int j = 0; j < anim.cellSubCount[cell]; ++j) {
                    anim.subIds[cell][j] = ResourceLoader.getStream(anim.reader).readByte();
                    anim.subX[cell][j] = ResourceLoader.getStream(anim.reader).readByte();
                    anim.subY[cell][j] = ResourceLoader.getStream(anim.reader).readByte();
                    anim.subWidth[cell][j] = (short) ResourceLoader.getStream(anim.reader).readUnsignedByte();
                    anim.subHeight[cell][j] = (short) ResourceLoader.getStream(anim.reader).readUnsignedByte();
                }
            }

            anim.cellLayerCount[cell] = ResourceLoader.getStream(anim.reader).readByte();
            anim.layerIds[cell] = new byte[anim.cellLayerCount[cell]];
            anim.layerX[cell] = new byte[anim.cellLayerCount[cell]];
            anim.layerY[cell] = new byte[anim.cellLayerCount[cell]];
            anim.layerFlags[cell] = new byte[anim.cellLayerCount[cell]];

            for (int j = 0; j < anim.cellLayerCount[cell]; ++j) {
                anim.layerIds[cell][j] = ResourceLoader.getStream(anim.reader).readByte();
                anim.layerX[cell][j] = ResourceLoader.getStream(anim.reader).readByte();
                anim.layerY[cell][j] = ResourceLoader.getStream(anim.reader).readByte();
                anim.layerFlags[cell][j] = ResourceLoader.getStream(anim.reader).readByte();
            }
        }

        anim.hitboxCount = ResourceLoader.getStream(anim.reader).readByte();
        anim.hitboxX = new short[anim.hitboxCount];
        anim.hitboxY = new short[anim.hitboxCount];
        anim.hitboxWidths = new short[anim.hitboxCount][];
        anim.hitboxHeights = new short[anim.hitboxCount][];

        for (int i = 0; i < anim.hitboxCount; ++i) {
            anim.hitboxX[i] = ResourceLoader.getStream(anim.reader).readShort();
            anim.hitboxY[i] = ResourceLoader.getStream(anim.reader).readShort();
            anim.hitboxWidths[i] = new short[anim.hitboxY[i]];
            anim.hitboxHeights[i] = new short[anim.hitboxY[i]];

            for (int j = 0; j < anim.hitboxY[i]; ++j) {
                anim.hitboxWidths[i][j] = ResourceLoader.getStream(anim.reader).readShort();
                anim.hitboxHeights[i][j] = ResourceLoader.getStream(anim.reader).readShort();
            }
        }

    }

    static short[] getHitboxX(AnimationData data) {
        return data.hitboxX;
    }

    static int getHitboxCount(AnimationData data) {
        return data.hitboxCount;
    }

    static short[] getHitboxY(AnimationData data) {
        return data.hitboxY;
    }

    static byte[] getCellSubCount(AnimationData data) {
        return data.cellSubCount;
    }

    static short[][] getHitboxHeights(AnimationData data) {
        return data.hitboxHeights;
    }

    static byte[][] getSubIds(AnimationData data) {
        return data.subIds;
    }

    static byte[][] getSubX(AnimationData data) {
        return data.subX;
    }

    static byte[] getCellIndex(AnimationData data) {
        return data.cellIndex;
    }

    static short[][] getSubWidth(AnimationData data) {
        return data.subWidth;
    }

    static byte[][] getSubY(AnimationData data) {
        return data.subY;
    }

    static short[][] getSubHeight(AnimationData data) {
        return data.subHeight;
    }

    static short[][] getHitboxWidths(AnimationData data) {
        return data.hitboxWidths;
    }

    static byte[] getLayerCount(AnimationData data) {
        return data.cellLayerCount;
    }

    static byte[][] getLayerIds(AnimationData data) {
        return data.layerIds;
    }

    static byte[] getPartTypes(AnimationData data) {
        return data.partTypes;
    }

    static byte[][] getLayerX(AnimationData data) {
        return data.layerX;
    }

    static byte[] getCellFlags(AnimationData data) {
        return data.cellFlags;
    }

    static byte[][] getLayerY(AnimationData data) {
        return data.layerY;
    }

    static byte[][] getLayerFlags(AnimationData data) {
        return data.layerFlags;
    }

    static short[] getPartWidth(AnimationData data) {
        return data.partWidth;
    }

    static short[] getPartHeight(AnimationData data) {
        return data.partHeight;
    }

    static short[] getPartX(AnimationData data) {
        return data.partX;
    }

    static short[] getPartY(AnimationData data) {
        return data.partY;
    }
}
