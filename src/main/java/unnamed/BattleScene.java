package unnamed;

public final class BattleScene {
	private GameCanvas game;
	Level world;
	private Audio audio;
	private static short[][] grid;
	public static BackgroundScroller bulletTypes;
	private static short effectId = -1;
	private static short effectTimer = -1;
	private static int flashTimer = -1;
	private static int maxLeft = -1;
	public static short buffs[] = new short[9];
	private static int frameCounter = 0;
	private static byte bonusTimer = 0;
	private static int pendingAction = 0;
	private static int pendingTotal = 0, lastPendingTotal = 0;
	private static int hasPending = 0;
	private static byte fadeStep = 0;
	private static byte cooldown = 0;
	private static byte curtainOffset = 0;
	private static byte flags = 0;
	private static boolean dirty = false;
	public static byte limit = 99;
	public static short attackPhase = 0;
	public static int difficulty = 1;
	public static int score = 0;
	public static int reloadMax = 300;
	public static byte[] buffer = new byte[13];
	private static short groundY = 174;
	public static byte level;
	private static boolean paused = false;
	public static boolean paused2 = false;
	public static boolean bossWave = false;
	public static byte variant = 0;
	public static byte chapter = -1;
	public static byte[] tileBuffer;
	public static byte lives = 3;
	public static short highScore = -1;
	public static short bonusA = 0, timer = 0, hits = 0;
	public static byte bossSpawns = 0;
	public static int gold = 0;
	private static short alertValue = 0;
	private static byte alertTimer = 0;
	public static byte difficulty2 = 4;
	public static byte cursorX, cursorY;

	public static int chargeIcon = -1;
	private static int coinIcon = -1;
	public static int panelImage = -1;
	private static int frameImage = -1,
	iconTex01 = -1, healthFrame = -1,
	activeSlot = -1,
	healthFill = -1, goldFill = -1,
	commanderIcon = -1, chargeFill = -1,
	buttonBack = -1,
	experienceBar = -1, buttonIcon = -1,
	iconTex11 = -1, iconTex12 = -1, iconTex13 = -1,
	buttonOverlay = -1;
	public static int alarmIcon = -1;
	private static int alertPanel = -1, alertFont = -1,
	iconTex33 = -1,
	hoverIndex = -1, hoverIndex2 = -1, overlayImage = -1,
	dragIndex = -1, activeIndex = -1, focusIndex = -1,
	badgeImage = -1, markerImage = -1, backdrop = -1, cursorImage = -1,
	mapIdA = -1, mapIdB = -1, imageIndex = -1;

	public static int[] slotIds =
	new int[] {	-1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1 };
	protected int delay, nextPhase;//Page ID
	private int lastScreen, scrollTarget;
	private static short menuTextId;
	public static short combo;
	public static int fade;
	private int activeCount;
	private int[] activeIndices;
	public static byte[] colorBuffer;
	public int row;
	private int col;
	public int actionArg;
	private int margin;
	private int padding;
	private int panelWidth;
	private int panelHeight;
	private int hoverIndex3;
	private int[] entryList;
	private int argB;
	private short argA;
	private static int holdTimer;
	public static int aggression;
	public static boolean ready = true;
	private int offsetX, offsetY;
	private static byte aiFlags;
	private byte phase;
	private int fillColor;
	private int colCount;
	private int subIndex;
	public byte bulletEnergy;
	public static boolean autoAttack;
	private byte freezeTimer;
	public static byte displayMode;
	private int tempX;
	private int rate;
	private int[] layoutTable;
	private int dx;
	private int dy;
	private boolean busy = false;
	private static byte[] sideFlags = new byte[] {
		1, 1, 1, 1,
		1, 1, 1, 1,
		1, 1, 1, 1,
		0, 0, 0};
	private static int[] idTable = new int[] {
		-1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1};

	private int waitTicks = 0;

	private static boolean confirmed = false;
	byte choice = 0;
	private static int counter = 0;
	private int cooldown2 = 0;
	private boolean active = true;
	private byte alignment = -1;

	private byte bannerKind = 0;
	private int activeEffect = -1;
	private int cutsceneLength = 100;
	private int[] cutsceneColors = new int[]{0xFF0000, 0xFFFFFF};
	private short[] rainDrops;
	byte depth = 0;
	private byte blinkTimer = 0;

	public BattleScene(GameCanvas game) {
		int[] slots = {-1, -1, -1, -1, -1, -1, -1, -1};
		this.game = game;
		world = new Level();
		bulletTypes = new BackgroundScroller();
		audio = new Audio(this, GameData.codes);
	}

