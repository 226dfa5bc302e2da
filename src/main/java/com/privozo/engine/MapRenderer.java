/*
 * Loads a tile map from a binary "/map/N.map" resource and draws it each frame around a camera
 * kept in static fields. setMap or switchMap clears the figure lists and calls loadMap. loadMap
 * parses the header, palette, three-byte tile cells and optional object layers, then gives the
 * grid to the PathFinder. It also pre-renders a back buffer in render modes 2 and 3, records the
 * player start cell, and can spawn figures from layer 0. render centres the camera on focus and
 * draws the back buffer or visible tiles, parallax object layers and overlays, then depth-sorted
 * layer-3 entries and figures, floating sprites and layer 1. isBlockedAt, isBlockedFor and
 * getTileUnder read the terrain byte of the same tile cells.
 */
package com.privozo.engine;

import com.privozo.data.Figure;
import com.privozo.data.Resource;
import com.privozo.data.ResourceCache;
import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataManager;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.Painter;

import java.util.Vector;

public final class MapRenderer {

	public static int baseOffsetX = 0;
	/**
	 * Top-left of the view in map pixels, recomputed by render from focus; getViewX and getViewY
	 * add the pan and shake offsets to it.
	 */
	public static int cameraX = 0;
	public static int cameraY = 0;
	/**
	 * Extra view offset set by adjustCamera and cleared by resetCamera and resetCameraTo.
	 */
	public static int panX = 0;
	public static int panY = 0;

	/**
	 * Added into the view position; only resetCameraTo clears it.
	 */
	public static int shakeX = 0;
	public static int shakeY = 0;
	/**
	 * Values 2 and 3 make loadMap pre-render the tiles into backBuffer and make render copy from
	 * it; 3 also bakes layers 5, 4 and 2 into the buffer, so render does not draw them again.
	 */
	public static byte renderMode = (byte) 2;
	public static boolean rendering = false;

	/**
	 * Counts down by one per render call; while positive, render adds bounceTable[bounceIndex - 1]
	 * to cameraY. Starting at 6, the offsets over six frames are 0, -3, 0, -5, 0, -8.
	 */
	public static byte bounceIndex = 0;
	public static byte[] bounceTable = {-8, 0, -5, 0, -3, 0};

	public static byte spareFlag = 0;
	/**
	 * Decremented once per render call; while it is positive and GameManager.fastMode is set, a
	 * dark overlay with alpha 200 covers the screen.
	 */
	public static byte fadeFrames = 0;
	/**
	 * When true, switchMap reloads and respawns even if the requested map id is already loaded.
	 */
	public static boolean alwaysReload = false;

	/**
	 * Id ranges for spawnMonsters, used when GameManager.version is "04": [0,1) plain monsters,
	 * [2,3) overlay figures, and ids at or above [4] a third kind.
	 */
	public static int[] altMonsterRanges = {1000, 1500, 1500, 1510, 5000};
	/**
	 * Default spawn ranges with the same layout; for example id 5150 falls in [5100, 5199) and
	 * becomes an overlay figure, while 5099 and 5199 fall in gaps and are skipped.
	 */
	public static int[] monsterRanges = {5000, 5099, 5100, 5199, 5200};
	/**
	 * When true, layer 3 entries are depth-sorted with figures in render; when false,
	 * renderBackBuffer bakes layer 3 into the back buffer.
	 */
	public static boolean layer3Visible = true;
	public short mapColumns;
	public short mapRows;
	/**
	 * Static and read from header bytes 7 and 8 as unsigned values, so every instance shares the
	 * size of the last loaded map.
	 */
	public static short tileWidth;
	public static short tileHeight;
	// three bytes per cell: tileset, frame, terrain
	public byte[] tileData = null;
	/**
	 * Six layers indexed by the layer id stored in the file; each entry is {image ref, x, y}, with
	 * y the bottom edge, since drawing subtracts the image height. Layers absent from the file
	 * stay null.
	 */
	public short[][][] objectLayers = null;

	/**
	 * render centres the camera on this figure; the constructor supplies a placeholder at the
	 * origin.
	 */
	public Figure focus = null;
	/**
	 * Spawned figures; render casts every element to Figure.
	 */
	public Vector sprites = new Vector();
	public Vector effects = new Vector();
	/**
	 * Stage-11 figures, which are also in sprites; render draws them through their sprite before
	 * the depth pass, and drawSprites skips them.
	 */
	public Vector overlays = new Vector();
	public int mapId = -1;
	public int mapPixelWidth = 0;
	public int mapPixelHeight = 0;
	/**
	 * Whole-map image, recreated only when its size differs from the map's pixel size.
	 */
	public Resource backBuffer = null;
	public int[] palette = null;
	/**
	 * Pixel top-left of the last cell (scanning row by row) whose terrain byte is 2.
	 */
	public short playerStartX = 0;
	public short playerStartY = 0;
	public PathFinder collisionMap = new PathFinder();
	/**
	 * BaseSprite elements drawn after the depth-sorted pass.
	 */
	public Vector floatingSprites = new Vector();

