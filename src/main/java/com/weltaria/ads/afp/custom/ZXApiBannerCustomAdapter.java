/*
 * Connects a DBTBView banner to the MMU banner adapter framework with adapter id 2 and ID 463.
 * startRequestAd parses APPID and PLACEMENTID from the getAPPID JSON, builds the DBTBView and
 * prepares full-width layout params. It then gives an empty RelativeLayout to addAdView and calls
 * request(). bannerListener.onDisplayed places the banner in that container and is the only place
 * request success is reported, so a banner that is received but never displayed is never reported
 * as a success. The static counters are shared by every instance.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUBannerCustomAdapter;
import com.weltaria.adsapi.DBTBView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.common.UserApp;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class ZXApiBannerCustomAdapter extends MMUBannerCustomAdapter{
	private static final String TAG = "API Banner";
	static int totalCount = 0;
	static int successCount = 0;
	static int clickCount = 0;
	public static final int ID = 463;
	private DBTBView banner;
	private static final int ADAPTERID = 2;
	/**
	 * Container visible to the framework, created on each request; null until startRequestAd
	 * reaches it.
	 */
	private RelativeLayout bannerLayout = null;
	private RelativeLayout.LayoutParams bannerLayoutParams = null;
	private Activity activity;
	
	public ZXApiBannerCustomAdapter(MMUConfigInterface paramMMUConfigInterface, SDKEntity.Ration ration) {
			super(paramMMUConfigInterface, ration);
	}
	
	DBTListener bannerListener = new DBTListener() {
		
		@Override
		public void onRecievedSuccess(View view) {
			UserApp.LogD(TAG, "mobgi banner onRecievedSuccess");
		}
		
		@Override
		public void onRecieveFailed(View view, String error) {
			UserApp.LogD(TAG, "mobgi banner onRecieveFailed");
			notifyMMUAdRequestAdFail();
		}
		
		@Override
		public void onClosedAd(View view) {
			UserApp.LogD(TAG, "mobgi banner onClosedAd");
		}
		
		@Override
		public void onClicked(View view) {
			notifyMMUAdClicked();
			UserApp.LogD("AdsMOGO SDK", "mobgi banner onClicked");
			clickCount += 1;
			UserApp.LogD(TAG, "点击广告" + clickCount);
		}

		@Override
		public void onSpreadPrepareClosed() {
            UserApp.LogD(TAG, "mobgi banner onClosedAdDetails");
		}

		@Override
		public void onDisplayed(View view) {

			// Both attaching the banner and reporting request success wait for onDisplayed. They use
			// bannerLayout and bannerLayoutParams, which startRequestAd sets before request().
			bannerLayout.addView(banner, bannerLayoutParams);
			UserApp.LogD(TAG, "mobgi banner onDisplayed");
			successCount += 1;
			UserApp.LogD(TAG, "显示Banner" + successCount);
			notifyMMUAdRequestAdSuccess();
		}
	};
	@Override
	public void startRequestAd() {

		activity = getMMUActivity();
		if(getMMUActivity() == null){
			notifyMMUAdRequestAdFail();
		}else{
			try {
				JSONObject json = new JSONObject(getAPPID());
				UserApp.LogD(TAG,"请求数据" + json);
				String appid = json.getString("APPID");
				String placementid = json.getString("PLACEMENTID");
				banner = new DBTBView(activity, ADAPTERID, appid, placementid);
				banner.setmListener(bannerListener);
				// The height in pixels is density * 50 plus 0.5, truncated. Density 2.625 gives
				// 131.75, which becomes 131, and density 2.75 gives 138.
				DisplayMetrics dm = new DisplayMetrics();
				((WindowManager)this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
				// full width, 50dp high, centred horizontally
				this.bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(dm.density * 100.0F / 2.0F + 0.5F));   
				this.bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				this.bannerLayout = new RelativeLayout(activity);
				// The container is handed over before request(), so onDisplayed only has to fill
				// it.
				addAdView(bannerLayout);
				banner.request();
				// Not counted when request() throws.
				totalCount += 1;
				UserApp.LogD(TAG,"请求总次数" + totalCount);
			} catch (Exception e) {

				// Any exception from config parsing, the display lookup or request() reports a
				// request failure; after a throw from request() the container remains added.
				UserApp.LogD(TAG, "error = " + e);
				notifyMMUAdRequestAdFail();
			}
		}
	}

	@Override
	public void onFinishClearCache() {

		// Only logs; nothing is removed here and the fields keep their values.
		UserApp.LogD(TAG, "移除布局");
	}
	

}
