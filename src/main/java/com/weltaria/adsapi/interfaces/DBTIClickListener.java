/*
 * Two callbacks: a tap on the ad view, and its closing or skipping.
 */
package com.weltaria.adsapi.interfaces;

import android.view.View;

/**
 * 插屏、开屏视图的点击与关闭回调
 */
public interface DBTIClickListener {

	void onClickAPIView(View view);

	void onClosedOrPassed(View view);
}
