/*
 * Holds a collection grouping's code and display text, built from a database cursor row through
 * parseDB. The list of CollectionInfo entries is filled only through its setter and stays null
 * otherwise.
 */
package it.taldalor.solladex.models.objects;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.hydra.R;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionContainer implements IParsable<CollectionContainer>, Serializable{

    private String code;
    private String text;
    private LinkedList<CollectionInfo> collectionInfos;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public LinkedList<CollectionInfo> getCollectionInfos() {
        return collectionInfos;
    }

    public void setCollectionInfos(LinkedList<CollectionInfo> collectionInfos) {
        this.collectionInfos = collectionInfos;
    }

    @Override
    public CollectionContainer parseJson(JSONObject jsonObject) throws JSONException {
        return null;
    }

    @Override
    public CollectionContainer parseDB(Context context, Cursor cursor) {
        text = cursor.getString(cursor.getColumnIndex("type_name"));
        // With a type column, code comes from type and an empty type_name shows the app name
        // instead. Without that column, code copies the text, so type_name "Sport" gives code
        // "Sport".
        if (cursor.getColumnIndex("type") != -1) {
            if ("".equals(text)) {
                text = context.getString(R.string.app_name);
            }
            code = cursor.getString(cursor.getColumnIndex("type"));
        } else {
            code = text;
        }
        return this;
    }
}
