/*
 * Builds a report. executeAsync decodes credentials and user context, then forwards parameters 2
 * through 5 unchanged to BuildReportApi.buildReport. It stores the returned String, named
 * filePath, on the TaskResponse rather than a response object.
 */
package com.velsatro.vmobile.api.task.reports;

import com.velsatro.vmobile.api.BuildReportApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class BuildReportTask extends TaskBase {
    public BuildReportTask(TaskResult callBack) {
        super(callBack);
    }

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        // Six entries are required. Entries 2 to 5 reach buildReport by position, so their order
        // must match that method's parameter order.
        String filePath = BuildReportApi.buildReport(credentials, userContext, params[2], params[3], params[4], params[5]);
        taskResponse.setTo(filePath);
    }
}
