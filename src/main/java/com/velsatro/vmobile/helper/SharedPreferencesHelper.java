package com.velsatro.vmobile.helper;

import android.content.Context;

/**
 * String values in private shared preferences files, by file name and key.
 */
public final class SharedPreferencesHelper {

	public static String read(Context context, String prefsName, String key, String defaultValue) {
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
	}

	public static void write(Context context, String prefsName, String key, String value) {
		context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}
}
