/*
 * The main menu scene. onUpdate must run before it is shown, and it builds everything: menuIds
 * (the messages sent) and menuValues (sequence numbers) from the current page, title animation
 * 400, menu animation 401, and hint animation 403 with tap boxes when animation 401 has one or two
 * sequences. With tap boxes, a tap stores a pending choice and plays the hint, and the choice is
 * sent when the hint ends. Without them, taps left of, right of or inside the menu sprite become
 * up, down or fire keys. Keys move a wrapping cursor, and an optional MenuPage is shown at the end
 * of onUpdate and hidden when a choice is made.
 */
package com.privozo.game;

import com.privozo.data.ResourceCache;
import com.privozo.data.StageData;
import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.BaseSprite;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.KeyMapper;
import com.privozo.util.Painter;

import java.lang.reflect.Array;

/**
 * Menu screen — handles game title, button cursor, and start menu functions.
 */
public final class MainMenuScreen extends BaseScene {
	// Menu raw picture
	public AnimatedSprite titleSprite = null;
	// Menu options picture
	public AnimatedSprite menuSprite = null;
	/**
	 * This sprite exists only when hitBoxes were built in onUpdate.
	 */
	public AnimatedSprite hintSprite = null;

	// Selected menu button
	public byte selectedIndex = 0;
	// Menu button frame states
	public short[] menuValues = null;
	/**
	 * The message ids sent for each button, indexed by selectedIndex.
	 */
	public short[] menuIds = null;
	// Drawing params
	public int originY = 0;
	public int centerX;
	public MenuPage menuPage = null;
	/**
	 * One row per button, holding x, y, width and height in screen coordinates.
	 */
	public int[][] hitBoxes = null;

	public short lastChoice = 0;
	// Choice waiting for the hint animation to finish
	public short pendingChoice = -1;
	// Title and menu play a two-part animation
	public boolean twoPart = false;
	public boolean flagV = false;
	public int counterW = 0;
	boolean chosen = false;

	public static void beginGame() {
		GameManager.specialUi.start(1, (byte) 1);
	}

	public static void releaseAnimations() {
		// Releases only the title and menu animations.
		ResourceCache.releaseAnim(400);
		ResourceCache.releaseAnim(401);
	}

	private void closeMenu() {
		if (menuPage == null) {
			return;
		}

		menuPage.hide();
	}

	private void activateSelected() {
		// selectedIndex must be within menuIds; it is sent through the UI's dealHandler.
		ui.dealHandler.dispatch(menuIds[selectedIndex], null);
	}

	@Override
	protected final void onKeyDown(int keyCode) {
		if (ui.handleKey(keyCode))
			return;

		if (menuSprite != null) {
			byte keyState = KeyMapper.translateKeyCode(keyCode);
			int nextIndex = selectedIndex;
			boolean moved = false;

			// Codes 15 and 17 move the cursor forward, 12 and 13 move it back, and 18 confirms the
			// current button.
			if (keyState == 15 || keyState == 17) {
				nextIndex++;
				moved = true;
			} else if (keyState == 12 || keyState == 13) {
				nextIndex--;
				moved = true;
			} else if (keyState == 18) {
				closeMenu();
				activateSelected();
				return;
			}

			if (moved) {
				// The cursor wraps around: with 4 buttons, -1 becomes 3 and 4 becomes 0.
				if (nextIndex < 0) {
					nextIndex = (byte) (menuIds.length - 1);
				} else if (nextIndex > (byte) (menuIds.length - 1)) {
					nextIndex = 0;
				}

				// After game over, the menu sprite always goes to state 0, whatever button is
				// selected.
				if (GameManager.gameOver) {
					this.selectedIndex = (byte) nextIndex;
					menuSprite.setNextState((byte) 0);
				} else {
					this.selectedIndex = (byte) nextIndex;
					menuSprite.setNextState(this.selectedIndex);
				}
			}
		}
	}

	@Override
	protected final void onRelease(int x, int y, int pointer) {
		if (ui.handleTouchEnd(x, y)) {
			return;
		}

	}

