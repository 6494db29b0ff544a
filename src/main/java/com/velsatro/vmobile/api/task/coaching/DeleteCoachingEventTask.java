/*
 * Parses credentials and context JSON and sends them with an eventId string to
 * CoachingApi.deleteEvent, then stores the CoachingResponse in the TaskResponse given by TaskBase.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachingResponse;

public class DeleteCoachingEventTask extends TaskBase {

	public DeleteCoachingEventTask(TaskResult callBack) {
		super(callBack);
	}
	
	/**
	 * Nothing is caught here, so any exception from parsing or the API leaves the method.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		
		//1º Transform it in TO.
		final UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		final UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		// params[2] is used as the event id unchanged; fewer than three params throws before
		// CoachingApi is reached.
		final String eventId = params[2];
		
		//2º Call resource
		final CoachingResponse response = CoachingApi.deleteEvent(userCredentials, userContext, eventId);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
