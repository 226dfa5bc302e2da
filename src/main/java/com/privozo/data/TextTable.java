/*
 * Reads a global text table from a stream into static parallel arrays indexed 0..count-1. It reads
 * every name first, then every offset, group and level. The instance fields hold page, visibility
 * and selection state through plain setters and getters.
 */
package com.privozo.data;

import com.privozo.engine.BaseSprite;
import com.privozo.util.DataManager;
import com.privozo.util.DataUtil;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * The static tables are shared by every instance and replaced on each loadTable call.
 */
public final class TextTable {
   public static String[] names = null;
   public static int[] offsets = null;
   public static short[][] groups = null;
   public static short[] levels = null;
   public static short count = 0;
   private int pageIndex = 0;
   private int pageCount = 0;
   private boolean dirty = false;
   private boolean visible = false;
   private boolean enabled = false;
   public BaseSprite owner = null;
   private boolean locked = false;
   private String title = null;
   private int selected = 0;

   public final void setPageIndex(int page) {
      this.pageIndex = page;
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   public final boolean isVisible() {
      return this.visible;
   }

   public final void setPageCount(int pageCount) {
      this.pageCount = pageCount;
   }

   public final void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   public final boolean isEnabled() {
      return this.enabled;
   }

   public final int getPageIndex() {
      return this.pageIndex;
   }

   public final int getPageCount() {
      return this.pageCount;
   }

   /**
    * Each block holds exactly count entries and the blocks must appear in this order. A short or
    * mismatched stream ends in an IOException from the read calls.
    */
   public static void loadTable(String path) throws IOException {
      DataInputStream stream = DataManager.openStream(path);
      DataInputStream in = new DataInputStream(stream);
      count = in.readShort();
      names = new String[count];
      groups = new short[count][];
      offsets = new int[count];
      levels = new short[count];

      for (int i = 0; i < count; i++) {
         // Each name is a short byte length followed by that many UTF-8 bytes.
         byte[] bytes = new byte[in.readShort()];
         in.readFully(bytes);
         names[i] = DataUtil.decodeUtf8(bytes);
      }

      for (int i = 0; i < count; i++) {
         offsets[i] = in.readInt();
         // Every stored offset is shifted by 45000. Example: 120 is held as 45120.
         offsets[i] = offsets[i] + 45000;
      }

      // Each group has its own short length, so groups can differ in size or be empty.
      for (int i = 0; i < count; i++) {
         short len = in.readShort();
         groups[i] = new short[len];

         for (int j = 0; j < len; j++) {
            groups[i][j] = in.readShort();
         }
      }

      for (int i = 0; i < count; i++) {
         levels[i] = in.readShort();
      }

      in.close();
   }
}
