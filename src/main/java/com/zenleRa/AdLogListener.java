/*
 * Receives ad lifecycle callbacks for the activity's banner and logs each one to standard output.
 * Only a received ad changes state: it shows the close button and sets adLoaded, the flag
 * AdRefreshTask checks before it asks the visibility handler to show the banner.
 */
package com.zenleRa;

import android.view.View;

import com.google.ads.AdListener;

final class AdLogListener
        implements AdListener{

    final MyActivity activity;

    AdLogListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveAd()
    {
        System.out.println("onReceiveAd");
        activity.closeButton.setVisibility(View.VISIBLE);
        System.out.println("ad rec");

        this.activity.adLoaded = true;

    }

    @Override
    public final void onFailedToReceiveAd()
    {
        System.out.println("onFailedToReceiveAd");
    }

    @Override
    public final void onPresentScreen()
    {
        System.out.println("onPresentScreen");
    }

    @Override
    public final void onDismissScreen() {
        System.out.println("onDismissScreen");
    }

    @Override
    public final void onLeaveApplication() {
        System.out.println("onLeaveApplication");
    }
}
