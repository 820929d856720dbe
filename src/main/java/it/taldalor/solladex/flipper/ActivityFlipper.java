package it.taldalor.solladex.flipper;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import it.taldalor.Params;
import it.taldalor.flipper.download.Downloader;
import it.taldalor.flipper.download.ProgressDownload;
import it.taldalor.flipper.pager.ClickEvents;
import it.taldalor.flipper.pager.FlipperAdapter;
import it.taldalor.flipper.pager.FlipperPager;
import it.taldalor.flipper.pager.FlipperSurface;
import it.taldalor.solladex.DatabaseMyLibrary;
import it.taldalor.solladex.download.ADownloadBook;
import it.taldalor.solladex.flipper.thumbnail.IThumbnailEvents;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.solladex.models.flipper.enrichments.Enrichment;
import it.taldalor.solladex.models.flipper.geometry.Geometry;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.hydra.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.network.NetworkUtility;

import java.io.File;
import java.util.LinkedList;

/**
 * Reader of the PDF editions: one page per FlipperPager position, or two-page spreads in landscape.
 * The XML timone comes from the book folder when the issue was downloaded, otherwise from the
 * server; a preview keeps only the book's preview pages. The Downloader fetches what is not on
 * disk yet and renders the low images, with its progress overlay.
 */
public class ActivityFlipper extends AFlipper implements IThumbnailEvents, ClickEvents, ViewPager.OnPageChangeListener
{
    private static final String TAG = "ActivityFlipper";

    private FlipperPager flipperPager;
    private FlipperAdapter flipperAdapter;
    /**
     * Page shown once the timone is ready: the one before a rotation, the bookmark's or the first.
     */
    private int startingPage;

    @Override
    protected void onCreate (final Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_flipper);
        onCreateCompleted ();

        flipperPager = (FlipperPager)findViewById (R.id.flipper_pager);
        flipperPager.addOnPageChangeListener (this);
        if (savedInstanceState != null)
        {
            startingPage = savedInstanceState.getInt (SAVE_CURRENT_POSITION);
        }
        else if (bookmark != null)
        {
            startingPage = bookmark.getPagina ();
        }

        if (getTimone () != null)
        {
            showTimone ();
        }
        else
        {
            loadTimone ();
        }
    }

    /**
     * On a thread: the timone saved by the download or the server's, then the enrichments and jump
     * areas downloaded with the issue. Without a timone the reader closes.
     */
    private void loadTimone ()
    {
        new Thread ()
        {
            @Override
            public void run ()
            {
                try
                {
                    File fileTimone = new File (ADownloadBook.getFolderTimone (ActivityFlipper.this, book) + "Timone.xml");
                    String xmlTimone = fileTimone.exists () ? FileUtility.readFromFile (fileTimone)
                            : NetworkUtility.post (Params.URL_KABOTO, KabotoHandler.getParamsTimone (ActivityFlipper.this, book));
                    final Timone timone = Timone.parseXml (collectionInfo, book, xmlTimone, preview ? getPreviewPages () : null);
                    File fileEnrichments = new File (timone.getPathEnrichments (ActivityFlipper.this));
                    if (fileEnrichments.exists ())
                    {
                        timone.setEnrichments (Enrichment.parse (fileEnrichments));
                        timone.setGeometries (Geometry.parse (fileEnrichments));
                    }
                    runOnUiThread (new Runnable ()
                    {
                        @Override
                        public void run ()
                        {
                            setTimone (timone);
                            showTimone ();
                        }
                    });
                }
                catch (Exception e)
                {
                    DSLog.e (TAG, "Timone non disponibile: " + e);
                    finish ();
                }
            }
        }.start ();
    }

    /**
     * The preview pages of the book, numbers separated by commas: "1,2".
     */
    private LinkedList<Integer> getPreviewPages ()
    {
        LinkedList<Integer> previewPages = new LinkedList<> ();
        for (String page : book.getPreviewPages ().split (","))
        {
            previewPages.add (Integer.parseInt (page.trim ()));
        }
        return previewPages;
    }

    private void showTimone ()
    {
        thumbnailContainer.setTimone (getTimone ());
        if (showThumbnail)
        {
            thumbnailContainer.showThumbnail (startingPage);
        }
        ProgressDownload.start (this, Downloader.getInstance (this, getTimone ()));
        reloadPageChange ();
    }

    /**
     * A new adapter, for the single-page setting, on the page shown before.
     */
    @Override
    public void reloadPageChange ()
    {
        int page = getCurrentPosition ();
        flipperAdapter = new FlipperAdapter (this, orientation);
        flipperAdapter.setTimone (getTimone ());
        flipperAdapter.setClickEvents (this);
        flipperPager.setAdapter (flipperAdapter);
        goToPage (page);
        updateBookmark ();
    }

    @Override
    protected int getCurrentPosition ()
    {
        return flipperAdapter == null ? startingPage : flipperAdapter.getRealPosition (flipperPager.getCurrentItem ());
    }

    @Override
    protected void goToPage (final int page)
    {
        // In spreads the cover is alone and page n is at position (n + 1) / 2.
        boolean spreads = orientation == Configuration.ORIENTATION_LANDSCAPE && flipperAdapter.allowSpreads ();
        int position = spreads ? (page + 1) / 2 : page;
        flipperPager.setStartingPosition (position);
        flipperPager.setCurrentItem (position, false);
    }

    /**
     * The bookmark on the shown pages, if any, goes to the adapter for the surfaces it builds and
     * to those already built: each shows its ribbon only if the bookmark is on its pages.
     */
    private void updateBookmark ()
    {
        int position = flipperPager.getCurrentItem ();
        int page = flipperAdapter.getRealPosition (position);
        boolean singlePage = flipperAdapter.isSinglePage (page, position);
        Bookmark current = null;
        for (Bookmark b : DatabaseMyLibrary.getBookmarks (this, book.getCode ()))
        {
            if (b.getPagina () == page || (!singlePage && b.getPagina () == page + 1))
            {
                current = b;
            }
        }
        flipperAdapter.setBookmark (current);
        for (int i = 0; i < flipperPager.getChildCount (); i++)
        {
            ((FlipperSurface)flipperPager.getChildAt (i)).updateBookmark (current);
        }
    }

    @Override
    protected void onResume ()
    {
        super.onResume ();
        // Back from ActivityBookmark the page may have gained or lost its bookmark.
        if (flipperAdapter != null)
        {
            updateBookmark ();
        }
    }

    @Override
    protected void onDestroy ()
    {
        super.onDestroy ();
        // After a rotation the new activity shows the same download's progress.
        if (!isChangingConfigurations ())
        {
            Downloader.destroyDownloader ();
        }
    }

    @Override
    public IThumbnailEvents getEvents ()
    {
        return this;
    }

    @Override
    public void onThumbnailClick (final Page page, final int position)
    {
        goToPage (position);
    }

    @Override
    public void onDoubleTap ()
    {
    }

    @Override
    public void onSingleTapUp ()
    {
        toggleThumbnail ();
    }

    @Override
    public void onJumpToPage (final int page)
    {
        goToPage (page - 1);
    }

    @Override
    public void onPageScrolled (final int position, final float positionOffset, final int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected (final int position)
    {
        updateBookmark ();
        thumbnailContainer.setCurrentPage (getCurrentPosition ());
    }

    @Override
    public void onPageScrollStateChanged (final int state)
    {
    }
}
