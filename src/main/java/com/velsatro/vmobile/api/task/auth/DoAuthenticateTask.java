/*
 * Parses a JSON credentials string into UserCredentials, passes it to
 * AuthenticationApi.authenticate and stores the AuthenticateResponse in the TaskResponse given by
 * TaskBase.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.AuthenticationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.attendance.AuthenticateResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class DoAuthenticateTask extends TaskBase {
	
	public DoAuthenticateTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * params[0] must hold the credentials JSON; an empty array throws here, and any exception from
	 * parsing or the API call is not caught in this method.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		UserCredentials to = UserCredentials.createByJson(params[0], UserCredentials.class);
		
		//2º Call resource
		AuthenticateResponse response = AuthenticationApi.authenticate(to);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
