/*
 * Sets up and scales game sprites, builds the hero's stats from level, bonuses and equipment, and
 * rolls drops, new items, gold and prices, all with integer formulas keyed on each sprite's type
 * number. For enemies and objects, initStats resets skill and status fields and applies per-type
 * stats, then applyUpgrade scales them and fills the three skill slots. For some types initStats
 * writes into the StatusData that attachStatusData creates. recalculateHeroStats clears shared
 * totals, adds applyBonus and applyItemEffects results into BattleScene.buffs and the GameCanvas
 * chance fields, clamps them, and ends with applyUpgrade. Drops and item effects are drawn by
 * pickWeighted from tables whose first row holds each column's total weight.
 */
package unnamed;

public final class GameBalance {
    /**
     * Gives the sprite a new StatusData and sets hasEventAction for types 0–34, 51–69 and 180 and
     * up; negative types and types 35–50 and 70–179 are left as they were. Traced: type 40 stops
     * at the empty branch because 40 is not above 40; type 60 passes that test and is caught by
     * the ≤ 69 branch; type 100 reaches the last test and fails it because 100 is below 180.
     */
    public static final void attachStatusData(Sprite sprite) {
        if (sprite.type > -1) {
            if (sprite.type <= 25) {
                sprite.hasEventAction = true;
                sprite.eventAction = new StatusData();
            } else if (sprite.type <= 34) {
                sprite.hasEventAction = true;
                sprite.eventAction = new StatusData();
            } else if (!(sprite.type > 40) || !(sprite.type > 50)) {
            } else if (sprite.type <= 69) {
                sprite.hasEventAction = true;
                sprite.eventAction = new StatusData();
            } else if (sprite.type > 89 && sprite.type >= 180) {
                sprite.hasEventAction = true;
                sprite.eventAction = new StatusData();
            }
        }
    }

