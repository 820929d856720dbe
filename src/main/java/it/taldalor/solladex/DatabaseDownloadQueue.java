package it.taldalor.solladex;

import android.content.Context;

import it.taldalor.solladex.download.EDownloadStatus;
import it.taldalor.solladex.models.Login;
import it.taldalor.solladex.models.objects.Book;

/**
 * The download queue lives in downloadqueue_books: the book columns plus status, progress,
 * maxprogress and queued_at. A completed download keeps its row with status COMPLETATO.
 */
public class DatabaseDownloadQueue extends DatabaseMyLibrary {

    /**
     * The library lists only downloaded collections that have a row in mylibrary_collections_user
     * for the user. Downloaded collections with no such row go to the last logged-in user ("" when
     * nobody is logged in), so they don't vanish from the library.
     */
    public static void checkCollectionUser(Context context) {
        Login login = SettingsHandler.getLastLogin(context);
        String username = (login != null && login.getUsername() != null) ? login.getUsername() : "";

        String sql = "INSERT INTO mylibrary_collections_user (collectionID, username) " +
                "SELECT id, ? FROM mylibrary_collections_downloaded " +
                "WHERE id NOT IN (SELECT collectionID FROM mylibrary_collections_user)";
        update(context, sql, new Object[]{username});
    }

    /**
     * Number of collections with a downloaded book not yet read (status COMPLETATO).
     */
    public static int getCountReadBook(Context context) {
        String sql = "SELECT count(DISTINCT collection) as conteggio FROM downloadqueue_books WHERE status = ?";
        String[] values = {String.valueOf(EDownloadStatus.COMPLETATO.getValue())};
        return getCount(context, sql, values, "conteggio");
    }

    /**
     * A book of the collection that is queued or downloading, or null when there is none.
     */
    public static Book getBookInDownloadCollection(Context context, String collectionID) {
        String sql = "SELECT * FROM downloadqueue_books WHERE collection = ? AND status IN (?, ?)";
        String[] values = {collectionID, String.valueOf(EDownloadStatus.IN_DOWNLOAD.getValue()),
                String.valueOf(EDownloadStatus.DA_SCARICARE.getValue())};
        return getObject(context, sql, values, Book.class);
    }

    /**
     * The queue row of the book, with its status and progress, or null when it is not queued.
     */
    public static Book getBookById(Context context, String bookID) {
        String sql = "SELECT * FROM downloadqueue_books WHERE id = ?";
        String[] values = {bookID};
        return getObject(context, sql, values, Book.class);
    }

    public static boolean deleteBookCollection(Context context, String collectionID, String bookID) {
        return deleteBookDownload(context, collectionID, bookID);
    }
}
