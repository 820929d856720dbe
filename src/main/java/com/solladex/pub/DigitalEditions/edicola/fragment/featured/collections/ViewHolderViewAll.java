/*
 * Renders the "view all" row of a category detail list. Its title is a string resource formatted
 * with the category name. The category is stored in the item view's tag, and a tap reads it back
 * and opens that category's full collection list through the events reference. onDestroy clears
 * the tag, listener and references.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.featured.collections;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.EdicolaEvents;

import it.taldalor.solladex.models.objects.Category;
import it.taldalor.utility.AnimationUtils;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ViewHolderViewAll extends RecyclerView.ViewHolder {
    /**
     * View type value that AdapterFeatured returns for a subcategory with id "-1" in category
     * detail mode.
     */
    public static final int TYPE = 3;
    private TextView textTitle;
    private WeakReference<EdicolaEvents> edicolaEvents;

    @SuppressWarnings("unchecked")
    public ViewHolderViewAll setEdicolaEvents(WeakReference<EdicolaEvents> edicolaEvents) {
        this.edicolaEvents = edicolaEvents;
        return this;
    }

    public ViewHolderViewAll(View itemView) {
        super(itemView);
        textTitle = (TextView)itemView.findViewById(R.id.collection_title);
    }

    public void bindView(Category category, String categoryName) {

        // The resource string is a format pattern; categoryName is substituted using the default
        // locale.
        String title = String.format(Locale.getDefault(), textTitle.getResources().getString(R.string.CATEGORY_FEATURED_VIEWALL_TEXT), categoryName);
        textTitle.setText(title);

        itemView.setTag(category);
        // The listener reads the category from the tag at click time instead of capturing it, so
        // rebinding only needs to replace the tag.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationUtils.fadeIn(view);

                Category category = (Category)view.getTag();
                edicolaEvents.get().openReadAll(category, category.getCollectionInfos());
            }
        });
    }

    public void onDestroy() {
        itemView.setTag(null);
        itemView.setOnClickListener(null);
        textTitle = null;
        edicolaEvents = null;
    }
}
