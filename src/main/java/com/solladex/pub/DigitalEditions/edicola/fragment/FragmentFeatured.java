/*
 * Shows the featured catalogue as a vertical list. onCreateView inflates the layout, makes the
 * toolbar the action bar and attaches an AdapterFeatured that reaches the EdicolaEvents from
 * getEvents through a weak reference. getResultCall fetches a Featured object with a cached call
 * to the Kaboto URL. initView hides the loader and hands the data set from getDataSet to the
 * adapter. The menu routes categories and search to EdicolaEvents, onActivityResult forwards a
 * category picked in ActivityCategories to the host activity, and onDestroyView lets go of the
 * adapter and views.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.solladex.pub.DigitalEditions.edicola.fragment.categories.ActivityCategories;
import com.solladex.pub.DigitalEditions.edicola.fragment.featured.AdapterFeatured;

import it.taldalor.DSApplication;
import it.taldalor.Params;
import it.taldalor.solladex.kaboto.KabotoHandler;
import it.taldalor.solladex.models.Featured;
import it.taldalor.solladex.models.objects.Category;
import it.taldalor.downloader.jsondownloader.CallHandler;
import it.taldalor.utility.DSLog;

import java.lang.ref.WeakReference;

public class FragmentFeatured extends FragmentThread
{
    public static final String TAG = "FEATURED";

    private RecyclerView recyclerView;
    private AdapterFeatured adapterFeatured;
    private View loaderContainer;

    public static FragmentFeatured newInstance()
    {
        return new FragmentFeatured();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        DSLog.d(TAG, "Chiamato onCreateView FEATURED");
        // Records this fragment's TAG in the inherited CURRENT_STACK field each time its view is
        // created or re-created.
        CURRENT_STACK = TAG;
        View view = inflater.inflate(R.layout.activity_edicola_featured, container, false);
        final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        loaderContainer = view.findViewById(R.id.loaderContainer);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // The adapter holds the events object only through a WeakReference, so the adapter's
        // reference alone does not keep that object reachable.
        adapterFeatured = new AdapterFeatured(new WeakReference<EdicolaEvents>(getEvents()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapterFeatured);
        DSApplication.sendScreen(getContext(), "Featured");
        // Without this, neither onCreateOptionsMenu nor onOptionsItemSelected is called for this
        // fragment.
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.fragment_featured, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean back = true;
        // The categories item returns true without calling super. Search opens the search screen
        // and still falls through to super, whose answer is returned. Any other item is left to
        // super.
        if (item.getItemId() == R.id.btn_categories)
        {
            getEvents().openCategories();
        }
        else
        {
            if (item.getItemId() == R.id.btn_search)
            {
                getEvents().openSearch();
            }
            back = super.onOptionsItemSelected(item);
        }
        return back;
    }

    @Override
    protected void initLoader()
    {
    }

    @Override
    protected void beforeInit()
    {
    }

    @Override
    protected Featured getResultCall()
    {
        // The request parameters are built from the application context, while the call itself
        // uses the fragment's context.
        return CallHandler.callCached(getContext(),
                Params.URL_KABOTO, KabotoHandler.getParamsFeatured(getContext().getApplicationContext()), Featured.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so an OK result from any activity started by this fragment
        // is read as a category. With RESULT_OK, the intent must carry the ARG_CATEGORY extra.
        if (resultCode == Activity.RESULT_OK)
        {
            Category category = (Category) data.getSerializableExtra(ActivityCategories.ARG_CATEGORY);
            // The category is forwarded only when the host activity implements EdicolaEvents;
            // otherwise it is dropped.
            if (getActivity() instanceof EdicolaEvents)
            {
                ((EdicolaEvents) getActivity()).openCategory(category);
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        DSLog.d(TAG, "Chiamato onDestroyView FEATURED");
        // The adapter is detached from the RecyclerView before either reference is cleared, and
        // the adapter gets its own onDestroy before it is dropped.
        recyclerView.setAdapter(null);
        recyclerView = null;
        adapterFeatured.onDestroy();
        adapterFeatured = null;
        loaderContainer = null;
        super.onDestroyView();
    }

    @Override
    protected void initView()
    {
        // The loader is hidden before the data is bound. The data set is cast to Featured, the
        // type getResultCall returns.
        loaderContainer.setVisibility(View.GONE);
        adapterFeatured.setFeatured((Featured) getDataSet());
        adapterFeatured.notifyDataSetChanged();
    }
}
