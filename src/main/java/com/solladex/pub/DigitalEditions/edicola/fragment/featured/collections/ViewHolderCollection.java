/*
 * Caches the cover image, its container, the title and the category label, looked up by ID once
 * per inflated collection item, for AdapterCollections to fill.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.featured.collections;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.R;

class ViewHolderCollection extends RecyclerView.ViewHolder {
    ImageView imageView;
    TextView textTitle;
    TextView textDescription;
    View imageViewContainer;

    public ViewHolderCollection(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.collection_cover);
        textTitle = (TextView) itemView.findViewById(R.id.collection_name);
        textDescription = (TextView) itemView.findViewById(R.id.category_name);
        imageViewContainer = itemView.findViewById(R.id.collection_cover_container);
    }
}
