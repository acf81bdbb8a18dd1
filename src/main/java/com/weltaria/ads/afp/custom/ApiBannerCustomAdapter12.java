/*
 * Connects one banner ad source to the mediation base class. startRequestAd reads an app id and
 * placement id from JSON config, builds a DBTBView wired to bannerListener, registers an empty
 * RelativeLayout container with the base class and starts the request. The banner enters that
 * container, and success is reported upward, only when the listener's onDisplayed runs. A null
 * activity, onRecieveFailed or any setup exception reports failure instead. Three static counters,
 * shared by all instances of this class, feed debug logs.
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

public class ApiBannerCustomAdapter12 extends MMUBannerCustomAdapter{
    public static final int ID = 468;
    private final static String TAG = "API Banner";
    private final static int ADAPTERID = 14;

    /**
     * Replaced on every startRequestAd call; onDisplayed adds this field, not the callback's view
     * argument, to the container.
     */
    private DBTBView banner;

    private Activity activity;
    private RelativeLayout bannerLayout = null;
    private RelativeLayout.LayoutParams bannerLayoutParams = null;
    /**
     * Per-class totals across all instances: requests started without throwing, displays and
     * clicks, each logged right after it is incremented.
     */
    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;

    public ApiBannerCustomAdapter12(MMUConfigInterface paramMMUConfigInterface,
                                   SDKEntity.Ration paramRation) {
        super(paramMMUConfigInterface, paramRation);
    }

    @Override
    public void startRequestAd() {
        activity = getMMUActivity();
        if (getMMUActivity() == null) {
            notifyMMUAdRequestAdFail();
        }else {
            try {
                // getAPPID() must return a JSON object string; bad JSON or a missing APPID or
                // PLACEMENTID key throws JSONException, which the catch below turns into a failure
                // notice.
                JSONObject object = new JSONObject(getAPPID());
                UserApp.LogD(TAG, "请求数据" + object);
                String mAppId = object.getString("APPID");
                String mPlacementId = object.getString("PLACEMENTID");

                //===========请求Banner广告===================
                banner = new DBTBView(activity, ADAPTERID ,mAppId, mPlacementId);
                banner.setmListener(bannerListener);
                //===========设置Banner广告显示的位置,水平居中===================
                final DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = (WindowManager) activity
                        .getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(dm);
                // Pixel height of 50 density-independent units, rounded: at density 2.0, 100 * 2.0
                // / 2 + 0.5 = 100.5, cast to 100; at density 1.5, 75.5 becomes 75.
                int height = (int) ((100 * dm.density) / 2 + 0.5f);//广告的高度
                bannerLayoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, height);
                bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                bannerLayout = new RelativeLayout(activity);
                // Only the empty container is registered here. The container and its params are
                // both set before request() runs, and onDisplayed later adds the banner into it.
                addAdView(bannerLayout);
                banner.request();

                // Reached only if every step above, including request(), returned without
                // throwing.
                totalCount++;
                UserApp.LogD(TAG,"请求总次数" + totalCount);

            } catch (Exception e) {
                UserApp.LogD(TAG, "error = " + e);
                notifyMMUAdRequestAdFail();
            }
        }
    }

    @Override
    public void onFinishClearCache() {
        UserApp.LogD("API Banner", "移除布局");
    }

    DBTListener bannerListener = new DBTListener() {

        /**
         * 获得广告对象成功
         */
        @Override
        public void onRecievedSuccess(View view) {
            // Receiving an ad is not reported upward; success waits for onDisplayed.
            UserApp.LogD(TAG, "mobgi banner onRecievedSuccess");
        }

        /**
         * 获得广告对象失败
         */
        @Override
        public void onRecieveFailed(View view, String error) {
            UserApp.LogD(TAG, "mobgi banner onRecieveFailed");
            notifyMMUAdRequestAdFail();
        }

        /**
         * 广告成功展示
          */
        @Override
        public void onDisplayed(View view) {
            bannerLayout.addView(banner,bannerLayoutParams);
            UserApp.LogD(TAG, "mobgi banner onDisplayed");
            successCount++;
            UserApp.LogD(TAG,"显示Banner" + successCount);
            // Success is reported only after the banner is in the container.
            notifyMMUAdRequestAdSuccess();
        }

        @Override
        public void onClosedAd(View view) {
            UserApp.LogD(TAG, "mobgi banner onClosedAd");
        }

        @Override
        public void onSpreadPrepareClosed() {
            UserApp.LogD(TAG, "mobgi banner onClosedAdDetails");
        }

        @Override
        public void onClicked(View view) {
            // The click is reported upward before the local count is bumped.
            notifyMMUAdClicked();
            UserApp.LogD("AdsMOGO SDK", "mobgi banner onClicked");
            clickCount++;
            UserApp.LogD(TAG,"点击广告" + clickCount);
        }
    };

}
