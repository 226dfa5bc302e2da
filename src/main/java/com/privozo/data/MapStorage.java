/*
 * Saves and restores the whole game state as one binary record of count-prefixed fields, plus a
 * small text index that describes the save slots. saveMap collects the controller globals, the
 * cache tables, the figures of the current map and the cached figure groups of other maps into a
 * list of byte parts. It joins them with concat, passes the result through
 * DataManager.compressIfEnabled, stores it under a key built from the version and the slot, then
 * refreshes the slot labels. loadMap reads that record back through readState, which must consume
 * fields in exactly the order saveMap and writeEntity produce them. readChunk and readEntity
 * report where they stopped only through the shared static readOffset, so each caller copies it
 * before starting the next read. When GameManager.recordStore is set, saving and loading go
 * through it and this file's own format is skipped.
 */
package com.privozo.data;

import com.privozo.engine.AnimatedSprite;
import com.privozo.engine.BaseSprite;
import com.privozo.engine.animation.AnimationPlayer;
import com.privozo.engine.animation.FrameData;
import com.privozo.game.GameController;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataManager;
import com.privozo.util.DataUtil;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Holds only static members; all serialization state lives in the static fields below and in the
 * controller and cache globals.
 */
public final class MapStorage {
	/**
	 * One row per save slot: [0] is a label and [1] is the save time text. saveMap sets both for
	 * the slot it saves. A null label makes writeSlotIndex fall back to default text. The slot
	 * number must be 0 to 4.
	 */
	public static String[][] saveSlots = new String[5][2]; //保存存档槽位信息
	public static byte[] signature = new byte[] {7,7,7,8};
	// offset just past the last record read by readChunk/readEntity
	public static int readOffset = 0;
	public static int spareCounter = 0;

	/**
	 * Section order is bytes, shorts, ints, longs, strings, byteRows, shortRows, intRows, each led
	 * by a 2-byte count, matching writeChunk. Example: bytes {1,2}, one short and all else empty
	 * take 4 + 4 + 6 × 2 = 20 bytes, so readOffset ends at offset + 20.
	 */
	public static BuffState readChunk(byte[] data, int offset) {
		BuffState chunk = new BuffState();
		// Counts are signed shorts. A count of zero yields an empty array here, so bytes is never
		// null after a read.
		short length = DataUtil.readShort(data, offset);
		int pos = offset + 2;
		if(length > 0){
			chunk.bytes = new byte[length];
			System.arraycopy(data, pos, chunk.bytes, 0, length);
			pos += length;
		}else{
			chunk.bytes = new byte[length];
		}
		length = DataUtil.readShort(data, pos); pos += 2;
		chunk.shorts = new short[length];
		for(int i = 0; i < length; i++, pos += 2) {
			chunk.shorts[i] = DataUtil.readShort(data, pos);
		}
		length = DataUtil.readShort(data, pos);
		chunk.ints = new int[length];
		pos += 2;
		// Each int takes 4 bytes and each long (below) takes 8, so pos steps by those sizes.
		for(int i = 0; i < length; i++, pos += 4) {
			chunk.ints[i] = DataUtil.readInt(data, pos);
		}
		length = DataUtil.readShort(data, pos);
		chunk.longs = new long[length];
		pos += 2;
		for(int i = 0; i < length; i++, pos += 8) {
			chunk.longs[i] = DataUtil.bytesToLong(data, pos);
		}
		length = DataUtil.readShort(data, pos);
		pos += 2;
		chunk.strings = new String[length];
		for(int i = 0; i < length; i++) {
			// A string stored with length zero is left null in the array, and pos moves only past
			// its 2-byte length.
			short stringLength = DataUtil.readShort(data, pos);
			pos += 2;
			if (stringLength > 0)
			{
				chunk.strings[i] = DataUtil.decodeUtf8(data, pos, stringLength);
				pos += stringLength;
			}
		}


		// A zero row count leaves byteRows null rather than empty, which is how writeChunk encodes
		// a null field. A row with length zero also stays null.
		length = DataUtil.readShort(data, pos); pos += 2;
		if(length != 0) {
			chunk.byteRows = new byte[length][];

			for(int i = 0; i < length; ++i) {
				short rowLength = DataUtil.readShort(data, pos);
				pos += 2;
				if(rowLength > 0) {
					chunk.byteRows[i] = new byte[rowLength];
					System.arraycopy(data, pos, chunk.byteRows[i], 0, rowLength);
					pos += rowLength;
				}
			}
		}

		length = DataUtil.readShort(data, pos); pos += 2;
		if(length != 0) {
			chunk.shortRows = new short[length][];

			for(int i = 0; i < length; ++i) {
				// The row prefix is a byte length, not an element count. A stored 6 gives a
				// 3-element row and advances pos by 2 + 6.
				int rowLength = DataUtil.readShort(data, pos);
				pos += 2;
				if(rowLength > 0) {
					chunk.shortRows[i] = new short[rowLength / 2];

					for(int i1 = 0; i1 < rowLength / 2; ++i1) {
						chunk.shortRows[i][i1] = DataUtil.readShort(data, pos);
						pos += 2;
					}
				}
			}
		}

		length = DataUtil.readShort(data, pos); pos += 2;
		if(length != 0) {
			chunk.intRows = new int[length][];

			for(int i = 0; i < length; ++i) {
				// Same byte-length rule as the short rows, divided by 4. A prefix of 8 yields two
				// ints.
				int rowLength = DataUtil.readShort(data, pos);
				pos += 2;
				if(rowLength > 0) {
					chunk.intRows[i] = new int[rowLength / 4];

					for(int i1 = 0; i1 < rowLength / 4; ++i1) {
						chunk.intRows[i][i1] = DataUtil.readInt(data, pos);
						pos += 4;
					}
				}
			}
		}

		// The chunk is the return value, so the end position can only be handed back through this
		// static. It is overwritten by the next read.
		readOffset = pos;
		return chunk;
	}

