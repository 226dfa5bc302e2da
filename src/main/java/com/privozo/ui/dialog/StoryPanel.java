/*
 * Shows a centred story panel (icon 27) with a paged block of text 0 and a button (icon 73). Any
 * pointer release dispatches event 1013 through the panel's handler. A tap on the button plays
 * sound 116 and, when no dialog is open, adds a FrameEffect over it.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.ui.Widget;
import com.privozo.ui.special.FrameEffect;
import com.privozo.ui.text.TextPager;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

public final class StoryPanel extends Widget {
	public TextPager textBox = null;

	@Override
	public final void init() {
		short pose[] = ResourceCache.getIndexPose(27);
		posX = (getScreenWidth() - pose[2]) / 2;
		posY = (getScreenHeight() - pose[3]) / 2;
		width = pose[2];
		height = pose[3];

		textBox = new TextPager();
		// The text is laid out for a 476×300 area, matching the bounds below, which sit 40,69
		// inside the panel; the clip is the whole screen.
		textBox.setText(ResourceCache.getText(0), 476, 300);
		textBox.setBounds(new short[] { 40, 69,
				476,300});
		short clip[] = {0, 0, (short)getScreenWidth(),(short)getScreenHeight()};
		textBox.setClip(clip);
	}

	@Override
	public final void paint(Painter g) {
		paintAt(g, posX, posY);
	}

	@Override
	public final void paintAt(Painter g, int x, int y) {

		DrawUtil.drawIconAt(g, 27, x, y);
		// The button sits 211, 383 from the panel corner; onTap repeats that offset.
		DrawUtil.drawIconAt(g, 73, x + 120 + 91, y + 329 + 54);
		// The text bounds are inside the panel, so the pager is moved to where the panel is drawn.
		textBox.originX = (short) x;
		textBox.originY = (short) y;
		textBox.draw(g);
	}

	@Override
	public final boolean onPointerReleased(int x, int y) {
		panel.dealHandler.dispatch(1013, this);
		return true;
	}

	@Override
	public final boolean onTap(int x, int y) {
		short buttonPose[] = ResourceCache.getIndexPose(73);
		if (DataUtil.overlaps(x, y, 2, 2, posX + 120 + 91, posY + 329 + 54,
				buttonPose[2], buttonPose[3])) {
			BaseScene.playSound(116);
			if (!panel.hasDialogs()) {
				FrameEffect effect = new FrameEffect(x, y, posX + 120 + 91, posY
						+ 329 + 54, 73, this);

				panel.addDialog(effect);
			}
		}

		return true;
	}

}
