package com.privozo.ui.text;

import com.privozo.data.Resource;
import com.privozo.data.ResourceCache;
import com.privozo.game.GameCore;
import com.privozo.ui.placeholder.Placeholder;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.FontManager;
import com.privozo.util.Painter;

import java.util.Vector;

/**
 * Wraps tagged text into lines and draws them inside bounds. The two plain pager modes type a
 * two-line page out one character per draw call. Every other mode draws all lines and scrolls
 * automatically, by touch or by keys.
 */
public final class TextPager
{
    private static final short MODE_DEFAULT = 0;
    // typed-out pager, two lines per page
    static final short MODE_PAGER = 7000;
    // typed-out pager that always counts the page as finished
    private static final short MODE_PAGER_NOWAIT = 7001;
    // these two modes draw each untagged line centered
    private static final short MODE_PAGER_AUTO = 7002;
    private static final short MODE_PAGER_NOWAIT_AUTO = 7003;
    /**
     * Color identifier char
     */
    public static char colorStart = 0x01;
    public static char valueTag = 0x02;
    public static char iconTag = 0x03;
    public static char pauseTag = 0x04;
    /**
     * Color Bank predefined
     */
    public static int[] palette = {0x000000, 0xFFFFFF, 0xFFCC00, 0x00FF00, 0x00FD9D, 0xFF0000};
    /**
     * Text mode
     */
    public short mode = MODE_DEFAULT;
    // true once the whole page has been typed out
    public boolean pageEnd = false;
    public short[] bounds = null, clipRect = null;
    public short spacing = 0;
    /**
     * Text color
     */
    public int currentColor = 0, restoreColor = 0, lastIndex = 0x00;
    /**
     * Container of the text lines after analyze
     */
    public Vector lines = null;
    /**
     * Heights for each line
     */
    public short[] lineHeights = null;
    /**
     * The relative positions for each line above this one in the list
     */
    public short[] lineOffsets = null;
    /**
     * Saves the tags of each line<br/>
     * Each entry starts with the line index corresponding to the lines index<br/>
     * followed by pairs (charOffset, tagCode) where tagCode is 10000+ for a color, 20000+ for a value icon,
     * 28000+ for an icon and 29000+ for a pause<br/>
     */
    public short[][] tagTable = null;
    public short[][] spans = null;
    public short[][] tagPositions = null;
    public byte scrollLocked = 0x00;
    /**
     * Frame counter for the automatic scrolling, positive while scrolling down, negative while returning up
     */
    public short scrollCounter = 0;
    public byte colorIndex = 0;
    public int pauseFrames = -1;
    /**
     * After setText is ready for drawing
     */
    public boolean ready = false;
    /**
     * Width in pixels of the last line
     */
    public int contentWidth = 0;
    public int charCursor = -1, totalChars = 0;
    public short firstLine = 0, endLine = 0, originX = 0, originY = 0;
    public int scrollOffset = 0, flingDelta = 0, touchStart = -100, touchLast = -100;
    /**
     * Scroller object, created when the text is taller than the bounds
     */
    public Placeholder scroller = null;
    public byte pageIndex = 0;

