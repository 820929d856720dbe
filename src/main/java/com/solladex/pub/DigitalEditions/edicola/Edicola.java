/*
 * Keeps one root fragment at a time and switches it through openRoot, which the bottom bar, the
 * connectivity notice, onCreate and the Splashscreen results all end in. The library field is the
 * state they share: openRoot sets it, the connectivity receiver reads it to avoid reopening the
 * library, and onActivityResult reads it to pick the root after a reload or a store change. A
 * screen-size check in each open method picks either a fragment pushed here or an
 * EdicolaPopupContainer launch. Popups answer with an action code that is turned back into
 * openCategory or changeStore.
 */
package com.solladex.pub.DigitalEditions.edicola;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.Splashscreen;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentFeatured;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentMyLibrary;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentSearch;
import com.solladex.pub.DigitalEditions.edicola.fragment.categories.ActivityCategories;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.CollectionDetailFragment;
import com.solladex.pub.DigitalEditions.edicola.fragment.info.FragmentInfo;
import com.solladex.pub.DigitalEditions.login.fragment.LoginRegisterFragment;

import it.taldalor.solladex.HandlerPush;
import it.taldalor.solladex.flipper.AFlipper;
import it.taldalor.solladex.flipper.ActivityFlipper;
import it.taldalor.solladex.flipper.ActivityRsfoglio;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.Category;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.Push;
import it.taldalor.utility.Alert;
import it.taldalor.utility.Utility;
import it.taldalor.utility.network.CheckNetworkConnection;
import it.taldalor.utility.network.NetworkChangeReceiver;

/**
 * Main screen: the store (FragmentFeatured) and the library (FragmentMyLibrary) as two roots,
 * switched by the bar at the bottom. On normal screens the other store screens open here; on
 * larger ones they open in EdicolaPopupContainer, whose results come back to onActivityResult.
 */
public class Edicola extends AEdicola {

    /**
     * Read with default true from the launching intent, but with default false from a Splashscreen
     * result in onActivityResult, so a missing value means online in one place and offline in the
     * other.
     */
    public static final String ARG_ONLINE = "ARG_ONLINE";
    /**
     * Private: only newInstanceReload puts it, and onCreate reads it only on a fresh start.
     */
    private static final String ARG_RELOAD = "ARG_RELOAD";

    /**
     * Looked up in onCreate before the listeners and the receiver can use them; the badge is
     * toggled only by setHasNewCollection.
     */
    private View btnStore, btnMyLibrary, badgeMyLibrary;
    /**
     * True while the library is the root, or is about to be after a reload; false for the store.
     */
    private boolean library;

    /**
     * Also called from Splashscreen's thread with the application context: the new task replaces
     * the screens before it.
     */
    public static Intent newInstance(Context context, boolean online) {
        Intent intent = new Intent(context, Edicola.class);
        intent.putExtra(ARG_ONLINE, online);
        // An application context can start an activity only with FLAG_ACTIVITY_NEW_TASK, and
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static Intent newInstance(Context context) {
        // Connectivity is sampled when the intent is built, not when the activity starts.
        return newInstance(context, CheckNetworkConnection.isNetworkConnected(context));
    }

    /**
     * With reload the data are loaded again (a new login) before the library opens.
     */
    public static Intent newInstanceReload(Context context, boolean reload) {
        Intent intent = newInstance(context);
        // Adds to the extras of newInstance, so the new-task flags and ARG_ONLINE are kept.
        intent.putExtra(ARG_RELOAD, reload);
        return intent;
    }

    /**
     * Opens the reader on the book; tempFile is the preview of a book not bought.
     */
    public static void openFlipper(Activity activity, CollectionInfo collectionInfo, Book book, Bookmark bookmark, boolean tempFile) {
        // magazines are read as articles, PDF editions as pages
        Intent intent = new Intent(activity, book.isMagazine() ? ActivityRsfoglio.class : ActivityFlipper.class);
        intent.putExtra(AFlipper.COLLECTION_INFO, collectionInfo);
        intent.putExtra(AFlipper.BOOK, book);
        intent.putExtra(AFlipper.PREVIEW, tempFile);
        // May be null, as readBook passes; openBookmark passes the bookmark to reopen.
        intent.putExtra(AFlipper.BOOKMARK, bookmark);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super first: AEdicola creates the InAppPurchases object that the purchase methods use.
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_edicola);

        btnStore = findViewById(R.id.bar_store);
        btnMyLibrary = findViewById(R.id.bar_mylibrary);
        badgeMyLibrary = findViewById(R.id.bar_badge);
        btnStore.setOnClickListener(onClickListener);
        btnMyLibrary.setOnClickListener(onClickListener);

        // On recreation the fragments come back from saved state, so no new root is added and the
        // push alert is not shown again.
        if (savedInstanceState == null) {
            if (getIntent().getBooleanExtra(ARG_RELOAD, false)) {
                // the library opens when the loader returns
                library = true;
                // The root is opened only when this request returns RESULT_OK in onActivityResult.
                startActivityForResult(Splashscreen.getIntent(this, Splashscreen.TYPE_RELOAD, R.string.LOGIN_LOADING_MESSAGE_TEXT), Splashscreen.REQUEST_CODE);
            } else {
                // offline the store can't load: the library shows the issues already downloaded
                openRoot(!getIntent().getBooleanExtra(ARG_ONLINE, true));
            }
            // opened by a push (PushAndroidReceiver): its message, read now
            if (getIntent().getBooleanExtra("notification", false)) {
                // The pid extra is an int, default 0, stored as its decimal string: pid 42 becomes
                // "42".
                HandlerPush.setPushStatus(this, String.valueOf(getIntent().getIntExtra("pid", 0)), Push.Status.LETTO);
                Alert.customAlert(this, getIntent().getStringExtra("message")).show();
            }
        }
        // Registered after the views exist, since the receiver may call openLibrary; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(connectivityReceiver, new IntentFilter(NetworkChangeReceiver.FILTER_ACTION_CONNECTIVITY));
    }

