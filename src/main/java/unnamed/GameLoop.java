/*
 * Runs a Dialog's update loop on its own thread until the dialog stops reporting busy. Mode 1
 * resolves a pending choice and returns the display to the previous screen. Other non-zero modes
 * handle keys, advance and repaint synchronously on each pass, while mode 0 does nothing and the
 * loop checks again at once.
 */
package unnamed;

public final class GameLoop extends Thread {
    private Dialog host;

    private GameLoop(Dialog host) {
        this.host = host;
    }

    public final void run() {
        while (true) {
            if (!Dialog.isBusy(this.host)) {
                return;
            }

            switch (Dialog.getMode(this.host)) {
                case 0:
                    break;
                case 1:
                    // Resolve the pending choice, then hand the display back.
                    if (Dialog.getUploadIndex(this.host) >= 0) {
                        // A stored record byte of 0 is passed on as true and any other value as
                        // false; an index below zero skips the callback.
                        if (Dialog.getUploader(this.host).getRecordByte(Dialog.getUploadIndex(this.host)) == 0) {
                            Dialog.getGame(this.host).onChoice(true);
                        } else {
                            Dialog.getGame(this.host).onChoice(false);
                        }
                    }

                    Dialog.resetUploadIndex(this.host, -1);
                    Dialog.resetMode(this.host, (byte) 0);
                    Dialog.getDisplay(this.host).setCurrent(Dialog.getPrevious(this.host));
                    // Clearing busy makes the next check return, which ends the thread.
                    Dialog.clearBusy(this.host, false);
                    break;
                default:
                    Dialog.handleKeys(this.host);
                    Dialog.tick(this.host);
                    this.host.repaint();
                    this.host.serviceRepaints();
            }
        }

    }

    public GameLoop(Dialog host, GameLoop unused) {
        this(host);
    }
}
