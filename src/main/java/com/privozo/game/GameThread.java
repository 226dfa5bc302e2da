/*
 * Runs one loading or scene-switch job at a time on a background thread, chosen by the state field
 * and the optional static argument. A caller sets state with setState or setStateAndData and then
 * calls launch. launch sets the static runFlag and starts a thread whose run dispatches on state,
 * then resets state to idle and clears runFlag. GameCore ignores touch and key input while runFlag
 * is 1. Several jobs install a new screen, poll DataManager every 100 ms until it is available,
 * then reset GameManager.gauge and restart GameManager.specialUi.
 */
package com.privozo.game;

import com.privozo.data.MapStorage;
import com.privozo.data.ResourceCache;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataManager;
import com.privozo.util.DataUtil;

public abstract class GameThread extends Thread{
    public static final byte STATE_OPEN_MENU = 1;
    public static final byte STATE_ENTER_LEVEL = 2;
    public static final byte STATE_OPEN_SUBMENU = 3;
    public static final byte STATE_IDLE = 0;
    public static final byte STATE_SAVE_LEVEL = 5;
    public static final byte STATE_LOAD_AND_SHOW = 6;
    public static final byte STATE_OPEN_MENU_WITH_FLAG = 7;
    public static final byte STATE_RESTART_GAME = 9;
    public static final byte STATE_CUSTOM_START = 10;
    public byte state = 0;
    public byte subState = 0;
    /**
     * Static, so every instance shares it. Jobs read an int[] whose first element is the map or
     * stage id, and use 0 when it is not an int[]. An empty int[] makes the read throw, and run's
     * catch prints it.
     */
    public static Object argument = null;
    /**
     * Volatile because job threads write it and GameCore reads it from other threads; 1 means a
     * job is in progress.
     */
    public static volatile byte runFlag = 0;

    public static boolean isRunning() {
        return runFlag == (byte)1;
    }

    public final void setState(byte theState) {
        this.state = theState;
    }

    public final void setStateAndData(byte state, Object arg)
    {
        this.state = state;
        argument = arg;
    }

