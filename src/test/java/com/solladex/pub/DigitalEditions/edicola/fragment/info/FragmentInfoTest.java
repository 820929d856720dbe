package com.solladex.pub.DigitalEditions.edicola.fragment.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solladex.pub.DigitalEditions.AppTestCase;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.Splashscreen;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.EdicolaPopupContainer;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentMyLibrary;

import it.taldalor.solladex.SettingsHandler;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FragmentInfoTest extends AppTestCase {

	/** Edicola's library, once shown, then its info screen from the menu */
	private static void info(final Edicola edicola) throws Exception {
		click(edicola, R.id.bar_mylibrary);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return edicola.findViewById(R.id.loaderContainer).getVisibility() == View.GONE;
			}
		});
		shadowOf(edicola).clickMenuItem(R.id.btn_info);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment shown(Edicola edicola) {
		return edicola.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** J4 from the info screen of a normal screen: signed in, the library opens */
	@Test
	public void signInFromInfo() throws Exception {
		Activity login = open(launch());
		click(login, R.id.btn_joinnow);
		Edicola edicola = open(shadowOf(login).getNextStartedActivity());
		info(edicola);
		assertTrue(shown(edicola) instanceof FragmentInfo);
		type(edicola, R.id.edit_username, "reader@example.com");
		type(edicola, R.id.edit_password, "reader");
		click(edicola, R.id.btn_login);
		Activity loader = openForResult(edicola);
		ok(alert(null));
		finished(loader);
		deliver(edicola, loader);
		assertTrue(SettingsHandler.getLastLogin(edicola).isLogged());
		assertTrue(shown(edicola) instanceof FragmentMyLibrary);
	}

	/** J5: signed out from the info screen, the library opens */
	@Test
	public void logOut() throws Exception {
		signedIn();
		Edicola edicola = open(launch());
		info(edicola);
		assertEquals(View.GONE, edicola.findViewById(R.id.container_login).getVisibility());
		click(edicola, R.id.btn_logout);
		Activity loader = openForResult(edicola);
		ok(alert(null));
		finished(loader);
		deliver(edicola, loader);
		assertFalse(SettingsHandler.getLastLogin(edicola).isLogged());
		assertTrue(shown(edicola) instanceof FragmentMyLibrary);
	}

	/**
	 * On a large screen the info screen is in the popup: a sign-in there starts Edicola anew,
	 * which loads the data of the new login before the library opens.
	 */
	@Test
	@Config(qualifiers = "large")
	public void signInFromThePopupReloadsEdicola() throws Exception {
		Activity login = open(launch());
		click(login, R.id.btn_joinnow);
		Edicola store = open(shadowOf(login).getNextStartedActivity());
		info(store);
		Activity popup = openForResult(store);
		assertTrue(popup instanceof EdicolaPopupContainer);
		type(popup, R.id.edit_username, "reader@example.com");
		type(popup, R.id.edit_password, "reader");
		click(popup, R.id.btn_login);
		Activity loader = openForResult(popup);
		ok(alert(null));
		finished(loader);
		deliver(popup, loader);
		Edicola edicola = open(shadowOf(popup).getNextStartedActivity());
		assertNull(shown(edicola));
		Activity reload = openForResult(edicola);
		assertEquals(Splashscreen.TYPE_RELOAD, reload.getIntent().getIntExtra(Splashscreen.ARG_TYPE, -1));
		finished(reload);
		deliver(edicola, reload);
		assertTrue(shown(edicola) instanceof FragmentMyLibrary);
	}
}
