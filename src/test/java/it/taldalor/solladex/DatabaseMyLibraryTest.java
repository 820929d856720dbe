/*
 * Checks, on Robolectric's application with a freshly initialised database, that
 * DatabaseDownloadQueue.checkCollectionUser gives the collections stored with no user to the last
 * saved login, while a collection already tied to another user stays with that user.
 */
package it.taldalor.solladex;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedList;

import it.taldalor.solladex.models.Login;
import it.taldalor.solladex.models.objects.CollectionInfo;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatabaseMyLibraryTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Database.initDB(context);
    }

    /**
     * Builds the smallest CollectionInfo the library tables take; the code is "C" plus the id, so
     * "1" gives "C1".
     */
    private static CollectionInfo collection(String id, String name) {
        CollectionInfo ci = new CollectionInfo();
        ci.setId(id);
        ci.setCode("C" + id);
        ci.setName(name);
        ci.setType("1");
        ci.setTypeName("Magazine");
        return ci;
    }

    /** The collections downloaded with no user go, at the start, to the last login; another user's stay his */
    @Test
    public void startGivesDownloadedCollectionsWithoutUserToLastLogin() {
        DatabaseMyLibrary.insertCollection(context, collection("1", "Arte"), false);
        DatabaseMyLibrary.insertCollection(context, collection("3", "Cucina"), false);
        // Collection 3 gets its owner before the check runs, so it is the case that must stay with
        // luigi.
        DatabaseMyLibrary.insertCollectionUser(context, "3", "luigi");
        Login login = new Login();
        login.setUsername("mario");
        // Saved as the last login, mario is the user that the collections with no owner go to.
        SettingsHandler.setLogin(context, login);

        DatabaseDownloadQueue.checkCollectionUser(context);

        LinkedList<CollectionInfo> library = DatabaseMyLibrary.getGroupsName(context, "mario");
        // Only collection 1 reaches mario: 3 already had an owner.
        assertEquals(1, library.size());
        assertEquals("1", library.get(0).getId());
        assertEquals(1, DatabaseMyLibrary.getGroupsName(context, "luigi").size());
    }
}
