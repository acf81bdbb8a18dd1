/*
 * Checks that every way a request can go wrong reaches the host as exactly one RequestAdFail
 * notify, for the banner, interstitial and splash adapters alike. The first test serves one faulty
 * answer at a time and waits for the notify. The second test breaks the device or the config
 * instead, and reads the notifies straight after startRequestAd returns.
 */
package com.weltaria.adsapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alimama.config.MMUConfig;
import com.alimama.config.custom.MMUCustomAdapter;
import com.taobao.newxp.network.SDKEntity;
import com.weltaria.ads.afp.custom.DBTApiBannerCustomAdapter;
import com.weltaria.ads.afp.custom.DBTApiInterstitialCustomAdapter;
import com.weltaria.ads.afp.custom.DBTApiSplashCustomAdapter;

import org.junit.Test;

import java.util.List;

import adserver.AdServer;

public class FailureTest extends AdTestBase {
	/**
	 * The position types, used both as keys in the served data and by adapter() to choose the
	 * adapter; any value other than "ban" or "itst" gives a splash adapter.
	 */
	private static final String[] TYPES = {"ban", "itst", "splash"};

	private static MMUCustomAdapter adapter(String type, MMUConfig slot, SDKEntity.Ration ration) {
		if ("ban".equals(type)) {
			return new DBTApiBannerCustomAdapter(slot, ration);
		}
		return "itst".equals(type) ? new DBTApiInterstitialCustomAdapter(slot, ration)
				: new DBTApiSplashCustomAdapter(slot, ration);
	}

	/**
	 * The adapter is not kept: the caller reads only the slot's heard list, which every notify of
	 * that adapter goes to.
	 */
	private static MMUConfig request(String type, MMUConfig slot, SDKEntity.Ration ration) {
		adapter(type, slot, ration).startRequestAd();
		return slot;
	}

	@Test
	public void badAnswersReachTheHostAsRequestFailures() throws Exception {
		// Each answer has a single defect: a failure status, a type other than the one asked for,
		// an empty ad list, a bare string instead of an object, a picture path without a WxH size
		// that the server answers with 404, and an adtype of video. TYPE is replaced by the asked
		// type so that no other mismatch creeps in.
		String[] answers = {
				"{'status':'failure','msg':'closed'}",
				"{'status':'success','type':'other','adsinfo':[{'adtype':'img','url':'{base}/pic/640x100.png'}]}",
				"{'status':'success','type':'TYPE','adsinfo':[]}",
				"'not json'",
				"{'status':'success','type':'TYPE','adsinfo':[{'adtype':'img','url':'{base}/missing.png'}]}",
				"{'status':'success','type':'TYPE','adsinfo':[{'adtype':'video','url':'{base}/pic/640x100.png'}]}"};
		for (String answer : answers) {
			for (String type : TYPES) {
				serve(new AdServer("{'" + type + "':" + answer.replace("TYPE", type) + "}"));
				MMUConfig slot = request(type, new MMUConfig(activity), RATION);
				waitHeard(slot, "RequestAdFail");
				// The whole list is compared, so a RequestAdSuccess or ShowSuccess before the
				// failure fails the test, as does a second failure; the message names the answer
				// and type that broke.
				assertEquals(answer + " " + type, List.of("RequestAdFail"), slot.heard);
			}
		}
	}

	@Test
	public void noNetworkNoActivityOrABadConfigFailAtOnce() {
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, Robolectric's ConnectivityManager reports the device as
		// offline.
		shadowOf(network).setActiveNetworkInfo(null);
		for (String type : TYPES) {
			// No wait here: the failure must already be notified by the time startRequestAd
			// returns.
			assertEquals(List.of("RequestAdFail"), request(type, new MMUConfig(activity), RATION).heard);
			// A config with a null activity leaves the adapter no activity to work with.
			assertEquals(List.of("RequestAdFail"), request(type, new MMUConfig(null), RATION).heard);
		}

		// The ration's key holds only an APPID, and each adapter must reject it at once.
		SDKEntity.Ration bad = new SDKEntity.Ration("{\"APPID\":\"app\"}");
		for (String type : TYPES) {
			assertEquals(List.of("RequestAdFail"), request(type, new MMUConfig(activity), bad).heard);
		}
	}
}
