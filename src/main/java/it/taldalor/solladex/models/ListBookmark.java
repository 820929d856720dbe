/*
 * Parses result.data as a bookmark array, one Bookmark per element in order; get returns the list
 * and size counts it.
 */
package it.taldalor.solladex.models;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.IParsable;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListBookmark extends Response implements IParsable<ListBookmark> {

    private LinkedList<Bookmark> bookmarks;

    public ListBookmark() {
    }

    public LinkedList<Bookmark> get() {
        return bookmarks;
    }

    /**
     * Returns zero before any parse, since the list is only created in parseJson.
     */
    public int size() {
        return bookmarks == null ? 0 : bookmarks.size();
    }

    @Override
    public ListBookmark parseJson(JSONObject jsonObject) throws JSONException {
        // Created before data is read, so a missing or non-array data leaves an empty list rather
        // than null.
        this.bookmarks = new LinkedList<>();
        JSONArray arrayData = getResponse(jsonObject).getJSONArray("data");
        for (int i = 0; i < arrayData.length(); i++) {
            JSONObject objectBookmark = arrayData.getJSONObject(i);
            this.bookmarks.add(new Bookmark().parseJson(objectBookmark));
        }
        return this;
    }

    /**
     * Returns null; there is no database form.
     */
    @Override
    public ListBookmark parseDB(Context context, Cursor cursor) {
        return null;
    }
}