	/**
	 * Rebuilds the global game state in the same order that saveMap writes it: stage id, store,
	 * entry list, stats table, pending events, the two taskIds lists, stage figures, then cached
	 * figure groups per stage. The controller is reset before any global is replaced.
	 */
	private static GameController readState(byte[] data) {
		// The returned controller is a new, otherwise untouched instance; every restored value
		// goes into static fields of GameController and ResourceCache.
		GameController ctrl = new GameController();
		int offset = 0;
		GameController.reset();
		GameController.onResume();
		int i;
		// The stage id is held until the end, when loadStage receives it together with the rebuilt
		// figures.
		short stageId = DataUtil.readShort(data, offset);
		// The offset += 2 inside the call skips the stage id just read. After each chunk the
		// offset is resynchronized from readOffset.
		GameController.store = readChunk(data, offset += 2);
		offset = readOffset;
		short count = DataUtil.readShort(data, offset);
		offset += 2;
		ResourceCache.entryList = new Vector<>();
		for (i = 0; i < count; i++)
		{
			Unit entry = new Unit();
			entry.primaryStore = readChunk(data, offset);
			entry.syncFromStore();
			offset = readOffset;
			ResourceCache.entryList.addElement(entry);
		}
		// Only table slot 0 is rebuilt, because saveMap writes only vectorTable[0].
		ResourceCache.vectorTable = new Vector[1];
		ResourceCache.vectorTable[0] = new Vector();
		short n = DataUtil.readShort(data, offset);
		offset += 2;
		for (i = 0; i < n; i++)
		{
			DefaultStats stats = new DefaultStats();
			stats.store = readChunk(data, offset);
			// The stats fields point at the chunk's own arrays, so changes through either are seen
			// by both.
			stats.bytes = stats.store.bytes;
			stats.ints = stats.store.ints;
			stats.shorts = stats.store.shorts;
			stats.longs = stats.store.longs;
			stats.strings = stats.store.strings;
			offset = readOffset;
			ResourceCache.vectorTable[0].addElement(stats);
		}
		count = DataUtil.readShort(data, offset);
		offset += 2;
		GameController.pendingEvents = new Vector<>();
		for (i = 0; i < count; i++)
		{
			// Each pending event list is stored as a count followed by that many shorts.
			n = DataUtil.readShort(data, offset);
			offset += 2;
			short[] list = new short[n];
			for (int k = 0; k < n; k++)
			{
				list[k] = DataUtil.readShort(data, offset);
				offset += 2;
			}

			GameController.pendingEvents.addElement(list);
		}
		// Both lists are always present. When saveMap found a null table it wrote two zero counts,
		// so this yields two empty arrays, never null.
		ResourceCache.taskIds = new short[2][];
		n = DataUtil.readShort(data, offset);
		offset += 2;
		ResourceCache.taskIds[0] = new short[n];
		for (i = 0; i < n; i++)
		{
			ResourceCache.taskIds[0][i] = DataUtil.readShort(data, offset);
			offset += 2;
		}
		n = DataUtil.readShort(data, offset); offset += 2;
		ResourceCache.taskIds[1] = new short[n];
		for (i = 0; i < n; i++)
		{
			ResourceCache.taskIds[1][i] = DataUtil.readShort(data, offset);
			offset += 2;
		}
		// This count covers only the figures saveMap kept, those whose STAGE_SLOT byte was not 2.
		count  = DataUtil.readShort(data, offset); offset += 2;

		Vector figures = new Vector();
		for (i = 0; i < count; i++)
		{
			Figure figure = readEntity(data, offset);
			offset = MapStorage.readOffset;
			// The ACTIVE_SLOT byte is captured before initSprite and written back afterwards. The
			// saved value therefore replaces whatever initSprite leaves in that slot.
			byte active = DataUtil.getByteAt(figure.byteSlots, Figure.ACTIVE_SLOT);
			figure.initSprite();
			DataUtil.setByteAt(figure.byteSlots, Figure.ACTIVE_SLOT, active);
			// A figure with STAGE_SLOT 0 becomes pendingTarget. If several match, the last one
			// read wins.
			if (DataUtil.getByteAt(figure.byteSlots, Figure.STAGE_SLOT) == 0) {
				GameController.pendingTarget = figure;
			}
			figures.addElement(figure);
		}
		count = DataUtil.readShort(data, offset);
		offset += 2;
		for (i = 0; i < count; i++)
		{
			// Each cached group is stored as its figure count, then its stage key, then the
			// figures, the same order saveMap writes.
			n  = DataUtil.readShort(data, offset);
			offset += 2;
			short key  = DataUtil.readShort(data, offset);
			offset += 2;
			Vector group = new Vector();
			for (int k = 0; k < n; k++)
			{
				Figure figure = readEntity(data, offset);
				offset = MapStorage.readOffset;
				byte active = DataUtil.getByteAt(figure.byteSlots, Figure.ACTIVE_SLOT);
				figure.initSprite();
				DataUtil.setByteAt(figure.byteSlots, Figure.ACTIVE_SLOT, active);
				group.addElement(figure);
			}
			if (GameController.cache == null) {
				GameController.cache = new Hashtable();
			}
			// Entries have the shape {int[]{stageId}, Vector of figures}, which saveMap unpacks. A
			// key already in the cache is replaced.
			GameController.cache.put(new Integer(key), new Object[]{new int[]{key}, group});
		}
		// Runs last, so the stage is loaded only after every global above has been restored.
		GameController.loadStage(stageId, figures);

		return ctrl;
	}

