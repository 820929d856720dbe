package it.taldalor.solladex;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.taldalor.Params;
import it.taldalor.solladex.models.objects.Country;
import it.taldalor.solladex.models.objects.SearchResult;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.Utility;
import it.taldalor.utility.network.NetworkUtility;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;

public class SearchHandler {

    @SuppressWarnings("unused")
    private static final String TAG = "SearchHandler";

    private static SQLiteDatabase db;

    /**
     * The path is computed only when the handle is first opened; later calls return the same
     * handle whatever the current default country is.
     */
    private static SQLiteDatabase getDB(Context context) {
        if (db == null)
            db = SQLiteDatabase.openDatabase(getCurrentDBPath(context), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);

        return db;
    }

    public static LinkedList<SearchResult> search(Context context, String search) {
        // Quotes are doubled because the term sits inside a quoted MATCH literal, e.g. l'arte
        // becomes l''arte; the * after each column turns it into a prefix match.
        search = search.replaceAll("'", "''");
        String sql_cols = "SELECT * FROM collections_search WHERE collections_search MATCH 'name:" + search + "* OR category:" + search + "* OR description:" + search + "*' ORDER BY name ASC";
        String sql_books = "SELECT * FROM books_search WHERE books_search MATCH 'name:" + search + "* OR category:" + search + "* OR description:" + search + "*' ORDER BY name ASC;";

        LinkedList<SearchResult> list = new LinkedList<>();

        // Collection results come first, then book results, each sorted by name separately.
        list.addAll(getResults(context, sql_cols, true));
        list.addAll(getResults(context, sql_books, false));

        DSLog.d(TAG, "Sono stati trovati " + list.size() + " risultati" + getCurrentDBPath(context));

        return list;
    }

    /**
     * isCol tells parseDB which table the row came from. App results are kept only when they have
     * a store. An exception is printed and whatever was collected before it is returned.
     */
    private static LinkedList<SearchResult> getResults(Context context, String sql, boolean isCol) {
        LinkedList<SearchResult> list = new LinkedList<>();

        Cursor cur = null;
        try {
            cur = getDB(context).rawQuery(sql, new String[]{});

            if (cur != null && cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    do {
                        SearchResult sr = new SearchResult().parseDB(context, cur, isCol);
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
     * Writes the file for the current country's URL and returns true on success. The open handle
     * in db is left untouched, so getDB keeps returning it. Returns false when no default country
     * is set or the download throws.
     */
    public static boolean downloadSearchDB(Context context) {
        boolean res = false;
        String urlSearchDB = getCurrentDBUrl(context);
        String pathSearchDB = getCurrentDBPath(context, urlSearchDB);
        if (pathSearchDB != null) {
            try {
                NetworkUtility.downloadFile(context, urlSearchDB, pathSearchDB, true);
                res = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    private static String getCurrentDBPath(Context context) {
        String urlSearchDB = getCurrentDBUrl(context);

        return getCurrentDBPath(context, urlSearchDB);
    }

    private static String getCurrentDBPath(Context context, String urlSearchDB) {
        String path = null;
        if (urlSearchDB != null) {
            // Hashing the full URL gives each distinct URL its own file name even when two URLs
            // end in the same segment.
            path = getFolderRicerca(context) + Utility.MD5(urlSearchDB) + ".db";
        }
        return path;
    }

    /**
     * Null when no default country is set; the paths then stay null and downloadSearchDB does
     * nothing.
     */
    private static String getCurrentDBUrl(Context context) {
        String url = null;

        Country country = SettingsHandler.getDefaultCountry(context);
        if (country != null)
            url = Params.URL_DEPLOY + country.getSearchdb();

        return url;
    }

    /**
     * Creates the folder on first use; the mkdirs result is not checked.
     */
    private static String getFolderRicerca(Context c) {
        String path = FileUtility.getAPPFolder(c) + "/search/";

        File f = new File(path);
        if (!f.exists())
            f.mkdirs();

        return path;
    }
}
