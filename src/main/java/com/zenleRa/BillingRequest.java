/*
 * Base of the billing calls. A subclass's run sends a bundle built by makeRequestBundle to
 * BillingService.marketService and passes the reply to handleResponse, which records the response
 * code and reports it through BillingNotifier. runRequest returns true only when run completes
 * without a RemoteException and the recorded code is RESULT_OK.
 */
package com.zenleRa;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

abstract class BillingRequest
{
    private final BillingService service;
    private final int startId;
    /**
     * Starts as RESULT_ERROR, so a run that never reaches handleResponse counts as failed.
     */
    ResponseCode responseCode = ResponseCode.RESULT_ERROR;

    public BillingRequest(BillingService service, int startId)
    {
        this.service = service;
        this.startId = startId;
    }

    final boolean runRequest()
    {
        // With no bound service it fails at once and run is never called.
        if (BillingService.marketService == null)
            return false;
        try
        {
            run();
        } catch (RemoteException e)
        {
            onRemoteException(e);
            return false;
        }
        return responseCode == ResponseCode.RESULT_OK;
    }

    protected abstract long run()
        throws RemoteException;

    protected void onRemoteException(RemoteException e)
    {
        Log.w("BillingService", "remote billing service crashed (request " + startId + ")", e);
    }

    protected Bundle makeRequestBundle(String method)
    {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        // Every request carries API version 1 and the caller's package name.
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.context.getPackageName());
        return request;
    }

    protected void handleResponse(Bundle response)
    {
        responseCode = ResponseCode.fromCode(response.getInt("RESPONSE_CODE"));
        BillingNotifier.notifyResponse(responseCode);
    }
}
