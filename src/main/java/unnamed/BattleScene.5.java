package unnamed;

public final class BattleScene {

    private Game game;
    GameWorld world;
    public static BulletType bulletTypes;
    private static byte bonus = 0;
    private static boolean dirty = false;
    public static byte limit = 99;
    public static short tick = 0;
    public static int multiplier = 1;
    public static int score = 0;
    public static byte[] buffer = new byte[13];
    private static short LEVEL_HEIGHT = 174;
    public static byte level;
    private static boolean paused = false;
    public static boolean paused2 = false;
    public static boolean bossWave = false;
    public static byte bossType = 0;
    public static byte completedLevels = -1;
    public static byte[] lastTimer;
    public static byte randomTypeCount = 3;
    public static short counter = 0;
    public static byte bookCount = 0;
    private static int COIN_SPRITE = -1;
    private static int BUTTON = -1;
    private static int banner = -1;
    public static int lightning = -1;
    private static int effect = -1;
    private static int alert = -1;
    private static int char_deal = -1;
    public static int aggression;
    public static byte[] timer;
    public int cursorPos;
    public int friction;
    public static int gem;
    private static byte ending;
    private byte lastX;
    public static byte lastTotal;
    private int lastY;
    byte move;

    // Rotates the first five entries of Game.lane left by one.
    private static void cycleArray() {
        byte shift;
        shift = Game.lane[0];
        for (byte index = 0; index < 4; ++index) {
            Game.lane[index] = Game.lane[index + 1];
        }
        Game.lane[4] = shift;
        dirty = false;
    }

    public final void setAction(int index, byte action) {
        if (world.objects[index].hp > 0) {
            if (world.objects[index].dir == 7
                    && !world.objects[index].blocking) {
                if (action == 11) {
                    world.objects[index].dodgeTimer = 5;
                }
                return;
            }
            if (world.objects[index].dir == 8 && !world.objects[index].dodging) {
                if (action == 11) {
                    world.objects[index].dodgeTimer = 5;
                }
                return;
            }
            if (world.objects[index].dir == 9 && !world.objects[index].beam) {
                if (action == 11) {
                    world.objects[index].dodgeTimer = 5;
                }
                return;
            }
        }
        if (world.objects[index].type == 10) {
            world.objects[index].dir = action;
            return;
        }
        if (action == 0) {
            world.objects[index].setMinor(0);
        } else if (action == 1) {
            world.objects[index].setMinor(0);
        } else if (action == 2) {
            world.objects[index].setMinor(1 + world.objects[index].side());
        } else if (action == 3) {
            world.objects[index].setMinor(3 + world.objects[index].side());
        } else if (action == 4) {
            world.objects[index].setMinor(5 + world.objects[index].side());
        } else if (action == 7) {
            world.objects[index].branch = -1;
            world.objects[index].setMinor(21 + world.objects[index].side());
        } else if (action == 8) {
            world.objects[index].branch = -1;
            world.objects[index].setMinor(23 + world.objects[index].side());
        } else if (action == 9) {
            world.objects[index].branch = -1;
            world.objects[index].setMinor(25 + world.objects[index].side());
        } else if (action == 5) {
            world.objects[index].branch = -1;
            if (world.objects[index].kind <= 25) {
                if (index != world.selectedObject) {
                    int dir = world.objects[index].x > world.objects[world.selectedObject].x ? 1 : 0;
                    if (dir == 1) {
                        world.objects[index].order = 3;
                        world.objects[index].developmentLevel = 3;
                    } else {
                        world.objects[index].order = 1;
                        world.objects[index].developmentLevel = 1;
                    }
                }
                world.objects[index].phase = 0;
            }
            world.objects[index].setMinor(17 + world.objects[index].side());
        } else if (action == 6) {
            world.objects[index].setMinor(19 + world.objects[index].side());
        } else if (action == 11) {
            world.objects[index].branch = -1;
            if (world.objects[index].kind <= 25) {
                if (index != world.selectedObject) {
                    int dir = world.objects[index].x > world.objects[world.selectedObject].x ? 1 : 0;
                    if (dir == 1) {
                        world.objects[index].order = 3;
                        world.objects[index].developmentLevel = 3;
                    } else {
                        world.objects[index].order = 1;
                        world.objects[index].developmentLevel = 1;
                    }
                }
                world.objects[index].setMinor(35 + world.objects[index].side());
            } else {
                world.objects[index].setMinor(19 + world.objects[index].side());
                action = 6;
            }
        }
        world.objects[index].dir = action;
    }

