/*
 * Connects the libGDX application lifecycle and input callbacks to the game's static state in
 * GameCore and to drawing in GameManager. create builds two SpriteBatches, makes this object the
 * input processor and starts a separate tick thread that runs run. resize works out scale factors,
 * letterbox margins, batch projections and viewport size from GameCore.aspectMode, and on its
 * first call it also starts the game. render draws each frame on the GL thread through
 * drawContext, switching between the two batches, while run ticks the current screen at the same
 * time; the two share GameCore's static fields and the volatile running flag. Touch coordinates
 * are mapped back into design space with the scale and margin values that resize stored.
 */
package com.privozo.game;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Matrix4;
import com.privozo.data.GraphicsConfig;
import com.privozo.data.Resource;
import com.privozo.data.ResourceCache;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.FontManager;
import com.privozo.util.com.JFile_Gdx;
import com.privozo.util.com.SpriteRenderer;

/**
 * Implements Runnable so this same instance is the body of the tick thread started in create and
 * in resume.
 */
public final class GameApplication implements ApplicationListener, InputProcessor, Runnable {
	public int windowWidth;
	/**
	 * Horizontal margin in window pixels between the window edge and the design-size area; resize
	 * sets it only in the letterboxed branch. The touch handlers subtract it, and render paints
	 * black bars over it.
	 */
	public float letterboxX;
	public Object pendingObject = null;
	public static SpriteBatch mainBatch;
	public SpriteRenderer drawContext = new SpriteRenderer();
	/**
	 * True until the first resize has started the game; create also checks it before making
	 * batches and the thread.
	 */
	public boolean needsInit = true;
	public static SpriteBatch altBatch;
	public Matrix3 transformMatrix3 = new Matrix3();
	public Matrix4 transformMatrix = new Matrix4();
	/**
	 * Window-to-design scale factors set by resize; the touch handlers divide raw coordinates by
	 * them. They keep their earlier value when resize takes a branch that does not set them.
	 */
	public float scaleX = 1.0F;
	public float scaleY = 1.0F;
	public GameControl_Gdx gameControl = null;
	public int windowHeight = 0;
	float spareFloat = 0.0F;
	public int frameCount = 0;
	public static boolean texturesLoaded = false;
	public float letterboxY = 0.0F;
	public boolean frameRendered = false;
	public long lastTouchTime = 0L;
	public Resource pendingData = null;
	/**
	 * Loop flag for the tick thread. It is volatile because pause, resume and dispose write it on
	 * the GL thread while run reads it on its own thread.
	 */
	public static volatile boolean running = true;
	float cachedWidth = 0.0F;
	float cachedHeight = 0.0F;
	/**
	 * Logical resolution the game draws at; resize in aspect mode 2 may overwrite designWidth to
	 * keep the window's aspect ratio.
	 */
	public static float designWidth = 960.0F;
	public static float designHeight = 540.0F;
	float[] clearColor = new float[]{1.0F, 1.0F, 1.0F, 0.0F};
	float[] shadowOffsets = new float[]{2.0F, 5.0F, 10.0F, 0.0F};
	float extraX = 0.0F;
	float extraY = 0.0F;
	public static boolean debugMode = false;
	public static byte loadState=0x00;
	public SplashScreen splashScreen = new SplashScreen();
	public int renderMode = 0;

	private int[] textureFilters = new int[]{2048, 2049, 9729};

	public static float zoom = 0.0F;



	private float[] tintColor = new float[]{1.0F, 1.0F, 1.0F, 1.0F};
	float[] ambientColor = new float[]{1.0F, 0.5F, 0.0F, 0.0F};


	/**
	 * Registers this instance as GameControl_Gdx.listener, which resume later wraps in a new tick
	 * thread.
	 */
	public GameApplication() {
		GameManager.platform = "Gdx";
		GameControl_Gdx.listener = this;
	}

	@Override
	public final boolean scrolled(int amount) {
		return false;
	}

