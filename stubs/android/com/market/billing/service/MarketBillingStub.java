// Stand-in for the outside market's billing service binder, with asInterface as
// com.zenleRa.MyActivity.onServiceConnected calls it, answering the requests that com.zenleRa's
// billing classes send. It answers unpaid: a purchase request gets RESULT_USER_CANCELED and no
// purchase is ever reported. Only a test's own call to answerPurchased(context) makes it answer a
// purchase request with RESULT_OK and report the purchase to the app by the IN_APP_NOTIFY and
// PURCHASE_STATE_CHANGED broadcasts that com.zenleRa.BillingService receives.
package com.market.billing.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingStub extends Binder implements MarketBillingService {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;

    private Context purchasedFor;
    private long requestId;
    private String itemId;
    private String payload;
    private long purchaseTime;

    /** The service behind a binder; null for a null binder or one that is no billing service. */
    public static MarketBillingService asInterface(IBinder binder) {
        // Only a binder that is itself a MarketBillingService is returned; the market's generated
        // asInterface wraps a remote binder in a proxy instead of giving null.
        return binder instanceof MarketBillingService ? (MarketBillingService) binder : null;
    }

    /** For tests only: purchases are answered as paid from now on and reported through context. */
    public void answerPurchased(Context context) {
        purchasedFor = context;
    }

    @Override
    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString("BILLING_REQUEST");
        String packageName = request.getString("PACKAGE_NAME");
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", RESULT_OK);
        response.putLong("REQUEST_ID", ++requestId);
        if ("REQUEST_PURCHASE".equals(method)) {
            if (purchasedFor == null) {
                response.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            } else {
                itemId = request.getString("ITEM_ID");
                payload = request.getString("DEVELOPER_PAYLOAD");
                purchaseTime = System.currentTimeMillis();
                response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(purchasedFor, 0,
                        new Intent("com.market.billing.service.BUY"), PendingIntent.FLAG_IMMUTABLE));
                // Notified at once here, where the market first shows its checkout through
                // PURCHASE_INTENT and notifies only after the user pays.
                purchasedFor.sendBroadcast(new Intent("com.market.billing.service.IN_APP_NOTIFY")
                        .setPackage(packageName).putExtra("notification_id", String.valueOf(requestId)));
            }
        } else if ("GET_PURCHASE_INFORMATION".equals(method) && purchasedFor != null && itemId != null) {
            try {
                JSONArray orders = new JSONArray();
                for (String notifyId : request.getStringArray("NOTIFY_IDS")) {
                    orders.put(new JSONObject().put("notificationId", notifyId).put("productId", itemId)
                            .put("purchaseState", 0).put("purchaseTime", purchaseTime)
                            .put("developerPayload", payload));
                }
                String signedData = new JSONObject().put("nonce", request.getLong("NONCE"))
                        .put("orders", orders).toString();
                // No inapp_signature extra goes with the data, unlike the market's broadcast.
                purchasedFor.sendBroadcast(new Intent("com.market.billing.service.PURCHASE_STATE_CHANGED")
                        .setPackage(packageName).putExtra("inapp_signed_data", signedData));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        } else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
            itemId = null;
        }
        return response;
    }
}
