/*
 * Shows a list of search hits in a RecyclerView, each row with a page label, a text snippet and a
 * thumbnail that Picasso loads from a local file. setDataset supplies the list, which is read by
 * reference. onBindViewHolder stores each SearchResult as its row's tag. The shared click listener
 * reads that tag back, fades the row in and forwards the hit to the SearchClick callback
 * registered through setSearchClick.
 */
package it.taldalor.solladex.flipper.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.taldalor.hydra.R;
import it.taldalor.utility.AnimationUtils;

import java.io.File;
import java.util.LinkedList;
import java.util.Locale;

public class SearchAdapter extends RecyclerView.Adapter {

    private int currentPage;
    private LinkedList<SearchResult> dataset;
    private SearchClick searchClick;
    /**
     * One listener instance serves every row and finds the hit through the view tag set during
     * binding. A view without a tag is ignored, and the animation still plays when no callback has
     * been registered.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getTag() != null){
                AnimationUtils.fadeIn(v);
                if(searchClick != null)
                    searchClick.onClick((SearchResult) v.getTag());
            }
        }
    };

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VHSearch(LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_search_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VHSearch vhSearch = (VHSearch)holder;
        SearchResult searchResult = dataset.get(position);

        // The page number fills a localized format string resource, so a result with page 12 gets
        // that template filled with 12.
        String strPage = String.format(Locale.getDefault(), holder.itemView.getContext().getString(R.string.FLIPPER_SEARCH_PAGE_TITLE_TEXT), searchResult.getPage());
        vhSearch.txtPage.setText(strPage);
        vhSearch.txtDescription.setText(searchResult.getText());
        // The thumbnail path is opened as a file on local storage, not as a URL.
        Picasso.with(vhSearch.itemView.getContext()).load(new File(searchResult.getPathImg())).into(vhSearch.imgCover);
        vhSearch.itemView.setTag(searchResult);
        vhSearch.itemView.setOnClickListener(onClickListener);
    }

    @Override
    public int getItemCount() {
        // A null dataset yields zero rows, so the adapter can be attached before setDataset is
        // called.
        return dataset != null ? dataset.size() : 0;
    }

    public void setCurrentPage(int currentPage){
        this.currentPage = currentPage;
    }

    /**
     * Because the list is kept by reference, changes to it appear only after one of the
     * RecyclerView notify methods is called on this adapter.
     */
    public void setDataset(LinkedList<SearchResult> dataset) {
        this.dataset = dataset;
    }

    public void setSearchClick(SearchClick searchClick) {
        this.searchClick = searchClick;
    }

    /**
     * Caches the three child views of the inflated row layout, so binding does not look them up
     * again for every row.
     */
    private class VHSearch extends RecyclerView.ViewHolder{

        private ImageView imgCover;
        private TextView txtPage;
        private TextView txtDescription;

        public VHSearch(View itemView) {
            super(itemView);
            imgCover = itemView.findViewById(R.id.img_cover_search);
            txtPage = itemView.findViewById(R.id.txt_page_search);
            txtDescription = itemView.findViewById(R.id.txt_text_search);
        }
    }

    public interface SearchClick{
        void onClick(SearchResult searchResult);
    }
}