    /**
     * Resets a sprite's skills and status fields, then sets team, facing, speed, hp, attack and
     * rewards by type; a level of 0 or less asks for a level derived from the current battle.
     */
    public static final void initStats(Sprite sprite, int level) {
        // A non-positive level becomes five times BattleScene.level, lowered by
        // GraphicsUtil.randomIndex(5) for types below 16; that result can itself be 0 or less,
        // which the next test raises to 1.
        if (level <= 0) {
            level = BattleScene.level * 5;
            if (sprite.type < 16) {
                level -= GraphicsUtil.randomIndex(5);
            }
        }
        if (level <= 0) {
            level = 1;
        }
        // Base curve for types 6–25, computed from the uncapped level before the 99 cap below.
        // Level 10 gives maxHp (150+300)*(100+150)/150 = 750 and attack (25+50)*(100+20)/200 = 45,
        // which the per-type cases then scale.
        if (sprite.type >= 6 && sprite.type <= 25) {
            sprite.maxHp = (150 + level * 30) * (100 + level * 15) / 150;
            sprite.attack = (25 + level * 5) * (100 + (level << 1)) / 200;
        }
        // The cap only affects what follows: the switch formulas, rank and experience rewards, not
        // the base curve just computed.
        if (level > 99) {
            level = 99;
        }
        // Empties all three skill slots with interval 1, AI chance 100 and interruptible set. A
        // type with no case in applyUpgrade keeps exactly these defaults.
        sprite.skill1Code = sprite.skill1Power = sprite.skill1AiGate = sprite.skill1StartTick = sprite.skill1EndTick = 0;
        sprite.skill1Interval = 1;
        sprite.skill1Chance = 0;
        sprite.skill1AiChance = 100;
        sprite.skill1Interruptible = true;
        sprite.skill2Code = sprite.skill2Power = sprite.skill2AiGate = sprite.skill2StartTick = sprite.skill2EndTick = 0;
        sprite.skill2Interval = 1;
        sprite.skill2Chance = 0;
        sprite.skill2AiChance = 100;
        sprite.skill2Interruptible = true;
        sprite.skill3Code = sprite.skill3Power = sprite.skill3AiGate = sprite.skill3StartTick = sprite.skill3EndTick = 0;
        sprite.skill3Interval = 1;
        sprite.skill3Chance = 0;
        sprite.skill3AiChance = 100;
        sprite.skill3Interruptible = true;
        // Clears status timers and resistances so no values from an earlier setup of this sprite
        // carry over; recalculateHeroStats later adds hero resistances on top of zero.
        sprite.dotTimer = sprite.stunTimer = sprite.rootTimer = sprite.weakenTimer = sprite.silenceTimer = 0;
        sprite.dotResist = sprite.stunResist = sprite.rootResist = sprite.weakenResist = sprite.silenceResist = 0;
        sprite.mode = 0;
        sprite.canCounter = false;
        // Per-type settings. Several groups share settings through fall-through chains. Some cases
        // replace the base hp and attack outright, others multiply them.
        switch (sprite.type) {
            case 38:
            case 53: {
                sprite.startState = 2;
                sprite.startFacing = 1;
                sprite.team = 1;
                // Types 38 and 53 use their own curve instead of the base one; level 10 gives
                // (400+400)*15/10 = 1200 hp and 10*7*(100+50)/100 = 105 attack.
                sprite.maxHp = (400 + level * 40) * 15 / 10;
                sprite.attack = level * 7 * (100 + level * 5) / 100;
                sprite.radius = 0;
                break;
            }
            case 40: {
                sprite.expReward = 0;
                sprite.startState = 1;
                sprite.team = 1;
                // Only attack is derived here, level 10 giving 10*4*150/100 = 60; maxHp is not set
                // by this case.
                sprite.attack = level * 4 * (100 + level * 5) / 100;
                sprite.moveSpeed = 30;
                sprite.radius = 100;
                break;
            }
            case 6: {
                sprite.startState = 2;
                sprite.tick = 48;
                sprite.team = 1;
                sprite.moveSpeed = 4;
                sprite.meleeReach = 48;
                sprite.radius = 40;
                sprite.chaseChance = 75;
                // Multipliers apply to the base curve; at level 10 type 6 gets 750*120/100 = 900
                // hp and 45*90/100 = 40 attack, the fraction being dropped by integer division.
                sprite.maxHp = sprite.maxHp * 120 / 100;
                sprite.attack = sprite.attack * 90 / 100;
                break;
            }
            case 7: {
                sprite.startState = 2;
                sprite.tick = 48;
                sprite.team = 1;
                sprite.moveSpeed = 3;
                sprite.meleeReach = 48;
                sprite.radius = 40;
                sprite.chaseChance = 75;
                // Type 7 is weaker on both stats: at level 10, 750*80/100 = 600 hp and 45*80/100 =
                // 36 attack.
                sprite.maxHp = sprite.maxHp * 80 / 100;
                sprite.attack = sprite.attack * 80 / 100;
                break;
            }
            case 8: {
                sprite.startState = 2;
                sprite.tick = 48;
                sprite.team = 1;
                sprite.moveSpeed = 5;
                sprite.meleeReach = 48;
                sprite.radius = 40;
                sprite.chaseChance = 75;
                sprite.maxHp = sprite.maxHp * 85 / 100;
                sprite.attack = sprite.attack * 95 / 100;
                break;
            }
            case 9: {
                sprite.startState = 2;
                sprite.tick = 48;
                sprite.team = 1;
                sprite.moveSpeed = 6;
                sprite.meleeReach = 48;
                sprite.radius = 30;
                sprite.chaseChance = 90;
                // Type 9 only scales hp and keeps the base attack, as type 12 does below.
                sprite.maxHp = sprite.maxHp * 135 / 100;
                break;
            }
            case 10: {
                sprite.startState = 2;
                sprite.tick = 48;
                sprite.team = 1;
                sprite.moveSpeed = 5;
                sprite.meleeReach = 48;
                sprite.radius = 40;
                sprite.chaseChance = 90;
                sprite.maxHp = sprite.maxHp * 90 / 100;
                sprite.attack = sprite.attack * 130 / 100;
                break;
            }
            case 11: {
                sprite.startState = 2;
                sprite.tick = 48;
                sprite.team = 1;
                sprite.moveSpeed = 4;
                sprite.meleeReach = 48;
                sprite.radius = 35;
                sprite.chaseChance = 90;
                sprite.maxHp = sprite.maxHp * 125 / 100;
                sprite.attack = sprite.attack * 95 / 100;
                break;
            }
            case 12: {
                sprite.startState = 2;
                sprite.tick = 48;
                sprite.team = 1;
                sprite.moveSpeed = 5;
                sprite.meleeReach = 48;
                sprite.radius = 35;
                sprite.chaseChance = 75;
                sprite.maxHp = sprite.maxHp * 9 / 10;
                break;
            }
            case 16: {
                sprite.startState = 2;
                sprite.tick = 48;
                sprite.team = 1;
                sprite.moveSpeed = 5;
                sprite.meleeReach = 60;
                sprite.radius = 30;
                sprite.chaseChance = 90;
                // The 16–20 group scales much harder than 6–12; level 10 type 16 gets 750*27/10 =
                // 2025 hp and 45*14/10 = 63 attack.
                sprite.maxHp = sprite.maxHp * 27 / 10;
                sprite.attack = sprite.attack * 14 / 10;
                break;
            }
            case 17: {
                sprite.startState = 2;
                sprite.tick = 48;
                sprite.team = 1;
                sprite.moveSpeed = 6;
                sprite.meleeReach = 60;
                sprite.radius = 30;
                sprite.chaseChance = 90;
                sprite.maxHp = sprite.maxHp * 23 / 10;
                sprite.attack = sprite.attack * 18 / 10;
                break;
            }
            case 18: {
                sprite.startState = 2;
                sprite.tick = 48;
                sprite.team = 1;
                sprite.moveSpeed = 6;
                sprite.meleeReach = 60;
                sprite.radius = 30;
                sprite.chaseChance = 90;
                sprite.maxHp = sprite.maxHp * 25 / 10;
                sprite.attack = sprite.attack * 15 / 10;
                break;
            }
            case 19: {
                sprite.startState = 2;
                sprite.tick = 48;
                sprite.team = 1;
                sprite.moveSpeed = 4;
                sprite.meleeReach = 50;
                sprite.radius = 30;
                sprite.chaseChance = 90;
                sprite.maxHp = sprite.maxHp * 40 / 10;
                sprite.attack = sprite.attack * 7 / 10;
                break;
            }
            case 20: case 21: {
                sprite.startState = 2;
                sprite.tick = 48;
                sprite.team = 1;
                sprite.moveSpeed = 5;
                sprite.meleeReach = 50;
                sprite.radius = 30;
                sprite.chaseChance = 90;
                // Types 20 and 21 share this case; at level 10 that is 750*55/10 = 4125 hp and
                // 45*23/10 = 103 attack.
                sprite.maxHp = sprite.maxHp * 55 / 10;
                sprite.attack = sprite.attack * 23 / 10;
                break;
            }
            case 51: {
                sprite.startState = 2;
                sprite.startFacing = 1;
                // Type 51 replaces hp with a plain linear value, level 10 giving 300, and leaves
                // attack as it was.
                sprite.maxHp = 100 + level * 20;
                sprite.team = 1;
                break;
            }
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 52:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59: {
                // Writes into eventAction for these types. attachStatusData gives each of them
                // (26–34, 52, 54–59) a StatusData, so it has to run on the sprite before this
                // method.
                sprite.eventAction.direction = -1;
                sprite.eventAction.score = 4;
                sprite.startState = 2;
                sprite.startFacing = 1;
                sprite.tick = 48;
                sprite.team = 1;
                break;
            }
            case 47: {
                // Type 47 sets lastHit to -100 and then falls through to add 180, ending at 80.
                // The other types in the next group add 180 to whatever lastHit already holds.
                sprite.lastHit = -100;
                // fall through
            }
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 48:
            case 49:
            case 50:
            case 103:
            case 106: {
                sprite.lastHit += 180;
                // fall through
            }
            case 101:
            case 102:
            case 104:
            case 105:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 162: {
                // This group sets state directly rather than startState, unlike most other cases;
                // the block near the end of the method later sets startState to 0 for 41–47.
                sprite.state = 2;
                sprite.startFacing = 1;
                sprite.team = 1;
                break;
            }
            case 61: {
                // Type 61 clears priority and then shares the 62–63 settings through fall-through.
                sprite.priority = 0;
                // fall through
            }
            case 62:
            case 63: {
                sprite.startState = 2;
                sprite.startFacing = 1;
                sprite.team = 1;
                break;
            }
            case 70:
            case 71:
            case 72:
            case 73:
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
            case 79:
            case 80:
            case 81:
            case 82:
            case 83:
            case 84: {
                // Types 70–84 begin in state 3 on team 1; their startState is forced to 0 after
                // the switch.
                sprite.state = 3;
                sprite.moveSpeed = 20;
                sprite.team = 1;
                break;
            }
            case 85:
            case 86:
            case 87:
            case 88:
            case 89:
            case 90:
            case 91:
            case 92:
            case 93:
            case 94:
            case 95:
            case 96:
            case 97:
            case 98:
            case 99:
            case 100: {
                sprite.state = 3;
                sprite.moveSpeed = 20;
                // The block for types 85 and up, after the switch, sets team back to 1, so this
                // value does not survive the method.
                sprite.team = 0;
                break;
            }
            case 120:
            case 122:
            case 123:
            case 124:
            case 125:
            case 133:
            case 140: {
                // Priority is the only field these types change in the switch.
                sprite.priority = 0;
                break;
            }
            default:
                break;
        }
        // Comes after the switch, so for types 88 and 93 this priority wins over any set there.
        if (sprite.type == 88 || sprite.type == 93) {
            sprite.priority = 2;
        }
        if (sprite.type >= 6 && sprite.type <= 25) {
            // Loads the image for types 6–25 once per type and caches its id in
            // BattleScene.slotIds, where -1 marks a type not loaded yet. The local id only serves
            // to fill the cache.
            int imageId = BattleScene.slotIds[sprite.type];
            if (imageId == -1) {
                imageId = ImageBank2.load("tx" + sprite.type);
                BattleScene.slotIds[sprite.type] = imageId;
            }
            // The byte cast holds the value because level was capped to 99 above.
            sprite.rank = (byte) level;
        }
        if (sprite.type >= 6 && sprite.type <= 15) {
            // Level 10 gives 4+30 = 34. When BattleScene.chapter is not -1 the sprite starts at
            // full hp in state 2; with chapter -1, hp and state are left as they were.
            sprite.expReward = 4 + level * 3;
            if (BattleScene.chapter != -1) {
                sprite.hp = sprite.maxHp;
                sprite.startState = 2;
                sprite.state = 2;
            }
        }
        if (sprite.type >= 16 && sprite.type <= 20) {
            // Level 10 gives 20+100 = 120. Types 21–25 get no expReward from either block.
            sprite.expReward = 20 + level * 10;
            if (BattleScene.chapter != -1) {
                sprite.hp = sprite.maxHp;
                sprite.startState = 2;
                sprite.state = 2;
            }
        }
        if ((sprite.type >= 41 && sprite.type <= 47) || (sprite.type >= 70 && sprite.type <= 84)) {
            // Runs after the switch, so these types start in state 0 even where the switch set a
            // state for them.
            sprite.startState = 0;
        }
        // Last step for every type 85 and up, overriding the switch's team, startState and facing.
        // eventAction is touched only when hasEventAction is set, which attachStatusData does for
        // 180 and up.
        if (sprite.type >= 85) {
            if (sprite.hasEventAction) {
                sprite.eventAction.direction = -18;
                sprite.eventAction.score = 4;
            }
            sprite.startState = 2;
            sprite.startFacing = 1;
            sprite.team = 1;
        }
    }

