/*
 * Connects an external interstitial view to the MMU interstitial adapter framework. startRequestAd
 * reads APPID and PLACEMENTID from the configured JSON, builds a DBTIView with them and the fixed
 * ADAPTERID, and starts loading it. startShowAd later calls show on that same stored view. All
 * results arrive asynchronously through instertitialListener, which maps each view event to one
 * framework notify call. Calls must go request then show, because show gives up while instertitial
 * is still null. The static counters are shared by every instance of this class.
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

public class JKApiInterstitialCustomAdapter extends MMUInterstitialCustomAdapter {
    public static final int ID = 459;
    private static final String TAG = "API Instertitial";
    private static final int ADAPTERID = 7;
    /**
     * These counters are static, so every adapter instance in the process adds to the same totals;
     * they only feed log lines and nothing branches on them.
     */
    static int totalCount = 0, successCount = 0, clickCount = 0;

    private Activity activity;
    private DBTIView instertitial;

    public JKApiInterstitialCustomAdapter(MMUConfigInterface mMUConfigInterface, SDKEntity.Ration ration) {
        super(mMUConfigInterface, ration);
    }

    @Override
    public void startRequestAd() {
        activity = getMMUActivity();
        if (activity == null) {
            notifyMMUAdRequestAdFail();
        } else {
            try {
                // getAPPID() must hold a JSON object string; a malformed string, or a missing
                // APPID or PLACEMENTID key, throws JSONException, which the catch below reports as
                // a request failure.
                JSONObject jsonObject = new JSONObject(getAPPID());
                UserApp.LogD(TAG, "请求数据" + jsonObject);
                String app = jsonObject.getString("APPID");
                String placement = jsonObject.getString("PLACEMENTID");
                instertitial = new DBTIView(activity, ADAPTERID, app, placement);
                // instertitialListener is a field initializer, so it is already built when the
                // constructor finishes and is never null here.
                instertitial.setmListener(instertitialListener);
                instertitial.request();
                // This counts request attempts made, incremented before any load result arrives,
                // so it includes requests that later fail.
                totalCount++;
                UserApp.LogD(TAG, "请求总次数" + totalCount);
            } catch (Exception e) {
                e.printStackTrace();
                notifyMMUAdRequestAdFail();
            }

        }
    }

    @Override
    public void startShowAd() {
        Activity a = getMMUActivity();
        // This covers a finishing activity and a show attempted without a prior startRequestAd
        // that reached view creation; the view is not touched in either case.
        if (a == null || a.isFinishing() || instertitial == null) {
            notifyMMUAdRequestAdFail();
            return;
        }
        if (instertitial != null) {
            instertitial.show();
            UserApp.LogD(TAG, "展示广告数据");
        }
    }

    @Override
    public void sendAdapterCancel() {
    }

    @Override
    public void onFinishClearCache() {
        UserApp.LogD(TAG, "销毁广告数据");
    }

    /**
     * The listener is created once per adapter instance and reused for every view that instance
     * requests.
     */
    DBTListener instertitialListener = new DBTListener() {
        @Override
        public void onClosedAd(View view) {
            UserApp.LogD(TAG, "onClosedAd");
            notifyMMUAdCloseed();
        }

        @Override
        public void onClicked(View view) {
            UserApp.LogD(TAG, "onClicked");
            notifyMMUAdClicked();
            clickCount++;
            UserApp.LogD(TAG, "点击广告次数:" + clickCount);
        }

        @Override
        public void onDisplayed(View view) {
            UserApp.LogD(TAG, "onDisplayed");
            notifyMMUAdShowSuccess();
            successCount++;
            UserApp.LogD(TAG, "显示次数" + successCount);
        }

        @Override
        public void onRecievedSuccess(View view) {
            UserApp.LogD(TAG, "onRecievedSuccess");
            // The load result is reported here, separately from the display, which onDisplayed
            // reports through notifyMMUAdShowSuccess.
            notifyMMUAdRequestAdSuccess();
            UserApp.LogD(TAG, "请求总次数" + totalCount);
        }

        @Override
        public void onRecieveFailed(View view, String error) {
            UserApp.LogD(TAG, "onRecieveFailed");
            // The error string from the view is only received, not logged or passed on; the
            // framework sees a plain failure.
            notifyMMUAdRequestAdFail();
        }

        @Override
        public void onSpreadPrepareClosed() {
            UserApp.LogD(TAG, "onSpreadPrepareClosed");
        }

    };
}
