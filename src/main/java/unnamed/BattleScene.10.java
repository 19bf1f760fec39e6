package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScene {

	private void drawScene(Graphics graphics) {
		graphics.setClip(0, 0, 240, 320);
		if (BackgroundScroller.stageIndex >= 0) {
			bulletTypes.paintLayers(graphics, BackgroundScroller.stageTable[BackgroundScroller.stageIndex], world.hud.posX,
					world.hud.posY);
		} else {
			world.paint(graphics, 0, world.hud.posX + aggression,
					world.hud.posY + (aggression < 0 ? 0 : aggression));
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

		if (activeEffect >= 0) {
			if (GameCanvas.gameState == -7) {
				++activeEffect;
			}
			if (activeEffect >= cutsceneLength) {
				activeEffect = -1;
			} else {
				graphics.setClip(0, 0, 240, 320);
				graphics.setColor(cutsceneColors[flashPattern[activeEffect >= flashPattern.length ? 0 : activeEffect]]);
				graphics.fillRect(0, 0, 240, 320);
				if (cutsceneLength == 92 && GameCanvas.gameState == -7) {
					if (activeEffect == 91) {
						// End of the transformation: upgrade the selected unit and refill its bars
						score = reloadMax + buffs[7];
						world.objects[world.selectedIndex].type += 3;
						GameCanvas.savedHero = (byte) world.objects[world.selectedIndex].type;
						attackPhase = (short) (world.objects[world.selectedIndex].attack / 5);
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
					} else if (activeEffect == 68) {
						GameCanvas.spawnParticles(-1, 200, world.objects[world.selectedIndex].x
								+ (world.objects[world.selectedIndex].getFrameOffset() == 0 ? 3 : -3) - world.hud.posX,
								world.objects[world.selectedIndex].y - 88 - world.hud.posY, 90, 90, 3, false);
					} else if (activeEffect == 10) {
						// Each drop: angle, distance, angle step, distance step, sprite frame
						this.rainDrops = new short[200];

						for (int i = 0; i < this.rainDrops.length; i += 5) {
							this.rainDrops[i] = (short) GraphicsUtil.randomIndex(360);
							this.rainDrops[i + 1] = (short) (320 + GraphicsUtil.randomIndex(400));
							this.rainDrops[i + 2] = 7;
							this.rainDrops[i + 3] = 15;
							this.rainDrops[i + 4] = (short) GraphicsUtil.randomIndex(3);
						}
					} else if (activeEffect > 10 && this.rainDrops != null) {
						boolean done = true;

						for (int i = 0; i < this.rainDrops.length; i += 5) {
							if (this.rainDrops[i + 1] > 0) {
								this.rainDrops[i + 1] -= this.rainDrops[i + 3];
								this.rainDrops[i] += this.rainDrops[i + 2];
								if (this.rainDrops[i + 1] <= 0) {
									this.rainDrops[i + 1] = 0;
								} else {
									done = false;
									int drawX = world.objects[world.selectedIndex].x - 8 - world.hud.posX
											+ Trig.cos(this.rainDrops[i], this.rainDrops[i + 1]);
									int drawY = world.objects[world.selectedIndex].y - world.hud.posY - 90
											+ Trig.sin(this.rainDrops[i], this.rainDrops[i + 1]);
									graphics.setClip(drawX, drawY, 16, 16);
									graphics.drawImage(ImageBank2.images[cursorImage], drawX - (this.rainDrops[i + 4] << 4), drawY, 0);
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
						graphics.drawImage(ImageBank2.images[hoverIndex],
								world.objects[shadowUnit].x - (world.hud.posX + aggression),
								world.objects[shadowUnit].y - (world.hud.posY + (aggression >> 1)), 3);
					}
				}
			}

			if ((world.objects[unit].type <= 25 || activeEffect <= -1)
					&& (activeEffect <= -1 || !(cutsceneLength > 80 && unit != world.selectedIndex))) {
				if (world.objects[unit].type >= 41 && world.objects[unit].type <= 50) {
					if (world.objects[unit].lastHit >= 40 || GameCanvas.frameCount % 4 <= 1) {
						world.objects[unit].paint(graphics, world.hud.posX + aggression, world.hud.posY + (aggression >> 1));
					}
				} else if (world.objects[unit].state == 6 && GameCanvas.frameCount % 4 > 1) {
					if (world.objects[unit].type > 25) {
						world.objects[unit].paint(graphics, world.hud.posX + aggression, world.hud.posY + (aggression >> 1));
						this.drawUnitEffects(graphics, unit);
					}
				} else if (unit != world.selectedIndex || world.objects[unit].blink <= 5 || GameCanvas.frameCount % 2 <= 0) {
					if (world.objects[unit].type == 161) {
						if (paused) {
							world.objects[unit].paint(graphics, world.hud.posX + aggression,
									world.hud.posY + (aggression >> 1));
						}
					} else {
						world.objects[unit].paint(graphics, world.hud.posX + aggression, world.hud.posY + (aggression >> 1));
						this.drawUnitEffects(graphics, unit);
					}
				}

				if (unit == world.selectedIndex && score > 0 && score <= 100) {
					GraphicsUtil.drawImageNumberAligned(graphics, chargeIcon, score / 20 + 1,
							world.objects[unit].x - ImageBank2.images[chargeIcon].getWidth() / 20 - world.hud.posX,
							world.objects[unit].y - world.hud.posY - 80,
							ImageBank2.images[chargeIcon].getWidth() / 10, 1, 0, 0);
				}
			}
		}

		for (int i = 0; i < 20; ++i) {
			if (world.particles[i].active != 0) {
				if (world.particles[i].kind == 160
						&& (world.particles[i].mode == 1 || world.particles[i].mode == 3)) {
					world.particles[i].x = world.objects[world.selectedIndex].x;
					world.particles[i].y = world.objects[world.selectedIndex].y;
				}

				world.particles[i].paint(graphics, world.hud.posX, world.hud.posY);
			}
		}

		if (BackgroundScroller.stageIndex >= 0 && activeEffect < 0) {
			graphics.setClip(0, 0, 240, 320);
			bulletTypes.paintLayers(graphics, BackgroundScroller.variantTable[BackgroundScroller.stageIndex], world.hud.posX,
					world.hud.posY);
		}

		if (aggression != 0) {
			if (world.hud.posX == 0 && aggression < 0) {
				graphics.setColor(0);
				graphics.setClip(0, 0, aggression, 320);
				graphics.fillRect(0, 0, aggression, 320);
			} else if (world.hud.posX == (Level.levelIndex << world.shiftX) - 240 && aggression > 0) {
				graphics.setColor(0);
				graphics.setClip(240 - aggression, 0, aggression, 320);
				graphics.fillRect(240 - aggression, 0, aggression, 320);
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
		if (alignment > -1) {
			int bannerImage = -1;
			switch (bannerKind) {
			case 0:
				bannerImage = hoverIndex2;
				break;
			case 1:
				bannerImage = overlayImage;
				break;
			case 2:
				bannerImage = dragIndex;
				break;
			case 3:
				bannerImage = focusIndex;
				break;
			case 4:
				bannerImage = badgeImage;
				break;
			case 5:
				bannerImage = markerImage;
				break;
			default:
				break;
			}

			int bannerWidth = ImageBank2.images[bannerImage].getWidth();
			int bannerHeight = ImageBank2.images[bannerImage].getHeight();
			int stripHeight = ImageBank2.images[activeIndex].getHeight();
			int duration = 10;
			if (bannerKind == 5) {
				duration = 36;
			}

			graphics.clipRect(0, 0, 240, 320);
			graphics.setColor(13034751);
			graphics.fillRect(0, 42, 240, stripHeight + 2);
			graphics.setColor(5994);
			graphics.fillRect(0, 43, 240, stripHeight);
			if (alignment > duration + 8) {
				alignment = -2;
			} else if (alignment <= 4) {
				graphics.drawImage(ImageBank2.images[activeIndex], 240 - 240 * (4 - alignment) / 4, 43, 24);
			} else if (alignment <= 8) {
				graphics.drawImage(ImageBank2.images[activeIndex], 240, 43, 24);
				graphics.setClip(4, 42 + (stripHeight + 2 - bannerHeight) / 2, bannerWidth, bannerHeight);
				graphics.drawImage(ImageBank2.images[bannerImage], 4,
						bannerHeight + 42 + (stripHeight + 2 - bannerHeight) / 2 + bannerHeight * (8 - alignment) / 4, 36);
			} else {
				graphics.drawImage(ImageBank2.images[activeIndex], 240, 43, 24);
				graphics.drawImage(ImageBank2.images[bannerImage], 4, bannerHeight + 42 + (stripHeight + 2 - bannerHeight) / 2, 36);
			}

			++alignment;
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

		int digitWidth = ImageBank2.images[frameImage].getWidth() / 13;
		if (effectId > -1) {
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[iconTex13], 110, 18, 20);
			graphics.setColor(0);
			graphics.fillRect(118, 18, 96, 13);
			graphics.setColor(5789784);
			graphics.fillRect(118, 19, 96, 11);
			graphics.setColor(16711167);
			graphics.fillRect(118, 20, 96, 9);
			graphics.setColor(0);
			graphics.fillRect(118, 21, 96, 7);
			this.drawHealthBar(graphics, 118, 21, 84, world.objects[effectId].hp,
					world.objects[effectId].maxHp, 16685722, false, -1, -1);
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[iconTex11], 200, 0, 20);
			if (world.objects[effectId].hp > 0 || GameCanvas.frameCount % 4 > 1) {
				try {
					if (world.objects[effectId].type <= 25) {
						graphics.drawImage(ImageBank2.images[slotIds[world.objects[effectId].type]], 204, 4, 20);
					}
				} catch (RuntimeException e) {
					// a portrait that cannot be drawn is skipped
				}
			}

			if (world.objects[effectId].type <= 25) {
				graphics.setClip(203, 30, digitWidth << 1, 10);
				graphics.drawImage(ImageBank2.images[frameImage], 203 - digitWidth * 10, 30, 20);
				GraphicsUtil.drawImageNumberAligned(graphics, frameImage, world.objects[effectId].rank,
						203 + ((digitWidth << 1) + 1), 30, digitWidth, 1, 2, 20);
			}
		}

		int hudY = 320 - ImageBank2.images[iconTex01].getHeight();
		graphics.setClip(0, 0, 240, 320);
		graphics.drawImage(ImageBank2.images[iconTex01], 0, hudY, 20);
		this.drawHealthBar(graphics, 44, hudY + 19, 101, world.objects[world.selectedIndex].hp,
				world.objects[world.selectedIndex].maxHp, 13242641, true, healthFrame, healthFill);
		this.drawHealthBar(graphics, 44, hudY + 35, 101, GameCanvas.progress, GameCanvas.maxProgress, -1, true, activeSlot,
				goldFill);
		graphics.drawImage(ImageBank2.images[commanderIcon], 1, hudY + 10, 20);
		if (score > 1) {
			int flameWidth = ImageBank2.images[iconTex12].getWidth() / 4;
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
				flameHeight = ImageBank2.images[iconTex12].getHeight() * score / 10;
			} else {
				flameHeight = ImageBank2.images[iconTex12].getHeight();
			}

			graphics.setClip(0,
					320 - ImageBank2.images[iconTex12].getHeight(),
					flameWidth, flameHeight);
			graphics.drawImage(ImageBank2.images[iconTex12],
					0 - GameCanvas.frameCount % 8 / 2 * flameWidth,
					320 - ImageBank2.images[iconTex12].getHeight(),
					20);
		}

		int digitFontWidth = ImageBank2.images[coinIcon].getWidth() / 10;
		GraphicsUtil.drawImageNumberAligned(graphics, coinIcon, world.objects[world.selectedIndex].rank, 49,
				hudY + 45, digitFontWidth, -2, 2, 20);
		graphics.setClip(71, hudY + 50,
				72 * GameCanvas.heroExp[GameCanvas.currentHero]
						/ GameBalance.calcBaseValue(world.objects[world.selectedIndex].rank), 4);
		graphics.drawImage(ImageBank2.images[experienceBar], 71, hudY + 50, 20);
		int buttonX = 153;
		int buttonY = 290;
		boolean[] ready = new boolean[] { GameCanvas.progress >= GameBalance.BASE_RATES[0],
				GameCanvas.progress >= GameBalance.BASE_RATES[1],
				score <= 0 ? difficulty + buffs[8] > 0 : GameCanvas.progress >= GameBalance.BASE_RATES[2] };

		for (int slot = 0; slot < 3; ++slot) {
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[buttonBack], buttonX + slot * 29, buttonY, 20);
			graphics.setClip(buttonX + slot * 29 + 6, buttonY + 7, 16, 16);
			graphics.drawImage(ImageBank2.images[buttonOverlay], buttonX + slot * 29 + 6 - 16 * (slot + (score > 0 ? 3 : 0)),
					buttonY + 7 - (ready[slot] ? 0 : 16), 20);
			graphics.setClip(buttonX + slot * 29 + 2, buttonY - 5 - (ready[slot] ? GameCanvas.frameCount % 4 == 3 ? 2
					: GameCanvas.frameCount % 4 : 0), 13, 15);
			graphics.drawImage(ImageBank2.images[buttonIcon], buttonX + slot * 29 + 2 - slot * 13, buttonY - 5
					- (ready[slot] ? GameCanvas.frameCount % 4 == 3 ? 2 : GameCanvas.frameCount % 4 : 0), 20);
			if (score <= 0 && slot == 2) {
				buttonX += 10;
				buttonY += 18;
				graphics.setClip(buttonX + slot * 29, buttonY, 7, 10);
				graphics.drawImage(ImageBank2.images[frameImage], buttonX + slot * 29 - 84, buttonY, 20);
				GraphicsUtil.drawImageNumberAligned(graphics, frameImage, difficulty + buffs[8] < 0 ? 0 : difficulty + buffs[8],
						buttonX + slot * 29 + 7, buttonY, 7, 0, 0, 20);
			}
		}

		if (chapter != -1) {
			GraphicsUtil.drawImageNumberAligned(graphics, coinIcon, level, 2, 2,
					ImageBank2.images[coinIcon].getWidth() / 10, 1, 3, 20);
		}

		if (world.objects[world.selectedIndex].invincible > 0 && activeEffect < 0) {
			int iconX = world.objects[world.selectedIndex].x - ImageBank2.images[iconTex33].getWidth() / 4 - world.hud.posX;
			int iconY = world.objects[world.selectedIndex].y - 100 - world.hud.posY;
			graphics.setClip(iconX, iconY, ImageBank2.images[iconTex33].getWidth() / 2, ImageBank2.images[iconTex33].getHeight());
			graphics.drawImage(ImageBank2.images[iconTex33],
					iconX - (GameCanvas.frameCount % 4 / 2 == 0 ? ImageBank2.images[iconTex33].getWidth() / 2 : 0), iconY, 20);
		}

		if (paused && activeEffect < 0 && GameCanvas.battleState < 0
				&& world.objects[world.selectedIndex].x <= (Level.levelIndex << 4) - 120 - 16 && GameCanvas.frameCount % 12 / 6 == 0) {
			graphics.setClip(0, 0, 240, 320);
			graphics.drawImage(ImageBank2.images[alarmIcon], 230, 50, 24);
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

		GameCanvas game = this.game;
		game.drawOverlay(graphics);
		if (hasPending > 0) {
			GraphicsUtil.drawNumber(graphics, panelImage, lastPendingTotal, 120 - ImageBank2.images[panelImage].getWidth() / 10
					* new StringBuffer().append(lastPendingTotal).toString().length() / 2, 50, hasPending);
			if (++hasPending > 25) {
				hasPending = 0;
			}
		}
	}

}
