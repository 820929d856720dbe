package it.taldalor.solladex;

import android.content.Context;

import it.taldalor.solladex.models.CollectionDetail;
import it.taldalor.solladex.models.objects.Book;

import java.util.Iterator;
import java.util.LinkedList;

public class LocalMerger {
    /**
     * Example: remote [A, B] and local [B, C] remove B from the local list and give [A, B, C], so
     * the remote copy wins for a shared id. An empty or null remote list is simply replaced by the
     * local one, which may be null. Any exception yields null.
     */
    public static CollectionDetail getMergedCollectionLibrary(Context context, CollectionDetail collectionDetail) {
        try {
            LinkedList<Book> libros = DatabaseMyLibrary.getBooksCollection(context, collectionDetail.getInfo().getId());

            LinkedList<Book> remoteBooks = collectionDetail.getBooks();

            if (remoteBooks == null ||
                    remoteBooks.size() == 0) {
                remoteBooks = libros;
            } else {
                if (libros != null) {
                    Iterator<Book> iteratorBook = libros.iterator();
                    while (iteratorBook.hasNext()) {
                        Book localBook = iteratorBook.next();
                        for (Book remoteBook : remoteBooks) {
                            if (remoteBook.getId().equals(localBook.getId())) {
                                // Removing through the iterator is what allows deleting from
                                // libros while walking it.
                                iteratorBook.remove();
                            }
                        }
                    }

                    if (libros.size() > 0) {
                        for (Book lb : libros) {

                        }
                        // addAll changes the remote list in place, which is the same list
                        // collectionDetail already holds.
                        remoteBooks.addAll(libros);
                    }
                }
            }

            collectionDetail.setBooks(remoteBooks);
            return collectionDetail;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
