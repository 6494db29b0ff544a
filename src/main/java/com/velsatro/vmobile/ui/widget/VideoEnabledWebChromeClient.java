package com.velsatro.vmobile.ui.widget;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * WebChromeClient that shows a page's full-screen video: the video view goes into the screen's
 * video layout while the rest of the screen is hidden, and Back or the page brings the screen
 * back. The callback lets the screen switch the window to full screen and back.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

	public interface ToggledFullscreenCallback {
		void toggledFullscreen(boolean fullscreen);
	}

	private final View activityNonVideoView;
	private final ViewGroup activityVideoView;
	private final View loadingView;
	private final VideoEnabledWebView webView;
	private final Activity activity;

	private boolean videoFullscreen;
	private View videoView;
	private CustomViewCallback videoViewCallback;
	private int previousOrientation;
	private ToggledFullscreenCallback toggledFullscreenCallback;

	public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
			VideoEnabledWebView webView, Activity activity) {
		this.activityNonVideoView = activityNonVideoView;
		this.activityVideoView = activityVideoView;
		this.loadingView = loadingView;
		this.webView = webView;
		this.activity = activity;
	}

	public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
		this.toggledFullscreenCallback = callback;
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		if (videoFullscreen) {
			// Only one video at a time: the page is told the new one was closed at once.
			callback.onCustomViewHidden();
			return;
		}
		videoFullscreen = true;
		videoView = view;
		videoViewCallback = callback;

		activityNonVideoView.setVisibility(View.INVISIBLE);
		activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		activityVideoView.setVisibility(View.VISIBLE);

		// The video may turn with the device; the screen's own orientation comes back on hide.
		previousOrientation = activity.getRequestedOrientation();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		if (toggledFullscreenCallback != null)
			toggledFullscreenCallback.toggledFullscreen(true);
	}

	@Override
	public void onHideCustomView() {
		if (!videoFullscreen)
			return;
		videoFullscreen = false;

		activityVideoView.removeView(videoView);
		activityVideoView.setVisibility(View.INVISIBLE);
		activityNonVideoView.setVisibility(View.VISIBLE);
		if (loadingView != null)
			loadingView.setVisibility(View.GONE);

		videoViewCallback.onCustomViewHidden();
		videoView = null;
		videoViewCallback = null;

		activity.setRequestedOrientation(previousOrientation);
		webView.requestFocus();

		if (toggledFullscreenCallback != null)
			toggledFullscreenCallback.toggledFullscreen(false);
	}

	@Override
	public View getVideoLoadingProgressView() {
		if (loadingView == null)
			return super.getVideoLoadingProgressView();
		loadingView.setVisibility(View.VISIBLE);
		return loadingView;
	}

	/**
	 * Leaves the full-screen video if one is shown. Returns true when it did, so the screen
	 * should not handle Back itself.
	 */
	public boolean onBackPressed() {
		if (videoFullscreen) {
			onHideCustomView();
			return true;
		}
		return false;
	}
}
