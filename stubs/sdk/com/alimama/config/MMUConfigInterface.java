/*
 * Stand-in for the ad-mediation SDK that loads the adapters (no registry serves it): the host
 * side that the adapters' base classes hand their activity look-ups and notify calls to.
 */
package com.alimama.config;

import android.app.Activity;
import android.view.ViewGroup;

public interface MMUConfigInterface {

	/** The activity the ads go over, or null when there is none. */
	Activity getActivity();

	/** A banner adapter hands its container to the host. */
	void addAdView(ViewGroup adView);

	/** An adapter's notifyMMUAd... call, named by what follows "notifyMMUAd". */
	void onAdNotify(Object adapter, String event);
}
