package it.taldalor.utility;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * A thin line (the theme's list divider) under each row of a vertical list.
 */
public class SimpleDividerItemDecoration extends DividerItemDecoration {

    public SimpleDividerItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