    /**
     * Level 1 needs (90-40)*105/100 = 52 and level 10 needs 860*150/100 = 1290; level 0 gives -40.
     */
    public static int experienceForLevel(int level) {
        return (90 * level - 40) * (100 + level * 5) / 100;
    }

    /**
     * Drop odds. Column 0 is the drop id, and columns 1–3 are weights used for BattleScene.variant
     * 0, 1 and 2. Row 0 stores each column's total, for example 10+10+10+95+95+95+3 = 318, which
     * pickWeighted takes as its starting sum, so it must be updated with any row change.
     */
    private static short[][] dropTable = {
        new short[]{-1, 318, 312, 309},
        new short[]{41, 10, 12, 15},
        new short[]{42, 10, 12, 15},
        new short[]{43, 10, 12, 15},
        new short[]{44, 95, 90, 85},
        new short[]{45, 95, 90, 85},
        new short[]{46, 95, 90, 85},
        new short[]{50, 3, 6, 9}
    };

    /**
     * Item effect odds. Column 0 is the effect id handled by applyItemEffects (1–23), and column
     * category+1 is its weight for inventory category 0–2. Row 0 again holds each column's sum,
     * for example column 2 adds up to 273.
     */
    private static short[][] itemTable = {
        new short[]{-1, 333, 273, 321},
        new short[]{1, 70, 0, 15},
        new short[]{2, 40, 0, 20},
        new short[]{3, 10, 10, 10},
        new short[]{4, 40, 0, 20},
        new short[]{5, 30, 5, 8},
        new short[]{6, 30, 5, 8},
        new short[]{7, 30, 5, 8},
        new short[]{8, 30, 5, 8},
        new short[]{9, 30, 5, 8},
        new short[]{10, 3, 50, 40},
        new short[]{11, 0, 16, 11},
        new short[]{12, 0, 16, 11},
        new short[]{13, 0, 11, 16},
        new short[]{14, 0, 16, 11},
        new short[]{15, 0, 5, 5},
        new short[]{16, 5, 31, 21},
        new short[]{17, 10, 8, 31},
        new short[]{18, 0, 15, 11},
        new short[]{19, 0, 15, 11},
        new short[]{20, 0, 15, 11},
        new short[]{21, 0, 15, 11},
        new short[]{22, 0, 15, 11},
        new short[]{23, 5, 10, 15}
    };

    public static final short[] BASE_RATES = new short[]{60, 60, 100};

    // Each entry lists {weight, id} pairs
    public static final int[][][] REWARD_TABLE = {
        new int[][]{{12, 0}, {13, 1}, {14, 2}, {15, 3}, {15, 4}, {15, 5}},
        new int[][]{{15, 6}},
        new int[][]{{10, 7}, {15, 8}, {10, 9}},
        new int[][]{{15, 10}, {10, 11}},
        new int[][]{{15, 12}, {8, 13}},
        new int[][]{{7, 14}},
        new int[][]{{15, 15}, {9, 16}},
        new int[][]{{10, 17}, {15, 18}, {10, 19}},
        new int[][]{{10, 20}},
        new int[][]{{15, 21}, {11, 22}},
        new int[][]{{2, 23}},
        new int[][]{{6, 24}}
    };

    static {
        int[][] tiers = {{10, 20, 40, 80, 150}, {1000, 5000, 20000, 80000, 200000}, {100, 300, 600, 1200, 2600},
                {50, 150, 300, 600, 1000}, {10, 15, 20, 30, 50}};
    }

