/*
 * Forwards ad statistics from subclasses to the StatisticsData singleton. Show and click counts go
 * through the same setData call, so only the key tells them apart, and error data adds a value
 * through setDataS.
 */
package com.weltaria.adsapi.interfaces;

import android.content.Context;

import com.weltaria.adsapi.util.StatisticsData;

public abstract class DBTExternalListen {

	/**
	 * 传递展示数据
	 * 
	 * @param key
	 */
	public void addNativeShowNumber(Context ctx, String key) {
		StatisticsData.getInstance().setData(ctx, key);
	}

	/**
	 * 传递点击数据
	 * 
	 * @param key
	 */
	public void addNativeClickNumber(Context ctx, String key) {
		StatisticsData.getInstance().setData(ctx, key);
	}

	public void copyFile(Context ctx) {
		StatisticsData.getInstance().copyFile(ctx, 1);
		StatisticsData.getInstance().copyFile(ctx, 2);
	}

	/**
	 * 传递错误数据
	 * 
	 * @param key
	 */
	public void addErrorInfo(Context ctx, String key, String value) {
		StatisticsData.getInstance().setDataS(ctx, key, value);
	}

}