	public MapRenderer() {
		if (this.focus == null) {
			this.focus = new Figure();
			this.focus.setX(0);
			this.focus.setY(0);
		}
	}

	/**
	 * Byte layout: 7 and 8 tile width and height, 9–10 columns, 11–12 rows, 13 palette count, then
	 * 4-byte colours, then columns × rows × 3 tile bytes and an optional layer section. A missing
	 * resource returns before any field changes.
	 */
	private void loadMap(int mapIndex, boolean loadEnemies) {
		byte[] fileData = DataManager.readBytes("/map/" + mapIndex + ".map");
		if (fileData == null) {
			return;
		}
		this.mapId = mapIndex;
		tileWidth = (short) (fileData[7] & 0xFF);
		tileHeight = (short) (fileData[8] & 0xFF);
		this.mapColumns = DataUtil.readShort(fileData, 9);
		this.mapRows = DataUtil.readShort(fileData, 11);
		this.mapPixelWidth = this.mapColumns * tileWidth;
		this.mapPixelHeight = this.mapRows * tileHeight;
		byte paletteSize = fileData[13];

		// palette[0] is the background colour filled by render and renderBackBuffer.
		int[] palette = new int[paletteSize];
		int fileOffset = 14;
		for (int i = 0; i < paletteSize; i++) {
			palette[i] = DataUtil.readInt(fileData, fileOffset);
			fileOffset += 4;
		}
		this.palette = palette;

		// Three bytes per cell, so a 20 × 15 map copies 900 bytes.
		this.tileData = new byte[this.mapColumns * this.mapRows * 3];

		System.arraycopy(fileData, fileOffset, this.tileData, 0, this.tileData.length);
		fileOffset += this.tileData.length;

		// The object layer section is optional and is read only when bytes remain after the tiles;
		// without it the map has six empty layers.
		if (fileData.length - fileOffset >= 1) {
			// A count byte and that many 4-byte ints follow; only the first int is used, as the
			// number of layer blocks. Each block holds an element count, a layer id from 0 to 5,
			// and then that many {ref, x, y} short triples.
			byte layerCount = fileData[fileOffset];
			fileOffset++;
			int[] layerInfoOffsets = new int[layerCount];
			for (int i = 0; i < layerCount; i++) {
				layerInfoOffsets[i] = DataUtil.readInt(fileData, fileOffset);
				fileOffset += 4;
			}
			this.objectLayers = new short[6][][];
			for (int layerIdx = 0; layerIdx < layerInfoOffsets[0]; layerIdx++) {
				short elementCount = DataUtil.readShort(fileData, fileOffset);
				fileOffset += 2;
				short layerId = DataUtil.readShort(fileData, fileOffset);
				fileOffset += 2;
				System.out.println("floor = " + layerId);
				this.objectLayers[layerId] = new short[elementCount][3];
				for (int i = 0; i < elementCount; i++) {
					short value = DataUtil.readShort(fileData, fileOffset);
					fileOffset += 2;
					this.objectLayers[layerId][i][0] = value;
					value = DataUtil.readShort(fileData, fileOffset);
					fileOffset += 2;
					this.objectLayers[layerId][i][1] = value;
					value = DataUtil.readShort(fileData, fileOffset);
					fileOffset += 2;
					this.objectLayers[layerId][i][2] = value;
				}
			}
		} else {
			this.objectLayers = new short[6][][];
		}
		// The collision grid is built from the same tile bytes that are drawn and checked for
		// blocking.
		this.collisionMap.setGrid(this.tileData, this.mapColumns, this.mapRows);

		// Needs palette, tileData and objectLayers to be set, which is why it runs after they are
		// parsed.
		renderBackBuffer();
		// Prints the terrain bytes and keeps the last cell with terrain 2 as the start; with 16 px
		// tiles, column 3 and row 4 give (48, 64).
		for (int row = 0; row < this.mapRows; row++) {
			System.out.println();
			for (int col = 0; col < this.mapColumns; col++) {
				int cellIdx = this.mapColumns * row + col;
				System.out.print(this.tileData[cellIdx * 3 + 2]);
				System.out.print("");
				if (this.tileData[cellIdx * 3 + 2] == 2) {
					this.playerStartX = (short) (tileWidth * col);
					this.playerStartY = (short) (tileHeight * row);
				}
			}
		}
		System.out.println();
		// setMap passes false and switchMap passes true.
		if (!loadEnemies) {
			return;
		}
		spawnMonsters();
	}

