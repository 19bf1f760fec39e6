package unnamed;

public final class BattleScene {
    private GameCanvas game;
    Level world;
    private static short[][] frameTables;
    public static BackgroundScroller scroller;
    private static short effectId = -1;
    private static short effectTimer = -1;
    public static short[] slotValues = new short[9];
    private static int frameCounter = 0;
    private static byte bonusTimer = 0;
    public static byte rate = 99;
    public static short attackPhase = 0;
    public static int speedFactor = 1;
    public static int score = 0;
    public static byte[] flags = new byte[13];
    public static byte level;
    private static boolean initialized = false;
    public static boolean checked = false;
    public static boolean marked = false;
    public static byte menuIndex = 0;
    public static byte chapter = -1;
    public static byte[] itemIds;
    public static short highScore = -1;
    public static short timer = 0;
    public static short totalTime = 0;
    private static short alertValue = 0;
    private static byte alertTimer = 0;
    public static int chargeIcon = -1;
    private static int coinIcon = -1;
    public static int number05Image = -1;
    private static int number09Image = -1;
    private static int iconTex01 = -1;
    private static int healthFrame = -1;
    private static int activeSlot = -1;
    private static int healthFill = -1;
    private static int goldFill = -1;
    private static int commanderIcon = -1;
    private static int chargeFill = -1;
    private static int buttonBack = -1;
    private static int experienceBar = -1;
    private static int buttonIcon = -1;
    private static int iconTex11 = -1;
    private static int iconTex12 = -1;
    private static int iconTex13 = -1;
    private static int buttonOverlay = -1;
    public static int alarmIcon = -1;
    private static int alertPanel = -1;
    private static int alertFont = -1;
    private static int iconTex33 = -1;
    private static int hoverIndex = -1;
    private static int hoverIndex2 = -1;
    private static int word1Image = -1;
    private static int dragIndex = -1;
    private static int activeIndex = -1;
    private static int focusIndex = -1;
    private static int word4Image = -1;
    private static int word5Image = -1;
    private static int backdrop = -1;
    private static int starImage = -1;
    private static int imageIndex = -1;
    public static int[] imageIds = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
            -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
    protected int state;
    protected int nextPhase;
    private int scrollTarget;
    private static short menuTextId;
    public static short combo;
    private int[] activeIndices;
    public static byte[] colorBuffer;
    public int row;
    private int col;
    private int hoverIndex3;
    private static int holdTimer;
    public static int aggression;
    public static boolean enabled = true;
    private int offsetX;
    private int offsetY;
    private byte phase;
    private int fillColor;
    private int colCount;
    public byte selection;
    public static boolean touched;
    private byte freezeTimer;
    private boolean busy = false;
    private static int counter;
    private int cooldown;
    private int specialState;
    private byte blinkTimer;

