/*
 * Decodes credentials and context JSON, requests a CoachMyArrangesResponse from
 * CoachingApi.getCoachMyArranges and places it in the TaskResponse that TaskBase passes in.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachMyArrangesResponse;

public class GetCoachingMyArrangesTask extends TaskBase {
	
	public GetCoachingMyArrangesTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Parse and API exceptions leave this method unhandled.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		final UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		// The context JSON is expected second; params beyond index 1 are ignored and a one-element
		// array throws here.
		final UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		
		//2º Call resource
		final CoachMyArrangesResponse response = CoachingApi.getCoachMyArranges(userCredentials, userContext);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
