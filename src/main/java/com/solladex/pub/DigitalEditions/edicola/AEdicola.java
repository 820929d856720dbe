/*
 * Store purchases keep the chosen collection and book in two fields: openPurchase sets them and
 * starts the store flow (or opens the collection's site), and the store's result comes back
 * through onActivityResult to checkPurchase. parsePurchase then reads those fields to choose
 * between queueing the book and reloading through Splashscreen, and clears them. Navigation calls
 * push fragments with a tag onto the back stack, while reading and bookmarks go through
 * Edicola.openFlipper. inAppPurchases exists only from onCreate to onDestroy, so purchase calls
 * need the activity created.
 */
package com.solladex.pub.DigitalEditions.edicola;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.MenuItem;

import com.solladex.pub.DigitalEditions.AppCompatActivityFragment;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.Splashscreen;
import com.solladex.pub.DigitalEditions.edicola.fragment.book.BookDetailFragment;
import com.solladex.pub.DigitalEditions.edicola.fragment.categories.FragmentCategoryDetail;
import com.solladex.pub.DigitalEditions.edicola.fragment.viewall.FragmentViewall;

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
import it.taldalor.utility.DSLog;
import it.taldalor.utility.WebChild;

import java.util.LinkedList;

import org.json.JSONException;

/**
 * Base of the activities that host the store fragments (Edicola and EdicolaPopupContainer): what
 * both do alike for purchases, downloads, reading, bookmarks and the pushed store screens.
 */
public abstract class AEdicola extends AppCompatActivityFragment implements EdicolaEvents {
    private static final String TAG = "AEdicola";
    private InAppPurchases inAppPurchases;
    /**
     * Selection of the pending purchase: a collection with no book means a subscription, both set
     * means a single book.
     */
    private CollectionInfo collectionInfo;
    private Book book;
    /**
     * Receipt callback handed to checkPurchase; on the main thread it acts on the selection above,
     * then forgets it.
     */
    private IParser parsePurchase = new IParser() {

        @Override
        public void parseCompleted(Object response) {


            // Any exception thrown while handling the receipt is only printed, and the selection
            // is still cleared below.
            try {
                KabotoPurchase kabotoPurchase = (KabotoPurchase) response;
                if (kabotoPurchase.isResponseOk()) {
                    // A book purchase logs the sale with the issue as value and queues the book
                    // download at once.
                    if (collectionInfo != null && book != null) {
                        DSApplication.sendEvent("Product","Buy",book.getName(),Long.parseLong(book.getIssue()));
                        DownloadQueue.addToDownloadQueue(AEdicola.this, collectionInfo, book);
                    } else if (collectionInfo != null) {
                        DSApplication.sendEvent("Product","Subscription", collectionInfo.getName());
                        // A subscription restarts Splashscreen with the purchase loading message.
                        Intent intent = Splashscreen.getIntent(AEdicola.this, 1, R.string.PURCHASE_LOADING_MESSAGE_TEXT);
                        startActivity(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared on every outcome so that a later receipt is never matched to an earlier
            // selection.
            book = null;
            collectionInfo = null;

        }

        @Override
        public void parseError(boolean netError) {
            // netError true means no reply from the server, false a reply that did not parse;
            // either way the purchase is dropped.
            DSLog.d(TAG, "Errore durante la ricevuta d'acquisto");
            book = null;
            collectionInfo = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inAppPurchases = new InAppPurchases(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home pops the back stack, and the item still goes to the superclass.
            goBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openPurchase(CollectionInfo collectionInfo, BookProduct bookProduct) {
        // Book set to null marks this purchase as a subscription for parsePurchase.
        this.book = null;
        this.collectionInfo = collectionInfo;
        // With no product the user goes to the collection's site in WebChild instead of the store.
        if (bookProduct == null) {
            startActivityForResult(WebChild.getIntent(this, collectionInfo.getSiteUrl(), collectionInfo.getName()), WebChild.REQUEST_CODE);
        } else {
            // The last argument is false only for products of type SUBREC.
            inAppPurchases.openPurchase(this, bookProduct.getStoreCode(), !bookProduct.getType().equals("SUBREC"));
        }
    }

    @Override
    public void openPurchase(CollectionInfo collectionInfo, Book book) {
        // Both fields set, so a successful receipt queues this book.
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
        // The bookmark keeps the book ID in its edizione; the book and then its collection are
        // read from the local library before the flipper opens at the bookmark.
        Book book = DatabaseMyLibrary.getBook(this, obj.getEdizione());
        CollectionInfo collectionInfo = DatabaseMyLibrary.getCollection(this, book.getCollection());
        Edicola.openFlipper(this, collectionInfo, book, obj, false);
    }

    @Override
    public void openBook(CollectionInfo collectionInfo, Book book) {
        openFragment(BookDetailFragment.newInstance(collectionInfo, book), "BookDetailFragment", true);
    }

    /**
     * Opens a collection that is not an app.
     */
    public abstract void openCollection(CollectionInfo collectionInfo, boolean isLibrary, boolean addBackstack);

    @Override
    public void openCollection(CollectionInfo collectionInfo, boolean isLibrary) {
       if (collectionInfo.isApp()) { // apriamo il sito di google play
            String url = String.format(Params.URL_GOOGLE_PLAY, collectionInfo.getGooglePlayStoreId());
            startActivityForResult(WebChild.getIntent(this, url, collectionInfo.getName()), WebChild.REQUEST_CODE);
        } else {
            // Non-app collections reach the three-argument overload (the popup's repeats the isApp
            // check, which takes the fragment path here).
            openCollection(collectionInfo, isLibrary, true);
        }
    }

    @Override
    public void openReadAll(Category category, LinkedList<CollectionInfo> collections) {
        openFragment(FragmentViewall.newInstance(category, collections), "FEATURED", true);
    }

    @Override
    public void downloadBook(CollectionInfo collectionInfo, Book book) {
        // Queues the download directly, with no purchase step.
        DownloadQueue.addToDownloadQueue(this, collectionInfo, book);
    }

    @Override
    public void readBook(CollectionInfo collectionInfo, Book book, boolean tempFile) {
        // No bookmark is passed, so the flipper opens without a saved position.
        Edicola.openFlipper(this, collectionInfo, book, null, tempFile);
    }


    @Override
    public void restorePurchases() {
        DSLog.d(TAG, "EdicolaPopupContainer  - restorePurchases");
        try {
            inAppPurchases.restorePurchases(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Choosing the dialog button reloads everything through Splashscreen, with
                    // request code 10000.
                    startActivityForResult(Splashscreen.getIntent(AEdicola.this, 1, null), 10000);

                }
            });
        } catch (JSONException | RemoteException e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1001 goes to checkPurchase, which answers through parsePurchase; other
        // results stop at the superclass.
        if (requestCode == 1001) {
            inAppPurchases.checkPurchase(this, requestCode, resultCode, data, parsePurchase);

        }
    }

    @Override
    protected void onDestroy() {
        // The purchase helper is released before the activity is torn down.
        inAppPurchases.onDestroy();
        super.onDestroy();
    }
}
