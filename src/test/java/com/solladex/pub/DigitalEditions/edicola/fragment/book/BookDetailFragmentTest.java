package com.solladex.pub.DigitalEditions.edicola.fragment.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.EdicolaPopupContainer;
import com.solladex.pub.DigitalEditions.edicola.StoreTestCase;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.CollectionDetailFragment;

import it.taldalor.solladex.flipper.AFlipper;
import it.taldalor.solladex.models.objects.Book;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BookDetailFragmentTest extends StoreTestCase {

	/** The Morning Ledger's page, from its tile in the store, and the page of its issue at the row */
	private static void issue(Activity activity, int row) throws Exception {
		tap(tile(activity, 1, 0));
		loaded(activity);
		tap(row(activity, row));
	}

	private static void waitForLabel(final Activity activity, final String label) throws Exception {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return label.equals(text(activity, R.id.btn_preview));
			}
		});
	}

	/** J16: a free issue's page offers its download; once downloaded, its reading */
	@Test
	public void freeIssueDownloadsThenReads() throws Exception {
		Edicola edicola = store();
		issue(edicola, 4);
		assertTrue(shown(edicola) instanceof BookDetailFragment);
		assertEquals("The Morning Ledger 1 March 2024", text(edicola, R.id.text_collectiontitle));
		assertEquals(View.GONE, edicola.findViewById(R.id.btn_buy).getVisibility());
		assertEquals("Download", text(edicola, R.id.btn_preview));
		tap(edicola.findViewById(R.id.btn_preview));
		waitForLabel(edicola, "Read");
		tap(edicola.findViewById(R.id.btn_preview));
		Intent reader = shadowOf(edicola).getNextStartedActivity();
		assertEquals("1001", ((Book) reader.getSerializableExtra(AFlipper.BOOK)).getId());
		assertFalse(reader.getBooleanExtra(AFlipper.PREVIEW, true));
	}

	/** J16: an issue with a price, not bought, offers its purchase and its preview */
	@Test
	public void pricedIssueOffersBuyAndPreview() throws Exception {
		Edicola edicola = store();
		issue(edicola, 2);
		assertEquals("£0.99", text(edicola, R.id.btn_buy));
		assertEquals("Preview", text(edicola, R.id.btn_preview));
		tap(edicola.findViewById(R.id.btn_preview));
		Intent reader = shadowOf(edicola).getNextStartedActivity();
		assertEquals("1003", ((Book) reader.getSerializableExtra(AFlipper.BOOK)).getId());
		assertTrue(reader.getBooleanExtra(AFlipper.PREVIEW, false));
	}

	/** Issues bought (here by a subscription) that have preview pages download, as their button says, from their row and from their page */
	@Test
	public void boughtIssuesWithPreviewDownload() throws Exception {
		Edicola edicola = subscribed("100");
		edicola.onBackPressed();
		loaded(edicola);
		tap(tile(edicola, 1, 0));
		loaded(edicola);
		View issue = row(edicola, 2);
		assertEquals(View.GONE, issue.findViewById(R.id.btn_buy).getVisibility());
		assertEquals("Download", text(issue, R.id.btn_preview));
		tap(issue.findViewById(R.id.btn_preview));
		assertNull(shadowOf(edicola).getNextStartedActivity());

		tap(row(edicola, 3));
		assertEquals(View.GONE, edicola.findViewById(R.id.btn_buy).getVisibility());
		assertEquals("Download", text(edicola, R.id.btn_preview));
		tap(edicola.findViewById(R.id.btn_preview));
		assertNull(shadowOf(edicola).getNextStartedActivity());
		waitForLabel(edicola, "Read");
	}

	/**
	 * J15 and J16 on a large screen: the collection in the popup with its description; its
	 * issue's page opens there too, and back returns to the collection.
	 */
	@Test
	@Config(qualifiers = "large")
	public void largeScreenCollectionAndIssueInThePopup() throws Exception {
		Edicola edicola = store();
		tap(tile(edicola, 1, 0));
		EdicolaPopupContainer popup = openForResult(edicola);
		loaded(popup);
		tap(popup.findViewById(R.id.radio_description));
		WebView description = popup.findViewById(R.id.webview_description);
		assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("National daily newspaper"));
		tap(popup.findViewById(R.id.radio_issues));
		tap(row(popup, 3));
		assertTrue(shown(popup) instanceof BookDetailFragment);
		assertEquals("The Morning Ledger 2 March 2024", text(popup, R.id.text_collectiontitle));
		popup.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(popup) instanceof CollectionDetailFragment);
	}
}
