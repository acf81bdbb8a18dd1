/*
 * Constants shared by the ad code: the API version, the tags given to Volley requests per ad
 * position, position and display type codes, action codes, result status strings and the keys
 * under which show, click and webview statistics are counted. Besides the nested classes and enums
 * these are static fields, and several are not final.
 */
package com.weltaria.adsapi.data;

public class DBTConstant {

	public static final String DBTAPIVersionCode = "2.42";

	/**
	 * Key names for show, click, close and action URLs; they differ from the Track_Show,
	 * Track_Click and Track_Colse strings in DBTResponseParams.
	 */
	public final static String DBTIShowTrackURLKey = "insShowTrackURL";  // 展示
	public final static String DBTIClickTrackURLKey = "insClickTrackURL";// 点击
	public final static String DBTIColseTrackURLKey = "ColseTrackURL";//  关闭
	public final static String DBTIActionURLKey = "insActionURL";

	/**
	 * Not final, so any code can switch it at runtime.
	 */
	public  static Boolean isOpenNetstatistics = true;//网络统计总开关
	public  static String FILE_INT_NAME = "sharedWeltariaData";//统计存储INT
	public  static String FILE_STRING_NAME = "sharedWeltariaInfo";//统计详情STRING
	/**
	 * Each position tag is the AdsPostionType prefix plus the generic suffix, e.g. ban + tshow =
	 * bantshow and itst + tclose = itsttclose; DBTCommon.doAppearTracks relies on every close tag
	 * ending in tclose.
	 */
	public class RequestTag {
		public final static String REUQEST_APIDATA = "api";//请求API参数
		public final static String REUQEST_ICON = "icon";
		public final static String REUQEST_PICTURE = "pic";
		public final static String REUQEST_LOGO = "logo";
		public final static String REUQEST_TRUCK_SHOW = "tshow";
		public final static String REUQEST_TRUCK_CLICK = "tclick";
		public final static String REUQEST_TRUCK_CLOSE = "tclose";

		public final static String BANNER_APIDATA = "banapi";
		public final static String BANNER_PIC = "banpic";
		public final static String BANNER_LOGO = "banlogo";
		public final static String BANNER_ICON = "banicon";
		public final static String BANNER_TRACK_SHOW = "bantshow";
		public final static String BANNER_TRACK_CLICK = "bantclick";
		public final static String BANNER_TRACK_CLOSE = "bantclose";

		public final static String INSERTITIAL_APIDATA = "itstapi";
		public final static String INSERTITIAL_PIC = "itstpic";
		public final static String INSERTITIAL_LOGO = "itstlogo";
		public final static String INSERTITIAL_TRACK_SHOW = "itsttshow";
		public final static String INSERTITIAL_TRACK_CLICK = "itsttclick";
		public final static String INSERTITIAL_TRACK_CLOSE = "itsttclose";

		public final static String SPLASH_APIDATA = "splashapi";//请求API参数
		public final static String SPLASH_PIC = "splashpic";
		public final static String SPLASH_LOGO = "splashlogo";
		public final static String SPLASH_TRACK_SHOW = "splashtshow";
		public final static String SPLASH_TRACK_CLICK = "splashtclick";
		public final static String SPLASH_TRACK_CLOSE = "splashtclose";

	}

	/**
	 * Deprecated enum with the REUQEST_ names of RequestTag; the string constants there are what
	 * DBTCommon compares.
	 */
	@Deprecated
	public static enum REUQEST_TAG {
		REUQEST_APIDATA, //请求API参数
		REUQEST_PICTURE, //请求广告图片
		REUQEST_LOGO, //请求广告logo
		REUQEST_ICON, //请求广告icon
		REUQEST_TRUCK_SHOW,
		REUQEST_TRUCK_CLICK,
		REUQEST_TRUCK_CLOSE,
	};
	/**
	 * 广告位类型
	 *
	 */
	public class AdsPostionType {

		public static final String BANNER= "ban";
		public static final String INSERTITIAL="itst";
		public static final String SPLASH="splash";

	}

