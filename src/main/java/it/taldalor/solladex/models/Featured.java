/*
 * Parses the featured page from result.data into subcategories that contain at least one
 * collection, plus banner collections. Either section may be absent. If both end up empty, the
 * parse fails with a JSONException, so a Featured that parsed successfully always has a banner or
 * a subcategory.
 */
package it.taldalor.solladex.models;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.models.objects.Category;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.IParsable;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Featured extends Response implements IParsable<Featured>, Serializable {
    private LinkedList<Category> subCategories;
    private LinkedList<CollectionInfo> banners;

    @Override
    public Featured parseJson(JSONObject jsonObject) throws JSONException {
        JSONObject data = getResponse(jsonObject).getJSONObject("data");

        // Each list is created only when its key is present, so an absent section leaves the field
        // null; getSubcategoriesCount and hasBanners treat null as empty.
        if(data.has("subcategories")) {
            this.subCategories = new LinkedList<>();
            JSONArray subcategoriesArray = data.getJSONArray("subcategories");
            for (int i = 0; i < subcategoriesArray.length(); i++) {
                JSONObject objectSubcategory = subcategoriesArray.getJSONObject(i);
                Category category = new Category().parseJson(objectSubcategory);
                // Categories with null or empty collection lists are dropped: three subcategories,
                // one of them with no collections, give a count of 2.
                if (category.getCollectionInfos() != null
                        && category.getCollectionInfos().size() > 0)
                    this.subCategories.add(category);
            }
        }

        if(data.has("banners")) {
            this.banners = new LinkedList<>();
            JSONArray bannersArray = data.getJSONArray("banners");
            for (int i = 0; i < bannersArray.length(); i++) {
                JSONObject objectBanners = bannersArray.getJSONObject(i);
                banners.add(new CollectionInfo().parseJson(objectBanners));
            }
        }

        // Here empty means null or of size zero. Throwing lets callers treat a page with nothing
        // to show as a failed parse.
        if((banners == null || banners.size() == 0)
                    && (subCategories == null || subCategories.size() == 0))
            throw new JSONException("Impossibile caricare Featured");
        
        return this;
    }

    public LinkedList<Category> getSubCategories() {
        return subCategories;
    }

    public LinkedList<CollectionInfo> getBanners() {
        return banners;
    }

    public int getSubcategoriesCount() {
        return (this.subCategories != null) ? this.subCategories.size() : 0 ;
    }

    public boolean hasBanners() {
        return (banners != null && banners.size() > 0) ;
    }

    @Override
    public Featured parseDB(Context context, Cursor cursor) {
        return null;
    }
}
