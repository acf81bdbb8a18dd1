/*
 * Tests DBTCommon.doAppearTracks, DBTExternalListen's counters and DBTFileUtils' logo storage.
 * Counters are read back from the SharedPreferences file named by the package name plus
 * DBTConstant.FILE_INT_NAME, and error texts from the file ending in FILE_STRING_NAME. Track URLs
 * are fetched through VolleySingleton against the test server, whose trackHits list keeps the
 * order of the fetches.
 */
package com.weltaria.adsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.weltaria.adsapi.data.DBTCommon;
import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.adsapi.interfaces.DBTExternalListen;
import com.weltaria.adsapi.util.DBTFileUtils;
import com.weltaria.adsapi.util.VolleySingleton;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class TrackingTest extends AdTestBase {

	/**
	 * A key that was never written counts as 0.
	 */
	private int count(String key) {
		return activity.getSharedPreferences(activity.getPackageName() + DBTConstant.FILE_INT_NAME,
				Context.MODE_PRIVATE).getInt(key, 0);
	}

	private void track(String key, String... paths) {
		List<String> urls = new ArrayList<String>();
		for (String path : paths) {
			urls.add(server.baseUrl() + path);
		}
		// The key names the counters, with "_succeed" or "_FULL" added for the outcome; "bantshow"
		// and 1 are passed as they stand.
		DBTCommon.doAppearTracks(VolleySingleton.getInstance(activity), "bantshow", urls, 1, activity, key);
	}

	@Test
	public void tracksAreFetchedOneAfterAnotherAndCounted() {
		track("show_API_B6", "/track/a", "/track/b", "/track/c");
		// This is read with no wait, so the count must already be stored when doAppearTracks
		// returns.
		assertEquals(1, count("show_API_B6"));
		waitFor(() -> count("show_API_B6_succeed") == 1);
		// The hits arrive in the order the URLs were given, one after another.
		assertEquals(List.of("/track/a", "/track/b", "/track/c"), server.trackHits);
		assertTrue(ShadowLog.getLogsForTag("adstatic").stream().anyMatch(log -> log.msg.equals("show_API_B6_succeed")));
	}

	@Test
	public void aFailedTrackIsCountedAndTheNextStillFetched() {
		// /missing is not under /track/, so the server answers it with 404.
		track("show_API_I6", "/missing", "/track/b");
		waitFor(() -> server.trackHits.contains("/track/b"));
		// The failure is counted under the key plus "_FULL", the success count stays 0, and the
		// next URL is still fetched.
		assertEquals(1, count("show_API_I6_FULL"));
		assertEquals(0, count("show_API_I6_succeed"));
	}

	@Test
	public void hostCountsAndErrorsAreStored() {
		// No methods are overridden, so the interface's own implementations are the ones tested.
		DBTExternalListen listen = new DBTExternalListen() {
		};
		listen.addNativeShowNumber(activity, "show_native_host");
		listen.addNativeShowNumber(activity, "show_native_host");
		listen.addNativeClickNumber(activity, "click_native_host");
		listen.addErrorInfo(activity, "RT:", "timeout");
		assertEquals(2, count("show_native_host"));
		assertEquals(1, count("click_native_host"));
		// The error text is stored under a key that begins with its prefix followed by "_time:".
		assertTrue(activity.getSharedPreferences(activity.getPackageName() + DBTConstant.FILE_STRING_NAME,
				Context.MODE_PRIVATE).getAll().entrySet().stream()
				.anyMatch(e -> e.getKey().startsWith("RT:_time:") && e.getValue().equals("timeout")));
	}

	@Test
	public void aLogoIsSavedAndReadBack() throws Exception {
		String url = server.baseUrl() + "/logo/40x20.png";
		// Nothing is stored for the URL before the save.
		assertNull(DBTFileUtils.getImagefile(activity, url));
		DBTFileUtils.saveLogo2SDcard(activity, url, Bitmap.createBitmap(40, 20, Bitmap.Config.RGB_565));
		assertEquals(40, DBTFileUtils.getImagefile(activity, url).getWidth());
		// Logos are looked up by their URL, so another URL gives null.
		assertNull(DBTFileUtils.getImagefile(activity, server.baseUrl() + "/logo/other.png"));
	}
}
