/*
 * Parses a packed stage definition from shorts read in order. It reads image ids, loading each
 * image at the id plus an offset, then five-short rows, variable-length frames and paired
 * sequences. load and loadSmall differ only in that image offset.
 */
package com.privozo.data;

import com.privozo.game.GameCore;
import com.privozo.util.DataUtil;

/**
 * Fields stay null until load or loadSmall runs.
 */
public final class StageData {
   public short[] ids = null;
   public short[][] rows = null;
   public short[][] frames = null;
   public short[][] sequences = null;
   public short[] coordinates = null;
   public short size = 0;

   /**
    * Each count is followed directly by its entries, and pos advances 2 bytes per short. A wrong
    * count shifts every field read after it.
    */
   private void parse(byte[] bytes, short size) {
      this.size = size;
      int pos = 0;
      short idCount = DataUtil.readShort(bytes, pos);
      pos += 2;
      this.ids = new short[idCount];

      for (int i = 0; i < idCount; i++) {
         this.ids[i] = DataUtil.readShort(bytes, pos);
         pos += 2;
         // The image is loaded at id plus size. Example: id 7 with load loads 4007, and with
         // loadSmall loads 607.
         ResourceCache.loadIndexedImage(this.ids[i] + size, null);
      }

      short rowCount = DataUtil.readShort(bytes, pos);
      pos += 2;
      this.rows = new short[rowCount][5];

      for (int i = 0; i < rowCount; i++) {
         for (int j = 0; j < 5; j++) {
            this.rows[i][j] = DataUtil.readShort(bytes, pos);
            pos += 2;
         }
      }

      short frameCount = DataUtil.readShort(bytes, pos);
      pos += 2;
      this.frames = new short[frameCount][];

      for (int i = 0; i < frameCount; i++) {
         short len = DataUtil.readShort(bytes, pos);
         pos += 2;
         // Each frame has 8 header shorts and then len groups of 4. Example: len 3 gives 8 + 12 =
         // 20 shorts.
         this.frames[i] = new short[8 + len * 4];

         for (int j = 0; j < 8; j++) {
            this.frames[i][j] = DataUtil.readShort(bytes, pos);
            pos += 2;
         }

         for (int j = 0; j < len; j++) {
            for (int k = 0; k < 4; k++) {
               this.frames[i][8 + j * 4 + k] = DataUtil.readShort(bytes, pos);
               pos += 2;
            }
         }
      }

      // Copied from the first frame's first four header shorts, so the data needs at least one
      // frame.
      this.coordinates = new short[4];
      this.coordinates[0] = this.frames[0][0];
      this.coordinates[1] = this.frames[0][1];
      this.coordinates[2] = this.frames[0][2];
      this.coordinates[3] = this.frames[0][3];
      short sequenceCount = DataUtil.readShort(bytes, pos);
      pos += 2;
      this.sequences = new short[sequenceCount][];

      for (int i = 0; i < sequenceCount; i++) {
         short len = DataUtil.readShort(bytes, pos);
         pos += 2;
         this.sequences[i] = new short[len * 2];

         for (int j = 0; j < len; j++) {
            this.sequences[i][j * 2] = DataUtil.readShort(bytes, pos);
            pos += 2;
            this.sequences[i][j * 2 + 1] = DataUtil.readShort(bytes, pos);
            // Only the second value of each pair is scaled by the screen mode.
            this.sequences[i][j * 2 + 1] *= GameCore.screenMode;
            pos += 2;
         }
      }
   }

   public final void load(byte[] bytes) {
      this.parse(bytes, (short)4000);
   }

   public final void loadSmall(byte[] bytes) {
      this.parse(bytes, (short)600);
   }
}
