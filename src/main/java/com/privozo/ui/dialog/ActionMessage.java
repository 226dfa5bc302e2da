/*
 * Shows one of four centred modal dialogs (help text, item shop, sound toggle, coin purchase),
 * picked by count, and draws each in one of two layouts chosen by DataUtil.state: 0 uses the large
 * coordinates, anything else the compact ones. init must run first, because it sizes and centres
 * the panel and builds the help pager and the upgrade price that paintAt reads. Touch handling is
 * split in two. onTap only plays a sound and starts one FrameEffect on the shared panel.
 * onPointerReleased does the real work: it spends the coin balance in
 * GameController.store.ints[26], calls the purchase handler, or opens a follow-up dialog through
 * the current screen's ui task list. update clears the close flag that the release handler sets.
 */
package com.privozo.ui.dialog;

import com.privozo.data.PlayerManager;
import com.privozo.data.ResourceCache;
import com.privozo.game.BaseScene;
import com.privozo.game.GameCore;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameManager;
import com.privozo.game.GameController;
import com.privozo.ui.Widget;
import com.privozo.ui.special.FrameEffect;
import com.privozo.ui.text.TextPager;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * Dialog window; count selects the kind: 1 help, 2 item shop, 3 sound settings, 4 coin purchase.
 */
public final class ActionMessage extends Widget {

	/**
	 * True means sound is off; for count 3, init sets it to the opposite of DataUtil.soundOn, and
	 * tapping the toggle flips it.
	 */
	public boolean muted=true;
	/**
	 * Set when the shop's close button is released and cleared by the next update call, so
	 * closeAdView runs once per close.
	 */
	boolean pendingClose=false;
	public short[][] tiles=null;
	/**
	 * Built only by init for count 1; paintAt dereferences it for that kind, so a help dialog must
	 * be initialised before it is drawn.
	 */
	public TextPager helpText=null;
	/**
	 * Picks what closing the shop does: 0 restores MyGame.state from MyGame.savedState, 1 opens a
	 * confirmation about spending 200 coins in store.ints[6].
	 */
	public int mode=0;
	/**
	 * Passed on to ConfirmDialog and to the shop or coin dialogs opened from here; it stays null
	 * when one of the shorter constructors is used.
	 */
	MyGame game;
	/**
	 * For count 1, init replaces this with the fixed help text, so the message given to the String
	 * constructor is not the text shown.
	 */
	String text="";
	

	/**
	 * Always makes a help dialog (count 1), with mode 0 and no game reference.
	 */
	public ActionMessage(String message){
		super();
		this.count =1;
		this.text=message;
		
	}
	
	
	/**
	 * Leaves mode at 0 and game null, so a shop built this way closes by restoring
	 * MyGame.savedState.
	 */
	public ActionMessage(short type) {
		super();
		this.count = type;
	}
	
	public ActionMessage(short type,int mode,MyGame game) {
		super();
		this.count = type;
		this.mode=mode;
		this.game=game;
		
	}
	
	
	
