/*
 * An item widget that, while active, returns 1 for key 13 and 2 for key 17, and otherwise forwards
 * key 18 to its container when config[6] is positive. It paints the background, the cursor below,
 * item zero and then the cursor above, all in one offset box.
 */
package com.privozo.ui.item;

import com.privozo.util.Painter;

/**
 * ActionWidget — config[6] 大于 0 时向容器转发动作.
 */
public final class ActionWidget extends ItemWidget {
    public StringBuffer buffer = new StringBuffer();

    public ActionWidget() { }

    @Override
    public final void init() {
    }

    @Override
    public final byte handleKey(int key, int stateKeys) {
        if (state != STATE_ACTIVE) return 0;
        if (key == 13) return 1;
        if (key == 17) return 2;
        // 其他键转交容器
        if (config[6] > 0) container.onKey(18, -1);
        return 0;
    }

    @Override
    public final void paint(Painter g) {
        drawLayer(g, originX + offsetX, originY + offsetY, width, height);
        drawAnimated(g, originX + offsetX, originY + offsetY, width, height, 0, 0);
        drawLayerIndexed(g, originX + offsetX, originY + offsetY, width, height, 0);
        drawAnimated(g, originX + offsetX, originY + offsetY, width, height, 0, 1);
    }

    @Override
    public final boolean handlePointer(int px, int py) {
        if (state == STATE_ACTIVE) {
            if (config[6] > 0) container.onKey(18, -1);
        }
        return true;
    }
}
