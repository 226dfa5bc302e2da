/*
 * Interprets short-array drawing commands: cmd[0] picks the operation, and the later slots hold
 * coded coordinates that DataUtil.resolveCode turns into pixels against width or height before
 * offsetX and offsetY are added. execute handles clip, fill, round fill, sprite and colour
 * commands. executeWithText handles text command 5, with optional alignment in cmd[5], and passes
 * other commands except 7 to execute. Unknown operation codes draw nothing.
 */
package com.privozo.render;

import com.privozo.data.ResourceCache;
import com.privozo.engine.BaseSprite;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.FontManager;
import com.privozo.util.Painter;

/**
 * 绘制命令的执行器
 */
public final class DrawCommands {

    /** 执行绘制命令 */
    public static void execute(Painter painter, short[] cmd, int offsetX, int offsetY, int width, int height) {
        // Commands 1, 2, 3 and 6 share the layout x, y, w, h in cmd[1..4]; x and y are resolved
        // and then offset.
        switch (cmd[0]) {
            case 1:
                DrawUtil.setClipInclusive(painter,
                    offsetX + DataUtil.resolveCode(cmd[1], width), offsetY + DataUtil.resolveCode(cmd[2], height),
                    DataUtil.resolveCode(cmd[3], width), DataUtil.resolveCode(cmd[4], height));
                break;
            case 2:
                DrawUtil.fillRect(painter,
                    offsetX + DataUtil.resolveCode(cmd[1], width), offsetY + DataUtil.resolveCode(cmd[2], height),
                    DataUtil.resolveCode(cmd[3], width), DataUtil.resolveCode(cmd[4], height));
                break;
            case 3:
                DrawUtil.fillRoundRect(painter,
                    offsetX + DataUtil.resolveCode(cmd[1], width), offsetY + DataUtil.resolveCode(cmd[2], height),
                    DataUtil.resolveCode(cmd[3], width), DataUtil.resolveCode(cmd[4], height));
                break;
            case 6:
                // Unlike command 1, this also passes the enclosing area offsetX, offsetY, width,
                // height to the clip call.
                DrawUtil.setClipWithin(painter,
                    offsetX + DataUtil.resolveCode(cmd[1], width), offsetY + DataUtil.resolveCode(cmd[2], height),
                    DataUtil.resolveCode(cmd[3], width), DataUtil.resolveCode(cmd[4], height),
                    offsetX, offsetY, width, height);
                break;
            case 7:
                // Command 7 uses cmd[3] as an index into ResourceCache.sprites and cmd[4] as the
                // sequence; an empty slot draws nothing.
                BaseSprite sprite = ResourceCache.sprites[cmd[3]];
                if (sprite != null) {
                    // setNextState is called only when cmd[4] differs from getSequence(), so
                    // repeating the same command makes no state call.
                    if (sprite.getSequence() != cmd[4]) {
                        sprite.setNextState((byte)cmd[4]);
                    }
                    sprite.drawAt(painter, 
                        offsetX + DataUtil.resolveCode(cmd[1], width), 
                        offsetY + DataUtil.resolveCode(cmd[2], height), (byte)0);
                }
                break;
            case 9:
                // Command 9 takes cmd[1] as a row of the first entry in ResourceCache.resourcesAlt
                // and uses that row's first value as the colour.
                DrawUtil.setColor(painter, ((int[][])ResourceCache.resourcesAlt[0])[cmd[1]][0]);
                break;
            default:
                break;
        }
    }

    /** 执行带文本的绘制命令 */
    public static void executeWithText(Painter painter, short[] cmd, int offsetX, int offsetY, int width, int height, Object textObj) {
        if (cmd[0] == 5) {
            // Without cmd[5], the text is drawn at the resolved point, the same as alignment 0.
            if (cmd.length > 5) {
                if (cmd[5] == 0) {
                    DrawUtil.drawString(painter, (String)textObj, 
                        offsetX + DataUtil.resolveCode(cmd[1], width), offsetY + DataUtil.resolveCode(cmd[2], height));
                } else {
                    // Alignment codes other than 0, 1, 2 and 3 draw nothing.
                    int centerX;
                    // Alignment 1 centres across the space right of x: with width 200, x 40 and a
                    // 60-pixel string, x becomes offsetX + 40 + (200 - 40 - 60) / 2 = offsetX +
                    // 90. A coded x of 0 centres across the full width.
                    if (cmd[5] == 1) {
                        if (cmd[1] != 0) {
                            centerX = DataUtil.resolveCode(cmd[1], width);
                            DrawUtil.drawString(painter, (String)textObj,
                                offsetX + centerX + (width - centerX - FontManager.stringWidth((String)textObj)) / 2,
                                offsetY + DataUtil.resolveCode(cmd[2], height));
                        } else {
                            DrawUtil.drawString(painter, (String)textObj,
                                offsetX + (width - FontManager.stringWidth((String)textObj)) / 2,
                                offsetY + DataUtil.resolveCode(cmd[2], height));
                        }
                    } else if (cmd[5] == 2) {
                        // Alignment 2 centres vertically below y in the same way and keeps x as
                        // given; a coded y of 0 centres in the full height.
                        if (cmd[2] != 0) {
                            // centerX holds a y value here. DataUtil.fontHeight is taken as the text
                            // height for vertical centring below y.
                            centerX = DataUtil.resolveCode(cmd[2], height) + offsetY + (height - DataUtil.resolveCode(cmd[2], height) - DataUtil.fontHeight) / 2;
                            DrawUtil.drawString(painter, (String)textObj, offsetX + DataUtil.resolveCode(cmd[1], width), centerX);
                        } else {
                            DrawUtil.drawString(painter, (String)textObj,
                                offsetX + DataUtil.resolveCode(cmd[1], width),
                                (height - DataUtil.fontHeight) / 2 + offsetY);
                        }
                    } else if (cmd[5] == 3) {
                        // Alignment 3 centres on both axes. Both codes 0 use the full area;
                        // otherwise each axis centres beyond its resolved start, so with height
                        // 100, y 20 and fontHeight 16, y becomes offsetY + 20 + 32.
                        if (cmd[1] == 0 && cmd[2] == 0) {
                            DrawUtil.drawString(painter, (String)textObj,
                                (width - FontManager.stringWidth((String)textObj)) / 2 + offsetX,
                                (height - DataUtil.fontHeight) / 2 + offsetY);
                        } else {
                            int startX = offsetX + DataUtil.resolveCode(cmd[1], width);
                            centerX = startX + (width - DataUtil.resolveCode(cmd[1], width) - FontManager.stringWidth((String)textObj)) / 2;
                            int centerY = DataUtil.resolveCode(cmd[2], height) + offsetY + (height - DataUtil.resolveCode(cmd[2], height) - DataUtil.fontHeight) / 2;
                            DrawUtil.drawString(painter, (String)textObj, centerX, centerY);
                        }
                    }
                }
            } else {
                DrawUtil.drawString(painter, (String)textObj,
                    offsetX + DataUtil.resolveCode(cmd[1], width),
                    offsetY + DataUtil.resolveCode(cmd[2], height));
            }
        } else if (cmd[0] != 7) {
            execute(painter, cmd, offsetX, offsetY, width, height);
        }
    }
}
