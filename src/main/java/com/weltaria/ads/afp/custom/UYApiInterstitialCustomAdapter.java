/*
 * Connects a DBTIView interstitial to the MMU interstitial adapter framework. startRequestAd reads
 * APPID and PLACEMENTID from the JSON string given by getAPPID, builds a DBTIView with adapter id
 * 5, attaches instertitialListener and calls request(). The listener turns each DBTIView callback
 * into the matching notifyMMU call. startShowAd depends on an earlier startRequestAd, because it
 * shows the stored view. The static counters are shared by every instance and, within this class,
 * only reach log lines.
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

public class UYApiInterstitialCustomAdapter extends MMUInterstitialCustomAdapter{
	private static final String TAG = "API Instertitial";
	/**
	 * Counts requests whose request() call returned without throwing; onRecievedSuccess logs it
	 * but never changes it.
	 */
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;
	public static final int ID = 458;
	/**
	 * Null until a startRequestAd gets past config parsing; each later request replaces it.
	 */
	private DBTIView instertitial;
	private static final int ADAPTERID = 5;
	private Activity activity;
	public UYApiInterstitialCustomAdapter(MMUConfigInterface paramMMUConfigInterface, SDKEntity.Ration ration) {
		super(paramMMUConfigInterface, ration);
	}

	DBTListener instertitialListener = new DBTListener() {
		
		@Override
		public void onClosedAd(View view) {
			UserApp.LogD(TAG, "onClosedAd");
			notifyMMUAdCloseed();
		}
		
		@Override
		public void onClicked(View view) {
			UserApp.LogD(TAG, "onClicked");
			notifyMMUAdClicked();
			clickCount += 1;
			UserApp.LogD(TAG,"点击广告次数:" + clickCount);
		}

		@Override
		public void onRecievedSuccess(View view) {
			UserApp.LogD(TAG, "onRecievedSuccess");
			notifyMMUAdRequestAdSuccess();
			UserApp.LogD(TAG,"请求总次数" + totalCount);
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			UserApp.LogD(TAG, "onRecieveFailed");
			notifyMMUAdRequestAdFail();
		}

		@Override
		public void onSpreadPrepareClosed() {
			UserApp.LogD(TAG, "onSpreadPrepareClosed");
		}

		@Override
		public void onDisplayed(View view) {
			UserApp.LogD(TAG, "onDisplayed");
			notifyMMUAdShowSuccess();
			successCount += 1;
			UserApp.LogD(TAG,"显示次数" + successCount);
		}
	};
	
	
	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if(activity == null){
			notifyMMUAdRequestAdFail();
		}else{
			try {
				// Malformed JSON or a missing APPID or PLACEMENTID key throws JSONException, which
				// the catch reports as a request failure.
				JSONObject json = new JSONObject(getAPPID());
				UserApp.LogD(TAG,"请求数据" + json);
				String appid = json.getString("APPID");
				String placementid = json.getString("PLACEMENTID");
				instertitial = new DBTIView(activity, ADAPTERID, appid, placementid);
				instertitial.setmListener(instertitialListener);
				instertitial.request();
				totalCount += 1;
				UserApp.LogD(TAG,"请求总次数" + totalCount);
			} catch (Exception e) {
				e.printStackTrace();
				notifyMMUAdRequestAdFail();
			}
		}
	}
	
	@Override
	public void startShowAd() {
		Activity activity = getMMUActivity();
		if ((activity == null) || (activity.isFinishing()) || (instertitial == null))
		{
			// A show with no activity, a finishing activity or no stored view is reported as a
			// request failure, not a show failure.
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
		UserApp.LogD(TAG, "销毁广告数据");
	}

	@Override
	public void sendAdapterCancel() {
		
	}

}
