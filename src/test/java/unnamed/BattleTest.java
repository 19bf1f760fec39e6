package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

/** The battle (page 41). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    @BeforeClass public static void boot() throws Exception { Play.boot(0); }
    @AfterClass public static void down() { Phone.stop(); }

    /** Story from the menu; its dialogue and hint skipped with the left soft key, until page 41. */
    static void toBattle() {
        if (GameCanvas.gameState == -6 || GameCanvas.gameState == -11) Phone.tap(Phone.SOFT_RIGHT);
        if (page() < 0 || hero().hp <= 0) {
            assertTrue(until(200, () -> GameCanvas.gameState == 0));
            Phone.tap('5');
        }
        battle(300);
    }

    static boolean isEnemy(Sprite o) {
        return o != null && o.type >= 6 && o.type <= 25 && o.hp > 0;
    }

    /** Sends every enemy far away (out of the AI's reach), so the hero acts alone. */
    static void calm() {
        for (Sprite o : world().objects) {
            if (isEnemy(o)) o.x = 3000;
        }
        Phone.frames(2);
    }

    /** An enemy put just in front of the hero (who faces right), facing him. */
    static Sprite enemyInFront(int dx) {
        Sprite h = hero();
        for (Sprite o : world().objects) {
            if (isEnemy(o)) {
                o.y = h.y;
                o.x = h.x + dx;
                o.animDir = 3;
                return o;
            }
        }
        throw new AssertionError("no enemy left");
    }

    static void faceRight() {
        Phone.tap(Phone.RIGHT);
        assertTrue(until(20, () -> hero().state == 2));
    }

    static String shownTexts() throws Exception {
        StringBuilder b = new StringBuilder();
        java.lang.reflect.Field f = Palette.class.getDeclaredField("text");
        f.setAccessible(true);
        for (Palette p : world().floatingTexts) {
            if (p != null && p.active > 0 && p.kind == 1) b.append(f.get(p)).append('|');
        }
        return b.toString();
    }

    static int bagItems() {
        int n = 0;
        for (int i = 0; i < 3; i++) {
            for (Item it : SpriteTables.inventory[i]) if (it.tier > 0) n++;
        }
        return n;
    }

    /** From the story's first room, the hero walks and his attack hurts an enemy. */
    @Test public void a_battle() {
        toBattle();
        Sprite h = hero();
        int x = h.x;
        Phone.press(Phone.RIGHT);
        Phone.frames(8);
        Phone.release(Phone.RIGHT);
        assertTrue("hero walked right", h.x > x);
        assertTrue(until(20, () -> h.state == 2));
        Sprite e = enemyInFront(30);
        assertTrue("enemy hurt", until(60, () -> {
            if (h.state == 2) Phone.tap('5');
            return e.hp < e.maxHp;
        }));
    }

    /** The HUD: the hero's hp bar shrinks with his hp. */
    @Test public void b_hud() {
        toBattle();
        calm();
        Sprite h = hero();
        int barY = 320 - ImageBank2.images[ImageBank2.load("IU01")].getHeight() + 19 + 5;
        h.hp = h.maxHp;
        Phone.frames(3);
        int full = Phone.screenshot().getRGB(44 + 90, barY);
        h.hp = h.maxHp / 4;
        assertTrue(until(40, () -> Phone.screenshot().getRGB(44 + 90, barY) != full));
        assertEquals(full, Phone.screenshot().getRGB(44 + 10, barY));
    }

    /** A skill without enough energy shows the alert and costs nothing; with it, the skill runs and costs its rate. */
    @Test public void c_skillEnergy() throws Exception {
        toBattle();
        calm();
        Sprite h = hero();
        GameCanvas.energy = GameBalance.BASE_RATES[0] - 1;
        Phone.tap('1');
        Phone.frames(2);
        assertEquals(GameBalance.BASE_RATES[0] - 1, GameCanvas.energy);
        assertNotEquals(7, h.state);
        assertTrue(shownTexts(), shownTexts().contains(Texts.alerts[9]));
        GameCanvas.energy = GameCanvas.maxEnergy;
        Phone.tap('1');
        assertEquals(GameCanvas.maxEnergy - GameBalance.BASE_RATES[0], GameCanvas.energy);
        assertEquals(7, h.state);
        assertTrue("skill ends", until(100, () -> h.state == 2));
    }

    /** Pressing 5 again and again: the combo counts up to comboLength hits and then starts again. */
    @Test public void d_combo() {
        toBattle();
        calm();
        int max = 0;
        boolean restarted = false;
        for (int i = 0; i < 120 && !restarted; i++) {
            Phone.tap('5');
            int c = BattleScene.comboStep;
            restarted = max == BattleScene.comboLength && c == 1;
            max = Math.max(max, c);
        }
        assertEquals(BattleScene.comboLength, max);
        assertTrue("combo starts again", restarted);
    }

    /** 7 uses a transformation charge; the hero transforms, 7 then is the super skill, and the form ends after its time. */
    @Test public void e_transformation() throws Exception {
        toBattle();
        calm();
        Sprite h = hero();
        int type = h.type;
        BattleScene.transformCharges = 1 - BattleScene.buffs[8];
        BattleScene.transformTimer = 0;
        faceRight();
        Phone.tap('7');
        assertEquals("a charge used", -BattleScene.buffs[8], BattleScene.transformCharges);
        assertTrue("transformed", until(150, () -> BattleScene.transformTimer > 0 && h.state == 2));
        assertEquals(type + 3, h.type);
        GameCanvas.energy = GameCanvas.maxEnergy;
        Phone.tap('7');
        assertEquals("super skill", 9, h.state);
        assertTrue(GameCanvas.energy < GameCanvas.maxEnergy - GameBalance.BASE_RATES[2] / 2);
        assertTrue(until(100, () -> h.state == 2));
        BattleScene.transformTimer = 3;
        assertTrue("form ends", until(20, () -> BattleScene.transformTimer == 0));
        assertEquals(type, h.type);
        Phone.tap('7');
        assertNotEquals(9, h.state);
        assertTrue(shownTexts(), shownTexts().contains(Texts.alerts[10]));
    }

    /** An enemy next to the hero attacks him: his hp goes down. */
    @Test public void f_enemyHits() {
        toBattle();
        calm();
        Sprite h = hero();
        h.hp = h.maxHp;
        faceRight();
        enemyInFront(40);
        assertTrue("hero hurt", until(200, () -> h.hp < h.maxHp));
    }

    /** Walking into the chest: with a full bag it stays ("bag full"); with room, it gives an item and a rain of loot. */
    @Test public void g_chest() throws Exception {
        toBattle();
        calm();
        Sprite chest = null;
        for (Sprite o : world().objects) if (o != null && o.type == 50 && o.state != 0) chest = o;
        assertNotNull(chest);
        for (int i = 0; i < 3; i++) for (Item it : SpriteTables.inventory[i]) it.tier = 1;
        Sprite h = hero();
        h.y = chest.y;
        h.x = chest.x - 40;
        Phone.press(Phone.RIGHT);
        final Sprite c = chest;
        assertTrue("bag full shown", until(40, () -> {
            try { return shownTexts().contains(Texts.labels[7]); } catch (Exception e) { throw new IllegalStateException(e); }
        }));
        Phone.release(Phone.RIGHT);
        assertEquals(2, chest.state);
        for (int i = 0; i < 3; i++) for (Item it : SpriteTables.inventory[i]) it.tier = 0;
        int loot = GameCanvas.money + SpriteTables.inventory[3][0].count + SpriteTables.inventory[3][1].count + SpriteTables.inventory[3][2].count;
        assertTrue("chest opened", until(20, () -> c.state == 0));
        assertEquals(1, bagItems());
        assertTrue(shownTexts(), shownTexts().matches(".*\\+1\\|.*"));
        assertTrue("loot rains", until(40, () -> GameCanvas.money + SpriteTables.inventory[3][0].count
                + SpriteTables.inventory[3][1].count + SpriteTables.inventory[3][2].count > loot));
    }

    /** Killing an enemy with enough experience for the next level levels the hero up: hp and energy refilled. */
    @Test public void h_levelUp() {
        toBattle();
        calm();
        Sprite h = hero();
        int lv = GameCanvas.heroLevel[GameCanvas.currentHero];
        GameCanvas.heroExp[GameCanvas.currentHero] = GameBalance.experienceForLevel(lv) - 1;
        h.hp = h.maxHp / 2;
        GameCanvas.energy = 0;
        faceRight();
        Sprite e = enemyInFront(30);
        e.hp = 1;
        assertTrue("enemy killed", until(60, () -> {
            if (h.state == 2) Phone.tap('5');
            return e.hp <= 0;
        }));
        assertEquals(lv + 1, GameCanvas.heroLevel[GameCanvas.currentHero]);
        assertEquals(lv + 1, h.rank);
        assertEquals(h.maxHp, h.hp);
        assertEquals(GameCanvas.maxEnergy, GameCanvas.energy);
        assertTrue(GameCanvas.heroExp[GameCanvas.currentHero] < GameBalance.experienceForLevel(lv + 1));
    }

    /** The time limit: when it runs out the hero dies and the defeat page follows. */
    @Test public void z_timeLimit() {
        toBattle();
        calm();
        BattleScene.timeLimit = 2;
        assertTrue("hero killed", until(80, () -> hero().hp == 0));
        assertTrue("defeat", until(100, () -> page() == 42));
    }
}
