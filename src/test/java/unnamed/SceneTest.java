package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.*;

/** Scripted scenes (46), story dialogue with portraits (45), hints and yes/no questions (47), notices (63). */
public class SceneTest {
    @BeforeClass public static void boot() throws Exception { Play.boot(3); }
    @AfterClass public static void down() { Phone.stop(); }
    @Before public void backToMenu() { toMenu(); }
    @After public void noCrash() { assertEquals("crashes", "[]", Phone.crashes.toString()); }

    static int lastScreen(BattleScene s) {
        return (Integer) get(s, "lastScreen");
    }

    /** Starts a mode from the main menu (0 story, 2 endless) and waits for page. */
    static BattleScene start(int menuRow, int page) {
        row(menuRow);
        Phone.tap('5');
        return page(page, 300);
    }

    /** Runs one script step (opcode, param) through the map script runner, as a map's step would. */
    static void script(int opcode, int param) {
        StatusData step = new StatusData();
        step.x = 900;
        step.direction = (byte) opcode;
        step.cooldown = param;
        Audio.addStep(step);
        Audio.trigger(900);
    }

    // portrait images tx200..tx214 (tools/gen_resources.py): 96x112, face colour by number; centre of the face
    static final int ELDER = 0xAA785A, HERO_3 = 0x965A96;

    /** Story opening: scene 46 opens a dialogue; skipping it (left soft key) lets the script go on to a hint, then the battle. */
    @Test
    public void openingSceneRunsItsDialogueAndHintThenTheBattle() throws Exception {
        BattleScene s = start(0, 45);
        assertEquals("the dialogue comes from the opening scene", 46, lastScreen(s));
        assertEquals(Texts.storyTexts[2], panelText());
        Phone.frames(1);
        assertEquals("speaker's portrait on the right", ELDER, rgb(Phone.screenshot(), 192, 186));

        Phone.tap(Phone.SOFT_LEFT);
        s = page(47, 50);
        assertEquals("the hint comes from the scene's script", 46, lastScreen(s));
        assertEquals(Texts.hints[3], panelText());
        assertEquals("no yes/no selector", 0, s.choice);

        Phone.tap(Phone.SOFT_LEFT);
        s = page(41, 50);
        assertEquals(46, lastScreen(s));
    }

    /** Key 5 pages through each text line by line and through each speaker; after the last line the scene (46) goes on. */
    @Test
    public void dialoguePagesThroughItsLinesAndReturnsToTheScene() throws Exception {
        GameCanvas.currentHero = 2;
        BattleScene s = start(0, 45);
        for (int text = 2; text <= 4; text++) {
            assertEquals(45, s.page);
            assertEquals(Texts.storyTexts[text], panelText());
            if (text == 3) {
                BufferedImage shot = Phone.screenshot();
                assertEquals("the chosen hero's portrait on the left", HERO_3, rgb(shot, 48, 186));
                assertNotEquals(ELDER, rgb(shot, 192, 186));
            }
            int lines = GameCanvas.textPanel.getLineCount();
            for (int line = 1; line < lines; line++) {
                Phone.tap('5');
                Phone.frames(2);
                assertEquals("line " + line + " of the same text", Texts.storyTexts[text], panelText());
            }
            Phone.tap('5');
            Phone.frames(2);
        }
        s = page(47, 50);
        assertEquals("back in the scene, whose script shows the next step", 46, lastScreen(s));
    }

    /** A yes/no question (-29): LEFT/RIGHT move the selection between 是 and 否; the left soft key closes it back to the battle. */
    @Test
    public void yesNoSelectorTogglesAndClosesBackToTheBattle() throws Exception {
        BattleScene s = start(2, 41);
        script(-29, 6);
        page(47, 50);
        assertEquals(Texts.hints[6], panelText());
        int y = 237;
        Phone.frames(1);
        BufferedImage shot = Phone.screenshot();
        assertEquals("yes selected", 1, s.choice);
        assertEquals(0xFFFFFF, rgb(shot, 66, y));
        assertNotEquals(0xFFFFFF, rgb(shot, 166, y));

        Phone.tap(Phone.RIGHT);
        Phone.frames(1);
        shot = Phone.screenshot();
        assertEquals("no selected", 2, s.choice);
        assertNotEquals(0xFFFFFF, rgb(shot, 66, y));
        assertEquals(0xFFFFFF, rgb(shot, 166, y));
        Phone.tap(Phone.RIGHT);
        assertEquals(1, s.choice);
        Phone.tap(Phone.LEFT);
        assertEquals(2, s.choice);

        Phone.tap(Phone.SOFT_LEFT);
        page(41, 50);
    }

    /** A notice (-38) fills the screen with its text; key 5 ends the run, saves and goes back to the main menu. */
    @Test
    public void noticeEndsTheRunBackToTheMenu() throws Exception {
        start(2, 41);
        script(-38, 2);
        page(63, 50);
        assertEquals(Texts.notices[2], panelText());
        Phone.frames(1);
        BufferedImage shot = Phone.screenshot();
        assertEquals("black page", 0, rgb(shot, 5, 5));
        assertTrue("its text", until(100, false, () -> count(Phone.screenshot(), 10, 0, 230, 300, 0xFFFFFF) > 50)); // it scrolls

        GameCanvas.money = 4321;
        Phone.tap('5');
        for (int i = 0; i < 50 && GameCanvas.gameState != 0; i++) {
            Phone.frames(1);
        }
        assertEquals("main menu", 0, GameCanvas.gameState);
        assertNull(scene());
        RecordStore store = RecordStore.openRecordStore("save", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        in.readByte();
        assertEquals("saved", 4321, in.readInt());
    }
}
