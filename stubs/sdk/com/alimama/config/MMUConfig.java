/*
 * Stand-in for the ad-mediation SDK's config of one ad slot (no registry serves it): gives the
 * adapters the host's activity, places a banner container over it, and keeps each notify call
 * that reaches the host.
 */
package com.alimama.config;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MMUConfig implements MMUConfigInterface {
	private final Activity activity;
	/** What the host heard, in order: "RequestAdSuccess", "ShowSuccess", … */
	public final List<String> heard = new ArrayList<String>();
	/** The banner containers the adapters handed over. */
	public final List<ViewGroup> adViews = new ArrayList<ViewGroup>();

	public MMUConfig(Activity activity) {
		this.activity = activity;
	}

	@Override
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void addAdView(ViewGroup adView) {
		adViews.add(adView);
		activity.addContentView(adView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void onAdNotify(Object adapter, String event) {
		Log.i("MMUConfig", adapter.getClass().getSimpleName() + " " + event);
		heard.add(event);
	}
}
