package com.velsatro.vmobile.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image files written by the photo screens before upload.
 */
public final class MediaUtils {

    /**
     * JPEG quality of saved photos: small enough to upload quickly, still sharp on screen.
     */
    private static final int JPEG_QUALITY = 85;

    private MediaUtils() {
    }

    /**
     * Writes the bitmap as a JPEG at path, replacing any file there.
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            out.flush();
        } finally {
            out.close();
        }
    }
}
