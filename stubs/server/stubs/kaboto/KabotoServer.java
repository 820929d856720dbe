package stubs.kaboto;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's content server (kaboto), on com.sun.net.httpserver:
 * POST base/service/service.php (form fields ctx, act, deviceid... -> JSON envelope or bare timone),
 * GET base/service/service.php?act=help|privacy|profile|password|site (HTML pages),
 * GET base/deploy/... and base/kolumbus/... (files, 200 or 404), GET base/avatar/... (avatars).
 * Answers come from catalogue.json and from what it keeps while it runs: users, the device bound
 * to each user, purchases, downloads, bookmarks, avatars and push registrations.
 * Start: {@code KabotoServer.start(0)} in a test, or main [port] (default 8080).
 */
public class KabotoServer {

	private final HttpServer http;
	private final Catalogue catalogue;
	private final Deploy deploy;

	private final Map<String, JSONObject> users = new HashMap<>();
	/** deviceid -> username */
	private final Map<String, String> devices = new HashMap<>();
	/** owner (username, or the device of a user not signed in) -> store codes bought */
	private final Map<String, Set<String>> purchases = new HashMap<>();
	/** owner -> ids of the books whose timone was fetched */
	private final Map<String, Set<String>> downloads = new HashMap<>();
	private final Map<String, JSONArray> bookmarks = new HashMap<>();
	private final Map<String, byte[]> avatars = new HashMap<>();
	/** deviceid -> push token */
	private final Map<String, String> pushTokens = new HashMap<>();

