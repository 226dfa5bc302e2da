/*
 * Main-menu action handler. Unlike DealGame, it stacks each new dialog on top without removing the
 * current one. Id 104 opens a URL through sceneHandler, and id 105 shows the about text taken from
 * the current page data.
 */
package com.privozo.ui;

import com.privozo.data.ResourceCache;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameManager;
import com.privozo.ui.dialog.AboutPanel;
import com.privozo.ui.dialog.BackButton;
import com.privozo.ui.dialog.HelpMenu;
import com.privozo.ui.dialog.ShopMenu;

public class DealMenu extends ActionHandler {
	public DealMenu() {

	}
	@Override
	public final void dispatch(int id, Widget widget) {
		super.dispatch(id, widget);
		System.out.println("id=="+id);
		if (id == 101) {
			// Save data is initialized before the BackButton dialog is built.
			MyGame.initSaveData();
			BackButton dialog = new BackButton();
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 102) {
			// 商店菜单
			ShopMenu dialog = new ShopMenu();
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 104) {
			// Used when there is no page data or currentIndex is past its end; otherwise
			// strings[3] of that page supplies the URL.
			String url = "www.publisher.example";
			if (ResourceCache.pageData != null
					&& GameManager.currentIndex < ResourceCache.pageData.length) {
				url = ResourceCache.pageData[GameManager.currentIndex].strings[3];
			}
			GameManager.sceneHandler.openUrl(url);
		} else if (id == 105) {
			// An empty about text is used when the page data is missing or currentIndex is out of
			// range.
			String aboutText = "";
			if (ResourceCache.pageData != null
					&& GameManager.currentIndex < ResourceCache.pageData.length) {
				aboutText = ResourceCache.pageData[GameManager.currentIndex].strings[1];
			}
			AboutPanel dialog = new AboutPanel(aboutText);
			dialog.init();
			taskManager.addTask(dialog);
		} else if (id == 106) {
			HelpMenu dialog = new HelpMenu();
			dialog.init();
			taskManager.addTask(dialog);
		}else if (id == 1008) {
			// 商店
			ShopMenu dialog = new ShopMenu();
			dialog.init();
			taskManager.addTask(dialog);
		}
	}
}
