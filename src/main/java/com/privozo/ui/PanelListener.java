/*
 * Callbacks raised by a panel. Page up and page down default to doing nothing, and every other
 * callback must be implemented. DealTwo is one implementation.
 */
package com.privozo.ui;

public abstract class PanelListener {

	public abstract void onResume();

	public abstract void onShowMenu(TaskManager taskManager);

	public abstract void onShowText(TaskManager taskManager, String about);
	
	public void onPageDown() {
	}
	
	public abstract void onHideMenu(TaskManager taskManager);

	public void onPageUp() {
	}

	public abstract void onReturnToMain(TaskManager taskManager);
}
