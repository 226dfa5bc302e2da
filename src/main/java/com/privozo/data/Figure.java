/*
 * Keeps one actor's live numbers in parallel byte, short and int slot arrays, indexed by the
 * public slot constants, and builds every behaviour of the actor on those slots. Its main sprite,
 * attached effect sprites, health bar and projectiles are drawn by render, and its sprites, buffs
 * and projectiles are advanced by release and tickAll. Movement goes through moveStep, which calls
 * checkBlocked to test the route one pixel at a time against GameController.currentMap. Incoming
 * hits go through takeDamage, which also feeds the threat list in updateTimers, and animation
 * callbacks (onFrame, onHit, onSpriteEnd) spawn projectiles and apply skill rows read from
 * ResourceCache tables. The static actionHelper and GameController's currentMap, pendingTarget and
 * activeObject are shared by all instances, and initSprite must run before any method that uses
 * sprite without a null check.
 */
package com.privozo.data;

import com.privozo.data.action.ActionHelper;
import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.BattleAi;
import com.privozo.engine.MapRenderer;
import com.privozo.engine.BaseSprite;
import com.privozo.engine.animation.AnimationPlayer;
import com.privozo.engine.animation.FrameData;
import com.privozo.game.GameController;
import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.ui.text.TextPanel;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

import java.util.Vector;

/**
 * Every field is public, and the slot constants are static but not final, so any class can change
 * an index for all instances at runtime. A figure is usable only after its slot arrays are filled
 * and initSprite has built the main sprite.
 */
public final class Figure {
    /**
     * Shared switch for every figure. When it is set, getPosY reads ActionHelper.getCounter,
     * takeDamage skips both the interrupt roll and the change to the dead state, render draws no
     * health bar, tickAll never starts the death animation, and onSpriteEnd reports finished
     * attacks through ActionHelper.markDone instead of setting ACTION_SLOT.
     */
    public static ActionHelper actionHelper = null;
    /**
     * Indices into intSlots run from 0 up to ATTR_AS at 36, which matches INT_SLOT_COUNT of 37.
     */
    public static byte ID_SLOT = 0;
    public static byte HP_SLOT = 1;
    public static byte MP_SLOT = 2;
    public static byte MAX_HP_SLOT = 3;
    public static byte MAX_MP_SLOT = 4;
    public static byte STAT_A_SLOT = 5;
    public static byte STAT_B_SLOT = 6;
    public static byte STAT_C_SLOT = 7;
    public static byte DAMAGE_SLOT = 8;
    public static byte INT_SLOT_9 = 9;
    public static byte INT_SLOT_10 = 10;
    public static byte INT_SLOT_11 = 11;
    public static byte INT_SLOT_12 = 12;
    public static byte INT_SLOT_13 = 13;
    public static byte INT_SLOT_14 = 14;
    public static byte INT_SLOT_15 = 15;
    public static byte INT_SLOT_16 = 16;
    public static byte POS_X_SLOT = 17;
    public static byte POS_Y_SLOT = 18;
    public static byte SAVED_X_SLOT = 19;
    public static byte SAVED_Y_SLOT = 20;
    public static byte INT_SLOT_21 = 21;
    public static byte INT_SLOT_22 = 22;
    public static byte INT_SLOT_23 = 23;
    public static byte INT_SLOT_24 = 24;
    public static byte LEADER_SLOT = 25;
    public static byte INT_SLOT_26 = 26;
    public static byte TARGET_SLOT = 27;
    public static byte ACTION_SLOT = 28;
    public static byte INT_SLOT_29 = 29;
    public static byte REGEN_A_SLOT = 30;
    public static byte REGEN_B_SLOT = 31;
    public static byte ATTR_AO = 32;
    public static byte ATTR_AP = 33;
    public static byte ATTR_AQ = 34;
    public static byte ATTR_AR = 35;
    public static byte ATTR_AS = 36;
    /**
     * Indices into shortSlots run from 0 to 44, within SHORT_SLOT_COUNT of 45. RELEASE_SLOT holds
     * an event slot that updateTimers frees, and TIMER_SLOT holds the removal countdown that
     * tickAll uses.
     */
    public static byte SHORT_SLOT_0 = 0;
    public static byte SPRITE_ID_SLOT = 1;
    public static byte SHORT_SLOT_2 = 2;
    public static byte SHORT_SLOT_3 = 3;
    public static byte RELEASE_SLOT = 4;
    public static byte SHORT_SLOT_5 = 5;
    public static byte SHORT_SLOT_6 = 6;
    public static byte SHORT_SLOT_7 = 7;
    public static byte SHORT_SLOT_8 = 8;
    public static byte SHORT_SLOT_9 = 9;
    public static byte SKILL_SLOT = 10;
    public static byte SHORT_SLOT_11 = 11;
    public static byte SHORT_SLOT_12 = 12;
    public static byte SHORT_SLOT_13 = 13;
    public static byte SHORT_SLOT_14 = 14;
    public static byte SHORT_SLOT_15 = 15;
    public static byte SHORT_SLOT_16 = 16;
    public static byte SHORT_SLOT_17 = 17;
    public static byte TIMER_SLOT = 18;
    public static byte SHORT_SLOT_19 = 19;
    public static byte SHORT_SLOT_20 = 20;
    public static byte SHORT_SLOT_21 = 21;
    public static byte LAST_TURN_SLOT = 22;
    public static byte SHORT_SLOT_23 = 23;
    public static byte SHORT_SLOT_24 = 24;
    public static byte COUNTDOWN_SLOT = 25;
    public static byte SHORT_SLOT_26 = 26;
    public static byte SHORT_SLOT_27 = 27;
    public static byte SHORT_SLOT_28 = 28;
    public static byte SHORT_SLOT_29 = 29;
    public static byte SHORT_SLOT_30 = 30;
    public static byte SHORT_SLOT_31 = 31;
    public static byte SHORT_SLOT_32 = 32;
    public static byte SHORT_SLOT_33 = 33;
    public static byte SHORT_SLOT_34 = 34;
    public static byte SHORT_SLOT_35 = 35;
    public static byte ROW_SLOT = 36;
    public static byte SHORT_SLOT_37 = 37;
    public static byte BLOCK_SLOT = 38;
    public static byte SHORT_SLOT_39 = 39;
    public static byte SHORT_SLOT_40 = 40;
    public static byte DELAY_SLOT = 41;
    public static byte SHORT_SLOT_42 = 42;
    public static byte SHARE_RATE_SLOT = 43;
    public static byte BASE_SCALE_SLOT = 44;
    /**
     * Indices into byteSlots run from 0 to 57, within BYTE_SLOT_COUNT of 58. BYTE_STAT_3 is index
     * 36, not 3, and applyStats and captureStats copy it together with BYTE_STAT_0 to BYTE_STAT_2.
     */
    public static byte BYTE_STAT_0 = 0;
    public static byte BYTE_STAT_1 = 1;
    public static byte BYTE_STAT_2 = 2;
    public static byte BYTE_SLOT_3 = 3;
    public static byte BYTE_SLOT_4 = 4;
    public static byte STAGE_SLOT = 5;
    public static byte BYTE_SLOT_6 = 6;
    public static byte ATTRIBUTE_SLOT = 7;
    public static byte BYTE_SLOT_8 = 8;
    public static byte STATE_SLOT = 9;
    public static byte BYTE_SLOT_10 = 10;
    public static byte BYTE_SLOT_11 = 11;
    public static byte BYTE_SLOT_12 = 12;
    public static byte BYTE_SLOT_13 = 13;
    public static byte PHASE_SLOT = 14;
    public static byte BYTE_SLOT_15 = 15;
    public static byte FLAG_SLOT = 16;
    public static byte BYTE_SLOT_17 = 17;
    public static byte BYTE_SLOT_18 = 18;
    public static byte BYTE_SLOT_19 = 19;
    public static byte BYTE_SLOT_20 = 20;
    public static byte BYTE_SLOT_21 = 21;
    public static byte BYTE_SLOT_22 = 22;
    public static byte BYTE_SLOT_23 = 23;
    public static byte BYTE_SLOT_24 = 24;
    public static byte ACTIVE_SLOT = 25;
    public static byte BYTE_SLOT_26 = 26;
    public static byte BYTE_SLOT_27 = 27;
    public static byte HAS_BONUS_SLOT = 28;
    public static byte LOCKED_SLOT = 29;
    public static byte BYTE_SLOT_30 = 30;
    public static byte BYTE_SLOT_31 = 31;
    public static byte BYTE_SLOT_32 = 32;
    public static byte BYTE_SLOT_33 = 33;
    public static byte SPECIAL_ROW_SLOT = 34;
    public static byte BYTE_SLOT_35 = 35;
    public static byte BYTE_STAT_3 = 36;
    public static byte BYTE_SLOT_37 = 37;
    public static byte BYTE_SLOT_38 = 38;
    public static byte BYTE_SLOT_39 = 39;
    public static byte BYTE_SLOT_40 = 40;
    public static byte RESTING_SLOT = 41;
    public static byte MODE_SLOT = 42;
    public static byte BYTE_SLOT_43 = 43;
    public static byte BYTE_SLOT_44 = 44;
    public static byte BYTE_SLOT_45 = 45;
    public static byte SHIELD_SLOT = 46;
    public static byte EQUIP_SLOT = 47;
    public static byte BYTE_SLOT_48 = 48;
    public static byte BYTE_SLOT_49 = 49;
    public static byte SPRITE_KIND_SLOT = 50;
    public static byte BYTE_SLOT_51 = 51;
    public static byte BYTE_SLOT_52 = 52;
    public static byte FLEE_SLOT = 53;
    public static byte BYTE_SLOT_54 = 54;
    public static byte CHANCE_SLOT = 55;
    public static byte BYTE_SLOT_56 = 56;
    public static byte CAN_MOVE_SLOT = 57;
    /**
     * These counts are read only when a Figure is created, to size its arrays, so changing them
     * later leaves existing figures' arrays at their old size.
     */
    public static byte BYTE_SLOT_COUNT = 58;
    public static byte SHORT_SLOT_COUNT = 45;
    public static byte INT_SLOT_COUNT = 37;
    public static byte EXTRA_COUNT = 5;
    public static byte STRING_SLOT_COUNT = 1;
    public static byte LONG_SLOT_COUNT = 1;
    /**
     * Snapshot of stats A to C (indices 0 to 2), max HP (3) and max MP (4). captureStats fills it
     * from intSlots and applyStats writes it back.
     */
    public int[] statValues = new int[5];
    public short[] shortStats = new short[4];
    /**
     * Indices 0 to 3 mirror BYTE_STAT_0 to BYTE_STAT_3 in byteSlots; index 4 is not copied by
     * either captureStats or applyStats.
     */
    public byte[] byteStats = new byte[5];
    /**
     * The live slot arrays. The constructor gives state the same array objects, so a write through
     * either one is seen by both until loadState points these fields at whatever arrays state
     * holds at that moment.
     */
    public byte[] byteSlots = new byte[BYTE_SLOT_COUNT];
    public short[] shortSlots = new short[SHORT_SLOT_COUNT];
    public int[] intSlots = new int[INT_SLOT_COUNT];
    public byte[][] byteRows = new byte[2][];
    public String[] strings = new String[STRING_SLOT_COUNT];
    public long[] longs = new long[LONG_SLOT_COUNT];
    /**
     * Holds the same array references as the slot fields from construction onward.
     */
    public BuffState state = new BuffState();
    /**
     * Skill objects. tickAll lowers each skill's intSlots[0] by one per call until it reaches
     * zero.
     */
    public Vector skills = null;
    /**
     * Effect sprites attached by addSprite with no buff. Entries are unique by their
     * stateShorts[2] key, and onSpriteEnd removes a sprite whose animation ends.
     */
    public Vector sprites = null;
    /**
     * Projectiles spawned by onFrame. render draws them and BattleAi.updateProjectiles runs from
     * release.
     */
    public Vector effects = new Vector<Projectile>();
    /**
     * Active Buff objects. The sprites in each buff's extraBuffs list are drawn by drawSprites and
     * advanced by release, and takeDamage empties this list when HP reaches zero.
     */
    public Vector buffs = null;
    /**
     * int[] entries that pickCandidates moves here. moveStep compares its size before and after an
     * event to tell whether the event queued anything.
     */
    public Vector selected = null;
    /**
     * Threat list of int[]{figure id, accumulated value} pairs, kept up by updateTimers and read
     * to decide which attacker becomes target.
     */
    public Vector timers = new Vector<int[]>();
    /**
     * int[] entries waiting for pickCandidates. An entry whose first value is 1 is a marked one,
     * and only one marked entry survives each pick.
     */
    public Vector candidates = null;
    public Vector spareList1 = null;
    public Vector spareList2 = null;
    /**
     * Popups for damage numbers that takeDamage appends, one per landed hit.
     */
    public Vector views = new Vector<ActorView>();
    /**
     * Tile steps as byte[]{column, row} pairs, set by updatePath and reset to an empty list by
     * clearTarget.
     */
    public Vector path = null;
    public Vector spareList3 = null;
    /**
     * leader and target are object references, each paired with an id slot (LEADER_SLOT,
     * TARGET_SLOT). Only setLeader and setTarget update the id slot; updateTimers and clearTarget
     * change target alone, so the reference and the slot can disagree.
     */
    public Figure leader = null;
    public Figure target = null;
    public Figure spareFigure1 = null;
    public Figure spareFigure2 = null;
    public Figure spareFigure3 = null;
    public TextPanel textPanel = null;
    /**
     * Three bytes whose last value depends on GameManager.channel when the figure is created.
     * onSpriteEnd resets the first two to 0 and -1 after each non-walk animation.
     */
    public byte[] facing = GameManager.channel == 3 ? new byte[]{0, -1, 5}
            : new byte[]{0, -1, 4};
    /**
     * Main animation, built by initSprite. Most methods dereference it without checking for null.
     */
    public BaseSprite sprite = null;
    /**
     * Animated marker that initSprite creates when the marker table holds a negative id. When it
     * is present, drawMarker draws it instead of a static image.
     */
    public BaseSprite subSprite = null;
    public boolean visible = true;
    public short[] extraShorts = null;
    public boolean dead = false;
    public boolean paused = false;
    /**
     * Sprite state that revive gives to a freshly built sprite before reloadState.
     */
    public BuffState backup = null;
    @SuppressWarnings("unused")
    private boolean locked = false;
    public int counterA = 0;
    public int counterB = 0;


