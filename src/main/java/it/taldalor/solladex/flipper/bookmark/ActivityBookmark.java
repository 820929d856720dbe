/*
 * Lists the stored bookmarks of one book and lets the reader add or remove a bookmark for the page
 * it was opened on. The book and current page arrive as extras built by getIntent. loadList reads
 * the bookmarks from DatabaseMyLibrary, hands them to BookmarkAdapter and sets the menu icon. The
 * menu button toggles the bookmark for the current page, reloads the list and starts an upload.
 * Tapping a listed bookmark returns it as the activity result and closes the screen.
 */
package it.taldalor.solladex.flipper.bookmark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import it.taldalor.solladex.DatabaseMyLibrary;
import it.taldalor.solladex.HandlerBookmark;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.hydra.R;
import it.taldalor.utility.SimpleDividerItemDecoration;

import java.util.LinkedList;

public class ActivityBookmark extends AppCompatActivity implements BookmarkAdapter.BookmarkClick
{
    /**
     * Callers pass this to startActivityForResult and compare it in onActivityResult.
     */
    public static final int REQUEST_CODE = 3001;

    private static final String ARG_BOOK = "ARG_BOOK";
    private static final String ARG_CURRENT_PAGE = "ARG_CURRENT_PAGE";
    /**
     * Public because the caller reads the picked bookmark from the result intent under this key.
     */
    public static final String ARG_BOOKMARK = "ARG_BOOKMARK";

    private Book book;
    private int currentPage;
    private LinkedList<Bookmark> bookmarks;

    private RecyclerView recyclerView;
    private BookmarkAdapter bookmarkAdapter;
    /**
     * Set as a side effect of isBookmark to the bookmark on the current page. The delete branch
     * relies on isBookmark having just run.
     */
    private Bookmark currentBookmark;

    private MenuItem menuItem;

    public static Intent getIntent (final Context context, final Book book, final int currentPage)
    {
        Intent intent = new Intent (context, ActivityBookmark.class);
        intent.putExtra (ARG_CURRENT_PAGE, currentPage);
        intent.putExtra (ARG_BOOK, book);
        return intent;
    }

    @Override
    protected void onCreate (final Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        getWindow ().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                              WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView (R.layout.activity_bookmark);

        Toolbar toolbar = (Toolbar)findViewById (R.id.toolbar);

        if (toolbar != null)
        {
            setSupportActionBar (toolbar);

            if (getSupportActionBar () != null)
            {
                getSupportActionBar ().setTitle ("");
                getSupportActionBar ().setHomeButtonEnabled (true);
                getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
            }
        }

        recyclerView = (RecyclerView)findViewById (R.id.recyclerview);
        bookmarkAdapter = new BookmarkAdapter ();
        bookmarkAdapter.setBookmarkClick (this);
        recyclerView.setAdapter (bookmarkAdapter);
        recyclerView.addItemDecoration (new SimpleDividerItemDecoration (this));
        recyclerView.setLayoutManager (new LinearLayoutManager (this));

        book = (Book)getIntent ().getSerializableExtra (ARG_BOOK);
        // Defaults to -1 when the extra is missing, so only a stored page of -1 would then count
        // as current.
        currentPage = getIntent ().getIntExtra (ARG_CURRENT_PAGE, -1);

        overridePendingTransition (R.anim.move_in_right, R.anim.move_in_right);

        loadList ();
    }

    private void loadList ()
    {
        // Reloaded from the database after every add or remove, so the list and the icon follow
        // what is stored.
        bookmarks = DatabaseMyLibrary.getBookmarks (this, book.getCode ());
        bookmarkAdapter.setDataset (bookmarks);
        bookmarkAdapter.setCurrentPage (currentPage);
        bookmarkAdapter.notifyDataSetChanged ();
        // If the menu is not created yet, menuItem is null and this does nothing;
        // onCreateOptionsMenu repeats the check once the menu exists.
        setMenuItem (isBookmark ());
    }

    /**
     * Stops at the first bookmark whose page equals currentPage, so with duplicates on one page
     * only that first one is picked. When none matches, currentBookmark keeps its old value.
     */
    private boolean isBookmark ()
    {
        if (bookmarks != null)
        {
            for (Bookmark bookmark : bookmarks)
            {
                if (bookmark.getPagina () == currentPage)
                {
                    currentBookmark = bookmark;
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public View onCreateView(final String name, final Context context, final AttributeSet attrs)
    {
        return super.onCreateView (name, context, attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater ().inflate (R.menu.activity_bookmark, menu);
        menuItem = menu.findItem (R.id.btn_bookmark);
        setMenuItem (isBookmark ());
        return true;
    }

    private void setMenuItem (final boolean bookmark)
    {
        if (menuItem != null)
        {
            if (bookmark)
            {
                menuItem.setIcon (ContextCompat.getDrawable (this, R.drawable.ic_bookmark_remove));
            }
            else
            {
                menuItem.setIcon (ContextCompat.getDrawable (this, R.drawable.ic_bookmark_add));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        if (item.getItemId () == android.R.id.home)
        {
            finish();
        }
        else if (item.getItemId() == R.id.btn_bookmark)
        {
            // Deletes the current page's bookmark if there is one. Otherwise it stores a new one
            // built from the book's collection code, code, issue and name.
            if (isBookmark ())
            {
                DatabaseMyLibrary.deleteBookmark (this, currentBookmark.getId ());
            }
            else
            {
                Bookmark bookmark = new Bookmark ();
                bookmark.setPagina (currentPage);
                bookmark.setTestata (book.getCollectionCode ());
                bookmark.setEdizione (book.getCode ());
                bookmark.setIssue (book.getIssue ());
                bookmark.setDescrizione (book.getName ());
                DatabaseMyLibrary.insertBookmark (this, bookmark);
            }
            loadList ();
            // After every toggle, this book's bookmarks are also uploaded asynchronously, without
            // waiting for the result.
            HandlerBookmark.uploadBookmarksAsync (this, book.getCode ());
        }
        // Home is already handled by finish above, but the value from super is still returned for
        // both items.
        return super.onOptionsItemSelected (item);
    }

    @Override
    public void finish ()
    {
        super.finish ();
        // Applied after super.finish so the closing transition uses the move-out animation.
        overridePendingTransition (R.anim.move_out_right, R.anim.move_out_right);
    }

    @Override
    public void onClick (final Bookmark bookmark)
    {
        // The result carries the chosen bookmark, whose page AFlipper passes straight to goToPage.
        Intent intent = new Intent ();
        intent.putExtra (ARG_BOOKMARK, bookmark);

        setResult (Activity.RESULT_OK, intent);
        finish ();
    }
}
