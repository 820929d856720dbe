/*
 * Static SQL helpers over a local database for the user's library: bookmarks, collections, books,
 * per-user collection links, the download queue and countries. Each method builds a SQL string
 * with ? placeholders and hands it, with its values, to the inherited helpers update, getCount,
 * getObject, getList or getStringList, so the class keeps no state of its own. Most write methods
 * choose between a "_temp" and a "_downloaded" table by appending a suffix picked by a boolean.
 * The three grouping methods first read group keys from one union of the user's downloaded
 * collections and the temp collections not downloaded for that user. They then run one child query
 * per group with the same union plus a filter, and attach or merge the results.
 */
package it.taldalor.solladex;

import android.content.Context;

import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionContainer;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.Country;

import java.util.LinkedList;
import java.util.Locale;
import java.util.Vector;

public class DatabaseMyLibrary extends Database {

    public static final String TAG = "Database.Bookmark";

    /**
     * True when at least one row of mylibrary_book_magazine carries this bookID; the count is read
     * back through the alias conteggio, so the alias in the SQL and the column name passed to
     * getCount must stay identical.
     */
    public static boolean isBookMagazine(Context context, String bookID) {
        String sql = "SELECT count(*) as conteggio FROM mylibrary_book_magazine WHERE bookID = ?";
        String[] values = {bookID};
        return getCount(context, sql, values, "conteggio") > 0;
    }

    /**
     * Empties the whole bookmarks table with no filter; HandlerBookmark.download calls it right
     * before inserting the server's list, so the local table ends up holding only that list.
     */
    public static boolean deleteBookmarks(Context context) {
        String sql = "DELETE FROM sfogliatore_bookmarks";
        return update(context, sql);
    }

    /**
     * Deletes one bookmark at a time by id. An empty list returns true.
     */
    public static boolean deleteBookmarks(Context context, LinkedList<Bookmark> list) {
        boolean result = true;
        for (Bookmark b : list) {
            // deleteBookmark is called before "&& result", so a failure never skips the remaining
            // deletes: with three bookmarks where the second fails, the third is still deleted and
            // the method returns false.
            if (deleteBookmark(context, b.getId()) && result)
                result = true;
            else
                result = false;
        }

        return result;
    }

    public static boolean deleteBookmark(Context context, int id) {
        // The id goes in as an Object array, so it is bound as an Integer rather than a String.
        String sql = "DELETE FROM sfogliatore_bookmarks WHERE id = ?;";
        return update(context, sql, new Object[]{id});
    }

    public static boolean insertBookmark(Context context, Bookmark bookmark) {
        // The column list fixes the order, so the six values in the array must follow testata,
        // edizione, issue, pagina, descrizione, bookID; pagina is turned into text with
        // String.valueOf because the whole array is a String[].
        String sql = "INSERT INTO sfogliatore_bookmarks (testata, edizione, issue, pagina, descrizione, bookID) VALUES(?,?,?,?,?,?)";
        return update(context, sql, new String[]{bookmark.getTestata(), bookmark.getEdizione(),
                bookmark.getIssue(), String.valueOf(bookmark.getPagina()),
                bookmark.getDescrizione(), bookmark.getBookID()});
    }

    public static LinkedList<Bookmark> getBookmarks(Context context) {
        // A null bookID means no edition filter, so every bookmark of a downloaded book is
        // returned, sorted by testata and then by page.
        return getBookmarks(context, null);
    }

    public static int getCountBookmark(Context context) {
        // The inner join counts only bookmarks whose edizione equals the code of a row in
        // mylibrary_books_downloaded, so bookmarks of books not downloaded are left out of the
        // total.
        String sql = "SELECT count(*) as conteggio FROM sfogliatore_bookmarks " +
                "INNER JOIN mylibrary_books_downloaded ON mylibrary_books_downloaded.code = sfogliatore_bookmarks.edizione";
        // The query has no placeholders, so an empty array is passed instead of null.
        String[] values = new String[0];
        return getCount(context, sql, values, "conteggio");
    }

