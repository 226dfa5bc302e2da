package com.privozo.ui;

import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.util.Painter;

import java.util.Vector;

/**
 * Base control. slideState 0 is idle, 1 is sliding in and 2 is sliding out.
 */
public abstract class Widget {
	/**
	 * 控件父容器
	 */
	public TaskManager panel = null;
	/**
	 * 按钮动画速度
	 */
	public static byte SLIDE_DIVISOR = 25;
	/**
	 * extent of layout
	 */
	public int width;
	public int height;
	/**
	 * 标志参数
	 */
	public short flags = 0;
	/**
	 * 左pading
	 */
	public short marginLeft = 0;
	/**
	 * 设置界面坐标X
	 */
	public int posX;
	public short maxSteps = 3;
	/**
	 * 设置界面坐标Y
	 */
	public int posY;
	public byte state = 0;
	public short hoverIndex = -1;
	/**
	 * 滚动到第几个
	 */
	public short scrollOffset = 0;
	/**
	 * 可见度量
	 */
	public boolean visible = true;
	/**
	 * 活动到第几个
	 */
	public short stepCount = 0;
	/**
	 * 容器内元素个数
	 */
	public short count = 0;
	/**
	 * 焦点控件
	 */
	public short selectedIndex = -1;
	/**
	 * 上pading
	 */
	public short marginTop = 0;
	/**
	 * 事件类型
	 */
	public short actionId = 0;
	/**
	 * 数据更新标记
	 */
	public boolean dirty = false;
	public boolean enabled = true;
	/**
	 * 控件类型
	 */
	public byte kind = 0;
	public byte mode = 0;
	/**
	 * 按下标志
	 */
	public boolean pressed = false;
	/**
	 * 子控件vec
	 */
	public Vector children = null;
	public String text = null;
	/**
	 * 焦点标志
	 */
	public boolean focused = false;
	/**
	 * list data
	 */
	public Vector items = null;
	public final void setOwner(TaskManager owner) {
		this.panel = owner;
	}

	public static int getScreenWidth() {
		return GameCore.viewportWidth;
	}
	public static int getScreenHeight() {
		return GameCore.viewportHeight;
	}
	
	/**
	 * 此方法几乎为空
	 */
	public void update() {
	}
	public void paintAt(Painter g, int x, int y) {

	}
	public abstract void paint(Painter g);
	
	public boolean onPointerReleased(int x, int y) {
		return true;
	}
	/**
	 * 运行之前(初始化在模拟器上面的大小控件的时候,改变坐标)
	 */
	public void init() {
		
	}
	public boolean onKey(int key, int keyCode) {
		return true;
	}
	/**
	 * Takes the tap while steps remain below maxSteps or a slide is still counting frames.
	 */
	public boolean onTap(int x, int y) {
		return (stepCount < maxSteps) || (slideFrames != 0);
	}
	public boolean onTouchDrag(int x, int y) {
		if (stepCount < 3) {
		} else {
		}
		return true;
	}
	public boolean onTouchEnd(int x, int y) {
		if (stepCount < maxSteps) {
			/**
			 * 检查控件边界
			 */
		}
		return true;
	}

	 private int slideStartX = -2000;

	private int slideY = -2000;

	private int slideStep = 0;

	private short slideState = 0;

	private short slideFrames = 0;

	/**
	 * Switches to sliding out on the first call, then moves up one slideStep per call. Returns
	 * true once the whole height is above the top edge, without painting on that call.
	 */
	public final boolean slideOut(Painter g) {
		if (slideState == 1) {

			slideState = 2;
		}
		if (slideState == 2) {
			slideY -= slideStep;
			if (slideY + height < 0)
				return true;
		}
		paintAt(g, slideStartX, slideY);
		return false;
	}
	public final void paintSliding(Painter g) {
		paintAt(g, slideStartX, slideY);
	}

	/**
	 * The first call only sets up: the widget starts just above the screen, and height plus posY
	 * is split into slideFrames steps. Each later call moves one step and returns true on the
	 * last. Example: height 60, posY 140 gives 5 frames of 40 px normally, or 200/25 = 8 frames of
	 * 25 px in fast mode, and at least 1 frame. Disabled widgets finish at once.
	 */
	public final boolean slideIn() {
		if (!enabled)
			return true;
		if (slideState == 0) {
			slideState = 1;
			slideStartX = posX;
			slideY = -height;
			if (GameManager.fastMode) {
				slideFrames = (short) Math.max(1, (height + posY) / SLIDE_DIVISOR);
			} else {
				slideFrames = 5;
			}
			slideStep = (height + posY) / slideFrames;
		} else if (slideState == 1) {
			slideY += slideStep;
			slideFrames--;
			if (slideFrames == 0)
				return true;
		}
		return false;
	}
	/**
	 * Values are cast to short before storing, so anything outside the short range wraps.
	 */
	public final void setBounds(int x, int y, int w, int h) {
		this.posX = (short) x;
		this.posY = (short) y;
		this.width = (short) w;
		this.height = (short) h;
	}
}
