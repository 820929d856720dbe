/*
 * Drives the header row of a collection detail list. The constructor finds the views, tints the
 * background and titles from the collection's colours, and builds the special-offers section once
 * through SpecialOffers.createView. bindView then fills the title, category, cover, page
 * background and logo. Only when exactly one book is passed, it also shows the button row for that
 * book according to its download state. The shared onClickListener reads the book and
 * collectionInfo stored by the last bindView and forwards taps to the events object, which
 * setEvents can replace.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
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
import it.taldalor.solladex.download.EDownloadStatus;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.utility.ColorUtility;

import java.util.LinkedList;

public class CollectionDetailHeaderHolder extends RecyclerView.ViewHolder {

    private Button btnBuy;
    private Button btnPreview;

    private TextView collectionTitle, collectionType;
    private ProgressBar progressBar;
    private ImageView imgPageBackground, imgCover, imgLogo;
    private TextView txtCoda;
    private View detailContainer;
    private View btnContainer;
    private boolean isSingle;
    private ICollectionDetailEvents events;
    private CollectionInfo collectionInfo;
    private Book book;
    private Handler handler;

    /**
     * Offers are built here from the constructor's arguments, not in bindView, so later binds do
     * not rebuild them. itemView must be a LinearLayout, since it is cast to one and used as the
     * offers container.
     */
    public CollectionDetailHeaderHolder(ICollectionDetailEvents _events, View itemView, final CollectionInfo collectionInfo, LinkedList<BookProduct> bookProducts, boolean isMyLibrary) {
        super(itemView);
        this.events = _events;

        imgPageBackground = itemView.findViewById(R.id.img_pagebackground);
        imgCover = itemView.findViewById(R.id.img_cover);
        imgLogo = itemView.findViewById(R.id.background_logo);
        btnBuy = itemView.findViewById(R.id.btn_buy);
        btnPreview = itemView.findViewById(R.id.btn_preview);
        collectionTitle = itemView.findViewById(R.id.text_collectiontitle);
        collectionType = itemView.findViewById(R.id.text_collectiontype);
        progressBar = itemView.findViewById(R.id.progressbar);
        txtCoda = itemView.findViewById(R.id.txt_coda);
        detailContainer = itemView.findViewById(R.id.detail_container);
        btnContainer = itemView.findViewById(R.id.btn_container);
        btnBuy = itemView.findViewById(R.id.btn_buy);
        btnPreview = itemView.findViewById(R.id.btn_preview);

        if (collectionInfo != null) {
            if (collectionInfo.hasColorBackground()) {
                // The top image background gets the plain parsed colour, or 0 if parsing fails.
                int color_top = tryParseColor(collectionInfo.getColorBackground());
                int color_middle = ColorUtility.getColorAlpha(collectionInfo.getColorBackground(), 0f);
                int color_bottom = ColorUtility.getColorAlpha(collectionInfo.getColorBackground(), 1f);
                imgPageBackground.setBackgroundColor(color_top);
                // Three evenly spaced stops with the last two equal: the gradient changes only
                // over the top half, from the 0f variant of the background colour to the 1f
                // variant, and the bottom half is solid.
                GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{color_middle,color_bottom,color_bottom});
                // setBackground exists from API 16; older versions need the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    detailContainer.setBackground(gd);
                } else {
                    detailContainer.setBackgroundDrawable(gd);
                }
            }
            if (collectionInfo.hasColorForeground()) {
                int colorTitle = ColorUtility.getColor(collectionInfo.getColorForeground());
                int colorType = ColorUtility.getColorLighter(collectionInfo.getColorForeground());
                collectionTitle.setTextColor(colorTitle);
                collectionType.setTextColor(colorType);
            }
        }

        // The section is attempted when either input is present; createView still adds nothing if
        // there are no products and no usable site URL.
        if (bookProducts != null || collectionInfo != null) {
            SpecialOffers.createView(_events, (LinearLayout) itemView, bookProducts, collectionInfo, isMyLibrary);
        }

        handler = new Handler();

    }

    /**
     * False until the first bindView; afterwards true only when the last bind received exactly one
     * book.
     */
    public boolean isSingle() {
        return isSingle;
    }

    public void setEvents(ICollectionDetailEvents events) {
        this.events = events;
    }

    /**
     * bindView must run before any button tap, since the click listener reads the book and
     * collectionInfo it stores.
     */
    public void bindView(CollectionInfo _collectionInfo, LinkedList<Book> books) {
        this.collectionInfo = _collectionInfo;

        collectionTitle.setText(_collectionInfo.getName());
        collectionType.setText(_collectionInfo.getCategoryName());
        Picasso.with(imgCover.getContext()).load(Params.URL_DEPLOY + _collectionInfo.getCover()).into(imgCover);
        // An empty path means no image. The page background is then left as is, and the logo view
        // is hidden until a bind with a logo shows it again.
        if (!"".equals(_collectionInfo.getPageBackground())) {
            Picasso.with(imgPageBackground.getContext()).load(Params.URL_DEPLOY + _collectionInfo.getPageBackground()).into(imgPageBackground);
        }
        if (!"".equals(_collectionInfo.getTitleLogo())) {
            Picasso.with(imgCover.getContext()).load(Params.URL_DEPLOY + _collectionInfo.getTitleLogo()).into(imgLogo);
            imgLogo.setVisibility(View.VISIBLE);
        } else {
            imgLogo.setVisibility(View.GONE);
        }
        // All four state views are hidden first so a recycled holder does not keep the previous
        // book's buttons; the branches below re-show only what the current state needs.
        btnBuy.setVisibility(View.GONE);
        btnPreview.setVisibility(View.GONE);
        txtCoda.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);

        isSingle = books != null && books.size() == 1;
        if (isSingle) {
            btnContainer.setVisibility(View.VISIBLE);

            book = books.getFirst();
            // The passed book is replaced by its database-synced copy, and that copy's status
            // decides the buttons.
            book = CollectionDetailItemHolder.syncWithDB(this.itemView.getContext(), book);

            btnBuy.setOnClickListener(onClickListener);
            btnPreview.setOnClickListener(onClickListener);

            // Order matters: a download in progress shows the progress bar, a queued download
            // shows the queue text, an archived book shows Read and an authorised one Download.
            // Otherwise Buy with the price and Preview may both appear, each only if the book has
            // a product or a preview.
            if (book.getStatus() == EDownloadStatus.IN_DOWNLOAD.getValue()) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setMax(book.getMaxProgress());
                progressBar.setProgress(book.getProgress());
            } else  //se il book è in stato da scaricare
                if ( book.getStatus() == EDownloadStatus.DA_SCARICARE.getValue() ) {

                    txtCoda.setVisibility(View.VISIBLE);
                }
                else {
                    // book archiviato
                    if (book.isArchived()) {

                        btnPreview.setVisibility(View.VISIBLE);
                        btnPreview.setText(R.string.VIEWALL_BUTTON_READ_TEXT);
                    } else {
                        if (book.isAuth()) {
                            btnPreview.setVisibility(View.VISIBLE);
                            btnPreview.setText(R.string.VIEWALL_BUTTON_DOWNLOAD_TEXT);
                        } else {
                            if (book.hasBookProduct()) {
                                btnBuy.setText(book.getBookProduct().getPrice());
                                btnBuy.setVisibility(View.VISIBLE);
                            }
                            if (book.isPreview()) {
                                btnPreview.setText(R.string.VIEWALL_BUTTON_PREVIEW_TEXT);
                                btnPreview.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

        } else {
            // With zero or several books the whole button row is hidden and no listeners are
            // attached.
            btnContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Prefixes '#' before parsing, e.g. "FF0000" becomes "#FF0000"; an unparsable code is printed
     * and yields 0, which as a colour int is fully transparent.
     */
    private int tryParseColor(String colorCode) {
        int color = 0;
        try {
            color = Color.parseColor("#"+colorCode);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        return color;
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while events is null; the view id picks the action.
            if (events != null) {
                switch (v.getId()) {
                    case R.id.btnDelete:
                        FragmentMyLibrary.deleteBookWithAlert(v.getContext(), book);
                        break;
                    case R.id.btn_buy:
                        events.openPurchase(book);
                        break;
                    case R.id.btn_preview:
                        // Same order as bindView: archived books open for reading, authorised
                        // ones download, the others open their preview.
                        if (book.isArchived() ) {
                            events.readBook(collectionInfo, book);
                        } else if (book.isAuth()) {
                            events.downloadClick(book);
                            // The listener is removed after the first download tap, so further
                            // taps on that button do nothing until bindView attaches it again.
                            v.setOnClickListener(null);
                        } else if (book.isPreview()) {
                            events.previewClick(book);
                        }
                        break;
                }
            }
        }
    };
}
