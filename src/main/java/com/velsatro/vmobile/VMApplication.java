package com.velsatro.vmobile;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.velsatro.vmobile.push.PushHelper;

/**
 * The application object: holds the hosts from the string settings, the global observer (token
 * expiry, context change) and the push helper.
 */
public class VMApplication extends Application {

	private static VMApplication instance;

	private VMObserver globalObserver;
	private PushHelper pushHelper;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		globalObserver = new VMObserver();
		pushHelper = new PushHelper(this);
	}

	public static VMApplication getInstance() {
		return instance;
	}

	public static Context getAppContext() {
		return instance.getApplicationContext();
	}

	/**
	 * Host of the /api services; the approval host when is_approval_api is "true".
	 */
	public String getApiHost() {
		if (Boolean.parseBoolean(getString(R.string.is_approval_api))) {
			return getString(R.string.aproval_api_host);
		}
		return getString(R.string.production_api_host);
	}

	/**
	 * Host of the RESTfulServices.svc services; the approval host when is_approval is "true".
	 */
	public String getLoadBalanceHost() {
		if (Boolean.parseBoolean(getString(R.string.is_approval))) {
			return getString(R.string.approval_host);
		}
		return getString(R.string.production_host);
	}

	public VMObserver getGlobalObserver() {
		return globalObserver;
	}

	public PushHelper getPushHelper() {
		return pushHelper;
	}

	public String getUserAgent() {
		return getString(R.string.app_name) + "/" + BuildConfig.VERSION_NAME + " (Android "
				+ Build.VERSION.RELEASE + "; build " + BuildConfig.VERSION_CODE + ")";
	}
}
