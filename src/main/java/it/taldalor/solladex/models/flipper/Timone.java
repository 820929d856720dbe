/*
 * Describes one edition of a newspaper issue: its codes, version, cover and database references,
 * its pages and, once set from outside, its per-page enrichments and geometries. An instance comes
 * from parseXml, which reads a DOM tree and can keep only preview pages, or from parse, which
 * reads JSON and builds each page with Page.parse; the two fill different fields. The path helpers
 * combine the app's files directory with the newspaper, issue, edition and version codes to locate
 * the local copies of the issue, its cover, database and enrichments file.
 */
package it.taldalor.solladex.models.flipper;

import android.content.Context;

import it.taldalor.solladex.download.DownloadBook;
import it.taldalor.solladex.models.flipper.enrichments.Enrichment;
import it.taldalor.solladex.models.flipper.geometry.Geometry;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.utility.DSLog;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class Timone implements Serializable {
    public static final String TAG = "Timone";

    /**
     * Only parseXml or the setters fill these two; the cover path helpers pass them on to
     * DownloadBook.
     */
    private CollectionInfo collectionInfo;
    private Book book;
    private String version;
    private String edition;
    private String edition_description;
    private String issue;
    private String issue_description;
    private String newspaper;
    private String newspaper_description;
    private String cover_high;
    private String cover_low;
    private String sqllite;
    private String static_string;
    /**
     * Set only by the JSON parser; it can differ from getNpagine, which counts the pages actually
     * held.
     */
    private int countPages;
    private String url_enrichments;
    /**
     * Keyed by page number and empty until setEnrichments replaces it; a page with no entry yields
     * null from getPageEnrichments.
     */
    private HashMap<Integer, Vector<Enrichment>> enrichments = new HashMap<>();
    /**
     * Null until setGeometries; getGeometries treats null as having no geometries.
     */
    private LinkedList<Geometry> geometries;

    private Vector<Page> pages = new Vector<>();

    /**
     * Parses the text with a default DOM builder and reads the first timone element; a missing
     * timone, newspaper, edition, issue, version or sqlite element makes item(0) return null and
     * the call fail. Cover, descriptions and countPages are not set on this path.
     */
    public static Timone parseXml(CollectionInfo collectionInfo, Book book, String xmlTimone, LinkedList<Integer> previewPages) throws ParserConfigurationException, IOException, SAXException {
        Timone timone = new Timone();
        timone.pages = new Vector<Page>();

        timone.collectionInfo = collectionInfo;
        timone.book = book;

        DocumentBuilderFactory dbfac = DocumentBuilderFactory.newInstance();
        DocumentBuilder docBuilder = dbfac.newDocumentBuilder();
        InputSource is = new InputSource(new StringReader(xmlTimone));
        Document doc = docBuilder.parse(is);

        Element elementTimone = (Element) doc.getElementsByTagName("timone").item(0);
        timone.newspaper = elementTimone.getElementsByTagName("newspaper").item(0).getTextContent();
        timone.edition = elementTimone.getElementsByTagName("edition").item(0).getTextContent();
        timone.issue = elementTimone.getElementsByTagName("issue").item(0).getTextContent();
        timone.version = elementTimone.getElementsByTagName("version").item(0).getTextContent();
        timone.sqllite = elementTimone.getElementsByTagName("sqlite").item(0).getTextContent();
        // only an edition with enrichments names their file
        if (elementTimone.getElementsByTagName("enrichments").getLength() > 0)
            timone.url_enrichments = elementTimone.getElementsByTagName("enrichments").item(0).getTextContent();

        NodeList nodeListPages = elementTimone.getElementsByTagName("page");
        for (int i = 0; i < nodeListPages.getLength(); i++) {
            Page pagina;

            Element el = (Element) nodeListPages.item(i);
            pagina = new Page();
            pagina.setPgnum(el.getAttribute("pgnum"));
            pagina.setPage_height(Double.parseDouble(el.getAttribute("page_height")));
            pagina.setPage_width(Double.parseDouble(el.getAttribute("page_width")));
            pagina.setSecret(el.getAttribute("secret"));
            pagina.setPdf(el.getElementsByTagName("pdf").item(0).getTextContent());
            pagina.setThumb(el.getElementsByTagName("thumb").item(0).getTextContent());

            // With a null preview list every page is kept; otherwise pgnum is parsed as an integer
            // and kept only if listed, so preview [1, 2] over pages "1", "2", "3" keeps two pages.
            // A non-numeric pgnum throws NumberFormatException only in the filtered case.
            if (previewPages != null) {
                if (previewPages.contains(Integer.parseInt(pagina.getPgnum()))) {
                    timone.pages.add(pagina);
                }
            } else {
                timone.pages.add(pagina);
            }
        }

        return timone;
    }

    /**
     * In the JSON form newspaper, edition and issue are objects holding code and description, and
     * any missing key raises JSONException. Book, collection info and the enrichments URL stay
     * null here.
     */
    public static Timone parse(String jsonTimone) throws JSONException, NumberFormatException {
        Timone timone = new Timone();

        JSONObject objTimone = new JSONObject(jsonTimone);

        JSONObject jsonNewspaper = objTimone.getJSONObject("newspaper");
        timone.newspaper = jsonNewspaper.getString("code");
        timone.newspaper_description = jsonNewspaper.getString("description");

        JSONObject jsonEdition = objTimone.getJSONObject("edition");
        timone.edition = jsonEdition.getString("code");
        timone.edition_description = jsonEdition.getString("description");

        JSONObject jsonIssue = objTimone.getJSONObject("issue");
        timone.issue = jsonIssue.getString("code");
        timone.issue_description = jsonIssue.getString("description");

        timone.countPages = objTimone.getInt("countPages");
        timone.version = objTimone.getString("version");

        timone.static_string = objTimone.getString("static");

        JSONObject jsonCover = objTimone.getJSONObject("cover");
        timone.cover_high = jsonCover.getString("high");
        timone.cover_low = jsonCover.getString("low");

        timone.sqllite = objTimone.getString("sqlite");

        JSONArray array_pages = objTimone.getJSONArray("pages");
        for (int i = 0; i < array_pages.length(); i++) {
            JSONObject json_page = array_pages.getJSONObject(i);
            timone.pages.add(Page.parse(json_page));
        }

        timone.print();

        return timone;
    }

    public HashMap<Integer, Vector<Enrichment>> getEnrichments() {
        return enrichments;
    }

    /**
     * Autoboxes the page number and returns null, not an empty vector, for a page without
     * enrichments.
     */
    public Vector<Enrichment> getPageEnrichments(int page) {
        return this.enrichments.get(page);
    }

    public void setEnrichments(HashMap<Integer, Vector<Enrichment>> enrichments) {
        this.enrichments = enrichments;
    }

    public String getUrl_enrichments() {
        return url_enrichments;
    }

    public void setUrl_enrichments(String url_enrichments) {
        this.url_enrichments = url_enrichments;
    }

    /**
     * Wraps around the page count: with 10 pages, position 12 gives index 2. An empty vector makes
     * the remainder throw ArithmeticException, and a negative position gives a negative index that
     * Vector.get rejects.
     */
    public Page getPage(int position) {
        return getPages().get(position % getPages().size());
    }

    public void print() {
        DSLog.d(TAG, "TIMONE");
        DSLog.d(TAG, String.format("NEWSPAPER: %s EDITION: %s ISSUE: %s VERSION: %s NUM PAGES: %s", getNewspaper(), getEdition(), getIssue(), getVersion(), getNpagine()));
    }

    public String getPathFolderTimone(Context context) {
        return context.getFilesDir().toString() + "/issues/" +
                getNewspaper() + "/" + getIssue() + "/" + getEdition() + "/";
    }

    public String getPathFolderVersion(Context context) {
        return getPathFolderTimone(context) + getVersion() + "/";
    }

    /**
     * Appends "/COVER/" to whatever folder is given, without checking for an existing trailing
     * separator.
     */
    public String getFolderCover(String pathFolderTimone) {
        return pathFolderTimone + "/COVER/";
    }

    /**
     * Delegates with the stored collection info and book, which the JSON parser leaves null.
     */
    public String getPathCover(Context context) {
        return DownloadBook.getPathCoverHigh(context, collectionInfo, book);
    }

    public String getPathCoverLow(Context context) {
        return DownloadBook.getPathCoverLow(context, collectionInfo, book);
    }

    public Vector<Page> getPages() {
        return pages;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    public String getCover_high() {
        return cover_high;
    }

    public String getSqllite() {
        return sqllite;
    }

    public void setSqllite(String sqllite) {
        this.sqllite = sqllite;
    }

    /**
     * Counts the pages held after any preview filtering, unlike countPages, which echoes the JSON
     * value.
     */
    public int getNpagine() {
        return (pages != null) ? pages.size() : 0;
    }

    /**
     * Scans the whole list and keeps, in their original order, the geometries whose page matches;
     * returns a new list, empty when none match or none were set.
     */
    public LinkedList<Geometry> getGeometries(int pagina) {
        LinkedList<Geometry> geometries_pagina = new LinkedList<>();

        if (geometries != null) {
            for (Geometry geometry : geometries) {
                if (geometry.getPage() == pagina) {
                    geometries_pagina.add(geometry);
                }
            }
        }

        return geometries_pagina;
    }

    public void setGeometries(LinkedList<Geometry> geometries) {
        this.geometries = geometries;
    }

    /**
     * Looks inside the version folder under a fixed file name, not the sqlite value read by the
     * parsers.
     */
    public String getPathSQLite(Context context) {
        return getPathSQLite(getPathFolderVersion(context));
    }

    /**
     * Adds "/search_db.db" to the given folder; the Context overload passes the version folder,
     * which already ends in a separator.
     */
    public String getPathSQLite(String pathFolderTimone) {
        return pathFolderTimone + "/search_db.db";
    }

    /**
     * The enrichments file sits in the version folder as enrichments.json, beside the database
     * file.
     */
    public String getPathEnrichments(Context context) {
        return getPathFolderVersion(context) + "enrichments.json";
    }

    public String getNewspaper_description() {
        return newspaper_description;
    }

    public String getIssue_description() {
        return issue_description;
    }

    public String getEdition_description() {
        return edition_description;
    }

    public String getCover_low() {
        return cover_low;
    }

    public Book getBook() {
        return book;
    }

    public CollectionInfo getCollectionInfo() {
        return collectionInfo;
    }

    public int getCountPages() {
        return countPages;
    }

    public void setBook(Book book) {
        this.book = book;
    }

    public void setCollectionInfo(CollectionInfo collectionInfo) {
        this.collectionInfo = collectionInfo;
    }

    public String getStatic_string() {
        return static_string;
    }
}
