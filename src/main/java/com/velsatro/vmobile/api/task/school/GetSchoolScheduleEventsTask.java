/*
 * Loads the user's school schedule events: executeAsync rebuilds credentials and user context from
 * the first two string parameters with createByJson, calls SchoolScheduleApi.getMyClassEvents with
 * them and stores the ClassEventResponse on the task response.
 */
package com.velsatro.vmobile.api.task.school;

import com.velsatro.vmobile.api.SchoolScheduleApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.schoolschedule.ClassEventResponse;

public class GetSchoolScheduleEventsTask extends TaskBase {

	public GetSchoolScheduleEventsTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		// Parameter order is fixed: index 0 is read as credentials and index 1 as user context, so
		// both must be present and in that order.
		UserCredentials credentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);

		ClassEventResponse reportResponse = SchoolScheduleApi.getMyClassEvents(credentials, userContext);

		taskResponse.setTo(reportResponse);
	}

}
