/*
 * Holds the game's global state in static fields shared by the GL thread, the tick thread and job
 * threads: logical screen and viewport sizes, scale factors, pause state and the held key. Input
 * from GameApplication arrives through the static on* methods. These shift coordinates so the
 * canvas centre is the origin and forward them to the current BaseScene. The touch and key
 * handlers ignore events while a GameThread job runs, except for the held-key reset in onKeyUp.
 * setupScreen must run after the screen size is set, because it copies that size.
 */
package com.privozo.game;

import com.privozo.data.Resource;
import com.privozo.game.com.GameManager;
import com.privozo.game.com.SdkCallback;
import com.privozo.ui.special.FlagHolder;
import com.privozo.util.DataUtil;
import com.privozo.util.KeyMapper;

public final class GameCore {
	   public BaseScene currentScreen = null;
	   public static byte screenMode = 1;
	   public static byte gameSpeed = 1;
	   public static short screenWidth = 0;
	   public static short screenHeight = 0;
	   public static short lastWidth = 0;
	   public static short lastHeight = 0;
	   public static short viewportWidth = 0;
	   public static short viewportHeight = 0;
	   /**
	    * Scale times 1000 as written by GameApplication.resize; it stays 1 until a scaling branch
	    * runs.
	    */
	   public static int scaleXMilli = 1;
	   public static int scaleYMilli = 1;
	   public static boolean paused = false;
	   public static boolean initialized = false;
	   public static GameCore instance = null;
	   public static int extraCount = 0;
	   public static int targetFps = 30;
	   public static int tickIndex = 0;
	   public static byte defaultMode = 2;
	   /**
	    * Key code currently held, or -111 for none; onKeyDown sets it and onKeyUp clears it.
	    */
	   public static int selectedKey = -111;
	   public static byte keyState = 0;
	   public static int frameTick = 0;
	   public static GameThread gameThread = null;
	   public static int canvasHeight = 0;
	   public static FlagHolder specialUi = null;
	   public static SdkCallback gameWindow = null;
	   /**
	    * Computed once when the class is loaded, from targetFps's first value: 1000 / 30 = 33.
	    * Later changes to targetFps do not update it.
	    */
	   public static final short frameDelayMs = (short) (1000 / GameCore.targetFps);
	   public static boolean useFixedSize = true;
	   /**
	    * Chooses how GameApplication.resize fits the design size to the window; the default 0
	    * takes none of its scaling branches.
	    */
	   public static int aspectMode = 0;
	   public static Resource currentData = null;
	   public static String statusCode = "";
	   public static boolean portrait = true;
	   public static int canvasWidth;
	   public static boolean debug = false;
	   
	   /**
	    * Loads the thread class by name through GameManager.newInstance; if it returns null,
	    * gameThread stays unchanged.
	    */
	   public GameCore()
	   {	     
	      Object thread=GameManager.newInstance("com.privozo.game.MyThread");

	      if (thread==null)
	      {
	      }
	      else
	      {
	    	  GameCore.gameThread=(GameThread)thread;
	      }

	   }
	   public static GameCore getInstance() {
	      return instance != null?instance:null;
	   }
	  
	

	   
	   public final void setCurrentScreen(BaseScene screen) {
	      this.currentScreen = screen;
	   }

	   /**
	    * Returns true only when it has just cleared the pause. The touch handlers then drop the
	    * touch that resumed the game instead of passing it to the screen.
	    */
	   private static boolean resumeIfPaused() {
	      boolean resumed = false;
	      if(paused) {
	         paused = false;
	         DataUtil.vibrateOn = false;
	         BaseScene.resumeSounds();
	         resumed = true;
	      }

	      return resumed;
	   }
	   /**
	    * Called from the first resize, after the sizes are worked out. It sets DataUtil.state from
	    * the orientation, copies the size into the last-size and viewport fields, and opens the
	    * window class if it loads.
	    */
	   public static void setupScreen() {
	      if(portrait) {
	         DataUtil.state = 0;
	      } else {
	         DataUtil.state = 3;
	      }
	      	lastWidth=screenWidth;
	  		lastHeight=screenHeight;
	  		viewportWidth=screenWidth;
	  		viewportHeight=screenHeight;
	      Object window=GameManager.newInstance("com.privozo.game.MyWindows");
	      if(window==null)
	      {

	      }
	      else{
	    	  gameWindow=(SdkCallback)window;
	    	  gameWindow.onOpen();
	      }
	      
	   }
	   /**
	    * Offsets are measured from the canvas centre; for example, with canvasWidth 960 and
	    * canvasHeight 540, a touch at 480,270 arrives as 0,0.
	    */
	   public static void onTouchUp(int touchX, int touchY) {
	      if(!isJobRunning()) {
	         int offsetX = touchX - canvasWidth / 2;
	         int offsetY = touchY - canvasHeight / 2;
	         if(getInstance().currentScreen != null && !resumeIfPaused() && getInstance().currentScreen != null) {
	            getInstance().currentScreen.ui.peekTop();
	            getInstance().currentScreen.onTap(offsetX, offsetY);
	         }

	      }
	   }

