/*
 * Holds one animation resource decoded from a ResourceLoader's stream. It keeps a list of
 * registered image ids and the rectangular parts cut from those images. It also keeps cells built
 * from layered parts plus optional boxes, and animations that list cells with per-frame durations.
 * An instance starts with just the loader and the flags, and every table stays null or zero until
 * read is called, which consumes the stream in exactly that order. The static getters return the
 * stored arrays themselves rather than copies, so every caller shares the decoded data and any
 * change made through one is seen by all.
 */
package unnamed;

import java.io.IOException;

final class AnimationData {
    private byte imageCount;
    private int[] imageIds;
    private int flags;
    private short partCount;
    private byte[] partImage;
    private short[] partX;
    private short[] partY;
    private short[] partWidth;
    private short[] partHeight;
    private short cellCount;
    private byte[] cellIndex;
    private byte[] cellFlags;
    private byte[] cellLayerCount;
    private byte[][] layerParts;
    private byte[][] layerX;
    private byte[][] layerY;
    private byte[][] layerTransforms;
    private byte[] cellBoxCount;
    private byte[][] boxTypes;
    private byte[][] boxX;
    private byte[][] boxY;
    private short[][] boxWidth;
    private short[][] boxHeight;
    private int animationCount;
    private short[] animationIds;
    private short[] frameCounts;
    private short[][] frameCells;
    private short[][] frameDurations;
    /**
     * Source of both the byte stream and the entries that image references are resolved against;
     * read is the only code here that uses it.
     */
    private ResourceLoader reader;

    private AnimationData(ResourceLoader input, int flags) {
        this.reader = input;
        this.flags = flags;
    }

    static byte getImageCount(AnimationData data) {
        return data.imageCount;
    }

    static int[] getImageIds(AnimationData data) {
        return data.imageIds;
    }

    /**
     * Delegates to the private constructor; the third argument is not used.
     */
    AnimationData(ResourceLoader input, int flags, AnimationData unused) {
        this(input, flags);
    }

