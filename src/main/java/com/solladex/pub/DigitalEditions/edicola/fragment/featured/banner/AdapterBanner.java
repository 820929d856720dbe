/*
 * Supplies the pages of the banner carousel, one image per CollectionInfo. Each image is loaded
 * with Picasso from the deploy URL plus the banner path, and tapping a page opens that collection
 * through the events reference. With more than two banners the reported count is effectively
 * endless, and getRealPosition folds each pager position back onto the list. imageViews tracks the
 * pages that are currently instantiated, keyed by pager position, so onDestroy can cancel their
 * pending image loads.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.featured.banner;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.EdicolaEvents;
import com.squareup.picasso.Picasso;

import it.taldalor.Params;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.utility.AnimationUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class AdapterBanner extends PagerAdapter {

    private LinkedList<CollectionInfo> collectionInfos;
    /**
     * Filled in instantiateItem and emptied in destroyItem, so it holds only pages currently
     * attached to the container.
     */
    private HashMap<Integer, ImageView> imageViews = new HashMap<>();
    private WeakReference<EdicolaEvents> edicolaEvents;

    /**
     * Cancels Picasso requests for every live page so a finished load is not delivered into a
     * discarded ImageView.
     */
    public void onDestroy() {
        edicolaEvents = null;
        collectionInfos = null;

        Iterator<Integer> iterator = imageViews.keySet().iterator();

        while (iterator.hasNext()) {
            int key = iterator.next();
            ImageView imageView = imageViews.get(key);
            Picasso.with(imageView.getContext()).cancelRequest(imageView);
        }

        imageViews.clear();
    }

    public void setEdicolaEvents(WeakReference<EdicolaEvents> edicolaEvents) {
        this.edicolaEvents = edicolaEvents;
    }

    public void setCollectionInfos(LinkedList<CollectionInfo> collectionInfos) {
        this.collectionInfos = collectionInfos;
    }

    /**
     * Inflates the page, starts the image load, adds the view to the container, and returns the
     * view itself as the page key that isViewFromObject compares against.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_edicola_list_banner_item, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

        final CollectionInfo collectionInfo = collectionInfos.get(getRealPosition(position));

        // fit() scales the image to the ImageView's measured size.
        Picasso.with(container.getContext()).load(Params.URL_DEPLOY + collectionInfo.getBannerInternal()).fit().into(imageView);
        container.addView(view);

        // The listener captures this page's CollectionInfo and always opens it without the flag
        // set.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnimationUtils.fadeIn(view);

                if (edicolaEvents != null) {
                    edicolaEvents.get().openCollection(collectionInfo, false);
                }
            }
        });

        imageViews.put(position, imageView);
        return view;
    }

    /**
     * Maps an endless pager position onto a list index. For example, with 5 banners, position
     * 1073741823 gives 1073741823 % 5 = 3. An empty or null list returns 0, which avoids a modulo
     * by zero.
     */
    public int getRealPosition(int position) {
        int count = collectionInfos != null ? collectionInfos.size() : 0;
        return count != 0 ? position % count : 0;
    }

    // With more than two banners the pager pretends to be endless and wraps via getRealPosition
    @Override
    public int getCount() {
        // Two or fewer banners report their exact size, so no wrapping occurs, and a null list
        // reports 0.
        return collectionInfos != null ?
                collectionInfos.size() > 2 ?
                        Integer.MAX_VALUE :
                        collectionInfos.size() :
                    0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses the same position key as instantiateItem, so the image entry for that page is
        // dropped with its view.
        container.removeView((View) object);
        imageViews.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
