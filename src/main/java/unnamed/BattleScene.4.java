package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScene {

	public final void keyPressed(int key) {
		switch (this.delay) {
			case 41:
				if (this.nextPhase == this.delay && this.freezeTimer == 0 && GameCanvas.fadeTimer == 0) {
					int action;
					switch (action = GameCanvas.filterKey(key)) {
						case 1:
							if (((aiFlags & 1) == 1 || (aiFlags & 2) == 2)
									&& this.world.objects[this.world.selectedIndex].hp > 0
									&& this.world.objects[this.world.selectedIndex].vy <= 0
									&& this.world.objects[this.world.selectedIndex].stun <= 0
									&& (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3)) {
								if (GameCanvas.progress >= GameBalance.BASE_RATES[0]) {
									GameCanvas.progress -= GameBalance.BASE_RATES[0];
									cursorX = 0;
									setAction(this.world.selectedIndex, (byte) 7);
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
									addEffectText(this.world.selectedIndex, Texts.alerts[9], Palette.warning);
								}
							}
							break;
						case 2:
							if (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3
									|| this.world.objects[this.world.selectedIndex].state == 4 || this.world.objects[this.world.selectedIndex].state == 7
									|| this.world.objects[this.world.selectedIndex].state == 8 || this.world.objects[this.world.selectedIndex].state == 9
									|| this.world.objects[this.world.selectedIndex].state == 5 || this.world.objects[this.world.selectedIndex].state == 10) {
								for (int i = 3; i > 0; i--) {
									colorBuffer[i] = colorBuffer[i - 1];
								}
								colorBuffer[0] = 0;
								removeDuplicateHotkey();
							}
							break;
						case 3:
							if (((aiFlags & 1) == 1 || (aiFlags & 2) == 2)
									&& this.world.objects[this.world.selectedIndex].hp > 0
									&& this.world.objects[this.world.selectedIndex].vy <= 0
									&& this.world.objects[this.world.selectedIndex].stun <= 0
									&& (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3)) {
								if (GameCanvas.progress >= GameBalance.BASE_RATES[1]) {
									GameCanvas.progress -= GameBalance.BASE_RATES[1];
									cursorX = 0;
									setAction(this.world.selectedIndex, (byte) 8);
									this.world.objects[this.world.selectedIndex].lastHit = -1;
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
									colorBuffer[i] = colorBuffer[i - 1];
								}
								colorBuffer[0] = 3;
								removeDuplicateHotkey();
							}
							break;
						case 5:
							if ((aiFlags & 1) == 1 || (aiFlags & 2) == 2) {
								if (this.world.objects[this.world.selectedIndex].vy <= 0) {
									if (this.world.objects[this.world.selectedIndex].hp > 0 && this.world.objects[this.world.selectedIndex].stun <= 0
											&& (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3)
											&& (cursorY < 1 || cursorX < difficulty2)) {
										setAction(this.world.selectedIndex, (byte) 4);
										if (cursorY > 0) {
											cursorX++;
											this.world.objects[this.world.selectedIndex].setAnim(5 + this.world.objects[this.world.selectedIndex].getFrameOffset() + (cursorX - 1 << 1));
											this.busy = true;
										} else {
											cursorX = 1;
											cursorY = 0;
										}
										this.world.objects[this.world.selectedIndex].lastHit = -1;
									}
								} else if (this.world.objects[this.world.selectedIndex].vy > 15) {
									this.world.objects[this.world.selectedIndex].vy -= 10;
									if (this.world.objects[this.world.selectedIndex].vy < 15) {
										this.world.objects[this.world.selectedIndex].vy = 14;
									}
								}
							}
							autoAttack = true;
							break;
						case 6:
							if (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3
									|| this.world.objects[this.world.selectedIndex].state == 4 || this.world.objects[this.world.selectedIndex].state == 7
									|| this.world.objects[this.world.selectedIndex].state == 8 || this.world.objects[this.world.selectedIndex].state == 9
									|| this.world.objects[this.world.selectedIndex].state == 5 || this.world.objects[this.world.selectedIndex].state == 10) {
								for (int i = 3; i > 0; i--) {
									colorBuffer[i] = colorBuffer[i - 1];
								}
								colorBuffer[0] = 1;
								removeDuplicateHotkey();
							}
							break;
						case 7:
							if (((aiFlags & 1) == 1 || (aiFlags & 2) == 2)
									&& this.world.objects[this.world.selectedIndex].hp > 0
									&& this.world.objects[this.world.selectedIndex].vy <= 0
									&& this.world.objects[this.world.selectedIndex].stun <= 0
									&& (this.world.objects[this.world.selectedIndex].state == 2 || this.world.objects[this.world.selectedIndex].state == 3)) {
								if (score <= 0) {
									if (difficulty > -buffs[8]) {
										difficulty -= 1;
										cursorX = 0;
										setAction(this.world.selectedIndex, (byte) 9);
										this.world.objects[this.world.selectedIndex].lastHit = -1;
										this.bannerKind = 2;
										this.alignment = 0;
										this.activeEffect = 0;
										this.cutsceneLength = 92;
										this.cutsceneColors[0] = 0;
										this.cutsceneColors[1] = 0;
									} else {
										addEffectText(this.world.selectedIndex, Texts.alerts[10], Palette.warning);
									}
								} else if (GameCanvas.progress >= GameBalance.BASE_RATES[2]) {
									GameCanvas.progress -= GameBalance.BASE_RATES[2];
									cursorX = 0;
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
									if (this.alignment < 0) {
										this.alignment = 0;
										this.bannerKind = 5;
										this.activeEffect = 0;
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
									colorBuffer[i] = colorBuffer[i - 1];
								}
								colorBuffer[0] = 2;
								removeDuplicateHotkey();
							}
							break;
						case 10:
							if (this.world.objects[this.world.selectedIndex].hp > 0) {
								for (int i = 0; i < colorBuffer.length; i++) {
									colorBuffer[i] = -1;
								}
								GameCanvas.nextState = -6;
							}
							break;
						case 11:
							if (this.world.objects[this.world.selectedIndex].hp > 0 && this.world.objects[this.world.selectedIndex].state != 9) {
								this.game.selectedIndex = 0;
								GameCanvas.nextState = -11;
								for (int i = 0; i < colorBuffer.length; i++) {
									colorBuffer[i] = -1;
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
					case 4:
					case 6:
						if (this.choice == 1) {
							this.choice = 2;
						} else if (this.choice == 2) {
							this.choice = 1;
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
						dispose();
						this.nextPhase = 44;
						counter = -10;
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
							combo = GameData.statTable[level][0];
							fade = -2;
							this.nextPhase = 40;
							if (paused2 = (grid[cellY][cellX] & 0x10) != 0) {
								grid[cellY][cellX] -= 16;
							}
							if (bossWave = (grid[cellY][cellX] & 0x20) != 0) {
								grid[cellY][cellX] -= 32;
							}
							grid[cellY][cellX] += 64;
							GraphicsUtil.propagateWalls(grid, cellX, cellY);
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
				if (blinkTimer == 0) {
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
			GameCanvas.nextState = this.nextPhase;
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
				for (tmp = 0; tmp < 4 && colorBuffer[tmp] != keyCode; tmp++) {
				}
				for (; tmp < 3; tmp++) {
					colorBuffer[tmp] = colorBuffer[tmp + 1];
				}
				colorBuffer[3] = -1;
				return;
			}
		}
	}

	private static void removeDuplicateHotkey() {
		for (int i = 3; i > 0; i--) {
			if (colorBuffer[i] == colorBuffer[0]) {
				for (int j = i; j < 3; j++) {
					colorBuffer[j] = colorBuffer[j + 1];
				}
				colorBuffer[3] = -1;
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
				ImageBank2.release(idTable[i]);
				idTable[i] = -1;
			}
		}
		ImageBank2.clear();
	}

	private void tick() {
		GameCanvas.playBgm((byte) 1);
		if (GameCanvas.fadeTimer > 0) {
			GameCanvas.fadeTimer -= 1;
			if (GameCanvas.fadeTimer == 1) {
				this.nextPhase = this.scrollTarget;
			}
			return;
		}
		if (GameCanvas.fadeTimer < 0) {
			GameCanvas.fadeTimer += 1;
			return;
		}
		if ((this.activeEffect > -1) && (this.cutsceneLength == 31)) {
			if (GameCanvas.frameCount % 2 == 0) {
				return;
			}
		}
		if (holdTimer > 0) {
			holdTimer -= 1;
			if (holdTimer > 0) {
				aggression = (GameCanvas.frameCount % 4 - 2);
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
				if (this.world.objects[j].state != 0) {
					refreshUnit(j);
				}
				if ((this.world.objects[j].state == 6)
						&& (this.world.objects[j].type >= 6)
						&& (this.world.objects[j].type <= 25)
						&& (this.world.objects[j].armed == 1)
						&& (this.world.objects[j].dirty)
						&& (this.world.objects[j].owner.direction == -26)
						&& (GameCanvas.battleState <= -1)) {
					spawnBullet(j, (short) 162, this.world.objects[j].x, this.world.objects[j].y + 1, 0, 0);
					spawnBullet(j, (short) 48, this.world.objects[j].x, this.world.objects[j].y, 0, 0);
				}
			}
		}
		for (int i = this.activeCount - 1; i >= 0; i--) {
			int j = this.activeIndices[i];
			if ((this.world.objects[j].state != 3) || (this.world.objects[j].lastAnim <= -1)) {
				continue;
			}
			if (moveUnit(j, this.world.markers[this.world.objects[j].lastAnim].selectedIndex, this.world.markers[this.world.objects[j].lastAnim].selectedRow, this.world.objects[j].range, true)) {
				continue;
			}
			if (isSlotOpen(this.world.markers[this.world.objects[j].lastAnim].score, 1)) {
				runAction(this.world.markers[this.world.objects[j].lastAnim], findTarget(this.world.markers[this.world.objects[j].lastAnim], -1, j), -1);
			}
			this.world.objects[j].lastAnim = this.world.markers[this.world.objects[j].lastAnim].y;
		}
		this.world.hud.step();
	}

	private void paintMap(Graphics g) {
		GameCanvas.drawBackground(g);
		GameCanvas.drawLabel(g, Texts.titles[5], true);
		int fixX = (240 - grid[1].length * 24) / 2;
		int fixY = 55 + (168 - grid.length * 24) / 2;
		// the tile sheet holds 18 frames side by side
		int tileW = ImageBank2.images[mapIdA].getWidth() / 18;
		int tileH = ImageBank2.images[mapIdA].getHeight();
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
				g.drawImage(ImageBank2.images[mapIdA], fixX + x * tileW - (bgmIndex - 1) * tileW, fixY + (y - 1) * tileH, 20);
			}
		}
		int curr = GameCanvas.frameCount % 4 == 3 ? 1 : GameCanvas.frameCount % 4;
		GraphicsUtil.drawScalablePanel(g, mapIdB, fixX + grid[0][2] * tileW - curr, fixY + (grid[0][3] - 1) * tileH - curr, tileW + (curr << 1), tileH + (curr << 1), -100);
		for (int i = 0; i < 3; i++) {
			g.setClip(40, 216 + i * 20, 24, 24);
			g.drawImage(ImageBank2.images[mapIdA], 40 - (i + 15) * 24, 216 + i * 20, 20);
			g.setClip(0, 0, 240, 320);
			g.setColor(3079849);
			g.drawString(Texts.hints[i], 66, 216 + i * 20, 20);
		}
		GameCanvas.drawSideArrow(g, 0, 240, 320, (byte) 1);
		GameCanvas.drawSideArrow(g, 0, 240, 320, (byte) 2);
	}

	private void finishScene() {
		this.game.menuIndex = 0;
		dispose();
		for (int i = 0; i < GameCanvas.particles.length; i++) {
			if (GameCanvas.particles[i] != null) {
				GameCanvas.particles[i] = null;
			}
		}
		GameCanvas.inGame = false;
		if (counter == 0) {
			GameCanvas.nextState = -6;
			return;
		}
		GameCanvas.nextState = counter;
	}

	private void commitSelection() {
		for (int i = 0; i < slotIds.length; i++) {
			ImageBank2.release(slotIds[i]);
			slotIds[i] = -1;
		}
		aiFlags = 1;
		this.world.load(new StringBuffer(String.valueOf(combo)).toString());
		short music = GameData.statTable[level][2];
		if (paused2) {
			music = 5;
		} else if (chapter >= 0) {
			music = 2;
		}
		if (GameCanvas.sound.play(1, music)) {
			GameCanvas.soundState = 2;
		}
		this.world.update(0, false);
		paused = false;
	}

}
