/*
 * Connects one interstitial ad source to the mediation base class in two phases. startRequestAd
 * parses an app id and placement id from JSON config, creates a DBTIView wired to
 * instertitialListener and starts loading. The listener reports request success when the ad is
 * received and failure when it is not. startShowAd later shows the loaded ad, and the listener
 * then passes display, close and click events upward. Static counters, shared by all instances of
 * this class, feed debug logs.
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

public class ApiInterstitialCustomAdapter10 extends MMUInterstitialCustomAdapter {

    public static final int ID = 466;
    private final static String TAG = "API Instertitial";
    private final static int ADAPTERID = 12;

    private Activity activity;

    static int totalCount = 0;
    static int successCount = 0;
    static int clickCount = 0;

    /**
     * Assigned in startRequestAd once the config parses; startShowAd refuses to show while it is
     * null.
     */
    private DBTIView instertitial;
    public ApiInterstitialCustomAdapter10(MMUConfigInterface paramMMUConfigInterface,
                                         SDKEntity.Ration paramRation) {
        super(paramMMUConfigInterface, paramRation);
    }

    @Override
    public void sendAdapterCancel() {

    }

    @Override
    public void startRequestAd() {
        activity = getMMUActivity();
        if(activity == null) {
            notifyMMUAdRequestAdFail();
        }else{
            try {
                // Malformed JSON or a missing APPID or PLACEMENTID key throws JSONException, which
                // is caught below and reported as a request failure.
                JSONObject object = new JSONObject(getAPPID());
                UserApp.LogD(TAG,"请求数据" + object);
                String mAppId = object.getString("APPID");
                String mPlacementId = object.getString("PLACEMENTID");
                //===========请求插屏广告===================
                instertitial = new DBTIView(activity, ADAPTERID ,mAppId, mPlacementId);
                instertitial.setmListener(instertitialListener);
                instertitial.request();

                totalCount++;
                UserApp.LogD(TAG,"请求总次数" + totalCount);

            } catch (Exception e) {
                e.printStackTrace();
                notifyMMUAdRequestAdFail();
            }
        }
    }

    @Override
    public void startShowAd() {
        Activity localActivity = getMMUActivity();
        // A missing or finishing activity, or no ad object yet, is reported through the
        // request-failure callback rather than a show callback.
        if (localActivity == null || localActivity.isFinishing() || instertitial ==null) {
            notifyMMUAdRequestAdFail();
        }else {
            if (instertitial != null) {
                instertitial.show();
                UserApp.LogD(TAG, "展示广告数据");
            }

        }
    }

    @Override
    public void onFinishClearCache() {
        UserApp.LogD(TAG,"销毁广告数据");
    }

    DBTListener instertitialListener = new DBTListener() {

        /**
         * 加载广告成功
         */
        @Override
        public void onRecievedSuccess(View view) {
            UserApp.LogD(TAG,"onRecievedSuccess");
            // Load success is reported here, apart from display, which onDisplayed reports as show
            // success.
            notifyMMUAdRequestAdSuccess();
            UserApp.LogD(TAG,"请求总次数" + totalCount);
        }

        /**
         * 加载广告失败
         */
        @Override
        public void onRecieveFailed(View view, String error) {
            UserApp.LogD(TAG,"onRecieveFailed");
            notifyMMUAdRequestAdFail();
        }

        /**
         * 广告成功展示
          */
        @Override
        public void onDisplayed(View view) {
            UserApp.LogD(TAG,"onDisplayed");
            notifyMMUAdShowSuccess();
            successCount++;
            UserApp.LogD(TAG,"显示次数" + successCount);
        }

        @Override
        public void onClosedAd(View view) {
            UserApp.LogD(TAG,"onClosedAd");
            // Closing is passed upward; no local state is reset.
            notifyMMUAdCloseed();
        }

        @Override
        public void onSpreadPrepareClosed() {
            UserApp.LogD(TAG,"onSpreadPrepareClosed");
        }

        @Override
        public void onClicked(View view) {
            UserApp.LogD(TAG,"onClicked");
            // The click is reported upward before the local click count is bumped.
            notifyMMUAdClicked();
            clickCount++;
            UserApp.LogD(TAG,"点击广告次数:" + clickCount);
        }

    };

}
