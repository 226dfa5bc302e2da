/*
 * Base for a purchase listener. Subclasses receive state changes and response codes. The package
 * calls startBuyPageActivity to show the buy page from the activity, and postPurchaseStateChange
 * to move a change onto the handler's thread as a NotifyPurchaseStateTask.
 */
package com.zenleRa;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

public abstract class PurchaseObserver
{
    private final Activity activity;
    private final Handler handler;

    public PurchaseObserver(Activity activity, Handler handler)
    {
        this.activity = activity;
        this.handler = handler;
    }

    public abstract void onPurchaseStateChanged(PurchaseState purchaseState, String data);

    public abstract void onResponseCode(ResponseCode responseCode);

    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent)
    {
        try
        {
            activity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
        } catch (IntentSender.SendIntentException e)
        {
            // A failed launch is only logged; the caller gets no signal.
            Log.e("PurchaseObserver", "can't start the buy page", e);
        }
    }

    void postPurchaseStateChange(PurchaseState purchaseState, String notificationId, int quantity, long purchaseTime, String data)
    {
        handler.post(new NotifyPurchaseStateTask(this, purchaseState, notificationId, quantity, purchaseTime, data));
    }
}
