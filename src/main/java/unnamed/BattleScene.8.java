package unnamed;

public final class BattleScene {
    private GameCanvas canvas;
    Level world;
    private Audio audio;
    private static short[][] grid;
    public static BackgroundScroller bulletTypes;
    private static short effectId = -1;
    private static short effectTimer = -1;
    private static int flashTimer = -1;
    private static int maxLeft = -1;
    public static short[] buffs = new short[9];
    private static byte fadeStep = 0;
    private static byte cooldown = 0;
    private static byte curtainOffset = 0;
    public static byte limit = 99;
    public static short attackPhase = 0;
    public static int score = 1;
    public static int fade = 0;
    public static byte[] buffer = new byte[13];
    public static byte level;
    private static boolean paused = false;
    public static boolean paused2 = false;
    public static boolean bossWave = false;
    public static byte variant = 0;
    public static byte chapter = -1;
    public static byte[] tileBuffer;
    public static short highScore = -1;
    public static short timer = 0;
    public static short hits = 0;
    public static byte bossSpawns = 0;
    private static short alertValue = 0;
    private static byte alertTimer = 0;
    public static byte difficulty2 = 4;
    public static byte cursorX;
    public static byte cursorY;
    private static int coinIcon = -1;
    public static int imageIdC = -1;
    protected int nextPhase;
    private static short menuTextId;
    public static short combo;
    public static int fadeFrame;
    public int row;
    public int actionArg;
    private int[] entryList;
    private int argB;
    private short argA;
    private static int holdTimer;
    public static boolean ready = true;
    private byte phase;
    private int fillColor;
    private int colCount;
    public byte bulletEnergy;
    public static boolean autoAttack;
    public static byte displayMode;
    private int dmg;
    private int[] layoutTable;
    private int dx;
    private int dy;
    private static boolean confirmed;
    byte choice = 0;
    private static int counter;
    private int activeEffect;
    private int cutsceneLength;
    private int[] cutsceneColors;
    byte depth;

    private void strike(int attacker, int target) {
        if (world.objects[target].direction != 6 && world.objects[target].direction != 10 && world.objects[target].direction != 11 && world.objects[target].direction != 13 && (world.objects[target].direction != 7 || world.objects[target].selectedIndex < world.objects[target].minA || world.objects[target].selectedIndex > world.objects[target].maxA) && (world.objects[target].direction != 8 || world.objects[target].selectedIndex < world.objects[target].minB || world.objects[target].selectedIndex > world.objects[target].maxB) && (world.objects[target].direction != 9 || world.objects[target].selectedIndex < world.objects[target].minC || world.objects[target].selectedIndex > world.objects[target].maxC)) {
            if (world.objects[target].stun > 0) return;
            if (world.objects[target].attackRange < 0 || world.objects[target].hp < 0) return;
            if (world.objects[attacker].x == 1 && world.objects[attacker].lastHit != target) return;

            if (GraphicsUtil.compare(world.objects[attacker].getSkill(52), world.objects[target].getSkill(50)) > 0) {
                if (canAct(attacker, target)) {
                    applyDamage(attacker, target, true);
                    world.objects[attacker].lastHit = (short) target;
                    if (world.objects[target].lastHit == -1) world.objects[target].lastHit = (short) attacker;
                }
            } else if (GraphicsUtil.compare(world.objects[attacker].getSkill(51), world.objects[target].getSkill(50)) > 0 && canAct(attacker, target)) {
                if (attacker == world.selectedIndex && difficulty2 == cursorX) applyDamage(attacker, target, true);
                else applyDamage(attacker, target, false);
                world.objects[attacker].lastHit = (short) target;
                if (world.objects[target].lastHit == -1) world.objects[target].lastHit = (short) attacker;
            }
        }
    }

    private boolean canAct(int actor, int target) {
        if (actor == world.selectedIndex && (world.objects[actor].direction == 7 || world.objects[actor].direction == 8 || world.objects[actor].direction == 9)) return true;
        if (world.objects[target].shield > 0 || world.objects[target].blind > 0) return true;

        if (world.objects[target].specCode == 1000000) {
            if (world.objects[target].direction != 2 && world.objects[target].direction != 3) {
                if (world.objects[target].direction == 9) {
                    world.objects[target].selectedIndex = -1;
                    moveUnit(target, world.objects[target].target + ((world.objects[target].castSkill() << 1) - 1) * 3, world.objects[target].cooldown, 3, false);
                    addEffectAt(target, (short)160, 5);
                    return false;
                }
            } else if (GraphicsUtil.randomIndex(100) < world.objects[target].morale) {
                world.objects[target].morale -= 15;
                if (world.objects[target].morale < 20) world.objects[target].morale = 20;
                setAction(target, (byte) 9);
                moveUnit(target, world.objects[target].target + ((world.objects[target].castSkill() << 1) - 1) * 3, world.objects[target].cooldown, 3, false);
                addEffectAt(target, (short)160, 5);
                return false;
            }
        }
        return true;
    }

