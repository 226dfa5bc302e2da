/*
 * Steps and draws a frame-based sprite animation described by a FrameData table. A state chosen
 * through attach, setNextState or resetSeq selects a sequence, which is a start/end pair in
 * animIndex. setFrame turns a frame number into a record naming that frame's entry range, and
 * advance counts ticks per record, moves the sprite by the record's step and, at the last frame,
 * loops or calls onFinished to notify the Figure and BaseScene listeners. drawFrame walks the
 * entry range, mirrors each entry by facing and can swap its image for one picked from a Figure's
 * attribute slots. Until setNextState runs, which attach does, frameCount and dataOffset keep
 * their zero defaults.
 */
package com.privozo.engine.animation;

import com.privozo.data.Figure;
import com.privozo.data.Resource;
import com.privozo.data.ResourceCache;
import com.privozo.engine.BaseSprite;
import com.privozo.game.BaseScene;
import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.ui.Widget;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * Inherited slots this class uses: stateBytes 0 is a wait countdown, 7 the facing, 9 a frame
 * counter handed to Figure callbacks, 10 is cleared on each state change, 11 the current state,
 * and 12 a flag that sends a looping sequence to state 1. stateShorts 0 holds the loop count, and
 * 3 and 4 hold the x and y position.
 */
public final class AnimationPlayer extends BaseSprite
{
    /**
     * Frame number within the current sequence, from 0 to frameCount - 1. It is written through
     * setFrame and cleared on a loop in advance.
     */
    public short frameIndex;
    /**
     * Ticks already spent on the current frame. setFrame zeroes it, and advance compares it with
     * the frame's duration before stepping.
     */
    public int   frameTick;
    /**
     * Frames in the current sequence: end minus start plus one from the animIndex pair, so a pair
     * (4, 7) gives 4. Set by setNextState and resetSeq.
     */
    private short frameCount;
    /**
     * Only attach with loopCount -1 changes this, setting it to -1. At -1 the sequence loops; any
     * other value makes the last frame call onFinished.
     */
    private short loopLimit;
    /**
     * Selects the frameRanges pair that drawFrame reads: entries run from frameRanges[2 *
     * dataOffset] up to frameRanges[2 * dataOffset + 1]. setFrame loads it from the first value of
     * the current frame record.
     */
    private int   dataOffset;
    
    public int     lastValue = -9999;
    /**
     * One plus the absolute record index last handled by advance, stored through a byte cast so
     * values wrap past 127. setNextState and a loop clear it.
     */
    public int     frameNo   = 0;
    private int[]  HMCS      = new int[4];
    private final byte stateIdle    = 0;
    private final byte stateWalk    = 2;
    private final byte stateRun     = 4;
    private final byte stateJump    = 1;
    private final byte stateAttack  = 3;
    private final byte stateHurt    = 5;
    private final byte stateDead    = 7;
    private final byte stateSkill   = 9;
    private final byte stateSpecial = 11;
    private final byte stateCharge  = 13;
    private final byte stateRecover = 15;
    /**
     * Animation tables shared with the caller. drawFrame returns early when this is null, but
     * setFrame, setNextState, resetSeq, advance, getFlip and the anchor getters dereference it
     * without a check.
     */
    public FrameData frameData;
    
    /**
     * Keeps the reference to the tables. No sequence is selected until setNextState runs, either
     * directly or through attach.
     */
    public AnimationPlayer(FrameData dataRef)
    {
        super();
        this.frameData = dataRef;
    }
    
