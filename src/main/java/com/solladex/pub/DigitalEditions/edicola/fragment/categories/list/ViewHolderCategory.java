/*
 * Holds the cover image and name text of one category row, looked up once when the holder is
 * created so binding can set them directly without searching the row layout again.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.categories.list;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.R;

/**
 * ViewHolder Category
 */
class ViewHolderCategory extends RecyclerView.ViewHolder {

    TextView textCategoryName;
    ImageView imageView;

    public ViewHolderCategory(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.category_cover);
        textCategoryName = (TextView) itemView.findViewById(R.id.category_name);
    }
}
