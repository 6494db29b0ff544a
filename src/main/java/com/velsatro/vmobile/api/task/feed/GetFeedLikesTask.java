/*
 * Loads likes for a feed entry via FeedApi.getMyFeedLikes, using the same argument layout as the
 * comment query but with a like id at index 3, and stores the FeedLikesResponse in the task
 * response.
 */
package com.velsatro.vmobile.api.task.feed;

import com.velsatro.vmobile.api.FeedApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.FeedLikesResponse;

public class GetFeedLikesTask extends TaskBase{

	public GetFeedLikesTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		
		UserCredentials credential = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		String feedId = params[2];
		String likeId = params[3];
		// "TRUE" parses as true, while "no", "0" or a null element parse as false; the primitive
		// result is autoboxed to Boolean before being passed on.
		Boolean pastLikes = Boolean.parseBoolean(params[4]);
		
		FeedLikesResponse response =  FeedApi.getMyFeedLikes(credential, userContext, feedId,likeId, pastLikes);
		
		taskResponse.setTo(response);
	}

}
