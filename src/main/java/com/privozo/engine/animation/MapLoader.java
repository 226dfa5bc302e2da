/*
 * Parses a binary frame map into a new FrameData by reading fixed sections in order: a discarded
 * header, animation index pairs, four-slot frame records, grouped sprite entries with their slot
 * ranges, grouped source records with each group's first record number, four tables whose records
 * end in an int stored by DataUtil.writeIntToShorts, and timing pairs. Any exception ends reading
 * silently and the stream is closed in finally, so a short or broken stream yields a partly filled
 * FrameData. The map name then supplies dataKey.
 */
package com.privozo.engine.animation;

import com.privozo.util.DataUtil;

import java.io.DataInputStream;

public final class MapLoader {

    /**
     * Loads frame map data from a DataInputStream.
     */
    public static FrameData loadMap(String mapName, DataInputStream stream) {
        FrameData data = new FrameData();
        short i = 0, j = 0; // Loop index / counter
        try {
            // A short and a string are read and dropped only to move past the header.
            stream.readShort();
            stream.readUTF();

            // The count is a signed byte, so a value above 127 reads negative and the array
            // allocation throws, ending the load in the catch.
            byte count = stream.readByte();
            // Two slots per animation, so a count of 3 gives 6 slots.
            data.animIndex = new short[count << 1];
            i = 0;
            while (i < count) {
                data.animIndex[i * 2] = stream.readShort();
                data.animIndex[i * 2 + 1] = stream.readShort();
                i++;
            }

            short itemCount = stream.readShort();
            // Four slots per frame record; the second field is a single byte widened to short.
            data.frameRecords = new short[itemCount * 4];
            i = 0;
            while (i < itemCount) {
                data.frameRecords[i * 4] = stream.readShort();
                data.frameRecords[i * 4 + 1] = stream.readByte();
                data.frameRecords[i * 4 + 2] = stream.readShort();
                data.frameRecords[i * 4 + 3] = stream.readShort();
                i++;
            }

            // This size is read as a slot total, not an entry count; each entry fills four slots,
            // so 3 entries need 12.
            data.spriteShorts = new short[stream.readShort()];
            itemCount = stream.readShort();
            data.frameRanges = new short[itemCount << 1];
            i = 0;
            short writeOffset = 0;
            while (i < itemCount) {
                // Each group's range holds its first slot here and its last slot, inclusive, after
                // the inner loop; groups of 1 and 2 entries give (0,3) and (4,11), and an empty
                // group ends one below its start.
                data.frameRanges[i * 2] = writeOffset;
                short groupSize = stream.readShort();
                j = 0;
                while (j < groupSize) {
                    data.spriteShorts[writeOffset++] = stream.readShort();
                    data.spriteShorts[writeOffset++] = stream.readShort();
                    data.spriteShorts[writeOffset++] = stream.readShort();
                    data.spriteShorts[writeOffset++] = stream.readByte();
                    j++;
                }
                data.frameRanges[i * 2 + 1] = (short) (writeOffset - 1);
                i++;
            }

            // Unlike spriteShorts, this size is a record count shifted left by 2, so 5 records
            // reserve 20 slots.
            data.sourceShorts = new short[stream.readShort() << 2];
            // count is reused here for the number of groups.
            data.extraBytes = new byte[count = stream.readByte()];
            i = 0;
            writeOffset = 0;
            short recordCount = 0;
            while (i < count) {
                // number of the first record of each group
                data.extraBytes[i] = (byte) recordCount;
                short groupSize = stream.readShort();
                j = 0;
                while (j < groupSize) {
                    data.sourceShorts[writeOffset++] = stream.readShort();
                    data.sourceShorts[writeOffset++] = stream.readShort();
                    data.sourceShorts[writeOffset++] = stream.readShort();
                    data.sourceShorts[writeOffset++] = stream.readShort();
                    j++;
                }
                // Groups of 2 and 3 records give extraBytes of 0 and 2; the byte cast wraps a
                // start above 127.
                recordCount += groupSize;
                i++;
            }

            short entryCount = stream.readShort();
            // Six slots per entry: four shorts, then the int spread over slots 4 and 5.
            data.paletteA = new short[entryCount * 6];
            i = 0;
            while (i < entryCount) {
                data.paletteA[i * 6] = stream.readShort();
                data.paletteA[i * 6 + 1] = stream.readShort();
                data.paletteA[i * 6 + 2] = stream.readShort();
                data.paletteA[i * 6 + 3] = stream.readShort();
                DataUtil.writeIntToShorts(stream.readInt(), data.paletteA, i * 6 + 4);
                i++;
            }

            entryCount = stream.readShort();
            // Four slots per entry: two shorts, then the int in slots 2 and 3.
            data.paletteB = new short[entryCount * 4];
            i = 0;
            while (i < entryCount) {
                data.paletteB[i * 4] = stream.readShort();
                data.paletteB[i * 4 + 1] = stream.readShort();
                DataUtil.writeIntToShorts((stream.readInt()), data.paletteB, i * 4 + 2);
                i++;
            }

            entryCount = stream.readShort();
            data.offsets = new short[entryCount * 4];
            i = 0;
            while (i < entryCount) {
                data.offsets[i * 4] = stream.readShort();
                data.offsets[i * 4 + 1] = stream.readShort();
                DataUtil.writeIntToShorts(stream.readInt(), data.offsets, i * 4 + 2);
                i++;
            }

            entryCount = stream.readShort();
            data.timingA = new short[entryCount * 6];
            i = 0;
            while (i < entryCount) {
                data.timingA[i * 6] = stream.readShort();
                data.timingA[i * 6 + 1] = stream.readShort();
                data.timingA[i * 6 + 2] = stream.readShort();
                data.timingA[i * 6 + 3] = stream.readShort();
                DataUtil.writeIntToShorts(stream.readInt(), data.timingA, i * 6 + 4);
                i++;
            }

            // i holds the count here, so j is the loop index.
            i = stream.readShort();
            data.timingB = new short[i << 1];
            j = 0;
            while (j < i) {
                data.timingB[j * 2] = stream.readShort();
                data.timingB[j * 2 + 1] = stream.readShort();
                j++;
            }
        } catch (Exception e) {
        } finally {
            // If stream is null the first read has already thrown and been caught; this check only
            // keeps close from failing too.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        // The key is the part between the last '/' and the last '.'. For "maps/205.dat", dotIndex=8 and
        // nameStart=5, giving "205". A name without '.' or with non-digits throws here, outside the try.
        // Values over 32767 wrap in the short cast.
        int dotIndex = lastIndexOf(mapName, '.');
        int nameStart = lastIndexOf(mapName, '/') + 1;
        data.dataKey = (short) Integer.parseInt(mapName.substring(nameStart, dotIndex));
        return data;
    }

    /**
     * 获取字符串中最后一个索引（从后往前取值）
     */
    private static int lastIndexOf(String text, char c) {
        // Scans backward from the end; when c is absent the loop stops at -1, so a name without
        // '/' gives nameStart 0.
        int index = text.length() - 1;
        for (; index >= 0; index--) {
            if (text.charAt(index) == c) {
                break;
            }
        }
        return index;
    }
}
