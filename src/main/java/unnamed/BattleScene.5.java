package unnamed;

public final class BattleScene {

    // Rotates the first five entries of GameCanvas.stepTable left by one.
    private static void cycleArray() {
        byte shift;
        shift = GameCanvas.stepTable[0];
        for (byte index = 0; index < 4; ++index) {
            GameCanvas.stepTable[index] = GameCanvas.stepTable[index + 1];
        }
        GameCanvas.stepTable[4] = shift;
        dirty = false;
    }

    public final void setAction(int index, byte action) {
        if (world.objects[index].hp > 0) {
            if (world.objects[index].state == 7
                    && !world.objects[index].visible) {
                if (action == 11) {
                    world.objects[index].dodgeTimer = 5;
                }
                return;
            }
            if (world.objects[index].state == 8 && !world.objects[index].active) {
                if (action == 11) {
                    world.objects[index].dodgeTimer = 5;
                }
                return;
            }
            if (world.objects[index].state == 9 && !world.objects[index].canDrop) {
                if (action == 11) {
                    world.objects[index].dodgeTimer = 5;
                }
                return;
            }
        }
        if (world.objects[index].kind == 10) {
            world.objects[index].state = action;
            return;
        }
        if (action == 0) {
            world.objects[index].setAnim(0);
        } else if (action == 1) {
            world.objects[index].setAnim(0);
        } else if (action == 2) {
            world.objects[index].setAnim(1 + world.objects[index].getFrameOffset());
        } else if (action == 3) {
            world.objects[index].setAnim(3 + world.objects[index].getFrameOffset());
        } else if (action == 4) {
            world.objects[index].setAnim(5 + world.objects[index].getFrameOffset());
        } else if (action == 7) {
            world.objects[index].targetX = -1;
            world.objects[index].setAnim(21 + world.objects[index].getFrameOffset());
        } else if (action == 8) {
            world.objects[index].targetX = -1;
            world.objects[index].setAnim(23 + world.objects[index].getFrameOffset());
        } else if (action == 9) {
            world.objects[index].targetX = -1;
            world.objects[index].setAnim(25 + world.objects[index].getFrameOffset());
        } else if (action == 5) {
            world.objects[index].targetX = -1;
            if (world.objects[index].type <= 25) {
                if (index != world.selectedIndex) {
                    int dir = world.objects[index].x > world.objects[world.selectedIndex].x ? 1 : 0;
                    if (dir == 1) {
                        world.objects[index].animDir = 3;
                        world.objects[index].animDirSaved = 3;
                    } else {
                        world.objects[index].animDir = 1;
                        world.objects[index].animDirSaved = 1;
                    }
                }
                world.objects[index].phase = 0;
            }
            world.objects[index].setAnim(17 + world.objects[index].getFrameOffset());
        } else if (action == 6) {
            world.objects[index].setAnim(19 + world.objects[index].getFrameOffset());
        } else if (action == 11) {
            world.objects[index].targetX = -1;
            if (world.objects[index].type <= 25) {
                if (index != world.selectedIndex) {
                    int dir = world.objects[index].x > world.objects[world.selectedIndex].x ? 1 : 0;
                    if (dir == 1) {
                        world.objects[index].animDir = 3;
                        world.objects[index].animDirSaved = 3;
                    } else {
                        world.objects[index].animDir = 1;
                        world.objects[index].animDirSaved = 1;
                    }
                }
                world.objects[index].setAnim(35 + world.objects[index].getFrameOffset());
            } else {
                world.objects[index].setAnim(19 + world.objects[index].getFrameOffset());
                action = 6;
            }
        }
        world.objects[index].state = action;
    }