	   /**
	    * The release goes to both onRelease overloads, first without the pointer id and then with
	    * it.
	    */
	   public static void onTouchUpWithPointer(int touchX, int touchY, int pointerId) {
	      if(!isJobRunning()) {
	         int offsetX = touchX - canvasWidth / 2;
	         int offsetY = touchY - canvasHeight / 2;
	         if(getInstance().currentScreen != null && !resumeIfPaused() && getInstance().currentScreen != null) {
	            getInstance().currentScreen.ui.peekTop();
	            getInstance().currentScreen.onRelease(offsetX, offsetY);
	            getInstance().currentScreen.onRelease(offsetX, offsetY, pointerId);
	         }

	      }
	   }

	   public static void onKeyDown(int keyCode) {
	      if(!isJobRunning()) {
	         // A key press while paused only clears paused, without the resumeSounds call that the
	         // touch path makes.
	         if(paused) {
	            paused = false;
	         } else if(getInstance().currentScreen != null) {
	            byte mappedKey = KeyMapper.translateKeyCode(keyCode);
	            byte mappedChar = KeyMapper.mapCharToKey(keyCode);
	            if(GameManager.initState == 1) {
	               selectedKey = -111;
	            }

	            // Only mapped keys 12 to 17 are recorded as held. In initState 1, chars 2, 4, 6
	            // and 8 are excluded; otherwise only keys for which getSoftKeyIndex returns -1 are
	            // recorded.
	            if(mappedKey != -111 && mappedKey > 11 && mappedKey < 18) {
	               if(GameManager.initState == 1) {
	                  if(mappedChar != 2 && mappedChar != 4 && mappedChar != 6 && mappedChar != 8) {
	                     selectedKey = keyCode;
	                  }
	               } else if(KeyMapper.getSoftKeyIndex(mappedKey) == -1) {
	                  selectedKey = keyCode;
	               }
	            }

	            // While GameManager.paused2 is set, mapped key 18 is also recorded as held.
	            if(GameManager.paused2 && mappedKey == 18) {
	               selectedKey = keyCode;
	            }

	            // Exceptions from the screen's handler are printed and not rethrown.
	            try {
	               getInstance().currentScreen.onKeyDown(keyCode);
	            } catch (Exception e) {
	              e.printStackTrace();
	            }

	         }
	      }
	   }

	   /**
	    * In initState 1, any key release clears the held key. Otherwise only the release of the
	    * recorded key does; releasing some other key leaves selectedKey unchanged.
	    */
	   public static void onKeyUp(int keyCode) {
	      if(GameManager.initState == 1) {
	         selectedKey = -111;
	         keyState = 0;
	      } else if(selectedKey == keyCode) {
	         selectedKey = -111;
	         keyState = 0;
	      }

	      // The held-key reset above runs even during a job, but onKeyUp is skipped then, and its
	      // exceptions are dropped silently.
	      if(getInstance().currentScreen != null && !isJobRunning()) {
	         try {
	            getInstance().currentScreen.onKeyUp();
	         } catch (Exception e) {
	         }
	      }

	   }

	   /**
	    * Follows the same path as onTouchUp.
	    */
	   public static void onTapAt(int touchX, int touchY) {
	      if(!isJobRunning()) {
	         int offsetX = touchX - canvasWidth / 2;
	         int offsetY = touchY - canvasHeight / 2;
	         if(getInstance().currentScreen != null && !resumeIfPaused() && getInstance().currentScreen != null) {
	            getInstance().currentScreen.ui.peekTop();
	            getInstance().currentScreen.onTap(offsetX, offsetY);
	         }

	      }
	   }

	   /**
	    * Skips the job check and the pause handling and passes the command straight to
	    * sceneHandler.
	    */
	   public static void dispatchCommand(int command) {
	      GameManager.sceneHandler.runCommand(command);
	   }

	   public static void onTouchDrag(int touchX, int touchY, int pointerId) {
	      if(!isJobRunning()) {
	         int offsetX = touchX - canvasWidth / 2;
	         int offsetY = touchY - canvasHeight / 2;
	         if(getInstance().currentScreen != null && !resumeIfPaused() && getInstance().currentScreen != null) {
	            getInstance().currentScreen.ui.peekTop();
	            getInstance().currentScreen.onDragged(offsetX, offsetY);
	            getInstance().currentScreen.onDragged(offsetX, offsetY, pointerId);
	         }

	      }
	   }

	   /**
	    * True while a GameThread job started by launch is in progress.
	    */
	   private static boolean isJobRunning() {
	      return GameThread.isRunning();
	   }
	}
