/*
 * Decodes credentials and context from two JSON params, asks
 * CourseMaterialApi.isFileServiceEnabled for a FileServiceEnabledResponse and hands it to the
 * TaskResponse from TaskBase, while the callback goes to TaskBase.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.CourseMaterialApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.FileServiceEnabledResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class IsFileServiceEnabledTask extends TaskBase {
	
	public IsFileServiceEnabledTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		// params[1] is the UserContext JSON; a shorter array throws here, and neither parsing nor
		// the API call is guarded.
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		
		//2º Call resource
		FileServiceEnabledResponse response = CourseMaterialApi.isFileServiceEnabled(userCredentials, userContext);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