    /**
     * Shares each slot array with state by reference rather than copying it, and starts
     * BASE_SCALE_SLOT at 100. No sprite exists yet, so initSprite has to follow before the figure
     * is drawn, moved or hit.
     */
    public Figure() {
        this.state.bytes = this.byteSlots;
        this.state.ints = this.intSlots;
        this.state.shorts = this.shortSlots;
        this.state.longs = this.longs;
        this.state.strings = this.strings;
        this.state.byteRows = this.byteRows;
        DataUtil.setShortAt(this.shortSlots, BASE_SCALE_SLOT, (short) 100);
    }

    /**
     * Stage byte read by isInactive and by the death handling, where stage 3 fires event 5 and
     * releases children.
     */
    private byte getStage() {
        return DataUtil.getByteAt(this.byteSlots, STAGE_SLOT);
    }

    /**
     * Row of resource table 20 that describes this figure. getLimit reads column 0, handleHit
     * column 3, initSprite column 4, onFrame column 9 and getExtent column 10.
     */
    private short getTableRow() {
        return DataUtil.getShortAt(this.shortSlots, ROW_SLOT);
    }

    /**
     * Tests every pixel from from to to, both ends included, at the fixed row y, counting down
     * when from is larger. It returns 1 at the first blocked pixel and 0 if none is blocked. For
     * example, from 10 to 7 tests x = 10, 9, 8, 7, so the cost grows with the distance.
     */
    private byte scanX(int from, int to, int y) {
        if (from > to) {
            while (from >= to) {
                if (GameController.currentMap.isBlockedFor(this, from, y) == 1) {
                    return 1;
                }
                from--;
            }
        }else {
            while (from <= to) {
                if (GameController.currentMap.isBlockedFor(this, from, y) == 1) {
                    return 1;
                }
                from++;
            }
        }
        return 0;
    }

