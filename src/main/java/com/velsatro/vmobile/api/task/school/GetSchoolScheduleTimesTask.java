/*
 * Loads the user's school schedule times: executeAsync rebuilds credentials and user context from
 * the first two string parameters, calls SchoolScheduleApi.getMyClassTimes with them and the third
 * parameter, and stores the ClassTimeResponse on the task response.
 */
package com.velsatro.vmobile.api.task.school;

import com.velsatro.vmobile.api.SchoolScheduleApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.schoolschedule.ClassTimeResponse;

public class GetSchoolScheduleTimesTask extends TaskBase {

	public GetSchoolScheduleTimesTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);

		// params[2] is forwarded as is with no check here, so a missing third parameter throws and
		// its meaning is left to getMyClassTimes.
		ClassTimeResponse reportResponse = SchoolScheduleApi.getMyClassTimes(credentials, userContext, params[2]);

		taskResponse.setTo(reportResponse);
	}

}
