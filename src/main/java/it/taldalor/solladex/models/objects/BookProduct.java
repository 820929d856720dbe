package it.taldalor.solladex.models.objects;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product of a store: a single issue or a subscription offer.
 */
public class BookProduct implements IParsable<BookProduct>, Serializable {

    private String storeCode, type, price, description;

    /**
     * store_code (the store's sku), type and price are required; description falls back to "".
     * type "SUBREC" is bought as an in-app item, any other type as a subscription.
     */
    @Override
    public BookProduct parseJson(JSONObject jsonObject) throws JSONException {
        storeCode = jsonObject.getString("store_code");
        type = jsonObject.getString("type");
        price = jsonObject.getString("price");
        description = jsonObject.optString("description");
        return this;
    }

    /**
     * No database form; returns null.
     */
    @Override
    public BookProduct parseDB(Context context, Cursor cursor) {
        return null;
    }

    public String getStoreCode() {
        return storeCode;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getDescription() {
        return description;
    }
}