	/**
	 * Each sprite is drawn in screen coordinates; all of them advance one animation step only on
	 * every third GameCore.frameTick.
	 */
	private void drawFloatingSprites(Painter painter, int cameraX, int cameraY) {
		if (this.floatingSprites == null || this.floatingSprites.size() <= 0) {
			return;
		}
		for (int i = 0; i < this.floatingSprites.size(); i++) {
			BaseSprite sprite = (BaseSprite) this.floatingSprites.elementAt(i);
			sprite.drawAt(painter, sprite.getPosX() - cameraX, sprite.getPosY() - cameraY, (byte) 0);
			if (GameCore.frameTick % 3 == 0) {
				sprite.advance();
			}
		}
	}

	private void drawObjectLayer(Painter painter, int layerIndex, int cameraX, int cameraY, boolean editorMode) {
		if (this.objectLayers == null || layerIndex >= this.objectLayers.length || this.objectLayers[layerIndex] == null) {
			return;
		}

		// An entry's ref maps to image ref + 2000; a ref above 2000 has 1000 subtracted and uses
		// flip flag 2, so ref 2050 gives image 3050, flipped.
		for (int i = 0; i < this.objectLayers[layerIndex].length; i++) {
			int spriteValue = this.objectLayers[layerIndex][i][0];
			int flipFlag = 0;
			int imageId = spriteValue + 2000;
			if (spriteValue >= 1000 && spriteValue < 1100) {
				imageId = spriteValue + 2000;
			} else if (spriteValue > 2000) {
				flipFlag = 2;
				imageId = spriteValue + 2000 - 1000;
			} else if (spriteValue > 3000) {
				flipFlag = 1;
				imageId = spriteValue + 2000 - 2000;
			}
			// When imageIndex has an entry, it describes a region of a sheet: [0] is the sheet id
			// before adding 2000, [1] and [2] are the source x and y, and [3] and [4] are the
			// width and height. Otherwise the whole indexed image is drawn.
			if (ResourceCache.imageIndex[imageId] != null) {
				short[] spriteAttrs = ResourceCache.imageIndex[imageId];
				short x = this.objectLayers[layerIndex][i][1];
				short y = (short) (this.objectLayers[layerIndex][i][2] - spriteAttrs[4]);
				Resource sourceImage = ResourceCache.loadImage(spriteAttrs[0] + 2000, painter);
				// Editor mode draws into the back buffer with a clamped clip and no culling;
				// screen mode skips sprites that lie outside the screen rectangle.
				if (editorMode) {
					DrawUtil.setClipClamped(painter, x - cameraX, y - cameraY, spriteAttrs[3], spriteAttrs[4], false);
					DrawUtil.drawImageRegionAlpha(painter, sourceImage, x - cameraX, y - cameraY, spriteAttrs[1], spriteAttrs[2], spriteAttrs[3], spriteAttrs[4], (byte) flipFlag, 255);
				} else {
					DrawUtil.setClip(painter, x - cameraX, y - cameraY, spriteAttrs[3], spriteAttrs[4]);
					if (DataUtil.overlaps(x - cameraX, y - cameraY, spriteAttrs[3], spriteAttrs[4], 0, 0, GameCore.screenWidth, GameCore.screenHeight)) {
						DrawUtil.drawImageRegionAlpha(painter, sourceImage, x - cameraX, y - cameraY, spriteAttrs[1], spriteAttrs[2], spriteAttrs[3], spriteAttrs[4], (byte) flipFlag, 255);
					}
				}
			} else {
				Resource sourceImage = ResourceCache.loadIndexedImage(imageId, painter);
				if (sourceImage != null && sourceImage.getData() != null) {
					short x = this.objectLayers[layerIndex][i][1];
					short y = (short) (this.objectLayers[layerIndex][i][2] - sourceImage.getHeight());
					if (editorMode) {
						DrawUtil.setClipClamped(painter, x - cameraX, y - cameraY, sourceImage.getWidth(), sourceImage.getHeight(), false);
						DrawUtil.drawImageRegionAlpha(painter, sourceImage, x - cameraX, y - cameraY, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), (byte) flipFlag, 255);
					} else {
						DrawUtil.setClip(painter, x - cameraX, y - cameraY, sourceImage.getWidth(), sourceImage.getHeight());
						if (DataUtil.overlaps(x - cameraX, y - cameraY, sourceImage.getWidth(), sourceImage.getHeight(), 0, 0, GameCore.screenWidth, GameCore.screenHeight)) {
							DrawUtil.drawImageRegionAlpha(painter, sourceImage, x - cameraX, y - cameraY, 0, 0, sourceImage.getWidth(), sourceImage.getHeight(), (byte) flipFlag, 255);
						}
					}
				}
			}
		}
	}

	private void drawTileLayer(Painter painter, int cameraX, int cameraY, boolean editorMode) {
		// Limits drawing to visible cells: with cameraX 100, tileWidth 16 and a 240 px screen,
		// columns 6 to 21 are drawn, capped at mapColumns.
		int startCol = cameraX / tileWidth;
		int startRow = cameraY / tileHeight;
		if (startCol < 0) {
			startCol = 0;
		}
		int endRow = (GameCore.screenHeight + cameraY) / tileHeight + 1;
		if (editorMode) {
			endRow = (this.mapPixelHeight / tileHeight + 1);
		} else if (endRow > this.mapRows) {
			endRow = this.mapRows;
		}
		int endCol = (GameCore.screenWidth + cameraX) / tileWidth + 1;
		if (editorMode) {
			endCol = (this.mapPixelWidth / tileWidth + 1);
		} else if (endCol > this.mapColumns) {
			endCol = this.mapColumns;
		}
		if (startRow < 0) {
			startRow = 0;
		}
		for (int row = startRow; row < endRow; row++) {
			for (int col = startCol; col < endCol; col++) {
				int cellIndex = this.mapColumns * row + col;
				if (cellIndex * 3 > this.tileData.length - 1) {
					continue;
				}
				int tileTypeIndex = this.tileData[cellIndex * 3];
				// Cells whose tileset byte is 2 are not drawn.
				if (tileTypeIndex == 2) {
					continue;
				}
				Resource tilesetImage = ResourceCache.loadIndexedImage(tileTypeIndex + 2000, painter);
				if (tilesetImage == null || tilesetImage.getData() == null) {
					continue;
				}
				// The frame byte is 1-based, and frames run left to right and then down the
				// tileset. In a 128 px wide tileset with 16 px tiles (8 per row), frame byte 11
				// becomes index 10, so row 1 and column 2, and the source is (32, 16).
				int tileFrameIndex = this.tileData[cellIndex * 3 + 1] - 1;
				int srcTileRow = tileFrameIndex / (tilesetImage.getWidth() / tileWidth);
				int srcTileCol = tileFrameIndex % (tilesetImage.getWidth() / tileWidth);
				int srcX = srcTileCol * tileWidth;
				int srcY = srcTileRow * tileHeight;
				int tileDestX = tileWidth * col - cameraX;
				int tileDestY = tileHeight * row - cameraY;
				if (editorMode) {
					DrawUtil.setClipWithinClamped(painter, tileDestX, tileDestY, tileWidth, tileHeight, 0, 0, this.mapPixelWidth, this.mapPixelHeight, false);
				} else {
					DrawUtil.setClip(painter, tileDestX, tileDestY, tileWidth, tileHeight);
				}
				DrawUtil.drawImageRegionAlpha(painter, tilesetImage, tileDestX, tileDestY, srcX, srcY, tileWidth, tileHeight, (byte) 0, 255);
			}
		}
	}

	/**
	 * Draws in two passes so that every marker sits beneath every sprite: first the markers of
	 * figures that are not stage 11 and have BYTE_SLOT_19 set, then each element in list order,
	 * which render has already depth-sorted.
	 */
	private static void drawSprites(Painter painter, Vector sprites, int cameraX, int cameraY) {
		if (sprites.size() == 0) {
			return;
		}
		for (int i = 0; i < sprites.size(); i++) {
			Object spriteObj = sprites.elementAt(i);

			if (spriteObj instanceof Figure) {
				Figure figure = (Figure) spriteObj;
				if (DataUtil.getByteAt(figure.byteSlots, Figure.STAGE_SLOT) != 11 && DataUtil.isTrueAt(figure.byteSlots, Figure.BYTE_SLOT_19)) {
					figure.drawMarker(painter, figure.getPosX() - cameraX, figure.getPosY() - cameraY);
				}
			}
		}
		for (int i = 0; i < sprites.size(); i++) {
			Object spriteObj = sprites.elementAt(i);
			int flipFlag = 0;

			if (spriteObj instanceof short[]) {
				short[] spriteData = (short[]) spriteObj;
				int imageRef = spriteData[0];
				Resource spriteImage = null;
				// Same ref-to-image mapping as drawObjectLayer, and any other ref simply gets 2000
				// added.
				if (imageRef >= 1000 && imageRef < 1100) {
					spriteImage = ResourceCache.loadIndexedImage(imageRef + 2000, painter);
				} else if (imageRef > 2000) {
					flipFlag = 2;
					spriteImage = ResourceCache.loadIndexedImage(2000 + imageRef - 1000, painter);
				} else if (imageRef > 3000) {
					flipFlag = 1;
					spriteImage = ResourceCache.loadIndexedImage(2000 + imageRef - 2000, painter);
				} else {
					spriteImage = ResourceCache.loadIndexedImage(2000 + imageRef, painter);
				}
				if (spriteImage == null || spriteImage.getData() == null) {
					continue;
				}
				short destX = spriteData[1];
				short destY = (short) (spriteData[2] - spriteImage.getHeight());
				DrawUtil.setClip(painter, destX - cameraX, destY - cameraY, spriteImage.getWidth(), spriteImage.getHeight());
				DrawUtil.drawImageRegionAlpha(painter, spriteImage, destX - cameraX, destY - cameraY, 0, 0, spriteImage.getWidth(), spriteImage.getHeight(), (byte) flipFlag, 255);
			} else if (spriteObj instanceof Figure) {
				Figure figure = (Figure) spriteObj;
				// Stage-11 figures are drawn as overlays in render, not here.
				if (DataUtil.getByteAt(figure.byteSlots, Figure.STAGE_SLOT) == 11) {
					continue;
				}
				figure.render(painter, figure.getPosX() - cameraX, figure.getPosY() - cameraY);
			}
		}
	}

	public static int getViewX() {
		return cameraX + panX + shakeX;
	}

	public static int getViewY() {
		return cameraY + panY + shakeY;
	}

	/**
	 * Leaves the shake offsets unchanged; render recomputes cameraX and cameraY whenever focus is
	 * set and the map is larger than the screen.
	 */
	public static void resetCamera() {
		baseOffsetX = 0;
		cameraX = 0;
		cameraY = 0;
		panX = 0;
		panY = 0;
		bounceIndex = 0;
	}

	/**
	 * Leaves bounceIndex and baseOffsetX unchanged.
	 */
	public static void resetCameraTo(int posX, int posY) {
		shakeX = 0;
		shakeY = 0;
		panX = 0;
		panY = 0;
		cameraX = posX;
		cameraY = posY;
	}

	/**
	 * In absolute mode, -10000 on an axis leaves that axis unchanged, so (-10000, 40, false) sets
	 * only panY to 40.
	 */
	public static void adjustCamera(int x, int y, boolean isRelative) {
		if (isRelative) {
			panX += x;
			panY += y;
		} else {
			if (x != -10000) {
				panX = x;
			}
			if (y != -10000) {
				panY = y;
			}
		}
	}

	/**
	 * xPos is the left edge, but the stored X is the centre: a 32 px wide figure at xPos 100 gets
	 * X 116. The resulting position is also copied into the saved-position slots. Figures that are
	 * not stage 11 are positioned as the object returned by prepareFighter.
	 */
	private static void placeSprite(Figure target, int xPos, int yPos) {
		target.initSprite();
		if (DataUtil.getByteAt(target.byteSlots, Figure.STAGE_SLOT) != 11) {
			target = ResourceCache.prepareFighter(target);
		}
		target.setX(target.getWidth() / 2 + xPos);
		target.setY(yPos);
		DataUtil.setIntAt(target.intSlots, Figure.SAVED_X_SLOT, target.getPosX());
		DataUtil.setIntAt(target.intSlots, Figure.SAVED_Y_SLOT, target.getPosY());
	}

	/**
	 * Runs only in modes 2 and 3 and only when the platform is not "Gdx"; it draws back to front:
	 * the palette[0] fill, all tiles, layers 5, 4 and 2 in mode 3, and layer 3 when it is not
	 * depth-sorted.
	 */
	private void renderBackBuffer() {
		if (renderMode != 2 && renderMode != 3) {
			return;
		}
		rendering = true;
		if (!GameManager.platform.equals("Gdx")) {
			if (!rendering) {
				return;
			}
			if (this.backBuffer == null || this.backBuffer.getWidth() != this.mapPixelWidth
					|| this.backBuffer.getHeight() != this.mapPixelHeight) {
				this.backBuffer = DataManager.createBlankImage(this.mapPixelWidth, this.mapPixelHeight);
			}
			Painter bufferPainter = DataManager.getPainter(this.backBuffer);
			bufferPainter.setColor(this.palette[0]);
			DrawUtil.fillRect(bufferPainter, 0, 0, this.mapPixelWidth, this.mapPixelHeight);
			drawTileLayer(bufferPainter, 0, 0, true);
			if (renderMode == (byte) 3) {
				drawObjectLayer(bufferPainter, 5, 0, 0, true);
				drawObjectLayer(bufferPainter, 4, 0, 0, true);
				drawObjectLayer(bufferPainter, 2, 0, 0, true);
			}
			if (!layer3Visible) {
				System.out.println("=================beSort==================");
				drawObjectLayer(bufferPainter, 3, 0, 0, true);
			}
			DataManager.releasePainter(bufferPainter);
			rendering = false;
		}
	}

	/**
	 * Classifies each layer-0 entry by id range. Plain monsters and the third kind get ID_SLOT =
	 * 1000 × id + entry index, so repeated ids on one map stay distinct (id 5003 at index 7 gives
	 * 5003007). Overlay figures keep the raw id. Ids outside every range are skipped.
	 */
	private void spawnMonsters() {
		if (this.objectLayers[0] == null) {
			return;
		}
		int[] ranges = monsterRanges;
		if (GameManager.version.equals("04")) {
			ranges = altMonsterRanges;
		}
		for (int i = 0; i < this.objectLayers[0].length; i++) {
			short monsterId = this.objectLayers[0][i][0];
			Figure monster = new Figure();
			System.out.println("怪物数据ID-- " + monsterId + "     " + this.objectLayers[0][i][1] + "   " + this.objectLayers[0][i][2]);
			if (monsterId >= ranges[0] && monsterId < ranges[1]) {
				monster = ResourceCache.applyEquip(monster, ResourceCache.findByKey(monsterId));
				DataUtil.setByteAt(monster.byteSlots, Figure.STAGE_SLOT, (byte) 2);
				DataUtil.setByteAt(monster.byteSlots, Figure.BYTE_SLOT_10, (byte) 0);
				DataUtil.setShortAt(monster.shortSlots, Figure.RELEASE_SLOT, (short) -1);
			} else if (monsterId >= ranges[2] && monsterId < ranges[3]) {
				DataUtil.setByteAt(monster.byteSlots, Figure.STAGE_SLOT, (byte) 11);
				DataUtil.setShortAt(monster.shortSlots, Figure.SHORT_SLOT_13, (short) 0);
				placeSprite(monster, this.objectLayers[0][i][1], this.objectLayers[0][i][2]);
				DataUtil.setIntAt(monster.intSlots, Figure.ID_SLOT, monsterId);
				DataUtil.setShortAt(monster.shortSlots, Figure.SHORT_SLOT_12, (short) this.mapId);
				this.sprites.addElement(monster);
				this.overlays.addElement(monster);
				continue;
			} else if (monsterId >= ranges[4]) {
				monster = ResourceCache.applyEquip(monster, ResourceCache.findByKey(monsterId));
				DataUtil.setByteAt(monster.byteSlots, Figure.BYTE_SLOT_10, (byte) 3);
				DataUtil.setByteAt(monster.byteSlots, Figure.STAGE_SLOT, (byte) 3);
			} else {
				continue;
			}
			placeSprite(monster, this.objectLayers[0][i][1], this.objectLayers[0][i][2]);
			DataUtil.setIntAt(monster.intSlots, Figure.ID_SLOT, 1000 * monsterId + i);
			DataUtil.setShortAt(monster.shortSlots, Figure.SHORT_SLOT_12, (short) this.mapId);
			this.sprites.addElement(monster);
		}
	}

	public final byte isBlockedAt(int tileX, int tileY) {
		// Takes tile coordinates, not pixels, and has no bounds check, so callers must stay within
		// the grid; terrain byte 1 means blocked.
		return this.tileData[(this.mapColumns * tileY + tileX) * 3 + 2] != 1 ? (byte) 0 : 1;
	}

	/**
	 * NO_CLIP actors are never blocked. Points left of or above the map, or on or beyond its right
	 * or bottom edge, are blocked.
	 */
	public final byte isBlockedFor(Figure actor, int pixelX, int pixelY) {
		byte blocked = 0;
		if (!DataUtil.isTrueAt(actor.byteSlots, Figure.BYTE_SLOT_20)) {
			if (pixelX < 0) {
				blocked = 1;
			} else if (pixelX >= this.mapPixelWidth) {
				blocked = 1;
			} else if (pixelY < 0) {
				blocked = 1;
			} else if (pixelY >= this.mapPixelHeight) {
				blocked = 1;
			} else {
				// With 16 px tiles, pixel (40, 70) reads the cell at column 2, row 4.
				if (this.tileData[(pixelX / tileWidth + pixelY / tileHeight * this.mapColumns) * 3 + 2] == 1) {
					blocked = 1;
				}
			}
		}
		return blocked;
	}

	public final int getTileUnder(Figure actor) {
		int posX = actor.getX();
		int posY = actor.getY();
		byte terrainType = 1;
		// Positions past the right or bottom edge report 1, the value the blocking checks treat as
		// blocked.
		if (posX / tileWidth < this.mapColumns && posY / tileHeight < this.mapRows) {
			terrainType = this.tileData[this.mapColumns * (posY / tileHeight) * 3 + (posX / tileWidth) * 3 + 2];
		}
		return terrainType;
	}

	// Loads the map without spawning its monsters.
	public final void setMap(int mapIndex) {
		// mapId is set before loading, so it changes even when the map resource is missing.
		this.mapId = mapIndex;
		if (!this.sprites.isEmpty()) {
			this.sprites.removeAllElements();
		}
		if (!this.overlays.isEmpty()) {
			this.overlays.removeAllElements();
		}
		loadMap(mapIndex, false);
	}

	/**
	 * Skips the reload when the id is unchanged unless alwaysReload is set, but it always reports
	 * the map size to the game window.
	 */
	public final void switchMap(int mapIndex) {
		if (!alwaysReload) {
			if (this.mapId != mapIndex) {
				this.mapId = mapIndex;
				if (!this.sprites.isEmpty()) {
					this.sprites.removeAllElements();
				}
				if (!this.overlays.isEmpty()) {
					this.overlays.removeAllElements();
				}
				loadMap(mapIndex, true);
			}
		} else {
			this.sprites.removeAllElements();
			this.overlays.removeAllElements();
			loadMap(mapIndex, true);
		}
		if (GameCore.gameWindow != null) {
			GameCore.gameWindow.onResult(this.mapPixelWidth, this.mapPixelHeight);
		}
	}

	/**
	 * Sorts in place by ascending bottom y (posY for figures, element [2] for layer entries) and
	 * returns the same Vector. Items shift only while strictly deeper, so equal depths keep their
	 * order; depths 50, 30, 40 become 30, 40, 50.
	 */
	private static Vector sortByDepth(Vector vector) {
		for (int iteration = 1; iteration < vector.size(); iteration++) {
			int prev = iteration - 1;
			Object currentElem = vector.elementAt(iteration);
			int currentDepth = currentElem instanceof Figure ? ((Figure) currentElem).getPosY() : ((short[]) currentElem)[2];
			int prevDepth = vector.elementAt(prev) instanceof Figure ? ((Figure) vector.elementAt(prev)).getPosY() : ((short[]) vector.elementAt(prev))[2];
			while (currentDepth < prevDepth) {
				vector.setElementAt(vector.elementAt(prev), prev + 1);
				if (--prev == -1) {
					break;
				}
				prevDepth = vector.elementAt(prev) instanceof Figure ? ((Figure) vector.elementAt(prev)).getPosY() : ((short[]) vector.elementAt(prev))[2];
			}
			vector.setElementAt(currentElem, prev + 1);
		}
		return vector;
	}

	public final boolean render(Painter painter) {
		// A null palette means no map is loaded, so render fills with colour 0 and returns false.
		if (this.palette == null) {
			DrawUtil.fillRectColor(painter, 0, 0, this.mapPixelWidth, this.mapPixelHeight, 0);
			return false;
		}
		// result unused
		GameManager.platform.equals("Gdx");
		if (this.focus != null) {
			int focusX = this.focus.getPosX() + this.focus.getWidth() / 2;
			int focusY = this.focus.getPosY() + this.focus.getHeight() / 2;
			// Centres focus on screen, clamped at the map edges: with a 240 px screen, a 640 px
			// map and focusX 600, the remaining 40 px is under 120, so cameraX becomes 400. When
			// the map is no wider than the screen, cameraX keeps its previous value.
			if (this.mapPixelWidth > GameCore.screenWidth) {
				if (focusX < GameCore.screenWidth / 2) {
					cameraX = 0;
				} else if (this.mapPixelWidth - focusX < GameCore.screenWidth / 2) {
					cameraX = this.mapPixelWidth - GameCore.screenWidth;
				} else {
					cameraX = focusX - GameCore.screenWidth / 2;
				}
			}
			if (this.mapPixelHeight >= GameCore.screenHeight) {
				if (focusY < GameCore.screenHeight / 2) {
					cameraY = 0;
				} else if (this.mapPixelHeight - focusY < GameCore.screenHeight / 2) {
					cameraY = this.mapPixelHeight - GameCore.screenHeight;
				} else {
					cameraY = focusY - GameCore.screenHeight / 2;
				}
				if (bounceIndex > 0) {
					cameraY += bounceTable[bounceIndex - 1];
				}
			}
		}
		int viewX = getViewX();
		int viewY = getViewY();
		DrawUtil.fillRectColor(painter, 0, 0, this.mapPixelWidth, this.mapPixelHeight, this.palette[0]);
		// Modes 2 and 3 copy the visible part of the pre-rendered buffer; the other modes draw
		// tiles live.
		if (renderMode == (byte) 2 || renderMode == (byte) 3) {
			DrawUtil.setClip(painter, 0, 0, GameCore.screenWidth, GameCore.screenHeight);
			DrawUtil.drawTile(painter, this.backBuffer, 0, 0, viewX, viewY, GameCore.screenWidth, GameCore.screenHeight);
		} else if (GameManager.mapEngine != null) {
			drawTileLayer(painter, viewX, viewY, false);
		} else {
			drawTileLayer(painter, viewX, viewY, false);
		}
		// Mode 3 has already baked these layers. Layers 5 and 4 scroll horizontally at one tenth
		// and one half of the view, so viewX 200 shifts them by 20 and 100.
		if (renderMode != (byte) 3) {
			drawObjectLayer(painter, 5, viewX / 10, viewY, false);
			drawObjectLayer(painter, 4, viewX / 2, viewY, false);
			drawObjectLayer(painter, 2, viewX, viewY, false);
		}
		if (!this.overlays.isEmpty()) {
			for (int i = 0; i < this.overlays.size(); i++) {
				Figure overlay = (Figure) this.overlays.elementAt(i);
				if (overlay.sprite != null) {
					overlay.sprite.drawAt(painter, overlay.getPosX() - viewX, overlay.getPosY() - viewY, (byte) 0);
				}
			}
		}
		if (fadeFrames > 0) {
			if (GameManager.fastMode) {
				DrawUtil.fillOverlay(painter, GameCore.screenWidth, GameCore.screenHeight, 0, 200);
			}
			fadeFrames--;
		}
		// Gathers the layer-3 entries and figures that are on screen for one combined depth sort.
		// A figure without a sprite is tested as a point. Any other figure is tested as a box
		// centred on posX with its bottom at posY, or kept anyway while it has effects.
		Vector visibleList = new Vector();
		if (this.objectLayers != null && 3 < this.objectLayers.length && this.objectLayers[3] != null && layer3Visible) {
			for (int i = 0; i < this.objectLayers[3].length; i++) {
				int tileRef = this.objectLayers[3][i][0];
				Resource tileRes = null;
				if (tileRef >= 1000 && tileRef < 1100) {
					tileRes = ResourceCache.loadIndexedImage(2000 + tileRef, painter);
				} else if (tileRef > 2000) {
					tileRes = ResourceCache.loadIndexedImage(2000 + tileRef - 1000, painter);
				} else if (tileRef > 3000) {
					tileRes = ResourceCache.loadIndexedImage(2000 + tileRef - 2000, painter);
				} else {
					tileRes = ResourceCache.loadIndexedImage(2000 + tileRef, painter);
				}
				if (tileRes == null || tileRes.getData() == null) {
					continue;
				} else {
					if (DataUtil.overlaps(this.objectLayers[3][i][1] - viewX, (short) (this.objectLayers[3][i][2] - tileRes.getHeight()) - viewY, tileRes.getWidth(), tileRes.getHeight(), 0, 0, GameCore.screenWidth, GameCore.screenHeight)) {
						visibleList.addElement(this.objectLayers[3][i]);
					}
				}
			}
		}
		for (int i = 0; i < this.sprites.size(); i++) {
			Figure actor = (Figure) this.sprites.elementAt(i);
			boolean visible = actor.sprite == null
					? DataUtil.overlaps(actor.getPosX() - viewX, actor.getPosY() - viewY, 1, 1, 0, 0, GameCore.screenWidth, GameCore.screenHeight)
					: (DataUtil.overlaps(actor.getPosX() - viewX - actor.getWidth() / 2, actor.getPosY() - viewY - actor.getHeight(), actor.getWidth(), actor.getHeight(), 0, 0, GameCore.screenWidth, GameCore.screenHeight) || actor.effects.size() > 0);
			if (visible) {
				visibleList.addElement(actor);
			}
		}
		// The depth-sorted items come first, then the floating sprites, then layer 1 on top of
		// everything.
		drawSprites(painter, sortByDepth(visibleList), viewX, viewY);
		drawFloatingSprites(painter, viewX, viewY);
		drawObjectLayer(painter, 1, viewX, viewY, false);
		if (bounceIndex > 0) {
			bounceIndex--;
		}
		return true;
	}

}
