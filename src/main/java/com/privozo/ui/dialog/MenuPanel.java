/*
 * Draws a centered menu panel with two hard-coded layouts, picked by DataUtil.state being 0 or
 * not, and handles its confirm button and list scrolling. Each paint draws a header, two icon
 * grids whose counts come from GameController.store.ints[20] and ints[19], and then a clipped list
 * of 13 rows. The list is moved by scrollY, which only onTouchDrag changes here. init must run
 * before paint, because it sets the panel position and the list clip rectangle that paintAt and
 * drawClipped read. Tapping the confirm button pushes a FrameEffect, and releasing over it sets
 * MyGame.state back to MyGame.savedState.
 */
package com.privozo.ui.dialog;

import com.privozo.data.ResourceCache;
import com.privozo.data.Resource;
import com.privozo.game.BaseScene;
import com.privozo.game.GameController;
import com.privozo.game.GameCore;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameManager;
import com.privozo.ui.Widget;
import com.privozo.ui.special.FrameEffect;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

public final class MenuPanel extends Widget {
	MyGame game;
		
	public MenuPanel(MyGame game) {
		this.game = game;
	}
	/**
	 * Index 1 holds the y where the current drag started and index 2 the total movement seen at
	 * the last drag event, so each event can work out its own step.
	 */
	int[] dragState = new int[3];
	/**
	 * While true, the next accepted drag event records a start y instead of scrolling; onTouchEnd
	 * sets it back to true.
	 */
	boolean firstDrag = true;
	int cursorX = 0, contentHeight = 0, 
	//画笔坐标  背景中变量坐标   能显示的最低的坐标
	drawX = 0, drawY = 0, baseX = 0, clipY = 0, 
	//面板宽度，高度
	panelWidth = 0, panelHeight = 0, 
	VISIBLE_ROWS = 5, pendingScroll = 0;
	/**
	 * Vertical offset added to every list row in paintAt. It is 0 at the top and goes negative as
	 * the list scrolls up.
	 */
	public int scrollY = 0;
	//显示的图片和上面的offset
	private void drawClipped(Painter g, int index, int x, int offset) {
		// Draws one list image whose top edge is at y = offset, clipped to the list band between
		// clipY and 462 (245 in the other layout). An image wholly above clipY or starting below
		// the lower edge is skipped. For an image that straddles clipY the clip starts at fixed y
		// 112 and is as tall as the part below clipY: with clipY 110, height 60 and offset 80, the
		// clip is 30 px high. The whole image is drawn shifted by -pose[0], -pose[1], so that the
		// clip shows only the pose's rectangle at (x, offset).
		short pose[] = ResourceCache.getIndexPose(index);
		Resource image = ResourceCache.loadIndexedImage(pose[4], g);
        if (DataUtil.state == 0) {
		    if (offset <= 462 && (pose[3] + offset) > clipY) {
			    if (pose[3] + offset >= clipY && offset <= clipY) {
				    g.setClip(x, 112, pose[2], (pose[3] + offset) - clipY);
			    } else if (pose[3] + offset > 462) {
				    g.setClip(x, offset, pose[2], 462 - offset);
			    } else
				    g.setClip(x, offset, pose[2], pose[3]);
			    DrawUtil.drawImage(g, image, - pose[0] + x, - pose[1] + offset);
		    }
        } else {
            // Same clipping rules for the smaller layout, with lower edge 245 and a clip that
            // starts at 68 for images straddling clipY.
            if (offset <= 245 && (pose[3] + offset) > clipY) {
			    if (pose[3] + offset >= clipY && offset <= clipY) {
				    g.setClip(x, 68, pose[2], (pose[3] + offset) - clipY);
			    } else if (pose[3] + offset > 245) {
				    g.setClip(x, offset, pose[2], 245 - offset);
			    } else
				    g.setClip(x, offset, pose[2], pose[3]);
			    DrawUtil.drawImage(g, image, - pose[0] + x, - pose[1] + offset);
		    }
        }
	}