    private void applyDamage(int attacker, int target, boolean shake) {
        if ((world.objects[target].type >= 41 && world.objects[target].type <= 50) || (world.objects[target].type >= 101 && world.objects[target].type <= 110)) return;
        int blocked = 0;
        int critical = 0;
        int extra = 0;
        int base;
        switch (world.objects[attacker].direction) {
            case 7:
                base = world.objects[attacker].atkCode >= 700000 && world.objects[attacker].atkCode <= 990000 ? world.objects[attacker].atkAlt : world.objects[attacker].atkCode;
                break;
            case 8:
                base = world.objects[attacker].defCode >= 700000 && world.objects[attacker].defCode <= 990000 ? world.objects[attacker].defAlt : world.objects[attacker].defCode;
                break;
            case 9:
                base = world.objects[attacker].specCode >= 700000 && world.objects[attacker].specCode <= 990000 ? world.objects[attacker].specAlt : world.objects[attacker].specCode;
                if (world.objects[attacker].specCode == 1000001) base = world.objects[attacker].attack;
                break;
            default:
                base = world.objects[attacker].attack + (attacker == world.selectedIndex ? attackPhase : 0);
                if (attacker == world.selectedIndex) {
                    base = base * (70 + cursorX * 15) / 100;
                    if (GraphicsUtil.randomIndex(100) < GameCanvas.level) critical = 1;
                }
        }
        this.dmg = base;
        if (world.objects[attacker].slowed > 0) {
            this.dmg -= this.dmg * (attacker == world.selectedIndex ? 50 : 85) / 100;
        }
        if (world.objects[target].shield > 0) {
            this.dmg = this.dmg * world.objects[target].shieldPercent / 100;
            world.objects[target].shield = 0;
            critical = 1;
            if (target == world.selectedIndex) shake = true;
            blocked = 1;
        } else if (critical != 0) {
            this.dmg = this.dmg * (120 + buffs[1] + GraphicsUtil.randomIndex(60)) / 100;
        }
        if (this.dmg < 0) this.dmg = Math.abs(this.dmg);
        if (this.dmg == 0 && target == world.selectedIndex) this.dmg = 1;
        if (GameCanvas.battleState > 0 && target == world.selectedIndex) this.dmg = 0;
        if (target == world.selectedIndex) {
            alertTimer = 0;
            alertValue = 0;
        } else {
            alertValue++;
            alertTimer = 28;
        }
        if (world.objects[target].hp > 0) {
            if (target == world.selectedIndex) {
                if (holdTimer <= 0) holdTimer = 4;
                fadeStep = 2;
                if (buffs[2] > 0) {
                    this.dmg -= this.dmg * (buffs[2] > 75 ? 75 : buffs[2]) / 100;
                }
            }
            addEffectAt(target, (short)160, 4);
            if (critical != 0) addEffectAt(target, (short)160, 2);
            if (target != world.selectedIndex) {
                int hit = this.dmg < world.objects[target].hp ? this.dmg : world.objects[target].hp;
                if (effectId == target) {
                    flashTimer += hit;
                } else {
                    effectId = (short) target;
                    flashTimer = hit;
                }
                effectTimer = 30;
                if (attacker == world.selectedIndex && world.objects[attacker].direction == 4) {
                    if ((GameCanvas.progress += 3) > GameCanvas.maxProgress) GameCanvas.progress = GameCanvas.maxProgress;
                }
            } else {
                int hit = this.dmg < world.objects[target].hp ? this.dmg : world.objects[target].hp;
                maxLeft += hit;
                if ((GameCanvas.progress += 3) > GameCanvas.maxProgress) GameCanvas.progress = GameCanvas.maxProgress;
            }
            if (attacker == world.selectedIndex && (world.objects[attacker].direction == 7 || world.objects[attacker].direction == 8 || world.objects[attacker].direction == 9)) addPendingValue(this.dmg);
            else if (world.objects[attacker].type >= 85 && world.objects[attacker].type <= 100) addPendingValue(this.dmg);
            if (critical != 0) addEffect(target, this.dmg, 1);
            else addEffect(target, this.dmg, 0);
            if (blocked != 0) addEffectAt(target, (short)163, 11);
        }
        if (target == world.selectedIndex && shake && ready) {
            try {
                canvas.display.vibrate(300);
            } catch (RuntimeException ex) {}
        }
        adjustHp(target, -this.dmg, shake);
        if (world.objects[target].hp <= 0) {
            world.objects[attacker].lastHit = -1;
            world.objects[target].lastHit = -1;
            return;
        }
        if (world.objects[attacker].critChance > 0 && GraphicsUtil.randomIndex(100) < world.objects[attacker].critChance) {
            for (int k = 0; k < 5; k++) {
                if ((target != world.selectedIndex || blocked == 0) && (target != world.selectedIndex || k != 4 || world.objects[attacker].blind <= 0)) {
                    if (world.objects[attacker].getSkill(k + 53) != null) {
                        upgradeStat(k + 1, attacker, target);
                    }
                }
            }
        }
        if (attacker == world.selectedIndex && difficulty2 == cursorX) {
            for (int k = 0; k < 5; k++) {
                if (GameCanvas.equipLevels[GameCanvas.stepTable[k]] > 0 && GraphicsUtil.randomIndex(100) < GameCanvas.equipLevels[GameCanvas.stepTable[k]]) {
                    upgradeStat(GameCanvas.stepTable[k] + 1, attacker, target);
                    return;
                }
            }
        }
    }

