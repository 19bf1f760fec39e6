package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runners.MethodSorters;

/** Job 8: endless mode (waves, defeat, result page 50, score upload through Dialog.showScore). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndlessTest {
    @BeforeClass public static void boot() throws Exception { Phone.start("src/main/jad/game.jad"); }
    @AfterClass public static void down() { Phone.stop(); }

    static Object get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static BattleScene scene() {
        return Phone.current() instanceof GameCanvas ? (BattleScene) get(Phone.current(), "scene") : null;
    }

    static int page() {
        BattleScene s = scene();
        return s == null ? -99 : s.delay;
    }

    static boolean until(int frames, BooleanSupplier c) {
        for (int i = 0; i < frames && !c.getAsBoolean() && Phone.crashes.isEmpty(); i++) {
            Phone.frames(1);
        }
        return c.getAsBoolean();
    }

    /** Waits up to ms milliseconds (the dialog's own thread paints without pause, so frames say little there). */
    static boolean within(long ms, BooleanSupplier c) {
        for (long t = 0; t < ms && !c.getAsBoolean(); t += 20) {
            Phone.sleep(20);
        }
        return c.getAsBoolean();
    }

    static Sprite hero() {
        return scene().world.objects[scene().world.selectedIndex];
    }

    static boolean isEnemy(Sprite o) {
        return o != null && o.state != 0 && o.type >= 6 && o.type <= 25 && o.hp > 0;
    }

    static int enemies() {
        int n = 0;
        for (Sprite o : scene().world.objects) {
            if (isEnemy(o)) n++;
        }
        return n;
    }

    /** "Endless" from the main menu, until the battle runs. */
    static void startEndless() {
        GameCanvas canvas = (GameCanvas) Phone.current();
        assertTrue("at the main menu", until(100, () -> GameCanvas.gameState == 0));
        while (canvas.selectedIndex != 2) Phone.tap(Phone.DOWN);
        Phone.tap('5');
        assertTrue("battle reached", until(300, () -> page() == 41 && GameCanvas.fadeTimer == 0));
        assertEquals(0, BattleScene.chapter);
    }

    /** The hero kills the whole wave: every enemy, weakened to 1 hp, is put in front of him, facing him, and he attacks. */
    static void clearWave() {
        int wave = BattleScene.level;
        Phone.tap(Phone.RIGHT);
        assertTrue("wave cleared", until(400, () -> {
            if (BattleScene.level != wave) return true;
            Sprite h = hero();
            for (Sprite o : scene().world.objects) {
                if (isEnemy(o)) {
                    o.hp = 1;
                    o.x = h.x + 30;
                    o.y = h.y;
                    o.animDir = 3;
                }
            }
            if (h.state == 2) Phone.tap('5');
            return false;
        }));
    }

    /** The time limit runs out: the game's own death of the hero. */
    static void heroDies() {
        BattleScene.highScore = 1;
        assertTrue("defeat page 42", until(200, () -> page() == 42));
    }

    @Test public void a_endlessRunEndsWithResultAndScoreUpload() {
        startEndless();
        clearWave();
        assertEquals("wave number after the first wave", 1, BattleScene.level);
        int bestBefore = GameCanvas.maxLevel, timeBefore = GameCanvas.totalTime, hitsBefore = GameCanvas.totalHits;
        heroDies();
        assertTrue("endless result page 50", until(60, () -> page() == 50));
        assertEquals("best wave", Math.max(bestBefore, 1), GameCanvas.maxLevel);
        assertEquals("time added up", timeBefore + BattleScene.timer, GameCanvas.totalTime);
        assertEquals("kills added up", hitsBefore + BattleScene.hits, GameCanvas.totalHits);

        BattleScene.timer = 40;
        Phone.tap(Phone.SOFT_LEFT);
        assertTrue("score dialog", within(2000, () -> Phone.current() instanceof Dialog));
        Dialog d = (Dialog) Phone.current();
        assertTrue((String) get(d, "message"), ((String) get(d, "message")).contains("\uff1a" + (1 * 100 + 40 * 5) + "%n%"));

        Phone.tap(Phone.SOFT_LEFT); // upload
        assertTrue("stand-in reply shown: " + get(d, "message"), within(3000, () -> String.valueOf(get(d, "message")).contains("\u7b2c1\u540d")));
        Phone.tap(Phone.SOFT_RIGHT);
        assertTrue("back to the game's menu", within(2000, () -> Phone.current() instanceof GameCanvas && GameCanvas.gameState == 0));
        assertFalse(GameCanvas.inGame);
        assertEquals(-99, page());
        assertEquals(0, Phone.crashes.size());
    }

    @Test public void b_clearedWaveSpawnsTheNextOneGrowingToTen() {
        startEndless();
        assertEquals(0, BattleScene.level);
        clearWave();
        assertEquals(1, BattleScene.level);
        assertEquals("3 + wave/2 enemies", 3, enemies());
        clearWave();
        assertEquals(2, BattleScene.level);
        assertEquals("3 + wave/2 enemies", 4, enemies());
        BattleScene.level = 40;
        clearWave();
        assertEquals(41, BattleScene.level);
        assertEquals("at most 10 enemies", 10, enemies());
        assertEquals(41, page());
        assertEquals(0, Phone.crashes.size());
    }
}
