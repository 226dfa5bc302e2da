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

	public abstract void drawSprite(Resource sprite, int frameItem, int frameId);

	public abstract void drawSpriteScaled(Resource resource, int x, int y,
			int type, int horizontalReference, int verticalReference,
			int totalFrames);

	public abstract void drawSpriteRegion(Resource res, int id, int frame,
			int x, int y, int flags, int type, int width);

	public abstract void drawSpriteRegionAlpha(Resource resource,
			int spriteId, int x, int y, int frame, int type, 
			int frameKey, int qtdeFrames, int alpha);

	public abstract void drawText(String text, int x, int y);

	public abstract void fillRect(int x, int y, int xx, int yy);

	public abstract void drawSpriteScaledAlpha(Resource resource, 
			int frameId, int x, int y, int frame, int type, 
			int keyFrame, int qtdeFrames);

}
