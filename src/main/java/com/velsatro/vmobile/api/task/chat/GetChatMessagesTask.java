/*
 * Unpacks five string params (credentials JSON, context JSON, room id, timestamp and a flag) and
 * sends them to ChatApi.getMyMessages, storing the MessageResponse in the TaskResponse provided by
 * TaskBase.
 */
package com.velsatro.vmobile.api.task.chat;

import com.velsatro.vmobile.api.ChatApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.MessageResponse;

public class GetChatMessagesTask extends TaskBase {
	
	public GetChatMessagesTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		// Room id and timestamp pass through as raw strings with no parsing or checks.
		String roomId = params[2];
		String timestamp = params[3];
		// Boolean.parseBoolean yields true only for "true" in any letter case; "yes", "1" or null
		// all give false.
		Boolean showMorePast = Boolean.parseBoolean(params[4]); 
		
		//2º Call resource
		MessageResponse response = ChatApi.getMyMessages(userCredentials, userContext, roomId, timestamp, showMorePast);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
