package unnamed;

import java.io.IOException;
import javax.microedition.lcdui.Image;

// Registry of images by id: named PNGs load at once, pack entries wait for load(int).
public final class ImageBank2 {
    public static Image[] images = new Image[512];
    private static String[] names = new String[512];
    private static byte[][] entries = new byte[512][];
    public static int lastIndex = -1;

    private static int allocate() {
        int id = 0;
        while (images[id] != null || names[id] != null || entries[id] != null) {
            ++id;
        }

        if (id > lastIndex) {
            lastIndex = id;
        }

        return id;
    }

    public static int load(String name) {
        for (int id = 0; id <= lastIndex; ++id) {
            if (name.equals(names[id])) {
                return id;
            }
        }

        int id = allocate();
        names[id] = name;
        try {
            images[id] = Image.createImage("/" + name + ".png");
        } catch (IOException ex) {}

        return id;
    }

    public static int register(Object entry, int flags) {
        int id = allocate();
        entries[id] = (byte[]) entry;
        return id;
    }

    public final void load(int id) {
        if (entries[id] != null) {
            images[id] = Image.createImage(entries[id], 0, entries[id].length);
            entries[id] = null;
        }
    }

    public static void release(int id) {
        if (id >= 0) {
            images[id] = null;
            names[id] = null;
            entries[id] = null;
        }
    }

    public static void clear() {
        while (lastIndex >= 0 && images[lastIndex] == null && names[lastIndex] == null && entries[lastIndex] == null) {
            --lastIndex;
        }

        System.gc();
    }
}
