package com.privozo.engine;

import com.privozo.data.Figure;
import com.privozo.util.DataUtil;

public abstract class StageHandler {
	/**
	 * A 0 coordinate means no target. The || short-circuits, so stepPath runs only when both
	 * coordinates are non-zero, and the flags are cleared when it returns true.
	 */
	public void onStart(Figure figure) {
        int targetX = DataUtil.getIntAt(figure.intState, Figure.TARGET_X);
        int targetY = DataUtil.getIntAt(figure.intState, Figure.TARGET_Y);
        if (targetX == 0 || targetY == 0 || BattleAi.stepPath(figure, targetX, targetY)) {
        	 DataUtil.setByteAt(figure.byteState, Figure.MOVE_FLAG, (byte) 0);
        	 DataUtil.setByteAt(figure.byteState, Figure.TARGET_FLAG, (byte) 0);
        }
    }

    /**
     * Clears movement only while a target exists; a positive timer is reset to 0, a negative one
     * is left as is.
     */
    public void onEnd(Figure figure) {
        int targetX = DataUtil.getIntAt(figure.intState, Figure.TARGET_X);
        int targetY = DataUtil.getIntAt(figure.intState, Figure.TARGET_Y);
        if (targetX != 0 && targetY != 0) {
            DataUtil.setByteAt(figure.byteState, Figure.MOVE_FLAG, (byte) 0);
       	 	DataUtil.setByteAt(figure.byteState, Figure.TARGET_FLAG, (byte) 0);
       	 if(DataUtil.getShortAt(figure.shortState, Figure.TIMER_INDEX)>0) {
       		DataUtil.setShortAt(figure.shortState, Figure.TIMER_INDEX, (short) 0);
       	 }
        }
    }
}
