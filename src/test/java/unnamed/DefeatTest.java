package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.*;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

/** Defeat (page 42) and back to the menu; revive (canvas state -32) when billing item 0 is owned. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DefeatTest {
    @BeforeClass public static void boot() throws Exception { Play.boot(0); }
    @AfterClass public static void down() { Phone.stop(); }

    @After public void noCrash() {
        Connection.accept = false;
        assertEquals("[]", Phone.crashes.toString());
    }

    /** Menu item i (0 story, 1 challenge), until the battle runs. */
    static void start(int item) {
        assertTrue("at the main menu", until(100, () -> GameCanvas.gameState == 0));
        row(item);
        Phone.tap('5');
        battle(400);
    }

    /** The time limit runs out: the game's own way of killing the hero. */
    static Sprite kill() {
        Sprite hero = hero();
        BattleScene.timeLimit = 1;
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

    /** The hero dies in the story; the defeat page comes, then the main menu. */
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
        bag();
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
        GameCanvas.energy = 0;
        assertTrue("revived", until(100, () -> hero.hp == hero.maxHp));
        assertEquals(2, hero.state);
        assertEquals(GameCanvas.maxEnergy, GameCanvas.energy);
        assertFalse("no defeat", until(40, () -> page() != 41));
        assertEquals(-7, GameCanvas.gameState);
    }
}
