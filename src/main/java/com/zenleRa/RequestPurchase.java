/*
 * Sends REQUEST_PURCHASE with the item id and developer payload and records the response. On
 * RESULT_OK it passes the returned pending intent to BillingNotifier so the buy page can open.
 */
package com.zenleRa;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

final class RequestPurchase extends BillingRequest
    {
        public RequestPurchase(BillingService service, String productId, String payload)
        {
            // Uses -1 as the start id, so a remote-crash log line shows request -1.
            super(service, -1);
            this.productId = productId;
            this.payload = payload;
        }

        @Override
        protected final long run()
            throws RemoteException
        {
            Bundle request = makeRequestBundle("REQUEST_PURCHASE");
            request.putString("ITEM_ID", productId);
            request.putString("DEVELOPER_PAYLOAD", payload);
            Bundle response = BillingService.marketService.sendBillingRequest(request);
            handleResponse(response);
            if (responseCode == ResponseCode.RESULT_OK)
                BillingNotifier.onPurchaseIntent((PendingIntent) response.getParcelable("PURCHASE_INTENT"), new Intent());
            // Falls back to BillingConstants.unknownRequestId when the reply has no request id.
            return response.getLong("REQUEST_ID", BillingConstants.unknownRequestId);
        }

        final String productId;
        final String payload;
    }
