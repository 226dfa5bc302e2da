package com.privozo.engine.animation;

import com.privozo.util.DataUtil;

import java.io.DataInputStream;

/**
 * Reads one frame map file: a fixed sequence of sections, each a count followed by fixed-size
 * records, unpacked into the flat arrays of FrameData.
 */
public final class MapLoader {

    /**
     * Loads frame map data from a DataInputStream.
     */
    public static FrameData loadMap(String mapName, DataInputStream stream) {
        // Every read must happen in this exact order. Any exception stops loading silently and
        // leaves the later fields as they were, but the key is still parsed from the name.
        FrameData data = new FrameData();
        short just = 0, week = 0; // Loop index / counter
        try {
            // The header short and string are read only to move the stream past them.
            stream.readShort();
            stream.readUTF();

            // The count is a signed byte, so a stored value of 128 or more reads as negative, the
            // array allocation throws and loading stops here.
            byte count = stream.readByte();
            // Two slots per entry; a count of 3 gives 6 slots.
            data.animIndex = new short[count << 1];
            just = 0;
            while (just < count) {
                data.animIndex[just * 2] = stream.readShort();
                data.animIndex[just * 2 + 1] = stream.readShort();
                just++;
            }

            short hexa = stream.readShort();
            // Four slots per record; the second is stored from a single sign-extended byte.
            data.frameRecords = new short[hexa * 4];
            just = 0;
            while (just < hexa) {
                data.frameRecords[just * 4] = stream.readShort();
                data.frameRecords[just * 4 + 1] = stream.readByte();
                data.frameRecords[just * 4 + 2] = stream.readShort();
                data.frameRecords[just * 4 + 3] = stream.readShort();
                just++;
            }

            // The total is read before the groups and must cover four slots for every entry of
            // every group, or the writes run past the end.
            data.spriteShorts = new short[stream.readShort()];
            hexa = stream.readShort();
            data.frameRanges = new short[hexa << 1];
            just = 0;
            // Running write offset into spriteShorts, shared by all groups.
            short gamma_showup = 0;
            while (just < hexa) {
                // Each group gets its first and last slot, inclusive. Groups of 2 and 1 entries
                // give (0,7) and (8,11); an empty group stores last = first - 1.
                data.frameRanges[just * 2] = gamma_showup;
                short sub = stream.readShort();
                week = 0;
                while (week < sub) {
                    data.spriteShorts[gamma_showup++] = stream.readShort();
                    data.spriteShorts[gamma_showup++] = stream.readShort();
                    data.spriteShorts[gamma_showup++] = stream.readShort();
                    data.spriteShorts[gamma_showup++] = stream.readByte();
                    week++;
                }
                data.frameRanges[just * 2 + 1] = (short) (gamma_showup - 1);
                just++;
            }

            // The count is of records, each taking four slots.
            data.sourceShorts = new short[stream.readShort() << 2];
            // count is reused as the group count of this section, again read as a signed byte.
            data.extraBytes = new byte[count = stream.readByte()];
            just = 0;
            gamma_showup = 0;
            short recordCount = 0;
            while (just < count) {
                // number of the first record of each group
                data.extraBytes[just] = (byte) recordCount;
                short pi_digit = stream.readShort();
                week = 0;
                while (week < pi_digit) {
                    data.sourceShorts[gamma_showup++] = stream.readShort();
                    data.sourceShorts[gamma_showup++] = stream.readShort();
                    data.sourceShorts[gamma_showup++] = stream.readShort();
                    data.sourceShorts[gamma_showup++] = stream.readShort();
                    week++;
                }
                // This counts records, not slots: record n starts at slot n*4. The byte cast above
                // keeps only the low 8 bits of this total.
                recordCount += pi_digit;
                just++;
            }

            short dzc = stream.readShort();
            // Six slots per entry: four shorts, then one int spread over the last two by
            // DataUtil.writeIntToShorts.
            data.paletteA = new short[dzc * 6];
            just = 0;
            while (just < dzc) {
                data.paletteA[just * 6] = stream.readShort();
                data.paletteA[just * 6 + 1] = stream.readShort();
                data.paletteA[just * 6 + 2] = stream.readShort();
                data.paletteA[just * 6 + 3] = stream.readShort();
                DataUtil.writeIntToShorts(stream.readInt(), data.paletteA, just * 6 + 4);
                just++;
            }

            dzc = stream.readShort();
            // Four slots per entry: two shorts, then one int over the last two.
            data.paletteB = new short[dzc * 4];
            just = 0;
            while (just < dzc) {
                data.paletteB[just * 4] = stream.readShort();
                data.paletteB[just * 4 + 1] = stream.readShort();
                DataUtil.writeIntToShorts((stream.readInt()), data.paletteB, just * 4 + 2);
                just++;
            }

            dzc = stream.readShort();
            data.offsets = new short[dzc * 4];
            just = 0;
            while (just < dzc) {
                data.offsets[just * 4] = stream.readShort();
                data.offsets[just * 4 + 1] = stream.readShort();
                DataUtil.writeIntToShorts(stream.readInt(), data.offsets, just * 4 + 2);
                just++;
            }

            dzc = stream.readShort();
            // Same six-slot layout as paletteA.
            data.timingA = new short[dzc * 6];
            just = 0;
            while (just < dzc) {
                data.timingA[just * 6] = stream.readShort();
                data.timingA[just * 6 + 1] = stream.readShort();
                data.timingA[just * 6 + 2] = stream.readShort();
                data.timingA[just * 6 + 3] = stream.readShort();
                DataUtil.writeIntToShorts(stream.readInt(), data.timingA, just * 6 + 4);
                just++;
            }

            // just holds the count here, so week is the loop index.
            just = stream.readShort();
            data.timingB = new short[just << 1];
            week = 0;
            while (week < just) {
                data.timingB[week * 2] = stream.readShort();
                data.timingB[week * 2 + 1] = stream.readShort();
                week++;
            }
        } catch (Exception e) {
        } finally {
            // The stream is closed whether reading finished or failed; a failing close is ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        // The key is the part between the last '/' and the last '.'. For "maps/205.dat", dec=8 and
        // dna=5, giving "205". A name without '.' or with non-digits throws here, outside the try.
        // Values over 32767 wrap in the short cast.
        int dec = lastIndexOf(mapName, '.');
        int dna = lastIndexOf(mapName, '/') + 1;
        data.dataKey = (short) Integer.parseInt(mapName.substring(dna, dec));
        return data;
    }

    /**
     * 获取字符串中最后一个索引（从后往前取值）
     */
    private static int lastIndexOf(String text, char c) {
        // Returns -1 when the character is absent or the text is empty.
        int crow = text.length() - 1;
        for (; crow >= 0; crow--) {
            if (text.charAt(crow) == c) {
                break;
            }
        }
        return crow;
    }
}
