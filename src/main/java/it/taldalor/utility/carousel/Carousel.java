/*
 * A ViewPager that keeps three pages on each side of the current one alive and turns off child
 * clipping, so neighbouring pages can draw outside their bounds. It reports touch down and up to
 * an optional listener.
 */
package it.taldalor.utility.carousel;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class Carousel extends ViewPager {
    private ICarousel events;
    public Carousel(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.setOffscreenPageLimit(3);
        this.setClipChildren(false);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
    }

    /**
     * The listener runs before the ViewPager sees the event, and the event is always passed on, so
     * swiping works with or without a listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(events != null)events.actionDown();
                break;
            case MotionEvent.ACTION_UP:
                if(events != null)events.actionUp();
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setEvents(ICarousel events) {
        this.events = events;
    }

    /**
     * Drops the listener and adapter so the pager stops referencing them.
     */
    public void onDestroy(){
        events = null;
        this.setAdapter(null);
    }
}
