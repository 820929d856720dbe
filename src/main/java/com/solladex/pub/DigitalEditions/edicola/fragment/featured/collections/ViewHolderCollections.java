/*
 * Renders one category row: a title, a horizontal strip backed by AdapterCollections, and a "view
 * all" container and read-all button. Both the container and the button open the category's full
 * collection list through the events reference. Each bind builds a new strip adapter, decides
 * whether items use the app-style square cover, and shows the view-all container only when the
 * items would not all fit across the screen. The events reference is stored here for the click
 * listeners and forwarded to the strip adapter.
 */
package com.solladex.pub.DigitalEditions.edicola.fragment.featured.collections;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solladex.pub.DigitalEditions.R;
import com.solladex.pub.DigitalEditions.edicola.EdicolaEvents;

import it.taldalor.solladex.models.objects.Category;
import it.taldalor.solladex.models.objects.CollectionInfo;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.Utility;

import java.lang.ref.WeakReference;

public class ViewHolderCollections extends RecyclerView.ViewHolder {
    /**
     * View type value that AdapterFeatured returns for an ordinary subcategory row.
     */
    public static final int TYPE = 2;
    private TextView textTitle;
    private ImageButton btnReadall;
    private View viewAllContainer;
    private View textViewall;
    private RecyclerView recyclerView;
    private AdapterCollections adapterCollections;
    private WeakReference<EdicolaEvents> edicolaEvents;

    /**
     * adapterCollections is created only in bindView, so this must run after a bind.
     */
    public void onDestroy() {
        adapterCollections.onDestroy();
        adapterCollections = null;
        edicolaEvents = null;
    }

    @SuppressWarnings("unchecked")
    public ViewHolderCollections setEdicolaEvents(WeakReference<EdicolaEvents> edicolaEvents) {
        this.edicolaEvents = edicolaEvents;

        if (adapterCollections != null) {
            adapterCollections.setEdicolaEvents(edicolaEvents);
        }

        return this;
    }
    /**
     * Sets up the horizontal strip layout once per holder; the "view all" label is hidden on
     * normal-size screens and shown on others.
     */
    public ViewHolderCollections(View itemView) {
        super(itemView);

        textTitle = (TextView)itemView.findViewById(R.id.collection_title);
        btnReadall = (ImageButton)itemView.findViewById(R.id.collection_readall);
        viewAllContainer = itemView.findViewById(R.id.collection_viewall_container);
        textViewall = itemView.findViewById(R.id.collection_viewall);

        recyclerView = (RecyclerView)itemView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));

        if (Utility.isNormalScreen(itemView.getContext())) {
            textViewall.setVisibility(View.GONE);
        }
        else {
            textViewall.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a fresh adapter and passes it the stored events reference, so setEdicolaEvents must
     * run before this call for strip clicks to work.
     */
    public void bindView(final Category category) {
        adapterCollections = new AdapterCollections();
        recyclerView.setAdapter(adapterCollections);
        adapterCollections.setEdicolaEvents(edicolaEvents);


        String title = category.getName();
        if ("-1".equals(category.getId())) {
        }

        textTitle.setText(title);

        // Starts true and turns false at the first non-app collection, so the whole strip uses app
        // sizing only if every item is an app. An empty category stays true.
        boolean isApp = true;

        for (CollectionInfo collectionInfo : category.getCollectionInfos()) {
            if (!isApp || !collectionInfo.isApp()) {
                isApp = false;
            }
        }

        adapterCollections.setIsApp(isApp);
        adapterCollections.setCategory(category);
        adapterCollections.notifyDataSetChanged();

        // Assumes about 200 dp per item. For example, 411 dp gives 2.055 visible items: 2
        // collections hide the container, while 3 show it.
        float dipWidth = Utility.getScreenWidthDP(viewAllContainer.getContext());
        double itemsVisible = dipWidth / 200.0;

        if (adapterCollections.getItemCount() <= itemsVisible) {
            viewAllContainer.setVisibility(View.GONE);
        } else {
            viewAllContainer.setVisibility(View.VISIBLE);
        }

        viewAllContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AnimationUtils.fadeIn(view);

                if (edicolaEvents != null) {
                    edicolaEvents.get().openReadAll(category, category.getCollectionInfos());
                }
            }
        });

        // The button fades the view-all container rather than itself, then opens the same read-all
        // screen.
        btnReadall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimationUtils.fadeIn(viewAllContainer);

                if (edicolaEvents != null) {
                    edicolaEvents.get().openReadAll(category, category.getCollectionInfos());
                }
            }
        });
    }
}
