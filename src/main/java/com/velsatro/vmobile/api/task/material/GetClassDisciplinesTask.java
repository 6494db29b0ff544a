/*
 * Background task that loads the class disciplines for the given credentials from
 * CourseMaterialApi and puts the response on the task result.
 */
package com.velsatro.vmobile.api.task.material;

import com.velsatro.vmobile.api.CourseMaterialApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.material.GetClassDisciplinesResponse;

public class GetClassDisciplinesTask extends TaskBase {
	public GetClassDisciplinesTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * Reads only params[0] as credentials JSON and params[1] as user context JSON. The disciplines
	 * returned here supply the keys that the file list task expects in its third parameter.
	 */
	@Override
	protected void executeAsync(TaskResponse result, String... params) throws Exception {
		UserCredentials cred = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext ctx = UserContext.createByJson(params[1], UserContext.class);
		
		GetClassDisciplinesResponse materialResponse = CourseMaterialApi.getClassDisciplines(cred, ctx);
		result.setTo(materialResponse);
	}
}
