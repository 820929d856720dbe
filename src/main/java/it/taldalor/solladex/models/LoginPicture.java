/*
 * Reads one string from a JSON object into a serializable model; parseJson is the only way to fill
 * it, since parseDB builds nothing.
 */
package it.taldalor.solladex.models;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.models.objects.IParsable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's profile picture; medium is the URL shown in the My Library header.
 */
public class LoginPicture implements IParsable<LoginPicture>, Serializable {

    private String medium;

    @Override
    public LoginPicture parseJson(JSONObject jsonObject) throws JSONException {
        // getString throws JSONException when "medium" is absent, so the exception ends the parse
        // and medium stays null.
        medium = jsonObject.getString("medium");
        return this;
    }

    @Override
    public LoginPicture parseDB(Context context, Cursor cursor) {
        // No database form: a caller reading a Cursor gets null, not an empty picture.
        return null;
    }

    public String getMedium() {
        return medium;
    }
}