    /**
     * Builds an effect sprite from resource resId and tags it with this figure, the owner, the
     * key, its placement digits and its duration. Any exception is printed, and the method then
     * returns whatever was built so far, which may be null or a sprite only partly set up.
     */
    private BaseSprite createSprite(int resId, int owner, int key, int facing, boolean is2d, int duration) {
        BaseSprite sprite2 = null;
        try {
            // A first value of -1 in the resource's row 0 selects a StageData-backed
            // AnimatedSprite; any other value selects a FrameData-backed AnimationPlayer.
            // initSprite makes the same choice from table 0.
            if (ResourceCache.getShortRow(resId, 0)[0] == -1) {
                sprite2 = new AnimatedSprite(
                        (StageData) ResourceCache.getAnim(resId));
            }else {
                sprite2 = new AnimationPlayer(
                        (FrameData) ResourceCache.getAnim(resId));
            }
            // addSprite passes true only for buff-owned sprites, which are attached with -1 and
            // get stateBytes[12] set to 1. Sprites without a buff are attached with 1.
            if (!is2d) {
                sprite2.attach(this, (short) 1);
            }else {
                sprite2.attach(this, (short) -1);
                DataUtil.setByteAt(sprite2.stateBytes, 12, (byte) 1);
            }
            // An owner of -1 leaves stateShorts[1] at whatever the new sprite started with.
            if (owner != -1) {
                DataUtil.setShortAt(sprite2.stateShorts, 1, (short) owner);
            }
            DataUtil.setShortAt(sprite2.stateShorts, 5, (short) resId);
            sprite2.figure = this;
            DataUtil.setShortAt(sprite2.stateShorts, 2, (short) key);
            DataUtil.setIntAt(sprite2.stateInts, 0, duration);
            // facing packs three digits: thousands, hundreds and units
            byte placement = (byte) (facing % 1000 / 100);
            DataUtil.setByteAt(sprite2.stateBytes, 1, placement);
            byte layer = (byte) (facing / 1000);
            DataUtil.setByteAt(sprite2.stateBytes, 3, layer);
            byte anchor = (byte) (facing % 10);
            DataUtil.setByteAt(sprite2.stateBytes, 2, anchor);
            // Placement 0 records the owner's current position as the sprite's own start position.
            // drawList then draws such a sprite at that world position instead of following the x
            // and y it is passed.
            if (placement == 0) {
                short startX = (short) this.getX();
                short startY = (short) this.getY();
                DataUtil.setShortAt(sprite2.stateShorts, 3, startX);
                DataUtil.setShortAt(sprite2.stateShorts, 4, startY);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sprite2;
    }

    /**
     * Draws the sprites in list that belong to one layer: stateBytes[3] equal to 1 when overlay is
     * true, 0 when it is false. Placement (stateBytes[1]) 0 draws at the sprite's own world
     * position minus the view. Any other placement puts the sprite at the screen point x, y passed
     * in. In both cases, anchor 0 lifts it by half the owner's anchorY, 1 by the full anchorY, and
     * 2 by nothing. For example, anchor 0 with owner anchorY 40 and y 200 gives curY 180.
     */
    private void drawList(Painter painter, Vector list, boolean overlay, int x, int y) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                BaseSprite s = (BaseSprite) list.elementAt(i);
                if (s != null) {
                    // Copies the owner's facing first. If the result is 0 or 1 and differs from
                    // the first value of the resource row keyed by the sprite's getExtentX, facing
                    // is set to 1.
                    s.setFacing(this.sprite.getFacing());
                    if (s.getFacing() == 1
                            || s.getFacing() == 0) {
                        short[] row = ResourceCache.getShortRow(s.getExtentX(), 1);
                        if (row != null
                                && s.getFacing() != row[0]) {
                            s.setFacing((byte) 1);
                        }
                    }
                    // The overlay branch and the branch below apply the same placement rules and
                    // differ only in which layer byte they accept.
                    if (overlay) {
                        if (DataUtil.getByteAt(s.stateBytes, 3) == 1) {
                            int curX = 0;
                            int curY = 0;
                            if (DataUtil.getByteAt(s.stateBytes, 1) == 0) {
                                byte anchor = DataUtil.getByteAt(s.stateBytes, 2);
                                if (anchor == 0) {
                                    curY = -this.sprite.getAnchorY() / 2;
                                }else if (anchor == 1) {
                                    curY = -this.sprite.getAnchorY();
                                }else if (anchor == 2) {
                                    curY = 0;
                                }
                                s.drawAt(painter, s.getPosX() - MapRenderer.getViewX(),
                                        curY + s.getPosY() - MapRenderer.getViewY(),
                                        s.getFacing());
                            }else {
                                byte anchor = DataUtil.getByteAt(s.stateBytes, 2);
                                if (anchor == 0) {
                                    curY = y - this.sprite.getAnchorY() / 2;
                                    curX = x;
                                }else if (anchor == 1) {
                                    curY = y - this.sprite.getAnchorY();
                                    curX = x;
                                }else if (anchor == 2) {
                                    curY = y;
                                    curX = x;
                                }

                                // Placement 2 forces facing 1, placement 3 forces facing 0, and
                                // placement 4 takes the opposite of the owner's 0 or 1 facing. An
                                // anchor outside 0 to 2 leaves curX and curY at 0, the screen
                                // origin.
                                if (DataUtil.getByteAt(s.stateBytes, 1) == 2) {
                                    s.setFacing((byte) 1);
                                }else if (DataUtil.getByteAt(s.stateBytes, 1) == 3) {
                                    s.setFacing((byte) 0);
                                }else if (DataUtil.getByteAt(s.stateBytes, 1) == 4) {
                                    if (this.sprite.getFacing() == 1) {
                                        s.setFacing((byte) 0);
                                    }else if (this.sprite.getFacing() == 0) {
                                        s.setFacing((byte) 1);
                                    }
                                }
                                s.setPosition(curX, curY);
                                s.draw(painter);
                            }
                        }
                    }else if (DataUtil.getByteAt(s.stateBytes, 3) == 0) {
                        int curX = 0;
                        int curY = 0;
                        if (DataUtil.getByteAt(s.stateBytes, 1) == 0) {
                            byte anchor = DataUtil.getByteAt(s.stateBytes, 2);
                            if (anchor == 0) {
                                curY = -this.sprite.getAnchorY() / 2;
                            }
                            else if (anchor == 1) {
                                curY = -this.sprite.getAnchorY();
                            }
                            else if (anchor == 2) {
                                curY = 0;
                            }
                            s.drawAt(painter, s.getPosX() - MapRenderer.getViewX(),
                                    curY + s.getPosY() - MapRenderer.getViewY(),
                                    s.getFacing());
                        } else {
                            byte anchor = DataUtil.getByteAt(s.stateBytes, 2);
                            if (anchor == 0) {
                                curY = y - this.sprite.getAnchorY() / 2;
                                curX = x;
                            }
                            else if (anchor == 1) {
                                curY = y - this.sprite.getAnchorY();
                                curX = x;
                            }
                            else if (anchor == 2) {
                                curY = y;
                                curX = x;
                            }

                            if (DataUtil.getByteAt(s.stateBytes, 1) == 2) {
                                s.setFacing((byte) 1);
                            }
                            else if (DataUtil.getByteAt(s.stateBytes, 1) == 3) {
                                s.setFacing((byte) 0);
                            }
                            else if (DataUtil.getByteAt(s.stateBytes, 1) == 4) {
                                if (this.sprite.getFacing() == 1) {
                                    s.setFacing((byte) 0);
                                }else if (this.sprite.getFacing() == 0) {
                                    s.setFacing((byte) 1);
                                }
                            }
                            s.setPosition(curX, curY);
                            s.draw(painter);
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws the figure's own effect sprites first, then every buff's sprites, but the buff sprites
     * only while STATE_SLOT is 0 and the figure is active, so a dead figure shows no buff effects.
     */
    private void drawSprites(Painter painter, boolean overlay, int x, int y) {
        if (this.sprites != null && !this.sprites.isEmpty()) {
            this.drawList(painter, this.sprites, overlay, x, y);
        }
        if (this.buffs != null && DataUtil.getByteAt(this.byteSlots, STATE_SLOT) == 0
                && DataUtil.isTrueAt(this.byteSlots, ACTIVE_SLOT)
                && this.buffs != null) {
            for (int i = 0; i < this.buffs.size(); i++) {
                Buff buff = (Buff) this.buffs.elementAt(i);
                if (buff.extraBuffs != null && DataUtil.getByteAt(this.byteSlots, ACTIVE_SLOT) == 1) {
                    this.drawList(painter, buff.extraBuffs, overlay, x, y);
                }
            }

        }
    }

    /**
     * Advances each sprite by one step. When applySkills is set and a sprite's cellX is not
     * negative, cellX gives a skill id, and the sprite's stateBytes[9] step indexes into that
     * skill's row range in table 44 before advancing. For example, with range[1] 20, range[2] 25
     * and step 3, row 23 is applied; step 6 gives 26, which is past 25, so nothing is applied.
     */
    private void updateSprites(Vector list, boolean applySkills) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                BaseSprite s = (BaseSprite) list.elementAt(i);
                if (applySkills && s.getCellX() != -1
                        && s.getCellX() >= 0) {
                    short skillId = Skill.toSkillId(s.getCellX());
                    byte step = DataUtil.getByteAt(s.stateBytes, 9);
                    short[] range = Skill.getArrayAttr(skillId);
                    if (range.length >= 3) {
                        short[][] rows = ResourceCache
                                .getFirstCls(44).shortRows;
                        short first = range[1];
                        short last = range[2];
                        int rowIndex = first + step;
                        if (rowIndex <= last) {
                            for (int col = 0; col < 3; col++) {
                                // The test on row length does not depend on col, so a row longer
                                // than three entries applies on the first column. Otherwise the
                                // row applies only if one of its first three values is non-zero,
                                // and in every case it applies at most once, because of the break.
                                if (rows[rowIndex][col] != 0
                                        || rows[rowIndex].length > 3) {
                                    BattleAi.applySkill(rows[rowIndex],
                                            skillId, this, s,
                                            null);
                                    break;
                                }
                            }

                        }
                    }
                }
                if (s != null) {
                    s.advance();
                }
            }

        }
    }

    /**
     * Like scanX, but walks y from from to to, both ends included, at the fixed column x.
     */
    private byte scanY(int from, int to, int x) {
        if (from > to) {
            while (from >= to) {
                if (GameController.currentMap.isBlockedFor(this, x, from) == 1) {
                    return 1;
                }
                from--;
            }
        }else {
            while (from <= to) {
                if (GameController.currentMap.isBlockedFor(this, x, from) == 1) {
                    return 1;
                }
                from++;
            }
        }
        return 0;
    }

    /**
     * Works only for sequences 2 to 5 (attacks) and 10 to 12 (skills). onHit passes its hitX as
     * frame and its hitY as step. For an attack, step indexes the push row of the id read at
     * EQUIP_SLOT, and frame offsets into the range from column 3 of table 20 to pick a row of
     * table 24. For a skill, frame offsets into the skill's range in table 44. For example,
     * range[1] 40 and frame 2 pick row 42, provided range[2] is at least 42.
     */
    private void handleHit(int frame, int step, BaseSprite attacker) {
        if (this.sprite.getSequence() >= 2
                && this.sprite.getSequence() <= 5) {
            short weaponId = DataUtil.getShortAt(this.shortSlots, EQUIP_SLOT);
            if (weaponId != -1) {
                short[] pushes = ResourceCache.getShortRow(weaponId, 33);
                // A first value of -10000 turns pushes off for the whole row, and a zero at step
                // turns them off for that step only.
                if (pushes != null && pushes.length > 0
                        && pushes[0] != -10000
                        && pushes[step] != 0) {
                    // The push moves against the facing: facing 1 moves x down by the push and is
                    // checked with direction 12, facing 0 moves x up and is checked with direction
                    // 15. The move is made only if checkBlocked finds the route clear.
                    if (this.sprite.getFacing() == 1) {
                        if (this.checkBlocked(pushes[step], 12) == 0) {
                            this.setX(this.getX() - pushes[step]);
                        }
                    }else if (this.sprite.getFacing() == 0
                            && this.checkBlocked(pushes[step], 15) == 0) {
                        int currentX = this.getX();
                        this.setX(pushes[step] + currentX);
                    }
                }
            }
            // This attack row is applied with skill id 0 and no sprite or Skill object, unlike the
            // skill branch below, which passes the attacker and the Skill.
            short[] range = DataUtil.getShortArrayFromTable(20,
                    this.getTableRow(), 3);
            short[][] rows = ResourceCache.getFirstCls(24).shortRows;
            short first = range[1];
            short last = range[2];
            int rowIndex = first + frame;
            if (rowIndex <= last) {
                for (int col = 0; col < 3; col++) {
                    if (rows[rowIndex][col] != 0
                            || rows[rowIndex].length > 3) {
                        BattleAi.applySkill(rows[rowIndex], (short) 0,
                                this, null, null);
                        break;
                    }
                }

            }
        }else if (this.sprite.getSequence() >= 10
                && this.sprite.getSequence() <= 12) {
            short skillId = DataUtil.getShortAt(this.shortSlots, SKILL_SLOT);
            Skill skill = Skill.findSkill(skillId, this);
            // A skill row applies only when the skill id is positive and the skill's short
            // attribute 6 is -1.
            if (skillId > 0 && Skill.getShortAttr(skill,
                    Skill.toSkillId(skillId), (byte) 6) == -1) {
                short[] range = Skill
                        .getArrayAttr(Skill.toSkillId(skillId));
                if (range.length >= 3) {
                    short[][] rows = ResourceCache
                            .getFirstCls(44).shortRows;
                    short first = range[1];
                    short last = range[2];
                    int rowIndex = first + frame;
                    if (rowIndex <= last) {
                        int col = 0;

                        while (col < 3) {
                            if (rows[rowIndex][col] != 0
                                    || rows[rowIndex].length > 3) {
                                BattleAi.applySkill(rows[rowIndex],
                                        skillId, this, attacker, skill);
                                return;
                            }
                            col++;
                        }

                    }
                }
            }
        }

    }

    /**
     * Adds amount to HP and caps the result at MAX_HP_SLOT. There is no lower bound, so a negative
     * amount can take HP below zero. tickAll calls it only with positive regen values.
     */
    private void regenHp(int amount) {
        int hp = DataUtil.getIntAt(this.intSlots, HP_SLOT) + amount;
        if (hp > DataUtil.getIntAt(this.intSlots, MAX_HP_SLOT)) {
            hp = DataUtil.getIntAt(this.intSlots, MAX_HP_SLOT);
        }
        DataUtil.setIntAt(this.intSlots, HP_SLOT, hp);
    }

    /**
     * Needed after state's arrays have been replaced, because every other method reads this
     * figure's own fields, not state's.
     */
    public final void loadState() {
        this.byteSlots = this.state.bytes;
        this.intSlots = this.state.ints;
        this.shortSlots = this.state.shorts;
        this.longs = this.state.longs;
        this.strings = this.state.strings;
        this.byteRows = this.state.byteRows;
    }

    /**
     * Attaches the effect sprites listed for key. With no buff they go into sprites, and a key
     * already present there (stateShorts[2]) makes the call do nothing; with a buff they go into
     * buff.extraBuffs, which must already exist, and no duplicate check is made. Table 42 is
     * searched for the row whose first value equals key % 1000. Its entry[2] gives how many
     * (resource, layout) pairs follow from index 3. For example, key 1005 matches a row [5, _, 2,
     * r1, l1, r2, l2] and creates two sprites.
     */
    public final void addSprite(int owner, int key, Buff buff, int duration) {
        int index;
        if (buff == null && this.sprites == null) {
            this.sprites = new Vector();
        }
        if (buff == null) {
            for (index = 0; index < this.sprites.size(); index++) {
                BaseSprite s = (BaseSprite) this.sprites.elementAt(index);
                if (DataUtil.getShortAt(s.stateShorts, 2) == key) {
                    return;
                }
            }
        }
        short[][] table = ResourceCache.getFirstCls(42)
                .shortRows;
        short[] entry = null;
        index = 0;
        // The loop moves forward only past rows that do not match. Once a row matches, or the
        // table runs out, control falls to the creation loop, which always returns. If no row
        // matched, entry is still null and reading entry[2] throws a NullPointerException.
        while (true) {
            if (index < table.length) {
                if (table[index][0] != key % 1000) {
                    ++index;
                    continue;
                }

                entry = table[index];
            }

            for (index = 0; index < entry[2]; index++) {
                short resId = entry[index * 2 + 3];
                // layout is passed to createSprite as the packed facing value, so its digits set
                // layer, placement and anchor.
                short layout = entry[index * 2 + 4];
                BaseSprite created;
                if (buff == null) {
                    created = this.createSprite(resId, owner, key, layout, false, duration);
                } else {
                    created = this.createSprite(resId, owner, key, layout, true, duration);
                }

                if (created != null) {
                    // Each new sprite has stateBytes[5] reset to 0 whichever list it joins.
                    DataUtil.setByteAt(created.stateBytes, 5, (byte) 0);
                    if (buff != null) {
                        buff.extraBuffs.addElement(created);
                    } else {
                        this.sprites.addElement(created);
                    }
                }
            }
            return;
        }
    }

    /**
     * Applies a hit only to a living, active figure that is not fleeing and not in sequence 13. A
     * random roll below CHANCE_SLOT is a dodge and changes nothing. A landed hit adds to the
     * threat list (unless SHIELD_SLOT is positive), queues a damage popup, lowers HP (floored at
     * 0), adds the same amount to DAMAGE_SLOT and may reset ACTION_SLOT. When HP reaches zero,
     * buffs are stripped and the figure is marked dead.
     */
    public final void takeDamage(int damage, int interruptChance, Figure attacker) {
        if (DataUtil.getByteAt(this.byteSlots, STATE_SLOT) == 0 && DataUtil.getByteAt(this.byteSlots, FLEE_SLOT) != 1
                && !this.isInactive()
                && this.sprite.getSequence() != 13) {
            byte dodgeChance = DataUtil.getByteAt(this.byteSlots, CHANCE_SLOT);
            if (DataUtil.randomInt(100) >= dodgeChance) {
                if (DataUtil.getByteAt(this.byteSlots, SHIELD_SLOT) <= 0) {
                    this.updateTimers(attacker, damage, 1);
                }

                // The popup shows the damage value and carries a five-step table of offsets; the
                // first step is at zero and the later steps rise to 10 and then 15.
                ActorView view = new ActorView((byte) 0);
                view.kind = 5;
                view.value = damage;
                view.sprite = this;
                if (view.offsets == null) {
                    view.offsets = new short[5][2];
                    view.offsets[0] = new short[2];
                    view.offsets[1] = new short[]{0, 10};
                    view.offsets[2] = new short[]{0, 15};
                    view.offsets[3] = new short[]{0, 15};
                    view.offsets[4] = new short[]{0, 15};
                }
                if (this.views != null) {
                    this.views.addElement(view);
                }
                int hp = DataUtil.getIntAt(this.intSlots, HP_SLOT);
                int dealt = DataUtil.getIntAt(this.intSlots, DAMAGE_SLOT);
                int newHp;
                int newDealt;
                // values of 100000000 and above carry a flag; the amount is the remainder
                if (DataUtil.absValue(damage) >= 100000000) {
                    // For example, damage 100000250 lowers HP by 250, raises DAMAGE_SLOT by 250
                    // and fires event 4 for the attacker. Java's % keeps the sign, so -100000250
                    // raises HP by 250.
                    newHp = hp - damage % 100000000;
                    DataUtil.setIntAt(this.intSlots, HP_SLOT, newHp);
                    newDealt = damage % 100000000 + dealt;
                    AiSkillManager.applySkillEvent(attacker, (byte) 4, 0);
                    if (actionHelper != null && attacker != null) {
                    }
                } else {
                    // With no flag the full amount is used, so a negative damage raises HP, and
                    // the only cap here is the floor of 0 below.
                    newHp = hp - damage;
                    newDealt = dealt + damage;
                }
                if (newHp <= 0) {
                    DataUtil.absValue(newHp);
                    newHp = 0;
                }
                DataUtil.setIntAt(this.intSlots, DAMAGE_SLOT, newDealt);
                DataUtil.setIntAt(this.intSlots, HP_SLOT, newHp);
                // Without actionHelper and outside sequence 7, a roll below interruptChance resets
                // the ACTION_SLOT counter to 0. onBuff passes -1 for this chance.
                if (actionHelper == null && this.sprite.getSequence() != 7
                        && DataUtil.randomInt(100) < interruptChance) {
                    DataUtil.setIntAt(this.intSlots, ACTION_SLOT, 0);
                }
                // STATE_SLOT 1 marks the figure as dying. Without actionHelper it moves straight
                // on to 2, the value that stops release from advancing the main sprite.
                if (newHp <= 0) {
                    DataUtil.absValue(newHp);
                    DataUtil.setByteAt(this.byteSlots, STATE_SLOT, (byte) 1);
                    if (this.buffs != null) {
                        // Walks the buffs from last to first, so when several buffs carry a sprite
                        // id (short 4 other than -1), the one nearest the front of the list is
                        // applied last and decides the figure's final look.
                        for (int i = this.buffs.size() - 1; i >= 0; --i) {
                            short spriteId = DataUtil
                                    .getShortAt(((Buff) this.buffs.elementAt(i)).shorts, 4);
                            if (spriteId != -1) {
                                System.out.println("改长相");
                                DataUtil.setShortAt(this.shortSlots, SPRITE_ID_SLOT, spriteId);
                                this.initSprite();
                            }
                        }

                        // The list is emptied while holding its monitor. refreshBuffStats then
                        // runs on the empty list.
                        synchronized (this.buffs) {
                            this.buffs.removeAllElements();
                        }
                    }
                    Buff.refreshBuffStats(this);
                    if (actionHelper == null) {
                        DataUtil.setByteAt(this.byteSlots, ACTIVE_SLOT, (byte) 1);
                        DataUtil.setByteAt(this.byteSlots, STATE_SLOT, (byte) 2);
                        // Stage 3 fires event 5 and releases the figure's children; onSpriteEnd
                        // does the same when the death animation (sequence 9) ends.
                        if (DataUtil.getByteAt(this.byteSlots, STAGE_SLOT) == 3) {
                            AiSkillManager.applySkillEvent(this, (byte) 5, 13);
                            GameController.releaseChildren(this);
                        }
                    }
                }

            }
        }
    }

    /**
     * Reacts only to hits reported by the figure's own main sprite. Attack sequences 2 to 5 go on
     * to handleHit only while SPECIAL_ROW_SLOT is negative. Any other sequence first sets
     * HAS_BONUS_SLOT, which lets getSpeedBonus return a non-zero value, then forwards sequences 7
     * and 10 to 12. Exceptions are printed and not passed on.
     */
    public final void onHit(int hitX, int hitY, BaseSprite attacker) {
        try {
            if (attacker == this.sprite) {
                if (this.sprite.getSequence() >= 2 && this.sprite.getSequence() <= 5) {
                    if (DataUtil.getByteAt(this.byteSlots, SPECIAL_ROW_SLOT) < 0) {
                        this.handleHit(hitX, hitY, attacker);
                    }
                }else {
                    DataUtil.setBoolAt(this.byteSlots, HAS_BONUS_SLOT, true);
                    if (this.sprite.getSequence() == 7) {
                        this.handleHit(hitX, hitY, attacker);
                    }else if (this.sprite.getSequence() >= 10 && this.sprite.getSequence() <= 12) {
                        this.handleHit(hitX, hitY, attacker);
                    }
                }
            }
        }catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Attaches with no owner and duration -1.
     */
    public final void addSprite(int key, Buff b) {
        this.addSprite(-1, key, b, -1);
    }

    /**
     * Spawns projectiles on chosen frames of the main sprite. For attacks (2 to 5), table 20
     * column 9 picks a row of table 23. On the frame equal to action[1], a projectile is spawned
     * if action[0] is not -1, and event 2 and triggerSkill run either way. For skills (10 to 12),
     * the skill's byte attribute 15 picks the timing row.
     */
    public final void onFrame(int frame, BaseSprite s) {
        if (s == this.sprite) {
            if (s.getSequence() >= 2
                    && s.getSequence() <= 5) {
                byte actionIndex = DataUtil.getByteFromTable(20, this.getTableRow(), 9);
                if (actionIndex != -1) {
                    short[] action = ResourceCache
                            .getFirstCls(23).shortRows[actionIndex];
                    // Each projectile gets the figure's position and facing, the figure's id in
                    // ints[1] and ATTRIBUTE_SLOT in bytes[1], so its owner and side are known
                    // later.
                    if (frame == action[1]) {
                        if (action[0] != -1) {
                            Projectile effect = new Projectile();
                            int posX = this.getX();
                            int posY = this.getY();
                            this.getWidth();
                            effect.spawn(posX, posY, this.sprite.getFacing(),
                                    actionIndex);
                            DataUtil.setIntAt(effect.ints, 1, this.getId());
                            DataUtil.setByteAt(effect.bytes, 1,
                                    DataUtil.getByteAt(this.byteSlots, ATTRIBUTE_SLOT));
                            this.effects.addElement(effect);
                        }
                        AiSkillManager.applySkillEvent(this, (byte) 2, 0);
                        Skill.triggerSkill(this, 1);
                    }

                }
            }else if (s.getSequence() >= 10 && s.getSequence() <= 12) {
                short skillId = DataUtil.getShortAt(this.shortSlots, SKILL_SLOT);
                if (skillId != -1) {
                    byte effectId = Skill.getByteAttr(null, skillId, (byte) 15);
                    if (effectId != -1) {
                        short[] timing = ResourceCache
                                .getShortRow(effectId, 23);
                        // Spawns on frames from timing[1] up to but not including timing[10],
                        // every timing[11] frames. For example, 4, 13 and 3 spawn on frames 4, 7
                        // and 10. A zero step makes the % throw ArithmeticException once the frame
                        // is in range.
                        if (timing != null && frame >= timing[1]
                                && frame < timing[10]
                                && (frame - timing[1]) % timing[11] == 0) {
                            Projectile effect = new Projectile();
                            int posX = this.getX();
                            int posY = this.getY();
                            this.getWidth();
                            effect.spawn(posX, posY, this.sprite.getFacing(),
                                    effectId);
                            DataUtil.setIntAt(effect.ints, 1, this.getId());
                            DataUtil.setByteAt(effect.bytes, 1,
                                    DataUtil.getByteAt(this.byteSlots, ATTRIBUTE_SLOT));
                            DataUtil.setShortAt(effect.shorts, 3, skillId);
                            this.effects.addElement(effect);
                        }
                    }
                }
            }
        }

    }

    /**
     * Runs the buff's HP effect codes on the current HP through Buff.applyEffects and caps the
     * result at MAX_HP_SLOT, with no floor.
     */
    public final void applyBuff(Buff b) {
        int hp = DataUtil.getIntAt(this.intSlots, HP_SLOT);
        int newHp = Buff.applyEffects(Buff.HP_CODES, hp, b, this);
        if (newHp > DataUtil.getIntAt(this.intSlots, MAX_HP_SLOT)) {
            newHp = DataUtil.getIntAt(this.intSlots, MAX_HP_SLOT);
        }
        DataUtil.setIntAt(this.intSlots, HP_SLOT, newHp);
    }

    /**
     * Keeps the target reference and TARGET_SLOT together; with null the slot becomes 0.
     */
    public final void setTarget(Figure f) {
        this.target = f;
        if (f == null) {
            DataUtil.setIntAt(this.intSlots, TARGET_SLOT, 0);
        }else {
            DataUtil.setIntAt(this.intSlots, TARGET_SLOT,
                    DataUtil.getIntAt(f.intSlots, ID_SLOT));
        }

    }

    /**
     * Maintains the threat list, guarded by this figure's monitor. Nothing happens when f is null
     * or BLOCK_SLOT is positive, and that holds for every mode. Mode 0 decays entries, mode 1 adds
     * amount as threat from f, and mode 2 clears the list and the target.
     */
    public final synchronized void updateTimers(Figure f, int amount, int mode) {
        boolean found = false;
        if (f != null && DataUtil.getShortAt(this.shortSlots, BLOCK_SLOT) <= 0) {

            if (mode == 0) {
                for (int i = this.timers.size() - 1; i >= 0; i--) {
                    int[] entry = (int[]) this.timers.elementAt(i);
                    // In mode 0, amount is ignored, and each entry loses 1 only on frames where
                    // frameTick is a multiple of 11. An entry that reaches 0 is removed, and if it
                    // belonged to the current target, clearTarget runs.
                    entry[1] -= GameCore.frameTick % 11 == 0 ? 1 : 0;
                    if (entry[1] <= 0) {
                        if (this.target != null
                                && DataUtil.getIntAt(this.target.intSlots, ID_SLOT) == entry[0]) {
                            this.clearTarget();
                        }
                        this.timers.removeElementAt(i);
                    }
                }
            }else if (mode == 1) {
                // Zero or negative amounts add no threat.
                if (amount > 0) {
                    // Removes the 100000000 flag, as takeDamage does: 100000250 gives 250.
                    int share = amount % 100000000;
                    int targetValue = -1;
                    int attackerValue = -1;

                    for (int i = 0; i < this.timers.size(); i++) {
                        int[] entry = (int[]) this.timers.elementAt(i);
                        if (entry[0] == DataUtil
                                .getIntAt(f.intSlots, ID_SLOT)) {
                            // SHARE_RATE_SLOT 0 adds the full share, -1 leaves the method at once
                            // so f's hit is not counted at all, and any other value is a
                            // percentage: rate 50 with share 250 adds 125.
                            if (DataUtil
                                    .getShortAt(f.shortSlots, SHARE_RATE_SLOT) == 0) {
                                entry[1] += share;
                            } else if (DataUtil
                                    .getShortAt(f.shortSlots, SHARE_RATE_SLOT) == -1) {
                                return;
                            }
                            else {
                                int rate = DataUtil.getShortAt(f.shortSlots, SHARE_RATE_SLOT);
                                int scaled = rate * share / 100;
                                entry[1] += scaled;
                            }
                            attackerValue = entry[1];
                            this.timers.setElementAt(entry, i);
                            found = true;
                        }
                        // The target's current total is read in the same pass. Once both totals
                        // are known the scan stops early, and if f is the target, the two values
                        // are the same entry.
                        if (this.target != null
                                && DataUtil
                                .getIntAt(this.target.intSlots, ID_SLOT) == entry[0]) {
                            targetValue = entry[1];
                        }
                        if (attackerValue != -1 && targetValue != -1) {
                            break;
                        }
                    }

                    // An attacker without an entry becomes the target unless its rate drops the
                    // hit. An existing one takes over only when its total is strictly above the
                    // current target's. With no target, targetValue stays -1, so any non-negative
                    // total wins.
                    if (!found) {
                        if (DataUtil
                                .getShortAt(f.shortSlots, SHARE_RATE_SLOT) == 0) {
                            this.timers
                                    .addElement(
                                            new int[]{
                                                    DataUtil
                                                            .getIntAt(
                                                                    f.intSlots, ID_SLOT),
                                                    share});
                        } else if (DataUtil
                                .getShortAt(f.shortSlots, SHARE_RATE_SLOT) == -1) {
                            return;
                        } else {
                            int scaled = DataUtil.getShortAt(f.shortSlots, SHARE_RATE_SLOT);
                            scaled *= share;
                            scaled /= 100;
                            this.timers.addElement(new int[]{DataUtil.getIntAt(f.intSlots, ID_SLOT),
                                    scaled});
                        }
                        // A new attacker is made target without going through setTarget, so
                        // TARGET_SLOT keeps its old id. A RELEASE_SLOT other than -1 is handed to
                        // EventProcessor.releaseSlot.
                        this.target = f;
                        short slot = DataUtil.getShortAt(this.shortSlots, RELEASE_SLOT);
                        if (slot != -1) {
                            EventProcessor.releaseSlot(slot);
                        }
                    } else if (attackerValue > targetValue) {
                        this.target = f;
                    }
                }
            }else if (mode == 2) {
                // Mode 2 also needs a non-null f, even though f is not used here.
                this.timers = new Vector();
                this.target = null;
            }

        }
    }

    /**
     * Turns both pixel positions into tile coordinates and asks the map's collision grid for a
     * path. For example, x 100 with tileWidth 16 gives column 6, and the byte casts wrap any
     * column or row above 127. The result is kept only when its last step equals the start tile;
     * otherwise path becomes an empty list. If findPath produced no steps, path is left unchanged.
     * A kept path is the same Vector object the collision map holds.
     */
    public final void updatePath(MapRenderer m, int targetX, int targetY) {
        int x = this.getPosX();
        int y = this.getPosY();
        int startCol = x / MapRenderer.tileWidth;
        int startRow = y / MapRenderer.tileHeight;
        int endCol = targetX / MapRenderer.tileWidth;
        int endRow = targetY / MapRenderer.tileHeight;
        m.collisionMap.findPath((byte) startCol, (byte) startRow, (byte) endCol, (byte) endRow);
        if (m.collisionMap.path.size() > 0) {
            byte[] last = (byte[]) m.collisionMap.path
                    .elementAt(m.collisionMap.path.size() - 1);
            this.path = new Vector();
            if (last[0] == startCol && last[1] == startRow) {
                this.path = m.collisionMap.path;
            }
        }

    }

    /**
     * Handles the end of an animation. For an attached sprite it only removes that sprite from
     * sprites. For the main sprite it finishes the action: skills clear a positive SKILL_SLOT and
     * set ACTION_SLOT to 1, walking (sequence 1) simply repeats, death (sequence 9) marks the
     * figure dead, sequences above 13 repeat, and everything else returns to idle (0).
     */
    public final void onSpriteEnd(BaseSprite s) {
        if (s == this.sprite) {
            if (this.sprite.getSequence() >= 10
                    && this.sprite.getSequence() <= 12) {
                if (DataUtil.getShortAt(this.shortSlots, SKILL_SLOT) > 0) {
                    DataUtil.setShortAt(this.shortSlots, SKILL_SLOT, (short) 0);
                }
                DataUtil.setIntAt(this.intSlots, ACTION_SLOT, 1);
            }
            if (this.sprite.getSequence() == 1) {
                DataUtil.setByteAt(s.stateBytes, 4, (byte) 1);
                s.setNextState((byte) 1);
            }else {
                // With MODE_SLOT 1, the end of sequence 2 sets PHASE_SLOT to 2 and FLAG_SLOT to 1,
                // and sets ACTION_SLOT to -1, a value at which tickAll stops counting. It then
                // drops the target.
                if (this.sprite.getSequence() == 2
                        && DataUtil.getByteAt(this.byteSlots, MODE_SLOT) == 1) {
                    DataUtil.setByteAt(this.byteSlots, PHASE_SLOT, (byte) 2);
                    DataUtil.setByteAt(this.byteSlots, FLAG_SLOT, (byte) 1);
                    DataUtil.setIntAt(this.intSlots, ACTION_SLOT, -1);
                    this.clearTarget();
                }
                boolean attacking = this.sprite.getSequence() >= 2
                        && this.sprite.getSequence() <= 5;
                if (attacking) {
                    if (actionHelper != null) {
                        ActionHelper.markDone(this);
                    }else {
                        DataUtil.setIntAt(this.intSlots, ACTION_SLOT, 1);
                    }
                }
                this.facing[0] = 0;
                this.facing[1] = -1;
                DataUtil.setByteAt(s.stateBytes, 4, (byte) 1);
                if (s.getSequence() == 9) {
                    // A figure already in STATE_SLOT 2 (marked dead by takeDamage) is skipped, so
                    // the stage 3 event and the child release run once per death. The controlled
                    // figure (pendingTarget) keeps its children.
                    if (DataUtil.getByteAt(this.byteSlots, STATE_SLOT) != 2) {
                        DataUtil.setByteAt(this.byteSlots, ACTIVE_SLOT, (byte) 1);
                        DataUtil.setByteAt(this.byteSlots, STATE_SLOT, (byte) 2);
                        if (DataUtil.getByteAt(this.byteSlots, STAGE_SLOT) == 3) {
                            AiSkillManager.applySkillEvent(this, (byte) 5, 13);
                        }
                        if (this != GameController.pendingTarget) {
                            GameController.releaseChildren(this);
                        }
                        if (actionHelper != null) {
                        }
                    }
                }else if (s.getSequence() > 13) {
                    s.setNextState(s.getSequence());
                }else {
                    s.setNextState((byte) 0);
                }
            }
        }else if (this.sprites != null) {
            this.sprites.removeElement(s);
        }

    }

    /**
     * Draws the figure's marker while it is active, SPRITE_KIND_SLOT is not -1 and its stage is
     * neither 11 nor 13. The marker row comes from table 31 at SPRITE_KIND_SLOT, whereas
     * initSprite picks the subSprite through table 20 column 4. The clip is reset to the whole
     * screen first, so an earlier clip does not cut the marker.
     */
    public final void drawMarker(Painter painter, int x, int y) {
        if (DataUtil.isTrueAt(this.byteSlots, ACTIVE_SLOT)) {
            byte kind = DataUtil.getByteAt(this.byteSlots, SPRITE_KIND_SLOT);
            if (kind != -1 && DataUtil.getByteAt(this.byteSlots, STAGE_SLOT) != 11
                    && DataUtil.getByteAt(this.byteSlots, STAGE_SLOT) != 13) {
                short[] marker = ResourceCache
                        .getFirstCls(31).shortRows[kind];
                DrawUtil.setClip(painter, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
                if (this.sprite != null) {
                    short imageId = marker[0];
                    short offsetX;
                    short offsetY;
                    // Row values 1 and 2 are the offset used for facing 1; values 3 and 4 are used
                    // for any other facing.
                    if (this.sprite.getFacing() == 1) {
                        offsetX = marker[1];
                        offsetY = marker[2];
                    } else {
                        offsetX = marker[3];
                        offsetY = marker[4];
                    }

                    if (this.subSprite != null) {
                        this.subSprite.drawAt(painter, offsetX + x, y + offsetY,
                                (byte) 0);
                    } else {
                        // Without a subSprite the static image with id marker[0] + 600 is drawn at
                        // its full size.
                        Resource image = ResourceCache
                                .loadIndexedImage(imageId + 600, painter);
                        DrawUtil.drawTile(painter, image, x + offsetX, offsetY + y, 0, 0, image.getWidth(),
                                image.getHeight());
                    }
                }
            }
        }

    }

    /**
     * Creates the list on first use; entries are not checked for duplicates.
     */
    public final void addCandidate(int[] entry) {
        if (this.candidates == null) {
            this.candidates = new Vector<int[]>();
        }
        this.candidates.addElement(entry);
    }

    /**
     * Moves only a living, active, unlocked figure that is not in sequence 6, 7 or 8. It returns
     * true even when no move was tried, so callers cannot learn the outcome from it; moveStep's
     * own result is discarded.
     */
    public final boolean tryMove(int direction) {
        if (DataUtil.getByteAt(this.byteSlots, STATE_SLOT) == 0 && !DataUtil.isTrueAt(this.byteSlots, LOCKED_SLOT)
                && this.sprite.getSequence() != 8
                && DataUtil.isTrueAt(this.byteSlots, ACTIVE_SLOT)
                && this.sprite.getSequence() != 6
                && this.sprite.getSequence() != 7) {
            if (this == GameController.pendingTarget) {
                // the controlled figure moves at most once per frame
                if (DataUtil.getShortAt(this.shortSlots, LAST_TURN_SLOT) != GameCore.frameTick) {
                    DataUtil.setShortAt(this.shortSlots, LAST_TURN_SLOT, (short) GameCore.frameTick);
                    this.moveStep(direction);
                }
            }else {
                this.moveStep(direction);
            }

        }
        return true;
    }

    /**
     * Takes distance and direction in the opposite order from checkBlocked.
     */
    public final boolean canMoveTo(int direction, int distance) {
        if (this.checkBlocked(distance, direction) > 0) {
            return false;
        }
        return true;
    }

    // direction codes: 12 left, 15 right, 13 up, 17 down, 25 up-left, 28 up-right, 29 down-left, 32 down-right
    public final int checkBlocked(int distance, int direction) {
        // Returns 1 if the route from the current position is blocked and 0 if it is clear. The
        // end point is clamped to the map bounds. A horizontal move scans x along the row; a
        // vertical move scans y along the column. A diagonal scans x along the end row and then y
        // along the end column. For example, from (10, 10), direction 32 and distance 3 test x 10
        // to 13 at y 13 and y 10 to 13 at x 13. An unknown direction tests only the start pixel,
        // and distance 0 tests nothing.
        boolean blocked = false;
        if (distance != 0) {
            int startX = this.getPosX();
            int startY = this.getPosY();
            int endX;
            int endY;
            if (direction == 12) {
                endX = startX - distance;
                endY = startY;
            }else if (direction == 15) {
                endX = startX + distance;
                endY = startY;
            }else if (direction == 13) {
                endY = startY - distance;
                endX = startX;
            }else if (direction == 17) {
                endY = startY + distance;
                endX = startX;
            }else if(direction == 29) {
                endX = startX - distance;
                endY = startY + distance;
            }else if (direction == 25) {
                endX = startX - distance;
                endY = startY - distance;
            }else if (direction == 32) {
                endX = startX + distance;
                endY = startY + distance;
            }else if (direction == 28) {
                endX = startX + distance;
                endY = startY - distance;
            }else {
                endY = startY;
                endX = startX;
            }
            if (endX < 0) {
                endX = 0;
            }
            if (endY < 0) {
                endY = 0;
            }
            if (endX > GameController.currentMap.mapPixelWidth) {
                endX = GameController.currentMap.mapPixelWidth;
            }
            if (endY > GameController.currentMap.mapPixelHeight) {
                endY = GameController.currentMap.mapPixelHeight;
            }
            if (direction != 12 && direction != 15) {
                if (direction != 13 && direction != 17) {
                    if (this.scanX(startX, endX, endY) == 1) {
                        blocked = true;
                    }else if (this.scanY(startY, endY, endX) == 1) {
                        blocked = true;
                    }
                }else if (this.scanY(startY, endY, endX) == 1) {
                    blocked = true;
                }
            }else if (this.scanX(startX, endX, endY) == 1) {
                blocked = true;
            }
        }
        return blocked ? 1 : 0;
    }

    /**
     * Writes the statValues and byteStats snapshot back into the live slots, reversing
     * captureStats. revive uses it to restore base stats.
     */
    public final void applyStats() {
        DataUtil.setIntAt(this.intSlots, STAT_A_SLOT, this.statValues[0]);
        DataUtil.setIntAt(this.intSlots, STAT_B_SLOT, this.statValues[1]);
        DataUtil.setIntAt(this.intSlots, STAT_C_SLOT, this.statValues[2]);
        DataUtil.setIntAt(this.intSlots, MAX_HP_SLOT, this.statValues[3]);
        DataUtil.setIntAt(this.intSlots, MAX_MP_SLOT, this.statValues[4]);
        DataUtil.setByteAt(this.byteSlots, BYTE_STAT_0, this.byteStats[0]);
        DataUtil.setByteAt(this.byteSlots, BYTE_STAT_2, this.byteStats[2]);
        DataUtil.setByteAt(this.byteSlots, BYTE_STAT_3, this.byteStats[3]);
        DataUtil.setByteAt(this.byteSlots, BYTE_STAT_1, this.byteStats[1]);
    }

    /**
     * Uses the buff's short 3 as the damage, with interrupt chance -1 and the buff's owner as
     * attacker. The hit can still be dodged and still feeds the threat list.
     */
    public final void onBuff(Buff buff) {
        this.takeDamage(DataUtil.getShortAt(buff.shorts, 3), -1, buff.owner);
    }

    /**
     * Keeps the leader reference and LEADER_SLOT together; with null the slot becomes 0.
     */
    public final void setLeader(Figure f) {
        this.leader = f;
        if (f == null) {
            DataUtil.setIntAt(this.intSlots, LEADER_SLOT, 0);
        }else {
            DataUtil.setIntAt(this.intSlots, LEADER_SLOT,
                    DataUtil.getIntAt(f.intSlots, ID_SLOT));
        }

    }

    /**
     * Only the main sprite is forwarded, so attached sprites are not removed through this call.
     */
    public final void onSpriteChanged(BaseSprite s) {
        if (s == this.sprite) {
            this.onSpriteEnd(s);
        }

    }

    /**
     * Draws the figure's layers in this order: overlay effects, main sprite, other effects, health
     * bar, then projectiles. An inactive figure skips the main sprite and the bar. In sequence 7
     * this method also moves the figure each frame, so that movement happens only while the figure
     * is being drawn.
     */
    public final void render(Painter painter, int x, int y) {
        if (DataUtil.isTrueAt(this.byteSlots, ACTIVE_SLOT)) {
            this.drawSprites(painter, true, x, y);
            boolean mirrored = false;
            // The sprite is drawn mirrored when its facing is 0 or 1 and differs from the first
            // value of row 1 of its sprite resource.
            if (this.sprite.getFacing() == 1
                    || this.sprite.getFacing() == 0) {
                short[] row = ResourceCache
                        .getShortRow(DataUtil.getShortAt(this.shortSlots, SPRITE_ID_SLOT), 1);
                if (row != null
                        && this.sprite.getFacing() != row[0]) {
                    mirrored = true;
                }
            }

            // Sequence 7 reads (dx, dy) pairs from the table 30 row chosen by SPECIAL_ROW_SLOT;
            // animation step 2 uses moves[4] and moves[5]. Facing 0 moves right and facing 1 moves
            // left, each only when checkBlocked finds the way clear. dy is applied either way and
            // then clamped by setY.
            if (this.sprite.getSequence() == 7) {
                int step = DataUtil.getByteAt(this.sprite.stateBytes, 9);
                short[] moves = ResourceCache
                        .getShortRow(DataUtil.getByteAt(this.byteSlots, SPECIAL_ROW_SLOT), 30);
                if (moves != null && step * 2 < moves.length) {
                    int moveX = moves[step * 2];
                    short moveY = moves[step * 2 + 1];
                    if (this.sprite.getFacing() == 0) {
                        // Overshooting the right edge replaces dx with the map width minus the
                        // sprite's anchorX, not with the distance left to the edge.
                        if (this.getX() + moveX > GameController.currentMap.mapPixelWidth) {
                            moveX = GameController.currentMap.mapPixelWidth - this.sprite.getAnchorX();
                        }
                        if (this.checkBlocked(moveX, 15) == 0) {
                            this.setX(moveX + this.getX());
                        }
                        this.setY(this.getY() + moveY);
                    }else if (this.sprite.getFacing() == 1) {
                        if (this.getX() - moveX < 0) {
                            moveX = this.getX();
                        }
                        if (this.checkBlocked(moveX, 12) == 0) {
                            this.setX(this.getX() - moveX);
                        }
                        this.setY(this.getY() + moveY);
                    }
                }
            }

            // Exceptions from drawing are caught only for AnimatedSprite.
            if (this.sprite instanceof AnimatedSprite) {
                try {
                    this.sprite.drawWithData(painter, x, y, (byte) (mirrored ? 1 : 0), this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else {
                this.sprite.drawWithData(painter, x, y, (byte) (mirrored ? 1 : 0), this);
            }
            this.drawSprites(painter, false, x, y);
            // A bar 4 pixels tall, getWidth wide and centred on x is filled 6 pixels above the
            // figure's top, then an inner bar 2 pixels tall is inset by 1 pixel. For example,
            // width 40, HP 30 and max 120 give an inner width of 38 * 30 / 120 = 9. A max HP of 0
            // skips the bar, which avoids dividing by zero.
            if (actionHelper == null) {
                int hp = DataUtil.getIntAt(this.intSlots, HP_SLOT);
                int maxHp = DataUtil.getIntAt(this.intSlots, MAX_HP_SLOT);
                if (maxHp != 0) {
                    DrawUtil.fillRectColor(painter, x - this.getWidth() / 2,
                            y - this.getHeight() - 6, this.getWidth(), 4, 0);
                    DrawUtil.fillRectColor(painter, x - this.getWidth() / 2 + 1,
                            y - this.getHeight() - 6 + 1,
                            (this.getWidth() - 2) * hp / maxHp, 2, 16711680);
                }
            }
        }else {
            this.drawSprites(painter, true, x, y);
            this.drawSprites(painter, false, x, y);
        }
        // Projectiles are drawn whether or not the figure is active.
        if (this.effects != null && this.effects.size() > 0) {
            for (int i = 0; i < this.effects.size(); i++) {
                Projectile effect = (Projectile) this.effects.elementAt(i);
                effect.draw(painter);
            }

        }
    }

    /**
     * Moves one step in a direction code, or attacks with code 18; any other code does nothing and
     * returns true. A figure without a sprite returns true without moving. A direction move
     * returns false only when it is blocked; otherwise it returns true, including the cases where
     * it is cut short.
     */
    public final boolean moveStep(int direction) {
        boolean moved = false;
        if (this.sprite == null) {
            moved = true;
        }else {
            if (direction != 12 && direction != 15 && direction != 13
                    && direction != 17
                    && direction != 25 && direction != 29
                    && direction != 32 && direction != 28) {
                if (direction == 18) {
                    if (this.sprite.getSequence() == 10
                            || this.sprite.getSequence() == 11
                            || this.sprite.getSequence() == 12) {
                        return true;
                    }
                    if (this.sprite.getSequence() == 13) {
                        return true;
                    }
                    // Event 2 may queue entries in selected. Only when its size is unchanged does
                    // triggerSkill run; if no skill fires, attack sequence 2 starts, and if one
                    // fires, ACTION_SLOT becomes 1.
                    int selectedCount = this.selected != null ? this.selected.size() : 0;

                    AiSkillManager.applySkillEvent(this, (byte) 2, 0);
                    if (this.selected == null || this.selected.size() == selectedCount) {
                        if (!Skill.triggerSkill(this, 1)) {
                            this.sprite.setNextState((byte) 2);
                        }else {
                            DataUtil.setIntAt(this.intSlots, ACTION_SLOT, 1);
                        }
                    }
                }
            }else {
                // During attack sequences 2 to 5, movement is allowed only when CAN_MOVE_SLOT is
                // non-zero.
                if (this.sprite.getSequence() >= 2
                        && this.sprite.getSequence() <= 5
                        && DataUtil.getByteAt(this.byteSlots, CAN_MOVE_SLOT) == 0) {
                    return true;
                }
                // Left and both left diagonals set facing 1, right and both right diagonals set
                // facing 0; up and down keep the current facing.
                if (direction == 12
                        && this.sprite.getFacing() != 1) {
                    DataUtil.setByteAt(this.sprite.stateBytes, 7, (byte) 1);
                }else if (direction == 15
                        && this.sprite.getFacing() != 0) {
                    DataUtil.setByteAt(this.sprite.stateBytes, 7, (byte) 0);
                }else if ((direction == 25
                        || direction == 29) && this.sprite.getFacing() != 1) {
                    DataUtil.setByteAt(this.sprite.stateBytes, 7, (byte) 1);
                }else if ((direction == 28
                        || direction == 32) && this.sprite.getFacing() != 0) {
                    DataUtil.setByteAt(this.sprite.stateBytes, 7, (byte) 0);
                }

                if (this.sprite.getSequence() == 0) {
                    this.sprite.setNextState((byte) 1);
                }
                if (this.sprite.getSequence() == 13) {
                    return true;
                }
                // The step size is getSpeedBonus, which is 0 until HAS_BONUS_SLOT is set. A zero
                // step passes checkBlocked and moves nothing, but still returns true.
                int speed = this.getSpeedBonus();
                int blocked = this.checkBlocked(speed, direction);
                // A blocked up or down move by the controlled figure is tried once more sideways,
                // in the direction it faces.
                if (blocked > 0
                        && this == GameController.pendingTarget
                        && (direction == 13 || direction == 17)) {
                    if (this.sprite.getFacing() == 1) {
                        direction = 12;
                    }else {
                        direction = 15;
                    }
                    blocked = this.checkBlocked(speed, direction);
                }
                if (blocked > 0) {
                    return moved;
                }
                if (direction == 12) {
                    this.setX(this.getX() - speed);
                }else if (direction == 15) {
                    this.setX(this.getX() + speed);
                }else if (direction == 13) {
                    this.setY(this.getY() - speed);
                }else if (direction == 17) {
                    this.setY(this.getY() + speed);
                }else if (direction == 25) {
                    this.setX(this.getX() - speed);
                    this.setY(this.getY() - speed);
                }else if (direction == 29) {
                    this.setX(this.getX() - speed);
                    this.setY(this.getY() + speed);
                }else if (direction == 32) {
                    this.setX(this.getX() + speed);
                    this.setY(this.getY() + speed);
                }else if (direction == 28) {
                    this.setX(this.getX() + speed);
                    this.setY(this.getY() - speed);
                }
            }
            moved = true;
        }
        return moved;
    }

    /**
     * Snapshot taken from the live slots; applyStats writes it back.
     */
    public final void captureStats() {
        this.statValues[0] = DataUtil.getIntAt(this.intSlots, STAT_A_SLOT);
        this.statValues[1] = DataUtil.getIntAt(this.intSlots, STAT_B_SLOT);
        this.statValues[2] = DataUtil.getIntAt(this.intSlots, STAT_C_SLOT);
        this.statValues[3] = DataUtil.getIntAt(this.intSlots, MAX_HP_SLOT);
        this.statValues[4] = DataUtil.getIntAt(this.intSlots, MAX_MP_SLOT);
        this.byteStats[0] = DataUtil.getByteAt(this.byteSlots, BYTE_STAT_0);
        this.byteStats[2] = DataUtil.getByteAt(this.byteSlots, BYTE_STAT_2);
        this.byteStats[3] = DataUtil.getByteAt(this.byteSlots, BYTE_STAT_3);
        this.byteStats[1] = DataUtil.getByteAt(this.byteSlots, BYTE_STAT_1);
    }

    /**
     * Same arithmetic as regenHp, but public: adds to HP, caps at MAX_HP_SLOT and sets no lower
     * bound.
     */
    public final void healHp(int amount) {
        int hp = DataUtil.getIntAt(this.intSlots, HP_SLOT) + amount;
        if (hp > DataUtil.getIntAt(this.intSlots, MAX_HP_SLOT)) {
            hp = DataUtil.getIntAt(this.intSlots, MAX_HP_SLOT);
        }
        DataUtil.setIntAt(this.intSlots, HP_SLOT, hp);
    }

    /**
     * Turns toward f (facing 1 when f is further left) and then starts sequence 7. The sequence
     * starts even when f is null.
     */
    public final void faceTarget(Figure f) {
        if (f != null) {
            if (this.getPosX() > f.getPosX()) {
                DataUtil.setByteAt(this.sprite.stateBytes, 7, (byte) 1);
            }else {
                DataUtil.setByteAt(this.sprite.stateBytes, 7, (byte) 0);
            }
        }

        this.sprite.setNextState((byte) 7);
    }

    /**
     * Builds the main sprite from the resource named by SPRITE_ID_SLOT, marks the figure active
     * and sets TIMER_SLOT to -1, which turns off tickAll's removal countdown. A negative marker id
     * from table 31, via table 20 column 4, creates an animated subSprite from the absolute value
     * of that id.
     */
    public final void initSprite() {
        short spriteId = DataUtil.getShortAt(this.shortSlots, SPRITE_ID_SLOT);
        if (ResourceCache.getFirstCls(0).shortRows[spriteId][0] == -1) {
            this.sprite = new AnimatedSprite((StageData) ResourceCache.getAnim(spriteId));
        }else {
            this.sprite = new AnimationPlayer((FrameData) ResourceCache.getAnim(spriteId));
        }
        this.sprite.attach(this, (short) 1);
        DataUtil.setBoolAt(this.byteSlots, ACTIVE_SLOT, true);
        DataUtil.setShortAt(this.shortSlots, TIMER_SLOT, (short) -1);
        byte markerIndex = DataUtil.getByteFromTable(20, this.getTableRow(), 4);
        if (markerIndex != -1) {
            short markerId = ResourceCache
                    .getFirstCls(31).shortRows[markerIndex][0];
            if (markerId < 0) {
                this.subSprite = new AnimatedSprite((StageData) ResourceCache.getAnim(DataUtil.absValue(markerId)));
                this.subSprite.attach(this, (short) -1);
            }
        }

    }

    /**
     * Clamps x to at least 0. It caps x at the map width only while a map exists and MODE_SLOT is
     * 0, so in any other mode x may pass the right edge. For example, width 640 and x 700 give 640
     * in mode 0.
     */
    public final void setX(int x) {
        if (x < 0) {
            x = 0;
        }
        int clamped = GameController.currentMap != null && x >= GameController.currentMap.mapPixelWidth
                && DataUtil.getByteAt(this.byteSlots, MODE_SLOT) == 0
                ? GameController.currentMap.mapPixelWidth : x;
        DataUtil.setIntAt(this.intSlots, POS_X_SLOT, clamped);
    }

    /**
     * The maxima are read after prepareFighter returns, so HP and MP are filled to whatever maxima
     * it leaves.
     */
    public final void restoreFull() {
        ResourceCache.prepareFighter(this);
        DataUtil.setIntAt(this.intSlots, HP_SLOT, DataUtil.getIntAt(this.intSlots, MAX_HP_SLOT));
        DataUtil.setIntAt(this.intSlots, MP_SLOT, DataUtil.getIntAt(this.intSlots, MAX_MP_SLOT));
    }

    /**
     * The lower bound lets the figure stand partly above the map top: with height 40, y can go
     * down to -31. The upper cap at the map height follows the same map and MODE_SLOT rule as
     * setX.
     */
    public final void setY(int y) {
        if (y < -this.getHeight() + 9) {
            y = -this.getHeight() + 9;
        }
        int clamped = GameController.currentMap != null && y >= GameController.currentMap.mapPixelHeight
                && DataUtil.getByteAt(this.byteSlots, MODE_SLOT) == 0
                ? GameController.currentMap.mapPixelHeight : y;
        DataUtil.setIntAt(this.intSlots, POS_Y_SLOT, clamped);
    }

    /**
     * True when the figure is not active, STATE_SLOT is non-zero, or its stage is 2, 5, 6, 10, 11
     * or 13. takeDamage ignores hits on such figures, and revive makes only figures for which it
     * is false face the revived one.
     */
    public final boolean isInactive() {
        return !DataUtil.isTrueAt(this.byteSlots, ACTIVE_SLOT) || DataUtil.getByteAt(this.byteSlots, STATE_SLOT) != 0
                || this.getStage() == 2
                || this.getStage() == 6
                || this.getStage() == 10
                || this.getStage() == 11
                || this.getStage() == 5
                || this.getStage() == 13;
    }

    /**
     * Sets the facing directly with no change of animation, unlike faceTarget. Without a target it
     * does nothing.
     */
    public final void updateFacing() {
        if (this.target != null) {
            if (this.getPosX() > this.target.getPosX()) {
                this.sprite.setFacing((byte) 1);
            }else {
                this.sprite.setFacing((byte) 0);
            }
        }

    }

    /**
     * Counts a positive countdown down by one per call and revives the figure when it reaches
     * zero. For example, 1 revives and then stores 0. Zero and negative values are left alone, so
     * the countdown fires once.
     */
    public final void tickCountdown() {
        int remaining = DataUtil.getShortAt(this.shortSlots, COUNTDOWN_SLOT);
        if (remaining > 0) {
            short next = (short) (remaining - 1);
            if (next == 0) {
                this.revive();
            }
            DataUtil.setShortAt(this.shortSlots, COUNTDOWN_SLOT, next);
        }

    }

    /**
     * Sequence 10 is left running, so a skill in progress is not cut off.
     */
    public final void idle() {
        if (this.sprite != null && this.sprite.getSequence() != 0
                && this.sprite.getSequence() != 10) {
            this.sprite.setNextState((byte) 0);
        }

    }

    /**
     * Per-frame update. The main sprite and the marker advance only until STATE_SLOT reaches 2, so
     * a dead figure's animation stops. Then buffs tick, attached sprites advance and apply their
     * skill rows, buff sprites advance without skill rows, and projectiles update. Exceptions are
     * caught only around the main sprite.
     */
    public final void release() {
        if (this.sprite != null && DataUtil.getByteAt(this.byteSlots, STATE_SLOT) != 2) {
            try {
                this.sprite.advance();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (this.subSprite != null) {
                this.subSprite.advance();
            }
        }

        Buff.tickBuffs(this);
        if (this.sprites != null) {
            this.updateSprites(this.sprites, true);
        }

        if (this.buffs != null) {
            for (int i = 0; i < this.buffs.size(); i++) {
                Buff buff = (Buff) this.buffs.elementAt(i);
                if (buff.extraBuffs != null) {
                    this.updateSprites(buff.extraBuffs, false);
                }
            }
        }

        BattleAi.updateProjectiles(this);
    }

    /**
     * Movement step in pixels. It is BYTE_STAT_3 once HAS_BONUS_SLOT is set (by onHit or revive),
     * and 0 until then.
     */
    public final int getSpeedBonus() {
        return !DataUtil.isTrueAt(this.byteSlots, HAS_BONUS_SLOT)
                ? 0 : DataUtil.getByteAt(this.byteSlots, BYTE_STAT_3);
    }

    public final int getLimit() {
        return DataUtil.getIntFromTable(20, this.getTableRow(), 0);
    }

    /**
     * Column 10 of table 20; -1 falls back to the sprite's height.
     */
    public final int getExtent() {
        int extent = DataUtil.getShortFromTable(20, this.getTableRow(), 10);
        return extent == -1 ? this.getHeight() : extent;
    }

    /**
     * Brings the figure back. A missing sprite is rebuilt and given the backup state. Then the
     * figure is marked alive and active with the bonus flag set, HP and MP are filled, and the
     * saved position is restored. Base stats are written back from the snapshot. If this is the
     * active object, every active figure on the map with a different ATTRIBUTE_SLOT turns toward
     * it and starts sequence 7; the revived figure itself shares its own attribute and is skipped.
     */
    public final void revive() {
        if (this.sprite == null) {
            this.initSprite();
            this.sprite.vec = this.backup;
            this.sprite.reloadState();
        }
        DataUtil.setByteAt(this.byteSlots, STATE_SLOT, (byte) 0);
        DataUtil.setBoolAt(this.byteSlots, ACTIVE_SLOT, true);
        DataUtil.setBoolAt(this.byteSlots, HAS_BONUS_SLOT, true);
        DataUtil.setIntAt(this.intSlots, HP_SLOT, DataUtil.getIntAt(this.intSlots, MAX_HP_SLOT));
        DataUtil.setIntAt(this.intSlots, MP_SLOT, DataUtil.getIntAt(this.intSlots, MAX_MP_SLOT));
        DataUtil.setBoolAt(this.byteSlots, RESTING_SLOT, false);
        // The saved position is used only when both coordinates are non-zero, so a saved point at
        // x 0 or y 0 is ignored.
        if (DataUtil.getIntAt(this.intSlots, SAVED_X_SLOT) != 0
                && DataUtil.getIntAt(this.intSlots, SAVED_Y_SLOT) != 0) {
            DataUtil.setIntAt(this.intSlots, POS_X_SLOT, DataUtil.getIntAt(this.intSlots, SAVED_X_SLOT));
            DataUtil.setIntAt(this.intSlots, POS_Y_SLOT, DataUtil.getIntAt(this.intSlots, SAVED_Y_SLOT));
        }
        this.idle();
        this.applyStats();
        if (this == GameController.activeObject) {
            for (int i = 0; i < GameController.currentMap.sprites.size(); i++) {
                Figure other = (Figure) GameController.currentMap.sprites.elementAt(i);
                if (!other.isInactive() && DataUtil.getByteAt(other.byteSlots, ATTRIBUTE_SLOT) != DataUtil
                        .getByteAt(this.byteSlots, ATTRIBUTE_SLOT)) {
                    other.faceTarget(this);
                }
            }

        }
    }

    /**
     * Moves all entries from candidates to selected, keeping only one of the marked entries (first
     * value 1). A random count between 0 and the total size is taken, and the marked entries are
     * walked in a cycle until the count runs out. For example, with [marked, plain, marked] and
     * count 2, the walk passes index 0, 2 and then 0 again, so the first entry is kept. With no
     * marked entries, every entry moves.
     */
    public final void pickCandidates() {
        if (this.candidates != null && this.candidates.size() != 0) {
            int remaining = DataUtil.randomInt(this.candidates.size());
            boolean hasMarked = false;

            for (int i = 0; i < this.candidates.size(); i++) {
                int[] entry = (int[]) this.candidates.elementAt(i);
                if (entry[0] == 1) {
                    hasMarked = true;
                    break;
                }
            }

            // walk the marked entries cyclically and keep the randomly chosen one
            int[] chosen = null;
            int index = 0;
            while (remaining >= 0 && hasMarked) {
                chosen = (int[]) this.candidates.elementAt(index % this.candidates.size());
                if (chosen[0] == 1) {
                    --remaining;
                    if (remaining < 0) {
                        break;
                    }
                }

                index++;
            }

            // An entry moves if nothing was chosen, if it is unmarked, or if it is the chosen
            // entry itself; the comparison is by reference.
            for (int i = 0; i < this.candidates.size(); i++) {
                int[] entry = (int[]) this.candidates.elementAt(i);
                if (chosen == null
                        || entry[0] != 1 || chosen == entry) {
                    if (this.selected == null) {
                        this.selected = new Vector();
                    }
                    this.selected.addElement(entry);
                }
            }

            this.candidates.removeAllElements();
        }
    }

    /**
     * Per-frame counters. Skill cooldowns and DELAY_SLOT count down to 0, and HP at or below 0
     * starts the death sequence 9. The ACTION_SLOT counter rises while it is not negative.
     * TIMER_SLOT counts down and then removes the figure from the map. Both regen amounts are
     * added to a living figure's HP.
     */
    public final void tickAll() {
        if (this.skills != null && this.skills.size() > 0) {
            for (int i = 0; i < this.skills.size(); i++) {
                Skill skill = (Skill) this.skills.elementAt(i);
                int cooldown = DataUtil.getIntAt(skill.intSlots, 0);
                if (cooldown > 0) {
                    --cooldown;
                    DataUtil.setIntAt(skill.intSlots, 0, cooldown);
                }
            }

        }
        int delay = DataUtil.getShortAt(this.shortSlots, DELAY_SLOT);
        if (delay > 0) {
            --delay;
            DataUtil.setShortAt(this.shortSlots, DELAY_SLOT, (short) delay);
        }

        // The death sequence waits for sequence 7 and skills 10 to 12 to finish, and is not
        // restarted while sequence 9 is already playing. Its end is handled by onSpriteEnd.
        if (DataUtil.getIntAt(this.intSlots, HP_SLOT) <= 0
                && DataUtil.isTrueAt(this.byteSlots, ACTIVE_SLOT)
                && this.sprite.getSequence() != 7
                && (this.sprite.getSequence() < 10
                || this.sprite.getSequence() > 12)
                && this.sprite.getSequence() != 9
                && actionHelper == null) {
            this.sprite.setNextState((byte) 9);
        }

        // A value of -1, set by onSpriteEnd, freezes the counter until something sets it back to 0
        // or above.
        if (DataUtil.getIntAt(this.intSlots, ACTION_SLOT) >= 0) {
            DataUtil
                    .setIntAt(this.intSlots, ACTION_SLOT, DataUtil.getIntAt(this.intSlots, ACTION_SLOT) + 1);
        }

        // -1 (set by initSprite) turns the timer off. At 0 the figure is removed from the current
        // map's list, and a positive value drops by one on frames where frameTick is a multiple of
        // frameDelayMs.
        if (DataUtil.getShortAt(this.shortSlots, TIMER_SLOT) >= 0) {
            if (DataUtil.getShortAt(this.shortSlots, TIMER_SLOT) == 0) {
                GameController.currentMap.sprites.removeElement(this);
            }else if (GameCore.frameTick % GameCore.frameDelayMs == 0) {
                DataUtil.setShortAt(this.shortSlots, TIMER_SLOT,
                        (short) (DataUtil.getShortAt(this.shortSlots, TIMER_SLOT) - 1));
            }
        }

        // Regen is added only to a living figure, and both amounts land on the same frames as the
        // timer countdown.
        if (DataUtil.getByteAt(this.byteSlots, STATE_SLOT) == 0) {
            if (DataUtil.getIntAt(this.intSlots, REGEN_A_SLOT) > 0 && GameCore.frameTick % GameCore.frameDelayMs == 0) {
                this.regenHp(DataUtil.getIntAt(this.intSlots, REGEN_A_SLOT));
            }

            if (DataUtil.getIntAt(this.intSlots, REGEN_B_SLOT) > 0 && GameCore.frameTick % GameCore.frameDelayMs == 0) {
                this.regenHp(DataUtil.getIntAt(this.intSlots, REGEN_B_SLOT));
            }
        }
    }

    public final void setHurt() {
        if (this.sprite != null) {
            this.sprite.setNextState((byte) 6);
        }
    }

    /**
     * The sprite's anchorX serves as the width and anchorY as the height; both are 0 without a
     * sprite.
     */
    public final int getWidth() {
        return this.sprite != null ? this.sprite.getAnchorX() : 0;
    }

    public final int getHeight() {
        return this.sprite != null ? this.sprite.getAnchorY() : 0;
    }

    public final int getId() {
        return DataUtil.getIntAt(this.intSlots, ID_SLOT);
    }

    public final int getAttribute() {
        return DataUtil.getByteAt(this.byteSlots, ATTRIBUTE_SLOT);
    }

    public final int getX() {
        return DataUtil.getIntAt(this.intSlots, POS_X_SLOT);
    }

    public final int getY() {
        return DataUtil.getIntAt(this.intSlots, POS_Y_SLOT);
    }

    /**
     * Same value as getX.
     */
    public final int getPosX() {
        return DataUtil.getIntAt(this.intSlots, POS_X_SLOT);
    }

    /**
     * With actionHelper set, the y used by collision checks and pathing comes from
     * ActionHelper.getCounter. getY and setY still use POS_Y_SLOT.
     */
    public final int getPosY() {
        return actionHelper != null ? ActionHelper.getCounter(this)
                : DataUtil.getIntAt(this.intSlots, POS_Y_SLOT);
    }

    /**
     * Leaves TARGET_SLOT unchanged, sets PHASE_SLOT to 2 and replaces the path with an empty list.
     */
    public final void clearTarget() {
        this.target = null;
        DataUtil.setByteAt(this.byteSlots, PHASE_SLOT, (byte) 2);
        this.path = new Vector();
    }


}
