package com.velsatro.vmobile.api.to.survey;

import com.velsatro.vmobile.api.to.To;

/**
 * Reply to saving survey answers. A 200 or 204 only sets Success; other statuses are read from
 * their JSON body.
 */
public class SetSurveyResponse extends To {

	private boolean Success;
	private String Error;

	public boolean isSuccess() {
		return Success;
	}

	public void setSuccess(boolean success) {
		Success = success;
	}

	public void setError(String error) {
		Error = error;
	}
}
