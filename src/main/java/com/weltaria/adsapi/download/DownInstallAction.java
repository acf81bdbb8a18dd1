/*
 * Hands APK downloads to the system DownloadManager and opens the package installer when one
 * finishes. The constructor registers an inner receiver on the given context for download-complete
 * and notification-click broadcasts. sysDownFile enqueues a request and appends its id to the
 * comma-separated "downloadIds" preference, and the receiver acts only on completions whose id is
 * in that list. checkIsInDownload lets a caller skip a URL that is already pending, running or
 * paused before calling sysDownFile.
 */
package com.weltaria.adsapi.download;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.TypeUtil;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载安装实现类
 */
public class DownInstallAction {
	/**
	 * Registered in the constructor; it unregisters itself once its first tracked download is
	 * found in the DownloadManager, after which this instance hears no more broadcasts.
	 */
	private DownloadReceiver receiverDownload;
	private Context act;
	protected boolean isDownloadCanceled;
	public Thread thread;
	String pkgName = "";
	@TargetApi(9)
	public DownInstallAction(Context act) {
		this.act = act;
		receiverDownload = new DownloadReceiver();
		IntentFilter intf = new IntentFilter();
		intf.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		intf.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
		act.registerReceiver(receiverDownload, intf);
	}

	/**
	 * 检查是否已在系统下载中
	 * 
	 * @param downUrl
	 *            下载地址
	 * @param apkName
	 *            Apk名称
	 * @return 已在下载中返回false，否则返回true
	 */
	@SuppressLint("NewApi")
	public boolean checkIsInDownload(String downUrl, String apkName) {
			try {
				DownloadManager downloadManager = (DownloadManager) act
						.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Query query = new DownloadManager.Query();
				// The statuses are bit flags, so OR-ing them matches any download still in
				// progress, while finished and failed ones are ignored.
				query.setFilterByStatus(DownloadManager.STATUS_PENDING
						| DownloadManager.STATUS_RUNNING
						| DownloadManager.STATUS_PAUSED);
				Cursor c = downloadManager.query(query);
				while (c.moveToNext()) {
					String uriString = c.getString(c
							.getColumnIndex(DownloadManager.COLUMN_URI));
					// Matching is exact string equality with the URI the request was made with, so
					// the same file under a differently written URL counts as not downloading.
					if (downUrl.equals(uriString)) {
						c.close();
						return false;
					}
				}
				c.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
	}

	/**
	 * 调用系统下载
	 * 
	 * @param downUrl
	 *            下载地址
	 * @param apkName
	 *            Apk名称
	 */
	@SuppressLint("NewApi")
	public void sysDownFile(String downUrl, String apkName) {
		try {
			DownloadManager downloadManager = (DownloadManager) act
					.getSystemService(Context.DOWNLOAD_SERVICE);
			Uri uri = Uri.parse(downUrl);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
					| DownloadManager.Request.NETWORK_MOBILE);
			File downLoad = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "download");
			if(!downLoad.exists()){
				downLoad.mkdir();
			}
			// Appending the current millisecond time keeps repeated downloads of the same apkName
			// from overwriting each other; for example "game" becomes game_<millis>.apk.
			File apkFile = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "download",
					apkName + "_" + TypeUtil.ObjectToString(new Date().getTime()) + ".apk");
			request.setTitle(apkName);
			request.setDescription("正在下载" + apkName);
			request.setDestinationUri(Uri.fromFile(apkFile));
			long downloadId = downloadManager.enqueue(request);
			UserApp.showToast(act, "后台开始下载");
			String downloadIds=UserApp.curApp().getSharePrefParamValue("downloadIds", "");
			// Each enqueue adds a leading comma: starting from "" the list becomes ",42" and then
			// ",42,57", the comma-wrapped shape the receiver relies on.
			downloadIds=downloadIds+","+TypeUtil.ObjectToString(downloadId);
			UserApp.curApp().setSharePrefParamValue("downloadIds", downloadIds);
		} catch (Exception e) {
			UserApp.LogD("调用系统下载失败，自动切换下载方式");
		}
	}

	private static long checkApkSize(String apkUrl) {
		long size = 0;
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(apkUrl);
		try {
			HttpResponse response = client.execute(get);
			org.apache.http.HttpEntity entity = response.getEntity();
			size = (int) entity.getContentLength();
		} catch (ClientProtocolException e) {
			UserApp.LogD("DownUtil", e.getMessage());
		} catch (IOException e) {
			UserApp.LogD("DownUtil", e.getMessage());
		}
		return size;
	}

	/**
	 * 下载完成自定义广播
	 */
	public class DownloadReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			DownloadManager dm = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			String action = intent.getAction();
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				long completeDownloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// A trailing comma wraps every id in commas, so ",42,57" becomes ",42,57,". The
				// check for ",42," then cannot match an id such as 142.
				String downloadIds=UserApp.getSharePrefParamValue(context, "downloadIds", "")+",";
				if(downloadIds.contains(","+completeDownloadId+",")){
					// Replacing ",42," with a single comma leaves ",57,", and the substring drops
					// the trailing comma, so ",57" is stored in the same shape that sysDownFile
					// writes.
					downloadIds=downloadIds.replace(","+TypeUtil.ObjectToString(completeDownloadId)+",", ",");
					UserApp.setSharePrefParamValue(context, "downloadIds", downloadIds.substring(0, downloadIds.length()-1));
					DownloadManager.Query query = new DownloadManager.Query();
					query.setFilterById(completeDownloadId);
					Cursor c = dm.query(query);
					if (c.moveToFirst()) {
						int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
						// Only a successful status launches the installer, but a failed download
						// is still removed from the list.
						if (DownloadManager.STATUS_SUCCESSFUL == c
								.getInt(columnIndex)) {
							String uriString = c.getString(c
									.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
							// == 调用系统自动安装
							Intent installIntent = new Intent(
									Intent.ACTION_VIEW);
							installIntent.setDataAndType(Uri.parse(uriString),
									"application/vnd.android.package-archive");
							installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(installIntent);
						}
						// The receiver unregisters whenever the id is found, whatever its status.
						// This stops both broadcast types for this instance.
						context.unregisterReceiver(receiverDownload);
					}
					c.close();
				}
			} else if (DownloadManager.ACTION_NOTIFICATION_CLICKED
					.equals(action)) {
				// The receiver stays registered, so the completion that follows still installs.
				lookDownload(context);
			}
		}

		public void lookDownload(Context context) {
			Intent viewDownloadIntent = new Intent(
					DownloadManager.ACTION_VIEW_DOWNLOADS);
			context.startActivity(viewDownloadIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
