/*
 * Parses credentials and context JSON and passes them with a photoId string to
 * CoachingApi.deletePhotoChallenge, storing the CoachingResponse in the TaskResponse supplied by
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

public class DeletePhotoChallengeTask extends TaskBase {
	
	public DeletePhotoChallengeTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Exceptions from parsing or the API are left to propagate.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		final UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		final UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		// The photo id in params[2] goes to the API as given; an array of two throws here after
		// both JSON values are parsed.
		final String photoId = params[2];
		
		//2º Call resource
		CoachingResponse response = CoachingApi.deletePhotoChallenge(userCredentials, userContext, photoId);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
