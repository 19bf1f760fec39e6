/*
 * Runs a full-screen MIDP canvas that shows scrollable text screens for paid items, a game
 * catalog, a score upload and online ranking boards, with soft-key labels on a bottom bar. Each
 * show method fills the shared TextBuffer, sets viewHeight, the label widths and a numeric mode,
 * then showCanvas remembers the current displayable, makes this canvas current and starts a
 * GameLoop. The input callbacks only record state in keyAction, pendingKey and the press and drag
 * points. The static handleKeys and tick methods take the dialog as an argument and act on that
 * state per mode, and paint draws according to the same mode. Text comes from a resource loaded
 * once into a static string that lookup searches.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class Dialog extends Canvas {
	private MIDlet midlet;
	private Display display;
	private Displayable previous;
	private boolean busy;
	/**
	 * Whole text of the bundled resource, or null if loading failed; every show method reports
	 * null as the error numbered 400.
	 */
	private static String content;
	/**
	 * Selects the branch of paint, handleKeys and tick: 3 while sending, 4 for one label, 5 for
	 * two labels with a send gate, 6 and 7 for the catalog, 8 for one label over fixed text, 9 for
	 * the score, 10 for the ranking. The right soft key sets 1, and 0 is the starting value.
	 */
	private byte mode;
	private int width;
	private int height;
	/**
	 * Latest pointer position, or -1 while no pointer is down.
	 */
	private int dragX;
	private int dragY;
	/**
	 * Anchor of the current drag; dragScroll moves it to the drag point after each scroll step and
	 * sets pressX to -1 once a swipe has fired.
	 */
	private int pressX;
	private int pressY;
	/**
	 * Pixels per tick that stepScroll adds to scrollOffset; it loses 2 per tick unless a scroll
	 * key is held.
	 */
	private int scrollVelocity;
	private int dragThreshold;
	/**
	 * Zero puts each label on its usual side; any other value mirrors both the drawn labels and
	 * which soft-key code a tap produces.
	 */
	private int swapKeys;
	/**
	 * Pixel widths of the current bottom labels; pointerPressed uses them, plus 8 px, as the tap
	 * areas for the soft keys.
	 */
	private int leftLabelWidth;
	private int rightLabelWidth;
	private Font font;
	private byte lineHeight;
	/**
	 * Last input to handle, either a raw soft-key code or a game action; handleKeys clears it to
	 * -1 after each dispatch.
	 */
	private int keyAction;
	private int leftKeyCode;
	private int rightKeyCode;
	/**
	 * Canvas.UP or Canvas.DOWN while a scroll key is held, -1 otherwise.
	 */
	private int pendingKey;
	/**
	 * Timestamps used for the 30 s send timeout in mode 3 and the 5 s catalog rotation in mode 7.
	 */
	private long lastInput;
	private long currentTime;
	private TextBuffer text;
	/**
	 * Pixels scrolled, kept within 0 and contentHeight - viewHeight by stepScroll and dragScroll.
	 */
	private int scrollOffset;
	private int contentHeight;
	/**
	 * Shown text is prompt followed by message in colour markup; finished steps are appended to
	 * prompt, so earlier lines stay above the new one.
	 */
	private String prompt;
	private String message;
	private int viewHeight;
	private BillingStore uploader;
	private int uploadIndex;
	private GameRecommender catalog;
	private int catalogIndex;
	private Image image;
	private MBoxHandler ranking;
	/**
	 * Row number, counted in drawing order from the top, that drawRanking colours as highlighted.
	 */
	private int highlightRow;
	/**
	 * -2 before the score is uploaded, -1 while the upload runs, then the index of the board being
	 * shown.
	 */
	private int rankIndex;
	private int score;
	private int boardIndex;
	/**
	 * Score and name pairs: even index holds the score, odd index the name, with the first entry
	 * of the data at the highest pair.
	 */
	private String[] rows;
	/**
	 * Horizontal centres of the rank, score and name columns, computed by buildRanking.
	 */
	private int rankX;
	private int scoreX;
	private int nameX;
	private GameCanvas game;

	/**
	 * Fixes a 240x320 layout and uses -6 and -7 as the left and right soft-key codes. It loads the
	 * resource text before creating the text buffer and helpers. viewHeight is still 0 when the
	 * buffer is first sized, so every show method sizes it again before use.
	 */
	public Dialog(MIDlet midlet, Display display, int u, int c, int h, int hipsChannel, int ss) {
		this.midlet = midlet;
		this.display = display;
		swapKeys = 0;
		setFullScreenMode(true);
		width = 240;
		height = 320;
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		// Four pixels of padding per row; a 14 px font gives 18 px rows.
		lineHeight = (byte)(font.getHeight() + 4);
		leftKeyCode = -6;
		rightKeyCode = -7;
		keyAction = -1;
		pendingKey = -1;
		dragY = dragX = -1;
		pressX = pressY = -1;
		dragThreshold = 10;
		loadContent();
		text = new TextBuffer();
		int[] colors = { 0xffff00, 0xff0000 };
		text.color = 0x99cccc;
		text.setColors(colors);
		text.setFont(font);
		text.setSize(width - 8, viewHeight);
		uploader = new BillingStore(midlet);
		uploadIndex = -1;
		catalog = new GameRecommender(midlet);
		ranking = new MBoxHandler(midlet, display, -6, -7, this.width, this.height);
		mode = 0;
		busy = false;
	}

	/**
	 * Remembers the displayable that was current, which getPrevious exposes, shows this canvas and
	 * starts a new GameLoop on each call.
	 */
	private void showCanvas() {
		busy = true;
		previous = null;
		previous = display.getCurrent();
		display.setCurrent(this);
		new GameLoop(this, null).start();
	}

	/**
	 * Shows the description of billing item index, looked up with the index appended to a fixed
	 * key, followed by its price text. If the price query leaves BillingStore.lastError set, only
	 * that error is shown, in mode 4; otherwise the send and cancel labels are shown in mode 5.
	 */
	public final void showItem(int index, GameCanvas game) {
		uploadIndex = index;
		this.game = game;
		// Area between the header and footer rows minus 4 px margins: with 18 px rows, 320 - 36 -
		// 8 = 276 px.
		viewHeight = height - (lineHeight << 1) - 8;
		text.setSize(width - 8, viewHeight);
		prompt = "> ";
		if(content != null) {
			message = lookup(new StringBuffer("\u8ba1\u8d39\u70b9_\u63cf\u8ff0_").append(index).toString());
			if(message != "") {
				message = String.valueOf(message) + uploader.getPriceText(uploadIndex);
				// Checked right after getPriceText, so an error from that call replaces the
				// description.
				if(BillingStore.lastError != null) {
					message = null;
					text.setText(new StringBuffer(String.valueOf(prompt)).append("%c1%").append(BillingStore.lastError).append("%c%").toString());
					showBackLabel();
					contentHeight = text.getHeight();
					// When the text is taller than the view, it is rewrapped 8 px narrower to make
					// room for the scroll bar and measured again, since the narrower wrap can add
					// lines.
					if(contentHeight > viewHeight) {
						text.setSize(width - 16, viewHeight);
						contentHeight = text.getHeight();
					}

					scrollOffset = 0;
					showCanvas();
					return;
				}

				showSendLabels();
			}
			else {
				// Error numbered 401 means the key was not found or had no text.
				message = "%c1%\u9519\u8bef401%c%";
				showBackLabel();
			}
		}
		else {
			message = "%c1%\u9519\u8bef400%c%";
			showBackLabel();
		}

		text.setText(new StringBuffer(String.valueOf(prompt)).append("%c0%").append(message).append("%c%").toString());
		contentHeight = text.getHeight();
		if(contentHeight > viewHeight) {
			text.setSize(width - 16, viewHeight);
			contentHeight = text.getHeight();
		}

		scrollOffset = 0;
		showCanvas();
	}

	public final boolean isRecordEmpty(int index) {
		return uploader.getRecordByte(index) == 0;
	}

	public final boolean isCatalogReady() {
		return catalog.isAvailable();
	}

	/**
	 * Shows the catalog's extra description with connect and back labels in mode 6, or the error
	 * numbered 402 in mode 4 when the catalog is not available.
	 */
	public final void showConnect() {
		viewHeight = height - (lineHeight << 1) - 8;
		prompt = "> ";
		if(content != null) {
			if(catalog.isAvailable()) {
				message = catalog.moreDescription;
				if(swapKeys == 0) {
					leftLabelWidth = font.stringWidth("\u8fde\u63a5");
					rightLabelWidth = font.stringWidth("\u8fd4\u56de");
				}
				else {
					leftLabelWidth = font.stringWidth("\u8fd4\u56de");
					rightLabelWidth = font.stringWidth("\u8fde\u63a5");
				}

				mode = 6;
			}
			else {
				message = "%c1%\u9519\u8bef402%c%";
				showBackLabel();
			}
		}
		else {
			message = "%c1%\u9519\u8bef400%c%";
			showBackLabel();
		}

		text.setSize(width - 8, viewHeight);
		text.setText(new StringBuffer(String.valueOf(prompt)).append("%c0%").append(message).append("%c%").toString());
		contentHeight = text.getHeight();
		if(contentHeight > viewHeight) {
			text.setSize(width - 16, viewHeight);
			contentHeight = text.getHeight();
		}

		scrollOffset = 0;
		showCanvas();
	}

	public final boolean hasGames() {
		return catalog.gameCount > 0;
	}

	/**
	 * Opens the first catalog game in mode 7, with its name, optional icon and description. The
	 * icon and description sections are counted into contentHeight so scrolling covers the whole
	 * page.
	 */
	public final void showDownload() {
		viewHeight = height - (lineHeight << 1) - 8;
		catalogIndex = 0;
		prompt = "> ";
		if(content != null) {
			if(catalog.gameCount > 0) {
				message = catalog.getDescription(catalogIndex);
				text.setSize(width - 8, viewHeight);
				text.setText(message);
				image = null;
				image = GameRecommender.loadIcon(catalogIndex);
				if(swapKeys == 0) {
					leftLabelWidth = font.stringWidth("\u4e0b\u8f7d");
					rightLabelWidth = font.stringWidth("\u8fd4\u56de");
				}
				else {
					leftLabelWidth = font.stringWidth("\u8fd4\u56de");
					rightLabelWidth = font.stringWidth("\u4e0b\u8f7d");
				}

				mode = 7;
				// Two rows for the name and the section heading, plus, with an icon, a heading
				// row, 4 px and the icon. Example: a 200 px text, 18 px rows and a 40 px icon give
				// 236 + 62 = 298, which exceeds 276 and triggers the narrower rewrap.
				contentHeight = text.getHeight() + (lineHeight << 1);
				if(image != null) {
					contentHeight += lineHeight + 4 + image.getHeight();
				}

				if(contentHeight > viewHeight) {
					// Only the text's share is replaced, because the rewrap changes the text
					// height but not the fixed rows.
					contentHeight -= text.getHeight();
					text.setSize(width - 16, viewHeight);
					contentHeight += text.getHeight();
				}
			}
			else {
				message = "%c1%\u9519\u8bef403%c%";
				text.setText(new StringBuffer(String.valueOf(prompt)).append("%c0%").append(message).append("%c%").toString());
				contentHeight = text.getHeight();
				showBackLabel();
			}
		}
		else {
			message = "%c1%\u9519\u8bef400%c%";
			text.setText(new StringBuffer(String.valueOf(prompt)).append("%c0%").append(message).append("%c%").toString());
			contentHeight = text.getHeight();
			showBackLabel();
		}

		// Starts the idle timer so tick waits 5 s before rotating to the next game.
		currentTime = System.currentTimeMillis();
		lastInput = currentTime;
		scrollOffset = 0;
		showCanvas();
	}

	/**
	 * Makes the canvas current first, then shows a single-label message in mode 4 and starts the
	 * ranking helper's MBox with the uploader's game identifiers.
	 */
	public final void showReturn() {
		showCanvas();
		viewHeight = height - (lineHeight << 1) - 8;
		scrollOffset = 0;
		prompt = "> ";
		message = "\u8bf7\u6309\u952e\u8fd4\u56de\u6e38\u620f\u3002";
		text.setText(new StringBuffer(String.valueOf(prompt)).append("%c0%").append(message).append("%c%").toString());
		showBackLabel();
		ranking.start(this, uploader.gameId, uploader.cpid, uploader.channel);
		ranking.startMBox();
	}

	public final void setBoardNames(String[] boardNames) {
		ranking.boardNames = boardNames;
	}

	/**
	 * Shows the score with the upload prompt in mode 9; rankIndex -2 makes the left soft key start
	 * the upload in handleKeys.
	 */
	public final void showScore(int channel, int hiScore) {
		viewHeight = height - (lineHeight << 1) - 8;
		scrollOffset = 0;
		score = hiScore;
		boardIndex = 0;
		rankIndex = -2;
		prompt = "> ";
		message = "\u672c\u6b21\u6700\u9ad8\u79ef\u5206\uff1a" + hiScore + "%n%" + lookup("QQ\u79ef\u5206\u4e0a\u4f20_\u63cf\u8ff0");
		text.setText(new StringBuffer(String.valueOf(prompt)).append("%c0%").append(message).append("%c%").toString());
		if(swapKeys == 0) {
			if(rankIndex == -2) {
				leftLabelWidth = font.stringWidth("\u4e0a\u4f20");
			}
			else if(rankIndex == 0) {
				leftLabelWidth = font.stringWidth("\u6311\u6218\u4e13\u533a");
			}

			rightLabelWidth = font.stringWidth("\u8fd4\u56de");
		}
		else {
			if(rankIndex == -2) {
				rightLabelWidth = font.stringWidth("\u4e0a\u4f20");
			}
			else if(rankIndex == 0) {
				rightLabelWidth = font.stringWidth("\u6311\u6218\u4e13\u533a");
			}

			leftLabelWidth = font.stringWidth("\u8fd4\u56de");
		}

		mode = 9;
		showCanvas();
	}

	/**
	 * Requests the user's ranking data and enters mode 10. buildRanking runs before the reply
	 * arrives, so rows can stay null until tick sees the helper idle and builds them.
	 */
	public final void showRanking() {
		ranking.start(this, uploader.gameId, uploader.cpid, uploader.channel);
		ranking.requestUserData();
		buildRanking();
		mode = 10;
		showCanvas();
	}

	public final void setLine(int index, String line) {
		text.setLine(index, line);
	}

	public final void paint(Graphics g) {
		// Clears to black, then fills the band between the header and footer rows; each mode draws
		// over it.
		g.setClip(0, 0, width, height);
		g.setColor(0);
		g.fillRect(0, 0, width, height);
		g.setColor(0x336699);
		g.fillRect(0, lineHeight, width, height - (lineHeight << 1));
		switch(mode) {
		case 0:
		case 1:
		default:
			break;
		case 3:
			drawScrollbar(g);
			g.setClip(4, lineHeight + 4, width - 8, viewHeight);
			// Top-aligns text that fits and bottom-aligns text that does not, so the newest lines
			// stay visible. Example: a 300 px text with 18 px rows gives min(22, 320 - 22 - 300) =
			// -2.
			text.paint(g, 4, Math.min(lineHeight + 4, height - lineHeight - 4 - text.getHeight()));
			break;
		case 4:
			drawScrollbar(g);
			g.setClip(4, lineHeight + 4, width - 8, viewHeight);
			// Anchors 40 and 36 are bottom-right and bottom-left, so labels sit 2 px inside the
			// lower corners.
			text.paint(g, 4, lineHeight + 4 - scrollOffset);
			g.setClip(0, height - lineHeight, width, lineHeight);
			g.setColor(0x99cccc);
			if(swapKeys == 0) {
				g.drawString("\u8fd4\u56de", width - 2, height - 2, 40);
			}
			else {
				g.drawString("\u8fd4\u56de", 2, height - 2, 36);
			}
			break;
		case 5:
			drawScrollbar(g);
			g.setClip(4, lineHeight + 4, width - 8, viewHeight);
			text.paint(g, 4, lineHeight + 4 - scrollOffset);
			g.setClip(0, height - lineHeight, width, lineHeight);
			g.setColor(0x99cccc);
			if(swapKeys == 0) {
				// The send label appears only once the text is scrolled to its end, the same test
				// handleKeys applies before sending.
				if(text.getHeight() - viewHeight <= scrollOffset) {
					g.drawString("\u53d1\u9001", 2, height - 2, 36);
				}

				g.drawString("\u53d6\u6d88", width - 2, height - 2, 40);
			}
			else {
				g.drawString("\u53d6\u6d88", 2, height - 2, 36);
				if(text.getHeight() - viewHeight <= scrollOffset) {
					g.drawString("\u53d1\u9001", width - 2, height - 2, 40);
				}
			}
			break;
		case 6:
			g.setFont(font);
			g.setColor(0x99cccc);
			g.drawString("QQ\u6e38\u620f\u4e2d\u5fc3", width >> 1, 2, 17);
			g.setClip(4, lineHeight + 4, width - 8, viewHeight);
			text.paint(g, 4, lineHeight + 4 - scrollOffset);
			drawScrollbar(g);
			g.setClip(0, height - lineHeight, width, lineHeight);
			g.setColor(0x99cccc);
			if(swapKeys == 0) {
				g.drawString("\u8fde\u63a5", 2, height - 2, 36);
				g.drawString("\u8fd4\u56de", width - 2, height - 2, 40);
			}
			else {
				g.drawString("\u8fd4\u56de", 2, height - 2, 36);
				g.drawString("\u8fde\u63a5", width - 2, height - 2, 40);
			}
			break;
		case 7:
			int barWidth;
			// Separator lines stop 8 px short when the scroll bar is shown.
			if(contentHeight > viewHeight) {
				barWidth = width - 16;
			}
			else {
				barWidth = width - 8;
			}

			g.setClip(4, lineHeight + 4, width - 8, viewHeight);
			g.setColor(0xffff00);
			// Each section is laid out downwards from the top of the view, shifted up by
			// scrollOffset.
			int dy = lineHeight + 4 - scrollOffset;
			g.drawString(catalog.getName(catalogIndex), 6, dy + 1, 20);
			dy += lineHeight;
			g.setColor(0x99cccc);
			g.fillRect(4, dy, barWidth, 1);
			g.setColor(0xffff00);
			if(image != null) {
				g.drawString("\u53c2\u8003\u56fe\u7247", 6, dy + 1, 20);
				dy += lineHeight + 2;
				g.drawImage(image, 6, dy + 1, 20);
				dy += image.getHeight() + 2;
				g.setColor(0x99cccc);
				g.fillRect(4, dy, barWidth, 1);
				g.setColor(0xffff00);
			}

			g.drawString("\u6e38\u620f\u7b80\u4ecb", 6, dy + 1, 20);
			dy += lineHeight + 2;
			text.paint(g, 4, dy);
			drawScrollbar(g);
			g.setClip(0, height - lineHeight, width, lineHeight);
			g.setColor(0x99cccc);
			// Page counter such as 2/5, centred at the bottom and drawn only when there is more
			// than one game.
			if(catalog.gameCount > 1) {
				String s = new StringBuffer(String.valueOf(catalogIndex + 1)).append("/").append(catalog.gameCount).toString();
				font.stringWidth(s);
				g.drawString(s, width >> 1, height - 2, 33);
			}

			if(swapKeys == 0) {
				g.drawString("\u4e0b\u8f7d", 2, height - 2, 36);
				g.drawString("\u8fd4\u56de", width - 2, height - 2, 40);
			}
			else {
				g.drawString("\u8fd4\u56de", 2, height - 2, 36);
				g.drawString("\u4e0b\u8f7d", width - 2, height - 2, 40);
			}
			break;
		case 8:
			g.setClip(4, lineHeight + 4, width - 8, viewHeight);
			text.paint(g, 4, Math.min(lineHeight + 4, height - lineHeight - 4 - text.getHeight()));
			g.setClip(0, height - lineHeight, width, lineHeight);
			g.setColor(0x99cccc);
			if(swapKeys == 0) {
				g.drawString("\u8fd4\u56de", width - 2, height - 2, 40);
			}
			else {
				g.drawString("\u8fd4\u56de", 2, height - 2, 36);
			}
			break;
		case 9:
			g.setClip(4, lineHeight + 4, width - 8, viewHeight);
			text.paint(g, 4, Math.min(lineHeight + 4, height - lineHeight - 4 - text.getHeight()));
			g.setClip(0, height - lineHeight, width, lineHeight);
			g.setColor(0x99cccc);
			if(swapKeys == 0) {
				if(rankIndex == -2) {
					g.drawString("\u4e0a\u4f20", 2, height - 2, 36);
				}
				else if(rankIndex == 0) {
					g.drawString("\u6311\u6218\u4e13\u533a", 2, height - 2, 36);
				}

				g.drawString("\u8fd4\u56de", width - 2, height - 2, 40);
			}
			else {
				g.drawString("\u8fd4\u56de", 2, height - 2, 36);
				if(rankIndex == -2) {
					g.drawString("\u4e0a\u4f20", width - 2, height - 2, 40);
				}
				else if(rankIndex == 0) {
					g.drawString("\u6311\u6218\u4e13\u533a", width - 2, height - 2, 40);
				}
			}
			break;
		case 10:
			drawRanking(g);
		}

	}

	/**
	 * Soft keys are kept as raw codes so handleKeys can match leftKeyCode and rightKeyCode; other
	 * keys are turned into game actions.
	 */
	public final void keyPressed(int keyCode) {
		if(keyCode == leftKeyCode || keyCode == rightKeyCode) {
			keyAction = keyCode;
		}
		else {
			keyAction = getGameAction(keyCode);
		}
	}

	/**
	 * Releasing the held scroll key sets velocity to -1, which stepScroll's decay brings to 0 on
	 * the next tick without moving, so scrolling stops at once.
	 */
	public final void keyReleased(int keyCode) {
		if(keyCode == leftKeyCode || keyCode == rightKeyCode) {
			;
		}
		else {
			keyCode = getGameAction(keyCode);
		}

		if(keyCode == pendingKey) {
			pendingKey = -1;
			scrollVelocity = -1;
		}
	}

	public final void pointerDragged(int x, int y) {
		dragX = x;
		dragY = y;
	}

	public final void pointerPressed(int x, int y) {
		// A tap on the bottom bar acts as the soft key under it
		if(y >= height - lineHeight) {
			// The tap area is the label width plus 8 px from each screen edge; a tap between the
			// two areas sets no action.
			if(x <= leftLabelWidth + 8) {
				if(swapKeys != 0) {
					keyAction = rightKeyCode;
				}
				else {
					keyAction = leftKeyCode;
				}
			}
			else if(x >= width - rightLabelWidth - 8) {
				if(swapKeys == 0) {
					keyAction = rightKeyCode;
				}
				else {
					keyAction = leftKeyCode;
				}
			}
		}

		dragX = x;
		dragY = y;
		pressX = x;
		pressY = y;
	}

	/**
	 * A flick coasts: since dragScroll re-anchors each tick, pressY - dragY is only the last
	 * tick's movement. Doubled, 6 px gives velocity 12, which decays to 10, 8, 6, 4 and 2 for 30
	 * px more scrolling.
	 */
	public final void pointerReleased(int x, int y) {
		if(contentHeight > viewHeight) {
			scrollVelocity = pressY - dragY << 1;
		}

		dragX = dragY = -1;
		pressX = pressY = -1;
		pendingKey = -1;
	}

	/**
	 * Draws the bar only when the content overflows. The thumb is placed at scrollOffset scaled by
	 * viewHeight / contentHeight and sized viewHeight² / contentHeight + 1. Example: view 276,
	 * content 552 and offset 138 give a thumb 69 px down and 139 px long.
	 */
	private void drawScrollbar(Graphics g) {
		if(contentHeight <= viewHeight) {
			return;
		}

		g.setClip(0, 0, width, height);
		g.setColor(0x99cccc);
		g.drawRect(width - 8, height - lineHeight - 4 - viewHeight, 4, viewHeight);
		g.fillRect(width - 8, height - lineHeight - 4 - viewHeight + scrollOffset * viewHeight / contentHeight, 4, viewHeight * viewHeight / contentHeight + 1);
	}

	/**
	 * Reads the resource twice, first counting bytes to learn its length and then reading exactly
	 * that many, and decodes them as UTF-8. Any exception, including a missing resource giving a
	 * null stream, leaves content null.
	 */
	private void loadContent() {
		content = null;

		try {
			int size = 0;
			InputStream inputStream = this.getClass().getResourceAsStream("/soco.bin");

			while(inputStream.read() != -1) {
				++size;
			}

			inputStream.close();
			byte[] data = new byte[size];
			new java.io.DataInputStream(inputStream = this.getClass().getResourceAsStream("/soco.bin")).readFully(data);
			inputStream.close();
			content = new String(data, "UTF-8");
		}
		catch(Exception e) {
		}
	}

	// Returns the text after "key" and one separator char, up to the line end
	public static String lookup(String key) {
		// Matches the first occurrence of key anywhere in the content. Example: for "k=abc\r\n",
		// lookup("k") gives keyEnd 2 and lineEnd 5, returning "abc"; without a following CRLF the
		// value runs to the end of the content.
		int keyEnd = 0;
		int lineEnd = 0;
		if(content == null || key == null) {
			return "";
		}
		else if((keyEnd = content.indexOf(key)) < 0) {
			return "";
		}
		else {
			keyEnd += key.length() + 1;
			if((lineEnd = content.indexOf("\r\n", keyEnd)) <= 0) {
				lineEnd = content.length();
			}

			return keyEnd == lineEnd ? "" : content.substring(keyEnd, lineEnd).trim();
		}
	}

	/**
	 * A held scroll key scrolls one row per tick; otherwise the flick velocity decays by 2 per
	 * tick towards 0, and the offset is clamped within the content.
	 */
	private void stepScroll() {
		if(pendingKey == Canvas.UP) {
			scrollVelocity = -lineHeight;
		}
		else if(pendingKey == Canvas.DOWN) {
			scrollVelocity = lineHeight;
		}
		else if(scrollVelocity > 0) {
			scrollVelocity = Math.max(0, scrollVelocity - 2);
		}
		else if(scrollVelocity < 0) {
			scrollVelocity = Math.min(0, scrollVelocity + 2);
		}

		if(scrollVelocity < 0) {
			scrollOffset = Math.max(0, scrollOffset + scrollVelocity);
		}
		else if(scrollVelocity > 0) {
			scrollOffset = Math.min(contentHeight - viewHeight, scrollOffset + scrollVelocity);
		}

	}

	// Vertical drags scroll the content, horizontal swipes act as left/right
	private void dragScroll() {
		// Acts only while a press is active (pressX >= 0) and the pointer has moved since the
		// anchor.
		if((dragX != pressX || dragY != pressY) && pressX >= 0) {
			if(Math.abs(pressY - dragY) > Math.abs(pressX - dragX)) {
				if(contentHeight > viewHeight) {
					if(dragY < pressY) {
						// Dragging up moves the content up, so the offset grows by the distance
						// moved; re-anchoring below makes each tick apply only new movement.
						scrollOffset = Math.min(contentHeight - viewHeight, scrollOffset + pressY - dragY);
					}
					else if(dragY > pressY) {
						scrollOffset = Math.max(0, scrollOffset + pressY - dragY);
					}

					lastInput = currentTime;
					pressX = dragX;
					pressY = dragY;
				}
			}
			else if(Math.abs(pressX - dragX) >= dragThreshold) {
				if(dragX < pressX) {
					keyAction = Canvas.LEFT;
				}
				else {
					keyAction = Canvas.RIGHT;
				}

				pressX = -1;
			}
		}

	}

	/**
	 * Measures only the back label's side, leaving the other width as it was, and enters mode 4.
	 */
	private void showBackLabel() {
		if(swapKeys == 0) {
			rightLabelWidth = font.stringWidth("\u8fd4\u56de");
		}
		else {
			leftLabelWidth = font.stringWidth("\u8fd4\u56de");
		}

		mode = 4;
	}

	/**
	 * Measures both labels for tap areas and enters mode 5, where the left key sends.
	 */
	private void showSendLabels() {
		if(swapKeys == 0) {
			leftLabelWidth = font.stringWidth("\u53d1\u9001");
			rightLabelWidth = font.stringWidth("\u53d6\u6d88");
		}
		else {
			leftLabelWidth = font.stringWidth("\u53d6\u6d88");
			rightLabelWidth = font.stringWidth("\u53d1\u9001");
		}

		mode = 5;
	}

	/**
	 * Like showBackLabel but enters mode 8, which draws the fixed text without scrolling.
	 */
	private void showBackOnly() {
		if(swapKeys == 0) {
			rightLabelWidth = font.stringWidth("\u8fd4\u56de");
		}
		else {
			leftLabelWidth = font.stringWidth("\u8fd4\u56de");
		}

		mode = 8;
	}

	/**
	 * Parses the current board's reply into rows, sets contentHeight to one row per entry and
	 * centres three columns across the usable width. With no board names, a negative rankIndex, or
	 * a reply that is null or the text "null", rows become null and contentHeight 0.
	 */
	private void buildRanking() {
		int rankWidth = font.stringWidth("\u6392\u540d");
		int scoreWidth = font.stringWidth("\u5206\u6570");
		int nameWidth = font.stringWidth("QQ\u6635\u79f0");
		int count = 0;
		String[] parsed;
		// The ranking data is a list of "score|name|#|" entries, stored in reverse order
		if(ranking.boardNames != null && rankIndex >= 0 && rankIndex <= ranking.boardNames.length && ranking.message != null && !ranking.message.equals("null")) {
			int next;
			// Counts entries by their "|#|" terminators, stopping once the terminator ends the
			// string.
			for(int pos = ranking.message.indexOf("|#|", 0); pos >= 0; pos = ranking.message.indexOf("|#|", next)) {
				count++;
				if((next = pos + 3) >= ranking.message.length()) {
					break;
				}
			}

			String[] pairs = new String[count << 1];
			int start = 0;
			// Fills pairs from the last row back. Example: "100|a|#|90|b|#|" puts (100, a) in row
			// 1 and (90, b) in row 0, and drawRanking ranks row 1 first.
			for(int row = count - 1; row >= 0; row--) {
				int sep = ranking.message.indexOf("|", start);
				pairs[row << 1] = ranking.message.substring(start, sep);
				int nameStart = sep + 1;
				int end = ranking.message.indexOf("|#|", nameStart);
				pairs[(row << 1) + 1] = ranking.message.substring(nameStart, end);
				start = end + 3;
			}

			parsed = pairs;
		}
		else {
			parsed = null;
		}

		rows = parsed;
		int itemCount = rows == null ? 0 : rows.length;
		contentHeight = (itemCount >> 1) * lineHeight;
		int barWidth;
		if(contentHeight > viewHeight) {
			barWidth = width - 16;
		}
		else {
			barWidth = width - 8;
		}

		int spacing;
		// Widens the rank column to fit every rank number from 1 to the row count.
		for(spacing = itemCount >> 1; spacing > 0; --spacing) {
			rankWidth = Math.max(rankWidth, font.stringWidth(new StringBuffer(String.valueOf(spacing)).toString()));
		}

		spacing = itemCount - 2;

		int i;
		for(i = itemCount - 1; spacing >= 0; spacing -= 2) {
			if(rows[spacing] != null) {
				scoreWidth = Math.max(scoreWidth, font.stringWidth(rows[spacing]));
			}
		}

		for(i = itemCount - 1; i >= 0; i -= 2) {
			if(rows[i] != null) {
				nameWidth = Math.max(nameWidth, font.stringWidth(rows[i]));
			}
		}

		// Spacing is half the width left after the three columns, at least 2. Example: width 232
		// and columns of 24, 30 and 60 give 59, so rankX 16, scoreX 102 and nameX 206.
		spacing = Math.max(2, barWidth - rankWidth - scoreWidth - nameWidth >> 1);
		rankX = 4 + (rankWidth >> 1);
		scoreX = rankWidth + 4 + spacing + (scoreWidth >> 1);
		nameX = rankWidth + 4 + scoreWidth + (spacing << 1) + (nameWidth >> 1);
		scrollOffset = 0;
		if(swapKeys == 0) {
			leftLabelWidth = font.stringWidth("\u6311\u6218\u4e13\u533a");
			rightLabelWidth = font.stringWidth("\u8fd4\u56de");
		}
		else {
			leftLabelWidth = font.stringWidth("\u8fd4\u56de");
			rightLabelWidth = font.stringWidth("\u6311\u6218\u4e13\u533a");
		}

	}

	/**
	 * Draws the board title, a fixed header row of column titles and the rows below it, scrolled
	 * by scrollOffset, then the page counter and labels.
	 */
	private void drawRanking(Graphics g) {
		int barWidth;
		if(contentHeight > viewHeight) {
			barWidth = width - 16;
		}
		else {
			barWidth = width - 8;
		}

		g.setFont(font);
		g.setColor(0x99cccc);
		if(ranking.getBoardName(rankIndex) != null) {
			g.drawString(ranking.getBoardName(rankIndex), width >> 1, 2, 17);
		}
		else {
			g.drawString("\u6392\u884c\u699c", width >> 1, 2, 17);
		}

		g.setClip(4, lineHeight + 4, width - 8, viewHeight);
		g.setColor(0xffff00);
		int y = lineHeight + 4;
		g.drawString("\u6392\u540d", rankX, y + 1, 17);
		g.drawString("\u5206\u6570", scoreX, y + 1, 17);
		g.drawString("QQ\u6635\u79f0", nameX, y + 1, 17);
		g.setColor(0x99cccc);
		g.fillRect(4, y + lineHeight, barWidth, 1);
		g.setClip(4, y + lineHeight, width - 8, viewHeight);
		// The offset is applied after the header, so only the rows scroll.
		y -= scrollOffset;
		if(rows != null) {
			// Walks pairs from the highest index, so the rank printed, pairs/2 - i, counts 1, 2, …
			// down the screen.
			for(int i = (rows.length >> 1) - 1; i >= 0; --i) {
				y += lineHeight;
				if((rows.length >> 1) - 1 - i == highlightRow) {
					g.setColor(0xffff00);
				}
				else {
					g.setColor(0x99cccc);
				}

				if(rows[i << 1] != null) {
					g.drawString(new StringBuffer(String.valueOf((rows.length >> 1) - i)).toString(), rankX, y + 1, 17);
					g.drawString(rows[i << 1], scoreX, y + 1, 17);
					if(rows[(i << 1) + 1] != null) {
						g.drawString(rows[(i << 1) + 1], nameX, y + 1, 17);
					}
				}
			}
		}

		drawScrollbar(g);
		g.setClip(0, height - lineHeight, width, lineHeight);
		g.setColor(0x99cccc);
		if(ranking.getBoardCount() > 1) {
			g.setColor(0x99cccc);
			String s = new StringBuffer(String.valueOf(rankIndex + 1)).append("/").append(ranking.getBoardCount()).toString();
			font.stringWidth(s);
			g.drawString(s, width >> 1, height - 2, 33);
		}

		if(swapKeys == 0) {
			// The left action is offered only after the ranking request succeeded, matching the
			// check in handleKeys.
			if(ranking.success) {
				g.drawString("\u6311\u6218\u4e13\u533a", 2, height - 2, 36);
			}

			g.drawString("\u8fd4\u56de", width - 2, height - 2, 40);
		}
		else {
			g.drawString("\u8fd4\u56de", 2, height - 2, 36);
			if(ranking.success) {
				g.drawString("\u6311\u6218\u4e13\u533a", width - 2, height - 2, 40);
			}
		}

	}

	/**
	 * Static accessors let code that holds the dialog read its busy flag, mode, upload index,
	 * uploader, game, display and previous displayable, and reset the index, mode and busy flag.
	 */
	public static boolean isBusy(Dialog d) {
		return d.busy;
	}

	public static byte getMode(Dialog d) {
		return d.mode;
	}

	public static int getUploadIndex(Dialog d) {
		return d.uploadIndex;
	}

	public static BillingStore getUploader(Dialog d) {
		return d.uploader;
	}

	public static GameCanvas getGame(Dialog d) {
		return d.game;
	}

	public static void resetUploadIndex(Dialog d, int index) {
		d.uploadIndex = -1;
	}

	public static void resetMode(Dialog d, byte mode) {
		d.mode = 0;
	}

	public static Display getDisplay(Dialog d) {
		return d.display;
	}

	public static Displayable getPrevious(Dialog d) {
		return d.previous;
	}

	public static void clearBusy(Dialog d, boolean busy) {
		d.busy = false;
	}

	/**
	 * Dispatches the recorded keyAction for the current mode, then clears it so each press is
	 * handled once. In most modes the right soft key sets mode 1. Up and down set pendingKey,
	 * which stepScroll turns into steady scrolling until a key or pointer release clears it.
	 */
	public static void handleKeys(Dialog d) {
		switch(d.mode) {
		case 4:
			d.dragScroll();
			if(d.keyAction == d.rightKeyCode) {
				d.mode = 1;
			}
			else if(d.contentHeight > d.viewHeight) {
				if(d.keyAction == Canvas.KEY_NUM2 || d.keyAction == Canvas.UP) {
					d.pendingKey = Canvas.UP;
				}
				else if(d.keyAction == Canvas.KEY_NUM8 || d.keyAction == Canvas.DOWN) {
					d.pendingKey = Canvas.DOWN;
				}
			}
			break;
		case 5:
			d.dragScroll();
			if(d.keyAction == d.leftKeyCode) {
				// Sends only when scrolled to the end, the condition under which paint shows the
				// send label.
				if(d.text.getHeight() - d.viewHeight <= d.scrollOffset) {
					d.uploader.startSend(d.uploadIndex);
					// The shown message moves into prompt as history before the in-progress text
					// replaces it; mode 3 and the fresh timestamps start the 30 s timeout in tick.
					d.prompt = new StringBuffer(String.valueOf(d.prompt)).append(d.message).append("%n%> ").toString();
					d.message = null;
					d.message = "\u6b63\u5728\u53d1\u9001...";
					d.text.setText(new StringBuffer(String.valueOf(d.prompt)).append("%c0%").append(d.message).append("%c%").toString());
					d.mode = 3;
					d.lastInput = System.currentTimeMillis();
					d.currentTime = d.lastInput;
				}
			}
			else if(d.keyAction == d.rightKeyCode) {
				d.mode = 1;
			}
			else if(d.contentHeight > d.viewHeight) {
				if(d.keyAction == Canvas.KEY_NUM2 || d.keyAction == Canvas.UP) {
					d.pendingKey = Canvas.UP;
				}
				else if(d.keyAction == Canvas.KEY_NUM8 || d.keyAction == Canvas.DOWN) {
					d.pendingKey = Canvas.DOWN;
				}
			}
			break;
		case 6:
			d.dragScroll();
			if(d.keyAction == d.leftKeyCode) {
				d.catalog.openGameCenter();
				// After handing off to the catalog, notifyDestroyed ends the MIDlet.
				d.midlet.notifyDestroyed();
			}
			else if(d.keyAction == d.rightKeyCode) {
				d.mode = 1;
			}
			else if(d.contentHeight > d.viewHeight) {
				if(d.keyAction == Canvas.KEY_NUM2 || d.keyAction == Canvas.UP) {
					d.pendingKey = Canvas.UP;
				}
				else if(d.keyAction == Canvas.KEY_NUM8 || d.keyAction == Canvas.DOWN) {
					d.pendingKey = Canvas.DOWN;
				}
			}
			break;
		case 7:
			d.dragScroll();
			if(d.keyAction == d.leftKeyCode) {
				d.catalog.openGame(d.catalogIndex);
				d.midlet.notifyDestroyed();
			}
			else if(d.keyAction == d.rightKeyCode) {
				d.image = null;
				d.mode = 1;
			}
			else if(d.keyAction == Canvas.KEY_NUM6 || d.keyAction == Canvas.RIGHT || d.keyAction == Canvas.KEY_NUM4 || d.keyAction == Canvas.LEFT) {
				if(d.catalog.gameCount > 1) {
					if(d.keyAction == Canvas.KEY_NUM6 || d.keyAction == Canvas.RIGHT) {
						// Cycles with wraparound; with 3 games, going left from 0 gives (0 + 3 -
						// 1) % 3 = 2.
						d.catalogIndex = (d.catalogIndex + 1) % d.catalog.gameCount;
					}
					else if(d.keyAction == Canvas.KEY_NUM4 || d.keyAction == Canvas.LEFT) {
						d.catalogIndex = (d.catalogIndex + d.catalog.gameCount - 1) % d.catalog.gameCount;
					}

					d.message = d.catalog.getDescription(d.catalogIndex);
					d.text.clear();
					d.text.setSize(d.width - 8, d.viewHeight);
					d.text.setText(d.message);
					d.image = null;
					d.image = GameRecommender.loadIcon(d.catalogIndex);
					d.contentHeight = d.text.getHeight() + (d.lineHeight << 1);
					if(d.image != null) {
						d.contentHeight += d.lineHeight + 4 + d.image.getHeight();
					}

					if(d.contentHeight > d.viewHeight) {
						d.contentHeight -= d.text.getHeight();
						d.text.setSize(d.width - 16, d.viewHeight);
						d.contentHeight += d.text.getHeight();
					}

					// Rebuilds the page as showDownload does and restarts the idle timer, so the
					// automatic rotation waits another 5 s.
					d.lastInput = d.currentTime;
					d.scrollOffset = 0;
					d.scrollVelocity = 0;
				}
			}
			else if(d.contentHeight > d.viewHeight) {
				if(d.keyAction == Canvas.KEY_NUM2 || d.keyAction == Canvas.UP) {
					d.pendingKey = Canvas.UP;
				}
				else if(d.keyAction == Canvas.KEY_NUM8 || d.keyAction == Canvas.DOWN) {
					d.pendingKey = Canvas.DOWN;
				}
			}
			break;
		case 8:
			if(d.keyAction == d.rightKeyCode) {
				d.mode = 1;
			}
			break;
		case 9:
			if(d.keyAction == d.leftKeyCode) {
				// -2 starts the upload and moves to -1; tick sets 0 when the ranking helper is no
				// longer busy, after which the left key starts its MBox instead.
				if(d.rankIndex == -2) {
					d.ranking.start(d, d.uploader.gameId, d.uploader.cpid, d.uploader.channel);
					d.ranking.uploadUserData(d.boardIndex, d.score);
					d.rankIndex = -1;
					d.viewHeight = d.height - (d.lineHeight << 1) - 8;
					d.prompt = new StringBuffer(String.valueOf(d.prompt)).append(d.message).append("%n%> ").toString();
					d.message = null;
					d.message = "\u7f51\u7edc\u8fde\u63a5\u5df2\u53d6\u6d88\uff0c\u662f\u5426\u8981\u91cd\u65b0\u4e0a\u4f20\uff1f";
					d.text.setText(new StringBuffer(String.valueOf(d.prompt)).append("%c0%").append(d.message).append("%c%").toString());
					d.scrollOffset = 0;
				}
				else if(d.rankIndex == 0) {
					d.viewHeight = d.height - (d.lineHeight << 1) - 8;
					d.scrollOffset = 0;
					d.prompt = "> ";
					d.message = "\u8bf7\u6309\u952e\u8fd4\u56de\u6e38\u620f\u3002";
					d.text.setText(new StringBuffer(String.valueOf(d.prompt)).append("%c0%").append(d.message).append("%c%").toString());
					d.showBackLabel();
					d.ranking.startMBox();
				}
			}
			else if(d.keyAction == d.rightKeyCode) {
				d.mode = 1;
			}
			break;
		case 10:
			d.dragScroll();
			// Board switching needs more than one board; it clears the highlight and rebuilds the
			// rows for the new rankIndex.
			if((d.keyAction == Canvas.KEY_NUM6 || d.keyAction == Canvas.RIGHT || d.keyAction == Canvas.KEY_NUM4 || d.keyAction == Canvas.LEFT) && d.ranking.getBoardCount() > 1) {
				if(d.keyAction == Canvas.KEY_NUM6 || d.keyAction == Canvas.RIGHT) {
					d.rankIndex = (d.rankIndex + 1) % d.ranking.getBoardCount();
				}
				else if(d.keyAction == Canvas.KEY_NUM4 || d.keyAction == Canvas.LEFT) {
					d.rankIndex = (d.rankIndex + d.ranking.getBoardCount() - 1) % d.ranking.getBoardCount();
				}

				d.highlightRow = -1;
				d.buildRanking();
				d.scrollOffset = 0;
			}

			if(d.keyAction == d.leftKeyCode) {
				if(d.ranking.success) {
					d.viewHeight = d.height - (d.lineHeight << 1) - 8;
					d.scrollOffset = 0;
					d.prompt = "> ";
					d.message = "\u8bf7\u6309\u952e\u8fd4\u56de\u6e38\u620f\u3002";
					d.text.setText(new StringBuffer(String.valueOf(d.prompt)).append("%c0%").append(d.message).append("%c%").toString());
					d.showBackLabel();
					d.ranking.startMBox();
				}
			}
			else if(d.keyAction == d.rightKeyCode) {
				d.mode = 1;
			}
			else if(d.contentHeight > d.viewHeight) {
				if(d.keyAction == Canvas.KEY_NUM2 || d.keyAction == Canvas.UP) {
					d.pendingKey = Canvas.UP;
				}
				else if(d.keyAction == Canvas.KEY_NUM8 || d.keyAction == Canvas.DOWN) {
					d.pendingKey = Canvas.DOWN;
				}
			}
		}

		d.keyAction = -1;
	}

	/**
	 * Does the per-mode timed work on each call: polls the send in mode 3, scrolls in modes 4 to 7
	 * and 10, rotates the catalog in mode 7, and picks up ranking replies in modes 9 and 10.
	 */
	public static void tick(Dialog d) {
		long lastSecond;
		switch(d.mode) {
		case 3:
			lastSecond = d.currentTime;
			d.currentTime = System.currentTimeMillis();
			// Pauses of a second or more do not count towards the timeout
			if(d.currentTime - lastSecond >= 1000L) {
				d.lastInput += d.currentTime - lastSecond;
			}

			if(!d.uploader.isSending()) {
				if(BillingStore.working) {
					// With the send done and BillingStore.working set, a record byte of 0 ends the
					// flow in mode 4; any other value offers another send in mode 5.
					if(d.uploader.getRecordByte(d.uploadIndex) == 0) {
						d.prompt = new StringBuffer(String.valueOf(d.prompt)).append("\u53d1\u9001\u5b8c\u6bd5\uff0c\u8bf7\u8fd4\u56de\u6e38\u620f").toString();
						d.text.setText(d.prompt);
						d.prompt = null;
						d.message = null;
						d.showBackLabel();
					}
					else {
						d.prompt = new StringBuffer(String.valueOf(d.prompt)).append("\u53d1\u9001\u6210\u529f\u3002%n%> ").toString();
						d.message = null;
						d.message = String.valueOf(d.uploader.getPriceText(d.uploadIndex)) + "\u662f\u5426\u7ee7\u7eed\uff1f";
						d.text.setText(new StringBuffer(String.valueOf(d.prompt)).append("%c0%").append(d.message).append("%c%").toString());
						d.showSendLabels();
					}
				}
				else {
					// A failed send keeps the history in prompt and offers a retry in the second
					// colour with the send labels.
					d.message = null;
					d.message = "\u53d1\u9001\u5931\u8d25\uff0c\u662f\u5426\u91cd\u65b0\u53d1\u9001\uff1f";
					d.text.setText(new StringBuffer(String.valueOf(d.prompt)).append("%c1%").append(d.message).append("%c%").toString());
					d.showSendLabels();
				}

				d.uploader.clearSender();
			}
			else if(d.currentTime - d.lastInput >= 30000L) {
				d.uploader.clearSender();
				d.prompt = new StringBuffer(String.valueOf(d.prompt)).append("\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc").toString();
				d.text.setText(d.prompt);
				d.prompt = null;
				d.message = null;
				d.showBackLabel();
			}

			d.contentHeight = d.text.getHeight();
			if(d.contentHeight > d.viewHeight) {
				d.text.setSize(d.width - 16, d.viewHeight);
				d.contentHeight = d.text.getHeight();
			}

			// Pins the view to the bottom so the newest status line is visible.
			d.scrollOffset = Math.max(0, d.contentHeight - d.viewHeight);
			break;
		case 4:
		case 5:
		case 6:
			d.stepScroll();
			break;
		case 7:
			d.currentTime = System.currentTimeMillis();
			d.stepScroll();
			// Any scrolling counts as activity and delays the rotation.
			if(d.scrollVelocity != 0) {
				d.lastInput = d.currentTime;
			}

			// Rotate to the next game after five idle seconds
			if(d.catalog.gameCount > 1 && d.currentTime - d.lastInput >= 5000L) {
				d.lastInput = d.currentTime;
				d.catalogIndex = (d.catalogIndex + 1) % d.catalog.gameCount;
				d.message = d.catalog.getDescription(d.catalogIndex);
				d.text.setSize(d.width - 8, d.viewHeight);
				d.text.setText(d.message);
				d.image = null;
				d.image = GameRecommender.loadIcon(d.catalogIndex);
				d.contentHeight = d.text.getHeight() + (d.lineHeight << 1);
				if(d.image != null) {
					d.contentHeight += d.lineHeight + 4 + d.image.getHeight();
				}

				if(d.contentHeight > d.viewHeight) {
					d.contentHeight -= d.text.getHeight();
					d.text.setSize(d.width - 16, d.viewHeight);
					d.contentHeight += d.text.getHeight();
				}

				d.scrollOffset = 0;
			}
			break;
		case 9:
			// When the upload has finished, the helper's reply becomes the message, and paint
			// switches the left label because rankIndex is now 0.
			if(d.rankIndex == -1 && !d.ranking.busy) {
				d.rankIndex = 0;
				if(d.ranking.message != null) {
					d.message = null;
					d.message = d.ranking.message;
					d.text.setText(new StringBuffer(String.valueOf(d.prompt)).append("%c0%").append(d.message).append("%c%").toString());
				}
			}
			break;
		case 10:
			// Waits until the request is no longer busy before filling an empty ranking once.
			if(d.rows == null && !d.ranking.busy) {
				if(d.ranking.success) {
					// One row less than the other modes, leaving room for the column header row.
					d.viewHeight = d.height - d.lineHeight * 3 - 8;
					d.highlightRow = -1;
					d.rankIndex = 0;
					// No name for the first board means there is nothing to show, so the error
					// numbered 404 is shown in mode 8.
					if(d.ranking.getBoardName(d.rankIndex) == null) {
						d.prompt = "> ";
						d.message = "%c1%\u9519\u8bef404%c%";
						d.text.setText(new StringBuffer(String.valueOf(d.prompt)).append("%c0%").append(d.message).append("%c%").toString());
						d.showBackOnly();
						d.scrollOffset = 0;
					}
					else {
						d.buildRanking();
					}
				}
				else {
					// On failure, the helper's message is appended to the prompt and shown in mode
					// 8.
					d.prompt = new StringBuffer(String.valueOf(d.prompt)).append(d.ranking.message).toString();
					d.text.setText(d.prompt);
					d.showBackOnly();
				}
			}

			d.stepScroll();
		}

	}
}
