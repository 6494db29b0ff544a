/*
 * Task that rebuilds credentials and user context from JSON and fetches, through
 * SchoolAttendanceApi, the students' approval data for one attendance step, sub-class and date
 * range. It stores the result on the task response.
 */
package com.velsatro.vmobile.api.task.attendance;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.attendance.StudentsApprovalResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetStudentsApprovalTask extends TaskBase {

    public GetStudentsApprovalTask(TaskResult callBack) {
        super(callBack);
    }

    /**
     * Expects six params in order: credentials JSON, context JSON, step id, start date, end date
     * and sub-class id.
     */
    @Override
    protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception{
        UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
        UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
        String attendanceStepId = params[2];
        String startAttendanceDate = params[3];
        String endAttendanceDate = params[4];
        String subClassId = params[5];

        // The API takes the sub-class id before the dates, so params[5] moves ahead of params[3]
        // and params[4] here. Keep this mapping if either order changes.
        StudentsApprovalResponse response =
                SchoolAttendanceApi.getStudentsApproval(credentials, userContext,
                        attendanceStepId, subClassId, startAttendanceDate, endAttendanceDate);
        taskResponse.setTo(response);
    }
}