	@Override
	public final void onSpriteEnd(BaseSprite sprite) {
		if (sprite == menuSprite) {
			DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);
			DataUtil.setShortAt(sprite.stateShorts, 0, (short) 1);

			if (GameManager.gameOver) {
				// On game over, once sequence 0 ends, the sprite moves to the selected button's
				// value from menuValues, or to the index itself when there are no values.
				if (sprite.getSequence() == 0) {
					if (menuValues != null) {
						sprite.setNextState((byte) menuValues[selectedIndex]);
					} else {
						sprite.setNextState(selectedIndex);
					}
				} else {
					if (twoPart) {
						DataUtil.setShortAt(sprite.stateShorts, 0, (short) -1);
						sprite.setNextState((byte) 0);
					}
				}
			} else {
				if (twoPart) {
					DataUtil.setShortAt(sprite.stateShorts, 0, (short) -1);
					sprite.resetSeq((byte) 0);
				}
			}
		} else if (sprite == hintSprite) {
			if (hitBoxes != null) {
				// The pending choice is sent once, when the hint finishes, and then cleared to -1.
				if (pendingChoice != -1) {
					selectedIndex = (byte) pendingChoice;
					activateSelected();

					pendingChoice = -1;
				}
			}
		} else if (sprite == titleSprite) {
			if (twoPart) {
				DataUtil.setByteAt(sprite.stateBytes, 4, (byte) 1);

				DataUtil.setShortAt(sprite.stateShorts, 0, (short) -1);
				sprite.resetSeq((byte) 0);
			}
		}
	}

	@Override
	public final void onPaint(Painter dc) {
		DrawUtil.fillRectColor(dc, 0, 0, GameCore.lastWidth, GameCore.lastHeight, 0); // Fill black background

		if (titleSprite != null) { // Draw menu title
			titleSprite.draw(dc);
		}
		if (menuSprite != null) { // Draw menu options title
			menuSprite.draw(dc);
		}
		if (hintSprite != null) {
			hintSprite.draw(dc);
		}
	}

	@Override
	public final void onUpdate() { // Get images and resize window
		if (GameManager.initState == 0) {
			GameCore.screenWidth = GameCore.lastWidth;
			GameCore.screenHeight = GameCore.lastHeight;
		}

		GameCore.specialUi.enabled = false;
		short[] codes = ResourceCache.pageData[GameManager.currentIndex].shortRows[1];

		if (!GameCore.initialized) {
			codes = ResourceCache.pageDataAlt[GameManager.currentIndex].shortRows[1];
		}

		// The first entry of each row is skipped, so codes {9, 5, 6, 7} give {5, 6, 7}. Each row
		// needs at least one entry.
		menuIds = new short[codes.length - 1];
		System.arraycopy(codes, 1, menuIds, 0, menuIds.length); // Skip the first position

		codes = ResourceCache.pageData[GameManager.currentIndex].shortRows[0];
		if (!GameCore.initialized) {
			codes = ResourceCache.pageDataAlt[GameManager.currentIndex].shortRows[0];
		}

		menuValues = new short[codes.length - 1];
		System.arraycopy(codes, 1, menuValues, 0, menuValues.length); // Skip the first position

		// Create objects for display and set position
		this.titleSprite = new AnimatedSprite((StageData) ResourceCache.getAnim(400));
		titleSprite.attach(this, (short) -1);
		this.centerX = GameCore.lastWidth / 2;
		// For a screen height of 320, an anchor of 200 gives originY 260, and an anchor of 400
		// gives 320.
		if (this.titleSprite.getAnchorY() > GameCore.screenHeight) { //Title height exceeds the screen, align with screen bottom
			this.originY = GameCore.screenHeight;
		} else { // Title height below the screen, vertical center
			this.originY = GameCore.screenHeight
					- (GameCore.screenHeight - this.titleSprite.getAnchorY()) / 2;
		}
		this.titleSprite.setPosition(this.centerX, this.originY);

		this.menuSprite = new AnimatedSprite((StageData) ResourceCache.getAnim(401));
		this.menuSprite.setPosition(this.centerX, this.originY);

		StageData animData = (StageData) ResourceCache.animations[401];
		if (animData.sequences.length == 1 || animData.sequences.length == 2) {
			// The boxes are an int[n][4] where n = (frame 0 length - 8) / 4; a length of 20 gives
			// 3 boxes. From index 8, each group of four holds a row reference, then x, then y, and
			// the width and height come from that row's entries 3 and 4.
			hitBoxes = (int[][]) Array.newInstance(Integer.TYPE, new int[] { (animData.frames[0].length - 8) / 4, 4 });

			if (DataUtil.state == 0) {
				for (int i = 0; i < hitBoxes.length; i++) {
					int index = i * 4 + 8;
					hitBoxes[i][0] = animData.frames[0][index + 1]
							+ menuSprite.getPosX();
					hitBoxes[i][1] = animData.frames[0][index + 2]
							+ menuSprite.getPosY();
					final short rowRef = animData.frames[0][index];
					hitBoxes[i][2] = animData.rows[rowRef][3];
					hitBoxes[i][3] = animData.rows[rowRef][4];
				}
			} else {
				// A fixed column of 157 by 46 boxes at x 10, with y values of 12, 62, 112 and so
				// on.
				for (int i = 0; i < hitBoxes.length; i++) {
					hitBoxes[i][0] = 10;
					hitBoxes[i][1] = i * 50 + 12;
					hitBoxes[i][2] = 157;
					hitBoxes[i][3] = 46;
				}
			}

			// Both sprites start at sequence 1. onSpriteEnd later resets them to sequence 0.
			if (animData.sequences.length == 2) {
				twoPart = true;
				menuSprite.attach(this, (short) 1);
				titleSprite.attach(this, (short) 1);
				menuSprite.resetSeq((byte) 1);
				titleSprite.resetSeq((byte) 1);
			} else {
				menuSprite.attach(this, (short) -1);
			}

			hintSprite = new AnimatedSprite(
					(StageData) ResourceCache.getAnim(403));
			DataUtil.setByteAt(hintSprite.stateBytes, 4, (byte) 0);
			hintSprite.attach(this, (short) 1);
			hintSprite.setPosition(menuSprite.getPosX(), menuSprite.getPosY());
		} else {
			menuSprite.attach(this, (short) 1);
		}

		ui.attachScene(this, true);
		this.minWorldX = 99;
		this.minWorldY = 99;
		this.width = 19999;
		this.height = 107;

		Object menu = GameManager.newInstance("com.privozo.game.MyMenu");
		if (menu instanceof MenuPage) {
			this.menuPage = (MenuPage) menu;
		}
		if (GameManager.sdkMain != null) {
			GameManager.sdkMain.showBanner();
		}

		// Shows the menu page, if there is one, through onHide.
		onHide();

		// Both canvas sizes are set to zero after the menu is built.
		GameCore.canvasWidth = GameCore.canvasHeight = 0;
	}

	@Override
	protected final void onDragged(int x, int y, int pointer) {
		if (ui.handleTouchDrag(x, y)) {
			return;
		}
	}

	@Override
	protected final void onTap(int x, int y) {
		if (ui.handleTap(x, y))
			return;

		if (hitBoxes != null) {
			for (int i = 0; i < hitBoxes.length; i++) {
				// The touch is tested as a 2 by 2 rectangle, and the first box it overlaps wins.
				if (DataUtil
						.overlaps(x, y, 2, 2, hitBoxes[i][0],
								hitBoxes[i][1], hitBoxes[i][2],
								hitBoxes[i][3])) {
					closeMenu();
					chosen = true;
					System.out.println("choose - " + i);
					pendingChoice = (short) i;
					if (menuValues != null) {
						// The hint sequence is menuValues[i] in the data-driven layout, or i + 1
						// in the fixed layout.
						if (DataUtil.state == 0) {
							hintSprite.resetSeq((byte) menuValues[i]);
						} else {
							hintSprite.resetSeq((byte) (i + 1));
						}
					} else {
						hintSprite.setNextState((byte) i);
					}
					DataUtil.setByteAt(hintSprite.stateBytes, 4, (byte) 1);
					DataUtil.setShortAt(hintSprite.stateShorts, 0, (short) 1);
					break;
				}
			}

			return;
		}

		// The menu's anchorX serves as the width of the touch area, starting at the sprite's x
		// plus the frame's first coordinate.
		short anchorX = this.menuSprite.getAnchorX();
		AnimatedSprite localSprite = this.menuSprite;
		int frameX = this.menuSprite.getPosX();
		frameX += localSprite.frameData != null ? localSprite.frameData.coordinates[0]
				: 0;
		if (x < frameX) {
			// The synthetic key goes through onKeyDown, so the UI still gets the first chance at
			// it.
			onKeyDown(KeyMapper.keyUpCode);
		} else if (x > frameX + anchorX) {
			onKeyDown(KeyMapper.keyDownCode);
		} else {
			onKeyDown(KeyMapper.keyFireCode);
		}
	}

	@Override
	public final void onHide() {
		if (menuPage != null) {
			menuPage.show();
		}
	}

	@Override
	public final void onTick() {
		if (titleSprite != null)
			titleSprite.advance();
		if (menuSprite != null)
			menuSprite.advance();
		if (hintSprite != null)
			hintSprite.advance();
	}
}