    /**
     * Scales a sprite to an upgrade level and sets its three skill slots by type; the hero's call
     * comes from recalculateHeroStats with level 0.
     */
    public static final void applyUpgrade(Sprite sprite, int level, final byte effectId) {
        // Only types above 5 are scaled. Level 1 lifts chaseChance to at least 80 and level 2 to
        // at least 90; a higher value is kept, and level 0 leaves it unchanged.
        if (sprite.type > 5) {
            if (level == 1 && sprite.chaseChance < 80) {
                sprite.chaseChance = 80;
            } else if (level == 2 && sprite.chaseChance < 90) {
                sprite.chaseChance = 90;
            }
            // Example: maxHp 900 and attack 40 at level 2 with variant 1 become 900+900+200 = 2000
            // and 40+20+25 = 85, and hp is refilled to the new maximum.
            sprite.maxHp += sprite.maxHp * level / 2 + 200 * BattleScene.variant;
            sprite.attack += sprite.attack * level / 4 + 25 * BattleScene.variant;
            sprite.hp = sprite.maxHp;
            sprite.effectId = effectId;
        }
        // buffs[4] is a percent added to attack: 100 with buffs[4] at 20 gives 120. Only cases 0–5
        // use this boosted value; the enemy cases read sprite.attack.
        int boostedAttack = sprite.attack;
        if (BattleScene.buffs[4] > 0) {
            boostedAttack += boostedAttack * BattleScene.buffs[4] / 100;
        }
        switch (sprite.type) {
            case 0:
                // With boostedAttack 120 this case gives skill1Code 150 and skill2Code 120.
                // comboLength is a shared BattleScene value, so the most recent call for a type
                // 0–5 decides it.
                sprite.skill1Code = boostedAttack * 125 / 100;
                sprite.skill1Power = 1;
                sprite.skill1StartTick = 7;
                sprite.skill1EndTick = 23;
                sprite.skill1Interval = 1;
                sprite.skill2Code = boostedAttack * 100 / 100;
                sprite.skill2Power = -1;
                sprite.skill2StartTick = 8;
                sprite.skill2EndTick = 24;
                sprite.skill2Interval = 1;
                sprite.skill3Code = 1;
                sprite.skill3Power = 0;
                sprite.skill3StartTick = 0;
                sprite.skill3EndTick = 0;
                sprite.skill3Interval = 0;
                BattleScene.comboLength = 4;
                break;
            case 1:
                sprite.skill1Code = boostedAttack * 93 / 100;
                sprite.skill1Power = 0;
                sprite.skill1StartTick = 0;
                sprite.skill1EndTick = 0;
                sprite.skill1Interval = 1;
                sprite.skill2Code = boostedAttack * 95 / 100;
                sprite.skill2Power = -1;
                sprite.skill2StartTick = 11;
                sprite.skill2EndTick = 21;
                sprite.skill2Interval = 1;
                sprite.skill3Code = 1;
                sprite.skill3Power = 0;
                sprite.skill3StartTick = 0;
                sprite.skill3EndTick = 0;
                sprite.skill3Interval = 0;
                BattleScene.comboLength = 4;
                break;
            case 2:
                sprite.skill1Code = boostedAttack * 900 / 100;
                sprite.skill1Power = 8;
                sprite.skill1StartTick = 7;
                sprite.skill1EndTick = 25;
                sprite.skill1Interval = 1;
                sprite.skill2Code = boostedAttack * 280 / 100;
                sprite.skill2Power = 0;
                sprite.skill2StartTick = 0;
                sprite.skill2EndTick = 0;
                sprite.skill2Interval = 1;
                sprite.skill3Code = 1;
                sprite.skill3Power = 0;
                sprite.skill3StartTick = 0;
                sprite.skill3EndTick = 0;
                sprite.skill3Interval = 0;
                BattleScene.comboLength = 4;
                break;
            case 3:
                // Case 3 multiplies by 12 with no divisor. For skill3 the constant goes in
                // skill3Code and the attack-derived value in skill3Power, the reverse of skill1
                // and skill2.
                sprite.skill1Code = boostedAttack * 12;
                sprite.skill1Power = 15;
                sprite.skill1StartTick = 10;
                sprite.skill1EndTick = 14;
                sprite.skill1Interval = 0;
                sprite.skill2Code = boostedAttack * 150 / 100;
                sprite.skill2Power = 0;
                sprite.skill2StartTick = 0;
                sprite.skill2EndTick = 0;
                sprite.skill2Interval = 1;
                sprite.skill3Code = 900000;
                sprite.skill3Power = boostedAttack * 145 / 100;
                sprite.skill3StartTick = 37;
                sprite.skill3EndTick = 37;
                sprite.skill3Interval = 1;
                BattleScene.comboLength = 5;
                break;
            case 4:
                sprite.skill1Code = boostedAttack * 97 / 100;
                sprite.skill1Power = 0;
                sprite.skill1StartTick = 0;
                sprite.skill1EndTick = 0;
                sprite.skill1Interval = 1;
                sprite.skill2Code = boostedAttack * 102 / 100;
                sprite.skill2Power = 1;
                sprite.skill2StartTick = 8;
                sprite.skill2EndTick = 32;
                sprite.skill2Interval = 1;
                sprite.skill3Code = boostedAttack * 90 / 100;
                sprite.skill3Power = 4;
                sprite.skill3StartTick = 7;
                sprite.skill3EndTick = 29;
                sprite.skill3Interval = 1;
                BattleScene.comboLength = 6;
                break;
            case 5:
                sprite.skill1Code = boostedAttack * 130 / 100;
                sprite.skill1Power = 0;
                sprite.skill1StartTick = 0;
                sprite.skill1EndTick = 0;
                sprite.skill1Interval = 0;
                sprite.skill2Code = boostedAttack * 650 / 100;
                sprite.skill2Power = 0;
                sprite.skill2StartTick = 0;
                sprite.skill2EndTick = 0;
                sprite.skill2Interval = 1;
                sprite.skill3Code = boostedAttack * 600 / 100;
                sprite.skill3Power = 12;
                sprite.skill3StartTick = 10;
                sprite.skill3EndTick = 16;
                sprite.skill3Interval = 1;
                BattleScene.comboLength = 4;
                break;
            case 6:
                // Enemy upgrades are cumulative: level 1 or more enables the first extra, only
                // levels below 2 break here, so level 2 gets both; level 0 keeps the defaults from
                // initStats.
                if (level >= 1) sprite.canCounter = true;
                if (level < 2) break;
                sprite.skill1Code = 700000;
                sprite.skill1AiGate = 25;
                // Here the attack-derived value sits in skill1Power, for example attack 85 gives
                // 63, while skill1Code holds a constant.
                sprite.skill1Power = sprite.attack * 75 / 100;
                sprite.skill1StartTick = 11;
                sprite.skill1EndTick = 11;
                sprite.skill1Interval = 1;
                sprite.skill1Chance = 100;
                sprite.skill1AiChance = 100;
                break;
            case 7:
                if (level >= 1) {
                    sprite.skill3Code = 1000000;
                    sprite.skill3AiGate = 40;
                    sprite.skill3Chance = 100;
                    sprite.skill3AiChance = 100;
                }
                if (level < 2) break;
                sprite.skill1Code = sprite.attack * 50 / 100;
                sprite.skill1AiGate = 25;
                sprite.skill1Power = 0;
                sprite.skill1StartTick = 0;
                sprite.skill1EndTick = 0;
                sprite.skill1Interval = 1;
                sprite.skill1Chance = 100;
                sprite.skill1AiChance = 100;
                break;
            case 8:
                if (level >= 1) {
                    sprite.skill3Code = 1000000;
                    sprite.skill3AiGate = 60;
                    sprite.skill3Chance = 100;
                    sprite.skill3AiChance = 100;
                }
                if (level < 2) break;
                sprite.skill1Code = sprite.attack * 150 / 100;
                sprite.skill1AiGate = 100;
                sprite.skill1Power = 15;
                sprite.skill1StartTick = 26;
                sprite.skill1EndTick = 28;
                sprite.skill1Interval = 1;
                sprite.skill1Chance = 100;
                sprite.skill1AiChance = 100;
                // Unlike the initStats default, this skill is marked not interruptible.
                sprite.skill1Interruptible = false;
                break;
            case 9:
                if (level >= 1) {
                    sprite.canCounter = true;
                }
                if (level < 2) break;
                sprite.skill1Code = sprite.attack * 200 / 100;
                sprite.skill1AiGate = 25;
                sprite.skill1Power = 40;
                sprite.skill1StartTick = 20;
                sprite.skill1EndTick = 22;
                sprite.skill1Interval = 1;
                sprite.skill1Chance = 100;
                sprite.skill1AiChance = 100;
                sprite.skill1Interruptible = false;
                break;
            case 10:
                if (level >= 1) {
                    // This skill3 carries a start tick of 30 but an end tick of 0, unlike the
                    // other timed skills here.
                    sprite.skill3Code = 1000001;
                    sprite.skill3AiGate = 0;
                    sprite.skill3Power = 0;
                    sprite.skill3StartTick = 30;
                    sprite.skill3EndTick = 0;
                    sprite.skill3Interval = 1;
                    sprite.skill3Chance = 100;
                    sprite.skill3AiChance = 100;
                    sprite.skill3Interruptible = false;
                }
                if (level < 2) break;
                sprite.skill1Code = sprite.attack * 150 / 100;
                sprite.skill1AiGate = 30;
                sprite.skill1Power = 0;
                sprite.skill1StartTick = 0;
                sprite.skill1EndTick = 0;
                sprite.skill1Interval = 1;
                sprite.skill1Chance = 100;
                sprite.skill1AiChance = 100;
                sprite.skill1Interruptible = false;
                break;
            case 11:
                if (level >= 1) {
                    sprite.canCounter = true;
                }
                if (level < 2) break;
                sprite.skill1Code = 770000;
                sprite.skill1AiGate = 23;
                sprite.skill1Power = sprite.attack * 90 / 100;
                sprite.skill1StartTick = 17;
                sprite.skill1EndTick = 17;
                sprite.skill1Interval = 1;
                sprite.skill1Chance = 100;
                sprite.skill1AiChance = 100;
                sprite.skill1Interruptible = false;
                break;
            case 12:
                if (level >= 1) {
                    sprite.skill1Code = sprite.attack * 90 / 100;
                    sprite.skill1AiGate = 20;
                    // The level 1 skill for type 12 gets a negative power with skill1Chance 0 and
                    // skill1AiChance 29, while its level 2 skill uses the usual 100 and 100.
                    sprite.skill1Power = -100;
                    sprite.skill1StartTick = 12;
                    sprite.skill1EndTick = 12;
                    sprite.skill1Interval = 1;
                    sprite.skill1Chance = 0;
                    sprite.skill1AiChance = 29;
                    sprite.skill1Interruptible = true;
                }
                if (level < 2) break;
                sprite.skill2Code = sprite.attack * 150 / 100;
                sprite.skill2AiGate = 30;
                sprite.skill2Power = 0;
                sprite.skill2StartTick = 0;
                sprite.skill2EndTick = 0;
                sprite.skill2Interval = 1;
                sprite.skill2Chance = 100;
                sprite.skill2AiChance = 100;
                sprite.skill2Interruptible = false;
                break;
            // Types 16–20 fill their skill slots whatever the level, so the level only affects
            // their stats and chaseChance.
            case 16:
                sprite.skill1Code = sprite.attack * 7 / 10;
                sprite.skill1AiGate = 30;
                sprite.skill1Power = 0;
                sprite.skill1StartTick = 0;
                sprite.skill1EndTick = 0;
                sprite.skill1Interval = 1;
                sprite.skill1Chance = 100;
                sprite.skill1AiChance = 100;
                sprite.skill1Interruptible = false;
                sprite.skill2Code = 750000;
                sprite.skill2AiGate = 30;
                sprite.skill2Power = sprite.attack * 12 / 10;
                sprite.skill2StartTick = 16;
                sprite.skill2EndTick = 16;
                sprite.skill2Interval = 1;
                sprite.skill2Chance = 100;
                sprite.skill2AiChance = 100;
                sprite.skill2Interruptible = false;
                sprite.skill3Code = sprite.attack * 20 / 10;
                sprite.skill3AiGate = 30;
                sprite.skill3Power = 0;
                sprite.skill3StartTick = 0;
                sprite.skill3EndTick = 0;
                sprite.skill3Interval = 1;
                sprite.skill3Chance = 100;
                sprite.skill3AiChance = 100;
                sprite.skill3Interruptible = false;
                break;
            case 17:
                sprite.skill1Code = sprite.attack * 5 / 10;
                sprite.skill1AiGate = 30;
                sprite.skill1Power = 3;
                sprite.skill1StartTick = 11;
                sprite.skill1EndTick = 24;
                sprite.skill1Interval = 1;
                sprite.skill1Chance = 100;
                sprite.skill1AiChance = 100;
                sprite.skill1Interruptible = false;
                sprite.skill2Code = 780000;
                sprite.skill2AiGate = 30;
                sprite.skill2Power = sprite.attack * 13 / 10;
                sprite.skill2StartTick = 12;
                sprite.skill2EndTick = 12;
                sprite.skill2Interval = 1;
                sprite.skill2Chance = 100;
                sprite.skill2AiChance = 100;
                sprite.skill2Interruptible = false;
                sprite.skill3Code = sprite.attack * 15 / 100;
                sprite.skill3AiGate = 30;
                sprite.skill3Power = -105;
                sprite.skill3StartTick = 13;
                sprite.skill3EndTick = 44;
                sprite.skill3Interval = 1;
                sprite.skill3Chance = 7;
                sprite.skill3AiChance = 39;
                sprite.skill3Interruptible = false;
                break;
            case 18:
                sprite.skill1Code = 730000;
                sprite.skill1AiGate = 30;
                // Power is negative here: attack 100 gives -150.
                sprite.skill1Power = -(sprite.attack * 15 / 10);
                sprite.skill1StartTick = 8;
                sprite.skill1EndTick = 20;
                sprite.skill1Interval = 1;
                sprite.skill1Chance = 100;
                sprite.skill1AiChance = 100;
                sprite.skill1Interruptible = false;
                sprite.skill2Code = 740000;
                sprite.skill2AiGate = 30;
                sprite.skill2Power = sprite.attack;
                sprite.skill2StartTick = 15;
                sprite.skill2EndTick = 90;
                // Interval 5 across ticks 15–90, compared with 1 for most other skills.
                sprite.skill2Interval = 5;
                sprite.skill2Chance = 100;
                sprite.skill2AiChance = 100;
                sprite.skill2Interruptible = false;
                sprite.skill3Code = 1000000;
                sprite.skill3AiGate = 40;
                sprite.skill3Chance = 100;
                sprite.skill3AiChance = 100;
                break;
            case 19:
                sprite.skill1Code = sprite.attack * 13 / 10;
                sprite.skill1AiGate = 30;
                sprite.skill1Power = 0;
                sprite.skill1StartTick = 0;
                sprite.skill1EndTick = 0;
                sprite.skill1Interval = 1;
                sprite.skill1Chance = 100;
                sprite.skill1AiChance = 100;
                sprite.skill1Interruptible = false;
                sprite.skill2Code = 710000;
                sprite.skill2AiGate = 30;
                sprite.skill2Power = sprite.attack * 15 / 10;
                sprite.skill2StartTick = 13;
                sprite.skill2EndTick = 33;
                sprite.skill2Interval = 10;
                sprite.skill2Chance = 100;
                sprite.skill2AiChance = 100;
                sprite.skill2Interruptible = false;
                sprite.skill3Code = 720000;
                sprite.skill3AiGate = 30;
                // Doubling by shift and negating: attack 100 gives -200.
                sprite.skill3Power = -(sprite.attack << 1);
                sprite.skill3StartTick = 13;
                sprite.skill3EndTick = 34;
                sprite.skill3Interval = 2;
                sprite.skill3Chance = 100;
                sprite.skill3AiChance = 100;
                sprite.skill3Interruptible = false;
                break;
            case 20:
                sprite.skill1Code = sprite.attack * 10 / 10;
                sprite.skill1AiGate = 30;
                sprite.skill1Power = 0;
                sprite.skill1StartTick = 0;
                sprite.skill1EndTick = 0;
                sprite.skill1Interval = 1;
                sprite.skill1Chance = 100;
                sprite.skill1AiChance = 100;
                sprite.skill1Interruptible = false;
                sprite.skill2Code = 800000;
                sprite.skill2AiGate = 20;
                // Negates attack, multiplies by 8 and divides by 10: attack 100 gives -800/10 =
                // -80.
                sprite.skill2Power = (-sprite.attack << 3) / 10;
                sprite.skill2StartTick = 22;
                sprite.skill2EndTick = 70;
                sprite.skill2Interval = 2;
                sprite.skill2Chance = 18;
                sprite.skill2AiChance = 71;
                sprite.skill2Interruptible = false;
                sprite.skill3Code = 790000;
                sprite.skill3AiGate = 20;
                sprite.skill3Power = sprite.attack;
                sprite.skill3StartTick = 19;
                sprite.skill3EndTick = 19;
                sprite.skill3Interval = 1;
                sprite.skill3Chance = 100;
                sprite.skill3AiChance = 100;
                sprite.skill3Interruptible = false;
                break;
        }
    }

