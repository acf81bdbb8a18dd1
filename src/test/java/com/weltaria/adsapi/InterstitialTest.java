/*
 * Drives DBTApiInterstitialCustomAdapter against the served ads and finds an ad on screen by
 * searching the activity's window for DBTIViewUI views. Loading and showing are separate steps,
 * and the host hears RequestAdSuccess, ShowSuccess, Clicked and Closeed in that order, each backed
 * by a hit on a /track/itst/ path. The other tests cover a show that comes before the load, a logo
 * that arrives after the close, and html ads, whose page must report itself finished before the
 * load counts as done.
 */
package com.weltaria.adsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alimama.config.MMUConfig;
import com.weltaria.ads.afp.custom.DBTApiInterstitialCustomAdapter;
import com.weltaria.adsapi.interfaces.DBTIViewUI;

import org.junit.Test;

import java.util.List;

import adserver.AdServer;

public class InterstitialTest extends AdTestBase {

	/**
	 * An empty result means no interstitial is attached to the window.
	 */
	private List<DBTIViewUI> shown() {
		return find(activity.getWindow().getDecorView(), DBTIViewUI.class);
	}

	@Test
	public void loadsShowsClicksAndCloses() {
		DBTApiInterstitialCustomAdapter adapter = new DBTApiInterstitialCustomAdapter(slot, RATION);
		adapter.startRequestAd();
		waitHeard(slot, "RequestAdSuccess");
		// The request alone loads the ad without attaching anything to the window.
		assertTrue(shown().isEmpty());

		adapter.startShowAd();
		waitFor(() -> !shown().isEmpty());
		assertEquals(List.of("RequestAdSuccess", "ShowSuccess"), slot.heard);
		waitTrack("/track/itst/show");

		DBTIViewUI view = shown().get(0);
		view.findViewById(1).performClick(); // the picture
		assertEquals("Clicked", slot.heard.get(2));
		waitTrack("/track/itst/click");

		view.findViewById(2).performClick(); // the close button
		// The close removes the view and adds the fourth notify, spelled "Closeed" as the host
		// receives it.
		assertEquals(List.of("RequestAdSuccess", "ShowSuccess", "Clicked", "Closeed"), slot.heard);
		assertTrue(shown().isEmpty());
		waitTrack("/track/itst/close");
	}

	@Test
	public void aShowBeforeTheAdLoadedWaitsForIt() {
		DBTApiInterstitialCustomAdapter adapter = new DBTApiInterstitialCustomAdapter(slot, RATION);
		adapter.startRequestAd();
		adapter.startShowAd();
		// The early show is held back: nothing is notified until the ad loads, and then success
		// and show arrive in order with no failure between them.
		assertTrue(slot.heard.isEmpty());
		waitFor(() -> !shown().isEmpty());
		assertEquals(List.of("RequestAdSuccess", "ShowSuccess"), slot.heard);
	}

	@Test
	public void aLogoLandingAfterTheAdClosedIsDropped() throws Exception {
		// The logo sits under /held/, which the server answers only after its latch is counted
		// down or ten seconds have passed, so the close below happens before the logo lands.
		serve(new AdServer("{'itst':{'status':'success','type':'itst','adsinfo':[{'adtype':'img',"
				+ "'url':'{base}/pic/600x500.png','LogoUrl':'{base}/held/logo/40x20.png'}]}}"));
		DBTApiInterstitialCustomAdapter adapter = new DBTApiInterstitialCustomAdapter(slot, RATION);
		adapter.startRequestAd();
		waitHeard(slot, "RequestAdSuccess");
		adapter.startShowAd();
		waitFor(() -> !shown().isEmpty());
		shown().get(0).findViewById(2).performClick(); // the close button
		releaseHeld();
		// The late logo adds no notify and shows nothing after the close.
		assertEquals(List.of("RequestAdSuccess", "ShowSuccess", "Closeed"), slot.heard);
	}

