package unnamed;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** What the tests share to read and drive the running game (on the one Phone of their JVM). */
final class Play {
    private Play() {
    }

    /** Starts the game, lets frames be painted, and returns its canvas. */
    static GameCanvas boot(int frames) throws IOException {
        Phone.start("src/main/jad/game.jad");
        Phone.frames(frames);
        return (GameCanvas) Phone.current();
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Field name of class c, read on o (null for a static one). */
    static Object get(Class<?> c, Object o, String name) {
        try {
            return field(c, name).get(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object get(Object o, String name) {
        return get(o.getClass(), o, name);
    }

    static void set(Class<?> c, Object o, String name, Object value) {
        try {
            field(c, name).set(o, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object o, String name, Object value) {
        set(o.getClass(), o, name, value);
    }

    /** The battle scene of the shown GameCanvas; null on the menu or on another screen. */
    static BattleScene scene() {
        Object c = Phone.current();
        return c instanceof GameCanvas ? (BattleScene) get(GameCanvas.class, c, "scene") : null;
    }

    /** The scene's page (41 battle, 45 dialogue, 47 hint...); -99 without a scene. */
    static int page() {
        BattleScene s = scene();
        return s == null ? -99 : s.page;
    }

    /** Waits (up to max frames) until the scene shows page. */
    static BattleScene page(int page, int max) {
        for (int i = 0; i < max; i++) {
            assertEquals("crashes", "[]", Phone.crashes.toString());
            BattleScene s = scene();
            if (s != null && s.page == page && s.nextPage == page) {
                return s;
            }
            Phone.frames(1);
        }
        fail("page " + page + " not reached; gameState " + GameCanvas.gameState);
        return null;
    }

    static Level world() {
        return scene().world;
    }

    static Sprite hero() {
        return world().objects[world().selectedIndex];
    }

    static boolean isEnemy(Sprite o) {
        return o != null && o.state != 0 && o.type >= 6 && o.type <= 25 && o.hp > 0;
    }

    /** BattleScene.paused: the room is clear (the GO arrow shows, the exit opens). */
    static boolean roomClear() {
        return (Boolean) get(BattleScene.class, null, "paused");
    }

    static int enemies() {
        int n = 0;
        for (Sprite o : world().objects) n += isEnemy(o) ? 1 : 0;
        return n;
    }

    /** Enemy o with 1 hp just in front of hero h, to be killed by his next attack. */
    static void inFront(Sprite o, Sprite h) {
        o.hp = 1;
        o.x = h.x + (h.animDir == 3 ? -30 : 30);
        o.y = h.y;
    }

    /** Colour at x, y without alpha. */
    static int rgb(BufferedImage img, int x, int y) {
        return img.getRGB(x, y) & 0xFFFFFF;
    }

    /**
     * Pixels in x0..x1, y0..y1 of colour's family: each channel high where colour's is, low where it is not
     * (text drawn with a CJK font has edges blended with the background; without one, its boxes are exactly colour).
     */
    static int count(BufferedImage img, int x0, int y0, int x1, int y1, int colour) {
        int n = 0;
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                n += (rgb(img, x, y) & 0x808080) == (colour & 0x808080) ? 1 : 0; // a channel's top bit: >= 0x80
            }
        }
        return n;
    }

    /** Waits up to n frames for c (less after a crash); dialogue (45) and hints (47) on the way are closed with the left soft key. */
    static boolean until(int frames, BooleanSupplier c) {
        return until(frames, true, c);
    }

    /** The same, with skip false leaving dialogue and hints open. */
    static boolean until(int frames, boolean skip, BooleanSupplier c) {
        for (int i = 0; i < frames && Phone.crashes.isEmpty(); i++) {
            if (c.getAsBoolean()) return true;
            if (skip && (page() == 45 || page() == 47)) Phone.tap(Phone.SOFT_LEFT);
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

    /** Waits up to 5 s for done, else fails with the Dialog's text. */
    static void await(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Phone.sleep(20)) {
            assertTrue("timed out; dialog text: " + text(), System.currentTimeMillis() < end);
        }
    }

    /** Closes a Dialog left open (by a failed test) with its Back key. */
    static void closeDialog() {
        for (int i = 0; i < 5 && Phone.current() == GameCanvas.dialog; i++) {
            Phone.tap(Phone.SOFT_RIGHT);
            Phone.sleep(100);
        }
    }

    /** The Dialog's text and mode. */
    static String text() {
        return (String) get(get(GameCanvas.dialog, "text"), "source");
    }

    static int mode() {
        return (Byte) get(GameCanvas.dialog, "mode");
    }

    /** The text of the game's text panel. */
    static String panelText() {
        return (String) get(TextBuffer.class, GameCanvas.textPanel, "source");
    }

    /** Ends a run (if any) and waits for the main menu. */
    static void toMenu() {
        if (GameCanvas.gameState != 0) GameCanvas.nextState = 0;
        until(100, false, () -> GameCanvas.gameState == 0 && scene() == null);
        assertEquals("crashes", "[]", Phone.crashes.toString());
        assertEquals(0, GameCanvas.gameState);
        assertNull(scene());
    }

    /** Moves the menu cursor to line with UP/DOWN, as the user does. */
    static void row(int line) {
        GameCanvas canvas = (GameCanvas) Phone.current();
        for (int i = 0; i < 12 && canvas.selectedIndex != line; i++) {
            Phone.tap(canvas.selectedIndex < line ? Phone.DOWN : Phone.UP);
        }
        assertEquals("menu line", line, canvas.selectedIndex);
    }

    /** Soft key 11 in battle opens the bag (once the hero has finished his attack). */
    static void bag() {
        for (int i = 0; i < 40 && GameCanvas.gameState != -11; i++) {
            Phone.tap(Phone.SOFT_RIGHT);
            Phone.frames(1);
        }
        assertEquals(-11, GameCanvas.gameState);
    }

    /** Until the battle runs; a first entry's opening starts once the hero stands in the room, so again 10 frames on. */
    static void battle(int frames) {
        assertTrue("battle reached", until(frames, () -> page() == 41 && GameCanvas.fadeTimer == 0));
        Phone.frames(10);
        assertTrue("battle reached", until(frames, () -> page() == 41 && GameCanvas.fadeTimer == 0));
    }

    /** The hero steps onto the exit (the map's -35 trigger) and presses 5 there. */
    static void exit() {
        for (Sprite o : world().objects) {
            if (o != null && o.kind == 10 && o.eventAction != null && o.eventAction.direction == -35) {
                hero().x = o.x;
                hero().y = o.y;
            }
        }
        Phone.frames(2);
        Phone.tap('5');
    }
}
