package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules for reading the game's data: a map through TileMapReader into a Level, an animation pack, and the text
 * box's wrapping and markup. They need the phone's images and fonts, so the phone runs (the game waits in its menu).
 */
public class ResourceRulesTest {
    @BeforeClass
    public static void boot() throws Exception {
        Play.boot(0);
    }

    @AfterClass
    public static void down() {
        Phone.stop();
    }

    /** Notes what is drawn: "text@x,y#colour" and "region w x h@x,y t transform". */
    static final class Recorder extends Graphics {
        final List<String> drawn = new ArrayList<String>();
        int color;

        public void setColor(int rgb) {
            color = rgb;
        }

        public void setFont(Font font) {
        }

        public void drawString(String s, int x, int y, int anchor) {
            drawn.add(s + "@" + x + "," + y + "#" + Integer.toHexString(color));
        }

        public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
            drawn.add("region " + w + "x" + h + "@" + x + "," + y + " t" + transform);
        }
    }

    /** The object of the type whose param (map id) is param, or, for a trigger (181), whose opcode is param. */
    static Sprite find(Level w, int type, int param) {
        for (int i = 0; i < w.objectCount; i++) {
            Sprite o = w.objects[i];
            if (o.type == type && (type == 181 ? o.eventAction.direction : o.objectId) == param) {
                return o;
            }
        }
        fail("no object " + type + "/" + param);
        return null;
    }

    @Test
    public void mapLoadsSpawnMarkersObjectsAndScriptSteps() throws Exception {
        BattleScene.chapter = -1;
        BattleScene.level = 0;
        BattleScene.mapId = 0;
        BattleScene.entranceId = 0; // the first entry into the room
        GameCanvas.savedHero = 0;
        SpriteTables.current = null;
        BattleScene scene = new BattleScene((GameCanvas) Phone.current());
        scene.reset();
        Audio.stopAll();
        Level w = scene.world;
        w.load("0");

        Sprite hero = w.objects[w.selectedIndex];
        assertEquals(0, hero.type);
        assertEquals("spawn 0", 40, hero.spawnX);
        assertEquals(224, hero.spawnY);
        assertEquals("an even spawn faces right", 1, hero.startFacing);
        assertEquals(w.selectedIndex, w.path[0]);
        assertEquals("map 30 x 18 tiles of 16", 30, Level.mapWidth);
        assertEquals(18, w.mapHeight);
        assertEquals(1, w.getTileAt(100, 20));
        assertEquals(0, w.getTileAt(100, 200));

        assertEquals(2, w.markerCount);
        assertEquals(1, w.markers[0].x);
        assertEquals(300, w.markers[0].pixelX);
        assertEquals(220, w.markers[0].pixelY);
        assertEquals(2, w.markers[1].x);

        Sprite enemy = find(w, 6, 20);
        assertEquals("death opcode", -10, enemy.eventAction.direction);
        assertEquals(4, enemy.eventAction.cooldown);
        assertEquals(2, enemy.eventAction.score);
        assertEquals(3, enemy.startFacing);
        assertEquals(380, enemy.spawnX);
        Sprite toast = find(w, 181, -9);
        assertEquals("message 0", 0, toast.eventAction.cooldown);
        assertEquals(1, toast.eventAction.score);
        assertEquals(1, toast.startState);
        assertEquals(32, toast.boxBuf[2]);
        assertEquals(112, toast.boxBuf[3]);
        assertEquals("the exit", 448, find(w, 181, -35).spawnX);

        StatusData move = null;
        for (Object o : (Vector<?>) Play.get(Audio.class, null, "steps")) {
            if (((StatusData) o).x == 5) {
                move = (StatusData) o;
            }
        }
        assertNotNull("step 5", move);
        assertEquals(-21, move.direction);
        assertEquals(1, move.cooldown);
        assertEquals("next", 6, move.y);
        assertEquals("acts on object 20", 20, move.target);
        assertFalse("the opening waits for its trigger", Audio.isRunning());

        BattleScene.entranceId = 1; // back from the maze through the right exit
        SpriteTables.current = hero; // bound by the loading page
        Audio.stopAll();
        w.load("0");
        assertSame("the hero carries over", hero, w.objects[w.selectedIndex]);
        assertEquals("spawn 1", 400, hero.spawnX);
        assertEquals("an odd spawn faces left", 3, hero.startFacing);
        Audio.stopAll();

        // a room with no markers, whose enemy names marker 1 (NEXT): the id finds no marker and stays
        java.io.File maps = new java.io.File(ResourceRulesTest.class.getProtectionDomain().getCodeSource().getLocation().toURI().resolve("maps/"));
        maps.mkdirs();
        java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.FileOutputStream(new java.io.File(maps, "markerless.map")));
        out.writeShort(2); // 2 x 2 tiles of 16, one layer, all open
        out.writeShort(2);
        out.write(new byte[] {16, 16, 1, 0, 0, 0, 0});
        out.writeShort(2);
        // each entry: type, x, y, then each attribute's id and value: spawn 1; an enemy with id 20 and NEXT 1
        for (short[] entry : new short[][] {{182, 40, 224, -10225, 1}, {6, 380, 200, -10225, 20, -12231, 1}}) {
            for (int i = 0; i < entry.length; i++) {
                out.writeShort(entry[i]);
                if (i == 2) {
                    out.writeByte((entry.length - 3) / 2);
                }
            }
        }
        out.close();
        w.load("markerless");
        assertEquals(0, w.markerCount);
        assertEquals(1, find(w, 6, 20).startWaypoint);
        Audio.stopAll();
    }

    @Test
    public void packGivesFrameTimingHitBoxesAndLayers() {
        Animation a = new Animation();
        a.loadFrames(2, new short[] {0, 133});
        int hero = a.getSequence((short) 0);
        assertEquals(-1, a.getSequence((short) 99));

        // animation 5: a combo step facing right, 2 ticks wind-up, 3 ticks hit, then idle
        assertEquals(3, a.getFrameCount(hero, 5));
        int[] frames = new int[7];
        for (int tick = 0; tick < 7; tick++) {
            frames[tick] = a.getFrame(hero, 5, tick);
        }
        assertArrayEquals("the last frame holds", new int[] {0, 0, 1, 1, 1, 2, 2}, frames);
        assertEquals("no attack box while winding up", -1, a.findBox(hero, 5, 0, 51));
        int body = a.findBox(hero, 5, 1, 50);
        int hit = a.findBox(hero, 5, 1, 51);
        assertEquals(0, body);
        assertEquals(1, hit);
        assertArrayEquals("body 28 x 50 standing on the feet", new int[] {-14, -50, 28, 50},
                new int[] {a.getBoxX(hero, 5, 1, body), a.getBoxY(hero, 5, 1, body), a.getBoxWidth(hero, 5, 1, body),
                        a.getBoxHeight(hero, 5, 1, body)});
        assertArrayEquals("reach 44 ahead", new int[] {4, -16, 44, 24}, new int[] {a.getBoxX(hero, 5, 1, hit),
                a.getBoxY(hero, 5, 1, hit), a.getBoxWidth(hero, 5, 1, hit), a.getBoxHeight(hero, 5, 1, hit)});
        assertEquals("facing left (animation 6) the reach is behind x", -48, a.getBoxX(hero, 6, 1, a.findBox(hero, 6, 1, 51)));

        Recorder g = new Recorder();
        a.drawFrame(g, 100, 200, hero, 6, 1);
        assertEquals("body and slash, mirrored", "[region 28x50@84,150 t2, region 24x12@66,169 t2]", g.drawn.toString());
        g.drawn.clear();
        a.drawFrame(g, 100, 200, a.getSequence((short) 133), 0, 0);
        assertEquals("a part 200 wide", "[region 200x40@0,160 t0]", g.drawn.toString());
        a.release();
    }

    @Test
    public void textWrapsAtSpacesAndKeepsItsColourMarkup() {
        Font font = GameCanvas.bodyFont;
        TextBuffer t = new TextBuffer();
        t.setFont(font);
        int width = 5 * font.charWidth('x') + font.charWidth(' '); // "xxx xx"
        t.setSize(width, 200);
        t.setColors(new int[] {0x00ff00, 0xff0000});
        t.setColor(0xffffff);
        t.setText("%c1%xxx xxx%c% xx%n%xxx xx\u4e2d\u6587");
        assertEquals(t.getLineCount() * (font.getHeight() + 2), t.getHeight());

        Recorder g = new Recorder();
        t.paint(g, 0, 0);
        int h = font.getHeight() + 2;
        assertEquals("broken after the space", "xxx @0,0#ff0000", g.drawn.get(0));
        assertEquals("the colour goes on after the break", "xxx@0," + h + "#ff0000", g.drawn.get(1));
        assertEquals("%c% ends it", " xx@" + font.stringWidth("xxx") + "," + h + "#ffffff", g.drawn.get(2));
        assertEquals("%n% breaks the line", "xxx xx@0," + 2 * h + "#ffffff", g.drawn.get(3));
        assertTrue("Chinese breaks where the line is full: " + g.drawn.get(4), g.drawn.get(4).startsWith("\u4e2d"));
        assertTrue(g.drawn.get(4).contains("@0," + 3 * h + "#"));
        for (String s : g.drawn) {
            assertTrue("fits: " + s, font.stringWidth(s.substring(0, s.indexOf('@'))) <= width);
        }
    }
}
