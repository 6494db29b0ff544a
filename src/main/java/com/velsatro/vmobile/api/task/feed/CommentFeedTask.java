/*
 * Sends a comment on a feed entry through FeedApi.sendComment and stores the returned Comment in
 * the task response; the constructor only hands the callback to TaskBase.
 */
package com.velsatro.vmobile.api.task.feed;

import com.velsatro.vmobile.api.FeedApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.feed.Comment;

public class CommentFeedTask extends TaskBase {

	public CommentFeedTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * params is positional: 0 credentials, 1 user context, 2 feed id, 3 comment text; with fewer
	 * than four elements an ArrayIndexOutOfBoundsException is thrown before sendComment is
	 * reached.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		
		UserCredentials credential = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		String feedId = params[2];
		String comment = params[3];
		
		Comment response =  FeedApi.sendComment(credential, userContext, feedId, comment);
		
		taskResponse.setTo(response);
	}

}
