/*
 * Shows the push messages of one category in a list and lets the user act on each one through a
 * dialog. The host creates it through newInstance, which hands over the messages and a listener;
 * onCreateView reverses a copy of the messages, picks the adapter type from the first message's
 * category after a delay, and reports an empty list to the listener. A tap parses the message
 * payload and, by its type code, opens a dialog whose buttons mark the message read, delete it, or
 * open a file, report or survey. Read and delete run as background tasks whose callbacks update
 * the adapter row at the tapped position and call consumePush on the application's push helper.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.notification.DeleteNotificationTask;
import com.velsatro.vmobile.api.task.notification.SetNotificationReadTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.material.ClassDisciplineFileListResponse;
import com.velsatro.vmobile.api.to.notification.DeleteNotificationResponse;
import com.velsatro.vmobile.api.to.notification.Payload;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.api.to.notification.SetNotificationReadResponse;
import com.velsatro.vmobile.api.to.report.Report;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.PushMessageAdapter;
import com.velsatro.vmobile.ui.adapter.PushSurveyAdapter;
import com.velsatro.vmobile.util.NotificationPlayer;
import com.velsatro.vmobile.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;

/**
 * PushNotificationList class.
 */
public class PushNotificationList extends FragmentBase implements AdapterView.OnItemClickListener {
	/**
	 * PushNotificationListListener interface for callback to host activity.
	 */
	public interface PushNotificationListListener {
		/**
		 * Called when the view is created with no messages, or when a successful delete leaves the
		 * adapter with no messages.
		 */
		void onEmptyList();

		/**
		 * Called by the survey dialog's open button with the IdPesquisa and Host values taken from
		 * the payload parameters.
		 */
		void onOpenSurvey(final String idSurvey, final String host);
	}

	/**
	 * Set only by newInstance and may be null; the onEmptyList calls check for that.
	 */
	private PushNotificationListListener listener;
	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;
	private ListView list;
	private TextView title;
	/**
	 * Set by newInstance, replaced by a reversed copy on the first onCreateView; the same list
	 * object is then handed to the adapter.
	 */
	private List<PushMessage> messages;
	/**
	 * Keeps a second onCreateView on the same instance from reversing again, which would bring
	 * back the order as passed in.
	 */
	private boolean messagesReversed;
	/**
	 * Built in onCreateView from the host's credentials and context; used to fetch material files
	 * and build reports.
	 */
	private NotificationPlayer notificationPlayer;

	/**
	 * Notification list instance.
	 * 
	 * @param context
	 *            Base context.
	 * @param messages
	 *            Messages.
	 * @param listener
	 *            Listener.
	 * @return Fragment.
	 */
	public static Fragment newInstance(final Context context, final List<PushMessage> messages, final PushNotificationListListener listener) {
		Bundle params = new Bundle();
		// The arguments bundle is empty; messages and listener live only in fields of this
		// instance.
		PushNotificationList notificationList = (PushNotificationList) Fragment.instantiate(context, PushNotificationList.class.getName(), params);
		notificationList.messages = messages;
		notificationList.listener = listener;
		return notificationList;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.notification_list, container, false);

		// The host activity must be Home, or the cast throws ClassCastException; credentials and
		// context are read again on every view creation.
		credentials = ((Home) getActivity()).getCredentials();
		educationalContext = ((Home) getActivity()).getCurrentContext();
		notificationPlayer = new NotificationPlayer(getActivity(), credentials, educationalContext);

		title = (TextView) view.findViewById(R.id.notification_list_title);
		list = (ListView) view.findViewById(R.id.notification_list_list);

		if (messages != null && !messagesReversed) {
			// Reverses a copy of the caller's list, once per instance. From here
			// on, get(0) is the last message as passed in.
			messages = new ArrayList<PushMessage>(messages);
			Collections.reverse(messages);
			messagesReversed = true;
		}

		if (messages != null && messages.size() > 0) {
			// The first message's category decides the adapter type for the whole list.
			final Integer pushCategoryId = messages.get(0).getPushCategoryId();

			((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
				public void run() {
					// The adapter is set after DefaulOperationDelay; this check drops the work if
					// the fragment lost its activity meanwhile.
					if (getActivity() == null)
						return;
					// The survey category gets PushSurveyAdapter and any other category
					// PushMessageAdapter; the read and delete callbacks cast the adapter according
					// to this choice.
					if (pushCategoryId == Constant.PushCategories.SURVEY_CATEGORY) {
						list.setAdapter(new PushSurveyAdapter(getActivity(), messages));
					} else {
						list.setAdapter(new PushMessageAdapter(getActivity(), messages));
					}
				}
			}, DefaulOperationDelay());

			// The click listener and title are set at once, while the adapter only arrives after
			// the delay.
			list.setOnItemClickListener(this);

			// The title comes from the first message's category name and is later used as the
			// dialog title for every payload type except AL.
			title.setText(messages.get(0).getExtraPushCategoryName());
		} else {
			if (listener != null) {
				listener.onEmptyList();
			}
		}

