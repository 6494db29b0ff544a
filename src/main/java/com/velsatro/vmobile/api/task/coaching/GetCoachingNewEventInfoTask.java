/*
 * Parses credentials and context JSON and asks CoachingApi.getCoachNewEventInfo for a
 * CoachPlaningNewEventInfoResponse, which is stored in the TaskResponse that TaskBase passes in.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.planning.CoachPlaningNewEventInfoResponse;

public class GetCoachingNewEventInfoTask extends TaskBase {
	
	public GetCoachingNewEventInfoTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Exceptions are left to propagate out of this method.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		
		//1º Transform it in TO.
		final UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		// No event id or other input is read beyond these two; a missing context entry throws here
		// and extra params are ignored.
		final UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		
		//2º Call resource
		final CoachPlaningNewEventInfoResponse response = CoachingApi.getCoachNewEventInfo(userCredentials, userContext);

		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
