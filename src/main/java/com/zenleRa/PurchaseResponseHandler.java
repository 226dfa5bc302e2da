/*
 * Purchase observer for the activity: a state change reporting PURCHASED grants coins for
 * Buy.workId through GameManager.buyer. Canceled and refunded states grant nothing.
 */
package com.zenleRa;

import android.os.Handler;

import com.privozo.game.com.GameManager;
import com.privozo.sdk.Buy;

final class PurchaseResponseHandler extends PurchaseObserver{

	final MyActivity activity;

        public PurchaseResponseHandler(MyActivity activity, Handler handler)
        {
            super(activity, handler);
			this.activity = activity;
        }

        @Override
        public final void onPurchaseStateChanged(PurchaseState purchaseState, String data)
        {
            if(data != null)
            {
				String message = purchaseState + "\n\t" + data;
            } else
            {
				purchaseState.toString();
            }
            // Each PURCHASED notification calls grantCoins, so a repeated notification grants
            // again.
            if(purchaseState == PurchaseState.PURCHASED)
                GameManager.buyer.grantCoins(Buy.workId);
        }

        @Override
        public final void onResponseCode(ResponseCode responseCode)
        {
            // User cancellation is treated as a normal outcome, the same as RESULT_OK.
            if(responseCode != ResponseCode.RESULT_OK && responseCode != ResponseCode.RESULT_USER_CANCELED)
            {
				String message = "request purchase returned " + responseCode;
            }
        }
    }
