/*
 * Runs a full-text query against a per-issue SQLite database and turns each matching row into a
 * SearchResult. Each result holds a page number, an optional article number, a snippet and a
 * thumbnail path. search opens the database at the path given by timone, binds the user text as a
 * prefix match and walks the cursor in page order. Its finally block closes the cursor and the
 * database whenever they are still open. Instances are Serializable.
 */
package it.taldalor.solladex.flipper.search;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import it.taldalor.solladex.flipper.thumbnail.ThumbnailAdapter;
import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.flipper.Timone;

import java.io.Serializable;
import java.util.LinkedList;

public class SearchResult implements Serializable {

    private int page;
    /**
     * -1 means no article. It stays so for non-magazine books, when the page value has no article
     * part, or when that part does not parse.
     */
    private int article = -1;
    private String text;
    private String pathImg;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPathImg() {
        return pathImg;
    }

    public void setPathImg(String pathImg) {
        this.pathImg = pathImg;
    }

    public static LinkedList<SearchResult> search(Context context, Timone timone, String search) {
        timone.getPathFolderVersion(context);
        LinkedList<SearchResult> searchResults = new LinkedList<>();

        // snippet() builds an excerpt around the match, with empty strings as start and end
        // markers and '...' marking cut text.
        String SQL_EXEC = "SELECT page, snippet(searchpageFTS, '', '', '...') as testo_snippet FROM searchpageFTS " +
                  "WHERE searchpageFTS MATCH ? ORDER BY page ASC;";

        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {

            db = SQLiteDatabase.openDatabase(timone.getPathSQLite(context), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // Appending * turns the user text into a prefix query, so "tor" also matches words
            // such as "torre".
            cursor = db.rawQuery(SQL_EXEC, new String[]{search + "*"});

            // The count and moveToFirst checks guard the do-while, which would otherwise read a
            // row from an empty cursor.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    SearchResult searchResult = new SearchResult();

                    if(timone.getBook().isMagazine()) {
                        // magazine pages are stored as "<prefix><page>/<article>"
                        String page = cursor.getString(cursor.getColumnIndex("page"));
                        // substring(1) drops the one-character prefix before splitting. For
                        // example, "x12/3" gives page 12 and article 3, while "x12" gives page 12
                        // only.
                        String[] splittedPage = page.substring(1).split("/");
                        // A non-numeric page is not caught here, so it ends the whole scan through
                        // the outer catch.
                        searchResult.page = Integer.parseInt(splittedPage[0]);
                        // An unparsable article only leaves article at -1, and the page hit is
                        // still added.
                        try {
                            if(splittedPage.length > 1)
                                searchResult.article = Integer.parseInt(splittedPage[1]);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }

                    } else {
                        String page = cursor.getString(cursor.getColumnIndex("page"));
                        searchResult.page = Integer.parseInt(page);
                    }
                    searchResult.text = cursor.getString(cursor.getColumnIndex("testo_snippet"));
                    // The stored page number is one above the index getPage takes, so page 12
                    // reads entry 11.
                    Page page = timone.getPage(searchResult.page - 1);
                    searchResult.pathImg = ThumbnailAdapter.getPathThumbnail(context, timone, page);
                    searchResults.add(searchResult);
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored){
            // a failed search returns the results collected so far
        } finally {
            // The cursor is closed before the database that owns it.
            if (cursor != null && !cursor.isClosed()) cursor.close();
            if (db != null && db.isOpen()) db.close();
        }
        return searchResults;
    }

    public int getArticle() {
        return article;
    }
}
