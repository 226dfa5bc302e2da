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

    private static BuffState parseEntry(short[] recs, int begin, int end) {
        BuffState entry = new BuffState();
        byte[] counts = new byte[8];
        for (int i = begin; i < end; i += 4) {
            if (recs[i] == 0) {
                counts[0] = (byte) (counts[0] + 1);
            } else {
                if (recs[i] == 1) {
                    counts[1] = (byte) (counts[1] + 1);
                } else {
                    if (recs[i] == 2) {
                        counts[2] = (byte) (counts[2] + 1);
                    } else {
                        if (recs[i] == 3) {
                            counts[3] = (byte) (counts[3] + 1);
                        }
                    }
                }
            }
        }
        entry.bytes = new byte[counts[0]];
        entry.shorts = new short[counts[1]];
        entry.ints = new int[counts[2]];
        entry.strings = new String[counts[3]];
        int pos = begin;
        while (pos < end) {
            if (recs[pos] == 0) {
            } else {
                if (recs[pos] == 1) {
                    if (recs[pos + 1] == 1) {
                    }
                } else if (recs[pos] == 2) {
                } else if (recs[pos] == 3) {
                    if (recs[pos + 1] == -1) {
                        return entry;
                    }
                    if (recs[pos + 1] == 0) {
                        entry.strings[counts[7]] = ResourceCache.getText(recs[pos + 2] % 1000);
                        counts[7] = (byte) (counts[7] + 1);
                    } else if (recs[pos + 1] == 1 || recs[pos + 1] == 3 || recs[pos + 1] == 2) {
                    } else {
                        // The loaded key text holds NUL-separated fields
                        if (recs[pos + 1] == 20001) {
                            if (key != null) {
                                String byKey = DataUtil.split(key, String.valueOf('\u0000'))[0];
                                entry.strings[counts[7]] = byKey;
                                counts[7] = (byte) (counts[7] + 1);
                            }
                        } else {
                            if (recs[pos + 1] == 20002) {
                                if (key != null) {
                                    String bySn = DataUtil.split(key, String.valueOf('\u0000'))[1];
                                    entry.strings[counts[7]] = bySn;
                                    counts[7] = (byte) (counts[7] + 1);
                                }
                            }
                        }
                    }
                    if (recs[pos + 1] == 20003 && key != null) {
                        String byChnl = DataUtil.split(key, String.valueOf('\u0000'))[2];
                        entry.strings[counts[7]] = byChnl;
                        counts[7] = (byte) (counts[7] + 1);
                    }
                }
            }
            pos += 4;
        }
        return entry;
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