	public final void reset() {
		lastScreen = -1;
		delay = -1;
		nextPhase = 40;
		colorBuffer = new byte[4];
		for (int index = 3; index >= 0; index--) {
			colorBuffer[index] = -1;
		}
		holdTimer = 0;
		aggression = 0;
		row = 0;
		col = 0;
		actionArg = 0;
		margin = 20;
		panelWidth = 240 - (margin << 1);
		panelHeight = 50;
		offsetX = 0;
		offsetY = 0;
		activeIndices = null;
		activeCount = 0;
		hoverIndex3 = 0;
		aiFlags = 0;
		autoAttack = false;
		entryList = null;
		argB = 0;
		argA = 0;
		Math.min(60, 80);
		Level world;
		(world = this.world).selectedIndex = -1;
		world.markerCount = 0;
		if (world.objects != null) {
			for (int index = world.objects.length - 1; index >= 0; index--) {
				if (world.objects[index] != null) {
					world.objects[index].release();
					world.objects[index] = null;
				}
			}
			world.objects = null;
		}
		BackgroundScroller.unloadStage(false);
		world.objectCount = 0;
		world.path = null;
		world.markers = null;
		world.particles = null;
		world.path = new int[5];
		menuTextId = -1;
		GameCanvas.state = -4;
		scrollTarget = 40;
		aiFlags = 1;
	}

	public final void dispose() {
		ImageBank2.release(chargeIcon);
		chargeIcon = -1;
		ImageBank2.release(coinIcon);
		coinIcon = -1;
		ImageBank2.release(panelImage);
		panelImage = -1;
		ImageBank2.release(frameImage);
		frameImage = -1;
		ImageBank2.release(iconTex01);
		iconTex01 = -1;
		ImageBank2.release(healthFrame);
		healthFrame = -1;
		ImageBank2.release(activeSlot);
		activeSlot = -1;
		ImageBank2.release(healthFill);
		healthFill = -1;
		ImageBank2.release(goldFill);
		goldFill = -1;
		ImageBank2.release(commanderIcon);
		commanderIcon = -1;
		ImageBank2.release(chargeFill);
		chargeFill = -1;
		ImageBank2.release(buttonBack);
		buttonBack = -1;
		ImageBank2.release(experienceBar);
		experienceBar = -1;
		ImageBank2.release(buttonIcon);
		buttonIcon = -1;
		ImageBank2.release(iconTex11);
		iconTex11 = -1;
		ImageBank2.release(iconTex12);
		iconTex12 = -1;
		ImageBank2.release(iconTex13);
		iconTex13 = -1;
		ImageBank2.release(buttonOverlay);
		buttonOverlay = -1;
		ImageBank2.release(alarmIcon);
		alarmIcon = -1;
		ImageBank2.release(alertPanel);
		alertPanel = -1;
		ImageBank2.release(alertFont);
		alertFont = -1;
		ImageBank2.release(iconTex33);
		iconTex33 = -1;
		ImageBank2.release(hoverIndex);
		hoverIndex = -1;
		ImageBank2.release(hoverIndex2);
		hoverIndex2 = -1;
		ImageBank2.release(overlayImage);
		overlayImage = -1;
		ImageBank2.release(dragIndex);
		dragIndex = -1;
		ImageBank2.release(activeIndex);
		activeIndex = -1;
		ImageBank2.release(focusIndex);
		focusIndex = -1;
		ImageBank2.release(badgeImage);
		badgeImage = -1;
		ImageBank2.release(markerImage);
		markerImage = -1;
		ImageBank2.release(backdrop);
		backdrop = -1;
		ImageBank2.release(mapIdA);
		mapIdA = -1;
		ImageBank2.release(mapIdB);
		mapIdB = -1;
		ImageBank2.release(cursorImage);
		cursorImage = -1;
		grid = null;
		for (int index = 0; index < slotIds.length; index++) {
			ImageBank2.release(slotIds[index]);
			slotIds[index] = -1;
		}
		for (int index = 0; index < GameCanvas.resources.length; index++) {
			if (GameCanvas.resources[index] != null) {
				GameCanvas.resources[index] = null;
			}
		}
		ImageBank2.clear();
		if (world != null) {
			world.release();
			world = null;
		}
		if (audio != null) {
			Audio.stopAll();
			audio = null;
		}
	}

