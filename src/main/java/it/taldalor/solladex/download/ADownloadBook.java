package it.taldalor.solladex.download;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import it.taldalor.flipper.solladex.downloadqueue.RelDownloader;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.utility.FileUtility;

import java.io.File;

/**
 * Cartelle e file dei numeri scaricati, le stesse che calcola Timone:
 * filesDir/issues/<codice collezione>/<issue>/<codice libro>/<versione>/. Ogni percorso di
 * cartella finisce con "/".
 */
public abstract class ADownloadBook extends Thread {

    public static final String PROGRESS_UPDATE = "PROGRESS_UPDATE";

    /**
     * Cartella di tutti i numeri della collezione: filesDir/issues/<codice collezione>/.
     */
    public static String getFolderCollection(Context context, CollectionInfo collectionInfo) {
        return context.getFilesDir().toString() + "/issues/" + collectionInfo.getCode() + "/";
    }

    public static String getPathCoverCollection(Context context, CollectionInfo collectionInfo) {
        return getFolderCollection(context, collectionInfo) + "cover.jpg";
    }

    /**
     * Cartella del numero, come Timone.getPathFolderTimone: timone e copertine.
     */
    public static String getFolderTimone(Context context, Book book) {
        return context.getFilesDir().toString() + "/issues/" + book.getCollectionCode() + "/" +
                book.getIssue() + "/" + book.getCode() + "/";
    }

    /**
     * Cartella di una versione del numero, come Timone.getPathFolderVersion: pagine, miniature,
     * database di ricerca e articoli.
     */
    public static String getFolderIssue(Context context, Book book, String version) {
        return getFolderTimone(context, book) + version + "/";
    }

    public static String getPathCoverLow(Context context, CollectionInfo collectionInfo, Book book) {
        return getFolderTimone(context, book) + "cover_low.jpg";
    }

    public static String getPathCoverHigh(Context context, CollectionInfo collectionInfo, Book book) {
        return getFolderTimone(context, book) + "cover_high.jpg";
    }

    public static void createIfNotExist(String path) {
        File folder = new File(path);
        if (!folder.exists())
            folder.mkdirs();
    }

    /**
     * Scrive il timone nel file, creando la cartella se manca.
     */
    public static void salvaTimone(File fileTimone, String timone) {
        createIfNotExist(fileTimone.getParent());
        FileUtility.writeStringAsFile(timone, fileTimone.getAbsolutePath());
    }

    /**
     * Avvisa gli schermi (PROGRESS_UPDATE locale) che lo stato del libro in coda e' cambiato: lo
     * rileggono da downloadqueue_books.
     */
    public static void sendProgress(Context context, Book book, int progress, int maxProgress) {
        Intent intent = new Intent(PROGRESS_UPDATE);
        intent.putExtra("COLLECTION_ID", book.getCollection());
        intent.putExtra("BOOK_ID", book.getId());
        intent.putExtra(RelDownloader.PROGRESS, progress);
        intent.putExtra(RelDownloader.MAX_PROGRESS, maxProgress);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
