/*
 * Exercises DBTApiBannerCustomAdapter against AdServer. The default answer holds a list of banner
 * ads that successive requests walk through: a wide picture, a narrow picture drawn as an icon ad,
 * an icon-and-text ad, a text ad and an HTML ad, after which the server is asked again. Other
 * tests swap in their own answers through serve, covering a late logo, an HTML ad without an
 * action, a banner hidden while it loads, and a failed icon. Each test checks the slot's heard
 * events, the views under the banner, and the tracking paths the server recorded.
 */
package com.weltaria.adsapi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alimama.config.MMUConfig;
import com.weltaria.ads.afp.custom.DBTApiBannerCustomAdapter;
import com.weltaria.common.act.ShowWebView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;

public class BannerTest extends AdTestBase {

	/** Requests one banner through a new adapter, as the host does, and gives its shown view. */
	private DBTBView requestBanner(MMUConfig slot) {
		new DBTApiBannerCustomAdapter(slot, RATION).startRequestAd();
		waitHeard(slot, "RequestAdSuccess");
		DBTBView banner = (DBTBView) slot.adViews.get(0).getChildAt(0);
		waitFor(() -> ((ViewGroup) banner.getChildAt(0)).getChildCount() > 0); // drawn by the view's handler
		return banner;
	}

