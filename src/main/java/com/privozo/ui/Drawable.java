/*
 * Base for a full-screen layer driven by three flags. draw does nothing until show or hide
 * activates it. Once active, it paints drawReady when ready, or clears the screen to color 0 and
 * paints drawIdle when not ready and not hidden.
 */
package com.privozo.ui;

import com.privozo.game.GameCore;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

// 通用
public class Drawable {
	private boolean active = false;
	
	public boolean hidden = false;
	
	public boolean ready = false;
	
	public int frame = 0;
	
	public int level = 0;
	
	public void onChanged() {
		return;
	}
	
	public void drawReady(Painter painter) {
		return;
	}
	
	public final void show() {
		ready = true;
		active = true;
		
		onChanged();
	}
	
	public void drawIdle(Painter painter) {
		return;
	}
	
	// 隐藏
	public final void hide() {
		hidden = false;
		active = true;
		
		onChanged();
	}
	
	// 绘制
	public final void draw(Painter painter) {
		if (active) {
			if (ready) {
				drawReady(painter);
			} else if (!hidden) {
				DrawUtil.fillRectColor(painter, 0, 0, GameCore.screenWidth, GameCore.screenHeight, 0);
				drawIdle(painter);
			}
		}
	}
	
	// 清空
	public final void reset() {
		// Returns the layer to the inactive state, so draw paints nothing until show or hide is
		// called.
		frame = 0;
		ready = false;
		active = false;
	}
	
	// 是否激活
	public final boolean isActive() {
		return active;
	}
}