	private KabotoServer(int port) throws Exception {
		catalogue = new Catalogue();
		deploy = new Deploy(catalogue);
		for (JSONObject user : Catalogue.list(catalogue.data, "users"))
			users.put(user.getString("username"), user);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts on 127.0.0.1:port, 0 = any free port */
	public static KabotoServer start(int port) throws Exception {
		System.setProperty("java.awt.headless", "true");
		return new KabotoServer(port);
	}

	/** The push token that the device registered, or null */
	public String getPushToken(String deviceId) {
		return pushTokens.get(deviceId);
	}

	public String getUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		KabotoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Kaboto server at " + server.getUrl());
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.equals("/service/service.php") && "POST".equals(ex.getRequestMethod())) {
				Object answer;
				try {
					answer = service(form(new String(Catalogue.readAll(ex.getRequestBody()), StandardCharsets.UTF_8)), base(ex));
				} catch (JSONException | RuntimeException e) {
					answer = ko("400", "Bad request: " + e.getMessage());
				}
				send(ex, 200, answer instanceof String ? "text/xml; charset=utf-8" : "application/json; charset=utf-8",
						answer.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/service/service.php")) {
				String html = page(form(ex.getRequestURI().getRawQuery()), ex.getRequestHeaders().getFirst("Authorization"));
				send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/deploy/") || path.startsWith("/kolumbus/")) {
				boolean kolumbus = path.startsWith("/kolumbus/");
				file(ex, deploy.get(path.substring(kolumbus ? 10 : 8), kolumbus));
			} else if (path.startsWith("/avatar/")) {
				file(ex, avatars.get(path.substring(8).replace(".jpg", "")));
			} else {
				file(ex, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			file(ex, null);
		}
	}

	private static void file(HttpExchange ex, byte[] body) throws IOException {
		if (body == null)
			send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		else
			send(ex, 200, "application/octet-stream", body);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Fields of a form body or query string */
	private static Map<String, String> form(String encoded) throws IOException {
		Map<String, String> fields = new HashMap<>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return fields;
	}

	/** The server's address as the client reached it */
	private static String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject envelope(boolean ok, String code, String msg, Object data) throws JSONException {
		JSONObject result = new JSONObject().put("code", code).put("msg", msg);
		if (data != null)
			result.put("data", data);
		return new JSONObject().put("status", ok ? "OK" : "KO").put("result", result);
	}

	private static JSONObject ok(String msg, Object data) throws JSONException {
		return envelope(true, "200", msg, data);
	}

	private static JSONObject ko(String code, String msg) throws JSONException {
		return envelope(false, code, msg, null);
	}

	/** The user a device is bound to, or the device itself when nobody signed in on it */
	private String owner(Map<String, String> p) {
		String username = devices.get(p.get("deviceid"));
		return username != null ? username : "device:" + p.get("deviceid");
	}

	private static <T> Set<T> of(Map<String, Set<T>> map, String owner) {
		Set<T> set = map.get(owner);
		if (set == null)
			map.put(owner, set = new LinkedHashSet<>());
		return set;
	}

	/** Free, bought as single issue, or covered by a subscription to its collection */
	private boolean auth(String owner, JSONObject book) throws JSONException {
		Set<String> bought = of(purchases, owner);
		if (!book.has("store_code") || bought.contains(book.getString("store_code")))
			return true;
		for (JSONObject offer : Catalogue.list(catalogue.collectionOf(book), "offers"))
			if (bought.contains(offer.getString("store_code")))
				return true;
		return false;
	}

	/** An answer to a POST: a JSON envelope, the JSON timone, or the XML timone (a String) */
	private Object service(Map<String, String> p, String base) throws Exception {
		String request = p.get("ctx") + "." + p.get("act");
		JSONObject country = catalogue.country(p.get("sic"));
		String owner = owner(p);
		switch (request) {
			case "prodman.countries": {
				JSONArray countries = new JSONArray();
				for (JSONObject c : Catalogue.list(catalogue.data, "countries"))
					countries.put(catalogue.countryJson(c));
				return ok("", countries);
			}
			case "device.getpush": {
				JSONArray push = new JSONArray();
				for (JSONObject m : Catalogue.list(catalogue.data, "push")) {
					JSONObject item = new JSONObject(m.toString());
					item.put("action", m.has("url") ? "url" : m.has("category") ? "category" : "collection");
					push.put(item);
				}
				return ok("", push);
			}
			case "user.getbookmarks": {
				JSONArray list = new JSONArray();
				JSONArray saved = bookmarks.get(owner);
				for (int i = 0; saved != null && i < saved.length(); i++) {
					JSONObject b = saved.getJSONObject(i);
					JSONObject book = catalogue.book(b.getString("collection_code"), b.getString("issue"), b.getString("book_code"));
					list.put(new JSONObject(b.toString()).put("page", b.getString("page")).put("book_name", book != null ? book.getString("name") : ""));
				}
				return ok("", list);
			}
			case "user.savebookmarks": {
				JSONArray kept = new JSONArray();
				JSONArray saved = bookmarks.get(owner);
				// with book_code only that book's bookmarks are replaced
				for (int i = 0; p.containsKey("book_code") && saved != null && i < saved.length(); i++)
					if (!p.get("book_code").equals(saved.getJSONObject(i).getString("book_code")))
						kept.put(saved.getJSONObject(i));
				JSONArray sent = new JSONArray(p.get("bookmarks"));
				for (int i = 0; i < sent.length(); i++)
					kept.put(sent.getJSONObject(i));
				bookmarks.put(owner, kept);
				return ok("Bookmarks saved", null);
			}
			case "device.profileurl": {
				if ("password".equals(p.get("forgot")))
					return ok("", new JSONObject().put("headers", new JSONArray()).put("url", base + "/service/service.php?act=password"));
				if (user(p.get("b64cred")) == null)
					return ko("401", "Sign in first");
				return ok("", new JSONObject().put("headers", new JSONObject().put("Authorization", "Basic " + p.get("b64cred")))
						.put("url", base + "/service/service.php?act=profile"));
			}
			case "kolumbus.timone":
			case "device.timone": {
				JSONObject book = catalogue.book(p.get("newspaper"), p.get("issue"), p.get("edition"));
				boolean kolumbus = request.startsWith("kolumbus");
				if (book == null || catalogue.isMagazine(catalogue.collectionOf(book)) != kolumbus)
					return ko("404", "Unknown edition");
				boolean auth = auth(owner, book);
				if (!auth && "0".equals(book.optString("preview", "0")))
					return ko("403", "Edition not purchased");
				if (auth)
					of(downloads, owner).add(book.getString("id"));
				return kolumbus ? deploy.timoneJson(book) : deploy.timoneXml(book);
			}
			case "user.registration":
				return register(p);
		}
		if (country == null)
			return ko("400", p.containsKey("sic") ? "Unknown store" : "Unknown request");
		return serviceInStore(p, request, country, owner, base);
	}

	/** The requests that name a store (the "sic" field) */
	private Object serviceInStore(Map<String, String> p, String request, JSONObject country, String owner, String base) throws Exception {
		List<JSONObject> store = catalogue.collections(country);
		switch (request) {
			case "prodman.categories":
				return ok("", new JSONObject().put("categories", used("categories", "category", store)).put("types", used("types", "type", store)));
			case "prodman.featured":
				return ok("", featured(store, "category", null, null));
			case "prodman.type":
			case "prodman.category": {
				boolean byType = request.endsWith("type");
				String id = p.get(byType ? "type" : "category");
				JSONObject selected = byType ? catalogue.type(id) : catalogue.category(id);
				if (selected == null)
					return ko("404", "Unknown " + (byType ? "type" : "category"));
				return ok("", featured(store, byType ? "category" : "type", byType ? "type" : "category", selected));
			}
			case "device.collection": {
				JSONObject c = catalogue.collections.get(p.get("collection"));
				if (c == null || !store.contains(c))
					return ko("404", "Unknown collection");
				JSONArray books = new JSONArray(), related = new JSONArray();
				for (JSONObject b : catalogue.books(c))
					books.put(catalogue.bookJson(b, auth(owner, b)));
				for (JSONObject r : store)
					if (r != c && r.getString("category").equals(c.getString("category")))
						related.put(catalogue.collectionJson(r));
				JSONObject data = new JSONObject().put("info", catalogue.collectionJson(c)).put("books", books).put("related", related);
				if (c.has("site"))
					data.getJSONObject("info").put("site_url", base + "/service/service.php?act=site&collection=" + c.getString("id"));
				if (c.has("offers"))
					data.put("stores", new JSONObject().put("google", catalogue.offers(c)));
				return ok("", data);
			}
			case "user.library": {
				Set<JSONObject> collections = new LinkedHashSet<>();
				JSONArray inbox = new JSONArray(), items = new JSONArray();
				for (JSONObject b : catalogue.books.values())
					if (b.has("store_code") && auth(owner, b)) {
						collections.add(catalogue.collectionOf(b));
						if (!of(downloads, owner).contains(b.getString("id")))
							inbox.put(catalogue.bookJson(b, true));
					}
				for (JSONObject c : collections)
					items.put(catalogue.collectionJson(c));
				JSONObject library = new JSONObject().put("id", "library").put("name", "Library").put("items", items);
				return ok("", new JSONObject().put("subcategories", new JSONArray().put(library)).put("inbox", inbox));
			}
			case "device.login":
				return ok("", login(devices.get(p.get("deviceid")), base));
			case "device.bind": {
				JSONObject user = users.get(p.get("username"));
				if (user == null || !user.getString("password").equals(p.get("password")))
					return envelope(false, "401", "Wrong e-mail or password", new JSONArray());
				devices.put(p.get("deviceid"), user.getString("username"));
				return ok("Welcome, " + displayName(user), login(user.getString("username"), base));
			}
			case "device.unbind":
				devices.remove(p.get("deviceid"));
				return ok("You are signed out", new JSONArray());
			case "device.regpush":
				pushTokens.put(p.get("deviceid"), p.get("token"));
				return ok("", null);
			case "device.setavatar": {
				String username = devices.get(p.get("deviceid"));
				if (username == null)
					return ko("401", "Sign in first");
				avatars.put(md5(username), Base64.getMimeDecoder().decode(p.get("avatar")));
				return ok("Picture saved", login(username, base));
			}
			case "device.purchase":
				return purchase(p, owner);
		}
		return ko("400", "Unknown request");
	}

	/** Categories or types that the store's collections use, in catalogue order */
	private JSONArray used(String list, String key, List<JSONObject> store) throws JSONException {
		JSONArray used = new JSONArray();
		for (JSONObject o : Catalogue.list(catalogue.data, list))
			for (JSONObject c : store)
				if (c.getString(key).equals(o.getString("id"))) {
					used.put(catalogue.category(o.getString("id"), o.getString("name"), null));
					break;
				}
		return used;
	}

	/**
	 * Featured data: banners, then one subcategory per group (category or type) of the selected
	 * collections; a selection (a type or a category) comes first as a whole, with id "-1".
	 */
	private JSONObject featured(List<JSONObject> store, String groupKey, String selectKey, JSONObject selected) throws JSONException {
		Map<String, List<JSONObject>> groups = new LinkedHashMap<>();
		List<JSONObject> all = new ArrayList<>();
		JSONArray banners = new JSONArray(), subcategories = new JSONArray();
		for (JSONObject c : store) {
			if (selected != null && !c.getString(selectKey).equals(selected.getString("id")))
				continue;
			all.add(c);
			if (c.optBoolean("featured"))
				banners.put(catalogue.collectionJson(c));
			if (!groups.containsKey(c.getString(groupKey)))
				groups.put(c.getString(groupKey), new ArrayList<JSONObject>());
			groups.get(c.getString(groupKey)).add(c);
		}
		if (selected != null)
			subcategories.put(catalogue.category("-1", selected.getString("name"), all));
		for (Map.Entry<String, List<JSONObject>> g : groups.entrySet()) {
			JSONObject group = "type".equals(groupKey) ? catalogue.type(g.getKey()) : catalogue.category(g.getKey());
			subcategories.put(catalogue.category(g.getKey(), group.getString("name"), g.getValue()));
		}
		return new JSONObject().put("banners", banners).put("subcategories", subcategories);
	}

	private Object register(Map<String, String> p) throws JSONException {
		String username = p.get("username");
		if (username == null || username.isEmpty() || p.get("password") == null || p.get("password").isEmpty())
			return ko("400", "E-mail and password are required");
		if (users.containsKey(username))
			return ko("409", "This e-mail is already registered");
		JSONObject user = new JSONObject();
		for (String key : new String[]{"username", "password", "firstname", "surname", "gender", "city", "country", "birthdate"})
			user.put(key, p.containsKey(key) ? p.get(key) : "");
		users.put(username, user);
		return ok("Registration completed: you can sign in now", null);
	}

	private static String displayName(JSONObject user) throws JSONException {
		String name = (user.getString("firstname") + " " + user.getString("surname")).trim();
		return name.isEmpty() ? user.getString("username") : name;
	}

	/** The user that a b64cred (base64 of "username:password") names */
	private JSONObject user(String b64cred) throws JSONException {
		try {
			String[] cred = new String(Base64.getDecoder().decode(b64cred), StandardCharsets.UTF_8).split(":", 2);
			JSONObject user = users.get(cred[0]);
			return user != null && cred.length == 2 && user.getString("password").equals(cred[1]) ? user : null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Login data of a signed-in user; [] when nobody is signed in */
	private Object login(String username, String base) throws JSONException {
		JSONObject user = username != null ? users.get(username) : null;
		if (user == null)
			return new JSONArray();
		byte[] avatar = avatars.get(md5(username));
		Object picture = avatar == null ? JSONObject.NULL
				: new JSONObject().put("medium", base + "/avatar/" + md5(username) + ".jpg?v=" + Integer.toHexString(Arrays.hashCode(avatar)));
		String cred = Base64.getEncoder().encodeToString((username + ":" + user.getString("password")).getBytes(StandardCharsets.UTF_8));
		return new JSONObject()
				.put("username", username)
				.put("displayname", displayName(user))
				.put("dayanonymous", "0")
				.put("dayanonymous_stop", false)
				.put("country", user.getString("country"))
				.put("b64cred", cred)
				.put("picture", picture)
				.put("has_freetrial", false)
				.put("field_gender", user.getString("gender"));
	}

	/** Checks the hash that KabotoHandler.getParamsPurchase builds, then records the product */
	private Object purchase(Map<String, String> p, String owner) throws JSONException {
		String sku = p.get("productid");
		String hash = md5(p.get("deviceid") + ":" + sku + ":" + p.get("cntrlcd") + ":secret");
		if (!hash.equalsIgnoreCase(p.get("hash")))
			return ko("403", "Purchase not verified");
		JSONObject receipt;
		try {
			receipt = new JSONObject(p.get("signed_data"));
		} catch (JSONException | NullPointerException e) {
			return ko("400", "Purchase not verified");
		}
		JSONObject product = catalogue.products.get(sku);
		if (product == null || !sku.equals(receipt.optString("productId")))
			return ko("404", "Unknown product");
		of(purchases, owner).add(sku);
		// a single issue is owned here from now on: the store may consume it
		boolean single = catalogue.books.containsValue(product);
		return ok("Purchase completed", new JSONObject().put("googlePayment", new JSONObject().put("clean_ownership", single)));
	}

	/** The GET pages: help, privacy, the profile (Authorization: Basic b64cred) and password reset */
	private String page(Map<String, String> q, String authorization) throws JSONException {
		String act = String.valueOf(q.get("act"));
		String title, body;
		if ("help".equals(act)) {
			JSONObject country = catalogue.country(q.get("sic"));
			title = "Help";
			body = "<p>Store: " + (country != null ? country.getString("name") : "-") + ", app version " + q.get("appv") + ".</p>"
					+ "<p>Buy an issue or a subscription from its collection page; bought issues appear in your library.</p>";
		} else if ("privacy".equals(act)) {
			title = "Privacy";
			body = "<p>The store keeps your e-mail, name and purchases to give you your issues on your devices.</p>";
		} else if ("profile".equals(act)) {
			JSONObject user = authorization != null ? user(authorization.replace("Basic ", "")) : null;
			title = "Profile";
			body = user == null ? "<p>Sign in first.</p>" : "<p>" + displayName(user) + "</p><p>" + user.getString("username")
					+ "</p><p>" + user.getString("city") + " " + user.getString("country") + "</p><p>Picture: <input type=\"file\" accept=\"image/*\"></p>";
		} else if ("site".equals(act) && catalogue.collections.containsKey(q.get("collection"))) {
			JSONObject c = catalogue.collections.get(q.get("collection"));
			title = c.getString("name");
			body = "<p>" + c.optString("site") + "</p>";
		} else if ("password".equals(act)) {
			title = "Password";
			body = "<p>Ask the store's support to reset your password.</p>";
		} else {
			title = "Kaboto";
			body = "<p>Unknown page.</p>";
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
	}
}
