/*
 * Shows the list of all categories and passes a tapped one up to the hosting activity.
 * onCreateView builds the list, the toolbar and the analytics screen. getResultCall fetches a
 * ListCategories with a cached call to the Kaboto URL, and initView hides the loader and fills the
 * adapter with the result read from getDataSet. onDestroyView releases the views and the adapter
 * so they do not outlive the view.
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
import com.solladex.pub.DigitalEditions.edicola.fragment.categories.list.AdapterCategory;

import it.taldalor.DSApplication;
import it.taldalor.Params;
import it.taldalor.solladex.controls.CountrySelectorAvailable;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.ListCategories;
import it.taldalor.solladex.models.objects.Category;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.utility.SimpleDividerItemDecoration;

/**
 * Category list
 */
public class FragmentCategoryList extends FragmentThread implements AdapterCategory.OnCategoryEvents {

    public static final String TAG = "FragmentCategoryList";

    private RecyclerView recyclerView;
    private AdapterCategory adapterCategory;
    private View loaderContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CURRENT_STACK = "FEATURED";
        View view = inflater.inflate(R.layout.activity_categories_fragment, container, false);
        loaderContainer = view.findViewById(R.id.loaderContainer);

        // The adapter starts empty and registers this fragment as its click listener further down;
        // rows appear only once initView supplies the list.
        adapterCategory = new AdapterCategory();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapterCategory);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext()));

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(null);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            activity.getSupportActionBar().setTitle(R.string.NAVBAR_BUTTON_CATEGORIES_TEXT);
        }

        DSApplication.sendScreen(CountrySelectorAvailable.getCurrentDescription(getContext()) + "/Categories");
        adapterCategory.setOnCategoryEvents(this);

        return view;
    }

    @Override
    protected ListCategories getResultCall() {
        return CallHandler.callCached(getContext().getApplicationContext(), Params.URL_KABOTO, KabotoHandler.getParamsCategories(getContext()), ListCategories.class);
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
        // The cast matches the ListCategories type returned by getResultCall; the adapter gets the
        // new list and redraws every row.
        adapterCategory.setCategoriesList((ListCategories) getDataSet());
        adapterCategory.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached before the fields are cleared, and its list is set to null, so
        // neither the view nor this fragment keeps the adapter or its data alive after the view is
        // gone. initView may only run before this point, because loaderContainer and
        // adapterCategory are null afterwards.
        recyclerView.setAdapter(null);
        recyclerView = null;
        adapterCategory.setCategoriesList(null);
        adapterCategory = null;
        loaderContainer = null;
        super.onDestroyView();
    }

    @Override
    public void categoryClick(Category category) {
        // The click is forwarded only when the host activity implements OnCategoryEvents, as
        // ActivityCategories does; in any other host the click is ignored.
        if (getActivity() instanceof AdapterCategory.OnCategoryEvents) {
            ((AdapterCategory.OnCategoryEvents) getActivity()).categoryClick(category);
        }
    }

}
