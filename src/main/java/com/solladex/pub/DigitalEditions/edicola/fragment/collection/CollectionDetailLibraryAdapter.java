/*
 * Lays out a collection's books for the library view in up to three sections, each opened by a
 * header row, with an optional offers row after the third header. setCollectionDetail splits the
 * books into completed, archived and other lists. getItemCount then records where each header sits
 * and whether the offers row exists. getItemViewType and getBook read those positions to map each
 * adapter position to a header, the offers row or a book, so they rely on getItemCount having run
 * for the current detail. Most holder events are forwarded to selectorEvents when it is set.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.collection;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailItemHolder;

import it.taldalor.solladex.download.EDownloadStatus;
import it.taldalor.solladex.models.CollectionDetail;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.SearchResult;

import java.util.LinkedList;

public class CollectionDetailLibraryAdapter extends ACollectionDetailAdapter {

    /**
     * Books whose status equals the value of EDownloadStatus.COMPLETATO; they form the first
     * section.
     */
    private LinkedList<Book> newBooks;
    /**
     * Archived books that are not completed; they form the second section.
     */
    private LinkedList<Book> archivedBooks;
    /**
     * All remaining books; they form the third section, placed after the optional offers row.
     */
    private LinkedList<Book> otherBooks;
    /**
     * Adapter positions of the three section headers, -1 when that section is empty; getItemCount
     * fills them in.
     */
    private int[] headersPosition = {-1, -1, -1};
    /**
     * 1 when the offers row follows the third header, else 0; it is set in getItemCount.
     */
    private int specialOffers = 0;

    public CollectionDetailLibraryAdapter(Context context, boolean myLibrary) {
        super(context, myLibrary);
    }

    @Override
    public boolean isHeader(int position) {
        return headersPosition[0] == position || headersPosition[1] == position || headersPosition[2] == position;
    }

    @Override
    public void setCollectionDetail(CollectionDetail collectionDetail) {
        super.setCollectionDetail(collectionDetail);
        // The sections of an earlier detail go: getItemCount sets only those of this one.
        headersPosition = new int[]{-1, -1, -1};
        specialOffers = 0;
        if (collectionDetail != null) {
            newBooks = new LinkedList<Book>();
            archivedBooks = new LinkedList<Book>();
            otherBooks = new LinkedList<Book>();

            // Completed status is checked first, so a completed book goes to newBooks even if it
            // is archived.
            for (Book book : collectionDetail.getBooks()) {
                if (book.getStatus() == EDownloadStatus.COMPLETATO.getValue())
                    newBooks.add(book);
                else {
                    if (book.isArchived())
                        archivedBooks.add(book);
                    else
                        otherBooks.add(book);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type, header or book, uses the same holder class; only the inflated layout
        // differs.
        int layout = CollectionDetailHolder.getViewLayout(viewType);
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new CollectionDetailItemHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CollectionDetailItemHolder collectionDetailItemHolder = (CollectionDetailItemHolder) holder;
        int viewType = getItemViewType(position);
        // getItemViewType reads headersPosition, so getItemCount must already have run for this
        // detail.
        if (viewType == CollectionDetailHolder.TYPE.BOOK) {
            Book book = getBook(position);
            // A null book, from a position that no list covers, leaves the holder unbound.
            if (book != null) {
                collectionDetailItemHolder.setEvents(this);
                addBookPosition(collectionDetailItemHolder, position);
                collectionDetailItemHolder.bindView(collectionDetail.getInfo(), book, position, editEnabled);
            }
        } else if (viewType == CollectionDetailHolder.TYPE.HEADER_LIBRARY) {
            // The header text depends on which recorded header position matches; the NEWISSUES
            // text is also the default.
            int resFormat = R.string.ME_PRODUCTPAGE_HEADER_NEWISSUES;
            if (headersPosition[0] == position)
                resFormat = R.string.ME_PRODUCTPAGE_HEADER_NEWISSUES;
            else if (headersPosition[1] == position)
                resFormat = R.string.ME_PRODUCTPAGE_HEADER_MYISSUES;
            else if (headersPosition[2] == position)
                resFormat = R.string.ME_PRODUCTPAGE_HEADER_MOREISSUES;

            collectionDetailItemHolder.bindView(holder.itemView.getContext().getResources().getString(resFormat));
        } else if (viewType == CollectionDetailHolder.TYPE.HEADER_LIBRARY_OFFERS) {
            // The offers row is bound with selectorEvents and the detail's products, rather than
            // with this adapter as its listener.
            collectionDetailItemHolder.bindView(selectorEvents, collectionDetail.getInfo(), collectionDetail.getProducts(), myLibrary);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    // Maps an adapter position to a book, skipping the section headers and the offers row.
    private Book getBook(int position) {
        // Each section's index is the position minus the rows above it. Example: with 2 new, 3
        // archived and 4 other books plus an offers row, the headers sit at 0, 3 and 7 and the
        // offers row at 8. Position 4 gives archived index (4-1-2)-1 = 0, and position 9 gives
        // other index 9-1-3-2-1-1-1 = 0.
        Book book = null;
        try {
            if (headersPosition[0] != -1) {
                if (position > headersPosition[0]) {
                    // Header 0 is only ever at position 0, so the new books start at index
                    // position - 1.
                    if (newBooks.size() > position - 1)
                        book = newBooks.get(position - 1);
                }
            }
            if (book == null) {
                if (headersPosition[1] != -1) {
                    if (position > headersPosition[1]) {
                        // Subtracts one for the row at position 0, the new books, and header 0 if
                        // present; that row is header 1 itself when there are no new books.
                        int limit = (position - 1 - newBooks.size()) - (headersPosition[0] == -1 ? 0 : 1);
                        if (archivedBooks.size() > limit) {
                            book = archivedBooks.get(limit);
                        }
                    }
                }
                if (book == null) {
                    if (headersPosition[2] != -1) {
                        if (position > headersPosition[2]) {
                            // Also subtracts the archived books, header 1 if present, and the
                            // offers row.
                            int limit = position - 1 - archivedBooks.size() - newBooks.size() - (headersPosition[0] == -1 ? 0 : 1) - (headersPosition[1] == -1 ? 0 : 1) - specialOffers;
                            if (otherBooks.size() > limit) {
                                book = otherBooks.get(limit);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while indexing gives null, so onBindViewHolder skips binding instead of
            // crashing.
            book = null;
            e.printStackTrace();
        }
        return book;
    }

    @Override
    public int getItemViewType(int position) {
        if (headersPosition[0] == position || headersPosition[1] == position || headersPosition[2] == position)
            return CollectionDetailHolder.TYPE.HEADER_LIBRARY;
        // The offers row sits directly after the third header; when specialOffers is 0, that
        // position is a book.
        if (headersPosition[2] + 1 == position && specialOffers == 1)
            return CollectionDetailHolder.TYPE.HEADER_LIBRARY_OFFERS;
        return CollectionDetailHolder.TYPE.BOOK;
    }

    @Override
    public int getItemCount() {
        // Besides counting, this fills headersPosition and specialOffers, so it must run before
        // any position is mapped. Each header's position counts the books and headers before it.
        // With 2, 3 and 4 books plus offers: header 0 at 0, header 1 at 2+1 = 3, header 2 at 2+3+2
        // = 7, and a size of 9+4 = 13.
        int size = 0;
        if (collectionDetail != null && collectionDetail.getBooks().size() != 0) {
            int headersSize = 0;
            if (newBooks.size() > 0) {
                headersSize++;
                headersPosition[0] = 0;
            }
            if (archivedBooks.size() > 0) {
                headersPosition[1] = newBooks.size() + headersSize;
                headersSize++;
            }
            if (otherBooks.size() > 0) {
                // The offers row is counted only when there are other books and SpecialOffers
                // reports offers for this info and these products.
                specialOffers = (!SpecialOffers.hasSpecialOffers(collectionDetail.getInfo(), collectionDetail.getProducts()) ? 0 : 1);
                headersPosition[2] = newBooks.size() + archivedBooks.size() + headersSize;
                // Adds the third header plus the offers row, if there is one.
                headersSize += specialOffers + 1;
            }
            size = collectionDetail.getBooks().size() + headersSize;
        }
        return size;
    }

    @Override
    public void selectionChanged(int checkedID) {

    }

    @Override
    public void issueClick(final Book book) {
        // Click events from holders are passed on to selectorEvents when it is set, and dropped
        // otherwise.
        if (selectorEvents != null) selectorEvents.issueClick(book);
    }

    @Override
    public void downloadClick(final Book book) {
        if (selectorEvents != null) selectorEvents.downloadClick(book);
    }

    @Override
    public void previewClick(final Book book) {
        if (selectorEvents != null) selectorEvents.previewClick(book);
    }

    @Override
    public void openPurchase(final Book book) {
        if (selectorEvents != null) selectorEvents.openPurchase(book);
    }

    @Override
    public void openPurchase(CollectionInfo collectionInfo, BookProduct bookProduct) {

    }

    @Override
    public void relatedClick(final CollectionInfo collectionInfo) {
        if (selectorEvents != null) selectorEvents.relatedClick(collectionInfo);
    }

    @Override
    public void searchClick(SearchResult searchResult) {
        if (selectorEvents != null) selectorEvents.searchClick(searchResult);
    }

    @Override
    public void updatePosition(Book book, int position) {
        // Position updates are handled here by redrawing that row, not forwarded to
        // selectorEvents.
        notifyItemChanged(position);
    }

    @Override
    public void updateAll() {
        // The full refresh is left to the listener, since this adapter cannot rebuild itself.
        if (selectorEvents != null) selectorEvents.updateAll();
    }

    @Override
    public void updatePosition(int position) {
        notifyItemChanged(position);
    }

    @Override
    public void readBook(CollectionInfo collectionInfo, Book book) {
        if (selectorEvents != null) selectorEvents.readBook(collectionInfo, book);
    }

    @Override
    public void openBookmark(Bookmark bookmark) {

    }

    @Override
    public void deleteBookmark(Bookmark bookmark) {

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void setEditEnabled(boolean editEnabled) {
        super.setEditEnabled(editEnabled);
    }
}
