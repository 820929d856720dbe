/*
 * Builds each deploy file on its first request and keeps it in a concurrent map, keyed by the
 * kolumbus flag followed by the path. A null result is not stored, so a path with no file is
 * worked out again on every request. The make method sorts paths in three steps. Collection images
 * and store search databases are served only from URL_DEPLOY. An edition path must match its
 * book's folder, and its "issues/" prefix must agree with the flag. A page file is served only for
 * page numbers 1 through the book's page count. The timone answers list exactly these paths. Each
 * page PDF is encrypted with the MD5 of the page secret plus PASSWORD_SUFFIX, and timoneXml sends
 * that secret so the reader can open the page. Colours get lighter by (step % 8) tenths of the
 * distance to white. For example, a channel of 0 at step 3 gives 255 * 3 / 10 = 76.
 */
package stubs.kaboto;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the content server's deploy folders: placeholder images, search databases, the two
 * timone kinds and the edition files (page PDFs and enrichments for newspapers, zips of article
 * HTML for magazines), all generated from the catalogue on first request and then kept in memory.
 */
class Deploy {

	private static final String[] TOPICS = {"weather", "football", "election", "markets", "gardens",
			"travel", "science", "music", "cinema", "recipes"};
	private static final Pattern EDITION = Pattern.compile("(pdf|issues)/([^/]+)/([^/]+)/([^/]+)/(.+)");
	private static final Pattern COLLECTION_IMAGE = Pattern.compile("img/([^/]+)/(cover|banner|logo)\\.jpg");
	private static final Pattern SEARCH = Pattern.compile("search/([^/]+)/search\\.db");
	private static final PDType1Font BOLD = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
	private static final PDType1Font PLAIN = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
	/** What the reader adds to a page's secret before its MD5 makes the page PDF's password */
	private static final String PASSWORD_SUFFIX = "_PDF_PASSWORD_SALT_PLACEHOLDER";
	private static final Pattern PAGE = Pattern.compile("([0-9]+)(\\.pdf|_thumb\\.jpg|\\.zip|/thumb\\.jpg)");

	private final Catalogue catalogue;
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	Deploy(Catalogue catalogue) {
		this.catalogue = catalogue;
	}

	/** A file under URL_DEPLOY (kolumbus false) or URL_DEPLOY_KOLUMBUS (true); null if there is none */
	byte[] get(String path, boolean kolumbus) throws Exception {
		String key = kolumbus + path;
		byte[] file = files.get(key);
		if (file == null && (file = make(path, kolumbus)) != null)
			files.put(key, file);
		return file;
	}

	private byte[] make(String path, boolean kolumbus) throws Exception {
		Matcher m;
		if (!kolumbus && (m = COLLECTION_IMAGE.matcher(path)).matches()) {
			JSONObject c = catalogue.collections.get(m.group(1));
			if (c == null)
				return null;
			Color color = new Color(Integer.parseInt(c.getString("color"), 16));
			return "cover".equals(m.group(2)) ? jpeg(color, 120, 160) : "banner".equals(m.group(2)) ? jpeg(color, 320, 120) : jpeg(color, 160, 40);
		}
		if (!kolumbus && (m = SEARCH.matcher(path)).matches()) {
			JSONObject country = catalogue.country(m.group(1));
			return country == null ? null : catalogueSearch(country);
		}
		if (!(m = EDITION.matcher(path)).matches())
			return null;
		JSONObject book = catalogue.book(m.group(2), m.group(3), m.group(4));
		if (book == null || !path.startsWith(catalogue.folder(book)) || kolumbus != path.startsWith("issues/"))
			return null;
		String name = path.substring(catalogue.folder(book).length());
		if ("cover_low.jpg".equals(name))
			return jpeg(color(book, 0), 120, 160);
		if ("cover_high.jpg".equals(name))
			return jpeg(color(book, 0), 360, 480);
		if ("search.db".equals(name))
			return issueSearch(book, kolumbus);
		if (!kolumbus && "enrichments.json".equals(name))
			return book.has("enrichments") ? enrichments(book).toString().getBytes("UTF-8") : null;
		if (kolumbus && "static.zip".equals(name))
			return zip("static/style.css", ("body{font-family:sans-serif;margin:16px}h1{color:#"
					+ catalogue.collectionOf(book).getString("color") + "}").getBytes("UTF-8"));
		if (!(m = PAGE.matcher(name)).matches())
			return null;
		int page = Integer.parseInt(m.group(1));
		if (page < 1 || page > book.getInt("pages"))
			return null;
		if (kolumbus && ".zip".equals(m.group(2)))
			return pageZip(book, page);
		if (kolumbus && "/thumb.jpg".equals(m.group(2)) || !kolumbus && "_thumb.jpg".equals(m.group(2)))
			return jpeg(color(book, page), 90, 128);
		return kolumbus ? null : pdf(book, page);
	}

