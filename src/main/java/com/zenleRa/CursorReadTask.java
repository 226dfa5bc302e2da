/*
 * Reads the purchased-item ids from the activity's purchase database on the separate thread that
 * onStart starts, collecting the _id column into a set. The cursor is always closed in finally,
 * even when the column is missing and getColumnIndexOrThrow throws. A null cursor skips the read.
 */
package com.zenleRa;

import android.database.Cursor;

import java.util.HashSet;
import java.util.Set;

final class CursorReadTask implements Runnable
    {

        public final void run()
        {
            Cursor cursor = activity.purchaseDatabase.queryPurchasedItems();
            if(cursor != null)
            {
                Set userItems = new HashSet();
                try
                {
                    int lColumn = cursor.getColumnIndexOrThrow("_id");
                    for(; cursor.moveToNext(); userItems.add(cursor.getString(lColumn)));
                }
                finally
                {
                    cursor.close();
                }
            }
        }

        final MyActivity activity;

            CursorReadTask(MyActivity activity)
            {
                super();
                this.activity = activity;
            }
    }
