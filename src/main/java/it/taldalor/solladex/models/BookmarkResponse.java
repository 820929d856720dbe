/*
 * Reads only the common status, code and msg of a bookmark reply; any data in the result is
 * ignored.
 */
package it.taldalor.solladex.models;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.models.objects.IParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkResponse extends Response implements IParsable {
    @Override
    public Object parseJson(JSONObject jsonObject) throws JSONException {
        getResponse(jsonObject);
        return this;
    }

    /**
     * Has no database form and returns null.
     */
    @Override
    public Object parseDB(Context context, Cursor cursor) {
        return null;
    }
}