	@Override
	public final void init() {
		// The panel is centered on the screen using the size of pose 172.
		short pose[] = ResourceCache.getIndexPose(172);
		posX = (getScreenWidth() - pose[2]) / 2;
		posY = (getScreenHeight() - pose[3]) / 2;
		width = pose[2];
		height = pose[3];
        // baseX, clipY, panelWidth and panelHeight set here make up the clip rectangle of the
        // scrolling list in paintAt, and clipY is also the top cut line in drawClipped.
        if (DataUtil.state == 0) {
            //画笔坐标
            drawX = 30;
            drawY = 110;
            //背景中变量坐标
            baseX = 30;
            clipY = 110;//能显示的最低的坐标
            //面板宽度，高度
            panelWidth = 417;
            panelHeight = 352;
        } else {
            drawX = 12;
            drawY = 65;
            baseX = 12;
            clipY = 65;
            panelWidth = 218;
            panelHeight = 210;
        }
	}

	@Override
	public final void paint(Painter g) {
		paintAt(g, posX, posY);
	}
	
	@Override
	public final void paintAt(Painter g, int x, int y) {
		// count, yTemp and the later drawY2 each step by one row pitch per list row, and they set
		// the y of the row's background, its object and its label.
		int count = 0, yTemp = 0;
        if (DataUtil.state == 0) {
            // drawX and drawY serve as a drawing cursor here, so the init values don't survive the
            // first paint. setClip at the end takes the list origin from baseX and clipY.
            drawX = 501;
		    drawY = 114;
            DrawUtil.drawIconAt(g, 172, 0, y);
		    DrawUtil.drawIconAt(g, 174, drawX+100, drawY+5+y);
		    if (GameCore.debug) {
			    DrawUtil.drawIconAt(g, 295, drawX + 180, drawY + 8+y);
			    drawX = 612;
			    DrawUtil.drawIconAt(g, 177, drawX, drawY + 8+y);
			    DrawUtil.drawIconAt(g, 175, drawX + 15, drawY + 8+y);
			    DrawUtil.drawIconAt(g, 175, drawX + 30, drawY + 8+y);
            } else {
                DrawUtil.drawIconAt(g, 295, drawX + 315, drawY + 5+y);
			    drawX = 712;
			    DrawUtil.drawIconAt(g, 177, drawX, drawY + 8+y);
			    DrawUtil.drawIconAt(g, 175, drawX + 22, drawY + 8+y);
			    DrawUtil.drawIconAt(g, 175, drawX + 44, drawY + 8+y);
			}
			drawY = 160;
			drawX = 501;
			DrawUtil.drawIconAt(g, 185, drawX, drawY+y);
            // Below 6 icons they sit in one row, 73 px apart. From 6 up, icon i goes to column i %
            // 6 and row i / 6, so i = 7 lands at x 574, y 230.
            for (int i = 0; i <GameController.store.ints[20]; i++) {
				drawY = 160;
				if (GameController.store.ints[20] < 6) {
					DrawUtil.drawIconAt(g, 187, drawX, drawY + 5+y);
					drawX += 73;
				} else {
					drawX = 501;
					drawX += ((i % 6) * 73);
					drawY += (((i / 6)) * 70);
					DrawUtil.drawIconAt(g, 187, drawX, drawY + 5+y);
				}
			}
			// drawY still holds the y of the last grid row, so 8 icons give contentHeight 70 and
			// push the second section down one row. With no icons drawY stays 160 and
			// contentHeight is 0.
			contentHeight = drawY - 160;
			drawY = 234 + contentHeight;
			drawX = 501;
			DrawUtil.drawIconAt(g, 185, drawX, drawY+y);
			DrawUtil.drawIconAt(g, 174, drawX+100, drawY+5+y);
            if (GameCore.debug) {
                DrawUtil.drawIconAt(g, 296, drawX + 180, drawY + 11+y);
			    drawY = 280 + contentHeight;
			    DrawUtil.drawIconAt(g, 185, drawX, drawY+y);
			    drawX = 625;
			    drawY = 235 + contentHeight;
			    DrawUtil.drawIconAt(g, 180, drawX, drawY + 8+y);
			    DrawUtil.drawIconAt(g, 175, drawX + 15, drawY + 8+y);
            } else {
                DrawUtil.drawIconAt(g, 296, drawX + 315, drawY + 5+y);
			    drawY = 280 + contentHeight;
			    DrawUtil.drawIconAt(g, 185, drawX, drawY+y);
			    drawX = 725;
			    drawY = 235 + contentHeight;
			    DrawUtil.drawIconAt(g, 180, drawX, drawY + 8+y);
			    DrawUtil.drawIconAt(g, 175, drawX + 22, drawY + 8+y);                
            }
			drawX = 501;
            // Second grid, laid out like the first but counted by ints[19] and starting below the
            // first section.
            for (int i = 0; i<GameController.store.ints[19]; i++) {
				drawY = 280 + contentHeight;
				if (GameController.store.ints[19] < 6) {
					DrawUtil.drawIconAt(g, 187, drawX, drawY + 5+y);
					drawX += 73;
				} else {
					drawX = 501;
					drawX += ((i % 6) * 73);
					drawY += (((i / 6)) * 70);
					DrawUtil.drawIconAt(g, 187, drawX, drawY + 5+y);
				}
			} 
        } else {
            drawX = 200;
		    drawY = 65;
            DrawUtil.drawIconAt(g, 172, 0, y);
		    DrawUtil.drawIconAt(g, 174, drawX+100, drawY+5+y);
		    if (GameCore.debug) {
			    DrawUtil.drawIconAt(g, 293, drawX + 150, drawY + 8+y);
			    drawX = 320;
			    DrawUtil.drawIconAt(g, 177, drawX, drawY + 6+y);
			    DrawUtil.drawIconAt(g, 175, drawX + 8, drawY + 6+y);
			    DrawUtil.drawIconAt(g, 175, drawX + 16, drawY + 6+y);
            } else {
                DrawUtil.drawIconAt(g, 293, drawX + 192, drawY + 6+y);
			    drawX = 349;
			    DrawUtil.drawIconAt(g, 177, drawX, drawY + 6+y);
			    DrawUtil.drawIconAt(g, 175, drawX + 8, drawY + 6+y);
			    DrawUtil.drawIconAt(g, 175, drawX + 16, drawY + 6+y);
            }
			drawY = 90;
			drawX = 257;
			DrawUtil.drawIconAt(g, 185, drawX + 15, drawY+y);
            // Same grid rules at a 33 px column and 30 px row pitch, starting at x 257, y 100.
            for (int i = 0; i <GameController.store.ints[20]; i++) {
				drawY = 100;
				if (GameController.store.ints[20] < 6) {
					DrawUtil.drawIconAt(g, 187, drawX, drawY+y);
					drawX += 33;
				} else {
					drawX = 257;
					drawX += ((i % 6) * 33);
					drawY += (((i / 6)) * 30);
					DrawUtil.drawIconAt(g, 187, drawX, drawY+y);
				}
			}
			// drawY starts at 100 in this layout, so a single grid row gives contentHeight -60 and
			// puts the second section at y 132.
			contentHeight = drawY - 160;
			drawY = 192 + contentHeight;
			drawX = 257;
			DrawUtil.drawIconAt(g, 185, drawX + 15, drawY+y);
            DrawUtil.drawIconAt(g, 185, drawX + 15, drawY+y+25);
			DrawUtil.drawIconAt(g, 174, drawX+45, drawY+5+y);
            if (GameCore.debug) {
                DrawUtil.drawIconAt(g, 292, drawX + 92, drawY + 8+y);
			    drawY = 280 + contentHeight;
			    DrawUtil.drawIconAt(g, 185, drawX + 15, drawY+y);
			    drawX = 320;
			    drawY = 190 + contentHeight;
			    DrawUtil.drawIconAt(g, 180, drawX, drawY + 8+y);
			    DrawUtil.drawIconAt(g, 175, drawX + 9, drawY + 8+y);
            } else {
                DrawUtil.drawIconAt(g, 292, drawX + 138, drawY + 5+y);
			    drawY = 280 + contentHeight;
			    DrawUtil.drawIconAt(g, 185, drawX + 15, drawY+y);
			    drawX = 352;
			    drawY = 190 + contentHeight;
			    DrawUtil.drawIconAt(g, 180, drawX, drawY + 8+y);
			    DrawUtil.drawIconAt(g, 175, drawX + 9, drawY + 8+y);
            }
			drawX = 257;
            for (int i = 0; i<GameController.store.ints[19]; i++) {
				drawY = 220 + contentHeight;
				if (GameController.store.ints[19] < 6) {
					DrawUtil.drawIconAt(g, 187, drawX, drawY + 5+y);
					drawX += 33;
				} else {
					drawX = 257;
					drawX += ((i % 6) * 33);
					drawY += (((i / 6)) * 30);
					DrawUtil.drawIconAt(g, 187, drawX, drawY + 5+y);
				}
			} 
        }
		
		//object
		int drawY2 = 0;
        // The list is skipped while y is negative. The list rows take no part in the y offset the
        // header and grids use.
        if (y >= 0) {
		    DrawUtil.setClip(g, baseX, clipY, panelWidth, panelHeight);
		    // The row pitch is 73 px (43 in the other layout), and every row is shifted by
		    // scrollY.
		    for (int i = 0; i < 13; i++) {
                if (DataUtil.state == 0) {
				    drawClipped(g, 188, 30, count+120 + (scrollY - 2));
				    // Pose 186 is drawn over row i's background when store.shorts[i] is 1, so
				    // indices 0 to 12 of shorts are read.
				    if (GameController.store.shorts[i] == 1) {
					    drawClipped(g, 186, 30, count+120 + (scrollY - 2));
				    }
				    count += 73;
				    drawClipped(g, 185, 30, yTemp+184 + scrollY);
				    yTemp += 73;
				    if (GameCore.debug) {
					    drawClipped(g, 173, 100, drawY2+130 + scrollY);
				    } else {
					    drawClipped(g, 173, 124, drawY2+130 + scrollY);
				    }
				    // number runs 5, 10, ..., 65 and is split into tens and units digits, each drawn as
				    // pose 175 plus the digit. For i = 2, number is 15, giving poses 176 and 180. The
				    // tens digit is skipped when it is 0.
				    int number = (i + 1) * 5;
				    int tens = number / 10;
				    int units = number % 10;
				    if (GameCore.debug) {
					    if(tens != 0) {
						    tens += 175;
						    drawClipped(g, tens, 183, drawY2+130 + scrollY);
					    }
					    units += 175;
					    drawClipped(g, units, 198, drawY2+130 + scrollY);
				    } else {
					    if(tens != 0) {
						    tens += 175;
						    drawClipped(g, tens, 303, drawY2+135 + scrollY);
					    }
					    units += 175;
					    drawClipped(g, units, 325, drawY2+135 + scrollY);
				    }
				    drawY2 += 73;
                } else {
                    //layer
				    drawClipped(g, 188, 15, count + 73 + (scrollY - 2));
				    // In this layout the overlay sits one pixel above the row background, at 72
				    // instead of 73.
				    if (GameController.store.shorts[i] == 1) {
					    drawClipped(g, 186, 15, count+72 + (scrollY - 2));
				    }
				    count += 43;
				    //object
				    drawClipped(g, 185, 32, yTemp+100 + scrollY);
				    yTemp += 43;
				    //string
				    drawClipped(g, 173, 50, drawY2+75 + scrollY);
				    int number = (i + 1) * 5;
				    int tens = number / 10;
				    int units = number % 10;
				    if (GameCore.debug) {
					    if(tens != 0) {
						    tens += 175;
						    drawClipped(g, tens, 92, drawY2+74 + scrollY);
					    }
					    units += 175;
					    drawClipped(g, units, 100, drawY2+74 + scrollY);
				    } else {
					    if(tens != 0) {
						    tens += 175;
						    drawClipped(g, tens, 127, drawY2+75 + scrollY);
					    }
					    units += 175;
					    drawClipped(g, units, 135, drawY2+75 + scrollY);
				    }
				    drawY2 += 43;
                }
		    }
        }
		short pose[];
		pose = ResourceCache.getIndexPose(74);
		if (DataUtil.state == 0) {
		    // The confirm button x must match onPointerReleased and onTap. State 0 uses a
		    // fixed 130 px width, the other layout uses the pose 74 width.
		    DrawUtil.drawIconAt(g, 298, ((GameCore.screenWidth - 130) >> 1), GameCore.screenHeight - 70+y);//确定
        } else {
            DrawUtil.drawIconAt(g, 296, ((GameCore.screenWidth - pose[2]) >> 1), GameCore.screenHeight - 45+y);//确定
        }
	}
	
