/*
 * Fetches the class days of one sub-class: executeAsync rebuilds the credentials and user context
 * from the first two string parameters with createByJson, passes them with the sub-class id to
 * SchoolAttendanceApi.getClassDays and stores the ClassDaysResponse on the task response through
 * setTo.
 */
package com.velsatro.vmobile.api.task.school;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.attendance.ClassDaysResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetClassDaysTask extends TaskBase {

	public GetClassDaysTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		// The third parameter is the sub-class id, so callers must pass at least three parameters
		// or the array index throws before any API call.
		String subClassId = params[2];

		ClassDaysResponse response = SchoolAttendanceApi.getClassDays(credentials, userContext, subClassId);

		taskResponse.setTo(response);
	}

}
