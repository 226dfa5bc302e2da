package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.ui.Widget;
import com.privozo.ui.special.FrameEffect;
import com.privozo.ui.text.TextPager;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * Centered dialog sized from pose 29. It shows fixed about text and one close button whose offset
 * depends on DataUtil.state.
 */
public final class AboutPanel extends Widget {
	String text = "";

	private TextPager textView;

	public AboutPanel(String text) {
		this.text = text;
	}

	@Override
	public final void init() {
		short[] pose = ResourceCache.getIndexPose(29);
		posX = (getScreenWidth() - pose[2]) / 2;
		posY = (getScreenHeight() - pose[3]) / 2;

		width = pose[2];
		height = pose[3];

		// This replaces whatever the constructor stored, so the constructor argument is never
		// shown once init has run.
		text = String.valueOf(TextPager.colorStart) + ((char) 18)
				+ "版本号 1.0\n内容提供:\n示例发行方\n" + "www.publisher.example\n"
				+ "合作开发:\n示例开发方\n" + "客服邮箱：\n" + "support@publisher.example\n"
				+ "客服电话:000-00000000";

		textView = new TextPager();
		// The wrap width leaves 80 px of frame margin. The pager height is taken from the bounds
		// that setText computed.
		textView.setText(this.text, this.width - 80, -1);
		textView.setBounds(new short[]{
				(short)posX,
				(short)posY,
				(short)(this.width - 80),
				textView.bounds[3],
		});
		textView.setClip(new short[] {
				0,
				0,
				(short) getScreenWidth(),
				(short) getScreenHeight()
		});
	}

	@Override
	public final void paint(Painter g) {
        paintAt(g, posX, posY);
	}
	
	@Override
	public final void paintAt(Painter g, int x, int y) {
		// Advances once per paint up to maxSteps. onTap ignores taps until maxSteps is
		// reached.
		if (stepCount < maxSteps)
			stepCount += 1;

		DrawUtil.drawIconAt(g, 29, x, y);
		// These offsets must match the hit boxes in onTap for the same state.
		if (DataUtil.state == 0)
			DrawUtil.drawIconAt(g, 21, x + 227, y + 385);
		else
			DrawUtil.drawIconAt(g, 21, x + 140, y + 250);
		// The text keeps to the panel's corner, also while the panel slides in.
		textView.bounds[0] = (short) x;
		textView.bounds[1] = (short) y;
		textView.draw(g);
	}

	@Override
	public final boolean onPointerReleased(int x, int y) {
		pressed = true;
		return true;
	}

	@Override
	public final boolean onTap(int x, int y) {
		if (stepCount >= maxSteps) {
			short[] pose = ResourceCache.getIndexPose(21);
			if (DataUtil.state == 0) {
				if (DataUtil.overlaps(x, y, 2, 2, posX + 227, posY + 385,
						pose[2], pose[3])) {
					BaseScene.playSound(116);
					// playSound runs on every hit, but an effect is pushed only when the panel
					// is idle, so quick repeat taps don't stack effects.
					if (!panel.hasDialogs()) {
						FrameEffect effect = new FrameEffect(x, y,
								posX + 227, posY + 385, 79,
								this);
						panel.addDialog(effect);
					}
				}
			} else {
				if (DataUtil.overlaps(x, y, 2, 2, posX + 140, posY + 250,
						pose[2], pose[3])) {
					BaseScene.playSound(116);
					if (!panel.hasDialogs()) {
						FrameEffect effect = new FrameEffect(x, y,
								posX + 140, posY + 250, 297,
								this);
						panel.addDialog(effect);
					}
				}
			}
		}
		return true;
	}
}
