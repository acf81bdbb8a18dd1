/*
 * Serves a banner ad inside the MMU banner adapter framework. startRequestAd parses APPID and
 * PLACEMENTID from the JSON config and creates a DBTBView wired to bannerListener. It also
 * prepares an empty RelativeLayout container and full-width, 50dp-high, horizontally centred
 * layout params, and hands the container to the framework with addAdView. Only then does it start
 * the request. The banner view joins the container later, in onDisplayed, which is also where
 * success is reported. So bannerLayout and bannerLayoutParams must be set before request() runs.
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

public class LFApiBannerCustomAdapter extends MMUBannerCustomAdapter {
    public static final int ID = 460;
    private static final String TAG = "API Banner";
    private static final int ADAPTERID = 8;
    private Activity activity;
    private RelativeLayout bannerLayout = null;
    private RelativeLayout.LayoutParams bannerLayoutParams = null;
    private DBTBView banner;
    /**
     * Static totals shared by every instance of this class, used only for log lines.
     */
    static int totalCount = 0, successCount = 0, clickCount = 0;

    public LFApiBannerCustomAdapter(MMUConfigInterface mMUConfigInterface, SDKEntity.Ration ration) {
        super(mMUConfigInterface, ration);
    }

    @Override
    public void startRequestAd() {

        activity=getMMUActivity();
        if (getMMUActivity() == null) {
            notifyMMUAdRequestAdFail();
        } else {
            try {

                // Invalid JSON or a missing APPID or PLACEMENTID key throws, and the catch below
                // turns that into one failure notice.
                JSONObject jsonObject = new JSONObject(getAPPID());
                UserApp.LogD(TAG, "请求数据" + jsonObject);
                String app = jsonObject.getString("APPID");
                String placement = jsonObject.getString("PLACEMENTID");
                banner = new DBTBView(activity, ADAPTERID, app, placement);
                banner.setmListener(bannerListener);

                // Real display metrics are needed to turn the fixed dp height below into pixels
                // for this device.
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
                // The height is 100/2 = 50 dp, rounded to pixels: density 3.0 gives 3.0*50+0.5 =
                // 150.5, cast to 150 px; density 1.5 gives 75.5, so 75 px. The width fills the
                // parent.
                bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (dm.density * 100 / 2 + 0.5f));
                bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                bannerLayout = new RelativeLayout(activity);
                // The empty container is given to the framework before request(), so the banner
                // added in onDisplayed appears in a view the framework already holds.
                addAdView(bannerLayout);
                banner.request();
                totalCount++;
                UserApp.LogD(TAG, "请求总次数" + totalCount);
            } catch (Exception e) {
                // The exception is only logged through UserApp, not printed, before failure is
                // reported.
                UserApp.LogD(TAG, "error = " + e);
                notifyMMUAdRequestAdFail();
            }
        }
    }

    @Override
    public void onFinishClearCache() {
        UserApp.LogD(TAG, "移除布局");
    }

    /**
     * Field initializer, so the listener exists before startRequestAd passes it to the banner.
     */
    DBTListener bannerListener = new DBTListener() {
        @Override
        public void onClosedAd(View view) {
            UserApp.LogD(TAG, "mobgi banner onClosedAd");
        }

        // Clicks are counted here and forwarded to the framework.
        @Override
        public void onClicked(View view) {
            notifyMMUAdClicked();
            UserApp.LogD("AdsMOGO SDK", "mobgi banner onClicked");
            clickCount++;
            UserApp.LogD(TAG, "点击广告" + clickCount);
        }

        @Override
        public void onDisplayed(View view) {
            // bannerLayout and bannerLayoutParams were assigned in startRequestAd before request()
            // was called, so they are in place when this callback follows that request.
            bannerLayout.addView(banner, bannerLayoutParams);
            UserApp.LogD(TAG, "mobgi banner onDisplayed");
            successCount++;
            UserApp.LogD(TAG, "显示Banner" + successCount);
            // Success goes to the framework only once the banner is displayed and attached;
            // onRecievedSuccess below only logs.
            notifyMMUAdRequestAdSuccess();

        }

        @Override
        public void onRecievedSuccess(View view) {
            UserApp.LogD(TAG, "mobgi banner onRecievedSuccess");

        }

        @Override
        public void onRecieveFailed(View view, String error) {
            UserApp.LogD(TAG, "mobgi banner onRecieveFailed");
            // The error text is not passed on; the framework receives only a plain failure.
            notifyMMUAdRequestAdFail();
        }

        @Override
        public void onSpreadPrepareClosed() {
            UserApp.LogD(TAG, "mobgi banner onClosedAdDetails");
        }

    };

}
