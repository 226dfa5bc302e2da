package com.privozo.ui;

import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.ui.dialog.BagMenu;
import com.privozo.ui.dialog.CoinSummary;
import com.privozo.ui.dialog.HelpMenu;
import com.privozo.ui.dialog.IntroScreen;
import com.privozo.ui.dialog.MainMenu;
import com.privozo.ui.dialog.MenuScreen2;
import com.privozo.ui.dialog.PlayButton;
import com.privozo.ui.dialog.PopupPanel;
import com.privozo.ui.dialog.RewardDialog;
import com.privozo.ui.dialog.StoryPanel;
import com.privozo.ui.dialog.TimerBanner;
import com.privozo.ui.dialog.TitleScreen;

/**
 * Action handler for in-game dialogs. Most ids close the top dialog, then open a new one on the
 * same task manager.
 */
public class DealGame extends ActionHandler {
	public DealGame() {

	}
	/**
	 * The base dispatch runs first for every id. Unknown ids get only that.
	 */
	@Override
	public final void dispatch(int id, Widget switchMenu) {
		super.dispatch(id, switchMenu);
		if (id == 1001) {
			manager.removeTop();
			PopupPanel subsystems = new PopupPanel((short) 2);
			subsystems.init();
			manager.addTask(subsystems);
		} else if (id == 1002) {
			// 关闭菜单
			manager.removeTop();
			// The gauge is hidden before resuming. paintAll draws an active gauge in place of the
			// screen, so a gauge left showing would cover the scene.
			GameManager.gauge.hide();
			GameCore.sceneHandler.runCommand((byte) 10);
			System.out.println("关闭菜单");
		} else if (id == 1004) {
			// Unlike 1001, this adds the popup to the current screen's own UI instead of this
			// handler's manager.
			manager.removeTop();
			PopupPanel subsystems = new PopupPanel((short) 2);
			subsystems.init();
			GameCore.getInstance().currentScreen.ui.addTask(subsystems);
		} else if (id == 1005) {
			manager.removeTop();
			HelpMenu subsystems = new HelpMenu();
			subsystems.init();
			manager.addTask(subsystems);
		} else if (id == 1006) {
			manager.removeTop();
			BagMenu subsystems = new BagMenu();
			subsystems.init();
			manager.addTask(subsystems);
		} else if (id == 1007) {
			manager.removeTop();
			// Ids 1007 and 1017 both open MainMenu.
			MainMenu subsystems = new MainMenu();
			subsystems.init();
			manager.addTask(subsystems);
		} else if (id == 1008) {
			manager.removeTop();
			CoinSummary subsystems = new CoinSummary();
			subsystems.init();
			manager.addTask(subsystems);
		} else if (id == 1009) {
			manager.removeTop();
			IntroScreen subsystems = new IntroScreen();
			subsystems.init();
			manager.addTask(subsystems);
		} else if (id == 1012) {
			manager.removeTop();
			TitleScreen subsystems = new TitleScreen();
			subsystems.init();
			manager.addTask(subsystems);
		} else if (id == 1014) {
			manager.removeTop();
			StoryPanel subsystems = new StoryPanel();
			subsystems.init();
			manager.addTask(subsystems);
		} else if (id == 1015) {
			manager.removeTop();
			MenuScreen2 subsystems = new MenuScreen2();
			subsystems.init();
			manager.addTask(subsystems);
		} else if (id == 1016) {
			manager.removeTop();
			PlayButton subsystems = new PlayButton();
			subsystems.init();
			manager.addTask(subsystems);
		} else if (id == 1017) {
			manager.removeTop();
			MainMenu subsystems = new MainMenu();
			subsystems.init();
			manager.addTask(subsystems);
		} else if (id == 1018) {
			manager.removeTop();
			TimerBanner subsystems = new TimerBanner();
			subsystems.init();
			manager.addTask(subsystems);
		} else if (id == 1019) {
			manager.removeTop();
			RewardDialog subsystems = new RewardDialog();
			subsystems.init();
			manager.addTask(subsystems);
		}
	}
}
