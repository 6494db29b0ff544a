/*
 * Turns three JSON strings into UserCredentials, UserContext and Messages objects, hands them to
 * ChatApi.sendMessageToServer and stores the DefaultResponse in the TaskResponse that TaskBase
 * passes in.
 */
package com.velsatro.vmobile.api.task.chat;

import com.velsatro.vmobile.api.ChatApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.DefaultResponse;
import com.velsatro.vmobile.api.to.chat.Messages;

public class SetChatMessageRequestTask extends TaskBase {
	
	public SetChatMessageRequestTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		// The message payload in params[2] is parsed with createByJson like the other two, and all
		// three are parsed before ChatApi is called.
		Messages messages = Messages.createByJson(params[2], Messages.class);
		
		//2º Call resource
		DefaultResponse response = ChatApi.sendMessageToServer(userCredentials, userContext, messages);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
