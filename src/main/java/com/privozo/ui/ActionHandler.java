/*
 * Turns numeric operation codes into game actions. handleKey is called from TaskManager.handleKey
 * with the code bound to a soft key. It takes a code from the scene when the task manager is idle,
 * or from the focused widget otherwise, and passes it to dispatch. Codes 10000 to 29999 open level
 * panels through TaskManager.loadLevel and 19999 fires. Codes 30000 and above switch sound and
 * music, swap to the main menu or forward to the loaded PanelListener, and code 0 closes the top
 * task.
 */
package com.privozo.ui;

import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.game.GameCore;
import com.privozo.game.MainMenuScreen;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataUtil;
import com.privozo.util.KeyMapper;

/**
 * Both listeners are created by class name; when newInstance returns null the field stays null
 * and every case that uses it does nothing.
 */
public class ActionHandler {
	/**
	 * TaskManager.attachScene sets this right after the handler is created. Level codes and code 0
	 * dereference it, so dispatching them before then throws NullPointerException.
	 */
	public TaskManager taskManager = null;

	public PanelListener dealListener = null;
	public PanelListener iptvListener = null;
	
	public ActionHandler() {
		Object listener = GameManager.newInstance("com.privozo.ui.DealTwo");
		if (listener != null) {
			dealListener = (PanelListener) listener;
		}
		
		// The cast throws ClassCastException if the loaded class is not a PanelListener.
		Object iptv = GameManager.newInstance("com.iptv.IptvDo");
		if (iptv != null) {
			iptvListener = (PanelListener) iptv;
		}
	}
	
	public void dispatch(int operateCode,Widget widget) {
		System.out.println("执行ID-" + operateCode);
		if (operateCode < 30000) {
			// The two level bands map to the same ids: 21003 and 11003 both call loadLevel(1003),
			// which reads config row 3.
			if (operateCode >= 21000) {
				
				taskManager.loadLevel(operateCode - 21000);
				
			} else if (operateCode >= 10000) {
				// For 19999, with no widget the fire key is sent through GameCore; otherwise the
				// widget gets key 18 with raw code -1. Code 19998 does nothing.
				if (operateCode == 19999) {
					if (widget == null) {
						GameCore.dispatchCommand(KeyMapper.keyFireCode);
					} else {
						widget.onKey(18, -1);
					}
				} else if (operateCode == 19998) {
					
				} else {
					
					taskManager.loadLevel(operateCode - 10000);
				}
			}
		} else {
			
			// Turning sound off calls onHide on the current screen, and turning it on calls
			// BaseScene.stopAllSounds. Codes 30012 and 30013 each toggle one flag the same way.
			switch (operateCode) {
			case 30001:
				DataUtil.soundOn = false;
				DataUtil.musicOn = false;
				
				GameCore.getInstance().currentScreen.onHide();
				break;
			case 30002:
				DataUtil.soundOn = true;
				DataUtil.musicOn = true;
				
				BaseScene.stopAllSounds();
				break;
			case 30003:
				// The text starts as this literal, then takes the first string of the current
				// page. Before GameCore is initialized, the alternate page table overrides it when
				// that table has the index.
				String info = "默认";
				
				if (ResourceCache.pageData != null && GameManager.currentIndex < ResourceCache.pageData.length) {
					info = ResourceCache.pageData[GameManager.currentIndex].strings[0];
				}
				
				if (!GameCore.initialized && ResourceCache.pageDataAlt != null && GameManager.currentIndex < ResourceCache.pageDataAlt.length) {
					info = ResourceCache.pageDataAlt[GameManager.currentIndex].strings[0];
				}
				if (dealListener != null) {
					dealListener.onShowText(taskManager, info);
				}
				
				break;
			case 30005:
				if (dealListener != null) {
					dealListener.onHideMenu(taskManager);
				}
				break;
				
			case 30006:
				DataUtil.soundOn = false;
				DataUtil.musicOn = false;
				
				GameCore.getInstance().currentScreen.onHide();
				
				// onUpdate runs on the new screen before it is made current.
				MainMenuScreen screen2 = new MainMenuScreen();
				
				screen2.onUpdate();
				GameCore.getInstance().setCurrentScreen(screen2);
				
				break;
				
			case 30007:
				DataUtil.soundOn = true;
				DataUtil.musicOn = true;
				
				BaseScene.stopAllSounds();
				
				MainMenuScreen screen = new MainMenuScreen();
				
				screen.onUpdate();
				GameCore.getInstance().setCurrentScreen(screen);
				
				break;
			case 30008:
				if (dealListener != null) {
					dealListener.onShowMenu(taskManager);
				}
				break;
			case 30009:
				if (dealListener != null) {
					dealListener.onShowMenu(taskManager);
				}
				break;
			case 30010:
				if (dealListener != null) {
					dealListener.onResume();
				}
				break;
			case 30011:
				if (dealListener != null) {
					dealListener.onReturnToMain(taskManager);
				}
				// The ad view is shown even when no PanelListener was loaded.
				if (GameManager.sdkMain != null) {
					GameManager.sdkMain.showAdView();
				}
				break;
			case 30012:
				if (DataUtil.soundOn) {
					DataUtil.soundOn = false;
					
					GameCore.getInstance().currentScreen.onHide();
				} else {
					DataUtil.soundOn = true;
					
					BaseScene.stopAllSounds();
				}
				break;
			case 30013:
				if (DataUtil.musicOn) {
					DataUtil.musicOn = false;
					
					GameCore.getInstance().currentScreen.onHide();
				} else {
					DataUtil.musicOn = true;
					
					BaseScene.stopAllSounds();
				}
				break;
			case 30014:
				if (dealListener != null) {
					dealListener.onPageDown();
				}
				break;
			case 30015:
				if (dealListener != null) {
					dealListener.onPageUp();
				}
				break;
			case 30016:
				if (GameManager.sdkMain != null) {
				}
				
				break;
			case 30017:
				if (dealListener != null) {
				}
				break;
			default:
				break;
			}
		}
		
		// Code 0 passes through every branch above and reaches here, which pops the top of both
		// task queues.
		if (operateCode == 0) {
			taskManager.removeTop();
		}
	}
	
	/**
	 * Code 0 is ignored and 98 pops the top task. When the manager is idle, the scene supplies the
	 * action code; otherwise widget supplies it and must not be null.
	 */
	public final void handleKey(short operateCode, boolean primary, Widget widget) {
		if (operateCode != 0) {
			if (operateCode == 98) {
				taskManager.removeTop();
			} else {
				// When idle, the scene's width field acts as the primary soft-key code and its
				// height as the secondary one. With tasks open, the widget's actionId and
				// scrollOffset play those roles.
				if (taskManager.isIdle()) {
					if (primary) {
						dispatch(taskManager.gameScene.width, null);
					} else {
						dispatch(taskManager.gameScene.height, null);
					}
				} else {
					if (primary) {
						dispatch(widget.actionId, widget);
					} else {
						dispatch(widget.scrollOffset , widget);
					}
				}
			}
		}
	}
}
