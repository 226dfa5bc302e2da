/*
 * Runs on the activity's ad timer thread and decides on each tick whether the banner should be
 * shown. It never touches views itself; it sends message 0 or calls hideAds, and
 * AdVisibilityHandler makes the change on its own thread.
 */
package com.zenleRa;

import android.os.Message;

import java.util.TimerTask;

final class AdRefreshTask extends TimerTask{
	final MyActivity activity;

	AdRefreshTask(MyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {

		// In alternating mode, odd counter values show the banner and even ones hide it: counter 1
		// shows, 2 hides, 3 shows.
		if(MyActivity.alternateAdCycle)
		{
			//if this is ad cycle
			if(activity.cycleCounter % 2 == 1)
			{
				//show add only if ad is not being shown and there is an ad already received
				if(!activity.adsShowing && activity.adLoaded && MyActivity.adsAllowed)
				{
					Message message = new Message();
					message.what = 0;
					activity.adVisibilityHandler.sendMessage(message);
				}
			}
			else
			{
				//hide ad
				activity.hideAds();

				//wait extra time before reloading ad
				try {
					// The sleep blocks the single Timer thread for 100 seconds, so the next tick
					// runs late instead of overlapping this one.
					Thread.sleep(100 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			//increment counter
			activity.cycleCounter++;
		}

		else
		{
			//only if we're not showing the ad shall we show ad
			//show add only if ad is not being shown and there is an ad already received
			if(!activity.adsShowing && activity.adLoaded && MyActivity.adsAllowed)
			{
				Message message = new Message();
				message.what = 0;
				activity.adVisibilityHandler.sendMessage(message);
			}
		}
	}
}
