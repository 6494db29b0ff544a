/*
 * Background task that lists the material files for one class discipline and puts the
 * ClassDisciplineFileListResponse on the task result.
 */
package com.velsatro.vmobile.api.task.material;

import com.velsatro.vmobile.api.CourseMaterialApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;

public class GetClassDisciplineFileListTask extends TaskBase {
	public GetClassDisciplineFileListTask(TaskResult callBack) {
		super(callBack);
	}

	/**
	 * params[0] and params[1] are credentials and user context JSON. params[2] is the codTurmaDisc
	 * key sent to CourseMaterialApi.getClassDisciplineFileList as is; a missing entry throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	protected void executeAsync(TaskResponse result, String... params) throws Exception {
		UserCredentials cred = UserCredentials.createByJson(params[0], UserCredentials.class);
		UserContext ctx = UserContext.createByJson(params[1], UserContext.class);
		String codTurmaDisc = params[2];
		
		ClassDisciplineFileListResponse files = CourseMaterialApi.getClassDisciplineFileList(cred, ctx, codTurmaDisc);
		result.setTo(files);
	}
}
