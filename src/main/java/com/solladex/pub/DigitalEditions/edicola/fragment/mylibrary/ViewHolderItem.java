/*
 * Binds one cell of the library grid. A cell is either an add-another placeholder that opens
 * featured content, or a collection showing its cover, name, category, size, new marker, download
 * progress and, in edit mode, a delete button. The bound CollectionInfo is kept twice: in
 * collectionInfo for getCollectionInfo and updateProgress, and as the item view's tag, which the
 * shared click listener reads to choose between featured, opening the collection or deleting it.
 * Covers come from a local file for archived collections and from the deploy URL otherwise; each
 * collection bind and onViewRecycled cancel the pending Picasso load first.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.mylibrary;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.EdicolaEvents;
import com.solladex.pub.DigitalEditions.edicola.fragment.FragmentMyLibrary;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.ICollectionDetailEvents;
import com.squareup.picasso.Picasso;

import it.taldalor.Params;
import it.taldalor.solladex.download.ADownloadBook;
import it.taldalor.solladex.download.EDownloadStatus;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.Utility;

import java.io.File;

public class ViewHolderItem extends RecyclerView.ViewHolder {
    /**
     * View type values for this holder; the header uses 0 and the list rows use 5.
     */
    public static int TYPE = 1;
    public static int TYPE_LAST = 3;

    /**
     * Opens featured content or a collection. onViewRecycled nulls it, so a recycled cell ignores
     * taps until setEdicolaEvents is called again.
     */
    private EdicolaEvents edicolaEvents;
    /**
     * Told which position to refresh after a delete. It must be set before the delete button is
     * tapped, because the callback calls it without a null check.
     */
    private ICollectionDetailEvents events;
    private ImageView imgCover;
    private TextView txtCollectionName;
    private TextView txtCollectionType;
    
    private TextView txtAddAnother;
    private TextView txtFileSize;
    private ImageButton btnDelete;
    private ProgressBar progressBar;
    private ImageView imgNewCollection;
    private CollectionInfo collectionInfo;
    /**
     * Adapter position captured at bind time and passed to updatePosition after a delete.
     */
    private int position;


    /**
     * Cancels the cover load so a late result cannot land in this view after it is reused.
     */
    public void onViewRecycled() {
        Picasso.with(imgCover.getContext()).cancelRequest(imgCover);
        collectionInfo = null;
        edicolaEvents = null;
    }

    public void setEvents(ICollectionDetailEvents events) {
        this.events = events;
    }

    public void setEdicolaEvents(EdicolaEvents edicolaEvents) {
        this.edicolaEvents = edicolaEvents;
    }

    public ViewHolderItem(View itemView, EdicolaEvents edicolaEvents) {
        super(itemView);
        this.edicolaEvents = edicolaEvents;
        imgCover = (ImageView) itemView.findViewById(R.id.img_cover);
        txtCollectionName = (TextView) itemView.findViewById(R.id.collection_name);
        txtCollectionType = (TextView) itemView.findViewById(R.id.collection_type);
        txtAddAnother = (TextView) itemView.findViewById(R.id.txt_addanother);
        txtFileSize = (TextView) itemView.findViewById(R.id.collection_size);
        btnDelete = (ImageButton) itemView.findViewById(R.id.btnDelete);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        imgNewCollection = (ImageView) itemView.findViewById(R.id.img_newcollection);
    }

    /**
     * Placeholder cell: it has no collection and a null tag, so a tap calls openFeatured. The
     * delete button stays hidden and no cover is loaded.
     */
    public void bindView(int position) {
        this.position = position;
        collectionInfo = null;
        imgCover.setImageResource(R.drawable.ic_addproduct);
        txtCollectionName.setVisibility(View.GONE);
        txtCollectionType.setVisibility(View.GONE);
        txtAddAnother.setVisibility(View.VISIBLE);
        btnDelete.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        imgNewCollection.setVisibility(View.INVISIBLE);

        itemView.setOnClickListener(onClickListener);
        itemView.setTag(null);
    }

    /**
     * Every visibility is reset first, because the holder may last have shown a placeholder or
     * another state; then the download state and editMode decide which clicks are set.
     */
    public void bindView(CollectionInfo itemCollection, boolean editMode, int position) {
        this.position = position;
        collectionInfo = itemCollection;
        // Cancels any earlier cover load for this view before starting the one for this
        // collection.
        Picasso.with(imgCover.getContext()).cancelRequest(imgCover);
        if (itemCollection.isArchived()) {
            String pathCover = ADownloadBook.getPathCoverCollection(itemView.getContext(), itemCollection);
            Picasso.with(imgCover.getContext()).load(new File(pathCover)).into(imgCover);
        } else {
            Picasso.with(imgCover.getContext()).load(Params.URL_DEPLOY + itemCollection.getCover()).into(imgCover);
        }
        txtCollectionName.setVisibility(View.VISIBLE);
        txtCollectionType.setVisibility(View.VISIBLE);
        txtAddAnother.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        txtFileSize.setVisibility(View.VISIBLE);

        txtCollectionName.setText(itemCollection.getName());
        txtCollectionType.setText(itemCollection.getCategoryName());
        imgCover.setAlpha(1.0f);

        txtFileSize.setText(collectionInfo.getSizeDescription());

        itemView.setTag(itemCollection);

        if (itemCollection.isNew()) {
            imgNewCollection.setVisibility(View.VISIBLE);
        } else {
            imgNewCollection.setVisibility(View.INVISIBLE);
        }

        // Both the in-download and the to-download states count as downloading. The bar shows
        // progress against its max, and the cell stays clickable even in edit mode.
        boolean isDownload = itemCollection.getStatus() == EDownloadStatus.IN_DOWNLOAD.getValue() || itemCollection.getStatus() == EDownloadStatus.DA_SCARICARE.getValue();
        if (isDownload) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax(itemCollection.getMaxProgress());
            progressBar.setProgress(itemCollection.getProgress());
            // Normal screens drop the size label from the layout, while other screens keep its
            // space empty.
            if (Utility.isNormalScreen(txtFileSize.getContext())) {
                // normal screen
                txtFileSize.setVisibility(View.GONE);
            } else {
                txtFileSize.setVisibility(View.INVISIBLE);
            }

            // enable item click
            itemView.setOnClickListener(onClickListener);
        } else {
            // Edit mode: archived collections show the delete button and lose the cell click, and
            // the others are only dimmed to half alpha.
            if (editMode) {
                if (itemCollection.isArchived()) {
                    btnDelete.setVisibility(View.VISIBLE);
                    btnDelete.setOnClickListener(onClickListener);

                    itemView.setOnClickListener(null);
                } else {
                    imgCover.setAlpha(0.5f);
                }
            } else {
                // Normal mode: the cell opens the collection and the delete click is removed.
                itemView.setOnClickListener(onClickListener);
                btnDelete.setOnClickListener(null);
            }
        }
    }

    /**
     * Serves both the cell and the delete button, told apart by view id. The collection comes from
     * the item view's tag rather than the field, so it is null for the placeholder.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CollectionInfo collection = (CollectionInfo) itemView.getTag();
            AnimationUtils.fadeIn(view);

            if (view.getId() == R.id.btnDelete) {
                // The Runnable reads position when it runs, not when the tap happened, so a rebind
                // in the meantime sends the new position.
                FragmentMyLibrary.deleteCollectionWithAlert(view.getContext(), collection, new Runnable() {
                    @Override
                    public void run() {
                        events.updatePosition(position);
                    }
                });
            } else {
                // show collection detail
                if (edicolaEvents != null) {
                    if (collection == null) {
                        edicolaEvents.openFeatured();
                    } else {
                        edicolaEvents.openCollection(collection, true);
                    }
                }
            }
        }
    };

    public CollectionInfo getCollectionInfo() {
        return collectionInfo;
    }

    /**
     * Updates progress without a full rebind by re-reading max and progress from the bound
     * collection. It does nothing for a placeholder or a recycled cell, whose collectionInfo is
     * null, and it never changes the bar's visibility.
     */
    public void updateProgress() {
        if (progressBar != null && collectionInfo != null) {
            progressBar.setMax(collectionInfo.getMaxProgress());
            progressBar.setProgress(collectionInfo.getProgress());
        }
    }

}
