/*
 * Default start and end hooks for a Figure that read a target pair from INT_SLOT_9 and INT_SLOT_10
 * and, depending on it, reset PHASE_SLOT and BYTE_SLOT_3 to 0.
 */
package com.privozo.engine;

import com.privozo.data.Figure;
import com.privozo.util.DataUtil;

public abstract class StageHandler {
	public void onStart(Figure figure) {
        int targetX = DataUtil.getIntAt(figure.intSlots, Figure.INT_SLOT_9);
        int targetY = DataUtil.getIntAt(figure.intSlots, Figure.INT_SLOT_10);
        // If either target is zero, the slots are reset without calling stepPath; otherwise they
        // are reset only when stepPath returns true.
        if (targetX == 0 || targetY == 0 || BattleAi.stepPath(figure, targetX, targetY)) {
        	 DataUtil.setByteAt(figure.byteSlots, Figure.PHASE_SLOT, (byte) 0);
        	 DataUtil.setByteAt(figure.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
        }
    }

    public void onEnd(Figure figure) {
        int targetX = DataUtil.getIntAt(figure.intSlots, Figure.INT_SLOT_9);
        int targetY = DataUtil.getIntAt(figure.intSlots, Figure.INT_SLOT_10);
        if (targetX != 0 && targetY != 0) {
            DataUtil.setByteAt(figure.byteSlots, Figure.PHASE_SLOT, (byte) 0);
       	 	DataUtil.setByteAt(figure.byteSlots, Figure.BYTE_SLOT_3, (byte) 0);
       	 // With both targets set, SHORT_SLOT_7 is also cleared, but only when it is positive; zero
       	 // and negative values are left as they are.
       	 if(DataUtil.getShortAt(figure.shortSlots, Figure.SHORT_SLOT_7)>0) {
       		DataUtil.setShortAt(figure.shortSlots, Figure.SHORT_SLOT_7, (short) 0);
       	 }
        }
    }
}
