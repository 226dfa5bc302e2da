/*
 * Handles taps on the close-ad button by sending message 1, which makes the visibility handler
 * hide the banner and the button.
 */
package com.zenleRa;

import android.view.View;

final class CloseButtonListener implements View.OnClickListener {

	final MyActivity activity;

	CloseButtonListener(MyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		System.out.println("close");
		activity.adVisibilityHandler.sendEmptyMessage(1);
	}
}
