/*
 * Runs one splash ad request through a DBTSView and passes its callbacks on to the inherited
 * notifier methods. startRequestAd reads APPID and PLACEMENTID from the JSON string that getAPPID
 * returns, builds the view with ADAPTERID 12, attaches SplashListener, then calls request. Failure
 * is reported on a null activity, on any exception during that setup, or from onRecieveFailed.
 * Display, click and close are each reported to the base class and raise a static counter.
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

public class ApiSplashCustomAdapter10 extends MMUWelcomeCustomAdapter {
    private static final String TAG = "API splash";
    public static final int ID = 466;
    private static final int ADAPTERID = 12;
    private Activity activity;
    /**
     * These counters are static, so every instance of this class adds to the same counts for the
     * life of the process; totalCount here goes up on close.
     */
    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;


    public ApiSplashCustomAdapter10(MMUConfigInterface mMUConfigInterface, SDKEntity.Ration ration) {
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
            // A JSONException from malformed text or a missing APPID or PLACEMENTID key falls into
            // the catch, so no view is built and failure is reported instead.
            JSONObject data = new JSONObject(getAPPID());
            UserApp.LogD(TAG, "请求数据"+data);
            String mAppId = data.getString("APPID");
            String mapId = data.getString("PLACEMENTID");
            DBTSView splash=new DBTSView(activity,ADAPTERID,mAppId,mapId);
            splash.setmListener(SplashListener);
            splash.request();
        } catch (Exception e) {
            e.printStackTrace();
            UserApp.LogD(TAG,"error msg:"+e.toString());
            notifyMMUAdRequestAdFail();
        }
    }
    DBTListener SplashListener = new DBTListener() {
        @Override
        public void onClicked(View view) {
            notifyMMUAdClicked();
            UserApp.LogD("AdsMOGO SDK", "mobgi banner onClicked");
            clickCount++;
            UserApp.LogD(TAG,"点击广告"+clickCount);
        }

        @Override
        public void onClosedAd(View view) {
            notifyMMUAdCloseed();
            totalCount++;
            UserApp.LogD(TAG,"关闭广告:"+totalCount);
        }

        @Override
        public void onDisplayed(View view) {
            notifyMMUAdShowSuccess();
            successCount++;
            UserApp.LogD(TAG,"显示广告:"+successCount);
        }

        @Override
        public void onRecieveFailed(View view, String error) {
            notifyMMUAdRequestAdFail();
        }

        // Left empty: success is reported from onDisplayed through notifyMMUAdShowSuccess, not on
        // receipt.
        @Override
        public void onRecievedSuccess(View view) {
        }

        @Override
        public void onSpreadPrepareClosed() {

        }
    };

    @Override
    public void onFinishClearCache() {
        UserApp.LogD(TAG,"关闭广告");

    }
}
