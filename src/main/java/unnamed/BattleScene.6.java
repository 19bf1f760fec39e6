package unnamed;

public final class BattleScene {

    private void spawnMonsters() {
        int count;
        if ((count = chapter < 8 ? level * 3 : 1 + level) > 10) {
            count = 10;
        }
        int spawned = 0;
        for (int i = 0; i < count; i++) {
            int roll = GraphicsUtil.randomIndex(100);
            int bulletIndex = spawnBullet(-1, (short) (chapter < 8 ? 6 + chapter - 1 : 16 + chapter - 8),
                    roll < 50 ? world.hud.posX - 40 : world.hud.posX + 240 + 40,
                    groundY + GraphicsUtil.randomIndex(80), 0, roll < 50 ? 1 : 3);
            GameBalance.applyUpgrade(world.objects[bulletIndex], variant, (byte) 100);
        }
    }

    private void respawnSprites() {
        for (int i = activeCount - 1; i >= 0; i--) {
            if ((aiFlags & 2) != 2 && world.objects[activeIndices[i]].kind != 6 && world.objects[activeIndices[i]].kind != 7
                    && world.objects[activeIndices[i]].fireTimer > 0) {
                world.objects[activeIndices[i]].fireTimer--;
                if (world.objects[activeIndices[i]].fireTimer == 0) {
                    world.objects[activeIndices[i]].y = groundY + GraphicsUtil.randomIndex(90);
                    world.objects[activeIndices[i]].oy = 0;
                    world.objects[activeIndices[i]].vy = 0;
                    world.objects[activeIndices[i]].tx = 0;
                    world.objects[activeIndices[i]].lastX = 0;
                    world.objects[activeIndices[i]].stun = 0;
                    world.objects[activeIndices[i]].hp = world.objects[activeIndices[i]].maxHp;
                    // re-enter from a random side just outside the visible area
                    if (GraphicsUtil.randomIndex(100) < 50) {
                        world.objects[activeIndices[i]].x = world.hud.posX - 40;
                        world.objects[activeIndices[i]].animDir = 1;
                    } else {
                        world.objects[activeIndices[i]].x = world.hud.posX + 240 + 40;
                        world.objects[activeIndices[i]].animDir = 3;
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
                if (world.objects[id].state != 0 && activeEffect < 0) {
                    if (world.objects[id].state == 6) {
                        if (world.objects[id].type >= 6 && world.objects[id].type <= 25 && world.objects[id].armed == 1) {
                            int spare = 0;
                            short drop = GameBalance.rollDrop(world.objects[id].type, world.objects[id].rank);
                            if (GameCanvas.battleState > -1) {
                                drop = 49;
                            }
                            if (drop >= 41 && drop <= 50) {
                                spawnBullet(id, (short) 162, world.objects[id].x, world.objects[id].y + 1, 0, 0);
                                spawnBullet(id, drop, world.objects[id].x, world.objects[id].y, 0, 0);
                            }
                        }
                    } else {
                        if (world.objects[id].type >= 41 && world.objects[id].type <= 50 && world.objects[id].type != 48
                                && world.objects[id].type != 50) {
                            world.objects[id].lastHit--;
                            if (world.objects[id].lastHit <= 0) {
                                world.objects[id].state = 0;
                            }
                        } else if (world.objects[id].type == 71) {
                            if (world.objects[id].yOffset > 0) {
                                world.objects[id].yOffset -= 6;
                            }
                            world.objects[id].hp--;
                            if (world.objects[id].hp > 0) {
                                moveUnit(id, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y, world.objects[id].range, false);
                            } else {
                                world.objects[id].state = 0;
                            }
                        } else if (world.objects[id].type == 74) {
                            if (world.objects[id].yOffset > 0) {
                                world.objects[id].yOffset -= 6;
                            }
                            if (!moveUnit(id, world.objects[id].targetX, world.objects[id].targetY, world.objects[id].range, false)) {
                                setAction(id, (byte) 4);
                            }
                        } else if (world.objects[id].type >= 70 && world.objects[id].type <= 83) {
                            if (world.objects[id].type != 70 && world.objects[id].type != 72 && world.objects[id].type != 73
                                    && world.objects[id].type != 75 && world.objects[id].type != 76 && world.objects[id].type != 80) {
                                int target = id;
                                BattleScene self = this;
                                boolean moved;
                                if (world.objects[target].lastAnim == -1) {
                                    switch (self.world.objects[target].animDir) {
                                        case 0:
                                            moved = self.moveUnit(target, self.world.objects[target].x, self.world.objects[target].y - self.world.objects[target].range - 1,
                                                    self.world.objects[target].range, true);
                                            break;
                                        case 1:
                                            moved = self.moveUnit(target, self.world.objects[target].x + self.world.objects[target].range + 1, self.world.objects[target].y,
                                                    self.world.objects[target].range, true);
                                            break;
                                        case 2:
                                            moved = self.moveUnit(target, self.world.objects[target].x, self.world.objects[target].y + self.world.objects[target].range + 1,
                                                    self.world.objects[target].range, true);
                                            break;
                                        case 3:
                                            moved = self.moveUnit(target, self.world.objects[target].x - self.world.objects[target].range - 1, self.world.objects[target].y,
                                                    self.world.objects[target].range, true);
                                            break;
                                        default:
                                            moved = false;
                                            break;
                                    }
                                } else {
                                    moved = self.moveUnit(target, self.world.markers[self.world.objects[target].lastAnim].selectedIndex, self.world.markers[self.world.objects[target].lastAnim].selectedRow,
                                            self.world.objects[target].range, true);
                                }
                                if (!moved) {
                                    world.objects[id].state = 0;
                                }
                            }
                        } else if (world.objects[id].type >= 6 && world.objects[id].type <= 15) {
                            updateEnemy(id, true, 12, 12, false);
                        } else if (world.objects[id].type >= 16 && world.objects[id].type <= 25) {
                            updateEnemy(id, true, 12, 10, false);
                        } else if (world.objects[id].type == 40) {
                            int target = id;
                            BattleScene self = this;
                            if (self.world.objects[target].state == 1) {
                                if (self.world.objects[target].delayStep == 0) {
                                    self.world.objects[target].x = self.world.objects[self.world.selectedIndex].x + GraphicsUtil.randomIndex(50) - 25;
                                    self.world.objects[target].y = self.world.objects[self.world.selectedIndex].y + GraphicsUtil.randomIndex(40) - 20;
                                    self.world.objects[target].setAnim(2);
                                    self.world.objects[target].state = 8;
                                    self.world.objects[target].delayStep = self.world.objects[target].delayTotal;
                                } else if (self.world.objects[target].lockIndex == -1) {
                                    self.world.objects[target].state = 0;
                                }
                            } else if (self.world.objects[target].state == 8) {
                                if (self.world.objects[target].frame >= self.world.objects[target].frameCount - 1) {
                                    self.world.objects[target].setAnim(1);
                                    self.world.objects[target].yOffset = self.world.objects[target].y + 60;
                                    self.world.objects[target].state = 7;
                                }
                            } else if (self.world.objects[target].state == 7) {
                                if (self.world.objects[target].yOffset > 0) {
                                    self.world.objects[target].yOffset -= self.world.objects[target].range;
                                    if (self.world.objects[target].yOffset < 0) {
                                        self.world.objects[target].yOffset = 0;
                                    }
                                } else {
                                    self.world.objects[target].setAnim(5);
                                    self.world.objects[target].state = 4;
                                }
                            } else if (self.world.objects[target].frame >= self.world.objects[target].frameCount - 1) {
                                self.setAction(target, (byte) 1);
                                self.world.objects[target].x = self.world.objects[self.world.selectedIndex].x + 30;
                                self.world.objects[target].y = self.world.objects[self.world.selectedIndex].y + 30;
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
        if (world.objects[id].state == 7) {
            if (world.objects[id].armor >= 700000 && world.objects[id].armor <= 990000) {
                if (world.objects[id].frameTick >= world.objects[id].spawnId && world.objects[id].frameTick <= world.objects[id].spawnId2
                        && (world.objects[id].frameTick - world.objects[id].spawnId) % world.objects[id].moveType == 0) {
                    spawnBullet(id, (short) (world.objects[id].armor / 10000), world.objects[id].x, world.objects[id].y, world.objects[id].speed,
                            (world.objects[id].getFrameOffset() << 1) + 1);
                    return;
                }
            } else if (world.objects[id].speed == -100) {
                if (world.objects[id].frameTick >= world.objects[id].spawnId && world.objects[id].frameTick <= world.objects[id].spawnId2) {
                    moveUnit(id, world.objects[world.selectedIndex].x - ((world.objects[id].getFrameOffset() << 1) - 1) * 30, world.objects[world.selectedIndex].y, 500, false);
                    if (world.objects[id].getFrameOffset() == 0) {
                        world.objects[id].animDir = 3;
                        return;
                    }
                    world.objects[id].animDir = 1;
                    return;
                }
            } else if (world.objects[id].speed < -100) {
                if (world.objects[id].frameTick >= world.objects[id].spawnId && world.objects[id].frameTick <= world.objects[id].spawnId2) {
                    moveUnit(id, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y, Math.abs(world.objects[id].speed + 100), false);
                    return;
                }
            } else if (world.objects[id].speed != 0 && world.objects[id].frameTick >= world.objects[id].spawnId && world.objects[id].frameTick <= world.objects[id].spawnId2) {
                if (world.objects[id].type == 9 && world.objects[id].frameTick == world.objects[id].spawnId) {
                    spawnBullet(id, (short) 76, world.objects[id].x, world.objects[id].y, 0, (world.objects[id].getFrameOffset() << 1) + 1);
                }
                moveUnit(id, world.objects[id].x - ((world.objects[id].getFrameOffset() << 1) - 1) * world.objects[id].speed, world.objects[id].y, Math.abs(world.objects[id].speed), false);
                return;
            }
        } else if (world.objects[id].state == 8) {
            if (world.objects[id].scoreValue >= 700000 && world.objects[id].scoreValue <= 990000) {
                if (world.objects[id].frameTick >= world.objects[id].cost && world.objects[id].frameTick <= world.objects[id].cost2
                        && (world.objects[id].frameTick - world.objects[id].cost) % world.objects[id].count == 0) {
                    if (world.objects[id].type == 20 && world.objects[id].frameTick > 40 && world.objects[id].frameTick < 63) {
                        world.objects[id].x = world.objects[world.selectedIndex].x;
                        world.objects[id].y = world.objects[world.selectedIndex].y;
                    }
                    spawnBullet(id, (short) (world.objects[id].scoreValue / 10000), world.objects[id].x, world.objects[id].y, world.objects[id].rate,
                            (world.objects[id].getFrameOffset() << 1) + 1);
                    return;
                }
            } else if (world.objects[id].rate == -100) {
                if (world.objects[id].frameTick >= world.objects[id].cost && world.objects[id].frameTick <= world.objects[id].cost2) {
                    moveUnit(id, world.objects[world.selectedIndex].x - ((world.objects[id].getFrameOffset() << 1) - 1) * 30, world.objects[world.selectedIndex].y, 500, false);
                    if (world.objects[id].getFrameOffset() == 0) {
                        world.objects[id].animDir = 3;
                        return;
                    }
                    world.objects[id].animDir = 1;
                    return;
                }
            } else if (world.objects[id].rate < -100) {
                if (world.objects[id].frameTick >= world.objects[id].cost && world.objects[id].frameTick <= world.objects[id].cost2) {
                    moveUnit(id, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y, Math.abs(world.objects[id].rate + 100), false);
                    return;
                }
            } else if (world.objects[id].rate != 0 && world.objects[id].frameTick >= world.objects[id].cost && world.objects[id].frameTick <= world.objects[id].cost2) {
                moveUnit(id, world.objects[id].x - ((world.objects[id].getFrameOffset() << 1) - 1) * world.objects[id].rate, world.objects[id].y, Math.abs(world.objects[id].rate),
                        false);
                return;
            }
        } else if (world.objects[id].state == 9) {
            if (world.objects[id].giftValue >= 700000 && world.objects[id].giftValue <= 990000) {
                if (world.objects[id].frameTick >= world.objects[id].minDmg && world.objects[id].frameTick <= world.objects[id].maxDmg
                        && (world.objects[id].frameTick - world.objects[id].minDmg) % world.objects[id].kind2 == 0) {
                    if (world.objects[id].giftValue / 10000 == 79) {
                        spawnBullet(id, (short) 21, world.objects[id].x + 66, world.objects[id].y, world.objects[id].rank, (world.objects[id].getFrameOffset() << 1) + 1);
                        spawnBullet(id, (short) 21, world.objects[id].x - 66, world.objects[id].y, world.objects[id].rank, (world.objects[id].getFrameOffset() << 1) + 1);
                        return;
                    }
                    spawnBullet(id, (short) (world.objects[id].giftValue / 10000), world.objects[id].x, world.objects[id].y, world.objects[id].bonusHp,
                            (world.objects[id].getFrameOffset() << 1) + 1);
                    return;
                }
            } else if (world.objects[id].giftValue < 0) {
                // negative value heals by its magnitude, capped at max hp
                if (world.objects[id].frameTick >= world.objects[id].minDmg && world.objects[id].frameTick <= world.objects[id].maxDmg
                        && (world.objects[id].frameTick - world.objects[id].minDmg) % world.objects[id].kind2 == 0) {
                    world.objects[id].hp -= world.objects[id].giftValue;
                    effectId = (short) id;
                    flashTimer = 0;
                    effectTimer = 30;
                    if (world.objects[id].hp > world.objects[id].maxHp) {
                        world.objects[id].hp = world.objects[id].maxHp;
                        return;
                    }
                }
            } else if (world.objects[id].bonusHp == -100) {
                if (world.objects[id].frameTick >= world.objects[id].minDmg && world.objects[id].frameTick <= world.objects[id].maxDmg) {
                    moveUnit(id, world.objects[world.selectedIndex].x - ((world.objects[id].getFrameOffset() << 1) - 1) * 30, world.objects[world.selectedIndex].y, 500, false);
                    if (world.objects[id].getFrameOffset() == 0) {
                        world.objects[id].animDir = 3;
                        return;
                    }
                    world.objects[id].animDir = 1;
                    return;
                }
            } else if (world.objects[id].bonusHp < -100) {
                if (world.objects[id].frameTick >= world.objects[id].minDmg && world.objects[id].frameTick <= world.objects[id].maxDmg) {
                    moveUnit(id, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y, Math.abs(world.objects[id].bonusHp + 100), false);
                    return;
                }
            } else if (world.objects[id].bonusHp != 0 && world.objects[id].frameTick >= world.objects[id].minDmg && world.objects[id].frameTick <= world.objects[id].maxDmg) {
                moveUnit(id, world.objects[id].x - ((world.objects[id].getFrameOffset() << 1) - 1) * world.objects[id].bonusHp, world.objects[id].y, Math.abs(world.objects[id].bonusHp),
                        false);
            }
        }
    }

    private void resolveCollisions() {
        for (int i = activeCount - 1; i >= 0; i--) {
            int a = activeIndices[i];
            if (world.objects[a].state != 0 && world.objects[a].state != 6) {
                for (int j = i - 1; j >= 0; j--) {
                    int other = activeIndices[j];
                    if (world.objects[other].state != 0 && world.objects[other].state != 6) {
                        byte typeA = world.objects[a].kind;
                        byte typeB = world.objects[other].kind;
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
                if (world.objects[a].dirty) {
                    if (world.objects[a].owner.level == 4) {
                        world.objects[a].owner.level = 2;
                        continue;
                    }
                    if (world.objects[a].owner.level == 5) {
                        world.objects[a].owner.level = 1;
                        if (world.objects[a].owner.score == 7) {
                            runAction(world.objects[a].owner, findTarget(world.objects[a].owner, -1, a), a);
                        }
                    }
                }
            }
        }
    }

}
