package it.taldalor.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.solladex.pub.DigitalEditions.AppTestCase;
import com.solladex.pub.DigitalEditions.R;

import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.controls.WebchildProfile;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebChildTest extends AppTestCase {

	/** An HTML text is shown as it is, not loaded as an address */
	@Test
	public void showsHtml() {
		Activity web = Robolectric.buildActivity(WebChild.class,
				WebChild.getIntent(context(), "<p>Digital editions reader.</p>", "Credits", true)).setup().get();
		WebView page = (WebView) web.findViewById(R.id.webview);
		assertEquals("<p>Digital editions reader.</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
		assertNull(shadowOf(page).getLastLoadedUrl());
	}

	/**
	 * The profile page is loaded with the user's credentials; when it asks for a picture the app
	 * picks one itself (caricaAvatar) for its own upload.
	 */
	@Test
	public void profilePageAsksForAPicture() throws Exception {
		signedIn();
		Activity profile = Robolectric.buildActivity(WebchildProfile.class,
				WebchildProfile.getIntent(context(), WebchildProfile.TYPE.EDIT_PROFILE)).setup().get();
		final WebView page = (WebView) profile.findViewById(R.id.webview);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(page).getLastLoadedUrl() != null;
			}
		});
		assertEquals(server.getUrl() + "/service/service.php?act=profile", shadowOf(page).getLastLoadedUrl());
		assertEquals("Basic " + SettingsHandler.getB64Cred(context()), shadowOf(page).getLastAdditionalHttpHeaders().get("Authorization"));

		shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
			}
		}, null);
		Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
		assertEquals(Intent.ACTION_PICK, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}
}
