/*
 * Small stand-in for the Android-Image-Cropper library's crop screen, written from this app's
 * calls: it takes the picked image, scales it down to the requested maximum size, writes it as a
 * JPEG to the output URI and returns that URI as its result, with no cropping UI. File URIs are
 * read and written as plain files.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        Uri output = request.getParcelableExtra(CropImage.EXTRA_OUTPUT);
        Intent result = new Intent();
        try {
            Bitmap bitmap = decode((Uri) request.getParcelableExtra(CropImage.EXTRA_SOURCE),
                    request.getIntExtra(CropImage.EXTRA_MAX_WIDTH, Integer.MAX_VALUE),
                    request.getIntExtra(CropImage.EXTRA_MAX_HEIGHT, Integer.MAX_VALUE));
            OutputStream out = ContentResolver.SCHEME_FILE.equals(output.getScheme())
                    ? new FileOutputStream(output.getPath()) : getContentResolver().openOutputStream(output);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
            }
            result.putExtra(CropImage.EXTRA_RESULT_URI, output);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        finish();
    }

    /**
     * Reads the image at a power-of-two sample that still covers the maximum size, then scales it
     * to fit in maxWidth x maxHeight with its proportions kept.
     */
    private Bitmap decode(Uri source, int maxWidth, int maxHeight) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        readBitmap(source, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Not an image: " + source);
        }

        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = readBitmap(source, options);

        float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        return bitmap;
    }

    private Bitmap readBitmap(Uri source, BitmapFactory.Options options) throws IOException {
        InputStream in = ContentResolver.SCHEME_FILE.equals(source.getScheme())
                ? new FileInputStream(source.getPath()) : getContentResolver().openInputStream(source);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
