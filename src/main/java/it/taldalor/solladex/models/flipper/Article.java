package it.taldalor.solladex.models.flipper;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An article of a page. article is its path: the last segments locate the HTML inside the
 * unzipped issue folder.
 */
public class Article implements Serializable {

    private String article;

    public static Article parse(JSONObject objectArticle) throws JSONException {
        Article result = new Article();
        result.article = objectArticle.getString("article");
        return result;
    }

    public String getArticle() {
        return article;
    }
}
