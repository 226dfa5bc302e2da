/*
 * Draws images, filled rectangles and text into a libGDX SpriteBatch, taking y as a top edge and
 * flipping it against the offsetY field to get the sprite's bottom edge. setBatch must supply the
 * batch, and initWhitePixel must run before fillRect or fillRectAlpha, which tint one shared white
 * texture. The image methods reshape the Resource's own Sprite in place (region, flip, rotation,
 * bounds, colour) and draw it at once, so one Sprite serves every call. drawSprite clips against
 * the stored rectangle and hands on to drawSpriteScaled; the region methods go through
 * drawTransformed, and a Resource size other than 100 scales the drawn size by size/100.
 */
package com.privozo.util.com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL10;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.privozo.data.Resource;
import com.privozo.data.TextureResource;
import com.privozo.util.FontManager;
import com.privozo.util.Painter;

public final class SpriteRenderer extends Painter
{
	public static float scale = 1.0f;
		
	public SpriteBatch batch;
	/**
	 * color holds 0xRRGGBB for fillRect and drawText; the clip fields are read only by drawSprite.
	 */
	public int color = 0, clipX, clipY, clipWidth, clipHeight, offsetX = 0, offsetY = 0;
	public Matrix4 transform = new Matrix4();
	public Matrix3 transform2D = new Matrix3();
	public Pixmap whitePixmap = null;

	/**
	 * Sets linear magnification and minification filtering on the 2D texture currently bound in
	 * GL; each draw method calls it before drawing.
	 */
	public static void setLinearFilter()
	{
		Gdx.graphics.getGLCommon().glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        Gdx.graphics.getGLCommon().glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	}
		
	@Override
	public final void  setColor (int color)
	{
		this.color = color;
	}
			
	/**
	 * offsetY is the origin every draw flips y against: with offsetY 480, an image 30 high at y 20
	 * gets its bottom edge at 480 - 20 - 30 = 430.
	 */
	public final void  setOffset (int x, int y)
	{		
		this.offsetX = x;
		this.offsetY = y;
	}
	
	@Override
	public final void  setClip(int x, int y, int w, int h)
	{			
		this.clipX = x;
		this.clipY = y;
		this.clipWidth = w;
		this.clipHeight = h;
	}
	
	public static TextureResource whiteTexture = null;
	
	/**
	 * Tints the shared white Sprite with color's channels and alpha, each divided by 256, then
	 * draws it with width by height bounds; color 0x804020 and alpha 128 give 0.5, 0.25, 0.125 and
	 * 0.5.
	 */
	@Override
	public final void  fillRectAlpha(int x, int y, int width, int height, int color, int alpha)
	{
		setLinearFilter();
				
		batch.getColor();
		// whiteTexture must have been created by initWhitePixel before this runs.
		Sprite sprite = (Sprite)whiteTexture.getData();
		if (sprite != null)
		{
			sprite.setColor(((color & 0xFF0000) >> 16) / 256f, ((color & 0xFF00) >> 8) / 256f, (color & 0xFF) / 256f, (float)alpha / 256f);
			this.drawSpriteScaled(whiteTexture, x, y, 0, 0, width, height);
		}	
	}
	
	public final void  setBatch(SpriteBatch batch)
	{
		this.batch = batch;
	}
	
	/**
	 * Draws only the part inside the clip rectangle. Example: clip 0, 0, 100, 100 and a 40 by 30
	 * image at -10, 20 give offsetX 10, offsetY 0, width 30 and height 30, so the region starting
	 * at 10, 0 is drawn at 0, 20.
	 */
	@Override
	public final void  drawSprite(Resource image, int x, int y)
	{
		setLinearFilter();
		image.getData();
		
		// These locals shadow the offset fields: they measure how far the image starts before the
		// clip's left and top edges, and serve both as the screen shift and as the region origin.
		int offsetX = 0, offsetY = 0;
		
		if (x <= clipX)
			offsetX = clipX - x;
		if (y <= clipY)
			offsetY = clipY - y;
		
		int width, height;
		
		width = height = 0;
		
		if (x < clipX)
		{
			// An image ending exactly at clipX passes this check with width 0, as does one
			// starting exactly at the right edge below.
			if (image.getWidth() + x < clipX)
				return;
			width = ((image.getWidth() + x) < (clipX + clipWidth)) ? (image.getWidth() + x - clipX) : clipWidth;			
		}
		
		else
		{
			if (x > clipX + clipWidth)
				return;
			width = ((image.getWidth() + x) < (clipX + clipWidth)) ? image.getWidth() : (clipX + clipWidth - x);							
		}
		 
		if (y < clipY)
		{
			if (image.getHeight() + y < clipY)
				return;
			height = ((image.getHeight() + y) < (clipY + clipHeight)) ? (image.getHeight() + y - clipY) : clipHeight;
		}
		else
		{
			if (y > clipY + clipHeight)
				return;
			height = ((image.getHeight() + y) < (clipY + clipHeight)) ? (image.getHeight()) : (clipY + clipHeight - y);
		}
		
		drawSpriteScaled(image, x + offsetX, y + offsetY, offsetX, offsetY, width, height);			
	}
	
