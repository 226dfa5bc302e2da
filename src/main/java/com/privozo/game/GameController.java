/*
 * A scene that draws the current map and relays input, drawing and ticks to an optional
 * GameCallback created by name in the constructor. Nearly all state is static, so it is shared
 * with any other code that uses these fields, and reset() clears most of it. Input handlers check,
 * in order: the game thread, the gauge, the dialog stack, the UI, and only then the handler. Each
 * onTick advances overlay sprites, stops early if the handler is busy, pops finished dialogs,
 * ticks the map's figures, fires tile events for the active object, counts down resource timers
 * and ends with handler.onStop.
 */
package com.privozo.game;

import com.privozo.data.BuffState;
import com.privozo.data.DefaultData;
import com.privozo.data.EventProcessor;
import com.privozo.data.Figure;
import com.privozo.data.ResourceCache;
import com.privozo.data.StageData;
import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.BattleAi;
import com.privozo.engine.MapRenderer;
import com.privozo.engine.BaseSprite;
import com.privozo.game.com.GameManager;
import com.privozo.ui.special.Placeholder;
import com.privozo.ui.special.QuizScene;
import com.privozo.ui.state.UiState;
import com.privozo.ui.text.MessageBox;
import com.privozo.util.DataUtil;
import com.privozo.util.Painter;

import java.util.Hashtable;
import java.util.Vector;

public final class GameController extends BaseScene {
	public static Figure pendingTarget = null;

	public static Figure selectedTarget = null;

	/**
	 * A non-empty list pauses unit AI in onTick.
	 */
	public static Vector pendingEvents = new Vector<>();

	// Dialog stack: MessageBox and UiState entries
	public static Vector dialogStack = new Vector<>();

	public static Vector queue = new Vector<>();

	public static Hashtable cache = new Hashtable<>();

	/**
	 * onTick skips this unit's AI and uses the tile under it to release event slots; it assumes
	 * currentMap is loaded whenever this is set.
	 */
	public static Figure activeObject = null;

	// Current map
	public static MapRenderer currentMap = null;

	// Sprites drawn on top of the scene
	public static Vector sprites = new Vector<>();

	public static Figure lastObject = null;

	/**
	 * reset() puts phase2 back to 0 and mode back to 1.
	 */
	public static short phase2 = 0;

	public static short limit = 50;

	public static byte mode = 1;

	public static Vector overlays = new Vector<>();

	public static BuffState store = new BuffState();

	public static Placeholder overlay = null;

	// Game-specific callbacks
	public static GameCallback handler = null;

	public QuizScene hud = null;

	public boolean paused = false;

	/**
	 * Loads the platform class and the game callback by name. When newInstance returns null, no
	 * callback is installed and every handler call below is skipped.
	 */
	public GameController() {
		// UI layout runs before the scene bounds are set.
		layoutUi();

		this.minWorldX = 3;
		this.minWorldY = 0;
		this.width = 1001;
		this.height = 1002;
		// The platform class name is built from GameManager.platform, and the created object is
		// not kept.
		GameManager.newInstance("com.privozo.util.com.GameSet_" + GameManager.platform);

		Object instance = GameManager.newInstance("com.privozo.game.MyGame");
		if (instance != null) {
			handler = (GameCallback) instance;
			// The handler receives the UI before the scene is registered as the current one.
			handler.onOpen(this.ui);
			GameCallback.setCurrent(this);
		}
		GameCore.specialUi.enabled = true;
	}

