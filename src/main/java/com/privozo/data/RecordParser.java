package com.privozo.data;

import com.privozo.util.DataManager;
import com.privozo.util.DataUtil;

import java.util.Vector;

public final class RecordParser {
    public static String key = null;
    public static String keyName = "kg1";

    static {
        key = DataManager.readText(keyName);
    }

    private static BuffState parseEntry(short[] recs, int b, int e) {
        BuffState list = new BuffState();
        byte[] nums = new byte[8];
        for (int i = b; i < e; i += 4) {
            if (recs[i] == 0) {
                nums[0] = (byte) (nums[0] + 1);
            } else {
                if (recs[i] == 1) {
                    nums[1] = (byte) (nums[1] + 1);
                } else {
                    if (recs[i] == 2) {
                        nums[2] = (byte) (nums[2] + 1);
                    } else {
                        if (recs[i] == 3) {
                            nums[3] = (byte) (nums[3] + 1);
                        }
                    }
                }
            }
        }
        list.bytes = new byte[nums[0]];
        list.shorts = new short[nums[1]];
        list.ints = new int[nums[2]];
        list.strings = new String[nums[3]];
        int i2 = b;
        while (i2 < e) {
            if (recs[i2] == 0) {
            } else {
                if (recs[i2] == 1) {
                    if (recs[i2 + 1] == 1) {
                    }
                } else if (recs[i2] == 2) {
                } else if (recs[i2] == 3) {
                    if (recs[i2 + 1] == -1) {
                        return list;
                    }
                    if (recs[i2 + 1] == 0) {
                        list.strings[nums[7]] = ResourceCache.getText(recs[i2 + 2] % 1000);
                        nums[7] = (byte) (nums[7] + 1);
                    } else if (recs[i2 + 1] == 1 || recs[i2 + 1] == 3 || recs[i2 + 1] == 2) {
                    } else {
                        // The loaded key text holds NUL-separated fields
                        if (recs[i2 + 1] == 20001) {
                            if (key != null) {
                                String byKey = DataUtil.split(key, String.valueOf('\u0000'))[0];
                                list.strings[nums[7]] = byKey;
                                nums[7] = (byte) (nums[7] + 1);
                            }
                        } else {
                            if (recs[i2 + 1] == 20002) {
                                if (key != null) {
                                    String bySn = DataUtil.split(key, String.valueOf('\u0000'))[1];
                                    list.strings[nums[7]] = bySn;
                                    nums[7] = (byte) (nums[7] + 1);
                                }
                            }
                        }
                    }
                    if (recs[i2 + 1] == 20003 && key != null) {
                        String byChnl = DataUtil.split(key, String.valueOf('\u0000'))[2];
                        list.strings[nums[7]] = byChnl;
                        nums[7] = (byte) (nums[7] + 1);
                    }
                }
            }
            i2 += 4;
        }
        return list;
    }

    public static BuffState[] parseRecords(short[] recs) {
        if (recs == null) {
            return null;
        }
        Vector result = new Vector();
        for (int i = 0; i < recs.length; i++) {
            if (recs[i] > 0) {
                result.addElement(parseEntry(recs, i + 1, i + 1 + recs[i]));
                i += recs[i];
            }
        }
        BuffState[] entries = new BuffState[result.size()];
        result.copyInto(entries);
        return entries;
    }
}
