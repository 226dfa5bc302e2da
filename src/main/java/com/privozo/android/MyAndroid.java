/*
 * Supplies the Android side of the game host: it keeps the activity and its assets in static
 * fields that the sound code reads, reports available memory in whole megabytes, and opens URLs
 * through VIEW intents. setActivity must run before the other methods, since each of them reads
 * activity.
 */
package com.privozo.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;

import com.privozo.game.GameHost;
import com.privozo.game.com.GameManager;

public class MyAndroid extends GameHost {
	static public Activity activity = null;
	static public AssetManager assets = null;

	ActivityManager activityManager;
	MemoryInfo memoryInfo ;
	// available memory in MB
	@Override
	public final int getAvailableMemoryMb() {
		activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		memoryInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		return (int)bytesToMb(memoryInfo.availMem);
	}
	private static double bytesToMb(long bytes){
        // The division runs in long arithmetic, so the fraction is dropped before the double is
        // made: 314572800 bytes gives 300.0.
        return bytes/1024/1024;
   } 
	@Override
	public final void setActivity(Object payload) {
		activity = (Activity) payload;
		assets = activity.getAssets();
		activityManager = (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
		memoryInfo = new MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);
		// More than 300 MB available turns vibration off, and 300 MB or less turns it on; after
		// truncation, 300.9 MB still counts as 300.
		if (bytesToMb(memoryInfo.availMem) >300) {
			GameManager.vibrate = false;

		}else {
			GameManager.vibrate = true;
		}
		
		
	}

	@Override
	public final void openUrl(String url) {
		System.out.println("url="+url);
		// Any URL containing "http" goes to the named browser component, or to any VIEW handler
		// where that browser is missing. Others use any VIEW handler.
		if (url.indexOf("http")!=-1){
			Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(url));
			intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// Clearing the component leaves an implicit VIEW intent that any installed handler
				// can take; if none exists, this second call throws.
				intent.setComponent(null);
				activity.startActivity(intent);
			}
		}else {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse(url));
			activity.startActivity(intent);
		}
	}

}
