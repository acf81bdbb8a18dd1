/*
 * Small context helpers: the package name, dp-to-pixel conversion and a connectivity check.
 */
package com.weltaria.adsapi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DBTParamesUtil {

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/** dp 转 px */
	public static int changeDensity(Context context, int dp) {
		// Adding 0.5 rounds to the nearest pixel: 10 dp at density 1.5 gives 15, and 3 dp gives
		// 4.5 + 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null and so false; an active network that is not yet connected
		// is also false.
		return info != null && info.isConnected();
	}
}
