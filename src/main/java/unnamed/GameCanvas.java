package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/// 游戏画布：主循环、画面状态、存档
public final class GameCanvas extends Canvas implements Runnable {
	public static Display display;
	public static Dialog dialog;
	public static Random random = new Random();
	public static ImageBank2 imageCache = new ImageBank2();

	public static int frameCount;
	public static boolean fastMode;
	public static int fadeTimer;
	public static int gameState;
	public static int nextState;
	public static int battleState = -1;
	public static int state;
	public static boolean inGame;

	public static TextBuffer textPanel = new TextBuffer();
	public static int cursor;
	public static Font bodyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static int panelFrame = -1, nameBoxFrame = -1;

	public static int[][] particles = new int[8][];
	public static int transition, targetX, targetY, transSpeed, transSpeedDefault, transTimer, transTick;

	public static SoundPlayer sound = new SoundPlayer();
	public static int soundState;

	public static byte currentHero, savedHero;
	public static byte[] heroLevel = new byte[] {1, 1, 1};
	public static int[] heroExp = new int[3];
	public static int money;
	public static int energy, maxEnergy = 200;
	public static byte criticalChance;
	public static byte[] statusChances = new byte[5];
	public static byte[] statusOrder = new byte[] {0, 1, 2, 3, 4};
	public static int totalTime, totalHits, maxLevel;
	public static boolean newLevelCleared;
	public static int pendingPurchase = -1;

	public boolean dirty;
	public int selectedIndex, menuIndex;
	public byte[][] heroSkills = new byte[3][8];
	public byte[] clearedLevels = new byte[3];
	public boolean[] unlockedFlags = new boolean[39];
	public int equipAnim;

	private BattleScene scene;
	private int page;
	private String message;
	private int messageTimer;
	private byte chapterChoice = 1, variantChoice;
	private static final String[] menu = {"\u5267\u60c5\u6a21\u5f0f", "\u6311\u6218\u6a21\u5f0f", "\u65e0\u5c3d\u6a21\u5f0f", "\u82f1\u96c4", "\u7ae0\u8282", "\u96be\u5ea6",
		"QQ\u6e38\u620f\u4e2d\u5fc3", "\u66f4\u591a\u6e38\u620f", "\u6392\u884c\u699c", "\u6311\u6218\u4e13\u533a"};
	private static final int[] shop = {0, 5};

	public GameCanvas() {
		setFullScreenMode(true);
		SpriteTables.inventory = new Item[4][];
		for (int i = 0; i < 4; i++) {
			SpriteTables.inventory[i] = newItems(i < 3 ? 12 : 3);
		}
		SpriteTables.equipment = new Item[3][];
		for (int i = 0; i < 3; i++) {
			SpriteTables.equipment[i] = newItems(3);
		}
		SpriteTables.clearAll();
		StageState.init();
		BattleScene.randomEnemyTypes = new byte[BattleScene.randomEnemyTypeCount];
		load();
		panelFrame = ImageBank2.load("panel");
		nameBoxFrame = ImageBank2.load("namebox");
	}

	private static Item[] newItems(int n) {
		Item[] items = new Item[n];
		for (int i = 0; i < n; i++) {
			items[i] = new Item();
			items[i].effects = new byte[8];
		}
		return items;
	}

