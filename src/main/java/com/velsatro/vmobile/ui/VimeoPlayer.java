/*
 * onCreate sets up a VideoView with a MediaController and starts playback, and the listeners drive
 * the rest: preparing hides the progress view, completion closes the activity, and an error shows
 * the connection-error toast and then closes it. setResult runs first in onCreate, so leaving by
 * back navigation returns the same code as the listener exits.
 */
package com.velsatro.vmobile.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;

/**
 * Plays the video stream whose URL is in the VIDEO_URL extra. It always finishes with result
 * code RESULT_PLAYER_CLOSED, which the coaching screens wait for.
 */
public class VimeoPlayer extends ActivityBase {

	/**
	 * Returned through setResult; callers' onActivityResult should compare against this constant.
	 */
	public static final int RESULT_PLAYER_CLOSED = 7000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBar();
		setContentView(R.layout.vimeo_player);
		setResult(RESULT_PLAYER_CLOSED);

		final View progress = findViewById(R.id.vimeo_player_progress);
		VideoView videoView = (VideoView) findViewById(R.id.vimeo_player_video);
		MediaController mediaController = new MediaController(this);
		// Anchoring to the video view places the playback controls over it.
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progress.setVisibility(View.GONE);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(VimeoPlayer.this, getString(R.string.http_connection_error), Toast.LENGTH_LONG).show();
				finish();
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own and does not call the completion listener.
				return true;
			}
		});

		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(Constant.ItentParams.VIDEO_URL)));
		// start is called straight after setVideoURI; VideoView begins playback once preparation
		// has finished.
		videoView.start();
	}
}
