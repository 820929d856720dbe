/*
 * Shows the featured content of one category or type. newInstance stores the Category in the
 * arguments, and onCreateView reads it back, titles the toolbar with its name, prepares an
 * AdapterFeatured and reports the analytics screen. getResultCall fetches the data with a cached
 * call to the Kaboto URL, and initView hides the loader and gives the loaded Featured object to
 * the adapter. Whether the category is a type decides both the request parameters and the screen
 * name prefix.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.categories;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solladex.pub.DigitalEditions.FragmentThread;
import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.EdicolaEvents;
import com.solladex.pub.DigitalEditions.edicola.fragment.featured.AdapterFeatured;

import it.taldalor.DSApplication;
import it.taldalor.Params;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.Featured;
import it.taldalor.solladex.models.objects.Category;
import it.taldalor.downloader.jsondownloader.CallHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Fragment Category detail
 */
public class FragmentCategoryDetail extends FragmentThread {

    public static final String TAG = "FragmentCategoryDetail";
    private static final String ARG_CATEGORY = "ARG_CATEGORY";

    private RecyclerView recyclerView;
    private AdapterFeatured adapterFeatured;
    private View loaderContainer;
    /**
     * Assigned only in onCreateView from the arguments, so getResultCall and initView depend on
     * onCreateView having run first.
     */
    private Category category;

    /**
     * Create a new instance of the fragment
     *
     * @param category The category
     * @return The fragment
     */
    public static FragmentCategoryDetail newInstance(Category category) {
        FragmentCategoryDetail fragment = new FragmentCategoryDetail();
        Bundle bundle = new Bundle();
        // Stored as Serializable in the fragment arguments, so the category is restored along with
        // the fragment when it is recreated.
        bundle.putSerializable(ARG_CATEGORY, category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_detail, container, false);
        CURRENT_STACK = "FEATURED";

        loaderContainer = view.findViewById(R.id.loaderContainer);
        category = (Category) getArguments().getSerializable(ARG_CATEGORY);

        AppCompatActivity activity = (AppCompatActivity) getActivity();

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);

        // Up navigation and the title are configured only when an action bar is available after
        // installing the toolbar.
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            activity.getSupportActionBar().setTitle(category.getName());
        }

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The events object is passed inside a WeakReference, so this adapter alone does not keep
        // it reachable.
        adapterFeatured = new AdapterFeatured(new WeakReference<EdicolaEvents>(getEvents()), AdapterFeatured.Type.CATEGORY_DETAIL, category.getName());
        recyclerView.setAdapter(adapterFeatured);

        // The screen name is the prefix plus the category name: a type named News gives
        // "Types/News", and a plain category with that name gives "Categories/News".
        if (category.isType()) {
            DSApplication.sendScreen(getContext(), "Types/" + category.getName());
        } else {
            DSApplication.sendScreen(getContext(), "Categories/" + category.getName());
        }

        return view;
    }

    @Override
    protected Featured getResultCall() {
        HashMap<String, String> params;

        // Types and categories are requested with different parameter sets built from the same id.
        if (category.isType()) {
            params = KabotoHandler.getParamsType(getContext(), category.getId());
        } else {
            params = KabotoHandler.getParamsCategory(getContext(), category.getId());
        }

        // The Featured class tells the call how to map the response; initView later reads the
        // result back through getDataSet and casts it to Featured.
        return CallHandler.callCached(getContext(), Params.URL_KABOTO, params, Featured.class);
    }

    @Override
    protected void initLoader() {

    }

    @Override
    protected void beforeInit() {

    }

    @Override
    protected void initView() {
        // The loader is hidden first, then the adapter's data is replaced and every row is
        // redrawn, since the whole data set is new.
        loaderContainer.setVisibility(View.GONE);
        adapterFeatured.setFeatured((Featured) getDataSet());
        adapterFeatured.notifyDataSetChanged();
    }
}
