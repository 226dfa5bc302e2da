package com.privozo.data;

/**
 * Graphics settings read when the GL surface is created.
 */
public final class GraphicsConfig {
	// PNG images keep their own sizes, so textures need not be powers of two.
	public static boolean nonPotTextures = true;
}
