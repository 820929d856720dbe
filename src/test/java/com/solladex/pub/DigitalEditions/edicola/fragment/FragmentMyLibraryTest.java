package com.solladex.pub.DigitalEditions.edicola.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.AppTestCase;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.fragment.info.FragmentInfo;
import com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary.ViewHolderItem;

import it.taldalor.Params;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.solladex.DatabaseDownloadQueue;
import it.taldalor.solladex.DatabaseMyLibrary;
import it.taldalor.solladex.download.DownloadQueue;
import it.taldalor.solladex.download.EDownloadStatus;
import it.taldalor.solladex.flipper.AFlipper;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.BookmarkResponse;
import it.taldalor.solladex.models.CollectionDetail;
import it.taldalor.solladex.models.ListBookmark;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
/**
 * My library (J20, J23, J24) in Edicola, against the content server; its helpers serve the
 * library collection's and the bookmark sync's tests too.
 */
public class FragmentMyLibraryTest extends AppTestCase {

	/** A bookmark that another install of the account saved on the server */
	public static void savedElsewhere(String edition, String issue, int page) throws Exception {
		Bookmark bookmark = new Bookmark();
		bookmark.setTestata("ledger");
		bookmark.setEdizione(edition);
		bookmark.setIssue(issue);
		bookmark.setPagina(page);
		HashMap<String, String> params = KabotoHandler.getParamsSaveBookmarks(context());
		params.put("bookmarks", new JSONArray().put(bookmark.getJsonObject()).toString());
		CallHandler.call(context(), Params.URL_KABOTO, params, BookmarkResponse.class);
	}

	/** The issue queued, as the store's download button queues it */
	public static void queued(String collection, String id) {
		CollectionDetail detail = collection(collection);
		DownloadQueue.addToDownloadQueue(context(), detail.getInfo(), book(detail, id));
	}

