/*
 * Holds one page of an edition: its number, size, PDF and thumbnail references and, in the JSON
 * form, its id, section, type, zip and articles. Two static factories build a page, one from a DOM
 * element and one from a JSON object, and each fills a different subset of fields. The path
 * helpers turn a folder path plus the page number or secret into local file names. The ready flag
 * is set from outside through setReady.
 */
package it.taldalor.solladex.models.flipper;

import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Page implements Serializable {

    private static final String TAG = "PAGE";
    /**
     * Page number kept as text; the path helpers hash it, and Timone parses it as an integer when
     * filtering preview pages.
     */
    private String pgnum;
    private String secret;
    private String section;
    private String section_description;
    private double page_width;
    private double page_height;
    private String pdf;
    private String thumb;
    private String thumb_2x;

    private String id;
    private int countArticles;
    private String type;
    private String zip;

    /**
     * Filled only by the JSON factory, in the order of the JSON array; the XML factory leaves it
     * null.
     */
    private LinkedList<Article> articles;

    private boolean ready = false;

    @Override
    public String toString() {
        // Shows only the DOM-related fields and ready; id, type, zip and the article list are left
        // out.
        return "Page{" +
                "pgnum='" + pgnum + '\'' +
                ", secret='" + secret + '\'' +
                ", section='" + section + '\'' +
                ", section_description='" + section_description + '\'' +
                ", page_width=" + page_width +
                ", page_height=" + page_height +
                ", pdf='" + pdf + '\'' +
                ", thumb='" + thumb + '\'' +
                ", thumb_2x='" + thumb_2x + '\'' +
                ", ready=" + ready +
                '}';
    }

    /**
     * Reads pgnum, size and the first pdf and thumb elements; secret is not read here. A missing
     * pdf or thumb element makes item(0) return null and the call fail, and a missing size
     * attribute yields an empty string that Double.parseDouble rejects with NumberFormatException.
     */
    public static Page parse(Node node) {
        Page pagina = new Page();
        Element el = (Element) node;

        pagina.pgnum = el.getAttribute("pgnum");
        pagina.pdf = el.getElementsByTagName("pdf").item(0).getTextContent();
        pagina.thumb = el.getElementsByTagName("thumb").item(0).getTextContent();
        // No separate high-resolution thumbnail is read, so the 2x value reuses the normal one.
        pagina.thumb_2x = pagina.thumb;
        pagina.page_width = Double.parseDouble(el.getAttribute("page_width"));
        pagina.page_height = Double.parseDouble(el.getAttribute("page_height"));
        pagina.section_description = "";

        return pagina;
    }

    /**
     * Every key is required, so a missing one raises JSONException, and pdf, secret and the page
     * size stay unset. Each entry of the articles array goes through Article.parse, and an
     * exception there ends the whole page.
     */
    public static Page parse(JSONObject objectPage) throws JSONException {
        Page page = new Page();
        page.pgnum = objectPage.getString("number");
        page.id = objectPage.getString("id");
        page.section = objectPage.getString("section");
        page.countArticles = objectPage.getInt("countArticles");
        page.thumb = objectPage.getString("thumb");
        page.type = objectPage.getString("type");
        page.zip = objectPage.getString("zip");

        JSONArray arrayArticles = objectPage.getJSONArray("articles");
        page.articles = new LinkedList<>();
        for (int i = 0; i < arrayArticles.length(); i++) {
            JSONObject objectArticle = arrayArticles.getJSONObject(i);
            page.articles.add(Article.parse(objectArticle));
        }

        return page;
    }

    /**
     * Plain concatenation, so the folder must end with a separator; the name depends on secret,
     * which Timone.parseXml sets and neither factory here does.
     */
    public String getPathLow(String pathFolderSollaDex) {
        return pathFolderSollaDex + this.secret + "_low.jpg";
    }

    /**
     * The name is the Utility.MD5 digest of the page number plus ".jpg", with ".jpg" appended
     * again; for pgnum "3" it hashes "3.jpg". Pages sharing a number map to the same file.
     */
    public String getPathThumbnail(String pathFolderSollaDex) {
        return pathFolderSollaDex + Utility.MD5(getPgnum() + ".jpg") + ".jpg";
    }

    /**
     * Same scheme as the thumbnail but with ".pdf", so pgnum "3" hashes "3.pdf" and the two names
     * come from different hashed text.
     */
    public String getPathPDF(String pathFolderSollaDex) {
        return pathFolderSollaDex + Utility.MD5(getPgnum() + ".pdf") + ".pdf";
    }


    public String getPgnum() {
        return pgnum;
    }

    /**
     * Logs the XML-derived fields at debug level under the PAGE tag, one line each.
     */
    public void print() {
        DSLog.d(TAG, String.format("        PGNUM: %s", getPgnum()));
        DSLog.d(TAG, String.format("        PAGE WIDTH: %s", getPage_width()));
        DSLog.d(TAG, String.format("        PAGE HEIGHT: %s", getPage_height()));
        DSLog.d(TAG, String.format("        PDF: %s", getPdf()));
        DSLog.d(TAG, String.format("        SECRET: %s", getSecret()));
        DSLog.d(TAG, String.format("        THUMB: %s", getThumb()));
    }

    public void setPgnum(String pgnum) {
        this.pgnum = pgnum;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public double getPage_width() {
        return page_width;
    }

    public void setPage_width(double page_width) {
        this.page_width = page_width;
    }

    public double getPage_height() {
        return page_height;
    }

    public void setPage_height(double page_height) {
        this.page_height = page_height;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSection_description() {
        return section_description;
    }

    public void setSection_description(String section_description) {
        this.section_description = section_description;
    }

    public String getThumb_2x() {
        return thumb_2x;
    }

    public void setThumb_2x(String thumb_2x) {
        this.thumb_2x = thumb_2x;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCountArticles() {
        return countArticles;
    }

    public void setCountArticles(int countArticles) {
        this.countArticles = countArticles;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public LinkedList<Article> getArticles() {
        return articles;
    }

    public void setArticles(LinkedList<Article> articles) {
        this.articles = articles;
    }
}
