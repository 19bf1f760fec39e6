package unnamed;

import javax.microedition.lcdui.Canvas;

public final class GameLoop extends Thread {
    private Dialog host;

    private GameLoop(Dialog host) {
        this.host = host;
    }

    public final void run() {
        while (true) {
            if (!Dialog.isActive(this.host)) {
                return;
            }

            switch (Dialog.getMode(this.host)) {
                case 0:
                    break;
                case 1:
                    // Resolve the pending choice, then hand the display back.
                    if (Dialog.getPendingChoice(this.host) >= 0) {
                        if (Dialog.getPrompt(this.host).getChoiceType(Dialog.getPendingChoice(this.host)) == 0) {
                            Dialog.getCallback(this.host).onChoice(true);
                        } else {
                            Dialog.getCallback(this.host).onChoice(false);
                        }
                    }

                    Dialog.setPendingChoice(this.host, -1);
                    Dialog.setMode(this.host, (byte) 0);
                    Dialog.getDisplay(this.host).setCurrent(Dialog.getReturnScreen(this.host));
                    Dialog.setActive(this.host, false);
                    break;
                default:
                    Dialog.update(this.host);
                    Dialog.tick(this.host);
                    ((Canvas) this.host).repaint();
                    ((Canvas) this.host).serviceRepaints();
            }
        }

    }

    public GameLoop(Dialog host, GameLoop unused) {
        this(host);
    }
}
