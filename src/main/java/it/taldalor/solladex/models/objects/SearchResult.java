/*
 * Holds one search hit, either a collection or a single book, read from a database cursor whose
 * column set may vary between queries. Missing columns leave fields null rather than failing.
 * Parsing also asks DatabaseMyLibrary whether the hit is already in the library, and isArchived
 * then reports that answer.
 */
package it.taldalor.solladex.models.objects;

import android.content.Context;
import android.database.Cursor;

import it.taldalor.solladex.DatabaseMyLibrary;

import java.io.Serializable;

public class SearchResult implements Serializable {
	
	private String id, cover, name, category, category_id, type_name, description,
			amazon_store_id, google_store_id;
    private String collection_id, collection_name;
    private boolean isCollection;
    private boolean isMagazine;
    private boolean archived;
	
	/**
	 * Returns null when the cursor has no such column, which lets one parser serve queries that
	 * select different columns.
	 */
	private String getString(Cursor cursor, String column) {
        String result = null;
        if(cursor.getColumnIndex(column) != -1) result = cursor.getString(cursor.getColumnIndex(column));
        return result;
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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCategoryId() {
		return category_id;
	}

	public void setCategoryId(String category_id) {
		this.category_id = category_id;
	}

	public String getTypeName() {
		return type_name;
	}

	public void setTypeName(String type_name) {
		this.type_name = type_name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAmazonStoreId() {
		return amazon_store_id;
	}

	public void setAmazonStoreId(String amazon_store_id) {
		this.amazon_store_id = amazon_store_id;
	}

	public String getGoogleStoreId() {
		return google_store_id;
	}

	public void setGoogleStoreId(String google_store_id) {
		this.google_store_id = google_store_id;
	}

	/**
	 * Case-sensitive exact match on "Apps" only; a null type name gives false.
	 */
	public boolean isApp() {
		return (type_name != null) ? type_name.equals("Apps") : false;
	}

    public String getCollectionId() {
        return collection_id;
    }

    public void setCollectionId(String collection_id) {
        this.collection_id = collection_id;
    }

    public String getCollectionName() {
        return collection_name;
    }

    public void setCollectionName(String collection_name) {
        this.collection_name = collection_name;
    }

    /**
     * isCollection picks which library lookup feeds the archived flag; the Google store id comes
     * from the android_store_id column.
     */
    public SearchResult parseDB(Context context, Cursor cursor, boolean isCollection) {
        this.isCollection = isCollection;
        this.id = getString(cursor, "id");
        this.name =  getString(cursor, "name");
        this.category = getString(cursor, "category");
        this.category_id = getString(cursor, "category_id");
        this.type_name = getString(cursor, "type_name");
        this.description = getString(cursor, "description");
        this.amazon_store_id = getString(cursor, "amazon_store_id");
        this.google_store_id = getString(cursor, "android_store_id");
        this.collection_id = getString(cursor, "collection_id");
        this.collection_name = getString(cursor, "collection_name");
        // When the query has no collection_name column or its value is null, the hit's own name
        // stands in for it.
        if(this.collection_name == null) {
            this.collection_name = this.name;
        }
        if (cursor.getColumnIndex("cover_low") != -1) {
            this.cover = cursor.getString(cursor.getColumnIndex("cover_low"));
        }

        // cover is read after cover_low, so when both columns exist the full cover wins; with
        // neither, cover keeps its prior value.
        if (cursor.getColumnIndex("cover") != -1) {
            this.cover = cursor.getString(cursor.getColumnIndex("cover"));
        }
        if(isCollection) {
            // id is a String, so String.valueOf passes it through unchanged, and a null id becomes
            // the text "null".
            this.archived = DatabaseMyLibrary.isCollectionInLibrary(context, String.valueOf(id));
        } else {
            this.archived = DatabaseMyLibrary.isBookInLibrary(context, String.valueOf(id));
        }
        return this;
    }

    /**
     * Either store alone is enough to return true.
     */
    public boolean hasStore() {
        // A query without the store columns leaves both ids null: no store, as with empty ones.
        return (amazon_store_id != null && !"".equals(amazon_store_id)) || (google_store_id != null && !"".equals(google_store_id));
    }

    public boolean isCollection() {
        return this.isCollection;
    }

    public boolean isArchived() {
        return this.archived;
    }

    /**
     * Case-insensitive match, so a null type name gives false.
     */
    public boolean isMagazine() {
        return "Magazine".equalsIgnoreCase(type_name);
    }
}
