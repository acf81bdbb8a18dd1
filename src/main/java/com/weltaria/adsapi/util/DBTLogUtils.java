/*
 * Holds one global debug switch.
 */
package com.weltaria.adsapi.util;

public class DBTLogUtils {
	/** 调试模式：统计的键前加上包名和小时 */
	public static boolean isDebug = false;
}