	/**
	 * Inverse of readChunk. Each null field becomes a single zero count, and the result is always
	 * non-null because at least eight parts are joined.
	 */
	public static byte[] writeChunk(BuffState chunk) {
		byte[] result = null;
		Vector<Object> parts = new Vector<Object>();
		if(chunk.bytes != null) {
			parts.addElement(DataUtil.shortToBytes(chunk.bytes.length));
			parts.addElement(chunk.bytes);
		} else {
			parts.addElement(DataUtil.shortToBytes(0));
		}

		int i;
		if(chunk.shorts != null) {
			parts.addElement(DataUtil.shortToBytes(chunk.shorts.length));
			for(i = 0; i < chunk.shorts.length; ++i) {
				parts.addElement(DataUtil.shortToBytes(chunk.shorts[i]));
			}
		} else {
			parts.addElement(DataUtil.shortToBytes(0));
		}

		if(chunk.ints != null) {
			parts.addElement(DataUtil.shortToBytes(chunk.ints.length));
			for(i = 0; i < chunk.ints.length; ++i) {
				parts.addElement(DataUtil.intToBytes(chunk.ints[i]));
			}
		} else {
			parts.addElement(DataUtil.shortToBytes(0));
		}

		if(chunk.longs != null) {
			parts.addElement(DataUtil.shortToBytes(chunk.longs.length));
			for(i = 0; i < chunk.longs.length; ++i) {
				parts.addElement(DataUtil.longToBytes(chunk.longs[i]));
			}
		} else {
			parts.addElement(DataUtil.shortToBytes(0));
		}

		if(chunk.strings != null) {
			parts.addElement(DataUtil.shortToBytes(chunk.strings.length));
			for(i = 0; i < chunk.strings.length; ++i) {
				// A string whose encoding comes back null is written with length zero, which
				// readChunk reads back as a null entry.
				byte[] bytes = DataUtil.encodeUtf8(chunk.strings[i]);
				if (bytes != null) {
					parts.addElement(DataUtil.shortToBytes(bytes.length));
					parts.addElement(bytes);
				}else {
					parts.addElement(DataUtil.shortToBytes(0));
				}
			}
		} else {
			parts.addElement(DataUtil.shortToBytes(0));
		}

		if(chunk.byteRows != null) {
			// The row helpers emit their own row count, so nothing else is written before them.
			parts.addElement(writeByteArrays(chunk.byteRows));
		} else {
			parts.addElement(DataUtil.shortToBytes(0));
		}

		if(chunk.shortRows != null) {
			parts.addElement(writeShortArrays(chunk.shortRows));
		} else {
			parts.addElement(DataUtil.shortToBytes(0));
		}

		if(chunk.intRows != null) {
			parts.addElement(writeIntArrays(chunk.intRows));
		} else {
			parts.addElement(DataUtil.shortToBytes(0));
		}

		// The first concat with a null head returns that part itself, and each later call copies
		// everything joined so far into a new array.
		for(i = 0; i < parts.size(); ++i) {
			result = concat(result, (byte[])parts.elementAt(i));
		}

		return result;
	}

