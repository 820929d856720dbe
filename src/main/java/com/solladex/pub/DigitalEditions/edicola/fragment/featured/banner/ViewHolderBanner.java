/*
 * Hosts the banner carousel row: a Carousel pager fed by a fresh AdapterBanner on each bind. When
 * the pager wraps (more than two banners), it starts in the middle of the range and advances one
 * page every 4 seconds through a main-looper Handler. Touch events from the carousel, received
 * through ICarousel, pause the timer on press and restart it on release. onDestroy detaches the
 * adapter, drops pending callbacks and tears the adapter down.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.featured.banner;

import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.EdicolaEvents;

import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.carousel.Carousel;
import it.taldalor.utility.carousel.ICarousel;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ViewHolderBanner extends RecyclerView.ViewHolder implements ICarousel {

    private static final String TAG = "CarouselViewholder";
    private AdapterBanner adapterBanner;
    /**
     * View type value that AdapterFeatured returns for the banner row and matches in
     * onCreateViewHolder.
     */
    public static final int TYPE = 1;
    private Carousel viewPager;
    private Handler handler;
    /**
     * Moves one page forward with animation, then reschedules itself, so it keeps looping until
     * the handler's callbacks are removed.
     */
    private Runnable changePage = new Runnable() {
        @Override
        public void run() {
            if (viewPager != null) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                startTimer();
            }
        }
    };;

    public void onDestroy() {
        if (viewPager != null) {
            viewPager.setAdapter(null);
            viewPager.onDestroy();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (adapterBanner != null) {
            adapterBanner.onDestroy();
            adapterBanner = null;
        }
    }

    @SuppressWarnings("unchecked")
    public ViewHolderBanner setEdicolaEvents(WeakReference<EdicolaEvents> edicolaEvents) {
        if (adapterBanner != null) {
            adapterBanner.setEdicolaEvents(edicolaEvents);
        }
        return this;
    }

    public ViewHolderBanner(View itemView) {
        super(itemView);
        viewPager = (Carousel) itemView.findViewById(R.id.viewpager);
    }

    /**
     * Replaces the handler and adapter on every bind, and registers this holder for the carousel's
     * touch callbacks.
     */
    public void bindView(LinkedList<CollectionInfo> collectionInfos, WeakReference<EdicolaEvents> edicolaEvents) {
        handler = new Handler(Looper.getMainLooper());
        adapterBanner = new AdapterBanner();
        adapterBanner.setEdicolaEvents(edicolaEvents);
        viewPager.setAdapter(adapterBanner);
        viewPager.setEvents(this);


        if (adapterBanner != null) {
            adapterBanner.setCollectionInfos(collectionInfos);
            adapterBanner.notifyDataSetChanged();

            // Only the wrapping case starts mid-range: Integer.MAX_VALUE / 2 = 1073741823, which
            // leaves plenty of room to swipe backwards, and only then does auto-advance run.
            if (adapterBanner.getCount() > 2) {
                viewPager.setCurrentItem(adapterBanner.getCount() / 2);
                startTimer();
            }
        }
    }

    /**
     * Clearing first keeps at most one pending page change, so repeated calls cannot stack timers.
     */
    private void startTimer() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(changePage, 4000);
        }
    }

    @Override
    public void actionUp() {
        DSLog.d(TAG, "actionUp");
        startTimer();
    }

    @Override
    public void actionDown() {
        DSLog.d(TAG, "actionDown");
        handler.removeCallbacksAndMessages(null);
    }
}
