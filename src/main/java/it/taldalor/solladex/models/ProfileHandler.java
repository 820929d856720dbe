/*
 * Reads a URL and a map of header names to values from result.data; both the headers and url keys
 * are required.
 */
package it.taldalor.solladex.models;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.models.objects.IParsable;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileHandler extends Response implements IParsable {

    private HashMap<String, String> headers;
    private String url;

    @Override
    public Object parseJson(JSONObject jsonObject) throws JSONException {
        // A fresh map on every parse. It stays empty when headers is an array, so after a parse
        // getHeaders returns an empty map rather than null.
        this.headers = new HashMap<>();
        JSONObject objectData = getResponse(jsonObject).getJSONObject("data");
        // an empty header set comes as an array instead of an object
        if (!objectData.get("headers").getClass().getSimpleName().equalsIgnoreCase("JSONArray")) {
            JSONObject objectHeaders = objectData.getJSONObject("headers");
            Iterator<?> keyIterator = objectHeaders.keys();
            while (keyIterator.hasNext()) {
                // Each header key and its value are copied into the map as strings.
                String key = (String) keyIterator.next();
                String value = objectHeaders.getString(key);
                headers.put(key, value);
            }
        }
        // Read after the headers, so a missing url throws after the map is already filled.
        this.url = objectData.getString("url");
        return this;
    }

    @Override
    public Object parseDB(Context context, Cursor cursor) {
        return null;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