	/**
	 * Writes in this order: state chunk, sprite chunk, buffs, skills, sprites, effects, selected,
	 * candidates, timers, path, byteStats, shortStats, statValues. readEntity must read the same
	 * order. The list fields accept null as a zero count, but sprite and the three stat arrays
	 * must be non-null.
	 */
	private static byte[] writeEntity(Figure figure) {
		byte[] result = null;
		Vector<Object> parts = new Vector<Object>();
		parts.addElement(writeChunk(figure.state));
		parts.addElement(writeChunk(figure.sprite.vec));
		int i;
		if(figure.buffs == null) {
			parts.addElement(DataUtil.shortToBytes(0));
		} else {
			parts.addElement(DataUtil.shortToBytes(figure.buffs.size()));

			for(i = 0; i < figure.buffs.size(); ++i) {
				Buff buff = (Buff)figure.buffs.elementAt(i);
				// Each buff writes its state chunk, then the count of its extra sprites, then one
				// chunk per extra sprite.
				parts.addElement(writeChunk(buff.state));
				int count;
				if(buff.extraBuffs != null) {
					parts.addElement(DataUtil.shortToBytes(buff.extraBuffs.size()));
					count = buff.extraBuffs.size();
				} else {
					parts.addElement(DataUtil.shortToBytes(0));
					count = 0;
				}

				for(int k = 0; k < count; ++k) {
					BaseSprite sprite = (BaseSprite)buff.extraBuffs.elementAt(k);
					parts.addElement(writeChunk(sprite.vec));
				}
			}
		}

		if(figure.skills == null) {
			parts.addElement(DataUtil.shortToBytes(0));
		} else {
			parts.addElement(DataUtil.shortToBytes(figure.skills.size()));

			for(i = 0; i < figure.skills.size(); ++i) {
				Skill skill = (Skill)figure.skills.elementAt(i);
				parts.addElement(writeChunk(skill.store));
			}
		}

		int j;
		if(figure.sprites == null) {
			parts.addElement(DataUtil.shortToBytes(0));
		} else {
			parts.addElement(DataUtil.shortToBytes(figure.sprites.size()));

			for(j = 0; j < figure.sprites.size(); ++j) {
				BaseSprite sprite = (BaseSprite)figure.sprites.elementAt(j);
				parts.addElement(writeChunk(sprite.vec));
			}
		}

		if(figure.effects == null) {
			parts.addElement(DataUtil.shortToBytes(0));
		} else {
			parts.addElement(DataUtil.shortToBytes(figure.effects.size()));

			for(j = 0; j < figure.effects.size(); ++j) {
				Projectile projectile = (Projectile)figure.effects.elementAt(j);
				// Each projectile writes two chunks in this order: its buffer, then its behavior state.
				parts.addElement(writeChunk(projectile.buffer));
				parts.addElement(writeChunk(projectile.behavior.vec));
			}
		}

		if(figure.selected == null) {
			parts.addElement(DataUtil.shortToBytes(0));
		} else {
			parts.addElement(DataUtil.shortToBytes(figure.selected.size()));

			for(j = 0; j < figure.selected.size(); ++j) {
				// Each selected or candidate entry is its length followed by that many ints.
				int[] list = (int[])figure.selected.elementAt(j);
				parts.addElement(DataUtil.shortToBytes(list.length));

				for(int k = 0; k < list.length; ++k) {
					parts.addElement(DataUtil.intToBytes(list[k]));
				}
			}
		}

		if(figure.candidates == null) {
			parts.addElement(DataUtil.shortToBytes(0));
		} else {
			parts.addElement(DataUtil.shortToBytes(figure.candidates.size()));

			for(j = 0; j < figure.candidates.size(); ++j) {
				int[] list = (int[])figure.candidates.elementAt(j);
				parts.addElement(DataUtil.shortToBytes(list.length));

				for(int k = 0; k < list.length; ++k) {
					parts.addElement(DataUtil.intToBytes(list[k]));
				}
			}
		}

		if(figure.timers == null) {
			parts.addElement(DataUtil.shortToBytes(0));
		} else {
			parts.addElement(DataUtil.shortToBytes(figure.timers.size()));

			for(j = 0; j < figure.timers.size(); ++j) {
				// Only elements 0 and 1 of each timer array are written, and readEntity rebuilds
				// each timer as an int[2].
				int[] pair = (int[])figure.timers.elementAt(j);
				parts.addElement(DataUtil.intToBytes(pair[0]));
				parts.addElement(DataUtil.intToBytes(pair[1]));
			}
		}

		if(figure.path == null) {
			parts.addElement(DataUtil.shortToBytes(0));
		} else {
			parts.addElement(DataUtil.shortToBytes(figure.path.size()));
			// Only the first two bytes of each path record are kept. Three records give a count of
			// 3 plus 6 packed bytes. An empty path writes just the zero count.
			if(figure.path.size() > 0) {
				byte[] packed = new byte[figure.path.size() * 2];

				for(j = 0; j < figure.path.size(); ++j) {
					byte[] record = (byte[])figure.path.elementAt(j);
					packed[j * 2] = record[0];
					packed[j * 2 + 1] = record[1];
				}

				parts.addElement(packed);
			}
		}

		// Unlike the chunk sections, these arrays have no null branch. Each is written as its
		// length followed by its elements.
		parts.addElement(DataUtil.shortToBytes(figure.byteStats.length));
		parts.addElement(figure.byteStats);
		parts.addElement(DataUtil.shortToBytes(figure.shortStats.length));

		for(j = 0; j < figure.shortStats.length; ++j) {
			parts.addElement(DataUtil.shortToBytes(figure.shortStats[j]));
		}

		parts.addElement(DataUtil.shortToBytes(figure.statValues.length));

		for(j = 0; j < figure.statValues.length; ++j) {
			parts.addElement(DataUtil.intToBytes(figure.statValues[j]));
		}

		for(j = 0; j < parts.size(); ++j) {
			result = concat(result, (byte[])parts.elementAt(j));
		}

		return result;
	}

