package com.privozo.game;

/**
 * Holds a reference to a scene.
 */
public final class ScreenHolder {

	/**
	 * The held scene.
	 */
	 public BaseScene screen;

	/**
	 * Starts empty; callers assign screen later.
	 */
	public ScreenHolder() {
		this.screen = null;
	}
}
