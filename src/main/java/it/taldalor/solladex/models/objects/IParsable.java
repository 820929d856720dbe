/*
 * Contract for model types that fill themselves from a JSON object or a database cursor row.
 */
package it.taldalor.solladex.models.objects;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public interface IParsable<C> {
	
	C parseJson(JSONObject json) throws JSONException;
	
	C parseDB(Context context, Cursor cursor);
}
