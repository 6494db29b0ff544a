/*
 * Parses credentials and context JSON and passes them with an allyId string to
 * CoachingApi.deleteAlly, storing the CoachingResponse in the TaskResponse that TaskBase passes
 * in.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachingResponse;

public class DeleteAllyTask extends TaskBase {

	public DeleteAllyTask(TaskResult callBack) {
		super(callBack);
	}
	
	/**
	 * Parsing and API exceptions propagate out of this method.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		
		//1º Transform it in TO.
		final UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		final UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		// The id in params[2] is forwarded unchecked; a missing third entry throws here, before
		// the delete request is made.
		final String allyId = params[2]; 
		
		//2º Call resource
		final CoachingResponse response = CoachingApi.deleteAlly(userCredentials, userContext, allyId);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
