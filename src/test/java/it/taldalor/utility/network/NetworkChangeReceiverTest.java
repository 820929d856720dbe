/*
 * Robolectric test that losing the network while Edicola shows the featured store swaps the
 * fragment container to the library and selects the library's bar button.
 */
package it.taldalor.utility.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.solladex.pub.DigitalEditions.AppTestCase;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentFeatured;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentMyLibrary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest extends AppTestCase {

	/** J40: the network lost while the store is shown, Edicola opens the library */
	@Test
	public void networkLostOpensTheLibrary() throws Exception {
		signedIn();
		Edicola edicola = open(launch());
		assertTrue(edicola.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentFeatured);
		// A null active network makes the shadowed ConnectivityManager report no connection.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Changing the shadow's network sends no broadcast of its own, so the connectivity action
		// is sent here to reach the app's receiver.
		context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling delivers the broadcast and runs the fragment change it causes, so the checks
		// below see the result.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edicola.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentMyLibrary);
		assertTrue(edicola.findViewById(R.id.bar_mylibrary).isSelected());
	}
}
