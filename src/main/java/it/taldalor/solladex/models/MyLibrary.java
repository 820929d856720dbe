/*
 * Parses the library reply into collections, taken from the items of the first subcategory, and
 * inbox books. Both lists are reset at the start, so they are empty rather than null when data or
 * either section is missing.
 */
package it.taldalor.solladex.models;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.IParsable;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLibrary extends Response implements IParsable<MyLibrary>, Serializable {



    private LinkedList<CollectionInfo> collectionInfos;
    private LinkedList<Book> inbox;

    public LinkedList<CollectionInfo> getCollectionInfos() {
        return collectionInfos;
    }

    public void setCollectionInfos(LinkedList<CollectionInfo> collectionInfos) {
        this.collectionInfos = collectionInfos;
    }

    public LinkedList<Book> getInbox() {
        return inbox;
    }

    public void setInbox(LinkedList<Book> inbox) {
        this.inbox = inbox;
    }

    @Override
    public MyLibrary parseJson(JSONObject jsonObject) throws JSONException {
        // Reset before getResponse, so even a failed parse leaves empty lists.
        this.inbox = new LinkedList<>();
        this.collectionInfos = new LinkedList<>();
        JSONObject response = getResponse(jsonObject);
        // Without data the reply still parses, with both lists empty.
        if(response.has("data")) {
            JSONObject data = response.getJSONObject("data");
            if(data.has("subcategories")) {
                // Only element 0 of subcategories is read, and further subcategories are ignored.
                // An empty subcategories array makes getJSONObject(0) throw, and element 0 must
                // hold an items array.
                JSONArray arrayItems = data.getJSONArray("subcategories").getJSONObject(0).getJSONArray("items");
                for (int i = 0; i < arrayItems.length(); i++) {
                    JSONObject jsonObjectItem = arrayItems.getJSONObject(i);
                    collectionInfos.add(new CollectionInfo().parseJson(jsonObjectItem));
                }
            }
            // Inbox entries are parsed as Book objects, one per array element, independently of
            // the subcategory section.
            if(data.has("inbox")) {
                JSONArray arrayInbox = data.getJSONArray("inbox");
                for (int i = 0; i < arrayInbox.length(); i++) {
                    JSONObject objectInBox = arrayInbox.getJSONObject(i);
                    this.inbox.add(new Book().parseJson(objectInBox));
                }
            }
        }
        return this;
    }

    @Override
    public MyLibrary parseDB(Context context, Cursor cursor) {
        return null;
    }
}
