package com.solladex.pub.DigitalEditions.edicola;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solladex.pub.DigitalEditions.AppCompatActivityFragment;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.Splashscreen;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentSearch;
import com.solladex.pub.DigitalEditions.edicola.fragment.book.BookDetailFragment;
import com.solladex.pub.DigitalEditions.edicola.fragment.categories.FragmentCategoryDetail;
import com.solladex.pub.DigitalEditions.edicola.fragment.categories.FragmentCategoryList;
import com.solladex.pub.DigitalEditions.edicola.fragment.categories.list.AdapterCategory;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.CollectionDetailFragment;
import com.solladex.pub.DigitalEditions.edicola.fragment.info.FragmentInfo;
import com.solladex.pub.DigitalEditions.edicola.fragment.viewall.FragmentViewall;
import com.solladex.pub.DigitalEditions.login.fragment.LoginRegisterFragment;

import it.taldalor.DSApplication;
import it.taldalor.Params;
import it.taldalor.solladex.DatabaseMyLibrary;
import it.taldalor.solladex.download.DownloadQueue;
import it.taldalor.solladex.kaboto.response.KabotoPurchase;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.Category;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.downloader.jsondownloader.inferfaces.IParser;
import it.taldalor.inapppurchase.InAppPurchases;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.Utility;
import it.taldalor.utility.WebChild;

import java.util.LinkedList;

import org.json.JSONException;

/**
 * Popup activity that hosts store fragments over a fading background. Some choices, such as a
 * category click or a store change, are returned to the caller through setResult instead of being
 * handled here.
 */