	/**
	 * A null image or one with no Sprite data draws nothing; a Resource that is not a
	 * TextureResource makes the cast throw ClassCastException.
	 */
	@Override
	public final void  drawSpriteScaled(Resource image, int x, int y, int offX, int offY, int width, int height)
	{
		
		setLinearFilter();
		TextureResource texture = (TextureResource)image;
		
		if (texture == null)
			return;
		Sprite sprite = (Sprite)image.getData();
		
		if (sprite == null)
			return;
		float w = width, h = height, mx = x, my = y;
		
		
		sprite.setRegion(offX, offY, width, height);
		sprite.flip(false, false);
		sprite.setRotation(0);
		
		
		// size is a percentage: at size 150 a 40 by 30 region is drawn 60 by 45, and with offsetY
		// 480 and y 20 its bottom edge lands at 480 - 20 - 45 = 415.
		if (image.size != 100)
		{							
			sprite.setBounds(mx, offsetY - my - image.size * h / 100f, image.size * w / 100f, image.size * h / 100f);
		}
		else
			sprite.setBounds(mx, offsetY - my - h, w, h);	
		
		sprite.draw(batch);
		
	}
	
	@Override
	public final void  drawSpriteRegion (Resource image, int offX, int offY, int width, int height, int transform, int x, int y)
	{
		drawTransformed(image, offX, offY, width, height, transform, x, y, 255);
	}
	
	@Override
	public final void  drawSpriteRegionAlpha (Resource image, int offX, int offY, int width, int height, int transform, int x, int y, int alpha)
	{
		drawTransformed(image, offX, offY, width, height, transform, x, y, alpha);
	}
	
	// transform selects a rotation/flip; the position is corrected for the rotated texture size
	private void  drawTransformed (Resource image, int offX, int offY, int width, int height, int transform, int x, int y, int alpha)
	{
				
		TextureResource texture = (TextureResource)image;
		// image must be a non-null TextureResource whose data is a non-null Sprite.
		Sprite sprite = (Sprite)image.getData();
		
		setLinearFilter();	
		sprite.setRegion(offX, offY, width, height);
		sprite.setRotation(0);
		
		sprite.setColor(1, 1, 1, (float)alpha / 256f);
		
		// Scaling is integer and comes before the rotation shifts use width and height: at size
		// 150, 30 becomes 45 and 25 becomes 37.
		if (image.size != 100)
		{			
			width = width * image.size / 100;				
			height = height * image.size / 100;			
		}				
		
		float mx = x, my = y;
		// Shifts use the texture's width and height when keepPixmap is set, otherwise pow2Width
		// and pow2Height; a transform matching no case, 0 included, gets no shift. Example,
		// keepPixmap, 64 by 32 texture, height 32: mx moves by -(64 - 32) / 2 = -16 and my by (32
		// - 64) / 2 + 64 - 32 = 16, with each halving done in ints before the cast.
		if (transform == 5)
		{
			sprite.flip(false, false);
			sprite.setRotation(-90);
			if (TextureResource.keepPixmap)
			{
				mx -= (float)((texture.width - texture.height) / 2);
				my += (texture.height - texture.width) / 2 + texture.width - height;
			}
			else
			{
				mx -= (float)((texture.pow2Width - texture.pow2Height) / 2);
				my += (texture.pow2Height - texture.pow2Width) / 2 + texture.pow2Width - height;
			}
		}
		else if (transform == 3)
		{
			sprite.flip(false, false);
			sprite.setRotation(-180);
			if (TextureResource.keepPixmap)
			{
				mx -= (float)(texture.width - width);
				my += texture.height - height;
			}
			else
			{
				mx -= (float)(texture.pow2Width - width);
				my += texture.pow2Height - height;
			}
		}
		else if (transform == 6)
		{
			sprite.flip(false, false);
			sprite.setRotation(-270);
			if (TextureResource.keepPixmap)
			{
				mx -= (float)((texture.width - texture.height) / 2 + (texture.height - height));
				my -= (float)((texture.width - texture.height) / 2 + height - width);
			}
			else
			{
				mx -= (float)((texture.pow2Width - texture.pow2Height) / 2 + (texture.pow2Height - height));
				my -= (float)((texture.pow2Width - texture.pow2Height) / 2 + height - width);
			}
		}
		else if (transform == 7)
		{
			sprite.flip(true, false);
			sprite.setRotation(-90);
			if (TextureResource.keepPixmap)
			{
				mx -= (float)((texture.width - texture.height) / 2);
				my += (texture.width - texture.height) / 2 + texture.height - height;
			}
			else
			{
				mx -= (float)((texture.pow2Width - texture.pow2Height) / 2);
				my += (texture.pow2Width - texture.pow2Height) / 2 + texture.pow2Height - height;
			}
		}

		else if (transform == 1)
		{
			sprite.flip(false, true);
			sprite.setRotation(0);
		}
		
		else if (transform == 4)
		{
			sprite.flip(true, false);
			sprite.setRotation(-270);
			if (TextureResource.keepPixmap)
			{
				mx -= (float)((texture.width - texture.height) / 2) + texture.height - height;
				my -= (float)((texture.width - texture.height) / 2) + height - width;
			}
			else
			{
				mx -= (float)((texture.pow2Width - texture.pow2Height) / 2) + texture.pow2Height - height;
				my -= (float)((texture.pow2Width - texture.pow2Height) / 2) + height - width;
			}
		}
		else if (transform == 2)
		{
			sprite.flip(true, false);
			sprite.setRotation(0);
		}
		else if (transform == 1)
		{
			sprite.flip(false, true);
			sprite.setRotation(0);
		}
		
		// Same y flip against offsetY as drawSpriteScaled, using the scaled height. The colour is
		// reset to opaque white afterwards so the shared sprite is not left translucent.
		sprite.setBounds(mx , offsetY - height - my, width, height);
		sprite.draw(batch);
		sprite.setColor(1, 1, 1, 1);
	}
	
