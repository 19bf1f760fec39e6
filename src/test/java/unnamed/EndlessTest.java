package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

/** Endless mode (waves, defeat, result page 50, score upload through Dialog.showScore). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EndlessTest {
    @BeforeClass public static void boot() throws Exception { Play.boot(0); }
    @AfterClass public static void down() { Phone.stop(); }

    /** "Endless" from the main menu, until the battle runs. */
    static void startEndless() {
        assertTrue("at the main menu", until(100, false, () -> GameCanvas.gameState == 0));
        row(2);
        Phone.tap('5');
        assertTrue("battle reached", until(300, false, () -> page() == 41 && GameCanvas.fadeTimer == 0));
        assertEquals(0, BattleScene.chapter);
    }

    /** The hero kills the whole wave: every enemy, weakened to 1 hp, is put in front of him, facing him, and he attacks. */
    static void clearWave() {
        int wave = BattleScene.level;
        Phone.tap(Phone.RIGHT);
        assertTrue("wave cleared", until(400, false, () -> {
            if (BattleScene.level != wave) return true;
            Sprite h = hero();
            for (Sprite o : world().objects) {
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
        BattleScene.timeLimit = 1;
        assertTrue("defeat page 42", until(200, false, () -> page() == 42));
    }

    @Test public void a_endlessRunEndsWithResultAndScoreUpload() {
        startEndless();
        clearWave();
        assertEquals("wave number after the first wave", 1, BattleScene.level);
        int bestBefore = GameCanvas.maxLevel, timeBefore = GameCanvas.totalTime, hitsBefore = GameCanvas.totalHits;
        heroDies();
        assertTrue("endless result page 50", until(60, false, () -> page() == 50));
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
