package it.taldalor.solladex.download;

import android.content.Context;

import it.taldalor.solladex.DatabaseDownloadQueue;
import it.taldalor.solladex.DatabaseMyLibrary;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.CollectionInfo;

/**
 * La coda dei download vive in downloadqueue_books: i libri DA_SCARICARE vengono scaricati uno
 * alla volta, dal primo messo in coda, ciascuno da un DownloadBook nel suo thread. Quelli rimasti
 * a meta' riprendono al prossimo avvio (resetQueue, poi resumeQueue).
 */
public class DownloadQueue implements IDownloadEvents {

    private static final DownloadQueue queue = new DownloadQueue();

    private Context context;
    private DownloadBook downloadBook;

    /**
     * Mette il libro in coda e avvia la coda se e' ferma; nessuna chiamata di rete in questo
     * thread. La collezione viene salvata subito, perche' il download possa riprendere dopo un
     * riavvio.
     */
    public static void addToDownloadQueue(Context context, CollectionInfo collectionInfo, Book book) {
        if (!DatabaseMyLibrary.isCollectionInLibrary(context, collectionInfo.getId()))
            DatabaseMyLibrary.insertCollection(context, collectionInfo, false);
        // the library lists the collection for the current user from now, with its progress
        DatabaseMyLibrary.insertCollectionUser(context, collectionInfo.getId(), DatabaseDownloadQueue.getLastUsername(context));
        DatabaseDownloadQueue.insertBook(context, book);
        ADownloadBook.sendProgress(context, book, 0, 100);
        resumeQueue(context);
    }

    /**
     * I libri lasciati IN_DOWNLOAD da un processo terminato tornano DA_SCARICARE.
     */
    public static void resetQueue(Context context) {
        DatabaseDownloadQueue.resetQueue(context);
    }

    public static void resumeQueue(Context context) {
        queue.next(context.getApplicationContext());
    }

    private synchronized void next(Context context) {
        this.context = context;
        if (downloadBook != null)
            return;
        Book book = DatabaseDownloadQueue.getNextBook(context);
        if (book != null) {
            downloadBook = new DownloadBook(context, DatabaseMyLibrary.getCollection(context, book.getCollection()), book);
            downloadBook.setDownloadEvents(this);
            downloadBook.start();
        }
    }

    @Override
    public synchronized void downloadCompleted(DownloadBook download) {
        downloadBook = null;
        next(context);
    }
}