    /**
     * Draw the current page to the screen.
     * @param g The Graphics context
     */
    public final void draw(Painter g)
    {
        if (!ready)
            return;
        if (mode == MODE_PAGER)
        {
            firstLine = (short) (pageIndex * 2);
            if (firstLine >= lines.size())
                return;
            endLine = (short) (firstLine + 2);
            if (endLine > lines.size())
                endLine = (short) (firstLine + 1);
            // A restoreColor of -1 keeps the current color when a page starts.
            if (restoreColor != -1)
                currentColor = restoreColor;
        }
        if (mode != MODE_PAGER && scrollLocked == 0)
        {
            // Auto scroll: when the content bottom lies below the bounds height, wait 10 frames,
            // then move up 2 px per frame. Once the bottom is reached, the counter is reset and
            // then counts down. After 10 more frames the text returns 6 px per frame until the
            // offset is 0.
            if (scrollCounter >= 0 && (lineOffsets[lineOffsets.length - 1] + lineHeights[lineHeights.length - 1] + scrollOffset) > bounds[3])
            {
                scrollCounter++;
                if (scrollCounter > 10)
                {
                    scrollOffset -= 2;
                }
            }
            else
            {
                if (scrollCounter > 0)
                {
                    scrollCounter = 0;
                }
                else
                {
                    scrollCounter--;
                    if (scrollCounter < (-10) && scrollOffset < 0)
                    {
                        scrollOffset += 6;
                        if (scrollOffset >= 0)
                        {
                            scrollOffset = 0;
                            scrollCounter = 0;
                        }
                    }
                }
            }
        }
        currentColor = applyColor(g, currentColor, true);
        int drawnChars = 0;
        int pastFirstLines = 0;
        // A charCursor of -1 marks a fresh page, so the characters of its lines are counted again
        // and typing restarts at 0.
        if ((mode == MODE_PAGER || mode == MODE_PAGER_NOWAIT) && charCursor == -1)
        {
            totalChars = 0;
            for (int i = firstLine; i < endLine; i++)
            {
                totalChars += ((String) lines.elementAt(i)).length();
            }
            pageEnd = false;
            charCursor = 0;
            currentColor = restoreColor;
        }
        pauseFrames = -1;
        for (short i = firstLine; i < endLine; i++)
        {
            if (mode == MODE_PAGER || mode == MODE_PAGER_NOWAIT)
            {
                String line = (String) lines.elementAt(i);
                pastFirstLines += line.length();
                short lineOffset = lineOffsets[i];
                DrawUtil.setClipClamped(g, bounds[0], bounds[1], bounds[2], bounds[3], false);
                // Typing stops at the line holding the cursor, which shows only its first
                // charCursor - drawnChars characters. With lines of 10 and 8 characters and cursor
                // 13, the first is drawn whole and the second as substring(0, 3).
                if (charCursor < pastFirstLines && mode == MODE_PAGER)
                {
                    int visibleChars = charCursor - drawnChars;
                    if (visibleChars > 0)
                        drawLine(g, i, (short) (originX + bounds[0]), (short) (bounds[1] + lineOffset - lineOffsets[firstLine] + scrollOffset + originY), line.substring(0, visibleChars));
                    break;
                }
                drawLine(g, i, (short) (originX + bounds[0]), (short) (bounds[1] + lineOffset - lineOffsets[firstLine] + scrollOffset + originY), line);
                drawnChars += line.length();
                // In NOWAIT mode the page always counts as finished; otherwise it is finished only
                // once the cursor has reached totalChars.
                if (totalChars != charCursor && mode != MODE_PAGER_NOWAIT)
                    pageEnd = false;
                else
                    pageEnd = true;
            }
            else
            {
                short xOffset = (short) (originX + bounds[0]);
                short yOffset = (short) (bounds[1] + lineOffsets[i] + scrollOffset + originY);
                Object lineObj = lines.elementAt(i);
                if (lineObj != null)
                    drawLine(g, i, xOffset, yOffset, (String) lineObj);
            }
        }
        if (mode == MODE_PAGER || mode == MODE_PAGER_NOWAIT)
        {
            // One more character is revealed per draw call, capped at the page total.
            charCursor++;
            if (charCursor > totalChars)
                charCursor = totalChars;
        }
        if (mode != MODE_PAGER && mode != MODE_PAGER_NOWAIT && flingDelta != 0)
        {
            // Fling step: speed is |flingDelta| / (scrollFactor * 2), capped at 50, and a fifth of
            // it is moved. For delta 300 and scrollFactor 5: frames 10, speed 30, move 6, next
            // delta 270. Integer division drops the delta to 0 once it is small, which ends the
            // fling. frames must not be 0.
            int signMove = (flingDelta / DataUtil.absValue(flingDelta));
            int frames = GameCore.gameSpeed * 2;
            int speed = DataUtil.absValue(flingDelta) / frames;
            if (speed > 50)
                speed = 50;
            scrollOffset = clampScroll(speed * signMove / 5);
            // slow the fling down by one step
            flingDelta = DataUtil.absValue(flingDelta) * (frames - 1) / frames * signMove;
        }
    }

