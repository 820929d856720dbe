/*
 * A page bookmark that moves between JSON and database rows. pagina is held 0-based in memory and
 * is read from the database as stored. parseJson and getJsonObject convert between that value and
 * the 1-based page used in JSON.
 */
package it.taldalor.solladex.models.objects;

import android.content.Context;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Bookmark implements Serializable, IParsable<Bookmark> {
    /**
     * id is set only by parseDB; a bookmark built from JSON keeps 0.
     */
    private int id, pagina;
    private String bookID, testata, edizione, descrizione, issue;

    @Override
    public Bookmark parseJson(JSONObject jsonObject) throws JSONException {
        testata = jsonObject.getString("collection_code");
        edizione = jsonObject.getString("book_code");
        issue = jsonObject.getString("issue");
        // The page arrives as a 1-based string, as getJsonObject sends it. Non-numeric text throws
        // NumberFormatException rather than JSONException.
        pagina = Integer.parseInt(jsonObject.getString("page")) - 1;
        descrizione = jsonObject.getString("book_name");
        // JSON carries no book id, so bookID is set to "" rather than left null.
        bookID = "";
        return this;
    }

    @Override
    public Bookmark parseDB(Context context, Cursor cursor) {
        id = cursor.getInt(cursor.getColumnIndex("id"));
        bookID = cursor.getString(cursor.getColumnIndex("bookID"));
        testata = cursor.getString(cursor.getColumnIndex("testata"));
        issue = cursor.getString(cursor.getColumnIndex("issue"));
        edizione = cursor.getString(cursor.getColumnIndex("edizione"));
        // No offset is applied here, unlike parseJson, so the column is taken to already hold the
        // 0-based page.
        pagina = cursor.getInt(cursor.getColumnIndex("pagina"));
        descrizione = cursor.getString(cursor.getColumnIndex("descrizione"));
        return this;
    }

    /**
     * The output holds only the collection, book code, issue and page. It omits book_name, which
     * parseJson requires, so passing this object back to parseJson throws JSONException.
     */
    public JSONObject getJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("collection_code",testata);
        jsonObject.put("book_code", edizione);
        jsonObject.put("issue",issue);
        // The page is sent as pagina + 1, so pagina 4 goes out as 5; parseJson subtracts it back.
        jsonObject.put("page",pagina+1);
        return jsonObject;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTestata() {
        return testata;
    }

    public void setTestata(String testata) {
        this.testata = testata;
    }

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public String getEdizione() {
        return edizione;
    }

    public void setEdizione(String edizione) {
        this.edizione = edizione;
    }

    public int getPagina() {
        return pagina;
    }

    public void setPagina(int pagina) {
        this.pagina = pagina;
    }

    public String getDescrizione() {
        return descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.descrizione = descrizione;
    }

    public String getBookID() {
        return bookID;
    }

    public void setBookID(String bookID) {
        this.bookID = bookID;
    }
}
