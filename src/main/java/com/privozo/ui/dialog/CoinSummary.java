/*
 * Shows a summary panel (icon 16) with three numbers and a close button. Each number is how much a
 * GameController.store counter has grown since MyGame.snapshot was taken. A hit on the button ends
 * bonus mode and moves MyGame to state 11. DataUtil.state chooses between two layouts: state 0,
 * and every other state.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.GameController;
import com.privozo.game.MyGame;
import com.privozo.ui.Widget;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

public final class CoinSummary extends Widget {
	/**
	 * Set by init; five slots are allocated, but only indices 0 to 2 are filled and drawn.
	 */
	public int[] values = null;
	MyGame game;

	public CoinSummary() {
		
	}

	/**
	 * init reads game.snapshot, so this constructor must be the one used before init runs.
	 */
	public CoinSummary(MyGame game) {
		this.game = game;
	}

	@Override
	public final void init() {
		short pose[] = ResourceCache.getIndexPose(16);
		posX = (getScreenWidth() - pose[2]) / 2;
		posY = (getScreenHeight() - pose[3]) / 2;
		width = pose[2];
		height = pose[3];

		values = new int[5];
		// Each value is the current counter minus its snapshot; store.ints[8] at 120 with
		// snapshot[0] at 100 shows 20.
		values[0] = (GameController.store.ints[8] - game.snapshot[0]);
		values[1] = (GameController.store.ints[2] - game.snapshot[1]);
		values[2] = (GameController.store.ints[6] - game.snapshot[2]);
		System.out.println("show[2]=" + values[2]);
	}

	@Override
	public final void paint(Painter g) {
		paintAt(g, posX, posY);
		if (DataUtil.state == 0) {
			// In state 0 the rows are drawn at x posX+360 and y offsets 74, 137 and 200; the other
			// layout uses posX+240 and y offsets 50, 90 and 130.
			DrawUtil.drawNumber(g, values[0], 15, posX + 310 + 50,
					posY + 20 + 54);
			DrawUtil.drawNumber(g, values[1], 15, posX + 310 + 50,
					posY + 80 + 57);
			DrawUtil.drawNumber(g, values[2], 15, posX + 310 + 50,
					posY + 140 + 60);
			
		} else {
			DrawUtil.drawNumber(g, values[0], 15, posX + 200 + 40, posY + 30 + 20);
			DrawUtil.drawNumber(g, values[1], 15, posX + 200 + 40, posY + 70 + 20);
			DrawUtil.drawNumber(g, values[2], 15, posX + 200 + 40, posY + 110 + 20);
		}
	}

	@Override
	public final void paintAt(Painter g, int x, int y) {

		DrawUtil.drawIconAt(g, 16, x, y);
		if (DataUtil.state == 0) {
			DrawUtil.drawIconAt(g, 34, x + 120 + 103, y + 217 + 32);
		} else {
			DrawUtil.drawIconAt(g, 34, x + 120 + 15, y + 130 + 30);
		}
	}

	@Override
	public final boolean onPointerReleased(int x, int y) {
		return false;
	}

	@Override
	public final boolean onTap(int x, int y) {
		short buttonPose[] = ResourceCache.getIndexPose(21);
		if (DataUtil.state == 0) {
			// The hit area has pose 21's size and sits at the same offset where paintAt draws icon
			// 34 for this layout.
			if (DataUtil.isNear(x, y, posX + 120 + 103, posY + 217 + 32, buttonPose[2],
					buttonPose[3])) {
				MyGame.bonusMode = false;
				pressed = true;
				game.bonusStartFlag = false;
				MyGame.state = 11;
				System.out.println("Gtime=="+game.elapsedTime);
			}
		} else {
			if (DataUtil.isNear(x, y, posX + 120 + 15, posY + 130 + 30, buttonPose[2],
					buttonPose[3])) {
				MyGame.bonusMode = false;
				pressed = true;
				game.bonusStartFlag = false;
				MyGame.state = 11;
				System.out.println("Gtime=="+game.elapsedTime);
			}
		}

		return true;
	}

}
