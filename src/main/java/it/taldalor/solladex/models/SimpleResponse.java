/*
 * A response model with no fields of its own: parseJson hands the JSON object to the inherited
 * getResponse and returns this instance, while parseDB ignores the cursor.
 */
package it.taldalor.solladex.models;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.models.objects.IParsable;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleResponse extends Response implements IParsable {

    public SimpleResponse() {
        // Is Empty
    }

    @Override
    public Object parseJson(JSONObject object) throws JSONException {
        getResponse(object);
        return this;
    }

    @Override
    public Object parseDB(Context context, Cursor cursor) {
        return this;
    }
}
