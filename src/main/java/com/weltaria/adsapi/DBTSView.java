/*
 * Fetches a list of splash ads over the network with Volley and shows one entry at a time. For
 * each entry it downloads the picture and logo, builds a DBTSViewUI, and reports each stage to a
 * DBTListener. Control runs request() → getApiDataLinstener → doResultData → image listeners →
 * setApiType(RequestSuccess). After that the view drives the rest through handler messages and the
 * DBTIClickListener callbacks, which call setApiType again for show, click and close. The cached
 * responseData and the static coord index let later request() calls walk the same list before
 * fetching again. setmListener must be called before request(), and the context must be an
 * Activity.
 */
package com.weltaria.adsapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.adsapi.data.DBTAPIBean;
import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.adsapi.data.DBTConstant.APIType;
import com.weltaria.adsapi.interfaces.DBTIClickListener;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.adsapi.interfaces.DBTSViewUI;
import com.weltaria.adsapi.util.DBTFileUtils;
import com.weltaria.adsapi.util.DBTParamesUtil;
import com.weltaria.adsapi.util.DBTRequestUtil;
import com.weltaria.adsapi.util.DBTResponseUtil;
import com.weltaria.adsapi.util.StatisticsData;
import com.weltaria.adsapi.util.VolleySingleton;
import com.weltaria.common.UserApp;

import java.util.List;

/**
 * 开屏API广告视图
 *
 */
public class DBTSView implements DBTIClickListener {
    
    // 当前广告在返回列表中的序号
    private static int coord = 0;
    
    /**
     * Sent as the position type in the request URL and compared with the position type in the
     * response; a response for any other position fails the load.
     */
    private final String positionType = "splash";
    /**
     * Sent unchanged, with dbtclickadstype, as a parameter of the request URL.
     */
    String dbttype = "img";// 请求的广告模式
    String dbtclickadstype = "0";
    
    private Context mContext;
    private Boolean isDBTShow = false;
    private DBTListener mListener;
    
    private DBTSViewUI viewUI;
    private Bitmap picBitmap;
    private Bitmap logoBitmap;
    /**
     * Kept between calls so request() can serve the next entry without a network call; cleared
     * when the list is used up or on close.
     */
    private DBTAPIBean responseData; // json解析好的数据
    /**
     * The entry being shown; ShowAPI, ClickAPI and CloseAPI read its tracking URLs and times from
     * it, so doResultData must set it first.
     */
    private DBTAPIResult data;
    protected APIType apiType;
    
    private String mPublisherId;
    private String mLocationId;
    private int mAdapterId;
    
    /**
     * Matched against getAdType() of each entry. Only "img" and "html" are handled; "img_txt" and
     * any other type fall to the failure branch of doResultData.
     */
    protected String DBTPIC = "img";// 图片广告
    protected String DBTTEXT = "img_txt";// 文字广告
    protected String DBTCODE = "html";// 代码广告
    
    private VolleySingleton volleySingleton;
    
    public DBTSView(Context context, int adapterId, String publisherId, String locationId) {
        this.mContext = context;
        this.mPublisherId = publisherId;
        this.mLocationId = locationId;
        this.mAdapterId = adapterId;
        
        // Built from the application object rather than mContext, so the queue does not hang on
        // the Activity that CloseAPI later clears.
        volleySingleton = VolleySingleton.getInstance(UserApp.curApp());
    }
    
    /**
     * Example with three entries: the first fetch shows index 0, the next two calls move coord to
     * 1 and then 2. The call after that finds 2 not below 2, drops the list, resets coord to 0 and
     * fetches again. An empty cached list also falls through to a fetch.
     */
    public void request() {
        if (responseData != null) { // 已有接口数据时
            List<DBTAPIResult> dataList = responseData.getData();
            if (dataList != null && dataList.size() > 0) {
                if (coord < dataList.size() - 1) {
                    coord++;
                    doResultData(dataList.get(coord));
                    
                    return;
                } else {//请求完列表中所有广告
                    responseData = null;
                    coord = 0;
                }
            }
        }
        
        // Without a network the listener gets LoadAPIFail at once and nothing is queued.
        if (DBTParamesUtil.isNetworkConnected(mContext)) {
            setApiType(APIType.RequestStart, null);
            
            DBTRequestUtil dbtRequestUtil = new DBTRequestUtil();
            String url = dbtRequestUtil.getURL(mContext, mAdapterId, positionType, mPublisherId, mLocationId, dbttype,
                    dbtclickadstype);
            StringRequest request = new StringRequest(url, getApiDataLinstener, getApiDataErrorLinstener);
            // The tags "splashapi", "splashpic" and "splashlogo" mark the three kinds of request
            // this class queues.
            request.setTag("splashapi");
            volleySingleton.addToRequestQueue(request);
            
        } else {
            setApiType(APIType.LoadAPIFail, "无网络");
        }
    }
    
