/*
 * Sends GET requests for a list of tracking URLs one at a time through VolleySingleton, starting
 * the next only after the previous one answers, and reports the outcome to a TrackListener. The
 * list position is the sum of the success and error counters, which the two response listeners
 * advance.
 */
package com.weltaria.adsapi.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.List;

public class TrackUtils {
	private VolleySingleton volleySingleton;
	private String tag;
	private List<String> urlList;
	private Context mContext;
	private String key;
	private TrackListener trackListener;
	private int requestSuccessCount;
	private int requestErrorCount;

	private boolean mustTrackAll = false;

	public TrackUtils(VolleySingleton volleySingleton, String tag,
			List<String> urlList, Context mContext, String key,
			TrackListener trackListener) {
		this.volleySingleton = volleySingleton;
		this.tag = tag;
		this.urlList = urlList;
		this.mContext = mContext;
		this.key = key;
		this.trackListener = trackListener;
		requestSuccessCount = 0;
		requestErrorCount = 0;
	}

	public void doTrack() {
		doTrackAction();
	}

	private void doTrackAction() {
		int currentStep = requestSuccessCount + requestErrorCount;
		// An empty list sends nothing and never calls the listener.
		if (currentStep < urlList.size()) {
			String url = urlList.get(currentStep);
			StringRequest request = new StringRequest(Request.Method.GET, url,
					listener, errorListener);
			// The tag accumulates across steps, so tag "t" becomes "t_0", then "t_0_1".
			this.tag += "_" + currentStep;
			request.setTag(this.tag);
			volleySingleton.addToRequestQueue(request);

		}
	}

	Response.Listener<String> listener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// onSuccess fires only when every URL succeeded: with three URLs, the third response
			// arrives with requestSuccessCount at 2, while any earlier error keeps the count from
			// reaching that value.
			if (requestSuccessCount == urlList.size() - 1) {
				trackListener.onSuccess(response);
			} else {
				requestSuccessCount++;
				doTrackAction();
			}
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			requestErrorCount++;
			// Only the first error is reported; when mustTrackAll is true the chain stops at an
			// error, otherwise it moves on to the next URL.
			if (requestErrorCount == 1) {
				trackListener.onError(error);
			}

			if (!isMustTrackAll()) {
				doTrackAction();
			}
		}
	};

	public interface TrackListener {
		void onSuccess(String response);

		void onError(VolleyError error);
	}

	public boolean isMustTrackAll() {
		return mustTrackAll;
	}

	public void setMustTrackAll(boolean mustTrackAll) {
		this.mustTrackAll = mustTrackAll;
	}
}
