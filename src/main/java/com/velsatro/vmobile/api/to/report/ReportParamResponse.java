/*
 * Wraps the parameter list returned for a report together with an error text; both stay null until
 * their setters are called.
 */
package com.velsatro.vmobile.api.to.report;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class ReportParamResponse extends To {

    private String Error;
    private List<ReportParam> ReportParams;

    public String getError() {
        return Error;
    }

    public void setError(String error) {
        Error = error;
    }

    public List<ReportParam> getReportParams() {
        return ReportParams;
    }

    public void setReportParams(List<ReportParam> reportParams) {
        ReportParams = reportParams;
    }

}
