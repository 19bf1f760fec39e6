/*
 * Runs one battle session as a set of numbered pages: loading, live combat, story dialogue,
 * scripted scenes, hint boxes, a score sheet, a maze map and scrolling notices. Each page has its
 * own branch in enterState, update, paint and keyPressed. enterState does one-time setup only when
 * nextPage differs from page. update advances the current page once per frame and passes any
 * nextPage below 40 on to GameCanvas.nextState. Combat works on world.objects, with the hero at
 * world.selectedIndex. collectVisibleObjects rebuilds activeIndices each frame, and the AI,
 * collision, damage and drawing code walks only that list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Most counters, timers and image handles are static, so they outlive a single instance and keep
 * their values until reset, enterState, loadMap or dispose writes them again. Image handles are
 * ints into ImageBank2. The value -1 means nothing is loaded, and several load paths check for -1
 * so they load only once.
 */
public final class BattleScene {
	/**
	 * Owning canvas. Used for the per-frame refresh, on-screen messages, vibration through its
	 * display, the per-hero progress arrays written by script actions, and the dirty flag that
	 * these paths set after they change progress.
	 */
	private GameCanvas game;
	/**
	 * Holds the map, the object pool (map objects first, then GameData.freeSlots spare slots used
	 * by spawnObject), markers, floating texts and the camera. dispose sets it to null.
	 */
	Level world;
	/**
	 * Created with this scene and GameData.chainedOpcodes. The rest of the class drives scripts
	 * through static Audio calls, so this reference is only held so that dispose can stop
	 * everything and drop it.
	 */
	private Audio scriptRunner;
	/**
	 * Maze used by page 55. Row 0 is a header: [0],[1] hold the last entered cell and [2],[3] the
	 * cursor cell. Rows from 1 down are cells. Bits 1, 2, 4 and 8 open the up, right, down and
	 * left sides, 0x10 and 0x20 mark the special rooms, and 0x40 and 0x80 mark reachable and
	 * entered cells.
	 */
	private static short[][] grid;
	/**
	 * Static, so each constructor replaces the scroller used by drawScene for every instance.
	 */
	public static BackgroundScroller backgroundScroller;
	/**
	 * Index in world.objects of the enemy whose health bar is shown at the top of the screen, or
	 * -1 for none. Set when an enemy takes damage or heals, and cleared when shownEnemyTimer
	 * counts down to zero on page 41.
	 */
	private static short shownEnemy = -1;
	private static short shownEnemyTimer = -1;
	/**
	 * Recent damage still drawn as a trailing segment on the enemy bar. applyDamage adds each hit
	 * to it, and drawHealthBar drains it by max/25 per draw.
	 */
	private static int enemyDamageFlash = -1;
	/**
	 * Same trailing-damage amount for the hero's health bar. It starts at -1 like the enemy value
	 * and is filled by applyDamage when the hero is hit.
	 */
	private static int heroDamageFlash = -1;
	/**
	 * Nine bonus values set elsewhere. This file reads index 0 (percent of skill damage healed in
	 * flushPending), 1 (extra critical percent), 2 (damage reduction percent, capped at 75), 3
	 * (experience bonus percent), 7 (extra transform frames) and 8 (extra transform charges).
	 */
	public static short buffs[] = new short[9];
	/**
	 * Unit that receives the repeated rewards started by pickups 48 and 50. Page 41 pays out while
	 * bonusTimer counts down and shows each reward as floating text above this unit.
	 */
	private static int bonusUnit = 0;
	private static byte bonusTimer = 0;
	/**
	 * Count of hero skill casts still open. incrementPending adds one per cast and flushPending
	 * removes one; when it reaches zero, the damage summed in pendingTotal is published.
	 */
	private static int pendingAction = 0;
	/**
	 * pendingTotal sums skill damage while casts are open. lastPendingTotal keeps the last
	 * published sum for the big number drawn by drawScene.
	 */
	private static int pendingTotal = 0, lastPendingTotal = 0;
	/**
	 * Zero hides the published skill total. Any other value is the frame count of its display,
	 * which drawScene advances and clears after 25.
	 */
	private static int hasPending = 0;
	/**
	 * Blood overlay step. applyDamage sets it to 2 when the hero is hit, and drawScene draws and
	 * lowers it while it is above -4. Steps 2 to 0 cover the screen; steps -1 to -3 enlarge the
	 * image by 24 px per step so it spreads past the edges. Example: at -3 it is drawn at -36,-36
	 * with size 312 by 392.
	 */
	private static byte fadeStep = 0;
	/**
	 * Frames of random particle bursts drawn by drawScene. Set to 60 by action -42 and to 80 when
	 * a chapter run is completed.
	 */
	private static byte celebrationTimer = 0;
	/**
	 * Height of black bars at the top and bottom. Positive values grow 10 px per draw up to 50.
	 * Negative values shrink 10 px per draw back to 0. Actions -4 and -5 start each direction.
	 */
	private static byte curtainOffset = 0;
	/**
	 * Added to the animation index of type-89 objects spawned with a nonzero direction, then
	 * raised by 2, so successive ones cycle through different frames.
	 */
	private static byte bulletAnimOffset = 0;
	private static boolean dirty = false;
	/**
	 * Highest hero level that changeHp allows. At this level, experience is held just below the
	 * next threshold.
	 */
	public static byte limit = 99;
	/**
	 * Attack added to the hero's plain hits while transformed: one fifth of the attack at the
	 * moment of transformation, reset to 0 when it ends.
	 */
	public static short transformAttackBonus = 0;
	/**
	 * Transform uses left. The transform key works while transformCharges + buffs[8] is above
	 * zero, and the HUD shows that sum.
	 */
	public static int transformCharges = 1;
	/**
	 * Frames left in the transformed form. drawScene sets it to transformDuration + buffs[7] at
	 * the end of the 92-frame cutscene, and page 41 counts it down.
	 */
	public static int transformTimer = 0;
	public static int transformDuration = 300;
	/**
	 * Thirteen pending-enemy markers. spawnWave sets entries to 100 in boss rooms, and changeHp
	 * keeps paused false while any entry is positive. Actions -23 and -25 and enterState clear
	 * them.
	 */
	public static byte[] reinforcements = new byte[13];
	/**
	 * Top y of the ground band where enemies are spawned and respawned; spawn code adds a random
	 * depth below it.
	 */
	private static short groundY = 174;
	/**
	 * Stage index used with the GameData tables and for scoring. Chapter runs raise it after each
	 * cleared wave.
	 */
	public static byte level;
	/**
	 * True once no enemy is left alive and no reinforcement is pending. While true, drawScene
	 * shows the go arrow and type-161 objects, and actions -35 and -3 may leave the map.
	 */
	private static boolean paused = false;
	public static boolean bossRoom = false;
	public static boolean treasureRoom = false;
	/**
	 * Difficulty variant. Picks the waveTable row (level * 3 + variant), lowers pickup chances and
	 * scales chapter rewards.
	 */
	public static byte variant = 0;
	/**
	 * Mode selector. -1 plays scripted waves from GameData.waveTable, 0 spawns endless random
	 * enemies, and a positive value spawns one monster type per chapter.
	 */
	public static byte chapter = -1;
	/**
	 * Enemy types that spawnRandom picks from; only the first randomEnemyTypeCount entries are
	 * used.
	 */
	public static byte[] randomEnemyTypes;
	public static byte randomEnemyTypeCount = 3;
	/**
	 * Countdown in steps of 20 frames. When it goes from 1 to 0, the hero's hp is set to 0 and the
	 * hero is knocked down. Values of 0 or below disable it.
	 */
	public static short timeLimit = -1;
	/**
	 * timer counts 20-frame steps (up to 10000) for the score. hits counts kills and -26 actions.
	 * bonusA is not read by this file.
	 */
	public static short bonusA = 0, timer = 0, hits = 0;
	/**
	 * Number of units spawned from the third wave row. Action -26 compares hits with it before
	 * jumping the script.
	 */
	public static byte bossSpawns = 0;
	public static int experienceGained = 0;
	/**
	 * Combo hit count shown in the combo panel. It resets when the hero is hit or when comboTimer
	 * runs out.
	 */
	private static short comboHits = 0;
	/**
	 * Frames left before the combo count resets. Each hit on a non-hero sets it to 28.
	 */
	private static byte comboTimer = 0;
	/**
	 * comboLength is the number of chained attacks. comboStep is the position in the chain: it
	 * scales plain-hit damage, and when it equals comboLength the hit is a finisher. comboWindow,
	 * set elsewhere, allows chaining when it is above 0.
	 */
	public static byte comboLength = 4;
	public static byte comboStep, comboWindow;

	/**
	 * Image handles loaded during loading step 0 and released in dispose. The hero-specific ones
	 * add GameCanvas.currentHero to the file name.
	 */
	public static int damageDigits = -1;
	private static int levelDigits = -1;
	public static int criticalDigits = -1;
	private static int smallDigits = -1,
	hudPanel = -1, healthFrame = -1,
	energyFrame = -1,
	healthFill = -1, energyFill = -1,
	commanderIcon = -1, chargeFill = -1,
	buttonBack = -1,
	experienceBar = -1, buttonIcon = -1,
	portraitFrame = -1, flameImage = -1, enemyBarFrame = -1,
	buttonOverlay = -1;
	public static int goArrow = -1;
	private static int comboPanel = -1, comboDigits = -1,
	shieldIcon = -1,
	shadowImage = -1, firstSkillBanner = -1, secondSkillBanner = -1,
	transformBanner = -1, bannerStrip = -1, firstTransformedSkillBanner = -1,
	secondTransformedSkillBanner = -1, thirdTransformedSkillBanner = -1, bloodImage = -1, starImage = -1,
	mapTiles = -1, mapCursor = -1, loadingImage = -1;

	/**
	 * Thirty-nine handles indexed by object type; drawScene draws slotIds[type] as the enemy
	 * portrait. loadMap and dispose release them and set them back to -1.
	 */
	public static int[] slotIds =
	new int[] {	-1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1, -1,
				-1, -1, -1, -1, -1, -1, -1 };
	/**
	 * page is the screen being run. nextPage is the requested one: enterState switches to it, and
	 * update or keyPressed pass values below 40 on to GameCanvas.nextState.
	 */
	protected int page, nextPage;//Page ID
	/**
	 * lastScreen is the page before the last switch; leaveScene and the hint page use it to
	 * return. targetPage is where the end of loading or a fade-out goes.
	 */
	private int lastScreen, targetPage;
	/**
	 * Map id that finished loading. loadFrame passes it on, and it is -1 after reset.
	 */
	private static short loadedMapId;
	public static short mapId;
	/**
	 * Entry point for the next map load. Set to -2 from the maze page and from action targets for
	 * -24 and -3.
	 */
	public static int entranceId;
	/**
	 * Number of valid entries at the front of activeIndices.
	 */
	private int activeCount;
	/**
	 * Object indices to process this frame. Sized objectCount + freeSlots in loading and filled
	 * and sorted by collectVisibleObjects.
	 */
	private int[] activeIndices;
	/**
	 * Stack of up to four held direction keys, newest first, -1 for empty. Values: 0 moves up (y
	 * falls), 1 right, 2 down, 3 left.
	 */
	public static byte[] heldDirections;
	/**
	 * storyScene picks a scene from StoryData.scenes and storyLine the line within it. scriptWait
	 * is the script hold to restore when the story ends; values 0 to 19 are held again.
	 */
	public int storyScene;
	private int storyLine;
	public int scriptWait;
	/**
	 * Left margin for dialogue text. panelWidth is 240 minus twice the margin, which is 200 after
	 * reset.
	 */
	private int margin;
	private int dialogueY;
	private int panelWidth;
	private int panelHeight;
	/**
	 * Loading progress: -1 before the first step, then one step per frame up to world.finishIndex
	 * + 5. It also sets the width of the loading bar.
	 */
	private int loadingStep;
	/**
	 * Result of GameBalance.addPartyEntryOptions stored by loadFrame. argA and argB are its last
	 * arguments, and leaveScene replays them when argA > 0.
	 */
	private int[] entryList;
	private int argB;
	private short argA;
	/**
	 * Frames of screen shake left. While it runs, shakeOffset cycles 0, -2, 0, 2 with the frame
	 * count, and the drawing code offsets the camera by it.
	 */
	private static int shakeTimer;
	public static int shakeOffset;
	public static boolean vibrationEnabled = true;
	/**
	 * Black letterbox widths, computed in loading when the map is narrower than 240 px or shorter
	 * than the camera view.
	 */
	private int offsetX, offsetY;
	/**
	 * Bit 1 or bit 2 lets the hero use skills and attack. Bit 2 also turns on the cleared-enemy
	 * check in updateIntro and turns off respawning.
	 */
	private static byte aiFlags;
	/**
	 * fillPhase 1 or 2, toggled by action -19. fillFadeTimer moves one step toward 0 each update.
	 * In phase 2 with the timer at 0, page 46 paints a solid fillColor.
	 */
	private byte fillPhase;
	private int fillColor;
	private int fillFadeTimer;
	/**
	 * Reset to 0 on loading and not read elsewhere in this class.
	 */
	private int subIndex;
	public byte hintIndex;
	/**
	 * Set by the attack key and cleared at the end of the next page-41 input block. During that
	 * update it lets collisions with kind-3 objects and conditions with bit 4 fire.
	 */
	public static boolean attackPressed;
	/**
	 * Frames during which page 41 skips hero input, AI and collisions, and keyPressed ignores
	 * keys. updateIntro sets it to 14 when the last kind-2 object is gone.
	 */
	private byte freezeTimer;
	/**
	 * Set to 1 by updateIntro once no kind-2 object is active; script condition -1 in isSlotOpen
	 * tests it.
	 */
	public static byte enemiesCleared;
	/**
	 * Set to 0 by updateIntro and not read here.
	 */
	private int tempX;
	/**
	 * Scratch values reused between calls: damage by applyDamage, hitbox, dx and dy by moveUnit.
	 */
	private int damage;
	private int[] hitbox;
	private int dx;
	private int dy;
	/**
	 * Set by a chained attack so that page 41 moves the hero 3 px forward after the objects are
	 * updated.
	 */
	private boolean lungePending = false;
	/**
	 * Per speaker: 1 puts the portrait or name box on the right side of the dialogue panel, 0 on
	 * the left.
	 */
	private static byte[] sideFlags = new byte[] {
		1, 1, 1, 1,
		1, 1, 1, 1,
		1, 1, 1, 1,
		0, 0, 0};
	/**
	 * Portrait handles per speaker, loaded in enterState for page 45 and released by leaveScene.
	 */
	private static int[] portraitImages = new int[] {
		-1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1};

	private int waitTicks = 0;

	/**
	 * Set by action -25. From then on, tick also runs refreshUnit and the special loot drop for
	 * units on page 46.
	 */
	private static boolean confirmed = false;
	byte choice = 0;
	/**
	 * Value handed to GameCanvas.nextState by finishScene; 0 means -6.
	 */
	private static int exitState = 0;
	/**
	 * Frames before the full-bag notice may show again; reset to 20 each time it shows.
	 */
	private int bagFullNoticeCooldown = 0;
	/**
	 * Cleared the first time experience is capped at the level limit, so the purchase prompt opens
	 * at most once.
	 */
	private boolean active = true;
	/**
	 * Frame of the skill banner animation, or a negative value when none is shown. drawScene sets
	 * it to -2 when the banner finishes.
	 */
	private byte bannerTimer = -1;

	/**
	 * Which banner image to show: 0 and 1 are the first two skills, 2 is the transform, and 3 to 5
	 * are the skills while transformed.
	 */
	private byte bannerKind = 0;
	/**
	 * Cutscene flash frame, -1 when none runs. cutsceneLength picks the kind: 2 is a short skill
	 * flash, 31 is the slowed sequence from action -25, and 92 is the transformation.
	 * cutsceneColors hold the two colours that flashPattern picks from.
	 */
	private int cutsceneFrame = -1;
	private int cutsceneLength = 100;
	private int[] cutsceneColors = new int[]{0xFF0000, 0xFFFFFF};
	/**
	 * Star spiral used by the transformation cutscene: five shorts per star, built at frame 10 and
	 * dropped when every star arrives.
	 */
	private short[] rainDrops;
	/**
	 * Index into Texts.notices for page 63, set by action -38.
	 */
	byte noticeIndex = 0;
	/**
	 * Fade step of page 63. Positive values count up and negative values count down to -8, where
	 * they reset to 0; at 0 the scene updates.
	 */
	private byte blinkTimer = 0;

	/**
	 * The world and background scroller are created here, but no stage is loaded until reset and
	 * the loading page run.
	 */
	public BattleScene(GameCanvas game) {
		this.game = game;
		world = new Level();
		backgroundScroller = new BackgroundScroller();
		scriptRunner = new Audio(this, GameData.chainedOpcodes);
	}

	/**
	 * Puts the scene into its start state: the next enterState opens page 40 (loading). It also
	 * releases every map object, unloads the stage background and clears map data.
	 */
	public final void reset() {
		lastScreen = -1;
		page = -1;
		nextPage = 40;
		heldDirections = new byte[4];
		// A fresh four-slot array in which every slot is empty.
		for (int index = 3; index >= 0; index--) {
			heldDirections[index] = -1;
		}
		shakeTimer = 0;
		shakeOffset = 0;
		storyScene = 0;
		storyLine = 0;
		scriptWait = 0;
		margin = 20;
		panelWidth = 240 - (margin << 1);
		panelHeight = 50;
		offsetX = 0;
		offsetY = 0;
		activeIndices = null;
		activeCount = 0;
		loadingStep = 0;
		aiFlags = 0;
		attackPressed = false;
		entryList = null;
		argB = 0;
		argA = 0;
		world.selectedIndex = -1;
		world.markerCount = 0;
		// Objects are released one by one before the array is dropped, so each can free what it
		// holds.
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
		world.floatingTexts = null;
		// A new five-entry path array replaces the cleared one.
		world.path = new int[5];
		// Forgets the loaded map, so nothing from a previous session counts as loaded.
		loadedMapId = -1;
		GameCanvas.state = -4;
		targetPage = 40;
		aiFlags = 1;
	}

	/**
	 * Releases the HUD and effect images, portraits by type, particles and the world, and stops
	 * every script. Each handle is set back to -1 so the load paths see it as missing. world is
	 * null afterwards, so code that reads world must not run again on this instance.
	 */
	public final void dispose() {
		ImageBank2.release(damageDigits);
		damageDigits = -1;
		ImageBank2.release(levelDigits);
		levelDigits = -1;
		ImageBank2.release(criticalDigits);
		criticalDigits = -1;
		ImageBank2.release(smallDigits);
		smallDigits = -1;
		ImageBank2.release(hudPanel);
		hudPanel = -1;
		ImageBank2.release(healthFrame);
		healthFrame = -1;
		ImageBank2.release(energyFrame);
		energyFrame = -1;
		ImageBank2.release(healthFill);
		healthFill = -1;
		ImageBank2.release(energyFill);
		energyFill = -1;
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
		ImageBank2.release(portraitFrame);
		portraitFrame = -1;
		ImageBank2.release(flameImage);
		flameImage = -1;
		ImageBank2.release(enemyBarFrame);
		enemyBarFrame = -1;
		ImageBank2.release(buttonOverlay);
		buttonOverlay = -1;
		ImageBank2.release(goArrow);
		goArrow = -1;
		ImageBank2.release(comboPanel);
		comboPanel = -1;
		ImageBank2.release(comboDigits);
		comboDigits = -1;
		ImageBank2.release(shieldIcon);
		shieldIcon = -1;
		ImageBank2.release(shadowImage);
		shadowImage = -1;
		ImageBank2.release(firstSkillBanner);
		firstSkillBanner = -1;
		ImageBank2.release(secondSkillBanner);
		secondSkillBanner = -1;
		ImageBank2.release(transformBanner);
		transformBanner = -1;
		ImageBank2.release(bannerStrip);
		bannerStrip = -1;
		ImageBank2.release(firstTransformedSkillBanner);
		firstTransformedSkillBanner = -1;
		ImageBank2.release(secondTransformedSkillBanner);
		secondTransformedSkillBanner = -1;
		ImageBank2.release(thirdTransformedSkillBanner);
		thirdTransformedSkillBanner = -1;
		ImageBank2.release(bloodImage);
		bloodImage = -1;
		ImageBank2.release(mapTiles);
		mapTiles = -1;
		ImageBank2.release(mapCursor);
		mapCursor = -1;
		ImageBank2.release(starImage);
		starImage = -1;
		// Dropping the maze makes page 55 generate a new one the next time it is entered.
		grid = null;
		for (int index = 0; index < slotIds.length; index++) {
			ImageBank2.release(slotIds[index]);
			slotIds[index] = -1;
		}
		for (int index = 0; index < GameCanvas.particles.length; index++) {
			if (GameCanvas.particles[index] != null) {
				GameCanvas.particles[index] = null;
			}
		}
		// ImageBank2.clear runs after the releases, as it does after the load groups elsewhere in
		// this class.
		ImageBank2.clear();
		if (world != null) {
			world.release();
			world = null;
		}
		if (scriptRunner != null) {
			Audio.stopAll();
			scriptRunner = null;
		}
	}