	 /**
	  * Shop price of the next upgrade, n*(2n+4) with n = store.ints[13]; for example, n = 3 gives
	  * 3*(6+4) = 30 coins. It is computed in init and again after each upgrade, and cast to short.
	  */
	 private short upgradeCost= 0; 
	@Override
	public void init() {
		short size[] ;
		selectedIndex = 14;
		hoverIndex = 15;
		actionId = 1000;
		scrollOffset=0;
		// Each kind takes its panel size from a pose entry (size[2] is the width, size[3] the
		// height) and centres it on screen; for a 400-wide pose on an 800-wide screen, posX is
		// 200.
		if(count==2){
			 size=ResourceCache.getIndexPose(11);
			 posX = (getScreenWidth() - size[2]) /2;
			 posY = (getScreenHeight() - size[3]) /2;
			 width = size[2];
			 height = size[3];
			// price of the next upgrade grows with the current level
			upgradeCost= (short) ( GameController.store.ints[13] *(  (GameController.store.ints[13]<<1)+4) );
			
		}else if(count==1){
			
			 size= ResourceCache.getIndexPose(27);
			 posX = (getScreenWidth() - size[2]) /2;
			 posY = (getScreenHeight() - size[3]) /2;
			 width = size[2];
			 height = size[3];
			 helpText=new TextPager();
			 // The text starts with TextPager.colorStart and a control character before the
			 // Chinese help lines, which are separated by newline characters.
			 text=String.valueOf(TextPager.colorStart)+'\u0012'+"游戏玩法\n点击羊的头部,将羊套取获得金币.\n[游戏道具]\n1.魔法时钟:减少10分钟奖励关到来时间.\n2.双倍卡:使套羊获得的金币数量翻倍.\n3.草堆:将草堆拖拽至目标位置阻挡羊群前进";
			 
			 // The text wraps to the panel width less 80 pixels, leaving a margin inside the
			 // frame.
			 helpText.setText(text, width-80, -1);
			 // The height comes from bounds[3] after setText, so the pager's bounds match the
			 // wrapped text; paintAt later overwrites the x and y entries.
			 helpText.setBounds(new short[]{0,0,(short)(width-80),helpText.bounds[3]});
			 
		}else if(count==3){

			 size= ResourceCache.getIndexPose(9);
			 posX = (getScreenWidth() - size[2]) /2;
			 posY = (getScreenHeight() - size[3]) /2;
			 width = size[2];
			 height = size[3];
			 // The toggle's state comes from the global sound flag each time the dialog opens, not
			 // from the value of a previous dialog.
			 muted=DataUtil.soundOn?false:true;
			System.out.println("open="+muted);
		
		}else if(count==4){
			
			size=ResourceCache.getIndexPose(11);
			if(DataUtil.state==3){
				size=ResourceCache.getIndexPose(11);
				
			}
			posX = (getScreenWidth() - size[2]) /2;
			posY = (getScreenHeight() - size[3]) /2;
			width = size[2];
			height = size[3];
			
		}
		
	}	
	
	@Override
	public void paint( Painter g) {
		
		// paintAt takes explicit coordinates so the same drawing can be placed away from posX and
		// posY; paint just uses the current position.
		paintAt(g,posX,posY);
	}
	
