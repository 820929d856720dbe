/*
 * Shows search results in a sticky-header list split into two sections: results whose isArchived
 * is true come first under a library header, and the rest follow under a store header. setDataset
 * splits the incoming list and refreshes the view. getItemCount, isHeader and getItemViewType
 * derive the row layout from the two list sizes, and onBindViewHolder maps a row position back to
 * a list index. The headers field is recomputed by getItemCount, which isHeader calls, so binding
 * reads a value kept current by those calls.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailItemHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.ICollectionDetailEvents;

import it.taldalor.solladex.models.objects.SearchResult;
import it.taldalor.sticky.StickyRecyclerViewAdapter;

import java.util.LinkedList;

public class AdapterSearch extends StickyRecyclerViewAdapter {

    /**
     * Listener handed to every holder in onBindViewHolder; a later setEvents call only reaches
     * rows bound after it.
     */
    private ICollectionDetailEvents events;
    private LinkedList<SearchResult> archivedSearchResults;
    private LinkedList<SearchResult> remoteSearchResults;
    /**
     * Number of section headers in the list, from 0 to 2, one for each non-empty list; written
     * only by getItemCount.
     */
    private int headers;

    public void setEvents(ICollectionDetailEvents events) {
        this.events = events;
    }

    /**
     * Rebuilds both lists from scratch, so earlier results are dropped; within each section the
     * input order is kept.
     */
    public void setDataset(LinkedList<SearchResult> searchResults){

        this.archivedSearchResults = new LinkedList<SearchResult>();
        this.remoteSearchResults = new LinkedList<SearchResult>();

        for(SearchResult searchResult : searchResults){

            if(searchResult.isArchived()){
                this.archivedSearchResults.add(searchResult);
            }
            else
                this.remoteSearchResults.add(searchResult);
        }


        notifyDataSetChanged();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = CollectionDetailHolder.getViewLayout(viewType);
        View detailView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new CollectionDetailItemHolder(detailView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int type = getItemViewType(position);
        CollectionDetailItemHolder holderCollection = (CollectionDetailItemHolder) holder;

        holderCollection.setEvents(this.events);

        if(type == CollectionDetailHolder.TYPE.BOOK){

            SearchResult searchResult;

            // Archived rows sit at positions 1..A, where A is the archived count; anything beyond
            // is remote and skips both headers. Example: 3 archived and 2 remote give 7 rows,
            // position 5 maps to remote index 5-3-2 = 0, and position 2 maps to archived index 1.
            // With no archived results headers is 1, so position 1 maps to remote index 0.
            if(position > archivedSearchResults.size()){
                searchResult = remoteSearchResults.get(position - archivedSearchResults.size() - headers);
            }
            else
                searchResult = archivedSearchResults.get(position - 1);

            holderCollection.bindView(searchResult);
        }
        else if (type == CollectionDetailHolder.TYPE.HEADER_LIBRARY){

            int resId;

            // Position 0 takes the library title only when archived results exist; otherwise the
            // first header belongs to the store section, as does the header at A+1.
            if(position == 0 && archivedSearchResults.size() > 0)
                resId = R.string.POPOVER_SEARCH_MYLIBRARY_TITLE_TEXT;
            else
                resId = R.string.POPOVER_SEARCH_STORE_TITLE_TEXT;

            holderCollection.bindView(holder.itemView.getContext().getResources().getString(resId));
        }
    }

    @Override
    public int getItemViewType(int position) {
        if(isHeader(position)){
            return CollectionDetailHolder.TYPE.HEADER_LIBRARY;
        }
        else
            return CollectionDetailHolder.TYPE.BOOK;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {

        int size;

        // Until setDataset is first called both lists are null and the list shows no rows.
        if(this.archivedSearchResults == null || this.remoteSearchResults == null)
            size = 0;
        else
        {
            headers = 0;
            if(this.archivedSearchResults.size() > 0)
                headers++;

            if(this.remoteSearchResults.size() > 0)
                headers++;

            size = this.archivedSearchResults.size() + this.remoteSearchResults.size() + headers;
        }


        return size;
    }

    @Override
    public boolean isHeader(int position) {
        // Headers sit at position 0 and, when archived results exist, right after them at A+1;
        // with 3 archived that is positions 0 and 4. Calling getItemCount here also refreshes
        // headers.
        return getItemCount() > 0 && (position == 0 || (archivedSearchResults.size() > 0 && position == archivedSearchResults.size() + 1));
    }
}
