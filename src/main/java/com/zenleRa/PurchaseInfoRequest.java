/*
 * Requests GET_PURCHASE_INFORMATION for a batch of notification ids and tags the request with a
 * fresh nonce from NonceManager. It returns the reply's request id, or -1 when the reply has none.
 */
package com.zenleRa;

import android.os.Bundle;
import android.os.RemoteException;

final class PurchaseInfoRequest extends BillingRequest
    {
        public PurchaseInfoRequest(BillingService service, int id, String notifyIds[])
        {
            super(service, id);
            billingService = service;
            this.notifyIds = notifyIds;
        }

        @Override
        protected final void onRemoteException(RemoteException e)
        {
            // When the remote call fails, no reply will ever match this nonce, so it is removed
            // from NonceManager.
            super.onRemoteException(e);
            NonceManager.removeNonce(nonce);
        }

        @Override
        protected final long run()
            throws RemoteException
        {
            // The nonce is kept in a field so onRemoteException can reach it. It is made before
            // the send, so a thrown RemoteException always has a nonce to remove.
            nonce = NonceManager.generateNonce();
            Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
            request.putLong("NONCE", nonce);
            request.putStringArray("NOTIFY_IDS", notifyIds);
            Bundle response = BillingService.marketService.sendBillingRequest(request);
            handleResponse(response);
            return response.getLong("REQUEST_ID", BillingConstants.unknownRequestId);
        }

        final BillingService billingService;
        long nonce;
        final String notifyIds[];
    }
