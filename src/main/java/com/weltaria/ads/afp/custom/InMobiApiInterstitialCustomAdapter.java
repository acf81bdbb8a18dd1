/*
 * Adapts an interstitial ad from DBTIView to the MMU interstitial custom adapter contract.
 * startRequestAd takes APPID and PLACEMENTID from the JSON in getAPPID() and requests a view built
 * with ADAPTERID. instertitialListener later turns the view's callbacks into the matching
 * notifyMMU calls. startShowAd can only show after startRequestAd, since that is where
 * instertitial is assigned.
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

public class InMobiApiInterstitialCustomAdapter extends
		MMUInterstitialCustomAdapter {

	/**
	 * Static, so shared by every instance of this class and never reset; they feed only log lines.
	 */
	static int totalCount = 0, successCount = 0, clickCount = 0;
	private DBTIView instertitial;
	private Activity activity;

	private static final int ADAPTERID = 10;
	public static final int ID = 462;
	private final static String TAG = "API Instertitial";

	public InMobiApiInterstitialCustomAdapter(
			MMUConfigInterface mmuConfigInterface, SDKEntity.Ration ration) {
		super(mmuConfigInterface, ration);
	}

	@Override
	public void sendAdapterCancel() {
	}

	/**
	 * Returns once request() is issued; success is reported later by onRecievedSuccess. A missing
	 * Activity, malformed JSON or a missing key reports failure immediately.
	 */
	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (activity == null) {
			notifyMMUAdRequestAdFail();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(getAPPID());
				UserApp.LogD(TAG, "请求数据" + jsonObject);
				String re = jsonObject.getString("APPID");
				String re1 = jsonObject.getString("PLACEMENTID");
				instertitial = new DBTIView(activity, ADAPTERID, re, re1);
				instertitial.setmListener(instertitialListener);
				instertitial.request();
				
				// Counted only when request() did not throw, so parse failures stay out of the
				// total.
				totalCount++;
				UserApp.LogD(TAG, "请求总次数" + totalCount);
			} catch (Exception e) {
				e.printStackTrace();
				notifyMMUAdRequestAdFail();
			}
		}
	}
	
	/**
	 * With no live Activity or no view from an earlier request, this reports a request failure
	 * instead of showing.
	 */
	@Override
	public void startShowAd() {
		Activity activity = getMMUActivity();
		if (activity == null || activity.isFinishing() || instertitial == null) {
			notifyMMUAdRequestAdFail();
		} else {
			if (instertitial != null) {
				instertitial.show();
				UserApp.LogD(TAG, "展示广告数据");
			} 
		}
		
	}

	@Override
	public void onFinishClearCache() {
		UserApp.LogD(TAG, "销毁广告数据");
	}

	/** interstitial listener **/
	DBTListener instertitialListener = new DBTListener() {

		@Override
		public void onSpreadPrepareClosed() {
			UserApp.LogD(TAG,  "onSpreadPrepareClosed");
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			UserApp.LogD(TAG,  "onRecieveFailed");
			notifyMMUAdRequestAdFail();
		}

		// Receipt counts as request success for MMU; the display is reported separately in
		// onDisplayed.
		@Override
		public void onRecievedSuccess(View view) {
			UserApp.LogD(TAG,  "onRecievedSuccess");
			notifyMMUAdRequestAdSuccess();
			UserApp.LogD(TAG, "请求总次数" + totalCount);
		}

		// Show success follows the view's own display event, not the return of show().
		@Override
		public void onDisplayed(View view) {
			UserApp.LogD(TAG,  "onDisplayed");
			notifyMMUAdShowSuccess();
			successCount++;
			UserApp.LogD(TAG, "显示次数" + successCount);
		}

		@Override
		public void onClosedAd(View view) {
			UserApp.LogD(TAG,  "onClosedAd");
			notifyMMUAdCloseed();
		}

		@Override
		public void onClicked(View view) {
			UserApp.LogD(TAG,  "onClicked");
			notifyMMUAdClicked();
			clickCount++;
			UserApp.LogD(TAG, "点击广告次数:" + clickCount);
		}

	};
}
