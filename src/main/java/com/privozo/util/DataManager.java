/*
 * Routes image, file and save requests to one of two pluggable ResourceLoader back ends, and
 * parses the length-prefixed binary layouts those files use. The static fields are shared state:
 * backend serves most calls, readRawBytes and saveBytes switch to fallbackBackend while
 * GameManager.initState is 1, and compressed decides whether the chunk loaders and codec helpers
 * pass bytes through DataCodec. Assign the back ends before use. The wrappers answer null, 0 or
 * true when backend is unset, but loadRecords, loadChunks and loadChunkList read it directly. The
 * parsers use DataUtil's readers to turn a byte buffer into Vectors, arrays or BuffState objects.
 */
package com.privozo.util;

import com.privozo.data.BuffState;
import com.privozo.data.Resource;
import com.privozo.game.com.GameManager;
import com.privozo.util.codec.DataCodec;
import com.privozo.util.com.ResourceLoader;

import java.io.DataInputStream;
import java.util.Vector;

public final class DataManager {
	
	//数据加载接口
	public static ResourceLoader backend = null;
	
	//IO接口(GameManager.initState为1时使用)
	public static ResourceLoader fallbackBackend = null;
	
	//是否对数据编码
	public static boolean compressed = true;

	/**
	* 加载单张图
	*
	* @param width
	* @param height
	* @return resource
	*/
	public static Resource createImage(int width, int height) {
		// With no backend assigned this returns null, as do the other image and painter wrappers;
		// releasePainter then does nothing.
		return backend != null ? backend.createImage(width, height) : null;
	}

	/**
	* 加载单张图
	*
	* @param name
	* @param painter
	* @return resource
	*/
	public static Resource loadImage(String name, Painter painter) {
		return backend != null ? backend.loadImage(name, painter) : null;
	}

	/**
	* 加载单张图
	*
	* @param imgBin
	* @return resource
	*/
	public static Resource createImageFromBytes(byte[] imgBin) {
		return backend != null ? backend.createImageFromBytes(imgBin) : null;
	}

	/**
	* 创建空白图层
	*
	* @param width
	* @param height
	* @return resource
	*/
	public static Resource createBlankImage(int width, int height) {
		return backend != null ? backend.createBlankImage(width, height) : null;
	}

	/**
	* 获取图片数据
	*
	* @param resource
	* @return Painter
	*/
	public static Painter getPainter(Resource resource) {
		return backend != null ? backend.getPainter(resource) : null;
	}

	/**
	* 释放图片对象
	*
	* @param painter
	*/
	public static void releasePainter(Painter painter) {
		if (backend != null) {
			backend.releasePainter(painter);
		}
	}

	/**
	* 尝试读取纯文本数据
	*
	* @param fileName
	* @return UTF-8串
	*/
	public static String readText(String fileName) {
		// Goes through readRawBytes, so while initState is 1 the text comes from fallbackBackend;
		// a missing file gives null rather than an empty string.
		byte[] buffer = readRawBytes(fileName);
		return buffer != null ? DataUtil.decodeUtf8(buffer) : null;
	}

	/**
	* 尝试读取某文件
	*
	* @param fileName
	* @return buffer
	*/
	public static byte[] readRawBytes(String fileName) {
		// The back end is chosen by initState alone: if the chosen one is unset the result is
		// null, even when the other one is assigned.
		if (GameManager.initState == 1) {
			if (fallbackBackend != null) {
				return fallbackBackend.readFileBytes(fileName);
			}
		} else if (backend != null) {
			return backend.readFileBytes(fileName);
		}
		return null;
	}

	/**
	* 尝试读取模块化数据
	*
	* @param fileName
	* @return buffer
	*/
	public static byte[] readBytes(String fileName) {
		return backend != null ? backend.readBytes(fileName) : null;
	}

	/**
	* 保存纯文本数据
	*
	* @param fileName
	* @param content
	*/
	public static void saveText(String fileName, String content) {
		saveBytes(fileName, DataUtil.encodeUtf8(content));
	}

