/*
 * Calls DBTCommon.clickAction directly with a hand-built DBTAPIResult and checks what it starts.
 * In-app pages open ShowWebView, browser pages and videos get an ACTION_VIEW intent, and apk links
 * get one DownloadManager request per file plus an install intent once that download completes.
 * The activity records the intents it starts, and each test reads them back one at a time with
 * getNextStartedActivity.
 */
package com.weltaria.adsapi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.weltaria.adsapi.data.DBTAPIResult;
import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.common.UserApp;
import com.weltaria.common.act.ShowWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ClickActionTest {
	/**
	 * A fresh activity for each test, since JUnit makes a new instance for every test method.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * Gives the click a title, an action type, and a urlAction map whose atu entry holds the
	 * target address.
	 */
	private static DBTAPIResult ad(String actionType, String url) {
		DBTAPIResult data = new DBTAPIResult();
		data.setTitle("Castle Game");
		data.setActionType(actionType);
		Map<String, Object> action = new HashMap<String, Object>();
		action.put("atu", url);
		data.setUrlAction(action);
		return data;
	}

	/**
	 * Returns the next intent the click started, or null when it started none, as with apk
	 * downloads.
	 */
	private Intent clicked(DBTAPIResult data) {
		DBTCommon.clickAction(activity, data);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void inAppTypeOpensThePageInShowWebView() {
		// Action type 1 with a page address opens ShowWebView, carrying the title and url extras.
		Intent intent = clicked(ad("1", "http://127.0.0.1/page.html"));
		assertEquals(ShowWebView.class.getName(), intent.getComponent().getClassName());

		// Building the activity from that intent checks the whole path: the title and the loaded
		// url come from the extras.
		ShowWebView page = Robolectric.buildActivity(ShowWebView.class, intent).setup().get();
		assertEquals("Castle Game", page.getTitle().toString());
		WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1/page.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void browserTypeAndVideoOpenAViewIntent() {
		// Type 0 sends the page out as a plain view intent.
		Intent page = clicked(ad("0", "http://127.0.0.1/page.html"));
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://127.0.0.1/page.html", page.getDataString());

		// Type 1 with an .mp4 address is not opened in the app; it becomes a view intent typed
		// video/mp4.
		Intent video = clicked(ad("1", "http://127.0.0.1/trailer.mp4"));
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/mp4", video.getType());
	}

	@Test
	public void apkIsDownloadedOnceAndInstalledWhenComplete() {
		DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
		ShadowDownloadManager downloads = shadowOf(manager);
		DBTAPIResult apk = ad("1", "http://127.0.0.1/castle.apk");

		// No intent is started for an apk. Instead one download is enqueued and a toast says it
		// has begun.
		assertNull(clicked(apk));
		assertEquals(1, downloads.getRequestCount());
		assertEquals("后台开始下载", ShadowToast.getTextOfLatestToast());

		// Clicking the same file again while it downloads enqueues nothing and toasts that it is
		// still downloading.
		assertNull(clicked(apk));
		assertEquals(1, downloads.getRequestCount());
		assertEquals("当前文件正在下载请稍后!!", ShadowToast.getTextOfLatestToast());

		// A second file's download is the second row, and is found there too.
		DBTAPIResult other = ad("1", "http://127.0.0.1/farm.apk");
		assertNull(clicked(other));
		assertNull(clicked(other));
		// Two different files give two requests in all, and the repeated click on farm.apk is
		// still recognised.
		assertEquals(2, downloads.getRequestCount());
		assertEquals("当前文件正在下载请稍后!!", ShadowToast.getTextOfLatestToast());

		// Opening the downloads from the notification leaves the install to come.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_NOTIFICATION_CLICKED));
		// Broadcasts are delivered through the main looper, so it is drained before the started
		// intent is read.
		shadowOf(getMainLooper()).idle();
		assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(activity).getNextStartedActivity().getAction());

		// Splitting on the leading comma leaves an empty first element: ",7,8" gives "", "7", "8",
		// so index 1 is the first download, castle.apk.
		long id = Long.parseLong(UserApp.getSharePrefParamValue(activity, "downloadIds", "").split(",")[1]); // ",id,id"
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(downloads.getRequest(id));
		// Marks that download as finished in the shadow, so the completion handling sees success.
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		// The completion broadcast names the download by its id.
		activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
				.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(getMainLooper()).idle();
		// The install intent uses the apk MIME type and points at the request's destination URI.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(request.getDestination(), install.getData());
	}
}
