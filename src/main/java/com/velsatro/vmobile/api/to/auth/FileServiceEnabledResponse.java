/*
 * Holds the outcome of the file-service check, set field by field and read back only as the JSON
 * that To's toString writes.
 */
package com.velsatro.vmobile.api.to.auth;

import com.velsatro.vmobile.api.to.To;

/**
 * Whether the course-material (file) service is on for the user's context.
 */
public class FileServiceEnabledResponse extends To {

    /**
     * Gson keys the JSON by these exact capitalized names, so renaming one changes the output.
     */
    private boolean Success;
    private boolean FileServiceEnabled;
    private String Error;
    private String Warning;

    public void setSuccess(boolean success) {
        Success = success;
    }

    public void setFileServiceEnabled(boolean fileServiceEnabled) {
        FileServiceEnabled = fileServiceEnabled;
    }

    public void setError(String error) {
        Error = error;
    }

    public void setWarning(String warning) {
        Warning = warning;
    }
}
