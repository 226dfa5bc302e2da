/*
 * Binds to the market billing service and listens for its broadcasts; setContext must be called
 * first, because requests and unbind use the stored context. A notify broadcast starts a
 * purchase-information request for its notification id. A state-change broadcast is parsed as JSON
 * and checked against a nonce issued by NonceManager. Each of its orders is then handed to a
 * ConfirmPurchaseTask on its own thread, and all its notification ids are confirmed in one
 * request.
 */
package com.zenleRa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.util.Log;

import com.market.billing.service.MarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingService extends BroadcastReceiver
{
    /**
     * Static and shared by every request; BillingRequest.runRequest fails while it is null.
     */
    static MarketBillingService marketService;

    Context context;

    public void setContext(Context context)
    {
        this.context = context;
        IntentFilter filter = new IntentFilter("com.market.billing.service.IN_APP_NOTIFY");
        filter.addAction("com.market.billing.service.PURCHASE_STATE_CHANGED");
        // Registered for both actions, so onReceive sees either one; unbind must undo this
        // registration.
        context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        Intent intent = new Intent("com.market.billing.service.MarketBillingService.BIND");
        intent.setPackage("com.market.billing.service");
        // The context is cast to ServiceConnection, so setContext needs a context that implements
        // it; unbind uses the same cast.
        context.bindService(intent, (ServiceConnection) context, Context.BIND_AUTO_CREATE);
    }

    public void unbind()
    {
        context.unregisterReceiver(this);
        context.unbindService((ServiceConnection) context);
    }

    public void checkBillingSupported()
    {
        new CheckBillingSupportedRequest(this).runRequest();
    }

    public boolean purchaseItem(String productId, String payload)
    {
        return new RequestPurchase(this, productId, payload).runRequest();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Any action other than the notify one is handled as a state change.
        if ("com.market.billing.service.IN_APP_NOTIFY".equals(intent.getAction()))
        {
            new PurchaseInfoRequest(this, -1, new String[] {intent.getStringExtra("notification_id")}).runRequest();
        } else
        {
            purchaseStateChanged(intent.getStringExtra("inapp_signed_data"));
        }
    }

    private void purchaseStateChanged(String signedData)
    {
        try
        {
            JSONObject json = new JSONObject(signedData);
            // Data whose nonce was not issued here, or was already used, is dropped; removing the
            // nonce makes each one valid only once.
            if (!NonceManager.removeNonce(json.getLong("nonce")))
                return;
            JSONArray orders = json.getJSONArray("orders");
            String notifyIds[] = new String[orders.length()];
            for (int i = 0; i < notifyIds.length; i++)
            {
                JSONObject order = orders.getJSONObject(i);
                notifyIds[i] = order.getString("notificationId");
                // Every order runs on a new thread, so the confirm request below does not wait for
                // them.
                new Thread(new ConfirmPurchaseTask(context, order.getString("productId"), notifyIds[i],
                        PurchaseState.fromCode(order.getInt("purchaseState")), order.getLong("purchaseTime"), signedData)).start();
            }
            new ConfirmNotificationsRequest(this, -1, notifyIds).runRequest();
        } catch (JSONException e)
        {
            // Malformed JSON or a missing field drops the whole batch, so none of its
            // notifications are confirmed.
            Log.w("BillingService", "bad purchase state data: " + signedData, e);
        }
    }
}
