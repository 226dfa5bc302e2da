package com.zenleRa;

import android.view.View;

import com.google.ads.c_2;

final class AdLogListener
        implements c_2{

    final MyActivity activity;

    AdLogListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a()
    {
        System.out.println("onReceiveAd");
        activity.closeButton.setVisibility(View.VISIBLE);
        System.out.println("ad rec");

        this.activity.adLoaded = true;

    }

    @Override
    public final void b()
    {
        System.out.println("onFailedToReceiveAd");
    }

    @Override
    public final void c()
    {
        System.out.println("onPresentScreen");
    }

    @Override
    public final void d() {
        System.out.println("onDismissScreen");
    }

    @Override
    public final void e() {
        System.out.println("onLeaveApplication");
    }
}
