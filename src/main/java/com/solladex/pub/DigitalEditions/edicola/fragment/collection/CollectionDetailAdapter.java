/*
 * Lays out a collection's detail page as a list. The header sits at position 0 and the tab
 * selector at 1; from position 2 come the books, the related collections or a single description
 * row, chosen by checkedID. Row types and the item count are both derived from checkedID, and
 * holder events flow back through this adapter to selectorEvents when one is set. Book rows are
 * recorded with addBookPosition and the header holder is kept, so the progress receiver in the
 * base class can reach them.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.collection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailDescriptionHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailHeaderHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailItemHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailSelectorHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.ICollectionDetailEvents;

import it.taldalor.solladex.models.CollectionDetail;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.SearchResult;

/**
 * Collection detail adapter
 */
public class CollectionDetailAdapter extends ACollectionDetailAdapter {

    public CollectionDetailAdapter(Context context, boolean myLibrary) {
        super(context, myLibrary);
    }

    @Override
    public void setEvents(ICollectionDetailEvents selectorEvents) {
        this.selectorEvents = selectorEvents;
    }

    @Override
    public void setCollectionDetail(CollectionDetail collectionDetail) {
        super.setCollectionDetail(collectionDetail);

        // A collection with fewer than two books opens on the description tab: one book gives
        // radio_description and three rows. collectionDetail must not be null here.
        if (collectionDetail.getBooks().size() < 2) {
            checkedID = R.id.radio_description;
        }
    }

