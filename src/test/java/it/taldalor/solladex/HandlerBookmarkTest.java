package it.taldalor.solladex;

import static com.solladex.pub.DigitalEditions.edicola.fragment.FragmentMyLibraryTest.downloaded;
import static com.solladex.pub.DigitalEditions.edicola.fragment.FragmentMyLibraryTest.savedElsewhere;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.solladex.pub.DigitalEditions.AppTestCase;
import com.solladex.pub.DigitalEditions.R;

import it.taldalor.Params;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.solladex.flipper.bookmark.ActivityBookmark;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.ListBookmark;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.Bookmark;

import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HandlerBookmarkTest extends AppTestCase {

	/**
	 * J39: a bookmark added in the reader goes to the server beside those of the account's other
	 * issues, and comes back at the next start; a start offline keeps it
	 */
	@Test
	public void bookmarkComesBackAtTheNextStart() throws Exception {
		signedIn();
		// made on another install, on an issue not downloaded here
		savedElsewhere("ledger0302", "20240302", 1);
		downloaded("100", "1001");
		Book book = DatabaseMyLibrary.getBook(context(), "ledger0301");

		ActivityBookmark bookmarks = Robolectric.buildActivity(ActivityBookmark.class, ActivityBookmark.getIntent(context(), book, 2)).setup().get();
		shadowOf(bookmarks).clickMenuItem(R.id.btn_bookmark);
		waitUntil(() -> CallHandler.call(context(), Params.URL_KABOTO, KabotoHandler.getParamsGetBookmarks(context()), ListBookmark.class).size() == 2);

		// what the start finds is the server's copy alone
		DatabaseMyLibrary.deleteBookmarks(context());
		launch();
		LinkedList<Bookmark> list = DatabaseMyLibrary.getBookmarks(context(), "ledger0301");
		assertEquals(1, list.size());
		assertEquals(2, list.getFirst().getPagina());

		server.stop();
		launch();
		assertEquals(1, DatabaseMyLibrary.getBookmarks(context(), "ledger0301").size());
	}
}
