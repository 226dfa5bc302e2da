/*
 * Builds a unit from row index of table 123, filling short attributes and flags. It optionally
 * expands a negative attribute into paired extra arrays from table 52. Two stores alias the
 * primary and extra arrays, and syncFromStore re-points the primary fields after their store
 * changes.
 */
package com.privozo.data;

import com.privozo.util.DataUtil;

public final class Unit {
   public static byte BYTE_COUNT = 5;
   public static byte SHORT_COUNT = 6;
   /**
    * INT_COUNT is 0, so counters starts as an empty array.
    */
   public static byte INT_COUNT = 0;
   public byte[] flags = new byte[BYTE_COUNT];
   public short[] attrs = new short[SHORT_COUNT];
   public int[] counters = new int[INT_COUNT];
   /**
    * The secondary store is only pointed at the extra arrays when create finds a negative
    * attrs[3]. Otherwise its arrays stay as BuffState creates them.
    */
   public BuffState primaryStore = new BuffState();
   public BuffState secondaryStore = new BuffState();
   public byte[] extraBytes = null;
   public short[] extraShorts = null;
   public int[] extraInts = null;
   public int extraByteCount = 0;
   public int extraShortCount = 0;
   public int extraIntCount = 0;
   public short level = 0;
   public String nameText = null;
   public String descText = null;
   public short maxHp = 0;
   public short attack = 0;
   public short defense = 0;
   public short speed = 0;
   public short[] skillIds = null;
   public int spawnCount = 0;
   public short[] dropIds = null;
   public String[] lines = null;
   public String[] hints = null;
   public String[] labels = null;
   public short stamina = 0;
   public short mana = 0;
   public short gold = 0;
   public short exp = 0;
   public String[] notesText = null;
   public String[] aliasText = null;
   public String[] extraText = null;
   public short rank = 0;
   public short tier = 0;
   public short cooldown = 0;
   public short cost = 0;

   public Unit() {
      this.primaryStore.bytes = this.flags;
      this.primaryStore.ints = this.counters;
      this.primaryStore.shorts = this.attrs;
   }

   public static Unit create(short index) {
      Unit unit = new Unit();
      unit.attrs[0] = index;
      // attrs[2] and attrs[4] both come from column 9, and attrs[1] from column 7.
      unit.attrs[1] = DataUtil.getShortFromTable(123, index, 7);
      unit.attrs[2] = DataUtil.getShortFromTable(123, index, 9);
      unit.attrs[4] = DataUtil.getShortFromTable(123, index, 9);
      unit.attrs[3] = DataUtil.getShortFromTable(123, index, 8);
      // A negative column 8 value picks row |value|-1 of table 52. Example: -2 picks row 1.
      if (unit.attrs[3] < 0) {
         short[] rowData = ResourceCache.getShortRows(52)[(short)Math.abs(DataUtil.getShortAt(unit.attrs, 3)) - 1];
         // The row holds pairs of shorts, the id first and the value second. Example: a row of 6
         // shorts gives 3 entries. The byte cast truncates the count for rows longer than 254
         // shorts.
         byte count = (byte)(rowData.length / 2);
         short pairCount = (short)(rowData.length / 2);
         unit.extraByteCount = count;
         unit.extraShortCount = pairCount;
         unit.extraIntCount = pairCount;
         unit.extraBytes = new byte[unit.extraByteCount];
         unit.extraShorts = new short[unit.extraShortCount];
         unit.extraInts = new int[unit.extraIntCount];

         for (int i = 0; i < rowData.length / 2; i++) {
            short shortVal = rowData[i * 2];
            short byteVal = rowData[i * 2 + 1];
            // The value is kept both truncated to a byte and widened to an int. The id goes into
            // extraShorts.
            unit.extraBytes[i] = (byte)byteVal;
            unit.extraInts[i] = byteVal;
            unit.extraShorts[i] = shortVal;
         }

         unit.secondaryStore.bytes = unit.extraBytes;
         unit.secondaryStore.shorts = unit.extraShorts;
         unit.secondaryStore.ints = unit.extraInts;
      }

      unit.flags[3] = 0;
      // Column 19 values 0, 2 and 3 are copied into flags[4]. Any other value leaves the array's
      // default of 0.
      if (DataUtil.getShortFromTable(123, index, 19) == 2) {
         DataUtil.setByteAt(unit.flags, 4, (byte)2);
      } else if (DataUtil.getShortFromTable(123, index, 19) == 0) {
         DataUtil.setByteAt(unit.flags, 4, (byte)0);
      } else if (DataUtil.getShortFromTable(123, index, 19) == 3) {
         DataUtil.setByteAt(unit.flags, 4, (byte)3);
      }

      DataUtil.setByteAt(unit.flags, 0, (byte)0);
      DataUtil.setByteAt(unit.flags, 1, (byte)0);
      DataUtil.setByteAt(unit.flags, 2, (byte)0);
      return unit;
   }

   public static String lookupName(Unit unit) {
      // Looks the name up by the row index stored in attrs[0] by create.
      return DataUtil.getStringFromTable(DataUtil.getShortAt(unit.attrs, 0));
   }

   /**
    * Call this after primaryStore's arrays have been replaced, so the fields read the new arrays.
    */
   public final void syncFromStore() {
      this.flags = this.primaryStore.bytes;
      this.counters = this.primaryStore.ints;
      this.attrs = this.primaryStore.shorts;
   }
}
