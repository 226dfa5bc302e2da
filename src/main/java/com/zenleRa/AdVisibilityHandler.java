/*
 * Applies banner visibility changes on the thread it was created on. Message 0 shows the banner
 * and close button, and message 1 hides both. adsShowing and adHidden are always changed together,
 * so the refresh task's checks see a consistent pair, and other message codes do nothing.
 */
package com.zenleRa;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class AdVisibilityHandler extends Handler{

	final MyActivity activity;

	AdVisibilityHandler(MyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message)
	{
		switch (message.what)
		{
			case 0:

				//if ad isnt being shown
				if(!activity.adsShowing)
				{
					activity.closeButton.setVisibility(View.VISIBLE);
					activity.adView.setVisibility(View.VISIBLE);
					activity.adsShowing = true;
					activity.adHidden = false;
				}
				break;
			case 1:

				//if ad is being shown
				if(activity.adsShowing)
				{
					activity.closeButton.setVisibility(View.GONE);
					activity.adView.setVisibility(View.GONE);
					activity.adsShowing = false;
					activity.adHidden = true;
				}
				break;
		}
	}
}
