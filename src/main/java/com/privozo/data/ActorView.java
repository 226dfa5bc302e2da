/*
 * Draws one on-screen label or badge at the point set by setPosition, with kind choosing the
 * layout. Kind 0 draws a number and icon above a sprite, kind 1 centred text or a row of icons,
 * kind 2 an icon followed by a number (three parts after setSprites), and kind 3 a single posed
 * icon. A state of 1 suppresses drawing entirely. An optional pose table, indexed by slot, lifts
 * each part and supplies the extra argument of the item and alpha draw calls.
 */
package com.privozo.data;

import com.privozo.game.GameCore;
import com.privozo.util.DrawUtil;
import com.privozo.util.FontManager;
import com.privozo.util.Painter;

public final class ActorView {
    public byte slot;
    public byte mode;
    public byte state;
    public int value;
    public short headSpriteId;
    public short tailSpriteId;
    public short[] spriteIds;
    public String text;
    public byte kind;
    public Figure sprite;
    public short[][] offsets;
    public short rowSpacing;
    private int posX;
    private int baseY;
    private int[][] poses;
    boolean multi;

    /**
     * The constructor argument ends up in kind, not state; the final assignment overrides the kind
     * = 0 reset above.
     */
    public ActorView(byte initialState) {
        slot = 0;
        mode = 0;
        state = 0;
        value = 0;
        headSpriteId = 0;
        tailSpriteId = 0;
        spriteIds = null;
        text = null;
        kind = 0;
        sprite = null;
        offsets = null;
        rowSpacing = 2;
        baseY = 0;
        poses = null;
        multi = false;
        kind = initialState;
    }

    public final void setPosition(int x, int y) {
        posX = x;
        baseY = y;
    }

    public final void draw(Painter painter) {
        int posX = this.posX;
        int baseY = this.baseY;
        if(state == 1) {
        }
        else if(kind == 0) {
            if(value > 0) {
                DrawUtil.setClip(painter, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
                if(value < 100000000) {
                    // Kind 0 reads offsets[slot - 1], so slot must be at least 1 and offsets and
                    // sprite must be set; the icon sits 12 px left of and 4 px below the digits,
                    // and values of nine or more digits are not drawn.
                    DrawUtil.drawIconAt(painter, 20, posX + offsets[slot - 1][0] - 12, (baseY - sprite.getHeight()) - offsets[slot - 1][1] + 4);
                    DrawUtil.drawDigits(painter, String.valueOf(value), posX + offsets[slot - 1][0], baseY - sprite.getHeight() - offsets[slot - 1][1], posX + offsets[slot - 1][0], baseY - sprite.getHeight() - offsets[slot - 1][1]);
                }
            }
        } else if(kind == 1) {
            if(text != null) {
                DrawUtil.setColorWhite(painter);
                // Rows stack downward from 70 px above screen centre by rowSpacing per slot; e.g.
                // screen height 480, rowSpacing 2, slot 3 gives y = 240 - 70 + 6 = 176.
                DrawUtil.drawStringColored(painter, text, ((GameCore.screenWidth / 2) - (FontManager.stringWidth(text) / 2)), (GameCore.screenHeight / 2) + -70 + (rowSpacing * slot), 0xff00ff);
            }
            else if(spriteIds != null) {
                DrawUtil.setClip(painter, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
                // spriteIds is read as (id, dx, dy) triples placed against a column 120 px from
                // the right edge; entries beyond the last whole triple are ignored.
                for(int i = 0; i < (spriteIds.length / 3); i++) {
                    DrawUtil.drawIconAt(painter, spriteIds[i * 3], (GameCore.screenWidth - 120) + spriteIds[(i * 3) + 1], GameCore.screenHeight / 2 + -70 + (rowSpacing * slot) - spriteIds[(i * 3) + 2]);
                }

            }
        } else if(kind == 2) {
            if(multi) {
                // In three-part mode indexes 0 and 1 are icons and index 2 is the sprite set used
                // to draw value; pose[2] serves as the horizontal advance to the next part and
                // pose[3] as the height.
                short[] headPose = ResourceCache.getIndexPose(spriteIds[0]);
                short[] midPose = ResourceCache.getIndexPose(spriteIds[1]);
                short[] tailPose = ResourceCache.getIndexPose(spriteIds[2]);
                // Vertically centre the shorter of the two parts against the taller one
                int headShift;
                int tailShift;
                // Only the middle and tail heights are compared and the head takes the middle's
                // shift; e.g. heights 20 and 12 give tailShift 4.
                if(midPose[3] > tailPose[3]) {
                    tailShift = (midPose[3] - tailPose[3]) / 2;
                    headShift = 0;
                } else {
                    headShift = (tailPose[3] - midPose[3]) / 2;
                    tailShift = 0;
                }

                if(poses == null) {
                    DrawUtil.drawIconAt(painter, spriteIds[0], posX, baseY + headShift);
                    DrawUtil.drawIconAt(painter, spriteIds[1], headPose[2] + posX, baseY + headShift);
                    DrawUtil.drawNumber(painter, value, spriteIds[2], (headPose[2] + posX) + midPose[2], baseY + tailShift);
                } else {
                    // With a pose table every part is raised by poses[slot][0], and the head a
                    // further 7 px.
                    DrawUtil.drawItemIcon(painter, spriteIds[0], posX, (baseY + headShift) - poses[slot][0] - 7, poses[slot][1]);
                    DrawUtil.drawItemIcon(painter, spriteIds[1], headPose[2] + posX, (baseY + headShift) - poses[slot][0], poses[slot][1]);
                    DrawUtil.drawNumberAlpha(painter, value, spriteIds[2], (headPose[2] + posX) + midPose[2], (baseY + tailShift) - poses[slot][0], poses[slot][1]);
                }
            } else {
                short[] headPose = ResourceCache.getIndexPose(headSpriteId);
                short[] tailPose = ResourceCache.getIndexPose(tailSpriteId);
                int headShift;
                int tailShift;
                if(headPose[3] > tailPose[3]) {
                    tailShift = (headPose[3] - tailPose[3]) / 2;
                    headShift = 0;
                } else {
                    headShift = (tailPose[3] - headPose[3]) / 2;
                    tailShift = 0;
                }

                if(poses == null) {
                    DrawUtil.drawIconAt(painter, headSpriteId, posX, baseY + headShift);
                    DrawUtil.drawNumber(painter, value, tailSpriteId, headPose[2] + posX, baseY + tailShift);
                } else {
                    DrawUtil.drawItemIcon(painter, headSpriteId, posX, (baseY + headShift) - poses[slot][0], poses[slot][1]);
                    DrawUtil.drawNumberAlpha(painter, value, tailSpriteId, headPose[2] + posX, (baseY + tailShift) - poses[slot][0], poses[slot][1]);
                }
            }
        } else if(kind == 3) {
            // Kind 3 needs a pose table, since it indexes poses[slot] without a check.
            DrawUtil.drawItemIcon(painter, headSpriteId, posX, -poses[slot][0] + baseY, poses[slot][1]);
        }
    }

    /**
     * Switches kind 2 to the three-part layout, sets mode to 39 and starts the displayed value at
     * 1.
     */
    public final void setSprites(short[] list) {
        mode = 39;
        spriteIds = list;
        value = 1;
        multi = true;
    }

    public final void setPoseTable(int[][] sets) {
        poses = sets;
    }
}