    private void castSkill(int caster, int target) {
        if (world.objects[target].type == 55 && world.objects[target].state == 1) return;
        if (world.objects[target].hasTarget && isSlotOpen(world.objects[target].ownerAction.score, 1)) {
            int slot = findTarget(world.objects[target].ownerAction, caster, target);
            runAction(world.objects[target].ownerAction, slot, target);
        }
    }

    // With a negative maxStep, targetX/targetY are a relative offset instead of a destination.
    private boolean moveUnit(int unit, int targetX, int targetY, int maxStep, boolean animate) {
        if (maxStep >= 0 && world.objects[unit].target == targetX && world.objects[unit].cooldown == targetY) return false;
        if (animate && world.objects[unit].direction != 3) setAction(unit, (byte) 3);
        this.layoutTable = world.objects[unit].getSkill(50);
        if (maxStep >= 0) {
            if (world.objects[unit].target == targetX) {
                this.dx = 0;
                this.dy = maxStep;
            } else if (world.objects[unit].cooldown == targetY) {
                this.dx = maxStep;
                this.dy = 0;
            } else {
                this.dy = Math.abs(targetY - world.objects[unit].cooldown) * maxStep / (Math.abs(targetX - world.objects[unit].target) + Math.abs(targetY - world.objects[unit].cooldown));
                this.dx = maxStep - this.dy;
            }
            if (this.dy != 0) {
                if (world.objects[unit].cooldown > targetY) {
                    world.objects[unit].cooldown = Math.max(targetY, world.objects[unit].cooldown - world.clipDistance(this.layoutTable, 0, this.dy, world.objects[unit].speed));
                    if (animate && world.objects[unit].facing != 0) {
                        world.objects[unit].facing = 0;
                        setAction(unit, world.objects[unit].direction);
                    }
                } else if (world.objects[unit].cooldown < targetY) {
                    world.objects[unit].cooldown = Math.min(targetY, world.objects[unit].cooldown + world.clipDistance(this.layoutTable, 2, this.dy, world.objects[unit].speed));
                    if (animate && world.objects[unit].facing != 2) {
                        world.objects[unit].facing = 2;
                        setAction(unit, world.objects[unit].direction);
                    }
                }
            }
            if (world.objects[unit].x < 3 && world.objects[unit].target != targetX && world.objects[unit].cooldown == world.objects[unit].homeY) {
                this.dx = maxStep;
                this.dy = 0;
            }
            if (this.dx != 0) {
                if (world.objects[unit].target > targetX) {
                    world.objects[unit].target = Math.max(targetX, world.objects[unit].target - world.clipDistance(this.layoutTable, 3, this.dx, world.objects[unit].speed));
                    if (animate && world.objects[unit].facing != 3) {
                        world.objects[unit].facing = 3;
                        setAction(unit, world.objects[unit].direction);
                    }
                } else if (world.objects[unit].target < targetX) {
                    world.objects[unit].target = Math.min(targetX, world.objects[unit].target + world.clipDistance(this.layoutTable, 1, this.dx, world.objects[unit].speed));
                    if (animate && world.objects[unit].facing != 1) {
                        world.objects[unit].facing = 1;
                        setAction(unit, world.objects[unit].direction);
                    }
                }
            }
        } else {
            this.dx = targetX;
            this.dy = targetY;
            if (this.dx > 0) {
                world.objects[unit].target += world.clipDistance(this.layoutTable, 1, this.dx, world.objects[unit].speed);
            } else if (this.dx < 0) {
                world.objects[unit].target -= world.clipDistance(this.layoutTable, 3, -this.dx, world.objects[unit].speed);
            }
            if (this.dy > 0) {
                world.objects[unit].cooldown += world.clipDistance(this.layoutTable, 2, this.dy, world.objects[unit].speed);
            } else if (this.dy < 0) {
                world.objects[unit].cooldown -= world.clipDistance(this.layoutTable, 0, -this.dy, world.objects[unit].speed);
            }
        }
        if (maxStep >= 0 && world.objects[unit].target == targetX && world.objects[unit].cooldown == targetY) return false;
        if (world.objects[unit].target == world.objects[unit].level && world.objects[unit].cooldown == world.objects[unit].homeY) return false;
        return true;
    }

