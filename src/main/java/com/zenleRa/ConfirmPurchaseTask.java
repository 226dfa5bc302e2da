/*
 * Writes one purchase state change to the purchase database, then passes it on to the registered
 * observer together with the update result. It opens and closes its own PurchaseDatabase instance
 * instead of using the activity's.
 */
package com.zenleRa;

import android.content.Context;

final class ConfirmPurchaseTask implements Runnable
    {

        public final void run()
        {
            PurchaseDatabase purchaseDatabase = new PurchaseDatabase(context);
            int result = purchaseDatabase.updatePurchase(productId, notificationId, purchaseState, purchaseTime, signedData);
            purchaseDatabase.close();
            // BillingNotifier.class is the same monitor that the static synchronized setObserver
            // and clearObserver use. So the observer can't be replaced or cleared between the null
            // check and the call, and with no observer the result is only stored.
            synchronized(BillingNotifier.class)
            {
                if(BillingNotifier.observer != null)
                    BillingNotifier.observer.postPurchaseStateChange(purchaseState, notificationId, result, purchaseTime, signedData);
            }
        }

        private final Context context;
        private final String productId;
        private final String notificationId;
        private final PurchaseState purchaseState;
        private final long purchaseTime;
        private final String signedData;

            ConfirmPurchaseTask(Context context, String productId, String notificationId, PurchaseState purchaseState, long purchaseTime, String signedData)
            {
                super();
                this.context = context;
                this.productId = productId;
                this.notificationId = notificationId;
                this.purchaseState = purchaseState;
                this.purchaseTime = purchaseTime;
                this.signedData = signedData;
            }
    }