    @Override
    public int getCheckedID() {
        return checkedID;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both the layout and the holder class come from the view type. Header and selector
        // holders are built with the collection info, which exists at this point because
        // getItemCount stays 0 until collectionDetail is set.
        int layout = CollectionDetailHolder.getViewLayout(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        RecyclerView.ViewHolder holder = null;

        if (viewType == CollectionDetailHolder.TYPE.HEADER) {
            holder = new CollectionDetailHeaderHolder(selectorEvents, view, collectionDetail.getInfo(), collectionDetail.getProducts(), myLibrary);
        } else if (viewType == CollectionDetailHolder.TYPE.SELECTOR) {
            holder = new CollectionDetailSelectorHolder(view, collectionDetail.getInfo());
        } else if (viewType == CollectionDetailHolder.TYPE.BOOK) {
            // Book and related rows share the same holder class and differ only in how they are
            // bound.
            holder = new CollectionDetailItemHolder(view);
        } else if (viewType == CollectionDetailHolder.TYPE.RELATED) {
            holder = new CollectionDetailItemHolder(view);
        } else if (viewType == CollectionDetailHolder.TYPE.DESCRIPTION) {
            holder = new CollectionDetailDescriptionHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);

        if (viewType == CollectionDetailHolder.TYPE.HEADER) {
            // Kept so the base adapter's receiver can rebind the header when progress arrives.
            headerHolder = (CollectionDetailHeaderHolder) holder;
            headerHolder.setEvents(this);
            headerHolder.bindView(collectionDetail.getInfo(), collectionDetail.getBooks());
        } else if (viewType == CollectionDetailHolder.TYPE.SELECTOR) {
            CollectionDetailSelectorHolder selectorHolder = (CollectionDetailSelectorHolder) holder;
            selectorHolder.setEvents(this);
            selectorHolder.bindView(checkedID, collectionDetail.getBooks().size());
        } else if (viewType == CollectionDetailHolder.TYPE.BOOK) {
            CollectionDetailItemHolder bookHolder = (CollectionDetailItemHolder) holder;
            // The first two positions are the header and the selector, so position 2 maps to book
            // 0 and position 5 to book 3.
            Book book = collectionDetail.getBooks().get(position - 2);
            // Recorded before binding so progress broadcasts can find this row by book id.
            addBookPosition(bookHolder, position);
            bookHolder.setEvents(this);
            bookHolder.bindView(collectionDetail.getInfo(), book, position, editEnabled);
        } else if (viewType == CollectionDetailHolder.TYPE.RELATED) {
            CollectionDetailItemHolder relatedHolder = (CollectionDetailItemHolder) holder;
            // Uses the same offset as books: position 2 is the first related collection.
            CollectionInfo collectionInfo = collectionDetail.getRelated().get(position - 2);
            relatedHolder.setEvents(this);
            relatedHolder.bindView(collectionInfo);
        } else if (viewType == CollectionDetailHolder.TYPE.DESCRIPTION) {
            CollectionDetailDescriptionHolder descriptionHolder = (CollectionDetailDescriptionHolder) holder;
            descriptionHolder.bindView(collectionDetail.getInfo());
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 and 1 are fixed; from position 2 on, every row has the type of the current
        // tab.
        if (position == 0) {
            return CollectionDetailHolder.TYPE.HEADER;
        } else if (position == 1) {
            return CollectionDetailHolder.TYPE.SELECTOR;
        }

        return checkedID == R.id.radio_issues ? CollectionDetailHolder.TYPE.BOOK : checkedID
                == R.id.radio_related ? CollectionDetailHolder.TYPE.RELATED : checkedID == R.id
                .radio_description ? CollectionDetailHolder.TYPE.DESCRIPTION : -1;
    }

    @Override
    public int getItemCount() {
        // Nothing is shown until setCollectionDetail is called.
        if (collectionDetail != null) {
            int nHeader = 2;

            if (checkedID == R.id.radio_issues) {
                // Header and selector plus one row per item: 5 books on the issues tab give 7
                // rows.
                return collectionDetail.getBooks().size() + nHeader;
            } else if (checkedID == R.id.radio_related) {
                return collectionDetail.getRelated().size() + nHeader;
            } else if (checkedID == R.id.radio_description) {
                // Header, selector and one description row.
                return 3;
            }
        }
        return 0;
    }

    @Override
    public boolean isHeader(int position) {
        // Only the selector row at position 1 is reported as a header to the sticky base adapter.
        return position == 1;
    }

    @Override
    public void selectionChanged(int id) {
        // Changing checkedID changes getItemViewType and getItemCount from position 2 on, so the
        // list has to be notified before it is laid out again.
        this.checkedID = id;

        if (selectorEvents != null) {
            selectorEvents.selectionChanged(id);
        }
    }

    /**
     * This handler and the click handlers below only forward to selectorEvents, and do nothing
     * when none is set.
     */
    @Override
    public void issueClick(Book book) {
        if (selectorEvents != null) {
            selectorEvents.issueClick(book);
        }
    }

    @Override
    public void downloadClick(Book book) {
        if (selectorEvents != null) {
            selectorEvents.downloadClick(book);
        }
    }

    @Override
    public void previewClick(Book book) {
        if (selectorEvents != null) {
            selectorEvents.previewClick(book);
        }
    }

    @Override
    public void readBook(CollectionInfo collectionInfo, Book book) {
        if (selectorEvents != null) {
            selectorEvents.readBook(collectionInfo, book);
        }
    }

    /**
     * Bookmark events have no effect in this list.
     */
    @Override
    public void openBookmark(Bookmark bookmark) {

    }

    @Override
    public void deleteBookmark(Bookmark bookmark) {

    }

    @Override
    public void openPurchase(Book book) {
        if (selectorEvents != null) {
            selectorEvents.openPurchase(book);
        }
    }

    @Override
    public void openPurchase(CollectionInfo collection, BookProduct book) {
        if (selectorEvents != null) {
            selectorEvents.openPurchase(collection, book);
        }
    }

    @Override
    public void relatedClick(CollectionInfo collection) {
        if (selectorEvents != null) {
            selectorEvents.relatedClick(collection);
        }
    }

    @Override
    public void searchClick(SearchResult searchResult) {
        if (selectorEvents != null) {
            selectorEvents.searchClick(searchResult);
        }
    }

    @Override
    public void updateAll() {

    }

    @Override
    public void updatePosition(Book book, int position) {
        // Redraws only the given position instead of the whole list.
        notifyItemChanged(position);
    }

    @Override
    public void updatePosition(int position) {
        notifyItemChanged(position);
    }

}
