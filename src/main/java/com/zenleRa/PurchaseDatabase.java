/*
 * Keeps purchase records in a private SQLite file: history holds one row per notification id, and
 * purchased holds each product's count of PURCHASED rows. updatePurchase writes the history row
 * and then recounts that product, so purchased is always derived from history.
 */
package com.zenleRa;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PurchaseDatabase
{
    private final SQLiteDatabase db;

    public PurchaseDatabase(Context context)
    {
        db = context.openOrCreateDatabase("purchase.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS history (_id TEXT PRIMARY KEY, state INTEGER, productId TEXT, purchaseTime INTEGER, data TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS purchased (_id TEXT PRIMARY KEY, quantity INTEGER)");
    }

    /**
     * Synchronized so that one caller's write and recount cannot interleave with another's.
     */
    public synchronized int updatePurchase(String productId, String notificationId, PurchaseState purchaseState, long purchaseTime, String data)
    {
        ContentValues order = new ContentValues();
        order.put("_id", notificationId);
        order.put("state", purchaseState.ordinal());
        order.put("productId", productId);
        order.put("purchaseTime", purchaseTime);
        order.put("data", data);
        // replace overwrites a row with the same notification id, so a repeated notification
        // changes its state instead of adding a row.
        db.replace("history", null, order);
        int quantity = 0;
        // Counts every PURCHASED row for the product; for example, two purchases where one row
        // later moved to another state leave 1.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM history WHERE productId = ? AND state = ?",
                new String[] {productId, String.valueOf(PurchaseState.PURCHASED.ordinal())});
        try
        {
            if (cursor.moveToFirst())
                quantity = cursor.getInt(0);
        } finally
        {
            cursor.close();
        }
        // A count of zero deletes the product's row instead of storing 0, so queryPurchasedItems
        // lists only products with purchases.
        if (quantity == 0)
        {
            db.delete("purchased", "_id = ?", new String[] {productId});
        } else
        {
            ContentValues item = new ContentValues();
            item.put("_id", productId);
            item.put("quantity", quantity);
            db.replace("purchased", null, item);
        }
        return quantity;
    }

    public Cursor queryPurchasedItems()
    {
        // The returned cursor belongs to the caller, who must close it.
        return db.query("purchased", new String[] {"_id", "quantity"}, null, null, null, null, null);
    }

    public void close()
    {
        db.close();
    }
}