    private void updateEnemy(int index, boolean enemy, int speed, int rangeY, boolean flag) {
        --world.objects[index].attackTimer;
        if (world.objects[index].attackTimer < 0) {
            world.objects[index].attackTimer = 0;
        }
        if (world.objects[index].damageRate > 0
                || world.objects[index].stunTimer > 0) {
            return;
        }
        if (Math.abs(world.objects[index].x - (world.bar.f_x + 120)) > 180) {
            return;
        }
        if (world.objects[index].dir != 3
                && world.objects[index].dir != 2) {
            return;
        }
        boolean canAttack = false;
        if (world.objects[world.selectedObject].dir != 10) {
            if (Game.gameTime % 10 == 0) {
                switch (world.objects[index].kind) {
                    case 6:
                        canAttack = tryAttack(index, 110, 200, 40, world.objects[index].range, world.objects[index].ratio, (byte) 7, 0);
                        break;

                    case 7:
                        canAttack = tryAttack(index, 70, 150, 30, world.objects[index].range, world.objects[index].ratio, (byte) 7, 0);
                        break;

                    case 8:
                        canAttack = tryAttack(index, 20, 100, 30, world.objects[index].range, world.objects[index].ratio, (byte) 7, 0);
                        break;

                    case 9:
                        canAttack = tryAttack(index, 0, 120, 40, world.objects[index].range, world.objects[index].ratio, (byte) 7, 0);
                        break;

                    case 10:
                        canAttack = tryAttack(index, 0, 130, 32, world.objects[index].range, world.objects[index].ratio, (byte) 7, 0);
                        break;

                    case 11:
                        canAttack = tryAttack(index, 40, 250, 25, world.objects[index].range, world.objects[index].ratio, (byte) 7, 0);
                        break;

                    case 12:
                        canAttack = tryAttack(index, 20, 160, 100, world.objects[index].range, world.objects[index].ratio, (byte) 7, 0);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 140, 30, world.objects[index].range2, world.objects[index].ratio2, (byte) 8, 0);
                        }
                        break;

                    case 16:
                        canAttack = tryAttack(index, 40, 140, 40, world.objects[index].range, world.objects[index].ratio, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 100, 70, world.objects[index].range2, world.objects[index].ratio2, (byte) 8, 80);
                        }
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 120, 50, world.objects[index].range3, world.objects[index].ratio3, (byte) 9, 80);
                        }
                        break;

                    case 17:
                        canAttack = tryAttack(index, 0, 150, 40, world.objects[index].range, world.objects[index].ratio, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 20, 250, 30, world.objects[index].range2, world.objects[index].ratio2, (byte) 8, 80);
                        }
                        if (!canAttack) {
                            canAttack = tryAttack(index, 60, 180, 100, world.objects[index].range3, world.objects[index].ratio3, (byte) 9, 80);
                        }
                        break;

                    case 18:
                        canAttack = tryAttack(index, 0, 200, 100, world.objects[index].range, world.objects[index].ratio, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 200, 100, world.objects[index].range2, world.objects[index].ratio2, (byte) 8, 80);
                        }
                        break;

                    case 19:
                        canAttack = tryAttack(index, 20, 150, 30, world.objects[index].range, world.objects[index].ratio, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 50, 180, 80, world.objects[index].range2, world.objects[index].ratio2, (byte) 8, 80);
                        }
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 250, 120, world.objects[index].range3, world.objects[index].ratio3, (byte) 9, 80);
                        }
                        break;

                    case 20:
                        canAttack = tryAttack(index, 0, 120, 80, world.objects[index].range, world.objects[index].ratio, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 200, 100, world.objects[index].range2, world.objects[index].ratio2, (byte) 8, 80);
                        }
                        if (!canAttack) {
                            canAttack = tryAttack(index, 60, 200, 120, world.objects[index].range3, world.objects[index].ratio3, (byte) 9, 80);
                        }
                        break;
                }
                if (canAttack) {
                    world.objects[index].branch = -1;
                }
            }
            if (world.objects[index].pauseTimer == 0
                    && world.objects[world.selectedObject].y > world.objects[index].y - 12
                    && world.objects[world.selectedObject].y < world.objects[index].y + rangeY) {
                if (!canAttack
                        && world.objects[index].side() == 0
                        && world.objects[world.selectedObject].x > world.objects[index].x
                        && world.objects[world.selectedObject].x < world.objects[index].x + world.objects[index].reach) {
                    setAction(index, (byte) 4);
                    canAttack = true;
                } else if (!canAttack
                        && world.objects[index].side() == 1
                        && world.objects[world.selectedObject].x < world.objects[index].x
                        && world.objects[world.selectedObject].x > world.objects[index].x - world.objects[index].reach) {
                    setAction(index, (byte) 4);
                    canAttack = true;
                }
            }

            if (canAttack) {
                world.objects[index].pauseTimer = 30;
            }
            if (canAttack
                    && RandomUtil.randomIndex(100) < 50) {
                if (RandomUtil.randomIndex(100) < 50) {
                    world.objects[index].branch = world.objects[index].x;
                    world.objects[index].branch2 = world.objects[index].y - 40;
                } else {
                    world.objects[index].branch = world.objects[index].x;
                    world.objects[index].branch2 = world.objects[index].y + 40;
                }
            }
        }

        if (!canAttack && world.objects[index].attackTimer == 0) {
            if (world.objects[index].x < world.objects[index].hitBox(50)[3] / 2) {
                setAction(index, (byte) 3);
                world.objects[index].x += world.objects[index].pause;
                return;
            }
            if (world.objects[index].x > GameWorld.levelIndex * GameWorld.width + world.objects[index].hitBox(50)[3] / 2) {
                setAction(index, (byte) 3);
                world.objects[index].x -= world.objects[index].pause;
                return;
            }
            if (world.objects[index].branch == -1) {
                chooseTarget(index, false);
            }
            if (world.objects[index].side() == 0
                    && world.objects[index].x > world.objects[world.selectedObject].x) {
                world.objects[index].order = 3;
            } else if (world.objects[index].side() == 1
                    && world.objects[index].x < world.objects[world.selectedObject].x) {
                world.objects[index].order = 1;
            }

            if (!moveUnit(index, world.objects[index].branch, world.objects[index].branch2, world.objects[index].deceleration > 0 ? world.objects[index].pause / 3 : world.objects[index].pause, true)) {
                setAction(index, (byte) 2);
                world.objects[index].attackTimer = world.objects[index].attackWarning;
                int dist = Math.abs(world.objects[index].x - world.objects[world.selectedObject].x) + Math.abs(world.objects[index].y - world.objects[world.selectedObject].y);
                if (RandomUtil.randomIndex(100)
                        < (world.objects[index].chaseChance + (dist < 100 ? (100 - world.objects[index].chaseChance) / 2 : 0))) {
                    if (world.objects[index].kind != 8
                            && world.objects[index].kind != 10) {
                        chooseTarget(index, false);
                    } else if (RandomUtil.collides(world.objects[index].hitBox(50), new int[]{world.objects[world.selectedObject].x - 35, world.objects[world.selectedObject].y - 200, 70, 400}) == 1) {
                        if (RandomUtil.randomIndex(2) == 0) {
                            world.objects[index].branch = world.objects[world.selectedObject].x - 80;
                        } else {
                            world.objects[index].branch = world.objects[world.selectedObject].x + 80;
                        }
                        world.objects[index].branch2 = world.objects[index].y;
                    } else {
                        int xDist = Math.abs(world.objects[index].x - world.objects[world.selectedObject].x);
                        int yDist = Math.abs(world.objects[index].y - world.objects[world.selectedObject].y);
                        if (RandomUtil.randomIndex(100) < 30) {
                            if (world.objects[index].x > world.objects[world.selectedObject].x) {
                                world.objects[index].branch = world.objects[index].x - 40;
                                world.objects[index].branch2 = world.objects[index].y;
                            } else {
                                world.objects[index].branch = world.objects[index].x + 40;
                                world.objects[index].branch2 = world.objects[index].y;
                            }
                        } else if (RandomUtil.randomIndex(100) < 45) {
                            if (world.objects[index].y > world.objects[world.selectedObject].y) {
                                world.objects[index].branch = world.objects[index].x;
                                world.objects[index].branch2 = world.objects[index].y - (yDist < 40 ? yDist : 40);
                            } else {
                                world.objects[index].branch = world.objects[index].x;
                                world.objects[index].branch2 = world.objects[index].y + (yDist < 40 ? yDist : 40);
                            }
                        } else if (RandomUtil.randomIndex(100) < 50) {
                            world.objects[index].branch = world.objects[index].x;
                            world.objects[index].branch2 = world.objects[index].y + 40;
                        } else {
                            world.objects[index].branch = world.objects[index].x;
                            world.objects[index].branch2 = world.objects[index].y - 40;
                        }
                    }
                    world.objects[index].attackTimer = 0;
                }
            }
        } else if (world.objects[index].dir == 2) {
            if (world.objects[index].side() == 0
                    && world.objects[index].x > world.objects[world.selectedObject].x) {
                world.objects[index].order = 3;
                setAction(index, (byte) 2);
            } else if (world.objects[index].side() == 1
                    && world.objects[index].x < world.objects[world.selectedObject].x) {
                world.objects[index].order = 1;
                setAction(index, (byte) 2);
            }
        }
    }

    private void chooseTarget(int id, boolean excludeX) {
        if (RandomUtil.collides(world.objects[id].hitBox(50), new int[]{world.objects[world.selectedObject].x - 20, world.objects[world.selectedObject].y - 25, 40, 50}) == 1) {
            if (RandomUtil.randomIndex(2) == 0) {
                world.objects[id].branch = world.objects[world.selectedObject].x - 30;
            } else {
                world.objects[id].branch = world.objects[world.selectedObject].x + 30;
            }
            world.objects[id].branch2 = world.objects[world.selectedObject].y;
        } else {
            int xDist = Math.abs(world.objects[id].x - world.objects[world.selectedObject].x);
            int yDist = Math.abs(world.objects[id].y - world.objects[world.selectedObject].y);
            if (RandomUtil.randomIndex(100) < 50 + ((xDist - (yDist << 1)) / 10)) {
                if (world.objects[id].x > world.objects[world.selectedObject].x) {
                    world.objects[id].branch = world.objects[id].x - 40;
                    world.objects[id].branch2 = world.objects[id].y;
                } else {
                    world.objects[id].branch = world.objects[id].x + 40;
                    world.objects[id].branch2 = world.objects[id].y;
                }
            } else if (!excludeX && RandomUtil.randomIndex(100) >= 35) {
                if (RandomUtil.randomIndex(100) < 50) {
                    world.objects[id].branch = world.objects[id].x;
                    world.objects[id].branch2 = world.objects[id].y + 40;
                } else {
                    world.objects[id].branch = world.objects[id].x;
                    world.objects[id].branch2 = world.objects[id].y - 40;
                }
            } else if (world.objects[id].y > world.objects[world.selectedObject].y) {
                world.objects[id].branch = world.objects[id].x;
                world.objects[id].branch2 = world.objects[id].y - (yDist < 40 ? 20 : 40);
            } else {
                world.objects[id].branch = world.objects[id].x;
                world.objects[id].branch2 = world.objects[id].y + (yDist < 40 ? 20 : 40);
            }
        }
    }

    private boolean tryAttack(int id, int u, int v, int y, int s, int c, byte act, int p) {
        boolean canAttack = false;
        if (world.objects[id].pauseTimer > 0) {
            return false;
        }
        if (world.objects[world.selectedObject].y > world.objects[id].y - y
                && world.objects[world.selectedObject].y < world.objects[id].y + y) {
            if (world.objects[id].side() == 0) {
                if (world.objects[world.selectedObject].x > world.objects[id].x + u
                        && world.objects[world.selectedObject].x < world.objects[id].x + v
                        && s != 0
                        && RandomUtil.randomIndex(100) < c) {
                    canAttack = true;
                    setAction(id, act);
                    world.objects[id].pauseTimer = (byte) p;
                }
            } else if (world.objects[world.selectedObject].x < world.objects[id].x - u
                    && world.objects[world.selectedObject].x > world.objects[id].x - v
                    && s != 0
                    && RandomUtil.randomIndex(100) < c) {
                canAttack = true;
                setAction(id, act);
                world.objects[id].pauseTimer = (byte) p;
            }
        }
        return canAttack;
    }

    private void updateIntro() {
        if (lastX > 0) {
            --lastX;
            return;
        }
        if ((ending & 2) == 2 && lastTotal == 0) {
            boolean ended = true;
            for (int i = world.objectCount - 1; i >= 0; --i) {
                if (world.objects[i].type == 2
                        && world.objects[i].dir != 0) {
                    ended = false;
                    break;
                }
            }
            if (ended) {
                if (!Audio.isPlaying()) {
                    lastX = 14;
                    lastY = 0;
                }
                lastTotal = 1;
            }
        }
    }

    private void spawnWave() {
        int i, j, k;
        byte limit;
        int res, w, r;
        if (Game.battleState > -1) {
            return;
        }
        // Each script row holds entries of five bytes: type, count, level and two upgrade values.
        for (i = 0; i < GameData.scriptTable[(level * 3) + bossType].length; ++i) {
            for (j = 0; j < GameData.scriptTable[(level * 3) + bossType][i].length; j += 5) {
                limit = GameData.scriptTable[(level * 3) + bossType][i][j + 1];
                if (i == 0
                        && !bossWave
                        && !paused2) {
                    limit = (byte) (limit - RandomUtil.randomIndex((limit / 3) + 1));
                }
                if (paused2
                        && i == 0) {
                    k = GameData.scriptTable[(level * 3) + bossType][i][j] - 6;
                    if (k >= 10) {
                        k -= 3;
                    }
                    buffer[k] = 100;
                }
                int m;
                for (k = 0; k < limit; ++k) {
                    if ((i != 1
                            || bossWave
                            || RandomUtil.randomIndex(100) >= 75)
                            && (i != 2
                            || paused2)) {
                        r = 80;
                        if ((res = GameData.scriptTable[(level * 3) + bossType][i][j + 2] - RandomUtil.randomIndex(i == 0 ? 4 : 0)) < 1) {
                            res = 1;
                        }
                        if (i > 0) {
                            r = 300;
                        }
                        w = GameWorld.levelIndex * GameWorld.width - r;
                        if ((m = spawnBullet(-1,
                                GameData.scriptTable[(level * 3) + bossType][i][j],
                                r + RandomUtil.randomIndex(w),
                                (int) (LEVEL_HEIGHT + (i == 2 ? (30 + RandomUtil.randomIndex(50)) : RandomUtil.randomIndex(90))),
                                res,
                                3)) > -1) {
                            BulletLayout.applyUpgrade(world.objects[m], GameData.scriptTable[(level * 3) + bossType][i][j + 3], GameData.scriptTable[(level * 3) + bossType][i][j + 4]);
                            if (i == 2) {
                                ++bookCount;
                                if (!world.objects[m].flagged) {
                                    world.objects[m].flagged = true;
                                }
                                world.objects[m].effect = new StatusData();
                                world.objects[m].effect.direction = (byte) (-26);
                                world.objects[m].effect.cooldown = 21;
                                world.objects[m].effect.score = 2;
                                world.objects[m].maxHealth *= 3;
                                world.objects[m].hp = world.objects[m].maxHealth;
                            }
                        }
                    }
                }
            }
        }
        if (bossWave) {
            if ((j = RandomUtil.randomIndex(100)) < 70) {
                spawnBullet(-1,
                        (short) 50,
                        GameWorld.levelIndex * GameWorld.width / 2,
                        LEVEL_HEIGHT + 50,
                        0,
                        3);
            } else {
                spawnBullet(-1,
                        (short) 48,
                        GameWorld.levelIndex * GameWorld.width / 2,
                        LEVEL_HEIGHT + 50,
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
            j = RandomUtil.randomIndex(100);
            j = spawnBullet(-1,
                    lastTimer[RandomUtil.randomIndex(randomTypeCount)],
                    j < 50 ? (world.bar.f_x - 40)
                            : (world.bar.f_x + 240 + 40),
                    (int) (LEVEL_HEIGHT + RandomUtil.randomIndex(80)),
                    0,
                    j < 50 ? 1 : 3);
            BulletLayout.applyUpgrade(world.objects[j], 2, (byte) 100);
        }
    }

}
