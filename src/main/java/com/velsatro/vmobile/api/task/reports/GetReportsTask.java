/*
 * Fetches reports for a user. executeAsync decodes credentials and user context from the first two
 * JSON parameters, calls ReportApi.getReports and stores the ReportResponse on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.reports;

import com.velsatro.vmobile.api.ReportApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.ReportResponse;

public class GetReportsTask extends TaskBase {
    public GetReportsTask(TaskResult callBack) {
        super(callBack);
    }

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);

        // Unlike BuildReportTask, this task calls ReportApi rather than BuildReportApi, and it
        // needs only the two shared parameters.
        ReportResponse reportResponse = ReportApi.getReports(credentials, userContext);
        taskResponse.setTo(reportResponse);
    }
}
