package it.taldalor.solladex.flipper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import it.taldalor.Params;
import it.taldalor.ServerTestCase;
import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.dsrelsfoglio.flipper.VideoEnabledWebView;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.hydra.R;
import it.taldalor.solladex.Database;
import it.taldalor.solladex.DatabaseDownloadQueue;
import it.taldalor.solladex.DatabaseMyLibrary;
import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.download.ADownloadBook;
import it.taldalor.solladex.download.DownloadQueue;
import it.taldalor.solladex.download.EDownloadStatus;
import it.taldalor.solladex.flipper.bookmark.ActivityBookmark;
import it.taldalor.solladex.flipper.share.ActivityShare;
import it.taldalor.solladex.flipper.thumbnail.ThumbnailAdapter;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.CollectionDetail;
import it.taldalor.solladex.models.CountryList;
import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.solladex.models.flipper.enrichments.Enrichment;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.utility.PDFUtility;
import it.taldalor.utility.WebChild;
import it.taldalor.utility.network.NetworkUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

/**
 * J26-J33: the readers, opened with the extras of Edicola.openFlipper on issues downloaded through
 * the queue (edition 1001: three pages, a link and a video on page 1, a gallery on page 3, a jump
 * area from page 1 to page 3; magazine 2001: three pages of articles, one on page 1, two on the
 * others), then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderTest extends ServerTestCase {

	private Context context;
	private ActivityController<? extends AFlipper> controller;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Robolectric's native graphics look up their JNI classes when a file is first decoded, and
		// fail to on any thread but the main one: the main thread does it before the reader's threads
		File image = new File(context.getCacheDir(), "image.jpg");
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(image));
		BitmapFactory.decodeFile(image.getPath());
		Database.initDB(context);
		SettingsHandler.setDefaultCountry(context, CallHandler.callRetry(context, Params.URL_KABOTO,
				KabotoHandler.getParamsCountries(context), CountryList.class));
	}

	@After
	public void closeReader() {
		// the reader's download ends with it; the single-page setting outlives the test's application
		if (controller != null)
			controller.pause().stop().destroy();
		Downloader.destroyDownloader();
		SettingsHandler.setSinglePage(context, false);
	}

	private void download(CollectionDetail collectionDetail, final Book book) throws Exception {
		DownloadQueue.addToDownloadQueue(context, collectionDetail.getInfo(), book);
		waitUntil(() -> DatabaseDownloadQueue.getBookById(context, book.getId()).getStatus() == EDownloadStatus.COMPLETATO.getValue());
	}

	/** The reader created with the extras of Edicola.openFlipper */
	private <T extends AFlipper> T create(Class<T> reader, CollectionInfo collectionInfo, Book book, Bookmark bookmark, boolean preview) {
		Intent intent = new Intent(context, reader).putExtra(AFlipper.COLLECTION_INFO, collectionInfo)
				.putExtra(AFlipper.BOOK, book).putExtra(AFlipper.PREVIEW, preview).putExtra(AFlipper.BOOKMARK, bookmark);
		ActivityController<T> created = Robolectric.buildActivity(reader, intent).create();
		controller = created;
		return created.get();
	}

	private <T extends AFlipper> T open(Class<T> reader, CollectionInfo collectionInfo, Book book, Bookmark bookmark, boolean preview) {
		T opened = create(reader, collectionInfo, book, bookmark, preview);
		controller.start().postCreate(null).resume().visible();
		return opened;
	}

	/** Edition 1001, downloaded, in its reader */
	private ActivityFlipper edition() throws Exception {
		CollectionDetail ledger = collection("100");
		Book edition = book(ledger, "1001");
		download(ledger, edition);
		return open(ActivityFlipper.class, ledger.getInfo(), edition, null, false);
	}

	/** A bookmark of edition 1001, as the reader's bookmarks screen saves it */
	private Bookmark bookmark(int page) {
		Bookmark bookmark = new Bookmark();
		bookmark.setPagina(page);
		bookmark.setTestata("ledger");
		bookmark.setEdizione("ledger0301");
		bookmark.setIssue("20240301");
		DatabaseMyLibrary.insertBookmark(context, bookmark);
		return bookmark;
	}

	/** Summit Trails of January 2024, downloaded, in its reader */
	private ActivityRsfoglio magazine() throws Exception {
		CollectionDetail summit = collection("200");
		Book magazine = book(summit, "2001");
		download(summit, magazine);
		return open(ActivityRsfoglio.class, summit.getInfo(), magazine, null, false);
	}

	private static FlipperPager pager(Activity flipper) {
		return (FlipperPager) flipper.findViewById(R.id.flipper_pager);
	}

	/** The surface at this pager position, once its pages are decoded and fitted in it */
	private static FlipperSurface shown(Activity flipper, final int position) throws Exception {
		final FlipperSurface[] shown = new FlipperSurface[1];
		waitUntil(() -> {
			ViewGroup pager = pager(flipper);
			for (int i = 0; i < pager.getChildCount(); i++) {
				FlipperSurface surface = (FlipperSurface) pager.getChildAt(i);
				if (surface.getPosition() == position && surface.getPage_rect_total() != null)
					shown[0] = surface;
			}
			return shown[0] != null;
		});
		return shown[0];
	}

	private static void touch(View view, long time, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static void tap(View view, long time, float x, float y) {
		touch(view, time, MotionEvent.ACTION_DOWN, x, y);
		touch(view, time + 50, MotionEvent.ACTION_UP, x, y);
	}

	/** Two taps, the second 200 ms after the first: within the double-tap window */
	private static void doubleTap(View view, float x, float y) {
		long time = SystemClock.uptimeMillis();
		tap(view, time, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		tap(view, time + 250, x, y);
	}

	/** A quick drag from right to left across the view */
	private static void swipe(View view) {
		long time = SystemClock.uptimeMillis();
		touch(view, time, MotionEvent.ACTION_DOWN, 300, 250);
		for (int i = 1; i <= 5; i++)
			touch(view, time + i * 10, MotionEvent.ACTION_MOVE, 300 - i * 50, 250);
		touch(view, time + 60, MotionEvent.ACTION_UP, 50, 250);
	}

	/** A frame drawn as the screen draws it: a surface computes its visible area in onDraw */
	private static void draw(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The word searched from the reader's bar; returns the list of the hits */
	private static RecyclerView search(Activity reader, String word) {
		EditText search = reader.findViewById(R.id.text_search);
		search.setText(word);
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return reader.findViewById(R.id.search_recyclerview);
	}

	private static void clickRow(RecyclerView list, int position) throws Exception {
		waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
		list.findViewHolderForAdapterPosition(position).itemView.performClick();
	}

	/** J26: the pages shown, zoomed with their detail; a zoomed page pans instead of turning */
	@Test
	public void editionPagesShownZoomedInDetailAndNotTurnedWhileZoomed() throws Exception {
		ActivityFlipper flipper = edition();
		FlipperPager pager = pager(flipper);
		FlipperSurface cover = shown(flipper, 0);
		assertEquals(3, pager.getAdapter().getCount());
		assertNotNull(cover.getPage_bitmap1());

		doubleTap(cover, 160, 250);
		// the double tap brings up no thumbnails, as a single tap would
		assertEquals(0, ((RecyclerView) flipper.findViewById(R.id.thumbnail_recyclerview)).getAdapter().getItemCount());
		waitUntil(() -> cover.getScale() == 2.5f);
		// the patch that the zoom asks for right after its last step finds no visible area yet:
		// nothing was drawn so far
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNull(cover.getPatch_bitmap1());
		draw(flipper);
		// zoomed, a swipe pans the page and the pager stays; the pan asks for the page's detail
		swipe(pager);
		assertEquals(0, pager.getCurrentItem());
		waitUntil(() -> cover.getPatch_bitmap1() != null);

		doubleTap(cover, 160, 250);
		assertEquals(1f, cover.getScale(), 0f);
		swipe(pager);
		assertEquals(1, pager.getCurrentItem());
		// a page whose bitmap was recycled is loaded again when drawn
		FlipperSurface second = shown(flipper, 1);
		second.getPage_bitmap1().recycle();
		draw(flipper);
		waitUntil(() -> second.getPage_bitmap1() != null && !second.getPage_bitmap1().isRecycled());
	}

	/** J26 in landscape: spreads, whose right page keeps its ribbon and enrichments, until single page is chosen */
	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsSpreadsWhoseRightPageWorksUntilSinglePageIsChosen() throws Exception {
		bookmark(2);
		ActivityFlipper flipper = edition();
		FlipperPager pager = pager(flipper);
		FlipperSurface spread = shown(flipper, 1);
		// the cover alone, then pages 2 and 3 side by side
		assertEquals(2, pager.getAdapter().getCount());
		assertFalse(spread.isSinglePage());
		assertNotNull(spread.getPage_bitmap2());
		// page 3, on the right, shows its ribbon, and its gallery opens its first item
		pager.setCurrentItem(1);
		assertTrue(spread.isHasBookmark());
		Enrichment gallery = spread.getEnrichmentsPage2().get(0);
		assertNull(spread.getEnrichmentsPage1());
		tap(spread, SystemClock.uptimeMillis(), (gallery.getIcon_left() + gallery.getIcon_right()) / 2, (gallery.getIcon_top() + gallery.getIcon_bottom()) / 2);
		Intent expected = WebChild.getIntent(flipper, "https://photos.example/gardens.jpg", "Garden photos");
		assertEquals(expected.getExtras().toString(), nextStarted(flipper).getExtras().toString());

		flipper.findViewById(R.id.btn_singlepage).performClick();
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(shown(flipper, 1).isSinglePage());
		flipper.findViewById(R.id.btn_singlepage).performClick();
		assertEquals(2, pager.getAdapter().getCount());
	}

	/** J27: a thumbnail opens its page */
	@Test
	public void thumbnailOpensItsPage() throws Exception {
		ActivityFlipper flipper = edition();
		FlipperSurface cover = shown(flipper, 0);
		// a tap on the page brings up the thumbnails
		tap(cover, SystemClock.uptimeMillis(), 160, 250);
		RecyclerView thumbnails = flipper.findViewById(R.id.thumbnail_recyclerview);
		clickRow(thumbnails, 2);
		assertEquals(2, pager(flipper).getCurrentItem());
	}

	/** J28, and J23's landing: bookmarks added and removed, shown as a ribbon, chosen to go back; offline, opened at one */
	@Test
	public void bookmarksToggledShownAsRibbonAndChosenToGoBack() throws Exception {
		ActivityFlipper flipper = edition();
		FlipperSurface cover = shown(flipper, 0);
		flipper.findViewById(R.id.btn_bookmark).performClick();
		ActivityBookmark bookmarks = Robolectric.buildActivity(ActivityBookmark.class, nextStarted(flipper)).setup().get();
		// the menu adds the reader's page, removes it, adds it again
		shadowOf(bookmarks).clickMenuItem(R.id.btn_bookmark);
		assertEquals(0, DatabaseMyLibrary.getBookmarks(context, "ledger0301").getFirst().getPagina());
		shadowOf(bookmarks).clickMenuItem(R.id.btn_bookmark);
		assertTrue(DatabaseMyLibrary.getBookmarks(context, "ledger0301").isEmpty());
		shadowOf(bookmarks).clickMenuItem(R.id.btn_bookmark);
		bookmarks.finish();
		controller.pause().resume();
		assertTrue(cover.isHasBookmark());

		// from page 3 the bookmark of page 1 brings the reader back there
		pager(flipper).setCurrentItem(2);
		flipper.findViewById(R.id.btn_bookmark).performClick();
		Intent toBookmarks = nextStarted(flipper);
		bookmarks = Robolectric.buildActivity(ActivityBookmark.class, toBookmarks).setup().get();
		clickRow((RecyclerView) bookmarks.findViewById(R.id.recyclerview), 0);
		shadowOf(flipper).receiveResult(toBookmarks, shadowOf(bookmarks).getResultCode(), shadowOf(bookmarks).getResultIntent());
		assertEquals(0, pager(flipper).getCurrentItem());

		// offline, book and collection from the library, as its bookmarks open the reader: the
		// timone saved with the issue, the pages rendered from its PDFs, the bookmark's page shown
		Bookmark third = bookmark(2);
		controller.pause().stop().destroy();
		server.stop();
		Book edition = DatabaseMyLibrary.getBook(context, "ledger0301");
		flipper = open(ActivityFlipper.class, DatabaseMyLibrary.getCollection(context, edition.getCollection()), edition, third, false);
		assertTrue(shown(flipper, 2).isHasBookmark());
		assertEquals(2, pager(flipper).getCurrentItem());
	}

	/** J29: the search lists the pages with the word, a hit opens its page */
	@Test
	public void searchFindsThePageAndTheHitOpensIt() throws Exception {
		ActivityFlipper flipper = edition();
		shown(flipper, 0);
		RecyclerView hits = search(flipper, "gard");
		// "gardens" is on page 3 only
		assertEquals(1, hits.getAdapter().getItemCount());
		clickRow(hits, 0);
		assertEquals(2, pager(flipper).getCurrentItem());
		assertEquals(View.GONE, hits.getVisibility());
		// a word on no page leaves the page in view
		search(flipper, "zebra");
		assertEquals(View.GONE, hits.getVisibility());
	}

	/** J30: the share popup with its book, and the publisher's pages */
	@Test
	public void shareOpensWithTheBook() throws Exception {
		ActivityFlipper flipper = edition();
		shown(flipper, 0);
		flipper.findViewById(R.id.btn_share).performClick();
		Intent share = nextStarted(flipper);
		assertEquals(ActivityShare.class.getName(), share.getComponent().getClassName());
		// without its book and collection the popup would close at once
		ActivityShare popup = Robolectric.buildActivity(ActivityShare.class, share).setup().get();
		assertFalse(popup.isFinishing());
		// the publisher's pages, followed in WebChild
		assertEquals(View.VISIBLE, popup.findViewById(R.id.container_follow).getVisibility());
		popup.findViewById(R.id.btn_followtwitter).performClick();
		assertEquals(WebChild.getIntent(popup, "https://twitter.com/themorningledger", "The Morning Ledger").getExtras().toString(),
				shadowOf(popup).getNextStartedActivity().getExtras().toString());
	}

	/** A page PDF opens only with its page's password: with another it gives no picture */
	@Test
	public void pagePdfRenderedOnlyWithItsPassword() throws Exception {
		CollectionDetail ledger = collection("100");
		Book edition = book(ledger, "1001");
		download(ledger, edition);
		Page page = new Page();
		page.setPgnum("1");
		page.setSecret("ledger0301p1");
		String pdf = page.getPathPDF(ADownloadBook.getFolderIssue(context, edition, "1"));
		Rect area = new Rect(0, 0, 42, 59);
		assertNotNull(PDFUtility.getPatch(page, pdf, area, area, 1));
		page.setSecret("ledger0301p2");
		assertNull(PDFUtility.getPatch(page, pdf, area, area, 1));
	}

	/** J31: a link opens its page, a jump area turns to its page */
	@Test
	public void linkOpensItsPageAndJumpAreaTurnsToItsPage() throws Exception {
		ActivityFlipper flipper = edition();
		FlipperSurface cover = shown(flipper, 0);
		Enrichment link = cover.getEnrichmentsPage1().get(0);
		assertEquals(Enrichment.LINK, link.getType_id());
		tap(cover, SystemClock.uptimeMillis(), (link.getIcon_left() + link.getIcon_right()) / 2, (link.getIcon_top() + link.getIcon_bottom()) / 2);
		Intent web = nextStarted(flipper);
		Intent expected = WebChild.getIntent(flipper, "https://weather.example/today", "Weather online");
		assertEquals(expected.getComponent(), web.getComponent());
		assertEquals(expected.getExtras().toString(), web.getExtras().toString());

		// the jump area, 0.1-0.4 across and 0.7-0.8 down page 1, goes to page 3
		Rect page = cover.getPage_rect1();
		tap(cover, SystemClock.uptimeMillis(), page.left + page.width() / 4, page.top + page.height() * 3 / 4);
		waitUntil(() -> pager(flipper).getCurrentItem() == 2);
	}

	/** J32: a magazine's articles; its contents links, thumbnails (shaped as their images) and search hits (at their article) */
	@Test
	public void magazineShowsArticlesWhoseLinksThumbnailsAndSearchTurnToTheirPage() throws Exception {
		ActivityRsfoglio reader = magazine();
		ViewPager pager = reader.findViewById(R.id.rsfoglio_pager);
		String folder = ADownloadBook.getFolderIssue(context, reader.getTimone().getBook(), "1");
		waitUntil(() -> pager.getChildCount() > 0);
		View cover = pager.getChildAt(0);
		// the cover page has one article: its HTML, images shown from data-original
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((VideoEnabledWebView) cover.findViewById(R.id.video_enabled_webview)).getLastLoadDataWithBaseURL();
		assertEquals("file:///" + folder + "1/1.html", loaded.baseUrl);
		assertTrue(loaded.data.contains("Article 1 on"));

		// a contents link as the webview hands it on: file:// and the folder's absolute path
		VideoEnabledWebView contents = cover.findViewById(R.id.video_enabled_webview);
		assertTrue(shadowOf(contents).getWebViewClient().shouldOverrideUrlLoading(contents, "file://" + folder + "3/1"));
		assertEquals(2, pager.getCurrentItem());

		// a double tap on an article brings up the thumbnails, also when one's file is missing
		assertTrue(new File(ThumbnailAdapter.getPathThumbnail(reader, reader.getTimone(), reader.getTimone().getPages().get(1))).delete());
		doubleTap(pager.getChildAt(0).findViewById(R.id.video_enabled_webview), 100, 100);
		RecyclerView thumbnails = reader.findViewById(R.id.thumbnail_recyclerview);
		waitUntil(() -> thumbnails.findViewHolderForAdapterPosition(2) != null);
		// the timone gives no page size: 90 x 128 images in items 100 wide
		View image = thumbnails.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.thumbnail_container);
		assertEquals(142, image.getLayoutParams().height);
		clickRow(thumbnails, 0);
		assertEquals(0, pager.getCurrentItem());

		// both articles of page 3 are on gardens: the second one is opened
		RecyclerView hits = search(reader, "gard");
		assertEquals(2, hits.getAdapter().getItemCount());
		clickRow(hits, 1);
		assertEquals(2, pager.getCurrentItem());
		final ViewGroup[] page = new ViewGroup[1];
		for (int i = 0; i < pager.getChildCount(); i++) {
			VideoEnabledWebView first = pager.getChildAt(i).findViewById(R.id.video_enabled_webview);
			if (shadowOf(first).getLastLoadDataWithBaseURL().baseUrl.endsWith("/3/1.html"))
				page[0] = (ViewGroup) pager.getChildAt(i);
		}
		// scrolled by one article: every article is as tall as the screen
		int article = reader.getResources().getDisplayMetrics().heightPixels;
		waitUntil(() -> page[0].getScrollY() == article);
		// and back to the first article with the other hit
		search(reader, "gard");
		clickRow(hits, 0);
		waitUntil(() -> page[0].getScrollY() == 0);
	}

	/** J33: a preview's pages downloaded under the progress overlay, and only the preview's */
	@Test
	public void previewPagesDownloadedUnderTheProgressOverlay() throws Exception {
		CollectionDetail ledger = collection("100");
		// priced, not bought, pages 1 and 2 of 4 in preview, nothing on disk
		Book priced = book(ledger, "1003");
		ActivityFlipper flipper = create(ActivityFlipper.class, ledger.getInfo(), priced, null, true);
		final List<String> overlay = new ArrayList<>();
		((ViewGroup) flipper.getWindow().getDecorView()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			@Override
			public void onChildViewAdded(View parent, View child) {
				if (child.findViewById(R.id.download_progress) != null)
					overlay.add("shown");
			}

			@Override
			public void onChildViewRemoved(View parent, View child) {
				if (child.findViewById(R.id.download_progress) != null)
					overlay.add("hidden");
			}
		});
		controller.start().postCreate(null).resume().visible();
		// the pages appear as their low images are rendered, the overlay goes when all are
		assertNotNull(shown(flipper, 1).getPage_bitmap1());
		waitUntil(() -> overlay.size() == 2);
		assertEquals("[shown, hidden]", overlay.toString());
		assertEquals(2, pager(flipper).getAdapter().getCount());
		String folder = ADownloadBook.getFolderIssue(context, priced, "1");
		Page third = new Page();
		third.setPgnum("3");
		assertFalse(new File(third.getPathPDF(folder)).exists());
	}

	/** J33: a page whose thumbnail the server lacks still lets the download complete */
	@Test
	public void downloadCompletesWhenAPageFails() throws Exception {
		CollectionDetail ledger = collection("100");
		Book priced = book(ledger, "1003");
		Timone timone = Timone.parseXml(ledger.getInfo(), priced, NetworkUtility.post(Params.URL_KABOTO, KabotoHandler.getParamsTimone(context, priced)), null);
		timone.getPages().get(1).setThumb("missing.jpg");
		Downloader downloader = Downloader.getInstance(context, timone);
		waitUntil(() -> downloader.getMaxProgress() > 0 && downloader.getProgress() == downloader.getMaxProgress() && !downloader.isStarted());
	}


}
