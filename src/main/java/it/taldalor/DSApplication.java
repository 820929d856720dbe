package it.taldalor;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import it.taldalor.utility.DSLog;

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
