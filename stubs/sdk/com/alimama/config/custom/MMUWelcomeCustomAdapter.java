/*
 * Stand-in for the ad-mediation SDK's splash adapter base (no registry serves it).
 */
package com.alimama.config.custom;

import com.alimama.config.MMUConfigInterface;
import com.taobao.newxp.network.SDKEntity;

public abstract class MMUWelcomeCustomAdapter extends MMUCustomAdapter {

	public MMUWelcomeCustomAdapter(MMUConfigInterface config, SDKEntity.Ration ration) {
		super(config, ration);
	}
}
