/*
 * Records that a feed entry was shared, passing the feed id and an app name to
 * FeedApi.logFeedSharing, and stores the FeedShareLogResponse in the task response.
 */
package com.velsatro.vmobile.api.task.feed;

import com.velsatro.vmobile.api.FeedApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.FeedShareLogResponse;

public class LogShareFeedTask extends TaskBase {

	public LogShareFeedTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		
		UserCredentials credential = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		String feedId = params[2];
		// The app name at index 3 is forwarded exactly as given, with no null or empty check here.
		String appNAme = params[3];
		
		FeedShareLogResponse response =  FeedApi.logFeedSharing(credential, userContext, feedId,appNAme);
		
		// Reached only when logFeedSharing returns; if it throws, setTo is skipped and the
		// exception leaves this method.
		taskResponse.setTo(response);
	}

}
