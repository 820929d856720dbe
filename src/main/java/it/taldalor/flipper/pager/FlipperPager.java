/*
 * A ViewPager that stops swiping while the page on screen is zoomed, so that drags pan the page
 * instead. Once attached to a window, it opens at the item set with setStartingPosition.
 */
package it.taldalor.flipper.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FlipperPager extends ViewPager {

    private static final String TAG = "FlipperPager";

    public FlipperPager(Context context) {
        super(context);
    }

    public FlipperPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int startingPosition;

    public void setStartingPosition(int startingPosition) {
        this.startingPosition = startingPosition;
    }

    private FlipperSurface getCurrentSurface() {
        FlipperSurface surface = null;
        FlipperAdapter adapter = (FlipperAdapter) getAdapter();
        if (adapter != null) {
            surface = adapter.getCurrent_surface();
        }
        return surface;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isPagingEnabled() ? super.onTouchEvent(ev) : false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isPagingEnabled() ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setCurrentItem(startingPosition);
    }

    private boolean isPagingEnabled() {
        // Swiping stays on up to scale 1.05, and also when there is no surface yet. At scale 1.2,
        // for example, both touch methods return false and the events go to the surface.
        return (getCurrentSurface() == null || getCurrentSurface().getScale() < 1.05);
    }

}
