package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/** Job 9: defeat (page 42) and back to the menu; revive (canvas state -32) when billing item 0 is owned. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DefeatTest {
    @BeforeClass public static void boot() throws Exception { Phone.start("src/main/jad/game.jad"); }
    @AfterClass public static void down() { Phone.stop(); }

    @After public void noCrash() {
        Connection.accept = false;
        assertEquals("[]", Phone.crashes.toString());
    }

    static BattleScene scene() {
        try {
            Field f = GameCanvas.class.getDeclaredField("scene");
            f.setAccessible(true);
            return Phone.current() instanceof GameCanvas ? (BattleScene) f.get(Phone.current()) : null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static int page() {
        BattleScene s = scene();
        return s == null ? -99 : s.delay;
    }

    /** Waits up to n frames for c; story dialogue and hints met on the way are skipped with the left soft key. */
    static boolean until(int frames, BooleanSupplier c) {
        for (int i = 0; i < frames && !c.getAsBoolean() && Phone.crashes.isEmpty(); i++) {
            if (page() == 45 || page() == 47) Phone.tap(Phone.SOFT_LEFT);
            Phone.frames(1);
        }
        return c.getAsBoolean();
    }

    static boolean within(long ms, BooleanSupplier c) {
        for (long t = 0; t < ms && !c.getAsBoolean(); t += 20) {
            Phone.sleep(20);
        }
        return c.getAsBoolean();
    }

    /** Menu item i (0 story, 1 challenge), until the battle runs. */
    static void start(int item) {
        GameCanvas canvas = (GameCanvas) Phone.current();
        assertTrue("at the main menu", until(100, () -> GameCanvas.gameState == 0));
        while (canvas.selectedIndex != item) Phone.tap(Phone.DOWN);
        Phone.tap('5');
        assertTrue("battle reached", until(400, () -> page() == 41 && GameCanvas.fadeTimer == 0));
        Phone.frames(10); // a first entry's opening starts once the hero stands in the room
        assertTrue("battle reached", until(400, () -> page() == 41 && GameCanvas.fadeTimer == 0));
    }

    /** The time limit runs out: the game's own way of killing the hero. */
    static Sprite kill() {
        Sprite hero = scene().world.objects[scene().world.selectedIndex];
        BattleScene.highScore = 1;
        assertTrue("hero dead", until(60, () -> hero.hp == 0));
        return hero;
    }

    static void defeatLeadsToMenu() {
        assertTrue("defeat page 42", until(100, () -> page() == 42));
        assertEquals("defeat music", 7, GameCanvas.sound.track);
        assertTrue("back to the menu", until(100, () -> GameCanvas.gameState == 0));
        assertNull(scene());
        assertFalse(GameCanvas.inGame);
    }

    /** Job 9: the hero dies in the story; the defeat page comes, then the main menu. */
    @Test public void a_storyDefeatReturnsToMenu() {
        start(0);
        assertEquals(-1, BattleScene.chapter);
        kill();
        defeatLeadsToMenu();
    }

    @Test public void b_challengeDefeatReturnsToMenu() {
        start(1);
        assertEquals(1, BattleScene.chapter);
        kill();
        defeatLeadsToMenu();
    }

    /** Item 0 bought by SMS from the bag: a dead hero then gets up with full hp (state -32) instead of the defeat page. */
    @Test public void c_reviveWhenItem0Owned() {
        start(0);
        assertFalse(GameCanvas.dialog.isRecordEmpty(0));
        Connection.accept = true;
        for (int i = 0; i < 40 && GameCanvas.gameState != -11; i++) {
            Phone.tap(Phone.SOFT_RIGHT); // bag, once the hero is free to open it
            Phone.frames(1);
        }
        GameCanvas canvas = (GameCanvas) Phone.current();
        assertEquals(0, canvas.selectedIndex); // "Buy item 0"
        Phone.tap('5');
        assertTrue(within(2000, () -> Phone.current() == GameCanvas.dialog));
        Phone.tap(Phone.SOFT_LEFT); // send
        assertTrue("item 0 owned", within(3000, () -> GameCanvas.dialog.isRecordEmpty(0)));
        assertTrue("sent", within(3000, () -> Dialog.getMode(GameCanvas.dialog) == 4));
        Phone.tap(Phone.SOFT_RIGHT);
        assertTrue(within(2000, () -> Phone.current() == canvas));
        Phone.tap(Phone.SOFT_RIGHT); // back to the battle
        assertEquals(41, page());

        Sprite hero = kill();
        GameCanvas.progress = 0;
        assertTrue("revived", until(100, () -> hero.hp == hero.maxHp));
        assertEquals(2, hero.state);
        assertEquals(GameCanvas.maxProgress, GameCanvas.progress);
        assertFalse("no defeat", until(40, () -> page() != 41));
        assertEquals(-7, GameCanvas.gameState);
    }
}
