package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.io.File;
import java.util.Arrays;
import javax.microedition.rms.RecordStore;
import org.junit.*;
import org.junit.runners.MethodSorters;

/**
 * Progress is saved (GameCanvas {@code dirty} → record store "save") and loaded at the next start.
 * <p>
 * "The next start" is a second {@code new GameCanvas()} in this JVM, made after the statics it loads into were put back
 * to their initial values: that constructor is what GameMIDlet.startApp runs at a start, and Phone allows one start per
 * JVM. The record store it reads is the phone's file store in {@link Phone#rmsDir()}, which a later start with
 * {@code Phone.start(jad, dir)} would open too; the test checks the save reached that folder.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveTest {
    @BeforeClass public static void boot() throws Exception { Play.boot(0); }
    @AfterClass public static void down() { Phone.stop(); }

    /** The statics load() fills, as a freshly started JVM has them. */
    static void initialStatics() {
        GameCanvas.currentHero = 0;
        GameCanvas.money = 0;
        GameCanvas.totalTime = GameCanvas.totalHits = GameCanvas.maxLevel = 0;
        GameCanvas.heroLevel = new byte[] {1, 1, 1};
        GameCanvas.heroExp = new int[3];
        BattleScene.vibrationEnabled = true;
        SpriteTables.bonusLevels = new byte[][] {new byte[3], new byte[3], new byte[3]};
    }

    static GameCanvas nextStart() {
        initialStatics();
        return new GameCanvas();
    }

    static byte[] saveRecord() throws Exception {
        RecordStore store = RecordStore.openRecordStore("save", true);
        try {
            return store.getNumRecords() == 0 ? null : store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    /** Progress made before a defeat in the story is saved, and the next start loads it. */
    @Test public void a_progressSavedAndLoadedAtNextStart() throws Exception {
        GameCanvas canvas = (GameCanvas) Phone.current();
        Phone.frames(3);
        Phone.tap('5'); // Story
        battle(400);

        GameCanvas.heroLevel[0] = 7;
        GameCanvas.heroExp[0] = 1234;
        GameCanvas.money = 4321;
        canvas.unlockedFlags[5] = true;
        canvas.clearedLevels[0] = 3;
        canvas.heroSkills[0][2] = 2;
        SpriteTables.inventory[1][4].tier = 3;
        SpriteTables.inventory[3][2].count = 9;
        BattleScene.vibrationEnabled = false;
        BattleScene.timeLimit = 1; // the time limit ends the run: defeat
        assertTrue("back at the menu", until(300, () -> GameCanvas.gameState == 0));
        assertNotNull("saved", saveRecord());
        assertTrue(Arrays.toString(Phone.rmsDir().list()), new File(Phone.rmsDir(), "save.rs").isFile());
        row(3); // hero 2 chosen on the menu, nothing else saved after it
        Phone.tap(Phone.RIGHT);
        Phone.frames(2);

        GameCanvas next = nextStart();
        assertEquals(1, GameCanvas.currentHero);
        assertEquals(7, GameCanvas.heroLevel[0]);
        assertEquals(1234, GameCanvas.heroExp[0]);
        assertEquals(4321, GameCanvas.money);
        assertTrue(next.unlockedFlags[5]);
        assertEquals(3, next.clearedLevels[0]);
        assertEquals(2, next.heroSkills[0][2]);
        assertEquals(3, SpriteTables.inventory[1][4].tier);
        assertEquals(9, SpriteTables.inventory[3][2].count);
        assertFalse(BattleScene.vibrationEnabled);
    }

    /** With no save, or a save cut short, the next start keeps the initial values where nothing was read. */
    @Test public void b_missingOrTruncatedSaveLeavesDefaults() throws Exception {
        byte[] full = saveRecord();
        assertNotNull(full);
        RecordStore.deleteRecordStore("save");
        GameCanvas next = nextStart();
        assertEquals(1, GameCanvas.heroLevel[0]);
        assertEquals(0, GameCanvas.money);
        assertFalse(next.unlockedFlags[5]);
        assertEquals(0, SpriteTables.inventory[1][4].tier);

        RecordStore store = RecordStore.openRecordStore("save", true);
        store.addRecord(full, 0, 40);
        store.closeRecordStore();
        next = nextStart();
        assertFalse("cut off: initial value", next.unlockedFlags[5]);
        assertEquals("cut off: initial value", 0, SpriteTables.inventory[1][4].tier);
        assertEquals("[]", Phone.crashes.toString());
    }
}
