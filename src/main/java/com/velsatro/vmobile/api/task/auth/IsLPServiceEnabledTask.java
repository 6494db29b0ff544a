/*
 * Converts credentials and context JSON into objects, calls SchoolAttendanceApi.isLPServiceEnabled
 * and stores its LPServiceEnabledResponse in the TaskResponse passed by TaskBase.
 */
package com.velsatro.vmobile.api.task.auth;

import com.velsatro.vmobile.api.SchoolAttendanceApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.LPServiceEnabledResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;

public class IsLPServiceEnabledTask extends TaskBase {
	
	public IsLPServiceEnabledTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		//1º Transform it in TO.
		UserCredentials userCredentials = UserCredentials.createByJson(params[0], UserCredentials.class);
		// Order matters: credentials first, context second, since swapping them feeds each JSON to
		// the other type's createByJson. Exceptions leave the method uncaught.
		UserContext userContext = UserContext.createByJson(params[1], UserContext.class);
		
		//2º Call resource
		LPServiceEnabledResponse response = SchoolAttendanceApi.isLPServiceEnabled(userCredentials, userContext);
		
		//3º Set the response in taskResponse
		taskResponse.setTo(response);
	}

}
