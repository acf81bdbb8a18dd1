/*
 * Shows the page named by the url extra in a JavaScript-enabled WebView that fills the activity,
 * titled by the title extra.
 */
package com.weltaria.common.act;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app page for click actions: extras "title" and "url".
 */
public class ShowWebView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open inside this page.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
		// The WebView itself becomes the content view, so it is the only child of
		// android.R.id.content, which the click test relies on.
		setContentView(webView);
	}
}
