/*
 * Parses credentials and context JSON from the first two params, fetches a CoachMyAlliesResponse
 * from CoachingApi.getCoachMyAllies and stores it in the TaskResponse supplied by TaskBase.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachMyAlliesResponse;

public class GetCoachingMyAlliesTask extends TaskBase {

	public GetCoachingMyAlliesTask(TaskResult callBack) {
		super(callBack);
	}
	
	/**
	 * Exceptions from parsing or the API call are not caught.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		final UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		// Only two params are read; any extra entries are ignored, and a missing context entry
		// throws here.
		final UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		
		//2º Call resource
		final CoachMyAlliesResponse response = CoachingApi.getCoachMyAllies(userCredentials, userContext);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