    /**
     * Sets the painter color, taking it from the palette when fromBank is set and the mode allows it
     * @param g Painter
     * @param baseColor the predefined color
     * @param fromBank should take from Bank
     */
    private int applyColor(Painter g, int baseColor, boolean fromBank)
    {
        if (fromBank)
        {
            // Palette colors replace baseColor only in modes between 1 and 4999 whose value is not
            // a multiple of 1000, and never in mode 2. The default and pager modes use baseColor
            // unchanged.
            if (mode % 1000 > 0 && mode < 5000)
            {
                if (mode != 2)
                    baseColor = palette[colorIndex % palette.length];
            }
            else
            {
                g.setColor(baseColor);
                return baseColor;
            }
        }
        g.setColor(baseColor);
        return baseColor;
    }

    /**
     * Draws the given line or part of it, gets color info from tagTable
     */
    private void drawLine(Painter g, short index, short x, short y, String line)
    {
        clipToBounds(g, x, y, bounds[2], lineHeights[index]);
        // search for index in tagTable
        short tagRow = -1;
        if (tagTable != null)
            for (short i = 0; i < tagTable.length; i++)
            {
                if (index == tagTable[i][0])
                {
                    tagRow = i;
                    break;
                }
            }
        if (tagRow != -1)
        {
            // Text before the first tag runs from character 0 to that tag's stored character
            // offset.
            drawTextRange(g, index, x, y, 0, tagTable[tagRow][1], line);
            // A row is {line, offset, code, offset, code, ...}, so length 1 + 2n gives n tags.
            int tagLength = tagTable[tagRow].length / 2;
            // tagPositions rows have the same shape and hold pixel x offsets instead of codes.
            int offset = tagPositions[tagRow][2];
            for (int i = 0; i < tagLength; i++)
            {
                // Codes are stored in shorts and are masked so they read as 0..65535.
                int tagValue = tagTable[tagRow][i * 2 + 2] & 0xFFFF;
                // Codes 20000..28999 are images. Value codes with an index under 50 draw that
                // indexed image, vertically centered in the line. Other codes in this range only
                // cover a fixed box. Text after an image resumes 20 px past the tag.
                if (tagValue >= 20000 && tagValue < 29000)
                {
                    pauseFrames = -1;
                    short tagX = tagPositions[tagRow][i * 2 + 2];
                    clipToBounds(g, (short) (x + tagX), y, (short) 16, (short) 16);
                    if (tagValue <= 28000)
                    {
                        tagValue -= 20000;
                        if (tagValue < 50)
                        {
                            Resource img = ResourceCache.loadIndexedImage(tagValue, g);
                            clipToBounds(g, (short) (x + tagX), (short) (y + (lineHeights[index] - img.getHeight()) / 2), (short) img.getWidth(), (short) img.getHeight());
                            DrawUtil.drawImage(g, img, (short) (x + tagX), (short) (y + (lineHeights[index] - img.getHeight()) / 2));
                        }
                        else
                            clipToBounds(g, (short) (x + tagX), y, (short) 20, (short) 16);
                    }
                    // Restores the clip to the whole bounds after the image box.
                    clipToBounds(g, bounds[0], bounds[1], bounds[2], bounds[3]);
                    offset = tagX + 20;
                }
                else if (tagValue < 20000)
                {
                    pauseFrames = -1;
                    short tagX = tagPositions[tagRow][i * 2 + 2];
                    // A color code minus 10000 indexes the palette, so a code char of 16 selects
                    // palette[0]. The index must stay below palette.length.
                    currentColor = palette[tagValue - 10000];
                    g.setColor(currentColor);

                    // Only palette[0] goes through the palette lookup, so in palette modes it
                    // becomes the colorIndex color.
                    if (tagValue - 10000 == 0)
                    {
                        currentColor = applyColor(g, palette[(tagTable[tagRow][i * 2 + 2]) - 10000], true);
                        offset = tagX;
                    }
                    else
                    {
                        currentColor = applyColor(g, palette[(tagTable[tagRow][i * 2 + 2]) - 10000], false);
                        offset = tagX;
                    }
                }
                else if (tagValue >= 29000)
                {
                    // The pause code's value, char minus 16, is left in pauseFrames. It is reset
                    // to -1 at the start of every draw and by any later image or color tag on the
                    // line. The text after it resumes at the pause's x.
                    tagValue -= 29000;
                    pauseFrames = tagValue;
                    offset = tagPositions[tagRow][i * 2 + 2];
                }
                // The text after the last tag is drawn once, after the loop.
                if (i == (tagLength - 1))
                    break;
                // Draws the text from this tag's offset up to the next tag's offset.
                drawTextRange(g, index, (short) (x + offset), y, tagTable[tagRow][i * 2 + 1], tagTable[tagRow][(i + 1) * 2 + 1], line);
            }
            if (tagTable[tagRow][(tagLength - 1) * 2 + 1] < line.length())
                drawTextRange(g, index, (short) (offset + x), y, tagTable[tagRow][(tagLength - 1) * 2 + 1], line.length(), line);

        }
        else if (mode != MODE_PAGER_AUTO && mode != MODE_PAGER_NOWAIT_AUTO)
        {
            drawTextRange(g, index, x, y, 0, line.length(), line);
        }
        else
        {
            // Centers the line in the bounds width: with width 200, x 10 and a string 80 px wide,
            // it starts at 10 + 100 - 40 = 70.
            if (mode == MODE_PAGER_AUTO)
            {
                int offset = bounds[2] / 2 + x - (FontManager.stringWidth(line) / 2);
                drawTextRange(g, index, (short) (offset), y, 0, line.length(), line);
            }
            else
            {
                int offset = bounds[2] / 2 + x - (FontManager.stringWidth(line) / 2);
                drawTextRange(g, index, (short) (offset), y, 0, line.length(), line);
            }
        }
    }

