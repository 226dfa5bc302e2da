/*
 * Static hub for the whole game: it holds global flags and the platform service objects, and it
 * routes painting and state changes to the game thread. loadSdkModules fills most service fields
 * by creating classes from their names, some of them with the platform suffix appended. Where a
 * class can't be created, the field keeps its earlier value. It then loads the saved key bytes and
 * the images, and starts sound. The paint methods choose between the splash animation, the loading
 * gauge and the current screen. dispatchMessage hides the gauge and hands a state, and sometimes
 * data, to the game thread. Subclasses supply the platform actions: pause, exit, open a URL and
 * run a command.
 */
package com.privozo.game.com;

import com.privozo.data.Figure;
import com.privozo.data.MapStorage;
import com.privozo.data.action.ActionHelper;
import com.privozo.data.action.Step;
import com.privozo.engine.EngineBase;
import com.privozo.engine.StageHandler;
import com.privozo.game.GameCore;
import com.privozo.game.GameThread;
import com.privozo.sdk.PaymentHandler;
import com.privozo.ui.Drawable;
import com.privozo.ui.special.FlagHolder;
import com.privozo.ui.special.FrameAnimation;
import com.privozo.util.DataManager;
import com.privozo.util.DrawTarget;
import com.privozo.util.DrawUtil;
import com.privozo.util.KeyMapper;
import com.privozo.util.Painter;
import com.privozo.util.SoundEngine;
import com.privozo.util.com.RenderTarget;
import com.privozo.util.com.ResourceLoader;

public abstract class GameManager {

