/*
 * Static helpers for a DBTAPIResult: clickAction sends the ad's action URL to a video viewer, an
 * APK download, the in-app ShowWebView page or a browser, and getTrackURL and getClickActionURL
 * read URLs from its maps. Tracking URLs go through the shared VolleySingleton queue, either
 * directly with index-suffixed tags that removeTracksRequest can cancel, or through TrackUtils
 * with a listener that records outcomes in StatisticsData.
 */
package com.weltaria.adsapi.data;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weltaria.adsapi.download.DownInstallAction;
import com.weltaria.adsapi.util.StatisticsData;
import com.weltaria.adsapi.util.TrackUtils;
import com.weltaria.adsapi.util.VolleySingleton;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.ShowWebView;
import com.weltaria.common.utils.TypeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DBTCommon {
	/**
	 * Compared as strings with getActionType(); any other value, including the empty default,
	 * falls through to the browser branch of clickAction.
	 */
	private static final String ExternalType = "0";  // 跳转外部浏览器
	private static final String InsideType = "1";  // 跳转内部应用

	/**
	 * Banner和插屏广告点击事件处理
	 * 
	 * @param ctx
	 * @param data
	 */
	public static void clickAction(Context ctx, DBTAPIResult data) {

		if (data == null) {
			return;
		}
		String url = null;
		Map<String, Object> urlMap = data.getUrlAction();
		if (urlMap != null && urlMap.containsKey(DBTResponseParams.DBTActionURL)) {
			url = TypeUtil.ObjectToString(urlMap.get(DBTResponseParams.DBTActionURL));
		}
		// Returns without opening anything when the ad has no action URL or an empty one.
		if (url == null || url.length() == 0) {
			return;
		}
		
		// The case-sensitive .mp4 check runs before the action type is read, so a video URL always
		// opens in a video viewer whatever action the ad names.
		if(url.endsWith(".mp4")){
			
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse(url), "video/mp4"); 
			ctx.startActivity(intent);
			
			
		}else{

			String type = data.getActionType();
			long timeS = SystemClock.currentThreadTimeMillis();
			String apkName = "duobite_" + timeS;
			if (InsideType.equals(type)) { // 下载应用
				if (url.endsWith(".apk")) {
					DownInstallAction downInstallAction = new DownInstallAction(ctx);
					// A true result from checkIsInDownload starts sysDownFile; a false result only
					// shows the toast.
					if(downInstallAction.checkIsInDownload(url, apkName)){
						downInstallAction.sysDownFile(url, apkName);					
					}else{
						UserApp.showToast(ctx, "当前文件正在下载请稍后!!");
					}
					
				}else{					
					// Non-APK URLs with action 1 open in ShowWebView, which gets the ad title and
					// URL as the extras title and url.
					Intent it = new Intent();
					it.setClass(ctx, ShowWebView.class);
					String title = data.getTitle();
					it.putExtra("title", title);
					it.putExtra("url", url);
					ctx.startActivity(it);
				}
				
			}else if(ExternalType.equals(type)){ // 打开浏览器		
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ctx.startActivity(intent);
				
			}else {//如果没有传action那就打开一个浏览器吧
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				ctx.startActivity(intent);
			}
		}		
		
	}

	/**
	 * Returns the list stored under trackType in the tracking map, or null when data, the map or
	 * the entry is missing or the list is empty, so callers need only a null check.
	 */
	public static List<String> getTrackURL(DBTAPIResult data, String trackType, int invokeTime) {

		List<String> trackList=null;
		if (data == null) {
			return trackList;
		}
		
		
		Map<String, Object> map = data.getTracking();
		if(map == null){
			return trackList;
		}
		trackList = new ArrayList<String>();
		if (map.containsKey(trackType)) {
			trackList = (ArrayList<String>) map.get(trackType);
		}
		
		if (trackList != null && trackList.size() > 0) {
			return trackList;
		}
		
		return null;
	}


	public static String getClickActionURL(DBTAPIResult data) {
		String url = null;
		if (data == null) {
			return url;
		}
		Map<String, Object> urlMap = data.getUrlAction();
		if (urlMap != null && urlMap.containsKey(DBTResponseParams.DBTActionURL)) {
			url = TypeUtil.ObjectToString(urlMap.get(DBTResponseParams.DBTActionURL));
		}
		return url;
	}

	/**
	 * Loads the app's R class and takes the nested class whose name after the $ equals className,
	 * e.g. drawable matches R$drawable, then reads its static int field name. Returns 0 when no
	 * nested class matches; a missing field throws from getField to the caller.
	 */
	public static int getIdByName(Context context, String className, String name) throws Exception {
		String packageName = context.getPackageName();
		Class<?> r = Class.forName(packageName + ".R");
		Class rclass = null;
		Class[] classes = r.getClasses();
		int rint = 0;
		for (int i = 0; i < classes.length; i++) {
			if (classes[i].getName().split("\\$")[1].equals(className)) {
				rclass = classes[i];
				break;
			}
		}
		if (rclass != null) {
			rint = rclass.getField(name).getInt(rclass);
		}
		return rint;
	}

	public static String writeData(String fileName, String data) {
		if (data != null) {
			FileOutputStream fos;
			try {
				File filePath = new File(Environment.getExternalStorageDirectory()
						.getPath() + "/html/");

				if (!filePath.exists()) {
					filePath.mkdir();
				}
				File file = new File(filePath.getAbsolutePath() + "/" + fileName);

				if (!file.exists()) {
					file.createNewFile();
				}

				fos = new FileOutputStream(file);
				fos.write(data.getBytes());
				fos.close();
				return "file://" + file.getAbsolutePath();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}


	public static void doAppearTracks(VolleySingleton mVolleySingleton, String tag, List<String> trackURLList, int repeatTime) {
		// 10 second timeout, no retries, backoff multiplier 1; the requests have no listeners, so
		// responses are dropped.
		RetryPolicy DEFAULT_POLICY = new DefaultRetryPolicy(10000, 0, 1.0f);
		
		int i = 0;
		for (String url : trackURLList) {
			StringRequest stringRequest = new StringRequest(Request.Method.GET, url, null, null);
			stringRequest.setRetryPolicy(DEFAULT_POLICY);
			// Tags run tag_0, tag_1, ... by list position; removeTracksRequest rebuilds them from
			// the list size, so cancelling needs the same tag and list.
			stringRequest.setTag(tag + "_" + i);
			mVolleySingleton.addToRequestQueue(stringRequest);
			i++;
		}
	}

	public static void removeTracksRequest(VolleySingleton mVolleySingleton, String tag, List<String> trackURLList) {
		for (int i = 0; i < trackURLList.size(); i++) {
			mVolleySingleton.getRequestQueue().cancelAll(tag + "_" + i);
		}
	}

	////////////////////////////////////// Tracks Report
	public static void doAppearTracks(VolleySingleton volley, final String tag, List<String> trackURLList, int repeatTime, final Context mContext, final String key) {
		TrackUtils.TrackListener listener = new TrackUtils.TrackListener() {
			@Override
			public void onSuccess(String response) {
				// Every close tag ends in tclose (tclose, bantclose, itsttclose, splashtclose), so
				// close tracks skip the success statistics, while errors are recorded for every
				// tag.
				if (!tag.endsWith(DBTConstant.RequestTag.REUQEST_TRUCK_CLOSE) ) {
					StatisticsData.getInstance().setDataS(mContext, "AC:", "请求成功:" + response);
					StatisticsData.getInstance().setData(mContext, key + "_succeed");
				}
			}
			@Override
			public void onError(VolleyError paramVolleyError) {
				int sCode = 0;
				String sMessage = null;
				if (paramVolleyError != null) {
					sMessage = paramVolleyError.getMessage();
					if (paramVolleyError.networkResponse != null) {
						sCode = paramVolleyError.networkResponse.statusCode;
					}
				}
				StatisticsData.getInstance().setData(mContext, key + "_FULL");
				StatisticsData.getInstance().setDataS(mContext, "RT:", sCode + "---" + "错误体: " + paramVolleyError + "\n 错误信息: " + sMessage + "\n 错误的链接: " );
			}
		};
		if (!tag.endsWith(DBTConstant.RequestTag.REUQEST_TRUCK_CLOSE) ) {
			StatisticsData.getInstance().setDataS(mContext, "", "请求完成分割线SHOW---------------------------");
			StatisticsData.getInstance().setData(mContext, key);
		}
		TrackUtils trackUtils = new TrackUtils(volley, tag, trackURLList, mContext, key, listener);
		trackUtils.doTrack();
	}
	
}