	@Test
	public void theNextRequestShowsTheCachedHtmlAd() throws Exception {
		// The first request takes the served list's first ad, the picture, and the second request
		// is expected to render an html page from the same list.
		new DBTApiInterstitialCustomAdapter(slot, RATION).startRequestAd();
		waitHeard(slot, "RequestAdSuccess");

		MMUConfig htmlSlot = new MMUConfig(activity);
		DBTApiInterstitialCustomAdapter adapter = new DBTApiInterstitialCustomAdapter(htmlSlot, RATION);
		adapter.startRequestAd();
		// Private fields are read by name, as they stand: the adapter's "instertitial" and then
		// its "viewUI".
		View viewUI = (View) field(field(adapter, "instertitial"), "viewUI");
		waitFor(() -> !find(viewUI, WebView.class).isEmpty());
		WebView web = find(viewUI, WebView.class).get(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/html/index_inster.html"));
		// Robolectric's WebView does not run the client's callbacks on its own, so the test calls
		// onPageFinished itself, and RequestAdSuccess is awaited only afterwards.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		waitHeard(htmlSlot, "RequestAdSuccess");

		adapter.startShowAd();
		waitHeard(htmlSlot, "ShowSuccess");
		String link = server.baseUrl() + "/page/other.html";
		// A link followed inside the page counts as a click: Clicked is notified and an activity
		// is started to view that link, followed by a second activity for the ad's own action.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
		assertTrue(htmlSlot.heard.contains("Clicked"));
		// getNextStartedActivity hands the started intents over in order, so the link's intent
		// comes first and the action's second.
		assertEquals(link, shadowOf(activity).getNextStartedActivity().getDataString());
		Intent action = shadowOf(activity).getNextStartedActivity(); // the ad's action, type 0
		assertEquals(Intent.ACTION_VIEW, action.getAction());
		assertEquals(server.baseUrl() + "/page/h5.html", action.getDataString());

		// Once it closes, the next request starts the fresh list at its first ad, the picture.
		waitFor(() -> !shown().isEmpty());
		// Id 2 is the close button here too.
		viewUI.findViewById(2).performClick();
		MMUConfig nextSlot = new MMUConfig(activity);
		DBTApiInterstitialCustomAdapter next = new DBTApiInterstitialCustomAdapter(nextSlot, RATION);
		next.startRequestAd();
		waitHeard(nextSlot, "RequestAdSuccess");
		// An ImageView at id 1 shows that the next request's view holds the picture ad again, at
		// the start of the list.
		assertTrue(((View) field(field(next, "instertitial"), "viewUI")).findViewById(1) instanceof ImageView);
	}

	@Test
	public void anHtmlAdWithoutActionLoadsShowsAndCloses() throws Exception {
		// The page has a relative link of its own and the ad has no action.
		serve(new AdServer("{'itst':{'status':'success','type':'itst','adsinfo':[{'adtype':'html','h5data':'<a href=x>own link</a>'}]}}"));
		DBTApiInterstitialCustomAdapter adapter = new DBTApiInterstitialCustomAdapter(slot, RATION);
		adapter.startRequestAd();
		View viewUI = (View) field(field(adapter, "instertitial"), "viewUI");
		waitFor(() -> !find(viewUI, WebView.class).isEmpty());
		WebView web = find(viewUI, WebView.class).get(0);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		waitHeard(slot, "RequestAdSuccess");

		adapter.startShowAd();
		waitFor(() -> !shown().isEmpty());
		// With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
		// when nothing resolves the intent, as a device does; the link must still be handled and
		// counted as a click.
		shadowOf(activity.getApplication()).checkActivities(true); // no app here opens the page's own link
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "x"));
		viewUI.findViewById(2).performClick(); // the close button, on the web view
		// Only one Clicked is heard: the ad has no action to start in addition to the page's link.
		assertEquals(List.of("RequestAdSuccess", "ShowSuccess", "Clicked", "Closeed"), slot.heard);
		assertTrue(shown().isEmpty());
	}
}
