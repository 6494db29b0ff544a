/*
 * onCreate configures a WebView and loads the formatted embed URL, and the lifecycle overrides
 * pass pause, resume and destroy on to that WebView, so playback follows the activity's state.
 * webView is the only shared state: it is set in onCreate and used by each later callback.
 */
package com.velsatro.vmobile.ui;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;

/**
 * Plays the YouTube video whose id is in the YOUTUBE_VIDEO_ID extra, through the video's embed
 * page in a WebView.
 */
public class TubePlayer extends ActivityBase {

	private static final String EMBED_URL = "https://www.youtube.com/embed/%s?autoplay=1";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBar();
		setContentView(R.layout.tube_player);

		webView = (WebView) findViewById(R.id.tube_player_web);
		WebSettings settings = webView.getSettings();
		// JavaScript runs the embed page's player, and dropping the gesture requirement lets media
		// start without a tap.
		settings.setJavaScriptEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
		webView.setWebChromeClient(new WebChromeClient());
		// A plain WebViewClient keeps page navigations inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());

		String videoId = getIntent().getStringExtra(Constant.ItentParams.YOUTUBE_VIDEO_ID);
		webView.loadUrl(String.format(EMBED_URL, videoId));
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
