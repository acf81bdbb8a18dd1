/*
 * Adapts a DBTSView splash ad to the mediation welcome-adapter lifecycle. startRequestAd reads
 * APPID and PLACEMENTID from the JSON string returned by getAPPID, creates the view, attaches the
 * listener and starts the request. The adapter keeps no reference to the view. Only the
 * DBTListener callbacks connect it back to the adapter, turning failure, display, close and click
 * into notifyMMU calls. Static counters shared by all instances are used only for log lines. Here
 * totalCount counts closed splash ads, not requests.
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

public class ZXApiSplashCustomAdapter extends MMUWelcomeCustomAdapter {
	private static final int ADAPTERID = 2; // 合作方开屏广告的id号，定义自己方法私有的id号。
	public static final int ID = 463;
	private static final String TAG = "API " + "splash";
	private Activity activity;
	static int totalCount=0;
	static int successCount=0;
	static  int clickCount=0;
	public ZXApiSplashCustomAdapter(MMUConfigInterface configinterface,
                                        SDKEntity.Ration paramRation) {
		super(configinterface, paramRation);
	}

	@Override
	public void startRequestAd() {	
activity = getMMUActivity();

		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
			return;
		}
		try {
			// A missing key or malformed JSON throws; the catch below logs it and reports a
			// request failure.
			JSONObject jsonObject = new JSONObject(getAPPID());
			UserApp.LogD(TAG, "请求数据"
					+ jsonObject);
			String app_id = jsonObject.getString("APPID");
			String placementId = jsonObject.getString("PLACEMENTID");
			// This is a local variable only, so after this method returns the adapter can no
			// longer reach the view.
			DBTSView apiSplashView = new DBTSView(activity, ADAPTERID,
					app_id, placementId);
			// The listener is set before request(), so failures raised during the request can
			// reach it.
			apiSplashView.setmListener(SplashListener);
			apiSplashView.request();
		} catch (Exception e) {
			e.printStackTrace();
			UserApp.LogD(TAG, "error msg:"+e.toString());
			notifyMMUAdRequestAdFail();
		}
	}

	@Override
	public void onFinishClearCache() {
		UserApp.LogD(TAG, "关闭广告");
		// 关闭广告的流程
	}

	/**
	 * 接口监听
	 */
	DBTListener SplashListener = new DBTListener() {
		@Override
		public void onSpreadPrepareClosed() {
		}
		@Override
		public void onRecieveFailed(View view, String error) {
			notifyMMUAdRequestAdFail();
		}
		@Override
		public void onRecievedSuccess(View view) {
			// 广告请求成功
		}
		@Override
		public void onDisplayed(View view) {
			notifyMMUAdShowSuccess();
			successCount++;
			UserApp.LogD(TAG, "显示广告:"+successCount);
			/*  开屏广告展示*/
		}
		@Override
		public void onClosedAd(View view) {
			notifyMMUAdCloseed();
			/* 关闭开屏广告*/
			totalCount++;
			UserApp.LogD(TAG, "关闭广告:"+totalCount);
		}
		@Override
		public void onClicked(View view) {
			notifyMMUAdClicked();
			UserApp.LogD("AdsMOGO SDK", "mobgi banner onClicked");
			clickCount++;
			UserApp.LogD(TAG, "点击广告"+clickCount);
			// 开屏广告点击
		}
	};

}
