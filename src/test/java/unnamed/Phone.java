package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.app.util.FileRecordStoreManager;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.JadProperties;

/**
 * A windowless MicroEmulator 2.0.4 phone (240x320 "large" device) for tests.
 * One phone per JVM: the emulator and the game keep their state in static fields and the
 * game threads never end, so run each test class in its own JVM (surefire reuseForks=false).
 */
public final class Phone {
    /** Game key codes of this device: UP -1, DOWN -2, LEFT -3, RIGHT -4, FIRE -5, soft keys -6/-7; digits are '0'..'9'. */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    public static final int FRAME_MS = 50;

    /** URLs the MIDlet passed to platformRequest (answered false, as a phone that can go on running). */
    public static final List<String> platformRequests = Collections.synchronizedList(new ArrayList<String>());

    /** Exceptions that ended a thread (the game loop, or the event thread, which then stops handling keys and paint). */
    public static final List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());

    private static final NoUiDisplayComponent screen = new NoUiDisplayComponent();
    private static MIDlet midlet;
    private static File rmsDir;
    private static boolean ownRmsDir;
    private static final Object paintLock = new Object();
    private static long paints;
    private static volatile boolean eventThreadDied;

    private Phone() {
    }

    /** Boots the phone with a fresh temporary record store folder and starts the JAD's MIDlet-1 from the classpath. */
    public static MIDlet start(String jadPath) throws IOException {
        return start(jadPath, null);
    }

    /** Same, with saves kept in rms (e.g. a folder a previous JVM used); null for a new temporary folder. */
    public static synchronized MIDlet start(String jadPath, File rms) throws IOException {
        if (midlet != null || rmsDir != null) {
            throw new IllegalStateException("one Phone per JVM: use surefire reuseForks=false");
        }
        System.setProperty("java.awt.headless", "true");
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crashes.add(e);
            eventThreadDied |= "event-thread".equals(thread.getName());
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            e.printStackTrace();
        });
        File jad = new File(jadPath).getAbsoluteFile();
        JadProperties props = new JadProperties();
        try (InputStream in = new FileInputStream(jad)) {
            props.read(in);
        }
        String entry = props.getProperty("MIDlet-1");
        if (entry == null) {
            throw new IOException("no MIDlet-1 in " + jad + " (it is read as a manifest: 'Key: value' lines)");
        }
        String className = entry.substring(entry.lastIndexOf(',') + 1).trim();
        final Class<?> main;
        try {
            main = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IOException("MIDlet class not on the classpath: " + className, e);
        }
        ownRmsDir = rms == null;
        rmsDir = ownRmsDir ? Files.createTempDirectory("phone-rms").toFile() : rms;
        final File saves = rmsDir;

        EmulatorContext context = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return screen;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return main.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                platformRequests.add(url);
                return false;
            }
        };
        Common emulator = new Common(context);
        emulator.setRecordStoreManager(new FileRecordStoreManager() {
            protected File getSuiteFolder() {
                return saves;
            }
        });
        screen.addDisplayRepaintListener((MutableImage image) -> {
            synchronized (paintLock) {
                paints++;
                paintLock.notifyAll();
            }
        });
        List<String> args = new ArrayList<>(Arrays.asList("--usesystemclassloader",
                "-d", "org/microemu/device/large/device.xml", "--propertiesjad", jad.getPath(), className));
        emulator.initParams(args, new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        emulator.initMIDlet(true); // runs the MIDlet's constructor and startApp on this thread
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        if (m == null || m.getClass() != main) {
            throw new IllegalStateException("MIDlet did not start: " + className + " (see the log above)");
        }
        midlet = m;
        if (MIDletBridge.getMIDletAccess(m).getDisplayAccess() != null) {
            sync(); // setCurrent from startApp is asynchronous
        }
        return m;
    }

    public static MIDlet midlet() {
        return midlet;
    }

    /** Folder of the record stores ("NAME.rs" files). */
    public static File rmsDir() {
        return rmsDir;
    }

    /** True once the MIDlet has been destroyed (by stop() or by its own notifyDestroyed()). */
    public static boolean destroyed() {
        return midlet == null || MIDletBridge.getMIDletContext(midlet) == null;
    }

    private static DisplayAccess access() {
        MIDletContext c = midlet == null ? null : MIDletBridge.getMIDletContext(midlet);
        DisplayAccess da = c == null ? null : c.getMIDletAccess().getDisplayAccess();
        if (da == null) {
            throw new IllegalStateException("no running MIDlet with a Display");
        }
        return da;
    }

    public static Display display() {
        return access().getDisplay();
    }

    public static Displayable current() {
        return access().getCurrent();
    }

    /** Queues a key press on the current Displayable (as the device does) and waits until it was handled. */
    public static void press(int keyCode) {
        access().keyPressed(keyCode);
        sync();
    }

    public static void release(int keyCode) {
        access().keyReleased(keyCode);
        sync();
    }

    /** Press, hold for one frame, release. */
    public static void tap(int keyCode) {
        press(keyCode);
        frames(1);
        release(keyCode);
    }

    /** Runs r on the event thread (where keys and paint are handled) after all queued events, and waits for it. */
    public static void onEventThread(final Runnable r) {
        final CountDownLatch done = new CountDownLatch(1);
        final Throwable[] error = new Throwable[1];
        display().callSerially(() -> {
            try {
                r.run();
            } catch (Throwable t) {
                error[0] = t;
            } finally {
                done.countDown();
            }
        });
        try {
            for (int waited = 0; !done.await(20, TimeUnit.MILLISECONDS); waited += 20) {
                if (destroyed()) {
                    return; // its event thread is gone: the MIDlet exited while handling the event
                }
                if (waited > 10000 || eventThreadDied) {
                    throw new IllegalStateException("event thread dead (or busy for 10 s); crashes: " + crashes);
                }
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (error[0] != null) {
            throw new IllegalStateException("event thread task failed", error[0]);
        }
    }

    /**
     * Waits until the events queued so far (keys, paints, callSerially) and the ones they queue in turn
     * (setCurrent is asynchronous: show, hide, then paint) have been handled.
     */
    public static void sync() {
        for (int i = 0; i < 3 && !destroyed(); i++) {
            onEventThread(() -> {
            });
        }
    }

    /**
     * Waits until the screen has been painted n more times (the game paints once a frame) and returns the count seen;
     * returns early when nothing is painted for 10 frame periods (a still screen such as a Form).
     */
    public static int frames(int n) {
        synchronized (paintLock) {
            long start = paints;
            long seen = paints;
            long idleUntil = System.currentTimeMillis() + 10L * FRAME_MS;
            try {
                while (paints < start + n) {
                    long now = System.currentTimeMillis();
                    if (paints != seen) {
                        seen = paints;
                        idleUntil = now + 10L * FRAME_MS;
                    } else if (now >= idleUntil) {
                        break;
                    }
                    paintLock.wait(idleUntil - now);
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return (int) Math.min(n, paints - start);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The last painted 240x320 screen (null before the first paint), copied on the event thread so it is never half drawn. */
    public static BufferedImage screenshot() {
        final BufferedImage[] out = new BufferedImage[1];
        onEventThread(() -> {
            MutableImage image = screen.getDisplayImage();
            if (image != null) {
                java.awt.Image src = ((J2SEMutableImage) image).getImage();
                BufferedImage copy = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
                copy.getGraphics().drawImage(src, 0, 0, null);
                out[0] = copy;
            }
        });
        return out[0];
    }

    /** The screenshot as ARGB pixels, row by row (index y * 240 + x). */
    public static int[] pixels() {
        BufferedImage img = screenshot();
        return img == null ? null : img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
    }

    /**
     * Calls destroyApp(true) as the phone's AMS does, stops the event thread, and deletes a temporary save folder.
     * Threads the game started itself keep running until the JVM ends; start() cannot be called again.
     */
    public static synchronized void stop() {
        if (midlet != null && MIDletBridge.getMIDletContext(midlet) != null) {
            try {
                MIDletBridge.getMIDletContext(midlet).getMIDletAccess().destroyApp(true);
            } catch (Exception e) {
                throw new IllegalStateException("destroyApp failed", e);
            }
        }
        if (ownRmsDir && rmsDir != null && rmsDir.exists()) {
            try {
                Files.walk(rmsDir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile)
                        .forEach(File::delete);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
