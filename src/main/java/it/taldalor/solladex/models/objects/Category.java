package it.taldalor.solladex.models.objects;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A catalogue category (or, with isType, a type of collection) and the collections it holds.
 */
public class Category implements IParsable<Category>, Serializable {

    private String id, name;
    private boolean type;
    private LinkedList<CollectionInfo> collectionInfos;

    /**
     * id and name are required. items, the collections, is optional: without it
     * getCollectionInfos stays null.
     */
    @Override
    public Category parseJson(JSONObject jsonObject) throws JSONException {
        id = jsonObject.getString("id");
        name = jsonObject.getString("name");
        if (jsonObject.has("items")) {
            collectionInfos = new LinkedList<>();
            JSONArray items = jsonObject.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                collectionInfos.add(new CollectionInfo().parseJson(items.getJSONObject(i)));
            }
        }
        return this;
    }

    /**
     * No database form; returns null.
     */
    @Override
    public Category parseDB(Context context, Cursor cursor) {
        return null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isType() {
        return type;
    }

    public void setType(boolean type) {
        this.type = type;
    }

    public LinkedList<CollectionInfo> getCollectionInfos() {
        return collectionInfos;
    }
}
