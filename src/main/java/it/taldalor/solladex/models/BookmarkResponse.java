package it.taldalor.solladex.models;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.models.objects.IParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class BookmarkResponse extends Response implements IParsable {
    /**
     * Reads nothing from the JSON, not even status, so isOk reports false after this parse.
     */
    @Override
    public Object parseJson(JSONObject jsonObject) throws JSONException {
        return this;
    }

    @Override
    public Object parseDB(Context context, Cursor cursor) {
        return null;
    }
}
