/*
 * Base screen for reading an issue's pages. It wires up the thumbnail strip, the share, bookmark
 * and single-page buttons, the in-issue search list and the toolbar, and it reads the collection,
 * book, preview flag and bookmark from the starting intent. Subclasses supply the page view
 * through getCurrentPosition, goToPage, reloadPageChange and getEvents, and they must call
 * onCreateCompleted once their layout is set. Search picks and bookmark results both end in
 * goToPage with a zero-based index. The Timone and the thumbnail open state are carried across
 * recreation in the saved-instance bundle.
 */
package it.taldalor.solladex.flipper;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.flipper.bookmark.ActivityBookmark;
import it.taldalor.solladex.flipper.search.SearchAdapter;
import it.taldalor.solladex.flipper.search.SearchResult;
import it.taldalor.solladex.flipper.share.ActivityShare;
import it.taldalor.solladex.flipper.thumbnail.IThumbnailEvents;
import it.taldalor.solladex.flipper.thumbnail.ThumbnailContainer;
import it.taldalor.solladex.models.flipper.Timone;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.hydra.R;
import it.taldalor.utility.AnimationUtils;

import java.util.LinkedList;

public abstract class AFlipper extends AppCompatActivity implements View.OnClickListener, SearchAdapter.SearchClick
{
    /**
     * Intent extra keys read in onCreateCompleted. A missing COLLECTION_INFO, BOOK or BOOKMARK
     * leaves its field null, and a missing PREVIEW leaves preview false.
     */
    public static final String COLLECTION_INFO = "COLLECTION_INFO";
    public static final String BOOK = "BOOK";
    public static final String PREVIEW = "PREVIEW";
    public static final String BOOKMARK = "BOOKMARK";

    /**
     * Saved-instance keys. This class writes TIMONE, SHOW_THUMBNAIL and CURRENT_POSITION, and
     * reads back only the first two, in onCreate.
     */
    protected static final String SAVE_ORIENTATION = "ORIENTATION";
    protected static final String SAVE_SHOW_THUMBNAIL = "SHOW_THUMBNAIL";
    protected static final String SAVE_SCROLLED_PAGES = "SCROLLED_PAGES";
    protected static final String SAVE_SINGLE_PAGE = "SINGLE_PAGE";
    protected static final String SAVE_TIMONE = "TIMONE";
    protected static final String SAVE_CURRENT_POSITION = "CURRENT_POSITION";

    /**
     * The search and the bookmark button both read this through getTimone, so setTimone must have
     * been called before either is used.
     */
    private Timone timone;