	/**
	* 保存数据
	*
	* @param fileName
	* @param data
	*/
	public static void saveBytes(String fileName, byte[] data) {
		// Same routing as readRawBytes; when the selected back end is unset the data is dropped
		// without any message.
		if (GameManager.initState == 1) {
			if (fallbackBackend != null) {
				fallbackBackend.saveData(fileName, data);
			}
		} else {
			if (backend != null) {
				backend.saveData(fileName, data);
			}
		}
	}

	/**
	* 加载某模块目录下所有文件
	*
	* @param baseDir
	* @return ret(Vector)
	*/
	public static Vector loadFileEntries(String baseDir) {
		int len;
		Vector ret = new Vector();
		byte[] buf = readBytes(baseDir);
		if (buf == null) {
			// Missing module data is reported on the console and gives null, not an empty Vector.
			System.out.println("找不到文件 -" + baseDir);
			return null;
		}
		int pos = 0;
		// For an entry starting at offset s, the byte at s is skipped, s+1 is kept as the leading
		// byte of the result, s+2 to s+5 are skipped, s+6 holds a 4-byte length and the payload
		// starts at s+10.
		while (pos < buf.length) {
			pos++;
			// Example: a first entry at 0 with length 3 yields a 4-byte array of buf[1] then
			// buf[10..12], and the next entry starts at 13.
			int lenPos = pos + 1 + 4;
			len = DataUtil.readInt(buf, lenPos);
			int dataPos = lenPos + 4;
			byte[] fileData = new byte[len + 1];
			System.arraycopy(buf, pos, fileData, 0, 1);
			System.arraycopy(buf, dataPos, fileData, 1, len);
			pos = dataPos + len;
			ret.addElement(fileData);
		}

		return ret;
	}

	/**
	* 加载分段记录数据(不解码)
	*
	* @param fileName
	* @return 每段记录对应一个Vector(元素为short[]或String)
	*/
	public static Vector loadRecords(String fileName) {
		// Two passes: the first splits the buffer into records, each a 4-byte length then that
		// many bytes; the second replaces each record in place with a Vector of its decoded
		// fields, so no raw byte arrays are left in the result.
		Vector ret = new Vector();
		// Reads through backend directly, so backend must be assigned; the bytes are not passed
		// through DataCodec.
		byte[] buf = backend.readBytes(fileName);
		if (buf == null) {
			return null;
		}
		int len;
		for (int pos = 0; pos < buf.length; pos += 4, pos += len) {
			len = DataUtil.readInt(buf, pos);
			byte[] record = new byte[len];
			System.arraycopy(buf, pos + 4, record, 0, record.length);
			ret.addElement(record);
		}
		for (int i = 0; i < ret.size(); i++) {
			byte[] record = (byte[])ret.elementAt(i);
			Vector fields = new Vector();
			int pos = 0;
			while (pos < record.length) {
				// Each field is a 2-byte length then that many bytes, the first of them being the
				// type.
				short fieldLen = DataUtil.readShort(record, pos);
				byte[] field = new byte[fieldLen];
				System.arraycopy(record, pos + 2, field, 0, field.length);
				// pos moves past the field before its type is examined, so a field of any type
				// other than 0, 1 or 2 is skipped without adding an element; e.g. a 5-byte field
				// moves pos by 7.
				pos += fieldLen + 2;
				//首字节为类型 0:两个short 1:字符串 2:short数组
				if (field[0] == 0) {
					// Type 0 reads shorts at field offsets 1 and 3, so it needs a field length of
					// at least 5.
					fields.addElement(new short[] {DataUtil.readShort(field, 1), DataUtil.readShort(field, 3)});
				} else if (field[0] == 1) {
					byte[] body = new byte[field.length - 1];
					System.arraycopy(field, 1, body, 0, body.length);
					fields.addElement(DataUtil.decodeUtf8(body));
				} else if (field[0] == 2) {
					byte[] body = new byte[field.length - 1];
					System.arraycopy(field, 1, body, 0, body.length);
					// Type 2 keeps (length - 1) / 2 shorts, e.g. a 7-byte field gives 3.
					short[] values = new short[body.length / 2];
					for (int k = 0; k < body.length / 2; k++) {
						values[k] = DataUtil.readShort(body, k * 2);
					}
					fields.addElement(values);
				}
			}
			ret.setElementAt(fields, i);
		}
		return ret;
	}

