/*
 * Wraps a parameters reply: error texts, a success flag, and a SysParameters built from the nested
 * Parameters object.
 */
package com.velsatro.vmobile.api.to.auth;

import org.json.JSONObject;

public class SysParamsResponse {

    private String error;
    private String errorDetailed;
    private boolean success;
    private SysParameters sysParameters;

    public SysParamsResponse() { }

    /**
     * A missing Error or ErrorDetailed reads as "" and a missing Success as false, since optString
     * and optBoolean return those defaults. The nested object is passed straight into the
     * SysParameters constructor.
     */
    public SysParamsResponse(JSONObject jsonObject) {
        this.error = jsonObject.optString("Error");
        this.errorDetailed = jsonObject.optString("ErrorDetailed");
        this.success = jsonObject.optBoolean("Success");
        this.sysParameters = new SysParameters(jsonObject.optJSONObject("Parameters"));
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getErrorDetailed() {
        return errorDetailed;
    }

    public void setErrorDetailed(String errorDetailed) {
        this.errorDetailed = errorDetailed;
    }

    /**
     * This is named getSuccess, unlike ContextResponse's isSuccess, so callers must use the
     * matching name for each class.
     */
    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public SysParameters getSysParameters() {
        return sysParameters;
    }

    public void setSysParameters(SysParameters sysParameters) {
        this.sysParameters = sysParameters;
    }
}