    protected ThumbnailContainer thumbnailContainer;
    protected RecyclerView searchRecyclerView;
    protected SearchAdapter searchAdapter;
    protected View appbarButtons;
    protected boolean showThumbnail = false;
    protected CollectionInfo collectionInfo;
    protected Book book;
    protected boolean preview;
    protected Bookmark bookmark;
    protected int orientation;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        // Only a recreated activity has a bundle, so on first start the Timone stays null until
        // setTimone is called.
        if (savedInstanceState != null)
        {
            showThumbnail = savedInstanceState.getBoolean (SAVE_SHOW_THUMBNAIL);
            timone = (Timone)savedInstanceState.getSerializable (SAVE_TIMONE);
        }
        orientation = getResources().getConfiguration ().orientation;
    }

    /**
     * Sets up the thumbnails, the buttons, the search, the toolbar and the values passed with the
     * intent.
     */
    public void onCreateCompleted ()
    {
        // Every view here is found with findViewById, so the subclass layout must already be set;
        // a missing view would fail on the first call made on it.
        thumbnailContainer = new ThumbnailContainer (this, (RecyclerView)findViewById (R.id.thumbnail_recyclerview));
        thumbnailContainer.setThumbnailEvents (getEvents ());

        appbarButtons = findViewById(R.id.appbar_buttons);
        findViewById (R.id.btn_share).setOnClickListener (this);
        findViewById (R.id.btn_bookmark).setOnClickListener (this);
        findViewById (R.id.btn_singlepage).setOnClickListener (this);

        // The search runs in the open issue and lists its pages over the reader until one is picked.
        searchAdapter = new SearchAdapter ();
        searchAdapter.setSearchClick (this);
        searchRecyclerView = (RecyclerView)findViewById (R.id.search_recyclerview);
        searchRecyclerView.setLayoutManager (new LinearLayoutManager (this));
        searchRecyclerView.setAdapter (searchAdapter);
        ((EditText)findViewById (R.id.text_search)).setOnEditorActionListener (new TextView.OnEditorActionListener ()
        {
            @Override
            public boolean onEditorAction (final TextView v, final int actionId, final KeyEvent event)
            {
                // Every action id is handled the same way, so any keyboard action key starts a
                // search, and returning true consumes the action.
                LinkedList<SearchResult> results = SearchResult.search (AFlipper.this, getTimone (), v.getText ().toString ());
                searchAdapter.setDataset (results);
                searchAdapter.notifyDataSetChanged ();
                // the list covers the page only when there are pages to pick
                searchRecyclerView.setVisibility (results.isEmpty () ? View.GONE : View.VISIBLE);
                return true;
            }
        });

        collectionInfo = (CollectionInfo)getIntent ().getSerializableExtra (COLLECTION_INFO);
        book = (Book)getIntent ().getSerializableExtra (BOOK);
        preview = getIntent ().getBooleanExtra (PREVIEW, false);
        bookmark = (Bookmark)getIntent ().getSerializableExtra (BOOKMARK);

        Toolbar toolbar = (Toolbar)findViewById (R.id.toolbar);
        if (toolbar != null)
        {
            toolbar.setTitleTextColor(ContextCompat.getColor (this, R.color.colorAccent));
            setSupportActionBar (toolbar);
        }

        // This is checked apart from the toolbar block, because a support action bar may exist
        // even when the layout has no toolbar.
        if (getSupportActionBar () != null)
        {
            getSupportActionBar ().setHomeButtonEnabled (true);
            getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        }
    }

    /**
     * Moves the appbar buttons and the action bar together. It needs appbarButtons from
     * onCreateCompleted, and it does nothing when there is no support action bar.
     */
    protected void hideActionBar (boolean hide)
    {
        if (getSupportActionBar () != null)
        {
            if (hide)
            {
                appbarButtons.setVisibility (View.GONE);
                getSupportActionBar ().hide ();
            }
            else
            {
                appbarButtons.setVisibility (View.VISIBLE);
                getSupportActionBar ().show ();
            }
        }
    }

    protected abstract int getCurrentPosition ();

    /**
     * Shows the page with this index in the Timone's pages.
     */
    protected abstract void goToPage (int page);

    /**
     * A tap on the page shows or hides the toolbar together with the thumbnails.
     */
    protected void toggleThumbnail ()
    {
        // The state is read before toggling. If the strip was open it is now closing, so the bar
        // hides; if it was closed, the bar shows. When toggleThumbnail returns false, the bar is
        // left as it is.
        boolean open = thumbnailContainer.isOpen ();
        if (thumbnailContainer.toggleThumbnail (getCurrentPosition ()))
        {
            hideActionBar (open);
        }
    }

    @Override
    public void onClick (final SearchResult searchResult)
    {
        // The list is hidden first so it does not cover the chosen page.
        searchRecyclerView.setVisibility (View.GONE);
        // Pages in the search database start at 1.
        goToPage (searchResult.getPage () - 1);
    }

    @Override
    protected void onActivityResult (final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult (requestCode, resultCode, data);
        // Only a bookmark picked in ActivityBookmark with RESULT_OK moves the reader. Its stored
        // page is already zero-based, so unlike search results no offset is subtracted.
        if (requestCode == ActivityBookmark.REQUEST_CODE && resultCode == RESULT_OK)
        {
            goToPage (((Bookmark)data.getSerializableExtra (ActivityBookmark.ARG_BOOKMARK)).getPagina ());
        }
    }

    public abstract void reloadPageChange ();

    @Override
    protected void onSaveInstanceState (final Bundle outState)
    {
        // Stores the container's live open state, which onCreate restores into showThumbnail. This
        // needs thumbnailContainer, so it relies on onCreateCompleted having run.
        outState.putSerializable (SAVE_TIMONE, timone);
        outState.putBoolean (SAVE_SHOW_THUMBNAIL, thumbnailContainer.isOpen ());
        outState.putInt (SAVE_CURRENT_POSITION, getCurrentPosition ());
        super.onSaveInstanceState (outState);
    }

    public void setTimone (final Timone timone)
    {
        this.timone = timone;
    }

    public Timone getTimone ()
    {
        return timone;
    }

    public abstract IThumbnailEvents getEvents ();

    @Override
    public void onClick(final View v) {
        int id = v.getId();

        AnimationUtils.fadeIn (v);
        if (id == R.id.btn_share)
        {
            startActivity (ActivityShare.getIntent (this, collectionInfo, book));
        }
        else if (id == R.id.btn_bookmark)
        {
            // Started for a result, so the picked bookmark comes back through onActivityResult
            // under the same REQUEST_CODE. The position passed in is the page ActivityBookmark
            // treats as current.
            startActivityForResult (ActivityBookmark.getIntent (this, getTimone().getBook(), getCurrentPosition ()), ActivityBookmark.REQUEST_CODE);
        }
        else if (id == R.id.btn_singlepage)
        {
            // Flips the stored single-page setting, then lets the subclass rebuild its pages with
            // the new value.
            SettingsHandler.setSinglePage (this, !SettingsHandler.isSinglePage (this));
            reloadPageChange ();
        }
    }
}
