package it.taldalor;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.network.NetworkChangeReceiver;

/**
 * The app's Application. Screen views and events go to the log (no analytics library is on the
 * class path); the log is on in debuggable builds.
 */
public class DSApplication extends Application {

	private static final String TAG = "DSApplication";

	@Override
	public void onCreate() {
		super.onCreate();
		DSLog.setEnableLog((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		// Registered here, for the app's lifetime: apps targeting API 24+ get no
		// CONNECTIVITY_ACTION through a receiver declared in the manifest.
		registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public static void sendScreen(Context context, String screenName) {
		sendScreen(screenName);
	}

	public static void sendScreen(String screenName) {
		DSLog.i(TAG, "Screen: " + screenName);
	}

	public static void sendEvent(String category, String action, String label) {
		DSLog.i(TAG, "Event: " + category + " / " + action + " / " + label);
	}

	public static void sendEvent(String category, String action, String label, long value) {
		DSLog.i(TAG, "Event: " + category + " / " + action + " / " + label + " / " + value);
	}
}
