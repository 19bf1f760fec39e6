package unnamed;

public final class BattleScene {

    private void resolveCollision(int first, int second) {
        if(this.world.objects[second].kind == 6 || this.world.objects[second].kind == 7) {
            if(first == this.world.selectedIndex && this.world.objects[second].type == 38 && this.world.objects[second].repeat == 1 && GraphicsUtil.collides(this.world.objects[first].getHitbox(50), this.world.objects[second].getHitbox(50)) > 0) {
                this.world.objects[second].setAnim(21);
            }

            if(this.world.objects[second].state <= 1 || this.world.objects[first].type >= 41 && this.world.objects[first].type <= 50 || this.world.objects[first].type >= 101 && this.world.objects[first].type <= 110) {
                return;
            }

            if(this.world.objects[first].attackDelay > 0) {
                return;
            }

            if(this.world.objects[first].state == 6 || this.world.objects[first].state == 10 || this.world.objects[first].state == 11 || this.world.objects[first].state == 13 || this.world.objects[first].state == 7 && this.world.objects[first].frameTick >= this.world.objects[first].spawnId && this.world.objects[first].frameTick <= this.world.objects[first].spawnId2 && (this.world.objects[second].type < 85 || this.world.objects[second].type > 100) || this.world.objects[first].state == 8 && this.world.objects[first].frameTick >= this.world.objects[first].cost && this.world.objects[first].frameTick <= this.world.objects[first].cost2 && (this.world.objects[second].type < 85 || this.world.objects[second].type > 100) || this.world.objects[first].state == 9 && this.world.objects[first].frameTick >= this.world.objects[first].minDmg && this.world.objects[first].frameTick <= this.world.objects[first].maxDmg && (this.world.objects[second].type < 85 || this.world.objects[second].type > 100)) {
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
            if((this.world.objects[first].cooldown != 0 || this.world.objects[second].cooldown != 1) && this.world.objects[first].cooldown != this.world.objects[second].cooldown && this.world.objects[first].hitMask != 0 && this.world.objects[second].hitMask != 0 || first == this.world.selectedIndex && (this.world.objects[second].type >= 51 && this.world.objects[second].type <= 63 || this.world.objects[second].type >= 26 && this.world.objects[second].type <= 34)) {
                int moveFirstX = this.world.objects[first].x - this.world.objects[first].prevX;
                int moveSecondX = this.world.objects[second].x - this.world.objects[second].prevX;
                int overlapX;
                int overlapY;
                if(moveFirstX > 0) {
                    if(moveSecondX > 0) {
                        if(this.world.objects[first].prevX > this.world.objects[second].prevX) {
                            if((this.world.objects[first].hitMask & 3) == 3) {
                                overlapX = this.world.objects[second].boxBuf[0] + this.world.objects[second].boxBuf[2] - this.world.objects[second].x + this.world.objects[first].x - this.world.objects[first].boxBuf[0];
                                this.world.objects[second].x = this.world.objects[first].x - overlapX;
                            }
                        } else if(this.world.objects[first].prevX < this.world.objects[second].prevX && (this.world.objects[second].hitMask & 3) == 3) {
                            overlapX = this.world.objects[first].boxBuf[0] + this.world.objects[first].boxBuf[2] - this.world.objects[first].x + this.world.objects[second].x - this.world.objects[second].boxBuf[0];
                            this.world.objects[first].x = this.world.objects[second].x - overlapX;
                        }
                    } else if(moveSecondX < 0) {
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

            if(first == this.world.selectedIndex && (this.world.objects[second].type >= 41 && this.world.objects[second].type <= 50 || this.world.objects[second].type >= 101 && this.world.objects[second].type <= 111)) {
                boolean consumed = true;
                switch(this.world.objects[second].type) {
                    case 41:
                    case 42:
                    case 43:

                        if(GameBalance.addPartyEntry(level, this.world.objects[second].type - 41, 53 - variant * 6)) {
                            addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[this.world.objects[second].type - 41]))).append("1").toString(), Palette.highlight);
                        } else {
                            if(this.cooldown2 == 0) {
                                addEffectText(first, Texts.labels[7], Palette.highlight);
                                this.cooldown2 = 20;
                            }

                            consumed = false;
                        }
                        break;
                    case 44: {

                        int amount = 1 + GraphicsUtil.randomIndex(3);
                        SpriteTables.tiles[3][0].count += amount;
                        if(SpriteTables.tiles[3][0].count > 9999) {
                            SpriteTables.tiles[3][0].count = 9999;
                        }

                        addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[3]))).append(amount).toString(), Palette.highlight);
                        break;
                    }
                    case 45: {

                        int amount = 1 + GraphicsUtil.randomIndex(3);
                        SpriteTables.tiles[3][1].count += amount;
                        if(SpriteTables.tiles[3][1].count > 9999) {
                            SpriteTables.tiles[3][1].count = 9999;
                        }

                        addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[4]))).append(amount).toString(), Palette.highlight);
                        break;
                    }
                    case 46: {

                        int amount = 1 + GraphicsUtil.randomIndex(3);
                        SpriteTables.tiles[3][2].count += amount;
                        if(SpriteTables.tiles[3][2].count > 9999) {
                            SpriteTables.tiles[3][2].count = 9999;
                        }

                        addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[5]))).append(amount).toString(), Palette.highlight);
                        break;
                    }
                    case 47: {

                        int reward = GameBalance.rollDamage(level) / 5;
                        GameCanvas.money += reward;
                        addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[8]))).append(reward).toString(), Palette.highlight);
                        break;
                    }
                    case 48: {

                        bonusTimer = (byte) (16 + GraphicsUtil.randomIndex(5));
                        frameCounter = first;
                        int entryIndex = GraphicsUtil.randomIndex(3);
                        if(GameBalance.addPartyEntry(level, entryIndex, 30 - variant * 5)) {
                            addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[entryIndex]))).append("1").toString(), Palette.highlight);
                        } else {
                            if(this.cooldown2 == 0) {
                                addEffectText(first, Texts.labels[7], Palette.highlight);
                                this.cooldown2 = 20;
                            }

                            bonusTimer = 0;
                            consumed = false;
                        }
                        break;
                    }
                    case 49: {

                        int reward = GameBalance.rollDamage(level);
                        GameCanvas.money += reward;
                        addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[8]))).append(reward).toString(), Palette.highlight);
                        break;
                    }
                    case 50: {

                        bonusTimer = (byte) (GraphicsUtil.randomIndex(5) + 1 << 2);
                        frameCounter = first;
                        int entryIndex = GraphicsUtil.randomIndex(3);
                        if(GameBalance.addPartyEntry(level, entryIndex, 45 - variant * 5)) {
                            addEffectText(first, (new StringBuffer(String.valueOf(Texts.labels[entryIndex]))).append("1").toString(), Palette.highlight);
                        } else {
                            if(this.cooldown2 == 0) {
                                addEffectText(first, Texts.labels[7], Palette.highlight);
                                this.cooldown2 = 20;
                            }

                            bonusTimer = 0;
                            consumed = false;
                        }
                        break;
                    }
                    default:
                        break;
                }

                if(consumed) {
                    addEffectAt(first, (short) 160, 3);
                    this.world.objects[second].state = 0;
                }
            }

            if(this.world.objects[second].dirty && this.world.objects[second].owner.direction != -1 && (this.world.objects[second].owner.level == 1 || this.world.objects[second].owner.level == 2 && (this.world.objects[second].owner.score & 4) == 4)) {
                if(this.world.objects[second].owner.score == 7) {
                    this.world.objects[second].owner.level = 2;
                } else {
                    castSkill(first, second);
                }
            }

            if(this.world.objects[second].dirty && (this.world.objects[second].owner.level == 2 || this.world.objects[second].owner.level == 5)) {
                this.world.objects[second].owner.level = 4;
            }
        } else {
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

                if(inRange && this.world.objects[second].dirty && this.world.objects[second].owner.direction != -1 && this.world.objects[second].owner.level == 1 && autoAttack) {
                    castSkill(first, second);
                    if(this.world.objects[first].state < 5) {
                        setAction(first, (byte) 2);
                    }
                }
            }

            if(this.world.objects[second].dirty && this.world.objects[second].owner.level == 2) {
                this.world.objects[second].owner.level = 5;
            }
        }

        if(this.world.objects[first].cooldown != this.world.objects[second].cooldown && this.world.objects[second].kind != 3) {
            if(this.world.objects[first].state == 4 || this.world.objects[first].state == 7 || this.world.objects[first].state == 8 || this.world.objects[first].state == 9 || this.world.objects[second].state == 13) {
                strike(first, second);
            }

            if(this.world.objects[second].state == 4 || this.world.objects[second].state == 7 || this.world.objects[second].state == 8 || this.world.objects[second].state == 9 || this.world.objects[second].state == 13) {
                strike(second, first);
            }
        }

    }

}
