/*
 * Connects a DBTSView splash ad to the MMU welcome adapter framework with adapter id 4.
 * startRequestAd parses APPID and PLACEMENTID from the getAPPID JSON, builds a DBTSView, attaches
 * SplashListener and calls request(). Only a local variable holds the view, so SplashListener is
 * the one link back to the framework. It reports failure, close, click and display, and ignores
 * receipt and onSpreadPrepareClosed.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.view.View;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUWelcomeCustomAdapter;
import com.weltaria.adsapi.DBTSView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.common.UserApp;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class YZApiSplashCustomAdapter extends MMUWelcomeCustomAdapter{
	private static final String TAG = "API splash";
	/**
	 * Here it counts closes: only onClosedAd increments it, and requests are never counted.
	 */
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;
	public static final int ID = 457;
	private static final int ADAPTERID = 4;
	private Activity activity;
	public YZApiSplashCustomAdapter(MMUConfigInterface paramMMUConfigInterface,
			SDKEntity.Ration paramRation) {
		super(paramMMUConfigInterface, paramRation);
	}

	DBTListener SplashListener = new DBTListener() {
		
		@Override
		public void onSpreadPrepareClosed() {

		}
		
		@Override
		public void onRecievedSuccess(View view) {

		}
		
		@Override
		public void onRecieveFailed(View view, String error) {
			notifyMMUAdRequestAdFail();
		}
		
		@Override
		public void onClosedAd(View view) {
			notifyMMUAdCloseed();
			totalCount += 1;
			UserApp.LogD(TAG, "关闭广告:" + totalCount);
		}
		
		@Override
		public void onClicked(View view) {
			notifyMMUAdClicked();
			UserApp.LogD("AdsMOGO SDK", "mobgi banner onClicked");
			clickCount += 1;
			UserApp.LogD(TAG, "点击广告" + clickCount);
		}
		
		@Override
		public void onDisplayed(View view) {
			notifyMMUAdShowSuccess();
			successCount += 1;
			UserApp.LogD(TAG, "显示广告:" + successCount);
		}
	};
	
	
	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		// When this is null, activity has also been set to null above and the request fails
		// immediately.
		if(getMMUActivity() == null){
			notifyMMUAdRequestAdFail();
		}else{
			try {
				// A config parse error or a missing APPID or PLACEMENTID key is reported below as a
				// request failure.
				JSONObject json = new JSONObject(getAPPID());
				UserApp.LogD(TAG,"请求数据" + json);
				String appid = json.getString("APPID");
				String placementid = json.getString("PLACEMENTID");
				DBTSView splash = new DBTSView(activity, ADAPTERID, appid, placementid);
				splash.setmListener(SplashListener);
				splash.request();
			} catch (Exception e) {
				e.printStackTrace();
				UserApp.LogD(TAG, "error msg:" + e.toString() );
				notifyMMUAdRequestAdFail();
			}
		}
	}

	@Override
	public void onFinishClearCache() {
		UserApp.LogD(TAG, "关闭广告");
	}

	
}
