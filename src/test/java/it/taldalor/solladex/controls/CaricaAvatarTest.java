package it.taldalor.solladex.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.StoreTestCase;

import it.taldalor.solladex.SettingsHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class CaricaAvatarTest extends StoreTestCase {

	/**
	 * The profile page, once loaded, asks for a picture (its file input); the one picked goes to
	 * CaricaAvatar, whose result the page receives. Returns CaricaAvatar, finished.
	 */
	private static Activity pick(Activity profile, Uri picture) throws Exception {
		final WebView page = profile.findViewById(R.id.webview);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(page).getLastLoadedUrl() != null;
			}
		});
		shadowOf(page).getWebChromeClient().onShowFileChooser(page, new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
			}
		}, null);
		Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
		shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
		shadowOf(Looper.getMainLooper()).idle();
		Activity upload = openForResult(profile);
		assertTrue(upload instanceof CaricaAvatar);
		finished(upload);
		deliver(profile, upload);
		return upload;
	}

	/**
	 * A picture of one colour, with 64 KB of metadata as a camera's, picked from the profile page
	 * that the library header opens
	 */
	private static void newPicture(Edicola edicola, int color) throws Exception {
		click(edicola, R.id.btn_login);
		Activity profile = openForResult(edicola);
		assertTrue(profile instanceof WebchildProfile);
		File picture = new File(edicola.getCacheDir(), "picture.jpg");
		Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
		FileOutputStream out = new FileOutputStream(picture);
		out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xFE, (byte) 0xFF, (byte) 0xFF});
		out.write(new byte[0xFFFD]);
		out.write(jpeg.toByteArray(), 2, jpeg.size() - 2);
		out.close();
		pick(profile, Uri.fromFile(picture));
		shadowOf(profile).clickMenuItem(android.R.id.home);
		finished(profile);
		deliver(edicola, profile);
	}

	/** Waits until the header's picture shows the colour (JPEG keeps it within a few units) */
	private static void header(Edicola edicola, final int color) throws Exception {
		final ImageView avatar = edicola.findViewById(R.id.img_profile);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				if (!(avatar.getDrawable() instanceof BitmapDrawable))
					return false;
				Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
				int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
				return Math.abs(Color.red(pixel) - Color.red(color)) < 8 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 8;
			}
		});
	}

	/**
	 * J19: the library header's profile link opens the profile page; the picture that it asks for
	 * is uploaded, and the header loads (Picasso) and shows the server's new picture, each time.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newAvatarFromTheLibraryHeader() throws Exception {
		signedIn();
		Edicola edicola = open(launch());
		click(edicola, R.id.bar_mylibrary);
		loaded(edicola);
		assertNull(SettingsHandler.getLastLogin(edicola).getPicture());
		newPicture(edicola, Color.RED);
		String url = SettingsHandler.getLastLogin(edicola).getPicture().getMedium();
		assertTrue(url, url.startsWith(server.getUrl() + "/avatar/"));
		header(edicola, Color.RED);
		newPicture(edicola, Color.BLUE);
		header(edicola, Color.BLUE);
	}

	/**
	 * A picture that can't be read, or a file that is no picture, uploads nothing: the profile
	 * closes without a new avatar
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void unreadablePictureUploadsNothing() throws Exception {
		signedIn();
		Activity profile = Robolectric.buildActivity(WebchildProfile.class,
				WebchildProfile.getIntent(context(), WebchildProfile.TYPE.EDIT_PROFILE)).setup().get();
		Activity upload = pick(profile, Uri.fromFile(new File(context().getCacheDir(), "missing.png")));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(upload).getResultCode());
		File notes = new File(context().getCacheDir(), "notes.jpg");
		FileOutputStream out = new FileOutputStream(notes);
		out.write("no picture".getBytes());
		out.close();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(profile, Uri.fromFile(notes))).getResultCode());
		profile.finish();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(profile).getResultCode());
		assertNull(SettingsHandler.getLastLogin(context()).getPicture());
	}
}
