/*
 * Runs a text search screen: every edit of the search field, and the keyboard's search action,
 * pass the current text to HandlerSearch.search and give the returned list to an AdapterSearch
 * shown in a vertical RecyclerView. The adapter reports taps back through the
 * ICollectionDetailEvents methods this fragment implements, and only searchClick acts on them,
 * turning the tapped result into a CollectionInfo for getEvents().openCollection. onCreateView has
 * to run before any search, because it creates textSearch and adapterSearch, which both search
 * methods read. The other interface and lifecycle hooks are left empty.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.FragmentThread;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.ICollectionDetailEvents;
import com.solladex.pub.DigitalEditions.edicola.fragment.search.AdapterSearch;

import it.taldalor.solladex.HandlerSearch;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.SearchResult;
import it.taldalor.utility.Utility;

import java.io.Serializable;
import java.util.LinkedList;

public class FragmentSearch extends FragmentThread implements ICollectionDetailEvents {
    public static final String TAG = "ActivitySearch";

    private EditText textSearch;
    private AdapterSearch adapterSearch;

    public static FragmentSearch newInstance() {
        return new FragmentSearch();
    }

    public FragmentSearch() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The inherited CURRENT_STACK is set to this fragment's TAG each time the view is built.
        CURRENT_STACK = TAG;
        // A Handler made here is bound to the thread running onCreateView, so the delayed focus
        // request below runs back on that same thread.
        handler = new Handler();

        View view = inflater.inflate(R.layout.activity_edicola_search, container, false);

        textSearch = (EditText) view.findViewById(R.id.text_search);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        textSearch.setOnEditorActionListener(onEditorActionListener);
        textSearch.addTextChangedListener(textWatcher);

        adapterSearch = new AdapterSearch();
        // Registering this fragment with the adapter is what routes a tapped result to
        // searchClick.
        adapterSearch.setEvents(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterSearch);

        // The fragment installs its own toolbar as the action bar, with no title and an up arrow,
        // only when Utility.isNormalScreen returns false for the container's context.
        if (!Utility.isNormalScreen(container.getContext())) {
            Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
            final AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
            appCompatActivity.setSupportActionBar(toolbar);
            if (appCompatActivity.getSupportActionBar() != null) {
                appCompatActivity.getSupportActionBar().setTitle(null);
                appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // Focus and the soft keyboard are requested 250 ms later rather than inline, so they act
        // on the view after it has been returned and attached, not while it is still being built.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                textSearch.requestFocus();
                Utility.showSoftKeyboard(getActivity());
            }
        }, 250);

        return view;
    }

    @Override
    protected void initLoader() {

    }

    /**
     * Only afterTextChanged does work: each change, including deleting text down to an empty
     * field, runs a full search.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            search();
        }
    };

    /**
     * Only IME_ACTION_SEARCH is consumed; returning false for other actions leaves them to the
     * EditText's default handling.
     */
    private TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                handled = true;
            }
            return handled;
        }
    };

    private void search() {
        String searchString = textSearch.getText().toString();
        search(searchString);
    }

    /**
     * The returned list replaces the adapter's whole dataset, so each search shows only its own
     * results.
     */
    private void search(String searchString) {
        LinkedList<SearchResult> searchResults = HandlerSearch.search(getContext(), searchString);
        adapterSearch.setDataset(searchResults);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected Serializable getResultCall() {
        return "";
    }


    @Override
    protected void beforeInit() {

    }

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

    }

    /**
     * Taps are dropped when getEvents returns null.
     */
    @Override
    public void searchClick(SearchResult searchResult) {
        if (getEvents() != null) {
            CollectionInfo collectionInfo = new CollectionInfo();
            collectionInfo.setName(searchResult.getCollectionName());
            // A collection result opens itself, and any other result opens its parent. For
            // example, an issue whose collection id is 42 opens collection 42.
            collectionInfo.setId(searchResult.isCollection() ? searchResult.getId() : searchResult.getCollectionId());
            // App results are marked with the type name "Apps", and all others get an empty type
            // name.
            collectionInfo.setTypeName(searchResult.isApp() ? "Apps" : "");
            collectionInfo.setGooglePlayStoreId(searchResult.getGoogleStoreId());

            getEvents().openCollection(collectionInfo, false);
        }
    }

    @Override
    public void updateAll() {

    }

    @Override
    public void updatePosition(Book book, int position) {

    }

    @Override
    public void updatePosition(int tag) {

    }

    @Override
    public void readBook(CollectionInfo item, Book book) {

    }

    @Override
    public void openBookmark(Bookmark bookmark) {

    }

    @Override
    public void deleteBookmark(Bookmark bookmark) {

    }
}
