/*
 * Fetches student face data. executeAsync decodes credentials and user context from JSON and takes
 * the third parameter as a user id. It calls ReportsApi.getStudentsFaces and stores the
 * FacesResponse on the TaskResponse.
 */
package com.velsatro.vmobile.api.task.reports;

import com.velsatro.vmobile.api.ReportsApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.faces.FacesResponse;

public class GetStudentsFacesTask extends TaskBase {
    public GetStudentsFacesTask(TaskResult callBack) {
        super(callBack);
    }

    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        // The user id is passed as a raw string. The call goes to ReportsApi, a separate class
        // from the ReportApi that GetReportsTask uses.
        String userId = params[2];

        FacesResponse response = ReportsApi.getStudentsFaces(credentials, userContext, userId);
        taskResponse.setTo(response);
    }
}
