/*
 * Reads catalogue.json from the classpath once, in the constructor, and indexes it. Collections
 * and books are indexed by id; books are also indexed by "collection code/issue/book code" and
 * tied to their collection; store codes point to the book or collection that sells them. A later
 * entry with the same key replaces an earlier one. Countries, types and categories are not
 * indexed: each lookup scans the raw array and returns the first case-insensitive match, or null.
 * The *Json, offers and product methods build new JSON objects from these entries for Deploy and
 * the server to send.
 */
package stubs.kaboto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the content server's catalogue: reads catalogue.json (countries, types, categories,
 * collections with their books and offers, push messages, users) and writes the JSON objects that
 * the app's models parse (CollectionInfo, Book, BookProduct, Category, Country).
 */
class Catalogue {

	/** Version folder of every edition: issues/<collection code>/<issue>/<book code>/<version>/ */
	static final String VERSION = "1";
	/** Product type of a single issue, bought as in-app; any other type is a subscription */
	static final String SINGLE_ISSUE = "SUBREC";

	final JSONObject data;
	final Map<String, JSONObject> collections = new LinkedHashMap<>();
	final Map<String, JSONObject> books = new LinkedHashMap<>();
	/** store code -> book (single issue) or collection (offer) */
	final Map<String, JSONObject> products = new HashMap<>();
	private final Map<String, JSONObject> bookCollection = new HashMap<>();
	private final Map<String, JSONObject> bookByPath = new HashMap<>();

