/*
 * Stand-in for com.tencent.mbox.MBoxClient (Tencent MBox SDK, not served here); no network.
 * It keeps the scores uploaded to it in memory, best first, and answers each upload and ranking
 * request once, on another thread, through InfoListener.notify (code 0). The ranking text is
 * "score|name|#|score|name|#|...", best first, the format Dialog parses. startMBox shows nothing
 * of its own and leaves the display to the game.
 */
package com.tencent.mbox;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

public class MBoxClient {
	private static final String NAME = "\u73a9\u5bb6";
	private InfoListener listener;
	private Vector scores;

	public MBoxClient(MIDlet midlet, Display display, Displayable returnScreen, InfoListener listener, int screenWidth,
			int screenHeight, int leftSoftKey, int rightSoftKey, int gameId, int cpid, String channel) {
		this.listener = listener;
		scores = new Vector();
	}

	public void startMBox(int entry, int page) {
	}

	public void uploadUserData(int score, String userData, int dataA, int dataB, String boardId, String boardName,
			String extra) {
		int rank = 0;
		synchronized(scores) {
			while(rank < scores.size() && ((Integer)scores.elementAt(rank)).intValue() >= score) {
				rank++;
			}

			scores.insertElementAt(new Integer(score), rank);
		}

		answer(0, "\u4e0a\u4f20\u6210\u529f\uff0c\u5f53\u524d\u6392\u540d\u7b2c" + (rank + 1) + "\u540d\u3002");
	}

	public void requestData(int requestCode) {
		StringBuffer text = new StringBuffer();
		synchronized(scores) {
			for(int i = 0; i < scores.size(); i++) {
				text.append(scores.elementAt(i)).append('|').append(NAME).append("|#|");
			}
		}

		answer(requestCode, text.toString());
	}

	// The answer comes on its own thread after a short pause, as from the network
	private void answer(final int type, final String message) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
				}
				catch(InterruptedException e) {
				}

				listener.notify(type, new ResponseInfo(0, message));
			}
		}.start();
	}
}
