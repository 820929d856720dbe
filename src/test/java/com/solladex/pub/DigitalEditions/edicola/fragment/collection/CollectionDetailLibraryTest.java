/*
 * Exercises the library's view of one collection: opening it from a library tile, toggling edit
 * mode from the toolbar, how the adapter counts its rows when every issue is archived, the offline
 * listing, and deleting first one issue and then the whole collection. Each test sets up the
 * account and the downloaded issues before the screen opens, and calls loaded after each
 * navigation before reading any view. The delete test checks the files on disk as well as the
 * library and download-queue databases.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.collection;

import static com.solladex.pub.DigitalEditions.edicola.fragment.FragmentMyLibraryTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.solladex.pub.DigitalEditions.AppTestCase;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailHolder;

import it.taldalor.solladex.DatabaseDownloadQueue;
import it.taldalor.solladex.DatabaseMyLibrary;
import it.taldalor.solladex.download.ADownloadBook;
import it.taldalor.solladex.models.CollectionDetail;
import it.taldalor.solladex.models.objects.Book;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CollectionDetailLibraryTest extends AppTestCase {

	/** J21: a library tile opens its collection, the issues on the device first; the menu toggles edit mode */
	@Test
	public void libraryCollectionWithEditMode() throws Exception {
		// The sign-in and issue 1001 of collection 100 are recorded before the library opens, so
		// the library has a tile for the collection and the issue has something to read.
		signedIn();
		downloaded("100", "1001");
		Edicola edicola = library();
		row(edicola, R.id.collection_name, "The Morning Ledger").performClick();
		loaded(edicola);
		Toolbar toolbar = (Toolbar) edicola.findViewById(R.id.toolbar);
		assertEquals("The Morning Ledger", toolbar.getTitle().toString());
		// The grid's first child is the "New issues" header, so issue rows come after it.
		assertEquals("New issues", text(grid(edicola).getChildAt(0), R.id.item_text));
		View read = row(edicola, R.id.item_text, "The Morning Ledger 1 March 2024");
		assertEquals("Read", text(read, R.id.btn_preview));
		MenuItem edit = toolbar.getMenu().findItem(R.id.btn_edit);
		// Selecting the item as an options-panel feature stands in for a tap on the toolbar; the
		// same item switches between Edit and Done, so the second call below leaves edit mode.
		edicola.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, edit);
		assertEquals("Done", edit.getTitle().toString());
		// The row is fetched again after the toggle, so the check reads the view as it is bound in
		// edit mode.
		read = row(edicola, R.id.item_text, "The Morning Ledger 1 March 2024");
		assertEquals(View.VISIBLE, read.findViewById(R.id.btnDelete).getVisibility());
		View more = row(edicola, R.id.item_text, "The Morning Ledger 2 March 2024");
		// An issue that is not on the device shows no delete button in edit mode; its cover is
		// dimmed to exactly 0.5, since the delta is 0.
		assertEquals(0.5f, more.findViewById(R.id.item_cover).getAlpha(), 0);
		edicola.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, edit);
		assertEquals("Edit", edit.getTitle().toString());
		assertEquals(View.GONE, row(edicola, R.id.item_text, "The Morning Ledger 1 March 2024").findViewById(R.id.btnDelete).getVisibility());
	}

	/** The collection set again with every issue in the library: no row keeps the place of the "more" header or the offers */
	@Test
	public void setAgainWithEveryIssueArchived() throws Exception {
		launch();
		CollectionDetailLibraryAdapter adapter = new CollectionDetailLibraryAdapter(context(), true);
		CollectionDetail detail = collection("100");
		adapter.setCollectionDetail(detail);
		assertEquals(5, adapter.getItemCount());
		// The same detail object is changed and then set again, so the adapter has to count its
		// rows from the books as they are now.
		for (Book book : detail.getBooks())
			book.setArchived(true);
		adapter.setCollectionDetail(detail);
		// With every book archived the count drops from 5 to 4, and position 1 is already a BOOK
		// row.
		assertEquals(4, adapter.getItemCount());
		assertEquals(CollectionDetailHolder.TYPE.BOOK, adapter.getItemViewType(1));
	}

	/** Offline, the start opens the library, whose collection lists the issues on the device (LocalMerger) */
	@Test
	public void offlineTheDownloadedIssuesShow() throws Exception {
		signedIn();
		downloaded("100", "1001");
		// Stopping the server before launch makes the start run offline, so only what downloaded
		// recorded can be listed.
		server.stop();
		Edicola edicola = open(launch());
		loaded(edicola);
		row(edicola, R.id.collection_name, "The Morning Ledger").performClick();
		loaded(edicola);
		assertEquals(2, grid(edicola).getAdapter().getItemCount());
		assertEquals("Read", text(row(edicola, R.id.item_text, "The Morning Ledger 1 March 2024"), R.id.btn_preview));
	}

	/**
	 * J22: an issue deleted from the collection after the alert, the collection staying; then the
	 * whole collection deleted from the library's edit mode, its tile left dimmed
	 */
	@Test
	public void deleteAnIssueThenTheCollection() throws Exception {
		// Two issues of the collection are on the device, so deleting one of them must leave the
		// collection in the library.
		Edicola edicola = subscribed("100");
		downloaded("100", "1001", "1002");
		click(edicola, R.id.bar_mylibrary);
		loaded(edicola);
		row(edicola, R.id.collection_name, "The Morning Ledger").performClick();
		loaded(edicola);
		shadowOf(edicola).clickMenuItem(R.id.btn_edit);
		// The folder path is read before the delete, because afterwards issue 1002 is no longer in
		// DatabaseMyLibrary.
		String second = ADownloadBook.getFolderTimone(context(), DatabaseMyLibrary.getBookByID(context(), "1002"));

		row(edicola, R.id.item_text, "The Morning Ledger 2 March 2024").findViewById(R.id.btnDelete).performClick();
		AlertDialog alert = alert(null);
		assertEquals("Delete this issue from the device?", message(alert));
		// The negative button cancels the delete, so the folder must still exist.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(new File(second).exists());
		row(edicola, R.id.item_text, "The Morning Ledger 2 March 2024").findViewById(R.id.btnDelete).performClick();
		ok(alert(alert));
		assertFalse(new File(second).exists());
		assertFalse(DatabaseMyLibrary.isBookInLibrary(context(), "1002"));
		assertNull(DatabaseDownloadQueue.getBookById(context(), "1002"));
		assertTrue(DatabaseMyLibrary.isCollectionInLibrary(context(), "100"));
		// The deleted issue is still listed, but without a delete button.
		assertEquals(View.GONE, row(edicola, R.id.item_text, "The Morning Ledger 2 March 2024").findViewById(R.id.btnDelete).getVisibility());

		click(edicola, R.id.bar_mylibrary);
		loaded(edicola);
		shadowOf(edicola).clickMenuItem(R.id.btn_edit);
		row(edicola, R.id.collection_name, "The Morning Ledger").findViewById(R.id.btnDelete).performClick();
		alert = alert(null);
		assertEquals("Delete every downloaded issue of this title?", message(alert));
		ok(alert);
		// Deleting the title removes every issue's library entry, including 1001, and the
		// issues/ledger folder under the app's files directory.
		assertFalse(DatabaseMyLibrary.isCollectionInLibrary(context(), "100"));
		assertFalse(DatabaseMyLibrary.isBookInLibrary(context(), "1001"));
		assertFalse(new File(context().getFilesDir(), "issues/ledger").exists());
		View tile = row(edicola, R.id.collection_name, "The Morning Ledger");
		assertEquals(View.GONE, tile.findViewById(R.id.btnDelete).getVisibility());
		// The tile stays in the library, dimmed to 0.5 and with no delete button.
		assertEquals(0.5f, tile.findViewById(R.id.img_cover).getAlpha(), 0);
	}
}
