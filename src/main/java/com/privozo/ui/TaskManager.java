/*
 * Keeps the stack of on-screen widgets and routes drawing and input through it. Widgets sit in
 * pending while they slide in, then move into mainQueue or the subQueue layer above it, and into
 * finished while they slide out; dialogs holds FrameEffect overlays. update runs once per frame to
 * move widgets between these lists, paint them and keep the layout's soft-key values in step with
 * the top widget. Key and touch events reach the subQueue top first, then mainQueue, and soft keys
 * go to the ActionHandler. attachScene must run before update or handleKey, because both read
 * gameScene, layout and dealHandler.
 */
package com.privozo.ui;

import com.privozo.data.RecordParser;
import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.ui.dialog.ItemListPanel;
import com.privozo.ui.item.ItemWidget;
import com.privozo.ui.special.FrameEffect;
import com.privozo.util.KeyMapper;
import com.privozo.util.Painter;

import java.util.Vector;

// 管理所有数据对象
public final class TaskManager {
	
	public ValueSlot layout = null;

	/**
	 * Shared by every manager. When true, widgets animate through pending and finished; when
	 * false, they are added and updated at once.
	 */
	public static boolean deferred = true;
	
	public static int currentId = -1;
	
	// 主任务队列
	private Vector mainQueue = new Vector();
	// 子任务队列
	private Vector subQueue = new Vector();
	
	private Vector finished = new Vector();
	private Vector pending = new Vector();
		
	/**
	 * Counts widgets added by queueAction that are still open. queueAction adds nothing while this
	 * is non-zero, and removing a widget with state 1 decrements it.
	 */
	private byte queuedCount = 0;
	
	public ActionHandler dealHandler = null;
	
	public BaseScene gameScene = null;
		
	public Vector dialogs = new Vector();
	
	// 更新任务
	private void updateQueue(Painter painter, int index, Vector array) {
		if (index < 0) {
			index = 0;
		}
		// The test uses the start index, not i, so either every widget from index up is painted or
		// none is. With 12 widgets a start of 3 paints (3 > 2); with 15 it does not (3 > 5 is
		// false).
		for (int i = index; i < array.size(); i++) {
			Widget task = (Widget) array.elementAt(i);
			if (index > array.size() - 10) {
				task.paint(painter);
				
				if (i == mainQueue.size() - 1) {
					if (task.selectedIndex != layout.valueX || task.hoverIndex != layout.valueY) {
						layout.setValues(task.selectedIndex, task.hoverIndex);
					}
				}
			}
			// removeTask shifts later elements down, so i is stepped back to visit the next
			// widget.
			if (task.pressed) {
				removeTask(task);
				i--;
			}
		}
	}
	
	// 添加任务到队列
	private void enqueue(Widget task) {
		task.setOwner(this);
		// Once a subQueue layer exists, new widgets stack on it instead of on mainQueue.
		if (subQueue.size() <= 0) {
			synchronized (mainQueue) {
				for (int i = mainQueue.size() - 1; i >= 0; i--) {
					mainQueue.elementAt(i);
				}
				
				mainQueue.addElement(task);
			}
		} else {
			synchronized (subQueue) {
				subQueue.addElement(task);
			}
		}
	}
	
	// 移除任务
	private void removeTask(Widget task) {

		synchronized (subQueue) {
			if (subQueue.removeElement(task)) {
				
				// queueAction sets state 1, so this releases the single queued-action slot.
				if (task.state == 1) {
					queuedCount--;
				}
				
				// Enabled widgets slide out first and get update() from a later update pass;
				// others get update() right away.
				if (deferred && task.enabled) {
					finished.addElement(task);
				} else {
					task.update();
				}
			}
		}
		
		synchronized (mainQueue) {
			if (mainQueue.removeElement(task)) {
				
				if (task.state == 1) {
					queuedCount--;
				}
				
				if (deferred && task.enabled) {
					finished.addElement(task);
				} else {
					task.update();
				}
			}
		}
	}
	
