package com.solladex.pub.DigitalEditions.edicola.fragment.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.Splashscreen;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.EdicolaPopupContainer;
import com.solladex.pub.DigitalEditions.edicola.StoreTestCase;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentMyLibrary;

import it.taldalor.solladex.SettingsHandler;
import it.taldalor.utility.WebChild;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FragmentInfoTest extends StoreTestCase {

	/** Edicola's library, once shown, then its info screen from the menu */
	private static void info(final Edicola edicola) throws Exception {
		click(edicola, R.id.bar_mylibrary);
		loaded(edicola);
		shadowOf(edicola).clickMenuItem(R.id.btn_info);
		shadowOf(Looper.getMainLooper()).idle();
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
		loaderAnswered(edicola, null);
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
		loaderAnswered(edicola, null);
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
		loaderAnswered(popup, null);
		Edicola edicola = open(shadowOf(popup).getNextStartedActivity());
		assertNull(shown(edicola));
		Activity reload = openForResult(edicola);
		assertEquals(Splashscreen.TYPE_RELOAD, reload.getIntent().getIntExtra(Splashscreen.ARG_TYPE, -1));
		finished(reload);
		deliver(edicola, reload);
		assertTrue(shown(edicola) instanceof FragmentMyLibrary);
	}

	/** J17: the server's FAQ page for the store, and the credits, in WebChild */
	@Test
	public void faqAndCredits() throws Exception {
		signedIn();
		Edicola edicola = open(launch());
		info(edicola);
		click(edicola, R.id.btn_faq);
		Activity faq = open(shadowOf(edicola).getNextStartedActivity());
		assertTrue(faq instanceof WebChild);
		String url = shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.getUrl() + "/service/service.php?act=help&") && url.contains("&sic=gb&"));

		click(edicola, R.id.btn_credits);
		Activity credits = open(shadowOf(edicola).getNextStartedActivity());
		assertEquals("Credits", ((WebChild) credits).getSupportActionBar().getTitle());
		assertEquals(credits.getString(R.string.POPOVER_CREDITS_TEXT),
				shadowOf((WebView) credits.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);

		// the FAQ page through the popup's web view
		EdicolaPopupContainer.openWebview(edicola, url, "FAQ", false);
		Activity popup = openForResult(edicola);
		assertEquals(url, shadowOf((WebView) open(shadowOf(popup).getNextStartedActivity()).findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** The store's search for the text; returns the rows listed */
	private static int search(Edicola edicola, String text) {
		shadowOf(edicola).clickMenuItem(R.id.btn_search);
		shadowOf(Looper.getMainLooper()).idle();
		type(edicola, R.id.text_search, text);
		return rows(edicola);
	}

	/**
	 * J18: the store's country; choosing the current one changes nothing, another reloads the
	 * data of its store, whose collections and search the store then shows; changed again and
	 * again from the library, the library opens each time.
	 */
	@Test
	public void changeStore() throws Exception {
		signedIn();
		Edicola edicola = open(launch());
		assertEquals(0, search(edicola, "borgo"));
		info(edicola);
		click(edicola, R.id.btn_changestore);
		AlertDialog dialog = alert(null);
		ListView countries = dialog.getListView();
		assertEquals(2, countries.getCount());
		assertEquals(0, countries.getCheckedItemPosition());
		shadowOf(countries).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(edicola).getNextStartedActivity());

		shadowOf(countries).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		Activity reload = openForResult(edicola);
		assertEquals(Splashscreen.TYPE_CHANGESTORE, reload.getIntent().getIntExtra(Splashscreen.ARG_TYPE, -1));
		finished(reload);
		deliver(edicola, reload);
		click(edicola, R.id.bar_store);
		loaded(edicola);
		assertEquals("Gazzetta del Borgo", text(tile(edicola, 1, 0), R.id.collection_name));
		assertEquals(4, search(edicola, "borgo"));

		// back and forth from the library: the library shown anew each time, no crash
		for (int i = 0; i < 4; i++) {
			info(edicola);
			click(edicola, R.id.btn_changestore);
			shadowOf(alert(null).getListView()).performItemClick(i % 2);
			shadowOf(Looper.getMainLooper()).idle();
			reload = openForResult(edicola);
			finished(reload);
			deliver(edicola, reload);
			assertTrue(shown(edicola) instanceof FragmentMyLibrary);
		}
	}

	/** J18 on a large screen: the country chosen in the popup goes back to Edicola, which reloads the store */
	@Test
	@Config(qualifiers = "large")
	public void largeScreenChangesStoreFromThePopup() throws Exception {
		signedIn();
		Edicola edicola = open(launch());
		info(edicola);
		Activity popup = openForResult(edicola);
		click(popup, R.id.btn_changestore);
		shadowOf(alert(null).getListView()).performItemClick(1);
		finished(popup);
		deliver(edicola, popup);
		Activity reload = openForResult(edicola);
		assertEquals(Splashscreen.TYPE_CHANGESTORE, reload.getIntent().getIntExtra(Splashscreen.ARG_TYPE, -1));
		assertEquals("it", SettingsHandler.getDefaultCountry(edicola).getIso_code());
	}
}
