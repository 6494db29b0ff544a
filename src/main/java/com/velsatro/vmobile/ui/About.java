/*
 * Shows the app name and a version line, Versão followed by the build's VERSION_NAME, with the
 * action bar hidden; the close button calls finish, returning to the screen below.
 */
package com.velsatro.vmobile.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velsatro.vmobile.BuildConfig;
import com.velsatro.vmobile.R;

/**
 * Opened from the login screen's info button: the app name and its version.
 */
public class About extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideActionBar();
		setContentView(R.layout.about);

		((TextView) findViewById(R.id.about_app_name)).setText(getString(R.string.app_name));
		((TextView) findViewById(R.id.about_version)).setText("Versão " + BuildConfig.VERSION_NAME);

		findViewById(R.id.about_btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