    public static LinkedList<Bookmark> getBookmarks(Context context, String bookID) {
        // The inner join keeps only bookmarks whose edizione matches a downloaded book's code; the
        // WHERE or ORDER BY tail is appended after the join so both branches share it.
        String sql = "SELECT sfogliatore_bookmarks.* FROM sfogliatore_bookmarks " +
                "INNER JOIN mylibrary_books_downloaded ON mylibrary_books_downloaded.code = sfogliatore_bookmarks.edizione";

        String[] values = new String[0];

        if (bookID != null) {
            // The parameter named bookID is compared with edizione, the same column that is joined
            // to the downloaded book's code; HandlerBookmark passes a book code here. One bookID
            // gives that book's bookmarks in page order.
            sql += " WHERE sfogliatore_bookmarks.edizione = ? ORDER BY sfogliatore_bookmarks.pagina ASC";
            values = new String[1];
            values[0] = bookID;
        } else {
            sql += " ORDER BY sfogliatore_bookmarks.testata, sfogliatore_bookmarks.pagina ASC";
        }

        return getList(context, sql, values, Bookmark.class);
    }

    public static boolean deleteCollection(Context context, boolean temp, String id) {
        // The temp flag picks mylibrary_collections_temp or mylibrary_collections_downloaded; only
        // the row with this id is removed.
        String sql = "DELETE FROM mylibrary_collections" + (temp ? "_temp" : "_downloaded") + " WHERE id = ?;";
        return update(context, sql, new String[]{id});
    }

    public static boolean deleteBookCollection(Context context, boolean temp, String collezione, String id) {
        // Removes one book of one collection; both collection and id must match, so a matching id
        // under another collection is kept.
        String sql = "DELETE FROM mylibrary_books" + (temp ? "_temp" : "_downloaded") + " WHERE collection = ? AND id = ?;";
        boolean result = update(context, sql, new String[]{collezione, id});
        // For downloaded books the matching download-queue row is removed as well; in temp mode
        // only the first delete counts toward the result.
        if (!temp) {
            sql = "DELETE FROM downloadqueue_books WHERE collection = ? AND id = ?;";
            // The queue delete runs even when the first delete failed, because update is evaluated
            // before "&& result"; the method returns true only if both succeed.
            if (update(context, sql, new String[]{collezione, id}) && result)
                result = true;
            else
                result = false;
        }
        return result;
    }

    public static boolean deleteBooksCollection(Context context, boolean temp, String collezione) {
        // Removes every book of one collection from the chosen table.
        String sql = "DELETE FROM mylibrary_books" + (temp ? "_temp" : "_downloaded") + " WHERE collection = ?;";
        return update(context, sql, new Object[]{collezione});
    }

    public static boolean deleteBooksCollection(Context context, boolean temp) {
        // No WHERE clause: the whole temp or downloaded book table is emptied; null is passed as
        // values because there are no placeholders.
        String sql = "DELETE FROM mylibrary_books" + (temp ? "_temp" : "_downloaded") + ";";
        return update(context, sql, null);
    }

    /**
     * The VALUES list has no column names, so the 21 values must follow the table's column order
     * exactly. Each book is inserted on its own; the result is true only if every insert succeeded.
     */
    public static boolean insertBooksCollection(Context context, Vector<Book> books, boolean temp) {
        String sql = "INSERT INTO mylibrary_books" + (temp ? "_temp" : "_downloaded") + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
        boolean result = true;
        // A failed insert only sets result to false; the loop continues with the next book, and an
        // empty Vector returns true.
        for (Book book : books) {
            if (!update(context, sql, new Object[]{
                    book.getId(), book.getName(), book.getCode(), book.getPdf(), book.getCollection(),
                    book.getDescription(), book.getPreviewPages(), book.getPrice(), book.getDateRelease(),
                    book.getPosNum(), book.getDateCreate(), book.getDateUpdate(), book.getCollectionCode(), book.getCountryCode(),
                    book.getCoverLow(), book.getCoverLow2x(), book.getCoverHigh(), book.getCoverHigh2x(), book.isNew(), book.getIssue(), book.isAuth()}))
                result = false;
        }
        return result;
    }

    public static CollectionInfo getCollection(Context context, String collectionID) {
        // Reads the unsuffixed mylibrary_collections name, while the write methods target the
        // _temp or _downloaded tables; getObject maps the result to a single CollectionInfo.
        String sql = "SELECT * FROM mylibrary_collections WHERE id = ?";
        String[] values = {collectionID};

        return getObject(context, sql, values, CollectionInfo.class);
    }

    public static Book getBookByID(Context context, String id) {
        // Looks a book up by its id; getBook below matches the code column instead, and both read
        // the unsuffixed mylibrary_books name.
        String sql = "SELECT * FROM mylibrary_books WHERE id = ?";
        String[] values = {id};

        return getObject(context, sql, values, Book.class);
    }

