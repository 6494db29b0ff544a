/*
 * Registers a like on one feed entry through FeedApi.sendLike and stores the FeedLikeResponse it
 * returns in the task response.
 */
package com.velsatro.vmobile.api.task.feed;

import com.velsatro.vmobile.api.FeedApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.FeedLikeResponse;

public class LikeFeedTask extends TaskBase {

	public LikeFeedTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Only params[0] to params[2] are read, so extra elements are ignored; with fewer than three
	 * an ArrayIndexOutOfBoundsException propagates, since the method declares throws Exception and
	 * catches nothing.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		
		UserCredentials credential = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		String feedId = params[2];
		
		FeedLikeResponse response =  FeedApi.sendLike(credential, userContext, feedId);
		
		taskResponse.setTo(response);
	}

}
