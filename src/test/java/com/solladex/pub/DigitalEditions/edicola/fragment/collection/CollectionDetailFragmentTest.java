package com.solladex.pub.DigitalEditions.edicola.fragment.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.StoreTestCase;

import it.taldalor.utility.WebChild;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionDetailFragmentTest extends StoreTestCase {

	/**
	 * J15: a collection's header and offers, its issues (newest first, each with the buttons of
	 * its state); the selector, kept on top of the scrolled issues, switches to the related
	 * collections, one of which opens.
	 */
	@Test
	public void collectionDetail() throws Exception {
		Edicola edicola = store();
		tap(tile(edicola, 1, 0));
		loaded(edicola);
		assertEquals("The Morning Ledger", text(edicola, R.id.text_collectiontitle));
		assertEquals("News", text(edicola, R.id.text_collectiontype));
		assertEquals("All issues for one month", text(edicola, R.id.sale_text));
		assertEquals("£7.99", text(edicola, R.id.sale_button));

		assertEquals(5, rows(edicola));
		View issue = row(edicola, 2);
		assertEquals("The Morning Ledger 3 March 2024", text(issue, R.id.item_text));
		assertEquals("£0.99", text(issue, R.id.btn_buy));
		assertEquals("Preview", text(issue, R.id.btn_preview));
		issue = row(edicola, 4);
		assertEquals("The Morning Ledger 1 March 2024", text(issue, R.id.item_text));
		assertEquals(View.GONE, issue.findViewById(R.id.btn_buy).getVisibility());
		assertEquals("Download", text(issue, R.id.btn_preview));

		ViewGroup screen = (ViewGroup) edicola.findViewById(R.id.recyclerview).getParent();
		tap(screen.getChildAt(screen.getChildCount() - 1).findViewById(R.id.radio_related));
		assertEquals(3, rows(edicola));
		tap(row(edicola, 2));
		loaded(edicola);
		assertEquals("Evening Courier", text(edicola, R.id.text_collectiontitle));
	}

	/** J15: an app's tile opens the app's page in its store, in WebChild */
	@Test
	public void appOpensItsStorePage() throws Exception {
		Edicola edicola = store();
		tap(tile(edicola, 2, 1));
		Activity page = open(shadowOf(edicola).getNextStartedActivity());
		assertTrue(page instanceof WebChild);
		assertEquals("Word Grid Puzzles", ((WebChild) page).getSupportActionBar().getTitle());
		assertEquals("https://play.google.com/store/apps/details?id=org.example.wordgrid",
				shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
