/*
 * An intro scene whose behaviour depends on the first code of the current page, taken from the
 * alternate table before GameCore is initialized. Phase 1 plays animation 402 on a background and
 * opens the main menu when it ends. Phase 2 plays the same animation, then sends message 30005 and
 * waits for the UI. Phase 3 sends 30005 at once, and phase 0 moves on to the menu on the first
 * tick. Keys and taps reach the UI only while it is showing that prompt, and once the UI is idle,
 * each paint sends 30007 or 30006 depending on DataUtil.soundOn.
 */
package com.privozo.game;

import com.privozo.data.ResourceCache;
import com.privozo.data.StageData;
import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.BaseSprite;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

/**
 * Intro screen shown before the main menu.
 */
public final class IntroScreen extends BaseScene {

	public AnimatedSprite sprite = null;
	/**
	 * Set when animation 402 is missing; the sprite then stays null and only the background is
	 * drawn.
	 */
	public boolean failed = false;

	public static int bgColor = 0xffffff;
	public static int highlightColor = 16777215;
	public static int darkColor = 0;
	public static int selectedColor = 0;

	public byte phase = 0;
	/**
	 * Only phase 2 changes this value: it is 0 while the animation plays and 1 after 30005 is
	 * sent.
	 */
	public byte subState = 0;
	public short frames = 0;
	public boolean pendingOpen = false;

	/**
	 * phase is the first code of the current page, taken from the alternate table when GameCore
	 * is not initialized. Values 1 and 2 load animation 402, 3 sends message 30005 at once, and 0
	 * opens the menu on the next onTick.
	 */
	public IntroScreen() {
		ui.attachScene(this, true);

		this.phase = ResourceCache.pageData[GameManager.currentIndex].bytes[0];
		if (!GameCore.initialized) {
			this.phase = ResourceCache.pageDataAlt[GameManager.currentIndex]
					.bytes[0];
		}
		
		if (phase == 1) {
			loadSprite();
		} else if (phase == 2) {
			loadSprite();
		} else if (phase == 3) {
			ui.dealHandler.dispatch((short)30005, null);
		} else if (phase == 0) {
			pendingOpen = true;
		}

		GameCore.specialUi.enabled = false;
	}

	private void loadSprite() {
		StageData spriteAnim = (StageData) ResourceCache.getAnim(402);

		if (spriteAnim == null) {
			this.failed = true;
			return;
		}

		this.sprite = new AnimatedSprite(spriteAnim);
		this.sprite.attach(this, (short) 1);
		// The sprite is centred in the space left below its anchor. For a screen height of 320 and
		// an anchor of 200, y is 320 - 60 = 260.
		this.sprite.setPosition(
				GameCore.screenWidth / 2,
				GameCore.screenHeight
						- (GameCore.screenHeight - sprite.getAnchorY()) / 2);
	}

	private static void openNextScreen() {
		// onUpdate loads the menu's data and sprites before the menu becomes the current screen.
		MainMenuScreen screen = new MainMenuScreen();
		screen.onUpdate();
		GameCore.getInstance().setCurrentScreen(screen);
	}

	/**
	 * Forwards a key press to the UI while it accepts input.
	 * 
	 * @param keyCode
	 *            the pressed key.
	 */
	@Override
	public final void onKeyDown(int keyCode) {
		if (phase == 3 || (phase == 2 && subState == 1)) {
			ui.handleKey(keyCode);
		}
	}

	@Override
	public final void onSpriteEnd(BaseSprite source) {
		if (phase == 1) {
			ResourceCache.releaseAnim(402); // Release intro screen
			openNextScreen();
		} else if (phase == 2) {
			subState = 1;
			ui.dealHandler.dispatch((short)30005, null);
		}
	}

	@Override
	public final void onPaint(Painter h) {
		if (phase != 0) {
			if (phase == 1) {
				DrawUtil.fillRectColor(h, 0, 0, GameCore.screenWidth, GameCore.screenHeight, bgColor);
				if (this.sprite != null) {
					this.sprite.draw(h);

					// The animation steps once every third frame tick.
					if (GameCore.frameTick % 3 == 0) {
						this.sprite.advance();
					}
				}
			} else if (phase == 2) {
				if (this.subState == 0) {
					if (this.sprite != null) {
						// On page 2, frame 0 of the animation is drawn over highlightColor instead
						// of bgColor.
						if (GameManager.currentIndex == 2
								&& this.sprite.getFrameIndex() == 0) {
							DrawUtil.fillRectColor(h, 0, 0, GameCore.screenWidth,
									GameCore.screenHeight, highlightColor);
						} else {
							DrawUtil.fillRectColor(h, 0, 0, GameCore.screenWidth,
									GameCore.screenHeight, bgColor);
						}

						this.sprite.draw(h);

						if (GameCore.frameTick % 3 == 0) {
							this.sprite.advance();
						}
					}
				} else if (this.subState == 1) {
					DrawUtil.fillRectColor(h, 0, 0, GameCore.screenWidth, GameCore.screenHeight, selectedColor);
				}
			} else if (GameManager.currentIndex == 2) {
				DrawUtil.fillRectColor(h, 0, 0, GameCore.screenWidth, GameCore.screenHeight, darkColor);
			} else {
				DrawUtil.fillRectColor(h, 0, 0, GameCore.screenWidth, GameCore.screenHeight, bgColor);
			}

			if (ui != null) {
				ui.update(h);
			}
			if ((phase == 3 || subState == 1) && ui.isIdle()) { // The sound prompt is answered
				ui.dealHandler.dispatch(DataUtil.soundOn ? 30007 : 30006, null);
			}
		}
	}

	@Override
	protected final void onTap(int x, int y) {
		if (phase == 3 || (phase == 2 && subState == 1)) {
			ui.handleTap(x, y);
		}
	}

	@Override
	public final void onTick() {
		if (phase == 0 && pendingOpen) { // Nothing to show, go to the menu
			pendingOpen = false;

			openNextScreen();
		}
	}
}
