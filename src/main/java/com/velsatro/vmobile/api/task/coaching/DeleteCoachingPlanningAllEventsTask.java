/*
 * Parses credentials and context JSON and passes them with the discCode string to
 * CoachingApi.deleteAllEvents, putting the CoachingResponse into the TaskResponse from TaskBase.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachingResponse;

public class DeleteCoachingPlanningAllEventsTask extends TaskBase {
	
	public DeleteCoachingPlanningAllEventsTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Exceptions from parsing or the API call are not caught.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {

		//1º Transform it in TO.
		final UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		final UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		// Takes a discCode, not an event id, in params[2]; the string is forwarded without checks
		// and a missing entry throws here.
		final String discCode = params[2];
		
		//2º Call resource
		final CoachingResponse response = CoachingApi.deleteAllEvents(userCredentials, userContext, discCode);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
