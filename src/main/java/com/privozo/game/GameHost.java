package com.privozo.game;

/**
 * Host that takes a payload and a key and reports an integer state.
 */
public abstract class GameHost {
	public abstract void setPayload(Object payload);

	public abstract void setKey(String key);

	public abstract int getState();
}
