package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// Music player: track n is the resource "/<n>.wav".
public final class SoundPlayer {
    private Player player;
    public int track;

    public SoundPlayer() {
    }

    // Starts track; loops == 1 repeats it until stop(). Returns whether it started.
    public final boolean play(int loops, int track) {
        this.stop();
        this.track = track;
        try {
            this.player = Manager.createPlayer(this.getClass().getResourceAsStream("/" + track + ".wav"), "audio/x-wav");
            this.player.realize();
            this.player.prefetch();
            this.player.setLoopCount(loops == 1 ? -1 : loops);
            this.player.start();
            return true;
        } catch (Exception ex) {
            this.stop();
            return false;
        }
    }

    public final void stop() {
        if (this.player != null) {
            try {
                this.player.stop();
            } catch (Exception ex) {}
            this.player.close();
            this.player = null;
        }
    }
}