	public final void run() {
		while (true) {
			long start = System.currentTimeMillis();
			if (gameState == -7 && scene != null && isShown()) {
				scene.enterState();
				if (scene.page == 42 && page != 42) {
					fadeTimer = 9;
				}
				page = scene.page;
				scene.update();
				if (nextState != -7) {
					setState(nextState);
				}
			}
			frameCount++;
			if (messageTimer > 0) {
				messageTimer--;
			}
			refresh();
			repaint();
			serviceRepaints();
			long wait = 50 - (System.currentTimeMillis() - start);
			if (!fastMode && wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
		}
	}

	private void setState(int newState) {
		nextState = -7;
		if (newState == -32) {
			Sprite hero = SpriteTables.current;
			hero.hp = hero.maxHp;
			hero.state = 2;
			energy = maxEnergy;
			return;
		}
		if ((newState == -6 && !inGame) || newState == -10 || newState == -14 || newState == 0) {
			if (scene != null) {
				scene.dispose();
				scene = null;
			}
			inGame = false;
			newState = 0;
			menuIndex = 0;
			sound.stop();
			soundState = 0;
		}
		selectedIndex = 0;
		gameState = newState;
	}

	private void startGame(byte chapter) {
		BattleScene.chapter = chapter;
		BattleScene.variant = chapter > 0 ? variantChoice : 0;
		BattleScene.level = (byte) (chapter > 0 ? 1 : chapter == -1 ? Math.min(clearedLevels[currentHero], GameData.levelTable.length - 1) : 0);
		BattleScene.mapId = GameData.levelTable[chapter == -1 ? BattleScene.level : 6][0];
		BattleScene.entranceId = 0;
		BattleScene.bossRoom = false;
		BattleScene.treasureRoom = false;
		BattleScene.timer = BattleScene.hits = 0;
		BattleScene.bossSpawns = 0;
		BattleScene.transformCharges = 1;
		if (dialog.isRecordEmpty(4)) {
			BattleScene.limit = 127;
		}
		savedHero = currentHero;
		SpriteTables.clearAll();
		scene = new BattleScene(this);
		scene.reset();
		inGame = true;
		nextState = -7;
		gameState = -7;
	}

	public final void refresh() {
		if (dirty) {
			save();
			dirty = false;
		}
	}

	public static int filterKey(int key) {
		return key;
	}

	public static void playBgm(byte loops) {
		if (soundState == 1) {
			if (sound.play(loops, sound.track)) {
				soundState = 2;
			}
		}
	}

	protected final void hideNotify() {
		if (soundState == 2) {
			sound.stop();
			soundState = 1;
		}
	}

	public final void showMessage(String text) {
		message = text;
		messageTimer = 40;
		BattleScene.showMessage(text, 40);
	}

	public final void drawOverlay(Graphics g) {
		if (messageTimer > 0 && message != null) {
			BattleScene.drawMessage(g, 0, 120, 240, 40);
		}
		if (transTimer > 0) {
			transTimer--;
			transTick++;
			int w = transTick * transSpeed;
			int h = w * targetY / targetX;
			g.setColor(0xFFFFFF);
			g.drawArc(120 - w / 2, 160 - h / 2, w, h, 0, 360);
			if (transTick * transSpeed >= targetX) {
				transSpeed = transSpeedDefault;
			}
		} else {
			transition = 0;
		}
	}

	public static void drawBackground(Graphics g) {
		g.setClip(0, 0, 240, 320);
		g.setColor(0x101830);
		g.fillRect(0, 0, 240, 320);
	}

	public static void drawLabel(Graphics g, String text, boolean top) {
		g.setColor(0x303850);
		g.fillRect(0, top ? 0 : 296, 240, 24);
		g.setFont(largeFont);
		GraphicsUtil.drawOutlinedText(g, text, 120, top ? 4 : 300, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
	}

	public static void drawSideArrow(Graphics g, int x, int w, int h, byte side) {
		g.setClip(x, 0, w, h);
		g.setColor(0xFFFF00);
		int arrowX = side == 1 ? x + 6 : x + w - 18;
		int arrowY = h - 14;
		if (side == 1) {
			g.fillTriangle(arrowX, arrowY + 6, arrowX + 12, arrowY, arrowX + 12, arrowY + 12);
		} else {
			g.fillTriangle(arrowX + 12, arrowY + 6, arrowX, arrowY, arrowX, arrowY + 12);
		}
	}

	public static void drawColorBars(Graphics g, int[] bars, int x, int y, int w, boolean down) {
		for (int i = 0; i < bars.length; i += 2) {
			g.setColor(bars[i]);
			g.fillRect(x, y, w, bars[i + 1]);
			y += down ? bars[i + 1] : -bars[i + 1];
		}
	}

	public static void spawnParticles(int slot, int count, int x, int y, int w, int h, int kind, boolean gravity) {
		if (slot < 0) {
			for (slot = 0; slot < particles.length && particles[slot] != null; slot++);
			if (slot >= particles.length) {
				return;
			}
		}
		int[] p = new int[3 + count * 4];
		p[0] = kind;
		p[1] = gravity ? 1 : 0;
		for (int i = 3; i < p.length; i += 4) {
			p[i] = (x + GraphicsUtil.randomIndex(w + 1) - w / 2) << 4;
			p[i + 1] = (y + GraphicsUtil.randomIndex(h + 1) - h / 2) << 4;
			p[i + 2] = GraphicsUtil.randomIndex(33) - 16;
			p[i + 3] = GraphicsUtil.randomIndex(33) - 16;
		}
		particles[slot] = p;
	}

	public static void drawParticles(Graphics g, int[] p, int color, int dx, int size, boolean fill) {
		g.setColor(color);
		for (int i = 3; i < p.length; i += 4) {
			if (fill) {
				g.fillRect(p[i] >> 4, p[i + 1] >> 4, size + 1, size + 1);
			} else {
				g.drawRect(p[i] >> 4, p[i + 1] >> 4, size, size);
			}
		}
	}

	public static boolean updateParticles(int[] p) {
		for (int i = 3; i < p.length; i += 4) {
			p[i] += p[i + 2];
			p[i + 1] += p[i + 3];
			if (p[1] == 1) {
				p[i + 3] += 2;
			}
		}
		return ++p[2] > p[0] * 2 + 10;
	}

	protected final void paint(Graphics g) {
		if (gameState == -7 && scene != null) {
			scene.paint(g);
			return;
		}
		drawBackground(g);
		if (gameState == 0) {
			drawLabel(g, "\u4e3b\u83dc\u5355", true);
			for (int i = 0; i < menu.length; i++) {
				String label = menu[i];
				if (i == 3) {
					label += "\uff1a" + (currentHero + 1) + "\uff08\u7b49\u7ea7" + heroLevel[currentHero] + "\uff09";
				} else if (i == 4) {
					label += "\uff1a" + chapterChoice + (challengeOpen() ? "" : "\uff08\u672a\u89e3\u9501\uff09");
				} else if (i == 5) {
					label += "\uff1a" + variantChoice;
				}
				drawItem(g, label, i, 0);
			}
		} else if (gameState == -6) {
			drawLabel(g, "\u6682\u505c", true);
			drawItem(g, "\u7ee7\u7eed\u6e38\u620f", 0, 0);
			drawItem(g, "\u9707\u52a8\uff1a" + (BattleScene.vibrationEnabled ? "\u5f00" : "\u5173"), 1, 0);
			drawItem(g, "\u8fd4\u56de\u4e3b\u83dc\u5355", 2, 0);
		} else if (gameState == -11) {
			drawLabel(g, "\u80cc\u5305", true);
			g.setFont(bodyFont);
			g.setColor(0xFFFFFF);
			g.drawString("\u91d1\u5e01 " + money + "  \u7b49\u7ea7 " + heroLevel[currentHero] + "  \u7ecf\u9a8c " + heroExp[currentHero], 8, 30, 20);
			g.drawString("\u80fd\u91cf " + energy + "/" + maxEnergy + "  \u6280\u80fd\u6d88\u8017 " + GameBalance.BASE_RATES[0] + "/"
				+ GameBalance.BASE_RATES[1] + "/" + GameBalance.BASE_RATES[2], 8, 46, 20);
			for (int i = 0; i < 3; i++) {
				int equipped = 0;
				for (int j = 0; j < SpriteTables.inventory[i].length; j++) {
					if (SpriteTables.inventory[i][j].tier > 0) {
						equipped++;
					}
				}
				g.drawString("\u88c5\u5907" + i + "\uff1a" + equipped + "   \u6750\u6599" + i + "\uff1a" + SpriteTables.inventory[3][i].count,
					8, 62 + i * 16, 20);
			}
			for (int i = 0; i < shop.length; i++) {
				drawItem(g, "\u8d2d\u4e70\u9053\u5177" + shop[i] + (dialog.isRecordEmpty(shop[i]) ? "\uff08\u5df2\u62e5\u6709\uff09" : ""), i, 7);
			}
		}
		if (messageTimer > 0 && message != null) {
			g.setColor(0xFFFF00);
			g.drawString(message, 120, 280, Graphics.TOP | Graphics.HCENTER);
		}
		drawSideArrow(g, 0, 240, 320, (byte) 1);
		drawSideArrow(g, 0, 240, 320, (byte) 2);
	}

	private void drawItem(Graphics g, String text, int i, int row) {
		g.setFont(bodyFont);
		g.setColor(i == selectedIndex ? 0xFFFF00 : 0xC0C0C0);
		g.drawString(text, 120, 30 + (i + row) * (bodyFont.getHeight() + 4), Graphics.TOP | Graphics.HCENTER);
	}

	private boolean challengeOpen() {
		int index = (chapterChoice - 1) * 3 + variantChoice;
		return index == 0 || unlockedFlags[index - 1];
	}

	protected final void keyPressed(int keyCode) {
		int key = KeyMapper.mapKey(keyCode);
		if (gameState == -7) {
			if (scene != null) {
				scene.keyPressed(key);
			}
			return;
		}
		int count = gameState == 0 ? menu.length : gameState == -6 ? 3 : shop.length;
		if (key == 2) {
			selectedIndex = (selectedIndex + count - 1) % count;
		} else if (key == 8) {
			selectedIndex = (selectedIndex + 1) % count;
		} else if (gameState == 0 && (key == 4 || key == 6)) {
			int step = key == 4 ? -1 : 1;
			if (selectedIndex == 3) {
				currentHero = (byte) ((currentHero + 3 + step) % 3);
				dirty = true;
			} else if (selectedIndex == 4) {
				chapterChoice = (byte) ((chapterChoice + 12 + step) % 13 + 1);
			} else if (selectedIndex == 5) {
				variantChoice = (byte) ((variantChoice + 3 + step) % 3);
			}
		} else if (key == 5 || key == 10) {
			select();
		} else if (key == 11 && gameState != 0) {
			gameState = -7;
		}
	}

	private void select() {
		if (gameState == -6) {
			if (selectedIndex == 0) {
				gameState = -7;
			} else if (selectedIndex == 1) {
				BattleScene.vibrationEnabled = !BattleScene.vibrationEnabled;
				dirty = true;
			} else {
				dirty = true;
				setState(0);
			}
		} else if (gameState == -11) {
			if (!dialog.isRecordEmpty(shop[selectedIndex])) {
				pendingPurchase = shop[selectedIndex];
				dialog.showItem(pendingPurchase, this);
			}
		} else if (selectedIndex == 0) {
			startGame((byte) -1);
		} else if (selectedIndex == 1) {
			if (challengeOpen()) {
				startGame(chapterChoice);
			} else {
				showMessage(Texts.alerts[0]);
			}
		} else if (selectedIndex == 2) {
			startGame((byte) 0);
		} else if (selectedIndex >= 6) {
			if (selectedIndex == 6) {
				dialog.showConnect();
			} else if (selectedIndex == 7) {
				dialog.showDownload();
			} else if (selectedIndex == 8) {
				dialog.showRanking();
			} else {
				dialog.showReturn();
			}
		}
	}

	protected final void keyReleased(int keyCode) {
		if (gameState == -7 && scene != null) {
			scene.keyReleased(KeyMapper.mapKey(keyCode));
		}
	}

	public final void onChoice(boolean paid) {
		if (paid) {
			if (dialog.isRecordEmpty(4)) {
				BattleScene.limit = 127;
			}
			dirty = true;
		}
		pendingPurchase = -1;
	}

	private void save() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeByte(currentHero);
			out.writeInt(money);
			out.writeInt(totalTime);
			out.writeInt(totalHits);
			out.writeInt(maxLevel);
			out.writeBoolean(BattleScene.vibrationEnabled);
			for (int i = 0; i < 3; i++) {
				out.writeByte(heroLevel[i]);
				out.writeInt(heroExp[i]);
				out.writeByte(clearedLevels[i]);
				out.write(heroSkills[i]);
				out.write(SpriteTables.bonusLevels[i]);
			}
			for (int i = 0; i < unlockedFlags.length; i++) {
				out.writeBoolean(unlockedFlags[i]);
			}
			for (int i = 0; i < StageState.nodes.length; i++) {
				out.writeByte(StageState.nodes[i].state);
			}
			out.write(StageState.eventFlags);
			writeItems(out, SpriteTables.inventory);
			writeItems(out, SpriteTables.equipment);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore("save", true);
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
		}
	}

