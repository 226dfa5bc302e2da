/*
 * Turns game events into queued skill candidates for a figure, using a rule table chosen by the
 * figure's job byte. applySkillEvent keeps the rows whose column 0 matches the event code and
 * checks that code's own condition: an HP or MP share, the param value, or other sprites on the
 * current map. Each row that passes goes to applySkillRule, which checks the case in column 2 and
 * a random roll against column 4. It then goes to runSkillEffect, which adds candidate arrays
 * built from the pairs after column 4. Once the event is handled, the figure chooses among its
 * candidates through pickCandidates.
 */
package com.privozo.data;

import com.privozo.game.GameController;
import com.privozo.util.DataUtil;

import java.util.Vector;

public final class AiSkillManager {
    
	/**
	 * Indexed by the job byte, the same index used for the class-21 rows; every element is cast to
	 * short[][], one row per rule.
	 */
	public static  Vector  jobSkillTables = new Vector();

	  public static void applySkillEvent(final Figure figure, final byte event, final int param){
		
			if(figure == null)
				return;
			
			// The job byte read here selects both the class-21 row and the rule table below.
			final byte job =  DataUtil.getByteAt(figure.byteSlots, Figure.BYTE_SLOT_12);
	     
		 	final BuffState jobRows[] = ResourceCache.getCls(21);		
		 	
		 	// An out-of-range job is logged and returns before any lookup, so pickCandidates is
		 	// not called for it.
		 	if(job > jobRows.length - 1){
					System.out.println("AI处理 ----职业超限");	 		
		 			return;
		 	}
		 	
	          // A class-21 row whose first short is -1, or a job with no entry in jobSkillTables,
	          // has no rules and returns without picking candidates.
	          if (jobRows[job].shorts[0] == -1 || jobSkillTables == null 
	        		  	|| job > jobSkillTables.size() - 1) {	       	 
	        	 return;	         
	          }
	         final short skillPatternTable[][] = (short[][])(jobSkillTables.elementAt(job));
	          
	          if (skillPatternTable == null) {
		         return;
	          }else if(event == 1){
	          		// Event 1 checks resource levels: code 5 fires below an HP share, code 7 below
	          		// an MP share, and code 8 once for each qualifying ally.
	          		for (int i = 0; i < skillPatternTable.length; i++) {
	          			if(skillPatternTable[i][0] == 5){
	          		        // Integer arithmetic multiplies before dividing: max HP 500 with
	          		        // column 1 = 30 gives 150, so HP 149 fires and HP 150 does not.
	          		        if ( DataUtil.getIntAt(figure.intSlots, Figure.HP_SLOT) < DataUtil.getIntAt(figure.intSlots, Figure.MAX_HP_SLOT) * skillPatternTable[i][1] / 100) {
	          		        	//触发方式
	          		        	applySkillRule(figure , skillPatternTable[i]);
	          		        	}
	          			}else if(skillPatternTable[i][0] == 7){
	        			   if( DataUtil.getIntAt(figure.intSlots, Figure.MP_SLOT) < DataUtil.getIntAt(figure.intSlots, Figure.MAX_MP_SLOT) * skillPatternTable[i][1] / 100){
	        			       //触发方式    			
	        				   applySkillRule(figure, skillPatternTable[i]);
	        			        	}
	     			}	else if( skillPatternTable[i][0] == 8){
	     				// Code 8 applies the rule to this figure once for each active sprite of
	     				// the same attribute whose HP is under the share, so two wounded allies
	     				// mean two chance rolls.
	     				int size = GameController.currentMap.sprites.size();
	        				for(int j=0;j<size;j++){
	        					Figure other = (Figure)GameController.currentMap.sprites.elementAt(j);
          		  
	        					if (other.isInactive()                               			
          		        			|| DataUtil.getIntAt(other.intSlots, Figure.HP_SLOT) >= DataUtil.getIntAt(other.intSlots, Figure.MAX_HP_SLOT) * skillPatternTable[i][1] / 100
          		        		            || DataUtil.getByteAt(other.byteSlots, Figure.ACTIVE_SLOT) == 0
          		        		            || DataUtil.getByteAt(other.byteSlots, Figure.ATTRIBUTE_SLOT) != DataUtil.getByteAt(figure.byteSlots, Figure.ATTRIBUTE_SLOT)) {
          		        	continue;
          		        	}
	        					
	        					applySkillRule(figure, skillPatternTable[i]);
	        				}	       			
	     			}
	        		}
	   }else if (event == 2){
	   	   		// Event 2 passes codes 1 and 2 straight to the rule check, with no condition of
	   	   		// its own.
	   	   		for (int i = 0; i < skillPatternTable.length; i++) {
	   	   			//触发方式
	   		        if(skillPatternTable[i][0] == 1){
	   		        	applySkillRule(figure, skillPatternTable[i]);
	   			           }
	   		    	else if(skillPatternTable[i][0] == 2){
	   		    		applySkillRule(figure, skillPatternTable[i]);
	   		    	}
	   		   }
	   	}else if(event == 4){
	   	   		// Event 4 does the same for code 3 only.
	   	   		for (int i = 0; i < skillPatternTable.length; i++) {
	   	   			//触发方式
	   		        if(skillPatternTable[i][0] == 3){
	   		        	applySkillRule(figure, skillPatternTable[i]);
	   			           }
	   		   }
	   	}else if (event == 3){		   
	   	   		// Event 3 compares param with the row: code 10 with a share of max HP, code 9 with
	   	   		// column 1 as a plain number; it also handles the learning codes 4 and 6, and code
	   	   		// 2.
	   	   		for (int i = 0; i < skillPatternTable.length; i++) {
	   	   			//触发方式
	   		        if(skillPatternTable[i][0] == 10){
	   		        	// Example: max HP 400 and column 1 = 25 give 100, so param 101 fires and
	   		        	// param 100 does not.
	   		        	if(param > DataUtil.getIntAt(figure.intSlots, Figure.MAX_HP_SLOT) * skillPatternTable[i][1] / 100){
		   		        	applySkillRule(figure, skillPatternTable[i]);
	   		        	}	        
	   			           }
	   		    	else if(skillPatternTable[i][0] == 9){
	   		    		
	   		    		if(param > skillPatternTable[i][1]){
	   		    			//触发方式
	   		    			applySkillRule(figure, skillPatternTable[i]);
	   		    		}        
	   		    	}
	   		    	//学习技能 战技
	   		    	else if(skillPatternTable[i][0] == 4){
	   		    		
	   		    		// Code 4 fires at or below the HP share, not strictly below, and only
	   		    		// while its column 1 value is absent from byteRows[0]. Appending that
	   		    		// value before applying the rule keeps later events from firing the same
	   		    		// row again.
	   		    		if(DataUtil.getIntAt(figure.intSlots, Figure.HP_SLOT) <= DataUtil.getIntAt(figure.intSlots, Figure.MAX_HP_SLOT)  * skillPatternTable[i][1] / 100){
	   		    			boolean learned = false;
	   		    			if( figure.byteRows[0] != null)
	   		    			for(int l=0;l<figure.byteRows[0].length;l++){
	   		        			if(skillPatternTable[i][1] == figure.byteRows[0][l]){
	   		        		    				learned = true;		   			           			
	   		    			           		 break;
	   		        			}	  	           		 
	   		    		}
   		    			if(!learned){
	   		    			figure.byteRows[0] = DataUtil.appendByte(figure.byteRows[0], (byte)skillPatternTable[i][1]);
	   		    			//触发方式
	   		    			applySkillRule(figure, skillPatternTable[i]);
   		    			}
	   		    	 }
	   		       }
	   		    	//学习魔法
	   		    	else if(skillPatternTable[i][0] == 6){
	   		    			   		    		
	   		    		// Column 1 is both the MP percentage and the id stored in learned[1].
	   		    		if( DataUtil.getIntAt(figure.intSlots, Figure.MP_SLOT) < DataUtil.getIntAt(figure.intSlots, Figure.MAX_MP_SLOT) * skillPatternTable[i][1] / 100){
	   		    			// Code 6 mirrors code 4, but uses MP, a strict comparison and
	   		    			// byteRows[1].
	   		    			boolean learned = false;
	   		    			if( figure.byteRows[1] != null)
	   		    			for(int l=0;l<figure.byteRows[1].length;l++){
	   		        			if(skillPatternTable[i][1] == figure.byteRows[1][l]){
	   		        		    				learned = true;		   			           			
	   		    			           		 break;
	   		        			}     	           		 
	   		    		}
	   		    		if(!learned){
	   		    			figure.byteRows[1] = DataUtil.appendByte(figure.byteRows[1], (byte)skillPatternTable[i][1]);
	   		    			//触发方式
	   		    			applySkillRule(figure, skillPatternTable[i]);
	   		    		}
	   		    	}
	   		       }
	   		    	else if(skillPatternTable[i][0] == 2){
	   		    		applySkillRule(figure, skillPatternTable[i]);
	   		    	}    
	   		   }
	   	}else if( event == 5){
	   				// Event 5: code 11 targets each active sprite of a different attribute, while
	   				// codes 13 and 14 fire only when param equals the code.
	   				for (int i = 0; i < skillPatternTable.length; i++) {
		   			if( skillPatternTable[i][0] == 11){
		   				int size = GameController.currentMap.sprites.size();
		   				for(int j=0;j<size;j++){
		   					
		   					// For code 11 the matching sprite, not this figure, is passed on, so
		   					// candidates go to that sprite's list; only this figure's
		   					// pickCandidates runs below.
		   					Figure other = (Figure)GameController.currentMap.sprites.elementAt(j);
	        		  
		   					if (other.isInactive()        	                                
	        		        		|| DataUtil.getByteAt(other.byteSlots, Figure.ATTRIBUTE_SLOT) == DataUtil.getByteAt(figure.byteSlots, Figure.ATTRIBUTE_SLOT)) {
	        		        	continue;
	        		        	}
		   					
		   					//触发方式
		   					applySkillRule((Figure)GameController.currentMap.sprites.elementAt(j), skillPatternTable[i]);
		   				
		   					}	  
		   			}else if( skillPatternTable[i][0] == 12 && param == 12){
		   				// code 12 triggers nothing here
		   			}
		   			else if( skillPatternTable[i][0] == 13 && param == 13){
		   				applySkillRule(figure, skillPatternTable[i]);
		   			}
		   			else if( skillPatternTable[i][0] == 14 && param == 14){
		   				applySkillRule(figure, skillPatternTable[i]);
		   			}
		   		}
	      }else if( event == 6){
				// Event 6 applies code 15 rows with no extra condition.
				for (int i = 0; i < skillPatternTable.length; i++) {		   				
		   			if( skillPatternTable[i][0] == 15){		   				
		   				//触发方式
		   				applySkillRule(figure, skillPatternTable[i]);
		   			}
	      }	
	   }
		// Runs after every event code, including codes that matched nothing, but not after the
		// early returns above.
		figure.pickCandidates();

}
	  /**
	   * Cases 1 and 2 test only the chance. The HP and MP cases read their percentage from
	   * different columns: 3, 1, 3 and 1.
	   */
	  private static void applySkillRule(final Figure figure , final short[] rules){	
		  	  
	  		// Column 2 selects the case. Cases 3 to 6 evaluate the HP or MP condition first, so
	  		// the random roll is drawn only when it holds; any other value does nothing.
	  		switch (rules[2]) {
	  		case 1:
	  			if (DataUtil.randomInt(100) < rules[4]) {
	  			runSkillEffect(rules, figure);
	  				}
	  			
	  			break;
  			case 2:
		  		if (DataUtil.randomInt(100) < rules[4]) {
	  			runSkillEffect(rules, figure);
	  				}
	  			break;
  			case 3:
	  			//HP降低到百分比以下
			  		if ( DataUtil.getIntAt(figure.intSlots, Figure.HP_SLOT) < DataUtil.getIntAt(figure.intSlots, Figure.MAX_HP_SLOT) * rules[3] / 100
			  				&& DataUtil.randomInt(100) < rules[4]) {
			  			runSkillEffect(rules, figure);
		  				}
	  			break;
  			// Example for case 4: max HP 200 and column 1 = 80 require HP above 160.
  			case 4:
	  			//HP升高到百分比以上
	  		if ( DataUtil.getIntAt(figure.intSlots, Figure.HP_SLOT) > DataUtil.getIntAt(figure.intSlots, Figure.MAX_HP_SLOT) * rules[1] / 100
	  				&& DataUtil.randomInt(100) < rules[4]) {
	  			runSkillEffect(rules, figure);
  				}
	  			break;  
  			case 5:
	  			//MP降低到百分比以下
	  			if ( DataUtil.getIntAt(figure.intSlots, Figure.MP_SLOT) < DataUtil.getIntAt(figure.intSlots, Figure.MAX_MP_SLOT) * rules[3] / 100
		  				&& DataUtil.randomInt(100) < rules[4]) {
		  			runSkillEffect(rules, figure);
	  				}
	  			break;    			
  			case 6:
	  			//MP升高到百分比以上
	  			if ( DataUtil.getIntAt(figure.intSlots, Figure.MP_SLOT) > DataUtil.getIntAt(figure.intSlots, Figure.MAX_MP_SLOT) * rules[1] / 100
		  				&& DataUtil.randomInt(100) < rules[4]) {
		  			runSkillEffect(rules, figure);
	  				}
	  			break;    			
	  		    default:
	  			break;    			
	  		}
 }
	private static void runSkillEffect(short rules[], Figure figure){
		
		// The columns after the first five hold (type, value) pairs: length 9 gives two pairs, at
		// columns 5-6 and 7-8, while length 8 gives one pair and leaves column 7 as an extra
		// value.
		int pairCount = (rules.length - 5) / 2;
		
		for(int j=0;j < pairCount;j++){
			
			// A -1 in either slot marks an unused pair.
			if(rules[j * 2 + 5 ] == -1 || rules[j * 2 + 6 ] == -1){	
				continue;
			}
			
			// an entry of type 1 skips the following valid pair, if there is one
			if(rules[j * 2 + 5 ] == 1){
				// The bounds check comes first, so the lookahead never reads past the row.
				if(j + 1 >= pairCount || rules[(j + 1) * 2 + 5 ] == -1 || rules[(j + 1) * 2 + 6 ] == -1){	
					continue;
				}
				j++;
			}else if(rules[j * 2 + 5 ] == 5){
				// Only type 5 adds a candidate; with exactly three trailing columns (length 8),
				// column 7 is included, giving {5, col6, col7}.
				if(rules.length - 5 == 3){
					figure.addCandidate(new int[]{rules[j * 2 + 5], rules[j * 2 + 6] , rules[j * 2 + 7] });
				}else{			
					figure.addCandidate(new int[]{rules[j * 2 + 5], rules[j * 2 + 6]});
				}	
			}

		}
	}
}
