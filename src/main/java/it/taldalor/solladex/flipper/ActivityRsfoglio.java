package it.taldalor.solladex.flipper;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;

import it.taldalor.flipper.dsrelsfoglio.flipper.VideoEnabledWebView;
import it.taldalor.flipper.dsrelsfoglio.flipper.WebViewPagerListAdapter;
import it.taldalor.flipper.dsrelsfoglio.flipper.WebviewPagerAdapter;
import it.taldalor.solladex.download.ADownloadBook;
import it.taldalor.solladex.flipper.search.SearchResult;
import it.taldalor.solladex.flipper.thumbnail.IThumbnailEvents;
import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.hydra.R;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;

/**
 * Reader of the magazines: one page per ViewPager position, its articles one under the other in a
 * VideoEnabledWebScroll. The timone is the Timone.json saved by the download, so only a downloaded
 * issue opens; without it the reader closes.
 */
public class ActivityRsfoglio extends AFlipper implements IThumbnailEvents, WebViewPagerListAdapter.OnTocCalledListener, VideoEnabledWebView.OnDoubleTapListener
{
    private static final String TAG = "ActivityRsfoglio";

    private ViewPager viewPager;
    private WebviewPagerAdapter webviewPagerAdapter;

    @Override
    protected void onCreate (final Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_rsfoglio);
        onCreateCompleted ();
        // One page per screen: there are no spreads to turn off.
        findViewById (R.id.btn_singlepage).setVisibility (View.GONE);

        if (getTimone () == null)
        {
            try
            {
                Timone timone = Timone.parse (FileUtility.readFromFile (ADownloadBook.getFolderTimone (this, book) + "Timone.json"));
                timone.setBook (book);
                timone.setCollectionInfo (collectionInfo);
                setTimone (timone);
            }
            catch (Exception e)
            {
                DSLog.e (TAG, "Timone non disponibile: " + e);
                finish ();
                return;
            }
        }
        thumbnailContainer.setTimone (getTimone ());

        // Every article is as tall as the screen, so the scroller snaps one article at a time.
        DisplayMetrics displayMetrics = getResources ().getDisplayMetrics ();
        webviewPagerAdapter = new WebviewPagerAdapter (findViewById (R.id.video_layout), displayMetrics.widthPixels, displayMetrics.heightPixels);
        webviewPagerAdapter.setTimone (getTimone ());
        webviewPagerAdapter.setOnTocCalledListener (this);
        webviewPagerAdapter.setOnDoubleTapListener (this);
        viewPager = (ViewPager)findViewById (R.id.rsfoglio_pager);
        viewPager.setAdapter (webviewPagerAdapter);
        if (savedInstanceState != null)
        {
            goToPage (savedInstanceState.getInt (SAVE_CURRENT_POSITION));
        }
        else if (bookmark != null)
        {
            goToPage (bookmark.getPagina ());
        }
        if (showThumbnail)
        {
            thumbnailContainer.showThumbnail (getCurrentPosition ());
        }
    }

    @Override
    protected int getCurrentPosition ()
    {
        return viewPager.getCurrentItem ();
    }

    @Override
    protected void goToPage (final int page)
    {
        viewPager.setCurrentItem (page, false);
    }

    /**
     * Nothing to change: a magazine shows one page at a time in any orientation.
     */
    @Override
    public void reloadPageChange ()
    {
    }

    /**
     * page and article as the contents links and the search name them: numbers from 1, article
     * -1 when only the page is named.
     */
    @Override
    public void onTocCalled (final int page, final int article)
    {
        webviewPagerAdapter.setSelectedPage (page - 1);
        webviewPagerAdapter.setSelectedArticle (article == -1 ? -1 : article - 1);
        goToPage (page - 1);
        webviewPagerAdapter.notifyDataSetChanged ();
    }

    @Override
    public void onClick (final SearchResult searchResult)
    {
        super.onClick (searchResult);
        onTocCalled (searchResult.getPage (), searchResult.getArticle ());
    }

    @Override
    public void onDoubleTap ()
    {
        toggleThumbnail ();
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
}
