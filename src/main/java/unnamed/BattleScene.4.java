package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScene {

	private Game game;
	GameWorld world;
	private static short[][] grid;
	public static BulletType bulletTypes;
	private static short saveSlot = -1;
	private static int effectId = -1;
	public static short[] buffs = new short[9];
	public static byte limit = 99;
	public static short attackPhase = 0;
	public static int difficulty = 1;
	public static int score = 0;
	public static byte[] buffer = new byte[13];
	public static byte level;
	private static boolean paused = false;
	public static boolean paused2 = false;
	public static boolean bossWave = false;
	public static byte variant = 0;
	public static byte chapter = -1;
	public static byte[] tileBuffer;
	public static short highScore = -1;
	public static short timer = 0;
	public static byte bossSpawns = 0;
	public static byte difficulty2 = 4;
	public static byte cursorX;
	public static byte cursorY;
	public static int imageIdC = -1;
	private static int flashTimer = -1;
	public static int alarmIcon = -1;
	private static int buttonIcon = -1;
	private static int hoverIndex = -1;
	private static int activeIndex = -1;
	private static int focusIndex = -1;
	private static int mapIdA = -1;
	private static int mapIdB = -1;
	public static int[] slotIds = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	protected int delay;
	protected int nextPhase;
	private int lastScreen;
	private int scrollTarget;
	public static short combo;
	public static int fade;
	private int activeCount;
	private int[] activeIndices;
	// queue of held direction hotkeys, newest first, -1 when empty
	public static byte[] hotkeys;
	public int row;
	public int actionArg;
	private int argB;
	private short argA;
	private static int holdTimer;
	public static int aggression;
	public static boolean ready = true;
	private static byte aiFlags;
	public byte bulletEnergy;
	public static boolean autoAttack;
	private byte freezeTimer;
	private boolean busy = false;
	private static int[] idTable;
	private static boolean confirmed;
	byte toolbarEffect = 0;
	private static int counter;
	private byte alignment;
	private byte bannerKind;
	private int activeEffect;
	private int cutsceneLength;
	private int[] cutsceneColors;
	private byte bonusPhase;

	public final void keyPressed(int key) {
		switch (this.delay) {
			case 41:
				if (this.nextPhase == this.delay && this.freezeTimer == 0 && Game.fadeTimer == 0) {
					int action;
					switch (action = Game.filterKey(key)) {
						case 1:
							if (((aiFlags & 1) == 1 || (aiFlags & 2) == 2)
									&& this.world.units[this.world.selected].hp > 0
									&& this.world.units[this.world.selected].cooldown <= 0
									&& this.world.units[this.world.selected].stun <= 0
									&& (this.world.units[this.world.selected].kind == 2 || this.world.units[this.world.selected].kind == 3)) {
								if (Game.progress >= SkillCosts.values[0]) {
									Game.progress -= SkillCosts.values[0];
									cursorX = 0;
									setAction(this.world.selected, (byte) 7);
									incrementPending(1);
									if (this.alignment < 0) {
										this.alignment = 0;
										this.bannerKind = (byte) (score <= 0 ? 0 : 3);
										this.activeEffect = 0;
										this.cutsceneLength = 2;
										this.cutsceneColors[0] = 16777215;
										this.cutsceneColors[1] = 16777215;
									}
								} else {
									showUnitMessage(this.world.selected, Strings.alerts[9], Palette.warning);
								}
							}
							break;
						case 2:
							if (this.world.units[this.world.selected].kind == 2 || this.world.units[this.world.selected].kind == 3
									|| this.world.units[this.world.selected].kind == 4 || this.world.units[this.world.selected].kind == 7
									|| this.world.units[this.world.selected].kind == 8 || this.world.units[this.world.selected].kind == 9
									|| this.world.units[this.world.selected].kind == 5 || this.world.units[this.world.selected].kind == 10) {
								for (int i = 3; i > 0; i--) {
									hotkeys[i] = hotkeys[i - 1];
								}
								hotkeys[0] = 0;
								removeDuplicateHotkey();
							}
							break;
						case 3:
							if (((aiFlags & 1) == 1 || (aiFlags & 2) == 2)
									&& this.world.units[this.world.selected].hp > 0
									&& this.world.units[this.world.selected].cooldown <= 0
									&& this.world.units[this.world.selected].stun <= 0
									&& (this.world.units[this.world.selected].kind == 2 || this.world.units[this.world.selected].kind == 3)) {
								if (Game.progress >= SkillCosts.values[1]) {
									Game.progress -= SkillCosts.values[1];
									cursorX = 0;
									setAction(this.world.selected, (byte) 8);
									this.world.units[this.world.selected].action = -1;
									incrementPending(1);
									if (this.alignment < 0) {
										this.alignment = 0;
										this.bannerKind = (byte) (score <= 0 ? 1 : 4);
										this.activeEffect = 0;
										this.cutsceneLength = 2;
										this.cutsceneColors[0] = 16777215;
										this.cutsceneColors[1] = 16777215;
									}
								} else {
									showUnitMessage(this.world.selected, Strings.alerts[9], Palette.warning);
								}
							}
							break;
						case 4:
							if (this.world.units[this.world.selected].kind == 2 || this.world.units[this.world.selected].kind == 3
									|| this.world.units[this.world.selected].kind == 4 || this.world.units[this.world.selected].kind == 7
									|| this.world.units[this.world.selected].kind == 8 || this.world.units[this.world.selected].kind == 9
									|| this.world.units[this.world.selected].kind == 5 || this.world.units[this.world.selected].kind == 10) {
								for (int i = 3; i > 0; i--) {
									hotkeys[i] = hotkeys[i - 1];
								}
								hotkeys[0] = 3;
								removeDuplicateHotkey();
							}
							break;
						case 5:
							if ((aiFlags & 1) == 1 || (aiFlags & 2) == 2) {
								if (this.world.units[this.world.selected].cooldown <= 0) {
									if (this.world.units[this.world.selected].hp > 0 && this.world.units[this.world.selected].stun <= 0
											&& (this.world.units[this.world.selected].kind == 2 || this.world.units[this.world.selected].kind == 3)
											&& (cursorY < 1 || cursorX < difficulty2)) {
										setAction(this.world.selected, (byte) 4);
										if (cursorY > 0) {
											cursorX++;
											this.world.units[this.world.selected].addDuration(5 + this.world.units[this.world.selected].bonusDuration() + (cursorX - 1 << 1));
											this.busy = true;
										} else {
											cursorX = 1;
											cursorY = 0;
										}
										this.world.units[this.world.selected].action = -1;
									}
								} else if (this.world.units[this.world.selected].cooldown > 15) {
									this.world.units[this.world.selected].cooldown -= 10;
									if (this.world.units[this.world.selected].cooldown < 15) {
										this.world.units[this.world.selected].cooldown = 14;
									}
								}
							}
							autoAttack = true;
							break;
						case 6:
							if (this.world.units[this.world.selected].kind == 2 || this.world.units[this.world.selected].kind == 3
									|| this.world.units[this.world.selected].kind == 4 || this.world.units[this.world.selected].kind == 7
									|| this.world.units[this.world.selected].kind == 8 || this.world.units[this.world.selected].kind == 9
									|| this.world.units[this.world.selected].kind == 5 || this.world.units[this.world.selected].kind == 10) {
								for (int i = 3; i > 0; i--) {
									hotkeys[i] = hotkeys[i - 1];
								}
								hotkeys[0] = 1;
								removeDuplicateHotkey();
							}
							break;
						case 7:
							if (((aiFlags & 1) == 1 || (aiFlags & 2) == 2)
									&& this.world.units[this.world.selected].hp > 0
									&& this.world.units[this.world.selected].cooldown <= 0
									&& this.world.units[this.world.selected].stun <= 0
									&& (this.world.units[this.world.selected].kind == 2 || this.world.units[this.world.selected].kind == 3)) {
								if (score <= 0) {
									if (difficulty > -buffs[8]) {
										difficulty -= 1;
										cursorX = 0;
										setAction(this.world.selected, (byte) 9);
										this.world.units[this.world.selected].action = -1;
										this.bannerKind = 2;
										this.alignment = 0;
										this.activeEffect = 0;
										this.cutsceneLength = 92;
										this.cutsceneColors[0] = 0;
										this.cutsceneColors[1] = 0;
									} else {
										showUnitMessage(this.world.selected, Strings.alerts[10], Palette.warning);
									}
								} else if (Game.progress >= SkillCosts.values[2]) {
									Game.progress -= SkillCosts.values[2];
									cursorX = 0;
									setAction(this.world.selected, (byte) 9);
									this.world.units[this.world.selected].action = -1;
									incrementPending(1);
									Game.transition = 1;
									Game.targetX = 320;
									Game.targetY = 400;
									Game.transSpeed = 15;
									Game.transSpeedDefault = 30;
									Game.transTimer = 37;
									Game.transTick = 0;
									if (this.alignment < 0) {
										this.alignment = 0;
										this.bannerKind = 5;
										this.activeEffect = 0;
										this.cutsceneLength = 2;
										this.cutsceneColors[0] = 16777215;
										this.cutsceneColors[1] = 16777215;
									}
								} else {
									showUnitMessage(this.world.selected, Strings.alerts[9], Palette.warning);
								}
							}
							break;
						case 8:
							if (this.world.units[this.world.selected].kind == 2 || this.world.units[this.world.selected].kind == 3
									|| this.world.units[this.world.selected].kind == 4 || this.world.units[this.world.selected].kind == 7
									|| this.world.units[this.world.selected].kind == 8 || this.world.units[this.world.selected].kind == 9
									|| this.world.units[this.world.selected].kind == 5 || this.world.units[this.world.selected].kind == 10) {
								for (int i = 3; i > 0; i--) {
									hotkeys[i] = hotkeys[i - 1];
								}
								hotkeys[0] = 2;
								removeDuplicateHotkey();
							}
							break;
						case 10:
							if (this.world.units[this.world.selected].hp > 0) {
								for (int i = 0; i < hotkeys.length; i++) {
									hotkeys[i] = -1;
								}
								Game.battleState = -6;
							}
							break;
						case 11:
							if (this.world.units[this.world.selected].hp > 0 && this.world.units[this.world.selected].kind != 9) {
								this.game.selectedIndex = 0;
								Game.battleState = -11;
								for (int i = 0; i < hotkeys.length; i++) {
									hotkeys[i] = -1;
								}
							}
							break;
						default:
							break;
					}
				}
				break;
			case 43:
				switch (key) {
					case 5:
					case 10:
					case 11:
						counter = -14;
						this.nextPhase = 44;
						break;
					default:
						break;
				}
				break;
			case 45:
				switch (key) {
					case 5:
						Game.cursor++;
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
					case 4:
					case 6:
						if (this.toolbarEffect == 1) {
							this.toolbarEffect = 2;
						} else if (this.toolbarEffect == 2) {
							this.toolbarEffect = 1;
						}
						break;
					case 10:
						if (this.lastScreen == 46) {
							this.nextPhase = 46;
						} else {
							this.nextPhase = 41;
						}
						break;
					default:
						break;
				}
				break;
			case 50:
				switch (key) {
					case 10:
						release();
						this.nextPhase = 44;
						counter = -10;
						this.game.dirty = true;
						int points = level * 100 + timer * 5;
						Game.dialog.submit(0, points);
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
						if ((grid[cellY][cellX] & 0x40) != 0) {
							combo = GameConfig.levels[level][0];
							fade = -2;
							this.nextPhase = 40;
							if (paused2 = (grid[cellY][cellX] & 0x10) != 0) {
								grid[cellY][cellX] -= 16;
							}
							if (bossWave = (grid[cellY][cellX] & 0x20) != 0) {
								grid[cellY][cellX] -= 32;
							}
							grid[cellY][cellX] += 64;
							RandomUtil.propagateWalls(grid, cellX, cellY);
							grid[0][0] = (short) cellX;
							grid[0][1] = (short) cellY;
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
						this.nextPhase = 41;
						break;
					default:
						break;
				}
				break;
			case 63:
				if (bonusPhase == 0) {
					switch (key) {
						case 5:
						case 10:
							this.game.dirty = true;
							counter = -14;
							this.nextPhase = 44;
							break;
						default:
							break;
					}
				}
				break;
			default:
				break;
		}
		if (this.nextPhase < 40) {
			Game.battleState = this.nextPhase;
			this.nextPhase = this.delay;
		}
	}

	public final void keyReleased(int key) {
		int keyCode = -1;
		if (this.delay == 41) {
			switch (key) {
				case 2:
					keyCode = 0;
					break;
				case 4:
					keyCode = 3;
					break;
				case 5:
					keyCode = 4;
					break;
				case 6:
					keyCode = 1;
					break;
				case 8:
					keyCode = 2;
					break;
				default:
					break;
			}
			if (keyCode != -1) {
				int tmp;
				for (tmp = 0; tmp < 4 && hotkeys[tmp] != keyCode; tmp++) {
				}
				for (; tmp < 3; tmp++) {
					hotkeys[tmp] = hotkeys[tmp + 1];
				}
				hotkeys[3] = -1;
				return;
			}
		}
	}

	private static void removeDuplicateHotkey() {
		for (int i = 3; i > 0; i--) {
			if (hotkeys[i] == hotkeys[0]) {
				for (int j = i; j < 3; j++) {
					hotkeys[j] = hotkeys[j + 1];
				}
				hotkeys[3] = -1;
			}
		}
	}

	private void leaveScene() {
		boolean restore = true;
		if ((this.lastScreen == 46) || (this.lastScreen == 41)) {
			if ((this.actionArg > -1) && (this.actionArg < 20)) {
				Audio.play(this.actionArg);
			}
			this.nextPhase = this.lastScreen;
		} else if (this.lastScreen == -1) {
			restore = false;
			this.nextPhase = 0;
		}
		if (restore) {
			if (this.argA > 0) {
				loadFrame(this.argA, this.argB);
			}
		}
		for (int i = 0; i < idTable.length; i++) {
			if (idTable[i] != -1) {
				ImageBank.release(idTable[i]);
				idTable[i] = -1;
			}
		}
		ImageBank.flush();
	}

	private void tick() {
		Game.update((byte) 1);
		if (Game.fadeTimer > 0) {
			Game.fadeTimer -= 1;
			if (Game.fadeTimer == 1) {
				this.nextPhase = this.scrollTarget;
			}
			return;
		}
		if (Game.fadeTimer < 0) {
			Game.fadeTimer += 1;
			return;
		}
		if ((this.activeEffect > -1) && (this.cutsceneLength == 31)) {
			if (Game.frameCount % 2 == 0) {
				return;
			}
		}
		if (holdTimer > 0) {
			holdTimer -= 1;
			if (holdTimer > 0) {
				aggression = (Game.frameCount % 4 - 2);
				if (aggression == -2) {
					aggression = 0;
				}
				aggression <<= 1;
			} else {
				aggression = 0;
			}
		}
		Audio.update();
		updateAndSortBullets();
		updateBullets();
		if (confirmed) {
			for (int i = this.activeCount - 1; i >= 0; i--) {
				int j = this.activeIndices[i];
				if (this.world.units[j].kind != 0) {
					refreshUnit(j);
				}
				if ((this.world.units[j].kind == 6)
						&& (this.world.units[j].frame >= 6)
						&& (this.world.units[j].frame <= 25)
						&& (this.world.units[j].phase == 1)
						&& (this.world.units[j].active)
						&& (this.world.units[j].link.state == -26)
						&& (Game.eventTimer <= -1)) {
					spawnBullet(j, (short) 162, this.world.units[j].x, this.world.units[j].y + 1, 0, 0);
					spawnBullet(j, (short) 48, this.world.units[j].x, this.world.units[j].y, 0, 0);
				}
			}
		}
		for (int i = this.activeCount - 1; i >= 0; i--) {
			int j = this.activeIndices[i];
			if ((this.world.units[j].kind != 3) || (this.world.units[j].waypoint <= -1)) {
				continue;
			}
			if (moveUnit(j, this.world.waypoints[this.world.units[j].waypoint].x, this.world.waypoints[this.world.units[j].waypoint].y, this.world.units[j].speed, true)) {
				continue;
			}
			if (isSlotOpen(this.world.waypoints[this.world.units[j].waypoint].flags, 1)) {
				fireTrigger(this.world.waypoints[this.world.units[j].waypoint], resolveTarget(this.world.waypoints[this.world.units[j].waypoint], j, -1), -1);
			}
			this.world.units[j].waypoint = this.world.waypoints[this.world.units[j].waypoint].next;
		}
		this.world.timeline.update();
	}

	private void paintMap(Graphics g) {
		Game.drawBackground(g);
		Game.drawLabel(g, Strings.titles[5], true);
		int fixX = (240 - grid[1].length * 24) / 2;
		int fixY = 55 + (168 - grid.length * 24) / 2;
		// the tile sheet holds 18 frames side by side
		int tileW = ImageBank.images[mapIdA].getWidth() / 18;
		int tileH = ImageBank.images[mapIdA].getHeight();
		for (int y = 1; y < grid.length; y++) {
			for (int x = 0; x < grid[y].length; x++) {
				short bgmIndex = 0;
				if ((grid[y][x] & 0x10) != 0) {
					bgmIndex = 16;
				} else if ((grid[y][x] & 0x20) != 0) {
					bgmIndex = 17;
				} else if ((grid[y][x] & 0x40) != 0) {
					bgmIndex = 18;
				} else if ((grid[y][x] & 0x80) != 0) {
					bgmIndex = (short) (grid[y][x] & 0xF);
				}
				if (!(bgmIndex > 0)) {
					continue;
				}
				g.setClip(fixX + x * tileW, fixY + (y - 1) * tileH, tileW, tileH);
				g.drawImage(ImageBank.images[mapIdA], fixX + x * tileW - (bgmIndex - 1) * tileW, fixY + (y - 1) * tileH, 20);
			}
		}
		int curr = Game.frameCount % 4 == 3 ? 1 : Game.frameCount % 4;
		RandomUtil.drawScalablePanel(g, mapIdB, fixX + grid[0][2] * tileW - curr, fixY + (grid[0][3] - 1) * tileH - curr, tileW + (curr << 1), tileH + (curr << 1), -100);
		for (int i = 0; i < 3; i++) {
			g.setClip(40, 216 + i * 20, 24, 24);
			g.drawImage(ImageBank.images[mapIdA], 40 - (i + 15) * 24, 216 + i * 20, 20);
			g.setClip(0, 0, 240, 320);
			g.setColor(3079849);
			g.drawString(Strings.hints[i], 66, 216 + i * 20, 20);
		}
		Game.drawSideArrow(g, 0, 240, 320, (byte) 1);
		Game.drawSideArrow(g, 0, 240, 320, (byte) 2);
	}

	private void finishScene() {
		this.game.menuIndex = 0;
		release();
		for (int i = 0; i < Game.particles.length; i++) {
			if (Game.particles[i] != null) {
				Game.particles[i] = null;
			}
		}
		Game.inGame = false;
		if (counter == 0) {
			Game.battleState = -6;
			return;
		}
		Game.battleState = counter;
	}

	private void commitSelection() {
		for (int i = 0; i < slotIds.length; i++) {
			ImageBank.release(slotIds[i]);
			slotIds[i] = -1;
		}
		aiFlags = 1;
		this.world.load(new StringBuffer(String.valueOf(combo)).toString());
		short music = GameConfig.levels[level][2];
		if (paused2) {
			music = 5;
		} else if (chapter >= 0) {
			music = 2;
		}
		if (Game.sound.play(1, music)) {
			Game.soundState = 2;
		}
		this.world.begin(0, false);
		paused = false;
	}

}