    public static Book getBook(Context context, String code) {
        String sql = "SELECT * FROM mylibrary_books WHERE code = ?";
        String[] values = {code};

        return getObject(context, sql, values, Book.class);
    }

    public static LinkedList<Book> getBooksCollection(Context context, String collection) {
        // Returns every book whose collection column equals the argument, in no set order.
        String sql = "SELECT * FROM mylibrary_books WHERE collection = ?";
        String[] values = {collection};

        return getList(context, sql, values, Book.class);
    }

    public static LinkedList<String> getIDBooksCollection(Context context, String collectionID) {
        // Only the ID column is selected; the column name passed to getStringList must match it.
        String sql = "SELECT ID FROM mylibrary_books WHERE collection = ?";
        String[] values = {collectionID};

        return getStringList(context, sql, values, "ID");
    }

    public static boolean deleteBookDownload(Context context, String collezione, String id) {
        // Removes only the download-queue row of the book; its rows in the book tables stay.
        String sql = "DELETE FROM downloadqueue_books WHERE collection = ? AND id = ?;";
        return update(context, sql, new String[]{collezione, id});
    }

    public static boolean deleteCollectionUser(Context context, String collectionID) {
        // Removes every user link of the collection, whatever the username.
        String sql = "DELETE FROM mylibrary_collections_user WHERE collectionID = ?";
        return update(context, sql, new Object[]{collectionID});
    }

    public static boolean insertCollectionUser(Context context, String collectionID, String username) {
        // Adds one collection-to-user link; the grouping queries below rely on these rows to pick
        // a user's downloaded collections.
        String sql = "INSERT INTO mylibrary_collections_user " +
                "(collectionID, username) " +
                "VALUES(?,?);";
        return update(context, sql, new Object[]{collectionID, username});
    }

    public static boolean insertBookCollection(Context context, Book book, boolean temp) {
        // Same 21-value order as insertBooksCollection; a change to the book table's columns has
        // to be made in both methods.
        String sql = "INSERT INTO mylibrary_books" + (temp ? "_temp" : "_downloaded") + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";

        return update(context, sql, new Object[]{
                book.getId(), book.getName(), book.getCode(), book.getPdf(), book.getCollection(),
                book.getDescription(), book.getPreviewPages(), book.getPrice(), book.getDateRelease(),
                book.getPosNum(), book.getDateCreate(), book.getDateUpdate(), book.getCollectionCode(), book.getCountryCode(),
                book.getCoverLow(), book.getCoverLow2x(), book.getCoverHigh(), book.getCoverHigh2x(), book.isNew(), book.getIssue(), book.isAuth()});

    }

    public static boolean clearLibraryTemp(Context context) {
        // Has the same effect as deleteLibraryCollection with temp set to true.
        String sql = "DELETE FROM mylibrary_collections_temp;";
        return update(context, sql);
    }

    public static boolean deleteLibraryCollection(Context context, boolean temp) {
        // No WHERE clause: every row of the chosen collection table is removed.
        String sql = "DELETE FROM mylibrary_collections" + (temp ? "_temp" : "_downloaded") + ";";
        return update(context, sql);

    }

    public static boolean isCollectionInLibrary(Context context, String id) {
        // Checks only the downloaded table, so a collection present only in the temp table counts
        // as not in the library.
        String sql = "SELECT count(*) as conteggio FROM mylibrary_collections_downloaded WHERE id = ?";
        String[] values = {id};
        return getCount(context, sql, values, "conteggio") > 0;
    }

    public static boolean isBookInLibrary(Context context, String id) {
        // Checks only mylibrary_books_downloaded; books in the temp table count as absent.
        String sql = "SELECT count(*) as conteggio FROM mylibrary_books_downloaded WHERE id = ?";
        String[] values = {id};
        return getCount(context, sql, values, "conteggio") > 0;
    }

