/*
 * Binds one RecyclerView row of a collection detail list in one of several layouts: an issue with
 * cover, title and state-driven buttons, a related collection, a search result, a plain title, or
 * a row whose children are replaced by views built by SpecialOffers. Each full bindView variant
 * resets the visibility of the shared views it uses before showing its own, because a recycled row
 * keeps whatever an earlier bind left. Clicks go to an ICollectionDetailEvents listener supplied
 * through setEvents; while none is set, clicks do nothing. The issue variant stores the book and
 * position that the shared click listener and the getters read later, and syncWithDB refreshes a
 * book's archived and download state from the local databases before it is bound.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentMyLibrary;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.SpecialOffers;
import com.squareup.picasso.Picasso;

import it.taldalor.Params;
import it.taldalor.solladex.DatabaseDownloadQueue;
import it.taldalor.solladex.DatabaseMyLibrary;
import it.taldalor.solladex.download.ADownloadBook;
import it.taldalor.solladex.download.EDownloadStatus;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.SearchResult;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.DSLog;

import java.io.File;
import java.util.LinkedList;

public class CollectionDetailItemHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "CollectionDetailItemHolder";
    private ImageView imageView;
    private TextView textView;
    private Button btnBuy;
    private Button btnPreview;
    private ImageView arrowRight;
    private TextView textCategory;
    private TextView txtCoda;
    private ProgressBar progressBar;
    private ImageView btnDelete;
    private View containerButtons;
    /**
     * Listener that receives every click; every handler checks it for null first.
     */
    private ICollectionDetailEvents events;
    /**
     * Assigned only by the issue bindView and read by the shared listener at click time, so it is
     * null until that bind has run.
     */
    private Book book;
    private CollectionInfo collectionInfo;
    /**
     * Position handed in at bind time; returned by getRealPosition and passed to updatePosition
     * after a download click.
     */
    private int position;


    /**
     * Shared by the buy, preview and delete buttons and dispatched on the view id, so one instance
     * serves every bind and always acts on the book of the latest issue bind.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (events != null) {
                switch (v.getId()) {
                    case R.id.btn_buy:
                        events.openPurchase(book);
                        break;
                    case R.id.btn_preview:
                        // Same priority as the button text chosen in bindView (archived, then
                        // authorized, then preview), so the action matches the label shown.
                        if (book.isArchived()) {
                            events.readBook(collectionInfo, book);
                        } else if (book.isAuth()) {
                            events.downloadClick(book);
                            // Detaches the listener so repeated taps do not call downloadClick
                            // again; the next issue bindView attaches it again.
                            v.setOnClickListener(null);
                            events.updatePosition(book, position);
                        } else if (book.isPreview()) {
                            events.previewClick(book);
                        }
                        break;
                    case R.id.btnDelete:
                        // The runnable marks the in-memory book as not queued and not archived,
                        // then asks the listener to refresh every row so the change shows.
                        FragmentMyLibrary.deleteBookWithAlert(v.getContext(), book, new Runnable() {
                            @Override
                            public void run() {
                                book.setStatus(EDownloadStatus.NON_IN_CODA.getValue());
                                book.setArchived(false);
                                events.updateAll();
                            }
                        });
                        break;
                }
            }
        }
    };


    public CollectionDetailItemHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.item_cover);
        textView = (TextView) itemView.findViewById(R.id.item_text);
        btnBuy = (Button) itemView.findViewById(R.id.btn_buy);
        btnPreview = (Button) itemView.findViewById(R.id.btn_preview);
        arrowRight = (ImageView) itemView.findViewById(R.id.arrow_right);
        textCategory = (TextView) itemView.findViewById(R.id.item_category);
        txtCoda = (TextView) itemView.findViewById(R.id.txt_coda);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        btnDelete = (ImageView) itemView.findViewById(R.id.btnDelete);
        containerButtons = itemView.findViewById(R.id.container_buttons);
    }


    /**
     * Updates a running download's progress without a full rebind; visibility is not touched, so
     * the bar shows only if bindView found the book IN_DOWNLOAD.
     */
    public void updateProgress(int currentProgress, int maxProgress) {
        if (progressBar != null) {
            // Il massimo va impostato prima, altrimenti il progresso viene troncato al massimo precedente
            progressBar.setMax(maxProgress);
            progressBar.setProgress(currentProgress);
        }
    }


    public void setEvents(ICollectionDetailEvents events) {
        this.events = events;
    }


    /**
     * Chooses the row's controls by the first matching case: edit mode shows delete for an
     * archived book or fades the cover otherwise; else IN_DOWNLOAD shows the progress bar,
     * DA_SCARICARE the queue label, archived a Read button, authorized a Download button, and
     * otherwise buy and/or preview. Example: a book that is not archived or authorized, has a
     * product and no preview, shows only the buy button with its price.
     */
    public void bindView(CollectionInfo info, final Book book, int position, final boolean editEnabled) {

        this.position = position;
        this.collectionInfo = info;

        // Inizia la richiesta di immagine !
        if (book.isArchived()) {
            // Archived books load the low-resolution cover from the local download path; others
            // load it remotely, from a separate base URL for magazines.
            String path = ADownloadBook.getPathCoverLow(imageView.getContext(), info, book);
            Picasso.with(imageView.getContext()).load(new File(path)).into(imageView);
        } else {
            String relativePath = book.getCoverLow();
            String baseUrl = book.isMagazine() ? Params.URL_DEPLOY_KOLUMBUS : Params.URL_DEPLOY;
            Picasso.with(imageView.getContext()).load(baseUrl + relativePath).into(imageView);
        }

        // Titolo
        textView.setText(book.getName());

        // Reset di tutto
        arrowRight.setVisibility(View.GONE);
        btnBuy.setVisibility(View.GONE);
        btnPreview.setVisibility(View.GONE);
        containerButtons.setVisibility(View.VISIBLE);
        txtCoda.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        // The alpha reset is needed because edit mode may have faded this recycled cover to 0.5.
        imageView.setAlpha(1.0f);

        boolean showBuy = book.hasBookProduct();
        boolean showPreview = book.isPreview();

        // Attaching on every bind also restores the preview listener that a download click
        // removed.
        btnBuy.setOnClickListener(onClickListener);
        btnPreview.setOnClickListener(onClickListener);

        // True only when the book has no product and no preview, for example hasBookProduct false
        // and isPreview false; it is read only in the final branch.
        boolean showArrow = !(showBuy || showPreview);

        DSLog.d(TAG, "Book STATUS: " + book.getStatus());

        if (editEnabled) {
            if (book.isArchived()) {
                // Mostro il pulsante di cancella solo se ho il PDF scaricato
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setOnClickListener(onClickListener);
            } else {
                // Se non ho il PDF scaricato mostro la copertina semi-trasparente
                imageView.setAlpha(0.5f);
            }
        } else if (book.getStatus() == EDownloadStatus.IN_DOWNLOAD.getValue()) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(book.getMaxProgress());
            progressBar.setProgress(book.getProgress());
        } else if (book.getStatus() == EDownloadStatus.DA_SCARICARE.getValue()) {
            txtCoda.setVisibility(View.VISIBLE);
        } else if (book.isArchived()) {
            // Leggi TUTTO !
            btnPreview.setVisibility(View.VISIBLE);
            btnPreview.setText(R.string.VIEWALL_BUTTON_READ_TEXT);
        } else if (book.isAuth()) {
            // Scarica tutto !
            btnPreview.setVisibility(View.VISIBLE);
            btnPreview.setText(R.string.VIEWALL_BUTTON_DOWNLOAD_TEXT);
        } else {
            // Acquisto e/o anteprima
            if (book.hasBookProduct()) {
                btnBuy.setText(book.getBookProduct().getPrice());
                btnBuy.setVisibility(View.VISIBLE);
            }
            if (book.isPreview()) {
                btnPreview.setText(R.string.VIEWALL_BUTTON_PREVIEW_TEXT);
                btnPreview.setVisibility(View.VISIBLE);
            }
            if (showArrow) {
                arrowRight.setVisibility(View.VISIBLE);
            }
        }


        // editEnabled is captured per bind, so the row click is ignored while the list is in edit
        // mode.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (events != null && !editEnabled) {
                    AnimationUtils.fadeIn(v);
                    events.issueClick(book);
                }
            }
        });
        // Stored last; the listeners read this field when clicked, so they act on the book just
        // bound.
        this.book = book;
    }

    /**
     * Collection row: cancels any pending cover request for this view before starting the new one,
     * and shows the category line only when showCategory is true.
     */
    public void bindView(final CollectionInfo collectionInfo, boolean showCategory) {
        Picasso.with(itemView.getContext()).cancelRequest(imageView);
        Picasso.with(imageView.getContext()).load(Params.URL_DEPLOY + collectionInfo.getCover()).into(imageView);
        this.textView.setText(collectionInfo.getName());
        btnDelete.setVisibility(View.GONE);
        btnBuy.setVisibility(View.GONE);
        btnPreview.setVisibility(View.GONE);
        containerButtons.setVisibility(View.VISIBLE);
        txtCoda.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        arrowRight.setVisibility(View.VISIBLE);


        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.fadeIn(v);
                if (events != null) {
                    events.relatedClick(collectionInfo);
                }
            }
        });
        if (showCategory) {
            this.textCategory.setText(collectionInfo.getCategoryName());
            this.textCategory.setVisibility(View.VISIBLE);
        } else {
            this.textCategory.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the collection row with the category hidden.
     */
    public void bindView(CollectionInfo info) {
        bindView(info, false);
    }

    /**
     * Sets only the title and leaves every other view as a previous bind left it.
     */
    public void bindView(String title) {
        textView.setText(title);
    }

    /**
     * Requires the row's root to be a LinearLayout; all of its children are removed and
     * SpecialOffers fills it anew, so the holder's view fields no longer sit in this row.
     */
    public void bindView(ICollectionDetailEvents events, CollectionInfo collectionInfo, LinkedList<BookProduct> bookProducts, boolean myLibrary) {
        LinearLayout v = (LinearLayout) itemView;
        v.removeAllViews();

        SpecialOffers.createView(events, v, bookProducts, collectionInfo, myLibrary);

    }

    public void bindView(final SearchResult searchResult) {
        // Magazine covers come from the other base URL unless the result is a collection; for
        // example, a magazine collection uses URL_DEPLOY.
        String base = (searchResult.isMagazine() && !searchResult.isCollection()) ? Params.URL_DEPLOY_KOLUMBUS : Params.URL_DEPLOY;
        Picasso.with(itemView.getContext()).load(base + searchResult.getCover()).into(imageView);
        this.textCategory.setText(searchResult.getCategory());
        btnBuy.setVisibility(View.GONE);
        btnPreview.setVisibility(View.GONE);
        containerButtons.setVisibility(View.VISIBLE);
        txtCoda.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        arrowRight.setVisibility(View.VISIBLE);
        this.textView.setText(searchResult.getName());

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationUtils.fadeIn(v);
                if (events != null) {
                    events.searchClick(searchResult);
                }
            }
        });
    }

    /**
     * Mutates and returns the same book: archived comes from the library database, and status and
     * progress come from the queue entry if one exists; otherwise the status becomes NON_IN_CODA
     * and the progress values are left as they were.
     */
    public static Book syncWithDB(Context context, Book book) {
        Book bookCoda = DatabaseDownloadQueue.getBookById(context, book.getId());
        book.setArchived(DatabaseMyLibrary.isBookInLibrary(context, book.getId()));

        if (bookCoda != null) {
            book.setStatus(bookCoda.getStatus());
            book.setProgress(bookCoda.getProgress());
            book.setMaxProgress(bookCoda.getMaxProgress());
        } else {
            book.setStatus(EDownloadStatus.NON_IN_CODA.getValue());
        }
        return book;

    }

    public Book getBook() {
        return book;
    }

    /**
     * Returns the position given at bind time, not the adapter's current position.
     */
    public int getRealPosition() {
        return position;
    }

    /**
     * Called when the row is recycled so a pending cover load cannot land in a reused view.
     */
    public void onViewRecyled() {
        if (itemView != null && imageView != null) {
            Picasso.with(itemView.getContext()).cancelRequest(imageView);
            DSLog.d(TAG, "Cancellata richiesta");
        }
    }
}
