/*
 * Shows one book's detail page: its cover, title, category and HTML description, plus an action
 * area that depends on the book's state (download progress, queued label, read, download or
 * preview button, price button). The factory serializes the Book and CollectionInfo into the
 * arguments, onCreateView reads them back and builds the view, and bindView applies the book's
 * state. A local receiver for "PROGRESS_UPDATE" is registered in onCreateView and unregistered in
 * onDestroyView. When a broadcast names this book, the receiver reloads the book with
 * CollectionDetailItemHolder.syncWithDB and calls bindView again. Button taps go to the
 * EdicolaEvents returned by getEvents, following the same state order as bindView.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.FragmentThread;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.EdicolaEvents;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailItemHolder;
import com.squareup.picasso.Picasso;

import it.taldalor.DSApplication;
import it.taldalor.Params;
import it.taldalor.solladex.download.EDownloadStatus;
import it.taldalor.solladex.models.Featured;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.Category;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.utility.DSLog;

public class BookDetailFragment extends FragmentThread {
    private static final String ARG_COLLECTION_INFO = "ARG_COLLECTION_INFO";
    private static final String ARG_BOOK = "ARG_BOOK";
    public static final String TAG = "BookDetailFragment";

    private Book book;
    private CollectionInfo collectionInfo;
    private Category category;

    private int position = -1;

    private ImageView imgCover;
    private TextView txtTitle, txtType;
    private Button btnPreview, btnBuy;
    private ProgressBar progressBar;
    private WebView webDescription;
    private TextView txtCoda;

    /**
     * onCreateView reads both values back from getArguments() and casts them, so the fragment has
     * to be created through this factory and not through the bare constructor.
     */
    public static BookDetailFragment newInstance(CollectionInfo collectionInfo, Book book) {
        BookDetailFragment fragment = new BookDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COLLECTION_INFO, collectionInfo);
        args.putSerializable(ARG_BOOK, book);
        fragment.setArguments(args);
        return fragment;
    }

    public BookDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_detail, container, false);

        // CURRENT_STACK is set to "FEATURED" here, not to this fragment's TAG.
        CURRENT_STACK = "FEATURED";

        book = (Book) getArguments().getSerializable(ARG_BOOK);
        collectionInfo = (CollectionInfo) getArguments().getSerializable(ARG_COLLECTION_INFO);

        final AppCompatActivity activity = (AppCompatActivity) getActivity();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);

            // The action bar shows the collection's name, while the book's own name goes into
            // txtTitle below.
            activity.getSupportActionBar().setTitle(collectionInfo.getName());
        }

        imgCover = (ImageView) view.findViewById(R.id.img_cover);
        txtTitle = (TextView) view.findViewById(R.id.text_collectiontitle);
        txtType = (TextView) view.findViewById(R.id.text_collectiontype);
        btnPreview = (Button) view.findViewById(R.id.btn_preview);
        btnBuy = (Button) view.findViewById(R.id.btn_buy);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        txtCoda = (TextView) view.findViewById(R.id.txt_coda);
        webDescription = (WebView) view.findViewById(R.id.webview_description);

        // Console messages from the description page are written to DSLog, which is how the height
        // logged by the script below becomes visible.
        webDescription.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                DSLog.d(TAG, "onConsoleMessage " + message);
                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });

        webDescription.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load this script computes the document height as the largest of
                // the body and root element scroll, offset and client heights, then logs it to the
                // console. Here that value reaches only the log through the chrome client above.
                view.loadUrl(
                        "javascript:(function() {" +
                                "var body = document.body, " +
                                "html = document.documentElement; " +
                                "var height = Math.max( body.scrollHeight, body.offsetHeight, " +
                                "html.clientHeight, html.scrollHeight, html.offsetHeight ); " +
                                "console.log(height);" +
                                "})()"
                );
                super.onPageFinished(view, url);
            }
        });

        txtTitle.setText(book.getName());
        txtType.setText(book.getCategoryName());

        webDescription.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The description is first passed through CollectionInfo.getDefaultDescription with a null
        // second argument, then loaded as UTF-8 HTML with no base URL.
        webDescription.loadDataWithBaseURL(null, CollectionInfo.getDefaultDescription(book.getDescription(), null), "text/html", "UTF-8", null);
        webDescription.setBackgroundColor(Color.TRANSPARENT);

        IntentFilter filter = new IntentFilter("PROGRESS_UPDATE");
        // This registration is matched by the unregister call in onDestroyView, so each created
        // view keeps exactly one live receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(bookBroadcastReceiver, filter);

        // The screen name has the form "Product/<collection name>/<book name>".
        DSApplication.sendScreen(getContext(), "Product/" + collectionInfo.getName() + "/" + book.getName());

        bindView();

        return view;
    }

    private BroadcastReceiver bookBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String bookId = intent.getStringExtra("BOOK_ID");
            // Broadcasts for other books are ignored, and a missing BOOK_ID extra compares
            // unequal. The reloaded book replaces the field, so later clicks see its updated
            // state.
            if (book != null && book.getId().equals(bookId)) {
                book = CollectionDetailItemHolder.syncWithDB(context, book);
                bindView();
            }
        }
    };

    /**
     * All four action widgets are hidden first so that a rebind after a broadcast never leaves a
     * widget from the earlier state visible. The branches then give priority to download in
     * progress, then queued, then archived, then authorised. Only the last case can show both the
     * buy and preview buttons.
     */
    private void bindView() {

        Picasso.with(getContext()).load((book.isMagazine() ? Params.URL_DEPLOY_KOLUMBUS : Params.URL_DEPLOY) + book.getCoverLow()).into(imgCover);

        btnBuy.setVisibility(View.GONE);
        btnPreview.setVisibility(View.GONE);
        txtCoda.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        // While downloading, the bar's maximum and position come straight from the book, for
        // example 30 of 120.
        if (book.getStatus() == EDownloadStatus.IN_DOWNLOAD.getValue()) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(book.getMaxProgress());
            progressBar.setProgress(book.getProgress());
        } else if (book.getStatus() == EDownloadStatus.DA_SCARICARE.getValue()) {
            txtCoda.setVisibility(View.VISIBLE);
        } else if (book.isArchived()) {
            btnPreview.setVisibility(View.VISIBLE);
            btnPreview.setText(R.string.VIEWALL_BUTTON_READ_TEXT);
        } else if (book.isAuth()) {
            btnPreview.setVisibility(View.VISIBLE);
            btnPreview.setText(R.string.VIEWALL_BUTTON_DOWNLOAD_TEXT);
        } else {
            // The buy button appears only when a BookProduct exists, and its label is that
            // product's price string.
            if (book.hasBookProduct()) {
                btnBuy.setText(book.getBookProduct().getPrice());
                btnBuy.setVisibility(View.VISIBLE);
            }
            if (book.isPreview()) {
                btnPreview.setText(R.string.VIEWALL_BUTTON_PREVIEW_TEXT);
                btnPreview.setVisibility(View.VISIBLE);
            }
        }

        // The listeners are attached again on every bind, which restores the preview listener
        // removed after a download tap whenever a later broadcast rebinds the view.
        btnBuy.setOnClickListener(onClickListener);
        btnPreview.setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps do nothing when no EdicolaEvents is available.
            EdicolaEvents events = getEvents();
            if (events != null) {
                switch (v.getId()) {
                    case R.id.btn_preview:
                        // The branch order mirrors bindView so the action matches the button
                        // label. Archived books open in full, authorised books start a download,
                        // and preview books open with the preview flag set.
                        if (book.isArchived()) {
                            events.readBook(collectionInfo, book, false);
                        } else if (book.isAuth()) {
                            events.downloadBook(collectionInfo, book);
                            v.setOnClickListener(null); // evito di cliccare due volte sul download in rapida successione
                        } else if (book.isPreview()) {
                            events.readBook(collectionInfo, book, true);
                        }
                        break;
                    case R.id.btn_buy:
                        // The purchase is opened with both the collection and the book, not with
                        // the BookProduct.
                        events.openPurchase(collectionInfo, book);
                        break;
                }
            }
        }
    };

    @Override
    protected void initLoader() {

    }

    @Override
    protected void beforeInit() {

    }

    @Override
    protected void initView() {

    }

    /**
     * This fragment returns no Featured result.
     */
    @Override
    protected Featured getResultCall() {
        return null;
    }

    @Override
    public void onDestroyView() {
        // The WebView is destroyed and the receiver unregistered before the superclass tears down
        // the view, so that a late broadcast cannot call bindView on widgets that are gone.
        webDescription.destroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(bookBroadcastReceiver);
        super.onDestroyView();
    }

}
