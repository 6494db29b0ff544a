/*
 * Removes a like from a feed entry through FeedApi.sendUnLike; it reads the same three arguments
 * as LikeFeedTask and yields the same FeedLikeResponse type via the task response.
 */
package com.velsatro.vmobile.api.task.feed;

import com.velsatro.vmobile.api.FeedApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.FeedLikeResponse;

public class UnlikeFeedTask extends TaskBase{

	public UnlikeFeedTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		
		UserCredentials credential = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		String feedId = params[2];
		
		// Runs only after both createByJson conversions return; an exception from either stops the
		// method before the unlike call is made.
		FeedLikeResponse response =  FeedApi.sendUnLike(credential, userContext, feedId);
		
		taskResponse.setTo(response);
	}

}
