package com.velsatro.vmobile.api.to.notification;

/**
 * Reply of mydevice: the device's settings plus Success and Error. The settings screen edits it
 * and sends it back as the UpdateDeviceRequest.
 */
public class MyDeviceResponse extends UpdateDeviceRequest {

    private boolean Success;
    private String Error;

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public void setError(String error) {
        Error = error;
    }
}
