package unnamed;

import javax.microedition.lcdui.Graphics;

// Animation bank of a level: one AnimationData per object type.
public final class Animation {
    private short[] types;
    private AnimationData[] sheets;

    public Animation() {
    }

    // Replaces the loaded packs: the pack GameData.packNames[i] for each type equal to GameData.packTypes[i].
    public final void loadFrames(int count, short[] types) {
        this.release();
        this.types = new short[count];
        this.sheets = new AnimationData[count];

        for (int i = 0; i < count; ++i) {
            this.types[i] = types[i];
            for (int j = 0; j < GameData.packTypes.length; ++j) {
                if (GameData.packTypes[j] == types[i] && GameData.packNames[j].length() > 0) {
                    try {
                        ResourceLoader loader = new ResourceLoader(GameData.packNames[j]);
                        AnimationData sheet = new AnimationData(loader, 0, null);
                        AnimationData.read(sheet);
                        ResourceLoader.close(loader);
                        this.sheets[i] = sheet;
                    } catch (Exception ex) {}
                    break;
                }
            }
        }
    }

    public final void release() {
        if (this.sheets != null) {
            for (int i = 0; i < this.sheets.length; ++i) {
                if (this.sheets[i] != null) {
                    for (int j = 0; j < AnimationData.getImageIds(this.sheets[i]).length; ++j) {
                        ImageBank2.release(AnimationData.getImageIds(this.sheets[i])[j]);
                    }
                }
                this.sheets[i] = null;
            }
        }

        this.sheets = null;
        this.types = null;
    }

    public final int getSequence(short type) {
        for (int i = 0; i < this.types.length; ++i) {
            if (this.types[i] == type) {
                return i;
            }
        }

        return -1;
    }

    public final int getAnimation(int seq, int anim) {
        return anim;
    }

    public final int getFrameCount(int seq, int animIdx) {
        return AnimationData.getFrameCounts(this.sheets[seq])[animIdx];
    }

    // Frame reached after tick ticks; each frame lasts its duration, the last one holds.
    public final short getFrame(int seq, int animIdx, int tick) {
        short[] durations = AnimationData.getFrameDurations(this.sheets[seq])[animIdx];
        int frame = 0;
        while (frame < durations.length - 1 && (tick -= durations[frame]) >= 0) {
            ++frame;
        }

        return (short) frame;
    }

    public final int findBox(int seq, int animIdx, int frame, int boxType) {
        int cell = AnimationData.getFrameCells(this.sheets[seq])[animIdx][frame];
        for (int i = 0; i < AnimationData.getCellBoxCount(this.sheets[seq])[cell]; ++i) {
            if (AnimationData.getBoxTypes(this.sheets[seq])[cell][i] == boxType) {
                return i;
            }
        }

        return -1;
    }

    public final int getBoxX(int seq, int animIdx, int frame, int box) {
        return AnimationData.getBoxX(this.sheets[seq])[AnimationData.getFrameCells(this.sheets[seq])[animIdx][frame]][box];
    }

    public final int getBoxY(int seq, int animIdx, int frame, int box) {
        return AnimationData.getBoxY(this.sheets[seq])[AnimationData.getFrameCells(this.sheets[seq])[animIdx][frame]][box];
    }

    public final int getBoxWidth(int seq, int animIdx, int frame, int box) {
        return AnimationData.getBoxWidth(this.sheets[seq])[AnimationData.getFrameCells(this.sheets[seq])[animIdx][frame]][box];
    }

    public final int getBoxHeight(int seq, int animIdx, int frame, int box) {
        return AnimationData.getBoxHeight(this.sheets[seq])[AnimationData.getFrameCells(this.sheets[seq])[animIdx][frame]][box];
    }

    // Draws the layers of the frame's cell: clips of the pack images, offset from (x, y) and transformed.
    public final void drawFrame(Graphics g, int x, int y, int seq, int animIdx, int frame) {
        AnimationData sheet = this.sheets[seq];
        int cell = AnimationData.getFrameCells(sheet)[animIdx][frame];
        for (int i = 0; i < AnimationData.getLayerCount(sheet)[cell]; ++i) {
            int part = AnimationData.getLayerParts(sheet)[cell][i];
            g.drawRegion(ImageBank2.images[AnimationData.getImageIds(sheet)[AnimationData.getPartImage(sheet)[part]]],
                    AnimationData.getPartX(sheet)[part], AnimationData.getPartY(sheet)[part],
                    AnimationData.getPartWidth(sheet)[part], AnimationData.getPartHeight(sheet)[part],
                    AnimationData.getLayerTransforms(sheet)[cell][i],
                    x + AnimationData.getLayerX(sheet)[cell][i], y + AnimationData.getLayerY(sheet)[cell][i],
                    Graphics.LEFT | Graphics.TOP);
        }
    }
}
