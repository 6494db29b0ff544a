package com.velsatro.vmobile.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.velsatro.pushstub.PushService;
import com.velsatro.vmobile.Constant;
import com.velsatro.vmobile.R;
import com.velsatro.vmobile.api.to.notification.PushMessage;
import com.velsatro.vmobile.helper.SharedPreferencesHelper;
import com.velsatro.vmobile.ui.Splash;

/**
 * Registers the device with the push service and hands received pushes to the app: each push is
 * stored under push_message in the app's shared preferences (read by Home when it is opened from a
 * notification), posted as a system notification whose tap opens Splash with
 * should_process_notifiction, and reported to the listener.
 */
public class PushHelper {

	private static final String CHANNEL_ID = "push";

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
		PushMessage message = PushMessage.createByJson(data, PushMessage.class);
		postNotification(message);
		if (pushHelperListener != null) {
			pushHelperListener.onNewPushReceived(message);
		}
	}

	private void postNotification(PushMessage message) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title, NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent intent = new Intent(context, Splash.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra(Constant.ItentParams.SHOULD_PROCESS_NOTIFICATION, true);
		PendingIntent open = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// One notification, as one push is stored: a newer push replaces it.
		manager.notify(0, new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ico_avisos).setContentTitle(title).setContentText(message.getAlert())
				.setContentIntent(open).setAutoCancel(true).build());
	}
}
