/*
 * Keeps the running Application in a static field set in onCreate, so curApp() returns null until
 * the application has been created. The static helpers read and write string settings in one
 * private preferences file, the same one DBTRequestUtil reads the API address from.
 */
package com.weltaria.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

/**
 * The application: gives the library its context, toasts, logs and one preferences file.
 */
public class UserApp extends Application {
	private static final String TAG = "UserApp";
	private static final String PREF_NAME = "weltaria_param";
	private static UserApp app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
	}

	public static UserApp curApp() {
		return app;
	}

	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void LogD(String msg) {
		LogD(TAG, msg);
	}

	public static void LogD(String tag, String msg) {
		// String.valueOf turns a null message into the text null, which Log.d accepts.
		Log.d(tag, String.valueOf(msg));
	}

	public static String getSharePrefParamValue(Context ctx, String key, String defValue) {
		return ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, defValue);
	}

	public static void setSharePrefParamValue(Context ctx, String key, String value) {
		SharedPreferences.Editor edit = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		edit.putString(key, value);
		// commit writes synchronously, so the value is there for the next read, as the host needs
		// before its first request.
		edit.commit();
	}

	/**
	 * The instance forms use this application as the context.
	 */
	public String getSharePrefParamValue(String key, String defValue) {
		return getSharePrefParamValue(this, key, defValue);
	}

	public void setSharePrefParamValue(String key, String value) {
		setSharePrefParamValue(this, key, value);
	}
}
