/*
 * Connects a DBTSView splash ad to the MMU welcome-adapter lifecycle. startRequestAd parses the
 * JSON config, builds the view with SplashListener, and requests it in one step. No field keeps
 * the view, so later events reach MMU only through the listener. The listener reports failure,
 * show success, click and close; a load success is ignored.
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

public class AdViewApiSplashCustomAdapter extends MMUWelcomeCustomAdapter {

    private static final String TAG = "API splash";
    private static final int ADAPTERID = 9;
    public static final int ID = 461;
    /**
     * Cached for the request only; no other method here reads it.
     */
    private Activity activity;
    /**
     * Static counters shared by all instances: successCount counts displays, clickCount counts
     * clicks, and totalCount counts closes.
     */
    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;

    public AdViewApiSplashCustomAdapter(MMUConfigInterface aAdFeedAFPConfig,
                                        SDKEntity.Ration aRation) {
        super(aAdFeedAFPConfig, aRation);
    }

    @Override
    public void startRequestAd() {
        activity = getMMUActivity();
        if (getMMUActivity() == null) {
            notifyMMUAdRequestAdFail();
            return;
        }
        try {
            // The config must be JSON with "APPID" and "PLACEMENTID" keys. Any exception from
            // parsing or the request is logged and reported as a request failure.
            JSONObject data = new JSONObject(getAPPID());
            UserApp.LogD(TAG, "请求数据" + data);
            final String APPID = data.getString("APPID");
            final String PLACEMENTID = data.getString("PLACEMENTID");
            // The view is held only by this local variable, so this adapter cannot reach it after
            // the method returns.
            DBTSView splash = new DBTSView(activity, ADAPTERID, APPID, PLACEMENTID);
            splash.setmListener(SplashListener);
            splash.request();
        } catch (Exception e) {
            e.printStackTrace();
            UserApp.LogD(TAG,"error msg:" + e.toString());
            notifyMMUAdRequestAdFail();
        }
    }

    @Override
    public void onFinishClearCache() {
        UserApp.LogD(TAG,"关闭广告");
    }

    DBTListener SplashListener = new DBTListener() {

        @Override
        public void onRecievedSuccess(View view) {

        }

        @Override
        public void onRecieveFailed(View view, String error) {
            notifyMMUAdRequestAdFail();
        }

        @Override
        public void onDisplayed(View view) {
            // Show success is reported before the display counter is bumped.
            notifyMMUAdShowSuccess();
            successCount++;
            UserApp.LogD(TAG,"显示广告:"+successCount);
        }

        @Override
        public void onClicked(View view) {
            notifyMMUAdClicked();
            UserApp.LogD("AdsMOGO SDK", "mobgi banner onClicked");
            clickCount++;
            UserApp.LogD(TAG,"点击广告" + clickCount);
        }

        @Override
        public void onClosedAd(View view) {
            // Closing is forwarded first, then counted in totalCount.
            notifyMMUAdCloseed();
            totalCount++;
            UserApp.LogD(TAG,"关闭广告:"+totalCount);
        }

        @Override
        public void onSpreadPrepareClosed() {

        }

    };

}
