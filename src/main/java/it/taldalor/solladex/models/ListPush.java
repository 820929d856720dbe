/*
 * Parses result.data as an array of Push entries; get exposes the list and size counts it.
 */
package it.taldalor.solladex.models;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.models.objects.IParsable;
import it.taldalor.solladex.models.objects.Push;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListPush extends Response implements IParsable<ListPush>{

    private LinkedList<Push> pushes;

    @Override
    public ListPush parseJson(JSONObject jsonObject) throws JSONException {
         // Created before data is read, so a failed parse still leaves an empty list instead of
         // null.
         this.pushes = new LinkedList<>();
        JSONArray jsonData = getResponse(jsonObject).getJSONArray("data");
        for (int i=0; i < jsonData.length(); i++) {
            JSONObject objectPush = jsonData.getJSONObject(i);
            pushes.add(new Push().parseJson(objectPush));
        }
        return this;
    }

    public LinkedList<Push> get() {
        return this.pushes;
    }

    /**
     * Returns zero until parseJson has run at least once.
     */
    public int size() {
        return (this.pushes == null) ? 0 : pushes.size() ;
    }

    /**
     * Returns null; there is no database form.
     */
    @Override
    public ListPush parseDB(Context context, Cursor cursor) {
        return null;
    }
}