    /**
     * Draw a portion of the text, from firstChar up to the end index totalChar
     */
    private void drawTextRange(Painter g, short index, short offsetX, short offsetY, int firstChar, int totalChar, String line)
    {
        // In the typed pager the line may be a truncated substring, so ranges are clamped to it.
        // Other modes reread the full stored line.
        if (mode == MODE_PAGER)
        {
            if (firstChar >= line.length())
                return;
            else
            {
                if (totalChar > line.length())
                    totalChar = line.length();
            }
        }
        else
        {
            line = (String) lines.elementAt(index);
        }
        DrawUtil.drawString(g, line.substring(firstChar, totalChar), offsetX, offsetY);
    }

    /**
     * Clip the painter to bounds
     * @return true if the area is at least partly inside the bounds
     */
    private boolean clipToBounds(Painter g, short x, short y, short width, short height)
    {
        // Narrows the area to the band from bounds[1] + originY down bounds[3] px, then to
        // clipRect vertically, then to the screen. A negative size passes an empty rectangle
        // instead. Returns false only when the area starts below the band or below clipRect.
        boolean inside = false;
        if (y < (bounds[1] + originY))
        {
            height -= ((bounds[1] + originY) - y);
            y = (short) (bounds[1] + originY);
        }
        short bandHeight = bounds[3];
        if (y <= (bandHeight + bounds[1] + originY))
        {
            if ((y + height) > (bandHeight + (bounds[1] + originY)))
                height = (short) (bandHeight + (bounds[1] + originY) - y);
            short parentY = clipRect[1];
            short parentH = clipRect[3];
            if (y < parentY)
            {
                height -= (parentY - y);
                y = parentY;
            }
            if (y <= parentY + parentH)
            {
                int realHeight;
                int realWidth;
                if ((y + height) > (parentY + parentH))
                {
                    realHeight = (short) (parentY + parentH - y);
                }
                else
                {
                    realHeight = height;
                }
                if (x < 0)
                {
                    realWidth = width + x;
                    x = 0;
                }
                else
                {
                    realWidth = width;
                }
                if (y < 0)
                {
                    realHeight += y;
                    y = 0;
                }
                if ((x + realWidth) > GameCore.screenWidth)
                {
                    realWidth = GameCore.screenWidth - x;
                }
                if ((y + realHeight) > GameCore.screenHeight)
                {
                    realHeight = GameCore.screenHeight - y;
                }
                if ((realWidth >= 0) && (realHeight >= 0))
                {
                    g.setClip(x, y, realWidth, realHeight);
                }
                else
                {
                    g.setClip(0, 0, 0, 0);
                }
                inside = true;
            }
        }
        return inside;

    }

