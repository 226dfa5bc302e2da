/*
 * A grid selector whose cursor index walks cells laid out row by row, with config[9] columns and
 * config[10] rows. init derives the cell count and cell size from the widget box, so it must run
 * before keys, pointer or paint use cellW and cellH. handleKey and handlePointer each compute a
 * target index and pass it to moveTo. moveTo records an animation start point and a per-step delta
 * before it updates cursor. paint draws the background, the cursor, the cells, and the cursor
 * again on top.
 */
package com.privozo.ui.item;

import com.privozo.util.DataUtil;
import com.privozo.util.Painter;

/**
 * 网格选择控件：config[9] 列、config[10] 行，光标移动时带动画.
 */
public final class GridCursor extends ItemWidget {
    public short cellW, cellH = 0;

    private void moveTo(short newPos) {
        if (newPos == cursor) return;
        if (animBase == null) {
            animBase = new short[2];
            animDelta = new short[2];
        }
        // The animation starts at the old cell's pixel origin; with 4 columns and cellW 30, cursor
        // 5 sits in column 1, so x is 30 + originX.
        animBase[0] = (short) (cursor % config[9] * cellW + originX);
        animBase[1] = (short) (cursor / config[9] * cellH + originY);
        animStep = animSteps;
        // The per-step delta is multiplied by 10 after integer division; moving one column right
        // with cellW 30 and animSteps 4 gives 30 / 4 * 10 = 70, so the fractional .5 is dropped.
        animDelta[0] = (short) ((newPos % config[9] - cursor % config[9]) * cellW / animStep * 10);
        animDelta[1] = (short) ((newPos / config[9] - cursor / config[9]) * cellH / animStep * 10);
        cursor = newPos;
    }

    /**
     * 方向键移动光标；越过起始端返回 1，越过末端返回 2，否则返回 0。
     */
    @Override
    public final byte handleKey(int key, int stateKeys) {
        short idx = cursor;
        int bound = itemCount - 1;
        // 有 items 时以其长度为上限
        if (items != null) {
            bound = items.length - 1;
        }

        if (key == 13) {
            // 上移一行
            idx = (short) (idx - config[9]);
            // Moving up from the first row, e.g. idx 2 with 4 columns giving -2, reports the top
            // edge and leaves the cursor where it is.
            if (idx < 0) { return 1; }
        } else if (key == 17) {
            // 下移一行
            idx = (short) (idx + config[9]);
            if (idx > bound) { return 0x02; }
        } else if (key == 12) {
            // 左移一格
            idx--;
            if (idx < 0) { return 0x01; }
        } else if (key == 15) {
            // 右移一格
            idx++;
            if (idx > bound) { return 0x02; }
        }

        // Any other key leaves idx unchanged, and moveTo then returns without touching the
        // animation.
        moveTo(idx);
        return 0;
    }

    @Override
    public final void init() {
        itemCount = (byte) (config[9] * config[10]);
        // Cell sizes truncate: a width of 100 over 3 columns gives cellW 33, which leaves one
        // pixel at the right edge outside every cell.
        cellW = (short)(width / config[9]);
        cellH = (short)(height / config[10]);
    }

    @Override
    public final void paint(Painter g) {
        // 不可见时不绘制
        if (0 == visible) {
            return;
        }
        int drawX = originX + offsetX;
        int drawY = originY + offsetY;

        // 层0: 背景
        drawLayer(g, drawX, drawY, width, height);

        // 层1: config[12]==0 时光标画在条目下方
        drawAnimated(g, drawX + cellW * (cursor % config[9]), drawY + cellH * (cursor / config[9]),
            cellW, cellH, cursor, 0);

        // 层2: 各条目
        for (int i = 0; i < itemCount; i++) {
            int cx = cellW * (i % config[9]) + drawX;
            int cy = cellH * (i / config[9]) + drawY;
            // Cells past the end of items are skipped, so a partly filled grid draws only its
            // first items.length cells.
            if (items == null || i < items.length) {
                drawLayerIndexed(g, cx, cy, cellW, cellH, i);
            }
        }

        // 层3: config[12]==1 时光标画在条目上方
        drawAnimated(g, drawX + cellW * (cursor % config[9]), drawY + cellH * (cursor / config[9]),
            cellW, cellH, cursor, 1);
    }

    @Override
    public final boolean handlePointer(int px, int py) {
        // The scroll offset is subtracted so the touch compares against the unshifted origin and
        // cell grid.
        int abx = px - offsetX;
        int aby = py - offsetY;
        // 点中网格时把光标移到对应格子
        if (DataUtil.overlaps(abx, aby, 2, 2, originX, originY, width, height)) {
            int col = (abx - originX) / cellW;
            // Clamping catches touches in the leftover strip past the last whole column or row;
            // the resulting index is then limited to the last valid item.
            if (col >= config[9]) col = config[9] - 1;
            int row = (aby - originY) / cellH;
            if (row >= config[10]) row = config[10] - 1;
            int newPos = row * config[9] + col;
            int bound = itemCount - 1;
            if (items != null) bound = items.length - 1;
            if (newPos > bound) newPos = bound;
            moveTo((short) newPos);
        }
        return true;
    }
}
