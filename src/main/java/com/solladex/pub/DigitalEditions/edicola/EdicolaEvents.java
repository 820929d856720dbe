/*
 * Lists the requests a store fragment can make of its host. In Edicola, AEdicola answers the
 * purchase, download, reading, bookmark and detail requests, while Edicola answers the root,
 * search, info, registration, categories and store-change requests according to screen size.
 */
package com.solladex.pub.DigitalEditions.edicola;

import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.Category;
import it.taldalor.solladex.models.objects.CollectionInfo;

import java.util.LinkedList;

/**
 * Implemented by the activity that hosts the store fragments; they reach it through
 * FragmentThread.getEvents().
 */
public interface EdicolaEvents {

    /**
     * A null bookProduct opens the collection's site instead of the store.
     */
    void openPurchase(CollectionInfo collectionInfo, BookProduct bookProduct);

    /**
     * Once the receipt is OK, the book is queued for download.
     */
    void openPurchase(CollectionInfo collectionInfo, Book book);

    void openCategory(Category category);

    void openCategories();

    void openBookmark(Bookmark bookmark);

    void openBook(CollectionInfo collectionInfo, Book book);

    void openCollection(CollectionInfo collectionInfo, boolean isLibrary);

    void openReadAll(Category category, LinkedList<CollectionInfo> collections);

    void openInfo();

    void openRegistration();

    void openFeatured();

    void openLibrary();

    void openSearch();

    void downloadBook(CollectionInfo collectionInfo, Book book);

    void readBook(CollectionInfo collectionInfo, Book book, boolean tempFile);

    void changeStore();

    void restorePurchases();
}
