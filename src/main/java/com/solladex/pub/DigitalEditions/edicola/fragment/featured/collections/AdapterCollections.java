/*
 * Feeds the horizontal strip of collections inside one category row. Each item shows the
 * collection name, its category name and a cover loaded with Picasso, and a tap opens the
 * collection through the events reference. When isApp is set, the cover container is forced to a
 * square of a fixed dimension. Category and isApp are set by the owning row, which also triggers
 * the refresh. Recycling cancels the item's image load and click handler so a reused view does not
 * show or act on an old collection.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.featured.collections;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.EdicolaEvents;
import com.squareup.picasso.Picasso;

import it.taldalor.Params;
import it.taldalor.solladex.models.objects.Category;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.utility.AnimationUtils;

import java.lang.ref.WeakReference;

public class AdapterCollections extends RecyclerView.Adapter<ViewHolderCollection> {
    private Category category;
    /**
     * Set by the owning row to true only when every collection in the category is an app.
     */
    private boolean isApp;
    private WeakReference<EdicolaEvents> edicolaEvents;

    public void onDestroy() {
        category = null;
        edicolaEvents = null;
    }

    public void setEdicolaEvents(WeakReference<EdicolaEvents> edicolaEvents) {
        this.edicolaEvents = edicolaEvents;
    }

    @Override
    public ViewHolderCollection onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_edicola_list_collections_item, parent, false);
        return new ViewHolderCollection(view);
    }

    /**
     * The click listener captures this position's CollectionInfo, so the listener is replaced on
     * every bind.
     */
    @Override
    public void onBindViewHolder(ViewHolderCollection holder, int position) {
        final CollectionInfo collectionInfo = category.getCollectionInfos().get(position);

        holder.textTitle.setText(collectionInfo.getName());
        holder.textDescription.setText(collectionInfo.getCategoryName());

        if (isApp) {
            // getDimension returns pixels as a float, which is truncated to int and then used for
            // both height and width.
            int size = (int)holder.textTitle.getContext().getResources().getDimension(R.dimen.collection_item_app_size);
            holder.imageViewContainer.getLayoutParams().height = size;
            holder.imageViewContainer.getLayoutParams().width = size;
        }

        Picasso.with(holder.itemView.getContext()).load(Params.URL_DEPLOY + collectionInfo.getCover()).into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnimationUtils.fadeIn(view);

                if (edicolaEvents != null) {
                    edicolaEvents.get().openCollection(collectionInfo, false);
                }
            }
        });
    }

    @Override
    public void onViewRecycled(ViewHolderCollection holder) {
        Picasso.with(holder.imageView.getContext()).cancelRequest(holder.imageView);
        holder.itemView.setOnClickListener(null);
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        // Returns 0 until a category is set, so the strip is empty before the first bind.
        return category != null ? category.getCollectionInfos().size() : 0;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public void setIsApp(boolean isApp) {
        this.isApp = isApp;
    }
}
