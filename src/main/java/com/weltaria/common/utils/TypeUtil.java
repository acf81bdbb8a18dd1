/*
 * Lenient conversions: null becomes empty text, and text that is not a whole number falls back to
 * a default.
 */
package com.weltaria.common.utils;

public class TypeUtil {

	/** null gives "" */
	public static String ObjectToString(Object obj) {
		return obj == null ? "" : obj.toString();
	}

	/** The whole number the object reads as, or def when it reads as none. */
	public static int ObjectToIntDef(Object obj, int def) {
		try {
			// Trims first, so " 42 " gives 42, while "4.2", "" and null give def.
			return Integer.parseInt(ObjectToString(obj).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
