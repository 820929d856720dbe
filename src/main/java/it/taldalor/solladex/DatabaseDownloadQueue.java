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
        String username = getLastUsername(context);

        String sql = "INSERT INTO mylibrary_collections_user (collectionID, username) " +
                "SELECT id, ? FROM mylibrary_collections_downloaded " +
                "WHERE id NOT IN (SELECT collectionID FROM mylibrary_collections_user)";
        update(context, sql, new Object[]{username});
    }

    /**
     * The username of the last login, "" when nobody is logged in.
     */
    public static String getLastUsername(Context context) {
        Login login = SettingsHandler.getLastLogin(context);
        return (login != null && login.getUsername() != null) ? login.getUsername() : "";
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

    /**
     * Queues the book (DA_SCARICARE, progress 0 of 100), replacing an earlier row of the same
     * book. A magazine is also marked in mylibrary_book_magazine, from which Book.parseDB reads
     * isMagazine when the queue is resumed.
     */
    public static boolean insertBook(Context context, Book book) {
        if (book.isMagazine())
            update(context, "INSERT OR IGNORE INTO mylibrary_book_magazine (bookID) VALUES(?)", new Object[]{book.getId()});
        String sql = "INSERT OR REPLACE INTO downloadqueue_books VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
        return update(context, sql, new Object[]{
                book.getId(), book.getName(), book.getCode(), book.getPdf(), book.getCollection(),
                book.getDescription(), book.getPreviewPages(), book.getPrice(), book.getDateRelease(),
                book.getPosNum(), book.getDateCreate(), book.getDateUpdate(), book.getCollectionCode(), book.getCountryCode(),
                book.getCoverLow(), book.getCoverLow2x(), book.getCoverHigh(), book.getCoverHigh2x(), book.isNew(), book.getIssue(), book.isAuth(),
                EDownloadStatus.DA_SCARICARE.getValue(), 0, 100, System.currentTimeMillis()});
    }

    public static boolean updateBookStatus(Context context, String bookID, int status, int progress, int maxProgress) {
        String sql = "UPDATE downloadqueue_books SET status = ?, progress = ?, maxprogress = ? WHERE id = ?";
        return update(context, sql, new Object[]{status, progress, maxProgress, bookID});
    }

    /**
     * The book queued first that is still to download, or null when there is none.
     */
    public static Book getNextBook(Context context) {
        String sql = "SELECT * FROM downloadqueue_books WHERE status = ? ORDER BY queued_at, rowid LIMIT 1";
        String[] values = {String.valueOf(EDownloadStatus.DA_SCARICARE.getValue())};
        return getObject(context, sql, values, Book.class);
    }

    /**
     * Books left IN_DOWNLOAD by a process that ended go back to DA_SCARICARE.
     */
    public static boolean resetQueue(Context context) {
        String sql = "UPDATE downloadqueue_books SET status = ? WHERE status = ?";
        return update(context, sql, new Object[]{EDownloadStatus.DA_SCARICARE.getValue(), EDownloadStatus.IN_DOWNLOAD.getValue()});
    }
}
