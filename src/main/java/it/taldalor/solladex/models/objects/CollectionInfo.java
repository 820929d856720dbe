/*
 * Describes one collection and fills itself from a JSON object or a database cursor row, each
 * parser returning the same instance for chaining. The JSON path sets nearly every field and
 * always clears the archived flag; the cursor path reads fewer columns, takes the archived flag
 * from a downloaded column and leaves the other fields untouched. Status, progress and size come
 * only through setters, while the has-methods and the HTML helper turn stored strings into checks
 * and display markup.
 */
package it.taldalor.solladex.models.objects;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectionInfo implements IParsable, Serializable {
 	
	private String id, cover, bannerInternal, name, code, category;
	private String categoryName, categoryCode;
	private String pageBackground, titleLogo;
    private String googlePlayStoreId, amazonStoreId;
	private String description, type, typeName, countryCode;
    private String colorBackground, colorForeground, site_url;
    private String sizeDescription;
	private int progress, maxProgress;
    private int status;
	private boolean isNew, isArchived;
    private String urlFacebook, urlTwitter;

	@Override
	public CollectionInfo parseJson(JSONObject item) throws JSONException {
		this.id =  item.getString("id");
		this.code =  item.getString("code");
		this.name =  item.getString("name");
        this.googlePlayStoreId =  item.getString("google_play_store_id");
        this.amazonStoreId =  item.getString("amazon_store_id");

		this.cover = item.getString("cover");
		this.bannerInternal = item.getString("banner_internal");
        this.pageBackground = item.getString("page_background");
        // The literal text "null" becomes an empty string, so callers can test page background and
        // title logo for emptiness alone.
        if("null".equals(this.pageBackground)) this.pageBackground = "";

        this.titleLogo = item.getString("title_logo");
        if("null".equals(this.titleLogo)) this.titleLogo = "";

        if(item.has("site_url")) {
            this.site_url = item.getString("site_url");
        }

		this.category =  item.getString("category");
		this.categoryName =  item.getString("category_name");
		this.categoryCode =  item.getString("category_code");

        this.colorBackground =  item.getString("color_background");
        this.colorForeground =  item.getString("color_foreground");

        if(item.has("url_facebook")) {
            this.urlFacebook = item.getString("url_facebook");
        }

        if(item.has("url_twitter")) {
            this.urlTwitter = item.getString("url_twitter");
        }

		this.description = item.getString("description");
		this.type =  item.getString("type");
		this.typeName =  item.getString("type_name");
		this.countryCode = item.getString("country_code");

        if(item.has("new")) {
            // Only the exact text "1" marks the collection as new; "0", "true" or any other value
            // gives false.
            this.isNew = "1".equals(item.getString("new"));
        }

        // No JSON key feeds the archived flag, so each JSON parse resets it; set it afterwards
        // with setArchived or by parsing a cursor.
        this.isArchived = false;
 		
		return this;
	}


    public void setArchived(boolean isArchived) {
        this.isArchived = isArchived;
    }

    public boolean isArchived() {
        return this.isArchived;
    }
	
	@Override
	public CollectionInfo parseDB(Context context, Cursor cursor) {
		this.id = cursor.getString(cursor.getColumnIndex("id"));
		this.code = cursor.getString(cursor.getColumnIndex("code"));
		this.name = cursor.getString(cursor.getColumnIndex("name"));
		
		this.cover = cursor.getString(cursor.getColumnIndex("cover"));
		
		this.category = cursor.getString(cursor.getColumnIndex("category"));
		this.categoryName = cursor.getString(cursor.getColumnIndex("category_name"));
		this.categoryCode = cursor.getString(cursor.getColumnIndex("category_code"));
		
		this.description = cursor.getString(cursor.getColumnIndex("description"));
		this.countryCode = cursor.getString(cursor.getColumnIndex("country_code"));

        // The downloaded column is optional: getColumnIndex gives -1 when the query lacks it, and
        // isArchived then keeps its prior value. When the column is present, only the text "1"
        // means archived.
        if(cursor.getColumnIndex("downloaded") != -1) {
            this.isArchived = "1".equals(cursor.getString(cursor.getColumnIndex("downloaded")));
        }

        // The new column is read as an integer, so 1 is true and any other number, including 0, is
        // false.
        this.isNew = (1 == cursor.getInt(cursor.getColumnIndex("new")) ? true : false);
		
		return this;
	}

    public String getTitleLogo() {
        return titleLogo;
    }

    public String getGooglePlayStoreId() {
        return googlePlayStoreId;
    }


	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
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
	public String getBannerInternal() {
		return bannerInternal;
	}

	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getCategoryName() {
		return categoryName;
	}
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeName(String typeName){
		this.typeName = typeName;
	}

	public String getTypeName(){
		return this.typeName;
	}

	public String getDescription() {
		return description;
	}

    /**
     * Always passes a null color, so the description always renders in the #666666 grey.
     */
    public String getHtmlDescription() {
        return CollectionInfo.getDefaultDescription(this.getDescription(), null);
    }

    /**
     * Wraps content in a body tag whose text color comes from colorForeground, given without a
     * leading '#'. For example "ff0000" yields color: #ff0000, and null falls back to #666666. The
     * content is inserted as-is, so it may carry its own HTML.
     */
    public static String getDefaultDescription(String contentString, String colorForeground) {
        String body = "<body style='color: @COLOR_CODE@'>" + contentString + "</body>";
        if(colorForeground == null) {
            body = body.replace("@COLOR_CODE@", "#666666");
        } else {
            body = body.replace("@COLOR_CODE@", "#" + colorForeground);
        }
        return body;
    }

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isNew() {
		return isNew;
	}

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
	
	public String getCountryCode() {
		return countryCode;
	}
	

	public String getCategoryCode() {
		return categoryCode;
	}

	/**
	 * Case-insensitive match on typeName, so "apps", "APP" and "App" all count; a null typeName
	 * gives false.
	 */
	public boolean isApp() {
		return "Apps".equalsIgnoreCase(getTypeName()) || "App".equalsIgnoreCase(getTypeName());
	}

    public String getPageBackground() {
        return this.pageBackground;
    }

    public String getColorBackground() {
        return this.colorBackground;
    }

    public String getColorForeground() {
        return this.colorForeground;
    }

    /**
     * Only the empty string counts as missing.
     */
    public boolean hasColorForeground() {
        return !"".equals(colorForeground);
    }

    public boolean hasColorBackground() {
        return !"".equals(colorBackground);
    }

    public void setSizeDescription(String sizeDescription) {
        this.sizeDescription = sizeDescription;
    }

    public String getSizeDescription() {
        return this.sizeDescription;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    /**
     * A null value, an empty string or the literal text "null" all count as no link; the Facebook
     * and Twitter checks below apply the same rule.
     */
    public boolean hasSiteUrl() {
        return this.site_url != null && !this.site_url.equals("") && !this.site_url.equals("null");
    }

    public boolean hasUrlFacebook() {
        return this.urlFacebook != null && !this.urlFacebook.equals("") && !this.urlFacebook.equals("null");
    }

    public boolean hasUrlTWitter() {
        return this.urlTwitter != null && !this.urlTwitter.equals("") && !this.urlTwitter.equals("null");
    }

    public String getSiteUrl() {
        return site_url;
    }

    public void setGooglePlayStoreId(String googlePlayStoreId) {
        this.googlePlayStoreId = googlePlayStoreId;
    }

    public String getUrlFacebook() {
        return urlFacebook;
    }

    public String getUrlTwitter() {
        return urlTwitter;
    }
}
