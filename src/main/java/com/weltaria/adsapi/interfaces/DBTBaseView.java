/*
 * A plain RelativeLayout that adds nothing beyond its context-only constructor.
 */
package com.weltaria.adsapi.interfaces;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Banner 视图基类
 */
public class DBTBaseView extends RelativeLayout {

	public DBTBaseView(Context context) {
		super(context);
	}
}
