/*
 * An item widget that, while active, returns 1 for key 13 and 2 for key 17 and 0 otherwise;
 * pointer input is consumed with no effect. Painting layers the background, the cursor below, item
 * zero and the cursor above in one box.
 */
package com.privozo.ui.item;

import com.privozo.util.Painter;

/**
 * SelectWidget — 只处理越界按键，指针不做处理.
 */
public final class SelectWidget extends ItemWidget {
    public SelectWidget() { }

    @Override
    public final void init() {
    }

    @Override
    public final byte handleKey(int key, int stateKeys) {
        if (state != STATE_ACTIVE) return 0;
        if (key == 13) return 1;
        if (key == 17) return 2;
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
        return true;
    }
}