	// Adds an animated sprite; -1000 centres a coordinate, y below -1000 offsets it upwards
	public static void addSprite(int monsterStageId, int x, int y, short stateLink) {
		AnimatedSprite monster = new AnimatedSprite((StageData) ResourceCache.getAnim(monsterStageId));
		DataUtil.setShortAt(monster.stateShorts, 5, (short) monsterStageId);
		DataUtil.setByteAt(monster.stateBytes, 4, (byte) 1);
		// The sprite is attached to whatever screen GameCore currently shows, which may not be
		// this scene.
		monster.attach(GameCore.getInstance().currentScreen, stateLink);
		if (x == -1000)
			x = GameCore.screenWidth / 2;
		if (y == -1000)
			y = GameCore.screenHeight / 2 + monster.getAnchorY() / 2;
		// Example: with y = -1200, screenHeight 320 and anchorY 100, y becomes 160 + 50 - 200 =
		// 10.
		if (y < -1000)
			y = GameCore.screenHeight / 2 + monster.getAnchorY() / 2 - (DataUtil.absValue(y) - 1000);
		DataUtil.setShortAt(monster.stateShorts, 3, (short) x);
		DataUtil.setShortAt(monster.stateShorts, 4, (short) y);
		DataUtil.setByteAt(monster.stateBytes, 7, (byte) 0);
		sprites.addElement(monster);
	}

	public static void loadStage(int stageId, Vector staticSprites) {
		if (currentMap == null) {
			currentMap = new MapRenderer();
		}
		currentMap.setMap(stageId);
		// The map keeps the caller's Vector itself, so later changes the caller makes to that
		// Vector show up on the map.
		currentMap.sprites = staticSprites;
		if (handler != null) {
			handler.onUpdate();
		}
	}

	/**
	 * Needs a loaded map (currentMap non-null). Only units whose owner is parent are cleared, and
	 * never parent itself.
	 */
	public static void releaseChildren(Figure parent) {
		Figure unit;
		for (int i = 0; i < currentMap.sprites.size(); ++i) {
			unit = (Figure) currentMap.sprites.elementAt(i);
			if (unit != parent && unit.leader == parent) {
				unit.setLeader(null); // Clear unit attachment
			}
		}
	}

	/**
	 * Unlike loadStage, this keeps the currentMap.sprites list.
	 */
	public static void enterStage(int stageId) {
		if (currentMap == null) {
			currentMap = new MapRenderer();
		}
		currentMap.switchMap(stageId);
		if (handler != null) {
			handler.onUpdate();
		}
	}

	// Find matching Figure by type ID
	public static Figure findByTypeId(int typeId) {
		Figure toCheck;
		for (int i = 0; i < currentMap.sprites.size(); ++i) {
			toCheck = (Figure) currentMap.sprites.elementAt(i);
			// Integer division drops the last three digits, so an ID of 12034 matches typeId 12;
			// the first match in list order is returned.
			if (DataUtil.getIntAt(toCheck.intSlots, Figure.ID_SLOT) / 1000 == typeId) {
				return toCheck;
			}
		}
		return null;
	}

	// Find matching Figure by its full code
	public static Figure findById(int uid) {
		Figure toCheck;
		for (int i = 0; i < currentMap.sprites.size(); ++i) {
			toCheck = (Figure) currentMap.sprites.elementAt(i);
			if (DataUtil.getIntAt(toCheck.intSlots, Figure.ID_SLOT) == uid) {
				return toCheck;
			}
		}
		return null;
	}

	public static Figure findByKind(int typeId) {
		Figure toCheck;
		for (int i = 0; i < currentMap.sprites.size(); ++i) {
			toCheck = (Figure) currentMap.sprites.elementAt(i);
			// Unlike findByTypeId, the slot value must equal typeId exactly.
			if (DataUtil.getIntAt(toCheck.intSlots, (int) Figure.INT_SLOT_14) == typeId) {
				return toCheck;
			}
		}
		return null;
	}

	// Reset all game data
	public static void reset() {
		pendingTarget = null;
		selectedTarget = null;
		pendingEvents = new Vector<>();
		queue = new Vector<>();
		cache = new Hashtable<>();
		overlays = new Vector<>();
		dialogStack = new Vector<>(); // Dialog stack
		activeObject = null;
		// resetCamera runs only while a map exists, and before currentMap is dropped. limit, sprites,
		// overlay and handler keep their values across a reset.
		if (currentMap != null) {
			MapRenderer.resetCamera();
		}
		lastObject = null;
		phase2 = 0;
		mode = 1;
		currentMap = null;
		store = new BuffState();
	}

	public static void onResume() {
		if (handler != null) {
			handler.onStart();
		}
	}

