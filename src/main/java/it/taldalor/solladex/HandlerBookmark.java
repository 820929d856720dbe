/*
 * Syncs bookmarks between the local database and the remote service at Params.URL_KABOTO. download
 * fetches the server list through a cached call and replaces the local bookmark table with it.
 * uploadBookmarks reads one book's local bookmarks, turns them into a JSON array and sends them
 * with the save parameters. uploadBookmarksAsync runs that upload on a new thread and keeps the
 * last thread and its book code in static fields.
 */
package it.taldalor.solladex;

import android.content.Context;

import it.taldalor.Params;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.BookmarkResponse;
import it.taldalor.solladex.models.ListBookmark;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.utility.DSLog;

import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public class HandlerBookmark {
    private static final String TAG = "BookmarkHandler";
    /**
     * Last upload thread started and the book code it was started for; both are read and written
     * only in uploadBookmarksAsync.
     */
    private static Thread uploadThread;
    private static String uploadBookCode;

    public static void download(Context context) {
        HashMap<String, String> params = KabotoHandler.getParamsGetBookmarks(context);
        ListBookmark listBookmark = CallHandler.callCached(context, Params.URL_KABOTO, params, ListBookmark.class);
        // Only a response replaces the local table: with none (offline) the bookmarks stay.
        if (listBookmark != null && DatabaseMyLibrary.deleteBookmarks(context))
            DSLog.d(TAG, "Eliminati bookmark");

        // Inserts run even if the earlier delete failed; a failed insert only skips its log line,
        // and the next bookmark is still tried.
        if (listBookmark != null && listBookmark.size() > 0) {
            for (Bookmark b : listBookmark.get()) {
                if (DatabaseMyLibrary.insertBookmark(context, b))
                    DSLog.d(TAG, "Inserito Bookmark: " + b.getDescrizione() + " Pagina: " + b.getPagina());
            }
        }
    }

    /**
     * Uploads the bookmarks of one book off the calling thread. Only one upload thread is tracked.
     * A newer call for the same book interrupts the previous one, which only sets its interrupt
     * flag. That thread then skips the request only if it has not yet reached the isInterrupted
     * check.
     */
    public static void uploadBookmarksAsync(final Context context, final String bookCode) {
        // A call for a different book leaves the previous thread running untouched; only the
        // reference to it is replaced.
        if(uploadThread != null && bookCode.equals(uploadBookCode)){
            uploadThread.interrupt();
            uploadThread = null;
        }
        uploadBookCode = bookCode;

        uploadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                uploadBookmarks(context, bookCode);
            }
        });
        uploadThread.start();

    }

    /**
     * Returns true only when the server answers and isOk() holds. It returns false when there is
     * no bookmark list, JSON building fails, the thread was interrupted or no response arrives. An
     * empty list is still sent, as "[]".
     */
    public static boolean uploadBookmarks(Context context, String bookCode) {
        boolean ret = false;
        HashMap<String, String> params = KabotoHandler.getParamsSaveBookmarks(context);

        // With a null bookCode no book_code is sent, and getBookmarks returns the bookmarks of
        // every downloaded book.
        if (bookCode != null)
            params.put("book_code", bookCode);

        LinkedList<Bookmark> list = DatabaseMyLibrary.getBookmarks(context, bookCode);
        if (list != null) {
            try {
                JSONArray json = new JSONArray();
                for (Bookmark b : list) {
                    json.put(b.getJsonObject());
                }

                params.put("bookmarks", json.toString());
                DSLog.d(TAG, "Bookmark da inviare " + json.toString());
                if (!Thread.currentThread().isInterrupted()) {
                    BookmarkResponse resp = CallHandler.call(context, Params.URL_KABOTO, params, BookmarkResponse.class);
                    if (resp != null) {
                        if (resp.getMsg() != null)
                            DSLog.d(TAG, "BookmarkResponse " + resp.getMsg());

                        if (resp.isOk())
                            DSLog.d(TAG, "Invio bookmark completato ");

                        ret = resp.isOk();
                    }
                }else {
                    DSLog.d(TAG, "Invio bookmark interrotto");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }
}