	/**
	 * Texts in depth-first order, e.g. Puzzle Town then Free to play for the icon ad.
	 */
	private static List<String> texts(DBTBView banner) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : find(banner, TextView.class)) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	@Test
	public void wideBannerShowsInTheContainerAndATapClicks() {
		DBTBView banner = requestBanner(slot);

		// Id 1 holds the picture; a bitmap 640 pixels wide shows the wide picture itself was
		// drawn.
		ImageView picture = (ImageView) banner.findViewById(1);
		assertEquals(640, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertEquals(2, find(banner, ImageView.class).size()); // picture and logo
		// The show track arrives asynchronously, so it is awaited.
		waitTrack("/track/ban/show/b");

		((ViewGroup) banner.getChildAt(0)).performClick();
		// A tap on the first layer counts as a click: the click track is recorded, heard gains
		// Clicked, and ShowWebView starts with the ad's title.
		waitTrack("/track/ban/click");
		assertEquals(List.of("RequestAdSuccess", "Clicked"), slot.heard);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowWebView.class.getName(), page.getComponent().getClassName());
		assertEquals("Weltaria Racing", page.getStringExtra("title"));
	}

	@Test
	public void nextRequestsShowTheNextCachedAdsWithTheirFallBacks() throws Exception {
		// The first request fetches the list and shows its first ad; each later request shows the
		// next one.
		requestBanner(slot);

		// A narrow picture is drawn as the icon of an image-text ad.
		DBTBView narrow = requestBanner(new MMUConfig(activity));
		Bitmap narrowIcon = ((BitmapDrawable) ((ImageView) narrow.findViewById(9)).getDrawable()).getBitmap();
		// Cross-multiplied ratio check: a 300x250 picture scaled to 120x100 gives 300·100 =
		// 250·120 = 30000.
		assertEquals(300 * narrowIcon.getHeight(), 250 * narrowIcon.getWidth()); // the 300x250 picture, scaled
		assertEquals(List.of("Narrow picture", "drawn as its icon"), texts(narrow));

		DBTBView iconText = requestBanner(new MMUConfig(activity));
		// The icon ad also draws its icon under id 9.
		assertTrue(iconText.findViewById(9) instanceof ImageView);
		assertEquals(List.of("Puzzle Town", "Free to play"), texts(iconText));

		DBTBView text = requestBanner(new MMUConfig(activity));
		assertEquals(List.of("Text only", "A banner of words"), texts(text));

		// The page loads before the banner joins its container, and its end shows the banner.
		MMUConfig htmlSlot = new MMUConfig(activity);
		// The adapter is kept so its private banner field can be read before anything is shown.
		DBTApiBannerCustomAdapter htmlAdapter = new DBTApiBannerCustomAdapter(htmlSlot, RATION);
		htmlAdapter.startRequestAd();
		WebView web = find((DBTBView) field(htmlAdapter, "banner"), WebView.class).get(0);
		// Nothing is heard until the page finishes. The test triggers that by calling the client's
		// onPageFinished itself, because Robolectric's WebView does not load pages.
		assertTrue(htmlSlot.heard.isEmpty());
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		assertEquals(List.of("RequestAdSuccess"), htmlSlot.heard);

		// The list is used up: the next request asks the server again and shows the first ad.
		DBTBView again = requestBanner(new MMUConfig(activity));
		// Id 1 again means the first, wide picture ad is back.
		assertTrue(again.findViewById(1) instanceof ImageView);
	}

	@Test
	public void aLogoLandingAfterANarrowPictureIsShownSitsAtTheLayersCorner() throws Exception {
		// The logo's path lies under /held/, so the server keeps it back until held is counted
		// down, and the banner shows before its logo arrives.
		serve(new AdServer("{'ban':{'status':'success','type':'ban','adsinfo':[{'adtype':'img','url':'{base}/pic/240x200.png',"
				+ "'LogoUrl':'{base}/held/logo/40x20.png','title':'Narrow with logo'}]}}"));
		DBTBView banner = requestBanner(slot); // shown with the picture as its icon while the logo is held back
		// Only the picture-as-icon so far; the logo is still held.
		assertEquals(1, find(banner, ImageView.class).size());
		server.held.countDown();
		// Releasing the logo adds a second ImageView.
		waitFor(() -> find(banner, ImageView.class).size() == 2);
		int[] rules = ((RelativeLayout.LayoutParams) find(banner, ImageView.class).get(1).getLayoutParams()).getRules();
		// The late logo is pinned to the parent's right edge rather than aligned with another
		// view's right edge.
		assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(0, rules[RelativeLayout.ALIGN_RIGHT]);
	}

	@Test
	public void anHtmlAdWithoutActionShows() throws Exception {
		// The ad carries only h5data, with no url or action.
		serve(new AdServer("{'ban':{'status':'success','type':'ban','adsinfo':[{'adtype':'html','h5data':'<a href=x>own link</a>'}]}}"));
		DBTApiBannerCustomAdapter adapter = new DBTApiBannerCustomAdapter(slot, RATION);
		adapter.startRequestAd();
		// The banner exists before it is shown, so it is read from the adapter's private field.
		DBTBView banner = (DBTBView) field(adapter, "banner");
		waitFor(() -> !find(banner, WebView.class).isEmpty());
		WebView web = find(banner, WebView.class).get(0);
		// The page is finished by hand, and draining the looper then lets the view's handler
		// attach the banner to the container.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
		shadowOf(getMainLooper()).idle(); // the view's handler draws it
		assertEquals(List.of("RequestAdSuccess"), slot.heard);
		assertEquals(banner, slot.adViews.get(0).getChildAt(0));

		shadowOf(activity.getApplication()).checkActivities(true); // no app here opens the page's own link
		// The client consumes the link and counts a click even though no activity could open it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "x"));
		assertEquals(List.of("RequestAdSuccess", "Clicked"), slot.heard);
	}

	@Test
	public void aBannerHiddenWhileItsPictureLoadsOnlyFails() throws Exception {
		// The picture's path is held, so the banner can be hidden before the picture loads.
		serve(new AdServer("{'ban':{'status':'success','type':'ban','adsinfo':[{'adtype':'img','url':'{base}/held/pic/640x100.png',"
				+ "'tracking':[{'tkt':'Track_Show','tku':['{base}/track/hidden']}]}]}}"));
		DBTApiBannerCustomAdapter adapter = new DBTApiBannerCustomAdapter(slot, RATION);
		adapter.startRequestAd();
		((DBTBView) field(adapter, "banner")).setVisibility(View.GONE);
		// Once the picture arrives, the hidden banner reports only RequestAdFail and sends none of
		// its tracking.
		releaseHeld();
		assertEquals(List.of("RequestAdFail"), slot.heard);
		assertTrue(server.trackHits.isEmpty());
	}

	@Test
	public void aFailedIconTurnsTheAdIntoText() throws Exception {
		// Its background colour lacks the '#', so the layer keeps its own.
		serve(new AdServer("{\"ban\":{\"status\":\"success\",\"type\":\"ban\",\"adsinfo\":[{\"adtype\":\"img_txt\","
				+ "\"Iconurl\":\"{base}/missing\",\"title\":\"No icon\",\"bgcolor\":\"FFFFFF\"}]}}"));
		// The icon address gives no picture, so the ad falls back to text and only its title
		// TextView remains.
		DBTBView banner = requestBanner(slot);
		assertEquals(List.of("No icon"), texts(banner));
	}
}
