package com.solladex.pub.DigitalEditions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import it.taldalor.Params;
import it.taldalor.ServerTestCase;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.Login;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's screens as a user goes through them: the launcher first, then each screen that
 * the previous one starts, clicks, alerts and activity results.
 */
public abstract class AppTestCase extends ServerTestCase {

	/**
	 * The settings stay in a static instance, which would outlive each test's fresh install.
	 */
	@Before
	public void freshInstall() throws Exception {
		Field settings = SettingsHandler.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The launcher, Splashscreen, until it starts the first screen; returns that screen's intent.
	 */
	protected static Intent launch() throws Exception {
		return nextStarted(Robolectric.buildActivity(Splashscreen.class).setup().get());
	}

	/**
	 * An earlier session: the app started, and its user signed in this device.
	 */
	protected static void signedIn() throws Exception {
		launch();
		Login login = CallHandler.call(context(), Params.URL_KABOTO,
				KabotoHandler.getParamsBind(context(), "reader@example.com", "reader"), Login.class);
		SettingsHandler.setLogin(context(), login);
	}

	/** Waits until the activity starts another one */
	protected static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(activity).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Creates, starts and resumes the activity that the intent names */
	protected static <T extends Activity> T open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Opens the activity that the caller started for a result */
	protected static <T extends Activity> T openForResult(Activity caller) throws Exception {
		shadowOf(caller).getNextStartedActivity();
		return open(shadowOf(caller).peekNextStartedActivityForResult().intent);
	}

	/** Hands the finished activity's result to the caller that started it */
	protected static void deliver(Activity caller, Activity finished) {
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Waits for an alert other than the one given, and returns it */
	protected static AlertDialog alert(final Dialog before) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != before && d != null && d.isShowing();
			}
		});
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	protected static String message(AlertDialog alert) {
		return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
	}

	/** Presses OK on the alert */
	protected static void ok(AlertDialog alert) {
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the activity has finished */
	protected static void finished(final Activity activity) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	protected static void assertScreen(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}
}