	/**
	 * 广告展现类型
	 *
	 */
	public class AdsDataType {

		public static final String TXT= "txt";
		public static final String IMAGE= "img";
		public static final String IMAGE_TXT= "img_txt";
		public static final String HTML= "html";
		public static final String VIDEO= "video";

	}

	public static final String DBTICacheDir = "dbticachedir";

	/**
	 * LOAD_API* and ACTION_* are two separate sets of int codes, each counting from 1, so values
	 * overlap across the sets.
	 */
	public static final int LOAD_APIPICTURE = 1;
	public static final int LOAD_APILOGO = 2;
	public static final int LOAD_APIICON = 3;

	public final static int ACTION_SHOW = 1;
	public final static int ACTION_REQUEST = 2;
	public final static int ACTION_INITVIEW = 3;
	public final static int ACTION_LOGO = 4;

	/**
	 * Ints here, while DBTCommon.clickAction compares the action as the strings 0 and 1 and sends
	 * any other value, DOWNLOAD's 2 included, to the browser.
	 */
	public static class DBTActionType { // 广告行为
		// 0: WebView external
		// 1: WebView in App    open url in app
		// 2: Download App
		public static final int WEBVIEWEXTERNAL = 0;
		public static final int WEBVIEWINAPP = 1;
		public static final int DOWNLOAD = 2;
	}

	///////////////////////////////////// DBT API统计
	public static final String ResultSuccess = "success";
	/**
	 * ResultSuccess and ResultFail are the two values that the DBTResponseParams.ResultStatus
	 * comment lists.
	 */
	public static final String ResultFail = "failure";

	public enum APIType {
		RequestStart,
		LoadAPIFail,
		LoadAPICuccess,
		LoadWebImageFail,
		RequestSuccess,
		ShowAPI,
		ClickAPI,
		CloseAPI
	}

	/**
	 * Statistics keys come in _B, _I and _S variants; DBTCommon.doAppearTracks counts the key it
	 * is given, and that key with _succeed or _FULL appended for the outcome.
	 */
	public static String B_SHOW_KEY = "show_API_B";
	public static String B_CLICK_KEY = "click_API_B";

	public static String I_SHOW_KEY = "show_API_I";
	public static String I_CLICK_KEY = "click_API_I";
	public static String S_SHOW_KEY = "show_API_S";
	public static String S_CLICK_KEY = "click_API_S";


	public static String B_SHOW_LS_KEY = "show_API_no_B";
	public static String B_CLICK_LS_KEY = "click_API_no_B";

	public static String I_SHOW_LS_KEY = "show_API_no_I";
	public static String I_CLICK_LS_KEY = "click_API_no_I";
	public static String S_SHOW_LS_KEY = "show_API_no_S";
	public static String S_CLICK_LS_KEY = "click_API_no_S";


	public static String B_SHOW_RT_KEY = "show_API_request_B";
	public static String I_SHOW_RT_KEY = "show_API_request_I";
	public static String S_SHOW_RT_KEY = "show_API_request_S";

	public static String B_SHOW_WB_KEY = "show_API_webView_B";
	public static String I_SHOW_WB_KEY = "show_API_webView_I";

	public static String S_SHOW_WB_KEY = "show_API_webView_S";

	public static String B_SHOW_WB_SUD_KEY = "show_API_webView_succeed_B";//webView 加载png文件
	public static String I_SHOW_WB_SUD_KEY = "show_API_webView_succeed_I";
	public static String S_SHOW_WB_SUD_KEY = "show_API_webView_succeed_S";

	////////////////////////////////////// 原生广告位曝光、点击
	public static String B_NATIVE_SHOW_KEY = "show_native_B";
	public static String B_NATIVE_CLICK_KEY = "click_native_B";

	public static String I_NATIVE_SHOW_KEY = "show_native_I";
	public static String I_NATIVE_CLICK_KEY = "click_native_I";
	public static String S_NATIVE_SHOW_KEY = "show_native_S";
	public static String S_NATIVE_CLICK_KEY = "click_native_S";


}
