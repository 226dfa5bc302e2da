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
		
		Vector vector = new Vector();
		byte[] var = MapStorage.writeChunk(GameController.store);
		vector.addElement(var);
		byte[] mergedbyte_a = null;
		for(int i=0;i<vector.size();i++)
			mergedbyte_a = MapStorage.concat(mergedbyte_a,(byte[])vector.elementAt(i));
		
		byte[] mergedbyte_b = DataManager.compressIfEnabled(mergedbyte_a);
		// This key must match the one read in getResult, or the saved record is never found.
		DataManager.saveBytes("kg" + GameManager.version + "x11", mergedbyte_b);
	}

	@Override
	public final GameController getResult() {		
		byte[] mergedbyte_b = DataManager.readRawBytes("kg" + GameManager.version + "x11");
		// A missing, empty or damaged record leaves store untouched and only clears bonusLoaded;
		// the method returns null in both branches.
		if(mergedbyte_b == null){
			MyGame.bonusLoaded = false;
		}else{
			try {
			byte[] mergedbyte_a = DataManager.decompressIfEnabled(mergedbyte_b);
			GameController.store = MapStorage.readChunk(mergedbyte_a, 0);	
			
			MyGame.bonusLoaded = true;
			} catch (RuntimeException e) {
				MyGame.bonusLoaded = false;
			}
		}
		return null;
	}
}
