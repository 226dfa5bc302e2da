/*
 * Loading screen. drawIdle paints a black backdrop and a centred frame image (87). It then draws a
 * bar from image 88, filled to DataManager's load percent, and an animated actor riding the bar's
 * end. DataUtil.state 0 or 3 picks the layout. drawReady builds the actor lazily, once, and
 * onChanged resets the frame counter.
 */
package com.privozo.ui;

import com.privozo.data.Resource;
import com.privozo.data.ResourceCache;
import com.privozo.data.StageData;
import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.BaseSprite;
import com.privozo.engine.animation.AnimationPlayer;
import com.privozo.engine.animation.FrameData;
import com.privozo.game.GameCore;
import com.privozo.util.DataManager;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

public class GaugeTwo extends Drawable {

	public BaseSprite actor = null;
	
	public int frameCount = 0;
	
	@Override
	public final void onChanged() {
		frameCount = 0;
	}

	@Override
	public final void drawReady(Painter g) {
		DrawUtil.fillRectColor(g, 0, 0, GameCore.viewportWidth,
				GameCore.viewportHeight, 0);
		// The actor is created only once. The first value of short row 208 chooses between the two
		// sprite kinds, and both load animation 208.
		if (actor == null) {
			BaseSprite sprite;
			if (ResourceCache.getFirstCls(0).shortRows[208][0] == -1) {
				sprite = new AnimatedSprite(
						(StageData) ResourceCache.getAnim(208));
			} else {
				sprite = new AnimationPlayer(
						(FrameData) ResourceCache.getAnim(208));
			}
			sprite.attach(this, (short) -1);
			sprite.setPosition(GameCore.viewportWidth / 2,
					GameCore.viewportHeight / 2);
			actor = sprite;
		}
	}
	@Override
	public final void drawIdle(Painter g) {
		short[] backdropPose = ResourceCache.getIndexPose(87);
		short[] barPose = ResourceCache.getIndexPose(88);
		// Ensures the actor exists before drawAt. The backdrop is cleared again after it, so this
		// call only matters the first time.
		drawReady(g);
		DrawUtil.fillRectColor(g, 0, 0, GameCore.viewportWidth,
				GameCore.viewportHeight, 0);
		DrawUtil.drawIconAt(g, 87,
				(GameCore.viewportWidth - backdropPose[2]) / 2,
				(GameCore.viewportHeight - backdropPose[3]) / 2);
		frameCount++;
		int percent = DataManager.getLoadProgress();
		// Example: a bar image 220 px wide gives width 200. At 50 percent the actor sits 100 px
		// along the bar.
		int width = barPose[2] - 20;
		switch (DataUtil.state) {
		case 0:
			drawBar(g, (GameCore.viewportWidth - backdropPose[2]) / 2 - 3,
					225 + (GameCore.viewportHeight - backdropPose[3]) / 2, width,
					percent);
			// The actor follows the fill only above 4 percent; at 4 percent or less it is held at
			// the bar's start.
			if (percent > 4) {
				actor.drawAt(g, (GameCore.viewportWidth - backdropPose[2]) / 2 - 20
						+ percent * width / 100, 250 + (GameCore.viewportHeight - backdropPose[3])
						/ 2 + actor.getAnchorY(), (byte) 0);
			} else {
				actor.drawAt(g, (GameCore.viewportWidth - backdropPose[2]) / 2, 250 + (GameCore.viewportHeight - backdropPose[3]) / 2
						+ actor.getAnchorY(), (byte) 0);
			}
			break;
		case 3:
			width = barPose[2] - 68;
			drawBar(g, (GameCore.viewportWidth - backdropPose[2]) / 2 - 5, 200, width,
					percent);
			if (percent > 4) {
				actor.drawAt(g, (GameCore.viewportWidth - backdropPose[2]) / 2 - 15
						+ percent * width / 100, 230, (byte) 0);
			} else {
				actor.drawAt(g, (GameCore.viewportWidth - backdropPose[2]) / 2 - 3, 230,
						(byte) 0);
			}
			break;
		// Other states draw neither bar nor actor, but the actor still advances below.
		default:
			break;
		}
		actor.advance();
	}

	/**
	 * Scales the width by percent: width 200 at 30 percent fills 60 px. The body is drawn width
	 * minus 3 wide, then a final 3 px strip is taken from near the image's right end. Each draw is
	 * limited by its own clip. A fill of 0 draws nothing. Fills of 1 to 6 px always draw a fixed 6
	 * px: two 3 px strips.
	 */
	private static void drawBar(Painter g, int x, int y, int width, int percent) {
		width = (width * percent) / 100;
		if (width == 0) {
			return;
		}
		Resource image = ResourceCache.loadIndexedImage(88, g);
		if (width > 6) {
			DrawUtil.setClip(g, x, y, width - 3, image.getHeight());
			DrawUtil.drawTile(g, image, x, y, 0, 0, width - 3,
					image.getHeight());
			DrawUtil.setClip(g, x + width - 3, y, 3, image.getHeight());
			DrawUtil.drawTile(g, image, x + width - 3, y, -image.getWidth() + 3,
					0, 3, image.getHeight());
		} else {
			DrawUtil.setClip(g, x, y, 3, image.getHeight());
			DrawUtil.drawTile(g, image, x, y, 0, 0, 3, image.getHeight());
			DrawUtil.setClip(g, x + 3, y, 3, image.getHeight());
			DrawUtil.drawTile(g, image, x + 3, y, 0 - image.getWidth() + 6, 0,
					3, image.getHeight());
		}
	}
}
