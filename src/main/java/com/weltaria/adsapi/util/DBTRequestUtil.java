/*
 * Builds the ad request URL. The base address comes from the saved API_URL_KEY preference, falling
 * back to DBTRequestParames.DBTAPIURL. Query parameters are then appended for the API version,
 * package name, publisher and location ids, adapter id, position type, the two type arguments, and
 * device OS, model, brand, language, screen size and density.
 */
package com.weltaria.adsapi.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.adsapi.data.DBTRequestParames;
import com.weltaria.common.UserApp;

import java.util.Locale;

public class DBTRequestUtil {
	/** 设置项：API 地址，默认 DBTRequestParames.DBTAPIURL */
	public static final String API_URL_KEY = "DBTAPIURL";

	/**
	 * Keeps no state. Each call reads the saved address again, so a changed preference takes
	 * effect on the very next request.
	 */
	public String getURL(Context context, int adapterId, String positionType,
			String publisherId, String locationId, String dbttype, String dbtclickadstype) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		String apiUrl = UserApp.getSharePrefParamValue(context, API_URL_KEY, DBTRequestParames.DBTAPIURL);
		// buildUpon keeps any query the base address already has and appends these after it. Each
		// value is percent-encoded, so a space in Build.MODEL becomes %20, and a density of 2.0 is
		// sent as the text 2.0.
		return Uri.parse(apiUrl).buildUpon()
				.appendQueryParameter(DBTRequestParames.DBTAPIVersion, DBTConstant.DBTAPIVersionCode)
				.appendQueryParameter(DBTRequestParames.AppPackageName, DBTParamesUtil.getAppPackageName(context))
				.appendQueryParameter(DBTRequestParames.APIPublishId, publisherId)
				.appendQueryParameter(DBTRequestParames.APILocationId, locationId)
				.appendQueryParameter(DBTRequestParames.AdapterID, String.valueOf(adapterId))
				.appendQueryParameter(DBTRequestParames.DBTRequestPositionType, positionType)
				.appendQueryParameter(DBTRequestParames.DBTType, dbttype)
				.appendQueryParameter(DBTRequestParames.DBTClickAdsType, dbtclickadstype)
				.appendQueryParameter(DBTRequestParames.DeviceOS, "android")
				.appendQueryParameter(DBTRequestParames.DeviceOSVersion, Build.VERSION.RELEASE)
				.appendQueryParameter(DBTRequestParames.DeviceMode, Build.MODEL)
				.appendQueryParameter(DBTRequestParames.DeviceBrand, Build.BRAND)
				.appendQueryParameter(DBTRequestParames.DeviceLanguage, Locale.getDefault().getLanguage())
				.appendQueryParameter(DBTRequestParames.DeviceSceenWidth, String.valueOf(dm.widthPixels))
				.appendQueryParameter(DBTRequestParames.DeviceSceenHeight, String.valueOf(dm.heightPixels))
				.appendQueryParameter(DBTRequestParames.DeviceDensity, String.valueOf(dm.density))
				.build().toString();
	}
}
