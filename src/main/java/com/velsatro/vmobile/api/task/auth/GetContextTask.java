/*
 * Parses a JSON credentials string into UserCredentials, asks ContextApi.getContext for a
 * ContextResponse and puts it in the TaskResponse that TaskBase passes in.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.ContextApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetContextTask extends TaskBase {
	
	public GetContextTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Reads only params[0]; extra entries are ignored, and a missing one or a failed call throws
	 * out of this method.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		UserCredentials to = UserCredentials.createByJson(params[0], UserCredentials.class);
		
		//2º Call resource
		ContextResponse response = ContextApi.getContext(to);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