	@Override
	public void paintAt( Painter g,int x, int y){
		
		if(count==4){
			
			// Large layout: the background, four buy buttons 106 pixels apart starting at y+40,
			// the close button, and the coin balance store.ints[26] drawn with number style 107.
			if(DataUtil.state==0){
				
				
				DrawUtil.drawIconAt(g, 308, x, y);
				DrawUtil.drawIconAt(g, 297, x+820, y+40);
				DrawUtil.drawIconAt(g, 297, x+820, y+146);
				DrawUtil.drawIconAt(g, 297, x+820, y+252);
				DrawUtil.drawIconAt(g, 297, x+820, y+358);
				DrawUtil.drawIconAt(g, 298, x+800, y+448);
				
				DrawUtil.drawNumber(g,GameController.store.ints[26], 107,x+420, y+ 470);		
				
			}else{
				
				// Compact layout of the same coin screen: buttons at y+25, +85, +150 and +210, and
				// the close button at x+380,y+270.
				DrawUtil.drawIconAt(g, 309, x, y);
				DrawUtil.drawIconAt(g, 294, x+400, y+25);
				DrawUtil.drawIconAt(g, 294, x+400, y+85);
				DrawUtil.drawIconAt(g, 294, x+400, y+150);
				DrawUtil.drawIconAt(g, 294, x+400, y+210);
				DrawUtil.drawIconAt(g, 296, x+380, y+270);
				
				DrawUtil.drawNumber(g,GameController.store.ints[26], 107,x+245, y+ 280);		
			
		
			}
		
		}else  if(count==2){
			
			DrawUtil.drawIconAt(g, 11, x, y);
		
			// The columns are the prices (15, 15, the upgrade cost, 20), then each owned amount
			// over its shown maximum (99, 99, 10), then the purchase buttons. The x and y offsets
			// here must stay in step with the hit tests in onTap and onPointerReleased.
			if(DataUtil.state==0){

				DrawUtil.drawNumber(g,15, 15,x+703, y+ 65);
				DrawUtil.drawNumber(g,15, 15,x+703, y+ 171);
				DrawUtil.drawNumber(g,upgradeCost, 15,x+703, y+ 277);
				DrawUtil.drawNumber(g,20, 15,x+703, y+ 383);
				
				DrawUtil.drawNumber(g,GameController.store.ints[16], 15,x+560, y+ 65);
				DrawUtil.drawIconAt(g, 106, x+590, y+ 65);
				DrawUtil.drawNumber(g,99, 15,x+610, y+ 65);
				
				DrawUtil.drawNumber(g,GameController.store.ints[17], 15,x+560, y+ 171);
				DrawUtil.drawIconAt(g, 106, x+590, y+ 171);
				DrawUtil.drawNumber(g,99, 15,x+610, y+ 171);

				
				DrawUtil.drawNumber(g,GameController.store.ints[13], 15,x+560, y+ 277);
				DrawUtil.drawIconAt(g, 106, x+590, y+ 277);
				DrawUtil.drawNumber(g,10, 15,x+610, y+ 277);
				
				// The icon index moves with the upgrade level store.ints[13]; level 2 draws icon
				// 109. Its x is an absolute 138, not an offset from x.
				DrawUtil.drawIconAt(g, GameController.store.ints[13]+107, 138, y+ 240);
				
				// Values of a million or more move 20 pixels to the left, so 1000000 is drawn from
				// x+540 instead of x+560.
				int dx=GameController.store.ints[6]>=1000000?-20:0;
				DrawUtil.drawNumber(g,GameController.store.ints[6], 15,x+560+dx, y+ 383);
				
				DrawUtil.drawIconAt(g, 297, x+820, y+40);
				DrawUtil.drawIconAt(g, 297, x+820, y+146);
				// The upgrade row uses button icon 105, not 297; onTap plays its effect with the
				// same 105.
				DrawUtil.drawIconAt(g, 105, x+820, y+252);
				DrawUtil.drawIconAt(g, 297, x+820, y+358);		
				
				DrawUtil.drawIconAt(g, 298, x+800, y+448);
				DrawUtil.drawNumber(g,GameController.store.ints[26], 107,x+420, y+ 470);							
			}else{

				int ex=0;
				// In debug builds, the compact count column shifts right by 15 pixels, matching
				// the wider English layout of the debug dialogs.
				if(GameCore.debug){
					ex=15;
				}
				
				DrawUtil.drawNumber(g,15, 15,x+360, y+ 38);		
				DrawUtil.drawNumber(g,15, 15,x+360, y+ 100);		
				DrawUtil.drawNumber(g,upgradeCost, 15,x+360, y+ 162);		
				DrawUtil.drawNumber(g,20, 15,x+360, y+ 224);		
				
				DrawUtil.drawNumber(g,GameController.store.ints[16], 15,x+265+ex, y+ 38);		
				DrawUtil.drawIconAt(g, 106, x+285+ex, y+ 38);
				DrawUtil.drawNumber(g,99, 15,x+300+ex, y+ 38);	
				
				DrawUtil.drawNumber(g,GameController.store.ints[17], 15,x+265+ex, y+ 100);		
				DrawUtil.drawIconAt(g, 106, x+285+ex, y+ 100);
				DrawUtil.drawNumber(g,99, 15,x+300+ex, y+ 100);

				DrawUtil.drawNumber(g,GameController.store.ints[13], 15,x+265+ex, y+ 162);		
				DrawUtil.drawIconAt(g, 106, x+285+ex, y+ 162);
				
				DrawUtil.drawNumber(g,10, 15,x+300+ex, y+ 162);		

				// As in the large layout, the level icon uses an absolute x of 85.
				DrawUtil.drawIconAt(g, GameController.store.ints[13]+107, 85, y+ 145);
				
				int dx=GameController.store.ints[6]>=1000000?-20:0;
				DrawUtil.drawNumber(g,GameController.store.ints[6], 15,x+270+dx+ex, y+ 224);	

				DrawUtil.drawIconAt(g, 294, x+400, y+25);
				DrawUtil.drawIconAt(g, 294, x+400, y+85);
				DrawUtil.drawIconAt(g,105, x+400, y+150);
				DrawUtil.drawIconAt(g, 294, x+400, y+210);		
				DrawUtil.drawIconAt(g, 296, x+380, y+270);
				
				DrawUtil.drawNumber(g,GameController.store.ints[26], 107,x+245, y+ 280);	
				
			}
		}
		else  if(count==1){
			
			DrawUtil.drawIconAt(g, 27, x, y);
		
			
			// The close button's position depends on the layout; the same offsets (227,385 or
			// 140,250) are hit-tested in both touch handlers.
			if(DataUtil.state==0)
			DrawUtil.drawIconAt(g, 21, x+227, y+ 385);
			else
				DrawUtil.drawIconAt(g, 21, x+140, y+ 250);
			// the text keeps to the panel's corner, also while the panel slides in
			helpText.bounds[0]=(short)x;
			helpText.bounds[1]=(short)y;
			helpText.draw(g);
				
		}
		  else  if(count==3){
				
				DrawUtil.drawIconAt(g, 9, x, y);
				
				if(DataUtil.state==0){
					// Icon 10 is drawn over the toggle only while muted, so the picture shows the
					// state that the toggle taps switch between.
					if(muted)
						DrawUtil.drawIconAt(g, 10, x+373, y+ 118);
					DrawUtil.drawIconAt(g, 21, x+228, y+ 215);
					
				}else{
					
					if(muted)
						DrawUtil.drawIconAt(g, 10, x+240, y+ 74);
					DrawUtil.drawIconAt(g, 21, x+140, y+ 140);
				}

	}
	
	}
	
