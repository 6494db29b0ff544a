/*
 * Parses credentials and context JSON, passes them with a timestamp string to ChatApi.getMyRooms
 * and places the resulting ChatRoomResponse in the TaskResponse from TaskBase.
 */
package com.velsatro.vmobile.api.task.chat;

import com.velsatro.vmobile.api.ChatApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.chat.ChatRoomResponse;

public class GetChatRoomsTask extends TaskBase {
	
	public GetChatRoomsTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Parsing and API exceptions are left to propagate.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		// The timestamp is forwarded unchanged as text; params needs at least three entries or
		// this line throws.
		String timestamp = params[2];
		
		//2º Call resource
		ChatRoomResponse response = ChatApi.getMyRooms(userCredentials, userContext, timestamp);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
