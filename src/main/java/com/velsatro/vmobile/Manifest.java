/*
 * Holds the app's cloud-to-device message permission name as a string constant.
 */
package com.velsatro.vmobile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.verga.vmobile.unicesumar.permission.C2D_MESSAGE";
    }
}
