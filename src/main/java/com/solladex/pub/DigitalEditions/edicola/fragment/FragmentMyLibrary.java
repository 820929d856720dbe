/*
 * Shows the user's library. Downloaded collections appear in a two-column grid, while news and
 * bookmarks appear in a single list, chosen by the ESelectedItem the adapter reports back.
 * getResultCall fetches MyLibrary from the Kaboto URL, flags each collection that has a book in
 * the inbox as new, stores the collections in DatabaseMyLibrary and returns the grouped list for
 * the last logged-in user. beforeInit loads pushes and counts and fills in each collection's
 * archive state, download status and size on disk. initView then passes all of it to
 * AdapterMyLibrary. The static delete helpers remove files first, then database rows, and run
 * their callback only when both steps succeed.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solladex.pub.DigitalEditions.FragmentThread;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.Edicola;
import com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary.AdapterMyLibrary;
import com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary.ESelectedItem;
import com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary.IOverscrollEvents;
import com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary.ISelectionEvents;
import com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary.RecyclerViewOverscroll;

import it.taldalor.DSApplication;
import it.taldalor.Params;
import it.taldalor.solladex.DatabaseDownloadQueue;
import it.taldalor.solladex.DatabaseMyLibrary;
import it.taldalor.solladex.HandlerPush;
import it.taldalor.solladex.SettingsHandler;
import it.taldalor.solladex.controls.WebchildProfile;
import it.taldalor.solladex.download.DownloadBook;
import it.taldalor.solladex.download.EDownloadStatus;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.Login;
import it.taldalor.solladex.models.MyLibrary;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.Push;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The adapter calls back into this fragment through both interfaces: setOvescroll, selectedItem
 * and selectedProfile.
 */
public class FragmentMyLibrary extends FragmentThread implements IOverscrollEvents, ISelectionEvents
{
    /**
     * Bundle keys under which onSaveInstanceState stores the bookmark and push lists.
     */
    public static final String SAVE_BOOKMARK = "SAVE_BOOKMARK";
    public static final String SAVE_PUSHES = "SAVE_PUSHES";
    public static final String TAG = "MyLibrary";
    private RecyclerViewOverscroll recyclerView;
    private AdapterMyLibrary adapterMyLibrary;
    private View loaderContainer;
    /**
     * beforeInit first sets this from DatabaseDownloadQueue.getCountReadBook.
     * getCollectionInfosSize then replaces it with the number of collections flagged new, but only
     * when the data set is non-null.
     */
    private int newCollections;
    private LinkedList<Bookmark> bookmarks;
    private LinkedList<Push> pushes;
    private int unreadPushes;
    /**
     * Survives view re-creation, so setLayoutManager restores the same grid or list. The default
     * MYLIBRARY gives the grid.
     */
    private ESelectedItem selectedItem = ESelectedItem.MYLIBRARY;
    /**
     * Written by getResultCall and handed to the Edicola activity in initView.
     */
    private boolean hasNewCollection;

    public static FragmentMyLibrary newInstance()
    {
        return new FragmentMyLibrary();
    }

    @Override
    public void onDestroyView()
    {
        // Each reference is null-checked, so teardown tolerates fields that were never set or are
        // already cleared.
        if(recyclerView != null)
        {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }

        if(adapterMyLibrary != null)
        {
            adapterMyLibrary.onDestroy();
            adapterMyLibrary = null;
        }

        if (bookmarks != null)
        {
            bookmarks.clear();
            bookmarks = null;
        }

        if (pushes != null)
        {
            pushes.clear();
            pushes = null;
        }

        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container,savedInstanceState);
        CURRENT_STACK = TAG;
        View view = inflater.inflate(R.layout.activity_edicola_mylibrary, container, false);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        final AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        appCompatActivity.setSupportActionBar(toolbar);
        if (appCompatActivity.getSupportActionBar() != null)
        {
            appCompatActivity.getSupportActionBar().setTitle(R.string.ME_NAVBAR_TITLE_TEXT);
        }

