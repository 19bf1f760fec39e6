package unnamed;

import static org.junit.Assert.*;
import static unnamed.Play.*;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Form;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * The music per page and the vibration switch.
 * This host has no audio line, so this class gives the phone one for its own JVM: a Java Sound mixer whose clips only
 * note whether they run. SoundPlayer.play then succeeds and GameCanvas.soundState and the running clips show what the
 * game plays. The device is wrapped to note the vibrations the game asks for (MicroEmulator's own does nothing).
 */
public class MusicTest {
    /** Clips the game opened: {track (GameCanvas.sound.track when it was opened), running, closed}. */
    static final List<int[]> clips = Collections.synchronizedList(new ArrayList<int[]>());
    static final List<Integer> vibrations = Collections.synchronizedList(new ArrayList<Integer>());
    static GameCanvas canvas;

    /** The audio line: found through META-INF/services of the context class loader the game threads inherit. */
    public static final class Speaker extends MixerProvider {
        static final Mixer.Info INFO = new Mixer.Info("speaker", "MusicTest", "clips that only note whether they run", "1") {
        };

        public Mixer.Info[] getMixerInfo() {
            return new Mixer.Info[] {INFO};
        }

        public Mixer getMixer(Mixer.Info info) {
            return (Mixer) Proxy.newProxyInstance(Mixer.class.getClassLoader(), new Class[] {Mixer.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "getMixerInfo": return INFO;
                    case "isLineSupported": return ((Line.Info) a[0]).getLineClass() == Clip.class;
                    case "getLine": return clip();
                    case "getSourceLineInfo": return a == null ? new Line.Info[] {new DataLine.Info(Clip.class, null)} : new Line.Info[0];
                    case "getTargetLineInfo": return new Line.Info[0];
                    case "getMaxLines": return -1;
                    default: return zero(m.getReturnType());
                }
            });
        }

        static Clip clip() {
            final int[] s = {GameCanvas.sound.track, 0, 0};
            clips.add(s);
            return (Clip) Proxy.newProxyInstance(Clip.class.getClassLoader(), new Class[] {Clip.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "start": case "loop": s[1] = 1 - s[2]; return null;
                    case "stop": s[1] = 0; return null;
                    case "close": s[1] = 0; s[2] = 1; return null;
                    case "isRunning": case "isActive": return s[1] == 1;
                    case "hashCode": return System.identityHashCode(p);
                    case "equals": return p == a[0];
                    default: return zero(m.getReturnType());
                }
            });
        }

        static Object zero(Class<?> c) {
            return c == boolean.class ? (Object) false : c == int.class ? (Object) 0 : c == long.class ? (Object) 0L
                    : c == float.class ? (Object) 0f : null;
        }
    }

    @BeforeClass
    public static void boot() throws Exception {
        File dir = Files.createTempDirectory("speaker").toFile();
        File services = new File(dir, "META-INF/services/" + MixerProvider.class.getName());
        services.getParentFile().mkdirs();
        Files.write(services.toPath(), Speaker.class.getName().getBytes());
        Thread.currentThread().setContextClassLoader(
                new URLClassLoader(new URL[] {dir.toURI().toURL()}, MusicTest.class.getClassLoader()));
        canvas = Play.boot(0);
        final Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
                (p, m, a) -> {
                    if (m.getName().equals("vibrate")) {
                        vibrations.add((Integer) a[0]);
                    }
                    return m.invoke(device, a);
                }));
    }

    @AfterClass
    public static void down() {
        Phone.stop();
    }

    @Before
    public void toMenu() {
        if (GameCanvas.gameState != 0) {
            GameCanvas.nextState = 0;
            until(() -> GameCanvas.gameState == 0, 20);
        }
        assertEquals("music stops in the menu", "[]", tracks(true));
        clips.clear();
        BattleScene.vibrationEnabled = true;
        vibrations.clear();
    }

    static void until(BooleanSupplier done, int frames) {
        boolean reached = Play.until(frames, false, done);
        assertTrue("not reached in " + frames + " frames; page " + page() + ", state " + GameCanvas.gameState, reached);
    }

    /** The tracks played since the test began, or only those still running. */
    static String tracks(boolean running) {
        List<Integer> out = new ArrayList<Integer>();
        synchronized (clips) {
            for (int[] s : clips) {
                if (!running || s[1] == 1) {
                    out.add(s[0]);
                }
            }
        }
        return out.toString();
    }

    /** Picks a main menu line and selects it, running extra on the event thread right after (as state set up). */
    static void start(int line, Runnable extra) {
        row(line);
        Phone.onEventThread(() -> {
            canvas.keyPressed('5');
            extra.run();
        });
        Phone.release('5');
    }

    @Test
    public void roomTrackThenScriptTrackResumedAfterBeingHidden() {
        canvas.clearedLevels[GameCanvas.currentHero] = 7;
        start(0, () -> {
        });
        until(() -> page() == 45, 300); // map 7's opening scene runs opcode -11 (track 6), then a dialogue
        int room = GameData.levelTable[7][2];
        assertEquals("the level's track, then the script's", "[" + room + ", 6]", tracks(false));
        assertEquals("[6]", tracks(true));
        assertEquals(2, GameCanvas.soundState);

        Phone.onEventThread(() -> Phone.display().setCurrent(new Form("call")));
        Phone.sync();
        int frame = GameCanvas.frameCount;
        Phone.sleep(400);
        String hidden = tracks(true);
        Phone.onEventThread(() -> Phone.display().setCurrent(canvas));
        assertTrue("frames pass while hidden", GameCanvas.frameCount > frame + 3);
        assertEquals("silent while hidden", "[]", hidden);
        until(() -> GameCanvas.soundState == 2, 20);
        assertEquals("resumed when shown again", "[" + room + ", 6, 6]", tracks(false));
        assertEquals("[6]", tracks(true));
        canvas.clearedLevels[GameCanvas.currentHero] = 0;
    }

    @Test
    public void specialRoomEndlessAndDefeatTracks() {
        start(2, () -> BattleScene.bossRoom = true); // endless in a special room
        until(() -> clips.size() > 0, 20);
        assertEquals("[5]", tracks(false));
        toMenu();

        start(2, () -> {
        });
        until(() -> page() == 41, 300);
        assertEquals("[2]", tracks(true));
        BattleScene.timeLimit = 1; // the time limit runs out
        until(() -> page() == 42, 100);
        assertEquals("the defeat track replaces the room's", "[2, 7]", tracks(false));
        assertEquals("[7]", tracks(true));
    }

    @Test
    public void vibrationOnlyWhenSwitchedOn() {
        start(2, () -> {
        });
        until(() -> page() == 41, 300);
        switchVibration();
        assertFalse(BattleScene.vibrationEnabled);
        levelUp();
        assertEquals("no vibration when off", "[]", vibrations.toString());
        switchVibration();
        assertTrue(BattleScene.vibrationEnabled);
        levelUp();
        assertTrue("the level-up vibration: " + vibrations, vibrations.contains(1000));
    }

    /** Pause menu (left soft key), line "Vibration", back to the battle (right soft key). */
    static void switchVibration() {
        Phone.tap(Phone.SOFT_LEFT);
        until(() -> GameCanvas.gameState == -6, 10);
        row(1);
        Phone.tap('5');
        Phone.tap(Phone.SOFT_RIGHT);
        until(() -> GameCanvas.gameState == -7, 10);
    }

    /** Experience one short of the next level; an enemy with 1 hp in front of the hero, who attacks until it falls. */
    static void levelUp() {
        final int hero = GameCanvas.currentHero;
        final int level = GameCanvas.heroLevel[hero];
        GameCanvas.heroExp[hero] = GameBalance.experienceForLevel(level) - 1;
        GameCanvas.fastMode = true;
        for (int i = 0; i < 200 && GameCanvas.heroLevel[hero] == level; i++) {
            Sprite h = SpriteTables.current;
            h.hp = h.maxHp;
            for (Sprite o : world().objects) {
                if (isEnemy(o) && (o.state == 2 || o.state == 3)) {
                    inFront(o, h);
                    break;
                }
            }
            Phone.tap('5');
            Phone.frames(2);
        }
        GameCanvas.fastMode = false;
        assertEquals("level up", level + 1, GameCanvas.heroLevel[hero]);
    }
}
