/*
 * Fetches comments for one feed entry via FeedApi.getMyFeedComments, decoding the positional
 * string arguments first and storing the FeedCommentsResponse in the task response.
 */
package com.velsatro.vmobile.api.task.feed;

import com.velsatro.vmobile.api.FeedApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.FeedCommentsResponse;

public class GetFeedCommentsTask extends TaskBase{

	public GetFeedCommentsTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		
		UserCredentials credential = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		String feedId = params[2];
		String commentId = params[3];
		// Boolean.parseBoolean gives true only for "true" in any letter case; "1", "yes", an empty
		// string or null all give false, so callers must pass that literal text.
		Boolean pastComments = Boolean.parseBoolean(params[4]);
		
		FeedCommentsResponse response =  FeedApi.getMyFeedComments(credential, userContext, feedId, commentId, pastComments);
		
		taskResponse.setTo(response);
	}

}
