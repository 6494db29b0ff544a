/*
 * Submits a new request ticket: the third argument is converted into an IARequestTicket with
 * createByJson, sent with IApplicationApi.sendTicket, and the IARequestResponse is stored in the
 * task response.
 */
package com.velsatro.vmobile.api.task.ia;

import com.velsatro.vmobile.api.IApplicationApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestResponse;
import com.velsatro.vmobile.api.to.ia.request.send.IARequestTicket;

public class SetIARequestTask extends TaskBase {

	public SetIARequestTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {

		UserCredentials credential = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		// Unlike the read tasks, index 2 carries a whole object in text form rather than an id,
		// converted with the same createByJson factory used for credentials and context.
		IARequestTicket request = IARequestTicket.createByJson(params[2], IARequestTicket.class);

		IARequestResponse response = IApplicationApi.sendTicket(credential, userContext, request);

		taskResponse.setTo(response);
	}
}
