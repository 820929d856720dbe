package com.solladex.pub.DigitalEditions.edicola.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.EdicolaPopupContainer;
import com.solladex.pub.DigitalEditions.edicola.StoreTestCase;
import com.solladex.pub.DigitalEditions.edicola.fragment.categories.ActivityCategories;
import com.solladex.pub.DigitalEditions.edicola.fragment.categories.FragmentCategoryDetail;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.CollectionDetailFragment;
import com.solladex.pub.DigitalEditions.edicola.fragment.viewall.FragmentViewall;

import it.taldalor.utility.carousel.Carousel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubs.kaboto.KabotoServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentFeaturedTest extends StoreTestCase {

	/** Categories from the store's menu, the list in ActivityCategories; returns it loaded */
	private static Activity categories(Edicola edicola) throws Exception {
		shadowOf(edicola).clickMenuItem(R.id.btn_categories);
		Activity categories = openForResult(edicola);
		assertTrue(categories instanceof ActivityCategories);
		loaded(categories);
		return categories;
	}

	/**
	 * J10: the featured collections in the carousel and the store's rows by category; a banner
	 * and a tile open their collections.
	 */
	@Test
	public void storeHome() throws Exception {
		Edicola edicola = store();
		Carousel carousel = edicola.findViewById(R.id.viewpager);
		assertEquals(2, carousel.getAdapter().getCount());
		assertEquals(4, rows(edicola));
		assertEquals("News", text(row(edicola, 1), R.id.collection_title));
		assertEquals("Leisure", text(row(edicola, 2), R.id.collection_title));
		assertEquals("Lifestyle", text(row(edicola, 3), R.id.collection_title));

		tap(carousel.getChildAt(0));
		assertTrue(shown(edicola) instanceof CollectionDetailFragment);
		loaded(edicola);
		assertEquals("The Morning Ledger", text(edicola, R.id.text_collectiontitle));

		edicola.onBackPressed();
		loaded(edicola);
		View tile = tile(edicola, 1, 1);
		assertEquals("Evening Courier", text(tile, R.id.collection_name));
		tap(tile);
		loaded(edicola);
		assertEquals("Evening Courier", text(edicola, R.id.text_collectiontitle));
	}

	/** J11: "view all" of a row lists its collections; one opens */
	@Test
	public void viewAll() throws Exception {
		Edicola edicola = store();
		// a row of one collection, bound again to a row of two as a recycled row is, has its "view all"
		RecyclerView list = edicola.findViewById(R.id.recyclerview);
		View viewAll = row(edicola, 3).findViewById(R.id.collection_viewall_container);
		assertEquals(View.GONE, viewAll.getVisibility());
		list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(3), 1);
		assertEquals(View.VISIBLE, viewAll.getVisibility());
		tap(row(edicola, 1).findViewById(R.id.collection_readall));
		assertTrue(shown(edicola) instanceof FragmentViewall);
		loaded(edicola);
		assertEquals("News", edicola.getSupportActionBar().getTitle());
		assertEquals(2, rows(edicola));
		assertEquals("The Morning Ledger", text(row(edicola, 0), R.id.item_text));
		tap(row(edicola, 1));
		loaded(edicola);
		assertEquals("Evening Courier", text(edicola, R.id.text_collectiontitle));
	}

	/** J12: the categories and the types of the store; the one chosen comes back and opens */
	@Test
	public void categories() throws Exception {
		Edicola edicola = store();
		Activity categories = categories(edicola);
		assertEquals(6, rows(categories));
		assertEquals("News", text(row(categories, 0), R.id.category_name));
		assertEquals("Apps", text(row(categories, 5), R.id.category_name));
		tap(row(categories, 1));
		finished(categories);
		deliver(edicola, categories);
		assertTrue(shown(edicola) instanceof FragmentCategoryDetail);
		assertEquals("Lifestyle", edicola.getSupportActionBar().getTitle());
		loaded(edicola);
		assertEquals("Home Kitchen", text(edicola, R.id.collection_name));
	}

	/**
	 * J12 with the server gone: the category's page retries, the store is left and taken up again,
	 * and the page loads once the server is back.
	 */
	@Test
	public void leftWhileRetrying() throws Exception {
		Activity login = open(launch());
		click(login, R.id.btn_joinnow);
		ActivityController<Edicola> store = Robolectric.buildActivity(Edicola.class, shadowOf(login).getNextStartedActivity()).setup();
		Edicola edicola = store.get();
		loaded(edicola);
		Activity categories = categories(edicola);
		int port = Integer.parseInt(server.getUrl().replaceAll(".*:", ""));
		server.stop();
		tap(row(categories, 1));
		finished(categories);
		deliver(edicola, categories);
		// the main thread not run meanwhile: its call refused, the retry waits there
		Thread.sleep(1000);
		store.pause().resume();
		server = KabotoServer.start(port);
		loaded(edicola);
		assertEquals("Home Kitchen", text(edicola, R.id.collection_name));
	}

	/** J13: a type's page, its rows by category and its "view all" row */
	@Test
	public void typeDetail() throws Exception {
		Edicola edicola = store();
		Activity categories = categories(edicola);
		tap(row(categories, 3));
		finished(categories);
		deliver(edicola, categories);
		loaded(edicola);
		assertEquals("Magazine", edicola.getSupportActionBar().getTitle());
		assertEquals(4, rows(edicola));
		assertEquals("Leisure", text(row(edicola, 2), R.id.collection_title));
		assertEquals("Lifestyle", text(row(edicola, 3), R.id.collection_title));
		View viewAll = row(edicola, 1);
		assertEquals("View all Magazine", text(viewAll, R.id.collection_title));
		tap(viewAll);
		assertTrue(shown(edicola) instanceof FragmentViewall);
		loaded(edicola);
		assertEquals(2, rows(edicola));
		assertEquals("Home Kitchen", text(row(edicola, 1), R.id.item_text));
	}

	/**
	 * J11 to J13 on a large screen: the type chosen in the popup opens in Edicola; its "view
	 * all" (here the home's rows show all their tiles, with no "view all") shows a grid under its
	 * own title, whose menu opens the categories in the popup again.
	 */
	@Test
	@Config(qualifiers = "large")
	public void largeScreenViewAll() throws Exception {
		Edicola edicola = store();
		shadowOf(edicola).clickMenuItem(R.id.btn_categories);
		EdicolaPopupContainer popup = openForResult(edicola);
		loaded(popup);
		tap(row(popup, 4));
		finished(popup);
		deliver(edicola, popup);
		loaded(edicola);
		tap(row(edicola, 1));
		loaded(edicola);
		assertTrue(shown(edicola) instanceof FragmentViewall);
		assertEquals("Newspaper", text(edicola, R.id.viewall_title));
		RecyclerView grid = edicola.findViewById(R.id.recyclerview);
		assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
		assertEquals(2, rows(edicola));

		shadowOf(edicola).clickMenuItem(R.id.btn_categories);
		assertEquals(EdicolaPopupContainer.ACTION_OPEN_CATEGORIES,
				shadowOf(edicola).getNextStartedActivityForResult().intent.getIntExtra(EdicolaPopupContainer.EXTRA_ACTION, -1));
	}
}
