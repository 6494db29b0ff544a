package com.velsatro.vmobile.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Files and their URIs: the URI handed to the camera and the crop screen, the local path behind a
 * URI, and the intent that opens a downloaded file in another app.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * A content URI from the app's FileProvider, which other apps may be given (a plain file URI
     * may not be since Android 7).
     */
    public static Uri getUriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * The local path of a file URI, or the path the media store keeps for a content URI (null
     * when it keeps none).
     */
    public static String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A view intent for the file at fileName, typed by its extension so the system offers the apps
     * that open that kind of file, or any app when the extension is unknown.
     */
    public static Intent createFileIntent(Context context, String fileName) {
        File file = new File(fileName);
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getUriFromFile(context, file), mimeType != null ? mimeType : "*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
