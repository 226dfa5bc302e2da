/*
 * Wraps one libGDX image as a Pixmap, Texture and Sprite, recording its size and the next
 * power-of-two sizes. getData builds the Texture and Sprite from the pixmap on demand, or rebinds
 * the sprite to an AssetManager texture when assetPath is set. release disposes all three, unloads
 * the asset and clears the fields, so getData then returns null until a new pixmap arrives.
 */
package com.privozo.data;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.privozo.util.com.JFile_Gdx;

public final class TextureResource extends Resource {
    public static boolean keepPixmap = true;
    public static boolean lazyLoad = true;
    public Sprite sprite;
    public Texture texture;
    public Pixmap pixmap;
    public int width;
    public int height;
    public int pow2Width;
    public int pow2Height;
    public int layer;
    public String assetPath;
    public boolean loaded;

    public TextureResource() {
        sprite = null;
        texture = null;
        pixmap = null;
        width = 0;
        height = 0;
        pow2Width = 0;
        pow2Height = 0;
        layer = 0;
        assetPath = null;
        loaded = false;
    }

    public static int nextPowerOfTwo(int value) {
        // Takes the floor of log2 and returns that power if it reaches value, else the next one (1
        // << maxShift + 1 shifts by maxShift + 1); e.g. 100 gives 6, 64 < 100, so 128, while 64
        // gives 64.
        int maxShift = (int) (Math.log(value) / Math.log(2.0));
        return (1 << maxShift >= value) ? (1 << maxShift) : (1 << maxShift + 1);
    }

    private void createSprite() {
        this.texture = new Texture(this.pixmap);
        // Linear filtering is applied to both minification and magnification.
        this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.sprite = new Sprite(this.texture);
    }

    @Override
    public final int getWidth() {
        return this.width;
    }

    @Override
    public final void setState(int state) {
        this.layer = state;
    }

    public final void setTexture(Texture tex) {
        this.texture = tex;
        this.texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        this.sprite = new Sprite(this.texture);
        this.width = tex.getWidth();
        this.height = tex.getHeight();
        this.pow2Width = nextPowerOfTwo(this.width);
        this.pow2Height = nextPowerOfTwo(this.height);
    }

    // Pads the image to power-of-two size unless the source pixmap is kept as is
    public final void setPixmap(Object object) {
        Pixmap source = (Pixmap) object;
        this.width = (short) source.getWidth();
        this.height = (short) source.getHeight();
        this.pow2Width = nextPowerOfTwo(this.width);
        this.pow2Height = nextPowerOfTwo(this.height);
        if (keepPixmap) {
            this.pixmap = source;
        } else if (this.pow2Width != this.width || this.pow2Height != this.height) {
            Pixmap resized = new Pixmap(this.pow2Width, this.pow2Height, Pixmap.Format.RGBA8888);
            resized.drawPixmap(source, 0, 0, 0, 0, this.width, this.height);
            this.pixmap = resized;
            // The padded copy replaces the source, which is disposed, so the caller's pixmap is
            // unusable afterwards.
            source.dispose();
        } else {
            this.pixmap = source;
        }
    }

    @Override
    public final int getHeight() {
        return this.height;
    }

    @Override
    public final Object getData() {
        // With lazyLoad off the sprite is built once from the pixmap and returned; without a
        // pixmap the result is null.
        if (!lazyLoad) {
            if (this.pixmap == null) {
                return null;
            }
            if (this.sprite == null) {
                createSprite();
            }
        } else if (this.pixmap != null && this.sprite == null) {
            createSprite();
        } else if (this.sprite != null && this.assetPath != null) {
            // Later calls with an asset path fetch the texture from the AssetManager each time,
            // which must already have finished loading it.
            Texture tex = JFile_Gdx.assetManager.get(this.assetPath, Texture.class);
            this.sprite.setTexture(tex);
        }

        return this.sprite;
    }

    @Override
    public final void release() {
        // No sprite exists yet when getData was never called for this resource.
        if (this.sprite != null) {
            this.sprite.getTexture().dispose();
        }
        this.sprite = null;
        if (this.texture != null) {
            this.texture.dispose();
        }

        this.texture = null;
        if (this.pixmap != null) {
            this.pixmap.dispose();
        }

        this.pixmap = null;
        if (this.assetPath != null) {
            JFile_Gdx.assetManager.unload(this.assetPath);
        }

        // Requests a collection after the native resources are freed.
        System.gc();
    }
}
