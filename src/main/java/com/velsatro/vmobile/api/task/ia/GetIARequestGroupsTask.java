/*
 * Fetches request groups from IApplicationApi.getGroups using only the credentials and user
 * context, and stores the IAGroupsResponse in the task response.
 */
package com.velsatro.vmobile.api.task.ia;

import com.velsatro.vmobile.api.IApplicationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.request.IAGroupsResponse;

public class GetIARequestGroupsTask extends TaskBase {

	public GetIARequestGroupsTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Only params[0] and params[1] are read; any further elements are ignored, and fewer than two
	 * throws ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {

		UserCredentials credential = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);

		IAGroupsResponse response = IApplicationApi.getGroups(credential, userContext);

		taskResponse.setTo(response);
	}
}