	/** Solid colour of a book's cover (page 0) or page, lighter for later issues and pages */
	private Color color(JSONObject book, int page) throws JSONException {
		Color c = new Color(Integer.parseInt(catalogue.collectionOf(book).getString("color"), 16));
		int step = Catalogue.list(catalogue.collectionOf(book), "books").indexOf(book) + page;
		return new Color(mix(c.getRed(), step), mix(c.getGreen(), step), mix(c.getBlue(), step));
	}

	private static int mix(int channel, int step) {
		return channel + (255 - channel) * (step % 8) / 10;
	}

	static byte[] jpeg(Color color, int width, int height) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static String topic(JSONObject book, int page) throws JSONException {
		return TOPICS[(Integer.parseInt(book.getString("id")) + page) % TOPICS.length];
	}

	/** Text of a newspaper page, drawn on its PDF and indexed in its search database */
	static String pageText(JSONObject book, int page) throws JSONException {
		return "Page " + page + " of " + book.getString("name") + ": " + topic(book, page) + " news.";
	}

	/** Text of a magazine article */
	static String articleText(JSONObject book, int page, int article) throws JSONException {
		return "Article " + article + " on " + topic(book, page) + ", page " + page + " of " + book.getString("name") + ".";
	}

	private static int articles(int page) {
		return page == 1 ? 1 : 2;
	}

	/** The page's secret, sent in the timone */
	private static String secret(JSONObject book, int page) throws JSONException {
		return book.getString("code") + "p" + page;
	}

	private byte[] pdf(JSONObject book, int page) throws IOException, JSONException {
		try (PDDocument doc = new PDDocument()) {
			PDPage pdPage = new PDPage(new PDRectangle(420, 595));
			doc.addPage(pdPage);
			try (PDPageContentStream cs = new PDPageContentStream(doc, pdPage)) {
				cs.setNonStrokingColor(color(book, 0));
				cs.addRect(0, 535, 420, 60);
				cs.fill();
				cs.setNonStrokingColor(Color.BLACK);
				cs.beginText();
				cs.setFont(BOLD, 96);
				cs.newLineAtOffset(40, 300);
				cs.showText(String.valueOf(page));
				cs.setFont(PLAIN, 11);
				cs.newLineAtOffset(0, -60);
				cs.showText(pageText(book, page));
				cs.endText();
			}
			String password = KabotoServer.md5(secret(book, page) + PASSWORD_SUFFIX);
			doc.protect(new StandardProtectionPolicy(password, password, new AccessPermission()));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	private static byte[] zip(Object... nameAndBytes) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			for (int i = 0; i < nameAndBytes.length; i += 2) {
				zip.putNextEntry(new ZipEntry((String) nameAndBytes[i]));
				zip.write((byte[]) nameAndBytes[i + 1]);
			}
		}
		return out.toByteArray();
	}