	/**
	* 解析字符串列表(每个字符串前一个字节为长度)
	*
	* @param buffer
	* @return 字符串数组
	*/
	public static String[] decodeStringArray(byte[] buffer) {
		Vector list = new Vector();
		byte[] temp;
		for (int pos = 0; pos < buffer.length; pos += temp.length) {
			// Each string is one unsigned length byte (0 to 255, hence the mask) followed by that
			// many UTF-8 bytes; e.g. {2, 'h', 'i'} gives {"hi"}. An empty buffer gives an empty
			// array.
			temp = new byte[buffer[pos] & 0xFF];
			pos++;
			System.arraycopy(buffer, pos, temp, 0, temp.length);
			list.addElement(DataUtil.decodeUtf8(temp));
		}
		String[] ret = new String[list.size()];
		list.copyInto(ret);
		return ret;
	}

	/**
	* 加载分包数据
	*
	* @param baseDir
	* @return 出错时返回空Vector
	*/
	public static Vector loadChunks(String baseDir) {
		int len;
		byte[] data, chunk = null;
		Vector ret = null;
		try {
			// backend is used directly, so with no back end a NullPointerException is thrown and
			// the catch below turns it into an empty Vector.
			data = backend.readBytes(baseDir);
			if (data == null) {
				return null;
			}
			if (compressed) {
				// The whole file is decoded first, and chunk lengths are read from the decoded
				// bytes.
				data = DataCodec.decode(data);
			}
			ret = new Vector();
			int pos = 0;
			// Each chunk is a 4-byte length then that many bytes; e.g. lengths 3 and 2 take
			// 4+3+4+2 = 13 bytes and give two chunks.
			while (pos < data.length) {
				len = DataUtil.readInt(data, pos);
				chunk = new byte[len];
				pos += 4;
				System.arraycopy(data, pos, chunk, 0, len);
				pos += len;
				ret.addElement(chunk);
			}
		} catch (Exception e) {
			// Any failure discards the chunks already parsed and returns an empty Vector; only a
			// missing file returns null.
			ret = new Vector();
		}
		return ret;
	}

