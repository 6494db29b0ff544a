/*
 * Retrieves feed entries via FeedApi.getMyFeeds, using a feed id and a past flag read from the
 * string arguments, and stores the FeedResponse in the task response.
 */
package com.velsatro.vmobile.api.task.feed;

import com.velsatro.vmobile.api.FeedApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.FeedResponse;

public class GetFeedsTask extends TaskBase {

	public GetFeedsTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Expects four params: credentials at 0, user context at 1, feed id at 2 and the flag text at
	 * 3; unlike the comment and like queries there is no fifth element.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		
		UserCredentials credential = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		String feedId = params[2];
		Boolean pastFeeds = Boolean.parseBoolean(params[3]);
		
		FeedResponse response =  FeedApi.getMyFeeds(credential, userContext, feedId, pastFeeds);
		
		taskResponse.setTo(response);
	}

}