	public final void enterState() {
		if (nextPhase == delay) {
			return;
		}
		for (int index = 3; index >= 0; index--) {
			colorBuffer[index] = -1;
		}
		switch (nextPhase) {
			case 40:
				GameCanvas.state = 7;
				hoverIndex3 = -1;
				displayMode = 0;
				fadeStep = -4;
				pendingTotal = 0;
				hasPending = 0;
				pendingAction = 0;
				alertValue = 0;
				alertTimer = 0;
				cooldown = 0;
				subIndex = 0;
				curtainOffset = 0;
				effectTimer = -1;
				effectId = -1;
				for (int index = 0; index < buffer.length; index++) {
					buffer[index] = 0;
				}
				if (imageIndex == -1) {
					imageIndex = ImageBank2.load("loading");
					ImageBank2.clear();
				}
				GameCanvas.textPanel.setFont(GameCanvas.bodyFont);
				GameCanvas.textPanel.setSize(220, 110);
				GameCanvas.textPanel.setColor(16777215);
				GameCanvas.cursor = 0;
				GameCanvas.textPanel.setText(Texts.loadingTips[GraphicsUtil.randomIndex(Texts.loadingTips.length)]);
				break;
			case 42:
				GameCanvas.state = 2;
				if (GameCanvas.sound != null) {
					GameCanvas.sound.stop();
					GameCanvas.sound = null;
				}
				if ((GameCanvas.sound = new SoundPlayer()).play(1, 7)) {
					GameCanvas.soundState = 2;
				}
				break;
			case 43:
				GameCanvas.textPanel.setSize(220, 300);
				GameCanvas.textPanel.setFont(GameCanvas.largeFont);
				GameCanvas.textPanel.setText(Texts.notices[1]);
				GameCanvas.textPanel.setColor(16777215);
				break;
			case 45:
				GameCanvas.textPanel.setFont(GameCanvas.bodyFont);
				GameCanvas.textPanel.setSize(panelWidth, panelHeight);
				GameCanvas.textPanel.setColor(2873494);
				GameCanvas.cursor = 0;
				col = 0;
				GameCanvas.textPanel.setText(Texts.storyTexts[StoryData.scenes[row][col][1]]);
				SpriteTables.current.frame = 0;
				SpriteTables.current.tick = 0;
				for (int index = 0; index < StoryData.scenes[row].length; index++) {
					int textureIndex;
					// 15 stands for the texture of the chosen hero
					if ((textureIndex = StoryData.scenes[row][index][0]) == 15) {
						textureIndex = 12 + GameCanvas.currentHero;
					}
					if (textureIndex > -1 && idTable[textureIndex] == -1) {
						idTable[textureIndex] = ImageBank2.load(new StringBuffer("tx").append(textureIndex + 200).toString());
					}
				}
				ImageBank2.clear();
				break;
			case 47:
				GameCanvas.cursor = 0;
				GameCanvas.textPanel.setSize(192, 116);
				GameCanvas.textPanel.setFont(GameCanvas.bodyFont);
				GameCanvas.textPanel.setText(Texts.hints[bulletEnergy]);
				GameCanvas.textPanel.setColor(2873494);
				if (GameCanvas.textPanel.getLineCount() > 1) {
					GameCanvas.cursor = -116;
				}
				break;
			case 50:
				GameCanvas.totalTime += timer;
				GameCanvas.totalHits += hits;
				if (GameCanvas.maxLevel < level) {
					GameCanvas.maxLevel = level;
				}
				break;
			case 55:
				if (mapIdA == -1) {
					mapIdA = ImageBank2.load("map_1");
					mapIdB = ImageBank2.load("map_2");
					ImageBank2.clear();
				}
				if (grid == null) {
					grid = GraphicsUtil.generateMaze(GameData.shopTable[level][0], GameData.shopTable[level][1],
							GameData.shopTable[level][2] - GraphicsUtil.randomIndex(3), GameData.shopTable[level][3],
							GameData.shopTable[level][4]);
				}
				grid[0][2] = grid[0][0];
				grid[0][3] = grid[0][1];
				break;
			case 63:
				GameCanvas.cursor = 0;
				GameCanvas.textPanel.setSize(220, 300);
				GameCanvas.textPanel.setFont(GameCanvas.bodyFont);
				GameCanvas.textPanel.setText(Texts.notices[depth]);
				GameCanvas.textPanel.setColor(16777215);
				if (GameCanvas.textPanel.getLineCount() > 1) {
					GameCanvas.cursor = -300;
				}
				break;
			default:
				break;
		}
		lastScreen = delay;
		delay = nextPhase;
	}
}