        loaderContainer = view.findViewById(R.id.loaderContainer);
        adapterMyLibrary = new AdapterMyLibrary(getContext());
        adapterMyLibrary.setEvents(this);
        // The adapter is seeded with the data set held at view creation. initView sets it again
        // together with the counts.
        adapterMyLibrary.setCollectionInfos((LinkedList<CollectionInfo>) getDataSet());
        adapterMyLibrary.setSelectedItem(selectedItem);
        adapterMyLibrary.setEdicolaEvents(getEvents());
        recyclerView = (RecyclerViewOverscroll) view.findViewById(R.id.recyclerview);
        recyclerView.setAdapter(adapterMyLibrary);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        adapterMyLibrary.setOverscrollEvents(this);
        ((SimpleItemAnimator)recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        setLayoutManager();
        setHasOptionsMenu(true);
        DSApplication.sendScreen(getContext(), "My Library");
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.btn_info)
        {
            if (getEvents() != null)
            {
                getEvents().openInfo();
            }
        }
        else if (item.getItemId() == R.id.btn_edit)
        {
            // The edit mode flips. For example, if the adapter is not editing, enableEdit becomes
            // true and the item's title switches to the done text.
            boolean enableEdit = !adapterMyLibrary.isEdit();
            item.setTitle(enableEdit ? R.string.MYLIBRARY_SELECTION_DONE_TEXT : R.string.MYLIBRARY_SELECTION_EDIT_TEXT);
            adapterMyLibrary.setEdit(enableEdit);
        }
        else if (item.getItemId() == R.id.btn_search)
        {
            getEvents().openSearch();
        }

        // Every branch falls through to super, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.fragment_mylibrary, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void initLoader()
    {
    }

    @Override
    protected void beforeInit()
    {
        pushes = HandlerPush.getPush(getContext());
        unreadPushes = HandlerPush.getCountUnreadPush(getContext());
        newCollections = DatabaseDownloadQueue.getCountReadBook(getContext());
        // The collections currently held are annotated in place with archive state, download
        // status and size.
        getCollectionInfosSize(getContext(), (LinkedList<CollectionInfo>) getDataSet());
    }

    @Override
    protected LinkedList<CollectionInfo> getResultCall()
    {
        // Reset before each fetch, so the flag reflects only this response.
        hasNewCollection = false;
        Context context = getActivity();
        MyLibrary myLibrary = CallHandler.callCached(context,
                Params.URL_KABOTO, KabotoHandler.getParamsMyLibrary(context), MyLibrary.class);
        // Runs before the null check, so it happens even when the fetch returns nothing.
        DatabaseMyLibrary.clearLibraryTemp(context);
        // Only the collection list is checked. The inbox is iterated directly, so it must also be
        // non-null here.
        if (myLibrary != null && myLibrary.getCollectionInfos() != null)
        {
            // Holds the distinct collection ids of inbox books. Inbox books in collections A, A
            // and B give [A, B].
            LinkedList<String> collectionsID = new LinkedList<>();
            Iterator<Book> iteratorInbox = myLibrary.getInbox().iterator();
            while (iteratorInbox.hasNext())
            {
                Book book = iteratorInbox.next();
                if (!collectionsID.contains(book.getCollection()))
                {
                    collectionsID.add(book.getCollection());
                }
            }

            Iterator<CollectionInfo> iteratorCollectionInfo = myLibrary.getCollectionInfos().iterator();
            while (iteratorCollectionInfo.hasNext())
            {
                CollectionInfo collectionInfo = iteratorCollectionInfo.next();
                // A collection is new exactly when its id appears among the inbox collections.
                // With [A, B], collection B is flagged new and C is not.
                collectionInfo.setNew(collectionsID.contains(collectionInfo.getId()));
                if(DatabaseMyLibrary.insertLibraryCollection(context, collectionInfo, true))
                {
                    DSLog.d(TAG, "Inserita CollectionInfo in " + collectionInfo.getName());
                }
                // Accumulates with OR, so one new collection is enough to make the flag true.
                hasNewCollection = collectionInfo.isNew() || hasNewCollection;
            }
        }

        Login login = SettingsHandler.getLastLogin(getContext());
        // With no stored login, an empty username is passed.
        return DatabaseMyLibrary.getGroupsName(context, login != null ? login.getUsername() : "");
    }

    /**
     * Takes the status of the collection's book found in the download queue. With none, the status
     * is NON_IN_CODA.
     */
    private static void updateCollectionStatus(Context context, CollectionInfo collectionInfo)
    {
        Book book = DatabaseDownloadQueue.getBookInDownloadCollection(context, collectionInfo.getId());
        if (book != null)
        {
            collectionInfo.setStatus(book.getStatus());
        }
        else
        {
            collectionInfo.setStatus(EDownloadStatus.NON_IN_CODA.getValue());
        }
    }

