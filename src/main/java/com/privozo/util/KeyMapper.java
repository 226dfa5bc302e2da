/*
 * Translates device key codes and typed characters into the game's key indexes. translateKeyCode
 * uses a fixed table while GameManager.initState is 1, and otherwise the platform KeyCodeTable
 * loaded by initKeyCodes, then falls back to soft-key matching. mapCharToKey searches keyTable,
 * which must be filled first. Soft-key codes depend on GameManager.channel, and -111 marks a code
 * with no mapping.
 */
package com.privozo.util;

import com.privozo.game.com.GameManager;
import com.privozo.util.com.KeyCodeTable;

public final class KeyMapper {
	
	public static short keyUpCode = -9994; //上
	
	public static short keyDownCode = -9998; //下
	
	public static short keyLeftCode = -9997; //左
	
	public static short keyRightCode = -9996; //右
	
	public static short keyFireCode = -9995; //开火
	
	public static short keyLeftSoftCode = 1000; //左软键
	
	public static short keyRightSoftCode = 1001; //右软键

	public static boolean useDefaultKeys = true; //使用默认的键值
	
	public static final byte[] emptyBytes = null;
	
	public static byte[] keyTable = null; //键值对照表
	
	public static KeyCodeTable keyCodeMapper = null; //按键接口

	/**
	* 检查是否为左右软键 不是返回-1
	*
	* @param code
	* @return 0:软左 1:软右 -1:不是
	*/
	public static byte getSoftKeyIndex(int code) {
		// The soft-key helpers return 0 on a match and -9999 otherwise, so a result other than
		// -9999 means a match; the left key is tested first.
		byte index = -1;
		if (matchLeftSoftKey(code) != -9999) {
			index = 0;
		} else if (matchRightSoftKey(code) != -9999) {
			index = 1;
		}
		return index;
	}

	/**
	* 自定义按键转换
	*
	* @param code
	* @return code
	*/
	public static short mapSpecialKey(short code) {
		// Unknown codes give -1; the results 12, 13, 15 and 17 are the same indexes that
		// translateKeyCode gives -3, -1, -4 and -2 while initState is 1.
		int c = -1;
		if (code == 4001) {
			c = 12;
		} else if (code == 4003) {
			c = 13;
		} else if (code == 4002) {
			c = 15;
		} else if (code == 4004) {
			c = 17;
		}
		return (short)c;
	}

	/**
	* 初始化移动设备按键
	*/
	public static void initKeyCodes() {
		Object obj = GameManager.newInstance("com.privozo.util.com.KeyCode_" + GameManager.platform);
		// keyCodeMapper stays null if the platform class cannot be created, and translateKeyCode
		// then relies on soft-key matching alone outside initState 1.
		if (obj != null) {
			keyCodeMapper = (KeyCodeTable)obj;
			keyCodeMapper.reset();
		}
	}

	/**
	* 字符转按键索引
	*
	* @param ch
	* @return 按键索引 找不到返回-111
	*/
	public static byte mapCharToKey(int ch) {
		int index = 0;
		// On channel 2 while initState is 0, these letters in either case map directly to indexes
		// 0 to 11, e.g. 'G' (71) gives 5.
		if (GameManager.channel == 2 && GameManager.initState == 0) {
			if (ch == 114 || ch == 82) {
				return 1; //r
			} else if (ch == 116 || ch == 84) {
				return 2; //t
			} else if (ch == 121 || ch == 89) {
				return 3; //y
			} else if (ch == 102 || ch == 70) {
				return 4; //f
			} else if (ch == 103 || ch == 71) {
				return 5; //g
			} else if (ch == 104 || ch == 72) {
				return 6; //h
			} else if (ch == 118 || ch == 86) {
				return 7; //v
			} else if (ch == 98 || ch == 66) {
				return 8; //b
			} else if (ch == 110 || ch == 78) {
				return 9; //n
			} else if (ch == 109 || ch == 77) {
				return 0; //m
			} else if (ch == 117 || ch == 85) {
				return 10; //u
			} else if (ch == 106 || ch == 74) {
				return 11; //j
			}
		}
		// Otherwise the index is ch's position in keyTable, so keyTable must be set; a miss leaves
		// index at keyTable.length, which becomes -111.
		for (; index < keyTable.length; index++) {
			if (ch == keyTable[index]) {
				break;
			}
		}
		if (index >= keyTable.length) {
			index = -111;
		}
		return (byte)index;
	}

	/**
	* 转换按键码
	*
	* @param code
	* @return 转换后的按键 33:软左 34:软右 -111:无对应
	*/
	public static byte translateKeyCode(int code) {
		byte keyCode = -111;
		int mapped = -111;
		if (GameManager.initState == 1) {
			if (code == -1) {
				mapped = 13;
			} else if (code == -2) {
				mapped = 17;
			} else if (code == -3) {
				mapped = 12;
			} else if (code == -4) {
				mapped = 15;
			} else if (code == -5) {
				mapped = 18;
			}
		} else {
			if (keyCodeMapper != null) {
				mapped = keyCodeMapper.keyIndexOf(code);
			}
		}
		// A mapped index takes priority; only unmapped codes are tested as soft keys, giving 33 or
		// 34.
		if (mapped != -111) {
			keyCode = (byte)mapped;
		} else if (matchLeftSoftKey(code) == 0) {
			keyCode = 33;
		} else if (matchRightSoftKey(code) == 0) {
			keyCode = 34;
		}
		return keyCode;
	}

	private static short matchLeftSoftKey(int code) {
		// Channels above 19 accept -21, 21 or 1000 as the left soft key, other channels -6 or
		// 1000; 1000 equals keyLeftSoftCode's default.
		if (GameManager.channel > 19 ? (code != -21 && code != 21 && code != 1000) : (code != -6 && code != 1000)) {
			return -9999;
		}
		return 0;
	}

	private static short matchRightSoftKey(int code) {
		// Same rule for the right soft key: -22, 22 or 1001 above channel 19, otherwise -7 or
		// 1001.
		if (GameManager.channel > 19 ? (code != -22 && code != 22 && code != 1001) : (code != -7 && code != 1001)) {
			return -9999;
		}
		return 0;
	}
}
