package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScene {
	private GameCanvas canvas;
	Level world;
	public static BackgroundScroller container;
	private static short bossIndex = -1;
	private static short titleTimer = -1;
	private static int objectName = -1;
	public static short[] extra = new short[9];
	private static int popupValue = 0;
	private static int popupTimer = 0;
	private static byte fadeStep = 0;
	private static byte cooldown = 0;
	private static byte curtainOffset = 0;
	public static byte limit = 99;
	public static short reloadCap = 0;
	public static int chance = 1;
	public static int score = 0;
	public static int reloadMax = 300;
	public static byte level;
	private static boolean paused = false;
	public static boolean cheatMode = false;
	public static boolean forcePaused = false;
	public static byte batteryValue = -1;
	public static byte[] cropHeights;
	public static short boss = 0;
	public static short timer = 0;
	private static short alertValue = 0;
	private static byte alertTimer = 0;
	public static int chargeIcon = -1;
	private static int digitFont = -1;
	public static int popupFont = -1;
	private static int smallDigitFont = -1;
	private static int hudPanel = -1;
	private static int hpBarImage = -1;
	private static int energyBarImage = -1;
	private static int hpBarCap = -1;
	private static int energyBarCap = -1;
	private static int portraitFrame = -1;
	private static int chargeFill = -1;
	private static int skillButton = -1;
	private static int expBar = -1;
	private static int skillLabels = -1;
	private static int bossFrame = -1;
	private static int chargeFlame = -1;
	private static int bossBarIcon = -1;
	private static int skillIcons = -1;
	public static int goArrow = -1;
	private static int alertPanel = -1;
	private static int alertFont = -1;
	private static int shieldIcon = -1;
	private static int shadowImage = -1;
	private static int winScreen = -1;
	private static int levelFailedBackground = -1;
	private static int textDecorBottom = -1;
	private static int bannerStrip = -1;
	private static int textDecorTop = -1;
	private static int clearBanner = -1;
	private static int warningBanner = -1;
	private static int backdrop = -1;
	private static int rainSprite = -1;
	public static int[] unitPortraits = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
			-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
	protected int delay;
	private int objectCount;
	private int[] drawOrder;
	public static int shakeOffset;
	private int offsetX;
	private int offsetY;
	public byte bulletEnergy;
	public static boolean autoAttack;
	public static byte displayMode;
	private int[] layoutTable;
	byte choice = 0;
	private byte bannerFrame;
	private byte bannerKind;
	private int cutsceneFrame;
	private int cutsceneLength;
	private int[] cutsceneColors;
	private short[] rainDrops;

	private void drawScene(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		if (BackgroundScroller.sceneIndex >= 0) {
			container.paintLayers(graphics, BackgroundScroller.backLayers[BackgroundScroller.sceneIndex], world.camera.curX,
					world.camera.curY);
		} else {
			world.paintMap(graphics, 0, world.camera.curX + shakeOffset,
					world.camera.curY + (shakeOffset < 0 ? 0 : shakeOffset));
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
						score = reloadMax + extra[7];
						world.objects[world.selectedIndex].type += 3;
						GameCanvas.savedHero = (byte) world.objects[world.selectedIndex].type;
						reloadCap = (short) (world.objects[world.selectedIndex].exp / 5);
						world.objects[world.selectedIndex].reattach();
						world.objects[world.selectedIndex].state = 2;
						world.objects[world.selectedIndex].anim = -1;
						world.objects[world.selectedIndex].setAnim(1 + world.objects[world.selectedIndex].getFrameOffset());
						GameBalance.applyUpgrade(world.objects[world.selectedIndex], 0, (byte) 0);
						world.objects[world.selectedIndex].hp += world.objects[world.selectedIndex].maxHp * 3 / 10;
						if (world.objects[world.selectedIndex].hp > world.objects[world.selectedIndex].maxHp) {
							world.objects[world.selectedIndex].hp = world.objects[world.selectedIndex].maxHp;
						}
						if ((GameCanvas.progress += GameCanvas.maxProgress * 3 / 10) > GameCanvas.maxProgress) {
							GameCanvas.progress = GameCanvas.maxProgress;
						}
						this.resetUnits(false);
					} else if (cutsceneFrame == 68) {
						GameCanvas.spawnParticles(-1, 200, world.objects[world.selectedIndex].x
								+ (world.objects[world.selectedIndex].getFrameOffset() == 0 ? 3 : -3) - world.camera.curX,
								world.objects[world.selectedIndex].y - 88 - world.camera.curY, 90, 90, 3, false);
					} else if (cutsceneFrame == 10) {
						// Each drop: angle, distance, angle step, distance step, sprite frame
						this.rainDrops = new short[200];

						for (int i = 0; i < this.rainDrops.length; i += 5) {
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
									int drawX = world.objects[world.selectedIndex].x - 8 - world.camera.curX
											+ Trig.cos(this.rainDrops[i], this.rainDrops[i + 1]);
									int drawY = world.objects[world.selectedIndex].y - world.camera.curY - 90
											+ Trig.sin(this.rainDrops[i], this.rainDrops[i + 1]);
									graphics.setClip(drawX, drawY, 16, 16);
									graphics.drawImage(ImageBank2.images[rainSprite], drawX - (this.rainDrops[i + 4] << 4), drawY, 0);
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

		for (int i = objectCount - 1; i >= 0; --i) {
			int unit = drawOrder[i];
			if (shadowsPending && world.objects[unit].priority == 1) {
				// Shadows of all ground-level units are drawn once, before the first of them
				shadowsPending = false;
				graphics.setClip(0, 0, 240, 320);

				for (int order = i; order >= 0; --order) {
					int shadowUnit = drawOrder[order];
					if (world.objects[shadowUnit].priority > 1) {
						break;
					}

					if (world.objects[shadowUnit].type <= 35 && world.objects[shadowUnit].state != 0
							&& world.objects[shadowUnit].state != 1) {
						graphics.drawImage(ImageBank2.images[shadowImage],
								world.objects[shadowUnit].x - (world.camera.curX + shakeOffset),
								world.objects[shadowUnit].y - (world.camera.curY + (shakeOffset >> 1)), 3);
					}
				}
			}

			if ((world.objects[unit].type <= 25 || cutsceneFrame <= -1)
					&& (cutsceneFrame <= -1 || !(cutsceneLength > 80 && unit != world.selectedIndex))) {
				if (world.objects[unit].type >= 41 && world.objects[unit].type <= 50) {
					if (world.objects[unit].lastHit >= 40 || GameCanvas.frameCount % 4 <= 1) {
						world.objects[unit].paint(graphics, world.camera.curX + shakeOffset, world.camera.curY + (shakeOffset >> 1));
					}
				} else if (world.objects[unit].state == 6 && GameCanvas.frameCount % 4 > 1) {
					if (world.objects[unit].type > 25) {
						world.objects[unit].paint(graphics, world.camera.curX + shakeOffset, world.camera.curY + (shakeOffset >> 1));
						this.drawUnitEffects(graphics, unit);
					}
				} else if (unit != world.selectedIndex || world.objects[unit].delay <= 5 || GameCanvas.frameCount % 2 <= 0) {
					if (world.objects[unit].type == 161) {
						if (paused) {
							world.objects[unit].paint(graphics, world.camera.curX + shakeOffset,
									world.camera.curY + (shakeOffset >> 1));
						}
					} else {
						world.objects[unit].paint(graphics, world.camera.curX + shakeOffset, world.camera.curY + (shakeOffset >> 1));
						this.drawUnitEffects(graphics, unit);
					}
				}

				if (unit == world.selectedIndex && score > 0 && score <= 100) {
					GraphicsUtil.drawImageNumberAligned(graphics, chargeIcon, score / 20 + 1,
							world.objects[unit].x - ImageBank2.images[chargeIcon].getWidth() / 20 - world.camera.curX,
							world.objects[unit].y - world.camera.curY - 80,
							ImageBank2.images[chargeIcon].getWidth() / 10, 1, 0, 0);
				}
			}
		}

		for (int i = 0; i < 20; ++i) {
			if (world.parts[i].active != 0) {
				if (world.parts[i].kind == 160
						&& (world.parts[i].mode == 1 || world.parts[i].mode == 3)) {
					world.parts[i].x = world.objects[world.selectedIndex].x;
					world.parts[i].y = world.objects[world.selectedIndex].y;
				}

				world.parts[i].paint(graphics, world.camera.curX, world.camera.curY);
			}
		}

		if (BackgroundScroller.sceneIndex >= 0 && cutsceneFrame < 0) {
			graphics.setClip(0, 0, 240, 320);
			container.paintLayers(graphics, BackgroundScroller.frontLayers[BackgroundScroller.sceneIndex], world.camera.curX,
					world.camera.curY);
		}

		if (shakeOffset != 0) {
			if (world.camera.curX == 0 && shakeOffset < 0) {
				graphics.setColor(0);
				graphics.setClip(0, 0, shakeOffset, 320);
				graphics.fillRect(0, 0, shakeOffset, 320);
			} else if (world.camera.curX == (Level.typeX << world.modeCode) - 240 && shakeOffset > 0) {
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
		if (bannerFrame > -1) {
			int bannerImage = -1;
			switch (bannerKind) {
			case 0:
				bannerImage = winScreen;
				break;
			case 1:
				bannerImage = levelFailedBackground;
				break;
			case 2:
				bannerImage = textDecorBottom;
				break;
			case 3:
				bannerImage = textDecorTop;
				break;
			case 4:
				bannerImage = clearBanner;
				break;
			case 5:
				bannerImage = warningBanner;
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
			if (bannerFrame > duration + 8) {
				bannerFrame = -2;
			} else if (bannerFrame <= 4) {
				graphics.drawImage(ImageBank2.images[bannerStrip], 240 - 240 * (4 - bannerFrame) / 4, 43, 24);
			} else if (bannerFrame <= 8) {
				graphics.drawImage(ImageBank2.images[bannerStrip], 240, 43, 24);
				graphics.setClip(4, 42 + (stripHeight + 2 - bannerHeight) / 2, bannerWidth, bannerHeight);
				graphics.drawImage(ImageBank2.images[bannerImage], 4,
						bannerHeight + 42 + (stripHeight + 2 - bannerHeight) / 2 + bannerHeight * (8 - bannerFrame) / 4, 36);
			} else {
				graphics.drawImage(ImageBank2.images[bannerStrip], 240, 43, 24);
				graphics.drawImage(ImageBank2.images[bannerImage], 4, bannerHeight + 42 + (stripHeight + 2 - bannerHeight) / 2, 36);
			}

			++bannerFrame;
		}

		if (cooldown > 0) {
			--cooldown;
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

		if (fadeStep > -4) {
			if (fadeStep < 0) {
				GraphicsUtil.drawScalablePanel(graphics,
						backdrop, fadeStep * 12, fadeStep * 12, 240 + fadeStep * -24,
						320 + fadeStep * -24, -100);
			} else {
				GraphicsUtil.drawScalablePanel(graphics, backdrop, 0, 0, 240, 320, -100);
			}

			--fadeStep;
		}

		int digitWidth = ImageBank2.images[smallDigitFont].getWidth() / 13;
		if (bossIndex > -1) {
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[bossBarIcon], 110, 18, 20);
			graphics.setColor(0);
			graphics.fillRect(118, 18, 96, 13);
			graphics.setColor(5789784);
			graphics.fillRect(118, 19, 96, 11);
			graphics.setColor(16711167);
			graphics.fillRect(118, 20, 96, 9);
			graphics.setColor(0);
			graphics.fillRect(118, 21, 96, 7);
			this.drawHealthBar(graphics, 118, 21, 84, world.objects[bossIndex].hp,
					world.objects[bossIndex].maxHp, 16685722, false, -1, -1);
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[bossFrame], 200, 0, 20);
			if (world.objects[bossIndex].hp > 0 || GameCanvas.frameCount % 4 > 1) {
				try {
					if (world.objects[bossIndex].type <= 25) {
						graphics.drawImage(ImageBank2.images[unitPortraits[world.objects[bossIndex].type]], 204, 4, 20);
					}
				} catch (RuntimeException e) {
					// a portrait that cannot be drawn is skipped
				}
			}

			if (world.objects[bossIndex].type <= 25) {
				graphics.setClip(203, 30, digitWidth << 1, 10);
				graphics.drawImage(ImageBank2.images[smallDigitFont], 203 - digitWidth * 10, 30, 20);
				GraphicsUtil.drawImageNumberAligned(graphics, smallDigitFont, world.objects[bossIndex].energy,
						203 + ((digitWidth << 1) + 1), 30, digitWidth, 1, 2, 20);
			}
		}

		int hudY = 320 - ImageBank2.images[hudPanel].getHeight();
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(ImageBank2.images[hudPanel], 0, hudY, 20);
		this.drawHealthBar(graphics, 44, hudY + 19, 101, world.objects[world.selectedIndex].hp,
				world.objects[world.selectedIndex].maxHp, 13242641, true, hpBarImage, hpBarCap);
		this.drawHealthBar(graphics, 44, hudY + 35, 101, GameCanvas.progress, GameCanvas.maxProgress, -1, true, energyBarImage,
				energyBarCap);
		graphics.drawImage(ImageBank2.images[portraitFrame], 1, hudY + 10, 20);
		if (score > 1) {
			int flameWidth = ImageBank2.images[chargeFlame].getWidth() / 4;
			int fillHeight;
			if ((fillHeight = score * 42 / reloadMax) <= 0) {
				fillHeight = 1;
			}

			if (fillHeight > 42) {
				fillHeight = 42;
			}

			graphics.setClip(4, hudY + 12 + 42 - fillHeight, 42, fillHeight);
			graphics.drawImage(ImageBank2.images[chargeFill], 4, hudY + 12, 20);
			int flameHeight;
			if (score < 10) {
				flameHeight = ImageBank2.images[chargeFlame].getHeight() * score / 10;
			} else {
				flameHeight = ImageBank2.images[chargeFlame].getHeight();
			}

			graphics.setClip(0,
					320 - ImageBank2.images[chargeFlame].getHeight(),
					flameWidth, flameHeight);
			graphics.drawImage(ImageBank2.images[chargeFlame],
					0 - GameCanvas.frameCount % 8 / 2 * flameWidth,
					320 - ImageBank2.images[chargeFlame].getHeight(),
					20);
		}

		int digitFontWidth = ImageBank2.images[digitFont].getWidth() / 10;
		GraphicsUtil.drawImageNumberAligned(graphics, digitFont, world.objects[world.selectedIndex].energy, 49,
				hudY + 45, digitFontWidth, -2, 2, 20);
		graphics.setClip(71, hudY + 50,
				72 * GameCanvas.heroExp[GameCanvas.currentHero]
						/ GameBalance.calcBaseValue(world.objects[world.selectedIndex].energy), 4);
		graphics.drawImage(ImageBank2.images[expBar], 71, hudY + 50, 20);
		int buttonX = 153;
		int buttonY = 290;
		boolean[] ready = new boolean[] { GameCanvas.progress >= GameBalance.defaultCosts[0],
				GameCanvas.progress >= GameBalance.defaultCosts[1],
				score <= 0 ? chance + extra[8] > 0 : GameCanvas.progress >= GameBalance.defaultCosts[2] };

		for (int slot = 0; slot < 3; ++slot) {
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[skillButton], buttonX + slot * 29, buttonY, 20);
			graphics.setClip(buttonX + slot * 29 + 6, buttonY + 7, 16, 16);
			graphics.drawImage(ImageBank2.images[skillIcons], buttonX + slot * 29 + 6 - 16 * (slot + (score > 0 ? 3 : 0)),
					buttonY + 7 - (ready[slot] ? 0 : 16), 20);
			graphics.setClip(buttonX + slot * 29 + 2, buttonY - 5 - (ready[slot] ? GameCanvas.frameCount % 4 == 3 ? 2
					: GameCanvas.frameCount % 4 : 0), 13, 15);
			graphics.drawImage(ImageBank2.images[skillLabels], buttonX + slot * 29 + 2 - slot * 13, buttonY - 5
					- (ready[slot] ? GameCanvas.frameCount % 4 == 3 ? 2 : GameCanvas.frameCount % 4 : 0), 20);
			if (score <= 0 && slot == 2) {
				buttonX += 10;
				buttonY += 18;
				graphics.setClip(buttonX + slot * 29, buttonY, 7, 10);
				graphics.drawImage(ImageBank2.images[smallDigitFont], buttonX + slot * 29 - 84, buttonY, 20);
				GraphicsUtil.drawImageNumberAligned(graphics, smallDigitFont, chance + extra[8] < 0 ? 0 : chance + extra[8],
						buttonX + slot * 29 + 7, buttonY, 7, 0, 0, 20);
			}
		}

		if (batteryValue != -1) {
			GraphicsUtil.drawImageNumberAligned(graphics, digitFont, level, 2, 2,
					ImageBank2.images[digitFont].getWidth() / 10, 1, 3, 20);
		}

		if (world.objects[world.selectedIndex].invincible > 0 && cutsceneFrame < 0) {
			int iconX = world.objects[world.selectedIndex].x - ImageBank2.images[shieldIcon].getWidth() / 4 - world.camera.curX;
			int iconY = world.objects[world.selectedIndex].y - 100 - world.camera.curY;
			graphics.setClip(iconX, iconY, ImageBank2.images[shieldIcon].getWidth() / 2, ImageBank2.images[shieldIcon].getHeight());
			graphics.drawImage(ImageBank2.images[shieldIcon],
					iconX - (GameCanvas.frameCount % 4 / 2 == 0 ? ImageBank2.images[shieldIcon].getWidth() / 2 : 0), iconY, 20);
		}

		if (paused && cutsceneFrame < 0 && GameCanvas.pendingEvent < 0
				&& world.objects[world.selectedIndex].x <= (Level.typeX << 4) - 120 - 16 && GameCanvas.frameCount % 12 / 6 == 0) {
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[goArrow], 230, 50, 24);
		}

		if (alertTimer > 0 && alertValue > 1) {
			int panelX = 240 - ImageBank2.images[alertPanel].getWidth();
			int textY = 56;
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[alertPanel], panelX, 56, 20);
			if (alertTimer > 26) {
				--panelX;
				textY -= 2;
			}

			GraphicsUtil.drawImageNumberAligned(graphics, alertFont, alertValue, panelX - 1, textY,
					ImageBank2.images[alertFont].getWidth() / 10, -1, 0, 24);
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

		GameCanvas game = this.canvas;
		game.drawOverlay(graphics);
		if (popupTimer > 0) {
			GraphicsUtil.drawNumber(graphics, popupFont, popupValue, 120 - ImageBank2.images[popupFont].getWidth() / 10
					* new StringBuffer().append(popupValue).toString().length() / 2, 50, popupTimer);
			if (++popupTimer > 25) {
				popupTimer = 0;
			}
		}
	}

}
