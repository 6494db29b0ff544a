package com.velsatro.vmobile.api.task;

import android.os.AsyncTask;
import android.util.Log;

import com.velsatro.vmobile.Constant;

/**
 * Runs executeAsync off the main thread and reports its TaskResponse to the callback on the main
 * thread. An exception thrown by executeAsync is logged, and the response keeps the TO set so far.
 */
public abstract class TaskBase extends AsyncTask<String, Void, TaskResponse> {

	private final TaskResult callBack;

	public TaskBase(TaskResult callBack) {
		this.callBack = callBack;
	}

	protected abstract void executeAsync(TaskResponse taskResponse, String... params) throws Exception;

	@Override
	protected TaskResponse doInBackground(String... params) {
		TaskResponse taskResponse = new TaskResponse();
		try {
			executeAsync(taskResponse, params);
		} catch (Exception e) {
			Log.e(Constant.TAG, getClass().getSimpleName(), e);
		}
		return taskResponse;
	}

	@Override
	protected void onPostExecute(TaskResponse taskResponse) {
		if (callBack != null) {
			callBack.onTaskResult(this, taskResponse);
		}
	}
}
