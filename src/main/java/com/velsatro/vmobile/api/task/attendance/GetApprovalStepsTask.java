/*
 * Task that rebuilds credentials and user context from two JSON strings and fetches the approval
 * steps through SchoolAttendanceApi. It stores that response on the task response.
 */
package com.velsatro.vmobile.api.task.attendance;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.attendance.AttendanceStepsResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetApprovalStepsTask extends TaskBase {

    public GetApprovalStepsTask(TaskResult callBack) {
        super(callBack);
    }

    /**
     * params[0] holds the credentials JSON and params[1] the user context JSON, in that order.
     * Fewer entries throw, and exceptions propagate out of executeAsync.
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception{
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);

        AttendanceStepsResponse response = SchoolAttendanceApi.getApprovalSteps(credentials, userContext);
        taskResponse.setTo(response);
    }
}
