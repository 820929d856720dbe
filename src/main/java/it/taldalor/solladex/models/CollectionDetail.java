/*
 * Parses a collection page into Google store products, the collection info, its books and its
 * related collections; each section is read from result.data only when its key is present. The
 * constructor creates the three lists, so when a section is absent the getters return empty lists
 * rather than null. A broken info section is logged and skipped, while an error in any other
 * section aborts the parse.
 */
package it.taldalor.solladex.models;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.IParsable;
import it.taldalor.utility.DSLog;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionDetail extends Response implements IParsable {

    private static final String TAG = "CollectionDetail";

    private CollectionInfo info;
    private LinkedList<Book> books;
    private LinkedList<BookProduct> products;
    private LinkedList<CollectionInfo> related;

    /**
     * The lists are made here rather than in parseJson, so a second parseJson call appends to the
     * entries of the first.
     */
    public CollectionDetail() {
        this.books = new LinkedList<>();
        this.products = new LinkedList<>();
        this.related = new LinkedList<>();
    }

    @Override
    public Object parseJson(JSONObject jsonObject) throws JSONException {

        JSONObject data = getResponse(jsonObject).getJSONObject("data");

        // Products come only when stores is an object with a google array; any other shape of
        // stores is silently ignored.
        if (data.has("stores")) {
            Object objectStore = data.get("stores");
            if (objectStore instanceof JSONObject) {
                JSONObject jsonStore = (JSONObject) objectStore;
                if (jsonStore.has("google")) {
                    JSONArray arrayStoreGoogle = jsonStore.getJSONArray("google");
                    for (int i = 0; i < arrayStoreGoogle.length(); i++) {
                        JSONObject objectGoogle = arrayStoreGoogle.getJSONObject(i);
                        this.products.add(new BookProduct().parseJson(objectGoogle));

                    }
                }
            }
        }
        if (data.has("info")) {
            // Info is the one section whose failure does not propagate: the error is logged
            // through DSLog and info stays null.
            try {
                this.info = new CollectionInfo().parseJson(data.getJSONObject("info"));
            } catch (JSONException ex) {
                DSLog.e(TAG, "Error parse info " + ex.getMessage());
            }
        }
        if (data.has("books")) {
            JSONArray arrayBooks = data.getJSONArray("books");
            for (int i = 0; i < arrayBooks.length(); i++) {
                JSONObject objectBook = arrayBooks.getJSONObject(i);
                this.books.add(new Book().parseJson(objectBook));
            }
        }

        // Related collections use the same CollectionInfo parser as info, one per array element.
        if (data.has("related")) {
            JSONArray arrayRelated = data.getJSONArray("related");
            for (int i = 0; i < arrayRelated.length(); i++) {
                JSONObject objectRelated = arrayRelated.getJSONObject(i);
                this.related.add(new CollectionInfo().parseJson(objectRelated));
            }
        }

        return this;
    }

    public LinkedList<BookProduct> getProducts() {
        return products;
    }

    public LinkedList<CollectionInfo> getRelated() {
        return related;
    }

    public LinkedList<Book> getBooks() {
        return books;
    }

    public CollectionInfo getInfo() {
        return info;
    }

    @Override
    public Object parseDB(Context context, Cursor cursor) {
        return null;
    }

    public void setBooks(LinkedList<Book> books) {
        this.books = books;
    }

    public void setInfo(CollectionInfo info) {
        this.info = info;
    }
}