	/**
	 * Removes the top entry only when it is a finished UiState. A MessageBox stays until onKeyDown
	 * pages past its end, and every entry that is not a MessageBox is cast to UiState.
	 */
	private static void popDialog() {
		if (dialogStack == null || dialogStack.size() <= 0) {
			return;
		}
		Object stackObj = dialogStack.elementAt(dialogStack.size() - 1);
		if ((stackObj instanceof MessageBox))
			return;
		else if (!((UiState) stackObj).isFinished())
			return;
		dialogStack.removeElementAt(dialogStack.size() - 1);
		return;
	}

	@Override
	protected final void onKeyDown(int keyCode) {
		// Keys are dropped while the game thread runs or an active gauge is shown.
		if (GameThread.isRunning() || GameManager.gauge != null && GameManager.gauge.isActive())
			return;
		if (dialogStack != null && dialogStack.size() > 0) {
			Object stackObj = dialogStack.elementAt(dialogStack.size() - 1);
			if ((stackObj instanceof MessageBox)) {
				// The box is removed only when advancePage returns true; otherwise it stays and
				// the key is used up.
				if (((MessageBox) stackObj).advancePage()) {
					dialogStack.removeElementAt(dialogStack.size() - 1);
				}
				return;
			} else if (((UiState) stackObj).isFailed()) {
				dialogStack.removeElementAt(dialogStack.size() - 1);
				return;
			}
			return;
		}
		if (ui.handleKey(keyCode))
			return;

		if (pendingEvents == null || pendingEvents.size() <= 0) {
		}
		;
	}

	@Override
	protected final void onRelease(int x, int y) {
		if (GameThread.isRunning()) {
			return;
		}
		if (!ui.handleTouchEnd(x, y)) {

		}
	}

	@Override
	protected final void onRelease(int x, int y, int pointer) {
		if (GameThread.isRunning()) {
			return;
		}
		if (ui.handleTouchEnd(x, y)) {
			return;
		}

		if (handler != null) {
			handler.onRelease(x, y, pointer);
		}
	}

	@Override
	public final void onSpriteEnd(BaseSprite sprite) {
		if (handler != null) {
			handler.onOpen(sprite);
		}
	}

	@Override
	public final void onPaint(Painter h) {
		// Draw the map
		if (currentMap != null) {
			currentMap.render(h);
		}
		if (handler != null) {
			handler.onRenderOverlay(h);
		}
	}

	@Override
	protected final void onDragged(int x, int y) {
		if (GameThread.isRunning()) {
			return;
		}
		if (dialogStack != null && dialogStack.size() > 0) { // A dialog is open
			return;
		}
		if (!ui.handleTouchDrag(x, y)) {

		}
	}

	@Override
	protected final void onDragged(int x, int y, int pointer) {
		if (GameThread.isRunning()) {
			return;
		}
		if (dialogStack != null && dialogStack.size() > 0) { // A dialog is open
			return;
		}

		if (ui.handleTouchDrag(x, y)) {
			return;
		}

		if (handler != null) {
			handler.onDrag(x, y, pointer);
		}
	}

	@Override
	protected final void onKeyUp() {
		if (!ui.isIdle()) {
		}
	}

	@Override
	protected final void onTap(int x, int y) {
		// handled starts true, so the handler is skipped while the game thread runs or the gauge
		// is active. It turns false only when the UI ignores the tap and no dialog is open; with a
		// dialog open, the tap only tries popDialog.
		boolean handled = true;

		if (!GameThread.isRunning()
				&& (GameManager.gauge == null || !GameManager.gauge.isActive())
				&& !ui.handleTap(x, y)) {
			if (dialogStack != null && dialogStack.size() > 0) {
				popDialog();
			} else {
				handled = false;
			}
		}
		if (!handled && handler != null) {
			handler.onTap(x, y);
		}
	}

