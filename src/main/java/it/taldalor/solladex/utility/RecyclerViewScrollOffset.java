/*
 * Extends RecyclerView with running totals of horizontal and vertical scroll, summed from every
 * onScrolled delta, plus a lookup of the first fully visible item. The totals only change through
 * the listener each constructor registers, and nothing resets them when the adapter data changes.
 */
package it.taldalor.solladex.utility;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecyclerViewScrollOffset extends RecyclerView {

    private int mTotalScrolledX, mTotalScrolledY;

    public RecyclerViewScrollOffset(Context context) {
        super(context);

        // Field initializers run after super() and before this line, so onScrollListener is
        // already set here.
        addOnScrollListener(onScrollListener);
    }

    public RecyclerViewScrollOffset(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        addOnScrollListener(onScrollListener);
    }

    public RecyclerViewScrollOffset(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(onScrollListener);
    }

    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Example: scrolls of dy 30 then -10 leave a total of 20.
            mTotalScrolledX += dx;
            mTotalScrolledY += dy;
        }
    };

    public int getRealScrollX() {
        return mTotalScrolledX;
    }

    public int getRealScrollY() {
        return mTotalScrolledY;
    }

    /**
     * Returns the first completely visible adapter position for LinearLayoutManager and subclasses
     * such as GridLayoutManager, and -1 for any other layout manager or when no item is fully
     * visible.
     */
    public int getFirstVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
        } else {
            return -1;
        }
    }
}
