/*
 * Stand-in for the ad-mediation SDK's ad-source entity (no registry serves it): only the ration
 * whose key holds an adapter's JSON config.
 */
package com.taobao.newxp.network;

public class SDKEntity {

	public static class Ration {
		/** The ad source's config, e.g. {"APPID":"…","PLACEMENTID":"…"}. */
		public String key;

		public Ration(String key) {
			this.key = key;
		}
	}
}
