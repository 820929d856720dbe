package com.solladex.pub.DigitalEditions.edicola.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.EdicolaPopupContainer;
import com.solladex.pub.DigitalEditions.edicola.StoreTestCase;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.CollectionDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FragmentSearchTest extends StoreTestCase {

	/**
	 * J14: the search database of the store, fetched at the start; an issue's hit opens its
	 * collection, a query with no hit lists nothing.
	 */
	@Test
	public void search() throws Exception {
		Edicola edicola = store();
		shadowOf(edicola).clickMenuItem(R.id.btn_search);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(edicola) instanceof FragmentSearch);
		type(edicola, R.id.text_search, "tennis");
		assertEquals(0, rows(edicola));
		type(edicola, R.id.text_search, "january");
		assertEquals(2, rows(edicola));
		assertEquals("In the store", text(row(edicola, 0), R.id.item_text));
		assertEquals("Summit Trails January 2024", text(row(edicola, 1), R.id.item_text));
		tap(row(edicola, 1));
		assertTrue(shown(edicola) instanceof CollectionDetailFragment);
		loaded(edicola);
		assertEquals("Summit Trails", text(edicola, R.id.text_collectiontitle));
	}

	/** J14 on a large screen: the search in the popup, where the hit opens and back returns to it */
	@Test
	@Config(qualifiers = "large")
	public void largeScreenSearchesInThePopup() throws Exception {
		Edicola edicola = store();
		shadowOf(edicola).clickMenuItem(R.id.btn_search);
		EdicolaPopupContainer popup = openForResult(edicola);
		type(popup, R.id.text_search, "courier");
		assertEquals("Evening Courier", text(row(popup, 1), R.id.item_text));
		tap(row(popup, 1));
		loaded(popup);
		assertEquals("Evening Courier", text(popup, R.id.text_collectiontitle));
		popup.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(popup) instanceof FragmentSearch);
	}
}
