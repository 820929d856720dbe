/*
 * Parses a list of categories from result.data.categories, building each entry with
 * Category.parseJson in array order.
 */
package it.taldalor.solladex.models;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.models.objects.Category;
import it.taldalor.solladex.models.objects.IParsable;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesList extends Response implements IParsable<CategoriesList>, Serializable {

    private LinkedList<Category> categories;

    @Override
    public CategoriesList parseJson(JSONObject jsonObject) throws JSONException {
        // A missing data object throws here. A missing categories array throws at the getJSONArray
        // below, after categories has already been replaced by a fresh empty list.
        JSONObject data = getResponse(jsonObject).getJSONObject("data");
        // Replaces any earlier list, so calling parseJson again does not append.
        this.categories = new LinkedList<>();
        JSONArray subcategoriesArray = data.getJSONArray("categories");
        for (int i = 0; i < subcategoriesArray.length(); i++) {
            JSONObject objectSubcategory = subcategoriesArray.getJSONObject(i);
            this.categories.add(new Category().parseJson(objectSubcategory));
        }
        return this;
    }

    public LinkedList<Category> getCategories() {
        return categories;
    }

    public void setCategories(LinkedList<Category> categories) {
        this.categories = categories;
    }

    /**
     * Has no database form and returns null.
     */
    @Override
    public CategoriesList parseDB(Context context, Cursor cursor) {

        return null;
    }
}
