package it.taldalor.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.solladex.pub.DigitalEditions.AppTestCase;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.Splashscreen;
import com.solladex.pub.DigitalEditions.edicola.Edicola;

import it.taldalor.solladex.DatabaseDownloadQueue;
import it.taldalor.solladex.download.EDownloadStatus;
import it.taldalor.solladex.models.CollectionDetail;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.utility.WebChild;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * J34 buy a single issue, J35 subscribe, J36 restore purchases: with the billing stand-in, which
 * answers unpaid, and with the paid store that only the tests bind.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchasesTest extends AppTestCase {

	/** The issue's screen, opened as its row opens it, and its buy button */
	private static void buy(Edicola edicola, String collectionId, String bookId) {
		CollectionDetail collectionDetail = collection(collectionId);
		edicola.openBook(collectionDetail.getInfo(), book(collectionDetail, bookId));
		shadowOf(Looper.getMainLooper()).idle();
		click(edicola, R.id.btn_buy);
	}

	/**
	 * J34 as the app runs: the billing stand-in refuses the buy, the user sees the refusal and
	 * nothing is queued; the same where nothing answers the binding (billing never bound).
	 */
	@Test
	public void buyRefusedByTheStoreOrWithoutIt() throws Exception {
		signedIn();
		Edicola edicola = open(launch());
		buy(edicola, "100", "1002");
		assertEquals(context().getString(R.string.PURCHASE_FAILED_ERRORE_MESSAGE_TEXT), message(alert(null)));
		assertNull(shadowOf(edicola).getLastIntentSenderRequest());

		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		Edicola unbound = open(Edicola.newInstance(context(), true));
		Dialog before = ShadowDialog.getLatestDialog();
		buy(unbound, "100", "1002");
		assertEquals(context().getString(R.string.PURCHASE_FAILED_ERRORE_MESSAGE_TEXT), message(alert(before)));
		assertNull(DatabaseDownloadQueue.getBookById(context(), "1002"));
	}

	/** J34 with a paid store: the server checks the purchase, the issue is queued and downloaded */
	@Test
	public void paidIssueIsDownloaded() throws Exception {
		PaidBilling billing = PaidBilling.bind();
		signedIn();
		Edicola edicola = open(launch());
		buy(edicola, "100", "1002");
		assertEquals(InAppPurchases.REQUEST_GOOGLE_PAYMENT, shadowOf(edicola).getLastIntentSenderRequest().requestCode);
		billing.paid(edicola);
		waitUntil(() -> edicola.findViewById(R.id.txt_coda).getVisibility() == View.VISIBLE
				|| edicola.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE);
		waitUntil(() -> DatabaseDownloadQueue.getBookById(context(), "1002").getStatus() == EDownloadStatus.COMPLETATO.getValue());
		assertEquals("[token-ledger.20240302]", billing.consumed.toString());
	}

	/**
	 * J35: a special offer bought reloads the rights, and the server then gives every issue of the
	 * collection; an issue's buy cancelled at the store before it leaves no trace.
	 */
	@Test
	public void subscriptionReloadsTheRights() throws Exception {
		PaidBilling billing = PaidBilling.bind();
		signedIn();
		Edicola edicola = open(launch());
		buy(edicola, "100", "1002");
		shadowOf(edicola).getNextStartedActivity();
		shadowOf(edicola).callOnActivityResult(InAppPurchases.REQUEST_GOOGLE_PAYMENT, Activity.RESULT_CANCELED,
				new Intent().putExtra("RESPONSE_CODE", InAppPurchases.BILLING_RESPONSE_RESULT.USER_CANCELED));

		Intent reload = billing.subscribe(edicola, "100");
		assertEquals("subs", billing.owned.get("sub.ledger.month"));
		assertScreen(Splashscreen.class, reload);
		assertEquals(Splashscreen.TYPE_RELOAD, reload.getIntExtra(Splashscreen.ARG_TYPE, -1));
		for (Book book : collection("100").getBooks())
			assertTrue(book.getId(), book.isAuth());
		assertNull(DatabaseDownloadQueue.getBookById(context(), "1002"));
	}

	/** J35: a collection with no product offers its site, which opens in WebChild */
	@Test
	public void collectionWithoutProductOpensItsSite() throws Exception {
		signedIn();
		Edicola edicola = open(launch());
		edicola.openCollection(collection("101").getInfo(), false);
		waitUntil(() -> edicola.findViewById(R.id.btn_moreinfo) != null);
		click(edicola, R.id.btn_moreinfo);
		Activity site = openForResult(edicola);
		assertTrue(site instanceof WebChild);
		assertEquals(server.getUrl() + "/service/service.php?act=site&collection=101",
				shadowOf((WebView) site.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** J36 from the info screen: nothing owned, the completion alert, then the rights reloaded */
	@Test
	public void restoreWithNothingOwned() throws Exception {
		signedIn();
		Edicola edicola = open(launch());
		edicola.openInfo();
		shadowOf(Looper.getMainLooper()).idle();
		click(edicola, R.id.btn_restorepurchases);
		AlertDialog completed = alert(null);
		assertEquals(context().getString(R.string.ALERT_RESTORE_COMPLETED_MESSAGE), message(completed));
		ok(completed);
		assertEquals(Splashscreen.TYPE_RELOAD, openForResult(edicola).getIntent().getIntExtra(Splashscreen.ARG_TYPE, -1));
	}

	/** J36 with a product owned at the store: the server checks it and gives its issues */
	@Test
	public void restoreSendsWhatTheStoreOwns() throws Exception {
		PaidBilling billing = PaidBilling.bind();
		billing.owned.put("sub.summit.year", "subs");
		signedIn();
		Edicola edicola = open(launch());
		edicola.openInfo();
		shadowOf(Looper.getMainLooper()).idle();
		click(edicola, R.id.btn_restorepurchases);
		// the progress dialog, then the alert once the server has answered
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals(context().getString(R.string.ALERT_RESTORE_COMPLETED_MESSAGE), message((AlertDialog) ShadowDialog.getLatestDialog()));
		assertTrue(book(collection("200"), "2003").isAuth());
	}
}
