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
import android.view.View;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.edicola.Edicola;

import it.taldalor.Params;
import it.taldalor.ServerTestCase;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.inapppurchase.PaidBilling;
import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.Login;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app's screens as a user goes through them: the launcher first, then each screen that
 * the previous one starts, clicks, alerts and activity results.
 */
public abstract class AppTestCase extends ServerTestCase {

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

	/** Signed in, Edicola started, and the collection's offer bought there through the tests' paid store */
	protected static Edicola subscribed(String collection) throws Exception {
		PaidBilling billing = PaidBilling.bind();
		signedIn();
		Edicola edicola = open(launch());
		billing.subscribe(edicola, collection);
		return edicola;
	}

	/** The loader that the caller started: its alert (other than the one given) answered OK, its result handed back */
	protected static void loaderAnswered(Activity caller, Dialog before) throws Exception {
		Activity loader = openForResult(caller);
		ok(alert(before));
		finished(loader);
		deliver(caller, loader);
	}

	/** Waits until the screen's loader is gone: its data are shown */
	protected static void loaded(final Activity activity) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View loader = activity.findViewById(R.id.loaderContainer);
				return loader != null && loader.getVisibility() == View.GONE;
			}
		});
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

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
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
