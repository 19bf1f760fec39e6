package unnamed;

public final class BattleScene {
    Level world;

    public static BulletType bulletTypes;
    private static short effectId = -1;
    private static short effectTimer = -1;
    private static int flashTimer = -1;
    public static short attackPhase = 0;
    public static int difficulty = 1;
    public static int score = 0;
    private static short groundY = 174;
    public static byte level;
    private static boolean paused = false;
    public static boolean paused2 = false;
    public static byte variant = 0;
    public static byte chapter = -1;
    public static byte[] tileBuffer;
    public static short highScore = -1;
    public static short bonusA = 0;
    public static short timer = 0;
    public static int imageIdC = -1;
    private static int activeSlot = -1;
    public static int alarmIcon = -1;
    private static int hoverIndex = -1;
    private static int imageIdY = -1;
    private static int dragIndex = -1;
    private int activeCount;
    private int[] activeIndices;
    public int row;
    public int actionArg;
    private static byte aiFlags;
    public byte bulletEnergy;
    public static byte displayMode;
    private int activeEffect;

    private void spawnMonsters() {
        int count;
        if ((count = chapter < 8 ? level * 3 : 1 + level) > 10) {
            count = 10;
        }
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            int roll = RandomUtil.randomIndex(100);
            int bulletIndex = spawnBullet(-1, (short) (chapter < 8 ? 6 + chapter - 1 : 16 + chapter - 8),
                    roll < 50 ? world.hud.viewLeft - 40 : world.hud.viewLeft + 240 + 40,
                    groundY + RandomUtil.randomIndex(80), 0, roll < 50 ? 1 : 3);
            GameBalance.applyUpgrade(world.objects[bulletIndex], variant, (byte) 100);
        }
    }

    private void respawnSprites() {
        for (int i = activeCount - 1; i >= 0; i--) {
            if ((aiFlags & 2) != 2 && world.objects[activeIndices[i]].faction != 6 && world.objects[activeIndices[i]].faction != 7
                    && world.objects[activeIndices[i]].freezeTimer > 0) {
                world.objects[activeIndices[i]].freezeTimer--;
                if (world.objects[activeIndices[i]].freezeTimer == 0) {
                    world.objects[activeIndices[i]].cooldown = groundY + RandomUtil.randomIndex(90);
                    world.objects[activeIndices[i]].flashTicks = 0;
                    world.objects[activeIndices[i]].shakeTicks = 0;
                    world.objects[activeIndices[i]].hitTicks = 0;
                    world.objects[activeIndices[i]].stunTicks = 0;
                    world.objects[activeIndices[i]].fallTicks = 0;
                    world.objects[activeIndices[i]].hp = world.objects[activeIndices[i]].maxHp;
                    // re-enter from a random side just outside the visible area
                    if (RandomUtil.randomIndex(100) < 50) {
                        world.objects[activeIndices[i]].target = world.hud.viewLeft - 40;
                        world.objects[activeIndices[i]].moveDir = 1;
                    } else {
                        world.objects[activeIndices[i]].target = world.hud.viewLeft + 240 + 40;
                        world.objects[activeIndices[i]].moveDir = 3;
                    }
                    resolveCollision(activeIndices[i], world.objects[activeIndices[i]].linkedIndex);
                }
            }
        }
    }

    private void updateSprites() {
        for (int i = activeCount - 1; i >= 0; i--) {
            int id;
            if ((id = activeIndices[i]) != world.selectedIndex) {
                if (world.objects[id].direction != 0 && activeEffect < 0) {
                    if (world.objects[id].direction == 6) {
                        if (world.objects[id].kind >= 6 && world.objects[id].kind <= 25 && world.objects[id].armed == 1) {
                            int spare = 0;
                            short drop = GameBalance.rollDrop(world.objects[id].kind, world.objects[id].power);
                            if (GameCanvas.battleState > -1) {
                                drop = 49;
                            }
                            if (drop >= 41 && drop <= 50) {
                                spawnBullet(id, (short) 162, world.objects[id].target, world.objects[id].cooldown + 1, 0, 0);
                                spawnBullet(id, drop, world.objects[id].target, world.objects[id].cooldown, 0, 0);
                            }
                        }
                    } else {
                        if (world.objects[id].kind >= 41 && world.objects[id].kind <= 50 && world.objects[id].kind != 48
                                && world.objects[id].kind != 50) {
                            world.objects[id].lifeTicks--;
                            if (world.objects[id].lifeTicks <= 0) {
                                world.objects[id].direction = 0;
                            }
                        } else if (world.objects[id].kind == 71) {
                            if (world.objects[id].score > 0) {
                                world.objects[id].score -= 6;
                            }
                            world.objects[id].hp--;
                            if (world.objects[id].hp > 0) {
                                moveUnit(id, world.objects[world.selectedIndex].target, world.objects[world.selectedIndex].cooldown, world.objects[id].speed, false);
                            } else {
                                world.objects[id].direction = 0;
                            }
                        } else if (world.objects[id].kind == 74) {
                            if (world.objects[id].score > 0) {
                                world.objects[id].score -= 6;
                            }
                            if (!moveUnit(id, world.objects[id].targetX, world.objects[id].targetY, world.objects[id].speed, false)) {
                                setAction(id, (byte) 4);
                            }
                        } else if (world.objects[id].kind >= 70 && world.objects[id].kind <= 83) {
                            if (world.objects[id].kind != 70 && world.objects[id].kind != 72 && world.objects[id].kind != 73
                                    && world.objects[id].kind != 75 && world.objects[id].kind != 76 && world.objects[id].kind != 80) {
                                int target = id;
                                BattleScene self = this;
                                boolean moved;
                                if (world.objects[target].pathIndex == -1) {
                                    switch (self.world.objects[target].moveDir) {
                                        case 0:
                                            moved = self.moveUnit(target, self.world.objects[target].target, self.world.objects[target].cooldown - self.world.objects[target].speed - 1,
                                                    self.world.objects[target].speed, true);
                                            break;
                                        case 1:
                                            moved = self.moveUnit(target, self.world.objects[target].target + self.world.objects[target].speed + 1, self.world.objects[target].cooldown,
                                                    self.world.objects[target].speed, true);
                                            break;
                                        case 2:
                                            moved = self.moveUnit(target, self.world.objects[target].target, self.world.objects[target].cooldown + self.world.objects[target].speed + 1,
                                                    self.world.objects[target].speed, true);
                                            break;
                                        case 3:
                                            moved = self.moveUnit(target, self.world.objects[target].target - self.world.objects[target].speed - 1, self.world.objects[target].cooldown,
                                                    self.world.objects[target].speed, true);
                                            break;
                                        default:
                                            moved = false;
                                            break;
                                    }
                                } else {
                                    moved = self.moveUnit(target, self.world.markers[self.world.objects[target].pathIndex].markerX, self.world.markers[self.world.objects[target].pathIndex].markerY,
                                            self.world.objects[target].speed, true);
                                }
                                if (!moved) {
                                    world.objects[id].direction = 0;
                                }
                            }
                        } else if (world.objects[id].kind >= 6 && world.objects[id].kind <= 15) {
                            updateEnemy(id, true, 12, 12, false);
                        } else if (world.objects[id].kind >= 16 && world.objects[id].kind <= 25) {
                            updateEnemy(id, true, 12, 10, false);
                        } else if (world.objects[id].kind == 40) {
                            int target = id;
                            BattleScene self = this;
                            if (self.world.objects[target].direction == 1) {
                                if (self.world.objects[target].delayStep == 0) {
                                    self.world.objects[target].target = self.world.objects[self.world.selectedIndex].target + RandomUtil.randomIndex(50) - 25;
                                    self.world.objects[target].cooldown = self.world.objects[self.world.selectedIndex].cooldown + RandomUtil.randomIndex(40) - 20;
                                    self.world.objects[target].setAnimation(2);
                                    self.world.objects[target].direction = 8;
                                    self.world.objects[target].delayStep = self.world.objects[target].delayTotal;
                                } else if (self.world.objects[target].lockIndex == -1) {
                                    self.world.objects[target].direction = 0;
                                }
                            } else if (self.world.objects[target].direction == 8) {
                                if (self.world.objects[target].frameIndex >= self.world.objects[target].frameTotal - 1) {
                                    self.world.objects[target].setAnimation(1);
                                    self.world.objects[target].score = self.world.objects[target].cooldown + 60;
                                    self.world.objects[target].direction = 7;
                                }
                            } else if (self.world.objects[target].direction == 7) {
                                if (self.world.objects[target].score > 0) {
                                    self.world.objects[target].score -= self.world.objects[target].speed;
                                    if (self.world.objects[target].score < 0) {
                                        self.world.objects[target].score = 0;
                                    }
                                } else {
                                    self.world.objects[target].setAnimation(5);
                                    self.world.objects[target].direction = 4;
                                }
                            } else if (self.world.objects[target].frameIndex >= self.world.objects[target].frameTotal - 1) {
                                self.setAction(target, (byte) 1);
                                self.world.objects[target].target = self.world.objects[self.world.selectedIndex].target + 30;
                                self.world.objects[target].cooldown = self.world.objects[self.world.selectedIndex].cooldown + 30;
                            }
                        }
                        refreshUnit(id);
                    }
                }
            } else {
                refreshUnit(id);
            }
        }
    }

    // Values from 700000 to 990000 encode a bullet type in their upper digits (value / 10000).
    private void refreshUnit(int id) {
        if (world.objects[id].direction == 7) {
            if (world.objects[id].encodedFx >= 700000 && world.objects[id].encodedFx <= 990000) {
                if (world.objects[id].tick >= world.objects[id].start && world.objects[id].tick <= world.objects[id].end
                        && (world.objects[id].tick - world.objects[id].start) % world.objects[id].step == 0) {
                    spawnBullet(id, (short) (world.objects[id].encodedFx / 10000), world.objects[id].target, world.objects[id].cooldown, world.objects[id].damage,
                            (world.objects[id].getFacing() << 1) + 1);
                    return;
                }
            } else if (world.objects[id].damage == -100) {
                if (world.objects[id].tick >= world.objects[id].start && world.objects[id].tick <= world.objects[id].end) {
                    moveUnit(id, world.objects[world.selectedIndex].target - ((world.objects[id].getFacing() << 1) - 1) * 30, world.objects[world.selectedIndex].cooldown, 500, false);
                    if (world.objects[id].getFacing() == 0) {
                        world.objects[id].moveDir = 3;
                        return;
                    }
                    world.objects[id].moveDir = 1;
                    return;
                }
            } else if (world.objects[id].damage < -100) {
                if (world.objects[id].tick >= world.objects[id].start && world.objects[id].tick <= world.objects[id].end) {
                    moveUnit(id, world.objects[world.selectedIndex].target, world.objects[world.selectedIndex].cooldown, Math.abs(world.objects[id].damage + 100), false);
                    return;
                }
            } else if (world.objects[id].damage != 0 && world.objects[id].tick >= world.objects[id].start && world.objects[id].tick <= world.objects[id].end) {
                if (world.objects[id].kind == 9 && world.objects[id].tick == world.objects[id].start) {
                    spawnBullet(id, (short) 76, world.objects[id].target, world.objects[id].cooldown, 0, (world.objects[id].getFacing() << 1) + 1);
                }
                moveUnit(id, world.objects[id].target - ((world.objects[id].getFacing() << 1) - 1) * world.objects[id].damage, world.objects[id].cooldown, Math.abs(world.objects[id].damage), false);
                return;
            }
        } else if (world.objects[id].direction == 8) {
            if (world.objects[id].encodedFx2 >= 700000 && world.objects[id].encodedFx2 <= 990000) {
                if (world.objects[id].tick >= world.objects[id].start2 && world.objects[id].tick <= world.objects[id].end2
                        && (world.objects[id].tick - world.objects[id].start2) % world.objects[id].step2 == 0) {
                    if (world.objects[id].kind == 20 && world.objects[id].tick > 40 && world.objects[id].tick < 63) {
                        world.objects[id].target = world.objects[world.selectedIndex].target;
                        world.objects[id].cooldown = world.objects[world.selectedIndex].cooldown;
                    }
                    spawnBullet(id, (short) (world.objects[id].encodedFx2 / 10000), world.objects[id].target, world.objects[id].cooldown, world.objects[id].damage2,
                            (world.objects[id].getFacing() << 1) + 1);
                    return;
                }
            } else if (world.objects[id].damage2 == -100) {
                if (world.objects[id].tick >= world.objects[id].start2 && world.objects[id].tick <= world.objects[id].end2) {
                    moveUnit(id, world.objects[world.selectedIndex].target - ((world.objects[id].getFacing() << 1) - 1) * 30, world.objects[world.selectedIndex].cooldown, 500, false);
                    if (world.objects[id].getFacing() == 0) {
                        world.objects[id].moveDir = 3;
                        return;
                    }
                    world.objects[id].moveDir = 1;
                    return;
                }
            } else if (world.objects[id].damage2 < -100) {
                if (world.objects[id].tick >= world.objects[id].start2 && world.objects[id].tick <= world.objects[id].end2) {
                    moveUnit(id, world.objects[world.selectedIndex].target, world.objects[world.selectedIndex].cooldown, Math.abs(world.objects[id].damage2 + 100), false);
                    return;
                }
            } else if (world.objects[id].damage2 != 0 && world.objects[id].tick >= world.objects[id].start2 && world.objects[id].tick <= world.objects[id].end2) {
                moveUnit(id, world.objects[id].target - ((world.objects[id].getFacing() << 1) - 1) * world.objects[id].damage2, world.objects[id].cooldown, Math.abs(world.objects[id].damage2),
                        false);
                return;
            }
        } else if (world.objects[id].direction == 9) {
            if (world.objects[id].encodedFx3 >= 700000 && world.objects[id].encodedFx3 <= 990000) {
                if (world.objects[id].tick >= world.objects[id].start3 && world.objects[id].tick <= world.objects[id].end3
                        && (world.objects[id].tick - world.objects[id].start3) % world.objects[id].step3 == 0) {
                    if (world.objects[id].encodedFx3 / 10000 == 79) {
                        spawnBullet(id, (short) 21, world.objects[id].target + 66, world.objects[id].cooldown, world.objects[id].power, (world.objects[id].getFacing() << 1) + 1);
                        spawnBullet(id, (short) 21, world.objects[id].target - 66, world.objects[id].cooldown, world.objects[id].power, (world.objects[id].getFacing() << 1) + 1);
                        return;
                    }
                    spawnBullet(id, (short) (world.objects[id].encodedFx3 / 10000), world.objects[id].target, world.objects[id].cooldown, world.objects[id].damage3,
                            (world.objects[id].getFacing() << 1) + 1);
                    return;
                }
            } else if (world.objects[id].encodedFx3 < 0) {
                // negative value heals by its magnitude, capped at max hp
                if (world.objects[id].tick >= world.objects[id].start3 && world.objects[id].tick <= world.objects[id].end3
                        && (world.objects[id].tick - world.objects[id].start3) % world.objects[id].step3 == 0) {
                    world.objects[id].hp -= world.objects[id].encodedFx3;
                    effectId = (short) id;
                    flashTimer = 0;
                    effectTimer = 30;
                    if (world.objects[id].hp > world.objects[id].maxHp) {
                        world.objects[id].hp = world.objects[id].maxHp;
                        return;
                    }
                }
            } else if (world.objects[id].damage3 == -100) {
                if (world.objects[id].tick >= world.objects[id].start3 && world.objects[id].tick <= world.objects[id].end3) {
                    moveUnit(id, world.objects[world.selectedIndex].target - ((world.objects[id].getFacing() << 1) - 1) * 30, world.objects[world.selectedIndex].cooldown, 500, false);
                    if (world.objects[id].getFacing() == 0) {
                        world.objects[id].moveDir = 3;
                        return;
                    }
                    world.objects[id].moveDir = 1;
                    return;
                }
            } else if (world.objects[id].damage3 < -100) {
                if (world.objects[id].tick >= world.objects[id].start3 && world.objects[id].tick <= world.objects[id].end3) {
                    moveUnit(id, world.objects[world.selectedIndex].target, world.objects[world.selectedIndex].cooldown, Math.abs(world.objects[id].damage3 + 100), false);
                    return;
                }
            } else if (world.objects[id].damage3 != 0 && world.objects[id].tick >= world.objects[id].start3 && world.objects[id].tick <= world.objects[id].end3) {
                moveUnit(id, world.objects[id].target - ((world.objects[id].getFacing() << 1) - 1) * world.objects[id].damage3, world.objects[id].cooldown, Math.abs(world.objects[id].damage3),
                        false);
            }
        }
    }

    private void resolveCollisions() {
        for (int i = activeCount - 1; i >= 0; i--) {
            int a = activeIndices[i];
            if (world.objects[a].direction != 0 && world.objects[a].direction != 6) {
                for (int j = i - 1; j >= 0; j--) {
                    int other = activeIndices[j];
                    if (world.objects[other].direction != 0 && world.objects[other].direction != 6) {
                        byte typeA = world.objects[a].faction;
                        byte typeB = world.objects[other].faction;
                        byte kind = typeA;
                        // 1: first acts on second, -1: second acts on first, 0: no interaction
                        int push;
                        if (typeA == 0) {
                            if (typeB == 2 || typeB == 1 || typeB == 3 || typeB == 4 || typeB == 5 || typeB == 7 || typeB == 10 || typeB == 0) {
                                push = 1;
                            } else {
                                push = 0;
                            }
                        } else if (kind == 1) {
                            if (typeB == 2 || typeB == 1 || typeB == 4 || typeB == 5 || typeB == 7) {
                                push = 1;
                            } else {
                                push = 0;
                            }
                        } else if (kind == 2) {
                            if (typeB == 2 || typeB == 5 || typeB == 6) {
                                push = 1;
                            } else if (typeB == 0 || typeB == 1) {
                                push = -1;
                            } else {
                                push = 0;
                            }
                        } else if (kind == 3) {
                            if (typeB == 5) {
                                push = 1;
                            } else if (typeB == 0) {
                                push = -1;
                            } else {
                                push = 0;
                            }
                        } else if (kind == 4) {
                            if (typeB == 0 || typeB == 1) {
                                push = -1;
                            } else {
                                push = 0;
                            }
                        } else if (kind == 5) {
                            if (typeB == 6 || typeB == 7) {
                                push = 1;
                            } else if (typeB == 0 || typeB == 1 || typeB == 2 || typeB == 3) {
                                push = -1;
                            } else {
                                push = 0;
                            }
                        } else if (kind == 6) {
                            if (typeB == 2 || typeB == 5) {
                                push = -1;
                            } else {
                                push = 0;
                            }
                        } else if (kind == 7) {
                            if (typeB == 0 || typeB == 1 || typeB == 5) {
                                push = -1;
                            } else {
                                push = 0;
                            }
                        } else if (kind == 10 && typeB == 0) {
                            push = -1;
                        } else {
                            push = 0;
                        }
                        int pushBack = push;
                        if (push > 0) {
                            resolveCollision(a, other);
                        }
                        if (pushBack < 0) {
                            resolveCollision(other, a);
                        }
                    }
                }
                if (world.objects[a].isFocused) {
                    if (world.objects[a].focusTarget.level == 4) {
                        world.objects[a].focusTarget.level = 2;
                        continue;
                    }
                    if (world.objects[a].focusTarget.level == 5) {
                        world.objects[a].focusTarget.level = 1;
                        if (world.objects[a].focusTarget.score == 7) {
                            runAction(world.objects[a].focusTarget, findTarget(world.objects[a].focusTarget, -1, a), a);
                        }
                    }
                }
            }
        }
    }

}
