/*
 * Holds one game object's position, combat stats and animation state, and drives its playback
 * through a shared Animation sheet. attach must come before setAnim, getHitbox, paint or update,
 * since they read the sheet and the sequence and animation indexes it resolves; attach then calls
 * reset, which restores spawn values and picks a start animation. Each update advances the frame,
 * and once the last frame is reached a state switch picks the next state and animation, touching
 * BattleScene combo and reinforcement counters for the hero and for types 6 to 25. getHitbox
 * writes into one reused four-int array, so callers must read it before the next call.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
    /**
     * Shared collision-box scratch buffer returned by {@link #getHitbox(int)}:
     * {@code [0]}=left, {@code [1]}=top, {@code [2]}=width, {@code [3]}=height.
     */
    public int[] boxBuf;
    /**
     * Animation source set by attach and dropped by release; every frame, box and draw lookup goes
     * through it.
     */
    private Animation sheet;
    public short objectId = -1;
    public byte kind = -1;
    public byte priority = 1;
    public byte state;
    public int x = -1;
    public int y = -1;
    public int yOffset;
    public int prevX = -1;
    public int prevY = -1;
    public int tick;
    public byte hitMask = 15;
    public byte animDir;
    public byte animDirSaved;
    /**
     * Ticks since the current animation started; update turns it into frame through the sheet, and
     * setAnim clears both.
     */
    public short frameTick;
    public short frameCount;
    public short frame;
    public short anim = -1;
    public short type;
    public int spawnX = -1;
    public int spawnY = -1;
    public byte startFacing = 2;
    public short startWaypoint = -1;
    public byte startState;
    public byte team = -1;
    public short lastHit = -1;
    public short waypoint = -1;
    public byte wobble;
    public byte slot;
    public byte alive;
    public byte attackCooldown;
    public byte respawnTimer;
    public short target = -1;
    public byte flash;
    public byte shake;
    public byte jump;
    public byte radius = 70;
    public boolean canCounter;
    public int hp = -1;
    public int maxHp = -1;
    public byte rank = 1;
    public int attack;
    public int skill1Code;
    public byte skill1AiGate;
    public int skill1Power;
    public byte skill1StartTick;
    public byte skill1EndTick;
    public byte skill1Interval = 1;
    public byte skill1Chance;
    public byte skill1AiChance = 100;
    public boolean skill1Interruptible = true;
    public int skill2Code;
    public byte skill2AiGate;
    public int skill2Power;
    public byte skill2StartTick;
    public byte skill2EndTick;
    public byte skill2Interval = 1;
    public byte skill2Chance;
    public byte skill2AiChance = 100;
    public boolean skill2Interruptible = true;
    public int skill3Code;
    public byte skill3AiGate;
    public int skill3Power;
    public byte skill3StartTick;
    public byte skill3EndTick;
    public byte skill3Interval = 1;
    public byte skill3Chance;
    public byte skill3AiChance = 100;
    public boolean skill3Interruptible = true;
    public int dist;
    public byte sound;
    public byte fuse;
    public short dotDamage;
    public short dotTimer;
    public byte dotResist;
    public short vx;
    public short stunTimer;
    public byte stunResist;
    public short rootTimer;
    public byte rootResist;
    public short weakenTimer;
    public byte weakenResist;
    public short silenceTimer;
    public byte silenceResist;
    public byte wait;
    public byte burst;
    public int targetX = -1;
    public int targetY = -1;
    public boolean hasEventAction;
    public StatusData eventAction;
    public byte moveSpeed;
    public byte dropsLoot;
    public byte hitStage;
    public int laneShift;
    public byte invincible;
    public byte blink;
    public byte meleeReach;
    public byte chaseChance;
    public int expReward;
    public byte effectId;
    public byte mode;
    public byte guard;
    public byte phase;
    public byte dodgeTimer;
    public byte restTimer;
    public byte deceleration;
    public int delayStep;
    public int delayTotal;
    public int lockIndex;
    public int linkedIndex;
    public byte attackDelay;
    public byte repeat;
    public byte shieldPercent;
    public byte npcState;
    public byte statusDuration;
    public byte guardSuper;
    public byte stateTimer;
    public byte stage;
    public byte fade;

    public Sprite(short type) {
        this.type = type;
        boxBuf = new int[4];
    }

    /**
     * After this getHitbox has no buffer to write into, and drawing or updating needs a new
     * attach.
     */
    public final void release() {
        sheet = null;
        boxBuf = null;
    }

    /**
     * Sheet indexes for the current type and for anim; getHitbox, paint and update pass both to
     * every sheet lookup.
     */
    private int seqIndex;
    private int frameIndex;

    /**
     * A type of -1 keeps the sheet but skips both the sequence lookup and reset, so position and
     * stats stay as they were.
     */
    public final void attach(Animation animation) {
        sheet = animation;
        if (type == -1)
            return;
        seqIndex = sheet.getSequence(type);
        reset();
    }

    /** Re-resolves the sequence index for the current type. */
    public final void reattach() {
        if (type == -1)
            return;
        seqIndex = sheet.getSequence(type);
    }

    /**
     * Asking for the animation already playing returns here, so frame and tick keep running
     * instead of restarting.
     */
    public final void setAnim(int newAnim) {
        if (anim == newAnim)
            return;
        anim = (short) newAnim;
        frameTick = 0;
        frame = 0;
        frameIndex = sheet.getAnimation(seqIndex, anim);
        frameCount = (short) sheet.getFrameCount(seqIndex, frameIndex);
    }

    /**
     * Returns null when type 90 is asked for anything but box 52, when the sheet throws, or when
     * the frame has no box of the asked type.
     */
    public final int[] getHitbox(int boxType) {
        if (type == 90) {
            if (boxType != 52)
                return null;
            boxBuf[0] = x - 200;
            boxBuf[2] = 400;
            boxBuf[1] = y - 30;
            boxBuf[3] = 60;
            return boxBuf;
        }
        if (kind == 10) {
            if (type == 181 && (eventAction.direction == -3 ||
                    eventAction.direction == -35)) {
                boxBuf[0] = x - 8;
                boxBuf[1] = y - 12;
                boxBuf[2] = 16;
                boxBuf[3] = 32;
                return boxBuf;
            }
            // Kind 10 reuses the width and height already in boxBuf and only moves the box so its
            // bottom centre sits at (x, y); e.g. width 16, height 32 at (100, 200) gives left 92
            // and top 168.
            boxBuf[0] = x - (boxBuf[2] >> 1);
            boxBuf[1] = y - boxBuf[3];
            return boxBuf;
        }
        if (boxType == 50) {
            // Box type 50 uses fixed per-type boxes instead of the animation data.
            switch (type) {
                case 38:
                    boxBuf[0] = x - 20;
                    boxBuf[1] = y - 14;
                    boxBuf[2] = 40;
                    boxBuf[3] = 16;
                    return boxBuf;
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                case 46:
                case 47:
                case 48:
                case 49:
                case 50:
                    boxBuf[0] = x - 16;
                    boxBuf[1] = y - 18;
                    boxBuf[2] = 32;
                    boxBuf[3] = 26;
                    return boxBuf;
                // These types change only the width; left, top and height keep whatever the
                // previous call wrote into the shared buffer.
                case 126:
                    boxBuf[2] = 100;
                    return boxBuf;
                case 127:
                    boxBuf[2] = 128;
                    return boxBuf;
                case 130:
                    boxBuf[2] = 64;
                    return boxBuf;
                case 131:
                    boxBuf[2] = 88;
                    return boxBuf;
                case 132:
                    boxBuf[2] = 39;
                    return boxBuf;
                case 133:
                    boxBuf[2] = 200;
                    return boxBuf;
                default:
                    boxBuf[0] = x - 12;
                    boxBuf[1] = y - 8;
                    boxBuf[2] = 24;
                    boxBuf[3] = 8;
                    return boxBuf;
            }
        }
        int partIndex;
        // Exceptions from the search are caught so that a failed lookup counts as no box.
        try {
            partIndex = sheet.findBox(seqIndex, frameIndex, frame, boxType);
        } catch (RuntimeException exception) {
            return null;
        }
        if (partIndex == -1)
            return null;
        boxBuf[0] = x + sheet.getBoxX(seqIndex, frameIndex, frame, partIndex);
        boxBuf[1] = y + sheet.getBoxY(seqIndex, frameIndex, frame, partIndex);
        boxBuf[2] = sheet.getBoxWidth(seqIndex, frameIndex, frame, partIndex);
        boxBuf[3] = sheet.getBoxHeight(seqIndex, frameIndex, frame, partIndex);
        // A box with zero width or height is anchored at its bottom centre; e.g. width 0 and
        // height 20 with top 50 gives top 30 and an unchanged left.
        if (boxBuf[2] == 0 || boxBuf[3] == 0) {
            boxBuf[0] -= boxBuf[2] >> 1;
            boxBuf[1] -= boxBuf[3];
        }
        return boxBuf;
    }

    /**
     * Fixed widths for types 0 to 12 and 16 to 20; every other type, including 13 to 15, gets 0.
     */
    public final int getSpriteWidth() {
        switch (type) {
            default:
                return 0;
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return 60;

            case 6:
                return 72;

            case 7:
                return 51;

            case 8:
                return 71;

            case 9:
                return 70;

            case 10:
                return 78;

            case 11:
                return 74;

            case 12:
                return 78;

            case 16:
                return 106;

            case 17:
                return 106;

            case 18:
                return 99;

            case 19:
                return 110;

            case 20:
                return 106;
        }
    }

    public final void paint(Graphics g, int cameraX, int cameraY) {
        if (kind == 10)
            return;
        // Hidden sprites are drawn only when they are kind 9 without an object id.
        if (state == 0 && !(kind == 9 && objectId == -1))
            return;
        // Screen position is world position minus the camera, with yOffset lifting the sprite
        // above its ground point.
        sheet.drawFrame(g, x - cameraX, y - cameraY - yOffset, seqIndex, frameIndex, frame);
    }

    /**
     * Sets anim to 0 directly rather than through setAnim, so frameTick and frame are left as they
     * were; without an attached sheet only type and anim change.
     */
    public final void setType(short newType) {
        type = newType;
        anim = 0;
        if (sheet != null) {
            seqIndex = sheet.getSequence(newType);
            frameIndex = sheet.getAnimation(seqIndex, anim);
            frameCount = (short) sheet.getFrameCount(seqIndex, frameIndex);
        }
    }

    public final void reset() {
        GameBalance.recalculateHeroStats(this);
        x = spawnX;
        y = spawnY;
        yOffset = 0;
        prevX = x;
        prevY = y;
        // The sprite whose type matches the saved hero keeps its hp and shake across a reset; all
        // others are refilled to maxHp.
        if (type != GameCanvas.savedHero) {
            hp = maxHp;
            shake = 0;
        }
        waypoint = startWaypoint;
        animDir = startFacing;
        animDirSaved = animDir;
        state = startState;
        if (kind != 10) {
            int startAnim;
            // Start states 2 to 4 each pick an animation pair and facing 3 takes the second one;
            // e.g. state 3 with facing 3 gives animation 4, any other facing gives 3.
            switch (startState) {
                default:
                case 0:
                case 1:
                    startAnim = 0;
                    break;
                case 2:
                    startAnim = (startFacing == 3 ? 2 : 1);
                    break;
                case 3:
                    startAnim = (startFacing == 3 ? 4 : 3);
                    break;
                case 4:
                    startAnim = (startFacing == 3 ? 6 : 5);
                    break;
            }
            initialAnim = startAnim;
            // setAnim skips an animation already playing, so resetting into the same animation
            // does not rewind its frame.
            setAnim(initialAnim);
        }
        // Kind 3 records its object id for the current map if it is not there yet.
        if (kind == 3 && !GameBalance.hasRareOption(BattleScene.mapId, objectId)) {
            GameBalance.hasCommonOption(BattleScene.mapId, objectId);
        }
    }

    private int initialAnim = -1;

    public final void update() {
        if (kind == 10)
            return;
        prevX = x;
        prevY = y;
        frameTick++;
        try {
            // If the lookup throws, the message is printed and frame keeps its previous value
            // while frameTick has already advanced.
            frame = sheet.getFrame(seqIndex, frameIndex, frameTick);
        } catch (RuntimeException exception) {
            System.out.println("Sprite.Update()Exception:typeName=" + type);
        }

        // Type 40 loops animation 1 from frame 0 and never reaches the state handling below.
        if (this.type == 40) {
            if (this.anim == 1 && this.frame >= this.frameCount - 1) {
                this.frameTick = 0;
                this.frame = 0;
            }
            return;
        }
        // The hero's combo window counts down on every tick, not only on the last frame.
        if (this.type == GameCanvas.savedHero && BattleScene.comboWindow > 0)
            BattleScene.comboWindow--;
        // Everything below runs only once the current animation has reached its last frame.
        if (frame < frameCount - 1)
            return;
        if (this.anim == 1 &&
                (this.type >= 41 && this.type <= 50)) {
            setAnim(2);
        }
        if (this.type == 162) {
            if (this.anim == 1) {
                setAnim(2);
            } else {
                this.state = 0;
            }
            return;
        }
        // These types drop to state 0 when their animation finishes, which then falls into the
        // default case below and rewinds the frame.
        if (this.type == 38 && this.anim == 21) {
            this.state = 0;
        } else if (this.type == 70 || this.type == 72 ||
                this.type == 73 || this.type == 75 || this.type == 76 ||
                this.type == 80 || this.type == 90) {
            this.state = 0;
        } else if (this.type == 74 && this.state == 4) {
            this.state = 0;
        }
        switch (this.state) {
            case 1:
                this.frameTick = 0;
                this.frame = 0;
                break;

            case 4:
            case 13:
                // After a hero attack the combo window is 4 ticks when comboStep has reached
                // comboLength and 6 otherwise.
                if (this.type == GameCanvas.savedHero) {
                    if (BattleScene.comboStep == BattleScene.comboLength)
                        BattleScene.comboWindow = 4;
                    else
                        BattleScene.comboWindow = 6;
                }
                this.state = 2;
                // 1 plus the facing offset selects animation 1, or 2 when the offset is 1; each
                // finished action below returns to state 2 this way.
                setAnim(1 + this.getFrameOffset());
                break;
            case 5:
                this.state = 2;
                setAnim(1 + this.getFrameOffset());
                break;
            case 6:
                // Each update that finds the last frame takes one off wait before the state moves
                // on.
                if (wait > 0) {
                    wait--;
                    break;
                }
                if (this.type >= 6 && this.type <= 25) {
                    if (skill3Code == 1000001) {
                        setAnim(25);
                        this.state = 9;
                        break;
                    }
                    // Types 6 to 15 map to reinforcement indexes 0 to 9 and types 16 to 25 to 7 to
                    // 16, e.g. type 16 gives 16 - 6 - 3 = 7. A spare reinforcement is spent to
                    // respawn the sprite in state 1 with a 120-tick respawnTimer; with none left
                    // it goes to state 0.
                    int bufferIndex = this.type - 6;
                    if (bufferIndex >= 10)
                        bufferIndex -= 3;
                    if (BattleScene.reinforcements[bufferIndex] > 0) {
                        this.targetX = -1;
                        this.setAnim(0);
                        this.respawnTimer = 120;
                        BattleScene.reinforcements[bufferIndex]--;
                        this.state = 1;
                    } else {
                        this.state = 0;
                    }
                } else {
                    this.state = 0;
                }
                break;
            case 7:
            case 8:
                if (this.type == GameCanvas.savedHero) {
                    BattleScene.flushPending();
                }
                this.state = 2;
                setAnim(1 + this.getFrameOffset());
                break;
            case 9:
                // With this skill3Code, state 9 respawns from reinforcements exactly as state 6
                // does, using the same index mapping.
                if (skill3Code == 1000001) {
                    int bufferIndex = this.type - 6;
                    if (bufferIndex >= 10) bufferIndex -= 3;
                    if (BattleScene.reinforcements[bufferIndex] > 0) {
                        this.targetX = -1;
                        this.setAnim(0);
                        this.respawnTimer = 120;
                        BattleScene.reinforcements[bufferIndex]--;
                        this.state = 1;
                    } else {
                        this.state = 0;
                    }
                    break;
                }
                // Only a hero whose saved type is 3 or above flushes pending BattleScene work
                // here, while states 7 and 8 flush for any hero.
                if (this.type == GameCanvas.savedHero &&
                        GameCanvas.savedHero >= 3) {
                    BattleScene.flushPending();
                }
                this.state = 2;
                setAnim(1 + this.getFrameOffset());
                break;
            case 10:
                if (wait > 0) {
                    wait--;
                    break;
                }
                // A sprite that can counter and is neither stunned nor silenced goes to state 13
                // with animation 27 or 28 by facing; state 13 later returns to state 2 like state
                // 4.
                if (canCounter && stunTimer <= 0 && silenceTimer <= 0) {
                    this.state = 13;
                    setAnim(27 + this.getFrameOffset());
                    break;
                }
                this.state = 2;
                setAnim(1 + this.getFrameOffset());
                break;
            case 11:
                // State 11 plays animation 19 or 20; a surviving sprite then waits 5 ticks in
                // state 10, a defeated one waits in state 6 for 12 ticks, or for skill3StartTick
                // with this skill3Code.
                if (hp > 0) {
                    this.state = 10;
                    wait = 5;
                } else {
                    if (skill3Code == 1000001)
                        wait = skill3StartTick;
                    else
                        wait = 12;
                    this.state = 6;
                }
                setAnim(19 + this.getFrameOffset());
                break;
            default:
                this.frameTick = 0;
                this.frame = 0;
                break;
        }

    }

    public final int getFrameOffset() {
        // Facings 1 and 3 are stored in animDirSaved and give offset 0 or 1; facings 0 and 2 reuse
        // the stored side, so turning from 3 to 0 still yields 1. Any other value gives 0.
        switch (this.animDir) {
            case 0:
            case 2:
                return this.animDirSaved >> 1;
            case 1:
            case 3:
                this.animDirSaved = this.animDir;
                return this.animDir >> 1;
            default:
                return 0;
        }
    }

}