    private static boolean isSlotOpen(int i, int k) {
        if (i < 0) switch (i) {
            case -1:
                if (displayMode == 1) return true;
                return false;
        }
        if (i == 7) {
            if (k == 7) return true;
            return false;
        }
        if ((i & 3) != k) return false;
        if ((i & 4) == 4) {
            if (autoAttack) {
                if (StageState.nodes[i >>> 3].status == 4) return true;
                return false;
            }
            return false;
        }
        if (StageState.nodes[i >>> 3].status == 4) return true;
        return false;
    }

    public final int findTarget(StatusData action, int fallback, int unit) {
        if (action.targetId == -1) return unit;
        if (action.targetId >= 0) {
            for (int k = world.objectCount - 1; k >= 0; k--)
                if (world.objects[k].id == action.targetId) return k;
            return fallback;
        }
        return fallback;
    }

    private void loadFrame(short argA, int argB) {
        this.argA = argA;
        this.argB = argB;
        entryList = GameBalance.getOptions(menuTextId, argA);
        if (entryList[0] == 1) {
            row = -1;
            if (row > -1) {
                actionArg = -1;
                nextPhase = 45;
                setAction(world.selectedIndex, (byte) 2);
            }
        } else {
            setAction(world.selectedIndex, (byte) 2);
            if (world.objects[this.argB].direction == 3) setAction(this.argB, (byte) 2);
        }
    }

