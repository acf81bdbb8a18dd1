/*
 * Runs the host's whole sequence under Robolectric against a local AdServer. The server's address
 * is saved as the API address, and one banner, one interstitial and one splash adapter each start
 * a request on their own MMUConfig slot. The interstitial is shown only after its slot has heard
 * RequestAdSuccess. Progress comes from repeatedly sleeping and draining the main looper, because
 * posted callbacks run only when that looper is idled. At the end it prints each slot's heard
 * list, the banner and activity view trees with their sizes, and the paths the server recorded as
 * track hits.
 */
package com.weltaria.example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alimama.config.MMUConfig;
import com.taobao.newxp.network.SDKEntity;
import com.weltaria.ads.afp.custom.DBTApiBannerCustomAdapter;
import com.weltaria.ads.afp.custom.DBTApiInterstitialCustomAdapter;
import com.weltaria.ads.afp.custom.DBTApiSplashCustomAdapter;
import com.weltaria.adsapi.util.DBTRequestUtil;
import com.weltaria.common.UserApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import adserver.AdServer;

/**
 * Does the mediation host's part: starts the ad-server stand-in, points the library at it, has one
 * banner, one interstitial and one splash adapter request their ads, shows the interstitial once
 * it is loaded, and prints what the host heard and what the server counted.
 * Run: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

	@Test
	public void run() throws Exception {
		AdServer server = AdServer.start();
		// This must be written before any adapter starts, since DBTRequestUtil.getURL reads this
		// preference on every request and otherwise falls back to DBTRequestParames.DBTAPIURL.
		UserApp.setSharePrefParamValue(UserApp.curApp(), DBTRequestUtil.API_URL_KEY, server.apiUrl());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// One Ration serves all three adapters; its JSON gives an APPID and a PLACEMENTID.
		SDKEntity.Ration ration = new SDKEntity.Ration("{\"APPID\":\"demo-app\",\"PLACEMENTID\":\"demo-slot\"}");
		MMUConfig bannerSlot = new MMUConfig(activity);
		MMUConfig interstitialSlot = new MMUConfig(activity);
		MMUConfig splashSlot = new MMUConfig(activity);

		new DBTApiBannerCustomAdapter(bannerSlot, ration).startRequestAd();
		DBTApiInterstitialCustomAdapter interstitial = new DBTApiInterstitialCustomAdapter(interstitialSlot, ration);
		interstitial.startRequestAd();
		new DBTApiSplashCustomAdapter(splashSlot, ration).startRequestAd();

		// Show is asked for only once the interstitial reports its load. waitFor gives up silently
		// after its rounds, so a missing event shows only in the printed lists.
		waitFor(interstitialSlot, "RequestAdSuccess");
		interstitial.startShowAd();
		waitFor(bannerSlot, "RequestAdSuccess");
		waitFor(interstitialSlot, "ShowSuccess");
		waitFor(splashSlot, "ShowSuccess");
		// Gives roughly a second (100 rounds of a 10 ms sleep plus a looper drain), with no
		// condition that ends it early.
		for (int i = 0; i < 100; i++) { // let the track requests land
			idle();
		}

		System.out.println("banner slot heard:       " + bannerSlot.heard);
		System.out.println("interstitial slot heard: " + interstitialSlot.heard);
		System.out.println("splash slot heard:       " + splashSlot.heard);
		System.out.println("banner container:");
		// adViews.get(0) throws if the banner never added a container, for example when its wait
		// above timed out.
		print(bannerSlot.adViews.get(0), "  ");
		System.out.println("over the activity:");
		// The content root is printed whole so that views added over the activity appear in the
		// dump.
		print(activity.findViewById(android.R.id.content), "  ");
		System.out.println("track hits: " + server.trackHits);
		server.stop();
	}

	/**
	 * Checks before each round and polls at most 500 times, about five seconds; it returns without
	 * error when the event never arrives.
	 */
	private static void waitFor(MMUConfig slot, String event) throws InterruptedException {
		for (int i = 0; i < 500 && !slot.heard.contains(event); i++) {
			idle();
		}
	}

	/**
	 * Sleeping first gives background network threads time to post their results; idle then runs
	 * everything queued on the paused main looper.
	 */
	private static void idle() throws InterruptedException {
		Thread.sleep(10);
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Depth-first dump in which each level is indented two more spaces. Width and height read 0
	 * for a view that has not been through a layout pass.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
