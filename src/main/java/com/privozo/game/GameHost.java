package com.privozo.game;

/**
 * Host that takes the activity, opens URLs and reports the available memory in MB.
 */
public abstract class GameHost {
	public abstract void setActivity(Object payload);

	public abstract void openUrl(String url);

	public abstract int getAvailableMemoryMb();
}
