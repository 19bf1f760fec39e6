package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScene {

    GameWorld world;
    public int row;

    protected int delay;
    protected int nextPhase;

    private int col;

    private int margin;
    private int padding;
    private int hoverIndex3;

    private byte phase;

    private int fillColor;

    private int colCount;

    public static BulletType bulletTypes;

    byte choice = 0;
    private byte blinkTimer;

    public static boolean autoAttack;
    public static byte[] buffer = new byte[13];

    private byte freezeTimer;

    public static byte level;

    private static byte[] sideFlags;

    private static int[] idTable;

    public static byte difficulty2 = 4;

    private static boolean paused = false;

    public static boolean bossWave = false;

    public static byte variant = 0;

    public static short timer = 0;

    public static int gold = 0;

    private static int activeSlot = -1;
    public static int alarmIcon = -1;

    private static int imageIndex = -1;



    public final void paint(Graphics g) {
	    switch(this.delay) {
	       case 40:
	          if (Game.fadeTimer > 0) {
	             g.setClip(0, 0, 240, 320);
	             g.setColor(0);
	             g.fillRect(0, 0, 240, 320);
	             g.drawImage(ImageBank.images[imageIndex], (240 - ImageBank.images[imageIndex].getWidth()) / 2, 130, 20);
	          } else if (Game.fadeTimer == 0) {
	             g.setColor(0);
	             g.fillRect(0, 0, 240, 320);
	             g.setColor(57233);
	             // progress bar inside the loading frame
	             g.fillRect((240 - ImageBank.images[imageIndex].getWidth()) / 2 + 27, 139, 123 * this.hoverIndex3 / (this.world.totalSteps + 5), 7);
	             g.drawImage(ImageBank.images[imageIndex], (240 - ImageBank.images[imageIndex].getWidth()) / 2, 130, 20);
	             g.setClip(0, 0, 240, 320);
	             Game.textPanel.drawText(g, 10, 210, 17, 0, true);
	          } else if (Game.fadeTimer < 0) {
	             this.drawScene(g);
	             GraphicsUtil.drawFadeScreen(g, 0, 0, 240, 320, 0, Game.fadeTimer);
	          }
	          break;
	       case 41:
	          if (this.nextPhase == 41) {
	             this.drawScene(g);
	             if (this.freezeTimer <= 0 && Game.fadeTimer != 0) {
	                GraphicsUtil.drawFadeScreen(g, 0, 0, 240, 320, 0, Game.fadeTimer);
	             }
	          }
	          break;
	       case 42:
	          if (Game.fadeTimer != 0) {
	             GraphicsUtil.drawFadeScreen(g, 0, 0, 240, 320, 0, Game.fadeTimer);
	          }
	          break;
	       case 43:
	          g.setClip(0, 0, 240, 320);
	          g.setColor(0);
	          g.fillRect(0, 0, 240, 320);
	          Game.textPanel.drawText(g, 10, 0, 3, 0, false);
	          Game.drawSideArrow(g, 0, 240, 320, (byte)1);
	          Game.drawSideArrow(g, 0, 240, 320, (byte)2);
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
	             GraphicsUtil.drawScalablePanel(g, Game.uiIdA, 0, this.padding, 240, 64, -1);
	             g.setClip(0, 0, 240, 320);
	             int speaker;
	             if ((speaker = BulletLayout.cells[this.row][this.col][0]) == 15) {
	                speaker = 12 + Game.currentHero;
	             }

	             if (speaker >= 0) {
	                if (ImageBank.images[idTable[speaker]] != null) {
	                   if (sideFlags[speaker] == 1) {
	                      g.drawImage(ImageBank.images[idTable[speaker]], 240, this.padding, 40);
	                   } else {
	                      g.drawImage(ImageBank.images[idTable[speaker]], 0, this.padding, 36);
	                   }
	                } else {
	                   // no portrait: show the name in a small box instead
	                   int nameX = 10;
	                   if (sideFlags[speaker] == 1) {
	                      nameX = 130;
	                   }

	                   GraphicsUtil.drawScalablePanel(g, Game.uiIdB, nameX, this.padding + 6 - ImageBank.images[Game.uiIdB].getHeight(), 100, ImageBank.images[Game.uiIdB].getHeight(), -1);
	                   g.setClip(nameX, this.padding + 6 - ImageBank.images[Game.uiIdB].getHeight(), 100, ImageBank.images[Game.uiIdB].getHeight());
	                   GraphicsUtil.drawOutlinedText(g, Strings.portraitNames[speaker], nameX + 50, this.padding + 6 + 2 - ImageBank.images[Game.uiIdB].getHeight() / 2 - Game.bigFont.getHeight() / 2, 17, 2873494, 2128488);
	                }
	             }

	             g.setClip(0, 0, 240, 320);
	             if (Game.cursor < Game.textPanel.lineCount()) {
	                Game.textPanel.drawText(g, this.margin + 4, this.padding + 4, 20, Game.cursor, true);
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

	             if (Game.fadeTimer != 0) {
	                GraphicsUtil.drawFadeScreen(g, 0, 0, 240, 320, 0, Game.fadeTimer);
	             }
	          }
	          break;
	       case 47:
	          this.drawScene(g);
	          g.setClip(0, 0, 240, 320);
	          GraphicsUtil.drawScalablePanel(g, Game.uiIdA, 0, 86, 240, 136 + (this.choice > 0 ? 33 : 0), -1);
	          if (this.choice > 0) {
	             g.setClip(0, 0, 240, 320);
	             int optionY = 237 - Game.bigFont.getHeight() / 2;
	             int optionWidth = Game.bigFont.charWidth('是');
	             int optionHeight = Game.bigFont.getHeight();
	             g.setColor(16777215);
	             g.fillRect(120 + (this.choice == 1 ? -50 : 50) - 5, optionY - 1, optionWidth + 10, optionHeight + 2);
	             g.setColor(0);
	             g.drawString("是", 70, optionY, 20);
	             g.drawString("否", 170, optionY, 20);
	          }

	          g.setClip(24, 96, 192, 116);
	          if (Game.textPanel.lineCount() > 1) {
	             // scroll the text upward, restarting below the box
	             Game.cursor += 2;
	             if (Game.cursor > Game.textPanel.textHeight() + 10) {
	                Game.cursor = -116;
	             }

	             Game.textPanel.drawAt(g, 24, 96 - Game.cursor);
	          } else {
	             Game.textPanel.drawAt(g, 24, 96);
	          }

	          Game.drawSideArrow(g, 0, 240, 320, (byte)1);
	          g.setClip(0, 0, 240, 320);
	          g.setColor(Game.frameCount % 8 / 4 == 0 ? 16711680 : 16777215);
	          g.drawRect(1, 300, 60, 18);
	          g.drawRect(0, 299, 62, 20);
	          break;
	       case 50:
	          Game.drawBackground(g);
	          int score = level * 100 + timer * 5;
	          g.setColor(16777215);
	          g.drawString(Strings.scoreLabels[1], 54, 80, 20);
	          g.drawString(String.valueOf(level), 184, 80, 24);
	          g.drawString(Strings.scoreLabels[2], 54, 106, 20);
	          g.drawString(String.valueOf(timer), 184, 106, 24);
	          g.drawString(Strings.scoreLabels[3], 54, 132, 20);
	          g.drawString(String.valueOf(score), 184, 132, 24);
	          Game.drawSideArrow(g, 0, 240, 320, (byte)1);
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
	             if (Game.textPanel.lineCount() > 1) {
	                Game.cursor += 4;
	                if (Game.cursor > Game.textPanel.textHeight() + 10) {
	                   Game.cursor = -300;
	                }

	                Game.textPanel.drawAt(g, 10, 0 - Game.cursor);
	             } else {
	                Game.textPanel.drawText(g, 10, 0, 3, 0, false);
	             }
	          }

	          Game.drawSideArrow(g, 0, 240, 320, (byte)1);
	          break;
	       default:
	    }
	 }
}
