package com.velsatro.vmobile.ui.widget;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's text face, read once from assets and shared by the Custom* widgets.
 */
final class AppFont {

	private static final String PATH = "fonts/NeoSansIntel-Light.ttf";
	private static Typeface typeface;

	private AppFont() {
	}

	static Typeface get(Context context) {
		if (typeface == null)
			typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), PATH);
		return typeface;
	}

	/**
	 * Keeps the bold or italic the view asked for on top of the app face.
	 */
	static Typeface styled(Context context, Typeface current) {
		int style = current == null ? Typeface.NORMAL : current.getStyle();
		return Typeface.create(get(context), style);
	}
}
