/*
 * Parses a JSON enrichments file into lists of Enrichment objects, keyed by page number, and holds
 * each enrichment's geometry, metadata and media items. parse fills the JSON fields and the nested
 * Item list. The pixel bounds (real_*), the icon bounds and the clickable margin are not set by
 * parse and stay zero until set through their setters. Those pixel bounds feed getLeft, getTop,
 * getRight and getBottom, and the icon bounds plus the margin drive checkClick.
 */
package it.taldalor.solladex.models.flipper.enrichments;

import android.graphics.Rect;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Enrichment implements Serializable {
    /**
     * These constants are candidate values for type_id; parse stores type_id as read and does not
     * check it against them.
     */
    public static final int VIDEO = 1;
    public static final int GALLERY = 2;
    public static final int LINK = 3;

    private static final String TAG = "Enrichment";

    private String id, page, article_id, preview, title, original_url;
    /**
     * Fractional position and size read by parse; nothing in this class converts them into the
     * integer real_* fields.
     */
    private double x, y, width, height;
    /**
     * Integer bounds used by getLeft, getTop, getRight and getBottom; they are zero until their
     * setters are called.
     */
    private int type_id, real_x, real_y, real_width, real_height;

    private String type_name;

    private Vector<Item> items = new Vector<Item>();

    /**
     * Icon rectangle edges used by checkClick, in the same coordinate space as the point passed to
     * it; all four are zero until set.
     */
    private int icon_left;
    private int icon_top;
    private int icon_right;
    private int icon_bottom;

    public int getReal_x() {
        return real_x;
    }

    public void setReal_x(int real_x) {
        this.real_x = real_x;
    }

    public int getReal_y() {
        return real_y;
    }

    public void setReal_y(int real_y) {
        this.real_y = real_y;
    }

    public int getReal_width() {
        return real_width;
    }

    public void setReal_width(int real_width) {
        this.real_width = real_width;
    }

    public int getReal_height() {
        return real_height;
    }

    public void setReal_height(int real_height) {
        this.real_height = real_height;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOriginal_url() {
        return original_url;
    }

    public void setOriginal_url(String original_url) {
        this.original_url = original_url;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    /**
     * Returns the field itself, so changes made through the returned Vector show up in this
     * enrichment.
     */
    public Vector<Item> getItems() {
        return items;
    }

    /**
     * Passing null makes later addItem, getItem and getItemCount calls throw NullPointerException.
     */
    public void setItems(Vector<Item> items) {
        this.items = items;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    /**
     * A position outside 0..getItemCount()-1 makes Vector.get throw
     * ArrayIndexOutOfBoundsException.
     */
    public Item getItem(int position) {
        return items.get(position);
    }

    public int getItemCount() {
        return items.size();
    }

    public int getLeft() {
        return getReal_x();
    }

    public int getTop() {
        return getReal_y();
    }

    /**
     * Right edge is x plus width, for example real_x 100 and real_width 50 give 150; getBottom
     * adds height to top the same way.
     */
    public int getRight() {
        return getReal_x() + getReal_width();
    }

    public int getBottom() {
        return getTop() + getReal_height();
    }

    public int getIcon_left() {
        return icon_left;
    }

    public void setIcon_left(int icon_left) {
        this.icon_left = icon_left;
    }

    public int getIcon_top() {
        return icon_top;
    }

    public void setIcon_top(int icon_top) {
        this.icon_top = icon_top;
    }

    public int getIcon_right() {
        return icon_right;
    }

    public void setIcon_right(int icon_right) {
        this.icon_right = icon_right;
    }

    public int getIcon_bottom() {
        return icon_bottom;
    }

    public void setIcon_bottom(int icon_bottom) {
        this.icon_bottom = icon_bottom;
    }

    /**
     * Reads the whole file, expects a root "enrichment" array of page objects and builds one
     * Vector per page from its "enrichments" array. Every listed key is read with a required
     * getter, so any missing key aborts the rest of the parse.
     */
    public static HashMap<Integer, Vector<Enrichment>> parse(File fileEnrichements) {
        HashMap<Integer, Vector<Enrichment>> full_enrichments = new HashMap<>();
        try {
            String str_enrichments = FileUtility.readFromFile(fileEnrichements);
            // Logs the entire file contents at debug level before parsing.
            DSLog.d(TAG, "ENRICHMENT: " + str_enrichments);
            JSONObject jsonObject = new JSONObject(str_enrichments);
            JSONArray jsonArray = jsonObject.getJSONArray("enrichment");

            for (int i = 0; i < jsonArray.length(); i++) {
                Vector<Enrichment> page_enrichments = new Vector<>();
                JSONObject json_page = jsonArray.getJSONObject(i);
                // This integer key comes from the page object; each enrichment's own "page" string
                // is stored separately and is not compared with it.
                int page = json_page.getInt("page");
                JSONArray json_enrichments = json_page.getJSONArray("enrichments");
                for (int j = 0; j < json_enrichments.length(); j++) {
                    JSONObject json_enrichment = json_enrichments.getJSONObject(j);
                    Enrichment enrichment = new Enrichment();
                    enrichment.id = json_enrichment.getString("id");
                    enrichment.page = json_enrichment.getString("page");
                    enrichment.x = json_enrichment.getDouble("x");
                    enrichment.y = json_enrichment.getDouble("y");
                    enrichment.width = json_enrichment.getDouble("width");
                    enrichment.height = json_enrichment.getDouble("height");
                    enrichment.article_id = json_enrichment.getString("article_id");
                    enrichment.preview = json_enrichment.getString("preview");
                    enrichment.title = json_enrichment.getString("title");
                    enrichment.original_url = json_enrichment.getString("original_url");
                    enrichment.type_id = json_enrichment.getInt("type_id");
                    enrichment.type_name = json_enrichment.getString("type_name");
                    JSONArray json_items = json_enrichment.getJSONArray("items");
                    for (int k = 0; k < json_items.length(); k++) {
                        Item item = new Item();
                        JSONObject json_item = json_items.getJSONObject(k);
                        item.url = json_item.getString("url");
                        item.description = json_item.getString("description");
                        enrichment.addItem(item);
                    }
                    page_enrichments.add(enrichment);
                }
                // The map entry is written only after the whole page is parsed, so a failure
                // midway drops that page, while pages finished earlier stay in the map; a repeated
                // page number replaces the earlier list.
                full_enrichments.put(page,page_enrichments);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        DSLog.d("Enrichment", "PARSE ENRICHMENTS COMPLETED "+full_enrichments.size()+" PAGES");
        return full_enrichments;
    }

    public static class Item implements Serializable {
        private String description, url;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    /**
     * Margin added on every side of the icon rectangle in checkClick; it defaults to 0, which
     * means only the icon itself counts.
     */
    private int clickable_area;

    public void setClickable_area(int clickable_area) {
        this.clickable_area = clickable_area;
    }

    /**
     * Hit-tests against the icon rectangle widened by clickable_area. Rect.contains counts left
     * and top as inside but not right and bottom, and an empty rectangle contains nothing. For
     * example, icon 10,20,30,40 with margin 5 becomes 5,15,35,45: the point (34,44) hits, and
     * (35,44) misses.
     */
    public boolean checkClick(int x, int y) {
        Rect rect = new Rect(getIcon_left()-clickable_area, getIcon_top()-clickable_area, getIcon_right()+clickable_area, getIcon_bottom()+clickable_area);
        return rect.contains(x, y);
    }
}