	/**
	 * With a null head, tail is returned as the same array, not a copy. Otherwise a new array is
	 * built: lengths 3 and 2 give a 5-byte result. tail must be non-null.
	 */
	public static byte[] concat(byte[] head, byte[] tail) {
		if(head != null) {
			byte[] joined = new byte[head.length + tail.length];
			System.arraycopy(head, 0, joined, 0, head.length);
			System.arraycopy(tail, 0, joined, head.length, tail.length);
			tail = joined;
		}

		return tail;
	}

	/**
	 * Writes a row count, then each row as a 2-byte length plus its bytes; a null row writes
	 * length 0. Every row adds at least 2 bytes, so result stays null only when rows is empty.
	 */
	private static byte[] writeByteArrays(byte[][] rows) {
		byte[] result = null;

		byte[] part;
		for(int i = 0; i < rows.length; ++i) {
			if(rows[i] == null) {
				part = DataUtil.shortToBytes(0);
				result = concat(result, part);
			} else {
				part = DataUtil.shortToBytes(rows[i].length);
				result = concat(result, part);
				result = concat(result, rows[i]);
			}
		}

		// An empty array is written as a lone zero count, which readChunk reads back as a null
		// field rather than an empty one.
		if(result == null) {
			result = DataUtil.shortToBytes(0);
		} else {
			result = concat(DataUtil.shortToBytes(rows.length), result);
		}

		return result;
	}

	private static byte[] writeIntArrays(int[][] rows) {
		byte[] result = null;

		for(int i = 0; i < rows.length; ++i) {
			byte[] part;
			int k;
			if(rows[i] == null) {
				part = DataUtil.shortToBytes(0);
				result = concat(result, part);
			} else {
				// The prefix is the byte length, elements × 4, so row {5,6} writes 8 followed by 8
				// bytes, and readChunk divides by 4.
				part = DataUtil.shortToBytes(rows[i].length * 4);
				result = concat(result, part);

				for(k = 0; k < rows[i].length; ++k) {
					part = DataUtil.intToBytes(rows[i][k]);
					result = concat(result, part);
				}
			}
		}

		if(result == null) {
			result = DataUtil.shortToBytes(0);
		} else {
			result = concat(DataUtil.shortToBytes(rows.length), result);
		}

		return result;
	}

	private static byte[] writeShortArrays(short[][] rows) {
		byte[] result = null;

		for(int i = 0; i < rows.length; ++i) {
			byte[] part;
			int k;
			if(rows[i] == null) {
				part = DataUtil.shortToBytes(0);
				result = concat(result, part);
			} else {
				// The prefix is elements × 2 bytes, matching the division by 2 in readChunk.
				part = DataUtil.shortToBytes(rows[i].length * 2);
				result = concat(result, part);

				for(k = 0; k < rows[i].length; ++k) {
					part = DataUtil.shortToBytes(rows[i][k]);
					result = concat(result, part);
				}
			}
		}

		if(result == null) {
			result = DataUtil.shortToBytes(0);
		} else {
			result = concat(DataUtil.shortToBytes(rows.length), result);
		}

		return result;
	}