		return view;
	}

	/**
	 * Delete notification.
	 * 
	 * @param message
	 *            Message.
	 * @param position
	 *            Position.
	 */
	private void deleteNotification(final PushMessage message, final int position) {
		DeleteNotificationTask task = new DeleteNotificationTask(new TaskResult() {
			@Override
			public void onTaskResult(final AsyncTask<?, ?, ?> arg0, final TaskResponse taskResponse) {
				// No progress dialog is shown in this method; the hide runs only while an activity
				// is attached.
				if (getActivity() != null) {
					((ActivityBase) getActivity()).hideProgressDialog();
				}

				if (taskResponse.getTo() != null && ((DeleteNotificationResponse) taskResponse.getTo()).isSuccess()) {
					// Compares exact classes, so any adapter that is not exactly
					// PushMessageAdapter takes the survey branch.
					if (list.getAdapter().getClass().equals(PushMessageAdapter.class)) {
						((PushMessageAdapter) list.getAdapter()).delete(position);
						if (((PushMessageAdapter) list.getAdapter()).getMessages().size() == 0 && listener != null) {
							listener.onEmptyList();
						}
					} else {
						((PushSurveyAdapter) list.getAdapter()).delete(position);
						if (((PushSurveyAdapter) list.getAdapter()).getMessages().size() == 0 && listener != null) {
							listener.onEmptyList();
						}
					}
				}

				// Runs after every response, failed or not, whereas setNotificationRead calls
				// consumePush only on success.
				VMApplication.getInstance().getPushHelper().consumePush();
			}
		});

		// The task gets credentials, context and message as their toString forms, in that order.
		task.execute(credentials.toString(), educationalContext.toString(), message.toString());
	}

	/**
	 * Set the notification as read.
	 * 
	 * @param message
	 *            Message.
	 * @param position
	 *            Position.
	 */
	private void setNotificationRead(final PushMessage message, final int position) {
		SetNotificationReadTask task = new SetNotificationReadTask(new TaskResult() {
			@Override
			public void onTaskResult(final AsyncTask<?, ?, ?> arg0, final TaskResponse taskResponse) {
				// The adapter cast follows the message's own category, which matches the adapter
				// chosen in onCreateView when the message shares the first message's category.
				if (message.getPushCategoryId() == Constant.PushCategories.SURVEY_CATEGORY){
					if (taskResponse.getTo() != null && ((SetNotificationReadResponse) taskResponse.getTo()).isSuccess()) {
						// consumePush and the row update happen only on success; a failed request
						// leaves the row unread.
						VMApplication.getInstance().getPushHelper().consumePush();
						((PushSurveyAdapter) list.getAdapter()).read(position);
					}
				}else{
					if (taskResponse.getTo() != null && ((SetNotificationReadResponse) taskResponse.getTo()).isSuccess()) {
						VMApplication.getInstance().getPushHelper().consumePush();
						((PushMessageAdapter) list.getAdapter()).read(position);
					}
				}
			}
		});

		task.execute(credentials.toString(), educationalContext.toString(), message.toString());
	}

	/**
	 * Show Alert.
	 * 
	 * @param messageTitle
	 *            Message title.
	 * @param message
	 *            Message.
	 * @param payload
	 *            Payload.
	 * @param position
	 *            Position.
	 */
	private void showAlert(final String messageTitle, final PushMessage message, final Payload payload, final int position) {
		((ActivityBase) getActivity()).showConfirmation(messageTitle, message.getAlert(), getString(R.string.close), new Runnable() { // Close
							public void run() {
								// Closing marks an unread message read; an already read message
								// sends no request.
								if (!message.isRead()) {
									setNotificationRead(message, position);
								}
							}
						}, getString(R.string.delete), new Runnable() { // Delete
							public void run() {
								// Delete runs whatever the read state, with no read request first.
								deleteNotification(message, position);
							}
						});
	}

	/**
	 * Show Material.
	 * 
	 * @param messageTitle
	 *            Message title.
	 * @param message
	 *            Message.
	 * @param payload
	 *            Payload.
	 * @param position
	 *            Position.
	 */
	private void showMaterial(final String messageTitle, final PushMessage message, final Payload payload, final int position) {
		((ActivityBase) getActivity()).showConfirmation(messageTitle, message.getAlert(), getString(R.string.close), new Runnable() { // Close
							public void run() {
								if (!message.isRead()) {
									setNotificationRead(message, position);
								}
							}
						}, getString(R.string.delete), new Runnable() { // Delete
							public void run() {
								deleteNotification(message, position);
							}
						}, getString(R.string.open), new Runnable() { // Open
							public void run() {
								// Opening also marks an unread message read before fetching the
								// file.
								if (!message.isRead()) {
									setNotificationRead(message, position);
								}

								// The file record is built from payload fields, with the file name
								// used both as the name and as the name shown in the UI.
								ClassDisciplineFileListResponse.DisciplineFile disciplineFile = new ClassDisciplineFileListResponse.DisciplineFile();
								disciplineFile.setClassDisciplineCode(payload.getClassDisciplineCode());
								disciplineFile.setFileId(payload.getFileId());
								disciplineFile.setFileName(payload.getFileName());
								disciplineFile.setFileNameUI(payload.getFileName());
								disciplineFile.setFileUrl(payload.getFileUrl());

								notificationPlayer.getFile(disciplineFile);
							}
						});
	}

	/**
	 * Show Report.
	 * 
	 * @param messageTitle
	 *            Message title.
	 * @param message
	 *            Message.
	 * @param payload
	 *            Payload.
	 * @param params
	 *            Report params.
	 * @param position
	 *            Position.
	 */
	private void showReport(final String messageTitle, final PushMessage message, final Payload payload, final String params, final int position) {
		((ActivityBase) getActivity()).showConfirmation(messageTitle, message.getAlert(), getString(R.string.close), new Runnable() { // Close
							public void run() {
								if (!message.isRead()) {
									setNotificationRead(message, position);
								}
							}
						}, getString(R.string.delete), new Runnable() { // Delete
							public void run() {
								deleteNotification(message, position);
							}
						}, getString(R.string.open), new Runnable() { // Open
							public void run() {
								if (!message.isRead()) {
									setNotificationRead(message, position);
								}

								// The report is built from the payload; Integer.parseInt throws
								// NumberFormatException if idLayout or idSql is not a decimal
								// integer string, and nothing here catches it.
								Report report = new Report();
								report.setAtivo(true);
								report.setDescricao("report");
								report.setIdLayout(Integer.parseInt(payload.getIdLayout()));
								report.setIdSql(Integer.parseInt(payload.getIdSql()));

								// params is the dump of the raw payload made in onItemClick.
								notificationPlayer.buildReport(credentials, report, params);
							}
						});
	}

	/**
	 * Survey dialog: close and open mark an unread message read, delete removes it, and open also
	 * hands the survey to the listener.
	 */
	private void showPesquisa(final String messageTitle, final PushMessage message, final Payload payload, final int position) {
		((ActivityBase) getActivity()).showConfirmation(messageTitle, message.getAlert(), getString(R.string.close), new Runnable() { // Close
							public void run() {
								if (!message.isRead()) {
									setNotificationRead(message, position);
								}
							}
						}, getString(R.string.delete), new Runnable() { // Delete
							public void run() {
								deleteNotification(message, position);
							}
						}, getString(R.string.open), new Runnable() { // Open
							public void run() {
								if (!message.isRead()) {
									setNotificationRead(message, position);
								}
								// The survey id and host are read from the payload parameters
								// under the keys IdPesquisa and Host.
								listener.onOpenSurvey(payload.getParameters().get("IdPesquisa").getAsString(),  payload.getParameters().get("Host").getAsString());
							}
						});
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// position is both the index read here and the adapter row later passed to read and
		// delete.
		final PushMessage message = (PushMessage) parent.getItemAtPosition(position);
		String messageTitle = title.getText().toString();
		// Computed on every tap but only passed on for RP payloads.
		final String params = Util.dumpParameters(message.getPayload());
		final Payload payload = Payload.createByJson(message.getPayload(), Payload.class);


		// The type code is matched ignoring case: AL goes to showAlert, MT to showMaterial, RP to
		// showReport, PS to the survey date checks; any other code opens nothing.
		if (payload.getPayloadType().equalsIgnoreCase("AL")) {
			// Only alerts replace the list title with the payload's own title.
			messageTitle = payload.getTitle();
			showAlert(messageTitle, message, payload, position);
		} else if (payload.getPayloadType().equalsIgnoreCase("MT")) {
			showMaterial(messageTitle, message, payload, position);
		} else if (payload.getPayloadType().equalsIgnoreCase("RP")) {
			showReport(messageTitle, message, payload, params, position);
		} else if (payload.getPayloadType().equalsIgnoreCase("PS")){

			// The pattern has no zone, so both dates are parsed in the device's default time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			try {
				// The end date is checked first: past DataFinal shows the expired notice, before
				// DataInicial shows the not yet available notice, otherwise the survey dialog
				// opens; OK on either notice still marks the message read.
				if(new Date().after(sdf.parse(payload.getDataFinal()))){
					((ActivityBase) getActivity()).showInformation("Atenção","Pesquisa expirada.", getString(R.string.ok),
							new Runnable() {
								public void run() {
									if (!message.isRead()) {
										setNotificationRead(message, position);
									}
								}
							});
				}else if(new Date().before(sdf.parse(payload.getDataInicial()))){
					((ActivityBase) getActivity()).showInformation("Atenção","Pesquisa não disponível ainda.", getString(R.string.ok),
							new Runnable() {
								public void run() {
									if (!message.isRead()) {
										setNotificationRead(message, position);
									}
								}
							});
				}else {
					showPesquisa(messageTitle, message, payload, position);
				}
			} catch (ParseException pe) {
				// A date that fails to parse only prints the stack trace and no dialog opens.
				pe.printStackTrace();
			}
		}
	}

	@Override
	public void update(final Observable observable, final Object data) {
	}

}
