/*
 * Bridges the SdkBase calls to static members of the activity class. The ad methods flip the
 * activity's flags and show or hide the ad views, and initSdk starts the game through the main
 * menu.
 */
package com.privozo.game.com;

import com.privozo.game.MainMenuScreen;
import com.zenleRa.MyActivity;

public class Sdk_game extends SdkBase {

	@Override
	public final void showBanner() {
		MyActivity.instance.showAds();
	}

	@Override
	public final void enableAdCycle()
	{
		MyActivity.alternateAdCycle = true;
	}

	@Override
	public final void initSdk()
	{
		MainMenuScreen.beginGame();
	}

	@Override
	public final void showAdView() {
		
		// Sets adsAllowed before showing and clears it before hiding, so the flag and the visible
		// call always change together.
		MyActivity.adsAllowed = true;
		MyActivity.instance.showAds();
	}

	@Override
	public final void closeAdView() {
		MyActivity.adsAllowed = false;
		MyActivity.instance.hideAds();
		System.out.println("closeAdView");
	}

	@Override
	public final void disableAdCycle()
	{
		MyActivity.alternateAdCycle = false;
	}

}
