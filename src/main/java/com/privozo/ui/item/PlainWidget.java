package com.privozo.ui.item;

import com.privozo.util.Painter;

/**
 * PlainWidget — 沿用基类的默认行为。
 */
public final class PlainWidget extends ItemWidget {

    /**
     * All three overrides only delegate to ItemWidget. Being final, no subclass can change them.
     */
    @Override
    public final byte handleKey(int keyCode, int gameAction) { return super.handleKey(keyCode, gameAction); }
    @Override
    public final void paint(Painter g) { super.paint(g); }
    @Override
    public final boolean handlePointer(int px, int py) { return super.handlePointer(px, py); }
}