    /**
     * Messages are posted by the view built in RequestSuccess, which receives this handler.
     * ACTION_SHOW attaches the view and starts the countdown, ACTION_REQUEST drops the picture and
     * moves to the next ad, ACTION_INITVIEW marks the ad shown and reports it, and ACTION_LOGO adds
     * a logo that arrived after the view was built.
     */
    private Handler handler = new Handler() {
        // The no-argument Handler constructor binds to the looper of the thread that creates this
        // object, so these branches run on that thread.
        public void handleMessage(Message msg) {
            if (msg.what == DBTConstant.ACTION_SHOW) {
                showAPIView();// 确保画面显示出来
                
                // The countdown starts only after the view has been attached.
                viewUI.showCountDown();
                
            } else if (msg.what == DBTConstant.ACTION_REQUEST) {
                // The finished ad's picture is dropped before request(), so the next entry's
                // download replaces it.
                picBitmap = null;
                request();
            } else if (msg.what == DBTConstant.ACTION_LOGO) {
                
                // Sent only when viewUI was non-null at send time.
                viewUI.addLogo(logoBitmap);
            } else if (msg.what == DBTConstant.ACTION_INITVIEW) {
                // From here setApiType(ShowAPI) does the tracking and posts ACTION_SHOW.
                isDBTShow = true;
                mListener.onRecievedSuccess(viewUI);
                setApiType(APIType.ShowAPI, null);
            }
        };
    };
    
    private Response.Listener<String> getApiDataLinstener = new Response.Listener<String>() {
        
        @Override
        public void onResponse(String result) {
            
            try {
                // If parsing fails or returns null, the exception from reading its fields lands in
                // the catch below as LoadAPIFail.
                responseData = DBTResponseUtil.getResponseData(result);
                
                String resultStatus = responseData.getStatus();
                // The status must be exactly "success"; otherwise the server's error message goes
                // to the listener.
                if ("success".equals(resultStatus)) {
                    if (positionType.equals(responseData.getPositionType())) {
                        List<DBTAPIResult> datas = responseData.getData();
                        if (datas != null && datas.size() > 0) {
                            // coord is 0 here after a fresh fetch, because request() resets it
                            // when the previous list is used up, and CloseAPI resets it.
                            doResultData(datas.get(coord));
                        } else {
                            setApiType(APIType.LoadAPIFail, "广告数据为空。");
                        }
                    } else {
                        setApiType(APIType.LoadAPIFail, "广告类型不对应,当前为:插屏,返回为："
                                + responseData.getPositionType());
                    }
                } else {
                    setApiType(APIType.LoadAPIFail, responseData.getErrMsg());
                }
            } catch (Exception e) {
                setApiType(APIType.LoadAPIFail, "解析json部分数据错误");
            }
            
        }
    };
    
