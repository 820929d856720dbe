package it.taldalor.solladex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.taldalor.Params;
import it.taldalor.solladex.models.objects.Country;
import it.taldalor.solladex.models.objects.SearchResult;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.network.NetworkUtility;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class HandlerSearch {

    @SuppressWarnings("unused")
    private static final String TAG = "SearchHandler";

    /**
     * The database is opened on first use and then reused until a new file is downloaded.
     */
    private static SQLiteDatabase db;

    /**
     * The path is resolved only when the handle is opened, so a change of default country takes
     * effect only after db has been reset to null.
     */
    private static SQLiteDatabase getDB(Context c) {
        if (db == null)
            db = SQLiteDatabase.openDatabase(getCurrentDBPath(c), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        return db;
    }

    public static LinkedList<SearchResult> search(Context c, String search) {
        // Quotes are doubled because the term sits inside a quoted MATCH literal, e.g. l'arte
        // becomes l''arte. The trailing * on each column makes it a prefix match, so "har" also
        // finds "harbour".
        search = search.replaceAll("'", "''");
        String sql_cols = "SELECT * FROM collections_search WHERE collections_search MATCH 'name:" + search + "* OR category:" + search + "* OR description:" + search + "*' ORDER BY name ASC";
        String sql_books = "SELECT * FROM books_search WHERE books_search MATCH 'name:" + search + "* OR category:" + search + "* OR description:" + search + "*' ORDER BY name ASC;";

        LinkedList<SearchResult> list = new LinkedList<>();

        // Collections come before books; each group is sorted by name on its own, not the combined
        // list.
        list.addAll(getResults(c, sql_cols, true));
        list.addAll(getResults(c, sql_books, false));

        DSLog.d(TAG, "Sono stati trovati " + list.size() + " risultati" + getCurrentDBPath(c));

        return list;
    }

    /**
     * isCol tells parseDB which table the row came from. An app result is kept only if it has a
     * store; other results are always kept. Any exception is printed and the rows collected so far
     * are returned, possibly none.
     */
    private static LinkedList<SearchResult> getResults(Context c, String sql, boolean isCol) {
        LinkedList<SearchResult> list = new LinkedList<>();

        Cursor cur = null;
        try {
            cur = getDB(c).rawQuery(sql, new String[]{});

            if (cur != null && cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    do {
                        SearchResult sr = new SearchResult().parseDB(c, cur, isCol);
                        if (sr.isApp()) {
                            if (sr.hasStore())
                                list.add(sr);
                        } else {
                            list.add(sr);
                        }
                    } while (cur.moveToNext());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cur != null)
                cur.close();
        }

        return list;
    }

    /**
     * Returns false without downloading when no default country is set, or when the download
     * throws.
     */
    public static boolean downloadSearchDB(Context c) {
        boolean res = false;
        String urlSearchDB = getCurrentDBUrl(c);
        String pathSearchDB = getCurrentDBPath(c, urlSearchDB);
        if (pathSearchDB != null) {
            try {
                // The handle is closed and cleared only after the download succeeds; if it throws,
                // the old handle stays open and in use.
                NetworkUtility.downloadFile(c, urlSearchDB, pathSearchDB, true);
                // il file nuovo (anche di un'altra nazione) si apre alla prossima ricerca
                if (db != null)
                    db.close();
                db = null;
                res = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    private static String getCurrentDBPath(Context c) {
        String urlSearchDB = getCurrentDBUrl(c);

        return getCurrentDBPath(c, urlSearchDB);
    }

    /**
     * Example: a URL ending in /search/it.db splits on "/" to give "it.db", giving the search
     * folder plus "it.db". Two URLs with the same last segment map to the same file.
     */
    private static String getCurrentDBPath(Context c, String urlSearchDB) {
        String path = null;
        if (urlSearchDB != null) {
            String arrayStrings[] = urlSearchDB.split("/");
            path = arrayStrings[arrayStrings.length - 1];

            path = getFolderRicerca(c) + path;
        }
        return path;
    }

    /**
     * Null when no default country is set; both path helpers then return null.
     */
    private static String getCurrentDBUrl(Context c) {
        String url = null;

        Country country = SettingsHandler.getDefaultCountry(c);
        if (country != null)
            url = Params.URL_DEPLOY + country.getSearchdb();

        return url;
    }

    /**
     * Creates the folder on first use; the result of mkdirs is not checked.
     */
    private static String getFolderRicerca(Context c) {
        String path = FileUtility.getAPPFolder(c) + "/search/";

        File f = new File(path);
        if (!f.exists())
            f.mkdirs();

        return path;
    }
}
