/*
 * Caches logo bitmaps as PNG files named from the URL's hash, so a save and a later read of the
 * same URL reach the same file under the external storage directory.
 */
package com.weltaria.adsapi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.weltaria.adsapi.data.DBTConstant;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 广告 logo 的本地缓存，按地址存放在存储卡的 DBTICacheDir 下
 */
public class DBTFileUtils {

	private static File getLogoFile(String url) {
		File dir = new File(Environment.getExternalStorageDirectory(), DBTConstant.DBTICacheDir);
		// A URL whose hashCode is 255 maps to ff.png; a negative hash gives eight hex digits, e.g.
		// -1 gives ffffffff.png.
		return new File(dir, Integer.toHexString(url.hashCode()) + ".png");
	}

	public static void saveLogo2SDcard(Context context, String url, Bitmap bitmap) {
		File file = getLogoFile(url);
		// Creates the cache directory on the first save; its result is not checked, and a failed
		// write is caught below.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			// A failed write removes the partial file, so later reads do not find half a PNG.
			file.delete();
		}
	}

	/** 没有缓存时返回 null */
	public static Bitmap getImagefile(Context context, String url) throws Exception {
		File file = getLogoFile(url);
		// decodeFile itself gives null for a file it cannot decode.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}
}
