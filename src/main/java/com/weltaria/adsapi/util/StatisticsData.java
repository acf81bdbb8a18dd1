/*
 * Records ad statistics in SharedPreferences files named after the app package. setData increments
 * an integer counter per key and reports the same key through BaseActivityHelper.onEvent, setDataS
 * adds timestamped strings, and copyFile copies either file to external storage. One shared
 * instance comes from getInstance, and its methods are synchronized so concurrent counter updates
 * through it are not lost.
 */
package com.weltaria.adsapi.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.weltaria.adsapi.data.DBTConstant;
import com.weltaria.common.BaseActivityHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class StatisticsData {
	public static StatisticsData instance = null;

	public synchronized static StatisticsData getInstance() {
		if (instance == null) {
			instance = new StatisticsData();
		}
		return instance;
	}

	/**
	 * When DBTLogUtils.isDebug is set, the key gets the package name and current hour as a prefix,
	 * so key "show" at 14:00 in package p becomes "p_14_show" and is counted per hour.
	 */
	public synchronized void setData(Context contex, String key) {
		Date date = new Date(System.currentTimeMillis());
		String houre = String.valueOf(date.getHours());
		if (DBTLogUtils.isDebug)
		{
			key = DBTParamesUtil.getAppPackageName(contex) + "_" + houre + "_"
					+ key;
		}
		if (DBTConstant.isOpenNetstatistics) {
			SharedPreferences sd = contex.getSharedPreferences(
					(DBTParamesUtil.getAppPackageName(contex)
							+ DBTConstant.FILE_INT_NAME),
					Context.MODE_APPEND);
			// A key seen for the first time goes from 0 to 1; read, increment and commit all
			// happen under this method's lock.
			int x = sd.getInt(key, 0);
			x++;
			SharedPreferences.Editor edit = sd.edit();
			edit.putInt(key, x);
			edit.commit();
			BaseActivityHelper.onEvent("adstatic", key);
		}
	}

	public synchronized void setDataS(Context contex, String key, String value) {

		if (DBTConstant.isOpenNetstatistics) {
			SharedPreferences sd = contex.getSharedPreferences(
					(DBTParamesUtil.getAppPackageName(contex)
							+ DBTConstant.FILE_STRING_NAME),	Context.MODE_APPEND);
			SharedPreferences.Editor edit = sd.edit();
			// The current time in milliseconds is appended to the key, so every call adds a new
			// entry instead of overwriting the previous value.
			edit.putString(
					key + "_time:" + System.currentTimeMillis(),
					value);
			edit.commit();
		}

	}

	@SuppressLint("NewApi")
	public synchronized void copyFile(final Context contex, int code) {
		if (contex == null)
			return;
		String fileSuffix = DBTConstant.FILE_STRING_NAME;
		switch (code) {
		case 1:
			fileSuffix = DBTConstant.FILE_INT_NAME;
			break;
		default:
			break;
		}
		final String oldPath = "/data/data/"
				+ DBTParamesUtil.getAppPackageName(contex) + "/shared_prefs/"
				+ DBTParamesUtil.getAppPackageName(contex) + fileSuffix + ".xml";
		final String newPath = "/mnt/sdcard/"
				+ DBTParamesUtil.getAppPackageName(contex) + fileSuffix + ".xml";

		// The copy runs on a new thread, so the method returns before anything is written; nothing
		// is copied when the preferences file does not exist, and exceptions are swallowed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int bytesum = 0;
				int byteread = 0;
				File file = new File(newPath);
				try {
					File oldfile = new File(oldPath);
					if (oldfile.exists()) {
						if (!file.exists()) {
							try {
								file.createNewFile();
								file.setWritable(true);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						try (InputStream inStream = new FileInputStream(oldPath);
								FileOutputStream fs = new FileOutputStream(newPath)) {
							byte[] buffer = new byte[1024];
							while ((byteread = inStream.read(buffer)) != -1) {
								bytesum += byteread;
								fs.write(buffer, 0, byteread);
							}
						}
					}
				} catch (Exception e) {
					// copy failures are ignored
				}
			}
		}).start();

	}
}