    private void getCollectionInfosSize(Context context, LinkedList<CollectionInfo> collectionInfos)
    {
        if (collectionInfos != null)
        {
            Iterator<CollectionInfo> iterator = collectionInfos.iterator();
            // The count is reset and rebuilt from the isNew flags. With flags true, false, true it
            // becomes 2.
            newCollections = 0;
            while (iterator.hasNext())
            {
                CollectionInfo collectionInfo = iterator.next();
                newCollections+= collectionInfo.isNew() ? 1 : 0;
                getCollectionInfoSize(context, collectionInfo);
            }
        }
    }

    public static void getCollectionInfoSize(Context context, CollectionInfo collectionInfo)
    {
        collectionInfo.setArchived(DatabaseMyLibrary.isCollectionInLibrary(context, collectionInfo.getId()));
        updateCollectionStatus(context, collectionInfo);
        // Only archived collections are measured on disk; the others get an empty size
        // description.
        if (collectionInfo.isArchived())
        {
            String pathCollection = DownloadBook.getFolderCollection(context, collectionInfo);
            long folderSize = FileUtility.dirSize(new File(pathCollection));
            // size in MB rounded to two decimals
            String folderSizeStr = Math.round((folderSize > 0 ? (double)folderSize / 1024 / 1024 : 0.0) * 100.0) / 100.0
                    + " MB";
            collectionInfo.setSizeDescription(folderSizeStr);
            DSLog.d(TAG, collectionInfo.getName() + " size: " + (double) folderSize / 1024 / 1024);
        }
        else
        {
            collectionInfo.setSizeDescription("");
        }
    }

    public static void deleteBookWithAlert(final Context context, final Book book)
    {
        // A null runnable means no callback after the deletion.
        deleteBookWithAlert(context, book, null);

    }

