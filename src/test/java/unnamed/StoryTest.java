package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import org.junit.*;
import org.junit.runners.MethodSorters;

/** Story progress (room cleared, exit, maze map page 55, next room; the last room's ending text, page 43). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest {
    static GameCanvas canvas;

    @BeforeClass public static void boot() throws Exception { canvas = Play.boot(3); }

    @AfterClass public static void down() { Phone.stop(); }

    @After public void noCrash() { assertEquals("crashes", "[]", Phone.crashes.toString()); }

    static short[][] grid() { return (short[][]) get(BattleScene.class, null, "grid"); }

    /** Story from the menu, with the hero's cleared levels set so that it starts at level; until the battle page. */
    static void startStory(int level) {
        toMenu();
        canvas.clearedLevels[GameCanvas.currentHero] = (byte) level;
        row(0);
        Phone.tap('5');
        assertTrue("battle reached", until(500, () -> page() == 41 && GameCanvas.fadeTimer == 0));
        assertEquals(level, BattleScene.level);
    }

    /** Kills the enemies: each one left with 1 hp is put in front of the hero, who attacks (5). */
    static void clearRoom(int keep) {
        assertTrue("room cleared", until(600, () -> {
            if (page() == 41) {
                Sprite h = hero();
                int k = 0;
                for (Sprite o : world().objects) {
                    if (isEnemy(o) && (o.state == 2 || o.state == 3)) {
                        if (k++ < keep) o.x = 3000;
                        else inFront(o, h);
                    }
                }
                if (h.state == 2) Phone.tap('5');
            }
            return page() == 41 && enemies() == keep && (keep > 0 || roomClear());
        }));
    }

    /** The hero steps onto the exit (the map's -35 trigger) and presses 5 there. */
    static void useExit() {
        assertTrue(until(100, () -> page() == 41 && scene().nextPage == 41));
        exit();
    }

    /** On the map: {key, x, y} of a room next to the cursor through an open wall (a plain one if there is one). */
    static int[] openNeighbour(short[][] g) {
        int x = g[0][2], y = g[0][3];
        int[][] ways = {{1, Phone.UP, 0, -1}, {2, Phone.RIGHT, 1, 0}, {4, Phone.DOWN, 0, 1}, {8, Phone.LEFT, -1, 0}};
        int[] found = null;
        for (int[] w : ways) {
            if ((g[y][x] & w[0]) != 0) {
                int[] n = {w[1], x + w[2], y + w[3]};
                if (found == null || (g[n[2]][n[1]] & 0x30) == 0) found = n;
            }
        }
        assertNotNull("an open wall", found);
        return found;
    }

    static void toMap() {
        clearRoom(0);
        useExit();
        assertTrue("map shown", until(60, () -> page() == 55));
    }

    static void moves(int key, int x, int y) {
        Phone.tap(key);
        assertEquals("cursor x", x, grid()[0][2]);
        assertEquals("cursor y", y, grid()[0][3]);
    }

    /** Story at level; its first room cleared, the map's next room made the boss room and entered. */
    static void toBossRoom(int level) {
        startStory(level);
        toMap();
        short[][] g = grid();
        int[] next = openNeighbour(g);
        g[next[2]][next[1]] |= 0x10;
        moves(next[0], next[1], next[2]);
        Phone.tap('5');
        assertTrue("boss room", until(600, () -> page() == 41 && GameCanvas.fadeTimer == 0));
    }

    /**
     * The room is cleared, the exit leads to the maze map, the cursor goes to the next room and 5 enters it.
     * The level's opening scene (46, 45) is not replayed there, not even where the first entry put the hero.
     */
    @Test public void a_roomClearedExitMapNextRoom() {
        startStory(0);
        assertFalse(roomClear());
        int pool = GameData.freeSlots;
        toMap();
        Phone.frames(2);
        assertEquals("the map's title bar", 0x303850, Phone.screenshot().getRGB(2, 2) & 0xFFFFFF);
        short[][] g = grid();
        assertEquals("cursor on the current room", g[0][0], g[0][2]);
        assertEquals(g[0][1], g[0][3]);
        int[] next = openNeighbour(g);
        moves(next[0], next[1], next[2]);
        Phone.tap('5');
        boolean[] opening = {false};
        assertTrue("next room", until(400, () -> {
            opening[0] |= page() == 46 || page() == 45;
            return page() == 41 && GameCanvas.fadeTimer == 0;
        }));
        Phone.frames(2);
        hero().x = 40;
        hero().y = 224;
        Phone.frames(5);
        assertFalse("no opening scene", opening[0] || page() != 41);
        assertEquals("marked as the current room", next[1], g[0][0]);
        assertEquals(next[2], g[0][1]);
        assertEquals("visited", 0x80, g[next[2]][next[1]] & 0xC0);
        assertFalse("a new room to clear", roomClear());
        assertTrue(enemies() > 0);
        assertEquals("as many free object slots as the first room", pool, GameData.freeSlots);
    }

    /** In the last level, the boss room's exit shows the ending text (43); 5 then leads back to the menu. */
    @Test public void b_lastRoomShowsTheEnding() {
        toBossRoom(6);
        assertTrue(BattleScene.bossRoom);
        clearRoom(0);
        useExit();
        assertTrue("ending text", until(60, () -> page() == 43));
        assertEquals(Texts.notices[1], panelText());
        assertEquals("mission complete recorded", 7, canvas.clearedLevels[GameCanvas.currentHero]);
        Phone.tap('5');
        assertTrue("menu", until(60, () -> GameCanvas.gameState == 0 && scene() == null));
    }

    /** The maze: every room lies within numX x numY, walls match on both sides, all rooms connect to the start. */
    @Test public void c_mazeGenerator() {
        for (byte[] t : GameData.mazeTable) {
            for (int run = 0; run < 40; run++) {
                short[][] g = GraphicsUtil.generateMaze(t[0], t[1], t[2] - GraphicsUtil.randomIndex(3), t[3], t[4]);
                assertEquals(t[1] + 1, g.length);
                int sx = g[0][0], sy = g[0][1];
                assertEquals("cursor starts on the start room", sx, g[0][2]);
                assertEquals(sy, g[0][3]);
                assertEquals("start room visited", 0x80, g[sy][sx] & 0xC0);
                int rooms = 0, special = 0, treasure = 0;
                for (int y = 1; y < g.length; y++) {
                    assertEquals(t[0], g[y].length);
                    for (int x = 0; x < t[0]; x++) {
                        int c = g[y][x];
                        if ((c & 15) != 0) rooms++;
                        special += (c & 0x10) != 0 ? 1 : 0;
                        treasure += (c & 0x20) != 0 ? 1 : 0;
                        assertEquals("up " + x + "," + y, (c & 1) != 0, y > 1 && (g[y - 1][x] & 4) != 0);
                        assertEquals("left " + x + "," + y, (c & 8) != 0, x > 0 && (g[y][x - 1] & 2) != 0);
                        assertFalse("down edge", y == t[1] && (c & 4) != 0);
                        assertFalse("right edge", x == t[0] - 1 && (c & 2) != 0);
                        boolean besideStart = Math.abs(x - sx) + Math.abs(y - sy) == 1;
                        assertEquals("revealed " + x + "," + y, besideStart && (c & 15) != 0
                                && (g[sy][sx] & (x > sx ? 2 : x < sx ? 8 : y > sy ? 4 : 1)) != 0, (c & 0x40) != 0);
                    }
                }
                assertEquals("one boss room", 1, special);
                assertTrue(treasure <= t[4]);
                boolean[][] seen = new boolean[g.length][t[0]];
                java.util.ArrayDeque<int[]> todo = new java.util.ArrayDeque<>();
                todo.add(new int[] {sx, sy});
                seen[sy][sx] = true;
                int reached = 0;
                while (!todo.isEmpty()) {
                    int[] p = todo.poll();
                    reached++;
                    int c = g[p[1]][p[0]];
                    int[][] n = {{1, 0, -1}, {2, 1, 0}, {4, 0, 1}, {8, -1, 0}};
                    for (int[] d : n) {
                        if ((c & d[0]) != 0 && !seen[p[1] + d[2]][p[0] + d[1]]) {
                            seen[p[1] + d[2]][p[0] + d[1]] = true;
                            todo.add(new int[] {p[0] + d[1], p[1] + d[2]});
                        }
                    }
                }
                assertEquals("every room connected to the start", rooms, reached);
            }
        }
    }

    /**
     * The map: the cursor moves only through open walls to revealed (or visited) rooms; 5 enters only a revealed room.
     * A treasure room sets treasureRoom (a chest in its middle), a boss room bossRoom (its scene and boss); both are marked
     * visited and their open neighbours revealed. The exit is refused while an enemy is left.
     */
    @Test public void d_mapCursorAndRooms() {
        startStory(0);
        toMap();
        short[][] g = {
            {1, 2, 1, 2},
            {0x40, 0x40 | 0x10 | 4 | 2, 8 | 4},
            {0x40 | 2 | 4, 0x80 | 15, 0x40 | 8 | 1},
            {2 | 1, 0x40 | 0x20 | 1 | 8, 0x40},
        };
        set(BattleScene.class, null, "grid", g);
        // each direction: through an open wall to a revealed room; a closed wall; an open wall to an unrevealed room
        moves(Phone.LEFT, 0, 2);
        moves(Phone.UP, 0, 2);
        moves(Phone.DOWN, 0, 2);
        moves(Phone.RIGHT, 1, 2);
        moves(Phone.RIGHT, 2, 2);
        moves(Phone.UP, 2, 2);
        moves(Phone.DOWN, 2, 2);
        moves(Phone.LEFT, 1, 2);
        moves(Phone.UP, 1, 1);
        moves(Phone.UP, 1, 1);
        moves(Phone.LEFT, 1, 1);
        moves(Phone.RIGHT, 1, 1);
        moves(Phone.DOWN, 1, 2);
        moves(Phone.DOWN, 1, 3);
        moves(Phone.RIGHT, 1, 3);
        moves(Phone.LEFT, 1, 3);
        moves(Phone.UP, 1, 2);
        Phone.tap('5');
        Phone.frames(3);
        assertEquals("the visited room is not entered", 55, page());
        moves(Phone.DOWN, 1, 3);
        Phone.tap(Phone.SOFT_RIGHT);
        assertTrue("back to the room", until(10, () -> page() == 41));
        useExit();
        assertTrue(until(60, () -> page() == 55));
        assertEquals("cursor back on the current room", 2, g[0][3]);

        moves(Phone.DOWN, 1, 3);
        Phone.tap('5');
        assertEquals(40, scene().nextPage);
        assertTrue("treasure room", BattleScene.treasureRoom);
        assertFalse(BattleScene.bossRoom);
        assertEquals("visited, no longer a treasure", 0x80 | 1 | 8, g[3][1]);
        assertEquals("current room", 1, g[0][0]);
        assertEquals(3, g[0][1]);
        assertEquals("left neighbour revealed", 0x40 | 2 | 1, g[3][0]);
        assertEquals(0x80 | 15, g[2][1]);
        assertTrue(until(400, () -> page() == 41 && GameCanvas.fadeTimer == 0));
        boolean chest = false;
        for (Sprite o : world().objects) {
            chest |= o != null && o.state != 0 && o.kind == 1 && (o.type == 48 || o.type == 50)
                    && Math.abs(o.x - Level.mapWidth * Level.tileWidth / 2) <= 10;
        }
        assertTrue("a chest in the middle", chest);

        clearRoom(1);
        assertFalse(roomClear());
        useExit();
        Phone.frames(10);
        assertEquals("exit refused while an enemy is left", 41, page());
        clearRoom(0);
        useExit();
        assertTrue(until(60, () -> page() == 55));
        moves(Phone.UP, 1, 2);
        moves(Phone.UP, 1, 1);
        Phone.tap('5');
        assertTrue("boss room", BattleScene.bossRoom);
        assertFalse(BattleScene.treasureRoom);
        assertEquals(0x80 | 4 | 2, g[1][1]);
        assertEquals("right neighbour revealed", 0x40 | 8 | 4, g[1][2]);
        assertTrue("boss scene", until(400, () -> page() == 46));
    }

    /** Before the last level, the boss room's exit leads back to the menu, and the next story starts at the next level. */
    @Test public void e_bossRoomBeforeTheLastLevel() {
        toBossRoom(0);
        clearRoom(0);
        useExit();
        assertTrue("menu", until(60, () -> GameCanvas.gameState == 0 && scene() == null));
        assertEquals(1, canvas.clearedLevels[GameCanvas.currentHero]);
        Phone.tap('5');
        assertTrue(until(500, () -> page() == 41 && GameCanvas.fadeTimer == 0));
        assertEquals("next level", 1, BattleScene.level);
        assertEquals("its map", GameData.levelTable[1][0], BattleScene.mapId);
    }

    /** Clearing rests on the hero reaching every enemy of a wave: one standing a little above him is hit as one below. */
    @Test public void f_waveEnemiesAboveOrBelowAreHit() {
        startStory(0);
        for (int dy : new int[] {-4, 4}) {
            Sprite e = null;
            for (Sprite o : world().objects) {
                if (o != null && o.state != 0 && o.type >= 6 && o.type <= 25 && o.hp > 0) {
                    if (e == null && o.kind == 1) e = o;
                    else o.x = 3000;
                }
            }
            assertNotNull("a wave enemy", e);
            final Sprite w = e;
            final int hp = w.hp;
            assertTrue("wave enemy " + dy + " from the hero hurt", until(60, () -> {
                Sprite h = hero();
                if (w.state == 2 || w.state == 3) {
                    w.x = h.x + (h.animDir == 3 ? -30 : 30);
                    w.y = h.y + dy;
                }
                if (h.state == 2) Phone.tap('5');
                return w.hp < hp;
            }));
        }
    }
}
