package it.taldalor.solladex.models.objects;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store country. From the server it has every field; from the countries table only code and
 * name.
 */
public class Country implements IParsable<Country>, Serializable {

    private String id, iso_code, code, name, searchdb;

    /**
     * Every key is required. iso_code is lower case ("it"), code as in the countries table.
     */
    @Override
    public Country parseJson(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString("id");
        iso_code = jsonObject.getString("iso_code");
        code = jsonObject.getString("code");
        name = jsonObject.getString("name");
        searchdb = jsonObject.getString("searchdb");
        return this;
    }

    @Override
    public Country parseDB(Context context, Cursor cursor) {
        code = cursor.getString(cursor.getColumnIndex("code"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        return this;
    }

    public String getId() {
        return id;
    }

    public String getIso_code() {
        return iso_code;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getSearchdb() {
        return searchdb;
    }

    public void setSearchdb(String searchdb) {
        this.searchdb = searchdb;
    }
}
