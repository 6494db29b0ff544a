/*
 * Parses credentials and context JSON and calls ChatApi.sendTyping for the room id in params[2],
 * storing the returned DefaultResponse in the TaskResponse from TaskBase.
 */
package com.velsatro.vmobile.api.task.chat;

import com.velsatro.vmobile.api.ChatApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.DefaultResponse;

public class SetChatTypingRequestTask extends TaskBase {
	
	public SetChatTypingRequestTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Nothing is caught here; exceptions leave executeAsync.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		// The room id is passed as a raw string; params shorter than three entries throws here,
		// after both JSON values are parsed.
		String roomId = params[2];
		
		//2º Call resource
		DefaultResponse response = ChatApi.sendTyping(userCredentials, userContext, roomId);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
