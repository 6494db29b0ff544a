/*
 * Fetches the parameters of a single report. executeAsync decodes credentials and user context
 * from JSON and takes the third parameter as a report code. It calls ReportApi.getReportParameters
 * and stores the ReportParamResponse on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.reports;

import com.velsatro.vmobile.api.ReportApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.report.ReportParamResponse;

public class GetReportParametersTask extends TaskBase {
    public GetReportParametersTask(TaskResult callBack) {
        super(callBack);
    }

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        // The report code is passed as given, not decoded as JSON. A missing third entry throws
        // ArrayIndexOutOfBoundsException.
        String reportCode = params[2];

        ReportParamResponse reportParamResponse = ReportApi.getReportParameters(credentials, userContext, reportCode);
        taskResponse.setTo(reportParamResponse);
    }
}