    /**
     * Rebuilds the hero's stats from scratch; it does nothing unless the sprite's type equals
     * GameCanvas.savedHero.
     */
    public static final void recalculateHeroStats(Sprite sprite) {
        if (sprite.type == GameCanvas.savedHero) {
            // Clearing comes first because applyBonus and applyItemEffects add with +=; without
            // it, each call would stack onto the previous totals.
            for (int i = 0; i < BattleScene.buffs.length; i++) {
                BattleScene.buffs[i] = 0;
            }
            for (int i = 0; i < GameCanvas.statusChances.length; i++) {
                GameCanvas.statusChances[i] = 0;
            }
            sprite.dotResist = 0;
            sprite.stunResist = 0;
            sprite.rootResist = 0;
            sprite.weakenResist = 0;
            sprite.silenceResist = 0;
            sprite.objectId = 1000;
            sprite.rank = GameCanvas.heroLevel[GameCanvas.currentHero];
            // Needs eventAction already attached to this sprite.
            sprite.eventAction.direction = -18;
            sprite.eventAction.score = 5;
            sprite.startState = 2;
            sprite.tick = 48;
            sprite.team = 0;
            sprite.moveSpeed = 10;
            // Rank 10 gives base attack 100, maxHp 800 and criticalChance 2 before any bonus.
            sprite.attack = sprite.rank * 10;
            sprite.maxHp = sprite.rank * 80;
            GameCanvas.criticalChance = (byte)(sprite.rank / 5);
            GameCanvas.maxEnergy = 200;
            // Applies all three bonus ids for the current hero, each adding into the sprite and
            // the shared chance and buff arrays.
            for (int i = 0; i < 3; i++) {
                applyBonus(i, sprite);
            }
            for (int i = 0; i < SpriteTables.equipment[GameCanvas.currentHero].length; i++) {
                // Only slots with tier above 0 are applied.
                if (SpriteTables.equipment[GameCanvas.currentHero][i].tier > 0) {
                    applyItemEffects(SpriteTables.equipment[GameCanvas.currentHero][i], sprite);
                }
            }
            // hp is only lowered to the new maximum, never raised.
            if (sprite.hp > sprite.maxHp) {
                sprite.hp = sprite.maxHp;
            }
            if (GameCanvas.energy > GameCanvas.maxEnergy) {
                GameCanvas.energy = GameCanvas.maxEnergy;
            }
            for (int i = 0; i < GameCanvas.statusChances.length; i++) {
                // Any value below 0 or above 75 becomes 75.
                if (GameCanvas.statusChances[i] < 0 || GameCanvas.statusChances[i] > 75) {
                    GameCanvas.statusChances[i] = 75;
                }
            }
            if (GameCanvas.criticalChance < 0 || GameCanvas.criticalChance > 75) {
                GameCanvas.criticalChance = 75;
            }
            // Has to follow the bonuses and items: the skill values read the final attack and
            // buffs[4], which item effect 17 adds to.
            applyUpgrade(sprite, 0, (byte)0);
            BattleScene.transformDuration = 400;
        }
    }

