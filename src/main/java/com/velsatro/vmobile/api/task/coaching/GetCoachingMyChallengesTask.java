/*
 * Parses credentials and context JSON, calls CoachingApi.getCoachMyChallenges and stores the
 * CoachMyChallengesResponse in the TaskResponse from TaskBase, with the callback handed to the
 * TaskBase constructor.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachMyChallengesResponse;

public class GetCoachingMyChallengesTask extends TaskBase {
	
	public GetCoachingMyChallengesTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Exceptions from parsing or the API are not caught.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		final UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		// Reads exactly params[0] and params[1]; extra values are ignored and a missing context
		// entry throws here.
		final UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		
		//2º Call resource
		final CoachMyChallengesResponse response = CoachingApi.getCoachMyChallenges(userCredentials, userContext);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
