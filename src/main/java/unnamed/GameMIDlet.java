package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/// 程序入口
public final class GameMIDlet extends MIDlet {
	private GameCanvas canvas;

	protected final void startApp() {
		if (canvas != null) {
			return;
		}
		GameCanvas.display = Display.getDisplay(this);
		canvas = new GameCanvas();
		GameCanvas.dialog = new Dialog(this, GameCanvas.display, 0, 0, 0, 0, 0);
		GameCanvas.dialog.setBoardNames(new String[] {"\u65e0\u5c3d\u6a21\u5f0f"});
		GameCanvas.display.setCurrent(canvas);
		new Thread(canvas).start();
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
		canvas.refresh();
	}
}
