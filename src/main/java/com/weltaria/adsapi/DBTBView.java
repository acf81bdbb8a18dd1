/*
 * Shows one banner ad at a time inside a fixed-height layer. request() either fetches an ad list
 * over Volley or takes the next entry from a list held in static fields that every instance
 * shares, and doResultData then loads what that entry's type needs: an HTML page, a picture, an
 * icon, or nothing for text. Every step goes through setApiType, which stores the state in
 * apiType, records statistics, sends tracking requests and calls the DBTListener. When content is
 * ready, ShowAPI posts ACTION_SHOW, and showAction builds the views and slides the layer in.
 * setmListener must be called before request, because setApiType calls the listener without a null
 * check.
 */
package com.weltaria.adsapi;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.adsapi.data.DBTAPIBean;
import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.adsapi.interfaces.DBTBaseView;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.adsapi.interfaces.DBTSize;
import com.weltaria.adsapi.util.DBTFileUtils;
import com.weltaria.adsapi.util.DBTParamesUtil;
import com.weltaria.adsapi.util.DBTRequestUtil;
import com.weltaria.adsapi.util.DBTResponseUtil;
import com.weltaria.adsapi.util.StatisticsData;
import com.weltaria.adsapi.util.VolleySingleton;
import com.weltaria.common.UserApp;

import java.util.List;
import java.util.Map;

public class DBTBView extends DBTBaseView implements View.OnClickListener {

	private Context 					mContext;

	private String mPublisherId;
	private String mLocationId;
	private int mAdapterId;

	private Handler 					handler;
	private DBTListener 				mListener;
	private DBTSize 					mSize;
	private int 						mRotateTime;

	private Bitmap 						picBitmap;
	private Bitmap 						logoBitmap;
	private Bitmap 						iconBitmap;

	private ImageView 					iconImageView;
	private RelativeLayout 				layerLayout;
	private ImageView 					imageView;
	/**
	 * Last state passed to setApiType. onClick reads it to decide whether a tap counts as a click.
	 */
	protected DBTConstant.APIType 			apiType;
	/**
	 * Both fields are static, so every banner in the process shares the last fetched list and the
	 * index into it. request() steps coord through the list before it fetches again.
	 */
	private static DBTAPIBean 	responseData = null;
	private static int coord = 0;
	private DBTAPIResult 		data;

	/**
	 * Created once in the constructor and reused for every request this view makes.
	 */
	private Response.Listener<String> getApiDataLinstener;
	private Response.ErrorListener getApiDataErrorLinstener;
	private Response.Listener<Bitmap> loadPicLinstener;
	private Response.ErrorListener loadPicErrorLinstener;
	private Response.Listener<Bitmap> loadLogoLinstener;
	private Response.ErrorListener loadLogoErrorLinstener;
	private Response.Listener<Bitmap> loadIconLinstener;
	private Response.ErrorListener loadIconErrorLinstener;

	private VolleySingleton 			volleySingleton;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/* banner广告展现位置 */
	private final String 				positionType 				= "ban";
	/**
	 * The ad type values compared with getAdType(). dbttype starts as DBTPIC and, together with
	 * dbtclickadstype, is passed to getURL on each fetch.
	 */
	protected String DBTPIC = "img";
	protected String DBTIMGTXT = "img_txt";
	protected String DBTTXT = "txt";
	protected String DBTCODE = "html";
	private String dbttype = DBTPIC;
	private String dbtclickadstype =  "0";
	/**
	 * Set true once an ad is first shown and never set back to false in this class, so a logo that
	 * arrives later for any ad in this view is posted as ACTION_LOGO.
	 */
	private Boolean isDBTShow = false;

