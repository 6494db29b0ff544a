package com.velsatro.vmobile.api.task;

import android.os.AsyncTask;

/**
 * Callback of a task: called on the main thread with what the task produced.
 */
public interface TaskResult {
	void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse);
}
