/*
 * Subclasses do their work in execute and return a GameController from getResult.
 */
package com.privozo.data.action;

import com.privozo.game.GameController;

public abstract class Step {

	 public abstract GameController getResult();
	 public abstract void execute() ;
}
