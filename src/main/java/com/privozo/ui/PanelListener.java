package com.privozo.ui;

/**
 * Panel event callbacks. Page up and page down default to doing nothing.
 */
public abstract class PanelListener {

	public abstract void onResume();

	public abstract void onShowMenu(TaskManager alertSystem);

	public abstract void onShowText(TaskManager alertSystem, String about);
	
	public void onPageDown() {
	}
	
	public abstract void onHideMenu(TaskManager alertSystem);

	public void onPageUp() {
	}

	public abstract void onReturnToMain(TaskManager alertSystem);
}
