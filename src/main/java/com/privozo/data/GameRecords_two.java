/*
 * Saves and restores GameController.store as one record. execute serialises the store with
 * MapStorage.writeChunk, joins the parts, compresses if enabled and saves under a key built from
 * GameManager.version. getResult reads the same key, reverses these steps and sets
 * MyGame.bonusLoaded to report whether the store was replaced.
 */
package com.privozo.data;

import com.privozo.data.action.Step;
import com.privozo.game.GameController;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataManager;

import java.util.Vector;

public class GameRecords_two extends Step{
	
	@Override
	public final void execute() {
		
		Vector parts = new Vector();
		parts.addElement(MapStorage.writeChunk(GameController.store));
		byte[] record = null;
		// record starts null and grows by one concat per part; with the single part here it ends
		// as just the store chunk.
		for(int i=0;i<parts.size();i++)
			record = MapStorage.concat(record,(byte[])parts.elementAt(i));
		
		byte[] stored = DataManager.compressIfEnabled(record);
		DataManager.saveBytes("kg" + GameManager.version + "x11", stored);
	}

	@Override
	public final GameController getResult() {		
		// The key must match the one in execute; a record saved under another version is not found
		// and is handled as missing.
		byte[] stored = DataManager.readRawBytes("kg" + GameManager.version + "x11");
		// A missing, empty or damaged record leaves store untouched and only clears bonusLoaded;
		// the method returns null in both branches.
		if(stored == null){
			MyGame.bonusLoaded = false;
		}else{
			try {
			byte[] record = DataManager.decompressIfEnabled(stored);
			GameController.store = MapStorage.readChunk(record, 0);	
			
			MyGame.bonusLoaded = true;
			} catch (RuntimeException e) {
				MyGame.bonusLoaded = false;
			}
		}
		return null;
	}
}
