/*
 * Base class for list-style widgets that draw themselves in layers. Each layer is a set of
 * graphics rows chosen by a config slot: 13 for the background, 14 for each item and 15 for the
 * cursor effect. Each row is one draw command, and its source field decides where text or icon
 * data comes from. That source can be a resource, this widget's items, another widget in the
 * container matched on config[0], or the container's selected widget. When the cursor moves,
 * animStep, animBase and animDelta make the cursor layer slide between cells. The empty methods
 * are defaults that subclasses override.
 */
package com.privozo.ui.item;

import com.privozo.data.BuffState;
import com.privozo.data.ResourceCache;
import com.privozo.render.DrawCommands;
import com.privozo.ui.dialog.ItemListPanel;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * 条目控件基类.
 * 拥有自身区域和 config[]，按 config 中的图层编号分层绘制.
 */
public class ItemWidget {
    /**
     * Only this state enables cursor drawing and key handling in the subclasses shown.
     */
    public static final byte STATE_ACTIVE = 1;

    /**
     * 处理按键.
     *
     * @param key       键码
     * @param stateKeys 附加参数
     * @return   0=留在本控件, 1=越过起始端, 2=越过末端
     */
    public byte handleKey(int key, int stateKeys) { return 0; }

    /**
     * init and paint are empty here, so subclasses must lay out and draw themselves.
     */
    public void init() { }

    public void paint(Painter g) { }

    // 自身区域
    public int originX, originY;
    /**
     * Give the widget's own area.
     */
    public int width, height;
    // 绘制偏移
    public int offsetX, offsetY;
    // 光标所在条目
    public short cursor;
    // 类型 6 指令的填充参数
    public int clipX, clipY, clipWidth, clipHeight;

    /** 配置数组 */
    public short[] config = null;
    /**
     * drawAnimated draws the cursor only while this equals STATE_ACTIVE.
     */
    public byte state = 0;
    public byte visible = 1;
    /**
     * When non-null, its length bounds the cursor instead of itemCount.
     */
    public BuffState[] items = null;
    /** 条目总数 */
    public short itemCount = 0x00;
    /** 光标动画剩余步数 */
    public byte animStep = 0x00;
    /** 光标动画总步数 */
    public byte animSteps = 3;
    /**
     * Per-step x and y movement times 10. GridCursor creates it on the first move.
     */
    public short[] animDelta = null;
    /**
     * Pixel origin of the cell the slide starts from, without offsetX and offsetY.
     */
    public short[] animBase = null;
    /** 所在容器 */
    public ItemListPanel container = null;

    /**
     * Returns null when there are no items or index is past the end. Callers pass index >= 0.
     */
    private BuffState getItem(int index) {
        // Used for per-item data and for a sibling's data. A null result makes the command draw
        // nothing.
        if (items == null) return null;
        // A negative index is not checked and would throw.
        if (index >= items.length) return null;
        return items[index];
    }

    // === 分层绘制 ===

    /** 按一条绘制指令 command 绘制，index 为所属条目 */
    private void drawSprite(Painter g, short[] command, int x, int y, int w, int h, int index) {
        // Command fields: [0] is the command kind, [1] and [2] are position codes, [3] is the data
        // source and [4] is the slot read from that source.
        if (command[0] == 5) {
            // cmd 5: text drawing
            if (command[3] == 0) {
                // 文本取自资源表
                DrawCommands.executeWithText(g, command, x, y, w, h, ResourceCache.getText(command[4]));
            } else if (command[3] == 1) {
                // 文本取自该条目
                BuffState item = getItem(index);
                // An item that is missing draws nothing rather than empty text.
                if (item != null) {
                    DrawCommands.executeWithText(g, command, x, y, w, h, DataUtil.getStringAt(item.strings, command[4]));
                }
            } else if (command[3] == 2) {
                // 仅绘制光标所在条目
                if (cursor == index) {
                    BuffState item = getItem(index);
                    if (item != null) {
                        DrawCommands.executeWithText(g, command, x, y, w, h, DataUtil.getStringAt(item.strings, command[4]));
                    }
                }
            } else if (command[3] == 3) {
                // Source 3 draws the same resource text as source 0, but it is checked later in
                // the chain.
                DrawCommands.executeWithText(g, command, x, y, w, h, ResourceCache.getText(command[4]));
            } else if (command[3] >= 10000 && command[3] < 11000) {
                // 文本取自容器中 config[0] 等于 command[3]-10000 的控件的当前条目
                ItemListPanel viewer = container;
                ItemWidget src = null;
                // 0x2710 is 10000, so for example source 10004 reads from the first widget whose
                // config[0] is 4.
                short target = (short)(command[3] - 0x2710);
                // The container must be set before this command kind is drawn, because its widget
                // list is read directly.
                for (int i = 0; i < viewer.itemWidgets.size(); i++) {
                    ItemWidget candidate = (ItemWidget) viewer.itemWidgets.elementAt(i);
                    // The search stops at the first match, so when several widgets share the id,
                    // only the earliest is used.
                    if (candidate.config[0] == target) {
                        src = candidate;
                        break;
                    }
                }
                // Nothing is drawn when no such widget exists or it has no item at its cursor.
                BuffState item = src == null ? null : src.getItem(src.cursor);
                if (item != null) {
                    DrawCommands.executeWithText(g, command, x, y, w, h, DataUtil.getStringAt(item.strings, command[4]));
                }
            } else if (command[3] == 11000) {
                // 文本取自容器当前选中控件的当前条目
                ItemListPanel viewer = container;
                // Needs selectedItemIndex to be a valid index; nothing is drawn without an item at
                // that widget's cursor.
                ItemWidget src = (ItemWidget) viewer.itemWidgets.elementAt(viewer.selectedItemIndex);
                // If the selected widget has no items, getItem returns null and nothing is drawn.
                BuffState item = src.getItem(src.cursor);
                if (item != null) {
                    DrawCommands.executeWithText(g, command, x, y, w, h, DataUtil.getStringAt(item.strings, command[4]));
                }
            }
        } else if (command[0] == 7) {
            // Kind 7 is passed on unchanged, which matches the final else branch.
            DrawCommands.execute(g, command, x, y, w, h);
        } else if (command[0] == 8) {
            if (command[3] == 0) {
                // Source 0 draws the icon that the command itself describes.
                DrawCommands.execute(g, command, x, y, w, h);
            } else if (command[3] == 1) {
                // 图标取自该条目
                BuffState item = getItem(index);
                if (item != null) {
                    // The icon id is read from the item's short slot command[4], so each item can
                    // show its own icon.
                    int data = DataUtil.getShortAt(item.shorts, command[4]);
                    // The position codes are resolved against the area's width and height, then
                    // offset by x and y.
                    int bx = DataUtil.resolveCode(command[1], w);
                    int by = DataUtil.resolveCode(command[2], h);
                    DrawUtil.drawIconAt(g, data, bx + x, by + y);
                }
            }
        } else if (command[0] == 6) {
            // fill rect
            DrawUtil.setClipWithin(g, x, y, w, h, clipX, clipY, clipWidth, clipHeight);
        } else {
            // Every other command kind goes to DrawCommands unchanged.
            DrawCommands.execute(g, command, x, y, w, h);
        }
    }

