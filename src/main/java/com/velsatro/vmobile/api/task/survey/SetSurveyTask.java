/*
 * Submits survey answers: executeAsync builds a SetSurveyAnswerRequest from the first string
 * parameter with createByJson, sends it with the unchanged second parameter through
 * SurveyApi.setSurvey and stores the SetSurveyResponse on the task response.
 */
package com.velsatro.vmobile.api.task.survey;

import com.velsatro.vmobile.api.SurveyApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.survey.SetSurveyAnswerRequest;
import com.velsatro.vmobile.api.to.survey.SetSurveyResponse;

public class SetSurveyTask extends TaskBase {

	public SetSurveyTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		SetSurveyAnswerRequest postData = SetSurveyAnswerRequest.createByJson(params[0], SetSurveyAnswerRequest.class);
		SetSurveyResponse response = SurveyApi.setSurvey(postData, params[1]);

		taskResponse.setTo(response);
	}

}