	/**
	* 加载分包数据
	*
	* @param fileName
	* @return ret
	*/
	public static Vector loadChunkList(String fileName) {
		byte[] data, chunk = null;
		Vector ret = new Vector();
		try {
			// Same layout as loadChunks, but on failure the stack trace is printed and the chunks
			// parsed before the error stay in the result.
			data = backend.readBytes(fileName);
			if (data == null) {
				return null;
			}
			if (compressed) {
				data = DataCodec.decode(data);
			}
			int pos = 0;
			while (pos < data.length) {
				int len = DataUtil.readInt(data, pos);
				chunk = new byte[len];
				pos += 4;
				System.arraycopy(data, pos, chunk, 0, len);
				pos += len;
				ret.addElement(chunk);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	* 加载接口用
	*
	* @param buffer
	* @return object
	*/
	public static BuffState[] parseDataChunks(byte[] buffer) {
		int pos = 0;
		// The entry count is assembled by hand from the first four bytes, most significant byte
		// first.
		int len = (buffer[pos + 0] & 0xff) << 24 | (buffer[pos + 1] & 0xff) << 16 |
			(buffer[pos + 2] & 0xff) << 8 | (buffer[pos + 3] & 0xff) << 0;
		BuffState[] ret = new BuffState[len];
		pos += 4;

		for (int i = 0; i < ret.length; i++) {
			// Each entry is a 4-byte length then its bytes; pos moves past the whole entry before
			// it is parsed, so parsing inside an entry never moves the outer cursor.
			len = DataUtil.readInt(buffer, pos);
			pos += 4;
			byte[] entry = new byte[len];
			System.arraycopy(buffer, pos, entry, 0, len);
			pos += len;
			ret[i] = new BuffState();
			BuffState buff = ret[i];
			int entryPos = 0;
			// Each entry holds seven slots in fixed order, each a 4-byte length then that many
			// bytes: bytes, shorts, ints, longs, strings, byte rows and short rows. A zero length
			// leaves that BuffState field untouched and moves entryPos by only 4.
			for (int j = 0; j < 7; j++) {
				len = DataUtil.readInt(entry, entryPos);
				entryPos += 4;
				switch (j) {
				case 0:
					if (len != 0) {
						byte[] slot = new byte[len];
						System.arraycopy(entry, entryPos, slot, 0, len);
						entryPos += len;
						buff.bytes = slot;
					}
					break;
				case 1:
					if (len != 0) {
						byte[] slot = new byte[len];
						System.arraycopy(entry, entryPos, slot, 0, len);
						entryPos += len;
						// The slot length in bytes is halved for the short count, e.g. 6 bytes
						// give 3 shorts.
						short[] values = new short[len / 2];
						for (int k = 0; k < slot.length; k += 2) {
							values[k / 2] = DataUtil.readShort(slot, k);
						}
						buff.shorts = values;
					}
					break;
				case 2:
					if (len != 0) {
						byte[] slot = new byte[len];
						System.arraycopy(entry, entryPos, slot, 0, len);
						entryPos += len;
						// Four bytes per int, so an 8-byte slot gives 2 ints.
						int[] values = new int[len / 4];
						for (int k = 0; k < slot.length; k += 4) {
							values[k / 4] = DataUtil.readInt(slot, k);
						}
						buff.ints = values;
					}
					break;
				case 3:
					if (len != 0) {
						byte[] slot = new byte[len];
						System.arraycopy(entry, entryPos, slot, 0, len);
						entryPos += len;
						long[] values = new long[len / 8];
						for (int k = 0; k < slot.length; k += 8) {
							values[k / 8] = DataUtil.bytesToLong(slot, k);
						}
						buff.longs = values;
					}
					break;
				case 4:
					if (len != 0) {
						byte[] slot = new byte[len];
						System.arraycopy(entry, entryPos, slot, 0, len);
						entryPos += len;
						//复杂数组直接用Vector
						int slotPos = 0;
						Vector list = new Vector();
						byte[] temp;
						while (slotPos < slot.length) {
							len = DataUtil.readInt(slot, slotPos);
							slotPos += 4;
							temp = new byte[len];
							System.arraycopy(slot, slotPos, temp, 0, len);
							slotPos += len;
							list.addElement(DataUtil.decodeUtf8(temp));
						}
						String[] values = new String[list.size()];
						for (int k = 0; k < values.length; k++) {
							values[k] = (String)list.elementAt(k);
						}
						buff.strings = values;
						list.removeAllElements();
					}
					break;
				case 5:
					if (len != 0) {
						byte[] slot = new byte[len];
						System.arraycopy(entry, entryPos, slot, 0, len);
						entryPos += len;
						int slotPos = 0;
						// Row slots start with a 4-byte row count, then each row is a 4-byte
						// length followed by its bytes.
						len = DataUtil.readInt(slot, 0);
						slotPos += 4;
						byte[][] values = new byte[len][];
						int col;
						for (int k = 0; k < values.length; k++) {
							len = DataUtil.readInt(slot, slotPos);
							slotPos += 4;
							values[k] = new byte[len];
							col = 0;
							while (col < values[k].length) {
								values[k][col] = slot[slotPos];
								col++;
								slotPos++;
							}
						}
						buff.byteRows = values;
					}
					break;
				case 6:
					if (len != 0) {
						byte[] slot = new byte[len];
						System.arraycopy(entry, entryPos, slot, 0, len);
						entryPos += len;
						int slotPos = 0;
						len = DataUtil.readInt(slot, 0);
						slotPos += 4;
						int col;
						short[][] values = new short[len][];
						for (int k = 0; k < values.length; k++) {
							// Row lengths are stored in bytes and halved, e.g. 6 gives 3 shorts in
							// that row.
							len = DataUtil.readInt(slot, slotPos) / 2;
							slotPos += 4;
							values[k] = new short[len];
							col = 0;
							while (col < values[k].length) {
								values[k][col] = DataUtil.readShort(slot, slotPos);
								col++;
								slotPos += 2;
							}
						}
						buff.shortRows = values;
					}
					break;
				case 7:
					if (len != 0) {
						byte[] slot = new byte[len];
						System.arraycopy(entry, entryPos, slot, 0, len);
						entryPos += len;
						int slotPos = 0;
						len = DataUtil.readInt(slot, 0);
						slotPos += 4;
						int[][] values = new int[len][];
						for (int k = 0; k < values.length; k++) {
							len = DataUtil.readInt(slot, slotPos) / 4;
							slotPos += 4;
							values[k] = new int[len];
							int col = 0;
							while (col < values[k].length) {
								values[k][col] = DataUtil.readInt(slot, slotPos);
								col++;
								slotPos += 4;
							}
						}
						buff.intRows = values;
					}
					break;
				case 8:
					if (len != 0) {
						byte[] slot = new byte[len];
						System.arraycopy(entry, entryPos, slot, 0, len);
						entryPos += len;
						int slotPos = 0;
						len = DataUtil.readInt(slot, 0);
						slotPos += 4;
						long[][] values = new long[len][];
						for (int k = 0; k < values.length; k++) {
							len = DataUtil.readInt(slot, slotPos) / 8;
							slotPos += 4;
							values[k] = new long[len];
							int col = 0;
							while (col < values[k].length) {
								values[k][col] = DataUtil.bytesToLong(slot, slotPos);
								col++;
								slotPos += 8;
							}
						}
						buff.longRows = values;
					}
					break;
				}
			}
		}
		return ret;
	}

	/**
	* 加载接口用
	*
	* @param buffer
	* @return object
	*/
	public static Object decodeObjectArray(byte[] buffer) {
		// The first byte selects the result: 0 String[], 1 byte[][], 2 short[][], 3 int[][], 4
		// long[][], 5 BuffState[]; any other type returns null, as does a null buffer.
		Object obj = null;
		int len;
		if (buffer == null) {
			return obj;
		}
		int pos = 0;
		byte type = buffer[pos];
		int fieldCount = 0;
		int fieldType = 0;
		BuffState[] buff = null;
		// For type 5, byte 1 is the number of fields per object and byte 2 the number of objects;
		// both are signed bytes, so counts above 127 cannot be expressed.
		if (type == 5) {
			pos++;
			fieldCount = buffer[pos]; //内层循环次数
			pos++;
			buff = new BuffState[buffer[pos]]; //外层循环次数
			pos++;
		} else {
			pos++;
		}
		Vector list = new Vector();
		final int tag0 = 0, tag1 = 1, tag2 = 2, tag3 = 3, tag4 = 4, tag5 = 5;
		if (type == tag5) {
			if (buff != null) {
				for (int i = 0; i < buff.length; i++) {
					buff[i] = new BuffState();
					for (int j = 0; j < fieldCount; j++) {
						// Each field starts with a 2-byte length that also counts the 2-byte type
						// after it, so the payload is len - 2 bytes. Example: len 10 with type 3
						// leaves 8 bytes, which give 2 ints.
						len = DataUtil.readShort(buffer, pos);
						pos += 2;
						fieldType = DataUtil.readShort(buffer, pos);
						pos += 2;
						// Field type codes match the top-level codes: 0 strings, 1 bytes, 2
						// shorts, 3 ints, 4 longs.
						if (fieldType == tag0) {
							byte[] item = new byte[len - 2];
							System.arraycopy(buffer, pos, item, 0, len - 2);
							len -= 2;
							pos += len;
							// Strings inside a type-0 field each carry a 2-byte length and are
							// decoded straight from item by offset and length.
							for (int k = 0; k < item.length;) {
								len = DataUtil.readShort(item, k);
								k += 2;
								list.addElement(DataUtil.decodeUtf8(item, k, len));
								k += len;
							}
							// An empty string field leaves strings unset; list is cleared so the
							// next field starts empty.
							if (!list.isEmpty()) {
								buff[i].strings = new String[list.size()];
								for (int k = 0; k < list.size(); k++) {
									buff[i].strings[k] = (String)list.elementAt(k);
								}
								list.removeAllElements();
							}
						} else if (fieldType == tag2) {
							len -= 2;
							buff[i].shorts = new short[len / 2];
							for (int pos2 = 0; pos2 < len / 2; pos2++) {
								buff[i].shorts[pos2] = DataUtil.readShort(buffer, pos);
								pos += 2;
							}
						} else if (fieldType == tag1) {
							len -= 2;
							buff[i].bytes = new byte[len];
							for (int k = 0; k < buff[i].bytes.length; k++) {
								buff[i].bytes[k] = buffer[pos];
								pos++;
							}
						} else if (fieldType == tag3) {
							len -= 2;
							buff[i].ints = new int[len / 4];
							for (int k = 0; k < buff[i].ints.length; k++) {
								buff[i].ints[k] = DataUtil.readInt(buffer, pos);
								pos += 4;
							}
						} else if (fieldType == tag4) {
							len -= 2;
							buff[i].longs = new long[len / 8];
							for (int k = 0; k < buff[i].longs.length; k++) {
								buff[i].longs[k] = DataUtil.bytesToLong(buffer, pos);
								pos += 8;
							}
						}
					}
				}
			}
			obj = buff;
		} else {
			if (type == tag0) {
				// Types 0 to 4 share one layout from offset 1: items of a 2-byte length then that
				// many bytes, read until the buffer ends, one result row per item.
				while (pos < buffer.length) {
					len = DataUtil.readShort(buffer, pos);
					pos += 2;
					byte[] item = new byte[len];
					System.arraycopy(buffer, pos, item, 0, len);
					String text = DataUtil.decodeUtf8(item);
					pos += len;
					list.addElement(text);
				}
				String[] strings = new String[list.size()];
				obj = strings;
				for (int i = 0; i < list.size(); i++) {
					strings[i] = (String)list.elementAt(i);
				}
				list.removeAllElements();
			} else if (type == tag1) {
				while (pos < buffer.length) {
					len = DataUtil.readShort(buffer, pos);
					pos += 2;
					byte[] item = new byte[len];
					System.arraycopy(buffer, pos, item, 0, len);
					pos += len;
					list.addElement(item);
				}
				byte[][] rows = new byte[list.size()][];
				obj = rows;
				for (int i = 0; i < list.size(); i++) {
					rows[i] = (byte[])list.elementAt(i);
				}
				list.removeAllElements();
			} else if (type == tag2) {
				new BuffState();
				while (pos < buffer.length) {
					len = DataUtil.readShort(buffer, pos);
					pos += 2;
					byte[] item = new byte[len];
					System.arraycopy(buffer, pos, item, 0, len);
					pos += len;
					// The item length is divided by the element width, e.g. a 6-byte item gives 3
					// shorts.
					short[] values = new short[item.length / 2];
					for (int j = 0; j < item.length;) {
						for (int k = 0; k < values.length; k++) {
							values[k] = DataUtil.readShort(item, j);
							j += 2;
						}
					}
					list.addElement(values);
				}
				short[][] rows = new short[list.size()][];
				obj = rows;
				for (int i = 0; i < rows.length; i++) {
					rows[i] = (short[])list.elementAt(i);
				}
				list.removeAllElements();
			} else if (type == tag3) {
				while (pos < buffer.length) {
					len = DataUtil.readShort(buffer, pos);
					pos += 2;
					byte[] item = new byte[len];
					System.arraycopy(buffer, pos, item, 0, len);
					pos += len;
					int[] values = new int[item.length / 4];
					for (int j = 0; j < item.length;) {
						for (int k = 0; k < values.length; k++) {
							values[k] = DataUtil.readInt(item, j);
							j += 4;
						}
					}
					list.addElement(values);
				}
				int[][] rows = new int[list.size()][];
				obj = rows;
				for (int i = 0; i < rows.length; i++) {
					rows[i] = (int[])list.elementAt(i);
				}
				list.removeAllElements();
			} else if (type == tag4) {
				while (pos < buffer.length) {
					len = DataUtil.readShort(buffer, pos);
					pos += 2;
					byte[] item = new byte[len];
					System.arraycopy(buffer, pos, item, 0, len);
					pos += len;
					long[] values = new long[item.length / 8];
					for (int j = 0; j < item.length;) {
						for (int k = 0; k < values.length; k++) {
							values[k] = DataUtil.bytesToLong(item, j);
							j += 8;
						}
					}
					list.addElement(values);
				}
				long[][] rows = new long[list.size()][];
				obj = rows;
				for (int i = 0; i < rows.length; i++) {
					rows[i] = (long[])list.elementAt(i);
				}
				list.removeAllElements();
			}
		}

		return obj;
	}

	/**
	* 尝试加载数据内容
	*
	* @param fileName
	* @return inputStream
	*/
	public static DataInputStream openStream(String fileName) {
		return backend != null ? backend.openStream(fileName) : null;
	}

	/**
	* 检查资源是否可用
	* @return true:可读取或未知 false:不可读取
	*/
	public static boolean isAvailable() {
		// Without a back end availability is unknown and reported as true, whereas the other
		// wrappers report null or 0.
		return backend != null ? backend.isAvailable() : true;
	}

	/**
	* 尝试清空数据缓存
	*/
	public static void finishLoading() {
		if (backend != null) {
			backend.finishLoading();
		}
	}

	/**
	* 获取缓存空间
	* @return 可用空间
	*/
	public static int getLoadProgress() {
		return backend != null ? backend.getLoadProgress() : 0;
	}

	/**
	* 构造模块化数据目录名
	*
	* @param fileName
	* @return buf.toString()
	*/
	public static String buildModulePath(String fileName) {
		StringBuffer buf = new StringBuffer();
		// Example: with DataUtil.state 4, "/a.bin" becomes "/m4/a.bin"; fileName is appended
		// unchanged.
		buf.append("/m");
		buf.append(DataUtil.state);
		buf.append(fileName);
		return buf.toString();
	}

	/**
	* 构造本地化数据目录名
	*
	* @param str
	* @return buf.toString()
	*/
	public static String buildLocalizedPath(String str) {
		StringBuffer buf = new StringBuffer();
		// States 1, 2, 3, 10, 11 and 12 share /m0 and state 5 uses /m4; e.g. state 11 with
		// "/t.txt" gives "/m0/t.txt", and state 7 gives "/m7/t.txt".
		if (DataUtil.state == 3 || DataUtil.state == 1 || DataUtil.state == 10 || DataUtil.state == 2 || DataUtil.state == 11 || DataUtil.state == 12) {
			buf.append("/m0");
		} else if (DataUtil.state == 5) {
			buf.append("/m4");
		}  else {
			buf.append("/m");
			buf.append(DataUtil.state);
		}
		buf.append(str);
		return buf.toString();
	}

	/**
	* 编码
	*
	* @param buf
	* @return buf
	*/
	public static byte[] compressIfEnabled(byte[] buf) {
		// Pair this with decompressIfEnabled under the same compressed value, or data written one
		// way is read back the other.
		return compressed ? DataCodec.encode(buf) : buf;
	}

	/**
	* 解码
	*
	* @param buf
	* @return buf
	*/
	public static byte[] decompressIfEnabled(byte[] buf) {
		return compressed ? DataCodec.decode(buf) : buf;
	}
}