	/** <page>/<article>.html for each article of the page, and <page>/thumb.jpg */
	private byte[] pageZip(JSONObject book, int page) throws IOException, JSONException {
		Object[] entries = new Object[articles(page) * 2 + 2];
		for (int a = 1; a <= articles(page); a++) {
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><link rel=\"stylesheet\" href=\"../static/style.css\"></head><body><h1>")
					.append(topic(book, page)).append("</h1><p>").append(articleText(book, page, a)).append("</p>");
			// the first article holds the contents: links to <page>/<article> are jumps
			for (int p = 2; page == 1 && p <= book.getInt("pages"); p++)
				html.append("<p><a href=\"../").append(p).append("/1\">").append(topic(book, p)).append("</a></p>");
			entries[a * 2 - 2] = page + "/" + a + ".html";
			entries[a * 2 - 1] = html.append("</body></html>").toString().getBytes("UTF-8");
		}
		entries[entries.length - 2] = page + "/thumb.jpg";
		entries[entries.length - 1] = jpeg(color(book, page), 90, 128);
		return zip(entries);
	}

	/** An SQLite database written with sqlite-jdbc: the statements of sql, then each row (table, values...) */
	private static byte[] sqlite(String sql, List<String[]> rows) throws IOException, SQLException {
		File file = File.createTempFile("kaboto", ".db");
		try {
			try (Connection db = new org.sqlite.JDBC().connect("jdbc:sqlite:" + file.getPath(), new Properties())) {
				for (String statement : sql.split(";"))
					db.createStatement().execute(statement);
				for (String[] row : rows) {
					StringBuilder marks = new StringBuilder("?");
					for (int i = 2; i < row.length; i++)
						marks.append(",?");
					try (PreparedStatement insert = db.prepareStatement("INSERT INTO " + row[0] + " VALUES(" + marks + ")")) {
						for (int i = 1; i < row.length; i++)
							insert.setString(i, row[i]);
						insert.execute();
					}
				}
			}
			return Catalogue.readAll(new FileInputStream(file));
		} finally {
			file.delete();
		}
	}

	/** searchpageFTS(page, testo): "<n>" for newspaper pages, "p<n>/<article>" for magazine articles */
	private static byte[] issueSearch(JSONObject book, boolean magazine) throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (int p = 1; p <= book.getInt("pages"); p++) {
			for (int a = 1; magazine && a <= articles(p); a++)
				rows.add(new String[]{"searchpageFTS", "p" + p + "/" + a, articleText(book, p, a)});
			if (!magazine)
				rows.add(new String[]{"searchpageFTS", String.valueOf(p), pageText(book, p)});
		}
		return sqlite("CREATE VIRTUAL TABLE searchpageFTS USING fts4(page, testo)", rows);
	}

	/** collections_search and books_search of a store, with the columns that HandlerSearch reads */
	private byte[] catalogueSearch(JSONObject country) throws Exception {
		List<String[]> rows = new ArrayList<>();
		for (JSONObject c : catalogue.collections(country)) {
			JSONObject info = catalogue.collectionJson(c);
			rows.add(new String[]{"collections_search", info.getString("id"), info.getString("name"), info.getString("category_name"),
					info.getString("category"), info.getString("type_name"), info.getString("description"), "",
					info.getString("google_play_store_id"), info.getString("cover")});
			for (JSONObject b : catalogue.books(c))
				rows.add(new String[]{"books_search", b.getString("id"), b.getString("name"), info.getString("category_name"),
						info.getString("category"), info.getString("type_name"), info.getString("description"),
						catalogue.folder(b) + "cover_low.jpg", info.getString("id"), info.getString("name")});
		}
		return sqlite("CREATE VIRTUAL TABLE collections_search USING fts4(id, name, category, category_id, type_name, description, amazon_store_id, android_store_id, cover);"
				+ "CREATE VIRTUAL TABLE books_search USING fts4(id, name, category, category_id, type_name, description, cover_low, collection_id, collection_name)", rows);
	}

	/**
	 * A PDF edition's enrichments file: its enrichments (type 1 video, 2 gallery, 3 link) grouped by
	 * page, each with its url as the first item, and its jump areas ("geometries"); every area is
	 * 0.3 x 0.1 of the page.
	 */
	private static JSONObject enrichments(JSONObject book) throws JSONException {
		String[] types = {"", "video", "gallery", "link"};
		JSONArray pages = new JSONArray(), geometries = new JSONArray();
		for (int p = 1; p <= book.getInt("pages"); p++) {
			JSONArray onPage = new JSONArray();
			for (JSONObject e : Catalogue.list(book, "enrichments"))
				if (e.getInt("page") == p)
					onPage.put(new JSONObject().put("id", book.getString("id") + "-" + (onPage.length() + 1)).put("page", String.valueOf(p))
							.put("x", e.getDouble("x")).put("y", e.getDouble("y")).put("width", 0.3).put("height", 0.1)
							.put("article_id", "").put("preview", "").put("title", e.getString("title")).put("original_url", e.getString("url"))
							.put("type_id", e.getInt("type")).put("type_name", types[e.getInt("type")])
							.put("items", new JSONArray().put(new JSONObject().put("url", e.getString("url")).put("description", e.getString("title")))));
			if (onPage.length() > 0)
				pages.put(new JSONObject().put("page", p).put("enrichments", onPage));
		}
		for (JSONObject j : Catalogue.list(book, "jumps"))
			geometries.put(new JSONObject(j.toString()).put("width", 0.3).put("height", 0.1));
		return new JSONObject().put("enrichment", pages).put("geometries", geometries);
	}

	/** Answer to KOLUMBUS.ACT_TIMONE: the magazine's pages, articles and files */
	JSONObject timoneJson(JSONObject book) throws JSONException {
		JSONObject c = catalogue.collectionOf(book);
		String folder = catalogue.folder(book);
		JSONArray pages = new JSONArray();
		for (int p = 1; p <= book.getInt("pages"); p++) {
			JSONArray articles = new JSONArray();
			for (int a = 1; a <= articles(p); a++)
				articles.put(new JSONObject().put("article", folder + p + "/" + a + ".html"));
			pages.put(new JSONObject().put("number", String.valueOf(p)).put("id", book.getString("id") + "-" + p)
					.put("section", p == 1 ? "Cover" : "Features").put("countArticles", articles(p))
					.put("thumb", folder + p + "/thumb.jpg").put("type", "page").put("zip", folder + p + ".zip")
					.put("articles", articles));
		}
		return new JSONObject()
				.put("newspaper", new JSONObject().put("code", c.getString("code")).put("description", c.getString("name")))
				.put("edition", new JSONObject().put("code", book.getString("code")).put("description", book.getString("name")))
				.put("issue", new JSONObject().put("code", book.getString("issue")).put("description", Catalogue.date(book)))
				.put("countPages", book.getInt("pages"))
				.put("version", Catalogue.VERSION)
				.put("static", folder + "static.zip")
				.put("cover", new JSONObject().put("high", folder + "cover_high.jpg").put("low", folder + "cover_low.jpg"))
				.put("sqlite", folder + "search.db")
				.put("pages", pages);
	}

	/** Answer to DEVICE.ACT_TIMONE: the newspaper's header, then one page element per PDF page */
	String timoneXml(JSONObject book) throws JSONException {
		String folder = catalogue.folder(book);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><timone><newspaper>")
				.append(catalogue.collectionOf(book).getString("code")).append("</newspaper><edition>").append(book.getString("code"))
				.append("</edition><issue>").append(book.getString("issue")).append("</issue><version>").append(Catalogue.VERSION)
				.append("</version><sqlite>").append(folder).append("search.db</sqlite>");
		if (book.has("enrichments"))
			xml.append("<enrichments>").append(folder).append("enrichments.json</enrichments>");
		xml.append("<pages>");
		for (int p = 1; p <= book.getInt("pages"); p++)
			xml.append("<page pgnum=\"").append(p).append("\" page_width=\"420\" page_height=\"595\" secret=\"")
					.append(secret(book, p)).append("\"><pdf>").append(folder).append(p)
					.append(".pdf</pdf><thumb>").append(folder).append(p).append("_thumb.jpg</thumb></page>");
		return xml.append("</pages></timone>").toString();
	}
}