    private Response.ErrorListener getApiDataErrorLinstener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            setApiType(APIType.LoadAPIFail, error.getMessage());
        }
    };
    
    /**
     * A logo that arrives after RequestSuccess has built the view goes through ACTION_LOGO instead
     * of the constructor.
     */
    private Response.Listener<Bitmap> loadPicLinstener = new Response.Listener<Bitmap>() {
        @Override
        public void onResponse(Bitmap bitmap) {
            // After CloseAPI the fields are cleared, so a download that ends later is dropped.
            if (handler == null) {
                return;
            }
            // Stored before RequestSuccess because that stage builds the view and passes picBitmap
            // to initPictureView.
            picBitmap = bitmap;
            isDBTShow = true;
            setApiType(APIType.RequestSuccess, null);
        }
    };
    
    private Response.ErrorListener loadPicErrorLinstener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            
            setApiType(APIType.LoadWebImageFail, "图片加载错误-" + error.getMessage());
        }
    };
    
    private Response.Listener<Bitmap> loadLogoLinstener = new Response.Listener<Bitmap>() {
        @Override
        public void onResponse(Bitmap bitmap) {
            if (handler == null) { // closed: see loadPicLinstener
                return;
            }
            logoBitmap = bitmap;
            if (viewUI != null) {
                // If no view exists yet, the RequestSuccess stage hands logoBitmap to the
                // DBTSViewUI constructor instead.
                handler.sendEmptyMessage(DBTConstant.ACTION_LOGO);
            }
            
            // Saved under the same logo URL that doResultData passes to getImagefile, so a later
            // entry with this logo skips the download.
            DBTFileUtils.saveLogo2SDcard(mContext, data.getLogoUrl(), bitmap);
        }
    };
    
    /**
     * Logo failures are ignored and the ad shows without a logo.
     */
    private Response.ErrorListener loadLogoErrorLinstener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            
        }
    };
    
    /** 处理一条广告数据，发起图片和logo请求 */
    private void doResultData(DBTAPIResult result) {
        // Set first because every later stage of setApiType reads data.
        data = result;
        
        setApiType(APIType.LoadAPICuccess, null);
        
        if (DBTCODE.equals(result.getAdType())) {
            // HTML needs no download, so the view is built here, before the logo lookup below; a
            // logo found afterwards reaches it through ACTION_LOGO.
            setApiType(APIType.RequestSuccess, null);
            
        } else if (DBTPIC.equals(result.getAdType())) {// 图片加载
            
            String url = result.getUrl();
            
            // A maximum width and height of 0 makes Volley keep the full size; RGB_565 stores two
            // bytes per pixel.
            ImageRequest request = new ImageRequest(url, loadPicLinstener, 0, 0, ImageView.ScaleType.FIT_XY,
                    Bitmap.Config.RGB_565, loadPicErrorLinstener);
            request.setTag("splashpic");
            volleySingleton.addToRequestQueue(request);
        } else {
            setApiType(APIType.LoadAPIFail, "插屏：API广告数据为非H5、图片");
            // Returning here skips the logo load for unsupported types.
            return;
        }
        
        String logoUrl = result.getLogoUrl();
        if (logoUrl != null && logoUrl.length() > 0) {
            Bitmap bitmap = null;
            try {
                bitmap = DBTFileUtils.getImagefile(mContext, logoUrl);
            } catch (Exception e) {}
            if (bitmap != null) {
                logoBitmap = bitmap;
                if (viewUI != null) {
                    handler.sendEmptyMessage(DBTConstant.ACTION_LOGO);
                }
            } else {
                ImageRequest request = new ImageRequest(logoUrl, loadLogoLinstener, 0, 0, ImageView.ScaleType.FIT_XY,
                        Bitmap.Config.RGB_565, loadLogoErrorLinstener);
                request.setTag("splashlogo");
                volleySingleton.addToRequestQueue(request);
            }
        }
        
    }
    
    /**
     * Records the stage, then updates statistics, tracking and the listener for it. The fail,
     * show, click and close branches call mListener without a null check.
     */
    private void setApiType(APIType apiType, String error) {
        this.apiType = apiType;
        
        if (APIType.RequestStart == apiType) {// 开始请求
            
        } else if (APIType.LoadAPIFail == apiType) {// 请求接口失败
            
            // No view exists at this stage, so the listener gets null.
            mListener.onRecieveFailed(null, error);
        } else if (APIType.LoadAPICuccess == apiType) {// 请求接口成功
            StatisticsData.getInstance().setData(mContext,
                    DBTConstant.S_SHOW_RT_KEY + mAdapterId);
            
        } else if (APIType.LoadWebImageFail == apiType) {// 请求接口成功,下载图片失败
            
            mListener.onRecieveFailed(null, error);
        } else if (APIType.RequestSuccess == apiType) {// 后台图片下载成功,或代码加载成功
            
            // logoBitmap is passed in only if it is already loaded. Otherwise ACTION_LOGO adds it
            // later.
            viewUI = new DBTSViewUI(mContext, data, logoBitmap, handler, mAdapterId, this);// 创建广告视图
                                                                                           
            if (DBTPIC.equals(data.getAdType())) {
                viewUI.initPictureView(picBitmap);
            } else if (DBTCODE.equals(data.getAdType())) {
                viewUI.initWebView();
            }
        } else if (APIType.ShowAPI == apiType) {// 展示
            
            // A finishing Activity means the splash screen is gone, so the listener gets a failure
            // and nothing is attached.
            if (mContext != null && !((Activity) mContext).isFinishing()) {
                
                // coord selects the tracking URLs for the current entry in the list.
                List<String> urls = DBTCommon.getTrackURL(data, "Track_Show", coord);// 展示监测
                if (urls != null && urls.size() != 0) {
                    // With tracking URLs they are sent with the entry's show time under
                    // S_SHOW_KEY; without any, S_SHOW_LS_KEY is counted instead.
                    DBTCommon.doAppearTracks(volleySingleton, "splashtshow", urls, data.getShowTime(), mContext,
                            DBTConstant.S_SHOW_KEY + mAdapterId);
                } else {
                    StatisticsData.getInstance().setData(mContext,
                            DBTConstant.S_SHOW_LS_KEY + mAdapterId);
                }
                
                // Queued rather than called directly, so the view is attached only after
                // onDisplayed below has returned.
                handler.sendEmptyMessage(DBTConstant.ACTION_SHOW);
                
                StatisticsData.getInstance().setData(mContext,
                        DBTConstant.S_NATIVE_SHOW_KEY + mAdapterId);
                
                mListener.onDisplayed(viewUI);
            } else {
                mListener.onRecieveFailed(viewUI, "开始界面已关闭，展示时机已过");
            }
            
        } else if (APIType.ClickAPI == apiType) {// 点击
            
            List<String> urls = DBTCommon.getTrackURL(data, "Track_Click", coord);// 点击监测
            
            if (urls != null && urls.size() != 0) {
                DBTCommon.doAppearTracks(volleySingleton, "splashtclick", urls, data.getClicktime(), mContext,
                        DBTConstant.S_CLICK_KEY + mAdapterId);
            } else {
                StatisticsData.getInstance().setData(mContext,
                        DBTConstant.S_CLICK_LS_KEY + mAdapterId);
            }
            
            StatisticsData.getInstance().setData(mContext,
                    DBTConstant.S_NATIVE_CLICK_KEY + mAdapterId);
            
            // The entry's click action runs before the listener is told about the click.
            DBTCommon.clickAction(mContext, data);
            
            mListener.onClicked(viewUI);
        } else if (APIType.CloseAPI == apiType) {// 关闭
            
            List<String> urls = DBTCommon.getTrackURL(data, "Track_Colse", coord);// 关闭监测
            if (urls != null && urls.size() != 0) {
                DBTCommon.doAppearTracks(volleySingleton, "splashtclose", urls, data.getCloseTime(), mContext, "");
            }
            // The listener is told before teardown, so it still receives the live viewUI.
            mListener.onClosedAd(viewUI);
            
            if (viewUI != null) {
                // The view is removed before the bitmaps it draws are recycled below.
                viewUI.removeAllViews();
                viewUI = null;
            }
            if (picBitmap != null) {
                picBitmap.recycle();
                picBitmap = null;
            }
            if (logoBitmap != null) {
                logoBitmap.recycle();
                logoBitmap = null;
            }
            responseData = null;
            // coord is static, so this reset applies to every DBTSView.
            coord = 0;
            mContext = null;
            data = null;
            
            // A null handler is the closed flag that the image listeners check, so downloads that
            // finish later are dropped.
            if (handler != null) {
                // Pending ACTION_* messages are dropped so none runs after teardown.
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
        }
    }
    
    private void showAPIView() {
        
        Activity act = (Activity) mContext;
        
        if (!act.isFinishing() && viewUI != null) {
            // The ad covers the whole content area.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // addContentView places the ad above the Activity's existing content.
            act.addContentView(viewUI, params);
            
        }
    }
    
    @Override
    public void onClickAPIView(View v) {
        // Called by DBTSViewUI when the ad is tapped.
        setApiType(APIType.ClickAPI, null);
    }
    
    @Override
    public void onClosedOrPassed(View v) {
        // Called by DBTSViewUI when the ad is closed or its countdown ends.
        setApiType(APIType.CloseAPI, null);
    }
    
    /**
     * Must be set before request(), since the failure paths call the listener.
     */
    public void setmListener(DBTListener mListener) {
        this.mListener = mListener;
    }
    
}
