/*
 * Holds a sprite's animation and placement state in fixed slots of plain arrays, which a BuffState
 * shares so that other code can read or replace them. The base methods for attaching, advancing,
 * drawing and facing do nothing, and the anchors return 0, so all animation behavior comes from
 * subclasses. The final accessors read fixed slots directly, so they work the same for every
 * subclass. When vec is handed new arrays, reloadState has to be called before the sprite reads
 * state again.
 */
package com.privozo.engine;

import com.privozo.data.Figure;
import com.privozo.data.BuffState;
import com.privozo.data.action.Listener;
import com.privozo.game.BaseScene;
import com.privozo.ui.Widget;
import com.privozo.util.DataUtil;
import com.privozo.util.Painter;

/**
 * BaseSprite — base sprite whose whole state lives in plain byte/short/int/long arrays,
 * mirrored into a {@link StateVector}.
 */
public class BaseSprite {

    // ─────────────────────────────────────────────────────────────────────────
    // Draw constants: piece transform tag → draw mode, one table per facing
    // ─────────────────────────────────────────────────────────────────────────
    public static final byte[] mirrorIndex   = new byte[] {1, 0, 4, 8, 7, 6, 5, 4, 3};
    /**
     * Each table maps a piece's transform tag (0 to 8) to a draw mode. The linear table passes
     * tags through unchanged. Any tag above 8 falls outside every table.
     */
    public static final byte[] linearIndex   = new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8};
    /**
     * Every table needs nine entries so that each tag from 0 to 8 has a draw mode.
     */
    public static final byte[] rotationIndex = new byte[] {7, 4, 0, 3, 4, 5, 6, 7, 8};

    // ─────────────────────────────────────────────────────────────────────────
    // stateBytes layout
    //   0  ticks to wait before the animation advances
    //   4  active
    //   7  facing
    //   8  ticks spent on the current frame
    //   9  ticks since the sequence was set
    //  10  current frame index
    //  11  current sequence
    //  12  switch to sequence 1 when an endless loop ends (0/1)
    //  13  remaining wait reloads
    //  14  wait reload value
    //
    // stateShorts layout
    //   0  remaining loops (-1 = endless)
    //   1  cell x
    //   3  position x
    //   4  position y
    //   5  extent x
    // ─────────────────────────────────────────────────────────────────────────

    // state vector sizes
    public static byte stateByteCount  = 15;
    /**
     * stateShorts needs at least 7 entries, because the constructor writes short 6.
     */
    public static byte stateShortCount = 9;
    /**
     * Like the two counts above, these are read when each sprite's arrays are created, so a change
     * affects only sprites built afterwards.
     */
    public static byte stateIntCount   = 1;
    public static byte stateLongCount  = 1;

    // ─────────────────────────────────────────────────────────────────────────
    // Reference variables
    // ─────────────────────────────────────────────────────────────────────
    public    short[]   tempData = null;
    /**
     * The base class never reads or writes these references; they start null until a subclass or a
     * caller sets them.
     */
    public    Figure    figure = null;
    public    BaseScene host   = null;
    public    Widget    panel  = null;
    public    Listener  parent = null;
    public    Object    client = null;

    // ─────────────────────────────────────────────────────────────────────────
    // State arrays
    // ─────────────────────────────────────────────────────────────────────────
    public byte[]  stateBytes  = new byte[stateByteCount];
    public short[] stateShorts = new short[stateShortCount];
    public int[]   stateInts   = new int[stateIntCount];
    public long[]  stateLongs  = new long[stateLongCount];

    /**
     * vec receives the same four array objects in the constructor, so it always reflects the
     * sprite's live state.
     */
    public BuffState vec = new BuffState();

    /**
     * The vector and the sprite hold the same array objects, so a write through either side is
     * seen by both until one side's fields are reassigned.
     */
    public BaseSprite() {
        vec.bytes  = stateBytes;
        vec.ints   = stateInts;
        vec.shorts = stateShorts;
        vec.longs  = stateLongs;
        // Sprites start active (byte 4 = 1), and drawing returns early while byte 4 is 0. Short 6
        // starts at 100.
        DataUtil.setByteAt(stateBytes, 4, (byte) 1);
        DataUtil.setShortAt(stateShorts, 6, (short) 100);
    }

    /** Takes the state arrays back from the state vector. */
    public final void reloadState() {
        // Call this after the vector's arrays have been replaced. Otherwise the sprite keeps
        // reading and writing the old arrays.
        stateBytes  = vec.bytes;
        stateInts   = vec.ints;
        stateShorts = vec.shorts;
        stateLongs  = vec.longs;
    }

    // ─────────────────────────────────────────────────────────────────────────
    public int getFrameIndex() { return 0; }

    /**
     * Empty here. Projectile calls it right after construction, passing itself and -1.
     */
    public void attach(Object obj, short loopCount) {}

    /**
     * Both methods are empty here, so a plain BaseSprite never changes frames even though
     * Projectile calls advance every live tick.
     */
    public void advance() {}
    public void onFinished() {}

    // ─────────────────────────────────────────────────────────────────────────
    // Core draw
    // ─────────────────────────────────────────────────────────────────────────
    public void draw(Painter g) {}

    /**
     * Draws nothing in the base. Projectile passes screen coordinates and a flip flag of 0 or 1 as
     * facing.
     */
    public void drawAt(Painter g, int cx, int cy, byte facing) {}

    public void drawWithData(Painter g, int drawX, int drawY, byte facing, Figure charData) {}

    // ─────────────────────────────────────────────────────────────────────────
    // Accessors
    // ─────────────────────────────────────────────────────────────────────────
    public void setPosition(int x, int y) {
        // The cast keeps only the low 16 bits, so coordinates outside -32768..32767 wrap. For
        // example, 40000 is stored as -25536.
        DataUtil.setShortAt(stateShorts, 3, (short) x);
        // The y coordinate wraps in the same way as x.
        DataUtil.setShortAt(stateShorts, 4, (short) y);
    }

    /**
     * Empty here, so byte 7 changes only through a subclass or a direct write. Projectile.spawn
     * writes it directly.
     */
    public void setFacing(byte facing) {}

    /**
     * Empty in the base class, like resetSeq below.
     */
    public void setNextState(byte nextState) {}

    /**
     * Returns the current sequence stored in byte 11, not a start position.
     */
    public final byte getSequence() {
        return DataUtil.getByteAt(stateBytes, 11);
    }

    public final byte getFacing() {
        // Projectile compares this with 0 and 1 to decide whether to mirror the sprite.
        return DataUtil.getByteAt(stateBytes, 7);
    }

    public void resetSeq(byte newSeq) {}

    /**
     * Both anchors return 0 unless a subclass overrides them, which makes Projectile's width and
     * height 0 for a bare BaseSprite.
     */
    public short getAnchorX() { return 0; }

    public short getAnchorY() { return 0; }

    /**
     * The base class never writes shorts 1 and 5, so these return 0 until something else sets
     * them.
     */
    public final short getExtentX() { return DataUtil.getShortAt(stateShorts, 5); }

    public final short getCellX() { return DataUtil.getShortAt(stateShorts, 1); }

    /**
     * setPosition fills this slot. Projectile does not use it, because it passes its own
     * coordinates to drawAt.
     */
    public final short getPosX() { return DataUtil.getShortAt(stateShorts, 3); }

    public final short getPosY() { return DataUtil.getShortAt(stateShorts, 4); }
}