	/**
	 * Advances asset loading one step, then draws every Resource queued in
	 * JFile_Gdx.loadedTextures through DrawUtil.drawTile at all-zero coordinates and removes it,
	 * so the queue is empty afterwards. render calls it after begin and before setBatch.
	 */
	private static void drawQueued(SpriteRenderer drawBatch) {
		JFile_Gdx.assetManager.update();
		if (JFile_Gdx.loadedTextures.size() > 0) {
			while (JFile_Gdx.loadedTextures.size() > 0) {
				Resource resource = (Resource) JFile_Gdx.loadedTextures.elementAt(0);
				DrawUtil.drawTile(drawBatch, resource, 0, 0, 0, 0, 0, 0);
				JFile_Gdx.loadedTextures.removeElementAt(0);
			}
		}
	}
	/**
	 * Runs before resize and creates the static batches that resize configures, so resize depends
	 * on it having run.
	 */
	public final void create() {
		System.out.println("create");
		if (this.needsInit) {
			if (GraphicsConfig.nonPotTextures) {
				Texture.setEnforcePotImages(false);
			}

			mainBatch = new SpriteBatch();
			mainBatch.maxSpritesInBatch = 500;
			altBatch = new SpriteBatch();
			altBatch.maxSpritesInBatch = 500;
			// Sends every input callback to this object and keeps the back and menu keys from the
			// system, so keyDown receives them.
			Gdx.input.setInputProcessor(this);
			Gdx.input.setCatchBackKey(true);
			Gdx.input.setCatchMenuKey(true);
			// running must be true before the thread starts, or run would exit at once.
			running = true;
			(new Thread(this)).start();
		}

	}

