package com.velsatro.vmobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * In-app notifications by id: observers register for an id and are called with the arguments of
 * each post of that id. Used on the main thread.
 */
public class NotificationCenter {

	public interface NotificationCenterDelegate {
		void didReceivedNotification(int id, Object... args);
	}

	private static NotificationCenter instance;

	private final HashMap<Integer, List<NotificationCenterDelegate>> observers = new HashMap<Integer, List<NotificationCenterDelegate>>();

	public static NotificationCenter getInstance() {
		if (instance == null) {
			instance = new NotificationCenter();
		}
		return instance;
	}

	public void addObserver(NotificationCenterDelegate observer, int id) {
		List<NotificationCenterDelegate> list = observers.get(id);
		if (list == null) {
			list = new ArrayList<NotificationCenterDelegate>();
			observers.put(id, list);
		}
		if (!list.contains(observer)) {
			list.add(observer);
		}
	}

	public void removeObserver(NotificationCenterDelegate observer, int id) {
		List<NotificationCenterDelegate> list = observers.get(id);
		if (list != null) {
			list.remove(observer);
		}
	}

	public void postNotification(int id, Object... args) {
		List<NotificationCenterDelegate> list = observers.get(id);
		if (list != null) {
			// A copy, so an observer may remove itself while being called.
			for (NotificationCenterDelegate observer : new ArrayList<NotificationCenterDelegate>(list)) {
				observer.didReceivedNotification(id, args);
			}
		}
	}
}
