/*
 * A creature that starts 150 px past the right edge of the viewport and moves left each update,
 * with random rolls adding bob and hop bursts to its speed, a repeating sound, and removal once it
 * passes x = -80. init must run before update or draw, since it creates the sprite for monsterId
 * and seeds the timers. draw mirrors the sprite when its facing differs from the monster's table
 * entry.
 */
package com.privozo.data;

import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.BaseSprite;
import com.privozo.engine.animation.AnimationPlayer;
import com.privozo.engine.animation.FrameData;
import com.privozo.game.BaseScene;
import com.privozo.game.GameCore;
import com.privozo.game.MyGame;
import com.privozo.util.DataUtil;
import com.privozo.util.Painter;

public final class Enemy {
    public static int[] offsetTable = null;
    public int spawnDelay;
    public int startY;
    public int baseSpeed;
    public int horizontalChance;
    public int verticalChance;
    public int variant;
    public int monsterId;
    public boolean wide;
    public int soundBase;
    public boolean facingRight;
    public int bobOffset;
    public int hopTimer;
    public int bobTimer;
    public int spawnIndex;
    public int delta;
    public boolean moved;
    public int posX;
    public int posY;
    public boolean visible;
    public MoveTrack track;
    public int kind;
    public int counter;
    public boolean alive;
    public int spriteFrame;
    public int timer;
    public int catchChance;
    public BaseSprite sprite;
    public int state;
    public boolean hit;
    public boolean dying;
    public int reward;
    public int anchorX;
    public int anchorY;

    public Enemy() {
        super();
        spawnDelay = 0;
        startY = 0;
        baseSpeed = 0;
        horizontalChance = 0;
        verticalChance = 0;
        variant = 0;
        monsterId = 0;
        wide = false;
        soundBase = 0;
        facingRight = false;
        bobOffset = 0;
        hopTimer = 0;
        bobTimer = 0;
        spawnIndex = 0;
        delta = 0;
        moved = false;
        this.posX = GameCore.viewportWidth + 150;
        this.posY = 200;
        this.visible = true;
        sprite = null;
        // update does nothing unless state is 1.
        state = 1;
        this.hit = false;
        this.dying = false;
        track = null;
        timer = 1;
        counter = 0;
        alive = true;
        kind = 0;
        wide = false;
        anchorX = 0;
        anchorY = 0;
    }

