/*
 * Keeps one stage's background images and sprites loaded and draws that stage's layers each frame
 * from a per-stage table. loadStage must run first: it fills the static imageIds handles and
 * stageIndex. Then initSprites builds the sprites listed in table row 1, resetLayers randomizes
 * spacing and tile variants and attaches those sprites, and paintLayers walks the layer rows,
 * tiling images or sprites horizontally with parallax. unloadStage frees the sprites and, when
 * asked, the images, resetting stageIndex so the next loadStage reloads.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Draws the parallax background layers

public final class BackgroundScroller {

    /**
     * loadStage compares this with the level's stage number to skip reloading, and
     * unloadStage(true) puts it back to -1.
     */
    public static byte stageIndex = -1;                                                        // Currently loaded stage (-1 = none)

    /**
     * Row r is used as the per-tile gap for layers whose gap field is -(r+1). resetLayers fills it
     * with randomIndex(startRange[2r]) + startRange[2r+1].
     */
    private short[][] rowOffsets = new short[3][10];                                           // Per-row horizontal offsets for tiled layers
    /**
     * Only row 0 is read: paintLayers takes entry tileIndex % 10, modulo a layer's variant count,
     * to choose between consecutive images.
     */
    private byte[][] tileIndices = new byte[1][20];                                            // Random tile variation indices
    /**
     * Positions in imageIds for the strip layer (image field 1000), drawn left to right 123 px
     * apart, so the whole strip is 15 * 123 = 1845 px wide.
     */
    private byte[] tileSequence = {
        (byte)7, (byte)8, (byte)9, (byte)10,
        (byte)8, (byte)9, (byte)10,
        (byte)8, (byte)9, (byte)10,
        (byte)8, (byte)9, (byte)10,
        (byte)8, (byte)9
    };
    /**
     * Left edge of the strip. It drops 14 px on each paint of a strip layer and jumps back to 2500
     * plus a random amount once the whole strip has passed -1845.
     */
    private int stripX = 1500;                                                                 // Scrolling offset for the dynamic background
    private static int[] imageIds;                                                             // Loaded image bank IDs for current stage
    private static Sprite[] sprites;                                                           // Sprite objects added to the level

    // Per stage: row 0 holds the image ids, row 1 the sprite ids, the remaining rows are layers
    // {image (negative = sprite), x, gap, y, parallax divisor, frame modulus, frame phase, speed, variant count}
    public static short[][][] stageTable = {
        {{1000, 1001, 1002, 1003, 1004, 1005, 1024}, {126}, {0, 0, 0, 80, 15, 0, 0, 0, 0},
            {1, 0, 0, 134, 3, 0, 0, 0, 0}, {2, 0, 0, 140, 2, 0, 0, 0, 0}, {6, -300, 300, 137, 2, 0, 0, -10, 0},
            {3, 0, 0, 320, 1, 0, 0, 0, 0}, {4, 0, 0, 160, 1, 0, 0, 0, 0}},
        {{1006, 1007, 1008, 1009, 1010, 1011, 1012, 1013, 1014, 1015, 1016, 1017, 1018}, {121, 122, 123}, {0, 0, 0, 82, 15, 0, 0, 0, 0},
            {1, 0, 0, 148, 3, 0, 0, 0, 0}, {1000, 0, 0, 151, 1, 0, 0, 0, 0}, {2, 0, 0, 320, 1, 0, 0, 0, 0}, {3, 0, 0, 13, 1, 0, 0, 0, 0},
            {4, 100, 122, 160, 1, 0, 0, 0, 0}, {-1, 86, 1000, 158, 1, 0, 0, 0, 0}, {-2, 86, 290, 59, 1, 0, 0, 0, 0},
            {-3, 230, 1000, 158, 1, 0, 0, 0, 0}, {5, 162, 148, 53, 1, 0, 0, 0, 0}},
        {{1019, 1020, 1021, 1022, 1023}, {124, 125}, {0, 0, 0, 118, 10, 0, 0, 0, 0},
            {1, 80, 130, 118, 3, 0, 0, 0, 0}, {2, 0, 0, 320, 1, 0, 0, 0, 0}, {3, 152, 200, 160, 1, 0, 0, 0, 0},
            {-2, 16, 183, 158, 1, 0, 0, 0, 0}, {4, 90, 162, 160, 1, 0, 0, 0, 0}, {-1, 51, 310, 160, 1, 0, 0, 0, 0}},
        {{1025, 1026, 1027, 1028, 1029}, {127}, {0, 0, 0, 117, 12, 0, 0, 0, 0},
            {1, 0, 0, 144, 5, 0, 0, 0, 0}, {2, 0, 0, 320, 1, 0, 0, 0, 0}, {4, 310, 0, 159, 1, 0, 0, 0, 0},
            {-1, 1, 96, 116, 1, 0, 0, 0, 0}, {3, -10, 122, 164, 1, 0, 0, 0, 0}},
        {{1030, 1031, 1032, 1033, 1034, 1035, 1036, 1037, 1038, 1039}, {131, 132}, {0, 0, 0, 144, 8, 0, 0, 0, 0},
            {1, 0, 0, 27, 8, 0, 0, 0, 0}, {2, -20, 0, 152, 1, 0, 0, 0, 0}, {3, 0, 0, 320, 1, 0, 0, 0, 0},
            {4, -13, 0, 68, 1, 0, 0, 0, 3}, {7, 235, 200, 157, 1, 0, 0, 0, 0}, {-2, 182, 1000, 155, 1, 0, 0, 0, 0},
            {-1, 256, 1000, 162, 1, 0, 0, 0, 0}, {8, -10, 162, 164, 1, 0, 0, 0, 0}, {9, 44, 1000, 171, 1, 0, 0, 0, 0}},
        {{1040, 1041, 1042, 1043, 1044, 1045}, {133}, {0, 0, 0, 100, 7, 0, 0, 0, 0},
            {1, 0, 0, 19, 1, 0, 0, 0, 0}, {2, 0, 0, 100, 3, 0, 0, 0, 0}, {4, 0, 0, 117, 2, 0, 0, 20, 0},
            {3, 0, 0, 320, 1, 0, 0, 0, 0}, {5, 23, 231, 162, 1, 0, 0, 0, 0}, {-1, 195, 100, 116, 1, 0, 0, 0, 0}},
        {{1046, 1047, 1048, 1049, 1050, 1051, 1052, 1053}, {}, {1, 0, 0, 54, 30, 0, 0, 0, 0},
            {0, 0, 0, 106, 20, 0, 0, 0, 0}, {2, 226, 100, 37, 30, 0, 0, -9, 0}, {5, 72, 346, 177, 10, 0, 0, 0, 0},
            {4, -5, 161, 77, 10, 0, 0, 0, 0}, {3, 0, 0, 161, 8, 0, 0, 0, 0}, {7, 0, 0, 320, 1, 0, 0, 0, 0}, {6, -20, 0, 162, 1, 0, 0, 0, 0}}
    };

    /**
     * Same shape as stageTable: two leading rows, then layer rows with the same nine fields. It
     * has seven stage entries, and only the first two contain layer rows.
     */
    public static short[][][] variantTable = {
        {
            {}, {}, {5, 0, 0, 288, 1, 0, 0, 0, 0},
            {-1, 48, 44, 135, 1, 0, 0, 0, 0}
        },
        {
            {}, {}, {11, 105, 19, 288, 1, 0, 0, 0, 0},
            {12, 110, 133, 154, 1, 0, 0, 0, 0}, {6, 0, 0, 288, 1, 0, 0, 0, 0}
        },
        {{}, {}},
        {{}, {}},
        {{}, {}},
        {{}, {}},
        {{}, {}}
    };

    // Loads image bank files for the given stage; skips if already loaded
    public static void loadStage(int level) {
        // Column 7 of the level's row is its stage number. If that stage is already loaded, its
        // images stay in the bank and nothing is reloaded.
        if (GameData.levelTable[level][7] == stageIndex) {
            return;
        }
        // Releases every handle of the previous stage before clearing the bank, so the old and new
        // stage images are never held together.
        if (stageIndex >= 0) {
            for (int i = 0; i < imageIds.length; i++) {
                ImageBank2.release(imageIds[i]);
                imageIds[i] = -1;
            }
            ImageBank2.clear();
            imageIds = null;
        }
        // A negative stage number means the level has no background: imageIds stays null and
        // stageIndex becomes negative.
        if (GameData.levelTable[level][7] >= 0) {
            imageIds = new int[stageTable[GameData.levelTable[level][7]][0].length];
            for (int i = 0; i < imageIds.length; i++) {
                // Loads the file "bg" plus the table id, for example "bg1000" for stage 0's first
                // entry. Layer rows refer to these handles by position, not by id.
                imageIds[i] = ImageBank2.load(new StringBuffer().append("bg").append(stageTable[GameData.levelTable[level][7]][0][i]).toString());
            }
        }
        stageIndex = (byte) GameData.levelTable[level][7];
    }

    // Pre-loads sprites from the sprite bank into the world
    public static void initSprites(Level level) {
        // Depends on loadStage having set stageIndex. A stage with an empty sprite row, such as
        // stage 6, returns without building anything.
        if (stageIndex < 0 || stageTable[stageIndex][1].length <= 0) {
            return;
        }
        sprites = new Sprite[stageTable[stageIndex][1].length];
        for (int i = 0; i < stageTable[stageIndex][1].length; i++) {
            // Layer rows refer to these sprites with negative image values: -k selects
            // sprites[k-1].
            sprites[i] = new Sprite(stageTable[stageIndex][1][i]);
            level.addTag(stageTable[stageIndex][1][i]);
        }
    }

    // Randomizes parallax offsets and per-row tiles
    public final void resetLayers(Level level) {
        // Holds (range, base) pairs per rowOffsets row, so row 0 gets randomIndex(100) - 20, row 1
        // gets randomIndex(180) - 50 and row 2 gets randomIndex(120) - 40.
        int[] startRange = {100, -20, 180, -50, 120, -40};
        int layer;
        int col;
        if (stageIndex >= 0) {
            for (layer = 0; layer < rowOffsets.length; ++layer) {
                for (col = 0; col < rowOffsets[layer].length; col++) {
                    this.rowOffsets[layer][col] = (short) (GraphicsUtil.randomIndex(startRange[layer << 1]) + startRange[(layer << 1) + 1]);
                }
            }
            for (layer = 0; layer < this.tileIndices.length; ++layer) {
                for (col = 0; col < this.tileIndices[layer].length; col++) {
                    tileIndices[layer][col] = (byte) GraphicsUtil.randomIndex(120);
                }
            }
        }
        // Indexes sprites by the table's sprite row, so initSprites must have built them for the
        // same stage.
        if (stageIndex >= 0 && stageTable[stageIndex][1].length > 0) {
            for (int i = 0; i < stageTable[stageIndex][1].length; i++) {
                sprites[i].attach(level.animations);
                sprites[i].setAnim(1);
                sprites[i].state = 2;
            }
        }
    }

    // Frees sprites; also frees the stage images if the flag is set
    public static void unloadStage(boolean freeImages) {
        if (sprites != null) {
            // Each slot is nulled after release, and the array itself is dropped afterwards.
            for (int i = sprites.length - 1; i >= 0; --i) {
                if (sprites[i] != null) {
                    sprites[i].release();
                    sprites[i] = null;
                }
            }
            sprites = null;
        }
        // Images are released only on request. Resetting stageIndex makes the next loadStage
        // reload even the same stage.
        if (freeImages && stageIndex >= 0) {
            for (int i = 0; i < imageIds.length; i++) {
                ImageBank2.release(imageIds[i]);
                imageIds[i] = -1;
            }
            ImageBank2.clear();
            imageIds = null;
            stageIndex = -1;
        }
    }

    // Renders the background layers, including the scrolling image strip
    public final void paintLayers(Graphics g, short[][] stageData, int scrollX, int scrollY) {
        if (stageData == null) {
            return;
        }

        // Starts at row 2 to skip the image-id row and the sprite-id row.
        for (int layer = 2; layer < stageData.length; layer++) {
            // The value 1000 marks the timed strip layer. Only its y field is read; it ignores
            // parallax and the other layer fields.
            if (stageData[layer][0] == 1000) {
                this.stripX -= 14;
                if (this.stripX < -tileSequence.length * 123) {
                    this.stripX = 2500 + GraphicsUtil.randomIndex(1500);
                }

                // Draws pieces while their left edge is at or before scrollX + 240, the screen
                // width used by the clip below. The check that follows skips pieces whose right
                // edge is still left of scrollX. Vertical shake is added only when it is positive.
                for (int i = 0; i * 123 + this.stripX <= scrollX + 240 && i < tileSequence.length; i++) {
                    if ((i + 1) * 123 + this.stripX < scrollX) {
                        continue;
                    }
                    g.drawImage(ImageBank2.images[imageIds[tileSequence[i]]],
                        i * 123 + this.stripX - scrollX - BattleScene.shakeOffset,
                        stageData[layer][3] - scrollY - (BattleScene.shakeOffset < 0 ? 0 : BattleScene.shakeOffset), Graphics.BOTTOM | Graphics.LEFT);
                }
            } else {
                // For a negative image value -k the sprite index is k-1 (for example, -2 gives
                // sprites[1]). The tile width is then hitbox 50's width instead of an image width.
                int spriteIndex = stageData[layer][0] < 0 ? Math.abs(stageData[layer][0]) - 1 : 0;
                int width = stageData[layer][0] < 0 ? sprites[spriteIndex].getHitbox(50)[2] : ImageBank2.images[imageIds[stageData[layer][0]]].getWidth();

                if (stageData[layer][0] < 0) {
                    // Sprites animate on every paint, even on frames where the gate below skips
                    // drawing them.
                    sprites[spriteIndex].update();
                }

                // When the frame modulus is above 0, the layer is drawn only on frames where
                // frameCount % modulus equals the phase.
                if (stageData[layer][5] > 0 && GameCanvas.frameCount % stageData[layer][5] != stageData[layer][6]) {
                    continue;
                }

                int tileIndex = 0;
                // Parallax comes from integer division. With offset 0, divisor 3 and scrollX 300,
                // x is -100.
                int x = stageData[layer][1] - scrollX / stageData[layer][4];
                // Skips tiles that lie fully off the left edge and counts them, so each tile keeps
                // its variant. Example: width 80, gap 0 and x -100 become x -20 with tileIndex 1.
                while (x + width < 0) {
                    x += width + stageData[layer][2];
                    tileIndex++;
                }

                // Timed drift applies only to layers with a fixed gap. Speed 20 shifts x by 2 px
                // per frame and speed 5 by 1 px every 5 frames; speed -10 moves left 1 px per
                // frame and -9 moves left 1 px every 9 frames. The Java remainder keeps the sign
                // of the dividend, so x stays within one tile period, width + gap.
                if (stageData[layer][2] >= 0) {
                    int speed = stageData[layer][7];
                    if (speed > 0) {
                        if (speed > 9) {
                            x = (x - (252000 - GameCanvas.frameCount) * speed / 10) % (width + stageData[layer][2]);
                        } else {
                            x = (x - (252000 - GameCanvas.frameCount) / speed) % (width + stageData[layer][2]);
                        }
                    } else if (speed < 0) {
                        if (speed > -10) {
                            x = (x + GameCanvas.frameCount / speed) % (width + stageData[layer][2]);
                        } else {
                            x = (x + GameCanvas.frameCount * speed / 10) % (width + stageData[layer][2]);
                        }
                    }
                }

                int offsetIndex = 0;
                // Lays tiles left to right until x reaches scrollX + 240, drawing only those whose
                // right edge is past 0.
                while (x < scrollX + 240) {
                    if (x + width > 0) {
                        if (stageData[layer][0] < 0) {
                            // The sprite is positioned in layer space, then painted with the shake
                            // and scrollY / divisor as offsets. Afterwards the full 240x320 clip
                            // is restored for the next drawing.
                            sprites[spriteIndex].x = x;
                            sprites[spriteIndex].y = stageData[layer][3];
                            sprites[spriteIndex].paint(g, BattleScene.shakeOffset,
                                scrollY / stageData[layer][4] + (BattleScene.shakeOffset < 0 ? 0 : BattleScene.shakeOffset));
                            g.setClip(0, 0, 240, 320);
                        } else {
                            // With more than one variant, the image position is base +
                            // tileIndices[0][tileIndex % 10] % count. For example, base 4, count 3
                            // and stored value 47 give image 6.
                            if (stageData[layer][8] > 1) {
                                g.drawImage(ImageBank2.images[imageIds[stageData[layer][0] + (tileIndices[0][tileIndex % 10] % stageData[layer][8])]],
                                    x - BattleScene.shakeOffset,
                                    stageData[layer][3] - scrollY - (BattleScene.shakeOffset < 0 ? 0 : BattleScene.shakeOffset),
                                    Graphics.BOTTOM | Graphics.LEFT);
                            } else {
                                g.drawImage(ImageBank2.images[imageIds[stageData[layer][0]]],
                                    x - BattleScene.shakeOffset,
                                    stageData[layer][3] - scrollY - (BattleScene.shakeOffset < 0 ? 0 : BattleScene.shakeOffset),
                                    Graphics.BOTTOM | Graphics.LEFT);
                            }
                        }
                    }

                    // A non-negative gap is fixed. A gap of -k uses rowOffsets[k-1], taken one
                    // entry per tile.
                    if (stageData[layer][2] >= 0) {
                        x += width + stageData[layer][2];
                    } else {
                        x += width + rowOffsets[Math.abs(stageData[layer][2]) - 1][offsetIndex];
                        offsetIndex++;
                        // The loop ends once offsetIndex reaches rowOffsets.length, which is 3.
                        if (offsetIndex >= rowOffsets.length) {
                            break;
                        }
                    }
                    // Advances with every placed tile, drawn or not, so variant choice follows
                    // each tile's position.
                    tileIndex++;
                }
            }
        }
    }
}
