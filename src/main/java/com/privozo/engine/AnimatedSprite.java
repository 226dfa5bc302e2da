/*
 * Plays a frame animation described by StageData, keeping its counters in the inherited stateBytes
 * and stateShorts arrays. advance() is the per-tick driver: it applies a deferred sequence change,
 * runs a wait countdown, and steps a tick counter against each cell's duration. At the end of a
 * sequence it spends one loop and, on the last one, tells the attached Figure or BaseScene. The
 * draw methods turn the current cell into a frame row and blit each layer through drawPiece, which
 * picks a transform from a table chosen by facing. attach() stores the loop count and the owner
 * that receives these callbacks.
 */
package com.privozo.engine;

import com.privozo.data.Figure;
import com.privozo.data.Resource;
import com.privozo.data.ResourceCache;
import com.privozo.data.StageData;
import com.privozo.game.BaseScene;
import com.privozo.ui.Widget;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;
import com.privozo.data.action.Listener;

/**
 * AnimatedSprite — draws and advances a frame animation described by a {@link StageData}.
 *
 * Reference fields (set via attach()):
 *   figure  — Figure notified about animation ticks, loop ends and the finish.
 *   host    — BaseScene notified on finish when no Figure is attached.
 *   panel   — Widget.
 *   parent  — Listener.
 */
public final class AnimatedSprite extends BaseSprite {

    // ── Reference fields ──────────────────────────────────────────────────────
    /** The data whose pairs / tiles / rows drive rendering. */
    public StageData frameData = null;

    /** Deferred sequence applied at the start of advance(); -1 = no pending change. */
    public byte pendingState = -1;