    /**
     * NetworkChangeReceiver's notice: offline the store can't load, so the library opens.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra counts as connected. Only a lost connection while the store is shown
            // switches roots, so repeated offline notices do not rebuild the library.
            if (!intent.getBooleanExtra(NetworkChangeReceiver.ARGS_CONNECTIVITY, true) && !library) {
                openLibrary();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; without it the manager would keep delivering to
        // a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectivityReceiver);
        super.onDestroy();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any other id, here bar_mylibrary, opens the library.
            if (view.getId() == R.id.bar_store) {
                openFeatured();
            } else {
                openLibrary();
            }
        }
    };

    /**
     * apre una delle due radici, svuotando il back stack
     */
    private void openRoot(boolean library) {
        // Set first, so the receiver and onActivityResult see the new root.
        this.library = library;
        // Exactly one bar button is selected, matching the root.
        btnStore.setSelected(!library);
        btnMyLibrary.setSelected(library);
        if (library) {
            // false: the root is not added to the back stack.
            openFragment(FragmentMyLibrary.newInstance(), FragmentMyLibrary.TAG, false);
        } else {
            openFragment(FragmentFeatured.newInstance(), FragmentFeatured.TAG, false);
        }
    }

    public void setHasNewCollection(boolean hasNewCollection) {
        // GONE rather than INVISIBLE, so the hidden badge takes no space.
        badgeMyLibrary.setVisibility(hasNewCollection ? View.VISIBLE : View.GONE);
    }

    @Override
    public void openFeatured() {
        openRoot(false);
    }

    @Override
    public void openLibrary() {
        openRoot(true);
    }

    @Override
    public void openCollection(CollectionInfo collectionInfo, boolean isLibrary, boolean addBackstack) {
        // Library collections always open as a fragment here, whatever the screen size; the tag is
        // the same one AEdicola uses for category details.
        if (Utility.isNormalScreen(this) || isLibrary) {
            openFragment(CollectionDetailFragment.newInstance(collectionInfo, isLibrary), "FragmentCategoryDetail", addBackstack);
        } else {
            // isLibrary is always false on this branch, and addBackstack is not passed on.
            EdicolaPopupContainer.openCollection(this, collectionInfo, false);
        }
    }

    @Override
    public void openCategories() {
        // The list answers the fragment that asked for it (FragmentFeatured.onActivityResult).
        if (Utility.isNormalScreen(this)) {
            // The categories activity is started from the current fragment, not from this
            // activity.
            ActivityCategories.startActivity(getCurrentFragment());
        } else {
            EdicolaPopupContainer.openCategories(this);
        }
    }

    @Override
    public void openSearch() {
        if (Utility.isNormalScreen(this)) {
            openFragment(FragmentSearch.newInstance(), "ActivitySearch", true);
        } else {
            EdicolaPopupContainer.openSearch(this);
        }
    }

    @Override
    public void openInfo() {
        if (Utility.isNormalScreen(this)) {
            openFragment(FragmentInfo.newInstance(), FragmentInfo.TAG, true);
        } else {
            EdicolaPopupContainer.openInfo(this);
        }
    }

    @Override
    public void openRegistration() {
        if (Utility.isNormalScreen(this)) {
            openFragment(new LoginRegisterFragment(), LoginRegisterFragment.TAG, true);
        } else {
            EdicolaPopupContainer.openRegistation(this);
        }
    }

    /**
     * The new country is saved already: the data of its store are loaded again.
     */
    @Override
    public void changeStore() {
        // The result comes back through onActivityResult under REQUEST_CODE_CHANGESTORE, which
        // rebuilds the root.
        startActivityForResult(Splashscreen.getIntent(this, Splashscreen.TYPE_CHANGESTORE, R.string.NAVBAR_BUTTON_CHANGE_STORE_TEXT), Splashscreen.REQUEST_CODE_CHANGESTORE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so AEdicola checks request 1001 even when the result is not OK.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled popups and loaders change nothing. For the Splashscreen codes the root is the
        // library if library was true or ARG_ONLINE is false or missing: library false with
        // ARG_ONLINE true gives the store, while library true gives the library either way.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == EdicolaPopupContainer.REQUEST_CODE) {
            // A missing action gives -1, which matches neither branch.
            int action = data.getIntExtra(EdicolaPopupContainer.EXTRA_ACTION, -1);
            if (action == EdicolaPopupContainer.ACTION_OPEN_CATEGORIES) {
                // The category chosen in the popup opens here as a detail fragment through
                // AEdicola.openCategory.
                openCategory((Category) data.getSerializableExtra(EdicolaPopupContainer.ARG_CATEGORY));
            } else if (action == EdicolaPopupContainer.ACTION_CHANGE_STORE) {
                // A store change picked in the popup is run from this activity, so its result also
                // returns here.
                changeStore();
            }
        } else if (requestCode == Splashscreen.REQUEST_CODE || requestCode == Splashscreen.REQUEST_CODE_CHANGESTORE) {
            // data loaded again: the roots are built anew
            openRoot(library || !data.getBooleanExtra(ARG_ONLINE, false));
        }
    }
}
