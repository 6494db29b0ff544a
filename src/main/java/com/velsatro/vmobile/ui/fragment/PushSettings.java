/*
 * Loads the current device's push notification settings from the server into a list and sends the
 * edited settings back when the save button is pressed. onCreateView takes credentials and context
 * from the Home activity and, after DefaulOperationDelay, runs MyDeviceTask with the app bundle id
 * and push token; a successful response becomes a PushSettingsAdapter. Saving reads the request
 * back from that adapter and runs UpdateDeviceTask, calling the listener's onSaveClick on success
 * or showing a toast on failure.
 */
package com.velsatro.vmobile.ui.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.velsatro.vmobile.R;
import com.velsatro.vmobile.VMApplication;
import com.velsatro.vmobile.api.task.TaskResponse;
import com.velsatro.vmobile.api.task.TaskResult;
import com.velsatro.vmobile.api.task.notification.MyDeviceTask;
import com.velsatro.vmobile.api.task.notification.UpdateDeviceTask;
import com.velsatro.vmobile.api.to.auth.ContextResponse;
import com.velsatro.vmobile.api.to.auth.UserCredentials;
import com.velsatro.vmobile.api.to.notification.MyDeviceResponse;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceRequest;
import com.velsatro.vmobile.api.to.notification.UpdateDeviceResponse;
import com.velsatro.vmobile.ui.ActivityBase;
import com.velsatro.vmobile.ui.Home;
import com.velsatro.vmobile.ui.adapter.PushSettingsAdapter;

import java.util.Observable;

/**
 * PushSettings class.
 */
public class PushSettings extends FragmentBase implements View.OnClickListener {
	/**
	 * PushSettingsListener interface for callback to host activity.
	 */
	public interface PushSettingsListener {
		/**
		 * Called only after the server reports the update as successful.
		 */
		void onSaveClick();
	}

	private PushSettingsListener listener;
	private UserCredentials credentials;
	private ContextResponse.EducationalContext educationalContext;
	private ListView list;

	/**
	 * Push settings instance.
	 * 
	 * @param context
	 *            Base context.
	 * @param listener
	 *            Listener.
	 * @return Fragment.
	 */
	public static Fragment newInstance(final Context context, final PushSettingsListener listener) {
		Bundle params = new Bundle();
		PushSettings settings = (PushSettings) Fragment.instantiate(context, PushSettings.class.getName(), params);
		// The listener is kept in a field, not in the arguments bundle.
		settings.listener = listener;

		return settings;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.push_settings, container, false);

		credentials = ((Home) getActivity()).getCredentials();
		educationalContext = ((Home) getActivity()).getCurrentContext();

		list = (ListView) view.findViewById(R.id.push_settings_list);

		view.findViewById(R.id.push_settings_btn_save).setOnClickListener(this);

		((ActivityBase) getActivity()).getHandler().postDelayed(new Runnable() {
			public void run() {
				// Skips loading if the fragment lost its activity during the delay.
				if (getActivity() != null) {
					getDeviceSettings();
				}
			}
		}, DefaulOperationDelay());

		return view;
	}

	/**
	 * Save button click.
	 */
	private void btnSaveClick() {
		updateDevice();
	}

	/**
	 * Get device settings.
	 */
	private void getDeviceSettings() {
		((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);

		MyDeviceTask task = new MyDeviceTask(new TaskResult() {
			@Override
			public void onTaskResult(final AsyncTask<?, ?, ?> arg0, final TaskResponse taskResponse) {
				// Returns before hiding the progress dialog when no activity is attached.
				if (getActivity() == null) {
					return;
				}
				((ActivityBase) getActivity()).hideProgressDialog();

				if (taskResponse.getTo() != null) {
					MyDeviceResponse deviceResponse = (MyDeviceResponse) taskResponse.getTo();

					// On a null or unsuccessful response the list keeps no adapter, so
					// updateDevice later returns early and saves nothing.
					if (deviceResponse.isSuccess()) {
						list.setAdapter(new PushSettingsAdapter(getActivity(), deviceResponse));
					}
				}
			}
		});

		// The device is identified by the app's bundle id and the current push token from the push
		// helper.
		task.execute(credentials.toString(), educationalContext.toString(), getString(R.string.bundle_id), VMApplication.getInstance().getPushHelper().getToken());
	}

	/**
	 * Update device.
	 */
	private void updateDevice() {
		// Settings were not loaded, there is nothing to save
		if (list.getAdapter() == null) {
			return;
		}
		((ActivityBase) getActivity()).showProgressDialog(getString(R.string.app_name), getString(R.string.wait), null);
		// The request comes from the adapter's current state, so it carries the user's edits to
		// the loaded settings.
		UpdateDeviceRequest request = ((PushSettingsAdapter) list.getAdapter()).getMyDevice();

		UpdateDeviceTask task = new UpdateDeviceTask(new TaskResult() {
			@Override
			public void onTaskResult(final AsyncTask<?, ?, ?> arg0, final TaskResponse taskResponse) {
				if (getActivity() == null) {
					return;
				}
				((ActivityBase) getActivity()).hideProgressDialog();

				// A null response and an unsuccessful one both end in the same error toast.
				if (taskResponse.getTo() != null) {
					UpdateDeviceResponse deviceResponse = (UpdateDeviceResponse) taskResponse.getTo();

					if (deviceResponse.isSuccess()) {
						if (listener != null) {
							listener.onSaveClick();
						}
					} else {
						showSaveCategoriesErrorMessage();
					}
				} else {
					showSaveCategoriesErrorMessage();
				}
			}

		});

		task.execute(credentials.toString(), educationalContext.toString(), request.toString());
	}

	/**
	 * Show save categories error message.
	 */
	private void showSaveCategoriesErrorMessage() {
		Toast.makeText(getActivity(), getString(R.string.save_categories_error), Toast.LENGTH_LONG).show();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void onClick(final View v) {
		// Only the save button is handled; other view ids do nothing.
		switch (v.getId()) {
		case R.id.push_settings_btn_save:
			btnSaveClick();
			break;
		}
	}

	@Override
	public void update(final Observable observable, final Object data) {
	}

}