    /**
     * Releases the menu animations, closes the window if there is one, then loads the map with id
     * argument[0]. If loadMap returns null, the job falls back to loadAndShow, which builds the
     * scene through the subclass's load instead.
     */
    private void enterLevel() {
        MainMenuScreen.releaseAnimations();
        if(GameCore.gameWindow!=null)
        {
        	GameCore.gameWindow.onClose();
        }
        GameController game = MapStorage.loadMap(argument instanceof int[] ?
        		((int[])argument)[0] : 0);
        if (game != null) {
        	GameCore.getInstance().setCurrentScreen(game);
            DataManager.finishLoading();
            // Polls every 100 ms until DataManager.isAvailable returns true; an interrupt is
            // printed and polling goes on.
            while (!DataManager.isAvailable())
            {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            GameManager.gauge .reset();
            GameManager.specialUi .start(-1, (byte) 2);
            if(GameManager.sdkMain!=null)
            {
            	GameManager.sdkMain.enableAdCycle();
            }
            game.onHide();
        }
        else
        {
            loadAndShow();
        }
    }

    /**
     * Calls the subclass's prepare and waits for data. It restarts specialUi only when
     * DataUtil.isNormalState is true, and resets the gauge either way.
     */
    private void restartGame() {
        prepare();
        DataManager.finishLoading();
        while (!DataManager.isAvailable()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(DataUtil.isNormalState())
        {
        	 GameManager.gauge .reset();
             GameManager.specialUi .start(-1, (byte) 2);
        }
        else
        {
        	 GameManager.gauge .reset();
        }
       
    }

    private static void openMenu() {
        // When ResourceCache.manLoaded is false, image slots 600 through 3999 are cleared before
        // the menu is built.
        if (!ResourceCache.manLoaded) {
            int i = 600;
            while (i < 4000) {
                ResourceCache.images[i] = null;
                ++i;
            }
        }
        Object loadedMenu = GameManager.newInstance("com.iptv.IptvMenu");
        MainMenuScreen menu;
        // Uses the menu class loaded by name if it exists, and otherwise a plain MainMenuScreen.
        if (loadedMenu != null) {
        	 menu = (MainMenuScreen) loadedMenu;
        }
        else
        {
        	menu = new MainMenuScreen();
        }
        // onUpdate runs before the menu becomes the current screen, so the tick thread never ticks
        // a menu that has not yet been updated.
        menu.onUpdate();
     
        
        GameCore.getInstance().setCurrentScreen(menu);
        DataManager.finishLoading();
        while(!DataManager.isAvailable())
        {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        GameManager.gauge .reset();
       
        GameManager.specialUi .start(-1, (byte) 2);
      
        // Opening the menu disables the ad cycle, while enterLevel and loadAndShow enable it.
        if(GameManager.sdkMain!=null)
        {
        	GameManager.sdkMain.disableAdCycle();
        }
    }

    /**
     * Works like enterLevel, but the scene comes from the subclass's load. onHide is then called
     * on whatever screen GameCore holds after loading.
     */
    private void loadAndShow() {
    	MainMenuScreen.releaseAnimations();
    	if(GameCore.gameWindow!=null)
        {
        	GameCore.gameWindow.onClose();
        }
        load();
        DataManager.finishLoading();
        while (!DataManager.isAvailable()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        GameManager.gauge .reset();
        
        GameManager.specialUi .start(-1, (byte) 2);
        if(GameManager.sdkMain!=null)
        {
        	GameManager.sdkMain.enableAdCycle();
        }
        GameCore.getInstance().currentScreen.onHide();
    }

    private static void openSubMenu() {
        // Acts only when argument is an int[] with exactly one element; any other argument makes
        // the job do nothing.
        if (argument instanceof int[]) {
            int[] stageArg = (int[])argument;
            if (stageArg.length == 1) {
                
                if (!ResourceCache.manLoaded) {
                    int i = 600;
                    while (i < 4000) {
                        ResourceCache.images[i] = null;
                        ++i;
                    }
                }
                GameController.enterStage(stageArg[0]);
               
                DataManager.finishLoading();
                while (!DataManager.isAvailable()) {
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                GameManager.gauge .reset();
                
                GameManager.specialUi .start(-1, (byte) 2);
                
            }
        }
    }

    public abstract void load();

    public abstract void prepare();

    public void onRun() {
    }

    /**
     * Synchronized on this instance, so two launch calls on the same object cannot both pass the
     * check. It does nothing while state is idle or a job is already running. The job runs on a
     * new Thread wrapping this object.
     */
    public final synchronized void launch() {
        if (this.state != STATE_IDLE && !isRunning()) {
            runFlag = 1;
            new Thread(this).start();
        }
    }

    public void run() {
        try {
        	GameCore.statusCode="01";
        	System.out.println("state-"+state);
        	// A state with no case here does nothing before the reset below.
        	switch (this.state) {
                case STATE_OPEN_MENU: {
                    openMenu();
                   
                    break;
                }
                case STATE_ENTER_LEVEL: {
                    enterLevel();
                 
                    break;
                }
                case STATE_OPEN_SUBMENU: {
                	 openSubMenu();
                   
                    break;
                }
                case STATE_RESTART_GAME: {
                    restartGame();
                
                    break;
                }
                case STATE_SAVE_LEVEL: {
                    // Saves only when the current screen is a GameController, but resets the gauge
                    // and restarts specialUi in every case.
                    int mapId =(argument instanceof int[] ? ((int[])argument)[0] : 0);
                    if (GameCore.getInstance().currentScreen instanceof GameController)
                    {
                        MapStorage.saveMap(mapId);
                    }
                    GameManager.gauge .reset();
                 
                    GameManager.specialUi .start(-1, (byte) 2);
                
                    break;
                }
                case STATE_LOAD_AND_SHOW: {
                	loadAndShow();
                 
                    break;
                }
                case STATE_OPEN_MENU_WITH_FLAG: {
                	 GameManager.gauge .reset();
                     
                     GameManager.specialUi .start(-1, (byte) 2);
                
                    break;
                }
                case STATE_CUSTOM_START:
                {
                	onRun();
                	break;
                }
            }
        }
        catch (Exception e) {
            // An exception from a job is printed and the reset below still runs, so runFlag is
            // cleared and input is accepted again.
            e.printStackTrace();
        }
        this.state = STATE_IDLE;
        runFlag = 0;
    }
}
