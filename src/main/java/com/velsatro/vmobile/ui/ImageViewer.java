/*
 * Loading is asynchronous: onCreate wires the layout's image and progress views, starts the
 * Picasso request and returns, and the callback later hides the progress view whatever the
 * outcome. On failure a long toast with the shared connection-error text is also shown, and the
 * activity stays open with the empty image.
 */
package com.velsatro.vmobile.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;

/**
 * Shows one image, loaded with Picasso from the URL in the IMAGE_URL extra.
 */
public class ImageViewer extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBar();
		setContentView(R.layout.image_viewer);

		ImageView image = (ImageView) findViewById(R.id.image_viewer_image);
		// Declared final so the anonymous Picasso callback below can reach it.
		final View progress = findViewById(R.id.image_viewer_progress);
		String url = getIntent().getStringExtra(Constant.ItentParams.IMAGE_URL);

		Picasso.with(this).load(url).into(image, new Callback() {
			@Override
			public void onSuccess() {
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onError() {
				progress.setVisibility(View.GONE);
				Toast.makeText(ImageViewer.this, getString(R.string.http_connection_error), Toast.LENGTH_LONG).show();
			}
		});
	}
}
