/*
 * Static helpers that slice a parameter block from raw text, parse JSON without throwing, and
 * convert dips to pixels.
 */
package com.velsatro.vmobile.util;

import com.velsatro.vmobile.VMApplication;

import org.json.JSONObject;

public final class Util {
    private Util() {
    }

    public static String dumpParameters(String source) {
        String ini = "\"P\":";
        String fin = "}";

        int i = source.indexOf(ini);
        int f = source.indexOf(fin, i + ini.length());
        // Returns the text after "P": through the first following "}"; for example, {"P":{"x":2}}
        // gives {"x":2}, and the result is null when "P": is absent.
        return i > -1 ? source.substring(i + ini.length(), f + fin.length()) : null;

    }


    public static JSONObject toJsonObject(String source) {
        JSONObject value = null;
        try {
            // If parsing fails, the stack trace is printed and null is returned.
            value = new JSONObject(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Multiplies by the application's display density and adds 0.5 before truncating, which rounds
     * non-negative results; for example, 3 dips at density 1.5 gives 5.
     */
    public static int GetPixelFromDips(float pixels) {

        // Get the screen's density scale
        final float scale = VMApplication.getInstance().getResources().getDisplayMetrics().density;

        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }


}
