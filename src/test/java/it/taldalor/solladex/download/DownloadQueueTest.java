/*
 * Drives DownloadQueue against the stub server of ServerTestCase. Each test sets up the database
 * and the default country from that server, listens to PROGRESS_UPDATE broadcasts, queues books,
 * polls each queue row until it reads completed, then checks the files on disk and the library
 * database. The receiver turns each broadcast into one line of updates, which the tests read back
 * to check the order of downloads and that no broadcast named a book without a queue row. The last
 * test drives NetworkUtility.downloadFile through a permanent redirect with HttpURLConnection's
 * own following turned off.
 */
package it.taldalor.solladex.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import it.taldalor.Params;
import it.taldalor.ServerTestCase;
import it.taldalor.solladex.Database;
import it.taldalor.solladex.DatabaseDownloadQueue;
import it.taldalor.solladex.DatabaseMyLibrary;
import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.CollectionDetail;
import it.taldalor.solladex.models.CountryList;
import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.network.NetworkUtility;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J25: issues downloaded through the queue, as the store's download button queues them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest extends ServerTestCase {

	/**
	 * The Robolectric application, set in setUp; the receiver uses it to look up queue rows.
	 */
	private Context context;
	/** "book progress/max" of each PROGRESS_UPDATE, as the library and store screens receive them */
	private final List<String> updates = new ArrayList<>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			String bookId = intent.getStringExtra("BOOK_ID");
			// the receivers read the queue row back (AdapterMyLibrary without a null check)
			boolean row = DatabaseDownloadQueue.getBookById(context, bookId) != null;
			// Example: BOOK_ID "2001" with a row, PROGRESS 6, MAX_PROGRESS 6 and COLLECTION_ID
			// "200" gives "2001 6/6 200"; a missing PROGRESS reads -1 and a missing MAX_PROGRESS
			// reads 0.
			updates.add(bookId + (row ? " " : " no row ") + intent.getIntExtra("PROGRESS", -1) + "/"
					+ intent.getIntExtra("MAX_PROGRESS", 0) + " " + intent.getStringExtra("COLLECTION_ID"));
		}
	};

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		Database.initDB(context);
		// JUnit runs the superclass's @Before first, so the stub server is up and Params points at
		// it before this call.
		SettingsHandler.setDefaultCountry(context, CallHandler.callRetry(context, Params.URL_KABOTO,
				KabotoHandler.getParamsCountries(context), CountryList.class));
		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, new IntentFilter("PROGRESS_UPDATE"));
	}

	@After
	public void unregister() {
		// the manager outlives the test's application
		LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
	}

	/**
	 * Throws NullPointerException when the book has no queue row, so waitUntil fails at once
	 * instead of timing out.
	 */
	private int status(String bookId) {
		return DatabaseDownloadQueue.getBookById(context, bookId).getStatus();
	}

	private void waitCompleted(final String bookId) throws Exception {
		waitUntil(() -> status(bookId) == EDownloadStatus.COMPLETATO.getValue());
	}

	/**
	 * Returns the latest update for the book, or null if none came; the trailing space in the
	 * prefix keeps one id from matching a longer id that begins with it.
	 */
	private String last(String bookId) {
		String last = null;
		for (String update : updates)
			if (update.startsWith(bookId + " "))
				last = update;
		return last;
	}

	@Test
	public void freeMagazineAndPdfEditionDownloadedIntoTheLibrary() throws Exception {
		CollectionDetail summit = collection("200");
		CollectionDetail ledger = collection("100");
		Book magazine = book(summit, "2001");
		Book edition = book(ledger, "1001");

		// The magazine is queued first, which the order check below depends on.
		DownloadQueue.addToDownloadQueue(context, summit.getInfo(), magazine);
		DownloadQueue.addToDownloadQueue(context, ledger.getInfo(), edition);
		waitCompleted("2001");
		waitCompleted("1001");

		// progress rows: timone, two covers and three pages; two covers, database, thumbnail and PDF of three pages
		assertEquals("2001 6/6 200", last("2001"));
		assertEquals("1001 8/8 100", last("1001"));
		// one download at a time: the edition moves only after the magazine is done
		String moving = "";
		for (String update : updates) {
			assertFalse(update, update.contains("no row"));
			// The first four characters are the book id: consecutive updates of the same book
			// collapse and 0/ updates are skipped, so "2001 3/6", "2001 6/6", "1001 2/8" give
			// "20011001", while any interleaving would repeat an id.
			if (!update.contains(" 0/") && !moving.endsWith(update.substring(0, 4)))
				moving += update.substring(0, 4);
		}
		assertEquals("20011001", moving);

		Book inLibrary = DatabaseMyLibrary.getBook(context, "summit01");
		assertTrue(inLibrary.isArchived());
		assertTrue(inLibrary.isMagazine());
		assertFalse(DatabaseMyLibrary.getBook(context, "ledger0301").isMagazine());
		assertTrue(new File(ADownloadBook.getPathCoverCollection(context, ledger.getInfo())).exists());

		// the magazine unpacked where the article reader looks
		String magazineFolder = ADownloadBook.getFolderIssue(context, magazine, "1");
		assertTrue(FileUtility.readFromFile(magazineFolder + "2/1.html").contains("Article 1 on"));
		assertTrue(new File(magazineFolder + "static/style.css").exists());
		assertTrue(new File(ADownloadBook.getPathCoverLow(context, summit.getInfo(), magazine)).exists());

		// the PDF edition's pages where the reader looks
		String editionFolder = ADownloadBook.getFolderIssue(context, edition, "1");
		// Pages 1 to 3, the three pages of the PDF edition counted above.
		for (int p = 1; p <= 3; p++) {
			Page page = new Page();
			page.setPgnum(String.valueOf(p));
			assertTrue(FileUtility.readFromFile(page.getPathPDF(editionFolder)).startsWith("%PDF"));
			assertTrue(new File(page.getPathThumbnail(editionFolder)).length() > 0);
		}
		assertTrue(new File(new Timone().getPathSQLite(editionFolder)).length() > 0);
		assertTrue(new File(ADownloadBook.getPathCoverHigh(context, ledger.getInfo(), edition)).exists());
	}

	@Test
	public void downloadLeftUnfinishedResumesAtTheNextStart() throws Exception {
		CollectionDetail ledger = collection("100");
		Book edition = book(ledger, "1001");
		// what a process ended during the download leaves behind
		DatabaseMyLibrary.insertCollection(context, ledger.getInfo(), false);
		// Insert, then IN_DOWNLOAD at 3 of 8: the row as an interrupted download leaves it.
		DatabaseDownloadQueue.insertBook(context, edition);
		DatabaseDownloadQueue.updateBookStatus(context, "1001", EDownloadStatus.IN_DOWNLOAD.getValue(), 3, 8);

		// resetQueue must run first: it turns the interrupted row back to DA_SCARICARE, which
		// resumeQueue then downloads again.
		DownloadQueue.resetQueue(context);
		assertEquals(EDownloadStatus.DA_SCARICARE.getValue(), status("1001"));
		DownloadQueue.resumeQueue(context);
		waitCompleted("1001");

		assertTrue(DatabaseMyLibrary.getBook(context, "ledger0301").isArchived());
		Page page = new Page();
		page.setPgnum("3");
		assertTrue(new File(page.getPathPDF(ADownloadBook.getFolderIssue(context, edition, "1"))).exists());
	}

	@Test
	public void issueThatCannotBeDownloadedLeavesTheQueueAndTheNextGoesOn() throws Exception {
		// priced and not bought: the server refuses the magazine's timone
		Book priced = book(collection("200"), "2002");
		// not in the catalogue: the server has no timone nor files for it
		Book unknown = book(collection("100"), "1001");
		// Only this fetched copy is renamed: ledger below is fetched afresh, so book(ledger,
		// "1001") still gives the real issue.
		unknown.setId("1099");
		unknown.setCode("ledger0399");
		CollectionDetail ledger = collection("100");

		DownloadQueue.addToDownloadQueue(context, collection("200").getInfo(), priced);
		DownloadQueue.addToDownloadQueue(context, ledger.getInfo(), unknown);
		DownloadQueue.addToDownloadQueue(context, ledger.getInfo(), book(ledger, "1001"));
		// 1001 is queued last, so its completion means the two issues before it have been tried.
		waitCompleted("1001");

		// A refused issue keeps its queue row with status NON_IN_CODA, so status() still finds it.
		assertEquals(EDownloadStatus.NON_IN_CODA.getValue(), status("2002"));
		assertEquals(EDownloadStatus.NON_IN_CODA.getValue(), status("1099"));
		assertNull(DatabaseMyLibrary.getBook(context, "summit02"));
		assertNull(DatabaseMyLibrary.getBook(context, "ledger0399"));
		assertTrue(DatabaseMyLibrary.getBook(context, "ledger0301").isArchived());
		// the collection kept to resume the refused issue leaves the library with it
		assertFalse(DatabaseMyLibrary.isCollectionInLibrary(context, "200"));
		assertTrue(DatabaseMyLibrary.isCollectionInLibrary(context, "100"));
		for (String update : updates)
			assertFalse(update, update.contains("no row"));
	}

	@Test
	public void permanentRedirectLeftToTheAppDownloadsItsTarget() throws Exception {
		// Port 0 lets the system pick a free port, read back below through getAddress().
		HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		moved.createContext("/", exchange -> {
			exchange.getResponseHeaders().set("Location", server.getUrl() + "/service/service.php?act=privacy");
			// A length of -1 sends the 301 with no body.
			exchange.sendResponseHeaders(HttpURLConnection.HTTP_MOVED_PERM, -1);
			exchange.close();
		});
		moved.start();
		// as a redirect to another protocol, which HttpURLConnection does not follow
		HttpURLConnection.setFollowRedirects(false);
		String path = context.getFilesDir() + "/privacy.html";
		try {
			assertTrue(NetworkUtility.downloadFile(context, "http://127.0.0.1:" + moved.getAddress().getPort() + "/privacy", path, false));
		} finally {
			HttpURLConnection.setFollowRedirects(true);
			moved.stop(0);
		}
		// The text comes from the stub server's privacy page, so the redirect's target was
		// fetched, not the 301 response.
		assertTrue(FileUtility.readFromFile(path).contains("The store keeps your e-mail"));
	}
}
