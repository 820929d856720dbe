/*
 * Handles incoming push broadcasts by opening an activity with the push text and id instead of
 * posting a system notification, and briefly wakes the screen and CPU if the screen is off.
 * CancelNotification is a static helper that removes a shown notification by id.
 */
package it.taldalor.solladex.push;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class PushAndroidReceiver extends WakefulBroadcastReceiver {

	private static String TAG = "PushAndroidReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		// getExtras is null for an intent without extras, and a missing or non-numeric pid makes
		// parseInt throw NumberFormatException.
		String testo = intent.getExtras().getString("testo");
		int pid = Integer.parseInt(intent.getExtras().getString("pid"));

		sendNotification(context, pid, testo);

		Log.e(TAG, "PUSH RICEVUTA " + pid);

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();

		if (!isScreenOn) {
				// ACQUIRE_CAUSES_WAKEUP turns the screen on; both locks use a 10000 ms timeout so
				// they release themselves without an explicit release call.
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
				wl.acquire(10000);
				PowerManager.WakeLock wl_cpu = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
				wl_cpu.acquire(10000);
		}

	}

	/**
	 * The component is the running app's package plus a class name built from the fixed package
	 * string.
	 */
	public void sendNotification(Context ctx, int pid, String testo) {

		Intent show_push = new Intent();

		String packageName = "com.solladex.pub.DigitalEditions.edicola";
		String className = packageName + ".Edicola";
		show_push.setComponent(new ComponentName(ctx.getPackageName(), className));


		show_push.putExtra("message", testo);
		show_push.putExtra("pid", pid);

		show_push.putExtra("notification", true);

		// NEW_TASK is needed to start an activity from a receiver's non-activity context;
		// CLEAR_TOP reuses an existing instance of that activity if one is in the task.
		show_push.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		ctx.startActivity(show_push);

	}

	public static void CancelNotification(Context ctx, int notifyId) {
		NotificationManager nMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(notifyId);
	}

}
