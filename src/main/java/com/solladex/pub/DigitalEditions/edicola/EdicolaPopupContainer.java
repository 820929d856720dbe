/*
 * A full-screen popup activity that shows one screen, chosen by an integer action extra. The
 * static open helpers build the launch intent and start it for a result with REQUEST_CODE.
 * onCreate reads the action and then either opens a fragment through openFragment or launches
 * WebChild. A dimmed background fades in after 250 ms and closes the popup when tapped; finish
 * fades it out and delays the real finish by another 250 ms. Changing the store or picking a
 * category ends the popup with RESULT_OK and puts the action in EXTRA_ACTION, so the caller can
 * act on it.
 */
package com.solladex.pub.DigitalEditions.edicola;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentSearch;
import com.solladex.pub.DigitalEditions.edicola.fragment.categories.FragmentCategoryList;
import com.solladex.pub.DigitalEditions.edicola.fragment.categories.list.AdapterCategory;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.CollectionDetailFragment;
import com.solladex.pub.DigitalEditions.edicola.fragment.info.FragmentInfo;
import com.solladex.pub.DigitalEditions.login.fragment.LoginRegisterFragment;

import it.taldalor.Params;
import it.taldalor.solladex.models.objects.Category;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.Utility;
import it.taldalor.utility.WebChild;