    private void updateEnemy(int index, boolean enemy, int speed, int rangeY, boolean flag) {
        --world.objects[index].attackTimer;
        if (world.objects[index].attackTimer < 0) {
            world.objects[index].attackTimer = 0;
        }
        if (world.objects[index].tx > 0
                || world.objects[index].vy > 0) {
            return;
        }
        if (Math.abs(world.objects[index].x - (world.hud.posX + 120)) > 180) {
            return;
        }
        if (world.objects[index].state != 3
                && world.objects[index].state != 2) {
            return;
        }
        boolean canAttack = false;
        if (world.objects[world.selectedIndex].state != 10) {
            if (GameCanvas.frameCount % 10 == 0) {
                switch (world.objects[index].type) {
                    case 6:
                        canAttack = tryAttack(index, 110, 200, 40, world.objects[index].armorMax, world.objects[index].aiLimit, (byte) 7, 0);
                        break;

                    case 7:
                        canAttack = tryAttack(index, 70, 150, 30, world.objects[index].armorMax, world.objects[index].aiLimit, (byte) 7, 0);
                        break;

                    case 8:
                        canAttack = tryAttack(index, 20, 100, 30, world.objects[index].armorMax, world.objects[index].aiLimit, (byte) 7, 0);
                        break;

                    case 9:
                        canAttack = tryAttack(index, 0, 120, 40, world.objects[index].armorMax, world.objects[index].aiLimit, (byte) 7, 0);
                        break;

                    case 10:
                        canAttack = tryAttack(index, 0, 130, 32, world.objects[index].armorMax, world.objects[index].aiLimit, (byte) 7, 0);
                        break;

                    case 11:
                        canAttack = tryAttack(index, 40, 250, 25, world.objects[index].armorMax, world.objects[index].aiLimit, (byte) 7, 0);
                        break;

                    case 12:
                        canAttack = tryAttack(index, 20, 160, 100, world.objects[index].armorMax, world.objects[index].aiLimit, (byte) 7, 0);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 140, 30, world.objects[index].scoreBonus, world.objects[index].pickup, (byte) 8, 0);
                        }
                        break;

                    case 16:
                        canAttack = tryAttack(index, 40, 140, 40, world.objects[index].armorMax, world.objects[index].aiLimit, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 100, 70, world.objects[index].scoreBonus, world.objects[index].pickup, (byte) 8, 80);
                        }
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 120, 50, world.objects[index].timer, world.objects[index].weight2, (byte) 9, 80);
                        }
                        break;

                    case 17:
                        canAttack = tryAttack(index, 0, 150, 40, world.objects[index].armorMax, world.objects[index].aiLimit, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 20, 250, 30, world.objects[index].scoreBonus, world.objects[index].pickup, (byte) 8, 80);
                        }
                        if (!canAttack) {
                            canAttack = tryAttack(index, 60, 180, 100, world.objects[index].timer, world.objects[index].weight2, (byte) 9, 80);
                        }
                        break;

                    case 18:
                        canAttack = tryAttack(index, 0, 200, 100, world.objects[index].armorMax, world.objects[index].aiLimit, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 200, 100, world.objects[index].scoreBonus, world.objects[index].pickup, (byte) 8, 80);
                        }
                        break;

                    case 19:
                        canAttack = tryAttack(index, 20, 150, 30, world.objects[index].armorMax, world.objects[index].aiLimit, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 50, 180, 80, world.objects[index].scoreBonus, world.objects[index].pickup, (byte) 8, 80);
                        }
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 250, 120, world.objects[index].timer, world.objects[index].weight2, (byte) 9, 80);
                        }
                        break;

                    case 20:
                        canAttack = tryAttack(index, 0, 120, 80, world.objects[index].armorMax, world.objects[index].aiLimit, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 200, 100, world.objects[index].scoreBonus, world.objects[index].pickup, (byte) 8, 80);
                        }
                        if (!canAttack) {
                            canAttack = tryAttack(index, 60, 200, 120, world.objects[index].timer, world.objects[index].weight2, (byte) 9, 80);
                        }
                        break;
                }
                if (canAttack) {
                    world.objects[index].targetX = -1;
                }
            }
            if (world.objects[index].hold == 0
                    && world.objects[world.selectedIndex].y > world.objects[index].y - 12
                    && world.objects[world.selectedIndex].y < world.objects[index].y + rangeY) {
                if (!canAttack
                        && world.objects[index].getFrameOffset() == 0
                        && world.objects[world.selectedIndex].x > world.objects[index].x
                        && world.objects[world.selectedIndex].x < world.objects[index].x + world.objects[index].range2) {
                    setAction(index, (byte) 4);
                    canAttack = true;
                } else if (!canAttack
                        && world.objects[index].getFrameOffset() == 1
                        && world.objects[world.selectedIndex].x < world.objects[index].x
                        && world.objects[world.selectedIndex].x > world.objects[index].x - world.objects[index].range2) {
                    setAction(index, (byte) 4);
                    canAttack = true;
                }
            }

            if (canAttack) {
                world.objects[index].hold = 30;
            }
            if (canAttack
                    && GraphicsUtil.randomIndex(100) < 50) {
                if (GraphicsUtil.randomIndex(100) < 50) {
                    world.objects[index].targetX = world.objects[index].x;
                    world.objects[index].targetY = world.objects[index].y - 40;
                } else {
                    world.objects[index].targetX = world.objects[index].x;
                    world.objects[index].targetY = world.objects[index].y + 40;
                }
            }
        }

        if (!canAttack && world.objects[index].attackTimer == 0) {
            if (world.objects[index].x < world.objects[index].getHitbox(50)[3] / 2) {
                setAction(index, (byte) 3);
                world.objects[index].x += world.objects[index].range;
                return;
            }
            if (world.objects[index].x > Level.levelIndex * Level.offsetX + world.objects[index].getHitbox(50)[3] / 2) {
                setAction(index, (byte) 3);
                world.objects[index].x -= world.objects[index].range;
                return;
            }
            if (world.objects[index].targetX == -1) {
                chooseTarget(index, false);
            }
            if (world.objects[index].getFrameOffset() == 0
                    && world.objects[index].x > world.objects[world.selectedIndex].x) {
                world.objects[index].animDir = 3;
            } else if (world.objects[index].getFrameOffset() == 1
                    && world.objects[index].x < world.objects[world.selectedIndex].x) {
                world.objects[index].animDir = 1;
            }

            if (!moveUnit(index, world.objects[index].targetX, world.objects[index].targetY, world.objects[index].deceleration > 0 ? world.objects[index].range / 3 : world.objects[index].range, true)) {
                setAction(index, (byte) 2);
                world.objects[index].attackTimer = world.objects[index].radius;
                int dist = Math.abs(world.objects[index].x - world.objects[world.selectedIndex].x) + Math.abs(world.objects[index].y - world.objects[world.selectedIndex].y);
                if (GraphicsUtil.randomIndex(100)
                        < (world.objects[index].sight + (dist < 100 ? (100 - world.objects[index].sight) / 2 : 0))) {
                    if (world.objects[index].type != 8
                            && world.objects[index].type != 10) {
                        chooseTarget(index, false);
                    } else if (GraphicsUtil.collides(world.objects[index].getHitbox(50), new int[]{world.objects[world.selectedIndex].x - 35, world.objects[world.selectedIndex].y - 200, 70, 400}) == 1) {
                        if (GraphicsUtil.randomIndex(2) == 0) {
                            world.objects[index].targetX = world.objects[world.selectedIndex].x - 80;
                        } else {
                            world.objects[index].targetX = world.objects[world.selectedIndex].x + 80;
                        }
                        world.objects[index].targetY = world.objects[index].y;
                    } else {
                        int xDist = Math.abs(world.objects[index].x - world.objects[world.selectedIndex].x);
                        int yDist = Math.abs(world.objects[index].y - world.objects[world.selectedIndex].y);
                        if (GraphicsUtil.randomIndex(100) < 30) {
                            if (world.objects[index].x > world.objects[world.selectedIndex].x) {
                                world.objects[index].targetX = world.objects[index].x - 40;
                                world.objects[index].targetY = world.objects[index].y;
                            } else {
                                world.objects[index].targetX = world.objects[index].x + 40;
                                world.objects[index].targetY = world.objects[index].y;
                            }
                        } else if (GraphicsUtil.randomIndex(100) < 45) {
                            if (world.objects[index].y > world.objects[world.selectedIndex].y) {
                                world.objects[index].targetX = world.objects[index].x;
                                world.objects[index].targetY = world.objects[index].y - (yDist < 40 ? yDist : 40);
                            } else {
                                world.objects[index].targetX = world.objects[index].x;
                                world.objects[index].targetY = world.objects[index].y + (yDist < 40 ? yDist : 40);
                            }
                        } else if (GraphicsUtil.randomIndex(100) < 50) {
                            world.objects[index].targetX = world.objects[index].x;
                            world.objects[index].targetY = world.objects[index].y + 40;
                        } else {
                            world.objects[index].targetX = world.objects[index].x;
                            world.objects[index].targetY = world.objects[index].y - 40;
                        }
                    }
                    world.objects[index].attackTimer = 0;
                }
            }
        } else if (world.objects[index].state == 2) {
            if (world.objects[index].getFrameOffset() == 0
                    && world.objects[index].x > world.objects[world.selectedIndex].x) {
                world.objects[index].animDir = 3;
                setAction(index, (byte) 2);
            } else if (world.objects[index].getFrameOffset() == 1
                    && world.objects[index].x < world.objects[world.selectedIndex].x) {
                world.objects[index].animDir = 1;
                setAction(index, (byte) 2);
            }
        }
    }

    private void chooseTarget(int id, boolean excludeX) {
        if (GraphicsUtil.collides(world.objects[id].getHitbox(50), new int[]{world.objects[world.selectedIndex].x - 20, world.objects[world.selectedIndex].y - 25, 40, 50}) == 1) {
            if (GraphicsUtil.randomIndex(2) == 0) {
                world.objects[id].targetX = world.objects[world.selectedIndex].x - 30;
            } else {
                world.objects[id].targetX = world.objects[world.selectedIndex].x + 30;
            }
            world.objects[id].targetY = world.objects[world.selectedIndex].y;
        } else {
            int xDist = Math.abs(world.objects[id].x - world.objects[world.selectedIndex].x);
            int yDist = Math.abs(world.objects[id].y - world.objects[world.selectedIndex].y);
            if (GraphicsUtil.randomIndex(100) < 50 + ((xDist - (yDist << 1)) / 10)) {
                if (world.objects[id].x > world.objects[world.selectedIndex].x) {
                    world.objects[id].targetX = world.objects[id].x - 40;
                    world.objects[id].targetY = world.objects[id].y;
                } else {
                    world.objects[id].targetX = world.objects[id].x + 40;
                    world.objects[id].targetY = world.objects[id].y;
                }
            } else if (!excludeX && GraphicsUtil.randomIndex(100) >= 35) {
                if (GraphicsUtil.randomIndex(100) < 50) {
                    world.objects[id].targetX = world.objects[id].x;
                    world.objects[id].targetY = world.objects[id].y + 40;
                } else {
                    world.objects[id].targetX = world.objects[id].x;
                    world.objects[id].targetY = world.objects[id].y - 40;
                }
            } else if (world.objects[id].y > world.objects[world.selectedIndex].y) {
                world.objects[id].targetX = world.objects[id].x;
                world.objects[id].targetY = world.objects[id].y - (yDist < 40 ? 20 : 40);
            } else {
                world.objects[id].targetX = world.objects[id].x;
                world.objects[id].targetY = world.objects[id].y + (yDist < 40 ? 20 : 40);
            }
        }
    }

    private boolean tryAttack(int id, int u, int v, int y, int s, int c, byte act, int p) {
        boolean canAttack = false;
        if (world.objects[id].hold > 0) {
            return false;
        }
        if (world.objects[world.selectedIndex].y > world.objects[id].y - y
                && world.objects[world.selectedIndex].y < world.objects[id].y + y) {
            if (world.objects[id].getFrameOffset() == 0) {
                if (world.objects[world.selectedIndex].x > world.objects[id].x + u
                        && world.objects[world.selectedIndex].x < world.objects[id].x + v
                        && s != 0
                        && GraphicsUtil.randomIndex(100) < c) {
                    canAttack = true;
                    setAction(id, act);
                    world.objects[id].hold = (byte) p;
                }
            } else if (world.objects[world.selectedIndex].x < world.objects[id].x - u
                    && world.objects[world.selectedIndex].x > world.objects[id].x - v
                    && s != 0
                    && GraphicsUtil.randomIndex(100) < c) {
                canAttack = true;
                setAction(id, act);
                world.objects[id].hold = (byte) p;
            }
        }
        return canAttack;
    }

    private void updateIntro() {
        if (freezeTimer > 0) {
            --freezeTimer;
            return;
        }
        if ((aiFlags & 2) == 2 && displayMode == 0) {
            boolean ended = true;
            for (int i = world.objectCount - 1; i >= 0; --i) {
                if (world.objects[i].kind == 2
                        && world.objects[i].state != 0) {
                    ended = false;
                    break;
                }
            }
            if (ended) {
                if (!Audio.isPlaying()) {
                    freezeTimer = 14;
                    tempX = 0;
                }
                displayMode = 1;
            }
        }
    }

    private void spawnWave() {
        int i, j, k;
        byte limit;
        int res, w, r;
        if (GameCanvas.battleState > -1) {
            return;
        }
        // Each script row holds entries of five bytes: type, count, level and two upgrade values.
        for (i = 0; i < GameData.scriptTable[(level * 3) + variant].length; ++i) {
            for (j = 0; j < GameData.scriptTable[(level * 3) + variant][i].length; j += 5) {
                limit = GameData.scriptTable[(level * 3) + variant][i][j + 1];
                if (i == 0
                        && !bossWave
                        && !paused2) {
                    limit = (byte) (limit - GraphicsUtil.randomIndex((limit / 3) + 1));
                }
                if (paused2
                        && i == 0) {
                    k = GameData.scriptTable[(level * 3) + variant][i][j] - 6;
                    if (k >= 10) {
                        k -= 3;
                    }
                    buffer[k] = 100;
                }
                int m;
                for (k = 0; k < limit; ++k) {
                    if ((i != 1
                            || bossWave
                            || GraphicsUtil.randomIndex(100) >= 75)
                            && (i != 2
                            || paused2)) {
                        r = 80;
                        if ((res = GameData.scriptTable[(level * 3) + variant][i][j + 2] - GraphicsUtil.randomIndex(i == 0 ? 4 : 0)) < 1) {
                            res = 1;
                        }
                        if (i > 0) {
                            r = 300;
                        }
                        w = Level.levelIndex * Level.offsetX - r;
                        if ((m = spawnBullet(-1,
                                GameData.scriptTable[(level * 3) + variant][i][j],
                                r + GraphicsUtil.randomIndex(w),
                                (int) (groundY + (i == 2 ? (30 + GraphicsUtil.randomIndex(50)) : GraphicsUtil.randomIndex(90))),
                                res,
                                3)) > -1) {
                            GameBalance.applyUpgrade(world.objects[m], GameData.scriptTable[(level * 3) + variant][i][j + 3], GameData.scriptTable[(level * 3) + variant][i][j + 4]);
                            if (i == 2) {
                                ++bossSpawns;
                                if (!world.objects[m].dirty) {
                                    world.objects[m].dirty = true;
                                }
                                world.objects[m].owner = new StatusData();
                                world.objects[m].owner.direction = (byte) (-26);
                                world.objects[m].owner.cooldown = 21;
                                world.objects[m].owner.score = 2;
                                world.objects[m].maxHp *= 3;
                                world.objects[m].hp = world.objects[m].maxHp;
                            }
                        }
                    }
                }
            }
        }
        if (bossWave) {
            if ((j = GraphicsUtil.randomIndex(100)) < 70) {
                spawnBullet(-1,
                        (short) 50,
                        Level.levelIndex * Level.offsetX / 2,
                        groundY + 50,
                        0,
                        3);
            } else {
                spawnBullet(-1,
                        (short) 48,
                        Level.levelIndex * Level.offsetX / 2,
                        groundY + 50,
                        0,
                        3);
            }
        }
    }

    private void spawnRandom() {
        int i, j;
        i = 3 + (level / 2);
        if (i > 10) {
            i = 10;
        }
        for (int k = 0; k < i; ++k) {
            j = GraphicsUtil.randomIndex(100);
            j = spawnBullet(-1,
                    tileBuffer[GraphicsUtil.randomIndex(lives)],
                    j < 50 ? (world.hud.posX - 40)
                            : (world.hud.posX + 240 + 40),
                    (int) (groundY + GraphicsUtil.randomIndex(80)),
                    0,
                    j < 50 ? 1 : 3);
            GameBalance.applyUpgrade(world.objects[j], 2, (byte) 100);
        }
    }

}
