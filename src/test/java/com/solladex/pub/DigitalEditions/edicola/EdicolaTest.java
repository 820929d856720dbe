package com.solladex.pub.DigitalEditions.edicola;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.Splashscreen;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentFeatured;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentMyLibrary;
import com.solladex.pub.DigitalEditions.edicola.fragment.categories.FragmentCategoryDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class EdicolaTest extends StoreTestCase {

	/**
	 * With the server unreachable the start keeps the stored login and opens the library, the
	 * store being a tap away on the bar.
	 */
	@Test
	public void offlineStartOpensTheLibrary() throws Exception {
		signedIn();
		server.stop();
		Intent start = launch();
		assertScreen(Edicola.class, start);
		assertFalse(start.getBooleanExtra(Edicola.ARG_ONLINE, true));
		Edicola edicola = open(start);
		assertTrue(shown(edicola) instanceof FragmentMyLibrary);
		assertTrue(edicola.findViewById(R.id.bar_mylibrary).isSelected());
		click(edicola, R.id.bar_store);
		assertTrue(shown(edicola) instanceof FragmentFeatured);
		assertTrue(edicola.findViewById(R.id.bar_store).isSelected());
	}

	/**
	 * On a large screen the categories open in the popup; the category chosen there opens in
	 * Edicola, and a change of store there reloads the data and the roots.
	 */
	@Test
	@Config(qualifiers = "large")
	public void largeScreenHandlesThePopupResults() throws Exception {
		Activity login = open(launch());
		click(login, R.id.btn_joinnow);
		Edicola edicola = open(shadowOf(login).getNextStartedActivity());
		loaded(edicola);
		shadowOf(edicola).clickMenuItem(R.id.btn_categories);
		EdicolaPopupContainer popup = openForResult(edicola);
		loaded(popup);
		((RecyclerView) popup.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
		finished(popup);
		deliver(edicola, popup);
		assertTrue(shown(edicola) instanceof FragmentCategoryDetail);

		// the info popup, where a new country is chosen
		edicola.openInfo();
		EdicolaPopupContainer info = openForResult(edicola);
		info.changeStore();
		finished(info);
		deliver(edicola, info);
		Activity reload = openForResult(edicola);
		assertEquals(Splashscreen.TYPE_CHANGESTORE, reload.getIntent().getIntExtra(Splashscreen.ARG_TYPE, -1));
		finished(reload);
		deliver(edicola, reload);
		assertTrue(shown(edicola) instanceof FragmentFeatured);
		assertEquals(0, edicola.getSupportFragmentManager().getBackStackEntryCount());
	}
}
