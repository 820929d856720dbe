/*
 * Models a catalog book that can be filled either from a server JSON object through parseJson or
 * from a database row through parseDB. Both return this so calls can be chained. The two paths
 * fill different field sets. JSON supplies the description, price, dates and store products. The
 * database supplies the archive flag, status and progress, and the database path leaves the
 * JSON-only fields null. isPreview and the store accessors read the values these parsers leave
 * behind.
 */
package it.taldalor.solladex.models.objects;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.DatabaseMyLibrary;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Book implements IParsable<Book>, Serializable {
    private static final String TAG = "Book";

    //MIN //JSON
    private String id, name, code, pdf, collection, description, previewPages, price;
    //MID
    private String dateCreate, dateUpdate, dateRelease, posNum, collectionCode, countryCode;
    private String coverLow, coverLow2x, coverHigh, coverHigh2x;
    //MAX
    private BookProduct google, amazon;

    //DB
    private String issue, categoryName;
    private boolean isMagazine, isNew, isArchived, auth;

    //CUSTOM
    private boolean isFreeTrial;
    /**
     * status and progress start at 0 on a new object. maxProgress is also 0 unless parseJson runs
     * or the row has a maxprogress column.
     */
    private int status, progress, maxProgress;

    @Override
    public Book parseJson(JSONObject jsonObject) throws JSONException {
        // id, name, code, date_create and date_update are required and throw JSONException when
        // absent. The other strings fall back to "" instead of null.
        id = jsonObject.getString("id");
        name = jsonObject.getString("name");
        code = jsonObject.getString("code");
        pdf = getStringIfExists(jsonObject, "pdf");
        collection = getStringIfExists(jsonObject, "collection");
        description = getStringIfExists(jsonObject, "description");
        previewPages = getStringIfExists(jsonObject, "preview_pages");
        price = getStringIfExists(jsonObject, "price");
        dateCreate = jsonObject.getString("date_create");
        dateUpdate = jsonObject.getString("date_update");
        dateRelease = getStringIfExists(jsonObject, "date_release");
        posNum = getStringIfExists(jsonObject, "pos_num");
        collectionCode = getStringIfExists(jsonObject, "collection_code");
        countryCode = getStringIfExists(jsonObject, "country_code");
        coverLow = getStringIfExists(jsonObject, "cover_low");
        coverLow2x = getStringIfExists(jsonObject, "cover_low_2x");
        coverHigh = getStringIfExists(jsonObject, "cover_high");
        coverHigh2x = getStringIfExists(jsonObject, "cover_high_2x");
        issue = getStringIfExists(jsonObject, "issue");
        categoryName = getStringIfExists(jsonObject, "category_name");
        isMagazine = getBooleanIfExists(jsonObject, "is_magazine");
        // True only when the value reads as "1"; an absent key yields "", which gives false.
        isNew = "1".equals(getStringIfExists(jsonObject, "new"));
        // The JSON path always clears the archive flag; only parseDB can set it, from the local
        // column.
        isArchived = false;
        auth = getBooleanIfExists(jsonObject, "auth");
        // Store products are parsed only when "stores" is an object; any other type, such as an
        // array, leaves google and amazon as they were.
        if (jsonObject.has("stores")) {
            Object objStore = jsonObject.get("stores");
            if (objStore instanceof JSONObject) {
                JSONObject jsonStore = jsonObject.getJSONObject("stores");
                if (jsonStore.has("google")) {
                    // Only the first entry of each store array is used; an empty array makes
                    // getJSONObject(0) throw JSONException and aborts the parse.
                    google = new BookProduct().parseJson(jsonStore.getJSONArray("google").getJSONObject(0));
                }
                if (jsonStore.has("amazon")) {
                    amazon = new BookProduct().parseJson(jsonStore.getJSONArray("amazon").getJSONObject(0));
                }
            }
        }

        // Progress is reset to 0 of 100 on every JSON parse, even on an object that was reused.
        progress = 0;
        maxProgress = 100;
        return this;
    }

    /**
     * An absent key gives false. A present value that org.json cannot read as a boolean, meaning
     * anything other than a Boolean or the text "true" or "false", throws JSONException.
     */
    public static boolean getBooleanIfExists(JSONObject jsonObject, String tag) throws JSONException {
        if (jsonObject.has(tag)) {
            return jsonObject.getBoolean(tag);
        }
        return false;
    }

    /**
     * Returns "" rather than null for absent keys, so fields filled this way are non-null after
     * parseJson.
     */
    public static String getStringIfExists(JSONObject jsonObject, String tag) throws JSONException {
        if (jsonObject.has(tag)) {
            return jsonObject.getString(tag);
        } else {
            return "";
        }
    }

    /**
     * Returns only the google product; amazon is parsed but is not consulted here or in
     * hasBookProduct.
     */
    public BookProduct getBookProduct() {
        return google;
    }

    public boolean hasBookProduct() {
        return google != null;
    }

    /**
     * A comma-separated list such as "1,3,5" counts as a preview without further parsing.
     * Otherwise the text must be a positive integer: "3" gives true, while "0", "", " 3" and null
     * give false, because the parse failure is swallowed.
     */
    public boolean isPreview() {
        boolean result = false;
        if (previewPages != null) {
            if (previewPages.contains(",")) {
                result = true;
            } else {
                try {
                    int intPreview = Integer.parseInt(previewPages);
                    result = (intPreview > 0);
                } catch (NumberFormatException ignored) {

                }
            }
        }
        return result;
    }

    @Override
    public Book parseDB(Context context, Cursor cursor) {
        // The columns read before local are used without a -1 check, so the row must contain them.
        id = cursor.getString(cursor.getColumnIndex("id"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        code = cursor.getString(cursor.getColumnIndex("code"));
        pdf = cursor.getString(cursor.getColumnIndex("pdf"));
        issue = cursor.getString(cursor.getColumnIndex("issue"));
        collection = cursor.getString(cursor.getColumnIndex("collection"));
        collectionCode = cursor.getString(cursor.getColumnIndex("collection_code"));
        coverHigh = cursor.getString(cursor.getColumnIndex("cover_high"));
        coverHigh2x = cursor.getString(cursor.getColumnIndex("cover_high_2x"));
        coverLow = cursor.getString(cursor.getColumnIndex("cover_low"));
        coverLow2x = cursor.getString(cursor.getColumnIndex("cover_low_2x"));
        // Optional columns are read only when present, so an absent local, status, progress or
        // maxprogress column leaves the current field value unchanged.
        if (cursor.getColumnIndex("local") != -1)
            isArchived = "1".equals(cursor.getString(cursor.getColumnIndex("local")));
        isNew = (1 == cursor.getInt(cursor.getColumnIndex("new")));
        int authIndex = cursor.getColumnIndex("auth");
        // auth is true only when the column exists and holds 1; a missing column gives false
        // instead of leaving the old value.
        auth = (authIndex != -1 && 1 == cursor.getInt(authIndex));
        if (cursor.getColumnIndex("status") != -1)
            status = cursor.getInt(cursor.getColumnIndex("status"));
        if (cursor.getColumnIndex("progress") != -1)
            progress = cursor.getInt(cursor.getColumnIndex("progress"));
        if (cursor.getColumnIndex("maxprogress") != -1)
            maxProgress = cursor.getInt(cursor.getColumnIndex("maxprogress"));
        // This runs last because it looks the book up by id through DatabaseMyLibrary, which needs
        // the id read above and a non-null context.
        isMagazine = DatabaseMyLibrary.isBookMagazine(context, id);
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getCollection() {
        return collection;
    }

    public void setCollection(String collection) {
        this.collection = collection;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPreviewPages() {
        return previewPages;
    }

    public void setPreviewPages(String previewPages) {
        this.previewPages = previewPages;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPosNum() {
        return posNum;
    }

    public void setPosNum(String posNum) {
        this.posNum = posNum;
    }

    public String getCollectionCode() {
        return collectionCode;
    }

    public void setCollectionCode(String collectionCode) {
        this.collectionCode = collectionCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDateRelease() {
        return dateRelease;
    }

    public void setDateRelease(String dateRelease) {
        this.dateRelease = dateRelease;
    }

    public String getDateCreate() {
        return dateCreate;
    }

    public void setDateCreate(String dateCreate) {
        this.dateCreate = dateCreate;
    }

    public String getDateUpdate() {
        return dateUpdate;
    }

    public void setDateUpdate(String dateUpdate) {
        this.dateUpdate = dateUpdate;
    }

    public String getCoverLow() {
        return coverLow;
    }

    public void setCoverLow(String coverLow) {
        this.coverLow = coverLow;
    }

    public String getCoverLow2x() {
        return coverLow2x;
    }

    public void setCoverLow2x(String coverLow2x) {
        this.coverLow2x = coverLow2x;
    }

    public String getCoverHigh() {
        return coverHigh;
    }

    public void setCoverHigh(String coverHigh) {
        this.coverHigh = coverHigh;
    }

    public String getCoverHigh2x() {
        return coverHigh2x;
    }

    public void setCoverHigh2x(String coverHigh2x) {
        this.coverHigh2x = coverHigh2x;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public boolean isMagazine() {
        return isMagazine;
    }

    public void setMagazine(boolean magazine) {
        isMagazine = magazine;
    }

    public boolean isFreeTrial() {
        return isFreeTrial;
    }

    public void setFreeTrial(boolean freeTrial) {
        isFreeTrial = freeTrial;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public boolean isArchived() {
        return isArchived;
    }

    public void setArchived(boolean archived) {
        isArchived = archived;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }
}
