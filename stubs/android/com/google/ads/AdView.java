// Stand-in for the banner view of the outside ad SDK (com.google.ads.AdView), with only the
// members that com.zenleRa.MyActivity calls. It loads no ads from anywhere: a load request shows
// a blank view and reports it to the listener as a received ad.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {
    private AdListener listener;

    public AdView(Activity activity, AdSize size, String publisherId) {
        // Size and publisher id are ignored here; the SDK's view uses them for the banner it
        // requests.
        super(activity);
    }

    /** Loads an ad: the blank view is reported as received once the view is attached. */
    public void loadAd(AdRequest request) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onReceiveAd();
                }
            }
        });
    }

    /** Sets the listener. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Destroys the view: no more reports go to the listener. */
    public void destroy() {
        listener = null;
    }
}
