package com.velsatro.pushstub;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the push messaging service the app registers with on a phone (not available
 * here). It runs in the same process: register issues a device token for a listener, and
 * send(token, data) delivers a message (the push's JSON data) to the listener registered with
 * that token, on the sender's thread, as the real service delivers on a background thread.
 */
public final class PushService {

	public interface MessageListener {
		void onMessageReceived(String data);
	}

	private static final Map<String, MessageListener> devices = new ConcurrentHashMap<String, MessageListener>();

	private PushService() {
	}

	/**
	 * Issues a new device token and delivers later messages for it to the listener.
	 */
	public static String register(MessageListener listener) {
		String token = UUID.randomUUID().toString().replace("-", "");
		devices.put(token, listener);
		return token;
	}

	public static void unregister(String token) {
		devices.remove(token);
	}

	/**
	 * Delivers data to the device with this token; false when no device has it.
	 */
	public static boolean send(String token, String data) {
		MessageListener listener = devices.get(token);
		if (listener == null) {
			return false;
		}
		listener.onMessageReceived(data);
		return true;
	}
}