	@Override
	public final void update() {
		// Closes the ad view on every update while sdkMain is set.
		if (GameManager.sdkMain != null)
			GameManager.sdkMain.closeAdView();
	}

	@Override
	public final boolean onPointerReleased(int x, int y) {
		short pose[];
		pose = ResourceCache.getIndexPose(74);
		// The hit box here is the pose 74 size in both layouts, while onTap uses 130 by 60 in
		// state 0. A release anywhere returns true, so it is always consumed.
		if (DataUtil.state == 0) {
		    if (DataUtil.isNear(x, y, ((GameCore.screenWidth - 130) >> 1), GameCore.screenHeight - 70, pose[2], pose[3])) {
			    pressed = true;
			    MyGame.state = MyGame.savedState;
			    return true;
		    }
        } else {
            if (DataUtil.isNear(x, y, ((GameCore.screenWidth - pose[2]) >> 1), GameCore.screenHeight - 45, pose[2], pose[3])) {
			    pressed = true;
			    MyGame.state = MyGame.savedState;
			    return true;
		    }
        }
		return true;
	}

	@Override
	public final boolean onTap(int x, int y) {
		short pose[];
		pose = ResourceCache.getIndexPose(74);
		if (DataUtil.state == 0) {
		    // A hit plays the sound every time, but a FrameEffect is pushed only while the panel
		    // has no dialog open, so repeat taps don't stack effects.
		    if (DataUtil.isNear(x, y, ((GameCore.screenWidth - 130) >> 1), GameCore.screenHeight - 70, 130, 60)) {
			    BaseScene.playSound(116);
			    if (!panel.hasDialogs()) {
				    FrameEffect effect = new FrameEffect(x, y,
						    ((GameCore.screenWidth - 130) >> 1), GameCore.screenHeight - 70,
						    74, this);
				    panel.addDialog(effect);
			    }
            }
        } else {
            // In this layout a hit plays no sound and only pushes the FrameEffect.
            if (DataUtil.isNear(x, y, ((GameCore.screenWidth - pose[2]) >> 1), GameCore.screenHeight - 45, pose[2], pose[3])) {
			    if (!panel.hasDialogs()) {
				    FrameEffect effect = new FrameEffect(x, y,
						    ((GameCore.screenWidth - pose[2]) >> 1), GameCore.screenHeight - 45,
						    74, this);
				    panel.addDialog(effect);
			    }
            }
        }
		dragState[0] = y;
		return true;
	}