	public static byte channel = 2;
	public static int currentIndex = 0;
	public static int initState = 0;
	public static boolean soundOn = true;
	public static boolean sdkReady = false;
	public static boolean debugMode = false;
	public static boolean paused2 = false;
	public static boolean musicOn = false;
	public static boolean vibrate = false;
	public static boolean gameOver = false;
	/**
	 * Appended to several class names in loadSdkModules, so "J2me" makes it look for classes such
	 * as SoundManager_J2me and SendSMS_J2me.
	 */
	public static String platform = "J2me";
	/* 平台 */
	public static String version = "06";
	public static byte state = 0;
	public static boolean fastMode = false;
	public static SoundEngine soundManager = null;
	/* 声音控制 */
	public static SdkBase sdkMain = null;
	/* 销售系统 */
	public static SdkBase umengSdk = null;
	/* 友盟数据检测 */
	public static GameManager sceneHandler = null;
	/* 回调 */
	public static Drawable gauge = new Drawable();
	/* 游戏进度条 */
	public static FrameAnimation specialUi = new FrameAnimation();
	/* 闪屏UI */
	public static Step recordStore = null;
	/* 管理 - 管理游戏进度 */
	public static StageHandler calculator = null;
	/* 计算 */
	public static PaymentHandler buyer = null;
	/* 消费解锁 */
	public static RenderTarget smsSender = null;
	/* 发短信 */
	public static EngineBase mapEngine = null;
	/* 游戏引擎 */
	public static byte lastKey = 0;
	/**
	 * Filled once by loadSdkModules when initState is 0, either with the saved bytes or with an
	 * empty 5-byte buffer.
	 */
	public static byte[] keyBuffer = null;
	public static boolean paused = false;
	/**
	 * Turns a mode code into a game-thread state after hiding the gauge. Mode 1 passes no data,
	 * and modes 2, 4, 5 and 6 forward data. Any other mode changes nothing, and the gauge stays as
	 * it was.
	 */
	public static void dispatchMessage(int mode, Object data) {
		if (mode == 1) {
			gauge.hide();
			GameCore.gameThread.setState(GameThread.STATE_LOAD_AND_SHOW);
		} else if (mode == 6) {
			gauge.hide();
			GameCore.gameThread.setStateAndData(GameThread.STATE_ENTER_LEVEL, data);
		} else if (mode == 2) {
			gauge.hide();
			GameCore.gameThread.setStateAndData(GameThread.STATE_OPEN_SUBMENU, data);
		} else if (mode == 4) {
			gauge.hide();
			GameCore.gameThread.setStateAndData(GameThread.STATE_OPEN_MENU, data);
		} else if (mode == 5) {
			gauge.hide();
			GameCore.gameThread.setStateAndData(GameThread.STATE_SAVE_LEVEL, data);
		} else if (mode == 6) {
			gauge.hide();
			GameCore.gameThread.setStateAndData(GameThread.STATE_ENTER_LEVEL, data);
		}
	}
	/**
	 * Draws only the modal layer: the splash while its state is 1, otherwise the gauge if it is
	 * active. It returns true when it drew, so the caller can skip the scene. It returns false
	 * without touching the game thread.
	 */
	public static boolean paintDialog(Painter g) {
		if (specialUi.getState() == 1) {
			specialUi.play(g);
			if (GameCore.gameThread != null) {
				GameCore.gameThread.launch();
			}
		} else if (gauge.isActive()) {
			gauge.draw(g);
			if (GameCore.gameThread != null) {
				GameCore.gameThread.launch();
			}
		} else {
			return false;
		}
		return true;
	}
	/**
	 * Calls the no-argument constructor of the named class. Any Exception, such as a missing class
	 * or no usable constructor, is printed and turned into null, so each caller simply keeps its
	 * default.
	 */
	public static Object newInstance(String classPath) {
		try {
			return Class.forName(classPath).newInstance();
		} catch (Exception e) {
			System.out.println("没有找到 - 类- " + classPath + ".java");
		}
		return null;
	}
	/**
	 * Paints the screen's overlay first, then the quick splash on top while the splash state is 2,
	 * and then launches the thread.
	 */
	public static void paintOverlay(Painter g) {
		if (GameCore.getInstance().currentScreen != null) {
			GameCore.getInstance().currentScreen.paintOverlay(g);
		}
		if (specialUi.getState() == 2) {
			specialUi.playQuick(g);
		}
		if (GameCore.gameThread != null) {
			GameCore.gameThread.launch();
		}
	}
	public static void paintScene(Painter g) {
		if (GameCore.getInstance().currentScreen != null) {
			GameCore.getInstance().currentScreen.onPaint(g);
		}
	}
	/**
	 * Uses the same order as paintDialog but falls back to painting the whole screen. The null
	 * guard matters because loadSdkModules can replace gauge with a loaded object.
	 */
	public static void paintAll(Painter g) {
		if (specialUi == null || gauge == null) {
			return;
		}
		if (specialUi.getState() == 1) {
			specialUi.play(g);
			if (GameCore.gameThread != null) {
				GameCore.gameThread.launch();
			}
		} else if (gauge.isActive()) {
			gauge.draw(g);
			if (GameCore.gameThread != null) {
				GameCore.gameThread.launch();
			}
		} else {
			if (GameCore.getInstance().currentScreen != null) {
				GameCore.getInstance().currentScreen.paint(g);
			}
			if (specialUi.getState() == 2) {
				specialUi.playQuick(g);
			}
			if (GameCore.gameThread != null) {
				GameCore.gameThread.launch();
			}
		}
	}
	/**
	 * Each service is looked up in turn. A missing class leaves its field untouched, so the
	 * defaults (for example the plain Drawable gauge) remain in use. Sound is initialized last,
	 * after the images have been loaded.
	 */
	public static void loadSdkModules() {
		/*
		 * 声音管理
		 */
		Object soundObject = newInstance("com.privozo.util.com.SoundManager_"
				+ platform);
		if (soundObject != null) {
			GameManager.soundManager = (SoundEngine) soundObject;
		}
		/*
		 * 读取二进制文件
		 */
		Object resourceObject = newInstance("com.privozo.util.com.JFile_"
				+ platform);
		if (resourceObject != null) {
			DataManager.backend = (ResourceLoader) resourceObject;
		}
		/*
		 * 读取二进制文件
		 */
		resourceObject = newInstance("com.iptv.IptvRecords");
		if (resourceObject != null) {
			DataManager.fallbackBackend = (ResourceLoader) resourceObject;
		}
		/*
		 * 加载键盘映射
		 */
		KeyMapper.initKeyCodes();
		
		
		/*
		 * 销售SDK 检测
		 */
		 Object sdkObject = newInstance("com.privozo.game.com.Sdk_game");
		// A loaded class of the wrong type throws ClassCastException here, because newInstance
		// only catches failures inside its own call.
		if (sdkObject != null) {
			sdkMain = (SdkBase) sdkObject;
		}
		/*
		 * 友盟SDK 检测
		 */
		Object umengObj = newInstance("com.privozo.game.com.Umeng_Sdk");
		if (umengObj != null) {
			umengSdk = (SdkBase) umengObj;
		}
		/**
		 * 加载JDraw
		 */
		Object objLoaded = newInstance("com.privozo.util.JDraw_Two");
		if (objLoaded != null) {
			DrawUtil.backBuffer = (DrawTarget) objLoaded;
		}
		/**
		 * 加载 虚拟键盘
		 */
		objLoaded = newInstance("com.privozo.ui.special.VirtualKeyBoard_two");
		if (objLoaded != null) {
			GameCore.specialUi = (FlagHolder) objLoaded;
		}
		/**
		 * 加载 动画实例化
		 */
		objLoaded = newInstance("com.privozo.data.Figure_two");
		if (objLoaded != null) {
			Figure.actionHelper = (ActionHelper) objLoaded;
		}
		/**
		 * 加载 计算
		 */
		objLoaded = newInstance("com.privozo.engine.Calculate_two");
		if (objLoaded != null) {
			calculator = (StageHandler) objLoaded;
		}
		/**
		 * 加载 游戏记录
		 */
		objLoaded = newInstance("com.privozo.data.GameRecords_two");
		if (objLoaded != null) {
			recordStore = (Step) objLoaded;
		}
		/**
		 * 加载 消费处理
		 */
		objLoaded = newInstance("com.privozo.sdk.Buy");
		if (objLoaded != null) {
			buyer = (PaymentHandler) objLoaded;
		}
		/**
		 * 加载 进度条
		 */
		objLoaded = newInstance("com.privozo.ui.GaugeTwo");
		if (objLoaded != null) {
			// Replaces the default Drawable created at field initialization, so the paint methods
			// from here on draw this loaded gauge.
			gauge = (Drawable) objLoaded;
		}
		/**
		 * 加载 游戏引擎
		 */
		objLoaded = newInstance("com.privozo.engine.MapEngine_two");
		if (objLoaded != null) {
			mapEngine = (EngineBase) objLoaded;
		}
		/**
		 * 加载 SMS处理
		 */
		objLoaded = newInstance("com.privozo.util.com.SendSMS_" + platform);
		if (objLoaded != null) {
			smsSender = (RenderTarget) objLoaded;
		}
		/**
		 * 加载 存储
		 */
		if (GameManager.initState == 0) {
			
				byte[] bytes = DataManager.readRawBytes(GameManager.version+"xjh");
				// No saved data gives a zeroed 5-byte buffer, so later code never sees a null
				// keyBuffer after this point.
				if (bytes==null) {
					GameManager.keyBuffer = new byte[5];
				}else{
					GameManager.keyBuffer = bytes;
				}
			
		}

		FrameAnimation.loadImages();
		// soundManager stays null when no sound class for this platform could be created, so
		// initialize is skipped.
		if (GameManager.soundManager != null) {
			GameManager.soundManager.initialize();
		}
	}
	/**
	 * Writes out anything MapStorage still holds pending; DealTwo calls it before going back to
	 * the main menu.
	 */
	public static void releaseData() {
		MapStorage.flushPending();
	}
	/**
	 * Available memory in MB; -1 unless a subclass overrides it.
	 */
	public int getAvailableMemoryMb() {
		return -1;
	}
	public abstract void pauseGame();
	public abstract void exitGame();
	public abstract void openUrl(String url);
	public abstract void runCommand(int command);

	
}
