/*
 * Builds the featured page as a vertical list: an optional banner carousel row first, then one row
 * per subcategory of the current Featured data. Each subcategory row is normally a horizontal
 * collection strip; in CATEGORY_DETAIL mode a subcategory whose id is "-1" becomes a "view all"
 * row instead. Data comes in through setFeatured, and the view type chosen for each position
 * decides which holder is inflated and how it is bound. Every holder gets the same weak events
 * reference, and created holders are recorded so onDestroy can tear them down. After onDestroy the
 * holder map is null, so no further adapter calls may follow.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.featured;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.EdicolaEvents;
import com.solladex.pub.DigitalEditions.edicola.fragment.featured.banner.ViewHolderBanner;
import com.solladex.pub.DigitalEditions.edicola.fragment.featured.collections.ViewHolderCollections;
import com.solladex.pub.DigitalEditions.edicola.fragment.featured.collections.ViewHolderViewAll;

import it.taldalor.solladex.models.Featured;
import it.taldalor.solladex.models.objects.Category;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.WeakHashMap;

public class AdapterFeatured extends RecyclerView.Adapter {

    public enum Type { CATEGORY_DETAIL, FEATURED };

    /**
     * Chooses between the plain featured list and the category detail list; only CATEGORY_DETAIL
     * enables "view all" rows.
     */
    private Type type;
    private Featured featured;
    /**
     * Shared with every holder created here, so their clicks reach the same events receiver.
     */
    private WeakReference<EdicolaEvents> edicolaEvents;
    /**
     * Keyed by view type, so it holds one entry per type and a later holder of the same type
     * replaces the earlier one.
     */
    private WeakHashMap<Integer, RecyclerView.ViewHolder> viewHolderWeakHashMap = new WeakHashMap<>();
    /**
     * Only used as the text inserted into the "view all" row title.
     */
    private String categoryName;

    /**
     * Defaults to FEATURED, which leaves categoryName null and produces no "view all" rows.
     */
    public AdapterFeatured(WeakReference<EdicolaEvents> edicolaEvents) {
        this.edicolaEvents = edicolaEvents;
        this.type = Type.FEATURED;
    }

    public AdapterFeatured(WeakReference<EdicolaEvents> edicolaEvents, Type type, String categoryName) {
        this.type = type;
        this.categoryName = categoryName;
        this.edicolaEvents = edicolaEvents;
    }

    /**
     * Clears the fields, then calls onDestroy on each tracked holder according to its concrete
     * class before emptying and dropping the map.
     */
    public void onDestroy() {
        edicolaEvents = null;
        categoryName = null;
        featured = null;
        type = null;

        if (viewHolderWeakHashMap != null) {
            Iterator<Integer> iterator = viewHolderWeakHashMap.keySet().iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();

                RecyclerView.ViewHolder viewHolder = viewHolderWeakHashMap.get(key);
                if (viewHolder instanceof ViewHolderBanner) {
                    ViewHolderBanner bannerViewHolder = (ViewHolderBanner) viewHolder;
                    bannerViewHolder.onDestroy();
                }
                else if (viewHolder instanceof ViewHolderCollections) {
                    ViewHolderCollections collectionHolder = (ViewHolderCollections) viewHolder;
                    collectionHolder.onDestroy();
                }
                else if (viewHolder instanceof ViewHolderViewAll) {
                    ViewHolderViewAll collectionHolder = (ViewHolderViewAll) viewHolder;
                    collectionHolder.onDestroy();
                }
            }

            viewHolderWeakHashMap.clear();
        }

        viewHolderWeakHashMap = null;
    }

    /**
     * Does not notify the RecyclerView, so the caller must call notifyDataSetChanged afterwards.
     */
    public void setFeatured(Featured featured) {
        this.featured = featured;
    }

    /**
     * The viewType value comes from getItemViewType and matches the TYPE constant of one of the
     * three holders.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == ViewHolderBanner.TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_edicola_list_banner, parent, false);
            viewHolder = new ViewHolderBanner(view).setEdicolaEvents(edicolaEvents);
        }
        else if (viewType == ViewHolderCollections.TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_edicola_list_collections, parent, false);
            viewHolder = new ViewHolderCollections(view).setEdicolaEvents(edicolaEvents);
        }
        else if (viewType == ViewHolderViewAll.TYPE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_edicola_list_collections_viewall, parent, false);
            viewHolder = new ViewHolderViewAll(view).setEdicolaEvents(edicolaEvents);
        }

        viewHolderWeakHashMap.put(viewType, viewHolder);
        return viewHolder;
    }

    /**
     * Binds the banner holder with the banner list and the events reference, and a strip holder
     * with the subcategory at its position. The "view all" holder is given the first subcategory
     * rather than the positional one.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderBanner) {
            ViewHolderBanner bannerViewHolder = (ViewHolderBanner) holder;
            bannerViewHolder.bindView(featured.getBanners(), edicolaEvents);
        }
        else if (holder instanceof ViewHolderCollections) {
            ViewHolderCollections collectionHolder = (ViewHolderCollections) holder;
            collectionHolder.bindView(getCategory(position));
        }
        else if (holder instanceof ViewHolderViewAll) {
            ViewHolderViewAll collectionHolder = (ViewHolderViewAll) holder;
            collectionHolder.bindView(featured.getSubCategories().getFirst(), categoryName);
        }
    }

    /**
     * Removes the banner row from the offset. For example, with banners, position 3 maps to
     * subcategory index 2; without banners it maps to index 3.
     */
    private Category getCategory(int position) {
        int i = position - (featured.hasBanners() ? 1 : 0);
        return featured.getSubCategories().get(i);
    }

    /**
     * Position 0 is the banner only when banners exist. Every other position falls through to a
     * subcategory lookup via getCategory.
     */
    @Override
    public int getItemViewType(int position) {
        if (featured.hasBanners() && position == 0) {
            return ViewHolderBanner.TYPE;
        }
        else {
            return type == Type.CATEGORY_DETAIL && "-1".equals(getCategory(position).getId()) ? ViewHolderViewAll.TYPE : ViewHolderCollections.TYPE;
        }
    }

    /**
     * A null featured gives 0 rows. Otherwise the count is subcategories plus one for the banner
     * row; for example, 4 subcategories with banners gives 5.
     */
    @Override
    public int getItemCount() {
        int count = 0;
        if (featured != null) {
            count = featured.getSubcategoriesCount() + (featured.hasBanners() ? 1 : 0);
        }
        return count;
    }
}