	// 是否处理队列
	private boolean tryHandle(int x, int y, int mode) {
		boolean handled = true;
		
		// While anything is sliding in, the event is reported handled and goes nowhere.
		if (pending.size() <= 0) {
			if (subQueue.size() > 0) {
				// A subQueue top that declines the event ends it there, still reporting it
				// handled. One that accepts it is closed, and the same event then goes to
				// mainQueue.
				if (!dispatchTo(subQueue, x, y, mode)) {
					return handled;
				}
				
				removeTask((Widget) subQueue.lastElement());
			}
			
			if (!dispatchTo(mainQueue, x, y, mode)) {
				handled = false;
			}
		}
		
		return handled;
	}

	// 是否处理队列
	private static boolean dispatchTo(Vector vector, int x, int y, int mode) {
		// The factors are thousandths, so 1500 turns x 200 into 300. Mode 0 taps, 1 ends a touch and
		// 2 drags; a drag is always consumed.
		if (!GameCore.useFixedSize) {
			if (GameCore.scaleXMilli != 1) {
				x = GameCore.scaleXMilli * x / 1000;
			}
			if (GameCore.scaleYMilli != 1) {
				y = GameCore.scaleYMilli * y / 1000;
			}
		}
		if (vector.size() > 0) {
			for (int i = vector.size() - 1; i >= 0; i--) {
				Widget task = (Widget) vector.elementAt(vector.size() - 1);
				if (mode == 0) {
					if (task.onTap(x, y)) {
						return true;
					}
				} else if (mode == 1) {
					if (task.onTouchEnd(x, y)) {
						return true;
					}
				} else if (mode == 2) {
					task.onTouchDrag(x, y);
					return true;
				}
			}
		}
		return false;
	}
	
	// 附加场景
	public final void attachScene(BaseScene gameScene, boolean menu) {
		this.gameScene = gameScene;
		
		// If the handler class cannot be created, dealHandler stays null.
		if (menu) {
			Object handler = GameManager.newInstance("com.privozo.ui.DealMenu");
			
			if (handler != null) {
				this.dealHandler = (ActionHandler) handler;
				this.dealHandler.taskManager = this;
			}
		} else {
			
			Object handler = GameManager.newInstance("com.privozo.ui.DealGame");
			if (handler != null) {
				this.dealHandler = (ActionHandler) handler;
				this.dealHandler.taskManager = this;
			}
		}
		
		this.layout = new ValueSlot(this);
	}
	
	// 添加弹出层
	public final void addDialog(Widget dialog) {
		synchronized (dialogs) {
			dialogs.addElement(dialog);
		}
	}
	
	public final void update(Painter painter) {
		// 移除结束的对象
		for (int i = 0; i < finished.size(); i++) {
			Widget task = (Widget) finished.elementAt(i);
			// Without deferred, finished widgets are dropped at once; with it, each stays until
			// its slideOut returns true.
			if (!deferred || task.slideOut(painter)) {
				finished.removeElementAt(i);
				task.update();
				i--;
			}
		}
		// 添加对象
		for (int i = 0; i < pending.size(); i++) {
			Widget task = (Widget) pending.elementAt(i);
			// Focused widgets go straight onto subQueue. Others go through enqueue, which still
			// picks subQueue when that layer is non-empty.
			if (task.slideIn()) {
				if (task.focused) {
					task.setOwner(this);
					synchronized (subQueue) {
						subQueue.addElement(task);
					}
				} else {
					enqueue(task);
				}
				
				pending.removeElementAt(i);
				i--;
			}
		}
		
		if (mainQueue.size() > 0) {
			// 从最上层需要重绘的对象开始绘制
			int j = -1;
			
			// Painting starts at the topmost dirty widget. With none dirty, j stays -1 and
			// updateQueue starts from 0.
			for (int i = mainQueue.size() - 1; i >= 0; i--) {
				Widget task = (Widget) mainQueue.elementAt(i);
				if (task != null && task.dirty) {
					j = i;
					break;
				}
			}
			
			updateQueue(painter, j, mainQueue);
		}
		
		if (subQueue.size() > 0) {
			updateQueue(painter, 0, subQueue);
		}
		
		// With no widgets open, the layout returns to the scene's minWorldX and minWorldY.
		if (mainQueue.size() == 0 && subQueue.size() == 0) {
			if (this.layout != null && (this.layout.valueX != this.gameScene.minWorldX || this.layout.valueY != this.gameScene.minWorldY)) {
				this.layout.setValues(this.gameScene.minWorldX, this.gameScene.minWorldY);
			}
		}
		
		if (dialogs.size() > 0) {
			// Only the top dialog is drawn, and it must be a FrameEffect. When it is done, the
			// drag goes to its target, or to GameCore if there is none.
			FrameEffect effect = (FrameEffect) dialogs.elementAt(dialogs.size() - 1);
			effect.paint(painter);
			if (effect.pressed) {
				dialogs.removeElementAt(dialogs.size() - 1);
				
				if (effect.target != null) {
					effect.target.onPointerReleased(effect.pointerX, effect.pointerY);
				} else {
					GameCore.onTapAt(effect.pointerX, effect.pointerY);
				}
			}
		}
		
		// Sliding widgets are painted last, so they appear over everything else.
		for (int i = 0; i < pending.size(); i++) {
			Widget task = (Widget) pending.elementAt(i);
			
			task.paintSliding(painter);
		}
	}
	
