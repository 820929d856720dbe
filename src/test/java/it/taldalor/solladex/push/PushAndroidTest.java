/*
 * Robolectric tests, run against AppTestCase's server, of two push paths: starting the app
 * registers this device's push token, and a received push broadcast starts Edicola, which shows
 * the push text and marks that push as read. AppTestCase's helpers (launch, signedIn, open, alert,
 * message) set up and read the app's state.
 */
package it.taldalor.solladex.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solladex.pub.DigitalEditions.AppTestCase;
import com.solladex.pub.DigitalEditions.edicola.Edicola;

import it.taldalor.solladex.HandlerPush;
import it.taldalor.utility.UUIDHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushAndroidTest extends AppTestCase {

	/** J37: each start registers this device's push token with the server */
	@Test
	public void startRegistersForPush() throws Exception {
		launch();
		// The token PushAndroid holds must equal the one the server keeps under this device's id,
		// which shows that launch registered it.
		assertEquals(PushAndroid.getRegistrationID(context()), server.getPushToken(UUIDHandler.getDeviceId(context())));
	}

	/** J38: a push received opens Edicola with its message, and the message is read */
	@Test
	public void pushOpensItsMessage() throws Exception {
		signedIn();
		// The signed-in user starts with three unread pushes, so reading the one with pid 1 should
		// leave two.
		assertEquals(3, HandlerPush.getCountUnreadPush(context()));
		// The receive action, with the app's package as category, addresses the broadcast as an
		// incoming cloud message would be, and the extras carry the text and the push id.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context().getPackageName())
				.putExtra("testo", "The Morning Ledger of 1 March is out, free to read.").putExtra("pid", "1");
		context().sendBroadcast(push);
		// Broadcasts are delivered on the main looper, so it is idled before the started activity
		// is checked.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertScreen(Edicola.class, started);
		open(started);
		assertEquals("The Morning Ledger of 1 March is out, free to read.", message(alert(null)));
		assertEquals(2, HandlerPush.getCountUnreadPush(context()));
	}
}
