/*
 * Response base holding one flag, notFoundResults, which starts false and changes only through its
 * setter.
 */
package com.velsatro.vmobile.api.to;

public class BaseResponse {
    private boolean notFoundResults = false;

    public boolean isNotFoundResults() {
        return notFoundResults;
    }

    public void setNotFoundResults(boolean notFoundResults) {
        this.notFoundResults = notFoundResults;
    }
}
