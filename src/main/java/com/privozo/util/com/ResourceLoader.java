/*
 * Declares the loading services the program relies on: opening streams and reading bytes by path,
 * creating or loading image Resources, lending and releasing Painters for them, saving named data,
 * and reporting load progress and availability.
 */
package com.privozo.util.com;

import com.privozo.data.Resource;
import com.privozo.util.Painter;

import java.io.DataInputStream;

public interface ResourceLoader
{
	public abstract Painter getPainter(Resource image);
	public abstract DataInputStream openStream(String path);
	public abstract void finishLoading();
	public abstract byte[] readBytes(String path);
	public abstract int getLoadProgress();
	public abstract Resource createImage(int width, int height);
	public abstract Resource loadImage(String path, Painter offscreen);
	public abstract Resource createImageFromBytes(byte[] bytes);
	public abstract void releasePainter(Painter painter);
	public abstract void saveData(String name, byte[] data);
	public abstract Resource createBlankImage(int width, int height);
	public abstract boolean isAvailable();
	public abstract byte[] readFileBytes(String name);
}
