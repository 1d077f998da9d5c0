/*
 * Shows a web page from the URL_INTENT_NAME extra in a WebView with JavaScript enabled, titled by
 * URL_INTENT_TITLE when that is non-empty. Page events go to WebViewClientImpl, and an
 * installed-app check reports to WebViewSettingsCallback; both are given this activity. The
 * hardware back key steps back through the page history before leaving.
 */
package com.velberia.airpurifier.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galbemex.universal.R;
import com.velberia.airpurifier.util.TaobaoLauncher;

public class ActivityWebView extends AirpurifierBaseActivity implements
		View.OnClickListener {

	final static String TAG = ActivityWebView.class.getSimpleName();
	
	WebView webView;
	ProgressBar progressBar;
	private TextView titleText;

	boolean pageFinished = false;
	boolean loadFailed = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);
		findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.textViewNavigationTitle);
		final String title = getIntent().getStringExtra("URL_INTENT_TITLE");
		// An empty or missing title keeps the layout's default text.
		if(!TextUtils.isEmpty(title)) {
			titleText.setText(title);
		}
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClientImpl(this));

		Intent intent = getIntent();
		if (intent != null) {
			String url = intent.getStringExtra("URL_INTENT_NAME");
			// Without the extra no page is loaded here.
			if (url != null) {
				webView.loadUrl(url);
			}
		}
		
		TaobaoLauncher.checkTaobaoInstalled(this,
				new WebViewSettingsCallback(this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the page history; the activity handles it only at the start of that
		// history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.FrameLayoutReturn:
			// The navigation return closes the screen at once, skipping the page history.
			finish();
			break;
		}
	}

	
}
