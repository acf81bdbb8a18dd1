/*
 * Connects a DBTIView interstitial to the MMU interstitial lifecycle in two phases. startRequestAd
 * loads the ad, and startShowAd shows the view that the load created. The instertitial field links
 * the two phases, so a request must come first. The listener maps load success and failure to
 * request notifications, display to show success, and close and click to their own notifications.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.view.View;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUInterstitialCustomAdapter;
import com.weltaria.adsapi.DBTIView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.common.UserApp;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class AdViewApiInterstitialCustomAdapter extends
		MMUInterstitialCustomAdapter {

	private static final String TAG = "API Instertitial";
	private static final int ADAPTERID = 9;
	public static final int ID = 461;

	/**
	 * Set only by startRequestAd; startShowAd fails if it is still null.
	 */
	private DBTIView instertitial;
	private Activity activity;

	/**
	 * Static and shared across instances; used only in log messages.
	 */
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;


	
	public AdViewApiInterstitialCustomAdapter(
			MMUConfigInterface aAdFeedAFPConfig, SDKEntity.Ration aRation) {
		super(aAdFeedAFPConfig, aRation);
		
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (activity == null) {
			notifyMMUAdRequestAdFail();
			return;
		}
		try {
			// Same config format as the other adapters: a JSON object with APPID and PLACEMENTID,
			// where bad input ends in the catch below.
			JSONObject data = new JSONObject(getAPPID());
			UserApp.LogD(TAG, "请求数据"+data);
			final String APPID  = data.getString("APPID");
			final String PLACEMENTID  = data.getString("PLACEMENTID");
			instertitial = new DBTIView(activity, ADAPTERID, APPID, PLACEMENTID);
			instertitial.setmListener(instertitialListener);
			instertitial.request();
			// Counts every request issued, whatever the outcome.
			totalCount++;
			UserApp.LogD(TAG,"请求总次数" + totalCount);
		} catch (Exception e) {
			e.printStackTrace();
			notifyMMUAdRequestAdFail();
		}
	}

	@Override
	public void startShowAd() {
		// Fetched again here rather than taken from the cached field, so the finishing check
		// applies to the current activity.
		Activity activity = getMMUActivity();

		// A missing or finishing activity, or no prior request, is reported through the
		// request-failure notification even though this is the show phase.
		if (activity == null || activity.isFinishing()
				|| instertitial == null) {
			notifyMMUAdRequestAdFail();
			return;
		}
		if (instertitial != null) {
			instertitial.show();
			UserApp.LogD(TAG, "展示广告数据");
		}
	}

	@Override
	public void onFinishClearCache() {
		UserApp.LogD(TAG,"销毁广告数据");
	}

	/**
	 * Cancel does nothing; a pending request keeps running and may still call the listener.
	 */
	@Override
	public void sendAdapterCancel() {

	}

	DBTListener instertitialListener = new DBTListener() {

		@Override
		public void onClosedAd(View view) {
			UserApp.LogD(TAG, "onClosedAd");
			notifyMMUAdCloseed();
		}

		@Override
		public void onClicked(View view) {
			UserApp.LogD(TAG,"onClicked");
			notifyMMUAdClicked();
			clickCount++;
			UserApp.LogD(TAG, "点击广告次数:"+clickCount);
		}

		@Override
		public void onRecievedSuccess(View view) {
			UserApp.LogD(TAG,"onRecievedSuccess");
			// Here success is reported on load, before show, unlike the banner adapters, which
			// wait for display.
			notifyMMUAdRequestAdSuccess();
			UserApp.LogD(TAG,"请求总次数"+totalCount);
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			UserApp.LogD(TAG,"onRecieveFailed");
			notifyMMUAdRequestAdFail();
		}

		@Override
		public void onDisplayed(View view) {
			UserApp.LogD(TAG,"onDisplayed");
			// Display is reported separately through the show-success notification.
			notifyMMUAdShowSuccess();
			successCount++;
			UserApp.LogD(TAG,"显示次数" + successCount);
		}

		@Override
		public void onSpreadPrepareClosed() {
			UserApp.LogD(TAG,"onSpreadPrepareClosed");
		}

	};


    

}