    public static boolean insertCollection(Context context, CollectionInfo collezione, boolean isLibrary) {
        // Here a true flag selects the _temp table. The 13 values have no column names, so they
        // must follow the table's column order, and the last one is always false, unlike
        // insertLibraryCollection, which stores isNew().
        String sql = "INSERT INTO mylibrary_collections" + (isLibrary ? "_temp" : "_downloaded") + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);";
        return update(context, sql, new Object[]{
                collezione.getId(), collezione.getName(), collezione.getCode(),
                collezione.getCover(), collezione.getBannerInternal(), collezione.getCategory(),
                collezione.getCategoryCode(), collezione.getCategoryName(),
                collezione.getCountryCode(), collezione.getType(),
                collezione.getTypeName(), collezione.getDescription(), false});
    }

    public static boolean insertLibraryCollection(Context context, CollectionInfo library, boolean isLibraryTemp) {
        // Same statement and value order as insertCollection; only the 13th value differs, taken
        // from library.isNew().
        String sql = "INSERT INTO mylibrary_collections" + (isLibraryTemp ? "_temp" : "_downloaded") + " VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?);";
        return update(context, sql, new Object[]{
                library.getId(), library.getName(),
                library.getCode(), library.getCover(),
                library.getBannerInternal(), library.getCategory(),
                library.getCategoryCode(), library.getCategoryName(),
                library.getCountryCode(), library.getType(),
                library.getTypeName(), library.getDescription(),
                library.isNew()});
    }

    public static LinkedList<CollectionInfo> getAll(Context context) {
        // Reads every row of the unsuffixed collection table, with no user filter and no order.
        String sql = "SELECT * FROM mylibrary_collections";
        String[] values = new String[0];

        return getList(context, sql, values, CollectionInfo.class);
    }


    public static LinkedList<CollectionContainer> getGroupsProductType(Context context, String username) {
        // The first branch keeps downloaded collections linked to this user and tags them
        // downloaded = 1. The second adds temp collections whose id is not among that user's
        // downloaded ones, tagged 0. Because the second branch uses SELECT *, the temp table needs
        // the same columns in the same order as the downloaded table for the UNION ALL to line up.
        String sql = "SELECT distinct type_name, type FROM " +
                "(" +
                "SELECT mylibrary_collections_downloaded.*, 1 AS downloaded " +
                " FROM mylibrary_collections_downloaded " +
                "LEFT OUTER JOIN mylibrary_collections_temp ON mylibrary_collections_downloaded.id = mylibrary_collections_temp.id " +
                "LEFT OUTER JOIN mylibrary_collections_user ON mylibrary_collections_downloaded.id = mylibrary_collections_user.collectionID " +
                "WHERE mylibrary_collections_user.username =  ? " +
                "UNION ALL " +
                "SELECT *, 0 AS downloaded " +
                " FROM mylibrary_collections_temp " +
                "WHERE mylibrary_collections_temp.id NOT IN ( " +
                " " +
                "SELECT mylibrary_collections_downloaded.id FROM mylibrary_collections_downloaded " +
                " " +
                "LEFT OUTER JOIN mylibrary_collections_user ON mylibrary_collections_downloaded.id = mylibrary_collections_user.collectionID " +
                "WHERE mylibrary_collections_user.username = ?" +
                ")" +
                ") AS TBL " +
                " ORDER BY type_name ASC;";

        // The username is bound twice, once for each WHERE on mylibrary_collections_user, in the
        // order the placeholders appear.
        String[] values = {username, username};
        LinkedList<CollectionContainer> groups = getList(context, sql, values, CollectionContainer.class);

        // One child query runs for each distinct type_name and type pair; a null or empty group
        // list is returned as it is.
        if (groups != null && groups.size() > 0) {
            for (CollectionContainer gd : groups) {
                LinkedList<CollectionInfo> collectionInfos = getChildType(context, username, gd.getCode());
                gd.setCollectionInfos(collectionInfos);
            }
        }

        return groups;
    }

    private static LinkedList<CollectionInfo> getChildType(Context context, String username, String productType) {
        // Same union as getGroupsProductType, then only rows whose type equals productType; the
        // three values bind the two usernames first, then the type.
        String sql = "SELECT * FROM (" +
                "SELECT mylibrary_collections_downloaded.*, 1 AS downloaded " +
                " FROM mylibrary_collections_downloaded " +
                "LEFT OUTER JOIN mylibrary_collections_temp ON mylibrary_collections_downloaded.id = mylibrary_collections_temp.id " +
                "LEFT OUTER JOIN mylibrary_collections_user ON mylibrary_collections_downloaded.id = mylibrary_collections_user.collectionID " +
                "WHERE mylibrary_collections_user.username =  ? " +
                "UNION ALL " +
                "SELECT *, 0 AS downloaded " +
                " FROM mylibrary_collections_temp " +
                "WHERE mylibrary_collections_temp.id NOT IN ( " +
                " " +
                "SELECT mylibrary_collections_downloaded.id FROM mylibrary_collections_downloaded " +
                " " +
                "LEFT OUTER JOIN mylibrary_collections_user ON mylibrary_collections_downloaded.id = mylibrary_collections_user.collectionID " +
                "WHERE mylibrary_collections_user.username = ?" +
                ")" +
                ") AS TBL " +
                "WHERE type = ?";
        String[] values = {username, username, productType};

        return getList(context, sql, values, CollectionInfo.class);
    }

    public static LinkedList<CollectionInfo> getGroupsName(Context context, String username) {
        LinkedList<String> addedIds = new LinkedList<>();
        LinkedList<CollectionInfo> collectionsToSave = new LinkedList<>();

        // A null username becomes an empty string so a value is always bound to both placeholders.
        if (username == null)
            username = "";

        // The group keys are the distinct first characters of the collection names, in sorted
        // order.
        String sql = "SELECT distinct substr(name, 1,1) as type_name FROM " +
                "(" +
                "SELECT mylibrary_collections_downloaded.*, 1 AS downloaded " +
                " FROM mylibrary_collections_downloaded " +
                "LEFT OUTER JOIN mylibrary_collections_temp ON mylibrary_collections_downloaded.id = mylibrary_collections_temp.id " +
                "LEFT OUTER JOIN mylibrary_collections_user ON mylibrary_collections_downloaded.id = mylibrary_collections_user.collectionID " +
                "WHERE mylibrary_collections_user.username =  ? " +
                "UNION ALL " +
                "SELECT *, 0 AS downloaded " +
                " FROM mylibrary_collections_temp " +
                "WHERE mylibrary_collections_temp.id NOT IN ( " +
                " " +
                "SELECT mylibrary_collections_downloaded.id FROM mylibrary_collections_downloaded " +
                " " +
                "LEFT OUTER JOIN mylibrary_collections_user ON mylibrary_collections_downloaded.id = mylibrary_collections_user.collectionID " +
                "WHERE mylibrary_collections_user.username = ?" +
                ")" +
                ") AS TBL " +
                " ORDER BY substr(name, 1,1); ";
        String[] values = {username, username};
        LinkedList<CollectionContainer> groups = getList(context, sql, values, CollectionContainer.class);

        if (groups != null && groups.size() > 0) {
            // Collections come back letter group by letter group and are merged into one flat
            // list. Within a group they keep the order the query returns, since no ORDER BY is
            // set. With names Alfa, Beta and Arte the letters are A and B, giving Alfa, Arte, then
            // Beta.
            for (CollectionContainer gd : groups) {

                LinkedList<CollectionInfo> collectionInfos = getChildName(context, username, gd.getCode());
                if (collectionInfos != null && collectionInfos.size() > 0) {
                    for (CollectionInfo ci : collectionInfos) {
                        // An id already added is skipped, so each collection appears once, at its
                        // first position; addedIds is a LinkedList, so each check scans the ids
                        // added so far.
                        if (!addedIds.contains(ci.getId())) {
                            addedIds.add(ci.getId());
                            collectionsToSave.add(ci);
                        }
                    }
                }
            }
        }

        // Unlike the other grouping methods, this returns a flat list of collections, and it is an
        // empty list rather than null when there are no groups.
        return collectionsToSave;
    }

    private static LinkedList<CollectionInfo> getChildName(Context context, String username, String category) {
        // Same union again, keeping rows whose name starts with the given character; substr counts
        // from 1, so substr(name, 1, 1) is the first character.
        String sql = "SELECT * FROM (" +
                "SELECT mylibrary_collections_downloaded.*, 1 AS downloaded " +
                " FROM mylibrary_collections_downloaded " +
                "LEFT OUTER JOIN mylibrary_collections_temp ON mylibrary_collections_downloaded.id = mylibrary_collections_temp.id " +
                "LEFT OUTER JOIN mylibrary_collections_user ON mylibrary_collections_downloaded.id = mylibrary_collections_user.collectionID " +
                "WHERE mylibrary_collections_user.username =  ? " +
                "UNION ALL " +
                "SELECT *, 0 AS downloaded " +
                " FROM mylibrary_collections_temp " +
                "WHERE mylibrary_collections_temp.id NOT IN ( " +
                " " +
                "SELECT mylibrary_collections_downloaded.id FROM mylibrary_collections_downloaded " +
                " " +
                "LEFT OUTER JOIN mylibrary_collections_user ON mylibrary_collections_downloaded.id = mylibrary_collections_user.collectionID " +
                "WHERE mylibrary_collections_user.username = ?" +
                ")" +
                ") AS TBL " +
                "WHERE substr(name, 1, 1) = ?";
        String[] values = {username, username, category};

        return getList(context, sql, values, CollectionInfo.class);
    }

    public static LinkedList<CollectionContainer> getCategories(Context context, String username) {
        // category_name and category_code are aliased to type_name and type so the rows fill the
        // same CollectionContainer fields as getGroupsProductType. Rows without a category_name
        // are dropped, and GROUP BY yields one row per code and name pair, sorted by name.
        String sql = "SELECT category_name as type_name, category_code as type FROM (SELECT mylibrary_collections_downloaded.*, 1 AS downloaded " +
                " FROM mylibrary_collections_downloaded " +
                "LEFT OUTER JOIN mylibrary_collections_temp ON mylibrary_collections_downloaded.id = mylibrary_collections_temp.id " +
                "LEFT OUTER JOIN mylibrary_collections_user ON mylibrary_collections_downloaded.id = mylibrary_collections_user.collectionID " +
                "WHERE mylibrary_collections_user.username =  ? " +
                "UNION ALL " +
                "SELECT *, 0 AS downloaded " +
                " FROM mylibrary_collections_temp " +
                "WHERE mylibrary_collections_temp.id NOT IN ( " +
                " " +
                "SELECT mylibrary_collections_downloaded.id FROM mylibrary_collections_downloaded " +
                " " +
                "LEFT OUTER JOIN mylibrary_collections_user ON mylibrary_collections_downloaded.id = mylibrary_collections_user.collectionID " +
                "WHERE mylibrary_collections_user.username = ?" +
                ")" +
                ") AS TBL " +
                "WHERE category_name IS NOT NULL " +
                "GROUP BY category_code, category_name ORDER BY category_name;";

        String[] values = {username, username};
        LinkedList<CollectionContainer> group = getList(context, sql, values, CollectionContainer.class);
        // Each category gets its collections from getCategoryChild, keyed by its code; a null or
        // empty list is returned unchanged.
        if (group != null && group.size() > 0) {
            for (CollectionContainer gd : group) {
                gd.setCollectionInfos(getCategoryChild(context, username, gd.getCode()));
            }
        }

        return group;
    }

    private static LinkedList<CollectionInfo> getCategoryChild(Context context, String username, String categoryCode) {

        // Same union, keeping rows whose category_code equals the argument.
        String sql = "SELECT * FROM (SELECT mylibrary_collections_downloaded.*, 1 AS downloaded " +
                " FROM mylibrary_collections_downloaded " +
                "LEFT OUTER JOIN mylibrary_collections_temp ON mylibrary_collections_downloaded.id = mylibrary_collections_temp.id " +
                "LEFT OUTER JOIN mylibrary_collections_user ON mylibrary_collections_downloaded.id = mylibrary_collections_user.collectionID " +
                "WHERE mylibrary_collections_user.username =  ? " +
                "UNION ALL " +
                "SELECT *, 0 AS downloaded " +
                " FROM mylibrary_collections_temp " +
                "WHERE mylibrary_collections_temp.id NOT IN ( " +
                " " +
                "SELECT mylibrary_collections_downloaded.id FROM mylibrary_collections_downloaded " +
                " " +
                "LEFT OUTER JOIN mylibrary_collections_user ON mylibrary_collections_downloaded.id = mylibrary_collections_user.collectionID " +
                "WHERE mylibrary_collections_user.username = ?" +
                ")" +
                ") AS TBL " +
                "WHERE category_code = ?";
        String[] values = {username, username, categoryCode};

        return getList(context, sql, values, CollectionInfo.class);
    }

    public static Country getDefaultCountry(Context context) {
        String sql = "SELECT * FROM countries where code = ?";
        String[] values = new String[1];
        // Uses the country part of the device's default locale; for a locale such as it_IT the
        // bound value is "IT", matched against the code column.
        values[0] = Locale.getDefault().getCountry();

        return getObject(context, sql, values, Country.class);
    }

    public static LinkedList<Country> getCountries(Context context) {
        // Every country, sorted by name.
        String sql = "SELECT * FROM countries ORDER BY name";
        String[] values = new String[0];

        return getList(context, sql, values, Country.class);
    }
}