    /**
     * Sets the bounds {x, y, width, height}
     */
    public final void setBounds(short[] bounds)
    {
        this.bounds = bounds;
    }

    /**
     * Sets the clip rectangle {x, y, width, height}
     */
    public final void setClip(short[] clip)
    {
        clipRect = clip;
    }

    /**
     * Calculates the line wrapping and the tag tables
     * @param text the text with embedded tags
     * @param lineLength the maximal line width
     * @param maxHeight the maximal height, -1 for the height of the text
     */
    public final void setText(String text, int lineLength, int maxHeight)
    {
        if (bounds == null)
            bounds = new short[4];
        // -1 marks bounds[3] so it is set to the full text height at the end. 400000 only stands
        // for no limit.
        if (maxHeight == -1)
        {
            maxHeight = 400000;
            bounds[3] = -1;
        }
        scrollOffset = 0;
        scrollCounter = 0;
        if (lineLength < 0)
        {
            // A negative width keeps only its low 16 bits, so -1 becomes 65535.
            lineLength &= 0xFFFF;
        }
        if (bounds[3] != -1)
        {
            bounds[3] = (short) maxHeight;
        }

        ready = false;

        if (lineLength < 0)
            lineLength &= 0xFFFF;
        int offsetX = 0;
        short lineHeight = 0;
        short posBuffer = 0;
        short lastIndex = 0;

        StringBuffer buffer = new StringBuffer();
        lines = new Vector();
        lineHeights = null;
        tagTable = null;
        tagPositions = null;
        scroller = null;
        for (int charIndex = 0; charIndex < text.length(); charIndex++)
        {
            char ch = text.charAt(charIndex);
            // Color and pause tags use the following character as their value (char - 16) and
            // consume it. Each tag stores its character offset in the line and its pixel x. A tag
            // must not be the last character.
            if (ch == colorStart || ch == pauseTag)
            {
                //if we have tags adds a color or pause flag and the value of the next char
                this.tagTable = addTag(lastIndex, posBuffer, ch == pauseTag ? (short) (text.charAt(charIndex + 1) - 16 + 29000) : (short) (text.charAt(charIndex + 1) - 16 + 10000), this.tagTable);
                tagPositions = addTag(lastIndex, posBuffer, (short) offsetX, this.tagPositions);
                charIndex++;
            }
            //if we have tag for image resource
            else if (ch == valueTag || ch == iconTag)
            {
                int imgWidth = 20, imgHeight = 16;
                // An image parameter above '2' selects a 15x15 box; otherwise the box is 20x16.
                if (text.charAt(charIndex + 1) > '2')
                {
                    imgWidth = 15;
                    imgHeight = 15;
                }
                //before add resource we need to see if we have enough space
                if ((offsetX + imgWidth) > lineLength)
                {
                    lines.addElement(buffer.toString());
                    lineHeights = DataUtil.appendShort(lineHeights, lineHeight);
                    if (charIndex + 1 < text.length() && text.charAt(charIndex + 1) == '\n')
                    {
                        charIndex++;
                    }
                    buffer = new StringBuffer();
                    posBuffer = 0;
                    lastIndex++;
                    lineHeight = 0;
                    offsetX = 0;
                }
                if (ch == valueTag)
                {
                    // Value tags take two parameter characters, high byte then low byte: 0x01 and
                    // 0x05 give 261, code 20261.
                    short linkAddress = (short) (text.charAt(charIndex + 1) << 8 | text.charAt(charIndex + 2) & 0xFF);
                    tagTable = addTag(lastIndex, posBuffer, (short) (linkAddress + 20000), tagTable);
                }
                else
                {
                    tagTable = addTag(lastIndex, posBuffer, (short) (text.charAt(charIndex + 1) - 16 + 28000), tagTable);
                }
                tagPositions = addTag(lastIndex, posBuffer, (short) offsetX, tagPositions);
                offsetX += imgWidth;
                if (lineHeight < 16)
                {
                    lineHeight = 16;
                }
                else
                    lineHeight = (short) imgHeight;
                // Both image tag kinds consume two parameter characters.
                charIndex += 2;
            }
            else
            {
                // Text lines are at least DataUtil.fontHeight tall.
                if (lineHeight < (short) DataUtil.fontHeight)
                {
                    lineHeight = (short) (DataUtil.fontHeight);
                }
                int wordWidth = FontManager.charWidth(ch);
                // With ResourceCache loaded, characters in the given CJK range use the full
                // DataUtil.charWidth width and all others half of it.
                if (ResourceCache.loaded)
                {
                    if (ch >= '\u4e00' && ch <= '\ua000')
                        wordWidth = DataUtil.charWidth;
                    else
                        wordWidth = DataUtil.charWidth / 2;
                }
                // Wraps before a character that would overflow, or at '\n'. The newline itself is
                // never stored.
                if (offsetX + wordWidth > lineLength || ch == '\n')
                {
                    //add the line to the container
                    lines.addElement(buffer.toString());
                    lineHeights = DataUtil.appendShort(lineHeights, lineHeight);
                    buffer = new StringBuffer();
                    posBuffer = 0;
                    lastIndex++;
                    offsetX = 0;
                    lineHeight = 0;
                }
                if (ch != '\n')
                {
                    buffer.append(ch);
                    if (lineHeight < (short) DataUtil.fontHeight)
                    {
                        lineHeight = (short) (DataUtil.fontHeight);
                    }
                    posBuffer++;
                    offsetX += wordWidth;
                }
            }
        }
        // contentWidth covers only the last line.
        contentWidth = offsetX;
        if (buffer.length() > 0)
        {
            lines.addElement(buffer.toString());
            lineHeights = DataUtil.appendShort(lineHeights, lineHeight);
        }
        else
        {
            // With nothing left in the buffer, empty lines are added so that tags placed after the
            // last stored line still have a line.
            if (tagTable != null)
            {
                for (int row = tagTable.length - 1; row >= 0; row--)
                {
                    if (lineHeights == null || tagTable[row][0] > (lineHeights.length - 1))
                    {
                        lines.addElement("");
                        lineHeights = DataUtil.appendShort(lineHeights, lineHeight);
                    }
                }
            }
        }

        // Offsets are running sums: heights 16, 20, 16 give offsets 0, 16, 36 and a total height
        // of 52. The text must produce at least one line.
        lineOffsets = new short[lineHeights.length];
        for (short i = 1; i < lineOffsets.length; i++)
        {
            this.lineOffsets[i] = (short) (lineOffsets[i - 1] + lineHeights[i - 1]);
        }
        // A scroller exists only when the content is taller than a positive height. Touch and key
        // input do nothing without it.
        if ((lineOffsets[lineOffsets.length - 1] + lineHeights[lineHeights.length - 1]) > bounds[3] && bounds[3] > 0)
        {
            scroller = new Placeholder();
        }
        ready = true;
        // The bounds width becomes the wrap width.
        bounds[2] = (short) lineLength;
        if (bounds[3] == -1)
            bounds[3] = (short) (lineOffsets[lineOffsets.length - 1] + lineHeights[lineHeights.length - 1]);
        firstLine = 0;
        endLine = (short) lineOffsets.length;
        // Without a clip, the full screen is used.
        if (clipRect == null)
        {
            clipRect = new short[4];
            clipRect[2] = GameCore.screenWidth;
            clipRect[3] = GameCore.screenHeight;
        }
    }

