/*
 * Adapts a banner ad from DBTBView to the MMU banner custom adapter contract. startRequestAd reads
 * APPID and PLACEMENTID from getAPPID(), creates the banner with ADAPTERID and builds layout
 * params from screen density. It then gives MMU an empty RelativeLayout through addAdView and
 * issues the request. bannerListener.onDisplayed later places the banner in that container and
 * reports request success. The listener uses the banner, bannerLayout and bannerLayoutParams
 * fields that startRequestAd sets.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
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

public class JKApiBannerCustomAdapter extends MMUBannerCustomAdapter {

	/**
	 * Static, shared across all instances of this class and used only in log output.
	 */
	static int totalCount = 0, successCount = 0, clickCount = 0;
	private RelativeLayout bannerLayout = null;
	private RelativeLayout.LayoutParams bannerLayoutParams = null;
	private DBTBView banner;
	private Activity activity;

	private static final int ADAPTERID = 7;
	public static final int ID = 459;
	private final static String TAG = "API Banner";

	public JKApiBannerCustomAdapter(MMUConfigInterface mmuConfigInterface,
			SDKEntity.Ration ration) {
		super(mmuConfigInterface, ration);
	}

	@Override
	public void startRequestAd() {
		activity = getMMUActivity();
		if (getMMUActivity() == null) {
			notifyMMUAdRequestAdFail();
		} else {
			try {
				JSONObject jsonObject = new JSONObject(getAPPID());
				UserApp.LogD(TAG, "请求数据" + jsonObject);
				String re = jsonObject.getString("APPID");
				String re1 = jsonObject.getString("PLACEMENTID");
				banner = new DBTBView(activity, ADAPTERID, re, re1);
				banner.setmListener(bannerListener);

				DisplayMetrics dm = new DisplayMetrics();
				WindowManager wm = (WindowManager) activity
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				display.getMetrics(dm);
				// Pixel height for 50 density-independent units, rounded by the +0.5 and the int
				// cast: density 1.5 gives 75.5, cast to 75 px; density 2.0 gives 100.5, cast to
				// 100 px.
				float shdtnew = 100.0f * dm.density / 2 + 0.5f;

				bannerLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, (int) shdtnew);

				bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				bannerLayout = new RelativeLayout(activity);

				// MMU receives the container while it is still empty; the banner view joins it
				// only in onDisplayed.
				addAdView(bannerLayout);
				banner.request();
				totalCount++;
				UserApp.LogD(TAG, "请求总次数" + totalCount);
			} catch (Exception e) {
				// Catches failures from JSON parsing, display lookup or view creation; the request
				// counter is not incremented on this path.
				UserApp.LogD(TAG, "error = " + e);
				notifyMMUAdRequestAdFail();
			}
		}
	}

	@Override
	public void onFinishClearCache() {
		UserApp.LogD(TAG, "移除布局");
	}

	/** bannerlistener **/
	DBTListener bannerListener = new DBTListener() {

		@Override
		public void onSpreadPrepareClosed() {
			UserApp.LogD(TAG, "mobgi banner onClosedAdDetails");
		}

		@Override
		public void onRecieveFailed(View view, String error) {
			UserApp.LogD(TAG, "mobgi banner onRecieveFailed");
			notifyMMUAdRequestAdFail();
		}

		// Receipt is only logged; MMU learns of success in onDisplayed.
		@Override
		public void onRecievedSuccess(View view) {
			UserApp.LogD(TAG, "mobgi banner onRecievedSuccess");
		}

		// Success is reported only once the banner is displayed and attached with the
		// density-based params, so a received but undisplayed banner never reports success.
		@Override
		public void onDisplayed(View view) {
			bannerLayout.addView(banner, bannerLayoutParams);
			UserApp.LogD(TAG, "mobgi banner onDisplayed");
			successCount++;
			UserApp.LogD(TAG, "显示Banner" + successCount);
			notifyMMUAdRequestAdSuccess();
		}

		// Banner close is only logged; MMU gets no notification.
		@Override
		public void onClosedAd(View view) {
			UserApp.LogD(TAG, "mobgi banner onClosedAd");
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