	@Override
	public final boolean onTouchEnd(int x, int y) {
		// Resets the drag so the next onTouchDrag records a fresh start y.
		firstDrag = true;
		dragState[2] = 0;
		return true;
	}

	@Override
	public final boolean onTouchDrag(int x, int y) {
		int moved, step;
		// Only drags left of the screen center plus 50 px scroll; on an 800 px wide screen that
		// means x below 450. Drags further right change nothing, not even the start y.
		if(x < (GameCore.screenWidth >> 1) + (50))
		{
		if (firstDrag) {
			dragState[1] = y;
			firstDrag = false;
		} else {
            if (DataUtil.state == 0) {
			    // moved is the total movement since drag start and step the step since the last event.
			    // For example, start 300, then 310 and 325 give steps of 10 and 15.
			    moved = y - dragState[1];
			    step = moved - dragState[2];
			    dragState[2] = moved;
			    // Down moves apply only while scrollY is below 0, up moves only while it is above
			    // -600. The check comes before adding, so one step can pass the limit.
			    if (step > 0) {
				    if (scrollY < 0)
					    scrollY += step;
			    } else {
				    if (scrollY > -600) {
					    scrollY += step;
				    }
			    }
            } else {
                moved = y - dragState[1];
			    step = moved - dragState[2];
			    dragState[2] = moved;
			    if (step > 0) {
				    if (scrollY < 0)
					    scrollY += step;
			    } else {
				    // This layout lets the list scroll up to -500 instead of -600, with the same
				    // check-then-add rule.
				    if (scrollY > -500) {
					    scrollY += step;
				    }
			    }
            }
		}
		}
		return true;
	}
}