public class EdicolaPopupContainer extends AppCompatActivityFragment implements EdicolaEvents, AdapterCategory.OnCategoryEvents {
    private static final String TAG = "EdicolaPopupContainer";
    public static int REQUEST_CODE = 16001;
    public static String EXTRA_ACTION = "EXTRA_ACTION";
    public static final int ACTION_OPEN_COLLECTION = 1;
    public static final int ACTION_OPEN_REGISTRATION = 2;
    public static final int ACTION_OPEN_INFO = 3;
    public static final int ACTION_OPEN_CATEGORIES = 4;
    public static final int ACTION_OPEN_SEARCH = 5;
    public static final int ACTION_CHANGE_STORE = 6;
    public static final int ACTION_OPEN_WEBVIEW = 7;
    private static String EXTRA_STRING_URL = "EXTRA_STRING_URL";
    private static String EXTRA_STRING_TITLE = "EXTRA_STRING_TITLE";
    private static String EXTRA_ISHTML = "EXTRA_ISHTML";
    private static String EXTRA_COLLECTION_INFO = "EXTRA_COLLECTION_INFO";
    private static String EXTRA_COLLECTION_INFO_LIBRARY = "EXTRA_COLLECTION_INFO_LIBRARY";
    private boolean closing;
    private View backgroundPopup;
    private InAppPurchases inAppPurchases;
    private Handler handler;
    private CollectionInfo collectionInfo;
    private Book book;
    public static String ARG_CATEGORY = "ARG_CATEGORY";
    /**
     * Handles the store receipt for the purchase started in openPurchase. If both book and
     * collectionInfo are set, it is a single-issue buy and the issue is queued for download. If
     * only collectionInfo is set, the Splashscreen is restarted with the loading message. Both
     * fields are cleared afterwards on success, on exception and on parse error, so each receipt
     * uses the pair set by its own openPurchase call.
     */
    private IParser parsePurchase = new IParser() {

        @Override
        public void parseCompleted(Object response) {


            try {
                KabotoPurchase kabotoPurchase = (KabotoPurchase) response;
                if (kabotoPurchase.isResponseOk()) {
                    if (collectionInfo != null && book != null) {
                        DSApplication.sendEvent("Product","Buy",book.getName(),Long.parseLong(book.getIssue()));
                        DownloadQueue.addToDownloadQueue(EdicolaPopupContainer.this, collectionInfo, book);
                    } else if (collectionInfo != null) {
                        DSApplication.sendEvent("Product","Subscription", collectionInfo.getName());
                        Intent intent = Splashscreen.getIntent(EdicolaPopupContainer.this, 1, R.string.PURCHASE_LOADING_MESSAGE_TEXT);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            book = null;
            collectionInfo = null;

        }

        @Override
        public void parseError(boolean netError) {
            DSLog.d(TAG, "Errore durante la ricevuta d'acquisto");
            book = null;
            collectionInfo = null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inAppPurchases = new InAppPurchases(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_edicola_popup_container);
        int action = getIntent().getIntExtra(EXTRA_ACTION, -1);
        if (action == -1) {
            // finish() runs here before the handler exists, which works because backgroundPopup is
            // still null, so finish() closes directly without posting anything. onCreate still
            // continues after this call.
            finish();
        } else if (action == 1) {
            CollectionInfo collectionInfo = (CollectionInfo) getIntent().getSerializableExtra(EXTRA_COLLECTION_INFO);
            boolean isLibrary = getIntent().getBooleanExtra(EXTRA_COLLECTION_INFO_LIBRARY, false);
            openCollection(collectionInfo, isLibrary, false);
        } else if (action == 2) {
            openRegistration(false);
        } else if (action == 3) {
            openInfo();
        } else if (action == 4) {
            openCategories();
        } else if (action == 5) {
            openSearch();
        }

        handler = new Handler();
        // The overlay is looked up only on first creation. After a recreation backgroundPopup
        // stays null, so finish() closes at once with no fade-out.
        if (savedInstanceState == null) {

            backgroundPopup = findViewById(R.id.background_popup);
            backgroundPopup.setVisibility(View.INVISIBLE);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimationUtils.fadeIn(backgroundPopup);
                    // The click-to-close listener is attached only once the fade-in starts, so a
                    // tap during the first 250 ms does nothing.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home item still falls through to super after going back.
            goBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean goBackStack() {
        boolean result = super.goBackStack();
        // If there is nothing left to pop, the popup itself closes. That is why root fragments are
        // opened without adding to the back stack.
        if (!result) {
            finish();
        }
        return result;
    }

    /**
     * Every launcher uses REQUEST_CODE, so the caller receives the results set by changeStore and
     * categoryClick.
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
        intent.putExtra(EXTRA_COLLECTION_INFO, collectionInfo);
        intent.putExtra(EXTRA_COLLECTION_INFO_LIBRARY, isLibrary);
        intent.putExtra(EXTRA_ACTION, ACTION_OPEN_COLLECTION);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }


    @Override
    public void finish() {
        if (backgroundPopup == null) {
            superFinish();
        } else {
            // The closing flag makes repeated finish() calls start one fade-out and one delayed
            // close. superFinish runs 250 ms later so the fade-out can show first.
            if (!closing) {
                closing = true;
                AnimationUtils.fadeOut(backgroundPopup);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        superFinish();
                        overridePendingTransition(R.anim.move_out_bottom, R.anim.move_out_bottom);
                    }
                }, 250);

            }
        }
        // This runs on every finish() call, including repeated ones while the fade-out is pending.
        Utility.hideSoftKeyboard(this);
    }


    private void superFinish() {
       super.finish();
    }

    @Override
    public void openPurchase(CollectionInfo collectionInfo, BookProduct bookProduct) {
        this.collectionInfo = collectionInfo;
        // Without a bookProduct, the collection's site is opened in WebChild instead of the store.
        // The last argument is false only for products of type "SUBREC".
        if (bookProduct == null) {
            startActivityForResult(WebChild.getIntent(this, collectionInfo.getSiteUrl(), collectionInfo.getName()), WebChild.REQUEST_CODE);
        } else {
            inAppPurchases.openPurchase(this, bookProduct.getStoreCode(), !bookProduct.getType().equals("SUBREC"));
        }
    }

    @Override
    public void openPurchase(CollectionInfo collectionInfo, Book book) {
        this.book = book;
        this.collectionInfo = collectionInfo;
        BookProduct bookProduct = book.getBookProduct();
        inAppPurchases.openPurchase(this, bookProduct.getStoreCode(), !bookProduct.getType().equals("SUBREC"));
    }


    @Override
    public void openCategory(Category category) {
        openFragment(FragmentCategoryDetail.newInstance(category), "FragmentCategoryDetail", true);
    }

    @Override
    public void openBookmark(Bookmark obj) {
        // The bookmark's getEdizione value selects the book, and the book's collection selects the
        // CollectionInfo passed to the flipper.
        Book book = DatabaseMyLibrary.getBook(this, obj.getEdizione());
        CollectionInfo collectionInfo = DatabaseMyLibrary.getCollection(this, book.getCollection());
        Edicola.openFlipper(this, collectionInfo, book, obj, false);
    }

    @Override
    public void openBook(CollectionInfo collectionInfo, Book book) {
        openFragment(BookDetailFragment.newInstance(collectionInfo, book), "BookDetailFragment", true);
    }


    public void openCollection(CollectionInfo collectionInfo, boolean isLibrary, boolean addBackstack) {
        // App collections open their Google Play page, built by formatting the store id into
        // Params.URL_GOOGLE_PLAY, instead of a detail fragment.
        if (collectionInfo.isApp()) { // apriamo il sito di google play
            String url = String.format(Params.URL_GOOGLE_PLAY, collectionInfo.getGooglePlayStoreId());
            startActivityForResult(WebChild.getIntent(this, url, collectionInfo.getName()), WebChild.REQUEST_CODE);
        } else {
            openFragment(CollectionDetailFragment.newInstance(collectionInfo, isLibrary), "FragmentCategoryDetail", addBackstack);
        }
    }

    @Override
    public void openCollection(CollectionInfo collectionInfo, boolean isLibrary) {
       if (collectionInfo.isApp()) { // apriamo il sito di google play
            String url = String.format(Params.URL_GOOGLE_PLAY, collectionInfo.getGooglePlayStoreId());
            startActivityForResult(WebChild.getIntent(this, url, collectionInfo.getName()), WebChild.REQUEST_CODE);
        } else {
            // Non-app collections reach the three-argument overload, so its isApp check repeats
            // but takes the fragment path here.
            openCollection(collectionInfo, isLibrary, true);
        }
    }


    @Override
    public void openReadAll(Category category, LinkedList<CollectionInfo> collections) {
        openFragment(FragmentViewall.newInstance(category, collections), "FEATURED", true);
    }


    @Override
    public void openInfo() {
        openFragment(FragmentInfo.newInstance(), "FragmentInfo", false);
    }

    @Override
    public void openRegistration() {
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
    public void downloadBook(CollectionInfo collectionInfo, Book book) {
        DownloadQueue.addToDownloadQueue(this, collectionInfo, book);
    }

    @Override
    public void changeStore() {
        // The caller reads ACTION_CHANGE_STORE from the result extras to switch store.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACTION, ACTION_CHANGE_STORE);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void readBook(CollectionInfo collectionInfo, Book book, boolean tempFile) {
        Edicola.openFlipper(this, collectionInfo, book, null, tempFile);
    }


    @Override
    public void restorePurchases() {
        DSLog.d(TAG, "EdicolaPopupContainer  - restorePurchases");
        try {
            inAppPurchases.restorePurchases(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Confirming the restore dialog restarts the Splashscreen with no message.
                    // Exceptions from starting the restore are only printed.
                    startActivityForResult(Splashscreen.getIntent(EdicolaPopupContainer.this, 1, null), 10000);

                }
            });
        } catch (JSONException | RemoteException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void openCategories() {
        openFragment(new FragmentCategoryList(), "FragmentCategoryList", false);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 is checked as a purchase receipt. WebChild.REQUEST_CODE, 10000
        // and other codes are only passed to super.
        if (requestCode == 1001) {
            inAppPurchases.checkPurchase(this, requestCode, resultCode, data, parsePurchase);

        }
    }


    @Override
    protected void onDestroy() {
        // This drops the pending fade-in and delayed superFinish so neither runs on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        inAppPurchases.onDestroy();
        super.onDestroy();
    }


    @Override
    public void categoryClick(Category category) {
        // The category goes back to the caller under ARG_CATEGORY, with ACTION_OPEN_CATEGORIES as
        // the action, instead of opening FragmentCategoryDetail as openCategory does.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ACTION, ACTION_OPEN_CATEGORIES);
        intent.putExtra(ARG_CATEGORY, category);
        setResult(RESULT_OK, intent);
        finish();
    }
}
