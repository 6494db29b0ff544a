/*
 * Reads menu switches and an LMS id from a parameters JSON object. Each switch is kept as its raw
 * string and counts as enabled only when it equals "1".
 */
package com.velsatro.vmobile.api.to.auth;

import org.json.JSONObject;

public class SysParameters {

    /**
     * ONE is public and serves as the default for the LMS id; ENABLED is the private string that
     * the switches are matched against.
     */
    public static final String ONE = "1";
    private static final String ENABLED = "1";

    private String coachingEnabled;
    private String vmMnuLmsEnabled;
    private String vmMnuChatEnabled;
    private String vmMnuMaterialEnabled;
    private String vmMnuAttendanceEnabled;
    private String vmMnuTicketEnabled;
    private String vmMnuFeedEnabled;
    private String vmMnuLibraryEnabled;
    private String vmUrlLmsId;

    public SysParameters() { }

    /**
     * optString gives "" for a missing key, so a missing switch reads as disabled, while a missing
     * Vm-UrlLmsId becomes "1". The coaching entry is kept as text rather than turned into a
     * boolean.
     */
    public SysParameters(JSONObject jsonObject) {
        this.coachingEnabled = jsonObject.optString("Unc-AccessGOPermission");
        this.vmMnuLmsEnabled = jsonObject.optString("Vm-MnuLmsEnabled");
        this.vmMnuChatEnabled = jsonObject.optString("Vm-MnuChatEnabled");
        this.vmMnuMaterialEnabled = jsonObject.optString("Vm-MnuMaterialEnabled");
        this.vmMnuAttendanceEnabled = jsonObject.optString("Vm-MnuAttendanceEnabled");
        this.vmMnuTicketEnabled = jsonObject.optString("Vm-MnuTicketEnabled");
        this.vmMnuFeedEnabled = jsonObject.optString("Vm-MnuFeedEnabled");
        this.vmMnuLibraryEnabled = jsonObject.optString("Vm-MnuLibraryEnabled");
        this.vmUrlLmsId = jsonObject.optString("Vm-UrlLmsId", ONE);
    }

    public String getCoachingPermission() {
        return coachingEnabled;
    }

    public boolean isLmsEnabled() {
        // This is an exact string match: "1" counts as enabled, while "true", " 1" and "" do not.
        return vmMnuLmsEnabled.equals(ENABLED);
    }

    public boolean isChatEnabled() {
        return vmMnuChatEnabled.equals(ENABLED);
    }

    public boolean isMaterialEnabled() {
        return vmMnuMaterialEnabled.equals(ENABLED);
    }

    public boolean isAttendanceEnabled() {
        return vmMnuAttendanceEnabled.equals(ENABLED);
    }

    public boolean isTicketEnabled() {
        return vmMnuTicketEnabled.equals(ENABLED);
    }

    public boolean isFeedEnabled() {
        return vmMnuFeedEnabled.equals(ENABLED);
    }

    public boolean isLibraryEnabled() {
        return vmMnuLibraryEnabled.equals(ENABLED);
    }

    public String getVmUrlLmsId() {
        return vmUrlLmsId;
    }
}
