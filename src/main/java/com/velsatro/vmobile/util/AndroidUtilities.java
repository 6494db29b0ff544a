package com.velsatro.vmobile.util;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen measures shared by the chat and comment screens: density, display size and the status
 * bar height the screens measure themselves.
 */
public final class AndroidUtilities {

    private static final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();

    /**
     * Display size in pixels, taken once when the class loads.
     */
    public static Point displaySize = new Point(metrics.widthPixels, metrics.heightPixels);

    /**
     * Set by the screens that size the emoji keyboard, from their own measurement.
     */
    public static int statusBarHeight = 0;

    private AndroidUtilities() {
    }

    /**
     * Dips to pixels, rounded up, so 0.5dp on a 1.0 density screen is still one pixel.
     */
    public static int dp(float value) {
        return (int) Math.ceil(metrics.density * value);
    }
}
