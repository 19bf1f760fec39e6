package unnamed;

import static org.junit.Assert.*;

import java.util.Random;
import org.junit.After;
import org.junit.Test;

/**
 * The engine rules the jobs rest on, run without a phone: hero and enemy stats, rewards, collisions and chance,
 * the map script runner, the key codes. Random draws are scripted through GameCanvas.random.
 */
public class RulesTest {
    /** Hands out the given numbers as nextInt(), so GraphicsUtil.randomIndex(n) gives each of them (all below n). */
    static final class Dice extends Random {
        final int[] values;
        int used;

        Dice(int... values) {
            this.values = values;
        }

        public int nextInt() {
            return values[used++];
        }
    }

    @After
    public void restore() {
        GameCanvas.random = new Random();
        BattleScene.chapter = -1;
        BattleScene.level = 0;
        BattleScene.variant = 0;
        java.util.Arrays.fill(BattleScene.buffs, (short) 0);
        SpriteTables.bonusLevels[0][2] = 0;
    }

    static Sprite sprite(int type) {
        Sprite s = new Sprite((short) type);
        GameBalance.attachStatusData(s);
        return s;
    }

    @Test
    public void heroStatsFromLevelAndExperienceCurve() {
        GameCanvas.currentHero = 0;
        GameCanvas.savedHero = 0;
        GameCanvas.heroLevel[0] = 10;
        SpriteTables.equipment = new Item[][] {{new Item()}, {new Item()}, {new Item()}};
        GameCanvas.energy = 300;
        Sprite hero = sprite(0);
        hero.hp = 5000;
        GameBalance.recalculateHeroStats(hero);
        assertEquals("level", 10, hero.rank);
        assertEquals("attack: 10 a level + bonus 0", 100 + 75, hero.attack);
        assertEquals("hp: 80 a level + bonuses 1 and 2", 800 + 300 + 150, hero.maxHp);
        assertEquals("hp capped", 1250, hero.hp);
        assertEquals("critical %: level / 5 + bonus 2", 2 + 1, GameCanvas.criticalChance);
        assertEquals("critical damage bonus", 5, BattleScene.buffs[1]);
        assertEquals("energy capped", 200, GameCanvas.energy);
        assertEquals("hero 0's skill 1 hits for 125 % of attack", 175 * 125 / 100, hero.skill1Code);
        assertEquals("combo length", 4, BattleScene.comboLength);

        Sprite enemy = sprite(7);
        enemy.attack = 33;
        GameBalance.recalculateHeroStats(enemy);
        assertEquals("only the hero's type is reset", 33, enemy.attack);

        SpriteTables.bonusLevels[0][2] = 2; // bonus 2 at level 2, bonus 1 still at 0
        GameBalance.recalculateHeroStats(hero);
        assertEquals("bonus 2's hp follows its own level", 800 + 300 + 230 * 130 / 100, hero.maxHp);

        assertEquals(52, GameBalance.experienceForLevel(1));
        assertEquals(1290, GameBalance.experienceForLevel(10));
        for (int level = 1; level < 99; level++) {
            assertTrue("experience needed grows", GameBalance.experienceForLevel(level + 1) > GameBalance.experienceForLevel(level));
        }
    }

    @Test
    public void enemyStatsByTypeAndLevelThenUpgrade() {
        BattleScene.slotIds[7] = BattleScene.slotIds[16] = 0; // their images count as loaded
        BattleScene.chapter = 0;
        Sprite soldier = sprite(7);
        GameBalance.initStats(soldier, 10);
        assertEquals("base 750 hp, type 7: 80 %", 600, soldier.maxHp);
        assertEquals("base 45 attack, type 7: 80 %", 36, soldier.attack);
        assertEquals(10, soldier.rank);
        assertEquals("experience reward", 4 + 10 * 3, soldier.expReward);
        assertEquals("outside the story it starts at full hp", 600, soldier.hp);

        BattleScene.level = 2;
        Sprite elite = sprite(16);
        GameBalance.initStats(elite, 0);
        assertEquals("no level given: 5 per story level", 10, elite.rank);
        assertEquals("type 16: 270 % hp", 2025, elite.maxHp);
        assertEquals("type 16: 140 % attack", 63, elite.attack);
        assertEquals(20 + 10 * 10, elite.expReward);

        BattleScene.variant = 1;
        GameBalance.applyUpgrade(soldier, 2, (byte) 100);
        assertEquals("+100 % hp, +200 a difficulty step", 600 + 600 + 200, soldier.maxHp);
        assertEquals("+50 % attack, +25 a difficulty step", 36 + 18 + 25, soldier.attack);
        assertEquals(1400, soldier.hp);
        assertEquals(90, soldier.chaseChance);
        assertEquals(100, soldier.effectId);
        assertEquals("upgrade 2 gives type 7 its skill", 79 * 50 / 100, soldier.skill1Code);
    }

