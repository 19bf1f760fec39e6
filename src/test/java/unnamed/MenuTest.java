package unnamed;

import static org.junit.Assert.*;
import static unnamed.BattleTest.*;
import static unnamed.Play.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

/** The pause menu (GameCanvas state -6) and the bag menu (-11) from the soft keys in battle. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
    @BeforeClass public static void boot() throws Exception { Play.boot(0); }
    @AfterClass public static void down() { Phone.stop(); }

    static final int MENU_BACKGROUND = 0xFF101830;

    static int background() {
        return Phone.screenshot().getRGB(5, 200);
    }

    /** Left soft key pauses the battle (the menu shows, the battle stands still), 5 on "Resume" goes on;
     *  right soft key opens the bag, right soft key again closes it. */
    @Test public void a_pauseAndBag() {
        toBattle();
        Phone.tap(Phone.SOFT_LEFT);
        assertTrue(until(10, () -> GameCanvas.gameState == -6));
        Phone.frames(2);
        assertEquals(MENU_BACKGROUND, background());
        short t = BattleScene.timer;
        Phone.frames(45);
        assertEquals("battle stands still", t, BattleScene.timer);
        Phone.tap('5');
        assertTrue(until(10, () -> GameCanvas.gameState == -7));
        assertTrue("battle goes on", until(45, () -> BattleScene.timer != t));
        assertNotEquals(MENU_BACKGROUND, background());

        Phone.tap(Phone.SOFT_RIGHT);
        assertTrue(until(10, () -> GameCanvas.gameState == -11));
        Phone.frames(2);
        assertEquals(MENU_BACKGROUND, background());
        Phone.tap(Phone.SOFT_RIGHT);
        assertTrue(until(10, () -> GameCanvas.gameState == -7 && page() == 41));
    }

    /** A direction held when the menu opens is dropped: after resuming, the hero stands. */
    @Test public void b_heldKeyDropped() {
        toBattle();
        calm();
        Phone.press(Phone.RIGHT);
        Phone.frames(3);
        Phone.tap(Phone.SOFT_LEFT);
        assertTrue(until(10, () -> GameCanvas.gameState == -6));
        Phone.release(Phone.RIGHT);
        Phone.tap('5');
        assertTrue(until(10, () -> GameCanvas.gameState == -7));
        Phone.frames(5);
        int x = hero().x;
        Phone.frames(10);
        assertEquals(x, hero().x);
    }

    /** "Vibration" flips BattleScene.vibrationEnabled each time it is chosen. */
    @Test public void c_vibration() {
        toBattle();
        boolean on = BattleScene.vibrationEnabled;
        Phone.tap(Phone.SOFT_LEFT);
        assertTrue(until(10, () -> GameCanvas.gameState == -6));
        Phone.tap(Phone.DOWN);
        Phone.tap('5');
        assertEquals(!on, BattleScene.vibrationEnabled);
        Phone.tap('5');
        assertEquals(on, BattleScene.vibrationEnabled);
        assertEquals(-6, GameCanvas.gameState);
        Phone.tap(Phone.UP);
        Phone.tap('5');
        assertTrue(until(10, () -> GameCanvas.gameState == -7));
    }

    /** The bag does not open during the transformation (hero state 9). */
    @Test public void d_noBagWhileTransforming() {
        toBattle();
        calm();
        BattleScene.transformCharges = 1 - BattleScene.buffs[8];
        BattleScene.transformTimer = 0;
        assertTrue(until(20, () -> hero().state == 2));
        Phone.tap('7');
        assertEquals(9, hero().state);
        Phone.tap(Phone.SOFT_RIGHT);
        Phone.frames(3);
        assertEquals(-7, GameCanvas.gameState);
    }

    /** "Quit to menu" ends the battle and shows the start menu, its cursor on its first entry. */
    @Test public void e_quit() {
        toBattle();
        Phone.tap(Phone.SOFT_LEFT);
        assertTrue(until(10, () -> GameCanvas.gameState == -6));
        Phone.tap(Phone.DOWN);
        Phone.tap(Phone.DOWN);
        Phone.tap('5');
        assertTrue(until(10, () -> GameCanvas.gameState == 0));
        assertNull(scene());
        assertFalse(GameCanvas.inGame);
        Phone.frames(2);
        assertEquals(MENU_BACKGROUND, background());
        assertEquals(0, ((GameCanvas) Phone.current()).selectedIndex);
    }

    /** Whichever start-menu entry started the game, the pause menu opens on "Resume": 5 goes on with the battle. */
    @Test public void f_pauseOpensOnResume() {
        assertTrue(until(10, () -> GameCanvas.gameState == 0));
        row(2);
        Phone.tap('5');
        assertTrue("endless battle", until(300, () -> page() == 41 && GameCanvas.fadeTimer == 0));
        assertEquals(0, BattleScene.chapter);
        Phone.tap(Phone.SOFT_LEFT);
        assertTrue(until(10, () -> GameCanvas.gameState == -6));
        Phone.tap('5');
        assertTrue("resumed", until(10, () -> GameCanvas.gameState == -7));
    }
}