	Catalogue() throws IOException, JSONException {
		data = new JSONObject(new String(readAll(Catalogue.class.getResourceAsStream("/catalogue.json")), "UTF-8"));
		for (JSONObject c : list(data, "collections")) {
			collections.put(c.getString("id"), c);
			for (JSONObject o : list(c, "offers"))
				products.put(o.getString("store_code"), c);
			for (JSONObject b : list(c, "books")) {
				books.put(b.getString("id"), b);
				bookCollection.put(b.getString("id"), c);
				bookByPath.put(c.getString("code") + "/" + b.getString("issue") + "/" + b.getString("code"), b);
				if (b.has("store_code"))
					products.put(b.getString("store_code"), b);
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; )
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	static List<JSONObject> list(JSONObject o, String key) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = o.optJSONArray(key);
		for (int i = 0; a != null && i < a.length(); i++)
			l.add(a.getJSONObject(i));
		return l;
	}

	static JSONObject find(List<JSONObject> l, String key, String value) throws JSONException {
		for (JSONObject o : l)
			if (o.getString(key).equalsIgnoreCase(value))
				return o;
		return null;
	}

	JSONObject country(String isoCode) throws JSONException {
		return isoCode == null ? null : find(list(data, "countries"), "iso_code", isoCode);
	}

	JSONObject type(String id) throws JSONException {
		return find(list(data, "types"), "id", id);
	}

	JSONObject category(String id) throws JSONException {
		return find(list(data, "categories"), "id", id);
	}

	JSONObject collectionOf(JSONObject book) throws JSONException {
		return bookCollection.get(book.getString("id"));
	}

	/** The book that a timone request or a file path names by collection code, issue and book code */
	JSONObject book(String collectionCode, String issue, String bookCode) {
		return bookByPath.get(collectionCode + "/" + issue + "/" + bookCode);
	}

	/** Collections of a store, in catalogue order */
	List<JSONObject> collections(JSONObject country) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject c : collections.values())
			if (c.getString("country").equals(country.getString("iso_code")))
				l.add(c);
		return l;
	}

	/** Books of a collection, newest first */
	List<JSONObject> books(JSONObject collection) throws JSONException {
		List<JSONObject> l = list(collection, "books");
		Collections.reverse(l);
		return l;
	}

	boolean isMagazine(JSONObject collection) throws JSONException {
		return "Magazine".equals(type(collection.getString("type")).getString("name"));
	}

	/** Folder of an edition's files: under URL_DEPLOY for PDF editions, under URL_DEPLOY_KOLUMBUS for magazines */
	String folder(JSONObject book) throws JSONException {
		JSONObject c = collectionOf(book);
		String path = c.getString("code") + "/" + book.getString("issue") + "/" + book.getString("code") + "/";
		return isMagazine(c) ? "issues/" + path + VERSION + "/" : "pdf/" + path;
	}

	/** "20240301" -> "2024-03-01", "202401" -> "2024-01-01" */
	static String date(JSONObject book) throws JSONException {
		String issue = book.getString("issue") + "01";
		return issue.substring(0, 4) + "-" + issue.substring(4, 6) + "-" + issue.substring(6, 8);
	}

	JSONObject countryJson(JSONObject country) throws JSONException {
		return new JSONObject(country.toString()).put("searchdb", "search/" + country.getString("iso_code") + "/search.db");
	}

	JSONObject category(String id, String name, List<JSONObject> items) throws JSONException {
		JSONObject category = new JSONObject().put("id", id).put("name", name);
		if (items != null) {
			JSONArray a = new JSONArray();
			for (JSONObject c : items)
				a.put(collectionJson(c));
			category.put("items", a);
		}
		return category;
	}

	JSONObject collectionJson(JSONObject c) throws JSONException {
		String img = "img/" + c.getString("id") + "/";
		JSONObject category = category(c.getString("category"));
		int rgb = Integer.parseInt(c.getString("color"), 16);
		boolean dark = ((rgb >> 16 & 255) * 299 + (rgb >> 8 & 255) * 587 + (rgb & 255) * 114) / 1000 < 140;
		return new JSONObject()
				.put("id", c.getString("id"))
				.put("code", c.getString("code"))
				.put("name", c.getString("name"))
				.put("google_play_store_id", c.optString("play_id"))
				.put("amazon_store_id", "")
				.put("cover", img + "cover.jpg")
				.put("banner_internal", img + "banner.jpg")
				.put("page_background", "")
				.put("title_logo", img + "logo.jpg")
				.put("category", category.getString("id"))
				.put("category_name", category.getString("name"))
				.put("category_code", category.getString("code"))
				.put("color_background", c.getString("color"))
				.put("color_foreground", dark ? "ffffff" : "000000")
				.put("description", c.getString("description"))
				// the publisher's pages, where the catalogue has them
				.put("url_facebook", c.optString("url_facebook", null))
				.put("url_twitter", c.optString("url_twitter", null))
				.put("type", c.getString("type"))
				.put("type_name", type(c.getString("type")).getString("name"))
				.put("country_code", c.getString("country").toUpperCase());
	}

	static JSONObject product(String storeCode, String type, String price, String description) throws JSONException {
		return new JSONObject().put("store_code", storeCode).put("type", type).put("price", price).put("description", description);
	}

	JSONArray offers(JSONObject c) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject o : list(c, "offers"))
			a.put(product(o.getString("store_code"), o.getString("type"), o.getString("price"), o.getString("description")));
		return a;
	}

	JSONObject bookJson(JSONObject b, boolean auth) throws JSONException {
		JSONObject c = collectionOf(b);
		String folder = folder(b);
		String date = date(b);
		List<JSONObject> all = list(c, "books");
		JSONObject j = new JSONObject()
				.put("id", b.getString("id"))
				.put("name", b.getString("name"))
				.put("code", b.getString("code"))
				.put("issue", b.getString("issue"))
				.put("collection", c.getString("id"))
				.put("collection_code", c.getString("code"))
				.put("country_code", c.getString("country").toUpperCase())
				.put("category_name", category(c.getString("category")).getString("name"))
				.put("description", "<p>" + c.getString("description") + "</p>")
				.put("date_create", date)
				.put("date_update", date)
				.put("date_release", date)
				.put("pos_num", String.valueOf(all.indexOf(b) + 1))
				.put("preview_pages", b.optString("preview", "0"))
				.put("price", b.optString("price"))
				.put("cover_low", folder + "cover_low.jpg")
				.put("cover_low_2x", folder + "cover_high.jpg")
				.put("cover_high", folder + "cover_high.jpg")
				.put("cover_high_2x", folder + "cover_high.jpg")
				.put("new", all.indexOf(b) == all.size() - 1 ? "1" : "0")
				.put("is_magazine", isMagazine(c))
				.put("auth", auth);
		if (b.has("store_code")) {
			JSONArray google = new JSONArray().put(product(b.getString("store_code"), SINGLE_ISSUE, b.getString("price"), b.getString("name")));
			j.put("stores", new JSONObject().put("google", google));
		}
		return j;
	}
}