	public DBTBView(Context context, int adapterId, String publisherId, String locationId) {
		super(context);

		this.mContext = context;
		this.mPublisherId = publisherId;
		this.mLocationId = locationId;
		this.mAdapterId = adapterId;
		// These counters are reset only here, so the first page start and the first page finish
		// are counted once per view, not once per ad.
		pageStartCount = 0;
		pageFinishCount = 0;
		volleySingleton=VolleySingleton.getInstance(UserApp.curApp());
		initView();

		// Created without a Looper, so it runs on the thread that built the view. ACTION_SHOW
		// renders the ad, ACTION_LOGO adds the logo once the ad is on screen, and ACTION_REQUEST
		// drops the loaded images and requests the next ad.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DBTConstant.ACTION_SHOW) {
					showAction();
				} else if (msg.what == DBTConstant.ACTION_LOGO) {
					addLogo();
				} else if (msg.what == DBTConstant.ACTION_REQUEST) {
					// Drops the previous ad's images before the next request.
					picBitmap = null;
					iconBitmap = null;
					request();
				}
			}
		};

		// Parses the fetched list and shows the entry at the shared index coord. Any exception
		// thrown while parsing, or while doResultData handles the entry, is reported as
		// LoadAPIFail.
		getApiDataLinstener = new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try{
					responseData = DBTResponseUtil.getResponseData(result);
					String resultStatus = responseData.getStatus();
					/* 判断结果Json字符串是否成功获取数据 */
					if ("success".equals(resultStatus)){
						if (positionType.equals(responseData.getPositionType())){
							/* 获取dbt广告集合中coord位置的广告 */
							List<DBTAPIResult> apiResultsList = responseData.getData();
							if (apiResultsList != null && apiResultsList.size() > 0){
								doResultData(apiResultsList.get(coord));
							} else {
								setApiType(DBTConstant.APIType.LoadAPIFail, "广告数据为空。");
							}
						} else {
							setApiType(DBTConstant.APIType.LoadAPIFail,
									"广告类型不对应,当前为:" + "Banner"
											+ ",返回为：" + responseData.getPositionType());
						}
					} else {
						setApiType(DBTConstant.APIType.LoadAPIFail,
								"API数据获取错误 :" + responseData.getErrMsg());
					}
				}catch(Exception e){
					setApiType(DBTConstant.APIType.LoadAPIFail, "解析json部分数据错误");
				}
			}
		};

		// Network or server errors end the cycle as LoadAPIFail, with Volley's message.
		getApiDataErrorLinstener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setApiType(DBTConstant.APIType.LoadAPIFail,error.getMessage());
			}
		};

		// The picture is ready: RequestSuccess reaches the listener, then ShowAPI posts
		// ACTION_SHOW so showAction can draw it.
		loadPicLinstener = new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				picBitmap = bitmap;
				setApiType(DBTConstant.APIType.RequestSuccess, null);
				setApiType(DBTConstant.APIType.ShowAPI, null);
			}
		};

		loadPicErrorLinstener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setApiType(DBTConstant.APIType.LoadWebImageFail, error.getMessage());
			}
		};

		// Keeps the logo, posts it if the ad is already on screen, and saves it to storage under
		// data's logo URL, so the next doResultData for that URL finds it with getImagefile
		// instead of downloading it.
		loadLogoLinstener = new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap) {
				logoBitmap = bitmap;
				if (isDBTShow) {
					handler.sendEmptyMessage(DBTConstant.ACTION_LOGO);
				}
				DBTFileUtils.saveLogo2SDcard(mContext, data.getLogoUrl(), bitmap);
			}
		};

		// A failed logo download is ignored, and the ad shows without a logo.
		loadLogoErrorLinstener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		};

		// Same path as the picture: the icon is kept for showAction's image-text branch.
		loadIconLinstener = new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap bitmap){
				iconBitmap = bitmap;
				setApiType(DBTConstant.APIType.RequestSuccess, null);
				setApiType(DBTConstant.APIType.ShowAPI, null);
			}
		};

		// A failed icon turns the ad into text and runs doResultData again. That records
		// LoadAPICuccess a second time and repeats the logo step for the same ad.
		loadIconErrorLinstener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				data.setAdType(DBTTXT);
				doResultData(data);
			}
		};
	}

	/**
	 * Every ad view is added to this layer, not to the banner itself. The layer spans the full
	 * width and is changeDensity(100) tall.
	 */
	protected void initView(){
		layerLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,  DBTParamesUtil.changeDensity(mContext, 100));
		layerLayout.setLayoutParams(Params);
		this.addView(layerLayout);
	}

	/**
	 * Starts the next ad. With a cached list of three ads shown from coord 0, the next two calls
	 * show entries 1 and 2 without any network access. The call after that, with coord at 2,
	 * clears the cache, resets coord to 0 and fetches a new list. A cached list that is null or
	 * empty goes straight to the fetch. Only GONE stops a request; INVISIBLE still fetches.
	 */
	public void request() {
		// A hidden banner reports failure instead of fetching.
		if (View.GONE == getVisibility()){
			setApiType(DBTConstant.APIType.LoadAPIFail, "view不可见");
			return;
		}
		if (null != responseData){
			List<DBTAPIResult> apiResultsList = responseData.getData();
			if (null != apiResultsList && apiResultsList.size() > 0){
				if (coord < apiResultsList.size() - 1){
					/* 递增coord的取值 */
					doResultData(apiResultsList.get(++coord));
					return;
				} else {
					responseData = null;
					coord = 0;
				}
			}
		}

		// Without a connection, the request fails at once and no fetch is queued.
		if (DBTParamesUtil.isNetworkConnected(mContext)){
			setApiType(DBTConstant.APIType.RequestStart, null);
			DBTRequestUtil dbtRequestUtil = new DBTRequestUtil();

			String url = dbtRequestUtil.getURL(mContext, mAdapterId,
					positionType, mPublisherId, mLocationId,
					dbttype, dbtclickadstype);

			StringRequest request = new StringRequest(url,
					getApiDataLinstener, getApiDataErrorLinstener);
			request.setTag("banapi");
			volleySingleton.addToRequestQueue(request);
		} else {
			setApiType(DBTConstant.APIType.LoadAPIFail, "无网络链接");
		}
	}

	/**
	 * Draws the current ad on the layer, according to data's type. It returns addText's result for
	 * text ads and true otherwise. The HTML, wide-picture and image-text paths all end with the
	 * logo and the slide-in.
	 */
	private boolean showAction() {
		isDBTShow = true;
		// Taps anywhere on the layer call onClick, for every ad type.
		layerLayout.setOnClickListener(this);
		if (DBTCODE.equals(data.getAdType())){
			showWebView();
		} else if (DBTPIC.equals(data.getAdType())){
			int picWidth = picBitmap.getWidth();
			int picHeight = picBitmap.getHeight();
			// Example: a 640x100 picture (width over 200, ratio 6.4) fills the banner as one
			// image. A 300x300 picture (ratio 1.0) or a 180x60 one (width not over 200) is shown
			// as an icon beside the text instead.
			if (picWidth > 200 && picWidth * 1.0 / (picHeight * 1.0) > 1.5) {
				// Width is the bitmap's pixel width passed through changeDensity, and height is
				// changeDensity(100). FIT_XY stretches the picture to exactly that box.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DBTParamesUtil.changeDensity(mContext, picBitmap.getWidth()),
						DBTParamesUtil.changeDensity(mContext, 100));
				params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				imageView = new ImageView(mContext);
				// Ids 1, 9 and 3 are the anchors that the RelativeLayout rules in addText and
				// addLogo refer to.
				imageView.setId(1);
				imageView.setImageBitmap(picBitmap);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(params);

				layerLayout.addView(imageView);
			} else {
				iconBitmap = resizeImage(picBitmap, 100);
				data.setAdType(DBTIMGTXT);
				// Re-entering with the type changed. The image-text branch draws the resized
				// picture as its icon. The text branch never recurses, so this ends.
				return showAction();
			}
		} else if (DBTIMGTXT.equals(data.getAdType())){
			// With no icon, either because none was loaded or because its download failed earlier,
			// the ad is drawn as text.
			if (null == iconBitmap){
				data.setAdType(DBTTXT);
				return showAction();
			} else {
				// Scaled to the banner height again, keeping the aspect ratio.
				Bitmap bitmap = resizeImage(iconBitmap, 100);
				iconImageView = new ImageView(mContext);
				iconImageView.setImageBitmap(bitmap);
				iconImageView.setId(9);
				iconImageView.setScaleType(ImageView.ScaleType.FIT_XY);

				RelativeLayout.LayoutParams iconViewParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				iconViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				iconViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
				// Margins here and in addText are raw pixels, not passed through changeDensity.
				iconViewParams.setMargins(20, 0, 0, 0);
				layerLayout.addView(iconImageView, iconViewParams);

				addText(iconImageView.getId());
			}
		} else if (DBTTXT.equals(data.getAdType())){
			// Text ads return here, so showAction gives them neither a logo nor the slide-in. A
			// logo that arrives later can still be added through ACTION_LOGO.
			return addText(-1);
		}

		addLogo();

		// Slides the layer down from one layer-height above its place into place, over 1000 ms at
		// constant speed.
		AnimationSet imageAmset = new AnimationSet(true);
		TranslateAnimation imageTran = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF,-1f,Animation.RELATIVE_TO_SELF,0.0f);

		imageAmset.setDuration(1000);
		imageAmset.setInterpolator(new LinearInterpolator());
		imageAmset.addAnimation(imageTran);

		layerLayout.startAnimation(imageAmset);
		return true;
	}

	/**
	 * Makes the entry the current ad and records LoadAPICuccess, then starts whatever load its
	 * type needs. Each load ends either in RequestSuccess followed by ShowAPI, or in a failure.
	 * Text needs nothing and goes straight to both.
	 */
	private void doResultData(DBTAPIResult data){
		this.data = data;
		setApiType(DBTConstant.APIType.LoadAPICuccess, null);
		if (DBTCODE.equals(data.getAdType())){
			// For HTML, success is reported later, from onPageFinished on the first finished page.
			initWebView();
		} else if(DBTPIC.equals(data.getAdType())){
			String url = data.getUrl();
			ImageRequest request = new ImageRequest(
					url, loadPicLinstener,
					0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, loadPicErrorLinstener);
			request.setTag("banpic");
			volleySingleton.addToRequestQueue(request);

		} else if (DBTIMGTXT.equals(data.getAdType())){
			String url = data.getIconUrl();
			// A null or empty icon URL turns the ad into text without any request.
			if(url != null && url.length() > 0) {
				ImageRequest request = new ImageRequest(
						url, loadIconLinstener,
						0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, loadIconErrorLinstener);
				request.setTag("banicon");
				volleySingleton.addToRequestQueue(request);
			}else{
				data.setAdType(DBTTXT);
				doResultData(data);
			}

		} else if (DBTTXT.equals(data.getAdType())){
			setApiType(DBTConstant.APIType.RequestSuccess, null);
			setApiType(DBTConstant.APIType.ShowAPI, null);
		} else {
			setApiType(DBTConstant.APIType.LoadAPIFail,
					"Banner:API广告数据为非H5、图片、图文、文本广告");
			return;
		}

		// The logo is handled only for known ad types, because unknown types return above. A copy
		// saved on disk is used first. ACTION_LOGO is sent only if the ad is already shown;
		// otherwise showAction's addLogo call places it.
		String logourl = data.getLogoUrl();
		if(null != logourl && logourl.length() > 0){
			Bitmap bitmap = null;
			try {
				bitmap = DBTFileUtils.getImagefile(mContext, logourl);
			} catch (Exception e) {}

			if (null != bitmap){
				logoBitmap = bitmap;
				if (isDBTShow) {
					handler.sendEmptyMessage(DBTConstant.ACTION_LOGO);

				}
			} else {
				ImageRequest request = new ImageRequest(
						logourl, loadLogoLinstener,
						0, 0, ImageView.ScaleType.FIT_XY, Bitmap.Config.RGB_565, loadLogoErrorLinstener);
				request.setTag("banlogo");
				volleySingleton.addToRequestQueue(request);
			}
		}
	}

	/**
	 * Adds the title and body to the layer, to the right of the view with id leftViewId, or
	 * against the parent's edges when leftViewId is -1. When both strings are null or empty, it
	 * returns false and adds nothing, not even the background. The title aligns to the bottom and
	 * the body to the top, so next to an icon they sit along the icon's bottom and top edges.
	 */
	private boolean addText(int leftViewId){
		String title = data.getTitle();
		String txt = data.getText();
		if((null==title || 0==title.length()) && (null==txt || 0==txt.length())){
			return false;
		}else{

			// getBgcolor() must be a string Color.parseColor accepts, such as "#RRGGBB". Any other
			// value keeps the layer's background as it is.
			try {
				layerLayout.setBackgroundColor(Color.parseColor(data.getBgcolor()));
			} catch (Exception e) {}

			TextView titleView = new TextView(mContext);
			TextView textView = new TextView(mContext);

			if (null != title && title.length() > 0) {
				titleView.setText(title);
				// setTextSize takes scaled pixels: the title is 15 sp, bold, on one line, and cut
				// with an ellipsis at the end.
				titleView.setTextSize(15);
				titleView.setSingleLine();
				titleView.setEllipsize(TextUtils.TruncateAt.END);
				titleView.setId(3);
				titleView.setTextColor(Color.BLACK);
				TextPaint tp = titleView.getPaint();
				tp.setFakeBoldText(true);

				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				if(-1 != leftViewId) {
					ll.addRule(RelativeLayout.RIGHT_OF, leftViewId);
					ll.addRule(RelativeLayout.ALIGN_BOTTOM, leftViewId);
				} else {
					ll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				}

				ll.setMargins(15, 0, 0, 10);
				layerLayout.addView(titleView, ll);
			}

			if(null != txt && txt.length() > 0){
				textView.setText(txt);
				// The body is 10 sp, also on one line with an ellipsis.
				textView.setTextSize(10);
				textView.setSingleLine();
				textView.setTextColor(Color.BLACK);
				textView.setEllipsize(TextUtils.TruncateAt.END);

				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				if(-1 != leftViewId){
					ll.addRule(RelativeLayout.RIGHT_OF, leftViewId);
					ll.addRule(RelativeLayout.ALIGN_TOP, leftViewId);
				} else {
					ll.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				}

				ll.setMargins(20, 0, 0, 0);
				layerLayout.addView(textView, ll);
			}
		}
		return true;

	}
	/**
	 * Adds a new logo view each time it runs while logoBitmap is set. It is reached from
	 * showAction and from ACTION_LOGO.
	 */
	private void addLogo() {
		if (null != logoBitmap){
			ImageView  logoImageView = new ImageView(mContext);
			logoImageView.setImageBitmap(logoBitmap);

			RelativeLayout.LayoutParams logoViewParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

			// With a picture view, the logo sits at the picture's bottom-right corner. Otherwise it
			// sits at the layer's bottom-right corner.
			if (null != imageView){
				logoViewParams.addRule(RelativeLayout.ALIGN_BOTTOM, imageView.getId());
				logoViewParams.addRule(RelativeLayout.ALIGN_RIGHT, imageView.getId());
			} else {
				logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				logoViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			}

			layerLayout.addView(logoImageView, logoViewParams);
		}

	}

	/**
	 * Builds and adds the web view at once, before the ad counts as shown. It loads the path that
	 * DBTCommon.writeData returns for the file name and getHtmlUrl(). LOAD_CACHE_ELSE_NETWORK uses
	 * cached resources even when they are stale and goes to the network only when they are
	 * missing. JavaScript alerts are confirmed at once, so the page never waits on a dialog.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(){
		String path = "index_baner.html";
		String url = data.getHtmlUrl();
		path = DBTCommon.writeData(path, url);

		WebView webView = new WebView(mContext);
		RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webView.loadUrl(path);
		layerLayout.addView(webView, webParams);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		webView.setWebViewClient(new M_WebViewClient());
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
									 final JsResult result) {
				result.confirm();
				return true;
			}
		});
	}

	private void showWebView() {
		Map<String, Object> action = data.getUrlAction();
		// A transparent overlay that catches taps is added only when there is an action with a
		// non-empty "atu" value. Without it, clicks reach the ad only through shouldOverrideUrlLoading.
		if(null != action && action.containsKey("atu")){
			Object url = action.get("atu");
			if(null != url) {
				if(url.toString().length() > 0){
					RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
					RelativeLayout layout = new RelativeLayout(mContext);
					layout.setLayoutParams(webParams);
					layout.setOnClickListener(this);
					layerLayout.addView(layout);
				}

			}
		}
	}

	/**
	 * Stores the new state first, then acts on it. RequestStart only stores. Both failure states
	 * pass the error to onRecieveFailed, and LoadAPICuccess records a statistic. RequestSuccess
	 * calls onRecievedSuccess, ShowAPI sends show tracks and posts ACTION_SHOW, ClickAPI sends
	 * click tracks and runs the ad's click action, and CloseAPI recycles the bitmaps and sends
	 * close tracks.
	 */
	private void setApiType(DBTConstant.APIType apiType, String error) {
		this.apiType = apiType;

		if (DBTConstant.APIType.RequestStart == apiType) {
			return;
		} else if (DBTConstant.APIType.LoadAPIFail == apiType) {
			mListener.onRecieveFailed(this, error);
		} else if (DBTConstant.APIType.LoadAPICuccess == apiType) {
			StatisticsData.getInstance().setData(mContext,
					DBTConstant.B_SHOW_RT_KEY+mAdapterId);
		} else if (DBTConstant.APIType.LoadWebImageFail == apiType) {
			mListener.onRecieveFailed(this, error);
		} else if (DBTConstant.APIType.RequestSuccess == apiType) {
			// A view hidden (GONE) by the time the content arrives reports LoadWebImageFail here
			// instead, and the ShowAPI that follows is skipped.
			if (View.GONE == getVisibility()){
				// Because the state is stored before acting, apiType ends as LoadWebImageFail, so
				// later taps do not count as clicks.
				setApiType(DBTConstant.APIType.LoadWebImageFail, "api视图已经不可见或不存在");
				return;
			}
			mListener.onRecievedSuccess(this);
		} else if (DBTConstant.APIType.ShowAPI == apiType && View.GONE != getVisibility()) {
			// Tracking URLs are picked by the shared index coord. When there are some,
			// doAppearTracks sends them with getShowTime() under B_SHOW_KEY. When there are none,
			// only B_SHOW_LS_KEY is recorded.
			List<String> lists = DBTCommon.getTrackURL(data, "Track_Show", coord);
			if(lists != null && lists.size() > 0){
				DBTCommon.doAppearTracks(volleySingleton,"bantshow", lists, data.getShowTime(), mContext, DBTConstant.B_SHOW_KEY+mAdapterId);
			} else {
				StatisticsData.getInstance().setData(mContext,
						DBTConstant.B_SHOW_LS_KEY+mAdapterId);
			}
			StatisticsData.getInstance().setData(mContext, DBTConstant.B_NATIVE_SHOW_KEY+mAdapterId);
			mListener.onDisplayed(null);
			// The listener hears onDisplayed before the views are built, because rendering happens
			// when the handler processes ACTION_SHOW.
			handler.sendEmptyMessage(DBTConstant.ACTION_SHOW);
			getmRotateTime();
		} else if (DBTConstant.APIType.ClickAPI == apiType) {
			// Same pattern for clicks: tracks with getClicktime() under B_CLICK_KEY, or
			// B_CLICK_LS_KEY when there are none.
			List<String> lists = DBTCommon.getTrackURL(data, "Track_Click", coord);
			if(null == lists || lists.size() == 0){
				StatisticsData.getInstance().setData(mContext,
						DBTConstant.B_CLICK_LS_KEY+mAdapterId);
			} else {
				DBTCommon.doAppearTracks(volleySingleton,"bantclick", lists, data.getClicktime(), mContext, DBTConstant.B_CLICK_KEY+mAdapterId);
			}
			StatisticsData.getInstance().setData(mContext, DBTConstant.B_NATIVE_CLICK_KEY+mAdapterId);
			// Runs the ad's click action with the current data before telling the listener.
			DBTCommon.clickAction(mContext, data);
			mListener.onClicked(this);

		} else if (DBTConstant.APIType.CloseAPI == apiType) {
			// After recycle, these bitmaps can no longer be drawn by any view that still holds
			// them.
			picBitmap.recycle();
			iconBitmap.recycle();
			List<String> lists = DBTCommon.getTrackURL(data, "Track_Colse", coord);
			if(null != lists && lists.size() != 0){
				DBTCommon.doAppearTracks(volleySingleton,"bantclose", lists, data.getCloseTime(), mContext, "");
			}
			mListener.onClosedAd(this);
		}
	}

	@Override
	public int getVisibility() {
		return super.getVisibility();
	}

	@Override
	public boolean isShown() {
		return super.isShown();
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// Hiding stops the slide-in animation.
		if (visibility == View.GONE || visibility == View.INVISIBLE){
			clearAnimation();
		}
	}

	/**
	 * A tap counts only once the ad has reached ShowAPI. ClickAPI stays the stored state, so every
	 * later tap counts as another click.
	 */
	@Override
	public void onClick(View v) {
		if (DBTConstant.APIType.ShowAPI == apiType
				|| DBTConstant.APIType.ClickAPI == apiType) {
			setApiType(DBTConstant.APIType.ClickAPI, null);
		}
	}

	public void setmListener(DBTListener mListener) {
		this.mListener = mListener;
	}

	private int getmRotateTime() {
		return mRotateTime;
	}

	public void setmRotateTime(int mRotateTime) {
		this.mRotateTime = mRotateTime;
	}

	private DBTSize getmSize() {
		return mSize;
	}

	public void setmSize(DBTSize mSize) {
		this.mSize = mSize;
	}

	protected DBTAPIBean getResponseData() {
		return responseData;
	}

	/**
	 * Writes the shared static, so the change affects the next request of every banner.
	 */
	protected void setResponseData(DBTAPIBean responseData) {
		DBTBView.responseData = responseData;
	}

	protected Bitmap getBitmap() {
		return picBitmap;
	}

	protected void setBitmap(Bitmap bitmap) {
		this.picBitmap = bitmap;
	}

	public String getDbttype() {
		return dbttype;
	}

	public void setDbttype(String dbttype) {
		this.dbttype = dbttype;
	}

	public String getDbtclickadstype() {
		return dbtclickadstype;
	}

	public void setDbtclickadstype(String dbtclickadstype) {
		this.dbtclickadstype = dbtclickadstype;
	}

	private int pageStartCount;
	private int pageFinishCount;

	/**
	 * Reports the HTML ad's progress. The first page start and the first page finish in this
	 * view's lifetime each record a statistic, and the first finish marks the ad as shown.
	 */
	private class M_WebViewClient extends WebViewClient{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (pageStartCount == 0) {
				StatisticsData.getInstance().setData(mContext,
						DBTConstant.B_SHOW_WB_KEY+mAdapterId);
			}
			pageStartCount ++;
			super.onPageStarted(view, url, favicon);
		}


		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation inside the HTML ad counts as a click and opens in an external
			// viewer, if one handles it. Returning true stops the web view from loading it itself.
			setApiType(DBTConstant.APIType.ClickAPI, null);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancels any load that hits a certificate error instead of proceeding.
			handler.cancel();
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			if (pageFinishCount == 0) {
				StatisticsData.getInstance().setData(mContext,
						DBTConstant.B_SHOW_WB_SUD_KEY+mAdapterId);
				// Set before ShowAPI so that a logo arriving meanwhile is posted as ACTION_LOGO.
				isDBTShow = true;
				setApiType(DBTConstant.APIType.RequestSuccess, null);
				setApiType(DBTConstant.APIType.ShowAPI, null);
			}
			pageFinishCount ++;
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return super.shouldOverrideKeyEvent(view, event);
		}

	}

	/**
	 * Scales the bitmap evenly so its height becomes changeDensity(h). Example: if
	 * changeDensity(100) gives 150 and the bitmap is 300x200, the scale is 0.75 and the result is
	 * 225x150.
	 */
	private Bitmap resizeImage(Bitmap bitmap,int h)
	{
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int newHeight = DBTParamesUtil.changeDensity(mContext,h);

		float scale = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);

		// The true argument turns on bilinear filtering, which smooths the scaled image.
		return Bitmap.createBitmap(bitmap, 0, 0, width,
				height, matrix, true);
	}
}
