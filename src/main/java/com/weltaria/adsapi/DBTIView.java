/*
 * Loads and shows one API interstitial. request() either advances to the next entry in the static
 * responseData cache or fetches a new response with Volley. The parsed entry goes to doResultData.
 * For image ads it downloads the picture, and a logo if there is one, before RequestSuccess builds
 * the DBTIViewUI. setApiType is the central state switch: it sends tracking, records statistics
 * and notifies the DBTListener. On CloseAPI it also frees the bitmaps and clears this instance.
 * The listener has to be set before request(). responseData and coord are static, so successive
 * instances rotate through one server response.
 */
package com.weltaria.adsapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.adsapi.data.DBTAPIBean;
import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.adsapi.interfaces.DBTIClickListener;
import com.weltaria.adsapi.interfaces.DBTIViewUI;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.adsapi.util.DBTFileUtils;
import com.weltaria.adsapi.util.DBTParamesUtil;
import com.weltaria.adsapi.util.DBTRequestUtil;
import com.weltaria.adsapi.util.DBTResponseUtil;
import com.weltaria.adsapi.util.StatisticsData;
import com.weltaria.adsapi.util.VolleySingleton;
import com.weltaria.common.UserApp;

import java.util.List;

/**
 * API 插屏广告
 */
public class DBTIView implements DBTIClickListener {
	/** 上下文 */
	private Context mContext;
	// 公司API定好的参数
	private final String positionType = "itst";// api广告服务器 规定type类型
	/**
	 * The publisher and location ids are passed unchanged into the request URL.
	 */
	private String mPublisherId;
	private String mLocationId;
	/**
	 * Read only when RequestSuccess builds DBTIViewUI, so setFull must be called before the ad
	 * data finishes loading.
	 */
	private boolean isFull = false; // 是否全屏
	private String dbttype = "img";// nativead广告参数
	private String dbtclickadstype = "0";// 0 表示应用商店跳转。
	/**
	 * Once true, a logo that finishes later is pushed into the view through ACTION_LOGO. Before
	 * that, the logo is only stored for the view constructor.
	 */
	private Boolean isDBTShow = false; // isnative是否真的显示了
	/**
	 * This index into the cached data list is shared by all instances. It also selects tracking
	 * URLs in getTrackURL.
	 */
	private static int coord = 0;// 轮询坐标
	public int mAdapterId;
	private static DBTAPIBean responseData; // 解析响应周数据
	// 响应数据内
	protected String DBTPIC = "img";
	protected String DBTTEXT = "img_txt";
	protected String DBTCODE = "html";
	protected DBTConstant.APIType apiType;
	private DBTListener mListener;
	private Bitmap picBitmap;
	private Bitmap logoBitmap;
	private DBTIViewUI viewUI;
	private DBTAPIResult data;
	/**
	 * Becomes true only in ACTION_INITVIEW; show() acts at once only when it is set.
	 */
	private Boolean isRequestOK = false;
	private VolleySingleton volleySingleton; // 单例
	/**
	 * Only ever set true, in request(). A show() before any request() therefore fails rather than
	 * waits.
	 */
	private boolean isDelay;
	private boolean requestSuccessAndShow;
	/**
	 * Message codes: ACTION_SHOW adds the view to the activity, ACTION_REQUEST clears the picture
	 * and requests again, ACTION_INITVIEW marks the ad loaded, ACTION_LOGO adds the logo to the
	 * existing view.
	 */
	private Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that constructs this object,
		// so every message below runs on that thread.
		public void handleMessage(Message msg) {
			if (msg.what == DBTConstant.ACTION_SHOW) { // 展示广告视图
				showAPIView();
			} else if (msg.what == DBTConstant.ACTION_REQUEST) { // 重新请求
				picBitmap = null;
				// The picture is cleared so the next entry's image replaces it; request() then
				// takes the next cached entry or fetches again.
				request();

			} else if (msg.what == DBTConstant.ACTION_LOGO) { // 刷新logo
				viewUI.addLogo(logoBitmap);
			} else if (msg.what == DBTConstant.ACTION_INITVIEW) { // 通知请求成功
				isDBTShow = true;
				isRequestOK = true;// 请求成功了
				mListener.onRecievedSuccess(viewUI);
				// 说明是请求成功之后的展示
				if (requestSuccessAndShow) {
					setApiType(DBTConstant.APIType.ShowAPI, null);
				}
			}
		};
	};

	/**
	 * 生成插屏广告 view 对象
	 * 
	 * @param context
	 * @param adapterId
	 * @param publisherid
	 * @param locationId
	 */
	public DBTIView(Context context, int adapterId, String publisherid,
			String locationId) {
		mContext = context;
		mPublisherId = publisherid;
		mLocationId = locationId;
		mAdapterId = adapterId;
		requestSuccessAndShow = false;
		volleySingleton = VolleySingleton.getInstance(UserApp.curApp());

	}

	public void request() {
		// From here a show() that comes before the ad has loaded waits for it (ACTION_INITVIEW).
		isDelay = true;

		// Example: a response with 3 entries is fetched and entry 0 used. The next two request()
		// calls use entries 1 and 2 with no network. On the third call coord is 2, which equals
		// size-1, so the cache is dropped, coord reset to 0 and a fresh fetch made.
		if (responseData != null) { // 上一次请求的广告数据

			List<DBTAPIResult> datas = responseData.getData();
			// With an empty or null list the cache is kept as is and a network fetch follows.
			if (datas != null && datas.size() > 0) {
				if (coord < datas.size() - 1) { // 判断坐标是否正确
					coord++;
					doResultData(datas.get(coord));
					return;
				} else {
					responseData = null;
					coord = 0; // 置0 重新轮询
				}
			}

		}
		boolean isNetConnected = DBTParamesUtil.isNetworkConnected(mContext);
		if (isNetConnected) {
			// RequestStart only records the state; no callback fires.
			setApiType(DBTConstant.APIType.RequestStart, null);
			DBTRequestUtil dbtRequestUtil = new DBTRequestUtil();
			String url = dbtRequestUtil.getURL(mContext, mAdapterId,
					positionType, mPublisherId, mLocationId, dbttype,
					dbtclickadstype);
			StringRequest request = new StringRequest(url,
					getApiDataLinstener, getApiDataErrorLinstener);
			// Tags let this request be told apart from the picture and logo requests in the shared
			// queue.
			request.setTag("itstapi");
			volleySingleton.addToRequestQueue(request);// 添加到请求队列
		} else {
			setApiType(DBTConstant.APIType.LoadAPIFail, "无网络");
		}

	}

	/**
	 * 展示广告，资源未准备好时等请求成功后再展示
	 */
	public void show() {

		// 准备好了
		if (isRequestOK) {
			// Ready: ShowAPI sends show tracking, posts ACTION_SHOW and calls onDisplayed.
			setApiType(DBTConstant.APIType.ShowAPI, null);

		} else if (isDelay) { // 资源没有准备好
			// Not ready, but a late show is allowed: showing waits for ACTION_INITVIEW.
			requestSuccessAndShow = true;
		} else {
			// This is reached only when request() was never called, and it reports a failure to
			// the listener.
			setApiType(DBTConstant.APIType.LoadWebImageFail, "展示时机已经过了");
		}

	}

	/**
	 * 将广告视图添加到界面
	 */
	private void showAPIView() {
		Activity act = (Activity) mContext;
		if (!act.isFinishing() && viewUI != null) {
			isDBTShow = true;
			// Cleared so a later ACTION_INITVIEW does not show the view a second time.
			requestSuccessAndShow = false;// 为false
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			act.addContentView(viewUI, params);
		}
	}

	/**
	 * 监听获取API服务数据
	 */
	private Response.Listener<String> getApiDataLinstener = new Response.Listener<String>() {
		@Override
		public void onResponse(String result) {
			try { // 解析器

				// The parsed reply replaces the static cache. Any exception here, including a null
				// result or an index outside the list, ends in the catch below as a parse failure.
				responseData = DBTResponseUtil.getResponseData(result);
				String resultStatus = responseData.getStatus();
				if ("success".equals(resultStatus)) {
					if (positionType.equals(responseData.getPositionType())) {
						// 根据adJSON 数据开始进行 参数准备
						List<DBTAPIResult> datas = responseData.getData();
						if (datas != null && datas.size() > 0) {
							doResultData(datas.get(coord));

						} else {// 失败
							setApiType(DBTConstant.APIType.LoadAPIFail,
									"广告数据为空。");
						}

					} else {
						setApiType(DBTConstant.APIType.LoadAPIFail,
								"广告类型不对应,当前为:插屏,返回为："
										+ responseData.getPositionType());
					}
				} else {
					setApiType(DBTConstant.APIType.LoadAPIFail,
							responseData.getErrMsg());
				}
			} catch (Exception e) {
				setApiType(DBTConstant.APIType.LoadAPIFail, "解析json部分数据错误");
			}
		}
	};

	/**
	 * 监听获取网络数据错误返回
	 */
	private Response.ErrorListener getApiDataErrorLinstener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// getMessage may be null, so the listener can receive a null error text.
			setApiType(DBTConstant.APIType.LoadAPIFail, error.getMessage());

		}
	};

	/**
	 * 监听获取webIamge图片
	 */
	private Response.Listener<Bitmap> loadPicLinstener = new Response.Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap bitmap) {
			// After CloseAPI the fields are cleared, so a download that ends later is dropped.
			if (handler == null) {
				return;
			}
			// The picture must be stored before RequestSuccess, because that step passes picBitmap
			// to initPictureView.
			picBitmap = bitmap;
			// Set before RequestSuccess, so a logo that arrives later is added through ACTION_LOGO.
			isDBTShow = true;
			setApiType(DBTConstant.APIType.RequestSuccess, null);
		}
	};
	/**
	 * 监听获取webIamge错误返回
	 */
	private Response.ErrorListener loadPicErrorLinstener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			setApiType(DBTConstant.APIType.LoadWebImageFail, "图片加载错误-"
					+ error.getMessage());

		}
	};

	/**
	 * 监听获取logo图片
	 */
	private Response.Listener<Bitmap> loadLogoLinstener = new Response.Listener<Bitmap>() {
		@Override
		public void onResponse(Bitmap bitmap) {
			if (handler == null) { // closed: see loadPicLinstener
				return;
			}
			logoBitmap = bitmap;
			// Pushed immediately only if the view is already live; otherwise the stored logoBitmap
			// is used when the view is built.
			if (isDBTShow) {
				handler.sendEmptyMessage(DBTConstant.ACTION_LOGO);
			}

			// 存储起来 后续使用
			String logoUrl = data.getLogoUrl();
			DBTFileUtils.saveLogo2SDcard(mContext, logoUrl, bitmap);
		}
	};
	/**
	 * 监听获取logo图片错误返回
	 */
	private Response.ErrorListener loadLogoErrorLinstener = new Response.ErrorListener() {
		// A failed logo is ignored; the ad still loads and shows without one.
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};

	/**
	 * 解析DBTAPIResult 参数
	 * 
	 * @param data
	 */
	private void doResultData(DBTAPIResult data) {
		// Stored because the RequestSuccess, ShowAPI, ClickAPI and CloseAPI steps all read
		// this.data.
		this.data = data;
		// The statistics hit is recorded before the ad type is checked, so unsupported types are
		// counted too.
		setApiType(DBTConstant.APIType.LoadAPICuccess, null);
		String adType = data.getAdType(); // 广告数据类型 html、img_txt、img
		if (DBTCODE.equals(adType)) { // html
			// HTML needs no download, so the view is built at once and a logo fetched below may
			// arrive after it exists.
			setApiType(DBTConstant.APIType.RequestSuccess, null);
		} else if (DBTPIC.equals(adType)) {// 显示图片
			String url = data.getUrl();
			// Max width and height 0 ask Volley not to downscale; RGB_565 uses 2 bytes per pixel.
			ImageRequest imageRequest = new ImageRequest(url, loadPicLinstener,
					0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, loadPicErrorLinstener);
			imageRequest.setTag("itstpic");
			this.volleySingleton.addToRequestQueue(imageRequest);
		} else {
			setApiType(DBTConstant.APIType.LoadAPIFail, "插屏：API广告数据为非H5、图片");
			// Returning here skips the logo steps for unsupported types.
			return;
		}

		// 以下为logo 展示
		String logoUrl = data.getLogoUrl();
		if (logoUrl != null && logoUrl.length() > 0) {

			Bitmap bitmap = null;
			try {
				// A read error is ignored, leaving bitmap null so the logo is downloaded instead.
				bitmap = DBTFileUtils.getImagefile(mContext, logoUrl);
			} catch (Exception e) {

			}

			if (bitmap != null) {
				logoBitmap = bitmap;
				if (isDBTShow) {
					handler.sendEmptyMessage(DBTConstant.ACTION_LOGO);
				}
			} else {
				ImageRequest imageRequest = new ImageRequest(logoUrl,
						loadLogoLinstener, 0, 0, ImageView.ScaleType.FIT_XY,
						Bitmap.Config.RGB_565, loadLogoErrorLinstener);
				imageRequest.setTag("itstlogo");
				this.volleySingleton.addToRequestQueue(imageRequest);
			}
		}

	}

	/**
	 * 设置回调逻辑
	 * 
	 * @param type
	 */
	private void setApiType(DBTConstant.APIType type, String errorMsg) {

		// Every state is recorded, including RequestStart, which returns immediately after.
		this.apiType = type;
		if (DBTConstant.APIType.RequestStart == type) {
			return;
		}
		if (DBTConstant.APIType.LoadAPIFail == type) { // 请求API失败
			// mListener is called without a null check, which is why setmListener must precede
			// request().
			mListener.onRecieveFailed(null, errorMsg);

		} else if (DBTConstant.APIType.LoadAPICuccess == type) { // 请求空访问网络成功
			// The key is a constant with the adapter id appended; for adapter 2 it ends in "2".
			StatisticsData.getInstance().setData(
					mContext,
					DBTConstant.I_SHOW_RT_KEY + mAdapterId);

		} else if (DBTConstant.APIType.LoadWebImageFail == type) { // 获取图片失败
			mListener.onRecieveFailed(null, errorMsg);

		} else if (DBTConstant.APIType.RequestSuccess == type) { // 请求成功
			// A new view is built on each RequestSuccess. It receives the handler and this object,
			// which implements DBTIClickListener, as its click and close listener.
			viewUI = new DBTIViewUI(mContext, data, logoBitmap, isFull,
					handler, mAdapterId, this);

			// 讲解析结果 添加到 用户可见的ui上
			if (DBTPIC.equals(data.getAdType())) { // 图片
				viewUI.initPictureView(picBitmap);
			} else if (DBTCODE.equals(data.getAdType())) { // html
				viewUI.initWebView();
			}

		} else if (DBTConstant.APIType.ShowAPI == type) { // 展示广告
			// 调用 统计模块
			// 上传后端给出的展示统计
			List<String> showTracks = DBTCommon.getTrackURL(data,
					"Track_Show", coord);
			if (showTracks != null && showTracks.size() != 0) { // 不是空才可以发
				DBTCommon.doAppearTracks(volleySingleton, "itsttshow",
						showTracks, data.getShowTime(), mContext,
						DBTConstant.I_SHOW_KEY + mAdapterId);
			} else {
				//这里是展示但没请求的次数                                                                            
				StatisticsData.getInstance().setData(mContext,
						DBTConstant.I_SHOW_LS_KEY
								+ mAdapterId);
			}

			// The view is added later, when the handler runs, but onDisplayed below fires
			// immediately after this message is posted.
			handler.sendEmptyMessage(DBTConstant.ACTION_SHOW);// 插入广告视图
			StatisticsData.getInstance().setData(mContext, DBTConstant.I_NATIVE_SHOW_KEY + mAdapterId);
			mListener.onDisplayed(viewUI);// 通知接口已经展示了
		} else if (DBTConstant.APIType.ClickAPI == type) { 
			// 上传后端给出的点击统计
			List<String> showTracks = DBTCommon.getTrackURL(data,
					"Track_Click", coord);
			if (showTracks != null && showTracks.size() != 0) { // 不是空才可以发
				DBTCommon.doAppearTracks(volleySingleton, "itsttclick",
						showTracks, data.getClicktime(), mContext,
						DBTConstant.I_CLICK_KEY + mAdapterId);
			} else {//这里代表有展示 点击了 但没有向广告平台请求
				StatisticsData.getInstance().setData(mContext,DBTConstant.I_CLICK_LS_KEY+mAdapterId);
			}
			// 获取响应广告的点击回调
			StatisticsData.getInstance().setData(mContext, DBTConstant.I_NATIVE_CLICK_KEY + mAdapterId);
			DBTCommon.clickAction(mContext, data); // 回调
			mListener.onClicked(viewUI);// 点击

		} else if (DBTConstant.APIType.CloseAPI == type) {
			List<String> showTracks = DBTCommon.getTrackURL(data,
					"Track_Colse", coord);
			
			if (showTracks != null && showTracks.size() != 0) { // 不是空才可以发
				// Close tracking passes an empty statistics key, unlike show and click.
				DBTCommon.doAppearTracks(volleySingleton, "itsttclose",
						showTracks, data.getCloseTime(), mContext, "");
			}
			// The listener is notified before teardown, so viewUI is still set when the callback
			// runs.
			mListener.onClosedAd(viewUI);// 通知接口广告已关闭
			if (viewUI != null) {
				viewUI.removeAllViews();
				viewUI = null;
			}
			// 释放图片等数据
			if (picBitmap != null) {
				picBitmap.recycle();
				picBitmap = null;
			}
			if (logoBitmap != null) {
				logoBitmap.recycle();
				logoBitmap = null;
			}
			// Clearing the static cache and its position makes the next instance fetch fresh data
			// and start at its first entry.
			responseData = null;
			coord = 0;
			// After this the instance cannot be reused: context, data and handler are all null.
			mContext = null;
			data = null;
			if (handler != null) {
				// Pending messages are dropped so none run after close, and the null handler makes
				// late image callbacks return early.
				handler.removeCallbacksAndMessages(null);
				handler = null;
			}
		}
	}

	/**
	 * 响应广告点击回调
	 */
	@Override
	public void onClickAPIView(View view) {
		// DBTIViewUI reports clicks here because this object was passed to its constructor.
		setApiType(DBTConstant.APIType.ClickAPI, null);
	}

	/**
	 * 广告展示结束回调
	 */
	@Override
	public void onClosedOrPassed(View view) {
		setApiType(DBTConstant.APIType.CloseAPI, null);

	}

	/**
	 * full to get isFull filed
	 * 
	 * @return
	 */
	public boolean isFull() {
		return isFull;
	}

	/**
	 * full to set Full filed
	 * 
	 * @param isFull
	 */
	public void setFull(boolean isFull) {
		this.isFull = isFull;
	}

	/**
	 * This must be called before request(), since failures can be reported synchronously during
	 * it.
	 */
	public void setmListener(DBTListener mlistener) {
		this.mListener = mlistener;
	}
}
