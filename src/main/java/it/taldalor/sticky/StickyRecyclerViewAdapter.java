/*
 * Adapter base whose subclasses mark header positions; it finds the nearest header at or above a
 * position for a sticky overlay.
 */
package it.taldalor.sticky;

import android.support.v7.widget.RecyclerView;

public abstract class StickyRecyclerViewAdapter<ViewHolderClass> extends RecyclerView.Adapter {

    public abstract boolean isHeader(int position);

    /**
     * Walks backwards from the given position, so input 7 with headers at 2 and 5 returns 5;
     * negative input or no header returns -1.
     */
    public int getCurrentHeaderPosition(int lastVisibleItem){
        for(int position = lastVisibleItem; position >= 0; position--){
            if(isHeader(position))
                return position;
        }
        return -1;
    }

}