    public final void runAction(StatusData action, int unit, int source) {
        switch (action.code) {
            case -42:
                if (canvas.heroSkills[GameCanvas.currentHero][level] < variant + 1) canvas.heroSkills[GameCanvas.currentHero][level] = (byte)(variant + 1);
                if (level >= canvas.clearedLevels[GameCanvas.currentHero]) {
                    canvas.clearedLevels[GameCanvas.currentHero] = (byte)(level + 1);
                    GameCanvas.pendingShop = true;
                }
                canvas.dirty = true;
                canvas.equipAnim = 0;
                cooldown = 60;
                canvas.showMessage("\u4efb\u52a1\u5b8c\u6210");
                break;
            case -41:
                world.hud.messageId = action.param;
                world.hud.messageStart = world.hud.messageBase;
                world.hud.messageMode = 10;
                world.hud.messageCount = action.count + 1;
                break;
            case -38:
                depth = (byte) action.param;
                nextPhase = 63;
                break;
            case -37:
                paused = false;
                break;
            case -36:
                paused = true;
                break;
            case -35:
                if (paused && world.objects[world.selectedIndex].hp > 0) {
                    if (chapter > -1) {
                        canvas.dirty = true;
                        counter = -10;
                        nextPhase = 44;
                        break;
                    }
                    if (paused2) {
                        if (level == 6) nextPhase = 43;
                        else {
                            counter = -14;
                            nextPhase = 44;
                        }
                        break;
                    }
                    nextPhase = 55;
                }
                break;
            case -29:
                action.state = 0;
                bulletEnergy = (byte) action.param;
                nextPhase = 47;
                choice = 1;
                if (bulletEnergy == 2) {
                    action.state = 1;
                    return;
                }
                break;
            case -26:
                if (++hits >= bossSpawns) Audio.stop(action.param);
                break;
            case -25:
                for (int k = 0; k < buffer.length; k++) buffer[k] = 0;
                resetUnits(true);
                activeEffect = 0;
                cutsceneLength = 31;
                cutsceneColors[0] = 16711680;
                cutsceneColors[1] = 16777215;
                confirmed = true;
                if (ready) {
                    try {
                        canvas.display.vibrate(2000);
                    } catch (RuntimeException ex) {}
                }
                break;
            case -24:
                combo = (short) action.param;
                fadeFrame = action.targetId;
                nextPhase = 40;
                break;
            case -23:
                for (int k = 0; k < world.objects.length; k++)
                    if (world.objects[k] != null) {
                        if (world.objects[k].direction != 0 && world.objects[k].type >= 6 && world.objects[k].type <= 25) {
                            world.objects[k].hp = 0;
                            setAction(k, (byte) 0);
                        }
                        if (world.objects[k].frozen > 0) world.objects[k].frozen = 0;
                    }
                for (int k = 0; k < buffer.length; k++) buffer[k] = 0;
                break;
            case -21:
                for (int k = world.objectCount - 1; k >= 0; k--) {
                    if (world.objects[k].id == action.targetId) {
                        for (int m = world.markerCount - 1; m >= 0; m--) {
                            if (action.param == world.markers[m].markerId) {
                                world.objects[k].target = world.markers[m].x;
                                world.objects[k].cooldown = world.markers[m].y;
                                break;
                            }
                        }
                        world.hud.refresh();
                    }
                }
                break;
            case -19:
                if (phase == 1) {
                    phase = 2;
                    colCount = 7;
                    fillColor = action.param;
                    Audio.play(8);
                    break;
                }
                if (phase == 2) {
                    phase = 1;
                    colCount = -7;
                    fillColor = action.param;
                    Audio.play(8);
                }
                break;
            case -18:
                resolveCollision(action.targetId <= -1 ? world.objects[source].id : action.targetId, source);
                break;
            case -17:
                StageState.flags[action.param] = 1;
                break;
            case -16:
                for (int k = world.objectCount - 1; k >= 0; k--) {
                    if (world.objects[k].id == action.targetId) {
                        world.objects[k].facing = (byte) action.param;
                        setAction(k, world.objects[k].direction);
                        break;
                    }
                }
                break;
            case -15:
                setAction(unit, (byte) action.param);
                break;
            case -14:
                for (int k = world.markerCount - 1; k >= 0; k--) {
                    if (action.param == world.markers[k].markerId) {
                        world.objects[unit].mapIndex = (short) k;
                        if (world.objects[unit].x <= 3) setAction(unit, (byte) 3);
                        break;
                    }
                }
                break;
            case -13:
                for (int k = world.objectCount - 1; k >= 0; k--) {
                    if (world.objects[k].id == action.targetId) {
                        world.hud.select(k);
                        break;
                    }
                }
                break;
            case -12:
                holdTimer = 5;
                break;
            case -11:
                if (GameCanvas.sound != null) {
                    GameCanvas.sound.stop();
                    GameCanvas.sound = null;
                }
                if ((GameCanvas.sound = new SoundPlayer()).play(1, action.param)) GameCanvas.soundState = 2;
                break;
            case -10:
                action.state = 0;
                bulletEnergy = (byte) action.param;
                nextPhase = 47;
                choice = 0;
                break;
            case -9:
                canvas.showMessage(Strings.messages[action.param]);
                break;
            case -8:
                row = action.param;
                actionArg = Audio.position();
                nextPhase = 45;
                break;
            case -7:
                Audio.play(action.param);
                break;
            case -6:
                Audio.stop(action.param);
                break;
            case -5:
                nextPhase = 41;
                if (curtainOffset > 0) curtainOffset = -10;
                break;
            case -4:
                nextPhase = 46;
                if (action.param > 0) curtainOffset = 1;
                break;
            case -3:
                if (paused && world.objects[world.selectedIndex].hp > 0) {
                    combo = (short) action.param;
                    fadeFrame = action.targetId;
                    nextPhase = 40;
                }
                break;
            case -2:
                nextPhase = 43;
                break;
            case -1:
                return;
            default:
                break;
        }
        if (action.state == 1) {
            action.state = 2;
            return;
        }
        if (action.state == 3) action.state = 0;
    }

    private void resetUnits(boolean full) {
        for (int k = 0; k < world.objects.length; k++) {
            if (world.objects[k] == null) continue;
            if (world.objects[k].direction != 0 && world.objects[k].type >= 6 && world.objects[k].type <= 25) {
                if (full && world.objects[k].direction == 1) {
                    world.objects[k].direction = 0;
                } else {
                    if (full) world.objects[k].hp = 0;
                    setAction(k, (byte) 11);
                }
            }
            if (full && world.objects[k].frozen > 0) world.objects[k].frozen = 0;
        }
        if (full) paused = true;
    }
}