	/**
	 * Later calls do nothing once the static texture exists, so whitePixmap is set only on the
	 * instance that made it.
	 */
	public final void initWhitePixel()
	{
		if (whiteTexture == null)
		{
			// A 2x2 white texture tinted per call lets fillRectAlpha and fillRect draw solid colour. It
			// is created once and shared through the static field.
			whitePixmap = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
	        whitePixmap.setColor(Color.WHITE.r, Color.WHITE.g, Color.WHITE.b, Color.WHITE.a);
	        whitePixmap.fill();
	        whiteTexture = new TextureResource();
	        whiteTexture.setPixmap(whitePixmap);
		}
	}
	
	/**
	 * Tints the batch with the stored colour, draws through the JFont_Gdx behind
	 * FontManager.instance at offsetY - y with no text height subtracted, then passes the Color
	 * read beforehand back to setColor.
	 */
	@Override
	public final void  drawText(String text, int x, int y)
	{
		setLinearFilter();
		Color c = batch.getColor();
		
		// The colour is 0xRRGGBB, as setColor stores it for the other methods, drawn opaque.
		batch.setColor(((color & 0xFF0000) >> 16) / 255f, ((color & 0xFF00) >> 8) / 255f, (color & 0xFF) / 255f, 1f);
		((JFont_Gdx)FontManager.instance.impl).drawText(this, text, x, offsetY - y);
		batch.setColor(c);
	}
	
	@Override
	public final void  fillRect(int x, int y, int width, int height)
	{
		setLinearFilter();		
		batch.getColor();
		// whiteTexture is null until initWhitePixel runs, and getData on it before then throws
		// NullPointerException.
		Sprite sprite = (Sprite)whiteTexture.getData();
		if (sprite != null)
		{
			// Fills a rectangle: width and height are its size, as DrawUtil's callers pass them.
			// Alpha is fixed at 1, and the colour comes from setColor.
			sprite.setColor((float)((this.color & 0xFF0000) >> 16) / 256f, (float)((this.color & 0xFF00) >> 8) / 256f, (float)(this.color & 0xFF) / 256f, 1f);
			this.drawSpriteScaled(whiteTexture, x, y, 0, 0, width, height);						 
		}
	}
	
	/**
	 * img must have Sprite data. The scaling below is done in ints: at size 150 a 25-high region
	 * is drawn 37 high, and with offsetY 480 and y 20 its bottom edge lands at 423.
	 */
	@Override
	public final void  drawSpriteScaledAlpha(Resource img, int x, int y, int offX, int offY, int width, int height, int alpha)
	{		
		setLinearFilter();
		Sprite sprite = (Sprite)img.getData();
		
		sprite.setRegion(offX, offY, width, height);
		sprite.flip(false, false);
		sprite.setRotation(0);
		
		// alpha is applied over 256. The colour is reset to opaque white afterwards
		// so the shared sprite is not left translucent.
		sprite.setColor(1, 1, 1, (float)alpha / 256f);
		
		if (img.size != 100)
		{			
			sprite.setBounds(x, offsetY - y - img.size  * height / 100, img.size * width / 100, img.size * height / 100);
		}
		else
			sprite.setBounds(x, offsetY - y - height, width, height); 
		
		sprite.draw(batch);
		sprite.setColor(1, 1, 1, 1);
	}
}
