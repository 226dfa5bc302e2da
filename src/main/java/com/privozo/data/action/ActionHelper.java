/*
 * Reads INT_SLOT_13 and sets ACTION_SLOT to 1 in a Figure's integer slots through DataUtil, and
 * holds limit as a mutable shared static.
 */
package com.privozo.data.action;

import com.privozo.data.Figure;
import com.privozo.util.DataUtil;

public abstract class ActionHelper {
    public static int limit = 5000;

    public static int getCounter(final Figure figure) {
        return DataUtil.getIntAt(figure.intSlots, Figure.INT_SLOT_13);
    }

    public static void markDone(final Figure figure) {
        DataUtil.setIntAt(figure.intSlots, Figure.ACTION_SLOT, 1);
    }
}
