/*
 * Static relay from billing code to whichever purchase observer is registered. The activity sets
 * the observer in onCreate and onStart and clears it in onStop, so notifications that arrive while
 * no observer is set are dropped.
 */
package com.zenleRa;

import android.app.PendingIntent;
import android.content.Intent;

public class BillingNotifier{
	static PurchaseObserver observer;

    public static void onPurchaseIntent(PendingIntent pendingIntent, Intent purchaseIntent)
    {
        if (observer != null) {
            observer.startBuyPageActivity(pendingIntent, purchaseIntent);
        }
    }

    public static void notifyResponse(ResponseCode responseCode){
        if (observer != null) {
            observer.onResponseCode(responseCode);
        }
    }

    public synchronized static void setObserver(PurchaseObserver purchaseobserver)
    {
        observer = purchaseobserver;
    }

    public synchronized static void clearObserver()
    {
        observer = null;
    }
}
