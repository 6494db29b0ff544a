/*
 * Fetches a survey: executeAsync passes its first two string parameters unchanged to
 * SurveyApi.getSurvey and stores the SurveyResponse on the task response; unlike the school tasks
 * it builds no credentials or user context.
 */
package com.velsatro.vmobile.api.task.survey;

import com.velsatro.vmobile.api.SurveyApi;
import com.velsatro.vmobile.api.task.TaskBase;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.to.survey.SurveyResponse;

public class GetSurveyTask extends TaskBase {

	public GetSurveyTask(TaskResult callBack) {
		super(callBack);
	}

	@Override
	protected void executeAsync(TaskResponse taskResponse, String... params) throws Exception {
		SurveyResponse surveyResponse = SurveyApi.getSurvey(params[0], params[1]);

		taskResponse.setTo(surveyResponse);
	}

}