	@Override
	public final void paintOverlay(Painter h) {
		if (handler != null) {
			handler.onRender(h);
		}
		for (int i = 0; i < sprites.size(); i++) {
			((BaseSprite) sprites.elementAt(i)).draw(h);
		}
		if (dialogStack != null && dialogStack.size() > 0) { // Show top dialog
			Object dlgObj = dialogStack.elementAt(dialogStack.size() - 1);

			if ((dlgObj instanceof MessageBox)) {
				((MessageBox) dlgObj).draw(h);
			}
		}
		ui.update(h);// 更新当前屏幕所有控件
	}

	@Override
	public final void onHide() {
		if (handler != null) {
			handler.onHide();
		}
	}

	@Override
	public final void onTick() {
		// The overlay sprites still advance when the handler is busy; only the rest of the tick is
		// skipped.
		if (GameThread.isRunning()) {
			return;
		}
		for (int i = 0; i < sprites.size(); i++) {
			((BaseSprite) sprites.elementAt(i)).advance();
		}
		if (handler != null) {
			if (handler.isBusy()) {
				return;
			}
		}
		popDialog();
		try {
			// This local flag pauses the AI while a dialog is open, the UI is not idle or events
			// are pending; figures still tick while it is set.
			boolean paused = (dialogStack != null && dialogStack.size() > 0);

			paused |= !ui.isIdle();
			if (pendingEvents != null && pendingEvents.size() > 0) {
				paused = true;
			}

			if (currentMap != null) {
				int stateType;
				for (int i = currentMap.sprites.size() - 1; i >= 0; i--) {
					Figure unit = (Figure) currentMap.sprites.elementAt(i);
					stateType = DataUtil.getByteAt(unit.byteSlots, Figure.FLAG_SLOT);
					// A unit whose flag slot is 2 is released and ticked, but gets no AI.
					if (stateType == 2) {
						unit.release();
						unit.tickAll();
						continue;
					}

					if (!DataUtil.isTrueAt(unit.byteSlots, (int) Figure.ACTIVE_SLOT)) {
						unit.tickAll();
						continue;
					}

					unit.tickAll();
					// The AI skips activeObject; pickCandidates runs only when no game callback is
					// installed.
					if (!paused) {
						if (unit != activeObject) {
							BattleAi.updateUnit(unit);
						}
						if (handler == null) {
							unit.pickCandidates();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A second check removes a UiState that finished during this tick. Tile events run only
		// when no dialog is open.
		if (dialogStack != null && dialogStack.size() > 0) {
			Object dialogObj = dialogStack.elementAt(dialogStack.size() - 1);

			if (!(dialogObj instanceof MessageBox) && ((UiState) dialogObj).isFinished()) {
				dialogStack.removeElement(dialogObj);
			}
		} else if (activeObject != null) {
			int tileType = currentMap.getTileUnder(activeObject);
			// Tile types 0 to 2 trigger nothing. For tile 5, row 2 of short table 50 is read and
			// each of its values is passed to releaseSlot.
			if (tileType > 2) {
				short[][] map = ResourceCache.getShortRows(50);
				for (short scanCount = 0; scanCount < map[tileType - 3].length; scanCount++) {
					EventProcessor.releaseSlot(map[tileType - 3][scanCount]);
				}
			}
		}

		EventProcessor.processEvents();

		// Counts down short 10 of each DefaultData whose short 1 and short 10 are both positive. A
		// value of 3 goes 3, 2, 1, 0 and then stops at 0.
		if (ResourceCache.vectorTable != null
				&& ResourceCache.vectorTable[0] != null) {
			for (int k = 0; k < ResourceCache.vectorTable[0].size(); k++) {
				Object tmpObj = ResourceCache.vectorTable[0]
						.elementAt(k);
				if (!(tmpObj instanceof DefaultData)) {
					continue;
				}
				DefaultData resource = (DefaultData) tmpObj;
				if (DataUtil.getShortAt(resource.shorts, 1) <= 0
						|| DataUtil.getShortAt(resource.shorts, 10) <= 0) {
					continue;
				}

				DataUtil.setShortAt(resource.shorts, 10,
						(short) (DataUtil.getShortAt(resource.shorts, 10) - 1));
			}
		}

		if (handler != null) {
			// onStop runs at the end of every tick that was not cut short by the game thread or by
			// a busy handler.
			handler.onStop();
		}
	}
}
