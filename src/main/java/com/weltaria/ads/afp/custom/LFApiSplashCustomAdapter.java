/*
 * Loads a splash (welcome) ad for the MMU welcome adapter framework. APPID and PLACEMENTID come
 * from the JSON config string and go, with ADAPTERID 8, to a new DBTSView whose request is started
 * immediately. There is no show step in this class. SplashListener's callbacks alone tell the
 * framework about display, click, close and load failure. The static counters are shared across
 * every instance of this class and only appear in logs.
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

public class LFApiSplashCustomAdapter extends MMUWelcomeCustomAdapter {
    public static final int ID = 460;
    private static final String TAG = "API splash";
    private static final int ADAPTERID = 8;
    /**
     * Static counters shared by all instances; only logged.
     */
    static int totalCount = 0, successCount = 0, clickCount = 0;

    private Activity activity;
    public LFApiSplashCustomAdapter(MMUConfigInterface mMUConfigInterface, SDKEntity.Ration ration) {
        super(mMUConfigInterface, ration);
    }

    @Override
    public void startRequestAd() {

        activity=getMMUActivity();
        if (getMMUActivity() == null) {
            notifyMMUAdRequestAdFail();
        } else {
            try {

                // Invalid JSON, or a missing APPID or PLACEMENTID key, throws here or in getString
                // and is caught below as a request failure.
                JSONObject jsonObject = new JSONObject(getAPPID());
                UserApp.LogD(TAG, "请求数据" + jsonObject);
                String app = jsonObject.getString("APPID");
                String placement = jsonObject.getString("PLACEMENTID");
                DBTSView spreadView = new DBTSView(activity, ADAPTERID, app, placement);
                spreadView.setmListener(SplashListener);
                // spreadView is not kept in a field, so nothing in this class can reach it after
                // this call; progress is reported only through SplashListener.
                spreadView.request();
            } catch (Exception e) {
                e.printStackTrace();
                UserApp.LogD(TAG, "error msg:"+e.toString());
                notifyMMUAdRequestAdFail();
            }

        }
    }

    @Override
    public void onFinishClearCache() {
        UserApp.LogD(TAG, "关闭广告");
    }

    DBTListener SplashListener = new DBTListener() {
        @Override
        public void onClosedAd(View view) {
            notifyMMUAdCloseed();
            // totalCount is raised only here in this class, so the logged figure is the number of
            // closed splash ads.
            totalCount += 1;
            UserApp.LogD(TAG, "关闭广告:" + totalCount);
        }

        @Override
        public void onClicked(View view) {
            notifyMMUAdClicked();
            UserApp.LogD("AdsMOGO SDK", "mobgi banner onClicked");
            clickCount++;
            UserApp.LogD(TAG, "点击广告" + clickCount);
        }

        @Override
        public void onDisplayed(View view) {
            notifyMMUAdShowSuccess();
            successCount += 1;
            UserApp.LogD(TAG, "显示广告:" + successCount);
        }

        // Load success is not forwarded; the framework learns of a good ad from onDisplayed's show
        // notification.
        @Override
        public void onRecievedSuccess(View view) {

        }

        @Override
        public void onRecieveFailed(View view, String error) {
            // The error text is neither logged nor passed on.
            notifyMMUAdRequestAdFail();
        }

        @Override
        public void onSpreadPrepareClosed() {

        }

    };
}
