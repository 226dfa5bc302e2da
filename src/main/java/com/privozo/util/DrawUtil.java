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

    public static void setColor(Painter painter, int color)
    {
        painter.setColor(color);
    }

    public static void setClipBounds(Painter painter, int width, int height)
    {
        painter.setClip(0, 0, width, height);
    }

    public static void drawSprite(Painter painter, int id, int x, int y)
    {
        // The pose is looked up with the unshifted id; only the row index passed on below uses the
        // shifted value.
        short pose[] = ResourceCache.getIndexPose(id);
        switch(DataUtil.state)
        {
        case 3: // '\003'
            id += 310;
            break;
        }
        if(pose != null)
            if(!drawFromImageOrigin)
                drawSpriteWithFlag(painter, id, pose[7], x, y, 0);
            else
                drawCharacterSprite(painter, id, pose[7], x, y, true, 0);
    }

    public static void drawIconAt(Painter painter, int id, int x, int y)
    {
        switch(DataUtil.state)
        {
        case 3: // '\003'
            id += 310;
            break;
        }
        BuffState  tables[] = ResourceCache.getCls(10);
        if(tables != null)
            drawSpriteWithFlag(painter, id, tables[0].shortRows[id][4], x, y, 0);
    }

    public static void clipToScreen(Painter painter)
    {
        painter.setClip(0, 0, GameCore.screenWidth, GameCore.screenHeight);
    }

    public static void setClipInclusive(Painter painter, int x, int y, int width, int height)
    {
        // Clips one pixel more than the given width and height.
        setClip(painter, x, y, width + 1, height + 1);
    }

    public static void fillRoundRectColor(Painter painter, int x, int y, int width, int height, int color)
    {
        painter.setColor(color);
        setClip(painter, x, y, width, height);
        painter.fillRect(x, y + 1, width, height - 2);
        painter.fillRect(x + 1, y, width - 2, height);
    }

    public static void fillRoundRect(Painter painter, int x, int y, int width, int height)
    {
        // Skips widths or heights below 2, where width - 2 or height - 2 would be negative.
        if(height - 2 >= 0 && height >= 0 && width - 2 >= 0 && width >= 0)
        {
            painter.fillRect(x, y + 1, width, height - 2);
            painter.fillRect(x + 1, y, width - 2, height);
        }
    }

    public static void fillSolidRect(Painter painter, int width, int height)
    {
        painter.setColor(0);
        painter.fillRect(0, 0, width, height);
    }

    public static void fillRectColor(Painter painter, int x, int y, int width, int height, int color)
    {
        painter.setColor(color);
        setClip(painter, x, y, width, height);
        painter.fillRect(x, y, width, height);
    }

    public static boolean setClip(Painter painter, int x, int y, int width, int height)
    {
        return setClipClamped(painter, x, y, width, height, true);
    }

    public static boolean setClipWithin(Painter painter, int x, int y, int width, int height, int boundsX, int boundsY, int boundsWidth, int boundsHeight)
    {
        return setClipWithinClamped(painter, x, y, width, height, boundsX, boundsY, boundsWidth, boundsHeight, true);
    }

    // Narrows the rectangle (x, y, width, height) to the bounds (boundsX, boundsY, boundsWidth, boundsHeight) before clipping to it
    public static boolean setClipWithinClamped(Painter painter, int x, int y, int width, int height, int boundsX, int boundsY, int boundsWidth, int boundsHeight, 
            boolean clampToScreen)
    {
        // Each branch leaves the clipped origin in boundsX, and boundsY below does the same. For example
        // x=5, width=20 against boundsX=10 gives x=10 and width 15.
        if(x < boundsX)
            width -= boundsX - x;
        else
        if(x + width > boundsX + boundsWidth)
        {
            width = (boundsX + boundsWidth) - x;
            boundsX = x;
        } else
        {
            boundsX = x;
        }
        if(y < boundsY)
            height -= boundsY - y;
        else
        if(y + height > boundsY + boundsHeight)
        {
            height = (boundsY + boundsHeight) - y;
            boundsY = y;
        } else
        {
            boundsY = y;
        }
        return setClipClamped(painter, boundsX, boundsY, width, height, clampToScreen);
    }

    /**
     * Clamps to the top-left origin, and to GameCore.screenWidth by GameCore.screenHeight when clampToScreen is set. Painter
     * may be null and the result is still returned.
     */
    public static boolean setClipClamped(Painter painter, int x, int y, int width, int height, boolean clampToScreen)
    {
        // A negative edge moves to 0 and the size shrinks by the same amount, so x=-5 with width
        // 20 becomes x=0 with width 15.
        if(x < 0)
        {
            width += x;
            x = 0;
        }
        if(y < 0)
        {
            height += y;
            y = 0;
        }
        if(clampToScreen)
        {
            if(x + width > GameCore.screenWidth)
                width = GameCore.screenWidth - x;
            if(y + height > GameCore.screenHeight)
                height = GameCore.screenHeight - y;
        }
        // A zero width or height still returns true; only a negative size returns false, after an
        // empty fill.
        if(width < 0 || height < 0)
        {
            if(painter != null)
                painter.setClip(0, 0, 0, 0);
            return false;
        }
        if(painter != null)
            painter.setClip(x, y, width, height);
        return true;
    }

    private static void drawSpriteWithFlag(Painter painter, int id, int imageId, int x, int y, int alpha)
    {
        drawCharacterSprite(painter, id, imageId, x, y, false, alpha);
    }

    /**
     * Uses one row of tables[0].shortRows: columns 0 to 3 give offset and size, 5 the transform
     * byte, and 6 the default last argument.
     */
    private static void drawCharacterSprite(Painter painter, int id, int imageId, int x, int y, boolean fromOrigin, int alphaOverride)
    {
        BuffState  tables[] = ResourceCache.getCls(10);
        if(tables != null)
        {
            short row[] = tables[0].shortRows[id];
            Resource image = null;
            // Ids listed in imageIndex load the image named in column 0; other ids load by imageId
            // itself.
            if(ResourceCache.imageIndex[imageId] != null)
                image = ResourceCache.loadImage(ResourceCache.imageIndex[imageId][0], painter);
            else
                image = ResourceCache.loadIndexedImage(imageId, painter);
            if(image != null)
            {
                int alpha = row[6];
                // An alphaOverride of 0 means no override, and column 6 of the row is used.
                if(alphaOverride != 0)
                    alpha = alphaOverride;
                // transforms 4 to 7 swap width and height
                if(row[5] == 5 || row[5] == 6 || row[5] == 7 || row[5] == 4)
                    setClip(painter, x, y, row[3], row[2]);
                else
                    setClip(painter, x, y, row[2], row[3]);
                if(ResourceCache.imageIndex[imageId] != null)
                {
                    // A size of -1 is taken from imageIndex columns 3 and 4. This writes into the
                    // shared row, so later calls see the real size.
                    if(row[2] == -1 || row[3] == -1)
                    {
                        row[2] = ResourceCache.imageIndex[imageId][3];
                        row[3] = ResourceCache.imageIndex[imageId][4];
                    }
                    if(fromOrigin)
                        drawImageRegionAlpha(painter,image, x, y, ResourceCache.imageIndex[imageId][1] + row[0], ResourceCache.imageIndex[imageId][2] + row[1], row[2], row[3], (byte)row[5], alpha);
                    else
                        drawImageRegionAlpha(painter,image, x, y, ResourceCache.imageIndex[imageId][1] + row[0], ResourceCache.imageIndex[imageId][2] + row[1], row[2], row[3], (byte)row[5], alpha);
                } else
                if(fromOrigin)
                    drawImageRegionAlpha(painter, image, x, y, 0, 0, row[2], row[3], (byte)row[5], alpha);
                else
                    drawImageRegionAlpha(painter,image, x, y, row[0], row[1], row[2], row[3], (byte)row[5], alpha);
            }
        }
    }

    public static void fillOverlay(Painter painter, int width, int height, int color, int alpha)
    {
        if(!GameManager.soundOn)
            fillRectColor(painter, 0, 0, width, height, color);
        else
            painter.fillRectAlpha(0, 0, width, height, color, alpha);
    }

    public static void drawMapTile(Painter painter, int x, int y, int width, int height)
    {
        int color = FrameAnimation.frameSizes[0];
        int alpha = FrameAnimation.frameSizes[1];
        if(GameManager.fastMode)
            painter.fillRectAlpha(x, y, width, height, color, alpha);
        else
        if(GameManager.soundOn)
            drawTiled(painter, ResourceCache.tileImages[0], x, y, width, height, GameCore.screenWidth, GameCore.screenHeight);
        else
            fillRectColor(painter, x, y, width, height, 0);
    }

    public static void drawImage(Painter painter, Resource image, int x, int y)
    {
        painter.drawSprite(image, x, y);
    }

    // Repeats the image over the area (x, y, width, height), cut off at the limits maxX and maxY
    public static void drawTiled(Painter painter, Resource image, int x, int y, int width, int height,int maxX, 
            int maxY)
    {
        // image must be non-null; only painter is checked.
        if(painter == null)
            return;
        // Full tiles per axis plus one partial tile for any remainder. Width 100 with 32-pixel
        // tiles gives 3 + 1 = 4 columns, the last one 4 wide. An image of zero width or height
        // throws ArithmeticException.
        int columns = width / image.getWidth();
        int rows = height / image.getHeight();
        int extraColumn = width % image.getWidth() <= 0 ? 0 : 1;
        int extraRow = height % image.getHeight() <= 0 ? 0 : 1;
        for(int column = 0; column < columns + extraColumn; column++)
        {
            for(int row = 0; row < rows + extraRow;row++)
            {
                if(image.getWidth() * column + x > maxX + 0 || image.getHeight() * row + y > maxY + 0)
                    continue;
                int tileWidth;
                // The last column is cut to what remains of width, and further to the absolute limit
                // maxX if it reaches it.
                if(image.getWidth() * (column + 1) >= width)
                {
                    tileWidth = width - image.getWidth() * column;
                    if(image.getWidth() * (column + 1) + x >= maxX + 0)
                        tileWidth = maxX + 0 - x - image.getWidth() * column;
                } else
                {
                    tileWidth = image.getWidth();
                }
                if(image.getWidth() >= width)
                    tileWidth = width;
                int tileHeight;
                if(image.getHeight() * (row + 1) >= height)
                {
                    tileHeight = height - image.getHeight() * row;
                    if(image.getHeight() * (row + 1) + y >= maxY + 0)
                        tileHeight = maxY + 0 - y - image.getHeight() * row;
                } else
                {
                    tileHeight = image.getHeight();
                }
                if(image.getHeight() >= height)
                    tileHeight = height;
                // A zero or negative piece ends the whole call, not just this tile.
                if(tileWidth > 0 && tileHeight > 0)
                {
                    setClip(painter, image.getWidth() * column + x, image.getHeight() * row + y, tileWidth, tileHeight);
                    drawTile(painter, image, x + image.getWidth() * column, y + image.getHeight() * row, 0, 0, tileWidth, tileHeight);
                } else
                {
                    return;
                }
            }
        }
    }

    public static void drawTile(Painter painter, Resource image, int x, int y, int offX, int offY, int width, 
            int height)
    {
        painter.drawSpriteScaled(image, x, y, offX, offY, width, height);
    }

    public static void drawItemIcon(Painter painter, int id, int x, int y, int alpha)
    {
        BuffState  tables[] = ResourceCache.getCls(10);
        if(DataUtil.state == 3)
            id += 310;
        if(tables != null)
            drawSpriteWithFlag(painter, id, tables[0].shortRows[id][4], x, y, alpha);
    }

    public static void drawImageClipped(Painter painter, Resource image, int x, int y, int offX, int offY, int width, 
            int height, byte transform, int alpha)
    {
        // When GameManager.state is nonzero, nothing is drawn.
        if(GameManager.state == 0)
        {
            if(image == null || image.getWidth() == 1 || image.getHeight() == 1)
                return;
            // A negative source y moves to 0 and the height shrinks by the same amount, so offY=-4
            // with height=20 gives 0 and 16.
            if(offY < 0)
            {
                height -= DataUtil.absValue(offY);
                offY = 0;
            }
            if(offX < 0)
            {
                width -= DataUtil.absValue(offX);
                offX = 0;
            }
            // An alpha of 255 selects drawSpriteRegion, which is not given alpha.
            if(alpha == 255)
                painter.drawSpriteRegion(image, offX, offY, width, height, transform, x, y);
            else
                painter.drawSpriteRegionAlpha(image, offX, offY, width, height, transform, x, y, alpha);
        } else
        if(image.getWidth() != 1 && image.getHeight() == 1)
        {
        }
    }

    public static void drawImageRegion(Painter painter, Resource image, int x, int y, int offX, int offY, int width, 
            int height, byte transform)
    {
        drawImageRegionAlpha(painter, image, x, y, offX, offY, width, height, transform, 255);
    }

    public static void drawImageRegionAlpha(Painter painter, Resource image, int x, int y, int offX, int offY, int width,
            int height, byte transform, int alpha)
    {
        // Images 1 pixel wide or tall are skipped.
        if(image == null || image.getWidth() == 1 || image.getHeight() == 1)
            return;
        // Only transform 0 passes alpha; a nonzero transform goes to drawSpriteRegion without it.
        if(transform == 0)
            painter.drawSpriteScaledAlpha(image, x, y, offX, offY, width, height, alpha);
        else
            painter.drawSpriteRegion(image, offX, offY, width, height, transform, x, y);
    }

    public static void drawImageScaledAlpha(Painter painter, Resource image, int x, int y, int offX, int offY, int width, 
            int height, int alpha)
    {
        if(alpha == 255)
            painter.drawSpriteScaled(image, x, y, offX, offY, width, height);
        else
            painter.drawSpriteScaledAlpha(image, x, y, offX, offY, width, height, alpha);
    }

    public static void drawString(Painter painter, String text, int x, int y)
    {
        if(text != null)
            painter.drawText(text, x, y);
    }

    public static void drawStringColored(Painter painter, String text, int x, int y, int color)
    {
        painter.setColor(color);
        if(text != null)
            painter.drawText(text, x, y);
    }

    /**
     * Colour 0 is drawn at the eight neighbouring offsets first, then the text in color last so it
     * stays on top. With text null the colour is left at 0.
     */
    public static void drawOutlinedString(Painter painter, String text, int x, int y, int color)
    {
        painter.setColor(0);
        if(text != null)
        {
            painter.drawText(text, x - 1, y - 1);
            painter.drawText(text, x + 1, y + 1);
            painter.drawText(text, x + 1, y - 1);
            painter.drawText(text, x - 1, y + 1);
            painter.drawText(text, x - 1, y);
            painter.drawText(text, x + 1, y);
            painter.drawText(text, x, y - 1);
            painter.drawText(text, x, y + 1);
            painter.setColor(color);
            painter.drawText(text, x, y);
        }
    }

    public static void fillRect(Painter painter, int x, int y, int width, int height)
    {
        painter.fillRect(x, y, width, height);
    }

    public static void drawNumberAlpha(Painter painter, int value, int id, int x, int y, int alpha)
    {
        drawNumberFromTable(painter, value, id, x, y, ResourceCache.getIndexPose(id)[3], GameCore.screenWidth, GameCore.screenHeight, alpha);
    }

    public static void drawNumber(Painter painter, int value, int id, int x, int y)
    {
        drawNumberFromTable(painter, value, id, x, y, ResourceCache.getIndexPose(id)[3], GameCore.screenWidth, GameCore.screenHeight, 255);
    }

    private static void drawNumberFromTable(Painter painter, int value, int id, int x, int y, int height, int maxX, 
            int maxY, int alpha)
    {
        short pose[] = ResourceCache.getIndexPose(id);
        if(ResourceCache.imageIndex[pose[4]] != null)
        {
            Resource image = ResourceCache.loadImage(ResourceCache.imageIndex[pose[4]][0], painter);
            // imageIndex rows keep the image id in column 0, so the glyph fields are read one
            // column later (column = 1).
            drawNumberGlyphs(painter, value, image, x, y, height, maxX, maxY, ResourceCache.imageIndex[pose[4]], alpha, 1);
        } else
        {
            Resource image = ResourceCache.loadIndexedImage(pose[4], painter);
            drawNumberGlyphs(painter, value, image, x, y, height, maxX, maxY, pose, alpha, 0);
        }
    }

    // Draws the decimal digits of value from a strip of ten digit glyphs
    private static void drawNumberGlyphs(Painter painter, int value, Resource image, int x, int y, int height, int maxX, int maxY, 
            short glyphs[], int alpha, int column)
    {
        if(painter == null || image == null)
            return;
        int digits = 1;
        int limit = 10;
        // Glyph width is a tenth of the strip, so a 100-wide strip gives 10 and digit 7 starts 70
        // in.
        int glyphWidth = glyphs[2 + column] / 10;
        // Centres the glyph in height: height=20 with a 14-tall glyph gives an offset of 3.
        int glyphY = y + (height - glyphs[3 + column]) / 2;
        // Counts digits and sets place to the top place value; value=345 gives digits=3 and place=100. Expects value
        // >= 0, and 0 draws one digit.
        while(value >= limit)
        {
            limit *= 10;
            digits++;
        }
        int place = 1;
        for(int n = 0; n < digits - 1; n++)
            place *= 10;

        int digit = value / place;
        int rest = value % place;
        for(int position = 0; position < digits;)
        {
            // Each glyph advances glyphWidth - 1 pixels, so neighbouring digits overlap by one column.
            int glyphX = x + 0 + (glyphWidth - 1) * position;
            setClipWithin(painter, glyphX, glyphY, glyphWidth, height, 0, 0, maxX, maxY);
            painter.drawSpriteScaledAlpha(image, glyphX, glyphY, glyphs[0 + column] + digit * glyphWidth, glyphs[1 + column], glyphWidth, glyphs[3 + column], alpha);
            // Moves to the next digit, so 345 draws 3, then 4, then 5. Once place reaches 1 it stops
            // shrinking.
            if(place < 10)
            {
                digit = rest / place;
                rest %= place;
            } else
            {
                place /= 10;
                digit = rest / place;
                rest %= place;
            }
            position++;
        }

    }

    /**
     * text must be non-null and hold only '0' to '9', since each char minus 48 is used as the digit.
     */
    public static void drawDigits(Painter painter, String text, int x, int y, int boxX, int boxY)
    {
        Resource image = ResourceCache.loadIndexedImage(ResourceCache.getIndexPose(14)[4], painter);
        if(painter == null || image == null)
            return;
        // A vertical strip's glyph is the strip's width and 14 high, so it needs no centring.
        int glyphWidth = image.getWidth();
        if(image.getWidth() > image.getHeight())
            glyphWidth = image.getWidth() / 10;
        int glyphY = y + (image.getHeight() <= 50 ? 14 - image.getHeight() : 0) / 2;
        boolean horizontal = false;
        // A strip up to 50 high is read as one row of glyphs; a taller strip stacks 14-pixel
        // glyphs vertically.
        if(image.getHeight() <= 50)
            horizontal = true;
        int length = text.length();
        for(int index = 0; index < length;)
        {
            int drawX = x + 0 + (glyphWidth - 1) * index;
            // Clips to one glyph cell inside the 110 by 14 box at (boxX, boxY). The whole strip is then
            // drawn shifted, so only the wanted glyph shows.
            setClipWithin(painter, drawX, glyphY, glyphWidth, 14, boxX, boxY, 110, 14);
            // With 10-pixel glyphs, digit 3 shifts the strip 30 pixels left.
            if(horizontal)
                drawX -= (text.charAt(index) - 48) * glyphWidth;
            int drawY = horizontal ? glyphY : glyphY - (text.charAt(index) - 48) * 14;
            try
            {
                painter.drawSprite(image, drawX, drawY);
            }
            catch(Exception exception)
            {
                System.out.println("!");
            }
            index++;
        }
    }
}