    /**
     * Keeps scrollOffset at 0 or below. The lower check runs last and wins, so the content bottom
     * never rises above the bounds bottom.
     */
    private int clampScroll(int move)
    {
        int newScroll = scrollOffset + move;
        if (newScroll >= 0)//up border
        {
            newScroll = 0;
        }
        if (lineOffsets[lineOffsets.length - 1] + lineHeights[lineHeights.length - 1] + newScroll <= bounds[3])
        {
            //lower border
            newScroll = bounds[3] - (lineOffsets[lineOffsets.length - 1] + lineHeights[lineHeights.length - 1]);
        }
        return newScroll;
    }

    /**
     * return if is clicked on this
     */
    public final boolean hitTest(int px, int py)
    {
        return DataUtil.overlaps(px, py, 2, 2, bounds[0], bounds[1], bounds[2], bounds[3]);
    }

    public final void touchMove(int py)
    {
        if (scroller != null)
        {
            scrollOffset = clampScroll(py - touchLast);
            touchLast = py;
        }
    }

    public final void touchRelease(int py)
    {
        if (scroller != null)
        {
            // Release adds the whole drag distance to the fling. -100 means no touch is active.
            flingDelta += py - touchStart;
            touchStart = -100;
            touchLast = -100;
        }
    }

    public final void setTouchStart(int py)
    {
        if (scroller != null)
        {
            touchStart = py;
            touchLast = py;
        }
    }

