/*
 * Connects a DBTBView banner to the MMU banner-adapter lifecycle. startRequestAd reads APPID and
 * PLACEMENTID from the JSON config string and builds the view with bannerListener. It then creates
 * an empty RelativeLayout, hands that to addAdView, and calls request(). The listener puts the
 * banner into that container only in onDisplayed and reports success there. A setup exception or
 * onRecieveFailed reports failure instead.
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

public class AdViewApiBannerCustomAdapter extends MMUBannerCustomAdapter {

    private static final String TAG = "API Banner";
    /**
     * Passed as the second DBTBView constructor argument; ID is not read anywhere in this class.
     */
    private static final int ADAPTERID = 9;
    public static final int ID = 461;
    /**
     * Replaced on every startRequestAd, so onDisplayed adds whichever view the latest request
     * created.
     */
    private DBTBView banner;


    private RelativeLayout bannerLayout = null;
    private RelativeLayout.LayoutParams bannerLayoutParams = null;
    private Activity activity;

    /**
     * Static, so shared by every instance of this class in the process and never reset; here they
     * only feed log messages.
     */
    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;


    public AdViewApiBannerCustomAdapter(MMUConfigInterface aAdFeedAFPConfig,
                                        SDKEntity.Ration aRation) {
        super(aAdFeedAFPConfig, aRation);
    }

    @Override
    public void startRequestAd() {
        activity = getMMUActivity();
        // With no activity, failure is reported before any view or container is created.
        if (getMMUActivity() == null) {
            notifyMMUAdRequestAdFail();
            return;
        }
        try {
            // getAPPID must hold a JSON object string, not a bare id; non-JSON text or a missing
            // key throws, and the catch below reports failure.
            JSONObject data = new JSONObject(getAPPID());
            UserApp.LogD(TAG, "请求数据" + data);
            final String APPID = data.getString("APPID");
            final String PLACEMENTID = data.getString("PLACEMENTID");

            banner = new DBTBView(activity, ADAPTERID, APPID, PLACEMENTID);
            banner.setmListener(bannerListener);

            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(dm);

            // The height is 50dp rounded to the nearest pixel: density 3.0 gives 150 + 0.5 =
            // 150.5, which the int cast cuts to 150 px.
            float bannerH = 100f * dm.density;
            bannerH /= 2;
            bannerH += 0.5f;

            bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) bannerH);
            bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            bannerLayout = new RelativeLayout(activity);
            // The container is registered while still empty; the banner only joins it when
            // onDisplayed fires.
            addAdView(bannerLayout);
            // request() comes after the container and params are set, so a display callback finds
            // them ready; totalCount counts issued requests, not fills.
            banner.request();
            totalCount++;
            UserApp.LogD(TAG, "请求总次数" + totalCount);
        } catch (Exception e) {
            UserApp.LogD(TAG, "error = " + e);
            notifyMMUAdRequestAdFail();
        }
    }

    @Override
    public void onFinishClearCache() {
        UserApp.LogD(TAG,"移除布局");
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
        public void onDisplayed(View view) {
            // bannerLayout and bannerLayoutParams are set in startRequestAd before request().
            bannerLayout.addView(banner, bannerLayoutParams);
             UserApp.LogD(TAG, "mobgi banner onDisplayed");
            successCount++;
            UserApp.LogD(TAG,"显示Banner"+successCount);
            // Success is reported after the view is attached, so MMU sees a filled slot.
            notifyMMUAdRequestAdSuccess();
        }

        @Override
        public void onClicked(View view) {
            notifyMMUAdClicked();
             UserApp.LogD("AdsMOGO SDK", "mobgi banner onClicked");
            clickCount++;
            UserApp.LogD(TAG,"点击广告"+clickCount);
        }

        @Override
        public void onClosedAd(View view) {
             UserApp.LogD(TAG,"mobgi banner onClosedAd");
        }

        @Override
        public void onSpreadPrepareClosed() {
             UserApp.LogD(TAG, "mobgi banner onClosedAdDetails");
        }

    };


}