	/** The issues queued one after the other, each until it is in the library */
	public static void downloaded(String collection, String... books) throws Exception {
		for (final String id : books) {
			queued(collection, id);
			waitUntil(new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return DatabaseMyLibrary.isBookInLibrary(context(), id);
				}
			});
		}
	}

	/** Edicola started as the app starts it, its library tab tapped and loaded */
	public static Edicola library() throws Exception {
		Edicola edicola = open(launch());
		click(edicola, R.id.bar_mylibrary);
		loaded(edicola);
		return edicola;
	}

	/** The shown screen's list, laid out tall enough to hold every row */
	public static RecyclerView grid(Edicola edicola) {
		shadowOf(Looper.getMainLooper()).idle();
		RecyclerView grid = (RecyclerView) edicola.findViewById(R.id.recyclerview);
		grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 480, 4000);
		return grid;
	}

	/** The row of the list that shows the text */
	public static View row(Edicola edicola, int id, String text) {
		RecyclerView list = grid(edicola);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView view = (TextView) list.getChildAt(i).findViewById(id);
			if (view != null && view.getText().toString().equals(text))
				return list.getChildAt(i);
		}
		throw new AssertionError("no row " + text);
	}

	/** J20: the titles bought and downloaded, their tabs and badges; the last tile leads to the store */
	@Test
	public void myLibrary() throws Exception {
		Edicola edicola = subscribed("200");
		downloaded("100", "1001");
		click(edicola, R.id.bar_mylibrary);
		loaded(edicola);

		// the title bought, new, and the one downloaded, with its size
		assertEquals(View.VISIBLE, edicola.findViewById(R.id.bar_badge).getVisibility());
		RecyclerView grid = grid(edicola);
		assertEquals(4, grid.getAdapter().getItemCount());
		assertEquals("Summit Trails", text(grid.getChildAt(1), R.id.collection_name));
		assertEquals(View.VISIBLE, grid.getChildAt(1).findViewById(R.id.img_newcollection).getVisibility());
		assertEquals("The Morning Ledger", text(grid.getChildAt(2), R.id.collection_name));
		assertTrue(text(grid.getChildAt(2), R.id.collection_size).matches("0\\.\\d+ MB"));
		View tabs = grid.getChildAt(0);
		assertEquals("2", text(tabs.findViewById(R.id.btn_mylibrary), R.id.number_text));
		assertEquals("1", text(tabs.findViewById(R.id.btn_mylibrary), R.id.notification_text));
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.btn_news).getVisibility());
		assertEquals(View.VISIBLE, tabs.findViewById(R.id.btn_bookmark).getVisibility());

		// the last tile leads to the store, its holder recycled and bound again
		((ViewHolderItem) grid.getChildViewHolder(grid.getChildAt(3))).onViewRecycled();
		grid.getAdapter().bindViewHolder(grid.getChildViewHolder(grid.getChildAt(3)), 3);
		grid.getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edicola.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentFeatured);
	}

	/** J23: a bookmark, which the start brought from the server, opened in the reader, then deleted there too */
	@Test
	public void bookmarks() throws Exception {
		signedIn();
		downloaded("100", "1001");
		savedElsewhere("ledger0301", "20240301", 2);
		Edicola edicola = library();
		grid(edicola).getChildAt(0).findViewById(R.id.btn_bookmark).performClick();
		View row = row(edicola, R.id.text_description, "The Morning Ledger 1 March 2024, page 3");
		row.performClick();
		Intent reader = shadowOf(edicola).getNextStartedActivity();
		assertEquals(2, ((Bookmark) reader.getSerializableExtra(AFlipper.BOOKMARK)).getPagina());
		assertEquals("ledger0301", ((Book) reader.getSerializableExtra(AFlipper.BOOK)).getCode());
		// the News rows, in the holders the bookmark left, open nothing
		grid(edicola).getChildAt(0).findViewById(R.id.btn_news).performClick();
		row(edicola, R.id.text_description, "The Morning Ledger of 1 March is out, free to read.").performClick();
		assertNull(shadowOf(edicola).getNextStartedActivity());
		grid(edicola).getChildAt(0).findViewById(R.id.btn_bookmark).performClick();

		shadowOf(edicola).clickMenuItem(R.id.btn_edit);
		row(edicola, R.id.text_description, "The Morning Ledger 1 March 2024, page 3").findViewById(R.id.btn_delete).performClick();
		AlertDialog alert = alert(null);
		assertEquals("Delete this bookmark?", message(alert));
		ok(alert);
		assertEquals(1, grid(edicola).getAdapter().getItemCount());
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return CallHandler.call(context(), Params.URL_KABOTO, KabotoHandler.getParamsGetBookmarks(context()), ListBookmark.class).size() == 0;
			}
		});
	}

	/** J24: the news from the server, unread until the News tab shows them, then read for good */
	@Test
	public void news() throws Exception {
		signedIn();
		Edicola edicola = library();
		View news = grid(edicola).getChildAt(0).findViewById(R.id.btn_news);
		assertEquals("3", text(news, R.id.number_text));
		assertEquals("3", text(news, R.id.notification_text));
		news.performClick();
		assertEquals(4, grid(edicola).getAdapter().getItemCount());
		row(edicola, R.id.text_description, "New in Leisure: Summit Trails.");

		// the next start brings the server's list again: what was read stays read
		edicola = library();
		news = grid(edicola).getChildAt(0).findViewById(R.id.btn_news);
		assertEquals(View.INVISIBLE, news.findViewById(R.id.notification_text).getVisibility());
	}

	/**
	 * A title new to the library has its tile from the moment its issue is queued; a download's
	 * progress reaches the tile of its collection, then its size
	 */
	@Test
	public void downloadProgressInItsTile() throws Exception {
		final Edicola edicola = subscribed("200");
		// the deploy files held back, so that the free title's issue stays in the queue
		ServerSocket held = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String deploy = Params.URL_DEPLOY;
		Params.URL_DEPLOY = "http://127.0.0.1:" + held.getLocalPort() + "/";
		queued("101", "1011");
		click(edicola, R.id.bar_mylibrary);
		loaded(edicola);
		assertEquals(View.VISIBLE, row(edicola, R.id.collection_name, "Evening Courier").findViewById(R.id.progressbar).getVisibility());
		held.close();
		Params.URL_DEPLOY = deploy;
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return DatabaseDownloadQueue.getBookById(context(), "1011").getStatus() == EDownloadStatus.NON_IN_CODA.getValue();
			}
		});

		assertEquals("", text(row(edicola, R.id.collection_name, "Summit Trails"), R.id.collection_size));
		queued("200", "2002");
		final boolean[] progress = new boolean[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				View tile = row(edicola, R.id.collection_name, "Summit Trails");
				progress[0] |= tile.findViewById(R.id.progressbar).getVisibility() == View.VISIBLE;
				return text(tile, R.id.collection_size).endsWith(" MB");
			}
		});
		assertTrue(progress[0]);
		View tile = row(edicola, R.id.collection_name, "Summit Trails");
		assertEquals(View.GONE, tile.findViewById(R.id.progressbar).getVisibility());
		assertEquals(6, ((ProgressBar) tile.findViewById(R.id.progressbar)).getMax());
		// a download of more files than the bar's maximum
		ViewHolderItem holder = (ViewHolderItem) grid(edicola).getChildViewHolder(tile);
		CollectionInfo summit = holder.getCollectionInfo();
		summit.setMaxProgress(300);
		summit.setProgress(150);
		holder.updateProgress();
		assertEquals(150, ((ProgressBar) tile.findViewById(R.id.progressbar)).getProgress());
	}

	/** Without an account: no News nor Bookmarks, the profile link opens the info; a pull stretches the header */
	@Test
	public void headerOfAnAnonymousUser() throws Exception {
		Activity login = open(launch());
		click(login, R.id.btn_joinnow);
		Edicola edicola = open(shadowOf(login).getNextStartedActivity());
		click(edicola, R.id.bar_mylibrary);
		loaded(edicola);
		RecyclerView grid = grid(edicola);
		View header = grid.getChildAt(0);
		assertEquals(View.GONE, header.findViewById(R.id.btn_news).getVisibility());
		assertEquals(View.GONE, header.findViewById(R.id.btn_bookmark).getVisibility());

		View container = header.findViewById(R.id.header_container);
		int padding = container.getPaddingBottom();
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, 300, 0));
		assertTrue(container.getPaddingBottom() > padding);
		grid.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(padding, container.getPaddingBottom());
		// a pull whose gesture is cancelled
		grid.dispatchTouchEvent(MotionEvent.obtain(30, 30, MotionEvent.ACTION_DOWN, 5, 5, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(30, 40, MotionEvent.ACTION_MOVE, 5, 300, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(30, 50, MotionEvent.ACTION_CANCEL, 5, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(padding, container.getPaddingBottom());

		header.findViewById(R.id.btn_login).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edicola.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentInfo);
	}
}
