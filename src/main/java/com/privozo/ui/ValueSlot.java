/*
 * Pairs an owning TaskManager with two shorts and a visible flag. getValue returns X for mode 0, Y
 * for mode 1 and 0 for any other mode.
 */
package com.privozo.ui;

public final class ValueSlot {
	public ValueSlot(TaskManager owner) {
		this.owner = owner;
	}
	/**
	 * 界面订阅Tag
	 */
	public TaskManager owner = null;
	/**
	 * 数据X
	 */
	public short valueX;
	/**
	 * 数据Y
	 */
	public short valueY;
	public static byte PADDING = 20;
	public final short getValue(byte mode) {
		return (mode == 0) ? valueX : (mode == 1) ? valueY : 0;
	}
	public final void setValues(short x, short y) {
		this.valueX = x;
		this.valueY = y;
	}
	public boolean visible = true;
}
