/*
 * Builds a playable level from a tile map and answers tile and collision queries against it. load
 * walks every map entry through the TileMapReader and branches on its type code. It fills sprite
 * objects, markers, StatusData steps for Audio and reinforcement counts, and applyAttribute writes
 * each attribute into whichever record sits at objectCount, markerCount or currentEntry. While
 * doing so it gathers the distinct animation tags the level needs and hands them to Animation.
 * setPhase must then be stepped through image indices up to ImageBank2.lastIndex and finally
 * finishIndex, which attaches animations and fills the spare object slots.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Level {
    /**
     * Holds the parsed map. load clears its per-entry arrays once it has read them, so entry data
     * can only be read during load; release sets this field to null.
     */
    private TileMapReader tileMapReader = new TileMapReader(240, 320);
    public Animation animations = new Animation();
    private int tagCount;
    /**
     * Distinct tags collected by addTag for Animation.loadFrames. Its capacity is
     * GameData.packTypes.length, and only the first tagCount entries are meaningful.
     */
    private short[] tags;
    /**
     * These working values belong to clipDistance. Each call overwrites them, so they carry
     * nothing useful between calls.
     */
    private int clipLeft;
    private int clipRight;
    private int clipTop;
    private int clipBottom;
    private int travel;
    private int tileKind;
    public static int mapWidth; // width in tiles
    public int mapHeight; // height in tiles
    public static int tileWidth; // tile width in pixels
    public int tileHeight; // tile height in pixels
    /**
     * With a shift of 4 each tile covers 16 pixels, so pixel 37 falls in column 37 >> 4 = 2.
     */
    public int shiftX = 4; // pixel to tile column shift
    public int shiftY = 4; // pixel to tile row shift
    private int layerCount;
    public Camera camera;
    /**
     * The phase value one past ImageBank2.lastIndex, set by load. Passing it to setPhase runs the
     * final object setup.
     */
    public int finishIndex;
    /**
     * The StatusData being filled for a type 183 entry. It is non-null only while that entry's
     * attributes are applied, and applyAttribute writes into it.
     */
    private StatusData currentEntry;
    public int objectCount; // count of sprite objects loaded from the map
    /**
     * Sized entryCount + freeSlots. The first objectCount slots hold map objects; setPhase fills
     * the slots after them.
     */
    public Sprite[] objects;
    public int markerCount; // total marker count for the current level
    public Selection[] markers; // level markers
    /**
     * Has one element per map layer, and only element 0 is written: one more than the highest
     * object priority seen during load.
     */
    public int[] layerCounts;
    /**
     * Index of the hero object in objects; load sets it to -1 before searching.
     */
    public int selectedIndex;
    /**
     * Twenty Palette instances, created when setPhase reaches finishIndex.
     */
    public Palette[] floatingTexts;
    public int[] path;

    public Level() {
        // The field has no initializer, so the test always passes here and every Level gets a
        // Camera bound to itself.
        if (this.camera == null) {
            this.camera = new Camera(this);
        }
    }

    /**
     * Adds the tag only if it is not already among the first tagCount entries. For example, with
     * tags {5, 9}, adding 9 stops the scan at index 1 and appends nothing, while adding 7 runs the
     * index to 2 == tagCount and appends. More distinct tags than the array holds throws
     * ArrayIndexOutOfBoundsException.
     */
    final void addTag(short tag) {
        int index = 0;
        // An empty list needs its own branch because the scan below reads tags[index] before
        // checking the bound.
        if (this.tagCount == 0) {
            this.tags[this.tagCount] = tag;
            this.tagCount++;
        } else {
            // The loop compares first and checks the bound after incrementing, so it ends either
            // on a match or with index == tagCount.
            while (tag != this.tags[index]) {
                ++index;
                if (index == this.tagCount) {
                    break;
                }
            }

            if (index == this.tagCount) {
                this.tags[this.tagCount] = tag;
                this.tagCount++;
            }

        }
    }

    /**
     * Releases each object from last to first and clears its slot, then unloads the background
     * stage, the reader and the animations. Each released field is set to null, so a repeated call
     * skips them; the stage unload runs on every call.
     */
    public final void release() {
        if (this.objects != null) {
            for (int index = this.objects.length - 1; index >= 0; --index) {
                if (this.objects[index] != null) {
                    this.objects[index].release();
                    this.objects[index] = null;
                }
            }

            this.objects = null;
        }

        BackgroundScroller.unloadStage(true);
        if (this.tileMapReader != null) {
            this.tileMapReader.release();
            this.tileMapReader = null;
        }

        if (this.animations != null) {
            this.animations.release();
            this.animations = null;
        }

        this.path = null;
    }

    /**
     * Order matters: the header is read, arrays are sized, entries are turned into records, the
     * fixed and chapter-specific types are registered, the reader's entry arrays are dropped,
     * frames are loaded for the collected tags, and then objects are sorted and their marker links
     * resolved.
     */
    public final void load(String name) {
        // Resets the free-slot budget. Spawning an extra type 161 sprite lowers it, and the result
        // sizes objects here and fills the spare slots in setPhase.
        GameData.freeSlots = (byte) GameData.slotLimit;
        this.selectedIndex = -1;
        this.tileMapReader.load(name);
        this.tileMapReader.seek(0);
        this.tileMapReader.setLayer(0);
        mapWidth = this.tileMapReader.mapWidth;
        this.mapHeight = this.tileMapReader.mapHeight;
        tileWidth = this.tileMapReader.tileWidth;
        this.tileHeight = this.tileMapReader.tileHeight;
        this.layerCount = this.tileMapReader.layerCount;
        // Keeps at least one layer so that layerCounts[0], written below, exists.
        if (this.layerCount <= 0) {
            this.layerCount = 1;
        }

        this.tagCount = 0;
        this.tags = new short[GameData.packTypes.length];
        this.objectCount = 0;
        // Types 180, 183, 184 and 185, and spawn points that do not match, add no object. An entry
        // that spawns a second sprite takes one of the free slots and lowers freeSlots, so the map
        // objects plus the remaining free slots fit the array.
        this.objects = new Sprite[this.tileMapReader.entryCount + GameData.freeSlots];
        this.markerCount = 0;
        // entryCount is an upper bound here, because only type 180 entries become markers.
        this.markers = new Selection[this.tileMapReader.entryCount];
        this.layerCounts = new int[this.layerCount];

        for (int entry = 0; entry < this.tileMapReader.entryCount; ++entry) {
            // A marker records its pixel position, then takes its attributes. applyAttribute
            // writes to markers[markerCount], so the count can only rise after the attribute loop.
            if (this.tileMapReader.types[entry] == 180) {
                this.markers[this.markerCount] = new Selection();
                this.markers[this.markerCount].pixelX = this.tileMapReader.xs[entry];
                this.markers[this.markerCount].pixelY = this.tileMapReader.ys[entry];

                for (int attr = 0; attr < this.tileMapReader.attrCounts[entry]; ++attr) {
                    this.applyAttribute(entry, attr);
                }

                ++this.markerCount;
            } else if (this.tileMapReader.types[entry] == 182) {
                // A spawn point is used when its first byte equals BattleScene.entranceId, or when
                // both are negative. For example, an entranceId of -1 matches an entry value of
                // -3.
                if (this.tileMapReader.byteValues[entry][0] == BattleScene.entranceId
                        || BattleScene.entranceId < 0 && this.tileMapReader.byteValues[entry][0] < 0) {
                    // Reuses SpriteTables.current when it is set. Otherwise a new hero-type sprite
                    // with kind 0 is built. Both paths register the savedHero type's tags.
                    if (SpriteTables.current != null) {
                        this.objects[this.objectCount] = SpriteTables.current;
                        GameBalance.initStats(this.objects[this.objectCount], 0);
                        this.objects[this.objectCount].startState = 2;
                        this.addObjectType(GameCanvas.savedHero);
                    } else {
                        this.objects[this.objectCount] = new Sprite(GameCanvas.savedHero);
                        this.objects[this.objectCount].kind = 0;
                        GameBalance.attachStatusData(this.objects[this.objectCount]);
                        GameBalance.initStats(this.objects[this.objectCount], 0);
                        this.addObjectType(GameCanvas.savedHero);
                    }

                    // The parity of the entry byte picks the facing: 4 gives 1, and 5 gives 3. In
                    // Java, -3 % 2 is -1, which is not 0, so negative odd values also give 3.
                    if (this.tileMapReader.byteValues[entry][0] % 2 == 0) {
                        this.objects[this.objectCount].startFacing = 1;
                    } else {
                        this.objects[this.objectCount].startFacing = 3;
                    }

                    this.objects[this.objectCount].animDir = this.objects[this.objectCount].startFacing;
                    this.objects[this.objectCount].spawnX = this.tileMapReader.xs[entry];
                    this.objects[this.objectCount].spawnY = this.tileMapReader.ys[entry];
                    // Raises the layer-0 count to cover this priority. For example, a priority of
                    // 2 with a count of 1 makes the count 3.
                    if (this.objects[this.objectCount].priority >= this.layerCounts[0]) {
                        this.layerCounts[0] = this.objects[this.objectCount].priority + 1;
                    }

                    ++this.objectCount;
                }
            } else if (this.tileMapReader.types[entry] == 183) {
                // A type 183 entry becomes a StatusData step through applyAttribute and is handed
                // to Audio. currentEntry is cleared afterwards so no other entry type writes into
                // it.
                this.currentEntry = new StatusData();

                for (int attr = 0; attr < this.tileMapReader.attrCounts[entry]; ++attr) {
                    this.applyAttribute(entry, attr);
                }

                Audio.addStep(this.currentEntry);
                this.currentEntry = null;
            } else if (this.tileMapReader.types[entry] == 184) {
                // A type 184 entry reads two attribute ids directly instead of going through
                // applyAttribute. values[0] is a 1-based index into reinforcements, and values[1]
                // is added there. For example, {2, 3} adds 3 to reinforcements[1]. When values[0]
                // is 0 or missing, the entry is ignored. The byte cast wraps large sums.
                int[] values = new int[2];

                for (int attr = 0; attr < this.tileMapReader.attrCounts[entry]; ++attr) {
                    switch (this.tileMapReader.attrIds[entry][attr]) {
                        case -22545:
                            values[1] = this.tileMapReader.intValues[entry][attr];
                            break;
                        case 15931:
                            values[0] = this.tileMapReader.intValues[entry][attr];
                            break;
                        default:
                            break;
                    }
                }
                if (values[0] > 0) {
                    BattleScene.reinforcements[values[0] - 1] = (byte) (BattleScene.reinforcements[values[0] - 1] + values[1]);
                }
            } else if (this.tileMapReader.types[entry] != 185) {
                // type 185 entries are skipped
                if (classify(this.tileMapReader.types[entry]) == 10) {
                    // classify returns 10 only for types of 179 and above, which here means entry
                    // types other than 180 to 185. These sprites get hitMask 0 and their
                    // attributes, but skip initStats and tag registration.
                    this.objects[this.objectCount] = new Sprite(this.tileMapReader.types[entry]);
                    this.objects[this.objectCount].kind = 10;
                    GameBalance.attachStatusData(this.objects[this.objectCount]);
                    this.objects[this.objectCount].spawnX = this.tileMapReader.xs[entry];
                    this.objects[this.objectCount].spawnY = this.tileMapReader.ys[entry];
                    this.objects[this.objectCount].hitMask = 0;

                    for (int attr = 0; attr < this.tileMapReader.attrCounts[entry]; ++attr) {
                        this.applyAttribute(entry, attr);
                    }

                    // The count rises before the check, so the check reads the entry at
                    // objectCount - 1 and the extra sprite goes into the new slot.
                    ++this.objectCount;
                    // A type 181 entry whose eventAction direction is -3 or -35 also gets score 5
                    // and an extra type 161 sprite at the same spot. This happens only when its
                    // objectId is negative or that id's event flag is set. The negative test comes
                    // first, so eventFlags is never indexed with a negative id.
                    if (this.objects[this.objectCount - 1].type == 181
                            && (this.objects[this.objectCount - 1].eventAction.direction == -3 || this.objects[this.objectCount - 1].eventAction.direction == -35)
                            && (this.objects[this.objectCount - 1].objectId < 0 || StageState.eventFlags[this.objects[this.objectCount - 1].objectId] != 0)) {
                        this.objects[this.objectCount - 1].eventAction.score = 5;
                        this.objects[this.objectCount] = new Sprite((short) 161);
                        this.objects[this.objectCount].kind = classify((short) 161);
                        GameBalance.attachStatusData(this.objects[this.objectCount]);
                        this.objects[this.objectCount].spawnX = this.tileMapReader.xs[entry];
                        this.objects[this.objectCount].spawnY = this.tileMapReader.ys[entry];
                        this.addTag((short) 161);
                        GameBalance.initStats(this.objects[this.objectCount], 0);
                        this.objects[this.objectCount].priority = 1;
                        if (this.objects[this.objectCount].priority >= this.layerCounts[0]) {
                            this.layerCounts[0] = this.objects[this.objectCount].priority + 1;
                        }

                        ++this.objectCount;
                        // The extra sprite consumes one free slot, so setPhase later adds one
                        // fewer spare sprite.
                        --GameData.freeSlots;
                    }
                } else {
                    // For every other type, kind comes from classify. Attributes are applied after
                    // initStats, so the values they write are the last ones set on those fields
                    // during load.
                    this.objects[this.objectCount] = new Sprite(this.tileMapReader.types[entry]);
                    this.objects[this.objectCount].kind = classify(this.tileMapReader.types[entry]);
                    GameBalance.attachStatusData(this.objects[this.objectCount]);
                    this.objects[this.objectCount].spawnX = this.tileMapReader.xs[entry];
                    this.objects[this.objectCount].spawnY = this.tileMapReader.ys[entry];
                    this.addObjectType(this.tileMapReader.types[entry]);
                    GameBalance.initStats(this.objects[this.objectCount], 0);

                    for (int attr = 0; attr < this.tileMapReader.attrCounts[entry]; ++attr) {
                        this.applyAttribute(entry, attr);
                    }

                    if (this.objects[this.objectCount].priority >= this.layerCounts[0]) {
                        this.layerCounts[0] = this.objects[this.objectCount].priority + 1;
                    }

                    // Type 51 with a rank from 1 to 4 also registers type rank + 40; for example,
                    // rank 3 registers 43. Type 56 registers its rank itself as a type.
                    if (this.objects[this.objectCount].type == 51) {
                        if (this.objects[this.objectCount].rank >= 1 && this.objects[this.objectCount].rank <= 4) {
                            this.addObjectType((short) (this.objects[this.objectCount].rank + 40));
                        }
                    } else if (this.objects[this.objectCount].type == 56) {
                        this.addObjectType(this.objects[this.objectCount].rank);
                    }

                    ++this.objectCount;
                }
            }
        }

        // Registers tags 41 to 50 and then 160 to 163 whatever the map contains.
        for (int index = 0; index < 10; ++index) {
            this.addTag((short) (index + 41));
        }

        this.addTag(((short) 160));
        this.addTag(((short) 161));
        this.addTag(((short) 162));
        this.addTag(((short) 163));
        BackgroundScroller.initSprites(this);
        // Chapter -1 reads the wave table row at level * 3 + variant in groups of 5. Element 0 of
        // each group is a type, registered for loading. For types 6 to 12, a positive element 3
        // sets slotMap[type - 6], capped at 2. For example, type 8 with 5 sets slotMap[2] = 2.
        if (BattleScene.chapter == -1) {
            for (int row = 0; row < GameData.waveTable[BattleScene.level * 3 + BattleScene.variant].length; ++row) {
                for (int col = 0; col < GameData.waveTable[BattleScene.level * 3 + BattleScene.variant][row].length; col += 5) {
                    this.addObjectType(GameData.waveTable[BattleScene.level * 3 + BattleScene.variant][row][col]);
                    if (GameData.waveTable[BattleScene.level * 3 + BattleScene.variant][row][col + 3] > 0 && GameData.waveTable[BattleScene.level * 3 + BattleScene.variant][row][col] >= 6 && GameData.waveTable[BattleScene.level * 3 + BattleScene.variant][row][col] <= 12) {
                        GameData.slotMap[GameData.waveTable[BattleScene.level * 3 + BattleScene.variant][row][col] - 6] = GameData.waveTable[BattleScene.level * 3 + BattleScene.variant][row][col + 3] > 2 ? (byte) 2 : GameData.waveTable[BattleScene.level * 3 + BattleScene.variant][row][col + 3];
                    }
                }
            }
        } else if (BattleScene.chapter == 0) {
            // Chapter 0 starts from {3, 6, 2, 0, 4, 1, 5}, where index 3 keeps the default 0. Five
            // random swaps mix the values, and a swap whose two picks coincide changes nothing.
            // The first randomEnemyTypeCount values plus 6 become enemy types, so a 3 gives type
            // 9. That count must not exceed 7.
            byte[] heroIds = new byte[7];
            heroIds[0] = 3;
            heroIds[1] = 6;
            heroIds[2] = 2;
            heroIds[4] = 4;
            heroIds[5] = 1;
            heroIds[6] = 5;

            // shuffle the order
            for (int index = 0; index < 5; ++index) {
                int first = GraphicsUtil.randomIndex(heroIds.length);
                int second = GraphicsUtil.randomIndex(heroIds.length);
                byte swap = heroIds[first];
                heroIds[first] = heroIds[second];
                heroIds[second] = swap;
            }

            for (int index = 0; index < BattleScene.randomEnemyTypeCount; ++index) {
                BattleScene.randomEnemyTypes[index] = (byte) (6 + heroIds[index]);
                this.addObjectType((short) (6 + heroIds[index]));
            }
        } else if (BattleScene.chapter < 8) {
            // Chapters 1 to 7 map to types 6 to 12; chapters 8 and above map from 16 upwards, so
            // chapter 8 gives 16.
            this.addObjectType((short) (6 + BattleScene.chapter - 1));
        } else {
            this.addObjectType((short) (16 + BattleScene.chapter - 8));
        }

        // Once built-in scripts are added, the reader's per-entry arrays are dropped. Nothing
        // after this point, including applyAttribute, can read entry data.
        StageEntities.addBuiltInScripts();
        this.tileMapReader.types = null;
        this.tileMapReader.xs = null;
        this.tileMapReader.ys = null;
        this.tileMapReader.attrCounts = null;
        this.tileMapReader.extras = null;
        this.tileMapReader.attrIds = null;
        this.tileMapReader.intValues = null;
        this.tileMapReader.byteValues = null;
        this.tileMapReader.shortValues = null;
        this.tileMapReader.extraValues = null;
        // Must follow every addTag and addObjectType call, because only the tags collected so far
        // get frames.
        this.animations.loadFrames(this.tagCount, this.tags);

        // sort objects along the longer map axis
        if (mapWidth >= this.mapHeight) {
            for (int first = 0; first < this.objectCount - 1; ++first) {
                for (int second = first + 1; second < this.objectCount; ++second) {
                    if (this.objects[first].spawnX > this.objects[second].spawnX) {
                        Sprite swap = this.objects[first];
                        this.objects[first] = this.objects[second];
                        this.objects[second] = swap;
                    }
                }
            }
        } else {
            for (int first = 0; first < this.objectCount - 1; ++first) {
                for (int second = first + 1; second < this.objectCount; ++second) {
                    if (this.objects[first].spawnY > this.objects[second].spawnY) {
                        Sprite swap = this.objects[first];
                        this.objects[first] = this.objects[second];
                        this.objects[second] = swap;
                    }
                }
            }
        }

        // replace marker group ids with marker indices
        short found;
        // Each marker's y first holds an id from attribute -12231. It is replaced by the index of
        // the first marker whose x equals that id. For example, if marker 2 has y = 7 and marker 0
        // has x = 7, then y becomes 0. A marker with no match keeps its raw id.
        for (int index = 0; index < this.markerCount; ++index) {
            found = 0;

            // Compares before pre-incrementing, so found ends either on a match or at markerCount.
            while (this.markers[index].y != this.markers[found].x && ++found != this.markerCount) {
                ;
            }

            if (found != this.markerCount) {
                this.markers[index].y = found;
            }
        }

        for (int index = 0; index < this.objectCount; ++index) {
            // startWaypoint is resolved the same way, but only when it is set (above -1) and
            // markers exist, since markers[0] is read first.
            if (this.objects[index].startWaypoint > -1 && this.markerCount > 0) {
                found = 0;

                while (this.objects[index].startWaypoint != this.markers[found].x && ++found != this.markerCount) {
                    ;
                }

                if (found != this.markerCount) {
                    this.objects[index].startWaypoint = found;
                }
            }
        }

        // Scans from the end, so when several objects have the hero type, the lowest index is the
        // last one written and wins. It gets kind 0 and goes into path[0].
        for (int index = this.objectCount - 1; index >= 0; --index) {
            if (this.objects[index].type == GameCanvas.savedHero) {
                this.selectedIndex = index;
                this.objects[index].kind = 0;
                this.path[0] = this.selectedIndex;
            }
        }

        // The hero gets objectId 0. finishIndex lies one past the last image index so the two
        // kinds of phase never overlap.
        this.objects[this.selectedIndex].objectId = 0;
        this.finishIndex = ImageBank2.lastIndex + 1;
    }

    /**
     * Meant to be called with rising phases. Values from 0 to ImageBank2.lastIndex load that image
     * into the cache, finishIndex runs the final setup, and any other value does nothing.
     */
    public final void setPhase(int phase) {
        if (phase >= 0) {
            if (phase <= ImageBank2.lastIndex) {
                if (phase > 0) {
                    GameCanvas.imageCache.load(phase);
                } else if (phase == 0) {
                    GameCanvas.imageCache.load(phase);
                }
            } else if (phase == this.finishIndex) {
                // Kind 10 sprites are reset instead of attached to the loaded animations.
                for (int index = this.objectCount - 1; index >= 0; --index) {
                    if (this.objects[index].kind != 10) {
                        this.objects[index].attach(this.animations);
                    } else {
                        this.objects[index].reset();
                    }
                }

                // The spare slots after the map objects get type -1 sprites with kind 1 and
                // priority 1. The loop uses the current freeSlots, already lowered for any extra
                // sprites, so it stays inside objects.
                for (int slot = this.objectCount; slot < this.objectCount + GameData.freeSlots; ++slot) {
                    this.objects[slot] = new Sprite((short) -1);
                    this.objects[slot].startState = 0;
                    GameBalance.attachStatusData(this.objects[slot]);
                    this.objects[slot].attach(this.animations);
                    this.objects[slot].kind = 1;
                    this.objects[slot].priority = 1;
                }

                // Runs after every slot is filled so the background layers see the complete object
                // list.
                BattleScene.backgroundScroller.resetLayers(this);
                this.floatingTexts = new Palette[20];

                for (int index = 19; index >= 0; --index) {
                    this.floatingTexts[index] = new Palette(this);
                }
            }
        }
    }

    public final void paint(Graphics graphics, int unusedLayer, int scrollX, int scrollY) {
        // Draws map layer 0 through the reader at the scroll offset.
        this.tileMapReader.draw(graphics, 0, scrollX, scrollY);
    }

    public final void update(int unused, boolean unusedFlag) {
        // Advances the reader's layer 0.
        this.tileMapReader.advance(0, false);
    }

    // Tile lookup by world pixel coordinate
    public final int getTileAt(int worldX, int worldY) {
        // Shifts convert pixels to tiles; with shifts of 4, pixel (37, 70) reads column 2, row 4.
        return this.tileMapReader.tileAt(worldX >> this.shiftX, worldY >> this.shiftY);
    }

    // Single-axis sweep collision vs. solid tiles
    public final int clipDistance(int[] bbox, int direction, int dist, int type) {
        // bbox is {x, y, width, height}. Directions 0 to 3 sweep up, right, down and left. A strip
        // dist pixels deep beyond the moving edge is scanned, and the result is the largest move
        // up to dist that stops short of a solid tile. A null bbox or unknown direction returns
        // dist unchanged.
        if (bbox == null) {
            return dist;
        } else {
            this.travel = dist;
            switch (direction) {
                case 0:
                    this.clipLeft = bbox[0];
                    this.clipRight = bbox[0] + bbox[2];
                    this.clipTop = bbox[1] - dist;
                    this.clipBottom = bbox[1];
                    break;
                case 1:
                    this.clipLeft = bbox[0] + bbox[2];
                    this.clipRight = bbox[0] + bbox[2] + dist;
                    this.clipTop = bbox[1];
                    this.clipBottom = bbox[1] + bbox[3];
                    break;
                case 2:
                    this.clipLeft = bbox[0];
                    this.clipRight = bbox[0] + bbox[2];
                    this.clipTop = bbox[1] + bbox[3];
                    this.clipBottom = bbox[1] + bbox[3] + dist;
                    break;
                case 3:
                    this.clipLeft = bbox[0] - dist;
                    this.clipRight = bbox[0];
                    this.clipTop = bbox[1];
                    this.clipBottom = bbox[1] + bbox[3];
                    break;
                default:
                    return dist;
            }

            // Subtraction binds tighter than shift, so the bound is (clipRight - 1) >> shiftX; an
            // edge lying exactly on a tile boundary does not pull in the next tile. With dist 0
            // the range is empty and 0 is returned.
            for (int col = this.clipLeft >> this.shiftX; col <= this.clipRight - 1 >> this.shiftX; ++col) {
                for (int row = this.clipTop >> this.shiftY; row <= this.clipBottom - 1 >> this.shiftY; ++row) {
                    this.tileKind = this.tileMapReader.tileAt(col, row);
                    // Tile kind 1 always blocks; kind 8 blocks only when type is 0.
                    if (this.tileKind == 1 || type == 0 && this.tileKind == 8) {
                        switch (direction) {
                            case 0:
                                this.travel = Math.min(this.travel, dist - ((row + 1 << this.shiftY) - this.clipTop));
                                break;
                            case 1:
                                // Example with shift 4: bbox x 10, width 6 and dist 20 give a
                                // strip from 16 to 36. A solid tile in column 2 gives 36 - 32 = 4,
                                // so travel is 16, the gap from 16 to 32. A solid tile in column 1
                                // gives travel 0.
                                this.travel = Math.min(this.travel, dist - (this.clipRight - (col << this.shiftX)));
                                break;
                            case 2:
                                this.travel = Math.min(this.travel, dist - (this.clipBottom - (row << this.shiftY)));
                                break;
                            case 3:
                                this.travel = Math.min(this.travel, dist - ((col + 1 << this.shiftX) - this.clipLeft));
                        }
                    }
                }
            }

            return this.travel;
        }
    }

    // Registers the tags an object type needs, then the type itself
    private void addObjectType(short type) {
        // The first switch adds each type's companion tags. In the second, types 0 and 3 leave
        // only extraTag and reach tag 90, while all other types leave typeTags and skip it.
        // Example: type 3 adds 0, 90, then 3; type 20 adds 21 and 80, loads image tx20 if needed,
        // then adds 20.
        typeTags:
        {
            extraTag:
            {
                switch (type) {
                    case 0:
                    case 1:
                    case 2:
                        this.addTag((short) (type + 3));
                        break;
                    case 3:
                    case 4:
                    case 5:
                        this.addTag((short) (type - 3));
                        break;
                    case 6:
                        this.addTag((short) 70);
                        break;
                    case 9:
                        this.addTag((short) 76);
                        break;
                    case 11:
                        this.addTag((short) 77);
                        break;
                    case 16:
                        this.addTag((short) 75);
                        break;
                    case 17:
                        this.addTag((short) 78);
                        break;
                    case 18:
                        this.addTag((short) 73);
                        this.addTag((short) 74);
                        break;
                    case 19:
                        this.addTag((short) 71);
                        this.addTag((short) 72);
                        break;
                    case 20:
                        this.addTag((short) 21);
                        this.addTag((short) 80);
                }

                switch (type) {
                    case 0:
                    case 3:
                        break extraTag;
                    default:
                        break typeTags;
                }
            }

            this.addTag((short) 90);
        }

        // Only types 6 to 25 match. A slotIds value of -1 means the image is not loaded yet, so
        // each image loads once.
        for (int slot = 6; slot <= 25; ++slot) {
            if (type == slot) {
                if (BattleScene.slotIds[slot] == -1) {
                    BattleScene.slotIds[slot] = ImageBank2.load("tx" + slot);
                }
            }
        }

        this.addTag(type);
    }

    /**
     * Order decides overlaps. 36 to 40 give 7, 101 to 110 give 2, and 26 to 34 plus the listed
     * types give 3. Any other type below 179 gives 9 from 120 up and 2 below; 179 and above give
     * 10. Examples: 56 gives 3, 150 gives 9, 45 gives 2, 181 gives 10.
     */
    private static byte classify(short type) {
        byte kind = 0;
        if (type >= 36 && type <= 40) {
            kind = 7;
        } else if (type >= 101 && type <= 110) {
            kind = 2;
        } else if (type >= 26 && type <= 34 || type == 59 || type == 52 || type == 54 || type == 55 || type == 56 || type == 58) {
            kind = 3;
        } else if (type < 179) {
            kind = (byte) (type >= 120 ? 9 : 2);
        } else {
            kind = 10;
        }

        return kind;
    }

    /**
     * The target record follows the entry type: type 180 writes to markers[markerCount], 183 to
     * currentEntry, and anything else to objects[objectCount]. Callers must therefore apply
     * attributes before advancing those counts. Some ids write only object fields.
     */
    private void applyAttribute(int entry, int attr) {
        switch (this.tileMapReader.attrIds[entry][attr]) {
            case 4381:
                if (this.tileMapReader.types[entry] == 180) {
                    this.markers[this.markerCount].cooldown = this.tileMapReader.shortValues[entry][attr];
                } else if (this.tileMapReader.types[entry] == 183) {
                    this.currentEntry.cooldown = this.tileMapReader.shortValues[entry][attr];
                } else {
                    this.objects[this.objectCount].eventAction.cooldown = this.tileMapReader.shortValues[entry][attr];
                }

                return;
            case 6259:
                this.objects[this.objectCount].boxBuf[3] = this.tileMapReader.shortValues[entry][attr];
                return;
            case 15931:
                // Rank is set only for types above 25; for lower types this id changes nothing.
                if (this.objects[this.objectCount].type > 25) {
                    this.objects[this.objectCount].rank = this.tileMapReader.intValues[entry][attr];
                    return;
                }
                break;
            case 23658:
                this.objects[this.objectCount].maxHp = this.tileMapReader.intValues[entry][attr];
                return;
            case 25723:
                this.objects[this.objectCount].startFacing = this.tileMapReader.intValues[entry][attr];
                return;
            case 29483:
                this.objects[this.objectCount].startState = this.tileMapReader.intValues[entry][attr];
                return;
            case 30333:
                if (this.tileMapReader.types[entry] == 180) {
                    this.markers[this.markerCount].target = this.tileMapReader.byteValues[entry][attr];
                } else if (this.tileMapReader.types[entry] == 183) {
                    this.currentEntry.target = this.tileMapReader.byteValues[entry][attr];
                } else {
                    this.objects[this.objectCount].eventAction.target = this.tileMapReader.byteValues[entry][attr];
                }

                return;
            default:
                // Unknown ids are printed and otherwise ignored. The default's place in the switch
                // does not affect which case matches.
                System.out.println("Attribute ID (" + this.tileMapReader.attrIds[entry][attr] + ") not found.");
                return;
            case -30974:
                if (this.tileMapReader.types[entry] == 180) {
                    this.markers[this.markerCount].score = this.tileMapReader.shortValues[entry][attr];
                } else if (this.tileMapReader.types[entry] == 183) {
                    this.currentEntry.score = this.tileMapReader.shortValues[entry][attr];
                } else {
                    this.objects[this.objectCount].eventAction.score = this.tileMapReader.shortValues[entry][attr];
                }

                return;
            case -22545:
                if (this.tileMapReader.types[entry] == 180) {
                    this.markers[this.markerCount].direction = this.tileMapReader.intValues[entry][attr];
                } else if (this.tileMapReader.types[entry] == 183) {
                    this.currentEntry.direction = this.tileMapReader.intValues[entry][attr];
                } else {
                    this.objects[this.objectCount].eventAction.direction = this.tileMapReader.intValues[entry][attr];
                }

                return;
            case -12231:
                if (this.tileMapReader.types[entry] == 180) {
                    // Stores the link id that load later turns into a marker index. On type 181
                    // entries this id is ignored.
                    this.markers[this.markerCount].y = this.tileMapReader.byteValues[entry][attr];
                } else if (this.tileMapReader.types[entry] == 183) {
                    this.currentEntry.y = this.tileMapReader.byteValues[entry][attr];
                } else if (this.tileMapReader.types[entry] != 181) {
                    this.objects[this.objectCount].startWaypoint = this.tileMapReader.byteValues[entry][attr];
                }
                break;
            case -10225:
                if (this.tileMapReader.types[entry] == 180) {
                    this.markers[this.markerCount].x = this.tileMapReader.byteValues[entry][attr];
                } else if (this.tileMapReader.types[entry] == 183) {
                    this.currentEntry.x = this.tileMapReader.byteValues[entry][attr];
                } else {
                    this.objects[this.objectCount].objectId = this.tileMapReader.byteValues[entry][attr];
                }

                return;
            case -2054:
                this.objects[this.objectCount].boxBuf[2] = this.tileMapReader.shortValues[entry][attr];
                return;
        }
    }


}
