/*
 * Drives the splash adapter, which shows its ad as soon as it has loaded, so the host hears
 * ShowSuccess with no RequestAdSuccess before it. The label at id 2 counts down once a second, and
 * the test moves time on with the paused main looper's idleFor. The view closes on its own when
 * the count reaches zero, or at once when the label is clicked, and never notifies a close twice.
 * The later tests build a DBTSView directly, with the adapter's listener, to step through the list
 * and to reach html splashes.
 */
package com.weltaria.adsapi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.alimama.config.MMUConfig;
import com.weltaria.ads.afp.custom.DBTApiSplashCustomAdapter;
import com.weltaria.adsapi.interfaces.DBTListener;
import com.weltaria.adsapi.interfaces.DBTSViewUI;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

import adserver.AdServer;

public class SplashTest extends AdTestBase {

	private List<DBTSViewUI> shown() {
		return find(activity.getWindow().getDecorView(), DBTSViewUI.class);
	}

	/**
	 * Every call makes a new adapter on the shared slot, so all of its notifies are recorded in
	 * slot.heard.
	 */
	private DBTSViewUI requestSplash() {
		new DBTApiSplashCustomAdapter(slot, RATION).startRequestAd();
		waitFor(() -> !shown().isEmpty());
		return shown().get(0);
	}

	@Test
	public void showsCountsDownAndClosesAtZero() {
		DBTSViewUI view = requestSplash();
		assertEquals(List.of("ShowSuccess"), slot.heard);
		// The label reads its text followed by the seconds left, here starting from 3.
		assertEquals("跳过 3", ((TextView) view.findViewById(2)).getText().toString());
		waitTrack("/track/splash/show");

		view.findViewById(1).performClick(); // the picture
		assertEquals(List.of("ShowSuccess", "Clicked"), slot.heard);
		Intent video = shadowOf(activity).getNextStartedActivity();
		// Clicking this ad's picture starts an activity whose intent type is video/mp4.
		assertEquals("video/mp4", video.getType());
		waitTrack("/track/splash/click");

		// Each idleFor moves the clock on one second: 3 becomes 2, then 1, and the close has not
		// been notified yet.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("跳过 1", ((TextView) view.findViewById(2)).getText().toString());
		assertTrue(!slot.heard.contains("Closeed"));
		// The third second brings the count to zero, which closes the splash and notifies Closeed.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(List.of("ShowSuccess", "Clicked", "Closeed"), slot.heard);
		assertTrue(shown().isEmpty());
		waitTrack("/track/splash/close");
	}

	@Test
	public void skipClosesOnce() {
		requestSplash().findViewById(2).performClick();
		assertEquals(List.of("ShowSuccess", "Closeed"), slot.heard);
		assertTrue(shown().isEmpty());
		// Five more seconds add no second Closeed, so the skip also stopped the countdown.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(List.of("ShowSuccess", "Closeed"), slot.heard);
	}

	@Test
	public void aLogoLandingAfterTheSplashClosedIsDropped() throws Exception {
		serve(new AdServer("{'splash':{'status':'success','type':'splash','adsinfo':[{'adtype':'img',"
				+ "'url':'{base}/pic/1080x1920.png','LogoUrl':'{base}/held/logo/40x20.png'}]}}"));
		requestSplash().findViewById(2).performClick(); // skip
		releaseHeld();
		assertEquals(List.of("ShowSuccess", "Closeed"), slot.heard);
	}

	@Test
	public void aNewSplashStartsAtTheFirstAdOfItsList() throws Exception {
		// The adapter's SplashListener field sends notifies to a separate config, so nothing from
		// this splash reaches slot.
		DBTSView splash = new DBTSView(activity, 6, "app", "slot");
		splash.setmListener((DBTListener) field(new DBTApiSplashCustomAdapter(new MMUConfig(activity), RATION), "SplashListener"));
		splash.request();
		waitFor(() -> !shown().isEmpty());
		// The second request moves to the list's next ad before the skip.
		splash.request(); // the list's next ad
		shown().get(0).findViewById(2).performClick(); // skip

		serve(new AdServer("{'splash':{'status':'success','type':'splash','adsinfo':[{'adtype':'img','url':'{base}/pic/1080x1920.png'}]}}"));
		requestSplash();
		// slot hears only this request, which must show the served list's only ad.
		assertEquals(List.of("ShowSuccess"), slot.heard);
	}

	@Test
	public void htmlSplashShowsWhenItsPageEndsWithoutACountdownLabel() throws Exception {
		// Its background colour lacks the '#', so the view keeps its own.
		serve(new AdServer("{\"splash\":{\"status\":\"success\",\"type\":\"splash\",\"adsinfo\":[{\"adtype\":\"html\","
				+ "\"countdown\":\"-1\",\"bgcolor\":\"000\",\"h5data\":\"<a href='x'>play</a>\"}]}}"));
		// As the adapter does, but keeping the view, which shows only once its page has loaded.
		DBTSView splash = new DBTSView(activity, 6, "app", "slot");
		// The arguments 6, "app" and "slot" are passed as they stand; the listener reports to
		// slot.
		splash.setmListener((DBTListener) field(new DBTApiSplashCustomAdapter(slot, RATION), "SplashListener"));
		splash.request();
		DBTSViewUI view = (DBTSViewUI) field(splash, "viewUI");
		WebView web = find(view, WebView.class).get(0);
		// Before its page finishes, the html splash is not attached to the window.
		assertTrue(shown().isEmpty());
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		// idle runs the work that finishing the page posted to the main looper, which attaches the
		// view and notifies ShowSuccess.
		shadowOf(getMainLooper()).idle();
		assertEquals(List.of("ShowSuccess"), slot.heard);
		assertEquals(view, shown().get(0));
		// The countdown of -1 leaves the view with no TextView at all.
		assertTrue(find(view, TextView.class).isEmpty());
		shadowOf(activity.getApplication()).checkActivities(true); // no app here opens the page's own link
		// As in the interstitial test, the link must be handled and notified as a click even
		// though no app can open it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "x"));
		// Even without a label, the splash closes by itself within five seconds.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(List.of("ShowSuccess", "Clicked", "Closeed"), slot.heard);
	}
}
