package com.velsatro.vmobile.api.to.favorites;

import com.velsatro.vmobile.api.to.To;

/**
 * Outcome of a user-preference change. A 200 reply is success by itself; any other reply body is
 * read as this object.
 */
public class UserPrefsResponse extends To {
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
