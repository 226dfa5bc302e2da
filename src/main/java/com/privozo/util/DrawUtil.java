package com.privozo.util;

import com.privozo.data.BuffState;
import com.privozo.data.Resource;
import com.privozo.data.ResourceCache;
import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.ui.special.FrameAnimation;

public final class DrawUtil
{
    public static final short frameOffsets[];
    public static int tileIds[];
    public static int spriteIds[];
    public static DrawTarget backBuffer;
    public static boolean drawFromImageOrigin;
    
    static
    {
        frameOffsets = new short[] {
            0, 8372, 8192, 24576, 8462, 270, 90, 8282
        };
        spriteIds = new int[4];
        tileIds = new int[4];
        backBuffer = null;
        drawFromImageOrigin = false;
    }

    public static void setColorWhite(Painter painter)
    {
        painter.setColor(0);
        painter.setColor(0xffffff);
    }

    public static void setColor(Painter painter, int i)
    {
        painter.setColor(i);
    }

    public static void setClipBounds(Painter painter, int i, int j)
    {
        painter.setClip(0, 0, i, j);
    }

    public static void drawSprite(Painter painter, int i, int j, int k)
    {
        // The pose is looked up with the unshifted i; only the row index passed on below uses the
        // shifted value.
        short aword0[] = ResourceCache.getIndexPose(i);
        switch(DataUtil.state)
        {
        case 3: // '\003'
            i += 310;
            break;
        }
        if(aword0 != null)
            if(!drawFromImageOrigin)
                drawSpriteWithFlag(painter, i, aword0[7], j, k, 0);
            else
                drawCharacterSprite(painter, i, aword0[7], j, k, true, 0);
    }

    public static void drawIconAt(Painter painter, int i, int j, int k)
    {
        switch(DataUtil.state)
        {
        case 3: // '\003'
            i += 310;
            break;
        }
        BuffState  BuffState[] = ResourceCache.getCls(10);
        if(BuffState != null)
            drawSpriteWithFlag(painter, i, BuffState[0].shortRows[i][4], j, k, 0);
    }