    public final void onKey(int keyCode)
    {
        if (scroller != null)
        {
            // Key 13 scrolls toward the top by one DataUtil.fontHeight and key 17 toward the bottom,
            // each clamped like clampScroll.
            if (keyCode == 13)
            {
                if (scrollOffset < 0)
                {
                    scrollOffset += DataUtil.fontHeight;
                    if (scrollOffset > 0)
                    {
                        scrollOffset = 0;
                    }
                }
            }
            else if (keyCode == 17)
            {
                scrollOffset -= DataUtil.fontHeight;
                if (lineOffsets[lineOffsets.length - 1] + lineHeights[lineHeights.length - 1] + scrollOffset <= bounds[3])
                {
                    scrollOffset = bounds[3] - (lineOffsets[lineOffsets.length - 1] + lineHeights[lineHeights.length - 1]);
                }
            }
        }
    }

    /**
     * Goes to the next page or finishes typing the current one, returns true if the last page was already shown
     */
    public final boolean nextPage()
    {
        if (mode == MODE_PAGER)
        {
            // A first call on an unfinished page only completes it; the next call advances.
            // restoreColor carries the last color into the new page.
            if (pageEnd)
            {
                pageIndex++;
                // Past the last page the index is put back and true is returned.
                if (pageIndex * 2 >= lines.size())
                {
                    pageIndex--;
                    return true;
                }
                charCursor = -1;
                restoreColor = currentColor;
            }
            else
            {
                charCursor = totalChars;
            }
        }
        return false;
    }

    public final boolean isAtEnd()
    {
        return mode == MODE_PAGER && (pageIndex + 1) * 2 >= lines.size();
    }

    /**
     * add the tag to the tag table and if table isn't created also create it
     * @param line_index the line of the tag
     * @param char_offset the offset stored with the tag
     * @param tagCode the tag code
     * @param tagTable  the tag table
     * @return the extended tag table
     */
    private static short[][] addTag(short line_index, short char_offset, short tagCode, short[][] tagTable)
    {
        // Appends an (offset, code) pair to the row for the line, or adds a new row {line, offset,
        // code}. Arrays are copied on every call.
        short tagRow = -1;
        if (tagTable != null)
            for (short i = 0; i < tagTable.length; i++)
            {
                if (line_index == tagTable[i][0])
                {
                    tagRow = i;
                    break;
                }
            }
        if (tagRow != -1)
        {
            short[] rowCopy = new short[tagTable[tagRow].length + 2];
            System.arraycopy(tagTable[tagRow], 0, rowCopy, 0, tagTable[tagRow].length);
            rowCopy[tagTable[tagRow].length] = char_offset;
            rowCopy[tagTable[tagRow].length + 1] = tagCode;
            tagTable[tagRow] = rowCopy;
        }
        else
        {
            if (tagTable != null)
            {
                short[][] copy = new short[tagTable.length + 1][];
                System.arraycopy(tagTable, 0, copy, 0, tagTable.length);
                copy[tagTable.length] = new short[]{line_index, char_offset, tagCode};
                tagTable = copy;
            }
            else
            {
                tagTable = new short[][]{new short[]{line_index, char_offset, tagCode}};
            }
        }
        return tagTable;
    }
}
