/*
 * Lists collections as RELATED rows, one per CollectionInfo, in the order given. The adapter
 * registers itself as each holder's listener and passes only relatedClick on to the listener set
 * with setEvents; every other holder callback is accepted and ignored. setCollectionInfos does not
 * refresh the view, so the caller calls notifyDataSetChanged after supplying a list.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.viewall;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailItemHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.ICollectionDetailEvents;

import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.SearchResult;

import java.util.LinkedList;

public class AdapterViewAll extends RecyclerView.Adapter implements ICollectionDetailEvents {

    private LinkedList<CollectionInfo> collectionInfos;
    private ICollectionDetailEvents events;

    /**
     * Stores the reference without notifying the view; a null list shows as zero rows.
     */
    public void setCollectionInfos(LinkedList<CollectionInfo> collectionInfos){
        this.collectionInfos = collectionInfos;
    }

    public void setEvents(ICollectionDetailEvents events){
        this.events = events;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is picked by view type, while the holder class is the same whatever the type.
        int layout = CollectionDetailHolder.getViewLayout(viewType);
        View detailView = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new CollectionDetailItemHolder(detailView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CollectionDetailItemHolder holderCollection = (CollectionDetailItemHolder) holder;
        CollectionInfo collectionInfo = collectionInfos.get(position);
        // The adapter itself, not the outer listener, receives holder events, so clicks pass
        // through the overrides below first.
        holderCollection.setEvents(this);
        holderCollection.bindView(collectionInfo, true);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // Every position has the same view type, so onCreateViewHolder always inflates the RELATED
        // layout.
        return CollectionDetailHolder.TYPE.RELATED;
    }

    @Override
    public int getItemCount() {
        return (collectionInfos != null? collectionInfos.size() : 0);
    }

    /**
     * Holder callbacks other than relatedClick end in this class with no effect.
     */
    @Override
    public void selectionChanged(int checkedID) {

    }

    @Override
    public void issueClick(Book book) {

    }

    @Override
    public void downloadClick(Book book) {

    }

    @Override
    public void previewClick(Book book) {

    }

    @Override
    public void openPurchase(Book book) {

    }

    @Override
    public void openPurchase(CollectionInfo collectionInfo, BookProduct bookProduct) {

    }

    @Override
    public void relatedClick(CollectionInfo collectionInfo) {
        // Forwarding is skipped until setEvents has supplied a listener.
        if(this.events != null)
            this.events.relatedClick(collectionInfo);
    }

    @Override
    public void searchClick(SearchResult searchResult) {

    }

    @Override
    public void updateAll() {

    }

    @Override
    public void updatePosition(Book book, int pos) {

    }

    @Override
    public void updatePosition(int pos) {

    }

    @Override
    public void readBook(CollectionInfo collectionInfo, Book book) {

    }

    @Override
    public void openBookmark(Bookmark bookmark) {

    }

    @Override
    public void deleteBookmark(Bookmark bookmark) {

    }
}
