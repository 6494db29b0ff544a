package com.velsatro.vmobile.api.to.notification;

import com.velsatro.vmobile.api.to.To;

/**
 * Reply of setdevicetoken. A 200 only sets Success; other statuses carry Success and Error in
 * their JSON body. The other notification replies share these two fields by extending it.
 */
public class SetDeviceTokenResponse extends To {

    private boolean Success;
    private String Error;

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }
}
