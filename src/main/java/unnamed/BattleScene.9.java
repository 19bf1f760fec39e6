package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleScene {

   private GameCanvas canvas;
   GameWorld world;
   public static BackgroundScroller bulletTypes;
   private static int markerIndex = -1;
   public static short[] buffs = new short[9];
   private static byte cooldown = 0;
   public static byte limit = 99;
   public static short attackPhase = 0;
   public static int difficulty = 1;
   public static int score = 0;
   public static byte[] buffer = new byte[13];
   public static byte level;
   private static boolean paused = false;
   public static boolean paused2 = false;
   public static byte variant = 0;
   public static byte chapter = -1;
   public static byte[] tileBuffer;
   public static short timer = 0;
   public static int gold = 0;
   public static byte cursorY;
   private static int activeSlot = -1;
   private static int hoverIndex2 = -1;
   private static int activeIndex = -1;
   private static int focusIndex = -1;
   protected int delay;
   protected int nextPhase;
   public static short combo;
   public static boolean ready = true;
   public byte bulletEnergy;
   public static boolean autoAttack;
   public static byte displayMode;
   private boolean active;
   private int activeEffect;
   byte depth;


   private void applyDamage2(int ownerIndex, int count, boolean knockdown) {
      if(this.world.objects[ownerIndex].unitType > 25) knockdown = false;
      if(this.world.objects[ownerIndex].currentHP > 0) {
         if(ownerIndex == this.world.selectedIndex) {
            this.world.objects[ownerIndex].currentHP = Math.max(0,
                  Math.min(this.world.objects[ownerIndex].maxHP, this.world.objects[ownerIndex].currentHP + count));
            SpriteTables.counts[0] = this.world.objects[ownerIndex].currentHP;
         } else {
            this.world.objects[ownerIndex].currentHP = Math.max(0,
                  Math.min(this.world.objects[ownerIndex].maxHP, this.world.objects[ownerIndex].currentHP + count));
         }

         if(count <= 0) {
            if(!knockdown && this.world.objects[ownerIndex].currentHP >= 1) {
               this.world.objects[ownerIndex].statusDuration = 0;
               this.setAction(ownerIndex, (byte)5);
               if(this.world.objects[ownerIndex].unitType <= 25 && ownerIndex != this.world.selectedIndex) {
                  int dir = this.world.objects[ownerIndex].x + ((this.world.objects[ownerIndex].getFrameOffset() << 1) - 1) * 3;
                  this.moveUnit(ownerIndex, dir, this.world.objects[ownerIndex].y, 3, false);
               }
            } else {
               this.world.objects[ownerIndex].statusDuration = 0;
               this.setAction(ownerIndex, (byte)11);
               if(this.world.objects[ownerIndex].unitType <= 25) {
                  if(ownerIndex != this.world.selectedIndex) {
                     if(this.world.objects[ownerIndex].y > this.world.objects[this.world.selectedIndex].y - 20
                           && this.world.objects[ownerIndex].y < this.world.objects[this.world.selectedIndex].y
                                 + 20) {
                        if(this.world.objects[ownerIndex].y < this.world.objects[this.world.selectedIndex].y - 8)
                           this.world.objects[ownerIndex].laneShift = -2;
                        else if(this.world.objects[ownerIndex].y > this.world.objects[this.world.selectedIndex].y
                              + 8)
                           this.world.objects[ownerIndex].laneShift = 2;
                        else
                           this.world.objects[ownerIndex].laneShift = 0;
                     } else {
                        this.world.objects[ownerIndex].laneShift = 0;
                     }
                  }

                  if(this.world.objects[ownerIndex].currentHP < 1) {
                     if(this.world.objects[ownerIndex].unitType >= 6) {
                        ++timer;
                        // Experience reward, reduced when the hero outlevels the victim
                        int x = this.world.objects[ownerIndex].baseDamage * (buffs[3] + 100) / 100;
                        byte y = (byte)(this.world.objects[this.world.selectedIndex].level
                              - this.world.objects[ownerIndex].level);

                        if(GameCanvas.battleState > -1) {
                           x = 0;
                        } else if(y > 18) {
                           x = x / 10 + 1;
                        } else if(y > 0) {
                           x = x * (100 - y * 5) / 100 + 1;
                        }

                        if(GameCanvas.dialog.hasOption(5)) x <<= 2;
                        gold += x;
                        GameCanvas.heroExp[GameCanvas.currentHero] += x;
                        if(GameCanvas.heroExp[GameCanvas.currentHero]
                              >= GameBalance.calcBaseValue(GameCanvas.heroLevel[GameCanvas.currentHero])) {
                           if(GameCanvas.heroLevel[GameCanvas.currentHero] < limit) {
                              GameCanvas.heroExp[GameCanvas.currentHero] -= GameBalance.calcBaseValue(
                                    GameCanvas.heroLevel[GameCanvas.currentHero]);
                              GameCanvas.heroLevel[GameCanvas.currentHero]++;
                              this.world.objects[this.world.selectedIndex].level = GameCanvas.heroLevel[GameCanvas.currentHero];
                              GameBalance.resetGame(this.world.objects[this.world.selectedIndex]);
                              this.world.objects[this.world.selectedIndex].currentHP = this.world.objects[this.world.selectedIndex].maxHP;
                              GameCanvas.progress = GameCanvas.maxProgress;
                              this.addEffectAt(this.world.selectedIndex, (short)160, 1);
                              if(BattleScene.ready) {
                                 try {
                                    this.canvas.display.vibrate(1000);
                                 } catch(RuntimeException ignored) {
                                    ;
                                 }
                              }
                           } else {
                              if(this.active && !GameCanvas.dialog.hasOption(4)) {
                                 GameCanvas.pendingAction = 4;
                                 GameCanvas.dialog.open(GameCanvas.pendingAction, this.canvas);
                              }

                              this.active = false;
                              GameCanvas.heroExp[GameCanvas.currentHero] = GameBalance.calcBaseValue(
                                    GameCanvas.heroLevel[GameCanvas.currentHero])
                                    - 1;
                           }
                        }
                     }

                     int target = -1;
                     paused = true;
                     int i;
                     for(i = 0; i < buffer.length; ++i) {
                        if(buffer[i] > 0) {
                           paused = false;
                           break;
                        }
                     }

                     for(i = 0; i < this.world.objects.length; ++i) {
                        if(this.world.objects[i] != null && -1 != i && this.world.objects[i].state != 0
                              && this.world.objects[i].unitType >= 6 && this.world.objects[i].unitType <= 25
                              && (this.world.objects[i].currentHP > 0
                                    || this.world.objects[i].guardSuper > 0)) {
                           paused = false;
                           break;
                        }
                     }

                     if(chapter != -1 && paused) {
                        if(level < 127) ++level;
                        if(chapter == 0) {
                           this.spawnRandom();
                           paused = false;
                        } else if(level < 5) {
                           this.spawnMonsters();
                           paused = false;
                        } else {
                           cooldown = 80;
                           if(!this.canvas.unlockedFlags[(chapter - 1) * 3 + variant]) {
                              this.canvas.unlockedFlags[(chapter - 1) * 3 + variant] = true;
                              GameCanvas.money += 100 + chapter * 200
                                    + ((chapter * 100) * (variant * 15) * (variant * 15) / 100);
                              this.canvas.showMessage(new StringBuffer(String.valueOf(ImageBank.labels[2]))
                                    .append(ImageBank.labels[3])
                                    .append(100 + chapter * 200
                                          + (chapter * 100) * (variant * 15) * (variant * 15) / 100)
                                    .toString());
                           } else {
                              this.canvas.showMessage(ImageBank.labels[2]);
                           }

                           paused = true;
                        }
                     }
                  }
               } else if(this.world.objects[ownerIndex].currentHP < 1
                     && this.world.objects[ownerIndex].unitType == 51) {
                  if(this.world.objects[ownerIndex].level >= 1 && this.world.objects[ownerIndex].level <= 4) {
                     this.spawnBullet(ownerIndex, (short)(this.world.objects[ownerIndex].level + 40),
                           this.world.objects[ownerIndex].x, this.world.objects[ownerIndex].y, 0, 0);
                  }

                  StageState.flags[this.world.objects[ownerIndex].param] = 1;
               }

               if(this.world.objects[ownerIndex].currentHP < 1
                     && this.world.objects[ownerIndex].hasOwner
                     && this.world.objects[ownerIndex].owner.state != -1
                     && this.world.objects[ownerIndex].owner.spriteLookup == 1
                     && isSlotOpen(this.world.objects[ownerIndex].owner.yOffset, 2)) {
                  int targetIndex = this.findTarget(this.world.objects[ownerIndex].owner, -1, ownerIndex);
                  this.runAction(this.world.objects[ownerIndex].owner, targetIndex, ownerIndex);
               }
            }
         }
      }

   }

   private void upgradeStat(int statType, int fromIndex, int toIndex) {
      if(this.world.objects[toIndex].state > 1 && statType <= 5 && statType >= 1) {
         switch(statType) {
         case 1:
            this.world.objects[toIndex].strikePower = (short)(this.world.objects[fromIndex].attack
                  * ((this.world.objects[fromIndex].level << 2) + 60)
                  / (100 + this.world.objects[toIndex].defense * 3) + 1);
            if(toIndex == this.world.selectedIndex) {
               this.world.objects[toIndex].strikePower = (short)(this.world.objects[toIndex].strikePower / 8 + 1);
            }

            this.world.objects[toIndex].strikeMeter = (short)(80 + (this.world.objects[fromIndex].level << 1));
            this.world.objects[toIndex].strikeMeter = (short)(this.world.objects[toIndex].strikeMeter
                  - (this.world.objects[toIndex].strikeMeter * this.world.objects[toIndex].defense / 100));
            break;
         case 2:
            this.world.objects[toIndex].stunMeter = (short)(400 + (this.world.objects[fromIndex].level << 3));
            if(toIndex == this.world.selectedIndex) {
               this.world.objects[toIndex].stunMeter = (short)(this.world.objects[toIndex].stunMeter / 3);
            }

            this.world.objects[toIndex].stunMeter = (short)(this.world.objects[toIndex].stunMeter
                  - ((this.world.objects[toIndex].stunMeter - 100) * this.world.objects[toIndex].stunResist / 100));
            this.world.objects[toIndex].stunTimer = (short)(240 - (this.world.objects[toIndex].stunResist << 1));
            if(toIndex == this.world.selectedIndex) {
               this.world.objects[toIndex].stunTimer = (short)(this.world.objects[toIndex].stunTimer / 2);
            }
            break;
         case 3:
            this.world.objects[toIndex].poisonMeter = (short)(200 + (this.world.objects[fromIndex].level << 3));
            if(toIndex == this.world.selectedIndex) {
               this.world.objects[toIndex].poisonMeter = (short)(this.world.objects[toIndex].poisonMeter / 3);
            }

            this.world.objects[toIndex].poisonMeter = (short)(this.world.objects[toIndex].poisonMeter
                  - (short)(this.world.objects[toIndex].poisonMeter * this.world.objects[toIndex].poisonResist / 100));
            break;
         case 4:
            this.world.objects[toIndex].burnMeter = (short)(350 + this.world.objects[fromIndex].level * 10);
            if(toIndex == this.world.selectedIndex) {
               this.world.objects[toIndex].burnMeter = (short)(this.world.objects[toIndex].burnMeter / 3);
            }

            this.world.objects[toIndex].burnMeter = (short)(this.world.objects[toIndex].burnMeter
                  - (short)(this.world.objects[toIndex].burnMeter * this.world.objects[toIndex].burnResist / 100));
            break;
         case 5:
            this.world.objects[toIndex].curseMeter = (short)Math.min(60 + this.world.objects[fromIndex].level, 100);
            if(toIndex == this.world.selectedIndex) {
               this.world.objects[toIndex].curseMeter = (short)(this.world.objects[toIndex].curseMeter / 2);
            }

            this.world.objects[toIndex].curseMeter = (short)(this.world.objects[toIndex].curseMeter
                  - (short)(this.world.objects[toIndex].curseMeter * this.world.objects[toIndex].curseResist / 100));
         }

         this.addEffectAt(toIndex, (short)163, statType);
      }

   }

   private void drawUnitEffects(Graphics g, int unitIndex) {
      if(this.world.objects[unitIndex].state > 1) {
         if(this.activeEffect > -1) {
            ;
         } else {
            int effectId = this.world.view.lookupSheet((short)163);
            int part = 0;
            if(this.world.objects[unitIndex].strikeMeter > 0
                  && (this.world.objects[unitIndex].strikeMeter > 20
                        || GameCanvas.frameCount % 4 / 2 == 0)) {
               part = 6;
               int partIndex = this.world.view.getPartIndex(effectId, part);
               this.world.view.drawPart(g, this.world.objects[unitIndex].x - this.world.hud.scrollX,
                     this.world.objects[unitIndex].y - this.world.hud.scrollY, effectId, partIndex,
                     this.world.view.getPartFrame(effectId, part, GameCanvas.frameCount % 3));
            }

            if(this.world.objects[unitIndex].stunTimer > 0
                  && (this.world.objects[unitIndex].stunTimer > 20
                        || GameCanvas.frameCount % 4 / 2 == 0)) {
               part = 7;
               int partIndex = this.world.view.getPartIndex(effectId, part);
               SpriteSheet sheet = this.world.view;
               int drawX = this.world.objects[unitIndex].x - this.world.hud.scrollX;
               int drawY = this.world.objects[unitIndex].y - this.world.hud.scrollY;
               SpriteSheet frameSheet = this.world.view;
               int frameCount = GameCanvas.frameCount;
               sheet.drawPart(g, drawX, drawY, effectId, partIndex, frameSheet.getPartFrame(effectId, part, 0));
            }

            if(this.world.objects[unitIndex].poisonMeter > 0
                  && (this.world.objects[unitIndex].poisonMeter > 20
                        || GameCanvas.frameCount % 4 / 2 == 0)) {
               part = 8;
               int partIndex = this.world.view.getPartIndex(effectId, part);
               this.world.view.drawPart(g, this.world.objects[unitIndex].x - this.world.hud.scrollX,
                     this.world.objects[unitIndex].y - this.world.hud.scrollY, effectId, partIndex,
                     this.world.view.getPartFrame(effectId, part, GameCanvas.frameCount % 8));
            }

            if(this.world.objects[unitIndex].burnMeter > 0
                  && (this.world.objects[unitIndex].burnMeter > 20
                        || GameCanvas.frameCount % 4 / 2 == 0)) {
               part = 9;
               int partIndex = this.world.view.getPartIndex(effectId, part);
               this.world.view.drawPart(g, this.world.objects[unitIndex].x - this.world.hud.scrollX,
                     this.world.objects[unitIndex].y - this.world.hud.scrollY
                           - this.world.objects[unitIndex].getSpriteWidth() / 2,
                     effectId, partIndex, this.world.view.getPartFrame(effectId, part, GameCanvas.frameCount % 20));
            }

            if(this.world.objects[unitIndex].curseMeter > 0
                  && (this.world.objects[unitIndex].curseMeter > 20
                        || GameCanvas.frameCount % 4 / 2 == 0)) {
               part = 10;
               int partIndex = this.world.view.getPartIndex(effectId, part);
               this.world.view.drawPart(g, this.world.objects[unitIndex].x - this.world.hud.scrollX,
                     this.world.objects[unitIndex].y - this.world.hud.scrollY
                           - this.world.objects[unitIndex].getSpriteWidth(),
                     effectId, partIndex, this.world.view.getPartFrame(effectId, part, GameCanvas.frameCount % 5));
            }

         }
      }
   }

}
