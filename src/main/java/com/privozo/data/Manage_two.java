/*
 * Loads static game data. execute parses each chunk of /peizhi.fat and keeps the short rows of the
 * first entry of the first three chunks as the level, skill and item tables. It then loads a text
 * table, a set of ResourceCache indexes chosen by DataUtil.state, and the experience thresholds.
 */
package com.privozo.data;

import com.privozo.data.action.Tick;
import com.privozo.game.MyGame;
import com.privozo.util.DataManager;
import com.privozo.util.DataUtil;

import java.io.DataInputStream;
import java.util.Vector;

public class Manage_two extends Tick {

 	//升级表
    public static short levelTable[][];
    //技能表
    public static short skillPatternTable[][];
    //物品模板表
    public static short itemDataTable[][];
    
    @Override
    public final void execute() {

   	Vector chunks = DataManager.loadChunkList("/peizhi.fat");
	Vector tables = new Vector();
	
	if(chunks != null)
		for( int j=0; j < chunks.size(); j++)
			tables.addElement((DataManager.parseDataChunks((byte[])chunks.elementAt(j))));
	
	chunks.removeAllElements();
	
	// Which table is which depends only on chunk order in the file, and the file must hold at
	// least three chunks.
	levelTable = ((BuffState[])tables.elementAt(0))[0].shortRows;
	skillPatternTable = ((BuffState[])tables.elementAt(1))[0].shortRows;
	itemDataTable = ((BuffState[])tables.elementAt(2))[0].shortRows;

    	  try {
    		  
              // A failure here is printed and loading goes on with the remaining steps.
              TextTable.loadTable("/task_sheep.bin");
              
    	  } catch (Exception e) {
    		  e.printStackTrace();
    	  }	
 
    // State 0 loads indexes 0 to 8 with 600 and 0 to 7 with 0; other states load a different set
    // that also includes 10, 11, 12 and 100.
    if (DataUtil.state == 0) {
		for(int j=0;j<9;j++)
			ResourceCache.loadBin2Index(j,600);
		for(int j=0;j<8;j++)
			ResourceCache.loadBin2Index(j,0);
    } else {
		for(int j=0;j<3;j++)
			ResourceCache.loadBin2Index(j,0);
		ResourceCache.loadBin2Index(7,0);
		ResourceCache.loadBin2Index(8,0);
		ResourceCache.loadBin2Index(10,0);
		ResourceCache.loadBin2Index(11,0);
		ResourceCache.loadBin2Index(12,0);
		ResourceCache.loadBin2Index(9,0);
		for(int j=0;j<8;j++)
			ResourceCache.loadBin2Index(j,600);
		
		ResourceCache.loadBin2Index(10,600);
		ResourceCache.loadBin2Index(100,600);
	} 
    
    // This loop runs exactly once.
    for(int k=0;k<=0;k++)
		ResourceCache.loadBin2Index(0,4000);
      
    // 经验表
		loadExpData("/ExpData.bin");
		
    }//execute
	private static void loadExpData(String filePath){
		final DataInputStream dataInputStream = DataManager.openStream(filePath);

		try {
			// 原始数据长度
			short length = dataInputStream.readShort();
			// 创建数组用来存放数据
			MyGame.levelThresholds = new int[length];
			// The file is a short count followed by that many ints: count 3 means 2 + 12 = 14
			// bytes.
			for (int i = 0; i < length; i++) {
				MyGame.levelThresholds[i] = dataInputStream.readInt(); 
			}

			dataInputStream.close();

		} catch (Exception e) {
			// A negative count fails before assignment and leaves levelThresholds unchanged; a
			// file that ends early leaves the unread entries at 0.
			e.printStackTrace();
		}

	}
}
