/*
 * Base for the ad tests. Before each test it clears the views' static caches by reflection and
 * stops and drops the shared Volley queue. It then starts a fresh AdServer, saves its address as
 * the API address, and builds an activity and one MMUConfig slot. The waiting helpers sleep and
 * drain the paused main looper until a condition holds, and fail the test after about ten seconds.
 * releaseHeld, waitTrack and field coordinate with responses the server holds back, with the paths
 * it records, and with adapter fields that are set asynchronously.
 */
package com.weltaria.adsapi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.alimama.config.MMUConfig;
import com.taobao.newxp.network.SDKEntity;
import com.weltaria.adsapi.util.DBTRequestUtil;
import com.weltaria.adsapi.util.VolleySingleton;
import com.weltaria.common.UserApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import adserver.AdServer;

/** The host's side for the tests: the ad-server stand-in, an activity and one ad slot. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
	/**
	 * Shared by every test and only ever passed to adapters.
	 */
	protected static final SDKEntity.Ration RATION = new SDKEntity.Ration("{\"APPID\":\"app\",\"PLACEMENTID\":\"slot\"}");
	protected AdServer server;
	protected Activity activity;
	protected MMUConfig slot;

	@Before
	public void setUpHost() throws Exception {
		// The views keep their cached answer and the request queue in statics, which outlive a test.
		setStatic(DBTBView.class, "responseData", null);
		// Every static the views keep is cleared; otherwise a test would pick up the cached answer
		// and position where an earlier test stopped.
		setStatic(DBTBView.class, "coord", 0);
		setStatic(DBTIView.class, "responseData", null);
		setStatic(DBTIView.class, "coord", 0);
		setStatic(DBTSView.class, "coord", 0);
		// curApp is null until Robolectric has created the application. Once it exists, the old
		// queue is stopped so that its dispatchers no longer deliver into this test.
		if (UserApp.curApp() != null) {
			VolleySingleton.getInstance(UserApp.curApp()).getRequestQueue().stop();
		}
		// Clearing the instance makes the next getInstance build a new queue for this test's
		// application.
		setStatic(VolleySingleton.class, "instance", null);
		// serve also saves the address, so it has to run before any adapter request.
		serve(AdServer.start());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		slot = new MMUConfig(activity);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Points the library at this server instead. */
	protected void serve(AdServer adServer) {
		if (server != null) {
			server.stop();
		}
		server = adServer;
		UserApp.setSharePrefParamValue(UserApp.curApp(), DBTRequestUtil.API_URL_KEY, server.apiUrl());
	}

	protected static void waitFor(BooleanSupplier condition) {
		// At most 1000 rounds of a 10 ms sleep and a looper drain, about ten seconds. The
		// condition is checked before the first sleep, so one that already holds returns at once;
		// the final assert fails with timed out when it never became true.
		for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Interruption becomes a test failure rather than a checked exception, so lambdas
				// can call waitFor.
				throw new AssertionError(e);
			}
			shadowOf(getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	protected static void waitHeard(MMUConfig slot, String event) {
		waitFor(() -> slot.heard.contains(event));
	}

	/** Lets the server answer the held paths and waits until the library has taken the answers. */
	protected void releaseHeld() {
		// A copy-on-write list, so other threads can add to it while waitFor reads it.
		List<String> taken = new CopyOnWriteArrayList<String>();
		VolleySingleton.getInstance(UserApp.curApp()).getRequestQueue()
				.addRequestFinishedListener(request -> taken.add(request.getUrl()));
		// The listener is registered before the release, so no finished held request can be
		// missed.
		server.held.countDown();
		// Done once any finished request's URL contains /held/.
		waitFor(() -> taken.stream().anyMatch(url -> url.contains("/held/")));
	}

	protected void waitTrack(String path) {
		// Tracking requests complete in the background, so trackHits is polled until the server
		// has recorded the path.
		waitFor(() -> server.trackHits.contains(path));
	}

	/** The views below root of the given class, depth first. */
	protected static <T extends View> List<T> find(View root, Class<T> type) {
		// The root itself is checked first, so find(banner, DBTBView.class) includes banner; its
		// children follow in index order.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** A private field's value once it is set: for views the adapters keep to themselves until shown. */
	protected static Object field(Object owner, String name) throws Exception {
		// Looks only at fields the runtime class itself declares, not inherited ones.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		// Polls until the field is non-null, since adapters set it only after their asynchronous
		// work; a field that stays null fails with timed out.
		waitFor(() -> {
			try {
				return field.get(owner) != null;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		return field.get(owner);
	}

	/**
	 * Sets a static field by passing a null owner; setAccessible allows private fields.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