	/**
	 * Turns the window size into GameCore's logical screen size, scale factors, batch projections
	 * and viewport size, according to GameCore.aspectMode. screenWidth and screenHeight first hold
	 * the raw window size. Every branch replaces them with design-space sizes, except mode 2 when
	 * the height already matches and modes outside 1 to 4.
	 */
	public final void resize(int width, int height) {
		GameCore.screenWidth = (short) width;
		GameCore.screenHeight = (short) height;
		System.out.println("屏幕属性 " + width + "  " + height + "  " + Gdx.graphics.isGL11Available() + "   " + Gdx.graphics.isGL20Available());
		this.windowWidth = width;
		this.windowHeight = height;
		// Mode 2 scales evenly by height. Design height stays 540, and design width follows the
		// window's aspect ratio; for example, a 2400x1080 window gives scale 2.0 and width 1200.
		if (GameCore.aspectMode == 2) {
			if (GameCore.screenHeight != this.designHeight) {
				this.scaleY = (float) GameCore.screenHeight / this.designHeight;
				this.scaleX = this.scaleY;
				// The milli values store the scale times 1000, truncated to an integer; for
				// example, 2.0 becomes 2000.
				GameCore.scaleXMilli = (int) (this.scaleX * 1000.0F);
				GameCore.scaleYMilli = (int) (this.scaleY * 1000.0F);
				GameCore.screenHeight = (short) ((int) this.designHeight);
				this.designWidth = (float) ((int) ((float) GameCore.screenWidth / this.scaleX));
				GameCore.screenWidth = (short) ((int) this.designWidth);
			}
		}else if (GameCore.aspectMode == 3) {
			GameCore.screenWidth = (short) ((int) this.designWidth);
			GameCore.screenHeight = (short) ((int) this.designHeight);
		} else if (GameCore.aspectMode == 1 || GameCore.aspectMode == 4 && width <= this.designWidth && height <= this.designHeight) {
			this.scaleX = (float) GameCore.screenWidth / this.designWidth;
			this.scaleY = (float) GameCore.screenHeight / this.designHeight;
			GameCore.scaleXMilli = (int) (this.scaleX * 1000.0F);
			GameCore.scaleYMilli = (int) (this.scaleY * 1000.0F);
			GameCore.screenWidth = (short) ((int) this.designWidth);
			GameCore.screenHeight = (short) ((int) this.designHeight);
		} else if (GameCore.aspectMode == 4) {
			GameCore.screenWidth = (short) ((int) this.designWidth);
			GameCore.screenHeight = (short) ((int) this.designHeight);
		}
		
		Gdx.graphics.setVSync(true);
		// In the letterboxed case the projection covers the whole window in pixels and is shifted
		// by half the spare space, so the design area is centred. For example, a 1280x720 window
		// with a 960x540 design gives offsets 160 and 90.
		if (GameCore.aspectMode == 3 || GameCore.aspectMode == 4 && (width > this.designWidth || height > this.designHeight)) {
			// The division is done in integers before the float cast, so an odd leftover is
			// rounded down; 1 spare pixel gives an offset of 0.
			this.letterboxX = (float) ((width - GameCore.screenWidth) / 2);
			this.letterboxY = (float) ((height - GameCore.screenHeight) / 2);
			mainBatch.getProjectionMatrix().setToOrtho2D(0.0F, 0.0F, (float) width, (float) height);
			if (this.letterboxX > 0.0F || this.letterboxY > 0.0F) {
				mainBatch.getProjectionMatrix().translate(this.letterboxX, this.letterboxY, 0.0F);
			}

			altBatch.getProjectionMatrix().setToOrtho2D(0.0F, 0.0F, (float) width, (float) height);
			if (this.letterboxX > 0.0F || this.letterboxY > 0.0F) {
				altBatch.getProjectionMatrix().translate(this.letterboxX, this.letterboxY, 0.0F);
			}
		} else {
			// Otherwise mainBatch draws in design coordinates stretched over the window. altBatch
			// does the same when useFixedSize is set, and otherwise uses raw window pixels.
			mainBatch.getProjectionMatrix().setToOrtho2D(0.0F, 0.0F, (float) GameCore.screenWidth, (float) GameCore.screenHeight);
			if (GameCore.useFixedSize) {
				altBatch.getProjectionMatrix().setToOrtho2D(0.0F, 0.0F, (float) GameCore.screenWidth, (float) GameCore.screenHeight);
			} else {
				altBatch.getProjectionMatrix().setToOrtho2D(0.0F, 0.0F, (float) width, (float) height);
			}
		}


		// On the first resize only, this creates the controller and starts the game. It must
		// follow the sizing above, because setupScreen copies screenWidth and screenHeight into
		// the last-size and viewport fields.
		if (this.needsInit) {
			this.gameControl = new GameControl_Gdx();
			GameCore.setupScreen();
			GameCore.initialized = true;
			this.gameControl.initGame();
			this.needsInit = false;
		}


		// The viewport size is passed to setOffset whenever render draws through altBatch. It is
		// worked out again on every resize and overrides what setupScreen set.
		if (GameCore.aspectMode == 3) {
			GameCore.viewportWidth = (short) ((int) this.designWidth);
			GameCore.viewportHeight = (short) ((int) this.designHeight);
		} else if (GameCore.aspectMode == 4) {
			if (width > this.designWidth || height > this.designHeight) {
				GameCore.viewportWidth = (short) ((int) this.designWidth);
				GameCore.viewportHeight = (short) ((int) this.designHeight);
			} else {
				GameCore.viewportWidth = (short) width;
				GameCore.viewportHeight = (short) height;
			}
		} else if (GameCore.useFixedSize) {
			GameCore.viewportWidth = GameCore.screenWidth;
			GameCore.viewportHeight = GameCore.screenHeight;
		} else {
			GameCore.viewportWidth = (short) width;
			GameCore.viewportHeight = (short) height;
		}
	}

