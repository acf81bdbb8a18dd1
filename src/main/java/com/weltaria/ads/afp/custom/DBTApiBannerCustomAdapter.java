/*
 * Requests a banner through a DBTBView and places it inside a RelativeLayout that is handed to the
 * inherited addAdView. startRequestAd parses APPID and PLACEMENTID from the JSON that getAPPID
 * returns, builds the view with ADAPTERID 6, registers the empty container before calling request,
 * then counts the request. The banner view is put into the container only when onDisplayed fires,
 * and that is also where success is reported. A null activity, any exception during setup, or
 * onRecieveFailed reports failure.
 */
package com.weltaria.ads.afp.custom;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.alimama.config.MMUConfigInterface;
import com.alimama.config.custom.MMUBannerCustomAdapter;
import com.weltaria.adsapi.DBTBView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.common.UserApp;
import com.taobao.newxp.network.SDKEntity;

import org.json.JSONObject;

public class DBTApiBannerCustomAdapter extends MMUBannerCustomAdapter {
    private static final String TAG = "API Banner";
    public static final int ID = 464;
    private DBTBView banner;
    private Activity activity;
    private RelativeLayout bannerLayout = null;
    private RelativeLayout.LayoutParams bannerLayoutParams = null;
    /**
     * These counters are static, so every instance adds to the same counts; here totalCount counts
     * requests, successCount counts displays and clickCount counts clicks.
     */
    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;

    private static final int ADAPTERID = 6;

    public DBTApiBannerCustomAdapter(MMUConfigInterface mMUConfigInterface, SDKEntity.Ration ration) {
        super(mMUConfigInterface, ration);
    }

    @Override
    public void startRequestAd() {

        activity = getMMUActivity();
        if(getMMUActivity()==null){
            notifyMMUAdRequestAdFail();
            return;
        }

        try {
            JSONObject data = new JSONObject(getAPPID());
            UserApp.LogD(TAG, "请求数据"+data);

            String mAppId = data.getString("APPID");
            String mapId = data.getString("PLACEMENTID");

            banner = new DBTBView(activity, ADAPTERID, mAppId,mapId);
            banner.setmListener(bannerListener);
            DisplayMetrics dm = new DisplayMetrics();
            // The screen density converts 50dp to pixels, and adding 0.5 before the int cast
            // rounds to the nearest value: density 2.0 gives 100.5, cast to 100 px, and density
            // 1.5 gives 75.5, cast to 75 px.
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // 50dp high, full width
            bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    (int) (50 * dm.density + 0.5F));
            bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            bannerLayout = new RelativeLayout(activity);
            // The empty container is registered before request, so it is already in place when
            // onDisplayed puts the banner view into it.
            addAdView(bannerLayout);
            banner.request();
            // The count goes up only when request returns without throwing; an exception skips it
            // and goes to the failure report.
            totalCount++;
            UserApp.LogD(TAG,"请求总次数"+totalCount);
        } catch (Exception e) {
            UserApp.LogD(TAG,"error = "+e);
            notifyMMUAdRequestAdFail();

        }


    }
    DBTListener bannerListener = new DBTListener() {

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
        public void onDisplayed(View view) {
            // This uses the layout params built in startRequestAd; the banner joins the container
            // only after the view reports that it is shown, and success is then reported.
            bannerLayout.addView(banner, bannerLayoutParams);
            UserApp.LogD(TAG,"mobgi banner onDisplayed");
            successCount++;
            UserApp.LogD(TAG,"显示Banner"+successCount);
            notifyMMUAdRequestAdSuccess();
        }

        @Override
        public void onRecieveFailed(View view, String error) {
            UserApp.LogD(TAG,"mobgi banner onRecieveFailed");
            notifyMMUAdRequestAdFail();
        }

        @Override
        public void onRecievedSuccess(View view) {
            UserApp.LogD(TAG,"mobgi banner onRecievedSuccess");

        }

        @Override
        public void onSpreadPrepareClosed() {
            UserApp.LogD(TAG,"mobgi banner onClosedAdDetails");
        }


    };

    @Override
    public void onFinishClearCache() {

        UserApp.LogD(TAG,"移除布局");
    }

}
