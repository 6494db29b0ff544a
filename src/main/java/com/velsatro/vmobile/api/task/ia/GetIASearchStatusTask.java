/*
 * Queries search status through IApplicationApi.getSearchStatus with the caller's credentials and
 * user context, and puts the resulting IASearchStatusResponse into the task response.
 */
package com.velsatro.vmobile.api.task.ia;

import com.velsatro.vmobile.api.IApplicationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.search.IASearchStatusResponse;

public class GetIASearchStatusTask extends TaskBase {

	public GetIASearchStatusTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {

		UserCredentials credential = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);

		IASearchStatusResponse response = IApplicationApi.getSearchStatus(credential, userContext);

		// The result leaves only through taskResponse; nothing in this method touches the callback
		// directly.
		taskResponse.setTo(response);
	}
}