	public final boolean isIdle() {
		// Dialogs are not counted, so an open dialog still leaves the manager idle.
		if (subQueue.size() <= 0 && pending.size() <= 0 && finished.size() <= 0 && mainQueue.size() == 0) {
			return true;
		}
		return false;
	}

	public final boolean handleKey(int keyCode) {
		boolean handled = true;
		
		// An open dialog swallows the key: it is reported handled and nothing else sees it.
		if (dialogs.size() > 0) {
			dialogs.elementAt(0);
		} else {
			
			if (pending.size() <= 0) {
				if (subQueue.size() > 0) {
					Widget top = (Widget) subQueue.elementAt(subQueue.size() - 1);
					
					if (!top.onKey(KeyMapper.translateKeyCode(keyCode), keyCode)) {
						return handled;
					}
					removeTask(top);
				}
				
				// A value of -1 means the key is not a soft key; offset 0 is passed on as the
				// primary soft key.
				byte offset = KeyMapper.getSoftKeyIndex(keyCode);
				
				if (offset != -1) {
					// With mainQueue empty, the ActionHandler gets no widget and the key is
					// reported unhandled, even if the handler acted on it.
					if (mainQueue.isEmpty()) {
						dealHandler.handleKey(layout.getValue(offset), (offset == 0), null);
						handled = false;
					} else {
						if (subQueue.size() > 0) {
							dealHandler.handleKey(layout.getValue(offset), (offset == 0), (Widget) subQueue.elementAt(subQueue.size() - 1));
						} else {
							dealHandler.handleKey(layout.getValue(offset), (offset == 0), (Widget) mainQueue.elementAt(mainQueue.size() - 1));
						}
					}
				} else {
					if (mainQueue.size() > 0) {
						Widget top = (Widget) mainQueue.elementAt(mainQueue.size() - 1);
						handled = top.onKey(KeyMapper.translateKeyCode(keyCode), keyCode);
					} else {
						handled = false;
					}
				}
			}
		}
		
		return handled;
	}

	public final boolean handleTap(int x, int y) {
		boolean handled = true;
		
		if (dialogs.size() > 0) {
			dialogs.elementAt(0);
		} else if (!tryHandle(x, y, 0)) {
			handled = false;
		}
		
		return handled;
	}
	
