package com.veltatia.workout.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltatia.workout.R;
import com.veltatia.workout.activities.base.BaseActivity;

/**
 * Shows the app's Facebook page, so the user can like it.
 */
public class LikeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Links on the page stay in this view.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		setContentView(webView);
		webView.loadUrl(getString(R.string.facebook_link));
	}
}
