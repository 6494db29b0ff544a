package com.velsatro.vmobile.api.to.report;

import com.velsatro.vmobile.api.to.To;

/**
 * A value given to a report parameter. The values are a String for a single value or a list of
 * codes for a lookup; they are written into the report's parameter JSON under the parameter's name.
 */
public class Param extends To {

    private Object values;
    private ReportParam reportParam;

    public Param(Object values, ReportParam reportParam) {
        this.values = values;
        this.reportParam = reportParam;
    }

    /**
     * The parameter's name (Nome), used as the key in the parameter JSON.
     */
    public String getName() {
        return reportParam.getNome();
    }

    public Object getValues() {
        return values;
    }

    public ReportParam getReportParam() {
        return reportParam;
    }
}
