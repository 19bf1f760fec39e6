package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// Animation pack "/<name>.pak": int8 entry count, then per entry an int32 length and that many bytes
// (PNG images; entry k is number k + 3 in the animation data), then the animation data.
final class ResourceLoader {
    private DataInputStream stream;
    private byte[][] entries;

    ResourceLoader(String name) throws IOException {
        this.stream = new DataInputStream(this.getClass().getResourceAsStream("/" + name + ".pak"));
        this.entries = new byte[this.stream.readByte()][];

        for (int i = 0; i < this.entries.length; ++i) {
            this.entries[i] = new byte[this.stream.readInt()];
            this.stream.readFully(this.entries[i]);
        }
    }

    static DataInputStream getStream(ResourceLoader loader) {
        return loader.stream;
    }

    static Object getEntry(ResourceLoader loader, int index) {
        return loader.entries[index];
    }

    static void close(ResourceLoader loader) throws IOException {
        loader.stream.close();
        loader.stream = null;
        loader.entries = null;
    }
}
