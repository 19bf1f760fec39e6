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
	public static short score = 0;
	public static int difficulty = 1;
	public static int attackPhase = 0;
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
		audio = new Audio(this, GameConfig.audioSettings);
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
		world.entryCount = 0;
		if (world.entities != null) {
			for (int index = world.entities.length - 1; index >= 0; index--) {
				if (world.entities[index] != null) {
					world.entities[index].dispose();
					world.entities[index] = null;
				}
			}
			world.entities = null;
		}
		BackgroundScroller.setActive(false);
		world.entityCount = 0;
		world.path = null;
		world.targets = null;
		world.layout = null;
		world.counters = new int[5];
		menuTextId = -1;
		GameCanvas.state = -4;
		scrollTarget = 40;
		aiFlags = 1;
	}

	public final void dispose() {
		ImageCache.release(chargeIcon);
		chargeIcon = -1;
		ImageCache.release(coinIcon);
		coinIcon = -1;
		ImageCache.release(panelImage);
		panelImage = -1;
		ImageCache.release(frameImage);
		frameImage = -1;
		ImageCache.release(iconTex01);
		iconTex01 = -1;
		ImageCache.release(healthFrame);
		healthFrame = -1;
		ImageCache.release(activeSlot);
		activeSlot = -1;
		ImageCache.release(healthFill);
		healthFill = -1;
		ImageCache.release(goldFill);
		goldFill = -1;
		ImageCache.release(commanderIcon);
		commanderIcon = -1;
		ImageCache.release(chargeFill);
		chargeFill = -1;
		ImageCache.release(buttonBack);
		buttonBack = -1;
		ImageCache.release(experienceBar);
		experienceBar = -1;
		ImageCache.release(buttonIcon);
		buttonIcon = -1;
		ImageCache.release(iconTex11);
		iconTex11 = -1;
		ImageCache.release(iconTex12);
		iconTex12 = -1;
		ImageCache.release(iconTex13);
		iconTex13 = -1;
		ImageCache.release(buttonOverlay);
		buttonOverlay = -1;
		ImageCache.release(alarmIcon);
		alarmIcon = -1;
		ImageCache.release(alertPanel);
		alertPanel = -1;
		ImageCache.release(alertFont);
		alertFont = -1;
		ImageCache.release(iconTex33);
		iconTex33 = -1;
		ImageCache.release(hoverIndex);
		hoverIndex = -1;
		ImageCache.release(hoverIndex2);
		hoverIndex2 = -1;
		ImageCache.release(overlayImage);
		overlayImage = -1;
		ImageCache.release(dragIndex);
		dragIndex = -1;
		ImageCache.release(activeIndex);
		activeIndex = -1;
		ImageCache.release(focusIndex);
		focusIndex = -1;
		ImageCache.release(badgeImage);
		badgeImage = -1;
		ImageCache.release(markerImage);
		markerImage = -1;
		ImageCache.release(backdrop);
		backdrop = -1;
		ImageCache.release(mapIdA);
		mapIdA = -1;
		ImageCache.release(mapIdB);
		mapIdB = -1;
		ImageCache.release(cursorImage);
		cursorImage = -1;
		grid = null;
		for (int index = 0; index < slotIds.length; index++) {
			ImageCache.release(slotIds[index]);
			slotIds[index] = -1;
		}
		for (int index = 0; index < GameCanvas.resources.length; index++) {
			if (GameCanvas.resources[index] != null) {
				GameCanvas.resources[index] = null;
			}
		}
		ImageCache.clear();
		if (world != null) {
			world.dispose();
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
					imageIndex = ImageCache.load("loading");
					GameCanvas.display.flush();
				}
				GameCanvas.textBox.setFont(GameCanvas.bodyFont);
				GameCanvas.textBox.setSize(220, 110);
				GameCanvas.textBox.setColor(16777215);
				GameCanvas.textScroll = 0;
				GameCanvas.textBox.setText(Texts.loadingTips[MathUtil.random(Texts.loadingTips.length)]);
				break;
			case 42:
				GameCanvas.state = 2;
				if (GameCanvas.session != null) {
					GameCanvas.session.close();
					GameCanvas.session = null;
				}
				if ((GameCanvas.session = new Session()).open(1, 7)) {
					GameCanvas.sessionState = 2;
				}
				break;
			case 43:
				GameCanvas.textBox.setSize(220, 300);
				GameCanvas.textBox.setFont(GameCanvas.largeFont);
				GameCanvas.textBox.setText(Texts.notices[1]);
				GameCanvas.textBox.setColor(16777215);
				break;
			case 45:
				GameCanvas.textBox.setFont(GameCanvas.bodyFont);
				GameCanvas.textBox.setSize(panelWidth, panelHeight);
				GameCanvas.textBox.setColor(2873494);
				GameCanvas.textScroll = 0;
				col = 0;
				GameCanvas.textBox.setText(Texts.storyTexts[StoryData.scenes[row][col][1]]);
				Hero.current.frame = 0;
				Hero.current.tick = 0;
				for (int index = 0; index < StoryData.scenes[row].length; index++) {
					int textureIndex;
					// 15 stands for the texture of the chosen hero
					if ((textureIndex = StoryData.scenes[row][index][0]) == 15) {
						textureIndex = 12 + GameCanvas.heroType;
					}
					if (textureIndex > -1 && idTable[textureIndex] == -1) {
						idTable[textureIndex] = ImageCache.load(new StringBuffer("tx").append(textureIndex + 200).toString());
					}
				}
				GameCanvas.display.flush();
				break;
			case 47:
				GameCanvas.textScroll = 0;
				GameCanvas.textBox.setSize(192, 116);
				GameCanvas.textBox.setFont(GameCanvas.bodyFont);
				GameCanvas.textBox.setText(Texts.hints[bulletEnergy]);
				GameCanvas.textBox.setColor(2873494);
				if (GameCanvas.textBox.getLineCount() > 1) {
					GameCanvas.textScroll = -116;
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
					mapIdA = ImageCache.load("map_1");
					mapIdB = ImageCache.load("map_2");
					GameCanvas.display.flush();
				}
				if (grid == null) {
					grid = MathUtil.buildGrid(GameConfig.levelGrids[level][0], GameConfig.levelGrids[level][1],
							GameConfig.levelGrids[level][2] - MathUtil.random(3), GameConfig.levelGrids[level][3],
							GameConfig.levelGrids[level][4]);
				}
				grid[0][2] = grid[0][0];
				grid[0][3] = grid[0][1];
				break;
			case 63:
				GameCanvas.textScroll = 0;
				GameCanvas.textBox.setSize(220, 300);
				GameCanvas.textBox.setFont(GameCanvas.bodyFont);
				GameCanvas.textBox.setText(Texts.notices[depth]);
				GameCanvas.textBox.setColor(16777215);
				if (GameCanvas.textBox.getLineCount() > 1) {
					GameCanvas.textScroll = -300;
				}
				break;
			default:
				break;
		}
		lastScreen = delay;
		delay = nextPhase;
	}
}
