/*
 * Drives the login screens against the test server: sign-in on normal and large screens,
 * registration, the country list, the password and privacy pages, and entry into the store without
 * an account. A flow opens the launch intent and fills its form. Once the server is involved, it
 * follows the activities that start: a loader opened for result with its alert, the loader
 * finished and its result delivered back to the login, and then the next screen checked by its
 * class. Tests that need content from the server poll with waitUntil rather than reading it at
 * once.
 */
package com.solladex.pub.DigitalEditions.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.ListView;

import com.solladex.pub.DigitalEditions.AppTestCase;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.login.fragment.LoginFragment;

import it.taldalor.Params;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.solladex.controls.WebchildProfile;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.Login;
import it.taldalor.utility.WebChild;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestCase {

	/** J4 on a normal screen: empty fields, a wrong password, then the store */
	@Test
	public void signInOnANormalScreen() throws Exception {
		Activity login = open(launch());
		// On a normal screen the first tap brings up the form and the second submits it empty; the
		// empty-field alert comes without any loader.
		click(login, R.id.btn_login);
		click(login, R.id.btn_login);
		AlertDialog empty = alert(null);
		assertEquals(login.getString(R.string.ALERT_LOGIN_EMPTY_MESSAGE), message(empty));
		ok(empty);

		type(login, R.id.edit_username, "reader@example.com");
		type(login, R.id.edit_password, "wrong");
		click(login, R.id.btn_login);
		// A wrong password still goes through the loader, which shows the server's refusal.
		Activity loader = openForResult(login);
		AlertDialog refused = alert(empty);
		assertEquals("Wrong e-mail or password", message(refused));
		ok(refused);
		finished(loader);
		deliver(login, loader);
		// Once the refused loader's result is delivered, no activity starts, so the user stays on
		// the login screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.edit_password, "reader");
		click(login, R.id.btn_login);
		// The refusal is passed as the previous alert, and after the loader answers Edicola
		// starts.
		loaderAnswered(login, refused);
		assertScreen(Edicola.class, shadowOf(login).getNextStartedActivity());
	}

	/** J4 on a large screen: LoginActivity's own form */
	@Test
	@Config(qualifiers = "large")
	public void signInOnALargeScreen() throws Exception {
		Intent first = launch();
		// On a large screen the launch goes straight to LoginActivity, whose form is filled
		// without a first tap.
		assertScreen(LoginActivity.class, first);
		Activity login = open(first);
		type(login, R.id.edit_username, "reader@example.com");
		type(login, R.id.edit_password, "reader");
		click(login, R.id.btn_login);
		Activity loader = openForResult(login);
		AlertDialog welcome = alert(null);
		assertEquals("Welcome, Anna Reader", message(welcome));
		ok(welcome);
		finished(loader);
		deliver(login, loader);
		assertScreen(Edicola.class, shadowOf(login).getNextStartedActivity());
	}

	/** J6: mismatched passwords are refused; then the account is made and back is the login menu */
	@Test
	public void register() throws Exception {
		AppCompatActivity login = open(launch());
		click(login, R.id.btn_free_account);
		type(login, R.id.edtEmail, "new@example.com");
		type(login, R.id.edtName, "Nina");
		type(login, R.id.edtSurname, "New");
		type(login, R.id.edtPassword, "secret");
		// The confirmation differs from the password by one character; the mismatch alert appears
		// without a loader being opened.
		type(login, R.id.edtPasswordConfirmation, "secrets");
		click(login, R.id.btn_login);
		AlertDialog mismatch = alert(null);
		assertEquals(login.getString(R.string.ALERT_REGISTRATION_PASSWORD_ERROR_MESSAGE), message(mismatch));
		ok(mismatch);

		type(login, R.id.edtPasswordConfirmation, "secret");
		click(login, R.id.btn_login);
		loaderAnswered(login, mismatch);
		// After registering, the container shows LoginFragment again.
		assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof LoginFragment);
		// A direct call to the server with the new credentials shows that the account exists and
		// can sign in.
		Login account = CallHandler.call(login, Params.URL_KABOTO, KabotoHandler.getParamsBind(login, "new@example.com", "secret"), Login.class);
		assertTrue(account.isLogged());
	}

	/** J6 on a device whose locale names no country: the form lists every country */
	@Test
	@Config(qualifiers = "en")
	public void registerListsTheCountriesWithoutALocaleCountry() throws Exception {
		final AppCompatActivity login = open(launch());
		click(login, R.id.btn_free_account);
		// The country list fills in later, so each attempt taps the field again and reads the
		// newest dialog until its last item is present.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				click(login, R.id.txt_country);
				ListView countries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
				return countries != null && countries.getAdapter().getItem(countries.getCount() - 1) != null;
			}
		});
	}

	/** J7: the password page whose address the server gives */
	@Test
	public void forgotPassword() throws Exception {
		Activity login = open(launch());
		click(login, R.id.btn_login);
		click(login, R.id.forgot_password);
		Intent profile = shadowOf(login).getNextStartedActivity();
		assertScreen(WebchildProfile.class, profile);
		final WebView page = (WebView) open(profile).findViewById(R.id.webview);
		// The page's address comes from the server, so the test polls until a URL has been loaded
		// before comparing it.
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(page).getLastLoadedUrl() != null;
			}
		});
		assertEquals(server.getUrl() + "/service/service.php?act=password", shadowOf(page).getLastLoadedUrl());
	}

	/** J8: without an account, into the store */
	@Test
	public void joinNow() throws Exception {
		Activity login = open(launch());
		click(login, R.id.btn_joinnow);
		Intent store = shadowOf(login).getNextStartedActivity();
		assertScreen(Edicola.class, store);
		// Entering without an account starts Edicola with ARG_ONLINE set to true.
		assertTrue(store.getBooleanExtra(Edicola.ARG_ONLINE, false));
	}

	/** J9: the privacy page of the server */
	@Test
	public void privacy() throws Exception {
		Activity login = open(launch());
		click(login, R.id.btn_privacy);
		Intent web = shadowOf(login).getNextStartedActivity();
		assertScreen(WebChild.class, web);
		AppCompatActivity page = open(web);
		assertEquals(login.getString(R.string.FOOTER_BUTTON_PRIVACY_TEXT), page.getSupportActionBar().getTitle());
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		// Only the prefix is checked, since query parameters follow the act.
		assertTrue(url, url.startsWith(server.getUrl() + "/service/service.php?act=privacy&"));
	}
}
