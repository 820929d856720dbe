package it.taldalor.solladex.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.taldalor.solladex.models.flipper.Page;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.Category;
import it.taldalor.solladex.models.objects.Country;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The new models inside the envelopes that the app's parsers read.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    private static final String COLLECTION = "{'id':'5','code':'c5','name':'Daily','google_play_store_id':'',"
            + "'amazon_store_id':'','cover':'c.jpg','banner_internal':'','page_background':'','title_logo':'',"
            + "'category':'3','category_name':'News','category_code':'news','color_background':'000000',"
            + "'color_foreground':'FFFFFF','description':'','type':'1','type_name':'Newspaper','country_code':'IT'}";

    private static JSONObject envelope(String data) throws JSONException {
        return new JSONObject("{'status':'OK','result':{'code':'200','msg':'ok','data':" + data + "}}");
    }

    @Test
    public void countries() throws JSONException {
        CountryList list = new CountryList().parseJson(envelope("[{'id':'1','iso_code':'it','code':'IT',"
                + "'name':'Italia','searchdb':'search/it.db'},{'id':'2','iso_code':'xx','code':'XX','name':'X','searchdb':''}]"));
        Country country = list.getCountries().getFirst();
        assertEquals(1, list.getCountries().size());
        assertEquals("1", country.getId());
        assertEquals("IT", country.getCode());
        assertEquals("Italia", country.getName());
        assertEquals("search/it.db", country.getSearchdb());
        assertRefused(new CountryList(), envelope("[{'iso_code':'it','code':'IT','name':'Italia','searchdb':''}]"));
    }

    @Test
    public void categories() throws JSONException {
        ListCategories list = new ListCategories().parseJson(envelope("{'categories':[{'id':'3','name':'News',"
                + "'items':[" + COLLECTION + "]}],'types':[{'id':'7','name':'Magazines'}]}"));
        Category category = list.getCategories().get(0);
        assertEquals("News", category.getName());
        assertEquals("c5", category.getCollectionInfos().getFirst().getCode());
        assertTrue(list.getCategories().get(1).isType());
        assertNull(list.getCategories().get(1).getCollectionInfos());

        Featured featured = new Featured().parseJson(envelope("{'subcategories':[{'id':'-1','name':'All',"
                + "'items':[" + COLLECTION + "]},{'id':'4','name':'Empty'}]}"));
        assertEquals(1, featured.getSubcategoriesCount());
        assertEquals("-1", featured.getSubCategories().getFirst().getId());

        assertRefused(new ListCategories(), envelope("{'categories':[{'id':'3'}],'types':[]}"));
    }

    @Test
    public void loginPicture() throws JSONException {
        String user = "'username':'u@x.it','displayname':'U','dayanonymous':'0','dayanonymous_stop':false,"
                + "'country':'IT','has_freetrial':false,'field_gender':'','picture':";
        Login login = new Login().parseJson(envelope("{" + user + "{'medium':'http://h/p.jpg'}}"));
        assertEquals("http://h/p.jpg", login.getPicture().getMedium());
        assertRefused(new Login(), envelope("{" + user + "{'small':'http://h/p.jpg'}}"));
    }

    @Test
    public void bookProductAndArticle() throws JSONException {
        BookProduct product = new BookProduct().parseJson(new JSONObject(
                "{'store_code':'it.sku.1','type':'SUBREC','price':'1,99 €','description':'Un numero'}"));
        assertEquals("it.sku.1", product.getStoreCode());
        assertEquals("SUBREC", product.getType());
        assertEquals("1,99 €", product.getPrice());
        assertEquals("Un numero", product.getDescription());
        assertRefused(new BookProduct(), new JSONObject("{'type':'SUBREC','price':'1'}"));

        String page = "{'number':'1','id':'p1','section':'','countArticles':1,'thumb':'','type':'page','zip':'1.zip','articles':";
        assertEquals("x/1/a.html", Page.parse(new JSONObject(page + "[{'article':'x/1/a.html'}]}")).getArticles().get(0).getArticle());
        try {
            Page.parse(new JSONObject(page + "[{'url':'x/1/a.html'}]}"));
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void bookmarkReplyReadsItsStatus() throws JSONException {
        assertTrue(((BookmarkResponse) new BookmarkResponse().parseJson(envelope("[]"))).isOk());
    }

    private static void assertRefused(it.taldalor.solladex.models.objects.IParsable<?> parser, JSONObject json) {
        try {
            parser.parseJson(json);
            fail("parsed a malformed reply");
        } catch (JSONException expected) {
        }
    }
}
