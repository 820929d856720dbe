/*
 * Callbacks that the collection detail holders send to their host: row clicks on issues, search
 * results and related collections, selector changes, preview, download, read, delete and purchase
 * actions, and requests to refresh one row or all rows.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder;

import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.SearchResult;

public interface ICollectionDetailEvents {
    void issueClick(Book book);

    void searchClick(SearchResult searchResult);

    void selectionChanged(int checkedID);

    void previewClick(Book book);

    void downloadClick(Book book);

    void readBook(CollectionInfo collectionInfo, Book book);

    void relatedClick(CollectionInfo info);

    /**
     * The item holder calls this after a download click, with the position stored at bind time.
     */
    void updatePosition(Book book, int position);

    void updatePosition(int position);

    void updateAll();

    void openPurchase(CollectionInfo collectionInfo, BookProduct product);

    void openPurchase(Book book);

    void openBookmark(Bookmark bookmark);

    void deleteBookmark(Bookmark bookmark);
}
