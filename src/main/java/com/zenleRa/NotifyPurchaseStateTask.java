/*
 * Runnable that delivers one purchase state change and its signed data to the observer given at
 * construction. Delivery therefore doesn't depend on BillingNotifier's current observer.
 */
package com.zenleRa;

final class NotifyPurchaseStateTask implements Runnable
    {

        public final void run()
        {
            // observer must be non-null, because no check is made before the call.
            observer.onPurchaseStateChanged(purchaseState, signedData);
        }

        final PurchaseObserver observer;
        private final PurchaseState purchaseState;
        private final String notificationId;
        private final int responseCode;
        private final long purchaseTime;
        private final String signedData;

            NotifyPurchaseStateTask(PurchaseObserver purchaseobserver, PurchaseState purchasestate, String notificationid, int responseCode, long purchaseTime, String signedData)
            {
                super();
                observer = purchaseobserver;
                purchaseState = purchasestate;
                notificationId = notificationid;
                this.responseCode = responseCode;
                this.purchaseTime = purchaseTime;
                this.signedData = signedData;
            }
    }
