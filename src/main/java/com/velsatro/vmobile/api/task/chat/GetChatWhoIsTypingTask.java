/*
 * Parses credentials and context JSON and asks ChatApi.getWhoIsTyping about one room, storing the
 * TypingResponse in the TaskResponse supplied by TaskBase.
 */
package com.velsatro.vmobile.api.task.chat;

import com.velsatro.vmobile.api.ChatApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.TypingResponse;

public class GetChatWhoIsTypingTask extends TaskBase {
	
	public GetChatWhoIsTypingTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Exceptions from parsing or the API are not caught in this method.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		// The room id in params[2] is sent as given; a two-element array throws here before any
		// request.
		String roomId = params[2];
		
		//2º Call resource
		TypingResponse response = ChatApi.getWhoIsTyping(userCredentials, userContext, roomId);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