	/**
	 * Reads one figure that writeEntity wrote, starting at pos, and leaves readOffset just past
	 * it. Every list field ends up non-null, even when its count is zero.
	 */
	private static Figure readEntity(byte[] data, int pos) {
		Figure figure = new Figure();
		int length;
		figure.state = readChunk(data, pos);
		// loadState runs right after the state chunk is assigned, before the sprite is created.
		figure.loadState();
		pos = readOffset;
		// initSprite creates the sprite first, so its chunk can be assigned and applied with
		// reloadState.
		figure.initSprite();
		figure.sprite.vec = readChunk(data, pos);
		figure.sprite.reloadState();
		pos = readOffset;
		length = DataUtil.readShort(data, pos); pos += 2;
		figure.buffs = new Vector<Object>();
		Buff buff;
		BaseSprite sprite;
		BuffState state;
		short n;
		for(int i = 0; i < length; i++) {
			buff = new Buff();
			state = readChunk(data, pos);
			buff.state = state;
			buff.syncState();
			pos = readOffset;
			n = DataUtil.readShort(data, pos); pos += 2;
			for(int i1 = 0; i1 < n; i1++) {
				sprite = new BaseSprite();
				state = readChunk(data, pos);
				sprite.vec = state;
				sprite.reloadState();
				// The plain BaseSprite is used only to reach the animation id in short slot 5. The
				// same chunk is then handed to the sprite that is actually kept.
				short animId = DataUtil.getShortAt(sprite.stateShorts,5);
				BaseSprite sp = null;
				// a row starting with -1 marks a stage animation, otherwise frame data
				if (ResourceCache.getShortRow(animId, 0)[0] == -1) {
					// The first element of the animation's short row picks the sprite type:
					// AnimatedSprite over StageData, or AnimationPlayer over FrameData.
					sp = new AnimatedSprite((StageData) ResourceCache.getAnim(animId));
				}else {
					sp = new AnimationPlayer((FrameData) ResourceCache.getAnim(animId));
				}
				sp.vec = state;
				sp.reloadState();
				// Short 0 of the chunk is passed to attach together with the owning figure.
				sp.attach(figure,DataUtil.getShortAt(sp.vec.shorts,0));
				// Byte 12 is set to 1 only for sprites inside buffs; the figure's own sprites list
				// below does not set it.
				DataUtil.setByteAt(sp.stateBytes, 12, (byte) 1);
				pos = readOffset;
				// extraBuffs is created only when a sprite is added, so a buff read with zero
				// extra sprites keeps whatever value its constructor left.
				if(buff.extraBuffs == null) {
					buff.extraBuffs = new Vector<Object>();
				}
				buff.extraBuffs.addElement(sp);
			}
			figure.buffs.addElement(buff);
		}

		length = DataUtil.readShort(data, pos);
		pos += 2;
		figure.skills = new Vector<Object>();
		for(int i = 0; i < length; i++) {
			Skill skill = new Skill();
			state = readChunk(data, pos);
			skill.store = state;
			skill.syncFromStore();
			pos = readOffset;
			figure.skills.addElement(skill);
		}


		length = DataUtil.readShort(data, pos);
		pos += 2;
		figure.sprites = new Vector<Object>();
		for(int i = 0; i < length; i++) {
			sprite = new BaseSprite();
			state = readChunk(data, pos);
			sprite.vec = state;
			sprite.reloadState();
			short animId = DataUtil.getShortAt(sprite.stateShorts,5);
			BaseSprite sp = null;
			if (ResourceCache.getShortRow(animId, 0)[0] == -1) {
				sp = new AnimatedSprite((StageData) ResourceCache.getAnim(animId));
			}else {
				sp = new AnimationPlayer((FrameData) ResourceCache.getAnim(animId));
			}
			sp.vec = state;
			sp.reloadState();
			sp.attach(figure, DataUtil.getShortAt(sp.vec.shorts,0));
			pos = readOffset;
			figure.sprites.addElement(sp);
		}

		length = DataUtil.readShort(data, pos);
		pos += 2;
		figure.effects = new Vector<Object>();
		for(int i = 0; i < length; i++) {
			// Each projectile consumes two chunks, its buffer and then its behavior state.
			Projectile projectile = new Projectile();
			state = readChunk(data, pos);
			projectile.buffer = state;
			projectile.syncFromBuffer();
			pos = readOffset;
			// Behavior loading must come before the second chunk is read, because that chunk is
			// stored into projectile.behavior.
			projectile.loadBehavior();
			state = readChunk(data, pos);
			projectile.behavior.vec = state;
			projectile.behavior.reloadState();
			pos = readOffset;
			figure.effects.addElement(projectile);
		}
		int[] values;
		// Selected and candidate lists use the same layout: a count of lists, each a short length
		// plus 4-byte ints.
		length  = DataUtil.readShort(data, pos);
		figure.selected = new Vector<Object>();
		pos += 2;
		for(int i = 0; i < length; i++) {
			n = DataUtil.readShort(data, pos);
			values = new int[n];
			pos += 2;
			for(int i1 = 0; i1 < n; i1++) {
				values[i1] = DataUtil.readInt(data, pos);
				pos += 4;
			}
			figure.selected.addElement(values);
		}
		length  = DataUtil.readShort(data, pos);
		figure.candidates = new Vector<Object>();
		pos += 2;
		for(int i = 0; i < length; i++) {
			n = DataUtil.readShort(data, pos);
			values = new int[n];
			pos += 2;
			for(int i1 = 0; i1 < n; i1++) {
				values[i1] = DataUtil.readInt(data, pos);
				pos += 4;
			}
			figure.candidates.addElement(values);
		}
		length = DataUtil.readShort(data, pos);
		figure.timers = new Vector<Object>();
		pos += 2;
		for(int i = 0; i < length; i++) {
			values = new int[2];
			values[0] = DataUtil.readInt(data, pos);
			pos += 4;
			values[1] = DataUtil.readInt(data, pos);
			pos += 4;
			figure.timers.addElement(values);
		}
		length = DataUtil.readShort(data, pos);
		pos += 2;
		figure.path = new Vector<Object>();
		byte[] record;
		for(int i = 0; i < length; i++) {
			// Path bytes are indexed from pos without moving it inside the loop. The whole path is
			// skipped afterwards in one step of 2 × length.
			record = new byte[]{data[i * 2 + pos], data[i * 2 + pos + 1]};
			figure.path.addElement(record);
		}
		pos += 2 * length;
		length = DataUtil.readShort(data, pos); pos += 2;
		figure.byteStats = new byte[length];
		// Copies length raw bytes. The short and int stats that follow advance by 2 and 4 bytes
		// per element.
		System.arraycopy(data, pos, figure.byteStats, 0, length);
		pos += length;
		length = DataUtil.readShort(data, pos); pos += 2;
		figure.shortStats = new short[length];
		for(int i = 0; i < length; i++, pos += 2) {
			figure.shortStats[i] = DataUtil.readShort(data, pos);
		}
		length = DataUtil.readShort(data, pos);
		figure.statValues = new int[length];
		pos += 2;
		for(int i = 0; i < length; i++,  pos += 4) {
			figure.statValues[i] = DataUtil.readInt(data, pos);
		}
		// Published for readState, which reads the next figure or field from here.
		readOffset = pos;
		return figure;
	}