	/**
	 * One-time setup when nextPage differs from page. It clears held directions, prepares the
	 * target page, and records the page being left in lastScreen. Returning early when they match
	 * keeps repeated calls from redoing the setup.
	 */
	public final void enterState() {
		if (nextPage == page) {
			return;
		}
		for (int index = 3; index >= 0; index--) {
			heldDirections[index] = -1;
		}
		switch (nextPage) {
			// Loading page: resets the per-load counters and the pending skill total, sets
			// fadeStep to -4 so the blood overlay stays hidden, clears reinforcements and picks a
			// random loading tip.
			case 40:
				GameCanvas.state = 7;
				loadingStep = -1;
				enemiesCleared = 0;
				fadeStep = -4;
				pendingTotal = 0;
				hasPending = 0;
				pendingAction = 0;
				comboHits = 0;
				comboTimer = 0;
				celebrationTimer = 0;
				subIndex = 0;
				curtainOffset = 0;
				shownEnemyTimer = -1;
				shownEnemy = -1;
				for (int index = 0; index < reinforcements.length; index++) {
					reinforcements[index] = 0;
				}
				// The loading image is loaded once here and released by update when loading
				// finishes.
				if (loadingImage == -1) {
					loadingImage = ImageBank2.load("loading");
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
				// Replaces any playing sound with a new player. soundState is set to 2 only when
				// play reports success.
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
			// Story page: shows the first line of the scene and loads the portrait of each speaker
			// that appears in it, so page 45 can draw them without loading.
			case 45:
				GameCanvas.textPanel.setFont(GameCanvas.bodyFont);
				GameCanvas.textPanel.setSize(panelWidth, panelHeight);
				GameCanvas.textPanel.setColor(2873494);
				GameCanvas.cursor = 0;
				storyLine = 0;
				GameCanvas.textPanel.setText(Texts.storyTexts[StoryData.scenes[storyScene][storyLine][1]]);
				SpriteTables.current.frame = 0;
				SpriteTables.current.tick = 0;
				for (int index = 0; index < StoryData.scenes[storyScene].length; index++) {
					int textureIndex;
					// 15 stands for the texture of the chosen hero
					if ((textureIndex = StoryData.scenes[storyScene][index][0]) == 15) {
						textureIndex = 12 + GameCanvas.currentHero;
					}
					if (textureIndex > -1 && portraitImages[textureIndex] == -1) {
						// Portrait file names are "tx" followed by the texture index plus 200;
						// index 3 loads "tx203".
						portraitImages[textureIndex] = ImageBank2.load(new StringBuffer("tx").append(textureIndex + 200).toString());
					}
				}
				ImageBank2.clear();
				break;
			// Hint box 192 px wide and 116 px tall. Multi-line hints start with the cursor at
			// -116, so the text scrolls up from below the box.
			case 47:
				GameCanvas.cursor = 0;
				GameCanvas.textPanel.setSize(192, 116);
				GameCanvas.textPanel.setFont(GameCanvas.bodyFont);
				GameCanvas.textPanel.setText(Texts.hints[hintIndex]);
				GameCanvas.textPanel.setColor(2873494);
				if (GameCanvas.textPanel.getLineCount() > 1) {
					GameCanvas.cursor = -116;
				}
				break;
			// Adds this run's timer and kill count to the lifetime totals and raises the highest
			// level reached.
			case 50:
				GameCanvas.totalTime += timer;
				GameCanvas.totalHits += hits;
				if (GameCanvas.maxLevel < level) {
					GameCanvas.maxLevel = level;
				}
				break;
			// Maze page: loads the tile sheet and cursor once, and builds a maze from this level's
			// GameData.mazeTable row only if none exists. The third row value is lowered by a
			// random 0 to 2.
			case 55:
				if (mapTiles == -1) {
					mapTiles = ImageBank2.load("map_1");
					mapCursor = ImageBank2.load("map_2");
					ImageBank2.clear();
				}
				if (grid == null) {
					grid = GraphicsUtil.generateMaze(GameData.mazeTable[level][0], GameData.mazeTable[level][1],
							GameData.mazeTable[level][2] - GraphicsUtil.randomIndex(3), GameData.mazeTable[level][3],
							GameData.mazeTable[level][4]);
				}
				// The cursor starts on the last entered cell each time the map opens.
				grid[0][2] = grid[0][0];
				grid[0][3] = grid[0][1];
				break;
			// Notice page: same scrolling text panel as the hint page but 300 px tall, starting at
			// -300 when the notice has several lines.
			case 63:
				GameCanvas.cursor = 0;
				GameCanvas.textPanel.setSize(220, 300);
				GameCanvas.textPanel.setFont(GameCanvas.bodyFont);
				GameCanvas.textPanel.setText(Texts.notices[noticeIndex]);
				GameCanvas.textPanel.setColor(16777215);
				if (GameCanvas.textPanel.getLineCount() > 1) {
					GameCanvas.cursor = -300;
				}
				break;
			default:
				break;
		}
		lastScreen = page;
		page = nextPage;
	}

    /**
     * Per-frame logic for the current page. fillFadeTimer moves one step toward zero from either
     * side before the page branch runs. At the end, a nextPage below 40 is passed to
     * GameCanvas.nextState and nextPage is reset, so the scene page stays unchanged.
     */
    public final void update() {
        if (fillFadeTimer > 0) {
            --fillFadeTimer;
        } else if (fillFadeTimer < 0) {
            ++fillFadeTimer;
        }
        switch (page) {
            // Loading runs in three phases selected by GameCanvas.fadeTimer: above 0 counts down
            // while only the loading image shows, 0 does one loading step per frame with a
            // progress bar, and below 0 fades the finished scene in.
            case 40:
                GameCanvas.playBgm((byte) 1);
                if (GameCanvas.fadeTimer > 0) {
                    --GameCanvas.fadeTimer;
                } else if (GameCanvas.fadeTimer == 0) {
                    // Each load starts with no shake, fill phase 1 and no fill fade.
                    shakeTimer = 0;
                    shakeOffset = 0;
                    fillPhase = 1;
                    fillColor = 0;
                    fillFadeTimer = 0;
                    // loading advances one step per frame
                    if (loadingStep == -1) {
                        loadingStep = 0;
                    } else if (loadingStep == 0) {
                        // fastMode stays on until the last loading step.
                        GameCanvas.fastMode = true;
                        // The HUD images are loaded only on the first load. damageDigits stands in
                        // for the whole group, which dispose releases together.
                        if (damageDigits == -1) {
                            damageDigits = ImageBank2.load("Number01");
                            levelDigits = ImageBank2.load("Number02");
                            criticalDigits = ImageBank2.load("Number05");
                            smallDigits = ImageBank2.load("Number09");
                            hudPanel = ImageBank2.load("IU01");
                            healthFrame = ImageBank2.load("IU02");
                            energyFrame = ImageBank2.load("IU03");
                            healthFill = ImageBank2.load("IU04");
                            energyFill = ImageBank2.load("IU05");
                            commanderIcon = ImageBank2.load("IU06_" + GameCanvas.currentHero);
                            chargeFill = ImageBank2.load("IU07");
                            buttonBack = ImageBank2.load("IU08");
                            experienceBar = ImageBank2.load("IU09");
                            buttonIcon = ImageBank2.load("IU10");
                            portraitFrame = ImageBank2.load("IU11");
                            flameImage = ImageBank2.load("IU12");
                            enemyBarFrame = ImageBank2.load("IU13");
                            buttonOverlay = ImageBank2.load("IU14_" + GameCanvas.currentHero);
                            goArrow = ImageBank2.load("IU30");
                            comboPanel = ImageBank2.load("IU31");
                            comboDigits = ImageBank2.load("IU32");
                            shieldIcon = ImageBank2.load("IU33");
                            shadowImage = ImageBank2.load("yingzi");
                            bloodImage = ImageBank2.load("blood");
                            starImage = ImageBank2.load("kj2_texiao_star");
                            firstSkillBanner = ImageBank2.load("worde_0_" + GameCanvas.currentHero);
                            secondSkillBanner = ImageBank2.load("worde_1_" + GameCanvas.currentHero);
                            transformBanner = ImageBank2.load("worde_2_" + GameCanvas.currentHero);
                            firstTransformedSkillBanner = ImageBank2.load("worde_3_" + GameCanvas.currentHero);
                            secondTransformedSkillBanner = ImageBank2.load("worde_4_" + GameCanvas.currentHero);
                            thirdTransformedSkillBanner = ImageBank2.load("worde_5_" + GameCanvas.currentHero);
                            bannerStrip = ImageBank2.load("worde_12_" + GameCanvas.currentHero);
                        }

                        // Scripted stages (chapter -1) use the background stage of the current
                        // level; chapter runs pick one of seven at random.
                        BackgroundScroller.loadStage(chapter == -1 ? (int) level : GraphicsUtil.randomIndex(7));
                        Audio.stopAll();
                        loadMap();
                        loadingStep = 1;
                    } else if (loadingStep <= world.finishIndex + 1) {
                        world.setPhase(loadingStep - 1);
                        ++loadingStep;
                    } else if (loadingStep == world.finishIndex + 2) {
                        // The active list must hold every map object plus every spare slot,
                        // because collectVisibleObjects may list each of them.
                        activeIndices = new int[world.objectCount + GameData.freeSlots];
                        // Only on the first load is the hero object made current and given full
                        // hp, full energy and the starting count; later loads keep the current
                        // values.
                        if (SpriteTables.current == null) {
                            SpriteTables.current = world.objects[world.selectedIndex];
                            world.objects[world.selectedIndex].hp = world.objects[world.selectedIndex].maxHp;
                            GameCanvas.energy = GameCanvas.maxEnergy;
                            SpriteTables.counts[0] = SpriteTables.limits[0];
                        }

                        ++loadingStep;
                    } else if (loadingStep == world.finishIndex + 3) {
                        // Letterbox offsets centre a small map on the 240-wide screen and in the
                        // camera's view height. Example: a map 200 px wide gives offsetX (240 -
                        // 200) >> 1 = 20.
                        world.camera.clampToFocus();
                        if (Level.mapWidth << world.shiftX < 240) {
                            offsetX = 240 - (Level.mapWidth << world.shiftX) >> 1;
                        } else {
                            offsetX = 0;
                        }

                        if (world.mapHeight << world.shiftY < Camera.viewHeight) {
                            offsetY = 0 + (Camera.viewHeight - (world.mapHeight << world.shiftY) >> 1);
                        } else {
                            offsetY = 0;
                        }

                        ++loadingStep;
                    } else if (loadingStep == world.finishIndex + 4) {
                        // Enemies are placed only after the camera is set, because spawnRandom and
                        // spawnMonsters place them relative to camera.posX.
                        if (chapter == 0) {
                            spawnRandom();
                        } else if (chapter > 0) {
                            spawnMonsters();
                        } else {
                            spawnWave();
                        }

                        // Builds and sorts the active list once before the first frame is drawn,
                        // then rotates which status effect combo finishers try first.
                        collectVisibleObjects();
                        rotateStatusOrder();
                        ++loadingStep;
                    } else if (loadingStep == world.finishIndex + 5) {
                        GameCanvas.fastMode = false;
                        // Goes to the scripted page 46 when a script is already running; otherwise
                        // to live combat (page 41).
                        if (Audio.isRunning()) {
                            targetPage = 46;
                        } else {
                            targetPage = 41;
                        }

                        // If a script switched to fill phase 2 during loading, the page changes at
                        // once behind the solid fill; otherwise a 7-step fade-in starts.
                        if (fillPhase == 2) {
                            fillFadeTimer = 0;
                            nextPage = targetPage;
                        } else {
                            GameCanvas.fadeTimer = -7;
                        }

                        loadedMapId = mapId;
                    }
                } else if (GameCanvas.fadeTimer < 0 && ++GameCanvas.fadeTimer == -1) {
                    nextPage = targetPage;
                    ImageBank2.release(loadingImage);
                    loadingImage = -1;
                    ImageBank2.clear();
                }
                break;
            // Live combat. A positive fadeTimer counts down and switches to targetPage at 1. A
            // negative one counts up. Gameplay runs only when fadeTimer is 0.
            case 41:
                GameCanvas.playBgm((byte) 1);
                if (GameCanvas.fadeTimer > 0) {
                    if (--GameCanvas.fadeTimer == 1) {
                        nextPage = targetPage;
                    }
                    break;
                }
                if (GameCanvas.fadeTimer < 0) {
                    ++GameCanvas.fadeTimer;
                    break;
                }

                if (bagFullNoticeCooldown > 0) {
                    --bagFullNoticeCooldown;
                }

                if (shakeTimer > 0) {
                    if (--shakeTimer > 0) {
                        // frameCount % 4 gives 0..3, minus 2 gives -2..1; -2 becomes 0 and the
                        // result is doubled. Frames 0, 1, 2, 3 give offsets 0, -2, 0, 2.
                        shakeOffset = GameCanvas.frameCount % 4 - 2;
                        if (shakeOffset == -2) {
                            shakeOffset = 0;
                        }

                        shakeOffset <<= 1;
                    } else {
                        shakeOffset = 0;
                    }
                }

                if (shownEnemyTimer > 0 && --shownEnemyTimer == 0) {
                    shownEnemy = -1;
                }

                // The timer and time limit advance once every 20 frames.
                if (GameCanvas.frameCount % 20 == 0) {
                    if (timer < 10000) {
                        ++timer;
                    }

                    if (timeLimit > 0 && --timeLimit == 0) {
                        // Running out of time sets the hero's hp to 0 and knocks the hero down.
                        world.objects[world.selectedIndex].hp = 0;
                        setAction(world.selectedIndex, (byte) 11);
                    }
                }

                // Order matters: the intro check and scripts run first, then the active list is
                // rebuilt before objects update, so newly spawned or moved objects are included
                // this frame.
                updateIntro();
                Audio.update();
                collectVisibleObjects();
                updateObjects();
                if (lungePending) {
                    // A chained attack moves the hero 3 px in its facing direction: x + 3 when
                    // getFrameOffset() is 0, x - 3 when it is 1.
                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x - ((world.objects[world.selectedIndex].getFrameOffset() << 1) - 1) * 3, world.objects[world.selectedIndex].y, 3, false);
                    lungePending = false;
                }

                if (freezeTimer <= 0) {
                    // Once the hero object reaches state 0, the session ends: state -32 if dialog
                    // record 0 is empty, otherwise the exit page 42.
                    if (world.objects[world.selectedIndex].type == GameCanvas.savedHero && world.objects[world.selectedIndex].state == 0) {
                        if (GameCanvas.dialog.isRecordEmpty(0)) {
                            GameCanvas.nextState = -32;
                        } else {
                            nextPage = 42;
                        }
                    } else {
                        if (comboTimer > 0 && --comboTimer == 0) {
                            comboHits = 0;
                        }

                        if (transformTimer > 0) {
                            --transformTimer;
                            // While transformed and in one of the active states, every third frame
                            // heals maxHp / 150 + 1, capped at maxHp, and adds one energy.
                            // Example: maxHp 900 heals 7 per step.
                            if ((world.objects[world.selectedIndex].state >= 2 && world.objects[world.selectedIndex].state <= 5 || world.objects[world.selectedIndex].state >= 7 && world.objects[world.selectedIndex].state <= 9) && GameCanvas.frameCount % 3 == 0) {
                                world.objects[world.selectedIndex].hp += world.objects[world.selectedIndex].maxHp / 150 + 1;
                                if (world.objects[world.selectedIndex].hp > world.objects[world.selectedIndex].maxHp) {
                                    world.objects[world.selectedIndex].hp = world.objects[world.selectedIndex].maxHp;
                                }

                                if (++GameCanvas.energy > GameCanvas.maxEnergy) {
                                    GameCanvas.energy = GameCanvas.maxEnergy;
                                }
                            }

                            // The transform ends only while the hero stands or walks. Otherwise
                            // the timer is held at 1 and checked again next frame.
                            if (transformTimer <= 0) {
                                if (world.objects[world.selectedIndex].state != 2 && world.objects[world.selectedIndex].state != 3) {
                                    transformTimer = 1;
                                } else {
                                    // Going back subtracts the 3 type steps added when the
                                    // transformation finished in drawScene, then rebuilds stats
                                    // and stands the hero.
                                    world.objects[world.selectedIndex].type -= 3;
                                    GameCanvas.savedHero = (byte) world.objects[world.selectedIndex].type;
                                    transformAttackBonus = 0;
                                    world.objects[world.selectedIndex].reset();
                                    GameBalance.applyUpgrade(world.objects[world.selectedIndex], 0, (byte) 0);
                                    world.objects[world.selectedIndex].state = 2;
                                    world.objects[world.selectedIndex].anim = -1;
                                    world.objects[world.selectedIndex].setAnim(1 + world.objects[world.selectedIndex].getFrameOffset());
                                    addEffectAt(world.selectedIndex, (short) 160, 6);
                                }
                            }
                        }

                        // Pays once each time the pre-decremented timer is a multiple of 4.
                        // Example: a start of 16 pays at 12, 8, 4 and 0, four rewards in all.
                        if (bonusTimer > 0 && --bonusTimer % 4 == 0) {
                            // 0-12 (13%), 13-25 and 26-38 each add 2 to 5 of one of three stock
                            // items, capped at 9999. Rolls from 39 up (61%) give gold from
                            // GameBalance.rollGold.
                            byte roll = (byte) GraphicsUtil.randomIndex(100);
                            int amount = GraphicsUtil.randomIndex(4) + 2;
                            if (roll < 13) {
                                SpriteTables.inventory[3][0].count += amount;
                                if (SpriteTables.inventory[3][0].count > 9999) {
                                    SpriteTables.inventory[3][0].count = 9999;
                                }

                                addEffectText(bonusUnit, new StringBuffer(String.valueOf(Texts.labels[3])).append(amount).toString(), Palette.highlight);
                            } else if (roll < 26) {
                                SpriteTables.inventory[3][1].count += amount;
                                if (SpriteTables.inventory[3][1].count > 9999) {
                                    SpriteTables.inventory[3][1].count = 9999;
                                }

                                addEffectText(bonusUnit, new StringBuffer(String.valueOf(Texts.labels[4])).append(amount).toString(), Palette.highlight);
                            } else if (roll < 39) {
                                SpriteTables.inventory[3][2].count += amount;
                                if (SpriteTables.inventory[3][2].count > 9999) {
                                    SpriteTables.inventory[3][2].count = 9999;
                                }

                                addEffectText(bonusUnit, new StringBuffer(String.valueOf(Texts.labels[5])).append(amount).toString(), Palette.highlight);
                            } else {
                                int gold = GameBalance.rollGold(level);
                                addEffectText(bonusUnit, new StringBuffer(String.valueOf(Texts.labels[8])).append(gold).toString(), Palette.highlight);
                                GameCanvas.money += gold;
                            }
                        }

                        // Movement runs only while the hero is neither stunned nor rooted. A
                        // positive guard halves the step.
                        if (world.objects[world.selectedIndex].stunTimer <= 0 && world.objects[world.selectedIndex].rootTimer <= 0) {
                            int step = world.objects[world.selectedIndex].guard > 0 ? world.objects[world.selectedIndex].moveSpeed / 2 : (int) world.objects[world.selectedIndex].moveSpeed;
                            // With no direction held, a walking hero returns to standing.
                            if (heldDirections[0] == -1) {
                                if (world.objects[world.selectedIndex].state == 3) {
                                    setAction(world.selectedIndex, (byte) 2);
                                }
                            } else {
                                boolean standing = world.objects[world.selectedIndex].state == 2;
                                // Up. A standing hero faces up and starts walking, then moves by
                                // step. If y did not change, the code checks the tiles just left
                                // and right of the hero's box one row ahead. Tiles 1 and 8 count
                                // as closed. If exactly one side is open, the hero slides sideways
                                // to line up with it.
                                if (heldDirections[0] == 0) {
                                    if (standing) {
                                        if (world.objects[world.selectedIndex].animDir != 0) {
                                            world.objects[world.selectedIndex].animDir = 0;
                                        }

                                        setAction(world.selectedIndex, (byte) 3);
                                    }

                                    if (world.objects[world.selectedIndex].state == 3) {
                                        moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y - step, step, true);
                                        if (world.objects[world.selectedIndex].y == world.objects[world.selectedIndex].prevY) {
                                            int probe = world.objects[world.selectedIndex].boxBuf[1] - world.tileHeight;
                                            int firstTile = world.getTileAt(world.objects[world.selectedIndex].boxBuf[0] - 1, probe);
                                            boolean firstOpen = firstTile != 1 && firstTile != 8;
                                            int secondTile = world.getTileAt(world.objects[world.selectedIndex].boxBuf[0] + world.objects[world.selectedIndex].boxBuf[2], probe);
                                            boolean secondOpen = secondTile != 1 && secondTile != 8;
                                            if (firstOpen != secondOpen) {
                                                if (firstOpen) {
                                                    // Moves left by the part of the box's right edge
                                                    // that reaches into its tile, so the right edge
                                                    // meets a tile boundary. Example: tileWidth 16 and
                                                    // right edge 37 give a shift of 5. The mask needs
                                                    // tileWidth to be a power of two.
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x - (world.objects[world.selectedIndex].boxBuf[0] + world.objects[world.selectedIndex].boxBuf[2] & Level.tileWidth - 1), world.objects[world.selectedIndex].y, step, true);
                                                } else {
                                                    // Moves right until the box's left edge reaches the
                                                    // next tile boundary. Example: tileWidth 16 and left
                                                    // edge 37 give a shift of 16 - 5 = 11.
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x + Level.tileWidth - (world.objects[world.selectedIndex].boxBuf[0] & Level.tileWidth - 1), world.objects[world.selectedIndex].y, step, true);
                                                }
                                            }
                                        }
                                    }
                                } else if (heldDirections[0] == 2) {
                                    if (standing) {
                                        if (world.objects[world.selectedIndex].animDir != 2) {
                                            world.objects[world.selectedIndex].animDir = 2;
                                        }

                                        setAction(world.selectedIndex, (byte) 3);
                                    }

                                    if (world.objects[world.selectedIndex].state == 3) {
                                        moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y + step, step, true);
                                        if (world.objects[world.selectedIndex].y == world.objects[world.selectedIndex].prevY) {
                                            int probe = world.objects[world.selectedIndex].boxBuf[1] + world.objects[world.selectedIndex].boxBuf[3] + world.tileHeight - 1;
                                            int firstTile = world.getTileAt(world.objects[world.selectedIndex].boxBuf[0] - 1, probe);
                                            boolean firstOpen = firstTile != 1 && firstTile != 8;
                                            int secondTile = world.getTileAt(world.objects[world.selectedIndex].boxBuf[0] + world.objects[world.selectedIndex].boxBuf[2], probe);
                                            boolean secondOpen = secondTile != 1 && secondTile != 8;
                                            if (firstOpen != secondOpen) {
                                                if (firstOpen) {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x - (world.objects[world.selectedIndex].boxBuf[0] + world.objects[world.selectedIndex].boxBuf[2] & Level.tileWidth - 1), world.objects[world.selectedIndex].y, step, true);
                                                } else {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x + Level.tileWidth - (world.objects[world.selectedIndex].boxBuf[0] & Level.tileWidth - 1), world.objects[world.selectedIndex].y, step, true);
                                                }
                                            }
                                        }
                                    }
                                } else if (heldDirections[0] == 1) {
                                    if (standing) {
                                        if (world.objects[world.selectedIndex].animDir != 1) {
                                            world.objects[world.selectedIndex].animDir = 1;
                                        }

                                        setAction(world.selectedIndex, (byte) 3);
                                    }

                                    if (world.objects[world.selectedIndex].state == 3) {
                                        moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x + step, world.objects[world.selectedIndex].y, step, true);
                                        if (world.objects[world.selectedIndex].x == world.objects[world.selectedIndex].prevX) {
                                            int probe = world.objects[world.selectedIndex].boxBuf[0] + world.objects[world.selectedIndex].boxBuf[2] + Level.tileWidth - 1;
                                            int firstTile = world.getTileAt(probe, world.objects[world.selectedIndex].boxBuf[1] - 1);
                                            boolean firstOpen = firstTile != 1 && firstTile != 8;
                                            int secondTile = world.getTileAt(probe, world.objects[world.selectedIndex].boxBuf[1] + world.objects[world.selectedIndex].boxBuf[3]);
                                            boolean secondOpen = secondTile != 1 && secondTile != 8;
                                            if (firstOpen != secondOpen) {
                                                if (firstOpen) {
                                                    // Slides up by the part of the box's bottom edge
                                                    // inside its tile; this mask needs tileHeight to be
                                                    // a power of two.
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y - (world.objects[world.selectedIndex].boxBuf[1] + world.objects[world.selectedIndex].boxBuf[3] & world.tileHeight - 1), step, true);
                                                } else {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y + world.tileHeight - (world.objects[world.selectedIndex].boxBuf[1] & world.tileHeight - 1), step, true);
                                                }
                                            }
                                        }
                                    }
                                } else if (heldDirections[0] == 3) {
                                    if (standing) {
                                        if (world.objects[world.selectedIndex].animDir != 3) {
                                            world.objects[world.selectedIndex].animDir = 3;
                                        }

                                        setAction(world.selectedIndex, (byte) 3);
                                    }

                                    if (world.objects[world.selectedIndex].state == 3) {
                                        moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x - step, world.objects[world.selectedIndex].y, step, true);
                                        if (world.objects[world.selectedIndex].x == world.objects[world.selectedIndex].prevX) {
                                            int probe = world.objects[world.selectedIndex].boxBuf[0] - Level.tileWidth;
                                            int firstTile = world.getTileAt(probe, world.objects[world.selectedIndex].boxBuf[1] - 1);
                                            boolean firstOpen = firstTile != 1 && firstTile != 8;
                                            int secondTile = world.getTileAt(probe, world.objects[world.selectedIndex].boxBuf[1] + world.objects[world.selectedIndex].boxBuf[3]);
                                            boolean secondOpen = secondTile != 1 && secondTile != 8;
                                            if (firstOpen != secondOpen) {
                                                if (firstOpen) {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y - (world.objects[world.selectedIndex].boxBuf[1] + world.objects[world.selectedIndex].boxBuf[3] & world.tileHeight - 1), step, true);
                                                } else {
                                                    moveUnit(world.selectedIndex, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y + world.tileHeight - (world.objects[world.selectedIndex].boxBuf[1] & world.tileHeight - 1), step, true);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Respawning and collisions pause while a cutscene flash runs; sprites still
                    // update.
                    if (cutsceneFrame < 0) {
                        respawnSprites();
                    }
                    updateSprites();
                    if (cutsceneFrame < 0) {
                        resolveCollisions();
                    }
                    // The camera steps after every move this frame. attackPressed is cleared here,
                    // so the press counts for this update only.
                    game.refresh();
                    world.camera.step();
                    attackPressed = false;
                }
                break;
            // Exit page. When the fade reaches 1, score mode (chapter 0) shows the score page.
            // Chapter runs exit with -10 and scripted stages with -14, both through page 44.
            case 42:
                GameCanvas.playBgm((byte) 1);
                if (GameCanvas.fadeTimer > 0 && --GameCanvas.fadeTimer == 1) {
                    game.dirty = true;
                    if (chapter == 0) {
                        nextPage = 50;
                    } else if (chapter > 0) {
                        exitState = -10;
                        nextPage = 44;
                    } else {
                        exitState = -14;
                        nextPage = 44;
                    }
                }
                break;
            case 43:
                GameCanvas.playBgm((byte) 1);
                break;
            case 44:
                finishScene();
                break;
            // Story page. Once the cursor passes the last line of the current text, the next story
            // line is shown; after the last line the scene is left.
            case 45:
                GameCanvas.playBgm((byte) 1);
                if (GameCanvas.cursor >= GameCanvas.textPanel.getLineCount()) {
                    if (storyLine < StoryData.scenes[storyScene].length - 1) {
                        ++storyLine;
                        GameCanvas.cursor = 0;
                        GameCanvas.textPanel.setText(Texts.storyTexts[StoryData.scenes[storyScene][storyLine][1]]);
                    } else {
                        leaveScene();
                    }
                }
                break;
            case 46:
                tick();
                break;
            // Hint page: objects keep animating but get no AI, input or collisions.
            case 47:
                GameCanvas.playBgm((byte) 1);
                updateObjects();
                break;
            case 55:
                GameCanvas.playBgm((byte) 1);
                break;
            case 63:
                GameCanvas.playBgm((byte) 1);
                // Page 63 fade: a nonzero blinkTimer only animates the fade; scripts and the
                // active list run at 0.
                if (blinkTimer > 0) {
                    ++blinkTimer;
                } else if (blinkTimer < 0) {
                    --blinkTimer;
                    if (blinkTimer <= -8) {
                        blinkTimer = 0;
                    }
                } else {
                    Audio.update();
                    collectVisibleObjects();
                }
                break;
            default:
                break;
        }

        // Pages below 40 belong to the canvas. The request is forwarded and nextPage set back to
        // the current page, so enterState sees nothing to do.
        if (nextPage < 40) {
            GameCanvas.nextState = nextPage;
            nextPage = page;
        }
    }

    /**
     * Draws the current page onto the 240x320 screen. Anchor 20 is TOP|LEFT, 24 is TOP|RIGHT, 36
     * is BOTTOM|LEFT and 40 is BOTTOM|RIGHT in MIDP Graphics.
     */
    public final void paint(Graphics g) {
	    switch(this.page) {
	       case 40:
	          if (GameCanvas.fadeTimer > 0) {
	             g.setClip(0, 0, 240, 320);
	             g.setColor(0);
	             g.fillRect(0, 0, 240, 320);
	             g.drawImage(ImageBank2.images[loadingImage], (240 - ImageBank2.images[loadingImage].getWidth()) / 2, 130, 20);
	          } else if (GameCanvas.fadeTimer == 0) {
	             g.setColor(0);
	             g.fillRect(0, 0, 240, 320);
	             g.setColor(57233);
	             // progress bar inside the loading frame
	             g.fillRect((240 - ImageBank2.images[loadingImage].getWidth()) / 2 + 27, 139, 123 * this.loadingStep / (this.world.finishIndex + 5), 7);
	             g.drawImage(ImageBank2.images[loadingImage], (240 - ImageBank2.images[loadingImage].getWidth()) / 2, 130, 20);
	             g.setClip(0, 0, 240, 320);
	             GameCanvas.textPanel.drawText(g, 10, 210, 17, 0, true);
	          } else if (GameCanvas.fadeTimer < 0) {
	             // During the fade-in the loaded scene is drawn under a fade that lightens as
	             // fadeTimer rises to -1.
	             this.drawScene(g);
	             GraphicsUtil.drawFadeScreen(g, 0, 0, 240, 320, 0, GameCanvas.fadeTimer);
	          }
	          break;
	       case 41:
	          // Nothing is drawn in a frame whose update asked for another page, until enterState
	          // switches.
	          if (this.nextPage == 41) {
	             this.drawScene(g);
	             // The fade is skipped while frozen, and drawn only when fadeTimer is nonzero.
	             if (this.freezeTimer <= 0 && GameCanvas.fadeTimer != 0) {
	                GraphicsUtil.drawFadeScreen(g, 0, 0, 240, 320, 0, GameCanvas.fadeTimer);
	             }
	          }
	          break;
	       case 42:
	          if (GameCanvas.fadeTimer != 0) {
	             GraphicsUtil.drawFadeScreen(g, 0, 0, 240, 320, 0, GameCanvas.fadeTimer);
	          }
	          break;
	       case 43:
	          g.setClip(0, 0, 240, 320);
	          g.setColor(0);
	          g.fillRect(0, 0, 240, 320);
	          GameCanvas.textPanel.drawText(g, 10, 0, 3, 0, false);
	          GameCanvas.drawSideArrow(g, 0, 240, 320, (byte)1);
	          GameCanvas.drawSideArrow(g, 0, 240, 320, (byte)2);
	          break;
	       case 44:
	          g.setColor(0);
	          g.fillRect(0, 0, 240, 320);
	          break;
	       // Story page: the scene stays in the background, with a 64 px dialogue panel at y 256
	       // and the speaker's portrait or name box above it.
	       case 45:
	          try {
	             this.drawScene(g);
	             g.setClip(0, 0, 240, 320);
	             this.dialogueY = 256;
	             GraphicsUtil.drawScalablePanel(g, GameCanvas.panelFrame, 0, this.dialogueY, 240, 64, -1);
	             g.setClip(0, 0, 240, 320);
	             int speaker;
	             if ((speaker = StoryData.scenes[this.storyScene][this.storyLine][0]) == 15) {
	                speaker = 12 + GameCanvas.currentHero;
	             }

	             if (speaker >= 0) {
	                if (ImageBank2.images[portraitImages[speaker]] != null) {
	                   if (sideFlags[speaker] == 1) {
	                      // Portraits are anchored at the panel's top edge by their bottom: right
	                      // speakers at x 240 (BOTTOM|RIGHT), left speakers at x 0 (BOTTOM|LEFT).
	                      g.drawImage(ImageBank2.images[portraitImages[speaker]], 240, this.dialogueY, 40);
	                   } else {
	                      g.drawImage(ImageBank2.images[portraitImages[speaker]], 0, this.dialogueY, 36);
	                   }
	                } else {
	                   // no portrait: show the name in a small box instead
	                   int nameX = 10;
	                   if (sideFlags[speaker] == 1) {
	                      // The name box is 100 px wide, at x 10 for left speakers and 130 for
	                      // right ones, with its lower 6 px overlapping the panel.
	                      nameX = 130;
	                   }

	                   GraphicsUtil.drawScalablePanel(g, GameCanvas.nameBoxFrame, nameX, this.dialogueY + 6 - ImageBank2.images[GameCanvas.nameBoxFrame].getHeight(), 100, ImageBank2.images[GameCanvas.nameBoxFrame].getHeight(), -1);
	                   g.setClip(nameX, this.dialogueY + 6 - ImageBank2.images[GameCanvas.nameBoxFrame].getHeight(), 100, ImageBank2.images[GameCanvas.nameBoxFrame].getHeight());
	                   GraphicsUtil.drawOutlinedText(g, Texts.portraitNames[speaker], nameX + 50, this.dialogueY + 6 + 2 - ImageBank2.images[GameCanvas.nameBoxFrame].getHeight() / 2 - GameCanvas.largeFont.getHeight() / 2, 17, 2873494, 2128488);
	                }
	             }

	             g.setClip(0, 0, 240, 320);
	             if (GameCanvas.cursor < GameCanvas.textPanel.getLineCount()) {
	                GameCanvas.textPanel.drawText(g, this.margin + 4, this.dialogueY + 4, 20, GameCanvas.cursor, true);
	             }
	          } catch (RuntimeException e) {
	          }
	          break;
	       case 46:
	          // With the fill fully faded in, only the solid colour is drawn and the scene stays
	          // hidden.
	          if (this.fillFadeTimer == 0 && this.fillPhase == 2) {
	             g.setClip(0, 0, 240, 320);
	             g.setColor(this.fillColor);
	             g.fillRect(0, 0, 240, 320);
	          } else {
	             this.drawScene(g);
	             g.setClip(0, 0, 240, 320);
	             if (this.fillFadeTimer != 0) {
	                GraphicsUtil.drawFadeScreen(g, 0, 0, 240, 320, this.fillColor, this.fillFadeTimer);
	             }

	             if (GameCanvas.fadeTimer != 0) {
	                GraphicsUtil.drawFadeScreen(g, 0, 0, 240, 320, 0, GameCanvas.fadeTimer);
	             }
	          }
	          break;
	       case 47:
	          this.drawScene(g);
	          g.setClip(0, 0, 240, 320);
	          // The panel grows by 33 px when a yes/no choice is shown.
	          GraphicsUtil.drawScalablePanel(g, GameCanvas.panelFrame, 0, 86, 240, 136 + (this.choice > 0 ? 33 : 0), -1);
	          if (this.choice > 0) {
	             g.setClip(0, 0, 240, 320);
	             int optionY = 237 - GameCanvas.largeFont.getHeight() / 2;
	             int optionWidth = GameCanvas.largeFont.charWidth('是');
	             int optionHeight = GameCanvas.largeFont.getHeight();
	             g.setColor(16777215);
	             // A highlight box 5 px wider on each side is drawn behind the chosen option: 70
	             // for choice 1, 170 for choice 2.
	             g.fillRect(120 + (this.choice == 1 ? -50 : 50) - 5, optionY - 1, optionWidth + 10, optionHeight + 2);
	             g.setColor(0);
	             g.drawString("是", 70, optionY, 20);
	             g.drawString("否", 170, optionY, 20);
	          }

	          g.setClip(24, 96, 192, 116);
	          if (GameCanvas.textPanel.getLineCount() > 1) {
	             // scroll the text upward, restarting below the box
	             GameCanvas.cursor += 2;
	             if (GameCanvas.cursor > GameCanvas.textPanel.getHeight() + 10) {
	                GameCanvas.cursor = -116;
	             }

	             GameCanvas.textPanel.paint(g, 24, 96 - GameCanvas.cursor);
	          } else {
	             GameCanvas.textPanel.paint(g, 24, 96);
	          }

	          GameCanvas.drawSideArrow(g, 0, 240, 320, (byte)1);
	          g.setClip(0, 0, 240, 320);
	          // The outline in the lower-left corner switches colour every four frames.
	          g.setColor(GameCanvas.frameCount % 8 / 4 == 0 ? 16711680 : 16777215);
	          g.drawRect(1, 300, 60, 18);
	          g.drawRect(0, 299, 62, 20);
	          break;
	       case 50:
	          GameCanvas.drawBackground(g);
	          // Score is level * 100 + timer * 5; level 3 and timer 40 give 500. Values are drawn
	          // right-aligned (TOP|RIGHT) at x 184.
	          int score = level * 100 + timer * 5;
	          g.setColor(16777215);
	          g.drawString(Texts.scoreLabels[1], 54, 80, 20);
	          g.drawString(String.valueOf(level), 184, 80, 24);
	          g.drawString(Texts.scoreLabels[2], 54, 106, 20);
	          g.drawString(String.valueOf(timer), 184, 106, 24);
	          g.drawString(Texts.scoreLabels[3], 54, 132, 20);
	          g.drawString(String.valueOf(score), 184, 132, 24);
	          GameCanvas.drawSideArrow(g, 0, 240, 320, (byte)1);
	          break;
	       case 55:	   
	          paintMap(g);
	          break;
	       case 63:
	          // Same page-63 fade as update: the scene shows under the fade until blinkTimer
	          // returns to 0, then the notice text scrolls 4 px per frame.
	          if (this.blinkTimer != 0) {
	             this.drawScene(g);
	             GraphicsUtil.drawFadeScreen(g, 0, 0, 240, 320, 0, this.blinkTimer);
	          } else {
	             g.setColor(0);
	             g.fillRect(0, 0, 240, 320);
	             g.setClip(10, 0, 220, 300);
	             if (GameCanvas.textPanel.getLineCount() > 1) {
	                GameCanvas.cursor += 4;
	                if (GameCanvas.cursor > GameCanvas.textPanel.getHeight() + 10) {
	                   GameCanvas.cursor = -300;
	                }

	                GameCanvas.textPanel.paint(g, 10, 0 - GameCanvas.cursor);
	             } else {
	                GameCanvas.textPanel.drawText(g, 10, 0, 3, 0, false);
	             }
	          }

	          GameCanvas.drawSideArrow(g, 0, 240, 320, (byte)1);
	          break;
	       default:
	    }
	 }

	/**
	 * Handles key presses for the current page. On the combat page, keys first go through
	 * GameCanvas.filterKey. The other pages switch on the raw key value. Ends with the same
	 * hand-off as update for pages below 40.
	 */
	public final void keyPressed(int key) {
		switch (this.page) {
			case 41:
				// Combat input is ignored while a page change is pending, during the freeze after
				// clearing enemies, and during fades.
				if (this.nextPage == this.page && this.freezeTimer == 0 && GameCanvas.fadeTimer == 0) {
					switch (GameCanvas.filterKey(key)) {
						case 1:
							// First skill. Needs skill input enabled by aiFlags, a living hero
							// that is not stunned or silenced and is standing or walking, and
							// BASE_RATES[0] energy.
							if (((aiFlags & 1) == 1 || (aiFlags & 2) == 2)
									&& this.world.objects[this.world.selectedIndex].hp > 0
									&& this.world.objects[this.world.selectedIndex].stunTimer <= 0
									&& this.world.objects[this.world.selectedIndex].silenceTimer <= 0
									&& (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3)) {
								if (GameCanvas.energy >= GameBalance.BASE_RATES[0]) {
									GameCanvas.energy -= GameBalance.BASE_RATES[0];
									comboStep = 0;
									setAction(this.world.selectedIndex, (byte) 7);
									// Opens a pending cast; flushPending, called when the skill
									// ends, publishes the summed damage.
									incrementPending(1);
									// A banner starts only if none is showing. The 2-frame
									// cutscene uses the same colour in both slots, so it shows as
									// one flash.
									if (this.bannerTimer < 0) {
										this.bannerTimer = 0;
										this.bannerKind = (byte) (transformTimer <= 0 ? 0 : 3);
										this.cutsceneFrame = 0;
										this.cutsceneLength = 2;
										this.cutsceneColors[0] = 16777215;
										this.cutsceneColors[1] = 16777215;
									}
								} else {
									addEffectText(this.world.selectedIndex, Texts.alerts[9], Palette.warning);
								}
							}
							break;
						case 2:
							// Direction keys are taken in every state from standing through
							// knockdown, so a direction can be held ready for when an attack or
							// stun ends.
							if (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3
									|| this.world.objects[this.world.selectedIndex].state == 4 || this.world.objects[this.world.selectedIndex].state == 7
									|| this.world.objects[this.world.selectedIndex].state == 8 || this.world.objects[this.world.selectedIndex].state == 9
									|| this.world.objects[this.world.selectedIndex].state == 5 || this.world.objects[this.world.selectedIndex].state == 10) {
								// Pushes the new direction on top and drops the oldest.
								// removeDuplicateHotkey then removes an older copy of the same
								// key.
								for (int i = 3; i > 0; i--) {
									heldDirections[i] = heldDirections[i - 1];
								}
								heldDirections[0] = 0;
								removeDuplicateHotkey();
							}
							break;
						case 3:
							if (((aiFlags & 1) == 1 || (aiFlags & 2) == 2)
									&& this.world.objects[this.world.selectedIndex].hp > 0
									&& this.world.objects[this.world.selectedIndex].stunTimer <= 0
									&& this.world.objects[this.world.selectedIndex].silenceTimer <= 0
									&& (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3)) {
								if (GameCanvas.energy >= GameBalance.BASE_RATES[1]) {
									GameCanvas.energy -= GameBalance.BASE_RATES[1];
									comboStep = 0;
									setAction(this.world.selectedIndex, (byte) 8);
									// lastHit -1 lets the skill hit any target; strike records
									// each target as it is hit.
									this.world.objects[this.world.selectedIndex].lastHit = -1;
									incrementPending(1);
									if (this.bannerTimer < 0) {
										this.bannerTimer = 0;
										this.bannerKind = (byte) (transformTimer <= 0 ? 1 : 4);
										this.cutsceneFrame = 0;
										this.cutsceneLength = 2;
										this.cutsceneColors[0] = 16777215;
										this.cutsceneColors[1] = 16777215;
									}
								} else {
									addEffectText(this.world.selectedIndex, Texts.alerts[9], Palette.warning);
								}
							}
							break;
						case 4:
							if (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3
									|| this.world.objects[this.world.selectedIndex].state == 4 || this.world.objects[this.world.selectedIndex].state == 7
									|| this.world.objects[this.world.selectedIndex].state == 8 || this.world.objects[this.world.selectedIndex].state == 9
									|| this.world.objects[this.world.selectedIndex].state == 5 || this.world.objects[this.world.selectedIndex].state == 10) {
								for (int i = 3; i > 0; i--) {
									heldDirections[i] = heldDirections[i - 1];
								}
								heldDirections[0] = 3;
								removeDuplicateHotkey();
							}
							break;
						// Plain attack. Skill input must be enabled; a stunned hero uses the key
						// to shorten the stun instead.
						case 5:
							if ((aiFlags & 1) == 1 || (aiFlags & 2) == 2) {
								if (this.world.objects[this.world.selectedIndex].stunTimer <= 0) {
									if (this.world.objects[this.world.selectedIndex].hp > 0 && this.world.objects[this.world.selectedIndex].silenceTimer <= 0
											&& (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3)
											&& (comboWindow < 1 || comboStep < comboLength)) {
										setAction(this.world.selectedIndex, (byte) 4);
										if (comboWindow > 0) {
											comboStep++;
											// Each chained hit plays a later attack animation:
											// base 5 + facing + (comboStep - 1) * 2. Example: the
											// second hit while facing right uses 7.
											this.world.objects[this.world.selectedIndex].setAnim(5 + this.world.objects[this.world.selectedIndex].getFrameOffset() + (comboStep - 1 << 1));
											this.lungePending = true;
										} else {
											comboStep = 1;
											comboWindow = 0;
										}
										this.world.objects[this.world.selectedIndex].lastHit = -1;
									}
								} else if (this.world.objects[this.world.selectedIndex].stunTimer > 15) {
									this.world.objects[this.world.selectedIndex].stunTimer -= 10;
									if (this.world.objects[this.world.selectedIndex].stunTimer < 15) {
										this.world.objects[this.world.selectedIndex].stunTimer = 14;
									}
								}
							}
							// Set even when the attack itself is refused, so touching kind-3
							// objects can react to the key.
							attackPressed = true;
							break;
						case 6:
							if (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3
									|| this.world.objects[this.world.selectedIndex].state == 4 || this.world.objects[this.world.selectedIndex].state == 7
									|| this.world.objects[this.world.selectedIndex].state == 8 || this.world.objects[this.world.selectedIndex].state == 9
									|| this.world.objects[this.world.selectedIndex].state == 5 || this.world.objects[this.world.selectedIndex].state == 10) {
								for (int i = 3; i > 0; i--) {
									heldDirections[i] = heldDirections[i - 1];
								}
								heldDirections[0] = 1;
								removeDuplicateHotkey();
							}
							break;
						case 7:
							if (((aiFlags & 1) == 1 || (aiFlags & 2) == 2)
									&& this.world.objects[this.world.selectedIndex].hp > 0
									&& this.world.objects[this.world.selectedIndex].stunTimer <= 0
									&& this.world.objects[this.world.selectedIndex].silenceTimer <= 0
									&& (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3)) {
								// Untransformed, the third skill transforms, using a charge while
								// charges plus buffs[8] stay above 0. It starts the 92-frame
								// cutscene that drawScene ends by changing the hero's type.
								if (transformTimer <= 0) {
									if (transformCharges > -buffs[8]) {
										transformCharges -= 1;
										comboStep = 0;
										setAction(this.world.selectedIndex, (byte) 9);
										this.world.objects[this.world.selectedIndex].lastHit = -1;
										this.bannerKind = 2;
										this.bannerTimer = 0;
										this.cutsceneFrame = 0;
										this.cutsceneLength = 92;
										this.cutsceneColors[0] = 0;
										this.cutsceneColors[1] = 0;
									} else {
										addEffectText(this.world.selectedIndex, Texts.alerts[10], Palette.warning);
									}
								} else if (GameCanvas.energy >= GameBalance.BASE_RATES[2]) {
									GameCanvas.energy -= GameBalance.BASE_RATES[2];
									comboStep = 0;
									setAction(this.world.selectedIndex, (byte) 9);
									this.world.objects[this.world.selectedIndex].lastHit = -1;
									incrementPending(1);
									GameCanvas.transition = 1;
									GameCanvas.targetX = 320;
									GameCanvas.targetY = 400;
									GameCanvas.transSpeed = 15;
									GameCanvas.transSpeedDefault = 30;
									GameCanvas.transTimer = 37;
									GameCanvas.transTick = 0;
									if (this.bannerTimer < 0) {
										this.bannerTimer = 0;
										this.bannerKind = 5;
										this.cutsceneFrame = 0;
										this.cutsceneLength = 2;
										this.cutsceneColors[0] = 16777215;
										this.cutsceneColors[1] = 16777215;
									}
								} else {
									addEffectText(this.world.selectedIndex, Texts.alerts[9], Palette.warning);
								}
							}
							break;
						case 8:
							if (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3
									|| this.world.objects[this.world.selectedIndex].state == 4 || this.world.objects[this.world.selectedIndex].state == 7
									|| this.world.objects[this.world.selectedIndex].state == 8 || this.world.objects[this.world.selectedIndex].state == 9
									|| this.world.objects[this.world.selectedIndex].state == 5 || this.world.objects[this.world.selectedIndex].state == 10) {
								for (int i = 3; i > 0; i--) {
									heldDirections[i] = heldDirections[i - 1];
								}
								heldDirections[0] = 2;
								removeDuplicateHotkey();
							}
							break;
						// Leaves combat for state -6 with every held direction cleared.
						case 10:
							if (this.world.objects[this.world.selectedIndex].hp > 0) {
								for (int i = 0; i < heldDirections.length; i++) {
									heldDirections[i] = -1;
								}
								GameCanvas.nextState = -6;
							}
							break;
						case 11:
							// Opens state -11 with the canvas selection at 0, unless the hero is
							// dead or using the third skill.
							if (this.world.objects[this.world.selectedIndex].hp > 0 && this.world.objects[this.world.selectedIndex].state != 9) {
								this.game.selectedIndex = 0;
								GameCanvas.nextState = -11;
								for (int i = 0; i < heldDirections.length; i++) {
									heldDirections[i] = -1;
								}
							}
							break;
						default:
							break;
					}
				}
				break;
			case 43:
				// Raw keys 5, 10 and 11 all leave the notice and end the session with exit -14.
				switch (key) {
					case 5:
					case 10:
					case 11:
						exitState = -14;
						this.nextPage = 44;
						break;
					default:
						break;
				}
				break;
			case 45:
				switch (key) {
					case 5:
						// Each press moves the dialogue on by one line; update loads the next text
						// once the cursor passes the last line.
						GameCanvas.cursor++;
						break;
					case 10:
						this.leaveScene();
						break;
					default:
						break;
				}
				break;
			case 47:
				switch (key) {
					// Left or right toggles between options 1 and 2. Choice 0, a hint without
					// options, is not changed.
					case 4:
					case 6:
						if (this.choice == 1) {
							this.choice = 2;
						} else if (this.choice == 2) {
							this.choice = 1;
						}
						break;
					case 10:
						// Returns to the page that opened the hint: the scripted page if it came
						// from 46, otherwise combat.
						if (this.lastScreen == 46) {
							this.nextPage = 46;
						} else {
							this.nextPage = 41;
						}
						break;
					default:
						break;
				}
				break;
			case 50:
				switch (key) {
					case 10:
						// Leaving the score page frees the scene first, then shows the score of
						// level * 100 + timer * 5.
						dispose();
						this.nextPage = 44;
						exitState = -10;
						this.game.dirty = true;
						int points = level * 100 + timer * 5;
						GameCanvas.dialog.showScore(0, points);
						break;
					default:
						break;
				}
				break;
			case 55:
				// grid[0] holds the marked cell (0, 1) and the cursor cell (2, 3)
				short cellX = grid[0][2];
				short cellY = grid[0][3];
				switch (key) {
					case 2:
						// A move is allowed only if the current cell is open on that side and the
						// neighbour has 0x40 or 0x80 set.
						if ((grid[cellY][cellX] & 1) != 0 && (grid[cellY - 1][cellX] & 0xC0) != 0) {
							grid[0][3]--;
						}
						break;
					case 4:
						if ((grid[cellY][cellX] & 8) != 0 && (grid[cellY][cellX - 1] & 0xC0) != 0) {
							grid[0][2]--;
						}
						break;
					case 5:
					case 10:
						// Only cells with bit 0x40 can be entered. This loads the level's map with
						// entrance -2 through the loading page.
						if ((grid[cellY][cellX] & 0x40) != 0) {
							mapId = GameData.levelTable[level][0];
							entranceId = -2;
							this.nextPage = 40;
							// Boss and treasure flags come from the cell, and their bits are
							// removed so a second visit is ordinary.
							if (bossRoom = (grid[cellY][cellX] & 0x10) != 0) {
								grid[cellY][cellX] -= 16;
							}
							if (treasureRoom = (grid[cellY][cellX] & 0x20) != 0) {
								grid[cellY][cellX] -= 32;
							}
							// Adding 64 to a cell that has 0x40 set clears it and, when 0x80 is
							// clear, sets 0x80 by carry. The cell then shows its opening bits on
							// the map.
							grid[cellY][cellX] += 64;
							// Passes the entered cell to GraphicsUtil.propagateWalls, and the cell
							// becomes the marked start for the next map view.
							GraphicsUtil.propagateWalls(grid, cellX, cellY);
							grid[0][0] = cellX;
							grid[0][1] = cellY;
						}
						break;
					case 6:
						if ((grid[cellY][cellX] & 2) != 0 && (grid[cellY][cellX + 1] & 0xC0) != 0) {
							grid[0][2]++;
						}
						break;
					case 8:
						if ((grid[cellY][cellX] & 4) != 0 && (grid[cellY + 1][cellX] & 0xC0) != 0) {
							grid[0][3]++;
						}
						break;
					case 11:
						// Closes the map and goes back to combat.
						this.nextPage = 41;
						break;
					default:
						break;
				}
				break;
			case 63:
				// Keys are ignored while the fade runs.
				if (blinkTimer == 0) {
					switch (key) {
						case 5:
						case 10:
							this.game.dirty = true;
							exitState = -14;
							this.nextPage = 44;
							break;
						default:
							break;
					}
				}
				break;
			default:
				break;
		}
		if (this.nextPage < 40) {
			GameCanvas.nextState = this.nextPage;
			this.nextPage = this.page;
		}
	}

	/**
	 * Removes a released key from the held-direction stack on the combat page. Raw keys 2, 4, 6
	 * and 8 map to up 0, left 3, right 1 and down 2, and key 5 to 4.
	 */
	public final void keyReleased(int key) {
		int releasedKey = -1;
		if (this.page == 41) {
			switch (key) {
				case 2:
					releasedKey = 0;
					break;
				case 4:
					releasedKey = 3;
					break;
				case 5:
					releasedKey = 4;
					break;
				case 6:
					releasedKey = 1;
					break;
				case 8:
					releasedKey = 2;
					break;
				default:
					break;
			}
			if (releasedKey != -1) {
				int slot;
				// Finds the slot holding the released value; with no match the slot stays at 4 and
				// nothing shifts.
				for (slot = 0; slot < 4 && heldDirections[slot] != releasedKey; slot++) {
				}
				// Entries after it move up one place and the last slot is cleared. Example: [1, 0,
				// -1, -1] with 1 released becomes [0, -1, -1, -1].
				for (; slot < 3; slot++) {
					heldDirections[slot] = heldDirections[slot + 1];
				}
				heldDirections[3] = -1;
				return;
			}
		}
	}

	/**
	 * Removes older copies of the newest entry, scanning slots 3 down to 1. Example: [2, 0, 2, -1]
	 * becomes [2, 0, -1, -1].
	 */
	private static void removeDuplicateHotkey() {
		for (int i = 3; i > 0; i--) {
			if (heldDirections[i] == heldDirections[0]) {
				for (int j = i; j < 3; j++) {
					heldDirections[j] = heldDirections[j + 1];
				}
				heldDirections[3] = -1;
			}
		}
	}

	/**
	 * Ends the story page. It returns to combat or the scripted page it came from and re-holds the
	 * saved script wait when that is 0 to 19. Opened with no earlier page, it requests page 0,
	 * which update hands to the canvas. Portraits are then released.
	 */
	private void leaveScene() {
		boolean restore = true;
		if ((this.lastScreen == 46) || (this.lastScreen == 41)) {
			if ((this.scriptWait > -1) && (this.scriptWait < 20)) {
				Audio.hold(this.scriptWait);
			}
			this.nextPage = this.lastScreen;
		} else if (this.lastScreen == -1) {
			restore = false;
			this.nextPage = 0;
		}
		if (restore) {
			// Replays the last loadFrame call when one was made with a positive argA, except when
			// leaving to page 0.
			if (this.argA > 0) {
				loadFrame(this.argA, this.argB);
			}
		}
		for (int i = 0; i < portraitImages.length; i++) {
			if (portraitImages[i] != -1) {
				ImageBank2.release(portraitImages[i]);
				portraitImages[i] = -1;
			}
		}
		ImageBank2.clear();
	}

	/**
	 * Per-frame logic of page 46, where scripts drive units. It has the same fades and shake as
	 * combat, but no hero input, AI or collisions. Units move only along marker paths.
	 */
	private void tick() {
		GameCanvas.playBgm((byte) 1);
		if (GameCanvas.fadeTimer > 0) {
			GameCanvas.fadeTimer -= 1;
			if (GameCanvas.fadeTimer == 1) {
				this.nextPage = this.targetPage;
			}
			return;
		}
		if (GameCanvas.fadeTimer < 0) {
			GameCanvas.fadeTimer += 1;
			return;
		}
		// During the 31-frame flash of action -25, this page runs only every other frame.
		if ((this.cutsceneFrame > -1) && (this.cutsceneLength == 31)) {
			if (GameCanvas.frameCount % 2 == 0) {
				return;
			}
		}
		if (shakeTimer > 0) {
			shakeTimer -= 1;
			if (shakeTimer > 0) {
				shakeOffset = (GameCanvas.frameCount % 4 - 2);
				if (shakeOffset == -2) {
					shakeOffset = 0;
				}
				shakeOffset <<= 1;
			} else {
				shakeOffset = 0;
			}
		}
		Audio.update();
		collectVisibleObjects();
		updateObjects();
		// After action -25, units still play skill movement. Enemy-type units spawned from the
		// third wave row drop a chest and a type-48 pickup when they are in state 6.
		if (confirmed) {
			for (int i = this.activeCount - 1; i >= 0; i--) {
				int j = this.activeIndices[i];
				if (this.world.objects[j].state != 0) {
					refreshUnit(j);
				}
				if ((this.world.objects[j].state == 6)
						&& (this.world.objects[j].type >= 6)
						&& (this.world.objects[j].type <= 25)
						&& (this.world.objects[j].dropsLoot == 1)
						&& (this.world.objects[j].hasEventAction)
						&& (this.world.objects[j].eventAction.direction == -26)
						&& (GameCanvas.battleState <= -1)) {
					spawnObject(j, (short) 162, this.world.objects[j].x, this.world.objects[j].y + 1, 0, 0);
					spawnObject(j, (short) 48, this.world.objects[j].x, this.world.objects[j].y, 0, 0);
				}
			}
		}
		// Units walking with a waypoint move toward that marker. moveUnit returns false on arrival
		// or when blocked. The marker's action then runs if its condition passes, and the unit's
		// next waypoint is the marker's y value, which links markers into a path.
		for (int i = this.activeCount - 1; i >= 0; i--) {
			int j = this.activeIndices[i];
			if ((this.world.objects[j].state != 3) || (this.world.objects[j].waypoint <= -1)) {
				continue;
			}
			if (moveUnit(j, this.world.markers[this.world.objects[j].waypoint].pixelX, this.world.markers[this.world.objects[j].waypoint].pixelY, this.world.objects[j].moveSpeed, true)) {
				continue;
			}
			if (isSlotOpen(this.world.markers[this.world.objects[j].waypoint].score, 1)) {
				runAction(this.world.markers[this.world.objects[j].waypoint], findTarget(this.world.markers[this.world.objects[j].waypoint], -1, j), -1);
			}
			this.world.objects[j].waypoint = this.world.markers[this.world.objects[j].waypoint].y;
		}
		this.world.camera.step();
	}

	/**
	 * Draws the maze page: the grid centred in a 168 px band below y 55, the pulsing cursor, and a
	 * three-line legend.
	 */
	private void paintMap(Graphics g) {
		GameCanvas.drawBackground(g);
		GameCanvas.drawLabel(g, Texts.titles[5], true);
		// Centres the grid: five columns give mapX (240 - 120) / 2 = 60. The row count includes
		// header row 0.
		int mapX = (240 - grid[1].length * 24) / 2;
		int mapY = 55 + (168 - grid.length * 24) / 2;
		// the tile sheet holds 18 frames side by side
		int tileW = ImageBank2.images[mapTiles].getWidth() / 18;
		int tileH = ImageBank2.images[mapTiles].getHeight();
		for (int y = 1; y < grid.length; y++) {
			for (int x = 0; x < grid[y].length; x++) {
				// Frame priority: 0x10 room, then 0x20 room, then reachable (0x40), then entered
				// (0x80), which shows the cell's four opening bits as frames 1 to 15. Frame 0 is
				// not drawn.
				short frame = 0;
				if ((grid[y][x] & 0x10) != 0) {
					frame = 16;
				} else if ((grid[y][x] & 0x20) != 0) {
					frame = 17;
				} else if ((grid[y][x] & 0x40) != 0) {
					frame = 18;
				} else if ((grid[y][x] & 0x80) != 0) {
					frame = (short) (grid[y][x] & 0xF);
				}
				if (!(frame > 0)) {
					continue;
				}
				g.setClip(mapX + x * tileW, mapY + (y - 1) * tileH, tileW, tileH);
				// Frames sit side by side in one image, so frame f is shown by clipping to one
				// tile and shifting the image left by (f - 1) tiles.
				g.drawImage(ImageBank2.images[mapTiles], mapX + x * tileW - (frame - 1) * tileW, mapY + (y - 1) * tileH, 20);
			}
		}
		// The cursor grows by 0, 1, 2, 1 px over each four frames.
		int pulse = GameCanvas.frameCount % 4 == 3 ? 1 : GameCanvas.frameCount % 4;
		GraphicsUtil.drawScalablePanel(g, mapCursor, mapX + grid[0][2] * tileW - pulse, mapY + (grid[0][3] - 1) * tileH - pulse, tileW + (pulse << 1), tileH + (pulse << 1), -100);
		for (int i = 0; i < 3; i++) {
			g.setClip(40, 216 + i * 20, 24, 24);
			// The legend shows tile frames 16, 17 and 18 next to the first three hint texts.
			g.drawImage(ImageBank2.images[mapTiles], 40 - (i + 15) * 24, 216 + i * 20, 20);
			g.setClip(0, 0, 240, 320);
			g.setColor(3079849);
			g.drawString(Texts.hints[i], 66, 216 + i * 20, 20);
		}
		GameCanvas.drawSideArrow(g, 0, 240, 320, (byte) 1);
		GameCanvas.drawSideArrow(g, 0, 240, 320, (byte) 2);
	}

	/**
	 * Exit page: frees the scene and returns to the canvas with exitState, or -6 when none was
	 * set. Page 44's update calls it each frame.
	 */
	private void finishScene() {
		this.game.menuIndex = 0;
		dispose();
		for (int i = 0; i < GameCanvas.particles.length; i++) {
			if (GameCanvas.particles[i] != null) {
				GameCanvas.particles[i] = null;
			}
		}
		GameCanvas.inGame = false;
		if (exitState == 0) {
			GameCanvas.nextState = -6;
			return;
		}
		GameCanvas.nextState = exitState;
	}

	/**
	 * Loads map mapId: frees enemy portraits from the last map, restores the default aiFlags and
	 * starts the level's music. Boss rooms use track 5 and chapter runs track 2.
	 */
	private void loadMap() {
		for (int i = 0; i < slotIds.length; i++) {
			ImageBank2.release(slotIds[i]);
			slotIds[i] = -1;
		}
		aiFlags = 1;
		this.world.load(new StringBuffer(String.valueOf(mapId)).toString());
		short music = GameData.levelTable[level][2];
		if (bossRoom) {
			music = 5;
		} else if (chapter >= 0) {
			music = 2;
		}
		if (GameCanvas.sound.play(1, music)) {
			GameCanvas.soundState = 2;
		}
		// The world is updated once before the first frame, and paused is cleared for the new map.
		this.world.update(0, false);
		paused = false;
	}

    // Rotates the first five entries of GameCanvas.statusOrder left by one.
    private static void rotateStatusOrder() {
        byte shift;
        shift = GameCanvas.statusOrder[0];
        for (byte index = 0; index < 4; ++index) {
            GameCanvas.statusOrder[index] = GameCanvas.statusOrder[index + 1];
        }
        // The old first entry moves to the end, so applyDamage tries a different status first on
        // combo finishers. Example: [a, b, c, d, e] becomes [b, c, d, e, a].
        GameCanvas.statusOrder[4] = shift;
        dirty = false;
    }

    /**
     * Moves a unit to state action and picks the matching animation, where a higher base plus
     * getFrameOffset() selects the facing. A living unit in a skill state that is not
     * interruptible refuses the change. A refused knockdown (11) sets dodgeTimer to 5 instead.
     * Kind-10 objects store only the state.
     */
    public final void setAction(int index, byte action) {
        if (world.objects[index].hp > 0) {
            if (world.objects[index].state == 7
                    && !world.objects[index].skill1Interruptible) {
                if (action == 11) {
                    world.objects[index].dodgeTimer = 5;
                }
                return;
            }
            if (world.objects[index].state == 8 && !world.objects[index].skill2Interruptible) {
                if (action == 11) {
                    world.objects[index].dodgeTimer = 5;
                }
                return;
            }
            if (world.objects[index].state == 9 && !world.objects[index].skill3Interruptible) {
                if (action == 11) {
                    world.objects[index].dodgeTimer = 5;
                }
                return;
            }
        }
        if (world.objects[index].kind == 10) {
            world.objects[index].state = action;
            return;
        }
        if (action == 0) {
            world.objects[index].setAnim(0);
        } else if (action == 1) {
            world.objects[index].setAnim(0);
        } else if (action == 2) {
            // Animation bases: stand 1, walk 3, attack 5, hit 17, state 6 19, skills 21, 23 and
            // 25, knockdown 35. Example: a unit walking with facing offset 1 plays 4.
            world.objects[index].setAnim(1 + world.objects[index].getFrameOffset());
        } else if (action == 3) {
            world.objects[index].setAnim(3 + world.objects[index].getFrameOffset());
        } else if (action == 4) {
            world.objects[index].setAnim(5 + world.objects[index].getFrameOffset());
        } else if (action == 7) {
            world.objects[index].targetX = -1;
            world.objects[index].setAnim(21 + world.objects[index].getFrameOffset());
        } else if (action == 8) {
            world.objects[index].targetX = -1;
            world.objects[index].setAnim(23 + world.objects[index].getFrameOffset());
        } else if (action == 9) {
            world.objects[index].targetX = -1;
            world.objects[index].setAnim(25 + world.objects[index].getFrameOffset());
        } else if (action == 5) {
            world.objects[index].targetX = -1;
            // Hit reactions turn non-hero units (type 25 or below) toward the hero, and phase is
            // reset.
            if (world.objects[index].type <= 25) {
                if (index != world.selectedIndex) {
                    int dir = world.objects[index].x > world.objects[world.selectedIndex].x ? 1 : 0;
                    if (dir == 1) {
                        world.objects[index].animDir = 3;
                        world.objects[index].animDirSaved = 3;
                    } else {
                        world.objects[index].animDir = 1;
                        world.objects[index].animDirSaved = 1;
                    }
                }
                world.objects[index].phase = 0;
            }
            world.objects[index].setAnim(17 + world.objects[index].getFrameOffset());
        } else if (action == 6) {
            world.objects[index].setAnim(19 + world.objects[index].getFrameOffset());
        } else if (action == 11) {
            world.objects[index].targetX = -1;
            if (world.objects[index].type <= 25) {
                if (index != world.selectedIndex) {
                    int dir = world.objects[index].x > world.objects[world.selectedIndex].x ? 1 : 0;
                    if (dir == 1) {
                        world.objects[index].animDir = 3;
                        world.objects[index].animDirSaved = 3;
                    } else {
                        world.objects[index].animDir = 1;
                        world.objects[index].animDirSaved = 1;
                    }
                }
                world.objects[index].setAnim(35 + world.objects[index].getFrameOffset());
            } else {
                world.objects[index].setAnim(19 + world.objects[index].getFrameOffset());
                action = 6;
            }
        }
        world.objects[index].state = action;
    }

    /**
     * AI step for one enemy: rest countdown, skill and melee choice near the hero, then movement
     * toward targetX/targetY. Rooted, stunned or busy enemies, and those more than 180 px from the
     * view centre, skip the rest. While the hero is in state 10, enemies do not attack.
     */
    private void updateEnemy(int index, boolean enemy, int speed, int rangeY, boolean flag) {
        --world.objects[index].restTimer;
        if (world.objects[index].restTimer < 0) {
            world.objects[index].restTimer = 0;
        }
        if (world.objects[index].rootTimer > 0
                || world.objects[index].stunTimer > 0) {
            return;
        }
        if (Math.abs(world.objects[index].x - (world.camera.posX + 120)) > 180) {
            return;
        }
        if (world.objects[index].state != 3
                && world.objects[index].state != 2) {
            return;
        }
        boolean canAttack = false;
        if (world.objects[world.selectedIndex].state != 10) {
            // Skill checks run only every tenth frame. The tryAttack arguments are min and max
            // forward distance, vertical reach, the skill's AI gate and chance, the skill state,
            // and the cooldown to set. Types 16 to 20 try up to three skills in order.
            if (GameCanvas.frameCount % 10 == 0) {
                switch (world.objects[index].type) {
                    case 6:
                        canAttack = tryAttack(index, 110, 200, 40, world.objects[index].skill1AiGate, world.objects[index].skill1AiChance, (byte) 7, 0);
                        break;

                    case 7:
                        canAttack = tryAttack(index, 70, 150, 30, world.objects[index].skill1AiGate, world.objects[index].skill1AiChance, (byte) 7, 0);
                        break;

                    case 8:
                        canAttack = tryAttack(index, 20, 100, 30, world.objects[index].skill1AiGate, world.objects[index].skill1AiChance, (byte) 7, 0);
                        break;

                    case 9:
                        canAttack = tryAttack(index, 0, 120, 40, world.objects[index].skill1AiGate, world.objects[index].skill1AiChance, (byte) 7, 0);
                        break;

                    case 10:
                        canAttack = tryAttack(index, 0, 130, 32, world.objects[index].skill1AiGate, world.objects[index].skill1AiChance, (byte) 7, 0);
                        break;

                    case 11:
                        canAttack = tryAttack(index, 40, 250, 25, world.objects[index].skill1AiGate, world.objects[index].skill1AiChance, (byte) 7, 0);
                        break;

                    case 12:
                        canAttack = tryAttack(index, 20, 160, 100, world.objects[index].skill1AiGate, world.objects[index].skill1AiChance, (byte) 7, 0);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 140, 30, world.objects[index].skill2AiGate, world.objects[index].skill2AiChance, (byte) 8, 0);
                        }
                        break;

                    case 16:
                        canAttack = tryAttack(index, 40, 140, 40, world.objects[index].skill1AiGate, world.objects[index].skill1AiChance, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 100, 70, world.objects[index].skill2AiGate, world.objects[index].skill2AiChance, (byte) 8, 80);
                        }
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 120, 50, world.objects[index].skill3AiGate, world.objects[index].skill3AiChance, (byte) 9, 80);
                        }
                        break;

                    case 17:
                        canAttack = tryAttack(index, 0, 150, 40, world.objects[index].skill1AiGate, world.objects[index].skill1AiChance, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 20, 250, 30, world.objects[index].skill2AiGate, world.objects[index].skill2AiChance, (byte) 8, 80);
                        }
                        if (!canAttack) {
                            canAttack = tryAttack(index, 60, 180, 100, world.objects[index].skill3AiGate, world.objects[index].skill3AiChance, (byte) 9, 80);
                        }
                        break;

                    case 18:
                        canAttack = tryAttack(index, 0, 200, 100, world.objects[index].skill1AiGate, world.objects[index].skill1AiChance, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 200, 100, world.objects[index].skill2AiGate, world.objects[index].skill2AiChance, (byte) 8, 80);
                        }
                        break;

                    case 19:
                        canAttack = tryAttack(index, 20, 150, 30, world.objects[index].skill1AiGate, world.objects[index].skill1AiChance, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 50, 180, 80, world.objects[index].skill2AiGate, world.objects[index].skill2AiChance, (byte) 8, 80);
                        }
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 250, 120, world.objects[index].skill3AiGate, world.objects[index].skill3AiChance, (byte) 9, 80);
                        }
                        break;

                    case 20:
                        canAttack = tryAttack(index, 0, 120, 80, world.objects[index].skill1AiGate, world.objects[index].skill1AiChance, (byte) 7, 80);
                        if (!canAttack) {
                            canAttack = tryAttack(index, 0, 200, 100, world.objects[index].skill2AiGate, world.objects[index].skill2AiChance, (byte) 8, 80);
                        }
                        if (!canAttack) {
                            canAttack = tryAttack(index, 60, 200, 120, world.objects[index].skill3AiGate, world.objects[index].skill3AiChance, (byte) 9, 80);
                        }
                        break;
                }
                if (canAttack) {
                    world.objects[index].targetX = -1;
                }
            }
            // Melee needs no cooldown, the hero between 12 px above and rangeY below the enemy's
            // y, and the hero less than meleeReach ahead in the facing direction.
            if (world.objects[index].attackCooldown == 0
                    && world.objects[world.selectedIndex].y > world.objects[index].y - 12
                    && world.objects[world.selectedIndex].y < world.objects[index].y + rangeY) {
                if (!canAttack
                        && world.objects[index].getFrameOffset() == 0
                        && world.objects[world.selectedIndex].x > world.objects[index].x
                        && world.objects[world.selectedIndex].x < world.objects[index].x + world.objects[index].meleeReach) {
                    setAction(index, (byte) 4);
                    canAttack = true;
                } else if (!canAttack
                        && world.objects[index].getFrameOffset() == 1
                        && world.objects[world.selectedIndex].x < world.objects[index].x
                        && world.objects[world.selectedIndex].x > world.objects[index].x - world.objects[index].meleeReach) {
                    setAction(index, (byte) 4);
                    canAttack = true;
                }
            }

            // Any attack sets a 30-frame cooldown, and half the time the enemy then steps 40 px up
            // or down.
            if (canAttack) {
                world.objects[index].attackCooldown = 30;
            }
            if (canAttack
                    && GraphicsUtil.randomIndex(100) < 50) {
                if (GraphicsUtil.randomIndex(100) < 50) {
                    world.objects[index].targetX = world.objects[index].x;
                    world.objects[index].targetY = world.objects[index].y - 40;
                } else {
                    world.objects[index].targetX = world.objects[index].x;
                    world.objects[index].targetY = world.objects[index].y + 40;
                }
            }
        }

        // Moves only when not attacking and done resting. Units outside the map's x range are
        // first walked back in.
        if (!canAttack && world.objects[index].restTimer == 0) {
            if (world.objects[index].x < world.objects[index].getHitbox(50)[3] / 2) {
                setAction(index, (byte) 3);
                world.objects[index].x += world.objects[index].moveSpeed;
                return;
            }
            if (world.objects[index].x > Level.mapWidth * Level.tileWidth + world.objects[index].getHitbox(50)[3] / 2) {
                setAction(index, (byte) 3);
                world.objects[index].x -= world.objects[index].moveSpeed;
                return;
            }
            if (world.objects[index].targetX == -1) {
                chooseTarget(index, false);
            }
            // Enemies keep facing the hero while they walk.
            if (world.objects[index].getFrameOffset() == 0
                    && world.objects[index].x > world.objects[world.selectedIndex].x) {
                world.objects[index].animDir = 3;
            } else if (world.objects[index].getFrameOffset() == 1
                    && world.objects[index].x < world.objects[world.selectedIndex].x) {
                world.objects[index].animDir = 1;
            }

            // Moves at a third of its speed while decelerated. On arrival the enemy stands for
            // radius frames.
            if (!moveUnit(index, world.objects[index].targetX, world.objects[index].targetY, world.objects[index].deceleration > 0 ? world.objects[index].moveSpeed / 3 : world.objects[index].moveSpeed, true)) {
                setAction(index, (byte) 2);
                world.objects[index].restTimer = world.objects[index].radius;
                int dist = Math.abs(world.objects[index].x - world.objects[world.selectedIndex].x) + Math.abs(world.objects[index].y - world.objects[world.selectedIndex].y);
                // Chance of picking a new target at once: chaseChance, plus half of the remaining
                // percent within 100 px (Manhattan). Example: chaseChance 40 at 80 px gives 40 +
                // 30 = 70%.
                if (GraphicsUtil.randomIndex(100)
                        < (world.objects[index].chaseChance + (dist < 100 ? (100 - world.objects[index].chaseChance) / 2 : 0))) {
                    // Types 8 and 10 keep their distance: inside a 70-wide column around the hero
                    // they go 80 px to one side; otherwise they take random 40 px steps.
                    if (world.objects[index].type != 8
                            && world.objects[index].type != 10) {
                        chooseTarget(index, false);
                    } else if (GraphicsUtil.collides(world.objects[index].getHitbox(50), new int[]{world.objects[world.selectedIndex].x - 35, world.objects[world.selectedIndex].y - 200, 70, 400}) == 1) {
                        if (GraphicsUtil.randomIndex(2) == 0) {
                            world.objects[index].targetX = world.objects[world.selectedIndex].x - 80;
                        } else {
                            world.objects[index].targetX = world.objects[world.selectedIndex].x + 80;
                        }
                        world.objects[index].targetY = world.objects[index].y;
                    } else {
                        int xDist = Math.abs(world.objects[index].x - world.objects[world.selectedIndex].x);
                        int yDist = Math.abs(world.objects[index].y - world.objects[world.selectedIndex].y);
                        if (GraphicsUtil.randomIndex(100) < 30) {
                            if (world.objects[index].x > world.objects[world.selectedIndex].x) {
                                world.objects[index].targetX = world.objects[index].x - 40;
                                world.objects[index].targetY = world.objects[index].y;
                            } else {
                                world.objects[index].targetX = world.objects[index].x + 40;
                                world.objects[index].targetY = world.objects[index].y;
                            }
                        } else if (GraphicsUtil.randomIndex(100) < 45) {
                            if (world.objects[index].y > world.objects[world.selectedIndex].y) {
                                world.objects[index].targetX = world.objects[index].x;
                                world.objects[index].targetY = world.objects[index].y - (yDist < 40 ? yDist : 40);
                            } else {
                                world.objects[index].targetX = world.objects[index].x;
                                world.objects[index].targetY = world.objects[index].y + (yDist < 40 ? yDist : 40);
                            }
                        } else if (GraphicsUtil.randomIndex(100) < 50) {
                            world.objects[index].targetX = world.objects[index].x;
                            world.objects[index].targetY = world.objects[index].y + 40;
                        } else {
                            world.objects[index].targetX = world.objects[index].x;
                            world.objects[index].targetY = world.objects[index].y - 40;
                        }
                    }
                    world.objects[index].restTimer = 0;
                }
            }
        } else if (world.objects[index].state == 2) {
            if (world.objects[index].getFrameOffset() == 0
                    && world.objects[index].x > world.objects[world.selectedIndex].x) {
                world.objects[index].animDir = 3;
                setAction(index, (byte) 2);
            } else if (world.objects[index].getFrameOffset() == 1
                    && world.objects[index].x < world.objects[world.selectedIndex].x) {
                world.objects[index].animDir = 1;
                setAction(index, (byte) 2);
            }
        }
    }

    /**
     * Sets the next point for an enemy to walk to. Overlapping a 40x50 box around the hero sends
     * it 30 px to a random side at the hero's y. Otherwise it steps 40 px toward the hero
     * horizontally, or moves vertically.
     */
    private void chooseTarget(int id, boolean excludeX) {
        if (GraphicsUtil.collides(world.objects[id].getHitbox(50), new int[]{world.objects[world.selectedIndex].x - 20, world.objects[world.selectedIndex].y - 25, 40, 50}) == 1) {
            if (GraphicsUtil.randomIndex(2) == 0) {
                world.objects[id].targetX = world.objects[world.selectedIndex].x - 30;
            } else {
                world.objects[id].targetX = world.objects[world.selectedIndex].x + 30;
            }
            world.objects[id].targetY = world.objects[world.selectedIndex].y;
        } else {
            int xDist = Math.abs(world.objects[id].x - world.objects[world.selectedIndex].x);
            int yDist = Math.abs(world.objects[id].y - world.objects[world.selectedIndex].y);
            // The chance of a horizontal step rises with horizontal distance and falls with
            // vertical distance. Example: xDist 200 and yDist 30 give 50 + 14 = 64%.
            if (GraphicsUtil.randomIndex(100) < 50 + ((xDist - (yDist << 1)) / 10)) {
                if (world.objects[id].x > world.objects[world.selectedIndex].x) {
                    world.objects[id].targetX = world.objects[id].x - 40;
                    world.objects[id].targetY = world.objects[id].y;
                } else {
                    world.objects[id].targetX = world.objects[id].x + 40;
                    world.objects[id].targetY = world.objects[id].y;
                }
            } else if (!excludeX && GraphicsUtil.randomIndex(100) >= 35) {
                if (GraphicsUtil.randomIndex(100) < 50) {
                    world.objects[id].targetX = world.objects[id].x;
                    world.objects[id].targetY = world.objects[id].y + 40;
                } else {
                    world.objects[id].targetX = world.objects[id].x;
                    world.objects[id].targetY = world.objects[id].y - 40;
                }
            } else if (world.objects[id].y > world.objects[world.selectedIndex].y) {
                world.objects[id].targetX = world.objects[id].x;
                world.objects[id].targetY = world.objects[id].y - (yDist < 40 ? 20 : 40);
            } else {
                world.objects[id].targetX = world.objects[id].x;
                world.objects[id].targetY = world.objects[id].y + (yDist < 40 ? 20 : 40);
            }
        }
    }

    /**
     * Starts skill action when the hero is within reachY vertically and between minDistance and
     * maxDistance ahead, the gate value is nonzero and the random roll passes. Example: facing
     * right at x 300 with 20 and 100, a hero at 350 qualifies. It returns false during a cooldown.
     */
    private boolean tryAttack(int id, int minDistance, int maxDistance, int reachY, int attackValue, int chance, byte action, int holdTime) {
        boolean canAttack = false;
        if (world.objects[id].attackCooldown > 0) {
            return false;
        }
        if (world.objects[world.selectedIndex].y > world.objects[id].y - reachY
                && world.objects[world.selectedIndex].y < world.objects[id].y + reachY) {
            if (world.objects[id].getFrameOffset() == 0) {
                if (world.objects[world.selectedIndex].x > world.objects[id].x + minDistance
                        && world.objects[world.selectedIndex].x < world.objects[id].x + maxDistance
                        && attackValue != 0
                        && GraphicsUtil.randomIndex(100) < chance) {
                    canAttack = true;
                    setAction(id, action);
                    // The cooldown is stored as a byte; the values used here are 0 and 80.
                    world.objects[id].attackCooldown = (byte) holdTime;
                }
            } else if (world.objects[world.selectedIndex].x < world.objects[id].x - minDistance
                    && world.objects[world.selectedIndex].x > world.objects[id].x - maxDistance
                    && attackValue != 0
                    && GraphicsUtil.randomIndex(100) < chance) {
                canAttack = true;
                setAction(id, action);
                world.objects[id].attackCooldown = (byte) holdTime;
            }
        }
        return canAttack;
    }

    /**
     * After the freeze counts down, checks once per stage whether any kind-2 object is still
     * active. When none is, sets enemiesCleared for script condition -1 and freezes combat for 14
     * frames, unless a script is running.
     */
    private void updateIntro() {
        if (freezeTimer > 0) {
            --freezeTimer;
            return;
        }
        if ((aiFlags & 2) == 2 && enemiesCleared == 0) {
            boolean ended = true;
            for (int i = world.objectCount - 1; i >= 0; --i) {
                if (world.objects[i].kind == 2
                        && world.objects[i].state != 0) {
                    ended = false;
                    break;
                }
            }
            if (ended) {
                if (!Audio.isRunning()) {
                    freezeTimer = 14;
                    tempX = 0;
                }
                enemiesCleared = 1;
            }
        }
    }

    /**
     * Spawns a scripted stage's enemies from GameData.waveTable[level * 3 + variant]. Nothing
     * spawns while battleState is above -1. Row 0 always spawns, row 1 spawns 25% of its units
     * (all of them in treasure rooms), and row 2 spawns only in boss rooms.
     */
    private void spawnWave() {
        int i, j, k;
        byte count;
        int spawnLevel, spreadWidth, minX;
        if (GameCanvas.battleState > -1) {
            return;
        }
        // Each script row holds entries of five bytes: type, count, level and two upgrade values.
        for (i = 0; i < GameData.waveTable[(level * 3) + variant].length; ++i) {
            for (j = 0; j < GameData.waveTable[(level * 3) + variant][i].length; j += 5) {
                count = GameData.waveTable[(level * 3) + variant][i][j + 1];
                if (i == 0
                        && !treasureRoom
                        && !bossRoom) {
                    // Ordinary rooms lose up to a third of row 0's count: 9 becomes 6 to 9.
                    count = (byte) (count - GraphicsUtil.randomIndex((count / 3) + 1));
                }
                if (bossRoom
                        && i == 0) {
                    // In boss rooms, row-0 types mark reinforcements at type - 6, or type - 9 from
                    // type 16 up. Example: type 8 marks entry 2.
                    k = GameData.waveTable[(level * 3) + variant][i][j] - 6;
                    if (k >= 10) {
                        k -= 3;
                    }
                    reinforcements[k] = 100;
                }
                int spawned;
                for (k = 0; k < count; ++k) {
                    if ((i != 1
                            || treasureRoom
                            || GraphicsUtil.randomIndex(100) >= 75)
                            && (i != 2
                            || bossRoom)) {
                        minX = 80;
                        // Row-0 levels are lowered by up to 3 at random, with 1 the floor.
                        if ((spawnLevel = GameData.waveTable[(level * 3) + variant][i][j + 2] - GraphicsUtil.randomIndex(i == 0 ? 4 : 0)) < 1) {
                            spawnLevel = 1;
                        }
                        if (i > 0) {
                            // Row 0 spreads from x 80 to the map's right edge; later rows start at
                            // x 300. Row 2 lands 30 to 79 px below groundY and the others 0 to 89.
                            minX = 300;
                        }
                        spreadWidth = Level.mapWidth * Level.tileWidth - minX;
                        if ((spawned = spawnObject(-1,
                                GameData.waveTable[(level * 3) + variant][i][j],
                                minX + GraphicsUtil.randomIndex(spreadWidth),
                                groundY + (i == 2 ? (30 + GraphicsUtil.randomIndex(50)) : GraphicsUtil.randomIndex(90)),
                                spawnLevel,
                                3)) > -1) {
                            GameBalance.applyUpgrade(world.objects[spawned], GameData.waveTable[(level * 3) + variant][i][j + 3], GameData.waveTable[(level * 3) + variant][i][j + 4]);
                            // Third-row units get script action -26 (which counts them against
                            // bossSpawns), condition 2 (fires on death) and triple hp.
                            if (i == 2) {
                                ++bossSpawns;
                                if (!world.objects[spawned].hasEventAction) {
                                    world.objects[spawned].hasEventAction = true;
                                }
                                world.objects[spawned].eventAction = new StatusData();
                                world.objects[spawned].eventAction.direction = (byte) (-26);
                                world.objects[spawned].eventAction.cooldown = 21;
                                world.objects[spawned].eventAction.score = 2;
                                world.objects[spawned].maxHp *= 3;
                                world.objects[spawned].hp = world.objects[spawned].maxHp;
                            }
                        }
                    }
                }
            }
        }
        // Treasure rooms place one pickup in the middle of the map: type 50 with a 70% chance,
        // otherwise type 48.
        if (treasureRoom) {
            if ((j = GraphicsUtil.randomIndex(100)) < 70) {
                spawnObject(-1,
                        (short) 50,
                        Level.mapWidth * Level.tileWidth / 2,
                        groundY + 50,
                        0,
                        3);
            } else {
                spawnObject(-1,
                        (short) 48,
                        Level.mapWidth * Level.tileWidth / 2,
                        groundY + 50,
                        0,
                        3);
            }
        }
    }

    /**
     * Endless mode: 3 + level / 2 random enemies, at most 10, entering 40 px off the left or right
     * of the view and facing inward. Example: level 5 gives 5.
     */
    private void spawnRandom() {
        int count, j;
        count = 3 + (level / 2);
        if (count > 10) {
            count = 10;
        }
        for (int k = 0; k < count; ++k) {
            j = GraphicsUtil.randomIndex(100);
            j = spawnObject(-1,
                    randomEnemyTypes[GraphicsUtil.randomIndex(randomEnemyTypeCount)],
                    j < 50 ? (world.camera.posX - 40)
                            : (world.camera.posX + 240 + 40),
                    groundY + GraphicsUtil.randomIndex(80),
                    0,
                    j < 50 ? 1 : 3);
            // The spawn index is used without a -1 check; each unit gets upgrade 2 at 100.
            GameBalance.applyUpgrade(world.objects[j], 2, (byte) 100);
        }
    }

    /**
     * Chapter mode: level * 3 monsters of one type for chapters below 8, and 1 + level from
     * chapter 8 up, at most 10. Chapter 3 uses type 8, chapter 9 type 17.
     */
    private void spawnMonsters() {
        int count;
        if ((count = chapter < 8 ? level * 3 : 1 + level) > 10) {
            count = 10;
        }
        for (int i = 0; i < count; i++) {
            int roll = GraphicsUtil.randomIndex(100);
            int unit = spawnObject(-1, (short) (chapter < 8 ? 6 + chapter - 1 : 16 + chapter - 8),
                    roll < 50 ? world.camera.posX - 40 : world.camera.posX + 240 + 40,
                    groundY + GraphicsUtil.randomIndex(80), 0, roll < 50 ? 1 : 3);
            GameBalance.applyUpgrade(world.objects[unit], variant, (byte) 100);
        }
    }

    /**
     * Counts down respawnTimer for listed units, except kinds 6 and 7, unless aiFlags bit 2 is
     * set. At zero, a unit comes back with full hp and no status, 40 px outside a random side of
     * the view, facing inward.
     */
    private void respawnSprites() {
        for (int i = activeCount - 1; i >= 0; i--) {
            if ((aiFlags & 2) != 2 && world.objects[activeIndices[i]].kind != 6 && world.objects[activeIndices[i]].kind != 7
                    && world.objects[activeIndices[i]].respawnTimer > 0) {
                world.objects[activeIndices[i]].respawnTimer--;
                if (world.objects[activeIndices[i]].respawnTimer == 0) {
                    world.objects[activeIndices[i]].y = groundY + GraphicsUtil.randomIndex(90);
                    world.objects[activeIndices[i]].dotTimer = 0;
                    world.objects[activeIndices[i]].stunTimer = 0;
                    world.objects[activeIndices[i]].rootTimer = 0;
                    world.objects[activeIndices[i]].weakenTimer = 0;
                    world.objects[activeIndices[i]].silenceTimer = 0;
                    world.objects[activeIndices[i]].hp = world.objects[activeIndices[i]].maxHp;
                    // re-enter from a random side just outside the visible area
                    if (GraphicsUtil.randomIndex(100) < 50) {
                        world.objects[activeIndices[i]].x = world.camera.posX - 40;
                        world.objects[activeIndices[i]].animDir = 1;
                    } else {
                        world.objects[activeIndices[i]].x = world.camera.posX + 240 + 40;
                        world.objects[activeIndices[i]].animDir = 3;
                    }
                    // The returning unit is resolved against its linkedIndex at once.
                    resolveCollision(activeIndices[i], world.objects[activeIndices[i]].linkedIndex);
                }
            }
        }
    }

    /**
     * Per-frame behaviour of every listed non-hero unit by type, then skill movement through
     * refreshUnit. During a cutscene flash, only the hero is refreshed.
     */
    private void updateSprites() {
        for (int i = activeCount - 1; i >= 0; i--) {
            int id;
            if ((id = activeIndices[i]) != world.selectedIndex) {
                if (world.objects[id].state != 0 && cutsceneFrame < 0) {
                    if (world.objects[id].state == 6) {
                        // A dying enemy with dropsLoot rolls a drop. While battleState is above -1
                        // the drop is type 49. Drops 41 to 50 come with a type-162 object one
                        // pixel below.
                        if (world.objects[id].type >= 6 && world.objects[id].type <= 25 && world.objects[id].dropsLoot == 1) {
                            short drop = GameBalance.rollDrop(world.objects[id].type, world.objects[id].rank);
                            if (GameCanvas.battleState > -1) {
                                drop = 49;
                            }
                            if (drop >= 41 && drop <= 50) {
                                spawnObject(id, (short) 162, world.objects[id].x, world.objects[id].y + 1, 0, 0);
                                spawnObject(id, drop, world.objects[id].x, world.objects[id].y, 0, 0);
                            }
                        }
                    } else {
                        // Pickups other than 48 and 50 use lastHit as a lifetime and vanish at 0;
                        // drawScene blinks them below 40.
                        if (world.objects[id].type >= 41 && world.objects[id].type <= 50 && world.objects[id].type != 48
                                && world.objects[id].type != 50) {
                            world.objects[id].lastHit--;
                            if (world.objects[id].lastHit <= 0) {
                                world.objects[id].state = 0;
                            }
                        } else if (world.objects[id].type == 71) {
                            // Type 71 drops from its 60 px height by 6 per frame, uses hp as a
                            // lifetime counter and follows the hero until it runs out.
                            if (world.objects[id].yOffset > 0) {
                                world.objects[id].yOffset -= 6;
                            }
                            world.objects[id].hp--;
                            if (world.objects[id].hp > 0) {
                                moveUnit(id, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y, world.objects[id].moveSpeed, false);
                            } else {
                                world.objects[id].state = 0;
                            }
                        } else if (world.objects[id].type == 74) {
                            if (world.objects[id].yOffset > 0) {
                                world.objects[id].yOffset -= 6;
                            }
                            // Type 74 drops the same way, walks to its set point near the hero and
                            // attacks when it arrives.
                            if (!moveUnit(id, world.objects[id].targetX, world.objects[id].targetY, world.objects[id].moveSpeed, false)) {
                                setAction(id, (byte) 4);
                            }
                        } else if (world.objects[id].type >= 70 && world.objects[id].type <= 83) {
                            // Other types from 70 to 83, except those listed, fly straight in
                            // their facing direction one pixel faster than moveSpeed, or along
                            // marker waypoints. They vanish when moveUnit reports arrival or a
                            // blocked move.
                            if (world.objects[id].type != 70 && world.objects[id].type != 72 && world.objects[id].type != 73
                                    && world.objects[id].type != 75 && world.objects[id].type != 76 && world.objects[id].type != 80) {
                                boolean moved;
                                if (world.objects[id].waypoint == -1) {
                                    switch (world.objects[id].animDir) {
                                        case 0:
                                            moved = moveUnit(id, world.objects[id].x, world.objects[id].y - world.objects[id].moveSpeed - 1,
                                                    world.objects[id].moveSpeed, true);
                                            break;
                                        case 1:
                                            moved = moveUnit(id, world.objects[id].x + world.objects[id].moveSpeed + 1, world.objects[id].y,
                                                    world.objects[id].moveSpeed, true);
                                            break;
                                        case 2:
                                            moved = moveUnit(id, world.objects[id].x, world.objects[id].y + world.objects[id].moveSpeed + 1,
                                                    world.objects[id].moveSpeed, true);
                                            break;
                                        case 3:
                                            moved = moveUnit(id, world.objects[id].x - world.objects[id].moveSpeed - 1, world.objects[id].y,
                                                    world.objects[id].moveSpeed, true);
                                            break;
                                        default:
                                            moved = false;
                                            break;
                                    }
                                } else {
                                    moved = moveUnit(id, world.markers[world.objects[id].waypoint].pixelX, world.markers[world.objects[id].waypoint].pixelY,
                                            world.objects[id].moveSpeed, true);
                                }
                                if (!moved) {
                                    world.objects[id].state = 0;
                                }
                            }
                        } else if (world.objects[id].type >= 6 && world.objects[id].type <= 15) {
                            // Both enemy groups use the same AI; their vertical melee reach is 12
                            // and 10 px.
                            updateEnemy(id, true, 12, 12, false);
                        } else if (world.objects[id].type >= 16 && world.objects[id].type <= 25) {
                            updateEnemy(id, true, 12, 10, false);
                        } else if (world.objects[id].type == 40) {
                            // Type 40 cycles 1 → 8 → 7 → 4. It appears near the hero, plays an
                            // opening animation, falls from 60 px below its y by moveSpeed,
                            // attacks, and returns to state 1 at 30 px right and below the hero.
                            if (world.objects[id].state == 1) {
                                if (world.objects[id].delayStep == 0) {
                                    world.objects[id].x = world.objects[world.selectedIndex].x + GraphicsUtil.randomIndex(50) - 25;
                                    world.objects[id].y = world.objects[world.selectedIndex].y + GraphicsUtil.randomIndex(40) - 20;
                                    world.objects[id].setAnim(2);
                                    world.objects[id].state = 8;
                                    world.objects[id].delayStep = world.objects[id].delayTotal;
                                } else if (world.objects[id].lockIndex == -1) {
                                    world.objects[id].state = 0;
                                }
                            } else if (world.objects[id].state == 8) {
                                if (world.objects[id].frame >= world.objects[id].frameCount - 1) {
                                    world.objects[id].setAnim(1);
                                    world.objects[id].yOffset = world.objects[id].y + 60;
                                    world.objects[id].state = 7;
                                }
                            } else if (world.objects[id].state == 7) {
                                if (world.objects[id].yOffset > 0) {
                                    world.objects[id].yOffset -= world.objects[id].moveSpeed;
                                    if (world.objects[id].yOffset < 0) {
                                        world.objects[id].yOffset = 0;
                                    }
                                } else {
                                    world.objects[id].setAnim(5);
                                    world.objects[id].state = 4;
                                }
                            } else if (world.objects[id].frame >= world.objects[id].frameCount - 1) {
                                setAction(id, (byte) 1);
                                world.objects[id].x = world.objects[world.selectedIndex].x + 30;
                                world.objects[id].y = world.objects[world.selectedIndex].y + 30;
                            }
                        }
                        refreshUnit(id);
                    }
                }
            } else {
                refreshUnit(id);
            }
        }
    }

    // Values from 700000 to 990000 encode a bullet type in their upper digits (value / 10000).
    private void refreshUnit(int id) {
        // Hit-frame behaviour by skill, shared by the hero and enemies. Between skill startTick
        // and endTick, a projectile code spawns its type every interval ticks. Example: code
        // 760000, interval 4, ticks 10 to 22 spawn type 76 at 10, 14, 18 and 22.
        if (world.objects[id].state == 7) {
            if (world.objects[id].skill1Code >= 700000 && world.objects[id].skill1Code <= 990000) {
                if (world.objects[id].frameTick >= world.objects[id].skill1StartTick && world.objects[id].frameTick <= world.objects[id].skill1EndTick
                        && (world.objects[id].frameTick - world.objects[id].skill1StartTick) % world.objects[id].skill1Interval == 0) {
                    spawnObject(id, (short) (world.objects[id].skill1Code / 10000), world.objects[id].x, world.objects[id].y, world.objects[id].skill1Power,
                            (world.objects[id].getFrameOffset() << 1) + 1);
                    return;
                }
            } else if (world.objects[id].skill1Power == -100) {
                if (world.objects[id].frameTick >= world.objects[id].skill1StartTick && world.objects[id].frameTick <= world.objects[id].skill1EndTick) {
                    moveUnit(id, world.objects[world.selectedIndex].x - ((world.objects[id].getFrameOffset() << 1) - 1) * 30, world.objects[world.selectedIndex].y, 500, false);
                    if (world.objects[id].getFrameOffset() == 0) {
                        world.objects[id].animDir = 3;
                        return;
                    }
                    world.objects[id].animDir = 1;
                    return;
                }
            } else if (world.objects[id].skill1Power < -100) {
                if (world.objects[id].frameTick >= world.objects[id].skill1StartTick && world.objects[id].frameTick <= world.objects[id].skill1EndTick) {
                    moveUnit(id, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y, Math.abs(world.objects[id].skill1Power + 100), false);
                    return;
                }
            } else if (world.objects[id].skill1Power != 0 && world.objects[id].frameTick >= world.objects[id].skill1StartTick && world.objects[id].frameTick <= world.objects[id].skill1EndTick) {
                if (world.objects[id].type == 9 && world.objects[id].frameTick == world.objects[id].skill1StartTick) {
                    spawnObject(id, (short) 76, world.objects[id].x, world.objects[id].y, 0, (world.objects[id].getFrameOffset() << 1) + 1);
                }
                moveUnit(id, world.objects[id].x - ((world.objects[id].getFrameOffset() << 1) - 1) * world.objects[id].skill1Power, world.objects[id].y, Math.abs(world.objects[id].skill1Power), false);
                return;
            }
        } else if (world.objects[id].state == 8) {
            if (world.objects[id].skill2Code >= 700000 && world.objects[id].skill2Code <= 990000) {
                if (world.objects[id].frameTick >= world.objects[id].skill2StartTick && world.objects[id].frameTick <= world.objects[id].skill2EndTick
                        && (world.objects[id].frameTick - world.objects[id].skill2StartTick) % world.objects[id].skill2Interval == 0) {
                    // Type 20's second skill jumps onto the hero between ticks 41 and 62 before
                    // each spawn.
                    if (world.objects[id].type == 20 && world.objects[id].frameTick > 40 && world.objects[id].frameTick < 63) {
                        world.objects[id].x = world.objects[world.selectedIndex].x;
                        world.objects[id].y = world.objects[world.selectedIndex].y;
                    }
                    spawnObject(id, (short) (world.objects[id].skill2Code / 10000), world.objects[id].x, world.objects[id].y, world.objects[id].skill2Power,
                            (world.objects[id].getFrameOffset() << 1) + 1);
                    return;
                }
            } else if (world.objects[id].skill2Power == -100) {
                if (world.objects[id].frameTick >= world.objects[id].skill2StartTick && world.objects[id].frameTick <= world.objects[id].skill2EndTick) {
                    moveUnit(id, world.objects[world.selectedIndex].x - ((world.objects[id].getFrameOffset() << 1) - 1) * 30, world.objects[world.selectedIndex].y, 500, false);
                    if (world.objects[id].getFrameOffset() == 0) {
                        world.objects[id].animDir = 3;
                        return;
                    }
                    world.objects[id].animDir = 1;
                    return;
                }
            } else if (world.objects[id].skill2Power < -100) {
                if (world.objects[id].frameTick >= world.objects[id].skill2StartTick && world.objects[id].frameTick <= world.objects[id].skill2EndTick) {
                    moveUnit(id, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y, Math.abs(world.objects[id].skill2Power + 100), false);
                    return;
                }
            } else if (world.objects[id].skill2Power != 0 && world.objects[id].frameTick >= world.objects[id].skill2StartTick && world.objects[id].frameTick <= world.objects[id].skill2EndTick) {
                moveUnit(id, world.objects[id].x - ((world.objects[id].getFrameOffset() << 1) - 1) * world.objects[id].skill2Power, world.objects[id].y, Math.abs(world.objects[id].skill2Power),
                        false);
                return;
            }
        } else if (world.objects[id].state == 9) {
            if (world.objects[id].skill3Code >= 700000 && world.objects[id].skill3Code <= 990000) {
                if (world.objects[id].frameTick >= world.objects[id].skill3StartTick && world.objects[id].frameTick <= world.objects[id].skill3EndTick
                        && (world.objects[id].frameTick - world.objects[id].skill3StartTick) % world.objects[id].skill3Interval == 0) {
                    // Projectile code 79 becomes two type-21 units 66 px on each side of the
                    // caster, with the caster's rank as their stat level.
                    if (world.objects[id].skill3Code / 10000 == 79) {
                        spawnObject(id, (short) 21, world.objects[id].x + 66, world.objects[id].y, world.objects[id].rank, (world.objects[id].getFrameOffset() << 1) + 1);
                        spawnObject(id, (short) 21, world.objects[id].x - 66, world.objects[id].y, world.objects[id].rank, (world.objects[id].getFrameOffset() << 1) + 1);
                        return;
                    }
                    spawnObject(id, (short) (world.objects[id].skill3Code / 10000), world.objects[id].x, world.objects[id].y, world.objects[id].skill3Power,
                            (world.objects[id].getFrameOffset() << 1) + 1);
                    return;
                }
            } else if (world.objects[id].skill3Code < 0) {
                // negative value heals by its magnitude, capped at max hp
                if (world.objects[id].frameTick >= world.objects[id].skill3StartTick && world.objects[id].frameTick <= world.objects[id].skill3EndTick
                        && (world.objects[id].frameTick - world.objects[id].skill3StartTick) % world.objects[id].skill3Interval == 0) {
                    world.objects[id].hp -= world.objects[id].skill3Code;
                    shownEnemy = (short) id;
                    enemyDamageFlash = 0;
                    shownEnemyTimer = 30;
                    if (world.objects[id].hp > world.objects[id].maxHp) {
                        world.objects[id].hp = world.objects[id].maxHp;
                        return;
                    }
                }
            } else if (world.objects[id].skill3Power == -100) {
                if (world.objects[id].frameTick >= world.objects[id].skill3StartTick && world.objects[id].frameTick <= world.objects[id].skill3EndTick) {
                    moveUnit(id, world.objects[world.selectedIndex].x - ((world.objects[id].getFrameOffset() << 1) - 1) * 30, world.objects[world.selectedIndex].y, 500, false);
                    if (world.objects[id].getFrameOffset() == 0) {
                        world.objects[id].animDir = 3;
                        return;
                    }
                    world.objects[id].animDir = 1;
                    return;
                }
            } else if (world.objects[id].skill3Power < -100) {
                if (world.objects[id].frameTick >= world.objects[id].skill3StartTick && world.objects[id].frameTick <= world.objects[id].skill3EndTick) {
                    moveUnit(id, world.objects[world.selectedIndex].x, world.objects[world.selectedIndex].y, Math.abs(world.objects[id].skill3Power + 100), false);
                    return;
                }
            } else if (world.objects[id].skill3Power != 0 && world.objects[id].frameTick >= world.objects[id].skill3StartTick && world.objects[id].frameTick <= world.objects[id].skill3EndTick) {
                moveUnit(id, world.objects[id].x - ((world.objects[id].getFrameOffset() << 1) - 1) * world.objects[id].skill3Power, world.objects[id].y, Math.abs(world.objects[id].skill3Power),
                        false);
            }
        }
    }

    /**
     * Tests each pair of listed active objects once. The kind pair decides which acts on which,
     * and resolveCollision does the work. Afterwards each object's event trigger advances.
     */
    private void resolveCollisions() {
        for (int i = activeCount - 1; i >= 0; i--) {
            int first = activeIndices[i];
            if (world.objects[first].state != 0 && world.objects[first].state != 6) {
                for (int j = i - 1; j >= 0; j--) {
                    int second = activeIndices[j];
                    if (world.objects[second].state != 0 && world.objects[second].state != 6) {
                        byte kindA = world.objects[first].kind;
                        byte kindB = world.objects[second].kind;
                        // 1: first acts on second, -1: second acts on first, 0: no interaction
                        int push;
                        // The table is not symmetric; each direction is covered by the branch of
                        // the object found later in the list.
                        if (kindA == 0) {
                            if (kindB == 2 || kindB == 1 || kindB == 3 || kindB == 4 || kindB == 5 || kindB == 7 || kindB == 10 || kindB == 0) {
                                push = 1;
                            } else {
                                push = 0;
                            }
                        } else if (kindA == 1) {
                            if (kindB == 2 || kindB == 1 || kindB == 4 || kindB == 5 || kindB == 7) {
                                push = 1;
                            } else if (kindB == 0) {
                                push = -1;
                            } else {
                                push = 0;
                            }
                        } else if (kindA == 2) {
                            if (kindB == 2 || kindB == 5 || kindB == 6) {
                                push = 1;
                            } else if (kindB == 0 || kindB == 1) {
                                push = -1;
                            } else {
                                push = 0;
                            }
                        } else if (kindA == 3) {
                            if (kindB == 5) {
                                push = 1;
                            } else if (kindB == 0) {
                                push = -1;
                            } else {
                                push = 0;
                            }
                        } else if (kindA == 4) {
                            if (kindB == 0 || kindB == 1) {
                                push = -1;
                            } else {
                                push = 0;
                            }
                        } else if (kindA == 5) {
                            if (kindB == 6 || kindB == 7) {
                                push = 1;
                            } else if (kindB == 0 || kindB == 1 || kindB == 2 || kindB == 3) {
                                push = -1;
                            } else {
                                push = 0;
                            }
                        } else if (kindA == 6) {
                            if (kindB == 2 || kindB == 5) {
                                push = -1;
                            } else {
                                push = 0;
                            }
                        } else if (kindA == 7) {
                            if (kindB == 0 || kindB == 1 || kindB == 5) {
                                push = -1;
                            } else {
                                push = 0;
                            }
                        } else if (kindA == 10 && kindB == 0) {
                            push = -1;
                        } else {
                            push = 0;
                        }
                        if (push > 0) {
                            resolveCollision(first, second);
                        }
                        if (push < 0) {
                            resolveCollision(second, first);
                        }
                    }
                }
                // Trigger levels: 1 armed, 2 fired, 4 touched this frame, 5 left. While touching,
                // resolveCollision sets 4 and this loop turns it back to 2; after leaving it sets
                // 5, and this turns it into 1 (armed again). Condition 7 runs its action here, on
                // leaving.
                if (world.objects[first].hasEventAction) {
                    if (world.objects[first].eventAction.level == 4) {
                        world.objects[first].eventAction.level = 2;
                        continue;
                    }
                    if (world.objects[first].eventAction.level == 5) {
                        world.objects[first].eventAction.level = 1;
                        if (world.objects[first].eventAction.score == 7) {
                            runAction(world.objects[first].eventAction, findTarget(world.objects[first].eventAction, -1, first), first);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles contact of first with second. It covers projectile or hazard damage, pushing bodies
     * apart, pickups, touch and attack triggers, and melee between teams.
     */
    private void resolveCollision(int first, int second) {
        if(this.world.objects[second].kind == 6 || this.world.objects[second].kind == 7) {
            // Type 38 with repeat 1 switches to animation 21 when the hero's box touches it.
            if(first == this.world.selectedIndex && this.world.objects[second].type == 38 && this.world.objects[second].repeat == 1 && GraphicsUtil.collides(this.world.objects[first].getHitbox(50), this.world.objects[second].getHitbox(50)) > 0) {
                this.world.objects[second].setAnim(21);
            }

            // Inactive hazards do nothing, and pickups never set them off.
            if(this.world.objects[second].state <= 1 || this.world.objects[first].type >= 41 && this.world.objects[first].type <= 50 || this.world.objects[first].type >= 101 && this.world.objects[first].type <= 110) {
                return;
            }

            if(this.world.objects[first].attackDelay > 0) {
                return;
            }

            // While first is immune (dying, knocked down, state 13, or in the hit window of a
            // skill against types outside 85 to 100), the hit is ignored. A skilling hero whose
            // box touches box 51 of a hazard removes that hazard instead.
            if(this.world.objects[first].state == 6 || this.world.objects[first].state == 10 || this.world.objects[first].state == 11 || this.world.objects[first].state == 13 || this.world.objects[first].state == 7 && this.world.objects[first].frameTick >= this.world.objects[first].skill1StartTick && this.world.objects[first].frameTick <= this.world.objects[first].skill1EndTick && (this.world.objects[second].type < 85 || this.world.objects[second].type > 100) || this.world.objects[first].state == 8 && this.world.objects[first].frameTick >= this.world.objects[first].skill2StartTick && this.world.objects[first].frameTick <= this.world.objects[first].skill2EndTick && (this.world.objects[second].type < 85 || this.world.objects[second].type > 100) || this.world.objects[first].state == 9 && this.world.objects[first].frameTick >= this.world.objects[first].skill3StartTick && this.world.objects[first].frameTick <= this.world.objects[first].skill3EndTick && (this.world.objects[second].type < 85 || this.world.objects[second].type > 100)) {
                if(first == this.world.selectedIndex && this.world.objects[first].attackDelay < 1 && (this.world.objects[first].state == 7 || this.world.objects[first].state == 8 || this.world.objects[first].state == 9 || this.world.objects[second].state == 13)) {
                    if(GraphicsUtil.collides(this.world.objects[first].getHitbox(50), this.world.objects[second].getHitbox(52)) > 0) {
                        this.world.objects[first].attackDelay = 0;
                    } else if(GraphicsUtil.collides(this.world.objects[first].getHitbox(50), this.world.objects[second].getHitbox(51)) > 0) {
                        this.world.objects[first].attackDelay = 0;
                        this.world.objects[second].state = 0;
                    }
                }

                return;
            }

            // Box 52 hits with shake. Box 51 hits without shake only when hitStage is 0, then sets
            // hitStage to 3. That case removes the hazard, except types 85 to 100 other than 91.
            if(GraphicsUtil.collides(this.world.objects[first].getHitbox(50), this.world.objects[second].getHitbox(52)) > 0) {
                if(canAct(second, first)) {
                    applyDamage(second, first, true);
                }
            } else if(GraphicsUtil.collides(this.world.objects[first].getHitbox(50), this.world.objects[second].getHitbox(51)) > 0 && this.world.objects[second].hitStage == 0 && canAct(second, first)) {
                applyDamage(second, first, false);
                this.world.objects[second].hitStage = 3;
                if(this.world.objects[second].type < 85 || this.world.objects[second].type > 100 || this.world.objects[second].type == 91) {
                    this.world.objects[second].state = 0;
                }
            }

            return;
        }

        if(GraphicsUtil.collides(this.world.objects[first].getHitbox(50), this.world.objects[second].getHitbox(50)) > 0) {
            // push the two overlapping objects apart along each axis
            if((this.world.objects[first].team != 0 || this.world.objects[second].team != 1) && this.world.objects[first].team != this.world.objects[second].team && this.world.objects[first].hitMask != 0 && this.world.objects[second].hitMask != 0 || first == this.world.selectedIndex && (this.world.objects[second].type >= 51 && this.world.objects[second].type <= 63 || this.world.objects[second].type >= 26 && this.world.objects[second].type <= 34)) {
                int moveFirstX = this.world.objects[first].x - this.world.objects[first].prevX;
                int moveSecondX = this.world.objects[second].x - this.world.objects[second].prevX;
                int overlapX;
                int overlapY;
                if(moveFirstX > 0) {
                    if(moveSecondX > 0) {
                        if(this.world.objects[first].prevX > this.world.objects[second].prevX) {
                            if((this.world.objects[first].hitMask & 3) == 3) {
                                // overlapX is the smallest allowed centre distance: first's left
                                // extent plus second's right extent. Moving the same way, the
                                // trailing object is set back to that distance.
                                overlapX = this.world.objects[second].boxBuf[0] + this.world.objects[second].boxBuf[2] - this.world.objects[second].x + this.world.objects[first].x - this.world.objects[first].boxBuf[0];
                                this.world.objects[second].x = this.world.objects[first].x - overlapX;
                            }
                        } else if(this.world.objects[first].prevX < this.world.objects[second].prevX && (this.world.objects[second].hitMask & 3) == 3) {
                            overlapX = this.world.objects[first].boxBuf[0] + this.world.objects[first].boxBuf[2] - this.world.objects[first].x + this.world.objects[second].x - this.world.objects[second].boxBuf[0];
                            this.world.objects[first].x = this.world.objects[second].x - overlapX;
                        }
                    } else if(moveSecondX < 0) {
                        // Moving toward each other, the meeting point is shared by speed. Example:
                        // prevX 100 moving +4, second prevX 125 moving -4, overlap 20: first
                        // becomes 100 + 4 * 5 / 8 = 102 and second 122.
                        overlapX = this.world.objects[first].boxBuf[0] + this.world.objects[first].boxBuf[2] - this.world.objects[first].x + this.world.objects[second].x - this.world.objects[second].boxBuf[0];
                        this.world.objects[first].x = this.world.objects[first].prevX + moveFirstX * (this.world.objects[second].prevX - this.world.objects[first].prevX - overlapX) / (moveFirstX - moveSecondX);
                        this.world.objects[second].x = this.world.objects[first].x + overlapX;
                    } else if((this.world.objects[second].hitMask & 3) == 3) {
                        overlapX = this.world.objects[first].boxBuf[0] + this.world.objects[first].boxBuf[2] - this.world.objects[first].x + this.world.objects[second].x - this.world.objects[second].boxBuf[0];
                        if(this.world.objects[first].prevX + overlapX <= this.world.objects[second].prevX) {
                            this.world.objects[first].x = this.world.objects[second].x - overlapX;
                        }
                    }
                } else if(moveFirstX < 0) {
                    if(moveSecondX > 0) {
                        overlapX = this.world.objects[second].boxBuf[0] + this.world.objects[second].boxBuf[2] - this.world.objects[second].x + this.world.objects[first].x - this.world.objects[first].boxBuf[0];
                        this.world.objects[first].x = this.world.objects[first].prevX + moveFirstX * (this.world.objects[first].prevX - this.world.objects[second].prevX - overlapX) / (moveSecondX - moveFirstX);
                        this.world.objects[second].x = this.world.objects[first].x - overlapX;
                    } else if(moveSecondX < 0) {
                        if(this.world.objects[first].prevX > this.world.objects[second].prevX) {
                            if((this.world.objects[second].hitMask & 1) == 1) {
                                overlapX = this.world.objects[second].boxBuf[0] + this.world.objects[second].boxBuf[2] - this.world.objects[second].x + this.world.objects[first].x - this.world.objects[first].boxBuf[0];
                                this.world.objects[first].x = this.world.objects[second].x + overlapX;
                            }
                        } else if(this.world.objects[first].prevX < this.world.objects[second].prevX && (this.world.objects[first].hitMask & 1) == 1) {
                            overlapX = this.world.objects[first].boxBuf[0] + this.world.objects[first].boxBuf[2] - this.world.objects[first].x + this.world.objects[second].x - this.world.objects[second].boxBuf[0];
                            this.world.objects[second].x = this.world.objects[first].x + overlapX;
                        }
                    } else if((this.world.objects[second].hitMask & 1) == 1) {
                        overlapX = this.world.objects[second].boxBuf[0] + this.world.objects[second].boxBuf[2] - this.world.objects[second].x + this.world.objects[first].x - this.world.objects[first].boxBuf[0];
                        if(this.world.objects[first].prevX - overlapX >= this.world.objects[second].prevX) {
                            this.world.objects[first].x = this.world.objects[second].x + overlapX;
                        }
                    }
                } else if(moveSecondX > 0) {
                    if((this.world.objects[first].hitMask & 3) == 3) {
                        overlapX = this.world.objects[second].boxBuf[0] + this.world.objects[second].boxBuf[2] - this.world.objects[second].x + this.world.objects[first].x - this.world.objects[first].boxBuf[0];
                        if(this.world.objects[second].prevX + overlapX <= this.world.objects[first].prevX) {
                            this.world.objects[second].x = this.world.objects[first].x - overlapX;
                        }
                    }
                } else if(moveSecondX < 0 && (this.world.objects[first].hitMask & 1) == 1) {
                    overlapX = this.world.objects[first].boxBuf[0] + this.world.objects[first].boxBuf[2] - this.world.objects[first].x + this.world.objects[second].x - this.world.objects[second].boxBuf[0];
                    if(this.world.objects[second].prevX - overlapX >= this.world.objects[first].prevX) {
                        this.world.objects[second].x = this.world.objects[first].x + overlapX;
                    }
                }

                // The same rules run on the y axis, using the vertical extents of the two boxes.
                int moveFirstY = this.world.objects[first].y - this.world.objects[first].prevY;
                int moveSecondY = this.world.objects[second].y - this.world.objects[second].prevY;
                if(moveFirstY > 0) {
                    if(moveSecondY > 0) {
                        if(this.world.objects[first].prevY > this.world.objects[second].prevY) {
                            if((this.world.objects[first].hitMask & 0) == 0) {
                                overlapY = this.world.objects[first].y - this.world.objects[first].boxBuf[1] + (this.world.objects[second].boxBuf[3] - (this.world.objects[second].y - this.world.objects[second].boxBuf[1]));
                                this.world.objects[second].y = this.world.objects[first].y - overlapY;
                            }
                        } else if(this.world.objects[first].prevY < this.world.objects[second].prevY && (this.world.objects[second].hitMask & 0) == 0) {
                            overlapY = this.world.objects[second].y - this.world.objects[second].boxBuf[1] + (this.world.objects[first].boxBuf[3] - (this.world.objects[first].y - this.world.objects[first].boxBuf[1]));
                            this.world.objects[first].y = this.world.objects[second].y - overlapY;
                        }
                    } else if(moveSecondY < 0) {
                        overlapY = this.world.objects[second].y - this.world.objects[second].boxBuf[1] + (this.world.objects[first].boxBuf[3] - (this.world.objects[first].y - this.world.objects[first].boxBuf[1]));
                        this.world.objects[first].y = this.world.objects[first].prevY + moveFirstY * (this.world.objects[second].prevY - this.world.objects[first].prevY - overlapY) / (moveFirstY - moveSecondY);
                        this.world.objects[second].y = this.world.objects[first].y + overlapY;
                    } else if((this.world.objects[second].hitMask & 0) == 0) {
                        overlapY = this.world.objects[second].y - this.world.objects[second].boxBuf[1] + (this.world.objects[first].boxBuf[3] - (this.world.objects[first].y - this.world.objects[first].boxBuf[1]));
                        if(this.world.objects[first].prevY + overlapY <= this.world.objects[second].prevY) {
                            this.world.objects[first].y = this.world.objects[second].y - overlapY;
                        }
                    }
                } else if(moveFirstY < 0) {
                    if(moveSecondY > 0) {
                        overlapY = this.world.objects[first].y - this.world.objects[first].boxBuf[1] + (this.world.objects[second].boxBuf[3] - (this.world.objects[second].y - this.world.objects[second].boxBuf[1]));
                        this.world.objects[first].y = this.world.objects[first].prevY + moveFirstY * (this.world.objects[first].prevY - this.world.objects[second].prevY - overlapY) / (moveSecondY - moveFirstY);
                        this.world.objects[second].y = this.world.objects[first].y - overlapY;
                    } else if(moveSecondY < 0) {
                        if(this.world.objects[first].prevY > this.world.objects[second].prevY) {
                            if((this.world.objects[second].hitMask & 2) == 2) {
                                overlapY = this.world.objects[first].y - this.world.objects[first].boxBuf[1] + (this.world.objects[second].boxBuf[3] - (this.world.objects[second].y - this.world.objects[second].boxBuf[1]));
                                this.world.objects[first].y = this.world.objects[second].y + overlapY;
                            }
                        } else if(this.world.objects[first].prevY < this.world.objects[second].prevY && (this.world.objects[first].hitMask & 2) == 2) {
                            overlapY = this.world.objects[second].y - this.world.objects[second].boxBuf[1] + (this.world.objects[first].boxBuf[3] - (this.world.objects[first].y - this.world.objects[first].boxBuf[1]));
                            this.world.objects[second].y = this.world.objects[first].y + overlapY;
                        }
                    } else if((this.world.objects[second].hitMask & 2) == 2) {
                        overlapY = this.world.objects[first].y - this.world.objects[first].boxBuf[1] + (this.world.objects[second].boxBuf[3] - (this.world.objects[second].y - this.world.objects[second].boxBuf[1]));
                        if(this.world.objects[first].prevY - overlapY >= this.world.objects[second].prevY) {
                            this.world.objects[first].y = this.world.objects[second].y + overlapY;
                        }
                    }
                } else if(moveSecondY > 0) {
                    if((this.world.objects[first].hitMask & 0) == 0) {
                        overlapY = this.world.objects[first].y - this.world.objects[first].boxBuf[1] + (this.world.objects[second].boxBuf[3] - (this.world.objects[second].y - this.world.objects[second].boxBuf[1]));
                        if(this.world.objects[second].prevY + overlapY <= this.world.objects[first].prevY) {
                            this.world.objects[second].y = this.world.objects[first].y - overlapY;
                        }
                    }
                } else if(moveSecondY < 0 && (this.world.objects[first].hitMask & 2) == 2) {
                    overlapY = this.world.objects[second].y - this.world.objects[second].boxBuf[1] + (this.world.objects[first].boxBuf[3] - (this.world.objects[first].y - this.world.objects[first].boxBuf[1]));
                    if(this.world.objects[second].prevY - overlapY >= this.world.objects[first].prevY) {
                        this.world.objects[second].y = this.world.objects[first].y + overlapY;
                    }
                }
            }

            // The hero collects pickups by touching them. A failed bag insert leaves the pickup in
            // place and shows the full-bag notice at most once per 20 frames.
            if(first == this.world.selectedIndex && (this.world.objects[second].type >= 41 && this.world.objects[second].type <= 50 || this.world.objects[second].type >= 101 && this.world.objects[second].type <= 111)) {
                boolean consumed = true;
                switch(this.world.objects[second].type) {
                    case 41:
                    case 42:
                    case 43:

                        // Types 41 to 43 try to add one random item of that kind, with a chance of
                        // 53 - 6 * variant.
                        if(GameBalance.addRandomItem(level, this.world.objects[second].type - 41, 53 - variant * 6)) {
                            addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[this.world.objects[second].type - 41]))).append("1").toString(), Palette.highlight);
                        } else {
                            if(this.bagFullNoticeCooldown == 0) {
                                addEffectText(first, Texts.labels[7], Palette.highlight);
                                this.bagFullNoticeCooldown = 20;
                            }

                            consumed = false;
                        }
                        break;
                    case 44: {

                        // Types 44 to 46 add 1 to 3 to one of three stock counts, capped at 9999.
                        int amount = 1 + GraphicsUtil.randomIndex(3);
                        SpriteTables.inventory[3][0].count += amount;
                        if(SpriteTables.inventory[3][0].count > 9999) {
                            SpriteTables.inventory[3][0].count = 9999;
                        }

                        addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[3]))).append(amount).toString(), Palette.highlight);
                        break;
                    }
                    case 45: {

                        int amount = 1 + GraphicsUtil.randomIndex(3);
                        SpriteTables.inventory[3][1].count += amount;
                        if(SpriteTables.inventory[3][1].count > 9999) {
                            SpriteTables.inventory[3][1].count = 9999;
                        }

                        addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[4]))).append(amount).toString(), Palette.highlight);
                        break;
                    }
                    case 46: {

                        int amount = 1 + GraphicsUtil.randomIndex(3);
                        SpriteTables.inventory[3][2].count += amount;
                        if(SpriteTables.inventory[3][2].count > 9999) {
                            SpriteTables.inventory[3][2].count = 9999;
                        }

                        addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[5]))).append(amount).toString(), Palette.highlight);
                        break;
                    }
                    case 47: {

                        int reward = GameBalance.rollGold(level) / 5;
                        GameCanvas.money += reward;
                        addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[8]))).append(reward).toString(), Palette.highlight);
                        break;
                    }
                    case 48: {

                        // Type 48 starts 16 to 20 frames of bonus payouts and tries one random
                        // item at 30 - 5 * variant. A failed try cancels the payouts.
                        bonusTimer = (byte) (16 + GraphicsUtil.randomIndex(5));
                        bonusUnit = first;
                        int entryIndex = GraphicsUtil.randomIndex(3);
                        if(GameBalance.addRandomItem(level, entryIndex, 30 - variant * 5)) {
                            addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[entryIndex]))).append("1").toString(), Palette.highlight);
                        } else {
                            if(this.bagFullNoticeCooldown == 0) {
                                addEffectText(first, Texts.labels[7], Palette.highlight);
                                this.bagFullNoticeCooldown = 20;
                            }

                            bonusTimer = 0;
                            consumed = false;
                        }
                        break;
                    }
                    case 49: {

                        int reward = GameBalance.rollGold(level);
                        GameCanvas.money += reward;
                        addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[8]))).append(reward).toString(), Palette.highlight);
                        break;
                    }
                    case 50: {

                        // Type 50's bonus lasts 4, 8, 12, 16 or 20 frames: (0..4 + 1) << 2.
                        bonusTimer = (byte) (GraphicsUtil.randomIndex(5) + 1 << 2);
                        bonusUnit = first;
                        int entryIndex = GraphicsUtil.randomIndex(3);
                        if(GameBalance.addRandomItem(level, entryIndex, 45 - variant * 5)) {
                            addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[entryIndex]))).append("1").toString(), Palette.highlight);
                        } else {
                            if(this.bagFullNoticeCooldown == 0) {
                                addEffectText(first, Texts.labels[7], Palette.highlight);
                                this.bagFullNoticeCooldown = 20;
                            }

                            bonusTimer = 0;
                            consumed = false;
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Types with no case, such as 101 to 111, are always consumed.
                if(consumed) {
                    addEffectAt(first, (short) 160, 3);
                    this.world.objects[second].state = 0;
                }
            }

            // A touch fires an armed trigger, or a fired one whose condition has bit 4. Condition
            // 7 only marks itself fired here, and its action waits until resolveCollisions sees
            // the contact end.
            if(this.world.objects[second].hasEventAction && this.world.objects[second].eventAction.direction != -1 && (this.world.objects[second].eventAction.level == 1 || this.world.objects[second].eventAction.level == 2 && (this.world.objects[second].eventAction.score & 4) == 4)) {
                if(this.world.objects[second].eventAction.score == 7) {
                    this.world.objects[second].eventAction.level = 2;
                } else {
                    castSkill(first, second);
                }
            }

            if(this.world.objects[second].hasEventAction && (this.world.objects[second].eventAction.level == 2 || this.world.objects[second].eventAction.level == 5)) {
                this.world.objects[second].eventAction.level = 4;
            }
        } else {
            // Not touching: the hero can still use a kind-3 object within 8 px by pressing attack.
            // Example: box [100, 50, 20, 30] widens to [92, 42, 36, 46].
            if(this.world.objects[first].type == GameCanvas.savedHero && this.world.objects[second].kind == 3) {
                boolean inRange = false;
                // widen the hitbox by 8 on every side
                int[] widened = this.world.objects[second].getHitbox(50);
                widened[0] -= 8;
                widened[1] -= 8;
                widened[2] += 16;
                widened[3] += 16;
                if(GraphicsUtil.collides(this.world.objects[first].getHitbox(50), widened) > 0) {
                    inRange = true;
                }

                if(inRange && this.world.objects[second].hasEventAction && this.world.objects[second].eventAction.direction != -1 && this.world.objects[second].eventAction.level == 1 && attackPressed) {
                    castSkill(first, second);
                    // States below 5 are set back to standing after using the object.
                    if(this.world.objects[first].state < 5) {
                        setAction(first, (byte) 2);
                    }
                }
            }

            if(this.world.objects[second].hasEventAction && this.world.objects[second].eventAction.level == 2) {
                this.world.objects[second].eventAction.level = 5;
            }
        }

        // Melee runs both ways between different teams, except against kind 3.
        if(this.world.objects[first].team != this.world.objects[second].team && this.world.objects[second].kind != 3) {
            if(this.world.objects[first].state == 4 || this.world.objects[first].state == 7 || this.world.objects[first].state == 8 || this.world.objects[first].state == 9 || this.world.objects[second].state == 13) {
                strike(first, second);
            }

            if(this.world.objects[second].state == 4 || this.world.objects[second].state == 7 || this.world.objects[second].state == 8 || this.world.objects[second].state == 9 || this.world.objects[second].state == 13) {
                strike(second, first);
            }
        }

    }

    /**
     * Deals attacker's hit to target. Does nothing if target is immune, already marked by
     * hitStage, on a negative team or dead. Kind-1 attackers only hit the target recorded in their
     * lastHit.
     */
    private void strike(int attacker, int target) {
        if (world.objects[target].state != 6 && world.objects[target].state != 10 && world.objects[target].state != 11 && world.objects[target].state != 13 && (world.objects[target].state != 7 || world.objects[target].frameTick < world.objects[target].skill1StartTick || world.objects[target].frameTick > world.objects[target].skill1EndTick) && (world.objects[target].state != 8 || world.objects[target].frameTick < world.objects[target].skill2StartTick || world.objects[target].frameTick > world.objects[target].skill2EndTick) && (world.objects[target].state != 9 || world.objects[target].frameTick < world.objects[target].skill3StartTick || world.objects[target].frameTick > world.objects[target].skill3EndTick)) {
            if (world.objects[target].hitStage > 0) return;
            if (world.objects[target].team < 0 || world.objects[target].hp < 0) return;
            if (world.objects[attacker].kind == 1 && world.objects[attacker].lastHit != target) return;

            // Box 52 hits with shake; box 51 shakes only on the hero's combo finisher. Both record
            // lastHit, and the target remembers its first attacker.
            if (GraphicsUtil.collides(world.objects[attacker].getHitbox(52), world.objects[target].getHitbox(50)) > 0) {
                if (canAct(attacker, target)) {
                    applyDamage(attacker, target, true);
                    world.objects[attacker].lastHit = (short) target;
                    if (world.objects[target].lastHit == -1) world.objects[target].lastHit = (short) attacker;
                }
            } else if (GraphicsUtil.collides(world.objects[attacker].getHitbox(51), world.objects[target].getHitbox(50)) > 0 && canAct(attacker, target)) {
                if (attacker == world.selectedIndex && comboLength == comboStep) applyDamage(attacker, target, true);
                else applyDamage(attacker, target, false);
                world.objects[attacker].lastHit = (short) target;
                if (world.objects[target].lastHit == -1) world.objects[target].lastHit = (short) attacker;
            }
        }
    }

    /**
     * Returns false when target cancels the hit by countering. Hero skills, shielded targets and
     * silenced targets always take the hit.
     */
    private boolean canAct(int actor, int target) {
        if (actor == world.selectedIndex && (world.objects[actor].state == 7 || world.objects[actor].state == 8 || world.objects[actor].state == 9)) return true;
        if (world.objects[target].invincible > 0 || world.objects[target].silenceTimer > 0) return true;

        // Skill code 1000000 is a counter. A standing or walking target counters with chance
        // skill3Chance, which then drops by 15 but not below 20 (50 → 35 → 20). A unit already
        // countering restarts its frames instead. Both cases step 3 px back and show effect 5.
        if (world.objects[target].skill3Code == 1000000) {
            if (world.objects[target].state != 2 && world.objects[target].state != 3) {
                if (world.objects[target].state == 9) {
                    world.objects[target].frameTick = -1;
                    moveUnit(target, world.objects[target].x + ((world.objects[target].getFrameOffset() << 1) - 1) * 3, world.objects[target].y, 3, false);
                    addEffectAt(target, (short)160, 5);
                    return false;
                }
            } else if (GraphicsUtil.randomIndex(100) < world.objects[target].skill3Chance) {
                world.objects[target].skill3Chance -= 15;
                if (world.objects[target].skill3Chance < 20) world.objects[target].skill3Chance = 20;
                setAction(target, (byte) 9);
                moveUnit(target, world.objects[target].x + ((world.objects[target].getFrameOffset() << 1) - 1) * 3, world.objects[target].y, 3, false);
                addEffectAt(target, (short)160, 5);
                return false;
            }
        }
        return true;
    }

    /**
     * Works out the damage and applies it to target. It also drives hit effects, combo and energy
     * gains, the trailing bar damage, status procs and, through changeHp, death. Pickups are never
     * damaged.
     */
    private void applyDamage(int attacker, int target, boolean shake) {
        if ((world.objects[target].type >= 41 && world.objects[target].type <= 50) || (world.objects[target].type >= 101 && world.objects[target].type <= 110)) return;
        int blocked = 0;
        int critical = 0;
        int base;
        switch (world.objects[attacker].state) {
            case 7:
                // Skills deal their code as damage, or their power when the code is a projectile
                // code. Code 1000001 uses plain attack.
                base = world.objects[attacker].skill1Code >= 700000 && world.objects[attacker].skill1Code <= 990000 ? world.objects[attacker].skill1Power : world.objects[attacker].skill1Code;
                break;
            case 8:
                base = world.objects[attacker].skill2Code >= 700000 && world.objects[attacker].skill2Code <= 990000 ? world.objects[attacker].skill2Power : world.objects[attacker].skill2Code;
                break;
            case 9:
                base = world.objects[attacker].skill3Code >= 700000 && world.objects[attacker].skill3Code <= 990000 ? world.objects[attacker].skill3Power : world.objects[attacker].skill3Code;
                if (world.objects[attacker].skill3Code == 1000001) base = world.objects[attacker].attack;
                break;
            default:
                base = world.objects[attacker].attack + (attacker == world.selectedIndex ? transformAttackBonus : 0);
                if (attacker == world.selectedIndex) {
                    // Hero plain hits scale with the combo step: (70 + 15 * step)%, so step 1
                    // gives 85% and step 4 130%. Example: attack 100 at step 2 deals 100.
                    base = base * (70 + comboStep * 15) / 100;
                    if (GraphicsUtil.randomIndex(100) < GameCanvas.criticalChance) critical = 1;
                }
        }
        this.damage = base;
        if (world.objects[attacker].weakenTimer > 0) {
            // Weakened attackers lose half their damage as the hero and 85% otherwise.
            this.damage -= this.damage * (attacker == world.selectedIndex ? 50 : 85) / 100;
        }
        if (world.objects[target].invincible > 0) {
            // A shield scales the hit by shieldPercent and breaks. The hit counts as critical and
            // blocked, and shakes when it lands on the hero.
            this.damage = this.damage * world.objects[target].shieldPercent / 100;
            world.objects[target].invincible = 0;
            critical = 1;
            if (target == world.selectedIndex) shake = true;
            blocked = 1;
        } else if (critical != 0) {
            // Criticals deal 120% to 179%, plus buffs[1] percent.
            this.damage = this.damage * (120 + buffs[1] + GraphicsUtil.randomIndex(60)) / 100;
        }
        if (this.damage < 0) this.damage = Math.abs(this.damage);
        // The hero always takes at least 1, and takes 0 while battleState is above 0.
        if (this.damage == 0 && target == world.selectedIndex) this.damage = 1;
        if (GameCanvas.battleState > 0 && target == world.selectedIndex) this.damage = 0;
        if (target == world.selectedIndex) {
            comboTimer = 0;
            comboHits = 0;
        } else {
            comboHits++;
            comboTimer = 28;
        }
        if (world.objects[target].hp > 0) {
            if (target == world.selectedIndex) {
                if (shakeTimer <= 0) shakeTimer = 4;
                fadeStep = 2;
                if (buffs[2] > 0) {
                    // The hero's reduction buff applies before the numbers and bars are updated.
                    // Example: 200 with buffs[2] 30 becomes 140.
                    this.damage -= this.damage * (buffs[2] > 75 ? 75 : buffs[2]) / 100;
                }
            }
            addEffectAt(target, (short)160, 4);
            if (critical != 0) addEffectAt(target, (short)160, 2);
            if (target != world.selectedIndex) {
                // Only damage up to the remaining hp goes into the trailing bar. Hits on the same
                // enemy add up.
                int hit = this.damage < world.objects[target].hp ? this.damage : world.objects[target].hp;
                if (shownEnemy == target) {
                    enemyDamageFlash += hit;
                } else {
                    shownEnemy = (short) target;
                    enemyDamageFlash = hit;
                }
                shownEnemyTimer = 30;
                // Hero plain attacks and damage taken by the hero each give 3 energy, capped at
                // maxEnergy.
                if (attacker == world.selectedIndex && world.objects[attacker].state == 4) {
                    if ((GameCanvas.energy += 3) > GameCanvas.maxEnergy) GameCanvas.energy = GameCanvas.maxEnergy;
                }
            } else {
                int hit = this.damage < world.objects[target].hp ? this.damage : world.objects[target].hp;
                heroDamageFlash += hit;
                if ((GameCanvas.energy += 3) > GameCanvas.maxEnergy) GameCanvas.energy = GameCanvas.maxEnergy;
            }
            // Hero skill damage and damage from types 85 to 100 feed the summed skill total.
            if (attacker == world.selectedIndex && (world.objects[attacker].state == 7 || world.objects[attacker].state == 8 || world.objects[attacker].state == 9)) addPendingValue(this.damage);
            else if (world.objects[attacker].type >= 85 && world.objects[attacker].type <= 100) addPendingValue(this.damage);
            if (critical != 0) addEffect(target, this.damage, 1);
            else addEffect(target, this.damage, 0);
            if (blocked != 0) addEffectAt(target, (short)163, 11);
        }
        if (target == world.selectedIndex && shake && vibrationEnabled) {
            try {
                game.display.vibrate(300);
            } catch (RuntimeException ex) {}
        }
        // hp changes after the effects, so changeHp sees the final damage and handles death and
        // knockdown.
        changeHp(target, -this.damage, shake);
        if (world.objects[target].hp <= 0) {
            world.objects[attacker].lastHit = -1;
            world.objects[target].lastHit = -1;
            return;
        }
        // Attackers proc their own statuses with radius as the percent chance. One roll covers
        // effects 1 to 5 for each box 53 to 57 they have. A shield-blocked hit on the hero gets no
        // procs, and a silenced attacker cannot silence the hero.
        if (world.objects[attacker].radius > 0 && GraphicsUtil.randomIndex(100) < world.objects[attacker].radius) {
            for (int k = 0; k < 5; k++) {
                if ((target != world.selectedIndex || blocked == 0) && (target != world.selectedIndex || k != 4 || world.objects[attacker].silenceTimer <= 0)) {
                    if (world.objects[attacker].getHitbox(k + 53) != null) {
                        applyStatusEffect(k + 1, attacker, target);
                    }
                }
            }
        }
        // On the hero's combo finisher, statuses are tried in statusOrder and only the first that
        // passes its chance is applied.
        if (attacker == world.selectedIndex && comboLength == comboStep) {
            for (int k = 0; k < 5; k++) {
                if (GameCanvas.statusChances[GameCanvas.statusOrder[k]] > 0 && GraphicsUtil.randomIndex(100) < GameCanvas.statusChances[GameCanvas.statusOrder[k]]) {
                    applyStatusEffect(GameCanvas.statusOrder[k] + 1, attacker, target);
                    return;
                }
            }
        }
    }

    /**
     * Runs target's event action for a touch when its condition passes. Type 55 in npcState 1 is
     * skipped.
     */
    private void castSkill(int caster, int target) {
        if (world.objects[target].type == 55 && world.objects[target].npcState == 1) return;
        if (world.objects[target].hasEventAction && isSlotOpen(world.objects[target].eventAction.score, 1)) {
            int slot = findTarget(world.objects[target].eventAction, caster, target);
            runAction(world.objects[target].eventAction, slot, target);
        }
    }

    // With a negative maxStep, targetX/targetY are a relative offset instead of a destination.
    private boolean moveUnit(int unit, int targetX, int targetY, int maxStep, boolean animate) {
        // Returns true while the unit has moved and has not reached the target; false on arrival
        // or when it did not move since the last frame. With animate, walking starts and the
        // facing follows each axis moved.
        if (maxStep >= 0 && world.objects[unit].x == targetX && world.objects[unit].y == targetY) return false;
        if (animate && world.objects[unit].state != 3) setAction(unit, (byte) 3);
        this.hitbox = world.objects[unit].getHitbox(50);
        if (maxStep >= 0) {
            if (world.objects[unit].x == targetX) {
                this.dx = 0;
                this.dy = maxStep;
            } else if (world.objects[unit].y == targetY) {
                this.dx = maxStep;
                this.dy = 0;
            } else {
                // maxStep is split by the share of each axis in the Manhattan distance. Example:
                // Δx 30, Δy 10, maxStep 8 give dy 2 and dx 6.
                this.dy = Math.abs(targetY - world.objects[unit].y) * maxStep / (Math.abs(targetX - world.objects[unit].x) + Math.abs(targetY - world.objects[unit].y));
                this.dx = maxStep - this.dy;
            }
            if (this.dy != 0) {
                if (world.objects[unit].y > targetY) {
                    // clipDistance limits the move against the map, and the result is clamped so
                    // the unit never passes its target.
                    world.objects[unit].y = Math.max(targetY, world.objects[unit].y - world.clipDistance(this.hitbox, 0, this.dy, world.objects[unit].kind));
                    if (animate && world.objects[unit].animDir != 0) {
                        world.objects[unit].animDir = 0;
                        setAction(unit, world.objects[unit].state);
                    }
                } else if (world.objects[unit].y < targetY) {
                    world.objects[unit].y = Math.min(targetY, world.objects[unit].y + world.clipDistance(this.hitbox, 2, this.dy, world.objects[unit].kind));
                    if (animate && world.objects[unit].animDir != 2) {
                        world.objects[unit].animDir = 2;
                        setAction(unit, world.objects[unit].state);
                    }
                }
            }
            // Kinds below 3 that made no vertical progress since the last frame put the full step
            // into x.
            if (world.objects[unit].kind < 3 && world.objects[unit].x != targetX && world.objects[unit].y == world.objects[unit].prevY) {
                this.dx = maxStep;
                this.dy = 0;
            }
            if (this.dx != 0) {
                if (world.objects[unit].x > targetX) {
                    world.objects[unit].x = Math.max(targetX, world.objects[unit].x - world.clipDistance(this.hitbox, 3, this.dx, world.objects[unit].kind));
                    if (animate && world.objects[unit].animDir != 3) {
                        world.objects[unit].animDir = 3;
                        setAction(unit, world.objects[unit].state);
                    }
                } else if (world.objects[unit].x < targetX) {
                    world.objects[unit].x = Math.min(targetX, world.objects[unit].x + world.clipDistance(this.hitbox, 1, this.dx, world.objects[unit].kind));
                    if (animate && world.objects[unit].animDir != 1) {
                        world.objects[unit].animDir = 1;
                        setAction(unit, world.objects[unit].state);
                    }
                }
            }
        } else {
            this.dx = targetX;
            this.dy = targetY;
            if (this.dx > 0) {
                world.objects[unit].x += world.clipDistance(this.hitbox, 1, this.dx, world.objects[unit].kind);
            } else if (this.dx < 0) {
                world.objects[unit].x -= world.clipDistance(this.hitbox, 3, -this.dx, world.objects[unit].kind);
            }
            if (this.dy > 0) {
                world.objects[unit].y += world.clipDistance(this.hitbox, 2, this.dy, world.objects[unit].kind);
            } else if (this.dy < 0) {
                world.objects[unit].y -= world.clipDistance(this.hitbox, 0, -this.dy, world.objects[unit].kind);
            }
        }
        if (maxStep >= 0 && world.objects[unit].x == targetX && world.objects[unit].y == targetY) return false;
        // Arriving ends the move; so does staying where the last frame left it.
        if (world.objects[unit].x == world.objects[unit].prevX && world.objects[unit].y == world.objects[unit].prevY) return false;
        return true;
    }

    /**
     * Tests a script condition for an event (1 touch, 2 death). -1 waits for enemiesCleared and 7
     * only matches event 7. Otherwise the low two bits must equal the event, bit 4 also needs
     * attackPressed, and stage node condition >>> 3 must be in state 4. Example: 13 means touch,
     * attack and node 1.
     */
    private static boolean isSlotOpen(int condition, int event) {
        if (condition < 0) switch (condition) {
            case -1:
                if (enemiesCleared == 1) return true;
                return false;
        }
        if (condition == 7) {
            if (event == 7) return true;
            return false;
        }
        if ((condition & 3) != event) return false;
        if ((condition & 4) == 4) {
            if (attackPressed) {
                if (StageState.nodes[condition >>> 3].state == 4) return true;
                return false;
            }
            return false;
        }
        if (StageState.nodes[condition >>> 3].state == 4) return true;
        return false;
    }

    /**
     * Picks the object an action works on. -1 means the calling unit, and a value of 0 or more is
     * an objectId searched among the map objects, newest index first. Otherwise, or with no match,
     * fallback is returned.
     */
    public final int findTarget(StatusData action, int fallback, int unit) {
        if (action.target == -1) return unit;
        if (action.target >= 0) {
            for (int k = world.objectCount - 1; k >= 0; k--)
                if (world.objects[k].objectId == action.target) return k;
            return fallback;
        }
        return fallback;
    }

    /**
     * Keeps the arguments for leaveScene and asks GameBalance for the entry options of the loaded
     * map. When the first option is not 1, the hero and, if walking, unit argB are stopped.
     */
    private void loadFrame(short argA, int argB) {
        this.argA = argA;
        this.argB = argB;
        entryList = GameBalance.addPartyEntryOptions(loadedMapId, argA);
        if (entryList[0] == 1) {
            storyScene = -1;
            if (storyScene > -1) {
                scriptWait = -1;
                nextPage = 45;
                setAction(world.selectedIndex, (byte) 2);
            }
        } else {
            setAction(world.selectedIndex, (byte) 2);
            if (world.objects[this.argB].state == 3) setAction(this.argB, (byte) 2);
        }
    }

    /**
     * Runs one script command, chosen by action.direction, usually with its value in cooldown and
     * its object in target. Afterwards, level 1 becomes 2 (fired) and level 3 becomes 0 (spent).
     * -1 returns without changing the level.
     */
    public final void runAction(StatusData action, int unit, int source) {
        switch (action.direction) {
            case -42:
                // Stage clear: stores variant + 1 as the best result for this hero and level,
                // unlocks the next level, starts 60 frames of celebration and shows the message.
                if (game.heroSkills[GameCanvas.currentHero][level] < variant + 1) game.heroSkills[GameCanvas.currentHero][level] = (byte)(variant + 1);
                if (level >= game.clearedLevels[GameCanvas.currentHero]) {
                    game.clearedLevels[GameCanvas.currentHero] = (byte)(level + 1);
                    GameCanvas.newLevelCleared = true;
                }
                game.dirty = true;
                game.equipAnim = 0;
                celebrationTimer = 60;
                game.showMessage("\u4efb\u52a1\u5b8c\u6210");
                break;
            case -41:
                // Pans the camera to x = cooldown at speed 10. arrivalStepId gets the action's x +
                // 1.
                world.camera.targetX = action.cooldown;
                world.camera.targetY = world.camera.posY;
                world.camera.speed = 10;
                world.camera.arrivalStepId = action.x + 1;
                break;
            case -38:
                noticeIndex = (byte) action.cooldown;
                nextPage = 63;
                break;
            case -37:
                paused = false;
                break;
            case -36:
                paused = true;
                break;
            case -35:
                // Leaves the map once paused shows no enemies left and the hero is alive. Chapter
                // runs exit (-10). Boss rooms go to page 43 on level 6 and otherwise exit (-14).
                // Ordinary rooms go back to the maze.
                if (paused && world.objects[world.selectedIndex].hp > 0) {
                    if (chapter > -1) {
                        game.dirty = true;
                        exitState = -10;
                        nextPage = 44;
                        break;
                    }
                    if (bossRoom) {
                        if (level == 6) nextPage = 43;
                        else {
                            exitState = -14;
                            nextPage = 44;
                        }
                        break;
                    }
                    nextPage = 55;
                }
                break;
            case -29:
                action.level = 0;
                hintIndex = (byte) action.cooldown;
                nextPage = 47;
                choice = 1;
                // Hint 2 returns at once with level 1, so the trigger stays armed.
                if (hintIndex == 2) {
                    action.level = 1;
                    return;
                }
                break;
            case -26:
                // Jumps the script once hits reaches the number of third-row units.
                if (++hits >= bossSpawns) Audio.jumpTo(action.cooldown);
                break;
            case -25:
                // Kills every enemy through resetUnits, clears reinforcements, starts the slowed
                // 31-frame flash and marks the scene confirmed for tick.
                for (int k = 0; k < reinforcements.length; k++) reinforcements[k] = 0;
                resetUnits(true);
                cutsceneFrame = 0;
                cutsceneLength = 31;
                cutsceneColors[0] = 16711680;
                cutsceneColors[1] = 16777215;
                confirmed = true;
                if (vibrationEnabled) {
                    try {
                        game.display.vibrate(2000);
                    } catch (RuntimeException ex) {}
                }
                break;
            case -24:
                // Loads another map through the loading page at once; -3 does the same only when
                // paused and the hero is alive.
                mapId = (short) action.cooldown;
                entranceId = action.target;
                nextPage = 40;
                break;
            case -23:
                // Kills enemies instantly without a knockdown and stops respawns and
                // reinforcements.
                for (int k = 0; k < world.objects.length; k++)
                    if (world.objects[k] != null) {
                        if (world.objects[k].state != 0 && world.objects[k].type >= 6 && world.objects[k].type <= 25) {
                            world.objects[k].hp = 0;
                            setAction(k, (byte) 0);
                        }
                        if (world.objects[k].respawnTimer > 0) world.objects[k].respawnTimer = 0;
                    }
                for (int k = 0; k < reinforcements.length; k++) reinforcements[k] = 0;
                break;
            case -21:
                // Places each object with the given objectId on the marker whose x equals
                // cooldown, then recentres the camera.
                for (int k = world.objectCount - 1; k >= 0; k--) {
                    if (world.objects[k].objectId == action.target) {
                        for (int m = world.markerCount - 1; m >= 0; m--) {
                            if (action.cooldown == world.markers[m].x) {
                                world.objects[k].x = world.markers[m].pixelX;
                                world.objects[k].y = world.markers[m].pixelY;
                                break;
                            }
                        }
                        world.camera.clampToFocus();
                    }
                }
                break;
            case -19:
                // Toggles the fill: phase 1 fades to colour cooldown over 7 steps, phase 2 fades
                // back, and both hold the script for 8.
                if (fillPhase == 1) {
                    fillPhase = 2;
                    fillFadeTimer = 7;
                    fillColor = action.cooldown;
                    Audio.hold(8);
                    break;
                }
                if (fillPhase == 2) {
                    fillPhase = 1;
                    fillFadeTimer = -7;
                    fillColor = action.cooldown;
                    Audio.hold(8);
                }
                break;
            case -18:
                // Runs a contact between the target (or the source's objectId) and source.
                resolveCollision(action.target <= -1 ? world.objects[source].objectId : action.target, source);
                break;
            case -17:
                StageState.eventFlags[action.cooldown] = 1;
                break;
            case -16:
                for (int k = world.objectCount - 1; k >= 0; k--) {
                    if (world.objects[k].objectId == action.target) {
                        world.objects[k].animDir = (byte) action.cooldown;
                        setAction(k, world.objects[k].state);
                        break;
                    }
                }
                break;
            case -15:
                setAction(unit, (byte) action.cooldown);
                break;
            case -14:
                // Sends unit to the marker whose x equals cooldown. Kinds up to 3 start walking,
                // and tick moves them there.
                for (int k = world.markerCount - 1; k >= 0; k--) {
                    if (action.cooldown == world.markers[k].x) {
                        world.objects[unit].waypoint = (short) k;
                        if (world.objects[unit].kind <= 3) setAction(unit, (byte) 3);
                        break;
                    }
                }
                break;
            case -13:
                for (int k = world.objectCount - 1; k >= 0; k--) {
                    if (world.objects[k].objectId == action.target) {
                        world.camera.focusOn(k);
                        break;
                    }
                }
                break;
            case -12:
                shakeTimer = 5;
                break;
            case -11:
                if (GameCanvas.sound != null) {
                    GameCanvas.sound.stop();
                    GameCanvas.sound = null;
                }
                // Replaces the current sound with track cooldown; soundState becomes 2 only if
                // play succeeds.
                if ((GameCanvas.sound = new SoundPlayer()).play(1, action.cooldown)) GameCanvas.soundState = 2;
                break;
            case -10:
                action.level = 0;
                hintIndex = (byte) action.cooldown;
                nextPage = 47;
                choice = 0;
                break;
            case -9:
                game.showMessage(Texts.messages[action.cooldown]);
                break;
            case -8:
                // Opens the story scene and saves the script's held frames for leaveScene.
                storyScene = action.cooldown;
                scriptWait = Audio.heldFrames();
                nextPage = 45;
                break;
            case -7:
                Audio.hold(action.cooldown);
                break;
            case -6:
                Audio.jumpTo(action.cooldown);
                break;
            case -5:
                nextPage = 41;
                // Back to combat, with the curtain retracting if it was shown.
                if (curtainOffset > 0) curtainOffset = -10;
                break;
            case -4:
                nextPage = 46;
                // Opens the scripted page, with a curtain when cooldown is positive.
                if (action.cooldown > 0) curtainOffset = 1;
                break;
            case -3:
                if (paused && world.objects[world.selectedIndex].hp > 0) {
                    mapId = (short) action.cooldown;
                    entranceId = action.target;
                    nextPage = 40;
                }
                break;
            case -2:
                nextPage = 43;
                break;
            case -1:
                return;
            default:
                break;
        }
        if (action.level == 1) {
            action.level = 2;
            return;
        }
        if (action.level == 3) action.level = 0;
    }

    /**
     * Knocks down each active enemy-type unit. With full, it also kills them (units in state 1
     * simply vanish), stops respawns and sets paused. Without full, as at the end of the
     * transformation, no damage is dealt.
     */
    private void resetUnits(boolean full) {
        for (int k = 0; k < world.objects.length; k++) {
            if (world.objects[k] == null) continue;
            if (world.objects[k].state != 0 && world.objects[k].type >= 6 && world.objects[k].type <= 25) {
                if (full && world.objects[k].state == 1) {
                    world.objects[k].state = 0;
                } else {
                    if (full) world.objects[k].hp = 0;
                    setAction(k, (byte) 11);
                }
            }
            if (full && world.objects[k].respawnTimer > 0) world.objects[k].respawnTimer = 0;
        }
        if (full) paused = true;
    }

   /**
    * Changes hp within [0, maxHp] and reacts. The hero's hp is also copied to
    * SpriteTables.counts[0]. Damage causes a hit reaction or a knockdown, and a death gives
    * experience, checks whether the wave is over and fires death triggers.
    */
   private void changeHp(int unit, int amount, boolean knockdown) {
      if(this.world.objects[unit].type > 25) knockdown = false;
      if(this.world.objects[unit].hp > 0) {
         if(unit == this.world.selectedIndex) {
            this.world.objects[unit].hp = Math.max(0,
                  Math.min(this.world.objects[unit].maxHp, this.world.objects[unit].hp + amount));
            SpriteTables.counts[0] = this.world.objects[unit].hp;
         } else {
            this.world.objects[unit].hp = Math.max(0,
                  Math.min(this.world.objects[unit].maxHp, this.world.objects[unit].hp + amount));
         }

         if(amount <= 0) {
            // Non-lethal hits without knockdown push non-hero units 3 px away from their facing.
            if(!knockdown && this.world.objects[unit].hp >= 1) {
               this.world.objects[unit].statusDuration = 0;
               this.setAction(unit, (byte)5);
               if(this.world.objects[unit].type <= 25 && unit != this.world.selectedIndex) {
                  int dir = this.world.objects[unit].x + ((this.world.objects[unit].getFrameOffset() << 1) - 1) * 3;
                  this.moveUnit(unit, dir, this.world.objects[unit].y, 3, false);
               }
            } else {
               this.world.objects[unit].statusDuration = 0;
               this.setAction(unit, (byte)11);
               if(this.world.objects[unit].type <= 25) {
                  if(unit != this.world.selectedIndex) {
                     // Knocked-down enemies within 20 px of the hero's row drift 2 px per frame
                     // away from it, or not at all within 8 px.
                     if(this.world.objects[unit].y > this.world.objects[this.world.selectedIndex].y - 20
                           && this.world.objects[unit].y < this.world.objects[this.world.selectedIndex].y
                                 + 20) {
                        if(this.world.objects[unit].y < this.world.objects[this.world.selectedIndex].y - 8)
                           this.world.objects[unit].laneShift = -2;
                        else if(this.world.objects[unit].y > this.world.objects[this.world.selectedIndex].y
                              + 8)
                           this.world.objects[unit].laneShift = 2;
                        else
                           this.world.objects[unit].laneShift = 0;
                     } else {
                        this.world.objects[unit].laneShift = 0;
                     }
                  }

                  if(this.world.objects[unit].hp < 1) {
                     if(this.world.objects[unit].type >= 6) {
                        ++hits;
                        // Experience reward, reduced when the hero outlevels the victim
                        int reward = this.world.objects[unit].expReward * (buffs[3] + 100) / 100;
                        // Experience is cut when the hero outlevels the victim. More than 18
                        // levels gives reward / 10 + 1; 1 to 18 levels removes 5% per level, plus
                        // 1. Example: 100 with a gap of 4 gives 81.
                        byte levelGap = (byte)(this.world.objects[this.world.selectedIndex].rank
                              - this.world.objects[unit].rank);

                        if(GameCanvas.battleState > -1) {
                           reward = 0;
                        } else if(levelGap > 18) {
                           reward = reward / 10 + 1;
                        } else if(levelGap > 0) {
                           reward = reward * (100 - levelGap * 5) / 100 + 1;
                        }

                        // An empty dialog record 5 quadruples the reward.
                        if(GameCanvas.dialog.isRecordEmpty(5)) reward <<= 2;
                        experienceGained += reward;
                        GameCanvas.heroExp[GameCanvas.currentHero] += reward;
                        if(GameCanvas.heroExp[GameCanvas.currentHero]
                              >= GameBalance.experienceForLevel(GameCanvas.heroLevel[GameCanvas.currentHero])) {
                           // Level up: the threshold is subtracted and the hero gets new stats,
                           // full hp and full energy.
                           if(GameCanvas.heroLevel[GameCanvas.currentHero] < limit) {
                              GameCanvas.heroExp[GameCanvas.currentHero] -= GameBalance.experienceForLevel(
                                    GameCanvas.heroLevel[GameCanvas.currentHero]);
                              GameCanvas.heroLevel[GameCanvas.currentHero]++;
                              this.world.objects[this.world.selectedIndex].rank = GameCanvas.heroLevel[GameCanvas.currentHero];
                              GameBalance.recalculateHeroStats(this.world.objects[this.world.selectedIndex]);
                              this.world.objects[this.world.selectedIndex].hp = this.world.objects[this.world.selectedIndex].maxHp;
                              GameCanvas.energy = GameCanvas.maxEnergy;
                              this.addEffectAt(this.world.selectedIndex, (short)160, 1);
                              if(BattleScene.vibrationEnabled) {
                                 try {
                                    this.game.display.vibrate(1000);
                                 } catch(RuntimeException ignored) {
                                    ;
                                 }
                              }
                           } else {
                              if(this.active && !GameCanvas.dialog.isRecordEmpty(4)) {
                                 GameCanvas.pendingPurchase = 4;
                                 GameCanvas.dialog.showItem(GameCanvas.pendingPurchase, this.game);
                              }

                              this.active = false;
                              // At the level limit, experience stays one below the threshold.
                              GameCanvas.heroExp[GameCanvas.currentHero] = GameBalance.experienceForLevel(
                                    GameCanvas.heroLevel[GameCanvas.currentHero])
                                    - 1;
                           }
                        }
                     }

                     // paused becomes true only when no reinforcement is pending and no enemy is
                     // alive (or has guardSuper).
                     paused = true;
                     int i;
                     for(i = 0; i < reinforcements.length; ++i) {
                        if(reinforcements[i] > 0) {
                           paused = false;
                           break;
                        }
                     }

                     for(i = 0; i < this.world.objects.length; ++i) {
                        if(this.world.objects[i] != null && -1 != i && this.world.objects[i].state != 0
                              && this.world.objects[i].type >= 6 && this.world.objects[i].type <= 25
                              && (this.world.objects[i].hp > 0
                                    || this.world.objects[i].guardSuper > 0)) {
                           paused = false;
                           break;
                        }
                     }

                     // Chapter runs go to the next level: endless mode spawns again, and chapter
                     // mode spawns until level 5. After that the chapter is complete.
                     if(chapter != -1 && paused) {
                        if(level < 127) ++level;
                        if(chapter == 0) {
                           this.spawnRandom();
                           paused = false;
                        } else if(level < 5) {
                           this.spawnMonsters();
                           paused = false;
                        } else {
                           celebrationTimer = 80;
                           if(!this.game.unlockedFlags[(chapter - 1) * 3 + variant]) {
                              this.game.unlockedFlags[(chapter - 1) * 3 + variant] = true;
                              // First completion of a chapter and variant pays 100 + 200 * chapter
                              // + chapter * 100 * (15 * variant)² / 100. Example: chapter 2,
                              // variant 1 gives 100 + 400 + 450 = 950.
                              GameCanvas.money += 100 + chapter * 200
                                    + ((chapter * 100) * (variant * 15) * (variant * 15) / 100);
                              this.game.showMessage(new StringBuffer(String.valueOf(Texts.labels[2]))
                                    .append(Texts.labels[3])
                                    .append(100 + chapter * 200
                                          + (chapter * 100) * (variant * 15) * (variant * 15) / 100)
                                    .toString());
                           } else {
                              this.game.showMessage(Texts.labels[2]);
                           }

                           paused = true;
                        }
                     }
                  }
               } else if(this.world.objects[unit].hp < 1
                     && this.world.objects[unit].type == 51) {
                  // Type 51 drops pickup type rank + 40 for ranks 1 to 4, and raises its event
                  // flag.
                  if(this.world.objects[unit].rank >= 1 && this.world.objects[unit].rank <= 4) {
                     this.spawnObject(unit, (short)(this.world.objects[unit].rank + 40),
                           this.world.objects[unit].x, this.world.objects[unit].y, 0, 0);
                  }

                  StageState.eventFlags[this.world.objects[unit].objectId] = 1;
               }

               // Death fires an armed trigger whose condition accepts event 2.
               if(this.world.objects[unit].hp < 1
                     && this.world.objects[unit].hasEventAction
                     && this.world.objects[unit].eventAction.direction != -1
                     && this.world.objects[unit].eventAction.level == 1
                     && isSlotOpen(this.world.objects[unit].eventAction.score, 2)) {
                  int targetIndex = this.findTarget(this.world.objects[unit].eventAction, -1, unit);
                  this.runAction(this.world.objects[unit].eventAction, targetIndex, unit);
               }
            }
         }
      }

   }

   /**
    * Applies status effectType (1 to 5) from fromIndex to toIndex when toIndex is active. Strength
    * and duration grow with the source's rank, the hero takes a fraction, and the target's
    * resistance removes a percentage.
    */
   private void applyStatusEffect(int effectType, int fromIndex, int toIndex) {
      if(this.world.objects[toIndex].state > 1 && effectType <= 5 && effectType >= 1) {
         switch(effectType) {
         case 1:
            // Burn: attack * (4 * rank + 60) / (100 + 3 * resist) + 1 per tick. Example: attack
            // 50, rank 10, resist 0 gives 51, and 7 on the hero.
            this.world.objects[toIndex].dotDamage = (short)(this.world.objects[fromIndex].attack
                  * ((this.world.objects[fromIndex].rank << 2) + 60)
                  / (100 + this.world.objects[toIndex].dotResist * 3) + 1);
            if(toIndex == this.world.selectedIndex) {
               this.world.objects[toIndex].dotDamage = (short)(this.world.objects[toIndex].dotDamage / 8 + 1);
            }

            this.world.objects[toIndex].dotTimer = (short)(80 + (this.world.objects[fromIndex].rank << 1));
            this.world.objects[toIndex].dotTimer = (short)(this.world.objects[toIndex].dotTimer
                  - (this.world.objects[toIndex].dotTimer * this.world.objects[toIndex].dotResist / 100));
            break;
         case 2:
            // Stun: vx is 400 + 8 * rank (a third on the hero); resistance removes a share of the
            // part above 100. stunTimer is 240 - 2 * resist, halved on the hero.
            this.world.objects[toIndex].vx = (short)(400 + (this.world.objects[fromIndex].rank << 3));
            if(toIndex == this.world.selectedIndex) {
               this.world.objects[toIndex].vx = (short)(this.world.objects[toIndex].vx / 3);
            }

            this.world.objects[toIndex].vx = (short)(this.world.objects[toIndex].vx
                  - ((this.world.objects[toIndex].vx - 100) * this.world.objects[toIndex].stunResist / 100));
            this.world.objects[toIndex].stunTimer = (short)(240 - (this.world.objects[toIndex].stunResist << 1));
            if(toIndex == this.world.selectedIndex) {
               this.world.objects[toIndex].stunTimer = (short)(this.world.objects[toIndex].stunTimer / 2);
            }
            break;
         case 3:
            // Root lasts 200 + 8 * rank, weaken 350 + 10 * rank (each a third on the hero), and
            // silence 60 + rank up to 100 (half on the hero). Resistance then removes its
            // percentage.
            this.world.objects[toIndex].rootTimer = (short)(200 + (this.world.objects[fromIndex].rank << 3));
            if(toIndex == this.world.selectedIndex) {
               this.world.objects[toIndex].rootTimer = (short)(this.world.objects[toIndex].rootTimer / 3);
            }

            this.world.objects[toIndex].rootTimer = (short)(this.world.objects[toIndex].rootTimer
                  - (short)(this.world.objects[toIndex].rootTimer * this.world.objects[toIndex].rootResist / 100));
            break;
         case 4:
            this.world.objects[toIndex].weakenTimer = (short)(350 + this.world.objects[fromIndex].rank * 10);
            if(toIndex == this.world.selectedIndex) {
               this.world.objects[toIndex].weakenTimer = (short)(this.world.objects[toIndex].weakenTimer / 3);
            }

            this.world.objects[toIndex].weakenTimer = (short)(this.world.objects[toIndex].weakenTimer
                  - (short)(this.world.objects[toIndex].weakenTimer * this.world.objects[toIndex].weakenResist / 100));
            break;
         case 5:
            this.world.objects[toIndex].silenceTimer = (short)Math.min(60 + this.world.objects[fromIndex].rank, 100);
            if(toIndex == this.world.selectedIndex) {
               this.world.objects[toIndex].silenceTimer = (short)(this.world.objects[toIndex].silenceTimer / 2);
            }

            this.world.objects[toIndex].silenceTimer = (short)(this.world.objects[toIndex].silenceTimer
                  - (short)(this.world.objects[toIndex].silenceTimer * this.world.objects[toIndex].silenceResist / 100));
         }

         this.addEffectAt(toIndex, (short)163, effectType);
      }

   }

   /**
    * Draws status icons over a unit from effect sequence 163, parts 6 to 10. Each icon blinks in
    * its last 20 frames, and none are drawn during cutscenes.
    */
   private void drawUnitEffects(Graphics g, int unitIndex) {
      if(this.world.objects[unitIndex].state > 1) {
         if(this.cutsceneFrame > -1) {
            ;
         } else {
            int effectSequence = this.world.animations.getSequence((short)163);
            int part = 0;
            if(this.world.objects[unitIndex].dotTimer > 0
                  && (this.world.objects[unitIndex].dotTimer > 20
                        || GameCanvas.frameCount % 4 / 2 == 0)) {
               part = 6;
               int partIndex = this.world.animations.getAnimation(effectSequence, part);
               this.world.animations.drawFrame(g, this.world.objects[unitIndex].x - this.world.camera.posX,
                     this.world.objects[unitIndex].y - this.world.camera.posY, effectSequence, partIndex,
                     this.world.animations.getFrame(effectSequence, part, GameCanvas.frameCount % 3));
            }

            if(this.world.objects[unitIndex].stunTimer > 0
                  && (this.world.objects[unitIndex].stunTimer > 20
                        || GameCanvas.frameCount % 4 / 2 == 0)) {
               part = 7;
               int partIndex = this.world.animations.getAnimation(effectSequence, part);
               this.world.animations.drawFrame(g, this.world.objects[unitIndex].x - this.world.camera.posX,
                     this.world.objects[unitIndex].y - this.world.camera.posY, effectSequence, partIndex,
                     this.world.animations.getFrame(effectSequence, part, 0));
            }

            if(this.world.objects[unitIndex].rootTimer > 0
                  && (this.world.objects[unitIndex].rootTimer > 20
                        || GameCanvas.frameCount % 4 / 2 == 0)) {
               part = 8;
               int partIndex = this.world.animations.getAnimation(effectSequence, part);
               this.world.animations.drawFrame(g, this.world.objects[unitIndex].x - this.world.camera.posX,
                     this.world.objects[unitIndex].y - this.world.camera.posY, effectSequence, partIndex,
                     this.world.animations.getFrame(effectSequence, part, GameCanvas.frameCount % 8));
            }

            if(this.world.objects[unitIndex].weakenTimer > 0
                  && (this.world.objects[unitIndex].weakenTimer > 20
                        || GameCanvas.frameCount % 4 / 2 == 0)) {
               part = 9;
               int partIndex = this.world.animations.getAnimation(effectSequence, part);
               // The weaken icon sits half a sprite width higher and the silence icon a full width
               // higher, so they do not overlap the others.
               this.world.animations.drawFrame(g, this.world.objects[unitIndex].x - this.world.camera.posX,
                     this.world.objects[unitIndex].y - this.world.camera.posY
                           - this.world.objects[unitIndex].getSpriteWidth() / 2,
                     effectSequence, partIndex, this.world.animations.getFrame(effectSequence, part, GameCanvas.frameCount % 20));
            }

            if(this.world.objects[unitIndex].silenceTimer > 0
                  && (this.world.objects[unitIndex].silenceTimer > 20
                        || GameCanvas.frameCount % 4 / 2 == 0)) {
               part = 10;
               int partIndex = this.world.animations.getAnimation(effectSequence, part);
               this.world.animations.drawFrame(g, this.world.objects[unitIndex].x - this.world.camera.posX,
                     this.world.objects[unitIndex].y - this.world.camera.posY
                           - this.world.objects[unitIndex].getSpriteWidth(),
                     effectSequence, partIndex, this.world.animations.getFrame(effectSequence, part, GameCanvas.frameCount % 5));
            }

         }
      }
   }

	/**
	 * Draws the battle scene with its overlays: background, cutscene flashes and the
	 * transformation sequence, shadows and units in sorted order, floating texts, foreground,
	 * letterbox, banners, particles, blood, enemy bar, HUD, skill buttons, combo, curtain and the
	 * skill total.
	 */
	private void drawScene(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		if (BackgroundScroller.stageIndex >= 0) {
			backgroundScroller.paintLayers(graphics, BackgroundScroller.stageTable[BackgroundScroller.stageIndex], world.camera.posX,
					world.camera.posY);
		} else {
			world.paint(graphics, 0, world.camera.posX + shakeOffset,
					world.camera.posY + (shakeOffset < 0 ? 0 : shakeOffset));
		}

		// Per cutscene frame: which of the cutscene colours fills the screen
		byte[] flashPattern = new byte[35];
		flashPattern[2] = 1;
		flashPattern[3] = 1;
		flashPattern[5] = 1;
		flashPattern[6] = 1;
		flashPattern[8] = 1;
		flashPattern[11] = 1;
		flashPattern[12] = 1;
		flashPattern[14] = 1;
		flashPattern[18] = 1;
		flashPattern[19] = 1;
		flashPattern[21] = 1;
		flashPattern[22] = 1;
		flashPattern[23] = 1;
		flashPattern[24] = 1;
		flashPattern[25] = 1;
		flashPattern[26] = 1;
		flashPattern[27] = 1;
		flashPattern[28] = 1;
		flashPattern[29] = 1;
		flashPattern[30] = 1;
		flashPattern[31] = 1;
		flashPattern[32] = 1;
		flashPattern[33] = 1;
		flashPattern[34] = 1;

		// Cutscene frames advance only while the canvas is in state -7. A frame past the pattern
		// length uses colour 0.
		if (cutsceneFrame >= 0) {
			if (GameCanvas.gameState == -7) {
				++cutsceneFrame;
			}
			if (cutsceneFrame >= cutsceneLength) {
				cutsceneFrame = -1;
			} else {
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(cutsceneColors[flashPattern[cutsceneFrame >= flashPattern.length ? 0 : cutsceneFrame]]);
				graphics.fillRect(0, 0, 240, 320);
				if (cutsceneLength == 92 && GameCanvas.gameState == -7) {
					if (cutsceneFrame == 91) {
						// End of the transformation: upgrade the selected unit and refill its bars
						transformTimer = transformDuration + buffs[7];
						world.objects[world.selectedIndex].type += 3;
						GameCanvas.savedHero = (byte) world.objects[world.selectedIndex].type;
						transformAttackBonus = (short) (world.objects[world.selectedIndex].attack / 5);
						world.objects[world.selectedIndex].reattach();
						world.objects[world.selectedIndex].state = 2;
						world.objects[world.selectedIndex].anim = -1;
						world.objects[world.selectedIndex].setAnim(1 + world.objects[world.selectedIndex].getFrameOffset());
						GameBalance.applyUpgrade(world.objects[world.selectedIndex], 0, (byte) 0);
						world.objects[world.selectedIndex].hp += world.objects[world.selectedIndex].maxHp * 3 / 10;
						if (world.objects[world.selectedIndex].hp > world.objects[world.selectedIndex].maxHp) {
							world.objects[world.selectedIndex].hp = world.objects[world.selectedIndex].maxHp;
						}
						if ((GameCanvas.energy += GameCanvas.maxEnergy * 3 / 10) > GameCanvas.maxEnergy) {
							GameCanvas.energy = GameCanvas.maxEnergy;
						}
						this.resetUnits(false);
					} else if (cutsceneFrame == 68) {
						GameCanvas.spawnParticles(-1, 200, world.objects[world.selectedIndex].x
								+ (world.objects[world.selectedIndex].getFrameOffset() == 0 ? 3 : -3) - world.camera.posX,
								world.objects[world.selectedIndex].y - 88 - world.camera.posY, 90, 90, 3, false);
					} else if (cutsceneFrame == 10) {
						// Each drop: angle, distance, angle step, distance step, sprite frame
						this.rainDrops = new short[200];

						for (int i = 0; i < this.rainDrops.length; i += 5) {
							// Each star starts at a random angle and 320 to 719 px out. It moves
							// 15 px inward and 7 degrees round per frame, so it arrives after 22
							// to 48 frames, and shows one of three 16 px frames.
							this.rainDrops[i] = (short) GraphicsUtil.randomIndex(360);
							this.rainDrops[i + 1] = (short) (320 + GraphicsUtil.randomIndex(400));
							this.rainDrops[i + 2] = 7;
							this.rainDrops[i + 3] = 15;
							this.rainDrops[i + 4] = (short) GraphicsUtil.randomIndex(3);
						}
					} else if (cutsceneFrame > 10 && this.rainDrops != null) {
						boolean done = true;

						for (int i = 0; i < this.rainDrops.length; i += 5) {
							if (this.rainDrops[i + 1] > 0) {
								this.rainDrops[i + 1] -= this.rainDrops[i + 3];
								this.rainDrops[i] += this.rainDrops[i + 2];
								if (this.rainDrops[i + 1] <= 0) {
									this.rainDrops[i + 1] = 0;
								} else {
									done = false;
									int drawX = world.objects[world.selectedIndex].x - 8 - world.camera.posX
											+ Trig.cos(this.rainDrops[i], this.rainDrops[i + 1]);
									int drawY = world.objects[world.selectedIndex].y - world.camera.posY - 90
											+ Trig.sin(this.rainDrops[i], this.rainDrops[i + 1]);
									graphics.setClip(drawX, drawY, 16, 16);
									graphics.drawImage(ImageBank2.images[starImage], drawX - (this.rainDrops[i + 4] << 4), drawY, 0);
								}
							}
						}

						if (done) {
							this.rainDrops = null;
						}
					}
				}
			}
		}

		boolean shadowsPending = true;

		// The list is sorted so index 0 is in front. Walking down from the end draws back to
		// front.
		for (int i = activeCount - 1; i >= 0; --i) {
			int unit = activeIndices[i];
			if (shadowsPending && world.objects[unit].priority == 1) {
				// Shadows of all ground-level units are drawn once, before the first of them
				shadowsPending = false;
				graphics.setClip(0, 0, 240, 320);

				for (int order = i; order >= 0; --order) {
					int shadowUnit = activeIndices[order];
					if (world.objects[shadowUnit].priority > 1) {
						break;
					}

					if (world.objects[shadowUnit].type <= 35 && world.objects[shadowUnit].state != 0
							&& world.objects[shadowUnit].state != 1) {
						graphics.drawImage(ImageBank2.images[shadowImage],
								world.objects[shadowUnit].x - (world.camera.posX + shakeOffset),
								world.objects[shadowUnit].y - (world.camera.posY + (shakeOffset >> 1)), 3);
					}
				}
			}

			// During cutscenes only types up to 25 are drawn, and in the transformation only the
			// hero.
			if ((world.objects[unit].type <= 25 || cutsceneFrame <= -1)
					&& (cutsceneFrame <= -1 || !(cutsceneLength > 80 && unit != world.selectedIndex))) {
				if (world.objects[unit].type >= 41 && world.objects[unit].type <= 50) {
					// Pickups blink as their lifetime runs out; dying units up to type 25 blink on
					// two frames out of four.
					if (world.objects[unit].lastHit >= 40 || GameCanvas.frameCount % 4 <= 1) {
						world.objects[unit].paint(graphics, world.camera.posX + shakeOffset, world.camera.posY + (shakeOffset >> 1));
					}
				} else if (world.objects[unit].state == 6 && GameCanvas.frameCount % 4 > 1) {
					if (world.objects[unit].type > 25) {
						world.objects[unit].paint(graphics, world.camera.posX + shakeOffset, world.camera.posY + (shakeOffset >> 1));
						this.drawUnitEffects(graphics, unit);
					}
				} else if (unit != world.selectedIndex || world.objects[unit].blink <= 5 || GameCanvas.frameCount % 2 <= 0) {
					if (world.objects[unit].type == 161) {
						if (paused) {
							world.objects[unit].paint(graphics, world.camera.posX + shakeOffset,
									world.camera.posY + (shakeOffset >> 1));
						}
					} else {
						world.objects[unit].paint(graphics, world.camera.posX + shakeOffset, world.camera.posY + (shakeOffset >> 1));
						this.drawUnitEffects(graphics, unit);
					}
				}

				if (unit == world.selectedIndex && transformTimer > 0 && transformTimer <= 100) {
					// In the last 100 frames of the transform, a countdown of 5 to 1 is drawn
					// above the hero.
					GraphicsUtil.drawImageNumberAligned(graphics, damageDigits, transformTimer / 20 + 1,
							world.objects[unit].x - ImageBank2.images[damageDigits].getWidth() / 20 - world.camera.posX,
							world.objects[unit].y - world.camera.posY - 80,
							ImageBank2.images[damageDigits].getWidth() / 10, 1, 0, 0);
				}
			}
		}

		for (int i = 0; i < 20; ++i) {
			if (world.floatingTexts[i].active != 0) {
				// Effects 160 in modes 1 and 3 follow the hero.
				if (world.floatingTexts[i].kind == 160
						&& (world.floatingTexts[i].mode == 1 || world.floatingTexts[i].mode == 3)) {
					world.floatingTexts[i].x = world.objects[world.selectedIndex].x;
					world.floatingTexts[i].y = world.objects[world.selectedIndex].y;
				}

				world.floatingTexts[i].paint(graphics, world.camera.posX, world.camera.posY);
			}
		}

		// Foreground layers are drawn over the units, except during cutscenes.
		if (BackgroundScroller.stageIndex >= 0 && cutsceneFrame < 0) {
			graphics.setClip(0, 0, 240, 320);
			backgroundScroller.paintLayers(graphics, BackgroundScroller.variantTable[BackgroundScroller.stageIndex], world.camera.posX,
					world.camera.posY);
		}

		if (shakeOffset != 0) {
			// A shake at a map edge would reveal what lies past the map, so that strip is painted
			// black.
			if (world.camera.posX == 0 && shakeOffset < 0) {
				graphics.setColor(0);
				graphics.setClip(0, 0, shakeOffset, 320);
				graphics.fillRect(0, 0, shakeOffset, 320);
			} else if (world.camera.posX == (Level.mapWidth << world.shiftX) - 240 && shakeOffset > 0) {
				graphics.setColor(0);
				graphics.setClip(240 - shakeOffset, 0, shakeOffset, 320);
				graphics.fillRect(240 - shakeOffset, 0, shakeOffset, 320);
			}
		}

		graphics.setColor(0);
		graphics.setClip(0, 0, 240, 320);
		if (this.offsetX > 0) {
			graphics.fillRect(0, 0, this.offsetX, 320);
			graphics.fillRect(240 - this.offsetX, 0, this.offsetX, 320);
		}

		if (this.offsetY > 0) {
			graphics.fillRect(0, 0, 240, this.offsetY);
			graphics.fillRect(0, 320 - this.offsetY, 240, this.offsetY);
		}

		graphics.setClip(0, 0, 240, 320);
		if (bannerTimer > -1) {
			int bannerImage = -1;
			switch (bannerKind) {
			case 0:
				bannerImage = firstSkillBanner;
				break;
			case 1:
				bannerImage = secondSkillBanner;
				break;
			case 2:
				bannerImage = transformBanner;
				break;
			case 3:
				bannerImage = firstTransformedSkillBanner;
				break;
			case 4:
				bannerImage = secondTransformedSkillBanner;
				break;
			case 5:
				bannerImage = thirdTransformedSkillBanner;
				break;
			default:
				break;
			}

			int bannerWidth = ImageBank2.images[bannerImage].getWidth();
			int bannerHeight = ImageBank2.images[bannerImage].getHeight();
			int stripHeight = ImageBank2.images[bannerStrip].getHeight();
			int duration = 10;
			if (bannerKind == 5) {
				duration = 36;
			}

			graphics.clipRect(0, 0, 240, 320);
			graphics.setColor(13034751);
			graphics.fillRect(0, 42, 240, stripHeight + 2);
			graphics.setColor(5994);
			graphics.fillRect(0, 43, 240, stripHeight);
			// Banner timeline: frames 0 to 4 slide the strip in from the left, frames 5 to 8 raise
			// the banner into place, and it holds until duration + 8, then ends at -2. Example:
			// duration 10 ends when the timer reaches 19.
			if (bannerTimer > duration + 8) {
				bannerTimer = -2;
			} else if (bannerTimer <= 4) {
				graphics.drawImage(ImageBank2.images[bannerStrip], 240 - 240 * (4 - bannerTimer) / 4, 43, 24);
			} else if (bannerTimer <= 8) {
				graphics.drawImage(ImageBank2.images[bannerStrip], 240, 43, 24);
				graphics.setClip(4, 42 + (stripHeight + 2 - bannerHeight) / 2, bannerWidth, bannerHeight);
				graphics.drawImage(ImageBank2.images[bannerImage], 4,
						bannerHeight + 42 + (stripHeight + 2 - bannerHeight) / 2 + bannerHeight * (8 - bannerTimer) / 4, 36);
			} else {
				graphics.drawImage(ImageBank2.images[bannerStrip], 240, 43, 24);
				graphics.drawImage(ImageBank2.images[bannerImage], 4, bannerHeight + 42 + (stripHeight + 2 - bannerHeight) / 2, 36);
			}

			++bannerTimer;
		}

		if (celebrationTimer > 0) {
			--celebrationTimer;
			if (GameCanvas.frameCount % 3 == 0 && GraphicsUtil.randomIndex(100) < 70) {
				GameCanvas.spawnParticles(-1, 20, GraphicsUtil.randomIndex(140) + 50, GraphicsUtil.randomIndex(240) + 40, 14, 12,
						15, false);
			}
		}

		graphics.setClip(0, 0, 240, 320);
		for (int i = 0; i < GameCanvas.particles.length; ++i) {
			if (GameCanvas.particles[i] != null) {
				GameCanvas.drawParticles(graphics, GameCanvas.particles[i], 16777215, -1, 1, true);
			}

			if (GameCanvas.particles[i] != null && GameCanvas.updateParticles(GameCanvas.particles[i])) {
				GameCanvas.particles[i] = null;
			}
		}

		// Blood overlay steps 2 to 0 fill the screen; negative steps enlarge it past the edges.
		if (fadeStep > -4) {
			if (fadeStep < 0) {
				GraphicsUtil.drawScalablePanel(graphics,
						bloodImage, fadeStep * 12, fadeStep * 12, 240 + fadeStep * -24,
						320 + fadeStep * -24, -100);
			} else {
				GraphicsUtil.drawScalablePanel(graphics, bloodImage, 0, 0, 240, 320, -100);
			}

			--fadeStep;
		}

		int digitWidth = ImageBank2.images[smallDigits].getWidth() / 13;
		if (shownEnemy > -1) {
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[enemyBarFrame], 110, 18, 20);
			graphics.setColor(0);
			graphics.fillRect(118, 18, 96, 13);
			graphics.setColor(5789784);
			graphics.fillRect(118, 19, 96, 11);
			graphics.setColor(16711167);
			graphics.fillRect(118, 20, 96, 9);
			graphics.setColor(0);
			graphics.fillRect(118, 21, 96, 7);
			this.drawHealthBar(graphics, 118, 21, 84, world.objects[shownEnemy].hp,
					world.objects[shownEnemy].maxHp, 16685722, false, -1, -1);
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[portraitFrame], 200, 0, 20);
			// A dead enemy's portrait blinks. Portraits exist only for types up to 25.
			if (world.objects[shownEnemy].hp > 0 || GameCanvas.frameCount % 4 > 1) {
				try {
					if (world.objects[shownEnemy].type <= 25) {
						graphics.drawImage(ImageBank2.images[slotIds[world.objects[shownEnemy].type]], 204, 4, 20);
					}
				} catch (RuntimeException e) {
					// a portrait that cannot be drawn is skipped
				}
			}

			if (world.objects[shownEnemy].type <= 25) {
				graphics.setClip(203, 30, digitWidth << 1, 10);
				graphics.drawImage(ImageBank2.images[smallDigits], 203 - digitWidth * 10, 30, 20);
				GraphicsUtil.drawImageNumberAligned(graphics, smallDigits, world.objects[shownEnemy].rank,
						203 + ((digitWidth << 1) + 1), 30, digitWidth, 1, 2, 20);
			}
		}

		int hudY = 320 - ImageBank2.images[hudPanel].getHeight();
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(ImageBank2.images[hudPanel], 0, hudY, 20);
		this.drawHealthBar(graphics, 44, hudY + 19, 101, world.objects[world.selectedIndex].hp,
				world.objects[world.selectedIndex].maxHp, 13242641, true, healthFrame, healthFill);
		this.drawHealthBar(graphics, 44, hudY + 35, 101, GameCanvas.energy, GameCanvas.maxEnergy, -1, true, energyFrame,
				energyFill);
		graphics.drawImage(ImageBank2.images[commanderIcon], 1, hudY + 10, 20);
		if (transformTimer > 1) {
			int flameWidth = ImageBank2.images[flameImage].getWidth() / 4;
			int fillHeight;
			// Charge fill height is transformTimer * 42 / transformDuration, kept within 1 to 42.
			// Example: 150 of 300 gives 21.
			if ((fillHeight = transformTimer * 42 / transformDuration) <= 0) {
				fillHeight = 1;
			}

			if (fillHeight > 42) {
				fillHeight = 42;
			}

			graphics.setClip(4, hudY + 12 + 42 - fillHeight, 42, fillHeight);
			graphics.drawImage(ImageBank2.images[chargeFill], 4, hudY + 12, 20);
			int flameHeight;
			if (transformTimer < 10) {
				// The flame shrinks over the last 10 frames and cycles through four frames, two
				// frames each.
				flameHeight = ImageBank2.images[flameImage].getHeight() * transformTimer / 10;
			} else {
				flameHeight = ImageBank2.images[flameImage].getHeight();
			}

			graphics.setClip(0,
					320 - ImageBank2.images[flameImage].getHeight(),
					flameWidth, flameHeight);
			graphics.drawImage(ImageBank2.images[flameImage],
					0 - GameCanvas.frameCount % 8 / 2 * flameWidth,
					320 - ImageBank2.images[flameImage].getHeight(),
					20);
		}

		int digitFontWidth = ImageBank2.images[levelDigits].getWidth() / 10;
		GraphicsUtil.drawImageNumberAligned(graphics, levelDigits, world.objects[world.selectedIndex].rank, 49,
				hudY + 45, digitFontWidth, -2, 2, 20);
		// The experience bar is clipped to 72 * exp / needed px.
		graphics.setClip(71, hudY + 50,
				72 * GameCanvas.heroExp[GameCanvas.currentHero]
						/ GameBalance.experienceForLevel(world.objects[world.selectedIndex].rank), 4);
		graphics.drawImage(ImageBank2.images[experienceBar], 71, hudY + 50, 20);
		int buttonX = 153;
		int buttonY = 290;
		// Skill buttons are ready by energy, except the third while untransformed, which depends
		// on charges.
		boolean[] skillReady = new boolean[] { GameCanvas.energy >= GameBalance.BASE_RATES[0],
				GameCanvas.energy >= GameBalance.BASE_RATES[1],
				transformTimer <= 0 ? transformCharges + buffs[8] > 0 : GameCanvas.energy >= GameBalance.BASE_RATES[2] };

		for (int slot = 0; slot < 3; ++slot) {
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[buttonBack], buttonX + slot * 29, buttonY, 20);
			graphics.setClip(buttonX + slot * 29 + 6, buttonY + 7, 16, 16);
			graphics.drawImage(ImageBank2.images[buttonOverlay], buttonX + slot * 29 + 6 - 16 * (slot + (transformTimer > 0 ? 3 : 0)),
					buttonY + 7 - (skillReady[slot] ? 0 : 16), 20);
			// Ready icons bob 0, 1, 2, 2 px over four frames; the overlay row drops 16 px when not
			// ready.
			graphics.setClip(buttonX + slot * 29 + 2, buttonY - 5 - (skillReady[slot] ? GameCanvas.frameCount % 4 == 3 ? 2
					: GameCanvas.frameCount % 4 : 0), 13, 15);
			graphics.drawImage(ImageBank2.images[buttonIcon], buttonX + slot * 29 + 2 - slot * 13, buttonY - 5
					- (skillReady[slot] ? GameCanvas.frameCount % 4 == 3 ? 2 : GameCanvas.frameCount % 4 : 0), 20);
			if (transformTimer <= 0 && slot == 2) {
				buttonX += 10;
				buttonY += 18;
				graphics.setClip(buttonX + slot * 29, buttonY, 7, 10);
				graphics.drawImage(ImageBank2.images[smallDigits], buttonX + slot * 29 - 84, buttonY, 20);
				GraphicsUtil.drawImageNumberAligned(graphics, smallDigits, transformCharges + buffs[8] < 0 ? 0 : transformCharges + buffs[8],
						buttonX + slot * 29 + 7, buttonY, 7, 0, 0, 20);
			}
		}

		if (chapter != -1) {
			GraphicsUtil.drawImageNumberAligned(graphics, levelDigits, level, 2, 2,
					ImageBank2.images[levelDigits].getWidth() / 10, 1, 3, 20);
		}

		if (world.objects[world.selectedIndex].invincible > 0 && cutsceneFrame < 0) {
			int iconX = world.objects[world.selectedIndex].x - ImageBank2.images[shieldIcon].getWidth() / 4 - world.camera.posX;
			int iconY = world.objects[world.selectedIndex].y - 100 - world.camera.posY;
			graphics.setClip(iconX, iconY, ImageBank2.images[shieldIcon].getWidth() / 2, ImageBank2.images[shieldIcon].getHeight());
			graphics.drawImage(ImageBank2.images[shieldIcon],
					iconX - (GameCanvas.frameCount % 4 / 2 == 0 ? ImageBank2.images[shieldIcon].getWidth() / 2 : 0), iconY, 20);
		}

		// The go arrow flashes while paused, unless the hero is within 136 px of the right end of
		// a map whose tiles are 16 px wide.
		if (paused && cutsceneFrame < 0 && GameCanvas.battleState < 0
				&& world.objects[world.selectedIndex].x <= (Level.mapWidth << 4) - 120 - 16 && GameCanvas.frameCount % 12 / 6 == 0) {
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[goArrow], 230, 50, 24);
		}

		if (comboTimer > 0 && comboHits > 1) {
			int panelX = 240 - ImageBank2.images[comboPanel].getWidth();
			int textY = 56;
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[comboPanel], panelX, 56, 20);
			// In the first two frames after a hit, the count pops 1 px left and 2 px up.
			if (comboTimer > 26) {
				--panelX;
				textY -= 2;
			}

			GraphicsUtil.drawImageNumberAligned(graphics, comboDigits, comboHits, panelX - 1, textY,
					ImageBank2.images[comboDigits].getWidth() / 10, -1, 0, 24);
		}

		if (curtainOffset > 0) {
			curtainOffset += 10;
			if (curtainOffset > 50) {
				curtainOffset = 50;
			}

			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, curtainOffset);
			graphics.fillRect(0, 320 - curtainOffset, 240, curtainOffset);
		} else if (curtainOffset < 0) {
			curtainOffset += 10;
			if (curtainOffset >= 0) {
				curtainOffset = 0;
			}

			graphics.setClip(0, 0, 240, 320);
			graphics.setColor(0);
			graphics.fillRect(0, 0, 240, -curtainOffset);
			graphics.fillRect(0, 320 + curtainOffset, 240, -curtainOffset);
		}

		game.drawOverlay(graphics);
		if (hasPending > 0) {
			// The total is centred: 120 - digit width * digits / 2. Example: 15 px digits and 1234
			// give x 90.
			GraphicsUtil.drawNumber(graphics, criticalDigits, lastPendingTotal, 120 - ImageBank2.images[criticalDigits].getWidth() / 10
					* new StringBuffer().append(lastPendingTotal).toString().length() / 2, 50, hasPending);
			if (++hasPending > 25) {
				hasPending = 0;
			}
		}
	}

	/**
	 * Draws a bar of w px for val of max, with the recent damage trailing behind it. The hero bar
	 * is tiled from images at the left; the enemy bar fills from the right. The trailing amount
	 * drains by max / 25 each call.
	 */
	private void drawHealthBar(Graphics g, int x, int y, int w, int val, int max, int color, boolean heroBar, int headImg, int bodyImg)
	{
		if(val > max)
			val = max;
		
		// Example: val 300, max 600, w 101 gives 50 px.
		int hp = val * w / max;
		final int flash = heroBar ? w * heroDamageFlash / max : w * enemyDamageFlash / max;
		
		// a non-empty bar always shows at least one pixel
		if(hp == 0 && color > 0 && val > 0)
			hp = 1;
		int x2 = 0;
		
		if(hp > 0)
			if(heroBar)
			{
				g.setClip(x, y, hp, 11);
				g.drawImage(ImageBank2.images[headImg], x, y, 20);
				
				int width;
				// Body tiles scroll with the frame count; drawing starts one tile to the left so
				// the clip is always covered.
				x2 = -(GameCanvas.frameCount % (width = ImageBank2.images[bodyImg].getWidth()));
				for(; x2 < x+hp; x2 += width)
				  g.drawImage(ImageBank2.images[bodyImg], x+x2, y+1, 20);
				g.setClip(0, 0, 240, 320);
			}
			else
				GameCanvas.drawColorBars(g, new int[]{ 0xFF5B29, 1, 0xFFD8B3, 1, 0xFF9B6C, 1, 0xCB0A00, 1, 0xF01100, 1, 0xFF2E07, 1, 0xFF602E, 1 }, x + w - hp - 1, y, hp + 1, true);

		// Colour -1, used by the energy bar, draws no trailing part and drains nothing.
		if(color > -1)
		{
			if(heroBar)
			{
				g.setColor(color);
				g.fillRect(x + hp, y, flash, 11);
			}
			else
			{
				g.setColor(color);
				g.fillRect(x + w - hp - flash, y, flash, 7);
			}
			if(heroBar)
			{
				if(heroDamageFlash > 0)
				{
					heroDamageFlash -= (max / 25);
					if(heroDamageFlash < 0)
					{
						heroDamageFlash = 0;
						return;
					}
				}
			} else
			if(enemyDamageFlash > 0)
			{
				enemyDamageFlash -= (max / 25);
				if(enemyDamageFlash < 0)
					enemyDamageFlash = 0;
			}
		}
	}
	
	/**
	 * Starts a damage number in the first free of 20 floating-text slots; with none free, it is
	 * dropped.
	 */
	private void addEffect(int unit, int value, int critical)
	{
		for(int l = 0; l < 20; l++)
		{
			if(world.floatingTexts[l].active != 0)
				continue;
			world.floatingTexts[l].spawn(unit, value, critical);
			return;
		}

	}

	/**
	 * Same slot search for a coloured text.
	 */
	private void addEffectText(int unit, String text, int color)
	{
		for(int l = 0; l < 20; l++)
		{
			if(world.floatingTexts[l].active != 0)
				continue;
			world.floatingTexts[l].spawnText(unit, text, color);
			return;
		}

	}

	/**
	 * Same slot search for a sprite effect at the unit. Hit sparks (160, 4) land up to 20 px
	 * across and 25 px up or down from it.
	 */
	private void addEffectAt(int unit, short effect, int animation)
	{
		byte xOff = 0;
		byte yOff = 0;
		if(effect == 160 && animation == 4)
		{
			xOff = (byte)(-20 + GraphicsUtil.randomIndex(40));
			yOff = (byte)(-25 + GraphicsUtil.randomIndex(50));
		}
		for(int l = 0; l < 20; l++)
		{
			if(world.floatingTexts[l].active != 0)
				continue;
			world.floatingTexts[l].spawnSprite(effect, animation, world.objects[unit].x+ xOff, world.objects[unit].y+ yOff);
			return;
		}

	}
	
    /**
     * Claims the first slot from objectCount whose state is 0 or below, up to objectCount +
     * freeSlots - 2. It sets the slot up as type objectType and returns its index, or -1 when none
     * is free. Combat units (type 25 or below) get stats and a start; other types are placed
     * relative to the owner, direction and extra.
     */
    public final int spawnObject(int owner, short objectType, int x, int y, int extra, int direction)
    {
        int i = world.objectCount;
        do
        {
            if(world.objects[i].state <= 0)
            {
            world.objects[i].setType(objectType);
            if(objectType <= 25)
            {
                world.objects[i].startState = 2;
                int statLevel = 0;
			
                // Stat level: 5 * level in endless mode, 5 * chapter in chapter mode, extra on
                // scripted stages. Example: chapter 3 gives 15.
                if(chapter != -1)
                    if(chapter == 0)
                        statLevel = 5 * BattleScene.level;
                    else
                        statLevel = 5 * chapter;
                else
                    statLevel = extra;
                GameBalance.initStats(world.objects[i], statLevel);
                world.objects[i].startFacing = (byte)direction;
                world.objects[i].reset();
                world.objects[i].x = x;
                world.objects[i].y = y;

                // Units spawned by an owner above index 5 raise the owner's event flag when they
                // die.
                if(world.objects[i].hasEventAction)
                    if(owner > 5)
                    {
                        world.objects[i].eventAction.direction = -17;
                        world.objects[i].eventAction.cooldown = world.objects[owner].objectId;
                        world.objects[i].eventAction.score = 2;
                    }
                if(objectType == 21)
                {
                    // Type 21 gets a tenth of its hp.
                    world.objects[i].maxHp = world.objects[i].maxHp / 10 + 1;
                    world.objects[i].hp = world.objects[i].maxHp;
                    world.objects[i].frame = 0;
                }
                return i;
            } else
            {
                GameBalance.initStats(world.objects[i], 0);
                if(owner > -1)
                    world.objects[i].eventAction = world.objects[owner].eventAction;
                world.objects[i].yOffset = 0;
                if(objectType == 93)
                    world.objects[i].targetX = owner;
                // Negative extra places the object on the hero (types 72, 73 and 80 spread 60 px
                // across and 40 px up or down). Its magnitude becomes the attack.
                if(extra < 0)
                {
                    world.objects[i].animDir = 1;
                    if(objectType == 72 || objectType == 73 || objectType == 80) {
                        world.objects[i].x = world.objects[world.selectedIndex].x - 60 + GraphicsUtil.randomIndex(120);
                        world.objects[i].y = world.objects[world.selectedIndex].y - 40 + GraphicsUtil.randomIndex(80);
                    } else {
                    	world.objects[i].x = world.objects[world.selectedIndex].x;
                    	world.objects[i].y = world.objects[world.selectedIndex].y;
                    }
                    extra = (short)Math.abs(extra);
                } else
                {
                    world.objects[i].animDir = (byte)direction;

                    if(objectType == 90)
                    {
	                	// Type 90 starts at the view centre with four times the attack.
	                	world.objects[i].x = world.camera.posX + 120;
	                	extra <<= 2;
                    } else
                    if(objectType != 75 && (direction == 1 || direction == 3))
                    {
                    	int diff = 10;
                    	
                    	switch(objectType)
						{
						case 75:
							diff = 70;
							break;
						case 92:
							y--;
							diff = 25;
							break;
						}
						// Sideways shots start ahead of x in the facing direction: 10 px, or 25 px
						// and 1 px higher for type 92.
						world.objects[i].x = x - ((world.objects[i].getFrameOffset() << 1) - 1) * diff;
                    }
                    else
                    	world.objects[i].x = x;
                    world.objects[i].y = y;
                    if(objectType == 71)
                        world.objects[i].yOffset = 60;
                    else
                    if(objectType == 74)
                    {
                        world.objects[i].yOffset = 60;
                        world.objects[i].targetX = world.objects[world.selectedIndex].x - 10 + GraphicsUtil.randomIndex(20);
                        world.objects[i].targetY = world.objects[world.selectedIndex].y - 10 + GraphicsUtil.randomIndex(20);
                    }
                }
                if(objectType == 47)
                {
                    world.objects[i].setAnim(extra);
                    extra = 0;
                } else
                if(objectType >= 41 && objectType <= 50 || objectType >= 101 && objectType <= 111 || objectType == 162 || objectType == 75 || objectType == 90 ||
                   objectType == 71 || objectType == 73
                   || objectType == 93 || objectType == 80)
                {
                    world.objects[i].setAnim(1);
                } else if(objectType == 88) {
                	if(direction==0) {
                		world.objects[i].setAnim(1);
                	} else {
                		world.objects[i].setAnim(4);
                	}
                } else if(objectType == 89) {
                	if(direction==0) {
                		world.objects[i].setAnim(1);
                	} else {
                		world.objects[i].targetX = bulletAnimOffset;
                		world.objects[i].setAnim(4+bulletAnimOffset);
                		bulletAnimOffset += 2;
                	}
                } else if(objectType == 91) {
                	if(direction==0||direction==2) {
                		world.objects[i].setAnim(1);
                	} else {
                		world.objects[i].setAnim(3+world.objects[i].getFrameOffset());
                	}
                } else if(objectType == 94) {
                	if(direction==-1) {
                		world.objects[i].setAnim(1);
                	} else {
                		world.objects[i].setAnim(3+world.objects[i].getFrameOffset());
                		world.objects[i].stateTimer = 4;
                	}
                } else if(objectType == 96) {
                	world.objects[i].setAnim(3+world.objects[i].getFrameOffset());
                	world.objects[i].stateTimer = 60;
                } else
                {
                    world.objects[i].setAnim(3+world.objects[i].getFrameOffset());
                }
                // A nonzero extra replaces the attack from initStats.
                if(extra != 0)
                    world.objects[i].attack = extra;

				if(owner >= 0)
					world.objects[i].team = world.objects[owner].team;
				else
					world.objects[i].team = 0;

                // startState by type: 7 for 70 to 84, 2 for pickups and units, 6 from 85 up.
                // collectVisibleObjects uses 6 and 7 to remove such objects once off screen.
                if(world.objects[i].type >= 70 && world.objects[i].type <= 84)
                    world.objects[i].startState = 7;
                else
                if(world.objects[i].type >= 41 && world.objects[i].type <= 50 || world.objects[i].type >= 101 && world.objects[i].type <= 111)
                    world.objects[i].startState = 2;
                else
                if(world.objects[i].type <= 25)
                {
                    world.objects[i].startState = 2;
                    world.objects[i].dropsLoot = 1;
					setAction(i, world.objects[i].state);
                } else
                if(world.objects[i].type >= 85)
                    world.objects[i].startState = 6;
                switch(objectType)
                {
                case 71: // 'G'
                    world.objects[i].stateTimer = 5;
                    world.objects[i].hp = 100;
                    break;

                case 74: // 'J'
                    world.objects[i].stateTimer = 16;
                    break;
                }
                return i;
            }
            }
            i++;
        } while(i != world.objectCount + GameData.freeSlots - 1);

		System.out.println("Bullet overflow.");
		return -1;
    }

    /**
     * Updates each listed active object and then the floating texts. During cutscenes, other than
     * the 31-frame one, enemy-type units only update while hurt, dying or knocked down.
     */
    private void updateObjects()
    {
        for(int i = activeCount -1; i >= 0; i--)
        {
			int index = activeIndices[i];

            if(world.objects[index].state != 0)
            {
                if(world.objects[index].type > 5 && world.objects[index].type <= 25)
                {
                    if(cutsceneFrame >= 0 && cutsceneLength != 31)
                    {
                        if(world.objects[index].state == 5||world.objects[index].state == 6||world.objects[index].state == 10||world.objects[index].state == 11)
                            world.objects[index].update();
                    } else
                        world.objects[index].update();
                } else
                    world.objects[index].update();
                if(world.objects[index].type == 162)
                {
                    // A type-162 object that reaches stage 2 bursts into four type-47 pickups,
                    // with animations 1 to 4 across 152 px, and vanishes.
                    if(world.objects[index].stage == 2)
                    {
                        spawnObject(index, (short)47, world.objects[index].x - 76, world.objects[index].y, 1, 0);
                        spawnObject(index, (short)47, world.objects[index].x - 46, world.objects[index].y, 2, 0);
                        spawnObject(index, (short)47, world.objects[index].x + 35, world.objects[index].y, 3, 0);
                        spawnObject(index, (short)47, world.objects[index].x + 76, world.objects[index].y, 4, 0);
                        world.objects[index].state = 0;
                    }
                }
            }
            // Attack cooldowns and fades count down only on the combat page.
            if(page == 41)
            {
                if(world.objects[index].attackCooldown > 0)
                	world.objects[index].attackCooldown--;
                if(world.objects[index].fade > 0)
                	world.objects[index].fade--;
            }
            // Knocked-down units slide 10 px per frame away from their facing, plus their lane
            // shift, unless stunned.
            if(world.objects[index].state == 11 && world.objects[index].stunTimer <= 0)
				moveUnit(index, world.objects[index].x + ((world.objects[index].getFrameOffset() << 1) - 1) * 10, world.objects[index].y + world.objects[index].laneShift, 10 + Math.abs(world.objects[index].laneShift), false);
        }

		for(int i = 19; i >= 0; i--)
		{
			if(world.floatingTexts[i].active != 0)
				world.floatingTexts[i].update();
		}

    }

    /**
     * Rebuilds activeIndices from the whole pool. It lists objects within 160 px of the 240x320
     * view and objects of type 5 or more anywhere. It ticks every status timer, deals burn damage,
     * removes off-screen projectiles and sorts the list.
     */
    private void collectVisibleObjects()
    {
		activeCount = 0;
		
        for(int j = world.objectCount + GameData.freeSlots - 1; j >= 0; j--)
        {
            boolean listed = false;
            if(world.objects[j].x >= world.camera.posX - 160 && world.objects[j].x <= world.camera.posX + 240 + 160 && world.objects[j].y >= world.camera.posY - 160 && world.objects[j].y <= world.camera.posY + 320 + 160)
            {
				listed = true;
				activeIndices[activeCount++] = j;
            }
            else
            {
                // Objects with startState 6 or 7 that leave the margin are reset to state 0,
                // except types 36 to 40.
                if((world.objects[j].startState == 6 || world.objects[j].startState == 7) && (world.objects[j].type < 36 || world.objects[j].type > 40))
					setAction(j, (byte)0);
                if(world.objects[j].type == 40 || world.objects[j].type >= 5)
                {
					listed = true;
					activeIndices[activeCount++] = j;
                }
            }

            if(world.objects[j].state > 1)
            {
                if(world.objects[j].dotTimer > 0)
                {
                	world.objects[j].dotTimer--;
					if(!listed)
					{
						activeIndices[activeCount++] = j;
						listed = true;
					}
					// damage over time every 18 ticks
                    if(world.objects[j].hp > 0 && world.objects[j].dotTimer % 18 == 0 && (j != world.selectedIndex || world.objects[j].state < 7))
                    {
                    	short burnDamage = world.objects[j].dotDamage;
                        
                        addEffect(j, burnDamage, 0);
                        // Lethal burns go through changeHp so death handling runs; others subtract
                        // directly without a hit reaction.
                        if(burnDamage >= world.objects[j].hp)
                            changeHp(j, -burnDamage, false);
                        else
                        	world.objects[j].hp -= burnDamage;
                    }
                }
                if(world.objects[j].stunTimer > 0)
                	world.objects[j].stunTimer--;
                if(world.objects[j].rootTimer > 0)
                	world.objects[j].rootTimer--;
                if(world.objects[j].weakenTimer > 0)
                	world.objects[j].weakenTimer--;
                if(world.objects[j].silenceTimer > 0)
                	world.objects[j].silenceTimer--;
            }
        }
		
		// order by layer, then by y
		for(int i = activeCount-1; i > 0; i--)
		{
			for(int j = i-1; j >= 0; j--)
			{
				// Pairs are swapped so higher priority, then larger y, come first. drawScene draws
				// from the end, so those land on top.
				if(world.objects[activeIndices[i]].priority > world.objects[activeIndices[j]].priority || (world.objects[activeIndices[i]].priority == world.objects[activeIndices[j]].priority && world.objects[activeIndices[i]].y > world.objects[activeIndices[j]].y))
				{
					int swap = activeIndices[i];
					activeIndices[i] = activeIndices[j];
					activeIndices[j] = swap;
				}
			}
		}
    }

    /**
     * Sets up the shared text panel 180 px wide for a message. Multi-line text starts at -height
     * so it scrolls up from below.
     */
    public static void showMessage(String text, int height)
    {
        GameCanvas.textPanel.setSize(180, height);
		GameCanvas.textPanel.setFont(GameCanvas.largeFont);
		GameCanvas.textPanel.setText(text);
		GameCanvas.textPanel.setColor(2677654);
		
        GameCanvas.cursor  = 0;
        if(GameCanvas.textPanel.getLineCount() > 1)
            GameCanvas.cursor  = -height;
    }
    
    /**
     * Draws the message at x 30, clipped to 180 px by h. Multi-line text scrolls 2 px per call and
     * wraps after its height plus 10.
     */
    public static void drawMessage(Graphics g, int x, int y, int w, int h)
    {
    	
    	g.setClip(30, y, 180, h);
    	if(GameCanvas.textPanel.getLineCount() > 1)
    	{
    		GameCanvas.cursor  += 2;
    		if(GameCanvas.cursor  > GameCanvas.textPanel.getHeight() + 10)
    			GameCanvas.cursor  = -h;
    		GameCanvas.textPanel.paint(g, 30, y - GameCanvas.cursor);
    	}
    	else
    	{
    		GameCanvas.textPanel.paint(g, 30, y);
    	}
    }
    
    /**
     * Opens one skill cast; flushPending closes it.
     */
    private static void incrementPending(int cardId)
    {
        pendingAction++;
    }

    private static void addPendingValue(int amount)
    {
        pendingTotal += amount;
    }

    /**
     * Closes one cast. When none remain, it publishes the summed damage for a 25-frame display and
     * heals buffs[0] percent of it, capped at maxHp. Example: 500 with buffs[0] 10 heals 50. An
     * empty total shows nothing.
     */
    public static void flushPending()
    {
    	pendingAction--;
        if(pendingAction <= 0)
        {
            lastPendingTotal = pendingTotal;
            pendingTotal = 0;
            hasPending = 1;
            pendingAction = 0;
            if(lastPendingTotal <= 0)
            {
                hasPending = 0;
                return;
            }
            if(buffs[0] > 0)
            {
                SpriteTables.current.hp += (lastPendingTotal * buffs[0]) / 100;
                if(SpriteTables.current.hp > SpriteTables.current.maxHp)
                    SpriteTables.current.hp = SpriteTables.current.maxHp;
            }
        }
    }
	
}
