/*
 * Base adapter for a collection's detail list that keeps book rows in step with download progress.
 * The constructor registers a local broadcast receiver for "PROGRESS_UPDATE", and onDestroy has to
 * be called to unregister it. Subclasses bind the rows, record each book holder with
 * addBookPosition and set headerHolder; the receiver uses these to find the row showing the
 * broadcast book and to refresh its progress or rebind it. checkedID and editEnabled are shared
 * state that subclasses read when laying out and binding rows.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.collection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailHeaderHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailItemHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.ICollectionDetailEvents;

import it.taldalor.solladex.download.EDownloadStatus;
import it.taldalor.solladex.models.CollectionDetail;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.sticky.StickyRecyclerViewAdapter;

import java.util.HashMap;

public abstract class ACollectionDetailAdapter extends StickyRecyclerViewAdapter<RecyclerView.ViewHolder> implements ICollectionDetailEvents {

    protected boolean editEnabled;
    protected boolean myLibrary;
    protected ICollectionDetailEvents selectorEvents;
    protected CollectionDetail collectionDetail;
    protected CollectionDetailHeaderHolder headerHolder;

    /**
     * Defaults to the issues tab until setCheckedID or a subclass changes it.
     */
    protected int checkedID = R.id.radio_issues;
    /**
     * Maps an adapter position to the item holder last bound there, so a book id from a broadcast
     * can be traced back to a visible row.
     */
    private HashMap<Integer, CollectionDetailItemHolder> bookPositionId = new HashMap<>();

    private Context context;

    /**
     * Constructor
     *
     * @param context     The context
     * @param myLibrary   My library
     */
    public ACollectionDetailAdapter(Context context, boolean myLibrary) {
        this.context = context;
        this.myLibrary = myLibrary;
        IntentFilter filter = new IntentFilter("PROGRESS_UPDATE");
        LocalBroadcastManager.getInstance(context).registerReceiver(bookBroadcastReceiver, filter);
    }

    /**
     * Set the checked element in the selector
     *
     * @param checkedID The id
     */
    public void setCheckedID(int checkedID) {
        this.checkedID = checkedID;
    }

    public void setEvents(ICollectionDetailEvents selectorEvents) {
        this.selectorEvents = selectorEvents;
    }

    /**
     * Set the collection detail
     *
     * @param collectionDetail The object
     */
    public void setCollectionDetail(CollectionDetail collectionDetail) {
        this.collectionDetail = collectionDetail;
    }

    /**
     * Get the checkedID
     *
     * @return The id
     */
    public int getCheckedID() {
        return checkedID;
    }

    /**
     * Toggle the edit enabled
     */
    public void toggleEdit() {
        // Flips the mode and redraws every row, since each book row is bound with the edit flag.
        this.editEnabled = !editEnabled;
        this.notifyDataSetChanged();
    }

    public void setEditEnabled(boolean editEnabled) {
        this.editEnabled = editEnabled;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the BookItem
     *
     * @param bookId The id of the book
     * @return The BookHolder
     */
    private CollectionDetailItemHolder getBookPosition(String bookId) {
        // Searches the tracked holders one by one and returns the first whose book id matches, or
        // null when no tracked row shows that book.
        CollectionDetailItemHolder holder = null;
        for (Integer key : bookPositionId.keySet()) {
            Book book = bookPositionId.get(key).getBook();

            if (bookId.equals(book.getId())) {
                holder = bookPositionId.get(key);
                break;
            }
        }
        return holder;
    }

    /**
     * Add a book position
     *
     * @param bookHolder The book
     * @param position   The position of that book
     */
    protected void addBookPosition(CollectionDetailItemHolder bookHolder, int position) {
        // Each position keeps at most one holder, the one bound there most recently.
        if (bookPositionId.containsKey(position)) {
            bookPositionId.remove(position);
        }
        bookPositionId.put(position, bookHolder);
    }

    /**
     * On view recyled
     *
     * @param holder The holder
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Item holders get their own recycle hook before the base adapter handles the recycled
        // view.
        if (holder instanceof CollectionDetailItemHolder) {
            ((CollectionDetailItemHolder) holder).onViewRecyled();
        }
        super.onViewRecycled(holder);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * On destroy
     */
    public void onDestroy() {
        // Calls the recycle hook on every tracked holder, then unregisters the receiver and drops
        // the context. This is meant to run once, when the adapter is no longer used.
        if (bookPositionId != null) {
            for (Integer key : bookPositionId.keySet()) {
                CollectionDetailItemHolder holder = bookPositionId.get(key);
                holder.onViewRecyled();
            }
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(bookBroadcastReceiver);
        context = null;
        bookBroadcastReceiver = null;
    }

    public boolean isEditEnabled() {
        return editEnabled;
    }

    private BroadcastReceiver bookBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (collectionDetail != null) {
                String bookId = intent.getStringExtra("BOOK_ID");

                // A header showing a single book is rebound in full from the collection data, and
                // the broadcast ends there without a row lookup.
                if (headerHolder != null && headerHolder.isSingle()) {
                    headerHolder.bindView(collectionDetail.getInfo(), collectionDetail.getBooks());
                    return;
                }

                CollectionDetailItemHolder bookHolder = getBookPosition(bookId);

                if (bookHolder != null && bookHolder.getBook() != null) {
                    Book book = bookHolder.getBook();
                    // The old status is kept so it can be compared with the status of the book
                    // returned by syncWithDB.
                    int status = book.getStatus();
                    book = CollectionDetailItemHolder.syncWithDB(context, book);
                    bookHolder.updateProgress(book.getProgress(), book.getMaxProgress());

                    // Progress is updated in place. The row is rebound only when the download
                    // status changed, for example when it turns COMPLETATO.
                    if (status != book.getStatus()) {
                        notifyItemChanged(bookHolder.getRealPosition());
                    }

                    // A finished download triggers updateAll for the whole list.
                    if (book.getStatus() == EDownloadStatus.COMPLETATO.getValue()) {
                        updateAll();
                    }
                }
            }
        }
    };

}
