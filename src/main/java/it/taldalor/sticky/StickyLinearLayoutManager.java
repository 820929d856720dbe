package it.taldalor.sticky;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * Layout manager of the StickyRecyclerView, which reads the first visible position from it.
 */
public class StickyLinearLayoutManager extends LinearLayoutManager {

    public StickyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
