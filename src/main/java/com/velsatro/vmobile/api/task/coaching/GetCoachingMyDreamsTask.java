/*
 * Turns credentials and context JSON into objects, fetches a CoachMyDreamsResponse through
 * CoachingApi.getCoachMyDreams and sets it on the TaskResponse supplied by TaskBase.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachMyDreamsResponse;

public class GetCoachingMyDreamsTask extends TaskBase {
	
	public GetCoachingMyDreamsTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Neither parsing nor the API call is wrapped, so exceptions propagate.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		final UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		// Needs at least two params; the context must follow the credentials, and anything after
		// is ignored.
		final UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		
		//2º Call resource
		final CoachMyDreamsResponse response = CoachingApi.getCoachMyDreams(userCredentials, userContext);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