	/**
	 * With recordStore present, its result is returned and nothing is read from storage. Otherwise
	 * it returns null when no record exists under the slot key, for example "kg" + version + "x2"
	 * for slot 2.
	 */
	public static GameController loadMap(int slot) {
		GameController ctrl = null;
		if (GameManager.recordStore != null) {
			return GameManager.recordStore.getResult();
		}else {
			byte[] bytes;
			if ((bytes = DataManager.readRawBytes("kg"+GameManager.version+"x"+ slot)) == null) return null;
			// Decompression mirrors compressIfEnabled in saveMap, so readState always sees the
			// uncompressed layout.
			ctrl = readState(DataManager.decompressIfEnabled(bytes));
		}
		return ctrl;
	}

	public static void saveMap(int slot) {
		if (GameManager.recordStore == null) {
			byte[] header = null;
			Vector<byte[]> parts = new Vector();
			// The map id leads the record; readState reads it first and hands it to loadStage.
			parts.addElement(DataUtil.shortToBytes(GameController.currentMap.mapId));
			parts.addElement(writeChunk(GameController.store));
			int n, i;
			// A null or empty entry list is stored as a zero count.
			if(ResourceCache.entryList != null && ResourceCache.entryList.size() > 0) {
				parts.addElement(DataUtil.shortToBytes(ResourceCache.entryList.size()));
				for(i = 0; i < ResourceCache.entryList.size(); ++i)
					parts.addElement(writeChunk(((Unit)ResourceCache.entryList.elementAt(i)).primaryStore));
			} else {
				parts.addElement(DataUtil.shortToBytes(0));
			}
			// Only vectorTable[0] is written. A null table or a null first slot writes a zero
			// count.
			if(ResourceCache.vectorTable != null && (ResourceCache.vectorTable == null || ResourceCache.vectorTable[0] != null)) {
				parts.addElement(DataUtil.shortToBytes(ResourceCache.vectorTable[0].size()));
				for(i = 0; i < ResourceCache.vectorTable[0].size(); ++i) {
					parts.addElement(writeChunk(((DefaultStats)ResourceCache.vectorTable[0].elementAt(i)).store));
				}
			} else {
				parts.addElement(DataUtil.shortToBytes(0));
			}
			if (GameController.pendingEvents == null) {
				parts.addElement(DataUtil.shortToBytes(0));
			}else {
				parts.addElement(DataUtil.shortToBytes(GameController.pendingEvents.size()));

				for (i = 0; i < GameController.pendingEvents.size(); i++) {
					short[] events = (short[]) GameController.pendingEvents.elementAt(i);
					parts.addElement(DataUtil.shortToBytes(events.length));
					for (int k = 0; k < events.length; k++) {
						parts.addElement(DataUtil.shortToBytes(events[k]));
					}
				}
			}
			// The two taskIds lists are always written, as two zero counts when the table is null.
			if (ResourceCache.taskIds == null) {
				parts.addElement(DataUtil.shortToBytes(0));
				parts.addElement(DataUtil.shortToBytes(0));
			} else {
				// When the table is non-null, both inner lists must be non-null, since their
				// lengths are read directly.
				parts.addElement(DataUtil.shortToBytes(ResourceCache.taskIds[0].length));
				for (i = 0; i < ResourceCache.taskIds[0].length; i++) {
					parts.addElement(DataUtil.shortToBytes(ResourceCache.taskIds[0][i]));
				}
				parts.addElement(DataUtil.shortToBytes(ResourceCache.taskIds[1].length));
				for (i = 0; i < ResourceCache.taskIds[1].length; i++) {
					parts.addElement(DataUtil.shortToBytes(ResourceCache.taskIds[1][i]));
				}
			}

			Figure figure;
			// The count is taken in a separate pass because it must precede the figures. It uses
			// the same STAGE_SLOT != 2 test as the write loop below, so the count and the records
			// agree.
			n = 0;
			for(i = 0; i < GameController.currentMap.sprites.size(); ++i) {
				figure = (Figure)GameController.currentMap.sprites.elementAt(i);
				if (DataUtil.getByteAt(figure.byteSlots, Figure.STAGE_SLOT) != 2) {
					n++;
				}
			}
			parts.addElement(DataUtil.shortToBytes(n));

			for(i = 0; i < parts.size(); ++i) {
				header = concat(header, parts.elementAt(i));
			}

			for(i = 0; i < GameController.currentMap.sprites.size(); ++i) {
				figure = (Figure)GameController.currentMap.sprites.elementAt(i);
				System.out.println("保存人物ID-"+figure.getId() + "   "+DataUtil.getShortAt(figure.shortSlots, Figure.SHORT_SLOT_0)+ "  "+DataUtil.getStringAt(figure.strings, 0)+"  "+DataUtil.getByteAt(figure.byteSlots, Figure.ACTIVE_SLOT));
				if (DataUtil.getByteAt(figure.byteSlots, Figure.STAGE_SLOT) != 2) parts.addElement(writeEntity(figure));
			}

			if(GameController.cache == null || GameController.cache.size() == 0) {
				parts.addElement(DataUtil.shortToBytes(0));
			} else {
				// The group for the current stage (keyed by its id) is not counted, as it is skipped below.
				parts.addElement(DataUtil.shortToBytes(GameController.cache.size()
						- (GameController.cache.containsKey(new Integer(GameController.currentMap.mapId)) ? 1 : 0)));
				// Hashtable enumeration order is unspecified. readState does not depend on it,
				// because each group carries its own stage key.
				Enumeration keys = GameController.cache.keys();

				while(keys.hasMoreElements()) {
					Object key = keys.nextElement();
					Object[] entry = (Object[])GameController.cache.get(key);
					int[] stageIds = (int[])entry[0];
					Vector<Object> figures = (Vector<Object>)entry[1];
					// The count above subtracts by map key, while this check uses stageIds[0]. The
					// two agree only when every entry's key equals its stored stage id, as
					// readState builds them.
					if(stageIds[0] != GameController.currentMap.mapId) {
						parts.addElement(DataUtil.shortToBytes(figures.size()));
						parts.addElement(DataUtil.shortToBytes(stageIds[0]));

						for(int k = 0; k < figures.size(); ++k) {
							Figure fig = (Figure)figures.elementAt(k);
							System.out.println("保存其他地图的ID- " + fig.getId());
							parts.addElement(writeEntity(fig));
						}
					}
				}
			}


			byte[] record = null;
			for(i = 0; i < parts.size(); ++i) {
				record = concat(record, parts.elementAt(i));
			}
			// The slot file is written only after the whole record is assembled and optionally
			// compressed.
			record = DataManager.compressIfEnabled(record);
			DataManager.saveBytes("kg"+GameManager.version+"x"+ slot, record);
			saveSlots[slot][0] = "波数-";
			Calendar cal = Calendar.getInstance(TimeZone.getDefault());
			// Hour and minute are zero-padded to two digits, so 9 becomes "09" and 14 stays "14".
			String hour = cal.get(Calendar.HOUR_OF_DAY) < 10?"0"+cal.get(Calendar.HOUR_OF_DAY):cal.get(Calendar.HOUR_OF_DAY)+"";
			String minute = cal.get(Calendar.MINUTE) < 10?"0"+cal.get(Calendar.MINUTE):cal.get(Calendar.MINUTE)+"";

			String year = String.valueOf(cal.get(Calendar.YEAR));
			String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
			String day = String.valueOf(cal.get(Calendar.DATE));
			// Calendar.MONTH is zero-based, hence the + 1. A MONTH of 2 becomes "03", and days
			// below 10 are padded the same way.
			month = cal.get(Calendar.MONTH) + 1 < 10? "0"+(cal.get(Calendar.MONTH) + 1):month;
			day = cal.get(Calendar.DATE) < 10? "0"+cal.get(Calendar.DATE):day;

			saveSlots[slot][1] = hour + ":"+minute +"  " +	year +"/"+month+"/"+day;
			// The text index is rewritten after every local save, so it always lists all five
			// slots.
			writeSlotIndex();
		} else {
			// In this branch no record is built and saveSlots is left unchanged.
			GameManager.recordStore.execute();
		}
	}

	/**
	 * Does nothing unless recordStore is set.
	 */
	public static void flushPending() {
		if (GameManager.recordStore != null) GameManager.recordStore.execute();
	}

	/**
	 * Produces one "label/time|" segment per slot and stores the text under "kg_" + version. An
	 * unsaved slot gives text 23 followed by "/1|".
	 */
	private static void writeSlotIndex() {
		if(saveSlots != null) {
			StringBuffer idx = new StringBuffer();
			for(int i = 0; i < saveSlots.length; ++i) {
				if(saveSlots[i][0] != null) idx.append(saveSlots[i][0]);
				else idx.append(ResourceCache.getText(23));
				idx.append("/");
				// The label, not the time, is tested here. saveMap sets both entries together, so
				// a present label implies a present time.
				if(saveSlots[i][0] != null) idx.append(saveSlots[i][1]);
				else idx.append("1");
				idx.append("|");
			}
			DataManager.saveText("kg_"+GameManager.version, idx.toString());
		}
	}
}
