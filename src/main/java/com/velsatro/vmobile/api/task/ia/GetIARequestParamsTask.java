/*
 * Retrieves request parameters from IApplicationApi.getRequestParams for the value given as the
 * third argument, storing the IAParamResponse in the task response.
 */
package com.velsatro.vmobile.api.task.ia;

import com.velsatro.vmobile.api.IApplicationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.request.params.IAParamResponse;

public class GetIARequestParamsTask extends TaskBase{

	public GetIARequestParamsTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		
		UserCredentials credential = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		
		// params[2] is passed straight through as a raw string, not converted with createByJson as
		// the first two elements are.
		IAParamResponse response =  IApplicationApi.getRequestParams(credential, userContext, params[2]);
		
		taskResponse.setTo(response);
	}

}