    /** 绘制 config[13] 图层 */
    public final void drawLayer(Painter g, int ax, int ay, int w, int h) {
        // A layer id of 0 or less means no background layer.
        if(config[13] <= 0) return;
        // When the resource has no rows, nothing is drawn.
        short[][] rows = ResourceCache.getGRows(config[13]);
        if (rows == null) return;
        for (int i = 0; i < rows.length; i++) {
            // Background rows draw with index 0, so per-item text sources read the first item.
            drawSprite(g, rows[i], ax, ay, w, h, 0);
        }
    }

    /** 为条目 index 绘制 config[14] 图层 */
    public final void drawLayerIndexed(Painter g, int ax, int ay, int w, int h, int index) {
        // Unlike the other two layers, this one checks no id range and relies only on the null
        // check.
        short[][] rows = ResourceCache.getGRows(config[14]);
        if (rows == null) return;
        for (int i = 0; i < rows.length; i++) {
            // Rows are drawn with the caller's index, so per-item sources read items[index].
            drawSprite(g, rows[i], ax, ay, w, h, index);
        }
    }

    // 光标图层：仅当 config[12]==layerFilter、index 为光标所在条目且处于激活状态时绘制，移动中按动画插值
    public final void drawAnimated(Painter g, int ax, int ay, int w, int h,
                                   int index, int layerFilter) {
        // Called twice per paint, with layerFilter 0 and 1. config[12] picks which call draws, so
        // the cursor appears once.
        if (config[12] != layerFilter) return;
        // Only the cell under the cursor draws the cursor layer, and only while the widget is
        // active.
        if (index != cursor) return;
        if (state != STATE_ACTIVE) return;

        // Position is start plus elapsed steps times delta / 10. With 3 steps, animStep 3 draws at
        // the old cell and animStep 1 draws two steps along. Once animStep reaches 0 it draws at
        // ax, ay.
        if (animStep == 0) {
            drawEffects(g, ax, ay, w, h);
        } else {
            // animBase excludes the offset, so it is added here. ax and ay already include it.
            drawEffects(g, animBase[0] + offsetX + (animSteps - animStep) * animDelta[0] / 10,
                animBase[1] + offsetY + (animSteps - animStep) * animDelta[1] / 10, w, h);
            // The slide advances only on frames where this cursor is painted.
            animStep--;
        }
    }

    /** 绘制 config[15] 图层 */
    private void drawEffects(Painter g, int ax, int ay, int w, int h) {
        // A config[15] of 0 or less means no effect layer.
        if (config[15] > 0) {
            // Effect rows use index 0, like the background layer.
            short[][] rows = ResourceCache.getGRows(config[15]);
            if (rows != null) {
                for (int i = 0; i < rows.length; i++) {
                    drawSprite(g, rows[i], ax, ay, w, h, 0);
                }
            }
        }
    }

    /**
     * The default consumes every pointer event without acting on it.
     */
    public boolean handlePointer(int px, int py) {
        return true;
    }
}