    /**
     * Returns this bonus's computed values in result and adds them to the sprite and shared arrays
     * only when sprite is non-null, so a null sprite just previews them. An unknown bonusId
     * returns four zeros.
     */
    public static final int[] applyBonus(final int bonusId, Sprite sprite) {
        int result[] = new int[4];
        switch (bonusId) {
            case 0:
                // At bonus level 2 this adds (75+40)*130/100 = 149 attack, and result[1] = 9
                // points of status chance.
                result[0] = (75 + 20 * SpriteTables.bonusLevels[GameCanvas.currentHero][0]) * (100 + SpriteTables.bonusLevels[GameCanvas.currentHero][0] * 15) / 100;
                result[1] = ((SpriteTables.bonusLevels[GameCanvas.currentHero][0] + 1) * 3);
                if (sprite != null) {
                    sprite.attack += result[0];
                    // Hero 0 gets status chance index 0, hero 1 index 2 and hero 2 index 3; any
                    // other hero gets none.
                    switch (GameCanvas.currentHero) {
                        case 0:
                            GameCanvas.statusChances[0] += result[1];
                            break;
                        case 1:
                            GameCanvas.statusChances[2] += result[1];
                            break;
                        case 2:
                            GameCanvas.statusChances[3] += result[1];
                            break;
                    }
                }
                break;
            case 1:
                // At bonus level 2: 460*130/100 = 598 maxHp, buffs[1] plus 15 and buffs[8] plus
                // 2/3+1 = 1.
                result[0] = (300 + 80 * SpriteTables.bonusLevels[GameCanvas.currentHero][1]) * (100 + SpriteTables.bonusLevels[GameCanvas.currentHero][1] * 15) / 100;
                result[1] = 5 * SpriteTables.bonusLevels[GameCanvas.currentHero][1] + 5;
                result[2] = SpriteTables.bonusLevels[GameCanvas.currentHero][1] / 3 + 1;
                if (sprite != null) {
                    sprite.maxHp += result[0];
                    BattleScene.buffs[1] += result[1];
                    BattleScene.buffs[8] += result[2];
                }
                break;
            case 2:
                // At bonus level 2: 230*130/100 = 299 maxHp, criticalChance plus 5, and result[2]
                // = 5*100*3/100 = 15, stored in buffs[7] as 150.
                result[0] = (150 + 40 * SpriteTables.bonusLevels[GameCanvas.currentHero][2]) * (100 + SpriteTables.bonusLevels[GameCanvas.currentHero][2] * 15) / 100;
                result[1] = ((SpriteTables.bonusLevels[GameCanvas.currentHero][2] << 1) + 1);
                result[2] = 5 * 100 * ((int)SpriteTables.bonusLevels[GameCanvas.currentHero][2] + 1) / 100;
                if (sprite != null) {
                    sprite.maxHp += result[0];
                    GameCanvas.criticalChance += result[1];
                    BattleScene.buffs[7] += result[2] * 10;
                }
                break;
        }
        return result;
    }

