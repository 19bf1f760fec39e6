package unnamed;

public final class BattleScene {

    public final void update() {
        if (colCount > 0) {
            --colCount;
        } else if (colCount < 0) {
            ++colCount;
        }
        switch (delay) {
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
                            chargeIcon = ImageBank2.load("Number01");
                            coinIcon = ImageBank2.load("Number02");
                            panelImage = ImageBank2.load("Number05");
                            frameImage = ImageBank2.load("Number09");
                            iconTex01 = ImageBank2.load("IU01");
                            healthFrame = ImageBank2.load("IU02");
                            activeSlot = ImageBank2.load("IU03");
                            healthFill = ImageBank2.load("IU04");
                            goldFill = ImageBank2.load("IU05");
                            commanderIcon = ImageBank2.load("IU06_" + GameCanvas.currentHero);
                            chargeFill = ImageBank2.load("IU07");
                            buttonBack = ImageBank2.load("IU08");
                            experienceBar = ImageBank2.load("IU09");
                            buttonIcon = ImageBank2.load("IU10");
                            iconTex11 = ImageBank2.load("IU11");
                            iconTex12 = ImageBank2.load("IU12");
                            iconTex13 = ImageBank2.load("IU13");
                            buttonOverlay = ImageBank2.load("IU14_" + GameCanvas.currentHero);
                            alarmIcon = ImageBank2.load("IU30");
                            alertPanel = ImageBank2.load("IU31");
                            alertFont = ImageBank2.load("IU32");
                            iconTex33 = ImageBank2.load("IU33");
                            hoverIndex = ImageBank2.load("yingzi");
                            backdrop = ImageBank2.load("blood");
                            cursorImage = ImageBank2.load("kj2_texiao_star");
                            hoverIndex2 = ImageBank2.load("worde_0_" + GameCanvas.currentHero);
                            overlayImage = ImageBank2.load("worde_1_" + GameCanvas.currentHero);
                            dragIndex = ImageBank2.load("worde_2_" + GameCanvas.currentHero);
                            focusIndex = ImageBank2.load("worde_3_" + GameCanvas.currentHero);
                            badgeImage = ImageBank2.load("worde_4_" + GameCanvas.currentHero);
                            markerImage = ImageBank2.load("worde_5_" + GameCanvas.currentHero);
                            activeIndex = ImageBank2.load("worde_12_" + GameCanvas.currentHero);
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
                        world.hud.clampToFocus();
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
                        cycleArray();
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

                if (cooldown2 > 0) {
                    --cooldown2;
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
                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x - ((world.objects[world.selectedIndex].getFrameOffset() << 1) - 1) * 3, world.objects[world.selectedIndex].y, 3, false);
                    busy = false;
                }

                if (freezeTimer <= 0) {
                    if (world.objects[world.selectedIndex].type == GameCanvas.savedHero && world.objects[world.selectedIndex].state == 0) {
                        if (GameCanvas.dialog.isRecordEmpty(0)) {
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
                            if ((world.objects[world.selectedIndex].state >= 2 && world.objects[world.selectedIndex].state <= 5 || world.objects[world.selectedIndex].state >= 7 && world.objects[world.selectedIndex].state <= 9) && GameCanvas.frameCount % 3 == 0) {
                                world.objects[world.selectedIndex].hp += world.objects[world.selectedIndex].maxHp / 150 + 1;
                                if (world.objects[world.selectedIndex].hp > world.objects[world.selectedIndex].maxHp) {
                                    world.objects[world.selectedIndex].hp = world.objects[world.selectedIndex].maxHp;
                                }

                                if (++GameCanvas.progress > GameCanvas.maxProgress) {
                                    GameCanvas.progress = GameCanvas.maxProgress;
                                }
                            }

                            if (score <= 0) {
                                if (world.objects[world.selectedIndex].state != 2 && world.objects[world.selectedIndex].state != 3) {
                                    score = 1;
                                } else {
                                    world.objects[world.selectedIndex].type -= 3;
                                    GameCanvas.savedHero = (byte) world.objects[world.selectedIndex].type;
                                    attackPhase = 0;
                                    world.objects[world.selectedIndex].reset();
                                    GameBalance.applyUpgrade(world.objects[world.selectedIndex], 0, (byte) 0);
                                    world.objects[world.selectedIndex].state = 2;
                                    world.objects[world.selectedIndex].anim = -1;
                                    world.objects[world.selectedIndex].setAnim(1 + world.objects[world.selectedIndex].getFrameOffset());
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

                                addEffectText(frameCounter, new StringBuffer(String.valueOf(Texts.labels[3])).append(amount).toString(), Palette.highlight);
                            } else if (roll < 26) {
                                SpriteTables.tiles[3][1].count += amount;
                                if (SpriteTables.tiles[3][1].count > 9999) {
                                    SpriteTables.tiles[3][1].count = 9999;
                                }

                                addEffectText(frameCounter, new StringBuffer(String.valueOf(Texts.labels[4])).append(amount).toString(), Palette.highlight);
                            } else if (roll < 39) {
                                SpriteTables.tiles[3][2].count += amount;
                                if (SpriteTables.tiles[3][2].count > 9999) {
                                    SpriteTables.tiles[3][2].count = 9999;
                                }

                                addEffectText(frameCounter, new StringBuffer(String.valueOf(Texts.labels[5])).append(amount).toString(), Palette.highlight);
                            } else {
                                int gold = GameBalance.rollDamage(level);
                                addEffectText(frameCounter, new StringBuffer(String.valueOf(Texts.labels[8])).append(gold).toString(), Palette.highlight);
                                GameCanvas.money += gold;
                            }
                        }

                        if (world.objects[world.selectedIndex].vy <= 0 && world.objects[world.selectedIndex].tx <= 0) {
                            int step = world.objects[world.selectedIndex].guard > 0 ? world.objects[world.selectedIndex].range / 2 : (int) world.objects[world.selectedIndex].range;
                            if (colorBuffer[0] == -1) {
                                if (world.objects[world.selectedIndex].state == 3) {
                                    setAction(world.selectedIndex, (byte) 2);
                                }
                            } else {
                                boolean standing = world.objects[world.selectedIndex].state == 2;
                                if (colorBuffer[0] == 0) {
                                    if (standing) {
                                        if (world.objects[world.selectedIndex].animDir != 0) {
                                            world.objects[world.selectedIndex].animDir = 0;
                                        }

                                        setAction(world.selectedIndex, (byte) 3);
                                    }

                                    if (world.objects[world.selectedIndex].state == 3) {
                                        moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y - step, step, true);
                                        if (world.objects[world.selectedIndex].y == world.objects[world.selectedIndex].prevY) {
                                            int probe = world.objects[world.selectedIndex].boxBuf[1] - world.offsetY;
                                            int firstTile = world.getTileAt(world.objects[world.selectedIndex].boxBuf[0] - 1, probe);
                                            boolean firstOpen = firstTile != 1 && firstTile != 8;
                                            int secondTile = world.getTileAt(world.objects[world.selectedIndex].boxBuf[0] + world.objects[world.selectedIndex].boxBuf[2], probe);
                                            boolean secondOpen = secondTile != 1 && secondTile != 8;
                                            if (firstOpen != secondOpen) {
                                                if (firstOpen) {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x - (world.objects[world.selectedIndex].boxBuf[0] + world.objects[world.selectedIndex].boxBuf[2] & Level.offsetX - 1), world.objects[world.selectedIndex].y, step, true);
                                                } else {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x + Level.offsetX - (world.objects[world.selectedIndex].boxBuf[0] & Level.offsetX - 1), world.objects[world.selectedIndex].y, step, true);
                                                }
                                            }
                                        }
                                    }
                                } else if (colorBuffer[0] == 2) {
                                    if (standing) {
                                        if (world.objects[world.selectedIndex].animDir != 2) {
                                            world.objects[world.selectedIndex].animDir = 2;
                                        }

                                        setAction(world.selectedIndex, (byte) 3);
                                    }

                                    if (world.objects[world.selectedIndex].state == 3) {
                                        moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y + step, step, true);
                                        if (world.objects[world.selectedIndex].y == world.objects[world.selectedIndex].prevY) {
                                            int probe = world.objects[world.selectedIndex].boxBuf[1] + world.objects[world.selectedIndex].boxBuf[3] + world.offsetY - 1;
                                            int firstTile = world.getTileAt(world.objects[world.selectedIndex].boxBuf[0] - 1, probe);
                                            boolean firstOpen = firstTile != 1 && firstTile != 8;
                                            int secondTile = world.getTileAt(world.objects[world.selectedIndex].boxBuf[0] + world.objects[world.selectedIndex].boxBuf[2], probe);
                                            boolean secondOpen = secondTile != 1 && secondTile != 8;
                                            if (firstOpen != secondOpen) {
                                                if (firstOpen) {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x - (world.objects[world.selectedIndex].boxBuf[0] + world.objects[world.selectedIndex].boxBuf[2] & Level.offsetX - 1), world.objects[world.selectedIndex].y, step, true);
                                                } else {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x + Level.offsetX - (world.objects[world.selectedIndex].boxBuf[0] & Level.offsetX - 1), world.objects[world.selectedIndex].y, step, true);
                                                }
                                            }
                                        }
                                    }
                                } else if (colorBuffer[0] == 1) {
                                    if (standing) {
                                        if (world.objects[world.selectedIndex].animDir != 1) {
                                            world.objects[world.selectedIndex].animDir = 1;
                                        }

                                        setAction(world.selectedIndex, (byte) 3);
                                    }

                                    if (world.objects[world.selectedIndex].state == 3) {
                                        moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x + step, world.objects[world.selectedIndex].y, step, true);
                                        if (world.objects[world.selectedIndex].x == world.objects[world.selectedIndex].prevX) {
                                            int probe = world.objects[world.selectedIndex].boxBuf[0] + world.objects[world.selectedIndex].boxBuf[2] + Level.offsetX - 1;
                                            int firstTile = world.getTileAt(probe, world.objects[world.selectedIndex].boxBuf[1] - 1);
                                            boolean firstOpen = firstTile != 1 && firstTile != 8;
                                            int secondTile = world.getTileAt(probe, world.objects[world.selectedIndex].boxBuf[1] + world.objects[world.selectedIndex].boxBuf[3]);
                                            boolean secondOpen = secondTile != 1 && secondTile != 8;
                                            if (firstOpen != secondOpen) {
                                                if (firstOpen) {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y - (world.objects[world.selectedIndex].boxBuf[1] + world.objects[world.selectedIndex].boxBuf[3] & world.offsetY - 1), step, true);
                                                } else {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y + world.offsetY - (world.objects[world.selectedIndex].boxBuf[1] & world.offsetY - 1), step, true);
                                                }
                                            }
                                        }
                                    }
                                } else if (colorBuffer[0] == 3) {
                                    if (standing) {
                                        if (world.objects[world.selectedIndex].animDir != 3) {
                                            world.objects[world.selectedIndex].animDir = 3;
                                        }

                                        setAction(world.selectedIndex, (byte) 3);
                                    }

                                    if (world.objects[world.selectedIndex].state == 3) {
                                        moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x - step, world.objects[world.selectedIndex].y, step, true);
                                        if (world.objects[world.selectedIndex].x == world.objects[world.selectedIndex].prevX) {
                                            int probe = world.objects[world.selectedIndex].boxBuf[0] - Level.offsetX;
                                            int firstTile = world.getTileAt(probe, world.objects[world.selectedIndex].boxBuf[1] - 1);
                                            boolean firstOpen = firstTile != 1 && firstTile != 8;
                                            int secondTile = world.getTileAt(probe, world.objects[world.selectedIndex].boxBuf[1] + world.objects[world.selectedIndex].boxBuf[3]);
                                            boolean secondOpen = secondTile != 1 && secondTile != 8;
                                            if (firstOpen != secondOpen) {
                                                if (firstOpen) {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y - (world.objects[world.selectedIndex].boxBuf[1] + world.objects[world.selectedIndex].boxBuf[3] & world.offsetY - 1), step, true);
                                                } else {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y + world.offsetY - (world.objects[world.selectedIndex].boxBuf[1] & world.offsetY - 1), step, true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    if (activeEffect < 0) {
                        respawnSprites();
                    }
                    updateSprites();
                    if (activeEffect < 0) {
                        resolveCollisions();
                    }
                    game.refresh();
                    world.hud.step();
                    autoAttack = false;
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
                finishScene();
                break;
            case 45:
                GameCanvas.playBgm((byte) 1);
                if (GameCanvas.cursor >= GameCanvas.textPanel.getLineCount()) {
                    if (col < StoryData.scenes[row].length - 1) {
                        ++col;
                        GameCanvas.cursor = 0;
                        GameCanvas.textPanel.setText(Texts.storyTexts[StoryData.scenes[row][col][1]]);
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
            nextPhase = delay;
        }
    }
}
