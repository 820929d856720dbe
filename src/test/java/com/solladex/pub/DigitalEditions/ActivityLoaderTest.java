/*
 * Drives ActivityLoader, the screen that makes one server call from a bundle of a response class
 * and request params, and answers through an alert. Each test runs launch() first and builds the
 * loader from an intent of ActivityLoader.newInstance. It then waits for the loader's alert,
 * presses OK, waits for the loader to finish and checks the result it hands back.
 */
package com.solladex.pub.DigitalEditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.SimpleResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoaderTest extends AppTestCase {

	/** J3: the server's message in an alert; with the server stopped, the connection error */
	@Test
	public void showsTheServerMessageOrTheConnectionError() throws Exception {
		launch();
		Intent register = ActivityLoader.newInstance(context(), ActivityLoader.REGISTER_REQUEST_CODE, R.string.REGISTRATION_LOADING_MESSAGE_TEXT,
				ActivityLoader.createBundle(SimpleResponse.class, KabotoHandler.getParamsRegister(context(), "reader@example.com", "", "Anna", "Reader",
						"", "", "GB", true, true, true, "reader")));
		Activity loader = Robolectric.buildActivity(ActivityLoader.class, register).setup().get();
		// alert(null) takes any showing dialog; the later alert(taken) skips this one, which stays
		// the latest dialog until a new one shows.
		AlertDialog taken = alert(null);
		assertEquals("This e-mail is already registered", message(taken));
		ok(taken);
		finished(loader);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(loader).getResultCode());

		// With the content server stopped, the same register intent cannot connect.
		server.stop();
		loader = Robolectric.buildActivity(ActivityLoader.class, register).setup().get();
		AlertDialog error = alert(taken);
		assertEquals(loader.getString(R.string.CONNECTION_ERROR_TITLE_TEXT), message(error));
		ok(error);
		finished(loader);
		// A failed connection leaves no result intent.
		assertNull(shadowOf(loader).getResultIntent());
	}

	/** Turned while the call runs: the loader shown answers, and the call is made once */
	@Test
	public void turnedWhileLoading() throws Exception {
		launch();
		ActivityController<ActivityLoader> loader = Robolectric.buildActivity(ActivityLoader.class, ActivityLoader.newInstance(context(),
				ActivityLoader.REGISTER_REQUEST_CODE, ActivityLoader.createBundle(SimpleResponse.class, KabotoHandler.getParamsRegister(context(),
						"new@example.com", "", "Nina", "New", "", "", "GB", true, true, true, "secret")))).setup();
		RuntimeEnvironment.setQualifiers("+land");
		// Applies the landscape qualifier while the call may still be running; loader.get() is
		// then the screen that must show the answer.
		loader.configurationChange();
		AlertDialog answer = alert(null);
		assertEquals("Registration completed: you can sign in now", message(answer));
		ok(answer);
		finished(loader.get());
		assertEquals(Activity.RESULT_OK, shadowOf(loader.get()).getResultCode());
	}
}