	private static void writeItems(DataOutputStream out, Item[][] items) throws java.io.IOException {
		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < items[i].length; j++) {
				Item item = items[i][j];
				out.writeByte(item.tier);
				out.writeByte(item.category);
				out.writeByte(item.bonus);
				out.writeByte(item.effectCount);
				out.write(item.effects);
				out.writeInt(item.count);
			}
		}
	}

	private void load() {
		try {
			RecordStore store = RecordStore.openRecordStore("save", true);
			if (store.getNumRecords() == 0) {
				store.closeRecordStore();
				return;
			}
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			currentHero = in.readByte();
			money = in.readInt();
			totalTime = in.readInt();
			totalHits = in.readInt();
			maxLevel = in.readInt();
			BattleScene.vibrationEnabled = in.readBoolean();
			for (int i = 0; i < 3; i++) {
				heroLevel[i] = in.readByte();
				heroExp[i] = in.readInt();
				clearedLevels[i] = in.readByte();
				in.readFully(heroSkills[i]);
				in.readFully(SpriteTables.bonusLevels[i]);
			}
			for (int i = 0; i < unlockedFlags.length; i++) {
				unlockedFlags[i] = in.readBoolean();
			}
			for (int i = 0; i < StageState.nodes.length; i++) {
				StageState.nodes[i].state = in.readByte();
			}
			in.readFully(StageState.eventFlags);
			readItems(in, SpriteTables.inventory);
			readItems(in, SpriteTables.equipment);
		} catch (Exception e) {
		}
	}

	private static void readItems(DataInputStream in, Item[][] items) throws java.io.IOException {
		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < items[i].length; j++) {
				Item item = items[i][j];
				item.tier = in.readByte();
				item.category = in.readByte();
				item.bonus = in.readByte();
				item.effectCount = in.readByte();
				in.readFully(item.effects);
				item.count = in.readInt();
			}
		}
	}
}
