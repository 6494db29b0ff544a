package com.velsatro.vmobile.push;

import android.content.Context;

import com.velsatro.pushstub.PushService;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;

/**
 * Registers the device with the push service and hands received pushes to the app: each push is
 * stored under push_message in the app's shared preferences (read by Home when it is opened from a
 * notification) and reported to the listener.
 */
public class PushHelper {

	public interface OnRegisterCallback {
		void onRegisterResult(boolean success, String registrationId);
	}

	public interface PushHelperListener {
		void onNewPushReceived(PushMessage message);

		void onConsumedPush();
	}

	private final Context context;
	private String token;
	private OnRegisterCallback onRegisterCallback;
	private PushHelperListener pushHelperListener;

	public PushHelper(Context context) {
		this.context = context;
	}

	/**
	 * Registers once; later calls report the token already issued.
	 */
	public void register() {
		if (token == null) {
			token = PushService.register(new PushService.MessageListener() {
				@Override
				public void onMessageReceived(String data) {
					onPushReceived(data);
				}
			});
		}
		if (onRegisterCallback != null) {
			onRegisterCallback.onRegisterResult(true, token);
		}
	}

	/**
	 * The device token, or null before register.
	 */
	public String getToken() {
		return token;
	}

	public void setOnRegisterCallback(OnRegisterCallback onRegisterCallback) {
		this.onRegisterCallback = onRegisterCallback;
	}

	public void setPushHelperListener(PushHelperListener pushHelperListener) {
		this.pushHelperListener = pushHelperListener;
	}

	/**
	 * A push was read or deleted: the listener lowers its count.
	 */
	public void consumePush() {
		if (pushHelperListener != null) {
			pushHelperListener.onConsumedPush();
		}
	}

	private void onPushReceived(String data) {
		SharedPreferencesHelper.write(context, context.getString(R.string.shared_prefs_name),
				Constant.SharedPreferences.PUSH_MESSAGE, data);
		if (pushHelperListener != null) {
			pushHelperListener.onNewPushReceived(PushMessage.createByJson(data, PushMessage.class));
		}
	}
}