    public static void deleteBookWithAlert(final Context context, final Book book, final Runnable runnable)
    {
        // deleteBook runs only on the positive button. The cancel button has no listener and just
        // dismisses.
        alertDelete(context, R.string.ALERT_MYLIBRARY_DELETE_BOOK_TEXT, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                deleteBook(context, book, runnable);
            }
        });
    }

    public static void deleteCollectionWithAlert(final Context context,
                                                 final CollectionInfo collectionInfo, final Runnable runnable)
    {
        alertDelete(context, R.string.ALERT_MYLIBRARY_DELETE_COLLECTION_TEXT, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                deleteCollection(context, collectionInfo, runnable);
            }
        });

    }

    public static void deleteBook(Context context, Book book, Runnable runnable)
    {
        // The book's collection must exist in DatabaseMyLibrary; its result is used without a null
        // check.
        CollectionInfo collectionInfo = DatabaseMyLibrary.getCollection(context, book.getCollection());
        LinkedList<Book> books = DatabaseMyLibrary.getBooksCollection(context, collectionInfo.getId());
        // When this is the collection's last book, the whole collection is deleted and
        // deleteCollection runs the callback. With three books, only this book's folder and its
        // rows are removed.
        if (books.size() == 1)
        {
            deleteCollection(context, collectionInfo, runnable);
            book.setArchived(false);
            book.setStatus(EDownloadStatus.NON_IN_CODA.getValue());
        }
        else
        {
            if(FileUtility.deleteFileOrFolder(DownloadBook.getFolderTimone(context, book)))
            {
                // Because of the short-circuit, the download-queue row is deleted only if the
                // library row was deleted. The in-memory flags change and the callback runs only
                // when both deletions succeed. The files are already gone by then.
                if (DatabaseMyLibrary.deleteBookCollection(context, false, book.getCollection(), book.getId())
                        && DatabaseDownloadQueue.deleteBookCollection(context, book.getCollection(), book.getId()))
                {
                    book.setArchived(false);
                    book.setStatus(EDownloadStatus.NON_IN_CODA.getValue());
                    if (runnable != null)
                    {
                        runnable.run();
                    }
                }
            }
        }
    }

    public static void deleteCollection(Context context, CollectionInfo collectionInfo, Runnable runnable)
    {
        // Files go first. If deleting the folder fails, the databases and objects are left
        // untouched.
        if(FileUtility.deleteFileOrFolder(DownloadBook.getFolderCollection(context, collectionInfo)))
        {
            if (DatabaseMyLibrary.deleteCollection(context, false, collectionInfo.getId()))
            {
                // Books are read after the collection row is deleted. Each one is then cleared
                // from both databases and has its in-memory flags reset.
                LinkedList<Book> books = DatabaseMyLibrary.getBooksCollection(context, collectionInfo.getId());
                collectionInfo.setStatus(EDownloadStatus.NON_IN_CODA.getValue());
                Iterator<Book> iterator = books.iterator();
                while (iterator.hasNext())
                {
                    Book book = iterator.next();
                    book.setArchived(false);
                    book.setStatus(EDownloadStatus.NON_IN_CODA.getValue());
                    DatabaseDownloadQueue.deleteBookCollection(context, collectionInfo.getId(), book.getId());
                    DatabaseMyLibrary.deleteBookCollection(context, false, collectionInfo.getId(), book.getId());
                }
                collectionInfo.setArchived(false);
                collectionInfo.setSizeDescription("");
                if(runnable != null)
                {
                    runnable.run();
                }
            }
        }
    }

    public static void alertDelete(Context context, int message, DialogInterface.OnClickListener onClickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppThemeDialog);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.ALERT_TITLE_GENERIC);
        builder.setMessage(context.getString(message));
        builder.setPositiveButton(android.R.string.ok, onClickListener);
        // A null listener makes cancel only dismiss the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    @Override
    protected void initView()
    {
        ((Edicola)getActivity()).setHasNewCollection(hasNewCollection);
        adapterMyLibrary.setCollectionInfos((LinkedList<CollectionInfo>) getDataSet());
        // The bookmarks may be the ones loaded in onResume, or null if onResume has not run since
        // the view was created.
        adapterMyLibrary.setBookmarks(bookmarks);
        adapterMyLibrary.setPushs(pushes);
        adapterMyLibrary.setUnreadPushes(unreadPushes);
        adapterMyLibrary.setNewCollections(newCollections);
        adapterMyLibrary.notifyDataSetChanged();
        loaderContainer.setVisibility(View.GONE);
    }

    @Override
    public void setOvescroll(RecyclerViewOverscroll.IOverscroll overscroll)
    {
        // Ignored once onDestroyView has cleared recyclerView.
        if(recyclerView != null)
        {
            recyclerView.setOverscroll(overscroll);
        }
    }

    private void setLayoutManager()
    {
        // News and bookmarks use a vertical list; every other selection uses the two-column grid.
        if (selectedItem == ESelectedItem.NEWS || selectedItem == ESelectedItem.BOOKMARKS)
        {
            LinearLayoutManager linearLayoutManager =
                    new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);
        }
        else
        {
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup()
            {
                @Override
                public int getSpanSize(int position)
                {
                    // Position 0 spans the full width. Items 1 and 2 then share the next row, and
                    // so on in pairs.
                    return position == 0 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
            recyclerView.setLayoutManager(gridLayoutManager);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Both lists go into the bundle as Serializable LinkedLists, and they may be null.
        outState.putSerializable(SAVE_BOOKMARK, bookmarks);
        outState.putSerializable(SAVE_PUSHES, pushes);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void selectedItem(ESelectedItem selectedItem)
    {
        // The adapter reports a new section. The layout manager is rebuilt for it and the whole
        // list is refreshed.
        this.selectedItem = selectedItem;
        setLayoutManager();
        adapterMyLibrary.notifyDataSetChanged();
    }

    @Override
    public void selectedProfile()
    {
        Login login = SettingsHandler.getLastLogin(getContext());
        // A missing or logged-out login opens the info screen. Otherwise the profile editor starts
        // and its result comes back in onActivityResult.
        if (login == null || !login.isLogged())
        {
            getEvents().openInfo();
        }
        else
        {
            startActivityForResult(WebchildProfile.getIntent(getContext(), WebchildProfile.TYPE.EDIT_PROFILE), WebchildProfile.REQUEST_CODE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Bookmarks are reloaded from the database on every resume. They are pushed to the adapter
        // only while the view exists.
        bookmarks = DatabaseMyLibrary.getBookmarks(getContext());
        if(adapterMyLibrary != null)
        {
            adapterMyLibrary.setBookmarks(bookmarks);
            adapterMyLibrary.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK result from the profile editor triggers a refresh.
        if (requestCode == WebchildProfile.REQUEST_CODE && resultCode == Activity.RESULT_OK)
        {
            adapterMyLibrary.notifyDataSetChanged();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