    public static void clipToScreen(Painter painter)
    {
        painter.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    public static void setClipInclusive(Painter painter, int i, int j, int k, int l)
    {
        // Clips one pixel more than the given width and height.
        setClip(painter, i, j, k + 1, l + 1);
    }

    public static void fillRoundRectColor(Painter painter, int i, int j, int k, int l, int i1)
    {
        painter.setColor(i1);
        setClip(painter, i, j, k, l);
        painter.fillRect(i, j + 1, k, l - 2);
        painter.fillRect(i + 1, j, k - 2, l);
    }

    public static void fillRoundRect(Painter painter, int i, int j, int k, int l)
    {
        // Skips widths or heights below 2, where k - 2 or l - 2 would be negative.
        if(l - 2 >= 0 && l >= 0 && k - 2 >= 0 && k >= 0)
        {
            painter.fillRect(i, j + 1, k, l - 2);
            painter.fillRect(i + 1, j, k - 2, l);
        }
    }

    public static void fillSolidRect(Painter painter, int i, int j)
    {
        painter.setColor(0);
        painter.fillRect(0, 0, i, j);
    }

    public static void fillRectColor(Painter painter, int i, int j, int k, int l, int i1)
    {
        painter.setColor(i1);
        setClip(painter, i, j, k, l);
        painter.fillRect(i, j, k, l);
    }

    public static boolean setClip(Painter painter, int i, int j, int k, int l)
    {
        return setClipClamped(painter, i, j, k, l, true);
    }

    public static boolean setClipWithin(Painter painter, int i, int j, int k, int l, int i1, int j1, int k1, int l1)
    {
        return setClipWithinClamped(painter, i, j, k, l, i1, j1, k1, l1, true);
    }

    // Narrows the rectangle (i, j, k, l) to the bounds (i1, j1, k1, l1) before filling it
    public static boolean setClipWithinClamped(Painter painter, int i, int j, int k, int l, int i1, int j1, int k1, int l1, 
            boolean flag)
    {
        // Each branch leaves the clipped origin in i1, and j1 below does the same. For example
        // i=5, k=20 against i1=10 gives x=10 and width 15.
        if(i < i1)
            k -= i1 - i;
        else
        if(i + k > i1 + k1)
        {
            k = (i1 + k1) - i;
            i1 = i;
        } else
        {
            i1 = i;
        }
        if(j < j1)
            l -= j1 - j;
        else
        if(j + l > j1 + l1)
        {
            l = (j1 + l1) - j;
            j1 = j;
        } else
        {
            j1 = j;
        }
        return setClipClamped(painter, i1, j1, k, l, flag);
    }

    /**
     * Clamps to the top-left origin, and to GameCore.screenWidth by GameCore.screenHeight when flag is set. Painter
     * may be null and the result is still returned.
     */
    public static boolean setClipClamped(Painter painter, int i, int j, int k, int l, boolean flag)
    {
        // A negative edge moves to 0 and the size shrinks by the same amount, so x=-5 with width
        // 20 becomes x=0 with width 15.
        if(i < 0)
        {
            k += i;
            i = 0;
        }
        if(j < 0)
        {
            l += j;
            j = 0;
        }
        if(flag)
        {
            if(i + k > GameCore.screenWidth)
                k = GameCore.screenWidth - i;
            if(j + l > GameCore.screenHeight)
                l = GameCore.screenHeight - j;
        }
        // A zero width or height still returns true; only a negative size returns false, after an
        // empty fill.
        if(k < 0 || l < 0)
        {
            if(painter != null)
                painter.setClip(0, 0, 0, 0);
            return false;
        }
        if(painter != null)
            painter.setClip(i, j, k, l);
        return true;
    }

    private static void drawSpriteWithFlag(Painter painter, int i, int j, int k, int l, int i1)
    {
        drawCharacterSprite(painter, i, j, k, l, false, i1);
    }

    /**
     * Uses one row of BuffState[0].shortRows: columns 0 to 3 give offset and size, 5 the transform
     * byte, and 6 the default last argument.
     */
    private static void drawCharacterSprite(Painter painter, int i, int j, int k, int l, boolean flag, int i1)
    {
        BuffState  BuffState[] = ResourceCache.getCls(10);
        if(BuffState != null)
        {
            short aword0[] = BuffState[0].shortRows[i];
            Resource duidata = null;
            // Ids listed in imageIndex load the image named in column 0; other ids load by j
            // itself.
            if(ResourceCache.imageIndex[j] != null)
                duidata = ResourceCache.loadImage(ResourceCache.imageIndex[j][0], painter);
            else
                duidata = ResourceCache.loadIndexedImage(j, painter);
            if(duidata != null)
            {
                int j1 = aword0[6];
                // An i1 of 0 means no override, and column 6 of the row is used.
                if(i1 != 0)
                    j1 = i1;
                // transforms 4 to 7 swap width and height
                if(aword0[5] == 5 || aword0[5] == 6 || aword0[5] == 7 || aword0[5] == 4)
                    setClip(painter, k, l, aword0[3], aword0[2]);
                else
                    setClip(painter, k, l, aword0[2], aword0[3]);
                if(ResourceCache.imageIndex[j] != null)
                {
                    // A size of -1 is taken from imageIndex columns 3 and 4. This writes into the
                    // shared row, so later calls see the real size.
                    if(aword0[2] == -1 || aword0[3] == -1)
                    {
                        aword0[2] = ResourceCache.imageIndex[j][3];
                        aword0[3] = ResourceCache.imageIndex[j][4];
                    }
                    if(flag)
                        drawImageRegionAlpha(painter,duidata, k, l, ResourceCache.imageIndex[j][1] + aword0[0], ResourceCache.imageIndex[j][2] + aword0[1], aword0[2], aword0[3], (byte)aword0[5], j1);
                    else
                        drawImageRegionAlpha(painter,duidata, k, l, ResourceCache.imageIndex[j][1] + aword0[0], ResourceCache.imageIndex[j][2] + aword0[1], aword0[2], aword0[3], (byte)aword0[5], j1);
                } else
                if(flag)
                    drawImageRegionAlpha(painter, duidata, k, l, 0, 0, aword0[2], aword0[3], (byte)aword0[5], j1);
                else
                    drawImageRegionAlpha(painter,duidata, k, l, aword0[0], aword0[1], aword0[2], aword0[3], (byte)aword0[5], j1);
            }
        }
    }

    public static void fillOverlay(Painter painter, int i, int j, int k, int l)
    {
        if(!GameManager.soundOn)
            fillRectColor(painter, 0, 0, i, j, k);
        else
            painter.fillRectAlpha(0, 0, i, j, k, l);
    }

    public static void drawMapTile(Painter painter, int i, int j, int k, int l)
    {
        int i1 = FrameAnimation.frameSizes[0];
        int j1 = FrameAnimation.frameSizes[1];
        if(GameManager.fastMode)
            painter.fillRectAlpha(i, j, k, l, i1, j1);
        else
        if(GameManager.soundOn)
            drawTiled(painter, ResourceCache.tileImages[0], i, j, k, l, GameCore.screenWidth, GameCore.screenHeight);
        else
            fillRectColor(painter, i, j, k, l, 0);
    }

    public static void drawImage(Painter painter, Resource duidata, int i, int j)
    {
        painter.drawSprite(duidata, i, j);
    }

    // Repeats the image over the area (i, j, k, l), cut off at the limits i1 and j1
    public static void drawTiled(Painter painter, Resource duidata, int i, int j, int k, int l,int i1, 
            int j1)
    {
        // duidata must be non-null; only painter is checked.
        if(painter == null)
            return;
        // Full tiles per axis plus one partial tile for any remainder. Width 100 with 32-pixel
        // tiles gives 3 + 1 = 4 columns, the last one 4 wide. An image of zero width or height
        // throws ArithmeticException.
        int k1 = k / duidata.getWidth();
        int l1 = l / duidata.getHeight();
        int i2 = k % duidata.getWidth() <= 0 ? 0 : 1;
        int j2 = l % duidata.getHeight() <= 0 ? 0 : 1;
        for(int k2 = 0; k2 < k1 + i2; k2++)
        {
            for(int l2 = 0; l2 < l1 + j2;l2++)
            {
                if(duidata.getWidth() * k2 + i > i1 + 0 || duidata.getHeight() * l2 + j > j1 + 0)
                    continue;
                int i3;
                // The last column is cut to what remains of k, and further to the absolute limit
                // i1 if it reaches it.
                if(duidata.getWidth() * (k2 + 1) >= k)
                {
                    i3 = k - duidata.getWidth() * k2;
                    if(duidata.getWidth() * (k2 + 1) + i >= i1 + 0)
                        i3 = i1 + 0 - i - duidata.getWidth() * k2;
                } else
                {
                    i3 = duidata.getWidth();
                }
                if(duidata.getWidth() >= k)
                    i3 = k;
                int j3;
                if(duidata.getHeight() * (l2 + 1) >= l)
                {
                    j3 = l - duidata.getHeight() * l2;
                    if(duidata.getHeight() * (l2 + 1) + j >= j1 + 0)
                        j3 = j1 + 0 - j - duidata.getHeight() * l2;
                } else
                {
                    j3 = duidata.getHeight();
                }
                if(duidata.getHeight() >= l)
                    j3 = l;
                // A zero or negative piece ends the whole call, not just this tile.
                if(i3 > 0 && j3 > 0)
                {
                    setClip(painter, duidata.getWidth() * k2 + i, duidata.getHeight() * l2 + j, i3, j3);
                    drawTile(painter, duidata, i + duidata.getWidth() * k2, j + duidata.getHeight() * l2, 0, 0, i3, j3);
                } else
                {
                    return;
                }
            }
        }
    }

    public static void drawTile(Painter painter, Resource duidata, int i, int j, int k, int l, int i1, 
            int j1)
    {
        painter.drawSpriteScaled(duidata, i, j, k, l, i1, j1);
    }

    public static void drawItemIcon(Painter painter, int i, int j, int k, int l)
    {
        BuffState  BuffState[] = ResourceCache.getCls(10);
        if(DataUtil.state == 3)
            i += 310;
        if(BuffState != null)
            drawSpriteWithFlag(painter, i, BuffState[0].shortRows[i][4], j, k, l);
    }

    public static void drawImageClipped(Painter painter, Resource duidata, int i, int j, int k, int l, int i1, 
            int j1, byte byte0, int k1)
    {
        // When GameManager.state is nonzero, nothing is drawn.
        if(GameManager.state == 0)
        {
            if(duidata == null || duidata.getWidth() == 1 || duidata.getHeight() == 1)
                return;
            // A negative source y moves to 0 and the height shrinks by the same amount, so l=-4
            // with j1=20 gives 0 and 16.
            if(l < 0)
            {
                j1 -= DataUtil.absValue(l);
                l = 0;
            }
            if(k < 0)
            {
                i1 -= DataUtil.absValue(k);
                k = 0;
            }
            // A k1 of 255 selects drawSpriteRegion, which is not given k1.
            if(k1 == 255)
                painter.drawSpriteRegion(duidata, k, l, i1, j1, byte0, i, j);
            else
                painter.drawSpriteRegionAlpha(duidata, k, l, i1, j1, byte0, i, j, k1);
        } else
        if(duidata.getWidth() != 1 && duidata.getHeight() == 1)
        {
        }
    }

    public static void drawImageRegion(Painter painter, Resource duidata, int i, int j, int k, int l, int i1, 
            int j1, byte byte0)
    {
        drawImageRegionAlpha(painter, duidata, i, j, k, l, i1, j1, byte0, 255);
    }

    public static void drawImageRegionAlpha(Painter painter, Resource duidata, int i, int j, int k, int l, int i1,
            int j1, byte byte0, int k1)
    {
        // Images 1 pixel wide or tall are skipped.
        if(duidata == null || duidata.getWidth() == 1 || duidata.getHeight() == 1)
            return;
        // Only transform 0 passes k1; a nonzero transform goes to drawSpriteRegion without it.
        if(byte0 == 0)
            painter.drawSpriteScaledAlpha(duidata, i, j, k, l, i1, j1, k1);
        else
            painter.drawSpriteRegion(duidata, k, l, i1, j1, byte0, i, j);
    }

    public static void drawImageScaledAlpha(Painter painter, Resource duidata, int i, int j, int k, int l, int i1, 
            int j1, int k1)
    {
        if(k1 == 255)
            painter.drawSpriteScaled(duidata, i, j, k, l, i1, j1);
        else
            painter.drawSpriteScaledAlpha(duidata, i, j, k, l, i1, j1, k1);
    }

    public static void drawString(Painter painter, String s, int i, int j)
    {
        if(s != null)
            painter.drawText(s, i, j);
    }

    public static void drawStringColored(Painter painter, String s, int i, int j, int k)
    {
        painter.setColor(k);
        if(s != null)
            painter.drawText(s, i, j);
    }

    /**
     * Colour 0 is drawn at the eight neighbouring offsets first, then the text in k last so it
     * stays on top. With s null the colour is left at 0.
     */
    public static void drawOutlinedString(Painter painter, String s, int i, int j, int k)
    {
        painter.setColor(0);
        if(s != null)
        {
            painter.drawText(s, i - 1, j - 1);
            painter.drawText(s, i + 1, j + 1);
            painter.drawText(s, i + 1, j - 1);
            painter.drawText(s, i - 1, j + 1);
            painter.drawText(s, i - 1, j);
            painter.drawText(s, i + 1, j);
            painter.drawText(s, i, j - 1);
            painter.drawText(s, i, j + 1);
            painter.setColor(k);
            painter.drawText(s, i, j);
        }
    }

    public static void fillRect(Painter painter, int i, int j, int k, int l)
    {
        painter.fillRect(i, j, k, l);
    }

    public static void drawNumberAlpha(Painter painter, int i, int j, int k, int l, int i1)
    {
        drawNumberFromTable(painter, i, j, k, l, ResourceCache.getIndexPose(j)[3], GameCore.screenWidth, GameCore.screenHeight, i1);
    }

    public static void drawNumber(Painter painter, int i, int j, int k, int l)
    {
        drawNumberFromTable(painter, i, j, k, l, ResourceCache.getIndexPose(j)[3], GameCore.screenWidth, GameCore.screenHeight, 255);
    }

    private static void drawNumberFromTable(Painter painter, int i, int j, int k, int l, int i1, int j1, 
            int k1, int l1)
    {
        short aword0[] = ResourceCache.getIndexPose(j);
        if(ResourceCache.imageIndex[aword0[4]] != null)
        {
            Resource duidata = ResourceCache.loadImage(ResourceCache.imageIndex[aword0[4]][0], painter);
            // imageIndex rows keep the image id in column 0, so the glyph fields are read one
            // column later (l1 = 1).
            drawNumberGlyphs(painter, i, duidata, k, l, i1, j1, k1, ResourceCache.imageIndex[aword0[4]], l1, 1);
        } else
        {
            Resource duidata1 = ResourceCache.loadIndexedImage(aword0[4], painter);
            drawNumberGlyphs(painter, i, duidata1, k, l, i1, j1, k1, aword0, l1, 0);
        }
    }

    // Draws the decimal digits of i from a strip of ten digit glyphs
    private static void drawNumberGlyphs(Painter painter, int i, Resource duidata, int j, int k, int l, int i1, int j1, 
            short aword0[], int k1, int l1)
    {
        if(painter == null || duidata == null)
            return;
        int i2 = 1;
        int j2 = 10;
        // Glyph width is a tenth of the strip, so a 100-wide strip gives 10 and digit 7 starts 70
        // in.
        int k2 = aword0[2 + l1] / 10;
        // Centres the glyph in height l; l=20 with a 14-tall glyph gives an offset of 3.
        int l2 = k + (l - aword0[3 + l1]) / 2;
        // Counts digits and sets i3 to the top place value; i=345 gives i2=3 and i3=100. Expects i
        // >= 0, and 0 draws one digit.
        while(i >= j2)
        {
            j2 *= 10;
            i2++;
        }
        int i3 = 1;
        for(int j3 = 0; j3 < i2 - 1; j3++)
            i3 *= 10;

        int k3 = i / i3;
        int l3 = i % i3;
        for(int i4 = 0; i4 < i2;)
        {
            // Each glyph advances k2 - 1 pixels, so neighbouring digits overlap by one column.
            int j4 = j + 0 + (k2 - 1) * i4;
            setClipWithin(painter, j4, l2, k2, l, 0, 0, i1, j1);
            painter.drawSpriteScaledAlpha(duidata, j4, l2, aword0[0 + l1] + k3 * k2, aword0[1 + l1], k2, aword0[3 + l1], k1);
            // Moves to the next digit, so 345 draws 3, then 4, then 5. Once i3 reaches 1 it stops
            // shrinking.
            if(i3 < 10)
            {
                k3 = l3 / i3;
                l3 %= i3;
            } else
            {
                i3 /= 10;
                k3 = l3 / i3;
                l3 %= i3;
            }
            i4++;
        }

    }

    /**
     * s must be non-null and hold only '0' to '9', since each char minus 48 is used as the digit.
     */
    public static void drawDigits(Painter painter, String s, int i, int j, int k, int l)
    {
        Resource duidata = ResourceCache.loadIndexedImage(ResourceCache.getIndexPose(14)[4], painter);
        if(painter == null || duidata == null)
            return;
        // A vertical strip's glyph is the strip's width and 14 high, so it needs no centring.
        int i1 = duidata.getWidth();
        if(duidata.getWidth() > duidata.getHeight())
            i1 = duidata.getWidth() / 10;
        int j1 = j + (duidata.getHeight() <= 50 ? 14 - duidata.getHeight() : 0) / 2;
        boolean flag = false;
        // A strip up to 50 high is read as one row of glyphs; a taller strip stacks 14-pixel
        // glyphs vertically.
        if(duidata.getHeight() <= 50)
            flag = true;
        int k1 = s.length();
        for(int l1 = 0; l1 < k1;)
        {
            int i2 = i + 0 + (i1 - 1) * l1;
            // Clips to one glyph cell inside the 110 by 14 box at (k, l). The whole strip is then
            // drawn shifted, so only the wanted glyph shows.
            setClipWithin(painter, i2, j1, i1, 14, k, l, 110, 14);
            // With 10-pixel glyphs, digit 3 shifts the strip 30 pixels left.
            if(flag)
                i2 -= (s.charAt(l1) - 48) * i1;
            int j2 = flag ? j1 : j1 - (s.charAt(l1) - 48) * 14;
            try
            {
                painter.drawSprite(duidata, i2, j2);
            }
            catch(Exception exception)
            {
                System.out.println("!");
            }
            l1++;
        }
    }
}
