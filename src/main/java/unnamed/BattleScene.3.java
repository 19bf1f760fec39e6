package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScene {

    public final void paint(Graphics g) {
	    switch(this.delay) {
	       case 40:
	          if (GameCanvas.fadeTimer > 0) {
	             g.setClip(0, 0, 240, 320);
	             g.setColor(0);
	             g.fillRect(0, 0, 240, 320);
	             g.drawImage(ImageBank2.images[imageIndex], (240 - ImageBank2.images[imageIndex].getWidth()) / 2, 130, 20);
	          } else if (GameCanvas.fadeTimer == 0) {
	             g.setColor(0);
	             g.fillRect(0, 0, 240, 320);
	             g.setColor(57233);
	             // progress bar inside the loading frame
	             g.fillRect((240 - ImageBank2.images[imageIndex].getWidth()) / 2 + 27, 139, 123 * this.hoverIndex3 / (this.world.finishIndex + 5), 7);
	             g.drawImage(ImageBank2.images[imageIndex], (240 - ImageBank2.images[imageIndex].getWidth()) / 2, 130, 20);
	             g.setClip(0, 0, 240, 320);
	             GameCanvas.textPanel.drawText(g, 10, 210, 17, 0, true);
	          } else if (GameCanvas.fadeTimer < 0) {
	             this.drawScene(g);
	             GraphicsUtil.drawFadeScreen(g, 0, 0, 240, 320, 0, GameCanvas.fadeTimer);
	          }
	          break;
	       case 41:
	          if (this.nextPhase == 41) {
	             this.drawScene(g);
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
	       case 45:
	          try {
	             this.drawScene(g);
	             g.setClip(0, 0, 240, 320);
	             this.padding = 256;
	             GraphicsUtil.drawScalablePanel(g, GameCanvas.uiIdA, 0, this.padding, 240, 64, -1);
	             g.setClip(0, 0, 240, 320);
	             int speaker;
	             if ((speaker = StoryData.scenes[this.row][this.col][0]) == 15) {
	                speaker = 12 + GameCanvas.currentHero;
	             }

	             if (speaker >= 0) {
	                if (ImageBank2.images[idTable[speaker]] != null) {
	                   if (sideFlags[speaker] == 1) {
	                      g.drawImage(ImageBank2.images[idTable[speaker]], 240, this.padding, 40);
	                   } else {
	                      g.drawImage(ImageBank2.images[idTable[speaker]], 0, this.padding, 36);
	                   }
	                } else {
	                   // no portrait: show the name in a small box instead
	                   int nameX = 10;
	                   if (sideFlags[speaker] == 1) {
	                      nameX = 130;
	                   }

	                   GraphicsUtil.drawScalablePanel(g, GameCanvas.uiIdB, nameX, this.padding + 6 - ImageBank2.images[GameCanvas.uiIdB].getHeight(), 100, ImageBank2.images[GameCanvas.uiIdB].getHeight(), -1);
	                   g.setClip(nameX, this.padding + 6 - ImageBank2.images[GameCanvas.uiIdB].getHeight(), 100, ImageBank2.images[GameCanvas.uiIdB].getHeight());
	                   GraphicsUtil.drawOutlinedText(g, Texts.portraitNames[speaker], nameX + 50, this.padding + 6 + 2 - ImageBank2.images[GameCanvas.uiIdB].getHeight() / 2 - GameCanvas.largeFont.getHeight() / 2, 17, 2873494, 2128488);
	                }
	             }

	             g.setClip(0, 0, 240, 320);
	             if (GameCanvas.cursor < GameCanvas.textPanel.getLineCount()) {
	                GameCanvas.textPanel.drawText(g, this.margin + 4, this.padding + 4, 20, GameCanvas.cursor, true);
	             }
	          } catch (RuntimeException e) {
	          }
	          break;
	       case 46:
	          if (this.colCount == 0 && this.phase == 2) {
	             g.setClip(0, 0, 240, 320);
	             g.setColor(this.fillColor);
	             g.fillRect(0, 0, 240, 320);
	          } else {
	             this.drawScene(g);
	             g.setClip(0, 0, 240, 320);
	             if (this.colCount != 0) {
	                GraphicsUtil.drawFadeScreen(g, 0, 0, 240, 320, this.fillColor, this.colCount);
	             }

	             if (GameCanvas.fadeTimer != 0) {
	                GraphicsUtil.drawFadeScreen(g, 0, 0, 240, 320, 0, GameCanvas.fadeTimer);
	             }
	          }
	          break;
	       case 47:
	          this.drawScene(g);
	          g.setClip(0, 0, 240, 320);
	          GraphicsUtil.drawScalablePanel(g, GameCanvas.uiIdA, 0, 86, 240, 136 + (this.choice > 0 ? 33 : 0), -1);
	          if (this.choice > 0) {
	             g.setClip(0, 0, 240, 320);
	             int optionY = 237 - GameCanvas.largeFont.getHeight() / 2;
	             int optionWidth = GameCanvas.largeFont.charWidth('是');
	             int optionHeight = GameCanvas.largeFont.getHeight();
	             g.setColor(16777215);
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
	          g.setColor(GameCanvas.frameCount % 8 / 4 == 0 ? 16711680 : 16777215);
	          g.drawRect(1, 300, 60, 18);
	          g.drawRect(0, 299, 62, 20);
	          break;
	       case 50:
	          GameCanvas.drawBackground(g);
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
}
