/*
 * Checks Splashscreen in two roles. As the launcher, it starts the login screen on a fresh install
 * and Edicola once a login is stored. Started through getIntent with TYPE_CHANGESTORE and a
 * message, it acts as a loader: it shows the message, finishes with RESULT_OK and the online flag,
 * and starts no screen.
 */
package com.solladex.pub.DigitalEditions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentFeatured;
import com.solladex.pub.DigitalEditions.login.LoginSmartphoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest extends AppTestCase {

	/** J1: a fresh install reaches the login screen; a stored login reaches the store */
	@Test
	public void startOpensTheLoginScreenOrTheStore() throws Exception {
		Intent first = launch();
		assertScreen(LoginSmartphoneActivity.class, first);
		// The default false makes a missing ARG_ONLINE extra fail the check.
		assertTrue(first.getBooleanExtra(Edicola.ARG_ONLINE, false));
		Activity login = open(first);
		assertTrue(login.findViewById(R.id.btn_login).isShown());

		// Stores the login from a bind call, so the next launch starts Edicola instead of the
		// login screen.
		signedIn();
		Intent next = launch();
		assertScreen(Edicola.class, next);
		Edicola edicola = open(next);
		loaded(edicola);
		assertTrue(edicola.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentFeatured);

		// turned while starting: the screen is kept, so its one startup starts the store
		ActivityController<Splashscreen> start = Robolectric.buildActivity(Splashscreen.class).setup();
		RuntimeEnvironment.setQualifiers("+land");
		// The same instance after the change means the activity is kept, not recreated, so only
		// its first startup starts a screen.
		assertSame(start.get(), start.configurationChange().get());
		assertScreen(Edicola.class, nextStarted(start.get()));
	}

	/** J2: as a loader it loads the same data and returns the online flag to its caller */
	@Test
	public void loaderReturnsTheOnlineFlag() throws Exception {
		Activity loader = Robolectric.buildActivity(Splashscreen.class,
				Splashscreen.getIntent(context(), Splashscreen.TYPE_CHANGESTORE, "Loading the store")).setup().get();
		assertEquals("Loading the store", ((TextView) loader.findViewById(R.id.loading_message)).getText().toString());
		finished(loader);
		assertEquals(Activity.RESULT_OK, shadowOf(loader).getResultCode());
		assertTrue(shadowOf(loader).getResultIntent().getBooleanExtra(Edicola.ARG_ONLINE, false));
		// As a loader it hands a result back and starts no activity.
		assertNull(shadowOf(loader).getNextStartedActivity());
	}
}
