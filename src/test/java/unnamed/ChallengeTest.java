package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.util.Map;
import java.util.TreeMap;
import org.junit.*;
import org.junit.runners.MethodSorters;

/** Challenge (waves to the end, the reward, the unlock of the next difficulty or chapter). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChallengeTest {
    static GameCanvas canvas;

    @BeforeClass public static void boot() throws Exception { canvas = Play.boot(3); }

    @AfterClass public static void down() { Phone.stop(); }

    @After public void noCrash() { assertEquals("crashes", "[]", Phone.crashes.toString()); }

    static String message() { return (String) get(GameCanvas.class, canvas, "message"); }

    /** Chapter and difficulty set on the menu with LEFT/RIGHT, as the user does. */
    static void choose(int chapter, int difficulty) {
        row(4);
        while ((Byte) get(GameCanvas.class, canvas, "chapterChoice") != chapter) Phone.tap(Phone.RIGHT);
        row(5);
        while ((Byte) get(GameCanvas.class, canvas, "variantChoice") != difficulty) Phone.tap(Phone.RIGHT);
        row(1);
    }

    static void startChallenge(int chapter, int difficulty) {
        toMenu();
        choose(chapter, difficulty);
        Phone.tap('5');
        assertTrue("battle reached", until(400, false, () -> page() == 41 && GameCanvas.fadeTimer == 0));
    }

    /** Kills every wave (enemies left with 1 hp in front of the hero, who attacks); returns the enemies each wave had. */
    static Map<Integer, Integer> playWaves() {
        Map<Integer, Integer> waves = new TreeMap<>();
        assertTrue("waves to the end", until(1500, false, () -> {
            if (!waves.containsKey((int) BattleScene.level) && !roomClear()) {
                waves.put((int) BattleScene.level, enemies());
            }
            Sprite h = hero();
            for (Sprite o : world().objects) {
                if (isEnemy(o) && (o.state == 2 || o.state == 3)) inFront(o, h);
            }
            if (h.state == 2) Phone.tap('5');
            return roomClear();
        }));
        return waves;
    }

    static void useExit() {
        exit();
        assertTrue("back to the menu", until(60, false, () -> GameCanvas.gameState == 0 && scene() == null));
    }

    /** Chapter 1 fights waves up to wave 5, pays its reward, and opens its next difficulty. */
    @Test public void a_wavesRewardUnlock() {
        toMenu();
        choose(1, 1);
        Phone.tap('5');
        Phone.frames(2);
        assertEquals("difficulty 1 locked", 0, GameCanvas.gameState);
        assertEquals(Texts.alerts[0], message());

        startChallenge(1, 0);
        int money = GameCanvas.money;
        Map<Integer, Integer> waves = playWaves();
        assertEquals("{1=3, 2=6, 3=9, 4=10}", waves.toString());
        assertEquals(5, BattleScene.level);
        assertEquals("reward", money + 300, GameCanvas.money);
        assertEquals(Texts.labels[2] + Texts.labels[3] + 300, message());
        assertTrue("next difficulty unlocked", canvas.unlockedFlags[0]);
        useExit();

        choose(1, 1);
        Phone.tap('5');
        assertTrue("difficulty 1 starts", until(10, false, () -> GameCanvas.gameState == -7));
        assertEquals(1, BattleScene.variant);
    }

    /** A challenge cleared before pays nothing the second time. */
    @Test public void b_secondClearPaysNothing() {
        canvas.unlockedFlags[0] = true;
        startChallenge(1, 0);
        int money = GameCanvas.money;
        playWaves();
        assertEquals(money, GameCanvas.money);
        assertEquals(Texts.labels[2], message());
    }

    /** From chapter 8 on, a wave has one enemy more than its number, of the chapter's own kind (16 + chapter - 8). */
    @Test public void c_laterChapterWaves() {
        canvas.unlockedFlags[(8 - 1) * 3 - 1] = true;
        startChallenge(8, 0);
        for (Sprite o : world().objects) {
            if (isEnemy(o)) assertEquals(16, o.type);
        }
        assertEquals("{1=2, 2=3, 3=4, 4=5}", playWaves().toString());
        assertTrue("chapter 8 difficulty 1 unlocked", canvas.unlockedFlags[(8 - 1) * 3]);
    }
}
