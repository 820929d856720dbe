/*
 * Builds one category list from two arrays in result.data: categories first, then types, with each
 * type entry marked by setType(true). Both arrays are required.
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

public class ListCategories extends Response implements IParsable<ListCategories>, Serializable {

    private LinkedList<Category> categories;

    @Override
    public ListCategories parseJson(JSONObject jsonObject) throws JSONException {
        JSONObject data = getResponse(jsonObject).getJSONObject("data");
        // A new list on every parse, so a repeated parse replaces rather than appends.
        this.categories = new LinkedList<>();
        JSONArray subcategoriesArray = data.getJSONArray("categories");
        for (int i = 0; i < subcategoriesArray.length(); i++) {
            JSONObject objectSubcategory = subcategoriesArray.getJSONObject(i);
            this.categories.add(new Category().parseJson(objectSubcategory));
        }
        // Types are appended after all categories: 4 categories and 2 types give 6 entries, the
        // last two flagged as types. If types is missing, the exception comes after categories
        // have been filled.
        subcategoriesArray = data.getJSONArray("types");
        for (int i = 0; i < subcategoriesArray.length(); i++) {
            JSONObject objectSubcategory = subcategoriesArray.getJSONObject(i);
            Category category = new Category().parseJson(objectSubcategory);
            category.setType(true);
            this.categories.add(category);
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
     * Returns null; there is no database form.
     */
    @Override
    public ListCategories parseDB(Context context, Cursor cursor) {

        return null;
    }
}
