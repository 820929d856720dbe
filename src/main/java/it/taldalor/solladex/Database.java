package it.taldalor.solladex;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import it.taldalor.solladex.models.objects.IParsable;
import it.taldalor.utility.DSLog;

import java.util.LinkedList;
import java.util.Locale;

/**
 * The app's one SQLite database and the helpers that every subclass runs its SQL through. The
 * database is opened on first use (initDB at start, or any helper) and shared by all threads.
 */
public class Database {

    private static final String TAG = "Database";

    private static final String DB_NAME = "solladex.db";
    private static final int DB_VERSION = 1;

    // The plain INSERT ... VALUES(?...) statements of DatabaseMyLibrary fix the column order.
    private static final String COLLECTION_COLUMNS = "(id TEXT PRIMARY KEY, name TEXT, code TEXT, cover TEXT, " +
            "banner_internal TEXT, category TEXT, category_code TEXT, category_name TEXT, country_code TEXT, " +
            "type TEXT, type_name TEXT, description TEXT, new INTEGER DEFAULT 0";
    private static final String BOOK_COLUMNS = "(id TEXT PRIMARY KEY, name TEXT, code TEXT, pdf TEXT, collection TEXT, " +
            "description TEXT, preview_pages TEXT, price TEXT, date_release TEXT, pos_num TEXT, date_create TEXT, " +
            "date_update TEXT, collection_code TEXT, country_code TEXT, cover_low TEXT, cover_low_2x TEXT, " +
            "cover_high TEXT, cover_high_2x TEXT, new INTEGER, issue TEXT, auth INTEGER";

    private static final String[] SCHEMA = {
            "CREATE TABLE mylibrary_collections_downloaded " + COLLECTION_COLUMNS + ")",
            "CREATE TABLE mylibrary_collections_temp " + COLLECTION_COLUMNS + ")",
            "CREATE TABLE mylibrary_collections_user (collectionID TEXT, username TEXT, PRIMARY KEY (collectionID, username))",
            "CREATE TABLE mylibrary_books_downloaded " + BOOK_COLUMNS + ")",
            "CREATE TABLE mylibrary_books_temp " + BOOK_COLUMNS + ")",
            "CREATE TABLE mylibrary_book_magazine (bookID TEXT PRIMARY KEY)",
            "CREATE TABLE downloadqueue_books " + BOOK_COLUMNS +
                    ", status INTEGER NOT NULL DEFAULT 0, progress INTEGER DEFAULT 0, maxprogress INTEGER DEFAULT 100, queued_at INTEGER)",
            "CREATE TABLE sfogliatore_bookmarks (id INTEGER PRIMARY KEY, testata TEXT, edizione TEXT, issue TEXT, " +
                    "pagina INTEGER, descrizione TEXT, bookID TEXT)",
            "CREATE TABLE push_temp (id INTEGER PRIMARY KEY, dttm TEXT, action TEXT, text TEXT, status INTEGER, " +
                    "run_action TEXT, is_app INTEGER)",
            "CREATE TABLE countries (code TEXT PRIMARY KEY, name TEXT)",
            // collezioni e libri scaricati (downloaded/local = 1) piu' quelli della libreria online (0)
            "CREATE VIEW mylibrary_collections AS SELECT *, 1 AS downloaded FROM mylibrary_collections_downloaded " +
                    "UNION ALL SELECT *, 0 AS downloaded FROM mylibrary_collections_temp " +
                    "WHERE id NOT IN (SELECT id FROM mylibrary_collections_downloaded)",
            "CREATE VIEW mylibrary_books AS SELECT *, 1 AS local FROM mylibrary_books_downloaded " +
                    "UNION ALL SELECT *, 0 AS local FROM mylibrary_books_temp " +
                    "WHERE id NOT IN (SELECT id FROM mylibrary_books_downloaded)"
    };

    private static OpenHelper helper;

    private static class OpenHelper extends SQLiteOpenHelper {
        private final Context context;

        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (String sql : SCHEMA) {
                db.execSQL(sql);
            }
            // paesi della registrazione, dalla lista della piattaforma (codice ISO maiuscolo)
            for (String code : Locale.getISOCountries()) {
                db.execSQL("INSERT INTO countries (code, name) VALUES(?,?)",
                        new Object[]{code, new Locale("", code).getDisplayCountry()});
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Creates the database with its tables and the countries on the first run, and opens it.
     */
    public static void initDB(Context context) {
        getDB(context);
    }

    /**
     * One helper per application: a new Application (as each test gets) opens its own database.
     */
    private static synchronized SQLiteDatabase getDB(Context context) {
        Context appContext = context.getApplicationContext();
        if (helper == null || helper.context != appContext)
            helper = new OpenHelper(appContext);
        return helper.getWritableDatabase();
    }

    protected static boolean update(Context context, String sql) {
        return update(context, sql, null);
    }

    /**
     * Values are bound by type: String, Integer, Boolean (as 1 or 0) or null.
     */
    protected static boolean update(Context context, String sql, Object[] args) {
        try {
            if (args == null)
                getDB(context).execSQL(sql);
            else
                getDB(context).execSQL(sql, args);
            return true;
        } catch (SQLException e) {
            DSLog.e(TAG, "Errore " + sql + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * The integer in the given column of the first row; 0 with no row or on any error (a null
     * argument included).
     */
    protected static int getCount(Context context, String sql, String[] args, String column) {
        Cursor cursor = null;
        try {
            cursor = getDB(context).rawQuery(sql, args);
            if (cursor.moveToFirst())
                return cursor.getInt(cursor.getColumnIndex(column));
        } catch (Exception e) {
            DSLog.e(TAG, "Errore " + sql + ": " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return 0;
    }

    /**
     * Each row becomes a new object of cls through its parseDB. The list is never null: on an
     * error it holds the rows read before it.
     */
    protected static <T extends IParsable> LinkedList<T> getList(Context context, String sql, String[] args, Class<T> cls) {
        LinkedList<T> list = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = getDB(context).rawQuery(sql, args);
            while (cursor.moveToNext()) {
                T item = cls.newInstance();
                item.parseDB(context, cursor);
                list.add(item);
            }
        } catch (Exception e) {
            DSLog.e(TAG, "Errore " + sql + ": " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * The first row as an object of cls, or null when there is none.
     */
    protected static <T extends IParsable> T getObject(Context context, String sql, String[] args, Class<T> cls) {
        LinkedList<T> list = getList(context, sql, args, cls);
        return list.isEmpty() ? null : list.getFirst();
    }

    /**
     * The given column of every row. The name is matched ignoring case ("ID" finds the column id).
     */
    protected static LinkedList<String> getStringList(Context context, String sql, String[] args, String column) {
        LinkedList<String> list = new LinkedList<>();
        Cursor cursor = null;
        try {
            cursor = getDB(context).rawQuery(sql, args);
            String[] names = cursor.getColumnNames();
            int index = 0;
            while (!names[index].equalsIgnoreCase(column))
                index++;
            while (cursor.moveToNext())
                list.add(cursor.getString(index));
        } catch (Exception e) {
            DSLog.e(TAG, "Errore " + sql + ": " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }
}