	/**
	 * 触屏事件
	 * @param screenX    点击的x座标
	 * @param screenY  点击的y坐标
	 * @return   是否已处理
	 */
	@Override
	public final boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Only records the press time; touchUp uses it to tell a short tap from a longer press.
		this.lastTouchTime = System.currentTimeMillis();
		return false;
	}
	/**
	 * 触屏事件
	 * @param screenX    点击的x座标
	 * @param screenY  点击的y坐标
	 * @return   是否已处理
	 */
	@Override
	public final boolean touchDragged(int screenX, int screenY, int pointer) {
		// Divides by the scale first and then subtracts the letterbox margin, so the margin is
		// taken away in scaled units. For example, at scale 1 with margins 160,90, a touch at
		// 400,300 becomes 240,210.
		float touchX =  screenX;
		float touchY =  screenY;
		if (this.scaleX != 1.0F) {
			touchX /= this.scaleX;
		}

		if (this.scaleY != 1.0F) {
			touchY /= this.scaleY;
		}

		if (this.letterboxX > 0.0F || this.letterboxY > 0.0F) {
			touchY =  touchY - this.letterboxY;
			touchX =  touchX - this.letterboxX;
		}

		GameCore.onTouchDrag((int) touchX, (int) touchY, pointer);
		return false;
	}
	/**
	 * 触屏事件
	 * @param screenX    点击的x座标
	 * @param screenY  点击的y坐标
	 * @return   是否已处理
	 */
	@Override
	public final boolean mouseMoved(int screenX, int screenY) {
		return false;
	}
	/**
	 * 触屏事件
	 * @param screenX    点击的x座标
	 * @param screenY  点击的y坐标
	 * @return   是否已处理
	 */
	@Override
	public final boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// Uses the same coordinate mapping as touchDragged.
		float touchX =  screenX;
		float touchY =  screenY;
		if (this.scaleX != 1.0F) {
			touchX /= this.scaleX;
		}

		if (this.scaleY != 1.0F) {
			touchY /= this.scaleY;
		}

		if (this.letterboxX > 0.0F || this.letterboxY > 0.0F) {
			touchY =  touchY - this.letterboxY;
			touchX =  touchX - this.letterboxX;
		}

		// A release within 250 ms of the last touchDown also counts as a tap. The pointer release
		// below is sent in every case, so a short tap reaches the screen both as onTap and as
		// onRelease.
		if (System.currentTimeMillis() - this.lastTouchTime < 250L) {
			GameCore.onTouchUp((int) touchX, (int) touchY);
		}
		GameCore.onTouchUpWithPointer((int) touchX, (int) touchY, pointer);
		return false;
	}

	/**
	 * Draws one frame on the GL thread, with frameRendered false while drawing and true at the
	 * end. With useFixedSize, everything goes through mainBatch in design coordinates, and a pause
	 * message takes the place of the scene while GameCore.paused is set. Otherwise, if paintDialog
	 * returns true, only the dialog is drawn on altBatch. If it returns false, the scene is
	 * painted on mainBatch and the overlay and letterbox bars on altBatch.
	 */
	public final void render() {
		Gdx.graphics.getGLCommon().glClear(16384);
		this.drawContext.initWhitePixel();
		System.currentTimeMillis();
		this.frameRendered = false;
		if (GameCore.useFixedSize) {
			mainBatch.begin();
			drawQueued(this.drawContext);
			this.drawContext.setBatch(mainBatch);
			this.drawContext.setOffset((int) GameCore.screenWidth, (int) GameCore.screenHeight);

			// This early return skips the accelerometer check and leaves frameRendered false for
			// the frame.
			if (GameCore.paused) {
				DrawUtil.fillRectColor(this.drawContext, 0, 0, (int) GameCore.screenWidth, GameCore.screenHeight,0x000000);
				// GameManager.paused chooses which of the two messages is shown, centred on the
				// screen.
				if (GameManager.paused) {
					DrawUtil.drawStringColored(this.drawContext, "The game is paused, click continue", (GameCore.screenWidth / 2) - (FontManager.stringWidth("game paused,touch continue")) / 2, (GameCore.screenHeight / 2) - DataUtil.fontHeight / 2, 0xffffff);
				} else {
					DrawUtil.drawStringColored(this.drawContext, "游戏暂停中,触摸继续", (GameCore.screenWidth / 2) - (FontManager.stringWidth("游戏暂停中,触摸继续")) / 2, (GameCore.screenHeight / 2) - DataUtil.fontHeight / 2, 0xffffff);
				}

				mainBatch.end();
				return;
			}
				GameManager.paintAll(this.drawContext);
			mainBatch.end();
		} else {
			Gdx.graphics.getGLCommon().glClear(16384);
			altBatch.begin();
			drawQueued(this.drawContext);
			this.drawContext.setBatch(altBatch);
			this.drawContext.setOffset((int) GameCore.viewportWidth, (int) GameCore.viewportHeight);
			// When paintDialog returns true, the scene and overlay are skipped and altBatch is
			// simply ended below.
			if(!GameManager.paintDialog(this.drawContext))
			{
				// The batches are switched by ending one before beginning the other, and
				// drawContext is pointed at the matching batch and size each time.
				altBatch.end();
				mainBatch.begin();
				this.drawContext.setBatch(mainBatch);
				this.drawContext.setOffset((int) GameCore.screenWidth, (int) GameCore.screenHeight);
			
		

				
				GameManager.paintScene(this.drawContext);
				
				mainBatch.end();
				altBatch.begin();
				this.drawContext.setBatch(altBatch);
				this.drawContext.setOffset((int) GameCore.viewportWidth, (int) GameCore.viewportHeight);
				GameManager.paintOverlay(this.drawContext);
				// The bars are drawn in altBatch's shifted coordinates, so negative positions
				// reach into the left and lower margins and positions at designWidth or
				// designHeight reach the far margins.
				if (GameCore.aspectMode == 3 || 4 == GameCore.aspectMode) {
					if (this.letterboxX > 0.0F || this.letterboxY > 0.0F) {
						DrawUtil.fillRectColor(this.drawContext, (int) (-this.letterboxX), (int) (-this.letterboxY), (int) this.letterboxX, this.windowHeight, 0);
						DrawUtil.fillRectColor(this.drawContext, 0, (int) (-this.letterboxY), this.windowWidth, (int) this.letterboxY, 0);
						DrawUtil.fillRectColor(this.drawContext, (int) this.designWidth, (int) (-this.letterboxY), (int) this.letterboxX, this.windowHeight, 0);
						DrawUtil.fillRectColor(this.drawContext, 0, (int) this.designHeight, this.windowWidth, (int) this.letterboxY, 0);
						DrawUtil.fillRectColor(this.drawContext, (int) this.designWidth, (int) (this.designHeight - this.letterboxY * 2.0F), (int) this.letterboxX, (int) (this.letterboxY * 2.0F), 0);
						DrawUtil.fillRectColor(this.drawContext, (int) (-this.letterboxX), (int) (this.designHeight - this.letterboxY * 2.0F), (int) this.letterboxX, (int) (this.letterboxY * 2.0F), 0);
					}
				}


			}
			altBatch.end();
		}

		// In fullScreen mode, a tilt beyond ±1 on the accelerometer Y axis sends command 21 or 22
		// to the controller on every frame while it is held.
		if (DataUtil.fullScreen) {
			float accelY =  Gdx.input.getAccelerometerY();
			if (accelY < -1.0F) {
				this.gameControl.runCommand(21);
			} else if (accelY > 1.0F) {
				this.gameControl.runCommand(22);
			}
		}

		this.frameRendered = true;
	}

	/**
	 * Stops the tick loop by clearing running; resume starts a new thread.
	 */
	public final void pause() {
		System.out.println("pause");
		running = false;
		GameManager.sceneHandler.pauseGame();
	}

	/**
	 * Tick loop on its own thread. It updates the current screen through tick() and counts
	 * frameTick from 1 to 1000, then wraps to 0.
	 */
	public final void run() {
		// The loop keeps sleeping while GameCore.paused is set, but it skips ticks. An exception
		// from a tick is printed and the loop goes on.
		while (running) {
			long startTime = System.currentTimeMillis();
			if (!GameCore.paused) {
				try {
					if (GameCore.getInstance() != null) {
						if (GameCore.getInstance().currentScreen != null) {
							GameCore.getInstance().currentScreen.tick();
						}

						if (++GameCore.frameTick > 1000) {
							GameCore.frameTick = 0;
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			long endTime = System.currentTimeMillis();
			try {
				// Sleeps for targetFps milliseconds minus the tick's duration. If the tick took
				// longer, the negative value makes sleep throw, the empty catch swallows it and
				// the next tick starts at once.
				Thread.sleep((long) GameCore.targetFps - (endTime - startTime));
			} catch (Exception e) {
			}
		}

	}

	/**
	 * GameControl_Gdx.listener was set to this instance by the constructor, so the new thread runs
	 * this run loop.
	 */
	public final void resume() {
		running = true;
		(new Thread(GameControl_Gdx.listener)).start();
	}

	/**
	 * Clearing running ends the tick loop after its current pass.
	 */
	public final void dispose() {
		System.out.println("dispose");
		running = false;
		ResourceCache.resourcesAlt = null;
		ResourceCache.images = null;
	}

	/**
	 * Passes the raw key code to the controller and reports the key as handled; key releases go to
	 * GameCore instead.
	 */
	public final boolean keyDown(int keyCode) {
		this.gameControl.runCommand(keyCode);
		return true;
	}

	public final boolean keyTyped(char character) {
		return false;
	}

	public final boolean keyUp(int keyCode) {
		GameCore.onKeyUp(keyCode);
		return false;
	}

}
