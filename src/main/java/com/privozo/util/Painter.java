package com.privozo.util;

import com.privozo.data.Resource;

/**
 * Abstract drawing surface that subclasses implement. Only fillRectAlpha takes its own color and
 * alpha. The other calls get no color argument, and setClip gets neither color nor alpha.
 */
public abstract class Painter {
	public abstract void setColor(int color);

	public abstract void setClip(int x, int y, int w, int h);

	public abstract void fillRectAlpha(int x, int y, int w, int h, int color,
			int alpha);

	public abstract void drawSprite(Resource image, int x, int y);

	public abstract void drawSpriteScaled(Resource image, int x, int y,
			int offX, int offY, int width,
			int height);

	public abstract void drawSpriteRegion(Resource image, int offX, int offY,
			int width, int height, int transform, int x, int y);

	public abstract void drawSpriteRegionAlpha(Resource image,
			int offX, int offY, int width, int height, int transform, 
			int x, int y, int alpha);

	public abstract void drawText(String text, int x, int y);

	public abstract void fillRect(int x, int y, int w, int h);

	public abstract void drawSpriteScaledAlpha(Resource image, 
			int x, int y, int offX, int offY, int width, 
			int height, int alpha);

}
