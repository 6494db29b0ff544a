/*
 * Builds UserCredentials and UserContext from two JSON strings, fetches a SysParamsResponse
 * through AuthenticationApi.getMySysParams and stores it in the TaskResponse supplied by TaskBase.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.AuthenticationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.SysParamsResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class GetLoginSysParametersTask extends TaskBase {
	
	public GetLoginSysParametersTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Exceptions from parsing or the API call are not caught here.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		// The context JSON must come second; with fewer than two params this line throws before
		// the API is called.
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		
		//2º Call resource
		SysParamsResponse response = AuthenticationApi.getMySysParams(userCredentials, userContext);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
