/*
 * Adapts the DBTIView interstitial to the mediation adapter lifecycle. startRequestAd reads APPID
 * and PLACEMENTID from the JSON string returned by getAPPID, builds a DBTIView, attaches the
 * listener and starts loading. startShowAd later calls show on that same instance. The anonymous
 * DBTListener turns each DBTIView event into the matching notifyMMU call. Static counters, shared
 * by every instance of this class, count requests, displays and clicks for log lines only.
 * startShowAd relies on an earlier startRequestAd; without one, instertitial is null and a request
 * failure is reported instead.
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

public class ZXApiInterstitialCustomAdapter extends MMUInterstitialCustomAdapter {
	private static final int ADAPTERID = 2; // 合作方插屏广告的id号，定义自己方法私有的id号。
	public static final int ID = 463;
	private static final String TAG = "API " + "Instertitial";

	private DBTIView instertitial;
	private Activity activity;
	/**
	 * These static counters are shared across all adapter instances and are never reset, so they
	 * total over the whole process.
	 */
	static int totalCount=0;
	static int successCount=0;
	static  int clickCount=0;
	public ZXApiInterstitialCustomAdapter(MMUConfigInterface configinterface,
			SDKEntity.Ration paramRation) {
		super(configinterface, paramRation);
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (activity == null) {
			notifyMMUAdRequestAdFail();
			return;
		}
		try {
			// getString throws when a key is missing, and a malformed string makes this
			// constructor throw; both are caught below and reported as a request failure.
			JSONObject jsonObject = new JSONObject(getAPPID());
			UserApp.LogD(
					TAG, "请求数据"
							+ jsonObject);
			String app_id = jsonObject.getString("APPID");
			String placementId = jsonObject.getString("PLACEMENTID");
			
			/**
			 * 创建并配置插屏广告
			 */
			instertitial = new DBTIView(activity, ADAPTERID, app_id, placementId);
			// The listener must be set before request(), because DBTIView calls it without a null
			// check and may call it synchronously, for example onRecieveFailed when there is no
			// network.
			instertitial.setmListener(instertitialListener);	
			instertitial.request();
			// This counts only requests whose request() call returned without throwing.
			totalCount++;
			UserApp.LogD(TAG, "请求总次数" + totalCount);
		} catch (Exception e) {
			e.printStackTrace();
			notifyMMUAdRequestAdFail();
		}
	}

	@Override
	public void sendAdapterCancel() {// 取消请求
	}

	@Override
	public void startShowAd() {
		Activity activity = getMMUActivity();
		// A finishing activity, or a show with no earlier request, is reported through the
		// request-fail notification.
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
	public void onFinishClearCache() {
		UserApp.LogD(TAG, "销毁广告数据");
	}
	/**
	 * This is initialised when the adapter is constructed, so it already exists when
	 * startRequestAd passes it to DBTIView.
	 */
	DBTListener instertitialListener =new DBTListener() {
		@Override
		public void onSpreadPrepareClosed() {
			UserApp.LogD(TAG, "onSpreadPrepareClosed"); 
		}
		@Override
		public void onRecieveFailed(View view, String error) {
			UserApp.LogD(TAG, "onRecieveFailed");
			notifyMMUAdRequestAdFail();
			// 广告请求失败
		}
		@Override
		public void onRecievedSuccess(View view) {
			UserApp.LogD(TAG, "onRecievedSuccess");
			// Reporting the fill lets the mediation layer call startShowAd next.
			notifyMMUAdRequestAdSuccess();
			UserApp.LogD(TAG, "请求总次数" + totalCount);
			// 广告请求成功
		}
		@Override
		public void onDisplayed(View view) {
			UserApp.LogD(TAG, "onDisplayed");
			// DBTIView raises onDisplayed from its ShowAPI step, which follows show() once the ad
			// has loaded.
			notifyMMUAdShowSuccess();
			successCount++;
			UserApp.LogD(TAG, "显示次数" + successCount);
			// 广告展示
		}
		@Override
		public void onClosedAd(View view) {
			UserApp.LogD(TAG, "onClosedAd");
			notifyMMUAdCloseed();
			// 广告关闭
		}
		@Override
		public void onClicked(View view) {
			UserApp.LogD(TAG, "onClicked");
			notifyMMUAdClicked();
			clickCount++;
			UserApp.LogD(TAG, "点击广告次数:"+clickCount);
			// 广告点击
		}
	};
}