public class EdicolaPopupContainer extends AEdicola implements EdicolaEvents, AdapterCategory.OnCategoryEvents {
    /**
     * Every static helper passes this request code, so the caller matches on it in its
     * onActivityResult.
     */
    public static int REQUEST_CODE = 16001;
    /**
     * The same key carries the requested action into the popup and carries the outcome back in the
     * result intent from changeStore and categoryClick.
     */
    public static String EXTRA_ACTION = "EXTRA_ACTION";
    public static final int ACTION_OPEN_COLLECTION = 1;
    public static final int ACTION_OPEN_REGISTRATION = 2;
    public static final int ACTION_OPEN_INFO = 3;
    public static final int ACTION_OPEN_CATEGORIES = 4;
    public static final int ACTION_OPEN_SEARCH = 5;
    /**
     * onCreate has no branch for this value; it only appears in the result that changeStore sends
     * back.
     */
    public static final int ACTION_CHANGE_STORE = 6;
    public static final int ACTION_OPEN_WEBVIEW = 7;
    private static String EXTRA_STRING_URL = "EXTRA_STRING_URL";
    private static String EXTRA_STRING_TITLE = "EXTRA_STRING_TITLE";
    private static String EXTRA_ISHTML = "EXTRA_ISHTML";
    private static String EXTRA_COLLECTION_INFO = "EXTRA_COLLECTION_INFO";
    private static String EXTRA_COLLECTION_INFO_LIBRARY = "EXTRA_COLLECTION_INFO_LIBRARY";
    /**
     * Set by the first finish call that animates, so later calls during the 250 ms fade do not
     * start a second fade or a second delayed finish.
     */
    private boolean closing;
    /**
     * Stays null when the activity is recreated from saved state, and finish then closes at once
     * without the fade.
     */
    private View backgroundPopup;
    private Handler handler;
    public static String ARG_CATEGORY = "ARG_CATEGORY";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edicola_popup_container);
        // A missing action yields -1. finish runs before backgroundPopup is assigned, so the
        // activity ends without the fade.
        int action = getIntent().getIntExtra(EXTRA_ACTION, -1);
        if (action == -1) {
            finish();
        } else if (action == ACTION_OPEN_COLLECTION) {
            CollectionInfo collectionInfo = (CollectionInfo) getIntent().getSerializableExtra(EXTRA_COLLECTION_INFO);
            boolean isLibrary = getIntent().getBooleanExtra(EXTRA_COLLECTION_INFO_LIBRARY, false);
            // The first screen is not added to the back stack. When goBackStack finds nothing to
            // pop, it closes the popup instead.
            openCollection(collectionInfo, isLibrary, false);
        } else if (action == ACTION_OPEN_REGISTRATION) {
            openRegistration(false);
        } else if (action == ACTION_OPEN_INFO) {
            openInfo();
        } else if (action == ACTION_OPEN_CATEGORIES) {
            openCategories();
        } else if (action == ACTION_OPEN_SEARCH) {
            openSearch();
        } else if (action == ACTION_OPEN_WEBVIEW && savedInstanceState == null) {
            // The page opens in WebChild over the popup, once: not again when the popup is recreated.
            startActivityForResult(WebChild.getIntent(this, getIntent().getStringExtra(EXTRA_STRING_URL),
                    getIntent().getStringExtra(EXTRA_STRING_TITLE), getIntent().getBooleanExtra(EXTRA_ISHTML, false)), WebChild.REQUEST_CODE);
        }

        handler = new Handler();
        // The background is hidden and its fade-in scheduled only on first creation; after
        // recreation backgroundPopup stays null.
        if (savedInstanceState == null) {

            backgroundPopup = findViewById(R.id.background_popup);
            backgroundPopup.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtils.fadeIn(backgroundPopup);
                    // The tap-to-close listener is attached only once the delay has passed, so a
                    // tap in the first 250 ms does not close the popup.
                    backgroundPopup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            }, 250);

        }
        overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);


    }


    @Override
    public boolean goBackStack() {
        // When the base class reports that nothing was popped, the popup itself closes.
        boolean result = super.goBackStack();
        if (!result) {
            finish();
        }
        return result;
    }

    /**
     * Shared by the four single-action helpers below; no other extras are set, so onCreate opens
     * the matching screen with no arguments.
     */
    public static void openActivity(Activity activity, int ACTION) {
        Intent intent = new Intent(activity, EdicolaPopupContainer.class);
        intent.putExtra(EXTRA_ACTION, ACTION);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void openCategories(Activity activity) {
        openActivity(activity, ACTION_OPEN_CATEGORIES);
    }

    public static void openSearch(Activity activity) {
        openActivity(activity, ACTION_OPEN_SEARCH);
    }

    public static void openInfo(Activity activity) {
        openActivity(activity, ACTION_OPEN_INFO);
    }

    public static void openRegistation(Activity activity) {
        openActivity(activity, ACTION_OPEN_REGISTRATION);
    }

    /**
     * The title, URL and HTML flag are read back in the ACTION_OPEN_WEBVIEW branch of onCreate.
     */
    public static void openWebview(Activity activity, String url, String title, boolean isHtml) {
        Intent intent = new Intent(activity, EdicolaPopupContainer.class);
        intent.putExtra(EXTRA_STRING_TITLE, title);
        intent.putExtra(EXTRA_STRING_URL, url);
        intent.putExtra(EXTRA_ISHTML, isHtml);
        intent.putExtra(EXTRA_ACTION, ACTION_OPEN_WEBVIEW);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    public static void openCollection(Activity activity, CollectionInfo collectionInfo, boolean isLibrary) {
        Intent intent = new Intent(activity, EdicolaPopupContainer.class);
        // onCreate reads this back with getSerializableExtra and casts it to CollectionInfo.
        intent.putExtra(EXTRA_COLLECTION_INFO, collectionInfo);
        intent.putExtra(EXTRA_COLLECTION_INFO_LIBRARY, isLibrary);
        intent.putExtra(EXTRA_ACTION, ACTION_OPEN_COLLECTION);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    public void finish() {
        // Null means no fade was set up, either because of recreation or because finish was called
        // from onCreate, so the activity ends directly.
        if (backgroundPopup == null) {
            superFinish();
        } else {
            if (!closing) {
                closing = true;
                AnimationUtils.fadeOut(backgroundPopup);
                // The 250 ms wait lets the fade-out play first; the slide-out transition is set
                // right after the real finish.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        superFinish();
                        overridePendingTransition(R.anim.move_out_bottom, R.anim.move_out_bottom);
                    }
                }, 250);

            }
        }
        // Runs on every call, including repeated calls made while the popup is already closing.
        Utility.hideSoftKeyboard(this);
    }


    /**
     * Lets the delayed runnable reach Activity.finish, skipping this class's animated override.
     */
    private void superFinish() {
       super.finish();
    }


    /**
     * App collections show their store page in WebChild, with the URL formatted from
     * Params.URL_GOOGLE_PLAY and the collection's store id. All other collections open a detail
     * fragment, pushed onto the back stack when addBackstack is true.
     */
    public void openCollection(CollectionInfo collectionInfo, boolean isLibrary, boolean addBackstack) {
        if (collectionInfo.isApp()) { // apriamo il sito di google play
            String url = String.format(Params.URL_GOOGLE_PLAY, collectionInfo.getGooglePlayStoreId());
            startActivityForResult(WebChild.getIntent(this, url, collectionInfo.getName()), WebChild.REQUEST_CODE);
        } else {
            openFragment(CollectionDetailFragment.newInstance(collectionInfo, isLibrary), "FragmentCategoryDetail", addBackstack);
        }
    }


    @Override
    public void openInfo() {
        openFragment(FragmentInfo.newInstance(), "FragmentInfo", false);
    }

    @Override
    public void openRegistration() {
        // Registration opened through the event interface goes onto the back stack, so back
        // returns to the screen that asked for it. The launch from onCreate does not add it.
        openRegistration(true);
    }

    public void openRegistration(boolean addBackstack) {
        openFragment(new LoginRegisterFragment(), "LoginRegisterFragment", addBackstack);
    }


    @Override
    public void openFeatured() {

    }

    @Override
    public void openLibrary() {

    }

    @Override
    public void openSearch() {
        openFragment(FragmentSearch.newInstance(), "ActivitySearch", false);
    }


    @Override
    public void changeStore() {
        // The caller receives ACTION_CHANGE_STORE under EXTRA_ACTION and performs the change
        // itself; this popup only closes.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACTION, ACTION_CHANGE_STORE);
        setResult(RESULT_OK, intent);
        finish();

    }


    @Override
    public void openCategories() {
        openFragment(new FragmentCategoryList(), "FragmentCategoryList", false);
    }


    @Override
    protected void onDestroy() {
        // Drops a pending fade-in or delayed finish, so neither runs against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    public void categoryClick(Category category) {
        // The chosen category goes back to the caller under ARG_CATEGORY, tagged with
        // ACTION_OPEN_CATEGORIES, and the popup closes with its fade.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACTION, ACTION_OPEN_CATEGORIES);
        intent.putExtra(ARG_CATEGORY, category);
        setResult(RESULT_OK, intent);
        finish();
    }
}