	public final ItemListPanel loadLevel(int id) {
		ItemListPanel panel = new ItemListPanel();

		
		panel.levelId = (short)id;
		// Ids start at 1000: id 1003 reads row 3 of table 0.
		short[] config = ResourceCache.getHRows(0)[id - 1000];
		if (config == null) {
			
		} else {
			if (panel.itemWidgets == null) {
				panel.itemWidgets = new Vector();
			}
			
			panel.config = config;
			// config[15] sets where the item list starts. With config[15] = 4, offset is 19, the
			// selected id is config[20], and item frame ids run from config[21] to the end.
			int offset = config[15] + 15;
			short[][] frames = ResourceCache.getHRows(1);
			// 选中ID
			short selectedId = config[offset + 1];
			
			int focusId = -1;
			int firstItemIndex = offset + 2;
			// 生成子项资源
			for (int cnt = firstItemIndex; cnt < config.length; cnt++) {
				ItemWidget info = new ItemWidget();
				info.config = frames[config[cnt]];
				
				// Item mapping
				short recordsRow = info.config[11];
				ItemWidget item;
				short[][] items = ResourceCache.getHRows(2);
				// A record row of 10000 or more means the item has no records.
				if (recordsRow < 10000) {
					item = ItemListPanel.createItem(info.config, RecordParser.parseRecords(items[recordsRow]));
				} else {
					item = ItemListPanel.createItem(info.config, null);
				}
				
				// Only the first item whose flag config[7] is 1 and whose frame id matches
				// selectedId becomes active; focusId is its position in the item list.
				if (item.config[7] == 1 && selectedId == config[cnt] && focusId == -1) {
					item.state = ItemWidget.STATE_ACTIVE;
					
					focusId = cnt - firstItemIndex;
					panel.selectedItemIndex = (short)focusId;
				} else {
					item.state = 0;
				}
				
				panel.itemWidgets.addElement(item);
			}
		}
		// A missing config row still yields an empty panel that is initialized and added.
		panel.init();
		addTask(panel);
		return panel;
	}

	// 添加任务
	public final void queueAction(Widget task) {
		// Only one queued action can be open at a time; later calls are dropped until it is
		// removed.
		if (queuedCount == 0) {
			task.setOwner(this);
			task.state = 1;
			
			queuedCount++;
			if (deferred) {
				pending.addElement(task);
			} else {
				enqueue(task);
			}
		}
	}

	// 添加任务
	public final void addTask(Widget task) {
		task.setOwner(this);
		if (deferred) {
			pending.addElement(task);
		} else {
			enqueue(task);
		}
	}

	// 是否有弹窗
	public final boolean hasDialogs() {
		return dialogs.size() > 0;
	}
	
	// 是否能移动
	public final boolean handleTouchEnd(int x, int y) {
		return tryHandle(x, y, 1);
	}
	
	// 移除最近的任务
	public final void removeTop() {
		// One call closes the top widget of both subQueue and mainQueue, not just the topmost one.
		synchronized (subQueue) {
			if (subQueue.size() > 0) {
				Widget task = (Widget)subQueue.elementAt(subQueue.size() - 1);
				subQueue.removeElementAt(subQueue.size() - 1);
		
				if (task.state == 1) {
					queuedCount--;
				}
				
				if (deferred && task.enabled) {
					finished.addElement(task);
				} else {
					task.update();
				}
			}
		}
		
		synchronized (mainQueue) {
			if (mainQueue.size() > 0) {
				Widget task = (Widget)mainQueue.elementAt(mainQueue.size() - 1);
				mainQueue.removeElementAt(mainQueue.size() - 1);
		
				if (task.state == 1) {
					queuedCount--;
				}
				
				if (deferred && task.enabled) {
					finished.addElement(task);
				} else {
					task.update();
				}
			}
		}
	}

	// 能否放置
	public final boolean handleTouchDrag(int x, int y) {
		return tryHandle(x, y, 2);
	}
	
	// 最近任务
	public final void peekTop() {
		synchronized (mainQueue) {
			if (mainQueue.size() > 0) {
				mainQueue.elementAt(mainQueue.size() - 1);
			}
		}
	}
	
	/**
	 * finished, pending, dialogs and queuedCount are left as they are, and the removed widgets get
	 * no update() call.
	 */
	public final void clearAll() {
		synchronized (subQueue) {
			if (subQueue.size() > 0) {
				subQueue.removeAllElements();
			}
		}
		
		synchronized (mainQueue) {
			if (mainQueue.size() > 0) {
				mainQueue.removeAllElements();
			}
		}
	}

}