    static void assertDrop(int expected, int enemyType, int... dice) {
        Dice d = new Dice(dice);
        GameCanvas.random = d;
        assertEquals("drop of type " + enemyType + " with dice " + java.util.Arrays.toString(dice), expected,
                GameBalance.rollDrop((short) enemyType, (byte) 0));
        assertEquals("dice used", dice.length, d.used);
    }

    @Test
    public void rewardsFollowTheTables() {
        // 40 % drop an item; the item rows weigh 10,10,10,95,95,95,3 (+1 each, +10 each for elites 16+)
        assertDrop(41, 6, 39, 10);
        assertDrop(42, 6, 39, 11);
        assertDrop(50, 6, 39, 324);
        assertDrop(49, 6, 40);
        assertDrop(41, 16, 39, 19);
        assertDrop(42, 16, 39, 20);
        assertDrop(0, 21);
        BattleScene.variant = 2; // harder: 50 %, third column
        assertDrop(41, 6, 49, 15);
        assertDrop(49, 6, 50);

        BattleScene.variant = 0;
        BattleScene.chapter = 0; // endless: wave 0 counts as level 1
        GameCanvas.random = new Dice(5);
        assertEquals("gold: 50 * 100 / 250 + dice", 20 + 5, GameBalance.rollGold(0));
        BattleScene.buffs[5] = 50;
        GameCanvas.random = new Dice(5);
        assertEquals("gold bonus %", 25 + 12, GameBalance.rollGold(0));
    }

    @Test
    public void boxesCollideOnlyWhenTheyOverlap() {
        int[] a = {0, 0, 10, 20};
        assertEquals(1, GraphicsUtil.collides(a, new int[] {9, 19, 5, 5}));
        assertEquals(1, GraphicsUtil.collides(a, new int[] {-4, 5, 5, 2}));
        assertEquals(1, GraphicsUtil.collides(a, new int[] {2, 2, 2, 2}));
        assertEquals("touching on the right", 0, GraphicsUtil.collides(a, new int[] {10, 0, 5, 5}));
        assertEquals("touching below", 0, GraphicsUtil.collides(a, new int[] {0, 20, 5, 5}));
        assertEquals("apart on one axis only", 0, GraphicsUtil.collides(a, new int[] {2, 30, 5, 5}));
        assertEquals("no box", 0, GraphicsUtil.collides(a, null));
    }

    @Test
    public void randomIndexStaysInRange() {
        GameCanvas.random = new Dice(Integer.MIN_VALUE, Integer.MAX_VALUE, -1, -7, 7);
        for (int i = 0; i < 5; i++) {
            int n = GraphicsUtil.randomIndex(7);
            assertTrue(n + " out of 0..6", n >= 0 && n < 7);
        }
        assertEquals("no choice", 0, GraphicsUtil.randomIndex(0));
    }

    static StatusData step(int id, int opcode, int param, int next) {
        StatusData s = new StatusData();
        s.x = (short) id;
        s.direction = (byte) opcode;
        s.cooldown = param;
        s.y = (short) next;
        return s;
    }

    @Test
    public void scriptRunsItsChainByNextIdHoldingAndResumingOnTrigger() {
        BattleScene scene = new BattleScene(null);
        Audio.stopAll();
        Audio.addStep(step(3, -5, 0, -1)); // page 41
        Audio.addStep(step(2, -7, 2, 3)); // hold 2 frames
        Audio.addStep(step(9, -2, 0, -1)); // never reached
        Audio.addStep(step(0, -38, 1, 1)); // notice page 63
        Audio.addStep(step(1, -13, 5, 2)); // camera focus: goes on in the same frame
        assertTrue("a map with step 0 starts its script", Audio.isRunning());

        Audio.update();
        assertEquals(63, scene.nextPage);
        scene.nextPage = 0;
        Audio.update();
        assertEquals("steps 1 and 2 ran in one frame", 2, Audio.heldFrames());
        for (int i = 0; i < 2; i++) {
            Audio.update();
            assertEquals("held", 0, scene.nextPage);
        }
        Audio.update();
        assertEquals("step 3 after the hold", 41, scene.nextPage);
        assertFalse(Audio.isRunning());
        Audio.update();
        assertEquals(41, scene.nextPage);

        Audio.trigger(0); // a camera pan arrived
        Audio.update();
        assertEquals(63, scene.nextPage);
        Audio.stopAll();
    }

    @Test
    public void keysMapToGameCodes() {
        int[][] map = {{-1, 2}, {'2', 2}, {-2, 8}, {'8', 8}, {-3, 4}, {'4', 4}, {-4, 6}, {'6', 6}, {-5, 5}, {'5', 5},
                {'1', 1}, {'3', 3}, {'7', 7}, {'9', 9}, {-6, 10}, {-7, 11}, {'*', 12}, {'#', '#'}};
        for (int[] m : map) {
            assertEquals("key " + m[0], m[1], KeyMapper.mapKey(m[0]));
        }
    }
}
