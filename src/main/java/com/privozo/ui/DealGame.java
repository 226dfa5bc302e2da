/*
 * Action handler for in-game widget ids. After the base handling, most ids drop the top task and
 * push a freshly initialized dialog in its place. Id 1002 instead closes the menu and sends the
 * game thread to its custom start state. Id 1004 pushes its message dialog onto the current
 * screen's ui rather than onto taskManager. Ids not listed get only the base handling.
 */
package com.privozo.ui;

import com.privozo.game.GameCore;
import com.privozo.game.GameThread;
import com.privozo.game.com.GameManager;
import com.privozo.ui.dialog.BagMenu;
import com.privozo.ui.dialog.CoinSummary;
import com.privozo.ui.dialog.HelpMenu;
import com.privozo.ui.dialog.IntroScreen;
import com.privozo.ui.dialog.MainMenu;
import com.privozo.ui.dialog.BadgePanel;
import com.privozo.ui.dialog.PlayButton;
import com.privozo.ui.dialog.ActionMessage;
import com.privozo.ui.dialog.RewardDialog;
import com.privozo.ui.dialog.StoryPanel;
import com.privozo.ui.dialog.TimerBanner;
import com.privozo.ui.dialog.TitleScreen;

public class DealGame extends ActionHandler {
	public DealGame() {

	}
	@Override
	public final void dispatch(int id, Widget widget) {
		// Base handling runs first for every id, before any dialog is swapped.
		super.dispatch(id, widget);
		if (id == 1001) {
			// Removing before adding makes the new dialog replace the current one instead of
			// stacking on top of it.
			taskManager.removeTop();
			ActionMessage dialog = new ActionMessage((short) 2);
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 1002) {
			// 关闭菜单
			taskManager.removeTop();
			// The gauge is hidden before the state change, as dispatchMessage does.
			GameManager.gauge.hide();
			GameCore.gameThread.setState(GameThread.STATE_CUSTOM_START);
			System.out.println("关闭菜单");
		} else if (id == 1004) {
			taskManager.removeTop();
			ActionMessage dialog = new ActionMessage((short) 2);
			dialog.init();
			// Goes onto the current screen's ui, so this message appears outside taskManager.
			GameCore.getInstance().currentScreen.ui.addTask(dialog);
		} else if (id == 1005) {
			taskManager.removeTop();
			HelpMenu dialog = new HelpMenu();
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 1006) {
			taskManager.removeTop();
			BagMenu dialog = new BagMenu();
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 1007) {
			taskManager.removeTop();
			MainMenu dialog = new MainMenu();
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 1008) {
			taskManager.removeTop();
			CoinSummary dialog = new CoinSummary();
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 1009) {
			taskManager.removeTop();
			IntroScreen dialog = new IntroScreen();
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 1012) {
			taskManager.removeTop();
			TitleScreen dialog = new TitleScreen();
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 1014) {
			taskManager.removeTop();
			StoryPanel dialog = new StoryPanel();
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 1015) {
			taskManager.removeTop();
			BadgePanel dialog = new BadgePanel();
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 1016) {
			taskManager.removeTop();
			PlayButton dialog = new PlayButton();
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 1017) {
			taskManager.removeTop();
			// Id 1017 builds the same MainMenu as 1007.
			MainMenu dialog = new MainMenu();
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 1018) {
			taskManager.removeTop();
			TimerBanner dialog = new TimerBanner();
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 1019) {
			taskManager.removeTop();
			RewardDialog dialog = new RewardDialog();
			dialog.init();
			taskManager.addTask(dialog);
		}
	}
}
