package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.*;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEMutableImage;

/** The start, and the start of a game: story, challenge, endless, hero; loading screen 40. */
public class StartTest {
    static GameCanvas canvas;

    @BeforeClass public static void boot() throws Exception { canvas = Play.boot(3); }
    @AfterClass public static void down() { Phone.stop(); }
    @Before public void backToMenu() { toMenu(); }
    @After public void noCrash() { assertEquals("crashes", "[]", Phone.crashes.toString()); }

    static List<Sprite> enemies(BattleScene s) {
        List<Sprite> out = new ArrayList<Sprite>();
        for (int i = 0; i < s.world.objects.length; i++) {
            Sprite o = s.world.objects[i];
            if (o != null && o.state != 0 && o.type >= 6 && o.type <= 25 && o.hp > 0) {
                out.add(o);
            }
        }
        return out;
    }

    @Test
    public void midletShowsItsMainMenu() {
        assertEquals(240, canvas.getWidth());
        assertEquals(320, canvas.getHeight());
        int before = GameCanvas.frameCount;
        Phone.frames(5);
        assertTrue("game loop runs", GameCanvas.frameCount > before);
        BufferedImage shot = Phone.screenshot();
        assertEquals("title bar", 0x303850, rgb(shot, 2, 2));
        assertEquals("background", 0x101830, rgb(shot, 2, 100));
        int rowY = 30 + canvas.selectedIndex * (GameCanvas.bodyFont.getHeight() + 4);
        assertTrue("selected entry drawn in yellow", count(shot, 0, rowY, 240, rowY + GameCanvas.bodyFont.getHeight(), 0xFFFF00) > 0);
    }

    /** Story: the loading screen shows a tip and a growing progress bar, then the room, whose trigger runs the map's opening script (46). */
    @Test
    public void storyLoadsWithTipAndProgressIntoItsOpeningScene() throws Exception {
        final List<Integer> bars = new ArrayList<Integer>();
        final BufferedImage[] loading = new BufferedImage[1];
        final List<Integer> pages = new ArrayList<Integer>();
        onEveryPaint(new Runnable() {
            public void run() {
                BattleScene s = scene();
                if (s == null || s.page < 40) {
                    return;
                }
                if (pages.isEmpty() || pages.get(pages.size() - 1) != s.page) {
                    pages.add(s.page);
                }
                if (s.page == 40 && GameCanvas.fadeTimer == 0) {
                    BufferedImage img = lastImage();
                    int bar = 0;
                    for (int x = 0; x < 240; x++) {
                        bar += rgb(img, x, 142) == 57233 ? 1 : 0;
                    }
                    bars.add(bar);
                    loading[0] = img;
                    tipShown = panelText();
                }
            }
        });
        try {
            row(0);
            Phone.tap('5');
            page(45, 300);
        } finally {
            onEveryPaint(null);
        }
        assertEquals(-1, BattleScene.chapter);
        assertEquals(Arrays.asList(40, 41, 46, 45), pages);
        assertTrue("tip " + GameCanvas.textPanel, Arrays.asList(Texts.loadingTips).contains(tipShown));
        assertTrue("tip text drawn", count(loading[0], 0, 210, 240, 240, 0xFFFFFF) > 20);
        assertTrue("progress " + bars, bars.size() > 10 && bars.get(0) < bars.get(bars.size() - 1) && bars.get(bars.size() - 1) > 100);
        for (int i = 1; i < bars.size(); i++) {
            assertTrue("progress never goes back " + bars, bars.get(i) >= bars.get(i - 1));
        }
    }

    /** Challenge: a chapter/difficulty opens only when the one before it was cleared; then its monsters come. */
    @Test
    public void lockedChallengeDoesNotStartAndAnOpenOneSpawnsItsChapter() throws Exception {
        row(4);
        Phone.tap(Phone.RIGHT);
        row(5);
        Phone.tap(Phone.RIGHT);
        row(1);
        Phone.tap('5');
        Phone.frames(3);
        assertEquals(0, GameCanvas.gameState);
        assertNull("locked chapter 2, difficulty 1 does not start", scene());
        BufferedImage shot = Phone.screenshot();
        assertTrue("locked message shown", count(shot, 0, 280, 240, 296, 0xFFFF00) > 20);

        canvas.unlockedFlags[(2 - 1) * 3 + 1 - 1] = true; // chapter 2, difficulty 0 cleared
        Phone.tap('5');
        BattleScene s = page(41, 300);
        assertEquals(2, BattleScene.chapter);
        assertEquals(1, BattleScene.variant);
        List<Sprite> foes = enemies(s);
        assertFalse("the first wave is there", foes.isEmpty());
        for (Sprite foe : foes) {
            assertEquals("chapter 2's monster", 7, foe.type);
        }
    }

    /** Endless with another hero: the spawned hero is that hero, random monsters come, no script (straight to 41). */
    @Test
    public void heroChoiceIsTheSpawnedHeroInEndless() throws Exception {
        row(3);
        int chosen = (GameCanvas.currentHero + 2) % 3;
        Phone.tap(Phone.LEFT);
        assertEquals(chosen, GameCanvas.currentHero);
        row(2);
        Phone.tap('5');
        BattleScene s = page(41, 300);
        assertEquals(0, BattleScene.chapter);
        Sprite hero = s.world.objects[s.world.selectedIndex];
        assertSame(hero, SpriteTables.current);
        assertEquals(chosen, hero.type);
        assertTrue(hero.hp > 0);
        assertFalse("endless monsters", enemies(s).isEmpty());
    }

    // ---- paint probe: runs a check right after each paint, on the event thread

    static String tipShown;
    private static DisplayRepaintListener phoneListener;
    private static MutableImage painted;

    static BufferedImage lastImage() {
        java.awt.Image src = ((J2SEMutableImage) painted).getImage();
        BufferedImage copy = new BufferedImage(240, 320, BufferedImage.TYPE_INT_ARGB);
        copy.getGraphics().drawImage(src, 0, 0, null);
        return copy;
    }

    static void onEveryPaint(final Runnable check) {
        Object screen = get(Phone.class, null, "screen");
        if (phoneListener == null) {
            phoneListener = (DisplayRepaintListener) get(screen, "displayRepaintListener");
        }
        set(screen.getClass(), screen, "displayRepaintListener", check == null ? phoneListener : new DisplayRepaintListener() {
            public void repaintInvoked(MutableImage image) {
                painted = image;
                check.run();
                phoneListener.repaintInvoked(image);
            }
        });
    }
}
