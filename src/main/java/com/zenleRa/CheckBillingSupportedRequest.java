/*
 * Sends a CHECK_BILLING_SUPPORTED request through the market service, and the activity issues it
 * once the service connects.
 */
package com.zenleRa;

import android.os.Bundle;
import android.os.RemoteException;

final class CheckBillingSupportedRequest extends BillingRequest
    {
        public CheckBillingSupportedRequest(BillingService service)
        {
            super(service, -1);
            billingService = service;
        }

        @Override
        protected final long run()
            throws RemoteException
        {
            Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
            // Needs BillingService.marketService to be set, which onServiceConnected does before
            // it calls checkBillingSupported. run returns -1 whatever the reply holds.
            BillingService.marketService.sendBillingRequest(request).getInt("RESPONSE_CODE");
            ResponseCode.RESULT_OK.ordinal();
            return BillingConstants.unknownRequestId;
        }

        final BillingService billingService;
    }
