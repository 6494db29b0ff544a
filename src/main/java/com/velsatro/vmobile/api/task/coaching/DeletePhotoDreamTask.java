/*
 * Parses credentials and context JSON and sends them with a photoId string to
 * CoachingApi.deletePhotoDream, then puts the CoachingResponse into the TaskResponse from
 * TaskBase.
 */
package com.velsatro.vmobile.api.task.coaching;

import com.velsatro.vmobile.api.CoachingApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.coaching.CoachingResponse;

public class DeletePhotoDreamTask extends TaskBase {
	
	public DeletePhotoDreamTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Parsing and API exceptions are not caught here.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		final UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		final UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		// The id is forwarded unchecked; with fewer than three params this line throws before
		// CoachingApi is called.
		final String photoId = params[2];
		
		//2º Call resource
		CoachingResponse response = CoachingApi.deletePhotoDream(userCredentials, userContext, photoId);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
