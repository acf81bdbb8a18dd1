/*
 * Life-cycle callbacks for an ad view: received, failed with an error text, displayed, clicked and
 * closed, plus onSpreadPrepareClosed, which takes no view.
 */
package com.weltaria.adsapi.interfaces;

import android.view.View;

/**
 * 广告视图回调
 */
public interface DBTListener {

	void onRecievedSuccess(View view);

	void onRecieveFailed(View view, String error);

	void onDisplayed(View view);

	void onClicked(View view);

	void onClosedAd(View view);

	void onSpreadPrepareClosed();
}
