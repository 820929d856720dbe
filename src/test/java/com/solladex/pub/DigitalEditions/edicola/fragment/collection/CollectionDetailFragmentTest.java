package com.solladex.pub.DigitalEditions.edicola.fragment.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.StoreTestCase;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailHeaderHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailSelectorHolder;

import it.taldalor.solladex.models.CollectionDetail;
import it.taldalor.utility.WebChild;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionDetailFragmentTest extends StoreTestCase {

	/**
	 * J15: a collection's header and offers, its issues (newest first, each with the buttons of
	 * its state); the selector, kept on top of the scrolled issues at its own height and gone
	 * with the list's detach, switches to the related collections, one of which opens; the list
	 * released.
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

		View list = edicola.findViewById(R.id.recyclerview);
		ViewGroup screen = (ViewGroup) list.getParent();
		View header = screen.getChildAt(screen.getChildCount() - 1);
		waitUntil(() -> header.getHeight() > 0);
		assertTrue(header.getHeight() < list.getHeight() / 2);
		screen.removeView(list);
		screen.addView(list, 0);
		row(edicola, 0);
		assertEquals(2, screen.getChildCount());
		row(edicola, 4);
		tap(screen.getChildAt(screen.getChildCount() - 1).findViewById(R.id.radio_related));
		assertEquals(3, rows(edicola));
		tap(row(edicola, 2));
		loaded(edicola);
		assertEquals("Evening Courier", text(edicola, R.id.text_collectiontitle));
		// released, as a screen that goes releases it
		((RecyclerView) edicola.findViewById(R.id.recyclerview)).setAdapter(null);
	}

	/**
	 * The header and the selector bound again, as recycled holders are, to other issues: one
	 * issue shows its buttons, three their tab; offers with no info, a header with no offers
	 */
	@Test
	public void holdersBoundAgainAndPartialData() throws Exception {
		Edicola edicola = store();
		tap(tile(edicola, 1, 0));
		loaded(edicola);
		CollectionDetail detail = collection("100");
		RecyclerView list = edicola.findViewById(R.id.recyclerview);
		CollectionDetailHeaderHolder header = (CollectionDetailHeaderHolder) list.getChildViewHolder(row(edicola, 0));
		header.bindView(detail.getInfo(), new LinkedList<>(detail.getBooks().subList(0, 1)));
		assertEquals(View.VISIBLE, header.itemView.findViewById(R.id.btn_container).getVisibility());
		CollectionDetailSelectorHolder selector = (CollectionDetailSelectorHolder) list.findViewHolderForAdapterPosition(1);
		selector.bindView(-1, 1);
		selector.bindView(-1, 3);
		assertEquals(View.VISIBLE, selector.itemView.findViewById(R.id.radio_issues).getVisibility());

		LinearLayout offers = new LinearLayout(edicola);
		SpecialOffers.createView(null, offers, detail.getProducts(), null, false);
		assertEquals("£7.99", text(offers, R.id.sale_button));
		new CollectionDetailHeaderHolder(null, LayoutInflater.from(edicola).inflate(R.layout.fragment_collection_detail_header, null), detail.getInfo(), null, false);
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