    public final void update() {
        if (this.state != 1) {
            return;
        }

        int speed = this.baseSpeed;
        // Two rolls decide whether the enemy bobs, hops or does both this tick
        int horizontalRoll = 1;
        if (DataUtil.randomInt(100) < horizontalChance) {
            horizontalRoll = 2;
        }

        int verticalRoll = 1;
        if (DataUtil.randomInt(100) < verticalChance) {
            verticalRoll = 2;
        }

        // Both rolls at 1 keep base speed and leave both timers untouched.
        if (verticalRoll == 1 && horizontalRoll == 1) {
        } else if (verticalRoll == 1) {
            // Bob cycle: while bobTimer is positive it counts down adding bobOffset to speed; at
            // zero it flips to an 8-tick cooldown with a new offset of randomInt(10) + 10, and
            // when the cooldown ends a new run of randomInt(15) + 8 ticks starts.
            if (this.bobTimer > 0) {
                speed += this.bobOffset;
                this.bobTimer--;
                if (this.bobTimer == 0) {
                    bobTimer = -8;
                    this.bobOffset = DataUtil.randomInt(10) + 10;
                }
            } else if (this.bobTimer < 0) {
                this.bobTimer++;
                if (this.bobTimer == 0) {
                    this.bobTimer = DataUtil.randomInt(15) + 8;
                }
            }
        } else if (horizontalRoll == 1) {
            // Hop cycle: the positive phase only counts down; at zero the sprite goes to state 1
            // and an 8-tick phase follows that adds 20 to speed, then state 0 and a new run begin.
            if (this.hopTimer > 0) {
                this.facingRight = true;
                this.hopTimer--;
                if (this.hopTimer == 0) {
                    sprite.setNextState((byte) 1);
                    hopTimer = -8;
                }
            } else if (this.hopTimer < 0) {
                this.facingRight = false;
                this.hopTimer++;
                speed += 20;
                if (this.hopTimer == 0) {
                    sprite.setNextState((byte) 0);
                    this.hopTimer = DataUtil.randomInt(15) + 8;
                }
            }
        } else {
            // Both rolls at 2 run the hop cycle but also add bobOffset during its positive phase,
            // drawing a new offset when that phase ends.
            if (this.hopTimer > 0) {
                this.facingRight = true;
                speed += this.bobOffset;
                this.hopTimer--;
                if (this.hopTimer == 0) {
                    sprite.setNextState((byte) 1);
                    this.bobOffset = DataUtil.randomInt(10) + 10;
                    hopTimer = -8;
                }
            } else if (this.hopTimer < 0) {
                this.facingRight = false;
                this.hopTimer++;
                speed += 20;
                if (this.hopTimer == 0) {
                    sprite.setNextState((byte) 0);
                    this.hopTimer = DataUtil.randomInt(15) + 8;
                }
            }
        }

        // A positive speed moves left; e.g. baseSpeed 5 during the second hop phase gives delta
        // 25.
        this.delta = speed;
        this.moved = false;
        this.posX -= this.delta;
        this.timer -= 1;
        // Each time the countdown hits zero the sound soundBase + 105 plays, except for soundBase
        // 10, and a new delay of randomInt(20) + 100 ticks begins.
        if (this.timer == 0) {
            if (this.soundBase != 10) {
                BaseScene.playSound(this.soundBase + 105);
            }

            this.timer = DataUtil.randomInt(20) + 100;
        }

        // Only marks the enemy as gone; posX keeps decreasing if update is called again.
        if (this.posX <= -80) {
            this.alive = false;
        }
    }

    public final void draw(Painter painter) {
        if (!this.visible) {
            return;
        }

        anchorX = sprite.getAnchorX();
        anchorY = sprite.getAnchorY();
        int flip = 0;
        // Mirroring is considered only for facings 0 and 1, against the first entry of row 1 of
        // the monster's table.
        if (this.sprite.getFacing() == 1 || this.sprite.getFacing() == 0) {
            short[] stateRow = ResourceCache.getShortRow(this.monsterId, 1);
            if (stateRow != null && this.sprite.getFacing() != stateRow[0]) {
                flip = 1;
            }
        }

        this.sprite.drawAt(painter, this.posX, this.posY, (byte) flip);
    }

    public final void init(int baseSpeed, int startY, int horizontalChance, int verticalChance, int variant, int monsterId, int soundBase, int catchChance, int reward, int kind, boolean wide) {
        this.baseSpeed = baseSpeed;
        this.startY = startY;
        this.horizontalChance = horizontalChance;
        this.verticalChance = verticalChance;
        // Also records verticalChance in a shared static on MyGame.
        MyGame.lastVerticalChance = verticalChance;
        this.variant = variant;
        this.monsterId = monsterId;
        this.catchChance = catchChance;
        this.reward = reward;
        this.kind = kind;
        this.wide = wide;
        this.soundBase = soundBase;
        // A first table entry of -1 selects the stage-based AnimatedSprite, anything else the
        // frame-based AnimationPlayer; the cached object must match the cast.
        if (ResourceCache.getFirstCls(0).shortRows[monsterId][0] == -1) {
            sprite = new AnimatedSprite((StageData) ResourceCache.getAnim(monsterId));
        } else {
            sprite = new AnimationPlayer((FrameData) ResourceCache.getAnim(monsterId));
        }

        sprite.attach(this, (short) -1);
        sprite.resetSeq((byte) 0);
        sprite.setFacing((byte) 1);
        this.spriteFrame = 5;
        // Both cycles start in their 8-tick cooldown phase, so the first burst comes only after
        // eight eligible ticks.
        this.hopTimer = -8;
        this.bobTimer = -8;
        this.timer = DataUtil.randomInt(10) + 100;
    }
}
