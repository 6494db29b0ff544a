package com.velsatro.vmobile.helper;

import com.velsatro.vmobile.VMApplication;

import java.io.File;

public final class IoHelper {

	/**
	 * The app's external files directory, or its internal files directory when no external
	 * storage is available.
	 */
	public static String getExternalStorageDirectory() {
		File dir = VMApplication.getAppContext().getExternalFilesDir(null);
		if (dir == null) {
			dir = VMApplication.getAppContext().getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Creates the directory and its missing parents.
	 */
	public static boolean createDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