    // ─────────────────────────────────────────────────────────────────────────────
    public AnimatedSprite(StageData data) {
        super();
        // Drawing returns early while this is null.
        this.frameData = data;
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  CORE RENDER
    // ═════════════════════════════════════════════════════════════════════════

    /**
     * Draws every piece of the current frame.
     *
     * @param g      painter
     * @param x      x position
     * @param y      y position
     * @param dir    0=normal, 1=mirror, 2=rotate+flip
     * @param opaque alpha passed to the draw calls
     * @param data   optional Figure
     */
    private void drawFrames(Painter g, int x, int y, byte dir, int opaque, Figure data) {
        // Byte 4 is the active flag; onFinished clears it, so a finished sprite stops drawing.
        if (frameData == null) return;
        // Active guard
        if (DataUtil.getByteAt(stateBytes, 4) == 0) return;

        byte sequence = getSequence();
        // Byte 10 is the current cell within the sequence, not an index into frames.
        byte currCell = DataUtil.getByteAt(stateBytes, 10);

        if (sequence > frameData.sequences.length - 1) return;
        // Sequences hold [frame index, duration] pairs, so cell c uses slots 2c and 2c+1; with a
        // sequence of length 6, cell 3 gives 6 > 5 and nothing is drawn.
        if (currCell * 2 > frameData.sequences[sequence].length - 1) return;

        // Current frame entry → tiles row index
        short[] frame  = frameData.frames[frameData.sequences[sequence][currCell * 2]];
        // A frame row has 8 leading shorts, then 4 per layer, so a row of length 20 holds 3
        // layers.
        int   nLayers  = (frame.length - 8) / 4;

        short[] coordinates = frameData.coordinates;

        for (int k = 0; k < nLayers; ++k) {
            // each piece: frame[si]=row index, frame[si+1]=posX, frame[si+2]=posY, frame[si+3]=transform tag
            int si = k * 4 + 8;
            short[] atlasRow = frameData.rows[frame[si]];

            // Each facing uses its own flag table to map a layer's transform tag to a blit mode; a
            // dir other than 0, 1 or 2 draws nothing.
            if (dir == 0) {
                drawPiece(g, x, y,
                          frame[si + 3],
                          atlasRow,
                          linearIndex, dir,
                          frame[si + 1],
                          frame[si + 2],
                          coordinates, opaque);
            } else if (dir == 1) {
                // Mirrored drawing shifts the origin left by the anchor x before drawPiece mirrors
                // each layer's offset.
                drawPiece(g, x - getAnchorX(), y,
                          frame[si + 3],
                          atlasRow,
                          mirrorIndex, dir,
                          frame[si + 1],
                          frame[si + 2],
                          coordinates, opaque);
            } else if (dir == 2) {
                drawPiece(g, x, y,
                          frame[si + 3],
                          atlasRow,
                          rotationIndex, dir,
                          frame[si + 1],
                          frame[si + 2],
                          coordinates, opaque);
            }
        }
    }

    /** Draws a single atlas piece with the transform picked from flagsTable. */
    private void drawPiece(Painter g, int x, int y, short transformTag,
                           short[] atlasRow, byte[] flagsTable, byte dir,
                           int posX, int posY, short[] coordinates, int opaque) {
        // The image id is offset by frameData.size, and the same offset is applied again when an
        // atlas entry redirects to another image.
        int   imgId  = frameData.ids[atlasRow[0]] + frameData.size;
        int   sx     = atlasRow[1];   // atlas source x
        int   sy     = atlasRow[2];   // atlas source y
        Resource img;

        // With no atlas entry, the id is loaded directly; otherwise entry [0] names the backing
        // image and [1], [2] shift the source rectangle inside it.
        if (ResourceCache.imageIndex[imgId] == null) {
            img = ResourceCache.loadIndexedImage(imgId, g);
        } else {
            img = ResourceCache.loadImage(ResourceCache.imageIndex[imgId][0] + frameData.size, g);
            sx += ResourceCache.imageIndex[imgId][1];
            sy += ResourceCache.imageIndex[imgId][2];
        }

        int bx = x + posX;
        // When mirrored, the layer offset is subtracted from x and coordinates[2] is added.
        if (dir == 1) bx = coordinates[2] + (x - posX);

        int by = y + posY;
        // When flipped, the offset is subtracted and coordinates[3] is taken off as well.
        if (dir == 2) by = y - posY - coordinates[3];

        // Modes 3, 5, 6 and 8 swap width and height in the clip because the piece is drawn
        // rotated; mode 2 shares a branch with 7; any other mode draws nothing.
        if (flagsTable[transformTag] == 0) {
            // Normal blit
            DrawUtil.setClip(g, bx, by, atlasRow[3], atlasRow[4]);
            DrawUtil.drawImageScaledAlpha(g, img, bx, by, sx, sy, atlasRow[3], atlasRow[4], opaque);
        } else if (flagsTable[transformTag] == 1) {
            // A horizontal flip grows leftward from bx, so the clip starts one piece width to the
            // left.
            int bxFlip = bx - atlasRow[3];
            DrawUtil.setClip(g, bxFlip, by, atlasRow[3], atlasRow[4]);
            DrawUtil.drawImageClipped(g, img, bxFlip, by, sx, sy, atlasRow[3], atlasRow[4], (byte) 2, opaque);
        } else if (flagsTable[transformTag] == 2 || flagsTable[transformTag] == 7) {
            // Modes 2 and 7 grow upward, so the clip starts one piece height above by.
            DrawUtil.setClip(g, bx, by - atlasRow[4], atlasRow[3], atlasRow[4]);
            DrawUtil.drawImageClipped(g, img, bx, by - atlasRow[4], sx, sy, atlasRow[3], atlasRow[4], (byte) 1, opaque);
        } else if (flagsTable[transformTag] == 3) {
            int bx2 = bx - atlasRow[4], by2 = by;
            DrawUtil.setClip(g, bx2, by2, atlasRow[4], atlasRow[3]);
            DrawUtil.drawImageClipped(g, img, bx2, by2, sx, sy, atlasRow[3], atlasRow[4], (byte) 5, opaque);
        } else if (flagsTable[transformTag] == 4) {
            int bx2 = bx - atlasRow[3], by2 = by - atlasRow[4];
            DrawUtil.setClip(g, bx2, by2, atlasRow[3], atlasRow[4]);
            DrawUtil.drawImageClipped(g, img, bx2, by2, sx, sy, atlasRow[3], atlasRow[4], (byte) 3, opaque);
        } else if (flagsTable[transformTag] == 5) {
            int bx2 = bx, by2 = by - atlasRow[3];
            DrawUtil.setClip(g, bx2, by2, atlasRow[4], atlasRow[3]);
            DrawUtil.drawImageClipped(g, img, bx2, by2, sx, sy, atlasRow[3], atlasRow[4], (byte) 6, opaque);
        } else if (flagsTable[transformTag] == 6) {
            int bx2 = bx - atlasRow[4], by2 = by - atlasRow[3];
            DrawUtil.setClip(g, bx2, by2, atlasRow[4], atlasRow[3]);
            DrawUtil.drawImageClipped(g, img, bx2, by2, sx, sy, atlasRow[3], atlasRow[4], (byte) 7, opaque);
        } else if (flagsTable[transformTag] == 8) {
            DrawUtil.setClip(g, bx, by, atlasRow[4], atlasRow[3]);
            DrawUtil.drawImageClipped(g, img, bx, by, sx, sy, atlasRow[3], atlasRow[4], (byte) 4, opaque);
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  OVERRIDES — render
    // ═════════════════════════════════════════════════════════════════════════

    @Override
    public final void setFacing(byte d) {
        // Byte 7 holds the facing.
        DataUtil.setByteAt(stateBytes, 7, d);
    }

    /**
     * Shorts 3 and 4 hold the position; values outside the short range are truncated by the cast.
     */
    @Override
    public final void setPosition(int x, int y) {
        DataUtil.setShortAt(stateShorts, 3, (short) x);
        DataUtil.setShortAt(stateShorts, 4, (short) y);
    }

    /**
     * Draws at the stored position and facing at full alpha.
     */
    @Override
    public final void draw(Painter g) {
        drawAt(g,
               DataUtil.getShortAt(stateShorts, 3),
               DataUtil.getShortAt(stateShorts, 4),
               getFacing());
    }

    @Override
    public final void drawAt(Painter g, int x, int y, byte dir) {
        drawFrames(g, x, y, dir, 255, null);
    }

    /**
     * Only a non-zero slot 14 on the Figure overrides the default alpha of 255.
     */
    @Override
    public final void drawWithData(Painter g, int x, int y, byte dir, Figure data) {
        if (data != null) {
            // the Figure may carry its own alpha; 0 means fully opaque
            if (DataUtil.getShortAt(data.shortSlots, Figure.SHORT_SLOT_14) != 0) {
                drawFrames(g, x, y, dir, DataUtil.getShortAt(data.shortSlots, Figure.SHORT_SLOT_14), data);
            } else {
                drawFrames(g, x, y, dir, 255, data);
            }
        } else {
            drawFrames(g, x, y, dir, 255, data);
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  ATTACH — set reference owners
    // ═════════════════════════════════════════════════════════════════════════

    /**
     * Attach a reference object and store the loop count.
     *
     * @param obj        Figure, BaseScene, Widget, or Listener
     * @param loopCount  number of loops to play, -1 for endless
     */
    @Override
    public final void attach(Object obj, short loopCount) {
        // Only the first matching type is stored; an unmatched or null object sets no reference,
        // yet the loop count below is still written.
        if (obj instanceof Figure) {
            figure = (Figure) obj;
        } else if (obj instanceof BaseScene) {
            host = (BaseScene) obj;
        } else if (obj instanceof Widget) {
            panel = (Widget) obj;
        } else if (obj instanceof Listener) {
            parent = (Listener) obj;
        }
        // Short 0 is the remaining loop count, which advance decrements at each sequence end.
        DataUtil.setShortAt(this.stateShorts, 0, loopCount);
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  ANIMATION — set next state, reset sequence, ticker callbacks
    // ═════════════════════════════════════════════════════════════════════════

    @Override
    public final void setNextState(byte nextState) {
        // Deferred so a change requested mid-tick resets the counters only at the start of the
        // next advance.
        pendingState = nextState;
    }

    /**
     * Rewinds at once: zeroes the tick counter, the ticks-since-start counter and the cell, then
     * writes the new sequence into byte 11.
     */
    @Override
    public final void resetSeq(byte newSeq) {
        DataUtil.setByteAt(stateBytes, 8, (byte) 0);
        DataUtil.setByteAt(stateBytes, 9, (byte) 0);
        DataUtil.setByteAt(stateBytes, 10, (byte) 0);
        DataUtil.setByteAt(stateBytes, 11, newSeq);
    }

    @Override
    public final int getFrameIndex() {
        // Returns the cell position, which advance resets to 0 at each sequence end.
        return DataUtil.getByteAt(stateBytes, 10);
    }

    /** Called when the last loop has been played. */
    @Override
    public final void onFinished() {
        // Cleared before notifying, so a callback that reattaches or resets sees an inactive
        // sprite.
        DataUtil.setByteAt(stateBytes, 4, (byte) 0);
        // A Figure takes precedence, and the host is notified only when no Figure is attached.
        if (figure != null)   figure.onSpriteEnd(this);
        else if (host != null) host.onSpriteEnd(this);
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  METRICS — anchor offsets
    // ═════════════════════════════════════════════════════════════════════════

    @Override
    public final short getAnchorX() {
        // Both anchors fall back to 0 with no data, so mirrored drawing then uses x unchanged.
        return frameData != null ? DataUtil.getShortAt(frameData.coordinates, 2) : (short) 0;
    }

    @Override
    public final short getAnchorY() {
        return frameData != null ? DataUtil.getShortAt(frameData.coordinates, 3) : (short) 0;
    }

    // ═════════════════════════════════════════════════════════════════════════
    //  TICK / ADVANCE — per-frame logic
    // ═════════════════════════════════════════════════════════════════════════

    @Override
    public final void advance() {
        // ── Deferred sequence change ────────────────────────────────────────────
        if (pendingState != -1) {
            // Same rewind as resetSeq, using the queued sequence.
            DataUtil.setByteAt(stateBytes, 8,  (byte) 0);
            DataUtil.setByteAt(stateBytes, 9,  (byte) 0);
            DataUtil.setByteAt(stateBytes, 10, (byte) 0);
            DataUtil.setByteAt(stateBytes, 11, pendingState);
            pendingState = -1;
        }

        // ── Wait countdown ──────────────────────────────────────────────────────
        int i = DataUtil.getByteAt(stateBytes, 0);
        // While the countdown at byte 0 is positive, this tick only decrements it and the frame
        // does not move.
        if (i > 0) {
            i--;
            DataUtil.setByteAt(stateBytes, 0, (byte) i);
        } else {
            if (figure != null) {
                // Byte 9 counts ticks since the sequence started and is not cleared at a loop end,
                // so callbacks see a running total; being a byte, it wraps after 127.
                figure.onFrame(DataUtil.getByteAt(stateBytes, 9), this);
                figure.onHit(DataUtil.getByteAt(stateBytes, 9), DataUtil.getByteAt(stateBytes, 10), this);
            }

            // ── Tick counters; move to the next frame once its duration is used up ─
            DataUtil.setByteAt(stateBytes, 8,
                    (byte) (DataUtil.getByteAt(stateBytes, 8) + 1));
            DataUtil.setByteAt(stateBytes, 9,
                    (byte) (DataUtil.getByteAt(stateBytes, 9) + 1));
            // Moves on when the cell's duration slot is reached; with duration 3, the counter goes
            // 1, 2, 3 and the third tick moves to the next cell.
            if (frameData.sequences[getSequence()][DataUtil.getByteAt(stateBytes, 10) * 2 + 1]
                    <= DataUtil.getByteAt(stateBytes, 8)) {
                DataUtil.setByteAt(stateBytes, 10,
                        (byte) (DataUtil.getByteAt(stateBytes, 10) + 1));
                DataUtil.setByteAt(stateBytes, 8, (byte) 0);
            }

            // ── Sequence end ────────────────────────────────────────────────────
            if (DataUtil.getByteAt(stateBytes, 10) >= frameData.sequences[getSequence()].length / 2) {
                // A count of -1 loops forever; with a count of 2, the first pass leaves 1 and the
                // second leaves 0 and calls onFinished.
                int s = DataUtil.getShortAt(stateShorts, 0);
                // A count of 0 becomes -1 here without finishing, so from the next pass on it
                // plays endlessly.
                if (s != -1) {
                    s--;
                    short left = (short) s;
                    DataUtil.setShortAt(stateShorts, 0, left);
                    if (left == 0) {
                        onFinished();
                    }
                } else if (DataUtil.isTrueAt(stateBytes, 12)) {
                    pendingState = 1;
                }

                if (figure != null) figure.onSpriteChanged(this);

                // Restarts the tick counter and cell so the next pass begins at the sequence's
                // first cell.
                DataUtil.setByteAt(stateBytes, 8,  (byte) 0);
                DataUtil.setByteAt(stateBytes, 10, (byte) 0);
            }

            // ── Reload the wait countdown ───────────────────────────────────────
            int repeat = DataUtil.getByteAt(stateBytes, 13);
            // Byte 13 is decremented while positive, and the value at byte 14 is copied into the
            // state bytes.
            if (repeat > 0) {
                repeat--;
                DataUtil.setByteAt(stateBytes, 13, (byte) repeat);
                DataUtil.setByteAt(stateBytes, i, DataUtil.getByteAt(stateBytes, 14));
            }
        }
    }
}
