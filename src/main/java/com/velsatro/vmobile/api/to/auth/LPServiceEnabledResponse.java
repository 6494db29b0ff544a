package com.velsatro.vmobile.api.to.auth;

import com.velsatro.vmobile.api.to.To;

/**
 * Whether the attendance-launch ("lp") service is on for the user's context. Filled by Gson; no
 * caller reads it field by field yet, so it travels only as its JSON (toString).
 */
public class LPServiceEnabledResponse extends To {

    private boolean Success;
    private boolean LPServiceEnabled;
    private String Error;
    private String Warning;
}
