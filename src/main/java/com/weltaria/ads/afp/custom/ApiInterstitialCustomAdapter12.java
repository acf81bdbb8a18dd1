/*
 * Connects one ad source to the MMU interstitial adapter flow. startRequestAd reads APPID and
 * PLACEMENTID from the JSON config, creates a DBTIView with ADAPTERID 14 and asks it to load.
 * startShowAd then shows the view stored by that request, so the call order is request before
 * show. Load, display, click and close events reach the MMU side through the instertitialListener
 * field, which also updates static log counters.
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

public class ApiInterstitialCustomAdapter12 extends MMUInterstitialCustomAdapter {


	/**
	 * Public id 468; the separate ADAPTERID is what DBTIView is built with.
	 */
	public static final int ID = 468;
	private final static String TAG = "API Instertitial";
	/**
	 * Written only by startRequestAd; while it is null, startShowAd takes its failure path.
	 */
	private DBTIView instertitial;
	private Activity activity;
	private static final int ADAPTERID = 14;

	public ApiInterstitialCustomAdapter12(
			MMUConfigInterface adConfigInterface, SDKEntity.Ration adsSource) {
		super(adConfigInterface, adsSource);
	}

	/**
	 * Static counters shared by all instances of this class, apart from those in sibling adapters;
	 * they are used only in log output.
	 */
	static  int  totalCount =0;
	static  int  successCount =0;
	static  int  clickCount =0;

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (activity == null) {
			notifyMMUAdRequestAdFail();
			return;
		}
		try {
			// A non-JSON config string, or one lacking either key, throws and falls into the catch
			// as a request failure.
			JSONObject jo = new JSONObject(getAPPID());
			UserApp.LogD(TAG, "请求数据" + jo);
			String APPID = jo.getString("APPID");
			String PLACEMENTID = jo.getString("PLACEMENTID");

			{
				instertitial = new DBTIView(activity,ADAPTERID,APPID,PLACEMENTID);
				instertitial.setmListener(instertitialListener);
				instertitial.request();
			}

			// Incremented only after request() returns normally.
			totalCount++;
			UserApp.LogD(TAG,"请求总次数" + totalCount);
		} catch (Exception e) {
			e.printStackTrace();
			notifyMMUAdRequestAdFail();
		}
	}

	@Override
	public void startShowAd() {
		Activity activity = getMMUActivity();
		// A null or finishing activity, or no view yet, is reported as a request failure instead
		// of showing.
		if (activity == null || activity.isFinishing() || instertitial == null) {
			notifyMMUAdRequestAdFail();
			return;
		}

		if (instertitial != null) {
			instertitial.show();
			UserApp.LogD(TAG, "展示广告数据");
		}
	}

	@Override
	public void sendAdapterCancel() {

	}

	@Override
	public void onFinishClearCache() {
		UserApp.LogD(TAG,"销毁广告数据");
	}


	/** InterstitialListener 回调 */
	DBTListener instertitialListener = new DBTListener() {

		@Override
		public void onClicked(View view) {
			UserApp.LogD(TAG, "onClicked");
			notifyMMUAdClicked();
			clickCount++;
			UserApp.LogD(TAG, "点击广告次数:"+clickCount);

		}

		@Override
		public void onDisplayed(View view) {

			UserApp.LogD(TAG, "onDisplayed");
			notifyMMUAdShowSuccess();
			successCount++;
			UserApp.LogD(TAG, "显示次数"+successCount);

		}

		@Override
		public void onRecievedSuccess(View view) {
			UserApp.LogD(TAG, "onRecievedSuccess");
			notifyMMUAdRequestAdSuccess();

			// Logs the request total without changing it; successCount tracks displays, not loads.
			UserApp.LogD(TAG, "请求总次数"+totalCount);

		}

		@Override
		public void onRecieveFailed(View view, String fail) {
			UserApp.LogD(TAG, "onRecieveFailed");
			// The fail message is ignored apart from the log line above it.
			notifyMMUAdRequestAdFail();
		}

		@Override
		public void onClosedAd(View view) {
			UserApp.LogD(TAG, "onClosedAd");
			notifyMMUAdCloseed();
		}

		@Override
		public void onSpreadPrepareClosed() {
			UserApp.LogD(TAG, "onSpreadPrepareClosed");
		}
	};
}
