/*
 * Overrides both hooks as final no-ops, so StageHandler's slot resets never run for this class.
 */
package com.privozo.engine;

import com.privozo.data.Figure;

public class Calculate_two extends StageHandler {
	 @Override
	 public final  void onStart(Figure figure) {
		 
	 }
	 @Override
	 public final  void onEnd(Figure figure) {
		 
	 }
}
