/*
 * Adapts a splash ad from DBTSView to the MMU welcome custom adapter contract. startRequestAd
 * creates a local DBTSView from the APPID and PLACEMENTID in getAPPID() and requests it. From then
 * on SplashListener alone reports back, mapping failure, display, close and click onto the
 * matching notifyMMU calls. The view is not stored, so those callbacks are the adapter's only link
 * to it.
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

public class InMobiApiSplashCustomAdapter extends MMUWelcomeCustomAdapter {

	/**
	 * Static and shared by all instances; totalCount counts closes here, since only onClosedAd
	 * increments it.
	 */
	static int totalCount = 0, successCount = 0, clickCount = 0;
	private Activity activity;

	private static final int ADAPTERID = 10;
	public static final int ID = 462;

	private final static String TAG = "API splash";

	public InMobiApiSplashCustomAdapter(MMUConfigInterface mmuConfigInterface, SDKEntity.Ration ration) {
		super(mmuConfigInterface, ration);
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
		} else {
			try {
				// getAPPID() must be JSON with the string keys APPID and PLACEMENTID. A parse
				// error or a missing key is caught below and reported as a request failure.
				JSONObject jsonObject = new JSONObject(getAPPID());
				UserApp.LogD(TAG, "请求数据" + jsonObject);
				String re = jsonObject.getString("APPID");
				String re1 = jsonObject.getString("PLACEMENTID");
				// Only a local holds the view, so this class keeps no reference once the method
				// returns.
				DBTSView splash = new DBTSView(activity, ADAPTERID, re, re1);
				splash.setmListener(SplashListener);
				splash.request();
			} catch (Exception e) {
				e.printStackTrace();
				UserApp.LogD(TAG, "error msg:" + e.toString());
				notifyMMUAdRequestAdFail();
			}
		}
	}

	@Override
	public void onFinishClearCache() {
		UserApp.LogD(TAG, "关闭广告");
	}

	/** splashlistener **/
	DBTListener SplashListener = new DBTListener() {

		@Override
		public void onSpreadPrepareClosed() {
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			notifyMMUAdRequestAdFail();
		}

		// Receipt is not reported to MMU; this splash path signals success only via
		// notifyMMUAdShowSuccess in onDisplayed.
		@Override
		public void onRecievedSuccess(View view) {
		}

		@Override
		public void onDisplayed(View view) {
			notifyMMUAdShowSuccess();
			successCount++;
			UserApp.LogD(TAG, "显示广告:" + successCount);
		}

		// Close is forwarded to MMU first, then counted for the log.
		@Override
		public void onClosedAd(View view) {
			notifyMMUAdCloseed();
			totalCount++;
			UserApp.LogD(TAG, "关闭广告:" + totalCount);
		}

		@Override
		public void onClicked(View view) {
			notifyMMUAdClicked();
			UserApp.LogD("AdsMOGO SDK", "mobgi banner onClicked");
			clickCount++;
			UserApp.LogD(TAG, "点击广告" + clickCount);
		}

	};

}
