/*
 * Shows a category's collections in a list on normal screens or a two-column grid otherwise, under
 * a toolbar titled with the category name. newInstance stores the collections and the name in the
 * arguments. onCreateView reads them back, sets up the toolbar and an AdapterViewAll wired to this
 * fragment, and reports the screen to DSApplication. getResultCall returns the collections from
 * the arguments, and initView hides the loader and hands getDataSet to the adapter. As the
 * adapter's listener, the fragment turns collection taps into openCollection and readBook into
 * openBook on getEvents.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.viewall;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.FragmentThread;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.ICollectionDetailEvents;

import it.taldalor.DSApplication;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.Category;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.SearchResult;
import it.taldalor.utility.Utility;

import java.util.LinkedList;

public class FragmentViewall extends FragmentThread implements ICollectionDetailEvents {

    /**
     * Argument keys shared by newInstance and onCreateView.
     */
    private static String ARG_TITLE = "ARG_TITLE";
    private static String ARG_COLLECTIONS = "ARG_COLLECTIONS";

    private AdapterViewAll adapterViewAll;
    private LinkedList<CollectionInfo> collectionInfos;
    private View loaderContainer;
    private TextView txtTitle;

    public FragmentViewall() {
    }

    /**
     * Puts the collection list and the category name into the arguments bundle, which Android
     * keeps when it recreates the fragment.
     */
    public static FragmentViewall newInstance(Category category, LinkedList<CollectionInfo> collectionInfos) {
        FragmentViewall fragment = new FragmentViewall();
        Bundle args = new Bundle();
        args.putSerializable(ARG_COLLECTIONS, collectionInfos);

        args.putSerializable(ARG_TITLE, category.getName());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_viewall, container, false);

        this.loaderContainer = rootView.findViewById(R.id.loaderContainer);
        this.txtTitle = (TextView)rootView.findViewById(R.id.viewall_title);
        String title = null;
        // Without arguments collectionInfos and title both stay null.
        if (getArguments() != null) {

            // The title was stored with putSerializable, but because it is a String, getString
            // reads it back.
            this.collectionInfos = (LinkedList<CollectionInfo>) getArguments().getSerializable(ARG_COLLECTIONS);
            // Set title
            title = getArguments().getString(ARG_TITLE);
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar)rootView.findViewById(R.id.toolbar);
        // The fragment's own toolbar becomes the activity's action bar, so the cast needs an
        // AppCompatActivity host.
        activity.setSupportActionBar(toolbar);

        if (activity.getSupportActionBar() != null) {

            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            final View loginLogo = rootView.findViewById(R.id.login_logo);

            // Normal screens show the title in the action bar and hide the custom title and logo;
            // other screens clear the action-bar title, show the category name in txtTitle with
            // the logo, and turn on the options menu.
            if(Utility.isNormalScreen(container.getContext())){
                activity.getSupportActionBar().setTitle(title);
                txtTitle.setVisibility(View.GONE);
                loginLogo.setVisibility(View.GONE);
            }
            else {
                activity.getSupportActionBar().setTitle(null);
                txtTitle.setText(title);
                txtTitle.setVisibility(View.VISIBLE);
                this.setHasOptionsMenu(true);
                loginLogo.setVisibility(View.VISIBLE);
            }
        }

        RecyclerView rvBooks = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        // Uses the same screen check as the toolbar: one column on normal screens, two columns
        // otherwise.
        if(Utility.isNormalScreen(container.getContext())){
            rvBooks.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        }
        else
            rvBooks.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        this.adapterViewAll = new AdapterViewAll();
        // The fragment listens to the adapter, which forwards only related clicks, landing in
        // relatedClick below.
        this.adapterViewAll.setEvents(this);
        rvBooks.setAdapter(this.adapterViewAll);
        // The screen name is the title prefixed with Product/; a title of News gives Product/News.
        DSApplication.sendScreen(getContext(), "Product/" + title);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // setHasOptionsMenu(true) is called only on non-normal screens in onCreateView.
        inflater.inflate(R.menu.fragment_viewall, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        // The categories button is fully handled here and returns true; the search button opens
        // search and still falls through to super, whose result is returned, as for any other item
        // such as home.
        if(item.getItemId() == R.id.btn_categories) {
            getEvents().openCategories();
        }
        else {
            if(item.getItemId() == R.id.btn_search) {
                getEvents().openSearch();
            }
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void initLoader() {

    }

    @Override
    protected void beforeInit() {

    }

    /**
     * Supplies the list read from the arguments directly, with no request made.
     */
    @Override
    protected LinkedList<CollectionInfo> getResultCall() {
        return collectionInfos;
    }

    @Override
    protected void initView() {

        // The adapter does not refresh itself when given a list, hence the explicit
        // notifyDataSetChanged after it.
        this.loaderContainer.setVisibility(View.GONE);
        this.adapterViewAll.setCollectionInfos((LinkedList<CollectionInfo>) getDataSet());
        this.adapterViewAll.notifyDataSetChanged();
    }

    /**
     * Callbacks with an empty body have no effect on this screen.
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
        // Opens the tapped collection through the host's events with false as the second argument;
        // nothing happens when getEvents returns null.
        if(getEvents() != null)
            getEvents().openCollection(collectionInfo, false);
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
        // Passes both the collection and the book to the host; ignored when getEvents returns
        // null.
        if(getEvents() != null)
            getEvents().openBook(collectionInfo, book);
    }

    @Override
    public void openBookmark(Bookmark bookmark) {

    }

    @Override
    public void deleteBookmark(Bookmark bookmark) {

    }
}