    /**
     * Returns null for tier below 1 or category above 2. Effects are stored as pairs, id at 2i and
     * value at 2i+1, and each formula uses value plus item.bonus. result has four slots, one per
     * effect, so effectCount must stay at 4 or less, as addRandomItem keeps it. Ids outside 1–23
     * leave their slot at 0.
     */
    public static final int[] applyItemEffects(final Item item, Sprite sprite) {
        int result[] = new int[4];
        if (item.tier >= 1) {
            if (item.category <= 2) {
                for (int i = 0; i < item.effectCount; i++) {
                    switch (item.effects[i << 1]) {
                        case 1:
                            // Value 6 with bonus 0 gives 8*6-3 = 45 attack.
                            result[i] = 8 * (item.effects[(i << 1) + 1] + item.bonus) - 3;
                            if (sprite != null) {
                                sprite.attack += result[i];
                            }
                            break;
                        case 2:
                            // Value 6 gives 1+18/10 = 2 critical chance.
                            result[i] = 1 + 3 * (item.effects[(i << 1) + 1] + item.bonus) / 10;
                            if (sprite != null) {
                                GameCanvas.criticalChance += result[i];
                            }
                            break;
                        case 3:
                            // Value 6 gives (7+18)/10 = 2.
                            result[i] = (7 + 3 * (item.effects[(i << 1) + 1] + item.bonus)) / 10;
                            if (sprite != null) {
                                BattleScene.buffs[0] += result[i];
                            }
                            break;
                        case 4:
                            result[i] = 6 + 4 * (item.effects[(i << 1) + 1] + item.bonus);
                            if (sprite != null) {
                                BattleScene.buffs[1] += result[i];
                            }
                            break;
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                            // Ids 5–9 map to statusChances indices 0–4; value 6 gives 4+48/10 = 8.
                            result[i] = 4 + 8 * (item.effects[(i << 1) + 1] + item.bonus) / 10;
                            if (sprite != null) {
                                GameCanvas.statusChances[item.effects[(i << 1)] - 5] += result[i];
                            }
                            break;
                        case 10:
                            // Value 6 gives 80+390 = 470 maxHp.
                            result[i] = 80 + 65 * (item.effects[(i << 1) + 1] + item.bonus);
                            if (sprite != null) {
                                sprite.maxHp += result[i];
                            }
                            break;
                        case 11:
                            result[i] = 4 + (item.effects[(i << 1) + 1] + item.bonus) / 2;
                            if (sprite != null) {
                                BattleScene.buffs[2] += result[i];
                            }
                            break;
                        case 12:
                            result[i] = 5 + 2 * (item.effects[(i << 1) + 1] + item.bonus);
                            if (sprite != null) {
                                BattleScene.buffs[3] += result[i];
                            }
                            break;
                        case 13:
                            result[i] = 5 + 2 * (item.effects[(i << 1) + 1] + item.bonus);
                            if (sprite != null) {
                                BattleScene.buffs[5] += result[i];
                            }
                            break;
                        case 14:
                            result[i] = (item.effects[(i << 1) + 1] + item.bonus);
                            if (sprite != null) {
                                BattleScene.buffs[6] += result[i];
                            }
                            break;
                        case 15:
                            result[i] = 1 + (item.effects[(i << 1) + 1] + item.bonus) / 14;
                            if (sprite != null) {
                                BattleScene.buffs[8] += result[i];
                            }
                            break;
                        case 16:
                            // Value 6 gives 300*28/1000 = 8, stored in buffs[7] times ten as 80,
                            // the same scaling applyBonus uses.
                            result[i] = 300 * (10 + 3 * (item.effects[(i << 1) + 1] + item.bonus)) / 1000;
                            if (sprite != null) {
                                BattleScene.buffs[7] += result[i] * 10;
                            }
                            break;
                        case 17:
                            result[i] = 5 + 3 * (item.effects[(i << 1) + 1] + item.bonus);
                            if (sprite != null) {
                                BattleScene.buffs[4] += result[i];
                            }
                            break;
                        case 18:
                            // Each resistance grows by 10 plus the full value: value 6 gives
                            // 10+60/10 = 16.
                            result[i] = 10 + 10 * (item.effects[(i << 1) + 1] + item.bonus) / 10;
                            if (sprite != null) {
                                sprite.dotResist += result[i];
                            }
                            break;
                        case 19:
                            result[i] = 10 + 10 * (item.effects[(i << 1) + 1] + item.bonus) / 10;
                            if (sprite != null) {
                                sprite.stunResist += result[i];
                            }
                            break;
                        case 20:
                            result[i] = 10 + 10 * (item.effects[(i << 1) + 1] + item.bonus) / 10;
                            if (sprite != null) {
                                sprite.rootResist += result[i];
                            }
                            break;
                        case 21:
                            result[i] = 10 + 10 * (item.effects[(i << 1) + 1] + item.bonus) / 10;
                            if (sprite != null) {
                                sprite.weakenResist += result[i];
                            }
                            break;
                        case 22:
                            result[i] = 10 + 10 * (item.effects[(i << 1) + 1] + item.bonus) / 10;
                            if (sprite != null) {
                                sprite.silenceResist += result[i];
                            }
                            break;
                        case 23:
                            // Value 6 gives 17+18 = 35 added to maxEnergy, which
                            // recalculateHeroStats starts at 200.
                            result[i] = 17 + 3 * (item.effects[(i << 1) + 1] + item.bonus);
                            if (sprite != null) {
                                GameCanvas.maxEnergy += result[i];
                            }
                            break;
                    }
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
        return result;
    }

    /**
     * Type 21 never drops (0). Otherwise a hit on the chance roll picks from dropTable, and a miss
     * returns 49.
     */
    public static final short rollDrop(final short enemyType, final byte rank) {
        if (enemyType == 21) {
            return 0;
        }
        int weightBonus = 0;
        // The bonus is added to every row's weight, so the 10 for types 16 and up flattens the
        // odds toward the rarer rows.
        if (enemyType >= 16) {
            weightBonus = 10;
        } else {
            weightBonus = 1;
        }
        // Threshold is 40 + 5 per variant plus buffs[6] capped at 10: variant 0 with no buff drops
        // on a roll below 40, variant 2 with buffs[6] 15 on a roll below 60.
        if (GraphicsUtil.randomIndex(100) < 40 + BattleScene.variant * 5 + ((BattleScene.buffs[6] > 10) ? 10 : BattleScene.buffs[6])) {
            // Column variant+1 must be 1–3, the widths of dropTable, so variant is expected in
            // 0–2.
            return pickWeighted(dropTable, BattleScene.variant + 1, weightBonus);
        }
        return 49;
    }

    /**
     * A category has room when some slot has tier 0 or less. Returns false at the first category
     * with room; a category with no slots counts as full.
     */
    public static final boolean allSlotsFull() {
        for(int i = 0; i < 3; i++) {
            int x = 0;
            while (x < SpriteTables.inventory[i].length && SpriteTables.inventory[i][x].tier > 0) {
                x++;
            }
            if (x < SpriteTables.inventory[i].length) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills the first free slot of one inventory category with a random item; false only when that
     * category has no free slot.
     */
    public static final boolean addRandomItem(int level, final int category, final int stopChance) {
        // Chapter 0 scales the given level: 10 becomes 4. A positive chapter ignores level:
        // chapter 7 gives 4. A negative chapter keeps level unchanged.
        if (BattleScene.chapter == 0) {
            level = level * 3 / 10 + 1;
        } else if (BattleScene.chapter > 0) {
            level = BattleScene.chapter * 5 / 10 + 1;
        }
        int i;
        // Finds the first slot with tier 0 or less. category must be 0–2, since it indexes
        // inventory and picks itemTable column category+1.
        for (i = 0; i < SpriteTables.inventory[category].length && SpriteTables.inventory[category][i].tier > 0; i++);
        if (i >= SpriteTables.inventory[category].length) {
            return false;
        }
        SpriteTables.inventory[category][i].category = (byte)category;
        // Tier is clamped to 1–5.
        SpriteTables.inventory[category][i].tier = (byte)level;
        if (SpriteTables.inventory[category][i].tier < 1) {
            SpriteTables.inventory[category][i].tier = 1;
        } else if (SpriteTables.inventory[category][i].tier > 5) {
            SpriteTables.inventory[category][i].tier = 5;
        }
        // Clears bonus and all four effect pairs so nothing from the slot's earlier item remains.
        SpriteTables.inventory[category][i].bonus = 0;
        for (int j = 0; j < 8; j++) {
            SpriteTables.inventory[category][i].effects[j] = 0;
        }
        SpriteTables.inventory[category][i].effectCount = 0;
        for (int j = 0; j < 8; j += 2) {
            // Each draw is independent, so the same effect id can appear more than once on an
            // item.
            SpriteTables.inventory[category][i].effects[j] = (byte)pickWeighted(itemTable, category + 1, 0);
            // Value is three per tier minus a random amount, for example tier 5 gives 15 less
            // randomIndex(3).
            SpriteTables.inventory[category][i].effects[j + 1] = (byte)(SpriteTables.inventory[category][i].tier * 3 - GraphicsUtil.randomIndex(3));
            SpriteTables.inventory[category][i].effectCount++;
            // Stops after this effect when the roll is at most stopChance + 8j, that is stopChance
            // plus 0, 16, 32 and 48 for the four pairs. With stopChance 40, the item ends after
            // one effect on a roll of 40 or less, or after two on 56 or less.
            if (GraphicsUtil.randomIndex(100) > stopChance + (j << 3)) {
            } else {
                return true;
            }
        }
        // Reached after the fourth effect; every path past the free-slot check returns true.
        return true;
    }

    public static final int calcPrice(int level) {
        // Level 1 costs 500*15*15/100 = 1125 and level 2 costs 700*20*20/100 = 2800. The
        // intermediate product fits in an int only up to level 73.
        level = (300 + level * 200) * (10 + level * 5) * (10 + level * 5) / 100;
        return level;
    }

    public static int calcEffectTotal(final Item item) {
        int total = 0;
        for (int i = 0; i < item.effectCount; i++) {
            // Each effect is worth its value times 30 plus tier; the sum is then scaled by 100%
            // for one effect, 130% for two and up to 190% for four. Tier 2 with values 6 and 5:
            // 32*11 = 352, then 352*130/100 = 457.
            total += (30 + item.tier) * item.effects[(i << 1) + 1];
        }
        total = total * (70 + item.effectCount * 30) / 100;
        return total;
    }

    public static int calcItemValue(final Item item) {
        // Tier 3 with bonus 1 gives (5+15)*(100+150)/100 = 50.
        int result = (5 + (5 * item.tier)) * (100 + (item.bonus * 150)) / 100;
        return result;
    }

    public static final int calcScore(int level) {
        if (level <= 0) return 0;
        // Level 5 gives 5*300*105/100 = 1575.
        level = level * 300 * (level + 100) / 100;
        return level;
    }

    /**
     * Maps level by chapter the same way addRandomItem does, then returns a base amount plus a
     * random amount of up to the same size, raised by buffs[5] percent.
     */
    public static final int rollGold(int level) {
        if (BattleScene.chapter == 0) {
            level = level * 3 / 10 + 1;
        } else if (BattleScene.chapter > 0) {
            level = BattleScene.chapter * 5 / 10 + 1;
        }
        // The divisor is 250 at variant 0, 200 at 1 and 150 at 2, and from variant 3 on it stays
        // at 100.
        int var = (250 - BattleScene.variant * 50);
        if (var <= 100) var = 100;
        // Level 4 at variant 0: 110*175/250 = 77, so gold is 77 plus randomIndex(77); with
        // buffs[5] at 20, a 100 becomes 120.
        var = (30 + level * 20) * (75 + level * 25) / var;
        int result = var + GraphicsUtil.randomIndex(var);
        if (BattleScene.buffs[5] > 0) {
            result += (result * BattleScene.buffs[5]) / 100;
        }
        return result;
    }


    // Weighted random pick over table rows; returns the id in column 0 of the chosen row
    private static final short pickWeighted(short[][] table, final int column, final int weightBonus) {
        // The total starts from row 0's stored column sum and gains weightBonus once for each row,
        // or just the row's weight when that is positive but smaller. With dropTable column 1 and
        // bonus 1 the total is 318+7 = 325, matching the row weights 11, 11, 11, 96, 96, 96 and 4,
        // so draws 0–10 give id 41 and 33–128 give 44.
        short result = 0;
        int sum = 0;
        int[] weights;

        weights = new int[table.length];
        weights[0] = table[0][column];

        for (int i = 1; i < weights.length; i++) {
            weights[i] = table[i][column] + weightBonus;
            weights[0] += ((weights[i] >= weightBonus) ? weightBonus : ((weights[i] > 0) ? weights[i] : 0));
        }
        if (weights[0] > 0) {
            int random = GraphicsUtil.randomIndex(weights[0]);

            // Walks the rows by running sum; a row with weight 0 or less is never chosen and adds
            // nothing to the sum.
            for (int i = 1; i < weights.length; i++) {
                if (random < sum + weights[i]) {
                    return table[i][0];
                }
                if (weights[i] > 0) {
                    sum += weights[i];
                }
            }
        }
        // 0 is returned when the total is not positive, or when the draw passes every row because
        // row 0 no longer matches the column sum.
        return result;
    }

        /**
         * Lists the option numbers open for a faction and content value, each listed only if
         * StageState.isUnlocked reports it. Only faction 6 yields entries, at most three, so seven
         * slots suffice.
         */
        public static final int[] addPartyEntryOptions(int faction, int availableContent) {
    int[] result = new int[7]; // [0]=count, [1..n]=available options
    // count starts at 1, so result[0] ends as one more than the number of options: 1 means none,
    // and entries sit at indices 1 to result[0]-1.
    int count = 1;
    switch (faction) {
        case 6:
            switch (availableContent) {
                case 1:
                    // Content 1 offers 2, 3 and 4 in that order; the other content values offer
                    // one stage-specific option and then 4.
                    if (StageState.isUnlocked(2)) {
                        result[count++] = 2;
                    }
                    if (StageState.isUnlocked(3)) {
                        result[count++] = 3;
                    }
                    if (StageState.isUnlocked(4)) {
                        result[count++] = 4;
                    }
                    break;
                case 2:
                    if (StageState.isUnlocked(4)) {
                        result[count++] = 4;
                    }
                    break;
                case 3:
                    if (StageState.isUnlocked(4)) {
                        result[count++] = 4;
                    }
                    break;
                case 4:
                    if (StageState.isUnlocked(6)) {
                        result[count++] = 6;
                    }
                    if (StageState.isUnlocked(4)) {
                        result[count++] = 4;
                    }
                    break;
                case 5:
                    if (StageState.isUnlocked(4)) {
                        result[count++] = 4;
                    }
                    break;
                case 6:
                    if (StageState.isUnlocked(5)) {
                        result[count++] = 5;
                    }
                    if (StageState.isUnlocked(4)) {
                        result[count++] = 4;
                    }
                    break;
                case 7:
                    if (StageState.isUnlocked(7)) {
                        result[count++] = 7;
                    }
                    if (StageState.isUnlocked(4)) {
                        result[count++] = 4;
                    }
                    break;
            }
            break;
        default:
            break;
    }
    result[0] = count;
    return result;
}

    /**
     * False when there are no options. Otherwise true on the first listed option below 2 whose
     * node is in state 3, or in state 2 and active.
     */
    public static final boolean hasRareOption(int faction, int tier) {
        int[] options = addPartyEntryOptions(faction, tier);
        // Result encoding: [0]=count, [1..] = option indices
        if (options[0] == 1) {
            return false;
        } else {
            // The bound i < options[0] covers exactly the filled entries, since options[0] is one
            // more than their count.
            for (int i = 1; i < options[0]; i++) {
                if (options[i] < 2) {
                    // isActive is consulted only for a node in state 2, through short-circuit
                    // evaluation.
                    if (StageState.nodes[options[i]].state == 3 ||
                        (StageState.nodes[options[i]].state == 2 && StageState.isActive(options[i]))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * False when there are no options; otherwise true on the first listed option below 2 whose
     * node is in state 1.
     */
    public static final boolean hasCommonOption(int faction, int tier) {
        int[] options = addPartyEntryOptions(faction, tier);
        // Result encoding: [0]=count, [1..] = option indices
        if (options[0] == 1) {
            return false;
        } else {
            for (int i = 1; i < options[0]; i++) {
                // The node state is read before the < 2 test, so StageState.nodes is indexed at
                // every listed option number, including 2–7.
                if (StageState.nodes[options[i]].state == 1 && options[i] < 2) {
                    return true;
                }
            }
        }
        return false;
    }
}
