/*
 * Main game activity: it sets the game engine's static options, starts the libGDX application
 * view, lays a bottom banner ad with a close button over it, and sets up in-app billing. A daemon
 * timer runs AdRefreshTask every 20 seconds, which posts to AdVisibilityHandler, and the ad
 * listener and close button feed the same handler. Billing replies reach PurchaseResponseHandler
 * through BillingNotifier, whose observer is set in onCreate and onStart and cleared in onStop.
 */
package com.zenleRa;

import android.app.KeyguardManager;
import android.app.KeyguardManager.KeyguardLock;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.privozo.data.ResourceCache;
import com.privozo.data.TextureResource;
import com.privozo.engine.MapRenderer;
import com.privozo.game.GameApplication;
import com.privozo.game.GameControl_Gdx;
import com.privozo.game.GameCore;
import com.privozo.game.com.GameManager;
import com.privozo.util.DataUtil;
import com.privozo.util.DrawUtil;
import com.privozo.util.SoundEngine;
import com.gamegod.touydig;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.market.billing.service.MarketBillingService;

import java.util.Timer;
import java.util.TimerTask;

public class MyActivity
        extends AndroidApplication
        implements ServiceConnection{
	/**
	 * Set in onCreate to the most recently created activity, and never cleared here.
	 */
	public static MyActivity instance = null;

    AdView adView;
    /**
     * Checked by AdRefreshTask before it shows the banner; false stops the timer from showing it,
     * while hiding still works.
     */
    public static boolean adsAllowed = true;
    /**
     * Selects the alternating show/hide cycle in AdRefreshTask instead of a show check on every
     * tick.
     */
    public static boolean alternateAdCycle = false;

    Button closeButton;
    KeyguardLock lock;

    /**
     * Starts true because the banner view is added visible. AdRefreshTask only posts a show after
     * the close button or hideAds sets this false.
     */
    boolean adsShowing = true;
    boolean adHidden = false;
    /**
     * Set by AdLogListener when an ad arrives; the refresh task shows nothing before that.
     */
    boolean adLoaded = false;

    //for billing
    private MarketBillingService billingConnection;
    public BillingService billingService = null;
    private Handler uiHandler;
    private PurchaseResponseHandler purchaseHandler;
    PurchaseDatabase purchaseDatabase;

    // ==========================================
    // Showing and hiding ads
    // ==========================================

    public final void showAds(){
        // The view change happens on the handler's thread, so callers on the timer thread never
        // touch views. The handler ignores it if the banner is already showing.
        Message message = new Message();
        message.what = 0;
        adVisibilityHandler.sendMessage(message);
    }

    public final void hideAds(){
        adVisibilityHandler.sendEmptyMessage(1);
    }

    //timer that repeatedly shows ad
    Timer adTimer;
    /**
     * Created during field initialization, so it binds to the thread that constructs the activity.
     * AdRefreshTask, CloseButtonListener and showAds/hideAds all go through it.
     */
    Handler adVisibilityHandler = new AdVisibilityHandler(this);

    // ==========================================
    // Ad Refreshing
    // ==========================================

    public int cycleCounter = 0;//keeps track of how many times we've updated ad

    /**
     * A TimerTask can be scheduled only once, so each activity instance builds its own.
     */
    TimerTask adRefreshTask = new AdRefreshTask(this);


    // ==========================================
    // Core Android methods
    // ==========================================

    @Override
    public void onCreate(Bundle bundle) {
        // Disables the keyguard for the activity's lifetime, and onDestroy re-enables it.
        lock = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("");
        lock.disableKeyguard();
        instance = this;
        super.onCreate(bundle);
		touydig.init(this);

		// These static engine settings are written before initialize below, which starts
		// GameApplication with them in place.
		SoundEngine.musicOn = true;
		GameManager.version = "06";
		MapRenderer.renderMode = 0;

		GameManager.paused2 = true;

		DrawUtil.drawFromImageOrigin = true;

		GameCore.portrait = true;

		GameCore.targetFps = 40;

		GameManager.paused = true;
		GameCore.debug = true;

		if(!GameCore.portrait){
			GameApplication.designWidth =  480;
			GameApplication.designHeight =  320;
			GameCore.targetFps = 80;
		}
		GameManager.currentIndex = 1;
		ResourceCache.manLoaded = true;

		GameCore.useFixedSize = true;
		GameCore.initialized = true;
		GameManager.paused = true;

		TextureResource.keepPixmap = true;

        GameCore.aspectMode = 1;

        GameControl_Gdx.forwardToAndroid(this);
        DataUtil.soundOn = false;
        DataUtil.musicOn = false;
        // initialize sets the game view as the content. The ad layout added afterwards with
        // addContentView therefore sits on top of the game.
        initialize(new GameApplication(), false);

        RelativeLayout relLayout = new RelativeLayout(this);

        adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");

    	adView.loadAd(new AdRequest());

    	adView.setAdListener(new AdLogListener(this));

        // The banner spans the full width at the bottom. The close button gets the same bottom
        // rule and is added later, so it overlaps the banner's left end.
        RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    	adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relLayout.addView(adView, adParams);
        closeButton = new Button(this);
        closeButton.setText("close ad");
        closeButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        closeButton.setOnClickListener(new CloseButtonListener(this));
        // Stays hidden until AdLogListener reports a received ad.
        closeButton.setVisibility(View.GONE);
        relLayout.addView(closeButton, buttonParams);

        addContentView(relLayout, new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

    	// A daemon timer doesn't keep the process alive. The first tick runs at once, then 2500 *
    	// 8 = 20000 ms after each previous run ends.
    	adTimer = new Timer(true);
    	adTimer.schedule(adRefreshTask, 0, 2500 * 8);

        // Created here so it binds to the main thread; it goes to the observer base class along
        // with the activity.
        uiHandler = new Handler();
        purchaseHandler = new PurchaseResponseHandler(this, uiHandler);
        billingService = new BillingService();
        billingService.setContext(this);
        purchaseDatabase = new PurchaseDatabase(this);

        // From now on, BillingNotifier forwards buy-page intents and response codes to
        // purchaseHandler.
        BillingNotifier.setObserver(purchaseHandler);
    }

    @Override
    public void onDestroy(){
        if (adView != null) {
            adView.destroy();
        }
        // Stops further refresh ticks; a tick already running, including its 100 s sleep, isn't
        // interrupted.
        adTimer.cancel();
        purchaseDatabase.close();
        billingService.unbind();
        // Pairs with disableKeyguard in onCreate.
        lock.reenableKeyguard();
        super.onDestroy();
		touydig.destroy(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.i("Sparta", "MarketBillingService connected.");
        // marketService is static, so every BillingRequest uses this latest connection. It must be
        // set before checkBillingSupported runs.
        BillingService.marketService = com.market.billing.service.MarketBillingStub.asInterface(service);
        billingService.checkBillingSupported();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Do nothing
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers the observer again after onStop cleared it, so billing notifications resume
        // when the activity returns.
        BillingNotifier.setObserver(purchaseHandler);
        // A new thread runs the database query on each start, keeping it off the UI thread.
        Thread t = new Thread(new CursorReadTask(this));
        t.start();
    }
    @Override
    protected void onStop() {
        super.onStop();
        BillingNotifier.clearObserver();
    }
}
