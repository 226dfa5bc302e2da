/*
 * Implements ResourceLoader over libGDX file handles: asset paths go through
 * DataManager.buildModulePath and are read as internal files, while saves are local files. Every
 * image created or loaded becomes a TextureResource that wraps a Pixmap and is also appended to
 * loadedTextures. Loading progress and readiness come from the shared AssetManager, which this
 * class only queries and waits on.
 */
package com.privozo.util.com;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.privozo.data.Resource;
import com.privozo.data.TextureResource;
import com.privozo.util.DataManager;
import com.privozo.util.Painter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * ResourceLoader on libGDX files: game data and images are read from the assets under
 * /m&lt;state&gt;/, saves are local files. Images are decoded at once into pixmaps; their textures
 * are made on the render thread when GameApplication draws each new one (loadedTextures).
 */
public final class JFile_Gdx implements ResourceLoader {
	public static AssetManager assetManager = new AssetManager();
	/**
	 * toResource appends to this on every image made; this class never removes entries.
	 */
	public static Vector loadedTextures = new Vector();

	public static FileHandle resolveHandle(String path) {
		return Gdx.files.internal(DataManager.buildModulePath(path).substring(1));
	}

	private static Resource toResource(Pixmap pixmap) {
		TextureResource image = new TextureResource();
		image.setPixmap(pixmap);
		loadedTextures.addElement(image);
		return image;
	}

	public Painter getPainter(Resource image) {
		// Images are textures: there is no drawing into them.
		return null;
	}

	public DataInputStream openStream(String path) {
		byte[] data = readBytes(path);
		// The whole file is read into memory first; a missing asset gives null, not an exception.
		return data != null ? new DataInputStream(new ByteArrayInputStream(data)) : null;
	}

	public void finishLoading() {
		assetManager.finishLoading();
	}

	public byte[] readBytes(String path) {
		FileHandle handle = resolveHandle(path);
		return handle.exists() ? handle.readBytes() : null;
	}

	public int getLoadProgress() {
		// getProgress is a fraction from 0 to 1; for example, 0.456 becomes 45 after truncation.
		return (int) (assetManager.getProgress() * 100);
	}

	public Resource createImage(int width, int height) {
		return createBlankImage(width, height);
	}

	/**
	 * offscreen is not used: the pixmap is decoded right away from the asset.
	 */
	public Resource loadImage(String path, Painter offscreen) {
		FileHandle handle = resolveHandle(path);
		return handle.exists() ? toResource(new Pixmap(handle)) : null;
	}

	public Resource createImageFromBytes(byte[] bytes) {
		// The whole array is decoded as an encoded image file; bytes that are not one make the
		// Pixmap constructor fail.
		return toResource(new Pixmap(bytes, 0, bytes.length));
	}

	public void releasePainter(Painter painter) {
		// Nothing to release: getPainter hands out no painters.
	}

	public void saveData(String name, byte[] data) {
		// false overwrites any existing file instead of appending to it.
		Gdx.files.local(name).writeBytes(data, false);
	}

	public Resource createBlankImage(int width, int height) {
		return toResource(new Pixmap(width, height, Pixmap.Format.RGBA8888));
	}

	public boolean isAvailable() {
		// True once no assets remain queued; finishLoading blocks until that holds.
		return assetManager.getQueuedAssets() == 0;
	}

	/**
	 * Reads from local storage, where saveData writes, not from the assets.
	 */
	public byte[] readFileBytes(String name) {
		FileHandle handle = Gdx.files.local(name);
		return handle.exists() ? handle.readBytes() : null;
	}
}
