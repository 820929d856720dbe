/*
 * Shows one row per entry of ListCategories.getCategories(), setting the row's name and storing
 * its Category as the row's tag; a single click listener reads that tag back and hands the
 * Category to OnCategoryEvents.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.categories.list;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solladex.pub.DigitalEditions.R;

import it.taldalor.solladex.models.ListCategories;
import it.taldalor.solladex.models.objects.Category;

/**
 * Rows of the category list: the categories first, then the types, as ListCategories holds them.
 */
public class AdapterCategory extends RecyclerView.Adapter<ViewHolderCategory> {

    /**
     * May stay null until setCategoriesList; getItemCount then reports zero rows, so
     * onBindViewHolder is never called.
     */
    private ListCategories listCategories;
    private OnCategoryEvents onCategoryEvents;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks before a listener is set are ignored.
            if (onCategoryEvents != null) {
                onCategoryEvents.categoryClick((Category) view.getTag());
            }
        }
    };

    @Override
    public ViewHolderCategory onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderCategory(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_categories_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderCategory holder, int position) {
        Category category = listCategories.getCategories().get(position);
        holder.textCategoryName.setText(category.getName());
        // The tag is set again on every bind, so a recycled row reports the category it now shows.
        holder.itemView.setTag(category);
        holder.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list.
        return listCategories != null ? listCategories.getCategories().size() : 0;
    }

    public void setCategoriesList(ListCategories listCategories) {
        // Only stores the list; binding and the item count read from it from then on.
        this.listCategories = listCategories;
    }

    public void setOnCategoryEvents(OnCategoryEvents onCategoryEvents) {
        this.onCategoryEvents = onCategoryEvents;
    }

    public interface OnCategoryEvents {
        void categoryClick(Category category);
    }
}
