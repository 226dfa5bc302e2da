/*
 * Declares the banner and ad-view hooks that a platform SDK must supply. TipDialog calls
 * closeAdView after its button is confirmed.
 */
package com.privozo.game.com;

public abstract class SdkBase {

    public abstract void showBanner();
    public abstract void enableAdCycle();
    public abstract void initSdk();
    public abstract void showAdView();
    public abstract void closeAdView();
    public abstract void disableAdCycle();

}
