/*
 * Task that rebuilds credentials, user context and an approval update request from JSON strings
 * and sends the update for one sub-class through SchoolAttendanceApi. It stores the API's response
 * on the task response.
 */
package com.velsatro.vmobile.api.task.attendance;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentApprovalRequest;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentApprovalResponse;
import com.velsatro.vmobile.api.to.attendance.UpdateStudentAttendanceRequest;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class UpdateStudentApprovalTask extends TaskBase {

    public UpdateStudentApprovalTask(TaskResult callBack) {
        super(callBack);
    }

    /**
     * Expects four params in order: credentials JSON, context JSON, the sub-class id and the
     * approval request JSON. Fewer entries throw.
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception{
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        String subClassId = params[2];
        // params[3] is parsed into an UpdateStudentApprovalRequest, the type passed as the class
        // argument. A malformed body throws before any request is sent.
        UpdateStudentApprovalRequest postData =
                UpdateStudentAttendanceRequest.createByJson(params[3], UpdateStudentApprovalRequest.class);

        UpdateStudentApprovalResponse response =
                SchoolAttendanceApi.updateStudentApproval(credentials, userContext, subClassId, postData);
        taskResponse.setTo(response);
    }
}