    /**
     * Draws every entry of the frame chosen by dataOffset at (renderX, renderY), limiting each
     * draw by a clip clamped to clipWidth by clipHeight. entity supplies attribute slots for the
     * switchable regions and may be null, in which case those regions draw nothing.
     */
    private void drawFrame(Painter painter, Figure entity, int renderX, int renderY, int clipWidth, int clipHeight)
    {
        if (this.frameData == null)
            return;
        
        // frameRanges holds two values per dataOffset: a start and an exclusive end into the entry
        // array. Each entry takes four values, so a range (8, 16) covers two entries.
        int cursor = this.frameData.frameRanges[this.dataOffset << 1];
        int end    = this.frameData.frameRanges[(this.dataOffset << 1) + 1];
        // The screen size at entry is captured once and passed back to setClipBounds after every
        // entry, so one entry's clip is not carried into the next.
        short savedClipWidth  = GameCore.screenWidth;
        short savedClipHeight = GameCore.screenHeight;
        
        while (cursor < end)
        {
            short sourceId;
            short drawX;
            short drawY;
            byte  stampMode;
            
            // Entries come from spriteShorts when spriteBytes is null. Each entry is a source id,
            // an x offset, a y offset and a mode. In the byte form the id and offsets are signed
            // bytes, so the offsets lie in -128..127.
            if (this.frameData.spriteBytes == null)
            {
                sourceId = this.frameData.spriteShorts[cursor++];
                drawX    = this.frameData.spriteShorts[cursor++];
                drawY    = this.frameData.spriteShorts[cursor++];
                stampMode = (byte)this.frameData.spriteShorts[cursor++];
            }
            else
            {
                byte[] spriteBytes = this.frameData.spriteBytes;
                sourceId  = spriteBytes[cursor++];
                drawX     = spriteBytes[cursor++];
                drawY     = spriteBytes[cursor++];
                stampMode = this.frameData.spriteBytes[cursor++];
            }
            
            // entries with the low bit set are skipped
            if ((stampMode & 1) == 0)
            {
                // Bits 3 to 7 of the mode give a column into the region row (0..31), and bits 1
                // and 2 give a rotation code 0..3. Mode 28 gives rotation (28 & 7) >> 1 = 2 and
                // column 24 >> 3 = 3.
                byte gridCol     = (byte)((stampMode & 248) >> 3);
                byte rotation    = (byte)((byte)(stampMode & 7) >> 1);
                
                // Source rectangles take four values each (x, y, width, height), so source id 5
                // starts at index 20. The byte form is masked to 0..255, while the short form is
                // read as stored.
                int srcIndex = sourceId * 4;
                int srcX, srcY, w, h;
                
                if (this.frameData.sourceShorts == null)
                {
                    byte[] sourceBytes = this.frameData.sourceBytes;
                    srcX = sourceBytes[srcIndex++];  srcX &= 255;
                    srcY = sourceBytes[srcIndex++];  srcY &= 255;
                    w    = sourceBytes[srcIndex++];  w    &= 255;
                    h    = sourceBytes[srcIndex++];  h    &= 255;
                }
                else
                {
                    short[] sourceShorts = this.frameData.sourceShorts;
                    srcX = sourceShorts[srcIndex++];
                    srcY = sourceShorts[srcIndex++];
                    w    = sourceShorts[srcIndex++];
                    h    = this.frameData.sourceShorts[srcIndex++];
                }
                
                // getFlip yields 0 or 1 here. The rotation code is merged with it: equal values
                // cancel to 0, a zero on either side takes the other value, and codes 2 or 3 stay
                // as they are. So rotation 0 with flip 1 gives 1, rotation 1 with flip 1 gives 0,
                // and rotation 2 with flip 1 stays 2.
                byte flip = this.getFlip();
                byte combinedMode = rotation;
                
                if (combinedMode == flip)
                    combinedMode = 0;
                else if (combinedMode == 0 || flip == 0)
                    combinedMode = (byte)(combinedMode + flip);
                
                // When mirrored, the entry's offset is reflected about the anchor, counting its
                // own width: drawX 5 with w 10 spans 5..15 and becomes -15, spanning -15..-5.
                int horizFlipX = drawX, horizFlipY = drawY;
                
                if (flip == 1)
                {
                    horizFlipX = -drawX - w;
                }
                else if (flip == 2)
                {
                    horizFlipY = -drawY - h;
                }
                
                // An entry is drawn only in attribute mode. The region row for dataKey, indexed by
                // column, names the image, and -1 there leaves the entry undrawn.
                if (this.frameData.usesAttributes)
                {
                    byte    colorMode = 0;
                    short[] regionRow = ResourceCache.getShortRow(this.frameData.dataKey, 0);
                    
                    if (regionRow[gridCol] != -1)
                    {
                        // decode packed region id
                        int regionOffset = regionRow[gridCol] & '\uffff';
                        
                        // The value is read as unsigned, 0..65535. Above 10000, its ten-thousands
                        // digit becomes colorMode and the rest becomes the region id: 31100 gives
                        // colorMode 3 and region 1100. A value of 10000 or below keeps colorMode
                        // 0.
                        if (regionOffset > 10000)
                        {
                            colorMode = (byte)(regionOffset / 10000);
                            
                            // For dataKey 500..999, colorMode 4 falls back to 0, and 5 and 6
                            // become 2 and 3, so 51100 there draws with colorMode 2. Other keys
                            // keep 4 to 6, which match none of the draw branches below, so such
                            // entries draw nothing.
                            if (this.frameData.dataKey < 1000 && this.frameData.dataKey >= 500)
                            {
                                if (colorMode == 4)
                                    colorMode = 0;
                                if (colorMode > 4)
                                    colorMode = (byte)(colorMode - 3);
                            }
                        }
                        
                        short regionId = (short)(regionOffset % 10000);
                        
                        if (regionId != -1)
                        {
                            // The switch picks the image for region ids that depend on the entity.
                            // A regionId2 of -1 means draw nothing, 0 means use the region id's
                            // own image, and any other value is the image base. flag selects the
                            // anchor rule applied below.
                            byte  flag      = 0;
                            int   regionId2 = 0;
                            
                            switch (regionId)
                            {
                                // Uses slot ATTR_AR plus 300: with AR 3, the image loaded is 303 +
                                // 600 = 903. A null entity or a negative slot yields -1, and the
                                // entry is skipped.
                                case 1100:
                                    if (entity != null && DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AR) >= 0)
                                    {
                                        regionId2 = DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AR) + 300;
                                        flag = 1;
                                    }
                                    else
                                    {
                                        regionId2 = -1;
                                        flag = 1;
                                    }
                                    break;
                                // ATTR_AS values 0..39 land here, and values from 40 up land in
                                // case 7000, so an entity shows at most one of the two regions.
                                case 1110:
                                    if (entity != null && DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AS) >= 0
                                            && DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AS) < 40)
                                    {
                                        regionId2 = DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AS) + 300;
                                        flag = 1;
                                    }
                                    else
                                    {
                                        regionId2 = -1;
                                        flag = 1;
                                    }
                                    break;
                                // Same slot as case 1100 but with base 350. Its images stay apart
                                // from the 300 range only while ATTR_AR stays below 50.
                                case 1200:
                                    if (entity != null && DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AR) >= 0)
                                    {
                                        regionId2 = DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AR) + 350;
                                        flag = 1;
                                    }
                                    else
                                    {
                                        regionId2 = -1;
                                        flag = 1;
                                    }
                                    break;
                                case 1300:
                                    if (entity != null && DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AR) >= 0)
                                    {
                                        regionId2 = DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AR) + 400;
                                        flag = 3;
                                    }
                                    else
                                    {
                                        regionId2 = -1;
                                        flag = 3;
                                    }
                                    break;
                                // The anchor rule depends on the value: ATTR_AR above 20 selects
                                // flag 4, otherwise flag 2. AR 25 loads image 475 + 600 = 1075
                                // with flag 4.
                                case 1400:
                                    if (entity != null && DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AR) >= 0)
                                    {
                                        flag = (byte)(DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AR) > 20 ? 4 : 2);
                                        regionId2 = DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AR) + 450;
                                    }
                                    else
                                    {
                                        regionId2 = -1;
                                        flag = 0;
                                    }
                                    break;
                                // Cases 5000, 6000 and 8000 read slots ATTR_AO, ATTR_AP and
                                // ATTR_AQ, with bases 500, 550 and 650 and fixed flags 5, 6 and 8.
                                case 5000:
                                    if (entity != null && DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AO) >= 0)
                                    {
                                        regionId2 = DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AO) + 500;
                                        flag = 5;
                                    }
                                    else
                                    {
                                        regionId2 = -1;
                                        flag = 5;
                                    }
                                    break;
                                case 6000:
                                    if (entity != null && DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AP) >= 0)
                                    {
                                        regionId2 = DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AP) + 550;
                                        flag = 6;
                                    }
                                    else
                                    {
                                        regionId2 = -1;
                                        flag = 6;
                                    }
                                    break;
                                case 7000:
                                    if (entity != null && DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AS) > 39)
                                    {
                                        regionId2 = DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AS) + 600;
                                        flag = 7;
                                    }
                                    else
                                    {
                                        regionId2 = -1;
                                        flag = 7;
                                    }
                                    break;
                                case 8000:
                                    if (entity != null && DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AQ) >= 0)
                                    {
                                        regionId2 = DataUtil.getIntAt(entity.intSlots, Figure.ATTR_AQ) + 650;
                                        flag = 8;
                                    }
                                    else
                                    {
                                        regionId2 = -1;
                                        flag = 8;
                                    }
                                    break;
                                // Region 9000 is never drawn, whatever the entity holds.
                                case 9000:
                                    regionId2 = -1;
                                    flag = 9;
                                    break;
                                // Any other region id draws its own image: region 42 loads image
                                // 642. flag 0 skips the anchor adjustment below.
                                default:
                                    regionId2 = 0;
                                    flag = 0;
                                    break;
                            }
                            
                            if (regionId2 != -1)
                            {
                                // Both paths add 600 to the image number. A null resource, or one
                                // without data, skips the entry.
                                Resource imgData = regionId2 == 0 ? ResourceCache.loadIndexedImage(regionId + 600, painter) : ResourceCache.loadIndexedImage(regionId2 + 600, painter);
                                
                                if (imgData != null && imgData.getData() != null)
                                {
                                    // The anchor starts at the mirrored offset plus the render
                                    // position. With flag > 0, it is then shifted to place the
                                    // loaded image against the entry's w by h box, and w and h are
                                    // mostly replaced by the image's own size.
                                    int anchorX = horizFlipX + renderX;
                                    int anchorY = horizFlipY + renderY;
                                    
                                    if (flag > 0)
                                    {
                                        // In colorMode 1, as in 3, w and h end up as the image
                                        // height and width in exchanged order, matching the draw
                                        // calls below that pass h before w. Flags 2 and 4 leave
                                        // the anchor unchanged here.
                                        if (colorMode == 1)
                                        {
                                            // For flag 1 the shift depends on combinedMode: 1
                                            // leaves the anchor alone, 2 moves both axes to the
                                            // far side, and other codes shift only x by w -
                                            // imageHeight.
                                            if (flag == 1)
                                            {
                                                if (combinedMode != 1)
                                                {
                                                    if (combinedMode == 2)
                                                    {
                                                        anchorX = h - imgData.getHeight() + anchorX;
                                                        anchorY = w - imgData.getWidth() + anchorY;
                                                    }
                                                    else
                                                    {
                                                        anchorX = w - imgData.getHeight() + anchorX;
                                                    }
                                                }
                                            }
                                            else if (flag != 2)
                                            {
                                                if (flag == 3)
                                                {
                                                    anchorY = (h - imgData.getWidth()) / 2 + anchorY;
                                                }
                                                else if (flag != 4)
                                                {
                                                    if (flag == 5)
                                                    {
                                                        // Flag 5: anchorX gains h - imageHeight plus any
                                                        // image width over 15, so h 30 with an image 18 high
                                                        // and 20 wide gives 12 + 5 = 17. anchorY gains w -
                                                        // imageWidth, less any height over 20.
                                                        anchorX = h - imgData.getHeight() + anchorX;
                                                        anchorY += w - imgData.getWidth();
                                                        if (imgData.getWidth() > 15)
                                                            anchorX = imgData.getWidth() - 15 + anchorX;
                                                        if (imgData.getHeight() > 20)
                                                            anchorY -= imgData.getHeight() - 20;
                                                    }
                                                    else if (flag == 6)
                                                    {
                                                        anchorX++;
                                                        anchorY = (w - imgData.getWidth()) / 2 - 1 + anchorY;
                                                    }
                                                    else
                                                    {
                                                        // The remaining flags (7 and up) centre the image in
                                                        // the box: w 20 with a 12-wide image adds 4.
                                                        anchorX += (w - imgData.getWidth()) / 2;
                                                        anchorY = (h - imgData.getHeight()) / 2 + anchorY;
                                                    }
                                                }
                                            }
                                            w = imgData.getHeight();
                                            h = imgData.getWidth();
                                        }
                                        else if (colorMode == 2)
                                        {
                                            // colorMode 2 sets w and h from the image only for
                                            // flag 1. Other flags keep the entry's source size.
                                            if (flag == 1)
                                            {
                                                if (combinedMode == 1)
                                                    anchorY += h - imgData.getHeight();
                                                else if (combinedMode == 2)
                                                    anchorX += w - imgData.getWidth();
                                                else
                                                {
                                                    anchorX += w - imgData.getWidth();
                                                    anchorY += h - imgData.getHeight();
                                                }
                                                w = imgData.getWidth();
                                                h = imgData.getHeight();
                                            }
                                            else if (flag != 2 && flag != 3 && flag != 4)
                                            {
                                                if (flag == 5)
                                                {
                                                    anchorX += h - imgData.getWidth();
                                                    anchorY = w - imgData.getHeight() + anchorY;
                                                    if (imgData.getWidth() > 15)
                                                        anchorX = imgData.getWidth() - 15 + anchorX;
                                                    if (imgData.getHeight() > 20)
                                                        anchorY -= imgData.getHeight() - 20;
                                                }
                                                else if (flag == 6)
                                                {
                                                    anchorX++;
                                                    anchorY += (w - imgData.getHeight()) / 2 - 1;
                                                }
                                                else
                                                {
                                                    anchorX += (w - imgData.getWidth()) / 2;
                                                    anchorY += (h - imgData.getHeight()) / 2;
                                                }
                                            }
                                        }
                                        else if (colorMode == 3)
                                        {
                                            // For flag 1, combinedMode 1 moves both axes to the
                                            // far side, 2 leaves the anchor alone, and other codes
                                            // shift only y by h - imageWidth.
                                            if (flag == 1)
                                            {
                                                if (combinedMode == 1)
                                                {
                                                    anchorX += w - imgData.getHeight();
                                                    anchorY += h - imgData.getWidth();
                                                }
                                                else if (combinedMode != 2)
                                                    anchorY += h - imgData.getWidth();
                                            }
                                            else if (flag != 2)
                                            {
                                                if (flag == 3)
                                                {
                                                    anchorY += (h - imgData.getWidth()) / 2;
                                                }
                                                else if (flag != 4)
                                                {
                                                    if (flag == 5)
                                                    {
                                                        anchorX = w - imgData.getWidth() + anchorX;
                                                        anchorY += h - imgData.getHeight();
                                                        if (imgData.getWidth() > 15)
                                                            anchorX -= imgData.getWidth() - 15;
                                                        if (imgData.getHeight() > 20)
                                                            anchorY -= imgData.getHeight() - 20;
                                                    }
                                                    else if (flag == 6)
                                                    {
                                                        anchorX++;
                                                        anchorY += (h - imgData.getHeight()) / 2 - 1;
                                                    }
                                                    else
                                                    {
                                                        anchorX += (w - imgData.getWidth()) / 2;
                                                        anchorY += (h - imgData.getHeight()) / 2;
                                                    }
                                                }
                                            }
                                            w = imgData.getHeight();
                                            h = imgData.getWidth();
                                        }
                                        else
                                        {
                                            // This branch serves colorMode 0 and values above 3,
                                            // and it always ends by setting w and h to the image
                                            // size.
                                            if (flag == 1)
                                            {
                                                // combinedMode 1 aligns the image to the box's far x
                                                // edge, 2 to its far y edge, and other codes keep
                                                // the near corner.
                                                if (combinedMode == 1)
                                                    anchorX += w - imgData.getWidth();
                                                else if (combinedMode == 2)
                                                    anchorY += h - imgData.getHeight();
                                            }
                                            else if (flag == 2)
                                            {
                                                // Flag 2 aligns the image to the box's far y edge
                                                // plus 3. It sits 8 beyond the near x edge when
                                                // combinedMode is 1, and 8 beyond the far x edge
                                                // otherwise.
                                                if (combinedMode == 1)
                                                {
                                                    anchorX -= 8;
                                                    anchorY = h - imgData.getHeight() + anchorY + 3;
                                                }
                                                else
                                                {
                                                    anchorX += w - imgData.getWidth() + 8;
                                                    anchorY = h - imgData.getHeight() + anchorY + 3;
                                                }
                                            }
                                            else if (flag == 3)
                                            {
                                                anchorX += (w - imgData.getWidth()) / 2;
                                            }
                                            else if (flag == 4)
                                            {
                                                // Flag 4 puts the image 5 in from the far x edge
                                                // when combinedMode is 1, and 5 along from the near
                                                // x edge otherwise.
                                                if (combinedMode == 1)
                                                    anchorX = w - imgData.getWidth() + anchorX - 5;
                                                else
                                                    anchorX += 5;
                                            }
                                            else if (flag == 5)
                                            {
                                                // Flag 5 aligns to the far edges, with any width
                                                // over 20 and height over 30 pushed further out.
                                                // With w 16, h 24, an image 26 wide and 34 high, and
                                                // combinedMode 0: x gets -10 + 6 = -4 and y gets -10
                                                // + 4 = -6.
                                                if (combinedMode == 1)
                                                {
                                                    if (imgData.getWidth() > 20)
                                                        anchorX -= imgData.getWidth() - 20;
                                                }
                                                else
                                                {
                                                    anchorX += w - imgData.getWidth();
                                                    if (imgData.getWidth() > 20)
                                                        anchorX += imgData.getWidth() - 20;
                                                }
                                                anchorY += h - imgData.getHeight();
                                                if (imgData.getHeight() > 30)
                                                    anchorY += imgData.getHeight() - 30;
                                            }
                                            else if (flag == 6)
                                            {
                                                // Flag 6 centres y with a 1-pixel pull back. For x,
                                                // it sits 1 from the near edge when combinedMode is
                                                // 1, and 1 inside the far edge otherwise.
                                                if (combinedMode == 1)
                                                {
                                                    anchorX++;
                                                    anchorY += (h - imgData.getHeight()) / 2 - 1;
                                                }
                                                else
                                                {
                                                    anchorX += w - imgData.getWidth() - 1;
                                                    anchorY += (h - imgData.getHeight()) / 2 - 1;
                                                }
                                            }
                                            else if (flag == 7)
                                            {
                                                if (combinedMode == 1)
                                                    anchorX += w - imgData.getWidth();
                                            }
                                            else if (flag == 8)
                                            {
                                                if (combinedMode == 1)
                                                    anchorX += (w - imgData.getWidth()) / 2;
                                                else
                                                    anchorX += (w - imgData.getWidth()) / 2;
                                            }
                                            else
                                            {
                                                anchorX += (w - imgData.getWidth()) / 2;
                                                anchorY += (h - imgData.getHeight()) / 2;
                                            }
                                            w = imgData.getWidth();
                                            h = imgData.getHeight();
                                        }
                                    }
                                    
                                    // The draw call follows colorMode and then combinedMode, each
                                    // pair passing its own transform code to DrawUtil. colorMode 1
                                    // and 3 pass the size as h, w.
                                    if (colorMode == 0)
                                    {
                                        DrawUtil.setClipWithinClamped(painter, anchorX, anchorY, w, h, 0, 0, clipWidth, clipHeight, true);
                                        
                                        if (combinedMode == 0)
                                        {
                                            DrawUtil.drawTile(painter, imgData, anchorX, anchorY, srcX, srcY, w, h);
                                        }
                                        else if (combinedMode == 1)
                                        {
                                            DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, w, h, (byte)2);
                                        }
                                        else if (combinedMode >= 2)
                                        {
                                            // For combinedMode 2 or 3, the transform code depends
                                            // on whether the sprite is mirrored.
                                            if (flip == 1)
                                            {
                                                if (GameManager.state == 1)
                                                    DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, w, h, (byte)3);
                                                else
                                                    DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, w, h, (byte)3);
                                            }
                                            else
                                            {
                                                DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, w, h, (byte)1);
                                            }
                                        }
                                    }
                                    else if (colorMode == 1)
                                    {
                                        // When flag is 0 and GameManager.state is 0, the source
                                        // rectangle is remapped: the new x is the old y, and the
                                        // new y is imageHeight - x - w. With image height 64, srcX
                                        // 8, srcY 4 and w 16, it becomes (4, 40).
                                        if (flag <= 0 && GameManager.state == 0)
                                        {
                                            int temp = imgData.getHeight() - srcX - w;
                                            srcX = srcY;
                                            srcY = temp;
                                        }
                                        
                                        DrawUtil.setClipWithinClamped(painter, anchorX, anchorY, w, h, 0, 0, clipWidth, clipHeight, true);
                                        
                                        if (combinedMode == 0)
                                        {
                                            DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, h, w, (byte)5);
                                        }
                                        else if (combinedMode != 1)
                                        {
                                            if (combinedMode >= 2)
                                            {
                                                if (flip == 1)
                                                {
                                                    if (GameManager.state == 1)
                                                        DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, h, w, (byte)6);
                                                    else
                                                        DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, h, w, (byte)6);
                                                }
                                                else
                                                {
                                                    DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, h, w, (byte)7);
                                                }
                                            }
                                        }
                                        else
                                        {
                                            DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, h, w, (byte)4);
                                        }
                                    }
                                    else if (colorMode == 2)
                                    {
                                        // Under the same condition, colorMode 2 reflects the
                                        // rectangle on both axes: image width 64, srcX 8 and w 16
                                        // give srcX 40.
                                        if (flag <= 0 && GameManager.state == 0)
                                        {
                                            srcX = imgData.getWidth() - srcX - w;
                                            srcY = imgData.getHeight() - srcY - h;
                                        }
                                        
                                        DrawUtil.setClipWithinClamped(painter, anchorX, anchorY, w, h, 0, 0, clipWidth, clipHeight, true);
                                        
                                        if (combinedMode == 0)
                                        {
                                            DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, w, h, (byte)3);
                                        }
                                        else if (combinedMode == 1)
                                        {
                                            DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, w, h, (byte)1);
                                        }
                                        else if (combinedMode >= 2)
                                        {
                                            // The whole image is drawn, offset so that a chosen
                                            // pixel meets the anchor: pixel (srcX, srcY) outside
                                            // state 1, or (imageWidth - w - srcX, imageHeight - h
                                            // - srcY) in state 1.
                                            if (flip == 1)
                                            {
                                                if (GameManager.state == 1)
                                                    DrawUtil.drawImage(painter, imgData, anchorX - (imgData.getWidth() - w - srcX), anchorY - (imgData.getHeight() - h - srcY));
                                                else
                                                    DrawUtil.drawImage(painter, imgData, anchorX - srcX, anchorY - srcY);
                                            }
                                            else
                                            {
                                                DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, w, h, (byte)2);
                                            }
                                        }
                                    }
                                    else if (colorMode == 3)
                                    {
                                        // colorMode 3 remaps in the opposite direction to
                                        // colorMode 1: the new x is imageWidth - srcY - h and the
                                        // new y is the old x. Image width 64, srcY 4, h 16 and
                                        // srcX 8 give (44, 8).
                                        if (flag <= 0 && GameManager.state == 0)
                                        {
                                            int temp = imgData.getWidth() - srcY - h;
                                            srcY = srcX;
                                            srcX = temp;
                                        }
                                        
                                        DrawUtil.setClipWithinClamped(painter, anchorX, anchorY, w, h, 0, 0, clipWidth, clipHeight, true);
                                        
                                        if (combinedMode == 0)
                                        {
                                            DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, h, w, (byte)6);
                                        }
                                        else if (combinedMode == 1)
                                        {
                                            DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, h, w, (byte)7);
                                        }
                                        else if (combinedMode >= 2)
                                        {
                                            if (flip == 1)
                                            {
                                                if (GameManager.state == 1)
                                                    DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, h, w, (byte)5);
                                                else
                                                    DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, h, w, (byte)5);
                                            }
                                            else
                                            {
                                                DrawUtil.drawImageRegion(painter, imgData, anchorX, anchorY, srcX, srcY, h, w, (byte)4);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            // Runs for skipped entries too, restoring the clip to the size captured before the
            // loop.
            DrawUtil.setClipBounds(painter, savedClipWidth, savedClipHeight);
        }
    }
    
    /**
     * Moves to frame t of the current sequence and restarts its tick count. The record index is
     * the sequence start (low 8 bits of animIndex) plus t, and each record spans four values, the
     * first being the dataOffset. Start 6 and t 2 read record 8 at index 32.
     */
    private void setFrame(short t)
    {
        this.frameIndex = t;
        this.frameTick  = 0;
        
        int index = (this.frameData.animIndex[this.getSequence() << 1] & 255) + t;
        
        if (this.frameData.spriteBytes == null)
        {
            // When the record lies past the end of the array, dataOffset keeps its previous value.
            // The array is chosen by spriteBytes here but by frameRecords in advance, so short
            // sprites must come with short records and byte sprites with byte records.
            if (index << 2 < this.frameData.frameRecords.length - 1)
            {
                this.dataOffset = this.frameData.frameRecords[index << 2];
            }
        }
        else if (index << 2 < this.frameData.frameRecordsBytes.length - 1)
        {
            // The byte form is masked, giving offsets 0..255.
            this.dataOffset = this.frameData.frameRecordsBytes[index << 2] & 255;
        }
    }
    
    /**
     * Compares getFacing with element 0 of row 1 of the dataKey table. A match or a missing row
     * gives 0, and anything else gives 1, which drawFrame and advance treat as mirroring along x.
     */
    private byte getFlip()
    {
        short[] regionData = ResourceCache.getShortRow(this.frameData.dataKey, 1);
        return regionData == null || this.getFacing() == regionData[0] ? (byte)0 : (byte)1;
    }
    
    /****************************************** APIs *******************************************/
    
    @Override
    public final void setFacing(byte direction)
    {
        DataUtil.setByteAt(this.stateBytes, 7, direction);
    }
    
    @Override
    public final void draw(Painter painter)
    {
        // Draws at the position kept in stateShorts 3 and 4, which advance moves by each frame's
        // step.
        this.drawAt(painter, DataUtil.getShortAt(this.stateShorts, 3), DataUtil.getShortAt(this.stateShorts, 4), this.getFacing());
    }
    
    @Override
    public final void drawAt(Painter painter, int posX, int posY, byte direction)
    {
        // Uses the full screen as clip bounds and passes no entity, so attribute-driven regions
        // draw nothing. drawWithData passes the entity instead.
        this.drawFrame(painter, null, posX, posY, GameCore.screenWidth, GameCore.screenHeight);
    }
    
    @Override
    public final void drawWithData(Painter painter, int posX, int posY, byte direction, Figure entityData)
    {
        this.drawFrame(painter, entityData, posX, posY, GameCore.screenWidth, GameCore.screenHeight);
    }
    
    /**
     * Stores the source by its type as listener, host or panel. Other types are ignored, but the
     * loop count is still stored and the state restarts at 0.
     */
    @Override
    public final void attach(Object source, short loopCount)
    {
        if (source instanceof Figure)
        {
            this.figure = (Figure)source;
        }
        else if (source instanceof BaseScene)
        {
            this.host = (BaseScene)source;
        }
        else if (source instanceof Widget)
        {
            this.panel = (Widget)source;
        }
        
        // Once loopLimit is -1, a later attach with another count leaves it at -1.
        DataUtil.setShortAt(this.stateShorts, 0, loopCount);
        
        if (loopCount == -1)
        {
            this.loopLimit = -1;
        }
        
        // Restarting in state 0 sets frameCount and the first frame's dataOffset, which advance
        // and drawFrame rely on.
        this.setNextState((byte)0);
    }
    
    @Override
    public final void setNextState(byte nextState)
    {
        // Starts state nextState from frame 0. It clears frameNo and stateBytes 9 and 10, computes
        // frameCount from the new sequence's animIndex pair, and then calls setFrame(0) to load
        // the first record. getSequence is consulted only after byte 11 is written.
        this.frameNo = 0;
        DataUtil.setByteAt(this.stateBytes, 11, nextState);
        DataUtil.setByteAt(this.stateBytes, 9, (byte)0);
        DataUtil.setByteAt(this.stateBytes, 10, (byte)0);
        
        int index = this.getSequence();
        index <<= 1;
        this.frameCount = (short)(this.frameData.animIndex[index + 1] - this.frameData.animIndex[index] + 1);
        this.setFrame((short)0);
    }
    
    @Override
    public final void resetSeq(byte index)
    {
        // Switches the sequence and its frameCount without touching frameIndex, frameTick,
        // dataOffset or the counters, so the next advance carries on from the current frame number
        // inside the new sequence. If that number is already at or past the new frameCount - 1,
        // the next step ends or loops the sequence.
        DataUtil.setByteAt(this.stateBytes, 11, index);
        int seqStart = this.getSequence();
        seqStart <<= 1;
        this.frameCount = (short)(this.frameData.animIndex[seqStart + 1] - this.frameData.animIndex[seqStart] + 1);
    }
    
    @Override
    public final void onFinished()
    {
        // Clears the frame counter, then notifies the Figure before the host scene. A panel set by
        // attach is not notified.
        DataUtil.setByteAt(this.stateBytes, 9, (byte)0);
        
        if (this.figure != null)
        {
            this.figure.onSpriteEnd(this);
        }
        
        if (this.host != null)
        {
            System.out.println("Frame");
            this.host.onSpriteEnd(this);
        }
    }
    
    @Override
    public final short getAnchorX()
    {
        return this.frameData.offsets[0];
    }
    
    @Override
    public final short getAnchorY()
    {
        return this.frameData.offsets[1];
    }
    
    @Override
    public final void advance()
    {
        // Wait countdown: while stateBytes 0 is positive, each call only decrements it, so a value
        // of 3 holds the animation for three calls.
        int wait = DataUtil.getByteAt(this.stateBytes, 0);
        
        if (wait > 0)
        {
            wait--;
            DataUtil.setByteAt(this.stateBytes, 0, (byte)wait);
            return;
        }
        
        // Figure callbacks see the counter in stateBytes 9 before this call increments it,
        // together with the current frameIndex.
        if (this.figure != null)
        {
            this.figure.onFrame(DataUtil.getByteAt(this.stateBytes, 9), this);
            this.figure.onHit(DataUtil.getByteAt(this.stateBytes, 9), this.frameIndex, this);
        }
        
        // index is the absolute record number: the sequence start (low 8 bits) plus frameIndex.
        // frameNo becomes index + 1 through a byte cast.
        int index = this.getSequence();
        index <<= 1;
        index = this.frameData.animIndex[index] & 255;
        index += this.frameIndex;
        this.frameNo = (byte)index;
        ++this.frameNo;
        DataUtil.setByteAt(this.stateBytes, 9, (byte)(DataUtil.getByteAt(this.stateBytes, 9) + 1));
        
        if (this.frameData.frameRecords != null)
        {
            // A record's second value is its duration. The frame stays for (duration - 1) *
            // screenMode + 1 calls: duration 3 with screenMode 2 gives last 4, so calls at ticks
            // 0..3 only count and the fifth moves on. Duration 1 moves on every call. The short
            // form is used unmasked, and the byte form is masked to 0..255.
            int last = (this.frameData.frameRecords[(index << 2) + 1] - 1) * GameCore.screenMode;
            
            if (this.frameTick < last)
            {
                ++this.frameTick;
                return;
            }
        }
        else
        {
            int last = (this.frameData.frameRecordsBytes[(index << 2) + 1] & 255) - 1;
            last *= GameCore.screenMode;
            
            if (this.frameTick < last)
            {
                ++this.frameTick;
                return;
            }
        }
        
        // At the last frame, a non-looping sequence calls onFinished and returns without stepping.
        // frameIndex and frameTick stay as they are, so each later call reaches onFinished again
        // unless a listener changes the state.
        if (this.frameIndex >= this.frameCount - 1)
        {
            if (this.loopLimit != -1)
            {
                this.onFinished();
                return;
            }
            
            // When looping with stateBytes 12 set, the sequence first switches to state 1 through
            // setNextState. Either way, frameIndex and frameNo restart from zero before the step
            // below.
            if (DataUtil.isTrueAt(this.stateBytes, 12))
            {
                this.setNextState((byte)1);
            }
            
            this.frameIndex = 0;
            this.frameNo    = 0;
        }
        
        // The step uses the record of the frame just entered: its third and fourth values, masked
        // to 0..255, are the x and y movement.
        this.setFrame((short)(this.frameIndex + 1));
        short seqBase   = this.frameData.animIndex[this.getSequence() << 1];
        int recordIndex = this.frameIndex + seqBase;
        int stepX, stepY;
        
        if (this.frameData.frameRecords != null)
        {
            stepX = this.frameData.frameRecords[(recordIndex << 2) + 2] & 255;
            stepY = this.frameData.frameRecords[(recordIndex << 2) + 3] & 255;
        }
        else
        {
            stepX = this.frameData.frameRecordsBytes[(recordIndex << 2) + 2] & 255;
            stepY = this.frameData.frameRecordsBytes[(recordIndex << 2) + 3] & 255;
        }
        
        // A getFlip of 1 reverses x movement, so step 4 moves the position by -4. Both positions
        // are written back through a short cast, so they wrap past 32767.
        int moveX = this.getFlip() == 1 ? -stepX : stepX;
        int moveY = this.getFlip() == 2 ? -stepY : stepY;
        short posX = DataUtil.getShortAt(this.stateShorts, 3);
        short posY = DataUtil.getShortAt(this.stateShorts, 4);
        DataUtil.setShortAt(this.stateShorts, 3, (short)(moveX + posX));
        DataUtil.setShortAt(this.stateShorts, 4, (short)(moveY + posY));
    }
}
