/*
 * Holds the report list that Category.createByReports iterates, so it must be non-null before that
 * call.
 */
package com.velsatro.vmobile.api.to.report;

import com.velsatro.vmobile.api.to.To;

import java.util.List;

public class ReportResponse extends To {

    private List<Report> Reports;

    public List<Report> getReports() {
        return Reports;
    }

    public void setReports(List<Report> relatorios) {
        Reports = relatorios;
    }
}
