package it.taldalor.solladex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.solladex.pub.DigitalEditions.AppTestCase;
import com.solladex.pub.DigitalEditions.R;

import it.taldalor.Params;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.solladex.download.DownloadQueue;
import it.taldalor.solladex.download.EDownloadStatus;
import it.taldalor.solladex.flipper.bookmark.ActivityBookmark;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.BookmarkResponse;
import it.taldalor.solladex.models.CollectionDetail;
import it.taldalor.solladex.models.ListBookmark;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.Bookmark;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;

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
		Bookmark other = new Bookmark();
		other.setTestata("ledger");
		other.setEdizione("ledger0302");
		other.setIssue("20240302");
		other.setPagina(1);
		HashMap<String, String> params = KabotoHandler.getParamsSaveBookmarks(context());
		params.put("bookmarks", new JSONArray().put(other.getJsonObject()).toString());
		CallHandler.call(context(), Params.URL_KABOTO, params, BookmarkResponse.class);
		CollectionDetail ledger = CallHandler.call(context(), Params.URL_KABOTO,
				KabotoHandler.getParamsCollectionDetail(context(), "100"), CollectionDetail.class);
		for (Book free : ledger.getBooks())
			if (free.getId().equals("1001"))
				DownloadQueue.addToDownloadQueue(context(), ledger.getInfo(), free);
		waitUntil(() -> DatabaseDownloadQueue.getBookById(context(), "1001").getStatus() == EDownloadStatus.COMPLETATO.getValue());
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
