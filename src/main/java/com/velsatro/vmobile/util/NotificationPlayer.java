/*
 * Carries out the actions a push notification can ask for: downloading and opening a file,
 * building a report, opening a survey screen, and telling the server a notification was read. It
 * keeps the context, credentials and educational context given at construction, and builds a fresh
 * UserContext from the educational context for each server call. getFile and buildReport cast the
 * context to ActivityBase to show and drive progress dialogs, so they need an ActivityBase
 * context.
 */
package com.velsatro.vmobile.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.material.GetFileTask;
import com.velsatro.vmobile.api.task.notification.SetNotificationReadTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserContext;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.api.to.notification.SetNotificationReadResponse;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Survey;

/**
 * Executa ações basendo nas informações do Push
 */
public final class NotificationPlayer {

	private Context context;
	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;

	public NotificationPlayer(Context context, UserCredentials credentials, ContextResponse.EducationalContext educationalContext) {
		this.context = context;
		this.credentials = credentials;
		this.educationalContext = educationalContext;
	}

	public void getFile(ClassDisciplineFileListResponse.DisciplineFile file) {
		UserContext userContext = new UserContext(educationalContext);
		GetFileTask getFileTask = new GetFileTask(context, credentials, userContext, file) {
			// Gives the cancel listener below a reference to this task, since "this" inside the
			// listener would mean the listener itself.
			private AsyncTask<?, ?, ?> getInstance() {
				return this;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				((ActivityBase)NotificationPlayer.this.context).showDownloadProgressDialog(NotificationPlayer.this.context.getString(R.string.app_name), "Baixando arquivo...", new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the dialog cancels the download with interruption of the
						// running work allowed.
						getInstance().cancel(true);
					}
				});
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// The first progress value is passed to the dialog as the download's progress.
				super.onProgressUpdate(values);
				((ActivityBase)NotificationPlayer.this.context).updateDownloadProgressDialog(values[0]);
			}

			@Override
			protected void onPostExecute(GetFileTask.GetFileResponse result) {
				((ActivityBase)NotificationPlayer.this.context).hideProgressDialog();
				// A null result is treated as a cancelled download and reported with a toast.
				if (result != null) {
					try {
						// If no app can handle the file intent, the exception branch tells the
						// user to install one; request code 899 lets the activity recognise the
						// return from the viewer.
						Intent intent = FileUtils.createFileIntent(NotificationPlayer.this.context, result.getFileName());
						((ActivityBase)NotificationPlayer.this.context).startActivityForResult(intent, 899);
					}
					catch (Exception ex) {
						((ActivityBase)NotificationPlayer.this.context).showInformation(NotificationPlayer.this.context.getString(R.string.app_name),
																"Não foi encontrado nenhum aplicativo para"
																		+ " abrir o arquivo.\nBaixe um aplicativo compatível no Google Play e tente novamente.",
																"Ok",
																null);
					}
				}
				else {
					Toast.makeText(NotificationPlayer.this.context, "Download cancelado...", Toast.LENGTH_LONG).show();
				}
			}

		};
		getFileTask.execute();
	}

	public void buildReport(UserCredentials credentials, Report report, String jsParams) {
		UserContext userContext = new UserContext(educationalContext);

		// Uses the credentials passed in, not the field. The activity returns the running report
		// task so the dialog's cancel listener can cancel it.
		final AsyncTask<?, ?, ?> service = ((ActivityBase)context).buildReport(credentials, userContext, report, jsParams);

		((ActivityBase)context).showProgressDialog(	context.getString(R.string.app_name),
													context.getString(R.string.wait),
													new DialogInterface.OnCancelListener() {
														@Override
														public void onCancel(DialogInterface dialog) {
															service.cancel(true);
														}
													});
	}

	public void showSurvey(String idPesquisa, String host) {
		// The survey id and host reach the Survey screen as the extras survey_id and survey_host.
		Intent intent = new Intent(context, Survey.class);
		intent.putExtra("survey_id", idPesquisa);
		intent.putExtra("survey_host", host);
		context.startActivity(intent);
	}

	public void setNotificationRead(PushMessage message) {
		SetNotificationReadTask task = new SetNotificationReadTask(new TaskResult() {
			@Override
			public void onTaskResult(AsyncTask<?, ?, ?> task, TaskResponse taskResponse) {
				// The push is consumed only when the response carries a transfer object whose
				// success flag is set; otherwise consumePush is not called.
				if ((taskResponse.getTo() != null) && ((SetNotificationReadResponse)taskResponse.getTo()).isSuccess()) {
					VMApplication.getInstance().getPushHelper().consumePush();
				}
			}
		});
		// Credentials, educational context and message are passed as their toString forms, in that
		// order.
		task.execute(new String[] {credentials.toString(), educationalContext.toString(), message.toString()});
	}
}
