/*
 * Sends CONFIRM_NOTIFICATIONS for a batch of notification ids through the shared market service.
 * It lets the base class handleResponse process the reply, then returns the reply's request id, or
 * -1 when the reply has none.
 */
package com.zenleRa;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsRequest extends BillingRequest
    {
        public ConfirmNotificationsRequest(BillingService service, int id, String notifyIds[])
        {
            super(service, id);
            billingService = service;
            this.notifyIds = notifyIds;
        }

        @Override
        protected final long run()
            throws RemoteException
        {
            Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
            request.putStringArray("NOTIFY_IDS", notifyIds);
            Bundle response = BillingService.marketService.sendBillingRequest(request);
            handleResponse(response);
            return response.getLong("REQUEST_ID", BillingConstants.unknownRequestId);
        }

        final BillingService billingService;
        final String notifyIds[];
    }