    // Reads images, parts, cells and animations from the loader's stream.
    static void read(AnimationData data) throws IOException {
        // Every count is read just before the records it sizes, so the order of reads here must
        // match the stream byte for byte. Counts read as signed bytes allow at most 127 entries,
        // and a negative count makes the array allocation throw NegativeArraySizeException.
        data.imageCount = ResourceLoader.getStream(data.reader).readByte();
        data.imageIds = new int[data.imageCount];

        for (int i = 0; i < data.imageCount; ++i) {
            // Each image is a signed 16-bit reference lowered by 3 before it is looked up as a
            // loader entry. The entry is registered with the flags given at construction, and the
            // returned id is kept in stream order.
            data.imageIds[i] = ImageBank2.register(ResourceLoader.getEntry(data.reader, ResourceLoader.getStream(data.reader).readShort() - 3), data.flags);
        }

        // The part count is unsigned, so there can be 0 to 255 parts. Each part takes five bytes:
        // a signed image index, then unsigned x, y, width and height, so coordinates and sizes lie
        // in 0..255.
        data.partCount = (short) ResourceLoader.getStream(data.reader).readUnsignedByte();
        data.partImage = new byte[data.partCount];
        data.partX = new short[data.partCount];
        data.partY = new short[data.partCount];
        data.partWidth = new short[data.partCount];
        data.partHeight = new short[data.partCount];

        for (int i = 0; i < data.partCount; ++i) {
            data.partImage[i] = ResourceLoader.getStream(data.reader).readByte();
            data.partX[i] = (short) ResourceLoader.getStream(data.reader).readUnsignedByte();
            data.partY[i] = (short) ResourceLoader.getStream(data.reader).readUnsignedByte();
            data.partWidth[i] = (short) ResourceLoader.getStream(data.reader).readUnsignedByte();
            data.partHeight[i] = (short) ResourceLoader.getStream(data.reader).readUnsignedByte();
        }

        // The cell count is a signed short. All per-cell tables are allocated here with this
        // length, and their inner arrays are created cell by cell in the loop below.
        data.cellCount = ResourceLoader.getStream(data.reader).readShort();
        data.cellIndex = new byte[data.cellCount];
        data.cellFlags = new byte[data.cellCount];
        data.cellBoxCount = new byte[data.cellCount];
        data.boxTypes = new byte[data.cellCount][];
        data.boxX = new byte[data.cellCount][];
        data.boxY = new byte[data.cellCount][];
        data.boxWidth = new short[data.cellCount][];
        data.boxHeight = new short[data.cellCount][];
        data.cellLayerCount = new byte[data.cellCount];
        data.layerParts = new byte[data.cellCount][];
        data.layerX = new byte[data.cellCount][];
        data.layerY = new byte[data.cellCount][];
        data.layerTransforms = new byte[data.cellCount][];

        for (int cell = 0; cell < data.cellCount; ++cell) {
            data.cellIndex[cell] = ResourceLoader.getStream(data.reader).readByte();
            data.cellFlags[cell] = ResourceLoader.getStream(data.reader).readByte();
            data.cellBoxCount[cell] = ResourceLoader.getStream(data.reader).readByte();
            // Boxes are optional. When the count is zero or negative, no box arrays are made for
            // the cell and its slots stay null, so readers must check the box count before
            // indexing.
            if (data.cellBoxCount[cell] > 0) {
                data.boxTypes[cell] = new byte[data.cellBoxCount[cell]];
                data.boxX[cell] = new byte[data.cellBoxCount[cell]];
                data.boxY[cell] = new byte[data.cellBoxCount[cell]];
                data.boxWidth[cell] = new short[data.cellBoxCount[cell]];
                data.boxHeight[cell] = new short[data.cellBoxCount[cell]];

                for (int j = 0; j < data.cellBoxCount[cell]; ++j) {
                    // Box offsets are signed bytes (-128..127), while box width and height are
                    // unsigned (0..255).
                    data.boxTypes[cell][j] = ResourceLoader.getStream(data.reader).readByte();
                    data.boxX[cell][j] = ResourceLoader.getStream(data.reader).readByte();
                    data.boxY[cell][j] = ResourceLoader.getStream(data.reader).readByte();
                    data.boxWidth[cell][j] = (short) ResourceLoader.getStream(data.reader).readUnsignedByte();
                    data.boxHeight[cell][j] = (short) ResourceLoader.getStream(data.reader).readUnsignedByte();
                }
            }

            // Unlike boxes, layer arrays are always allocated, with length zero when the cell has
            // no layers. Each layer is four signed bytes: part index, x offset, y offset and a
            // transform code.
            data.cellLayerCount[cell] = ResourceLoader.getStream(data.reader).readByte();
            data.layerParts[cell] = new byte[data.cellLayerCount[cell]];
            data.layerX[cell] = new byte[data.cellLayerCount[cell]];
            data.layerY[cell] = new byte[data.cellLayerCount[cell]];
            data.layerTransforms[cell] = new byte[data.cellLayerCount[cell]];

            for (int j = 0; j < data.cellLayerCount[cell]; ++j) {
                data.layerParts[cell][j] = ResourceLoader.getStream(data.reader).readByte();
                data.layerX[cell][j] = ResourceLoader.getStream(data.reader).readByte();
                data.layerY[cell][j] = ResourceLoader.getStream(data.reader).readByte();
                data.layerTransforms[cell][j] = ResourceLoader.getStream(data.reader).readByte();
            }
        }

        // The animation count is a signed byte. Each animation is an id and a frame count,
        // followed by that many pairs of cell index and duration, all signed shorts.
        data.animationCount = ResourceLoader.getStream(data.reader).readByte();
        data.animationIds = new short[data.animationCount];
        data.frameCounts = new short[data.animationCount];
        data.frameCells = new short[data.animationCount][];
        data.frameDurations = new short[data.animationCount][];

        for (int i = 0; i < data.animationCount; ++i) {
            data.animationIds[i] = ResourceLoader.getStream(data.reader).readShort();
            data.frameCounts[i] = ResourceLoader.getStream(data.reader).readShort();
            data.frameCells[i] = new short[data.frameCounts[i]];
            data.frameDurations[i] = new short[data.frameCounts[i]];

            for (int j = 0; j < data.frameCounts[i]; ++j) {
                data.frameCells[i][j] = ResourceLoader.getStream(data.reader).readShort();
                data.frameDurations[i][j] = ResourceLoader.getStream(data.reader).readShort();
            }
        }

    }

    /**
     * Arrays are indexed by the order animations were read, not by id, so finding an animation by
     * its id means scanning this array for the matching slot.
     */
    static short[] getAnimationIds(AnimationData data) {
        return data.animationIds;
    }

    static int getAnimationCount(AnimationData data) {
        return data.animationCount;
    }

    static short[] getFrameCounts(AnimationData data) {
        return data.frameCounts;
    }

    /**
     * An entry of zero or below means the same cell's slots in the five box arrays are null.
     */
    static byte[] getCellBoxCount(AnimationData data) {
        return data.cellBoxCount;
    }

    static short[][] getFrameDurations(AnimationData data) {
        return data.frameDurations;
    }

    static byte[][] getBoxTypes(AnimationData data) {
        return data.boxTypes;
    }

    static byte[][] getBoxX(AnimationData data) {
        return data.boxX;
    }

    static byte[] getCellIndex(AnimationData data) {
        return data.cellIndex;
    }

    static short[][] getBoxWidth(AnimationData data) {
        return data.boxWidth;
    }

    static byte[][] getBoxY(AnimationData data) {
        return data.boxY;
    }

    static short[][] getBoxHeight(AnimationData data) {
        return data.boxHeight;
    }

    static short[][] getFrameCells(AnimationData data) {
        return data.frameCells;
    }

    /**
     * Returns the per-cell layer counts; each one is the length of that cell's layer arrays.
     */
    static byte[] getLayerCount(AnimationData data) {
        return data.cellLayerCount;
    }

    static byte[][] getLayerParts(AnimationData data) {
        return data.layerParts;
    }

    static byte[] getPartImage(AnimationData data) {
        return data.partImage;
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

    static byte[][] getLayerTransforms(AnimationData data) {
        return data.layerTransforms;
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
