/*
 * Shows one collection's books in a sticky-header RecyclerView, as a library view or a catalogue
 * view chosen by the ARG_LIBRARY_COLLECTION argument. onCreateView reads the arguments, picks a
 * layout, sets up the action bar and installs either a CollectionDetailLibraryAdapter or a
 * CollectionDetailAdapter. getResultCall then loads the detail, merges it through LocalMerger in
 * library mode and syncs each book, and initView hands the loaded data set to the adapter. The
 * adapter reports user actions back through ICollectionDetailEvents, and the fragment forwards
 * most of them to the host activity, which it casts to EdicolaEvents. In library mode, onResume
 * rebuilds the adapter from the last loaded detail.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.collection;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solladex.pub.DigitalEditions.FragmentThread;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.EdicolaEvents;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.CollectionDetailItemHolder;
import com.solladex.pub.DigitalEditions.edicola.fragment.collection.holder.ICollectionDetailEvents;

import it.taldalor.DSApplication;
import it.taldalor.Params;
import it.taldalor.solladex.LocalMerger;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.CollectionDetail;
import it.taldalor.solladex.models.objects.Book;
import it.taldalor.solladex.models.objects.BookProduct;
import it.taldalor.solladex.models.objects.Bookmark;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.solladex.models.objects.SearchResult;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.sticky.StickyLinearLayoutManager;
import it.taldalor.sticky.StickyRecyclerView;
import it.taldalor.utility.Utility;

public class CollectionDetailFragment extends FragmentThread implements ICollectionDetailEvents {

    /**
     * Holds the adapter's checked ID. newInstance never sets it; only onSaveInstanceState writes
     * it into the arguments, and onCreateView reads it back, with -1 meaning no selection.
     */
    private static final String ARG_SELECTED = "ARG_SELECTED";
    private static final String ARG_COLLECTION_INFO = "ARG_COLLECTION_INFO";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_LIBRARY_COLLECTION = "ARG_LIBRARY_COLLECTION";

    private StickyRecyclerView recyclerView;
    private ACollectionDetailAdapter collectionDetailAdapter;
    /**
     * Set by getResultCall and reused by updateAll; it stays null until the first load, so
     * updateAll does nothing before then.
     */
    private CollectionDetail collectionDetail;
    private CollectionInfo collectionInfo;

    public static CollectionDetailFragment newInstance(CollectionInfo collectionInfo, boolean libraryCollection) {
        return newInstance(collectionInfo, null, libraryCollection);
    }

    /**
     * Packs the arguments into a Bundle attached to the fragment, so they are read back in
     * onCreateView. The CollectionInfo is stored with putSerializable.
     */
    public static CollectionDetailFragment newInstance(CollectionInfo collectionInfo, String title, boolean libraryCollection) {
        CollectionDetailFragment fragmentCollectionDetail = new CollectionDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putSerializable(ARG_COLLECTION_INFO, collectionInfo);
        args.putBoolean(ARG_LIBRARY_COLLECTION, libraryCollection);
        fragmentCollectionDetail.setArguments(args);

        return fragmentCollectionDetail;
    }

    /**
     * True for the library view; it decides the layout, the title, the adapter type, the menu and
     * whether updateAll does anything.
     */
    private boolean libraryCollection;
    /**
     * Created in onCreateView on the thread that builds the view; selectionChanged uses it to
     * defer refreshes.
     */
    private Handler handler;
    private View loaderContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1 means no saved selection; otherwise it is the value written into the arguments by
        // onSaveInstanceState.
        int selectedCheck = -1;
        if (getArguments() != null) {
            collectionInfo = ((CollectionInfo) getArguments().getSerializable(ARG_COLLECTION_INFO));
            selectedCheck = getArguments().getInt(ARG_SELECTED, -1);
            libraryCollection = getArguments().getBoolean(ARG_LIBRARY_COLLECTION);
        }
        // The layout with the toolbar is used on normal screens and always in library mode; in
        // every other case the notoolbar layout is inflated.
        View view = Utility.isNormalScreen(container.getContext()) || libraryCollection ? inflater.inflate(R.layout.fragment_collection_detail, container, false) : inflater.inflate(R.layout.fragment_collection_detail_notoolbar, container, false);
        handler = new Handler();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The toolbar from the inflated layout becomes the activity's action bar, so the host
        // activity must be an AppCompatActivity for the cast to hold.
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Library mode titles the bar with the collection name; otherwise the title is
            // cleared.
            if (libraryCollection) {

                activity.getSupportActionBar().setTitle(collectionInfo.getName());
            } else {
                activity.getSupportActionBar().setTitle(null);
            }
        }
        // Only the non-library adapter gets the restored checked ID; the library adapter is never
        // given one here.
        if (!libraryCollection) {
            collectionDetailAdapter = new CollectionDetailAdapter(getContext(), libraryCollection);
            if (selectedCheck != -1)
                collectionDetailAdapter.setCheckedID(selectedCheck);
        } else {
            collectionDetailAdapter = new CollectionDetailLibraryAdapter(getContext(), libraryCollection);
        }
        // The fragment receives the adapter's events, whichever adapter type was chosen.
        collectionDetailAdapter.setEvents(this);
        recyclerView = (StickyRecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new StickyLinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(collectionDetailAdapter);
        loaderContainer = view.findViewById(R.id.loaderContainer);
        // Enables onCreateOptionsMenu, which adds the edit menu only in library mode.
        setHasOptionsMenu(true);

        // Reports a screen name built from the collection, for example "Product/" followed by the
        // collection name.
        DSApplication.sendScreen(getContext(), "Product/" + collectionInfo.getName());
        return view;
    }

    @Override
    protected CollectionDetail getResultCall() {
        collectionDetail = CallHandler.callCached(getContext(), Params.URL_KABOTO, KabotoHandler.getParamsCollectionDetail(getContext(), collectionInfo.getId()), CollectionDetail.class);
        if (collectionDetail == null) {
            collectionDetail = new CollectionDetail();
            collectionDetail.setInfo(collectionInfo);
        }

        // In library mode, the detail is replaced by the merged result from LocalMerger before the
        // books are synced.
        if (libraryCollection) {
            collectionDetail = LocalMerger.getMergedCollectionLibrary(getContext(), collectionDetail);
        }
        if (collectionDetail != null && collectionDetail.getBooks() != null) {
            // Each book is passed to syncWithDB before display, so the holders bind its synced
            // state.
            for (Book book : collectionDetail.getBooks())
                CollectionDetailItemHolder.syncWithDB(getContext(), book);
            if (collectionDetail.getBooks().size() == 0) {
                return null;
            }
        }
        return collectionDetail;
    }

    @Override
    protected void initLoader() {

    }

    @Override
    protected void beforeInit() {

    }

    @Override
    protected void initView() {
        loaderContainer.setVisibility(View.GONE);
        CollectionDetail collectionDetail = (CollectionDetail) getDataSet();
        if (collectionDetail.getInfo() != null) {
            collectionDetailAdapter.setCollectionDetail(collectionDetail);
            collectionDetailAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void selectionChanged(final int checkedID) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                collectionDetailAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each click handler forwards to the host activity with this fragment's collectionInfo,
     * casting the activity to EdicolaEvents.
     */
    @Override
    public void issueClick(final Book book) {
        ((EdicolaEvents) getActivity()).openBook(collectionInfo, book);
    }

    @Override
    public void downloadClick(final Book book) {
        ((EdicolaEvents) getActivity()).downloadBook(collectionInfo, book);
    }

    /**
     * Preview opens the reader with true as the third argument, while readBook below passes false.
     */
    @Override
    public void previewClick(final Book book) {
        ((EdicolaEvents) getActivity()).readBook(collectionInfo, book, true);
    }

    @Override
    public void openPurchase(final Book book) {
        ((EdicolaEvents) getActivity()).openPurchase(collectionInfo, book);
    }

    @Override
    public void openPurchase(CollectionInfo collectionInfo, BookProduct bookProduct) {
        ((EdicolaEvents) getActivity()).openPurchase(collectionInfo, bookProduct);
    }

    @Override
    public void relatedClick(final CollectionInfo collectionInfo) {
        ((EdicolaEvents) getActivity()).openCollection(collectionInfo, false);
    }

    @Override
    public void searchClick(SearchResult searchResult) {
        ((EdicolaEvents) getActivity()).openCollection(collectionInfo, false);
    }

    @Override
    public void updatePosition(Book book, int position) {
        collectionDetailAdapter.notifyItemChanged(position);
    }

    @Override
    public void updateAll() {
        if (libraryCollection) {
            if (collectionDetail != null) {
                boolean edit = false;
                if (collectionDetailAdapter != null) {
                    // The edit state is read before onDestroy, so the new adapter starts in the
                    // same mode.
                    edit = collectionDetailAdapter.isEditEnabled();
                    collectionDetailAdapter.onDestroy();
                }
                for (Book book : collectionDetail.getBooks())
                    CollectionDetailItemHolder.syncWithDB(getContext(), book);
                collectionDetailAdapter = new CollectionDetailLibraryAdapter(getContext(), true);
                collectionDetailAdapter.setEditEnabled(edit);
                collectionDetailAdapter.setEvents(this);
                collectionDetailAdapter.setCollectionDetail(collectionDetail);
                recyclerView.setAdapter(collectionDetailAdapter);
                collectionDetailAdapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateAll();
    }

    @Override
    public void updatePosition(int position) {
        collectionDetailAdapter.notifyItemChanged(position);
    }

    @Override
    public void readBook(CollectionInfo collectionInfo, Book book) {
        ((EdicolaEvents) getActivity()).readBook(collectionInfo, book, false);
    }

    @Override
    public void openBookmark(Bookmark bookmark) {

    }

    @Override
    public void deleteBookmark(Bookmark bookmark) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacksAndMessages(null);
        if (collectionDetailAdapter != null)
            collectionDetailAdapter.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        getArguments().putInt(ARG_SELECTED, collectionDetailAdapter.getCheckedID());
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // editEnabled is read before toggling. When editing is on, the label goes back to the EDIT
        // text; when it is off, the label becomes the DONE text.
        if (item.getItemId() == R.id.btn_edit) {
            boolean enable = collectionDetailAdapter.editEnabled;
            item.setTitle(enable ? R.string.MYLIBRARY_SELECTION_EDIT_TEXT : R.string.MYLIBRARY_SELECTION_DONE_TEXT);
            collectionDetailAdapter.toggleEdit();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (libraryCollection) {
            inflater.inflate(R.menu.fragment_collection_detail, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }
}