    public final void update() {
        if (colCount > 0) {
            --colCount;
        } else if (colCount < 0) {
            ++colCount;
        }
        switch (state) {
            case 40:
                GameCanvas.playBgm((byte) 1);
                if (GameCanvas.fadeTimer > 0) {
                    --GameCanvas.fadeTimer;
                } else if (GameCanvas.fadeTimer == 0) {
                    holdTimer = 0;
                    aggression = 0;
                    phase = 1;
                    fillColor = 0;
                    colCount = 0;
                    // loading advances one step per frame
                    if (hoverIndex3 == -1) {
                        hoverIndex3 = 0;
                    } else if (hoverIndex3 == 0) {
                        GameCanvas.fastMode = true;
                        if (chargeIcon == -1) {
                            chargeIcon = ImageBank2.getId("Number01");
                            coinIcon = ImageBank2.getId("Number02");
                            number05Image = ImageBank2.getId("Number05");
                            number09Image = ImageBank2.getId("Number09");
                            iconTex01 = ImageBank2.getId("IU01");
                            healthFrame = ImageBank2.getId("IU02");
                            activeSlot = ImageBank2.getId("IU03");
                            healthFill = ImageBank2.getId("IU04");
                            goldFill = ImageBank2.getId("IU05");
                            commanderIcon = ImageBank2.getId("IU06_" + GameCanvas.currentHero);
                            chargeFill = ImageBank2.getId("IU07");
                            buttonBack = ImageBank2.getId("IU08");
                            experienceBar = ImageBank2.getId("IU09");
                            buttonIcon = ImageBank2.getId("IU10");
                            iconTex11 = ImageBank2.getId("IU11");
                            iconTex12 = ImageBank2.getId("IU12");
                            iconTex13 = ImageBank2.getId("IU13");
                            buttonOverlay = ImageBank2.getId("IU14_" + GameCanvas.currentHero);
                            alarmIcon = ImageBank2.getId("IU30");
                            alertPanel = ImageBank2.getId("IU31");
                            alertFont = ImageBank2.getId("IU32");
                            iconTex33 = ImageBank2.getId("IU33");
                            hoverIndex = ImageBank2.getId("yingzi");
                            backdrop = ImageBank2.getId("blood");
                            starImage = ImageBank2.getId("kj2_texiao_star");
                            hoverIndex2 = ImageBank2.getId("worde_0_" + GameCanvas.currentHero);
                            word1Image = ImageBank2.getId("worde_1_" + GameCanvas.currentHero);
                            dragIndex = ImageBank2.getId("worde_2_" + GameCanvas.currentHero);
                            focusIndex = ImageBank2.getId("worde_3_" + GameCanvas.currentHero);
                            word4Image = ImageBank2.getId("worde_4_" + GameCanvas.currentHero);
                            word5Image = ImageBank2.getId("worde_5_" + GameCanvas.currentHero);
                            activeIndex = ImageBank2.getId("worde_12_" + GameCanvas.currentHero);
                        }

                        BackgroundScroller.loadStage(chapter == -1 ? (int) level : GraphicsUtil.randomIndex(7));
                        Audio.stopAll();
                        commitSelection();
                        hoverIndex3 = 1;
                    } else if (hoverIndex3 <= world.finishIndex + 1) {
                        world.setPhase(hoverIndex3 - 1);
                        ++hoverIndex3;
                    } else if (hoverIndex3 == world.finishIndex + 2) {
                        activeIndices = new int[world.objectCount + GameData.maxLevel];
                        if (SpriteTables.current == null) {
                            SpriteTables.current = world.objects[world.selectedIndex];
                            world.objects[world.selectedIndex].hp = world.objects[world.selectedIndex].maxHp;
                            GameCanvas.progress = GameCanvas.maxProgress;
                            SpriteTables.counts[0] = SpriteTables.limits[0];
                        }

                        ++hoverIndex3;
                    } else if (hoverIndex3 == world.finishIndex + 3) {
                        world.hud.reset();
                        if (Level.levelIndex << world.shiftX < 240) {
                            offsetX = 240 - (Level.levelIndex << world.shiftX) >> 1;
                        } else {
                            offsetX = 0;
                        }

                        if (world.levelLimit << world.shiftY < Camera.viewHeight) {
                            offsetY = 0 + (Camera.viewHeight - (world.levelLimit << world.shiftY) >> 1);
                        } else {
                            offsetY = 0;
                        }

                        ++hoverIndex3;
                    } else if (hoverIndex3 == world.finishIndex + 4) {
                        if (chapter == 0) {
                            spawnRandom();
                        } else if (chapter > 0) {
                            spawnMonsters();
                        } else {
                            spawnWave();
                        }

                        updateAndSortBullets();
                        rotateHistory();
                        ++hoverIndex3;
                    } else if (hoverIndex3 == world.finishIndex + 5) {
                        GameCanvas.fastMode = false;
                        if (Audio.isPlaying()) {
                            scrollTarget = 46;
                        } else {
                            scrollTarget = 41;
                        }

                        if (phase == 2) {
                            colCount = 0;
                            nextPhase = scrollTarget;
                        } else {
                            GameCanvas.fadeTimer = -7;
                        }

                        menuTextId = combo;
                    }
                } else if (GameCanvas.fadeTimer < 0 && ++GameCanvas.fadeTimer == -1) {
                    nextPhase = scrollTarget;
                    ImageBank2.release(imageIndex);
                    imageIndex = -1;
                    ImageBank2.clear();
                }
                break;
            case 41:
                GameCanvas.playBgm((byte) 1);
                if (GameCanvas.fadeTimer > 0) {
                    if (--GameCanvas.fadeTimer == 1) {
                        nextPhase = scrollTarget;
                    }
                    break;
                }
                if (GameCanvas.fadeTimer < 0) {
                    ++GameCanvas.fadeTimer;
                    break;
                }

                if (cooldown > 0) {
                    --cooldown;
                }

                if (holdTimer > 0) {
                    if (--holdTimer > 0) {
                        aggression = GameCanvas.frameCount % 4 - 2;
                        if (aggression == -2) {
                            aggression = 0;
                        }

                        aggression <<= 1;
                    } else {
                        aggression = 0;
                    }
                }

                if (effectTimer > 0 && --effectTimer == 0) {
                    effectId = -1;
                }

                if (GameCanvas.frameCount % 20 == 0) {
                    if (timer < 10000) {
                        ++timer;
                    }

                    if (highScore > 0 && --highScore == 0) {
                        world.objects[world.selectedIndex].hp = 0;
                        setAction(world.selectedIndex, (byte) 11);
                    }
                }

                updateIntro();
                Audio.update();
                updateAndSortBullets();
                updateBullets();
                if (busy) {
                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x - ((world.objects[world.selectedIndex].getSize() << 1) - 1) * 3, world.objects[world.selectedIndex].y, 3, false);
                    busy = false;
                }

                if (freezeTimer <= 0) {
                    if (world.objects[world.selectedIndex].power == GameCanvas.savedHero && world.objects[world.selectedIndex].mode == 0) {
                        if (GameCanvas.dialog.isShowing(0)) {
                            GameCanvas.nextState = -32;
                        } else {
                            nextPhase = 42;
                        }
                    } else {
                        if (alertTimer > 0 && --alertTimer == 0) {
                            alertValue = 0;
                        }

                        if (score > 0) {
                            --score;
                            if ((world.objects[world.selectedIndex].mode >= 2 && world.objects[world.selectedIndex].mode <= 5 || world.objects[world.selectedIndex].mode >= 7 && world.objects[world.selectedIndex].mode <= 9) && GameCanvas.frameCount % 3 == 0) {
                                world.objects[world.selectedIndex].hp += world.objects[world.selectedIndex].maxHp / 150 + 1;
                                if (world.objects[world.selectedIndex].hp > world.objects[world.selectedIndex].maxHp) {
                                    world.objects[world.selectedIndex].hp = world.objects[world.selectedIndex].maxHp;
                                }

                                if (++GameCanvas.progress > GameCanvas.maxProgress) {
                                    GameCanvas.progress = GameCanvas.maxProgress;
                                }
                            }

                            if (score <= 0) {
                                if (world.objects[world.selectedIndex].mode != 2 && world.objects[world.selectedIndex].mode != 3) {
                                    score = 1;
                                } else {
                                    world.objects[world.selectedIndex].power -= 3;
                                    GameCanvas.savedHero = (byte) world.objects[world.selectedIndex].power;
                                    attackPhase = 0;
                                    world.objects[world.selectedIndex].reset();
                                    GameBalance.applyState(world.objects[world.selectedIndex], 0, (byte) 0);
                                    world.objects[world.selectedIndex].mode = 2;
                                    world.objects[world.selectedIndex].frame = -1;
                                    world.objects[world.selectedIndex].setFrame(1 + world.objects[world.selectedIndex].getSize());
                                    addEffectAt(world.selectedIndex, (short) 160, 6);
                                }
                            }
                        }

                        if (bonusTimer > 0 && --bonusTimer % 4 == 0) {
                            byte roll = (byte) GraphicsUtil.randomIndex(100);
                            int amount = GraphicsUtil.randomIndex(4) + 2;
                            if (roll < 13) {
                                SpriteTables.tiles[3][0].count += amount;
                                if (SpriteTables.tiles[3][0].count > 9999) {
                                    SpriteTables.tiles[3][0].count = 9999;
                                }

                                addEffectText(frameCounter, new StringBuffer(String.valueOf(ImageBank.labels[3])).append(amount).toString(), Palette.highlight);
                            } else if (roll < 26) {
                                SpriteTables.tiles[3][1].count += amount;
                                if (SpriteTables.tiles[3][1].count > 9999) {
                                    SpriteTables.tiles[3][1].count = 9999;
                                }

                                addEffectText(frameCounter, new StringBuffer(String.valueOf(ImageBank.labels[4])).append(amount).toString(), Palette.highlight);
                            } else if (roll < 39) {
                                SpriteTables.tiles[3][2].count += amount;
                                if (SpriteTables.tiles[3][2].count > 9999) {
                                    SpriteTables.tiles[3][2].count = 9999;
                                }

                                addEffectText(frameCounter, new StringBuffer(String.valueOf(ImageBank.labels[5])).append(amount).toString(), Palette.highlight);
                            } else {
                                int gold = GameBalance.rollDamage(level);
                                addEffectText(frameCounter, new StringBuffer(String.valueOf(ImageBank.labels[8])).append(gold).toString(), Palette.highlight);
                                GameCanvas.money += gold;
                            }
                        }

                        if (world.objects[world.selectedIndex].stunTimer <= 0 && world.objects[world.selectedIndex].slowTimer <= 0) {
                            int step = world.objects[world.selectedIndex].shield > 0 ? world.objects[world.selectedIndex].size / 2 : (int) world.objects[world.selectedIndex].size;
                            if (colorBuffer[0] == -1) {
                                if (world.objects[world.selectedIndex].mode == 3) {
                                    setAction(world.selectedIndex, (byte) 2);
                                }
                            } else {
                                boolean standing = world.objects[world.selectedIndex].mode == 2;
                                if (colorBuffer[0] == 0) {
                                    if (standing) {
                                        if (world.objects[world.selectedIndex].direction != 0) {
                                            world.objects[world.selectedIndex].direction = 0;
                                        }

                                        setAction(world.selectedIndex, (byte) 3);
                                    }

                                    if (world.objects[world.selectedIndex].mode == 3) {
                                        moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y - step, step, true);
                                        if (world.objects[world.selectedIndex].y == world.objects[world.selectedIndex].limitY) {
                                            int probe = world.objects[world.selectedIndex].box[1] - world.col;
                                            int firstTile = world.getTileAt(world.objects[world.selectedIndex].box[0] - 1, probe);
                                            boolean firstOpen = firstTile != 1 && firstTile != 8;
                                            int secondTile = world.getTileAt(world.objects[world.selectedIndex].box[0] + world.objects[world.selectedIndex].box[2], probe);
                                            boolean secondOpen = secondTile != 1 && secondTile != 8;
                                            if (firstOpen != secondOpen) {
                                                if (firstOpen) {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x - (world.objects[world.selectedIndex].box[0] + world.objects[world.selectedIndex].box[2] & Level.offsetX - 1), world.objects[world.selectedIndex].y, step, true);
                                                } else {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x + Level.offsetX - (world.objects[world.selectedIndex].box[0] & Level.offsetX - 1), world.objects[world.selectedIndex].y, step, true);
                                                }
                                            }
                                        }
                                    }
                                } else if (colorBuffer[0] == 2) {
                                    if (standing) {
                                        if (world.objects[world.selectedIndex].direction != 2) {
                                            world.objects[world.selectedIndex].direction = 2;
                                        }

                                        setAction(world.selectedIndex, (byte) 3);
                                    }

                                    if (world.objects[world.selectedIndex].mode == 3) {
                                        moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y + step, step, true);
                                        if (world.objects[world.selectedIndex].y == world.objects[world.selectedIndex].limitY) {
                                            int probe = world.objects[world.selectedIndex].box[1] + world.objects[world.selectedIndex].box[3] + world.col - 1;
                                            int firstTile = world.getTileAt(world.objects[world.selectedIndex].box[0] - 1, probe);
                                            boolean firstOpen = firstTile != 1 && firstTile != 8;
                                            int secondTile = world.getTileAt(world.objects[world.selectedIndex].box[0] + world.objects[world.selectedIndex].box[2], probe);
                                            boolean secondOpen = secondTile != 1 && secondTile != 8;
                                            if (firstOpen != secondOpen) {
                                                if (firstOpen) {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x - (world.objects[world.selectedIndex].box[0] + world.objects[world.selectedIndex].box[2] & Level.offsetX - 1), world.objects[world.selectedIndex].y, step, true);
                                                } else {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x + Level.offsetX - (world.objects[world.selectedIndex].box[0] & Level.offsetX - 1), world.objects[world.selectedIndex].y, step, true);
                                                }
                                            }
                                        }
                                    }
                                } else if (colorBuffer[0] == 1) {
                                    if (standing) {
                                        if (world.objects[world.selectedIndex].direction != 1) {
                                            world.objects[world.selectedIndex].direction = 1;
                                        }

                                        setAction(world.selectedIndex, (byte) 3);
                                    }

                                    if (world.objects[world.selectedIndex].mode == 3) {
                                        moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x + step, world.objects[world.selectedIndex].y, step, true);
                                        if (world.objects[world.selectedIndex].x == world.objects[world.selectedIndex].limitX) {
                                            int probe = world.objects[world.selectedIndex].box[1] + world.objects[world.selectedIndex].box[3] + world.col - 1;
                                            int firstTile = world.getTileAt(probe, world.objects[world.selectedIndex].box[1] - 1);
                                            boolean firstOpen = firstTile != 1 && firstTile != 8;
                                            int secondTile = world.getTileAt(probe, world.objects[world.selectedIndex].box[1] + world.objects[world.selectedIndex].box[3]);
                                            boolean secondOpen = secondTile != 1 && secondTile != 8;
                                            if (firstOpen != secondOpen) {
                                                if (firstOpen) {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y - (world.objects[world.selectedIndex].box[1] + world.objects[world.selectedIndex].box[3] & world.col - 1), step, true);
                                                } else {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y + world.col - (world.objects[world.selectedIndex].box[1] & world.col - 1), step, true);
                                                }
                                            }
                                        }
                                    }
                                } else if (colorBuffer[0] == 3) {
                                    if (standing) {
                                        if (world.objects[world.selectedIndex].direction != 3) {
                                            world.objects[world.selectedIndex].direction = 3;
                                        }

                                        setAction(world.selectedIndex, (byte) 3);
                                    }

                                    if (world.objects[world.selectedIndex].mode == 3) {
                                        moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x - step, world.objects[world.selectedIndex].y, step, true);
                                        if (world.objects[world.selectedIndex].x == world.objects[world.selectedIndex].limitX) {
                                            int probe = world.objects[world.selectedIndex].box[0] - Level.offsetX;
                                            int firstTile = world.getTileAt(probe, world.objects[world.selectedIndex].box[1] - 1);
                                            boolean firstOpen = firstTile != 1 && firstTile != 8;
                                            int secondTile = world.getTileAt(probe, world.objects[world.selectedIndex].box[1] + world.objects[world.selectedIndex].box[3]);
                                            boolean secondOpen = secondTile != 1 && secondTile != 8;
                                            if (firstOpen != secondOpen) {
                                                if (firstOpen) {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y - (world.objects[world.selectedIndex].box[1] + world.objects[world.selectedIndex].box[3] & world.col - 1), step, true);
                                                } else {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y + world.col - (world.objects[world.selectedIndex].box[1] & world.col - 1), step, true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (specialState < 0) {
                        preUpdateSpecial();
                    }
                    updateEnemies();
                    if (specialState < 0) {
                        postUpdateSpecial();
                    }
                    game.refresh();
                    world.hud.update();
                    touched = false;
                }
                break;
            case 42:
                GameCanvas.playBgm((byte) 1);
                if (GameCanvas.fadeTimer > 0 && --GameCanvas.fadeTimer == 1) {
                    game.dirty = true;
                    if (chapter == 0) {
                        nextPhase = 50;
                    } else if (chapter > 0) {
                        counter = -10;
                        nextPhase = 44;
                    } else {
                        counter = -14;
                        nextPhase = 44;
                    }
                }
                break;
            case 43:
                GameCanvas.playBgm((byte) 1);
                break;
            case 44:
                updateDefeat();
                break;
            case 45:
                GameCanvas.playBgm((byte) 1);
                if (GameCanvas.cursor >= GameCanvas.textPanel.getLength()) {
                    if (col < GameBalance.skillTable[row].length - 1) {
                        ++col;
                        GameCanvas.cursor = 0;
                        GameCanvas.textPanel.setText(ImageBank.dialogLines[GameBalance.skillTable[row][col][1]]);
                    } else {
                        leaveScene();
                    }
                }
                break;
            case 46:
                tick();
                break;
            case 47:
                GameCanvas.playBgm((byte) 1);
                updateBullets();
                break;
            case 55:
                GameCanvas.playBgm((byte) 1);
                break;
            case 63:
                GameCanvas.playBgm((byte) 1);
                if (blinkTimer > 0) {
                    ++blinkTimer;
                } else if (blinkTimer < 0) {
                    --blinkTimer;
                    if (blinkTimer <= -8) {
                        blinkTimer = 0;
                    }
                } else {
                    Audio.update();
                    updateAndSortBullets();
                }
                break;
            default:
                break;
        }

        if (nextPhase < 40) {
            GameCanvas.nextState = nextPhase;
            nextPhase = state;
        }
    }
}
