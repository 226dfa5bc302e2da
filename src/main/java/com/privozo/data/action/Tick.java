/*
 * Subclasses provide a single execute method that takes no arguments and returns nothing.
 */
package com.privozo.data.action;

public abstract class Tick {
	public abstract void execute() ;
	
}
