/*
 * Stand-in for the ad-mediation SDK's adapter base (no registry serves it): what the banner,
 * interstitial and splash adapter bases share. Notify calls go to the host's config.
 */
package com.alimama.config.custom;

import android.app.Activity;

import com.alimama.config.MMUConfigInterface;
import com.taobao.newxp.network.SDKEntity;

public abstract class MMUCustomAdapter {
	protected final MMUConfigInterface config;
	private final SDKEntity.Ration ration;

	public MMUCustomAdapter(MMUConfigInterface config, SDKEntity.Ration ration) {
		this.config = config;
		this.ration = ration;
	}

	public abstract void startRequestAd();

	public abstract void onFinishClearCache();

	protected Activity getMMUActivity() {
		return config.getActivity();
	}

	protected String getAPPID() {
		return ration.key;
	}

	protected void notifyMMUAdRequestAdSuccess() {
		config.onAdNotify(this, "RequestAdSuccess");
	}

	protected void notifyMMUAdRequestAdFail() {
		config.onAdNotify(this, "RequestAdFail");
	}

	protected void notifyMMUAdShowSuccess() {
		config.onAdNotify(this, "ShowSuccess");
	}

	protected void notifyMMUAdClicked() {
		config.onAdNotify(this, "Clicked");
	}

	protected void notifyMMUAdCloseed() {
		config.onAdNotify(this, "Closeed");
	}
}
