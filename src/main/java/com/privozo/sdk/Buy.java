/*
 * Purchase handler for four coin packs. purchase looks up the product id and title for an index
 * and asks the activity's billing service to buy it. grantCoins adds the matching amount to saved
 * int slot 26. workId keeps the last requested index in a static field where other code can read
 * it.
 */
package com.privozo.sdk;

import com.privozo.game.GameController;
import com.zenleRa.MyActivity;

public class Buy extends PaymentHandler {
	private  final byte id100 = 0;	
	private  final byte id240 = 1;
	private  final byte id750 = 2;
	private  final byte id1600 = 3;
	public  static int workId = 0;
	private String[][] products = {
			{"com.kuguo.taoyang.getcoin100", "get 100 coin"},
			{"com.kuguo.taoyang.getcoin240", "get 240 coin"},
			{"com.kuguo.taoyang.getcoin750", "get 750 coin"},
			{"com.kuguo.taoyang.getcoin1600", "get 1600 coin"},
	};
	
	@Override
	public final void purchase(int index) {
		
		// The index must be 0 to 3, because the products lookup below throws for any other value.
		workId = index;
		System.out.println(products[workId][0]+"      "+products[workId][1]);
		// A false result from purchaseItem is only logged, and no coins are granted on this path.
		if (!MyActivity.instance.billingService.purchaseItem(products[workId][0], products[workId][1])) {
			System.out.println("买不了");
		}
	}
	
	@Override
	public final void grantCoins(int id) {
		// Example: id 2 matches id750 and adds 750 to slot 26. Any id outside 0 to 3 falls to the
		// default and adds nothing.
		switch (id) {
		case id100:
			GameController.store.ints[26]+=100;
			break;
		case id240:
			GameController.store.ints[26]+=240;
			break;
		case id750:
			GameController.store.ints[26]+=750;
			break;
		case id1600:
			GameController.store.ints[26]+=1600;
			break;
		default :
			break;
		}
	}
	
	

	
	
}
