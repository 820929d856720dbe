package it.taldalor.solladex;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;
import java.util.Locale;

import it.taldalor.solladex.models.Login;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.Country;
import it.taldalor.solladex.models.objects.Push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMyLibraryTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Database.initDB(context);
    }

    private static CollectionInfo collection(String id, String name) {
        CollectionInfo ci = new CollectionInfo();
        ci.setId(id);
        ci.setCode("C" + id);
        ci.setName(name);
        ci.setType("1");
        ci.setTypeName("Magazine");
        return ci;
    }

    private static Book book(String id, String collection, String code) {
        Book book = new Book();
        book.setId(id);
        book.setCollection(collection);
        book.setCode(code);
        book.setName("Numero " + id);
        book.setNew(true);
        return book;
    }

    private static Bookmark bookmark(String edizione, int pagina) {
        Bookmark bookmark = new Bookmark();
        bookmark.setTestata("CT");
        bookmark.setEdizione(edizione);
        bookmark.setPagina(pagina);
        return bookmark;
    }

    @Test
    public void downloadedCollectionListedForItsUserThenDeleted() {
        assertTrue(DatabaseMyLibrary.insertCollection(context, collection("1", "Arte"), false));
        assertTrue(DatabaseMyLibrary.insertCollectionUser(context, "1", "mario"));
        assertTrue(DatabaseMyLibrary.insertBookCollection(context, book("10", "1", "E10"), false));
        // bought but not downloaded: in the online library (temp) only
        assertTrue(DatabaseMyLibrary.insertLibraryCollection(context, collection("2", "Bici"), true));

        LinkedList<CollectionInfo> library = DatabaseMyLibrary.getGroupsName(context, "mario");
        assertEquals(2, library.size());
        assertEquals("Arte", library.get(0).getName());
        assertTrue(library.get(0).isArchived());
        assertFalse(library.get(1).isArchived());
        assertEquals(1, DatabaseMyLibrary.getGroupsName(context, "luigi").size());
        assertEquals(2, DatabaseMyLibrary.getGroupsProductType(context, "mario").getFirst().getCollectionInfos().size());

        Book stored = DatabaseMyLibrary.getBooksCollection(context, "1").getFirst();
        assertEquals("E10", stored.getCode());
        assertTrue(stored.isArchived());
        assertTrue(stored.isNew());
        assertTrue(DatabaseMyLibrary.isBookInLibrary(context, "10"));

        // as FragmentMyLibrary.deleteCollection
        assertTrue(DatabaseMyLibrary.deleteCollection(context, false, "1"));
        assertTrue(DatabaseMyLibrary.deleteBookCollection(context, false, "1", "10"));
        assertEquals(1, DatabaseMyLibrary.getGroupsName(context, "mario").size());
        assertNull(DatabaseMyLibrary.getCollection(context, "1"));
        assertTrue(DatabaseMyLibrary.getBooksCollection(context, "1").isEmpty());
        assertFalse(DatabaseMyLibrary.isCollectionInLibrary(context, "1"));
    }

    @Test
    public void startGivesDownloadedCollectionsWithoutUserToLastLogin() {
        DatabaseMyLibrary.insertCollection(context, collection("1", "Arte"), false);
        DatabaseMyLibrary.insertCollection(context, collection("3", "Cucina"), false);
        DatabaseMyLibrary.insertCollectionUser(context, "3", "luigi");
        Login login = new Login();
        login.setUsername("mario");
        SettingsHandler.setLogin(context, login);

        DatabaseDownloadQueue.checkCollectionUser(context);

        LinkedList<CollectionInfo> library = DatabaseMyLibrary.getGroupsName(context, "mario");
        assertEquals(1, library.size());
        assertEquals("1", library.get(0).getId());
        assertEquals(1, DatabaseMyLibrary.getGroupsName(context, "luigi").size());
    }

    @Test
    public void bookmarksListedPerBookAndDeleted() {
        DatabaseMyLibrary.insertBookCollection(context, book("10", "1", "E10"), false);
        DatabaseMyLibrary.insertBookCollection(context, book("11", "1", "E11"), false);
        assertTrue(DatabaseMyLibrary.insertBookmark(context, bookmark("E10", 10)));
        DatabaseMyLibrary.insertBookmark(context, bookmark("E10", 9));
        DatabaseMyLibrary.insertBookmark(context, bookmark("E11", 3));
        // book not downloaded: never listed
        DatabaseMyLibrary.insertBookmark(context, bookmark("E12", 1));

        LinkedList<Bookmark> ofBook = DatabaseMyLibrary.getBookmarks(context, "E10");
        assertEquals(2, ofBook.size());
        assertEquals(9, ofBook.get(0).getPagina());
        assertEquals(10, ofBook.get(1).getPagina());
        assertEquals(3, DatabaseMyLibrary.getBookmarks(context).size());
        assertEquals(3, DatabaseMyLibrary.getCountBookmark(context));

        assertTrue(DatabaseMyLibrary.deleteBookmark(context, ofBook.get(0).getId()));
        assertEquals(1, DatabaseMyLibrary.getBookmarks(context, "E10").size());
        assertTrue(DatabaseMyLibrary.deleteBookmarks(context));
        assertTrue(DatabaseMyLibrary.getBookmarks(context).isEmpty());
    }

    @Test
    public void pushStoredOnceKeepingLocalStatus() throws Exception {
        LinkedList<Push> list = new LinkedList<>();
        for (String id : new String[]{"1", "2"}) {
            list.add(new Push().parseJson(new JSONObject()
                    .put("pushid", id).put("dttm", "2024-01-0" + id).put("action", "").put("text", "Messaggio " + id)));
        }
        HandlerPush.syncPush(context, list);
        assertEquals(2, HandlerPush.getCountUnreadPush(context));

        assertTrue(HandlerPush.setPushStatus(context, "1", Push.Status.LETTO));
        HandlerPush.syncPush(context, list);
        assertEquals(2, HandlerPush.getPush(context).size());
        assertEquals(1, HandlerPush.getCountUnreadPush(context));

        HandlerPush.setPushStatus(context, "2", Push.Status.ELIMINATO);
        assertEquals(1, HandlerPush.getPush(context).size());
        assertEquals(0, HandlerPush.getCountUnreadPush(context));
    }

    @Test
    public void countriesForRegistration() {
        LinkedList<Country> countries = DatabaseMyLibrary.getCountries(context);
        assertEquals(Locale.getISOCountries().length, countries.size());
        for (int i = 1; i < countries.size(); i++)
            assertTrue(countries.get(i - 1).getName().compareTo(countries.get(i).getName()) <= 0);

        Country current = DatabaseMyLibrary.getDefaultCountry(context);
        assertEquals(Locale.getDefault().getCountry(), current.getCode());
        assertEquals(Locale.getDefault().getDisplayCountry(), current.getName());
    }
}