	@Override
	public void update() {
		
		// Only the shop uses update: it handles a pending close by closing the SDK ad view when
		// GameManager.sdkMain exists.
		if(count==2){
			
			if(pendingClose){
				
				pendingClose=false;
				
				if(GameManager.sdkMain!=null)
					GameManager.sdkMain.closeAdView();
				
				System.out.println("doClose");
			}
			
		}
	
	}

	/**
	 * Applies the action of the button under the released touch point. Each hit test checks a 2x2
	 * rectangle at the touch point against a button rectangle whose size comes from a pose entry.
	 * The method always returns true, whether or not a button was hit.
	 */
	@Override
	public boolean onPointerReleased( int x, int y) {
		 short size[];
		// Help and sound dialogs only set pressed when the release lands on the close button; the
		// sound toggle itself is handled in onTap.
		if(count==1){

			size= ResourceCache.getIndexPose(21);

			if(DataUtil.state==0){
			if(DataUtil.overlaps( x, y, 2, 2, posX+227, posY+385, size[2], size[3]) ) {
				
				pressed=true;
			
			}	
			}else
			if(DataUtil.overlaps( x, y, 2, 2, posX+140, posY+250, size[2], size[3]) ) {
				
				pressed=true;
			}
			
		}else if(count==3){

			size= ResourceCache.getIndexPose(21);

			if(DataUtil.state==0){
			if(DataUtil.overlaps( x, y, 2, 2, posX+228, posY+215, size[2], size[3]) ) {
				
				pressed=true;
			
			}	
			}else
			if(DataUtil.overlaps( x, y, 2, 2, posX+140, posY+140, size[2], size[3]) ) {
				
				pressed=true;
			}
			
		}
		else if(count==2){

			// Shop, large layout. Each buy region is tested on its own rather than through
			// else-if, so one release could trigger every region it overlaps.
			if(DataUtil.state==0){
			size= ResourceCache.getIndexPose(12);

			if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+40, size[2], size[3]) ){
				// The two stock items, store.ints[16] and store.ints[17], cost 15 coins each and
				// are bought only while their count is under 100 and the balance covers the price.
				if(GameController.store.ints[16]<100&&GameController.store.ints[26]>=15){
					GameController.store.ints[16]++;
					GameController.store.ints[26]-=15;
			}}
			if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+146, size[2], size[3]) ){
				if(GameController.store.ints[17]<100&&GameController.store.ints[26]>=15){
					GameController.store.ints[17]++;
					GameController.store.ints[26]-=15;
			}}
			if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+252, size[2], size[3]) ){
				
				// An upgrade needs a level below 10 and a balance of at least upgradeCost. The
				// cost is recomputed from store.ints[13] after PlayerManager.updateTiming runs, so
				// the next price follows whatever level that call leaves.
				if(GameController.store.ints[13]<10&&GameController.store.ints[26]>=upgradeCost){
					PlayerManager.updateTiming();
					GameController.store.ints[26]-=upgradeCost;
					upgradeCost= (short) ( GameController.store.ints[13] *(  (GameController.store.ints[13]<<1)+4) );
					}}
			if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+358, size[2], size[3]) ) {
							// 20 coins from the balance buy 100 more of store.ints[6], with no
							// upper limit.
							if(GameController.store.ints[26]>=20){
								GameController.store.ints[6]+=100;
								GameController.store.ints[26]-=20;
						}
			}
			size= ResourceCache.getIndexPose(14);
			if( DataUtil.overlaps( x, y, 2, 2, posX+30, posY+456, size[2], size[3])) {
				
				// Unless GameManager.currentIndex is 1, this button adds 100 coins straight to the
				// balance and returns without running the close test below; with index 1 it opens
				// the coin purchase dialog (count 4) on top of this one.
				if(GameManager.currentIndex!=1){
					
				GameController.store.ints[26]+=100;
				return true;
					
				}
				
				pressed=true;
				ActionMessage message=new ActionMessage( (short) 4,0,game);
				message.init();
				GameCore.getInstance().currentScreen.ui.addTask( message);
			}
			
			size= ResourceCache.getIndexPose(74);
			if( DataUtil.overlaps( x, y, 2, 2, posX+800, posY+448, size[2], size[3])) {
				
				pendingClose=true;
				
				// With mode 1, a confirmation appears whether or not coins are short. Type 1 is
				// used when store.ints[6] exceeds 200, type 2 otherwise, so a value of exactly 200
				// gets the not-enough-coins text. Debug builds show English text.
				switch(mode){
				
				case 0:
					
					MyGame.state=MyGame.savedState;

				
				break;
				case 1:
					
					if(GameController.store.ints[6]>200){
						
						if(GameCore.debug){
								ConfirmDialog confirm=new ConfirmDialog(game,"It will cost 200 coins to enter \nthe Bonus level 10 minutes \nearly?",1);
								confirm.init();	
								GameCore.getInstance().currentScreen.ui.addTask(confirm);
								
						}else{
						ConfirmDialog confirm=new ConfirmDialog(game,"消耗200金币减少10分钟奖励关到\n来时间?", 1);
						confirm.init();	
						GameCore.getInstance().currentScreen.ui.addTask(confirm);
						}
						
					}else{
						
						if(GameCore.debug){
								ConfirmDialog confirm=new ConfirmDialog(game,"Want to enter the bonus level \nin advance?It will cost you 20\n0 coins.You haven't got enoug\nh coins,please buy more in shop", 2);
								confirm.init();	
								GameCore.getInstance().currentScreen.ui.addTask(confirm);
								
						}else{
								ConfirmDialog confirm=new ConfirmDialog(game,"减少奖励关的到来时间,需要200金\n币.你的金币不足请进入商城购买.", 2);
								confirm.init();	
								GameCore.getInstance().currentScreen.ui.addTask(confirm);
								}
						
					}break;
					
					}
				
				
				pressed=true;
				
			}
			
			}else{
				
				// Compact shop: the same purchases and limits as the large layout, at compact
				// offsets.
				size= ResourceCache.getIndexPose(12);

				if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+25, size[2], size[3]) ){
					if(GameController.store.ints[16]<100&&GameController.store.ints[26]>=15){
						GameController.store.ints[16]++;
						GameController.store.ints[26]-=15;
				}}
				if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+85, size[2], size[3]) ){
					if(GameController.store.ints[17]<100&&GameController.store.ints[26]>=15){
						GameController.store.ints[17]++;
						GameController.store.ints[26]-=15;
				}}
				if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+150, size[2], size[3]) ){
					
					if(GameController.store.ints[13]<10&&GameController.store.ints[26]>=upgradeCost){
					
						PlayerManager.updateTiming();
					GameController.store.ints[26]-=upgradeCost;
					upgradeCost= (short) ( GameController.store.ints[13] *(  (GameController.store.ints[13]<<1)+4) );
					}}
				if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+210, size[2], size[3]) ) {
								if(GameController.store.ints[26]>=20){
									GameController.store.ints[6]+=100;
									GameController.store.ints[26]-=20;
							}}
				size= ResourceCache.getIndexPose(14);
				if( DataUtil.overlaps( x, y, 2, 2, posX+12, posY+273, size[2], size[3])) {
					
					// Here the free-coin branch does not return, so the close test below still
					// runs on the same release.
					if(GameManager.currentIndex!=1){
					GameController.store.ints[26]+=100;
						
					}else{
						
						pressed=true;
						ActionMessage message=new ActionMessage( (short) 4,0,game);
						message.init();
						GameCore.getInstance().currentScreen.ui.addTask( message);
						
					}
				}
				
				size= ResourceCache.getIndexPose(74);
				if( DataUtil.overlaps( x, y, 2, 2, posX+380, posY+270, size[2], size[3])) {
					
					pendingClose=true;
					
					switch(mode){
					
					case 0:
						
						MyGame.state=MyGame.savedState;

					
					break;
					case 1:
						
						if(GameController.store.ints[6]>200){
							
							if(GameCore.debug){
								ConfirmDialog confirm=new ConfirmDialog(game,"It will cost 200 coins to enter the \nBonus level 10 minutes early?", 1);
								confirm.init();	
								GameCore.getInstance().currentScreen.ui.addTask(confirm);
								
							}else{
							ConfirmDialog confirm=new ConfirmDialog(game,"消耗200金币减少10分钟奖励关到\n来时间?", 1);
							confirm.init();	
							GameCore.getInstance().currentScreen.ui.addTask(confirm);
							}
							
						}else{
							
							if(GameCore.debug){
								
								ConfirmDialog confirm=new ConfirmDialog(game,"Want to enter the bonus level in \nadvance?It will cost you 200 coins.\nYou haven't got enough coins,please \nbuy more in shop.", 2);
								confirm.init();	
								GameCore.getInstance().currentScreen.ui.addTask(confirm);
								
							}else{
								
									ConfirmDialog confirm=new ConfirmDialog(game,"减少奖励关的到来时间,需要200金\n币.你的金币不足请进入商城购买.", 2);
									confirm.init();	
									GameCore.getInstance().currentScreen.ui.addTask(confirm);
									}
							
						}break;
						
						}
					
					
					pressed=true;
					
			}
			
			}
			
			
		}else if(count==4){
			
			// Coin purchase dialog: an else-if chain, so a release starts at most one of
			// purchase(0) to purchase(3) through GameManager.buyer.
			if(DataUtil.state==0){
				size= ResourceCache.getIndexPose(12);
				if(DataUtil.overlaps( x, y, 2, 2,  posX+820, posY+40, size[2], size[3]) ){
					
					GameManager.buyer.purchase(0);
					
				}else 
				if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+146, size[2], size[3]) )
					
					GameManager.buyer.purchase(1);
				else 
				if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+252, size[2], size[3]) )
					
					GameManager.buyer.purchase(2);
					
				else 
					if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+358, size[2], size[3]) ) {
						
							GameManager.buyer.purchase(3);
					}
				
				size= ResourceCache.getIndexPose(74);
				// Closing the coin dialog opens a fresh shop (count 2, mode 0), with its upgrade
				// price recomputed by init.
				if( DataUtil.overlaps( x, y, 2, 2, posX+800, posY+448, size[2], size[3])) {
					pressed=true;
					ActionMessage message=new ActionMessage( (short) 2,0,game);
					message.init();
					GameCore.getInstance().currentScreen.ui.addTask( message);
				}
				
			}else{
				
				size= ResourceCache.getIndexPose(12);
				
				if(DataUtil.overlaps( x, y, 2, 2,  posX+400, posY+25, size[2], size[3]) ){
					
					GameManager.buyer.purchase(0);
				}else 
				if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+85, size[2], size[3]) )
					GameManager.buyer.purchase(1);
				else 
				if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+150, size[2], size[3]) )
					GameManager.buyer.purchase(2);
				else 
					if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+210, size[2], size[3]) ) {
						GameManager.buyer.purchase(3);
					}
						
							
				
				size= ResourceCache.getIndexPose(74);
				if(DataUtil.overlaps( x, y, 2, 2, posX+380, posY+270, size[2], size[3])) {
					pressed=true;
					ActionMessage message=new ActionMessage( (short) 2,0,game);
					message.init();
					GameCore.getInstance().currentScreen.ui.addTask( message);
				}
						
						
			}
			
		}
		
		// Every dialog kind consumes the release.
		return true;
	}

	/**
	 * Gives feedback on touch down: for the button under the point it plays a sound (116 for close
	 * buttons, 103 for the others) and adds a FrameEffect to the panel. It never changes coins,
	 * items or dialogs; only the sound toggle's state is changed here.
	 */
	@Override
	public boolean onTap( int x, int y) {


		 short size[];

		if(count==1){

			size= ResourceCache.getIndexPose(21);

			if(DataUtil.state==0){
				if(DataUtil.overlaps( x, y, 2, 2, posX+227, posY+385, size[2], size[3]) ) {
					
					BaseScene.playSound(116);
					// An effect is added only when the panel has no dialogs, so quick repeated
					// taps never stack effects.
					if(!panel.hasDialogs()){
						
						// The effect receives the tap point, the button corner, the pose index of
						// the button and this dialog. The offsets passed sometimes differ by a
						// pixel or two from the tested corner.
						FrameEffect  effect=new FrameEffect(x,y,posX+227,posY+385,79,this);	
						panel.addDialog(effect);
						
					}	
				}	}
				else  if(DataUtil.overlaps( x, y, 2, 2, posX+140, posY+250, size[2], size[3]) ) {
					
					BaseScene.playSound(116);
					if(!panel.hasDialogs()){
						
						FrameEffect  effect=new FrameEffect(x,y,posX+142,posY+251,297,this);	
						panel.addDialog(effect);
						
					}
				
				}
				
		}else if(count==3){

			if(DataUtil.state==0){
				// The toggle hit area is a fixed 60x60 square in the large layout and 40x40 in the
				// compact one, not a pose size.
				if(DataUtil.overlaps( x, y, 2, 2, posX+373, posY+ 120, 60, 60))
					{

					// Muting sends screen event 30001 and unmuting sends 30002. muted changes
					// before or after the send, but both happen in the same call.
					if(!muted){
						
							GameCore.getInstance().currentScreen.sendEvent(30001);
							muted=true;

					}else{
						muted=false;
						GameCore.getInstance().currentScreen.sendEvent(30002);
					}
					}
				
				size= ResourceCache.getIndexPose(9);
				
				if(DataUtil.overlaps( x, y, 2, 2, posX+228, posY+215, size[2], size[3]) ) {
					
					BaseScene.playSound(116);
					if(!panel.hasDialogs()){
						
						FrameEffect  effect=new FrameEffect(x,y,posX+227,posY+215,79,this);	
						panel.addDialog(effect);
						
					}	
		}	
		}else{
				
					
			if(DataUtil.overlaps( x, y, 2, 2, posX+240, posY+74, 40, 40)) {
				
				if(!muted){
					
						GameCore.getInstance().currentScreen.sendEvent(30001);
						System.out.println("开启声音了11111111111111111111111111111111111");
						muted=true;

				}else{
					System.out.println("关掉声音了11111111111111111111111111111111111");
					muted=false;
					GameCore.getInstance().currentScreen.sendEvent(30002);
				}
				}
				size= ResourceCache.getIndexPose(9);
											
			// This compact close test uses DataUtil.isNear rather than the 2x2 overlaps test used
			// everywhere else.
			if(DataUtil.isNear( x, y, posX+140, posY+ 140, size[2], size[3]) ) {
				
				BaseScene.playSound(116);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+142,posY+141,297,this);	
					panel.addDialog(effect);
					
				}

		}
			}	
		}else if(count==2){
			
		
			// Shop taps: each button gets feedback only, with the same positions as its release
			// action; the upgrade row passes pose 105 to match its drawn icon.
			if(DataUtil.state==0){
				
			size= ResourceCache.getIndexPose(12);
			if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+40, size[2], size[3]) ) {
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+820,posY+40,12,this);	
					panel.addDialog(effect);
					
				}
			
			}		
		
			size= ResourceCache.getIndexPose(12);
			if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+146, size[2], size[3]) ) {
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+820,posY+146,12,this);	
					panel.addDialog(effect);
					
				}
			
			}	
			if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+252, size[2], size[3]) ){
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+820,posY+252,105,this);	
					panel.addDialog(effect);
					
				}
			
			}
			size= ResourceCache.getIndexPose(12);
			if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+358, size[2], size[3]) ) {
							
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+820,posY+358,12,this);	
					panel.addDialog(effect);
					
				}
			}
			// In the large shop, the free-coin or buy-more button is tested at x+35 here but at
			// x+30 in onPointerReleased.
			size= ResourceCache.getIndexPose(14);
			if( DataUtil.overlaps( x, y, 2, 2, posX+35, posY+456, size[2], size[3])) {
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+35,posY+455,14,this);	
					panel.addDialog(effect);
					
				}
			}

			size= ResourceCache.getIndexPose(74);
			if( DataUtil.overlaps( x, y, 2, 2, posX+800, posY+448, size[2], size[3])) {
				
				BaseScene.playSound(116);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+800,posY+448,74,this);	
					panel.addDialog(effect);
					
				}
			}
			
		}else{
			
			size= ResourceCache.getIndexPose(12);
			
			if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+25, size[2], size[3]) ){
				
				BaseScene.playSound(103);
				
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+399,posY+24,12,this);	
					panel.addDialog(effect);
					
				}
			
			}
			
				size= ResourceCache.getIndexPose(12);
			if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+85, size[2], size[3]) ){
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+399,posY+84,12,this);	
					panel.addDialog(effect);
					
				}
			
			}	
			
			if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+150, size[2], size[3]) ){
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+400,posY+150,105,this);	
					panel.addDialog(effect);
					
				}

			}
						
			size= ResourceCache.getIndexPose(12);
			
			if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+210, size[2], size[3]) ) {
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					FrameEffect  effect=new FrameEffect(x,y,posX+399,posY+209,12,this);	
					panel.addDialog(effect);
					
				}
						
			}
			
			size= ResourceCache.getIndexPose(14);
			
			if(DataUtil.overlaps( x, y, 2, 2, posX+11, posY+273, size[2], size[3])) {
			
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+21,posY+270,14,this);	
					panel.addDialog(effect);
					
				}
		}

			
			size= ResourceCache.getIndexPose(74);
			if( DataUtil.overlaps( x, y, 2, 2, posX+380, posY+270, size[2], size[3])) {
				
				BaseScene.playSound(116);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+380,posY+269,74,this);	
					panel.addDialog(effect);
					
				}
		}
			
		}
			
		}else if(count==4){
			
			
			// Coin purchase taps mirror the shop positions, but every button effect uses pose 12,
			// including the row at y+252 and the lower-left button.
			if(DataUtil.state==0){
				
			size= ResourceCache.getIndexPose(12);
			if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+40, size[2], size[3]) ) {
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+820,posY+40,12,this);	
					panel.addDialog(effect);
					
				}
			
			}		
		
			size= ResourceCache.getIndexPose(12);
			if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+146, size[2], size[3]) ) {
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+820,posY+146,12,this);	
					panel.addDialog(effect);
					
				}
			
			}	
			if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+252, size[2], size[3]) ){
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+820,posY+252,12,this);	
					panel.addDialog(effect);
					
				}
			
			}
			size= ResourceCache.getIndexPose(12);
			if(DataUtil.overlaps( x, y, 2, 2, posX+820, posY+358, size[2], size[3]) ) {
							
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+820,posY+358,12,this);	
					panel.addDialog(effect);
					
				}
			}
			
			size= ResourceCache.getIndexPose(12);
			if( DataUtil.overlaps( x, y, 2, 2, posX+35, posY+456, size[2], size[3])) {
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+35,posY+456,12,this);	
					panel.addDialog(effect);
					
				}
			}

			size= ResourceCache.getIndexPose(74);
			// The close tap here is tested at y+456, while the release and the drawn icon use
			// y+448.
			if( DataUtil.overlaps( x, y, 2, 2, posX+800, posY+456, size[2], size[3])) {
				
				BaseScene.playSound(116);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+800,posY+450,74,this);	
					panel.addDialog(effect);
					
				}
			}
			
		}else{
			
			size= ResourceCache.getIndexPose(12);
			
			if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+25, size[2], size[3]) ){
				
				BaseScene.playSound(103);
				
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+400,posY+25,12,this);	
					panel.addDialog(effect);
					
				}
			
			}
			size= ResourceCache.getIndexPose(12);
			if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+85, size[2], size[3]) ){
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+400,posY+85,12,this);	
					panel.addDialog(effect);
					
				}
			
			}	
			
			if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+150, size[2], size[3]) ){
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+400,posY+150,12,this);	
					panel.addDialog(effect);
					
				}

			}
						
			size= ResourceCache.getIndexPose(12);
			
			if(DataUtil.overlaps( x, y, 2, 2, posX+400, posY+210, size[2], size[3]) ) {
				
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+400,posY+210,12,this);	
					panel.addDialog(effect);
					
				}
						
			}
			
			size= ResourceCache.getIndexPose(12);
			
			if(DataUtil.overlaps( x, y, 2, 2, posX+11, posY+273, size[2], size[3])) {
			
				BaseScene.playSound(103);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+20,posY+273,12,this);	
					panel.addDialog(effect);
					
				}
		}

			
			size= ResourceCache.getIndexPose(74);
			if( DataUtil.overlaps( x, y, 2, 2, posX+380, posY+270, size[2], size[3])) {
				
				BaseScene.playSound(116);
				if(!panel.hasDialogs()){
					
					FrameEffect  effect=new FrameEffect(x,y,posX+380,posY+270,74,this);	
					panel.addDialog(effect);
					
				}
		}
			
		}
			
			
		}
		
		// Taps are consumed for every dialog kind, even when no button is hit.
		return true;
		
	}

}
