/*
 * Panel callbacks for a running game. Resume exits through sceneHandler, and both showing and
 * hiding the menu push a type-3 message. Paging queues a ListCommand with action 30011 (down) or
 * 30010 (up) onto the current screen's ui. Returning to the main menu releases data, clears
 * full-screen mode, stops sounds 0 and 1, clears every task and starts the splash.
 */
package com.privozo.ui;

import com.privozo.game.BaseScene;
import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.ui.dialog.ListCommand;
import com.privozo.ui.dialog.ActionMessage;
import com.privozo.util.DataUtil;

public class DealTwo extends PanelListener {

	@Override
	public final void onResume() {
		GameManager.sceneHandler.exitGame();
	}
	@Override
	public final void onShowMenu(TaskManager taskManager) {
		ActionMessage dialog = new ActionMessage((short) 3);
		dialog.init();
		taskManager.addTask(dialog);
	}

	@Override
	public final void onPageDown() {
		ListCommand dialog = new ListCommand();
		dialog.init();
		// The actionId is set after init, so a value that init assigns gets overwritten.
		dialog.actionId = 30011;
		GameCore.getInstance().currentScreen.ui.queueAction(dialog);
	}

	@Override
	public final void onPageUp() {
		ListCommand dialog = new ListCommand();
		dialog.init();
		dialog.actionId = 30010;
		GameCore.getInstance().currentScreen.ui.queueAction(dialog);
	}

	@Override
	public final void onReturnToMain(TaskManager taskManager) {
		System.out.println("返回主菜单");
		GameManager.releaseData();
		DataUtil.fullScreen = false;
		BaseScene.stopSound(0);
		BaseScene.stopSound(1);
		// Tasks are cleared before the splash starts, so no dialog is left over when the menu
		// returns.
		taskManager.clearAll();
		GameManager.specialUi.start(4, (byte) 1);
	}

	@Override
	public final void onShowText(TaskManager taskManager, String about) {
		ActionMessage dialog = new ActionMessage(about);
		dialog.init();
		taskManager.addTask(dialog);
	}

	@Override
	public final void onHideMenu(TaskManager taskManager) {
		ActionMessage dialog = new ActionMessage((short) 3);
		dialog.init();
		taskManager.addTask(dialog);
	}
}
