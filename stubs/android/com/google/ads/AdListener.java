// Stand-in for the ad listener interface of the outside ad SDK (com.google.ads), with the five
// methods that com.zenleRa.AdLogListener implements.
package com.google.ads;

public interface AdListener {
    /** An ad was received. */
    void onReceiveAd();

    /** No ad could be received. */
    void onFailedToReceiveAd();

    /** The ad presents a full screen. */
    void onPresentScreen();

    /** The full screen is dismissed. */
    void onDismissScreen();

    /** The ad leaves the application. */
    void onLeaveApplication();
}
