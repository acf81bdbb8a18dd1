/*
 * Stand-in for the ad-mediation SDK's banner adapter base (no registry serves it).
 */
package com.alimama.config.custom;

import android.view.ViewGroup;

import com.alimama.config.MMUConfigInterface;
import com.taobao.newxp.network.SDKEntity;

public abstract class MMUBannerCustomAdapter extends MMUCustomAdapter {

	public MMUBannerCustomAdapter(MMUConfigInterface config, SDKEntity.Ration ration) {
		super(config, ration);
	}

	protected void addAdView(ViewGroup adView) {
		config.addAdView(adView);
	}
}
